package com.mathworks.mwswing.desktop;

import com.mathworks.mwswing.MJFrame;
import com.mathworks.mwswing.MJUtilities;
import com.mathworks.mwswing.window.MJWindowRegistry;
import com.mathworks.mwt.MWFocusChain;
import com.mathworks.mwt.MWStatusBar;
import com.mathworks.mwt.window.MWWindowActivater;
import com.mathworks.mwt.window.MWWindowOwner;
import com.mathworks.util.NativeEvent;
import com.mathworks.util.NativeJava;
import com.mathworks.util.PlatformInfo;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JFrame;
import javax.swing.JLayeredPane;
import javax.swing.JMenu;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.event.MouseInputAdapter;

/**
 * A top level JFrame under control of the docking framework.
 * This frame can contain docking containers. This class 'owns'
 * a <CODE>DTContainer</CODE>, but is not a subclass of <CODE>DTContainer</CODE>.
 * <B>Note</B>: This class is not intended to form an concrete JFrame in a Swing application,
 * it is intended to be used by the DTManager to create 'super document' JFrames.
 * An example is MATLAB's desktop.
 */
public class DTExternalFrame
    extends MJFrame
    implements MWWindowOwner
{
    protected DTViewManager fdtvm;
    protected DTContainer fDTContainer;
    protected JPanel fDeskPanel;
    protected MWStatusBar fStatusBar;
    /**
     * Gates setSize, setBounds and update. While false those calls are dropped, not deferred.
     */
    protected boolean fUpdate = true;

    /**
     * True only inside setActive, so activeClientChanged can skip rebuilding the menu bar for
     * client changes caused by frame activation.
     */
    protected boolean bWindowActivation = false;
    /** Indicates whether or not this is the frame when it is set visible the first time */
    private boolean fFirstVisible = true;
   
    /**
     * The glass pane is visible and so receives the frame's mouse events. This listener forwards
     * them to the deepest component under the pointer in the layered pane, and synthesizes ENTER
     * and EXIT events.
     */
    static class GlassPaneListener extends MouseInputAdapter
    {
        private DTExternalFrame externalFrame;
        private Component fGlassPane;

        // Track the most recent component to receive a mouse event
        private Component fLastComponent;

        // The component that received the mouse press, kept until the mouse is released
        private Component fDragComponent;

        private Cursor fDefaultCursor;

        // Track the cursor
        private Cursor fLastCursor;

        public GlassPaneListener(DTExternalFrame theFrame, Component glassPane)
        {
            super();
            externalFrame = theFrame;
            fDefaultCursor = Cursor.getDefaultCursor();
            fLastCursor = fDefaultCursor;
            fGlassPane = glassPane;
        }

        public void mousePressed(MouseEvent e)
        {
            updateComponent(e);
            if (fLastComponent != null)
            {
                // Drags and the release go to the pressed component even after the pointer leaves
                // it.
                fDragComponent = fLastComponent;
                redispatchEvent(MouseEvent.MOUSE_PRESSED, e, fDragComponent);

                // Does the current last component take keyboard focus?
                MWFocusChain chain = MJUtilities.getNextFocusLink(fLastComponent);
                if (chain != null)
                    chain.focusMousePressed(e);
           }
        }

        public void mouseReleased(MouseEvent e)
        {
            updateComponent(e);
            if (fDragComponent != null)
            {
                redispatchEvent(MouseEvent.MOUSE_RELEASED, e, fDragComponent);
                // Cleared on release so later moves no longer count as a drag and the cursor
                // follows the hovered component again.
                fDragComponent = null;
            }
        }

        public void mouseClicked(MouseEvent e)
        {
            // No hit-test here; the click goes to the component found by the preceding press or
            // release.
            if (fLastComponent != null)
            {
                redispatchEvent(MouseEvent.MOUSE_CLICKED, e, fLastComponent);
            }
        }

        public void mouseMoved(MouseEvent e)
        {
           updateComponent(e);
           redispatchEvent(MouseEvent.MOUSE_MOVED, e, fLastComponent);
           updateCursor();
        }

        public void mouseDragged(MouseEvent e)
        {
            updateComponent(e);
            if (fDragComponent != null)
            {
                redispatchEvent(MouseEvent.MOUSE_DRAGGED, e, fDragComponent);
            }
            updateCursor();
        }

        /**
         * Given an event, find the deepest component in the underlying layered pane which
         * contains that point. Fire ENTER/EXIT events as appropriate
         * @param e the mouse event to dispatch
         */
        private void updateComponent(MouseEvent e)
        {
            JLayeredPane layeredPane = externalFrame.getRootPane().getLayeredPane();
            Point origPoint = e.getPoint();
            // The glass pane belongs to the root pane, not the layered pane, so hit-testing in
            // layered-pane coordinates never finds the glass pane itself.
            Point point = SwingUtilities.convertPoint(fGlassPane, origPoint, layeredPane);

            //Find the top level component which contains this mouse event (but not -necessarily-
            // fGlassPane).
            Component targetComponent = SwingUtilities.getDeepestComponentAt(layeredPane,
                                                                             point.x, point.y);
            // Compare the current 'last Component' to the new one, firing ENTER/EXIT as appropriate
            if (fLastComponent != null && fLastComponent != targetComponent)
            {
                // EXIT goes to the old component before ENTER goes to the new one.
                redispatchEvent(MouseEvent.MOUSE_EXITED, e, fLastComponent);
            }
            if (targetComponent != null && targetComponent != fLastComponent)
            {
                redispatchEvent(MouseEvent.MOUSE_ENTERED, e, targetComponent);
            }
            // Becomes null when the point is over no component.
            fLastComponent = targetComponent;
        }

        /**
         * Swap the cursor as necessary.
         */
        private void updateCursor()
        {
           // The drag component comes first, then the default cursor over empty space, then the
           // hovered component's cursor.
           if (fDragComponent != null)
           {
               // A mouse press has occurred and we've already determined what we are dragging on.
               Cursor cu = fDragComponent.getCursor();
               // Cursors are compared by identity, and setCursor is called only on a change.
               if (cu != fLastCursor)
               {
                   fGlassPane.setCursor(cu);
                   fLastCursor = cu;
               }
           }
           else if (fLastComponent == null)
           {
               // Second priority: If we aren't over a component, show the default cursor
               if (fLastCursor != fDefaultCursor)
               {
                   fGlassPane.setCursor(fDefaultCursor);
                   fLastCursor = fDefaultCursor;
               }
           }
           else 
           {
               // The mouse is over some component - mirror the cursor of that component. This
               // means that if we *are* over something but it has no cursor, we show the cursor
               // of the parent container.
               Cursor cu = fLastComponent.getCursor();
               if (cu != fLastCursor)
               {
                   fGlassPane.setCursor(cu);
                   fLastCursor = cu;
               }
           }
        }

        /**
         * Given a mouse event, redispatch it to comp.
         * @param id the ID of the MouseEvent to be dispatched.
         * @param e the MouseEvent whose point is to be used to dispatch the new event.
         * @param comp the Component which will receive the event
         */
        private void redispatchEvent(int id, MouseEvent e, Component comp)
        {
            Point notPoint = e.getPoint();
            // Only the coordinates are translated for the target. Time, modifiers, click count and
            // popup trigger are copied.
            Point point = SwingUtilities.convertPoint(fGlassPane, notPoint, comp);
            // Dispatch an equivalent event (with new x, y and a new id)
            comp.dispatchEvent(new MouseEvent(comp, id, e.getWhen(), e.getModifiers(),
                                              point.x, point.y, e.getClickCount(), e.isPopupTrigger()));
        }
    }
    
    /**
     * The purpose of this class is to listen to focus changes
     * in this frame and report them to the focus chain of the
     * new focus owner.
     **/
    private static class FocusTracker extends WindowAdapter
        implements FocusListener
    {
        private DTExternalFrame frame;
        private Component fFocusOwner;
        private Component fOldFocusOwner;

        /**
         * Only the component focused at activation is listened to. focusLost moves the listener to
         * each later owner.
         */
        public void windowActivated(WindowEvent w)
        {
            fFocusOwner = frame.getFocusOwner();
            if (fFocusOwner != null)
            {
                fFocusOwner.addFocusListener(this);
            }
        }

        public void windowDeactivated(WindowEvent w)
        {
            if (fFocusOwner != null)
            {
                // Both owners are cleared, so the next activation starts fresh and no stale
                // fOldFocusOwner hides a focus change.
                fFocusOwner.removeFocusListener(this);
                fFocusOwner = null;
                fOldFocusOwner = null;
            }			
        }

        public void focusGained(FocusEvent e)
        {
            // Don't care		
        }

        public void focusLost(FocusEvent e)
        {				
            // temporary losses should be ignored
            if (e.isTemporary()) 
                return;
			
            // The listener is detached at once, so the old owner reports no further losses while
            // the lookup is pending.
            if (fFocusOwner != null)
            {
                fFocusOwner.removeFocusListener(this);
                fOldFocusOwner = fFocusOwner;
                fFocusOwner = null;
            }
						
            // Look up the new focus owner later, so that a pending window
            // deactivation can reset the tracked focus owner first.
            SwingUtilities.invokeLater(new Runnable() {
                    public void run()
                    {
                        // Skipped if the frame was deactivated before this runs.
                        if (frame.isFrameActive())
                        {                    
                            fFocusOwner = frame.getFocusOwner();
                            if (fFocusOwner != null)
                            {
                                fFocusOwner.addFocusListener(FocusTracker.this);
                                // Focus returning to the same component is not reported to its
                                // focus chain again.
                                if (fFocusOwner != fOldFocusOwner)
                                {
                                    MWFocusChain chain =
                                        MJUtilities.getNextFocusLink(fFocusOwner);
                                    if (chain != null)
                                    {
                                        chain.focusEvent(
                                             new FocusEvent(fFocusOwner, FocusEvent.FOCUS_GAINED));
                                    }
                                }
                            }
                        }
                    }                                            
                });
        }
        
        FocusTracker(DTExternalFrame externalFrame)
        {
            frame = externalFrame;
        }
    }
    
    public DTExternalFrame(DTViewManager manager, String title)
    {
        super(title);

        // For now, set the size nonzero
        if (PlatformInfo.isWindows())
            setSize(500,200);

        fdtvm = manager;
        fDTContainer = new DTContainer(manager);
        setVisible(false);
        // The native peer is created while the frame is hidden, before its contents are added.
        addNotify();
        
        // Errors while building the contents are printed and swallowed. The glass pane and window
        // listeners are still installed.
        try
        {
            fDeskPanel = new JPanel();
            fDeskPanel.setLayout(new BorderLayout());

            getContentPane().add("Center", fDeskPanel);

            fDeskPanel.setOpaque(false);
            
            fStatusBar = new MWStatusBar();
            fDeskPanel.add("South", fStatusBar);
            fDeskPanel.add("Center", fDTContainer);

            // Set the minimum and default (empty) menubar.
            restoreMenuBar(null);
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }

        // Add support for making sure the correct component gets mouse events
        final Component glassPane = ((JFrame)this).getGlassPane();
        final GlassPaneListener gpListener = new GlassPaneListener(this, glassPane);
        glassPane.addMouseListener(gpListener);
        glassPane.addMouseMotionListener(gpListener);
        // Without this visible glass pane and its listener, the mouse forwarding above would never
        // run.
        glassPane.setVisible(true);

        // When activated this frame should activate its active client.
        addWindowListener(new MWWindowActivater(this));
        addWindowListener(new FocusTracker(this));
    }

    public DTContainer getDTContainer()
    {
        return fDTContainer;
    }

    /**
     * Create the menubar to be used by when this frame has focus.
     * Called from <CODE>restoreMenuBar</CODE>.
     */
    protected DTMenuBar createDTMenubar( DTClient client )
    {
        // A null view manager gives a menu bar with a null desktop.
        DTMenuBar dmb = new DTMenuBar(fdtvm == null ? null : fdtvm.getDesktop(), client, this);
        dmb.populate();
        return dmb;
    }

   /** Set the menu bar to the frame appropriately based on the client.
     */
    public void restoreMenuBar(DTClient client)
    {
        // Each call builds and populates a new menu bar. A null client gives the default bar.
        fDesktopMenuBar = createDTMenubar(client);
        setJMenuBar(fDesktopMenuBar);
        invalidate();
        validate();
    }


    void updateClientTitle(String title) 
    {
        setTitle(title);
    }

    boolean destroyOnLastClient()
    {
        this.dispose();
        return true;
    }

    public void setStatusText(String s) 
    {
        fStatusBar.setStatusText(s);
    }

    /**
     * Ignore size changes while <CODE>fUpdate</CODE> is false.
     */
    public void setSize(int width, int height)
    {
        // Field initializers run after the superclass constructor, so any setSize reaching here
        // from MJFrame's constructor sees fUpdate false and is dropped.
        if (fUpdate) 
        {
            super.setSize(width, height);
        }
    }

    /**
     * Ignore bounds changes while <CODE>fUpdate</CODE> is false.
     * @see #setSize
     */
    public void setBounds(int x, int y, int width, int height)
    {
        if (fUpdate) 
        {
            super.setBounds(x, y, width, height);
        }
    }
 
   /**
     * Skip updates while <CODE>fUpdate</CODE> is false.
     */
    public void update(Graphics arg0) 
    { 
        if (fUpdate) 
        {
            super.update(arg0);
        }
    } 
        
    public int closeWindow()
    {
        return fDTContainer.undockAllClients(false);
    }

    /**
     * Show the frame.
     * On Windows the native window is added to the up list the first time
     * the frame is shown.
     */
    public void setVisible(boolean vis)
    {
        // Registration happens once, at the first showing on Windows. The constructor's
        // setVisible(false) does not use it up, and on other platforms the flag stays true.
        if (fFirstVisible && vis && PlatformInfo.isWindows())
        {
            NativeJava.addToUpList(NativeJava.hWndFromComponent(this));
            fFirstVisible = false;
        }
        super.setVisible(vis);
    }
    
    public void setActive(boolean active)
    {
        // Marks the container activation calls so activeClientChanged leaves the menu bar alone
        // during them.
        bWindowActivation = true;

        if (active) 
        {
            fDTContainer.containerActivated();
        }
        else
        {
            fDTContainer.containerDeactivated();
        }

        bWindowActivation = false;
    }
    
    /**
     * The active client has changed. The menu is restored for that client.
     * @param client The client that changed active states.
     */
    protected void activeClientChanged(DTClient client)
    {
        // A null client never changes the menu bar.
        if (!bWindowActivation && client!=null) 
        {
            // We only take this path when this frame isn't being
            // activated/deactivated.
            restoreMenuBar(client);
        }
    }

    /**
     * Return the <CODE>JMenu</CODE> defined in <CODE>MJWindowRegistry</CODE>.
     */
    public JMenu getWindowMenu()
    {
        // Fetched from the registry once, then cached.
        if (fWindowMenu == null)
        {
            fWindowMenu = MJWindowRegistry.getRegistry().getWindowMenu(this);
        }
        return fWindowMenu;
    }

    /**
     * Get the <CODE>String</CODE> for the short name of the owner.
     */
    public String getShortName()
    {
        return getTitle();
    }
    
    /**
     * Get the <CODE>String</CODE> for the long name of the owner.
     */	
    public String getLongName()
    {
        return getTitle();
    }

    protected void processNativeEvent(NativeEvent e) 
    {
    }

    protected void addFrameDragListener()
    {
        if (PlatformInfo.isWindows())
        {
            NativeJava.addFrameDragListener(NativeJava.hWndFromComponent(this));
        }
    }

    public DTMenuBar fDesktopMenuBar;

    /** Windows menu. */
    protected JMenu fWindowMenu;

}
