/*
 * Tree widget on a flat MWTList: each LOTreeViewNode gets an integer id that keys both its list
 * row and its entry in fNodeLookup. Only nodes whose every ancestor is expanded have rows.
 * Expanding adds child rows, recursing into children already expanded, and collapsing removes the
 * descendant rows. The view listens to its own list, so a user twist sets the node's expanded flag
 * and then refreshes icons.
 */
package com.mathworks.ide.layout.lowidgets;

import com.mathworks.mwt.MWImageResource;
import com.mathworks.mwt.MWTList;
import com.mathworks.mwt.MWTListEvent;
import com.mathworks.mwt.MWTListListener;

import java.awt.Dimension;
import java.awt.Image;
import java.util.Hashtable;
import java.util.Vector;

public class LOTreeView extends MWTList implements MWTListListener
{
    private static final String MWT_RES = "/com/mathworks/mwt/resources/";
    private static final int DEFAULT_ROWS = 10;
    private static final int MIN_ROWS = 3;
    private static final int PREF_WIDTH = 175;
    private static final int MIN_WIDTH = 50;
    private static final int LEAF = 0;
    private static final int OPEN = 1;
    private static final int CLOSED = 2;

    private MWImageResource fLeafIcon;
    private MWImageResource fClosedIcon;
    private MWImageResource fOpenIcon;
    private MWImageResource fRootIcon;

    private LOEvents fEvents;

    public LOTreeView()
    {
        super(true, true);
        fLeafIcon = new MWImageResource(MWT_RES + "document.gif");
        fClosedIcon = new MWImageResource(MWT_RES + "folderwin.gif");
        fOpenIcon = new MWImageResource(MWT_RES + "folderwin.gif");
        fRootIcon = new MWImageResource(MWT_RES + "diskwin.gif");
        fNextId = 0;

        fEvents = new LOEvents(this);
        fNextSelectedNodeId = -1;
        addMWTListListener(this);

    }

    /**
     * Top-level nodes in display order; deeper nodes hang off their parents.
     */
    private transient  Vector fTopLevelNodes = new Vector();
    /**
     * Maps an Integer id to its node, for every node registered by addNode or setNodes.
     */
    private transient  Hashtable fNodeLookup = new Hashtable();
    private transient  int fNextId;
    /**
     * Cursor shared by the two selected-node methods; -1 means no walk is in progress.
     */
    private transient int fNextSelectedNodeId;


    public LOEvents getEvents() {return fEvents;}
    /**
     * Unwires the old LOEvents before wiring the new one; passing null just detaches.
     */
    public void setEvents(LOEvents events)
    {
        if (fEvents != null) fEvents.unwireEvents();
        fEvents = events;
        if (fEvents != null) fEvents.wireEvents();
    }


    /**
     * Stores the first selected item id as the cursor and returns its node, or null when nothing
     * is selected.
     */
    public LOTreeViewNode getFirstSelectedNode()
    {
        LOTreeViewNode node = null;
        fNextSelectedNodeId = getFirstSelectedItem();
        if (fNextSelectedNodeId != -1) node = (LOTreeViewNode)fNodeLookup.get(new Integer(fNextSelectedNodeId));
        return node;
    }
    /**
     * If the cursor is -1, the walk restarts from the first selected node, so a call after the end
     * begins again instead of returning null.
     */
    public LOTreeViewNode getNextSelectedNode()
    {
        LOTreeViewNode node = null;
        if (fNextSelectedNodeId == -1)
            node = getFirstSelectedNode();
        else
        {
            fNextSelectedNodeId = getNextSelectedItem(fNextSelectedNodeId);
            if (fNextSelectedNodeId != -1) node = (LOTreeViewNode)fNodeLookup.get(new Integer(fNextSelectedNodeId));
        }

        return node;
    }

    public Dimension getPreferredSize()
    {
        // Ten rows plus 2 pixels; a 16-pixel cell height gives 175 by 162.
        return new Dimension(PREF_WIDTH, DEFAULT_ROWS*(getCellHeight()) + 2);
    }
    public Dimension getMinimumSize()
    {
        return new Dimension(MIN_WIDTH, MIN_ROWS*(getCellHeight()) + 2);
    }

    /**
     * Builds a sample tree: 3 roots with 3 branches each and 3 leaves per branch, 39 nodes in all.
     */
    private void initialPopulate()
    {
        for (int i = 1; i < 4; i++)
        {
            LOTreeViewNode root = addNode("Root " + i, true, (LOTreeViewNode)null);
            for (int j = 1; j < 4; j++)
            {
                LOTreeViewNode branch = addNode("Branch " + j, true, root);
                for (int k = 1; k < 4; k++)
                {
                    addNode("Leaf " + k, false, branch);
                }
            }
        }
    }

