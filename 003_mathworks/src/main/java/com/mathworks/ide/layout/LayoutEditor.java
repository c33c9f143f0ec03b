/*
 * Hosts one layout document per editor window. Each window is a panel that swaps between an
 * editable layout area and a live runtime area, surrounded by a command center, toolbar, menus,
 * tool palette and lazily built helper windows. Menu, toolbar and popup commands arrive in
 * doCommand. isCommandEnabled derives each command's state from the dirty flag, the selection, the
 * run state and whether a figure handle exists. Figure documents are created asynchronously
 * through LayoutLooper, which calls completed with the handle and root object before the window is
 * shown; other document types are read from and written to a jar holding one serialized entry.
 * Static counters and a shared list track untitled names, cascade positions and every constructed
 * editor.
 */
package com.mathworks.ide.layout;

import com.mathworks.hg.types.HGColor;
import com.mathworks.ide.desktop.Desktop;
import com.mathworks.ide.desktop.MLDesktop;
import com.mathworks.ide.inspector.Inspector;
import com.mathworks.ide.layout.menueditor.MenuEditor;
import com.mathworks.ide.objectbrowser.ObjectBrowser;
import com.mathworks.ide.prefs.PrefsDialog;
import com.mathworks.jmi.CompletionObserver;
import com.mathworks.jmi.bean.UDDObject;
import com.mathworks.mwt.MWFrame;
import com.mathworks.mwt.MWLabel;
import com.mathworks.mwt.MWMenu;
import com.mathworks.mwt.MWMenuBar;
import com.mathworks.mwt.MWMenuItem;
import com.mathworks.mwt.MWPanel;
import com.mathworks.mwt.MWRuler;
import com.mathworks.mwt.MWScrollPanel;
import com.mathworks.mwt.MWToolbar;
import com.mathworks.mwt.MWUtils;
import com.mathworks.mwt.command.MWCommandCenter;
import com.mathworks.mwt.command.MWCommandChain;
import com.mathworks.mwt.command.MWCommandPanel;
import com.mathworks.mwt.command.MWCommandSource;
import com.mathworks.mwt.decorations.Decorations;
import com.mathworks.mwt.dialog.MWAlert;
import com.mathworks.mwt.dialog.MWDialog;
import com.mathworks.mwt.dialog.MWFileDialog;
import com.mathworks.mwt.dialog.MWFileFilter;
import com.mathworks.mwt.undo.UndoEvent;
import com.mathworks.mwt.undo.UndoManager;
import com.mathworks.mwt.undo.UndoManagerListener;
import com.mathworks.mwt.window.MWWindowActivater;
import com.mathworks.mwt.window.MWWindowHider;
import com.mathworks.mwt.window.MWWindowOwner;
import com.mathworks.mwt.window.WindowRegistry;
import com.mathworks.services.ObjectRegistry;
import com.mathworks.services.PrefEvent;
import com.mathworks.services.PrefListener;
import com.mathworks.services.Prefs;
import com.mathworks.util.FileUtils;
import com.mathworks.util.PlatformInfo;
import com.mathworks.util.QueueEvent;
import com.mathworks.util.StringUtils;
import com.mathworks.util.jarloader.JarAccess;
import com.mathworks.util.jarloader.JarLoader;
import com.mathworks.util.jarloader.ObjectInputStreamLoader;
import com.mathworks.widgets.BrowserInfo;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.Point;
import java.awt.PrintJob;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.StreamCorruptedException;
import java.text.MessageFormat;
import java.util.Enumeration;
import java.util.ResourceBundle;
import java.util.Vector;

/**
 * Editor window for laying out GUI documents and figures.
 */
public class LayoutEditor extends MWCommandPanel implements MWWindowOwner, UndoManagerListener, CompletionObserver, BrowserInfo {

    /**
     * Shared by every editor and nested class for labels, tooltips and alert text. It is looked up
     * once when the class loads, so a missing bundle makes class initialization fail rather than
     * any single editor.
     */
    static public ResourceBundle sLayoutBundle = ResourceBundle.getBundle("com.mathworks.ide.layout.resources.RES_Layout");
    /**
     * The constructor registers each editor under this key as a service of its own layout area.
     */
    public static final String LAYOUT_EDITOR_SERVICE = "com/mathworks/ide/layout/LayoutEditor";

    /** The type of layout editor */
    public static final int STANDARD_TYPE = 0;
    /**
     * Type codes fixed at construction. They select the tool registry, the file extension, the
     * window name used in the Run label, and which export, disconnect, callback and help items are
     * built.
     */
    public static final int DASHBOARD_TYPE = 1;
    public static final int GOBJECT_TYPE = 2;

    /** The state of the runtime system, false = layout, true = runtime */
    public static final boolean LAYOUT_MODE = false;
    /**
     * fState holds one of these two values; setState compares a requested value against it and
     * does nothing when they match.
     */
    public static final boolean RUN_MODE = true;

    /** Commands specific to figure editing.
     *  Note: edit menu command must be in same range as DUPLICATE and DISCONNECT.
     */
    static final int ALL_EDIT_CMDS = 200;
    /**
     * isCommandEnabled has no case for these two IDs, so their state comes from the superclass.
     * The Edit menu itself is registered under ALL_EDIT_CMDS and is disabled as a whole in run
     * mode.
     */
    static final int DUPLICATE = 201;
    static final int DISCONNECT = 202;
    static final int INSPECT_THIS = 203;
    static final int PREFERENCES = 204;
    static final int GUI_EXPORT = 205;

    /**
     * Commands specific to callback editing
     */
    static final int EDIT_FIGUREBUTTONDOWNFCN    = 211;
    /**
     * Figure-level IDs (211 to 219) are enabled only while nothing is selected, and object-level
     * IDs (221 to 223) only while something is, which makes the two groups mutually exclusive.
     * EDIT_OBJECTCALLBACK has no case in isCommandEnabled and is decided by the superclass.
     */
    static final int EDIT_WINDOWBUTTONDOWNFCN    = 212;
    static final int EDIT_WINDOWBUTTONMOTIONFCN  = 213;
    static final int EDIT_WINDOWBUTTONUPFCN      = 214;
    static final int EDIT_FIGURECREATEFCN        = 215;
    static final int EDIT_FIGUREDELETEFCN        = 216;
    static final int EDIT_FIGURECLOSEREQUESTFCN  = 217;
    static final int EDIT_FIGURERESIZEFCN        = 218;
    static final int EDIT_FIGUREKEYPRESSFCN      = 219;
    static final int EDIT_OBJECTCALLBACK         = 220;
    static final int EDIT_OBJECTBUTTONDOWNFCN    = 221;
    static final int EDIT_OBJECTCREATEFCN        = 222;
    static final int EDIT_OBJECTDELETEFCN        = 223;

    /** Commands specific to figure layout.
     */
    static final int ALL_LAYOUT_CMDS = 300;

    /** Align window */
    static final int SHOW_RESIZE_WINDOW = 301;

    /**
     * doCommand maps SHOW_ALIGN_WINDOW and SHOW_GRID_WINDOW onto lazily built frames. TOGGLE_SNAP
     * flips the snap flag on the shared LayoutGrid, whose targets then update both check items.
     */
    static final int SHOW_ALIGN_WINDOW  = 302;
    static final int SHOW_GRID_WINDOW   = 303;
    static final int TOGGLE_SNAP        = 304;

    /**
     * Commands specific to the stacking order of objects.
     */
    static final int MOVE_TO_FRONT    = 306;
    static final int MOVE_TO_BACK     = 307;
    static final int MOVE_FORWARD     = 308;
    static final int MOVE_BACKWARD    = 309;

    /** Commands specific to figure viewing.
     */
    static final int ALL_VIEW_CMDS = 400;
    /**
     * COMPONENT_CALLBACK_CMDS and WINDOW_CALLBACK_CMDS are the IDs of the two callback submenus.
     * Enabling or disabling one of them affects its whole submenu at once.
     */
    static final int SHOW_INSPECTOR         = 401;
    static final int SHOW_BROWSER           = 402;
    static final int SHOW_CALLBACK_EDITOR   = 403;
    static final int COMPONENT_CALLBACK_CMDS  = 404;
    static final int WINDOW_CALLBACK_CMDS  = 405;

    /**
     * Commands specific to figure running.
     */
    static final int APPLICATION_OPTIONS = 451;
    /**
     * RUN activates the MATLAB figure when a handle exists. Without a handle it toggles between
     * layout and run mode through setState.
     */
    static final int RUN                 = 452;
    static final int SHOW_MENU_EDITOR    = 453;
    static final int SHOW_TAB_EDITOR     = 454;

    /**
     *  Help menu items 
     */
    static final int HELP = 501;
    /**
     * HELP evaluates a help expression for dashboards and calls into MATLAB for figures.
     * HELP_CREATING_GUIS always calls into MATLAB.
     */
    static final int HELP_CREATING_GUIS = 502;

    /**
     * Commands specific to most recently used figures (MRU)
     * Don't rearrange; must correspond to order in LayoutMRUFiles.java
     */
    static final int OPEN_MRU01 = 601;
    /**
     * doOpenMRU turns these IDs into 1-based list positions by subtracting OPEN_MRU01 and adding
     * one; for example OPEN_MRU03 (603) opens entry 3.
     */
    static final int OPEN_MRU02 = 602;
    static final int OPEN_MRU03 = 603;
    static final int OPEN_MRU04 = 604;
    static final int OPEN_MRU05 = 605;
    static final int OPEN_MRU06 = 606;
    static final int OPEN_MRU07 = 607;
    static final int OPEN_MRU08 = 608;
    static final int OPEN_MRU09 = 609;

    /** Special commands (not sent by menus or toolbars.)
     */
    static final int SELECTION_CHANGED = 1001;

    /**
     * These IDs are never shown in menus. doCommand receives them as notifications and only
     * dispatches them.
     */
    static final int CONTENT_CHANGED   = 1002;
    static final int MAKE_CONNECTION   = 1003;

    // UI STRINGS
    private static final String LAYOUT_PAGE = sLayoutBundle.getString("string.layout");
    private static final String RUNTIME_PAGE = sLayoutBundle.getString("string.runtime");

    /**
     * Both the runtime and layout areas start at this size. completed skips its resize step when a
     * figure reports exactly 560 by 420.
     */
    private static final int DEFAULT_WIDTH = 560;
    private static final int DEFAULT_HEIGHT = 420;

    // Alert Dialog Results
    private static final int OK = 0;
    /**
     * Return values of checkIfDirty. closeWindow aborts and returns 1 when it gets CANCEL.
     */
    private static final int CANCEL  = 1;

    /**
     * Evaluated through LayoutLooper.requestEval when HELP is issued from a dashboard editor.
     */
    private static final String kDialsHelpString = "web(dnghelp('dials.html'));";
    private static final String kUntitledString = sLayoutBundle.getString("string.untitled");
    /**
     * getExtension picks one of these extensions by type. openLayoutEditor also matches a file
     * name's ending against the dashboard and figure extensions to override the requested type.
     */
    private static final String kStandardExtension = ".gui";
    private static final String kDashboardExtension = ".dash";
    private static final String kFigureExtension = ".fig";
    private static final String kDashboardPanelString = sLayoutBundle.getString("string.dials");
    private static final String kDashboardTypeString = sLayoutBundle.getString("string.dashboard");
    private static final String kWindowTypeString = sLayoutBundle.getString("string.window");
    private static final String kFigureTypeString = sLayoutBundle.getString("string.figure");

    // Default standalone document position
    private static final int INITIAL_HORIZONTAL_LOCATION = 20;
    /**
     * Cascade offsets. Each untitled editor moves 10 pixels right and 20 down from the previous
     * one, wrapping back to 20 or 60 when the frame would leave the screen.
     */
    private static final int INITIAL_VERTICAL_LOCATION = 60;
    private static final int HORIZONTAL_SPACING = 10;
    private static final int VERTICAL_SPACING = 20;

    /**
     * sCount numbers untitled documents for the whole process and never decreases. sOpenCount
     * counts currently visible editors; when it reaches zero, hideWindow resets the cascade
     * position.
     */
    private static int sCount = 0;
    private static int sOpenCount = 0;
    private static int sHorizontalLocation = INITIAL_HORIZONTAL_LOCATION;
    private static int sVerticalLocation = INITIAL_VERTICAL_LOCATION;

    private static final int DEFAULT_PADDING = 20;
    /**
     * Every editor is added by its constructor and removed only by closeWindow. It therefore
     * includes editors whose window has not yet been shown, and getOpenGUI lists them in
     * construction order.
     */
    private static Vector sLayoutEditors = new Vector();

    /**
     * Cleared by the first figure-type editor, so the initialization dialog appears at most once
     * per process.
     */
    private static boolean sFirstLayout = true;

    /**
     * Registered on the "Layout" preferences in the constructor and removed in closeWindow. Each
     * change triggers a full comparison in updatePrefs.
     */
    private class PrefChanged implements PrefListener {
        public void prefChanged(PrefEvent e) {
            updatePrefs();
        } 
    }

    /**
     * Keeps one snap-to-grid check item in step with the grid. Two instances exist per editor, one
     * for the menu bar and one for the window popup, so both reflect the same state.
     */
    private class SnapChanged implements LayoutGridTarget {

        private MWMenuItem fItem;

        SnapChanged(MWMenuItem item) {
            fItem = item;
        }

        public void snapToGridChanged(boolean snapping) {
            fItem.setState(snapping);
        }
    }

    /**
     * Passed to LayoutLooper.activateFigure. When MATLAB reports activation as done, whatever the
     * error code, the running flag is cleared, which re-enables RUN.
     */
    class ActivateCompleted implements CompletionObserver {
 
        public void completed(int error, Object result) {
            setCurrentlyRunning(false);
        }
    }

    /**
     * Remembers which file a MATLAB-side write targeted. On a zero status it runs the same
     * bookkeeping as a completed save; otherwise it only prints the message and status.
     */
    private class WriteCompleted implements CompletionObserver {

        private File fFile;

        WriteCompleted(File file) {
            fFile = file;
        }

        public void completed(int error, Object result) {
            // A checkStatus result of 0 is treated as success throughout this class.
            if (LayoutLooper.checkStatus(error) == 0) {
                LayoutEditor.this.writeCompleted(fFile);
                return;
            }
            Object[] args = { fFile };
            String msg = MessageFormat.format(sLayoutBundle.getString("alert.couldnotsavefile"), args);
            System.out.println(msg);
            System.out.println(LayoutLooper.checkStatus(error));
        }
    }

    /**
     * Attached only to non-figure editors in the constructor. It forwards frame moves and resizes
     * so the stored bounds follow the window.
     */
    private static class FrameMoved extends ComponentAdapter {

        private LayoutEditor editor;

        FrameMoved(LayoutEditor editor) { this.editor = editor; }
 
        public void componentMoved(ComponentEvent e) {
            editor.frameMoved();
        }

        public void componentResized(ComponentEvent e) {
            editor.frameResized();
        }
    }

    /**
     * Attached in completed once a figure exists. It keeps the runtime bounds and the layout area
     * size in step with the runtime area.
     */
    private static class RuntimeResized extends ComponentAdapter {

        private LayoutEditor editor;
        RuntimeResized(LayoutEditor editor) { this.editor = editor; }
 
        public void componentResized(ComponentEvent e) {
            editor.runtimeResized();
        } 
    }

    /**
     * Posted to the event queue at the end of completed, so the window is shown from a later
     * dispatch rather than inside the completion callback.
     */
    private static class ShowWindowEvent extends QueueEvent {

