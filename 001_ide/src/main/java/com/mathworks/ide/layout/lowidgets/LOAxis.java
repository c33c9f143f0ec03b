package com.mathworks.ide.layout.lowidgets;

import com.mathworks.mwt.MWCanvas;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.text.DecimalFormat;
import java.text.NumberFormat;

/**
* LOAxis is a component that draws x,y axes with some
* of their tick values on the component.
*/
public class LOAxis extends MWCanvas {
    // size considerations
    private static final int MIN_WIDTH = 50;
    private static final int MIN_HEIGHT = 50;
    private static final int NUM = 11;
    // scaling considerations
    private static final int VERTICAL = 0;
    private static final int HORIZONTAL = 1;
    private static final int MIN_PIXELS = 50;
    
    protected FontMetrics fFontMet;
    
    
    	protected Rectangle fAxisRect;	// coordinates of axis rectangle
				// in the window
	protected double fXmin;
	protected double fXmax;
	protected boolean fXdirReversed = false;
	
	protected double fYmin;
	protected double fYmax;
	protected boolean fYdirReversed = false;
	
	protected boolean fEqualMode = false;
	
	// the equations to go from data coordinates to pixel coordinates
	// i.e. 	fpx = fA11*x + fA13
	//		fpy = fA22*y + fA23
	protected double fA11;	// x scaling factor
	protected double fA22;	// y scaling factor
	protected double fA13;	// x translation factor
	protected double fA23;	// y translation factor

	protected ScaleInfo fXscale;
	protected ScaleInfo fYscale;

	/**
	 * Limits are set before any scale exists. Scales are rebuilt lazily from the current size on
	 * every draw.
	 */
	public LOAxis(double xmin, double xmax, double ymin, double ymax) {

		fAxisRect = new Rectangle(0,0,0,0);  // initialize axis sub-rectangle

		// set axis limits
		setXLim(xmin, xmax);
		setYLim(ymin, ymax);

		fXscale = null;
		fYscale = null;

		setBackground(Color.white);
		setForeground(Color.black);

	}

		
	public double getXmin() {
		return fXmin;
	}

	public double getXmax() {
		return fXmax;
	}

	/**
	 * Equal or inverted limits become a two-unit range around xmax, e.g. (5,5) gives 4..6. This
	 * keeps the range nonzero for later divisions. Clearing fXscale forces it to be recomputed.
	 */
	public void setXLim(double xmin, double xmax) {
		if (xmin<xmax) {
			fXmin = xmin;
			fXmax = xmax;
		}
		else {
			fXmin = xmax-1;
			fXmax = xmax+1;
		}
		fXscale = null;
	}


	public double getYmin() {
		return fYmin;
	}

	public double getYmax() {
		return fYmax;
	}

	/**
	 * Equal limits widen by one on each side, e.g. (5,5) gives 4..6. Clearing fYscale forces it to
	 * be recomputed.
	 */
	public void setYLim(double ymin, double ymax) {
		if (ymin<ymax) {

                    fYmin = ymin;
                    fYmax = ymax;
		}
		else {
                    fYmin = ymax-1;
                    fYmax = ymax+1;
		}
		fYscale = null;
	}
	
	public Dimension getMinimumSize() {
		return new Dimension(50,50);
	}

	public void paint(Graphics g) {
		drawAxis(g);
	}

	/**
	 * update skips the default clear step because drawAxis fills the whole background itself.
	 */
	public void update(Graphics g) {
		drawAxis(g);
	}

	/**
	* Sets the font and clears the cached font metrics
	*/
    public void setFont(Font f) {
        super.setFont(f);
        // Clearing the metrics makes checkFontInfo fetch them again for the new font.
        fFontMet = null;
    }

 
    /**
     * Formats with exactly lenr fraction digits and no grouping separators, in the default locale,
     * e.g. (2.5, _, 2) gives "2.50".
     */
    protected static String DoubletoString(double val, int lenl, int lenr) {
        String Fstr;
        NumberFormat nf = new DecimalFormat();
        nf.setMaximumFractionDigits(lenr);
        nf.setMinimumFractionDigits(lenr);
        nf.setGroupingUsed(false);
        Fstr = nf.format(val);
       return Fstr;
    }

    
     /**
      * Left-pads with spaces to at least lenl characters. Longer strings are returned unchanged.
      */
     protected static String fixedWidthDoubletoString(double val, int lenl, int lenr) {
        String Fstr=DoubletoString(val,lenl,lenr);
        while (Fstr.length()<lenl) {
            Fstr= (" ")+ Fstr;
        }
        return Fstr;
    }
    
