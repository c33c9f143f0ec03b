/*
 * Connects the layout editor's Java objects to MATLAB. Each editing request goes to one helper
 * function through a Matlab instance built on a dedicated looper: creating, deleting, moving,
 * reordering, copying and pasting figures and graphics objects, and reading or writing their
 * properties. Every argument array puts a subfunction name first, followed by operands such as ids
 * taken from the first element of a wrapper's double-array handle, flattened position rectangles
 * or property pairs. Results arrive at CompletionObserver inner classes, which slice the flat
 * result array into fixed-size groups per object, store properties back into wrappers, notify the
 * layout object registry and finish a busy undo step. Static state shared by all methods holds
 * availability, set once at class load, and the copy buffer and contents used by copy and paste;
 * without MATLAB, most requests send nothing, and several report status -1 to their observer
 * instead.
 */
package com.mathworks.ide.layout;

import com.mathworks.hg.types.HGColor;
import com.mathworks.hg.types.HGRectangle;
import com.mathworks.jmi.CompletionObserver;
import com.mathworks.jmi.Matlab;
import com.mathworks.jmi.bean.UDDObject;
import com.mathworks.mwt.message.MWLooper;
import com.mathworks.services.ObjectOwner;
import com.mathworks.services.ObjectRegistry;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.Rectangle;
import java.util.Enumeration;
import java.util.Vector;

/**
 * Holds only static members and nested observer classes, so callers use it without creating
 * instances.
 */
final class LayoutLooper
{
    /**
     * Set only in the static block, when MATLAB is present; every request checks it first, and
     * CopyCompleted checks it again when results arrive.
     */
    private static boolean sAvailable;
    /**
     * Looper passed to the Matlab constructor; it and sMatlab stay null when MATLAB is
     * unavailable.
     */
    private static MWLooper sLooper;
    /**
     * Single Matlab instance through which every eval and feval in this class is sent.
     */
    private static Matlab sMatlab;

    // copy buffers
    private static Object sCopyBuffer;
    /**
     * Ids returned by the most recent copy, replaced on every copy result; paste sends them back
     * through the duplicate subfunction, while sCopyBuffer is set only from the first copy result
     * and is passed along with later copies.
     */
    private static double[] sCopyContents;

    // constants

    // guidefunc subfunctions
    private static final String HELPER_FUNCTION = "guidefunc";

    /**
     * Each request places one of these names in the first slot of its argument array, ahead of its
     * operands.
     */
    private static final String NEW_FIGURE = "newFigure";
    private static final String NEW_GOBJECT = "newGObject";
    private static final String NEW_UICONTROL = "newUicontrol";
    private static final String NEW_AXES = "newAxes";
    private static final String READ_FIGURE = "readFigure";
    private static final String DUPLICATE = "duplicate";
    private static final String COPY = "copy";
    private static final String ACTIVATE_FIGURE = "activateFigure";
    private static final String SNAPSHOT_FIGURE = "snapshotFigure";
    private static final String DELETE_FIGURE = "deleteFigure";
    private static final String DELETE_GOBJECT = "deleteGObject";
    private static final String MOVE = "move";
    private static final String MOVE_TO_FRONT = "moveToFront";
    private static final String MOVE_TO_BACK = "moveToBack";
    private static final String MOVE_FORWARD = "moveForward";
    private static final String MOVE_BACKWARD = "moveBackward";
    private static final String MOVE_NFORWARD = "moveNForward";
    private static final String MOVE_NBACKWARD = "moveNBackward";
    private static final String RESIZE_FIGURE = "resizeFigure";

    // layout editor menu items
    public static final String NEW_LAYOUT = "newLayout";
    public static final String OPEN_FIGURE = "openFigure";
    public static final String OPEN_CALLBACK_EDITOR = "openCallbackEditor";
    public static final String HELP_USING_LAYOUT = "helpUsingLayout";
    public static final String HELP_CREATING_GUIS = "helpCreatingGUIs";
    public static final String SAVE = "save";
    public static final String SAVE_AS = "saveAs";
    public static final String EXPORT = "export";

    /**
     * Further subfunction names, used by applicationOptions, editCallback, getProperty,
     * setProperty and updateTagProperty.
     */
    private static final String APPLICATION_OPTIONS = "applicationOptions";
    private static final String EDIT_CALLBACK = "editCallback";
    private static final String GET_PROPERTIES = "getProperties";
    private static final String SET_PROPERTIES = "setProperties";
    private static final String UPDATE_TAG = "updateTag";

    // main

    static {
        // The looper and Matlab instance are created only here; if MATLAB is absent at class load,
        // the class stays unavailable for its whole lifetime.
        if (Matlab.isMatlabAvailable()) {
            sAvailable = true;
            sLooper = new MWLooper("Layout Looper");
            sMatlab = new Matlab(sLooper);
        }
    }

    // clipboard flags

    static boolean isAvailable()
    {
        return sAvailable;
    }

    /**
     * True once a copy result has filled sCopyBuffer, until clearLayoutClipboard; it does not look
     * at sCopyContents, which paste checks instead.
     */
    static boolean canPaste()
    {
        if (sCopyBuffer == null)
            return false;
        else
            return true;
    }

