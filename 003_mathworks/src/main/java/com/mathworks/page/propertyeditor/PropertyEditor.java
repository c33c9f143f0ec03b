/*
 * Hosts a single property-editing panel in its own frame for a set of graphics handles, and keeps
 * a back/forward history of the handle sets it has shown. Every static edit overload funnels into
 * the private edit, which queues mtEdit through MLEval.whenMatlabReady when MATLAB is available
 * and otherwise calls it directly. mtEdit resolves unapplied changes, can change MATLAB's
 * selection, and then calls mtInsertPanel. mtInsertPanel asks jpropeditutils for a panel class
 * name, builds or reuses that card, and updates the history, the object selector and the frame
 * title. Property changes from the panels collect in fActionQueue until an apply, or are applied
 * at once in immediate-apply mode. Static state (the singleton, the immediate-apply flag and the
 * wait flag) is shared by every entry point, and the wait flag makes new edit requests return
 * early while an edit is running.
 */
package com.mathworks.page.propertyeditor;

import com.mathworks.hg.types.HGHandle;
import com.mathworks.ide.help.CSHelpTopicMap;
import com.mathworks.ide.help.CSHelpTopicMapRegistry;
import com.mathworks.ide.help.HelpBrowser;
import com.mathworks.ide.help.HelpPrefs;
import com.mathworks.mwt.MWButton;
import com.mathworks.mwt.MWCardPanel;
import com.mathworks.mwt.MWCheckbox;
import com.mathworks.mwt.MWCombobox;
import com.mathworks.mwt.MWFrame;
import com.mathworks.mwt.MWHelpListener;
import com.mathworks.mwt.MWImageResource;
import com.mathworks.mwt.MWLabel;
import com.mathworks.mwt.MWPanel;
import com.mathworks.mwt.MWPopupList;
import com.mathworks.mwt.MWToolTip;
import com.mathworks.mwt.command.MWCommandCenter;
import com.mathworks.mwt.command.MWCommandTarget;
import com.mathworks.mwt.decorations.Decorations;
import com.mathworks.mwt.text.MWTextComponent;
import com.mathworks.mwt.window.MWWindowActivater;
import com.mathworks.mwt.window.MWWindowOwner;
import com.mathworks.page.prefs.PlotEditPrefsPanel;
import com.mathworks.page.utils.MLEval;
import com.mathworks.page.utils.PropertyActionQueue;
import com.mathworks.page.utils.PropertyEnumChoices;
import com.mathworks.page.utils.PropertyPair;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.Image;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowEvent;
import java.io.File;
import java.lang.reflect.Constructor;
import java.util.ResourceBundle;
import java.util.Vector;