    protected static String fixedWidthIntegertoString(int val, int len) {        
       String Fstr=Integer.toString(val);
         while (Fstr.length()<len) {
            Fstr= (" ")+Fstr;
        }
         
        return Fstr;
    }
    

	/**
	* Returns largest rectangle whose shape matches xrange and
	* yrange and that fits inside rect.
	*
	*
	*/
	protected Rectangle equalRect(Rectangle rect, double xrange, double yrange) {
	
		Rectangle eqrect = new Rectangle(0,0,0,0);

		if (xrange*rect.height<yrange*rect.width) {
			// width constrained
			eqrect.width = (int) round(xrange*rect.height/yrange);
			eqrect.height = rect.height;
			eqrect.x = rect.x + (rect.width-eqrect.width)/2;
			eqrect.y = rect.y;
		}
		else {
			// height constrained
			eqrect.width = rect.width;
			eqrect.height = (int) round(yrange*rect.width/xrange);
			eqrect.x = rect.x;
			eqrect.y = rect.y + (rect.height-eqrect.height)/2;
		}
		
		return eqrect;
	}

	protected void checkFontInfo() {
		if (fFontMet==null) {
			fFontMet = getFontMetrics(getFont());
		}
	}

	/**
	 * The order matters. The y scale comes first because its label width sets the left margin,
	 * which limits the window left for x. The right margin comes from the last x label. In equal
	 * mode one direction is then refit using the other's pixels per unit.
	 */
	protected void calcDimensions(Graphics g) {
	
		int leftMargin;
		int rightMargin;
		int bottomMargin;
		
		checkFontInfo();
		fFontMet.getHeight();

		// initialize Axis Rectangle
		fAxisRect.x = 0;
		fAxisRect.y = 0;
		fAxisRect.width   = getSize().width;
		fAxisRect.height  = getSize().height;
			
		// check equal mode and resize accordingly
		if (fEqualMode) {
			fAxisRect = equalRect(fAxisRect, fXmax-fXmin, fYmax-fYmin);
		}

		// determine horizontal and vertical reference grid based on min and max
		// values
		int halfDescent = fFontMet.getHeight();	// height of any alphanumeric character;
		bottomMargin = halfDescent + 3;		// space for xtick labels

		// max length of ylabels is 3 + max(number of left of decimal digits) +
		//					max(number of right of decimal digits)
		// do a cursory check to pick the scale with the biggest width
		fYscale = bestScale(fYmin, fYmax, VERTICAL, fAxisRect.height-bottomMargin - halfDescent/2, 0);
		// determine maximum ywidth
		leftMargin = fFontMet.stringWidth(fixedWidthDoubletoString(fYscale.ticks[0], fYscale.w + 2, fYscale.d))+3;

		fXscale = bestScale(fXmin, fXmax, HORIZONTAL, fAxisRect.width-leftMargin, 0);

		// compute right margin
		rightMargin = fFontMet.stringWidth(DoubletoString(fXscale.ticks[fXscale.ticks.length-1], fXscale.w + 2, fXscale.d));
		
		fAxisRect.x = leftMargin;
		fAxisRect.y = halfDescent/2;
		// Only half the right margin is reserved because x labels are centred on their ticks.
		fAxisRect.width = getSize().width-leftMargin-rightMargin/2-3;
		fAxisRect.height = getSize().height-bottomMargin-halfDescent/2;

		if (fEqualMode==true) {

			double xmax2 = fXscale.ticks[fXscale.ticks.length-1];
			double xmin2 = fXscale.ticks[0];
			double xrange = xmax2-xmin2;
			double yrange = fYscale.ticks[fYscale.ticks.length-1] - fYscale.ticks[0];
			Rectangle tmp = equalRect(fAxisRect, xrange, yrange);
			// determine limiting dimension
			if (fAxisRect.width==tmp.width) {
				// find best fit in vertical direction only
				fYscale = bestScale(fYmin, fYmax, VERTICAL, 
						     fAxisRect.height, (int)(tmp.width/xrange));
				// determine maximum ywidth
				leftMargin = fFontMet.stringWidth(fixedWidthDoubletoString(fYscale.ticks[0], fYscale.w + 2, fYscale.d))+3;

			}
			else {
				// find best fit in horizontal direction only
				fXscale = bestScale(fXmin, fXmax, HORIZONTAL, 
						     fAxisRect.width, (int)(tmp.height/yrange));
				// compute right margin
				rightMargin = fFontMet.stringWidth(DoubletoString(fXscale.ticks[fXscale.ticks.length-1], fXscale.w + 2, fXscale.d));

			} // find best fit in other direction
			fAxisRect.x = leftMargin;
			fAxisRect.y = halfDescent/2;
			fAxisRect.width = getSize().width-leftMargin-rightMargin/2-3;
			fAxisRect.height = getSize().height-bottomMargin-halfDescent/2;		
		
			double xmax3 = fXscale.ticks[fXscale.ticks.length-1];
			double xmin3 = fXscale.ticks[0];
			double xrange2 = xmax3-xmin3;
			double yrange2 = fYscale.ticks[fYscale.ticks.length-1] - fYscale.ticks[0];

			// recompute equal rectangle
			fAxisRect = equalRect(fAxisRect, xrange2, yrange2);	
		}

		// calculate parameters needed for the transform
		calcTransform();
	}

