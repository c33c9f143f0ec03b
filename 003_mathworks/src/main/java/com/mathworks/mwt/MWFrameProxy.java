package com.mathworks.mwt;

import com.mathworks.mwt.command.MWCommandCenter;
import com.mathworks.mwt.command.MWCommandPanel;
import com.mathworks.mwt.window.MWWindowOwner;
import com.mathworks.util.DTClientLink;
import com.mathworks.util.QueueEvent;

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

/**
 * MWFrameProxy stands in for a frame.  Without a docking client it creates a
 * standalone MWFrame when first shown; with a DTClientLink it works with the
 * docking and tabbing library.
 */
public class MWFrameProxy extends Container implements MWFocusChain {

    /**
     * Null until realizeStandaloneFrame runs, and null again after dispose; a docked proxy never
     * has one.
     */
    private MWFrame fFrame;
    DTClientLink fDTClient;
    private MWWindowOwner fOwner; // To send close events to
    /**
     * Location and content size are kept here so they can be applied when the frame is created and
     * reported while there is none.
     */
    private int fFrameX;
    private int fFrameY;
    private int fFrameWidth;
    private int fFrameHeight;
    private int fMinimumWidth;
    private int fMinimumHeight;
    /**
     * Unbounded until setFrameLimits is called.
     */
    private int fMaximumWidth = Integer.MAX_VALUE;
    private int fMaximumHeight = Integer.MAX_VALUE;
    private String fTitle;
    private MWMenuBar fMenuBar;
    private MWToolbar fToolbar;
    private MWStatusBar fStatusBar;
    private Image fIconImage;
    private boolean fActive;

    // Listeners for the standalone frame
    static class MWFrameProxyWindowAdapter extends WindowAdapter {
        private MWFrameProxy frameProxy;
        public void windowClosing(WindowEvent e) { frameProxy.closeFrame(); }
        public void windowDeactivated(WindowEvent e) { frameProxy.activateFrame(false); }
        public void windowActivated(WindowEvent e) { frameProxy.activateFrame(true); }
        MWFrameProxyWindowAdapter(MWFrameProxy frame) {
            frameProxy = frame;
        }
    }
    
    /**
     * Re-applies the size limits whenever the user resizes the standalone frame.
     */
    static class MWFrameProxyComponentAdapter extends ComponentAdapter {
        private MWFrameProxy frameProxy;
        public void componentResized(ComponentEvent e) { frameProxy.checkFrameSize(); }
        MWFrameProxyComponentAdapter(MWFrameProxy frame) {
            frameProxy = frame;
        }
    }
    
    /**
     * Command ids for the test menus and toolbar, consecutive from 100.
     */
    static final int BEEP_CMD         = 100;    // Beep
    static final int LOCATION_CMD     = BEEP_CMD + 1;    // Reset location
    static final int SIZE_CMD         = BEEP_CMD + 2;    // Reset size
    static final int TITLE_CMD        = BEEP_CMD + 3;    // Reset title
    static final int CLOSE_CMD        = BEEP_CMD + 4;    // Close window
    static final int MB1_CMD          = BEEP_CMD + 5;    // Menubar 1
    static final int MB2_CMD          = BEEP_CMD + 6;    // Menubar 2

    /**
     * Constructor.
     * @param owner MWWindowOwner - receives close and activation events
     * @param title String - the title
     */
    public MWFrameProxy(MWWindowOwner owner, String title) {
        // BorderLayout lets the owner's content fill the proxy.
        setLayout(new BorderLayout());
        fOwner = owner;
        fTitle = title;
    }
    
    public void realizeStandaloneFrame() {
        // Location, size, menu bar, toolbar and icon set before this point were only stored, so
        // they are copied onto the new frame here before it is shown.
        fFrame = new MWFrame(fTitle);
        ((Component)fFrame).setLocation(fFrameX, fFrameY);
        fFrame.setContentSize(fFrameWidth, fFrameHeight);
        ((Window)fFrame).addWindowListener(new MWFrameProxyWindowAdapter(this));
        ((Component)fFrame).addComponentListener(new MWFrameProxyComponentAdapter(this));
        ((Container)fFrame).add(this, BorderLayout.CENTER);
        
        if (fMenuBar != null) fFrame.setMWMenuBar(fMenuBar);
        if (fToolbar != null) {
            ((Container)fFrame).add(fToolbar, BorderLayout.NORTH);
        }
        if (fIconImage != null) ((Frame)fFrame).setIconImage(fIconImage);
            
        fFrame.setVisible(true);
    }