    /**
     * Clears only sCopyBuffer, so the next copy sends null as the buffer and keeps the buffer it
     * gets back; sCopyContents keeps its ids.
     */
    static void clearLayoutClipboard()
    {
        sCopyBuffer = null;
    }

    /**
     * Passes the status code to Matlab.getExecutionStatus and returns that value unchanged.
     */
    static int checkStatus(int status)
    {
        return Matlab.getExecutionStatus(status);
    }

    // launch requests

    /**
     * Evaluates the command without output.
     * @param command the command string to be evaluated
     */
    static void requestEval(String command)
    {
        // Without MATLAB the command is dropped with no notice to the caller.
        if (sAvailable) {
            sMatlab.evalNoOutput(command);
        }
    }

    /**
     * Asks the helper for a new figure, with seven outputs delivered to the observer. The observer
     * is also sent as the second argument, cast to LayoutEditor, so it must be one; without MATLAB
     * it gets status -1 and null instead, and the cast is never reached.
     */
    static void requestFigure(CompletionObserver observer)
    {
        if (sAvailable) {
            int i = 0;
            Object[] parms = new Object[2];
            parms[i++] = NEW_FIGURE;
            parms[i++] = (LayoutEditor) observer;

            sMatlab.fevalConsoleOutput(HELPER_FUNCTION, parms, 7, observer);
        } else {
            observer.completed(-1, null);
        }
    }

    static void deleteFigure(Object figure)
    {
        // Does nothing for a null figure or without MATLAB; no outputs are requested and no
        // observer is notified.
        if (sAvailable && figure != null) {
            int i = 0;
            Object[] parms = new Object[2];
            parms[i++] = DELETE_FIGURE;
            parms[i++] = figure;

            sMatlab.fevalConsoleOutput(HELPER_FUNCTION, parms, 0, null);
        }
    }

    /**
     * Builds the subfunction name followed by one handle per wrapper, so three wrappers give four
     * slots, and requests two outputs per wrapper. With no wrappers or no MATLAB nothing is sent
     * and the observer built here is never called, so no undo step is finished by this call.
     */
    static void deleteGObjects(GObjectWrapper[] wrappers, LayoutArea layout)
    {
        DeleteGObjectObserver observer = new DeleteGObjectObserver(wrappers, layout);

        if (sAvailable && wrappers.length > 0) {
            int i = 0, j;

            Object[] parms = new Object[1 + wrappers.length];
            parms[i++] = DELETE_GOBJECT;

            for (j= 0; j< wrappers.length; j++) {
                // Each handle is read before it is cleared below; after this loop the wrappers
                // hold no bean or handle, and only the observer gives them properties again.
                parms[i++] = wrappers[j].getHandle();
                // clear the bean and the handle of the wrapper
                wrappers[j].setBean(null);
                wrappers[j].setHandle(null);
            }

            sMatlab.fevalConsoleOutput(HELPER_FUNCTION, parms,
                wrappers.length * 2, observer);
        }
    }

    /**
     * Stores the returned property pairs back into the same wrapper array, in the order the
     * handles were sent.
     */
    private static class DeleteGObjectObserver implements CompletionObserver
    {
        LayoutArea fLayout;
        GObjectWrapper[] fWrappers;

        DeleteGObjectObserver(GObjectWrapper[] wrappers, LayoutArea layout)
        {
            fLayout = layout;
            fWrappers = wrappers;
        }

        public void completed(int status, Object result)
        {
            // A -1 status skips the results but still falls through to the undo handling below.
            if (status == -1) {
                // do nothing;
            } else if (result != null) {
                Object[] res = (Object[]) result;
                int j;

                for (j = 0; j< fWrappers.length; j++) {
                    Object[] props = new Object[2];
                    // Wrapper j reads slots 2j and 2j+1, so the third wrapper gets res[4] and
                    // res[5].
                    props[0] = res[j * 2 + 0];
                    props[1] = res[j * 2 + 1];
                    fWrappers[j].setProperties(props);
                }
            }

            // Runs for any status: finishes the undo manager only when it is busy, then refreshes
            // the undo and redo command state.
            if (fLayout != null && fLayout.getUndoManager().isBusy()) {
                fLayout.getUndoManager().finish();
                fLayout.updateUndoRedoCommand();
            }
        }
    }

    /**
     * Passes the caller's observer with zero outputs requested; without MATLAB the observer is not
     * called at all.
     */
    static void activateFigure(Object figure, CompletionObserver observer)
    {
        if (sAvailable) {
            int i = 0;
            Object[] parms = new Object[2];
            parms[i++] = ACTIVATE_FIGURE;
            parms[i++] = figure;

            sMatlab.fevalConsoleOutput(HELPER_FUNCTION, parms, 0, observer);
        }
    }

    /**
     * Forwards the options object with no outputs and no observer.
     */
    static void applicationOptions(Object options)
    {
        if (sAvailable) {
            int i = 0;
            Object[] parms = new Object[2];
            parms[i++] = APPLICATION_OPTIONS;
            parms[i++] = options;

            sMatlab.fevalConsoleOutput(HELPER_FUNCTION, parms,  0, null);
        }
    }

