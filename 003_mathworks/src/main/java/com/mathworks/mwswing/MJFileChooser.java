package com.mathworks.mwswing;

import java.io.File;

import javax.swing.JFileChooser;
import javax.swing.filechooser.FileSystemView;

/**
 * A MATLAB class that extends JFileChooser.
 */
public class MJFileChooser extends JFileChooser
{
    /**
     * Constructor that simply extends JFileChooser.
     */
    public MJFileChooser()
    {
        // Every constructor forwards its arguments unchanged to JFileChooser, so directory and
        // FileSystemView handling is the superclass's.
        super();
    }

    /**
     * Constructor that simply extends JFileChooser.
     */
    public MJFileChooser(File currentDirectory)
    {
        super(currentDirectory);
    }

    /**
     * Constructor that simply extends JFileChooser.
     */
    public MJFileChooser(File currentDirectory, FileSystemView fsv)
    {
        super(currentDirectory, fsv);
    }

    /**
     * Constructor that simply extends JFileChooser.
     */
    public MJFileChooser(FileSystemView fsv)
    {
        super(fsv);
    }

    /**
     * Constructor that simply extends JFileChooser.
     */
    public MJFileChooser(String currentDirectoryPath)
    {
        // A String path and a File select different JFileChooser overloads, so both forms are kept
        // for callers.
        super(currentDirectoryPath);
    }

    /**
     * Constructor that simply extends JFileChooser.
     */
    public MJFileChooser(String currentDirectoryPath, FileSystemView fsv)
    {
        super(currentDirectoryPath, fsv);
    }
}
