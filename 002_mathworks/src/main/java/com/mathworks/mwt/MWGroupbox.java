package com.mathworks.mwt;

import com.mathworks.mwt.decorations.Decorations;
import com.mathworks.util.PlatformInfo;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.event.ContainerEvent;
import java.awt.event.ContainerListener;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;

/**
 * A labeled box in which other components can be arranged.
 */
public class MWGroupbox extends MWPanel {

	/**
	 * Used by fStyle; setStyle accepts only ETCHED through NONE.
	 */
	public static final int      ETCHED = 0;
	public static final int    EMBOSSED = 1;
	public static final int      RAISED = 2;
	public static final int    RECESSED = 3;
	public static final int      SIMPLE = 4;
	public static final int        NONE = 5;

	public static final int   EDGE_NONE = 0;
	public static final int    EDGE_TOP = 1;
	public static final int   EDGE_LEFT = 2;
	public static final int EDGE_BOTTOM = 3;
	public static final int  EDGE_RIGHT = 4;

	private static final int DEFAULT_OFFSET = 4;
	private static final int DEFAULT_MARGIN = 8;

	//
	// Lets the arrow keys move focus between the children by turning them
	// into Tab (forward) or Shift-Tab (backward) key presses.
	//

	private class EventHandler implements ContainerListener, KeyListener {
		/**
		 * Every child gets this handler as a key listener, so arrow keys pressed in it can become
		 * focus moves. The removal below keeps a detached child from holding on to it.
		 */
		public void componentAdded(ContainerEvent e) {
			Component c = e.getChild();
			c.addKeyListener(this);
		}

		public void componentRemoved(ContainerEvent e) {
			Component c = e.getChild();
			c.removeKeyListener(this);
		}

		public void keyTyped(KeyEvent e) {
		}

		public void keyReleased(KeyEvent e) {
		}

		public void keyPressed(KeyEvent e) {
			// Keys with any modifier, or already consumed, pass through untouched. This also keeps
			// a key already rewritten to Shift-Tab from being handled again.
			if (e.getModifiers() != 0 || e.isConsumed())
				return;
			Component c = (Component) e.getSource();
			// Index of the last child; -1 for an empty box, so neither scan runs.
			int n = getComponentCount() - 1;
			switch (e.getKeyCode()) {
				case KeyEvent.VK_UP:
				case KeyEvent.VK_LEFT:
					//
					// Find component that just received the key and look backward
					// to find the next focus-traversable sibling
					//
					for (int i = 0; i <= n; i++)
						if (getComponent(i) == c) {
							// Walks toward index 0. If no earlier child is both visible and
							// focus-traversable, the key is left as it was, so focus does not wrap
							// past the first child.
							for (int j = i; j > 0; ) {
								Component prev = getComponent(--j);
								if (prev.isVisible() && prev.isFocusTraversable()) {
									// The event is rewritten in place rather than moving focus
									// here; whatever handles the key after this listener sees a
									// Tab press.
									e.setKeyCode(KeyEvent.VK_TAB);
									e.setModifiers(InputEvent.SHIFT_MASK);
									break;
								}
							}
							break;
						}
					break;
				// The scan over i stops before the last child, which has no later sibling, so a
				// key pressed in it is never rewritten.
				case KeyEvent.VK_DOWN:
				case KeyEvent.VK_RIGHT:
					//
					// Find component that just received the key and look forward
					// to find the next focus-traversable sibling
					//
					for (int i = 0; i < n; i++)
						if (getComponent(i) == c) {
							for (int j = i; j < n; ) {
								Component next = getComponent(++j);
								if (next.isVisible() && next.isFocusTraversable()) {
									e.setKeyCode(KeyEvent.VK_TAB);
									break;
								}
							}
							break;
						}
					break;
			}
		}
	}

	//
	// Colors... Re-init only when the appearance number changes
	//

	private static int sAppearance = -1;

	/**
	 * Shared by every instance and reloaded together by initColors.
	 */
	private static Color sTextColor;
	private static Color sHilite;
	private static Color sShadow;
	private static Color sLtHilite;
	private static Color sDkShadow;