	/**
	 * Maps the first and last ticks, not the fXmin/fXmax limits, to the rectangle edges. For
	 * example, x ticks 0..10 with x=40 and width=200 give fA11=20 and fA13=40, so 10 maps to 240.
	 * Y ticks 0..100 with y=5 and height=200 give fA22=-2 and fA23=205, so 100 maps to 5. Screen y
	 * grows downward.
	 */
	protected void calcTransform() {
		// calculate parameters needed for the transform
		double xmax2 = fXscale.ticks[fXscale.ticks.length-1];
		double xmin2 = fXscale.ticks[0];
		double xrange = xmax2-xmin2;
		if (fXdirReversed==true) {
			fA11 = -1*fAxisRect.width/xrange;
			fA13 = fAxisRect.x+fAxisRect.width+xmin2*fAxisRect.width/xrange;
		}
		else {
			fA11 = 1*fAxisRect.width/xrange;
			fA13 = fAxisRect.x-xmin2*fAxisRect.width/xrange;
		}

		double ymax2 = fYscale.ticks[fYscale.ticks.length-1];
		double ymin2 = fYscale.ticks[0];
		double yrange = ymax2-ymin2;
		if (fYdirReversed==true) {
			fA22 = fAxisRect.height/yrange;
			fA23 = fAxisRect.y - ymin2*fAxisRect.height/yrange;
		}
		else {
			fA22 = -1*fAxisRect.height/yrange;
			fA23 = fAxisRect.y+fAxisRect.height+ymin2*fAxisRect.height/yrange;
		}
	}

	
	/** 
	* Determines screen pixel x-position that corresponds to this
	* position in data coodinate
	*/
	protected int screenX(double x) {
		return (int) round(x*fA11+fA13);
	}

	/** 
	* Determines screen pixel y-position that corresponds to this
	* position in data coodinate
	*/
	protected int screenY(double y) {
		return (int) round(y*fA22+fA23);
	}

	private double pow10(double x) {
		return Math.pow(10.0,x);
	}

	private double log10(double x) {
		return Math.log(x)/Math.log(10.0);
	}

	/**
	* Round off to nearest integer
	*
	* @see Math#floor
	*/
	protected double round(double x) {
		// Halves round upward, e.g. -2.5 gives -2.
		return Math.floor(x+0.5);
	}

	/**
	* Returns the decimal order of magnitude of the absolute value
	* of x;
	*/
	private double orderOfMagnitude(double x) {
		double power;

		x = Math.abs(x);

		if (x==0.0) {
			// should be log10(0) but we protect against this case anyway
			power = 1.0;
		}
		else if (x<1.0) {
			power = Math.floor(log10(x));
		}
		else {
			power = Math.floor(log10(x))+1;
		}
		return power;
	}

	/**
	 * Horizontal labels are sized by the width of "W" per character; vertical ones by the line
	 * height.
	 */
	private int getPixelsPerChar(int orientation) {
		checkFontInfo();
		int val;
		if (orientation==HORIZONTAL) {
			val = fFontMet.stringWidth("W");
		}
		else {
			val = fFontMet.getHeight();
		}

		return val;
	}