        private LayoutEditor editor;
        ShowWindowEvent(LayoutEditor editor) { this.editor = editor; }

        public void dispatch() {
            editor.showWindow();
        }
    }

    /**
     * Produces the localized document label followed by the runtime name in brackets, for example
     * "<label> [panel]".
     */
    public String toString() {
        StringBuffer buff = new StringBuffer();
        buff.append(sLayoutBundle.getString("string.layout_document")).append(" [").append(fRuntimeArea.getName()).append("]");
        return buff.toString();
    }

    /**
     * Build the command center for the Layout Editor
     *
     * @return the command center
     */
    private MWCommandCenter buildCommandCenter(MWCommandChain chain) {

        // The layout area is the chain given here, and the constructor makes this editor the
        // layout area's next target. The settings below are only the starting state; Save waits
        // for the dirty flag, and the selection commands wait for selectionChanged.
        fCenter = new MWCommandCenter(chain, 40);

        // File commands; Save stays disabled until the document is dirty.
        fCenter.setCommandEnabled(-101, true);   // New
        fCenter.setCommandEnabled(-102, true);   // Open
        fCenter.setCommandEnabled(-103, true);   // Close
        fCenter.setCommandEnabled(-104, false);  // Save
        fCenter.setCommandEnabled(-105, true);   // Save As
        fCenter.setCommandEnabled(GUI_EXPORT, false);
        fCenter.setCommandEnabled(-107, false);
        fCenter.setCommandEnabled(-108, false);
        fCenter.setCommandEnabled(-109, true);   // Print
        fCenter.setCommandEnabled(-207, true);   // Select All
        fCenter.setCommandEnabled(-203, false);  // Cut
        fCenter.setCommandEnabled(-204, false);  // Copy
        fCenter.setCommandEnabled(-205, false);  // Paste
        fCenter.setCommandEnabled(-206, false);  // Clear
        fCenter.setCommandEnabled(-201, false);  // Undo
        fCenter.setCommandEnabled(-202, false);  // Redo
        fCenter.setCommandEnabled(PREFERENCES, true);

        // selectionChanged refreshes these four IDs and the stacking commands whenever the layout
        // area reports a new selection.
        fCenter.setCommandEnabled(DUPLICATE, false);
        fCenter.setCommandEnabled(DISCONNECT, false);

        fCenter.setCommandEnabled(INSPECT_THIS, true);
        fCenter.setCommandEnabled(SHOW_ALIGN_WINDOW, true);
        fCenter.setCommandEnabled(SHOW_GRID_WINDOW, true);
        fCenter.setCommandEnabled(TOGGLE_SNAP, true);
        fCenter.setCommandEnabled(SHOW_MENU_EDITOR, false);
        fCenter.setCommandEnabled(SHOW_TAB_EDITOR, false);

        fCenter.setCommandEnabled(MOVE_TO_FRONT, false);
        fCenter.setCommandEnabled(MOVE_TO_BACK, false);
        fCenter.setCommandEnabled(MOVE_FORWARD, false);
        fCenter.setCommandEnabled(MOVE_BACKWARD, false);
        fCenter.setCommandEnabled(COMPONENT_CALLBACK_CMDS, false);
        fCenter.setCommandEnabled(WINDOW_CALLBACK_CMDS, true);
        fCenter.setCommandEnabled(SHOW_INSPECTOR, true);
        fCenter.setCommandEnabled(SHOW_BROWSER, true);
        fCenter.setCommandEnabled(SHOW_CALLBACK_EDITOR, false);
        fCenter.setCommandEnabled(RUN, true);

        fCenter.setCommandEnabled(HELP, true);

        return fCenter;
    }

    /**
     * Build the toolpalette for the Layout Editor
     *
     * @return the Toolpalette
     */
    private ToolPalette buildToolPalette() {

        // Dashboards use the standard registry with connections always shown and open on the dials
        // panel. Figures use the UI control registry without connections. Every other type follows
        // the LayoutConnect preference held in fShowConnect.
        ToolPalette palette = null;
        ToolRegistry registry = null;

        switch (fType) {
            case DASHBOARD_TYPE:
                registry = ToolRegistry.getStandardToolRegistry();
                palette = new ToolPalette(registry, true, fShowToolNames,
                             fLayoutArea);
                // Switches the new palette to the dials panel, so a dashboard editor opens with
                // dial tools in view.
                palette.changePanel(kDashboardPanelString);
            break;
            case GOBJECT_TYPE:
                registry = ToolRegistry.getUIControlToolRegistry();
                palette = new ToolPalette(registry, false, fShowToolNames, 
                             fLayoutArea);
            break;
            default:
                registry = ToolRegistry.getStandardToolRegistry();
                palette = new ToolPalette(registry, fShowConnect, fShowToolNames, 
                             fLayoutArea);
            break;
        }

        return palette;

   }

    /**
     * Create the toolbar used in the Layout Editor
     * 
     * @return a MWToolbar object for the editor
     */    
    private MWToolbar buildToolbar() {

        // Each button carries a command ID rather than a handler. Its enabled state follows
        // isCommandEnabled through the command center returned by getCommandCenter.
        MWToolbar toolbarPanel = new MWToolbar(getCommandCenter());

        toolbarPanel.addImageButton("/com/mathworks/mwt/resources/new.gif", -101, 
                                    sLayoutBundle.getString("tip.new"));
        toolbarPanel.addImageButton("/com/mathworks/mwt/resources/open.gif", -102, 
                                    sLayoutBundle.getString("tip.open"));
        toolbarPanel.addImageButton("/com/mathworks/mwt/resources/save.gif", -104, 
                                    sLayoutBundle.getString("tip.save"));

        toolbarPanel.addSpacer();

        toolbarPanel.addImageButton("/com/mathworks/mwt/resources/cut.gif", -203, 
                                    sLayoutBundle.getString("tip.cut")); 
        toolbarPanel.addImageButton("/com/mathworks/mwt/resources/copy.gif", -204, 
                                    sLayoutBundle.getString("tip.copy"));
        toolbarPanel.addImageButton("/com/mathworks/mwt/resources/paste.gif", -205, 
                                    sLayoutBundle.getString("tip.paste"));
        toolbarPanel.addImageButton("/com/mathworks/mwt/resources/undo.gif", -201, 
                                    sLayoutBundle.getString("tip.undo"));
        toolbarPanel.addImageButton("/com/mathworks/mwt/resources/redo.gif", -202, 
                                    sLayoutBundle.getString("tip.redo"));

        toolbarPanel.addSpacer();

        toolbarPanel.addImageButton("/com/mathworks/ide/layout/resources/alignicon.gif", 
                                    SHOW_ALIGN_WINDOW, sLayoutBundle.getString("tip.align_objects"));


        toolbarPanel.addImageButton("/com/mathworks/ide/layout/menueditor/resources/menueditor.gif", 
                                    SHOW_MENU_EDITOR, sLayoutBundle.getString("tip.edit_menubar"));

        toolbarPanel.addSpacer();

        toolbarPanel.addImageButton("/com/mathworks/ide/resources/editor16.gif", 
                                    SHOW_CALLBACK_EDITOR, sLayoutBundle.getString("tip.matlab_editor"));

        toolbarPanel.addImageButton("/com/mathworks/ide/inspector/resources/inspectoricon.gif", 
                                    SHOW_INSPECTOR, 
                                    sLayoutBundle.getString("tip.property_inspector"));
        toolbarPanel.addImageButton("/com/mathworks/ide/objectbrowser/resources/objectbrowsericon.gif", 
                                    SHOW_BROWSER, 
                                    sLayoutBundle.getString("tip.object_browser"));

        toolbarPanel.addSpacer();

        toolbarPanel.addImageButton("/com/mathworks/ide/layout/resources/activate.gif", 
                                    RUN, sLayoutBundle.getString("tip.run"));

        toolbarPanel.setOpaqueInsets(false);

        // The top and bottom insets depend on the appearance code. Codes other than 0 and 1 keep
        // the toolbar's defaults.
        switch (PlatformInfo.getAppearance()) {
            case 0:
                toolbarPanel.setBottomInset(2);
            break;
            case 1:
                toolbarPanel.setTopInset(2);
                toolbarPanel.setBottomInset(0);
            break;
            default:
            break;
        }

        return toolbarPanel;
    }

    /**
     * Build the MWMenubar for the Layout Editor
     *
     * @return MWMenuBar object
     */
    private MWMenuBar buildMenuBar() {

        // Built after fWindowName and fLayoutGrid are set, because the Run label and the snap
        // check item depend on them.
        MWMenuBar menubar = new MWMenuBar(getCommandCenter());

        MWMenu fileMenu = menubar.addMenu(sLayoutBundle.getString("menu.file"));

        fileMenu.addMenuItem(sLayoutBundle.getString("menu.new"), -101, 'N');
        fileMenu.addMenuItem(sLayoutBundle.getString("menu.open"), -102, 'O');
        fileMenu.addSeparator();
        fileMenu.addMenuItem(sLayoutBundle.getString("menu.close"), -103, 'W');
        fileMenu.addMenuItem(sLayoutBundle.getString("menu.save"), -104, 'S');
        fileMenu.addMenuItem(sLayoutBundle.getString("menu.save_as"), -105);

        if (fType == GOBJECT_TYPE) {
            // Export only for Figures
            fileMenu.addSeparator();
            fileMenu.addMenuItem(sLayoutBundle.getString("menu.export"), GUI_EXPORT);
        }

        fileMenu.addSeparator();
        fileMenu.addMenuItem(sLayoutBundle.getString("menu.prefs"), PREFERENCES);
        fileMenu.addSeparator();
        fileMenu.addMenuItem(sLayoutBundle.getString("menu.print"), -109, 'P');

        // Add MRU menu items
        LayoutMRUFiles.addToMenu(fileMenu);

        // Registering the Edit menu under ALL_EDIT_CMDS lets the single check in isCommandEnabled
        // disable the whole menu while in run mode.
        MWMenu editMenu = menubar.addMenu(sLayoutBundle.getString("menu.edit"), ALL_EDIT_CMDS);
        editMenu.addMenuItem(sLayoutBundle.getString("menu.undo"), -201, 'Z');
        editMenu.addMenuItem(sLayoutBundle.getString("menu.redo"), -202, 'Y');
        editMenu.addSeparator();
        editMenu.addMenuItem(sLayoutBundle.getString("menu.cut"), -203, 'X');
        editMenu.addMenuItem(sLayoutBundle.getString("menu.copy"), -204, 'C');
        editMenu.addMenuItem(sLayoutBundle.getString("menu.paste"), -205, 'V');
        editMenu.addMenuItem(sLayoutBundle.getString("menu.clear"), -206);
        editMenu.addMenuItem(sLayoutBundle.getString("menu.select_all"), -207, 'A');
        editMenu.addSeparator();
        editMenu.addMenuItem(sLayoutBundle.getString("menu.duplicate"), DUPLICATE, 'D');
        // Figures have no Disconnect item, though the command ID stays in the command center and
        // in selectionChanged.
        if (fType != GOBJECT_TYPE) {
            editMenu.addMenuItem(sLayoutBundle.getString("menu.disconnect"), DISCONNECT);
        }

        MWMenu viewMenu = menubar.addMenu(sLayoutBundle.getString("menu.view"), ALL_VIEW_CMDS);
        viewMenu.addMenuItem(sLayoutBundle.getString("menu.property_inspector"), SHOW_INSPECTOR);
        viewMenu.addMenuItem(sLayoutBundle.getString("menu.object_browser"), SHOW_BROWSER);
        viewMenu.addMenuItem(sLayoutBundle.getString("menu.matlab_editor"), SHOW_CALLBACK_EDITOR);

        viewMenu.addSeparator();

        // Only figure editors get the two callback submenus. Each submenu's ID is enabled or
        // disabled as a unit according to the selection.
        if (fType == GOBJECT_TYPE) {
            MWMenu objectCodeMenu = viewMenu.addMenu(sLayoutBundle.getString("menu.component_callbacks"), 
                COMPONENT_CALLBACK_CMDS);
            addObjectCodeMenuItems(objectCodeMenu);

            MWMenu windowCodeMenu = viewMenu.addMenu(sLayoutBundle.getString("menu.figure_callbacks"),
                                                      WINDOW_CALLBACK_CMDS);
            addWindowCodeMenuItems(windowCodeMenu);
        }
        
        MWMenu layoutMenu = menubar.addMenu(sLayoutBundle.getString("menu.layout"), ALL_LAYOUT_CMDS);

        // The returned item is kept so a SnapChanged target can set its check mark when snapping
        // changes.
        MWMenuItem toggleSnapItem = layoutMenu.addMenuItem(sLayoutBundle.getString("menu.snap_to_grid"), TOGGLE_SNAP);

        layoutMenu.addSeparator();
        layoutMenu.addMenuItem(sLayoutBundle.getString("menu.bring_to_front"), MOVE_TO_FRONT, 'F');
        layoutMenu.addMenuItem(sLayoutBundle.getString("menu.send_to_back"), MOVE_TO_BACK, 'B');
        layoutMenu.addMenuItem(sLayoutBundle.getString("menu.bring_forward"), MOVE_FORWARD);
        layoutMenu.addMenuItem(sLayoutBundle.getString("menu.send_backward"), MOVE_BACKWARD);

        fLayoutGrid.addLayoutGridTarget(new SnapChanged(toggleSnapItem));

        MWMenu toolsMenu = menubar.addMenu(sLayoutBundle.getString("menu.tools"));

        // The Run label is formatted with the type name. setState replaces the label when
        // switching to run mode and restores this one on the way back.
        Object[] args = { fWindowName };
        toolsMenu.addMenuItem(MessageFormat.format(sLayoutBundle.getString("menu.run"), args), RUN, 'T');
        toolsMenu.addSeparator();

        toolsMenu.addMenuItem(sLayoutBundle.getString("menu.align_objects"), SHOW_ALIGN_WINDOW);
        toolsMenu.addMenuItem(sLayoutBundle.getString("menu.grid_and_rulers"), SHOW_GRID_WINDOW);
        toolsMenu.addMenuItem(sLayoutBundle.getString("menu.menubar"), SHOW_MENU_EDITOR);
        toolsMenu.addMenuItem(sLayoutBundle.getString("menu.tabeditor"), SHOW_TAB_EDITOR);
        toolsMenu.addSeparator();
        toolsMenu.addMenuItem(sLayoutBundle.getString("menu.gui_options"), APPLICATION_OPTIONS);

        // Add help item for Dashboard and Figure editor
        if ((fType == DASHBOARD_TYPE) || (fType == GOBJECT_TYPE)) {
            // Built directly and appended to the bar. For dashboards the help item is tied to HELP
            // through addCommandSource rather than addMenuItem.
            MWMenu helpMenu = new MWMenu(sLayoutBundle.getString("menu.help"), getCommandCenter());
            if (fType == DASHBOARD_TYPE) {
                MWMenuItem help = new MWMenuItem(sLayoutBundle.getString("menu.dials_and_guages"));
                fCenter.addCommandSource(help, HELP);                    
                helpMenu.add(help);
            }
            else {
                helpMenu.addMenuItem(sLayoutBundle.getString("menu.using_the_LE"), HELP);
            
                helpMenu.addMenuItem(sLayoutBundle.getString("menu_creating_GUIs"), HELP_CREATING_GUIS);
            }
        
            menubar.add(helpMenu);
        }

        return menubar;
    }

