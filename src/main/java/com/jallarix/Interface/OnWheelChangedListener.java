/*
 * Callback fired when a WheelView's value changes, with the old and new values.
 */
package com.jallarix.Interface;

import com.jallarix.view.WheelView;

/** 对WhellView的滑轮改变的监听 */
public interface OnWheelChangedListener {
	void onChanged(WheelView wheel, int oldValue, int newValue);
}
