package com.mathworks.mwt;

import com.mathworks.mwt.decorations.Decorations;
import com.mathworks.mwt.dnd.DragItem;
import com.mathworks.mwt.floater.FloaterContainer;
import com.mathworks.mwt.floater.FloaterContainerSupport;
import com.mathworks.mwt.floater.FloaterOwner;
import com.mathworks.mwt.text.MWTextView;
import com.mathworks.mwt.window.FullWindowRegistry;
import com.mathworks.util.NativeEvent;
import com.mathworks.util.NativeJava;
import com.mathworks.util.PlatformInfo;
import com.mathworks.util.PlatformInfoEvent;
import com.mathworks.util.PlatformInfoListener;
import com.mathworks.util.ResLoader;

import java.awt.AWTEvent;
import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.LayoutManager;
import java.awt.Menu;
import java.awt.MenuBar;
import java.awt.Panel;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.FocusEvent;
import java.awt.event.KeyEvent;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;

/**
 * <code>MWFrame</code> is a <code>Frame</code> laid out by an <code>MWBorderLayout</code> that supports floaters
 * and draws the focus outline of its components in its <i>paint</i> method.
 */

public class MWFrame extends Frame implements PlatformInfoListener, ComponentListener, WindowListener, FloaterContainer
{
    private final static int WAY_OFF_SCREEN = 8192;
    private static int sStructureLeftInset;
    private static int sStructureTopInset;
    private static int sStructureMenuTopInset;
    private static int sStructureWidth;
    private static int sStructureHeight;
    private static int sStructureMenuHeight;
    private static boolean sOffsetsCalculated = false;
    private static Image sMatlabIcon = null;

    private boolean fActive = false;
    private boolean fUsePlatformBG = true;
    private int fBackgroundType = 1;
    private MWMenuBar fMenuBar;
    private boolean fDragInProgress = false;
    private DragItem fCurrentDrag;
    private Component fFocus;
    private Component fUnixFocus;
    
    // Constructors --------------------------------------------------------------------------------------------------------
    
    public MWFrame(String title)
    {
        super(title);
        
        // update() checks for MWBorderLayout to route repaints to floaters.
        setLayout(new MWBorderLayout());
        
        setBackground(Decorations.getColor(fBackgroundType));
        addComponentListener(this);
        addWindowListener(this);

        if (!PlatformInfo.isMacintosh())
        {
            // The icon is loaded once and shared by all frames
            if (sMatlabIcon == null)
            {
                ResLoader resLoader = new ResLoader(this);
                String iconName = (PlatformInfo.isWindows()) ?
                                      "resources/matlabicon.gif" : "/com/mathworks/mwt/resources/matlabicon48.gif";
                sMatlabIcon = resLoader.loadImage(iconName);
                resLoader.waitForPendingImages();
            }
            setIconImage(sMatlabIcon);
        }

        // Paired with unregister in dispose.
        FullWindowRegistry.register(this);
    }

    public MWFrame()
    {
        this("");
    }

    public void dispose()
    {
        FullWindowRegistry.unregister(this);
        if (PlatformInfo.getPlatform() == 1 &&
            PlatformInfo.getVendor() == 3)
        {
            // Remove the native frame event handling set up in addNotify
            if (isDisplayable())
            {
                NativeJava.disableFrameEvents(NativeJava.hWndFromComponent(this));
            }
        }
        super.dispose();
    }

    public synchronized void setMWMenuBar(MWMenuBar menuBar)
    {
        // Setting the same bar does nothing. The old bar is disconnected before the new one
        // connects, so at most one is connected. Null just detaches.
        if (menuBar != fMenuBar)
        {
            if (fMenuBar != null)
                fMenuBar.disconnect();
            
            fMenuBar = menuBar;
            
            if (fMenuBar != null)
                fMenuBar.connect(this);
        }
    }
    
    public final MWMenuBar getMWMenuBar()
    {
        return fMenuBar;
    }
    
    public void setLayout(LayoutManager mgr)
    {
        // Only MWBorderLayout is installed. A BorderLayout is ignored without error, keeping the
        // current manager. Any other manager, null included, throws.
        if (mgr instanceof MWBorderLayout)
            super.setLayout(mgr);
        else if (!(mgr instanceof BorderLayout))    // a plain BorderLayout is silently ignored
            throw new IllegalArgumentException("MWFrame's layout manager must be MWBorderLayout");
    }
    
