/*
 * Builds a tabbed print-options panel for a syntax-highlighted text area and converts between its
 * controls and one packed int of option bits. The Options tab's checkboxes and syntax radio
 * buttons repaint a miniature page preview that reads their states straight from the owning panel.
 * The Header tab's page-number, border and layout choices feed getValue back into a header preview
 * canvas through setOptions. The Fonts tab swaps three font pickers with a card layout. Callers
 * pass an option word and fonts to the constructor, then read the user's choices back with
 * getValue and getFonts.
 */
package com.mathworks.ide.widgets;

import com.mathworks.mwt.MWCanvas;
import com.mathworks.mwt.MWCheckbox;
import com.mathworks.mwt.MWChoice;
import com.mathworks.mwt.MWExclusiveGroup;
import com.mathworks.mwt.MWGridLayout;
import com.mathworks.mwt.MWGroupbox;
import com.mathworks.mwt.MWLabel;
import com.mathworks.mwt.MWPanel;
import com.mathworks.mwt.MWTabPanel;
import com.mathworks.mwt.decorations.Decorations;
import com.mathworks.widgets.DesktopFontPicker;

import java.awt.BorderLayout;
import java.awt.Canvas;
import java.awt.CardLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Image;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.text.DateFormat;
import java.util.Date;
import java.util.ResourceBundle;
import java.util.TimeZone;

/**
 * The option word splits into fields: 1, 4 and 8 flag header, line numbers and wrap; bits 11 to 15
 * hold syntax and font flags; 0xf00000 holds the layout, 0xf000000 the border and 0xf0000000 the
 * page-number style. Each map method converts one field to or from a choice index.
 */
public class SyntaxAreaPrintPanel extends MWPanel {
    /* Syntax highlighting options to be used in the same manner as header options */
    public static final int SYNTAX_BW = 1 << 12;
    public static final int SYNTAX_COLOR = 1 << 11;
    /**
     * Style is both syntax bits together, so a field test must compare the masked value for
     * equality; a plain bit test would also match SYNTAX_BW or SYNTAX_COLOR.
     */
    public static final int SYNTAX_STYLE = (1 << 12) | (1 << 11);
    /**
     * The mask's bits equal those of SYNTAX_STYLE, since that constant already holds both syntax
     * bits.
     */
    public static final int SYNTAX_OPTIONS_MASK = SYNTAX_BW | SYNTAX_COLOR | SYNTAX_STYLE;
    /* Font options to be used in the same manner as header options */
    public static final int TEXT_FONT = (1 << 15);
    /**
     * The three font bits are set in getValue when the matching picker reports it uses the desktop
     * font. The constructor reads them back to set each picker's initial state.
     */
    public static final int HEADER_FONT = (1 << 14);
    public static final int LINE_NUMBER_FONT = (1 << 13);
    /**
     * The font mask and the syntax mask together cover bits 11 to 15, which do not overlap the
     * 1/4/8 flags or the upper header fields.
     */
    public static final int FONT_OPTIONS_MASK = TEXT_FONT | HEADER_FONT | LINE_NUMBER_FONT;
    
    /**
     * Draws a fixed sample page at miniature scale, using the owner's current checkbox and
     * radio-button states. It is repainted whenever one of them changes.
     */
    private static class PagePreviewCanvas extends Canvas
    {
        private final int PAPER_BORDER = 6;
        private final int LINE_WIDTH = 6;
        private final int PAPER_HEIGHT = 176;
        private final int PAPER_WIDTH = 135;
        private int fLineNumber;
        private SyntaxAreaPrintPanel owner = null;
        /**
         * Back buffer for the preview, created on the first paint at the canvas size of that
         * moment and reused by later paints.
         */
        private Image fOffScreenImage;
        private Graphics fOffScreenGraphics;

        /**
         * Forwards straight to paint without the default clear, because paint redraws every pixel
         * through the back buffer. This avoids flicker on repaint.
         */
        public void update( Graphics g )
        {
            paint( g );
        }

        /**
         * Fills the back buffer with the background, draws the page into it, then copies it to the
         * screen in one drawImage call.
         */
        public void paint( Graphics g )
        {
            Dimension size = getSize();
            if ( fOffScreenGraphics == null )
            {
                fOffScreenImage = createImage( size.width, size.height );
                // createImage can return null, for example before the canvas is displayable. In
                // that case nothing is drawn, and the next paint tries again because
                // fOffScreenGraphics is still null.
                if ( fOffScreenImage == null )
                    return;
                fOffScreenGraphics = fOffScreenImage.getGraphics();
            }
            
            fOffScreenGraphics.setColor( getBackground() );
            fOffScreenGraphics.fillRect( 0, 0, size.width, size.height );
            
            imagePaint( fOffScreenGraphics );
            
            g.drawImage( fOffScreenImage, 0, 0, this );
        }

