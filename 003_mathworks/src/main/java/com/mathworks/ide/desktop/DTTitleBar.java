/*
 * Builds a small title bar for a docked desktop client frame. It holds a bold label plus pop-out
 * and close buttons, placed by hand because the panel has no layout manager. Both buttons send
 * their action commands to the owning DTClientFrame, and the bar's mouse events can be routed to
 * the container's dock manager. setActive switches the bar and label colours and records the state
 * in fActive, which the nested DTButton reads when it paints its glyph. When the Windows XP
 * appearance is on, DTButton paints its whole face and rounded border itself; otherwise the
 * MWButton face is drawn first.
 */
package com.mathworks.ide.desktop;

import com.mathworks.mwt.MWButton;
import com.mathworks.mwt.MWLabel;
import com.mathworks.mwt.MWPanel;
import com.mathworks.mwt.MWToolTip;
import com.mathworks.mwt.decorations.Decorations;
import com.mathworks.util.PlatformInfo;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.Rectangle;
import java.util.ResourceBundle;

class DTTitleBar extends MWPanel {

    /**
     * Supplies the localized tooltip text for both buttons; it is loaded once per class and shared
     * by every title bar.
     */
    private static ResourceBundle sRes =
        ResourceBundle.getBundle("com.mathworks.ide.desktop.resources.RES_Desktop");

    /* button styles */
    static final int CLOSE_STYLE = 0;
    /**
     * Style codes passed to DTButton; paint switches on them to choose a glyph, and any other
     * value draws nothing.
     */
    static final int MINIMIZE_STYLE = 1;
    static final int MAXIMIZE_STYLE = 2;
    static final int POPOUT_STYLE = 3;

    /**
     * Fill colours for the close button under the XP appearance, chosen by the bar's fActive
     * state.
     */
    static final Color XP_ACTIVE_COLOR = new Color(0xe7, 0x49, 0x21);
    static final Color XP_INACTIVE_COLOR = new Color(0xad, 0x69, 0x7b);
    static final Color XP_SILVER_CLOSE_COLOR = new Color(0xc1, 0x90, 0x95);
    static final Color XP_SILVER_POPOUT_COLOR = new Color(0xa9, 0xad, 0xb9);

    private MWButton fCloseButton;
    private MWButton fPopOutButton;
    private MWLabel  fTitleBarLabel;

    private DTClientFrame fClientFrame;
    private boolean fActive = false;

    /**
     * Shared by all buttons in all bars: drawXPBorder caches the first two distinct label
     * backgrounds it sees, together with their lightened corner colours.
     */
    private static Color sBkColor1 = null;
    private static Color sBkColor2 = null;

    private static Color sBkColor1Lt = null;
    private static Color sBkColor2Lt = null;

    public DTTitleBar(DTClientFrame panel) {
        super();

        setLayout(null);
        MWToolTip tooltip = null;
        // The one-pixel bottom inset leaves room for the separator line that paint draws along the
        // last row.
        setInsets(new Insets(0, 0, 1, 0));
        setOpaqueInsets(false);

        fClientFrame = panel;

        // Build the title bar label
        fTitleBarLabel = new MWLabel();
        add(fTitleBarLabel);
        // The label font family depends on whether the platform appearance value is zero; the
        // style and size stay bold 10 point either way.
        if (PlatformInfo.getAppearance() != 0) {
            fTitleBarLabel.setFont(new java.awt.Font("Dialog", Font.BOLD, 10));
        } else {
            fTitleBarLabel.setFont(new java.awt.Font("SansSerif", Font.BOLD, 10));
        }

        // Build the "popout" button
        fPopOutButton = new DTButton(this, POPOUT_STYLE);
        fPopOutButton.setActionCommand("pop out");
        // Both buttons share one listener, the client frame, so the command strings are what tell
        // a pop-out from a close.
        fPopOutButton.addActionListener(panel);
        fPopOutButton.setFocusBehavior(false);
        fPopOutButton.setName("popoutbutton"); //NAME:Never localize
        add(fPopOutButton);
        // The tooltip area keeps the button's current width and height, with its origin reset to
        // 0,0.
        Rectangle r = fPopOutButton.getBounds();
        r.y = 0;
        r.x = 0;
        tooltip = new MWToolTip(fPopOutButton, sRes.getString("tooltip.UndockfromDesktop"), r);

        // Build the close panel button
        fCloseButton = new DTButton(this, CLOSE_STYLE);
        fCloseButton.setActionCommand("close");
        fCloseButton.addActionListener(panel);
        fCloseButton.setFocusBehavior(false);
        fCloseButton.setName("closebutton"); //NAME:Never localize
        add(fCloseButton);
        r = fCloseButton.getBounds();
        r.y = 0;
        r.x = 0;
        tooltip = new MWToolTip(fCloseButton, sRes.getString("tooltip.Close"), r);
        // Sets the initial inactive colours, so a new bar starts painted as inactive.
        setActive(false);
    }

