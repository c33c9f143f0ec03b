package com.mathworks.mwt;

import com.mathworks.mwt.floater.Floater;
import com.mathworks.mwt.floater.FloaterOwner;
import com.mathworks.mwt.window.MWWindowActivater;
import com.mathworks.mwt.window.MWWindowResizer;
import com.mathworks.services.Prefs;
import com.mathworks.util.Timer;

import java.awt.Color;
import java.awt.Component;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;

/**
 * A tooltip that pops up a small rectangle showing some text
 * when the mouse rests over a particular area of a component.
 */
public class MWToolTip extends MWPanel implements ActionListener, MouseListener, MouseMotionListener, Floater {
    /**
     * Only one tip is visible at a time across all instances; showToolTip hides this one before
     * showing another.
     */
    private static MWToolTip sCurrentTip = null;

    /**
     * Time the last tip was hidden. A tip wanted within TIP_WAS_TIME of this shows at once instead
     * of waiting TIP_WAIT_TIME.
     */
    private static long sTipUpTime;
    private static final int TIMER_PERIOD = 100;
    private static final int TIP_WAIT_TIME = 1000;
    private static final int TIP_UP_TIME = 5000;
    private static final int TIP_WAS_TIME = 500; // millis

    private static Timer sTimer = null;
    private static final Color backgroundColor = new Color(255, 255, 192);

    private boolean fShowing = false;
    private Component fThing = null;
    private boolean fDontShow = false;
    private long fOnTime;
    private boolean fWantsToShow = false;
    private long fWantTime = 0;
    private String fText;
    private boolean fListeningToTimer = false;
    private Rectangle fRect; // The region within thing where a popup is valid
    private Window fWindow;

    /**
     *	A simple test for ToolTip.
     */
    public static void main(String args[]) {
        MWFrame frm = new MWFrame("ToolTip Tester");
        frm.setSize(540, 350);
        MWToolTip tt = new com.mathworks.mwt.MWToolTip(frm, "Here's a tooltip!", 20, 20, 100, 100);
        frm.addWindowListener(new MWWindowActivater(tt));
        frm.addComponentListener(new MWWindowResizer(500, 150, true));
        frm.show();
    }


    // Everything happens on a timer.
    /*
    Here's how this works:
    When the mouse moves within the valid rect, set fWantsToShow to true and set fWantTime to now.
    When the timer goes off and the tip has been wanted long enough, pop up the tip.
    If the mouse leaves the rect or the component, or is pressed, the tip goes away.
    A tip shown for too long is hidden again.
    If another tip was hidden very recently, the new tip shows without waiting.
    */

    public MWToolTip(Component thing, String text, int x, int y, int width, int height) {
        this(thing, text, new Rectangle(x, y, width, height));
    }

    public MWToolTip(Component thing, String text) {
        // The valid area is fixed to the component's size at construction; later resizes of thing
        // do not change it.
        this(thing, text, 0, 0, thing.getSize().width, thing.getSize().height);
    }

    public MWToolTip(Component thing, String text, Rectangle rect) {
        setOpaque(true);
        setVisible(false);
        setSize(50, 20);
        fThing = thing;
        fText = text;
        fRect = rect;
        fThing.addMouseMotionListener(this);
        fThing.addMouseListener(this);
        // One repeating timer, ticking every TIMER_PERIOD millis, is shared by all tips and
        // created by the first one built.
        if (sTimer == null) {
            sTimer = new Timer(TIMER_PERIOD, "MWToolTip");
            sTimer.setIsRepeating(true);
            sTimer.start();
        }
    }


    /**
     *	Must be called when done with tip to avoid memory leak.
     */
    public void disposeToolTip() {
        if (fThing != null) {
            if (fShowing) hideToolTip();
            fThing.removeMouseMotionListener(this);
            fThing.removeMouseListener(this);
            fThing = null;
            if (fWindow != null) {
                fWindow.remove(this);
                fWindow = null;
            }
            if (fListeningToTimer) {
                sTimer.removeActionListener(this);
                fListeningToTimer = false;
            }
        }
    }

    /**
     * Similar to calling setVisible(true), but it also adds the tip to the top-level window
     * and positions it inside that window.
     */

