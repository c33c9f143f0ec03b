package com.mathworks.toolbox.matlab.iofun;

import javax.swing.tree.DefaultMutableTreeNode;

/**
 * A node of the HDF file tree: a data object of a file, with its type (1 scientific data set,
 * 2 Vdata, 3 Vgroup, 4 and 5 raster images, 6 to 11 grid, point and swath objects and their
 * field sets, 12 and 13 other objects) and, for data sets, its dimensions. A node keeps the
 * import settings the user made for it while another node is shown.
 */
abstract class abstractHDFNode extends DefaultMutableTreeNode
{
    private String filename;
    private String name;
    private int type;
    private int index;
    private dimInfo[] dims = new dimInfo[0];

    abstractHDFNode(String filename, String name, int type, int index)
    {
        super(name);
        this.filename = filename;
        this.name = name;
        this.type = type;
        this.index = index;
    }

    public String getFilename()
    {
        return filename;
    }

    public String getName()
    {
        return name;
    }

    public int getType()
    {
        return type;
    }

    public int getIndex()
    {
        return index;
    }

    public dimInfo[] getDimInfo()
    {
        return dims;
    }

    public void setDimInfo(dimInfo[] dims)
    {
        this.dims = dims;
    }

    /** Keeps the settings shown in the pane for this node. */
    public abstract void storeImportSettings(abstractImportPane pane);

    /** Shows this node's settings in the pane. */
    public abstract void restoreImportSettings(abstractImportPane pane);
}