    /**
     * Registers the dock manager on both the label and the panel, so a press or drag that starts
     * anywhere on the bar reaches it. Nothing happens when there is no client frame or no dock
     * manager. AWT accepts duplicate listeners, so calling this twice registers the manager twice.
     */
    public void addDockListeners() {
        if (fClientFrame != null) {
            DTDockManager dockManager = fClientFrame.getDTContainer().getDTDockManager();

            if (dockManager != null) {
                fTitleBarLabel.addMouseListener(dockManager);
                fTitleBarLabel.addMouseMotionListener(dockManager);
                addMouseListener(dockManager);
                addMouseMotionListener(dockManager);
            }
        }
    }

    /**
     * Mirrors addDockListeners on the same two components; it must reach the same dock manager to
     * undo that registration.
     */
    public void removeDockListeners() {
        if (fClientFrame != null) {
            DTDockManager dockManager = fClientFrame.getDTContainer().getDTDockManager();

            if (dockManager != null) {
                fTitleBarLabel.removeMouseListener(dockManager);
                fTitleBarLabel.removeMouseMotionListener(dockManager);
                removeMouseListener(dockManager);
                removeMouseMotionListener(dockManager);
            }
        }
    }

    /**
     * Background and foreground colours are fetched from Decorations on every call, so a repeat
     * call picks up the current values. fActive must change together with the colours, because the
     * buttons read it while painting.
     */
    public void setActive(boolean flag) {
        if (flag) {
            final Color back = Decorations.getColor(16);
            super.setBackground(back);
            fTitleBarLabel.setBackground(back);
            fTitleBarLabel.setForeground(Decorations.getColor(17));
            fActive = true;
        } else {
            final Color back = Decorations.getColor(18);
            super.setBackground(back);
            fTitleBarLabel.setBackground(back);
            fTitleBarLabel.setForeground(Decorations.getColor(19));
            fActive = false;
        }

        repaint();
    }


    /**
     * A title bar button that draws its own glyph for the style it was given. Its sizes come from
     * the platform-dependent bevel and margin widths.
     */
    static class DTButton extends MWButton {
        private DTTitleBar titleBar;
        private final int MIN_WIDTH = 9;
        private final int MIN_HEIGHT = 9;
        private int BEVEL_SIZE;
        private int BORDER_MARGIN;
        private int fStyle;

        public DTButton(DTTitleBar titleBar, int style) {
            super();
            this.titleBar = titleBar;
            this.titleBar = titleBar;

            // XP uses one pixel each for bevel and margin, and other platforms use two, which
            // moves where each glyph is centred.
            if (PlatformInfo.isWindowsXP()) {
                BEVEL_SIZE = 1;
                BORDER_MARGIN = 1;
            } else {
                BEVEL_SIZE = 2;
                BORDER_MARGIN = 2;
            }

            fStyle = style;
        }

        public Dimension getPreferredSize() {
            return getMinimumSize();
        }

