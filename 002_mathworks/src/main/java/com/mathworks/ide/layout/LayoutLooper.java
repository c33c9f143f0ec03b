/*
 * Sends the layout editor's actions to the MATLAB helper function named by HELPER_FUNCTION. Most
 * requests pack a command string and its arguments into an Object array and pass it to feval on
 * one shared Matlab instance, which is bound to a dedicated looper. Results come back through
 * CompletionObserver callbacks; the nested observers write them into wrappers, the layout area and
 * the layout ObjectRegistry. When MATLAB is not available, requests that take an observer mostly
 * report status -1 with a null result right away, and the rest do nothing. Two static fields hold
 * the state of the last copy, so paste works only after a copy has completed.
 */
package com.mathworks.ide.layout;

import com.mathworks.hg.types.HGColor;
import com.mathworks.hg.types.HGRectangle;
import com.mathworks.jmi.CompletionObserver;
import com.mathworks.jmi.Matlab;
import com.mathworks.jmi.bean.UDDObject;
import com.mathworks.mwt.message.MWLooper;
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
 * Container class for the layout engine Looper.
 */
final class LayoutLooper {
    /**
     * Set only by the static initializer; every request tests it first, and while it is false
     * sLooper and sMatlab stay null and are never used.
     */
    private static boolean sAvailable = false;
    private static MWLooper sLooper;
    private static Matlab sMatlab;

    /**
     * Buffer name returned by the first completed copy; later copies pass it back to MATLAB, and
     * canPaste tests it. Once set, it is never changed.
     */
    static private Object sCopyBuffer = null;
    /**
     * Handles returned by the most recent completed copy; paste sends them as the source objects
     * of a duplicate command and refuses to run while this is null.
     */
    static private double[] sCopyContents = null;

    // Command Strings
    private static final String HELPER_FUNCTION = "guidefunc";

    /**
     * Each command string goes first in the argument array so the helper function can pick the
     * action; the arguments that follow depend on the command.
     */
    private static final String NEW_FIGURE = "newFigure";
    private static final String NEW_UICONTROL = "newUicontrol";
    private static final String NEW_AXES = "newAxes";
    private static final String READ_FIGURE = "readFigure";
    private static final String DUPLICATE = "duplicate";
    private static final String COPY = "copy";
    private static final String ACTIVATE_FIGURE = "activateFigure";
    private static final String SNAPSHOT_FIGURE = "snapshotFigure";
    private static final String DELETE = "delete";
    private static final String MOVE = "move";
    private static final String MOVE_TO_FRONT = "moveToFront";
    private static final String MOVE_TO_BACK = "moveToBack";
    private static final String MOVE_FORWARD = "moveForward";
    private static final String MOVE_BACKWARD = "moveBackward";
    private static final String MOVE_NFORWARD = "moveNForward";
    private static final String MOVE_NBACKWARD = "moveNBackward";
    private static final String RESIZE_FIGURE = "resizeFigure";
    public static final String OPEN_FIGURE = "openFigure";
    public static final String HELP_USING_LAYOUT = "helpUsingLayout";
    public static final String HELP_CREATING_GUIS = "helpCreatingGUIs";
    public static final String SAVE = "save";
    public static final String SAVE_AS = "saveAs";
    private static final String APPLICATION_OPTIONS = "applicationOptions";
    private static final String EDIT_CALLBACK = "editCallback";
    private static final String GET_PROPERTIES = "getProperties";
    private static final String SET_PROPERTIES = "setProperties";


    static {
        // Matlab is created with the looper, so the feval and eval requests below are handled
        // through that looper rather than the caller's thread.
        if (Matlab.isMatlabAvailable()) {
            sAvailable = true;
            sLooper = new MWLooper("Layout Looper");
            sMatlab = new Matlab(sLooper);
        }
    }

    static boolean isAvailable() {
        return sAvailable;
    }

    static boolean canPaste() {
        // Tests only the buffer name, while paste tests sCopyContents; both are set in the same
        // CopyCompleted call.
        if (sCopyBuffer == null) return false;
        return true;
    }

