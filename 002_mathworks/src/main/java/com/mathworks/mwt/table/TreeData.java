package com.mathworks.mwt.table;

/**
 * Base for tree data models tied to a Table. Subclasses define the tree structure; this class
 * keeps the table reference and a counter for row ids.
 */
public abstract class TreeData
{
    // special constants that the user passes as args
    public final static int NO_ITEM = -1;
    /**
     * Same value as NO_ITEM; which meaning applies depends on the argument position (parent or
     * index).
     */
    public final static int AT_END = -1;

    private Table fTable;
    /**
     * The next id getUniqueId hands out, starting at 0.
     */
    private int fUniqueId;

    public TreeData( Table table )
    {
        fTable = table;
    }

    /**
     * add an item to a tree row under a specific parent; adds at the END
     *
     * @param parent - usually NO_ITEM.  -1 based.
     * @param item - passed
     * @param isBranch - whether or not this node can be a parent; can contain children
     * @return index int the table
     */
    public int addItem( int parent,
        Object item, boolean isBranch )
    {
        // Always appends, because insertItem receives AT_END as the index.
        return insertItem( parent, AT_END, item, isBranch );
    }

    /**
     * NOTE - this is the only one that uses 0 based index!
     *
     * @param parent - usually NO_ITEM.  -1 based.
     * @param index - inserted at this place.  must be between first/last.  0 based.
     * @param item - passed
     * @param isBranch - whether or not this node can be a parent; can contain children
     */
    public abstract int insertItem( int parent, int index, Object item, boolean isBranch );

    /**
     * replace the object in a row with another object
     *
     * @param index - the row of the replace
     * @param item - passed
     */
    public abstract void setItem( int index, Object item );

    /**
     * get the object in a row
     *
     * @param index - the row to return the object in
     * @return the object
     */
    public abstract Object getItem( int index );

    /**
     * set the object at the column and row position passed.
     * Not used in a tree control.
     *
     * @param row - 1 base 0
     * @param column - 1 base 0
     * @param data - passed
     */
    public abstract void setItem( int column, int row, Object data );

    /**
     * return whatever was passed in with that column and row
     * position passed.  Not used in a tree control.
     *
     * @param row - 1 base 0
     * @param column - 1 base 0
     * @return the object
     */
    public abstract Object getItem( int column, int row );

    /**
     * return the maximum depth in the tree, in order to calculate the column width
     *
     * @return the max depth
     */
    public abstract int getMaxDepth();

    /**
     * get the indent of the item in the treeview
     *
     * @param index - the row to get the item from
     * @return the depth upto max level, where the root level is 0
     */
    public abstract int getDepth( int index );

    /**
     * return if the node is expanded.  can have children.
     *
     * @param index - the row of hte node
     * @return whether or not the node is expanded
     */
    public abstract boolean isExpanded( int index );

    /**
     * return if the node is a branch.  can have children.
     *
     * @param index - the row of hte node
     * @return whether or not the node is a branch
     */
    public abstract boolean isBranch( int index );

    /**
     * set if the node is a branch.  in order to change it to
     * a leaf, there must be no kids.
     *
     * @param index - the row of hte node
     * @param branch - whether or not the node is a branch
     */
    public abstract void setBranch( int index, boolean branch );

    /**
     * remove all the node children.  not self.
     *
     * @param index - the row of hte node
     */
    public abstract void removeChildren( int index );

    /**
     * return if the node is a branch and has children.
     *
     * @param index - the row of hte node
     * @return whether or not the node has children
     */
    public abstract boolean hasChildren( int index );

    /**
     * get the parent of the node
     *
     * @param index - the row of the node
     */
    public abstract int getParent( int index );

    /**
     * get the sibling of the node
     *
     * @param index - the row of the node
     */
    public abstract int getNextSibling( int index );

    /**
     * get the children of the node
     *
     * @param index - the row of the node
     */
    public abstract int[] getChildren( int index );

    /**
     * remove all nodes
     */
    public abstract void removeAllItems();

    /**
     * remove a single node and it's kids
     *
     * @param index - the row of the node
     */
    public abstract void removeItem( int index );

    /**
     * expand the node
     *
     * @param index - the row of the node
     */
    public abstract void expandItem( int index );

    /**
     * collapse the node
     *
     * @param index - the row of the node
     */
    public abstract void collapseItem( int index );

    /**
     * get a unique id to highlight the row - not the index.  Must
     * use this because rows are added and changed by the table itself
     * - this id will always stay the same.
     */
    public abstract int getItemId( int index );

    public Table getTable()
    {
        return fTable;
    }

    public void setTable( Table table )
    {
        fTable = table;
    }

    protected int getUniqueId()
    {
        // Post-increment returns the current value and then advances, so after a reset the ids run
        // 0, 1, 2 and so on. Past Integer.MAX_VALUE the counter wraps to negative values.
        return fUniqueId++;
    }

    protected void resetUniqueId()
    {
        // After this, ids restart at 0 and can repeat ids handed out before the reset.
        fUniqueId = 0;
    }
}
