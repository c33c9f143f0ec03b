/*
 * Supplies the shared drawing routines that platform-specific look classes build on. Subclasses
 * supply fonts, colors for the integer ids declared here, and primitive control painters. The
 * concrete methods here use those hooks to paint beveled frames, dialog-style and document-style
 * tabs, tab-strip edges and shortened labels. Each painter draws through a caller-supplied
 * Graphics, and the two frame painters translate it to the frame origin and back before returning.
 * A tab is drawn in three steps: calcTabTextPos places the text within the tab bounds, a
 * placement-specific branch draws the outline and fill, and the text goes out through a label hook
 * or through RotatedText. The edge painters draw the strip border along one side, leaving a gap
 * between start and end for the selected tab.
 */
package com.mathworks.mwt.decorations;

import com.mathworks.mwt.MWImageResource;
import com.mathworks.util.PlatformInfo;
import com.mathworks.util.RotatedText;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Point;
import java.awt.Rectangle;

import javax.swing.SwingConstants;

/**
 * Superclass for platform-specific decoration classes.
 */
abstract class PlatformDecorations extends Component {
    /**
     * Font id passed to getFont, and the only font id declared here.
     */
    static final int FONT_CONTROL = 0;

    /**
     * Color ids passed to getColor, numbered as in Decorations. Only the caption ids are public.
     * Control text has no id of its own there and uses the window text color.
     */
    static final int WINDOW_BG = 0;
    static final int DIALOG_BG = 1;
    static final int LIST_BG = 2;
    static final int LIST_LINE = 3;
    static final int SELECTION = 4;
    static final int SELECTED_TEXT = 5;
    static final int CONTROL = 6;
    static final int CONTROL_LT_HL = 7;
    static final int CONTROL_HL = 8;
    static final int CONTROL_SH = 9;
    static final int CONTROL_DK_SH = 10;
    /**
     * Holds the same value as WINDOW_TEXT, so getColor cannot tell the two apart. The dialog tab
     * text drawn with CONTROL_TEXT and the document tab text drawn with WINDOW_TEXT therefore
     * always get the same color.
     */
    static final int CONTROL_TEXT = 11;
    static final int WINDOW_TEXT = 11;
    static final int TEXT = 12;
    static final int TEXT_TEXT = 13;
    static final int INACTIVE_TEXT = 14;

    /**
     * The caption ids continue the numbering after INACTIVE_TEXT. They are the only members
     * declared public in this class.
     */
    public static final int ACTIVE_CAPTION_BG = 15;
    public static final int ACTIVE_CAPTION_TEXT = 16;
    public static final int INACTIVE_CAPTION_BG = 17;
    public static final int INACTIVE_CAPTION_TEXT = 18;

    /**
     * None of the concrete methods here call this. Tab text is measured with the Graphics' current
     * font and drawn through the label hooks or RotatedText.
     */
    abstract Font getFont(int fontId);

    /**
     * Each palette color used below comes from this hook. The exceptions are the fixed black
     * outlines of document tabs and the fixed tab color used under the XP appearance check in
     * drawDialogTab.
     */
    abstract Color getColor(int colorId);

    /**
     * Draws a raised frame of frameSize pixels inside bounds: two bevel rings, then a band of
     * CONTROL color filling the remaining rings.
     */
    void drawDesktopFrame(Graphics g, Rectangle bounds, int frameSize) {
        int x, y, width, height;

        // Draw relative to the frame's origin.
        g.translate(bounds.x, bounds.y);
        // After the translation, x and y are zero and every line below is an offset from the
        // frame's top-left corner.
        x = 0;
        y = 0;
        width = bounds.width;
        height = bounds.height;

        // Outer bevel
        g.setColor(getColor(CONTROL_HL));
        // The left line stops at height-2, so the bottom-left corner pixel is painted by the
        // dark-shadow bottom line. The top line runs to width-1, so the top-right corner stays
        // highlighted.
        g.drawLine(x, y + height - 2, x, y);
        g.drawLine(x + 1, y, x + width - 1, y);

        g.setColor(getColor(CONTROL_DK_SH));
        g.drawLine(x + width - 1, y + 1, x + width - 1, y + height - 1);
        g.drawLine(x + width - 2, y + height - 1, x, y + height - 1);

        // Inner bevel
        g.setColor(getColor(CONTROL_LT_HL));
        // The inner ring is one pixel in from the outer ring and repeats its corner split, with
        // light highlight at top/left and shadow at bottom/right.
        g.drawLine(x + 1, y + height - 3, x + 1, y + 1);
        g.drawLine(x + 2, y + 1, x + width - 2, y + 1);

        g.setColor(getColor(CONTROL_SH));
        g.drawLine(x + width - 2, y + 2, x + width - 2, y + height - 2);
        g.drawLine(x + width - 3, y + height - 2, x + 1, y + height - 2);

        // Fill
        g.setColor(getColor(CONTROL));
        // Each pass outlines a rectangle inset by i pixels, so insets 2 through frameSize-1 fill
        // the band inside the bevels. With frameSize 5 on a 100x60 frame, the insets are 2, 3 and
        // 4, and the last outline is 91x51. A frameSize of 2 or less draws no fill.
        for (int i = 2; i < frameSize; i++) {
            g.drawRect(x + i, y + i,
                    width - (2 * i) - 1, height - (2 * i) - 1);
        }

        // Undoes the translation so that later drawing on g is not shifted by the frame's origin.
        g.translate(-bounds.x, -bounds.y);
    }

