/*
 * Hosts a spreadsheet-style editor for one MATLAB variable: a VariableView in the center, with a
 * toolbar above it holding cut/copy/paste buttons, a format choice, row and column size fields and
 * a close box. Requests enter through invoke, which passes them to ArrayViewLooper; completeInvoke
 * later either raises a MATLAB error or calls createArrayEditor. createArrayEditor builds one
 * editor per variable-and-stack key, docks it in the desktop and records it in the shared static
 * table. The static preferences object and that table are shared by all editors. closeWindow saves
 * the dock position to the preferences, removes the editor from the table and drops the
 * preferences once the table is empty.
 */
package com.mathworks.ide.arrayeditor;

import com.mathworks.ide.desktop.DTApplication;
import com.mathworks.ide.desktop.DTClient;
import com.mathworks.ide.desktop.DTDockPath;
import com.mathworks.ide.desktop.DTMenu;
import com.mathworks.ide.desktop.DTMenuBar;
import com.mathworks.ide.desktop.Desktop;
import com.mathworks.ide.desktop.MLDesktop;
import com.mathworks.jmi.Matlab;
import com.mathworks.jmi.types.MLArrayRef;
import com.mathworks.mwt.MWCloseBox;
import com.mathworks.mwt.MWContainer;
import com.mathworks.mwt.MWFrameProxy;
import com.mathworks.mwt.MWImageResource;
import com.mathworks.mwt.MWLabel;
import com.mathworks.mwt.MWMenu;
import com.mathworks.mwt.MWMenuBar;
import com.mathworks.mwt.MWPanel;
import com.mathworks.mwt.MWTabPanel;
import com.mathworks.mwt.MWTextField;
import com.mathworks.mwt.MWToolbar;
import com.mathworks.mwt.MWUtils;
import com.mathworks.mwt.command.MWCommandCenter;
import com.mathworks.mwt.command.MWCommandTarget;
import com.mathworks.mwt.text.MWTextComponent;
import com.mathworks.mwt.window.MWWindowOwner;
import com.mathworks.mwt.window.WindowRegistry;
import com.mathworks.util.PlatformInfo;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.Image;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Enumeration;
import java.util.Hashtable;

/**
 * The class that contains the interface of MATLAB's ArrayEditor.  The toolbar
 * at the top contains controls to select various format options and to
 * resize the dimensions of the array.  The VariableView at the center
 * provides the actual spreadsheet-like interface in which the viewed
 * variable is contained.
 *
 * @see VariableView
 *
 */

