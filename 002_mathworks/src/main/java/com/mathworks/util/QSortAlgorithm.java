package com.mathworks.util;

/**
 * Sorts an array of strings in place into ascending order (String.compareTo), by quicksort.
 */
public class QSortAlgorithm {
    public void sort(String[] a) {
        if (a != null && a.length > 1) {
            quickSort(a, 0, a.length - 1);
        }
    }

    private static void quickSort(String[] a, int lo, int hi) {
        while (lo < hi) {
            String pivot = a[(lo + hi) >>> 1];
            int i = lo;
            int j = hi;
            while (i <= j) {
                while (a[i].compareTo(pivot) < 0) i++;
                while (a[j].compareTo(pivot) > 0) j--;
                if (i <= j) {
                    String t = a[i];
                    a[i] = a[j];
                    a[j] = t;
                    i++;
                    j--;
                }
            }
            // Recurse into the smaller part, loop on the larger one.
            if (j - lo < hi - i) {
                quickSort(a, lo, j);
                lo = i;
            } else {
                quickSort(a, i, hi);
                hi = j;
            }
        }
    }
}
