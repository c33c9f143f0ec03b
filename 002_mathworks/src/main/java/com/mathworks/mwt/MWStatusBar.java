package com.mathworks.mwt;

import com.mathworks.mwt.decorations.Decorations;
import com.mathworks.util.PlatformInfo;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.Rectangle;

/**
 * Status bar whose center always holds a single status label; other components may only go to the
 * east or west side.
 */
public class MWStatusBar extends MWPanel
{
	/**
	 * Canvas that draws one line of status text over a filled background, optionally with a
	 * bevelled border.
	 */
	private static class StatusLabel extends MWCanvas
	{
		private MWStatusBar statusBar;
		private int INSET_SIZE;
		private int BORDER_SIZE;
		private String fLabel;
		private int fMinWidth;
		private boolean fBevelOn;
		private int fIndent;
		private int fInset;
		
		public StatusLabel(MWStatusBar pStatusBar, String pLabel, int minWidth)
		{
			statusBar = pStatusBar;
			statusBar = pStatusBar;
			INSET_SIZE = 2;
			BORDER_SIZE = 1;
			fLabel = pLabel;
			fMinWidth = minWidth;
			fIndent =1*5;
			fInset = 0;
		}
		
		public void setLabel(String pLabel)
		{
			// Compares references, so an equal string held in a different object still repaints.
			if(pLabel != fLabel) {
				fLabel = pLabel;
				quickPaint(false);				
			}
		}
		
		public String getLabel()
		{
			return fLabel;
		}
		
		public void setBevelOn(boolean pBevelOn)
		{
			if(fBevelOn != pBevelOn) {
				fBevelOn = pBevelOn;
				if(pBevelOn) {
					fIndent = 2;
					// With the bevel on, fInset is 2 + 1 = 3 pixels on each side.
					fInset = INSET_SIZE + BORDER_SIZE;
				}else {
					fIndent = 5;
					fInset = 0;
				}
				// fIndent and fInset both feed getPreferredSize, so the layout must be redone.
				invalidate();
			}
		}
		
		public Dimension getPreferredSize()
		{
			FontMetrics metrics = null;
			int width;
			int height;
			
			Font theFont = getFont();
			if(theFont != null) {
				metrics = getFontMetrics(theFont);
				// Example with the bevel on: max ascent 12, max descent 3, fInset 3 gives 12 + 3 +
				// 6 = 21.
				height = metrics.getMaxAscent() + metrics.getMaxDescent() + (fInset<<1);
			}else
			  height = 20;
			
			if(fLabel == null || fLabel.length() == 0 || metrics == null)
			  width = fMinWidth;
			else
			  width = metrics.stringWidth(fLabel) + fIndent + (fInset<<1);
			
			if(width < fMinWidth)
			  width = fMinWidth;
			  
			return new Dimension(width, height);
		}
		
		/**
		 * On the event thread this draws at once with its own Graphics, which it then disposes;
		 * elsewhere it only asks for a repaint within 5 ms.
		 */
		private void quickPaint(boolean pPaintBorderOnly)
		{
			if(isShowing()) {
				if(MWUtils.isAWTEventQueueThread()) {
					Graphics theGraphics = getGraphics();
					paintAll(theGraphics, pPaintBorderOnly);
					theGraphics.dispose();
				}else {
					repaint(5);
				}
			}
		}
		
		public void paint(Graphics gc)
		{
			paintAll(gc, true);
		}
	
