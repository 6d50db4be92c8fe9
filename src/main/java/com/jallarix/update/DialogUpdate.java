/*
 * Specialises the two-button dialog for version updates: it inflates dialog_update, sizes the
 * content text by an estimated line count, and routes cancel clicks to a listener that must
 * implement dialogClick.
 */
package com.jallarix.update;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.jallarix.R;

/**
 * 更新版本dialog
 * */
class DialogUpdate extends DialogDoubleBtn{
	private String confirm;

	/**
	 * The UpdateDao is passed as the click listener, so it implements DialogClickLisetener.
	 */
	public DialogUpdate( Activity activity, UpdateDao dao, String name) {
		super( activity, dao, name);
	}

	public DialogUpdate( Context context, DialogClickLisetener lisetener, String name, String confirm) {
		super(context, lisetener, name);
		this.confirm = confirm;
		if (dialog_confirm != null && !TextUtils.isEmpty(confirm)) {
			dialog_confirm.setText(confirm);
		}
	}


	@TargetApi(16)
	public View createView( Context context) {
		View view = LayoutInflater.from(context).inflate(R.layout.dialog_update, null);
		if (!TextUtils.isEmpty(name)) {
			final   TextView tueUpdate=(TextView) view.findViewById(R.id.update_content);
			tueUpdate.setText(name);
			
			int len=name.length();
			
			int ss = 1;
			
			int ndat;
			if (Build.VERSION.SDK_INT >= 16) {
				ndat= tueUpdate.getMaxEms();
			}else {
				ndat=20;
			}
			
			// 按每行最多字符数估算行数
			while (len>ndat) {
				len=len-ndat;
				ss++;
			}
			
			// Example: a 30-character text with maxEms 20 loops once, 30→10, giving 2 minimum
			// lines. Unlike the parent, this does not pin the measured height.
			tueUpdate.setMinLines(ss);

		
		}
		dialog_cancel = (TextView) view.findViewById(R.id.dialog_cancel);
		dialog_cancel.setOnClickListener(this);
		dialog_confirm = (TextView) view.findViewById(R.id.dialog_confirm);
		dialog_confirm.setOnClickListener(this);
		// The constructor runs before any view exists, so this is where the custom confirm label
		// takes effect.
		if (!TextUtils.isEmpty(confirm)) {
			dialog_confirm.setText(confirm);
		}
		return view;
	}

	public interface dialogClick extends  DialogClickLisetener{
		void   clickCannecl();
	}
	
	@Override
	public void clickCanecl() {
		// The cast throws ClassCastException unless the listener implements dialogClick.
		dialogClick lis = (dialogClick) lisetener;
		lis.clickCannecl();
	}

}
