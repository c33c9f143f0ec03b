/*
 * Describes where a docked item lives so a layout can be rebuilt. It records the ID of the item's
 * container and a path string whose letters N, S, E, W and T name successive dock states. It also
 * keeps the restored bounds of the containing frame and its maximized and minimized flags.
 * writeDockPath and readDockPath store these as nine text lines in a fixed order. realizeDockPath
 * turns a path back into a live DTContainer, creating a frame when none has the stored ID. Static
 * counters shared by all instances hand out container IDs and renumber them on write.
 */
package com.mathworks.mwswing.desktop;

import com.mathworks.mwswing.MJFrame;

import java.awt.Dimension;
import java.awt.Point;
import java.awt.Rectangle;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.util.Vector;

public class DTDockPath implements Cloneable {

    /**
     * Cached container; getDTContainer refreshes it from the view manager and realizeDockPath sets
     * it.
     */
    private DTContainer   fDTContainer;

    /**
     * sMAIN is the main desktop container's ID, and sEXTERNAL marks a path whose container ID is
     * not fixed yet. sNextContainerID is the next ID given to a new container and is raised past
     * every stored ID that is read or realized.
     */
    public  static final  int sMAIN         = 0;
    static        final  int sEXTERNAL     = -1;
    private static        int sNextContainerID = sMAIN + 1;
 
    private  int       fContainerID = sMAIN;

    /**
     * Each character is decoded by pathToDockState; the default "T" is a single TABBED step.
     */
    private  String    fPath = "T";
    private  Point     fFrameLocation;
    private  Dimension fFrameSize;

    private  boolean   fStartMaximized = false;
    private  boolean   fStartMinimized = false;

    private String     fDesktopClassName;

    /**
     * Parallel vectors used by remapContainerID: entry i maps the old ID in fOldMap to the new ID
     * in fNewMap. fNextID is the next new ID and starts at 1.
     */
    private static Vector fOldMap = null;
    private static Vector fNewMap = null;
    private static int    fNextID = 1;
    
    /**
     * True only for a path built from a null DTFrame, or read back from an entry whose deferred
     * line is true.
     */
    private boolean fDeferred = false;

    // Constructor for deserializing empty path
    public DTDockPath(String pathStringArg) {
        fPath = pathStringArg;
        fFrameLocation = new Point(0, 0);
        fFrameSize     = new Dimension(0,0);
    }
    
    /**
     * Takes the container's ID and its frame's restored location and size, so the container must
     * already have a containing frame.
     */
    public DTDockPath(DTContainer container, String initialPath) {
        fPath = initialPath;
        fDTContainer = container;
        fContainerID = fDTContainer.getContainerID();
        MJFrame frame = fDTContainer.getContainingFrame();
        fFrameLocation = frame.getRestoredLocation();
        fFrameSize     = frame.getRestoredSize();
    }

    /**
     * An external path with explicit bounds and no container yet; the path string stays "T".
     */
    public DTDockPath(int x, int y, int width, int height) {
        fContainerID   = sEXTERNAL;
        fFrameLocation = new Point(x, y);
        fFrameSize     = new Dimension(width, height);
    }

    /**
     * A null frame gives a deferred external path with the zero bounds set by the string
     * constructor; otherwise the frame's location and size are used.
     */
    public DTDockPath(DTFrame frame) {
        this("T");
        
        if(frame == null) {
            fContainerID = sEXTERNAL;
            fDeferred = true;
            return;
        }

        fContainerID   = sEXTERNAL;
        fFrameLocation = frame.getFrameLocation();
        fFrameSize     = frame.getFrameSize();
    }

    /**
     * Object.clone is shallow, so the clone shares fFrameLocation and fFrameSize with this path;
     * on CloneNotSupportedException this same instance is returned.
     */
    public DTDockPath cloneIt() {
        try {
            return (DTDockPath)super.clone();
        }
        catch( CloneNotSupportedException e ) {
            return this;
        }
    }
    
    int getPathStringLength() {
        return fPath.length();
    }

    int getContainerID() {
        return fContainerID;
    }

    /**
     * Returns null when either the location or the size is missing.
     */
    Rectangle getFrameBounds() {
        Rectangle r = null;

        if(fFrameLocation != null && fFrameSize != null) {
            r = new Rectangle(fFrameLocation.x, fFrameLocation.y, fFrameSize.width, fFrameSize.height);
        }

        return r;
    }

