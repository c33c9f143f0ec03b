/*
 * Turns key presses on a Table into selection moves, scrolling, tree expand and collapse, and the
 * start of cell editing. keyPressed reads the selection mode and selectBy from the table's
 * selection options and dispatches on the key code, with private helpers doing the tree walks,
 * parent lookup and cell selection. Mode 0 makes the arrow and paging keys scroll the view instead
 * of moving the selection. Any key that no branch marks as consumed goes to beginCellEdit with its
 * event, so typing a character starts editing the anchor cell.
 */
package com.mathworks.mwt.table;

import java.awt.Point;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

/**
 * Handles key presses for the table
 */
class KeyTracker extends KeyAdapter {
    public void keyPressed(KeyEvent e) {
        // Events from any other source are ignored, so the cast below cannot fail.
        if (!(e.getSource() instanceof Table)) return;
        Table table = (Table)e.getSource();
        // Each handled key sets this to true; keys left false fall through to beginCellEdit at the
        // end, including '*' and '-' when the table is not in mode 1 with tree data.
        boolean consumed = false;
        TreeData treeData;
        int mode = table.getSelectionOptions().getMode();
        int selectBy = table.getSelectionOptions().getSelectBy();

        switch (e.getKeyCode()) {
            case KeyEvent.VK_DOWN:
                if (mode != 0) {
                    // When getFirstSelectedRow returns -2, down and right select cell (0,0)
                    // instead of moving from a current selection, while up and left select the
                    // last cell.
                    if (table.getFirstSelectedRow() == -2) {
                        selectFirst(table);
                    } else {
                        doBasicArrowSelection(table, e.getKeyCode(), e.getModifiers());
                    }
                } else {
                    table.vScroll(1);
                }
                consumed = true;
                break;
            case KeyEvent.VK_RIGHT:
                if (mode != 0) {
                    if (table.getFirstSelectedRow() == -2) {
                        selectFirst(table);
                    } else if (selectBy == 1 && mode == 1 && table.getTreeData() != null) {
                        int firstRow;
                        boolean expand;
                        treeData = table.getTreeData();
                        firstRow = table.getFirstSelectedRow();
                        expand = treeData.isExpanded(treeData.getItemId(firstRow));
                        if (treeData.isBranch(treeData.getItemId(firstRow))) {
                            // A collapsed branch is expanded; a leaf row gets no action, but the
                            // key is still consumed.
                            if (expand == false) {
                                treeData.expandItem(treeData.getItemId(firstRow));
                                if (table.getScrollOnExpand()) {
                                    int numKids = treeData.getChildren(treeData.getItemId(firstRow)).length;
                                    // Asks for the branch row plus all its direct children, e.g.
                                    // row 4 with 3 children shows 4 rows starting at row 4.
                                    table.showRows(firstRow, numKids + 1);
                                }
                                // The Boolean carries false after an expand here and true after a
                                // collapse in the left-arrow branch.
                                table.fireValueChangedEvent(firstRow, -3, new Boolean(false));
                            } else if (treeData.hasChildren(treeData.getItemId(firstRow))) {
                                // On an already expanded branch with children, right moves the
                                // selection to the row directly below it and scrolls there.
                                table.select(firstRow + 1, 0);
                                table.scrollToCell(firstRow + 1, 0);
                            }
                        }
                    } else {
                        doBasicArrowSelection(table, e.getKeyCode(), e.getModifiers());
                    }
                } else {
                    table.hScroll(1);
                }
                consumed = true;
                break;
            case KeyEvent.VK_UP:
                if (mode != 0) {
                    if (table.getFirstSelectedRow() == -2) {
                        selectLast(table);
                    } else {
                        doBasicArrowSelection(table, e.getKeyCode(), e.getModifiers());
                    }
                } else {
                    table.vScroll(2);
                }
                consumed = true;
                break;
            case KeyEvent.VK_LEFT:
                if (mode != 0) {
                    if (table.getFirstSelectedRow() == -2) {
                        selectLast(table);
                    } else if (selectBy == 1 && mode == 1 && table.getTreeData() != null) {
                        int firstRow;
                        boolean expand;
                        treeData = table.getTreeData();
                        firstRow = table.getFirstSelectedRow();
                        expand = treeData.isExpanded(treeData.getItemId(firstRow));
                        // Left collapses an expanded item; on a collapsed item or a leaf it jumps
                        // to the parent row instead.
                        if (expand == true) {
                            treeData.collapseItem(treeData.getItemId(firstRow));
                            table.fireValueChangedEvent(firstRow, -3, new Boolean(true));
                        } else {
                            selectParent(table, firstRow);
                        }
                    } else {
                        doBasicArrowSelection(table, e.getKeyCode(), e.getModifiers());
                    }
                } else {
                    table.hScroll(2);
                }
                consumed = true;
                break;
            case KeyEvent.VK_HOME:
                // Home always scrolls; only outside the Mac and with a selection mode other than 0
                // does the selection also move, via commitSelection with the key code.
                table.vScroll(-1);
                if (mode != 0 && !TableUtils.isMac()) {
                    int modifier = TableUtils.getSelectionModifier(e.getModifiers());
                    table.getSelection().commitSelection(e.getKeyCode(), modifier, null);
                }
                consumed = true;
                break;
            case KeyEvent.VK_END:
                table.vScroll(-2);
                if (mode != 0 && !TableUtils.isMac()) {
                    int modifier = TableUtils.getSelectionModifier(e.getModifiers());
                    table.getSelection().commitSelection(e.getKeyCode(), modifier, null);
                }
                consumed = true;
                break;
            case KeyEvent.VK_PAGE_UP:
                if (mode == 0 || TableUtils.isMac()) {
                    table.vScroll(3);
                } else {
                    // Page up scrolls only when the first selected row equals table.getFirstRow(),
                    // then always commits the selection move with the current modifier.
                    if (table.getFirstSelectedRow() == table.getFirstRow()) {
                        table.vScroll(3);
                    }
                    int modifier = TableUtils.getSelectionModifier(e.getModifiers());
                    table.getSelection().commitSelection(e.getKeyCode(), modifier, null);
                }
                consumed = true;
                break;
            case KeyEvent.VK_PAGE_DOWN:
                if (mode == 0 || TableUtils.isMac()) {
                    table.vScroll(4);
                } else {
                    // Mirror of page up: scrolls only when the last selected row equals
                    // table.getLastRow().
                    if (table.getLastSelectedRow() == table.getLastRow()) {
                        table.vScroll(4);
                    }
                    int modifier = TableUtils.getSelectionModifier(e.getModifiers());
                    table.getSelection().commitSelection(e.getKeyCode(), modifier, null);
                }
                consumed = true;
                break;
            case KeyEvent.VK_ENTER:
                // A null event makes beginCellEdit call the editor's plain beginEdit, so Enter
                // does not pass its keystroke to a text editor; the action event fires whether or
                // not an edit started.
                beginCellEdit(table, null);
                table.fireActionEvent();
                consumed = true;
                break;
            case KeyEvent.VK_MULTIPLY:
                if (mode == 1 && table.getTreeData() != null) {
                    // Recursively expand all items in the subtree
                    treeData = table.getTreeData();
                    int firstRow = table.getFirstSelectedRow();
                    if (firstRow != -2) {
                        // Expands the whole subtree under the first selected row, not just the row
                        // itself.
                        recursiveExpand(treeData, treeData.getItemId(firstRow));
                    }
                    consumed = true;
                }
                break;
            case KeyEvent.VK_SUBTRACT:
                if (mode == 1 && table.getTreeData() != null) {
                    // Recursively collapse all items in the subtree
                    treeData = table.getTreeData();
                    int firstRow = table.getFirstSelectedRow();
                    if (firstRow != -2) {
                        recursiveCollapse(treeData, treeData.getItemId(firstRow));
                    }
                    consumed = true;
                }
                break;
            case KeyEvent.VK_BACK_SPACE:
                // Select parent item
                if (mode == 1 && table.getTreeData() != null) {
                    final int firstRow = table.getFirstSelectedRow();
                    if (firstRow != -2) {
                        selectParent(table, firstRow);
                    }
                }
                consumed = true;
                break;
            case KeyEvent.VK_INSERT:
            case KeyEvent.VK_DELETE:
            // Insert, Delete and Shift are swallowed only so that they do not reach beginCellEdit.
            case KeyEvent.VK_SHIFT:
                // Ignore these
                consumed = true;
                break;
        }

        if (consumed == false) {
            beginCellEdit(table, e);
        }
    }

