package com.mathworks.ide.editor;

import com.mathworks.ide.desktop.DTApplication;
import com.mathworks.ide.desktop.DTClient;
import com.mathworks.ide.desktop.DTExternalFrame;
import com.mathworks.ide.desktop.Desktop;
import com.mathworks.ide.desktop.MLDesktop;
import com.mathworks.ide.desktop.MLMainFrame;
import com.mathworks.ide.editor.editorobject.EditorObject;
import com.mathworks.ide.help.HelpBrowser;
import com.mathworks.ide.prefs.PrefsDialog;
import com.mathworks.ide.workspace.StackDisplay;
import com.mathworks.jmi.CompletionObserver;
import com.mathworks.jmi.Matlab;
import com.mathworks.mwt.MWButton;
import com.mathworks.mwt.MWCloseBox;
import com.mathworks.mwt.MWFrame;
import com.mathworks.mwt.MWFrameProxy;
import com.mathworks.mwt.MWMenuBar;
import com.mathworks.mwt.MWMenuItem;
import com.mathworks.mwt.MWPanel;
import com.mathworks.mwt.MWStatusBar;
import com.mathworks.mwt.MWTabPanel;
import com.mathworks.mwt.MWToolTip;
import com.mathworks.mwt.MWToolbar;
import com.mathworks.mwt.command.MWCommandCenter;
import com.mathworks.mwt.command.MWCommandPanel;
import com.mathworks.mwt.message.MWMessage;
import com.mathworks.mwt.window.MWWindowOwner;
import com.mathworks.mwt.window.WindowRegistry;
import com.mathworks.services.PrefEvent;
import com.mathworks.services.PrefListener;
import com.mathworks.services.Prefs;
import com.mathworks.util.PlatformInfo;
import com.mathworks.util.ResLoader;
import com.mathworks.util.StringUtils;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Image;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.ResourceBundle;
import java.util.Vector;

/**
 * The M-File Editor container class.
 * <P>
 * This is a Matlab specific container for the editor.  The editor container
 * has various references to the Matlab engine and holds the menubar, toolbar
 * and edit view.
 *
 */