    public void addNotify()
    {
        // Registered before the peer exists and removed again in removeNotify. The native calls
        // below come after super.addNotify because they need the window handle.
        PlatformInfo.addPlatformInfoListener(this);
        super.addNotify();
        if (NativeJava.nativeLibraryExists())
        {
            if (PlatformInfo.getPlatform() == 1)
            {
                if (PlatformInfo.getVendor() == 3)
                {
                    NativeJava.enableFrameEvents(this, NativeJava.hWndFromComponent(this));
                } else
                {
                    // Make the frame/component reference available to the native handler
                    NativeJava.addToFrameReferenceTable(this, NativeJava.hWndFromComponent(this));
                }
            }
        }
    }
    
    /**
     * Handles native IME character and mouse wheel messages.
     */
    protected void processNativeEvent(NativeEvent nativeEvent)
    {
        if (NativeEvent.WM_IME_CHAR == nativeEvent.getNativeMessage())
        {
            Component focusOwner = getFocusOwner();
            if (focusOwner != null && focusOwner instanceof MWComponent)
            {
                int ch = nativeEvent.getWParam();
                // wParam is used as both the key code and the character. The char cast keeps only
                // its low 16 bits. The event has time 0 and no modifiers, and it goes straight to
                // processKeyEvent rather than through the event queue. Focus owners that are not
                // MWComponents never see it.
                KeyEvent keyEvent = new KeyEvent(focusOwner, KeyEvent.KEY_PRESSED, 0, 0, ch, (char)ch);
                ((MWComponent)focusOwner).processKeyEvent(keyEvent);
            }
        }
        else if (NativeEvent.WM_MOUSEWHEEL == nativeEvent.getNativeMessage())
        {
            // Walks up from the focus owner through its parents. Only the first MWMouseWheelTarget
            // found gets the event; if there is none, the wheel message is dropped.
            for (Component component = getFocusOwner(); component != null; component = component.getParent())
            {
                if (component instanceof MWMouseWheelTarget) 
                {
                    int wParam = nativeEvent.getWParam();
                    ((MWMouseWheelTarget)component).mouseWheelTurned((wParam >> 16 > 0) ? -3 : 3, wParam & 0xffff);
                    break;
                }
            }
        }
    }
    
    protected void processEvent(AWTEvent e)
    {
        // A NativeEvent never reaches super.processEvent, so ordinary AWT listeners do not see it.
        if (e instanceof NativeEvent)
        {
            processNativeEvent((NativeEvent)e);
        } else
        {
            super.processEvent(e);
        }
    }
    
    public void removeNotify()
    {
        PlatformInfo.removePlatformInfoListener(this);
        super.removeNotify();
    }

    // ComponentListener methods
    public void componentHidden (ComponentEvent e){hideFloaters(null);}
    public void componentMoved (ComponentEvent e){hideFloaters(null);}    
    public void componentResized (ComponentEvent e){hideFloaters(null);}    
    
    public void componentShown (ComponentEvent e)
    {
        hideFloaters(null);
        // Each show hides floaters and restores the connected menu bar.
        if (fMenuBar != null)
            fMenuBar.restore();
    }

    // WindowListener methods
    public void windowActivated(WindowEvent e){fActive = true;}
    public void windowClosed(WindowEvent e){}
    public void windowClosing(WindowEvent e){}
    public void windowDeactivated(WindowEvent e){fActive = false;}
    public void windowDeiconified(WindowEvent e){}
    public void windowIconified(WindowEvent e){}
    public void windowOpened(WindowEvent e){}

    /**
     * One way of telling if a <code>Frame</code> is active or not without invoking JNI every time
     * one wishes to determine if the <code>Frame</code> is active or not.
     *
     * @return <b>true</b> If the <code>Frame</code> is active; otherwise <b>false</b>.
     */

    public boolean isFrameActive()
    {
        // Reflects only activation events; it is false until the first windowActivated.
        return fActive;
    }

    /**
     * Hide any visible floaters except the one that may be passed in as an argument.
     *
     * @param exception The floater owner whose floater stays visible.
     */

    public void hideFloaters(FloaterOwner exception)
    {
        FloaterContainerSupport.hideFloaters(this, exception);
    }