        /**
         * Lays text out top to bottom, with currentHeightLoc as the baseline and currentWidthLoc
         * as the pen position. Each gp or drawLineNumber call returns the advanced x, and every
         * line adds 6 to y. Font and colour are switched per token to show the selected syntax
         * mode, then restored to the plain 4-point font and the plain colour.
         */
        private void imagePaint( Graphics g )
        {
            // The counter is reset on every paint so that numbering always starts at 1.
            // drawLineNumber advances it.
            fLineNumber = 1;
            int height = 176;
            int width = 135;
            // Text starts 18 pixels in on both axes: the 6-pixel paper border plus two 6-pixel
            // line widths.
            int xOffset = PAPER_BORDER + LINE_WIDTH * 2;
            int yOffset = PAPER_BORDER + LINE_WIDTH * 2;
            int margin = 3;
            
            // These states are read on every paint, so the owner's checkboxes must exist before
            // the canvas is first painted. The constructor creates them before adding the canvas.
            boolean printHeader = owner.fPrintHeaderCheckbox.getState();
            boolean printLineNumbers = owner.fPrintLineNumbersCheckbox.getState();
            boolean wrapLines = owner.fWrapLinesCheckbox.getState();
            owner.fSyntaxItems[0].getState();
            boolean colorSyntax = owner.fSyntaxItems[1].getState();
            boolean styleSyntax = owner.fSyntaxItems[2].getState();
            
            Color greenColor = new Color( 0, 175, 0 );
            Color blue = Color.blue;
            Color black = Color.black;
            Color red = Color.red;
            Color orange = Color.gray;
            
            g.setColor(Color.black);
            // The outline is drawn and the offset rectangle is filled in black. The white fill
            // that follows then covers the inside, so only a 4-pixel black edge shows at the right
            // and bottom as a shadow.
            g.drawRect(PAPER_BORDER, PAPER_BORDER, width, height);

            // page shadow
            g.fillRect(PAPER_BORDER + 4, PAPER_BORDER + 4, width - 1, height);
            
            g.setColor(Color.white);
            g.fillRect(PAPER_BORDER +1, PAPER_BORDER + 1, width - 1, height - 1);

            g.setColor(orange);
            
            int currentHeightLoc = yOffset;
            int currentWidthLoc = xOffset;
            
            // A 4-point font keeps about 6-pixel line spacing readable inside the 176-pixel-high
            // page.
            g.setFont(new Font("SansSerif", Font.PLAIN, 4));

            // The header takes two text rows: a path on the left with a page label on the right,
            // then a date and a time. A rule follows half a line lower and a gap of 7 more pixels
            // (6 + 6/6).
            if (printHeader)
            {
                int heightOfText = 6;
                FontMetrics fontMetrics=g.getFontMetrics( g.getFont() );
                gp(g, "C:/Folder1/Folder2/mfile.m", currentWidthLoc, currentHeightLoc);
                char[] sText = stringToChar("Page 1 of 14");
                int textWidth = fontMetrics.charsWidth(sText, 0, sText.length);
                // Right-aligns the label. With width 135 and a label 30 pixels wide, it starts at
                // xOffset + 81, so it ends 24 pixels short of width past xOffset, matching the end
                // of the rule.
                int textOffset = width - 24 - textWidth;
                gp(g, String.valueOf(sText),(currentWidthLoc) + textOffset, currentHeightLoc);
                
                currentHeightLoc += heightOfText;
                gp(g, "December 6, 2001", currentWidthLoc, currentHeightLoc);
                sText = stringToChar("12:43:36 PM");
                textWidth = fontMetrics.charsWidth(sText, 0, sText.length);
                textOffset = width - 24 - textWidth;
                gp(g, String.valueOf(sText),(currentWidthLoc) + textOffset, currentHeightLoc);
                
                currentHeightLoc += heightOfText / 2;
                g.drawLine(currentWidthLoc, currentHeightLoc,
                    currentWidthLoc + width - 24, currentHeightLoc);
                currentHeightLoc += (heightOfText + heightOfText/6);
            }
            
            // With line numbers on, the number is drawn and x is pushed past it plus the 3-pixel
            // margin. With them off, x is returned unchanged.
            currentWidthLoc = drawLineNumber(g, margin,
                currentWidthLoc, currentHeightLoc, printLineNumbers);
            
            // Style mode shows keywords in bold black. Color mode shows them in blue. In
            // black-and-white mode the plain colour stays.
            if (styleSyntax)
            {
                g.setColor(black);
		g.setFont( new Font( "SansSerif", Font.BOLD, 4 ) );
            }
            else if (colorSyntax)
                g.setColor(blue);
            currentWidthLoc = gp( g, "function ", currentWidthLoc, currentHeightLoc);
            // Restores the plain font and colour so that the rest of the line is unstyled whatever
            // mode was chosen.
            g.setFont( new Font( "SansSerif", Font.PLAIN, 4 ) );
            g.setColor(orange);
            currentWidthLoc = gp( g, "x, y = xfunction(varargin)", 
                currentWidthLoc + 2, currentHeightLoc);
            
            // Three comment lines follow the function line. Each is drawn in italic under style
            // mode and in green under color mode, with the font and colour restored before the
            // next line.
            currentHeightLoc += 6;
            String sLines[] = new String[3];
            sLines[0] = "This is the first line of comments.";
            sLines[1] = "There are no real variables, but if";
            sLines[2] = "they would be described here.";
            currentWidthLoc = xOffset;
            // x is reset to xOffset after each line so that the next line number starts at the
            // left edge.
            for (int i = 0; i != sLines.length; i++)
            {
                currentWidthLoc = drawLineNumber(g, margin,
                    currentWidthLoc, currentHeightLoc, printLineNumbers);
                if (styleSyntax)
	    	    g.setFont( new Font( "SansSerif", Font.ITALIC, 4 ) );
                if (colorSyntax)
                    g.setColor(greenColor);
                gp( g, sLines[i], currentWidthLoc, currentHeightLoc);
                g.setColor(orange);
                g.setFont( new Font( "SansSerif", Font.PLAIN, 4 ) );
                currentHeightLoc += 6;
                currentWidthLoc = xOffset;
            }
            
            // A line number with no text produces an empty numbered line.
            currentWidthLoc = drawLineNumber(g, margin,
                currentWidthLoc, currentHeightLoc, printLineNumbers);
            currentHeightLoc += 6;
            
            // Repeats a block of sample lines (comment, keyword statement, indented call, long
            // line, keyword, empty line) until the page height is reached. The check after every
            // line stops drawing partway through the block once y passes 176.
            while (currentHeightLoc < height)
            {
                currentWidthLoc = xOffset;
                currentWidthLoc = drawLineNumber(g, margin,
                    currentWidthLoc, currentHeightLoc, printLineNumbers);
                if (styleSyntax)
		    g.setFont( new Font( "SansSerif", Font.ITALIC, 4 ) );
                if (colorSyntax)
                    g.setColor(greenColor);
                gp(g, "Jorji is the cutest dog in the world!",
                    currentWidthLoc, currentHeightLoc);
                g.setColor(orange);
		g.setFont( new Font( "SansSerif", Font.PLAIN, 4 ) );
                currentHeightLoc += 6;
                currentWidthLoc = xOffset;
                if (currentHeightLoc > height)
                    break;
                currentWidthLoc = drawLineNumber(g, margin,
                    currentWidthLoc, currentHeightLoc, printLineNumbers);
                if (styleSyntax)
                {
                    g.setColor(black);
	            g.setFont( new Font( "SansSerif", Font.BOLD, 4 ) );
                }
                else if (colorSyntax)
                    g.setColor(blue);
                currentWidthLoc = gp( g, "keyw ", currentWidthLoc,
                    currentHeightLoc);
                g.setColor(orange);
	        g.setFont( new Font( "SansSerif", Font.PLAIN, 4 ) );
                currentWidthLoc = gp( g, "x ~= 34", currentWidthLoc,
                    currentHeightLoc);
                currentHeightLoc += 6;
                currentWidthLoc = xOffset;
                if (currentHeightLoc > height)
                    break;
                currentWidthLoc = drawLineNumber(g, margin,
                    currentWidthLoc, currentHeightLoc, printLineNumbers);
                // The 8-pixel shift indents the statement under the preceding keyword line.
                currentWidthLoc += 8;
                currentWidthLoc = gp( g, "error(", currentWidthLoc,
                    currentHeightLoc );
                if (colorSyntax)
                    g.setColor(red);
                currentWidthLoc = gp( g, "'Pat made this dialog'", currentWidthLoc,
                    currentHeightLoc );
                g.setColor(orange);
                currentWidthLoc = gp( g, ");", currentWidthLoc, currentHeightLoc);
                currentHeightLoc += 6;
                currentWidthLoc = xOffset;
                if (currentHeightLoc > height)
                    break;
                currentWidthLoc = drawLineNumber(g, margin,
                    currentWidthLoc, currentHeightLoc, printLineNumbers);
                // Remembers the x just after the line number, so that a wrapped continuation can
                // start aligned with the text and not at the left edge.
                int oldWidth = currentWidthLoc;
                currentWidthLoc += 8;
                String temp = "Bl x ";
                int segment = 0, spaceOffset = 12;
                char[] sString = temp.toCharArray();
                FontMetrics fontMetrics=g.getFontMetrics( g.getFont() );
                // The right-edge allowance doubles from 12 to 24 when wrapping, which leaves room
                // for the wrap mark.
                if (wrapLines)
                    spaceOffset = 24;
                // Appends copies of the token while one more copy still fits before xOffset +
                // width − spaceOffset. The line fills to about the page edge, with the exact count
                // set by the font metrics.
                while (currentWidthLoc < (xOffset + width - spaceOffset) -
                    fontMetrics.charsWidth(sString, 0, sString.length))
                    currentWidthLoc = gp(g, temp, currentWidthLoc,
                        currentHeightLoc);
                // With wrapping on, a short diagonal mark ends the line and a continuation row
                // without a line number follows. Because drawLineNumber is not called for that
                // row, numbering continues uninterrupted on the next real line.
                if (wrapLines)
                {
                    g.drawLine(currentWidthLoc + 4, currentHeightLoc - 2,
                        currentWidthLoc + 2, currentHeightLoc);
                    currentHeightLoc += 6;
                    currentWidthLoc = xOffset;
                    if (currentHeightLoc > height)
                        break;
                    
                    // wrapped continuation: aligned with the text, without a line number
                    currentWidthLoc = gp(g, temp, oldWidth,
                        currentHeightLoc);
                    // The continuation gets four more copies of the token when line numbers are
                    // shown and three when they are not. The skipped segment keeps the two
                    // layouts' row lengths comparable.
                    for (segment = 0; segment != 4; segment++)
                    {
                        if (segment != 3 || printLineNumbers == true)
                            currentWidthLoc = gp(g, temp, currentWidthLoc,
                                currentHeightLoc);
                    }
                    currentHeightLoc += 6;
                    currentWidthLoc = xOffset;
                    if (currentHeightLoc > height)
                        break;
                }
                else
                {
                    // Without wrapping, the long line ends at the fill point and the next row
                    // starts directly.
                    currentHeightLoc += 6;
                    currentWidthLoc = xOffset;
                    if (currentHeightLoc > height)
                        break;
                }
                
                currentWidthLoc = drawLineNumber(g, margin,
                    currentWidthLoc, currentHeightLoc, printLineNumbers);
                if (styleSyntax)
                {
                    g.setColor(black);
	            g.setFont( new Font( "SansSerif", Font.BOLD, 4 ) );
                }
                else if (colorSyntax)
                    g.setColor(blue);
                gp( g, "Keyword", currentWidthLoc, currentHeightLoc);
                g.setColor(orange);
	        g.setFont( new Font( "SansSerif", Font.PLAIN, 4 ) );
                currentHeightLoc += 6;
                currentWidthLoc = xOffset;
                if (currentHeightLoc > height)
                    break;
                currentWidthLoc = drawLineNumber(g, margin,
                    currentWidthLoc, currentHeightLoc, printLineNumbers);
                // The last line of the block is a numbered empty line, so the loop condition is
                // rechecked before the next block starts.
                currentHeightLoc += 6;
            }
        }
        
