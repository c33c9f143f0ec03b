package com.mathworks.util;

import java.util.Arrays;
import java.util.Comparator;
import java.util.Vector;

/**
 * Sorts a Vector in place into the order a subclass defines with compare. Elements that compare
 * equal keep their order.
 */
public abstract class VectorSort {
    /** Negative, zero or positive as o1 goes before, with, or after o2. */
    protected abstract int compare(Object o1, Object o2);

    public void sort(Vector v) {
        Object[] items = new Object[v.size()];
        v.copyInto(items);
        Arrays.sort(items, new Comparator() {
            public int compare(Object o1, Object o2) {
                return VectorSort.this.compare(o1, o2);
            }
        });
        for (int i = 0; i < items.length; i++) {
            v.setElementAt(items[i], i);
        }
    }
}