public class ArrayEditor extends     MWContainer
        implements MWWindowOwner,
        MWCommandTarget,
        DTApplication {
    //-------------------------- Constants (Private) -------------------------//

    private static final int EDIT_PREFS                 = 101;
    /**
     * Joins variable name and stack name into the editor table key, so variable "x" on stack "s"
     * gives "x-s".
     */
    private static final String DELIM = "-";
    /**
     * Used as the prefix of the MATLAB error text built in completeInvoke.
     */
    private static final String MY_NAME = "Array Editor";

    //--------------------- Class Variables (Private) -----------------------//

    private static Image           sWindowIcon      = null;
    private static Matlab          sMatlab          = null;
    /**
     * Maps each "name-stack" key to its open ArrayEditor. getExistingEditor creates it on first
     * use, and closeWindow removes an entry when its editor closes.
     */
    private static Hashtable       sEditors         = null;
    /**
     * Shared by all open editors. closeWindow sets it to null when the last editor closes, and the
     * constructor and getPreferences recreate it on demand.
     */
    private static ArrayEditorPrefs sPreferences = null;

    //--------------------- Instance Variables (Private) --------------------//

    /**
     * The component where the variable is actually displayed
     */

    private VariableView                fVariableView;
    /**
     * Built after fVariableView, because its constructor reads the view's format.
     */
    private ArrayEditorToolbar          fToolbar;
    /**
     * Both size fields are assigned by the toolbar's fieldPanel rather than by this class's
     * constructor.
     */
    private MWTextField                 fWidthField;        // Dim setters
    private MWTextField                 fHeightField;

    /**
     * Either supplied by the caller or created by the constructor; closeWindow hides and disposes
     * it.
     */
    private MWFrameProxy                fFrame;
    /**
     * Set by createArrayEditor after the desktop accepts the editor; it stays null when the editor
     * is built by other means, and closeWindow then skips saving the dock path.
     */
    private DTClient                    fClient;
    /**
     * Routes numeric command ids from toolbar buttons and merged menu items to doCommand, and
     * records which of those commands are enabled.
     */
    private com.mathworks.mwt.command.MWCommandCenter fCommandCenter;

    //---------------------------- Constructors -----------------------------//

    /**
     * Constructor.  Builds the editor and sets up its frame.
     *
     * @param varName the name of the variable to be displayed
     * @param frame the frame proxy to use, or null to create one
     *
     */

    public ArrayEditor(String varName, MWFrameProxy frame) {
        // The preferences may have been released when the last editor closed, so they are rebuilt
        // here before the view reads its font and format from them.
        if (sPreferences == null) {
            sPreferences = new ArrayEditorPrefs();
        }


        fCommandCenter = new MWCommandCenter(this);

        // The ids disabled here are the ones doCommand maps to cut, copy, paste and delete items.
        // Select all and preferences start enabled.
        fCommandCenter.setCommandEnabled(900, false);
        fCommandCenter.setCommandEnabled(910, false);
        fCommandCenter.setCommandEnabled(920, false);
        fCommandCenter.setCommandEnabled(1070, false);
        fCommandCenter.setCommandEnabled(1060, true);
        fCommandCenter.setCommandEnabled(EDIT_PREFS, true);

        setLayout(new BorderLayout());

        // Must exist before the toolbar and before getLongName, since both read from the view.
        fVariableView = new VariableView(varName, fCommandCenter);

        // On appearances other than 1 the view's border style is set to 0; on appearance 1 it is
        // left unchanged.
        if (PlatformInfo.getAppearance() != 1) {
            fVariableView.setBorderStyle(0);
        }
        add(fVariableView, BorderLayout.CENTER);

        // Either the desktop-wide font or the editor's own font is used, depending on the
        // preference; format and key behavior are then copied from the same preferences.
        if (sPreferences.getUseDesktopFont()) {
            fVariableView.setFont(sPreferences.getDesktopFont());
        } else {
            fVariableView.setFont(sPreferences.getFont());
        }
        fVariableView.setFormat(sPreferences.getFormat());
        fVariableView.setReturnKeyMode(sPreferences.getReturnKeyMode());
        fVariableView.setTabKeyMode(sPreferences.getTabKeyMode());

        //Add the toolbar
        fToolbar = new ArrayEditorToolbar(this, fCommandCenter);
        // The toolbar listens to the view, so its actionPerformed can refresh the size fields and
        // the enabled state of its controls.
        fVariableView.addArrayViewListener(fToolbar);
        add(fToolbar, BorderLayout.NORTH);

        //  Create a frame proxy unless one was supplied
        if (frame == null) {
            // The frame title comes from getLongName, which reads fVariableView, so this step
            // depends on the view having been created above.
            fFrame = new MWFrameProxy(this, getLongName());
        } else {
            fFrame = frame;
        }

        // closeWindow unregisters the editor from the same registry.
        WindowRegistry.getRegistry().register(this);

        Rectangle bounds = sPreferences.getBounds();

        // The icon is loaded only once and then shared by all editors: a 32-pixel image on Windows
        // and a 48-pixel image elsewhere.
        if (sWindowIcon == null) {
            if (PlatformInfo.isWindows()) {
                sWindowIcon =
                        new MWImageResource("/com/mathworks/ide/arrayeditor/resources/" +
                                "arrayeditor32.gif").getImage();
            } else {
                sWindowIcon =
                        new MWImageResource("/com/mathworks/ide/arrayeditor/resources/" +
                                "arrayeditor48.gif").getImage();
            }
        }

        fFrame.setIconImage(sWindowIcon);
        // Enforces a minimum frame size of 300 by 100 with no upper bound. Location and size then
        // come from the saved bounds.
        fFrame.setFrameLimits(300, 100, Integer.MAX_VALUE, Integer.MAX_VALUE);
        fFrame.setFrameLocation(bounds.x, bounds.y);
        fFrame.setFrameSize(bounds.width, bounds.height);

        fFrame.add(this, BorderLayout.CENTER);

    }

    /**
     * Constructor
     *
     * @param varName the name of the variable to be displayed
     *
     */

    public ArrayEditor(String varName) {
        this(varName, null);
    }

    //-------------------------- Public Methods -----------------------------//

    public void doCommand(int cmd) {

        // Ids that are not listed here are ignored. Both 1070 and 513 delete items, and -103
        // closes the window.
        switch (cmd) {
            case 900:
                fVariableView.doCut();
                break;
            case 910:
                fVariableView.doCopy();
                break;
            case 920:
                fVariableView.doPaste();
                break;
            case 1070:
                fVariableView.doDeleteItems();
                break;
            case 1060:
                fVariableView.doSelectAll();
                break;
            case -103:
                closeWindow();
                break;
            case EDIT_PREFS:
                doEditPrefs();
                break;
            case 512:
                fVariableView.doInsertItems();
                break;
            case 513:
                fVariableView.doDeleteItems();
                break;
            case 516:
                fVariableView.doDelete();
                break;
        }

    }

    private void doEditPrefs() {
        ArrayEditorPrefs.showPrefsDialog();
    }

    public void requestFocus() {
        fVariableView.requestFocus();
    }

    public int closeWindow() {
        if (fFrame != null) {
            // The cell being edited is committed first, so a pending edit is not lost when the
            // view is torn down below.
            fVariableView.commitEditingCell();

            if (fClient != null) {
                DTDockPath path = fClient.getDockPath();

                if (path != null) {
                    // A non-zero container id is treated as an external window. Its frame bounds
                    // are saved; for a docked editor the path string and the docked size are saved
                    // instead.
                    boolean external = (path.getContainerID() != 0);

                    sPreferences.setExternal(external);

                    if (external) {
                        sPreferences.setBounds(path.getFrameBounds());
                    } else {
                        sPreferences.setPath(path.getPathString());
                        // When docked inside a tab panel, the tab panel's parent supplies the
                        // saved size. If there is no parent, the editor's own size is used.
                        Component cont = fFrame.getParent();

                        if (cont instanceof MWTabPanel) {
                            cont = cont.getParent();
                        }

                        Dimension sz = ((cont != null) ? cont.getSize()
                                : getSize());

                        // Only width and height are kept for a docked editor; the origin is stored
                        // as 0,0.
                        Rectangle bounds = new Rectangle(0, 0, sz.width,
                                sz.height);
                        sPreferences.setBounds(bounds);
                    }
                }
            }

            // The frame is hidden and the view detached before the registry entry and the frame
            // are released.
            fFrame.setVisible(false);
            remove(fVariableView);
            WindowRegistry.getRegistry().unregister(this);
            fFrame.dispose();

            if (sEditors != null) {
                // Rebuilds the same "name-stack" key that createArrayEditor used, so the matching
                // table entry can be removed; the view is still live at this point.
                String editorKey = new StringBuffer(String.valueOf(fVariableView.getVariableName()))
                        .append(DELIM).append(fVariableView.getStack())
                        .toString();

                if (sEditors.containsKey(editorKey)) {
                    sEditors.remove(editorKey);
                }

                // Once the last editor has closed, the preferences stop listening and are dropped;
                // the next editor to open creates a fresh instance.
                if ((sPreferences != null) && (sEditors.size() == 0)) {
                    sPreferences.stopListening();
                    sPreferences = null;
                }
            }
        }

        // The view is released and the field cleared on every call, including when fFrame is null.
        fVariableView.releaseViewers();
        fVariableView = null;

        return 0;
    }

    public void setActive(boolean active) {}

    /**
     * Returns the same text as getLongName, for example "Array Editor: x" for variable x.
     */
    public String getShortName() {
        return new StringBuffer("Array Editor: ")
                .append(getArrayView().getVariableName()).toString();
    }

    public String getLongName() {
        return new StringBuffer("Array Editor: ")
                .append(getArrayView().getVariableName()).toString();
    }

    public int desktopSaveAction() {
        return 2;
    }

    public boolean restoreState(DataInputStream dataInputStream) {
        return true;
    }

    public int getApplicationType() {
        return 2;
    }

    public boolean saveState(DataOutputStream dataOutputStream) {
        return true;
    }

    public MWMenuBar mergeMenus(MWMenuBar menuBar) {

        // Scans the desktop menu bar for its Edit menu, matching the label with or without the
        // ampersand. Cut, copy, paste, delete items and select all are appended through this
        // editor's command center, so those items follow its enabled states.
        for (int i = 0; i < menuBar.getMenuCount(); ++i) {
            MWMenu menu = (MWMenu) menuBar.getMenu(i);

            if (menu instanceof DTMenu) {
                DTMenu dtMenu = ((DTMenu) menu);

                if (menu.getLabel().equals(DTMenuBar.sRes.getString("menu.Edit")) ||
                        menu.getLabel().equals(DTMenuBar.sRes.getString(
                                "menu.EditNoAmpersand"))) {

                    dtMenu.addMenuItem(fCommandCenter, 900);
                    dtMenu.addMenuItem(fCommandCenter, 910);
                    dtMenu.addMenuItem(fCommandCenter, 920);
                    dtMenu.addMenuItem(fCommandCenter, 1070);
                    dtMenu.addMenuItem(fCommandCenter, 1060);
                }
            }
        }

        return menuBar;
    }

    public void docked() {}

    public void undocked() {}

    /**
     * Returns the preferences object.
     *
     * @return sPreferences
     *
     */

    protected static ArrayEditorPrefs getPreferences() {
        // Lazily recreates the preferences, because closeWindow nulls them when the last editor
        // closes.
        if (sPreferences == null) {
            sPreferences = new ArrayEditorPrefs();
        }

        return sPreferences;
    }

    /**
     * Returns the array view.
     *
     * @return fVariableView
     *
     */

    protected VariableView getArrayView() {
        return fVariableView;
    }


    /**
     * Completes the open array editor process, called from the Invoker.
     *
     * @param variableName the name of the variable
     * @param stack the stack name
     * @param arr the array reference, null if none was obtained
     * @param shouldGetSize whether the size of the variable was requested
     * @param supported unused
     *
     */

    protected static void completeInvoke(String variableName, String stack,
                                         MLArrayRef arr,
                                         boolean shouldGetSize,
                                         boolean supported) {
        ArrayEditor editor = null;
        String errorString = null;

        // A null stack gives the generic error text, and a null array gives either the unsupported
        // or the nonexistent text, depending on shouldGetSize. In both cases no editor is looked
        // up, so an error is raised.
        if (stack == null) {
            errorString = ArrayViewUtils.getResource("status.Error");
        } else if (arr == null) {
            if(shouldGetSize) {
                errorString = ArrayViewUtils.getResource("status.Unsupported");
            }else {
                errorString = ArrayViewUtils.getResource("status.Nonexistent");
            }           
        } else {
            // The key is built the same way as in createArrayEditor; String.valueOf turns a null
            // name into "null".
            String key = new StringBuffer(String.valueOf(variableName)).append(DELIM)
                    .append(stack).toString();
            editor = getExistingEditor(key);

            // A null return from supportedType means the array can be shown, so no error is set.
            errorString = MatlabVariableData.supportedType(arr);
        }

        // An error is reported only when no editor is already open for the key. Even an
        // unsupported array whose editor is already open goes to createArrayEditor, which then
        // just brings that editor to the front.
        if ((errorString != null) && (editor == null)) {
            // Builds a MATLAB error call such as error('Array Editor: <message>'); the message is
            // inserted as is inside the quotes.
            ArrayViewLooper.eval(new StringBuffer("error('").append(MY_NAME).append(": ")
                    .append(errorString).append("')").toString());
        } else {
            createArrayEditor(variableName, stack);
        }
    }

    /**
     * Creates the ArrayEditor, adds its client, puts it in the hashtable
     * with the appropriate information.
     *
     * @param varName name of the variable
     * @param stackName name of the stack
     *
     */

    private static void createArrayEditor(String varName, String stackName) {
        // Looking up the editor also creates sEditors if it is missing, so the put further down
        // never meets a null table.
        String editorKey = new StringBuffer(String.valueOf(varName)).append(DELIM)
                .append(stackName).toString();
        Component c = getExistingEditor(editorKey);

        Desktop desktop = MLDesktop.getMLDesktop();

        // When no editor is open for the key a new one is built and docked; otherwise the existing
        // editor's frame is raised.
        if (c == null) {
            ArrayEditor newEditor = new ArrayEditor(varName);

            // Any open editor that has a client serves as the docking reference, so a new editor
            // joins the place where editors already are.
            ArrayEditor master = ArrayEditor.getMasterEditor();
            MWFrameProxy frame = newEditor.fFrame;
            DTDockPath path = null;

			/*
			 * Reuse the dock path of an open editor if there is one,
			 * otherwise build one from the saved preferences or the
			 * editor's own frame proxy, and pass it to MLDesktop
			 */

            if ((master != null) && (master.fClient != null)) {
                path = master.fClient.getDockPath();
            } else {

                //  No documents already docked, get last used from preferences
                boolean isExternal = sPreferences
                        .isExternal();
                // The constructor has just run, so sPreferences is not null here.
                String str = sPreferences.getPath();

                //  Look for a docked position
                if (!sPreferences.isExternal() && (str != null)
                        && (str.length() > 0)) {
                    // A saved docked path is reused only when the editor was last docked and the
                    // path is non-empty. The saved size is applied to both the editor and its
                    // frame before docking.
                    Rectangle bounds = sPreferences.getBounds();
                    newEditor.setSize(bounds.width, bounds.height);
                    newEditor.fFrame.setSize(bounds.width, bounds.height);
                    path = new DTDockPath(str);
                } else {
                    // Otherwise the dock path is built from the editor's own frame proxy, which
                    // already has the saved bounds from the constructor.
                    path = new DTDockPath(frame);
                }
            }

            DTClient client;

            // Uses the desktop instance when there is one, and the static MLDesktop.addClient
            // otherwise.
            if (desktop != null) {
                client = desktop.addClient(newEditor, path,
                        newEditor.getLongName(), true);
            } else {
                client = MLDesktop.addClient(newEditor, path,
                        newEditor.getLongName());
            }

            // The client is stored so that closeWindow can read its dock path later, and the
            // editor is recorded under its key so a second request finds it.
            newEditor.fClient = client;
            sEditors.put(editorKey, newEditor);
        } else {
            // The existing editor's parent is cast to a frame proxy and brought to the front.
            MWFrameProxy frame = (MWFrameProxy) c.getParent();
            frame.toFront();
        }
    }

    /**
     * Returns the master Array Editor, if one exists.
     *
     * @return the master ArrayEditor, null if one isn't open
     *
     */

    private static ArrayEditor getMasterEditor() {
        ArrayEditor result = null;

        // Hashtable enumeration order follows the hash layout, so whichever editor comes first is
        // returned, not necessarily the oldest or the most recent.
        if ((sEditors != null) && (sEditors.size() > 0)) {
            Enumeration elements = sEditors.elements();

            if (elements.hasMoreElements()) {
                result = (ArrayEditor) elements.nextElement();
            }
        }

        return result;
    }

    /**
     * Returns an ArrayEditor if one already exists for the a variable and
     * stack that are already open. If one does not exist then null is returned.
     *
     * @param variableStackKey the key of the variable/stack
     *
     * @return the existing ArrayEditor, null if one isn't open
     *
     */

    private static ArrayEditor getExistingEditor(String variableStackKey) {
        ArrayEditor result = null;

        // Creates the table on first use, so every later lookup and put has a table to work with.
        if (sEditors == null) {
            sEditors = new Hashtable();
        }

        if (sEditors.containsKey(variableStackKey)) {
            result = (ArrayEditor) sEditors.get(variableStackKey);
        }

        return result;
    }

    /**
     * Returns all open array editors.
     *
     * @return an Enumeration of ArrayEditors
     *
     */

    protected static Enumeration getOpenArrayEditors() {
        Enumeration elements = null;

        // Returns null, not an empty enumeration, when no editor has been created yet.
        if (sEditors != null) {
            elements = sEditors.elements();
        }

        return elements;
    }

    /**
     * The entry point to the ArrayEditor from MATLAB.
     *
     * @param varName name of the variable to be examined
     *
     */

    public static void invoke(String varName) {
        // Defaults to requesting the variable's size.
        invoke(varName, true);
    }

    /**
     * The entry point to the ArrayEditor from MATLAB.
     *
     * @param varNameWithStack name of the variable to be examined
     * @param shouldGetSize whether the size of the variable is requested
     *
     */

    public static void invoke(String varNameWithStack, boolean shouldGetSize) {
        // Hands the request to ArrayViewLooper, which later reports back through completeInvoke.
        ArrayViewLooper.invoke(varNameWithStack, shouldGetSize);
    }


    //---------------------------- Inner Class ------------------------------//

    /**
     * Applies the format selected in the toolbar to the variable view.
     *
     */

    private class FormatChanger implements ItemListener {
        /**
         * A non-static inner class, so it can reach this editor's view; the toolbar creates it
         * with editor.new FormatChanger().
         */
        public void itemStateChanged(ItemEvent e) {
            FormatChoice tmp = (FormatChoice) e.getItemSelectable();
            fVariableView.setFormat(tmp.getFormat());

            // After a format is chosen, focus goes back to the grid so typing continues in the
            // cells.
            fVariableView.requestFocus();
        }
    }


    //--------------------------- Inner Class -------------------------------//

    private static class ArrayEditorToolbar extends MWPanel
            implements ActionListener {

        /**
         * The owning editor; the toolbar reads its view and fills in its size fields.
         */
        private ArrayEditor arrayEditor;
        private FormatChoice fChoice;

        ArrayEditorToolbar(ArrayEditor editor,
                           MWCommandCenter center) {

            this.arrayEditor = editor;

            // Build the edit buttons, the format choice and the size fields.

            setLayout(new BorderLayout());

            MWToolbar tools = new MWToolbar();
            tools.setName("ArrayEditorToolbar");
            Component buttons = tools.
                    addImageButton("/com/mathworks/mwt/resources/cut.gif",
                            900,
                            ArrayViewUtils.getResource(
                                    "toolbar.Cut"),
                            center);
            buttons.setName("Cut");

            buttons = tools.addImageButton("/com/mathworks/mwt/resources/copy.gif",
                    910,
                    ArrayViewUtils.getResource(
                            "toolbar.Copy"),
                    center);
            buttons.setName("Copy");

            buttons = tools.addImageButton("/com/mathworks/mwt/resources/paste.gif",
                    920,
                    ArrayViewUtils.getResource(
                            "toolbar.Paste"),
                    center);
            buttons.setName("Paste");

            tools.addSpacer();

            // The choice starts at the view's current format, which the editor constructor has
            // already taken from the preferences.
            fChoice = new FormatChoice(editor.fVariableView.getFormat());
            fChoice.addItemListener(editor.new FormatChanger());
            tools.addComponent(fChoice);

            tools.addSpacer();
            tools.addComponent(fieldPanel());

            MWToolbar close = new MWToolbar();
            MWCloseBox tmp = new MWCloseBox(center, ArrayViewUtils
                    .getResource("toolbar.CloseTooltip"));
            tmp.setName("Close Current Variable");
            tmp.setFocusBehavior(false);
            close.addComponent(tmp);

            // Adds a 5-pixel gap after the close box on appearances other than 1, matching the
            // border change made in the editor constructor.
            if (PlatformInfo.getAppearance() != 1) {
                close.addSpacer(5);
            }

            add(tools, BorderLayout.CENTER);
            add(close, BorderLayout.EAST);
        }

        private MWPanel fieldPanel() {

            MWPanel widgetPanel = new MWPanel(new FlowLayout(FlowLayout.LEFT,
                    4, 0));

            // Each field gets its own SizeChanger, so the re-entry guard and pending values of one
            // field never block the other.
            SizeChanger heightListener = new SizeChanger(arrayEditor);
            SizeChanger widthListener = new SizeChanger(arrayEditor);

            // Writes the size fields into the editor, so updateControls and SizeChanger can reach
            // them later. The label order makes the panel read "Size <height> by <width>".
            arrayEditor.fWidthField = new MWTextField(6);
            arrayEditor.fWidthField.setName("WidthField");
            arrayEditor.fWidthField.addActionListener(heightListener);
            arrayEditor.fWidthField.addFocusListener(heightListener);

            arrayEditor.fHeightField = new MWTextField(6);
            arrayEditor.fHeightField.setName("HeightField");
            arrayEditor.fHeightField.addActionListener(widthListener);
            arrayEditor.fHeightField.addFocusListener(widthListener);

            MWLabel lab = new MWLabel(ArrayViewUtils.getResource("label.Size"));
            lab.setName("SizeLabel");

            widgetPanel.add(lab);
            widgetPanel.add(arrayEditor.fHeightField);
            lab = new MWLabel(ArrayViewUtils.getResource("label.By"));
            lab.setName("ByLabel");
            widgetPanel.add(lab);
            widgetPanel.add(arrayEditor.fWidthField);

            return widgetPanel;
        }

        public void actionPerformed(ActionEvent evt) {
            updateControls();
        }

        void updateControls() {
            // The view is null once the editor has closed, so late events do nothing.
            if (arrayEditor.fVariableView != null) {
                int varType = arrayEditor.fVariableView.getType();
                int w = arrayEditor.fVariableView.getVarWidth();
                int h = arrayEditor.fVariableView.getVarHeight();
                // The height field ends up showing the height and the width field the width,
                // although the local string names are crossed.
                String widthStr = Integer.toString(h);
                String heightStr = Integer.toString(w);
                arrayEditor.fHeightField.setText(widthStr);
                arrayEditor.fWidthField.setText(heightStr);

                switch (varType) {
                    case 1:
                    case 3:
                    case 6:
                    case 7:
                    case 8:
                    case 9:
                    case 10:
                    case 11:
                    case 12:
                    case 13:
                    case 14:
                    case 15:
                        // Type 1 is accepted for resizing but still keeps the format choice
                        // disabled; every other listed type allows formatting.
                        boolean numericVar = (varType
                                == 1) ?
                                false : true;
                        int vvStatus = arrayEditor.fVariableView.getStatus();
                        // Editing counts as allowed only for view statuses 1, 4 and 7. Any other
                        // status disables the size fields and the format choice.
                        boolean editingOK = (vvStatus == 1)
                                ||
                                (vvStatus == 4)
                                || (vvStatus == 7);

                        // For example, type 3 with status 4 enables all three controls; type 1
                        // with status 4 enables only the two size fields.
                        fChoice.setEnabled(numericVar && editingOK);
                        arrayEditor.fHeightField.setEnabled(editingOK);
                        arrayEditor.fWidthField.setEnabled(editingOK);
                        break;

                    default:
                        fChoice.setEnabled(false);
                        arrayEditor.fHeightField.setEnabled(false);
                        arrayEditor.fWidthField.setEnabled(false);
                        break;
                }
            }
        }
    }


    //------------------------- Inner Class ---------------------------------//

    private static class SizeChanger extends FocusAdapter
            implements ActionListener, Runnable {
        private ArrayEditor arrayEditor;
        /**
         * Set while a change is being handled or a shrink question is pending, so further action
         * or focus events from the field are ignored until it clears.
         */
        private boolean fDealingWithIt;
        /**
         * The field, requested value and previous value are stored for run, which applies or
         * undoes the shrink later.
         */
        private MWTextField fField;
        private int fNewValue;
        private int fOldValue;

        SizeChanger(ArrayEditor e) {

            this.arrayEditor = e;

            fDealingWithIt = false;
        }

        // Called for the width and height Textfield objects.

        public void actionPerformed(ActionEvent e) {
            // Pressing Enter in a size field applies the typed value.
            MWTextField field = (MWTextField) e.getSource();
            updateViaTextField(field);
        }

        /**
         * Leaving a field also applies the value; the selection is cleared first so the field does
         * not keep its highlighted text.
         */
        public void focusLost(FocusEvent e) {
            MWTextField field = (MWTextField) e.getSource();
            ((MWTextComponent) field).setSel(0, 0);
            updateViaTextField(field);
        }

        // Ask the user whether (s)he's sure about reducing the size
        // of the variable, if so, do it, if not, reset the text
        // to its value prior to calling this
        public void run() {

            // Runs on the separate thread started by updateViaTextField, so the confirmation is
            // asked outside the AWT event thread.
            String actualMsg = ArrayViewUtils.getResource("alert.WarnOfDeletion");

            final boolean confirmed = ArrayViewUtils.askUser((Frame)
                    MWUtils.getTopLevelWindow(arrayEditor), actualMsg);

            // The answer is applied back on the event queue, where the view and the field can be
            // changed.
            EventQueue.invokeLater(new Runnable() {
                public void run() {
                    // When confirmed the smaller size is set and the grid repainted; when declined
                    // the field text goes back to the old size.
                    if (confirmed) {

                        if (fField == arrayEditor.fWidthField) {
                            arrayEditor.fVariableView.setVarWidth(fNewValue);
                        } else {
                            arrayEditor.fVariableView.setVarHeight(fNewValue);
                        }

                        arrayEditor.fVariableView.repaint();

                    } else {
                        ((MWTextComponent) fField).setText(Integer.toString(fOldValue));
                    }

                    // Clearing the guard only here keeps the field locked until the question has
                    // been answered and handled.
                    fDealingWithIt = false;
                }
            });
        }

        private void updateViaTextField(MWTextField field) {

            // Returns at once while a previous change on this field is still pending.
            if (!fDealingWithIt) {
                fDealingWithIt = true;

                boolean doneWithIt = true;
                String str = ((MWTextComponent) field).getText();
                int newNum = -1;
                int oldNum = -1;

                // Text that does not parse leaves newNum at -1, which falls into the reset branch
                // below.
                try {
                    newNum = Integer.parseInt(str);
                } catch (Exception e) {
                }

                if (field == arrayEditor.fWidthField) {
                    oldNum = arrayEditor.fVariableView.getVarWidth();
                } else {
                    oldNum = arrayEditor.fVariableView.getVarHeight();
                }

                // Taking an old width of 5: typing 3 asks first, typing 8 sets 8 at once, typing 5
                // does nothing, and typing "abc" or -2 puts "5" back in the field.
                if (newNum >= 0) {
                    if (newNum < oldNum)   //If so, run the warning Thread
                    {
                        doneWithIt = false;
                        fField = field;
                        fNewValue = newNum;
                        fOldValue = oldNum;

                        // Shrinking can delete data, so confirmation is asked on its own thread;
                        // doneWithIt stays false so the guard stays set until run finishes.
                        Thread asker = new Thread(this, "Array Editor Alert " +
                                "Thread");
                        asker.start();
                    } else if (newNum != oldNum)   //If larger, just set
                    {
                        if (field == arrayEditor.fWidthField) {
                            arrayEditor.fVariableView.setVarWidth(newNum);
                        } else {
                            arrayEditor.fVariableView.setVarHeight(newNum);
                        }
                    }
                } else {
                    ((MWTextComponent) field).setText(Integer.toString(oldNum));
                }

                // Releases the guard at once except when a shrink question is pending.
                fDealingWithIt = !doneWithIt;
            }
        }
    }
}