    /**
     * Top-level rows are skipped because getIcon and setRootIcon give them the root icon. Rows
     * whose id has no node are skipped too.
     */
    private void updateIcons()
    {
        for (int i = getFirstItem(); i != -1; i = getNextItem())
        {
            LOTreeViewNode n = (LOTreeViewNode)fNodeLookup.get(new Integer(i));
            if (n != null)
            if (n.getParent() != null)
            {
                // A childless node takes the leaf icon, and the expanded flag picks open or
                // closed. A null resource clears the row's icon.
                if (!n.getHasChildren())
                {
                    if (fLeafIcon != null)
                        setItemIcon(i, fLeafIcon.getImage(this));
                    else
                        setItemIcon(i, null);
                }
                else if (n.isExpanded())
                {
                    if (fOpenIcon != null)
                        setItemIcon(i, fOpenIcon.getImage(this));
                    else
                        setItemIcon(i, null);
                }
                else if (!n.isExpanded())
                {
                    if (fClosedIcon != null)
                        setItemIcon(i, fClosedIcon.getImage(this));
                    else
                        setItemIcon(i, null);
                }
            }
        }
    }

    public LOTreeViewNode[] getNodes()
    {
        LOTreeViewNode[] retVal = new LOTreeViewNode[fTopLevelNodes.size()];
        for (int i = 0; i < retVal.length; i++)
            retVal[i] = (LOTreeViewNode)fTopLevelNodes.elementAt(i);
        return retVal;
    }
    /**
     * Clears the lookup, the rows and the ids, then numbers nodes depth-first: top-level A with
     * children a1 and a2, then B, gives A=0, a1=1, a2=2, B=3. Only top-level rows are added here;
     * expanded ones are then expanded so their visible descendants get rows.
     */
    public void setNodes(LOTreeViewNode[] nodes)
    {
        fTopLevelNodes = new Vector();
        fNodeLookup = new Hashtable();
        removeAll();
        fNextId = 0;
        if (nodes != null)
        {
            for (int i = 0; i < nodes.length; i++)
            {
                LOTreeViewNode n = nodes[i];
                n.setId(fNextId++);
                fTopLevelNodes.addElement(n);
                addNodeToHashtable(n);
                add(-1, n.getId(), n.getText(), getIcon(n), n.getHasChildren());
                if (n.isExpanded())
                {
                    setItemTwisted(n.getId(), true);
                    expand(n.getId());
                }
            }
        }
    }

    /**
     * Each child is numbered before recursing into it, so a whole subtree gets consecutive ids
     * right after its root.
     */
    private void addNodeToHashtable(LOTreeViewNode n)
    {
        if (n != null)
        {
            fNodeLookup.put(new Integer(n.getId()), n);
            Vector v = n.getChildren();
            for (int i = 0; i < v.size(); i++)
            {
                ((LOTreeViewNode)v.elementAt(i)).setId(fNextId++);
                addNodeToHashtable((LOTreeViewNode)v.elementAt(i));
            }
        }
    }

    public MWImageResource getRootIcon() {return fRootIcon;}
    /**
     * Top-level rows are the only ones that use the root icon, so they are set here directly
     * before updateIcons refreshes the rest.
     */
    public void setRootIcon(MWImageResource rootIcon)
    {
        fRootIcon = rootIcon;
        for (int i = 0; i < fTopLevelNodes.size(); i++)
        {
            LOTreeViewNode n = (LOTreeViewNode)fTopLevelNodes.elementAt(i);
            setItemIcon(n.getId(), getIcon(n));
        }
        updateIcons();
    }
    public MWImageResource getLeafIcon() {return fLeafIcon;}
    public void setLeafIcon(MWImageResource leafIcon)
    {
        fLeafIcon = leafIcon;
        updateIcons();
    }
    public MWImageResource getOpenIcon() {return fOpenIcon;}
    public void setOpenIcon(MWImageResource openIcon)
    {
        fOpenIcon = openIcon;
        updateIcons();
    }
    public MWImageResource getClosedIcon() {return fClosedIcon;}
    public void setClosedIcon(MWImageResource closedIcon)
    {
        fClosedIcon = closedIcon;
        updateIcons();
    }

    /**
     * The lookup entry, the row and the node id all use the current fNextId, e.g. 5, which then
     * becomes 6; the node id is set last. The row is added under parent.getId(), so the parent
     * must already be numbered, and it is added only if the node is visible.
     */
    public void addNode(LOTreeViewNode node, LOTreeViewNode parent)
    {
        int parentId = -1;
        fNodeLookup.put(new Integer(fNextId), node);
        if (parent != null)
        {
            parent.add(node);
            parentId = parent.getId();
        }
        else
            fTopLevelNodes.addElement(node);

        if (isNodeVisible(node)) add(parentId, fNextId, node.getText(), getIcon(node), node.getHasChildren());
        node.setOwner(this);
        node.setId(fNextId++);
    }
    public LOTreeViewNode addNode(String text, boolean hasChildren, LOTreeViewNode parent)
    {
        LOTreeViewNode node = new LOTreeViewNode(text, hasChildren);
        addNode(node, parent);
        return node;
    }

