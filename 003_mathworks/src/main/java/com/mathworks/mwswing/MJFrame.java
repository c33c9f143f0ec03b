package com.mathworks.mwswing;

import com.mathworks.mwswing.window.MJFullWindowRegistry;
import com.mathworks.mwt.MWUtils;
import com.mathworks.util.HWndProvider;
import com.mathworks.util.NativeEvent;
import com.mathworks.util.NativeJava;
import com.mathworks.util.PlatformInfo;

import java.awt.AWTEvent;
import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Menu;
import java.awt.MenuBar;
import java.awt.Panel;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.lang.reflect.Field;
import java.lang.reflect.Method;

import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.JPopupMenu;
import javax.swing.MenuElement;
import javax.swing.MenuSelectionManager;
import javax.swing.SwingUtilities;

/**
 * A Matlab-specific <code>JFrame</code>.
 */
public class MJFrame extends JFrame implements HWndProvider
{
    /**
     * Set and cleared only by WindowTracker on activation and deactivation events.
     */
    private boolean fActive = false;

    // Whether native events have been enabled for this frame.
    protected boolean fNativeEventsEnabled;

    private String fTitle;
    private boolean fHasUniqueTitle;
    private int hWnd;

    private static ImageIcon sMatlabIcon = null;

    /**
     * Added to the screen size so that on platform 1 the measuring frame opens well past the
     * bottom-right corner.
     */
    private static final int WAY_OFF_SCREEN = 8192;

    /**
     * Decoration sizes measured once by calculateOffsets and shared by all frames; with a menu bar
     * the top inset and height differ.
     */
    private static int sStructureLeftInset = 0;
    private static int sStructureTopInset = 0;
    private static int sStructureMenuTopInset = 0;
    private static int sStructureWidth = 0;
    private static int sStructureHeight = 0;
    private static int sStructureMenuHeight = 0;
    /**
     * Once true, these values are never measured again; on platform 0 it becomes true with all
     * offsets left at zero.
     */
    private static boolean sOffsetsCalculated = false;

    /**
     * Constructs a frame without a title.
     */
    public MJFrame()
    {
        this(null);
    }

    /**
     * Constructs a frame with that title.
     * <p>
     * The native title may initially be made unique by MJWindow.  Once the native
     * window handle is found, the specified title is set as the frame title. </p>
     *
     * @see MJWindow#uniqueTitle(String)
     */
    public MJFrame(String title)
    {
        // The superclass gets the possibly unique native title, while fTitle keeps the caller's
        // title.
        super(MJWindow.uniqueTitle(title));

        this.fTitle = title;
        // Reference comparison: the title counts as unique whenever uniqueTitle returns a
        // different object, even an equal string.
        this.fHasUniqueTitle = (title != MJWindow.uniqueTitle(title));

        // Called from the constructor, so an overriding init in a subclass runs before that
        // subclass's field initializers.
        init();
    }

    protected void init()
    {
        setMatlabIcon();
        addWindowListener(new WindowTracker());
        MJFullWindowRegistry.register(this);
    }

    private void setMatlabIcon()
    {
        // The icon is loaded once and shared by all frames; Windows uses a different image file
        // from the other platforms.
        if ( sMatlabIcon == null )
        {
            final String location = PlatformInfo.isWindows()
                ? "resources/matlabicon.gif"
                : "resources/matlabicon48.gif";

            sMatlabIcon = new ImageIcon(MJFrame.class.getResource(location));
        }

        setIconImage(sMatlabIcon.getImage());
    }

    /**
     * Returns whether the frame is active.
     *
     * @return True if the frame is active.
     */
    public boolean isFrameActive()
    {
        return fActive;
    }

    public void show()
    {
        super.show();
        MWUtils.macActivateIgnoringOtherApps();
    }

    // On the Blackdown VM, restore the frame state if hiding the frame changed it.
    public void setVisible(boolean b)
    {
        if (!b && PlatformInfo.isBlackdownVM() && !PlatformInfo.isVersion118())
        {
            // The state is read before and after hiding; if hiding changed it, the earlier state
            // is set again.
            int state = surrogateGetState();
            super.setVisible(b);
            int newState = surrogateGetState();
            if (newState != state)
                surrogateSetState(state);
        }
        else
        {
            super.setVisible(b);
        }
    }

    /**
     * Determines what frame <code>c</code> belongs to, and returns that frame.
     *
     * @param c The component to find the parent frame for.
     * @return MJFrame for c, or <code>null</code> if c does not belong to any frame.
     */
    public static MJFrame getFrame(Component c)
    {
        Component root = SwingUtilities.getRoot(c);
        // A root that is not an MJFrame, and a component with no root, both give null.
        return (root instanceof MJFrame) ? (MJFrame) root : null;
    }

