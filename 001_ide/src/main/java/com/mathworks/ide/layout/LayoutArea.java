/*
 * Implements the editing surface of a layout editor. It is a panel with no layout manager that
 * keeps control wrappers in six per-kind layer lists, paints them over a grid with selection
 * handles, and turns mouse and key input into drag trackers, align and distribute moves, z-order
 * changes, cut, copy, paste and duplication. Each edit records an undo object and fires a
 * content-changed command. Selections and changes are mirrored to the layout ObjectRegistry, whose
 * listeners call back into selectObjects and changeObjects. When a figure handle is set,
 * clipboard, duplication, reordering and nudges also go through LayoutLooper, and nested
 * enumerator classes walk the layer lists and their sublayers.
 */
package com.mathworks.ide.layout;

import com.mathworks.beans.ServiceClient;
import com.mathworks.beans.ServiceRegistry;
import com.mathworks.ide.inspector.Inspector;
import com.mathworks.ide.layout.lowidgets.LOGroupbox;
import com.mathworks.ide.layout.lowidgets.LOTabLayer;
import com.mathworks.ide.layout.lowidgets.LOTabPanel;
import com.mathworks.ide.layout.lowidgets.SubpanelOwner;
import com.mathworks.jmi.CompletionObserver;
import com.mathworks.mwt.MWCardPanel;
import com.mathworks.mwt.MWMenu;
import com.mathworks.mwt.MWPanel;
import com.mathworks.mwt.command.MWCommandPanel;
import com.mathworks.mwt.undo.UndoManager;
import com.mathworks.mwt.undo.UndoableEdit;
import com.mathworks.services.ObjectOwner;
import com.mathworks.services.ObjectRegistry;
import com.mathworks.services.ObjectRegistryEvent;
import com.mathworks.services.ObjectRegistryListener;
import com.mathworks.util.IntHashtable;
import com.mathworks.util.PlatformInfo;
import com.mathworks.util.Timer;
import com.mathworks.util.VectorSort;
import com.mathworks.util.jarloader.ObjectInputStreamLoader;
import com.mathworks.util.jarloader.SimpleClassLoader;

import java.applet.Applet;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.LayoutManager;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.beans.Beans;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectOutputStream;
import java.io.OptionalDataException;
import java.util.Enumeration;
import java.util.NoSuchElementException;
import java.util.Vector;

public class LayoutArea extends MWCommandPanel implements MouseListener, MouseMotionListener, LOWrapperOwner {
    /**
     * Direction codes passed to sortObjectIndices and the distribute methods. VERTICAL sorts by
     * top edge and works on the y axis, and sortObjectIndices treats any other value as
     * horizontal.
     */
    private final static int HORIZONTAL = 1;
    private final static int VERTICAL = 2;
    /**
     * Indices into fControlList. Hit tests in findHandle and findControl scan from GLUE_LAYER down
     * to AXES_LAYER, while baseWrappers and paintControlList walk upward from AXES_LAYER, so a
     * higher index is painted later and hit first.
     */
    private final static int AXES_LAYER = 0;
    private final static int CONTROL_LAYER = 1;
    private final static int INVISIBLE_LAYER = 2;
    private final static int BEAN_LAYER = 3;
    private final static int UICONTROL_LAYER = 4;
    private final static int GLUE_LAYER = 5;
    /**
     * Number of entries in fControlList; the constructor copies it into fNumLayers.
     */
    private final static int NUM_LAYERS = 6;

    /**
     * Modes for the vertAlign argument of doAlignDist. 0 does nothing, 1 to 3 align edges or
     * centres of the selection, and 4 to 7 spread it with the distribute methods. The switch
     * ignores any other value.
     */
    private final static int V_NO_ALIGN_DIST = 0;
    private final static int V_TOP_JUSTIFY_ALIGN = 1;
    private final static int V_CTR_JUSTIFY_ALIGN = 2;
    private final static int V_BOT_JUSTIFY_ALIGN = 3;
    private final static int V_INSIDE_DIST = 4;
    private final static int V_TOP_DIST = 5;
    private final static int V_CTR_DIST = 6;
    private final static int V_BOT_DIST = 7;
    /**
     * Horizontal counterparts, read from the horizAlign argument of doAlignDist with the same
     * split between 0, 1 to 3 and 4 to 7.
     */
    private final static int H_NO_ALIGN_DIST = 0;
    private final static int H_LEFT_JUSTIFY_ALIGN = 1;
    private final static int H_CTR_JUSTIFY_ALIGN = 2;
    private final static int H_RIGHT_JUSTIFY_ALIGN = 3;
    private final static int H_INSIDE_DIST = 4;
    private final static int H_LEFT_DIST = 5;
    private final static int H_CTR_DIST = 6;
    private final static int H_RIGHT_DIST = 7;

    /**
     * Step in pixels for a Control or Meta arrow-key nudge and for the Duplicate command's offset.
     * It is also the unit of the paste offset, which is this value times sClipNumPastes.
     */
    private final static int BIG_MOVE_INCREMENT = 10;
    /**
     * Delay in milliseconds handed to the repaint requests made throughout the class.
     */
    private final static int DELAY = 5;
    /**
     * Side of the square resize box drawn and hit-tested in the bottom-right corner. MIN_DIM takes
     * this value as the smallest width or height addObject allows.
     */
    private final static int DRAG_DIM = 8;

    // Static final Strings used to look up the LayoutArea from the ServiceRegistry
    public static final String LAYOUT_AREA_SERVICE =
            "com/mathworks/ide/layout/LayoutArea";

    ////////////////////////////////// PRIVATE/PROTECTED ///////////////////////////////////////
    static final int MIN_DIM = DRAG_DIM;

    //////////////////////////////////// PRIVATE ///////////////////////////////////////////////

    private int fSelectionCount;

    private LayoutGrid fLayoutGrid;     //subsystem for rendering and accessing grid/rulers
    private ToolPalette fToolPalette;
    private LayoutRuler fHRuler;
    private LayoutRuler fVRuler;

    /**
     * One Vector of wrappers per layer, indexed by the layer constants. Within a vector the order
     * is the stacking order with the last element in front: moveToFront appends, moveToBack
     * inserts at 0, and hit tests scan from the end.
     */
    private Vector fControlList[];
    private int fNumLayers;
    /**
     * Receives the live components through addToLayer, and getRootObject returns it when no root
     * object has been set.
     */
    private RuntimeArea fRuntimeArea;

    /**
     * Figure handle set by setFigure. When non-null, copy, paste, duplicate, paste enablement,
     * arrow nudges and reordering hand work to LayoutLooper instead of the static byte-array
     * clipboard or registry change events.
     */
    private Object fHandle;
    private Object fRootObject;
    /**
     * Panel that parks bean components that are not lightweight; showBeans moves them into the
     * runtime area and hideBeans moves them back.
     */
    private Container fHoldingArea;

    /**
     * Gesture in progress. mousePressed creates it, mouseDragged feeds it, and mouseReleased hands
     * it the release event and then drops it.
     */
    private DragTracker fDragTracker;
    /**
     * Pending figure update after arrow-key nudges made while a figure handle is set. It is
     * created at most once per run of nudges and cleared after it runs.
     */
    private Runnable fKeyTracker;
    /**
     * Owner identity passed to the registry register calls in this class. changeObjects compares
     * the registry's owner of each changed object against it to recognise objects this area
     * manages.
     */
    private ObjectOwner fObjectOwner;
    private UndoManager fUndoManager;
    private ServiceRegistry fServiceRegistry;
    /**
     * registerAll adds both listeners to the layout registry, and unregisterAll removes them.
     */
    private ObjectRegistryListener fChangeListener;
    private ItemListener fSelectionListener;
    private MWMenu fObjectPopup;
    private MWMenu fWindowPopup;
    private TagManager fTagManager;

    /**
     * Point of the last single click, used to recognise a double click. It is reset to null
     * whenever the mouse enters or leaves.
     */
    private Point fLastClick;
    /**
     * Where the last press happened. editCallback looks up the object there, and
     * isMouseUpPopupTrigger compares the release point to it.
     */
    private Point fMouseStart;

    /**
     * markWrapper creates this table on first use. It maps an integer mark to one wrapper.
     */
    private IntHashtable fMarkerTable;
    /**
     * Incremented on each arrow-key nudge made with a figure handle. The ArrowTimer carries the
     * value current at key release, and checkArrowKey acts only if no nudge has happened since.
     */
    private int fArrowID;

    /**
     * Directions used by canReorder and UndoReorder.
     */
    static final int FORWARD = 0;
    static final int BACKWARD = 1;
    /**
     * Static, so every layout area shares one clipboard of serialized wrappers written by doCopy.
     * Null means nothing to paste, which is what canPaste tests.
     */
    private static byte sClipByteArray[];
    /**
     * Multiplier for the paste offset. Copy sets it to 1, so pastes land 10, 20, 30 pixels off the
     * source. Cut resets it to 0, so the first paste after a cut lands exactly where the cut
     * objects were.
     */
    private static int sClipNumPastes;
    /**
     * Shared by all areas; created on the first arrow-key release on Unix.
     */
    private static ArrowTimer sArrowTimer;

    /**
     * Decides paste enablement for areas without a figure handle. isCommandEnabled asks
     * LayoutLooper instead when a handle is set.
     */
    static boolean canPaste() {
        if (LayoutArea.sClipByteArray == null)
            return false;
        else
            return true;
    }

    /**
     * The container argument must be a RuntimeArea, since it is cast without a check. The area
     * registers itself in its own ServiceRegistry under LAYOUT_AREA_SERVICE. addServices later
     * offers that same registry to ServiceClient beans, so beans can find this area through it.
     */
    LayoutArea(int width, int height, Container ra) {

        // With no layout manager, each control keeps the bounds that addObject, the drag trackers
        // or offsetRect give it.
        setLayout(null);
        setSize(width, height);
        setName("Layout Area");
        fRuntimeArea = (RuntimeArea) ra;
        // The holding area reports the runtime area's font and colours as its own.
        fHoldingArea = new HoldingArea(ra);
        fObjectOwner = new LayoutOwner();
        fChangeListener = new ObjectChanged();
        fSelectionListener = new SelectionChanged();
        fTagManager = new TagManager(this);
        addMouseListener(this);
        addMouseMotionListener(this);
        // LayoutKey forwards key events to doKeyDown and doKeyUp.
        addKeyListener(new LayoutKey(this));
        fNumLayers = NUM_LAYERS;
        fControlList = new Vector[fNumLayers];
        // One list per layer, each starting with room for 5 and growing by 5.
        for (int i = 0; i < fNumLayers; i++) {
            fControlList[i] = new Vector(5, 5);
        }
        setBackground(Color.white);
        fServiceRegistry = new ServiceRegistry();
        fServiceRegistry.registerService(LayoutArea.LAYOUT_AREA_SERVICE, this);
    }

    /////////////////////////////////////////////////
    // Root object and figure handle
    /////////////////////////////////////////////////

    final Object getRootObject() {
        // Used as the registry parent of top-level wrappers and as the registry selection when
        // nothing is selected. It falls back to the runtime area until setRootObject supplies a
        // value.
        if (fRootObject != null) {
            return fRootObject;
        } else {
            return fRuntimeArea;
        }
    }

    final void setRootObject(Object root) {
        fRootObject = root;
    }

    final void setFigure(Object fig) {
        fHandle = fig;
    }

    /////////////////////////////////////////////////
    // Companion items to Layout area
    /////////////////////////////////////////////////

    public void setPalette(ToolPalette palette) {
        fToolPalette = palette;
    }

    public ToolPalette getPalette() {
        return fToolPalette;
    }

    public void setHRuler(LayoutRuler ruler) {
        fHRuler = ruler;
    }

    public LayoutRuler getHRuler() {
        return fHRuler;
    }

    public void setVRuler(LayoutRuler ruler) {
        fVRuler = ruler;
    }

    public LayoutRuler getVRuler() {
        return fVRuler;
    }

    final void setObjectPopup(MWMenu popup) {
        fObjectPopup = popup;
        // doPopup shows this menu when the cached selection count is nonzero, and the window menu
        // otherwise.
        fObjectPopup.attachTo(this);
    }

    final void setWindowPopup(MWMenu popup) {
        fWindowPopup = popup;
        fWindowPopup.attachTo(this);
    }

    final void setGrid(LayoutGrid grid) {
        fLayoutGrid = grid;
    }

    final LayoutGrid getGrid() {
        return fLayoutGrid;
    }

    /////////////////////////////////////////////////
    // Popup commands, copy/paste, etc
    /////////////////////////////////////////////////

    final void updatePasteCmd() {
        // Asks the command center to update the paste command, -205 in doCommand, after a cut or
        // copy has changed what canPaste reports.
        getCommandCenter().updateCommand(-205);
    }

    /**
     * Dispatches command ids to edit actions. Ids not listed, including the 1001 and 1002 sent by
     * fireSelectionChangedEvent and fireContentChangedEvent, go to the superclass.
     */
    public void doCommand(int cmd) {
        switch (cmd) {
            case 201:
                // Duplicate places the copies 10 pixels right of and below the originals.
                doDuplicate(new Point(BIG_MOVE_INCREMENT, BIG_MOVE_INCREMENT));
                break;

            case -203:
                doCut();
                // The clipboard just changed, so paste enablement may change with it.
                updatePasteCmd();
                break;

            case -204:
                doCopy();
                updatePasteCmd();
                break;

            case -205:
                doPaste();
                break;

            case -206:
                doClear();
                break;

            case 202:
                doDisconnect();
                break;

            case -207:
                selectAllObjects(true);
                break;

            case 306:
                MoveToFront();
                break;

            case 307:
                MoveToBack();
                break;

            case 308:
                MoveForward();
                break;

            case 309:
                MoveBackward();
                break;

            case 210:
                // Each of these ids opens the named callback property for the object under the
                // last mouse press, or for the figure when nothing is there.
                editCallback("Callback");
                break;

            case 211:
                editCallback("ButtondownFcn");
                break;

            case 212:
                editCallback("WindowButtondownFcn");
                break;

            case 213:
                editCallback("WindowButtonmotionFcn");
                break;

            case 214:
                editCallback("WindowButtonupFcn");
                break;

            case 215:
                editCallback("CreateFcn");
                break;

            case 216:
                editCallback("DeleteFcn");
                break;

            case 217:
                editCallback("CloseRequestFcn");
                break;

            case 218:
                editCallback("ResizeFcn");
                break;

            default:
                super.doCommand(cmd);
                break;
        }
    }

    public boolean isCommandEnabled(int cmd) {
        // Enablement for the ids doCommand handles. Most edits need a selection, which
        // hasSelection reads from the cached count rather than recounting.
        boolean retval;

        switch (cmd) {
            case -207:
                retval = true;
                break;

            case 201:
            case -206:
                retval = hasSelection();
                break;

            case -203:
            case -204:
                retval = hasSelection();
                break;

            case -205:
                // With a figure handle the paste state comes from LayoutLooper's clipboard;
                // otherwise it comes from the static byte array.
                if (fHandle != null)
                    retval = LayoutLooper.canPaste();
                else
                    retval = LayoutArea.canPaste();
                break;

            case 309:
            case 307:
            case 308:
            case 306:
                retval = hasSelection();
                break;

            case 202:
                // True only when some glue connection has a selected source or target.
                retval = canDisconnect();
                break;

            default:
                retval = super.isCommandEnabled(cmd);
                break;
        }
        return retval;
    }

    /////////////////////////////////////////////////
    // Align and distribute commands
    /////////////////////////////////////////////////

    private Point findObjCenterPoint(LOControlWrapper firstControlWrapper) {
        // Integer midpoint of the wrapper's box; for left 10 and right 25 it gives x 17.
        Point outPt = new Point(-1, -1);
        outPt.x = (firstControlWrapper.getLeft() + firstControlWrapper.getRight()) / 2;
        outPt.y = (firstControlWrapper.getTop() + firstControlWrapper.getBottom()) / 2;
        return outPt;
    }

    private Point findObjectsMassCtrPt(Vector objectIndices) {
        // Centre of the box that bounds every selected entry, not an average of their centres.
        // Leftmost left 0 and rightmost right 100 give x 50 even if most objects sit near 0. The
        // four helpers skip unselected entries and return null when none is selected.
        Point outPt = new Point(-1, -1);
        LOControlWrapper topObjectWrapper = findTopSelectedControl(objectIndices);           // highest
        LOControlWrapper bottomObjectWrapper = findBottomSelectedControl(objectIndices);     // lowest
        LOControlWrapper leftMostObjectWrapper = findLeftSelectedControl(objectIndices);     // far left
        LOControlWrapper rightMostObjectWrapper = findRightSelectedControl(objectIndices);   // far right
        outPt.x = (leftMostObjectWrapper.getLeft() + rightMostObjectWrapper.getRight()) / 2;
        outPt.y = (topObjectWrapper.getTop() + bottomObjectWrapper.getBottom()) / 2;
        return outPt;
    }

    private LOControlWrapper findTopSelectedControl(Vector objectIndices) {
        // Returns the selected entry with the smallest top. Any top below the start value 32767
        // replaces it, and the <= test makes the last of several equal tops win. Returns null when
        // no entry is selected.
        LOControlWrapper topWrapper = null;
        int topDist = 32767;

        for (Enumeration e = objectIndices.elements(); e.hasMoreElements(); ) {
            LOControlWrapper partWrapper = (LOControlWrapper) e.nextElement();
            if (partWrapper.isSelected()) {
                int objTop = partWrapper.getTop();
                if (objTop <= topDist) {
                    topDist = objTop;
                    topWrapper = partWrapper;
                }
            }
        }
        return topWrapper;
    }

