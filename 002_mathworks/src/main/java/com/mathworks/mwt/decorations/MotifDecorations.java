/*
 * Paints beveled controls onto an AWT Graphics: push and toolbar buttons, button images, check
 * boxes, radio buttons, scroll tracks, thumbs and arrows, sliders, pop-up and combo controls.
 * Lighter highlight edges and darker shadow edges from a small fixed palette make each part look
 * raised or pressed. Most painters translate the Graphics to the part's corner, draw in local
 * coordinates and translate back, so the caller's origin is unchanged afterwards. The palette is
 * shared static state, and only FACE can change, once, at class load. Disabled and checked button
 * images are filtered once, waited for with a MediaTracker, and handed back to the caller in a
 * three-slot cache array.
 */
package com.mathworks.mwt.decorations;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.Rectangle;
import java.awt.SystemColor;
import java.awt.image.FilteredImageSource;

/**
 * Because MediaTracker is built with this object, the class must be an AWT Component somewhere up
 * its superclass chain.
 */
class MotifDecorations extends PlatformDecorations {
    private final static int DIR_UP = 0;
    private final static int DIR_LEFT = 1;
    private final static int DIR_DOWN = 2;
    private final static int DIR_RIGHT = 3;

    /**
     * Not final because the static initializer below may replace it; every painter reads it at
     * call time, so that swap reaches every FACE fill.
     */
    private static Color FACE = SystemColor.control;

    /**
     * Face color for pressed buttons, checked boxes, scroll tracks and arrow buttons.
     */
    private static final Color FACE_HILITED = new Color( 159, 159, 159 );
    private static final Color TEXT = new Color( 0, 0, 0 );
    private static final Color TEXT_DISABLED = new Color( 127, 127, 127 );
    private static final Color LT_HILITE = new Color( 255, 255, 255 );
    private static final Color HILITE = new Color( 223, 223, 223 );
    private static final Color SHADOW = new Color( 111, 111, 111 );
    private static final Color DK_SHADOW = new Color( 0, 0, 0 );
    private static final Color SELECTION = new Color( 172,90, 123 );
    
    private static final Font DEFAULT_FONT = new Font( "Dialog", 0, 12 );

    /**
     * Edge length in pixels of check boxes and radio buttons. The frames scale with it, but the
     * mark coordinates in drawCheckbox and drawRadiobutton are fixed for 13, so changing this
     * alone moves the frame without moving the mark.
     */
    private int fChecksize = 13;

    static {
        // A system control color near ( 115, 160, 255 ) is replaced by a
        // neutral grey face
        if((FACE.getRed() >= 110) && (FACE.getRed() <= 120)
                && (FACE.getGreen() >= 155) && (FACE.getGreen() <= 165)
                && (FACE.getBlue() == 255)) {

            FACE = new Color(175, 175, 175);
     }

    }

    /**
     * Only index 0 yields a font; any other index returns null, so callers must handle null. Case
     * 0 falls through into default's break, which changes nothing.
     */
    Font getFont(int which) {
        Font f = null;

        switch (which) {
            case 0:
                f = DEFAULT_FONT;
            default:
                break;
        }

        return f;
    }

    /**
     * Indexes 6 to 10 return the bevel palette in order FACE, LT_HILITE, HILITE, SHADOW,
     * DK_SHADOW, which the slider and combo painters rely on. Indexes 0 to 5 and 11 to 13 give
     * plain white, gray, black or FACE. Indexes 14 to 18 come from SystemColor and so follow the
     * desktop settings. Any index outside 0 to 18 returns null.
     */
    Color getColor(int which) {
        Color c = null;

        switch (which) {
            case 0:
                c = Color.white;
                break;
            case 1:
                c = FACE;
                break;
            case 2:
                c = Color.white;
                break;
            case 3:
                c = Color.gray;
                break;
            case 4:
                c = Color.black;
                break;
            case 5:
                c = Color.white;
                break;
            case 6:
                c = FACE;
                break;
            case 7:
                c = LT_HILITE;
                break;
            case 8:
                c = HILITE;
                break;
            case 9:
                c = SHADOW;
                break;
            case 10:
                c = DK_SHADOW;
                break;
            case 11:
                c = Color.black;
                break;
            case 12:
                c = Color.white;
                break;
            case 13:
                c = Color.black;
                break;
            case 14:
                c = SystemColor.textInactiveText;
                break;
            case 15:
                c = SystemColor.activeCaption;
                break;
            case 16:
                c = SystemColor.activeCaptionText;
                break;
            case 17:
                c = SystemColor.inactiveCaption;
                break;
            case 18:
                c = SystemColor.inactiveCaptionText;
                break;
        }

        return c;
    }

