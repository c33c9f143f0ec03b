package com.mathworks.mwt.table;

import com.mathworks.util.IntHashtable;
import com.mathworks.util.ObjBuffer;

/**
 * <code>SimpleTreeData</code> implements TreeData in a simple in-memory way.
 *
 * @see TreeNode
 */
public class SimpleTreeData extends TreeData
{
    /**
     * fVisibleItems holds the displayed TreeNodes in table row order, so entry i is the node for
     * table row i. insertIntoTable and removeFromTable keep the two in step.
     */
    private ObjBuffer fVisibleItems = new ObjBuffer();
    /**
     * Top-level nodes in sibling order. Child nodes live in their parent's children buffer.
     */
    private ObjBuffer fItems = new ObjBuffer();
    /**
     * Maps every registered item id to its TreeNode. All id-based lookups go through this table.
     */
    private IntHashtable fItemLookup = new IntHashtable();

    /**
     * Constructor
     */
    public SimpleTreeData(Table table)
    {
        super(table);
    }

    /**
     * Get the maximum depth of the tree
     *
     * @return The largest depth of any visible item in the tree
     */
    public int getMaxDepth()
    {
        // In this class, reads and writes of fVisibleItems lock on the buffer itself. The other
        // two structures are not locked.
        synchronized (fVisibleItems)
        {
            // An empty tree reports depth 0.
            int maxDepth = 0;

            // Iterate through and compute the maximum depth
            for (int i=0; i < fVisibleItems.length(); i++)
            {
                TreeNode node = (TreeNode)fVisibleItems.getAt(i);
                int depth = node.getDepth();
                if (depth > maxDepth)
                    maxDepth = depth;
            }
            return maxDepth;
        }
    }

    /**
     * Get the depth of the specified TreeNode.  0 for top-level
     * items.
     */
    public int getDepth(int itemId)
    {
        TreeNode node = getNode(itemId);
        return node != null ? node.getDepth() : 0;
    }

    /**
     * Is the item expanded
     *
     * @returns false if the item doesn't exist, otherwise the node's
     *          expanded state
     */
    public boolean isExpanded(int itemId)
    {
        TreeNode node = getNode(itemId);
        return node != null ? node.isExpanded() : false;
    }

    /**
     * Is the item a branch (meaning that is has or can have children)
     * @returns  true if it is a branch.
     */
    public boolean isBranch(int itemId)
    {
        TreeNode node = getNode(itemId);
        return node != null ? node.isBranch() : false;
    }

    /**
     * Set whether the item is a branch (or can have children)
     */
    public void setBranch(int itemId, boolean b)
    {
        // Get the node and see whether or not we need to do
        // anything (the value might already be set to the value
        // being set.
        TreeNode node = getNode(itemId);
        // Nothing happens for an unknown id or an unchanged flag. When the flag is turned off, the
        // children are removed first, so the node never becomes a non-branch that still has
        // children.
        if (node != null && node.isBranch() != b)
        {
            // If the item is being turned off, remove all of the
            // item's children
            if (!b) removeChildren(itemId);

            // Set the new value of whether or not the item is
            // a branch.
            node.setIsBranch(b);
        }
    }

    /**
     * Does the specified node have children. This method
     * can be called even if the specified node is not a branch.
     */
    public boolean hasChildren(int itemId)
    {
        TreeNode node = getNode(itemId);
        boolean hasChildren = false;

        if (node != null && node.isBranch())
        {
            // A non-branch always reports false, whatever its children buffer holds.
            hasChildren = node.getChildren().length() > 0;
        }
        return hasChildren;
    }

    /**
     * Get the parent of the specified TreeNode.
     * Returns -1 for top-level items.
     */
    public int getParent(int itemId)
    {
        TreeNode node = getNode(itemId);
        TreeNode parent = node != null ? node.getParent() : null;
        return parent != null ? parent.getId() : -1;
    }

    /**
     * Get the next item at the same level (the
     * next sibiling).
     */
    public int getNextSibling(int itemId)
    {
        int retVal = -1;
        TreeNode node = getNode(itemId);
        if (node != null)
        {
            TreeNode parent = node.getParent();

            // Get the children of parent if it exists, otherwise,
            // get the top-level items buffer
            ObjBuffer children = parent != null ? parent.getChildren()
                : fItems;

            // Attempt to determine our sibiling
            if (children.length() > 1)
            {
                // Determine the index of the node in the children
                int i = 0;
                // This is an identity search that stops at the last slot, so i ends at length-1
                // both when the node is last and when it is absent. Both cases return -1, as does
                // an only child.
                while (i < (children.length() - 1) &&
                    node != children.getAt(i))
                    i++;

                if (i == (children.length() - 1))
                    retVal = -1;
                else
                    retVal = ((TreeNode)children.getAt(i + 1)).getId();
            }
        }
        return retVal;
    }