    /**
     * Returns the execution status of a Matlab call.
     */
    static int checkStatus(int status) {
        return Matlab.getExecutionStatus(status);
    }

    /**
     * Execute the given expression, no return value processing
     */
    static void requestEval(String expr) {
        // The expression is dropped silently when MATLAB is unavailable; no status is reported.
        if (sAvailable) sMatlab.evalNoOutput(expr);
    }

    static void requestFigure(CompletionObserver observer) {
        if (sAvailable) {
            Object[] inputs = new Object[2];
            int i = 0;
            inputs[i++] = NEW_FIGURE;
            // The observer is cast to LayoutEditor, so any other observer type fails with
            // ClassCastException before the call is queued; the same observer then receives the
            // result.
            inputs[i++] = (LayoutEditor)observer;
            // Five outputs are requested, and the whole result goes to the observer unprocessed.
            sMatlab.feval(HELPER_FUNCTION, inputs, 5, observer);
        } else {
            observer.completed(-1, null);
        }
    }

    static void deleteObject(Object obj) {
        // A null object is ignored; with no observer, the caller never learns whether the delete
        // worked.
        if (sAvailable && obj!=null) {
            Object[] inputs = new Object[2];
            int i = 0;
            inputs[i++] = DELETE;
            inputs[i++] = obj;
            sMatlab.feval(HELPER_FUNCTION, inputs, null);
        }
    }

    static void activateFigure(Object fig, CompletionObserver observer) {
        // Unlike requestFigure, nothing is reported to the observer when MATLAB is unavailable.
        if (sAvailable) {
            Object[] inputs = new Object[2];
            int i = 0;
            inputs[i++] = ACTIVATE_FIGURE;
            inputs[i++] = fig;
            sMatlab.feval(HELPER_FUNCTION, inputs, observer);
        }
    }

    static void applicationOptions(Object obj) {
        if (sAvailable) {
            Object[] inputs = new Object[2];
            int i = 0;
            inputs[i++] = APPLICATION_OPTIONS;
            inputs[i++] = obj;
            sMatlab.feval(HELPER_FUNCTION, inputs, null);
        }
    }

    /**
     * Requests a new uicontrol. The wrapper controls an object that has a mutable
     * style.
     */
    static void requestUIControl(Object root, GObjectWrapper oldWrapper, int style) {
        if (sAvailable) {
            // The wrapper must be an LOControlWrapper holding a GObjectProxy, or the casts below
            // throw. Only the first two property entries are forwarded.
            Object[] props = oldWrapper.getProperties();
            GObjectProxy proxy = (GObjectProxy)((LOControlWrapper)oldWrapper).getControl();
            String[] strings = proxy.getStringArray();
            double[] bounds = null;

            Object[] inputs = new Object[8];
            int i = 0;

            // Bounds are sent in MATLAB's bottom-up coordinates (see calcPosition).
            bounds = calcPosition(proxy);

            inputs[i++] = NEW_UICONTROL;
            inputs[i++] = root;
            inputs[i++] = bounds;
            inputs[i++] = proxy.getStyleString();
            inputs[i++] = strings;
            inputs[i++] = proxy;
            // A null property set still fills two slots, so the eight arguments keep their fixed
            // order.
            if (props == null) {
                inputs[i++] = null;
                inputs[i++] = null;
            } else {
                inputs[i++] = props[0];
                inputs[i++] = props[1];
            }
            // The old wrapper is itself the completion observer and receives the two outputs.
            sMatlab.feval(HELPER_FUNCTION, inputs, 2, oldWrapper);
        } else {
            oldWrapper.completed(-1, null);
        }
    }