    /**
     * Draws a class of beveled frames.
     *
     * @param g      The graphics object with which to draw.
     * @param x      The X location to begin drawing.
     * @param y      The Y location to begin drawing.
     * @param width  The width.
     * @param height The height.
     */
    void drawBevelFrame(Graphics g, int x, int y, int width, int height) {
        // The original origin is kept because x and y are reused as zero-based coordinates after
        // the translation, and the old values are still needed to translate back.
        int originX = x;
        int originY = y;

        // Draw relative to the frame's origin.
        g.translate(originX, originY);
        x = 0;
        y = 0;

        // Outer bevel
        g.setColor(getColor(CONTROL_SH));
        // Same two-ring geometry as drawDesktopFrame, with the colors reversed: shadow on the
        // outer top/left, light highlight on the outer bottom/right, dark shadow on the inner
        // top/left and highlight on the inner bottom/right. No fill is drawn, so the interior
        // keeps whatever was there.
        g.drawLine(x, y + height - 2, x, y);
        g.drawLine(x + 1, y, x + width - 1, y);

        g.setColor(getColor(CONTROL_LT_HL));
        g.drawLine(x + width - 1, y + 1, x + width - 1, y + height - 1);
        g.drawLine(x + width - 2, y + height - 1, x, y + height - 1);

        // Inner bevel
        g.setColor(getColor(CONTROL_DK_SH));
        g.drawLine(x + 1, y + height - 3, x + 1, y + 1);
        g.drawLine(x + 2, y + 1, x + width - 2, y + 1);

        g.setColor(getColor(CONTROL_HL));
        g.drawLine(x + width - 2, y + 2, x + width - 2, y + height - 2);
        g.drawLine(x + width - 3, y + height - 2, x + 1, y + height - 2);

        g.translate(-originX, -originY);
    }

    /**
     * Hook that drawDocumentTab uses for top and bottom tab text.
     */
    abstract void drawLabel(Graphics g,
                            String label,
                            int x,
                            int y,
                            boolean focus,
                            boolean enabled);

    /**
     * Hook that drawDialogTab uses for top and bottom tab text.
     */
    abstract void drawButtonLabel(Graphics g,
                                  String label,
                                  int x,
                                  int y,
                                  boolean focus,
                                  boolean enabled);

    /**
     * Also the default painter behind drawTextButtonBevel, which forwards its five arguments to it
     * in the same order.
     */
    abstract void drawButtonBevel(Graphics g,
                                  Rectangle bounds,
                                  boolean pressed,
                                  boolean isDefault,
                                  boolean rollover);

    /**
     * Draw a bevel around a toolbar button.
     *
     * @param g         The graphics object with which to draw.
     * @param bounds    The rectangle to draw around
     * @param pressed   Whether the button is depressed.
     * @param selected  Whether the button is selected.
     * @param rollover  Whether the button has focus.
     */
    abstract void drawTBButtonBevel(Graphics g,
                                    Rectangle bounds,
                                    boolean pressed,
                                    boolean selected,
                                    boolean rollover);

    /**
     * Draw a bevel around a text button.
     *
     * @param g         The graphics object with which to draw.
     * @param bounds    The rectangle to draw around
     * @param pressed   Whether the button is depressed.
     * @param hidden    Whether the button hasn't been drawn around.
     * @param rollover  Whether the button has focus.
     */
    void drawTextButtonBevel(Graphics g,
                             Rectangle bounds,
                             boolean pressed,
                             boolean hidden,
                             boolean rollover) {

        // By default, just draw what a push button would look like.
        drawButtonBevel(g, bounds, pressed, hidden, rollover);
    }
    
    /**
     * Three image-drawing overloads. The first two take a buffer array and return an array whose
     * contents are defined by the subclass.
     */
    abstract MWImageResource[] drawButtonImage(MWImageResource[] buffer,
                                               Graphics g,
                                               MWImageResource src,
                                               int x, int y,
                                               boolean focus,
                                               boolean enabled);

    abstract Image[] drawButtonImage(Image[] buffer,
                                     Graphics g, Image src,
                                     int x, int y,
                                     boolean focus,
                                     boolean enabled);

    abstract void drawButtonImage(Graphics g, Image src,
                                  int x, int y,
                                  boolean focus,
                                  boolean enabled);

    abstract int getChecksize();

    abstract void drawCheckbox(Graphics g,
                               int x,
                               int y,
                               boolean checkbox,
                               boolean indeterminate,
                               boolean focus,
                               boolean enabled);