    /** 
     * Create the Layout Editor object popup menu.
     *
     * @return a MWMenu 
     */
    private MWMenu buildObjectPopup() {

        // Shown by the layout area for a right-click on an object. Its items reuse the same
        // command IDs as the menu bar, so enabling follows isCommandEnabled.
        MWMenu popup = new MWMenu(sLayoutBundle.getString("popmenu.layout"), getCommandCenter());
       
        popup.addMenuItem(sLayoutBundle.getString("tip.cut"), -203);
        popup.addMenuItem(sLayoutBundle.getString("tip.copy"), -204);
        popup.addMenuItem(sLayoutBundle.getString("tip.paste"), -205);
        popup.addMenuItem(sLayoutBundle.getString("popmenu.clear"), -206);
        popup.addMenuItem(sLayoutBundle.getString("popmenu.duplicate"), DUPLICATE);

        popup.addSeparator();
        popup.addMenuItem(sLayoutBundle.getString("popmenu.bring_to_front"), MOVE_TO_FRONT);
        popup.addMenuItem(sLayoutBundle.getString("popmenu.send_to_back"), MOVE_TO_BACK);

        popup.addSeparator();
        popup.addMenuItem(sLayoutBundle.getString("popmenu.inspect_properties"), INSPECT_THIS);
        popup.addMenuItem(sLayoutBundle.getString("popmenu.browse_objects"), SHOW_BROWSER);
        popup.addMenuItem(sLayoutBundle.getString("popmenu.matlab_editor"), SHOW_CALLBACK_EDITOR);


        // The callback submenu is grouped under ALL_VIEW_CMDS, which isCommandEnabled does not
        // handle and passes to the superclass.
        if (fType == GOBJECT_TYPE) {
            popup.addSeparator();
            MWMenu objectCodeMenu = popup.addMenu(sLayoutBundle.getString("popmenu.view_callbacks"), ALL_VIEW_CMDS);
            addObjectCodeMenuItems(objectCodeMenu);
        }

        return popup;
    }



    /**
     * Each figure callback item is enabled only while nothing is selected, so the window popup and
     * the menu both act on the figure itself.
     */
    private void addWindowCodeMenuItems(MWMenu menu) {
        menu.addMenuItem(sLayoutBundle.getString("popmenu.edit_buttondownfcn"), EDIT_FIGUREBUTTONDOWNFCN);
        menu.addMenuItem(sLayoutBundle.getString("popmenu.edit_closerequestfcn"), EDIT_FIGURECLOSEREQUESTFCN);
        menu.addMenuItem(sLayoutBundle.getString("popmenu.edit_createfcn"), EDIT_FIGURECREATEFCN);
        menu.addMenuItem(sLayoutBundle.getString("popmenu.edit_deletefcn"), EDIT_FIGUREDELETEFCN);
        menu.addMenuItem(sLayoutBundle.getString("popmenu.edit_keypressfcn"), EDIT_FIGUREKEYPRESSFCN);
        menu.addMenuItem(sLayoutBundle.getString("popmenu.edit_resizefcn"), EDIT_FIGURERESIZEFCN);
        menu.addMenuItem(sLayoutBundle.getString("popmenu.edit_windowbuttondonwfcn"), EDIT_WINDOWBUTTONDOWNFCN);
        menu.addMenuItem(sLayoutBundle.getString("popmenu.edit_windowbuttonmotionfcn"), EDIT_WINDOWBUTTONMOTIONFCN);
        menu.addMenuItem(sLayoutBundle.getString("popmenu.edit_windowbuttonupfcn"), EDIT_WINDOWBUTTONUPFCN);
    }

    /**
     * The first item, EDIT_OBJECTCALLBACK, has no case in isCommandEnabled. The other three are
     * enabled only while something is selected.
     */
    private void addObjectCodeMenuItems(MWMenu menu) {
        menu.addMenuItem(sLayoutBundle.getString("popmenu.edit_callback"), EDIT_OBJECTCALLBACK);
        menu.addMenuItem(sLayoutBundle.getString("popmenu.edit_buttondownfcn"), EDIT_OBJECTBUTTONDOWNFCN);
        menu.addMenuItem(sLayoutBundle.getString("popmenu.edit_createfcn"), EDIT_OBJECTCREATEFCN);
        menu.addMenuItem(sLayoutBundle.getString("popmenu.edit_deletefcn"), EDIT_OBJECTDELETEFCN);
    }

    /** 
     * Create the Layout Editor window popup menu.
     *
     * @return a MWMenu 
     */
    private MWMenu buildWindowPopup() {

        // Shown by the layout area for a right-click on empty space. It adds a second snap check
        // item that is kept in sync through its own SnapChanged target.
        MWMenu popup = new MWMenu(sLayoutBundle.getString("popmenu.layout"), getCommandCenter());
       
        popup.addMenuItem(sLayoutBundle.getString("tip.paste"), -205);

        MWMenuItem toggleSnapItem = popup.addMenuItem(sLayoutBundle.getString("popmenu.snap_to_grid"), TOGGLE_SNAP);

        popup.addSeparator();
        popup.addMenuItem(sLayoutBundle.getString("popmenu.run_window"), RUN);

        popup.addSeparator();

        // The options item and its separator appear only when the appearance code is not 0.
        if (PlatformInfo.getAppearance() != 0) {
            popup.addMenuItem(sLayoutBundle.getString("popmenu.options"), APPLICATION_OPTIONS);
            popup.addSeparator();
        }

        popup.addMenuItem(sLayoutBundle.getString("popmenu.inspect_properties"), INSPECT_THIS);
        popup.addMenuItem(sLayoutBundle.getString("popmenu.browse_objects"), SHOW_BROWSER);
        popup.addMenuItem(sLayoutBundle.getString("popmenu.matlab_editor"), SHOW_CALLBACK_EDITOR);

        if (fType == GOBJECT_TYPE) {
            popup.addSeparator();
            MWMenu objectCodeMenu = popup.addMenu(sLayoutBundle.getString("popmenu.view_callbacks"), ALL_VIEW_CMDS);
            addWindowCodeMenuItems(objectCodeMenu);
        }

        // The layout grid now has two snap targets, this one and the menu bar's, and both are
        // updated on every change.
        fLayoutGrid.addLayoutGridTarget(new SnapChanged(toggleSnapItem));

        return popup;
    }

    /**
     * Return the editor insets.
     * @return Insets the insets
     */
    public Insets getInsets() {

        // With appearance code 1, the 2-pixel inset leaves room for the bevel frame that paint
        // draws around the panel edge.
        if (PlatformInfo.getAppearance() == 1) {
            return new Insets(2, 2, 2, 2);
        }
        else {
            return super.getInsets();
        }
    }

    /**
     * Paint the Layout Editor, with a bevel frame in appearance 1.
     * @param g the Graphics object
     */
    public void paint(Graphics g) {

        super.paint(g);

        // Drawn after the children so the bevel sits on top, using the full panel size that
        // getInsets reserved.
        if (PlatformInfo.getAppearance() == 1) {
            Dimension size = getSize();
            Decorations.drawBevelFrame(g, 0, 0, size.width, size.height);
        }
    }

    //
    // COMMANDS 
    // These are handled in the editor itself.
    //
    public void doCommand(int id) {

        // Handles the file, view, undo, run, help and MRU commands that this editor owns. Any
        // other ID goes to the superclass.
        switch (id) {
            case -101: // New
                doNew();
            break;
            case -102: // Open
                doOpen();
            break;
            case -103: // Close
                closeWindow();
            break;
            case -104: // Save
                doSave();
            break;
            case -105: // Save As
                doSaveAs();
            break;
            case -109: // Print
                doPrint();
            break;
            case INSPECT_THIS:
                // When nothing is selected, the document bean is selected first so the inspector
                // has something to show.
                if (!fLayoutArea.hasSelection()) {
                    Object[] beans = new Object[] {getBean()};
                    ObjectRegistry.getLayoutRegistry().setSelected(beans, true);
                }
                Inspector.activateInspector();
            break;
            case SHOW_INSPECTOR:
                Inspector.activateInspector();
            break;
            case PREFERENCES:
                doPreferences();
            break;
            case GUI_EXPORT:
                doExport();
            break;
            case SHOW_BROWSER:
                ObjectBrowser.activateObjectBrowser();            
            break;
            case SHOW_ALIGN_WINDOW:
                showAlignmentWindow();
            break;
            case SHOW_GRID_WINDOW:
                showGridDlgWindow();
            break;
            case SHOW_CALLBACK_EDITOR:
                showCallbackEditor();
            break;
            case TOGGLE_SNAP:
                toggleSnap();
            break;
            case -201: // Undo
                // The undo manager is only used when it is not already busy. finish is called here
                // only when the undo removed the figure (fHandle became null); otherwise the
                // transaction begun here stays open after this method returns.
                if (fUndoManager != null && !fUndoManager.isBusy()) {
                    fUndoManager.begin();
                    ((UndoManager) fUndoManager).undo();
                    // fHandle is set to null when an undo deletes a figure.
                    if (fHandle == null) {
                        fUndoManager.finish();
                    }
                }
            break;
            case -202: // Redo
                if (fUndoManager != null && ! fUndoManager.isBusy()) {
                    fUndoManager.begin();
                    ((UndoManager) fUndoManager).redo();
                    if (fHandle == null) {
                        fUndoManager.finish();
                    }
                } 
            break;
            case APPLICATION_OPTIONS:
                if (fHandle != null) {
                    LayoutLooper.applicationOptions(fHandle);
                }
            break;
            case SHOW_MENU_EDITOR: 
                showMenuEditor();
            break;
            case SHOW_TAB_EDITOR: 
                showTabEditor();
            break;
            case RUN:
                // For figures, RUN asks MATLAB to activate the figure and disables RUN until
                // ActivateCompleted clears the flag. Without a handle, each RUN toggles layout and
                // run mode locally.
                if (fHandle != null) {
                    LayoutLooper.activateFigure(fHandle, new ActivateCompleted());
                    setCurrentlyRunning(true);
                }
                else {
                    setState(! fState);
                }
            break;
            case SELECTION_CHANGED:
                selectionChanged();
            break;
            case CONTENT_CHANGED:
                contentChanged(null);
            break;
            case MAKE_CONNECTION:
                makeConnection(); 
            break;
            case HELP:
                // Help is dispatched by type. A standard editor issues nothing, and
                // isCommandEnabled keeps HELP disabled for that type anyway.
                if (fType == DASHBOARD_TYPE)
                    LayoutLooper.requestEval(kDialsHelpString);
                else if (fType == GOBJECT_TYPE)
                    LayoutLooper.executeInM("helpUsingLayout");
            break;
            case HELP_CREATING_GUIS:
                LayoutLooper.executeInM("helpCreatingGUIs");
            break;

            case OPEN_MRU01:
            case OPEN_MRU02:
            case OPEN_MRU03:
            case OPEN_MRU04:
            case OPEN_MRU05:
            case OPEN_MRU06:
            case OPEN_MRU07:
            case OPEN_MRU08:
            case OPEN_MRU09:

                // All nine MRU IDs share one handler, which converts the ID into a list position.
                doOpenMRU(id);
            break;
            default: 
                super.doCommand(id);
            break;
        }

    }

    public boolean isCommandEnabled(int id) {

        // Called by the command center after each updateCommand. Undo and Redo need a manager that
        // has a step and is not busy. Save needs the dirty flag, figure tools need a handle, and
        // grouped menus need layout mode.
        switch(id) {
            case -202: // Redo
                if (fUndoManager == null 
                    || !((UndoManager) fUndoManager).canRedo()
                    || fUndoManager.isBusy()) {
                    return false;
                }
                return true;
            case -201: // Undo
                if (fUndoManager == null 
                    || !((UndoManager) fUndoManager).canUndo()
                    || fUndoManager.isBusy()) {
                    return false;
                }
                return true;
            case -101: // New
            case -102: // Open
            case -103: // Close
            case -105: // Save As
            case PREFERENCES:    
            case INSPECT_THIS:    
            case SHOW_ALIGN_WINDOW:    
            case -109: // Print
            case SHOW_INSPECTOR:    
            case SHOW_BROWSER:    
            case SHOW_GRID_WINDOW:    
                return true;
            case -104: // Save
                // Save is enabled only while fDirty is set, so setDirty and writeCompleted must
                // call updateCommand(-104) for the button to follow.
                return (fDirty);
            case GUI_EXPORT:
                return (fHandle != null);
            case SHOW_MENU_EDITOR:
            case SHOW_TAB_EDITOR:
                return (fHandle != null);
            case EDIT_WINDOWBUTTONDOWNFCN:      
            case EDIT_WINDOWBUTTONMOTIONFCN:    
            case EDIT_WINDOWBUTTONUPFCN:        
            case EDIT_FIGUREBUTTONDOWNFCN:      
            case EDIT_FIGURECLOSEREQUESTFCN:    
            case EDIT_FIGURECREATEFCN:          
            case EDIT_FIGUREDELETEFCN:          
            case EDIT_FIGURERESIZEFCN:          
            case EDIT_FIGUREKEYPRESSFCN:          
            case WINDOW_CALLBACK_CMDS:          
                // Enabled only with an empty selection, so figure callbacks never run while an
                // object is picked.
                return (!fLayoutArea.hasSelection());           
            case EDIT_OBJECTBUTTONDOWNFCN:       
            case EDIT_OBJECTCREATEFCN:         
            case EDIT_OBJECTDELETEFCN:         
            case COMPONENT_CALLBACK_CMDS:         
                return (fLayoutArea.hasSelection());           
            case ALL_LAYOUT_CMDS: 
            case ALL_EDIT_CMDS: 
                // Menus registered under these group IDs are disabled in run mode; setState
                // refreshes both after switching.
                return (! fState);
            case RUN: 
                return (!fCurrentlyRunning);
            case SHOW_CALLBACK_EDITOR:
                // Requires a loaded figure and layout options in M-file mode. setLayoutOptions
                // refreshes this entry after changing the options.
                return ((fHandle != null) && fLayoutArea.getLayoutOptions().isMfileMode());
            case HELP:
                // Requires both a dashboard or figure editor and an available MATLAB loop, so a
                // standalone run keeps Help disabled.
                return ((fType == DASHBOARD_TYPE || fType == GOBJECT_TYPE) && LayoutLooper.isAvailable());
            case OPEN_MRU01:
                return true;
            case OPEN_MRU02:
                return true;
            case OPEN_MRU03:
                return true;
            case OPEN_MRU04:
                return true;
            case OPEN_MRU05:
                return true;
            case OPEN_MRU06:
                return true;
            case OPEN_MRU07:
                return true;
            case OPEN_MRU08:
                return true;
            case OPEN_MRU09:
                return true;
        }

        // IDs not listed above, including EDIT_OBJECTCALLBACK and the menu group ALL_VIEW_CMDS,
        // are decided by the superclass.
        return super.isCommandEnabled(id);
    }


    public Frame getFrame() {
        return fEditorFrame;
    }

     public boolean getDirty() {
        return fDirty;
    }

    private void markDirty() {
        setDirty(true);
    }

    /**
     * Refreshes Save only when the flag actually changes. Repeated markDirty calls during a drag
     * cost nothing after the first.
     */
    public void setDirty(boolean value) {
        boolean oldValue = fDirty;
        fDirty = value;

        if (fDirty != oldValue) {
            fCenter.updateCommand(-104);
        }
    }

    /** Indicates that a GUI application has been activated and is running. */
    public boolean isCurrentlyRunning() {
        return fCurrentlyRunning;
    }