	protected static class ScaleInfo {
		public double[] ticks;	// The values of the tick numbers from low to high
		public int d;		// number of digits to the right of the decimal point
		public int w;		// total number of digits (excluding decimal)
		public int textW;	// text width (measured in number of characters)
	}

	/**
	* Returns an "ticks" on the axes and other variables in a ScaleInfo class
	* which is optimized for the range limits passed in and the constraints
	* Note that the minVal and maxVal are not necessarily the axis limits
	* since if only horizontal or vertical grid pixels are known then some decision
	* have to be made regarding the axis limits so that they scale accordingly
	* @param minVal minimum value represented by range
	* @param maxVal maximum value represented by range
	* @param orientation HORIZONTAL (axis is horizontal) or VERTICAL (axis is vertical)
	* @param windowSize size of axis associated with minVal (pixels)
	* @param pixelsPerInc computed once the user has some constrained dimension in mind
	*/
	protected ScaleInfo bestScale(double minVal, double maxVal, int orientation, int windowSize, int pixelsPerInc) {
		
		int key;
		double scale[]   = {0.1, 0.2, 0.5, 1, 2, 5, 10, 20, 50};
		int inc[]    = new int[scale.length];
		double origin[]   = new double[scale.length];
		double axisLen[] = new double[scale.length];
		double err[] = new double[scale.length];
		int decpl[]  = new int[scale.length];
		int chwidth;
		int expectedWidth;
		ScaleInfo si = new ScaleInfo();
		double maxExp = Math.max(Math.abs(minVal),Math.abs(maxVal));

		int orderOfMag = (int) orderOfMagnitude(maxExp);

		chwidth = getPixelsPerChar(orientation);

		// base increment, one decade below the range
		double mainchunk = 1.0;
		if (minVal==maxVal) {
			expectedWidth = windowSize;
		}
		else {
			mainchunk = pow10(round(log10(maxVal-minVal)-1));
			expectedWidth = (int) (orderOfMag+Math.max(0,-orderOfMagnitude(mainchunk*0.1)))*chwidth;
		}

		// if range is not zero and not too large
		if ((minVal!=maxVal) && (expectedWidth<=windowSize)) {

			// In equal mode, a range too short for its labels is widened equally on both sides.
			if (pixelsPerInc>0 && expectedWidth>(maxVal-minVal)*pixelsPerInc) {
				// integer division of the pixel counts
				double delad = expectedWidth/pixelsPerInc-(maxVal-minVal);
				minVal -= delad;
				maxVal += delad;
			}
			
			// choose # of increments that leads to smallest error
			for (int i=0; i<scale.length;i++) {
				double step = scale[i]*mainchunk;
				double axismax=step*Math.ceil(maxVal/step);
				origin[i]=step*Math.floor(minVal/step);
				axisLen[i]=axismax-origin[i];
				inc[i]=(int)round(axisLen[i]/step);

				// compute the number of decimal places
				decpl[i] = (int)Math.max(0,-orderOfMagnitude(axisLen[i]/inc[i]));    

				int pixPerUnit;
				if (pixelsPerInc>0) {
					pixPerUnit =(int)(axisLen[i]*pixelsPerInc); 
				}
				else { 
					pixPerUnit = windowSize;
				}

				// fine-tune len based on whether or not the axis is vertical
				int len;
				if (orientation==HORIZONTAL) {
					len = (orderOfMag+decpl[i]+2)*chwidth;
				}
				else {
					len = 3*chwidth;
				}

				// penalize labels that don't fit and exceeding the window
				err[i] = (Math.abs(minVal-origin[i])+Math.abs(axismax-maxVal))/axisLen[i]
					+ Math.max(0.0,(double) len/pixPerUnit*inc[i]-1.0)
					+ Math.max(0,pixPerUnit-windowSize);
			} // i loop
	
			key=0;
			for (int i=0; i<scale.length; i++) {
				if (err[i]<err[key] ||(err[i]==err[key] && inc[i]<inc[key])) { key =i;}
			} 

			// There are inc+1 evenly spaced ticks, starting at origin.
			si.ticks = new double[inc[key]+1];
			for (int iscan=0; iscan<=inc[key]; iscan++) {
				si.ticks[iscan] = origin[key]+iscan*axisLen[key]/inc[key];
			}
			si.d = decpl[key];
			si.w = orderOfMag+ decpl[key];
		}
		else {
			// range is zero or too large just list the range numerically
			si.ticks = new double[2];
			si.ticks[0] = minVal;
			si.ticks[1] = maxVal;
			si.d = (int)Math.max(0,-orderOfMagnitude(maxVal-minVal));    
			si.w = orderOfMag + si.d;
		}

		return si;
	}


