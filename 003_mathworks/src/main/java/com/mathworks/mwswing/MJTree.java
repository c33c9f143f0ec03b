package com.mathworks.mwswing;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Rectangle;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.event.MouseInputAdapter;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

/**
 * A basic tree with enhancements
 */
public class MJTree extends JTree
{
    /**
     * Shows the cell-viewer popup for clipped rows, and applies right-click selection when
     * enabled.
     */
    private static class LocalMouseListener extends MouseInputAdapter
    {
        private MJTree owner;

        public void mousePressed(MouseEvent e)
        {
            // Any press hides the viewer. Resetting fViewerRow makes the next move re-evaluate the
            // row under the pointer.
            if (owner.fCellViewer != null && owner.fCellViewer.isVisible())
            {
                owner.fCellViewer.setVisible(false);
                owner.fViewerRow = -1;
            }


            if (owner.fRightSelectionEnabled && SwingUtilities.isRightMouseButton(e))
            {
                int row = owner.getRowForLocation(e.getX(), e.getY());

                // A right-click outside every row leaves the selection unchanged.
                if (row == -1)
                {
                    return;
                }

                int lead = owner.getLeadSelectionRow();

                // Ctrl toggles the row and Shift extends from the lead row. A plain right-click
                // selects the row only if it is not already selected, so right-clicking inside a
                // multi-row selection keeps it.
                if (e.isControlDown())
                {
                    if (owner.isRowSelected(row))
                    {
                        owner.removeSelectionInterval(row, row);
                    }
                    else
                    {
                        owner.addSelectionInterval(row ,row);
                    }
                }
                else if (e.isShiftDown() && lead != -1)
                {
                    // Replaces the selection with the range between the lead row and this row, in
                    // either order.
                    owner.setSelectionInterval(lead, row);
                }
                else if (!owner.isRowSelected(row))
                {
                    // Single click on right mouse should never deselect row
                    owner.setSelectionInterval(row, row);
                }
            }
        }

        public void mouseMoved(MouseEvent e)
        {
            if (owner.fCellViewer == null)
            {
                return;
            }

            int row = owner.getRowForLocation(e.getX(), e.getY());

            // Work is done only when the pointer reaches a different row, with -1 meaning no row.
            // Moving within one row does nothing.
            if (row != owner.fViewerRow)
            {
                if (row == -1)
                {
                    if (owner.fCellViewer.isVisible())
                    {
                        owner.fCellViewer.setVisible(false);
                    }
                }
                else
                {
                    Object value = owner.getPathForRow(row).getLastPathComponent();
                    // Renders with hasFocus false, only to measure the row's full preferred width.
                    Component co = owner.getCellRenderer().getTreeCellRendererComponent(owner,
                                                                                        value,
                                                                                        owner.isRowSelected(row),
                                                                                        owner.isExpanded(row),
                                                                                        owner.getModel().isLeaf(value),
                                                                                        row,
                                                                                        false);
                    Rectangle visRect = owner.getVisibleRect();
                    Rectangle cellRect = owner.getRowBounds(row);
                    Dimension prefSize = co.getPreferredSize();

                    // If left or right edge isn't visible, then we're clipping - which means we need a pop-up viewer
                    if ((cellRect.x < visRect.x && (cellRect.x + prefSize.width) >= visRect.x) ||
                        (cellRect.x + prefSize.width) > (visRect.x + visRect.width))
                    {
                        owner.fCellViewer.showCell(co, owner, cellRect);
                    }
                    else if (owner.fCellViewer.isVisible())
                    {
                        owner.fCellViewer.setVisible(false);
                    }
                }

                // Recorded even when it is -1, so repeated moves over empty space do nothing.
                owner.fViewerRow = row;
            }
        }

        public void mouseExited(MouseEvent e)
        {
            if (owner.fCellViewer != null && owner.fCellViewer.isVisible())
            {
                owner.fCellViewer.setVisible(false);
                owner.fViewerRow = -1;
            }
        }