	private String fLabel;
	private int fStyle;
	private int fLabelOffset;
	private int fHiddenEdge;
	private Insets fMargins;
	private boolean fIncludeFontInInsets;
	private Insets fBorderInsets;
	private int fBaseline;
	private int fLabelWidth;

	/*
	 * Constructs a labeled box in which other components can be arranged.
	 * @param label the label
	 * @param style a style constant (EMBOSSED, SIMPLE, etc)
	 */

	public MWGroupbox(String label, int style) {

		setOpaqueInsets(false);

		fLabel = label;

		fStyle = style;

		fMargins = new Insets(DEFAULT_MARGIN, DEFAULT_MARGIN, DEFAULT_MARGIN, DEFAULT_MARGIN);

		fLabelOffset = DEFAULT_OFFSET;
		fHiddenEdge = EDGE_NONE;
		fIncludeFontInInsets = false;
		fBorderInsets = null;

		setFont(Decorations.getFont(Decorations.FONT_CONTROL));
		setBackground(Decorations.getColor(Decorations.CONTROL));

		addContainerListener(new EventHandler());

	}

	/*
	 * Constructs a labeled box in which other components can be arranged.
	 * @param label the label
	 */

	public MWGroupbox(String label) {
		this(label, ETCHED);
	}

	/**
	 * Constructs a labeled box in which other components can be arranged.
	 */

	public MWGroupbox() {
		this("", ETCHED);
	}

	/**
	 * Computes the border thickness per edge and caches it in fBorderInsets. Setters null the
	 * cache to force a recompute on the next getInsets or paint.
	 */
	private void calcBorderInsets() {

		switch (fStyle) {
			case ETCHED:
			case EMBOSSED:
			case RAISED:
			case RECESSED:
				fBorderInsets = new Insets(2, 2, 2, 2);
				break;
			case SIMPLE:  // SIMPLE
				fBorderInsets = new Insets(1, 1, 1, 1);
				break;
			case NONE:  // NONE
			default:
				fBorderInsets = new Insets(0, 0, 0, 0);
				break;
		}

		switch (fHiddenEdge) {
			case EDGE_TOP:
				fBorderInsets.top = 0;
				break;
			case EDGE_LEFT:
				fBorderInsets.left = 0;
				break;
			case EDGE_BOTTOM:
				fBorderInsets.bottom = 0;
				break;
			case EDGE_RIGHT:
				fBorderInsets.right = 0;
				break;
		}

		// A hidden top edge drops the label row entirely. Otherwise the top inset becomes the font
		// height, replacing the 1 or 2 pixel border: max ascent 11 and max descent 3 give a top
		// inset of 14 and baseline 11.
		if (fHiddenEdge != EDGE_TOP && ((fLabel != null && fLabel.length() > 0) || fIncludeFontInInsets)) {
			FontMetrics fm = getFontMetrics(getFont());
			fBaseline = fm.getMaxAscent();
			fBorderInsets.top = fm.getMaxAscent() + fm.getMaxDescent();
			// Text width plus both side borders, e.g. 40 + 2 + 2 = 44. It is only set here, so it
			// keeps its previous value when no label row is reserved, and is 0 until insets are
			// first computed.
			fLabelWidth = (fLabel != null ? fm.stringWidth(fLabel) : 0) + fBorderInsets.left + fBorderInsets.right;
		} else {
			fBaseline = 0;
		}
	}

	/**
	 * Returns the preferred size of this MWT Panel.
	 * @return the preferred size
	 * @see #minimumSize
	 */

	public Dimension getPreferredSize() {
		Dimension d = super.getPreferredSize();
		if (d != null) {
			// Widens the panel so the label and its offset on both sides fit: with fLabelWidth 44
			// and offset 4 the minimum is 54.
			int w = fLabelWidth + fLabelOffset + fLabelOffset + 2;
			if (d.width < w)
				d.width = w;
		}
		return d;
	}

	/**
	 * Returns an enumeration specifying which edge of the Groupbox should not be drawn.
	 * @return   the hidden edge (EDGE_TOP, EDGE_RIGHT, EDGE_BOTTOM, EDGE_LEFT)
	 * @see      #setHiddenEdge
	 */

	public int getHiddenEdge() {
		return fHiddenEdge;
	}

