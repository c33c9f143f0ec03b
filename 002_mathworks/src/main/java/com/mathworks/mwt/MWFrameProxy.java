/*
 * Stands in for a top-level window: a Container that holds content and either wraps a standalone
 * MWFrame or, once a DTClientLink is set, passes window operations to that docked client.
 * Location, size, size limits, title, menu bar, toolbar and icon are kept in fields before any
 * frame exists, and realizeStandaloneFrame copies them onto a new MWFrame. After that, the setters
 * forward to whichever backend exists. Frame events come back through two static adapters that
 * call closeFrame, activateFrame and checkFrameSize, and these report to the MWWindowOwner. Focus
 * events, mouse presses and focus-switch keys go either to the docked client or on along the
 * MWFocusChain that MWUtils finds.
 */
package com.mathworks.mwt;

import com.mathworks.mwt.command.MWCommandCenter;
import com.mathworks.mwt.command.MWCommandPanel;
import com.mathworks.mwt.window.MWWindowOwner;
import com.mathworks.util.DTClientLink;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Image;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.FocusEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

public class MWFrameProxy extends Container implements MWFocusChain {

    /** An MWFrame, if we're running standalone. */
    private MWFrame fFrame;

    /** The DTClientLink, if we're docked. */
    private DTClientLink fDTClient;

    /** The MWWindowOwner, if we're notifying one. */
    private MWWindowOwner fOwner;

    /** The frame's bounds. */
    private int fFrameX, fFrameY;
    /**
     * Requested content size; while no frame exists these fields are the only record of it, and
     * getFrameSize returns them.
     */
    private int fFrameWidth, fFrameHeight;
    /**
     * Minimums start at zero, so any non-negative size passes until setFrameLimits raises them.
     */
    private int fMinimumWidth, fMinimumHeight;
    /**
     * Maximums start at Integer.MAX_VALUE, so sizes have no upper clamp until setFrameLimits is
     * called.
     */
    private int fMaximumWidth = Integer.MAX_VALUE, fMaximumHeight = Integer.MAX_VALUE;
    
    /**
     * Title, menu bar, toolbar and icon are held here so realizeStandaloneFrame can apply them to
     * a frame created later.
     */
    private String fTitle;
    private MWMenuBar fMenuBar;
    private MWToolbar fToolbar;
    private java.awt.Image fIconImage;

    /** Track the state of the frame, as reported by the frame. */
    private boolean fActive;

    /**
     * Forwards close and activation events from the standalone frame to the proxy's private
     * handlers.
     */
    private static class MWFrameProxyWindowAdapter extends WindowAdapter {
        private MWFrameProxy frameProxy;

        public void windowClosing(WindowEvent e) {
            frameProxy.closeFrame();
        }

        public void windowDeactivated(WindowEvent e) {
            frameProxy.activateFrame(false);
        }

        public void windowActivated(WindowEvent e) {
            frameProxy.activateFrame(true);
        }

        MWFrameProxyWindowAdapter(MWFrameProxy frameProxy) {
            super();
            this.frameProxy = frameProxy;
        }
    }

    /**
     * Re-checks the size limits each time the standalone frame is resized.
     */
    private static class MWFrameProxyComponentAdapter extends ComponentAdapter {
        private MWFrameProxy frameProxy;

        public void componentResized(ComponentEvent e) {
            frameProxy.checkFrameSize();
        }

        MWFrameProxyComponentAdapter(MWFrameProxy frameProxy) {
            super();
            this.frameProxy = frameProxy;
        }
    }

    public MWFrameProxy(MWWindowOwner owner, String title) {
        super();
        // BorderLayout makes content added with a plain add(component) go to the center and fill
        // the proxy.
        setLayout(new BorderLayout());

        fOwner = owner;
        fTitle = title;
    }

    /**
     * setVisible calls this only when neither a frame nor a docked client exists; it builds the
     * frame from the stored fields.
     */
    public void realizeStandaloneFrame() {
        fFrame = new MWFrame(fTitle);
        fFrame.setLocation(fFrameX, fFrameY);
        fFrame.setContentSize(fFrameWidth, fFrameHeight);
        fFrame.addWindowListener(new MWFrameProxyWindowAdapter(this));
        fFrame.addComponentListener(new MWFrameProxyComponentAdapter(this));
        // The proxy itself becomes the frame's center content; the menu bar, toolbar and icon are
        // applied only if they were set beforehand.
        fFrame.add(this, BorderLayout.CENTER);
        if (fMenuBar != null) {
            fFrame.setMWMenuBar(fMenuBar);
        }
        if (fToolbar != null) {
            fFrame.add(fToolbar, BorderLayout.NORTH);
        }
        if (fIconImage != null) {
            fFrame.setIconImage(fIconImage);
        }
        fFrame.setVisible(true);
    }

