/*
 * Wraps one AWT component placed on a layout surface and keeps a tree of such wrappers that
 * mirrors the component hierarchy. addWrapper and removeWrapper keep three things in step: the
 * parent's sublayer vector, each child's parent link and the real AWT container membership.
 * Radio-button children are also joined to, or detached from, a shared exclusive group. Hit tests,
 * resize handles and rectangle selection all work in base coordinates from getBaseLocation, which
 * sums offsets up to the runtime layer. Glue wrappers register themselves in both ends'
 * fConnections, and buildWrapper picks the wrapper class for a type code.
 */
package com.mathworks.ide.layout;

import com.mathworks.mwt.MWCanvas;
import com.mathworks.mwt.MWCheckbox;
import com.mathworks.mwt.MWExclusiveGroup;
import com.mathworks.mwt.MWExclusiveGroupItem;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;
import java.beans.Beans;
import java.util.Enumeration;
import java.util.Vector;

class LOControlWrapper implements LOWrapperOwner
{
    private Component fControl;     // we don't care if it is a bean or not...
    private int fType;             // control type
    /**
     * Stored flag only; nothing in this class reads it except isSelected, so drawHandles does not
     * consult it.
     */
    private boolean fSelected;
    /**
     * Created lazily on the first addConnection, so it stays null for a wrapper that was never
     * connected.
     */
    private Vector fConnections;    // Vector of LOGlueWrapper

    /**
     * Owning wrapper in the tree, set by addWrapper and cleared by removeWrapper; null for a
     * top-level wrapper, which makes getBaseLocation use the raw component location.
     */
    private LOControlWrapper fParent;
    /**
     * Created lazily with capacity 1 by addWrapper; its order runs in reverse of the AWT child
     * order (see addWrapper).
     */
    private Vector fSublayer;   // Vector of LOControlWrapper of children

    /**
     * Return codes of findResizeHandle; NO_HANDLE is zero, which ptOverResizehandle tests
     * directly.
     */
    static final int NO_HANDLE = 0;
    static final int BR_HANDLE = 1;
    static final int TR_HANDLE = 2;
    static final int TL_HANDLE = 3;
    static final int BL_HANDLE = 4;

    /**
     * Handle geometry in pixels; drawHandles and findResizeHandle both derive their squares from
     * these three values.
     */
    private final static int HANDLE_INSET = 2;
    private final static int HANDLE_OUTSET = 3;
    private final static int HANDLE_SIZE = 5;

    /**
     * Stores the component, selection flag and type code as given; the component may be null, and
     * the parent link, sublayer and connections start null.
     */
    LOControlWrapper(Component theControl, boolean theSelectedStatus, int theType)
    {
        super();

        fSelected = theSelectedStatus;
        fControl = theControl;
        fType = theType;
    }

    int getTop()
    {
        return getBaseLocation().y;
    }
    
    int getLeft()
    {
        return getBaseLocation().x;
    }
    
    /**
     * Edges are in base coordinates; bottom adds the component height, so a control at y 10 with
     * height 20 reports bottom 30.
     */
    int getBottom()
    {
        Point location = getBaseLocation();
        Dimension size = fControl.getSize();
        return (location.y + size.height);
    }
    
    int getRight()
    {
        Point location = getBaseLocation();
        Dimension size = fControl.getSize();
        return (location.x + size.width);
    }
    
    int getControlType()
    {
        return fType;
    }
    
    /**
     * Inclusive on all four edges, so a point on the right or bottom border (left + width) still
     * counts as inside.
     */
    boolean ptInControlRect(Point thePoint)
    {
        Point location = getBaseLocation();
        Dimension size = fControl.getSize();
        int left = location.x;
        int top = location.y;
        int right = left + size.width;
        int bottom = top + size.height;
        
        if ( (thePoint.x >= left) && (thePoint.x <= right)
                && (thePoint.y >= top) && (thePoint.y <= bottom) ) {
            return (true);
        }
        return (false);
    }

