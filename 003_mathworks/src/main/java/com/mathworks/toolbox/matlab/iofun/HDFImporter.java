package com.mathworks.toolbox.matlab.iofun;

/**
 * The HDF import tool, which the engine builds from the panes of this package. On the Java side
 * the class holds the tool's resources: the tree icons that HDFTreeCellRenderer loads through it.
 */
public class HDFImporter
{
    private HDFImporter() { }
}
