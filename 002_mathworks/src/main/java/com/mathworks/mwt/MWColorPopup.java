/*
 * Shows a floating grid of color swatches from which the user picks one color with the mouse.
 * Colors are kept as ARGB ints in the order they were added and are laid out row by row. The grid
 * width is either fixed or derived from the color count, and the same cell geometry drives layout,
 * painting and hit testing. Two indexes are shared: the selected cell and the highlighted cell
 * under the pointer. Mouse movement moves the highlight and repaints only the two cells it
 * affects; releasing the button makes the highlight the selection, collapses the floater and sends
 * the chosen Color to item listeners.
 */
package com.mathworks.mwt;

import com.mathworks.mwt.decorations.Decorations;
import com.mathworks.mwt.floater.FloaterCanvas;
import com.mathworks.util.IntBuffer;
import com.mathworks.util.PlatformInfo;

import java.awt.AWTEventMulticaster;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.ItemSelectable;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;

public class MWColorPopup extends FloaterCanvas implements MouseListener, MouseMotionListener, ItemSelectable
{
    /**
     * An all-zero ARGB value. A cell holding exactly this value is drawn as a gray square marked
     * with two offset outlines instead of a filled swatch. It is also what getColorAsInt returns
     * for an index out of range.
     */
    public static final int TRANSPARENT_COLOR = 0x00000000;
    /**
     * A grid width of this value means the column count is derived from the number of colors
     * rather than fixed.
     */
    public static final int AUTO_SIZE = 0;
    public static final int NO_ITEM = -1;

    private static final int ALPHA_MASK = 0xFF000000;
    private static final int MIN_GRID_SPACING = 2;
    private static final int MIN_CELL_SIZE = 8;
    private static final int BEVEL_SIZE = 2;
    
    /**
     * Starts with no colors and no selection, and listens to its own mouse events so the highlight
     * can track the pointer.
     */
    public MWColorPopup() {
        fBevelSize = BEVEL_SIZE;
        fColors = new IntBuffer(32, 32);
        fSelectedIndex = NO_ITEM;
        addMouseListener(this);
        addMouseMotionListener(this);
    }
    
    private int fGridSize = AUTO_SIZE;
    private int fCellSize = MIN_CELL_SIZE;
    private int fBevelSize;
    /**
     * Gap between cells, in pixels. Each cell's gray frame is this many pixels wide and overlaps
     * its neighbors' frames. The selection outline in paint is inset by this value minus two,
     * which is why the setter refuses values below MIN_GRID_SPACING.
     */
    private int fMargin = MIN_GRID_SPACING;

    private IntBuffer fColors;
    /**
     * The selected index is NO_ITEM only until the first color is added. The highlighted index
     * falls back to the selected one whenever the pointer is not over a valid cell.
     */
    private int fSelectedIndex, fHilitedIndex;

    private transient ItemListener fItemListener;
    
    public int getGridWidth()
    {
        return fGridSize;
    }
    
    /**
     * Negative widths are ignored, and zero switches back to AUTO_SIZE.
     */
    public void setGridWidth(int gridWidth)
    {
        if (gridWidth >= 0)
            fGridSize = gridWidth;
    }
    
    public int getCellSize()
    {
        return fCellSize;
    }

    public void setCellSize(int cellSize)
    {
        if (cellSize >= MIN_CELL_SIZE)
            fCellSize = cellSize;
    }
    
    public int getGridSpacing()
    {
        return fMargin;
    }
    
    public void setGridSpacing(int gridSpacing)
    {
        if (gridSpacing >= MIN_GRID_SPACING)
            fMargin = gridSpacing;
    }

    /**
     * Resets the highlight to the current selection so that a highlight left over from an earlier
     * showing is not painted.
     */
    public void show(Component inv, int x, int y)
    {
        fHilitedIndex = fSelectedIndex;
        super.show(inv, x, y);
    }
    
    /**
     * The first color added becomes the selection, so after any add the selected index points at a
     * real color.
     */
    public void addColor(int argb)
    {
        fColors.append(argb);
        if (fSelectedIndex == NO_ITEM)
            fSelectedIndex = 0;
    }
    
    public void addColor(Color color)
    {
        addColor(color.getRGB());
    }

    /**
     * Indexes out of range, including NO_ITEM, yield TRANSPARENT_COLOR instead of an exception.
     */
    public int getColorAsInt(int index)
    {
        int rgb = TRANSPARENT_COLOR;
        if (index >= 0 && index < fColors.length())
            rgb = fColors.getAt(index);
        return rgb;
    }

