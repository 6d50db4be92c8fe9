/*
 * Callbacks for the start and the end of a WheelView's scrolling.
 */
package com.jallarix.Interface;

import com.jallarix.view.WheelView;

public  interface OnWheelScrollListener {
	

	void onScrollingStarted(WheelView wheel);


	void onScrollingFinished(WheelView wheel);
}
