// Small stand-in for the com.wheel wheel picker widget used by MyMapActivity:
// an adapter that holds the wheel's items and gives their count and labels.
package com.wheel;

import android.content.Context;

public class ArrayWheelAdapter<T> {
	private final T[] items;

	public ArrayWheelAdapter(Context context, T[] items) {
		this.items = items;
	}

	public int getItemsCount() {
		return items == null ? 0 : items.length;
	}

	public String getItemText(int index) {
		if (index < 0 || index >= getItemsCount()) {
			return null;
		}
		return String.valueOf(items[index]);
	}
}