    public void appearanceChanged(PlatformInfoEvent e)
    {
        if (fUsePlatformBG)
        {
            setBackground(Decorations.getColor(fBackgroundType));
            Rectangle rect = getBounds();
            // getBounds gives the frame's position on screen. Zeroing x and y clears the frame's
            // own area, e.g. (0,0,640,480) for a 640x480 frame.
            rect.y = 0;
            rect.x = 0;
            Graphics g = getGraphics();
            g.clearRect(rect.x, rect.y, rect.width, rect.height);
            g.dispose();
            repaint(5);
        }
    }

    /**
     * Sets dimensions of a <code>Frame</code>'s content (the drawing surface) and not the size of the
     * entire <code>Frame</code>'s structure.
     *
     * @param contentWidth new drawing surface (content) width
     * @param contentHeight new drawing surface (content) height
     */

    public void setContentSize(int contentWidth, int contentHeight)
    {
        // Decoration sizes are measured once, on first use, and shared by all frames.
        if (!sOffsetsCalculated)
            calculateOffsets();
            
        // Example: content of 400x300 with decorations adding 8 and 27 gives setSize(408, 327).
        int structureWidth = contentWidth + sStructureWidth;

        int structureHeight;
        // Uses the AWT menu bar from getMenuBar, not fMenuBar.
        if (getMenuBar() != null)
            structureHeight = contentHeight + sStructureMenuHeight;
        else
            structureHeight = contentHeight + sStructureHeight;

        setSize(structureWidth, structureHeight);
    }

    /**
     * Sets dimensions of a <code>Frame</code>'s content (the drawing surface) and not the size of the
     * entire <code>Frame</code>'s structure.
     *
     * @param contentSize new content (drawing surface) size.
     */

    public void setContentSize(Dimension contentSize)
    {
        setContentSize(contentSize.width, contentSize.height);
    }

    /**
     * Sets the location of a <code>Frame</code>'s content (the drawing surface) and not the location of the
     * entire <code>Frame</code>'s structure.
     *
     * @param contentX new drawing surface (content) x coordinate
     * @param contentY new drawing surface (content) y coordinate
     */

    public void setContentLocation(int contentX, int contentY)
    {
        if (!sOffsetsCalculated)
            calculateOffsets();

        // The inverse of getContentLocation. Example: content at (100,80) with insets 4 and 23
        // puts the frame at (96,57).
        int structureX = contentX - sStructureLeftInset;

        int structureY;
        if (getMenuBar() != null)
            structureY = contentY - sStructureMenuTopInset;
        else
            structureY = contentY - sStructureTopInset;

        setLocation(structureX, structureY);
    }

    /**
     * Get the location of a <code>Frame</code>'s content (the drawing surface) and not the location of the
     * entire <code>Frame</code>'s structure.
     *
     * @return Drawing surface (content) location.
     */

    public Point getContentLocation()
    {
        if (!sOffsetsCalculated) calculateOffsets();

        Point contentLocation = getLocation();

        if (getMenuBar() != null)
            contentLocation.translate(sStructureLeftInset, sStructureMenuTopInset);
        else
            contentLocation.translate(sStructureLeftInset, sStructureTopInset);

        return contentLocation;
    }

    private static void calculateOffsets()
    {
        // On platform 0 nothing is measured and all offsets stay 0, so content and frame sizes and
        // locations are equal.
        if (PlatformInfo.getPlatform() != 0)
        {
            // Measure the frame decorations with a temporary frame shown at the edge of or beyond the screen,
            // first without and then with a menu bar
            Frame f = new Frame("");
            Component c = new Panel();
            MenuBar mb = new MenuBar();
            Menu me = new Menu("Tmp");

            Dimension appRect = Toolkit.getDefaultToolkit().getScreenSize();
            
            f.add(c, BorderLayout.CENTER);
            // Keeps the probe frame out of view. Example: on a 1920x1080 screen it sits at
            // (10112,9272) on platform 1, otherwise at (1919,1079).
            if (PlatformInfo.getPlatform() == 1)
                f.setLocation(appRect.width + WAY_OFF_SCREEN, appRect.height + WAY_OFF_SCREEN);
            else
                f.setLocation(appRect.width-1,appRect.height-1);
            f.setSize(100,100); 
            // Sizes are read after the frame is shown, so they include its real decorations.
            f.setVisible(true);
            
            Dimension fSize = f.getSize();
            Dimension cSize = c.getSize();
            Point cLocation = c.getLocation();
            // Example: a 100x100 frame holding a 92x73 panel gives a structure width of 8 and
            // height of 27.
            sStructureWidth = fSize.width-cSize.width;
            sStructureHeight = fSize.height-cSize.height;
            sStructureLeftInset = cLocation.x;
            sStructureTopInset = cLocation.y;
            
            mb.add(me);
            // Resizing and validating again lays the panel out below the menu. Only the height and
            // top inset are taken from this pass.
            f.setMenuBar(mb);
            f.setSize(100, 100);
            f.validate();
            fSize = f.getSize();
            cSize = c.getSize();
            cLocation = c.getLocation();
            sStructureMenuHeight = fSize.height-cSize.height;
            sStructureMenuTopInset = cLocation.y;
            
            f.dispose();
        }
        
        // Set on every platform, so measurement never repeats.
        sOffsetsCalculated = true;
    }