    abstract void drawRadiobutton(Graphics g,
                                  int x,
                                  int y,
                                  boolean checked,
                                  boolean indeterminate,
                                  boolean focus,
                                  boolean enabled);


    /**
     * Converts each byte of data to an int through colormap, giving an array of the same length.
     * Bytes are signed, so each one must be between 0 and 127 and less than colormap.length, or an
     * ArrayIndexOutOfBoundsException is thrown.
     */
    int[] newRBInts(byte[] data, int[] colormap) {
        // length & -4 clears the low two bits, rounding down to a multiple of four. For a length
        // of 10, tright is 8: the unrolled loop covers indices 0 to 7 in two passes and the tail
        // loop covers 8 and 9.
        int tright = data.length & -4;
        int dataint[] = new int[data.length];
        int x = 0;

        while (x < tright) {
            // The index on the left is evaluated before the x++ on the right runs, so each
            // statement reads and writes the same index and then advances x by one.
            dataint[x] = colormap[data[x++]];
            dataint[x] = colormap[data[x++]];
            dataint[x] = colormap[data[x++]];
            dataint[x] = colormap[data[x++]];
        }
        while (x < data.length)
            dataint[x] = colormap[data[x++]];

        return dataint;
    }

    /**
     * Copies raw element by element into a new array of equal length, unrolled as in newRBInts. An
     * empty array yields an empty array, and later writes to either array do not affect the other.
     */
    int[] cloneRBInts(int[] raw) {

        int tright = raw.length & -4;
        int dataint[] = new int[raw.length];
        int x = 0;

        while (x < tright) {
            dataint[x] = raw[x++];
            dataint[x] = raw[x++];
            dataint[x] = raw[x++];
            dataint[x] = raw[x++];
        }
        while (x < raw.length)
            dataint[x] = raw[x++];

        return dataint;
    }

    abstract void drawScrollTrack(Graphics g,
                                  Rectangle bounds,
                                  int orientation,
                                  int style,
                                  boolean enabled);

    abstract void drawScrollThumb(Graphics g,
                                  Rectangle bounds,
                                  int orientation,
                                  boolean focus,
                                  boolean enabled);

    abstract void drawScrollArrowButton(Graphics g,
                                        Rectangle bounds,
                                        boolean pressed,
                                        boolean focus,
                                        int orientation,
                                        int direction);

    abstract void drawSliderThumb(Graphics g,
                                  Rectangle bounds,
                                  int orientation,
                                  boolean focus,
                                  boolean enabled);

    abstract void drawSliderTrack(Graphics g,
                                  Rectangle bounds,
                                  int orientation,
                                  int valuePosition,
                                  boolean enabled);


    abstract int sliderThumbLength();

    abstract void drawPopupControl(Graphics g,
                                   Rectangle bounds,
                                   String label,
                                   boolean pressed,
                                   boolean enabled);

    abstract void drawComboControl(Graphics g,
                                   Rectangle bounds,
                                   boolean pressed,
                                   boolean enabled);


    /**
     * Returns inText if it is narrower than targetLength. Otherwise it drops trailing characters
     * and appends "..." so the result fits, or returns the empty string if even "..." is wider
     * than targetLength.
     */
    String shortenString(String inText,
                         FontMetrics fontMetrics,
                         int targetLength) {
        // Without font metrics, the ellipsis width is taken as zero.
        int alen = fontMetrics != null ? fontMetrics.stringWidth("...") : 0;
        // With null metrics or null text, the width is taken as zero, so a positive targetLength
        // returns inText unchanged.
        int slen = (fontMetrics != null && inText != null) ?
                fontMetrics.stringWidth(inText) : 0;
        String rval = "";

        // The comparison is strict, so text exactly targetLength wide is still shortened.
        if (slen < targetLength)
            rval = inText;
        else if (alen <= targetLength) {
            // This branch runs only when the ellipsis alone fits. If neither condition holds, rval
            // keeps its empty-string value.
            rval = new String(inText);

            // Removes one character per pass and re-measures until text plus ellipsis fits. For
            // example, with targetLength 50 and an ellipsis 9 wide, characters are dropped until
            // the text is at most 41 wide.
            while (slen + alen > targetLength) {
                rval = rval.substring(0, rval.length() - 1);
                slen = fontMetrics.stringWidth(rval);
            }

            rval = new StringBuffer(rval).append("...").toString();
        }

        return rval;
    }