    /**
     * Get the children of the specified item in an int[] array
     *
     * @param itemId  if -1 specified children will return
     *                list of top-level items
     */
    public int[] getChildren(int itemId)
    {
        // -1 means the top level only when no registered node has id -1. Any other unknown id
        // yields an empty array, and null child entries are reported as -1.
        int[] array;

        TreeNode node = getNode(itemId);
        if (node != null)
        {
            array = new int[node.getChildren().length()];
            for (int i=0; i < array.length; i++)
            {
                TreeNode child = (TreeNode)node.getChildren().getAt(i);
                if (child != null)
                    array[i] = child.getId();
                else
                    array[i] = -1;
            }
        }
        else if (itemId == -1)
        {
            array = new int[fItems.length()];
            for (int i=0; i < array.length; i++)
            {
                TreeNode child = (TreeNode)fItems.getAt(i);
                if (child != null)
                    array[i] = child.getId();
                else
                    array[i] = -1;
            }
        }
        else
            array = new int[0];
        return array;
    }

    /**
     * Get the item (no column)
     */
    public Object getItem(int itemId)
    {
        Object obj = null;
        TreeNode node = (TreeNode)fItemLookup.get(itemId);
        if (node != null)
        {
            obj = node.getData();
        }
        return obj;
    }

    /**
     * Get the item (in a given column)
     */
    public Object getItem(int itemId, int col)
    {
        Object obj = null;
        TreeNode node = (TreeNode)fItemLookup.get(itemId);
        if (node != null)
        {
            // Object[] data holds one value per column. Scalar data exists only in column 0, and
            // other columns read as null.
            if (node.getData() instanceof Object[])
            {
                Object[] data = (Object[])node.getData();
                if (col >= 0 && col < data.length)
                    obj = data[col];
            }
            else if (col == 0)
            {
                obj = node.getData();
            }
        }
        return obj;
    }

    /**
     * Set the item (no column)
     */
    public void setItem(int itemId, Object obj)
    {
        TreeNode node = (TreeNode)fItemLookup.get(itemId);
        if (node != null)
        {
            node.setData(obj);

            // -2 means the node has no table row, for example under a collapsed ancestor. Then
            // only the node is updated.
            int row = getIndex(node);
            TableData data = getTable().getData();
            if (row != -2 && data != null)
            {
                if (obj instanceof Object[])
                {
                    Object[] objects = (Object[])obj;
                    for (int i=0; i < objects.length; i++)
                    {
                        // Elements beyond the table width are kept only in the node's array.
                        if (i >= data.getWidth()) return;
                        data.setData(row, i, objects[i]);
                    }
                }
                else
                {
                    data.setData(row, 0, obj);
                }
            }
        }
    }

    /**
     * Set the item (in a given column)
     */
    public void setItem(int itemId, int col, Object obj)
    {
        TreeNode node = (TreeNode)fItemLookup.get(itemId);
        if (node != null)
        {
            if (node.getData() instanceof Object[])
            {
                Object[] data = (Object[])node.getData();
                if (col >= 0 && col < data.length)
                    data[col] = obj;
            }
            else if (col == 0)
            {
                node.setData(obj);
            }

            int row = getIndex(node);
            TableData data = getTable().getData();
            // The table cell is written whether or not the node's own data took the value above.
            if (row != -2 && data != null)
            {
                data.setData(row, col, obj);
            }
        }
    }