	/**
	 * Sets an enumeration specifying which edge of the Groupbox should not be drawn.
	 * @param   edge   the hidden edge (EDGE_TOP, EDGE_RIGHT, EDGE_BOTTOM, EDGE_LEFT)
	 * @see     #getHiddenEdge
	 */

	public void setHiddenEdge(int edge) {
		// Validates before any state changes, so a bad edge leaves the box as it was.
		switch (edge) {
			case EDGE_NONE:
			case EDGE_TOP:
			case EDGE_LEFT:
			case EDGE_BOTTOM:
			case EDGE_RIGHT:
				break;
			default:
				throw new IllegalArgumentException("Unknown edge: " + edge);
		}
		synchronized (this) {
			fHiddenEdge = edge;
			// Nulling the cache under the same lock that bufferedPaint holds keeps a paint from
			// seeing half-updated state.
			fBorderInsets = null;
		}
		repaint(5);
	}

	/**
	 * Returns whether this Groupbox includes the height of the font in
	 * its insets, even when the label is the empty string.
	 * Normally this is useful when deriving classes need to put a control
	 * to the right of the Groupbox's label in the blank area left after
	 * the label.
	 */

	public boolean getIncludeFontInInsets() {
		return fIncludeFontInInsets;
	}

	/**
	 * Sets whether this Groupbox includes the height of the font in
	 * its insets, even when the label is the empty string.
	 * Normally this is useful when deriving classes need to put a control
	 * to the right of the Groupbox's label in the blank area left after
	 * the label.
	 */

	public void setIncludeFontInInsets(boolean includeFontInInsets) {
		synchronized (this) {
			fIncludeFontInInsets = includeFontInInsets;
			fBorderInsets = null;
		}
		repaint(5);
	}

	/*
	 * Returns the label (text normally drawn on the top edge).
	 */

	public String getLabel() {
		return fLabel;
	}

	/**
	 * Sets the label (text drawn on the top edge).
	 * @param label the new label
	 */

	public void setLabel(String label) {
		synchronized (this) {
			fLabel = label;
			fBorderInsets = null;
		}
		repaint(5);
	}

	/*
	 * Returns an enumeration specifying how the Groupbox should be drawn
	 */

	public int getStyle() {
		return fStyle;
	}

	/**
	 * Sets how the Groupbox should be drawn.
	 * @param   style   one of ETCHED, EMBOSSED, RAISED, RECESSED, SIMPLE, NONE
	 * @see     #getStyle
	 */
	public void setStyle(int style) {
		switch (style) {
			case ETCHED:
			case EMBOSSED:
			case RAISED:
			case RECESSED:
			case SIMPLE:
			case NONE:
				break;
			default:
				throw new IllegalArgumentException("Unknown style: " + style);
		}
		synchronized (this) {
			fStyle = style;
			fBorderInsets = null;
		}
		repaint(5);
	}

	/*
	 * Returns the extra spacing allotted within the control but outside its
	 * border.
	 * @return     an <code>Insets</code> representing the number of pixels between
	 *             the outer edge of the control and the groupbox edge.
	 */

	public Insets getMargins() {
		return fMargins;
	}

	/**
	 * Specifies how much extra spacing should be allotted within the control
	 * but outside its border.
	 * @param   sizes    an <code>Insets</code> representing the number of pixels
	 *                   between the outer edge of the control and the groupbox edge.
	 */

	public void setMargins(Insets sizes) {
		synchronized (this) {
			fMargins = sizes;
		}
	}

	/**
	 * Returns insets for this control.  Used when laying out components
	 * inside the panel.
	 * @return     an <code>Insets</code> object.
	 */

	public final Insets getInsets() {

		// A fresh copy each call, so callers may change the result without touching fMargins. The
		// total is margin plus border: margin 8 and a label row of 14 give top 22, and left is 8 +
		// 2 = 10.
		Insets result = new Insets(fMargins.top, fMargins.left, fMargins.bottom, fMargins.right);
		if (fBorderInsets == null)
			calcBorderInsets();
		result.top += fBorderInsets.top;
		result.left += fBorderInsets.left;
		result.bottom += fBorderInsets.bottom;
		result.right += fBorderInsets.right;

		return result;

	}

