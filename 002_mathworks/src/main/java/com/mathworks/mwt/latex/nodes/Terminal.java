/*
 * Measures, draws and regenerates a leaf of the formula: a run of characters set in a font chosen
 * by its style code. The constructor picks ascent and descent factors for the style. setSize loads
 * the font and scales its metrics by those factors, and draw renders with that font, so setSize
 * must come first. For letters, trig names and numbers the metrics depend on which characters
 * appear. The command, Greek and special styles follow the ascendent and desc flags given at
 * construction.
 */
package com.mathworks.mwt.latex.nodes;

import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;

public class Terminal extends Node {

	//types of terminal node
	private static final int TERMINAL_LETTER = 0;
	private static final int TERMINAL_NUMBER = 1;
	private static final int GREEK = 2;
	private static final int TEX_COMMAND_CMSY = 3;
	private static final int TRIG = 4;
	private static final int TEX_COMMAND_MSAM = 5;
	private static final int TEX_COMMAND_SYM = 6;
	private static final int TEX_COMMAND_CMMI = 7;
	private static final int TEX_COMMAND_CMTI = 8;
    private static final int TEX_COMMAND_CMEX = 9;
	private static final int SYMBOL_NODE = 10;
	private static final int SPECIAL = 11;

	private String value; // terminal character(s)
	private String generateStr;//string used to regenerate LaTeX code
	private Font myFont;
	private int style;
	/**
	 * Fractions of the font's ascent and descent, used when the glyphs do or do not reach that
	 * high or low.
	 */
	private double ascentTrue, ascentFalse, descentTrue, descentFalse;

	/**
	 * Read only by the command, Greek and special styles in setSize. Letters and numbers decide
	 * from their characters instead.
	 */
	private boolean ascentState = true;
	private boolean descentState = false;
	
    private int xpad;
    private int cursorLoc;
    private int indexCursorLoc;
    private Node currentNode;
    
	/**
	 * Styles with no case here, SYMBOL_NODE among them, keep all four factors at 0.
	 * TEX_COMMAND_CMEX uses 1.35 either way.
	 */
	Terminal(String value, int style, boolean ascendent, boolean desc, String generateStr) {
		this.value = value;
		this.generateStr=generateStr;
		this.style = style;
		
		ascentState= ascendent;
		descentState= desc;
		
		switch (style) {
		case TERMINAL_LETTER:
			ascentTrue = 0.95;
			ascentFalse = 0.65;
			descentTrue = 0.85;
			descentFalse = 0;
			break;
		case TRIG:
			ascentTrue = 0.92;
			ascentFalse = 0.6;
			descentTrue = 0.85;
			descentFalse = 0;
			break;
		case TERMINAL_NUMBER:
			ascentTrue = 0.96;
			ascentFalse = 0.65;
			descentTrue = 0.95;
			descentFalse = 0;
			break;
		case TEX_COMMAND_CMMI:
			ascentTrue = 1.0;
			ascentFalse = 0.68;
			descentTrue = 0.9;
			descentFalse = 0;
			break;
		case SPECIAL:
			ascentTrue = 0.96;
			ascentFalse = 0.65;
			descentTrue =0.95;
			descentFalse = 0;
			break;
			
		case TEX_COMMAND_MSAM:
			ascentTrue = 0.72;
			ascentFalse = 0.58;
			descentTrue = 0.25;
			descentFalse = 0.05;
			break;
		case GREEK:
			ascentTrue = 0.96;
			ascentFalse = 0.6;
			descentTrue = 0.88;
			descentFalse=0;
			break;
		case TEX_COMMAND_CMSY:
			ascentTrue = 0.96;
			ascentFalse = 0.7;
			descentTrue = 0.20;
			descentFalse=0;
			break;
			
		case TEX_COMMAND_CMTI:
			ascentTrue = 0.94;
			ascentFalse = 0.64;
			descentTrue = 0.85;
			descentFalse=0;
			break;
			
		case TEX_COMMAND_SYM:
			ascentTrue = 0.72;
			ascentFalse = 0.5;
			descentTrue = 0.85;
			descentFalse=0;
			break;	
						
		case TEX_COMMAND_CMEX:
			ascentTrue = 1.35;
			ascentFalse = 1.35;
			descentTrue = 0.00;
			descentFalse=0;
			break;
		}
	}

	public void draw(Graphics g) {
		g.setFont(myFont);
		int todescent=(style==TEX_COMMAND_CMEX?myFont.getSize():0);			// cmex glyphs are raised by the font size
		g.drawString(value, xPosition, yPosition-todescent);
	}

	/**
	 * Lowercase letters that rise above the x-height; any uppercase letter counts too.
	 */
	private static String strascent="bdfhijklt";
	private static char [] strdescent={'f','g','j','p','q','y','Q'};