    /**
     * Draws an individual dialog-style tab (tabs in which all tabs
     * are continuous and of equal height).
     *
     * @param g          The graphics object with which to draw.
     * @param tabText    The tab text string.
     * @param tabBounds  The bounds of the tab button.
     * @param selected   Whether or not the tab is selected.
     * @param tabPlacement Tab placement
     * @param hasFocus   Whether or not the tab has focus.
     * @param c         Component
     */
    void drawDialogTab(Graphics g,
                       String tabText,
                       Rectangle tabBounds,
                       boolean selected,
                       int tabPlacement,
                       boolean hasFocus,
                       Component c) {
        // Work on a copy so the caller's bounds stay unchanged
        Rectangle bounds = new Rectangle(tabBounds);
        // Calculate where the text's to go
        Point textLoc =
                calcTabTextPos(g.getFontMetrics(), tabText, bounds, tabPlacement);

        // Under the XP appearance check, this single fixed color is used for the light highlight,
        // highlight, shadow and dark shadow alike, giving a one-color border. Otherwise, each
        // shade comes from the palette.
        Color lightHilite = new Color(206, 207, 198);
        if (!PlatformInfo.useWindowsXPAppearance()) {
           lightHilite = getColor(CONTROL_LT_HL);
        }

        Color hilite = PlatformInfo.useWindowsXPAppearance() ?
            lightHilite : getColor(CONTROL_HL);
        Color shadow = PlatformInfo.useWindowsXPAppearance() ?
            lightHilite : getColor(CONTROL_SH);
        Color darkShadow = PlatformInfo.useWindowsXPAppearance() ?
            lightHilite : getColor(CONTROL_DK_SH);
        Color control = getColor(CONTROL);

        int x2, y2;

        // Any placement other than the four SwingConstants sides draws nothing.
        switch (tabPlacement) {
            case SwingConstants.TOP:
                // Calculate the outer bounds of the button
                if (selected) {
                    // A selected tab is enlarged to stand out from its neighbours. For bounds
                    // (10,20,60,18), it becomes (8,18,64,21): x2 is 72 and y2 is 39, so the tab
                    // grows 2 pixels up and to each side and 1 pixel down.
                    bounds.y -= 2;
                    bounds.height += 3;
                    bounds.x -= 2;
                    bounds.width += 4;
                }

                x2 = bounds.x + bounds.width;  // Outer right
                y2 = bounds.y + bounds.height; // Outer bottom

                // Draw the beveled frame
                g.setColor(lightHilite);
                // Starting the left line at y+2 and adding a single pixel at (x+1, y+1) cuts the
                // top-left corner diagonally. The top line stops at x2-3, and a dark-shadow pixel
                // at (x2-2, y+1) rounds the top-right corner.
                g.drawLine(bounds.x, y2 - 1, bounds.x, bounds.y + 2);
                g.drawLine(bounds.x + 1, bounds.y + 1, bounds.x + 1, bounds.y + 1);
                g.drawLine(bounds.x + 2, bounds.y, x2 - 3, bounds.y);

                g.setColor(hilite);
                g.drawLine(bounds.x + 1, y2 - 1, bounds.x + 1, bounds.y + 2);
                g.drawLine(bounds.x + 2, bounds.y + 1, x2 - 3, bounds.y + 1);

                g.setColor(shadow);
                g.drawLine(x2 - 2, y2 - 1, x2 - 2, bounds.y + 2);

                g.setColor(darkShadow);
                g.drawLine(x2 - 1, y2 - 1, x2 - 1, bounds.y + 2);
                g.drawLine(x2 - 2, bounds.y + 1, x2 - 2, bounds.y + 1);

                // Fill the body of the button
                g.setColor(control);
                // The selected fill reaches one row further, down to row y2, so it paints over the
                // strip edge below the tab. The unselected fill stops at y2-1.
                if (selected)
                    g.fillRect(bounds.x + 2, bounds.y + 2,
                            bounds.width - 4, bounds.height - 1);
                else
                    g.fillRect(bounds.x + 2, bounds.y + 2,
                            bounds.width - 4, bounds.height - 2);

                // Draw the text in pretty-cool button mode.
                textLoc.y = selected ? textLoc.y - 1 : textLoc.y + 1;
                // textLoc was computed from the bounds before enlargement. The line above moves a
                // selected label up one pixel and an unselected label down one.
                this.drawButtonLabel(g, tabText, textLoc.x, textLoc.y,
                        false, hasFocus);
                break;
            case SwingConstants.BOTTOM:
                // Here the tab grows 1 pixel up and 2 pixels down, so a selected tab reaches
                // further away from the strip edge it hangs from.
                if (selected) {
                    bounds.y--;
                    bounds.height += 3;
                    bounds.x -= 2;
                    bounds.width += 4;
                }

                x2 = bounds.x + bounds.width;  // Outer right
                y2 = bounds.y + bounds.height; // Outer bottom

                // Draw the beveled frame
                g.setColor(lightHilite);
                g.drawLine(bounds.x, bounds.y, bounds.x, y2 - 3);

                g.setColor(hilite);
                g.drawLine(bounds.x + 1, bounds.y, bounds.x + 1, y2 - 3);

                g.setColor(shadow);
                g.drawLine(bounds.x + 2, y2 - 2, x2 - 3, y2 - 2);
                g.drawLine(x2 - 2, bounds.y, x2 - 2, y2 - 3);

                g.setColor(darkShadow);
                g.drawLine(bounds.x + 1, y2 - 2, bounds.x + 1, y2 - 2);
                g.drawLine(bounds.x + 2, y2 - 1, x2 - 3, y2 - 1);
                g.drawLine(x2 - 2, y2 - 2, x2 - 2, y2 - 2);
                g.drawLine(x2 - 1, bounds.y, x2 - 1, y2 - 3);

                // Fill the body of the button
                g.setColor(control);
                // Both fills end at row y2-2. The selected fill starts one row above the enlarged
                // bounds, covering the strip edge above the tab.
                if (selected)
                    g.fillRect(bounds.x + 2, bounds.y - 1,
                            bounds.width - 4, bounds.height - 1);
                else
                    g.fillRect(bounds.x + 2, bounds.y,
                            bounds.width - 4, bounds.height - 2);

                // Draw the text in pretty-cool button mode.
                textLoc.y = selected ? textLoc.y + 2 : textLoc.y;
                this.drawButtonLabel(g, tabText, textLoc.x, textLoc.y,
                        false, hasFocus);
                break;
            // The selected tab grows 1 pixel left and 2 pixels right and 2 pixels at each end
            // vertically. The left side has no bevel line, so it stays open toward the pane.
            case SwingConstants.RIGHT:
                if (selected) {
                    bounds.x--;
                    bounds.width += 3;
                    bounds.y -= 2;
                    bounds.height += 4;
                }

                x2 = bounds.x + bounds.width;  // outer right
                y2 = bounds.y + bounds.height; // outer bottom

                g.setColor(lightHilite);
                g.drawLine(bounds.x, bounds.y, x2 - 3, bounds.y);

                g.setColor(hilite);
                g.drawLine(bounds.x, bounds.y + 1, x2 - 3, bounds.y + 1);

                g.setColor(shadow);
                g.drawLine(bounds.x, y2 - 2, x2 - 3, y2 - 2);

                g.setColor(shadow);
                g.drawLine(x2 - 2, bounds.y + 2, x2 - 2, y2 - 3);

                g.setColor(darkShadow);
                g.drawLine(x2 - 2, bounds.y + 1, x2 - 2, bounds.y + 1);
                g.drawLine(x2 - 1, bounds.y + 2, x2 - 1, y2 - 3);
                g.drawLine(x2 - 2, y2 - 2, x2 - 2, y2 - 2);
                g.drawLine(bounds.x, y2 - 1, x2 - 3, y2 - 1);

                // Fill the body of the button
                g.setColor(control);
                // The selected fill starts one column left of the enlarged bounds, painting over
                // the strip edge on that side.
                if (selected)
                    g.fillRect(bounds.x - 1, bounds.y + 2,
                            bounds.width - 1, bounds.height - 4);
                else
                    g.fillRect(bounds.x, bounds.y + 2,
                            bounds.width - 2, bounds.height - 4);

                // Draw the rotated text.
                textLoc.x = selected ? textLoc.x + 1 : textLoc.x - 1;
                // The rotated branches set the text color here, while the top and bottom branches
                // leave text drawing to drawButtonLabel. Right tabs rotate the text by 270 and
                // left tabs by 90, matching the start points from calcTabTextPos.
                g.setColor(getColor(CONTROL_TEXT));
                RotatedText.drawRotatedText(g, tabText, textLoc.x,
                        textLoc.y, 270, c);
                break;
            case SwingConstants.LEFT:
                // The tab grows 2 pixels left and 1 pixel right, and the selected fill below ends
                // at column x2, one column past the enlarged right edge, toward the pane.
                if (selected) {
                    bounds.x -= 2;
                    bounds.width += 3;
                    bounds.y -= 2;
                    bounds.height += 4;
                }

                x2 = bounds.x + bounds.width;  // outer right
                y2 = bounds.y + bounds.height; // outer bottom

                g.setColor(lightHilite);
                g.drawLine(x2 - 1, bounds.y, bounds.x + 2, bounds.y);
                g.drawLine(bounds.x + 1, bounds.y + 1, bounds.x + 1, bounds.y + 1);
                g.drawLine(bounds.x, bounds.y + 2, bounds.x, y2 - 3);

                g.setColor(hilite);
                g.drawLine(x2 - 1, bounds.y + 1, bounds.x + 2, bounds.y + 1);
                g.drawLine(bounds.x + 1, bounds.y + 2, bounds.x + 1, y2 - 3);

                g.setColor(shadow);
                g.drawLine(x2 - 1, y2 - 2, bounds.x + 2, y2 - 2);

                g.setColor(darkShadow);
                g.drawLine(x2 - 1, y2 - 1, bounds.x + 2, y2 - 1);
                g.drawLine(bounds.x + 1, y2 - 2, bounds.x + 1, y2 - 2);

                // Fill the body of the button
                g.setColor(control);
                if (selected)
                    g.fillRect(bounds.x + 2, bounds.y + 2,
                            bounds.width - 1, bounds.height - 4);
                else
                    g.fillRect(bounds.x + 2, bounds.y + 2,
                            bounds.width - 2, bounds.height - 4);

                // Draw the rotated text.
                textLoc.x = selected ? textLoc.x - 1 : textLoc.x + 1;
                g.setColor(getColor(CONTROL_TEXT));
                RotatedText.drawRotatedText(g, tabText, textLoc.x,
                        textLoc.y, 90, c);
                break;
        }

    }

