package com.mathworks.mwt;

import com.mathworks.mwt.decorations.Decorations;
import com.mathworks.mwt.table.LabeledImageResource;
import com.mathworks.mwt.table.Table;
import com.mathworks.util.PlatformInfo;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.Vector;

/**
* A UI component that presents the user with a scrolling list of text
* items from which he can choose one or more.
*/
public class MWListbox extends Table {

    /**
     * Construct a MWListbox with one column and no
     * entries.
     */
    public MWListbox() {
        // The one column set here is the single text column used by addItem(String) and
        // getItems(). setColumnCount() can widen it later.
        super(0, 1);
        setPreferredTableSize(8, 2);
        getHScrollbarOptions().setOverlappingHeader(false);
        getHScrollbarOptions().setMode(1);
        getVScrollbarOptions().setOverlappingHeader(false);
        getColumnOptions().setHeaderVisible(false);
        getColumnOptions().setAutoLabel(0);
        getRowOptions().setHeaderVisible(false);
        setTableBackground(Decorations.getColor(Decorations.LIST_BG));
        setCursorType(0);
        getTableStyle().setBackground(Decorations.getColor(Decorations.LIST_BG));
        getTableStyle().setHGridVisible(false);
        getTableStyle().setVGridVisible(false);
        getSelectionOptions().setSelectBy(1);
        setAutoExpandColumn(-2);

        // Only done when the appearance reported by PlatformInfo equals 1.
        if (PlatformInfo.getAppearance() == 1)
            setWindowsNoSelectionFocus(true);
    }

    /**
     * The list takes keyboard focus only while it is enabled and its selection mode is not 0.
     */
    public boolean isFocusTraversable() {
        if (isEnabled() == true
            && getSelectionOptions().getMode() != 0)
            return true;
        else
            return false;
    }

    public int getExpandColumn() {
        return getAutoExpandColumn();
    }

    public void setExpandColumn(int col) {
        setAutoExpandColumn(col);
    }

    public boolean isEditable() {
        return getTableStyle().isEditable();
    }

    public void setEditable(boolean flag) {
        getTableStyle().setEditable(flag);
    }

    public boolean isHeaderVisible() {
        return getColumnOptions().isHeaderVisible();
    }

    public void setHeaderVisible(boolean val) {
        getColumnOptions().setHeaderVisible(val);
    }

    /**
     * Header data that is not a String is reported as "", never as null.
     */
    public String[] getHeaders() {
        String[] rval = new String[getColumnCount()];
        for (int i = 0; i < rval.length; ++i) {
            Object data = getColumnHeaderData(i);
            if (data instanceof String)
                rval[i] = (String)data;
            else
                rval[i] = "";
        }
        return rval;
    }

    /**
     * A null array does nothing. Strings beyond the column count are ignored, and columns beyond
     * the array keep their headers.
     */
    public void setHeaders(String[] strs) {
        if (strs != null) {
            for (int i = 0; i < strs.length && i < getColumnCount(); ++i)
                setColumnHeaderData(i, strs[i]);
        }
    }

    public int getColumnCount() {
        return getData().getWidth();
    }

    /**
     * Zero, negative and unchanged widths are ignored, so the table always keeps at least one
     * column.
     */
    public void setColumnCount(int col) {
        if (col > 0 && col != getData().getWidth())
            getData().setWidth(col);
    }

    /**
     * Return whether the Table selection mode allows more than one item
     * to be selected.
     */
    public boolean getMultiSelection() {
        boolean rval = false;
        switch (getSelectionOptions().getMode()) {
        case 0:
        case 1:
            rval = false;
            break;
        case 2:
        case 3:
            rval = true;
            break;
        }
        return rval;
    }

    /**
     * Set the Table selection mode for this MWListbox to multiple or
     * single selection.
     */
    public void setMultiSelection(boolean multi) {
        if (multi)
            getSelectionOptions().setMode(3);
        else
            getSelectionOptions().setMode(1);
    }

