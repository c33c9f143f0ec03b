/*
 * Paints a text string, possibly split over several lines at '\n' or '\r', with horizontal and
 * vertical alignment. getLineCount and maxStringWidth scan the same line breaks that drawLabel
 * walks. So the preferred size is the widest line by the line height times the line count, and
 * drawLabel stacks the lines at that same pitch.
 */
package com.mathworks.mwt;

import com.mathworks.mwt.decorations.Decorations;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;

public class MWLabel extends MWCanvas
{
	public static final int LEFT    = 0;
	public static final int CENTER  = 1;
	public static final int RIGHT   = 2;
                                
	public static final int TOP     = 0;
	public static final int BOTTOM  = 2;

	private String fText;	
	private int fAlignment;
	private int fVerticalAlignment = CENTER;
	/**
	 * Scratch positions written by drawLabel for the line being drawn; fTextY holds the first
	 * baseline.
	 */
	private int fTextX,fTextY;

	public MWLabel(String text, int alignment) 
	{
		setText(text);
		setAlignment(alignment);
	}

	public MWLabel(String text) 
	{
		this(text, LEFT);
	}

	public MWLabel() 
	{
		this("", LEFT);
	}

	public String getText() 
	{
		return fText;
	}

	public void setText(String text) 
	{
		fText = text;
		repaint();
	}

	public int getAlignment() 
	{
		return fAlignment;
	}

	/**
	 * Only LEFT, CENTER and RIGHT are kept, and any other value falls back to LEFT, so the switch
	 * in drawLabel always sets fTextX.
	 */
	public void setAlignment(int alignment) 
	{
		switch (alignment) 
		{
			case LEFT:
			case CENTER:
			case RIGHT:
				fAlignment = alignment;
				break;
			default:
				fAlignment = LEFT;
				break;
		}
		repaint();
	}

	public int getVerticalAlignment() 
	{
		return fVerticalAlignment;
	}

	public void setVerticalAlignment(int alignment) 
	{
		switch (alignment) 
		{
			case TOP:
			case CENTER:
			case BOTTOM:
				fVerticalAlignment = alignment;
				break;
			default:
				fVerticalAlignment = CENTER;
				break;
		}

		repaint();
	}

	private void drawLabel(Graphics g, boolean drawingDisabled) 
	{
		Dimension newSize = getSize();
  
		String text = fText;

		FontMetrics fm = g.getFontMetrics();

		int linesHeight =  fm.getMaxAscent() + fm.getMaxDescent() + fm.getLeading();

		int x,i,j=0, l = text.length();
		int workHeight = linesHeight;
		int linesCount = getLineCount();
 
		// Calculate the text's bounding rectangle for the vertical alignment
		switch(fVerticalAlignment)
		{
			case TOP:    fTextY = 0;
							  break;
			// Example: a 30-pixel-high label with one 15-pixel line gives 15 here and 7 for
			// CENTER; the text block starts above 0 when it is taller than the component.
			case BOTTOM: fTextY = newSize.height - workHeight*linesCount;
						    break;
			case CENTER:
			default:     fTextY = (newSize.height - workHeight*linesCount)/2;
						    break;
		}
																																	
		// Setup the y value for the first line location
		fTextY += fm.getMaxAscent();
		int workTextY = fTextY;

		while (j < l)
		{
			for (i=j; i<l; i++)
			{
				if ((text.charAt(i) == '\n') || (text.charAt(i) == '\r'))
					break;
			}

			x = fm.stringWidth(text.substring(j,i));
		
			switch (fAlignment) 
			{
				case LEFT:           fTextX = 0;
														 break;
				case CENTER:         fTextX = (newSize.width - x) / 2;
														 break;
				case RIGHT:          fTextX = newSize.width - x;
														 break;
			}

			String txt = text.substring(j,i);
			if (drawingDisabled)
				Decorations.drawLabel(g,txt,fTextX,workTextY,false,false);
			else 
				g.drawString(txt,fTextX,workTextY);
		
			// Skips the break character itself, so "\r\n" yields an empty line between the two
			// characters, matching how getLineCount counts it.
			j = i + 1;

			workTextY += workHeight;
		}
	}

	public void paint(Graphics g) 
	{
		// fill the background if we are opaque
		if (isOpaque()) 
		{
			g.setColor(getBackground());
			g.fillRect(0, 0, getSize().width, getSize().height);
		}

		// draw the label and text
		if (fText != null) 
		{
			if (isEnabled()) 
			{
				g.setFont(getFont());
				g.setColor(getForeground());
				drawLabel(g, false);
			} 
			else 
			{
				// need to do fancy disabled painting
				g.setFont(getFont());
				// The foreground color is not set here; drawing of disabled text is left to
				// Decorations.drawLabel.
				drawLabel(g, true);
			}
		}
	}

	public Dimension getMinimumSize() 
	{
		return getPreferredSize();
	}

	/**
	 * Falls back to 70 by 20 when there is no font or text; empty text has zero lines, so its
	 * preferred size is 0 by 0.
	 */
	public Dimension getPreferredSize() 
	{
		Dimension prefSize = new Dimension(70, 20);
		Font font = getFont();
		if (font != null && fText != null) 
		{
			FontMetrics fm = getFontMetrics(font);
			if (fm != null) 
			{
				prefSize.width =  maxStringWidth(fm);
				prefSize.height = fm.getMaxAscent() + fm.getMaxDescent() + fm.getLeading();
				prefSize.height *= getLineCount();
			}
		}

		return prefSize;
	}

	/** maxStringWidth: returns the maximum line width; lines are split at
           newline characters */
	private int maxStringWidth (FontMetrics fm)
	{
		String text = fText;
		int i,j=0,l = text.length(),max = 0, x;
		while (j < l)
		{
			for (i=j; i<l; i++)
			{
				if ((text.charAt(i) == '\n') || (text.charAt(i) == '\r'))
					break;
			}

			x = fm.stringWidth(text.substring(j,i));
			if (max < x)
				max = x;

			j = i + 1;
		}

		return max;
	}

	/** getLineCount: returns the number of lines which contain the text 
           (start to end) */
	private int getLineCount()
	{
		String text = fText;
		boolean newString = true;
		int i=0,linesCount = 0,l = text.length();

		// Empty text has zero lines
		if (l == 0)
			return 0;
		
		// Trailing line breaks are trimmed so they add no empty lines, while text made only of
		// breaks keeps its full length so each break counts. Example: "a\n\nb\n" trims to "a\n\nb"
		// and counts a, the empty line and b, giving 3.
		int endL = l;
		while (endL > 0 && ((text.charAt(endL-1) == '\n') || (text.charAt(endL-1) == '\r')))
			endL--;
		if (endL == 0)
			endL = text.length();

		while (i < endL)
		{
			if ((text.charAt(i) != '\n') && (text.charAt(i) != '\r'))
			{
				if (newString)
				{
					linesCount++;
					newString = false;
				}
			}
			else
			{
				// A break at the start or right after another break opens an empty line.
				if (newString)
					linesCount++;
				newString = true;
			}

			i++;
		}

		return linesCount;
	}

}