		/**
		 * All bevel decisions depend on where this canvas sits in its top-level window, so moving
		 * the bar changes what is drawn.
		 */
		private void paintAll(Graphics gc, boolean pPaintBorderOnly)
		{
			// We're going to clip to the border size of the toplevel window, so
			// get the offset of this canvas relative to that window
			Rectangle rcThis = MWUtils.boundsInTopLevelWindow(this);
			int xOffset, yOffset;
			int drawingWidth, drawingHeight;
			
			//
			// When this canvas sits close to the right or bottom edge of the
			//	toplevel window, no inset is used on that side.
			//
			if (fBevelOn) {
				Dimension size = MWUtils.getTopLevelWindow(this).getSize();
				int aThreshold = (PlatformInfo.isUnix()) ? 5 : 4;
				int aRight = size.width - rcThis.x - rcThis.width;
				int aBottom = size.height - rcThis.y - rcThis.height;
				// The inset is dropped only when the gap to the window edge is 2 up to the
				// threshold (4, or 5 on Unix); a gap of 0, 1 or above the threshold keeps it.
				if((aRight > aThreshold) || (aRight < 2))
				  xOffset = INSET_SIZE;
				else 
				  xOffset = 0;
				if((aBottom > aThreshold) || (aBottom < 2))
				  yOffset = INSET_SIZE;
				else
				  yOffset = 0;

				// Example: width 396, xOffset 2 gives 396 - 4 - 2 = 390; height 20, yOffset 2
				// gives 20 - 2 - 2 - 2 = 14.
				drawingWidth = rcThis.width - (xOffset<<1) - (BORDER_SIZE<<1);
				drawingHeight = rcThis.height - INSET_SIZE - yOffset - (BORDER_SIZE<<1);
				
			}else {
				xOffset = 0;
				yOffset = 0;
				drawingWidth = rcThis.width;
				drawingHeight = rcThis.height;
			}
				
			//
			// Fill the background with the darker gray color.
			//
			Color darkGray = Decorations.getColor(Decorations.CONTROL);
			if(fLabel != null && fLabel.length() > 0) {
				Rectangle oldClip = null;
				gc.setFont(getFont());
				FontMetrics fontMetrics = gc.getFontMetrics();

				//
				// Position the baseline vertically such that the
				//	text is in the middle of the status bar.
				//
				int ascent = fontMetrics.getAscent();
				// Example: fInset 3, ascent 10, descent 3, drawingHeight 14 gives 3 + 10 + (1 >>
				// 1) = 13.
				int baseline = fInset + ascent + ((drawingHeight - ascent - fontMetrics.getDescent()) >> 1);
				
				//
				// Position the text a fixed amount from the left
				//	edge of the status bar.
				//
				int xPos = fInset;
				
				//
				// With the bevel on, shift left when there is no horizontal
				//	inset and clip to the drawing area.
				//
				if(fBevelOn) {
					// With fInset 3 this moves the fill to x = 1, just inside the border line.
					if (xOffset == 0)
					  xPos -= INSET_SIZE;
					// The previous clip is restored after the text, so the string cannot spill
					// past the drawing area.
					oldClip = gc.getClipBounds();
					gc.clipRect(xPos, fInset, drawingWidth, drawingHeight);
				}
				
				//
				// Draw the panel
				gc.setColor(darkGray);
				gc.fillRect(xPos, fInset, drawingWidth, drawingHeight);
				
				//
				// Draw the label
				//
				gc.setColor(Color.black);
				gc.drawString(fLabel, xPos + fIndent, baseline);
				if(fBevelOn)
				  gc.setClip(oldClip);
			}else {
				gc.setColor(darkGray);
				if(fBevelOn && (xOffset == 0))
				  gc.fillRect(fInset - INSET_SIZE, fInset, drawingWidth, drawingHeight);
				else
				  gc.fillRect(fInset, fInset, drawingWidth, drawingHeight);
			}
			
			//
			// Now apply the bevel around the entire status bar which
			//	will also touch the edges of the window.
			//
			if(fBevelOn && pPaintBorderOnly) {
				gc.setColor(darkGray);
					
				//
				// Top border
				//
				gc.fillRect(0,0,rcThis.width,INSET_SIZE);
				
				//
				// Bottom border
				//
				if (yOffset > 0)
				  gc.fillRect(0,rcThis.height - INSET_SIZE,rcThis.width,INSET_SIZE);
				
				//
				// Left and right borders
				//
				if (xOffset > 0) {
					gc.fillRect(0,0,INSET_SIZE,rcThis.height);
					gc.fillRect(rcThis.width - INSET_SIZE,0,INSET_SIZE,rcThis.height);
				}
				
				//
				// Now offset the top/bottom borders above by one
				//	and draw the inset highlights.
				//
				int right = rcThis.width - xOffset - 1;
				int bottom = rcThis.height - yOffset - 1;
				
				//
				// Top and left edges
				//
				gc.setColor(Decorations.getColor(Decorations.CONTROL_SH));
				gc.drawLine(xOffset, INSET_SIZE, right, INSET_SIZE);
				gc.drawLine(xOffset, INSET_SIZE, xOffset, bottom);
				
				//
				// Bottom and right edges
				//
				gc.setColor(Decorations.getColor(Decorations.CONTROL_LT_HL));
				gc.drawLine(xOffset, bottom, right, bottom);
				// Starting one pixel lower leaves the top-right corner in the top-edge color.
				gc.drawLine(right, INSET_SIZE + 1, right, bottom);
			}
		}	
	}
	
