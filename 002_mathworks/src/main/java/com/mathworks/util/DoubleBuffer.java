package com.mathworks.util;

/**
 * A growable array of doubles.
 */
public class DoubleBuffer {
    private double[] fBuf;
    private int fLength;
    private int fIncrement;

    public DoubleBuffer(int initialCapacity, int capacityIncrement) {
        fBuf = new double[Math.max(0, initialCapacity)];
        fIncrement = Math.max(1, capacityIncrement);
    }

    public int length() {
        return fLength;
    }

    public double getAt(int index) {
        if (index >= fLength) throw new ArrayIndexOutOfBoundsException(index);
        return fBuf[index];
    }

    public void setAt(int index, double value) {
        if (index >= fLength) throw new ArrayIndexOutOfBoundsException(index);
        fBuf[index] = value;
    }

    public void append(double value) {
        ensureCapacity(fLength + 1);
        fBuf[fLength++] = value;
    }

    /** Inserts value before index, moving the later elements up by one. */
    public void insert(int index, double value) {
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
    private void insertSpace(int index, int count) {
        if (index < 0 || index > fLength) throw new ArrayIndexOutOfBoundsException(index);
        ensureCapacity(fLength + count);
        System.arraycopy(fBuf, index, fBuf, index + count, fLength - index);
        java.util.Arrays.fill(fBuf, index, index + count, 0);
        fLength += count;
    }

    public void append(double[] values) {
        insert(fLength, values);
    }

    /** Inserts all of values before index. */
    public void insert(int index, double[] values) {
        insertSpace(index, values.length);
        System.arraycopy(values, 0, fBuf, index, values.length);
    }

    /** Copies the elements from start up to (not including) end into dest at destOffset. */
    public void copyInto(int start, int end, double[] dest, int destOffset) {
        if (start < 0 || end > fLength || start > end) throw new ArrayIndexOutOfBoundsException(start);
        System.arraycopy(fBuf, start, dest, destOffset, end - start);
    }

    private void ensureCapacity(int capacity) {
        if (capacity > fBuf.length) {
            double[] b = new double[Math.max(capacity, fBuf.length + fIncrement)];
            System.arraycopy(fBuf, 0, b, 0, fLength);
            fBuf = b;
        }
    }
}