    /**
     * The Color(int) constructor ignores alpha, so the result is always opaque, and
     * TRANSPARENT_COLOR comes back as opaque black.
     */
    public Color getColor(int index)
    {
        return new Color(getColorAsInt(index));
    }

    public int getSelectedColorAsInt()
    {
        return getColorAsInt(getSelectedIndex());
    }
    
    public Color getSelectedColor()
    {
        return getColor(getSelectedIndex());
    }
    
    public int getSelectedIndex()
    {
        return fSelectedIndex;
    }

    /**
     * Indexes outside the current color list are ignored, and the selection stays as it was.
     */
    public void setSelectedIndex(int selectedIndex)
    {
        if (selectedIndex >= 0 && selectedIndex < fColors.length())
            fSelectedIndex = selectedIndex;
    }
    
    /**
     * In auto mode the column count is the rounded square root of the color count, and the row
     * count is the quotient rounded up. For example, 10 colors give round(3.16) = 3 columns, and
     * 10/3 = 3 plus 1 for the remainder, so 4 rows.
     */
    private Dimension gridSize()
    {
        Dimension size = new Dimension(0, 0);
        
        if (fGridSize == AUTO_SIZE)
            size.width = (int) Math.round(Math.sqrt(fColors.length()));
        else
            size.width = fGridSize;
        size.height = fColors.length() / size.width;
        if (fColors.length() % size.width != 0)
            size.height += 1;
        
        return size;
    }
    
    /**
     * Each cell takes cell size plus spacing, with one more spacing for the far edge and a bevel
     * on both sides. For example, 3 columns of 8-pixel cells with spacing 2 and bevel 2 give 3*10
     * + 2 + 4 = 36. One more pixel is added when the appearance code is 0, to match the extra
     * border lines that paint draws.
     */
    public Dimension getPreferredSize() 
    {
        int adjustment = 0;
        if (PlatformInfo.getAppearance() == 0)
            adjustment = 1;

        Dimension size = gridSize();
        size.width *= fCellSize + fMargin;
        size.width += fMargin + 2*fBevelSize + adjustment;
        size.height *= fCellSize + fMargin;
        size.height += fMargin + 2*fBevelSize + adjustment;

        return size;
    }
    
    /**
     * Cells sit on a stride of cell size plus spacing, but each drawn square is cell size plus
     * twice the spacing wide, so neighboring frames overlap by one spacing. Grid positions past
     * the last color are filled plain gray.
     */
    private void drawCell(Graphics g, int index)
    {
        int gridWidth = gridSize().width;
        int left = (index % gridWidth) * (fCellSize + fMargin) + fBevelSize;
        int top = (index / gridWidth) * (fCellSize + fMargin) + fBevelSize;
        
        Color black = Color.black;
        Color gray = Decorations.getColor(Decorations.CONTROL);
        Color white = Decorations.getColor(Decorations.CONTROL_SH);

        int size = fCellSize + 2*fMargin;
        
        if (index < fColors.length())
        {
            int color = fColors.getAt(index);
            // first gray out the margin frame
            g.setColor(gray);
            // Draws one gray outline per pixel of spacing, each one pixel further in and two
            // pixels smaller. With spacing 2 and cell 8 the square shrinks from 12 to 8 while left
            // and top move in by 2, which leaves exactly the cell area.
            for (int j = 0; j < fMargin; j++) {
                g.drawRect(left++, top++, size-1, size-1);
                size -= 2;
            }
            if (color != TRANSPARENT_COLOR)
            {
                // Draw a black border
                g.setColor(black);
                g.drawRect(left, top, size-1, size-1);
                
                // Fill the middle
                g.setColor(new Color(color));
                g.fillRect(left+1, top+1, size-2, size-2);
            }
            else // TRANSPARENT COLOR
            {
                // Fill with gray and mark with two offset squares
                g.fillRect(left, top, size, size);
                // The fill just above still uses gray from the frame loop. The two black outlines
                // are each three pixels smaller than the cell and are offset from each other by
                // two pixels.
                g.setColor(black);
                g.drawRect(left, top, size-3, size-3);
                g.drawRect(left+2, top+2, size-3, size-3);
            }
        }
        else {
            g.setColor(gray);
            g.fillRect(left, top, size, size);
        }
    }
    
