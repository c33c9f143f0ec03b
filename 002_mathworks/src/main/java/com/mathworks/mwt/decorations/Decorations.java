package com.mathworks.mwt.decorations;

import com.mathworks.util.PlatformInfo;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Rectangle;

/**
 * Virtual adapter class that dynamically examines the current platform
 * appearance and delegates the tasks of Font and Color selection to the
 * corresponding PlatformDecorations class.
 *
 * The purpose of this class is to hide from client code the messy details of
 * selectively delegating operations to platform specific classes. This class
 * does this by mimicking the semantics provided in PlatformDecorations.
 *
 * To use, just replace calls of the form:
 *
 *    PlatformDecorations.xxx()
 * with calls of the form:
 *    Decorations.xxx()
 */
public class Decorations 
{
    /**
     * Font constants:
     *    FONT_CONTROL     default for control text
     */
    public static final int FONT_CONTROL = 0;

    /**
     * Color constants
     */
    public static final int WINDOW_BG          = 0;
    public static final int DIALOG_BG          = 1;
    public static final int LIST_BG            = 2;
    public static final int LIST_LINE          = 3;
    public static final int SELECTION          = 4;
    public static final int SELECTED_TEXT      = 5;
    public static final int CONTROL            = 6;
    public static final int CONTROL_LT_HL      = 7;
    public static final int CONTROL_HL         = 8;
    public static final int CONTROL_SH         = 9;
    public static final int CONTROL_DK_SH      = 10;
    public static final int WINDOW_TEXT        = 11;
    public static final int TEXT               = 12;
    public static final int TEXT_TEXT          = 13;
    public static final int INACTIVE_TEXT      = 14;
    public static final int ACTIVE_CAPTION_BG  = 15;
    public static final int ACTIVE_CAPTION_TEXT  = 16;
    public static final int INACTIVE_CAPTION_BG  = 17;
    public static final int INACTIVE_CAPTION_TEXT  = 18;

    /**
     * Cached platform implementation, rebuilt by decorations() whenever the reported appearance
     * differs from sCachedAppearance.
     */
    private static PlatformDecorations sDecorations = null;
    /**
     * Starts at -1, which matches none of the appearance cases, so the first call always takes the
     * rebuild branch.
     */
    private static int sCachedAppearance = -1;

    /** 
     * Determine if we should switch PlatformDecoration subclass. Only switch
     * if we have a new PlatformAppearance or no decoration set.
     */
    private static PlatformDecorations decorations()
    {
        // The appearance is checked on every call, so a change of appearance at run time swaps in
        // a new PlatformDecorations instance on the next request. Each switch creates a fresh
        // instance, so no state carries over from the previous one.
        if (((PlatformInfo.getAppearance()  != sCachedAppearance) ||
             ( sDecorations == null ) )) 
        {
            // The appearance is read again here, separately from the test above, and this second
            // value is the one cached.
            sCachedAppearance = PlatformInfo.getAppearance();
            // An appearance other than 0, 1 or 2 leaves sDecorations as it was. That is the
            // previous instance, or null if nothing has been built yet.
            switch (sCachedAppearance) 
            {
	            case 2: // Motif
	                sDecorations = new MotifDecorations();
	                break;
	            case 1: // Windows
	                sDecorations = new WindowsDecorations();
	                break;
	            case 0: // Macintosh
	                sDecorations = new MacintoshDecorations();
	                break;
            }
        }
        
        return sDecorations;
    }

    /**
     * Return the font assigned to the given font role. The font roles available
     * are the constants enumerated above.
     */
    public static Font getFont(int role) 
    {
        // The role is passed through unchecked; its meaning and range are up to the platform
        // implementation.
        return decorations().getFont(role);
    }

    /**
     * Return the color assigned to the given color role. The color roles
     * available are the constants enumerated above.
     */
    public static Color getColor(int role) 
    {
        return decorations().getColor(role);
    }

    /**
     * Return the color assigned to the given color role. This version also
     * allows the requester to specify whether the "active" color is wanted.
     * Inactive selection and selected text use light gray and black; all
     * other roles use the same color as when active.
     */
    public static Color getColor(int role, boolean active)
    {
        // Null means no inactive override applies.
        Color test = null;

        // Only the inactive SELECTION and SELECTED_TEXT roles bypass the platform lookup. Every
        // other role, active or not, gets the same color as getColor(role).
        if (!active) 
        {
            if (role == SELECTION)
            {
                test = Color.lightGray;
            }
            else if (role == SELECTED_TEXT)
            {
                test = Color.black;
            }
        }

        // Falls back to the platform color both for active requests and for inactive roles that
        // have no override.
        if (test == null)
        {
            test = getColor(role);
        }

        return test;
    }

