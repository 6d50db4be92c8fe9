/*
 * Builds a two-button confirm dialog from dialog_delete_order, showing the name text and routing
 * cancel and confirm clicks to a DialogClickLisetener along with the stored object. The base
 * class's show calls createView, which binds both buttons to this class's onClick. onClick then
 * either leaves the dialog to UIHelper or clears the listener and destroys the dialog, depending
 * on the shared isdowloud flag.
 */
package com.jallarix.update;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jallarix.R;
import com.jallarix.util.CnmConstant;
import com.jallarix.webutil.UIHelper;

/**
 * 双按钮dialog
 * */
public  class DialogDoubleBtn extends BaseDialogCreater implements View.OnClickListener {
	protected String name;
	protected DialogClickLisetener lisetener;
	/**
	 * Assigned only in createView, so both stay null until the dialog has been shown.
	 */
	protected TextView dialog_cancel, dialog_confirm;
	protected String confirmString;
	protected Object object;
	
	public interface  DialogClickLisetener{
		void DialogClick  (Object obj);
		void Dismiss  (Object obj);
	}
	public void setConfirm(String confirm) {
		this.confirmString = confirm;
	}

	
	public DialogDoubleBtn( Context context, DialogClickLisetener  lisetener , String name) {
		this.name = name;
		this.lisetener = lisetener;
		
	}
	
	public DialogDoubleBtn(Context context, DialogClickLisetener  lisetener, String name, Object objec) {
		this.name = name;
		this.object = objec;
		this.lisetener = lisetener;
	}
	@Override
	public void onClick(View v) {
		// Cancel runs the clickCanecl hook before Dismiss; every other click, which here means
		// confirm, goes to DialogClick.
		if (v.getId() == dialog_cancel.getId()) {
			clickCanecl();
			lisetener.Dismiss(object);
		}else {
			if (lisetener != null) {
				lisetener.DialogClick(object);
			}
		}

		// When isdowloud is "1", the dialog is left up and UIHelper's closeLoadingDialog handles
		// it; otherwise the listener is released and the dialog is cancelled.
		if (CnmConstant.isdowloud!=null && CnmConstant.isdowloud.equals("1")) {
			UIHelper.INSTANCE.closeLoadingDialog((UIHelper.WindowsPopListner) this);
		} else {
			lisetener = null;
			destroy();
		}
	}

	@SuppressLint("NewApi")
	@Override
	public View createView(Context context) {

		View view = LayoutInflater.from(context).inflate(R.layout.dialog_delete_order, null);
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
			
			// Example: a 45-character name with maxEms 20 loops 45→25→5, so ss is 3 lines.
			tueUpdate.setMinLines(ss);
			int height = 0, width = 0;
			tueUpdate.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.UNSPECIFIED),
				View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.UNSPECIFIED));
			ViewGroup.LayoutParams linp=tueUpdate.getLayoutParams();
			// The measured height is pinned into the layout params, so the text view keeps the
			// height that the estimated line count gives.
			linp.height=tueUpdate.getMeasuredHeight();
			tueUpdate.setLayoutParams(linp);

		}

		dialog_cancel = (TextView) view.findViewById(R.id.dialog_cancel);
		dialog_cancel.setOnClickListener(this);
		dialog_confirm = (TextView) view.findViewById(R.id.dialog_confirm);
		dialog_confirm.setOnClickListener(this);
		if (!TextUtils.isEmpty(confirmString)) {
			dialog_confirm.setText(confirmString);
		}
		return view;
	}
	
	/**
	 * Needs createView to have run first, since both buttons are assigned there.
	 */
	public void settext(String cancelString,String confirmString){
		dialog_cancel.setText(cancelString);
		dialog_confirm.setText(confirmString);
	}
	
	public void   clickCanecl(){
		
	}

}