    /**
     * Draws an individual document-style tab (tabs in which the tabs
     * are discontinuous, and have differing heights).
     *
     * @param g          The graphics object with which to draw.
     * @param tabText    The tab text string.
     * @param bounds     The bounds of the tab button.
     * @param fillColor  The color id used to fill the tab.
     * @param tabPlacement Tab placement
     * @param hasFocus   Whether or not the tab has focus.
     * @param c         Component
     */
    void drawDocumentTab(Graphics g,
                         String tabText,
                         Rectangle bounds,
                         int fillColor,
                         int tabPlacement,
                         boolean hasFocus,
                         Component c) {
        // Calculate where the text's to go
        Point textLoc =
                calcTabTextPos(g.getFontMetrics(), tabText, bounds, tabPlacement);

        int midpoint, right, bottom; // Values unique to this tabstyle
        int x[], y[];            // Polygon vertices

        right = bounds.x + bounds.width;
        bottom = bounds.y + bounds.height;
        // Each slanted side covers half the tab height horizontally. For bounds (0,0,80,20),
        // midpoint is 10, rmidpoint is 70, right is 80 and bottom is 20.
        midpoint = bounds.x + bounds.height / 2;

        // Side tabs use the same idea turned ninety degrees: their slanted ends are inset by half
        // the width at the top and bottom.
        int top = bounds.y + bounds.width / 2;
        int rmidpoint = right - bounds.height / 2;
        int bmidpoint = bottom - bounds.width / 2;

        switch (tabPlacement) {
            case SwingConstants.TOP:
                // For the example bounds, the trapezoid has corners (0,20), (10,0), (69,0) and
                // (80,20), filled with the color looked up for the fillColor id.
                x = new int[]{bounds.x, midpoint, rmidpoint - 1, right};
                y = new int[]{bottom, bounds.y, bounds.y, bottom};

                g.setColor(getColor(fillColor));
                g.fillPolygon(x, y, 4);

                g.setColor(Color.black);

                // The outline endpoints depend on whether the height is even. An even height keeps
                // each slanted line one pixel inside the flat top edge, so the outline joins it
                // without overlap.
                if (bounds.height % 2 == 0) {
                    g.drawLine(bounds.x, bottom - 1, midpoint - 1, bounds.y + 1);
                    g.drawLine(rmidpoint, bounds.y + 1, right - 1, bottom - 1);
                } else {
                    g.drawLine(bounds.x, bottom - 1, midpoint, bounds.y);
                    g.drawLine(rmidpoint - 1, bounds.y, right - 1, bottom - 1);
                }

                // The flat edge joins the two slanted lines. The base is left open, and
                // drawDocumentTabEdge draws the strip line beside it.
                g.drawLine(midpoint, bounds.y, rmidpoint - 1, bounds.y);

                drawLabel(g, tabText, textLoc.x, textLoc.y, false, hasFocus);
                break;

            case SwingConstants.BOTTOM:
                // Unlike the top case, the right vertex uses rmidpoint rather than rmidpoint-1.
                x = new int[]{bounds.x, midpoint, rmidpoint, right};
                y = new int[]{bounds.y, bottom, bottom, bounds.y};

                g.setColor(getColor(fillColor));
                g.fillPolygon(x, y, 4);

                g.setColor(Color.black);

                if (bounds.height % 2 == 0) {
                    g.drawLine(bounds.x, bounds.y, midpoint - 1, bottom - 2);
                    g.drawLine(rmidpoint, bottom - 2, right - 1, bounds.y);
                } else {
                    g.drawLine(bounds.x, bounds.y, midpoint, bottom - 1);
                    g.drawLine(rmidpoint - 1, bottom - 1, right - 1, bounds.y);
                }

                g.drawLine(midpoint, bottom - 1, rmidpoint - 1, bottom - 1);

                drawLabel(g, tabText, textLoc.x, textLoc.y, false, hasFocus);
                break;

            // The slanted ends run from the right side in to the left edge between top and
            // bmidpoint. The right side is left open toward the pane.
            case SwingConstants.LEFT:
                x = new int[]{right, bounds.x, bounds.x, right};
                y = new int[]{bounds.y, top, bmidpoint, bottom};

                g.setColor(getColor(fillColor));
                g.fillPolygon(x, y, 4);

                g.setColor(Color.black);

                // This check on the width is the side-tab version of the height parity check in
                // the top and bottom cases.
                if (bounds.width % 2 == 0) {
                    g.drawLine(right - 1, bounds.y, bounds.x + 1, top - 1);
                    g.drawLine(bounds.x + 1, bmidpoint, right - 1, bottom - 1);
                } else {
                    g.drawLine(right - 1, bounds.y, bounds.x, top);
                    g.drawLine(bounds.x, bmidpoint - 1, right - 1, bottom - 1);
                }

                g.drawLine(bounds.x, top, bounds.x, bmidpoint - 1);

                // Document tab text is not routed through drawLabel here. It is drawn rotated in
                // the window text color, at 90 for left tabs and 270 for right tabs.
                g.setColor(getColor(WINDOW_TEXT));
                RotatedText.drawRotatedText(g, tabText, textLoc.x, textLoc.y,
                        90, c);
                break;

            case SwingConstants.RIGHT:
                x = new int[]{bounds.x, right, right, bounds.x};
                y = new int[]{bounds.y, top, bmidpoint - 1, bottom};

                g.setColor(getColor(fillColor));
                g.fillPolygon(x, y, 4);

                g.setColor(Color.black);

                if (bounds.width % 2 == 0) {
                    g.drawLine(bounds.x, bounds.y, right - 2, top - 1);
                    g.drawLine(right - 2, bmidpoint, bounds.x, bottom - 1);
                } else {
                    g.drawLine(bounds.x, bounds.y, right - 1, top);
                    g.drawLine(right - 1, bmidpoint - 1, bounds.x, bottom - 1);
                }

                g.drawLine(right - 1, top, right - 1, bmidpoint - 1);

                g.setColor(getColor(WINDOW_TEXT));
                RotatedText.drawRotatedText(g, tabText, textLoc.x, textLoc.y,
                        270, c);
                break;
        }
    }

