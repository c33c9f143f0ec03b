/*
 * A node of an in-memory tree holding an id, a payload, a parent link and a buffer of child nodes.
 * Depth is derived from the parent once, at construction. The branch, expanded and collapsing
 * flags are plain fields; only the collapsing flag is package-private.
 */
package com.mathworks.mwt.table;

import com.mathworks.util.ObjBuffer;

public class TreeNode
{
    private int fId;
    private Object fData;
    private TreeNode fParent;
    private ObjBuffer fChildren;
    private int fDepth;
    private boolean fBranch;
    private boolean fExpanded;
    private boolean fCollapsing;

    public TreeNode( int theId, TreeNode parent, Object data, boolean isBranch )
    {
        fId = theId;
        fData = data;
        fParent = parent;
        fChildren = new ObjBuffer();
        fChildren.setGrowthMode( 2 );
        if (fParent != null)
        {
            // Depth is fixed here as the parent's depth plus one, so a root is 0, its child 1 and
            // a grandchild 2; there is no setter for parent or depth.
            fDepth =  fParent.getDepth() + 1;
        }
        else
        {
            fDepth = 0;
        }
        fBranch = isBranch;
        fExpanded = false;
    }

    public int getId()
    {
        return fId;
   }

    public TreeNode getParent()
    {
        return fParent;
    }

    /**
     * Hands back the node's own buffer, so changes made through it alter this node's children.
     */
    public ObjBuffer getChildren()
    {
        return fChildren;
    }

    public int getDepth()
    {
        return fDepth;
    }

    public boolean isBranch()
    {
        return fBranch;
    }

    public void setIsBranch( boolean isBranch )
    {
        fBranch = isBranch;
    }

    public boolean isExpanded()
    {
        return fExpanded;
    }

    public void setExpanded( boolean isExpanded )
    {
        fExpanded = isExpanded;
    }

    public Object getData()
    {
        return fData;
    }

    public void setData( Object data )
    {
        fData = data;
    }

    boolean isCollapsing()
    {
        return fCollapsing;
    }

    void setIsCollapsing( boolean value )
    {
        fCollapsing = value;
    }
}