    private LOControlWrapper findBottomSelectedControl(Vector objectIndices) {
        // Same search for the largest bottom, starting from -32767 so any ordinary coordinate
        // replaces it.
        LOControlWrapper bottomWrapper = null;
        int bottomDist = -32767;

        for (Enumeration e = objectIndices.elements(); e.hasMoreElements(); ) {
            LOControlWrapper partWrapper = (LOControlWrapper) e.nextElement();
            if (partWrapper.isSelected()) {
                int objBottom = partWrapper.getBottom();
                if (objBottom >= bottomDist) {
                    bottomDist = objBottom;
                    bottomWrapper = partWrapper;
                }
            }
        }
        return bottomWrapper;
    }

    private LOControlWrapper findLeftSelectedControl(Vector objectIndices) {
        // Smallest left edge among selected entries; ties go to the last one in the vector.
        LOControlWrapper leftWrapper = null;
        int leftDist = 32767;

        for (Enumeration e = objectIndices.elements(); e.hasMoreElements(); ) {
            LOControlWrapper partWrapper = (LOControlWrapper) e.nextElement();
            if (partWrapper.isSelected()) {
                int objLeft = partWrapper.getLeft();
                if (objLeft <= leftDist) {
                    leftDist = objLeft;
                    leftWrapper = partWrapper;
                }
            }
        }
        return leftWrapper;
    }

    private LOControlWrapper findRightSelectedControl(Vector objectIndices) {
        // Largest right edge among selected entries; ties go to the last one in the vector.
        LOControlWrapper rightWrapper = null;
        int rightDist = -32767;

        for (Enumeration e = objectIndices.elements(); e.hasMoreElements(); ) {
            LOControlWrapper partWrapper = (LOControlWrapper) e.nextElement();
            if (partWrapper.isSelected()) {
                int objRight = partWrapper.getRight();
                if (objRight >= rightDist) {
                    rightDist = objRight;
                    rightWrapper = partWrapper;
                }
            }
        }
        return rightWrapper;
    }

    private Vector sortObjectIndices(int alignDirection) {
        // The selected controls, without children of selected containers, sorted ascending by top
        // edge for VERTICAL and by left edge otherwise.
        Vector selectedElems = getSelectedControls();

        VectorSort indexSort;
        if (alignDirection == VERTICAL)
            indexSort = new VerticalSort();
        else
            indexSort = new HorizontalSort();
        indexSort.sort(selectedElems);

        return selectedElems;
    }

    private void distributeMiddleObjects(int alignDirection, int incrValue) {
        // Spaces the selection so consecutive centres are incrValue apart, starting from the first
        // object after sorting. incrValue -1 derives the spacing so the first and last centres
        // stay put: centres 10, 30 and 70 give (70 - 10) / 2 = 30, the middle object moves to
        // centre 40, and the last is not moved. Any other value moves every object after the
        // first, and objects pushed past the far edge are slid back inside.
        int objOffset = 0;
        int nextObjOffset = 0;
        Dimension layoutSize = getSize();

        if (getSelectedObjectCount() > 1) {
            Vector selectedControls = sortObjectIndices(alignDirection);
            LOControlWrapper nextObjectWrapper, firstObjectWrapper;
            int numControls;

            switch (alignDirection) {
                case HORIZONTAL:
                    int processEnd;   // Don't get this value again

                    // Find the biggest eligible starting value
                    numControls = selectedControls.size();    // Number of selected items over entire layout
                    // firstObjectWrapper = lowest object
                    // nextObjectWrapper = highest object

                    if (incrValue == -1) {
                        // Centre of the object that sorts last.
                        nextObjectWrapper = (LOControlWrapper) selectedControls.elementAt(numControls - 1);
                        objOffset = nextObjectWrapper.getLeft();
                        objOffset += ((nextObjectWrapper.getRight() - nextObjectWrapper.getLeft()) / 2);

                        firstObjectWrapper = (LOControlWrapper) selectedControls.elementAt(0);
                        // Centre of the first object, measured back from its right edge.
                        nextObjOffset = firstObjectWrapper.getRight();
                        nextObjOffset -= ((firstObjectWrapper.getRight() - firstObjectWrapper.getLeft()) / 2);

                        incrValue = (objOffset - nextObjOffset) / (numControls - 1);
                        // In derived mode the last object already sits at its target, so the loop
                        // stops before it.
                        processEnd = selectedControls.size() - 1;
                    } else {
                        processEnd = selectedControls.size();
                    }

                    firstObjectWrapper = (LOControlWrapper) selectedControls.elementAt(0);

                    objOffset = firstObjectWrapper.getRight() - firstObjectWrapper.getLeft();
                    objOffset = (objOffset / 2);
                    // Target centre for the second object: the first object's centre plus the
                    // spacing.
                    objOffset = firstObjectWrapper.getLeft() + (incrValue) + objOffset;

                    for (int z = 1; z < processEnd; z++) {
                        nextObjectWrapper = (LOControlWrapper) selectedControls.elementAt(z);
                        nextObjOffset = nextObjectWrapper.getRight() - nextObjectWrapper.getLeft();
                        nextObjOffset = (nextObjOffset / 2);
                        // Shifts the object by the gap between its centre, taken as right edge
                        // less half the width, and the target.
                        nextObjectWrapper.offsetRect(-(nextObjectWrapper.getRight() - nextObjOffset - objOffset), 0);

                        // Keeps the right edge within the layout width; the object can then end up
                        // closer than the spacing to its neighbour.
                        if (nextObjectWrapper.getRight() > layoutSize.width)
                            nextObjectWrapper.offsetRect((layoutSize.width - nextObjectWrapper.getRight()), 0);

                        // The next target is this object's new centre plus the spacing.
                        objOffset = nextObjectWrapper.getLeft() + (incrValue) + nextObjOffset;
                    }
                    break;

                case VERTICAL:
                    // Find the biggest eligible starting value
                    numControls = selectedControls.size();    // Number of selected items over entire layout
                    // firstObjectWrapper = highest object
                    // nextObjectWrapper = lowest object

                    if (incrValue == -1) {
                        // Same steps on the y axis. numControls is reused as the loop end, so in
                        // derived mode the loop stops before the last object.
                        nextObjectWrapper = (LOControlWrapper) selectedControls.elementAt(numControls - 1);
                        objOffset = nextObjectWrapper.getTop();
                        objOffset += ((nextObjectWrapper.getBottom() - nextObjectWrapper.getTop()) / 2);

                        firstObjectWrapper = (LOControlWrapper) selectedControls.elementAt(0);
                        nextObjOffset = firstObjectWrapper.getBottom();
                        nextObjOffset -= ((firstObjectWrapper.getBottom() - firstObjectWrapper.getTop()) / 2);

                        incrValue = (objOffset - nextObjOffset) / (numControls - 1);
                        numControls = selectedControls.size() - 1;
                    } else {
                        numControls = selectedControls.size();
                    }

                    firstObjectWrapper = (LOControlWrapper) selectedControls.elementAt(0);

                    objOffset = firstObjectWrapper.getBottom() - firstObjectWrapper.getTop();
                    objOffset = (objOffset / 2);
                    objOffset = firstObjectWrapper.getTop() + (incrValue) + objOffset;

                    for (int z = 1; z < numControls; z++) {
                        nextObjectWrapper = (LOControlWrapper) selectedControls.elementAt(z);
                        nextObjOffset = nextObjectWrapper.getBottom() - nextObjectWrapper.getTop();
                        nextObjOffset = (nextObjOffset / 2);
                        nextObjectWrapper.offsetRect(0, -(nextObjectWrapper.getBottom() - nextObjOffset - objOffset));
                        if (nextObjectWrapper.getBottom() > layoutSize.height)
                            nextObjectWrapper.offsetRect(0, (layoutSize.height - nextObjectWrapper.getBottom()));
                        objOffset = nextObjectWrapper.getTop() + (incrValue) + nextObjOffset;
                    }
                    break;
            }
        }
    }

    private void distributeBottomRightObjects(int alignDirection, int incrValue) {
        // Spaces right edges, or bottom edges, incrValue apart after sorting by left or top. With
        // incrValue -1 the spacing comes from the first and last edges: rights 50, 80 and 200 give
        // (200 - 50) / 2 = 75, so the middle object's right moves to 125 and the last stays at
        // 200.
        int objOffset = 0;
        int nextObjOffset = 0;
        Dimension layoutSize = getSize();

        if (getSelectedObjectCount() > 1) {
            Vector selectedControls = sortObjectIndices(alignDirection);
            LOControlWrapper nextObjectWrapper, firstObjectWrapper;
            int numControls;

            switch (alignDirection) {
                case HORIZONTAL:
                    int processEnd;   // Don't get this value again

                    // Find the biggest eligible starting value
                    numControls = selectedControls.size();    // Number of selected items over entire layout
                    // The object that sorts last, which supplies the far edge in derived mode.
                    nextObjectWrapper = (LOControlWrapper) selectedControls.elementAt(numControls - 1);  // highest eligible object

                    if (incrValue == -1) {
                        objOffset = nextObjectWrapper.getRight();

                        firstObjectWrapper = (LOControlWrapper) selectedControls.elementAt(0);
                        nextObjOffset = firstObjectWrapper.getRight();

                        incrValue = (objOffset - nextObjOffset) / (numControls - 1);
                        processEnd = selectedControls.size() - 1;
                    } else {
                        processEnd = selectedControls.size();
                    }

                    firstObjectWrapper = (LOControlWrapper) selectedControls.elementAt(0);
                    // Target right edge for the second object.
                    objOffset = firstObjectWrapper.getRight() + incrValue;

                    for (int z = 1; z < processEnd; z++) {
                        nextObjectWrapper = (LOControlWrapper) selectedControls.elementAt(z);
                        // Moves the object so its right edge lands on the target.
                        nextObjectWrapper.offsetRect(-(nextObjectWrapper.getRight() - objOffset), 0);

                        if (nextObjectWrapper.getRight() > layoutSize.width)
                            nextObjectWrapper.offsetRect((layoutSize.width - nextObjectWrapper.getRight()), 0);

                        // The next target follows from this object's new right edge.
                        objOffset = nextObjectWrapper.getRight() + incrValue;
                    }
                    break;

                case VERTICAL:
                    // Find the biggest eligible starting value
                    numControls = selectedControls.size();    // Number of selected items over entire layout
                    nextObjectWrapper = (LOControlWrapper) selectedControls.elementAt(numControls - 1);

                    if (incrValue == -1) {
                        // Derived spacing from bottom edges; numControls then ends the loop before
                        // the last object.
                        objOffset = nextObjectWrapper.getBottom();

                        firstObjectWrapper = (LOControlWrapper) selectedControls.elementAt(0);
                        nextObjOffset = firstObjectWrapper.getBottom();

                        incrValue = (objOffset - nextObjOffset) / (numControls - 1);
                        numControls = selectedControls.size() - 1;
                    } else {
                        numControls = selectedControls.size();
                    }

                    firstObjectWrapper = (LOControlWrapper) selectedControls.elementAt(0);
                    objOffset = firstObjectWrapper.getBottom() + incrValue;

                    for (int z = 1; z < numControls; z++) {
                        nextObjectWrapper = (LOControlWrapper) selectedControls.elementAt(z);
                        nextObjectWrapper.offsetRect(0, -(nextObjectWrapper.getBottom() - objOffset));
                        if (nextObjectWrapper.getBottom() > layoutSize.height)
                            nextObjectWrapper.offsetRect(0, (layoutSize.height - nextObjectWrapper.getBottom()));
                        objOffset = nextObjectWrapper.getBottom() + incrValue;
                    }
                    break;
            }
        }
    }

    private void distributeTopLeftObjects(int alignDirection, int incrValue) {
        // Spaces left edges, or top edges, incrValue apart. With incrValue -1, lefts 0, 15 and 100
        // give a spacing of 50, so the middle object moves to left 50 and the last stays at 100.
        int objOffset = 0;
        int nextObjOffset = 0;
        Dimension layoutSize = getSize();

        if (getSelectedObjectCount() > 1) {
            Vector selectedControls = sortObjectIndices(alignDirection);
            LOControlWrapper nextObjectWrapper, firstObjectWrapper;
            int numControls;

            switch (alignDirection) {
                case HORIZONTAL:
                    int processEnd;   // Don't get this value again

                    // Find the biggest eligible starting value
                    numControls = selectedControls.size();    // Number of selected items over entire layout
                    nextObjectWrapper = (LOControlWrapper) selectedControls.elementAt(numControls - 1);  // highest eligible object

                    if (incrValue == -1) {
                        objOffset = nextObjectWrapper.getLeft();

                        firstObjectWrapper = (LOControlWrapper) selectedControls.elementAt(0);
                        nextObjOffset = firstObjectWrapper.getLeft();

                        incrValue = (objOffset - nextObjOffset) / (numControls - 1);
                        processEnd = selectedControls.size() - 1;
                    } else {
                        processEnd = selectedControls.size();
                    }

                    firstObjectWrapper = (LOControlWrapper) selectedControls.elementAt(0);
                    objOffset = firstObjectWrapper.getLeft() + incrValue;

                    for (int z = 1; z < processEnd; z++) {
                        nextObjectWrapper = (LOControlWrapper) selectedControls.elementAt(z);
                        // Moves the object so its left edge lands on the target.
                        nextObjectWrapper.offsetRect(-(nextObjectWrapper.getLeft() - objOffset), 0);

                        // It is still the right edge that is kept inside the layout width.
                        if (nextObjectWrapper.getRight() > layoutSize.width)
                            nextObjectWrapper.offsetRect((layoutSize.width - nextObjectWrapper.getRight()), 0);

                        objOffset = nextObjectWrapper.getLeft() + incrValue;
                    }
                    break;

                case VERTICAL:
                    // Find the biggest eligible starting value
                    numControls = selectedControls.size();    // Number of selected items over entire layout
                    nextObjectWrapper = (LOControlWrapper) selectedControls.elementAt(numControls - 1);

                    if (incrValue == -1) {
                        // Derived spacing from top edges, ending the loop before the last object.
                        objOffset = nextObjectWrapper.getTop();

                        firstObjectWrapper = (LOControlWrapper) selectedControls.elementAt(0);
                        nextObjOffset = firstObjectWrapper.getTop();

                        incrValue = (objOffset - nextObjOffset) / (numControls - 1);
                        numControls = selectedControls.size() - 1;
                    } else {
                        numControls = selectedControls.size();
                    }

                    firstObjectWrapper = (LOControlWrapper) selectedControls.elementAt(0);
                    objOffset = firstObjectWrapper.getTop() + incrValue;

                    for (int z = 1; z < numControls; z++) {
                        nextObjectWrapper = (LOControlWrapper) selectedControls.elementAt(z);
                        nextObjectWrapper.offsetRect(0, -(nextObjectWrapper.getTop() - objOffset));
                        if (nextObjectWrapper.getBottom() > layoutSize.height)
                            nextObjectWrapper.offsetRect(0, (layoutSize.height - nextObjectWrapper.getBottom()));
                        objOffset = nextObjectWrapper.getTop() + incrValue;
                    }
                    break;
            }
        }
    }

    private void distributeBetweenObjects(int alignDirection, int incrValue) {
        // Makes the gaps between neighbours equal. With incrValue -1 the free space inside the
        // span is shared out: widths 20, 30 and 10 in a span from left 0 to right 200 leave 200 -
        // 60 = 140, so each gap is 70. The second object moves to 90..120 and the last stays at
        // 190..200. Any other value is used as the gap, and every object after the first moves.
        int objSize = 0;
        int objOffset = 0;
        int nextObjOffset = 0;
        int totalObjSize = 0;
        Dimension layoutSize;

        layoutSize = getSize();

        if (getSelectedObjectCount() > 1) {
            Vector selectedControls = sortObjectIndices(alignDirection);
            LOControlWrapper nextObjectWrapper, firstObjectWrapper;
            int numControls;

            switch (alignDirection) {
                case HORIZONTAL:

                    numControls = selectedControls.size();
                    for (int z = 0; z < numControls; z++) {
                        nextObjectWrapper = (LOControlWrapper) selectedControls.elementAt(z);
                        // Sum of the widths of all selected controls.
                        totalObjSize = (totalObjSize + (nextObjectWrapper.getRight() - nextObjectWrapper.getLeft()));
                    }
                    /*
                        Get the x coordinate of the rightmost object.
                        Subtract the x coordinate of the leftmost object.  Now you have the total horizontal
                        space taken by the selected objects.
                    */
                    objOffset = (((LOControlWrapper) selectedControls.elementAt(numControls - 1)).getRight());
                    // The span runs from the first object's left to the right edge of the object
                    // that sorts last, the one with the largest left edge.
                    nextObjOffset = ((LOControlWrapper) selectedControls.elementAt(0)).getLeft();
                    objSize = (objOffset - nextObjOffset);
                    objSize = (objSize - totalObjSize);     // Now amount of horiz space to be used

                    if (incrValue == -1) {
                        // Integer division. Any remainder ends up in the gap before the last
                        // object, which is not moved: free space 141 gives gaps of 70 with 71
                        // before the last.
                        incrValue = objSize / (numControls - 1);
                        numControls = selectedControls.size() - 1;
                    } else {
                        numControls = selectedControls.size();
                    }

                    firstObjectWrapper = (LOControlWrapper) selectedControls.elementAt(0);
                    objOffset = firstObjectWrapper.getRight() + incrValue;

                    for (int z = 1; z < numControls; z++) {
                        nextObjectWrapper = (LOControlWrapper) selectedControls.elementAt(z);
                        // Puts the left edge at the previous object's right edge plus the gap.
                        nextObjectWrapper.offsetRect(-(nextObjectWrapper.getLeft() - objOffset), 0);

                        if (nextObjectWrapper.getRight() > layoutSize.width)    // This will keep smallest on screen
                            nextObjectWrapper.offsetRect((layoutSize.width - nextObjectWrapper.getRight()), 0);

                        // The next target follows from this object's new right edge.
                        objOffset = nextObjectWrapper.getRight() + incrValue;
                    }
                    break;

                case VERTICAL:
                    numControls = selectedControls.size();
                    for (int z = 0; z < numControls; z++) {
                        nextObjectWrapper = (LOControlWrapper) selectedControls.elementAt(z);
                        totalObjSize = (totalObjSize + (nextObjectWrapper.getBottom() - nextObjectWrapper.getTop()));
                    }

                    // Vertical span from the first top to the bottom of the object that sorts
                    // last.
                    objOffset = (((LOControlWrapper) selectedControls.elementAt(numControls - 1)).getBottom());
                    nextObjOffset = ((LOControlWrapper) selectedControls.elementAt(0)).getTop();
                    objSize = (objOffset - nextObjOffset);
                    objSize = (objSize - totalObjSize);     // Now amount of vertical space to be used

                    if (incrValue == -1) {
                        // Same integer sharing of the free vertical space, with the last object
                        // left in place.
                        incrValue = objSize / (numControls - 1);
                        numControls = selectedControls.size() - 1;
                    } else {
                        numControls = selectedControls.size();
                    }

                    firstObjectWrapper = (LOControlWrapper) selectedControls.elementAt(0);
                    objOffset = firstObjectWrapper.getBottom() + incrValue;

                    for (int z = 1; z < numControls; z++) {
                        nextObjectWrapper = (LOControlWrapper) selectedControls.elementAt(z);
                        nextObjectWrapper.offsetRect(0, -(nextObjectWrapper.getTop() - objOffset));

                        if (nextObjectWrapper.getBottom() > layoutSize.height)
                            nextObjectWrapper.offsetRect(0, (layoutSize.height - nextObjectWrapper.getBottom()));

                        objOffset = nextObjectWrapper.getBottom() + incrValue;
                    }
                    break;
            }
        }
    }