    /**
     * y is the text baseline, as for Graphics.drawString. Disabled text is drawn twice: first an
     * LT_HILITE copy one pixel down and right, then TEXT_DISABLED at the given spot, so the light
     * copy shows as an engraved edge. A null string draws nothing.
     */
    void drawLabel(Graphics g, String str, int x, int y, boolean hilited,
            boolean enabled) {

        if (str != null) {
            if (enabled) {
                g.setColor(TEXT);
                g.drawString(str, x, y);
            } else {
                g.setColor(LT_HILITE);
                g.drawString(str, x + 1, y + 1);

                g.setColor(TEXT_DISABLED);
                g.drawString(str, x, y);
            }
        }
    }

    /**
     * The fill is width-3 by height-3 from (1,1), leaving the last two columns and rows to the
     * edge lines. For a 20 by 10 rectangle it covers columns 1 to 17 and rows 1 to 7, and columns
     * 18 and 19 and rows 8 and 9 belong to the edges.
     */
    void drawButtonBevel(Graphics g, Rectangle r, boolean hilited,
            boolean checked, boolean enabled) {

        g.translate(r.x, r.y);

        if (hilited || checked) {
            //                 Pressed
            g.setColor(SHADOW);
            // Pressed look: a SHADOW frame with HILITE just inside the bottom and right, the
            // reverse of the raised lighting below.
            g.drawRect(0, 0, r.width - 1, r.height - 1);
            g.setColor(HILITE);
            g.drawLine(1, r.height - 2, r.width - 2, r.height - 2);
            g.drawLine(r.width - 2, r.height - 3, r.width - 2, 1);
            g.setColor(FACE_HILITED);
            g.fillRect(1, 1, r.width - 3, r.height - 3);
        } else {
            //                 Not pressed
            g.setColor(HILITE);
            // Raised look: HILITE on the outer top and left, DK_SHADOW on the outer bottom and
            // right, and SHADOW one pixel inside those two.
            g.drawLine(0, r.height - 2, 0, 0);
            g.drawLine(1, 0, r.width - 2, 0);
            g.setColor(DK_SHADOW);
            g.drawLine(r.width - 1, 0, r.width - 1, r.height - 1);
            g.drawLine(r.width - 2, r.height - 1, 0, r.height - 1);
            g.setColor(SHADOW);
            g.drawLine(1, r.height - 2, r.width - 2, r.height - 2);
            g.drawLine(r.width - 2, r.height - 3, r.width - 2, 1);
            g.setColor(FACE);
            g.fillRect(1, 1, r.width - 3, r.height - 3);
        }

        g.translate(-r.x, -r.y);
    }

    void drawTBButtonBevel(Graphics g, Rectangle r, boolean hilited,
            boolean checked, boolean enabled) {
        // Toolbar buttons share the plain button bevel.
        drawButtonBevel(g, r, hilited, checked,enabled);
    }

    Image[] drawButtonImage(Image[] cache, Graphics g, Image image, int x,
            int y, boolean checked, boolean enabled) {

        // The returned array must be kept by the caller and passed back, or the filtered images
        // are rebuilt next time. Slot 0 holds the checked image, and slots 1 and 2 the light and
        // dark copies for the disabled look. An enabled, unchecked image is drawn as is and leaves
        // the cache untouched, and a null image draws nothing.
        Image cached[] = cache;

        if (image != null) {
            if (checked) {
                cached = buildCache(image, cached, 0);
                g.drawImage(cached[0], x, y, this);
            } else if (enabled) {
                g.drawImage(image, x, y, this);
            } else {
                // Disabled images are drawn embossed
                cached = buildCache(image, cached, 1);
                // The light copy goes one pixel down and right and the dark copy on top at the
                // given spot, the same offset drawLabel uses for disabled text.
                g.drawImage(cached[1], x + 1, y + 1, this);
                g.drawImage(cached[2], x, y, this);
            }
        }

        return cached;
    }