    public void setDTClient(DTClientLink newDTClient) {
        fDTClient = newDTClient;
    }

    public DTClientLink getDTClient() {
        return fDTClient;
    }

    public void setStatusText(String statusText) {
        if (fDTClient != null)
            fDTClient.setStatusText(statusText);
    }

    /**
     * The first call on a proxy with no docked client creates the standalone frame. After that,
     * visibility goes to the frame if one exists and otherwise to this container.
     */
    public void setVisible(boolean visible) {
        if ((fDTClient == null) && (fFrame == null))
            realizeStandaloneFrame();

        if (fFrame != null)
            fFrame.setVisible(visible);
        else
            super.setVisible(visible);
    }

    public boolean isVisible() {
        if (fFrame != null)
            return fFrame.isVisible();
        else
            return super.isVisible();
    }

    public void show() {
        if (fFrame != null)
            fFrame.setVisible(true);
        else
            super.show();
    }

    public void hide() {
        if (fFrame != null)
            fFrame.setVisible(false);
        else
            super.hide();
    }

    /**
     * The frame takes precedence over the docked client. Both references are cleared, so a later
     * setVisible on a proxy with neither would build a fresh standalone frame.
     */
    public void dispose() {
        if (fFrame != null) {
            fFrame.dispose();
            fFrame = null;
        } else if (fDTClient != null) {
            fDTClient.destroyAndRemove();
            fDTClient = null;
        }
    }

    /**
     * A standalone frame is raised; a docked client is restored with true passed to restore.
     */
    public void toFront() {
        if (fFrame != null)
            fFrame.toFront();
        else if (fDTClient != null)
            fDTClient.restore(true);
    }

    /**
     * Acts only when docked; for a standalone frame this does nothing.
     */
    public void toFrontNoActivate() {
        if (fDTClient != null)
            fDTClient.show();
    }

    public void setFrameLocation(int x, int y) {
        fFrameX = x;
        fFrameY = y;

        if (fFrame != null)
            fFrame.setLocation(fFrameX, fFrameY);
    }

    public Point getFrameLocation() {
        if (fFrame != null)
            return fFrame.getLocation();
        else
            return new Point(fFrameX, fFrameY);
    }

    /**
     * Clamps each dimension to its limits before storing. With limits 50..400, a width of 30
     * becomes 50 and a width of 500 becomes 400.
     */
    public void setFrameSize(int width, int height) {
        fFrameWidth = Math.min(Math.max(width, fMinimumWidth), fMaximumWidth);
        fFrameHeight = Math.min(Math.max(height, fMinimumHeight), fMaximumHeight);

        if (fFrame != null)
            fFrame.setContentSize(fFrameWidth, fFrameHeight);
    }

    /**
     * With a frame, the size is read from the frame rather than from the stored fields.
     */
    public Dimension getFrameSize() {
        if (fFrame != null)
            return fFrame.getSize();
        else
            return new Dimension(fFrameWidth, fFrameHeight);
    }

    /**
     * Minimums are raised to at least 0, and maximums to at least the new minimums. For example,
     * (50, 50, 20, -1) stores maxima of 50 by 50. The stored size is then re-clamped at once.
     */
    public void setFrameLimits(int minWidth, int minHeight,
                               int maxWidth, int maxHeight) {
        fMinimumWidth = Math.max(minWidth, 0);
        fMinimumHeight = Math.max(minHeight, 0);
        fMaximumWidth = Math.max(maxWidth, fMinimumWidth);
        fMaximumHeight = Math.max(maxHeight, fMinimumHeight);

        checkFrameSize();
    }

    /**
     * With a frame, the stored size is first reloaded from this container's size plus the toolbar
     * height. It is then clamped, and the frame is resized only when clamping changed a value, so
     * resizes inside the limits leave the frame alone. Example: minimum 50, dragged to 30 wide,
     * gives 50 and a setContentSize call.
     */
    private void checkFrameSize() {
        boolean changed = false;
        
        if (fFrame != null) {
            // Make sure the frame size is up to date.
            Dimension ourSize = getSize();
            fFrameWidth = ourSize.width;
            fFrameHeight = ourSize.height;

            if (fToolbar != null)
                fFrameHeight += fToolbar.getSize().height;
        }

        if (fFrameWidth < fMinimumWidth) {
            fFrameWidth = fMinimumWidth;
            changed = true;
        } else if (fFrameWidth > fMaximumWidth) {
            fFrameWidth = fMaximumWidth;
            changed = true;
        }
        if (fFrameHeight < fMinimumHeight) {
            fFrameHeight = fMinimumHeight;
            changed = true;
        } else if (fFrameHeight > fMaximumHeight) {
            fFrameHeight = fMaximumHeight;
            changed = true;
        }
        if (changed && (fFrame != null))
            fFrame.setContentSize(fFrameWidth, fFrameHeight);
    }

