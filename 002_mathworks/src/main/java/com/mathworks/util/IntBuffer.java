package com.mathworks.util;

/**
 * A growable array of ints.
 */
public class IntBuffer {
    private int[] fBuf;
    private int fLength;
    private int fIncrement;
    private int fGrowthMode = CharBuffer.GROW_BY_INCREMENT;
    private int fGrowthFactor = 100;

    public IntBuffer() {
        this(16, 16);
    }

    public IntBuffer(int initialCapacity, int capacityIncrement) {
        fBuf = new int[Math.max(0, initialCapacity)];
        fIncrement = Math.max(1, capacityIncrement);
    }

    public int length() {
        return fLength;
    }

    public int getAt(int index) {
        if (index >= fLength) throw new ArrayIndexOutOfBoundsException(index);
        return fBuf[index];
    }

    public void setAt(int index, int value) {
        if (index >= fLength) throw new ArrayIndexOutOfBoundsException(index);
        fBuf[index] = value;
    }

    public void append(int value) {
        ensureCapacity(fLength + 1);
        fBuf[fLength++] = value;
    }

    /** Inserts value before index, moving the later elements up by one. */
    public void insert(int index, int value) {
        insertSpace(index, 1);
        fBuf[index] = value;
    }

    /** Removes the elements from start up to (not including) end. */
    public void delete(int start, int end) {
        if (start < 0 || end > fLength || start > end) throw new ArrayIndexOutOfBoundsException(start);
        System.arraycopy(fBuf, end, fBuf, start, fLength - end);
        java.util.Arrays.fill(fBuf, fLength - (end - start), fLength, 0);
        fLength -= end - start;
    }

    /** Opens count empty elements before index. */
    public void insertSpace(int index, int count) {
        if (index < 0 || index > fLength) throw new ArrayIndexOutOfBoundsException(index);
        ensureCapacity(fLength + count);
        System.arraycopy(fBuf, index, fBuf, index + count, fLength - index);
        java.util.Arrays.fill(fBuf, index, index + count, 0);
        fLength += count;
    }

    public void append(int[] values) {
        insert(fLength, values);
    }

    /** Inserts all of values before index. */
    public void insert(int index, int[] values) {
        insertSpace(index, values.length);
        System.arraycopy(values, 0, fBuf, index, values.length);
    }

    /** The internal array; its length is the capacity, and only the first length() elements count. */
    public int[] getRawBuf() {
        return fBuf;
    }

    /**
     * Sets the number of elements held, growing the capacity if needed. The elements taken in are
     * those the raw array holds there, so a caller can fill getRawBuf() and then set the size.
     * With trimCapacity the capacity is cut down to the new size.
     */
    public void setSize(int size, boolean trimCapacity) {
        ensureCapacity(size);
        fLength = size;
        if (trimCapacity && fBuf.length > size) {
            int[] b = new int[size];
            System.arraycopy(fBuf, 0, b, 0, size);
            fBuf = b;
        }
    }

    public void setGrowthFactor(int percentIncreasePerGrow) {
        fGrowthFactor = percentIncreasePerGrow;
    }

    public void setGrowthMode(int mode) {
        fGrowthMode = mode;
    }

    private void ensureCapacity(int capacity) {
        if (capacity > fBuf.length) {
            int cap = fBuf.length;
            int newCap;
            switch (fGrowthMode) {
            case CharBuffer.GROW_DOUBLE:
                newCap = Math.max(cap * 2, cap + 1);
                break;
            case CharBuffer.GROW_BY_FACTOR:
                newCap = cap + Math.max(fIncrement, (int) ((long) cap * fGrowthFactor / 100));
                break;
            default:
                newCap = cap + fIncrement;
                break;
            }
            int[] b = new int[Math.max(capacity, newCap)];
            System.arraycopy(fBuf, 0, b, 0, fLength);
            fBuf = b;
        }
    }
}