    /**
     * Moves the component relative to its AWT parent, not in base coordinates; the translated
     * Point only takes effect once it is written back with setLocation.
     */
    void offsetRect(int theXDelta, int theYDelta)
    {
        Point pt = fControl.getLocation();
        pt.translate(theXDelta, theYDelta);
        fControl.setLocation(pt.x, pt.y);
    }
    
    /**
     * True only when all four edges of the control lie inside the given rectangle, edges
     * inclusive; e.g. the rectangle (0,0,100,100) holds a control spanning x 10..100 but not one
     * reaching 101.
     */
    boolean objInRect(int theLeft, int theTop, int theWidth, int theHeight)
    {
        boolean result = true;
        int right = theLeft + theWidth;
        int bottom = theTop + theHeight;
        
        // make sure each object border is within the rect
        Point location = getBaseLocation();
        Dimension size = fControl.getSize();
        int left = location.x;
        int top = location.y;
        int objRight = left + size.width;
        int objBottom = top + size.height;
        
        if ( (left < theLeft) || (left > right) )
            result = false;
        if ( (objRight < theLeft) || (objRight > right) )
            result = false;
        if ( (objBottom < theTop) || (objBottom > bottom) )
            result = false;
        if ( (top < theTop) || (top > bottom) )
            result = false;
        return (result);
    }
    
    void setControl(Component theControl)
    {
        fControl = theControl;
    }
    
    Component getControl()
    {
        return (fControl);
    }
    
    Object getBean()
    {
        return (getControl());
    }
    
    /**
     * True whenever the component is an AWT Container, whatever its children; a null component
     * gives false.
     */
    final boolean getNeedsLayout()
    {
        if ( (fControl!= null) && (fControl instanceof Container) ) {
            return (true);
        }
        else
            return (false);
    }

    /**
     * Fixed answers for a plain wrapper; isLightweight also feeds isEnclosable.
     */
    boolean isLightweight()
    {
        return (true);
    }
    
    boolean isBean()
    {
        return (false);
    }
    
    boolean isGObject()
    {
        return false;
    }
    
    void setSelected(boolean theSelectedStatus)
    {
        fSelected = theSelectedStatus;
    }
    
    boolean isSelected()
    {
        return (fSelected);
    }
    
    /**
     * Tests the four corner areas in a fixed order (bottom right, top right, top left, bottom
     * left) and returns the first hit, so on a tiny control where areas overlap the earlier corner
     * wins. Each area is HANDLE_SIZE + 1 pixels square because both bounds are inclusive; e.g. for
     * a control at (10,10) sized 40x30 the bottom-right area spans x 48..53 and y 38..43.
     */
    int findResizeHandle(Point thePoint)
    {
        Point location = getBaseLocation();
        Dimension size = fControl.getSize();
        int left = location.x;
        int top = location.y;
        
        // bottom right handle
        int left2 = left + size.width - HANDLE_INSET;
        int top2 = top + size.height - HANDLE_INSET;
        if ( (thePoint.x >= left2)
                && (thePoint.x <= (left2 + HANDLE_SIZE))
                && (thePoint.y >= top2)
                && (thePoint.y <= (top2 + HANDLE_SIZE)) ) {
            return (BR_HANDLE);
        }
        // top right handle
        left2 = left + size.width - HANDLE_INSET;
        top2 = top - HANDLE_OUTSET;
        if ( (thePoint.x >= left2)
                && (thePoint.x <= (left2 + HANDLE_SIZE))
                && (thePoint.y >= top2)
                && (thePoint.y <= (top2 + HANDLE_SIZE)) ) {
            return (TR_HANDLE);
        }
        // top left handle
        left2 = left - HANDLE_OUTSET;
        top2 = top - HANDLE_OUTSET;
        if ( (thePoint.x >= left2)
                && (thePoint.x <= (left2 + HANDLE_SIZE))
                && (thePoint.y >= top2)
                && (thePoint.y <= (top2 + HANDLE_SIZE)) ) {
            return (TL_HANDLE);
        }
        // bottom left handle
        left2 = left - HANDLE_OUTSET;
        top2 = top + size.height - HANDLE_INSET;
        if ( (thePoint.x >= left2)
                && (thePoint.x <= (left2 + HANDLE_SIZE))
                && (thePoint.y >= top2)
                && (thePoint.y <= (top2 + HANDLE_SIZE)) ) {
            return (BL_HANDLE);
        }
        return (NO_HANDLE);
    }
    