    private void alignVerticalTop(Vector elementsToAlign) {
        // Moves every element so its top matches the topmost selected one: a top of 40 against 10
        // gives offsetRect(0, -30). Only selected entries can be the reference, but every passed
        // entry moves.
        LOControlWrapper selectedControl = findTopSelectedControl(elementsToAlign);

        for (Enumeration e = elementsToAlign.elements(); e.hasMoreElements(); ) {
            LOControlWrapper partWrapper = (LOControlWrapper) e.nextElement();
            partWrapper.offsetRect(0, -(partWrapper.getTop() - selectedControl.getTop()));
        }
    }

    private void alignVerticalBottom(Vector elementsToAlign) {
        // Matches every bottom edge to the lowest selected bottom edge.
        LOControlWrapper selectedControl = findBottomSelectedControl(elementsToAlign);

        for (Enumeration e = elementsToAlign.elements(); e.hasMoreElements(); ) {
            LOControlWrapper partWrapper = (LOControlWrapper) e.nextElement();
            partWrapper.offsetRect(0, -(partWrapper.getBottom() - selectedControl.getBottom()));
        }
    }

    private void alignVerticalCenter(Vector elementsToAlign) {
        // Lines every vertical centre up on the centre of the selection's combined box rather than
        // on any one object.
        Point massCtrPt = findObjectsMassCtrPt(elementsToAlign);

        for (Enumeration e = elementsToAlign.elements(); e.hasMoreElements(); ) {
            LOControlWrapper partWrapper = (LOControlWrapper) e.nextElement();
            Point objCtrPt = findObjCenterPoint(partWrapper);
            partWrapper.offsetRect(0, -(objCtrPt.y - massCtrPt.y));
        }
    }

    private void alignHorizontalLeft(Vector elementsToAlign) {
        // Matches every left edge to the leftmost selected one.
        LOControlWrapper selectedControl = findLeftSelectedControl(elementsToAlign);

        for (Enumeration e = elementsToAlign.elements(); e.hasMoreElements(); ) {
            LOControlWrapper partWrapper = (LOControlWrapper) e.nextElement();
            partWrapper.offsetRect(-(partWrapper.getLeft() - selectedControl.getLeft()), 0);
        }
    }

    private void alignHorizontalRight(Vector elementsToAlign) {
        // Matches every right edge to the rightmost selected one.
        LOControlWrapper selectedControl = findRightSelectedControl(elementsToAlign);

        for (Enumeration e = elementsToAlign.elements(); e.hasMoreElements(); ) {
            LOControlWrapper partWrapper = (LOControlWrapper) e.nextElement();
            partWrapper.offsetRect(-(partWrapper.getRight() - selectedControl.getRight()), 0);
        }
    }

    private void alignHorizontalCenter(Vector elementsToAlign) {
        // Lines every horizontal centre up on the centre of the selection's combined box.
        Point massCtrPt = findObjectsMassCtrPt(elementsToAlign);

        for (Enumeration e = elementsToAlign.elements(); e.hasMoreElements(); ) {
            LOControlWrapper partWrapper = (LOControlWrapper) e.nextElement();
            Point objCtrPt = findObjCenterPoint(partWrapper);
            partWrapper.offsetRect(-(objCtrPt.x - massCtrPt.x), 0);
        }
    }

    void doAlignDist(int vertAlign, int vIncrVal, int horizAlign, int hIncrVal) {
        // Applies the vertical mode, then the horizontal one, to the same selection. It returns
        // early with fewer than two selected wrappers, counted at every nesting level. The align
        // helpers work on the getSelectedControls list directly, while the distribute helpers
        // build their own sorted copy of it.
        if (getSelectedObjectCount() <= 1) return;

        Vector selectedControls = getSelectedControls();

        // Built before any move, so it can record the starting positions for undo.
        UndoMove move = new UndoMove(this, selectedControls);

        switch (vertAlign) {
            case V_NO_ALIGN_DIST:
                break;

            case V_TOP_JUSTIFY_ALIGN:
                alignVerticalTop(selectedControls);
                break;

            case V_BOT_JUSTIFY_ALIGN:
                alignVerticalBottom(selectedControls);
                break;

            case V_CTR_JUSTIFY_ALIGN:
                alignVerticalCenter(selectedControls);
                break;

            case V_INSIDE_DIST:
                distributeBetweenObjects(VERTICAL, vIncrVal);
                break;

            case V_TOP_DIST:
                distributeTopLeftObjects(VERTICAL, vIncrVal);
                break;

            case V_CTR_DIST:
                distributeMiddleObjects(VERTICAL, vIncrVal);
                break;

            case V_BOT_DIST:
                distributeBottomRightObjects(VERTICAL, vIncrVal);
                break;
        }

        switch (horizAlign) {
            case H_NO_ALIGN_DIST:
                break;

            case H_LEFT_JUSTIFY_ALIGN:
                alignHorizontalLeft(selectedControls);
                break;

            case H_RIGHT_JUSTIFY_ALIGN:
                alignHorizontalRight(selectedControls);
                break;

            case H_CTR_JUSTIFY_ALIGN:
                alignHorizontalCenter(selectedControls);
                break;

            case H_INSIDE_DIST:
                distributeBetweenObjects(HORIZONTAL, hIncrVal);
                break;

            case H_LEFT_DIST:
                distributeTopLeftObjects(HORIZONTAL, hIncrVal);
                break;

            case H_CTR_DIST:
                distributeMiddleObjects(HORIZONTAL, hIncrVal);
                break;

            case H_RIGHT_DIST:
                distributeBottomRightObjects(HORIZONTAL, hIncrVal);
                break;
        }

        // Events, the undo entry and the repaint happen only when moveComplete returns true. With
        // a figure handle the moved wrappers go to the figure through GObjectWrapper.updateVector;
        // otherwise a registry change event carries their beans.
        if (move.moveComplete()) {
            if (fHandle != null) {
                GObjectWrapper.updateVector(selectedControls);
            } else {
                fireObjectChangedEvent(selectedControls);
            }
            fireContentChangedEvent();
            fireUndoEvent(move);
            repaint(DELAY);
        }
    }

    ///////////////////////////////
    // Edit Menu operations
    ///////////////////////////////

    private void doCut() {
        // The selection is copied before it is cleared; doClear then also removes glue tied to it.
        doCopy();           // Rather than list it all out again, this'll do
        // Without a figure handle, a null clipboard here means nothing was copied, so the cut
        // stops without deleting anything.
        if (fHandle == null && sClipByteArray == null) return;
        doClear();          // Ditto
        // Reset so the first paste after a cut uses offset 10 * 0 = 0 and lands where the cut
        // objects were.
        sClipNumPastes = 0;
    }

    private void doCopy() {
        // An empty selection changes nothing, so the previous clipboard content stays.
        Vector selectedControls = getSelectedControls();
        if (selectedControls.size() == 0)
            return;

        // Glue connections whose two ends are both being copied are appended to the list, so they
        // travel with the copy.
        addGlueWrappers(selectedControls);

        if (fHandle == null) {

            try {
                // Serializes into the static clipboard and resets the paste count, so the next
                // paste is offset 10 pixels.
                sClipByteArray = writeObjectsToByteArray(selectedControls);
                sClipNumPastes = 1;
            }
            catch (Exception e) {
                e.printStackTrace();
                // On failure the clipboard is emptied, so canPaste reports false.
                sClipByteArray = null;
            }
        } else {

            // With a figure handle LayoutLooper keeps the copy; only the paste count is tracked
            // here.
            LayoutLooper.copy(selectedControls, this);
            sClipNumPastes = 1;
        }
    }

    private void doPaste() {
        // Clears the current selection so only the pasted objects end up selected.
        selectAll(false);

        if (fHandle == null) {

            try {
                // A null origin is passed, so the objects come back at their stored positions
                // before the offset is added.
                Vector controls = readObjectsFromByteArray(sClipByteArray, null);
                if (controls == null || controls.isEmpty()) return;

                // The offset grows with each paste: 10, 20, 30 after a copy, or 0, 10, 20 after a
                // cut.
                int offset = BIG_MOVE_INCREMENT * sClipNumPastes;
                sClipNumPastes++;

                for (Enumeration e = controls.elements(); e.hasMoreElements();) {

                    LOControlWrapper wrapper = (LOControlWrapper) e.nextElement();
                    // Glue wrappers are neither moved nor registered here, but they stay in the
                    // vector handed to UndoAdd.
                    if (wrapper instanceof LOGlueWrapper)
                        continue;
                    wrapper.offsetRect(offset, offset);
                    // Gives the pasted bean a name distinct from existing ones before it is
                    // registered.
                    fTagManager.setUniqueName(wrapper.getBean());
                    register(wrapper);
                    wrapper.setSelected(true);
                }
                // Pushes the new selection to the registry and announces it through command 1001.
                updateSelection();
                fireContentChangedEvent();
                fireUndoEvent(new UndoAdd(this, controls));
                repaint(DELAY);
            }
            catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            // Same offset arithmetic. LayoutLooper pastes into the figure and reports the new
            // objects to DuplicateObserver, which adds them through duplicateComplete.
            int offset = BIG_MOVE_INCREMENT * sClipNumPastes;
            sClipNumPastes++;
            Point shift = new Point(offset, offset);
            LayoutLooper.paste(fHandle, shift, new DuplicateObserver());
        }
    }

    byte[] writeAllObjectsToByteArray() throws IOException {
        // Collects the top-level wrappers of all six lists, in layer order, and serializes them
        // into one LayoutFormat stream.
        Vector wrappers = new Vector(getBaseWrapperCount());
        Enumeration e = baseWrappers();
        while (e.hasMoreElements())
            wrappers.addElement(e.nextElement());
        return writeObjectsToByteArray(wrappers);
    }

    private byte[] writeObjectsToByteArray(Vector objects) throws IOException {
        // Write to byte array
        ByteArrayOutputStream os = new ByteArrayOutputStream();
        // Object stream over an in-memory buffer; LayoutFormat decides what each wrapper writes.
        ObjectOutputStream oos = new ObjectOutputStream(os);
        LayoutFormat lf = new LayoutFormat();
        lf.writeWrappers(oos, objects);
        // Copy to destination byte array
        byte[] bytes = os.toByteArray();
        os.close();

        return bytes;
    }

    private Vector readObjectsFromByteArray(byte[] byteArray, Point origin)
            throws OptionalDataException, ClassNotFoundException, IOException, LayoutFormatException {

        InputStream is = new ByteArrayInputStream(byteArray);
        // Classes are resolved through SimpleClassLoader.ourLoader while LayoutFormat rebuilds the
        // wrappers. The origin is passed on unchanged: null from doPaste, the duplicate origin
        // from doDuplicate.
        ObjectInputStreamLoader ois = new ObjectInputStreamLoader(is, SimpleClassLoader.ourLoader);
        LayoutFormat lf = new LayoutFormat();
        Vector objects = lf.readWrappers(ois, this, origin);
        is.close();
        return objects;
    }

    void doDuplicate(Point duplicateOrigin) {
        // Copies the selection without touching the clipboard, by writing it to bytes and reading
        // it straight back.
        Vector selectedControls = getSelectedControls();
        if (selectedControls.size() == 0)
            return;

        // Deselects everything so only the duplicates end up selected.
        selectAll(false);
        if (fHandle == null) {
            // Glue between copied objects is included, as in doCopy.
            addGlueWrappers(selectedControls);

            try {
                // The serialization round trip yields separate copies; duplicateOrigin goes to
                // LayoutFormat.readWrappers.
                Vector duplicates =
                        readObjectsFromByteArray(writeObjectsToByteArray(selectedControls), duplicateOrigin);
                if (duplicates == null || duplicates.isEmpty()) return;

                for (Enumeration e = duplicates.elements(); e.hasMoreElements();) {
                    LOControlWrapper wrapper = (LOControlWrapper) e.nextElement();
                    // Type 28 is the glue type, skipped here just as doPaste skips glue wrappers.
                    if (wrapper.getControlType() == 28) continue;   // glue
                    fTagManager.setUniqueName(wrapper.getBean());
                    register(wrapper);
                    wrapper.setSelected(true);
                }
                updateSelection();
                fireContentChangedEvent();
                fireUndoEvent(new UndoAdd(this, duplicates));
                repaint(DELAY);
            }
            catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            // With a figure handle LayoutLooper performs the duplication and reports back through
            // DuplicateObserver.
            LayoutLooper.duplicate(fHandle, selectedControls, duplicateOrigin, new DuplicateObserver());
        }
    }

    private void duplicateComplete(Object handleInfo) {
        // Accepts only an Object array. When it holds exactly three entries, they are parallel
        // arrays of handles, beans and components, and each triple becomes a selected GObject
        // wrapper appended to its layer. Arrays of any other length add nothing but still refresh
        // the selection and repaint.
        if (handleInfo != null && handleInfo instanceof Object[]) {
            Object duplicationInfo[] = (Object[]) handleInfo;
            if (duplicationInfo.length == 3) {

                double handles[] = (double[]) duplicationInfo[0];
                Object beans[] = (Object[]) duplicationInfo[1];
                Object comps[] = (Object[]) duplicationInfo[2];

                for (int i = 0, k = handles.length; i < k; i++) {
                    LOControlWrapper wrapper = addGObject(handles[i], beans[i], (Component) comps[i], -1);
                    wrapper.setSelected(true);
                }
            }
            updateSelection();
            repaint(DELAY);
        }
    }

    static void forceLayout(Container root) {
        // Do not perform recursive layout on grouppanels
        if (!(root instanceof LOGroupbox)) {
            recursiveLayout(root);
        }
    }

    private static void recursiveLayout(Container root) {

        // Lays out this container before its children, so each child is laid out at the size its
        // parent just gave it. Tab layers are not descended into.
        root.doLayout();
        for (int i = 0; i < root.getComponentCount(); i++) {
            Component c = root.getComponent(i);
            if (c != null && c instanceof Container && !(c instanceof LOTabLayer)) {
                recursiveLayout((Container) c);
            }
        }
    }

    ///////////////////////////////////
    // Management of Layout Lists
    ///////////////////////////////////

