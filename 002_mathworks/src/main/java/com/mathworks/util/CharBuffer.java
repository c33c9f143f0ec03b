package com.mathworks.util;

/**
 * A growable array of chars. The raw array is handed out to readers that fill it directly and then
 * set the size to what they read.
 */
public class CharBuffer {
    /** Growth modes: grow by the capacity increment, double the capacity, or grow by a percentage. */
    public static final int GROW_BY_INCREMENT = 1;
    public static final int GROW_DOUBLE = 2;
    public static final int GROW_BY_FACTOR = 4;

    private char[] fBuf;
    private int fLength;
    private int fIncrement;
    private int fGrowthMode = GROW_BY_INCREMENT;
    private int fGrowthFactor = 100;

    public CharBuffer() {
        this(16, 16);
    }

    public CharBuffer(int initialCapacity, int capacityIncrement) {
        fBuf = new char[Math.max(0, initialCapacity)];
        fIncrement = Math.max(1, capacityIncrement);
    }

    public CharBuffer(String s) {
        this(s.length(), 16);
        s.getChars(0, s.length(), fBuf, 0);
        fLength = s.length();
    }

    public int length() {
        return fLength;
    }

    public char getAt(int index) {
        if (index >= fLength) throw new ArrayIndexOutOfBoundsException(index);
        return fBuf[index];
    }

    public void setAt(int index, char c) {
        if (index >= fLength) throw new ArrayIndexOutOfBoundsException(index);
        fBuf[index] = c;
    }

    /** The internal array; its length is the capacity, and only the first length() chars count. */
    public char[] getRawBuf() {
        return fBuf;
    }

    /**
     * Sets the number of chars held, growing the capacity if needed. The chars taken in are those
     * the raw array holds there, so a reader can fill getRawBuf() and then set the size to what it
     * read. With trimCapacity the capacity is cut down to the new size.
     */
    public void setSize(int size, boolean trimCapacity) {
        ensureCapacity(size);
        fLength = size;
        if (trimCapacity && fBuf.length > size) {
            char[] b = new char[size];
            System.arraycopy(fBuf, 0, b, 0, size);
            fBuf = b;
        }
    }

    public void ensureCapacity(int capacity) {
        if (capacity > fBuf.length) {
            int cap = fBuf.length;
            int newCap;
            switch (fGrowthMode) {
            case GROW_DOUBLE:
                newCap = Math.max(cap * 2, cap + 1);
                break;
            case GROW_BY_FACTOR:
                newCap = cap + Math.max(fIncrement, (int) ((long) cap * fGrowthFactor / 100));
                break;
            default:
                newCap = cap + fIncrement;
                break;
            }
            char[] b = new char[Math.max(capacity, newCap)];
            System.arraycopy(fBuf, 0, b, 0, fLength);
            fBuf = b;
        }
    }

    /** Lowers the capacity to the given value, but never below the chars held. */
    public void reduceCapacity(int capacity) {
        int cap = Math.max(capacity, fLength);
        if (cap < fBuf.length) {
            char[] b = new char[cap];
            System.arraycopy(fBuf, 0, b, 0, fLength);
            fBuf = b;
        }
    }

    public void setCapacityIncrement(int increment) {
        fIncrement = Math.max(1, increment);
    }

    public void setGrowthFactor(int percentIncreasePerGrow) {
        fGrowthFactor = percentIncreasePerGrow;
    }

    public void setGrowthMode(int mode) {
        fGrowthMode = mode;
    }

    public void append(char c) {
        ensureCapacity(fLength + 1);
        fBuf[fLength++] = c;
    }

    /** Removes the chars from start up to (not including) end. */
    public void delete(int start, int end) {
        if (start < 0 || end > fLength || start > end) throw new ArrayIndexOutOfBoundsException(start);
        System.arraycopy(fBuf, end, fBuf, start, fLength - end);
        fLength -= end - start;
    }

    /** Replaces the chars from start up to end with count chars of src from srcOffset. */
    public void replace(int start, int end, char[] src, int srcOffset, int count) {
        if (start < 0 || end > fLength || start > end) throw new ArrayIndexOutOfBoundsException(start);
        int newLength = fLength - (end - start) + count;
        ensureCapacity(newLength);
        System.arraycopy(fBuf, end, fBuf, start + count, fLength - end);
        System.arraycopy(src, srcOffset, fBuf, start, count);
        fLength = newLength;
    }

    public String toString() {
        return new String(fBuf, 0, fLength);
    }

    /** The chars from start up to (not including) end. */
    public String toString(int start, int end) {
        return new String(fBuf, start, end - start);
    }
}