    /**
     * Configure this MWFrameProxy shell for the docking and tabbing library.
     */
    public void setDTClient(DTClientLink client) {
        fDTClient = client;
    }
    
    /** 
     * Get the DTClientLink object.
     */
    public DTClientLink getDTClient() {
	return fDTClient;
    }
    
    /**
     * Send status text to the docking client, if there is one.
     */
    public void setStatusText(String text) {
	if (fDTClient != null) {
	    fDTClient.setStatusText(text);
	}
    }

    /**
     * Override setVisible to proxy to the real frame, if it exists.
     * Without a docking client the standalone frame is created first.
     * @param visible boolean
     */
    public void setVisible(boolean visible) {
        // The standalone frame is created lazily on first setVisible and only when no docking
        // client is set; a docked proxy shows itself.
        if (fDTClient == null && fFrame == null)
            realizeStandaloneFrame();
        if (fFrame != null)
            fFrame.setVisible(visible);
        else
            super.setVisible(visible);
    }

    /**
     * Override isVisible to check inner frame if necessary.
     * @return boolean
     */
    public boolean isVisible() {
        if (fFrame != null) return ((Component)fFrame).isVisible();
        else return super.isVisible();
    }

    /**
     * Override show to proxy to the real frame, if it exists.
     */
    public void show() {
        if (fFrame != null)
            fFrame.setVisible(true);
        else super.show();
    }

    /**
     * Override hide to proxy to the real frame, if it exists.
     */
    public void hide() {
        if (fFrame != null)
            fFrame.setVisible(false);
        else super.hide();
    }

    /**
     * Override dispose to proxy to the real frame, if it exists.
     */
    public void dispose() {
        if (fFrame != null) {
            fFrame.dispose();
            // Clearing the frame means a later setVisible without a docking client builds a fresh
            // standalone frame.
            fFrame = null;
        } else if (fDTClient != null) {
            if (MWUtils.isAWTEventQueueThread()) {
                fDTClient.destroyAndRemove();
                fDTClient = null;
            } else {
                // destroyAndRemove must run on the AWT event queue thread, so other threads post
                // it and block until it has run; fDTClient is cleared inside the event so callers
                // see null only after removal.
                QueueEvent.postAndWait(new QueueEvent() {
                        public void dispatch() {
                            fDTClient.destroyAndRemove();
                            fDTClient = null;
                        }
                    });
            }
        }
    }

    /**
     * Bring the real frame to the front, or restore the docking client.
     */
    public void toFront() {
        if (fFrame != null) {
            fFrame.toFront();
        } else if (fDTClient != null) {
      	     fDTClient.restore(true);
        }
    }

    /**
     * Show the docking client without activating it.
     */
    public void toFrontNoActivate() {
        // A standalone frame is left as it is.
        if (fDTClient != null) {
            fDTClient.show();
        }
    }

    /**
     * Set the new frame location.
     * @param x int - the location
     * @param y int - the location
     */
    public void setFrameLocation(int x, int y) {
        fFrameX = x;
        fFrameY = y;
        if (fFrame != null) ((Component)fFrame).setLocation(fFrameX, fFrameY);
    }

    /**
     * Get the frame location.
     * @return Point
     */
    public Point getFrameLocation() {
        if (fFrame != null) return ((Component)fFrame).getLocation();
        else return new Point(fFrameX, fFrameY);
    }

    /**
     * Set the new frame size.  It is bounded by the min and max sizes that
     * have been specified.
     * @param width int - the size
     * @param height int - the size
     */
    public void setFrameSize(int width, int height) {
        // Clamp to the current limits; with limits 50 and 400, a width of 500 becomes 400 and a
        // width of 20 becomes 50.
        fFrameWidth = Math.min(Math.max(width, fMinimumWidth), fMaximumWidth);
        fFrameHeight = Math.min(Math.max(height, fMinimumHeight), fMaximumHeight);
        if (fFrame != null) fFrame.setContentSize(fFrameWidth, fFrameHeight);
    }

