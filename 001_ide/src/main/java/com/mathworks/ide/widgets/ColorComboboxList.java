/*
 * Shows a popup list of text or color-swatch items for an owning ColorCombobox, tracks the row
 * under the pointer as the selection, and hands a clicked item back to the owner. fitOnScreen must
 * run after the items change and before painting. It sizes and places the panel above or below the
 * owner, sets fLinesVis and sets the scrollbar range. paint and selectAtPoint then turn rows into
 * item indices by adding the scrollbar value. Each mouse event reselects the row under the pointer
 * and repaints only the list interior. A click copies the item's color and text into the owner,
 * fires its action and hides the popup.
 */
package com.mathworks.ide.widgets;

import com.mathworks.mwt.MWContainer;
import com.mathworks.mwt.MWScrollbar;
import com.mathworks.mwt.decorations.Decorations;
import com.mathworks.mwt.floater.Floater;
import com.mathworks.mwt.floater.FloaterOwner;
import com.mathworks.util.Offscreen;
import com.mathworks.util.PlatformInfo;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.Panel;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.SystemColor;
import java.awt.event.AdjustmentEvent;
import java.awt.event.AdjustmentListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.util.Vector;

/**
 * Popup list displayed as part of ColorCombobox.
 */

class ColorComboboxList extends Panel implements MouseListener, MouseMotionListener, AdjustmentListener, Floater
{
    private Offscreen          fOffscreen;
    private Vector             fItems;
    private ColorCombobox      fOwner;
    private MWScrollbar        fScrollbar;
    private int                fLinesVis;     // How many lines can be shown
    /**
     * Index into fItems, with -1 meaning no selection; set by select and by pointer tracking in
     * selectAtPoint.
     */
    private int                fSelectedIndex;
	/**
	 * With 1, rows are plain text with a filled highlight in the component's own font; any other
	 * value draws color swatches with an outline highlight in a font two points larger.
	 */
	private int					   fSelectionType = 1;
    /**
     * When false, fitOnScreen widens the popup to the owner's preferred width if the owner is
     * narrower.
     */
    private boolean		  		fRestrictWidth = true;


    ColorComboboxList(ColorCombobox owner)
    {
        // No layout manager, because positionScrollbar places the scrollbar by hand.
        setLayout(null);

        fItems = new Vector();
        fOwner = owner;
        fScrollbar = new MWScrollbar();
        fOffscreen = new Offscreen(this);

        add(fScrollbar);
        fScrollbar.addAdjustmentListener(this);
        addMouseListener(this);
        addMouseMotionListener(this);
    }

    /**
     * Returns a new array in list order that holds the same item objects as the list.
     */
    ColorComboboxItem[] getItems()
    {
        ColorComboboxItem distinctObjects[] = new ColorComboboxItem[fItems.size()];

        for (int i = 0; i < fItems.size(); i++)
		{
            distinctObjects[i] = (ColorComboboxItem) fItems.elementAt(i);
        }

        return distinctObjects;
    }

    /**
     * Each string becomes an item colored with ColorCombobox.fListBackgroundColor; every setItems
     * variant discards the previous items first.
     */
    void setItems(String[] itemStrings)
    {
        removeAllItems();

        for(int i = 0; i < itemStrings.length; i++)
		{
            addItem(new ColorComboboxItem(itemStrings[i],ColorCombobox.fListBackgroundColor));
        }
    }

    void setItems(Color[] itemColors)
    {
        removeAllItems();

        for(int i = 0; i < itemColors.length; i++)
		{
            addItem(new ColorComboboxItem("",itemColors[i]));
        }
    }

    void setItems(ColorComboboxItem[] items)
    {
        removeAllItems();

        for(int i = 0; i < items.length; i++)
		{
            addItem(items[i]);
        }
    }

	public void setSelectionType(int selType)
	{
		fSelectionType = selType;
	}