    /**
     * Any code other than NO_HANDLE counts as being over a handle.
     */
    boolean ptOverResizehandle(Point thePoint)
    {
        if (findResizeHandle(thePoint) == 0) {
            return (false);
        }
        else {
            return (true);
        }
    }

    /**
     * Fills a HANDLE_SIZE square at each corner in base coordinates with the Graphics' current
     * color. For a control at (10,10) sized 40x30, the top-left square covers 8..12 on both axes
     * and the bottom-right square starts at (47,37).
     */
    void drawHandles(Graphics theGraphics)
    {
        Point location = getBaseLocation();
        Dimension size = fControl.getSize();
        int left = location.x;
        int top = location.y;
        
        // top left handle
        theGraphics.fillRect(left - HANDLE_INSET, top - HANDLE_INSET,
                HANDLE_SIZE, HANDLE_SIZE);
        // top right handle
        theGraphics.fillRect(left + size.width - (HANDLE_SIZE - HANDLE_INSET),
                top - HANDLE_INSET, HANDLE_SIZE, HANDLE_SIZE);
        // bottom left handle
        theGraphics.fillRect(left- HANDLE_INSET,
                top + size.height - (HANDLE_SIZE - HANDLE_INSET),
                HANDLE_SIZE, HANDLE_SIZE);
        // bottom right handle
        theGraphics.fillRect(left + size.width - (HANDLE_SIZE - HANDLE_INSET),
                top + size.height - (HANDLE_SIZE - HANDLE_INSET),
                HANDLE_SIZE, HANDLE_SIZE);
    }
    
    /**
     * Paints the wrapped component into a child Graphics translated and clipped to the component's
     * bounds, which are relative to its AWT parent rather than base coordinates. It is skipped
     * when the bounds miss the clip; a null clip means always draw. The child Graphics is disposed
     * in finally, so it is released even if the component's paint throws.
     */
    void paint(Graphics theGraphics)
    {
        Rectangle clip = theGraphics.getClipBounds();
        if (fControl != null) {
            Rectangle controlBounds = fControl.getBounds();
            if (clip == null || controlBounds.intersects(clip)) {
                Graphics g = theGraphics.create(
                        controlBounds.x, controlBounds.y, controlBounds.width, controlBounds.height);
                // Black is the starting color for the component's own painting.
                g.setColor(Color.black);
                try {
                    fControl.paint(g);
                } finally {
                    g.dispose();
                }
            }
        }
    }
    
    /**
     * Duplicates are not filtered, so registering the same glue twice stores it twice.
     */
    void addConnection(LOControlWrapper theConnection)
    {
        if (fConnections == null)
            fConnections = new Vector();
        fConnections.addElement(theConnection);
    }

    /**
     * removeElement drops only the first matching entry; a null list is left alone.
     */
    void removeConnection(LOControlWrapper theConnection)
    {
        if (fConnections != null)
            fConnections.removeElement(theConnection);
    }

    /**
     * Returns null rather than an empty enumeration when no connection was ever added, so callers
     * must check.
     */
    Enumeration connections()
    {
        Enumeration result = null;
        if (fConnections != null)
            result = fConnections.elements();
        return (result);
    }
    
    void setParent(LOControlWrapper p)
    {
        fParent = p;
    }
    final LOControlWrapper getParent()
    {
        return fParent;
    }
    
