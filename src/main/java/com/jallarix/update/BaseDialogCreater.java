/*
 * Wraps a view built by a subclass in a BaseDialog with the base_dialog style, which outside
 * touches cannot cancel, and keeps it in the dialog field until destroy cancels it. Each show call
 * creates a fresh dialog and calls createView again.
 */
package com.jallarix.update;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import com.jallarix.BaseDialog;
import com.jallarix.R;

/**
 * 把一个view包装成通用样式的dialog
 * */
public abstract class BaseDialogCreater {
	protected BaseDialog dialog;

	public void show(Activity activity) {
		dialog = new BaseDialog(activity, R.style.base_dialog);
		View view = createView(activity);
		int height = 0, width = 0;
		// Measuring with UNSPECIFIED specs yields the view's natural height, and initLayout
		// receives that height.
		view.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.UNSPECIFIED),
			View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.UNSPECIFIED));
		dialog.setContentView(view);
		dialog.initLayout(view.getMeasuredHeight());
		
		dialog.setCanceledOnTouchOutside(false);
		
		// A finishing activity gets no dialog shown; the reference is dropped instead.
		if (dialog != null&&!activity.isFinishing() ) {
			dialog.show();
		}else {
			dialog = null;
		}
	}
	
	/**
	 * Uses the caller's height instead of measuring; a null activity returns before any dialog is
	 * built.
	 */
	public void  show(int height,Activity activity){
		if (activity == null) {
			return;
		}
		dialog = new BaseDialog(activity, R.style.base_dialog);
		View view = createView(activity);
		dialog.setContentView(view);
		dialog.initLayout(height);
		dialog.setCanceledOnTouchOutside(false);
	
		
		if (dialog != null&&activity!=null) {
			dialog.show();
		}

	}
	
	public void destroy(){
		if (dialog != null) {
			dialog.cancel();
			dialog=null;
		}
	}

	/**
	 * 创建dialog的内容
	 */
	public abstract View createView(Context context);

}