    static void requestAxes(Object root, GObjectWrapper oldWrapper, int style){
        if (sAvailable) {
            Object[] props = oldWrapper.getProperties();
            GObjectProxy proxy = (GObjectProxy)((LOControlWrapper)oldWrapper).getControl();
            double[] bounds = null;

            // Same layout as requestUIControl but without the style string and string array, so
            // six slots.
            Object[] inputs = new Object[6];
            int i = 0;

            bounds = calcPosition(((LOControlWrapper)oldWrapper).getControl());
            inputs[i++] = NEW_AXES;
            inputs[i++] = root;
            inputs[i++] = bounds;
            inputs[i++] = proxy;

            if (props == null) {
                inputs[i++] = null;
                inputs[i++] = null;
            } else {
                inputs[i++] = props[0];
                inputs[i++] = props[1];
            }
            sMatlab.feval("guidefunc", inputs, 2, oldWrapper);
        } else {
            oldWrapper.completed(-1, null);
        }
    }

    /**
     * Requests the moving of selected items. The vector contains GObjectWrappers.
     */
    static void requestMove(Vector sel) {
        // Created before the availability check so the completion path runs in both cases; when
        // MATLAB is unavailable it refreshes properties and notifies the registry without any move
        // happening.
        MoveCompleted completed = new MoveCompleted(sel);
        if (sAvailable) {
            int i;
            int nChild = sel.size();
            // One handle per selected wrapper, in selection order; bounds is a flat array of four
            // numbers per object.
            double[] handles = new double[nChild];
            double[] bounds = new double[nChild * 4];
            GObjectWrapper oldWrapper;
            double[] bound;

            for (i = 0; i < nChild; i++) {
                // Access the wrapper
                oldWrapper = (GObjectWrapper)sel.elementAt(i);
                // Each wrapper's handle is a double[] whose first element is sent; a handle of
                // another type throws ClassCastException.
                handles[i] = ((double[])oldWrapper.getHandle())[0];

                // All simple components need rectanglular bounds information
                bound = calcPosition(((LOControlWrapper) oldWrapper).getControl());
                // Object i fills slots 4i to 4i+3, so the second selected object takes slots 4 to
                // 7 as x, flipped y, width, height.
                bounds[i * 4 + 0] = bound[0];
                bounds[i * 4 + 1] = bound[1];
                bounds[i * 4 + 2] = bound[2];
                bounds[i * 4 + 3] = bound[3];
            }

            Object[] inputs = new Object[3];

            i = 0;
            inputs[i++] = MOVE;
            inputs[i++] = handles;
            inputs[i++] = bounds;
            // One output is requested, but MoveCompleted ignores the returned value.
            sMatlab.feval(HELPER_FUNCTION, inputs, 1, completed);
        } else {
            completed.completed(-1, null);
        }
    }

    /**
     * Stacking order changes are fire-and-forget: no observer, and no notice when unavailable.
     */
    static void moveToFront(GObjectWrapper wrapper) {
        if (sAvailable) {
            Object[] inputs = new Object[2];
            int i = 0;
            inputs[i++] = MOVE_TO_FRONT;
            inputs[i++] = (wrapper).getHandle();
            sMatlab.feval(HELPER_FUNCTION, inputs, null);
        }
    }

    static void moveToBack(GObjectWrapper wrapper) {
        if (sAvailable) {
            Object[] inputs = new Object[2];
            int i = 0;
            inputs[i++] = MOVE_TO_BACK;
            inputs[i++] = (wrapper).getHandle();
            sMatlab.feval(HELPER_FUNCTION, inputs, null);
        }
    }

    static void moveForward(GObjectWrapper wrapper) {
        if (sAvailable) {
            Object[] inputs = new Object[2];
            int i = 0;
            inputs[i++] = MOVE_FORWARD;
            inputs[i++] = (wrapper).getHandle();
            sMatlab.feval(HELPER_FUNCTION, inputs, null);
        }
    }

    static void moveNForward(GObjectWrapper wrapper, int n) {
        if (sAvailable) {
            Object[] inputs = new Object[3];
            int i = 0;
            inputs[i++] = MOVE_NFORWARD;
            inputs[i++] = (wrapper).getHandle();
            // The step count is boxed as an Integer because the arguments are passed as an Object
            // array.
            inputs[i++] = new Integer(n);
            sMatlab.feval(HELPER_FUNCTION, inputs, null);
        }
    }

