/*
 * Draws a scaled sheet of paper with the figure's rectangle on it, and lets the user move or
 * resize that rectangle with the mouse when the paper position mode is manual. initialize must run
 * once the canvas has its final size: it fits the paper into the canvas, registers for PosInfo
 * action events and for mouse events, then places the figure. Positions flow from PosInfo through
 * UnitPos into normalized coordinates and then into pixel LTRB rectangles; on mouse release the
 * reverse path writes the manual position back to PosInfo. Painting goes through an offscreen
 * image built on the first paint.
 */
package com.mathworks.page.export.pagesetup;

import com.mathworks.hg.types.HGRectangle;
import com.mathworks.page.types.UnitPos;

import java.awt.Canvas;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionListener;

class PSSizer extends Canvas implements ActionListener
{
	/**
	 * Each state value is also an index into fCursorArray, so the constants and the array entries
	 * must stay in the same order.
	 */
	private final static int    STATE_NORMAL = 0;
	private final static int    STATE_MOVE = 1;
	private final static int   STATE_MOVEN = 2;
	private final static int   STATE_MOVES = 3;
	private final static int   STATE_MOVEE = 4;
	private final static int   STATE_MOVEW = 5;
	private final static int   STATE_MOVENE = 6;
	private final static int   STATE_MOVESE = 7;
	private final static int   STATE_MOVENW = 8;
	private final static int   STATE_MOVESW = 9;