    /**
     * Draw a native-looking frame on the desktop background. Drawing is
     * delegated to the PlatformDecorations class for the current platform.
     */
    public static void drawDesktopFrame(Graphics g, Rectangle r, int style)
    {
        decorations().drawDesktopFrame(g, r, style);
    }

    /**
     * Draw a "bevel" frame in the manner native to the current platform.
     */
    public static void drawBevelFrame(Graphics g, int xx, int yy, int ww,
            int hh)
    {
        decorations().drawBevelFrame(g, xx, yy, ww, hh);
    }

    /**
     * Draw a "focus frame" around the given region: gray for the Windows
     * appearance, black otherwise.
     */
    public static void drawFocusRect(Graphics g, int xx, int yy, int ww, int hh)
    {
        // Less appearance-specific if we draw the frame ourselves
        if (PlatformInfo.getAppearance() == 1) {
            // Appearance 1 is the value decorations() maps to WindowsDecorations.
            g.setColor(Color.gray);
        }
        else {
            g.setColor(Color.black);
        }
        // The color set above stays on g after this returns. AWT drawRect covers ww + 1 by hh + 1
        // pixels, so ww = 10 gives an 11-pixel-wide frame.
        g.drawRect(xx, yy, ww, hh);
    }

    /**
     * Convenience version of drawFocusRect that uses a bounding rectangle.
     * Does nothing if the rectangle is null.
     * 
     * @see #drawFocusRect(Graphics, int, int, int, int)
     */
    public static void drawFocusRect(Graphics g, Rectangle bounds)
    {
        if (bounds != null) 
        {
            // Width and height are passed unchanged, so the frame reaches one pixel past the right
            // and bottom edges of bounds.
            drawFocusRect(g, bounds.x, bounds.y, bounds.width, bounds.height);
        }
    }

    /**
     * Draw the string at the given location in the manner of the current
     * platform.
     */
    public static void drawLabel(Graphics g, String str, int xx, int yy,
            boolean enabled, boolean active)
    {
        decorations().drawLabel(g, str, xx, yy, enabled, active);
    }

    /**
     * Draw a button bevel in the given area.
     */
    public static void drawButtonBevel(Graphics g, Rectangle r,
            boolean pressed, boolean enabled, boolean isDefault)
    {
        decorations().drawButtonBevel(g, r, pressed, enabled, isDefault);
    }

    /**
     * Draw a button bevel suitable for a toolbar.
     */
    public static void drawTBButtonBevel(Graphics g, Rectangle r,
            boolean pressed, boolean enabled, boolean isDefault)
    {
        decorations().drawTBButtonBevel(g, r, pressed, enabled, isDefault);
    }

    /**
     * Draw a button bevel suitable for a toolbar in which text-only items may
     * appear.
     * 
     * @see #drawTBButtonBevel
     */
    public static void drawTextButtonBevel(Graphics g, Rectangle r,
            boolean pressed, boolean enabled, boolean isDefault)
    {
        decorations().drawTextButtonBevel(g, r, pressed, enabled, isDefault);
    }

    /**
     * Draw the button image into the button area, using the previously
     * generated images if given. Returns the set of images for the button
     * from the platform implementation.
     */
    public static Image[] drawButtonImage(Image[] previousGhostImages, Graphics g,
            Image mainImg, int width, int height, boolean enabled, boolean pressed)
    {
        return decorations()
                .drawButtonImage(previousGhostImages, g, mainImg, width, height, enabled, pressed);
    }

    /**
     * Draw the given image at the standard location in the button.
     */
    public static void drawButtonImage(Graphics g, Image normalImage, int width,
            int height, boolean enabled, boolean pressed)
    {
        decorations().drawButtonImage(g, normalImage, width, height, enabled,
                pressed);
    }

    /**
     * Return checkbox size for checkbox icons.
     */
    public static int getChecksize()
    {
        return decorations().getChecksize();
    }

    /**
     * Draw a checkbox of the correct style and size for the platform, not
     * pressed.
     */
    public static void drawCheckbox(Graphics g, int x0, int y0,
            boolean checked, boolean enabled, boolean active)
    {
        // Delegates with pressed = false.
        drawCheckbox(g, x0, y0, checked, enabled, false, active);
    }

    /**
     * Draw a checkbox of the correct style and size for the platform,
     * optionally drawn as pressed.
     */
    public static void drawCheckbox(Graphics g, int x0, int y0, boolean checked, boolean enabled,
                                    boolean pressed, boolean active)
    {
        decorations().drawCheckbox(g, x0, y0, checked, enabled, pressed, active);
    }