    /**
     * Get the frame size.
     * @return Dimension
     */
    public Dimension getFrameSize() {
        // With a frame this is the whole window size from AWT, which can differ from the stored
        // content size returned otherwise.
        if (fFrame != null) return ((Component)fFrame).getSize();
        else return new Dimension(fFrameWidth, fFrameHeight);
    }

    /**
     * Set the minimum and maximum sizes for this frame.
     * If the frame is smaller than the minimum or bigger than the maximum,
     * it will be resized to fit.
     * @param minWidth int
     * @param minHeight int
     * @param maxWidth int
     * @param maxHeight int
     */
    public void setFrameLimits(int minWidth, int minHeight, int maxWidth, int maxHeight) {
        // Negative minimums become 0, and a maximum below its minimum is raised to it. For
        // example, min 300 with max 100 gives max 300.
        fMinimumWidth = Math.max(minWidth, 0);
        fMinimumHeight = Math.max(minHeight, 0);
        fMaximumWidth = Math.max(maxWidth, fMinimumWidth);
        fMaximumHeight = Math.max(maxHeight, fMinimumHeight);
        // Applies the new limits to the stored or live size at once.
        checkFrameSize();
    }
    
    /**
     * Compare the frame size and content size to the min and max. Fix the ContentSizes
     * if necessary.
     */
    private void checkFrameSize() {
        // Runs after every resize of the standalone frame and after setFrameLimits; without a
        // frame it only clamps the stored size.
        boolean resize = false;
        if (fFrame != null) {
            // This proxy's size excludes the toolbar, which sits beside it in the frame, so the
            // toolbar height is added back to get the full content height. For example, a proxy
            // 180 high under a 20-high toolbar gives 200.
            Dimension dim = getSize();
            fFrameWidth = dim.width;
            fFrameHeight = dim.height;
            if (fToolbar != null) fFrameHeight += fToolbar.getSize().height;
        }
        if (fFrameWidth < fMinimumWidth) {
            fFrameWidth = fMinimumWidth;
            resize = true;
        } else if (fFrameWidth > fMaximumWidth) {
            fFrameWidth = fMaximumWidth;
            resize = true;
        }
        if (fFrameHeight < fMinimumHeight) {
            fFrameHeight = fMinimumHeight;
            resize = true;
        } else if (fFrameHeight > fMaximumHeight) {
            fFrameHeight = fMaximumHeight;
            resize = true;
        }
        // The frame is resized only when a limit was crossed.
        if (resize && fFrame != null) fFrame.setContentSize(fFrameWidth, fFrameHeight);
    }

    /**
     * Return the minimum size for the MWFrameProxy.
     * @return Dimension
     */
    public Dimension getMinimumSize() {
        return new Dimension(fMinimumWidth, fMinimumHeight);
    }

    /**
     * Return the maximum size for the MWFrameProxy.
     * @return Dimension
     */
    public Dimension getMaximumSize() {
        return new Dimension(fMaximumWidth, fMaximumHeight);
    }

    /**
     * Set the title.
     * @param title String
     */
    public void setTitle(String title) {
        fTitle = title;
        // fTitle is always updated, so the latest title is used if the frame is created later.
        if (fFrame != null) fFrame.setTitle(fTitle);
	else if (fDTClient != null) fDTClient.setTitle(fTitle);
    }

    /**
     * Install a status bar.
     * @param bar MWStatusBar
     */
    public void setStatusBar(MWStatusBar bar) {

        if (fStatusBar != bar) {
            fStatusBar = bar;	
        }
  
        // Only an active docked client passes the status bar on.
         if (fDTClient != null && fFrame == null && fActive) {
            fDTClient.setStatusBar(bar);
        }


    }

    /**
     * Get the status bar.
     * @return MWStatusBar
     */
    public MWStatusBar getStatusBar() {
        return fStatusBar;
    }

