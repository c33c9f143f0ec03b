package com.mathworks.page.dataread;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * The data-read beans: the table shows the data read and clears what the new data does not
 * reach; the workspace list shows one checked row per variable with its size text.
 */
public class DataReadBeansTest {

    @Test
    public void tableShowsDataAndListShowsVariables() {
        DataTable table = new DataTable(3, 2);
        table.setNumericData(new String[][] {{"1", "2"}, {"3", "4"}, {"5", "6"}});
        table.setMixedData(new String[][] {{"a", "7"}}, new double[][] {{1, 0}});
        assertEquals("a", table.getCellData(0, 0));
        assertEquals("7", table.getCellData(0, 1));
        assertNull(table.getCellData(2, 1));

        ScrollingList list = new ScrollingList();
        list.addItem("x", new int[] {2, 3}, 48, "double", 2);
        list.addItem("v", new int[] {1, 2, 3, 4}, 192, "double", 4);
        assertTrue(list.isSelected(0));
        assertEquals("x", list.getName(0));
        assertEquals("2x3", list.getCellData(0, 2));
        assertEquals("4D", list.getCellData(1, 2));
    }

    @Test
    public void tableOfTwelveRowsShowsItsLastRow() {
        DataTable table = new DataTable(12, 2);
        String[][] data = new String[12][];
        for (int r = 0; r < 12; r++)
            data[r] = new String[] {String.valueOf(r), String.valueOf(2 * r)};
        table.setNumericData(data);
        assertEquals("11", table.getCellData(11, 0));
        assertEquals("22", table.getCellData(11, 1));
    }
}
