package com.mathworks.util;

/**
 * A range of positions from a start to an end. The end may lie before the start (a selection
 * made backwards); getMin and getMax give the ordered bounds. A range with start == end is empty.
 */
public class Range implements Cloneable {
    private int fStart;
    private int fEnd;

    public Range() {
    }

    public Range(int start, int end) {
        fStart = start;
        fEnd = end;
    }

    public int getStart() {
        return fStart;
    }

    public int getEnd() {
        return fEnd;
    }

    public void setStart(int start) {
        fStart = start;
    }

    public void setEnd(int end) {
        fEnd = end;
    }

    public void setValues(int start, int end) {
        fStart = start;
        fEnd = end;
    }

    public int getMin() {
        return Math.min(fStart, fEnd);
    }

    public int getMax() {
        return Math.max(fStart, fEnd);
    }

    public boolean isEmpty() {
        return fStart == fEnd;
    }

    public void copyFrom(Range r) {
        fStart = r.fStart;
        fEnd = r.fEnd;
    }

    /** True if the positions a..b (in either order) meet this range, bounds included. */
    public boolean intersect(int a, int b) {
        return Math.max(getMin(), Math.min(a, b)) <= Math.min(getMax(), Math.max(a, b));
    }

    /**
     * Puts the overlap of this range and other into result (empty, at this range's start, when
     * they do not overlap) and returns whether the overlap is not empty.
     */
    public boolean intersect(Range other, Range result) {
        int min = Math.max(getMin(), other.getMin());
        int max = Math.min(getMax(), other.getMax());
        if (min < max) {
            result.setValues(min, max);
            return true;
        }
        result.setValues(getMin(), getMin());
        return false;
    }

    /** Puts the smallest range that covers this range and the positions a..b into result. */
    public void union(int a, int b, Range result) {
        int min = Math.min(getMin(), Math.min(a, b));
        int max = Math.max(getMax(), Math.max(a, b));
        result.setValues(min, max);
    }

    public boolean equals(Range r) {
        return r != null && r.fStart == fStart && r.fEnd == fEnd;
    }

    public Object clone() {
        try {
            return super.clone();
        } catch (CloneNotSupportedException e) {
            throw new InternalError(e.toString());
        }
    }

    public String toString() {
        return "[" + fStart + ", " + fEnd + "]";
    }
}