    // Return the image cache, creating the requested entries if they aren't already present
    private Image[] buildCache(Image image, Image[] imageCache, int index) {
        // Only the slot at index is tested for null. Index 1 fills slots 1 and 2 together, so slot
        // 2 counts as present whenever slot 1 is. Any other index leaves the array as it was.
        Image cached[] = imageCache;

        if (cached == null) {
            cached = new Image[3];
        }

        if (cached[index] == null) {
            switch (index) {
                case 0:
                    cached[0] = createImage(new FilteredImageSource(image
                            .getSource(), new HiliteFilter(0)));
                    // Blocks until the filtered image is produced, so the drawImage that follows
                    // paints complete pixels rather than whatever has arrived so far.
                    waitForImage(cached[0]);
                    break;
                case 1:
                    cached[1] = createImage(new FilteredImageSource(image
                            .getSource(), new HiliteFilter(LT_HILITE)));
                    waitForImage(cached[1]);
                    cached[2] = createImage(new FilteredImageSource(image
                            .getSource(), new HiliteFilter(SHADOW)));
                    waitForImage(cached[2]);
                    break;
            }
        }

        return cached;
    }

    //    Draws the button image without keeping an image cache
    void drawButtonImage(Graphics g, Image image, int x, int y,
            boolean hilited, boolean enabled) {
        // Passes hilited in the checked position, so a highlighted button gets the slot 0 image.
        // The returned cache is dropped, so the filtered images are rebuilt on every call.
        drawButtonImage(null, g, image, x, y, hilited, enabled);
    }

    /**
     * Returns false only when waitForID throws, as on thread interruption; a null image returns
     * true without waiting. The result does not reflect the tracker's per-image error state.
     */
    private boolean waitForImage(Image img) {
        boolean status = true;

        if (img != null) {
            MediaTracker tracker = new MediaTracker(this);

            // The same id is given to addImage and waitForID, and the tracker is new, so the wait
            // covers this image alone.
            tracker.addImage(img, 2013);

            try {
                tracker.waitForID(2013);
            } catch (Exception ex) {
                status = false;
            }
        }

        return status;
    }

    int getChecksize() {
        return fChecksize;
    }

    void drawCheckbox(Graphics g, int x, int y, boolean checked,
            boolean chosen, boolean last, boolean enabled) {

        // The box is fChecksize pixels square with its corner at (x, y). Checked or chosen draws
        // it sunken (SHADOW top-left, HILITE bottom-right); otherwise it is raised. With 13, the
        // fill covers pixels 1 to 11 and the edges sit at 0 and 12.
        g.translate(x, y);

        if (checked || chosen) {
            //                 Pressed
            g.setColor(FACE_HILITED);
            g.fillRect(1, 1, fChecksize - 2, fChecksize - 2);
            g.setColor(SHADOW);
            g.drawLine(0, fChecksize - 2, 0, 0);
            g.drawLine(1, 0, fChecksize - 2, 0);
            g.setColor(HILITE);
            g.drawLine(fChecksize - 1, 0, fChecksize - 1, fChecksize - 1);
            g.drawLine(fChecksize - 2, fChecksize - 1, 0, fChecksize - 1);
        } else {
            //                 Not pressed
            g.setColor(FACE);
            g.fillRect(1, 1, fChecksize - 2, fChecksize - 2);
            g.setColor(HILITE);
            g.drawLine(0, fChecksize - 2, 0, 0);
            g.drawLine(1, 0, fChecksize - 2, 0);
            g.setColor(SHADOW);
            g.drawLine(fChecksize - 1, 0, fChecksize - 1, fChecksize - 1);
            g.drawLine(fChecksize - 2, fChecksize - 1, 0, fChecksize - 1);
        }

        g.setColor(enabled ? TEXT : TEXT_DISABLED);

        // last takes precedence over chosen, so a box that is both shows the dash and not the
        // check.
        if (last) {
            // Draw tri-state option
            g.drawLine(3, 5, 9, 5);
            g.drawLine(3, 6, 9, 6);
        } else if (chosen) {
            // Draw checkmark
            g.drawLine(3, 5, 3, 9);
            // All four strokes lie between columns 3 and 10 and rows 3 and 9, inside the 13-pixel
            // frame.
            g.drawLine(4, 9, 10, 3);
            g.drawLine(9, 3, 5, 7);
            g.drawLine(4, 8, 4, 5);
        }

        g.translate(-x, -y);
    }