        /**
         * Takes the next number from fLineNumber, so each call uses and consumes one number.
         * Callers must pass the x of the line start and continue drawing from the returned x.
         */
        private int drawLineNumber(Graphics g, int margin, int currentWidthLoc,
            int currentHeightLoc, boolean printLineNumbers)
        {
            if (printLineNumbers)
            {
                String s = String.valueOf(fLineNumber++);
                String temp = s;
                // fLineNumber has already been incremented, so the test pads only single-digit
                // numbers. Drawing 9 leaves the counter at 10 and is padded; drawing 10 leaves 11
                // and is not. Two spaces roughly align one- and two-digit numbers.
                if (fLineNumber <= 10)
                    temp = "  "+s;
                
                currentWidthLoc = gp(g, temp, currentWidthLoc, currentHeightLoc);
                currentWidthLoc += margin;
            }
            return currentWidthLoc;
        }
        
        /**
         * Draws s with its baseline at heightLoc and returns widthLoc advanced by the string's
         * width in the current font. Chained calls therefore place tokens end to end.
         */
        private int gp(Graphics g, String s, int widthLoc, int heightLoc)
        {
            char[] sString = stringToChar(s);
            g.drawChars(stringToChar(s), 0, sString.length, widthLoc, heightLoc);
            FontMetrics fontMetrics=g.getFontMetrics( g.getFont() );
            widthLoc += fontMetrics.charsWidth(sString, 0, sString.length);
            return widthLoc;
        }
        
        private char[] stringToChar(String s)
        {
            return s.toCharArray();
        } 

        /**
         * The preferred size is the minimum size, so layouts keep the preview at exactly paper
         * plus border.
         */
        public Dimension getPreferredSize() 
        {
            return getMinimumSize();
        }

        /**
         * 135 + 2×6 by 176 + 2×6 gives 147 by 188 pixels.
         */
        public Dimension getMinimumSize() 
        {
            return new Dimension( PAPER_WIDTH + PAPER_BORDER * 2,
                PAPER_HEIGHT + PAPER_BORDER * 2);
        }

        PagePreviewCanvas(SyntaxAreaPrintPanel o)
        {
            owner = o;
        }
    }

    /**
     * Previews the printed header, with the title, date, time and page label placed by the layout
     * field and framed by the border field of an option word. setOptions rebuilds the strings,
     * cacheDimensions measures them, and paint places them.
     */
    private static class HeaderPreviewCanvas extends MWCanvas
    {
        private SyntaxAreaPrintPanel owner = null;
        private final int INSET = 1;
        private final int MARGIN = 4;
        private final int BOX_VMARGIN = 2;
        private final int BOX_HMARGIN = 3;
        private final int FONT_SIZE = 12;

        /**
         * The last applied option word. setOptions compares its page field to detect a change, and
         * paint reads the layout and border fields from it.
         */
        private int fOptions;

        private String fTitle;
        private String fDate;
        private String fShortDate;
        private String fTime;
        private String fShortTime;
        private String fPage;
        private String fLongPage;
        private String fPath;
        private String fFile;

