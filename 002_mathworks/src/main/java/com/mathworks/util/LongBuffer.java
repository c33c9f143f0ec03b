/*
 * Holds longs in an array whose first fLength slots are the contents and the rest spare capacity.
 * Appends and inserts first call ensureCapacity, and delete shifts the tail down. Growth is always
 * by the fixed increment, with no other growth mode.
 */
package com.mathworks.util;

/**
 * A growable array of longs.
 */
public class LongBuffer {
    private long[] fBuf;
    private int fLength;
    private int fIncrement;

    public LongBuffer(int initialCapacity, int capacityIncrement) {
        fBuf = new long[Math.max(0, initialCapacity)];
        fIncrement = Math.max(1, capacityIncrement);
    }

    public int length() {
        return fLength;
    }

    public long getAt(int index) {
        // Only the upper bound is checked here; a negative index reaches the array access, where
        // Java throws the same exception type.
        if (index >= fLength) throw new ArrayIndexOutOfBoundsException(index);
        return fBuf[index];
    }

    public void setAt(int index, long value) {
        if (index >= fLength) throw new ArrayIndexOutOfBoundsException(index);
        fBuf[index] = value;
    }

    public void append(long value) {
        ensureCapacity(fLength + 1);
        fBuf[fLength++] = value;
    }

    /** Inserts value before index, moving the later elements up by one. */
    public void insert(int index, long value) {
        insertSpace(index, 1);
        fBuf[index] = value;
    }

    /** Removes the elements from start up to (not including) end. */
    public void delete(int start, int end) {
        if (start < 0 || end > fLength || start > end) throw new ArrayIndexOutOfBoundsException(start);
        System.arraycopy(fBuf, end, fBuf, start, fLength - end);
        // Zeroes the vacated top slots, so spare capacity reads 0. For example, with length 5,
        // delete(1, 3) moves elements 3 and 4 down to slots 1 and 2, then clears slots 3 and 4.
        java.util.Arrays.fill(fBuf, fLength - (end - start), fLength, 0);
        fLength -= end - start;
    }

    /** Opens count empty elements before index. */
    private void insertSpace(int index, int count) {
        if (index < 0 || index > fLength) throw new ArrayIndexOutOfBoundsException(index);
        ensureCapacity(fLength + count);
        System.arraycopy(fBuf, index, fBuf, index + count, fLength - index);
        // After the shift the old values still sit in the opened gap, so they are cleared to give
        // zero elements.
        java.util.Arrays.fill(fBuf, index, index + count, 0);
        fLength += count;
    }

    /** Sets the number of elements held; new elements are zero. */
    public void setSize(int size) {
        ensureCapacity(size);
        // Clears the range between the old and new length either way. For example, 3 to 6 zeroes
        // slots 3 to 5; shrinking 6 to 3 clears the dropped slots 3 to 5.
        java.util.Arrays.fill(fBuf, Math.min(size, fLength), Math.max(size, fLength), 0);
        fLength = size;
    }

    private void ensureCapacity(int capacity) {
        if (capacity > fBuf.length) {
            // Capacity 16 with increment 16 grows to 32 when 17 is asked for, but to 40 when 40 is
            // asked for.
            long[] b = new long[Math.max(capacity, fBuf.length + fIncrement)];
            System.arraycopy(fBuf, 0, b, 0, fLength);
            fBuf = b;
        }
    }
}