    void drawRadiobutton(Graphics g, int x, int y, boolean checked,
            boolean chosen, boolean last, boolean enabled) {

        // Each outer arc covers 180 degrees of a circle fChecksize-1 across: 45 to 225 is the
        // upper-left half and 225 to 405 the lower-right. With 13, the face oval is 10 across at
        // (1,1) and the chosen dot 6 across at (3,3), both centred on (6,6).
        g.translate(x, y);

        if (checked || chosen) {
            //                 Pressed
            g.setColor(FACE_HILITED);
            g.fillOval(1, 1, fChecksize - 3, fChecksize - 3);
            g.setColor(SHADOW);
            g.drawArc(0, 0, fChecksize - 1, fChecksize - 1, 45, 180);
            g.setColor(HILITE);
            g.drawArc(0, 0, fChecksize - 1, fChecksize - 1, 225, 180);
        } else {
            //                 Not pressed
            g.setColor(FACE);
            g.fillOval(1, 1, fChecksize - 3, fChecksize - 3);
            g.setColor(HILITE);
            g.drawArc(0, 0, fChecksize - 1, fChecksize - 1, 45, 180);
            g.setColor(SHADOW);
            g.drawArc(0, 0, fChecksize - 1, fChecksize - 1, 225, 180);
        }

        // Marks use SELECTION whether or not the control is enabled, unlike drawCheckbox.
        g.setColor(SELECTION);

        if (last) {
            // Draw tri-state option
            g.drawLine(3, 5, 9, 5);
            g.drawLine(3, 6, 9, 6);
        } else if (chosen) {
            // Draw circle
            g.fillOval(3, 3, fChecksize - 7, fChecksize - 7);
        }

        g.translate(-x, -y);
    }

    void drawScrollTrack(Graphics g, Rectangle bndsTrackRect, int nWhichTrack,
            int orientation, boolean enabled) {

        // An empty rectangle returns before anything is drawn. This painter uses absolute
        // coordinates and never translates.
        if (bndsTrackRect.isEmpty()) {
            return;
        }

        // Orientation 0 puts two SHADOW columns on the left and two HILITE columns on the right,
        // with the face between, so the track looks sunken across its width. Other orientations do
        // the same with rows at top and bottom. For x 0 and width 15 the face spans columns 2 to
        // 12.
        if (orientation == 0) {
            g.setColor(FACE_HILITED);
            g.fillRect(bndsTrackRect.x + 2, bndsTrackRect.y,
                    bndsTrackRect.width - 4, bndsTrackRect.height);

            g.setColor(SHADOW);
            g.drawLine(bndsTrackRect.x, bndsTrackRect.y, bndsTrackRect.x,
                    bndsTrackRect.y + bndsTrackRect.height - 1);
            g.drawLine(bndsTrackRect.x + 1, bndsTrackRect.y, bndsTrackRect.x
                    + 1, bndsTrackRect.y + bndsTrackRect.height - 1);

            g.setColor(HILITE);
            g.drawLine(bndsTrackRect.x + bndsTrackRect.width - 1, bndsTrackRect.y,
                    bndsTrackRect.x + bndsTrackRect.width - 1,
                    bndsTrackRect.y + bndsTrackRect.height - 1);
            g.drawLine(bndsTrackRect.x + bndsTrackRect.width - 2, bndsTrackRect.y,
                    bndsTrackRect.x + bndsTrackRect.width - 2,
                    bndsTrackRect.y + bndsTrackRect.height - 1);
        } else {
            g.setColor(FACE_HILITED);
            g.fillRect(bndsTrackRect.x, bndsTrackRect.y + 2, bndsTrackRect.width,
                    bndsTrackRect.height - 4);

            g.setColor(SHADOW);
            g.drawLine(bndsTrackRect.x, bndsTrackRect.y, bndsTrackRect.x
                    + bndsTrackRect.width - 1, bndsTrackRect.y);
            g.drawLine(bndsTrackRect.x, bndsTrackRect.y + 1, bndsTrackRect.x
                    + bndsTrackRect.width - 1, bndsTrackRect.y + 1);

            g.setColor(HILITE);
            g
                    .drawLine(bndsTrackRect.x, bndsTrackRect.y + bndsTrackRect.height
                            - 1,
                            bndsTrackRect.x + bndsTrackRect.width - 1,
                            bndsTrackRect.y + bndsTrackRect.height - 1);
            g
                    .drawLine(bndsTrackRect.x, bndsTrackRect.y + bndsTrackRect.height
                            - 2,
                            bndsTrackRect.x + bndsTrackRect.width - 1,
                            bndsTrackRect.y + bndsTrackRect.height - 2);
        }
    }