    private void beginCellEdit(Table table, KeyEvent e) {
        // The anchor's x is the column and y the row; a negative coordinate means there is no
        // anchor, and nothing is edited.
        Point anchor = table.getSelection().getAnchor();
        int x = anchor.x;
        int y = anchor.y;
        if (x < 0 || y < 0) {
            return;
        }
        if (table.getCellStyle(y, x).isEditable() == true) {

            // End any active edit sessions
            Point activeEdit = table.getEditingCell();
            // A running edit, unless getEditingCell reports x as -2, is committed before a new one
            // begins, so two cells are never edited at once.
            if (activeEdit.x != -2) {
                Cell ed = table.getCell(activeEdit.y, activeEdit.x);
                if (ed != null)
                    ed.commitEdit(activeEdit.y, activeEdit.x);
            }

            Cell editor = table.getCell(y, x);
            if (editor != null) {
                // With a key event and a CellText editor, the event is forwarded so the typed key
                // can go into the edit; any other editor, or a call with a null event, gets
                // beginEdit(y, x).
                if (e != null && editor instanceof CellText) {
                    ((CellText)editor).beginEdit(y, x, e);
                }
                else
                {
                    editor.beginEdit(y, x);
                }
            }
        }
    }

    /**
     * Post-order: all descendants are expanded first and the node itself last; getChildren is only
     * called once hasChildren reports true.
     */
    private void recursiveExpand(TreeData treeData, int id) {

        if (treeData.hasChildren(id)) {
            int[] ids = treeData.getChildren(id);
            for (int i = 0; i < ids.length; i++) {
                recursiveExpand(treeData, ids[i]);
            }
        }

        if (treeData.isBranch(id) && !treeData.isExpanded(id)) {
            treeData.expandItem(id);
        }
    }

