/*
 * A scrolling list component with optional row icons, expandable tree rows ("twisties") and
 * several text columns, all painted by hand through an offscreen helper. Rows are ListItem records
 * held in a Vector in display order. Each carries an id, a nesting level, per-column strings with
 * cached pixel widths, and selected, twisted and can-have-kids flags. A tree exists only as order
 * plus level: an item's descendants are the run of deeper rows right after it. Public methods take
 * row ids and turn them into Vector indexes through idToIndex. Mouse, key and scrollbar handlers
 * change the selection or the fCurrentX/fCurrentY scroll origin and request partial repaints;
 * bufferedPaint then draws, fills in stale string widths and calls redoScrollbars to size and
 * place the two child scrollbars.
 */
package com.mathworks.mwt;

import com.mathworks.mwt.decorations.Decorations;
import com.mathworks.util.Offscreen;
import com.mathworks.util.PlatformInfo;

import java.awt.AWTEventMulticaster;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.ItemSelectable;
import java.awt.MediaTracker;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.AdjustmentEvent;
import java.awt.event.AdjustmentListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.InputEvent;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.util.Vector;

public class MWTList extends MWContainer
        implements AdjustmentListener, ItemSelectable, KeyListener, MouseListener,
                   MouseMotionListener, MWMouseWheelTarget {

    /**
     * The "no row" value. Lookups such as idToIndex, getFirstSelectedItem and getNextItem return
     * -1 when nothing matches; the code compares against the literal -1 rather than this constant.
     */
    public static final int NO_ITEM = -1;
    /**
     * Pixels reserved for a row icon. When icons are on, the cell height is raised to at least
     * ICON_WIDTH + 3, and drawItem starts the text ICON_WIDTH + 4 pixels to the right of the icon.
     */
    private static final int ICON_WIDTH = 16;
    /**
     * Width of the twisty hot spot and of its background patch. Auto-sized columns also subtract
     * it from the component width.
     */
    private static final int TWISTY_WIDTH = 14;
    /**
     * Thickness used to lay out both scrollbars. getListArea and getBottomItem use their own
     * literals of 15 and 16 instead.
     */
    private static final int SCROLLBAR_WIDTH = 16;
    /**
     * Milliseconds. A press on an already selected row within this time of the previous press
     * fires the action event.
     */
    private static final int DOUBLE_CLICK_TIME = 500;

    /**
     * Repaints the whole list after a 5 ms delay whenever focus is gained or lost. With no row
     * selected nothing is repainted.
     */
    class FocusHandler implements FocusListener {

        public void focusGained(FocusEvent e) {
            repaintIfSel();
        }

        public void focusLost(FocusEvent e) {
            repaintIfSel();
        }

        private void repaintIfSel() {
            if (getFirstSelectedIndex() != -1) {
                repaint(5);
            }
        }
    }

    /**
     * Calls paint directly, skipping the background clear that AWT's default update can do first.
     * bufferedPaint fills the background itself, so no clear is needed.
     */
    public void update(Graphics g) {
        paint(g);
    }

    /**
     * True when the os.name property equals "Irix". When it is true, the three clip helpers make
     * no clip changes at all, and adjustmentValueChanged queues a full repaint after every scroll.
     */
    private static boolean sIsSGI = java.lang.System.getProperty("os.name").equals("Irix");
    /**
     * Only one list listener is kept. Adding replaces it, and removing clears it whatever argument
     * is passed.
     */
    private MWTListListener fPopListener;

    /**
     * AWTEventMulticaster chains built by the add/remove listener methods. They are null when no
     * listener is registered.
     */
    transient ActionListener fActionListener;
    transient ItemListener fItemListener;

    /**
     * Fixed at construction. It sizes fHeaders and fColumnWidths, and every per-row string array
     * is indexed by column up to this count.
     */
    private int fColumnCount;
    private String[] fHeaders;
    /**
     * Column widths in pixels. When the first entry is 0, bufferedPaint and redoScrollbars split
     * (width - SCROLLBAR_WIDTH - TWISTY_WIDTH) evenly. For example, a 300 px wide list with 2
     * columns gets (300 - 16 - 14) / 2 = 135 each.
     */
    private int[] fColumnWidths;
    /**
     * 0 while no header is set, otherwise font height + 5. The list area and the vertical
     * scrollbar start this many pixels from the top.
     */
    private int fHeaderHeight;
    private boolean fUseHeader;
    private boolean fAlignHeaderWithText;
    private String fActionCommand;
    /**
     * Horizontal space before the column-0 text, set in the constructor: 4, or TWISTY_WIDTH + 6 =
     * 20 in tree mode, plus ICON_WIDTH + 4 = 20 more with icons. A tree with icons therefore gets
     * 40.
     */
    private int fLeftMargin;
    /**
     * 0 means the font metrics are stale. checkFontInfo recomputes the metrics-based fields only
     * then, and setFont resets this field to 0.
     */
    private int fFontHeight;
    /**
     * Row height in pixels and the divisor of every y-to-row conversion. The code assumes it is
     * nonzero; redoScrollbars returns early when it is 0.
     */
    private int fCellHeight;
    /**
     * Extra indent per tree level: three widths of the character '3' in the current font.
     */
    private int fLevelIndent;
    private FontMetrics fFontInfo;

    private MWScrollbar fHScroll;
    private MWScrollbar fVScroll;

    /**
     * Row index of the last press on a row. It is read only by the shift-click branch.
     */
    private int fLastClickedItem;
    /**
     * Row index that shift-extended selections grow from and shrink back to, or -1 when there is
     * none.
     */
    private int fSelectionAnchor = -1;
    /**
     * The rows in display order. Every private accessor below indexes straight into it, so callers
     * must pass an index below its size.
     */
    private Vector fList;
    /**
     * Index of the row whose twisty was pressed and is being tracked until release, or -1.
     */
    private int fTwistyClicked;

    /**
     * Column being resized by a header drag, or -1. fResizeX is the x of the XOR guide line, and
     * fMinimumX is the smallest x it may reach.
     */
    private int fColumnResize;
    private int fResizeX;
    private int fMinimumX;
    /**
     * Cursor for the getFirstItem / getNextItem walk over rows.
     */
    private int fNextItem;
    private int fNextAvailableID;
    /**
     * Index returned by the last idToIndex call, tried first on the next lookup; -1 when the last
     * lookup failed.
     */
    private int fCachedItem;
    private Offscreen fOffscreen;

    private long fLastClickTime;

    /**
     * fCurrentX is the horizontal pixel shift of the content, zero or negative. fCurrentY is the
     * index of the top visible row.
     */
    private int fCurrentX;
    private int fCurrentY;
    /**
     * Counts scrollbar adjustments since the last paint, and bufferedPaint resets it to 0. Above
     * 1, scrolling stops copying pixels and relies on a full repaint.
     */
    private int fInvalCount;

    private boolean fUseIcons;
    private boolean fIsTwisty;
    private boolean fWholeItemSelect;
    private boolean fWholeItemHilite;
    private boolean fMultiSelection;
    /**
     * PlatformInfo appearance, captured once at construction. Nonzero values indent twisties by
     * level, draw box twisties and connector lines, and turn off row lines. The value 2 also fills
     * the boxes.
     */
    private int fAppearance;
    private boolean fDrawColumnLines;
    private boolean fDrawRowLines;
    private boolean fHiliteItemHilite;
    private boolean fDrawSelection;
    private boolean fDrawFrame;
    private boolean fImmediateClick;
    private Color fListColor;
    private Color fSortColumnColor;
    private Color fHGridColor;
    /**
     * Set by a plain left-button press and cleared by any drag. On release, while still set, it
     * narrows a multi-row selection to the released row, so pressing and dragging on a selection
     * keeps it whole.
     */
    private boolean fDoDeselect;
    private boolean fScrollOnTwist;

    /**
     * Returns the rows region in component coordinates: the bounds at origin 0, minus 15 px for
     * each visible scrollbar, starting below the header. For example, 200x100 bounds with the
     * vertical bar shown and a 20 px header give (0, 20, 185, 80).
     */
    private Rectangle getListArea() {
        Rectangle r = getBounds();
        r.x = r.y = 0;
        if (fVScroll.isVisible()) {
            r.width -= 15;
        }
        if (fHScroll.isVisible()) {
            r.height -= 15;
        }
        r.y = fHeaderHeight;
        r.height -= fHeaderHeight;
        return r;
    }

    /**
     * Repaints one row: the list area inset by 1, moved down (index - fCurrentY) rows, cellHeight
     * - 1 tall, then clipped to the list area. For example, a 20 px header, 15 px cells, top row
     * 10 and index 12 give y = 21 + 2*15 = 51, height 14. Rows outside the view give an empty
     * rectangle.
     */
    private void invalIndex(int index) {
        Rectangle listArea = getListArea();
        Rectangle invalRect = new Rectangle(listArea);
        invalRect.grow(-1, -1);
        invalRect.y += (index - fCurrentY) * fCellHeight;
        invalRect.height = fCellHeight - 1;
        invalRect = listArea.intersection(invalRect);
        repaint(5, invalRect.x, invalRect.y, invalRect.width, invalRect.height);
    }

    /**
     * Repaints the part of a row that selection changes. With full-row highlighting that is the
     * whole row width; otherwise it runs from the text start (fCurrentX + fLeftMargin - 1) to the
     * right edge, clipped to the list area.
     */
    private void invalItemString(int index) {
        Rectangle listArea = getListArea();
        Rectangle invalRect = new Rectangle(listArea);
        if (fHiliteItemHilite) {
            invalRect.x += 1;
            invalRect.width -= 2;
            invalRect.y += (index - fCurrentY) * fCellHeight + 1;
            invalRect.height = fCellHeight - 1;
        } else {
            invalRect.y += (index - fCurrentY) * fCellHeight + 1;
            invalRect.x += fCurrentX + fLeftMargin - 1;
            invalRect.width -= invalRect.x + 1;
            invalRect.height = fCellHeight - 1;
            invalRect = listArea.intersection(invalRect);
        }
        repaint(5, invalRect.x, invalRect.y, invalRect.width, invalRect.height);
    }

    /**
     * Repaints from the bottom of row index to the bottom of the list area. Passing -1 starts at
     * the first visible row, so the whole visible list is redrawn.
     */
    private void invalBelowItem(int index) {
        Rectangle listArea = getListArea();
        int startY = listArea.y + (index - fCurrentY + 1) * fCellHeight;
        repaint(5, listArea.x + 1, startY + 1, listArea.width - 2,
                (listArea.y + listArea.height) - startY - 2);
    }

    /**
     * Component's shorter repaint overloads delegate to this one, so every repaint request from
     * this class is dropped while the list is hidden.
     */
    public void repaint(long timeToWait, int x, int y, int width, int height) {
        if (isVisible()) {
            super.repaint(timeToWait, x, y, width, height);
        }
    }

    /**
     * Repaints only when the state actually changes, so the range loops in the key and mouse
     * handlers repaint just the rows that flip.
     */
    private void selectItemIndex(int index) {
        ListItem item = (ListItem) fList.elementAt(index);
        if (!item.fSelected) {
            item.fSelected = true;
            invalItemString(index);
        }
    }

    /**
     * Unlike the select/unselect helpers, this always flips the flag and always repaints the row.
     */
    private void toggleItem(int index) {
        ListItem item = (ListItem) fList.elementAt(index);
        item.fSelected = !item.fSelected;
        invalItemString(index);
    }

    private void unselectItemIndex(int index) {
        ListItem item = (ListItem) fList.elementAt(index);
        if (item.fSelected) {
            item.fSelected = false;
            invalItemString(index);
        }
    }

    private boolean isIndexSelected(int index) {
        return ((ListItem) fList.elementAt(index)).fSelected;
    }

    /**
     * Unknown ids report false.
     */
    public boolean isSelected(int id) {
        int index = idToIndex(id);
        if (index != -1) {
            return ((ListItem) fList.elementAt(index)).fSelected;
        }
        return false;
    }

    /**
     * Visits every row. Only rows that were selected get repainted.
     */
    public void unselectAll() {
        for (int i = 0; i < fList.size(); i++) {
            unselectItemIndex(i);
        }
    }

    /**
     * These per-cell accessors index directly. The column must be below the item's string array
     * length.
     */
    private String cellString(int index, int column) {
        return ((ListItem) fList.elementAt(index)).fString[column];
    }

    /**
     * Cached pixel width of a cell string. -1 marks it stale, and bufferedPaint measures it again
     * with the current FontMetrics.
     */
    private int cellStringWidth(int index, int column) {
        return ((ListItem) fList.elementAt(index)).fStringWidth[column];
    }

    private void setCellString(int index, int column, String str) {
        ((ListItem) fList.elementAt(index)).fString[column] = str;
    }

    private void setItemStringWidth(int index, int column, int width) {
        ((ListItem) fList.elementAt(index)).fStringWidth[column] = width;
    }

    private boolean isTwisted(int index) {
        return ((ListItem) fList.elementAt(index)).fIsTwisted;
    }

    private void setIndexIsTwisted(int index, boolean isTwisted) {
        ((ListItem) fList.elementAt(index)).fIsTwisted = isTwisted;
    }

    private Image getIndexIcon(int index) {
        return ((ListItem) fList.elementAt(index)).fIcon;
    }

    /**
     * Finds the Vector index for an id by trying cheaper guesses first. It checks the cached
     * index, the row after it and the row before it. Next it scans the visible rows plus 3 rows of
     * margin on each side, and finally the whole list. The result, including -1, is cached. For
     * example, a cached index of 5 checks 5, 6 and then 4.
     */
    private int idToIndex(int id) {
        int item = -1;
        if (fCachedItem != -1) {
            int cached = fCachedItem;
            int size = fList.size();
            if (cached >= 0 && cached < size) {
                if (id(cached) == id) {
                    item = cached;
                } else if (++cached < size && id(cached) == id) {
                    item = cached;
                } else {
                    cached -= 2;
                    if (cached > 0 && id(cached) == id) {
                        item = cached;
                    }
                }
            }
        }
        if (item == -1) {
            // Window scan. With top row 10, a 150 px tall component and 15 px cells it covers
            // indexes 7 up to (but not including) 23, clamped to the list size.
            int first = fCurrentY - 3;
            if (first < 0) {
                first = 0;
            }
            int last = fCurrentY + (getBounds().height / fCellHeight) + 3;
            if (last > fList.size()) {
                last = fList.size();
            }
            for (int i = first; i < last; i++) {
                if (id(i) == id) {
                    item = i;
                    break;
                }
            }
        }
        if (item == -1) {
            for (int index = 0; index < fList.size(); index++) {
                if (id(index) == id) {
                    item = index;
                    break;
                }
            }
        }
        // Caching a miss as -1 turns the fast path off until the next successful lookup.
        fCachedItem = item;
        return item;
    }

    /**
     * Returns null for an unknown id as well as for a row without an icon.
     */
    public Image getIcon(int id) {
        int index = idToIndex(id);
        if (index != -1) {
            return ((ListItem) fList.elementAt(index)).fIcon;
        }
        return null;
    }

    private void setIconIndex(int index, Image icon) {
        ((ListItem) fList.elementAt(index)).fIcon = icon;
    }

    public boolean getUseIcons() {
        return fUseIcons;
    }

    /**
     * In tree mode the row's descendants go first, so no deeper rows are left to fall under the
     * previous item. The rows from the removed one downward are then repainted.
     */
    private void deleteIndex(int index) {
        if (fIsTwisty) {
            deleteDescendants(index);
        }
        fList.removeElementAt(index);
        redoScrollbars();
        invalBelowItem(index - 1);
    }

    /**
     * Removes at the same position again and again, because each removal shifts the following rows
     * up. It stops at the first row that is not deeper than the item. For example, levels
     * [0,1,2,1,0] with index 0 leave [0,0].
     */
    private void deleteDescendants(int index) {
        int test = level(index) + 1;
        int i = index + 1;
        while ((i < fList.size()) && (level(i) >= test)) {
            fList.removeElementAt(i);
        }
        redoScrollbars();
    }

    /**
     * Collapses the item with the given id: its descendants are removed and its twisted flag is
     * cleared. If the view had reached the end of the list before the removal, everything is
     * repainted, the offsets are re-read from the scrollbars and the list listener gets a scroll
     * event (type 3).
     */
    public synchronized void removeDescendants(int id) {
        int index = 0;
        while (index < fList.size()) {
            if (id(index) != id) {
                index++;
                continue;
            }
            int vScroll = getVOffset();
            int listSize = fList.size();
            deleteDescendants(index);
            setIndexIsTwisted(index, false);
            invalIndex(index);
            if ((vScroll + getListArea().height / fCellHeight) >= listSize) {
                invalBelowItem(-1);
                fCurrentX = getHOffset();
                fCurrentY = getVOffset();
                processMWTListEvent(
                        new MWTListEvent(this, 3, fCurrentX, fCurrentY));
            }
            break;
        }
    }

    /**
     * Returns the ids of direct children, one level deeper, in display order. Passing -1 returns
     * the top-level rows. Any other id returns children only if that item is twisted and is not
     * the last row. An unknown id leaves startPos at the list size and yields an empty array. For
     * example, levels [0,1,2,1] with a twisted row 0 give the ids of rows 1 and 3.
     */
    public int[] getChildren(int itemId) {
        int test;
        int[] items = null;
        int startPos;
        if (itemId == -1) {
            startPos = -1;
        } else {
            int i = 0;
            while ((i < fList.size()) && (id(i) != itemId)) {
                i++;
            }
            startPos = i;
        }
        if ((itemId == -1) || ((startPos < fList.size() - 1) && (isTwisted(startPos)))) {
            if (itemId == -1) {
                test = -1;
            } else {
                test = level(startPos);
            }
            int count = 0;
            int start = startPos + 1;
            int end;
            for (end = start; (end < fList.size()) && (level(end) > test); end++) {
                if (level(end) == test + 1) {
                    count++;
                }
            }
            items = new int[count];
            if (count > 0) {
                int index = 0;
                for (int i = start; i < end; i++) {
                    if (level(i) == test + 1) {
                        items[index++] = id(i);
                    }
                }
                return items;
            }
            return items;
        }
        items = new int[0];
        return items;
    }

    /**
     * Returns the ids of all rows in the contiguous deeper run after the item with the given id,
     * at any depth, in display order.
     */
    public int[] getDescendants(int itemId) {
        int[] items = null;
        int firstIndex = 0;
        int lastIndex = 0;
        for (int index = 0; index < fList.size(); index++) {
            if (id(index) == itemId) {
                int level = level(index);
                for (int i = index + 1; i < fList.size(); i++) {
                    if (level(i) > level) {
                        if (i == index + 1) {
                            firstIndex = lastIndex = i;
                        } else {
                            lastIndex = i;
                        }
                    } else {
                        break;
                    }
                }
            }
        }
        // Both being 0 means nothing was found. A real descendant index is at least 1, because a
        // descendant follows its ancestor.
        if ((firstIndex != 0) || (lastIndex != 0)) {
            items = new int[lastIndex - firstIndex + 1];
            for (int i = firstIndex; i <= lastIndex; i++) {
                items[i - firstIndex] = id(i);
            }
        } else {
            items = new int[0];
        }
        return items;
    }

    /**
     * Has an effect only in tree mode. Making an expanded item non-expandable first removes its
     * descendants, so no child rows stay under an item that shows no twisty.
     */
    public void setItemKiddable(int id, boolean kidFlag) {
        if (fIsTwisty) {
            int index = idToIndex(id);
            if (index != -1) {
                if (!kidFlag) {
                    if (canHaveKids(index)) {
                        if (isTwisted(index)) {
                            removeDescendants(id);
                        }
                    }
                }
                setCanHaveKids(index, kidFlag);
                repaint(5);
            }
        }
    }

    public boolean isItemKiddable(int item) {
        if (fIsTwisty) {
            int index = idToIndex(item);
            if (index != -1) {
                return canHaveKids(index);
            }
        }
        return false;
    }

    /**
     * In single-selection mode every row is cleared, whatever id is given.
     */
    public void unselectItem(int item) {
        if (!fMultiSelection) {
            unselectAll();
        } else {
            int index = idToIndex(item);
            if (index != -1) {
                unselectItemIndex(index);
            }
        }
    }

    /**
     * In single-selection mode the list is cleared first, so an unknown id leaves nothing
     * selected.
     */
    public void selectItem(int id) {
        if (!fMultiSelection) {
            unselectAll();
        }
        int index = idToIndex(id);
        if (index != -1) {
            selectItemIndex(index);
        }
    }

    /**
     * Drops every row and scrolls back to the origin, then resizes the scrollbars and repaints the
     * whole visible list.
     */
    public synchronized void removeAll() {
        fList.removeAllElements();
        fCurrentX = 0;
        fCurrentY = 0;
        redoScrollbars();
        invalBelowItem(-1);
    }

    /**
     * The user-driven expand/collapse. It redraws the twisty at once and sends the listener an
     * expand (1) or collapse (2) event. Because the event goes out before showChildren runs, rows
     * a listener adds in response are already counted when deciding how far to scroll. Rows below
     * are repainted unless expanding scrolled the view, since showChildren has then already
     * repainted everything.
     */
    private void setTwistedIndex(int index, boolean yes) {
        if (isTwisted(index) == yes) {
            return;
        }
        setIndexIsTwisted(index, yes);
        Graphics g = getGraphics();
        if (g != null) {
            drawTwisty(g, index, false);
            g.dispose();
        }
        if (yes) {
            processMWTListEvent(new MWTListEvent(this, id(index), 1));
        } else {
            processMWTListEvent(new MWTListEvent(this, id(index), 2));
        }
        // Starting one row higher for nonzero appearances also redraws the item row itself, where
        // the connector lines are drawn.
        if ((!yes) || (!fScrollOnTwist) || (!showChildren(index))) {
            if (fAppearance != 0) {
                invalBelowItem(index - 1);
            } else {
                invalBelowItem(index);
            }
        }
    }

    private void setTwistedItem(int id, boolean yes) {
        int index = idToIndex(id);
        if (index != -1) {
            setTwistedIndex(index, yes);
        }
    }

    /**
     * Programmatic expand/collapse. It sends no expand or collapse event and repaints only the
     * item's own row, except when expanding scrolls the view through showChildren.
     */
    public void setItemTwisted(int id, boolean yes) {
        int index = idToIndex(id);
        if (index != -1) {
            if (isTwisted(index) == yes) {
                return;
            }
            setIndexIsTwisted(index, yes);
            Graphics g = getGraphics();
            if (g != null) {
                drawTwisty(g, index, false);
                g.dispose();
            }
            if (yes) {
                if ((fScrollOnTwist) && (showChildren(index))) {
                    return;
                }
            }
            invalIndex(index);
        }
    }

    public boolean isItemTwisted(int id) {
        int index = idToIndex(id);
        if (index != -1) {
            return isTwisted(index);
        }
        return false;
    }

    private boolean canHaveKids(int index) {
        return ((ListItem) fList.elementAt(index)).fCanHaveKids;
    }

    private void setCanHaveKids(int index, boolean can) {
        ((ListItem) fList.elementAt(index)).fCanHaveKids = can;
    }

    private int id(int index) {
        return ((ListItem) fList.elementAt(index)).fId;
    }

    /**
     * Public access to the id at a display index, with no bounds check.
     */
    public int getIdForQE(int index) {
        return id(index);
    }

    private int level(int index) {
        return ((ListItem) fList.elementAt(index)).fLevel;
    }

    /**
     * Unknown ids count as level 0.
     */
    private int itemLevel(int id) {
        int index = idToIndex(id);
        if (index != -1) {
            return level(index);
        }
        return 0;
    }

    /**
     * The vertical scrollbar's value is the index of the top row.
     */
    private int getVOffset() {
        return fVScroll.getValue();
    }

    /**
     * The horizontal scrollbar counts in widths of the character '3'. The value is negated so
     * content shifts left. For example, value 4 with a 7 px character gives -28.
     */
    private int getHOffset() {
        if (fHScroll != null) {
            return (-fHScroll.getValue() * fFontInfo.charWidth('3'));
        } else {
            return 0;
        }
    }

    /**
     * Expands every selected item that can have children and is still collapsed. Each one goes
     * through setTwistedItem, so each sends its own expand event.
     */
    private void twistDown() {
        int[] ids = getSelectedIds();
        int count = ids.length;
        for (int i = 0; i < count; i++) {
            if ((isItemKiddable(ids[i])) && (!isItemTwisted(ids[i]))) {
                setTwistedItem(ids[i], true);
            }
        }
    }

    /**
     * Collapses every selected expanded item. Each one sends a collapse event.
     */
    private void twistUp() {
        int[] ids = getSelectedIds();
        int count = ids.length;
        for (int i = 0; i < count; i++) {
            if ((isItemKiddable(ids[i])) && (isItemTwisted(ids[i]))) {
                setTwistedItem(ids[i], false);
            }
        }
    }

    private int getFirstSelectedIndex() {
        int size = fList.size();
        for (int i = 0; i < size; i++) {
            if (isIndexSelected(i)) {
                return i;
            }
        }
        return -1;
    }

    private int getLastSelectedIndex() {
        for (int i = fList.size() - 1; i >= 0; i--) {
            if (isIndexSelected(i)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * First selected index after the given one, or -1.
     */
    private int getNextSelectedIndex(int index) {
        int size = fList.size();
        for (int i = index + 1; i < size; i++) {
            if (isIndexSelected(i)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Arrow Up/Down move or extend the selection around fSelectionAnchor, Left/Right collapse or
     * expand the selected items, and Enter fires the action event. Page Up/Down, Home and End move
     * the selection only when PlatformInfo.getAppearance() is nonzero; for appearance 0, Page keys
     * only scroll. Most branches notify item listeners with SELECTED even when nothing changed.
     */
    public void keyPressed(KeyEvent e) {
        int code = e.getKeyCode();
        e.getKeyChar();
        boolean shiftDown = e.isShiftDown();
        switch (code) {
            // Moves a whole block up only when the first selected row is already the top row;
            // otherwise it jumps to the top row. For example, top 10 and block 9: selected row 10
            // goes to 1, and selected row 14 goes to 10. With no selection it goes to top minus
            // one block, and results are clamped to 0.
            case KeyEvent.VK_PAGE_UP:
                if (PlatformInfo.getAppearance() != 0) {
                    int newVal;
                    if (fList.size() == 0) {
                        break;
                    }
                    newVal = getFirstSelectedIndex();
                    if (newVal == -1) {
                        newVal = getTopItem();
                        newVal -= fVScroll.getBlockIncrement();
                    } else {
                        if (newVal == getTopItem()) {
                            newVal -= fVScroll.getBlockIncrement();
                        } else {
                            newVal = getTopItem();
                        }
                    }
                    if (newVal < 0) {
                        newVal = 0;
                    }
                    // Extends from the anchor up to newVal, then clears everything below the
                    // anchor, so the range ends at the anchor. For example, anchor 12 and newVal 3
                    // leave rows 3 through 12 selected.
                    if (shiftDown) {
                        for (int i = fSelectionAnchor - 1; i >= newVal; i--) {
                            selectItemIndex(i);
                        }
                        int lastItem = getLastSelectedIndex();
                        for (int i = lastItem; i > fSelectionAnchor; i--) {
                            unselectItemIndex(i);
                        }
                    } else {
                        unselectAll();
                        fSelectionAnchor = newVal;
                        selectItemIndex(newVal);
                    }
                    showFirstSelectedItem();
                    processItemEvent(new ItemEvent(this, 0, this,
                            ItemEvent.SELECTED));
                } else if (fVScroll != null) {
                    int newVal = fVScroll.getValue();
                    newVal -= fVScroll.getBlockIncrement();
                    if (newVal < fVScroll.getMinimum()) {
                        newVal = fVScroll.getMinimum();
                    }
                    if (newVal != fVScroll.getValue()) {
                        fVScroll.setValue(newVal);
                        adjustmentValueChanged(new AdjustmentEvent(fVScroll,
                                AdjustmentEvent.ADJUSTMENT_VALUE_CHANGED,
                                AdjustmentEvent.BLOCK_DECREMENT, newVal));
                    }
                }
                break;

            // Mirror of Page Up. It moves a block down only when the last selected row is at or
            // past bottom - 1; otherwise it jumps to the bottom visible row. Results are clamped
            // to the last row.
            case KeyEvent.VK_PAGE_DOWN:
                if (PlatformInfo.getAppearance() != 0) {
                    int newVal;
                    if (fList.size() == 0) {
                        break;
                    }
                    newVal = getLastSelectedIndex();
                    if (newVal == -1) {
                        newVal = getBottomItem();
                        newVal += fVScroll.getBlockIncrement();
                    } else {
                        if (newVal >= getBottomItem() - 1) {
                            newVal += fVScroll.getBlockIncrement();
                        } else {
                            newVal = getBottomItem();
                        }
                    }
                    if (newVal >= fList.size()) {
                        newVal = fList.size() - 1;
                    }
                    if (shiftDown) {
                        for (int i = fSelectionAnchor + 1; i <= newVal; i++) {
                            selectItemIndex(i);
                        }
                        int firstItem = getFirstSelectedIndex();
                        for (int i = firstItem; i < fSelectionAnchor; i++) {
                            unselectItemIndex(i);
                        }
                    } else {
                        unselectAll();
                        fSelectionAnchor = newVal;
                        selectItemIndex(newVal);
                    }
                    showLastSelectedItem();
                    processItemEvent(new ItemEvent(this, 0, this,
                            ItemEvent.SELECTED));
                } else if (fVScroll != null) {
                    int newVal = fVScroll.getValue();
                    newVal += fVScroll.getBlockIncrement();
                    if (newVal > fVScroll.getMaximum()) {
                        newVal = fVScroll.getMaximum();
                    }
                    if (newVal != fVScroll.getValue()) {
                        fVScroll.setValue(newVal);
                        adjustmentValueChanged(new AdjustmentEvent(fVScroll,
                                AdjustmentEvent.ADJUSTMENT_VALUE_CHANGED,
                                AdjustmentEvent.BLOCK_INCREMENT, newVal));
                    }
                }
                break;

            case KeyEvent.VK_ENTER:
                processActionEvent(new ActionEvent(this, 0,
                        getActionCommand()));
                break;

            // Left and Right return without sending an item event; only the twisty events from
            // setTwistedItem go out.
            case KeyEvent.VK_LEFT:
                twistUp();
                return;

            case KeyEvent.VK_RIGHT:
                twistDown();
                return;

            // Without Shift, moves the single selection one row down. With Shift: if the selection
            // reaches below the anchor it grows downward; else if it starts above the anchor it
            // shrinks from the top; otherwise it grows from the first row. For example, anchor 5
            // with rows 3..5 selected loses row 3. With no selection, the first row is selected.
            case KeyEvent.VK_DOWN:
                int index = getLastSelectedIndex();
                if (index != -1) {
                    if (shiftDown) {
                        if (index > fSelectionAnchor && index < (fList.size() - 1)) {
                            selectItemIndex(index + 1);
                            showLastSelectedItem();
                        } else {
                            int first = getFirstSelectedIndex();
                            if (first < fSelectionAnchor) {
                                unselectItemIndex(first);
                                showFirstSelectedItem();
                            } else {
                                if (first < (fList.size() - 1)) {
                                    selectItemIndex(first + 1);
                                    showLastSelectedItem();
                                }
                            }
                        }
                    } else if (index < (fList.size() - 1)) {
                        unselectAll();
                        fSelectionAnchor = index + 1;
                        selectItemIndex(index + 1);
                        showFirstSelectedItem();
                    }
                    processItemEvent(new ItemEvent(this, 0, this,
                            ItemEvent.SELECTED));
                } else if (fList.size() > 0) {
                    selectItemIndex(0);
                    fSelectionAnchor = 0;
                    showFirstSelectedItem();
                    processItemEvent(new ItemEvent(this, 0, this,
                            ItemEvent.SELECTED));
                }
                break;

            // Mirror of Down. With no selection, the last row is selected and becomes the anchor.
            case KeyEvent.VK_UP:
                index = getFirstSelectedIndex();
                if (index != -1) {
                    if (shiftDown) {
                        if (index < fSelectionAnchor && index > 0) {
                            selectItemIndex(index - 1);
                            showFirstSelectedItem();
                        } else {
                            int last = getLastSelectedIndex();
                            if (last > fSelectionAnchor) {
                                unselectItemIndex(last);
                                showLastSelectedItem();
                            } else {
                                if (last > 0) {
                                    selectItemIndex(last - 1);
                                    showFirstSelectedItem();
                                }
                            }
                        }
                    } else if (index > 0) {
                        unselectAll();
                        selectItemIndex(index - 1);
                        fSelectionAnchor = index - 1;
                        showFirstSelectedItem();
                    }
                    processItemEvent(new ItemEvent(this, 0, this,
                            ItemEvent.SELECTED));
                } else if (fList.size() > 0) {
                    selectItemIndex(fList.size() - 1);
                    fSelectionAnchor = (fList.size() - 1);
                    showFirstSelectedItem();
                    processItemEvent(new ItemEvent(this, 0, this,
                            ItemEvent.SELECTED));
                }
                break;

            // Always scrolls to the top if there is a vertical bar. For nonzero appearances it
            // then selects row 0 alone, or with Shift selects from the anchor up to row 0 and
            // clears rows below the anchor.
            case KeyEvent.VK_HOME:
                if (fVScroll != null) {
                    if (fVScroll.getValue() != fVScroll.getMinimum()) {
                        fVScroll.setValue(fVScroll.getMinimum());
                        adjustmentValueChanged(new AdjustmentEvent(fVScroll,
                                AdjustmentEvent.ADJUSTMENT_VALUE_CHANGED, AdjustmentEvent.TRACK,
                                fVScroll.getValue()));
                    }
                }
                if (PlatformInfo.getAppearance() != 0) {
                    if ((getFirstSelectedIndex() != -1) && shiftDown) {
                        for (int i = fSelectionAnchor - 1; i >= 0; i--) {
                            selectItemIndex(i);
                        }
                        int lastItem = getLastSelectedIndex();
                        for (int i = lastItem; i > fSelectionAnchor; i--) {
                            unselectItemIndex(i);
                        }
                    } else {
                        if (fList.size() > 0) {
                            unselectAll();
                            selectItemIndex(0);
                            fSelectionAnchor = 0;
                        }
                    }
                    processItemEvent(new ItemEvent(this, 0, this,
                            ItemEvent.SELECTED));
                }
                break;

            // Mirror of Home toward the scrollbar maximum and the last row.
            case KeyEvent.VK_END:
                if (fVScroll != null) {
                    if (fVScroll.getValue() != fVScroll.getMaximum()) {
                        fVScroll.setValue(fVScroll.getMaximum());
                        adjustmentValueChanged(new AdjustmentEvent(fVScroll,
                                AdjustmentEvent.ADJUSTMENT_VALUE_CHANGED, AdjustmentEvent.TRACK,
                                fVScroll.getValue()));
                    }
                }
                if (PlatformInfo.getAppearance() != 0) {
                    if ((getLastSelectedIndex() != -1) && shiftDown) {
                        for (int i = fSelectionAnchor + 1; i < fList.size(); i++) {
                            selectItemIndex(i);
                        }
                        int firstItem = getFirstSelectedIndex();
                        for (int i = firstItem; i < fSelectionAnchor; i++) {
                            unselectItemIndex(i);
                        }
                    } else {
                        if (fList.size() > 0) {
                            unselectAll();
                            selectItemIndex(fList.size() - 1);
                            fSelectionAnchor = (fList.size() - 1);
                        }
                    }
                    processItemEvent(new ItemEvent(this, 0, this,
                            ItemEvent.SELECTED));
                }
                break;

            default:
        }
    }

    public void keyTyped(KeyEvent e) {
    }

    public void keyReleased(KeyEvent e) {
    }

    /**
     * Any drag cancels the narrow-on-release behaviour. While a twisty is tracked, it is drawn
     * shaded only while the pointer is over its hot spot. During a column resize the guide line
     * follows the pointer but never goes left of fMinimumX.
     */
    public void mouseDragged(MouseEvent e) {
        boolean inTwisty;

        fDoDeselect = false;
        if (fTwistyClicked != -1) {
            Rectangle listArea = getListArea();
            Rectangle twistyRect = new Rectangle();
            Graphics g = getGraphics();
            twistyRect.x = listArea.x + fCurrentX;
            if (fAppearance != 0) {
                twistyRect.x += level(fTwistyClicked) * fLevelIndent;
            }
            twistyRect.y = listArea.y + (fTwistyClicked - fCurrentY) * fCellHeight;
            twistyRect.width = TWISTY_WIDTH;
            twistyRect.height = fCellHeight;
            inTwisty = twistyRect.contains(e.getPoint());
            if (inTwisty) {
                drawTwisty(g, fTwistyClicked, true);
            } else {
                drawTwisty(g, fTwistyClicked, false);
            }
            if (g != null) {
                g.dispose();
            }
        } else {
            if (fColumnResize != -1) {
                // Drawing the XOR line again at the same x restores the pixels, so the old line is
                // erased before it moves.
                drawResizeLine();
                fResizeX = e.getX();
                if (fResizeX < fMinimumX) {
                    fResizeX = fMinimumX;
                }
                drawResizeLine();
            }
        }
    }

    /**
     * Builds the cell rectangle for a press or release and hands it to the clickItem or
     * releaseItem hook, whose result it returns. The row is snapped to the cell grid. The column
     * is found by adding widths from fCurrentX; for example, widths [100,80] and x = 130 give
     * column 1 at offset 100. If x lies past every column, column stays 0. Column 0 is further
     * indented by the left margin and the item's tree level.
     */
    private boolean clickItemPrep(MouseEvent e, int id, boolean release) {
        int column;
        Rectangle r = getListArea();
        r.y += ((e.getY() - fHeaderHeight) / fCellHeight) * fCellHeight;
        r.height = fCellHeight;
        int dx = 0;
        column = 0;
        int xOffset = fCurrentX;
        for (int i = 0; i < fColumnCount; i++) {
            xOffset += fColumnWidths[i];
            if (e.getX() < xOffset) {
                column = i;
                break;
            }
        }
        xOffset -= fColumnWidths[column];
        if (column == 0) {
            if (!fIsTwisty) {
                dx = fLeftMargin;
            } else {
                dx = fLeftMargin + itemLevel(id) * fLevelIndent;
            }
        }
        xOffset += dx;
        r.x += xOffset;
        if (fColumnCount > 1) {
            r.width = fColumnWidths[column] - 3;
        } else {
            r.width -= dx;
        }
        if (r.width < 0) {
            r.width = 0;
        }
        if (release) {
            return releaseItem(e, id, column, r);
        } else {
            return clickItem(e, id, column, r);
        }
    }

    /**
     * Overridable hook for presses on a cell; this class returns false. A true result makes
     * mousePressed skip its default selection handling, or only the SELECTED event when
     * fImmediateClick is set.
     */
    public boolean clickItem(MouseEvent e, int id, int column, Rectangle cellRect) {
        return false;
    }

    /**
     * Overridable hook called on release over any row. mouseReleased ignores its result.
     */
    public boolean releaseItem(MouseEvent e, int id, int column, Rectangle cellRect) {
        return false;
    }

    /**
     * Handles only dir 0. Adds the clicks to the vertical value, clamped at the maximum, and
     * scrolls through adjustmentValueChanged if the value changed.
     */
    public void mouseWheelTurned(int clicks, int dir) {
        if (dir == 0) {
            if (fVScroll != null && fVScroll.isEnabled()) {
                int newVal = fVScroll.getValue();
                newVal = newVal + clicks;
                if (newVal > fVScroll.getMaximum()) {
                    newVal = fVScroll.getMaximum();
                }
                if (newVal != fVScroll.getValue()) {
                    fVScroll.setValue(newVal);
                    adjustmentValueChanged(new AdjustmentEvent(fVScroll,
                            AdjustmentEvent.ADJUSTMENT_VALUE_CHANGED,
                            AdjustmentEvent.BLOCK_INCREMENT, newVal));
                }
            }
        }
    }

    /**
     * Draws a vertical line over the full component height in XOR mode against the background, so
     * drawing it twice leaves the pixels unchanged.
     */
    private void drawResizeLine() {
        Graphics g = getGraphics();
        Rectangle r = getBounds();
        r.y = r.x = 0;
        g.setXORMode(getBackground());
        g.drawLine(fResizeX, r.y, fResizeX, r.y + r.height);
        g.dispose();
    }

    /**
     * A header press within 7 px left or 2 px right of a column's right edge starts resizing that
     * column. fMinimumX keeps the column at least 5 px wide. For example, widths [100,80], no
     * scroll and a press at x = 96 resize column 0 with the minimum at 5.
     */
    private void handleHeaderClick(MouseEvent e) {
        int xOffset = e.getX();
        int prevEdge = fCurrentX;
        for (int i = 0; i < fHeaders.length; i++) {
            prevEdge += fColumnWidths[i];
            if ((xOffset > (prevEdge - 7)) && (xOffset < (prevEdge + 2))) {
                fResizeX = e.getX();
                fMinimumX = prevEdge - fColumnWidths[i] + 5;
                drawResizeLine();
                fColumnResize = i;
                return;
            }
        }
    }

    public void mousePressed(MouseEvent e) {
        requestFocus();
        fTwistyClicked = -1;
        fColumnResize = -1;
        int platform = PlatformInfo.getPlatform();
        // On platform 0 the meta modifier plays the role of control for toggling selection;
        // elsewhere the control key does.
        boolean controlDown = platform == 0 ? e.isMetaDown() : e.isControlDown();
        // Only a plain left-button press arms the narrow-on-release behaviour.
        fDoDeselect = !e.isShiftDown() && !controlDown &&
                (0 != (e.getModifiers() & InputEvent.BUTTON1_MASK));
        Rectangle listArea = getListArea();
        int x = (e.getX() - listArea.x) + fCurrentX;
        int y = e.getY() - listArea.y;
        // Row under the pointer. For example, y = 47 below the header, 15 px cells and top row 10
        // give row 13.
        int mouseItem = (y / fCellHeight) + fCurrentY;
        // Header presses are used only to start a column resize and never touch the selection.
        if (fUseHeader) {
            if (e.getY() < fHeaderHeight) {
                handleHeaderClick(e);
                return;
            }
        }
        if ((y >= 0) && (mouseItem < fList.size()) && (mouseItem >= 0)) {
            // Only expandable rows get a hot spot. Otherwise its width is 0, so contains is false
            // for every point.
            Rectangle twistyHotSpot = new Rectangle();
            twistyHotSpot.x = listArea.x + fCurrentX;
            if (fAppearance != 0) {
                twistyHotSpot.x += level(mouseItem) * fLevelIndent;
            }
            twistyHotSpot.y = listArea.y + (mouseItem - fCurrentY) * fCellHeight;
            if (canHaveKids(mouseItem)) {
                twistyHotSpot.width = TWISTY_WIDTH;
            } else {
                twistyHotSpot.width = 0;
            }
            twistyHotSpot.height = fCellHeight;
            // Extent of the column-0 text, widened leftward to include the icon when the row has
            // one.
            Rectangle stringRect = new Rectangle();
            stringRect.x = (listArea.x + fCurrentX + fLeftMargin) + (level(mouseItem) * fLevelIndent);
            stringRect.width = cellStringWidth(mouseItem, 0);
            if (getIndexIcon(mouseItem) != null) {
                stringRect.x -= ICON_WIDTH + 4;
                stringRect.width += ICON_WIDTH + 4;
            }
            stringRect.y = listArea.y + (mouseItem - fCurrentY) * fCellHeight;
            stringRect.height = fCellHeight;
            // Without whole-item selection, a press beside the text (and, in tree mode, outside
            // the twisty) acts like a press on empty space. It clears the selection and sends
            // DESELECTED, unless Shift or control is held in multi-selection mode.
            if (!fWholeItemSelect) {
                if (!fIsTwisty) {
                    if (e.getX() < stringRect.x || e.getX() > (stringRect.x + stringRect.width)) {
                        if (!fMultiSelection || (!e.isShiftDown() && !controlDown)) {
                            unselectAll();
                            fSelectionAnchor = -1;
                            processItemEvent(new ItemEvent(this, 0,
                                    this, ItemEvent.DESELECTED));
                        }
                        return;
                    }
                } else {
                    if (!twistyHotSpot.contains(e.getPoint())
                            && !stringRect.contains(e.getPoint())) {
                        if (!fMultiSelection || (!e.isShiftDown() && !controlDown)) {
                            unselectAll();
                            fSelectionAnchor = -1;
                            processItemEvent(new ItemEvent(this, 0,
                                    this, ItemEvent.DESELECTED));
                        }
                        return;
                    }
                }
            }
            // Shift-click range selection. With no anchor, or when clicking the anchor itself, it
            // either fires the action event (row already selected and within the double-click
            // time) or selects the row and makes it the anchor. Otherwise the selection becomes
            // exactly the rows from the anchor to the clicked row, and the anchor stays put.
            if (fMultiSelection && e.isShiftDown()) {
                if (fSelectionAnchor == -1 || fSelectionAnchor == mouseItem) {
                    if (isIndexSelected(mouseItem)) {
                        long time = System.currentTimeMillis();
                        if ((time - fLastClickTime) < DOUBLE_CLICK_TIME) {
                            processActionEvent(
                                    new ActionEvent(this, 0,
                                            getActionCommand()));
                        }
                    } else {
                        selectItemIndex(mouseItem);
                        fSelectionAnchor = mouseItem;
                        if (!fImmediateClick || !clickItemPrep(e, id(mouseItem), false)) {
                            processItemEvent(new ItemEvent(this, 0,
                                    this, ItemEvent.SELECTED));
                        }
                    }
                } else {
                    if (fSelectionAnchor < mouseItem) {
                        unselectAll();
                        for (int i = fSelectionAnchor; i <= mouseItem; i++) {
                            selectItemIndex(i);
                        }
                        if (!fImmediateClick || !clickItemPrep(e, id(mouseItem), false)) {
                            processItemEvent(new ItemEvent(this, 0, this,
                                    ItemEvent.SELECTED));
                        }
                    } else {
                        if (fSelectionAnchor > mouseItem) {
                            unselectAll();
                            for (int i = fSelectionAnchor; i >= mouseItem; i--) {
                                selectItemIndex(i);
                            }
                            if (!fImmediateClick || !clickItemPrep(e, id(mouseItem), false)) {
                                processItemEvent(new ItemEvent(this, 0,
                                        this, ItemEvent.SELECTED));
                            }
                        } else {
                            if (fLastClickedItem == mouseItem) {
                                if (isIndexSelected(mouseItem)) {
                                    long time = System.currentTimeMillis();
                                    if ((time - fLastClickTime) < DOUBLE_CLICK_TIME) {
                                        processActionEvent(
                                                new ActionEvent(this, 0,
                                                        getActionCommand()));
                                    }
                                } else {
                                    selectItemIndex(mouseItem);
                                    fSelectionAnchor = mouseItem;
                                    if (!fImmediateClick || !clickItemPrep(e, id(mouseItem), false)) {
                                        processItemEvent(
                                                new ItemEvent(this, 0,
                                                        this, ItemEvent.SELECTED));
                                    }
                                }
                            }
                        }
                    }
                }
            } else {
                // With control held in multi-selection mode, the row is toggled. It becomes the
                // anchor when it turns on; the anchor is cleared when the last selected row turns
                // off. In single-selection mode, a selected row is toggled off and an unselected
                // one becomes the only selection.
                if (controlDown) {
                    if (fMultiSelection) {
                        toggleItem(mouseItem);
                        if (isIndexSelected(mouseItem)) {
                            fSelectionAnchor = mouseItem;
                            if (!fImmediateClick || !clickItemPrep(e, id(mouseItem), false)) {
                                processItemEvent(new ItemEvent(this, 0,
                                        this, ItemEvent.SELECTED));
                            }
                        } else {
                            if (getFirstSelectedIndex() == -1) {
                                fSelectionAnchor = -1;
                            }
                            processItemEvent(new ItemEvent(this, 0, this,
                                    ItemEvent.DESELECTED));
                        }
                    } else {
                        if (isIndexSelected(mouseItem)) {
                            toggleItem(mouseItem);
                        } else {
                            unselectAll();
                            selectItemIndex(mouseItem);
                        }
                        if (!fImmediateClick || !clickItemPrep(e, id(mouseItem), false)) {
                            processItemEvent(new ItemEvent(this, 0, this,
                                    ItemEvent.SELECTED));
                        }
                    }
                } else {
                    // Pressing a twisty only starts tracking and draws it shaded. The expand or
                    // collapse happens in mouseReleased, and only if the pointer is still on it.
                    if (canHaveKids(mouseItem) && twistyHotSpot.contains(e.getPoint())) {
                        fTwistyClicked = mouseItem;
                        Graphics g = getGraphics();
                        if (g != null) {
                            drawTwisty(g, fTwistyClicked, true);
                            g.dispose();
                        }
                    } else {
                        // The hook gets the first chance. A press on a selected row fires the
                        // action event within the double-click time. Otherwise it sends SELECTED
                        // again only if this row is the sole selection and the press was plain. An
                        // unselected row becomes the only selection and the anchor.
                        if (!clickItemPrep(e, id(mouseItem), false)) {
                            if (isIndexSelected(mouseItem)) {
                                long time = System.currentTimeMillis();
                                if ((time - fLastClickTime) < DOUBLE_CLICK_TIME) {
                                    processActionEvent(
                                            new ActionEvent(this, 0,
                                                    getActionCommand()));
                                } else {
                                    if ((fDoDeselect) && (getFirstSelectedIndex() == mouseItem) &&
                                            (getNextSelectedIndex(mouseItem) == -1)) {
                                        processItemEvent(new ItemEvent(this,
                                                0, this,
                                                ItemEvent.SELECTED));
                                    }
                                }
                            } else {
                                unselectAll();
                                selectItemIndex(mouseItem);
                                fSelectionAnchor = mouseItem;
                                if (!fImmediateClick || !clickItemPrep(e, id(mouseItem), false)) {
                                    processItemEvent(
                                            new ItemEvent(this, 0, this,
                                                    ItemEvent.SELECTED));
                                }
                            }
                        }
                    }
                }
            }
            // Recorded for every press that lands on a row, including twisty and shift presses, so
            // the double-click timing counts from any of them.
            fLastClickedItem = mouseItem;
            fLastClickTime = System.currentTimeMillis();
        } else {
            if (!fMultiSelection || (!e.isShiftDown() && !controlDown)) {
                unselectAll();
                fSelectionAnchor = -1;
                processItemEvent(new ItemEvent(this, 0, this,
                        ItemEvent.DESELECTED));
            }
        }
    }

    /**
     * Finishes whichever press gesture mousePressed started: twisty tracking, column resizing, or
     * an ordinary row press.
     */
    public void mouseReleased(MouseEvent e) {
        if (fTwistyClicked != -1) {
            Rectangle listArea = getListArea();
            int y = e.getY() - listArea.y;
            Rectangle twistyHotSpot = new Rectangle();
            twistyHotSpot.x = listArea.x + fCurrentX;
            if (fAppearance != 0) {
                twistyHotSpot.x += level(fTwistyClicked) * fLevelIndent;
            }
            twistyHotSpot.y = listArea.y + (fTwistyClicked - fCurrentY) * fCellHeight;
            twistyHotSpot.width = TWISTY_WIDTH;
            twistyHotSpot.height = fCellHeight;
            int mouseItem = (y / fCellHeight) + fCurrentY;
            // Toggles only if the release is on the same row's twisty. For appearance 0, the
            // half-turned triangle is drawn first and the thread spins for about 33 ms so it is
            // visible before the final state is drawn.
            if ((mouseItem == fTwistyClicked) && twistyHotSpot.contains(e.getPoint())) {
                if (fAppearance == 0) {
                    Graphics g = getGraphics();
                    drawIntermediateTwisty(g, mouseItem);
                    g.dispose();
                    // Keep the intermediate twisty visible briefly
                    long timeOut = System.currentTimeMillis();
                    while (System.currentTimeMillis() < timeOut + 33L) {
                    }
                }
                setTwistedIndex(mouseItem, !isTwisted(mouseItem));
            }
            fTwistyClicked = -1;
        } else {
            // Erases the guide line and sets the column width to the line's x minus the column's
            // left edge. For example, widths [100,80], resizing column 1 and releasing at x = 230
            // give a width of 130.
            if (fColumnResize != -1) {
                int colStart = fCurrentX;
                drawResizeLine();
                for (int i = 0; i < fColumnResize; i++) {
                    colStart += fColumnWidths[i];
                }
                fColumnWidths[fColumnResize] = fResizeX - colStart;
                fColumnResize = -1;
                redoScrollbars();  // Checks the horizontal scroll bar
                repaint(5);
            } else {
                Rectangle listArea = getListArea();
                int x = (e.getX() - listArea.x) + fCurrentX;
                int y = e.getY() - listArea.y;
                int mouseItem = (y / fCellHeight) + fCurrentY;
                if ((y >= 0) && (mouseItem < fList.size()) && (mouseItem >= 0)) {
                    // A plain press that was not dragged narrows the selection to the released
                    // row. Nothing changes if that row is already the only one selected.
                    if (fDoDeselect) {
                        if (!isIndexSelected(mouseItem) ||
                                (getFirstSelectedIndex() != mouseItem) ||
                                (getNextSelectedIndex(mouseItem) != -1)) {
                            unselectAll();
                            selectItemIndex(mouseItem);
                            processItemEvent(new ItemEvent(this, 0, this,
                                    ItemEvent.SELECTED));
                        }
                    }
                    clickItemPrep(e, id(mouseItem), true);
                }
            }
        }
    }

    /**
     * Shows the east-resize cursor near a header column edge, using the same tolerance as
     * handleHeaderClick. Elsewhere it restores the default cursor only if the resize cursor is
     * showing, leaving any other cursor alone.
     */
    public void mouseMoved(MouseEvent e) {
        if (fUseHeader && (e.getY() <= fHeaderHeight)) {
            int xOffset = e.getX();
            int prevEdge = fCurrentX;
            int i;
            for (i = 0; i < fHeaders.length; i++) {
                prevEdge += fColumnWidths[i];
                if ((xOffset > (prevEdge - 7)) && (xOffset < (prevEdge + 2))) {
                    setCursor(Cursor.getPredefinedCursor(Cursor.E_RESIZE_CURSOR));
                    break;
                }
            }
            if (i >= fHeaders.length) {
                if (getCursor() == Cursor.getPredefinedCursor(Cursor.E_RESIZE_CURSOR)) {
                    setCursor(Cursor.getDefaultCursor());
                }
            }
        } else {
            if (getCursor() == Cursor.getPredefinedCursor(Cursor.E_RESIZE_CURSOR)) {
                setCursor(Cursor.getDefaultCursor());
            }
        }
    }

    public void mouseClicked(MouseEvent e) {
    }

    public void mouseEntered(MouseEvent e) {
    }

    public void mouseExited(MouseEvent e) {
    }

    public synchronized void addActionListener(ActionListener l) {
        fActionListener = AWTEventMulticaster.add(fActionListener, l);
    }

    public synchronized void removeActionListener(ActionListener l) {
        fActionListener = AWTEventMulticaster.remove(fActionListener, l);
    }

    public void processActionEvent(ActionEvent e) {
        if (fActionListener != null) {
            fActionListener.actionPerformed(e);
        }
    }

    public String getActionCommand() {
        return fActionCommand;
    }

    public void setActionCommand(String a) {
        fActionCommand = a;
    }

    public int[] getSelectedIds() {
        int count;
        count = 0;
        for (int i = 0; i < fList.size(); i++) {
            if (isIndexSelected(i)) {
                count++;
            }
        }
        int[] items = new int[count];
        int index = 0;
        for (int i = 0; i < fList.size(); i++) {
            if (isIndexSelected(i)) {
                items[index++] = id(i);
            }
        }
        return items;
    }

    /**
     * Returns the column-0 strings of the selected rows as new String objects, in display order.
     */
    public Object[] getSelectedObjects() {
        String[] items;
        int count = 0;
        for (int i = 0; i < fList.size(); i++) {
            if (isIndexSelected(i)) {
                count++;
            }
        }
        items = new String[count];
        int index = 0;
        for (int i = 0; i < fList.size(); i++) {
            if (isIndexSelected(i)) {
                items[index++] = new String(cellString(i, 0));
            }
        }
        return items;
    }

    public synchronized void addItemListener(ItemListener l) {
        fItemListener = AWTEventMulticaster.add(fItemListener, l);
    }

    public synchronized void removeItemListener(ItemListener l) {
        fItemListener = AWTEventMulticaster.remove(fItemListener, l);
    }

    public void processItemEvent(ItemEvent e) {
        if (fItemListener != null) {
            fItemListener.itemStateChanged(e);
        }
    }

    /**
     * Keeps one listener only; a second call replaces the first.
     */
    public synchronized void addMWTListListener(MWTListListener p) {
        fPopListener = p;
    }

    /**
     * Clears the listener whatever argument is passed.
     */
    public synchronized void removeMWTListListener(MWTListListener p) {
        fPopListener = null;
    }

    /**
     * Dispatches by event type: 1 to expandItem, 2 to collapseItem, 3 to scrollList. Any other
     * type, or having no listener, does nothing.
     */
    public void processMWTListEvent(MWTListEvent e) {
        if (fPopListener != null) {
            int et = e.getEventType();
            if (et == 1) {
                fPopListener.expandItem(e);
            } else {
                if (et == 2) {
                    fPopListener.collapseItem(e);
                } else {
                    if (et == 3) {
                        fPopListener.scrollList(e);
                    }
                }
            }
        }
    }

    /**
     * Scrolls the view for either scrollbar. On the first adjustment since the last paint, it
     * copies the still-visible pixels by the scroll delta and repaints only the exposed strips. If
     * another adjustment comes before bufferedPaint resets fInvalCount, the pixels to copy may not
     * have been redrawn yet, so it only updates the offsets and relies on one full repaint.
     */
    public synchronized void adjustmentValueChanged(AdjustmentEvent e) {
        MWScrollbar bar;
        bar = (MWScrollbar) e.getAdjustable();
        if (bar == fVScroll || bar == fHScroll) {
            fInvalCount++;
            if (fInvalCount > 1) {
                // Only the second adjustment queues the repaint; later ones rely on that repaint
                // still being pending.
                if (fInvalCount <= 2) {
                    repaint(5);
                }
                int oldX = fCurrentX;
                int oldY = fCurrentY;
                fCurrentX = getHOffset();
                fCurrentY = getVOffset();
                if ((oldX != fCurrentX) || (oldY != fCurrentY)) {
                    processMWTListEvent(new MWTListEvent(this, 3,
                            fCurrentX, fCurrentY));
                }
                return;
            }
            Rectangle listArea = getListArea();
            listArea.grow(-1, -1);
            Rectangle rampant = new Rectangle(listArea);
            Rectangle shady = new Rectangle(listArea);
            int newY = getVOffset();
            int x = -fCurrentX + getHOffset();
            // Pixel shift of the content. Scrolling down 3 rows with 15 px cells gives -45:
            // content moves up, and a 45 px strip at the bottom (rampant) must be repainted.
            int y = (fCurrentY - newY) * fCellHeight;
            if (y < 0) {
                rampant.y = listArea.y + listArea.height + y;
                if (rampant.y < listArea.y) {
                    rampant.y = listArea.y;
                }
                rampant.height = -y;
                if (rampant.height > listArea.height) {
                    rampant.height = listArea.height;
                }
                // listArea shrinks to the source region whose pixels stay visible after the shift.
                listArea.y -= y;
                listArea.height += y;
            } else {
                if (y > 0) {
                    rampant.height = y;
                    if (rampant.height > listArea.height) {
                        rampant.height = listArea.height;
                    }
                    listArea.height -= y;
                }
            }
            // A header aligned with the text must move horizontally too, so the header strip is
            // added to the copy and repaint areas and a full repaint is requested.
            if ((x != 0) && (fUseHeader) && (fAlignHeaderWithText)) {
                shady.y -= fHeaderHeight;
                shady.height += fHeaderHeight;
                listArea.y -= fHeaderHeight;
                listArea.height += fHeaderHeight;
                repaint();
            }
            if (x < 0) {
                rampant.x = listArea.x + listArea.width + x;
                rampant.width = -x;
                listArea.x -= x;
                listArea.width += x;
            } else {
                if (x > 0) {
                    rampant.width = x;
                    listArea.width -= x;
                }
            }
            // shady is never narrowed, so a horizontal move repaints the whole list area. Here it
            // is widened by SCROLLBAR_WIDTH - 1 to cover the corner beside the vertical bar.
            if ((x != 0) && (fUseHeader) && (fVScroll.isVisible())) {
                shady.width += SCROLLBAR_WIDTH - 1;
            }
            // Flushes pending drawing so that copyArea reads pixels that are up to date.
            getToolkit().sync();
            Graphics g = getGraphics();
            g.copyArea(listArea.x, listArea.y, listArea.width - 1, listArea.height - 1, x, y);
            g.dispose();
            fCurrentX = getHOffset();
            fCurrentY = newY;
            if (x != 0) {
                repaint(shady.x, shady.y, shady.width, shady.height);
            }
            if (y != 0) {
                repaint(rampant.x, rampant.y, rampant.width, rampant.height);
            }
            if ((y != 0) || (x != 0)) {
                processMWTListEvent(new MWTListEvent(this, 3,
                        fCurrentX, fCurrentY));
            }
            if (sIsSGI) {
                repaint(5);
            }
        }
    }

    public int getTopItem() {
        return fCurrentY;
    }

    /**
     * Index of the last row that fits fully, clamped to the last row. For example, a 100 px tall
     * component with 15 px cells and top row 0 gives (100 - 15 + 1) / 15 = 5. An empty list gives
     * -1.
     */
    public int getBottomItem() {
        int height;
        height = getBounds().height;
        if (fHScroll.isVisible()) {
            height -= 16;
        }
        int bottom =
                fCurrentY + ((height - fCellHeight + 1) / fCellHeight);
        if (bottom >= fList.size()) {
            bottom = (fList.size() - 1);
        }
        return bottom;
    }

    /**
     * Sets the top row and the scrollbar with no range check and no scroll event to the listener.
     */
    public void setTopItem(int y) {
        fCurrentY = y;
        fVScroll.setValue(fCurrentY);
        repaint(5);
    }

    public void showBottom() {
        fCurrentY = fVScroll.getMaximum();
        fVScroll.setValue(fCurrentY);
        repaint(5);
    }

    public int getHorizontalScroll() {
        return fCurrentX;
    }

    public int getVerticalScroll() {
        return fCurrentY;
    }

    /**
     * Drawn only for appearance 0, between the collapsed and expanded triangles when a twisty is
     * released. The polygon's coordinates are offsets from a point near the bottom of the row.
     */
    private void drawIntermediateTwisty(Graphics g, int index) {
        int xp1[] = {2, 9, 9, 2};
        int yp1[] = {-2, -2, -9, -2};
        int dx, dy;
        if (fAppearance != 0) {
            return;
        }
        Rectangle listArea = getListArea();
        listArea.grow(-1, -1);
        Shape oldClip = g.getClip();
        clipRect(g, listArea.x, listArea.y, listArea.width, listArea.height);
        int lineY = listArea.y;
        // For example, 15 px cells, list area inset to y = 21 and the top row give dy = 20 + 15 -
        // (15 - 10) / 2 = 33.
        dy = (lineY - 1) + ((index - fCurrentY + 1) * fCellHeight) - ((fCellHeight - 10) / 2);
        yp1[0] += dy;
        yp1[1] += dy;
        yp1[2] += dy;
        yp1[3] += dy;
        dx = listArea.x + fCurrentX;
        xp1[0] += dx;
        xp1[1] += dx;
        xp1[2] += dx;
        xp1[3] += dx;
        Color twistyColor1 = new Color(156, 156, 255);
        setTwistyBackColor(g, index);
        g.fillRect(fCurrentX + listArea.x, listArea.y + (index - fCurrentY) * fCellHeight + 1,
                TWISTY_WIDTH, fCellHeight - 4);
        g.setColor(twistyColor1);
        g.fillPolygon(xp1, yp1, 4);
        g.setColor(Color.black);
        g.drawPolygon(xp1, yp1, 4);
        setClip(g, oldClip);
    }

    /**
     * Background under a twisty. It uses the selection colour when full-row highlighting is on and
     * the row is selected, the sort-column colour when one is set and column 0 has width, and the
     * list background otherwise.
     */
    private void setTwistyBackColor(Graphics g, int item) {
        if ((fHiliteItemHilite) && (isIndexSelected(item))) {
            g.setColor(Decorations.getColor(Decorations.SELECTION));
        } else {
            if ((fSortColumnColor != null) &&
                    (fColumnWidths[0] > 0)) {
                g.setColor(fSortColumnColor);
            } else {
                g.setColor(Decorations.getColor(Decorations.LIST_BG));
            }
        }
    }

    private void setBackColor(Graphics g) {
        if (fListColor == null) {
            g.setColor(Decorations.getColor(Decorations.LIST_BG));
        } else {
            g.setColor(fListColor);
        }
    }

    /**
     * Draws one row's twisty, clipped to the inset list area. For appearance 0 it is a filled
     * triangle, pointing down when twisted and right when collapsed; other appearances draw a box
     * with a minus or a plus. A shaded twisty uses the darker colour or an inverted box while
     * pressed. It returns early for a null Graphics or a row that is neither twisted nor
     * expandable.
     */
    private void drawTwisty(Graphics g, int index, boolean shaded) {
        int xp1[] = {2, 12, 7, 2};
        int yp1[] = {-8, -8, -3, -8};
        int xp2[] = {5, 5, 10, 5};
        int yp2[] = {-1, -11, -6, -1};
        int xp3[] = {2, 10, 10, 2, 2};
        int yp3[] = {-9, -9, -1, -1, -9};
        int dx, dy;
        Rectangle clipRect;
        if (g == null) {
            return;
        }
        if ((!isTwisted(index)) && (!canHaveKids(index))) {
            return;
        }
        Rectangle listArea = getListArea();
        Shape oldClip = g.getClip();
        clipRect = new Rectangle();
        clipRect.x = listArea.x + 1;
        clipRect.y = listArea.y + 1;
        clipRect.width = listArea.width - 2;
        clipRect.height = listArea.height - 2;
        clipRect(g, clipRect.x, clipRect.y, clipRect.width, clipRect.height);
        int lineY = listArea.y;
        // Shapes are given upward from this y, near the row bottom minus half the spare height.
        // With 15 px cells the spare half is (15 - 10) / 2 = 2.
        dy = lineY + (((index - fCurrentY) + 1) * fCellHeight) - ((fCellHeight - 10) / 2);
        dx = listArea.x + fCurrentX;
        if (fAppearance != 0) {
            dx += level(index) * fLevelIndent;
        }
        setTwistyBackColor(g, index);
        // Erases the previous twisty so that switching shapes leaves no traces.
        g.fillRect(dx + 1, listArea.y + (index - fCurrentY) * fCellHeight + 2, TWISTY_WIDTH,
                fCellHeight - 5);
        Color twistyColor1;
        if (shaded) {
            twistyColor1 = new Color(49, 49, 156);
        } else {
            twistyColor1 = new Color(156, 156, 255);
        }
        if (isTwisted(index)) {
            if (fAppearance != 0) {
                yp3[0] += dy;
                yp3[1] += dy;
                yp3[2] += dy;
                yp3[3] += dy;
                yp3[4] += dy;
                xp3[0] += dx;
                xp3[1] += dx;
                xp3[2] += dx;
                xp3[3] += dx;
                xp3[4] += dx;
                g.setColor(Color.gray);
                g.drawPolygon(xp3, yp3, 5);
                if (fAppearance == 2) {
                    g.setColor(Color.lightGray);
                    g.fillPolygon(xp3, yp3, 5);
                }
                g.setColor(Color.black);
                if (shaded) {
                    g.fillPolygon(xp3, yp3, 5);
                    g.setColor(Color.white);
                }
                // One horizontal bar makes the minus sign of an expanded box. The collapsed box
                // below adds a vertical bar to make a plus.
                g.drawLine((xp3[0] + 2), (yp3[0] + 4), (xp3[1] - 2), (yp3[0] + 4));
            } else {
                yp1[0] += dy;
                yp1[1] += dy;
                yp1[2] += dy;
                yp1[3] += dy;
                xp1[0] += dx;
                xp1[1] += dx;
                xp1[2] += dx;
                xp1[3] += dx;
                g.setColor(twistyColor1);
                g.fillPolygon(xp1, yp1, 4);
                g.setColor(Color.black);
                g.drawPolygon(xp1, yp1, 4);
            }
        } else {
            if (canHaveKids(index)) {
                if (fAppearance != 0) {
                    yp3[0] += dy;
                    yp3[1] += dy;
                    yp3[2] += dy;
                    yp3[3] += dy;
                    yp3[4] += dy;
                    xp3[0] += dx;
                    xp3[1] += dx;
                    xp3[2] += dx;
                    xp3[3] += dx;
                    xp3[4] += dx;
                    g.setColor(Color.gray);
                    g.drawPolygon(xp3, yp3, 5);
                    if (fAppearance == 2) {
                        g.setColor(Color.lightGray);
                        g.fillPolygon(xp3, yp3, 5);
                    }
                    g.setColor(Color.black);
                    if (shaded) {
                        g.fillPolygon(xp3, yp3, 5);
                        g.setColor(Color.white);
                    }
                    g.drawLine((xp3[0] + 2), (yp3[0] + 4), (xp3[1] - 2), (yp3[0] + 4));
                    g.drawLine((xp3[0] + 4), (yp3[0] + 2), (xp3[0] + 4), (yp3[2] - 2));
                } else {
                    yp2[0] += dy;
                    yp2[1] += dy;
                    yp2[2] += dy;
                    yp2[3] += dy;
                    xp2[0] += dx;
                    xp2[1] += dx;
                    xp2[2] += dx;
                    xp2[3] += dx;
                    g.setColor(twistyColor1);
                    g.fillPolygon(xp2, yp2, 4);
                    g.setColor(Color.black);
                    g.drawPolygon(xp2, yp2, 4);
                }
            }
        }
        setClip(g, oldClip);
    }

    /**
     * Recomputes scrollbar ranges, visibility, placement and the page size from the rows and the
     * current bounds. It does nothing until the cell height is known and the vertical bar has a
     * nonzero size, which happens only after setBounds with a real size.
     */
    private void redoScrollbars() {
        int vertNeeded, horizNeeded;
        if (fCellHeight == 0) {
            return;
        }
        Rectangle vBounds = fVScroll.getBounds();
        if ((vBounds.width == 0) || (vBounds.height == 0)) {
            return;
        }
        // The vertical maximum is the highest top row. For example, 50 rows with a 150 px bar and
        // 15 px cells give 50 - 10 = 40. When the maximum equals the minimum, the bar is hidden
        // and the view snaps back to row 0.
        int maxY = fList.size() - vBounds.height / fCellHeight;
        if (fVScroll.getMaximum() != maxY) {
            fVScroll.setMaximum(maxY);
        }
        int vSize = vBounds.height / fCellHeight;
        if (vSize != fVScroll.getVisibleAmount()) {
            fVScroll.setVisibleAmount(vSize);
        }
        if (fVScroll.getMaximum() == fVScroll.getMinimum()) {
            if (fVScroll.isVisible()) {
                fVScroll.setVisible(false);
                int oldY = fCurrentY;
                fCurrentY = 0;
                repaint(5);
                if (fCurrentY != oldY) {
                    processMWTListEvent(new MWTListEvent(this, 3,
                            fCurrentX, fCurrentY));
                }
            }
        } else {
            if (!fVScroll.isVisible()) {
                fVScroll.setVisible(true);
            }
        }
        // The widest content in pixels. For several columns it is the sum of the column widths (or
        // the full width when auto-sizing). For one column it is the widest row: margin, level
        // indent and cached string width.
        int maxWidth = 0;
        if (fColumnCount > 1) {
            if (fColumnWidths[0] == 0) {
                Rectangle rect = getBounds();
                for (int i = 0; i < fColumnCount; i++) {
                    fColumnWidths[i] = (rect.width - SCROLLBAR_WIDTH - TWISTY_WIDTH) / fColumnCount;
                }
                maxWidth = rect.width;
            } else {
                for (int i = 0; i < fColumnCount; i++) {
                    maxWidth += fColumnWidths[i];
                }
            }
        } else {
            for (int y = 0; y < fList.size(); y++) {
                int width = fLeftMargin + (level(y) * fLevelIndent);
                for (int x = 0; x < fColumnCount; x++) {
                    width += cellStringWidth(y, x);
                }
                if (maxWidth < width) {
                    maxWidth = width;
                }
            }
        }
        Rectangle hBounds = fHScroll.getBounds();
        // The horizontal range counts in widths of '3'. For example, 400 px of content, a 300 px
        // bar and a 7 px character give (400 - 300) / 7 + 1 = 15.
        int tValue = ((maxWidth - hBounds.width) / fFontInfo.charWidth('3')) + 1;
        if (fHScroll.getMaximum() != tValue) {
            fHScroll.setMaximum(tValue);
        }
        int oldValue = hBounds.width / fFontInfo.charWidth('3');
        if (fHScroll.getVisibleAmount() != oldValue) {
            fHScroll.setVisibleAmount(oldValue);
        }
        if (fHScroll.getMaximum() == fHScroll.getMinimum()) {
            if (fHScroll.isVisible()) {
                fHScroll.setVisible(false);
                int oldXOffset = fCurrentX;
                fCurrentX = 0;
                if (fCurrentX != oldXOffset) {
                    processMWTListEvent(new MWTListEvent(this, 3,
                            fCurrentX, fCurrentY));
                }
                repaint(5);
            }
        } else {
            if (!fHScroll.isVisible()) {
                fHScroll.setVisible(true);
            }
        }
        // Placement: the horizontal bar is shortened to leave room for the vertical one, and the
        // vertical bar starts below the header and is shortened by the horizontal bar's height
        // when both show.
        vertNeeded = (fVScroll.getMaximum() == fVScroll.getMinimum()) ? 0 : 1;
        horizNeeded = (fHScroll.getMaximum() == fHScroll.getMinimum()) ? 0 : 1;
        Rectangle bounds = getBounds();
        if (horizNeeded != 0) {
            hBounds = fHScroll.getBounds();
            if (vertNeeded != 0) {
                if (hBounds.width != (bounds.width - SCROLLBAR_WIDTH + 2)) {
                    fHScroll.setBounds(0, bounds.height - SCROLLBAR_WIDTH,
                            bounds.width - SCROLLBAR_WIDTH + 2, SCROLLBAR_WIDTH);
                }
            } else {
                if (hBounds.width != bounds.width) {
                    fHScroll.setBounds(0, bounds.height - SCROLLBAR_WIDTH, bounds.width,
                            SCROLLBAR_WIDTH);
                }
            }
        }
        if (vertNeeded != 0) {
            vBounds = fVScroll.getBounds();
            if (horizNeeded != 0) {
                int h = bounds.height - fHeaderHeight - SCROLLBAR_WIDTH + 1;
                if (vBounds.height != h) {
                    fVScroll.setBounds(bounds.width - SCROLLBAR_WIDTH, fHeaderHeight,
                            SCROLLBAR_WIDTH, h);
                }
            } else {
                int h = bounds.height - fHeaderHeight;
                if (vBounds.height != bounds.height) {
                    fVScroll.setBounds(bounds.width - SCROLLBAR_WIDTH, fHeaderHeight,
                            SCROLLBAR_WIDTH, h);
                }
            }
        }
        // Page size is the number of visible rows minus one, so paging keeps one row of overlap.
        // For example, a 150 px list area with 15 px cells gives 9.
        int vInc = (getListArea().height / fCellHeight) - 1;
        if (vInc != fVScroll.getBlockIncrement()) {
            fVScroll.setBlockIncrement(vInc);
        }
    }

    /**
     * Lays out both scrollbars for the new size before recomputing their ranges. A 0x0 call
     * updates only the component bounds, so layout waits for a real size. The horizontal bar sits
     * SCROLLBAR_WIDTH above the bottom, and the vertical bar starts below the header.
     */
    public synchronized void setBounds(int x, int y, int width, int height) {
        super.setBounds(x, y, width, height);
        if ((width == 0) && (height == 0)) {
            return;
        }
        int displayHeight = height;
        int offset = 0;
        int leftOffset = 0;
        int vHeight = displayHeight;
        if (fHScroll.isVisible()) {
            vHeight -= SCROLLBAR_WIDTH;
        }
        int voff = offset + fHeaderHeight;
        vHeight -= fHeaderHeight;
        fVScroll.setBounds(leftOffset + width - SCROLLBAR_WIDTH, voff, SCROLLBAR_WIDTH, vHeight);
        fHScroll.setBounds(leftOffset, (voff + displayHeight - fHeaderHeight - SCROLLBAR_WIDTH),
                width - SCROLLBAR_WIDTH + 1, SCROLLBAR_WIDTH);
        redoScrollbars();
        repaint();
    }

    /**
     * Both setSize forms go through setBounds so that the scrollbar layout always runs.
     */
    public void setSize(Dimension d) {
        Rectangle bounds;
        bounds = getBounds();
        setBounds(bounds.x, bounds.y, d.width, d.height);
    }

    public void setSize(int width, int height) {
        Rectangle bounds;
        bounds = getBounds();
        setBounds(bounds.x, bounds.y, width, height);
    }

    /**
     * Zeroing fFontHeight makes checkFontInfo remeasure now. Every cached string width is reset to
     * -1 so the next paint measures the text with the new font.
     */
    public synchronized void setFont(Font f) {
        super.setFont(f);
        checkFontInfo();
        fFontHeight = 0;
        for (int y = 0; y < fList.size(); y++) {
            for (int x = 0; x < fColumnCount; x++) {
                setItemStringWidth(y, x, -1);
            }
        }
    }

    /**
     * Tree connector lines for nonzero appearances. Each row gets a short horizontal stub, and a
     * vertical line runs up to the nearest earlier row at the same or a shallower level. All rows
     * are visited, and the clip trims those off screen.
     */
    private void drawWindowsLines(Graphics g) {
        Rectangle listArea = getListArea();
        Shape oldClip = g.getClip();
        Rectangle clipRect = new Rectangle();
        clipRect.x = listArea.x + 1;
        clipRect.y = listArea.y + 1;
        clipRect.width = listArea.width - 2;
        clipRect.height = listArea.height - 2;
        clipRect(g, clipRect.x, clipRect.y, clipRect.width, clipRect.height);
        g.setColor(Color.gray);
        int startItem = fCurrentY;
        for (int index = 0; index < fList.size(); index++) {
            int yOff = listArea.y + (index - startItem + 1) * fCellHeight -
                    ((fCellHeight - 10) / 2);
            int leftPos = listArea.x + fCurrentX + (level(index) * fLevelIndent);
            int thisLevel = level(index);
            if (canHaveKids(index)) {
                g.drawLine((leftPos + 10), (yOff - 5), (leftPos + 18), (yOff - 5));
                yOff -= 10;
            } else {
                g.drawLine((leftPos + 6), (yOff - 5), (leftPos + 18), (yOff - 5));
                yOff -= 5;
            }
            int topPos = listArea.y;
            leftPos += 6;
            for (int test = index - 1; test >= 0; test--) {
                if (level(test) > thisLevel) {
                    continue;
                }
                topPos = listArea.y + (test - startItem + 1) * fCellHeight -
                        ((fCellHeight - 10) / 2);
                if (!canHaveKids(test)) {
                    topPos -= 5;
                }
                break;
            }
            if (index != 0) {
                g.drawLine(leftPos, yOff, leftPos, topPos);
            }
        }
        setClip(g, oldClip);
    }

    /**
     * Lazily derives the row, indent and header sizes from the font and returns true when it did,
     * so bufferedPaint knows to rerun redoScrollbars. For example, ascent 11 and descent 3 give a
     * 14 px font, 17 px cells (19 with icons) and a 19 px header. A changed header height re-runs
     * setBounds to move the vertical bar.
     */
    private boolean checkFontInfo() {
        boolean invalidated = false;
        if (fFontHeight == 0) {
            fFontInfo = getFontMetrics(getFont());
            fFontHeight = fFontInfo.getAscent() + fFontInfo.getDescent();
            fCellHeight = fFontHeight + 3;
            if ((fUseIcons) &&
                    (fCellHeight < (ICON_WIDTH + 3))) {
                fCellHeight = ICON_WIDTH + 3;
            }
            fLevelIndent = fFontInfo.charWidth('3') * 3;
            int oldHeader = fHeaderHeight;
            if (fUseHeader) {
                fHeaderHeight = fFontHeight + 5;
            }
            if (oldHeader != fHeaderHeight) {
                Rectangle bounds = getBounds();
                setBounds(bounds.x, bounds.y, bounds.width, bounds.height);
            }
            invalidated = true;
        }
        return invalidated;
    }

    public int getCellHeight() {
        return fCellHeight;
    }

    /**
     * Runs checkFontInfo first so the lazy metrics step does not later overwrite the given height.
     * A later setFont still resets it.
     */
    public void setCellHeight(int height) {
        checkFontInfo();
        fCellHeight = height;
        Rectangle r = getListArea();
        fVScroll.setBlockIncrement((r.height / fCellHeight) - 1);
    }

    /**
     * Draws one cell into itemRect. Column 0 gets its icon centred vertically, and its text moves
     * right past the icon. When java.vendor contains "Apple", it waits on a MediaTracker until the
     * icon is loaded. Text is drawn on a baseline centred in the cell; for example, a 19 px cell,
     * 14 px font and descent 3 put it at y + 14.
     */
    public void drawItem(Graphics g, int id, int column, Rectangle itemRect, boolean active) {
        Image icon;
        int drawationpositionataxis = itemRect.x;

        if ((getUseIcons()) && (column == 0)) {
            int startY = itemRect.y;
            int destY = startY + ((getCellHeight() - ICON_WIDTH) / 2) + 1;
            icon = getIcon(id);
            if (icon != null) {
                final boolean isAppleJDK = System.getProperty("java.vendor").indexOf("Apple") != -1;
                if (isAppleJDK) {
                    // Wait for the icon to be loaded before drawing it
                    final MediaTracker tracker = new MediaTracker(this);
                    tracker.addImage(icon, 1);
                    try {
                        tracker.waitForID(1);
                    } catch (final Exception ignore) {
                    }
                }
                g.drawImage(icon, drawationpositionataxis, destY, null);
            }
            drawationpositionataxis = itemRect.x + ICON_WIDTH + 4;
        }
        // Only selected rows change colour here; otherwise the colour set by the caller is used.
        if (isSelected(id)) {
            g.setColor(Decorations.getColor(Decorations.SELECTED_TEXT, active));
        }
        int drawaltitude = itemRect.y + ((getCellHeight() - fFontHeight) / 2) + 1 + fFontHeight
                - fFontInfo.getDescent(); // the baseline of the text
        g.drawString(getItemString(id, column), drawationpositionataxis, drawaltitude);
    }

    /**
     * The three clip helpers make no change at all when sIsSGI is true.
     */
    private final void setClip(Graphics g, int x, int y, int w, int h) {
        if (!sIsSGI) {
            g.setClip(x, y, w, h);
        }
    }

    private final void setClip(Graphics g, Shape oldClip) {
        if (!sIsSGI) {
            g.setClip(oldClip);
        }
    }

    private final void clipRect(Graphics g, int x, int y, int w, int h) {
        if (!sIsSGI) {
            g.clipRect(x, y, w, h);
        }
    }

    /**
     * Paints through the offscreen helper. If startRender returns null, nothing is drawn this
     * time.
     */
    public synchronized void paint(Graphics g) {
        Graphics og = fOffscreen.startRender(g);
        if (og != null) {
            bufferedPaint(og);
        } else {
            return;
        }
        fOffscreen.finishRender(g);
    }

    /**
     * Printing skips the offscreen helper and draws straight into the printer Graphics.
     */
    public void print(Graphics g) {
        bufferedPaint(g);
    }

    /**
     * Draws the whole component in order: background, header, row area fill, then for each visible
     * row the grid line, selection highlight, cells and twisty, then connector lines, scrollbar
     * update, frame and children. String widths still marked -1 are measured along the way.
     */
    public void bufferedPaint(Graphics gr) {
        boolean invalidated = false;
        int xOffset, column, y, rely;
        int lastCount;
        int oldX;
        Rectangle cellRect;
        Rectangle clipRect;
        Rectangle text = new Rectangle();
        Rectangle textRect = new Rectangle();
        Rectangle bounds = getBounds();
        bounds.x = bounds.y = 0;
        gr.setColor(getBackground());
        gr.fillRect(bounds.x, bounds.y, bounds.width, bounds.height);
        // Auto-sizes columns the first time, using the same even split as redoScrollbars.
        if (fColumnWidths[0] == 0) {
            for (int i = 0; i < fColumnCount; i++) {
                fColumnWidths[i] = ((bounds.width - SCROLLBAR_WIDTH - TWISTY_WIDTH)
                        / fColumnCount);
            }
        }
        gr.setFont(getFont());
        invalidated = checkFontInfo();  //recomputes the font stuff.
        clipRect = gr.getClipBounds();
        // Works on a copy of the dirty region, or the full bounds when there is none, so it can be
        // reapplied after each cell's clip.
        if ((clipRect != null) && (!clipRect.isEmpty())) {
            clipRect = new Rectangle(clipRect);
        } else {
            clipRect = new Rectangle(getBounds());
        }
        if (fUseHeader) {
            if (fColumnCount > 1) {
                gr.setColor(Color.white);
                gr.drawLine(0, 0, //draw a white frame around the groups of list columns
                        clipRect.width - 1, 0);
                gr.drawLine(0, 0, 0, clipRect.height - 1);
                gr.setColor(Color.gray);
                gr.drawLine(0, fHeaderHeight - 1, clipRect.width - 1,
                        fHeaderHeight - 1);
                gr.drawLine(clipRect.width - 1, 1, clipRect.width - 1,
                        fHeaderHeight - 1);
            }
            cellRect = text;
            xOffset = 0;
            for (column = 0; column < fHeaders.length; column++) {
                cellRect.x = xOffset + fCurrentX - 1;
                cellRect.y = 0;
                cellRect.width = fColumnWidths[column] - 1;
                cellRect.height = fHeaderHeight;
                setClip(gr, clipRect.x, clipRect.y,
                        clipRect.width, clipRect.height);
                clipRect(gr, cellRect.x, cellRect.y, cellRect.width,
                        cellRect.height);
                int deltaX = 0;
                // When aligned with the text, header labels scroll with the content, and column
                // 0's label skips 20 px each for the icon and the twisty.
                if (fAlignHeaderWithText) {
                    rely = xOffset + fCurrentX;
                    if (fUseIcons && column == 0) {
                        deltaX += 20;
                    }
                    if (fIsTwisty && column == 0) {
                        deltaX += 20;
                    }
                } else {
                    rely = xOffset + 1;
                }
                rely += deltaX;  //shift right past the icon and twisty
                gr.setColor(Color.black);
                gr.drawString(fHeaders[column], rely, //draw the header
                        fFontInfo.getAscent() + 2);
                // Column separators in the header are drawn only when there is exactly one header
                // per column.
                if (fColumnCount > 1 &&
                        fHeaders.length == fColumnCount) {
                    lastCount = rely - deltaX + fColumnWidths[column] - 3;
                    gr.setColor(Color.gray);
                    gr.drawLine(lastCount, fHeaderHeight - 1, lastCount, 1);
                    gr.setColor(Color.white);
                    gr.drawLine(lastCount + 1, fHeaderHeight - 1, lastCount + 1, 1);
                }
                xOffset += fColumnWidths[column];
            }
            setClip(gr, clipRect.x, clipRect.y, clipRect.width,
                    clipRect.height);
        }
        Rectangle listArea = getBounds();
        listArea.x = listArea.y = 0;
        listArea.grow(-1, -1);
        if (fHScroll.isVisible()) {
            listArea.height -= SCROLLBAR_WIDTH - 1; // 1 for frame
        }
        if (fVScroll.isVisible()) {
            listArea.width -= SCROLLBAR_WIDTH - 1; // 1 for frame
        }
        // With several scroll adjustments pending, the clip is replaced by the whole list area
        // because everything must be redrawn. Otherwise the list area is intersected with the
        // dirty region.
        if (fInvalCount > 1) {
            setClip(gr, listArea.x, listArea.y, listArea.width, listArea.height);
        } else {
            clipRect(gr, listArea.x, listArea.y, listArea.width, listArea.height);
        }
        fInvalCount = 0;
        setBackColor(gr);
        gr.fillRect(listArea.x, listArea.y + fHeaderHeight, listArea.width, listArea.height - fHeaderHeight);
        if ((fSortColumnColor != null) &&
                (fColumnWidths[0] > 0)) {
            gr.setColor(fSortColumnColor);
            gr.fillRect(listArea.x, listArea.y + fHeaderHeight,
                    fColumnWidths[0] - 1, listArea.height - fHeaderHeight);
        }
        // xOffset is reused as the first visible row; yOffset is one past the last, counting one
        // partly visible row.
        xOffset = fCurrentY;
        int yOffset = xOffset + listArea.height / fCellHeight + 1;
        if (yOffset > fList.size()) {
            yOffset = fList.size();
        }
        boolean frameFocused = MWUtils.isParentFrameActive(this);
        listArea = getListArea();
        cellRect = text;
        for (y = xOffset; y < yOffset; y++) {
            cellRect.y = listArea.y + (y - fCurrentY) * fCellHeight;
            cellRect.x = listArea.x + fCurrentX;
            cellRect.height = fCellHeight;
            cellRect.width = listArea.width;
            if (fDrawRowLines) {
                if (fHGridColor == null) {
                    gr.setColor(Decorations.getColor(Decorations.LIST_LINE));
                } else {
                    gr.setColor(fHGridColor);
                }
                gr.drawLine(cellRect.x, cellRect.y + fCellHeight, cellRect.width,
                        cellRect.y + fCellHeight);
            }
            // Column 0 is measured here, before the highlight that needs its width.
            if (cellStringWidth(y, 0) == -1) {
                String str;
                str = cellString(y, 0);
                setItemStringWidth(y, 0, fFontInfo.stringWidth(str));
                invalidated = true;
            }
            // Highlight shape: the full row width (2000 px) when full-row highlighting is on; from
            // the text start when whole-item highlighting or several columns are used; otherwise
            // just behind the column-0 text, indented by level.
            if (fDrawSelection) {
                if (isIndexSelected(y)) {
                    int newY = cellRect.y + ((fCellHeight - (fFontHeight)) / 2) + 1;
                    gr.setColor(Decorations.getColor(Decorations.SELECTION, frameFocused));
                    if (fHiliteItemHilite) {
                        gr.fillRect(0, cellRect.y + 1, 2000, cellRect.height - 1);
                    } else {
                        if (fWholeItemHilite || fColumnCount > 1) {
                            gr.fillRect(cellRect.x + fLeftMargin - 1, newY - 1, 2000,
                                    fFontHeight + 2);
                        } else {
                            gr.fillRect(cellRect.x + fLeftMargin - 1 + (level(y) * fLevelIndent),
                                    newY - 1, cellStringWidth(y, 0) + 2, fFontHeight + 2);
                        }
                    }
                }
            }
            for (column = 0, lastCount = 0; column < fColumnCount; column++) {
                gr.setColor(Color.black);
                if (cellStringWidth(y, column) == -1) {
                    setItemStringWidth(y, column, fFontInfo.stringWidth(cellString(y,
                            column)));
                    invalidated = true;
                }
                textRect.y = cellRect.y;
                textRect.height = cellRect.height;
                int deltaX = 0;
                if (column == 0) {
                    // Column-0 text starts 20 px in for tree rows or 4 px otherwise, plus the
                    // level indent. drawItem then moves it further right past any icon.
                    deltaX = (fIsTwisty ? 20 : 4) + level(y) *
                            fLevelIndent;
                }
                textRect.x = lastCount + fCurrentX + deltaX;
                if (fColumnCount > 1) {
                    textRect.width = fColumnWidths[column] - 3 - deltaX;
                } else {
                    textRect.width = 2000;
                }
                if (textRect.width < 0) {
                    textRect.width = 0;
                }
                // Each cell draws under its own clip, which is restored afterwards so the next
                // cell starts from the dirty region again.
                Shape oldClip = gr.getClip();
                setClip(gr, clipRect.x, clipRect.y, clipRect.width, clipRect.height);
                clipRect(gr, listArea.x, listArea.y, listArea.width, listArea.height);
                if (fDrawColumnLines) {
                    if (fColumnCount > 1) {
                        oldX = textRect.x + textRect.width;
                        gr.setColor(Color.gray);
                        gr.drawLine(oldX, 0, oldX, getListArea().height + fHeaderHeight);
                        gr.setColor(Color.white);
                        gr.drawLine(oldX + 1, 0, oldX + 1,
                                getListArea().height + fHeaderHeight);
                        gr.setColor(Color.black);
                    }
                }
                clipRect(gr, textRect.x, textRect.y, textRect.width, //(note -- this is in the CONTROL'S coordinates, not the item's)
                        textRect.height);
                drawItem(gr, id(y), column, textRect, frameFocused);
                setClip(gr, oldClip);
                lastCount += fColumnWidths[column];
            }
            if (fIsTwisty) {
                drawTwisty(gr, y, false);
            }
        }
        if (fAppearance != 0 && fIsTwisty) {
            drawWindowsLines(gr);
        }
        setClip(gr, clipRect.x, clipRect.y, clipRect.width, clipRect.height);
        // New string widths can change the horizontal range, so the scrollbars are recomputed
        // after drawing.
        if (invalidated) {
            redoScrollbars();
        }
        if (fDrawFrame) {
            Rectangle frameRect = getBounds();
            frameRect.x = frameRect.y = 0;
            gr.setColor(Color.black);
            // Draw the frame around the list area.
            gr.drawRect(frameRect.x, frameRect.y + fHeaderHeight, frameRect.width - 1,
                    (frameRect.height - frameRect.y - fHeaderHeight - 1));
        }
        // Paint the child components.
        super.paint(gr);
    }

    /**
     * Returns the text rectangle bufferedPaint uses for a cell: component y of the row and x from
     * the column offsets, the scroll shift and the column-0 indent. Unknown ids give null. Columns
     * past the width array add nothing to the offset.
     */
    public Rectangle getItemRect(int id, int column) {
        int index = idToIndex(id);
        Rectangle listArea = null;
        int xOffset = 0;
        if (index != -1 && index < fList.size()) {
            listArea = getListArea();
            listArea.y += (index - fCurrentY) * fCellHeight;
            listArea.x += fCurrentX;
            listArea.height = fCellHeight;
            for (int i = 0; i < column; i++) {
                if (i < fColumnWidths.length) {
                    xOffset += fColumnWidths[i];
                }
            }
            listArea = new Rectangle(listArea);
            listArea.x = xOffset + fCurrentX;
            int deltaX = 0;
            if (column == 0) {
                if (fIsTwisty) {
                    deltaX = 20 + level(index) * fLevelIndent;
                } else {
                    deltaX = 4;
                }
            }
            listArea.x += deltaX;
            if (fColumnCount > 1) {
                listArea.width = fColumnWidths[column] - 3 - deltaX;
            } else {
                listArea.width = 2000;
            }
            if (listArea.width < 0) {
                listArea.width = 0;
            }
        }
        return listArea;
    }

    /**
     * Adds a row under a parent, after the parent's last descendant, or at the end when the parent
     * has no rows after it. With parent -1, the row is appended at level 0. An unknown parent id
     * appends at level 1. Outside tree mode the child flag is forced off, and without icons the
     * icon is dropped. For example, levels [0,1,1,0] with the parent at row 0 insert at row 3.
     */
    public synchronized void add(int parentId, int itemId, String[] names, Image icon,
                                 boolean kidFlag) {
        int index = 0;
        int test;
        if (!fIsTwisty) {
            kidFlag = false;
        }
        if (!fUseIcons) {
            icon = null;
        }
        if (parentId != -1) {
            int size = fList.size();
            int parentLevel = 0;
            while ((index < size) && (parentId != id(index))) {
                index++;
            }
            if (index < size) {
                parentLevel = level(index);
            }
            boolean didInsert = false;
            if ((index + 1) < size) {
                index++;
                test = (parentLevel + 1);
                while ((index < size) && (level(index) > parentLevel)) {
                    index++;
                }
                if (index < size) {
                    ListItem newItem = new ListItem(itemId, names, icon, test, kidFlag);
                    fList.insertElementAt(newItem, index);
                    invalBelowItem(index - 1);
                    didInsert = true;
                }
            }
            if (!didInsert) {
                test = (parentLevel + 1);
                ListItem newItem = new ListItem(itemId, names, icon, test, kidFlag);
                fList.addElement(newItem);
                invalBelowItem(fList.size() - 2);
            }
        } else {
            ListItem newItem = new ListItem(itemId, names, icon, 0, kidFlag);
            fList.addElement(newItem);
            invalBelowItem(fList.size() - 2);
        }
        redoScrollbars();
    }

    public void add(int parentId, int itemId, String name, Image icon, boolean kidFlag) {
        String[] names = new String[1];
        names[0] = name;
        add(parentId, itemId, names, icon, kidFlag);
    }

    public void add(int parentId, int itemId, String name) {
        add(parentId, itemId, name, null, false);
    }

    /**
     * Gives the row the next automatic id, counting up from the value set in the constructor.
     */
    public void add(String name) {
        add(-1, fNextAvailableID++, name, null, false);
    }

    public void add(int parentId, int itemId, String name, Image icon) {
        add(parentId, itemId, name, icon, false);
    }

    public void add(int parentId, int itemId, String name, boolean kidFlag) {
        add(parentId, itemId, name, null, kidFlag);
    }

    /**
     * Inserts as a child of parentId, ahead of the child at position before in the list from
     * getChildren. That list is empty unless the parent is expanded or is -1. A negative before
     * counts as 0. When before is past the last child, or the child is not found, it falls back to
     * add, which appends after the parent's descendants.
     */
    public void insert(int parentId, int before, int itemId, String[] names, Image icon, boolean kidFlag) {
        int[] inches = getChildren(parentId);
        if (!fIsTwisty) {
            kidFlag = false;
        }
        if (!fUseIcons) {
            icon = null;
        }
        int inch = 0;
        while ((inch < fList.size()) && (id(inch) != parentId)) {
            inch++;
        }
        if (inch == fList.size()) {
            inch = -1;
        }
        int inchlevel;
        if (inch == -1) {
            inchlevel = -1;
        } else {
            inchlevel = level(inch);
        }
        int miles;
        if (before >= inches.length || inches.length == 0) {
            add(parentId, itemId, names, icon, kidFlag);
            return;
        }
        if (before < 0) {
            before = 0;
        }
        // miles is the id of the sibling to insert before. It is searched for from the row after
        // the parent.
        miles = inches[before];
        int inch2 = inch + 1;
        while ((inch2 < fList.size()) && (id(inch2) != miles)) {
            inch2++;
        }
        if (inch2 == fList.size()) {
            add(parentId, itemId, names, icon, kidFlag);
            return;
        }
        ListItem newItem = new ListItem(itemId, names, icon, inchlevel + 1, kidFlag);
        fList.insertElementAt(newItem, inch2);
        invalBelowItem(inch2 - 1);
        redoScrollbars();
    }

    public void insert(int parentId, int before, int itemId, String name, Image icon, boolean kidFlag) {
        String names[] = new String[1];
        names[0] = name;
        insert(parentId, before, itemId, names, icon, kidFlag);
    }

    /**
     * Inserts the new row at the position of itemId, always at level 0. With -1 it appends at the
     * end. An unknown itemId inserts nothing but still recomputes the scrollbars.
     */
    public void insertBefore(int itemId, int newItemId, String[] names, Image icon, boolean kidFlag) {
        if (!fIsTwisty) {
            kidFlag = false;
        }
        if (!fUseIcons) {
            icon = null;
        }
        if (itemId != -1) {
            int size = fList.size();
            for (int index = 0; index < size; index++) {
                if (itemId == id(index)) {
                    ListItem newItem = new ListItem(newItemId, names, icon, 0, kidFlag);
                    fList.insertElementAt(newItem, index);
                    invalBelowItem(index - 1);
                    break;
                }
            }
        } else {
            ListItem newItem = new ListItem(newItemId, names, icon, 0, kidFlag);
            fList.addElement(newItem);
            invalBelowItem(-1);
        }
        redoScrollbars();
    }

    public void insertBefore(int itemId, int newItemId, String name, Image icon, boolean kidFlag) {
        String names[] = new String[1];
        names[0] = name;
        insertBefore(itemId, newItemId, names, icon, kidFlag);
    }

    public void insertBefore(int itemId, int newItemId, String name) {
        insertBefore(itemId, newItemId, name, null, false);
    }

    public void insertBefore(int itemId, int newItemId, String name, Image icon) {
        insertBefore(itemId, newItemId, name, icon, false);
    }

    public void insertBefore(int itemId, int newItemId, String name, boolean kidFlag) {
        insertBefore(itemId, newItemId, name, null, kidFlag);
    }

    public void setItemIcon(int id, Image icon) {
        int index = idToIndex(id);
        if (index != -1) {
            setIconIndex(index, icon);
            invalIndex(index);
        }
    }

    /**
     * Swaps two icons in every row, comparing by reference. Nothing is repainted here.
     */
    public void swapIcons(Image fromIcon, Image toIcon) {
        for (int i = 0; i < fList.size(); i++) {
            Image icon = getIndexIcon(i);
            if (icon == fromIcon) {
                setIconIndex(i, toIcon);
            } else {
                if (icon == toIcon) {
                    setIconIndex(i, fromIcon);
                }
            }
        }
    }

    public void setAlignHeaderWithText(boolean alignHeaderWithText) {
        fAlignHeaderWithText = alignHeaderWithText;
    }

    /**
     * Turns the header on and copies the labels. More than one label turns on alignment with the
     * text. The header height becomes font height + 5, and a changed height re-runs setBounds to
     * move the scrollbars.
     */
    public void setHeader(String[] header) {
        fUseHeader = true;
        fHeaders = header.clone();
        if (header.length > 1) {
            fAlignHeaderWithText = true;
        }
        checkFontInfo();
        int oldHeader = fHeaderHeight;
        fHeaderHeight = fFontHeight + 5;
        if (oldHeader != fHeaderHeight) {
            Rectangle bounds = getBounds();
            setBounds(bounds.x, bounds.y, bounds.width, bounds.height);
        }
        repaint(5);
    }

    public void setHeader(String header) {
        String[] headers = new String[1];
        headers[0] = header;
        setHeader(headers);
    }

    public String getHeader() {
        if (fHeaders != null) {
            return fHeaders[0];
        } else {
            return null;
        }
    }

    /**
     * Copies into the existing width array, so widths may not be longer than the column count; a
     * shorter array leaves the remaining columns as they were. setBounds then lays out the
     * scrollbars again.
     */
    public void setColumnWidths(int[] widths) {
        System.arraycopy(widths, 0, fColumnWidths, 0, widths.length);
        Rectangle bounds = getBounds();
        setBounds(bounds.x, bounds.y, bounds.width, bounds.height);
    }

    /**
     * Returns the live array, so changes a caller makes affect layout and painting directly.
     */
    public int[] getColumnWidths() {
        return fColumnWidths;
    }

    public Dimension getMinimumSize() {
        return new Dimension(40, 40);
    }

    public Dimension getPreferredSize() {
        int height = fList.size() * fCellHeight;
        return new Dimension(200, 60);
    }

    public Color getSortColumnColor() {
        return fSortColumnColor;
    }

    public void setSortColumnColor(Color color) {
        fSortColumnColor = color;
    }

    public Color getHGridColor() {
        return fHGridColor;
    }

    public void setHGridColor(Color color) {
        fHGridColor = color;
    }

    public Color getListColor() {
        return fListColor;
    }

    public void setListColor(Color color) {
        fListColor = color;
    }

    public boolean getDrawSelection() {
        return fDrawSelection;
    }

    public void setDrawSelection(boolean draw) {
        fDrawSelection = draw;
    }

    public void setWholeItemHilite(boolean hilite) {
        fWholeItemHilite = hilite;
    }

    public void setWholeItemSelect(boolean wholeItem) {
        fWholeItemSelect = wholeItem;
    }

    public void setDrawFrame(boolean draw) {
        if (fDrawFrame != draw) {
            fDrawFrame = draw;
            repaint(5);
        }
    }

    public void setMultiSelection(boolean multi) {
        fMultiSelection = multi;
    }

    public boolean getMultiSelection() {
        return fMultiSelection;
    }

    public void setImmediateClick(boolean immediate) {
        fImmediateClick = immediate;
    }

    public boolean getImmediateClick() {
        return fImmediateClick;
    }

    public void setScrollOnTwist(boolean yes) {
        fScrollOnTwist = yes;
    }

    public boolean getScrollOnTwist() {
        return fScrollOnTwist;
    }

    public boolean hasSelection() {
        if (getFirstSelectedItem() == -1) {
            return false;
        }
        return true;
    }

    public int getLastItem() {
        if (fList.size() > 0) {
            return id(fList.size() - 1);
        }
        return -1;
    }

    /**
     * Also resets the walk cursor to 1, so getNextItem() continues from the second row until it
     * returns -1.
     */
    public int getFirstItem() {
        fNextItem = 1;
        if (fList.size() > 0) {
            return id(0);
        }
        return -1;
    }

    /**
     * Neighbours in display order, whatever their tree level; -1 at the ends or for unknown ids.
     */
    public int getPreviousItem(int id) {
        int index = idToIndex(id);
        if (index != -1) {
            if (index > 0) {
                return id(index - 1);
            }
        }
        return -1;
    }

    public int getNextItem(int id) {
        int index = idToIndex(id);
        if (index != -1) {
            if (index < (fList.size() - 1)) {
                return id(index + 1);
            }
        }
        return -1;
    }

    public int getNextItem() {
        int retVal = -1;
        if (fNextItem < fList.size()) {
            retVal = id(fNextItem);
            fNextItem++;
        }
        return retVal;
    }

    public int getFirstSelectedItem() {
        int index = 0;
        while (index < fList.size()) {
            if (isIndexSelected(index)) {
                return id(index);
            }
            index++;
        }
        return -1;
    }

    /**
     * Returns the first selected row after the given id. It gives -1 when the id is -1, unknown,
     * or the last selected row.
     */
    public int getNextSelectedItem(int itemId) {
        boolean foundIt = false;
        if (itemId == -1) {
            return -1;
        }
        int index = 0;
        while (index < fList.size()) {
            if ((isIndexSelected(index)) && (foundIt)) {
                return id(index);
            }
            if (id(index) == itemId) {
                foundIt = true;
            }
            index++;
        }
        return -1;
    }

    /**
     * The parent is the nearest earlier row one level up. For example, levels [0,1,2] give row 1
     * as the parent of row 2. Top-level and unknown ids give -1.
     */
    public int getParentId(int childId) {
        int parentLevel;
        int parentId = -1;
        for (int index = 0; index < fList.size(); index++) {
            if (id(index) == childId) {
                parentLevel = level(index) - 1;
                if (parentLevel >= 0) {
                    for (int test = index - 1; test >= 0; test--) {
                        if (level(test) == parentLevel) {
                            parentId = id(test);
                            break;
                        }
                    }
                } else {
                    return parentId;
                }
            }
        }
        return parentId;
    }

    public boolean itemExists(int itemId) {
        int index = idToIndex(itemId);
        if (index != -1) {
            return true;
        }
        return false;
    }

    public String getItemString(int id, int column) {
        int index = idToIndex(id);
        if (index != -1) {
            return cellString(index, column);
        }
        return null;
    }

    public String getItemString(int id) {
        return getItemString(id, 0);
    }

    /**
     * Marks the width as stale so the next paint measures it again, which may also resize the
     * horizontal scrollbar, and repaints the row's text.
     */
    public void setItemString(int id, int column, String str) {
        int index = idToIndex(id);
        if (index != -1) {
            setCellString(index, column, str);
            setItemStringWidth(index, column, -1);
            invalItemString(index);
        }
    }

    public void setItemString(int id, String str) {
        setItemString(id, 0, str);
    }

    public synchronized void remove(int itemId) {
        int index = idToIndex(itemId);
        if (index != -1) {
            deleteIndex(index);
        }
    }

    public int getRows() {
        return fList.size();
    }

    public int getColumns() {
        return fColumnCount;
    }

    public void setDrawColumnLines(boolean draw) {
        if (fDrawColumnLines != draw) {
            fDrawColumnLines = draw;
            repaint(5);
        }
    }

    public void setDrawRowLines(boolean draw) {
        if (fDrawRowLines != draw) {
            fDrawRowLines = draw;
            repaint(5);
        }
    }

    public void setHiliteItemHilite(boolean draw) {
        if (fHiliteItemHilite != draw) {
            fHiliteItemHilite = draw;
            repaint(5);
        }
    }

    /**
     * Scrollbars follow the component's visibility only when they have a range.
     */
    public void setVisible(boolean visible) {
        super.setVisible(visible);
        if (fHScroll.getMinimum() != fHScroll.getMaximum()) {
            fHScroll.setVisible(visible);
        }
        if (fVScroll.getMinimum() != fVScroll.getMaximum()) {
            fVScroll.setVisible(visible);
        }
    }

    public void setEnabled(boolean enabled) {
        if (enabled != isEnabled()) {
            super.setEnabled(enabled);
            fHScroll.setEnabled(enabled);
            fVScroll.setEnabled(enabled);
        }
    }

    /**
     * Scrolls the least amount that makes the last selected row fully visible, then tells the
     * listener if the top row changed. For example, top 10, 8 visible rows and row 20 give a new
     * top of 20 - (10 + 7) + 10 = 13.
     */
    public void showLastSelectedItem() {
        int itemIndex = getLastSelectedIndex();
        int viewPortHeight = getListArea().height / fCellHeight;
        int oldY = fCurrentY;
        if (itemIndex < fCurrentY) {
            fCurrentY = itemIndex;
            fVScroll.setValue(fCurrentY);
            repaint(5);
        } else {
            if (itemIndex > fCurrentY + viewPortHeight - 1) {
                fCurrentY += itemIndex - (fCurrentY + viewPortHeight - 1);
                fVScroll.setValue(fCurrentY);
                repaint(5);
            }
        }
        if (fCurrentY != oldY) {
            processMWTListEvent(new MWTListEvent(this, 3, fCurrentX,
                    fCurrentY));
        }
    }

    /**
     * Brings the first selected row into view. With ignoreBottom true, any row below the top is
     * scrolled up to the top; otherwise it is scrolled only as far as needed to appear at the
     * bottom.
     */
    public void showFirstSelectedItem(boolean ignoreBottom) {
        int offset;
        int selectedIndex = getFirstSelectedIndex();
        int viewPortHeight = getListArea().height / fCellHeight;
        int oldY = fCurrentY;
        if (ignoreBottom) {
            offset = 0;
        } else {
            offset = viewPortHeight - 1;
        }
        if (selectedIndex < fCurrentY) {
            fCurrentY = selectedIndex;
            fVScroll.setValue(fCurrentY);
            repaint(5);
        } else {
            if (selectedIndex > fCurrentY + offset) {
                fCurrentY += selectedIndex - (fCurrentY + offset);
                fVScroll.setValue(fCurrentY);
                repaint(5);
            }
        }
        if (fCurrentY != oldY) {
            processMWTListEvent(new MWTListEvent(this, 3, fCurrentX,
                    fCurrentY));
        }
    }

    public void showFirstSelectedItem() {
        showFirstSelectedItem(false);
    }

    /**
     * Counts direct children only, one level deeper, within the item's run of descendants.
     */
    private int childCount(int index) {
        int count = 0;
        int level = level(index);
        for (int i = index + 1; i < fList.size() && level(i) > level; i++) {
            if (level(i) == level + 1) {
                count++;
            }
        }
        return count;
    }

    /**
     * After an expand, scrolls so the item and as many of its children as fit, at most a screenful
     * minus one, are visible, and returns true if it scrolled. For example, 10 visible rows, the
     * item 7 rows below the top and 5 children give currentCount 2, so the top moves to index - 4,
     * leaving the item fifth and its children beneath it.
     */
    private boolean showChildren(int index) {
        int visibleItems = getListArea().height;
        if (!fHScroll.isVisible())
            visibleItems -= 16;

        visibleItems /= fCellHeight;
        int currentCount = visibleItems - (index - fCurrentY + 1);
        int count = childCount(index);
        if (count + 1 > visibleItems) {
            count = visibleItems - 1;
        }
        if (currentCount < count) {
            fCurrentY = index + count - visibleItems + 1;
            fVScroll.setValue(fCurrentY);
            repaint(5);
            processMWTListEvent(new MWTListEvent(this,
                    3, fCurrentX, fCurrentY));
            return true;
        }
        return false;
    }

    /**
     * Sets up margins, the row Vector, the input listeners and both scrollbars, hidden with empty
     * ranges until setBounds and redoScrollbars size them. Row lines default on only for
     * appearance 0. setFont comes last because it walks fList and measures the font.
     */
    public MWTList(boolean hasIcons, boolean hasTwisty, int columns) {
        setLayout(null);
        fUseIcons = hasIcons;
        fIsTwisty = hasTwisty;
        if (fIsTwisty) {
            fLeftMargin = TWISTY_WIDTH + 6;
        } else {
            fLeftMargin = 4;
        }
        if (fUseIcons) {
            fLeftMargin += ICON_WIDTH + 4;
        }
        fList = new Vector<>();
        addMouseListener(this);
        addMouseMotionListener(this);
        addKeyListener(this);
        fHScroll = new MWScrollbar(MWScrollbar.HORIZONTAL);
        fHScroll.setValues(0, 0, 0, 0);
        fHScroll.setVisible(false);
        add(fHScroll);
        fVScroll = new MWScrollbar(MWScrollbar.VERTICAL);
        fVScroll.setValues(0, 0, 0, 0);
        fVScroll.setVisible(false);
        add(fVScroll);
        fVScroll.addAdjustmentListener(this);
        fHScroll.addAdjustmentListener(this);
        fHScroll.setUnitIncrement(1);
        fVScroll.setUnitIncrement(1);
        fHScroll.setBlockIncrement(5);
        fPopListener = null;
        fColumnCount = columns;
        fHeaders = new String[fColumnCount];
        fColumnWidths = new int[fColumnCount];
        fHeaderHeight = 0;
        fListColor = null;
        fHGridColor = null;
        fSortColumnColor = null;
        fDrawSelection = true;
        fWholeItemHilite = false;
        fWholeItemSelect = false;
        fMultiSelection = false;
        fDrawColumnLines = true;
        fHiliteItemHilite = false;
        fDrawFrame = true;
        fImmediateClick = false;
        fScrollOnTwist = true;
        fAppearance = PlatformInfo.getAppearance();
        if (fAppearance != 0) {
            fDrawRowLines = false;
        } else {
            fDrawRowLines = true;
        }
        fLastClickedItem = -1;
        fLastClickTime = 0;
        fCurrentX = fCurrentY = 0;
        fNextAvailableID = 200300;
        addFocusListener(new FocusHandler());
        fOffscreen = new Offscreen(this);
        setFont(new Font("Monospaced", Font.PLAIN, 12));
    }

    /**
     * The shorter constructors default to no icons, no tree and one column.
     */
    public MWTList(boolean hasIcons, boolean hasTwisty) {
        this(hasIcons, hasTwisty, 1);
    }

    public MWTList(boolean hasIcons, int columns) {
        this(hasIcons, false, columns);
    }

    public MWTList(int columns) {
        this(false, false, columns);
    }

    public MWTList(boolean hasIcons) {
        this(hasIcons, false, 1);
    }

    public MWTList() {
        this(false, false, 1);
    }
}