        /**
         * Preferred size is the same as minimum size: 9 plus twice the bevel and margin. On XP
         * that is 9 + 2*(1+1) = 13 pixels a side, and elsewhere 9 + 2*(2+2) = 17.
         */
        public Dimension getMinimumSize() {
            Dimension size = new Dimension(MIN_WIDTH, MIN_HEIGHT);
            size.width += (2 * (BEVEL_SIZE + BORDER_MARGIN));
            size.height += (2 * (BEVEL_SIZE + BORDER_MARGIN));
            return size;
        }

        /**
         * Shifts every channel by 182 minus the mean brightness and clamps at 255. A darkening
         * shift is cut to a quarter (integer division). For example, grey 100 gives delta 82 and
         * becomes 182. Grey 240 gives delta -58, which becomes -14, so the result is 226.
         */
        private Color calcDiagonalColor(Color color) {
            int delta = 182 -
                    (color.getRed() + color.getGreen() + color.getBlue()) / 3;
            if (delta < 0) {
                delta /= 4;
            }

            return new Color(Math.min(color.getRed() + delta, 255),
                             Math.min(color.getGreen() + delta, 255),
                             Math.min(color.getBlue() + delta, 255));
        }

        /**
         * Fills the face with the colour already set on g, so callers must set the fill colour
         * first. It then paints the two outer pixels at each corner in the label background, which
         * rounds the corners. The other corner pixels get light grey or a blended colour, and a
         * one-pixel border runs along each edge, starting two pixels in from the corners.
         */
        private void drawXPBorder(Graphics g, Dimension size, Color borderColor) {
            // fill the button face with the current color
            g.fillRect(1, 1, size.width - 2, size.height - 2);

            Color bkColor = titleBar.fTitleBarLabel.getBackground();
            g.setColor(bkColor);

            // corner pixels take the title bar background
            g.drawLine(0, 0, 0, 0);
            g.drawLine(0, size.height - 1, 0, size.height - 1);
            g.drawLine(size.width - 1, size.height - 1, size.width - 1, size.height - 1);
            g.drawLine(size.width - 1, 0, size.width - 1, 0);

            // inner corner pixels are light gray
            g.setColor(Color.lightGray);
            g.drawLine(1, 1, 1, 1);
            g.drawLine(1, size.height - 2, 1, size.height - 2);
            g.drawLine(size.width - 2, size.height - 2, size.width - 2, size.height - 2);
            g.drawLine(size.width - 2, 1, size.width - 2, 1);


            if (sBkColor1 == null) {
                sBkColor1 = bkColor;
                sBkColor1Lt = calcDiagonalColor(sBkColor1);
            } else if (sBkColor2 == null && !sBkColor1.equals(bkColor)) {
                sBkColor2 = bkColor;
                sBkColor2Lt = calcDiagonalColor(sBkColor2);
            }

            g.setColor(bkColor.equals(sBkColor1) ? sBkColor1Lt : sBkColor2Lt);

            // top corners
            g.drawLine(1, 0, 1, 0);
            g.drawLine(0, 1, 0, 1);

            g.drawLine(size.width - 2, 0, size.width - 2, 0);
            g.drawLine(size.width - 1, 1, size.width - 1, 1);

            // lower corners
            g.drawLine(0, size.height - 2, 0, size.height - 2);
            g.drawLine(size.width - 1, size.height - 2, size.width - 1, size.height - 2);

            g.drawLine(1, size.height - 1, 1, size.height - 1);
            g.drawLine(size.width - 2, size.height - 1, size.width - 2, size.height - 1);

            // the border starts two pixels from the edge
            g.setColor(borderColor);
            g.drawLine(2, 0, size.width - 3, 0);
            g.drawLine(0, 2, 0, size.height - 3);
            g.drawLine(size.width - 1, 2, size.width - 1, size.height - 3);
            g.drawLine(2, size.height - 1, size.width - 3, size.height - 1);
        }

