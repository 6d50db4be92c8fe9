package com.jallarix.adapter;

/**
 * Wheel items from an array; each shown with the unit set by setUnit after it (e.g. "2019年").
 */
public class ArrayWheelAdapter<T> implements WheelAdapter {

	private T[] items;
	private String unit = "";

	public ArrayWheelAdapter(T[] items) {
		this.items = items;
	}

	public void setUnit(String unit) {
		this.unit = unit;
	}

	@Override
	public int getItemsCount() {
		return items.length;
	}

	@Override
	public String getItem(int index) {
		if (index >= 0 && index < items.length) {
			return items[index].toString() + unit;
		}
		return null;
	}

	@Override
	public int getMaximumLength() {
		int max = 0;
		for (T item : items) {
			max = Math.max(max, item.toString().length() + unit.length());
		}
		return max;
	}
}