    /**
     * Refreshes RUN only on a change, so isCommandEnabled disables the command while the figure is
     * active.
     */
    public void setCurrentlyRunning(boolean currentlyRunning) {
        boolean oldValue = fCurrentlyRunning;
        fCurrentlyRunning = currentlyRunning;

        if (fCurrentlyRunning != oldValue) {
            fCenter.updateCommand(RUN);
        }
    }

    protected final LayoutArea getLayoutArea() {
        return fLayoutArea;
    }

    protected final RuntimeArea getRuntimeArea() {
        return fRuntimeArea;
    }

    /**
     * Construct the Align Window.
     */
    private void buildAlignmentWindow() {

        // Placed 8 pixels right of the editor at its top edge, then pushed back on screen. For
        // example, with an editor at x=400, width 600, frame width 200 and screen width 1024:
        // right=1008, and 1208 exceeds 1020, so right becomes 820 and y moves down 4.
        fAlignToolbar = new AlignToolbar(fLayoutArea);
        
        fAlignmentFrame = new MWFrame(fAlignToolbar.getWindowTitle());
        fAlignmentFrame.setName(fEditorFrame.getTitle() + " " + fAlignToolbar.getName());

        fAlignmentFrame.setResizable(false);

        fAlignmentFrame.add("Center", fAlignToolbar);
        fAlignmentFrame.addWindowListener(new MWWindowHider(fAlignToolbar));
        fAlignmentFrame.setContentSize(fAlignToolbar.getPreferredSize());

        // Pop up on top right
        Rectangle editorbounds = fEditorFrame.getBounds();
        Dimension screen = Toolkit.getDefaultToolkit().getScreenSize();

        Dimension size = fAlignmentFrame.getSize();
        int right = editorbounds.x + editorbounds.width + 8;
        int y = editorbounds.y;

        if (right + size.width > (screen.width - 4)) {
            right -= (right + size.width) - (screen.width - 4);
            y += 4;
        }

        fAlignmentFrame.setLocation(right, y);
    } 

    /** Construct the Grid & Rulers Window.
     */
    private void buildGridDlgWindow() {

        fGridDialog = new GridDialog(fLayoutArea);
        
        fGridFrame = new MWFrame(fGridDialog.getWindowTitle());
        fGridFrame.setName(fEditorFrame.getTitle() + " " + fGridDialog.getName());

        fGridFrame.setResizable(false);

        fGridFrame.add("Center", fGridDialog);

        fGridFrame.addWindowListener(new MWWindowHider(fGridDialog));

        // Four extra pixels of width are added to the dialog's preferred size before it becomes
        // the frame content.
        Dimension size = fGridDialog.getPreferredSize();
        size.width += 4;
        fGridFrame.setContentSize(size);

        // Pop up on top right
        Rectangle editorbounds = fEditorFrame.getBounds();
        Dimension screen = Toolkit.getDefaultToolkit().getScreenSize();

        size = fGridFrame.getSize();
        int right = editorbounds.x + editorbounds.width + 8;
        int y = editorbounds.y;

        if (right + size.width > screen.width - 4) {
            right -= (right + size.width) - (screen.width - 4);
            y += 4;
        }

        fGridFrame.setLocation(right, y);
    } 

    /** Construct the Tab Order Window.
     */
    private void buildTabEditorWindow() {

        // Unlike the alignment and grid frames, this frame stays resizable. It uses the same
        // right-of-editor placement and screen clamp.
        fTabEditor = new TabOrderEditor(fLayoutArea);        
        fTabFrame = new MWFrame(fTabEditor.getWindowTitle());
        fTabFrame.setName(fEditorFrame.getTitle() + " " + fTabEditor.getName());

        fTabFrame.setResizable(true);

        fTabFrame.add("Center", fTabEditor);

        fTabFrame.addWindowListener(new MWWindowHider(fTabEditor));

        Dimension size = fTabEditor.getPreferredSize();
        size.width += 4;
        fTabFrame.setContentSize(size);

        // Pop up on top right
        Rectangle editorbounds = fEditorFrame.getBounds();
        Dimension screen = Toolkit.getDefaultToolkit().getScreenSize();

        size = fTabFrame.getSize();
        int right = editorbounds.x + editorbounds.width + 8;
        int y = editorbounds.y;

        if (right + size.width > screen.width - 4) {
            right -= (right + size.width) - (screen.width - 4);
            y += 4;
        }

        fTabFrame.setLocation(right, y);
    } 

    /**
     * Built on first use and reused afterwards. closeWindow disposes it together with the editor.
     */
    private void showAlignmentWindow() {

        if (fAlignmentFrame == null) {
            buildAlignmentWindow();
        }

        if (fAlignmentFrame != null && fLayoutArea != null) {
            // When PlatformInfo.isMicrosoftVM is true, the frame is hidden and shown again instead
            // of relying on a single setVisible(true) on an already visible frame, the same
            // approach toFront uses.
            if (PlatformInfo.isMicrosoftVM())
                fAlignmentFrame.setVisible(false);
            fAlignmentFrame.setVisible(true);
        }
    }

    private void showGridDlgWindow() {

        if (fGridFrame == null) {
            buildGridDlgWindow();
        }

        if (fGridFrame != null && fLayoutArea != null) {

            // The grid dialog is reloaded from the layout area only when it is coming up from
            // hidden. An open dialog keeps whatever the user has entered.
            if (!fGridFrame.isVisible()) {
                fGridDialog.updateState();
            }

            if (PlatformInfo.isMicrosoftVM())
                fGridFrame.setVisible(false);
            fGridFrame.setVisible(true);
        }
    }

    /**
     * Reads and writes the shared LayoutGrid. Its targets then update both snap check items, so
     * nothing here touches the menus.
     */
    private void toggleSnap() {
        setSnap(!getSnap());
    }

    boolean getSnap() {
        return fLayoutGrid.getSnapToGrid();
    }

    void setSnap(boolean snap) {
        fLayoutGrid.setSnapToGrid(snap);
    }

    /**
     * When PlatformInfo.isMicrosoftVM is true, the editor is brought forward by hiding and
     * re-showing the frame; elsewhere toFront is used.
     */
    public void toFront() {

        // Bring the Layout Editor to the front
        if (PlatformInfo.isMicrosoftVM()) {
            fEditorFrame.setVisible(false);
            fEditorFrame.setVisible(true);
        }
        else {
            fEditorFrame.toFront();
        }
    }
 
    /**
     * Forwards every argument, including the two unused ones, to the layout area's external add.
     */
    public final void addBean(Object object, int x, int y, int ignored, int ignored2) {
        fLayoutArea.addBeanExternal(object, x, y, ignored, ignored2);
    }

    public final String[] getComponentNames() {
        return fLayoutArea.getComponentNames();
    }

    public final Object getComponentByName(String name) {
        return fLayoutArea.getComponentByName(name);
    }

    /**
     * Hands back a new File built from the stored path, or null for an untitled document, so
     * callers never receive fFile itself.
     */
    public File getFile() {
        File file;
        if (fFile != null) {
            file = new File(fFile.getPath());
        }
        else {
            file = null;
        }

        return file;
    }

    /**
     * Synchronized with removeFileListener, which sets the vector back to null once it is empty.
     * The vector is created again on the next add.
     */
    public synchronized void addFileListener(FileListener listener) {
        if (fFileListeners == null) {
            fFileListeners = new Vector();
        }
        fFileListeners.addElement(listener);
    }

    /**
     * Tells listeners about a change of backing file. The paths are read once, and each listener
     * gets its own File objects; a null old or new file is passed as null.
     */
    private void fireFileEvent(File oldFile) {
        if (fFileListeners != null) {
            Enumeration listeners = fFileListeners.elements();

            String oldPath = null;
            if (oldFile != null) {
                oldPath = oldFile.getPath();
            }

            String newPath = null;
            if (fFile != null) {
                newPath = fFile.getPath();
            }

            while (listeners.hasMoreElements()) {
                FileListener current = (FileListener)listeners.nextElement();
                File oldFileCopy;

                if (oldPath != null) {
                    oldFileCopy = new File(oldPath);
                }
                else {
                    oldFileCopy = null;
                }

                File newFileCopy;
                if (newPath != null) {
                    newFileCopy = new File(newPath);
                }
                else {
                    newFileCopy = null;
                }
                current.fileChanged(new FileEvent(this, oldFileCopy, newFileCopy));
            }

        }
    }

    /**
     * Notify the registry that the document bean changed
     */
    void fireObjectChangedEvent() {
        // Tells the layout object registry that the document bean changed. For a figure editor
        // before completed runs, the array holds null.
        Object[] beans = new Object[] {getBean()};
        ObjectRegistry.getLayoutRegistry().change(beans);
    }

    /** 
     * Return the label for this component
     */
    public String getBrowserLabel() {
        return getDocumentName();
    }

    /**
     * For example, a runtime name "panel" in a dashboard gives "panel.dash". When the loaded file
     * had no extension, fNoExtension leaves the name bare.
     */
    public String getDocumentName() {
        if (fNoExtension) {
            return fRuntimeArea.getName();
        }
        else {
            return fRuntimeArea.getName() + getExtension();
        }
    }

    public String getRuntimeName() {
        return fRuntimeArea.getName();
    }

    /** Returns appropriate document extension */
    private String getExtension() {

        // Standard and unknown types fall to the default, so any type code other than 1 or 2 saves
        // with the .gui extension.
        String extension;

        switch (fType) {
            case DASHBOARD_TYPE:
                extension = kDashboardExtension;
            break;
            case GOBJECT_TYPE:
                extension = kFigureExtension;
            break;
            case STANDARD_TYPE:
            default:
                extension = kStandardExtension;
            break;	
        }
        return extension;
    }

    /**
     * In run mode the title is the runtime title, or the name when that title is empty. In layout
     * mode it is built from the file or name plus the runtime title. For example, file panel.gui,
     * short path, extension hidden and title "Demo" gives "panel [Demo]".
     */
    private void updateTitle() {
        String title = null;

        if (fState) {
            String runtitle = fRuntimeArea.getTitle();

            if ((runtitle != null) && (!runtitle.equals(""))) {
                title = runtitle;
            } else {
                title = fRuntimeArea.getName();
            }
        }
        else {
            if (fFile != null) {
                if (fShowFullPath) {
                    title = StringUtils.fromJavaPath(fFile.getAbsolutePath());
                }
                else {
                    title = StringUtils.xlate(fFile.getName());
                }

                // Cuts at the last dot, so a full path such as "/a.b/panel" with no extension
                // loses ".b/panel". Names without a dot are unchanged.
                if (!fShowExtension) {
                    int lastDot = title.lastIndexOf(".");
                    if (lastDot != -1) {
                        title = title.substring(0, lastDot);
                    }
                }
            }
            else {
                if (fNoExtension == false && fShowExtension) {
                    title = fRuntimeArea.getName() + getExtension();
                }
                else {
                    title = fRuntimeArea.getName();
                }
            }

            String runtitle = fRuntimeArea.getTitle();
            if ((runtitle != null) && (!runtitle.equals(""))) {
                title = title + " " + "[" + runtitle + "]";
            }
        }

        // The frame title is written only when it differs, which avoids redundant updates on every
        // name or title notification.
        if (!title.equals(fEditorFrame.getTitle())) {
            fEditorFrame.setTitle(title);
        }
    }

    /**
     * Notification that the name changed for the document object
     */
    void nameChanged() {

        // Renaming the document breaks its link to the file. For example, with file a.gui and a
        // new name "b", getDocumentName gives "b.gui", so fFile is cleared and the next doSave of
        // a non-figure document goes through doSaveAs.
        if (fFile != null) {
            String xlate = StringUtils.xlate(fFile.getName());
            if (xlate.equals(getDocumentName()) == false) {
                fFile = null;
                fNoExtension = false;
            }
        }

        updateTitle();
    }

    /**
     * Notification that the title changed for the document object
     */
    void titleChanged() {
        updateTitle();
    }

    String getTitle() {
        return fRuntimeArea.getTitle();
    }

    void setTitle(String title) {
        fRuntimeArea.setTitle(title);
    }

    /**
     * Drops the vector once it is empty, so fireFileEvent treats "no listeners" and "never had
     * listeners" the same way.
     */
    public synchronized void removeFileListener(FileListener listener) {

        if (fFileListeners != null) {
            fFileListeners.removeElement(listener);
            if (fFileListeners.size() == 0) {
                fFileListeners = null;
            }
        }
    }

    // UNDO MANAGER LISTENER

    public void dirtyStateChanged(UndoEvent event) {}

    /**
     * Both callbacks refresh Undo and Redo together, because isCommandEnabled checks busy state
     * and availability for each.
     */
    public void undoabilityChanged(UndoEvent event) {

        updateUndoRedoCommand();
    }

    public void redoabilityChanged(UndoEvent event) {

        updateUndoRedoCommand();
    }


    void updateUndoRedoCommand() {

        // Redo is refreshed before Undo. Each call makes the command center ask isCommandEnabled
        // again.
        fCenter.updateCommand(-202); // Redo
        fCenter.updateCommand(-201); // Undo
    }

    /**
     * Closes with the unsaved-changes prompt. It returns 1 when the user cancels or the save
     * fails, and 0 once closed.
     */
    public int closeWindow() {
        return closeWindow(0);
    }

    // Pass checkDirty != 0 to close without asking to save changes
    public int closeWindow(int checkDirty) {

        // With checkDirty 0 the user may cancel, and a failed save through doSave also returns 1.
        // Any nonzero checkDirty, as used on a read failure, skips the prompt entirely.
        if (checkDirty == 0 && checkIfDirty() == CANCEL) {
            return 1;
        }

        // The tab editor is closed before its frame is disposed. Only windows that were ever built
        // are non-null, so unused helpers are skipped.
        if (fTabEditor != null) {
            fTabEditor.closeWindow();
            fTabFrame.dispose();
        }

        // Hiding comes first because hideWindow unregisters the beans and the document, which
        // needs the layout area's services still in place.
        hideWindow();

        fLayoutArea.removeServices();

        if (fGridFrame != null) {
            fGridFrame.dispose();
        }

        if (fAlignmentFrame != null) {
            fAlignmentFrame.dispose();
        }

        if (fConnectDialog != null) {
            fConnectDialog.dispose();
        }

        if (fMenuEditor != null) {
            fMenuEditor.closeWindow();
        }

        if (fEditorFrame != null) {
            fEditorFrame.dispose();
        }

        if (fPrefListener != null) {
            Prefs.removeListener(fPrefListener);
        }

        // The MATLAB figure is deleted last among document resources, and fHandle is cleared so
        // later handle-based commands see no figure.
        if (fHandle != null) {
            LayoutLooper.deleteFigure(fHandle);
            fHandle = null;
        }

        removeFromLayoutEditorList(this);

        // The browser and inspector are closed only if they were closed when this editor was built
        // and are open now. Each flag is cleared so a second close does nothing.
        if (fObjBrowserFromLayout && ObjectBrowser.isObjectBrowserOpen()) {
           ObjectBrowser.getObjectBrowser().closeWindow();
           fObjBrowserFromLayout = false;
        }
       
        if (fInspectorFromLayout && Inspector.isInspectorOpen()) {
           Inspector.getInspector().closeWindow();
           fInspectorFromLayout = false;
        }

        return 0;
    }