        private void drawCloseStyle(Graphics g, Dimension size) {
            if (PlatformInfo.useWindowsXPAppearance()) {
                if (titleBar.fActive) {
                    g.setColor(XP_ACTIVE_COLOR);
                } else {
                    g.setColor(XP_INACTIVE_COLOR);
                }

                Color outlineColor;

                switch (PlatformInfo.getWindowsXPScheme()) {
                case 2:
                    outlineColor = XP_SILVER_CLOSE_COLOR;
                    break;
                default:
                    outlineColor = Color.white;
                    break;
                }

                drawXPBorder(g, size, outlineColor);
                g.setColor(Color.white);
            } else {
                g.setColor(Decorations.getColor(11));
            }
            // Centres the 8-by-7 cross inside the area left after the bevel and margin. For a
            // 17-by-15 button off XP, x = ((17-2-2-8)>>1)+2 = 4 and y = ((15-4-7)>>1)+2 = 4.
            int x = ((size.width - BEVEL_SIZE - BORDER_MARGIN-8) >> 1) + BEVEL_SIZE;
            int y = ((size.height - BEVEL_SIZE - BORDER_MARGIN-7) >> 1) + BEVEL_SIZE;

            // Each diagonal is drawn twice, one pixel apart, to give a two-pixel-thick X.
            g.drawLine(x, y, x + 6, y + 6);
            g.drawLine(x + 1, y, x + 7, y + 6);
            g.drawLine(x + 6, y, x, y + 6);
            g.drawLine(x + 7, y, x + 1, y + 6);
        }

        private void drawMaximize(Graphics g, Dimension size) {
            if (PlatformInfo.useWindowsXPAppearance()) {
                if (titleBar.fActive) {
                    g.setColor(XP_ACTIVE_COLOR);
                } else {
                    g.setColor(XP_INACTIVE_COLOR);
                }

                drawXPBorder(g, size, Color.white);
            } else {
                g.setColor(Decorations.getColor(11));
            }
            // Centres a 9-by-9 box outline. Its top edge is two rows thick, like a window caption.
            int x = ((size.width - BEVEL_SIZE - BORDER_MARGIN-9) >> 1) + BEVEL_SIZE;
            int y = ((size.height - BEVEL_SIZE - BORDER_MARGIN-9)  >> 1) + BEVEL_SIZE;

            g.drawLine(x, y, x + 8, y);
            g.drawLine(x, y + 1, x + 8, y + 1);
            g.drawLine(x, y + 2, x, y + 7);
            g.drawLine(x + 8, y + 2, x + 8, y + 7);
            g.drawLine(x, y + 8, x + 8, y + 8);
        }

        private void drawMinimize(Graphics g, Dimension size) {
            if (PlatformInfo.useWindowsXPAppearance()) {
                if (titleBar.fActive) {
                    g.setColor(Decorations.getColor(16));
                } else {
                    g.setColor(Decorations.getColor(18));
                }

                drawXPBorder(g, size, Color.white);
            } else {
                g.setColor(Decorations.getColor(11));
            }
            // Centres a 6-pixel-wide area, then draws a two-row bar along its bottom, at rows 7
            // and 8 of a nine-row cell.
            int x = ((size.width - BEVEL_SIZE - BORDER_MARGIN-6) >> 1) + BEVEL_SIZE;
            int y = ((size.height - BEVEL_SIZE - BORDER_MARGIN-9) >> 1) + BEVEL_SIZE;
            g.drawLine(x, y + 7, x + 5, y + 7);
            g.drawLine(x, y + 8, x + 5, y + 8);
        }