    /**
     * Gets the native window handle for the frame, or 0 if it is not known.
     */
    public int getHWnd()
    {
        // Stays 0 until addNotify obtains it on Windows with the native library; dispose resets it
        // to 0.
        return hWnd;
    }

    /**
     * Returns the title as it was passed to the constructor, or most recently passed to
     * <code>setTitle()</code>.
     */
    public String getSpecifiedTitle()
    {
        return fTitle;
    }

    /**
     * Sets a new title for this frame.
     * <p>
     * This method can be called at any time.  It might have no immediate effect, but the
     * native title will eventually be reset to this value.</p>
     */
    public void setTitle(String title)
    {
        fTitle = title;

        // While the native title is still the unique one, only fTitle changes; addNotify applies
        // it on Windows with the native library.
        if ( !fHasUniqueTitle )
        {
            super.setTitle(title);
        }
    }

    public void addNotify()
    {
        super.addNotify();

        if (NativeJava.nativeLibraryExists() && PlatformInfo.isWindows())
        {
            // The handle is obtained before the unique title is replaced with fTitle, the order
            // the constructor's contract describes.
            hWnd = NativeJava.getHWnd(this);

            // Clearing the flag first makes setTitle pass fTitle through to the superclass.
            fHasUniqueTitle = false;
            setTitle(fTitle);
        }

        // The flag keeps native events from being enabled twice if addNotify runs again; dispose
        // clears it.
        if (!fNativeEventsEnabled)
        {
            MJWindow.enableNativeEvents(this);
            fNativeEventsEnabled = true;
        }
    }


    /**
     * Properly disposes of this frame.
     * <p>
     * On Java 2, when called outside the event dispatch thread, the frame is disposed
     * of later in the event dispatch thread.</p>
     */

    public void dispose()
    {
        // Unregistering, native cleanup and the handle reset happen at once on the calling thread;
        // only super.dispose may be deferred.
        MJFullWindowRegistry.unregister(this);

        if (fNativeEventsEnabled)
        {
            MJWindow.disableNativeEvents(this);
            fNativeEventsEnabled = false;
        }

        this.hWnd = 0;

        // Off the event dispatch thread on Java 2, disposal is queued, so the frame is not yet
        // disposed when this method returns.
        if (!SwingUtilities.isEventDispatchThread() && PlatformInfo.isVersion2())
        {
            SwingUtilities.invokeLater(new Runnable() { public void run() {
                                        superDispose();
            }});
        }
        else
        {
            super.dispose();
        }
    }

    /**
     * Lets the Runnable reach JFrame.dispose instead of this override, which would repeat the
     * cleanup.
     */
    private void superDispose()
    {
        super.dispose();
    }

    protected void processEvent(AWTEvent e)
    {
        // If it is a NativeEvent -- run the native event handler.
        if (((Object) e) instanceof NativeEvent)
        {
            // The casts through Object let the check and cast compile even if NativeEvent is not
            // an AWTEvent subtype.
            MJWindow.processNativeEvent(this, (NativeEvent) (Object) e);
        }
        else
            super.processEvent(e);
    }


    /**
     * Brings the frame to the front and restores it from the minimized state.
     */
    public void toFront()
    {
        if ( !PlatformInfo.isMacintosh() )
        {
            if ( isMinimized() )
            {
                setMinimized(false);
            }
            super.toFront();
        }
        else
        {
            if ( isMinimized() )
            {
                try
                {
                    // If the reflective lookup or call fails, the frame stays minimized; a
                    // restored Mac frame is not also brought to front here.
                    Class[] paramTypes = new Class[1];
                    paramTypes[0] = int.class;

                    Field stateField = Frame.class.getField("NORMAL");
                    Method frameSetState = null;

                    frameSetState = Frame.class.getMethod("setState", paramTypes);

                    if (frameSetState == null)
                    {
                        return;
                    }

                    frameSetState.invoke(this, stateField.get(null));
                    return;
                }
                catch (Exception e)
                {
                    return;
                }
            }

            // Post a deiconify event; the window tracker then brings the frame to front.
            WindowEvent windowEvent = new WindowEvent(this, WindowEvent.WINDOW_DEICONIFIED);
            // Posted, not dispatched: windowDeiconified runs later on the event thread and calls
            // superToFront.
            Toolkit.getDefaultToolkit().getSystemEventQueue().postEvent(windowEvent);
        }
    }

    /**
     * Determines if the frame is minimized.
     *
     * @return true if the frame is minimized, false otherwise.
     */
    public boolean isMinimized()
    {
        return NativeJava.isMinimized(this);
    }