    /**
     * Call this to erase the area in which a selected tab should rest,
     * in Dialog mode.
     *
     * @param g       The graphics object with which to draw.
     * @param bounds The bounds of the parent pane component.
     * @param start  The start of the tab area in the "direction"
     * @param end    The end of the tab area in the "direction"
     * @param direction The direction towards which the tabs are assumed
     *               to be drawn.
     */
    void drawDialogTabEdge(Graphics g,
                           Rectangle bounds,
                           int start,
                           int end,
                           int direction) {
        // right and bottom are exclusive, so the last pixel column is right-1 and the last pixel
        // row is bottom-1.
        int x = bounds.x;
        int y = bounds.y;
        int right = bounds.x + bounds.width;
        int bottom = bounds.y + bounds.height;

        // Draws a two-pixel border on the side of bounds that faces the tabs, skipping the span
        // from start to end. Any other direction draws nothing.
        switch (direction) {
            case SwingConstants.TOP:
                g.setColor(getColor(CONTROL_LT_HL));
                // Each segment is drawn only if it has room. For x=0, width 200, start 40 and end
                // 100, row bottom-2 is light highlight over columns 0–39 and 100–199. Row bottom-1
                // gets a light-highlight pixel at column 0, highlight over 1–39 and 100–198, and a
                // dark-shadow pixel at column 199.
                if (start > x) {
                    g.drawLine(x, bottom - 1, x, bottom - 1);
                    g.drawLine(x, bottom - 2, start - 1, bottom - 2);
                }
                if (end < right)
                    g.drawLine(end, bottom - 2, right - 1, bottom - 2);

                g.setColor(getColor(CONTROL_HL));
                if (start > x)
                    g.drawLine(x + 1, bottom - 1, start - 1, bottom - 1);
                if (end < right) {
                    g.drawLine(end, bottom - 1, right - 2, bottom - 1);
                    g.setColor(getColor(CONTROL_DK_SH));
                    g.drawLine(right - 1, bottom - 1, right - 1, bottom - 1);
                }
                break;

            case SwingConstants.LEFT:
                g.setColor(getColor(CONTROL_LT_HL));
                // Same scheme as the top case, turned to run down the right two columns of bounds,
                // with start and end measured along y.
                if (start > y) {
                    g.drawLine(right - 1, y, right - 1, y);
                    g.drawLine(right - 2, y, right - 2, start - 1);
                }
                if (end < bottom)
                    g.drawLine(right - 2, end, right - 2, bottom - 1);

                g.setColor(getColor(CONTROL_HL));
                if (start > y)
                    g.drawLine(right - 1, y + 1, right - 1, start - 1);
                if (end < bottom) {
                    g.drawLine(right - 1, end, right - 1, bottom - 2);
                    g.setColor(getColor(CONTROL_DK_SH));
                    g.drawLine(right - 1, bottom - 1, right - 1, bottom - 1);
                }
                break;

            case SwingConstants.BOTTOM:
                // Tabs below: the border runs along the top two rows of bounds, with light
                // highlight and highlight only on the corner pixels and shadow colors along the
                // rest.
                if (start > x) {
                    g.setColor(getColor(CONTROL_LT_HL));
                    g.drawLine(x, y, x, y + 1);

                    g.setColor(getColor(CONTROL_HL));
                    g.drawLine(x + 1, y, x + 1, y);
                }

                g.setColor(getColor(CONTROL_DK_SH));
                if (start > x)
                    g.drawLine(x + 1, y + 1, start - 1, y + 1);
                if (end < right) {
                    g.drawLine(end, y + 1, right - 1, y + 1);
                    g.drawLine(right - 1, y, right - 1, y);
                }

                g.setColor(getColor(CONTROL_SH));
                // The shadow segment stops two pixels before start. When start is within two
                // pixels of x, there is no room for it and it is skipped.
                if (start > x + 2)
                    g.drawLine(x + 2, y, start - 2, y);
                if (end < right)
                    g.drawLine(end, y, right - 2, y);
                break;

            case SwingConstants.RIGHT:
                // Same as the bottom case, turned to run down the left two columns, with start and
                // end measured along y.
                if (start > y) {
                    g.setColor(getColor(CONTROL_LT_HL));
                    g.drawLine(x, y, x + 1, y);

                    g.setColor(getColor(CONTROL_HL));
                    g.drawLine(x, y + 1, x, y + 1);
                }

                g.setColor(getColor(CONTROL_DK_SH));
                if (start > y)
                    g.drawLine(x + 1, y + 1, x + 1, start - 1);
                if (end < bottom) {
                    g.drawLine(x + 1, end, x + 1, bottom - 1);
                    g.drawLine(x, bottom - 1, x, bottom - 1);
                }

                g.setColor(getColor(CONTROL_SH));
                if (start > y + 2)
                    g.drawLine(x, y + 2, x, start - 2);
                if (end < bottom)
                    g.drawLine(x, end, x, bottom - 2);
                break;
        }
    }