	/**
	 * Layout is recomputed on every paint so size and font changes take effect. The margins are
	 * painted in the parent's background colour.
	 */
	protected void drawAxis(Graphics g) {
	
		// local variables
		int i;
		Dimension dim = getSize();

		g.setFont(getFont());

		calcDimensions(g);

		double[] xtics = fXscale.ticks;
		double[] ytics = fYscale.ticks;

		checkFontInfo();
		int ascent = fFontMet.getHeight();
		
		// erase previous axis
		g.setColor(getBackground());
		g.fillRect(0,0,dim.width,dim.height);
		g.setColor(getParent().getBackground());
		g.fillRect(0,0,fAxisRect.x,fAxisRect.y+fAxisRect.height);
		g.fillRect(0,fAxisRect.y+fAxisRect.height,dim.width,dim.height-(fAxisRect.y+fAxisRect.height));
		
		g.setColor(getForeground());

		// draw horizontal axis
		int lhsScreenY = fAxisRect.y+fAxisRect.height;
		g.drawLine(fAxisRect.x,                    lhsScreenY, 
					fAxisRect.x+fAxisRect.width, lhsScreenY);

		// draw x-reference points
		int y1 = lhsScreenY;
		int y2 = lhsScreenY-4;
		double xrange = xtics[xtics.length-1] - xtics[0];

		for (i=0; i<xtics.length; i++) {

			int x1 = screenX(xtics[i]);
			int x2 = x1;
			// Tick marks extend 4 pixels into the plot area, and labels are centred below them.
			g.drawLine(x1,y1,x2,y2);
			String text = DoubletoString(xtics[i], fXscale.w + 2, fXscale.d);
			g.drawString(text, x1-fFontMet.stringWidth(text)/2, y1 + ascent);
		}

		// draw vertical axis
		y1       = fAxisRect.y;
		y2       = fAxisRect.y + fAxisRect.height;

		g.drawLine(fAxisRect.x, y1, fAxisRect.x, y2);

		// draw y-reference points
		int x1   = fAxisRect.x;
		int x2   = fAxisRect.x + 4;
		double yrange = ytics[ytics.length-1] - ytics[0];

		for (i=0; i<ytics.length; i++) {
			int y1Screen = screenY(ytics[i]);
			x1 = fAxisRect.x;
			int y2Screen = y1Screen;
			x2 = fAxisRect.x + 4;
			g.drawLine(x1, y1Screen, x2, y2Screen);

			// Y labels are vertically centred on the tick by half the ascent and right-aligned 2
			// pixels left of the axis.
			int ytextY = y1Screen + fFontMet.getAscent()/2;
			String text = DoubletoString(ytics[i], fYscale.w+2, fYscale.d);
			int ytextX = fAxisRect.x-fFontMet.stringWidth(text)-2;

			g.drawString(text, ytextX, ytextY);
		}

		// draw top border box
		g.drawLine(fAxisRect.x,fAxisRect.y,fAxisRect.x+fAxisRect.width,fAxisRect.y);
		g.drawLine(fAxisRect.x+fAxisRect.width,fAxisRect.y,fAxisRect.x+fAxisRect.width,fAxisRect.y+fAxisRect.height);

		g.setColor(Color.black);
	}

	/**
	 * A standalone demo window with fixed limits. Closing it disposes only that window.
	 */
	private static class TestApp
	{
		private static class WindowClosing extends WindowAdapter
		{
			private TestApp owner;

			public void windowClosing(WindowEvent e) {
			    e.getWindow().dispose();
			}

			WindowClosing(TestApp objRef)
			{
				owner = objRef;
			}
		}

		public TestApp() {
			LOAxis axis = new LOAxis(1.0, 15.0, 1.0, 100.0);
			Frame frame = new Frame("Test");
			frame.addWindowListener(new WindowClosing(this));
			frame.setLayout(new BorderLayout());
			frame.setBounds(40, 60, 340, 280);
			frame.add(axis, BorderLayout.CENTER);
			frame.setVisible(true);
		}

	}

	public static void main(String[] args) {
		try {
			new TestApp();
		} catch (Throwable ex) {
			ex.printStackTrace();
		}
	}
}