        /**
         * Cached metrics: fBaseline is the text baseline offset within one line, fHeight is the
         * full line height, and fMaxTitle is the widest expected single-line header. The right
         * widths let paint right-align fRight and fRight2.
         */
        private int fBaseline;
        private int fHeight;
        private int fMaxTitle;
        private int fRightWidth;
        private int fRight2Width;

        /**
         * The four header slots: left and right on the first line, and left and right on the
         * second line, which is used by layouts 2 and 4. A null slot is not drawn.
         */
        private String fLeft;
        private String fRight;
        private String fLeft2;
        private String fRight2;

        /**
         * Fill for the shaded-box border, created the first time the shaded style is selected.
         */
        private Color fBoxColor;

        /**
         * With no title, the path and file name come from resources and the title joins them with
         * the platform separator. Otherwise the title is split into path and file.
         */
        public HeaderPreviewCanvas(SyntaxAreaPrintPanel owner, 
            int options, String title)
        {
            this.owner = owner;

            if (title == null)
            {
                fPath = sRes.getString("sapp.path");
                fFile = sRes.getString("sapp.filename");
                fTitle = fPath + System.getProperty("file.separator") + fFile;
            }
            else
            {
                fTitle = title;
                // The last forward slash is searched first, and the backslash only if there is
                // none. "a/b/c.m" gives path "a/b/" and file "c.m". A title with neither separator
                // falls back to the resource path and file name.
                int offset = title.lastIndexOf("/");
                if (offset == -1)
                {
                    offset = title.lastIndexOf("\\");
                }
                if (offset != -1)
                {
                    fPath = title.substring(0, offset+1);
                    fFile = title.substring(offset+1);
                }
                else
                {
                    fPath = sRes.getString("sapp.path");
                    fFile = sRes.getString("sapp.filename");
                }
            }

            // setOptions must run before setFont, because setFont triggers cacheDimensions, which
            // measures fShortDate, fShortTime, fTitle and fLongPage. setOptions fills those
            // strings.
            setOptions(options);
            setFont(new Font("SansSerif", Font.BOLD, FONT_SIZE));
        }

        /**
         * Repaints only on a real change, since paint picks colours and the shaded fill by enabled
         * state.
         */
        public void setEnabled(boolean enabled)
        {
            if (enabled != isEnabled())
            {
                super.setEnabled(enabled);
                repaint();
            }
        }

        /**
         * Every font change remeasures the cached metrics, so paint never uses widths from an old
         * font.
         */
        public void setFont(Font font)
        {
            super.setFont(font);
            cacheDimensions();
        }

        /**
         * Minimum, preferred and maximum sizes all resolve to getMaximumSize, which gives the
         * canvas one fixed size.
         */
        public Dimension getMinimumSize()
        {
            return getPreferredSize();
        }

        public Dimension getPreferredSize()
        {
            return getMaximumSize();
        }

        /**
         * Width is the widest header plus box, inset and margin padding, which is 16 pixels.
         * Height is two lines plus 14. With fHeight 16 the height comes to 46.
         */
        public Dimension getMaximumSize()
        {
            return new Dimension(fMaxTitle + BOX_HMARGIN*2 + INSET*2 + MARGIN*2,
                                 fHeight * 2 + BOX_VMARGIN*4 + INSET*2 + MARGIN);
        }

        /**
         * Measures with the toolkit's metrics for the current font, so it works before the canvas
         * has a Graphics.
         */
        private void cacheDimensions()
        {
            FontMetrics metrics = Toolkit.getDefaultToolkit().getFontMetrics(getFont());
            fBaseline = metrics.getMaxAscent() + metrics.getLeading();
            // Raises the baseline to at least FONT_SIZE plus leading for fonts with a short
            // ascent. For ascent 10, leading 0 and descent 3, the baseline goes 10 → 12 → 13 (one
            // extra pixel for zero leading) and fHeight becomes 16.
            if (metrics.getMaxAscent() < FONT_SIZE)
            {
                fBaseline += FONT_SIZE - metrics.getMaxAscent();
            }
            if (metrics.getLeading() == 0)
            {
                fBaseline += 1;
            }
            fHeight = fBaseline + metrics.getMaxDescent();
            // The width is sized for the layout-1 style line, measured with the short date and
            // time and the long page label, so the canvas is wide enough for the header text.
            fMaxTitle = metrics.stringWidth(fShortDate + " " + fShortTime + "  " +
                                            fTitle + "   " + fLongPage);
            if (fRight != null)
            {
                // These widths can be null-skipped on the first call; setOptions measures them
                // again later when fHeight is set.
                fRightWidth = metrics.stringWidth(fRight);
            }
            if (fRight2 != null)
            {
                fRight2Width = metrics.stringWidth(fRight2);
            }
        }

