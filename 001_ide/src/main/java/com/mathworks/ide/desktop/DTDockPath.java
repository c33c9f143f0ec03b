/*
 * Records where a container sits so a desktop layout can be saved and rebuilt: a path string of
 * dock letters, a container ID, the frame's bounds and maximize/minimize flags. readDockPath and
 * writeDockPath exchange nine text lines per path in the same order, and realizeDockPath turns a
 * loaded path into a live container, either reusing the one with its ID or creating a frame for
 * it. ID 0 is the main frame and -1 an external frame. The static sNextContainerID is kept above
 * every ID that is read or restored, and on write IDs are renumbered through static maps that all
 * paths share until resetContainerMaps clears them.
 */
package com.mathworks.ide.desktop;

import com.mathworks.mwt.MWFrame;
import com.mathworks.mwt.MWFrameProxy;

import java.awt.Dimension;
import java.awt.Point;
import java.awt.Rectangle;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.util.Vector;

/**
 * This class holds all of the dock path information contained in a desktop property file.
 */
public class DTDockPath implements Cloneable
{
    private DTContainer fDTContainer;
    
    public static final int sMAIN = 0;
    static final int sEXTERNAL = -1;

    /**
     * Next ID handed to a newly created external container; readDockPath and realizeDockPath raise
     * it past any stored ID.
     */
    private static int sNextContainerID = 1;
    private int fContainerID = 0;

    /**
     * Letters N, S, E, W and T map to drop states 1 to 5 through pathToDockState.
     */
    private String fPath = "T";

    private Point fFrameLocation;
    private Dimension fFrameSize;

    private boolean fStartMaximized = false;
    private boolean fStartMinimized = false;
    
    /**
     * Parallel vectors: the entry at an index in fOldMap is the in-memory ID, and the same index
     * in fNewMap holds the ID it is written as.
     */
    private static Vector fOldMap = null;
    private static Vector fNewMap = null;
    private static int fNextID = 1;
    /**
     * Set for an external frame whose location and size are unknown.
     */
    private boolean fDeferred = false;
    // Class name of the desktop the path was made for (Desktop.addClient without a desktop).
    private String fDesktopType;
    
    /**
     * Bounds start at 0,0 with size 0x0, so getFrameBounds and writeDockPath never meet null
     * bounds for such a path.
     */
    public DTDockPath(String path)
    {
        super();

        fPath = path;
        fFrameLocation = new Point(0, 0);
        fFrameSize = new Dimension(0, 0);
    }
    /**
     * Creates a new dock path for saving.
     * @param container DTContainer for this path.
     * @param path String for this path.
     */ 
    public DTDockPath(DTContainer container, String path)
    {
        super();
        
        fPath = path;
        fDTContainer = container;
        fContainerID = fDTContainer.getContainerID();
        MWFrame fMWF = fDTContainer.getContainingFrame();
        fFrameLocation = fMWF.getRestoredLocation();
        fFrameSize = fMWF.getRestoredSize();
    }
 
    /**
     * Creates a new dock path for an external frame with the given bounds.
     */ 
    public DTDockPath(int x, int y, int w, int h)
    {        
        super();
        fContainerID = sEXTERNAL;
        fFrameLocation = new Point(x, y);
        fFrameSize = new Dimension(w, h);
    }
    
    /**
     * Creates a new dock path for restoring.
     * @param fMWFP MWFrameProxyObject
     */ 
    public DTDockPath(MWFrameProxy fMWFP)
    {
        // Either way the path is an external frame with the default "T" path; a null proxy also
        // marks it deferred and keeps zero bounds.
        this("T");
        if (fMWFP == null)
        {
            // This is an external frame of unknown location and size.
            fContainerID = sEXTERNAL;
            fDeferred = true;
            return;
        }
        
        fContainerID = sEXTERNAL;
        fFrameLocation = fMWFP.getFrameLocation();
        fFrameSize = fMWFP.getFrameSize();
    }
    
    public DTDockPath cloneIt()
    {
        DTDockPath fDTDP = this;
        try
        {
            // Object.clone is shallow, so the copy shares the same Point, Dimension and container
            // objects as the original.
            fDTDP = (DTDockPath)super.clone();
        } 
        catch (CloneNotSupportedException cnse)
        {
             // Should never occur.
        }
        return fDTDP;
    }
    