    /**
     * Get the title.
     * @return String
     */
    public String getTitle() {
        // The live frame title is read when a frame exists, so it matches what the window shows.
        if (fFrame != null) return ((Frame)fFrame).getTitle();
        else return fTitle;
    }

    /**
     * Install a menubar.
     * @param menuBar MWMenuBar
     */
    public void setMenuBar(MWMenuBar menuBar) {
        fMenuBar = menuBar;

        if (fFrame != null) {
            fFrame.setMWMenuBar(fMenuBar);
        }
    }

    /**
     * Get the menu bar.
     * @return MWMenuBar
     */
    public MWMenuBar getMenuBar() {
        return fMenuBar;
    }

    /**
     * Install a toolbar.
     * @param bar MWToolbar
     */
    public void setToolbar(MWToolbar bar) {
        // The old toolbar is removed first because the frame's north slot holds one component.
        if (fToolbar != null && fFrame != null) {
            ((Container)fFrame).remove(fToolbar);
        }
        fToolbar = bar;

        if (fFrame != null) {
            ((Container)fFrame).add(fToolbar, BorderLayout.NORTH);
        }

    }
    
    /**
     * Get the toolbar.
     * @return MWToolbar
     */
    public MWToolbar getToolbar() {
        return fToolbar;
    }
    
    public void setActive(boolean active) {
        // Only stores the flag; nothing is forwarded to the owner or the docking client.
        fActive = active;
    }

    /**
     * Inform of a focus event (that this window has gained/lost focus)
     */
    public void focusEvent(FocusEvent event) {
        /* Forward if there is no docking client or the event is temporary. */
        if ((fDTClient == null) || event.isTemporary()) {
            MWFocusChain chain = MWUtils.getNextFocusLink(this);
            if (chain != null) {
                chain.focusEvent(event);
            }
        } else {
            /* Respond to focus gained events. */
            if (event.getID() == FocusEvent.FOCUS_GAINED) {
                fDTClient.setActive(true);
            }
       }
    }
	
    /**
     * Inform of a mouse press event (that mouse was pressed and focus should be
     * passed to me).
     */
    public void focusMousePressed(MouseEvent event) {
	if (fDTClient != null) {
            fDTClient.activate();
	} else {
            MWFocusChain chain = MWUtils.getNextFocusLink(this);
            if (chain != null) {
                chain.focusMousePressed(event);
            }
	}
    }

    /**
     * Let me know that a focus switch was performed (with this event).
     * @param event KeyEvent
     */
    public void focusSwitch(KeyEvent event) {
        /* Figure out which way to go. */
        boolean reverse = false;
        int mods = event.getModifiers();
        int code = event.getKeyCode();
        if ((mods & (KeyEvent.ALT_MASK | KeyEvent.META_MASK |
            KeyEvent.CTRL_MASK)) != 0) {
            // Ctrl alone reverses the direction; any other mix that includes Alt, Meta or Ctrl
            // moves forward.
            if ((mods == KeyEvent.CTRL_MASK) || (mods == KeyEvent.SHIFT_MASK)) {
                reverse = true;
            }
        }

        /* Do something with the focus. */
        if ((fDTClient == null) || (code == KeyEvent.VK_PAGE_UP) ||
            (code == KeyEvent.VK_PAGE_DOWN)) {

            MWFocusChain chain = MWUtils.getNextFocusLink(this);
            if (chain != null) {
              chain.focusSwitch(event);
            }
        } else {
            if (reverse) {
              fDTClient.activateNextClient(true);
            } else {
              fDTClient.activateNextClient(false);
            }
        }
    }
    
    public void setIconImage(Image image) {
        fIconImage = image;
        if (fFrame != null) fFrame.setIconImage(fIconImage);
    }
    
    public Image getIconImage() {
        return fIconImage;
    }
    
    /**
     * This is called by the inner frame when close is requested by the user.
     */
    private void closeFrame() {
        if (fOwner != null) {
            // 0 means the owner disposed the window
            if (fOwner.closeWindow() == 0) fOwner = null;
        }
    }
    
