/*
 * Shows a full-width dialog pinned to the bottom of the window, built around a caller-supplied
 * view that holds payment buttons and a cancel button. Each payment button reports a fixed label
 * string through the ButtomDialog callback and leaves the dialog open; only the cancel button
 * dismisses it. The balance button can be hidden or shown through two setters.
 */
package com.jallarix.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.jallarix.R;

public class ButtomDialogView extends Dialog {

    private Context context;
    private boolean iscancelable;
    private boolean isBackCancelable;
    private View view;
    private ButtomDialogView.ButtomDialog mButtomDialog;
    /**
     * iscancelable goes to setCancelable, which governs the back key, and backCancelable goes to
     * setCanceledOnTouchOutside, which governs taps outside the dialog.
     */
    public ButtomDialogView(Context context, View view, boolean iscancelable , boolean backCancelable, ButtomDialogView.ButtomDialog mButtomDialog) {
        super(context, R.style.MyDialog);
        this.mButtomDialog = mButtomDialog;
        this.context = context;
        this.view = view;
        this.iscancelable = iscancelable;
        this.isBackCancelable = backCancelable;
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The supplied view must contain every id looked up below, or findViewById returns null
        // and setting its listener throws.
        setContentView(view);
        setCancelable(iscancelable);
        setCanceledOnTouchOutside(isBackCancelable);
        Window window = getWindow();
        // Bottom gravity plus a MATCH_PARENT width and WRAP_CONTENT height make the dialog a sheet
        // along the bottom edge.
        window.setGravity(Gravity.BOTTOM);
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(lp);

        view.findViewById(R.id.bt_alipay).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The dialog stays open after a choice; closing it is left to the callback's
                // owner.
                mButtomDialog.getcheckend("支付宝");

            }
        });
        view.findViewById(R.id.bt_weixinpay).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mButtomDialog.getcheckend("微信");
            }
        });
        view.findViewById(R.id.bt_balancepay).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                mButtomDialog.getcheckend("余额");
            }
        });

        view.findViewById(R.id.bt_yunshanfu).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mButtomDialog.getcheckend("云闪付");
            }
        });

        view.findViewById(R.id.bt_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

    }

    /**
     * Acts on the supplied view, which exists from the constructor on, so it works before or after
     * the dialog is shown.
     */
    public void setdialogdismis(){
        view.findViewById(R.id.bt_balancepay).setVisibility(View.GONE);
    }

    public void setdialogvisable(){
        view.findViewById(R.id.bt_balancepay).setVisibility(View.VISIBLE);
    }

    public interface ButtomDialog{
        public void getcheckend(String msg);
    }
}