    void drawScrollThumb(Graphics g, Rectangle bndsThumbRect, int orientation,
            boolean hilited, boolean enabled) {

        if (bndsThumbRect.isEmpty()) {
            return;
        }

        // The early return above happens before this translate, so there is no unmatched translate
        // on that path.
        g.translate(bndsThumbRect.x, bndsThumbRect.y);

        // The outer two columns match the track edges: SHADOW left, HILITE right. Inside them a
        // raised block is lit top-left (HILITE at columns 2 and 3 and rows 0 and 1) and shaded
        // bottom-right. For width 15 the face fill covers columns 4 to 10.
        if (orientation == 0) {
            g.setColor(FACE);
            g.fillRect(4, 2, bndsThumbRect.width - 8, bndsThumbRect.height - 4);

            g.setColor(SHADOW);
            g.drawLine(0, 0, 0, bndsThumbRect.height - 1);
            g.drawLine(1, 0, 1, bndsThumbRect.height - 1);
            g.drawLine(3, bndsThumbRect.height - 1, bndsThumbRect.width - 3,
                    bndsThumbRect.height - 1);
            g.drawLine(bndsThumbRect.width - 3, bndsThumbRect.height - 2,
                    bndsThumbRect.width - 3, 0);
            g.drawLine(bndsThumbRect.width - 4, 1, bndsThumbRect.width - 4,
                    bndsThumbRect.height - 2);
            g.drawLine(bndsThumbRect.width - 5, bndsThumbRect.height - 2, 4,
                    bndsThumbRect.height - 2);

            g.setColor(HILITE);
            g.drawLine(bndsThumbRect.width - 1, 0, bndsThumbRect.width - 1,
                    bndsThumbRect.height - 1);
            g.drawLine(bndsThumbRect.width - 2, 0, bndsThumbRect.width - 2,
                    bndsThumbRect.height - 1);
            g.drawLine(2, bndsThumbRect.height - 1, 2, 0);
            g.drawLine(3, 0, bndsThumbRect.width - 4, 0);
            g.drawLine(bndsThumbRect.width - 5, 1, 3, 1);
            g.drawLine(3, 2, 3, bndsThumbRect.height - 2);
        } else {
            g.setColor(FACE);
            g.fillRect(2, 4, bndsThumbRect.width - 4, bndsThumbRect.height - 8);

            g.setColor(SHADOW);
            g.drawLine(0, 0, bndsThumbRect.width - 1, 0);
            g.drawLine(0, 1, bndsThumbRect.width - 1, 1);
            g.drawLine(bndsThumbRect.width - 1, 3, bndsThumbRect.width - 1,
                    bndsThumbRect.height - 3);
            g.drawLine(bndsThumbRect.width - 2, bndsThumbRect.height - 3, 0,
                    bndsThumbRect.height - 3);
            g.drawLine(1, bndsThumbRect.height - 4, bndsThumbRect.width - 2,
                    bndsThumbRect.height - 4);
            g.drawLine(bndsThumbRect.width - 2, bndsThumbRect.height - 5,
                    bndsThumbRect.width - 2, 4);

            g.setColor(HILITE);
            g.drawLine(0, bndsThumbRect.height - 1, bndsThumbRect.width - 1,
                    bndsThumbRect.height - 1);
            g.drawLine(0, bndsThumbRect.height - 2, bndsThumbRect.width - 1,
                    bndsThumbRect.height - 2);
            g.drawLine(bndsThumbRect.width - 1, 2, 0, 2);
            g.drawLine(0, 3, 0, bndsThumbRect.height - 4);
            g.drawLine(1, bndsThumbRect.height - 5, 1, 3);
            g.drawLine(2, 3, bndsThumbRect.width - 2, 3);
        }

        g.translate(-bndsThumbRect.x, -bndsThumbRect.y);
    }

    int sliderThumbLength() {
        // Matches the 11-pixel body drawSliderThumb paints over columns 0 to 10 (orientation 0) or
        // rows 0 to 10 (other orientations).
        return 11;
    }