    /**
     * Sends the root followed by seven slots per wrapper, so two wrappers need 2 + 14 = 16 slots,
     * and requests four outputs per wrapper for AddGObjectObserver.
     */
    static void requestGObjects(Object root, GObjectWrapper[] wrappers, LayoutArea layout)
    {
        AddGObjectObserver observer = new AddGObjectObserver(wrappers, layout);

        if (sAvailable && wrappers.length > 0) {
            int i = 0, j;

            // seven parameters per wrapper
            Object[] parms = new Object[2 + 7 * wrappers.length];
            parms[i++] = NEW_GOBJECT;
            parms[i++] = root;

            for (j = 0; j< wrappers.length; j++) {
                GObjectWrapper wrapper = wrappers[j];

                // When stored properties exist, only their first two entries are forwarded, so a
                // non-null array needs at least two elements.
                Object[] posParms = wrapper.getProperties(); // stored properties
                Object posParm1 = null, posParm2 = null; // initialize
                Object idParm = null; // id
                String styleParm = null; // style
                String[] stringArray = null; // string array
                String typeName; // type
                GObjectProxy proxy;    // proxy object
                double[] posRect; // position rect

                // control type 27 is a uicontrol, everything else an axes
                if (wrapper.getControlType() != 27) {
                    // Axes send no style or string array; those two slots stay null.
                    typeName = "axes";
                    // getControl must return a GObjectProxy in both branches, or the cast throws
                    // before anything is sent.
                    proxy = (GObjectProxy) wrapper.getControl();
                    posRect = calcPosition(proxy);
                } else {
                    typeName = "uicontrol";
                    proxy = (GObjectProxy) wrapper.getControl();
                    posRect = calcPosition(proxy);
                    // Only uicontrols supply a style string and a string array.
                    styleParm = proxy.getStyleString();
                    stringArray = proxy.getStringArray();
                }

                // Each wrapper fills exactly seven consecutive slots in this order: type, proxy,
                // position, style, strings, then the two stored entries.
                parms[i++] = typeName;  // type
                parms[i++] = proxy;    // proxy object
                parms[i++] = posRect; // position rect
                parms[i++] = styleParm; // style
                parms[i++] = stringArray; // string array

                // Without stored properties both last slots are null, which keeps the stride at
                // seven.
                if (posParms == null) {
                    parms[i++]= null;
                    parms[i++] = null;
                } else {
                    parms[i++] = posParms[0];
                    parms[i++] = posParms[1];
                }
            }

            // Four outputs per wrapper match the four result slots AddGObjectObserver reads for
            // each one.
            sMatlab.fevalConsoleOutput(HELPER_FUNCTION, parms, 4 * wrappers.length, observer);
        } else {
            // Without MATLAB or with an empty array, the observer gets status -1 at once, which
            // still lets it finish a busy undo step.
            observer.completed(-1, null);
        }
    }

    /**
     * Gives each new wrapper its handle, bean and properties from the results, then registers the
     * beans and selects them as one group.
     */
    private static class AddGObjectObserver implements CompletionObserver
    {
        LayoutArea fLayout;
        GObjectWrapper[] fWrappers;

        AddGObjectObserver(GObjectWrapper[] wrappers, LayoutArea layout)
        {
            fLayout = layout;
            fWrappers = wrappers;
        }

        public void completed(int status, Object result)
        {
            if (status == -1) {
                // do nothing;
            } else if (result != null) {
                Object[] res = (Object[]) result;
                int j;
                Object[] beans = new Object[fWrappers.length];

                for (j = 0; j< fWrappers.length; j++) {
                    int index = 0;

                    // Wrapper j owns slots 4j to 4j+3: handle, bean, then the two property
                    // entries; for j = 2 that is res[8] to res[11].
                    fWrappers[j].setHandle(res[j * 4 + index++]);
                    fWrappers[j].setBean(res[j * 4 + index++]);

                    Object[] props = new Object[2];
                    props[0] = res[j * 4 + index++];
                    props[1] = res[j * 4 + index++];
                    fWrappers[j].setProperties(props);

                    // A wrapper flagged to move has its flag cleared, then updatePosition runs
                    // once the handle and bean are set above.
                    if (fWrappers[j].needToMove()) {
                        fWrappers[j].setNeedToMove(false);
                        fWrappers[j].updatePosition();
                    }

                    // add new objects to registry
                    Object root = fWrappers[j].getRootObject();
                    ObjectOwner owner = fWrappers[j].getObjectOwner();

                    // only do so if the root and the owner exist
                    if (root != null && owner != null) {
                        // Registration happens one bean at a time, and is skipped for wrappers
                        // lacking a root or an owner.
                        Object[] bean = new Object[] { fWrappers[j].getBean() };
                        ObjectRegistry.getLayoutRegistry().register(bean, root, -1,
                            owner, false);
                    }
                    // collect the bean for selection
                    beans[j] = res[j * 4 + 1];
                }
                // the following needs to be done after the register above
                ObjectRegistry.getLayoutRegistry().setSelected(beans, true);
            }

            // Runs for any status, including -1 from the unavailable path, finishing a busy undo
            // step.
            if (fLayout != null && fLayout.getUndoManager().isBusy()) {
                fLayout.getUndoManager().finish();
                fLayout.updateUndoRedoCommand();
            }
        }
    }

