/*
 * Shows a color swatch on a bevelled button and, on mouse press, opens or closes an MWColorPopup
 * to its right. The popup holds the colors, grid settings and selection, and the color, grid and
 * selection methods here pass straight through to it. Item events from the popup cause a repaint
 * and are sent on to this component's own listeners, with this component as their source. The
 * popup's auto-collapse callback also repaints, so the pressed look follows whether the popup is
 * showing.
 */
package com.mathworks.mwt;

import com.mathworks.mwt.decorations.Decorations;
import com.mathworks.mwt.floater.DragForwarder;
import com.mathworks.mwt.floater.Floater;
import com.mathworks.mwt.floater.FloaterOwner;
import com.mathworks.util.PlatformInfo;

import java.awt.AWTEventMulticaster;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.ItemSelectable;
import java.awt.Rectangle;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

/**
 * MWColorChoice is a simple combo box where the item is a color swatch.
 */
public class MWColorChoice
	extends MWCanvas
	implements FloaterOwner, MouseListener, ItemListener, ItemSelectable 
{
	/**
	 * paint compares the selected color's int value with this constant; when they match, it draws
	 * two offset outlines instead of a filled swatch.
	 */
	public static final int TRANSPARENT_COLOR = 0;
	public static final int AUTO_SIZE = 0;

	private static final int PREF_WIDTH = 30;
	private static final int PREF_HEIGHT = 20;

	private MWColorPopup fPopup;
	private ItemListener fItemListener;
 
	public MWColorChoice() {
		super();

		setOpaque(true);
		setPreferredSize(new Dimension(PREF_WIDTH, PREF_HEIGHT));
		fPopup = new MWColorPopup();
		fPopup.setFloaterOwner(this);
		fPopup.addItemListener(this);

		addMouseListener(this);

		DragForwarder dragForwarder = new DragForwarder(fPopup);
		addMouseListener(dragForwarder);
		addMouseMotionListener(dragForwarder);
	}

	public Dimension getMinimumSize() {
		return getPreferredSize();
	}

	public int getGridWidth() {
		return fPopup.getGridWidth();
	}

	public void setGridWidth(int gridWidth) {
		fPopup.setGridWidth(gridWidth);
	}

	public int getCellSize() {
		return fPopup.getCellSize();
	}

	public void setCellSize(int cellSize) {
		fPopup.setCellSize(cellSize);
	}

	public int getGridSpacing() {
		return fPopup.getGridSpacing();
	}

	public void setGridSpacing(int gridSpacing) {
		fPopup.setGridSpacing(gridSpacing);
	}

	public void addColor(int rgb) {
		fPopup.addColor(rgb);
	}

	public void addColor(Color color) {
		fPopup.addColor(color);
	}

	public int getColorAsInt(int index) {
		return fPopup.getColorAsInt(index);
	}

	public Color getColor(int index) {
		return fPopup.getColor(index);
	}

	public int getSelectedColorAsInt() {
		return fPopup.getSelectedColorAsInt();
	}

	public Color getSelectedColor() {
		return fPopup.getSelectedColor();
	}

	public int getSelectedIndex() {
		return fPopup.getSelectedIndex();
	}

	public void setSelectedIndex(int index) {
		fPopup.setSelectedIndex(index);
	}

	public Object[] getSelectedObjects() {
		return fPopup.getSelectedObjects();
	}

	public void addItemListener(ItemListener listener) {
		fItemListener = AWTEventMulticaster.add(fItemListener, listener);
	}

	public void removeItemListener(ItemListener listener) {
		fItemListener = AWTEventMulticaster.remove(fItemListener, listener);
	}

	/**
	 * The popup sends the new selection here. The event is rebuilt with this component as source,
	 * so listeners never see the popup. Only events from the popup cause a repaint.
	 */
	public void itemStateChanged(ItemEvent e) {
		if (e.getItemSelectable()==fPopup)
			repaint(5);

		if (fItemListener!=null) {
			fItemListener.itemStateChanged(new ItemEvent(this,
				e.getID(), e.getItem(), e.getStateChange()));
		}
	}

	public void paint(Graphics g) {
		int width = getSize().width;
		int height = getSize().height;

		Rectangle rc = new Rectangle(0, 0, width, height);
		// Pressed state is taken from whether the popup is showing, not from the mouse, so the
		// bevel stays down while the popup is open.
		boolean down = (fPopup!=null && fPopup.isShowing());
		boolean enabled = isEnabled();
		Color color = Color.black;

		int y = height/2;
		int nudge = 0;

		// With appearance 1, a pressed button moves the arrow and the swatch one pixel right and
		// down.
		if (down && PlatformInfo.getAppearance()==1)
			nudge = 1;
		
		Decorations.drawButtonBevel(g, rc, down, false, enabled);

		g.setColor(color);
		// Three vertical strokes of 1, 3 and 5 pixels make an arrow pointing right, toward where
		// the popup opens; for a 30x20 box they sit at x 25, 24 and 23 around y 10.
		g.drawLine(width-5+nudge, y+nudge, width-5+nudge, y+nudge);
		g.drawLine(width-6+nudge, y-1+nudge, width-6+nudge, y+1+nudge);
		g.drawLine(width-7+nudge, y-2+nudge, width-7+nudge, y+2+nudge);
      
		if (fPopup!=null && fPopup.getSelectedIndex()!=-1) {
			if (fPopup.getSelectedColorAsInt()==TRANSPARENT_COLOR) {
				// For a 30x20 box this draws two 12x8 outlines, at (4,4) and (7,7).
				g.drawRect(4+nudge, 4+nudge, width-18, height-12);
				g.drawRect(7+nudge, 7+nudge, width-18, height-12);
			}
			else {
				// For a 30x20 box the outline covers x 4 to 19, and the fill (14x10 from 5,5) sits
				// just inside it.
				g.drawRect(4+nudge, 4+nudge, width-15, height-9);
				g.setColor(fPopup.getSelectedColor());
				g.fillRect(5+nudge, 5+nudge, width-16, height-10);
			}
		}
	}

	public void floaterAutoCollapsed(Floater floater) {
		if (floater==fPopup)
			repaint(5);
	}

	/**
	 * Each press toggles the popup. It opens at the right edge of this component.
	 */
	public void mousePressed(MouseEvent e) {
		if (fPopup.isShowing())
			fPopup.collapse();
		else
			fPopup.show(this, getSize().width, 0);

		repaint(5);
	}

	public void mouseClicked(MouseEvent e) {}
	public void mouseReleased(MouseEvent e) {}
	public void mouseEntered(MouseEvent e) {}
	public void mouseExited(MouseEvent e) {}
}