	private static char [] numascent={'1','2','3','4','5','6','7','8','9','0','#','@','!','=','$','%','&','*','(',')','|','/','<','>','+','?','`','\'','"'};
	private static char [] numdescent={';','(',')','|',',','#','/'};
	
	@Override
	void setSize(int mySize) {
		// Numbers and trig names keep a slightly reduced size, which feeds only the width padding
		// at the end.
		if (style==TERMINAL_NUMBER)				// scale slightly off
			this.mySize = (int)(0.95*mySize);
		else if (style==TRIG)	// scale slightly off
			this.mySize = (int)(0.98*mySize);
		else 
			this.mySize= mySize;
		
		// Styles without a case below, such as SPECIAL, use the logical Serif font.
		String fontName = "Serif";

		switch (style) {
		case TERMINAL_LETTER:
			fontName = "cmti10";
			break;

		case TERMINAL_NUMBER:
			fontName = "cmr10";
			break;

		case GREEK:
			fontName="cmmi10";
			break;

		case TEX_COMMAND_CMSY:
			fontName="cmsy10";
			break;

		case TRIG:
			fontName= "cmr10";
			break;

		case TEX_COMMAND_CMMI:
			fontName = "cmmi10";
			break;

		case TEX_COMMAND_MSAM:
			fontName = "msam10";
			break;

		case TEX_COMMAND_SYM:
			fontName = "Symbol";	// font-family:Symbol; 
			break;

		case TEX_COMMAND_CMTI:
			fontName= "cmti10";
			break;
			
		case SYMBOL_NODE:
			fontName= "cmex10";
			break;
		}

		// The font uses the size passed in, not the reduced this.mySize.
		myFont = createFont(fontName, Font.PLAIN, mySize);
		FontMetrics fontMetrics = getFontMetrics(myFont);

		
		switch (style) {
		case TERMINAL_LETTER:
		case TRIG:
			for (int i=0;i<value.length();++i)
			{
				char c=value.charAt(i);
				if (Character.isUpperCase(c)|strascent.indexOf(c)!=-1)
				{
					ascent = (int) (ascentTrue * fontMetrics.getAscent());
					break;
				}
			}
			// With a font ascent of 20, "ab" gets 19 because 'b' rises, while "ax" falls back to
			// 13.
			if (ascent==0) ascent = (int) (ascentFalse * fontMetrics.getAscent());
			// Descent is set only when a descender such as 'g' or 'y' appears in the text.
			for (int i=0;i<strdescent.length;++i)
			{
				if (value.indexOf(strdescent[i])!=-1)
				{
					descent = (int) (descentTrue * fontMetrics.getDescent());
					break;
				}
			}
			break;
		
		case TERMINAL_NUMBER:
			// Numbers use fixed factors rather than the constructor's fields. Any digit or a tall
			// sign such as '(' selects the high ascent.
			for (int i=0;i<numascent.length;++i)
			{
				if (value.indexOf(numascent[i])!=-1)
				{
					ascent = (int) (0.96 * fontMetrics.getAscent());
					break;
				}
			}
			if (ascent==0) ascent = (int) (0.65 * fontMetrics.getAscent());
			for (int i=0;i<numdescent.length;++i)
			{
				if (value.indexOf(numdescent[i])!=-1)
				{
					descent = (int) (0.95 * fontMetrics.getDescent());
					break;
				}
			}
			break;
			
		case TEX_COMMAND_MSAM:
		case TEX_COMMAND_CMMI:
		case TEX_COMMAND_CMSY:
		case TEX_COMMAND_CMEX:
	    case TEX_COMMAND_CMTI:
		case TEX_COMMAND_SYM:
		case GREEK:
	    case SPECIAL:
			if (ascentState)
				ascent=(int) (ascentTrue * fontMetrics.getAscent());
			else
				ascent=(int) (ascentFalse * fontMetrics.getAscent());
			if (descentState)
				descent=(int) (descentTrue * fontMetrics.getDescent());
			else
				descent=(int) (descentFalse * fontMetrics.getDescent());
			break;
		}

		// With this.mySize 24, Greek text gets 2 extra pixels of width and letters get 3.
		switch (style)
		{
		case TERMINAL_NUMBER:
		case GREEK:
			width = fontMetrics.stringWidth(value)+this.mySize/12;
			break;
		default:
			width = fontMetrics.stringWidth(value) + this.mySize/8;
			break;
		}
	}
	
	/**
	 * Letters and numbers return generateStr unchanged; every other style gets a leading
	 * backslash, so "alpha" becomes \alpha.
	 */
	public String generateCode()
	{
		switch(style)
		{
			case TERMINAL_LETTER:
			case TERMINAL_NUMBER:
				return generateStr;
			default:
				StringBuffer sb = new StringBuffer();
				sb.append("\\");
				sb.append(generateStr);
				return sb.toString();
		}
	}
}