    /**
     * Draw a radio button of the correct style and size for the platform,
     * not pressed.
     */
    public static void drawRadiobutton(Graphics g, int x0, int y0,
            boolean selected, boolean enabled, boolean active)
    {
        // Delegates with pressed = false.
        drawRadiobutton(g, x0, y0, selected, enabled, false, active);
    }

    /**
     * Draw a radio button of the correct style and size for the platform,
     * optionally drawn as pressed.
     */
    public static void drawRadiobutton(Graphics g, int x0, int y0,
            boolean selected, boolean enabled, boolean pressed, boolean active)
    {
        decorations().drawRadiobutton(g, x0, y0, selected, enabled, pressed, active);
    }

    /**
     * Draw the "scrolling" background area of a scrollbar.
     */
    public static void drawScrollTrack(Graphics g, Rectangle r, int value,
            int extent, boolean horiz)
    {
        decorations().drawScrollTrack(g, r, value, extent, horiz);
    }

    /**
     * Draw the scrolling background of a slider control.
     * 
     * @see #drawScrollTrack
     */
    public static void drawSliderTrack(Graphics g, Rectangle r, int value,
            int extent, boolean horiz)
    {
        decorations().drawSliderTrack(g, r, value, extent, horiz);
    }

    /**
     * Draw the "thumb" area of a scroll control. The thumb is that portion of
     * the track that the user can drag to change the value of the control.
     */
    public static void drawScrollThumb(Graphics g, Rectangle r, int len,
            boolean horiz, boolean active)
    {
        decorations().drawScrollThumb(g, r, len, horiz, active);
    }

    /**
     * Return the slider thumb length in pixels for the
     * platform.
     */
    public static int sliderThumbLength()
    {
        return decorations().sliderThumbLength();
    }

    /**
     * Draw the "thumb" area of a slider control. The thumb is that portion of
     * the track that the user can drag to change the value of the slider. 
     */
    public static void drawSliderThumb(Graphics g, Rectangle r, int len,
            boolean horiz, boolean active)
    {
        decorations().drawSliderThumb(g, r, len, horiz, active);
    }

    /**
     * Draw an arrow button of the correct style and size for scroll controls
     * on the current platform.
     */
    public static void drawScrollArrowButton(Graphics g, Rectangle r,
            boolean pressed, boolean active, int dir, int len)
    {
        decorations().drawScrollArrowButton(g, r, pressed, active, dir, len);
    }

    /**
     * Draw a pop-up control widget in the given area.
     */
    public static void drawPopupControl(Graphics g, Rectangle r, String label,
            boolean pressed, boolean active)
    {
        decorations().drawPopupControl(g, r, label, pressed, active);
    }

    /**
     * Draw a pop-up control widget. The "box" flag is only honored by the
     * Windows decorations; other platforms ignore it.
     */
    public static void drawPopupControl(Graphics g, Rectangle r, String label,
            boolean isPressed, boolean active, boolean box)
    {
        // The box argument reaches the platform only through the WindowsDecorations overload.
        // Every other implementation gets the five-argument call, and box is dropped.
        if ( decorations() instanceof WindowsDecorations )
        {
            ((WindowsDecorations)decorations()).drawPopupControl(g, r, label, isPressed, active, box);
        }
        else
        {
            decorations().drawPopupControl(g, r, label, isPressed, active);
        }
    }

    /**
     * Draw a combo-box control.
     */
    public static void drawComboControl(Graphics g, Rectangle r, boolean pressed, 
                                        boolean active)
    {
        decorations().drawComboControl(g, r, pressed, active);
    }

    /**
     * Draw a dialog tab.
     */
    public static void drawDialogTab(Graphics g, String name, Rectangle r, 
                                     boolean active, int edge, boolean select, 
                                     Component c)
    {
        decorations().drawDialogTab(g, name, r, active, edge, select, c);
    }

    /**
     * Draw a document tab on the given layer.
     */
    public static void drawDocumentTab(Graphics g, String name, Rectangle r,
                                       int edge, int layer, boolean active,  
                                       Component c)
    {
        decorations().drawDocumentTab(g, name, r, edge, layer, active, c);
    }

    /**
     * Draw a dialog tab "edge".
     */
    public static void drawDialogTabEdge(Graphics g, Rectangle r, int edge,
                                         int layer, int type)
    {
        decorations().drawDialogTabEdge(g, r, edge, layer, type);
    }

    /**
     * Draw a document tab "edge".
     */
    public static void drawDocumentTabEdge(Graphics g, Rectangle r, int edge,
                                           int layer, int type)
    {
        decorations().drawDocumentTabEdge(g, r, edge, layer, type);
    }
}
