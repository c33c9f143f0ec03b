/*
 * Keeps Objects in an array whose first fLength slots are the contents; every slot beyond is kept
 * null so removed objects stay unreferenced. Each growing call goes through ensureCapacity, which
 * picks the new capacity by the mode set with setGrowthMode, using the CharBuffer growth
 * constants. The growth factor only matters in GROW_BY_FACTOR mode.
 */
package com.mathworks.util;

/**
 * A growable array of Objects.
 */
public class ObjBuffer {
    private Object[] fBuf;
    private int fLength;
    private int fIncrement;
    /**
     * Any mode value other than GROW_DOUBLE or GROW_BY_FACTOR falls to the default branch and
     * grows by fIncrement.
     */
    private int fGrowthMode = CharBuffer.GROW_BY_INCREMENT;
    /**
     * Percent of the current capacity added per grow in factor mode; 100 at least doubles it.
     */
    private int fGrowthFactor = 100;

    public ObjBuffer() {
        this(16, 16);
    }

    public ObjBuffer(int initialCapacity, int capacityIncrement) {
        fBuf = new Object[Math.max(0, initialCapacity)];
        // The increment is at least 1, so the default growth mode always adds room.
        fIncrement = Math.max(1, capacityIncrement);
    }

    public int length() {
        return fLength;
    }

    public Object getAt(int index) {
        if (index >= fLength) throw new ArrayIndexOutOfBoundsException(index);
        return fBuf[index];
    }

    public void setAt(int index, Object value) {
        if (index >= fLength) throw new ArrayIndexOutOfBoundsException(index);
        fBuf[index] = value;
    }

    public void append(Object value) {
        ensureCapacity(fLength + 1);
        fBuf[fLength++] = value;
    }

    /** Inserts value before index, moving the later elements up by one. */
    public void insert(int index, Object value) {
        insertSpace(index, 1);
        fBuf[index] = value;
    }

    /** Removes the elements from start up to (not including) end. */
    public void delete(int start, int end) {
        if (start < 0 || end > fLength || start > end) throw new ArrayIndexOutOfBoundsException(start);
        System.arraycopy(fBuf, end, fBuf, start, fLength - end);
        // Nulls the vacated slots so the buffer keeps no references to deleted objects.
        java.util.Arrays.fill(fBuf, fLength - (end - start), fLength, null);
        fLength -= end - start;
    }

    /** Opens count empty elements before index. */
    public void insertSpace(int index, int count) {
        if (index < 0 || index > fLength) throw new ArrayIndexOutOfBoundsException(index);
        ensureCapacity(fLength + count);
        System.arraycopy(fBuf, index, fBuf, index + count, fLength - index);
        // The gap still holds the shifted objects' old references, so it is nulled.
        java.util.Arrays.fill(fBuf, index, index + count, null);
        fLength += count;
    }

    /** Inserts all of values before index. */
    public void insert(int index, Object[] values) {
        insertSpace(index, values.length);
        // An empty values array leaves the buffer unchanged, since insertSpace then opens no
        // slots.
        System.arraycopy(values, 0, fBuf, index, values.length);
    }

    /** Sets the number of elements held; new elements are null. */
    public void setSize(int size) {
        ensureCapacity(size);
        java.util.Arrays.fill(fBuf, Math.min(size, fLength), Math.max(size, fLength), null);
        fLength = size;
    }

    /** Copies the elements from start up to (not including) end into dest at destOffset. */
    public void copyInto(int start, int end, Object[] dest, int destOffset) {
        if (start < 0 || end > fLength || start > end) throw new ArrayIndexOutOfBoundsException(start);
        System.arraycopy(fBuf, start, dest, destOffset, end - start);
    }

    public void setGrowthFactor(int percentIncreasePerGrow) {
        fGrowthFactor = percentIncreasePerGrow;
    }

    public void setGrowthMode(int mode) {
        fGrowthMode = mode;
    }

    public String toString() {
        StringBuffer sb = new StringBuffer("[");
        for (int i = 0; i < fLength; i++) {
            if (i > 0) sb.append(", ");
            // StringBuffer.append(Object) prints a null element as "null".
            sb.append(fBuf[i]);
        }
        return sb.append("]").toString();
    }

    public void ensureCapacity(int capacity) {
        if (capacity > fBuf.length) {
            int cap = fBuf.length;
            int newCap;
            switch (fGrowthMode) {
            case CharBuffer.GROW_DOUBLE:
                // Without cap + 1, a buffer made with capacity 0 would double to 0 and never grow.
                newCap = Math.max(cap * 2, cap + 1);
                break;
            case CharBuffer.GROW_BY_FACTOR:
                // The product is taken as a long so large capacities don't overflow int. For
                // example, cap 16, factor 50 and increment 4 gives 16 + max(4, 8) = 24.
                newCap = cap + Math.max(fIncrement, (int) ((long) cap * fGrowthFactor / 100));
                break;
            default:
                newCap = cap + fIncrement;
                break;
            }
            // Never smaller than the requested capacity, so one large insert needs a single
            // allocation. Only fLength elements are copied; the rest are null.
            Object[] b = new Object[Math.max(capacity, newCap)];
            System.arraycopy(fBuf, 0, b, 0, fLength);
            fBuf = b;
        }
    }
}