    /**
     * Sets the frame's minimized state.
     *
     * @param b if true, the frame will be minimized.  The frame will be be restored
     *      if false.
     */
    public void setMinimized(boolean b)
    {
        NativeJava.setMinimized(this, b);
    }

    /**
     * Determines if the frame is maximized.
     *
     * @return true if the frame is maximized, false otherwise.
     */
    public boolean isMaximized()
    {
        return NativeJava.isMaximized(this);
    }

    /**
     * Sets the frame's maximized state.
     *
     * @param b if true, the frame will be maximized.  The frame will be be restored
     *      if false.
     */
    public void setMaximized(boolean b)
    {
        NativeJava.setMaximized(this, b);
    }


    /**
     * Returns the size of the frame to be restored from the maximized or minimized state.
     *
     * @return Dimension.
     */
    public Dimension getRestoredSize()
    {
        return NativeJava.getRestoredSize(this);
    }

    /**
     * Sets the size the frame will have when restored from the maximized or minimized
     * state.
     *
     * @param d Dimension the size to set.
     */
    public void setRestoredSize(Dimension d)
    {
        NativeJava.setRestoredSize(this, d);
    }

    /**
     * Sets the width and height the frame will have when restored from the maximized
     * or minimized state.
     *
     * @param width
     * @param height
     */
    public void setRestoredSize(int width, int height)
    {
        NativeJava.setRestoredSize(this, width, height);
    }

    /**
     * Returns the location the frame will have when restored from the maximized or minimized
     * state.
     *
     * @return Point
     */
    public Point getRestoredLocation()
    {
        return NativeJava.getRestoredLocation(this);
    }

    /**
     * Sets the location the frame will have when restored from the maximized or minimized
     * state.
     *
     * @param p point the location to set.
     */
    public void setRestoredLocation(Point p)
    {
        NativeJava.setRestoredLocation(this, p);
    }

    /**
     * Sets the x and y location the frame will have when restored from the maximized or minimized
     * state.
     *
     * @param x
     * @param y
     */
    public void setRestoredLocation(int x, int y)
    {
        NativeJava.setRestoredLocation(this, x, y);
    }

    /**
     * Sets the size of the client area of the window to the specified dimensions.
     */
    public void setContentSize(int width, int height)
    {
        if ( !sOffsetsCalculated )
        {
            calculateOffsets();
        }

        // Example: with structure width 8 and height 27, setContentSize(400, 300) sizes the frame
        // 408 by 327.
        width += sStructureWidth;

        // Only an AWT MenuBar counts; a Swing JMenuBar is not one, so such frames get the no-menu
        // offsets.
        if ( this.getMenuBar() != null )
        {
            height += sStructureMenuHeight;
        }
        else
        {
            height += sStructureHeight;
        }

        this.setSize(width, height);
    }

    /**
     * Sets the size of the client area of the window to the dimensions in <code>d</code>.
     * See {@link #setContentSize(int width, int height)} for a complete description.
     */
    public void setContentSize(Dimension d)
    {
        setContentSize(d.width, d.height);
    }

    /**
     * Sets the location of the upper-left corner of the client area of the window.
     */
    public void setContentLocation(int x, int y)
    {
        if ( !sOffsetsCalculated )
        {
            calculateOffsets();
        }

        // Example: with left inset 4 and top inset 23, content at (100, 50) places the frame at
        // (96, 27).
        x -= sStructureLeftInset;

        if (this.getMenuBar() != null)
        {
            y -= sStructureMenuTopInset;
        }
        else
        {
            y -= sStructureTopInset;
        }

        this.setLocation(x, y);
    }

    /**
     * Returns the location of the upper-left corner of the client area of the window.
     */
    public Point getContentLocation()
    {
        if ( !sOffsetsCalculated )
        {
            calculateOffsets();
        }

        // Inverse of setContentLocation: adds the same insets that one subtracts.
        Point p = this.getLocation();

        if ( this.getMenuBar() != null )
        {
            p.translate(sStructureLeftInset, sStructureMenuTopInset);
        }
        else
        {
            p.translate(sStructureLeftInset, sStructureTopInset);
        }

        return p;
    }