    /**
     * Check if we are dirty and prompt user to save or cancel
     *
     * @return 1 if the user cancelled or the save failed, 0 otherwise
     */
    private int checkIfDirty() {

        // Asks only when fDirty is set; a clean document returns 0 without a dialog.
        int result = 0;

        if (fDirty) {
            Object[] args = { getDocumentName() };
            String msg = MessageFormat.format(sLayoutBundle.getString("question.savechangestofile"), args);
            int buttonLayout;

            // The button layout passed to the alert depends on the appearance code; the reply
            // codes checked below do not change with it.
            if (PlatformInfo.getAppearance() == 0) {
                buttonLayout = 5;
            }
            else {
                buttonLayout = 4;
            }

            MWAlert alert = new MWAlert(fEditorFrame, sLayoutBundle.getString("alert.matlab_layout_editor"), msg, buttonLayout);

            int reply = alert.getReply();
            alert.dispose();
            alert = null;

            // Any reply other than 2 or 3 leaves result at 0, so the close goes ahead without
            // saving.
            if (reply == 2) {
                // Cancel
                result = 1;
            }
            else if (reply == 3) {
                // Save and return result of save
                result = doSave();
            }
        }

        return result;
    }

    /**
     * Called as the frame gains or loses activation. Command center and palette activation follow
     * it only under the appearance and vendor check, while the ruler trackers always follow it.
     */
    public void setActive(boolean active) {

        fActive = active;

        if (PlatformInfo.getAppearance() == 0 && PlatformInfo.getVendor() != 1) {
            fCenter.setActive(fActive);
            fToolPalette.setEnabled(fActive);
        }

        ((MWRuler) fLayoutArea.getHRuler()).setShowTracker(fActive);
        ((MWRuler) fLayoutArea.getVRuler()).setShowTracker(fActive);

        // On deactivation, focus and paste state are left alone.
        if (fActive == false)
            return; 

        // Focus the visible area & update paste
        if (fState == LAYOUT_MODE) {
            fLayoutArea.requestFocus();
        }
        else {
            fRuntimeArea.requestFocus();
        }

        // The clipboard may have changed in another editor, so Paste is recomputed on every
        // activation from the shared layout clipboard.
        fCenter.setCommandEnabled(-205, LayoutArea.canPaste());
        
    }

    public String getShortName() {
        return fRuntimeArea.getName();
    }

    public String getLongName() {
        return getShortName();
    }

    /**
     * Does nothing for a frame that is missing or already visible, so sOpenCount counts each
     * editor at most once per show.
     */
    public void showWindow() {

        if (fEditorFrame != null && !fEditorFrame.isVisible()) {
            register();
            fEditorFrame.setVisible(true);
            sOpenCount++;
        }
    }

    /**
     * Non-figure documents register their runtime area at show time. Figure documents register
     * fBean in completed, once MATLAB has created it.
     */
    private void register() {

        // For GObject type, registration is deferred
        // until the figure has been created.
        if (fType != GOBJECT_TYPE) {
            registerObject(fRuntimeArea);
        }

        WindowRegistry.getRegistry().register(this);
    }

    /**
     * The layout area's beans are unregistered before the document bean, and the window registry
     * is left last. A figure that never loaded has no bean, so only the window entry is removed.
     */
    private void unregister() {

        // Beans first
        fLayoutArea.unregisterAll();
        Object bean = getBean();

        // Nothing to unregister if figure not loaded
        if (bean != null) {
            // Document
            unregisterObject(bean);
        }

        WindowRegistry.getRegistry().unregister(this);
    }

    /**
     * The bean is registered and then selected, so the inspector and browser show the newly opened
     * document. The layout area's own beans are registered after it.
     */
    private void registerObject(Object obj) {

        Object[] beans = new Object[] {obj};

        ObjectRegistry.getLayoutRegistry().register(beans, null, -1, null, true);

        // Select the newly opened document
        ObjectRegistry.getLayoutRegistry().setSelected(beans, true);
        
        fLayoutArea.registerAll();
    }
    
    /**
     * The selection is cleared only when the bean is currently selected in the layout registry.
     */
    private void unregisterObject(Object bean) {

        // Unregister the bean
        Object[] beans = new Object[] {bean};

        ObjectRegistry.getLayoutRegistry().unregister(beans);

        // Drop it from the selection as well
        if (ObjectRegistry.getLayoutRegistry().isSelected(bean)) {
            ObjectRegistry.getLayoutRegistry().setSelected(beans, false);
        }
    }

    /**
     * After the options change, the callback editor entry is re-evaluated, because
     * isCommandEnabled depends on the M-file mode in these options.
     */
    public void setLayoutOptions(Object [] layoutOptions, Object[] extraOptions) {

        fLayoutArea.setLayoutOptions(layoutOptions, extraOptions);

        // Callback editor availability depends on the options
        fCenter.updateCommand(SHOW_CALLBACK_EDITOR);
    }
             

    /**
     * For figures this is null until completed stores the root object. Callers such as unregister
     * check for that.
     */
    private Object getBean() {

        if (fType != GOBJECT_TYPE) {
            return fRuntimeArea;
        }
        else if (fBean != null) {
            return fBean;
        }

        return null;
    }

    /**
     * When the last visible editor hides, the cascade returns to 20,60 and the counter is clamped
     * at zero, so the next untitled editor starts at the corner again.
     */
    public void hideWindow() {

        if (fEditorFrame != null && fEditorFrame.isVisible()) {
            sOpenCount--;
            if (sOpenCount <= 0) {
                sOpenCount = 0;
                sHorizontalLocation = INITIAL_HORIZONTAL_LOCATION;
                sVerticalLocation = INITIAL_VERTICAL_LOCATION;
            }
            fEditorFrame.setVisible(false);
            unregister();
        }
    }

    // MRU COMMANDS

    protected void doOpenMRU(int cmd) {
        // The path is opened with the figure type by default; openLayoutEditor switches the type
        // when the name ends in a dashboard or figure extension. A null result, meaning the file
        // is missing, shows the two-part not-found message.
        String fullPath = LayoutMRUFiles.getItem(cmd - OPEN_MRU01 + 1);

        if (LayoutEditor.openLayoutEditor(fullPath) == null)  {
            String mesage = fullPath + "\n" + sLayoutBundle.getString("layoutmru.filenotexist1")
                                        + "\n" + sLayoutBundle.getString("layoutmru.filenotexist2");
            new MWAlert(fEditorFrame, "GUIDE", mesage, 1);
        }
    }

    //
    // FILE COMMANDS
    //

    /**
     * Call the New command
     */
    protected void doNew() {
        // Only figure editors react: MATLAB builds a new layout from the current handle. For other
        // types New does nothing.
        if (fType == GOBJECT_TYPE) {
            LayoutLooper.executeInM("newLayout", fHandle);
        }

    }

    /**
     * Call the Open command
     */
    protected void doOpen() {

        // Non-figure documents get a file dialog filtered to this editor's extension, unless the
        // LayoutAllFiles preference asks for all files. A cancelled dialog returns a null file and
        // opens nothing.
        if (fType == GOBJECT_TYPE) {
            LayoutLooper.executeInM("openFigure");
        }
        else {
            MWFileFilter filter = null;
            if (Prefs.getBooleanPref("LayoutAllFiles", false) == true)
                filter = new MWFileFilter();
            else
                filter = new MWFileFilter(getExtension());

            MWFileDialog dlg = new MWFileDialog(fEditorFrame, sLayoutBundle.getString("frame.open_file"),
                                                0, filter);
            dlg.show();

            String directory = dlg.getDirectory();
            String file = dlg.getFile();

            if (file != null) {
                LayoutEditor.openLayoutEditor(new File(directory, file), fType);
            }
        }
    }

    /**
     * Call the Save command
     */
    protected int doSave() {

        // For figures the save is delegated to MATLAB and 0 is returned immediately. Other
        // documents use Save As when untitled and return 1 on failure.
        int result = 0;

        if (fType == GOBJECT_TYPE) {
            LayoutLooper.executeInM("save", fHandle);
        }
        else {
            if (fFile == null) {
                result = doSaveAs();
            }
            else {
                result = writeDocumentToFile(fFile);
            }
        }

        return result;
    }

    /**
     * Accepts a letter followed by letters, digits or underscores. For example "a1_b" passes,
     * while "1ab", "my-gui" and "" fail. Character.isLetter also accepts non-ASCII letters.
     */
    private static boolean isValidMatName(String name) {

        int length = name.length();
        if (length == 0) {
            return false;
        }

        if (!Character.isLetter(name.charAt(0))) {
            return false;
        }

        boolean valid = true;
        for (int i = 1; i < length && valid; i++) {
            char current = name.charAt(i);
            if (!Character.isLetter(current) && !Character.isDigit(current) && (current != '_')) {
                valid = false;
            }
        }

        return valid;
    }

    /**
     * Call the MATLAB export command
     */
    protected int doExport() {

            // Runs the MATLAB export on the current handle and always reports 0, because the
            // outcome arrives asynchronously.
            LayoutLooper.executeInM("export", fHandle);
        return 0;
    }

    /**
     * Call the Save As command
     */
    protected int doSaveAs() {

        // Figures delegate Save As to MATLAB. For other documents, a cancel, an invalid name or a
        // collision returns 1 without writing.
        if (fType == GOBJECT_TYPE) {
            LayoutLooper.executeInM("saveAs", fHandle);
            return 0;
        }

        int result = 0;

        String extension = getExtension();
        MWFileDialog dlg = new MWFileDialog(fEditorFrame, sLayoutBundle.getString("frame.save_as"),
                                            1, new MWFileFilter(extension));
        dlg.setFile(fRuntimeArea.getName() + extension);
        dlg.show();

        String directory = dlg.getDirectory();
        String file = dlg.getFile();

        if (file == null) {
            return 1;
        }

        // For example, with extension .gui, "panel.gui" gives identifier "panel" and is used as
        // typed, while "panel" becomes "panel.gui". "a.gui.gui" gives "a.gui", which then fails
        // the identifier check.
        String identifier = file;
        boolean addExtension = false;

        if (file.endsWith(extension)) {
            int index = file.lastIndexOf(extension);
            identifier = file.substring(0, index);
        }
        else {
            addExtension = true;
            file = file + extension;
        }

        // The name must be a valid MATLAB identifier
        if (!isValidMatName(identifier)) {
            Object[] args = {identifier};
            String msg = MessageFormat.format(sLayoutBundle.getString("question.error.notavalididentifier"), args);
            MWAlert filenameAlert = new MWAlert(fEditorFrame, sLayoutBundle.getString("alert.matlab_layout_editor"),
                                                msg,  1);
            filenameAlert.dispose();
            filenameAlert = null;
            return 1;
        }

        File updated = new File(directory, file);

        // The existence check runs only when this method appended the extension, because the user
        // never saw that final name in the dialog.
        if (addExtension && updated.exists()) {
            Object[] args = {file};
            String msg = MessageFormat.format(sLayoutBundle.getString("alert.filealreadyexists"), args);
            MWAlert alert = new MWAlert(fEditorFrame, sLayoutBundle.getString("alert.matlab_layout_editor"), 
                                        msg, 1);
            alert.dispose();
            alert = null;
            return 1;
        }
        else {
            result = writeDocumentToFile(updated);
        }

        return result;
    }

    /**
     * Call the Print command
     */
    private void doPrint() {

        // Prints whichever area is visible: the runtime area in run mode, otherwise the layout
        // area with its editing marks.
        Component comp = null;
        if (fState) {
            comp = fRuntimeArea;
        }
        else {
            comp = fLayoutArea;
        }

        PrintJob job = getToolkit().getPrintJob(fEditorFrame, getDocumentName(), null);
        if (job == null) {
            return;
        }

        Graphics g = job.getGraphics();
        g.setFont(comp.getFont());

        Dimension pageDim = job.getPageDimension();
        Dimension size = comp.getSize();

        // Center the document on the page
        int xOffset = 0;
        int yOffset = 0;

        // Centers when the component is smaller than the page. For example, a 560 by 420 area on a
        // 612 by 792 page gives offsets 26 and 186. A larger dimension stays at 0 and prints from
        // the top-left corner.
        if (size.width < pageDim.width) {
            xOffset = (pageDim.width - size.width) / 2;
        }

        if (size.height < pageDim.height) {
            yOffset = (pageDim.height - size.height) / 2;
        }

        if (xOffset != 0 || yOffset != 0) {
            g.translate(xOffset, yOffset);
        }

        // Draws a one-pixel border just outside the component's bounds, around the printed area.
        g.drawRect(-1, -1, size.width + 1, size.height + 1);

        // On platform code 1 the clip is set to a very large rectangle; elsewhere it is limited to
        // the component's own size.
        if (PlatformInfo.getPlatform() == 1) {
            g.setClip(-16000, -16000, 32000, 32000);
        }
        else {
            g.setClip(0, 0, size.width, size.height);
        }

        comp.print(g);
        g.dispose();
        g = null;

        job.end();
    } 

    /**
     * Resource bundle from the preferences package; it supplies the name of the preferences area
     * that doPreferences opens.
     */
    private static ResourceBundle sRes = ResourceBundle.getBundle("com.mathworks.ide.prefs.resources.RES_Prefs");

    /**
     * Opens the shared preferences dialog at the layout area's page. Changes come back through
     * PrefChanged and updatePrefs.
     */
    protected void doPreferences() {
        PrefsDialog.showPrefsDialog(sRes.getString("area.guide"));
    }

    //
    // DOCUMENT ACCESS
    //

    Rectangle getDocumentBounds() {
        // Returns the stored runtime rectangle itself, not a copy, so a caller that changes it
        // changes this editor's bounds.
        return getRuntimeBounds();
    }

    void setDocumentBounds(Rectangle bounds) {

        // The runtime bounds are copied from the argument. The layout bounds keep their own size
        // and only take the new origin, so switching modes later moves the window to the same
        // spot.
        fRuntimeBounds = new Rectangle(bounds);
        if (fState) {
            setContentBounds(bounds);
            // Keep up to date in case of switching modes
            fLayoutBounds.x = bounds.x;
            fLayoutBounds.y = bounds.y;
        }
        else if (!fState) {
            fRuntimeArea.setSize(bounds.width, bounds.height);
            // Keep up to date in case of switching modes
            fLayoutBounds.x = bounds.x;
            fLayoutBounds.y = bounds.y;
            fEditorFrame.setContentLocation(bounds.x, bounds.y);
        }
    }

    void setDocumentLocation(int x, int y) {

        // Moves the frame content and writes the same origin into both bounds rectangles, so
        // neither mode drifts after a programmatic move.
        fEditorFrame.setContentLocation(x, y);
        fRuntimeBounds.x = x;
        fRuntimeBounds.y = y;
        fLayoutBounds.x = x;
        fLayoutBounds.y = y;
    }

    void setDocumentSize(int width, int height) {

        // Both areas get the new size. The frame is sized to the editor panel's preferred size,
        // which includes palette, rulers and toolbar, and that larger size becomes the layout
        // bounds.
        fRuntimeArea.setSize(width, height);
        fLayoutArea.setSize(width, height);

        Dimension size = getParent().getPreferredSize();
        fEditorFrame.setContentSize(size.width, size.height);

        fRuntimeBounds.width = width;
        fRuntimeBounds.height = height;
        fLayoutBounds.width = size.width;
        fLayoutBounds.height = size.height;
    }

    void setRuntimeBounds(Rectangle bounds) {
        // Keeps the caller's Rectangle itself, so later changes to either object are shared.
        // Unlike setDocumentBounds, the frame is not moved.
        fRuntimeBounds = bounds;
        fRuntimeArea.setSize(bounds.width, bounds.height);
        fLayoutArea.setSize(bounds.width, bounds.height);
    }
    
