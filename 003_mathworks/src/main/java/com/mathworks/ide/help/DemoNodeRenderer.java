/*
 * Draws tree nodes that hold DemoItem objects with the item's label and icon, leaves other nodes
 * blank, and adds four pixels to each row's preferred height.
 */
package com.mathworks.ide.help;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;

import javax.swing.ImageIcon;
import javax.swing.JTree;
import javax.swing.UIManager;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;

public class DemoNodeRenderer extends DefaultTreeCellRenderer {
   ImageIcon myIcon = new ImageIcon("images/middle.gif");

   @Override
public Component getTreeCellRendererComponent(JTree tree, Object value, boolean sel, boolean expanded, boolean leaf, int row, boolean hasFocus) {
      super.getTreeCellRendererComponent(tree, value, sel, expanded, leaf, row, hasFocus);
      DefaultMutableTreeNode node = (DefaultMutableTreeNode) value;

      // Any node whose user object is not a DemoItem is drawn with no text and no icon.
      if (!(node.getUserObject() instanceof DemoItem)) {
			setText("");
			setIcon(null);
      } else {
			DemoItem item = (DemoItem) node.getUserObject();
			String label = item.getLabel().toString();
			// The field is overwritten with each rendered item's icon, so its initial image lasts
			// only until the first DemoItem is drawn.
			myIcon = item.getIcon();  
			setText(label);
			setIcon(myIcon);
			setToolTipText(null); 

			// make background UIManager color if not selected
			setOpaque(sel ? false : true);
			if (!sel)
				setBackground((Color)UIManager.get("Tree.background"));
      }
      return this;
   }

   @Override
public Dimension getPreferredSize() {
      Dimension size = super.getPreferredSize();
      int x = size.width;
      // Adds four pixels of extra row height, so a 16-pixel cell is reported as 20.
      int y = size.height + 4;
      return new Dimension(x, y);
   }
}
