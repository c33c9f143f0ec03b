package com.mathworks.ide.layout;

import com.mathworks.ide.inspector.Inspector;
import com.mathworks.ide.layout.menueditor.MenuEditor;
import com.mathworks.ide.objectbrowser.ObjectBrowser;
import com.mathworks.ide.prefs.PrefsDialog;
import com.mathworks.jmi.CompletionObserver;
import com.mathworks.mwt.MWFrame;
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
import com.mathworks.mwt.dialog.MWFileDialog;
import com.mathworks.mwt.dialog.MWFileFilter;
import com.mathworks.mwt.undo.UndoEvent;
import com.mathworks.mwt.undo.UndoManager;
import com.mathworks.mwt.undo.UndoManagerListener;
import com.mathworks.mwt.window.MWWindowActivater;
import com.mathworks.mwt.window.MWWindowHider;
import com.mathworks.mwt.window.MWWindowOwner;
import com.mathworks.mwt.window.WindowRegistry;
import com.mathworks.services.FileEvent;
import com.mathworks.services.FileListener;
import com.mathworks.services.ObjectRegistry;
import com.mathworks.services.PrefEvent;
import com.mathworks.services.PrefListener;
import com.mathworks.services.Prefs;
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
import java.awt.Dimension;
import java.awt.FileDialog;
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
import java.awt.event.KeyEvent;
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
 * The LayoutEditor defines a drawing space where buttons, menus, and other
 * components can be placed.<p>
 *
 * This class provides many of the services that are needed for a GUI
 * builder application.  It provides a floating top-level frame and one
 * toolbar that is attached to that frame.  It also provides a command
 * center that glues together all of the commands for that LayoutEditor
 * window, and the methods that implement those commands.
 */