    void setLayoutBounds(Rectangle bounds) {
        // Stores the argument and overwrites its origin with the runtime origin, so the rectangle
        // passed in is modified before the frame is moved and sized to it.
        fLayoutBounds = bounds;
        fLayoutBounds.x = fRuntimeBounds.x;
        fLayoutBounds.y = fRuntimeBounds.y;
        setContentBounds(bounds);
    }

    Rectangle getRuntimeBounds() {
        return fRuntimeBounds;
    }

    Rectangle getLayoutBounds() {
        return fLayoutBounds;
    }
    /**
     * Applies a rectangle to the frame's content area, placing the location first and the size
     * second.
     */
    private void setContentBounds(Rectangle bounds) {
        fEditorFrame.setContentLocation(bounds.x, bounds.y);
        fEditorFrame.setContentSize(bounds.width, bounds.height);
    }

    /**
     * Set the state of the runtime system, i.e. true = runtime, false = layout.
     * Switch the panels based on the mode of the Layout Editor.
     */
    public void setState(boolean state) {

        // The card layout swaps the editor panel and the runtime area. Each branch sets fState
        // first, so the title, focus and command refresh that follow see the new mode.
        if (state != fState) {

            CardLayout layout = (CardLayout) fTogglePanel.getLayout();

            if (state == LAYOUT_MODE) {

                // Update the state
                fState = state;

                // Include editing marks again
                fLayoutArea.hideBeans();

                // show layout
                setContentBounds(fLayoutBounds);

                MWCommandSource source = fMenuBar.findCommandSource(RUN);

                if (source != null && source instanceof MWMenuItem) {
                    Object[] args = { fWindowName };
                    String label = MessageFormat.format(sLayoutBundle.getString("menu.run"), args);
                    ((MWMenuItem) source).setLabel(label);
                }
                layout.show(fTogglePanel,LAYOUT_PAGE);
                // Update the title bar
                updateTitle();

                // Turn on the rulers again
                if (fActive) {
                    ((MWRuler) fLayoutArea.getHRuler()).setShowTracker(true);
                    ((MWRuler) fLayoutArea.getVRuler()).setShowTracker(true);
                    fLayoutArea.requestFocus();
                }

                // Changes made while running are applied to the dirty flag only here, on the
                // return to layout mode.
                if (fMarkDirtyLater) {
                    fMarkDirtyLater = false;
                    markDirty();
                }
            }
            else {

                // Update the state
                fState = state;

                // show runtime area
                setContentBounds(fRuntimeBounds);

                MWCommandSource source = fMenuBar.findCommandSource(RUN);

                if (source != null && source instanceof MWMenuItem) {
                    Object[] args = { fWindowName };
                    String label = MessageFormat.format(sLayoutBundle.getString("menu.editwindowname"), args);
                    ((MWMenuItem) source).setLabel(label);
                }
                layout.show(fTogglePanel,RUNTIME_PAGE);

                // Exclude editing marks 
                fLayoutArea.showBeans();

                // Turn off the rulers
                ((MWRuler) fLayoutArea.getHRuler()).setShowTracker(false);
                ((MWRuler) fLayoutArea.getVRuler()).setShowTracker(false);

                // Update the title bar
                updateTitle();

                if (fActive) {
                    fRuntimeArea.requestFocus();
                }
            }

            // View & Edit commands depend on state
            fCenter.updateCommand(ALL_EDIT_CMDS);
            fCenter.updateCommand(ALL_LAYOUT_CMDS);
        }
    }

    public final boolean getState() {
        return fState;
    }
	
    //
    // Notification'ing
    //

    /**
     * Handle a selection changed event
     */
    private void selectionChanged() {

        // Refreshes every command whose state depends on the selection. isCommandEnabled answers
        // each one from the layout area's current selection.
        fCenter.updateCommand(-203); // Cut
        fCenter.updateCommand(-204); // Copy
        fCenter.updateCommand(-206); // Clear
        fCenter.updateCommand(DUPLICATE);
        fCenter.updateCommand(DISCONNECT);
        fCenter.updateCommand(MOVE_TO_FRONT);
        fCenter.updateCommand(MOVE_TO_BACK);
        fCenter.updateCommand(MOVE_FORWARD);
        fCenter.updateCommand(MOVE_BACKWARD);
        fCenter.updateCommand(COMPONENT_CALLBACK_CMDS);
        fCenter.updateCommand(WINDOW_CALLBACK_CMDS);
        fCenter.updateCommand(EDIT_FIGUREBUTTONDOWNFCN);
        fCenter.updateCommand(EDIT_WINDOWBUTTONDOWNFCN);      
        fCenter.updateCommand(EDIT_WINDOWBUTTONMOTIONFCN);    
        fCenter.updateCommand(EDIT_WINDOWBUTTONUPFCN);        
        fCenter.updateCommand(EDIT_FIGURECREATEFCN);          
        fCenter.updateCommand(EDIT_FIGUREDELETEFCN);          
        fCenter.updateCommand(EDIT_FIGURECLOSEREQUESTFCN);    
        fCenter.updateCommand(EDIT_FIGURERESIZEFCN);           
        fCenter.updateCommand(EDIT_FIGUREKEYPRESSFCN);           
        fCenter.updateCommand(EDIT_OBJECTCALLBACK);        
        fCenter.updateCommand(EDIT_OBJECTBUTTONDOWNFCN);       
        fCenter.updateCommand(EDIT_OBJECTCREATEFCN);         
        fCenter.updateCommand(EDIT_OBJECTDELETEFCN);         
    }

    /**
     * Content Changed notification 
     */
    public void contentChanged(Object target) {
        // Dirty for moves
        if (!fState) {
            // In layout mode a change dirties the document at once. In run mode it is deferred
            // until setState returns to layout mode.
            markDirty();
        }
        else if (fState) {
            fMarkDirtyLater = true;
        }

        fCenter.updateCommand(DISCONNECT);
    }

    /**
     * Make a connection between objects
     */
    private void makeConnection() {

        // Uses the two marked wrappers as source and target and clears the markers whether or not
        // both exist. Any open connect dialog is replaced by the new one.
        LOControlWrapper sourceWrapper = fLayoutArea.getMarkedWrapper(0);
        LOControlWrapper targetWrapper = fLayoutArea.getMarkedWrapper(1);
        fLayoutArea.clearMarkers();

        if (sourceWrapper != null && targetWrapper != null) {
            if (fConnectDialog != null) {
                fConnectDialog.dispose();
            }
            fConnectDialog = new ConnectDialog(fLayoutArea, fEditorFrame, sourceWrapper, targetWrapper);
            fConnectDialog.addWindowListener(new ConnectDialogClosed(this)); 
        }
    }

    /**
     * Removes itself from the dialog and lets the editor forget the dialog, so closeWindow does
     * not dispose it a second time.
     */
    private static class ConnectDialogClosed extends WindowAdapter {

        private LayoutEditor editor;
        ConnectDialogClosed(LayoutEditor editor) { this.editor = editor; }

        public void windowClosed(WindowEvent e) {
            e.getWindow().removeWindowListener(this);
            editor.clearConnectDialog();
        } 
    }

    private void clearConnectDialog() {
        fConnectDialog = null;
    }

    private void showMenuEditor() {

        // An existing menu editor is brought forward when it has a top-level window; without one,
        // nothing happens. A new editor is created only when a figure handle exists.
        if (fMenuEditor != null) {
            // Bring an existing menu editor to the front
            Window menuwin = MWUtils.getTopLevelWindow(fMenuEditor);

            if (menuwin != null) {
                menuwin.toFront();
                return;
            }
        }
        else if (fHandle != null) {
            // fHandle is used as a double array whose first element goes to MenuEditor.invoke;
            // this editor becomes the menu editor's next command target.
            fMenuEditor = MenuEditor.invoke(((double[]) fHandle)[0]);
            fMenuEditor.setNextTarget(this);

            // Set the window name
            Window menuwin = MWUtils.getTopLevelWindow(fMenuEditor);
            if (menuwin != null) {
                menuwin.setName(fEditorFrame.getTitle() + " " + fMenuEditor.getName());
                menuwin.addWindowListener(new MenuEditorClosed(this)); 
            }
        }
    }

    /**
     * Clears fMenuEditor when its window closes, so the next SHOW_MENU_EDITOR builds a fresh menu
     * editor instead of trying to raise the closed one.
     */
    private static class MenuEditorClosed extends WindowAdapter {

        private LayoutEditor editor;
        MenuEditorClosed(LayoutEditor editor) { this.editor = editor; }

        public void windowClosed(WindowEvent e) {
            e.getWindow().removeWindowListener(this);
            editor.setMenuEditor(null);
        } 
    }

    private void showInitializationDialog() {

        // Only the first figure editor of the process shows this non-modal wait dialog. completed
        // disposes it once the figure exists.
        if (fType == GOBJECT_TYPE && sFirstLayout) {
            sFirstLayout = false;

            Dimension screenDim = Toolkit.getDefaultToolkit().getScreenSize();

            MWPanel pane = new MWPanel(new BorderLayout(DEFAULT_PADDING, DEFAULT_PADDING));
            pane.setInsets(new Insets(DEFAULT_PADDING, DEFAULT_PADDING, DEFAULT_PADDING, DEFAULT_PADDING));

            MWLabel label = new MWLabel(sLayoutBundle.getString("initialization.prompt"));
            label.setAlignment(1);
            pane.add(label);

            fInitializationDialog = new MWDialog(sLayoutBundle.getString("initialization.title"), false);
            fInitializationDialog.add(pane);
            fInitializationDialog.pack();

            Dimension dim = fInitializationDialog.getPreferredSize();

            // Centers on screen, clamped at 0. For example, a 300 by 100 dialog on a 1024 by 768
            // screen lands at 362, 334.
            int xLoc = (screenDim.width - dim.width)/2  > 0 ? (screenDim.width - dim.width)/2 : 0;
            int yLoc = (screenDim.height - dim.height)/2 > 0 ? (screenDim.height - dim.height)/2 : 0;

            fInitializationDialog.setLocation(xLoc, yLoc);
            fInitializationDialog.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
            fInitializationDialog.setVisible(true);
        }
    }

    /**
     * Asks MATLAB to open the callback editor for the current figure handle.
     */
    private void showCallbackEditor() {
        LayoutLooper.executeInM("openCallbackEditor", fHandle);
    }     

    /**
     * Built lazily like the other helper frames. On the platform isMicrosoftVM checks, the frame
     * is hidden and shown again to bring it forward.
     */
    private void showTabEditor() {

        if (fTabFrame == null) {
            buildTabEditorWindow();
        }

        if (fTabFrame != null && fLayoutArea != null) {
            if (PlatformInfo.isMicrosoftVM())
                fTabFrame.setVisible(false);
            fTabFrame.setVisible(true);
        }
    }

    private void setMenuEditor(MenuEditor menuEditor) {
        fMenuEditor = menuEditor;
    }

    private void addToLayoutEditorList(LayoutEditor editor) {
        sLayoutEditors.addElement(editor);
    }

    private void removeFromLayoutEditorList(LayoutEditor editor) {
        sLayoutEditors.removeElement(editor);
    }

    /**
     * Receives the figure created by MATLAB. The result array holds the handle, root object, two
     * property values, a position, two option arrays and, when it has 10 entries, the objects to
     * rebuild. The layout area, registry, size, colour, MRU list and commands are updated before
     * the window is queued for display.
     */
    public void completed(int error, Object result) {

        if (LayoutLooper.checkStatus(error) == 0 && result != null && result instanceof Object[]) {

            Object[] vals = (Object[]) result;

            fHandle = vals[0]; // handle
            fBean = vals[1]; // root object

            fLayoutArea.setFigure(fHandle);
            fLayoutArea.setRootObject(fBean);
            registerObject(fBean);
            selectionChanged();

            Object[] prop = new Object[2];
            prop[0] = vals[2];
            prop[1] = vals[3];
            fLayoutArea.setProperties(prop);
           
            // The position is read as x, y, width, height; only the last two are used, truncated
            // to ints.
            double[] pos = (double[])vals[4];

            int width = (int)pos[2];
            int height = (int)pos[3];

            // A figure of exactly the default size skips this step. Any other size resizes both
            // areas, resets the vertical ruler's origin to the new height and refits the frame.
            if (width != DEFAULT_WIDTH || height != DEFAULT_HEIGHT) {
                fRuntimeArea.setSize(width, height);
                fLayoutArea.setSize(width, height);
                fLayoutArea.getVRuler().setLabelStart(height);
                Dimension size = getParent().getPreferredSize();
                fEditorFrame.setContentSize(size.width, size.height);
            }

            // Attached only after the initial size is applied, so setting that size does not go
            // through runtimeResized.
            fRuntimeArea.addComponentListener(new RuntimeResized(this));

            // When the root object is a UDD object with an HGColor "Color" property, that colour
            // becomes the layout background.
            if (fBean != null && fBean instanceof UDDObject) {
                Object lookfeel = ((UDDObject) fBean).getPropertyValue("Color");
                if (lookfeel != null && lookfeel instanceof HGColor) {
                    HGColor col = (HGColor) lookfeel;
                    fLayoutArea.setBackground(HGColor.getColor(col));
                }
            }

            if (fBean != null && fBean instanceof UDDObject) {
                // A figure loaded from disk reports its "FileName", which is added to the
                // most-recently-used list.
                Object fig_file = ((UDDObject) fBean).getPropertyValue("FileName");
                if (fig_file != null && fig_file instanceof String) {
                    LayoutMRUFiles.addItem((String)fig_file);
                }
            }

            setLayoutOptions((Object[])vals[5], (Object[])vals[6]);

            // Three parallel arrays describe the objects to rebuild. Entry i of each goes to one
            // addGObject call.
            if (vals.length == 10) {
                // Recreate objects
               
                double[] pos_gobjs = (double[])vals[7];
                Object[] obj_hdls = (Object[])vals[8];
                Object[] properties = (Object[])vals[9];
                
                // Added from the last entry to the first, so index 0 is added last.
                for (int i = pos_gobjs.length - 1; i>=0; i--) // reverse order
                {
                    fLayoutArea.addGObject(pos_gobjs[i], obj_hdls[i], 
                                           (Component)properties[i], -1);
                }
            }
            
            // update menu/toolbar
                fCenter.updateCommand(SHOW_MENU_EDITOR);
                // Each of these commands depends on fHandle, which was null until this method ran.
                fCenter.updateCommand(SHOW_CALLBACK_EDITOR);
                fCenter.updateCommand(GUI_EXPORT);
                fCenter.updateCommand(SHOW_TAB_EDITOR);
            
            if (fInitializationDialog != null) {
                fInitializationDialog.dispose();
                fInitializationDialog = null;
            }

            if (MLDesktop.getMLDesktop() != null) {
                ((Desktop) MLDesktop.getMLDesktop()).getMainFrame().setCursor(Cursor.getDefaultCursor());
            }

            // Queue this up so we have a valid peer
            QueueEvent.postQueueEvent(new ShowWindowEvent(this)); 
        }
        else {
            // On failure only messages are printed. No window is shown, and the editor stays in
            // sLayoutEditors.
            System.out.println(sLayoutBundle.getString("alert.couldnotcreatefigure"));
            System.out.println(LayoutLooper.checkStatus(error));
        }
    }

    /** Returns the paths of all open layout documents;
     *  untitled documents give an empty string.
     *
     * @return String[] list of paths
     */ 
     