    public int getPathStringLength()
    {
        return fPath.length();
    }

    /**
     * Access to the private member fContainerID. 
     * @return fContainerID
     */ 
    public int getContainerID()
    {
        return fContainerID;
    }

    /**
     * Access to the private members of this object. 
     * @return Rectangle  
     */    
    public Rectangle getFrameBounds()
    {
        Rectangle fR = null;
        if (fFrameLocation != null && fFrameSize != null)
            fR = new Rectangle(fFrameLocation.x, fFrameLocation.y, fFrameSize.width, fFrameSize.height);
        return fR;
    }
    
    public String getPathString()
    {
        return fPath;
    }
    
    public String getPathSubString(int start, int stop)
    {
        return fPath.substring(start, stop);        
    }
    
    /**
     * @return int mapped dock state value of the path character at index, or 0.
     */ 
    public int getDockStateAt(int index)
    {
        // Indices past the end and unknown letters give 0. For the path "NE", index 0 gives 1,
        // index 1 gives 3 and index 2 gives 0; a negative index makes charAt throw.
        if (index < fPath.length())
            return pathToDockState(fPath.charAt(index));
        else
            return 0;
    }
    
    private DTContainer getDTContainer(Desktop fDesktop)
    {
        if (fDesktop != null)
        {
            fDTContainer = fDesktop.getDockManager().getContainerFromID(fContainerID);
        }
        return fDTContainer;
    }
        
    public int resolveDockingCollision(int dockState, int index)
    {
        int newDS = 5;
        // Returns the state of the next letter, or 5 (tab) when index is the last letter. For
        // "NE", index 0 gives 3 and index 1 gives 5.
        if (index == (this.getPathStringLength() - 1))
            newDS = 5;
        else
            newDS = this.getDockStateAt(index + 1);            
        return newDS;
    }

    public DTContainer realizeDockPath(Desktop fDesktop, String resourcePath)
    {
        // Does it exist already?
        if (this.getDTContainer(fDesktop) == null)
        {
            if (fDesktop != null && fContainerID == sMAIN)
            {
                // It is the main container.
                fDTContainer = ((DTExternalFrame)fDesktop.getMainFrame()).getDTContainer();
            }
            else
            {
                // Make a new container here.
                // The desktop makes the frame, so its own kind of frame and menu bar are used.
                DTExternalFrame fEF = (fDesktop != null) ? fDesktop.createNewExternalFrame(resourcePath)
                                                         : new DTExternalFrame(fDesktop, resourcePath);
                fDTContainer = fEF.getDTContainer();
                // An external path gets the next free ID; otherwise the stored ID is kept and the
                // counter is raised past it, so a stored ID of 4 leaves sNextContainerID at least
                // 5.
                if (this.fContainerID == sEXTERNAL)
                {
                    fDTContainer.setContainerID(sNextContainerID++);
                }
                else
                {
                    if (this.fContainerID >= sNextContainerID)
                    {
                        sNextContainerID = (this.fContainerID + 1);
                    }
                    fDTContainer.setContainerID(this.fContainerID);
                }
                // Set the location and size.
                fEF.setRestoredLocation(fFrameLocation.x, fFrameLocation.y);
                fEF.setRestoredSize(fFrameSize);
                Desktop.ensureFrameVisible(fEF);
            }            
        }
        return fDTContainer;
    }
    
    public boolean isDeferred()
    {
        return fDeferred;
    }

    public void setDesktopType(String desktopType)
    {
        fDesktopType = desktopType;
    }
    
    protected static int pathToDockState(char key)
    {
        int dockState = 0;

        switch (key)
        {
        case 'N':
            dockState = 1;
            break;
        case 'S':
            dockState = 2;
            break;
        case 'E':
            dockState = 3;
            break;
        case 'W':
            dockState = 4;
            break;
        case 'T':
            dockState = 5;
            break;
        default:
            break;
        }

        return dockState;
    }