        /**
         * Recomputes the date and time text for the current moment, the box colour, the page label
         * and the four slots from an option word, then remeasures and repaints if metrics exist.
         * The header field values are those named in the comments below.
         */
        public void setOptions(int options)
        {
            Date now = new Date();
            // header layout bits: 0x100000 .. 0x400000 for layouts 1 to 4
            if ((options & 0xf00000) != 0x300000)
            {
                DateFormat fmt;
                // Layout 1 uses the short date and other layouts the long date. Layout 3 shows
                // only the title, so its date is not recomputed.
                if ((options & 0xf00000) == 0x100000)
                {
                    fmt = DateFormat.getDateInstance(DateFormat.SHORT);
                }
                else
                {
                    fmt = DateFormat.getDateInstance(DateFormat.LONG);
                }
                fmt.setTimeZone(TimeZone.getDefault());
                fDate = fmt.format(now);
            }
            // The short date and time are always computed because cacheDimensions measures them
            // for fMaxTitle, whatever the layout.
            DateFormat shortFormat = DateFormat.getDateInstance(DateFormat.SHORT);
            fShortDate = shortFormat.format(now);

            // Only layouts 1 and 2 show a time: short for layout 1 and medium for layout 2.
            if (((options & 0xf00000) == 0x100000) ||
                ((options & 0xf00000) == 0x200000))
            {
                DateFormat fmt;
                if ((options & 0xf00000) == 0x100000)
                {
                    fmt = DateFormat.getTimeInstance(DateFormat.SHORT);
                }
                else
                {
                    fmt = DateFormat.getTimeInstance(DateFormat.MEDIUM);
                }
                fmt.setTimeZone(TimeZone.getDefault());
                fTime = fmt.format(now);
            }
            DateFormat shortTimeFormat = DateFormat.getTimeInstance(DateFormat.SHORT);
            fShortTime = shortTimeFormat.format(now);

            // border bits: 0x4000000 is the shaded box
            if (((options & 0xf000000) == 0x4000000) &&
                fBoxColor == null)
            {
                // Created once and kept, so later calls with other borders leave it set.
                fBoxColor = new Color(226, 226, 226);
            }

            // page number bits
            if ((options & 0xf0000000) !=
                (fOptions & 0xf0000000))
            {
                // Runs only when the page field changed from the previous option word. An
                // unrecognized page field leaves fPage as it was.
                switch (options & 0xf0000000)
                {
                case 0x10000000:
                    fPage = sRes.getString("sapp.page.pagenActual");
                    break;
                case 0x20000000:
                    fPage = sRes.getString("sapp.page.nofnActual");
                    break;
                case 0x30000000:
                    fPage = sRes.getString("sapp.page.novernActual");
                    break;
                }
            }

            // Fallbacks ensure fPage and fLongPage are never null after the first call, since
            // paint and cacheDimensions use them.
            if (fLongPage == null)
            {
                fLongPage = sRes.getString("sapp.page.pagenActual");
            }

            if (fPage == null)
            {
                fPage = sRes.getString("sapp.page.pagenActual");
            }

            // The page label always takes the first line's right slot.
            fRight = fPage;

            // Fills the slots per layout. Layout 1 packs date, time and title into one left
            // string. Layout 2 puts the title on the first line and date and time on the second.
            // Layout 3 shows only the title. Layout 4 shows the file first with path and date
            // below. Any other layout value keeps the previous slots.
            switch (options & 0xf00000)
            {
            case 0x100000:
                fLeft = fDate + " " + fTime + "   " + fTitle;
                fLeft2 = null;
                fRight2 = null;
                break;
            case 0x200000:
                fLeft = fTitle;
                fLeft2 = fDate;
                fRight2 = fTime;
                break;
            case 0x300000:
                fLeft = fTitle;
                fLeft2 = null;
                fRight2 = null;
                break;
            case 0x400000:
                fLeft = fFile;
                fLeft2 = fPath;
                fRight2 = fDate;
                break;
            }

            // fHeight stays 0 until cacheDimensions has run, so the first call from the
            // constructor skips measuring and repainting. cacheDimensions computes fRightWidth and
            // fRight2Width itself.
            if (fHeight > 0)
            {
                FontMetrics metrics = Toolkit.getDefaultToolkit().getFontMetrics(getFont());

                if (fRight != null)
                {
                    fRightWidth = metrics.stringWidth(fRight);
                }
                if (fRight2 != null)
                {
                    fRight2Width = metrics.stringWidth(fRight2);
                }
                repaint();
            }
            // Stored last, so the page-field comparison above sees the previous word and paint
            // sees the new one.
            fOptions = options;
        }

        /**
         * Draws the background and frame, then the optional border, then the header text. When
         * boxed, the text is shifted inward by the box margins.
         */
        public void paint(Graphics graphics)
        {
            Dimension size = getSize();
            int left = MARGIN + INSET;
            int textTop = INSET;
            // top is the y below the text lines. Layouts 2 and 4 span two lines, so with fHeight
            // 16 top is 1 + 32 + 2 = 35, and 19 for one line.
            int layout = fOptions & 0xf00000;
            // layouts 2 and 4 use two text lines
            int top = INSET + (fHeight * ((layout == 0x200000 || layout == 0x400000) ? 2 : 1)) + 2;

            // Disabled state uses the dialog background and inactive frame colour, so the preview
            // looks greyed out.
            if (isEnabled())
            {
                graphics.setColor(Color.white);
            }
            else
            {
                graphics.setColor(Decorations.getColor(Decorations.DIALOG_BG));
            }
            graphics.fillRect(INSET, INSET, size.width - INSET*2, size.height - INSET*2);

            if (isEnabled())
            {
                graphics.setColor(Decorations.getColor(Decorations.CONTROL_SH));
            }
            else
            {
                graphics.setColor(Decorations.getColor(Decorations.INACTIVE_TEXT));
            }
            graphics.drawRect(0, 0, size.width - 1, size.height - 1);

            if (isEnabled())
            {
                graphics.setColor(Color.black);
            }
            // border bits: 0x1000000 single line, 0x2000000 double line, 0x3000000 box, 0x4000000 shaded box
            if (((fOptions & 0xf000000) == 0x3000000) ||
                ((fOptions & 0xf000000) == 0x4000000))
            {
                // A box is drawn top pixels high starting 4 pixels lower. For the shaded style,
                // its inside is filled only when enabled, and black is restored for the text.
                textTop += BOX_VMARGIN*2;
                graphics.drawRect(left, textTop, size.width - left*2, top);
                if (((fOptions & 0xf000000) == 0x4000000) &&
                    isEnabled())
                {
                    graphics.setColor(fBoxColor);
                    graphics.fillRect(left + 1, textTop + 1,
                                      size.width - left*2 - 1, top - 1);
                    graphics.setColor(Color.black);
                }
                // The text moves 3 pixels right inside the box. Because right-aligned text
                // subtracts left, it also moves 3 pixels in from the right.
                left += BOX_HMARGIN;
            }
            else if ((fOptions & 0xf000000) == 0x1000000)
            {
                graphics.drawLine(left, top, size.width - left, top);
                graphics.drawLine(left, top + INSET, size.width - left, top + INSET);
            }
            else if ((fOptions & 0xf000000) == 0x2000000)
            {
                graphics.drawLine(left, top, size.width - left, top);
                graphics.drawLine(left, top + BOX_VMARGIN, size.width - left, top + BOX_VMARGIN);
            }

            if (fLeft != null)
            {
                Decorations.drawLabel(graphics, fLeft, left, textTop + fBaseline, false, isEnabled());
            }
            if (fRight != null)
            {
                // Right-aligned with the cached fRightWidth. That width must be remeasured whenever
                // fRight or the font changes, as setOptions and cacheDimensions do.
                Decorations.drawLabel(graphics, fRight, size.width - fRightWidth - left, textTop + fBaseline, false, isEnabled());
            }

            if (fLeft2 != null)
            {
                // Second-line slots are drawn one fHeight lower, and only layouts 2 and 4 set
                // them.
                Decorations.drawLabel(graphics, fLeft2, left, textTop + fBaseline + fHeight, false, isEnabled());
            }
            if (fRight2 != null)
            {
                Decorations.drawLabel(graphics, fRight2, size.width - fRight2Width - left, textTop + fBaseline + fHeight, false, isEnabled());
            }
        }
    }

    /**
     * Resource bundle for all labels and default header strings, loaded once at class
     * initialization. A missing bundle makes getBundle throw, so the class fails to initialize.
     */
    private static ResourceBundle sRes;
    static
    {
        sRes = ResourceBundle.getBundle("com.mathworks.ide.widgets.resources.RES_Widgets");
    }

