package com.mathworks.util;

/**
 * Sorts the rows of a two-dimensional table of strings in place, by quicksort, into ascending
 * order of one column (String.compareTo); the other columns of a row move with it.
 */
public class DDQSortAlgorithm {
    /**
     * @param table the rows
     * @param columns the number of columns in each row
     * @param keyColumn the column the rows are ordered by
     */
    public void sort(String[][] table, int columns, int keyColumn) {
        if (table != null && table.length > 1) {
            quickSort(table, keyColumn, 0, table.length - 1);
        }
    }

    private static void quickSort(String[][] a, int key, int lo, int hi) {
        while (lo < hi) {
            String pivot = a[(lo + hi) >>> 1][key];
            int i = lo;
            int j = hi;
            while (i <= j) {
                while (a[i][key].compareTo(pivot) < 0) i++;
                while (a[j][key].compareTo(pivot) > 0) j--;
                if (i <= j) {
                    String[] t = a[i];
                    a[i] = a[j];
                    a[j] = t;
                    i++;
                    j--;
                }
            }
            if (j - lo < hi - i) {
                quickSort(a, key, lo, j);
                lo = i;
            } else {
                quickSort(a, key, i, hi);
                hi = j;
            }
        }
    }
}