    public static DTDockPath readDockPath(BufferedReader fBR) throws Exception
    {
        DTDockPath fDTDP = null;
        String pathIn = null;
        boolean deferIt = false;
        int idIn = 0;
        int locX = 0;
        int locY = 0;
        int locW = 0;
        int locH = 0;
        boolean startMax = false;
        boolean startMin = false;
        try
        {
            pathIn = fBR.readLine();
            deferIt = Boolean.valueOf(fBR.readLine()).booleanValue();
            idIn = Integer.parseInt(fBR.readLine());
            locX = Integer.parseInt(fBR.readLine());
            locY = Integer.parseInt(fBR.readLine());
            locW = Integer.parseInt(fBR.readLine());
            locH = Integer.parseInt(fBR.readLine());
            startMax = Boolean.valueOf(fBR.readLine()).booleanValue();
            startMin = Boolean.valueOf(fBR.readLine()).booleanValue();
            // All nine lines are read even for a deferred entry, so the reader stays lined up with
            // the next entry, but only the deferred flag is kept.
            if (deferIt)
                fDTDP = new DTDockPath((MWFrameProxy)null);
            else
            {
                fDTDP = new DTDockPath(pathIn);
                fDTDP.fContainerID = idIn;
                // Keeps the counter past loaded IDs so that containers created later don't reuse
                // one.
                if (idIn >= sNextContainerID)
                {
                    sNextContainerID = (idIn + 1);
                }
                fDTDP.fFrameLocation = new Point(locX, locY);
                fDTDP.fFrameSize = new Dimension(locW, locH);
                fDTDP.fStartMaximized = startMax;
                fDTDP.fStartMinimized = startMin;
            }
        }
        catch (Exception ee)
        {
            // A malformed entry yields no dock path.
        }
        return fDTDP;
    }

    public void writeDockPath(BufferedWriter fBW) throws Exception
    {
        Boolean defer = new Boolean(fDeferred);
        boolean startMax = false;
        boolean startMin = false;
        // The maximize and minimize flags are taken from the live frame when there is one,
        // otherwise written as false; fStartMaximized and fStartMinimized are not written.
        if (this.fDTContainer != null)
        {
            if (this.fDTContainer.getContainingFrame() != null)
            {
                startMax = ((MWFrame)this.fDTContainer.getContainingFrame()).isMaximized();
                startMin = ((MWFrame)this.fDTContainer.getContainingFrame()).isMinimized();
            }
        }
        Boolean max = new Boolean(startMax);
        Boolean min = new Boolean(startMin);
        // Line order must match readDockPath: path, deferred, ID, x, y, width, height, maximized,
        // minimized.
        fBW.write(fPath);
        fBW.newLine();
        fBW.write(defer.toString());
        fBW.newLine();
        fBW.write(Integer.toString(remapContainerID(fContainerID)));
        fBW.newLine();
        fBW.write(Integer.toString(fFrameLocation.x));
        fBW.newLine();
        fBW.write(Integer.toString(fFrameLocation.y));
        fBW.newLine();
        fBW.write(Integer.toString(fFrameSize.width));
        fBW.newLine();
        fBW.write(Integer.toString(fFrameSize.height));
        fBW.newLine();
        fBW.write(max.toString());
        fBW.newLine();
        fBW.write(min.toString());
        fBW.newLine();
    }

    private int remapContainerID(int oldID)
    {
        // 0 and -1 are special and don't get remapped.
        int newID = oldID;
        boolean found = false;
        // Maps are created on first use. An ID seen before reuses its new number; a new ID takes
        // fNextID. With fNextID at 1, writing IDs 7, 3, 7 produces 1, 2, 1.
        if (oldID != sMAIN && oldID != sEXTERNAL)
        {
            if (fOldMap == null || fNewMap == null)
            {
                fOldMap = new Vector(10);
                fNewMap = new Vector(10);
            }
            for (int ii = 0; ii < fOldMap.size(); ii++)
            {
                if (((Integer)fOldMap.elementAt(ii)).intValue() == oldID)
                {
                    newID = ((Integer)fNewMap.elementAt(ii)).intValue();
                    found = true;
                    break;
                }
            }
            if (!found)
            {
                newID = fNextID++;
                fOldMap.addElement(new Integer(oldID));
                fNewMap.addElement(new Integer(newID));
            }
        }
        
        return newID;
    }
    
    public static void resetContainerMaps()
    {
        // Clears the pairing between old and new IDs so that the next write builds fresh maps.
        fOldMap = null;
        fNewMap = null;
    }
}
