/*
 * Keeps an ordered list of tab labels and one selected index, lays the tabs out along the strip,
 * and paints and hit-tests them from the same bounds. tabBounds alone turns labels, font, style
 * and scroll offset into rectangles, and paint, the mouse handling and scrollToSelection all read
 * it, so they agree. Changes to items, font, orientation or style invalidate the component so the
 * layout asks again for getPreferredSize; selection and scroll changes only repaint. A mouse press
 * on an unselected tab selects it and then notifies the item listeners.
 */
package com.mathworks.mwt;

import com.mathworks.mwt.decorations.Decorations;

import java.awt.AWTEvent;
import java.awt.AWTEventMulticaster;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.ItemSelectable;
import java.awt.Rectangle;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseEvent;
import java.util.Vector;

/**
 * A strip of labelled tabs, one of them selected, drawn along one side of a pane (MWTabPanel
 * keeps one in step with its cards). Like a Choice it holds string items; pressing a tab selects
 * it and tells the item listeners, with the tab's label as the item. Selecting from code tells
 * nobody.
 * <p>
 * The orientation (TOP, LEFT, BOTTOM, RIGHT) and the style (DIALOG, DOCUMENT, DOCUMENT_OVERLAP)
 * are those of MWTabPanel. A scrollable strip keeps the selected tab in view by shifting the
 * tabs along the strip.
 */
public class MWTab extends MWComponent implements ItemSelectable {
    /**
     * Extra length given to each tab beyond its label width, used by both tabBounds and
     * getPreferredSize so the preferred length fits every tab.
     */
    private static final int TAB_PAD = 16;
    /**
     * Margin in pixels between the strip's border and the tabs, on both axes.
     */
    private static final int EDGE = 2;

    private Vector fItems = new Vector();
    /**
     * -1 only while there are no items; adding the first item selects it, and remove keeps the
     * index in range.
     */
    private int fSelected = -1;
    private int fOrientation;
    private int fStyle;
    private boolean fScrollable;
    /**
     * Pixels the tabs are shifted back along the strip; tabBounds subtracts it from every tab's
     * start, and only scrollToSelection and setScrollable change it.
     */
    private int fScrollOffset;
    private int fSelectedTabColor = Decorations.WINDOW_BG;
    /**
     * Chain built by AWTEventMulticaster, null while nobody listens; transient, so listeners are
     * not serialized with the component.
     */
    private transient ItemListener fItemListener;

    public MWTab() {
        this(MWTabPanel.TOP, MWTabPanel.DIALOG);
    }

    public MWTab(int orientation, int style) {
        fOrientation = orientation;
        fStyle = style;
        setFont(Decorations.getFont(Decorations.FONT_CONTROL));
        enableEvents(AWTEvent.MOUSE_EVENT_MASK);
    }

    public void add(String item) {
        addItem(item);
    }

    public void addItem(String item) {
        fItems.addElement(item);
        // The first item becomes selected without any listener being told.
        if (fSelected < 0)
            fSelected = 0;
        changed();
    }

    public void setItem(String item, int index) {
        fItems.setElementAt(item, index);
        changed();
    }

    public String getItem(int index) {
        return (String) fItems.elementAt(index);
    }

    public int getItemCount() {
        return fItems.size();
    }

    public void remove(int index) {
        fItems.removeElementAt(index);
        // Moves the selection back when a tab before it goes, or when the selected last tab goes.
        // Example: A, B, C with C selected (2); removing A gives 1, still C; removing C instead
        // gives 1, now B. Removing a selected middle tab keeps the index, so the next tab becomes
        // selected; removing the only item leaves -1.
        if (fSelected >= fItems.size() || (index < fSelected))
            fSelected--;
        if (fSelected < 0 && fItems.size() > 0)
            fSelected = 0;
        changed();
    }

    public void select(int index) {
        // Out-of-range indexes and the current selection are ignored with no repaint, and no
        // listener is told here.
        if (index >= 0 && index < fItems.size() && index != fSelected) {
            fSelected = index;
            scrollToSelection();
            repaint();
        }
    }

    public void select(String item) {
        // indexOf gives the first equal label, or -1 for an unknown one, which the range check in
        // select(int) then ignores.
        select(fItems.indexOf(item));
    }

