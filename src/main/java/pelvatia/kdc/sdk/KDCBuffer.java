package pelvatia.kdc.sdk;

import java.util.Arrays;

/**
 * Growable receive buffer of the connection agents (bytes of the frame being received).
 * The capacity given is the largest frame accepted; bytes past it are dropped.
 */
class KDCBuffer {
    private final int capacity;
    private byte[] data;
    private int size;

    KDCBuffer(int capacity) {
        this.capacity = capacity;
        // Starts at no more than 1024 bytes and grows on demand, so a large capacity costs memory
        // only once a long frame arrives.
        this.data = new byte[Math.min(capacity, 1024)];
    }

    synchronized void clear() {
        size = 0;
    }

    synchronized int size() {
        return size;
    }

    private void ensure(int needed) {
        if (needed > data.length) {
            // Doubles to keep copies rare but never past capacity; e.g. capacity 3000, length
            // 1024, needed 1025 gives 2048, and the next growth gives 3000.
            data = Arrays.copyOf(data, Math.min(capacity, Math.max(needed, data.length * 2)));
        }
    }

    synchronized void put(byte value) {
        if (size >= capacity) return;
        ensure(size + 1);
        data[size++] = value;
    }

    /** Copies cnt bytes of src from srcIdx to position dstIdx of the buffer. */
    synchronized void put(byte[] src, int srcIdx, int dstIdx, int cnt) {
        int end = Math.min(capacity, dstIdx + cnt);
        // Also returns for cnt <= 0 or dstIdx at or past capacity, so nothing is copied.
        if (end <= dstIdx) return;
        ensure(end);
        System.arraycopy(src, srcIdx, data, dstIdx, end - dstIdx);
        // Writing inside the bytes already held never shrinks size.
        size = Math.max(size, end);
    }

    synchronized byte get(int index) {
        if (index < 0 || index >= size) throw new ArrayIndexOutOfBoundsException(index);
        return data[index];
    }

    /** len bytes from offset, or null when the buffer doesn't hold them all. */
    synchronized byte[] get(int offset, int len) {
        if (offset < 0 || len < 0 || offset + len > size) return null;
        return Arrays.copyOfRange(data, offset, offset + len);
    }

    /** A KPOS frame ends with the CRC16 (high byte first) of all bytes before it. */
    synchronized boolean isCRC16Valid() {
        // Needs at least one data byte before the two CRC bytes.
        if (size < 3) return false;
        int crc = KDCUtils.CalculateCRC16(data, size - 2);
        return ((crc >> 8) & 0xFF) == (data[size - 2] & 0xFF) && (crc & 0xFF) == (data[size - 1] & 0xFF);
    }
}