    /**
     * Reports the limits from setFrameLimits, not anything measured from the children.
     */
    public Dimension getMinimumSize() {
        return new Dimension(fMinimumWidth, fMinimumHeight);
    }

    public Dimension getMaximumSize() {
        return new Dimension(fMaximumWidth, fMaximumHeight);
    }

    /**
     * The stored title is kept even when docked, so getTitle falls back to it when no frame
     * exists.
     */
    public void setTitle(String title) {
        fTitle = title;
        if (fFrame != null)
            fFrame.setTitle(fTitle);
        else if (fDTClient != null)
            fDTClient.setTitle(fTitle);
    }

    public String getTitle() {
        if (fFrame != null)
            return fFrame.getTitle();
        else
            return fTitle;
    }

    public void setMenuBar(MWMenuBar menuBar) {
        fMenuBar = menuBar;
        if (fFrame != null)
            fFrame.setMWMenuBar(fMenuBar);
    }

    public MWMenuBar getMenuBar() {
        return fMenuBar;
    }

    /**
     * The old toolbar is taken off the frame before the new one is added to the NORTH slot.
     * Without a frame, the toolbar is only stored for realizeStandaloneFrame.
     */
    public void setToolbar(MWToolbar toolbar) {
        if ((fToolbar != null) && (fFrame != null))
            fFrame.remove(fToolbar);
        fToolbar = toolbar;
        if (fFrame != null)
            fFrame.add(fToolbar, BorderLayout.NORTH);
    }

    public MWToolbar getToolbar() {
        return fToolbar;
    }

    /**
     * Only records the flag; unlike activateFrame it does not notify the owner.
     */
    public void setActive(boolean active) {
        fActive = active;
    }

    /**
     * A standalone proxy, or any temporary focus event, passes the event to the next focus link.
     * When docked, a permanent FOCUS_GAINED marks the client active, and a permanent focus loss is
     * ignored.
     */
    public void focusEvent(FocusEvent e) {
        if ((fDTClient == null) || e.isTemporary()) {
            MWFocusChain fcLink = MWUtils.getNextFocusLink(this);

            if (fcLink != null)
                fcLink.focusEvent(e);
        } else if (e.getID() == FocusEvent.FOCUS_GAINED) {
            fDTClient.setActive(true);
        }        
    }

    /**
     * When docked, a press activates the docked client instead of going down the focus chain.
     */
    public void focusMousePressed(MouseEvent e) {
        if (fDTClient != null)
            fDTClient.activate();
        else {
            MWFocusChain fcLink = MWUtils.getNextFocusLink(this);

            if (fcLink != null)
                fcLink.focusMousePressed(e);
        }        
    }

    /**
     * Backward is chosen only when Ctrl, Meta or Alt is held and the modifiers equal exactly Ctrl.
     * Ctrl alone cycles docked clients backward, while Ctrl+Shift or Alt goes forward.
     */
    public void focusSwitch(KeyEvent e) {
        boolean backward = false;
        int modifiers = e.getModifiers();
        int keyCode = e.getKeyCode();
        
        if ((modifiers & (KeyEvent.CTRL_MASK | KeyEvent.META_MASK | KeyEvent.ALT_MASK)) != 0) {
            backward = ((modifiers == KeyEvent.CTRL_MASK) ||
                        (modifiers == KeyEvent.SHIFT_MASK));
        }

        // Page up and page down are not handled by the docked client.
        if ((fDTClient != null)
                    && (keyCode != KeyEvent.VK_PAGE_UP)
                    && (keyCode != KeyEvent.VK_PAGE_DOWN)) {
            if (backward) {
                fDTClient.activateNextClient(true);
            } else {
                fDTClient.activateNextClient(false);
            }
        } else {
            // Standalone, or page up/down while docked, the key goes on to the next focus link.
            MWFocusChain fcLink = MWUtils.getNextFocusLink(this);

            if (fcLink != null)
                fcLink.focusSwitch(e);
        }
    }

    public void setIconImage(java.awt.Image newIconImage) {
        fIconImage = newIconImage;
        if (fFrame != null)
            fFrame.setIconImage(fIconImage);
    }

    public java.awt.Image getIconImage() {
        return fIconImage;
    }

    /**
     * Runs on windowClosing; the proxy does not close anything itself, so the owner must, as
     * TestPane.closeWindow does by disposing the proxy.
     */
    private void closeFrame() {
        // Drop the owner once it accepts the close.
        if ((fOwner != null) && (fOwner.closeWindow() == 0))
            fOwner = null;
    }