    /**
     * Sends all ids in one array and all positions in another, four numbers per object, and
     * expects two outputs per selected wrapper.
     */
    static void requestMove(Vector sel, LayoutArea layout)
    {
        MoveCompleted observer = new MoveCompleted(sel, layout);

        if (sAvailable) {

            double[] ids = new double[sel.size()];
            double[] pos = new double[ids.length * 4];

            int i, j;
            for (i=0; i < ids.length; i++) {
                GObjectWrapper wrapper = (GObjectWrapper) sel.elementAt(i);
                // Each handle must be a double array whose first element is the id; positions are
                // flattened so object 1 fills pos[4] to pos[7].
                ids[i] = ((double[]) wrapper.getHandle())[0];
                double[] posRect = calcPosition(wrapper.getControl());
                for (j=0; j< 4; j++) pos[i * 4 + j] = posRect[j];
            }

            int count = 0;
            Object[] parms = new Object[3];
            parms[count++] = MOVE;
            parms[count++] = ids;
            parms[count++] = pos;

            // Two outputs per selected object come back as property pairs, in selection order.
            sMatlab.fevalConsoleOutput(HELPER_FUNCTION, parms, ids.length * 2, observer);
        } else {
            // The observer gets status -1 without MATLAB and then does nothing.
            observer.completed(-1, null);
        }
    }

    /**
     * Stores the returned property pairs into the selected wrappers and reports the moved beans to
     * the registry.
     */
    private static class MoveCompleted implements CompletionObserver
    {
        Vector fSelection;
        LayoutArea fLayout;

        MoveCompleted(Vector sel, LayoutArea layout)
        {
            fSelection = sel;
            fLayout = layout;
        }

        public void completed(int status, Object result)
        {
            // Unlike the delete and add observers, a -1 status or a null result leaves the undo
            // manager untouched, because the finish sits inside the result branch.
            if (status == -1) {
                // do nothing;
            } else if (result != null) {
                int numSel = fSelection.size();
                int j;
                Object[] res = (Object[]) result;
                Object[] beans = new Object[numSel];

                for (j = 0; j< numSel; j++) {
                    Object[] props = new Object[2];
                    props[0] = res[j * 2 + 0];
                    props[1] = res[j * 2 + 1];

                    ((GObjectWrapper) fSelection.elementAt(j)).setProperties(props);
                    beans[j] = ((GObjectWrapper) fSelection.elementAt(j)).getBean();
                }
                // The registry is told about all moved beans in one call, after every wrapper has
                // its new properties.
                ObjectRegistry.getLayoutRegistry().change(beans);

                // update the layout
                if (fLayout != null && fLayout.getUndoManager().isBusy()) {
                    fLayout.getUndoManager().finish();
                    fLayout.updateUndoRedoCommand();
                }
            }
        }
    }

    /**
     * moveToFront, moveToBack, moveForward and moveBackward each send one handle with no outputs
     * and no observer, so no Java state changes when they complete.
     */
    static void moveToFront(GObjectWrapper wrapper)
    {
        if (sAvailable) {
            int i = 0;
            Object[] parms = new Object[2];
            parms[i++] = MOVE_TO_FRONT;
            parms[i++] = wrapper.getHandle();

            sMatlab.fevalConsoleOutput(HELPER_FUNCTION, parms, 0, null);
        }
    }

    static void moveToBack(GObjectWrapper wrapper)
    {
        if (sAvailable) {
            int i = 0;
            Object[] parms = new Object[2];
            parms[i++] = MOVE_TO_BACK;
            parms[i++] = wrapper.getHandle();

            sMatlab.fevalConsoleOutput(HELPER_FUNCTION, parms, 0, null);
        }
    }

    static void moveForward(GObjectWrapper wrapper)
    {
        if (sAvailable) {
            int i = 0;
            Object[] parms = new Object[2];
            parms[i++] = MOVE_FORWARD;
            parms[i++] = wrapper.getHandle();

            sMatlab.fevalConsoleOutput(HELPER_FUNCTION, parms, 0, null);
        }
    }

    /**
     * Pairs each handle with its step count, so values must be at least as long as wrappers; two
     * wrappers give five slots. With no wrappers or no MATLAB nothing is sent and the observer is
     * not called.
     */
    static void moveNForward(GObjectWrapper[] wrappers, Integer[] values, LayoutArea layout)
    {
        ReorderCompleted observer = new ReorderCompleted(layout);

        if (sAvailable && wrappers.length > 0) {
            int i = 0, j;
            Object[] parms = new Object[1 + 2 * wrappers.length];
            parms[i++] = MOVE_NFORWARD;

            for (j = 0; j < wrappers.length; j++) {
                parms[i++] = wrappers[j].getHandle();
                parms[i++] = values[j];
            }

            sMatlab.fevalConsoleOutput(HELPER_FUNCTION, parms, 0, observer);
        }
    }

    static void moveBackward(GObjectWrapper wrapper)
    {
        if (sAvailable) {
            int i = 0;
            Object[] parms = new Object[2];
            parms[i++] = MOVE_BACKWARD;
            parms[i++] = wrapper.getHandle();

            sMatlab.fevalConsoleOutput(HELPER_FUNCTION, parms, 0, null);
        }
    }