    public static String [] getOpenGUI() { 
    
        // Untitled editors give an empty string, and editors still waiting for their figure are
        // included.
        int size = sLayoutEditors.size();
        
        String [] list = new String [size];
        
        for (int i = 0; i < size; i++) { 
            LayoutEditor le = (LayoutEditor) sLayoutEditors.elementAt(i);
            File file = le.getFile();
            if (file == null) { 
                list[i] = "";              
            } 
            else {   
              list[i] = file.getAbsolutePath();
            }  
        }
        
        return list;
    }
    
    /**
     * On Windows the comparison ignores case. An empty fileName matches any untitled editor.
     */
    public static boolean isGUIOpen(String fileName) {
        boolean alreadyOpen = false;              
        String [] currentlyOpen = LayoutEditor.getOpenGUI();
                
        for (int i = 0;i < currentlyOpen.length; i++) {
            boolean same = false;
            if (PlatformInfo.isWindows()) {
                same = currentlyOpen[i].toLowerCase().compareTo(fileName.toLowerCase()) == 0;
            }
            else {
                same = currentlyOpen[i].compareTo(fileName) == 0;
            }
            
            
            if (same) {               
                alreadyOpen = true;
                break;
            }
        }
        
        return alreadyOpen;
    }
    
    //
    // Protocol to pass commands from MATLAB to the Layout Editor
    //

    public void writeDocument(String path) {
        // Entry point for MATLAB. The path is converted to Java form and written synchronously,
        // and the 0 or 1 result is dropped.
        String ddir = StringUtils.toJavaPath(path);
        writeDocumentToFile(new File(ddir));
    }

    //
    // Write Document 
    //

    private static boolean checkWrite(File save_to) {
        // An existing file must be writable; a new file needs an existing, writable parent
        // directory. A bare relative name such as "panel.gui" has no parent and is rejected.
        boolean ok = false;
        if (save_to.exists())
        {
            ok = save_to.canWrite();
        }
        else
        {
            String dir = save_to.getParent();
            if ((dir != null) && !dir.equals(""))
            {
                File parent = new File(dir);
                if (parent.exists())
                {
                    ok = parent.canWrite();
                }
            }
        }
        return ok;
    }
        
    /**
     * Returns 1 after showing an alert when the target fails checkWrite. Otherwise it returns the
     * jar writer's result.
     */
    private int writeDocumentToFile(File saveFile) {

        int result = 0;
        
        // check if we can write this file
        if (!checkWrite(saveFile)) {
            Object[] args = { StringUtils.xlate(saveFile.getName()) };
            String msg = MessageFormat.format(sLayoutBundle.getString("error.fileisnotwritable"), args);
            MWAlert alert = new MWAlert(fEditorFrame, sLayoutBundle.getString("alert.matlab_layout_editor"), msg, 1);
            alert.dispose();
            alert = null;
            result = 1;            
        }
        else {
            result = writeDocumentToJarFile(saveFile);
        }                

        return result;
    }

    /**
     * Called from MATLAB after it has written a file. The name is turned into a File and given the
     * same bookkeeping as a local save.
     */
    public void writeCompleted(String save_file_name) {
        final File save_file = new File(save_file_name);
        writeCompleted(save_file);
    }
       
    /**
     * Makes the saved file current, takes the runtime name from the file name without its
     * extension, and clears both dirty flags. A leading dot such as ".gui" is kept as the whole
     * name.
     */
    private void writeCompleted(File save) {
        File previous = fFile;
        fFile = save;
        String updatedName = StringUtils.xlate(fFile.getName());
        int index = updatedName.lastIndexOf(".");
        if ((index != -1) && (index != 0)) {
            updatedName = updatedName.substring(0, index);
        }
        fRuntimeArea.setName(updatedName);
        fDirty = false;
        fMarkDirtyLater = false;

        fCenter.updateCommand(-104);

        // The MRU list gets the path only when the file differs from the previous one, so repeated
        // saves to the same file leave the list unchanged.
        boolean changed = fFile == null || previous == null || !fFile.equals(previous);

        if (changed) {
            LayoutMRUFiles.addItem(fFile.getAbsolutePath());
        }
    }
    
    /**
     * Serializes the layout into contents.ser beside the target, packs that one entry into a jar
     * at the target path, and deletes the temporary file in every case. On success the file, name
     * and dirty state switch over; any exception gives 1.
     */
    private int writeDocumentToJarFile(File saveFile) {
        
        File serialFile = null;
        boolean failed = false;
        FileOutputStream fout = null;
        
        try {
            // A path with no parent makes this constructor throw, which the catch below reports as
            // a failed save.
            File dir = new File(saveFile.getParent());
            serialFile = new File(dir, "contents.ser");
            fout = new FileOutputStream( serialFile ) ;
            ObjectOutputStream out = new ObjectOutputStream(fout ) ;

            new LayoutFormat().writeLayout(out, this);
            out.close();               

            String[] entries = new String[1];
            entries[0] = "contents.ser";
            // The jar is built from the directory and entry name, so it holds only contents.ser at
            // its root.
            FileOutputStream jarOut = new FileOutputStream(saveFile);
            JarAccess.create(jarOut , dir, null, entries);
            
            // At this point, a new file exists on disk

        } catch(Exception e) {
            Object[] args = { saveFile };
            String msg = MessageFormat.format(sLayoutBundle.getString("alert.couldnotsavefile"), args);
            System.out.println(msg);
            System.out.println(e);
            failed = true;
        } finally {
            // The close here can repeat the earlier out.close; its IOException is ignored. The
            // temporary file is deleted whether the save succeeded or failed.
            if (fout != null) {
                try { fout.close(); } catch (IOException ioe) { }
            }
            if (serialFile != null) {
                if (serialFile.exists()) {
                    serialFile.delete();
                }
                serialFile = null;
            }
        }

        if (!failed) {
            //
            // Cut over to new file:
            // 		fFile
            // 		dirty mark
            // 		runtime area name
            //
            
            File previous = fFile;
            fFile = saveFile;
            String updatedName = StringUtils.xlate(fFile.getName());

            // just a name or new name ?
            int lastDot = updatedName.lastIndexOf(".");
            // For example, "panel.gui" becomes "panel" with fNoExtension false, while "panel"
            // stays as it is with fNoExtension true.
            fNoExtension = (lastDot == -1);
            if ((lastDot != -1) && (lastDot != 0)) {
                updatedName = updatedName.substring(0, lastDot);
            }

            // Registry listeners are notified only when the runtime name actually changes.
            if (!updatedName.equals(fRuntimeArea.getName())) {
                fRuntimeArea.setName(updatedName);
                fireObjectChangedEvent();
            }

            // File listeners hear only of a move from one file to another; a first save of an
            // untitled document sends no event.
            if (previous != null) {

                if (!previous.equals(fFile)) {
                    fireFileEvent(previous);
                }
            }

            fDirty = false;
            fMarkDirtyLater = false;

            // Unlike setDirty, this disables Save directly without going through updateCommand.
            fCenter.setCommandEnabled(-104, false);
        }

        return failed ? 1 : 0;
    }
        

    /**
     * Figures are loaded by MATLAB and other types from a jar; exceptions pass to
     * openLayoutEditor, which closes the half-built editor.
     */
    private void readDocumentFromFile(File file) throws ClassNotFoundException, 
                                       FileNotFoundException, IOException, 
                                       StreamCorruptedException, LayoutFormatException {                    

        if (fType != GOBJECT_TYPE) {
            readDocumentFromJarFile(file);
        }
        else {
            readDocumentFromFigFile(file);
        }
    }

    // Request a fig load from MATLAB
    private void readDocumentFromFigFile(File file) {    

        // The read request goes to MATLAB, with this editor receiving completed. The file and name
        // below are set at once, before the figure exists.
        LayoutLooper.readFigure(StringUtils.fromJavaPath(file.getAbsolutePath()), this);

        // Update document state
        fFile = file;
        String updatedName = StringUtils.xlate(fFile.getName());

        int lastDot = updatedName.lastIndexOf(".");
        fNoExtension = (lastDot == -1);
        if ((lastDot != -1) && (lastDot != 0)) {
            updatedName = updatedName.substring(0, lastDot);
        }
        fRuntimeArea.setName(updatedName);
    }

    private void readDocumentFromJarFile(File file) throws ClassNotFoundException, 
                                       FileNotFoundException, IOException, 
                                       StreamCorruptedException, LayoutFormatException {                    

        // The jar gets its own class loader, and the object stream resolves classes through it, so
        // classes packed with the document can be deserialized.
        JarLoader loader = new JarLoader(file.getPath());
        loader.loadJar();
        ClassLoader childClassLoader = loader.getLoader();

        InputStream is = childClassLoader.getResourceAsStream("contents.ser");
        try {
            ObjectInputStream in = new ObjectInputStreamLoader(is, childClassLoader);

            new LayoutFormat().readLayout(in, this);
            in.close();  
        } finally {
            if (is != null)
                is.close();
        }

        
        // Add layout services
        //
        fLayoutArea.addServices();
 
        // Update document state
        fFile = file;
        // The name is derived as in writeDocumentToJarFile. Services were added just before, once
        // the layout had been read.
        String updatedName = StringUtils.xlate(fFile.getName());

        int lastDot = updatedName.lastIndexOf(".");
        fNoExtension = (lastDot == -1);
        if ((lastDot != -1) && (lastDot != 0)) {
            updatedName = updatedName.substring(0, lastDot);
        }
        fRuntimeArea.setName(updatedName);
    }

    /**
     * Clears the clipboard shared by all layout areas, which also affects Paste in every editor.
     */
    public static void clearLayoutClipboard() {
        LayoutArea.clearLayoutClipboard();
    } 

    /**
     * A plain new editor is a figure editor.
     */
    public static LayoutEditor newLayoutEditor() {
        return newLayoutEditor(GOBJECT_TYPE);
    }

    /**
     * For a figure with the MATLAB loop available, the window appears later, from completed.
     * Otherwise it is shown at once and stays empty.
     */
    public static LayoutEditor newLayoutEditor(int type) {
        LayoutEditor editor = untitledLayoutEditor(type);

        // Keep this for when the loop isn't available
        boolean loopOK = LayoutLooper.isAvailable();

        if (type == GOBJECT_TYPE && loopOK) {
            // The window is shown once the figure has been created; see completed
            LayoutLooper.requestFigure(editor);
        }
        else {
            editor.showWindow();
        }

        return editor;
    }

    /**
     * Names follow sCount: the first editor gets the untitled string alone and later ones get it
     * with 1, 2 and so on appended. The cascade moves only after construction, so the first editor
     * sits at 20,60 and the next at 30,80.
     */
    private static LayoutEditor untitledLayoutEditor(int type) {

        LayoutEditor editor = new LayoutEditor(type);

        String title;
        if (sCount == 0) {
            title = kUntitledString;
        }
        else {
            title = kUntitledString + sCount;
        }
        
        sCount++;
        editor.getRuntimeArea().setName(title);

        // Adjust the location
        Dimension size = editor.getFrame().getSize();
        Dimension screen = Toolkit.getDefaultToolkit().getScreenSize();

        // Each axis wraps on its own. With a 700-pixel frame on a 1024-pixel screen, x steps 20,
        // 30 and so on until x+700 exceeds 1024, then returns to 20.
        sHorizontalLocation += HORIZONTAL_SPACING;
        if (sHorizontalLocation + size.width > screen.width) {
            sHorizontalLocation = INITIAL_HORIZONTAL_LOCATION;
        }

        sVerticalLocation += VERTICAL_SPACING;
        if (sVerticalLocation + size.height > screen.height) {
            sVerticalLocation = INITIAL_VERTICAL_LOCATION;
        }

        return editor;
    }

    /**
     * Detaches the file and takes the next untitled number, shared with untitledLayoutEditor, so
     * names never repeat within a process.
     */
    public void setLayoutUntitled() {

        fFile = null;

        String title;
        if (sCount == 0) {
            title = kUntitledString;
        }
        else {
            title = kUntitledString + sCount;
        }
        
        sCount++;
        getRuntimeArea().setName(title);
        updateTitle();
    }

    /**
     * Path strings default to the figure type; openLayoutEditor may still change it from the
     * file's extension.
     */
    public static LayoutEditor openLayoutEditor(String path) {
        return openLayoutEditor(path, GOBJECT_TYPE);
    }

    /**
     * Converts the path to Java form before the File-based overload checks existence and type.
     */
    public static LayoutEditor openLayoutEditor(String path, int type) {
        String ddir = StringUtils.toJavaPath(path);
        return openLayoutEditor(new File(ddir), type);
    }

    /**
     * Dashboard is only the default. openLayoutEditor turns it into the standard type for names
     * without a .dash or .fig ending.
     */
    public static LayoutEditor openLayoutEditor(File file) {
        return openLayoutEditor(file, DASHBOARD_TYPE);
    }

    /**
     * Windows compares without case, so "C:\A.gui" matches "c:\a.gui". Elsewhere names must match
     * exactly.
     */
    private static boolean compareFileNames(String name1, String name2) {

        // The separators must already be consistent at this point.
        boolean same = false;

        if (PlatformInfo.isWindows()) {
            same = name1.equalsIgnoreCase(name2);
        }
        else {
            same = name1.equals(name2);
        }

        return same;
    }

    /**
     * Searches the window registry, which holds only editors registered by showWindow. A hidden
     * editor or a figure still loading is not found.
     */
    private static LayoutEditor findLayoutEditor(File file) {
        Enumeration editorEnum = WindowRegistry.getRegistry().owners();

        String path = file.toString();

        while (editorEnum.hasMoreElements()) {
            MWWindowOwner win = (MWWindowOwner) editorEnum.nextElement();

            if (win instanceof LayoutEditor) {
                LayoutEditor editor = (LayoutEditor) win;

                File opened = editor.fFile;
                if (opened != null) {

                    if (compareFileNames(path, opened.toString())) {
                        return editor;
                    }
                }
            }
        }

        return null;
    }           

    /**
     * Returns null for a missing file or a failed read, and the already open editor when the file
     * is found among registered windows. Otherwise a new editor reads the file.
     */
    public static LayoutEditor openLayoutEditor(File file, int type) {

        if (!FileUtils.fileExists(file)) {
            return null;
        }

        String title = file.getName();

        // The extension overrides the requested type. For example "x.fig" always gives a figure,
        // while "x.gui" requested as dashboard becomes standard.
        if (title.endsWith(kDashboardExtension)) {
            type = DASHBOARD_TYPE;
        }
        else if (title.endsWith(kFigureExtension)) {
            type = GOBJECT_TYPE;
        }
        else {
            if (type == DASHBOARD_TYPE) {
                type = STANDARD_TYPE;
            }
        }

        LayoutEditor editor = findLayoutEditor(file);

        if (editor != null) {
            editor.toFront();
        }
        else {

            try {
                editor = new LayoutEditor(type);

                editor.readDocumentFromFile(file);
                // Shown here for non-figures, and for figures when MATLAB is unavailable.
                // Otherwise completed shows the window.
                if (type != GOBJECT_TYPE || !LayoutLooper.isAvailable()) {
                    // For a figure load, the window is shown once MATLAB
                    // has created the figure; see completed.
                    editor.showWindow();
                }
            } 
            catch (Exception e) {
                // The half-built editor is closed without a save prompt, removing it from
                // sLayoutEditors, and null is returned after printing the error.
                Object[] args = { file };
                String msg = MessageFormat.format(sLayoutBundle.getString("alert.couldnotreadserializeddata"), args);
                if (editor != null)
                    editor.closeWindow(1);
                editor = null;
                System.out.println(msg);
                System.out.println(e);

            }
        }

        return editor;
    }