    /**
     * Insert a new item under the specified parent
     *
     * @param  itemId  id of the parent (-1 will make it a top-level item)
     * @param  index  index to insert at (-1 appends)
     * @param  obj  the new item to insert
     * @param  groupItem  whether or not it contains children
     * @return the id of the newly inserted item
     */
    public int insertItem(int itemId,
                          int index,
                          Object obj,
                          boolean groupItem)
    {
        // An id with no node gives a null parent, so the item goes into the top-level list.
        TreeNode parent = getNode(itemId);
        TreeNode node = new TreeNode(getUniqueId(),
                                     parent,
                                     obj,
                                     groupItem);
        ObjBuffer children = parent != null ? parent.getChildren() : fItems;
        // -1 has to become a real position before the insert, so the index == 0 tests below see
        // the final slot.
        if (index == -1) index = children.length();
        children.insert(index, node);

        // Add the newly inserted node to the item list
        fItemLookup.put(node.getId(), node);

        // If the node is visible, insert it into the table data
        if (isNodeVisible(node))
        {
            // If it is the root node, just insert it at the beginning of the
            // table.  Otherwise, let's do the appropriate thing by finding
            // the node at the index before the insertion point.
            if (index == 0 && parent == null)
            {
                insertIntoTable(0, node);
            }
            else if (index == 0)
            {
                // A first child gets the row directly below its parent.
                int parentIdx = getIndex(parent);
                insertIntoTable(parentIdx + 1, node);
            }
            else
            {
                // Get the node above the current node
                TreeNode sibling = (TreeNode)children.getAt(index - 1);

                // If the node is still a branch and expanded, the node should
                // actually be inserted after all of its descendants.
                if (sibling.isBranch() && sibling.isExpanded())
                {
                    // Update the sibling node to be the last descendant node.
                    TreeNode[] descendants = getVisibleDescendants(sibling);
                    // The new row must follow the previous sibling's whole visible subtree. For
                    // example, with the sibling at row 4 and 3 visible descendants in rows 5 to 7,
                    // the new node goes to row 8.
                    if (descendants.length > 0)
                        sibling = descendants[descendants.length-1];
                }

                // Get the index of the sibling and insert a row just below
                // the sibling.
                int siblingIdx = getIndex(sibling);
                insertIntoTable(siblingIdx + 1, node);
            }
        }
        else
        {
            // If it is not visible then the parents may have moved, so lets
            // repaint if the parent is visible.

            if (itemId != -1 && isNodeVisible(parent))
                getTable().repaint();
        }

        // Ids come from getUniqueId, and this one is now registered in fItemLookup.
        return node.getId();
    }

    /**
     * Remove the children of a node.
     *
     * @param  itemId  the top-level parent item to remove items from.
     */
    public void removeChildren(int itemId)
    {
        // Ids are snapshotted first because removeItem deletes from the live children buffer, and
        // walking that buffer directly would skip entries.
        int[] childrenIds = getChildren(itemId);
        for (int i=0; i < childrenIds.length; i++)
            removeItem(childrenIds[i]);
    }

    /**
     * Recursively removes the items from the passed in node.
     * An expanded descendant node will get its children removed
     * using this method.
     *
     * @param  node  TreeNode to remove.
     */
    private void removeNodeChildren(TreeNode node)
    {
        // Get the children of the node specified
        ObjBuffer children = node.getChildren();

        // Remove all the children of the node specified
        int len = children.length();
        // Only expanded branches are recursed into, and collapsed subtrees are just detached with
        // their parent. Neither fItemLookup nor the table is touched here, so removeAllItems
        // clears those itself.
        for (int i=0; i < len; i++)
        {
            TreeNode cNode = (TreeNode)children.getAt(i);
            if (cNode != null && cNode.isBranch() && cNode.isExpanded())
                removeNodeChildren(cNode);
        }
        children.delete(0, len);
    }

    /**
     * Remove all of them items.
     */
    public void removeAllItems()
    {
        // Remove all of the nodes from the visible root items (quickly and
        // without traversing).  We visit each of the visible items and
        // recursively remove all of their respective children, then we
        // wipe out the visible items.
        synchronized (fVisibleItems)
        {
            // Only visible items are walked here. Collapsed subtrees go away when their ancestors'
            // children are deleted.
            for (int i=0; i < fVisibleItems.length(); i++)
            {
                TreeNode node = (TreeNode) fVisibleItems.getAt(i);
                removeNodeChildren(node);
            }
            fVisibleItems.delete(0, fVisibleItems.length());
        }

        // Remove all of the nodes from the root items
        fItems.delete(0, fItems.length());

        // Clear the item lookup table
        fItemLookup.clear();

        // Remove rows from the table
        getTable().getData().setHeight(0);
    }