    public void addWrapper(LOControlWrapper other, int index) {
        // translate coordinates to whichever layer it goes in and use that layer coordinate system
        // if it shouldn't be placed in a layer, put it in the layout area, but always
        // store data in the layout area coordinate system

        if (index == -2) {
            // Index -2 asks for an enclosing container. When findParent finds one holding the
            // whole rectangle, the location is converted into its coordinates and the wrapper is
            // appended there; otherwise it is appended here. Index -1 appends, and other values
            // insert at that list position. The runtime position is size - index because the list
            // keeps the front object last while AWT puts index 0 on top: adding to a layer of 3
            // with -1 gives list index 3 and component position 0.
            Point pt = other.getBaseLocation();
            Dimension size = other.getControl().getSize();
            LOControlWrapper parent = findParent(new Rectangle(pt.x, pt.y, size.width, size.height));
            if (parent != null) {
                Point loc = other.getBaseLocation();
                parent.translateFromBaseCoordinates(loc);
                other.getControl().setLocation(loc);
                parent.addWrapper(other, -1);
                return;
            } else {
                index = -1;
            }
        }

        switch (other.getControlType()) {
            case 26: {
                int size = fControlList[AXES_LAYER].size();
                if (index == -1) index = size;

                // Axes share runtime layer CONTROL_LAYER with ordinary controls but keep their own
                // list.
                fRuntimeArea.addToLayer(other.getControl(), CONTROL_LAYER, size - index);
                fControlList[AXES_LAYER].insertElementAt(other, index);

                // handle request callback to create figure for unparented GObjects
                if (fHandle != null && other instanceof GObjectWrapper
                        && ((GObjectWrapper) other).getHandle() == null) {
                    // A GObject wrapper without a handle asks LayoutLooper to create its figure
                    // object. It passes the reversed position plus one plus the number of
                    // uicontrol wrappers.
                    GObjectWrapper wrapper = (GObjectWrapper) other;
                    LayoutLooper.requestAxes(fHandle, wrapper,
                            (size - index) + 1 + fControlList[UICONTROL_LAYER].size());
                }
                break;
            }
            case 27: {
                int size = fControlList[UICONTROL_LAYER].size();
                if (index == -1) index = size;

                // Uicontrols go into runtime layer 0.
                fRuntimeArea.addToLayer(other.getControl(), 0, size - index);
                fControlList[UICONTROL_LAYER].insertElementAt(other, index);

                // handle request callback to create uicontrol/uicontextmenu
                if (fHandle != null && other instanceof GObjectWrapper
                        && ((GObjectWrapper) other).getHandle() == null) {
                    GObjectWrapper wrapper = (GObjectWrapper) other;
                    // Without a handle the uicontrol is requested from LayoutLooper at the
                    // reversed position plus one.
                    LayoutLooper.requestUIControl(fHandle, wrapper, (size - index) + 1);
                }
                break;
            }
            case 28: {
                // Glue has no component of its own; it lives only in the list.
                if (index == -1) index = fControlList[GLUE_LAYER].size();
                fControlList[GLUE_LAYER].insertElementAt(other, index);
                break;
            }
            case 29: {
                // Lightweight beans go into the runtime area with the controls; others are parked
                // in the holding area until showBeans.
                if (other.isLightweight()) {
                    int size = fControlList[CONTROL_LAYER].size();
                    if (index == -1) index = size;

                    fRuntimeArea.addToLayer(other.getControl(), CONTROL_LAYER, size - index);
                    fControlList[CONTROL_LAYER].insertElementAt(other, index);
                } else {
                    int size = fControlList[BEAN_LAYER].size();
                    if (index == -1) index = size;

                    fHoldingArea.add(other.getControl(), size - index);
                    fControlList[BEAN_LAYER].insertElementAt(other, index);
                }
                break;
            }
            case 30: {
                // A type 30 bean gets no component placement; only the list holds it.
                int size = fControlList[INVISIBLE_LAYER].size();
                if (index == -1) index = size;

                fControlList[INVISIBLE_LAYER].insertElementAt(other, index);
                break;
            }
            default: {
                // deal with the main panel
                int size = fControlList[CONTROL_LAYER].size();
                if (index == -1) index = size;

                fRuntimeArea.addToLayer(other.getControl(), CONTROL_LAYER, size - index);
                fControlList[CONTROL_LAYER].insertElementAt(other, index);
                break;
            }
        }
    }

    public void removeWrapper(LOControlWrapper other) {
        // Detaches the component from whatever AWT parent holds it, then drops the wrapper from
        // the list its type maps to. Axes and uicontrols also delete their figure objects through
        // LayoutLooper, which relies on them being GObjectWrappers as addGObject builds them.
        Component control = other.getControl();
        if (control != null && control.getParent() != null) {
            control.getParent().remove(control);
        }

        switch (other.getControlType()) {
            case 26: {
                fControlList[AXES_LAYER].removeElement(other);
                LayoutLooper.deleteObject(((GObjectWrapper) other).getHandle());
                break;
            }
            case 27: {
                fControlList[UICONTROL_LAYER].removeElement(other);
                LayoutLooper.deleteObject(((GObjectWrapper) other).getHandle());
                break;
            }
            case 28: {
                fControlList[GLUE_LAYER].removeElement(other);
                break;
            }
            case 29: {
                if (other.isLightweight()) {
                    fControlList[CONTROL_LAYER].removeElement(other);
                } else {
                    fControlList[BEAN_LAYER].removeElement(other);
                }
                break;
            }
            case 30: {
                fControlList[INVISIBLE_LAYER].removeElement(other);
                break;
            }
            default: {
                fControlList[CONTROL_LAYER].removeElement(other);
                break;
            }
        }
    }

    public int getIndexOfWrapper(LOControlWrapper wrapper) {
        // Position in the top-level list for the wrapper's type, or -1 when absent. Nested
        // wrappers are not searched.
        int index = -1;

        switch (wrapper.getControlType()) {
            case 26: {
                index = fControlList[AXES_LAYER].indexOf(wrapper);
                break;
            }
            case 27: {
                index = fControlList[UICONTROL_LAYER].indexOf(wrapper);
                break;
            }
            case 28: {
                index = fControlList[GLUE_LAYER].indexOf(wrapper);
                break;
            }
            case 29: {
                if (wrapper.isLightweight()) {
                    index = fControlList[CONTROL_LAYER].indexOf(wrapper);
                } else {
                    index = fControlList[BEAN_LAYER].indexOf(wrapper);
                }
                break;
            }
            case 30: {
                index = fControlList[INVISIBLE_LAYER].indexOf(wrapper);
                break;
            }
            default: {
                index = fControlList[CONTROL_LAYER].indexOf(wrapper);
                break;
            }
        }
        return index;
    }

    public LOControlWrapper findWrapper(Object bean) {
        // Asks each top-level wrapper in turn; the first non-null answer wins, and null means no
        // wrapper holds the bean.
        LOControlWrapper retval = null;
        for (Enumeration e = baseWrappers(); e.hasMoreElements();) {
            LOControlWrapper wrapper = (LOControlWrapper) e.nextElement();
            retval = wrapper.findWrapper(bean);
            if (retval != null) {
                break;
            }
        }
        return retval;
    }

    void markWrapper(LOControlWrapper wrapper, int mark) {
        // Marking a second wrapper with the same number replaces the first.
        if (fMarkerTable == null) {
            fMarkerTable = new IntHashtable(2);
        }
        fMarkerTable.put(mark, wrapper);
    }

    LOControlWrapper getMarkedWrapper(int mark) {
        // Null when nothing has been marked yet or the mark is unknown.
        LOControlWrapper wrapper = null;
        if (fMarkerTable != null) {
            wrapper = (LOControlWrapper) fMarkerTable.get(mark);
        }
        return wrapper;
    }

    void clearMarkers() {
        if (fMarkerTable != null) {
            fMarkerTable.clear();
        }
    }

    final void addBeanExternal(Object bean, int bx, int by, int bw, int bh) {
        // Components become type 29 and any other bean type 30.
        int controlType = (Beans.isInstanceOf(bean, Component.class))
                ? 29 : 30;

        // Adds with this area as the parent, so addObject neither searches for an enclosing
        // container nor converts the rectangle.
        addObject(controlType, bean, new Rectangle(bx, by, bw, bh), this);
    }

    // This function needs to take the following steps:
    //   1.  Evaluate the control type and instantiate the appropriate wrapper
    //   2.  Determine the parent of the component and set the proper location
    //   3.  Add the wrapper to the layout
    //   4.  Add the wrapper to the current undo node
    //   5.  Broadcast a content changed event

    void addObject(int ctrlType, Object bean, Rectangle bounds, LOWrapperOwner parent) {
        // Returns silently when buildWrapper yields null for the type and bean.
        LOControlWrapper wrapper = LOControlWrapper.buildWrapper(ctrlType, bean);
        if (wrapper == null) {
            return;
        }

        // GObject wrappers receive the root object and this area's registry owner.
        if (wrapper.isGObject()) {
            GObjectWrapper gwrapper = (GObjectWrapper) wrapper;
            gwrapper.setRootObject(fRootObject);
            gwrapper.setObjectOwner(fObjectOwner);
        }

        // Enclosable wrappers with no given parent go into the container that holds the whole
        // rectangle, if any. The rectangle's location is then converted into that container's
        // coordinates.
        if (parent == null && wrapper.isEnclosable()) {
            parent = findParent(bounds);
        }

        if (parent == null) {

            parent = this;

        } else if (parent != this) {
            Point loc = new Point(bounds.x, bounds.y);
            ((LOControlWrapper) parent).translateFromBaseCoordinates(loc);
            bounds.setLocation(loc);
        }

        Component control = wrapper.getControl();
        Dimension pref = control.getPreferredSize();
        // A width or height of 2 or less, as from a click without a drag, is replaced by the
        // preferred size.
        if (bounds.width <= 2) {
            bounds.width = pref.width;
        }
        if (bounds.height <= 2) {
            bounds.height = pref.height;
        }

        // check for custom defaults
        switch (ctrlType) {
            // Type 14 takes its orientation from the drawn shape, with the long side at least 50
            // and the short side 16. For example, 120 x 30 becomes 120 x 16, and 20 x 30 becomes
            // 16 x 50.
            case 14:
                if (bounds.width > bounds.height) {
                    bounds.width = Math.max(bounds.width, 50);
                    bounds.height = 16;
                } else {
                    bounds.width = 16;
                    bounds.height = Math.max(bounds.height, 50);
                }
                break;

            case 11:
            case 12:
            case 18:
            case 21:
            case 22:
                // These types keep the drawn width but always take the preferred height.
                bounds.height = control.getPreferredSize().height;
                break;
        }

        // Clamp the bounds to the control's minimum and maximum sizes
        Dimension min = control.getMinimumSize();
        // The control's minimum is raised to at least MIN_DIM, which is 8, so a 5 x 5 drag becomes
        // 8 x 8. The maximum is applied last, so a maximum below the minimum wins.
        if (min.width < MIN_DIM) min.width = MIN_DIM;
        if (min.height < MIN_DIM) min.height = MIN_DIM;
        if (bounds.width < min.width)
            bounds.width = min.width;
        if (bounds.height < min.height)
            bounds.height = min.height;

        Dimension max = control.getMaximumSize();
        if (bounds.width > max.width)
            bounds.width = max.width;
        if (bounds.height > max.height)
            bounds.height = max.height;

        control.setBounds(bounds);

        // select the object after we have the hang of where it is
        wrapper.setSelected(true);
        // The wrapper is added through the chosen owner, which may be a container wrapper rather
        // than this area.
        parent.addWrapper(wrapper, -1);

        // recursive layout if needed
        if (wrapper.getNeedsLayout()) {
            // Wrappers that ask for layout are laid out down their whole tree; the cast requires
            // their control to be a Container.
            recursiveLayout((Container) control);
        }

        if (!wrapper.isGObject()) {
            // Only non-GObject wrappers get a fresh unique name and a registry entry here;
            // addGObject registers the GObjects it builds.
            fTagManager.setNewUniqueName(wrapper.getBean());
            register(wrapper);
        }

        if (wrapper.isBean()) {
            // A bean wrapper is offered this area's services, or, for a container wrapper, the
            // beans in its sublayer are.
            addServices(wrapper);
        }

        if (!wrapper.isGObject()) {
            // GObject wrappers are selected, but the registry selection is not refreshed for them
            // here.
            updateSelection();
        }

        fireContentChangedEvent();
        Vector controls = new Vector(1);
        controls.addElement(wrapper);
        // One UndoAdd per added object.
        fireUndoEvent(new UndoAdd(this, controls));

        // Make sure the repaint covers the children
        Point p = wrapper.getBaseLocation();
        Dimension d = control.getSize();
        // Repaints 2 pixels beyond each side: a 50 x 20 control at (10,10) repaints 54 x 24 from
        // (8,8).
        repaint(DELAY, p.x - 2, p.y - 2, d.width + 4, d.height + 4);

        // Takes keyboard focus so arrow keys and Delete reach doKeyDown.
        requestFocus();
    }

    LOControlWrapper addGObject(double handle, Object bean, Component control, int index) {
        LOControlWrapper wrapper = null;
        // Proxies of style 10 become type 26 and go to the axes list; every other style becomes
        // type 27 and goes to the uicontrol list.
        int type = (((GObjectProxy) control).getStyle() == 10) ? 26 : 27;

        double temp[] = new double[1];
        temp[0] = handle;
        // The single handle is wrapped in a one-element array for GObjectWrapper.
        wrapper = new GObjectWrapper(control, type, temp, bean);
        addWrapper(wrapper, index);

        // Lastly, register with the registry
        Object beans[] = new Object[1];
        beans[0] = bean;
        // Registered under the root object with this area's owner, not as an enclosure.
        ObjectRegistry.getLayoutRegistry().register(beans, fRootObject, -1, fObjectOwner, false);
        return wrapper;
    }

    void showBeans() {
        // Moves each parked bean into runtime layer 0 at position 0. It lays out container beans
        // so their contents appear and starts applets.
        for (Enumeration e = fControlList[BEAN_LAYER].elements(); e.hasMoreElements();) {
            LOControlWrapper wrapper = (LOControlWrapper) e.nextElement();
            Component bean = wrapper.getControl();
            fHoldingArea.remove(bean);
            fRuntimeArea.addToLayer(bean, 0, 0);

            // force redraw of contained components
            if (Beans.isInstanceOf(bean, Container.class)) {
                forceLayout((Container) Beans.getInstanceOf(bean, Container.class));
            }

            if (Beans.isInstanceOf(bean, Applet.class)) {
                ((Applet) Beans.getInstanceOf(bean, Applet.class)).start();
            }
        }
    }

    void hideBeans() {
        // Reverses showBeans: it stops applets and yields the thread before detaching each bean
        // and putting it back in the holding area.
        for (Enumeration e = fControlList[BEAN_LAYER].elements(); e.hasMoreElements();) {
            LOControlWrapper wrapper = (LOControlWrapper) e.nextElement();
            Component bean = wrapper.getControl();
            if (Beans.isInstanceOf(bean, Applet.class)) {
                ((Applet) Beans.getInstanceOf(bean, Applet.class)).stop();
                Thread.yield();
            }
            Container parent = bean.getParent();
            if (parent != null) {
                parent.remove(bean);
            }
            fHoldingArea.add(bean);
        }
    }

    void register(LOControlWrapper wrapper) {
        // Wrappers without a bean are not registered.
        if (wrapper.getBean() != null) {
            registerNow(wrapper);
        }
    }

    private void registerNow(LOControlWrapper wrapper) {
        // Registers the bean under the root object, or under its control's AWT parent when the
        // wrapper has a parent wrapper. Enclosures then register their contents. Tab panels, types
        // 19 and 64, register each subpanel under the panel and every wrapper in every tab layer;
        // other enclosures register their sublayer.
        Object beans[] = new Object[1];
        beans[0] = wrapper.getBean();
        Object rootObject = getRootObject();
        int ctrlType = wrapper.getControlType();

        if (wrapper.getParent() != null) {
            rootObject = wrapper.getControl().getParent();
        }
        boolean enclosure = wrapper.isEnclosure();
        ObjectRegistry.getLayoutRegistry().register(beans, rootObject, -1, fObjectOwner, enclosure);

        if (enclosure) {
            // If you're an enclosed bean, register all of your children
            Vector children;
            if (ctrlType == 19 || ctrlType == 64) {
                SubpanelOwner owner = (SubpanelOwner) wrapper.getControl();

                int numSubpanels = owner.getSubpanelCount();
                Object[] subpanels = new Object[numSubpanels];
                for (int i = 0; i < numSubpanels; i++) {
                    subpanels[i] = owner.getSubpanel(i);
                }
                ObjectRegistry.getLayoutRegistry().register(subpanels, owner, -1, fObjectOwner, true);

                for (Enumeration layerEnum = ((LOTabWrapper) wrapper).getTabLayers().elements();
                     layerEnum.hasMoreElements();) {
                    Vector layer = (Vector) layerEnum.nextElement();
                    for (Enumeration i = layer.elements(); i.hasMoreElements();) {
                        LOControlWrapper tabChild = (LOControlWrapper) i.nextElement();
                        register(tabChild);
                    }
                }
            } else {
                if ((children = wrapper.getSublayer()) != null) {
                    for (Enumeration e = children.elements(); e.hasMoreElements();) {
                        LOControlWrapper child = (LOControlWrapper) e.nextElement();
                        register(child);
                    }
                }
            }
        }
    }

    void registerAll() {
        // Registers every top-level wrapper except glue, with their contents, and only then starts
        // listening to registry selection and change events.
        for (Enumeration e = baseWrappers(); e.hasMoreElements();) {
            LOControlWrapper wrapper = (LOControlWrapper) e.nextElement();
            if (wrapper.getControlType() == 28) continue;   // glue
            register(wrapper);
        }
        ObjectRegistry.getLayoutRegistry().addObjectRegistryListener(fChangeListener);
        ObjectRegistry.getLayoutRegistry().addItemListener(fSelectionListener);
    }

    void unregisterAll() {
        // Stops listening first, then clears any registry selection held by this area.
        ObjectRegistry.getLayoutRegistry().removeItemListener(fSelectionListener);
        ObjectRegistry.getLayoutRegistry().removeObjectRegistryListener(fChangeListener);

        if (hasSelection()) {
            ObjectRegistry.getLayoutRegistry().setSelected(null, false, true);
        }
    }

    void addService(String serviceName, Object service) {
        fServiceRegistry.registerService(serviceName, service);
    }

