/*
 * Shows a view built by a subclass inside a BaseDialog that does not close on outside touches, and
 * keeps that dialog so destroy() can cancel it later. One show overload measures the view to size
 * the dialog, while the other takes the height from the caller.
 */
package com.jallarix.dialog;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import com.jallarix.BaseDialog;
import com.jallarix.R;

public abstract class BaseDialogCreater {
	public abstract View createView(Context context);

	protected BaseDialog dialog;

	public void show(Activity activity) {
		dialog = new BaseDialog(activity, R.style.base_dialog);
		View contentView = createView(activity);
		// Measuring with UNSPECIFIED in both directions gives the view's natural height, which
		// initLayout then receives.
		contentView.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
				View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
		dialog.setContentView(contentView);
		dialog.initLayout(contentView.getMeasuredHeight());
		dialog.setCanceledOnTouchOutside(false);

		if (dialog != null) {
			// A finishing activity gets no dialog, and the field is cleared so destroy() has
			// nothing to cancel.
			if (!activity.isFinishing()) {
				dialog.show();
			} else {
				dialog = null;
			}
		}
	}

	public void show(int hight, Activity activity) {
		if (activity == null)
			return;
		dialog = new BaseDialog(activity, R.style.base_dialog);
		View contentView = createView(activity);
		dialog.setContentView(contentView);
		dialog.initLayout(hight);
		dialog.setCanceledOnTouchOutside(false);
		if (dialog != null && activity != null) {
			dialog.show();
		}
	}

	public void destroy() {
		if (dialog != null) {
			dialog.cancel();
			dialog = null;
		}
	}
}