    static void moveBackward(GObjectWrapper wrapper) {
        if (sAvailable) {
            Object[] inputs = new Object[2];
            int i = 0;
            inputs[i++] = MOVE_BACKWARD;
            inputs[i++] = (wrapper).getHandle();
            sMatlab.feval(HELPER_FUNCTION, inputs, null);
        }
    }


    static void moveNBackward(GObjectWrapper wrapper, int n) {
        if (sAvailable) {
            Object[] inputs = new Object[3];
            int i = 0;
            inputs[i++] = MOVE_NBACKWARD;
            inputs[i++] = (wrapper).getHandle();
            inputs[i++] = new Integer(n);
            sMatlab.feval(HELPER_FUNCTION, inputs, null);
        }
    }

    /**
     * The parent must be non-null. The y value is measured up from the parent's bottom edge:
     * parent height 400, component y 50 and height 30 give 400 - 50 - 30 = 320.
     */
    private static double[] calcPosition(Component comp) {
        //need to change the y value since Matlab u/l is different
        Rectangle r = comp.getBounds();
        Dimension d = comp.getParent().getSize();
        double[] rect = new double[4];
        rect[0] = r.x;
        rect[1] = (d.height - r.y - r.height);
        rect[2] = r.width;
        rect[3] = r.height;
        return rect;
    }

    /**
     * Requests a figure that must be decoded from a file.
     */
    static void readFigure(String openWhat, CompletionObserver observer) {
        if (sAvailable) {
            Object[] inputs = new Object[3];
            int i = 0;
            inputs[i++] = READ_FIGURE;
            // Same LayoutEditor cast as requestFigure; openWhat follows as the third argument, and
            // eight outputs go to the observer.
            inputs[i++] = (LayoutEditor) observer;
            inputs[i++] = openWhat;
            sMatlab.feval(HELPER_FUNCTION, inputs, 8, observer);
        } else {
            observer.completed(-1, null);
        }
    }

    /**
     * Request a snapshot of the GUI figure passed as a handle (double)
     */
    static void snapshotFigure(double figureHandle, CompletionObserver observer) {
        if (sAvailable) {
            Object[] inputs = new Object[3];
            int i = 0;
            inputs[i++] = SNAPSHOT_FIGURE;
            inputs[i++] = (LayoutEditor)observer;
            // The handle is boxed as a Double, while other requests send handles as double[]
            // arrays.
            inputs[i++] = new Double(figureHandle);
            sMatlab.feval(HELPER_FUNCTION, inputs, 8, observer);
        } else {
            observer.completed(-1, null);
        }
    }

    /**
     * Requests the duplication of selected components. The vector contains
     * GObjectWrappers.
     */
    static void duplicate(Object newRoot, Vector sel, Point offset, CompletionObserver observer) {
        // Only the first element of each wrapper handle is sent. The offset goes as a two-element
        // double array, and three outputs go to the observer.
        if (sAvailable) {
            int i;
            int nChild = sel.size();
            double[] handles = new double[nChild];
            GObjectWrapper oldWrapper;
            double[] theOffset = new double[2];
            for (i = 0; i < nChild; i++) {
                // Access the wrapper
                oldWrapper = (GObjectWrapper)sel.elementAt(i);
                handles[i] = ((double[])oldWrapper.getHandle())[0];
            }
            theOffset[0] = offset.x;
            theOffset[1] = offset.y;

            Object[] inputs = new Object[4];
            i = 0;
            inputs[i++] = DUPLICATE;
            inputs[i++] = handles;
            inputs[i++] = newRoot;
            inputs[i++] = theOffset;
            sMatlab.feval(HELPER_FUNCTION, inputs, 3, observer);
        } else {
            observer.completed(-1, null);
        }
    }