    /**
     * A top-level wrapper returns the location relative to its AWT parent. A nested one adds the
     * location of every AWT ancestor up to, but not including, the first RuntimeArea.RuntimeLayer,
     * so a child at (5,5) in a panel at (20,30) gives (25,35). With no such layer in the chain,
     * the sum runs to the root.
     */
    Point getBaseLocation()
    {
        if (getParent() == null) {
            return getControl().getLocation();
        } else {
            // sum up the locations of all ancestors below the runtime layer
            Point ret = getControl().getLocation();
            Component c = getControl().getParent();
            while (c != null) {
                if (c instanceof RuntimeArea.RuntimeLayer) {
                    break;
                }
                Point p = c.getLocation();
                ret.translate(p.x, p.y);
                c = c.getParent();
            }
            return ret;
        }
    }
    
    /**
     * Converts a point from base coordinates into this control's own coordinates by subtracting
     * its base location; p is changed in place.
     */
    void translateFromBaseCoordinates(Point p)
    {
        Point baseLocation = getBaseLocation();
        p.translate(-baseLocation.x, -baseLocation.y);
    }
    
    final Vector getSublayer()
    {
        return fSublayer;
    }
    final void setSublayer(Vector s)
    {
        fSublayer = s;
    }
    
    /**
     * Moves w under this wrapper: it is detached from any former parent, inserted into the
     * sublayer at index (NO_INDEX appends) and added to this wrapper's Container. The AWT index is
     * componentCount - index, so the sublayer runs in reverse: inserting at sublayer index 0 into
     * a container with 3 children puts the component last, at AWT index 3. This wrapper's control
     * must be a Container or the cast throws.
     */
    public void addWrapper(LOControlWrapper w, int index)
    {
        if (w.getParent()!=null) {
            w.getParent().removeWrapper(w);
        }
        if (fSublayer==null) {
            fSublayer = new Vector(1);
        }
        if (index == NO_INDEX) {
            index = fSublayer.size();
        }
        fSublayer.insertElementAt(w, index);
        w.setParent(this);
        Component c = w.getControl();
        Container p = (Container)getControl();
        if (c != null) {
            p.add(c, p.getComponentCount() - index);
            // radio button
            if (w.getControlType() == 12) {
                // Runs after the add, so the new checkbox is already among the container's
                // children when an existing group is looked up.
                addToExclusiveGroup(w, p);
            }
        }
    }
    
    /**
     * Leaves the exclusive group first, then removes the component from whatever AWT parent it
     * has, and finally drops w from the sublayer and clears its parent link.
     */
    public void removeWrapper(LOControlWrapper w)
    {
        // radio button
        if (w.getControlType() == 12) {
            removeFromExclusiveGroup(w);
        }
        Component c = w.getControl();
        if(c != null) {
            Container p = c.getParent();
            p.remove(c);
        }
        if (fSublayer!=null) {
            fSublayer.removeElement(w);
            w.setParent(null);
        }
    }
    
    /**
     * Position in the sublayer, or -1 when w is not a child; the sublayer must already exist.
     */
    public int getIndexOfWrapper(LOControlWrapper w)
    {
        return fSublayer.indexOf(w);
    }
    
    /**
     * Depth-first search by identity: this wrapper is checked first, then each child subtree in
     * sublayer order; the first match or null is returned.
     */
    public LOControlWrapper findWrapper(Object bean)
    {
        LOControlWrapper result = null;
        
        if (bean == getBean())
            result = this;
        else if (fSublayer != null) {
            Enumeration children = fSublayer.elements();
            while (children.hasMoreElements()) {
                LOControlWrapper child = (LOControlWrapper)children.nextElement();
                result = child.findWrapper(bean);
                if (result != null)
                    break;
            }
        }
        return (result);
    }
    