	private void initColors() {

		// sAppearance starts at -1, so the first call always loads; later calls reload only when
		// the appearance value changes.
		if (sAppearance != PlatformInfo.getAppearance()) {

			sTextColor = Color.black;
			sHilite = Decorations.getColor(Decorations.CONTROL_HL);
			sShadow = Decorations.getColor(Decorations.CONTROL_SH);
			sLtHilite = Decorations.getColor(Decorations.CONTROL_LT_HL);
			sDkShadow = Decorations.getColor(Decorations.CONTROL_DK_SH);

			sAppearance = PlatformInfo.getAppearance();
		}
	}

	private void drawTopEdge(Graphics g) {

		// Zero when the top edge is hidden, or the style is NONE with no label row.
		if (fBorderInsets.top <= 0)
			return;

		int topInset = fBorderInsets.top;
		int width = getSize().width;

		int lx = fBorderInsets.left;
		// rx..tx is the gap in the top line where the label sits; with left border 2 and offset 4
		// the gap starts at 6.
		int rx = lx + fLabelOffset;
		int tx = rx;
		int rx2 = width - fBorderInsets.right;
		// With a label the line runs just above the text baseline; without one it sits at the
		// bottom of the border band.
		int ty = fBaseline > 0 ? fBaseline : fBorderInsets.top;
		int off = PlatformInfo.getPlatform() != 0 ? 0 : 1;

		g.setColor(getBackground());

		//
		// Clear the background around the top edge.
		//

		switch (fStyle) {
			case SIMPLE:
				g.fillRect(0, 0, width, ty - 1);
				g.fillRect(lx, ty, width - lx - fBorderInsets.right, topInset - ty);
				break;
			case NONE:
				g.fillRect(0, 0, width, topInset);
				break;
			default:
				// Leaves rows ty-2 and ty-1 unfilled, since the two-pixel edge lines are drawn
				// there; SIMPLE leaves only row ty-1.
				g.fillRect(0, 0, width, ty - 2);
				g.fillRect(lx, ty, width - lx - fBorderInsets.right, topInset - ty);
				break;
		}

		if (fLabel != null && fLabel.length() > 0) {
			g.setFont(getFont());
			// Text width plus 2 pixels of padding on each side, the text itself being drawn at rx
			// + 2: a 40-pixel label with rx 6 gives tx 50.
			tx += g.getFontMetrics().stringWidth(fLabel) + 4;
			//
			// Erase where the title goes.
			//
			if (fStyle == SIMPLE) {
				// Still in the background color, so this erases the edge line under the label gap.
				g.drawLine(rx, ty - 1, tx - 1, ty - 1);
			} else if (fStyle != NONE) {
				g.drawLine(rx, ty - 1, tx - 1, ty - 1);
				g.drawLine(rx, ty - 2, tx - 1, ty - 2);
			}
			// With off 0 and ty 11 the text is drawn at 11 + 5 - 2 = 14.
			int sy = off != 0 ? ty : ty + (ty >> 1) - 2;
			g.setColor(sTextColor);
			g.drawString(fLabel, rx + 2, sy);
		}

		switch (fStyle) {
			case EMBOSSED:
			case ETCHED:

				//
				// ETCHED is EMBOSSED with the two colors swapped.
				//
				int y = ty - 1;

				// The two line colors swap between the styles; the second pass below draws the row
				// above.
				g.setColor(fStyle == EMBOSSED ? sShadow : sLtHilite);
				if (lx > 0)
					g.drawLine(lx - 1, y, lx - 1, topInset - 1);
				if (lx < rx)
					g.drawLine(lx, y, rx - 1, y);
				if (tx < rx2)
					g.drawLine(tx, y, rx2 - 1, y);
				if (fBorderInsets.right > 0) {
					// Shifts the right corner pixel up a row when off is 0.
					if (off == 0)
						y--;
					g.drawLine(rx2 + 1, y, rx2 + 1, topInset - 1);
				}

				y = ty - 2;

				g.setColor(fStyle == EMBOSSED ? sLtHilite : sShadow);
				if (lx > 0) {
					g.drawLine(lx - 2, y, lx - 2, topInset - 1);
					g.drawLine(lx - 1, y, lx - 1, y);
				}
				if (lx < rx)
					g.drawLine(lx, y, rx - 1, y);
				if (tx < rx2)
					g.drawLine(tx, y, rx2 - 1, y);
				if (fBorderInsets.right > 0) {
					g.drawLine(rx2, y, rx2, y);
					g.drawLine(rx2, ty - 1, rx2, ty - 1);
					if (topInset > ty)
						g.drawLine(rx2, ty, rx2, topInset - 1);
				}
				break;

			case RAISED:
			case RECESSED:

				g.setColor(fStyle == RECESSED ? sDkShadow : sLtHilite);
				if (lx > 0) {
					g.drawLine(lx - 2, ty - 2, lx - 2, topInset - 1);
					g.drawLine(lx - 1, ty - 2, lx - 1, ty - 2);
				}
				if (lx < rx)
					g.drawLine(lx, ty - 2, rx - 1, ty - 2);
				if (tx < rx2)
					g.drawLine(tx, ty - 2, rx2 - 1, ty - 2);
				if (fBorderInsets.right > 0) {
					g.drawLine(rx2, ty - 2, rx2 + 1, ty - 2);
				}

				g.setColor(fStyle == RECESSED ? sShadow : sHilite);
				if (lx > 0)
					g.drawLine(lx - 1, ty - 1, lx - 1, topInset - 1);
				if (lx < rx)
					g.drawLine(lx, ty - 1, rx - 1, ty - 1);
				if (tx < rx2)
					g.drawLine(tx, ty - 1, rx2 - 1, ty - 1);
				if (fBorderInsets.right > 0) {
					g.drawLine(rx2, ty - 1, rx2, ty - 1);
					g.setColor(fStyle == RECESSED ? sHilite : sShadow);
					if (topInset > ty)
						g.drawLine(rx2, ty, rx2, topInset - 1);
					g.setColor(fStyle == RECESSED ? sLtHilite : sDkShadow);
					g.drawLine(rx2 + 1, ty - 1, rx2 + 1, topInset - 1);
				}
				break;

			case SIMPLE:

				g.setColor(sTextColor);
				if (lx > 0)
					g.drawLine(lx - 1, ty - 1, lx - 1, topInset - 1);
				if (lx < rx)
					g.drawLine(lx, ty - 1, rx - 1, ty - 1);
				if (tx < rx2)
					g.drawLine(tx, ty - 1, rx2 - 1, ty - 1);
				if (fBorderInsets.right > 0) {
					g.drawLine(rx2, ty - 1, rx2, topInset - 1);
				}
				break;
		}
	}