    /**
     * Controls read by getValue, getFonts and the page preview. fSyntaxItems holds
     * black-and-white, color and style in index order, matching mapSyntaxOptions.
     */
    private MWCheckbox fPrintHeaderCheckbox;
    private MWCheckbox fPrintLineNumbersCheckbox;
    private MWCheckbox fWrapLinesCheckbox;
    private MWCheckbox fSyntaxItems[];
    private MWChoice fBorderChoice;
    private MWChoice fPageChoice;
    private MWChoice fLayoutChoice;
    private DesktopFontPicker fTextFontPicker;
    private DesktopFontPicker fHeaderFontPicker;
    private DesktopFontPicker fLineNumberFontPicker;
    
    /**
     * Builds three tabs from an option word: Options with the preview, Header, and Fonts.
     * oneMoreLayout adds the fourth layout choice. fonts supplies the text, header and line-number
     * fonts in that order, and any slot may be missing.
     */
    public SyntaxAreaPrintPanel(int options, boolean oneMoreLayout,
        String textFontLabel, Font[] fonts, String title)
    {
        MWTabPanel tabPanel = new MWTabPanel();
        int margin = 6;
        int tabMargin = 2;
        int lastMargin = tabPanel.getMargins().top;
        int sideMargin = tabPanel.getMargins().left;
        // Keeps the tab panel's side margins, shrinks the top margin to 2, and moves the old top
        // margin to the bottom.
        tabPanel.setMargins(new Insets(tabMargin,
            sideMargin, lastMargin, sideMargin));
        tabPanel.setName("OptionsTab");

        MWPanel layoutOptionsPanel = new MWPanel( new GridBagLayout() );
        layoutOptionsPanel.setName("LayoutPanel");
        GridBagConstraints c = new GridBagConstraints();
        c.gridx = 0;
        c.gridy = 0;
        c.gridheight = 1;
        c.gridwidth = 1;
        c.weightx = 0;
        c.weighty = 0;
        c.anchor = GridBagConstraints.NORTH;
        c.fill = GridBagConstraints.HORIZONTAL;

        MWGroupbox groupbox = new MWGroupbox(sRes.getString("sapp.print.groupbox"), 0);
        groupbox.setName("PrintGroupbox");
        groupbox.setLayout(new MWGridLayout(0, 1, 4, 4,
	        196608,
	        new Float(0.0f), null));

        // One shared listener repaints the page preview on any checkbox or syntax change, since
        // imagePaint reads all of them live.
        final PagePreviewCanvas pagePreview = new PagePreviewCanvas(this);
        pagePreview.setName("PagePreviewCanvas");
	ItemListener itemListener = new ItemListener()
	{
	    public void itemStateChanged( ItemEvent ie )
	    {
                pagePreview.repaint(); 
	    }
	};

        // Initial states come from the flag bits: 1 for header, 4 for line numbers, 8 for wrap.
        fPrintHeaderCheckbox = new MWCheckbox(sRes.getString("sapp.print.header"),
            (options & 1) != 0 );
        fPrintHeaderCheckbox.setName("PrintHeader");
        fPrintHeaderCheckbox.addItemListener(itemListener);
        groupbox.add(fPrintHeaderCheckbox);

        fPrintLineNumbersCheckbox = new MWCheckbox(sRes.getString("sapp.print.linenumbers"),
            (options & 4) != 0 );
        fPrintLineNumbersCheckbox.setName("PrintLineNumbers");
        fPrintLineNumbersCheckbox.addItemListener( itemListener );
        groupbox.add(fPrintLineNumbersCheckbox);

        fWrapLinesCheckbox = new MWCheckbox(sRes.getString("sapp.print.wraplines"),
            (options & 8) != 0 );
        fWrapLinesCheckbox.setName("WrapLines");
        fWrapLinesCheckbox.addItemListener( itemListener );
        groupbox.add(fWrapLinesCheckbox);

        layoutOptionsPanel.add(groupbox, c);

        groupbox = new MWGroupbox(sRes.getString("sapp.syntax.groupbox"), 0);
        groupbox.setName("SyntaxGroupbox");
        groupbox.setLayout(new MWGridLayout(0, 1, 4, 4,
	        196608,
	        new Float(0.0f), null));

	// The three syntax buttons share an exclusive group, so one is selected at a time. The
	// constructor selects the button mapped from the option word, which overrides the initial true
	// on the first button.
	MWExclusiveGroup group = new MWExclusiveGroup();
	fSyntaxItems = new MWCheckbox[3];

        fSyntaxItems[0] = new MWCheckbox(sRes.getString("sapp.syntax.bw"), true, group);
        fSyntaxItems[0].setName("SyntaxBW");
        fSyntaxItems[0].addItemListener(itemListener);
        groupbox.add(fSyntaxItems[0]);
        
        fSyntaxItems[1] = new MWCheckbox(sRes.getString("sapp.syntax.color"), false, group);
        fSyntaxItems[1].setName("SyntaxColor");
        fSyntaxItems[1].addItemListener(itemListener);
        groupbox.add(fSyntaxItems[1]);

	fSyntaxItems[2] = new MWCheckbox(sRes.getString("sapp.syntax.style"), false, group);
        fSyntaxItems[2].setName("SyntaxStyle");
        fSyntaxItems[2].addItemListener(itemListener);
        groupbox.add(fSyntaxItems[2]);

        group.setSelectedItem(fSyntaxItems[mapSyntaxOptions(options, false)]);

        c.gridy = 1;
        layoutOptionsPanel.add(groupbox, c);
        
        MWPanel previewPanel = new MWPanel(new BorderLayout());
        previewPanel.setName("PagePreviewPanel");
        previewPanel.setInsets(new Insets(margin - 1, margin, 0, 0));
        previewPanel.add(pagePreview, BorderLayout.CENTER);

        // The preview sits in the second column across both rows. With fill NONE it keeps its
        // fixed preferred size, centred in the spare space.
        c.gridx = 1; c.gridy = 0;
        c.gridheight = 2; c.weighty = 1; c.weightx=1; c.fill=GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.CENTER;
        layoutOptionsPanel.add(previewPanel, c);

	tabPanel.addPanel(sRes.getString("sapp.options"), layoutOptionsPanel);

        
        /* Header page */
        MWPanel headerOptionsPanel = new MWPanel();
        headerOptionsPanel.setLayout(new MWGridLayout(0, 1, 4, 4,
            131072));
        headerOptionsPanel.setInsets(new Insets(margin - 1, sideMargin, 0, sideMargin));
        headerOptionsPanel.setName("HeaderPanel");
        Component comp;

        // Page number choice
        MWPanel temp = new MWPanel(new MWGridLayout(0, 2, 4, 4, 
            196608));
        temp.setName("HeaderOptionsPanel");
        comp = new MWLabel(sRes.getString("sapp.page.label"));
        comp.setName("PageLabel");

        fPageChoice = new MWChoice();
        fPageChoice.setName("PageChoice");
        fPageChoice.add(sRes.getString("sapp.page.pagen"));
        fPageChoice.add(sRes.getString("sapp.page.nofn"));
        fPageChoice.add(sRes.getString("sapp.page.novern"));
        fPageChoice.select(mapPageNumberOptions(options, false));
        // A null title is replaced by the resource title here, so the header canvas always
        // receives a title from this constructor.
        if (title == null)
        {
            title = sRes.getString("sapp.title");
        }
        final HeaderPreviewCanvas headerPreview = new HeaderPreviewCanvas(this, options, title);
        headerPreview.setName("HeaderPreviewCanvas");
	// Every header choice rebuilds the full option word with getValue and passes it to setOptions.
	// The preview therefore reflects page, border and layout together.
	itemListener = new ItemListener()
	{ 
	    public void itemStateChanged(ItemEvent e)
	    {
		headerPreview.setOptions(getValue());
	    }
	};
	fPageChoice.addItemListener(itemListener);

        temp.add(comp);
        temp.add(fPageChoice);

        // Border choice
        comp = new MWLabel(sRes.getString("sapp.border.label"));
        comp.setName("BorderLabel");
        
        fBorderChoice = new MWChoice();
        fBorderChoice.setName("BorderChoice");
        fBorderChoice.add(sRes.getString("sapp.border.singleline"));
        fBorderChoice.add(sRes.getString("sapp.border.doubleline"));
        fBorderChoice.add(sRes.getString("sapp.border.box"));
        fBorderChoice.add(sRes.getString("sapp.border.shadedbox"));
        fBorderChoice.add(sRes.getString("sapp.border.none"));
        fBorderChoice.select(mapBorderOptions(options, false));
	fBorderChoice.addItemListener(itemListener);

        temp.add(comp);
        temp.add(fBorderChoice);

        // Page layout choice
        comp = new MWLabel(sRes.getString("sapp.layout.label"));
        comp.setName("LayoutLabel");
        fLayoutChoice = new MWChoice();
        fLayoutChoice.setName("LayoutChoice");
        fLayoutChoice.add(sRes.getString("sapp.layout.layout1"));
        fLayoutChoice.add(sRes.getString("sapp.layout.layout2"));
        fLayoutChoice.add(sRes.getString("sapp.layout.layout3"));
        // Without the fourth layout item, index 3 cannot be chosen. mapLayoutOptions would still
        // return 3 for a layout-4 word, and select is then asked for an index that does not exist.
        if (oneMoreLayout)
        {
            fLayoutChoice.add(sRes.getString("sapp.layout.layout4"));
        }
        fLayoutChoice.select(mapLayoutOptions(options, false));
	fLayoutChoice.addItemListener(itemListener);

        temp.add(comp);
        temp.add(fLayoutChoice);
        headerOptionsPanel.add(temp);

        MWGroupbox previewGroupbox = new MWGroupbox(sRes.getString("sapp.preview.groupbox"), 0);
        previewGroupbox.setName("PreviewGroupbox");
        previewGroupbox.setLayout(new BorderLayout());
        previewGroupbox.add(headerPreview, BorderLayout.CENTER );
        headerOptionsPanel.add(previewGroupbox);

        tabPanel.addPanel(sRes.getString("sapp.header"), headerOptionsPanel);
        
        /* Fonts page */
	final CardLayout clayout = new CardLayout();
	// The card names used in add must match the names shown by the font choice listener, in the
	// order body, header, line numbers.
	final MWPanel cardPanel = new MWPanel( clayout );
        cardPanel.setName("FontCardPanel");

	MWPanel textPanel = new MWPanel( new BorderLayout());
        textPanel.setName("TextFontPanel");
        Insets pickerInsets = new Insets(tabMargin, sideMargin, 0, sideMargin);
	textPanel.setInsets( pickerInsets );

	MWPanel choicePanel = new MWPanel( new GridBagLayout() );
        choicePanel.setName("FontChoicePanel");
	GridBagConstraints cscon = new GridBagConstraints();
	cscon.gridx = 0;
	cscon.gridy = 0;
	cscon.gridheight = 1;
	cscon.gridwidth = 1;
	cscon.weightx = 0;
	cscon.weighty = 0;
	cscon.insets = new Insets(margin - 1 - tabMargin, 0, margin - 1, margin);
	cscon.anchor = GridBagConstraints.CENTER;
	cscon.fill = GridBagConstraints.NONE;
        
        final MWChoice fontChoice = new MWChoice();
	MWLabel clabel = new MWLabel(sRes.getString("sapp.chooseFont"));
        clabel.setName("ChooseFontLabel");
	
	choicePanel.add( clabel, cscon );
	
        fontChoice.setName("FontChoice");
	fontChoice.addItem(sRes.getString("sapp.body"));
	fontChoice.addItem(sRes.getString("sapp.header"));
	fontChoice.addItem(sRes.getString("sapp.lineNumbers"));
	// Maps the choice index to a card: 0 for text, 1 for header, anything else for line numbers.
	fontChoice.addItemListener( new ItemListener() {
		public void itemStateChanged( ItemEvent e)
		{
			if( fontChoice.getSelectedIndex() == 0 )
        			clayout.show( cardPanel, "TextFont" );
			else if( fontChoice.getSelectedIndex() == 1 )
        			clayout.show( cardPanel, "HeaderFont" );
			else
        			clayout.show( cardPanel, "LineNumberFont" );
		}
		
	} );
	
	cscon.gridx = 1;
	cscon.weightx = 1;
	cscon.anchor = GridBagConstraints.WEST;
	choicePanel.add( fontChoice, cscon );
	textPanel.add( choicePanel, BorderLayout.NORTH );

        // The text font may be null when no fonts are given. Header and line-number fonts fall
        // back to fixed defaults when missing.
        Font font = (fonts != null && fonts.length >= 1) ? fonts[0] : null;
        fTextFontPicker = new DesktopFontPicker((options & TEXT_FONT) != 0, font);
        fTextFontPicker.setUseDesktopFontLabel(textFontLabel);
        fTextFontPicker.setInsets( pickerInsets );
        fTextFontPicker.setName("TextFont");
	cardPanel.add( "TextFont", fTextFontPicker );
	clayout.show( cardPanel, "TextFont" );
	
        // A present but null slot also falls back, because the element itself is checked for null.
        font = (fonts != null && fonts.length >= 2 && fonts[1] != null) ?
	       fonts[1] :  new Font("SansSerif", Font.BOLD, 10);
        fHeaderFontPicker = new DesktopFontPicker((options & HEADER_FONT) != 0, font);
        fHeaderFontPicker.setUseDesktopFontLabel(sRes.getString("sapp.usetextfont"));
        fHeaderFontPicker.setInsets( pickerInsets );
        fHeaderFontPicker.setName("HeaderFont");
	cardPanel.add( "HeaderFont", fHeaderFontPicker );
	
        font = (fonts != null && fonts.length >= 3 && fonts[2] != null) ?
	       fonts[2] :  new Font("Serif", Font.ITALIC, 10);
        fLineNumberFontPicker = new DesktopFontPicker((options & LINE_NUMBER_FONT) != 0, font);
        fLineNumberFontPicker.setUseDesktopFontLabel(sRes.getString("sapp.usetextfont"));
        fLineNumberFontPicker.setInsets( pickerInsets );
        fLineNumberFontPicker.setName("LineNumberFont");
	cardPanel.add( "LineNumberFont", fLineNumberFontPicker );
	
	textPanel.add( cardPanel, BorderLayout.CENTER );
        tabPanel.addPanel( sRes.getString("sapp.fonts"), textPanel );
        
        // Opens on the Options tab whatever was selected while the panel was being built.
        tabPanel.selectPanel(0);


        setLayout(new BorderLayout());
        add(tabPanel, BorderLayout.CENTER);
    }        
    