    //
    //  Exclusive checkbox groups do special stuff when adding or removing
    //  radio buttons.
    //
    private static void addToExclusiveGroup(LOControlWrapper w, Container parent)
    {
        // The control is cast to MWCheckbox, and the first group held by any MWExclusiveGroupItem
        // among the container's children is reused.
        MWCheckbox checkbox = (MWCheckbox)w.getControl();
        checkbox.setBehavior(1);
        MWExclusiveGroup group = null;
        
        Component [] comps = parent.getComponents();
        for (int i=0; i < comps.length; i++) {
            if(comps[i] instanceof MWExclusiveGroupItem) {
                group = ((MWExclusiveGroupItem)comps[i]).getGroup();
                if (group!=null) {
                    break;
                }
            }
        }
        
        //
        //  If there is not yet a group...
        //
        if (group==null) {
            // First radio button in this container: it gets a fresh group and becomes the
            // selection if it is checked.
            group = new MWExclusiveGroup();
            checkbox.setGroup(group);
            if (checkbox.getState() ) {
                group.setSelectedItem(checkbox);
            }
        }
        //
        //  If there is already a group
        //
        else {
        // Remembered before joining; a checked newcomer is unchecked and the old selection set
        // again, so adding a button here does not change which one is selected.
        MWExclusiveGroupItem selectedItem = group.getSelectedItem();
            
            checkbox.setGroup(group);
            
            if(selectedItem==null) {
                if (checkbox.getState()) {
                    group.setSelectedItem(checkbox);
                }
            }
            else {
                if (checkbox.getState()) {
                    checkbox.setState(false);
                }
                group.setSelectedItem(selectedItem);
            }
        }
    }
    
    private static void removeFromExclusiveGroup(LOControlWrapper w)
    {
        // Detaches the checkbox from its group and re-applies the previous selection unless this
        // checkbox held it, so the remaining buttons keep their choice.
        MWCheckbox checkbox = (MWCheckbox)w.getControl();
        MWExclusiveGroup group = checkbox.getGroup();
        MWExclusiveGroupItem previouslySelectedItem = null;
        if (group!=null) {
            previouslySelectedItem = group.getSelectedItem();
            checkbox.setGroup(null);
            if ((previouslySelectedItem!=null) && (previouslySelectedItem!=checkbox) ) {
                group.setSelectedItem(previouslySelectedItem);
            }
        }
        checkbox.setBehavior(0);
    }
    
    boolean isEnclosure() {
        // True for three specific type codes only.
        if(fType == 17 || fType == 19 || fType == 64)
            return true;
        else
            return false;
    }
    
    boolean isEnclosable() {
        // Type 29 is enclosable only when isLightweight is true; every type code below 23 or above
        // 63 is enclosable, and the rest of 23..63 is not.
        if((fType == 29 && isLightweight()) || fType < 23 || fType > 63)
            return true;
        else
            return false;
    }
    
    /**
     * Factory from type code and bean. Type 28 yields null, since glue wrappers come from
     * LOGlueWrapper's constructor instead. Type 29 uses the bean's Component view via
     * Beans.getInstanceOf, type 30 shows an InvisibleProxy canvas in place of the bean, types 26
     * and 27 link a GObjectProxy and its GObjectWrapper both ways, and any other code casts the
     * bean to Component directly.
     */
    static LOControlWrapper buildWrapper(int type, Object bean) {
        LOControlWrapper w = null;
        switch (type) {
        case 29:
            Component c;
            c = (Component)Beans.getInstanceOf(bean, java.awt.Component.class);
            w = new LOBeanWrapper(c, bean, false, type);
            break;
        case 28:
            break;
        case 19:
        case 64:
            w = new LOTabWrapper((Component)bean, false, type);
            break;
        case 30: {
            InvisibleProxy proxy = new InvisibleProxy();
            w = new LOBeanWrapper(((Component)proxy), bean, false, type);
            break;
        }
        case 26:
        case 27:
            GObjectProxy proxy = (GObjectProxy)bean;
            w = new GObjectWrapper(proxy, type);
            // Back-link so the proxy can reach its wrapper.
            proxy.setWrapper((GObjectWrapper)w);
            break;
        default:
            c = (Component)bean;
            w = new LOControlWrapper(c, false, type);
        }
        return w;
    }
    
    /**
     * Empty canvas with fixed sizes: it prefers 72x24 pixels and reports an 8x8 minimum.
     */
    private static class InvisibleProxy extends MWCanvas {
        public Dimension getPreferredSize() {
            return new Dimension(72,24);
        }
        public Dimension getMinimumSize() {
            return new Dimension(8,8);
        }
    }
}
