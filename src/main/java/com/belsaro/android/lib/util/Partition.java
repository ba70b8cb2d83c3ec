package com.belsaro.android.lib.util;

import java.util.AbstractList;
import java.util.List;

/**
 * Read-only view of a list as consecutive chunks of a given size (the last one may be shorter).
 * Chunks are views of the original list.
 */
public class Partition<T> extends AbstractList<List<T>> {

    private final List<T> mList;
    private final int mChunkSize;

    private Partition(List<T> list, int chunkSize) {
        mList = list;
        mChunkSize = chunkSize;
    }

    /**
     * @throws IllegalArgumentException when chunkSize is not positive
     */
    public static <T> Partition<T> ofSize(List<T> list, int chunkSize) {
        // Checked here so a null list fails at creation, not at the first get or size.
        if (list == null) throw new NullPointerException("list");
        if (chunkSize <= 0) throw new IllegalArgumentException("chunkSize must be > 0");
        return new Partition<>(list, chunkSize);
    }

    @Override
    public List<T> get(int index) {
        int size = size();
        if (index < 0 || index >= size) throw new IndexOutOfBoundsException("index " + index + " of " + size);
        int start = index * mChunkSize;
        // The last chunk stops at the list's end: 10 items in chunks of 3, index 3 is subList(9,
        // 10).
        int end = Math.min(start + mChunkSize, mList.size());
        return mList.subList(start, end);
    }

    @Override
    public int size() {
        // Ceiling division: 10 items in chunks of 3 give 4 chunks (3, 3, 3, 1); an empty list
        // gives 0.
        return (mList.size() + mChunkSize - 1) / mChunkSize;
    }
}