    private void recursiveCollapse(TreeData treeData, int id) {
        // Pre-order: the node is collapsed before its descendants, so every branch below it is
        // collapsed as well.
        if (treeData.isBranch(id) && treeData.isExpanded(id)) {
            treeData.collapseItem(id);
        }

        if (!treeData.hasChildren(id)) {
            return;
        }

        int[] ids_cnt = treeData.getChildren(id);

        for (int i = 0; i < ids_cnt.length; i++) {
            recursiveCollapse(treeData, ids_cnt[i]);
        }
    }

    /**
     * Selects and scrolls to the parent row
     */
    private void selectParent(Table table, final int firstRow) {
        // Scans upward from the row above firstRow until a row's item id equals the parent id,
        // e.g. firstRow 5 with the parent at row 2 checks rows 4, 3 and 2, then selects column 0
        // of row 2. If no row matches before index 0, nothing changes.
        final TreeData treeData = table.getTreeData();
        if (firstRow != -2 && treeData != null) {
            final int row_id = treeData.getItemId(firstRow);
            if (row_id != -1) {
                final int parent = treeData.getParent(row_id);
                if (parent != -1) {
                    int parentRowPosition=firstRow - 1;
                    while (parentRowPosition >= 0 && treeData.getItemId(parentRowPosition) != parent) {
                        parentRowPosition--;
                    }
                    if (parentRowPosition >= 0) {
                        table.select(parentRowPosition, 0);
                        table.scrollToCell(parentRowPosition, 0);
                    }
                }
            }
        }
    }

    /**
     * Moves the selection to the next selectable square
     */
    private void doBasicArrowSelection(final Table table, final int keyCode, final int eventModifiers) {
        // commitSelection fills p with the new selection position (x column, y row), which is then
        // scrolled into view.
        Point p = new Point();
        final int modifier = TableUtils.getSelectionModifier(eventModifiers);
        table.getSelection().commitSelection(keyCode, modifier, p);
        table.scrollToCell(p.y, p.x);
    }

    /**
     * Selects and scrolls to the first selectable cell
     */
    private void selectFirst(final Table table) {
        int n_x = table.getData().getWidth();
        int n_y = table.getData().getHeight();
        // A table with zero columns or zero rows has no cell to select, so the call does nothing.
        if (n_x * n_y > 0) {
            table.select(0, 0);
            table.scrollToCell(0, 0);
            table.repaint();
        }
    }

    /**
     * Selects and scrolls to the last selectable cell
     */
    private void selectLast(final Table table) {
        int n_x = table.getData().getWidth();
        int n_y = table.getData().getHeight();
        if (n_x * n_y > 0) {
            // Selects the bottom-right cell: row n_y - 1, column n_x - 1.
            table.select(n_y - 1, n_x - 1);
            table.scrollToCell(n_y - 1, n_x - 1);
            table.repaint();
        }
    }
}