	/**
	 * Other types get a plain Dialog 12 font when none is set, or else the same family and style
	 * two points larger, so 12 becomes 14.
	 */
	private Font getAdjustedFont()
	{
    	Font labelFont;

    	// Get the font size
    	if (fSelectionType == 1)
    	{  
			labelFont = super.getFont();
		} 
		else
    	{  
    		labelFont = this.getFont();
			if (labelFont == null)
				return new Font("Dialog", Font.PLAIN, 12);
            labelFont = new Font(labelFont.getFamily(), labelFont.getStyle(), labelFont.getSize() + 2); // Increase the font size by 2
		}
		return labelFont;
	}

    /**
     * Example with rows 15 high, a content height of 400, a top inset of 20 and the owner at y 100
     * with height 20: the space above is 80 and below is 300. Ten items need 152 and fit below.
     * Thirty items need 452 and fit nowhere, so the list shrinks into the larger side, below, by
     * 11 rows to 287, leaving 19 visible lines.
     */
    void fitOnScreen()
    {

        Rectangle enclWind, enclWindB;
        Insets insets;
        int topHalfHeight;      // Amount of screen available above owner
        int bottomHalfHeight;
        int listHeight;
        Rectangle ownerRect;
        int itemHeight;

        enclWind = new Rectangle(0,0,0,0);
        ownerRect = ((MWContainer)fOwner).getBoundsInWindow();
        enclWindB = fOwner.getEnclosingWindow().getBounds();
        insets = fOwner.getEnclosingWindow().getInsets();

        FontMetrics fm = getFontMetrics(getAdjustedFont());
        itemHeight = fm.getHeight();

        if(!fRestrictWidth)
        	if(ownerRect.width < fOwner.getPreferredSize().width)
        	  ownerRect.width = fOwner.getPreferredSize().width;

        // Only the content height after insets is used below.
        enclWindB.x = 0;
        enclWindB.y = 0;
        enclWindB.width -= insets.left + insets.right;
        enclWindB.height -= insets.top + insets.bottom;

        topHalfHeight = ownerRect.y - insets.top;
        bottomHalfHeight = enclWindB.height - topHalfHeight - ownerRect.height;

        // The two extra pixels hold the one-pixel border that paint draws at the top and bottom.
        listHeight = itemHeight * fItems.size() + 2;
        fLinesVis = fItems.size();

        enclWind.x = ownerRect.x;
        enclWind.width = ownerRect.width;

        if(listHeight < bottomHalfHeight)
		{
            enclWind.y = ownerRect.y + ownerRect.height;
            enclWind.height = listHeight;
        }
		else if(listHeight >= topHalfHeight)
		{
            if(bottomHalfHeight > topHalfHeight)
			{
                while(listHeight > bottomHalfHeight)
				{
                    listHeight -= itemHeight;
                    fLinesVis--;
                }

                enclWind.y = ownerRect.y + ownerRect.height;
                enclWind.height = listHeight;
            }
			else
			{
                while(listHeight > topHalfHeight)
				{
                    listHeight -= itemHeight;
                    fLinesVis--;
                }

                enclWind.y = ownerRect.y - (listHeight);
                enclWind.height = listHeight;
            }
        }
		else
		{
            enclWind.y = ownerRect.y - listHeight;
            enclWind.height = listHeight;
        }

        // The scrollbar value is the index of the first visible row; the maximum of items minus
        // visible lines keeps the last page full, for example 30 - 19 = 11.
        fScrollbar.setVisibleAmount(fLinesVis);
        fScrollbar.setBlockIncrement(fLinesVis);
        fScrollbar.setMinimum(0);
        fScrollbar.setMaximum(Math.max(0, fItems.size() - fLinesVis));

        // Scrolls so the selected item is the first row, clamped to the maximum so no empty rows
        // show.
        if (fSelectedIndex == -1)
            fScrollbar.setValue(0);
        else
            fScrollbar.setValue(Math.min(fSelectedIndex, fScrollbar.getMaximum()));

        // Hidden when every item fits, that is when the maximum is 0.
        if (fScrollbar.getMinimum() == fScrollbar.getMaximum())
            fScrollbar.setVisible(false);
        else
            fScrollbar.setVisible(true);


        // Bounds must be set before positionScrollbar reads getSize.
        setBounds(enclWind.x, enclWind.y, enclWind.width, enclWind.height);
        positionScrollbar();

    }