public class PropertyEditor extends MWPanel implements
        PropertyChangerBroker, MWCommandTarget, MWWindowOwner {
    /**
     * Shown in the status bar in place of null or empty text passed to setStatusText, so the label
     * is set to a single space rather than an empty string.
     */
    public static final String READY_STRING = new String(" ");

    /**
     * These ids are registered with fCommandCenter when buttons are built, and doCommand maps them
     * back to handlers.
     */
    public static final int HELP = 1; // Help Command
    public static final int CANCEL = 2; // Cancel Command
    public static final int OK = 3; // OK Command
    public static final int APPLY = 4; // Apply Command
    public static final int REVERT = 5; // Revert and Refresh
    private static final int INIT = 6; // Initialize
    private static final int SETSELECTOR = 7; // Set Object Select combo box
    public static final int TOGGLEAPPLYMODE = 9; // Toggle Immediate apply mode

    public static final int SELECT_PREV = 10; // Edit previous object in history
    public static final int SELECT_NEXT = 11; // Edit next object in history
    public static final int UNDO = 12; // Undo command

    public static final int NORETURN = -1; // No return value needed
    // (used when calling edit())

    public static final int STATUS_DETAILS = 6; // Show status details

    /**
     * Action codes for updateHistory: INIT_ADD appends to the history and drops any forward
     * entries, while INIT_PREV and INIT_NEXT only move fEditHistoryIndex.
     */
    public static final int INIT_ADD = -1; // add to history
    public static final int INIT_PREV = -2; // diff from history
    public static final int INIT_NEXT = -3; // diff from history

    /** GUI items **/
    private MWCommandCenter fCommandCenter; // Command Center
    /**
     * Created by frameify, which makeControls calls, so getFrame returns null until the
     * constructor has run makeControls.
     */
    private MWFrame fFrame; // The frame for the window.

    /**
     * Cards are keyed by panel class name (mtInsertPanel adds them under the name returned by
     * jpath), plus NULL_PANEL under NULL_PANEL_KEY.
     */
    private MWCardPanel fMainPanel; // Card Panel that holds the object panels
    private MWLabel fStatusBar; // Status Bar
    private MWPanel fCenterPanel; // Main Panel

    /** internal objects **/
    private ObjectSelector fObjectSelector; // Combo box that shows
    // selected objects

    private HGHandle[] fHandle; // The HG object being edited
    /**
     * Filled lazily by getDefaultFont and then shared by every label and button built here.
     */
    private static Font fDefaultFont = null; // Default font for panels.

    /**
     * Receives PropertyPair entries from propertyChanged and MLEval scripts from
     * propertyActionPerformed. doApply drains it, and doClearPendingChanges or doRevert empties it
     * without applying.
     */
    protected PropertyActionQueue
    fActionQueue = new PropertyActionQueue(); // List that hold changes
    // prop changes queued
    private static boolean fIsImmediateApply; // True = Changes are applied
    // immediately.
    private static boolean fWaitState; // flag: on when called inside
    // mtSetWaitCursor()

    private Vector fEditHistory = new Vector();
    /**
     * Position in fEditHistory of the handle set now shown, where each history element is an
     * HGHandle[]; -1 means the history is empty.
     */
    private int fEditHistoryIndex = -1;

    // Private constants

    private static final int LAYOUT_PAD = 3; // Layout padiing.
    private static final String NULL_PANEL_KEY = "None"; // Name of null panel
    /**
     * Placeholder card that the constructor shows before any object has been edited.
     */
    private static final PropEditGroup NULL_PANEL = new PropEditNullTabPanel();

    /**
     * Fallback class that mtCreateOnType tries when the requested panel class cannot be loaded or
     * constructed.
     */
    private static final String DEFAULT_PANEL_NAME = "com.mathworks.page.propertyeditor.panels.hg.MixedPropEdit";

    // debugging: set this to fully qualified classname to instantiate a
    // TabPanel
    private static String fDebugPanel = "com.mathworks.page.propertyeditor.panels.hg.LinePropEdit";

    /**
     * The single object of this Singleton class.
     */

    private static PropertyEditor thePropertyEditor = null;

    /**
     * Supplies every user-visible string by key; getString throws MissingResourceException for an
     * absent key, which buildButton and buildCheckbox catch to use the key as the label.
     */
    private static ResourceBundle fRes = ResourceBundle
            .getBundle("com.mathworks.page.propertyeditor.resources.RES_PropertyEditor");

    // Help Info
    private static final String HELP_KEY = "prop_editor";
    /**
     * Used by getHelpTopicPath when the selected panel gives no topic map or key: the map file
     * becomes <docroot>/mapfiles/plotedit.map, looked up with HELP_KEY.
     */
    private static final String HELP_MAPFILE = "plotedit";

    /**
     * constructor
     *
     */
    public PropertyEditor() {
        // createWindow must run before makeControls because makeControls fills fCenterPanel, which
        // createWindow creates.
        createWindow(); // creates the window
        // Read before makeControls because FullButtonPanel uses this flag as the initial state of
        // the immediate-apply checkbox.
        fIsImmediateApply = PlotEditPrefsPanel.getPropeditImmediateApply();
        makeControls(fCenterPanel);
        // fMainPanel does not exist until makeControls runs, and insert makes this editor the
        // broker of the placeholder panel.
        fMainPanel.addPanel(NULL_PANEL_KEY, NULL_PANEL);
        insert(NULL_PANEL);

        // Sizes the frame to its components before it is first shown.
        getFrame().pack();

        getFrame().setVisible(true);

    }

    /**
     * create the main construction window
     */

    private void createWindow() {
        this.setLayout(new BorderLayout(LAYOUT_PAD, LAYOUT_PAD));
        this.setInsets(new Insets(LAYOUT_PAD, LAYOUT_PAD, LAYOUT_PAD,
                LAYOUT_PAD));
        // Built before any control, because buildButton, buildCheckbox and buildImageButton
        // register their components with it.
        fCommandCenter = new MWCommandCenter(this);
        fCenterPanel = new MWPanel();
        this.add(fCenterPanel, BorderLayout.CENTER);

        Container bottomPanel = new MWPanel(new BorderLayout());
        fStatusBar = new MWLabel();
        fStatusBar.setFont(getDefaultFont());
        // With no argument this puts READY_STRING in the newly created label.
        setStatusText();
        bottomPanel.add(fStatusBar, BorderLayout.CENTER);
        this.add(bottomPanel, BorderLayout.SOUTH);
    }

    /**
     * makeControls
     */
    private void makeControls(MWPanel panel) {
        // The navigation panel goes north (it creates fObjectSelector), the card panel goes in the
        // center and the buttons go south. The frame is created last, around the finished panel.
        panel.setLayout(new BorderLayout(LAYOUT_PAD, LAYOUT_PAD));
        // navigation section
        panel.add(NavigationPanel(), BorderLayout.NORTH);

        // main panels
        fMainPanel = new MWCardPanel("", 5);
        fMainPanel.setMargins(new Insets(0, 0, 0, 0));
        fMainPanel.setInsets(new Insets(0, 0, 0, 0));
        panel.add(fMainPanel, BorderLayout.CENTER);

        // button section
        panel.add(FullButtonPanel(), BorderLayout.SOUTH);

        frameify(fRes.getString("frame.title"));
    }

    /**
     * Lazily creates the singleton, which also shows its window. doDispose resets the field, so
     * the next call builds a new editor.
     */
    public static PropertyEditor getPropertyEditor() {
        if (thePropertyEditor == null)
            thePropertyEditor = new PropertyEditor();
        return thePropertyEditor;
    }

    public static Font getDefaultFont() {
        if (fDefaultFont == null)
            fDefaultFont = Decorations.getFont(Font.PLAIN);
        return fDefaultFont;
    }

    /**
     * Class methods that call edit to bring up the propedit
     */
    public static void select(double item) {
        select(new double[] { item });
    }

    /**
     * With select and force both false, mtEdit does nothing unless the editor is already visible
     * (isActive), and MATLAB's selection is left alone.
     */
    public static void select(double[] items) {
        // select objects
        edit(items, false, false);

    }

    /**
     * Forces the editor to exist and come to the front, and also makes items the MATLAB selection.
     */
    public static void jumpToObject(HGHandle[] items) {
        edit(items, true, true);
    }

    public static void jumpToObject(HGHandle[] items, String panelName) {
        edit(items, true, true, panelName);
    }

    public static void edit(double handle) {
        edit(new HGHandle[] { new HGHandle(handle) });
    }

    public static void edit(double[] handles) {
        edit(HGHandle.getDoubleAsHandles(handles));
    }

    /**
     * Forces the editor to open but leaves MATLAB's selection unchanged.
     */
    public static void edit(HGHandle[] handles) {
        edit(handles, INIT_ADD, false, null, true);
    }

    public static void edit(double[] handles, boolean select, boolean force) {
        edit(HGHandle.getDoubleAsHandles(handles), INIT_ADD, select, null,
                force);
    }

    public static void edit(HGHandle[] handles, boolean select, boolean force) {
        edit(handles, INIT_ADD, select, null, force);
    }

    public static void edit(double[] handles, boolean select, boolean force,
            String tab) {
        edit(HGHandle.getDoubleAsHandles(handles), select, force, tab);
    }

    public static void edit(HGHandle[] handles, boolean select, boolean force,
            String tab) {
        edit(handles, INIT_ADD, select, tab, force);
    }

    /**
     * Returns early while fWaitState is set, meaning an mtEdit is in progress between its two
     * mtSetWaitCursor calls. With MATLAB available the arguments are packed into an EditRunnable
     * and handed to MLEval.whenMatlabReady. Otherwise mtEdit runs at once on the calling thread.
     */
    private static void edit(HGHandle[] handles, int action, boolean select,
            String tab, boolean force) {
        if (fWaitState == true)
            return;
        if (MLEval.isMatlabAvailable()) {
            EditRunnable runner = new EditRunnable();
            runner.setRunnableHandle(handles);
            runner.setRunnableAction(action);
            runner.setRunnableSelect(select);
            runner.setRunnableTab(tab);
            runner.setRunnableForce(force);
            MLEval.whenMatlabReady(runner);
        } else
            mtEdit(handles, action, select, tab, force);

    }

    /**
     * History navigation: an out-of-range index only refreshes the Back/Forward buttons. Example:
     * fEditHistoryIndex 0 and Back pressed gives index -1, so nothing is edited. Force stays at
     * the EditRunnable default of true.
     */
    private void edit(int index, int action) {
        if (fWaitState == true)
            return;
        if ((index < 0) || (index > (fEditHistory.size() - 1))) {
            enableHistoryButtons();
            return;
        }

        // Entries are the HGHandle[] arrays that updateHistory stored for INIT_ADD.
        HGHandle[] handles = (HGHandle[]) fEditHistory.elementAt(index);
        if (MLEval.isMatlabAvailable()) {
            EditRunnable runner = new EditRunnable();
            runner.setRunnableHandle(handles);
            runner.setRunnableAction(action);
            runner.setRunnableSelect(true);
            MLEval.whenMatlabReady(runner);
        } else
            mtEdit(handles, action, false, null, true);
    }

    /**
     * debug_edit is used to bring up a particular property editor panel.
     * fDebugPanel must first be set to the class name of the panel to select.
     */
    public static void debug_edit(String debugPanel) {
        if (debugPanel != null)
            fDebugPanel = debugPanel;
        // mtInsertPanel uses fDebugPanel as the class name only when MATLAB is unavailable;
        // otherwise the class comes from jpath.
        mtEdit(new HGHandle[] {}, INIT_ADD, false, null, true);
    }

    private static void mtEdit(HGHandle[] handles, int action, boolean select,
            String tab, boolean force) {
        PropertyEditor archer = null;
        // Only a forced call or an already visible editor gets an editor instance here; otherwise
        // archer stays null and at most the MATLAB selection changes below.
        if (force || isActive()) {
            archer = getPropertyEditor(); // creates/gets pe
            // Sets fWaitState so that edit calls made meanwhile are dropped; each return below
            // that follows this line clears it again.
            archer.mtSetWaitCursor(true);
            // False means the user cancelled the pending-changes dialog, so the current object
            // stays in the editor.
            if (!archer.mtCheckPendingChanges()) {
                archer.setStatusText(fRes
                        .getString("message.cancel_object_change"));
                archer.mtSetWaitCursor(false);
                return; // check if unapplied
                // changes
            }
            // status message about number of objects being edited
            if (handles.length > 1) { // Number if objects
                archer.setStatusText(fRes
                        .getString("message.edit_object_plural"));
            } else {
                archer.setStatusText(fRes
                        .getString("message.edit_object_singular"));
            }

        }

        HGHandle[] prevSelection = null;
        // Records the objects that are selected now, so the selection can be restored if the new
        // selection or the panel insertion fails.
        if (select) {
            if (MLEval.isMatlabAvailable()) {
                try { // save list of selected objects
                    prevSelection = HGHandle
                            .getDoubleAsHandles(((double[]) MLEval.mtFeval(
                                    "findobj", new Object[] { new double[1],
                                            "Selected", "on" }, 1)));
                } catch (Exception e) {
                    // On failure prevSelection stays null, and mtUpdateSelection(null) returns
                    // true without acting, so any later restore is skipped.
                    ;
                }
            }
            // When selecting the new handles fails, the old selection is restored, the selector
            // text is reset and no panel change happens.
            if (!mtUpdateSelection(handles)) {
                if (archer != null) {
                    archer.setStatusText(fRes
                            .getString("error.no_select_objects"));
                    mtUpdateSelection(prevSelection);
                    archer.mtSetWaitCursor(false);
                    archer.fObjectSelector.mtRefresh();
                }
                return;
            }

        }

        if (archer != null) {
            if (!archer.mtInsertPanel(handles, action, tab)) {
                // Restoring with a null prevSelection (select false) is a no-op.
                mtUpdateSelection(prevSelection); // didn't change - restore
                // selection
            }
            if (force)
                archer.getFrame().toFront();
            // Asks MATLAB for the undo stack size of the new handles to set the Undo button.
            mtUpdateUndoButton(handles);
            archer.mtSetWaitCursor(false);
            archer.setStatusText();
        }
    }

    /**
     * Returns false only when the dialog answer is cancel. answer starts as "yes", so a failed
     * dialog call applies the pending changes. Answers are compared ignoring case, and any answer
     * other than yes, no or cancel returns true without applying the queue.
     */
    protected boolean mtCheckPendingChanges() {
        if (fActionQueue != null && fActionQueue.isPendingChanges()
                && MLEval.isMatlabAvailable()) {
            String answer = "yes";

            try { // popup and ask user
                answer = (String) MLEval.mtFeval("jpropeditutils", new Object[] {
                        "jobjectchangeddlg",
                        fRes.getString("message.changes_not_applied"),
                        fRes.getString("query.apply_change"),
                        HGHandle.getHandlesAsDouble(getHandle()) }, 1);
            } catch (Exception e) {
                ;
            } // don't bother user with error

            if (answer.equalsIgnoreCase("no")) // YES/NO/CANCEL
                return true; // no - don't care about pending changes
            if (answer.equalsIgnoreCase("yes"))
                fActionQueue.mtApplyPendingChanges(this, fRes
                        .getString("message.changes_applied"));
            else if (answer.equalsIgnoreCase("cancel")) {
                mtUpdateSelection(getHandle()); // force popup back to current
                // panel name
                return false;
            }
        }
        return true; // applied, or nothing pending
    }

    /**
     * Null handles or no MATLAB count as success without doing anything. Otherwise success means
     * jselect returned exactly "Select succeeded", ignoring case, and an exception counts as
     * "failure".
     */
    private static boolean mtUpdateSelection(HGHandle[] handles) {
        if ((handles == null) || !MLEval.isMatlabAvailable())
            return true;
        String answer;
        try { // select objects
            answer = (String) MLEval.mtFeval("jpropeditutils", new Object[] {
                    "jselect", HGHandle.getHandlesAsDouble(handles) }, 1);// select
            // objects
        } catch (Exception e) {
            answer = "failure";
        }
        return answer != null && answer.equalsIgnoreCase("Select succeeded");
    }

    /**
     * Any exception in the steps below makes the result false, appends the exception message to
     * the status text and puts the selector back to its last text.
     */
    protected boolean mtInsertPanel(HGHandle[] handles, int action,
            String tab) {
        boolean success = true; // assumes success.
        try {
            String panelName;
            if (MLEval.isMatlabAvailable())
                panelName = (String) MLEval.mtFeval("jpropeditutils",
                        new Object[] { "jpath",
                                HGHandle.getHandlesAsDouble(handles) }, 1);
            else
                panelName = fDebugPanel;

            // May return the DEFAULT_PANEL_NAME panel when the requested class cannot be built.
            PropEditGroup tabPanel = mtCreateOnType(handles, panelName);

            // Add the panel
            updateHistory(action, handles);

            // A tab name is applied only when it is non-empty and the panel is a PropEditTabPanel.
            if (tab != null && tab.length() > 0
                    && tabPanel instanceof PropEditTabPanel) {
                ((PropEditTabPanel) tabPanel).selectPanel(tab);
            }

            mtInstrumentObjects(handles); // calls jinstrument.m for each
            // object
            doClearPendingChanges();
            // When the panel is already the visible card nothing changes. Otherwise it is added
            // under panelName on first use, or its existing card is selected.
            if (fMainPanel.getSelectedPanel() != tabPanel) {
                if (fMainPanel.getPanel(panelName) == null)
                    fMainPanel.addPanel(panelName, tabPanel);
                else
                    fMainPanel.selectPanel(panelName);
            }

            fMainPanel.repaint();

            fObjectSelector.mtRefresh(handles);

            String title = fRes.getString("frame.title");

            // Non-tab panels make the cast throw, and the plain frame title is kept.
            try {
                title = title
                        + " - " + ((PropEditTabPanel) tabPanel).getObjectType();
            } catch (Exception e) {
                ;
            }

            getFrame().setTitle(title);

            // Shows the frame again if doClose hid it.
            if (!getFrame().isVisible())
                getFrame().setVisible(true);

        } catch (Exception e) {
            success = false;
            setStatusText(fRes.getString("error.could_not_create_panel")
                    + e.getMessage());
            fObjectSelector.mtRefresh(); // reset combo box to last object
            // selected
        }
        return success;
    }

    /**
     * A card already registered under this class name is reused: it gets the new handles and a
     * freshly populated PropertyPair, or null if populating fails. Otherwise the class is loaded
     * by name and built through a public constructor taking PropertyEnumChoices, which receives
     * null without MATLAB. On failure it retries once with DEFAULT_PANEL_NAME, and the original
     * exception is rethrown if that also fails.
     */
    public PropEditGroup mtCreateOnType(HGHandle[] handle,
            String panelClassName) throws Exception {
        Class panelClass;
        PropEditGroup tabPanel = null;

        try {
            tabPanel = (PropEditGroup) fMainPanel.getPanel(panelClassName);
            if (tabPanel == null) {
                panelClass = Class.forName(panelClassName);
                Class[] types = new Class[] { PropertyEnumChoices.class };
                // Declared as PropertyPair, which compiles only because PropertyEnumChoices is a
                // PropertyPair.
                PropertyPair enums = null;
                if (MLEval.isMatlabAvailable()) {
                    enums = new PropertyEnumChoices(handle);
                    enums.mtPopulate();
                }
                Object[] args = new Object[] { enums };
                Constructor c = panelClass.getConstructor(types);
                tabPanel = (PropEditGroup) c.newInstance(args);
                // Makes this editor the broker of the new panel so its property changes reach
                // propertyChanged or propertyActionPerformed.
                insert(tabPanel);
            } else {
                PropertyPair prop = new PropertyPair(handle);
                try {
                    prop.mtPopulate();
                } catch (Exception e) {
                    prop = null;
                }
                tabPanel.setHandle(handle);
                tabPanel.initialize(prop);
            }
        } catch (Exception e) {
            // When the default class itself fails the exception is rethrown directly, so the
            // fallback never recurses more than one level.
            if (!panelClassName.equals(DEFAULT_PANEL_NAME)) {
                try { // try MixedPropEdit
                    tabPanel = mtCreateOnType(handle, DEFAULT_PANEL_NAME);
                } catch (Exception e2) {
                    throw e; // throw mixed creation error
                }
            } else
                throw e;
        }
        return tabPanel;
    }

    /**
     * Example: history [A,B,C] at index 2, Back moves the index to 1 and shows B. A new INIT_ADD
     * edit of D then trims the history to [A,B], appends D to give [A,B,D] and sets the index to
     * 2. For PREV/NEXT the handles passed in were read from the history at the new index by
     * edit(int,int).
     */
    private void updateHistory(int action, HGHandle[] handles) {
        switch (action) {
        case INIT_PREV:
            fEditHistoryIndex--;
            break;
        case INIT_NEXT:
            fEditHistoryIndex++;
            break;
        case INIT_ADD:
            // Does this overwrite the current history
            if ((fEditHistoryIndex >= 0)
                    && (fEditHistoryIndex < (fEditHistory.size() - 1)))
                fEditHistory.setSize(fEditHistoryIndex + 1);

            // Add to the history
            fEditHistory.addElement(handles);
            // Reset the index value
            fEditHistoryIndex = fEditHistory.size() - 1;
            break;
        default:
            break;
        }

        enableHistoryButtons();
        setHandle(handles);
    }

    /**
     * Returns true only if the jinstrument call completed without an exception; mtInsertPanel
     * ignores the result.
     */
    private static boolean mtInstrumentObjects(HGHandle[] handles) { // instrument
        // all
        // objects
        if (MLEval.isMatlabAvailable()) {
            try {
                MLEval.mtFeval("jpropeditutils", new Object[] { "jinstrument",
                        HGHandle.getHandlesAsDouble(handles) }, 0);
                return true;
            } catch (Exception e) {
                ;
            }
        }
        return false;
    }

    /**
     * Help goes on the east edge, and OK/Cancel/Undo/Apply go in a right-aligned flow panel on the
     * west. The immediate-apply checkbox sits underneath, with its initial state taken from
     * fIsImmediateApply.
     */
    protected MWPanel FullButtonPanel() {
        final int BUTTON_LAYOUT_PAD = 3;
        MWPanel wholeButtonPanel = new MWPanel(new BorderLayout(
                BUTTON_LAYOUT_PAD, BUTTON_LAYOUT_PAD));
        wholeButtonPanel.setInsets(new Insets(0, LAYOUT_PAD, 0, 0));

        // Help button at right
        wholeButtonPanel.add(buildButton("button.help", HELP), BorderLayout.EAST);

        MWPanel helpButtonPanel = new MWPanel(new FlowLayout(FlowLayout.RIGHT,
                BUTTON_LAYOUT_PAD, 0));
        helpButtonPanel.setInsets(new Insets(0, 0, 0, 0));
        wholeButtonPanel.add(helpButtonPanel, BorderLayout.WEST);

        // Autobutton
        MWCheckbox autobutton = buildCheckbox("button.immediate_apply",
                TOGGLEAPPLYMODE, fIsImmediateApply);

        // Action buttons at left
        // OK / Cancel / Undo / Apply
        helpButtonPanel.add(ActionButtonPanel());
        wholeButtonPanel.add(autobutton, BorderLayout.SOUTH);
        return wholeButtonPanel;
    }

    /**
     * Creates fObjectSelector, which mtInsertPanel and mtSetWaitCursor use later. The Back and
     * Forward buttons start disabled until enableHistoryButtons finds history entries to move to.
     */
    protected MWPanel NavigationPanel() {
        MWPanel navPanel = new MWPanel(new BorderLayout(LAYOUT_PAD, LAYOUT_PAD));

        Component navLabel = new MWLabel(fRes.getString("button.edit_properties_for"),
                0);
        navLabel.setFont(getDefaultFont());
        navPanel.add(navLabel, BorderLayout.WEST);

        fObjectSelector = new ObjectSelector(this);
        navPanel.add(fObjectSelector, BorderLayout.CENTER);

        MWPanel navButtonsPanel = new MWPanel(new FlowLayout(FlowLayout.RIGHT,
                LAYOUT_PAD, 0));
        navButtonsPanel.setInsets(new Insets(0, 0, 0, 0));
        navButtonsPanel.add(buildImageButton("btn-nav-back.gif", SELECT_PREV,
                fRes.getString("button.tooltip.edit_previous"), false));
        navButtonsPanel.add(buildImageButton("btn-nav-forw.gif", SELECT_NEXT,
                fRes.getString("button.tooltip.edit_next"), false));
        navPanel.add(navButtonsPanel, BorderLayout.EAST);
        return navPanel;
    }

    /**
     * Lays the buttons in one row. Undo is added only when the preference allows it and starts
     * disabled; doApply and the undo stack queries enable it later.
     */
    protected MWPanel ActionButtonPanel() {
        MWPanel buttonPanel = new MWPanel(new GridLayout(1, 4, LAYOUT_PAD * 2,
                0));
        buttonPanel.setInsets(new Insets(0, 0, 0, 0));
        buttonPanel.add(buildButton("button.ok", OK));
        buttonPanel.add(buildButton("button.cancel", CANCEL));
        if (PlotEditPrefsPanel.getPropeditUndo())
            buttonPanel.add(buildButton("button.undo", UNDO, false));
        buttonPanel.add(buildButton("button.apply", APPLY));
        return buttonPanel;
    }

    /*
     * Put the property editor into a frame with the given title
     */
    public void frameify(String title) {
        // The window listener routes window closing to doClose, which hides the frame rather than
        // disposing it. Any Throwable while setting up the frame is printed and otherwise ignored.
        fFrame = new MWFrame(title);

        try {
            fFrame.add(this, BorderLayout.CENTER);
            fFrame.addWindowListener(new PropEditWindowActivater(this, this));
            getFrame().setResizable(true);
            getFrame().setIconImage(getIconImage());
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    public Frame getFrame() {
        return fFrame;
    }

    private Image getIconImage() {
        return new MWImageResource(
                "/com/mathworks/page/propertyeditor/resources/propedit-icon.gif")
                .getImage();
    }

    public void selectPanel(String key) {
        fMainPanel.selectPanel(key);
    }

    /**
     * Returns the current card of fMainPanel, which is NULL_PANEL before the first edit.
     */
    public PropEditGroup getSelectedPanel() {
        return (PropEditGroup) fMainPanel.getPanel(fMainPanel
                .getSelectedIndex());
    }

    /**
     * getPropertyEditor creates the editor if needed. The result is null when the selected card is
     * not a PropEditTabPanel, because the cast fails.
     */
    public static String[] getTabNames() {
        try {
            return ((PropEditTabPanel) getPropertyEditor().getSelectedPanel())
                    .getPanelNames();
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Does nothing when the selected card is not a PropEditTabPanel.
     */
    public static void selectTab(String tabName) {
        try {
            ((PropEditTabPanel) getPropertyEditor().getSelectedPanel())
                    .selectPanel(tabName);
        } catch (Exception e) {
            ;
        }
    }

    public void doUpdate() {
        getSelectedPanel().updatePanel();
    }

    /**
     * Unapplied changes are discarded and the frame is hidden; the singleton survives, but
     * isActive turns false.
     */
    public void doClose() {
        // Clear queue before closing
        doClearPendingChanges();
        fFrame.setVisible(false);
    }

    /**
     * Clears the singleton so the next getPropertyEditor builds a new editor and frame.
     */
    public void doDispose() {
        thePropertyEditor = null;
        fFrame.dispose();
    }

    public void setCommandEnabled(int id, boolean b) {
        fCommandCenter.setCommandEnabled(id, b);
    }

    /**
     * Carriage returns and newlines become spaces so the status label stays on one line; for
     * example "a\nb" is shown as "a b".
     */
    public void setStatusText(String text) {
        String myText = READY_STRING;
        if ((text != null) && !(text.equals("")))
            myText = text.replace('\n', ' ').replace('\r', ' ');

        fStatusBar.setText(myText);
    }

    public void setStatusText() {
        setStatusText("");
    }

    /*
     * Queues a property change and applies it or refreshes the panel
     */
    public void propertyChanged(PropertyPair rProp) {
        // In immediate mode the whole queue is applied with an empty status message. Otherwise the
        // panel is re-initialized from the pair so it shows the value still waiting to be applied.
        fActionQueue.addElement(rProp);
        if (fIsImmediateApply) {
            doApply("");
        } else {
            initialize(rProp);
        }
    }

    /**
     * The status bar reports the outcome: success, no path found, or an exception.
     */
    protected void doHelp() {
        // Call the helpbrowser to display the current panel
        setStatusText(fRes.getString("message.calling_help"));

        try {
            String helpPath = getHelpTopicPath();

            if (helpPath != null && helpPath.length() > 0) {
                HelpBrowser.getHelpBrowser().setCurrentLocation(helpPath);
                setStatusText(fRes.getString("message.help_called"));
            } else
                setStatusText(fRes.getString("error.calling_help"));
        } catch (Exception e) {
            setStatusText(fRes.getString("error.calling_help"));
        }
    }

    /**
     * Uses the selected panel's registered topic map, with its key from getHelpTopicKeyName for
     * tab panels or getHelpTopicKey for MWHelpListener panels. If either the map or the key is
     * missing, it falls back to the plotedit map and HELP_KEY.
     */
    private String getHelpTopicPath() {
        PropEditGroup FrontDoor = getSelectedPanel();
        CSHelpTopicMap helpTopicMap = CSHelpTopicMapRegistry
                .getTopicMap(FrontDoor);
        String helpKey = null;
        if (helpTopicMap != null) {
            if (FrontDoor instanceof PropEditTabPanel)
                helpKey = ((PropEditTabPanel) FrontDoor).getHelpTopicKeyName();
            else if (FrontDoor instanceof MWHelpListener)
                helpKey = ((MWHelpListener) FrontDoor).getHelpTopicKey();
        }
        if (helpTopicMap == null || helpKey == null) {

            String file = HelpPrefs.getDocRoot() + "/mapfiles/" + HELP_MAPFILE
                    + ".map";
            helpTopicMap = new CSHelpTopicMap(new File(file));

            helpKey = HELP_KEY;
        }

        return helpTopicMap.mapID(helpKey);
    }

    /*
     * OK Button handler Apply changes then close the property editor
     */
    protected void doOkay() {
        // Hides the frame first, then applies. In immediate mode doApply() has nothing to do
        // because each change was already applied.
        fFrame.setVisible(false);
        doApply();
    }

    /**
     * Applies only in deferred mode, because in immediate mode the queue is drained after each
     * change.
     */
    protected void doApply() {
        if (getImmediateApply() == false)
            doApply(fRes.getString("message.changes_applied"));
    }

    /**
     * The queue is applied only with MATLAB, but Undo is enabled either way.
     */
    protected void doApply(String message) {
        if (MLEval.isMatlabAvailable()) {
            fActionQueue.applyPendingChanges(this, message);
        }
        setCommandEnabled(UNDO, true);
    }

    protected void doClearPendingChanges() {
        fActionQueue.clearPendingChanges();
    }

    /**
     * Drops queued changes and then re-reads values into the current panel through initialize().
     */
    protected void doRevert() {
        fActionQueue.clearPendingChanges();
        initialize();
    }

    protected void doUndo() {
        if (MLEval.isMatlabAvailable())
            MLEval.whenMatlabReady(new UndoRunnable());
    }

    private class UndoRunnable implements Runnable {
        public void run() {
            mtUndo();
        }
    }

    /**
     * jundo "undo" with a count of 1 returns the remaining stack size in element 0. For example, a
     * stack of 1 gives 0 after undo, which disables the button. On an exception the button is
     * disabled and the failure message is shown.
     */
    protected void mtUndo() {
        int stackSize;
        String message;
        try {
            stackSize = (int) ((double[]) MLEval
                    .mtFeval(
                            "jpropeditutils",
                            new Object[] { "jundo", "undo",
                                    HGHandle.getHandlesAsDouble(getHandle()),
                                    new Double(1) }, 1))[0];
            message = fRes.getString("message.undo_ok");
        } catch (Exception e) {
            stackSize = 0;
            message = fRes.getString("message.undo_failed");
        }
        setCommandEnabled(UNDO, (stackSize > 0));
        setStatusText(message);
    }

    /**
     * Static so that mtEdit can call it. On any failure the Undo button keeps its current state.
     */
    private static void mtUpdateUndoButton(HGHandle[] handles) {
        int stackSize;
        try {
            stackSize = (int) ((double[]) MLEval
                    .mtFeval(
                            "jpropeditutils",
                            new Object[] { "jundo", "QueryStackSize",
                                    HGHandle.getHandlesAsDouble(handles),
                                    new Double(1) }, 1))[0];
            updateUndoButton(stackSize);
        } catch (Exception e) {
            return;
        }

    }

    /**
     * Does nothing when no editor exists.
     */
    public static void updateUndoButton(int stackSize) {
        if (thePropertyEditor != null) {
            thePropertyEditor.setCommandEnabled(UNDO, (stackSize > 0));
        }
    }

    /**
     * prepare to close code:
     *
     */
    public int closeWindow() {
        // Close hook of MWWindowOwner: hides the frame through doClose and returns 0.
        doClose();
        return 0;
    }

    public String getShortName() {
        return ("propedit");
    }

    public String getLongName() {
        return ("Property Editor");
    }

    public void setActive(boolean active) {
    }

    /**
     * Ids not listed fall through to default and are ignored.
     */
    public void doCommand(int id) {
        switch (id) {
        // Window-close command id.
        case -103:
            // window close command
            doClose();
            break;
        case HELP:
            doHelp();
            break;
        case CANCEL:
            doClose();
            break;
        case OK:
            doOkay();
            break;
        case APPLY:
            doApply();
            break;
        case REVERT:
            doRevert();
            break;
        case STATUS_DETAILS:
            doShowDetails();
            break;
        case TOGGLEAPPLYMODE:
            doToggleApply();
            break;

        case SELECT_PREV:
            doSelectPrev();
            break;
        case SELECT_NEXT:
            doSelectNext();
            break;

        case UNDO:
            doUndo();
            break;

        default: // do nothing for now
        }
    }

    /**
     * Stores the array reference itself, and getHandle returns that same array.
     */
    public void setHandle(HGHandle[] selectedHandles) {
        fHandle = selectedHandles;
    }

    public void setHandle(HGHandle selectedHandle) {
        setHandle(new HGHandle[] { selectedHandle });
    }

    public HGHandle[] getHandle() {
        return fHandle;
    }

    /**
     * An empty array means the editor is hidden or has no handles. isActive being true guarantees
     * the singleton exists, so getPropertyEditor does not create one here.
     */
    public static double[] getDoubleHandle() {
        if (isActive() && getPropertyEditor().getHandle() != null)
            return HGHandle.getHandlesAsDouble(getPropertyEditor().getHandle());
        return new double[] {};
    }

    /**
     * Requires both that the singleton exists and that its frame is visible.
     */
    public static boolean isActive() {
        if (thePropertyEditor != null
                && thePropertyEditor.getFrame().isVisible())
            return true;
        return false; // either null or not visible
    }

    /**
     * Execute mtInitialize(PropertyPair pair, PropEditGroup panel) within a
     * matlab thread if matlab is available, otherwise re-initialize within the
     * current thread
     */
    public void initialize() {
        // With MATLAB the work is queued; otherwise mtInitialize gets a null pair and the selected
        // panel, and a failure is reported in the status bar.
        if (MLEval.isMatlabAvailable()) {
            MLEval.whenMatlabReady(new InitializeRunnable());
        } else {
            try {
                mtInitialize(null, null);
            } catch (Exception e) {
                setStatusText(fRes.getString("message.no_initialize_without_matlab"));
            }
        }
    }

    /**
     * Execute mtInitialize(PropertyPair pair, PropEditGroup panel) within a
     * matlab thread if matlab is available, otherwise initialize within the
     * current thread
     */
    public void initialize(PropertyPair propPair) {
        if (MLEval.isMatlabAvailable()) {
            InitializeRunnable initRunnable = new InitializeRunnable();
            initRunnable.setPropertyPair(propPair);

            MLEval.whenMatlabReady(initRunnable);
        } else {
            try {
                mtInitialize(propPair, null);
            } catch (Exception e) {
                setStatusText("Could not perform MATLAB-free initialize");
            }
        }
    }

    /**
     * Entry point that takes handles and parallel arrays of property names, values and changed
     * flags. getPropertyEditor creates the editor if necessary, so pe is not null here.
     */
    public static void initialize(double[] handles, String[] pnames,
            Object[] pvalues, boolean[] pchanged) {
        PropertyEditor pe = getPropertyEditor();
        if (pe != null) {
            PropertyPair propPair = new PropertyPair(HGHandle
                    .getDoubleAsHandles(handles), pnames, pvalues, pchanged);

            pe.initialize(propPair);

            // Only when the pair includes Tag is the selector's displayed name fetched again
            // through jname.
            if (propPair.containsProperty("Tag"))
                pe.fObjectSelector.refresh(pe.getHandle());
        }
    }

    /**
     * Initialize the current panel by (1) creating a new PropertyPair object
     * if the current PropertyPair is null and matlab is available
     * (2) setting the object panel to the current, if the specified
     * objectPanel is null.
     * (3) finally calling objectPanel.initialize(currentPropertyPair)
     */
    private void mtInitialize(PropertyPair pairToInit, PropEditGroup panelToInit)
            throws Exception {
        // A pair is fetched from MATLAB only when none was given and MATLAB is available. Without
        // MATLAB a null pair reaches the panel.
        if ((pairToInit == null) && MLEval.isMatlabAvailable()) {
            pairToInit = new PropertyPair(getHandle());
            pairToInit.mtPopulate();
        }

        if (panelToInit == null) {
            panelToInit = getSelectedPanel();
        }
        panelToInit.initialize(pairToInit);
    }

    private void doShowDetails() {
        setStatusText("Show Details TBD");
    }

    /**
     * Combo box that shows the name of the edited object. Its list of objects (names in the popup,
     * handles in fHandleList) is reloaded through jnames when the user clicks. Choosing a list
     * item jumps to that object, and text that matches no chosen item is resolved through
     * jnavbarfind. fPrevString holds the last text shown, which is restored after failures.
     */
    protected static class ObjectSelector extends MWCombobox implements
            ActionListener {
        private PropertyEditor propertyEditor;
        /**
         * Parallel to the popup items: element i is the double[] of handles for item i. fPrevIndex
         * is the position of the current object in this list.
         */
        Object[] fHandleList;
        int fPrevIndex;
        String fPrevString;
        boolean fDirty;

        public ObjectSelector(PropertyEditor pe) {
            super();
            propertyEditor = pe;

            fHandleList = new Object[0];

            fPrevString = "";
            fDirty = true;

            this.setFont(new Font("Dialog SansSerif", Font.PLAIN,
                    PropertyEditor.getDefaultFont().getSize()));

            // Stays disabled until an mtRefresh call enables it.
            this.setEnabled(false);
            this.setTextEditable(false);
            this.addActionListener(this);
            this.getTextField().addMouseListener(
                    new TextfieldMouseHandler(this));

            // Queues the first list load so that it runs when MATLAB is ready.
            MLEval.whenMatlabReady(this.new JnamesRunnable());
        }

        /**
         * A click in the text field queues a list reload and selects the whole text.
         */
        private static class TextfieldMouseHandler extends MouseAdapter {
            private ObjectSelector selector;

            TextfieldMouseHandler(ObjectSelector selector) {
                super();
                this.selector = selector;
            }

            public void mouseClicked(MouseEvent e) {
                MLEval.whenMatlabReady(selector.new JnamesRunnable());
                selector.hiliteText();
            }

        };

        /**
         * Scrolls the field back to its start before selecting all, so the beginning of a long
         * name is visible.
         */
        private void hiliteText() {
            ((MWTextComponent) this.getTextField()).getView()
                    .setHScrollAmount(0);
            this.getTextField().selectAll();
        }

        /**
         * Trims the text and records it as the text to restore through mtRefresh().
         */
        public void setText(String text) {
            fPrevString = text.trim();
            super.setText(fPrevString);
        }

        public void setDirty(boolean dirtyFlag) {
            fDirty = dirtyFlag;
        }

        public void refresh(HGHandle[] handle) {
            MLEval.whenMatlabReady(this.new RefreshRunnable(handle));
        }

        /**
         * jname gives two outputs, and the second is the display name. Without MATLAB, or on an
         * exception, navbar.defaultname is shown instead.
         */
        public void mtRefresh(HGHandle[] propertyEditorHandle) {
            String name = fRes.getString("navbar.defaultname");
            if (MLEval.isMatlabAvailable()) {
                try {
                    name = (String) ((Object[]) MLEval
                            .mtFeval(
                                    "jpropeditutils",
                                    new Object[] {
                                            "jname",
                                            HGHandle
                                                    .getHandlesAsDouble(propertyEditorHandle) },
                                    2))[1];
                } catch (Exception e) {
                    ;
                }
            }
            this.setText(name);
            this.setEnabled(true);
            setDirty(true);
        }

        /**
         * Puts back the last text set, for example after a failed panel insert or an unrecognized
         * name.
         */
        public void mtRefresh() {
            this.setText(fPrevString);
            this.setEnabled(true);
        }

        /**
         * When the popup is about to open, queues a list reload and waits on this selector's
         * monitor until mtRefreshList calls notify, so the popup opens on a current list.
         */
        protected synchronized void preprocessMousePressed(MouseEvent mouseEvent) {
            boolean popupIsVisible = ((MWPopupList) super.getPopupForQE())
                    .isVisible();
            if (!popupIsVisible && MLEval.isMatlabAvailable()) {
                MLEval.whenMatlabReady(this.new JnamesRunnable());
                try {
                    this.wait();
                } catch (Exception e) {
                    ;
                }
            }
        }

        /**
         * jnames returns three outputs: handle arrays, names, and ids whose element 0 is the index
         * of the current object. On an exception the list falls back to one root entry. notify
         * releases a thread waiting in preprocessMousePressed.
         */
        private synchronized void mtRefreshList() {
            if (MLEval.isMatlabAvailable()) {
                Object[] plist;
                String[] names;
                try {
                    plist = (Object[]) MLEval.mtFeval("jpropeditutils",
                            new Object[] { "jnames",
                                    HGHandle.getHandlesAsDouble(propertyEditor
                                            .getHandle()) }, 3);
                    fHandleList = (Object[]) plist[0];
                    names = (String[]) plist[1];
                    double[] rids = (double[]) plist[2];
                    fPrevIndex = new Double(rids[0]).intValue();
                } catch (Exception e) {
                    names = new String[] { "root: 0" };
                    fHandleList = new Object[] { new double[1] };
                    fPrevIndex = 0;
                }
                super.setItems(names);
                this.repaint();
                setDirty(false);
                notify();
            }
        }

        /**
         * A popup item counts as chosen only if its trimmed text equals the field's trimmed text;
         * otherwise the text is sent for interpretation. Example: items ["a","b"], fPrevIndex 0,
         * user picks "b": index 1 differs, so jumpToObject(fHandleList[1]) runs. Picking "a" again
         * does nothing.
         */
        public void actionPerformed(ActionEvent actionEvent) {
            int index = -1;
            MWPopupList selectionList = (MWPopupList) super.getPopupForQE();
            int listIndex = selectionList.getSelectedIndex();
            int count = selectionList.getItemCount();
            String text = this.getText().trim();
            if ((listIndex >= 0) && (listIndex < count)) {
                String listSelect = selectionList.getItem(listIndex).trim();
                if (listSelect.equals(text)) {
                    index = listIndex;
                }
            }
            if (index == -1) {
                if (MLEval.isMatlabAvailable()) {
                    MLEval
                            .whenMatlabReady(this.new InterpretRunnable(
                                    this.getText().trim()));
                } else {
                    mtInterpretText(text);
                }
            } else if (index != fPrevIndex) {
                fPrevIndex = index;
                PropertyEditor.jumpToObject(HGHandle
                        .getDoubleAsHandles((double[]) fHandleList[index]));
            }
        }

        /**
         * jnavbarfind returns matching ids and a found name. No ids produces an error status and
         * restores the previous text; otherwise the match is edited with selection and force on.
         */
        private void mtInterpretText(String text) {
            double[] rids = new double[0];
            String foundObject = "";
            if (MLEval.isMatlabAvailable()) {
                try {
                    Object[] plist = (Object[]) MLEval.mtFeval("jpropeditutils",
                            new Object[] { "jnavbarfind", text }, 2);
                    rids = (double[]) plist[0];
                    foundObject = (String) plist[1];
                } catch (Exception e) {
                    ;
                }
            }
            if (rids.length < 1) {
                propertyEditor.setStatusText(fRes.getString("error.error_prefix")
                        + text + " " + fRes.getString("error.invalid_identifier"));
                propertyEditor.fObjectSelector.mtRefresh();
            } else {

                PropertyEditor.mtEdit(HGHandle.getDoubleAsHandles(rids),
                        INIT_ADD, true, null, true);
            }

        }

        /**
         * Runs mtRefreshList, which notifies any waiting preprocessMousePressed.
         */
        private class JnamesRunnable implements Runnable {
            public void run() {
                ObjectSelector.this.mtRefreshList();
            }
        }

        private class RefreshRunnable implements Runnable {
            HGHandle[] fHandles;

            public RefreshRunnable(HGHandle[] handles) {
                fHandles = handles;
            }

            public void run() {
                ObjectSelector.this.mtRefresh(fHandles);
            }
        }

        /**
         * Carries the field text to mtInterpretText once MATLAB is ready; by the end of the
         * constructor fInterpretText holds that text.
         */
        private class InterpretRunnable implements Runnable {
            String fInterpretText;

            public InterpretRunnable(String text) {
                fInterpretText = fRes.getString("error.error_prefix");
                setInterpretText(text);
            }

            public void setInterpretText(String text) {
                fInterpretText = text;
            }

            public void run() {
                ObjectSelector.this.mtInterpretText(fInterpretText);
            }

        }

    }; // end ObjectSelector

    /**
     * Sets the static fWaitState that the edit methods check, and disables the selector while
     * waiting. With MATLAB it also sets the MATLAB-side wait cursor through jwaitcursor and calls
     * drawnow; failures there are ignored.
     */
    public void mtSetWaitCursor(boolean isWaiting) {
        fWaitState = isWaiting;
        fObjectSelector.setEnabled(!fWaitState);
        if (fWaitState)
            getFrame().setCursor(
                    Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

        else
            getFrame().setCursor(Cursor.getDefaultCursor());

        if (MLEval.isMatlabAvailable()) {
            String on = "off";
            if (isWaiting)
                on = "on";
            try {
                MLEval.mtFeval("jpropeditutils", new Object[] { "jwaitcursor",
                        on }, 1);
                MLEval.mtFeval("drawnow", new Object[] {}, 0);
            } catch (Exception e) {
                return;
            }
        }
    }

    /**
     * Queues the script. Immediate mode applies it only when MATLAB is available; otherwise a
     * non-null pair re-initializes the panel, and a null pair leaves the change queued with no
     * refresh.
     */
    public void propertyActionPerformed(MLEval mlScript, PropertyPair propPair) {
        fActionQueue.addElement(mlScript);

        if (fIsImmediateApply && MLEval.isMatlabAvailable()) {
            doApply("");
        } else if (propPair != null) {
            initialize(propPair);
        }
    }

    public void propertyActionPerformed(MLEval mlScript) {
        propertyActionPerformed(mlScript, null);
    }

    protected PropertyActionQueue getPropertyActionQueue() {
        return fActionQueue;
    }

    public boolean getImmediateApply() {
        return fIsImmediateApply;
    }

    /**
     * The new mode is saved to the preferences. Turning immediate mode on applies anything already
     * queued.
     */
    public void doToggleApply() {
        fIsImmediateApply = !fIsImmediateApply;
        PlotEditPrefsPanel.setPropeditImmediateApply(fIsImmediateApply);
        if (fIsImmediateApply) {
            doApply(fRes.getString("message.immediate_apply_on"));
        } else {
            setStatusText(fRes.getString("message.immediate_apply_off"));
        }
    }

    /**
     * Example: with 3 entries, index 0 enables only Forward and index 2 enables only Back. An
     * empty history (index -1) disables both, because -1 < -1 is false.
     */
    protected void enableHistoryButtons() {
        setCommandEnabled(SELECT_PREV, (fEditHistoryIndex > 0));
        setCommandEnabled(SELECT_NEXT, (fEditHistoryIndex < (fEditHistory
                .size() - 1)));
    }

    /**
     * Range checking happens in edit(int,int), which rejects indexes past either end.
     */
    protected void doSelectNext() {
        edit((fEditHistoryIndex + 1), INIT_NEXT);
    }

    protected void doSelectPrev() {
        edit((fEditHistoryIndex - 1), INIT_PREV);
    }

    /*
     * Helper method encapsulating much of the work of creating a button.
     */
    protected MWCheckbox buildCheckbox(String key, int event,
            boolean initialValue) {
        String text;

        // A key missing from the bundle becomes the label itself.
        try {
            text = fRes.getString(key);
        } catch (Exception e) {
            text = key;
        }

        MWCheckbox button = new MWCheckbox(text, initialValue);
        button.setName(key);
        // Registration ties the checkbox to TOGGLEAPPLYMODE, so doCommand receives that id.
        fCommandCenter.addCommandSource(button, event);
        button.setFont(getDefaultFont());
        setCommandEnabled(event, true);
        return button;

    }

    protected MWButton buildButton(String key, int event) {
        return buildButton(key, event, true);
    }

    /**
     * The component is registered with fCommandCenter under event, and its enabled state is set by
     * command id, the same path setCommandEnabled uses later.
     */
    protected MWButton buildButton(String key, int event, boolean enable) {
        String text;

        try {
            text = fRes.getString(key);
        } catch (Exception e) {
            text = key;
        }

        MWButton button = new MWButton(text);
        button.setName(key);
        button.setFont(getDefaultFont());
        fCommandCenter.addCommandSource(button, event);
        setCommandEnabled(event, enable);
        return button;
    }

    /**
     * Same as buildButton(key, event), plus a tooltip showing message.
     */
    protected MWButton buildButton(String key, int event, String message) {
        MWButton button = buildButton(key, event);
        MWToolTip tt = new MWToolTip(button, message);
        return button;
    }

    /**
     * key is a file name resolved under the propertyeditor resources folder. The button's own
     * enabled state and the command's state both start at enabled.
     */
    protected MWButton buildImageButton(String key, int event, String message,
            boolean enabled) {
        MWButton button = null;
        MWImageResource imageResource = new MWImageResource(
                "/com/mathworks/page/propertyeditor/resources/" + key);
        button = new MWButton(imageResource);
        button.setEnabled(enabled);
        button.setFont(getDefaultFont());
        fCommandCenter.addCommandSource(button, event);
        setCommandEnabled(event, enabled);
        MWToolTip tt = new MWToolTip(button, message);
        return button;
    }

    /*
     * PropertyChangerBroker Interface
     */

    public String getPropertyChangerListKey() {
        return ("Property Editor");
    }

    /**
     * Returns null and setBroker ignores its argument. The editor serves as broker for the panels
     * passed to insert.
     */
    public PropertyChangerBroker getBroker() {
        return null;
    }

    public void setBroker(PropertyChangerBroker broker) {
    }

    /**
     * Makes this editor the broker of rChanger.
     */
    public void insert(PropertyChanger rChanger) {
        rChanger.setBroker(this);
    }

    /**
     * For testing purposes.
     *
     */
    public static void main(String args[]) {
        // Opens the editor with no handles, through the same path debug_edit(null) takes.
        PropertyEditor.debug_edit(null);
    }

    private void jpProfileClear() {
    } // no-op

    private void jpProfileSave(String id) {
    } // no-op

    /**
     * Defaults are an INIT_ADD action, no selection change and a forced open; edit(int,int) relies
     * on the force default because it never sets it.
     */
    private static class EditRunnable implements Runnable {
        HGHandle[] fHandle;
        int fAction;
        boolean fSelect;
        String fTab;
        boolean fForce;

        EditRunnable() {
            fAction = INIT_ADD;
            fSelect = false;
            fForce = true;
        }

        public void setRunnableHandle(HGHandle[] handle) {
            fHandle = handle;
        }

        public void setRunnableAction(int action) {
            fAction = action;
        }

        public void setRunnableSelect(boolean select) {
            fSelect = select;
        }

        public void setRunnableTab(String tab) {
            fTab = tab;
        }

        public void setRunnableForce(boolean force) {
            fForce = force;
        }

        public void run() {
            // Static call, so it reaches the singleton through getPropertyEditor inside mtEdit.
            PropertyEditor.mtEdit(fHandle, fAction, fSelect, fTab, fForce);
        }

    }

    /**
     * Internal class used for setting up window listeners for property editor.
     */
    private static class PropEditWindowActivater extends MWWindowActivater {
        private PropertyEditor pe;

        public PropEditWindowActivater(PropertyEditor pe, PropertyEditor owner) {
            super(owner);
            this.pe = pe;
        }

        /**
         * Closing the window hides it and clears pending changes through doClose, so the editor
         * can be reopened with its state intact.
         */
        public void windowClosing(WindowEvent e) {
            pe.doClose();
        }
    }

    /**
     * Fields left null make mtInitialize fetch a pair from MATLAB and use the selected card.
     */
    protected class InitializeRunnable implements Runnable {
        PropertyPair fPropPair;

        PropEditGroup fObjPanel;

        public InitializeRunnable() {
        }

        public void setPropertyPair(PropertyPair propPair) {
            fPropPair = propPair;
        }

        public void setObjectPanel(PropEditGroup objPanel) {
            fObjPanel = objPanel;
        }

        /**
         * Initialization errors go to the status bar with the exception message.
         */
        public void run() {
            try {
                mtInitialize(fPropPair, fObjPanel);
            } catch (Exception e) {
                setStatusText(fRes.getString("message.could_not_initialize_panel")
                        + e.getMessage());
            }
        }
    }

}