public class EditorViewContainer extends MWCommandPanel
    implements MWWindowOwner, DTApplication
{

    /** ************************************************************************
     * The editor resource bundle.
     *
     * *************************************************************************
     */
    private static ResourceBundle sRes;

    /** ************************************************************************
     * The constant for a debugger interest callback.
     *
     * Used in the constructor for the <code>InterestCallback</code> inner
     * class, <code>fReplyType</code> field.
     *
     * *************************************************************************
     */
    private static final int DEBUG_INTEREST = 1;

    /** ************************************************************************
     * The constant for a workspace interest callback.
     *
     * *************************************************************************
     */
    private static final int WORKSPACE_INTEREST = 2;

    /** ************************************************************************
     * The constant for a stack message callback.
     *
     * *************************************************************************
     */
    private static final int STACK_MESSAGE = 3;

    /** ************************************************************************
     * The constant for a status message callback.
     *
     * Used in the constructor for the <code>InterestCallback</code> inner
     * class, <code>fReplyType</code> field.
     *
     * *************************************************************************
     */
    private static final int STATUS_MESSAGE = 4;

    /** ************************************************************************
     * <code>true</code> if a debugger.
     *
     * Editor is running in debugger mode.
     *
     * *************************************************************************
     */
    private boolean fIsDebugger;

    /** ************************************************************************
     * The editor document.
     *
     * *************************************************************************
     */
    private EditorDocument fEditDocument;

    /** ************************************************************************
     * The main frame proxy.
     *
     * *************************************************************************
     */
    private MWFrameProxy fFrame;

    /** ************************************************************************
     * The Matlab reference.
     *
     * *************************************************************************
     */
    private Matlab fMatlab;

    /** ************************************************************************
     * The menubar.
     *
     * *************************************************************************
     */
    private EditorMenubar fMenubar;

    /** ************************************************************************
     * The toolbar segment.
     *
     * *************************************************************************
     */
    private MWToolbar fToolbarSegment;

    /** ************************************************************************
     * The toolbar.
     *
     * *************************************************************************
     */
    private MWPanel fToolbar;

    /** ************************************************************************
     * The status bar.
     *
     * *************************************************************************
     */
    private MWStatusBar fStatusBar;

    /** ************************************************************************
     * The stack display.
     *
     * *************************************************************************
     */
    private StackDisplay fStackDisplay;

    /** ************************************************************************
     * The callback used for debugger interests.
     *
     * *************************************************************************
     */
    private InterestCallback fDebugCallback;

    /** ************************************************************************
     * The preference listener used by this editor window.
     *
     * *************************************************************************
     */
    private PrefListener fPrefListener;

    /** ************************************************************************
     * The listener for debug state (debug or not) changes.
     *
     * *************************************************************************
     */
    private DebugStateListener fDebugStateListener;

    /** ************************************************************************
     * The run button.
     *
     * *************************************************************************
     */
    private MWButton fRunButton;

    /** ************************************************************************
     * The tooltip for the run button.
     *
     * *************************************************************************
     */
    private MWToolTip fRunButtonTooltip;

    /** ************************************************************************
     * Has an Editor created before the Desktop existed gotten its first
     * activation yet.
     *
     * <code>true</code> until that first activation.
     *
     * *************************************************************************
     */
    private boolean fFirstDTExternalActivate;

    /** ************************************************************************
     * Pause on Error.
     *
     * Flag used for debugger state when running in the MATLAB Editor.
     *
     * *************************************************************************
     */
    private static boolean sStopIfError;

    /** ************************************************************************
     * Pause on Warning.
     *
     * Flag used for debugger state when running in the MATLAB Editor.
     *
     * *************************************************************************
     */
    private static boolean sStopIfWarning;

    /** ************************************************************************
     * Pause on NaN/Inf.
     *
     * Flag used for debugger state when running in the MATLAB Editor.
     *
     * *************************************************************************
     */
    private static boolean sStopIfNanInf;

    /** ************************************************************************
     * Pause on All Error.
     *
     * Flag used for debugger state when running in the MATLAB Editor.
     *
     * *************************************************************************
     */
    private static boolean sStopIfAllError;

    /** ************************************************************************
     * Inline Debugger.
     *
     * Flag used for debugger state when running in the MATLAB Editor.
     *
     * <code>true</code> if running in inline debugger mode.
     *
     * *************************************************************************
     */
    private static boolean sInlineDebugger = EditorOptions.isInlineDebugger();

    /** ************************************************************************
     * The Matlab reference for inline debugger interests.
     *
     * Used when inline debugging.
     *
     * *************************************************************************
     */
    private static Matlab sMatlab;

    /** ************************************************************************
     * The recipients for the inline debugger interest callbacks.
     *
     * Shared by all editor windows so that only one dispatcher interest is
     * registered with the Matlab engine.
     *
     * *************************************************************************
     */
    private static Vector sDebugInterests;

    /** ************************************************************************
     * Callback cookies maintained for inline debugger interests.
     *
     * Used when inline debugging.
     *
     * *************************************************************************
     */
    private static Object[] sInterestCookies;

    /** ************************************************************************
     * Default image for the icon.
     *
     * *************************************************************************
     */
    private static Image sEditorIcon = null;

    /** ************************************************************************
     * Class for constructing a default EditorViewContainer.
     * *************************************************************************
     */
    public EditorViewContainer()
    {
        // A null filename produces an untitled document.
        this(null);
    }

    /** ***************************************************************************
     * Class for constructing a loaded EditorViewContainer.
     *
     * *************************************************************************
     */
    public EditorViewContainer(String filename)
    {
        // The resource bundle is static and is reassigned by every constructor. It must be set
        // before createToolbar and the menubar read tooltip strings from it.
        sRes = EditorApplication.getSRes();

        setLayout(new BorderLayout());
        setOpaque(false);
        // The command center must exist before the document is constructed, because it is passed
        // to the EditorDocument.
        setupCommandCenter();
        setBounds(EditorOptions.getEditorWindowBounds());

        fIsDebugger = false;

        fMatlab = EditorApplication.getMatlab();

        if (filename == null) {
            fEditDocument = new EditorDocument(this, fMatlab, getCommandCenter());
            // The recently used files list is created only on the untitled path.
            new EditorMRUFiles();
        } else {
            fEditDocument = new EditorDocument(this, fMatlab, getCommandCenter(),
                                               filename);
        }
        fEditDocument.setNextTarget(this);
        add(fEditDocument.getEditorView(), BorderLayout.CENTER);

        EditorApplication.addDocument(this);

        WindowRegistry.getRegistry().register(this);

        // The frame title starts as the document path or untitled name, converted from Java path
        // form.
        fFrame = new MWFrameProxy(this,
                StringUtils.fromJavaPath(fEditDocument.getPathOrUntitledName()));

        // If not on a Macintosh then set the frame icon.
        if (!PlatformInfo.isMacintosh()) {
            // The icon image is loaded once and shared by all editor windows. The wait ensures the
            // image is complete before it is set on the frame.
            if (sEditorIcon == null) {
                ResLoader imageLoader = new ResLoader(this);
                String imagePath = null;
                if (PlatformInfo.isWindows()) {
                    // Windows uses the 32 pixel icon and other non-Macintosh platforms use the 48
                    // pixel icon.
                    imagePath = "/com/mathworks/ide/resources/editor32.gif";
                } else {
                    imagePath = "/com/mathworks/ide/resources/editor48.gif";
                }
                sEditorIcon = imageLoader.loadImage(imagePath);
                imageLoader.waitForPendingImages();
            }

            fFrame.setIconImage(sEditorIcon);
        }

        // The menubar must be created before setKeyBindingScheme, which updates its shortcuts.
        fMenubar = new EditorMenubar(fFrame, this, false,
                                     EditorOptions.isTabMode(),
                                     true);

        MWMenuBar menubar = fMenubar.getMenubar();
        fFrame.setMenuBar(menubar);

        createToolbar();

        setKeyBindingScheme();

        fFrame.setBounds(EditorOptions.getEditorWindowBounds());
        // The frame can shrink to no less than 300 by 100 and has no practical upper size limit.
        fFrame.setFrameLimits(300, 100, Integer.MAX_VALUE, Integer.MAX_VALUE);
        fFrame.setFrameSize(EditorOptions.getEditorWindowBounds().width,
                EditorOptions.getEditorWindowBounds().height);
        fFrame.setFrameLocation(EditorOptions.getEditorWindowBounds().x,
                EditorOptions.getEditorWindowBounds().y);
        fFrame.add(this, BorderLayout.CENTER);
        setVisible(true);

        // An Editor created while no Desktop exists requests the focus on its
        // first activation.
        if (MLDesktop.getMLDesktop()==null) {
          // This flag is consumed by setActive on the first activation.
          fFirstDTExternalActivate = true;
        } else {
          fFirstDTExternalActivate = false;
        }

        // Disable the debugger dependent commands.
        enableDebugDependentCommands(false);

        // The debug state listener is registered only when an engine is present; closeWindow
        // removes it under the same condition.
        if (fMatlab != null) {
            fDebugStateListener = new DebugStateListener();
            EditorApplication.addDebugStateListener(fDebugStateListener);
        }

        // fIsDebugger is always false at this point, so in practice only the inline debugger
        // preference decides whether interests are registered and the stop state is queried.
        if (fMatlab != null && (sInlineDebugger || fIsDebugger)) {
            // Initialize and register the commands that observe events from the
            // Matlab Engine.
            fDebugCallback = new InterestCallback(DEBUG_INTEREST);
            addEditorViewContainerInterests(this, fMatlab, fDebugCallback);

            // Query the current stop conditions.
            fMatlab.eval("dbstatus", new InterestCallback(STATUS_MESSAGE),
                    512);

            EditorApplication.initializeInDebugMode();
        }

        fPrefListener = new EditorPrefListener();
        // The listener is registered for exactly these three keys, and EditorPrefListener handles
        // only these.
        Prefs.addListener(fPrefListener, "EditorInlineDebugger");
        Prefs.addListener(fPrefListener, "EditorKeyBindingScheme");
        Prefs.addListener(fPrefListener, "EditorShowToolbar");

        // Update the list of edit windows.
        EditorObject.refresh();
    }

    /**
     * Get a handle to the frame proxy.
     * @return the frame proxy for the editor window.
     */
    MWFrameProxy getFrameProxy()
    {
        return fFrame;
    }

    /**
     * Set the location of the cursor to a specific line.
     *
     * @param line Line number
     */
    void goToLine(int line)
    {
        fEditDocument.getEditorView().goToLine(line);
    }

    /**
     * Adds debugger callback interests to Matlab.
     *
     * @param   edc         The container creating the dispatcher.
     * @param   matlab      The Matlab Engine object.
     * @param   cb          CompletionObserver callback.
     */
    private static void addEditorViewContainerInterests(EditorViewContainer edc,
                                               Matlab matlab,
                                               CompletionObserver cb)
    {
        if (matlab == null || cb == null) {
            return;
        }

        // One cookie slot is needed because only the single dispatcher interest is registered.
        final int DEBUGPARAM_INTEREST = 1;
        // All editor windows share one engine registration. The first container to register stores
        // the engine reference, creates the shared callback vector and registers a single
        // dispatcher; later containers only append their callback to the vector.
        if (sMatlab == null) {
            // If this is the first interest to be registered, also register
            // a dispatcher interest that passes all callbacks on to the
            // registered interests.
            sMatlab = matlab;

            sInterestCookies = new Object[DEBUGPARAM_INTEREST];
            sDebugInterests = new java.util.Vector();
            // The dispatcher is created through the first container, but it only reads the static
            // callback vector, so every registered window receives each event.
            DebugDispatch dispatcher = edc.new DebugDispatch();
            // The returned cookie is kept in slot 0 so that removeEditorViewContainerInterests can
            // unregister the dispatcher. The event id passed here is the same value
            // handleDebugInterest filters on, so both must change together.
            sInterestCookies[0] = sMatlab.registerInterest(
                     1,
                     33554432,
                     dispatcher);
        }
        // Add the new callback to the vector of interests.
        sDebugInterests.addElement(cb);
    }

    /**
     * The listener that dispatches Matlab Engine callbacks to debugger views
     * and windows.
     */
    class DebugDispatch implements CompletionObserver
    {
        /**
         * The function that dispatches the Matlab Engine callbacks.
         */
        public void completed(int id, Object data)
        {
            // Each engine callback is passed, unchanged, to every registered callback in
            // registration order. Every window therefore updates its own menubar from the same
            // event.
            for (int i = 0; i < sDebugInterests.size(); i++) {
                CompletionObserver cb = (CompletionObserver)sDebugInterests.elementAt(i);
                cb.completed(id, data);
            }
        }
    }

    /**
     * Removes debugger callback interests from Matlab.
     *
     * @param   cb          CompletionObserver callback.
     */
    private static void removeEditorViewContainerInterests(CompletionObserver cb)
    {
        // This returns early when nothing was ever registered, for example when the engine was
        // null at construction, so closing such a window does not touch the static state.
        if (cb == null || sDebugInterests == null) {
            return;
        }

        sDebugInterests.removeElement(cb);
        // Once the last callback is gone, the dispatcher is unregistered and all three static
        // fields are cleared together. The next call to addEditorViewContainerInterests then sees
        // sMatlab as null and registers a fresh dispatcher.
        if (sDebugInterests.size() == 0) {
            // If there are no more interest callbacks then we can remove the
            // dispatcher interest as well.
            sMatlab.unregisterInterest(sInterestCookies[0]);

            sInterestCookies = null;
            sDebugInterests = null;
            sMatlab = null;
        }
    }

    public void requestFocus() {
        fEditDocument.getEditorView().requestFocus();
    }

    /**
     * Set the location of the cursor to a specific line, column position and
     * highlight range (text selected).
     *
     * @param line Line number
     */
    void showLine(int line)
    {
        // By default the cursor goes to column 0 with one character highlighted and no
        // replacement.
        showLine(line, 0, 1, false);
    }

    /**
     * Set the location of the cursor to a specific line, column position and
     * highlight range (text selected).
     *
     * @param line      Line number.
     * @param column    Column position.
     * @param highlight The number of selected characters
     * @param replace
     */
    void showLine(int line, int column, int highlight, boolean replace)
    {
        // Negative line numbers are treated as positive, so -12 goes to line 12.
        fEditDocument.getEditorView().goToLine(Math.abs(line), column, highlight,
                replace);
    }

    /**
     * Set the filename of the document.
     */
    void setFilename(String filename)
    {
        fEditDocument.setFilename(filename);
    }

    /**
     * Set the location of the cursor to a specific function.
     *
     * @param funcname Name of the function
     * @param filename Name of the file
     */
    void showFunction(String funcname, String filename)
    {
        fEditDocument.getEditorView().goToFunction(funcname, filename);
    }

    /**
     * Fills the edit view with text.
     *
     * @param  text The text to enter in the edit view.
     */
    void setContents(String text)
    {
        fEditDocument.getEditorView().setContents(text);
    }

    /**
     * Determine if the Editor is docked in the Desktop or not.
     *
     *@return  <code>true</code> if the Editor is docked in the Desktop.
     */
    boolean isDockedInDesktop()
    {
        boolean isDocked = false;

        if (fFrame != null) {
            Component comp = fFrame.getParent();
            // The window counts as docked when any ancestor of the frame is the desktop main
            // frame, not only its direct parent.
            while (comp != null) {
                if (comp instanceof MLMainFrame) {
                    isDocked = true;
                    break;
                }
                comp = comp.getParent();
            }
        }

        return isDocked;
    }

    /**
     * Get the appropriate external frame depending on the platform type.
     * May return null if the EditorViewContainer is docked in the Desktop.
     *
     * @return MWFrame    Non-docked frame or null.
     */
    MWFrame getExternalFrame()
    {
        MWFrame frame = null;
        if (fFrame != null) {
            Component comp = fFrame.getParent();
            while (comp != null) {
                // An MLMainFrame ancestor is skipped and the search continues above it, so the
                // result is the nearest other external desktop frame, or null.
                if (comp instanceof DTExternalFrame && !(comp instanceof MLMainFrame)) {
                    frame = (MWFrame)comp;
                    break;
                }
                comp = comp.getParent();
            }
        }

        return frame;
    }

    /**
     * Has the dirty bit been set on the document?
     */
    boolean isDirty()
    {
        return fEditDocument.isDirty();
    }

    /** ************************************************************************
     * Close the EditorViewerContainer window.
     *
     * <b>Note:</b> this method exercses the <code>closeWindow()</code>
     * method.
     *
     * @return  <code>true<code> if able to close.
     * *************************************************************************
     */
    public boolean close()
    {
        boolean isReadyToClose = true;
        // closeWindow returns 0 on success and 1 when closing was cancelled, so any non-zero value
        // means the window is still open.
        if (this.closeWindow() != 0) {
            isReadyToClose = false;
        }
        return isReadyToClose;
    }

    /**
     * Close the editor window.
     *
     * The document is closed, the window geometry is recorded in the
     * preferences, and the menubar and frame are disposed.
     *
     * @return 0 if the window was closed, 1 if closing was cancelled.
     */
    public int closeWindow()
    {
        int retval;
        boolean proceed = false;

        // A container without a document is treated as already closed and reports success.
        if (fEditDocument == null) {
           // Already closed.
            retval = 0;
            proceed = true;
        } else {
            proceed = fEditDocument.closeFile();
            if (proceed) {
                 // The file was closed.

                // Record whether this window is external or docked in the
                // Desktop.
                EditorOptions.setExternal(!isDockedInDesktop());

                // Geometry is recorded only while the frame is still attached to a parent; a
                // detached frame leaves the stored bounds unchanged.
                if (fFrame != null && fFrame.getParent() != null) {
                    // The EditorViewContainer must be rememberd if it is
                    // docked in the Desktop or loaded in a separate window.

                    if (isDockedInDesktop()) {
                        String dockPath =
                                ((DTClient) fFrame.getDTClient()).getDockPath().getPathString();
                        EditorOptions.setDockPath(dockPath);

                        Component treeNode = fFrame.getParent();
                        // When docked inside a tab panel, the size of the panel's parent is
                        // stored, not the size of the tab itself.
                        if (treeNode instanceof MWTabPanel) {
                            treeNode = treeNode.getParent();
                        }

                        Dimension treeNodeDim;
                        if (treeNode != null) {
                            treeNodeDim = treeNode.getSize();
                        } else {
                            treeNodeDim = this.getSize();
                        }
                        // For a docked window only the size is kept; the origin is stored as 0,0.
                        EditorOptions.setEditorWindowBounds(new Rectangle(
                                0, 0, treeNodeDim.width, treeNodeDim.height));
                    } else {
                        Rectangle frameBounds = new Rectangle();

                        int maximized = 0;
                        MWFrame externalFrame = getExternalFrame();
                        if (externalFrame != null) {
                            // For a maximized frame, the restored location and size are stored
                            // together with the maximized flag, so the saved bounds are not the
                            // full screen size.
                            if (externalFrame.isMaximized()) {
                                // The frame is maximized.  Set the maximized
                                //  flag and store the restored frame geometry
                                //  in the preferences.
                                maximized = 1;
                                frameBounds.setLocation(
                                        externalFrame.getRestoredLocation());
                                frameBounds.setSize(
                                        externalFrame.getRestoredSize());
                            } else {
                                // The frame is not maximized.  Store the current
                                // frame bounds.
                                frameBounds = externalFrame.getBounds();
                            }
                        } else {
                            // No external frame found; use the bounds of the
                            // parent.
                            frameBounds = fFrame.getParent().getBounds();
                        }
                        EditorOptions.setEditorWindowMinMaxState(maximized);
                        EditorOptions.setEditorWindowBounds(frameBounds);
                    }
                }

                // Remove facility for other windows to find this one.
                WindowRegistry.getRegistry().unregister(this);

                // Remove this window from the list of open edit windows.
                EditorApplication.removeDocument(this);
                // Update the list of edit windows.
                EditorObject.refresh();

                // Dispose of the EditorDocument, which is this class's controller.
                fEditDocument.dispose();

                // Dispose the menubar and the frame.
                if (fMenubar != null) {
                    fMenubar.removeAll();
                }

                if (fFrame != null) {
                    fFrame.dispose();
                }

                // Remove debugger interests.
                if (fDebugCallback != null) {
                    removeEditorViewContainerInterests(fDebugCallback);
                }

                // Let these again be garbage collected.
                fDebugCallback = null;

                // With fFrame null, setTitleBar and the toolbar preference handler return
                // immediately for this closed window.
                fFrame = null;
                fToolbar = null;

                // Release the preference listeners
                Prefs.removeListener(fPrefListener);

                if (fDebugStateListener != null) {
                    EditorApplication.removeDebugStateListener(fDebugStateListener);
                }

                retval = 0;

                // If the Standalone Editor & last document, then exit.
                if (EditorApplication.isStandalone() &&
                        EditorApplication.getOpenDocuments().size() == 0) {
                    // The standalone Editor exits the process once its last document has closed.
                    System.exit(0);
                }
            } else {
                // The document refused to close, for example when the user cancels, so the window
                // and all listeners stay in place.
                retval = 1;
            }
        }
        return retval;
    }

    /**
     * Called when this window is activated or deactivated.
     *
     * @param active true if the window has been activated; false if it
     *               has been deactivated.
     */
    public void setActive(boolean active)
    {
        if ((PlatformInfo.getAppearance() == 0) &&
                (PlatformInfo.getVendor() != 1)){
            getCommandCenter().setActive(active);
        }

        if (active) {
          // An Editor created before the Desktop existed takes the focus once, on its first
          // activation only.
          if (fFirstDTExternalActivate) {
            fFirstDTExternalActivate = false;
            requestFocus();
          }
            setTitleBar(fEditDocument.getPathOrUntitledName());
            // Every activation checks the file on disk, so changes made outside the Editor are
            // picked up when the window is brought forward.
            fEditDocument.reloadFileIfChanged();
            fEditDocument.getEditorView().addReplaceListener();
        }
    }

    public String getShortName()
    {
        return fEditDocument.getFilename();
    }

    public String getLongName()
    {
        return fEditDocument.getPathname();
    }

    public void save()
    {
        fEditDocument.saveFile(false);
    }

    /**
     * Save the file.
     */
    void saveFile(boolean prompt)
    {
        fEditDocument.saveFile(prompt);
    }

    /**
     * Reload the file if it is different from what is on disk, prompting
     * the user only if requested.
     */
    void reloadFile(boolean reloadIfChanged)
    {
        if (reloadIfChanged) {
            fEditDocument.reloadFileIfChanged();
        } else {
            fEditDocument.reloadFileIfChangedNoPrompt();
        }
    }

    /**
     * Bring the window to the front.
     */
    public void toFront()
    {
        if (fFrame != null) {
            fFrame.toFront();
        }
    }

    /**
     * Add a text replace listener to the document.
     */
    void addReplaceListener()
    {
        fEditDocument.addReplaceListener();
    }

    /**
     * Create the command center and disable the debugger commands.
     */
    private void setupCommandCenter()
    {
        MWCommandCenter cmdCenter = new MWCommandCenter(this);
        setCommandCenter(cmdCenter);

        // These debugger and stop condition commands start disabled; enableDebugDependentCommands
        // sets their real state later in the constructor.
        cmdCenter.setCommandEnabled(1600, false);
        cmdCenter.setCommandEnabled(1601, false);
        cmdCenter.setCommandEnabled(1602, false);
        cmdCenter.setCommandEnabled(1603, false);

        cmdCenter.setCommandEnabled(1650, false);
        cmdCenter.setCommandEnabled(1651, false);

        cmdCenter.setCommandEnabled(1800, false);
        cmdCenter.setCommandEnabled(1801, false);
        cmdCenter.setCommandEnabled(1802, false);
        cmdCenter.setCommandEnabled(1803, false);

        cmdCenter.setCommandEnabled(1701,
                false);
    }

    /**
     * Reset the text on the run menu item and on the tooltip of the
     * Continue/Go button.
     */
    private void resetRunLabels()
    {
        if (EditorApplication.isStandalone()) {
            return;
        }

        // The default label is used only when no menubar exists yet; otherwise the menubar
        // supplies the current run label.
        String labelText = sRes.getString("tooltip.Continue");

        if (fMenubar != null) {
            fMenubar.setRunMenuLabel();
            labelText = fMenubar.getRunMenuLabel(true);
        }

        // The tooltip is created once per run button and updated in place afterwards.
        if (fRunButtonTooltip == null) {
            fRunButtonTooltip = new MWToolTip(fRunButton, labelText);
        } else {
            fRunButtonTooltip.setText(labelText);
        }
    }

    /**
     * Handle the dirty status being changed.
     */
    void dirtyStatusChanged()
    {
        // Change the title.
        setTitleBar(fEditDocument.getPathOrUntitledName());

        // Change the menu item labels.
        resetRunLabels();
    }

    /**
     * Method for setting the text on the title bar of the frame.
     */
    public void setTitleBar(String titleText)
    {
        // Return if this frame has been closed.
        if (fFrame == null) {
            return;
        }

        // A read-only file gets the read-only label appended after a space.
        if (fEditDocument.isFileReadOnly()) {
            // if the file is read-only append that fact to the title
            titleText = titleText + " " + sRes.getString("label.ReadOnly");
        }

        // The unsaved-changes marker is appended only when the appearance is not 0. For example, a
        // dirty read-only file gives its path, a space, the read-only label and then "*".
        if (fEditDocument.isDirty()
                && PlatformInfo.getAppearance() != 0)
        {
            // Append that the file has unsaved changes.
            titleText = titleText + "*";
        }

        // Avoid flashing the frame.
        if (fFrame.getTitle() == null || !fFrame.getTitle().equals(titleText)) {
            fFrame.setTitle(titleText);
        }
    }

    /**
     * Handles a file name change, sets the menubar and title bar strings.
     */
    void fileNameChange(String oldFilename, String newFilename)
    {
        setTitleBar(fEditDocument.getPathOrUntitledName());
        fMenubar.setCloseMenuLabel();
        WindowRegistry.getRegistry().nameChange(this);

        // Update the list of edit windows.
        EditorObject.refresh();
    }

    /** ************************************************************************
     * Creates the editor status bar.
     * *************************************************************************
     */
    private void createStatusBar()
    {
        fStatusBar = new MWStatusBar();
        fStatusBar.setBorderOn(true);
        add(fStatusBar, BorderLayout.SOUTH);
    }

    /** ************************************************************************
     * Creates the toolbar.
     * *************************************************************************
     */
    private void createToolbar()
    {
        MWCommandCenter cc = getCommandCenter();
        String suffix = ".gif";

        // Only appearance 1 selects the "_win.gif" images in this method.
        if (PlatformInfo.getAppearance() == 1) {
            suffix = "_win.gif";
        }

        fToolbarSegment = new MWToolbar();
        fToolbarSegment.setName("ToolbarMain");

        // The debugger layout has no new, save, print or edit buttons; the editor layout below
        // adds either the inline debugger controls or a single debugger button.
        if (fIsDebugger) {
            fToolbarSegment.addImageButton(
                    "/com/mathworks/mwt/resources/open.gif",
                    130,
                    sRes.getString("tooltip.Openfile"),
                    cc).setName("Open file");

            fToolbarSegment.addSpacer();

            addDebuggerButtons(cc);
            fToolbarSegment.addSpacer();

            fToolbarSegment.addImageButton(
                    "/com/mathworks/mwt/resources/find" + suffix,
                    1101,
                    sRes.getString("tooltip.Findtext"),
                    cc).setName("Find text");

            fToolbarSegment.addImageButton(
                    "/com/mathworks/mwt/resources/function.gif",
                    115,
                    sRes.getString("tooltip.Showfunction"),
                    cc).setName("Show function");
            fToolbarSegment.addSpacer();

            fToolbarSegment.addImageButton(
                    "/com/mathworks/mwt/resources/editor.gif",
                    114,
                    sRes.getString("tooltip.Mfileeditor"),
                    cc).setName("ButtonEditor");
            fToolbarSegment.addSpacer();

            // Initialize the stack display.
            fStackDisplay = new StackDisplay(fMatlab);
            fToolbarSegment.addComponent(fStackDisplay, "Debug Stack Display");
        } else {
            fToolbarSegment.addImageButton(
                    "/com/mathworks/mwt/resources/new.gif",
                    100,
                    sRes.getString("tooltip.NewMfile"),
                    cc).setName("New M-file");

            fToolbarSegment.addImageButton(
                    "/com/mathworks/mwt/resources/open.gif",
                    130,
                    sRes.getString("tooltip.Openfile"),
                    cc).setName("Open file");

            fToolbarSegment.addImageButton(
                    "/com/mathworks/mwt/resources/save.gif",
                    350,
                    sRes.getString("tooltip.Save"),
                    cc).setName("Save");

            fToolbarSegment.addImageButton(
                    "/com/mathworks/mwt/resources/print.gif",
                    550,
                    sRes.getString("tooltip.Print"),
                    cc).setName("Print");

            fToolbarSegment.addSpacer();

            fToolbarSegment.addImageButton(
                    "/com/mathworks/mwt/resources/cut.gif",
                    900,
                    sRes.getString("tooltip.Cut"),
                    cc).setName("Cut");

            fToolbarSegment.addImageButton(
                    "/com/mathworks/mwt/resources/copy.gif",
                    910,
                    sRes.getString("tooltip.Copy"),
                    cc).setName("Copy");

            fToolbarSegment.addImageButton(
                    "/com/mathworks/mwt/resources/paste.gif",
                    920,
                    sRes.getString("tooltip.Paste"),
                    cc).setName("Paste");

            fToolbarSegment.addImageButton(
                    "/com/mathworks/mwt/resources/undo.gif",
                    800,
                    sRes.getString("tooltip.Undo"),
                    cc).setName("Undo");

            fToolbarSegment.addImageButton(
                    "/com/mathworks/mwt/resources/redo.gif",
                    810,
                    sRes.getString("tooltip.Redo"),
                    cc).setName("Redo");

            fToolbarSegment.addSpacer();

            fToolbarSegment.addImageButton(
                    "/com/mathworks/mwt/resources/find" + suffix,
                    1101,
                    sRes.getString("tooltip.Findtext"),
                    cc).setName("Find text");

            fToolbarSegment.addImageButton(
                    "/com/mathworks/mwt/resources/function.gif",
                    115,
                    sRes.getString("tooltip.Showfunction"),
                    cc).setName("Show function");

            // Add the debug stuff to the toolbar if running inline.
            if (sInlineDebugger) {
                addDebugStuffToToolbar(cc);
            } else {
                // Outside inline mode, a single button for command 113 stands in for the debugger
                // controls; convertToolbar finds it by its tooltip text.
                MWButton b = fToolbarSegment.addImageButton(
                                 "/com/mathworks/mwt/resources/debugger.gif",
                                 113,
                                 sRes.getString("tooltip.Mfiledebugger"),
                                 cc);
                b.setName("ButtonInlineDebugger");
            }
        }  // end of else fIsDebugger

        // Add the toolbar across the top of the panel.
        fToolbar = new MWPanel(new BorderLayout());

        fToolbar.setInsets(new Insets(0, 0, 0, 0));

        fToolbar.add(fToolbarSegment, BorderLayout.CENTER);

        // Add the close buttons to the far right of the toolbar.
        if (EditorOptions.isTabMode() && !fIsDebugger) {
            MWToolbar closeToolBar = new MWToolbar();
            closeToolBar.setName("ToolbarClose");
            MWCloseBox closeCurrentFileButton =
                    new MWCloseBox(cc,
                            sRes.getString("tooltip.CloseCurrentFile"));
            closeCurrentFileButton.setName("Close Current File");
            closeCurrentFileButton.setFocusBehavior(false);
            closeToolBar.addComponent(closeCurrentFileButton);
            // A 5 pixel spacer is added after the close box on every appearance except 1.
            if (PlatformInfo.getAppearance() != 1)
                closeToolBar.addSpacer(5);
            fToolbar.add(closeToolBar, BorderLayout.EAST);
        }

        // The toolbar is always built, but it is added only when the preference is on.
        // EditorPrefListener adds or removes the same panel later, so fToolbar must stay valid.
        if (EditorOptions.getShowToolbar()) {
            add(fToolbar, BorderLayout.NORTH);
        }
    }

    /**
     * Adds the debug stuff to the toolbar.
     *
     * @param cc the command center used.
     */
    private void  addDebugStuffToToolbar(MWCommandCenter cc)
    {
        // Will never be called when fIsDebugger == true.

        if (EditorApplication.isStandalone()) {
            // In the standalone Editor a stack display is created but never added to the toolbar,
            // and no debugger buttons are added.
            fToolbarSegment.addSpacer();

            // Initialize the stack display.
            fStackDisplay = new StackDisplay(fMatlab);
        } else {
            // The names "Debug Band Spacer", "Debug Spacer" and "Debug Stack Display" are the keys
            // convertToolbar uses to remove these components again, so they must stay in step.
            fToolbarSegment.addBandSpacer("Debug Band Spacer");

            // Add the debugger buttons.
            addDebuggerButtons(cc);
            fToolbarSegment.addSpacer("Debug Spacer");

            // Initialize the stack display.
            fStackDisplay = new StackDisplay(fMatlab);
            fToolbarSegment.addComponent(fStackDisplay, "Debug Stack Display");
        }
    }

    /**
     * Adds the debugger buttons.
     */
    private void  addDebuggerButtons(MWCommandCenter cc)
    {
        String suffix = ".gif";
        String resLoc = "/com/mathworks/mwt/resources/";

        // Here, every appearance other than 0 selects the "_win.gif" images.
        if (PlatformInfo.getAppearance() != 0) {
            suffix = "_win.gif";
        }

        fToolbarSegment.addImageButton(
                resLoc + "setbkpt.gif",
                1700,
                sRes.getString("tooltip.Setclearbreakpoint"),
                cc).setName("Set/clear breakpoint");

        fToolbarSegment.addImageButton(
                resLoc + "clearallbkpt.gif",
                1701,
                sRes.getString("tooltip.Clearallbreakpoints"),
                cc).setName("Clear all breakpoints");

        fToolbarSegment.addSpacer();

        fToolbarSegment.addImageButton(
                resLoc + "step" + suffix,
                1600,
                sRes.getString("tooltip.Step"),
                cc).setName("Step");

        fToolbarSegment.addImageButton(
                resLoc + "stepin" + suffix,
                1601,
                sRes.getString("tooltip.Stepin"),
                cc).setName("Step in");

        fToolbarSegment.addImageButton(
                resLoc + "stepout" + suffix,
                1602,
                sRes.getString("tooltip.Stepout"),
                cc).setName("Step out");

        fRunButton = fToolbarSegment.addImageButton(
                resLoc + "go" + suffix,
                1603,
                sRes.getString("tooltip.Run"),
                cc);

        fRunButton.setName("Run");
        // This must follow the assignment of fRunButton, because the tooltip is attached to that
        // button.
        resetRunLabels();

        fToolbarSegment.addImageButton(
                resLoc + "exit" + suffix,
                1651,
                sRes.getString("tooltip.ExitDebugMode"),
                cc).setName("Exit Debug Mode");
    }

    /**
     * Returns the location of the given toolbar tool.
     */
    Point getToolLocation(int toolNumber)
    {
        // The tool is looked up by its position in the main toolbar segment, which changes if
        // buttons are added or removed.
        return fToolbarSegment.getTool(toolNumber).getLocation();
    }

    /**
     * Enables or disables execution commands.
     *
     * @param enable    <code>true</code> if debugger is running.
     */
    private void enableDebugDependentCommands(boolean enable)
    {
        MWCommandCenter cc = getCommandCenter();

        boolean standalone = EditorApplication.isStandalone();
        // The standalone Editor never enables the stepping and exit commands, whatever the debug
        // state.
        if (standalone) {
            // Standalone Editor.
            enable = false;
        }

        // The stop condition and clear all breakpoints commands are enabled in every mode except
        // standalone.
        cc.setCommandEnabled(1800, !standalone);
        cc.setCommandEnabled(1803, !standalone);
        cc.setCommandEnabled(1801, !standalone);
        cc.setCommandEnabled(1802, !standalone);
        cc.setCommandEnabled(1701, !standalone);

        cc.setCommandEnabled(1600, enable);
        cc.setCommandEnabled(1601, enable);
        cc.setCommandEnabled(1602, enable);

        // Run is enabled here only outside the standalone Editor.
        cc.setCommandEnabled(1603, !standalone);

        // These can be enabled only if running in debugging mode.
        cc.setCommandEnabled(1650, enable);
        cc.setCommandEnabled(1651, enable);

        // Reset Run to Continue/Go from Run as necessary.
        resetRunLabels();
    }

    /**
     * Handle the "stop" message.
     *
     * "The current stopping conditions are: for error."
     *
     * @param status   The message to respond to.
     */
    private void handleStatusReply(String status)
    {
        if (status != null) {
            // The conditions are found by substring search in the dbstatus reply text. The leading
            // " if " keeps the tests apart, so a reply containing " if all error." sets only
            // sStopIfAllError and does not match " if error.". A null reply leaves all four flags
            // unchanged.
            sStopIfError = status.indexOf(" if error.") != -1;
            sStopIfWarning = status.indexOf(" if warning.") != -1;
            sStopIfNanInf = status.indexOf(" if naninf.") != -1;
            sStopIfAllError = status.indexOf(" if all error.") != -1;

            // Update the debug state checkboxes.
            setCheckboxDebugStates();
        }
    }

    /**
     * Handle debugging interests.
     *
     * @param data   The message to respond to.
     */
    private void handleDebugInterest(Object data)
    {
        MWMessage msg = (MWMessage) data;
        // The data is assumed to be an MWMessage carrying an Integer under "eventid"; any other
        // payload fails at the cast.
        int event = ((Integer) msg.findData("eventid", Integer.class))
            .intValue();

        // Only process events reporting a change of the debug parameters.
        if (event == 33554432) {
            interestDebugStopIf(msg);
        }
    }

    /**
     * Handle the "stop" message.
     *
     * @param msg   The notified message to respond to.
     */
    private void interestDebugStopIf(MWMessage msg)
    {
        // A null message leaves the stop flags unchanged.
        if (msg == null) {
            return;
        }

        int debugParams = ((Integer) msg.findData("value", Integer.class))
            .intValue();

        // The debug parameter value is a bit set: 1 is error, 2 is warning, 4 is naninf and 8 is
        // all error. For example, a value of 5 sets sStopIfError and sStopIfNanInf and clears the
        // other two.
        sStopIfError = (debugParams & 1) != 0;
        sStopIfAllError = (debugParams & 8)
                != 0;
        sStopIfWarning = (debugParams & 2) != 0;
        sStopIfNanInf = (debugParams & 4) != 0;

        // Update the debug state checkboxes.
        setCheckboxDebugStates();
    }

    /**
     * Sets the debug stop state checkboxes using the stop state flags.
     */
    private void setCheckboxDebugStates()
    {
        ((MWMenuItem)fMenubar.getStopIfErrorMenuItem()).setState(sStopIfError);
        ((MWMenuItem)fMenubar.getStopIfWarningMenuItem()).setState(sStopIfWarning);
        ((MWMenuItem)fMenubar.getStopIfNanInfMenuItem()).setState(sStopIfNanInf);
        ((MWMenuItem)fMenubar.getStopIfAllErrorMenuItem()).setState(sStopIfAllError);
    }

    /**
     * The current open callbacks are hooked up here.
     */
    public void doCommand(int command)
    {
        switch (command) {
            case 1600:
                doStep();
                break;

            case 1601:
                doStepIn();
                break;

            case 1602:
                doStepOut();
                break;

            case 1603:
                doGo();
                break;

            case 1651:
                doExit();
                break;

            case 1800:
                doStopIfError();
                break;

            case 1803:
                doStopIfAllError();
                break;

            case 1801:
                doStopIfWarning();
                break;

            case 1802:
                doStopIfNanInf();
                break;

            case 1701:
                doClearAll();
                break;

            case 135:
                closeWindow();
                break;

            case -103:
                closeWindow();
                break;

            case 510:
                doOptions();
                break;

            case 701:
                EditorApplication.orderedCloseAll();
                break;

            case 4051:
                showHelp();
                break;

            default:
                // Handle the commands within the base class.
                super.doCommand(command);
                break;
        }
    }

    /**
     * Check to see if a set of commands are enabled.
     */
    public boolean isCommandEnabled(int command)
    {
        switch (command) {
            // Run/Continue is reported enabled only outside the standalone Editor and only for
            // M-files or untitled documents.
            case 1603:
                // Run/Continue is enabled for M-files and untitled documents
                // when not standalone.
                if (!EditorApplication.isStandalone()
                        && fEditDocument.isMFileOrUntitled())
                {
                    return true;
                } else {
                    return false;
                }
            case 1800:
            case 1803:
            case 1801:
            case 1802:
            case 1701:
                if (EditorApplication.isStandalone()) {
                    return false;
                } else {
                    return true;
                }
            case 1600:
            case 1601:
            case 1602:
            case 1650:
            case 1651:
                // Stepping and exit follow the application-wide debug mode, not any state held by
                // this window.
                return EditorApplication.getInDebugMode();
            default:
                return super.isCommandEnabled(command);
        }
    }

    private void showHelp()
    {
        HelpBrowser hb = HelpBrowser.getHelpBrowser();
        hb.displayTopic(null, "matlab_env", "matlabenvironment_editordebugger",
                        this.getFrame());
        return;
    }

    private void doOptions()
    {
        if (EditorApplication.isStandalone()) {
            // The standalone Editor opens the preferences dialog with an extra argument of 1.
            PrefsDialog.showPrefsDialog("Editor/Debugger",
                                        1);
        } else {
            PrefsDialog.showPrefsDialog("Editor/Debugger");
        }
    }

    /**
     * Changes the debugger toolbar between inline and external according to
     * the current preference.
     */
    private void setInlineDebugger()
    {
        boolean newStateIsInline = EditorOptions.isInlineDebugger();

        convertToolbar(newStateIsInline);
    }

    private void setKeyBindingScheme()
    {
        // Update the shortcuts shown in the menubar.
        fMenubar.modifyShortcutsInMenubar();
        // changeCommandKeyBindings clears every key first. Any extra binding, such as the F4 close
        // key below, must therefore be added after it, and is re-added whenever the scheme
        // preference changes.
        changeCommandKeyBindings();
        // The Windows appearance also binds the F4 key to closing.
        if (PlatformInfo.getAppearance() == 1) {
            MWCommandCenter cmdCenter = getCommandCenter();
            // Key code 115 is sent as command -103, which doCommand handles by closing the window,
            // just as it does command 135.
            cmdCenter.addKey(115, -103);
        }
    }

    /**
     * Converts between the debugger and editor toolbars when switching
     * between the inline debugger and external debugger.
     *
     * @param newStateIsInline   <code>true</code> if going to inline
     *                           debugger; otherwise, going to external
     *                           debugger.
     */
    private void convertToolbar(boolean newStateIsInline)
    {
        if (newStateIsInline) {
            // Removing the external debugger button and adding debugger
            // controls to the inline editor toolbar.
            fToolbarSegment.removeComponent("Debug Spacer");
            // Toolbar buttons are removed by their tooltip text, so the resource strings used here
            // must match the ones the buttons were added with.
            fToolbarSegment.removeComponent(
                    sRes.getString("tooltip.Mfiledebugger"));
            addDebugStuffToToolbar(getCommandCenter());
        } else {
            // Removing the inline debugger controls and adding external
            // debugger button.
            fToolbarSegment.removeComponent("Debug Band Spacer");
            fToolbarSegment.removeComponent(sRes.getString("tooltip.Step"));
            fToolbarSegment.removeComponent(sRes.getString("tooltip.Stepin"));
            fToolbarSegment.removeComponent(sRes.getString("tooltip.Stepout"));
            fToolbarSegment.removeComponent(sRes.getString("tooltip.Run"));
            fToolbarSegment.removeComponent(
                    sRes.getString("tooltip.ExitDebugMode"));

            fToolbarSegment.removeComponent("Debug Spacer");
            fToolbarSegment.removeComponent("Debug Stack Display");
            // After a switch to the external debugger, no stack display exists until
            // addDebugStuffToToolbar creates a new one.
            fStackDisplay = null;

            MWButton b = fToolbarSegment.addImageButton(
                            "/com/mathworks/mwt/resources/debugger.gif",
                            113,
                            sRes.getString("tooltip.Mfiledebugger"),
                            getCommandCenter());
            b.setName("ButtonDebugger");
            fToolbarSegment.addSpacer("Debug Spacer");
        }

        // Refresh the toolbar.
        fToolbarSegment.repaint();
    }

    /**
     * Binds the keyboard accelerator of the given command.
     *
     * @param cmd     the command to bind.
     * @param binding not used.
     */
    private void changeCommand(int cmd, boolean binding)
    {
        // Every listed command gets its accelerator from EditorCommand regardless of the binding
        // flag.
        int keyString = EditorCommand.getKbdAcc(cmd);

        MWCommandCenter cmdCenter = getCommandCenter();
        cmdCenter.addKey(keyString, cmd);
    }

    /**
     * Rebuilds the keyboard accelerators of the command center.
     */
    private void changeCommandKeyBindings()
    {
        MWCommandCenter cmdCenter = getCommandCenter();

        // Clearing first ensures that a change of key binding scheme leaves no accelerator from
        // the previous scheme.
        cmdCenter.clearAllKeys();

        changeCommand(100, true);
        changeCommand(130, true);
        changeCommand(135, true);

        changeCommand(350, true);
        changeCommand(351, true);
        changeCommand(352, true);

        changeCommand(550, true);
        changeCommand(-111, true);

        changeCommand(800, false);
        changeCommand(810, false);

        changeCommand(900, false);
        changeCommand(910, false);
        changeCommand(920, true);

        changeCommand(1050, false);
        changeCommand(1060, true);

        changeCommand(1300, true);
        changeCommand(1301, true);
        changeCommand(1400, true);
        changeCommand(1401, true);
        changeCommand(1500, true);
        changeCommand(1501, true);
        changeCommand(1502, false);

        changeCommand(132, false);
        changeCommand(560, false);

        changeCommand(1101, true);
        changeCommand(1102, false);
        changeCommand(1103, false);
        changeCommand(1100, true);
        changeCommand(1200, true);
        changeCommand(1104, false);
        changeCommand(1105, false);

        changeCommand(1600, false);
        changeCommand(1601, false);
        changeCommand(1602, false);
        changeCommand(1603, false);
        changeCommand(1650, false);
        changeCommand(1651, false);

        changeCommand(113, true);
        changeCommand(115, true);

        changeCommand(1201, true);
        changeCommand(1202, true);
        changeCommand(1203, true);
        changeCommand(224, true);
        changeCommand(225, true);

        changeCommand(1800, true);
        changeCommand(1803, true);
        changeCommand(1801, true);
        changeCommand(1802, true);

        changeCommand(1700, false);
        changeCommand(1701, true);

        // Additional accelerators mapped onto existing commands.
        cmdCenter.addKey(EditorCommand.getKbdAcc(1210), 1100);
        cmdCenter.addKey(EditorCommand.getKbdAcc(1211), 1104);
        cmdCenter.addKey(EditorCommand.getKbdAcc(1212), 1105);
   }

    private void doStep() {
        fMatlab.eval("dbstep", null, 1024);
    }

    private void doStepIn() {
        fMatlab.eval("dbstep in", null, 1024);
    }

    private void doStepOut() {
        fMatlab.eval("dbstep out", null, 1024);
    }

    /**
     * In debug mode Run continues execution; otherwise the document is saved and executed.
     */
    private void doGo() {
        if (EditorApplication.getInDebugMode()) {
            fMatlab.eval("dbcont", null, 1024);
        } else {
            fEditDocument.saveAndExecute();
        }
    }

    private void doExit() {
        fMatlab.eval("dbquit", null, 1024);
    }

    private void doStopIfError() {
        // The current static flag decides whether the condition is cleared or set. The flag is not
        // changed here; it is refreshed only when a status reply or a debug interest event
        // arrives.
        toggleStopState("error", sStopIfError);
    }

    private void doStopIfAllError() {
        toggleStopState("all error", sStopIfAllError);
    }

    private void doStopIfWarning() {
        toggleStopState("warning", sStopIfWarning);
    }

    private void doStopIfNanInf() {
        toggleStopState("naninf", sStopIfNanInf);
    }

    /**
     * Toggles the stop condition in the engine.
     *
     * @param s         Name of the stop condition.
     * @param isStopped true if the condition is currently set.
     */
    private void toggleStopState(String s, boolean isStopped)
    {
        // Builds e.g. "dbstop if error".
        String condition = " if " + s;

        String command;
        if (isStopped) {
            // For example, with s = "error" and isStopped true, the command is "dbclear if error";
            // with isStopped false, it is "dbstop if error".
            command = "dbclear" + condition;
        } else {
            command = "dbstop" + condition;
        }
        // The command goes through the console output path, not eval with a reply observer, so no
        // callback here updates the flags.
        fMatlab.evalConsoleOutput(command);
    }

    private void doClearAll() {
        fEditDocument.getEditorView().doClearAllBreakpoints();
    }

    /**
     * Return whether document should resore the saved state.
     */
    public int desktopSaveAction() {
        // 1 is returned only when the reload preference is on and the document has a file;
        // otherwise 2 is returned.
        int returnval = 2;
        if (EditorOptions.getReloadFiles()) {
            if (fEditDocument.getFile()!=null) {
                returnval = 1;
            }
        }
        return returnval;
    }

    /**
     * does nothing
     */
    public void setDesktop(Desktop d) {
    }

    /**
     * Restores aspects of this Editor window saved during a desktop save operation.
     * Opens the previously saved file, if it still exists.
     *
     * @param dis input stream from which to read the state
     * @return  false if the saved file no longer exists and the Editor
     *          window was closed.
     */
    public boolean restoreState(DataInputStream dis) {
        boolean returnval = true;
        try {
            // The state is a single UTF string holding the path written by saveState, so the two
            // methods must keep the same format.
            String filenameToRestore = dis.readUTF();
            File f= new File(filenameToRestore);
            // If the saved file no longer exists, the window closes and false is returned.
            if (f.exists()) {

                // The old view is removed before the new document's view is added, so only one
                // view occupies the center.
                remove(fEditDocument.getEditorView());
                fEditDocument = new EditorDocument(this, fMatlab, getCommandCenter(),
                                                     filenameToRestore);
                fEditDocument.setNextTarget(this);
                // Tell name window registry name may have changed
                WindowRegistry.getRegistry().nameChange(this);
                add(fEditDocument.getEditorView(), BorderLayout.CENTER);

                // Disable the debugger dependent commands.
                enableDebugDependentCommands(false);
            } else {
                closeWindow();
                returnval = false;
            }
        } catch (IOException ioe) {
        } catch (Throwable t) {}
        return returnval;
    }

    public boolean saveState(DataOutputStream dos) {
        try {
            // The full path is written, which restoreState later reads back with readUTF.
            dos.writeUTF(fEditDocument.getPathname());
        } catch (IOException ioe) {
        } catch (Throwable t) {}
        return true;
    }

    public String getSplayConstraint() {
        return "";
    }

    public int getApplicationType() {
        return 2;
    }

    public MWMenuBar mergeMenus(MWMenuBar combinedMenuBar) {
        return fMenubar.mergeMenus(combinedMenuBar);
    }

    /**
     * Receives the debugger interest events and the replies to the stop
     * condition query from the Matlab Engine.
     */
    class InterestCallback implements CompletionObserver
    {
        /**
         * Only DEBUG_INTEREST and STATUS_MESSAGE are acted on; callbacks of any other type are
         * ignored.
         */
        int fReplyType;

        public InterestCallback(int replyType) {
            fReplyType = replyType;
        }

        /**
         * This is the function that processes the events from the engine.
         */
        public void completed(int id, Object data) {

            if (fReplyType == DEBUG_INTEREST) {
                handleDebugInterest(data);
            } else if (fReplyType == STATUS_MESSAGE) {
                // A status reply is expected to be a String; handleStatusReply ignores null.
                handleStatusReply((String) data);
            }
        }
    }

    /**
     * This class is the listener for the editor objects that are
     * preference sensitive.
     */
    private class EditorPrefListener implements PrefListener
    {
        public void prefChanged(PrefEvent prefEvent)
        {
            String key = prefEvent.getPrefKey();
            if (key.equals("EditorInlineDebugger")) {
                setInlineDebugger();
                return;
            }
            if (key.equals("EditorKeyBindingScheme")) {
                setKeyBindingScheme();
                return;
            }
            if (key.equals("EditorShowToolbar")) {
                // After closeWindow, fFrame is null and toolbar changes are ignored.
                if (fFrame == null) {
                    // Frame not set up - just exit.
                    return;
                }

                if (EditorOptions.getShowToolbar()) {
                    // The same toolbar panel built in createToolbar is added or removed, and
                    // validate re-lays out the container.
                    add(fToolbar, BorderLayout.NORTH);
                } else {
                    remove(fToolbar);
                }
                validate();
                return;
            }
        }
    } // end of private class EditorPrefListener implements PrefListener

    /**
     * The notification listener for changing the debug command enabling.
     */
    private class DebugStateListener implements ActionListener
    {
        public void actionPerformed(ActionEvent ae)
        {
            String cmd = ae.getActionCommand();
            if (cmd.equals("DebugStateChanged")) {
                // The command states are recomputed from the application-wide debug mode on each
                // "DebugStateChanged" notification; other action commands are ignored.
                enableDebugDependentCommands(EditorApplication.getInDebugMode());
            }
        }
    }
}