    /**
     * Reached from the frame's activation events; it keeps fActive current for isFrameActive and
     * tells the owner.
     */
    private void activateFrame(boolean active) {
        fActive = active;
        if (fOwner != null)
            fOwner.setActive(active);
    }

    /**
     * Without a frame, this answers from the last recorded fActive.
     */
    public boolean isFrameActive() {
        if (fFrame != null)
            return fFrame.isFrameActive();
        else
            return fActive;
    }

    /**
     * A sample panel that is both the content and the owner of its own proxy, with all setup done
     * in the constructor.
     */
    private static class TestPane
            extends MWCommandPanel
            implements MWWindowOwner {

        private static final Color ACTIVE_COLOR = Color.red;
        private static final Color INACTIVE_COLOR = Color.pink;

        private MWFrameProxy fProxy;
        private MWMenuBar fMenuBar1, fMenuBar2;

        public TestPane() {
            super();
            setCommandCenter(new MWCommandCenter(this));

            // Initially, we're not active.
            setBackground(INACTIVE_COLOR);

            // Build the menu bar.
            fMenuBar1 = new MWMenuBar(getCommandCenter());
            // The numeric IDs match the command constants at the end of the file and are handled
            // in doCommand.
            MWMenu menu = fMenuBar1.addMenu("Test");
            menu.addMenuItem("Beep", 100);
            menu.addMenuItem("Location", 101);
            menu.addMenuItem("Size", 102);
            menu.addMenuItem("Title", 103);
            // Swap in the first bar sends 106, which installs the second bar; Swap in that bar
            // sends 105, which puts the first back.
            menu.addMenuItem("Swap", 106);
            menu.addMenuItem("Close", 104, KeyEvent.VK_W);

            // Build an alternate menu bar.
            fMenuBar2 = new MWMenuBar(getCommandCenter());
            menu = fMenuBar2.addMenu("Alternate");
            menu.addMenuItem("Swap", 105);

            // Construct and populate the toolbar.
            MWToolbar toolbar = new MWToolbar(getCommandCenter());
            String imageName = "/com/mathworks/mwt/resources/matlabicon.gif";
            toolbar.addImageButton(imageName, 100);

            fProxy = new MWFrameProxy(this, "Test");
            fProxy.setFrameLocation(40, 60);
            fProxy.setFrameSize(200, 200);
            // Limits are set after the 200 by 200 size, which already lies within 50..400. No
            // frame exists yet, so only the fields are checked.
            fProxy.setFrameLimits(50, 50, 400, Integer.MAX_VALUE);
            fProxy.setMenuBar(fMenuBar1);
            fProxy.setToolbar(toolbar);
            fProxy.add(this);
            // No docked client is set, so this creates and shows a standalone frame.
            fProxy.setVisible(true);
        }

        /**
         * Returning 0 makes closeFrame drop this owner after the proxy is disposed.
         */
        public int closeWindow() {
            fProxy.dispose();
            return 0;
        }

        /**
         * The background shows whether the frame is active; repaint(5) asks for a repaint within 5
         * ms.
         */
        public void setActive(boolean active) {
            if (active)
                setBackground(ACTIVE_COLOR);
            else
                setBackground(INACTIVE_COLOR);
            repaint(5);
        }

        public java.lang.String getShortName() {
            return "Sam";
        }

        public java.lang.String getLongName() {
            return "Mr. Sam Tester";
        }

        /**
         * Command 104 runs the same close path as the frame's close button.
         */
        public void doCommand(int commandID) {
            switch (commandID) {
              case 100:
                Toolkit.getDefaultToolkit().beep();
                break;
              case 101:
                fProxy.setFrameLocation(40, 60);
                break;
              case 102:
                fProxy.setFrameSize(200, 200);
                break;
              case 103:
                fProxy.setTitle("Changed");
                break;
              case 104:
                closeWindow();
                break;
              case 105:
                fProxy.setMenuBar(fMenuBar1);
                break;
              case 106:
                fProxy.setMenuBar(fMenuBar2);
                break;
            }
        }
    }

    /**
     * Any Throwable from building the sample is printed rather than propagated.
     */
    public static void test() {
        try {
            new TestPane();
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    public static void main(java.lang.String[] args) {
        test();
    }

    /**
     * Named values for the command IDs; doCommand and the menus use the literal numbers.
     */
    static final int BEEP_CMD = 100;
    static final int LOCATION_CMD = 101;
    static final int SIZE_CMD = 102;
    static final int TITLE_CMD = 103;
    static final int CLOSE_CMD = 104;
    static final int MB1_CMD = 105;
    static final int MB2_CMD = 106;
}