    /**
     * Scrolling changes which items paint shows, so the rows are redrawn.
     */
    public void adjustmentValueChanged(AdjustmentEvent e)
	{
        updateListArea();
    }

    /**
     * Selecting at the click point first means a click on the border or scrollbar keeps the
     * earlier selection; the popup collapses even when nothing is selected.
     */
    public void mouseClicked(MouseEvent e)
	{
        selectAtPoint(e.getPoint());
        if (fSelectedIndex != -1)
		{
            ColorComboboxItem ci = (ColorComboboxItem)fItems.elementAt(fSelectedIndex);
            fOwner.setColor(ci.getColor());
            fOwner.setText(ci.getText());
            fOwner.fireAction();
        }
        collapse();
    }

    /**
     * This and the other mouse handlers only track the pointer, so the highlight follows hover and
     * drag.
     */
    public void mouseEntered(MouseEvent e)
	{
        selectAtPoint(e.getPoint());
    }

    public void mouseExited(MouseEvent e)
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

    public void mousePressed(MouseEvent e)
	{
        selectAtPoint(e.getPoint());
    }

    public void mouseReleased(MouseEvent e)
	{
        selectAtPoint(e.getPoint());
    }


    public void paint(Graphics g)
	{
        Graphics dbg = fOffscreen.startRender(g);
        if (dbg == null)
            return;

    	String szStr;
        FontMetrics fm = getFontMetrics(getAdjustedFont());
        int x = 0, y = 1 + fm.getAscent(), h = fm.getHeight();
        int width = getSize().width;
        int height = getSize().height;

        dbg.setFont(getAdjustedFont());

        dbg.setColor(Color.black);
        dbg.drawRect(x, 0, width-1, height-1);
        // Rows stop one pixel left of the scrollbar, or fill the width inside the two border
        // pixels when it is hidden.
        if (fScrollbar.isVisible())
            width = fScrollbar.getLocation().x - x - 1;
        else
            width -= x*2 + 2;

        // y is the text baseline, and it starts at 1 plus the ascent so the first row's top sits
        // just inside the border.
        for(int i = 0; i < fLinesVis; i++)
		{
        	int index = i + fScrollbar.getValue();
            if(fSelectionType == 1)
			{
                if (index == fSelectedIndex)
                    dbg.setColor(Decorations.getColor(4));
                else
                    dbg.setColor(Decorations.getColor(2));
                dbg.fillRect(x + 1, y - fm.getAscent(), width, h);
            }
            else
            {
                dbg.setColor(Decorations.getColor(2));
                dbg.fillRect(x + 1, y - fm.getAscent(), width, h);
                if (index == fSelectedIndex)
                {
                    dbg.setColor(Decorations.getColor(4));
                    dbg.drawRect(x + 2, y - fm.getAscent(), width -3, h-1);
                }
            }

            ColorComboboxItem item = (ColorComboboxItem)fItems.elementAt(index);
            szStr = item.getText();

            if(fSelectionType == 1)
            {
            	if (index == fSelectedIndex)
					dbg.setColor(Decorations.getColor(5));
				else
					dbg.setColor(SystemColor.textText);
            	dbg.drawString(szStr, x + 3, y);
            }
            else
            {
                // A black frame inset from the row, filled with the item's color, with the text
                // drawn in black over the swatch.
                dbg.setColor(Color.black);
                dbg.drawRect(x + 5, y - fm.getAscent() + 2, width - 9, h - 5);
                dbg.setColor(item.getColor());
                dbg.fillRect(x + 6, y - fm.getAscent() + 3, width - 10, h - 6);
                dbg.setColor(Color.black);
                dbg.drawString(szStr, x + 12, y);
            }
            y += h;
        }
        // Draws the child scrollbar into the buffer before it is copied to the screen.
        super.paint(dbg);
        fOffscreen.finishRender(g);
    }

    private void positionScrollbar()
	{
        if (fScrollbar.isVisible())
		{
            int width = getSize().width;
            int height = getSize().height;
            int scrollWidth = fScrollbar.getPreferredSize().width;

            // With a nonzero appearance the scrollbar sits one pixel inside the border; otherwise
            // it spans the full height at the right edge.
            if(PlatformInfo.getAppearance() != 0)
                fScrollbar.setBounds(width - scrollWidth - 1, 1, scrollWidth, height - 2);
            else
                fScrollbar.setBounds(width - scrollWidth, 0, scrollWidth, height);
        }
    }