    public int getSelectedIndex() {
        return fSelected;
    }

    public String getSelectedItem() {
        return (fSelected < 0) ? null : getItem(fSelected);
    }

    public Object[] getSelectedObjects() {
        // Null when nothing is selected, otherwise a one-element array holding the selected label.
        return (fSelected < 0) ? null : new Object[] { getItem(fSelected) };
    }

    public int getOrientation() {
        return fOrientation;
    }

    public void setOrientation(int orientation) {
        fOrientation = orientation;
        changed();
    }

    public int getStyle() {
        return fStyle;
    }

    public void setStyle(int style) {
        fStyle = style;
        changed();
    }

    public boolean isScrollable() {
        return fScrollable;
    }

    public void setScrollable(boolean scrollable) {
        fScrollable = scrollable;
        // The offset restarts at zero, so turning scrolling off shows the strip from its start,
        // while turning it on brings the selection back into view.
        fScrollOffset = 0;
        scrollToSelection();
        repaint();
    }

    /**
     * The color id (a Decorations color) of the selected tab in the document styles.
     */
    public int getSelectedTabColor() {
        return fSelectedTabColor;
    }

    public void setSelectedTabColor(int colorId) {
        fSelectedTabColor = colorId;
        repaint();
    }

    public void setFont(Font font) {
        // Also reached from the constructor; tab lengths and thickness depend on the font, so the
        // layout is invalidated.
        super.setFont(font);
        changed();
    }

    public synchronized void addItemListener(ItemListener l) {
        fItemListener = AWTEventMulticaster.add(fItemListener, l);
    }

    public synchronized void removeItemListener(ItemListener l) {
        fItemListener = AWTEventMulticaster.remove(fItemListener, l);
    }

    private boolean isHorizontal() {
        return fOrientation == MWTabPanel.TOP || fOrientation == MWTabPanel.BOTTOM;
    }

    private int thickness() {
        FontMetrics fm = getFontMetrics(getFont());
        // Depth of the strip: the font's full line height, both edge margins and six more pixels.
        return fm.getMaxAscent() + fm.getMaxDescent() + 2 * EDGE + 6;
    }

    /**
     * The bounds of every tab, along the strip from its start.
     */
    private Rectangle[] tabBounds() {
        int n = fItems.size();
        Rectangle[] r = new Rectangle[n];
        FontMetrics fm = getFontMetrics(getFont());
        Dimension size = getSize();
        // Uses the actual size rather than thickness(), so tabs fill whatever depth the layout
        // gave.
        int thick = isHorizontal() ? size.height : size.width;
        // Only in DOCUMENT_OVERLAP does each tab grow by half the depth while the next starts that
        // much earlier, so neighbours overlap. Example: depth 24 gives overlap 12; a label 40 wide
        // makes a tab 68 long, and the next tab starts 56 further on.
        int overlap = (fStyle == MWTabPanel.DOCUMENT_OVERLAP) ? thick / 2 : 0;
        // Tabs start after the margin, moved back by the scroll offset; a scrolled-away tab gets a
        // start below EDGE, possibly negative.
        int pos = EDGE - fScrollOffset;
        for (int i = 0; i < n; i++) {
            int len = fm.stringWidth(getItem(i)) + TAB_PAD + overlap;
            if (isHorizontal())
                r[i] = new Rectangle(pos, EDGE, len, thick - 2 * EDGE);
            else
                r[i] = new Rectangle(EDGE, pos, thick - 2 * EDGE, len);
            pos += len - overlap;
        }
        return r;
    }

    private void scrollToSelection() {
        // Nothing to do unless scrolling is on and a tab exists to index in the bounds.
        if (!fScrollable || fSelected < 0)
            return;
        Rectangle[] r = tabBounds();
        Dimension size = getSize();
        int length = isHorizontal() ? size.width : size.height;
        int start = isHorizontal() ? r[fSelected].x : r[fSelected].y;
        int len = isHorizontal() ? r[fSelected].width : r[fSelected].height;
        // A tab cut off at the start is moved to begin exactly at EDGE: start -30 lowers the
        // offset by 32. A tab past the far end is moved back until its end meets length - EDGE,
        // but never so far that its start passes EDGE. Example: length 200, start 150, width 80
        // shifts by 32; a tab 300 wide at 150 shifts only 148, showing its start.
        if (start < EDGE)
            fScrollOffset -= EDGE - start;
        else if (start + len > length - EDGE)
            fScrollOffset += Math.min(start + len - (length - EDGE), start - EDGE);
    }