	/**
	 * Entry i is the cursor shown for mouse state i; reordering either list gives the wrong cursor
	 * feedback.
	 */
	Cursor[] fCursorArray = {
		Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR), //normal
		Cursor.getPredefinedCursor(Cursor.MOVE_CURSOR),    //move
		Cursor.getPredefinedCursor(Cursor.N_RESIZE_CURSOR),
		Cursor.getPredefinedCursor(Cursor.S_RESIZE_CURSOR),
		Cursor.getPredefinedCursor(Cursor.E_RESIZE_CURSOR),
		Cursor.getPredefinedCursor(Cursor.W_RESIZE_CURSOR),
		Cursor.getPredefinedCursor(Cursor.NE_RESIZE_CURSOR),
		Cursor.getPredefinedCursor(Cursor.SE_RESIZE_CURSOR),
		Cursor.getPredefinedCursor(Cursor.NW_RESIZE_CURSOR),
		Cursor.getPredefinedCursor(Cursor.SW_RESIZE_CURSOR)
	};

	/**
	 * Last mouse point of a move drag; getMouseState sets it when a press lands inside the figure,
	 * and moveFigure advances it each step so every delta is incremental.
	 */
	Point fInitPoint = new Point(0,0);
	PosInfo fPI;

	Image  fOffScreenImage;
	Graphics fOffScreenGraphics;
	Color fFigColor = new Color(220, 220, 220);
	int    fPaperX;
	int    fPaperY;
	int    fPaperHeight;
	int    fPaperWidth;
	/**
	 * Figure rectangle in canvas pixels, paper offset included; fOrigFigPos is the snapshot taken
	 * on press that mouseReleased compares against.
	 */
	LTRB   fFigPos = new LTRB();
	LTRB   fOrigFigPos = new LTRB();
	double fPPIWidth;
	double fPPIHeight;
	Canvas fCanvas;

	/**
	 * Holds one of the STATE constants; set on press, reset to STATE_NORMAL on release.
	 */
	int    fMouseState;
	Cursor fCursor;

	boolean fColor;
	boolean fPrintUI;
	boolean fForceWhiteBackground;

	Font fFont;
	Font fFont2;

	/**
	 * Example: a 200x150 canvas and 8.5x11 inch paper give ratios 1.333 and 0.773, so height is
	 * maxed: 150-12=138, width (int)(138*0.773)=106, x=(200-106)/2=47, y=6.
	 */
	void initialize (PosInfo pi)
	{
		fPI = pi;
		fCanvas = this;
		fMouseState = STATE_NORMAL;

		fPI.addActionListener(this);
		MyMouseListener ml = new MyMouseListener(this);
		addMouseListener(ml);
		addMouseMotionListener(ml);
		int fPaperBorder = 6;
		// The canvas must already be laid out; a zero size gives a meaningless aspect ratio and
		// paper size.
		Dimension da = getSize();

		double da_aspect_ratio = ((double) da.width) / da.height;
		double paper_aspect_ratio = fPI.getPaperWidthInInches() / fPI.getPaperHeightInInches();
		if(da_aspect_ratio < paper_aspect_ratio)
		{
			//the paper's width is maxed out
			fPaperWidth = da.width - fPaperBorder * 2;
			if(paper_aspect_ratio >= 1)
			{
				fPaperHeight = (int)(fPaperWidth / paper_aspect_ratio);
			}
			else
			{
				fPaperHeight = (int)(fPaperWidth / paper_aspect_ratio);
			}
			fPaperX = fPaperBorder;
			// Centers the paper vertically in the leftover space.
			fPaperY = (int)((da.height - fPaperHeight) / 2.0);
		}
		else
		{
			//the paper's height is maxed out
			fPaperHeight = da.height - fPaperBorder * 2;
			if(paper_aspect_ratio < 1)
			{
				fPaperWidth = (int)(fPaperHeight * paper_aspect_ratio);
			}
			else
			{
				fPaperWidth = (int)(fPaperHeight * paper_aspect_ratio);
			}
			fPaperX = (int)((da.width - fPaperWidth) / 2.0);
			fPaperY = fPaperBorder;
		}
		// Pixels per inch, derived from the fitted paper size.
		fPPIWidth  = fPaperWidth / fPI.getPaperWidthInInches();
		fPPIHeight = fPaperHeight / fPI.getPaperHeightInInches();

		// Must follow the paper fields above, since normalizedToPixels scales and offsets by them.
		setFigurePos();
		repaint();
	}

        public void setColor(boolean color) {
            fColor = color;
        }

        public void setPrintUI(boolean ui) {
            fPrintUI = ui;
        }

	public void setForceWhiteBackground(boolean witeBkg)
	{
		fForceWhiteBackground = witeBkg;
	}

	/**
	 * Skips AWT's default background clear before paint; paint already fills the whole buffer, so
	 * this avoids flicker.
	 */
	public void update(Graphics g)
	{
		paint(g);
	}

	public void paint(Graphics g)
	{
		Dimension d = getSize();

		// if there is no offscreen buffer, create one
		if (fOffScreenGraphics == null)
		{
			fOffScreenImage = createImage(d.width, d.height);
			// createImage returns null while the component is not displayable; painting is skipped
			// and retried on the next paint.
			if (fOffScreenImage == null) return;
			fOffScreenGraphics = fOffScreenImage.getGraphics();
			fFont = new Font("Dialog", Font.PLAIN, 8);
			fFont2 = new Font("Dialog", Font.PLAIN, 4);
		}

		// Clear the buffer
		fOffScreenGraphics.setColor(getBackground());
		fOffScreenGraphics.fillRect(0,0, d.width, d.height);

		// Paint the image onto buffer
		imagePaint(fOffScreenGraphics);

		// Copy the buffer into g
		g.drawImage(fOffScreenImage, 0, 0, this);

	}

	/**
	 * Layers in order: paper outline and shadow, white paper, the figure clipped to the paper, a
	 * sample plot, an optional OK button, then the figure outline on top.
	 */
	private void imagePaint(Graphics og)
	{
		Dimension d = getSize();
		int x1 = fFigPos.getLeft();
		int x2 = fFigPos.getRight();
		int y1 = fFigPos.getTop();
		int y2 = fFigPos.getBot();
		int w = x2 - x1;
		int h = y2 - y1;

		// The outline of the paper
                    og.setColor(Color.black);
		og.drawRect(fPaperX, fPaperY, fPaperWidth, fPaperHeight);

		//This is just to paint the shadow on the paper
		og.fillRect(fPaperX + 4, fPaperY + 4,fPaperWidth - 1, fPaperHeight);

		// The paper is filled with white
		og.setColor(Color.white);
		og.fillRect(fPaperX + 1, fPaperY + 1, fPaperWidth - 1, fPaperHeight - 1);

		//This is the clip, all the things later can only be drawn inside the paper
		og.setClip(fPaperX + 1, fPaperY + 1, fPaperWidth - 1, fPaperHeight - 1);

		// Outline of the figure
		if(fForceWhiteBackground)
		{
			og.setColor(Color.white);
		}
		else
		{
			og.setColor(fFigColor);
		}
		og.fillRect(x1, y1, w, h);

		// Sample Picture
		int x3 = (int)(x1 + w * 0.15);     // lower left
		int y3 = (int)(y1 + h * .75);
		int x4 = (int)(x1 + w * 0.65);     // upper right
		int y4 = (int)(y1 + h * .25);

		og.clipRect(x1, y1, w, h);
		og.setColor(Color.white);
		og.fillRect(x3, y4, x4 - x3, y3 - y4);
		if(fColor)
			og.setColor(Color.red);
		else
			og.setColor(Color.black);
		og.setFont(fFont);
		og.drawString("Sample", (int)(x3 + w * .2), y4);
		og.drawLine(x3, y3, x4, y4);
		og.drawLine(x3, y3, x4, y3);
		og.drawLine(x3, y3, x3, y4);

		//Now draw the "OK" button on the Figure
		og.setColor(Color.black);
		// Restores the paper clip after clipRect narrowed it to the figure.
		og.setClip(fPaperX + 1, fPaperY + 1, fPaperWidth - 1, fPaperHeight - 1);
                // Button sits 75% across and 80% down the figure and is 15% by 10% of its size.
                if(fPrintUI) {
                    int x5 = (int)(x1 + .75 * w);
                    int y5 = (int)(y1 + .8  * h);
                    int w2 = (int)(.15 * w);
                    int h2 = (int)(.1 * h);
                    og.setColor(fFigColor);
                    og.fillRect(x5, y5, w2, h2);
                    og.setColor(Color.black);
                    og.drawRect(x5, y5, w2, h2);

                    int x6 = (int)(x5 + .2 * w2);
                    int y6 = (int)(y5 + .8 * h2);
                    og.clipRect(x5, y5, w2, h2);
                    og.drawString("OK", x6, y6);
                    og.setClip(fPaperX + 1, fPaperY + 1, fPaperWidth - 1, fPaperHeight - 1);
                }

		// Outline figure again
		og.drawRect(x1, y1, w, h);

		// This is default clip
		og.setClip(0, 0, d.width, d.height);
	}

	/**
	 * Paper size in PageSetupDialog.RESOLUTION units per inch, used as the reference size when
	 * mouseReleased converts back from normalized units.
	 */
	private Dimension getPaperDimension()
	{
		return new Dimension((int)(fPI.getPaperWidthInInches() * PageSetupDialog.RESOLUTION), (int)(fPI.getPaperHeightInInches() * PageSetupDialog.RESOLUTION));
	}

	//Convert the normalized to the coord in pixels
	private LTRB normalizedToPixels(HGRectangle pos)
	{
		int x1 = (int)((1.0 - pos.getY() - pos.getHeight()) * fPaperHeight + .5);
		int x2 = (int)(pos.getX() * fPaperWidth + .5);
		int w = (int)(pos.getWidth() * fPaperWidth + .5);
		int h = (int)(pos.getHeight() * fPaperHeight + .5);

		LTRB new_fig_pos = new LTRB();
		new_fig_pos.setLeft(x2 + fPaperX);
		new_fig_pos.setTop(x1 + fPaperY);
		new_fig_pos.setRight(x2 + w + fPaperX);
		new_fig_pos.setBot(x1 + h + fPaperY);
		return new_fig_pos;
	}

	//Convert coord in pixels to the normalized one
	private HGRectangle pixelsToNormalized(LTRB pixpos)
	{
	    double h, w, x, y;
	    //make the position relative to the paper's origin
	    int x2 = pixpos.getLeft() - fPaperX;
	    int x1 = pixpos.getTop() - fPaperY;
	    // Width and height come out as right minus left and bottom minus top.
	    w = pixpos.getRight() - x2 - fPaperX;
	    h = pixpos.getBot() - x1 - fPaperY;

	    //now scale by the paper size, with y measured from the bottom
	    w = w / (double)fPaperWidth;
	    h = h / (double)fPaperHeight;
	    x = x2 / (double)fPaperWidth;
	    // Flips to bottom-based y: one minus the top fraction minus the height fraction.
	    y = (1- x1 / (double)fPaperHeight - h);


	    return new HGRectangle(x, y, w, h);
}

	// set the figure position in pixels
	private void setFigurePos()
	{
		if (fPI == null) return;

		HGRectangle pos;
		// 1 is the manual paper position mode; units 0 are inches, 2 normalized
		if(fPI.getPaperPositionMode() == 1)
			pos = UnitPos.convertPosition(fPI.getManualPosInInches(), 0, 2, fPI.getDim());
		else
		{
			// Automatic mode centers the auto size on the paper; for paper width 8.5 and auto
			// width 6, the left offset is 1.25, in fPI.getUnits() units.
			double left_offset = (fPI.getPaperWidth() - fPI.getAutoSize().getX()) / 2;
			double top_offset = (fPI.getPaperHeight() - fPI.getAutoSize().getY()) / 2;
			pos = UnitPos.convertPosition(new HGRectangle(left_offset, top_offset, fPI.getAutoSize().getX(), fPI.getAutoSize().getY()), fPI.getUnits(), 2, fPI.getDim());
		}

		fFigPos = normalizedToPixels(pos);
	}

	/**
	 * Does nothing until initialize has set fPI.
	 */
	void resetGraphic()
	{
		if (fPI != null)
		{
			setFigurePos();
			repaint();
		}
	}

	public void actionPerformed(ActionEvent ae)
	{
		// Only the "FigPosChanged" command triggers a redraw; other commands are ignored.
		if (ae.getActionCommand().equals("FigPosChanged")) resetGraphic();
	}

	/**
	 * Reads and writes the sizer's fields directly, so all drag state lives on the PSSizer.
	 */
	static class MyMouseListener extends MouseAdapter implements MouseMotionListener
	{
		private PSSizer sizer;

		/**
		 * In automatic mode fMouseState stays STATE_NORMAL, which also makes later drag and
		 * release events do nothing.
		 */
		public void mousePressed(MouseEvent e)
		{
			// 0 is the automatic paper position mode
			if(sizer.fPI.getPaperPositionMode() == 0)
				return;
			sizer.fMouseState = getMouseState(e.getPoint());
			if (sizer.fMouseState == STATE_NORMAL) return;

			sizer.fOrigFigPos.setBot(sizer.fFigPos.getBot());
			sizer.fOrigFigPos.setLeft(sizer.fFigPos.getLeft());
			sizer.fOrigFigPos.setRight(sizer.fFigPos.getRight());
			sizer.fOrigFigPos.setTop(sizer.fFigPos.getTop());

		}

		/**
		 * Edge states move one edge to the mouse position, corner states move two; STATE_MOVE
		 * shifts all four edges by the delta since fInitPoint. Example: fInitPoint (50,60) and
		 * mouse at (53,58) give dx=3, dy=-2.
		 */
		private void moveFigure(MouseEvent e)
		{
			if (sizer.fMouseState == STATE_NORMAL) return;

			// Handle state changing
			if (sizer.fMouseState == STATE_MOVEN  || sizer.fMouseState == STATE_MOVENE || sizer.fMouseState == STATE_MOVENW)
				sizer.fFigPos.setTop(e.getY());
			if (sizer.fMouseState == STATE_MOVEW  || sizer.fMouseState == STATE_MOVESW || sizer.fMouseState == STATE_MOVENW)
				sizer.fFigPos.setLeft(e.getX());
			if (sizer.fMouseState == STATE_MOVEE  || sizer.fMouseState == STATE_MOVESE || sizer.fMouseState == STATE_MOVENE)
				sizer.fFigPos.setRight(e.getX());
			if (sizer.fMouseState == STATE_MOVES  || sizer.fMouseState == STATE_MOVESE || sizer.fMouseState == STATE_MOVESW)
				sizer.fFigPos.setBot(e.getY());

			//Handle the move
			if (sizer.fMouseState == STATE_MOVE)
			{
				int dx = e.getX() - sizer.fInitPoint.x;
				int dy = e.getY() - sizer.fInitPoint.y;

				sizer.fInitPoint.x = e.getX();
				sizer.fInitPoint.y = e.getY();

				sizer.fFigPos.setTop(sizer.fFigPos.getTop() + dy);
				sizer.fFigPos.setLeft(sizer.fFigPos.getLeft() + dx);
				sizer.fFigPos.setBot(sizer.fFigPos.getBot() + dy);
				sizer.fFigPos.setRight(sizer.fFigPos.getRight() + dx);
			}
		}

		/**
		 * Left is written only if it moved, height only if it changed, width only if it changed,
		 * and bottom always; a pure east-edge drag thus writes only width and bottom. Values are
		 * converted from normalized into the PosInfo units first.
		 */
		public void mouseReleased(MouseEvent e)
		{
			if (sizer.fMouseState == STATE_NORMAL) return;
			moveFigure(e);

			LTRB local_pixpos = sizer.fFigPos.copy();
			HGRectangle local_norpos = UnitPos.convertPosition(sizer.pixelsToNormalized(sizer.fFigPos), 2, sizer.fPI.getUnits(), sizer.getPaperDimension());
			if((local_pixpos.getLeft() - sizer.fOrigFigPos.getLeft()) != 0)
				sizer.fPI.setManualLeft(local_norpos.getX());
			if((local_pixpos.getBot() - local_pixpos.getTop()) != (sizer.fOrigFigPos.getBot() - sizer.fOrigFigPos.getTop()))
				sizer.fPI.setManualHeight(local_norpos.getHeight());
			sizer.fPI.setManualBottom(local_norpos.getY());
			if ((local_pixpos.getRight() - local_pixpos.getLeft()) != (sizer.fOrigFigPos.getRight() - sizer.fOrigFigPos.getLeft()))
				sizer.fPI.setManualWidth(local_norpos.getWidth());

			sizer.repaint();
			sizer.fMouseState = STATE_NORMAL;
			sizer.fCanvas.setCursor(sizer.fCursorArray[STATE_NORMAL]);
		}

		/**
		 * Needs no mode check, because moveFigure returns at once while fMouseState is
		 * STATE_NORMAL.
		 */
		public void mouseDragged(MouseEvent e)
		{
			moveFigure(e);
			sizer.repaint();
		}

		//Determine the next action of the mouse based on the mouse state
		//and change the cursor accordingly
		public void mouseMoved(MouseEvent e)
		{
			if(sizer.fPI.getPaperPositionMode() == 0)
				return;
			int state = getMouseState(e.getPoint());
			sizer.fCanvas.setCursor(sizer.fCursorArray[state]);

		}

		/**
		 * Checks top edge, then bottom, left, right and interior, in that order, so corners
		 * resolve through the top and bottom branches. A hit inside the figure also records
		 * fInitPoint, which mouseMoved may overwrite harmlessly because each press sets it again.
		 */
		private int getMouseState(Point mouse)
		{
			int state;
			int x1 = sizer.fFigPos.getLeft();
			int y1 = sizer.fFigPos.getTop();
			int x2 = sizer.fFigPos.getRight();
			int y2 = sizer.fFigPos.getBot();

			// Decide the state here
			if (near(mouse.y, y1) && between(mouse.x, x1, x2))
			{
				if (near(mouse.x, x1)) state = STATE_MOVENW;
				else if (near(mouse.x, x2)) state = STATE_MOVENE;
				else state = STATE_MOVEN;
			}
			else if (near(mouse.y, y2) && between(mouse.x, x1, x2))
			{
				if (near(mouse.x, x1)) state = STATE_MOVESW;
				else if (near(mouse.x, x2)) state = STATE_MOVESE;
				else state = STATE_MOVES;
			}
			else if (near(mouse.x, x1) && between(mouse.y, y1, y2))
			{
				state = STATE_MOVEW;
			}
			else if (near(mouse.x, x2) && between(mouse.y, y1, y2))
			{
				state = STATE_MOVEE;
			}
			else if (between(mouse.x, x1, x2) && between(mouse.y, y1, y2))
			{
				state = STATE_MOVE;
				sizer.fInitPoint.x = mouse.x;
				sizer.fInitPoint.y = mouse.y;
			}
			else
				state = STATE_NORMAL;

			return state;
		}

		private boolean near(int x, int y)
		{
			// Tolerance is strictly under 6 pixels: a distance of 5 counts, 6 does not.
			if (Math.abs(x-y) < 6) return true;
			return false;
		}

		private boolean between(int x, int y, int z)
		{
			// Inclusive on both ends, and false whenever the low bound exceeds the high bound.
			if (x >= y && x <= z) return true;
			return false;
		}

		MyMouseListener(PSSizer s){
    		super();
    		this.sizer = s;
		}
	}

	/**
	 * Mutable rectangle stored as a left-top and a right-bottom point.
	 */
	private class LTRB
	{
		Point fLeftTop = new Point(0,0);
		Point fRightBot = new Point(0,0);

		LTRB(){}

		void setLeft(int x){fLeftTop.x = x;}
		void setTop(int y){fLeftTop.y = y;}
		void setRight(int x){fRightBot.x = x;}
		void setBot(int y){fRightBot.y = y;}

		int getLeft(){return fLeftTop.x;}
		int getTop(){return fLeftTop.y;}
		int getRight(){return fRightBot.x;}
		int getBot(){return fRightBot.y;}

		/**
		 * Builds new points, so later edits to the source do not change the copy.
		 */
		LTRB copy()
		{
			LTRB l = new LTRB();

			l.setLeft(getLeft());
			l.setTop(getTop());
			l.setRight(getRight());
			l.setBot(getBot());

			return l;
		}
	}
}