    /**
     * Insert the String into column 0 of a new row at the end of the list.
     * @SEE addItem(String, int), removeItem(int), removeItem(String)
     */
    public void addItem(String item) {
        // The cast to Object selects addItem(Object, int). Without it this call would resolve to
        // addItem(String, int).
        addItem((Object)item, -1);
    }

    /**
     * Insert the String into column 0 of a new row at the specified index.
     * @SEE addItem(String), removeItem(int), removeItem(String)
     */
    public void addItem(String item, int index) {
        addItem((Object)item, index);
    }

    /**
     * For an array passed in, call addItem(Object[]). For any other
     * object, call addItem(Object[]) with an array containing only
     * that object.
     */
    public void addItem(Object item) {
        addItem(item, -1);
    }

    /**
     * For an array passed in, call addItem(Object[], int). For any other
     * object, call addItem(Object[], int) with an array containing only
     * that object.
     */
    public void addItem(Object item, int index) {
        Object[] arg = null;
        if (item instanceof Object[]) {
            arg = (Object[])item;
        }
        else {
            arg = new Object[1];
            arg[0] = item;
        }
        addItem(arg, index);
    }

    /**
     * Add a new row at the end of the data array and place the contents
     * of the array in it, one element per column.
     * @SEE addItem(String, int), removeItem(int), removeItem(String)
     */
    public void addItem(Object[] item) {
        addItem(item, -1);
    }

    /**
     * Insert a new row into the data array at the specified row
     * (-1 appends at the end) and place the contents of the array in it,
     * one element per column.
     * @SEE addItem(String, int), removeItem(int), removeItem(String)
     */
    public void addItem(Object[] item, int index) {
        // Extra array elements beyond the column count are dropped. Columns past the end of a
        // short array are left as the new row has them.
        int width = getData().getWidth();
        if (index == -1)
            index = getData().getHeight();

        // Add a row
        getData().addRows(index, 1);

        // Add data to the row
        for (int i = 0; i < width && i < item.length; ++i)
            getData().setData(index, i, item[i]);
    }

    /**
     * Remove a item from the data array at the
     * specified row.
     * @SEE removeItem(String), addItem(String), addItem(String, int)
     */
    public void removeItem(int index) {
        getData().removeRows(index, 1);
    }

    /**
     * Remove items from the data array whose column 0 text
     * equals the given String.
     * @SEE removeItem(int), addItem(String), addItem(String, int)
     */
    public void removeItem(String item) {
        // Matching uses getDataAsText(), so non-String cells compare by their text form. A null
        // argument removes nothing.
        if (item != null) {
            for (int i = 0; i < getData().getHeight(); ++i) {
                if (item.equals(getData().getDataAsText(i, 0)))
                    removeItem(i--);
            }
        }
    }

    /**
     * Remove all items from the list.
     */
    public void removeAllItems() {
        // Selection is cleared first so that no selected row points past the emptied data.
        deselectAll();
        getData().setHeight(0);
    }

    /**
     * Return the number of items in the list.
     */
    public int getItemCount() {
        return getData().getHeight();
    }

    /**
     * Return the text string from the data array at
     * the specified row and column, or null if there is none.
     */
    public String getItem(int row, int col) {
        // This returns null for an out-of-range row or column, and for cell values that are not
        // String, Character or LabeledImageResource.
        String rval = null;
        if (row >= 0 && row < getItemCount() && col >= 0 && col < getColumnCount()) {
            Object value = getCellData(row, col);
            if (value instanceof String) {
                rval = (String)value;
            }
            else if (value instanceof Character) {
                rval = value.toString();
            }
            else if (value instanceof LabeledImageResource) {
                rval = ((LabeledImageResource)value).getLabel();
            }
        }
        return rval;
    }

    /**
     * Return the text string from the data array,
     * column 0 at the specified row.
     */
    public String getItem(int row) {
        return getItem(row, 0);
    }

