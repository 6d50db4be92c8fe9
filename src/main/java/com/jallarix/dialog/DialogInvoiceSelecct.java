/*
 * Builds the content view for a two-button confirmation dialog on top of BaseDialogCreater, which
 * supplies the dialog and destroy(). It inflates the same layout as the other double-button
 * creators, sets the caller's message, and sizes the message view from an estimated line count.
 * Custom button labels apply only if set before createView. The visibility and typeface helpers
 * need createView to have assigned the buttons. A click on Cancel dismisses the dialog, while any
 * other click passes the stored object to the listener; then the listener is cleared and destroy()
 * runs.
 */
package com.jallarix.dialog;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Build;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jallarix.R;

public class DialogInvoiceSelecct extends BaseDialogCreater implements
        View.OnClickListener {

    /**
     * name is the message; the two label strings override the layout's texts only when non-empty.
     */
    protected String name, confirmString;
    protected String dialog_cancelString;

    public interface DialogClickLisetener {
        void DialogClick(Object obj);
    }

    protected DialogClickLisetener lisetener;
    protected TextView dialog_cancel, dialog_confirm;
    /**
     * Handed to the listener on Confirm; null with the three-argument constructor.
     */
    protected Object object;

    public DialogInvoiceSelecct(Context mContext, DialogClickLisetener lisetener, String name) {
        this.name = name;
        this.lisetener = lisetener;
    }

    public void setConfirm(String string) {
        confirmString = string;
    }

    public void setdialog_cancel(String string) {
        dialog_cancelString = string;
    }

    public void setdialog_cancelvisable() {
        dialog_cancel.setVisibility(View.GONE);
    }

    public void setTextstyle(){
        dialog_cancel.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
        dialog_confirm.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
    }

    public DialogInvoiceSelecct(Context mContext, DialogClickLisetener lisetener, String name, Object object) {
        this.name = name;
        this.object = object;
        this.lisetener = lisetener;
    }

    public void onClick(View v) {
        // Any click not on Cancel is treated as Confirm.
        if (v.getId() == dialog_cancel.getId()) {
            clickCanecl();
        } else {
            if (lisetener != null) {
                lisetener.DialogClick(object);
            }
        }
        // Clearing the listener after any click means it fires at most once.
        lisetener = null;

        destroy();
    }

    public void clickCanecl() {
        dialog.dismiss();
    }

    @SuppressLint("NewApi")
    @Override
    public View createView(Context context) {
        View view = LayoutInflater.from(context).inflate(
                R.layout.dialog_delete_order, null);
        if (!TextUtils.isEmpty(name)) {
            TextView content = (TextView) view.findViewById(R.id.update_content);
            content.setText(name);
            // Counts lines in chunks of maxEms: 50 characters at maxEms 20 gives 50, 30, 10, so 3
            // lines.
            int lines = 1;
            int length = name.length();
            int maxEms = 20;
            // getMaxEms is API 16+ (hence SuppressLint); below that the default of 20 is used.
            if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                maxEms = content.getMaxEms();
            }
            while (length > maxEms) {
                length -= maxEms;
                lines++;
            }

            content.setMinLines(lines);
            // Measuring unconstrained gives the height needed for the minimum lines, which is then
            // pinned as the layout height.
            content.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            ViewGroup.LayoutParams lp = content.getLayoutParams();
            lp.height = (int) content.getMeasuredHeight();
            content.setLayoutParams(lp);
        }

        dialog_cancel = (TextView) view
                .findViewById(R.id.dialog_cancel);
        dialog_cancel.setOnClickListener(this);

        dialog_confirm = (TextView) view
                .findViewById(R.id.dialog_confirm);
        dialog_confirm.setOnClickListener(this);

        if (!TextUtils.isEmpty(confirmString)){
            dialog_confirm.setText(confirmString);
        }
        if (!TextUtils.isEmpty(dialog_cancelString)){
            dialog_cancel.setText(dialog_cancelString);
        }

        return view;
    }

}