    void drawSliderThumb(Graphics g, Rectangle bndsThumbRect, int orientation,
            boolean hilited, boolean enabled) {

        if (bndsThumbRect.isEmpty()) {
            return;
        }

        // Paints a fixed-size pointer at the rectangle's corner, whatever the rectangle's size.
        // Orientation 0 points down to a tip at (5,15), and others point right to (15,5). Disabled
        // draws nothing between the two translates.
        g.translate(bndsThumbRect.x, bndsThumbRect.y);

        int left = 0;
        int top = 1;
        int width = bndsThumbRect.width;
        int height = bndsThumbRect.height - 2;

        if (enabled) {
            if (orientation == 0) {
                // The outer top-left edges are LT_HILITE with HILITE inside them, and the outer
                // bottom-right edges are DK_SHADOW with SHADOW inside, the same lighting as the
                // raised button bevel.
                g.setColor(getColor(7));
                g.drawLine(0, 0, 9, 0);
                g.drawLine(0, 0, 0, 10);
                g.drawLine(0, 10, 4, 14);

                g.setColor(getColor(8));
                g.drawLine(1, 1, 8, 1);
                g.drawLine(1, 1, 1, 10);
                g.drawLine(1, 10, 4, 13);

                g.setColor(getColor(10));
                g.drawLine(10, 0, 10, 10);
                g.drawLine(10, 10, 5, 15);

                g.setColor(getColor(9));
                g.drawLine(9, 1, 9, 10);
                g.drawLine(9, 10, 5, 14);

                g.setColor(getColor(6));
                g.fillRect(2, 2, 7, 9);

                // Fill the pointed tip
                for (int step = 0; step < 3; step++) {
                    // Each row is one pixel narrower on both sides: step 0 fills columns 3 to 7 in
                    // row 11, step 1 columns 4 to 6 in row 12, and step 2 column 5 alone in row
                    // 13. This meets the edge lines converging below.
                    g.drawLine(3 + step, 11 + step, 7 - step, 11 + step);
                }
            } else {
                g.setColor(getColor(7));
                g.drawLine(0, 0, 0, 9);
                g.drawLine(0, 0, 10, 0);
                g.drawLine(10, 0, 14, 4);

                g.setColor(getColor(8));
                g.drawLine(1, 1, 1, 8);
                g.drawLine(1, 1, 10, 1);
                g.drawLine(10, 1, 13, 4);

                g.setColor(getColor(10));
                g.drawLine(0, 10, 10, 10);
                g.drawLine(10, 10, 15, 5);

                g.setColor(getColor(9));
                g.drawLine(1, 9, 10, 9);
                g.drawLine(10, 9, 14, 5);

                g.setColor(getColor(6));
                g.fillRect(2, 2, 9, 7);

                // Fill the pointed tip
                for (int step = 0; step < 3; step++) {
                    // Same taper turned sideways: column 11 covers rows 3 to 7, column 12 rows 4
                    // to 6, and column 13 row 5 alone.
                    g.drawLine(11 + step, 3 + step, 11 + step, 7 - step);
                }

            }
        }
        g.translate(-bndsThumbRect.x, -bndsThumbRect.y);
    }

    void drawSliderTrack(Graphics g, Rectangle bndsTrackRect, int nWhichTrack,
            int orientation, boolean enabled) {

        if (bndsTrackRect.isEmpty()) {
            return;
        }

        g.translate(bndsTrackRect.x, bndsTrackRect.y);
        g.setColor(Color.black);

        if (enabled) {
            // The groove is four lines of SHADOW, DK_SHADOW, HILITE and LT_HILITE at offsets 4 to
            // 7, so it reads as a sunken line. Track 2 spans 0 to width-1; other track values
            // start one pixel in and run to width. Disabled draws nothing.
            if (nWhichTrack == 2) {
                if (orientation == 0) {
                    g.setColor(getColor(9));
                    g.drawLine(0, 4, bndsTrackRect.width - 1, 4);
                    g.setColor(getColor(10));
                    g.drawLine(0, 5, bndsTrackRect.width - 1, 5);
                    g.setColor(getColor(8));
                    g.drawLine(0, 6, bndsTrackRect.width - 1, 6);
                    g.setColor(getColor(7));
                    g.drawLine(0, 7, bndsTrackRect.width - 1, 7);
                } else {
                    g.setColor(getColor(9));
                    g.drawLine(4, 0, 4, bndsTrackRect.height - 1);
                    g.setColor(getColor(10));
                    g.drawLine(5, 0, 5, bndsTrackRect.height - 1);
                    g.setColor(getColor(8));
                    g.drawLine(6, 0, 6, bndsTrackRect.height - 1);
                    g.setColor(getColor(7));
                    g.drawLine(7, 0, 7, bndsTrackRect.height - 1);
                }

            } else if (orientation == 0) {
                g.setColor(getColor(9));
                g.drawLine(1, 4, bndsTrackRect.width, 4);
                g.setColor(getColor(10));
                g.drawLine(1, 5, bndsTrackRect.width, 5);
                g.setColor(getColor(8));
                g.drawLine(1, 6, bndsTrackRect.width, 6);
                g.setColor(getColor(7));
                g.drawLine(1, 7, bndsTrackRect.width, 7);
            } else {
                g.setColor(getColor(9));
                g.drawLine(4, 1, 4, bndsTrackRect.height);
                g.setColor(getColor(10));
                g.drawLine(5, 1, 5, bndsTrackRect.height);
                g.setColor(getColor(8));
                g.drawLine(6, 1, 6, bndsTrackRect.height);
                g.setColor(getColor(7));
                g.drawLine(7, 1, 7, bndsTrackRect.height);
            }
        }
        g.translate(-bndsTrackRect.x, -bndsTrackRect.y);
    }