    /**
     * Packs the current control states into one option word using the layout described for the
     * class. The border, page and layout fields come from the choice indexes, and the syntax field
     * from the selected radio button's index.
     */
    public int getValue()
    {
        int value = 0;
        
        if (fPrintHeaderCheckbox.getState())
        {
            value |= 1;
        }
        if (fPrintLineNumbersCheckbox.getState())
        {
            value |= 4;
        }
        if (fWrapLinesCheckbox.getState())
        {
            value |= 8;
        }
        value |= mapBorderOptions(fBorderChoice.getSelectedIndex(), true);
        value |= mapPageNumberOptions(fPageChoice.getSelectedIndex(), true);
        value |= mapLayoutOptions(fLayoutChoice.getSelectedIndex(), true);
        int offset = 0;
        // Scans for the first selected syntax button and assumes one is selected, as the exclusive
        // group and the constructor's selection arrange.
        while (!fSyntaxItems[offset].getState())
            offset++;
        value |= mapSyntaxOptions(offset, true);
        
        if (fTextFontPicker.getUseDesktopFont())
        {
            value |= SyntaxAreaPrintPanel.TEXT_FONT;
        }
        if (fHeaderFontPicker.getUseDesktopFont())
        {
            value |= SyntaxAreaPrintPanel.HEADER_FONT;
        }
        if (fLineNumberFontPicker.getUseDesktopFont())
        {
            value |= SyntaxAreaPrintPanel.LINE_NUMBER_FONT;
        }
        return value;
    }