    void removeServices() {
        // Tell all ServiceClient beans that the services are gone
        for (Enumeration e = allWrappers(); e.hasMoreElements();) {
            // allWrappers also reaches the wrappers inside every tab layer, not just those in
            // getSublayer lists.
            LOControlWrapper wrapper = (LOControlWrapper) e.nextElement();

            if (wrapper.isBean()) {

                Object bean = wrapper.getBean();
                if (Beans.isInstanceOf(bean, ServiceClient.class)) {
                    ((ServiceClient) Beans.getInstanceOf(bean, ServiceClient.class)).servicesUnavailable(fServiceRegistry);
                }
            }
        }
    }

    /**
     * The same walk as removeServices(), offering the services instead of withdrawing them.
     */
    void addServices() {
        // Offer the services to all ServiceClient beans
        for (Enumeration e = allWrappers(); e.hasMoreElements();) {
            LOControlWrapper wrapper = (LOControlWrapper) e.nextElement();

            if (wrapper.isBean()) {
                Object bean = wrapper.getBean();
                if (Beans.isInstanceOf(bean, ServiceClient.class)) {
                    ((ServiceClient) Beans.getInstanceOf(bean, ServiceClient.class)).servicesAvailable(fServiceRegistry);
                }
            }
        }
    }

    void removeServices(LOControlWrapper wrapper) {
        // A bean is told directly. A non-bean wrapper passes the call down its sublayer
        // recursively; a wrapper that is a bean is not descended into.
        if (wrapper.isBean()) {
            Object bean = wrapper.getBean();

            if (Beans.isInstanceOf(bean, ServiceClient.class)) {
                ((ServiceClient) Beans.getInstanceOf(bean, ServiceClient.class)).servicesUnavailable(fServiceRegistry);
            }
        } else  // Is it a container, so we should hunt down children.
        {
            Vector children = wrapper.getSublayer();
            if (children != null) {
                for (Enumeration e = children.elements(); e.hasMoreElements();) {
                    wrapper = (LOControlWrapper) e.nextElement();
                    removeServices(wrapper);
                }
            }
        }
    }

    void addServices(LOControlWrapper wrapper) {
        // Mirror of removeServices(wrapper), offering the services instead of withdrawing them.
        if (wrapper.isBean()) {
            Object bean = wrapper.getBean();

            if (Beans.isInstanceOf(bean, ServiceClient.class)) {
                ((ServiceClient) Beans.getInstanceOf(bean, ServiceClient.class)).servicesAvailable(fServiceRegistry);
            }
        } else  // Is it a container, so we should hunt down children.
        {
            Vector children = wrapper.getSublayer();
            if (children != null) {
                for (Enumeration e = children.elements(); e.hasMoreElements();) {
                    wrapper = (LOControlWrapper) e.nextElement();
                    addServices(wrapper);
                }
            }
        }
    }

    void unregister(LOControlWrapper wrapper) {
        // Removes only the wrapper's own bean from the registry; nested beans stay registered.
        Object beans[] = new Object[1];
        beans[0] = wrapper.getBean();
        ObjectRegistry.getLayoutRegistry().unregister(beans);
    }

    void move(LOControlWrapper wrapper, int pos) {
        // Reports a new position to the registry, under the same parent rule registerNow uses.
        // moveToFront passes -1 and moveToBack passes 0.
        Object beans[] = new Object[1];
        beans[0] = wrapper.getBean();
        Object parent = getRootObject();

        if (wrapper.getParent() != null) {
            parent = wrapper.getControl().getParent();
        }
        ObjectRegistry.getLayoutRegistry().move(beans, parent, pos);
    }

    void updateSelection() {
        // Pushes the current selection to the registry and caches its size. With nothing selected,
        // the root object is sent as the selection and the count becomes 0.
        Object selection[] = getSelectedObjects();
        if (selection == null) {
            fSelectionCount = 0;
            selection = new Object[1];
            selection[0] = getRootObject();
        } else {
            fSelectionCount = selection.length;
        }
        fireSelectionChangedEvent(fSelectionCount);
        ObjectRegistry.getLayoutRegistry().setSelected(selection, true);
    }

    private Object[] getSelectedObjects() {
        // Beans of selected wrappers, nested ones included, in enumeration order; null when
        // nothing is selected. The loop stops once the counted number has been collected.
        int selected = getSelectedObjectCount();
        Object beans[];

        if (selected != 0) {
            beans = new Object[selected];
            Enumeration e = wrappers();
            for (int i = 0; e.hasMoreElements() && i < selected;) {
                LOControlWrapper wrapper = (LOControlWrapper) e.nextElement();
                if (wrapper.isSelected()) {
                    beans[i++] = wrapper.getBean();
                }
            }
        } else {
            beans = null;
        }
        return beans;
    }

    private void editCallback(String callback) {
        // Uses the last press point, where the popup was opened. An object found there is cast to
        // GObjectWrapper; with nothing there the figure handle is used, and with no handle nothing
        // happens.
        LOControlWrapper wrapper = findControl(fMouseStart);
        Object handle;
        if (wrapper == null) {
            handle = fHandle;
        } else {
            handle = ((GObjectWrapper) wrapper).getHandle();
        }

        if (handle != null)
            LayoutLooper.editCallback(handle, callback);
    }

    /////////////////////////////////
    // Commands
    /////////////////////////////////

    private Vector getSelectedInLayer(Vector layer) {
        // Returns null rather than an empty vector when nothing in the layer is selected. Callers
        // run only after canReorder has seen a selected entry.
        Vector wrappers = null;
        for (Enumeration e = layer.elements(); e.hasMoreElements();) {
            LOControlWrapper wrapper = (LOControlWrapper) e.nextElement();
            if (wrapper.isSelected()) {
                if (wrappers == null) {
                    wrappers = new Vector(layer.size());
                }
                wrappers.addElement(wrapper);
            }
        }
        return wrappers;
    }

    // OK to move stuff only if there's enough stuff to move and there's both selected stuff and non-selected stuff

    private boolean canReorder(Vector layer, int direction) {
        // True when some selected wrapper can move in the given direction; for FORWARD this means
        // a selected entry found, scanning from the front, after an unselected one. With C in
        // front, [A*, B, C*] gives true because A* lies behind B, while [A, B*, C*] gives false
        // because the selection is already in front. BACKWARD scans from the back in the same way.
        int size = layer.size();
        boolean unselected;
        if (size < 2) {
            return false;
        } else if (direction == FORWARD) {
            unselected = false;
            for (int i = size - 1; i >= 0; i--) {

                LOControlWrapper wrapper = (LOControlWrapper) layer.elementAt(i);
                if (unselected) {
                    if (wrapper.isSelected()) {
                        return true;
                    }
                } else if (!wrapper.isSelected()) {
                    unselected = true;
                }
            }
            return false;
        } else if (direction == BACKWARD) {
            unselected = false;
            for (int i = 0; i < size; i++) {

                LOControlWrapper wrapper = (LOControlWrapper) layer.elementAt(i);
                if (unselected) {
                    if (wrapper.isSelected()) {
                        return true;
                    }
                } else if (!wrapper.isSelected()) {
                    unselected = true;
                }
            }
            return false;
        } else {
            return false;
        }
    }

    private void moveToBack(Vector layer) {
        // Moves each selected wrapper to list index 0, working from the front so their relative
        // order survives: [A, B*, C, D*] becomes [D*, A, B*, C] and then [B*, D*, A, C]. The
        // component is re-added at the end of its AWT parent, which is the back. The registry is
        // told, and LayoutLooper too for GObjects.
        Vector wrappers = getSelectedInLayer(layer);
        for (int i = wrappers.size() - 1; i >= 0; i--) {
            LOControlWrapper wrapper = (LOControlWrapper) wrappers.elementAt(i);
            layer.removeElement(wrapper);
            layer.insertElementAt(wrapper, 0);
            Component bean = wrapper.getControl();
            Container parent = bean.getParent();
            if (parent != null) {
                parent.remove(bean);
                parent.add(bean);
            }
            move(wrapper, 0);
            if (wrapper.isGObject()) {
                LayoutLooper.moveToBack((GObjectWrapper) wrapper);
            }
        }
    }

    void MoveToBack() {
        // Visits every layer from layers(). Each layer that can change is recorded in the undo
        // object before it is reordered, and events fire only if reorderComplete returns true.
        Enumeration e = layers();

        UndoReorder move = new UndoReorder(this, BACKWARD);
        while (e.hasMoreElements()) {
            Vector v = (Vector) e.nextElement();
            if (canReorder(v, BACKWARD)) {
                move.addLayer(v);
                moveToBack(v);
            }
        }

        if (move.reorderComplete()) {
            fireContentChangedEvent();
            fireUndoEvent(move);
            repaint(DELAY);
        }
    }

    private void moveBackward(Vector layer) {
        // Swaps each selected wrapper one step back past an unselected neighbour, scanning from
        // the back so a moved wrapper is not visited again. The AWT order is patched only when the
        // parent holds exactly as many components as the list, mapping list index i to component
        // index size - i - 1.
        int size = layer.size();
        for (int i = 1; i < size; i++) {
            LOControlWrapper wrapper = (LOControlWrapper) layer.elementAt(i);
            LOControlWrapper backNeighbor = (LOControlWrapper) layer.elementAt(i - 1);
            if (wrapper.isSelected() && !backNeighbor.isSelected()) {
                layer.removeElementAt(i);
                layer.insertElementAt(wrapper, i - 1);
                Component bean = wrapper.getControl();
                Container parent = bean.getParent();
                if (parent != null && parent.getComponentCount() == size) {
                    parent.remove(size - i - 1);
                    parent.add(bean, (size - i - 1) + 1);
                }
                move(wrapper, i - 1);
                if (wrapper.isGObject()) {
                    LayoutLooper.moveBackward((GObjectWrapper) wrapper);
                }
            }
        }
    }

    void MoveBackward() {
        Enumeration e = layers();
        UndoReorder move = new UndoReorder(this, BACKWARD);
        while (e.hasMoreElements()) {
            Vector v = (Vector) e.nextElement();
            if (canReorder(v, BACKWARD)) {
                move.addLayer(v);
                moveBackward(v);
            }
        }

        if (move.reorderComplete()) {
            fireContentChangedEvent();
            fireUndoEvent(move);
            repaint(DELAY);
        }
    }

    private void moveToFront(Vector layer) {
        // Appends each selected wrapper in turn, keeping their relative order, and puts each
        // component at AWT index 0, the front.
        Vector wrappers = getSelectedInLayer(layer);
        for (Enumeration e = wrappers.elements(); e.hasMoreElements();) {
            LOControlWrapper wrapper = (LOControlWrapper) e.nextElement();
            layer.removeElement(wrapper);
            layer.addElement(wrapper);
            Component bean = wrapper.getControl();
            Container parent = bean.getParent();
            if (parent != null) {
                parent.remove(bean);
                parent.add(bean, 0);
            }
            move(wrapper, -1);
            if (wrapper.isGObject()) {
                LayoutLooper.moveToFront((GObjectWrapper) wrapper);
            }
        }
    }

    void MoveToFront() {
        Enumeration e = layers();
        UndoReorder move = new UndoReorder(this, FORWARD);
        while (e.hasMoreElements()) {
            Vector v = (Vector) e.nextElement();
            if (canReorder(v, FORWARD)) {
                move.addLayer(v);
                moveToFront(v);
            }
        }

        if (move.reorderComplete()) {
            fireContentChangedEvent();
            fireUndoEvent(move);
            repaint(DELAY);
        }
    }

    private void moveForward(Vector layer) {
        // Swaps each selected wrapper one step forward past an unselected neighbour, scanning from
        // the front so a moved wrapper is not visited again in the same pass.
        int size = layer.size();
        for (int i = size - 2; i >= 0; i--) {
            LOControlWrapper wrapper = (LOControlWrapper) layer.elementAt(i);
            LOControlWrapper frontNeighbor = (LOControlWrapper) layer.elementAt(i + 1);
            if (wrapper.isSelected() && !frontNeighbor.isSelected()) {
                layer.removeElementAt(i);
                layer.insertElementAt(wrapper, i + 1);
                Component bean = wrapper.getControl();
                Container parent = bean.getParent();
                if (parent != null && parent.getComponentCount() == size) {
                    parent.remove(size - i - 1);
                    parent.add(bean, (size - i - 1) - 1);
                }
                move(wrapper, i + 1);
                if (wrapper.isGObject()) {
                    LayoutLooper.moveForward((GObjectWrapper) wrapper);
                }
            }
        }
    }

    void MoveForward() {
        Enumeration e = layers();
        UndoReorder move = new UndoReorder(this, FORWARD);
        while (e.hasMoreElements()) {
            Vector v = (Vector) e.nextElement();
            if (canReorder(v, FORWARD)) {
                move.addLayer(v);
                moveForward(v);
            }
        }

        if (move.reorderComplete()) {
            fireContentChangedEvent();
            fireUndoEvent(move);
            repaint(DELAY);
        }
    }

    private void doClear() {
        // Deletes the top-level selected wrappers and every glue connection that touches them or
        // anything inside them. Both lists are captured in UndoDelete before any removal.
        Vector selectedWrappers = getSelectedControls();
        if (selectedWrappers.isEmpty()) return;

        Vector deletedWrappers = getConnectedGlueWrappers(selectedWrappers);
        UndoDelete move = new UndoDelete(this, selectedWrappers, deletedWrappers);

        for (Enumeration e = selectedWrappers.elements(); e.hasMoreElements();) {
            LOControlWrapper wrapper = (LOControlWrapper) e.nextElement();
            // Services are withdrawn and the bean unregistered before the wrapper leaves its list.
            removeServices(wrapper);
            unregister(wrapper);

            LOControlWrapper parent = wrapper.getParent();
            if (parent != null) {
                // Nested wrappers are removed through their parent wrapper.
                parent.removeWrapper(wrapper);
            } else {
                removeWrapper(wrapper);
            }
            wrapper.setSelected(false);
        }

        if (deletedWrappers != null) {
            for (Enumeration e = deletedWrappers.elements(); e.hasMoreElements();) {
                LOGlueWrapper wrapper = (LOGlueWrapper) e.nextElement();
                // Each connection is disconnected before its glue wrapper is removed.
                wrapper.disconnect();
                removeWrapper(wrapper);
            }
        }

        updateSelection();
        fireContentChangedEvent();
        fireUndoEvent(move);
        repaint(DELAY);
    }

    private void doDisconnect() {
        // Removes every glue connection whose source or target is itself selected; a selected
        // ancestor alone does not count here.
        if (fSelectionCount == 0 || fControlList[GLUE_LAYER].isEmpty()) return;

        Vector disconnectList = new Vector(fControlList[GLUE_LAYER].size());

        for (Enumeration e = fControlList[GLUE_LAYER].elements(); e.hasMoreElements();) {
            LOGlueWrapper wrapper = (LOGlueWrapper) e.nextElement();
            if (wrapper.getSource().isSelected() || wrapper.getTarget().isSelected()) {
                disconnectList.addElement(wrapper);
            }
        }

        if (disconnectList.isEmpty()) {
            return;
        } else {
            // The undo object is built from the list before the connections are cut.
            UndoConnect connect = new UndoConnect(this, false, disconnectList);
            for (Enumeration e = disconnectList.elements(); e.hasMoreElements();) {
                LOGlueWrapper wrapper = (LOGlueWrapper) e.nextElement();
                wrapper.disconnect();
                fControlList[GLUE_LAYER].removeElement(wrapper);
            }
            fireContentChangedEvent();
            fireUndoEvent(connect);
            repaint(DELAY);
        }
    }

    boolean canDisconnect() {
        // Quick n' dirty way to determine if we can disconnect
        if (fSelectionCount == 0 || fControlList[GLUE_LAYER].isEmpty()) return false;

        for (Enumeration e = fControlList[GLUE_LAYER].elements(); e.hasMoreElements();) {
            LOGlueWrapper wrapper = (LOGlueWrapper) e.nextElement();
            if (wrapper.getSource().isSelected() || wrapper.getTarget().isSelected()) {
                return true;
            }
        }
        return false;
    }

    boolean selectAll(boolean select) {
        // Changes only the wrapper flags and reports whether any changed; callers push the
        // selection to the registry.
        Enumeration e = wrappers();
        boolean changed = false;
        while (e.hasMoreElements()) {
            LOControlWrapper wrapper = (LOControlWrapper) e.nextElement();
            if (wrapper.isSelected() != select) {
                wrapper.setSelected(select);
                changed = true;
            }
        }
        return changed;
    }

    void selectAllObjects(boolean select) {
        if (selectAll(select)) {
            updateSelection();
            repaint(DELAY);
        }
    }

    //////////////////////////////////
    // Functions dealing with Layout
    //////////////////////////////////

    private LOControlWrapper findHandleInLayer(Vector layer, Point mouseDown) {
        // Scans front to back. A selected wrapper's resize handle wins before its own sublayer is
        // searched.
        for (int i = layer.size() - 1; i >= 0; i--) {
            LOControlWrapper wrapper = (LOControlWrapper) layer.elementAt(i);

            if (wrapper.isSelected() && wrapper.ptOverResizehandle(mouseDown)) {
                return wrapper;
            }

            Vector sublayer = wrapper.getSublayer();
            if (sublayer != null) {
                LOControlWrapper temp = findHandleInLayer(sublayer, mouseDown);
                if (temp != null) {
                    return temp;
                }
            }
        }
        return null;
    }

    private LOControlWrapper findHandle(Point mouseDown) {
        LOControlWrapper wrapper = null;

        // Layers are searched from the highest index down, the same hit order findControl uses.
        for (int i = fNumLayers - 1; i >= 0; i--) {
            wrapper = findHandleInLayer(fControlList[i], mouseDown);
            if (wrapper != null) {
                return wrapper;
            }
        }
        return wrapper;
    }