        public void mouseEntered(MouseEvent e)
        {
            // Entering is treated as a move, so a clipped row under the pointer gets the viewer at
            // once.
            mouseMoved(e);
        }

        LocalMouseListener(MJTree owner)
        {
            this.owner = owner;
            this.owner = owner;
        }
    }

    /**
     * Controls the expanding and collapsing of the selected items via the + and - keys.
     */
    private static class LocalKeyListener extends KeyAdapter
    {
        private MJTree owner;

        /**
         * Search for a + or a - and expand or collapse the selected node based on them.
         * {@inheritDoc}
         */
        public void keyPressed(KeyEvent e)
        {
            int keyCode = e.getKeyCode();

            // VK_ADD and VK_SUBTRACT are the numeric keypad plus and minus keys. Other keys are
            // left to the tree's normal handling.
            if (keyCode == KeyEvent.VK_ADD || keyCode == KeyEvent.VK_SUBTRACT)
            {
                /* Pick up the current selection from the tree. */
                TreePath tp = owner.getSelectionPath();
                if (keyCode == KeyEvent.VK_ADD)
                {
                    /* Expand the tree at that level. */
                    owner.expandPath(tp);
                }
                else if (keyCode == KeyEvent.VK_SUBTRACT)
                {
                    /* Collapse the tree at that level. */
                    owner.collapsePath(tp);
                }
            }
        }

        LocalKeyListener(MJTree owner)
        {
            this.owner = owner;
            this.owner = owner;
        }
    }

    protected boolean fRightSelectionEnabled;
    protected MJCellViewer fCellViewer;
    /**
     * -1 means the viewer is not tied to any row.
     */
    protected int fViewerRow = -1;

    public MJTree()
    {
        super();
        addSelfListeners();
    }

    public MJTree(Hashtable value)
    {
        super(value);
        addSelfListeners();
    }

    public MJTree(Object[] value)
    {
        super(value);
        addSelfListeners();
    }

    public MJTree(TreeModel newModel)
    {
        super(newModel);
        addSelfListeners();
    }

    public MJTree(TreeNode root)
    {
        super(root);
        addSelfListeners();
    }

    public MJTree(TreeNode root, boolean asksAllowsChildren)
    {
        super(root, asksAllowsChildren);
        addSelfListeners();
    }

    public MJTree(Vector value)
    {
        super(value);
        addSelfListeners();
    }

    private void addSelfListeners()
    {
        // One instance is registered for both clicks and motion, so the press, exit and move
        // handlers share fViewerRow.
        LocalMouseListener listener = new LocalMouseListener(this);
        addMouseListener(listener);
        addMouseMotionListener(listener);
        addKeyListener(new LocalKeyListener(this));
    }

    /**
     * Allows right mouse click on a row to alter the selection.
     * @param fEnabled <b>true</b> if right-click should update selection
     */
    public void setRightSelectionEnabled(boolean fEnabled)
    {
        fRightSelectionEnabled = fEnabled;
    }

    /**
     * Will clicking the right mouse button alter the selection?
     * @return <b>true</b> if right-click updates selection?
     */
    public boolean isRightSelectionEnabled()
    {
        return fRightSelectionEnabled;
    }

    /**
     * Causes mouse-over events on a clipped row to show a popup with the node's full rendering.
     * @param fEnabled <b>true</b> if you wish to show the cell viewer
     * @see MJCellViewer
     */
    public void setCellViewerEnabled(boolean fEnabled)
    {
        fCellViewer = (fEnabled ? MJCellViewer.getInstance() : null);
    }

    /**
     * Checks if the cell viewer is enabled for this component.
     * @return <b>true</b> if user wishes to use the cell viewer
     * @see #setCellViewerEnabled(boolean)
     * @see MJCellViewer
     */
    public boolean isCellViewerEnabled()
    {
        // The viewer counts as enabled exactly when a viewer is held.
        return (fCellViewer == null ? false : true);
    }
}
