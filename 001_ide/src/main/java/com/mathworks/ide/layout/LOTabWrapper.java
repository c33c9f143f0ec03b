/*
 * Wraps a component with several subpanels, which must implement SubpanelOwner, and keeps one
 * child list per subpanel in fTabLayers. The inherited sublayer always points at the list for the
 * current subpanel. The constructor selects subpanel 0 and registers as SubpanelListener, and each
 * index change swaps the sublayer. As a result, addWrapper, removeWrapper and the inherited
 * findWrapper only see children of the shown subpanel.
 */
package com.mathworks.ide.layout;

import com.mathworks.ide.layout.lowidgets.SubpanelEvent;
import com.mathworks.ide.layout.lowidgets.SubpanelListener;
import com.mathworks.ide.layout.lowidgets.SubpanelOwner;

import java.awt.Component;
import java.awt.Container;
import java.awt.Point;
import java.util.Vector;

/**
 * Used to wrap TabbedPanes, TreeTables, or other components that have similar behaviors to TPs.
 * 
 * @see LOControlWrapper
 */
class LOTabWrapper extends LOControlWrapper implements SubpanelListener {
    private Vector fTabLayers; // Vector of Vector of LOControlWrappers. Vector of children layers
    
    LOTabWrapper(Component c, boolean selectedStatus, int type) {
        super(c, selectedStatus, type);
        SubpanelOwner tabbedPane = (SubpanelOwner)c;
        
        // One empty child list per subpanel at construction.
        int tabCount = tabbedPane.getSubpanelCount();
        fTabLayers = new Vector(tabCount);
        for (int i = 0; i < tabCount; i++)
            fTabLayers.addElement(new Vector(1));
        setCurLayer(0);
        
        tabbedPane.addSubpanelListener(this);
    }
    
    Vector getTabLayers() {
        return fTabLayers;
    }
    
    /**
     * An index of -1 means the owner's current subpanel. Before switching, the list count is
     * brought to the subpanel count: extra lists are removed from the end and missing ones
     * appended empty. E.g. 5 lists and 3 subpanels removes the element at position 3 twice.
     */
    void setCurLayer(int index) {
        SubpanelOwner tabbedPane = (SubpanelOwner)getControl();
        if (index == -1) index = tabbedPane.getSubpanelIndex();
        int tabCount = tabbedPane.getSubpanelCount();
        int layerCount = fTabLayers.size();
        if (tabCount < layerCount) {
            for (int i = tabCount; i < layerCount; i++)
                fTabLayers.removeElementAt(tabCount);
        }
        else if (tabCount > layerCount) {
            for (int i = layerCount; i < tabCount; i++)
                fTabLayers.addElement(new Vector(1));
        }
        setSublayer((Vector)fTabLayers.elementAt(index));
    }
    
    /**
     * Works like the base version but on the current tab's list. The component goes into that
     * subpanel's Container, found by the list's position in fTabLayers, at componentCount - index,
     * so child order runs in reverse of the list. Radio buttons get no exclusive-group handling
     * here.
     */
    public void addWrapper(LOControlWrapper w, int index) {
        if (w.getParent()!=null) 
            w.getParent().removeWrapper(w);
        
        Vector children = getSublayer();
        if (children==null) {
            children = new Vector(1);
            setSublayer(children);
        }
        if (index == NO_INDEX) index = children.size();
        children.insertElementAt(w, index);
        w.setParent(this);
        
        Component child = w.getControl();
        if (child != null) {
            int tabIndex = fTabLayers.indexOf(children);
            Container tabbedPane = ((SubpanelOwner)getControl()).getSubpanel(tabIndex);
            tabbedPane.add(child, tabbedPane.getComponentCount() - index);
        }
    }
    
    public void removeWrapper(LOControlWrapper w) {
        // Ignores wrappers with another parent, and only the current layer's list is searched.
        if (w.getParent() != this) return;
        
        Vector children = getSublayer();
        if (children==null) return;
        children.removeElement(w);
        w.setParent(null);
        
        Component child = w.getControl();
        if(child != null) child.getParent().remove(child);
    }
    
    /**
     * After the base conversion, this also subtracts the location of the current subpanel and of
     * each Container between it and the tabbed component, leaving the point in the subpanel's own
     * coordinates.
     */
    void translateFromBaseCoordinates(Point p) {
        super.translateFromBaseCoordinates(p);
        
        SubpanelOwner tabbedPane = (SubpanelOwner)getControl();
        Component curTab = tabbedPane.getSubpanel(tabbedPane.getSubpanelIndex());
            
        Point tabLocation = curTab.getLocation();
        p.translate(-tabLocation.x, -tabLocation.y);
        
        for (Component parent = curTab.getParent(); parent != null && parent != (Container)tabbedPane; parent = parent.getParent()) {
            Point parentLoc = parent.getLocation();
            p.translate(-parentLoc.x, -parentLoc.y);
        }
    }
    
    /**
     * Invoked when the subpanel index is changed.
     * @param e the event data for this change in subpanel index.
     */
    public void subpanelIndexChanged(SubpanelEvent e) {
        // Keeps the sublayer in step with the shown subpanel.
        setCurLayer(e.getSubpanelIndex());
    }

}