    /**
     * Call this to erase the area in which a selected tab should rest,
     * in Document mode.
     *
     * @param g       The graphics object with which to draw.
     * @param bounds The bounds of the parent pane component.
     * @param start  The start of the tab area in the "direction"
     * @param end    The end of the tab area in the "direction"
     * @param direction The direction towards which the tabs are assumed
     *               to be drawn.
     */
    void drawDocumentTabEdge(Graphics g,
                             Rectangle bounds,
                             int start,
                             int end,
                             int direction) {
        int x = bounds.x;
        int y = bounds.y;
        int right = bounds.x + bounds.width;
        int bottom = bounds.y + bounds.height;

        switch (direction) {
            case SwingConstants.TOP:
                // Document tabs use a single black line instead of a bevel. The same start and end
                // checks leave a gap where the selected tab joins the pane.
                g.setColor(Color.black);
                // For x=0, width 200, start 40 and end 100, the line covers columns 0–39 and
                // 100–199 on row bottom-1.
                if (start > x)
                    g.drawLine(x, bottom - 1, start - 1, bottom - 1);
                if (end < right)
                    g.drawLine(end, bottom - 1, right - 1, bottom - 1);
                break;

            case SwingConstants.LEFT:
                g.setColor(Color.black);
                if (start > y)
                    g.drawLine(right - 1, y, right - 1, start - 1);
                if (end < bottom)
                    g.drawLine(right - 1, end, right - 1, bottom - 1);
                break;

            case SwingConstants.BOTTOM:
                g.setColor(Color.black);
                if (start > x)
                    g.drawLine(x, y, start - 1, y);
                if (end < right)
                    g.drawLine(end, y, right - 1, y);
                break;

            case SwingConstants.RIGHT:
                g.setColor(Color.black);
                if (start > y)
                    g.drawLine(x, y, x, start - 1);
                if (end < bottom)
                    g.drawLine(x, end, x, bottom - 1);
                break;
        }
    }

