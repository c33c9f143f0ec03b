package com.mathworks.util;

import static org.junit.Assert.*;

import java.util.Vector;
import org.junit.Test;

/** The sorts of the file browser (file names, table rows) and of the layout editor (VectorSort). */
public class SortTest {
    @Test
    public void sortsStringsAndTableRows() {
        String[] names = {"b.m", "a.m", "c.m", "a.m", "B.m"};
        new QSortAlgorithm().sort(names);
        assertArrayEquals(new String[] {"B.m", "a.m", "a.m", "b.m", "c.m"}, names);

        // Rows of (key, original index), as FileView.createTable builds them.
        String[][] table = {{"m", "0"}, {"c", "1"}, {"x", "2"}, {"a", "3"}};
        new DDQSortAlgorithm().sort(table, 2, 0);
        assertEquals("a", table[0][0]);
        assertEquals("3", table[0][1]);
        assertEquals("2", table[3][1]);
    }

    @Test
    public void vectorSortUsesSubclassOrderAndIsStable() {
        Vector v = new Vector();
        v.addElement("bb");
        v.addElement("a");
        v.addElement("cc");
        v.addElement("d");
        new VectorSort() {
            protected int compare(Object o1, Object o2) {
                return ((String) o1).length() - ((String) o2).length();
            }
        }.sort(v);
        assertEquals("[a, d, bb, cc]", v.toString());
    }
}
