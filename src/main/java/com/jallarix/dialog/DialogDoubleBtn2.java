/*
 * Builds the content view for a two-button confirmation dialog on top of BaseDialogCreater, which
 * supplies the dialog and destroy(). Unlike the single-listener variant, it takes a second
 * listener for the Cancel button. Cancel dismisses the dialog, calls destroy() and then passes the
 * stored object to lisetener2. Confirm passes the object to lisetener. After either button,
 * lisetener is cleared and destroy() runs. The label setters must be called before createView, and
 * the visibility and typeface helpers after it, because the button views are assigned only there.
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

public class DialogDoubleBtn2 extends BaseDialogCreater implements
        View.OnClickListener {

    protected String name, confirmString;
    protected String dialog_cancelString;

    public interface DialogClickLisetener {
        void DialogClick(Object obj);
    }
    public interface DialogClickLisetener2 {
        void DialogClick2(Object obj);
    }

    protected DialogClickLisetener lisetener;
    /**
     * Called on Cancel; the four-argument constructor leaves it null, so Cancel then only closes
     * the dialog.
     */
    protected DialogClickLisetener2 lisetener2;
    protected TextView dialog_cancel, dialog_confirm;
    /**
     * Payload handed to whichever listener fires; stays null with the first constructor.
     */
    protected Object object;

    public DialogDoubleBtn2(Context mContext, DialogClickLisetener lisetener,
                            DialogClickLisetener2 lisetener2, String name) {
        this.name = name;
        this.lisetener = lisetener;
        this.lisetener2=lisetener2;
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

    public DialogDoubleBtn2(Context mContext, DialogClickLisetener lisetener, String name, Object object) {
        this.name = name;
        this.object = object;
        this.lisetener = lisetener;
    }

    public void onClick(View v) {
        if (v.getId() == dialog_cancel.getId()) {
            clickCanecl();
            destroy();
            // Runs after dismiss and destroy have been called, so the callback sees an already
            // closed dialog.
            if (lisetener2 != null) {
                lisetener2.DialogClick2(object);
            }

        } else {
            if (lisetener != null) {
                lisetener.DialogClick(object);
            }
        }
        // Only the Confirm listener is cleared; lisetener2 is kept after the click.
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
            // Line estimate in chunks of maxEms: 30 characters at maxEms 20 gives 30, 10, so 2
            // lines.
            int lines = 1;
            int length = name.length();
            int maxEms = 20;
            // getMaxEms needs API 16, which is why NewApi is suppressed; older devices keep 20.
            if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                maxEms = content.getMaxEms();
            }
            while (length > maxEms) {
                length -= maxEms;
                lines++;
            }

            content.setMinLines(lines);
            // Unspecified specs let the text view measure its natural height at the minimum line
            // count, and that height is written back as a fixed layout height.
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

        // Null or empty labels leave the layout's defaults in place.
        if (!TextUtils.isEmpty(confirmString)){
            dialog_confirm.setText(confirmString);
        }
        if (!TextUtils.isEmpty(dialog_cancelString)){
            dialog_cancel.setText(dialog_cancelString);
        }

        return view;
    }

}