    /**
     * Initiates a copy request into the MATLAB clipboard. Might call back with the
     * update paste command.
     */
    static void copy(Vector sel, LayoutArea layoutArea) {
        // Nothing happens and no callback runs when MATLAB is unavailable; on success
        // CopyCompleted stores the result.
        if (sAvailable) {
            int i;
            int nChild = sel.size();
            double[] handles = new double[nChild];
            GObjectWrapper oldWrapper;

            for (i = 0; i < nChild; i++) {
                // Access the wrapper
                oldWrapper = (GObjectWrapper)sel.elementAt(i);
                handles[i] = ((double[])oldWrapper.getHandle())[0];
            }

            Object[] inputs = new Object[3];
            i = 0;
            inputs[i++] = COPY;
            inputs[i++] = handles;
            // Null on the first copy; after that, the name returned by the first copy is passed
            // back each time.
            inputs[i++] = sCopyBuffer;
            // puts handle into copy buffer with name
            sMatlab.feval(HELPER_FUNCTION, inputs, 2, new
                          CopyCompleted(layoutArea));
        }
    }


    /**
     * This private class is notified after a copy is made to the clipboard.
     */
    private static class CopyCompleted implements CompletionObserver {
        private LayoutArea fLayoutArea;

        CopyCompleted(LayoutArea layoutArea) {
            fLayoutArea = layoutArea;
        }

        public void completed(int status, Object retVal)
        {
            // Results are dropped if MATLAB became unavailable or if no value came back.
            if (!sAvailable) return;
            if (retVal == null) return;
            Object[] returns = (Object[])retVal;
            // The first returned value replaces the stored handles on every copy, so paste always
            // uses the latest copied set.
            sCopyContents = (double[])returns[0]; // handles
            // The buffer name is taken only once; later names returned by MATLAB are ignored.
            if (sCopyBuffer == null) sCopyBuffer = returns[1];  // buffername
            // A null layout area is allowed, in which case the copy is stored but no paste command
            // is updated.
            if (fLayoutArea != null) {
                fLayoutArea.updatePasteCmd();
            }
        }
    }

    /**
     * Edit the callback string of the obj (bean) specified.
     */
    static void editCallback(Object obj, String name) {
        if (sAvailable) {
            Object[] inputs = new Object[3];
            int i = 0;
            inputs[i++] = EDIT_CALLBACK;
            inputs[i++] = obj;
            inputs[i++] = name;
            // Zero outputs and no observer: the edit is requested without any result handling.
            sMatlab.feval(HELPER_FUNCTION, inputs, 0, null);
        }
    }

    /**
     * Requests the pasting of the components held in the clipboard.
     */
    static void paste(Object newRoot, Point offset, CompletionObserver observer) {
        //the clipboard needs to be set up in order to paste
        if (sAvailable && sCopyContents != null) {
            // Reuses the DUPLICATE command with the stored handles instead of a live selection, so
            // pasting reproduces the last copied objects under newRoot at the given offset.
            double[] theOffset = new double[2];
            theOffset[0] = offset.x;
            theOffset[1] = offset.y;

            Object[] inputs = new Object[4];
            int i = 0;
            inputs[i++] = DUPLICATE;
            inputs[i++] = sCopyContents;
            inputs[i++] = newRoot;
            inputs[i++] = theOffset;
            sMatlab.feval(HELPER_FUNCTION, inputs, 3, observer);
        } else {
            // Also reached when nothing has been copied yet, so the observer must accept status -1
            // with a null result.
            observer.completed(-1, null);
        }
    }

    private static class MoveCompleted implements CompletionObserver {
        Vector fSelection;

        MoveCompleted(Vector sel) {
            fSelection = sel;
        }

        /**
         * Status and return value are ignored. The beans of the moved wrappers are gathered for
         * the registry notice.
         */
        public void completed(int status, Object retVal) {
            //need to notify the object Registry of all the changed objects
            int size = fSelection.size();
            Object[] handles = new Object[size];
            for (int i = 0; i < size; i++) {
                handles[i] = ((GObjectWrapper)fSelection.elementAt(i)).getBean();
            }
            //need to call getProperty so the new values are updated on screen
            getProperty(fSelection, null);
            // Before this notice, getProperty is called with a null observer, so a
            // GetPropertyCompleted for the same selection reloads the wrappers' properties.
            ObjectRegistry.getLayoutRegistry().change(handles);
        }
    }

