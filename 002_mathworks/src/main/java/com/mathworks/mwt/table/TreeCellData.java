/*
 * Plain holder for one tree row's state: whether it is a branch, expanded or has children, and its
 * indent depth. Fields start as false and 0 until set.
 */
package com.mathworks.mwt.table;

/**
 * Private class for a cell. This is a struct
 */
class TreeCellData
{
    private boolean fBranch;
    private boolean fExpanded;
    private boolean fHasChildren;
    private int fDepth;

    boolean isBranch()
    {
        return fBranch;
    }

    void setBranch(boolean value)
    {
        fBranch = value;
    }

    boolean isExpanded()
    {
        return fExpanded;
    }

    void setExpanded(boolean value)
    {
        fExpanded = value;
    }

    boolean getHasChildren()
    {
        return fHasChildren;
    }

    void setHasChildren(boolean value)
    {
        fHasChildren = value;
    }

    int getDepth()
    {
        return fDepth;
    }

    void setDepth(int value)
    {
        fDepth = value;
    }
}
