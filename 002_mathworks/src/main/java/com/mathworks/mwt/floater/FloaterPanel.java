package com.mathworks.mwt.floater;

import com.mathworks.mwt.MWBorderLayout;
import com.mathworks.mwt.MWUtils;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

/**
 * Panel-based implementation of the Floater interface; see the interface
 * for the methods implemented here.
 */
public class FloaterPanel extends java.awt.Panel implements Floater
{
    /**
     * Gap in pixels kept between the floater and the window's right and bottom insets.
     */
    private static final int MARGIN = 4;

    private FloaterOwner fFloaterOwner = null;
    private DeactivateHandler fDeactivateHandler = null;

    /**
     * Constructor.  Invokes Panel constructor.
     */
    public FloaterPanel(java.awt.LayoutManager layoutManager)
    {
        super(layoutManager);
    }

    // Defaults to a FlowLayout.
    public FloaterPanel()
    {
        this(new java.awt.FlowLayout());
    }

    /**
     * Paints without first clearing to the background, as the default update would.
     */
    public void update(Graphics g)
    {
        paint(g);
    }

    /**
     * Shows this floater in the top-level window of the given component.
     * component - The component the floater is positioned against.
     * offsetX   - The base offset on the X axis to display the floater from the given component.
     * offsetY   - The base offset on the Y axis to display the floater from the given component.
     */
    public void show(Component component, int offsetX, int offsetY)
    {
        Window applicationFrame = MWUtils.getTopLevelWindow(component);

        // Only MWBorderLayout windows are supported. Otherwise the panel is not added and stays
        // hidden.
        if(applicationFrame.getLayout() instanceof MWBorderLayout) 
        {
            // Add the panel to the window's floating layer.
            applicationFrame.add(this, "Floating", 0);

            // Adjust the location of the floater relative to the window.
            Dimension tooltipDimension = this.getPreferredSize();
            // Position of the component relative to the window's outer corner; the offsets are
            // added to this.
            Point location = getLocationInWindow(component);
            Rectangle r = fitInWindow(applicationFrame, location.x + offsetX,
                                      location.y + offsetY, tooltipDimension.width,
                                      tooltipDimension.height);
            // Bounds must be set before validate so child components are laid out at the final
            // size.
            setBounds(r.x, r.y, r.width, r.height);

            // Validate, in case it has child components.
            validate();

            // Make it visible and ensure proper focus.
            setVisible(true);
            requestFocus();
        }
        else 
        {
            System.out.println("The window containing this component must have");
            System.out.println("an MWBorderLayout for this component to function.");
            System.out.println("It is recommended that you use MWFrame or MWDialog.");
        }

    }

    /**
     * Undo what the 'show' method does.
     */
    public void collapse()
    {
        Window applicationFrame = MWUtils.getTopLevelWindow(this);
        // Captured before removal; getBounds is used afterwards to clear and repaint the old area.
        Rectangle r = getBounds();

        setVisible(false);

        if (applicationFrame != null)
        {
            // Remove the panel from the window.
            applicationFrame.remove(this);

            // Paint over the drawn panel with the background.
            Graphics g = applicationFrame.getGraphics();

            // Clears the area immediately when a Graphics is available. The repaint below still
            // covers the case where it is not.
            if (g != null && applicationFrame.getBackground() != null)
            {
                g.setColor(applicationFrame.getBackground());
                g.fillRect(r.x, r.y, r.width, r.height);
                g.dispose();
            }

            // Repaint the vacated area even when no Graphics was available.
            applicationFrame.repaint(r.x, r.y, r.width, r.height);
        }
    }


    /**
     * Always true, so hideFloaters may collapse this panel.
     */
    public boolean getAutoCollapse()
    {
        return true;
    }


    /**
     * Sets the owner that is notified when this floater auto-collapses.
     */
    public void setFloaterOwner(FloaterOwner floaterOwner)
    {
        fFloaterOwner = floaterOwner;
    }

    public FloaterOwner getFloaterOwner()
    {
        return fFloaterOwner;
    }

    /**
     * Create the window listener for the deactivate message.
     */
    public void addNotify()
    {
        // The handler is tied to the top-level window only while the panel has a peer;
        // removeNotify detaches it.
        fDeactivateHandler = new DeactivateHandler(this);
        MWUtils.getTopLevelWindow(this).addWindowListener(fDeactivateHandler);
        super.addNotify();
    }

    public void removeNotify()
    {
        // Uses the same top-level window lookup as addNotify, so the listener added there is the
        // one removed.
        MWUtils.getTopLevelWindow(this).removeWindowListener(fDeactivateHandler);
        fDeactivateHandler = null;
        super.removeNotify();
    }

    /**
     * Moves the rectangle left or up to fit within maxX and maxY, never right or down. A floater
     * too large for the window gets a negative coordinate. With a height of 200, a bottom inset of
     * 8 and a margin of 4, maxY is 188, so y=150 with height 60 becomes 128.
     */
    private Rectangle fitInWindow(Window w, int x, int y, int width, int height)
    {
        Rectangle floaterRect = new Rectangle(x, y, width, height);
        Rectangle windowRect = w.getBounds();
        Insets windowInsets = w.getInsets();
        int maxY = windowRect.height - windowInsets.bottom - MARGIN;
        int maxX = windowRect.width - windowInsets.right - MARGIN;

        // If there isn't room on the right, scoot left.
        if(floaterRect.x + width > maxX)
            floaterRect.x = maxX - width;

        // If there isn't room below, scoot up.
        if(floaterRect.y + height > maxY)
            floaterRect.y = maxY - height;

        return floaterRect;
    }

    private Point getLocationInWindow(Component component)
    {
        // Begin with location relative to the component's parent.
        Point location = component.getLocation();

        // Walk up the tree, adding the each ancestor's location to
        // the given component's location.
        for(Component ancestor = component.getParent(); ancestor != null && !(ancestor instanceof Window); ancestor = ancestor.getParent() )
        {
            location.x += ancestor.getLocation().x;
            location.y += ancestor.getLocation().y;
        }
        return location;
    }


    /**
     * Collapses the panel when its window loses activation, then notifies the owner, if one is
     * set.
     */
    private static class DeactivateHandler extends WindowAdapter {
        private FloaterPanel panel;

        public void windowDeactivated(WindowEvent e) {
            panel.collapse();
            if (panel.getFloaterOwner() != null)
                panel.getFloaterOwner().floaterAutoCollapsed(panel);
        }

        DeactivateHandler(final FloaterPanel panel) {
            this.panel = panel;
        }
    }
}