    /**
     * Get a <code>Frame</code>'s structure size.
     *
     * @return Frame structure size.
     */

    public static Dimension getStructureSize()
    {
        if (!sOffsetsCalculated)
            calculateOffsets();
            
        // Always the size without a menu bar.
        return new Dimension(sStructureWidth, sStructureHeight);
    }

    /**
     * Sets the window decoration background type.
     *
     * @param backgroundType Matlab type defined in Decorations.java
     */
     
    public void setBackgroundType(int backgroundType)
    {
        // While fUsePlatformBG is false, the type is only stored; it is applied when that flag is
        // turned back on.
        if (backgroundType != fBackgroundType)
        {
            fBackgroundType = backgroundType;
            if (fUsePlatformBG)
            {
                setBackground(Decorations.getColor(fBackgroundType));
                repaint(5);
            }
        }
    }

    /**
     * Sets whether window background color should be grabbed from platform-specific system colors.
     *
     * @param usePlatformBG If <b>true</b>, grab background colors from platform-specific system colors.
     *                      If <b>false</b>, use default <code>Component</code> background color.
     */
    public void setUsePlatformBG(boolean usePlatformBG)
    {
        if (usePlatformBG != fUsePlatformBG)
        {
            fUsePlatformBG = usePlatformBG;
            if (fUsePlatformBG)
                setBackground(Decorations.getColor(fBackgroundType));
            else
                setBackground(null);    // default which yields Component's background
            repaint(5);
        }
    }

    /**
     * Notifies the <code>Frame</code> that the specified draggable component should start dragging.
     * <code>Frame</code> changes from being unconscious (normal) to being conscious of the currently
     * dragged component.
     *
     * @param dragItem draggable item.
     */

    public void startDrag(DragItem dragItem)
    {
        // While a drag is in progress, update() hides the dragged item around full repaints.
        fDragInProgress = true;
        fCurrentDrag = dragItem;
    }

    /**
     * Notifies the <code>Frame</code> that the draggable component is done dragging.  <code>Frame</code> goes back
     * to being unconscious (normal) of any draggable components.
     */

    public void stopDrag()
    {
        fDragInProgress = false;
        fCurrentDrag = null;
    }

    /**
     * Must run before any other painting. It widens the clip to cover the previous focus owner's
     * outline, so that outline is painted over when focus has moved. It records the current focus
     * owner in fFocus and returns it.
     */
    private Component eraseFocusOutline(Graphics g)
    {
        // Store the current focus owner so we know if focus has changed when repaint happens
        Component focusOwner = getFocusOwner();
        // Erase focus outlines by expanding the clip with the focus
        // outline's bounds before ANY other painting is done (only repaint last focus if focus has changed)
        if (focusOwner != fFocus && fFocus != null)
        {
            Rectangle fbound = MWUtils.getFocusBounds(fFocus);
            if (fbound != null)
            {
                Rectangle clip = g.getClipBounds();           
                // Expand the clip by the focus outline
                clip = MWUtils.unionRect(clip, fbound, clip);                
                g.setClip(clip.x, clip.y, clip.width, clip.height);
            }
        }
        // Store the focus owner so we can paint the outline in
        // after other painting is done.
        fFocus = focusOwner;
        return focusOwner;
    }