    /**
     * Same layout as moveNForward, with the backward subfunction name in the first slot.
     */
    static void moveNBackward(GObjectWrapper[] wrappers, Integer[] values, LayoutArea layout)
    {
        ReorderCompleted observer = new ReorderCompleted(layout);

        if (sAvailable && wrappers.length > 0) {
            int i = 0, j;
            Object[] parms = new Object[1 + 2 * wrappers.length];
            parms[i++] = MOVE_NBACKWARD;

            for (j = 0; j < wrappers.length; j++) {
                parms[i++] = wrappers[j].getHandle();
                parms[i++] = values[j];
            }
            sMatlab.fevalConsoleOutput(HELPER_FUNCTION, parms, 0, observer);
        }
    }

    /**
     * Ignores the result; for any status other than -1 it finishes a busy undo step and refreshes
     * the undo and redo commands.
     */
    private static class ReorderCompleted implements CompletionObserver {

        LayoutArea fLayout;

        ReorderCompleted(LayoutArea layout) {
            fLayout = layout;
        }

        public void completed(int status, Object result) {
            if (status == -1) {
                // do nothing;
            } else if (fLayout != null && fLayout.getUndoManager().isBusy()) {
                fLayout.getUndoManager().finish();
                fLayout.updateUndoRedoCommand();
            }
        }
    }

    /**
     * Converts AWT bounds, measured from the parent's top-left corner, into x, y, width, height
     * with y measured from the parent's bottom; the control must have a parent.
     */
    private static double[] calcPosition(Component control)
    {
        // first get the position
        final Rectangle bounds = control.getBounds();

        // parent size, to measure y from the bottom
        final Dimension size = control.getParent().getSize();

        double[] posRect = new double[4];
        posRect[0] = bounds.x;
        // For a parent 400 high and a control at y 50 with height 30, the value is 400 - 50 - 30 =
        // 320.
        posRect[1] = size.height - bounds.y - bounds.height;
        posRect[2] = bounds.width;
        posRect[3] = bounds.height;

        return posRect;
    }

    // file operations

    static void readFigure(String figFile, CompletionObserver observer)
    {
        // The observer doubles as the second argument and must be a LayoutEditor; ten outputs go
        // back to it.
        if (sAvailable) {
            int count = 0;
            Object[] parms = new Object[3];

            parms[count++] = READ_FIGURE;
            parms[count++] = (LayoutEditor) observer;
            parms[count++] = figFile;

            sMatlab.fevalConsoleOutput(HELPER_FUNCTION, parms, 10, observer);
        } else {
            observer.completed(-1, null);
        }
    }

    /**
     * Same shape as readFigure, with the rate boxed as a Double in place of a file name.
     */
    static void snapshotFigure(double rate, CompletionObserver observer)
    {
        if (sAvailable) {
            int count = 0;
            Object[] parms = new Object[3];

            parms[count++] = SNAPSHOT_FIGURE;
            parms[count++] = (LayoutEditor) observer;
            parms[count++] = new Double(rate);

            sMatlab.fevalConsoleOutput(HELPER_FUNCTION, parms, 10, observer);
        } else {
            observer.completed(-1, null);
        }
    }

    /**
     * Sends the source ids, the root and a target point; each wrapper handle must be a double
     * array holding the id first.
     */
    static void duplicate(Object root, Vector wrappers, Point point, CompletionObserver observer)
    {
        if (sAvailable) {
            int count = 0;
            double[] idsTo, idsFrom;
            idsFrom = new double[wrappers.size()];
            idsTo = new double[2];

            int i;
            for (i=0; i< idsFrom.length; i++) {
                GObjectWrapper wrapper = (GObjectWrapper) wrappers.elementAt(i);
                // the handle is a double array, its first element is the id
                idsFrom[i] = ((double [])wrapper.getHandle())[0];
            }

            // Despite its name, idsTo carries the target point's x and y, not object ids.
            idsTo[0] = point.x;
            idsTo[1] = point.y;

            Object[] parms = new Object[4];
            parms[count++] = DUPLICATE;
            parms[count++] = idsFrom;
            parms[count++] = root;
            parms[count++] = idsTo;

            // Three outputs go to the caller's observer.
            sMatlab.fevalConsoleOutput(HELPER_FUNCTION, parms, 3, observer);
        } else {
            observer.completed(-1, null);
        }
    }

    /**
     * Without MATLAB nothing happens and both clipboard fields keep their values.
     */
    static void copy(Vector wrappers, LayoutArea layout)
    {
        if (sAvailable) {
            int i, count = 0;
            double[] ids = new double[wrappers.size()];

            for (i=0; i< ids.length; i++) {
                GObjectWrapper wrapper = (GObjectWrapper) wrappers.elementAt(i);
                // the handle is a double array, its first element is the id
                ids[i] = ((double [])wrapper.getHandle())[0];
            }

            Object[] parms = new Object[3];
            parms[count++] = COPY;
            parms[count++] = ids;
            // we get the copy buffer from previous copies, null if none
            parms[count++] = sCopyBuffer;

            // CopyCompleted receives two outputs: the copied ids and a buffer object.
            sMatlab.fevalConsoleOutput(HELPER_FUNCTION, parms, 2, new CopyCompleted(layout));
        }
    }