    private LOControlWrapper findControlInLayer(Vector layer, Point mouseDown) {
        // Returns the deepest wrapper under the point. Inside the front-most hit wrapper its
        // sublayer is searched, and the wrapper itself is returned when no child is hit.
        for (int i = layer.size() - 1; i >= 0; i--) {
            LOControlWrapper wrapper = (LOControlWrapper) layer.elementAt(i);
            if (wrapper.ptInControlRect(mouseDown)) {
                Vector sublayer = wrapper.getSublayer();
                if (sublayer != null) {
                    LOControlWrapper temp = findControlInLayer(sublayer, mouseDown);
                    if (temp != null) {
                        return temp;
                    }
                }
                return wrapper;
            }
        }
        return null;
    }

    private LOControlWrapper findControl(Point mouseDown) {
        LOControlWrapper wrapper = null;

        for (int i = fNumLayers - 1; i >= 0; i--) {
            wrapper = findControlInLayer(fControlList[i], mouseDown);
            if (wrapper != null) {
                return wrapper;
            }
        }
        return wrapper;
    }

    private RulerGuide findGuide(Point mouseDown) {
        return fLayoutGrid.findGuide(mouseDown);
    }

    private static LOControlWrapper findContainerInLayer(Vector layer, Point mouseDown) {
        // Like findControlInLayer, but only enclosures count, so the result is the innermost
        // container under the point.
        for (int i = layer.size() - 1; i >= 0; i--) {
            LOControlWrapper wrapper = (LOControlWrapper) layer.elementAt(i);
            if (wrapper.isEnclosure() && wrapper.ptInControlRect(mouseDown)) {
                Vector sublayer = wrapper.getSublayer();
                if (sublayer != null) {
                    LOControlWrapper temp = findContainerInLayer(sublayer, mouseDown);
                    if (temp != null) {
                        return temp;
                    }
                }
                return wrapper;
            }
        }
        return null;
    }

    LOControlWrapper findContainer(Point mouseDown) {
        // Only the control layer is searched, so containers in other layers never become parents.
        return findContainerInLayer(fControlList[CONTROL_LAYER], mouseDown);
    }

    private LOControlWrapper findParent(Rectangle bounds) {
        // Finds the container under the rectangle's top-left corner and keeps it only if the
        // bottom-right corner is within the container's bottom-right as well. With a container at
        // (0,0) sized 100 x 100, bounds (10,10,50,50) end at (60,60) and fit; bounds (80,80,50,50)
        // end at (130,130) and give null.
        Point start = bounds.getLocation();
        LOControlWrapper wrapper = findContainer(start);
        if (wrapper != null) {
            start.translate(bounds.width, bounds.height);
            Point brPt = wrapper.getBaseLocation();
            Dimension dim = wrapper.getControl().getSize();
            brPt.translate(dim.width, dim.height);
            if (start.x <= brPt.x && start.y <= brPt.y) {
                return wrapper;
            }
        }
        return null;
    }

    private boolean inCorner(Point mouseDown) {
        // Inside the 8-pixel box at the bottom-right: for a 400 x 300 area, x from 393 to 400 and
        // y from 293 to 300.
        Dimension size = getSize();

        if (mouseDown.x > size.width - DRAG_DIM &&
                mouseDown.x <= size.width &&
                mouseDown.y > size.height - DRAG_DIM &&
                mouseDown.y <= size.height) {
            return true;
        }
        return false;
    }

    public Object getComponentByName(String name) {
        // First wrapper in allWrappers order, tab layers included, whose bean is a Component with
        // exactly that name; null if none.
        for (Enumeration e = allWrappers(); e.hasMoreElements();) {
            LOControlWrapper wrapper = (LOControlWrapper) e.nextElement();
            if (wrapper.getBean() instanceof Component) {
                Component comp = (Component) wrapper.getBean();
                String cur = comp.getName();
                if (cur != null && cur.equals(name)) {
                    return comp;
                }
            }
        }
        return null;
    }

    public String[] getComponentNames() {
        // Names of all named Component beans, skipping null and empty names; duplicates are kept.
        Vector vec = new Vector(10);
        for (Enumeration e = allWrappers(); e.hasMoreElements();) {
            LOControlWrapper wrapper = (LOControlWrapper) e.nextElement();
            if (wrapper.getBean() instanceof Component) {
                String name = ((Component) wrapper.getBean()).getName();
                if (name != null && !name.equals("")) {
                    vec.addElement(name);
                }
            }
        }
        String names[] = new String[vec.size()];
        vec.copyInto(names);
        return names;
    }

    final LOControlWrapper findBeanAtPoint(Point pt) {
        // Searches the invisible, bean and control layers in that order. Axes, uicontrols and glue
        // are never returned.
        LOControlWrapper wrapper = findControlInLayer(fControlList[INVISIBLE_LAYER], pt);
        if (wrapper != null) {
            return wrapper;
        }

        wrapper = findControlInLayer(fControlList[BEAN_LAYER], pt);
        if (wrapper != null) {
            return wrapper;
        }

        wrapper = findControlInLayer(fControlList[CONTROL_LAYER], pt);
        if (wrapper != null) {
            return wrapper;
        }

        return null;
    }

    boolean hasSelection() {
        // Reads fSelectionCount, which only updateSelection and selectObjects set. Direct
        // setSelected calls are not reflected until one of them runs.
        if (fSelectionCount == 0) {
            return false;
        } else {
            return true;
        }
    }

    public int getSelectedObjectCount() {
        // Counts selected wrappers at every nesting level, unlike getSelectedControls.
        int selected = 0;
        for (Enumeration e = wrappers(); e.hasMoreElements();) {
            LOControlWrapper wrapper = (LOControlWrapper) e.nextElement();
            if (wrapper.isSelected()) {
                selected++;
            }
        }
        return selected;
    }

    void handleAntTrackingSelection(Rectangle subjectRect, boolean additive) {
        // Rubber-band selection. Additive mode toggles each wrapper inside the rectangle and
        // leaves the rest alone; otherwise wrappers inside become selected and all others are
        // cleared.
        LOControlWrapper selectedWrapper = null;
        for (Enumeration e = wrappers(); e.hasMoreElements();) {
            LOControlWrapper wrapper = (LOControlWrapper) e.nextElement();
            if (wrapper.objInRect(subjectRect.x, subjectRect.y, subjectRect.width, subjectRect.height)) {
                if (additive) {
                    boolean selected = wrapper.isSelected();
                    wrapper.setSelected(!selected);
                    if (!selected) {
                        selectedWrapper = wrapper;
                    }
                } else {

                    if (!wrapper.isSelected()) {
                        selectedWrapper = wrapper;
                        wrapper.setSelected(true);
                    }
                }
            } else {
                if (!additive) {
                    wrapper.setSelected(false);
                }
            }
        }
        updateSelection();
        repaint(DELAY);
    }

    public Point pinRectToBounds(int x, int y, int w, int h) {
        // Moves the rectangle inside the area, right and bottom first and left and top last, so a
        // rectangle wider than the area ends at 0. In a 400-wide area, x 380 with width 50 becomes
        // 350, while width 500 gives -100 and then 0.
        Point pt = new Point(x, y);

        int cx = getSize().width;
        if (pt.x + w > cx) {
            pt.x = cx - w;
        }
        int cy = getSize().height;
        if (pt.y + h > cy) {
            pt.y = cy - h;
        }

        if (pt.x < 0) {
            pt.x = 0;
        }
        if (pt.y < 0) {
            pt.y = 0;
        }

        return pt;
    }


    ///////////////////////////////////////////////////////////
    //
    // Section to deal with drawing
    //
    ///////////////////////////////////////////////////////////

    ////////////////////////////////////////////////////////////
    // Paint support functions
    ////////////////////////////////////////////////////////////

    private void paintControlList(Graphics g) {

        // Paints the top-level wrappers in layer order from AXES_LAYER up, so later layers paint
        // over earlier ones.
        for (Enumeration e = baseWrappers(); e.hasMoreElements();) {
            LOControlWrapper wrapper = (LOControlWrapper) e.nextElement();
            wrapper.paint(g);
        }
    }

    private void drawSelectionHandlesInLayer(Graphics g, Vector layer) {
        // Draws the handles of selected wrappers at every depth, each drawn before its children
        // are visited.
        for (Enumeration e = layer.elements(); e.hasMoreElements();) {
            LOControlWrapper wrapper = (LOControlWrapper) e.nextElement();
            if (wrapper.isSelected()) {
                wrapper.drawHandles(g);
            }
            Vector sublayer = wrapper.getSublayer();
            if (sublayer != null) {
                drawSelectionHandlesInLayer(g, sublayer);
            }
        }
    }

    private void drawSelectionHandles(Graphics g) {
        for (Enumeration e = baseLayers(); e.hasMoreElements();) {
            drawSelectionHandlesInLayer(g, (Vector) e.nextElement());
        }
    }

    /**
     * Component.repaint(long) calls this overload, so the repaint(DELAY) calls elsewhere are also
     * dropped while the area is not showing.
     */
    public void repaint(long tm, int x, int y, int width, int height) {
        // only repaint while the area is showing
        if (isShowing())
            super.repaint(tm, x, y, width, height);
    }

    public void paint(Graphics g) {
        // Paints background and grid first, then the controls, then the selection handles, so the
        // handles are never covered.
        drawLayoutArea(g);

        // Draw controls from the bottom layer up
        paintControlList(g);
        drawSelectionHandles(g);
    }

    public Dimension getPreferredSize() {
        // Reports the current size, so an enclosing scroll container sizes itself to the area.
        return getSize();
    }

    public void update(Graphics g) {
        // Calls paint without the background clear the default update does; drawLayoutArea fills
        // the clip area itself.
        paint(g);
    }

    public void print(Graphics g) {
        // Printing shows only the controls, without grid, corner box or handles.
        paintControlList(g);
    }

    void drawNow() {
        // Paint the parent immediately
        Container parent = getParent();

        // Paints the parent at once through its own Graphics and then disposes of it, instead of
        // waiting for a queued repaint.
        Graphics g = parent.getGraphics();
        parent.paint(g);
        g.dispose();
        g = null;
    }

    /**
     * Validates the grandparent so the enclosing scroll container picks up a size change.
     */
    void resizeScroller() {
        // force the enclosing scroll container to figure out the new sizes
        getParent().getParent().validate();
    }

    void drawDropOutline(Graphics g) {
        // Draws a two-pixel outline around the visible part of the area. The location is negated
        // so the outline follows scrolling: at location (-50,-20) it starts at (50,20) in area
        // coordinates, and its size is limited to the parent's.
        Point pt = getLocation();
        Dimension lsize = getSize();
        Dimension psize = getParent().getSize();
        int w = Math.min(lsize.width, psize.width);
        int h = Math.min(lsize.height, psize.height);

        g.drawRect(-pt.x, -pt.y, w - 1, h - 1);
        g.drawRect(-pt.x + 1, -pt.y + 1, w - 3, h - 3);
    }

    private void drawLayoutArea(Graphics g) {
        // Fills only the clip area, draws the grid, and draws the corner box only when the clip
        // reaches into the corner.
        Rectangle clip = g.getClipBounds();
        g.setColor(Color.white);
        g.fillRect(clip.x, clip.y, clip.width, clip.height);

        fLayoutGrid.paintGrid(g);
        g.setColor(Color.black);

        Dimension size = getSize();
        if (clip.x + clip.width > size.width - DRAG_DIM &&
                clip.y + clip.height > size.height - DRAG_DIM) {
            g.drawRect(size.width - DRAG_DIM, size.height - DRAG_DIM, DRAG_DIM, DRAG_DIM);
        }
    }

    public boolean isFocusTraversable() {
        return true;    // necessary for keyboard management
    }

    ///////////////////////////////////////////////////////////
    //
    // Section to deal with Mouse/Key events for the figure
    //
    ///////////////////////////////////////////////////////////

    private void doSetCursor(MouseEvent evt) {
        // Chooses the cursor by the same tool rules mousePressed uses. On vendor code 2 a move
        // with Control held shows the default cursor; otherwise Shift or Control forces the select
        // tool. Under the select tool, a resize handle, guide, control and the corner box are
        // tested in that order. Under tool 1 a hand shows over a bean, and any other tool shows a
        // crosshair.
        int index = fToolPalette.getSelectedButtonIndex();
        if (PlatformInfo.getVendor() == 2 && evt.isControlDown()) {
            setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
            return;
        } else if (evt.isShiftDown() || evt.isControlDown()) {
            index = 0;
        }

        if (isConnectTrigger(evt)) {
            index = 1;
        }

        if (index == 0) {
            LOControlWrapper wrapper = findHandle(evt.getPoint());
            if (wrapper != null) {
                // Handle codes 1 to 4 select diagonal resize cursors; any other code leaves the
                // cursor as it is.
                switch (wrapper.findResizeHandle(evt.getPoint())) {
                    case 1:
                        setCursor(Cursor.getPredefinedCursor(Cursor.SE_RESIZE_CURSOR));
                        break;

                    case 2:
                        setCursor(Cursor.getPredefinedCursor(Cursor.NE_RESIZE_CURSOR));
                        break;

                    case 3:
                        setCursor(Cursor.getPredefinedCursor(Cursor.NW_RESIZE_CURSOR));
                        break;

                    case 4:
                        setCursor(Cursor.getPredefinedCursor(Cursor.SW_RESIZE_CURSOR));
                        break;

                    default:
                        break;
                }
            } else if (findGuide(evt.getPoint()) != null) {
                setCursor(Cursor.getPredefinedCursor(Cursor.MOVE_CURSOR));
            } else if (findControl(evt.getPoint()) != null) {
                setCursor(Cursor.getPredefinedCursor(Cursor.MOVE_CURSOR));
            } else if (inCorner(evt.getPoint())) {
                setCursor(Cursor.getPredefinedCursor(Cursor.SE_RESIZE_CURSOR));
            } else {
                setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
            }
        } else if (index == 1) {
            if (findBeanAtPoint(evt.getPoint()) != null) {
                setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
            } else {
                setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
            }
        } else {
            setCursor(Cursor.getPredefinedCursor(Cursor.CROSSHAIR_CURSOR));
        }
    }

    private static boolean pointsAreClose(Point pt1, Point pt2) {
        // Within 3 pixels on both axes: (10,10) and (13,7) are close, but (10,10) and (14,10) are
        // not.
        if (Math.abs(pt1.x - pt2.x) <= 3 &&
                Math.abs(pt1.y - pt2.y) <= 3) {
            return true;
        } else {
            return false;
        }
    }

    public void mouseClicked(MouseEvent evt) {
        // Check for a double click
        if (evt.getClickCount() == 2 &&
                fLastClick != null && pointsAreClose(fLastClick, evt.getPoint())) {
            // The second click of a pair, landing near the stored click, opens the inspector; any
            // other click becomes the stored one.
            Inspector.activateInspector();
        } else {
            fLastClick = evt.getPoint();
        }
    }

    public void mouseEntered(MouseEvent evt) {
        fLastClick = null;
    }

    public void mouseExited(MouseEvent evt) {
        // Turns off the rulers' mouse-tracking marks when the pointer leaves.
        fHRuler.doMouseTrackXOROff();
        fVRuler.doMouseTrackXOROff();
        fLastClick = null;
    }

    private void doPopup(MouseEvent evt) {
        // Shows the object menu when the cached count shows a selection, and the window menu
        // otherwise.
        if (fSelectionCount != 0) {
            fObjectPopup.show(this, evt.getX(), evt.getY());
        } else {
            fWindowPopup.show(this, evt.getX(), evt.getY());
        }
    }

    private static boolean isMouseDownPopupTrigger(MouseEvent evt) {
        // Platform 0 treats a press as a popup when Control is the only one of the four modifier
        // flags in the low bits. Platform 1 never opens a popup on press and leaves it to
        // isMouseUpPopupTrigger. Other platforms use AWT's own test.
        switch (PlatformInfo.getPlatform()) {
            case 0:
                if ((evt.getModifiers() & 0xf) != MouseEvent.CTRL_MASK) {
                    return false;
                } else {
                    return true;
                }
            case 1:
                return false;
            default:
                return evt.isPopupTrigger();
        }
    }

    private boolean isMouseUpPopupTrigger(MouseEvent evt) {
        // On platform 1 a popup opens on release, and only if the pointer is still within 3 pixels
        // of the press.
        if (PlatformInfo.getPlatform() == 1) {
            if (pointsAreClose(evt.getPoint(), fMouseStart) && evt.isPopupTrigger()) {
                return true;
            }
        }
        return false;
    }

    private static boolean isConnectTrigger(MouseEvent evt) {
        return false;
    }

    private static boolean isDuplicateTrigger(MouseEvent evt) {
        // The modifier that makes MoveDrag duplicate: Meta on platform 1, Alt elsewhere.
        if (PlatformInfo.getPlatform() == 1) {
            return evt.isMetaDown();
        } else {
            return evt.isAltDown();
        }
    }

