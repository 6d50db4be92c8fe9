/*
 * Supplies a wheel widget with the item count, the item text for an index and the maximum item
 * length.
 */
package com.jallarix.adapter;

/** 滑轮数据的适配器 */
public interface WheelAdapter {
	/**
	 * 获取滑轮所能显示数据的数量.
	 */
	int getItemsCount();


	String getItem(int index);

	int getMaximumLength();
}