    /**
     * Updates the shared clipboard fields from a copy result and refreshes the paste command of
     * the layout that started the copy.
     */
    private static class CopyCompleted implements CompletionObserver {

        private LayoutArea fLayoutArea;

        CopyCompleted(LayoutArea layout) {
            fLayoutArea = layout;
        }

        public void completed(int status, Object result) {
            // Status is not checked; any non-null result is read as two entries, and the first
            // must be a double array.
            if (sAvailable && result != null) {
                Object[] res = (Object[]) result;
                sCopyContents = (double[]) res[0];
                // Only the first buffer is kept; later copies send it back in the call, and the
                // buffer they return is not stored.
                if (sCopyBuffer == null)
                    sCopyBuffer = res[1];
                // Called after sCopyBuffer is set, so the paste command can see canPaste return
                // true.
                if (fLayoutArea != null)
                    fLayoutArea.updatePasteCmd();
            }
        }
    }

    /**
     * Sends the proxy and callback name with no outputs and no observer.
     */
    static void editCallback(Object proxy, String callback)
    {
        if (sAvailable) {
            int count = 0;
            Object[] parms = new Object[3];
            parms[count++] = EDIT_CALLBACK;
            parms[count++] = proxy;
            parms[count++] = callback; // callback name

            sMatlab.fevalConsoleOutput(HELPER_FUNCTION, parms, 0, null);
        }
    }

    /**
     * Replays the last copied ids through the duplicate subfunction at the given point, giving the
     * same three outputs as duplicate; without stored contents or MATLAB the observer gets -1.
     */
    static void paste(Object root, Point point, CompletionObserver observer)
    {
        if (sAvailable && sCopyContents != null) {
            int count = 0;
            double[] idsTo;
            idsTo = new double[2];

            idsTo[0] = point.x;
            idsTo[1] = point.y;

            Object[] parms = new Object[4];
            parms[count++] = DUPLICATE;
            parms[count++] = sCopyContents;
            parms[count++] = root;
            parms[count++] = idsTo;

            sMatlab.fevalConsoleOutput(HELPER_FUNCTION, parms, 3, observer);
        } else {
            observer.completed(-1, null);
        }
    }

    // properties

    /**
     * Updates the properties in a UIControl after a layout update and
     * repaints the given component.
     * @param adapter the AdapterBean for the proxy
     * @param proxy GObjectProxy
     * @param parent the parent, for repainting information
     */
    static void updateObject(Object adapter, GObjectProxy proxy, Component parent)
    {
        // Scheduled with Matlab.whenMatlabReady rather than through the looper; nothing is
        // scheduled without MATLAB.
        if (sAvailable) {
            Matlab.whenMatlabReady(new UpdateObject(adapter, proxy, parent));
        }
    }

    /**
     * Deferred task that refreshes a proxy from its adapter and then repaints the given component.
     */
    private static class UpdateObject implements Runnable
    {
        private Object fAdapter;
        private GObjectProxy fProxy;
        private Component fComponent;

        UpdateObject(Object adapter, GObjectProxy proxy, Component component)
        {
            fAdapter = adapter;
            fProxy    = proxy;
            fComponent = component;
        }

        public void run()
        {
            // fetch the new proxy properties and update the parent
            fProxy.updateProxy(fAdapter);
            // repaint(5) requests a repaint within 5 milliseconds rather than painting at once.
            fComponent.repaint(5);
        }
    }

    /**
     * Updates the properties in the LayoutArea after a layout update.
     * @param adapter the figure adapter
     * @param parent the container to be resized
     * @param figures the wrappers whose positions are updated
     * @param layout the component to be repainted
     */

    static void updateFigure(Object adapter, Container parent, Enumeration figures, Component layout)
    {
        // Scheduled like updateObject; the adapter must be a UDDObject, since the task's
        // constructor casts it here, on the caller's thread.
        if (sAvailable) {
            Matlab.whenMatlabReady(new UpdateFigure(adapter, parent, figures, layout));
        }
    }

    /**
     * Copies a figure's size and color into the Swing container and layout component, repainting
     * only when one of them changed.
     */
    private static class UpdateFigure implements Runnable
    {
        private UDDObject fAdapter;
        private Container fContainer;
        private Enumeration fEnumeration;
        private Component fComponent; // component to be repainted at the end

        UpdateFigure(Object adapter, Container parent, Enumeration figures, Component layout)
        {
            fAdapter = (UDDObject) adapter;
            fContainer = parent;
            fEnumeration = figures;
            fComponent = layout;
        }