    private void drawFocusOutline(Graphics g, Component focusOwner)
    {
        if (focusOwner != null)
        {
            // The outline is two pixels thick and is clipped to the focus bounds. drawRect and
            // drawRoundRect cover width+1 pixels, hence the -1 and -3. Example: bounds 20x10 at
            // x=0 give an outer ring over x 0..19 and an inner ring over x 1..18. The clip on g is
            // left narrowed afterwards.
            Rectangle fbound = MWUtils.getFocusBounds(focusOwner);
            if (fbound != null)
            {
                // Set the clip rect to be only the focus bound
                g.setClip(fbound.x, fbound.y, fbound.width, fbound.height);
                // Set the focus color
                g.setColor(Decorations.getColor(Decorations.SELECTION));
                // Because we're not translating, we need to account for width
                // of the drawRoundRect( )
                if (PlatformInfo.getAppearance() == 0)
                {
                    g.drawRoundRect(fbound.x, fbound.y, fbound.width-1, fbound.height-1, 4, 4);
                    g.drawRoundRect(fbound.x+1, fbound.y+1, fbound.width-3, fbound.height-3, 4, 4);
                }
                else
                {
                    g.drawRect(fbound.x, fbound.y, fbound.width-1, fbound.height-1);
                    g.drawRect(fbound.x+1, fbound.y+1, fbound.width-3, fbound.height-3);
                }
            }
        }    
    }

    /**
     * Paints the frame and draws the focus outline of the focused component.
     *
     * @param g The graphics object to be painted into.
     */
    public void paint(Graphics g)
    {
        // Store the focus owner so we know if focus has changed when repaint happens 
        Component focusOwner = eraseFocusOutline(g);
        // With this appearance, keep track of the last focused component while the frame is active
        if ((PlatformInfo.getAppearance() == 2)
                && (isFrameActive()))
        {
            if (focusOwner != this)
            {
                // The parent of the focus owner's parent may be an MWTextView
                fUnixFocus = focusOwner;
                if (focusOwner != null)
                {
                    Component c = focusOwner.getParent();
                    if (c != null)
                        c = c.getParent();
                    if ((c != null) && (c instanceof MWTextView))
                    {
                        // have MWTextView acquire focus, if it doesn't have it.
                        if (!((MWTextView)c).hasFocus())
                        {
                            // The focus owner gets focus and is then sent a FOCUS_GAINED event
                            // whose source is the MWTextView two levels up.
                            focusOwner.requestFocus();
                            focusOwner.dispatchEvent(new FocusEvent(c, FocusEvent.FOCUS_GAINED));
                        }
                    }
                }
            }
            // Give focus back to the last focused component when the frame itself holds it
            if ((fUnixFocus != null) && (focusOwner == this))
                fUnixFocus.requestFocus();
        }
        // Paint the frame
        super.paint(g);
        // Drawn after super.paint so the outline stays on top of the children.
        drawFocusOutline(g, focusOwner);
    }

    /**
     * Updates only the floater or the focused component when the area to update lies within it;
     * otherwise the whole frame is painted.
     *
     * @param g The graphics object to be painted into.
     */