    void drawScrollArrowButton(Graphics g, Rectangle r, boolean hilited,
            boolean checked, int orientation, int direction) {

        int width = r.width;
        int height = r.height;
        // Integer halves; for width 15, midX is 7, the centre column of 0 to 14.
        int midX = width / 2;
        int midY = height / 2;

        g.translate(r.x, r.y);

        // Orientation 0 draws an up arrow for direction 0 and a down arrow otherwise; other
        // orientations draw left for direction 0 and right otherwise. The frame is sunken, and the
        // side opposite the arrow tip gets no edge line, with the face fill running to that
        // border. hilited swaps the arrow's light and dark colors so the arrow looks pressed.
        if (orientation == 0) {
            if (direction == 0) {
                g.setColor(FACE_HILITED);
                g.fillRect(2, 2, width - 4, height - 2);

                g.setColor(SHADOW);
                g.drawLine(0, height - 1, 0, 0);
                g.drawLine(1, 0, width - 2, 0);
                g.drawLine(width - 3, 1, 1, 1);
                g.drawLine(1, 2, 1, height - 1);

                g.setColor(HILITE);
                g.drawLine(width - 1, 0, width - 1, height - 1);
                g.drawLine(width - 2, 1, width - 2, height - 1);

                g.setColor(hilited ? SHADOW : HILITE);
                g.drawLine(midX - 1, 2, 2, height - 4);
                g.drawLine(midX, 2, 3, height - 4);

                g.setColor(hilited ? HILITE : SHADOW);
                g.drawLine(2, height - 3, width - 3, height - 3);
                g.drawLine(width - 3, height - 4, midX, 2);
                g.drawLine(3, height - 4, width - 4, height - 4);
                g.drawLine(width - 4, height - 4, midX, 4);
                // A one-pixel line that sets the single pixel just below the tip.
                g.drawLine(midX, 3, midX, 3);
            } else {
                g.setColor(FACE_HILITED);
                g.fillRect(2, 0, width - 4, height - 2);

                g.setColor(HILITE);
                g.drawLine(width - 1, 0, width - 1, height - 1);
                g.drawLine(width - 2, height - 1, 1, height - 1);
                g.drawLine(2, height - 2, width - 2, height - 2);
                g.drawLine(width - 2, height - 3, width - 2, 0);

                g.setColor(SHADOW);
                g.drawLine(0, 0, 0, height - 1);
                g.drawLine(1, 0, 1, height - 2);

                g.setColor(hilited ? SHADOW : HILITE);
                g.drawLine(2, 3, midX - 1, height - 3);
                g.drawLine(3, 3, midX, height - 3);
                g.drawLine(2, 2, width - 3, 2);
                g.drawLine(4, 3, width - 5, 3);

                g.setColor(hilited ? HILITE : SHADOW);
                g.drawLine(midX, height - 3, width - 3, 3);
                g.drawLine(midX, height - 5, width - 4, 3);
            }
        } else if (direction == 0) {
            g.setColor(FACE_HILITED);
            g.fillRect(2, 2, width - 2, height - 4);

            g.setColor(SHADOW);
            g.drawLine(width - 1, 0, 0, 0);
            g.drawLine(0, 1, 0, height - 2);
            g.drawLine(1, height - 3, 1, 1);
            g.drawLine(2, 1, width - 1, 1);

            g.setColor(HILITE);
            g.drawLine(0, height - 1, width - 1, height - 1);
            g.drawLine(1, height - 2, width - 1, height - 2);

            g.setColor(hilited ? SHADOW : HILITE);
            g.drawLine(2, midY - 1, width - 4, 2);
            g.drawLine(2, midY, width - 4, 3);

            g.setColor(hilited ? HILITE : SHADOW);
            g.drawLine(width - 3, 2, width - 3, height - 3);
            g.drawLine(width - 4, height - 3, 2, midY);
            g.drawLine(width - 4, 3, width - 4, height - 4);
            g.drawLine(width - 4, height - 4, 4, midY);
            // A one-pixel line that sets the single pixel just right of the tip.
            g.drawLine(3, midY, 3, midY);
        } else {
            g.setColor(FACE_HILITED);
            g.fillRect(0, 2, width - 2, height - 4);

            g.setColor(HILITE);
            g.drawLine(0, height - 1, width - 1, height - 1);
            g.drawLine(width - 1, height - 2, width - 1, 1);
            g.drawLine(width - 2, 2, width - 2, height - 2);
            g.drawLine(width - 3, height - 2, 0, height - 2);

            g.setColor(SHADOW);
            g.drawLine(0, 0, width - 1, 0);
            g.drawLine(0, 1, width - 2, 1);

            g.setColor(hilited ? SHADOW : HILITE);
            g.drawLine(3, 2, width - 3, midY - 1);
            g.drawLine(3, 3, width - 3, midY);
            g.drawLine(2, 2, 2, height - 3);
            g.drawLine(3, 4, 3, height - 5);

            g.setColor(hilited ? HILITE : SHADOW);
            g.drawLine(width - 3, midY, 3, height - 3);
            g.drawLine(width - 5, midY, 3, height - 4);
        }

        g.translate(-r.x, -r.y);
    }