        public void run()
        {
            // fetch the size property and modify the figure size
            // it should be in pixels (units value 4)
            boolean modified = false;
            // Defaults to 4, so a figure without a readable Units value is neither switched nor
            // restored.
            int ogUnits = 4;

            Object obj;

            // fetch the units and set it to pixels
            obj = fAdapter.getPropertyValue("Units");
            // A missing or non-Integer Units value counts as already 4.
            if (obj != null && obj instanceof Integer) {
                ogUnits = ((Integer) obj).intValue();
            }

            if (ogUnits != 4) {
                // Switching first makes Position come back in the same units as the container's
                // size.
                fAdapter.setPropertyValue("Units", new Integer(4));
            }

            // fetch the size, if changed, set it to the container
            obj = fAdapter.getPropertyValue("Position");
            if (obj != null && obj instanceof HGRectangle) {
                HGRectangle size = (HGRectangle) obj;
                // Fractional sizes are truncated toward zero, so 400.7 becomes 400.
                int width = (int) size.getWidth();
                int height = (int) size.getHeight();
                Dimension ogDim = fContainer.getSize();
                // Only a real change resizes and relays out the container, so an unchanged figure
                // skips the wrapper updates as well.
                if (width != ogDim.width || height != ogDim.height) {
                    fContainer.setSize(width, height);
                    LayoutArea.forceLayout(fContainer);
                    // must also update children of the container that are not resized
                    while (fEnumeration.hasMoreElements()) {
                        // This loop consumes the enumeration, so it cannot be walked again; each
                        // control must be a GObjectProxy and each bean a UDDObject.
                        GObjectWrapper wrapper = (GObjectWrapper) fEnumeration.nextElement();
                        ((GObjectProxy) wrapper.getControl()).updatePosition((UDDObject) wrapper.getBean());
                    }
                    modified = true;
                }
            }

            // reset the units to their original values
            if (ogUnits != 4) {
                // Restoring after reading Position leaves the figure's Units as they were on
                // entry.
                fAdapter.setPropertyValue("Units", new Integer(ogUnits));
            }

            // fetch the color property
            obj = fAdapter.getPropertyValue("Color");
            if (obj != null && obj instanceof HGColor) {
                HGColor gColor = (HGColor) obj;
                Color color = HGColor.getColor(gColor);
                // compare to the original color, if changed, set the new color
                if (!color.equals(fComponent.getBackground())) {
                    fComponent.setBackground(color);
                    modified = true;
                }
            }

            // fetch the filename (the value is not used)
            obj = fAdapter.getPropertyValue("FileName");

            // now, if changed, want to just repaint the layout
            if (modified)
                fComponent.repaint(5);
        }
    }

    /**
     * Without an observer, a GetPropertyCompleted for the same selection stores the results. Two
     * outputs are requested per id.
     */
    static void getProperty(Vector sel, CompletionObserver observer)
    {
        if (observer == null)
            observer = new GetPropertyCompleted(sel);

        if (sAvailable) {
            // get the id array;
            double[] ids;
            int i, count = 0;

            ids = new double[sel.size()];

            // A single LayoutArea selection means the figure itself, whose getFigure value must be
            // a double array holding the id; any other selection must hold only GObjectWrappers.
            if (ids.length == 1 && sel.elementAt(0) instanceof LayoutArea) {
                ids[0] = ((double []) ((LayoutArea) sel.elementAt(0)).getFigure())[0];
            } else {
                for (i=0; i< ids.length; i++) {
                    GObjectWrapper wrapper = (GObjectWrapper) sel.elementAt(i);
                    ids[i] = ((double [])wrapper.getHandle())[0];
                }
            }

            Object[] parms = new Object[3];
            parms[count++] = GET_PROPERTIES;
            parms[count++] = ids;
            // The id count is sent boxed as an Integer beside the id array.
            parms[count++] = new Integer(ids.length);

            sMatlab.fevalConsoleOutput(HELPER_FUNCTION, parms, 2 * ids.length,
                observer);
        } else {
            observer.completed(-1, null);
        }
    }

    /**
     * Stores fetched property pairs into the figure or the selected graphics objects.
     */
    private static class GetPropertyCompleted implements CompletionObserver {

        Vector fSelection;

        GetPropertyCompleted(Vector sel) {
            fSelection = sel;
        }

        public void completed(int status, Object result) {
            if (status == -1 || result == null)
                return;
            Object[] res = (Object[]) result;
            int numSel = fSelection.size();

            if (numSel == 1 && fSelection.elementAt(0) instanceof LayoutArea) {
                // A figure that is gone by the time results arrive receives nothing.
                if (((LayoutArea) fSelection.elementAt(0)).getFigure() != null) {
                    Object[] props = new Object[2];
                    // In the figure case, the first two results must themselves be Object arrays.
                    props[0] = ((Object[]) res[0]);
                    props[1] = ((Object[]) res[1]);

                    ((LayoutArea) fSelection.elementAt(0)).setProperties(props);
                }
            } else {
                // Index k keeps each selected item aligned with result slots 2k and 2k+1, and only
                // items whose isGObject is true take them.
                for (int k=0; k< numSel; k++) {
                    LOControlWrapper wrapper = (LOControlWrapper) fSelection.elementAt(k);
                    if (wrapper.isGObject()) {

                        Object[] props = new Object[2];
                        props[0] = res[k * 2 + 0];
                        props[1] = res[k * 2 + 1];

                        ((GObjectWrapper) wrapper).setProperties(props);
                    }
                }
            }
        }
    }

    /**
     * Collects ids the same way as getProperty and sends them with no outputs and no observer.
     */
    static void updateTagProperty(Vector sel) {
        if (sAvailable) {
            // get the id array;
            double[] ids;
            int i, count = 0;

            ids = new double[sel.size()];

            if (ids.length == 1 && sel.elementAt(0) instanceof LayoutArea) {
                ids[0] = ((double []) ((LayoutArea) sel.elementAt(0)).getFigure())[0];
            } else {
                for (i=0; i< ids.length; i++) {
                    GObjectWrapper wrapper = (GObjectWrapper) sel.elementAt(i);
                    ids[i] = ((double [])wrapper.getHandle())[0];
                }
            }

            Object[] parms = new Object[2];
            parms[count++] = UPDATE_TAG;
            parms[count++] = ids;

            sMatlab.fevalConsoleOutput(HELPER_FUNCTION, parms, 0, null);
        }
    }

