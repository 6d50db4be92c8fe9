/*
 * Shows a loading dialog built from a layout supplied by the caller, and reads and writes the text
 * of its message_loading view when that layout has one.
 */
package com.jallarix.dialog;

import android.app.Dialog;
import android.content.Context;
import android.widget.TextView;

import com.jallarix.R;

public class LoadingDialog extends Dialog {
    LoadingDialog dialog;
    private Context context;
    private int Id;
    private TextView message;

    public LoadingDialog(Context context, int theme, int Id) {
        super(context, theme);
        this.context = context;
        this.Id = Id;
        setContentView(Id);
        message = (TextView) findViewById(R.id.message_loading);
    }

    @Override
    public void create() {
        super.create();
        // Looks the message view up again once the framework creates the dialog.
        message = (TextView) findViewById(R.id.message_loading);
    }

    public void setText(String str) {
        if (message != null) {
            message.setText(str);
        }
    }

    public String getText() {
        if (message != null) {
            return message.getText().toString();
        }
        // With no message view, setText does nothing and getText returns an empty string.
        return "";
    }

    /**
     * Acts on the dialog field rather than on this instance, and does nothing while that field is
     * null.
     */
    public void dissmiss() {
        if (dialog != null) {
            dialog.dismiss();
        }
    }
}