    public String getPathString() {
        return fPath;
    }

    String getPathSubString(int from, int to) {
        return fPath.substring(from, to);
    }

    /**
     * Returns the dock state for character j of the path, or NODOCK once j is past the end. For
     * "TNE", j=1 gives NORTH and j=3 gives NODOCK.
     */
    int getDockStateAt(int j) {
        int state = DTDockTarget.NODOCK;
        if(j < fPath.length())
            state = pathToDockState(fPath.charAt(j));

        return state;
    }

    /**
     * With a view manager, the cached container is replaced by the one for fContainerID, which may
     * be null; without one, the cache is returned unchanged.
     */
    DTContainer getDTContainer(DTViewManager vm) {
        if(vm != null) {
            fDTContainer = vm.getContainerFromID(fContainerID);
        }

        return fDTContainer;
    }

    // Returns the dock state following path position j, or TABBED at the end of the path.
    int resolveDockingCollision(int s, int j) {
        int returnState = DTDockTarget.TABBED;
        int nextdockState = DTDockTarget.TABBED;
        
        // For path "NWT", j=0 gives WEST and j=2, the last index, gives TABBED.
        if(j == getPathStringLength()-1)
            nextdockState = DTDockTarget.TABBED;
        else
            nextdockState = getDockStateAt(j+1);
            
        return nextdockState;
    }

    /**
     * Returns the container for this path, creating one if none matches fContainerID. The main ID
     * uses the main frame's container when a view manager exists. Otherwise a frame is created,
     * standalone when vm is null, and given an ID: a fresh one for sEXTERNAL, else the stored ID.
     * Example: with sNextContainerID at 3, a stored ID 7 is kept and the counter becomes 8, while
     * an external path gets 3 and the counter becomes 4. The frame then receives the stored bounds
     * and is passed to DTViewManager.ensureFrameVisible.
     */
    DTContainer realizeDockPath(DTViewManager vm, String nameSpec) {

        if( getDTContainer(vm) == null) {
            if(vm != null && fContainerID == sMAIN) {  // Main dock
                fDTContainer = ((DTExternalFrame)vm.getMainFrame()).getDTContainer();
            }
            else {
                DTExternalFrame frame = null;
                if ( vm == null ) {
                    frame = new DTStandaloneFrame( null, nameSpec );
                }
                else {
                    frame = vm.getDesktop().createExternalFrame(nameSpec);
                }
                fDTContainer = frame.getDTContainer();

                if(fContainerID == sEXTERNAL) {
                    fDTContainer.setContainerID(sNextContainerID++);
                }
                else {
                    if(fContainerID >= sNextContainerID)
                        sNextContainerID = fContainerID + 1;

                    fDTContainer.setContainerID(fContainerID);
                }

                ((MJFrame)frame).setRestoredLocation(fFrameLocation.x, fFrameLocation.y);
                ((MJFrame)frame).setRestoredSize(fFrameSize);

                DTViewManager.ensureFrameVisible(frame);
            }
        }
        
        return fDTContainer;
    }

    boolean isDeferred() {
        return fDeferred;
    }

    /**
     * Any other character, including a lowercase letter, maps to NODOCK.
     */
    protected static int pathToDockState(char c) {
        int state = DTDockTarget.NODOCK;
        switch(c) {
            case 'N':
                state = DTDockTarget.NORTH;
                break;
            case 'S':
                state = DTDockTarget.SOUTH;
                break;
            case 'E':
                state = DTDockTarget.EAST;
                break;
            case 'W':
                state = DTDockTarget.WEST;
                break;
            case 'T':
                state = DTDockTarget.TABBED;
                break;
        }

        return state;
    }