    private static void calculateOffsets()
    {
        // Platform 0 skips measuring; all offsets stay 0, so content and frame coordinates
        // coincide.
        if ( PlatformInfo.getPlatform() == 0 )
        {
            sOffsetsCalculated = true;
            return;
        }

        // Measure a temporary frame, sized and positioned off-screen.
        Frame frame = new Frame("");
        Panel panel = new Panel();
        MenuBar menuBar = new MenuBar();
        Menu menu = new Menu("Tmp");

        Toolkit toolkit = Toolkit.getDefaultToolkit();
        Dimension screenSize = toolkit.getScreenSize();

        frame.add(panel, BorderLayout.CENTER);

        // Platform 1 opens the frame far off screen; the others place it at the last screen pixel,
        // leaving only its top-left corner on screen.
        if (PlatformInfo.getPlatform() == 1)
        {
            frame.setLocation(screenSize.width + WAY_OFF_SCREEN,
                              screenSize.height + WAY_OFF_SCREEN);
        }
        else
        {
            frame.setLocation(screenSize.width - 1, screenSize.height - 1);
        }

        frame.setSize(100, 100);
        // Shown before measuring so the frame and panel have laid-out sizes that include the
        // decorations.
        frame.setVisible(true);

        // Determine width and height.
        Dimension windowSize = frame.getSize();
        Dimension clientSize = panel.getSize();
        Point location = panel.getLocation();

        // Example: a 100 by 100 frame holding a 92 by 73 panel at (4, 23) gives width 8, height
        // 27, left inset 4, top inset 23.
        sStructureWidth = windowSize.width - clientSize.width;
        sStructureHeight = windowSize.height - clientSize.height;
        sStructureLeftInset = location.x;
        sStructureTopInset = location.y;

        menuBar.add(menu);
        frame.setMenuBar(menuBar);
        // Same size again, then validate, so the panel is laid out under the menu bar before the
        // second measurement.
        frame.setSize(100, 100);

        frame.validate();

        // Determine width and height with a menu bar.
        windowSize = frame.getSize();
        clientSize = panel.getSize();
        location = panel.getLocation();

        sStructureMenuHeight = windowSize.height - clientSize.height;
        sStructureMenuTopInset = location.y;

        // The measurements are static and kept after this frame is disposed.
        frame.dispose();

        sOffsetsCalculated = true;
    }

    /**
     * Returns the size of a frame's decorations without a menu bar.
     * This is a static method on MJFrame so that the answer can be
     * obtained before an instance of MJFrame is available.
     *
     * @return The size of an MJFrame's decorations, including borders, title
     *     bar, et cetera.
     */
    public static Dimension getStructureSize()
    {
        if (!sOffsetsCalculated)
        {
            calculateOffsets();
        }

        return new Dimension(sStructureWidth, sStructureHeight);
    }

    /**
     * Calls super.toFront() directly.
     */
    private void superToFront()
    {
        super.toFront();
    }

    /**
     * get the java.awt.Frame state
     *
     * @return a Frame.state constant value, or -1 if it cannot be read
     *
     */
    private int surrogateGetState()
    {
        try
        {
            // Any reflective failure gives -1.
            Method frameGetState =  Frame.class.getMethod("getState", null);

            Integer i = (Integer) frameGetState.invoke(this, null);
            return i.intValue();
        }
        catch (Exception e)
        {
            return -1;
        }
    }

    /**
     * set the java.awt.Frame state to the required value.
     *
     * @param state a java.awt.Frame.setState constant value
     *
     */
    private void surrogateSetState(int state)
    {
        try
        {
            Method frameSetState = Frame.class.getMethod("setState",
                                                         new Class [] {int.class });

            // Failures are ignored and the state is left as it was.
            frameSetState.invoke(this, new Object[] { new Integer(state)});
        }
        catch (Exception e)
        {
            return;
        }
    }

    private class WindowTracker extends WindowAdapter
    {
        public void windowActivated(WindowEvent e)
        {
            fActive = true;

            if ( PlatformInfo.isMacintosh() )
            {
                // With no focus owner, focus moves to the component after the first child;
                // otherwise it leaves the owner and is requested back.
                Component owner = getFocusOwner();
                if ( owner == null )
                {
                    if ( getComponentCount() > 0 )
                    {
                        getComponent(0).transferFocus();
                    }
                }
                else
                {
                    owner.transferFocus();
                    owner.requestFocus();
                }
            }
        }

        public void windowDeactivated(WindowEvent e)
        {
            fActive = false;

            // Close any open menus, except when the first element is a popup menu.
            MenuElement[] elements
                = MenuSelectionManager.defaultManager().getSelectedPath();

            // A selected path starting with a JPopupMenu stays open; other open menus close when
            // the frame loses activation.
            if ( elements != null && elements.length >= 1 )
            {
                if ( !(elements[0] instanceof JPopupMenu) )
                {
                    MenuSelectionManager.defaultManager().clearSelectedPath();
                }
            }
        }

        public void windowClosing(WindowEvent e)
        {
            MenuSelectionManager.defaultManager().clearSelectedPath();
        }

        public void windowDeiconified(WindowEvent e)
        {
            if ( PlatformInfo.isMacintosh() )
            {
                // Calls JFrame.toFront directly; this class's toFront on the Mac would post
                // another deiconify event and loop.
                superToFront();
            }
        }
    }

}
