/*
 * Shows and hides one LoadingDialog for web pages through the UIHelper.WindowsPopListner
 * callbacks. createLoadingDialog must run first to build and store the dialog;
 * showingDilog(String) then shows it with text and a spinning progress image. dismisLoadingDialog
 * hides it, and destroy also clears it so later calls do nothing until a new one is created.
 */
package com.jallarix.util;

import android.app.Activity;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import com.jallarix.Activity.RechargeActivity;
import com.jallarix.R;
import com.jallarix.dialog.LoadingDialog;
import com.jallarix.webutil.UIHelper;

/*
 * 复写weburl中的window弹出框
 */
public class WindowUiProxy implements UIHelper.WindowsPopListner {
    /**
     * Used only to load the progress animation; the dialog is built on the Activity passed to
     * createLoadingDialog.
     */
    private Activity activity;
    private LoadingDialog dialog;

    public WindowUiProxy(Activity activity){
        this.activity=activity;
    }

    @Override
    public LoadingDialog createLoadingDialog(Activity context) {
        // A missing or finishing activity gets no dialog, and any dialog stored earlier is kept.
        if(context == null || context.isFinishing()) {
            return null;
        }
        dialog = new LoadingDialog(context, R.style.loading_dialog, R.layout.com_loading);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        return dialog;
    }
    @Override
    public void dismisLoadingDialog() {
        if(dialog != null) {
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
        }
    }


    @Override
    public void showingDilog() {

    }

    @Override
    public void showingDilog(String msg) {
        if(dialog != null) {
            if(!dialog.isShowing()) {
                // Before showing, RechargeActivity's dialog is hidden whenever getInsert() returns
                // non-null.
                if(RechargeActivity.Companion.getInsert()!=null){
                    RechargeActivity.Companion.getInsert().getDialog().dismisLoadingDialog();
                }

                dialog.dissmiss();
                dialog.setText(msg);
                // A failing show() is swallowed and the animation still starts.
                try {
                    dialog.show();
                }catch (Exception e){}
                ImageView progress = (ImageView)dialog.findViewById(R.id.progress);
                progress.startAnimation(AnimationUtils.loadAnimation(activity, R.anim.loading_progress));
            }
        }
    }
    @Override
    public void destroy() {
        if(dialog != null) {
            dialog.dismiss();
            dialog =null;
        }
    }
}