    /**
     * Reads one nine-line entry in the order writeDockPath writes it: path string, deferred flag,
     * container ID, x, y, width, height, maximized, minimized. All nine lines are read even for a
     * deferred entry, whose other values are then dropped. A flag line counts as true only for
     * "true" in any letter case. A number line that is missing or not an integer throws, leaving
     * the reader partway through the entry.
     */
    static DTDockPath readDockPath(BufferedReader reader) throws Exception {
        String nameSpec = null;
        int x = 0, y = 0, width = 0, height = 0;
        Boolean bStartMaximized = new Boolean(false);
        Boolean bStartMinimized = new Boolean(false);

        DTDockPath path = null;
        
        try {
            // The first line is the path string and is passed to the string constructor.
            nameSpec = reader.readLine();
           
            Boolean bDeferred = Boolean.valueOf(reader.readLine());

            int containerID = Integer.parseInt(reader.readLine());  

            x = Integer.parseInt(reader.readLine());
            y = Integer.parseInt(reader.readLine());
            width  = Integer.parseInt(reader.readLine());
            height = Integer.parseInt(reader.readLine());
            bStartMaximized =  Boolean.valueOf(reader.readLine());
            bStartMinimized =  Boolean.valueOf(reader.readLine());
            
            if(bDeferred.booleanValue() == true)
                path = new DTDockPath((DTFrame)null);
            else {
                path = new DTDockPath(nameSpec);
                path.fContainerID  = containerID;

                // Keeps IDs handed out from sNextContainerID above every ID just read.
                if(containerID >= sNextContainerID)
                    sNextContainerID = containerID + 1;
                
                path.fFrameLocation = new Point(x, y);
                path.fFrameSize     = new Dimension(width, height);
                
                path.fStartMaximized = bStartMaximized.booleanValue();
                path.fStartMinimized = bStartMinimized.booleanValue();
            }
        }
        catch(Exception ex)
        {
            // A corrupt entry yields a null path.
        }
        
        return path;
    }


    /**
     * Writes the nine lines read by readDockPath, with the container ID passed through
     * remapContainerID. The maximized and minimized flags come from the current containing frame
     * and are false when there is none. fFrameLocation and fFrameSize must be non-null.
     */
    void writeDockPath(BufferedWriter writer) throws Exception {
        Boolean bDeferred = new Boolean(fDeferred);

        boolean maximized = false;
        boolean minimized = false;

        if (fDTContainer != null && fDTContainer.getContainingFrame() != null) {
            maximized = ((MJFrame) fDTContainer.getContainingFrame()).isMaximized();
            minimized = ((MJFrame) fDTContainer.getContainingFrame()).isMinimized();
        }

        Boolean Maximized = new Boolean(maximized);
        Boolean Minimized = new Boolean(minimized);

        writer.write(fPath);                  writer.newLine();  
        writer.write(bDeferred.toString());   writer.newLine();
        writer.write(Integer.toString(remapContainerID(fContainerID))); writer.newLine();
        
        writer.write(Integer.toString(fFrameLocation.x)); writer.newLine();
        writer.write(Integer.toString(fFrameLocation.y)); writer.newLine();
        writer.write(Integer.toString(fFrameSize.width)); writer.newLine();
        writer.write(Integer.toString(fFrameSize.height));writer.newLine();
       
        writer.write(Maximized.toString());                     writer.newLine();
        writer.write(Minimized.toString());                     writer.newLine();
    }

    // Maps a container ID to a new sequential ID, returning the same mapped
    // value for an ID that was already seen until the maps are reset.
    private int remapContainerID(int id) {
        int returnID = id;
        int i;
        boolean bFound = false;

        // The main and external IDs are not remapped.
        if(id == sMAIN || id == sEXTERNAL) 
            return returnID;

        if(fOldMap == null || fNewMap == null) {
            fOldMap = new Vector(10);
            fNewMap = new Vector(10);
        }

        for(i = 0; i < fOldMap.size(); ++i) {
            if( ((Integer)fOldMap.elementAt(i)).intValue() == id) {
                returnID = ((Integer)fNewMap.elementAt(i)).intValue();
                bFound = true;
                break;
            }
        }

        // Example: with fresh maps and fNextID at 1, IDs 5, 9, 5 are written as 1, 2, 1.
        if(bFound == false) {
            returnID = fNextID++;

            fOldMap.addElement(new Integer(id));  // Original
            fNewMap.addElement(new Integer(returnID));  // Mapped
        }

        return returnID;
    }

    /**
     * Clears the maps so the next write starts a new mapping; fNextID is not reset, so numbering
     * continues from where it stopped.
     */
    static void resetContainerMaps() {
        fOldMap = null;
        fNewMap = null;
    }
}
