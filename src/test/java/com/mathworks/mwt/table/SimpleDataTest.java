/*
 * Checks the data model behind MWTable and MWListbox. Cell contents shift with row and column
 * inserts and removals, removal by text drops every match, a contiguous selection shifts when rows
 * above it go, and a shift-click selects a cell in complex mode. Only the last test shows a frame;
 * it dispatches mouse events on the event thread and disposes the frame in finally.
 */
package com.mathworks.mwt.table;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.mathworks.mwt.MWListbox;
import com.mathworks.mwt.MWTable;
import java.awt.EventQueue;
import java.awt.Frame;
import java.awt.Rectangle;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import org.junit.Test;

/** The data model under a table: inserting and removing rows and columns keeps the cells. */
public class SimpleDataTest {
    @Test
    public void rowsAndColumnsMoveTheirCells() {
        MWTable table = new MWTable(3, 2);
        TableData data = table.getData();
        final int[] added = new int[1];
        data.addDataListener(new TableDataListener() {
            public void dataChanged(TableDataEvent e) { }
            public void dataBoundsChanging(TableDataEvent e) { }
            public void dataBoundsChanged(TableDataEvent e) { }
            // Counts rowsAdded callbacks; one addRows call inserting two rows gives exactly one.
            public void rowsAdded(TableDataEvent e) { added[0]++; }
            public void rowsRemoved(TableDataEvent e) { }
        });
        // Each cell holds "row,column", so a cell's text shows where it started.
        for (int r = 0; r < 3; r++)
            for (int c = 0; c < 2; c++)
                data.setData(r, c, r + "," + c);

        // Inserts two empty rows at index 1. Row 0 stays, old rows 1 and 2 move to 3 and 4, so (1,
        // 0) is null and (3, 0) holds "1,0".
        data.addRows(1, 2);
        assertEquals(5, data.getHeight());
        assertEquals("0,1", data.getData(0, 1));
        assertNull(data.getData(1, 0));
        assertEquals("1,0", data.getData(3, 0));
        assertEquals(1, added[0]);

        // Drops column 0, so old column 1 becomes column 0 and row 4 (old row 2) reads "2,1".
        data.removeColumns(0, 1);
        assertEquals(1, data.getWidth());
        assertEquals("2,1", data.getData(4, 0));

        // Removes the two inserted empty rows, 1 and 2, leaving three rows with old row 1 back at
        // index 1.
        data.removeRows(1, 2);
        assertEquals(3, data.getHeight());
        assertEquals("1,1", data.getData(1, 0));
    }

    /** Removing an item by its text removes every row with that text, adjacent ones too. */
    @Test
    public void removeItemByTextRemovesAdjacentMatches() {
        MWListbox list = new MWListbox();
        list.addItem("a");
        list.addItem("b");
        list.addItem("b");
        list.addItem("c");
        // Both adjacent "b" rows go, leaving a, c, so row 1 holds "c".
        list.removeItem("b");
        assertEquals(2, list.getItemCount());
        assertEquals("c", list.getItem(1, 0));
    }

    /** Rows removed from above into a contiguous selection leave its remaining rows selected. */
    @Test
    public void removingRowsIntoContiguousSelectionKeepsTheRest() {
        MWTable table = new MWTable(10, 2);
        table.getSelectionOptions().setMode(SelectionOptions.SELECT_CONTIGUOUS);
        table.getSelectionOptions().setSelectBy(SelectionOptions.SELECT_BY_ROW);
        // x 0, y 3, width 2, height 5: both columns of rows 3 to 7.
        table.select(new Rectangle(0, 3, 2, 5));

        // Removes rows 2, 3 and 4. The surviving selected rows 5 to 7 move up by three to rows 2
        // to 4, so the selection starts at 2 and is 3 high.
        table.getData().removeRows(2, 3);
        assertEquals(2, table.getFirstSelectedRow());
        assertEquals(3, table.getSelection().getSelection()[0].height);
    }

    /** A shift-click in a complex cell-by-cell table with nothing selected selects the cell. */
    @Test
    public void shiftClickWithEmptyComplexSelectionSelectsTheCell() throws Exception {
        final MWTable table = new MWTable(5, 3);
        table.getSelectionOptions().setMode(SelectionOptions.SELECT_COMPLEX);
        final Frame frame = new Frame();
        frame.add(table);
        frame.setSize(400, 300);
        try {
            EventQueue.invokeAndWait(new Runnable() {
                public void run() { frame.setVisible(true); }
            });
            // Waits up to 100 × 50 ms for the table to show, so its cell bounds come from a real
            // layout.
            for (int i = 0; i < 100 && !table.isShowing(); i++)
                Thread.sleep(50);
            EventQueue.invokeAndWait(new Runnable() {
                public void run() {
                    Rectangle cell = table.getCellBounds(2, 1);
                    int x = cell.x + cell.width / 2, y = cell.y + cell.height / 2;
                    // Shift plus button 1 makes a shift left-click; press and release share one
                    // time and point.
                    int mods = InputEvent.SHIFT_MASK | InputEvent.BUTTON1_MASK;
                    long now = System.currentTimeMillis();
                    table.dispatchEvent(new MouseEvent(table, MouseEvent.MOUSE_PRESSED, now, mods, x, y, 1, false));
                    table.dispatchEvent(new MouseEvent(table, MouseEvent.MOUSE_RELEASED, now, mods, x, y, 1, false));
                }
            });
            // dispatchEvent handles each event synchronously, so the selection is settled once
            // invokeAndWait returns.
            assertTrue(table.isSelected(2, 1));
        } finally {
            frame.dispose();
        }
    }
}
