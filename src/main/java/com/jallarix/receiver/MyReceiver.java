/*
 * Handles push-service broadcasts by matching the intent action against fixed action strings. A
 * registration broadcast stores the registration ID in the static regId, while message,
 * notification, open, rich-push and connection broadcasts are only logged. Every step runs inside
 * one try block, so any exception is printed and onReceive returns normally.
 */
package com.jallarix.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;

import com.jallarix.R;

public class MyReceiver extends BroadcastReceiver {
	private static final String TAG = "JIGUANG";
	/**
	 * Static and shared process-wide; it stays null until a registration broadcast arrives and is
	 * overwritten by each later one.
	 */
	public static String regId;
	
	@Override
	public void onReceive(Context context, Intent intent) {
		try {
			// getExtras returns null when the intent carries no extras; a later getString on it
			// then throws, and the catch below absorbs that.
			Bundle bundle = intent.getExtras();

			if ("cn.jpush.android.intent.REGISTRATION".equals(intent.getAction())) {
				regId = bundle.getString("cn.jpush.android.REGISTRATION_ID");
				Log.d(TAG, "[MyReceiver] 接收Registration Id : " + regId);

			} else if ("cn.jpush.android.intent.MESSAGE_RECEIVED".equals(intent.getAction())) {
				Log.d(TAG, "[MyReceiver] 接收到推送下来的自定义消息(内容为): " + bundle.getString("cn.jpush.android.MESSAGE"));
				
			} else if ("cn.jpush.android.intent.NOTIFICATION_RECEIVED".equals(intent.getAction())) {
				Log.d(TAG, "[MyReceiver] 接收到推送下来的通知");
				
				String extry=bundle.getString("cn.jpush.android.EXTRA");
				// isEmpty treats null and "" alike, so the extra is logged only when it has
				// content.
				if(!TextUtils.isEmpty(extry)){
					Log.d(TAG, "[MyReceiver] 接收到推送下来的通知附加字段"+extry);
				}

			} else if ("cn.jpush.android.intent.NOTIFICATION_OPENED".equals(intent.getAction())) {
				Log.d(TAG, "[MyReceiver] 用户点击打开了通知");

			} else if ("cn.jpush.android.intent.ACTION_RICHPUSH_CALLBACK".equals(intent.getAction())) {
				Log.d(TAG, "[MyReceiver] 用户收到到RICH PUSH CALLBACK: " + bundle.getString("cn.jpush.android.EXTRA"));

			} else if("cn.jpush.android.intent.CONNECTION".equals(intent.getAction())) {
				// Falls back to false when the connection extra is missing.
				boolean connected = intent.getBooleanExtra("cn.jpush.android.CONNECTION_CHANGE", false);
				Log.w(TAG, "[MyReceiver]" + intent.getAction() +" connected state change to "+connected);
			} else {
				Log.d(TAG, "[MyReceiver] Unhandled intent - " + intent.getAction());
			}

			LayoutInflater.from(context).inflate(
					R.layout.toast_top, null);

		} catch (Exception e){
			e.printStackTrace();
		}

	}


}