        private void drawPopoutStyle(Graphics g, Dimension size) {
            if (PlatformInfo.useWindowsXPAppearance()) {
                if (titleBar.fActive) {
                    g.setColor(Decorations.getColor(16));
                } else {
                    g.setColor(Decorations.getColor(18));
                }

                Color outlineColor;

                // When the scheme value is 2, the outline colour follows the active state; all
                // other schemes use white.
                switch (PlatformInfo.getWindowsXPScheme()) {
                case 2:
                    if (titleBar.fActive) {
                        outlineColor = Color.white;
                    } else {
                        outlineColor = XP_SILVER_POPOUT_COLOR;
                    }

                    break;
                default:
                    outlineColor = Color.white;
                    break;
                }

                drawXPBorder(g, size, outlineColor);
            } else {
                g.setColor(Decorations.getColor(11));
            }

            // The extra +1 rounds the centring up for the 5-pixel-wide arrow. For a 17-pixel-wide
            // button off XP, x = ((17-4-5+1)>>1)+2 = 6.
            int x = ((size.width - BEVEL_SIZE - BORDER_MARGIN-5 + 1) >> 1) + BEVEL_SIZE;
            int y = ((size.height - BEVEL_SIZE - BORDER_MARGIN-7) >> 1) + BEVEL_SIZE;
            // Draws the diagonal arrow row by row, advancing y after each row; the head is at the
            // top right and the tail ends at the lower left.
            g.drawLine(x, y, x + 4, y);
            y++;
            g.drawLine(x + 2, y, x + 4, y);
            y++;
            g.drawLine(x + 1, y, x + 4, y);
            y++;
            g.drawLine(x, y, x + 2, y);
            g.drawLine(x + 4, y, x + 4, y + 1);
            y++;
            g.drawLine(x, y, x + 1, y);
            y++;
            g.drawLine(x, y, x, y);
            y++;
            g.drawLine(x + 1, y, x + 1, y);
        }

        public void paint(Graphics g) {
            // Under the XP appearance the base face is skipped, because drawXPBorder fills and
            // outlines the whole button itself.
            if(!PlatformInfo.useWindowsXPAppearance() ) {
                super.paint(g);
            }

            Dimension size = getSize();
            switch (fStyle) {
            case CLOSE_STYLE:
                drawCloseStyle(g, size);
                break;
            case MINIMIZE_STYLE:
                drawMinimize(g, size);
                break;
            case MAXIMIZE_STYLE:
                drawMaximize(g, size);
                break;
            case POPOUT_STYLE:
                drawPopoutStyle(g, size);
                break;
            default:
                break;
            }
        }

    }

    /**
     * A fixed preferred size; the real size comes from whoever sets the bounds, and layout sizes
     * the children to match.
     */
    public Dimension getPreferredSize() {
        return new Dimension(100, 20);
    }

    public void setTitle(String title) {
        fTitleBarLabel.setText(title);
        repaint();
    }

    /**
     * With a null layout, the children are only placed when the bar itself is resized, so both
     * setBounds and setSize re-run layout.
     */
    public void setBounds(int x, int y, int width, int height) {
        super.setBounds(x, y, width, height);
        layout(width, height);
    }

    public void setSize(int w, int h) {
        super.setSize(w, h);
        layout(w, h);
    }

    /**
     * Places the children from the bar height h. With w=100 and h=20, the label gets (3,3,51,11),
     * the pop-out button gets (62,2,17,15) and the close button gets (81,2,17,15). These bounds
     * override the buttons' preferred sizes. A bar narrower than about 2h+9 would give the label a
     * negative width.
     */
    private void layout(int w, int h) {
        fTitleBarLabel.setBounds(3, 3, w-h-h-3-3-3, h-3-3-3);
        fPopOutButton.setBounds(w-h-h+2, 2, h-3, h-5);
        fCloseButton.setBounds(w-h+1, 2, h-3, h-5);
    }

    /**
     * Draws the separator after the panel paints, so it lands in the bottom inset row and is not
     * painted over by the background.
     */
    public void paint(Graphics g) {
        super.paint(g);
        Dimension size = getSize();
        g.setColor(Decorations.getColor(6));
        g.drawLine(0, size.height - 1, size.width, size.height - 1);
    }
}