	private void drawLeftEdge(Graphics g) {

		if (fBorderInsets.left <= 0)
			return;

		int ty = fBorderInsets.top;
		int by = getSize().height - fBorderInsets.bottom;

		if (fStyle == SIMPLE) {
			g.setColor(sTextColor);
			g.drawLine(0, ty, 0, by - 1);
			return;
		}

		if (fStyle == ETCHED) {
			g.setColor(sShadow);
		} else if (fStyle == RECESSED) {
			g.setColor(sDkShadow);
		} else {
			g.setColor(sLtHilite);
		}
		g.drawLine(0, ty, 0, by - 1);

		if (fStyle == ETCHED) {
			g.setColor(sLtHilite);
		} else if (fStyle == RAISED) {
			g.setColor(sHilite);
		} else {
			g.setColor(sShadow);
		}
		g.drawLine(1, ty, 1, by - 1);
	}

	private void drawBottomEdge(Graphics g) {

		if (fBorderInsets.bottom <= 0)
			return;

		int lx = fBorderInsets.left;
		int rx = getSize().width - fBorderInsets.right;
		int width = getSize().width;
		int ty = getSize().height - fBorderInsets.bottom;

		if (fStyle == SIMPLE) {
			g.setColor(sTextColor);
			g.drawLine(0, ty, getSize().width - 1, ty);
			return;
		}

		if (fStyle == ETCHED || fStyle == EMBOSSED) {
			int curType;
			curType = fStyle;
			g.setColor(curType == ETCHED ? sShadow : sLtHilite);
			g.drawLine(0, ty, fBorderInsets.right > 0 ? rx : rx - 1, ty);
			g.setColor(curType == ETCHED ? sLtHilite : sShadow);
			int x = 0;
			// When getPlatform returns 0 and a left edge exists, the lower line starts one pixel
			// in.
			if (PlatformInfo.getPlatform() == 0) {
				x += fBorderInsets.left > 0 ? 1 : 0;
			}
			g.drawLine(x, ty + 1, width - 1, ty + 1);
			if (fBorderInsets.right > 0) {
				g.drawLine(rx + 1, ty, rx + 1, ty);
			}
		} else {
			g.setColor(fStyle == RAISED ? sShadow : sHilite);
			g.drawLine(lx, ty, rx - 1, ty);
			if (fBorderInsets.right > 0) {
				g.drawLine(rx, ty, rx, ty);
			}
			if (fBorderInsets.left > 0) {
				g.drawLine(lx - 1, ty, lx - 1, ty);
			}

			g.setColor(fStyle == RAISED ? sDkShadow : sLtHilite);
			g.drawLine(lx, ty + 1, rx - 1, ty + 1);
			if (fBorderInsets.right > 0) {
				g.drawLine(rx, ty + 1, rx + 1, ty + 1);
				g.drawLine(rx + 1, ty, rx + 1, ty);
			}
			if (fBorderInsets.left > 0) {
				g.drawLine(lx - 1, ty + 1, lx - 1, ty + 1);
				g.setColor(fStyle == RAISED ? sLtHilite : sDkShadow);
				g.drawLine(lx - 2, ty, lx - 2, ty);
			}
		}
	}