    /**
     * Sends all ids in one array followed by each object's two property entries, so two selected
     * objects give six slots. props needs one Object array with at least two entries per selected
     * item, in selection order.
     */
    static void setProperty(Vector sel, Object[] props, LayoutArea layout)
    {
        SetPropertyCompleted observer = new SetPropertyCompleted(sel, layout);

        if (sAvailable) {
            // get the id array and properties arrays;
            double[] ids;
            int i, count = 0;

            ids = new double[sel.size()];

            if (ids.length == 1 && sel.elementAt(0) instanceof LayoutArea) {
                ids[0] = ((double []) ((LayoutArea) sel.elementAt(0)).getFigure())[0];
            } else {
                for (i=0; i< ids.length; i++) {
                    GObjectWrapper wrapper = (GObjectWrapper) sel.elementAt(i);
                    ids[i] = ((double [])wrapper.getHandle())[0];
                }
            }

            Object[] parms = new Object[2 + ids.length * 2];
            parms[count++] = SET_PROPERTIES;
            parms[count++] = ids;

            for (i=0; i < sel.size(); i++) {
                Object[] prop = (Object[]) props[i];
                parms[count++] = prop[0];
                parms[count++] = prop[1];
            }

            // One output is requested; SetPropertyCompleted does not read it.
            sMatlab.fevalConsoleOutput(HELPER_FUNCTION, parms, 1, observer);
        } else {
            // The observer runs even without MATLAB, so the registry and selection updates below
            // still happen.
            observer.completed(-1, null);
        }
    }

    private static class SetPropertyCompleted implements CompletionObserver {

        Vector fSelection;
        LayoutArea fLayout;

        SetPropertyCompleted(Vector sel, LayoutArea layout)
        {
            fSelection = sel;
            fLayout = layout;
        }

        /**
         * Neither status nor result is read; every call refreshes the Java side from the
         * selection.
         */
        public void completed(int status, Object result)
        {
            int i;
            Object[] beans = new Object[fSelection.size()];

            if (fSelection.size() == 1 && fSelection.elementAt(0) instanceof LayoutArea) {
                LayoutArea layout = (LayoutArea) fSelection.elementAt(0);
                // figure selection
                beans[0] = layout.getFigure();
                // should change the components too
                LayoutLooper.updateFigure(layout.getRootObject(), (Container) layout.getRuntimeArea(),
                    layout.wrappers(), layout);

                // For a figure, updateFigure first re-reads size and color from the root object,
                // which therefore must be a UDDObject, and then the registry is told.
                ObjectRegistry.getLayoutRegistry().change((Object[]) beans);
            } else {
                for (i=0; i<fSelection.size(); i++) {
                    beans[i] = ((GObjectWrapper) fSelection.elementAt(i)).getBean();
                    // turn on the selection on the layout graphics
                    ((GObjectWrapper) fSelection.elementAt(i)).setSelected(true);
                }
                // Each selected wrapper is marked selected before all beans go to the registry in
                // one call.
                ObjectRegistry.getLayoutRegistry().change(beans);
            }

            // update the layout
            if (fLayout != null && fLayout.getUndoManager().isBusy()) {
                // Once the undo step is finished, the tag update for the same selection is sent;
                // it does nothing without MATLAB.
                fLayout.getUndoManager().finish();
                fLayout.updateUndoRedoCommand();
            }

            // update the tag property
            updateTagProperty(fSelection);
        }
    }

    /**
     * The Point carries the width in x and the height in y, sent as a two-element double array;
     * two outputs go to the observer.
     */
    static void resizeFigure(Object figure, Point size, CompletionObserver observer)
    {
        if (sAvailable) {
            double[] newSize = new double[2];
            newSize[0] = size.x;
            newSize[1] = size.y;
            int count = 0;
            Object[] parms = new Object[3];

            parms[count++] = RESIZE_FIGURE;
            parms[count++] = figure;
            parms[count++] = newSize;

            sMatlab.fevalConsoleOutput(HELPER_FUNCTION, parms, 2, observer);
        } else {
            observer.completed(-1, null);
        }
    }


    /**
     * Executes the command globally (not into a figure)
     * @param command the command string to be executed
     */
    static void executeInM(String command)
    {
        // The command string takes the first slot, where other requests put a subfunction name,
        // and is the only argument.
        if (sAvailable) {
            sMatlab.fevalConsoleOutput(HELPER_FUNCTION, new Object[] { command }, 0, null);
        }
    }

    /**
     * Executes the command into a figure
     */
    static void executeInM(String command, Object figure)
    {
        // Same as the overload above, with the figure added as the second argument.
        if (sAvailable) {
            int count = 0;
            Object[] parms = new Object[2];

            parms[count++] = command;
            parms[count++] = figure;

            sMatlab.fevalConsoleOutput(HELPER_FUNCTION, parms, 0, null);
        }
    }
}