    /**
     * Returns a new array on each call, ordered text, header, line numbers, the same order the
     * constructor accepts.
     */
    public Font[] getFonts()
    {
        Font[] fonts = new Font[3];
        fonts[0] = fTextFontPicker.getSelectedFont();
        fonts[1] = fHeaderFontPicker.getSelectedFont();
        fonts[2] = fLineNumberFontPicker.getSelectedFont();
        return fonts;
    }

    /**
     * fromCombo true converts a border-choice index to its field value: indexes 1 to 4 give
     * 0x2000000 to 0x5000000, and anything else gives single line. false masks an option word back
     * to an index, with unknown values giving 0.
     */
    private int mapBorderOptions(int value, boolean fromCombo)
    {
        int result;
        if (fromCombo)
        {
            if (value == 1)
                result = 0x2000000;
            else if (value == 2)
                result = 0x3000000;
            else if (value == 3)
                result = 0x4000000;
            else if (value == 4)
                result = 0x5000000;
            else
                result =  0x1000000;
        }
        else
        {
            // Masking first ignores every other field, so a full option word can be passed in.
            value &= 0xf000000;
            if (value == 0x2000000)
                result = 1;
            else if (value == 0x3000000)
                result = 2;
            else if (value == 0x4000000)
                result = 3;
            else if (value == 0x5000000)
                result = 4;
            else
                result = 0;
        }
        return result;
    }   

    /**
     * Page-number index 1 gives 0x20000000, 2 gives 0x30000000, and anything else gives
     * 0x10000000. The reverse masks the top nibble and returns 0 for an unknown or zero field.
     */
    private int mapPageNumberOptions(int value, boolean fromCombo)
    {
        int result;
        if (fromCombo)
        {
            if (value == 1)
                result = 0x20000000;
            else if (value == 2)
                result = 0x30000000;
            else
                result =  0x10000000;
        }
        else
        {
            // 0xf0000000 is a negative int, but the bitwise and still isolates the top four bits,
            // so the comparisons work.
            value &= 0xf0000000;
            if (value == 0x20000000)
                result = 1;
            else if (value == 0x30000000)
                result = 2;
            else
                result = 0;
        }
        return result;
    }

    /**
     * The layout choice defaults differ from the others: an unknown index maps to layout 2
     * (0x200000), and an unknown field maps back to index 1.
     */
    private int mapLayoutOptions(int value, boolean fromCombo)
    {
        int result;
        if (fromCombo)
        {
            if (value == 0)
                result = 0x100000;
            else if (value == 2)
                result = 0x300000;
            else if (value == 3)
                result =  0x400000;
            else
                result =  0x200000;
        }
        else
        {
            // A word with no layout bits, such as 0, therefore opens on the second layout choice.
            value &= 0xf00000;
            if (value == 0x100000)
                result = 0;
            else if (value == 0x300000)
                result = 2;
            else if (value == 0x400000)
                result = 3;
            else
                result = 1;
        }
        return result;
    }

    /* Maps between the syntax option bits and the index of the syntax radio button */
    private int mapSyntaxOptions(int value, boolean fromCombo)
    {
        int result;
        if (fromCombo)
        {
            if (value == 1)
                result = SyntaxAreaPrintPanel.SYNTAX_COLOR;
            else if (value == 2)
                result = SyntaxAreaPrintPanel.SYNTAX_STYLE;
            else
                result = SyntaxAreaPrintPanel.SYNTAX_BW;
        }
        else
        {
            // After masking, bit 11 alone gives 1 (color), both bits give 2 (style), and bit 12
            // alone or neither gives 0 (black-and-white).
            value &= SyntaxAreaPrintPanel.SYNTAX_OPTIONS_MASK;
            if (value == SyntaxAreaPrintPanel.SYNTAX_COLOR)
                result = 1;
            else if (value == SyntaxAreaPrintPanel.SYNTAX_STYLE)
                result = 2;
            else
                result = 0;
        }
        return result;
    }

}