	private void drawRightEdge(Graphics g) {

		if (fBorderInsets.right <= 0)
			return;

		int ty = fBorderInsets.top;
		int by = getSize().height - fBorderInsets.bottom;
		int rx = getSize().width - fBorderInsets.right;

		if (fStyle == SIMPLE) {
			g.setColor(sTextColor);
			g.drawLine(rx, ty, rx, by - 1);
			return;
		}

		if (fStyle == RECESSED) {
			g.setColor(sHilite);
		} else if (fStyle == EMBOSSED) {
			g.setColor(sLtHilite);
		} else {
			g.setColor(sShadow);
		}

		g.drawLine(rx, ty, rx, by - 1);

		if (fStyle == EMBOSSED) {
			g.setColor(sShadow);
		} else if (fStyle == RAISED) {
			g.setColor(sDkShadow);
		} else {
			g.setColor(sLtHilite);
		}
		g.drawLine(rx + 1, ty, rx + 1, by - 1);
	}

	/**
	 * Draws the terminal appearance of this MWT component into the
	 * specified graphics context.  Invoked by <code>paint</code>.
	 * @param g      the graphics context to paint to.
	 * @see Container#paint
	 */

	public void bufferedPaint(Graphics g) {

		super.bufferedPaint(g);

		initColors();

		/*
		 * Block out paint requests to this Groupbox while we note
		 * the thickness of the edges, label width, etc.
		 */

		synchronized (this) {
			// Insets are computed under the lock, so a concurrent setter cannot null fBorderInsets
			// between this check and its use.
			if (fBorderInsets == null)
				calcBorderInsets();
			Insets insets = fBorderInsets;
			Insets margins = getMargins();
			int width = getSize().width;
			int height = getSize().height;
			g.setColor(getBackground());
			// Each margin fills the band between the border and the content area in the background
			// color; the edges are drawn afterwards, over it.
			if (margins.top > 0)
				g.fillRect(insets.left,
						   insets.top,
						   width - insets.left - insets.right,
						   margins.top);
			if (margins.bottom > 0)
				g.fillRect(insets.left,
						   height - insets.bottom - margins.bottom,
						   width - insets.left - insets.right,
						   margins.bottom);
			if (margins.left > 0)
				g.fillRect(insets.left,
						   insets.top + margins.top,
						   margins.left,
						   height - insets.top - insets.bottom - margins.top - margins.bottom);
			if (margins.right > 0)
				g.fillRect(width - insets.right - margins.right,
						   insets.top + margins.top,
						   margins.right,
						   height - insets.top - insets.bottom - margins.top - margins.bottom);
			drawTopEdge(g);
			drawLeftEdge(g);
			drawBottomEdge(g);
			drawRightEdge(g);
		}
	}
}