    /*
     * Given a tab's bounds, and the tab's orientation, decide where
     * to render the text.  Used by the tab drawing methods.
     */
    private Point calcTabTextPos(FontMetrics fm,
                                 String text,
                                 Rectangle bounds,
                                 int tabPlacement) {
        Point loc = new Point();

        // Max ascent and max descent are used instead of values for this string, so the text sits
        // at the same position whatever characters it contains.
        int width = fm.stringWidth(text);
        int ascent = fm.getMaxAscent();
        int height = ascent + fm.getMaxDescent();

        if (tabPlacement == SwingConstants.TOP ||
                tabPlacement == SwingConstants.BOTTOM) {
            // Centers the text both ways and returns its baseline. For bounds (0,0,80,20), text 30
            // wide, ascent 12 and descent 4: height is 16, x is 25 and y is 2+12 = 14.
            loc.x = bounds.x + (bounds.width - width) / 2;
            loc.y = bounds.y + (bounds.height - height) / 2 + ascent;
        } else if (tabPlacement != SwingConstants.LEFT) {
            // Covers every placement except top, bottom and left, and matches the 270-degree text
            // used for right tabs. x is offset so that the descent is on the left, and y is the
            // top of the span where the text is centered.
            loc.x = bounds.x + (bounds.width - height) / 2 + (height - ascent);
            loc.y = bounds.y + (bounds.height - width) / 2;
        } else {
            // For the 90-degree left-tab text, which runs upward: x is offset by the ascent, and y
            // starts at the bottom of the span where the text is centered.
            loc.x = bounds.x + (bounds.width - height) / 2 + ascent;
            loc.y = bounds.y + bounds.height - (bounds.height - width) / 2;
        }

        return loc;
    }

}