    /**
     * This private class is specifically for use with proxy's. It updates
     * the proxy from the adapter and repaints the component.
     */
    private static class UpdateObject implements Runnable {
        private Object fAdapter;
        private GObjectProxy fProxy;
        private Component fComponent;

        /**
         * Runs later through Matlab.whenMatlabReady (see updateObject); the adapter's values are
         * copied into the proxy.
         */
        UpdateObject(Object adapter, GObjectProxy proxy, Component comp) {
            fAdapter = adapter;
            fProxy = proxy;
            fComponent = comp;
        }

        public void run()
        {
            // The repaint is requested with a 5 ms limit after the proxy has been updated.
            fProxy.updateProxy(fAdapter);
            //be sure to repaint so that changes show up otherwise it may keep the old
            //background image around
            fComponent.repaint(5);
        }
    }

    /**
     * This private class is specifically for use with proxy's. It needs to
     * traverse the proxy's in the container propogating the new bounds and
     * other stored information.
     */
    private static class UpdateFigure implements Runnable {
        private UDDObject fAdapter;
        private Container fContainer;
        private Enumeration fEnumeration;
        private Component fComponent;

        UpdateFigure(Object adapter, Container container, Enumeration enumeration, Component comp) {
            // The adapter must be a UDDObject, or the constructor throws ClassCastException.
            fAdapter = (UDDObject)adapter;
            fContainer = container;
            fEnumeration = enumeration;
            fComponent = comp;
        }

        public void run()
        {
            // Set only when the size or background changes, so an unchanged figure is not
            // repainted.
            boolean repaintMe = false;

            // set Units to pixels so that unit conversions don't take place
            int units = 4;

            // The previous Units value is kept so it can be restored below; a missing or
            // non-Integer value is treated as 4, which skips both the switch and the restore.
            Object valueObj = fAdapter.getPropertyValue("Units");
            if (valueObj != null && valueObj instanceof Integer) {
                units = ((Integer) valueObj).intValue();
            }
            if (units != 4) {
                fAdapter.setPropertyValue("Units", new Integer(4));
            }

            // check for changes in position property
            valueObj = fAdapter.getPropertyValue("Position");
            if (valueObj!=null && valueObj instanceof HGRectangle) {
                final HGRectangle rect = (HGRectangle) valueObj;
                int width = (int)rect.getWidth();
                int height = ((int)rect.getHeight());
                Dimension d = fContainer.getSize();
                // The container is resized only when the figure width or height differs from its
                // current size, then laid out again.
                if ((width != d.width)||(height != d.height)) {
                    fContainer.setSize(width, height);
                    LayoutArea.forceLayout(fContainer);
                    // The enumeration is consumed here, so a second run of the same task cannot
                    // update the children again.
                    while (fEnumeration.hasMoreElements())
                    {
                        //need to cast to equivalent wrapper, so that contained proxy can be extracted
                        final GObjectWrapper wrapper = (GObjectWrapper)fEnumeration.nextElement();
                        ((GObjectProxy)(((LOControlWrapper)wrapper).getControl())).updatePosition((UDDObject)wrapper.getBean());
                    }
                    repaintMe = true;
                }
            }

            // reset Units if needed
            if (units != 4) {
                // Restored after Position is read, so the figure ends with its original Units.
                fAdapter.setPropertyValue("Units", new Integer(units));
            }

            // check for changes in Color property
            valueObj = fAdapter.getPropertyValue("Color");
            // The background is changed only when the new color differs from the current one.
            if (valueObj!=null && valueObj instanceof HGColor) {
                Color color = HGColor.getColor((HGColor)valueObj);
                if (!color.equals(fComponent.getBackground())) {
                    fComponent.setBackground(color);
                    repaintMe = true;
                }
            }

            // The FileName value is read but discarded.
            fAdapter.getPropertyValue("FileName");

            //be sure to repaint so that changes show up otherwise it may keep the old
            //background image around
            if (repaintMe) fComponent.repaint(5);
        }
    }


    /**
     * This private handler class is responsible for handling results
     * arriving after a getProperty call.
     */
    private static class GetPropertyCompleted implements CompletionObserver {
        Vector fSelection;

