/*
 * Implements java.awt.Graphics on top of a native device-context handle by forwarding line, text,
 * colour, font and page calls to NativeJava, with that handle as the first argument each time.
 * Fonts are turned into an OS font name and encoding through MWFontHandler and joined as
 * "name,encoding", the same string MWFontMetrics builds, so measured widths match what setFont
 * selected. MWPrinterJobText drives it: it calls nextPage before each page after the first and
 * endJob when printing stops.
 */
package com.mathworks.mwt.print;

import com.mathworks.mwt.MWFontHandler;
import com.mathworks.util.NativeJava;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Polygon;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.image.ImageObserver;
import java.text.AttributedCharacterIterator;

/**
* This class is a fairly simple extension to the Graphics class.
* 
*/
public class MWPrintGraphics extends Graphics {
	/**
	 * Native device-context handle, set once by the package-private constructor and passed
	 * unchanged to every NativeJava call made by this class and by the MWFontMetrics it creates.
	 */
	private int fHDC;
	/**
	 * Last font given to setFont; it stays null until then, so getFont has to supply a default.
	 */
	private Font fFont;

	private boolean hasNativePen;
	private boolean hasNativeFont;
	
	MWPrintGraphics(int hdc) {
		fHDC = hdc;
	}

	/**
	 * Makes the same native end-of-job call as endJob, so disposing this object also finishes the
	 * native job.
	 */
	public void dispose() {
        NativeJava.endJob(fHDC);
	}
	/**
	 * notify the PrintGraphics so it can finish printing.
	 */
	public void nextPage() {
		// Needed between pages; without it the content of each page is drawn over the previous one
		// on the same sheet.
		NativeJava.nextPage(fHDC);
	}
	/**
	 * notify the PrintGraphics that the JOB is complete
	 */
	public void endJob() {
		NativeJava.endJob(fHDC);
	}
	public void drawLine(int x1, int y1, int x2, int y2) {
        NativeJava.drawLine(fHDC, x1, y1, x2, y2);
    }
	public void drawString(String str, int x, int y) {
		NativeJava.drawString(fHDC, str, x, y);
	}
	public void drawChars(char[] chars, int offset, int length, int x, int y) {
		NativeJava.drawChars(fHDC, chars, offset, length, x, y);
	}
	/**
	 * Only the red, green and blue components reach the native call, so any alpha in the Color is
	 * dropped.
	 */
	public void setColor(Color c) {
		int r = c.getRed();
		int g = c.getGreen();
		int b = c.getBlue();
		NativeJava.setColor(fHDC, r, g, b);
	}
	public void setFont(Font font) {
		String fname = MWFontHandler.getOSFontName(font.getName());
		String fencoding = MWFontHandler.getOSFontEncoding(font.getName());
		// For example, a font that maps to OS name N and encoding E yields "N,E", the form the
		// native font routines receive here and in MWFontMetrics.
		fname += "," + fencoding;
		int style = font.getStyle();
		int size = font.getSize();
		
        NativeJava.setFont(fHDC, fname, style, size);
		// Stored only after the native call returns, so if that call throws, getFont still reports
		// the previous font.
		fFont = font;
	}
	public Font getFont() {
		// The default 12-point plain Dialog font is created once and cached, so later calls return
		// that same object until setFont replaces it.
		if (fFont == null) {
			fFont = new Font("Dialog", Font.PLAIN, 12);
		}
		return fFont;
	}
	public FontMetrics getFontMetrics(Font font) {
		// Builds new metrics on each call for the requested font, measured natively on this device
		// context; the font chosen by setFont does not affect the result.
		return new MWFontMetrics(fHDC, font);
	}
	////////////////////////////////////////////
	/// Other methods that we do not implement
	////////////////////////////////////////////
	public void clearRect(int x, int y, int width, int height) {}
	public void clipRect(int x, int y, int width, int height) {}
	public void copyArea(int x, int y, int width, int height, int dx, int dy) {}
	public Graphics create() { return null; }
	public void drawArc(int x, int y, int width, int height, int startAngle, int arcAngle) {}
	public void drawString(AttributedCharacterIterator iterator, int x, int y) {}
	public boolean drawImage(Image img, int x, int y, Color bgcolor, ImageObserver observer) {return false;}
	public boolean drawImage(Image img, int x, int y, ImageObserver observer) {return false;}
	public boolean drawImage(Image img, int x, int y, int width, int height, Color bgcolor, ImageObserver observer) {return false;}
	public boolean drawImage(Image img, int x, int y, int width, int height, ImageObserver observer) {return false;}
	public boolean drawImage(Image img, int dx1, int dy1, int dx2, int dy2, int sx1, int sy1, int sx2, int sy2, Color bgcolor, ImageObserver observer){return false;}
	public boolean drawImage(Image img, int dx1, int dy1, int dx2, int dy2, int sx1, int sy1, int sx2, int sy2, ImageObserver observer) {return false;}
	public void drawOval(int x, int y, int width, int height) {}
	public void drawPolygon(int[] xPoints, int[] yPoints, int nPoints) {}
	public void drawPolygon(Polygon p) {}
	public void drawPolyline(int[] xPoints, int[] yPoints, int nPoints) {}
	public void drawRect(int x, int y, int width, int height) {}
	public void drawRoundRect(int x, int y, int width, int height, int arcWidth, int arcHeight) {}
	public void fillArc(int x, int y, int width, int height, int startAngle, int arcAngle) {}
	public void fillOval(int x, int y, int width, int height) {}
	public void fillPolygon(int[] xPoints, int[] yPoints, int nPoints) {}
	public void fillPolygon(Polygon p) {}
	public void fillRect(int x, int y, int width, int height) {}
	public void fillRoundRect(int x, int y, int width, int height, int arcWidth, int arcHeight) {}
	public Shape getClip() {return null; }
	public Rectangle getClipBounds() {return null; }
	public Color getColor() {return null; }
	public void setClip(int x, int y, int width, int height) {}
	public void setClip(Shape clip) {}
	public void setPaintMode() {}
	public void setXORMode(Color c1) {}
	public void translate(int x, int y) {}
}