    /**
     * Visibility and id are read before detaching, since visibility depends on the parent chain.
     * Descendant rows are removed before the node's own row.
     */
    public void removeNode(LOTreeViewNode node)
    {
        if (node != null)
        {
            boolean isVisible = isNodeVisible(node);
            int id = node.getId();
            LOTreeViewNode parent = node.getParent();
            if (parent != null) parent.remove(node);
            else fTopLevelNodes.removeElement(node);
            if (isVisible)
            {
                removeDescendants(id);
                remove(id);
            }
        }
    }

    /**
     * Top-level nodes get the root icon or null. Other nodes are tested for leaf, open and closed
     * in turn, each only when its resource is set, and get null if none applies.
     */
    private Image getIcon(LOTreeViewNode node)
    {
        Image retVal = null;
        if (node != null)
        {
            if (node.getParent() == null)
            {
                if (fRootIcon != null)
                    retVal = fRootIcon.getImage(this);
            }
            else if (!node.getHasChildren() && fLeafIcon != null)
                retVal = fLeafIcon.getImage(this);
            else if (node.isExpanded() && fOpenIcon != null)
                retVal = fOpenIcon.getImage(this);
            else if (!node.isExpanded() && fClosedIcon != null)
                retVal = fClosedIcon.getImage(this);
        }
        return retVal;
    }

    /**
     * A node is visible when it is top-level, or when its parent is expanded and visible; null is
     * never visible. With root R expanded and branch B collapsed, B is visible but a leaf under B
     * is not.
     */
    private boolean isNodeVisible(LOTreeViewNode node)
    {
        boolean isVisible = false;
        if (node != null)
        {
            LOTreeViewNode parent = node.getParent();
            if (parent == null)
                isVisible = true;
            else
            {
                if (parent.isExpanded())
                    isVisible = isNodeVisible(parent);
            }
        }
        return isVisible;
    }

    /**
     * Recurses up to the nearest visible ancestor, then expands the parents on the way back,
     * outermost first.
     */
    public void makeNodeVisible(LOTreeViewNode node)
    {
        if (node != null)
        {
            if (!isNodeVisible(node))
            {
                LOTreeViewNode parent = node.getParent();
                makeNodeVisible(parent);
                if (isNodeVisible(parent))
                {
                    parent.setExpanded(true);
                }
            }
        }
    }

    /**
     * Hidden nodes get no row changes here; their rows are built when an ancestor expands.
     */
    void setNodeExpanded(LOTreeViewNode node, boolean expand)
    {
        if (isNodeVisible(node))
        {
            if (expand)
                expand(node.getId());
            else
                collapse(node.getId());
        }
    }

    /**
     * Adds a row for each child and recurses into expanded children, which restores a previously
     * opened subtree.
     */
    private void expand(int item)
    {
        LOTreeViewNode n = (LOTreeViewNode)fNodeLookup.get(new Integer(item));
        if (n != null)
        {
            Vector v = n.getChildren();
            if (!isItemTwisted(item))
                setItemTwisted(item, true);

            for (int i = 0; i < v.size(); i++)
            {
                LOTreeViewNode child = (LOTreeViewNode)v.elementAt(i);
                add(item, child.getId(), child.getText(), getIcon(child), child.getHasChildren());
                if (child.isExpanded())
                    expand(child.getId());
            }
        }
    }

    /**
     * Node flags are left untouched, so a later expand rebuilds the same rows.
     */
    private void collapse(int item)
    {
        LOTreeViewNode n = (LOTreeViewNode)fNodeLookup.get(new Integer(item));
        if (n != null)
        {
            if (isItemTwisted(item))
                setItemTwisted(item, false);
            removeDescendants(item);
        }
    }
    /**
     * Sets the node's expanded flag and refreshes icons while the list is hidden, showing it again
     * only if it was visible before.
     */
    public void expandItem(MWTListEvent evt)
    {
        int node = evt.getItemId();
        LOTreeViewNode n = (LOTreeViewNode)fNodeLookup.get(new Integer(node));
        boolean wasVisible = isVisible();
        if (wasVisible) setVisible(false);
        if (n != null)
        {
            n.setExpanded(true);
        }
        updateIcons();
        if (wasVisible) setVisible(true);
    } 
    public void collapseItem(MWTListEvent evt)
    {
        int node = evt.getItemId();
        LOTreeViewNode n = (LOTreeViewNode)fNodeLookup.get(new Integer(node));
        boolean wasVisible = isVisible();
        if (wasVisible) setVisible(false);
        if (n != null)
            n.setExpanded(false);
        updateIcons();
        if (wasVisible) setVisible(true);
    } 

    public void scrollList(MWTListEvent evt)
    {

    }
}