	public static final String READY_STRING = MWTranslate.intlString(("labelReady"));
	private StatusLabel fStatus;
	private boolean fBorderOn;
	
	public MWStatusBar()
	{
		super(new BorderLayout());
		setOpaqueInsets(false);
		// The one-pixel top inset leaves room for the line drawn along the top in paint.
		setInsets(new Insets(1,0,0,0));
		fStatus = new StatusLabel(this, READY_STRING, 20);
		super.add(fStatus, BorderLayout.CENTER);
		setFont(Decorations.getFont(Decorations.FONT_CONTROL));
	}
	
	public Dimension getPreferredSize()
	{
		Dimension size = super.getPreferredSize();
		// The height is always 20, whatever the label would prefer.
		size.height = 20;
		return size;
	}
	
	public void setFont(Font pFont)
	{
		super.setFont(pFont);
		// The label measures and draws its text with this font, so it must follow the bar's font.
		fStatus.setFont(pFont);
	}
     	
     	// MWT:override add()
     	/*
     		disallow add(Component) methods.
     	*/
     	public Component add(Component comp)
     	{
     		// Nothing is added; the component is returned unchanged.
     		return comp;
     	}
     	
     	// MWT:override add()
     	/*
		disallow add(String name, Component) methods.
     	*/
     	public Component add(String name, Component comp)
     	{
     		return comp;
     	}
     		
     	// MWT:override add()
     	/*
		disallow add(Component, int) methods.
     	*/
     	public Component add(Component comp, int index)
     	{
     		return comp;
     	}
     	
     	// MWT:override add()
     	/*
     		disallow add(Component, Object) methods.
     		Parent's "Center" contraint not allowed
     		Cannot add "Center" constraints using super.add()
     	*/
	public void add(Component comp, Object constraints)
	{
		String con = null;
		// A null constraint means east; the center is kept for the status label.
		if(constraints == null)
		  con = BorderLayout.EAST;
		else if(constraints instanceof String)
		  con = (String)constraints;
		if(con != null) {
			if(con.equals(BorderLayout.EAST) || con.equals(BorderLayout.WEST))
			  super.add(comp, con);
			else
			  con = null;
		 }
		 
		// Any constraint other than east, west or null, including a non-String one, is rejected
		// with an exception.
		if(con == null)
		  throw new IllegalArgumentException("cannot add component: constraint must be "
		  									+ "BorderLayout.EAST or BorderLayout.WEST (or null)");
	}

	public void add(Component comp, Object constraints, int index)
	{
	}

	public void clear()
	{
		// With no label only the background is filled.
		fStatus.setLabel(null);
	}
	
	public void setStatusText(String pStatusText)
	{
		fStatus.setLabel(pStatusText);
	}
	
	public String getStatusText()
	{
		return fStatus.getLabel();
	}
	
	public void setBorderOn(boolean pBorderOn)
	{
		if(fBorderOn != pBorderOn) {
			fBorderOn = pBorderOn;
			if(!pBorderOn)
			  setInsets(new Insets(1,0,0,0));
			else
			  setInsets(new Insets(1,1,1,1));
		}
	}
	
	public boolean isBorderOn()
	{
		return fBorderOn;
	}

	/**
	 * Draws the status text sunk into a bevelled well (the depth) or flat.
	 */
	public void setStatusBarDepth(boolean pDepth)
	{
		fStatus.setBevelOn(pDepth);
	}

	public void paint(Graphics gc)
	{
		Dimension size = getSize();
		Color lightGray = Decorations.getColor(Decorations.CONTROL_LT_HL);
		if(fBorderOn) {
			gc.setColor(Decorations.getColor(Decorations.CONTROL_SH));
			gc.drawLine(0,size.height - 1,size.width - 1,size.height - 1);
			gc.drawLine(size.width - 1, 1, size.width - 1, size.height - 2);
			gc.setColor(lightGray);
			gc.drawLine(0, 0, size.width - 1, 0);
			gc.drawLine(0, 1, 0, size.height - 2);
		}else {
			gc.setColor(lightGray);
			gc.drawLine(0, 0, size.width -1, 0);
		}
		// The border lines are drawn first, in the insets, and the children are painted
		// afterwards.
		super.paint(gc);
	}
	
}
