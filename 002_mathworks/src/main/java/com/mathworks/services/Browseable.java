package com.mathworks.services;

/**
 * A node of a tree that a browser can show: what to display, the data it stands for, and its
 * parent, children and siblings.
 */
public interface Browseable
{
    public Object browseableDisplayObject();

    public Object browseableDataObject();

    public Browseable browseableParent();

    public boolean browseableHasChildren();

    public boolean browseableCanHaveChildren();

    public int browseableChildCount();

    public Browseable browseableChild(int n);

    public Browseable[] browseableChildren();

    public Browseable[] browseableNChildren(int start, int number);

    public Browseable browseableNextSibling();

    public Browseable[] browseableNextNSiblings(int n);

    public Browseable browseablePrevSibling();

    public Browseable[] browseablePrevNSiblings(int n);

    public void addBrowseableListener(BrowseableListener l);

    public void removeBrowseableListener(BrowseableListener l);

    /** How many children a browser should fetch at a time. */
    public int browseableChildFetchCount();
}