    public void mousePressed(MouseEvent evt) {
        // The press point is kept for editCallback and for the popup test at release.
        fMouseStart = evt.getPoint();

        LOControlWrapper wrapper;

        if (isMouseDownPopupTrigger(evt)) {
            // A popup press on an unselected object or empty space clears the selection, then
            // selects the object under the pointer, so the menu acts on what was clicked. A press
            // on a selected object keeps the whole selection.
            wrapper = findControl(evt.getPoint());
            boolean selectionChanged = false;

            if (wrapper == null || !wrapper.isSelected()) {
                if (fSelectionCount != 0) {
                    selectionChanged = selectAll(false);
                }
            }

            if (wrapper != null && !wrapper.isSelected()) {
                selectionChanged = true;
                wrapper.setSelected(true);
            }

            if (selectionChanged) {
                updateSelection();
                // The changed selection is drawn at once, before the popup is shown.
                drawNow();
            }
            doPopup(evt);
            return;
        }

        int index = fToolPalette.getSelectedButtonIndex();
        // Shift or Control forces the select tool, as doSetCursor does.
        if (evt.isShiftDown() || evt.isControlDown()) {
            index = 0;
        }

        if (isConnectTrigger(evt)) {
            index = 1;
        }

        if (index == 0) {
            // Under the select tool the press goes, in this order, to a resize handle, a ruler
            // guide, a control or the corner box; otherwise it starts a rubber-band selection.
            if ((wrapper = findHandle(evt.getPoint())) != null) {
                fDragTracker = new ResizeDrag(this, wrapper);
                fDragTracker.mousePressed(evt);
                return;
            }

            RulerGuide guide;
            if ((guide = findGuide(evt.getPoint())) != null) {
                fDragTracker = new RulerGuideDrag(this, guide);
                fDragTracker.mousePressed(evt);
                return;
            }

            if ((wrapper = findControl(evt.getPoint())) != null) {
                // Shift- or Control-clicking a selected object deselects it and starts no drag.
                if ((evt.isShiftDown() || evt.isControlDown()) && wrapper.isSelected()) {
                    wrapper.setSelected(false);
                    updateSelection();
                    repaint(DELAY);
                    return;
                } else {

                    // deal with moving panels right here and now
                    if (wrapper.getControlType() == 19) {
                        // Tab panels get the press in their own coordinates so a click on a tab
                        // can switch it. The event is translated back afterwards for MoveDrag, and
                        // a tab change is reported to the registry.
                        Point loc = wrapper.getBaseLocation();
                        LOTabPanel panel = (LOTabPanel) wrapper.getControl();
                        int tab = ((MWCardPanel) panel).getSelectedIndex();
                        evt.translatePoint(-loc.x, -loc.y);
                        panel.dispatchEvent(evt);
                        evt.translatePoint(loc.x, loc.y);
                        if (((MWCardPanel) panel).getSelectedIndex() != tab) {
                            fireObjectChangedEvent(wrapper);
                        }
                    }
                    fDragTracker = new MoveDrag(this, wrapper, isDuplicateTrigger(evt));
                    fDragTracker.mousePressed(evt);
                    return;
                }
            }

            if (inCorner(evt.getPoint())) {
                if (fHandle != null) {
                    // The corner drag resizes the figure when a handle is set, and the runtime
                    // area otherwise.
                    fDragTracker = new CornerDrag(this, fHandle, fRootObject);
                } else {
                    fDragTracker = new CornerDrag(this, fRuntimeArea);
                }
                fDragTracker.mousePressed(evt);
                return;
            }

            fDragTracker = new SelectDrag(this);
            fDragTracker.mousePressed(evt);
        } else if (index == 1) {

            // Tool 1 starts a connection from the bean under the pointer, or a rubber band when
            // there is none.
            if ((wrapper = findBeanAtPoint(evt.getPoint())) != null) {
                fDragTracker = new ConnectDrag(this, wrapper);
                fDragTracker.mousePressed(evt);
            } else {
                fDragTracker = new SelectDrag(this);
                fDragTracker.mousePressed(evt);
            }
        } else {
            // Any other tool draws a new object of the palette's selected kind.
            fDragTracker = new AddDrag(this, fToolPalette.getSelectedButtonIndex());
            fDragTracker.mousePressed(evt);
        }
    }

    void constrainPoint(Point pt) {
        // Clamps to 0..size inclusive, so a point may sit on the far edge.
        if (pt.x < 0) pt.x = 0;
        if (pt.y < 0) pt.y = 0;
        Dimension size = getSize();
        if (pt.x > size.width) pt.x = size.width;
        if (pt.y > size.height) pt.y = size.height;
    }

    void constrainBounds(Point pt) {
        // Clamps to 0..size - 1, so the point stays on a pixel inside the area.
        if (pt.x < 0) pt.x = 0;
        if (pt.y < 0) pt.y = 0;
        Dimension size = getSize();
        if (pt.x >= size.width) pt.x = size.width - 1;
        if (pt.y >= size.height) pt.y = size.height - 1;
    }

    void snapToGrid(Point pt, int width, int height) {
        fLayoutGrid.snapToGrid(pt, width, height);
    }

    Point getSnapRect(Rectangle bounds) {
        // Shifts bounds in place, first by the grid snap when grid snapping is on, then by the
        // guide snap every time, and returns the total shift.
        Dimension ldim = getSize();
        Point delta = new Point(0, 0);

        if (fLayoutGrid.getSnapToGrid()) {
            Point temp = fLayoutGrid.getGridSnapRect(bounds, ldim.width, ldim.height);
            delta.translate(temp.x, temp.y);
            bounds.translate(temp.x, temp.y);
        }

        Point temp = fLayoutGrid.getGuideSnapRect(bounds, ldim.width, ldim.height);
        delta.translate(temp.x, temp.y);
        bounds.translate(temp.x, temp.y);

        return delta;
    }

    private static boolean recursiveContains(Vector wrappers, LOControlWrapper wrapper) {
        // True when the wrapper or any of its ancestors is in the vector.
        while (wrapper != null) {
            if (wrappers.contains(wrapper)) {
                return true;
            }
            wrapper = wrapper.getParent();
        }
        return false;
    }

    Vector getSelectedControls() {
        // Returns the selected wrappers that operations act on: a wrapper is dropped when its
        // parent or any further ancestor is also selected.
        Vector selectedControls = new Vector();
        for (Enumeration e = wrappers(); e.hasMoreElements();) {
            LOControlWrapper wrapper = (LOControlWrapper) e.nextElement();
            if (wrapper.isSelected()) {
                // Direct children of a selected parent are skipped at once; the loop below catches
                // deeper ancestors.
                if (wrapper.getParent() != null && wrapper.getParent().isSelected()) continue;
                selectedControls.addElement(wrapper);
            }
        }

        // Trim down the selected controls list to reflect only the controls that need to
        // be actively manipulated
        for (Enumeration e = ((Vector) selectedControls.clone()).elements(); e.hasMoreElements();) {
            // Iterates over a clone because entries are removed from the list during the loop.
            LOControlWrapper wrapper = (LOControlWrapper) e.nextElement();
            LOControlWrapper parent = wrapper.getParent();

            while (parent != null) {
                if (selectedControls.contains(parent)) {
                    selectedControls.removeElement(wrapper);
                    break;
                }
                parent = parent.getParent();
            }
        }

        return selectedControls;
    }

    private Vector getConnectedGlueWrappers(Vector wrappersToDelete) {
        // Get all of the glued connections associated with the wrappers we're about to delete

        if (fControlList[GLUE_LAYER].isEmpty()) return null;

        // Keeps glue whose source or target is being deleted, either directly or through a deleted
        // ancestor.
        Vector filtered = new Vector(fControlList[GLUE_LAYER].size());

        for (Enumeration e = fControlList[GLUE_LAYER].elements(); e.hasMoreElements();) {
            LOGlueWrapper wrapper = (LOGlueWrapper) e.nextElement();
            if (wrappersToDelete.contains(wrapper.getSource()) ||
                    wrappersToDelete.contains(wrapper.getTarget()) ||
                    recursiveContains(wrappersToDelete, wrapper.getSource()) ||
                    recursiveContains(wrappersToDelete, wrapper.getTarget())) {

                filtered.addElement(wrapper);
            }
        }

        // Passing back null indicates to the undo layer that we have no connections
        // to worry about
        if (filtered.isEmpty()) {
            filtered = null;
        }
        return filtered;
    }

    private void addGlueWrappers(Vector copyWrappers) {
        // Appends glue only when both ends are copied, either both directly or both inside copied
        // containers. recursiveContains also matches the wrapper itself.
        if (fControlList[GLUE_LAYER].isEmpty()) return;

        for (Enumeration e = fControlList[GLUE_LAYER].elements(); e.hasMoreElements();) {
            LOGlueWrapper wrapper = (LOGlueWrapper) e.nextElement();
            if ((copyWrappers.contains(wrapper.getSource()) && copyWrappers.contains(wrapper.getTarget())) ||
                    (recursiveContains(copyWrappers, wrapper.getSource()) &&
                            recursiveContains(copyWrappers, wrapper.getTarget()))) {

                copyWrappers.addElement(wrapper);
            }
        }
    }

    public void mouseReleased(MouseEvent evt) {
        // Finishes the gesture and forgets it, so later drags do nothing until the next press.
        if (fDragTracker != null) {
            fDragTracker.mouseReleased(evt);
            fDragTracker = null;
        }
        if (fToolPalette != null) {
            int selected = fToolPalette.getSelectedButtonIndex();
            // Tools other than select (0) and tool 1 are one-shot: after one use the palette
            // returns to the select tool.
            if (selected != 0 && selected != 1) {
                fToolPalette.resetToSelectTool();
            }
        }

        // On platform 1 the popup opens here, after the gesture has finished.
        if (isMouseUpPopupTrigger(evt)) {
            doPopup(evt);
        }
    }

    public void mouseDragged(MouseEvent evt) {
        if (fDragTracker != null) {
            fDragTracker.mouseDragged(evt);
        }
    }

    public void mouseMoved(MouseEvent evt) {
        // The rulers track the pointer, and the cursor follows the tool and what lies under it.
        fHRuler.doMouseTrackMouseMoved(evt.getPoint());
        fVRuler.doMouseTrackMouseMoved(evt.getPoint());
        doSetCursor(evt);
    }

    private void doKeyDown(KeyEvent evt) {
        // Arrow keys nudge the selection 1 pixel, or BIG_MOVE_INCREMENT pixels with Control or
        // Meta held. Backspace and Delete clear the selection, and other keys are ignored.
        Point moveDir = new Point(0, 0);
        int keyCode = evt.getKeyCode();

        if (evt.isActionKey()) {
            if (!(evt.isControlDown() || evt.isMetaDown())) {
                switch (keyCode) {
                    case KeyEvent.VK_LEFT:
                        moveDir.x = -1;
                        ArrowKeyObjectMove(moveDir);
                        break;

                    case KeyEvent.VK_UP:
                        moveDir.y = -1;
                        ArrowKeyObjectMove(moveDir);
                        break;

                    case KeyEvent.VK_RIGHT:
                        moveDir.x = 1;
                        ArrowKeyObjectMove(moveDir);
                        break;

                    case KeyEvent.VK_DOWN:
                        moveDir.y = 1;
                        ArrowKeyObjectMove(moveDir);
                        break;

                    default:
                        break;
                }
            } else {
                switch (keyCode) {
                    case KeyEvent.VK_LEFT:
                        moveDir.x = -BIG_MOVE_INCREMENT;
                        ArrowKeyObjectMove(moveDir);
                        break;

                    case KeyEvent.VK_UP:
                        moveDir.y = -BIG_MOVE_INCREMENT;
                        ArrowKeyObjectMove(moveDir);
                        break;

                    case KeyEvent.VK_RIGHT:
                        moveDir.x = BIG_MOVE_INCREMENT;
                        ArrowKeyObjectMove(moveDir);
                        break;

                    case KeyEvent.VK_DOWN:
                        moveDir.y = BIG_MOVE_INCREMENT;
                        ArrowKeyObjectMove(moveDir);
                        break;

                    default:
                        break;
                }
            }
        } else {
            switch (keyCode) {
                case KeyEvent.VK_BACK_SPACE:
                case KeyEvent.VK_DELETE:
                    doClear();
                    break;

                default:
                    break;
            }
        }
    }

    private void ArrowKeyObjectMove(Point moveTo) {
        // Moves the top-level selection by moveTo, shrinking the step so the selection's combined
        // box stays inside the area. A box at x 2 moved by -10 would reach -8, so the step becomes
        // -2 and the box stops at 0.
        Rectangle saveMoveRect;

        Vector objectIndices = getSelectedControls();
        if (objectIndices.isEmpty()) return;

        boolean snapping = fLayoutGrid.getSnapToGrid();
        // Grid snapping is turned off for the nudge and restored from the saved flag at the end.
        fLayoutGrid.setSnapToGrid(false);

        // Captures positions before the move, for undo.
        UndoMove move = new UndoMove(this, objectIndices);

        saveMoveRect = getLayerBounds(objectIndices);

        Rectangle move_rect = new Rectangle(saveMoveRect);
        Dimension pane_size = getSize();
        move_rect.translate(moveTo.x, moveTo.y);

        if (move_rect.x < 0)
            moveTo.translate(-move_rect.x, 0);

        if (move_rect.y < 0)
            moveTo.translate(0, -move_rect.y);

        if ((move_rect.x + move_rect.width) > pane_size.width)
            moveTo.translate((pane_size.width - (move_rect.x + move_rect.width)), 0);

        if ((move_rect.y + move_rect.height) > pane_size.height)
            moveTo.translate(0, (pane_size.height - (move_rect.y + move_rect.height)));

        if (moveTo.x != 0 || moveTo.y != 0) {
            for (Enumeration e = objectIndices.elements(); e.hasMoreElements();) {
                LOControlWrapper wrapper = (LOControlWrapper) e.nextElement();
                wrapper.offsetRect(moveTo.x, moveTo.y);
            }
        }

        // Called, and the undo entry fired, even when the step was reduced to zero.
        move.moveComplete();

        if (fHandle != null) {
            // Defer the figure update until the arrow key is released
            fArrowID++;
            // The id is bumped on every nudge, and a single tracker holding this selection is
            // created for the whole run of nudges.
            if (fKeyTracker == null) {
                fKeyTracker = new KeyTracker(objectIndices);
            }
            repaint(DELAY);
        } else {
            // Without a figure handle the registry hears about each nudge at once.
            fireObjectChangedEvent(objectIndices);
        }

        fireContentChangedEvent();
        fireUndoEvent(move);
        fLayoutGrid.setSnapToGrid(snapping);
    }

    // gets the rectangle that encloses all the selected items

    private Rectangle getLayerBounds(Vector layer) {
        // Union of the base rectangles of every entry. The vector must not be empty, because
        // firstElement throws on an empty Vector.
        LOControlWrapper first = (LOControlWrapper) layer.firstElement();
        Point loc = first.getBaseLocation();
        Dimension size = first.getControl().getSize();
        Rectangle bounds = new Rectangle(loc.x, loc.y, size.width, size.height);

        for (Enumeration e = layer.elements(); e.hasMoreElements();) {

            LOControlWrapper wrapper = (LOControlWrapper) e.nextElement();
            loc = wrapper.getBaseLocation();
            size = wrapper.getControl().getSize();
            bounds.add(loc);
            bounds.add(loc.x + size.width, loc.y + size.height);
        }
        return bounds;
    }

    private void doKeyUp(KeyEvent evt) {
        // Returns at once without a figure handle, so key release matters only for figure updates.
        // Outside Unix, the pending tracker runs and is cleared as soon as the key is released.
        if (fHandle == null) return;
        if (evt.isActionKey()) {
            switch (evt.getKeyCode()) {
                case KeyEvent.VK_RIGHT:
                case KeyEvent.VK_LEFT:
                case KeyEvent.VK_UP:
                case KeyEvent.VK_DOWN:
                    // Nudge object
                    if (fKeyTracker != null) {
                        // On Unix, defer the update through a timer
                        if (PlatformInfo.isUnix()) {
                            if (sArrowTimer == null) {
                                sArrowTimer = new ArrowTimer();
                            }
                            // The shared timer carries the id current at this release.
                            sArrowTimer.setTarget(this, fArrowID);
                        } else {
                            fKeyTracker.run();
                            fKeyTracker = null;
                        }
                    }
                    break;

                default:
                    break;
            }
        }
    }

    // Applies the pending nudge only if no further arrow key was pressed since the timer was set
    private void checkArrowKey(int ID) {
        // Example: a release sets the timer with id 5. If another arrow press bumps the id to 6
        // before the timer fires, this call does nothing, and the later release carries id 6.
        if (fKeyTracker != null && ID == fArrowID) {
            fKeyTracker.run();
            fKeyTracker = null;
        }
    }

    //////////////////////////////////////////////////////
    //
    // Events fired by the layout area
    //
    //////////////////////////////////////////////////////

    private void fireSelectionChangedEvent(int count) {
        // Selection changes are announced as command 1001 through doCommand, which passes it to
        // the superclass.
        doCommand(1001);
    }

    void fireContentChangedEvent() {
        // Content changes are announced as command 1002 the same way.
        doCommand(1002);
    }

    void fireObjectChangedEvent(LOControlWrapper wrapper) {
        // Tells the registry that this wrapper's bean changed.
        Object beans[] = new Object[1];
        beans[0] = wrapper.getBean();
        ObjectRegistry.getLayoutRegistry().change(beans);
    }

    void fireObjectChangedEvent(Vector wrappers) {
        // One registry change call covers the beans of all given wrappers, in list order.
        int numBeans = wrappers.size();
        Object beans[] = new Object[numBeans];
        for (int i = 0; i < numBeans; i++) {
            beans[i] = ((LOControlWrapper) wrappers.elementAt(i)).getBean();
        }
        ObjectRegistry.getLayoutRegistry().change(beans);
    }

    void setUndoManager(UndoManager undoManager) {
        fUndoManager = undoManager;
    }

    void fireUndoEvent(UndoableEdit e) {
        // The edit is dropped when no undo manager has been set.
        if (fUndoManager != null) {
            fUndoManager.addEdit(e);
        }
    }