        GetPropertyCompleted(Vector sel) {
            fSelection = sel;
        }

        /**
         * A null result, as in the status -1 path, leaves the wrappers unchanged.
         */
        public void completed(int status, Object retVal) {
            // nothing to apply when the call was not run
            if (retVal == null) return;
            Object obj[] = (Object[])retVal;
            LOControlWrapper wrapper;
            Object[] props;
            int i, nChild = fSelection.size();
            // Results arrive as pairs: object i's entries are at 2i and 2i+1, so with three
            // selected objects the third uses entries 4 and 5.
            if ((nChild != 1) || (!(fSelection.elementAt(0) instanceof LayoutArea))) {
                for (i = 0; i < nChild; i++) {
                    wrapper = (LOControlWrapper)fSelection.elementAt(i);
                    // Skipped wrappers still use up their pair, because the index is i, not a
                    // count of applied wrappers.
                    if (!wrapper.isGObject()) continue;
                    props = new Object[2];
                    // The pair is copied into a fresh array before being handed to the wrapper.
                    props[0] = obj[2 * i + 0];
                    props[1] = obj[2 * i + 1];
                    ((GObjectWrapper)wrapper).setProperties(props);
                }
            } else {
                //single LayoutArea the root figure
                if (((LayoutArea)fSelection.elementAt(0)).getFigure() != null) {
                    props = new Object[2];
                    props[0] = (Object[])obj[0];
                    props[1] = (Object[])obj[1];
                    ((LayoutArea)fSelection.elementAt(0)).setProperties(props);
                }
            }
        }
    }

    /**
     * This private handler class is responsible for handling results
     * arriving after a setProperty call.
     */
    private static class SetPropertyCompleted implements CompletionObserver {
        Vector fSelection;

        SetPropertyCompleted(Vector sel) {
            fSelection = sel;
        }
        /**
         * Status and result are ignored, so this also runs after the status -1 call made when
         * MATLAB is unavailable.
         */
        public void completed(int status, Object retVal) {
            int i, nChild = fSelection.size();
            Object[] handles = new Object[nChild];
            // For the root figure, the runtime area is resized and recolored through updateFigure,
            // and the registry is told about the figure handle.
            if ((nChild == 1) && ((fSelection.elementAt(0) instanceof LayoutArea))) {
                //special case: the root figure
                LayoutArea target = (LayoutArea)fSelection.elementAt(0);
                handles[0] = target.getFigure();
                updateFigure(target.getRootObject(), (Container)(target.getRuntimeArea()), target.wrappers(), target);
                ObjectRegistry.getLayoutRegistry().change(handles);
                return;
            } else
                for(i = 0; i < nChild; i++) {
                    // Each changed wrapper is reselected after its bean is recorded, and the
                    // registry gets all beans in one change call.
                    handles[i] = ((GObjectWrapper) fSelection.elementAt(i)).getBean();
                    ((GObjectWrapper) fSelection.elementAt(i)).setSelected(true);
                }

            ObjectRegistry.getLayoutRegistry().change(handles);
        }
    }

    //
    // Public call backs to set properties either on the wrappers or directly to the
    // proxies depending on context
    //
    static void updateObject(Object adapter, GObjectProxy proxy, Component component) {
        // The update is deferred until MATLAB is ready; when unavailable, no update is made.
        if (sAvailable)
            Matlab.whenMatlabReady(new UpdateObject(adapter, proxy, component));
    }

    static void updateFigure(Object adapter, Container container, Enumeration enumeration, Component component) {
        if (sAvailable)
            Matlab.whenMatlabReady(new UpdateFigure(adapter, container, enumeration, component));
    }


    /**
     * Resize the figure.
     */
    static void resizeFigure(Object figHandle, Point pt, CompletionObserver observer) {
        // The target size goes as a two-element double array; two outputs go to the observer.
        if (sAvailable) {
            double[] sizePoint =  new double[2];
            sizePoint[0] = pt.x;
            sizePoint[1] = pt.y;

            Object[] inputs = new Object[3];
            int i = 0;
            inputs[i++] = RESIZE_FIGURE;
            inputs[i++] =  figHandle;
            inputs[i++] = sizePoint;
            sMatlab.feval(HELPER_FUNCTION, inputs, 2, observer);
        } else {
            observer.completed(-1, null);
        }
    }