    /**
     * Return the column 0 text strings contained in the array.
     */
    public String[] getItems() {
        // Unlike getItem(), any value that is not a String or Character, including a
        // LabeledImageResource, becomes "" here rather than null.
        int count = getData().getHeight();
        String[] rval = new String[count];
        for (int i = 0; i < count; ++i) {
            Object value = getCellData(i, 0);
            if (value instanceof String) {
                rval[i] = (String)value;
            }
            else if (value instanceof Character) {
                rval[i] = value.toString();
            }
            else {
                rval[i] = "";
            }
        }
        return rval;
    }

    /**
     * Replace the column 0 data with the given strings, resizing
     * the number of rows to match.
     */
    public void setItems(String[] items) {
        // Only column 0 is written. Other columns of rows that survive the resize keep their old
        // values.
        int oldHeight = getData().getHeight();
        int newHeight = items.length;

        if (newHeight != oldHeight)
            getData().setHeight(newHeight);

        for (int i = 0; i < newHeight; ++i)
            getData().setData(i, 0, items[i]);
        // The row count may have changed, so the scrollbars are laid out again.
        layoutScrollbars();
    }

    /**
     * Get the index of the current (first) selected
     * item.
     */
    public int getSelectedIndex() {
        return getFirstSelectedRow();
    }

    /**
     * Set the selected item in the Listbox. The row/column
     * coordinate is part of the Table API, but for MWListbox, this
     * call has to use column 0 only.
     */
    public void setSelectedIndex(int index) {
        select(index, 0);
    }

    /**
     * Get the indexes of the selected items.
     */
    public int[] getSelectedIndexes() {
        return getSelectedRows();
    }

    /**
     * Set the selected rows. The row/column coordinates are part of the
     * Table API, but for MWListbox, this call only uses column 0.
     */
    public void setSelectedIndexes(int[] items) {
        if (items == null || items.length <= 0)
            deselectAll();
        else {
            // This sorts the caller's array in place. The merge below relies on ascending order.
            sortInts(items);

            // Merge consecutive rows into single selection rectangles
            Vector rects = new Vector();
            // Example: {4, 6, 2, 1, 7} sorts to {1, 2, 4, 6, 7}. That gives rectangles at y=1
            // height 2, y=4 height 1, and y=6 height 2. A value below the current run's end, i.e.
            // a duplicate, is skipped.
            Rectangle r = null;

            for (int i = 0; i < items.length; ++i) {

                if (r == null) {
                    r = new Rectangle(0, items[i], 1, 1);
                    rects.addElement(r);
                }
                else if (items[i] == (r.y + r.height))
                    r.height++;
                else if (items[i] > (r.y + r.height)) {
                    r = new Rectangle(0, items[i], 1, 1);
                    rects.addElement(r);
                }
            }

            Rectangle[] rectArray = new Rectangle[rects.size()];
            rects.copyInto(rectArray);
            select(rectArray);
        }
    }

    /**
     * Get the current (first) selected item.
     */
    public String getSelectedItem() {
        String rval = null;
        int row = getSelectedIndex();
        // A selected index of -2 leaves the result null.
        if (row != -2)
            rval = getItem(row);
        return rval;
    }

    /**
     * Get all the selected items.
     */
    public String[] getSelectedItems() {
        // Entries equal to -2 stay null in the returned array.
        int[] indexes = getSelectedIndexes();
        String[] rval = new String[indexes.length];
        for (int i = 0; i < indexes.length; ++i)
            if (indexes[i] != -2)
                rval[i] = getItem(indexes[i]);
        return rval;
    }

    /**
     * Get the first visible row, usually the top row.
     */
    public int getVisibleIndex() {
        return getFirstRow();
    }

    private void sortInts(int[] toSort) {
        qsortInts(toSort, 0, toSort.length - 1);
    }