    /**
     * Remove the specified item
     */
    public void removeItem(int id)
    {
        // Descendant rows are removed before the node's own row, so getIndex(node) still finds it.
        // Passing true also drops their lookup entries instead of writing row values back.
        TreeNode node = getNode(id);
        if (node != null)
        {
            // If removing a visible node, simply get the children and the
            // parent and remove those items from the displayed / internal
            // list

            if (isNodeVisible(node))
            {
                // Remove all children that are displayed from this node
                removeDescendantsFromTable(node, true);

                // Remove the node
                int index = getIndex(node);
                removeFromTable(index, index + 1, true);
            }

            // Drop the lookup entries of all descendants, shown or not
            removeDescendantsFromLookup(node);

            // Now that we've removed it from the table, remove it from the
            // table of hard items
            if (fItemLookup.containsKey(id))
                fItemLookup.remove(id);

            // Now remove it from its parent, which would be the top-level
            // items if there is no parent

            ObjBuffer children = node.getParent() != null
                ? node.getParent().getChildren()
                : fItems;

            int len = children.length();
            int i = 0;
            // This is an identity search, so an equal but distinct object in the buffer is not
            // removed.
            while (i < len && children.getAt(i) != node)
                i++;

            if (i < len)
                children.delete(i, i+1);
        }
    }

    /**
     * Expand the item
     */
    public void expandItem(int id)
    {
        // Only expand it if we are not already expanded
        TreeNode node = getNode(id);
        // Rows are inserted only when the node itself is shown. For a hidden node only the flag
        // flips, and its subtree appears when an ancestor is expanded, because
        // getVisibleDescendants follows expanded flags.
        if (node != null && node.isBranch() && !node.isExpanded())
        {
            if (isNodeVisible(node))
                insertDescendantsIntoTable(node);

            // Set the expanded attribute to true
            node.setExpanded(true);
        }
    }

    /**
     * Collapse the item
     */
    public void collapseItem(int id)
    {
        // Only collapse if we are already expanded
        TreeNode node = getNode(id);
        // removeDescendantsFromTable acts only on an expanded branch, so setExpanded(false) has to
        // come after it.
        if (node != null && node.isBranch() && node.isExpanded())
        {
            if (isNodeVisible(node))
            {
                // Set the flag to say we are collapsing.  This is so when
                // isItemVisible looks at node's parents this one is known
                // to be unexpanded.
                node.setIsCollapsing(true);
                // The rows are removed without dropping items, so each row's current values are
                // copied back into its node first.
                removeDescendantsFromTable(node);
                node.setIsCollapsing(false);
            }

            // A hidden node only flips its flag. Its rows were never in the table.
            node.setExpanded(false);
        }
    }

    /**
     * Get the item id at the specified index
     *
     * @param  index  index to check
     * @returns the item id (-1 if no item exists at the index)
     */
    public int getItemId(int index)
    {
        int id = -1;
        TreeNode node = getVisibleNode(index);
        if (node != null) id = node.getId();
        return id;
    }

    /**
     * Get the row number of the specified item
     *
     * @param   id  item id
     *
     * @returns -2 if item doesn't exist. (If its parents are not
     *          expanded then this method will return -2)
     */
    public int getItemIndex(int id)
    {
        // -2 covers both an unknown id and a node that has no table row.
        TreeNode node = getNode(id);
        return getIndex(node);
    }

    /**
     * Returns whether the item is visible or not.
     *
     * @param   id  item id
     * @returns whether the item is visible
     */
    public boolean isItemVisible(int id)
    {
        // Beyond isNodeVisible, a node is rejected while any ancestor is collapsing, so rows in
        // the middle of a collapse report invisible.
        boolean visible = false;

        // Grab the node
        TreeNode node = getNode(id);

        // Check to make sure that we should bother with all of this
        if (node != null && isNodeVisible(node))
        {
            // Loop through the parents and find at least one parent that is not
            // expanded.
            do
            {
                node = node.getParent();
            }
            while (node != null && node.isExpanded() && !node.isCollapsing());

            // If we reached parent == null, then all ancestors were expanded
            // so we can return true because we are marked visible and in the
            // visible list.
            if (node != null && (!node.isExpanded() || node.isCollapsing()))
            {
                visible = false;
            }
            else
            {
                visible = true;
            }
        }

        return visible;
    }

    /**
     * Get the index of the specifed item in the visible list. This
     * method will return -2 if the item isn't visible.
     *
     * @return  the index of the item in the visible items list
     *          -2 if the item isn't visible.
     */
    private int getIndex(TreeNode node)
    {
        // -2 is returned for null or for a node that is absent from the visible list. The search
        // is linear and by identity.
        int index = -2;
        if (node != null)
        {
            int i=0;
            synchronized (fVisibleItems)
            {
                while (i < fVisibleItems.length() &&
                    node != fVisibleItems.getAt(i))
                {
                    i++;
                }

                if (i < fVisibleItems.length())
                    index = i;
            }
        }
        return index;
    }

