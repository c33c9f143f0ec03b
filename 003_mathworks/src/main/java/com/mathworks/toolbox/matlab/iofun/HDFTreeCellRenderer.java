/*
 * Picks the icon for each row of the HDF tree from the node's numeric type. The superclass call
 * first sets up the label text, colours and default icon. A switch then replaces the icon with an
 * image that HDFImporter.class.getResource finds under "resources/" beside that class. Only the
 * icon differs from a standard tree cell.
 */
package com.mathworks.toolbox.matlab.iofun;

import java.awt.Component;

import javax.swing.ImageIcon;
import javax.swing.JTree;
import javax.swing.tree.DefaultTreeCellRenderer;

/**
 * HDFTreeCellRenderer loads the icon for each type of object in the HDF
 * file. Some types of objects share the same picture in the resource
 * directory.
 */
public class HDFTreeCellRenderer extends DefaultTreeCellRenderer {
    /**
     * The JTree calls this for each row it paints and gets this same renderer back every time, so
     * the settings made here describe only the row being drawn.
     */
    public Component getTreeCellRendererComponent(JTree tree, Object
        value, boolean sel, boolean expanded, boolean leaf, int row, boolean
        hasFocus) {
            
            // This must run before setIcon, because the superclass call sets the leaf, open or
            // closed icon and would overwrite the type-based one.
            super.getTreeCellRendererComponent(tree, value, sel, expanded,
            leaf, row, hasFocus);
            // Each value must be an abstractHDFNode, or the cast throws ClassCastException. A type
            // outside 1 to 13 matches no case, so that row keeps the default icon from the
            // superclass.
            switch (((abstractHDFNode)value).getType()) {
                case 1:
                    setIcon(new ImageIcon(HDFImporter.class
                                .getResource("resources/HDF_SDS.gif")));
                    break;
                case 2:
                    setIcon(new ImageIcon(HDFImporter.class
                                .getResource("resources/HDF_VData.gif")));
                    break;
                case 3:
                    setIcon(new ImageIcon(HDFImporter.class
                                .getResource("resources/HDF_VGroup.gif")));
                    break;
                case 4:
                    setIcon(new ImageIcon(HDFImporter.class
                                .getResource("resources/HDF_rasterimage.gif")));
                    break;
                // Types 4 and 5 load the same raster image picture.
                case 5:
                    setIcon(new ImageIcon(HDFImporter.class
                                .getResource("resources/HDF_rasterimage.gif")));
                    break;
                case 6:
                    setIcon(new ImageIcon(HDFImporter.class
                                .getResource("resources/HDF_grid.gif")));
                    break;
                case 7:
                    setIcon(new ImageIcon(HDFImporter.class
                                .getResource("resources/HDF_gridfieldset.gif")));
                    break;
                case 8:
                    setIcon(new ImageIcon(HDFImporter.class
                                .getResource("resources/HDF_point.gif")));
                    break;
                case 9:
                    setIcon(new ImageIcon(HDFImporter.class
                                .getResource("resources/HDF_pointfieldset.gif")));
                    break;
                case 10:
                    setIcon(new ImageIcon(HDFImporter.class
                                .getResource("resources/HDF_swath.gif")));
                    break;
                case 11:
                    setIcon(new ImageIcon(HDFImporter.class
                                .getResource("resources/HDF_swathfieldset.gif")));
                    break;
                case 12:
                    setIcon(new ImageIcon(HDFImporter.class
                                .getResource("resources/HDF_object01.gif")));
                    break;
                case 13:
                    setIcon(new ImageIcon(HDFImporter.class
                                .getResource("resources/HDF_object02.gif")));
                    break;
            }
            // The tree paints the returned component as a stamp for the row.
            return this;
        }
}