    /**
     * This is an in-place quicksort on toSort[left..right] inclusive, using the middle element as
     * pivot. When it leaves the partition loop, r_hold < l_hold, and each side is sorted
     * recursively.
     */
    private void qsortInts(int[] toSort, int left, int right) {
        int l_hold, r_hold;
        l_hold = left;
        r_hold = right;
        if (right > left) {
            int pivot = toSort[ (left + right) / 2];
            while (l_hold <= r_hold) {
                while (l_hold < right && toSort[l_hold] < pivot)
                    l_hold++;
                while (r_hold > left && toSort[r_hold] > pivot)
                    r_hold--;
                if (l_hold <= r_hold) {
                    int val = toSort[l_hold];
                    toSort[l_hold] = toSort[r_hold];
                    toSort[r_hold] = val;
                    l_hold++;
                    r_hold--;
                }
            }
            if (left < r_hold)
                qsortInts(toSort, left, r_hold);
            if (l_hold < right)
                qsortInts(toSort, l_hold, right);
        }
    }

    private static class MyActionListener implements ActionListener {
        MWListbox fList;

        MyActionListener(MWListbox l) {
            fList = l;
        }

        /**
         * A listener built this way has no list, so it must only receive commands other than
         * "SelectRow".
         */
        MyActionListener() {
            this(null);
        }

        public void actionPerformed(ActionEvent evt) {
            String command = evt.getActionCommand();
            // These rows are applied in this order. setSelectedIndexes() sorts them, selecting
            // rows 1-2, 4 and 6-7.
            int[] rows = { 4, 6, 2, 1, 7 };

            if (command == null)
                System.out.println("Null action command");
            else if (command.equals("SelectRow")) {
                fList.setSelectedIndexes(rows);
            }
            else
                System.out.println("actionPerformed: \"" + command + "\"");
        }
    }

    private static class MyItemListener implements ItemListener {
        public void itemStateChanged(ItemEvent evt) {
            MWListbox lb = (MWListbox)evt.getItemSelectable();
            String[] selected = lb.getSelectedItems();
            for (int i = 0; i < selected.length; i++) {
                System.out.println("\"" + selected[i] + "\"");
            }
            System.out.println("----------------------------------");
        }

        MyItemListener() {}
    }

    /**
     * Simple test of MWListbox.
     */
    public static void main(String[] args) {
        try {
            MWListbox list = new MWListbox();

            MWFrame frame = new MWFrame("MWListbox Test");
            // The list's own listener has no list. With this command it only prints the command.
            list.setActionCommand("test action");

            list.addItemListener(new MyItemListener());
            list.addActionListener(new MyActionListener());

            list.getSelectionOptions().setMode(3);
            list.setColumnCount(4);
            list.setExpandColumn(-2);
            list.setAnchorVisible(true);
            list.getColumnOptions().setHeaderVisible(true);
            list.getColumnOptions().setResizable(true);
            list.setColumnWidth(0, 150);
            list.getTableStyle().setEditable(true);
            for (int i = 0; i < 20; i++) {
                String[] row = new String[4];
                for (int j = 0; j < 4; j++)
                    row[j] = "Item " + i + ", Col " + j;
                list.addItem(row);
            }
            frame.add(list, BorderLayout.CENTER);

            MWPanel p = new MWPanel(new FlowLayout());
            MWButton b = new MWButton("Select Row 3");
            b.setActionCommand("SelectRow");
            // Only this listener holds the list, so only the button can trigger "SelectRow".
            b.addActionListener(new MyActionListener(list));
            p.add(b);
            frame.add(p, BorderLayout.SOUTH);

            frame.add(new MWCanvas(8, 8), BorderLayout.NORTH);
            frame.add(new MWCanvas(8, 8), BorderLayout.EAST);
            frame.add(new MWCanvas(8, 8), BorderLayout.WEST);

            frame.setContentSize(new Dimension(400, 300));
            frame.setVisible(true);
        }
        catch (Throwable t) {
            t.printStackTrace();
        }
    }
}