    /**
     * Get the visible descendants of the specified TreeNode.  This will
     * traverse through and grab the children of the specified TreeNode.
     * In the case that they are branches that are collapsed, the children
     * will not be traversed.
     */
    private TreeNode[] getVisibleDescendants(TreeNode startNode)
    {
        // Descendants come out in pre-order, which matches their table rows. For example, A with
        // children B (expanded, children C and D) and E yields B, C, D, E.
        ObjBuffer children = new ObjBuffer();
        getVisibleDescendantsHelper(startNode, children);
        TreeNode[] array = new TreeNode[children.length()];
        children.copyInto(0, array.length, array, 0);
        return array;
    }

    /**
     * Helper to recursively get the visible descendants of the
     * specified TreeNode.  Because of recursion the ObjBuffer must
     * be passed between methods.
     */
    private void getVisibleDescendantsHelper(TreeNode startNode,
        ObjBuffer nodes)
    {
        // Traverse through each of the children
        for (int i=0; i < startNode.getChildren().length(); i++)
        {
            // Get the child and if it exists then add it and traverse its
            // children if they are visible.
            TreeNode child = (TreeNode)startNode.getChildren().getAt(i);
            // Null slots in a children buffer are skipped and take no row.
            if (child != null)
            {
                nodes.append(child);
                if (child.isBranch() && child.isExpanded())
                    getVisibleDescendantsHelper(child, nodes);
            }
        }
    }

    /**
     * Insert child node(s) into the table.
     */
    private void insertDescendantsIntoTable(TreeNode node)
    {
        if (node != null)
        {
            // Get the index of the node to insert children below
            int index = getIndex(node);
            // A node without a row has no place to put child rows, so nothing is inserted.
            if (index == -2) return;

            // Make sure the children can be inserted immediately after
            // the specified node.
            index++;

            // Calculate the children that need to be inserted
            TreeNode[] children = getVisibleDescendants(node);
            if (children.length > 0)
                insertIntoTable(index, children);
        }
    }

    /**
     * Remove children nodes and any sub-trees from the table
     */
    private void removeDescendantsFromTable(TreeNode node)
    {
        removeDescendantsFromTable(node, false);
    }

    /**
     * Remove children nodes and any sub-trees from the table
     */
    private void removeDescendantsFromTable(TreeNode node,
        boolean removeItemFromTable)
    {
        // Check to make sure the node is expanded and that it is a branch
        if (node.isBranch() && node.isExpanded())
        {
            // Get all descendants of the node that we are collapsing
            TreeNode[] descendants = getVisibleDescendants(node);
            // This relies on the visible descendants being contiguous under the node. For example,
            // a node at row 2 with 3 descendants clears rows 3 to 5, with end 6 exclusive.
            if (descendants.length > 0)
            {
                // The descendants occupy the rows directly below the node
                int start = getIndex(node) + 1;
                int end = start + descendants.length;
                removeFromTable(start, end, removeItemFromTable);
            }
        }
    }

    /**
     * Insert the specified node at the specified index into the table
     */
    private void insertIntoTable(int index, TreeNode node)
    {
        insertIntoTable(index, new TreeNode[] {node});
    }

    /**
     * Inserting a tree node into the visible items list and to the table
     */
    private void insertIntoTable(int index, TreeNode[] node)
    {
        TableData data = getTable().getData();

        // Insert the tree node into the visible items list
        synchronized (fVisibleItems)
        {
            // The visible list and the table rows both change at the same index, which keeps row i
            // matched to fVisibleItems entry i.
            fVisibleItems.insert(index, node);
        }

        // Insert the additional row into the table and set the data
        data.addRows(index, node.length);

        // Set the row's data
        for (int n=0; n < node.length; n++)
        {
            if (node[n].getData() instanceof Object[])
            {
                Object[] nodeArray = (Object[])node[n].getData();
                // An array fills at most min(table width, array length) columns. Scalar data goes
                // to column 0.
                for (int i=0; i < data.getWidth() && i < nodeArray.length; i++)
                {
                    data.setData(index + n, i, nodeArray[i]);
                }
            }
            else
                data.setData(index + n, 0, node[n].getData());
        }
    }

    /**
     * Remove from the table the specified index and any descendants
     */
    private void removeFromTable(int start, int end)
    {
        removeFromTable(start, end, false);
    }