    private void showToolTip() {
        // Hide whichever tip is up, so two never show together.
        if (sCurrentTip != null)
            sCurrentTip.hideToolTip();

        //Find the toplevel window
        Window newWindow = MWUtils.getTopLevelWindow(fThing);

        // The tip is moved to a new top-level window only when thing's window has changed.
        if (newWindow != fWindow) {
            if (fWindow != null)
                fWindow.remove(this);

            fWindow = newWindow;
            if (fWindow == null)
                return;

            // Add the tip as a floating child of the window
            if (fWindow.getLayout() instanceof MWBorderLayout)
                fWindow.add(this, "Floating", 0);
        }

        // No tip over an inactive frame. fWantsToShow stays true, so the next timer tick tries
        // again.
        if (fWindow instanceof MWFrame && !((MWFrame)fWindow).isFrameActive())
            return;

        try {
            // Find out where we are in screen coords.  If we can't do this, we'll bail.
            // This is the thing that we pop up on top of
            Rectangle thingRect = fThing.getBounds();
            // This throws if thing is not on screen; the catch below then leaves the tip hidden.
            Point p = fThing.getLocationOnScreen();
            thingRect.x = p.x;
            thingRect.y = p.y;

            // The point defines where the upper left corner of the ToolTip should be.  We
            // usually pop up under the object we're targeting.
            Point pt = new Point();
            pt.x = thingRect.x + fRect.x;
            pt.y = thingRect.y + fRect.y + fRect.height;
            if (fRect.height == 0)
                pt.y += thingRect.height; // rect has no height, so pop below the whole component

            // Now we can't pop up outside the window!
            Rectangle winRect = fWindow.getBounds();
            p = fWindow.getLocationOnScreen();
            winRect.x = p.x;
            winRect.y = p.y;

            FontMetrics fm = getFontMetrics(fWindow.getFont());
            // Window-relative bounds with 4 pixels of padding per side. Example: thing at screen
            // (100,200), fRect (20,20,100,100), window at (50,50) gives pt (120,320) and origin
            // (66,275).
            setBounds(pt.x - 4 - winRect.x,
                    pt.y + 5 - winRect.y,
                    maxStringWidth(fm) + 8,
                    fm.getHeight() * getLineCount() - fm.getLeading() + 8);
            /* Make sure it stays inside the window's insets */
            Rectangle r = getBounds();
            // winRect is now in the window's own coordinates, matching the tip's bounds.
            winRect.x = 0;
            winRect.y = 0;

            Insets insets = fWindow.getInsets();
            winRect.x += insets.left;
            winRect.y += insets.top;
            winRect.width -= insets.left + insets.right;
            winRect.height -= insets.top + insets.bottom;

            // Right and bottom are clamped first, then left and top, so a tip larger than the
            // window keeps its top-left corner visible.
            if (r.x + r.width > winRect.x + winRect.width)
                r.translate(winRect.x + winRect.width - r.x - r.width, 0);
            if (r.y + r.height > winRect.y + winRect.height)
                r.translate(0, winRect.y + winRect.height - r.y - r.height);
            if (r.x < winRect.x)
                r.translate(winRect.x - r.x, 0);
            if (r.y < winRect.y)
                r.translate(0, winRect.y - r.y);
            setBounds(r.x, r.y, r.width, r.height);

            setVisible(true);
            fShowing = true;
            fWantsToShow = false;
            fOnTime = System.currentTimeMillis();
            sCurrentTip = this;
        } catch (Exception e) {
            // Component or window not on screen
            return;
        }
    }


    /**
     *	Number of lines in the text.
     */
    private int getLineCount() {
        int count = 0;
        int i = 0;

        int len = fText.length();
        // Empty text has zero lines.
        if (len == 0) return 0;

        // don't count empty lines at end of text to avoid extra lines in tip
        while (len > 0 &&
                (fText.charAt(len - 1) == '\n' || fText.charAt(len - 1) == '\r')) {
            len--;
        }
        // Text made only of newlines is counted in full rather than as zero lines.
        if (len == 0) len = fText.length(); // all newlines

        // Each '\r' and each '\n' ends a line on its own, so "a\r\nb" and "a\n\nb" both count 3
        // lines.
        boolean newline = true;
        while (i < len) {
            if (fText.charAt(i) == '\n' || fText.charAt(i) == '\r') {
                if (newline) count++;
                newline = true;
            } else {
                if (newline) {
                    count++;
                    newline = false;
                }
            }
            i++;
        }
        return count;
    }


    private int maxStringWidth(FontMetrics fm) {
        int i = 0;
        int mark = 0;
        int len = fText.length();
        int max = 0;
        while (i < len) {
            while (i < len &&
                    fText.charAt(i) != '\n' &&
                    fText.charAt(i) != '\r') {
                i++;
            }
            // Each '\r' or '\n' splits the text; a trailing newline adds an empty piece of width
            // 0.
            int wid = fm.stringWidth(fText.substring(mark, i));
            if (max < wid) max = wid;
            i++;
            mark = i;
        }
        return max;
    }


