package com.mathworks.ide.layout.lowidgets;

import java.io.Serializable;
import java.util.Vector;

/**
 * One node of an LOTreeView: its text, whether it can hold children, its children, and whether
 * it is expanded. The id is the node's item id in the owning tree view.
 */
public class LOTreeViewNode implements Serializable
{
    private String fText;
    private boolean fHasChildren;
    private boolean fExpanded;
    private int fId = -1;
    private LOTreeViewNode fParent;
    private Vector fChildren = new Vector();
    private transient LOTreeView fOwner;

    public LOTreeViewNode(String text, boolean hasChildren)
    {
        fText = text;
        fHasChildren = hasChildren;
    }

    public String getText() {return fText;}

    public boolean getHasChildren() {return fHasChildren;}

    public int getId() {return fId;}

    public void setId(int id) {fId = id;}

    public LOTreeViewNode getParent() {return fParent;}

    public Vector getChildren() {return fChildren;}

    public void add(LOTreeViewNode child)
    {
        child.fParent = this;
        fChildren.addElement(child);
    }

    public void remove(LOTreeViewNode child)
    {
        if (fChildren.removeElement(child))
            child.fParent = null;
    }

    public void setOwner(LOTreeView owner) {fOwner = owner;}

    private LOTreeView getOwner()
    {
        if (fOwner == null && fParent != null)
            return fParent.getOwner();
        return fOwner;
    }

    public boolean isExpanded() {return fExpanded;}

    /**
     * Changes the flag and has the owning tree view show or hide the children.
     */
    public void setExpanded(boolean expanded)
    {
        fExpanded = expanded;
        LOTreeView owner = getOwner();
        if (owner != null)
            owner.setNodeExpanded(this, expanded);
    }
}