    /**
     * Paints the whole popup. paintOneCell also calls this, with a clip set, so that only one
     * cell's pixels change.
     */
    public void paint(Graphics g)
    {
        Color black = Color.black;
        Color gray = Decorations.getColor(Decorations.CONTROL);

        int w = getSize().width;
        int h = getSize().height;
        Dimension gridSize = gridSize();
        
        int adjustment = 0;
        if (PlatformInfo.getAppearance() == 0)
            adjustment = 1;
        
        // With appearance code 0 the bevel is drawn one pixel short on the right and bottom, and
        // the two black lines below fill that edge.
        Rectangle bounds = new Rectangle(0, 0, w-adjustment, h-adjustment);
        drawBevel(g, bounds);
        if (adjustment == 1) {
            // Make up for not touching the south and east borders in
            // the drawBevel() routine above.
            g.setColor(black);
            g.drawLine(2, h-1, w-1, h-1);
            g.drawLine(w-1, h-2, w-1, 2);
        }
        
        // Draw each cell.
        for (int row = 0; row < gridSize.height; row++)
            for (int col = 0; col < gridSize.width; col++)
                drawCell(g, row*gridSize.width + col);

        int size = fCellSize + 2*fMargin;
        
        // Highlight the selected cell
        g.setColor(black);
        // The selection outline is inset by spacing minus two. With the minimum spacing of 2 it is
        // not inset at all and traces the outermost frame of the cell.
        int margin = fMargin - 2;
        g.drawRect(fSelectedIndex % gridSize.width * (fCellSize + fMargin) + fBevelSize + margin,
                   fSelectedIndex / gridSize.width * (fCellSize + fMargin) + fBevelSize + margin,
                   size-1-2*margin, size-1-2*margin);
        
        // Highlight the current cell
        if (fHilitedIndex != fSelectedIndex)
        {
            // A highlighted cell that differs from the selection gets the same black outline plus
            // a gray one a pixel inside it. The loop runs once, for i = 1.
            int left = fHilitedIndex % gridSize.width * (fCellSize + fMargin) + fBevelSize;
            int top = fHilitedIndex / gridSize.width * (fCellSize + fMargin) + fBevelSize;

            g.drawRect(left+margin, top+margin, size-1-2*margin, size-1-2*margin);
            g.setColor(gray);
            for (int i = 1; i < 2; i++)
                g.drawRect(left+i+margin, top+i+margin, size-i-i-1-2*margin, size-i-i-1-2*margin);
        }
    }

    /**
     * Returns null while nothing is selected, and otherwise a one-element array holding the
     * selected Color.
     */
    public Object[] getSelectedObjects()
    {
        Object[] objects = null;
        if (fSelectedIndex != NO_ITEM)
            objects = new Object[] { getSelectedColor() };
        return objects;
    }

    /**
     * Listeners are chained through AWTEventMulticaster, so this single field can hold any number
     * of them.
     */
    public void addItemListener(ItemListener l)
    {
        fItemListener = AWTEventMulticaster.add(fItemListener, l);
    }

    public void removeItemListener(ItemListener l)
    {
        fItemListener = AWTEventMulticaster.remove(fItemListener, l);
    }

    //
    // Mouse and Mouse Motion processing
    //
    
    public void mouseReleased(MouseEvent e)
    {
        // Hit-tests the release point first, so a release with no move before it still picks the
        // cell under the pointer. A release off the grid leaves the highlight equal to the
        // selection, so the selection does not change, yet the event still fires.
        selectAtPoint(e.getPoint());
        if (fSelectedIndex != fHilitedIndex)
            fSelectedIndex = fHilitedIndex;
        collapse();
        // fire an item event
        if (fItemListener != null) {
            // default to TRANSPARENT_COLOR when NO_ITEM
            fItemListener.itemStateChanged(new ItemEvent(this, ItemEvent.ITEM_FIRST, getSelectedColor(), ItemEvent.SELECTED));
        }
    }

    public void mouseExited(MouseEvent e)
    {
        if (fHilitedIndex != fSelectedIndex) {
            // un-highlight the previous current square; 
            // we haven't gotten a motion event in the meantime
            int savedInd = fHilitedIndex;
            fHilitedIndex = fSelectedIndex;
            paintOneCell(savedInd);
        }
    }

    public void mousePressed(MouseEvent e)
    {
        selectAtPoint(e.getPoint());
    }

    public void mouseClicked(MouseEvent e) 
    {
        // NOP
    }

    public void mouseEntered(MouseEvent e)
    {
        selectAtPoint(e.getPoint());
    }
    
    public void mouseMoved(MouseEvent e)
    {
        selectAtPoint(e.getPoint());
    }