    private void changed() {
        // invalidate makes the next layout ask for the new preferred size; repaint redraws with
        // the new bounds.
        invalidate();
        repaint();
    }

    public Dimension getPreferredSize() {
        int thick = thickness();
        // Preferred length is both margins, plus each label width and TAB_PAD, plus one overlap
        // for the last tab, matching where tabBounds ends the last tab at zero scroll. Example:
        // labels 40 and 60 wide, no overlap: 4 + 56 + 76 = 136.
        int length = 2 * EDGE;
        FontMetrics fm = getFontMetrics(getFont());
        int overlap = (fStyle == MWTabPanel.DOCUMENT_OVERLAP) ? thick / 2 : 0;
        for (int i = 0; i < fItems.size(); i++)
            length += fm.stringWidth(getItem(i)) + TAB_PAD;
        if (fItems.size() > 0)
            length += overlap;
        return isHorizontal() ? new Dimension(length, thick) : new Dimension(thick, length);
    }

    public Dimension getMinimumSize() {
        return getPreferredSize();
    }

    public void processMouseEvent(MouseEvent e) {
        if (e.getID() == MouseEvent.MOUSE_PRESSED && isEnabled()) {
            Rectangle[] r = tabBounds();
            // The selected tab is drawn on top, so it is hit first.
            int hit = (fSelected >= 0 && r[fSelected].contains(e.getPoint())) ? fSelected : -1;
            // Otherwise the lowest index whose bounds hold the point wins; paint draws unselected
            // tabs from last to first, so where tabs overlap the lower index is the one on top.
            for (int i = 0; hit < 0 && i < r.length; i++)
                if (r[i].contains(e.getPoint()))
                    hit = i;
            // Pressing the selected tab does nothing; listeners hear only of a change made by the
            // mouse, after select has moved the selection.
            if (hit >= 0 && hit != fSelected) {
                select(hit);
                // Read once into a local so the field cannot become null between the check and the
                // call.
                ItemListener l = fItemListener;
                if (l != null)
                    l.itemStateChanged(new ItemEvent(this, ItemEvent.ITEM_STATE_CHANGED,
                                                     getItem(hit), ItemEvent.SELECTED));
            }
        }
        // Passed on after the handling above so mouse listeners still receive the press.
        super.processMouseEvent(e);
    }

    public void update(Graphics g) {
        // Paints over the old contents without clearing them first.
        paint(g);
    }

    public void paint(Graphics g) {
        Rectangle[] r = tabBounds();
        g.setFont(getFont());
        boolean dialog = fStyle == MWTabPanel.DIALOG;
        // Unselected tabs go from last to first, so each lower index covers its neighbour; the
        // selected tab is drawn after them all, on top.
        for (int i = r.length - 1; i >= 0; i--) {
            if (i != fSelected)
                drawTab(g, i, r[i], false, dialog);
        }
        Dimension size = getSize();
        Rectangle all = new Rectangle(0, 0, size.width, size.height);
        // With no selection the edge gets the empty span 0..0; otherwise start and end bound the
        // selected tab along the strip, scroll included.
        int start = 0, end = 0;
        if (fSelected >= 0) {
            drawTab(g, fSelected, r[fSelected], true, dialog);
            start = isHorizontal() ? r[fSelected].x : r[fSelected].y;
            end = start + (isHorizontal() ? r[fSelected].width : r[fSelected].height);
        }
        if (dialog)
            Decorations.drawDialogTabEdge(g, all, start, end, fOrientation);
        else
            Decorations.drawDocumentTabEdge(g, all, start, end, fOrientation);
    }

    private void drawTab(Graphics g, int index, Rectangle r, boolean selected, boolean dialog) {
        if (dialog)
            Decorations.drawDialogTab(g, getItem(index), r, selected, fOrientation, false, this);
        else
            Decorations.drawDocumentTab(g, getItem(index), r,
                                        selected ? fSelectedTabColor : Decorations.CONTROL,
                                        fOrientation, false, this);
    }
}