    public void update(Graphics g)
    {
        Component updatee = null;
        Rectangle updateeRect = null;

        if (!isShowing()) return;
        
        // Check if the update came from a floater
        
        if (getLayout() instanceof MWBorderLayout)
        {
            MWBorderLayout layout = (MWBorderLayout)getLayout();
            
            // With floaters present, a clip that lies inside a floater is repainted through that
            // floater alone.
            if (layout.getFloaterCount() > 0)
            {
                updateeRect = g.getClipBounds();
                updatee = layout.getFloaterContainingRect(updateeRect);

                if (updatee != null)
                {
                    Rectangle r = updatee.getBounds();
                    // Moves the clip into the floater's coordinates. Example: floater at (50,40)
                    // and clip (60,50,10,10) give (10,10,10,10).
                    updateeRect.translate(-r.x, -r.y);  // float update rect to its relative home
                }
            }
        }

        //perform additional checking to see if we can update subcomponents of frame
        //(if no floater has "eaten" this update)
        if (updatee == null)
        {
        	// A focus owner that is the frame itself or is not showing cannot take a partial
        	// update.
        	Component focusOwner = getFocusOwner();
        	
        	//ignore focus owner if it is frame or invisible.
        	if (focusOwner != null && (focusOwner == this || focusOwner.isShowing() == false))
        		focusOwner = null;
        	        		
    		//Walk up focus owner until we find a scroll panel (or frame).
    		if(focusOwner != null)
    		{
    			// Repaints the nearest MWScrollPanel ancestor below the frame. If there is none,
    			// the focus owner itself is repainted.
    			Component parent = focusOwner.getParent();
    			while(parent != null && parent != this)
    			{
    				if(parent instanceof MWScrollPanel)
    				{
    					focusOwner = parent;
    					break;
    				}
    				parent = parent.getParent();
    			}
    		}
        	
        	//if we have a focus owner
            if (focusOwner != null)
            {
                if (updateeRect == null)
                    updateeRect = g.getClipBounds();   
                try
                {
                	//convert to the focus owner's coordinates
                	updateeRect = MWUtils.mapFromComponentToComponent(updateeRect, this, focusOwner);
                	//is it CONTAINED in eachs parents bounds?
                    if (!MWUtils.contains(calculateAperture(focusOwner), updateeRect))
                    {
                    	//if not, then frame must re paint these parts
                    	focusOwner = null;
                    }	
                        
                }
                catch (Exception e)
                {
                    // Any exception while mapping ends the update with nothing painted.
                    return;
                }
            }        	
            updatee = focusOwner; //now effectively equal to focus owner
        }

        if (updatee == null)
        {
            // The drag image is hidden during a full paint and shown again afterwards.
            if (fDragInProgress) fCurrentDrag.setDragVisible(false);    // Hide drag before paint
            
            paint(g);
            
            if (fDragInProgress) fCurrentDrag.setDragVisible(true);     // Show drag after paint
        }
        else
        {
            // If the updatee has no Graphics, nothing is painted.
            Graphics updateeGraphics = updatee.getGraphics();
            if (updateeGraphics != null)
            {
                // The updatee paints into its own Graphics, clipped in its own coordinates. The
                // focus outline is erased and redrawn on the frame's g.
                updateeGraphics.setClip(updateeRect);
                Component focusOwner = eraseFocusOutline(g);
                updatee.update(updateeGraphics);
                drawFocusOutline(g, focusOwner);
                updateeGraphics.dispose();
            }
        }
    }

    /**
     * Returns the part of the component that its ancestors leave visible, in the component's own
     * coordinates. Example: a component of 200x100 whose parent spans (-10,20,150,300) in those
     * coordinates gives (0,20,140,80).
     */
    private static Rectangle calculateAperture(Component component)
    {
        Dimension size = component.getSize();
        Rectangle aperture = new Rectangle(0, 0, size.width, size.height);
        Component parent = component.getParent();
        
        while (parent != null)
        {
            Rectangle parentRect = MWUtils.boundsInOtherComponent(parent, component);
            // Only intersects when this parent cuts into the current aperture.
            if (parentRect.x > aperture.x || parentRect.y > aperture.y
                || parentRect.x + parentRect.width < aperture.x + aperture.width
                || parentRect.y + parentRect.height < aperture.y + aperture.height)
                aperture = aperture.intersection(parentRect);
            parent = parent.getParent();
        }
        
        return aperture;
    }

    public void toFront()
    {
        // A minimized frame is restored before being brought to front.
        if (isMinimized())
            setMinimized(false);

        super.toFront();
    }

    public boolean isMinimized()
    {
        // Asks NativeJava on every call, unlike isFrameActive.
        return NativeJava.isMinimized(this);
    }

    public void setMinimized(boolean minimized)
    {
        NativeJava.setMinimized(this, minimized);
    }

    public boolean isMaximized()
    {
        return NativeJava.isMaximized(this);
    }

    public void setMaximized(boolean maximized)
    {
        NativeJava.setMaximized(this, maximized);
    }

    public Dimension getRestoredSize()
    {
        return NativeJava.getRestoredSize(this);
    }

    public void setRestoredSize(Dimension dim)
    {
        NativeJava.setRestoredSize(this, dim);
    }

    public void setRestoredSize(int width, int height)
    {
        NativeJava.setRestoredSize(this, width, height);
    }

    public Point getRestoredLocation()
    {
        return NativeJava.getRestoredLocation(this);
    }

    public void setRestoredLocation(Point location)
    {
        NativeJava.setRestoredLocation(this, location);
    }

    public void setRestoredLocation(int x, int y)
    {
        NativeJava.setRestoredLocation(this, x, y);
    }
    
}