    public void mouseDragged(MouseEvent e)
    {
        selectAtPoint(e.getPoint());
    }

    /**
     * Maps a point to a cell by subtracting the spacing and bevel offset and dividing by the
     * stride. With spacing 2, bevel 2 and cell 8, x = 15 gives (15 - 4) / 10 = column 1. Negative
     * offsets are set to -1 explicitly, because integer division turns a small negative such as
     * -3/10 into 0, which would land in column 0.
     */
    private void selectAtPoint(Point pt)
    {
        final int col = (pt.x - fMargin - fBevelSize) < 0 ? -1 : (pt.x - fMargin - fBevelSize) / (fCellSize + fMargin);
        final int row = (pt.y - fMargin - fBevelSize) < 0 ? -1 : (pt.y - fMargin - fBevelSize) / (fCellSize + fMargin);
        
        Dimension gridSize = gridSize();
        int previousHilite = fHilitedIndex;

        // off the grid?
        if (col < 0 || row < 0 || col >= gridSize.width || row >= gridSize.height)
            fHilitedIndex = fSelectedIndex;
        else {
            // Just in case we've got ourselves a popup that has spaces in
            // its grid.
            fHilitedIndex = row * gridSize.width + col;
            if (!(fHilitedIndex >= 0 && fHilitedIndex < fColors.length()))
                fHilitedIndex = fSelectedIndex;
        }
        // Repaints only when the highlight has moved, and then repaints both the old cell, to
        // clear its highlight, and the new one.
        if (fHilitedIndex != previousHilite) {
            paintOneCell(previousHilite);
            paintOneCell(fHilitedIndex);
        }
    }

    /**
     * Clips a new Graphics to the cell's square, including its overlapping frame, runs the full
     * paint through it, and then disposes the Graphics it obtained.
     */
    private void paintOneCell(int index)
    {
        Graphics g = getGraphics();
        Dimension gridSize = gridSize();
        int size = fCellSize + 2*fMargin;
        g.setClip(index % gridSize.width * (fCellSize + fMargin) + fBevelSize,
                  index / gridSize.width * (fCellSize + fMargin) + fBevelSize,
                  size, size);
        paint(g);
        g.dispose();
    }
    
    /**
     * Draws the popup border inside r. It translates the Graphics to r's corner and back again
     * afterward, so callers keep their own coordinates. Appearance code 0 gets a single black
     * outline with an inner bevel; any other code gets an outer bevel and an inner bevel.
     */
    private void drawBevel(Graphics g, Rectangle r)
    {
        int w = r.width;
        int h = r.height;
        g.translate(r.x, r.y);

        if (PlatformInfo.getAppearance() == 0) {
            g.setColor(Color.black);
            g.drawRect(0, 0, w-1, h-1);
            // inner-top bevel
            // left shadow
            g.setColor(Decorations.getColor(Decorations.CONTROL_LT_HL));
            g.drawLine(1, h-3, 1, 1);
            // top shadow
            g.drawLine(2, 1, w-3, 1);
            // right shine
            g.setColor(Decorations.getColor(Decorations.CONTROL_SH));
            g.drawLine(w-2, 2, w-2, h-2);
            // bottom shine
            g.drawLine(w-3, h-2, 2, h-2);
            // fudge bits
            g.setColor(Decorations.getColor(Decorations.CONTROL));
            g.drawLine(1, h-2, 1, h-2);
            g.drawLine(w-2, 1, w-2, 1);
        }
        else {
            // outer-top bevel
            // left shine
            g.setColor(Decorations.getColor(Decorations.CONTROL_HL));
            g.drawLine(0, h-2, 0, 0);
            // top shine
            g.drawLine(1, 0, w-2, 0);
            // right shadow
            g.setColor(Decorations.getColor(Decorations.CONTROL_DK_SH));
            g.drawLine(w-1, 0, w-1, h-1);
            // bottom shadow
            g.drawLine(w-2, h-1, 0, h-1);
            // inner-top bevel
            // left shadow
            g.setColor(Decorations.getColor(Decorations.CONTROL_LT_HL));
            g.drawLine(1, h-3, 1, 1);
            // top shadow
            g.drawLine(2, 1, w-3, 1);
            // right shine
            g.setColor(Decorations.getColor(Decorations.CONTROL_SH));
            g.drawLine(w-2, 1, w-2, h-2);
            // bottom shine
            g.drawLine(w-3, h-2, 1, h-2);
        }
        
        // Clean up
        g.translate(-r.x, -r.y);
    }

}