    ///////////////////////////////
    // Enumerators into the Layout
    ///////////////////////////////

    // This enumerator will return all of the wrappers within the layout, including nested sublayers

    Enumeration wrappers() {
        // Flattens LayerEnumerator's stream of layers into single wrappers.
        return new WrapperEnumerator(new LayerEnumerator(fControlList));
    }

    private Enumeration baseWrappers() {
        // Only the wrappers held directly in the six top-level lists.
        return new WrapperEnumerator(new BaseLayerEnumerator(fControlList));
    }

    private int getBaseWrapperCount() {
        // Total size of the six top-level lists, used to size the vector in
        // writeAllObjectsToByteArray.
        int count = 0;
        for (int i = 0; i < fControlList.length; i++) {
            count += fControlList[i].size();
        }
        return count;
    }

    Enumeration allWrappers() {
        // Collects every layer up front: the six lists, each sublayer and, for tab wrappers, each
        // tab layer. It then enumerates their wrappers; for tab wrappers it walks getTabLayers
        // rather than getSublayer.
        Vector vector = new Vector(10);
        for (int i = 0; i < fControlList.length; i++) {
            addAllSublayers(vector, fControlList[i]);
        }
        return new WrapperEnumerator(vector.elements());
    }

    private void addAllSublayers(Vector sublayers, Vector layer) {
        // Pre-order: a layer is added before the layers nested in its wrappers.
        sublayers.addElement(layer);

        for (Enumeration e = layer.elements(); e.hasMoreElements();) {
            LOControlWrapper wrapper = (LOControlWrapper) e.nextElement();
            if (wrapper instanceof LOTabWrapper) {
                for (Enumeration e2 = ((LOTabWrapper) wrapper).getTabLayers().elements(); e2.hasMoreElements();) {
                    addAllSublayers(sublayers, (Vector) e2.nextElement());
                }
            } else {
                Vector sublayer = wrapper.getSublayer();
                if (sublayer != null) {
                    addAllSublayers(sublayers, sublayer);
                }
            }
        }
    }

    Enumeration baseLayers() {
        // The six top-level lists in index order.
        return new BaseLayerEnumerator(fControlList);
    }

    // This enumerator will return all of the layers within the layout,
    // including nested sublayers held by LOControlWrapper objects

    private Enumeration layers() {
        return new LayerEnumerator(fControlList);
    }

    /////////////////////////////////////
    //
    // Callback support functions
    //
    /////////////////////////////////////

    // Come here if the selection changes within the Main data model
    // Any other object types must be handled elsewhere

    private void selectObjects(Object[] objects, boolean selected) {
        // Called by the registry's selection listener. Objects without a wrapper here are ignored,
        // and the count is recomputed afterwards either way.
        boolean changed = false;
        for (int i = 0; i < objects.length; i++) {

            LOControlWrapper wrapper = findWrapper(objects[i]);
            if (wrapper != null && wrapper.isSelected() != selected) {
                wrapper.setSelected(selected);
                changed = true;
            }
        }
        if (changed) {
            repaint(DELAY);
        }

        // Don't update the registry because the registry is currently broadcasting to us
        // however, broadcast the local stuff
        fSelectionCount = getSelectedObjectCount();
        fireSelectionChangedEvent(fSelectionCount);
    }

    // Come here if some change occurs (in the Main data model) with an object we're currently representing.
    // Other object types are handled elsewhere.

    void changeObjects(Object[] objects) {
        // Called by the registry's change listener. Objects owned by this area get a minimum-size
        // check, and tab panels and GObjects get extra syncing. A change to this runtime area only
        // fires a content change, while a change to the root object with a figure handle set also
        // updates the figure through LayoutLooper.
        boolean needsRepaint = false;
        boolean needsContentChanged = false;

        for (int i = 0; i < objects.length; i++) {
            ObjectOwner owner = ObjectRegistry.getLayoutRegistry().getOwner(objects[i]);
            if (owner == fObjectOwner) {
                needsRepaint = true;
                needsContentChanged = true;

                // enforce the minimum size of changed components
                if (objects[i] instanceof Component) {
                    Component ctrl = (Component) objects[i];
                    Dimension size = ctrl.getSize();
                    Dimension min = ctrl.getMinimumSize();
                    // Grows only the short side: 5 x 30 with a minimum of 8 x 10 becomes 8 x 30,
                    // and a container is then laid out again.
                    if (size.width < min.width || size.height < min.height) {
                        size.width = Math.max(size.width, min.width);
                        size.height = Math.max(size.height, min.height);
                        ctrl.setSize(size);

                        if (ctrl instanceof Container) {
                            forceLayout((Container) ctrl);
                        }
                    }
                }

                // check types that we need to interact with later on
                LOControlWrapper wrapper = findWrapper(objects[i]);
                if (wrapper != null) {
                    switch (wrapper.getControlType()) {
                        // Tab panels, types 19 and 64, resync their subpanels with the registry.
                        case 19:
                        case 64:
                            tabPanelChanged(wrapper);
                            break;

                        case 26:
                        case 27:
                            gObjectChanged(wrapper);
                            // GObject changes go to LayoutLooper and clear the repaint flag; a
                            // later owned object in the same array sets the flag again.
                            needsRepaint = false;
                            break;

                        default:
                            break;
                    }
                }
            } else if (owner == null && (objects[i] instanceof RuntimeArea)
                    && (RuntimeArea) objects[i] == fRuntimeArea) {
                // The runtime area has no owner in the registry, so it is matched by identity.
                needsContentChanged = true;
            } else if (fHandle != null && owner == null && objects[i] == fRootObject) {
                needsContentChanged = true;

                // Passes every wrapper, so LayoutLooper can update the figure from them.
                LayoutLooper.updateFigure(fRootObject, fRuntimeArea, wrappers(), this);
            }
        }

        if (needsContentChanged) {
            fireContentChangedEvent();
        }

        if (needsRepaint) {
            repaint(DELAY);
        }
    }

    // Keeps the registry in step with the subpanels of a tab panel
    private void tabPanelChanged(LOControlWrapper wrapper) {
        // Compares the panel's current subpanel count with the number of children the registry
        // holds for it.
        SubpanelOwner control = (SubpanelOwner) wrapper.getControl();
        int newCount = control.getSubpanelCount();
        Vector children = ObjectRegistry.getLayoutRegistry().getChildren(control);
        int oldCount = children.size();

        //this code assumes that tab panels are added to the end, and removed from the end
        if (newCount == oldCount) {
            // Same count: only a change event for the existing children.
            Object ab[] = new Object[oldCount];
            children.copyInto(ab);
            ObjectRegistry.getLayoutRegistry().change(ab, control);
        } else if (newCount > oldCount) {
            // Growth, for example from 2 to 3, announces a change for the 2 kept children and
            // registers subpanel 2 as a new enclosure.
            Object ab[] = new Object[oldCount];
            children.copyInto(ab);
            ObjectRegistry.getLayoutRegistry().change(ab, control);

            int numSubpanels = newCount - oldCount;
            Object[] subpanels = new Object[numSubpanels];
            for (int i = 0; i < numSubpanels; i++) {
                subpanels[i] = control.getSubpanel(i + oldCount);
            }
            ObjectRegistry.getLayoutRegistry().register(subpanels, control, -1, fObjectOwner, true);
        } else if (newCount < oldCount) {
            // Shrinking, for example from 3 to 1, announces a change for subpanel 0 and
            // unregisters registry children 1 and 2.
            Object ab[] = new Object[newCount];
            for (int i = 0; i < newCount; i++) {
                ab[i] = control.getSubpanel(i);
            }
            ObjectRegistry.getLayoutRegistry().change(ab, control);

            int numChildren = oldCount - newCount;
            Object deadKids[] = new Object[numChildren];
            for (int i = 0; i < numChildren; i++) {
                deadKids[i] = children.elementAt(i + newCount);
            }
            ObjectRegistry.getLayoutRegistry().unregister(deadKids);
        }
        ((LOTabWrapper) wrapper).setCurLayer(control.getSubpanelIndex());
    }

    // Send the changed object to the looper

    private void gObjectChanged(LOControlWrapper wrapper) {
        LayoutLooper.updateObject(wrapper.getBean(), (GObjectProxy) wrapper.getControl(), this);
    }

    /**
     * Panel with no layout manager that reports its owner's font and colours as its own, so parked
     * beans that inherit from their parent get the runtime area's look.
     */
    private static class HoldingArea extends MWPanel {
        private Component fOwner;

        HoldingArea(Component owner) {
            super((LayoutManager) null);
            fOwner = owner;
        }

        public Font getFont() {
            return fOwner.getFont();
        }

        public Color getForeground() {
            return fOwner.getForeground();
        }

        public Color getBackground() {
            return fOwner.getBackground();
        }
    }

    private static class HorizontalSort extends VectorSort {
        /**
         * Orders wrappers ascending by left edge, by subtracting one value from the other.
         */
        protected int compare(Object o1, Object o2) {
            LOControlWrapper wrapper1 = (LOControlWrapper) o1;
            LOControlWrapper wrapper2 = (LOControlWrapper) o2;

            return (wrapper1.getLeft() - wrapper2.getLeft());
        }
    }

    private static class VerticalSort extends VectorSort {
        /**
         * Orders wrappers ascending by top edge.
         */
        protected int compare(Object o1, Object o2) {
            LOControlWrapper wrapper1 = (LOControlWrapper) o1;
            LOControlWrapper wrapper2 = (LOControlWrapper) o2;

            return (wrapper1.getTop() - wrapper2.getTop());
        }
    }

    private class DuplicateObserver implements CompletionObserver {
        /**
         * Forwards LayoutLooper's result to duplicateComplete; both duplication and paste with a
         * figure handle use this observer.
         */
        public void completed(int error, Object informationObject) {
            duplicateComplete(informationObject);
        }
    }

    private static class LayoutKey extends KeyAdapter {
        /**
         * Forwards key presses and releases to the area it was built for.
         */
        private LayoutArea layoutArea;

        LayoutKey(LayoutArea area) {
            layoutArea = area;
        }

        public void keyPressed(KeyEvent evt) {
            layoutArea.doKeyDown(evt);
        }

        public void keyReleased(KeyEvent evt) {
            layoutArea.doKeyUp(evt);
        }
    }

    private class KeyTracker implements Runnable {
        private Vector fSelection;

        KeyTracker(Vector selection) {
            fSelection = selection;
        }

        /**
         * Pushes the captured selection to the figure in one update.
         */
        public void run() {
            GObjectWrapper.updateVector(fSelection);
        }
    }

    /**
     * One instance serves every area. setTarget replaces the previous target and id and starts the
     * timer, and when it fires, checkArrowKey decides whether the update still applies.
     */
    private static class ArrowTimer extends Timer implements ActionListener {
        private LayoutArea fTarget;
        private int fArrowID;

        ArrowTimer() {
            super(100, null, 2, "layout arrow key");
            addActionListener(this);
        }

        void setTarget(LayoutArea target, int arrowID) {
            fTarget = target;
            fArrowID = arrowID;
            start();
        }

        public void actionPerformed(ActionEvent event) {
            fTarget.checkArrowKey(fArrowID);
        }
    }

    /**
     * Turns an enumeration of layer vectors into one of wrappers. The constructor takes the first
     * layer at once, so the layer enumeration must not be empty. advance skips empty layers, so
     * hasMoreElements only needs to check the current one.
     */
    private class WrapperEnumerator implements Enumeration {
        Enumeration fLayers;
        Enumeration fWrappers;

        WrapperEnumerator(Enumeration layers) {
            fLayers = layers;
            fWrappers = ((Vector) fLayers.nextElement()).elements();
            advance();
        }

        private void advance() {
            while (!fWrappers.hasMoreElements() && fLayers.hasMoreElements()) {
                fWrappers = ((Vector) fLayers.nextElement()).elements();
            }
        }

        public boolean hasMoreElements() {
            return fWrappers.hasMoreElements();
        }

        public Object nextElement() {
            LOControlWrapper wrapper = (LOControlWrapper) fWrappers.nextElement();
            advance();
            return wrapper;
        }
    }

    /**
     * Yields the six lists in index order and throws NoSuchElementException once they are used up.
     */
    private class BaseLayerEnumerator implements Enumeration {
        Vector fLayers[];
        int fIndex;

        BaseLayerEnumerator(Vector layers[]) {
            fLayers = layers;
            fIndex = 0;
        }

        public boolean hasMoreElements() {
            if (fIndex >= fLayers.length) {
                return false;
            } else {
                return true;
            }
        }

        public Object nextElement() {
            if (fIndex < fLayers.length) {
                return fLayers[fIndex++];
            } else {
                throw new NoSuchElementException("BaseLayerEnumerator");
            }
        }
    }

    /**
     * Yields a top-level list, then the sublayers under it from a SublayerEnumerator, then the
     * next top-level list. hasMoreElements looks only at the top-level index.
     */
    private class LayerEnumerator implements Enumeration {
        Vector fLayers[];
        Vector fStack;
        int fIndex;
        Enumeration fEnum;

        LayerEnumerator(Vector layers[]) {
            fLayers = layers;
            fIndex = 0;
            fEnum = null;
        }

        public boolean hasMoreElements() {
            if (fIndex >= fLayers.length) {
                return false;
            } else {
                return true;
            }
        }

        public Object nextElement() {
            if (fEnum == null || !fEnum.hasMoreElements()) {
                fEnum = new SublayerEnumerator(fLayers[fIndex]);
                // must be called in this order for search algorithm
                return fLayers[fIndex++];
            } else {
                return fEnum.nextElement();
            }
        }
    }

    /**
     * Depth-first walk over nested sublayers, using an explicit stack of layers and next-start
     * indices with room for 4 levels at first.
     */
    private class SublayerEnumerator implements Enumeration {
        private Vector fLayer[];
        private int fIndex[];
        private int fDepth;

        SublayerEnumerator(Vector layer) {
            fLayer = new Vector[4];
            fIndex = new int[4];
            fDepth = 0;

            fLayer[fDepth] = layer;
            fIndex[fDepth] = 0;
        }

        public boolean hasMoreElements() {
            // When the current level has no further wrapper with a sublayer, it pops a level and
            // retries, so this call changes the depth.
            if (findSublayerIndex(fLayer[fDepth], fIndex[fDepth]) != -1) {
                return true;
            } else if (fDepth > 0) {
                fDepth--;
                return hasMoreElements();
            } else {
                return false;
            }
        }

        public Object nextElement() {
            // Returns the next sublayer found from the current level's saved index and pushes it,
            // so its own sublayers come next. The saved index moves past it first, so the parent
            // level resumes after it.
            int index = findSublayerIndex(fLayer[fDepth], fIndex[fDepth]);
            if (index != -1) {
                fIndex[fDepth] = index + 1;
                Vector sub = ((LOControlWrapper) fLayer[fDepth].elementAt(index)).getSublayer();
                if (sub != null) {
                    if (fDepth == fLayer.length - 1) {
                        increaseCapacity();
                    }
                    fLayer[++fDepth] = sub;
                    fIndex[fDepth] = 0;
                    return sub;
                } else if (fDepth > 0) {
                    fDepth--;
                    return nextElement();
                }
            }
            throw new NoSuchElementException("SublayerEnumerator");
        }

        private int findSublayerIndex(Vector layer, int start) {
            int size = layer.size();
            for (int i = start; i < size; i++) {
                LOControlWrapper wrapper = (LOControlWrapper) layer.elementAt(i);
                if (wrapper.getSublayer() != null) {
                    return i;
                }
            }
            return -1;
        }

        private void increaseCapacity() {
            // Grows both stacks by 4, from 4 to 8 and so on, copying the existing entries.
            int oldCap = fLayer.length;
            int newCap = oldCap + 4;

            Vector[] layer = fLayer;
            int[] index = fIndex;
            fLayer = new Vector[newCap];
            fIndex = new int[newCap];

            System.arraycopy(layer, 0, fLayer, 0, oldCap);
            System.arraycopy(index, 0, fIndex, 0, oldCap);
        }
    }

    /**
     * Registry owner whose callbacks all have empty bodies; changeObjects compares against its
     * identity.
     */
    private class LayoutOwner implements ObjectOwner {
        public void add(Object[] object, Object obj, int cnt) {
        }

        public void remove(Object[] object) {
        }

        public void move(Object[] object, Object obj, int cnt) {
        }

        public void copy(Object[] object) {
        }

        public void paste(Object obj, int cnt) {
        }

        public void refresh(Object[] object) {
        }

        public void setSelected(Object[] objects, boolean f1, boolean f2) {
        }

        public void setSelected(Object[] objects, boolean selected) {
        }
    }

    private class SelectionChanged implements ItemListener {
        /**
         * The event item is the array of beans; SELECTED selects them, and any other state
         * deselects them.
         */
        public void itemStateChanged(ItemEvent evt) {
            Object[] objects = (Object[]) evt.getItem();
            boolean select = evt.getStateChange() == ItemEvent.SELECTED ? true : false;
            selectObjects(objects, select);
        }
    }

    private class ObjectChanged implements ObjectRegistryListener {
        /**
         * Only objectChanged acts, passing the changed objects to changeObjects.
         */
        public void objectRegistered(ObjectRegistryEvent event) {
        }

        public void objectUnregistered(ObjectRegistryEvent event) {
        }

        public void objectChanged(ObjectRegistryEvent event) {
            changeObjects(event.getObjects());
        }

        public void objectMoved(ObjectRegistryEvent event) {
        }

        public void transactionStarted(ObjectRegistryEvent event) {
        }

        public void transactionEnded(ObjectRegistryEvent event) {
        }
    }
}
