/*
 * Feeds a wheel from a list of PortEntity places, showing each one by its name; getMaximumLength
 * gives the longest name's length, or 0 for an empty list.
 */
package com.jallarix.adapter;

import com.jallarix.entity.PortEntity;

import java.util.List;

/**
 * Wheel items from a list of places, shown by name.
 */
public class ArrayPortWheelAdapter implements WheelAdapter {

	private List<PortEntity> items;

	public ArrayPortWheelAdapter(List<PortEntity> items) {
		this.items = items;
	}

	@Override
	public int getItemsCount() {
		return items.size();
	}

	@Override
	public String getItem(int index) {
		// An index outside the list gives null.
		if (index >= 0 && index < items.size()) {
			return items.get(index).getName();
		}
		return null;
	}

	@Override
	public int getMaximumLength() {
		int max = 0;
		for (PortEntity item : items) {
			max = Math.max(max, item.getName().length());
		}
		return max;
	}
}