    /**
     * Remove from the table the specified index and any descendants
     */
    private void removeFromTable(int start, int end,
        boolean removeItemFromTable)
    {
        TableData data = getTable().getData();

        // Now do the actual removal from our visible list and from the table
        for (int i=start; i < end; i++)
        {
            // Nodes must be read before fVisibleItems.delete below, while index i still maps to
            // them. end is exclusive.
            TreeNode node = getVisibleNode(i);
            if (removeItemFromTable)
            {
                if (fItemLookup.containsKey(node.getId()))
                    fItemLookup.remove(node.getId());
            }
            else
            {
                // Keep the node's data in sync with the table before
                // its rows go away
                if (node.getData() instanceof Object[])
                {
                    // The node's array is updated in place, so edits made in the table survive a
                    // collapse and a later expand.
                    Object[] nodeArray = (Object[]) node.getData();
                    for (int j=0; j < nodeArray.length && j < data.getWidth(); j++)
                    {
                        nodeArray[j] = data.getData(i, j);
                    }
                }
                else
                {
                    node.setData(data.getData(i, 0));
                }
            }
        }

        // Remove the rows from the visible item list
        synchronized (fVisibleItems)
        {
            // The visible list shrinks before the table, over the same half-open range [start,
            // end).
            fVisibleItems.delete(start, end);
        }

        // Remove the rows from the table
        data.removeRows(start, end - start);
    }

    /**
     * Is the node visible (all of its ancestors are expanded).
     */
    private boolean isNodeVisible(TreeNode node)
    {
        // This walks the ancestors and ignores fVisibleItems. Any collapsed ancestor makes the
        // node hidden.
        boolean found = false;

        // If we have a parent then make sure it is expanded.  If its expanded
        // see if its parent is also expanded.  This should only recurse back
        // to where the node is expanded from a root item.
        TreeNode parent = node.getParent();
        if (parent != null && parent.isExpanded())
        {
            found = isNodeVisible(parent);
        }

        // A top-level node is always visible.
        else if (parent == null)
        {
            found = true;
        }

        return found;
    }

    /**
     * Get the node for the specified item index
     */
    private TreeNode getVisibleNode(int index)
    {
        TreeNode node = null;
        synchronized (fVisibleItems)
        {
            if (index >= 0 && index < fVisibleItems.length())
            {
                node = (TreeNode)fVisibleItems.getAt(index);
            }
        }
        return node;
    }

    /**
     * Get the node for the specified item id
     */
    private TreeNode getNode(int id)
    {
        return (TreeNode)fItemLookup.get(id);
    }

    /**
     * Remove the lookup entries of every descendant of the specified node
     */
    private void removeDescendantsFromLookup(TreeNode node)
    {
        ObjBuffer children = node.getChildren();
        for (int i=0; i < children.length(); i++)
        {
            TreeNode child = (TreeNode)children.getAt(i);
            if (child != null)
            {
                if (fItemLookup.containsKey(child.getId()))
                    fItemLookup.remove(child.getId());
                removeDescendantsFromLookup(child);
            }
        }
    }

    /**
     * Both item buffers and the lookup table end up empty, while the table keeps height rows for
     * setAt to fill.
     */
    public void setHeight(int height)
    {
        getTable().getData().setHeight(height);
        fItems.setSize(height);
        fItems.setSize(0);
        fVisibleItems.setSize(height);
        fVisibleItems.setSize(0);
        // The capacity is 1.5 times the height, truncated. For example, 7 gives 10.
        fItemLookup = new IntHashtable((int)((float)height*1.5));
    }

    /**
     * The node is always top-level. Table rows are written in place rather than added, so row
     * index must already exist, as setHeight provides.
     */
    public void setAt(int index, Object obj, boolean isBranch)
    {
        TreeNode node = new TreeNode(getUniqueId(), null, obj, isBranch);

        // Insert the node into the list of children
        fItems.insert(index, node);
        fItemLookup.put(node.getId(), node);

        TableData data = getTable().getData();

        synchronized (fVisibleItems)
        {
            fVisibleItems.insert(index, node);
        }

        // Set the tree node's data in the table
        if (obj instanceof Object[])
        {
            Object[] objects = (Object[])obj;
            for (int i=0; i < data.getWidth(); i++)
            {
                // An array shorter than the table width leaves the remaining columns untouched.
                if (i >= objects.length) return;
                data.setData(index, i, objects[i]);
            }
        }
        else
        {
            data.setData(index, 0, obj);
        }
    }
}