    /**
     * This is called by the inner frame when it becomes active or inactive.
     * @param active boolean
     */
    private void activateFrame(boolean active) {
        // The flag backs isFrameActive only when there is no frame, and it gates setStatusBar.
        fActive = active;
        if (fOwner != null) fOwner.setActive(active);
    }
    
    /**
     * Returns true if the frame's inner frame is active
     * @return boolean
     */
    public boolean isFrameActive() {
        if (fFrame != null) return fFrame.isFrameActive();
        else return fActive;
    }

    /**
     * Test harness class.
     */
    static class TestPane extends MWCommandPanel implements MWWindowOwner {

        private static final Color ACTIVE_COLOR = Color.red;
        private static final Color INACTIVE_COLOR = Color.pink;
        private MWFrameProxy fProxy;
        private MWMenuBar fMenuBar1;
        private MWMenuBar fMenuBar2;

        public TestPane() {
            setCommandCenter(new MWCommandCenter(this));
            setBackground(INACTIVE_COLOR);

            fMenuBar1 = new MWMenuBar(this.getCommandCenter());
            MWMenu menu = fMenuBar1.addMenu("Test");
            menu.addMenuItem("Beep", BEEP_CMD);
            menu.addMenuItem("Location", LOCATION_CMD);
            menu.addMenuItem("Size", SIZE_CMD);
            menu.addMenuItem("Title", TITLE_CMD);
            menu.addMenuItem("Swap", MB2_CMD);
            menu.addMenuItem("Close", CLOSE_CMD, KeyEvent.VK_W);

            fMenuBar2 = new MWMenuBar(this.getCommandCenter());
            menu = fMenuBar2.addMenu("Alternate");
            menu.addMenuItem("Swap", MB1_CMD);

            MWToolbar toolbar = new MWToolbar(this.getCommandCenter());
            toolbar.addImageButton("/com/mathworks/mwt/resources/matlabicon.gif", BEEP_CMD);

            fProxy = new MWFrameProxy(this, "Test");
            fProxy.setFrameLocation(40, 60);
            // The size is set before the limits, while the defaults of 0 and unbounded still
            // apply; 200 by 200 is inside the later limits.
            fProxy.setFrameSize(200, 200);
            // Width may range from 50 to 400, and height has no upper bound.
            fProxy.setFrameLimits(50, 50, 400, Integer.MAX_VALUE);
            fProxy.setMenuBar(fMenuBar1);
            fProxy.setToolbar(toolbar);

            fProxy.add(this);
            // No docking client is set, so setVisible realizes a standalone frame to show it in.
            fProxy.setVisible(true);

        }

        /**
         * @see MWWindowOwner
         */
        public int closeWindow() {
            // Returning 0 tells closeFrame that the window was disposed.
            fProxy.dispose();
            return 0;
        }

        /**
         * @see MWWindowOwner
         */
        public void setActive(boolean active) {
            if (active) setBackground(ACTIVE_COLOR);
            else setBackground(INACTIVE_COLOR);
            // Asks for a repaint within 5 milliseconds so the colour change shows.
            repaint(5);
        }

        /**
         * @see MWWindowOwner
         */
        public String getShortName() {
            return "Pat";
        }

        /**
         * @see MWWindowOwner
         */
        public String getLongName() {
            return "Mr. Pat Morrow";
        }

        public void doCommand(int command) {
            switch (command) {
                case BEEP_CMD: {
                    Toolkit.getDefaultToolkit().beep();
                    break;
                }
                case LOCATION_CMD: {
                    fProxy.setFrameLocation(40, 60);
                    break;
                }
                case SIZE_CMD: {
                    fProxy.setFrameSize(200, 200);
                    break;
                }
                case TITLE_CMD: {
                    fProxy.setTitle("Changed");
                    break;
                }
                case CLOSE_CMD: {
                    closeWindow();
                    break;
                }
                case MB1_CMD: {
                    fProxy.setMenuBar(fMenuBar1);
                    break;
                }
                case MB2_CMD: {
                    fProxy.setMenuBar(fMenuBar2);
                    break;
                }
            }
        }

    }

    public static void test() {
        try {
            new TestPane();
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }
    
    public static void main(String[] args) { MWFrameProxy.test(); }

};
