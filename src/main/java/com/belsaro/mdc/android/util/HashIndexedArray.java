package com.belsaro.mdc.android.util;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;

/**
 * A list whose elements can also be found by value in constant time (the field names of a table
 * block: DataValues looks a value up by its field name). When a value occurs twice, getIndex gives
 * its first position.
 */
public class HashIndexedArray<T> {

	private final List<T> mItems;
	private final HashMap<T, Integer> mIndex;

	public HashIndexedArray(Collection<? extends T> items) {
		mItems = new ArrayList<>(items);
		// Twice the size keeps the map under the default 0.75 load factor, so filling it never
		// rehashes.
		mIndex = new HashMap<>(mItems.size() * 2);
		// Filling from the end lets earlier positions overwrite later ones, so a duplicate maps to
		// its first index.
		for (int i = mItems.size() - 1; i >= 0; i--) {
			mIndex.put(mItems.get(i), i);
		}
	}

	public T get(int index) {
		return mItems.get(index);
	}

	/** @return the position of the value, -1 when absent */
	public int getIndex(T value) {
		Integer i = mIndex.get(value);
		return i == null ? -1 : i;
	}

	public int size() {
		return mItems.size();
	}
}