    void drawPopupControl(Graphics g, Rectangle r, String str, boolean hilited,
            boolean enabled) {

        Rectangle bndsButtonRect = new Rectangle(r);
        FontMetrics fm = g.getFontMetrics();

        // The indicator starts at the left edge of the height-square at the right end of r; it is
        // one third of the height tall and twice that wide. For r = (10, 20, 100, 30) it lands at
        // x 80, y 30, 20 by 10.
        bndsButtonRect.x = r.x + r.width - r.height;
        bndsButtonRect.height = r.height / 3;
        bndsButtonRect.y = r.y + bndsButtonRect.height;
        bndsButtonRect.width = 2 * bndsButtonRect.height;

        drawButtonBevel(g, r, hilited, false, enabled);
        drawButtonBevel(g, bndsButtonRect, hilited, false, enabled);

        // The label gets the width left of that square minus 4, so 66 pixels in the example. It is
        // drawn at x + 4 with its baseline at top + ascent + leading + 2.
        str = shortenString(str, fm, r.width - r.height - 4);
        drawLabel(g, str, r.x + 4, r.y + fm.getAscent() + fm.getLeading() + 2,
                hilited, enabled);
    }

    void drawComboControl(Graphics g, Rectangle r, boolean hilited,
            boolean enabled) {

        int width = r.width;
        int height = r.height;
        // The drop button is a height-by-height square at the right end of r. For height 20,
        // quarter is 5, half 10 and threeQuarters 15, giving a down-pointing triangle with corners
        // (5,5), (14,5) and about (10,14). Integer division keeps height 22 at quarter 5 as well.
        int left = r.x + width - height;
        int top = r.y;
        int quarter = height / 4;
        int half = 2 * quarter;
        int threeQuarters = 3 * quarter;
        g.translate(left, top);
        // No color is set first, so this two-pixel strip just left of the button takes whatever
        // color g already holds.
        g.fillRect(-2, 0, 2, height);
        drawButtonBevel(g, new Rectangle(0, 0, height, height), hilited, false, enabled);

        if (hilited) {
            g.setColor(getColor(9));
        } else {
            g.setColor(getColor(7));
        }

        // The right edge takes the opposite color from the top and left edges, and hilited swaps
        // the pair.
        g.drawLine(threeQuarters - 1, quarter, half, threeQuarters - 1);

        if (hilited) {
            g.setColor(getColor(7));
        } else {
            g.setColor(getColor(9));
        }

        g.drawLine(threeQuarters - 1, quarter, quarter, quarter);
        g.drawLine(quarter, quarter, half - 1, threeQuarters - 1);
        g.translate(-left, -top);
    }
}