    /**
     * Only points strictly inside the border and left of the scrollbar count. The row is (y - 1) /
     * h plus the scroll value, so with h 15, y 40 and scroll 3 the index is 3 + 2 = 5. A repaint
     * happens only when the index changes.
     */
    private void selectAtPoint(Point p)
	{
        int h = 0;
        int width = 0;
        int height = 0;

        FontMetrics fm = getFontMetrics(getAdjustedFont());
        h = fm.getHeight();
        width = fScrollbar.isVisible() ? fScrollbar.getLocation().x : getSize().width;
        height = getSize().height;

        if (p.y > 0 && p.y < height-1 && p.x > 0 && p.x < width-1)
		{
            int newIndex = fScrollbar.getValue() + (p.y - 1) / h;
            if (newIndex != fSelectedIndex)
			{
                fSelectedIndex = newIndex;
                updateListArea();
            }
        }
    }

    /**
     * Asks for a repaint within 5 ms of the interior from (1, 1) up to the scrollbar, leaving the
     * border and scrollbar alone.
     */
    private void updateListArea()
	{
        repaint(5, 1, 1, (fScrollbar.isVisible() ? fScrollbar.getLocation().x : getSize().width) - 1,
            getSize().height - 2);
    }

    /**
     * Matches on equal text and equal color; with duplicates the last match wins, and with no
     * match the selection is -1.
     */
    void select(ColorComboboxItem item)
	{
        fSelectedIndex = -1;

        for(int i = 0; i < fItems.size(); i++)
		{
            ColorComboboxItem otherItem = (ColorComboboxItem)fItems.elementAt(i);
            if(otherItem.getText().equals(item.getText()))
            {
		        
                if((otherItem.getColor()).equals(item.getColor()))
                    fSelectedIndex = i;
            }
        }
    }

    void addItem(ColorComboboxItem item)
	{
        fItems.addElement(item);
    }

    /**
     * Removes entries whose text and color both equal the given item's.
     */
    void removeItem(ColorComboboxItem item)
	{
        for(int i = 0; i < fItems.size(); i++)
		{
            ColorComboboxItem otherItem = (ColorComboboxItem)fItems.elementAt(i);
            if(otherItem.getText().equals(item.getText()))
            {
	        
                if((otherItem.getColor()).equals(item.getColor()))
                    fItems.removeElement(otherItem);
            }
        }
    }


    /**
     * Text is compared without case; stepping i back makes the element that shifts into slot i get
     * checked, so every match is removed.
     */
    void removeItemIgnoreCase(ColorComboboxItem item)
	{
        for(int i = 0; i < fItems.size(); i++)
		{
            ColorComboboxItem otherItem = (ColorComboboxItem)fItems.elementAt(i);
            if(otherItem.getText().equalsIgnoreCase(item.getText()))
            {
	       
                if((otherItem.getColor()).equals(item.getColor()))
                {
                    fItems.removeElement(otherItem);
                    i--;
                }
            }
        }
    }


    void removeAllItems()
	{
        fItems.removeAllElements();
    }

    public void show(Component invoker, int x, int y)
    {
    }

    /**
     * The popup always reports that it collapses automatically.
     */
    public boolean getAutoCollapse()
    {
        return true;
    }

    /**
     * Hiding is done by the owner; mouseClicked also reaches it through here.
     */
    public void collapse()
    {
        fOwner.hidePopup();
    }

    /**
     * Only a ColorCombobox replaces the owner; any other FloaterOwner is ignored.
     */
    public void setFloaterOwner(FloaterOwner floaterOwner)
    {
        if (floaterOwner instanceof ColorCombobox)
            fOwner = (ColorCombobox)floaterOwner;
    }

    public FloaterOwner getFloaterOwner()
    {
        return fOwner;
    }

    /**
     * Takes effect the next time fitOnScreen runs.
     */
    void setRestrictWidth(boolean r)
    {
    	fRestrictWidth = r;
    }
}
