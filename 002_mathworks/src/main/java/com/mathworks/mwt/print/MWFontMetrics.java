package com.mathworks.mwt.print;

import com.mathworks.mwt.MWFontHandler;
import com.mathworks.util.NativeJava;

import java.awt.Font;
import java.awt.FontMetrics;

/**
* This class is a fairly simple extension to the FontMetrics class.  Its only
* purpose is to translate 'useful' font names to actual names of fonts installed on the
* current machine's operating system.
* 
*/
public class MWFontMetrics extends FontMetrics {
	/**
	 * Nothing in this class assigns the metric fields below; the getters return whatever the
	 * native call in the constructor stored into this object.
	 */
	private String fName;
	private int fSize;
	private int fStyle;
	private int fHDC;
		private int fHeight;
		private int fAscent;
		private int fDescent;
		private int fLeading;
		private int fMaxAdvance;

        MWFontMetrics(int hdc, Font font) {
		super (font);
		
		fHDC = hdc;

		String fname = MWFontHandler.getOSFontName(font.getName());
		String fencoding = MWFontHandler.getOSFontEncoding(font.getName());
		// Native calls take the OS font name and encoding joined by a comma, in the same form
		// MWPrintGraphics.setFont sends.
		fName = fname + "," + fencoding;
		fStyle = font.getStyle();
		fSize = font.getSize();
		
		NativeJava.getFontMetrics(fHDC, fName, fStyle, fSize, this);
	}
	public int getHeight() {
		return fHeight;
	}
	public int getAscent() {
		return fAscent;
	}
	public int getDescent() {
		return fDescent;
	}
	public int getLeading() {
		return fLeading;
	}
	public int getMaxAdvance() {
		return fMaxAdvance;
	}
	public int charWidth(char c) {
		// A single char is wrapped in a one-element array so the native charsWidth can be reused
		// with offset 0 and length 1.
		char [] ca = new char[1];
		ca[0] = c;
		return (NativeJava.charsWidth(fHDC, fName, fStyle, fSize, ca, 0, 1));
	}
	public int charsWidth(char [] data, int offset, int len) {
		return (NativeJava.charsWidth(fHDC, fName, fStyle, fSize, data, offset, len));
	}
}