    private void hideToolTip() {
        fShowing = false;
        setVisible(false);
        sTipUpTime = System.currentTimeMillis();
        sCurrentTip = null;
    }


    public void actionPerformed(ActionEvent e) {
        // After a click, no tip shows until the mouse enters thing again.
        if (fDontShow) {
            return;
        }

        // Called on every shared timer tick. A tip is hidden after TIP_UP_TIME, and shown after
        // TIP_WAIT_TIME or right after another tip was hidden.
        if (fShowing &&
                (System.currentTimeMillis() - fOnTime > TIP_UP_TIME)) {
            hideToolTip();
        } else if (!fShowing && fWantsToShow &&
                (System.currentTimeMillis() - fWantTime > TIP_WAIT_TIME ||
                        System.currentTimeMillis() - sTipUpTime < TIP_WAS_TIME)) {
            showToolTip();
        }
    }

    public void mouseMoved(MouseEvent e) {
        if (!Prefs.getBooleanPref("GeneralShowTooltips", true)) {
            return;
        }

        if (fDontShow) {
            return;
        }

        // An empty fRect makes the whole of thing a valid area.
        if (fRect.isEmpty() || fRect.contains(e.getPoint())) {
            // point is in valid area
            if (!fShowing && !fWantsToShow) {
                fWantsToShow = true;
                fWantTime = System.currentTimeMillis();
            }
        } else {
            // point is outside valid area
            if (fShowing) hideToolTip();
            fWantsToShow = false;
        }
    }


    public void mouseExited(MouseEvent e) {
        if (fShowing) hideToolTip();
        fWantsToShow = false;
    }

    public void mouseDragged(MouseEvent e) {}

    public void mouseClicked(MouseEvent e) {
        if (fShowing) hideToolTip();
        // Cleared again in mouseEntered.
        fDontShow = true;
    }

    public void mouseEntered(MouseEvent e) {
        fDontShow = false;
        // addNotify may already have subscribed; the flag keeps this tip from being added to the
        // timer twice.
        if (!fListeningToTimer) {
            sTimer.addActionListener(this);
            fListeningToTimer = true;
        }
    }

    public void mousePressed(MouseEvent e) {
        mouseClicked(e);
    }

    public void mouseReleased(MouseEvent e) {}

    public void show(Component thing, int x, int y) {}

    public boolean getAutoCollapse() {
        return true;
    }

    public void collapse() {
        hideToolTip();
    }

    public void setFloaterOwner(FloaterOwner o) {}

    public FloaterOwner getFloaterOwner() {
        return null;
    }

    public void paint(Graphics g) {

        // The tip draws on its window's graphics, so its bounds serve directly as window
        // coordinates.
        Graphics g2 = fWindow.getGraphics();

        FontMetrics fm = getFontMetrics(fWindow.getFont());
        Rectangle r = getBounds();
        g2.setColor(backgroundColor);
        g2.fillRect(r.x, r.y, r.width, r.height);
        g2.setColor(Color.black);
        g2.drawRect(r.x, r.y, r.width - 1, r.height - 1);

        int x = r.x + 4;
        int y = r.y + fm.getAscent() + 4;
        int i = 0;
        int mark = 0;
        int len = fText.length();
        int inc = fm.getHeight();
        getLineCount();
        while (i < len) {
            while (i < len &&
                    fText.charAt(i) != '\n' &&
                    fText.charAt(i) != '\r') {
                i++;
            }
            String s = fText.substring(mark, i);
            i++;
            mark = i;
            g2.drawString(s, x, y);
            y += inc;
        }
        // The graphics came from getGraphics and must be released here.
        g2.dispose();
    }


    public void addNotify() {
        super.addNotify();
        if (!fListeningToTimer) {
            fListeningToTimer = true;
            sTimer.addActionListener(this);
        }
    }

    public void removeNotify() {
        super.removeNotify();
        // A tip taken out of its window gets no more ticks until mouseEntered or addNotify
        // subscribes it again.
        sTimer.removeActionListener(this);
        fListeningToTimer = false;
    }

    public void setVisible(boolean visible) {
        super.setVisible(visible);
    }

    public String getText() {
        return fText;
    }

    public void setText(String s) {
        fText = s;
    }

}