    /**
     * Generic call into the layout helper file. Execute the named expression, no processing.
     */
    static void executeInM(String argument) {
        if (sAvailable) {
            // The single argument acts as the command string; no outputs are requested, and
            // nothing is reported.
            sMatlab.feval(HELPER_FUNCTION, new Object[] {argument}, 0, null);
        }
    }

    /**
     * Generic call into the layout helper file. Execute the named expression, no processing.
     */
    static void executeInM(String arg1, Object arg2) {
        if (sAvailable) {
            // Same as above but with one extra argument after the command.
            sMatlab.feval(HELPER_FUNCTION, new Object[] {arg1, arg2}, 0, null);
        }
    }

    /**
     * Retrieve properties out of a set of selected wrappers or directly from the layout
     * area itself.
     */
    static void getProperty(Vector sel, CompletionObserver observer) {
        // The default observer writes the results back into the selection's wrappers or layout
        // area.
        if (observer == null) observer = new GetPropertyCompleted(sel);
        if (sAvailable) {
            int i, nChild = sel.size();
            double[] objects = new double[nChild];
            // A selection of exactly one LayoutArea means the root figure, whose handle is used;
            // any other selection must contain only GObjectWrappers.
            if ((nChild != 1) || (!(sel.elementAt(0) instanceof LayoutArea))) {
                for (i = 0; i < nChild; i++)
                    objects[i] = ((double [])(((GObjectWrapper) sel.elementAt(i)).getHandle()))[0];
            } else {
                //single LayoutArea the root figure
                objects[0] = (((double [])(((LayoutArea) sel.elementAt(0)).getFigure()))[0]);
            }
            Object[] inputs = new Object[3];
            i = 0;
            inputs[i++] = GET_PROPERTIES;
            inputs[i++] = objects;
            // The object count is sent as well as the handle array.
            inputs[i++] = new Integer(nChild);

            // Two outputs per object, matching the pair layout read by GetPropertyCompleted.
            sMatlab.feval(HELPER_FUNCTION, inputs, nChild * 2, observer);
        } else {
            // With the default observer, the null result leaves every wrapper unchanged.
            observer.completed(-1, null);
        }
    }

    /**
     * Set properties of a set of selected objects.
     */
    static void setProperty(Vector sel, Object[] props) {
        // The completion handler is created up front so it runs even when MATLAB is unavailable.
        SetPropertyCompleted completed = new SetPropertyCompleted(sel);
        if (sAvailable) {
            int i, nChild = sel.size();
            double[] objects = new double[nChild];
            if ((nChild != 1) || (!(sel.elementAt(0) instanceof LayoutArea))) {
                // Handles are collected the same way as in getProperty.
                for (i = 0; i < sel.size(); i++)
                    objects[i] = (((double [])(((GObjectWrapper) sel.elementAt(i)).getHandle()))[0]);
            } else {
                //only special case is the figure
                objects[0] = (((double [])(((LayoutArea) sel.elementAt(0)).getFigure()))[0]);
            }
            // Command, handle array, then two entries per object: two selected objects give 2 * 2
            // + 2 = 6 arguments.
            Object[] args = new Object[2 * nChild + 2];
            i = 0;
            args[i++] = SET_PROPERTIES;
            args[i++] = objects;

            for (int j = 0; j < sel.size(); j++) {
                // The props array is indexed by selection position and must hold an Object[] of at
                // least two entries for each selected object.
                Object[] nvp = (Object[])props[j];
                args[i++] = nvp[0];
                args[i++] = nvp[1];
            }
            // One output is requested, and SetPropertyCompleted then refreshes the selection and
            // notifies the registry.
            sMatlab.feval(HELPER_FUNCTION, args, 1, completed);
        } else {
            completed.completed(-1, null);
        }
    }
}