public class LayoutEditor extends MWCommandPanel
  implements MWWindowOwner, UndoManagerListener, CompletionObserver, BrowserInfo {

  /**
   * Resource bundle for the layout editor strings.
   */
  public static ResourceBundle sLayoutBundle = ResourceBundle.getBundle("com.mathworks.ide.layout.resources.RES_Layout");

  /**
   * Service name for current layout editor.
   */
  public static final String LAYOUT_EDITOR_SERVICE = "com/mathworks/ide/layout/LayoutEditor";

  /**
   * A standard document beans on preset panels.
   */
  public static final int STANDARD_TYPE = 0;

  /**
   * A document with quick dashboard objects.
   */
  public static final int DASHBOARD_TYPE = 1;

  /**
   * A command-line controlled graphics object.
   */
  public static final int GOBJECT_TYPE = 2;

  /**
   * State value indicating layout mode.
   */
  public static final boolean LAYOUT_MODE = false;

  /**
   * State value indicating run mode.
   */
  public static final boolean RUN_MODE = true;

  // Menu/Popup commands
  static final int ALL_EDIT_CMDS = 200;
  static final int DUPLICATE = 201;
  static final int DISCONNECT = 202;
  static final int INSPECT_THIS = 203;
  static final int PREFERENCES = 204;
  static final int EDIT_CALLBACK = 210;
  static final int EDIT_BUTTONDOWNFCN = 211;
  static final int EDIT_WINDOWBUTTONDOWNFCN = 212;
  static final int EDIT_WINDOWBUTTONMOTIONFCN = 213;
  static final int EDIT_WINDOWBUTTONUPFCN = 214;
  static final int EDIT_CREATEFCN = 215;
  static final int EDIT_DELETEFCN = 216;
  static final int EDIT_CLOSEREQUESTFCN = 217;
  static final int EDIT_RESIZEFCN = 218;
  static final int ALL_LAYOUT_CMDS = 300;
  static final int SHOW_RESIZE_WINDOW = 301;
  static final int SHOW_ALIGN_WINDOW = 302;
  static final int SHOW_GRID_WINDOW = 303;
  static final int TOGGLE_SNAP = 304;
  static final int SHOW_MENU_EDITOR = 305;
  static final int MOVE_TO_FRONT = 306;
  static final int MOVE_TO_BACK = 307;
  static final int MOVE_FORWARD = 308;
  static final int MOVE_BACKWARD = 309;
  static final int SHOW_TAB_EDITOR = 310;
  static final int SHOW_INSPECTOR = 401;
  static final int SHOW_BROWSER = 402;
  static final int APPLICATION_OPTIONS = 403;
  static final int RUN = 404;
  static final int HELP = 501;
  static final int HELP_CREATING_GUIS = 502;


  static final int SELECTION_CHANGED = 1001;
  static final int CONTENT_CHANGED = 1002;
  static final int MAKE_CONNECTION = 1003;

  /**
   * Page key for switching.
   */
  private static final String LAYOUT_PAGE = sLayoutBundle.getString("string.layout");

  /**
   * Page key for switching.
   */
  private static final String RUNTIME_PAGE = sLayoutBundle.getString("string.runtime");

  /**
   * Default Width.
   */
  private static final int DEFAULT_WIDTH = 560;

  /**
   * Default Height.
   */
  private static final int DEFAULT_HEIGHT = 420;

  /**
   * Ok button.
   */
  private static final int OK = 0;

  /**
   * Cancel button.
   */
  private static final int CANCEL = 1;

  private static final String kDialsHelpString = "web(dnghelp('dials.html'));";

  private static final String kUntitledString = sLayoutBundle.getString("string.untitled");

  private static final String kStandardExtension = ".gui";

  private static final String kDashboardExtension = ".dash";

  private static final String kFigureExtension = ".fig";

  private static final String kDashboardPanelString = sLayoutBundle.getString("string.dials");

  private static final String kDashboardTypeString = sLayoutBundle.getString("string.dashboard");

  private static final String kWindowTypeString = sLayoutBundle.getString("string.window");

  private static final String kFigureTypeString = sLayoutBundle.getString("string.figure");

  /**
   * Initial window location horizontal.
   */
  private static final int INITIAL_HORIZONTAL_LOCATION = 20;

  /**
   * Initial window location vertical.
   */
  private static final int INITIAL_VERTICAL_LOCATION = 60;

  /**
   * Initial window location horizontal spacing increment.
   */
  private static final int HORIZONTAL_SPACING = 10;

  /**
   * Initial window location vertical spacing increment.
   */
  private static final int VERTICAL_SPACING = 20;

  private static int sCount = 0;

  /**
   * Count of open windows.
   */
  private static int sOpenCount = 0;

  /**
   * Next available horizontal window location.
   */
  private static int sHorizontalLocation = INITIAL_HORIZONTAL_LOCATION;

  /**
   * Next available vertical window location.
   */
  private static int sVerticalLocation = INITIAL_VERTICAL_LOCATION;

  /**
   * The toolbar that appears on the LayoutEditor frame.
   */
  private MWToolbar fToolbar;

  /**
   * The pallette containing standard controls.
   */
  private ToolPalette fToolPalette;

  /**
   * The menubar that appears on the LayoutEditor frame.
   */
  private MWMenuBar fMenuBar;

  /**
   * The drawing area used to show controls.
   */
  private LayoutArea fLayoutArea;

  /**
   * The drawing area used to show controls.
   */
  private RuntimeArea fRuntimeArea;

  /**
   * The grid
   */
  private LayoutGrid fLayoutGrid;

  /**
   * The panel used to switch.
   */
  private MWPanel fTogglePanel;

  /**
   * The top-level frame for the LayoutEditor.
   */
  private MWFrame fEditorFrame;

  /**
   * The local command center channels events to the command targets.
   */
  private MWCommandCenter fCenter;

  /**
   * The undo manager.
   */
  private UndoManager fUndoManager;

  /**
   * Listens to prefernece changes
   */
  private PrefListener fPrefListener;

  /**
   * The current file.
   */
  private File fFile;

  /**
   * The figure Handle.
   */
  private Object fHandle;

  /**
   * The figure Bean.
   */
  private Object fBean;

  /**
   * The associated floating alignment toolbar.
   */
  private AlignToolbar fAlignToolbar;

  /**
   * The frame for the alignment windo.
   */
  private MWFrame fAlignmentFrame;

  /**
   * The GridDialog.
   */
  private GridDialog fGridDialog;

  /**
   * The Frame for the GridDialog.
   */
  private MWFrame fGridFrame;
  private TabOrderEditor fTabEditor;
  private MWFrame fTabFrame;

  /**
   * The dialog for connecting buttons.
   */
  private ConnectDialog fConnectDialog;

  /**
   * The menu editor.
   */
  private MenuEditor fMenuEditor;

  /**
   * Runtime bounds.
   */
  private Rectangle fRuntimeBounds;

  /**
   * Layout bounds.
   */
  private Rectangle fLayoutBounds;

  /**
   * True when data has changed.
   */
  private boolean fDirty;

  /**
   * True when pending dirty event.
   */
  private boolean fMarkDirtyLater;

  /**
   * True when in running state.
   */
  private boolean fState;

  /**
   * True when running under callbacks and window is busy.
   */
  private boolean fCurrentlyRunning = false;

  /**
   * True when toolbar is displayed.
   */
  private boolean fShowToolBar = LayoutPrefs.sShowToolBar;

  /**
   * True when tool names are displayed.
   */
  private boolean fShowToolNames = LayoutPrefs.sShowToolNames;

  /**
   * True when connect tool is displayed.
   */
  private boolean fShowConnect = LayoutPrefs.sShowConnect;

  /**
   * True when the path extension is displayed.
   */
  private boolean fShowExtension = LayoutPrefs.sShowExtension;

  /**
   * True when the full path is displayed.
   */
  private boolean fShowFullPath = LayoutPrefs.sShowFullPath;

  /**
   * Type of document.
   */
  private int fType;

  /**
   * String mapped to type.
   */
  private String fWindowName;

  /**
   * File listeners.
   */
  private Vector fFileListeners;

  /**
   * True when no extension exists.
   */
  private boolean fNoExtension;

  /**
   * True when this window is active.
   */
  private boolean fActive;

  /**
   * Constructs a new LayoutEditor of the given document type.
   */
  private LayoutEditor(int type) {
    // Build the entire architecture here.
    // class fields are set in appropriate build methods.

    fType = type;

    // Construct the base class.
    setLayout(new BorderLayout());
    setOpaque(false);
    setOpaqueInsets(false);
    setName("Layout Editor");

    // Build the frame.
    fEditorFrame = new MWFrame();
    fEditorFrame.addWindowListener(new MWWindowActivater(this));

    if (fType != GOBJECT_TYPE) {
      fUndoManager = new UndoManager();
      fUndoManager.addUndoManagerListener(this);
    }

    fRuntimeArea = new RuntimeArea(this);
    fRuntimeArea.setSize(DEFAULT_WIDTH, DEFAULT_HEIGHT);
    fRuntimeArea.addComponentListener(new RuntimeResized(this));

    if (fType != GOBJECT_TYPE) {
      fEditorFrame.addComponentListener(new FrameMoved(this));
    }

    fRuntimeBounds = new Rectangle(sHorizontalLocation, sVerticalLocation, DEFAULT_WIDTH, DEFAULT_HEIGHT);

    // Build the drawing area.  We do this now because it is needed by
    // other builders.
    fLayoutArea = new LayoutArea(DEFAULT_WIDTH, DEFAULT_HEIGHT, fRuntimeArea);
    fLayoutArea.setNextTarget(this);
    fLayoutArea.setUndoManager(fUndoManager);

    fLayoutGrid = new LayoutGrid();
    fLayoutArea.setGrid(fLayoutGrid);

    // Build the palette.
    fToolPalette = buildToolPalette();
    fLayoutArea.setPalette(fToolPalette);

    // Build the proper window name.
    switch (fType) {
      case GOBJECT_TYPE:
        fWindowName = kFigureTypeString;
        break;
      case DASHBOARD_TYPE:
        fWindowName = kDashboardTypeString;
        break;
      default:
        fWindowName = kWindowTypeString;
    }

    // Build the command center.
    fCenter = buildCommandCenter(fLayoutArea);
    setCommandCenter(fCenter);
    fLayoutArea.setCommandCenter(fCenter);

    // Add the layout area to the scrollpanel.
    MWScrollPanel scrollPanel = new MWScrollPanel(fLayoutArea);
    scrollPanel.setInsets(false, false, false, false);
    add(scrollPanel, BorderLayout.CENTER);

    // Add the palette to this.
    add(fToolPalette, BorderLayout.WEST);

    // Build a framePanel to hold this and the toolbar.
    MWPanel framePanel = new MWPanel(new BorderLayout());
    framePanel.setOpaque(false);
    framePanel.add(this, BorderLayout.CENTER);

    if (fShowToolBar) {
      // Build the toolbar and add it.
      fToolbar = buildToolbar();
      framePanel.add(fToolbar, BorderLayout.NORTH);
    }

    // Construct the toggle panel
    fTogglePanel = new MWPanel(new CardLayout());
    fTogglePanel.setOpaque(false);

    fEditorFrame.add(fTogglePanel, BorderLayout.CENTER);
    fTogglePanel.add(framePanel, LAYOUT_PAGE);
    fTogglePanel.add(fRuntimeArea, RUNTIME_PAGE);

    // Build the rulers
    int start = 0;
    if (fType == GOBJECT_TYPE) {
      start = DEFAULT_HEIGHT;
    }

    LayoutRuler hr = new LayoutRuler(fLayoutArea, 1, 0);
    LayoutRuler vr = new LayoutRuler(fLayoutArea, 0, start);
    fLayoutArea.setHRuler(hr);
    fLayoutArea.setVRuler(vr);

    // Add the rulers to the scrollpanel
    scrollPanel.add(hr, BorderLayout.NORTH);
    scrollPanel.add(vr, BorderLayout.WEST);
    scrollPanel.add(LayoutRuler.buildMitre(), "Northwest");

    // Add the rulers to the change notifiers.
    scrollPanel.addScrollTarget(hr);
    scrollPanel.addScrollTarget(vr);

    // Build the menubar and attach it.
    fMenuBar = buildMenuBar();
    fMenuBar.attachTo(fEditorFrame);

    // Build the popup menus.
    fLayoutArea.setObjectPopup(buildObjectPopup());
    fLayoutArea.setWindowPopup(buildWindowPopup());

    // Add the services to the drawing area
    fLayoutArea.addService(LAYOUT_EDITOR_SERVICE, this);

    // Make the editorFrame take the preferred size
    Component parent = getParent();
    Dimension d = parent.getPreferredSize();
    fLayoutBounds = new Rectangle(sHorizontalLocation, sVerticalLocation, d.width, d.height);

    setContentBounds(fLayoutBounds);

    fPrefListener = new PrefChanged();
    Prefs.addListener(fPrefListener, "Layout");
  }

  public String toString() {
    StringBuffer sb = new StringBuffer(sLayoutBundle.getString("string.layout_document"));
    sb.append(" [").append(fRuntimeArea.getName()).append("]");
    return sb.toString();
  }

  /**
   * Builds a command center using the given command chain target.
   */
  private MWCommandCenter buildCommandCenter(MWCommandChain chain) {
    // Negative ids are the framework's standard file and edit commands.
    fCenter = new MWCommandCenter(chain, 40);
    fCenter.setCommandEnabled(-101, true);
    fCenter.setCommandEnabled(-102, true);
    fCenter.setCommandEnabled(-103, true);
    fCenter.setCommandEnabled(-104, false);
    fCenter.setCommandEnabled(-105, true);
    fCenter.setCommandEnabled(-107, false);
    fCenter.setCommandEnabled(-108, false);
    fCenter.setCommandEnabled(-109, true);
    fCenter.setCommandEnabled(-201, false);
    fCenter.setCommandEnabled(-202, false);
    fCenter.setCommandEnabled(-203, false);
    fCenter.setCommandEnabled(-204, false);
    fCenter.setCommandEnabled(-205, false);
    fCenter.setCommandEnabled(-206, false);
    fCenter.setCommandEnabled(-207, true);
    fCenter.setCommandEnabled(DUPLICATE, false);
    fCenter.setCommandEnabled(DISCONNECT, false);
    fCenter.setCommandEnabled(PREFERENCES, true);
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
    fCenter.setCommandEnabled(SHOW_INSPECTOR, true);
    fCenter.setCommandEnabled(SHOW_BROWSER, true);
    fCenter.setCommandEnabled(RUN, true);
    fCenter.setCommandEnabled(HELP, true);

    return fCenter;
  }

  /**
   * Builds the tool palette.  The set of available tools is determined by
   * the type of document being edited.  The connect tool is not available
   * for figures.
   *
   * @return A ToolPalette with the appropriate set of tools.
   */
  private ToolPalette buildToolPalette() {
    ToolRegistry reg = null;

    ToolPalette palette = null;
    switch (fType) {
      case DASHBOARD_TYPE:
        palette = new ToolPalette(ToolRegistry.getStandardToolRegistry(), true, fShowToolNames, fLayoutArea);
        palette.changePanel(kDashboardPanelString);
        break;
      case GOBJECT_TYPE:
        palette = new ToolPalette(ToolRegistry.getUIControlToolRegistry(), false, fShowToolNames, fLayoutArea);
        break;
      default:
        palette = new ToolPalette(ToolRegistry.getStandardToolRegistry(), fShowConnect, fShowToolNames, fLayoutArea);
    }

    return palette;
  }

  /**
   * Builds a toolbar containing the standard buttons; connects the toolbar
   * to the local command system.  Undo and redo are omitted for figures.
   *
   * @return A toolbar containing icons for the standard actions.
   */
  private MWToolbar buildToolbar() {
    MWToolbar toolbar = new MWToolbar(getCommandCenter());

    // constant 'new' and 'open' buttons
    toolbar.addImageButton("/com/mathworks/mwt/resources/new.gif", -101,
                           sLayoutBundle.getString("tip.new"));
    toolbar.addImageButton("/com/mathworks/mwt/resources/open.gif", -102,
                           sLayoutBundle.getString("tip.open"));
    toolbar.addImageButton("/com/mathworks/mwt/resources/save.gif", -104,
                           sLayoutBundle.getString("tip.save"));
    toolbar.addSpacer();


    toolbar.addImageButton("/com/mathworks/mwt/resources/cut.gif", -203,
                           sLayoutBundle.getString("tip.cut"));
    toolbar.addImageButton("/com/mathworks/mwt/resources/copy.gif", -204,
                           sLayoutBundle.getString("tip.copy"));
    toolbar.addImageButton("/com/mathworks/mwt/resources/paste.gif", -205,
                           sLayoutBundle.getString("tip.paste"));
    if (fType != GOBJECT_TYPE) {
      toolbar.addImageButton("/com/mathworks/mwt/resources/undo.gif", -201,
                             sLayoutBundle.getString("tip.undo"));
      toolbar.addImageButton("/com/mathworks/mwt/resources/redo.gif", -202,
                             sLayoutBundle.getString("tip.redo"));
    }
    toolbar.addSpacer();

    // constant 'alignment', 'menu editor' buttons
    toolbar.addImageButton("/com/mathworks/ide/layout/resources/alignicon.gif", SHOW_ALIGN_WINDOW,
                           sLayoutBundle.getString("tip.align_objects"));
    toolbar.addImageButton("/com/mathworks/ide/layout/menueditor/resources/menueditor.gif", SHOW_MENU_EDITOR,
                           sLayoutBundle.getString("tip.edit_menubar"));
    toolbar.addSpacer();


    // constant 'properties', 'objects' buttons
    toolbar.addImageButton("/com/mathworks/ide/inspector/resources/inspectoricon.gif",
                           LayoutEditor.SHOW_INSPECTOR, sLayoutBundle.getString("tip.property_inspector"));
    toolbar.addImageButton("/com/mathworks/ide/objectbrowser/resources/objectbrowsericon.gif",
                           LayoutEditor.SHOW_BROWSER, sLayoutBundle.getString("tip.object_browser"));
    toolbar.addSpacer();


    // 'Activate Figure' button--varies depending on the type of document
    toolbar.addImageButton("/com/mathworks/ide/resources/figureicon.gif",
                           LayoutEditor.RUN, sLayoutBundle.getString("tip.activate") + " " + fWindowName);

    toolbar.setOpaqueInsets(false);

    if (PlatformInfo.getAppearance() == 1) {
      toolbar.setTopInset(2);
      toolbar.setBottomInset(0);
    }
    else if (PlatformInfo.getAppearance() == 0) {
      toolbar.setBottomInset(2);
    }

    return toolbar;
  }

  /**
   * Builds a menu bar containing the standard menus.  The set of menu
   * items is set based on the type of the document being edited.
   *
   * @return A menu bar containing the standard menus.
   */
  private MWMenuBar buildMenuBar() {
    MWMenuBar bar = new MWMenuBar(getCommandCenter());


    //////////////////////////////////////////
    // build the file menu
    //////////////////////////////////////////

    MWMenu mnuFile = bar.addMenu(sLayoutBundle.getString("menu.file"));

    mnuFile.addMenuItem(sLayoutBundle.getString("menu.new"), -101, KeyEvent.VK_N);
    mnuFile.addMenuItem(sLayoutBundle.getString("menu.open"), -102, KeyEvent.VK_O);
    mnuFile.addSeparator();

    mnuFile.addMenuItem(sLayoutBundle.getString("menu.close"), -103, KeyEvent.VK_W);
    mnuFile.addMenuItem(sLayoutBundle.getString("menu.save"), -104, KeyEvent.VK_S);
    mnuFile.addMenuItem(sLayoutBundle.getString("menu.save_as"), -105);


    // preferences go in the file menu for other appearances
    if (PlatformInfo.getAppearance() != 0) {
      mnuFile.addSeparator();
      mnuFile.addMenuItem(sLayoutBundle.getString("menu.prefs"), PREFERENCES);
    }


    mnuFile.addSeparator();

    mnuFile.addMenuItem(sLayoutBundle.getString("menu.print"), -109, KeyEvent.VK_P);

    //////////////////////////////////////////
    // build the edit menu
    //////////////////////////////////////////

    MWMenu mnuEdit = bar.addMenu(sLayoutBundle.getString("menu.edit"), ALL_EDIT_CMDS);

    // undo is not available for figures
    if (fType != GOBJECT_TYPE) {
      mnuEdit.addMenuItem(sLayoutBundle.getString("menu.undo"), -201, KeyEvent.VK_Z);
      mnuEdit.addMenuItem(sLayoutBundle.getString("menu.redo"), -202, KeyEvent.VK_Y);
      mnuEdit.addSeparator();
    }

    mnuEdit.addMenuItem(sLayoutBundle.getString("menu.cut"), -203, KeyEvent.VK_X);
    mnuEdit.addMenuItem(sLayoutBundle.getString("menu.copy"), -204, KeyEvent.VK_C);
    mnuEdit.addMenuItem(sLayoutBundle.getString("menu.paste"), -205, KeyEvent.VK_V);
    mnuEdit.addMenuItem(sLayoutBundle.getString("menu.clear"), -206);
    mnuEdit.addMenuItem(sLayoutBundle.getString("menu.select_all"), -207, KeyEvent.VK_A);
    mnuEdit.addSeparator();

    mnuEdit.addMenuItem(sLayoutBundle.getString("menu.duplicate"), LayoutEditor.DUPLICATE, KeyEvent.VK_D);
    if ((fType != GOBJECT_TYPE)) {
      mnuEdit.addMenuItem(sLayoutBundle.getString("menu.disconnect"), LayoutEditor.DISCONNECT);
    }
    mnuEdit.addSeparator();
    mnuEdit.addMenuItem(sLayoutBundle.getString("menu.inspect_properties"), INSPECT_THIS);

    // preferences go in the edit menu for this appearance
    if (PlatformInfo.getAppearance() == 0) {
      mnuEdit.addSeparator();
      mnuEdit.addMenuItem(sLayoutBundle.getString("menu.prefs"), PREFERENCES);
    }


    //////////////////////////////////////////
    // build the layout menu
    //////////////////////////////////////////
    MWMenu mnuLayout = bar.addMenu(sLayoutBundle.getString("menu.layout"), ALL_LAYOUT_CMDS);

    mnuLayout.addMenuItem(sLayoutBundle.getString("menu.align_objects"), SHOW_ALIGN_WINDOW);
    mnuLayout.addSeparator();
    mnuLayout.addMenuItem(sLayoutBundle.getString("menu.grid_and_rulers"), SHOW_GRID_WINDOW);

    MWMenuItem snapSetting = mnuLayout.addMenuItem(sLayoutBundle.getString("menu.snap_to_grid"), TOGGLE_SNAP);
    mnuLayout.addSeparator();
    mnuLayout.addMenuItem(sLayoutBundle.getString("menu.menubar"), SHOW_MENU_EDITOR);
    mnuLayout.addMenuItem(sLayoutBundle.getString("menu.tabeditor"), SHOW_TAB_EDITOR);
    mnuLayout.addSeparator();
    mnuLayout.addMenuItem(sLayoutBundle.getString("menu.bring_to_front"), MOVE_TO_FRONT, KeyEvent.VK_F);
    mnuLayout.addMenuItem(sLayoutBundle.getString("menu.send_to_back"), MOVE_TO_BACK, KeyEvent.VK_B);
    mnuLayout.addMenuItem(sLayoutBundle.getString("menu.bring_forward"), MOVE_FORWARD);
    mnuLayout.addMenuItem(sLayoutBundle.getString("menu.send_backward"), MOVE_BACKWARD);


    fLayoutGrid.addLayoutGridTarget(new SnapChanged(snapSetting));


    // add the tools menu
    MWMenu mnuTools = bar.addMenu(sLayoutBundle.getString("menu.tools"));
    mnuTools.addMenuItem(sLayoutBundle.getString("menu.property_inspector"), SHOW_INSPECTOR);
    mnuTools.addMenuItem(sLayoutBundle.getString("menu.object_browser"), SHOW_BROWSER);

    mnuTools.addMenuItem(sLayoutBundle.getString("menu.application_options"), APPLICATION_OPTIONS);

    mnuTools.addSeparator();
    Object[] args = new Object[] {fWindowName};

    mnuTools.addMenuItem(MessageFormat.format(sLayoutBundle.getString("menu.activate"), args),
                         RUN, KeyEvent.VK_T);

    //////////////////////////////////////////
    // add the help menu
    //////////////////////////////////////////
    if ((fType == DASHBOARD_TYPE) || (fType == GOBJECT_TYPE)) {
      MWMenu mnuHelp = new MWMenu(sLayoutBundle.getString("menu.help"), getCommandCenter());
      if (fType == DASHBOARD_TYPE) {
        MWMenuItem dashHelp = new MWMenuItem(sLayoutBundle.getString("menu.dials_and_guages"));
        fCenter.addCommandSource(dashHelp, HELP);
        mnuHelp.add(dashHelp);
      }
      else {
        mnuHelp.addMenuItem(sLayoutBundle.getString("menu.using_the_LE"), HELP);
        mnuHelp.addMenuItem(sLayoutBundle.getString("menu_creating_GUIs"), HELP_CREATING_GUIS);
      }
      bar.add(mnuHelp);
    }

    return bar;
  }

  /**
   * Builds an object-centered popup menu containing standard commands.
   * Figures get additional callback-editing items.
   */
  private MWMenu buildObjectPopup() {
    MWMenu popup = new MWMenu(sLayoutBundle.getString("popmenu.layout"), getCommandCenter());

    popup.addMenuItem(sLayoutBundle.getString("tip.cut"), -203);
    popup.addMenuItem(sLayoutBundle.getString("tip.copy"), -204);
    popup.addMenuItem(sLayoutBundle.getString("popmenu.delete"), -206);
    popup.addMenuItem(sLayoutBundle.getString("popmenu.duplicate"), LayoutEditor.DUPLICATE);
    popup.addSeparator();
    popup.addMenuItem(sLayoutBundle.getString("popmenu.bring_to_front"), MOVE_TO_FRONT);
    popup.addMenuItem(sLayoutBundle.getString("popmenu.send_to_back"), MOVE_TO_BACK);
    popup.addSeparator();
    popup.addMenuItem(sLayoutBundle.getString("popmenu.inspect_properties"), INSPECT_THIS);

    if (fType == GOBJECT_TYPE) {
      popup.addSeparator();
      popup.addMenuItem(sLayoutBundle.getString("popmenu.edit_callback"), LayoutEditor.EDIT_CALLBACK);
      popup.addMenuItem(sLayoutBundle.getString("popmenu.edit_buttondownfcn"), LayoutEditor.EDIT_BUTTONDOWNFCN);
      popup.addMenuItem(sLayoutBundle.getString("popmenu.edit_createfcn"), LayoutEditor.EDIT_CREATEFCN);
      popup.addMenuItem(sLayoutBundle.getString("popmenu.edit_deletefcn"), LayoutEditor.EDIT_DELETEFCN);
    }

    return popup;
  }

  /**
   * Builds a background window popup menu containing standard commands.
   * Figures get additional callback-editing items.
   */
  private MWMenu buildWindowPopup() {
    MWMenu popup = new MWMenu(sLayoutBundle.getString("popmenu.layout"), getCommandCenter());

    popup.addMenuItem(sLayoutBundle.getString("tip.paste"), -205);
    MWMenuItem snapSetting = popup.addMenuItem(sLayoutBundle.getString("popmenu.snap_to_grid"), TOGGLE_SNAP);
    popup.addSeparator();

    if (PlatformInfo.getAppearance() != 0) {
      popup.addMenuItem(sLayoutBundle.getString("popmenu.options"), APPLICATION_OPTIONS);
      popup.addSeparator();
    }

    popup.addMenuItem(sLayoutBundle.getString("tip.property_inspector"), SHOW_INSPECTOR);
    popup.addMenuItem(sLayoutBundle.getString("tip.object_browser"), SHOW_BROWSER);
    popup.addSeparator();
    popup.addMenuItem(sLayoutBundle.getString("popmenu.activate_window"), RUN);

    if (fType == GOBJECT_TYPE) {
      popup.addSeparator();
      popup.addMenuItem(sLayoutBundle.getString("popmenu.edit_buttondownfcn"), LayoutEditor.EDIT_BUTTONDOWNFCN);
      popup.addMenuItem(sLayoutBundle.getString("popmenu.edit_windowbuttondonwfcn"), LayoutEditor.EDIT_WINDOWBUTTONDOWNFCN);
      popup.addMenuItem(sLayoutBundle.getString("popmenu.edit_windowbuttonmotionfcn"), LayoutEditor.EDIT_WINDOWBUTTONMOTIONFCN);
      popup.addMenuItem(sLayoutBundle.getString("popmenu.edit_windowbuttonupfcn"), LayoutEditor.EDIT_WINDOWBUTTONUPFCN);
      popup.addMenuItem(sLayoutBundle.getString("popmenu.edit_createfcn"), LayoutEditor.EDIT_CREATEFCN);
      popup.addMenuItem(sLayoutBundle.getString("popmenu.edit_deletefcn"), LayoutEditor.EDIT_DELETEFCN);
      popup.addMenuItem(sLayoutBundle.getString("popmenu.edit_closerequestfcn"), LayoutEditor.EDIT_CLOSEREQUESTFCN);
      popup.addMenuItem(sLayoutBundle.getString("popmenu.edit_resizefcn"), LayoutEditor.EDIT_RESIZEFCN);
    }

    fLayoutGrid.addLayoutGridTarget(new SnapChanged(snapSetting));
    return popup;
  }

  /**
   * Override's framework <code>getInsets</code> to support decoration insets.
   *
   * @return An insets object with the spacing needed.
   */
  public Insets getInsets() {
    if (PlatformInfo.getAppearance() == 1)
      return new Insets(2, 2, 2, 2);
    return super.getInsets();
  }

  /**
   * Paints the component.
   *
   * @param g The graphics context to use in painting.
   */
  public void paint(Graphics g) {
    super.paint(g);
    if (PlatformInfo.getAppearance() == 1) {
      Dimension bounds = getSize();
      Decorations.drawBevelFrame(g, 0, 0, bounds.width, bounds.height);
    }
  }

  /**
   * Handles commands triggered from menus and popups.  Menu and popup
   * items, as well as toolbar buttons, are tied to the command system.
   * As items on these user interface elements are selected, a command
   * constant is returned to the command chain.  This method handles
   * those commands in a big switch statement.
   *
   * @param id - The command id (an integer constant)
   */
  public void doCommand(int id) {
    switch (id) {
      //
      // File menu commands
      //

      case -101:
        newLayoutEditor(fType);
        break;
      case -102:
        doOpen();
        break;
      case -104:
        doSave();
        break;
      case -105:
        doSaveAs();
        break;
      case -109:
        doPrint();
        break;
      case PREFERENCES:
        doPreferences();
        break;
      case -103:
        // only remove this window.
        closeWindow();
        break;

      //
      // Edit menu commands
      //

      case -201:
	if (fUndoManager != null)
	  fUndoManager.undo();
	break;
      case -202:
	if (fUndoManager != null)
	  fUndoManager.redo();
	break;
      case INSPECT_THIS:
        if (!fLayoutArea.hasSelection()) {
          Object[] ident = new Object[] {getBean()};
          ObjectRegistry.getLayoutRegistry().setSelected(ident, true);
        }
        Inspector.activateInspector();
        break;

      //
      // Layout menu commands
      //

      case SHOW_ALIGN_WINDOW:
        showAlignmentWindow();
        break;
      case SHOW_GRID_WINDOW:
        showGridDlgWindow();
        break;
      case TOGGLE_SNAP:
        toggleSnap();
        break;
      case SHOW_MENU_EDITOR:
        showMenuEditor();
        break;
      case SHOW_TAB_EDITOR:
        showTabEditor();
        break;

      //
      // Tools menu commands
      //
      case SHOW_INSPECTOR:
        Inspector.activateInspector();
        break;
      case SHOW_BROWSER:
        ObjectBrowser.activateObjectBrowser();
        break;
      case APPLICATION_OPTIONS:
        if (fHandle != null) {
          LayoutLooper.applicationOptions(fHandle);
        }
        break;
      case RUN:
        if (fHandle != null) {
          LayoutLooper.activateFigure(fHandle, new ActivateCompleted());
          setCurrentlyRunning(true);
        }
        else {
          setState(!fState);
        }
        break;

      // Help menu commands.
      case HELP:
        if (fType == DASHBOARD_TYPE) {
          LayoutLooper.requestEval(kDialsHelpString);
        }
        else if (fType == GOBJECT_TYPE) {
          LayoutLooper.executeInM("helpUsingLayout");
        }
        break;
      case HELP_CREATING_GUIS:
        LayoutLooper.executeInM("helpCreatingGUIs");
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

      default:
        super.doCommand(id);
        break;
    }
  }

  /**
   * Determines if the command is currently enabled.  Override this
   * method to provide interest in the state of system as it concerns
   * the given command.
   *
   * @param id - The constant id of the command
   * @return True if the command is currently enabled; otherwise false.
   */
  public boolean isCommandEnabled(int id) {

    // One of our command targets has to test id.
    // If it's one of the enumerated Bean editing commands, test it.
    // If not, punt.
    boolean bResponsive = false;  // assume false for now

    switch (id) {
      case -201:
	bResponsive = fUndoManager != null && fUndoManager.canUndo();
	break;
      case -202:
	bResponsive = fUndoManager != null && fUndoManager.canRedo();
	break;
      case -101:
        bResponsive = true;
        break;

      case -103:
      case -102:
      case PREFERENCES:
      case -105:
        bResponsive = true;
        break;
      case -109:
        bResponsive = true;
        break;
      case -104:
        bResponsive = fDirty;
        break;

      // If a gui is running suspend currently active editing.
      case LayoutEditor.ALL_EDIT_CMDS:
      case LayoutEditor.ALL_LAYOUT_CMDS:
        bResponsive = !fState;  // not currently running
        break;

      // Only available once a figure handle exists
      case LayoutEditor.SHOW_MENU_EDITOR:
      case LayoutEditor.SHOW_TAB_EDITOR:
        bResponsive = (fHandle == null) ? false : true;
        break;

      // only do if not currently running
      case LayoutEditor.RUN:
        bResponsive = (fCurrentlyRunning == false);
        break;
      case LayoutEditor.SHOW_ALIGN_WINDOW:
      case LayoutEditor.SHOW_GRID_WINDOW:
      case LayoutEditor.SHOW_INSPECTOR:
      case LayoutEditor.SHOW_BROWSER:
      case LayoutEditor.INSPECT_THIS:
        bResponsive = true;
        break;
      case LayoutEditor.HELP:
        bResponsive = ((fType == DASHBOARD_TYPE) || (fType == GOBJECT_TYPE)) && LayoutLooper.isAvailable();
        break;
      // These are the command we punt to the next chain in the command center.
      default:
        bResponsive = super.isCommandEnabled(id);
        break;
    }

    return bResponsive;
  }

  /**
   * Gets the layout editor's frame, for attaching listeners, etc.
   *
   * @return the associated frame.
   */
  public Frame getFrame() {
    return fEditorFrame;
  }

  /**
   * Gets the document modification state.
   *
   * @return true if document is in dirty (unsaved) state.
   */
  public boolean getDirty() {
    return fDirty;
  }

  /**
   * Marks document as dirty.
   */
  private void markDirty() {
    setDirty(true);
  }

  /**
   * Sets dirty status.
   *
   * @param bDirty True for dirty.
   */
  public void setDirty(boolean bDirty) {
    if (bDirty != fDirty) {
      fDirty = bDirty;
      fCenter.updateCommand(-104);
    }
  }

  /**
   * Gets the running state.
   *
   * @return true if currently running.
   */
  public boolean isCurrentlyRunning() {
    return fCurrentlyRunning;
  }

  /**
   * Sets the running state.
   *
   * @param bRunning True for running.
   */
  public void setCurrentlyRunning(boolean bRunning) {
    if (fCurrentlyRunning != bRunning) {
      fCurrentlyRunning = bRunning;
      fCenter.updateCommand(RUN);
    }
  }

  /**
   * Gets the layout area used by this editor.
   *
   * @return the local layout area
   */
  protected final LayoutArea getLayoutArea() {
    return fLayoutArea;
  }

  /**
   * Gets the runtime area used by this editor.
   *
   * @return the local runtime area
   */
  protected final RuntimeArea getRuntimeArea() {
    return fRuntimeArea;
  }

  /**
   * Builds the alignment window for the layout editor.  Creates an
   * unresizable frame that floats above the layout editor frame.
   */
  private void buildAlignmentWindow() {
    fAlignToolbar = new AlignToolbar(fLayoutArea);

    fAlignmentFrame = new MWFrame(fAlignToolbar.getWindowTitle());
    fAlignmentFrame.setResizable(false);
    fAlignmentFrame.add("Center", fAlignToolbar);
    fAlignmentFrame.addWindowListener(new MWWindowHider(fAlignToolbar));
    fAlignmentFrame.setContentSize(fAlignToolbar.getPreferredSize());

    // Set the location of the alignFrame.  Put it to the right of the
    // docFrame if there's room on the screen.
    Rectangle fBounds = fEditorFrame.getBounds();
    Dimension dScreen = Toolkit.getDefaultToolkit().getScreenSize();
    Dimension fSize = fAlignmentFrame.getSize();
    int nNextX = fBounds.x + fBounds.width + 8;
    int nNextY = fBounds.y;
    if ((nNextX + fSize.width) > (dScreen.width - 4)) {
      nNextX -= (nNextX + fSize.width) - (dScreen.width - 4);
      nNextY += 4;
    }
    fAlignmentFrame.setLocation(nNextX, nNextY);
  }

  /**
   * Makes Frame with GridDialogDocument
   */
  private void buildGridDlgWindow() {
    fGridDialog = new GridDialog(fLayoutArea);

    fGridFrame = new MWFrame(fGridDialog.getWindowTitle());
    fGridFrame.setResizable(false);
    fGridFrame.add("Center", fGridDialog);
    fGridFrame.addWindowListener(new MWWindowHider(fGridDialog));


    Dimension fDimension = fGridDialog.getPreferredSize();
    // widen slightly so the frame does not crop the panel
    fDimension.width += 4;
    fGridFrame.setContentSize(fDimension);

    // Set the location of the grid frame.  Put it to the right of the
    // docFrame if there's room on the screen.
    Rectangle fBounds = fEditorFrame.getBounds();
    Dimension dScreen = Toolkit.getDefaultToolkit().getScreenSize();
    Dimension fSize = fGridFrame.getSize();
    int nNextX = fBounds.x + fBounds.width + 8;
    int nNextY = fBounds.y;
    if ((nNextX + fSize.width) > (dScreen.width - 4)) {
      nNextX -= (nNextX + fSize.width) - (dScreen.width - 4);
      nNextY += 4;
    }
    fGridFrame.setLocation(nNextX, nNextY);
  }

  /**
   * Shows a floating window containing the alignment toolbar.
   */
  private void showAlignmentWindow() {

    if (fAlignmentFrame == null) {
      buildAlignmentWindow();
    }

    if ((fAlignmentFrame != null) && (fLayoutArea != null)) {
      if (PlatformInfo.isMicrosoftVM()) {
        fAlignmentFrame.setVisible(false);
      }
      fAlignmentFrame.setVisible(true);
    }
  }

  /**
   * Shows a floating window containing the grid and ruler settings dialog.
   */
  private void showGridDlgWindow() {
    if (fGridFrame == null) {
      buildGridDlgWindow();
    }

    if ((fGridFrame != null) && (fLayoutArea != null)) {
      if (!fGridFrame.isVisible()) {
        fGridDialog.updateState();
      }

      if (PlatformInfo.isMicrosoftVM()) {
        fGridFrame.setVisible(false);
      }
      fGridFrame.setVisible(true);
    }
  }

  /**
   * Shows a floating window with the tab order editor (figures only).
   */
  private void showTabEditor() {
    if (fTabFrame == null) {
      fTabEditor = new TabOrderEditor(fLayoutArea);
      fTabFrame = new MWFrame(fTabEditor.getWindowTitle());
      fTabFrame.add("Center", fTabEditor);
      fTabFrame.addWindowListener(new MWWindowHider(fTabEditor));
      Dimension size = fTabEditor.getPreferredSize();
      size.width += 4;
      fTabFrame.setContentSize(size);
      Rectangle bounds = fEditorFrame.getBounds();
      fTabFrame.setLocation(bounds.x + bounds.width + 8, bounds.y);
    }
    fTabFrame.setVisible(true);
  }

  /**
   * Toggles the grid snap setting.
   */
  private void toggleSnap() {
    setSnap(!getSnap());
  }

  /**
   * Gets the grid snap setting.
   *
   * @return true if snap object forces on to grid points.
   */
  boolean getSnap() {
    return fLayoutGrid.getSnapToGrid();
  }

  /**
   * Sets the grid snap setting.
   *
   * @param bSnap sets param in drawing area.
   */
  void setSnap(boolean bSnap) {
    fLayoutGrid.setSnapToGrid(bSnap);
  }

  /**
   * Brings frame visibility to front.
   */
  public void toFront() {
    if (PlatformInfo.isMicrosoftVM()) {
      fEditorFrame.setVisible(false);
      fEditorFrame.setVisible(true);
    }
    else {
      fEditorFrame.toFront();
    }
  }

  // ********************************************************************

  /**
   * Adds a bean to the drawing area at speicified bounds.
   *
   * @param bean The Java bean or Swing component to add.
   * @param x The bean's x location in layout.
   * @param y The bean's y location in layout.
   * @param width The bean's width in layout.
   * @param height The bean's height in layout.
   */
  public final void addBean(Object bean, int x, int y, int width, int height) {
    fLayoutArea.addBeanExternal(bean, x, y, width, height);
  }

  /**
   * Gets a list of the names of the components contained in this layout.
   *
   * @return An array of component names.
   */
  public final String[] getComponentNames() {
    return fLayoutArea.getComponentNames();
  }

  /**
   * Gets the component in this layout that has the requested name.
   *
   * @return A component handle.
   */
  public final Object getComponentByName(String name) {
    return fLayoutArea.getComponentByName(name);
  }

  //-----------------------------------------------------
  // Serialization foo.
  //-----------------------------------------------------

  /**
   * Gets the file associated with this layout editor.
   * If this window is untitled, then null is returned.
   */
  public File getFile() {
    File f = null;
    if (fFile != null) {
      f = new File(fFile.getPath());
    }
    return f;
  }

  /**
   * Adds a FileListener to the layout editor.
   *
   * @param l The file listener object.  A FileEvent is sent
   *          when the layout editor file changes.
   */
  public synchronized void addFileListener(FileListener l) {
    if (fFileListeners == null) {
      fFileListeners = new Vector();
    }
    fFileListeners.addElement(l);
  }

  /**
   * Send a FileEvent to all FileListener children.
   */
  private void fireFileEvent(File prev) {
    if (fFileListeners != null) {
      Enumeration elements = fFileListeners.elements();

      String errPath = (prev != null) ? prev.getPath() : null;
      String fPath = (fFile != null) ? fFile.getPath() : null;

      while (elements.hasMoreElements()) {
        FileListener e = (FileListener) elements.nextElement();
        // Each listener gets its own File objects.
        File fnew = (errPath != null) ? new File(errPath) : null;
        File fold = (fPath != null) ? new File(fPath) : null;
        e.fileChanged(new FileEvent(this, fnew, fold));
      }
    }

  }

  void fireObjectChangedEvent() {
    Object[] ident = new Object[] {getBean()};
    ObjectRegistry.getLayoutRegistry().change(ident);
  }

  // BrowserInfo interface.

  /**
   * Gets the label for the Object Browser.
   *
   * @return The displayable name of the GUI for the OB.
   */
  public String getBrowserLabel() {
    return getDocumentName();
  }

  /**
   * Gets the Document Name for the layout.
   *
   * @return The name of the Java or Swing bean or Figure
   */
  public String getDocumentName() {
    if (fNoExtension) {
      return fRuntimeArea.getName();
    }

    StringBuffer sb = new StringBuffer(fRuntimeArea.getName());
    sb.append(getExtension());
    return sb.toString();
  }

  /**
   * Gets the name of the document/bean/figure.
   */
  public String getRuntimeName() {
    return fRuntimeArea.getName();
  }

  private String getExtension() {
    switch (fType) {
      case GOBJECT_TYPE:
        return kFigureExtension;
      case DASHBOARD_TYPE:
        return kDashboardExtension;
      default:
        return kStandardExtension;
    }
  }

  /**
   * Updates the title based on file and title.
   * If file is not null we show it's name in the title.
   * If state, show the runtime area title.
   */
  private void updateTitle() {
    String newTitle;

    if (fState == false) {
      if (fFile != null) {
        if (fShowFullPath) {
          newTitle = StringUtils.fromJavaPath(fFile.getAbsolutePath());
        }
        else {
          newTitle = StringUtils.xlate(fFile.getName());
        }

        // remove the extension.
        if (fShowExtension == false) {
          int cNdx = newTitle.lastIndexOf(".");
          if (cNdx != -1) {
            newTitle = newTitle.substring(0, cNdx);
          }
        }

      }
      else {
        if (fNoExtension == false && fShowExtension) {
          StringBuffer sb = new StringBuffer(fRuntimeArea.getName());
          sb.append(getExtension());
          newTitle = sb.toString();
        }
        else {
          newTitle = fRuntimeArea.getName();
        }
      }

      String oldTitle = fRuntimeArea.getTitle();
      if (oldTitle == null || oldTitle.equals(""))
        oldTitle = null;
      else {
        StringBuffer sb = new StringBuffer(newTitle);
        sb.append(" [");
        sb.append(oldTitle);
        sb.append("]");
        newTitle = sb.toString();
      }
    }
    else {
      String title = fRuntimeArea.getTitle();
      if (title != null && !(title.equals("")))
        newTitle = title;
      else {
        newTitle = fRuntimeArea.getName();
      }

    }
    if (!newTitle.equals(fEditorFrame.getTitle())) {
      fEditorFrame.setTitle(newTitle);
    }
  }

  /**
   * Called from RuntimeArea when name changes.
   */
  void nameChanged() {
    if ((fFile != null) && !StringUtils.xlate(fFile.getName()).equals(getDocumentName())) {
      fFile = null;
      fNoExtension = false;
    }
    updateTitle();
  }

  /**
   * Called from RuntimeArea when title changes.
   */
  void titleChanged() {
    updateTitle();
  }

  /**
   * Gets window title.
   */
  String getTitle() {
    return fRuntimeArea.getTitle();
  }

  /**
   * Sets Window Title
   */
  void setTitle(String title) {
    fRuntimeArea.setTitle(title);
  }

  /**
   * Removes a FileListener from the layout editor.
   *
   * @param l The file listener object.  A FileEvent is sent
   *          when the layout editor file changes.
   */
  public synchronized void removeFileListener(FileListener l) {
    if (fFileListeners != null) {
      fFileListeners.removeElement(l);
      if (fFileListeners.size() == 0) {
        fFileListeners = null;
      }
    }
  }

  //-----------------------------------------------------
  // Undo listener interface
  //-----------------------------------------------------
  public void dirtyStateChanged(UndoEvent e) {
  }

  public void undoabilityChanged(UndoEvent e) {
    fCenter.updateCommand(-201);
  }

  public void redoabilityChanged(UndoEvent e) {
    fCenter.updateCommand(-202);
  }


  //------------------------------------------------------------------
  // Layout Editor Lifecycle.
  //------------------------------------------------------------------


  /**
   * Closes this document, asking first whether to save unsaved changes.
   *
   * @return 0 if result was OK, 1 if cancelled due to dirty data
   */
  public int closeWindow() {
    return closeWindow(OK);
  }

  /**
   * Closes this document.
   *
   * @param bForce OK to ask about unsaved changes first; any other
   *               value closes without asking.
   * @return 0 if result was OK, 1 if cancelled due to dirty data
   */
  public int closeWindow(int bForce) {
    int nReturn = OK;
    if (bForce == OK) {
      nReturn = checkIfDirty();
      if (nReturn == CANCEL) {
        return nReturn;
      }
    }

    hideWindow();
    // removeServices
    fLayoutArea.removeServices();

    if (fGridFrame != null) {
      fGridFrame.dispose();
    }
    if (fTabEditor != null) {
      fTabEditor.closeWindow();
      fTabFrame.dispose();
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

    if (fHandle != null) {
      LayoutLooper.deleteObject(fHandle);
      fHandle = null;
    }
    return nReturn;
  }

  private int checkIfDirty() {
    // Check if we need to save documents first
    int nReturn = OK;
    if (fDirty) {
      Object[] args = new Object[] {getDocumentName()};
      String sMessage = MessageFormat.format(sLayoutBundle.getString("question.savechangestofile"), args);

      int buttons = (PlatformInfo.getAppearance() == 0) ? 5 : 4;
      MWAlert alert = new MWAlert(fEditorFrame, sLayoutBundle.getString("alert.matlab_layout_editor"), sMessage, buttons);
      int answer = alert.getReply();
      alert.dispose();
      alert = null;
      if (answer == MWAlert.CANCEL) {
        nReturn = CANCEL;
      }
      else if (answer == MWAlert.YES) {
        nReturn = doSave();
      }
    }

    return nReturn;
  }

  public void setActive(boolean value) {
    fActive = value;
    if (PlatformInfo.getAppearance() == 0 && PlatformInfo.getVendor() != 1) {
      fCenter.setActive(value);
      fToolPalette.setEnabled(value);
    }
    ((MWRuler) fLayoutArea.getHRuler()).setShowTracker(value);
    ((MWRuler) fLayoutArea.getVRuler()).setShowTracker(value);

    if (value) {
      if (fState) {
        fRuntimeArea.requestFocus();
      }
      else {
        fLayoutArea.requestFocus();
      }
      // update the paste command
      fCenter.setCommandEnabled(-205, LayoutArea.canPaste());
    }
  }

  public String getShortName() {
    return fRuntimeArea.getName();
  }

  public String getLongName() {
    return getShortName();
  }

  /**
   * Shows this LayoutEditor.
   */
  public void showWindow() {
    if ((fEditorFrame != null) && !fEditorFrame.isVisible()) {
      register();
      fEditorFrame.setVisible(true);
      sOpenCount++;
    }
  }


  /**
   * Register the document as an window and runtime area as object
   */
  private void register() {
    if (fType != GOBJECT_TYPE) {
      registerObject(fRuntimeArea);
    }
    WindowRegistry.getRegistry().register(this);
  }


  /**
   * Unregister this document from object and window registry
   */
  private void unregister() {
    fLayoutArea.unregisterAll();
    unregisterObject(getBean());
    WindowRegistry.getRegistry().unregister(this);
  }

  private void registerObject(Object b) {

    Object[] ident = new Object[] {b};
    ObjectRegistry.getLayoutRegistry().register(ident, null, -1, null, true);
    ObjectRegistry.getLayoutRegistry().setSelected(ident, true);
    fLayoutArea.registerAll();

  }

  private void unregisterObject(Object b) {
    Object[] ident = new Object[] {b};
    ObjectRegistry.getLayoutRegistry().unregister(ident);
    if (ObjectRegistry.getLayoutRegistry().isSelected(b)) {
      ObjectRegistry.getLayoutRegistry().setSelected(ident, false);
    }
  }

  private Object getBean() {
    if (fType != GOBJECT_TYPE) {
      return fRuntimeArea;
    }
    else {
      if (fBean != null) {
        return fBean;
      }
    }

    return null;
  }

  /**
   * Hides this LayoutEditor.
   */
  public void hideWindow() {
    if ((fEditorFrame != null) && fEditorFrame.isVisible()) {
      // Keep track of document locations and offsets.
      sOpenCount--;

      boolean bReset =((sOpenCount <= 0));
      if (bReset) {
        sOpenCount = 0;
        sHorizontalLocation = INITIAL_HORIZONTAL_LOCATION;
        sVerticalLocation = INITIAL_VERTICAL_LOCATION;
      }

      // Hide the editor frame and remove it from the registry.
      fEditorFrame.setVisible(false);
      unregister();
    }
  }

  /**
   * Shows an open dialog, gets the selected file, and opens
   * it in a new layout editor.
   */
  protected void doOpen() {
    if (fType == GOBJECT_TYPE) {
      LayoutLooper.executeInM("openFigure");
    }
    else {
      MWFileFilter filter = null;

      if (Prefs.getBooleanPref("LayoutAllFiles", false)) {
        filter = new MWFileFilter();
      }
      else {
        filter = new MWFileFilter(getExtension());
      }

      MWFileDialog fd = new MWFileDialog(fEditorFrame, sLayoutBundle.getString("frame.open_file"), FileDialog.LOAD, filter);
      fd.show();

      String dir = fd.getDirectory();
      String file = fd.getFile();
      if (file != null) {
        openLayoutEditor(new File(dir, file), fType);
      }
    }
  }

  /**
   * Saves to the current file.
   */
  protected int doSave() {
    if (fType == GOBJECT_TYPE) {
      LayoutLooper.executeInM("save", fHandle);
      return 0;
    }
    else if (fFile == null) {
      return doSaveAs();
    }
    else {
      return writeDocumentToFile(fFile);
    }
  }

  /**
   * Check if the string is a valid mat name
   */
  private static boolean isValidMatName(String name) {

    int len = name.length();

    if (len == 0 || !Character.isLetter(name.charAt(0))) {
      return false;
    }

    for (int i = 1; i < len; i++) {
      char ch = name.charAt(i);
      if (!(Character.isLetter(ch) || Character.isDigit(ch)) &&
          (ch != '_')) {

        return false;
      }
    }

    return true;
  }

  /**
   * Shows a save-as dialog, gets the selected file, and saves to it.
   */
  protected int doSaveAs() {

    int returnCode = 0;

    if (fType == GOBJECT_TYPE) {
      LayoutLooper.executeInM("saveAs", fHandle);
      return returnCode;
    }

    String extension = getExtension();
    MWFileDialog fd = new MWFileDialog(fEditorFrame, sLayoutBundle.getString("frame.save_as"), FileDialog.SAVE,
      new MWFileFilter(extension));
    fd.setFile(fRuntimeArea.getName() + extension);
    fd.show();

    String dir = fd.getDirectory();
    String file = fd.getFile();
    if (file == null) {
      return CANCEL;
    }

    String name;
    boolean appendExt = false;

    if (file.endsWith(extension)) {
      name = file.substring(0, file.lastIndexOf(extension));
    }
    else {
      name = file;
      file += extension;
      appendExt = true;
    }

    if (!isValidMatName(name)) {
      String message = sLayoutBundle.getString("question.error.notavalididentifier");
      Object[] args = new Object[] {name};

      message = MessageFormat.format(message, args);

      MWAlert alert = new MWAlert(fEditorFrame, sLayoutBundle.getString("alert.matlab_layout_editor"), message, MWAlert.BUTTONS_OK);
      alert.dispose();
      alert = null;

      return CANCEL;
    }

    File f = new File(dir, file);
    if (appendExt && f.exists()) {

      String message = sLayoutBundle.getString("alert.filealreadyexists");
      Object[] args = new Object[] {file};

      message = MessageFormat.format(message, args);

      MWAlert alert = new MWAlert(fEditorFrame, sLayoutBundle.getString("alert.matlab_layout_editor"), message, MWAlert.BUTTONS_OK);
      alert.dispose();
      alert = null;

      return CANCEL;
    }

    return writeDocumentToFile(f);
  }

  /**
   * Shows a print dialog, gets the print job, and prints to it.
   */
  private void doPrint() {

    Component editor = null;
    if (fState) {
      editor = fRuntimeArea;
    }
    else {
      editor = fLayoutArea;
    }

    PrintJob printJob = getToolkit().getPrintJob(fEditorFrame, getDocumentName(), null);
    if (printJob == null) return;

    Graphics pg = printJob.getGraphics();
    pg.setFont(editor.getFont());

    Dimension pd = printJob.getPageDimension();
    Dimension doc = editor.getSize();
    //
    // center the document on the page
    //
    int xp = 0, yp = 0;
    if (doc.width < pd.width) {
      xp = (pd.width - doc.width) / 2;
    }
    if (doc.height < pd.height) {
      yp = (pd.height - doc.height) / 2;
    }

    if (xp != 0 || yp != 0) {
      pg.translate(xp, yp);
    }

    pg.drawRect(-1, -1, doc.width + 1, doc.height + 1);

    // use a wide clip on this platform, the document size elsewhere
    if (PlatformInfo.getPlatform() == 1) {
      pg.setClip(-16000, -16000, 32000, 32000);
    }
    else {
      pg.setClip(0, 0, doc.width, doc.height);
    }
    editor.print(pg);
    pg.dispose();
    pg = null;

    printJob.end();
  }
 // Importing the resources for the preferences
  private static ResourceBundle sRes = ResourceBundle.getBundle("com.mathworks.ide.prefs.resources.RES_Prefs");

  /**
   * Shows the preferences dialog.
   */
  protected void doPreferences() {
    PrefsDialog.showPrefsDialog(sRes.getString("area.guide"));

  }

  /**
   * Gets the document bounds.
   *
   * @return The runtime bounds.
   */
  Rectangle getDocumentBounds() {
    return getRuntimeBounds();
  }

  /**
   * Sets the change the document bounds.
   *
   * @param bounds new rectangle
   */
  void setDocumentBounds(Rectangle bounds) {

    fRuntimeBounds = new Rectangle(bounds);
    if (fState) {
      setContentBounds(bounds);
      fLayoutBounds.x = bounds.x;
      fLayoutBounds.y = bounds.y;
    }
    else if (fState == false) {
      fRuntimeArea.setSize(bounds.width, bounds.height);
      fLayoutBounds.x = bounds.x;
      fLayoutBounds.y = bounds.y;
      fEditorFrame.setContentLocation(bounds.x, bounds.y);
    }
  }

  /**
   * Sets the change the document location.
   *
   * @param x new x location
   * @param y new y location
   */
  void setDocumentLocation(int x, int y) {
    fEditorFrame.setContentLocation(x, y);
    fRuntimeBounds.x = x;
    fRuntimeBounds.y = y;
    fLayoutBounds.x = x;
    fLayoutBounds.y = y;
  }

  /**
   * Sets the change the document size.
   *
   * @param width new width.
   * @param height new height.
   */
  void setDocumentSize(int width, int height) {

    fRuntimeArea.setSize(width, height);
    fLayoutArea.setSize(width, height);
    Component parent = getParent();
    Dimension d = parent.getPreferredSize();
    fEditorFrame.setContentSize(d.width, d.height);

    fRuntimeBounds.width = width;
    fRuntimeBounds.height = height;

    fLayoutBounds.width = d.width;
    fLayoutBounds.height = d.height;
  }

  /**
   * Sets the Runtime bounds.
   * @param runtimeBounds runtime bounds
   */
  void setRuntimeBounds(Rectangle runtimeBounds) {
    fRuntimeBounds = runtimeBounds;
    fRuntimeArea.setSize(runtimeBounds.width, runtimeBounds.height);
    fLayoutArea.setSize(runtimeBounds.width, runtimeBounds.height);
  }

  void setLayoutBounds(Rectangle layoutBounds) {
    fLayoutBounds = layoutBounds;
    fLayoutBounds.x = fRuntimeBounds.x;
    fLayoutBounds.y = fRuntimeBounds.y;
    setContentBounds(layoutBounds);
  }

  Rectangle getRuntimeBounds() {
    return fRuntimeBounds;
  }

  Rectangle getLayoutBounds() {
    return fLayoutBounds;
  }

  private void setContentBounds(Rectangle bounds) {
    fEditorFrame.setContentLocation(bounds.x, bounds.y);
    fEditorFrame.setContentSize(bounds.width, bounds.height);
  }

  /**
   * Sets the state of the document.
   * When layout state exists you are in edit layout otherwise
   * you are in runtime mode.
   *
   * @param state true when in runtime mode
   */
  public void setState(boolean state) {
    if (state != fState) {
      // Get the cardlayout from the the togglePanel.
      CardLayout layout = (CardLayout) fTogglePanel.getLayout();

      // Show the appropriate panel.
      if (state == LAYOUT_MODE) {
        // Update local state to match layout
        fState = state;
        fLayoutArea.hideBeans();
        setContentBounds(fLayoutBounds);

        MWCommandSource source = fMenuBar.findCommandSource(RUN);
        if (source != null && source instanceof MWMenuItem) {
          Object[] args = new Object[] {fWindowName};
          String labelString = MessageFormat.format(sLayoutBundle.getString("menu.activate"), args);
          ((MWMenuItem) source).setLabel(labelString);
        }

        layout.show(fTogglePanel, LAYOUT_PAGE);
        updateTitle();
        if (fActive) {
          ((MWRuler) fLayoutArea.getHRuler()).setShowTracker(true);
          ((MWRuler) fLayoutArea.getVRuler()).setShowTracker(true);
          fLayoutArea.requestFocus();
        }

        if (fMarkDirtyLater) {
          // changes made while running are marked dirty on return to layout
          fMarkDirtyLater = false;
          markDirty();
        }
      }
      else {
        // Update local state to match layout
        fState = state;
        setContentBounds(fRuntimeBounds);
        MWCommandSource source = fMenuBar.findCommandSource(RUN);
        if (source != null && source instanceof MWMenuItem) {
          Object[] args = new Object[] {fWindowName};
          String labelString = MessageFormat.format(sLayoutBundle.getString("menu.editwindowname"), args);
          ((MWMenuItem) source).setLabel(labelString);
        }

        layout.show(fTogglePanel, RUNTIME_PAGE);
        fLayoutArea.showBeans();
        ((MWRuler) fLayoutArea.getHRuler()).setShowTracker(false);
        ((MWRuler) fLayoutArea.getVRuler()).setShowTracker(false);
        updateTitle();
        if (fActive) {
          fRuntimeArea.requestFocus();
        }
      }
      fCenter.updateCommand(ALL_EDIT_CMDS);
      fCenter.updateCommand(ALL_LAYOUT_CMDS);

    }
  }

  /**
   * Gets the state of the document.
   * true when in runtime mode.
   *
   * @return state, true when uicontrols are live
   */
  public final boolean getState() {
    return fState;
  }

  /**
   * Handle selection changes.
   */
  private void selectionChanged() {
    fCenter.updateCommand(-203);
    fCenter.updateCommand(-204);
    fCenter.updateCommand(-206);
    fCenter.updateCommand(DUPLICATE);
    fCenter.updateCommand(DISCONNECT);

    fCenter.updateCommand(MOVE_TO_FRONT);
    fCenter.updateCommand(MOVE_TO_BACK);
    fCenter.updateCommand(MOVE_FORWARD);
    fCenter.updateCommand(MOVE_BACKWARD);
  }

  /**
   * Handle content changes.
   * Marks the document dirty in layout mode, or defers that
   * until the return to layout mode when running.
   */
  public void contentChanged(Object evt) {
    if (fState == LAYOUT_MODE) {
      markDirty();
    }
    else if (fState == true) {
      fMarkDirtyLater = true;
    }

    fCenter.updateCommand(DISCONNECT);
  }

  /**
   * Make a connection with the first two selections.
   * The first selection is the source, the second is the target.
   */
  private void makeConnection() {
    LOControlWrapper one = fLayoutArea.getMarkedWrapper(0);
    LOControlWrapper two = fLayoutArea.getMarkedWrapper(1);
    fLayoutArea.clearMarkers();

    if ((one == null) || (two == null)) {
      return;
    }

    if (fConnectDialog != null) {
      fConnectDialog.dispose();
    }

    fConnectDialog = new ConnectDialog(fLayoutArea, fEditorFrame, one, two);
    fConnectDialog.addWindowListener(new ConnectDialogClosed(this));
  }

  private void clearConnectDialog() {
    fConnectDialog = null;
  }

  /**
   * Shows the menu editor, or brings it to the front if already open.
   */
  private void showMenuEditor() {
    if (fMenuEditor != null) {
      Window wnd = MWUtils.getTopLevelWindow(fMenuEditor);
      if (wnd != null) {
        wnd.toFront();
      }
    }
    else if (fHandle != null) {
      fMenuEditor = MenuEditor.invoke(((double[]) fHandle)[0]);
      fMenuEditor.setNextTarget(this);
      Window wnd = MWUtils.getTopLevelWindow(fMenuEditor);
      if (wnd != null) {
        wnd.addWindowListener(new MenuEditorClosed(this));
      }
    }
  }

  private void setMenuEditor(MenuEditor editor) {
    fMenuEditor = editor;
  }

  /**
   * Writes the document to the selected path.
   * Posts an alert if the selected file cannot be written.
   *
   * @param fileName The the name of the file to write.
   */
  public void writeDocument(String fileName) {
    String path = StringUtils.toJavaPath(fileName);
    writeDocumentToFile(new File(path));
  }

  /**
   * Checks whether the file, or the directory of a file that does
   * not exist yet, is writable.
   *
   * @param f The file to check.
   */
  private static boolean checkWrite(File f) {
    boolean result = false;

    if (f.exists()) {
      result = f.canWrite();
    }
    else {
      String parent = f.getParent();
      // a file without a path
      if (parent != null && !(parent.equals(""))) {
        File fPath = new File(f.getParent());
        if (fPath.exists()) {
          result = fPath.canWrite();
        }
      }
    }
    return result;
  }

  private int writeDocumentToFile(File f) {
    int nResult = 0;

    if (checkWrite(f) == false) {
      Object[] aValue = new Object[] {StringUtils.xlate(f.getName())};
      String sMessage = MessageFormat.format(sLayoutBundle.getString("error.fileisnotwritable"), aValue);
      MWAlert alert = new MWAlert(fEditorFrame, sLayoutBundle.getString("alert.matlab_layout_editor"), sMessage, MWAlert.BUTTONS_OK);
      alert.dispose();
      alert = null;
      nResult = 1;
    }
    else {
      nResult = writeDocumentToJarFile(f);
    }

    return nResult;
  }

  /**
   * Records the saved file and clears the dirty state.
   */
  private void writeCompleted(File f) {
    fFile = f;

    String cname = StringUtils.xlate(fFile.getName());
    int cNdx = cname.lastIndexOf(".");

    if (cNdx != -1 && cNdx != 0) {
      cname = cname.substring(0, cNdx);
    }

    if (!cname.equals(fRuntimeArea.getName())) {
      fRuntimeArea.setName(cname);
    }

    fDirty = false;
    fMarkDirtyLater = false;

    fCenter.updateCommand(-104);
  }

  /**
   * Records the saved file and clears the dirty state.
   *
   * @param name Name of the file that was written.
   */
  public void writeCompleted(String name) {
    File f = new File(name);
    writeCompleted(f);
  }

  /**
   * writes a serializable document to a jar file
   * writes the GUI to a "contents.ser" file in the target's directory
   * then builds a jar file called "f" from it
   */
  private int writeDocumentToJarFile(File f) {
    int nResult = 0;
    File fDir = null;
    File file = null;
    FileOutputStream os = null;
    try {
      // work in the target's directory
      fDir = new File(f.getParent());

      // contents.ser is the file the GUI is written to
      file = new File(fDir, "contents.ser");
      os = new FileOutputStream(file);

      ObjectOutputStream poStream = new ObjectOutputStream(os);

      LayoutFormat format = new LayoutFormat();
      format.writeLayout(poStream, this);
      poStream.close();
      poStream = null;


      // build a jar file from contents.ser in fDir
      JarAccess.create(new FileOutputStream(f), fDir, null, new String[] {"contents.ser"});

    }
    catch (Exception ex) {
      Object[] aValue = new Object[] {f};
      String sMessage = MessageFormat.format(sLayoutBundle.getString("alert.couldnotsavefile"), aValue);
      System.out.println(sMessage);
      System.out.println(ex);
      nResult = 1;
    }
    finally {
      if (os != null) {
        try {
          os.close();
        }
        catch (IOException ioe) {
        }
      }
      // delete the temporary contents file
      if ((file != null) && file.exists()) {
        file.delete();
      }
    }

    if (nResult == 0) {
      File fprev = fFile;
      fFile = f;

      String cname = StringUtils.xlate(fFile.getName());
      int cNdx = cname.lastIndexOf(".");
      fNoExtension = (cNdx == -1);

      if (cNdx != -1 && cNdx != 0) {
        cname = cname.substring(0, cNdx);
      }

      if (!cname.equals(fRuntimeArea.getName())) {
        fRuntimeArea.setName(cname);
        fireObjectChangedEvent();
      }

      if (fprev != null && !fprev.equals(f))
        fireFileEvent(fprev);
      LayoutMRUFiles.addItem(f.getAbsolutePath());

      fDirty = false;
      fMarkDirtyLater = false;
      fCenter.setCommandEnabled(-104, false);
    }
    return nResult;
  }

  /**
   * Reads the document from the given file name.
   *
   * @param f - file name
   */
  private void readDocumentFromFile(File f) throws ClassNotFoundException, FileNotFoundException, IOException, StreamCorruptedException, LayoutFormatException {
    if (fType == GOBJECT_TYPE) {
      readDocumentFromFigFile(f);
      return;
    }
    readDocumentFromJarFile(f);
  }

  /**
   * reads a GUI layout from a .fig file
   */
  private void readDocumentFromFigFile(File f) {

    LayoutLooper.readFigure(StringUtils.fromJavaPath(f.getAbsolutePath()), this);

    fFile = f;

    String cname = StringUtils.xlate(fFile.getName());
    int cNdx = cname.lastIndexOf(".");
    fNoExtension = (cNdx == -1);
    if (cNdx != -1 && cNdx != 0) {
      cname = cname.substring(0, cNdx);
    }

    fRuntimeArea.setName(cname);

  }

  private void readDocumentFromJarFile(File f) throws ClassNotFoundException, FileNotFoundException, IOException, StreamCorruptedException, LayoutFormatException {
    ClassLoader loader = null;

    JarLoader jarLoader = new JarLoader(f.getPath());
    jarLoader.loadJar();
    loader = jarLoader.getLoader();

    InputStream istream = loader.getResourceAsStream("contents.ser");
    try {
      ObjectInputStream pi = new ObjectInputStreamLoader(istream, loader);

      LayoutFormat format = new LayoutFormat();
      format.readLayout(pi, this);

      pi.close();
    }
    finally {
      if (istream != null) {
        istream.close();
      }
    }

    fLayoutArea.addServices();

    fFile = f;
    LayoutMRUFiles.addItem(fFile.getAbsolutePath());

    String cname = StringUtils.xlate(fFile.getName());
    int cNdx = cname.lastIndexOf(".");
    fNoExtension = (cNdx == -1);

    if (cNdx != -1 && cNdx != 0) {
      cname = cname.substring(0, cNdx);
    }
    fRuntimeArea.setName(cname);
  }

  // -----------------------------------------------------
  // Static constructors
  // -----------------------------------------------------

  /**
   * Constructs a new figure LayoutEditor.
   */
  public static LayoutEditor newLayoutEditor() {
    return newLayoutEditor(GOBJECT_TYPE);
  }

  /**
   * Constructs a new LayoutEditor.
   *
   * @param type Type of document.
   */
  public static LayoutEditor newLayoutEditor(int type) {
    LayoutEditor doc = untitledLayoutEditor(type);
    if (type == GOBJECT_TYPE && LayoutLooper.isAvailable()) {
      LayoutLooper.requestFigure(doc);
    }
    else {
      doc.showWindow();
    }

    return doc;
  }

  private static LayoutEditor untitledLayoutEditor(int type) {
    LayoutEditor doc = new LayoutEditor(type);

    // Number the untitled names after the first one.
    String name;
    if (sCount == 0) {
      name = kUntitledString;
    }
    else {
      name = kUntitledString + sCount;
    }
    sCount++;

    // Initialize the new doc.
    doc.getRuntimeArea().setName(name);

    // Cascade the windows onto the screen.
    Dimension windowSize = doc.getFrame().getSize();
    Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();

    sHorizontalLocation += HORIZONTAL_SPACING;
    if ((sHorizontalLocation + windowSize.width) > screenSize.width) {
      sHorizontalLocation = INITIAL_HORIZONTAL_LOCATION;
    }
    sVerticalLocation += VERTICAL_SPACING;
    if ((sVerticalLocation + windowSize.height) > screenSize.height) {
      sVerticalLocation = INITIAL_VERTICAL_LOCATION;
    }

    return doc;
  }

  /**
   * Constructs a new LayoutEditor and reads from the given file name.
   *
   * @param fileName - The file name of the document to read.
   */
  public static LayoutEditor openLayoutEditor(String fileName) {
    return openLayoutEditor(fileName, GOBJECT_TYPE);
  }

  /**
   * Constructs a new LayoutEditor and reads from the given file name.
   *
   * @param name - The file name of the document to read.
   * @param type - The type of document.
   */
  public static LayoutEditor openLayoutEditor(String name, int type) {
    String fileName = StringUtils.toJavaPath(name);
    return openLayoutEditor(new File(fileName), type);
  }

  /**
   * Constructs a new LayoutEditor and reads the given file.
   *
   * @param f - The file to read.
   */
  public static LayoutEditor openLayoutEditor(File f) {
    return openLayoutEditor(f, DASHBOARD_TYPE);
  }

  private static boolean compareFileNames(String fNameA, String fNameB) {

    if (PlatformInfo.getPlatform() != 2) {
      return fNameA.equalsIgnoreCase(fNameB);
    }
    else {
      return fNameA.equals(fNameB);
    }
  }

  private static LayoutEditor findLayoutEditor(File f) {
    Enumeration owners = WindowRegistry.getRegistry().owners();
    String fileName = f.toString();

    while (owners.hasMoreElements()) {
      MWWindowOwner owner = (MWWindowOwner) owners.nextElement();
      if (owner instanceof LayoutEditor) {
        LayoutEditor doc = (LayoutEditor) owner;
        File fdoc = doc.fFile;
        if (fdoc != null) {
          if (compareFileNames(fileName, fdoc.toString())) {
            return doc;
          }
        }
      }
    }

    return null;
  }

  /**
   * True when a layout editor has the given file open.
   */
  public static boolean isGUIOpen(String fileName) {
    return findLayoutEditor(new File(fileName)) != null;
  }

  /**
   * Constructs a new LayoutEditor and reads the given file.
   *
   * @param f - The file to read.
   * @param type - The type of document.
   */
  public static LayoutEditor openLayoutEditor(File f, int type) {
    if (!f.exists()) return null;

    String fileName = f.getName();
    if (fileName.endsWith(kDashboardExtension)) {
      type = DASHBOARD_TYPE;
    }
    else if (fileName.endsWith(kFigureExtension)) {
      type = GOBJECT_TYPE;
    }
    else if (type == DASHBOARD_TYPE) {
      type = STANDARD_TYPE;
    }

    LayoutEditor doc = findLayoutEditor(f);
    if (null == doc) {

      try {
        doc = new LayoutEditor(type);
        doc.readDocumentFromFile(f);

        if ((type != GOBJECT_TYPE) || !LayoutLooper.isAvailable()) {
          doc.showWindow();
        }
      }
      catch (Exception ex) {
        Object[] aValue = new Object[] {f};
        String sMessage = MessageFormat.format(sLayoutBundle.getString("alert.couldnotreadserializeddata"), aValue);
        if (doc != null) {
          doc.closeWindow(CANCEL);
        }
        doc = null;
        System.out.println(sMessage);
        System.out.println(ex);
      }
    }
    else {
      doc.toFront();
    }

    return doc;
  }

  /**
   * Constructs a new Layout Editor from a snap shot of an existing figure object
   */
  public static LayoutEditor openLayoutEditor(double handle) {
    LayoutEditor doc = untitledLayoutEditor(GOBJECT_TYPE);

    if (LayoutLooper.isAvailable()) {
      LayoutLooper.snapshotFigure(handle, doc);
    }
    else {
      doc.showWindow();
    }
    return doc;
  }

  private void frameMoved() {
    if (fState == true) {
      Point p = fEditorFrame.getContentLocation();
      if (p.x != fRuntimeBounds.x || p.y != fRuntimeBounds.y) {
        fRuntimeBounds.x = p.x;
        fRuntimeBounds.y = p.y;
        fLayoutBounds.x = fRuntimeBounds.x;
        fLayoutBounds.y = fRuntimeBounds.y;
        fireObjectChangedEvent();
      }
    }
    else if (fState == false) {
      Point p = fEditorFrame.getContentLocation();
      if (p.x != fLayoutBounds.x || p.y != fLayoutBounds.y) {
        fLayoutBounds.x = p.x;
        fLayoutBounds.y = p.y;
        fRuntimeBounds.x = fLayoutBounds.x;
        fRuntimeBounds.y = fLayoutBounds.y;
        fireObjectChangedEvent();
      }
    }
  }

  /**
   * Called after a sequence of frame resize events have occured
   */
  private void frameResized() {
    if (fState == false) {
      // Only do resize when we are in laoyut mode
      Component parent = this.getParent().getParent();
      Dimension d = parent.getSize();
      fLayoutBounds.width = d.width;
      fLayoutBounds.height = d.height;
    }
  }

  /**
   * Called after a sequence of runtime resize events have occured
   */
  private void runtimeResized() {
    Dimension d = fRuntimeArea.getSize();
    if (d.width != fRuntimeBounds.width || d.height != fRuntimeBounds.height) {
      fRuntimeBounds.width = d.width;
      fRuntimeBounds.height = d.height;
      fireObjectChangedEvent();
    }

    fLayoutArea.setSize(d.width, d.height);

    // figure rulers count up from the bottom edge
    if (fType == GOBJECT_TYPE) {
      fLayoutArea.getVRuler().setLabelStart(d.height);
    }
  }

  /**
   * Updates state based on preference changes.
   */
  private void updatePrefs() {
    boolean toolbar = false;
    boolean palette = false;
    boolean title = false;

    if (fShowToolBar != Prefs.getBooleanPref("LayoutToolBar", true)) {
      fShowToolBar = Prefs.getBooleanPref("LayoutToolBar", true);
      toolbar = true;
    }

    if (fShowToolNames != Prefs.getBooleanPref("LayoutToolNames")) {
      fShowToolNames = Prefs.getBooleanPref("LayoutToolNames");
      palette = true;
    }

    if (fShowConnect != Prefs.getBooleanPref("LayoutConnect", true)) {
      fShowConnect = Prefs.getBooleanPref("LayoutConnect", true);
      palette = true;
    }

    if (fShowExtension != Prefs.getBooleanPref("LayoutExtension", true)) {
      fShowExtension = Prefs.getBooleanPref("LayoutExtension", true);
      title = true;
    }

    if (fShowFullPath != Prefs.getBooleanPref("LayoutFullPath")) {
      fShowFullPath = Prefs.getBooleanPref("LayoutFullPath");
      title = true;
    }

    if (toolbar) {
      if (fToolbar != null) {
        getParent().remove(fToolbar);
        fToolbar = null;
      }
      else {
        fToolbar = buildToolbar();
        getParent().add(fToolbar, BorderLayout.NORTH);
      }
    }

    if (palette) {
      remove(fToolPalette);
      fToolPalette = buildToolPalette();
      add(fToolPalette, BorderLayout.WEST);
      fLayoutArea.setPalette(fToolPalette);
    }

    if (toolbar || palette) {
      getParent().validate();
    }

    if (title) {
      updateTitle();
    }
  }

  /**
   * Java CompletionObserver interface
   * Called after the looper returns Figure creation values
   */
  public void completed(int status, Object result) {
    if (LayoutLooper.checkStatus(status) == 0 &&
        (result != null) &&
        (result instanceof Object[])) {
      // Get the handle and bean.
      Object[] values = (Object[]) result;
      fHandle = values[0];
      fBean = values[1];
      fLayoutArea.setFigure(fHandle);
      fLayoutArea.setRootObject(fBean);
      registerObject(fBean);

      // Resize the figure if necessary.
      double[] numbers = (double[]) values[2];
      int wd = (int) numbers[2];
      int ht = (int) numbers[3];

      // only update if different than original guess
      if (wd != DEFAULT_WIDTH || ht != DEFAULT_HEIGHT) {
        fRuntimeArea.setSize(wd, ht);
        fLayoutArea.setSize(wd, ht);

        // figure rulers count up from the bottom edge
        fLayoutArea.getVRuler().setLabelStart(ht);
        Component parent = this.getParent();
        Dimension d = parent.getPreferredSize();
        fEditorFrame.setContentSize(d.width, d.height);
      }

      // Recreate the uicontrols and layout data from the figure.
      if (values.length == 6) {
        double[] handles = (double[]) values[3];
        Object[] ids = (Object[]) values[4];
        Object[] beans = (Object[]) values[5];
        int len = handles.length;
        for (int i = 0; i < len; i++) {
          fLayoutArea.addGObject(handles[i], ids[i], (Component) beans[i], 0);
        }
      }

      fCenter.updateCommand(SHOW_MENU_EDITOR);
      fCenter.updateCommand(SHOW_TAB_EDITOR);
      QueueEvent.postQueueEvent(new ShowWindowEvent(this));
    }
    else {
      System.out.println(sLayoutBundle.getString("alert.couldnotcreatefigure"));
      System.out.println(LayoutLooper.checkStatus(status));
    }
  }

  /**
   * main method
   */
  public static void main(String[] args) {

    try {
      newLayoutEditor(STANDARD_TYPE);
    }
    catch (Throwable th) {
      th.printStackTrace();
    }
  }

  // -----------------------------------------------------
  // Scaffolding classes that help break dynamic/static construction
  // lifecycle circles.
  // -----------------------------------------------------


  private class SnapChanged implements LayoutGridTarget {
    private MWMenuItem fItem;

    SnapChanged(MWMenuItem item) {
      fItem = item;
    }

    public void snapToGridChanged(boolean toggle) {
      fItem.setState(toggle);
    }
  }

  private class PrefChanged implements PrefListener {
    public void prefChanged(PrefEvent pe) {
      updatePrefs();
    }
  }

  private class WriteCompleted implements CompletionObserver {
    private File fFile;

    WriteCompleted(File f) {
      fFile = f;
    }

    public void completed(int status, Object result) {
      if (LayoutLooper.checkStatus(status) == 0) {
        writeCompleted(fFile);
      }
      else {
        Object[] aValue = new Object[] {fFile};
        String sMessage = MessageFormat.format(sLayoutBundle.getString("alert.couldnotsavefile"), aValue);
        System.out.println(sMessage);
        System.out.println(LayoutLooper.checkStatus(status));
      }
    }
  }

  /**
   * ComponentAdapter that forwards frame move events.
   */
  private static class FrameMoved extends ComponentAdapter {
    private LayoutEditor editor;

    /**
     * Updates LE bounds.
     */
    public void componentMoved(ComponentEvent e) {
      editor.frameMoved();
    }

    /**
     * Updates LE bounds.
     */
    public void componentResized(ComponentEvent e) {
      editor.frameResized();
    }

    /**
     * Constructs a component listener.
     *
     * @param le the layout editor to notify
     */
    FrameMoved(LayoutEditor le) {
      editor = le;
    }
  }

  /**
   * Component adapter that forwards resize events to the linked layout editor.
   */
  private static class RuntimeResized extends ComponentAdapter {
    private LayoutEditor editor;

    /**
     * Filters component resized.
     *
     * @param e the ComponentEvent
     */
    public void componentResized(ComponentEvent e) {
      editor.runtimeResized();
    }

    /**
     * Constructs a component listener.
     *
     * @param e the LayoutEditor to link to.
     */
    RuntimeResized(LayoutEditor e) {
      editor = e;
    }
  }

  /**
   * Clears the editor's connect dialog reference when the dialog closes.
   */
  private static class ConnectDialogClosed extends WindowAdapter {
    private LayoutEditor editor;

    /**
     * Filters windowClosed event.
     *
     * @param evt the WindowEvent
     */
    public void windowClosed(WindowEvent evt) {
      evt.getWindow().removeWindowListener(this);
      editor.clearConnectDialog();
    }

    /**
     * Constructs window listener adapter.
     *
     * @param e the LayoutEditor to link to.
     */
    ConnectDialogClosed(LayoutEditor e) {
      editor = e;
    }
  }

   /**
   * Clears the editor's menu editor reference when the menu editor closes.
   */
  private static class MenuEditorClosed extends WindowAdapter {
    private LayoutEditor editor;

    /**
     * Filters windowClosed event.
     *
     * @param evt the WindowEvent
     */
    public void windowClosed(WindowEvent evt) {
      evt.getWindow().removeWindowListener(this);
      editor.setMenuEditor(null);
    }

    /**
     * Constructs window listener adapter.
     *
     * @param e the LayoutEditor to link to.
     */
    MenuEditorClosed(LayoutEditor e) {
      editor = e;
    }
  }

  /**
   * Queue event that shows the layout editor window.
   */
  private static class ShowWindowEvent extends QueueEvent {
    private LayoutEditor editor;

    /**
     * Shows the editor window.
     */
    public void dispatch() {
      editor.showWindow();
    }

    /**
     * Constructs the queue event.
     *
     * @param e the LayoutEditor to link to.
     */
    ShowWindowEvent(LayoutEditor e) {
      editor = e;
    }
  }


  /**
   * Clears the running state once figure activation completes.
   */
  private class ActivateCompleted implements CompletionObserver {
    /**
     * Marks the editor as no longer running.
     */
    public void completed(int statusCode, Object result) {
      // figure launch complete.
      setCurrentlyRunning(false);
    }
  }
}
