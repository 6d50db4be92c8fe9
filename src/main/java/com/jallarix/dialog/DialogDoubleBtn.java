/*
 * Builds the content view for a two-button confirmation dialog on top of BaseDialogCreater, which
 * supplies the dialog and destroy(). The caller supplies the message, the button labels and a
 * payload object. The label setters only store strings, so they take effect only if called before
 * createView inflates the layout. setdialog_cancelvisable and setTextstyle touch the buttons
 * directly, so createView must have run first. onClick serves both buttons: Cancel dismisses the
 * dialog and Confirm hands the stored object to the listener. After either, the listener is
 * dropped and destroy() runs.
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

public class DialogDoubleBtn extends BaseDialogCreater implements
        View.OnClickListener {

    /**
     * name is the message text; confirmString and dialog_cancelString replace the layout's labels
     * only when non-empty.
     */
    protected String name, confirmString;
    protected String dialog_cancelString;

    public interface DialogClickLisetener {
        void DialogClick(Object obj);
    }

    protected DialogClickLisetener lisetener;
    protected TextView dialog_cancel, dialog_confirm;
    /**
     * Passed unchanged to the listener on Confirm; stays null when the three-argument constructor
     * is used.
     */
    protected Object object;

    public DialogDoubleBtn(Context mContext, DialogClickLisetener lisetener, String name) {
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

    public DialogDoubleBtn(Context mContext, DialogClickLisetener lisetener, String name, Object object) {
        this.name = name;
        this.object = object;
        this.lisetener = lisetener;
    }

    public void onClick(View v) {

        if (v.getId() == dialog_cancel.getId()) {
            clickCanecl();
        } else {
            if (lisetener != null) {
                lisetener.DialogClick(object);
            }
        }
        // Cleared after any click, so the listener fires at most once and is not held afterwards.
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
            // Estimates lines by cutting the length into maxEms-sized chunks: 45 characters at
            // maxEms 20 gives 45, 25, 5, so 3 lines.
            int lines = 1;
            int length = name.length();
            int maxEms = 20;
            // getMaxEms exists only from API 16 (hence the SuppressLint), so older devices keep
            // the default of 20.
            if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                maxEms = content.getMaxEms();
            }
            while (length > maxEms) {
                length -= maxEms;
                lines++;
            }

            content.setMinLines(lines);
            // Measuring with unspecified specs makes the view report its natural height for the
            // enforced minimum lines, and that height is then fixed as its layout height.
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

        // Null or empty labels keep the layout's default texts.
        if (!TextUtils.isEmpty(confirmString)){
            dialog_confirm.setText(confirmString);
        }
        if (!TextUtils.isEmpty(dialog_cancelString)){
            dialog_cancel.setText(dialog_cancelString);
        }

        return view;
    }

}