    /**
     * Builds an untitled figure editor around a copy of an existing figure. Without MATLAB an
     * empty window is shown instead.
     */
    public static LayoutEditor openLayoutEditor(double figureHandle) {

        LayoutEditor editor = untitledLayoutEditor(GOBJECT_TYPE);

        if (LayoutLooper.isAvailable()) {
            // Codepath for snapshot
            LayoutLooper.snapshotFigure(figureHandle, editor);
        }
        else
        {
            // Display empty figure rather than error.
            editor.showWindow();
        }
        return editor;
    }

    // -----------------------------------------------------------------------
    //
    // ----- Event Handlers --------------------------------------------------

    private void frameMoved() {

        // The moved origin goes into the bounds of the current mode and is copied into the other,
        // so a mode switch keeps the window in place. The registry hears of it only when the
        // origin really changed.
        if (fState) {
            Point current = fEditorFrame.getContentLocation();

            if (current.x != fRuntimeBounds.x 
                || current.y != fRuntimeBounds.y) {
                fRuntimeBounds.x = current.x;
                fRuntimeBounds.y = current.y;

                // Keep Layout Bounds up to date in case of switching
                fLayoutBounds.x = fRuntimeBounds.x;
                fLayoutBounds.y = fRuntimeBounds.y;
                fireObjectChangedEvent();
            }
        }
        else if (!fState) {
            Point current = fEditorFrame.getContentLocation();
            if (current.x != fLayoutBounds.x 
                || current.y != fLayoutBounds.y) {
                fLayoutBounds.x = current.x;
                fLayoutBounds.y = current.y;

                fRuntimeBounds.x = fLayoutBounds.x;
                fRuntimeBounds.y = fLayoutBounds.y;
                fireObjectChangedEvent();
            }
        }
    }

    private void frameResized() {

        // In layout mode the size of the card panel, two parents up from this editor, is stored.
        // In run mode the size comes from runtimeResized.
        if (!fState) {
            // Track the layout bounds only in layout mode
            Dimension size = getParent().getParent().getSize();
            fLayoutBounds.width = size.width;
            fLayoutBounds.height = size.height;
        }
    }

    private void runtimeResized() {

        // The runtime size is copied into the bounds, which notifies the registry on change, and
        // the layout area always follows the runtime size.
        Dimension size = fRuntimeArea.getSize();

        if (size.width != fRuntimeBounds.width 
            || size.height != fRuntimeBounds.height) {
            fRuntimeBounds.width = size.width;
            fRuntimeBounds.height = size.height;
            fireObjectChangedEvent();

        }

        fLayoutArea.setSize(size.width, size.height);

        // Move the origin of the ruler label
        if (fType == GOBJECT_TYPE) {
            // Figure rulers count from the bottom edge, so the vertical ruler's origin moves with
            // the new height, as in the constructor.
            fLayoutArea.getVRuler().setLabelStart(size.height);
        }
    }

    /** 
     * Apply changed layout preferences to the toolbar, palette and title.
     */
    private void updatePrefs() {
        
        // Keep track of which parts need to be rebuilt
        boolean toolbar = false;
        // Each preference is compared with its cached value, and only the parts whose preferences
        // changed are rebuilt: toolbar, palette or title.
        boolean palette = false;
        boolean title = false;

        if (fShowToolBar != Prefs.getBooleanPref("LayoutToolBar")) {
            fShowToolBar = Prefs.getBooleanPref("LayoutToolBar");
            toolbar = true;
        }
        if (fShowToolNames != Prefs.getBooleanPref("LayoutToolNames")) {
            fShowToolNames = Prefs.getBooleanPref("LayoutToolNames");
            palette = true;
        }
        if (fShowConnect != Prefs.getBooleanPref("LayoutConnect")) {
            fShowConnect = Prefs.getBooleanPref("LayoutConnect");
            palette = true;
        }
        if (fShowExtension != Prefs.getBooleanPref("LayoutExtension")) {
            fShowExtension = Prefs.getBooleanPref("LayoutExtension");
            title = true;
        }
        if (fShowFullPath != Prefs.getBooleanPref("LayoutFullPath")) {
            fShowFullPath = Prefs.getBooleanPref("LayoutFullPath");
            title = true;
        }

        // The change removes an existing toolbar or builds one when none exists, in both cases on
        // the editor panel above this one.
        if (toolbar) {
            if (fToolbar != null) {
                getParent().remove(fToolbar);
                // Cleanup old One
                fToolbar = null;
            }
            else {
                // Build new one
                fToolbar = buildToolbar();
                getParent().add(fToolbar, "North");
            }   
        }

        // The palette is rebuilt from the new preferences and handed to the layout area again, so
        // tools point at the new instance.
        if (palette) {
            remove(fToolPalette);
            fToolPalette = buildToolPalette();
            add(fToolPalette, "West");
            fLayoutArea.setPalette(fToolPalette);
        }

        // Revalidating the parent lays out the changed toolbar or palette.
        if (toolbar || palette) {
            getParent().validate();
        }

        if (title) {
            updateTitle();
        }
    } 
    
    // -----------------------------------------------------------------------
    //
    // ----- MAIN-line -------------------------------------------------------
    //
    public static void main(String[] args) {
        // Starts a standalone standard editor. Errors are printed rather than thrown.
        try {
            newLayoutEditor(STANDARD_TYPE);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    // -----------------------------------------------------------------------
    //
    // ----- Fields ----------------------------------------------------------
    //

    private MWDialog fInitializationDialog;
    /**
     * Null whenever the LayoutToolBar preference is off. updatePrefs adds and removes it.
     */
    private MWToolbar fToolbar;
    private ToolPalette fToolPalette;
    private MWMenuBar fMenuBar;
    private LayoutArea fLayoutArea;
    private RuntimeArea fRuntimeArea;
    private LayoutGrid fLayoutGrid;
    /**
     * A card layout holding the editor panel under LAYOUT_PAGE and the runtime area under
     * RUNTIME_PAGE; setState chooses between them.
     */
    private MWPanel fTogglePanel;
    private MWFrame fEditorFrame;
    private MWCommandCenter fCenter;
    /**
     * Created before the layout area and shared with it. This editor listens to it to refresh Undo
     * and Redo.
     */
    private LayoutUndoManager fUndoManager;
    private PrefListener fPrefListener;

    /**
     * Null for an untitled document. It is set by reads and successful saves, and cleared by
     * nameChanged and setLayoutUntitled.
     */
    private File fFile;
    private Object fHandle; // reference to Matlab figure
    private Object fBean;   // reference to gobject object
    private AlignToolbar fAlignToolbar;
    /**
     * Helper windows are null until first requested and disposed in closeWindow.
     */
    private MWFrame fAlignmentFrame;
    private GridDialog fGridDialog;

    private MWFrame fGridFrame;
    private ConnectDialog fConnectDialog;
    private MenuEditor fMenuEditor;
    private MWFrame fTabFrame;
    private TabOrderEditor fTabEditor;

    /**
     * Window bounds per mode. The runtime bounds hold the runtime area size and the layout bounds
     * the full editor size, with their origins kept equal by the move handlers.
     */
    private Rectangle fRuntimeBounds;
    private Rectangle fLayoutBounds;

    // fields owned by the layout editor
    private boolean fDirty;
    /**
     * Set by content changes in run mode and turned into a real dirty mark when setState returns
     * to layout.
     */
    private boolean fMarkDirtyLater;
    /**
     * False in layout mode and true in run mode, as LAYOUT_MODE and RUN_MODE define.
     */
    private boolean fState;
    private int fType;
    private String fWindowName;
    private Vector fFileListeners;  // null until a listener is added
    /**
     * True when the document's file name had no dot, so names and titles are shown without an
     * extension.
     */
    private boolean fNoExtension;
    /**
     * Mirrors frame activation from setActive. It decides whether setState moves focus and turns
     * the ruler trackers on.
     */
    private boolean fActive;
    private boolean fCurrentlyRunning = false;
    /**
     * Recorded in the constructor as "was closed then". closeWindow closes these tools only if the
     * flag is still set.
     */
    private boolean fInspectorFromLayout = false;
    private boolean fObjBrowserFromLayout = false;

    // prefs
    private boolean fShowToolBar = LayoutPrefs.sShowToolBar;
    /**
     * These start from the static LayoutPrefs values and are compared with the live preferences in
     * updatePrefs.
     */
    private boolean fShowToolNames = LayoutPrefs.sShowToolNames;
    private boolean fShowConnect = LayoutPrefs.sShowConnect;
    private boolean fShowExtension = LayoutPrefs.sShowExtension;
    private boolean fShowFullPath = LayoutPrefs.sShowFullPath;

    // -----------------------------------------------------------------------
    //
    // ----- Constructors ----------------------------------------------------
    //

    private LayoutEditor(int type) {

        // The order matters: the undo manager before the layout area, the layout area and grid
        // before the palette, and the type name and grid before the menus. The panel must be
        // inside its editor panel before getParent() gives the preferred size.
        fType = type;

        // Window to contain these views
        fEditorFrame = new MWFrame();  

        // Set the window name
        fEditorFrame.setName(sLayoutBundle.getString("frame.layout_editor"));

        this.setLayout( new BorderLayout() );

        this.setOpaque( false );

        this.setOpaqueInsets(false);

        // Set the panel name
        this.setName("Layout Editor");

        // Frame activation drives setActive on this editor.
        fEditorFrame.addWindowListener(new MWWindowActivater(this));

        // Show a wait cursor on the desktop until the editor is ready
        if (MLDesktop.getMLDesktop() != null) {
            ((Desktop) MLDesktop.getMLDesktop()).getMainFrame().setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
        }

        // The desktop wait cursor set above is reset in completed.
        fInitializationDialog = null;
        showInitializationDialog();

        // Must do this before creating the layout area
        fUndoManager = new LayoutUndoManager();
        fUndoManager.addUndoManagerListener(this);

        // Runtime area window
        fRuntimeArea = new RuntimeArea(this);
        fRuntimeArea.setSize(DEFAULT_WIDTH, DEFAULT_HEIGHT);

        // Figure editors get no move listener, so their bounds are not updated from frame moves.
        if (fType != GOBJECT_TYPE) {
            fEditorFrame.addComponentListener(new FrameMoved(this));
        }

        // Both bounds rectangles start at the current cascade position. untitledLayoutEditor
        // advances that position only after construction.
        fRuntimeBounds = new Rectangle(sHorizontalLocation, sVerticalLocation,
                                      DEFAULT_WIDTH, DEFAULT_HEIGHT);

        // The layout area starts at the runtime area's default size and routes commands it does
        // not handle to this editor.
        fLayoutArea = new LayoutArea(DEFAULT_WIDTH, DEFAULT_HEIGHT, fRuntimeArea);
        fLayoutArea.setNextTarget(this);
        fLayoutArea.setUndoManager(fUndoManager);

        // One grid serves the layout area, the rulers' grid width and both snap check items.
        fLayoutGrid = new LayoutGrid();
        fLayoutArea.setGrid(fLayoutGrid);

        // Create the Tool Palette
        fToolPalette = buildToolPalette();
        // The palette is built now because it needs the layout area and the cached display
        // preferences.
        fLayoutArea.setPalette(fToolPalette);

        // Create the command center

        switch (fType) {
            case DASHBOARD_TYPE:
                fWindowName = kDashboardTypeString;
            break;
            case GOBJECT_TYPE:
                fWindowName = kFigureTypeString;
            break;
            case STANDARD_TYPE:
            default:
                fWindowName = kWindowTypeString;
            break;	
        }
        // fWindowName is set first because buildMenuBar formats the Run label with it.
        fCenter = buildCommandCenter(fLayoutArea);
        setCommandCenter(fCenter);

        fLayoutArea.setCommandCenter(fCenter);

        // Add the panel to the frame

        MWScrollPanel scrollPanel = new MWScrollPanel(fLayoutArea);

        // The scroll panel gets no insets, so the rulers added below sit flush against the layout
        // area.
        scrollPanel.setInsets( false, false, false, false );

        add(scrollPanel, "Center");

        // Tool palette
        add(fToolPalette, "West");

        // panel to hold LE and Layout Area(fLayoutArea)
        MWPanel editorPanel = new MWPanel(new BorderLayout());

        editorPanel.setOpaque( false );

        // This panel sits in the center of editorPanel. getParent() and frameResized both rely on
        // that nesting.
        editorPanel.add(this, "Center");

        if (fShowToolBar) {
            // Create the toolbar
            fToolbar = buildToolbar();
            editorPanel.add(fToolbar, "North");
        }

        // The card panel fills the frame, and the first card added, the editor panel, is the one
        // shown at start.
        fTogglePanel = new MWPanel(new CardLayout());

        fTogglePanel.setOpaque( false ); 
        fEditorFrame.add(fTogglePanel, "Center");

        fTogglePanel.add(editorPanel, LAYOUT_PAGE);
        fTogglePanel.add(fRuntimeArea, RUNTIME_PAGE);

        // Create rulers & mark initial ruler offset
        int ruleroffset; 
        // Figure rulers count up from the bottom, so the vertical ruler starts at the default
        // height. Other types count from 0 at the top.
        if (fType == GOBJECT_TYPE) {
            ruleroffset = DEFAULT_HEIGHT;
        }
        else {
            ruleroffset = 0;
        }

        LayoutRuler hRule = new LayoutRuler(fLayoutArea, 1, 0);
        LayoutRuler vRule = new LayoutRuler(fLayoutArea, 0, ruleroffset);

        // Both rulers take the grid width so their ticks line up with the snapping grid.
        hRule.setGridWidth(fLayoutGrid.getGridWidth());
        vRule.setGridWidth(fLayoutGrid.getGridWidth());

        fLayoutArea.setHRuler(hRule);
        fLayoutArea.setVRuler(vRule);

        // Add the rulers to the scroll panel
        scrollPanel.add(hRule, "North");
        scrollPanel.add(vRule, "West");
        scrollPanel.add(LayoutRuler.buildMitre(), "Northwest");

        scrollPanel.addScrollTarget(hRule);
        scrollPanel.addScrollTarget(vRule);

        // Create the menubar
        fMenuBar = buildMenuBar();
        // Menus are attached after the grid exists, because the snap item registers itself as a
        // grid target.
        fMenuBar.attachTo(fEditorFrame);

        // Create the Layout Area Popup Menu for objects
        fLayoutArea.setObjectPopup(buildObjectPopup());
        // and the window
        fLayoutArea.setWindowPopup(buildWindowPopup());

        // Layout services can look up this editor under LAYOUT_EDITOR_SERVICE; closeWindow removes
        // the services again.
        fLayoutArea.addService(LAYOUT_EDITOR_SERVICE, this);

        // The layout bounds add 20 pixels of padding to the preferred width and keep the preferred
        // height, at the cascade origin.
        Dimension size = getParent().getPreferredSize();
        fLayoutBounds = new Rectangle(sHorizontalLocation, sVerticalLocation, size.width + DEFAULT_PADDING, size.height);
        setContentBounds(fLayoutBounds);

        // Listens to the "Layout" preference group until closeWindow removes the listener.
        fPrefListener = new PrefChanged();
        Prefs.addListener(fPrefListener, "Layout");

        // Records whether the inspector and browser were closed at construction, which lets
        // closeWindow close only tools this editor may have opened.
        fInspectorFromLayout = !Inspector.isInspectorOpen();
        fObjBrowserFromLayout = !ObjectBrowser.isObjectBrowserOpen(); 

        // The editor is listed before it is shown, so getOpenGUI includes figures still waiting
        // for completed.
        addToLayoutEditorList(this);
    }

}
