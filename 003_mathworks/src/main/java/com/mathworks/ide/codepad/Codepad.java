/*
 * Provides one shared scratch pad for M-code whose text is split into cells by lines that begin
 * with "%%", so one cell, the whole text, or a cell followed by a jump to the next can be passed
 * to the shared sMatlab evaluator. Menus, toolbar buttons, the context menu and key accelerators
 * all send integer command IDs through fCommandCenter to doCommand, which runs only enabled
 * commands and then refreshes undo and redo. A number in the text can be nudged with the keypad +
 * - * / keys by the increments typed in the two fields below the text, and each nudge evaluates
 * the cell again. The static sMyCodepad is set by the constructor and cleared by closeDTWindow, so
 * invoke builds the pad once and reloads its text from a file on every call. closeDTWindow writes
 * the text to sFileName and stores the window placement in sPreferences for the next constructor.
 */
package com.mathworks.ide.codepad;

import com.mathworks.ide.desktop.DTClient;
import com.mathworks.ide.desktop.DTDockPath;
import com.mathworks.ide.desktop.DTMenu;
import com.mathworks.ide.desktop.DTMenuBar;
import com.mathworks.ide.desktop.Desktop;
import com.mathworks.ide.desktop.MLDesktop;
import com.mathworks.ide.desktop.MLMenuBar;
import com.mathworks.ide.desktop.MenuUtils;
import com.mathworks.ide.editor.EditorApplication;
import com.mathworks.ide.editor.EditorOptions;
import com.mathworks.ide.widgets.FindClientInterface;
import com.mathworks.ide.widgets.FindDialog;
import com.mathworks.ide.widgets.FindEvent;
import com.mathworks.ide.widgets.FindParentListener;
import com.mathworks.ide.widgets.MCommentWrapper;
import com.mathworks.ide.widgets.MFilePathUtil;
import com.mathworks.ide.widgets.SyntaxTextArea;
import com.mathworks.jmi.Matlab;
import com.mathworks.mwt.MWContainer;
import com.mathworks.mwt.MWFrameProxy;
import com.mathworks.mwt.MWLabel;
import com.mathworks.mwt.MWMenu;
import com.mathworks.mwt.MWMenuBar;
import com.mathworks.mwt.MWMenuItem;
import com.mathworks.mwt.MWPanel;
import com.mathworks.mwt.MWStatusBar;
import com.mathworks.mwt.MWTabPanel;
import com.mathworks.mwt.MWTextField;
import com.mathworks.mwt.MWToolbar;
import com.mathworks.mwt.command.MWCommandCenter;
import com.mathworks.mwt.command.MWCommandCenterOwner;
import com.mathworks.mwt.dialog.MWAlert;
import com.mathworks.mwt.dialog.MWFileDialog;
import com.mathworks.mwt.dialog.MWFileFilter;
import com.mathworks.mwt.message.MWLooper;
import com.mathworks.mwt.text.MWTextModel;
import com.mathworks.mwt.text.MWTextView;
import com.mathworks.mwt.text.MWTextViewAdapter;
import com.mathworks.mwt.text.MWTextViewEvent;
import com.mathworks.mwt.undo.UndoEvent;
import com.mathworks.mwt.undo.UndoManager;
import com.mathworks.mwt.undo.UndoManagerListener;
import com.mathworks.services.PrefEvent;
import com.mathworks.services.PrefListener;
import com.mathworks.services.Prefs;
import com.mathworks.util.CharBuffer;
import com.mathworks.util.PlatformInfo;
import com.mathworks.util.Range;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.text.DecimalFormat;
import java.text.MessageFormat;
import java.util.ResourceBundle;

/**
 * Owns its command center, so every command ID ends in doCommand, and serves as a find client: the
 * constructor registers it with FindDialog, which then calls findForward, findBack, replace and
 * replaceAll, and closeDTWindow unregisters it.
 */
public class Codepad extends CodepadBase
        implements MWCommandCenterOwner, FindClientInterface {

    /**
     * Loaded in the static initializer; menu labels, dialog titles and alert texts are read from
     * it, and getString throws MissingResourceException for a key the bundle lacks.
     */
    private static ResourceBundle sRes;
    /**
     * Command IDs that doCommand switches on; the toolbar, context menu and menus send the same
     * numbers, so each must stay distinct from the others and from the built-in IDs 800, 810, 900,
     * 910, 920, 1100 and -103, since a switch cannot hold two equal case labels.
     */
    static final int EVALCELL = 100;
    static final int EVALALL = 101;
    static final int EVALCELLANDMOVE = 102;

    /**
     * Enabled only while nothing is selected; enableSelectionDependentCommands sets it opposite to
     * cut, copy and MERGECOMMENTS.
     */
    static final int ADDCELLDIVIDER = 151;
    /**
     * Opens a new editor document with the whole pad text, not just the current cell, and leaves
     * focus there.
     */
    static final int SENDTOEDITOR = 201;
    /**
     * Both multiplot IDs pass a "codepad multiplot" command with the grid size to the evaluator
     * and let focus go to the figure.
     */
    static final int MULTIPLOT2x3 = 301;
    static final int MULTIPLOT3x4 = 302;
    /**
     * doCommand hands this to the evaluator as "codepad savems" instead of writing a file itself.
     */
    static final int SAVE = 350;
    /**
     * doCommand hands this to the evaluator as "codepad openms".
     */
    private final static int OPEN = 701;
    /**
     * doCommand runs doNew, which cuts the whole text.
     */
    private final static int NEW = 702;

    /**
     * Passed to the evaluator as "codepad savehtml".
     */
    static final int SAVEASHTML = 351;

    /**
     * Enabled only while a selection exists, like cut and copy.
     */
    static final int MERGECOMMENTS = 1300;
    static final int COMMENT = 1301;
    static final int UNCOMMENT = 1302;

    /**
     * Serves as short and long name, as the looper name, as the FindDialog registration name and
     * as the client name bringForward asks the desktop to show.
     */
    private static final String MYNAME = "Codepad";
    /**
     * A line is a cell boundary only when it starts with this marker in its first column; an
     * indented "%%" is not a boundary.
     */
    private static final String tag = "%%";
    /**
     * Chunk size for writeFile; 40000 characters, for example, go out as 16384, 16384 and 7232.
     */
    private static final int BUFSIZE = 16384;

    private static final String sep = "-";

    /**
     * Built in the static initializer as the property directory plus the platform separator plus
     * "codepad", with no extension; invoke() loads it and closeDTWindow writes it.
     */
    private static String sFileName;
    /**
     * All evaluations, including the helper commands for open, save, HTML and multiplot, go
     * through evalConsoleOutput on this one instance, which runs on its own MWLooper.
     */
    private static Matlab sMatlab;

    /**
     * Parses and formats the numbers that tweakNumber and the increment methods change; with at
     * most 5 fraction digits 1/3 is written as 0.33333.
     */
    private static DecimalFormat sFmt;
    /**
     * Read once when the class loads; the constructor takes the placement from it and
     * closeDTWindow writes the new placement through it.
     */
    private static CodepadPrefs sPreferences;

    /**
     * The single live pad; invoke reads it, the constructor sets it and closeDTWindow sets it back
     * to null.
     */
    private static Codepad sMyCodepad;

    /**
     * Static, so this value and MSDom outlive a close and reopen of the pad; this class only gets
     * and sets them.
     */
    private static String MSFileName;
    private static Object MSDom;
    /**
     * Listens to the text model's undo events; writeFile clears its history after a successful
     * write, so undo cannot reach past a save.
     */
    private UndoManager fUndoManager;

    /**
     * Package-visible and attached to fTextArea by createContextMenu.
     */
    MWMenu fContextMenu;
    private DTMenu fCodepadMenu;
    private DTMenu fTextMenu;
    private MWCommandCenter fCommandCenter;
    /**
     * Holds the text model and view that every command reads and edits; set up as M-code with auto
     * and smart indent.
     */
    SyntaxTextArea fTextArea;

    private MWFrameProxy fFrame;
    private DTClient fClient;

    private CodepadTextViewEventHandler fViewHandler;
    /**
     * Text is parsed with sFmt each time it is used, so an edit takes effect on the next nudge;
     * starts at "1".
     */
    private MWTextField addIncField;
    /**
     * Factor for * and /; starts at "1.1", so one press of keypad * scales 10 to 11.
     */
    private MWTextField multIncField;

    /**
     * The last search string and options are kept so the find command (1100) reopens the dialog
     * filled in with them.
     */
    private String fFindString = "";
    private int fFindOptions;
    /**
     * Holds at most one listener; removeFindParentListener clears it whatever listener it is
     * given.
     */
    private FindParentListener fFindListener;

    /**
     * Two values, line and column, both shown counting from 1 by updateStatusInfo.
     */
    private MWStatusBar.StatusValue fRowColStatusValue;
    /**
     * Kept so closeDTWindow can remove the same listener from each key of PREF_KEYS and then null
     * it.
     */
    private CodepadPrefListener fPrefListener;
    /** The keys fPrefListener is registered for, at start, and removed from, at close. */
    private static final String[] PREF_KEYS = {
        "EditorSpacesPerTab", "EditorSpacesPerIndent", "EditorTabToSpaces", "EditorEmacsTab",
        "EditorFont", "EditorUseDesktopFont", "GeneralFont"};

    static {
        // The text file lives beside the preference files, so it survives between sessions.
        sFileName = Prefs.getPropertyDirectory()
                + System.getProperty("file.separator")
                + "codepad";
        // The looper is named after the pad, so evaluation requests run on their own named
        // MWLooper.
        sMatlab = new Matlab(new MWLooper(MYNAME));
        sFmt = new DecimalFormat();
        // Grouping is turned off so a formatted value parses back whole: with grouping on, 12345
        // would be written as "12,345".
        sFmt.setMaximumFractionDigits(5);
        sFmt.setGroupingUsed(false);
        sPreferences = new CodepadPrefs();
        // If the bundle cannot be found, getBundle throws and class initialization fails, so no
        // pad can be built.
        sRes = ResourceBundle.getBundle("com.mathworks.ide.codepad.resources.RES_Codepad");
    }

    /**
     * Order matters: the command center and frame from CodepadBase are fetched first because
     * menus, the toolbar and placement all use them, and the text area must exist before the
     * InsertChar override, listeners and menus are attached to it.
     */
    Codepad() {
        fCommandCenter = getCommandCenter();
        fFrame = getDTFrame();
        // Set before anything else, because invoke calls new Codepad() without keeping the
        // reference and then reads sMyCodepad.
        sMyCodepad = this;
        fTextArea = new SyntaxTextArea();
        //set options for new SyntaxTextArea
        String fileType = "M-code";
        // The tab, indent and font settings taken here from EditorOptions are kept current later
        // by CodepadPrefListener.
        fTextArea.setFileType(fileType);
        fTextArea.setAutoIndentEnabled(true);
        fTextArea.setSmartIndentEnabled(true);
        fTextArea.setSpacesPerTab(EditorOptions.getSpacesPerTab());
        fTextArea.setSpacesPerIndent(EditorOptions.getSpacesPerIndent());
        fTextArea.setTabUsingSpaces(EditorOptions.isTabChangedToSpaces());
        fTextArea.setEmacsStyleTabEnabled(EditorOptions.isEmacsStyleTab());
        fTextArea.setFont(EditorOptions.getEditorFont());
        /**
         * Object which takes the keycode that MWTextView normally inserts and fudges
         * it for SyntaxTextArea so that it puts the indention into the text
         */
        class InsertChar implements ActionListener {

            /**
             * The event source is the KeyEvent being typed. The keypad keys + - * / tweak the
             * number at the caret instead of inserting a character; the same characters typed on
             * the main keyboard keep their own key codes and are inserted as usual.
             */
            public void actionPerformed(ActionEvent event) {
                KeyEvent e = (KeyEvent) event.getSource();
                //check if selection is numeric, tweak instead of replace
                if (((e.getKeyCode() == KeyEvent.VK_ADD)
                        || (e.getKeyCode() == KeyEvent.VK_SUBTRACT)
                        || (e.getKeyCode() == KeyEvent.VK_MULTIPLY)
                        || (e.getKeyCode() == KeyEvent.VK_DIVIDE))
                        && numericSelection()) {
                    // numericSelection has already widened an empty selection to cover the number,
                    // so tweakNumber replaces the whole number.
                    tweakNumber(e.getKeyChar());
                }
                else {
                    // Every other key, and keypad keys over non-numeric text, is inserted with
                    // indentation.
                    fTextArea.insertCharAndIndent(e.getKeyChar());
                }
            }
        }

        // 31: the view's insert-character command
        fTextArea.getView().overrideCommand(31, new InsertChar());
        // Handles Ctrl with keypad keys and arrows for increments and cell moves, and auto-wrap of
        // comments while typing.
        fTextArea.addKeyListener(new KeyEventHandler(this));

        setLayout(new BorderLayout());
        add(fTextArea, BorderLayout.CENTER);

        // Both increment fields use a monospaced font at width 10 in a panel below the text.
        addIncField = new MWTextField("1", 10);
        addIncField.setFont(new Font("Monospaced", Font.PLAIN, 12));
        multIncField = new MWTextField("1.1", 10);
        multIncField.setFont(new Font("Monospaced", Font.PLAIN, 12));

        MWPanel incPanel = new MWPanel();
        incPanel.setLayout(new FlowLayout());
        add(incPanel, BorderLayout.SOUTH);
        incPanel.add(new MWLabel("Add/Subtract (+ -)"));
        incPanel.add(addIncField);
        incPanel.add(new MWLabel("Multiply/Divide (* /)"));
        incPanel.add(multIncField);

        // The Text and Codepad menus must exist before mergeMenus runs, since it inserts them into
        // the frame's menu bar.
        fCodepadMenu = createCodepadMenu();
        fTextMenu = createTextMenu();
        createContextMenu();
        createToolBar();

        //merge menus into Codepad's frame
        MLMenuBar menuBar = MLMenuBar.createComponentMenubar(fFrame);
        // mergeMenus adds the pad's items to the standard File and Edit menus of this bar before
        // it is set on the frame.
        MWMenuBar mb = menuBar.getMenubar();
        mergeMenus(mb); //to add Codepad menu items to mb
        fFrame.setMenuBar(mb);

        //place client on the Desktop
        boolean isExternal = sPreferences.isExternal();
        String path = sPreferences.getPath();
        Rectangle bounds = sPreferences.getBounds();
        DTDockPath dp;
        boolean usePath = !sPreferences.isExternal();

        // Docked: only the size is taken from the saved bounds, and the dock path string says
        // where to place it; detached: the saved bounds set the frame's location and size and the
        // dock path is built from the frame.
        if (usePath) { //docked codepad window
            setSize(bounds.width, bounds.height);
            fFrame.setSize(bounds.width, bounds.height);
            dp = new DTDockPath(path);
        }
        else { //detached codepad window
            setSize(bounds.width, bounds.height);
            fFrame.setFrameLocation(bounds.x, bounds.y);
            fFrame.setFrameSize(bounds.width, bounds.height);
            dp = new DTDockPath(fFrame);
        }

        // The returned client is kept so closeDTWindow can read the final dock path.
        fClient = addToDesktop(dp);

        //set up listeners
        fViewHandler = new CodepadTextViewEventHandler(this);
        // Every selection change then updates command enabling and the status bar.
        fTextArea.getView().addTextViewListener(fViewHandler);

        CodepadPrefListener listener = new CodepadPrefListener();
        fPrefListener = listener;
        // One listener is registered for each key in PREF_KEYS; closeDTWindow removes it from the
        // same keys.
        for (int i = 0; i < PREF_KEYS.length; i++)
            Prefs.addListener(listener, PREF_KEYS[i]);

        fUndoManager = new UndoManager();
        fUndoManager.addUndoManagerListener(new CodepadUndoManagerListener());
        // The undo manager records every model edit; its listener updates the undo and redo
        // commands.
        fTextArea.getModel().addUndoListener(fUndoManager);
        // Sets the initial enabled state, which is off for both while the history is empty.
        enableUndoRedo();

        // The labels "Ln " and "Col " show in the status bar with field widths 5 and 4.
        String[] valueLabels = { "Ln ", "Col " };
        int[] widths = { 5, 4 };
        fRowColStatusValue = new MWStatusBar.StatusValue(valueLabels, widths);
        fRowColStatusValue.setBevel(3);

        MWStatusBar statusBar = new MWStatusBar();
        statusBar.add(fRowColStatusValue, BorderLayout.EAST);

        // The status bar is set on the frame, not added to this panel.
        fFrame.setStatusBar(statusBar);

        // Register with the find/replace dialog
        FindDialog.registerComponent(this, new String[] {getShortName() },
                1,
                getShortName());
    }

    /**
     * Throws MissingResourceException when the key is missing from the bundle.
     */
    static String intlString(String key) {
        return sRes.getString(key);
    }

    /**
     * Called after every command in doCommand as well as at start, while the undo listener handles
     * changes in between.
     */
    private void enableUndoRedo() {
        // 800: undo, 810: redo
        fCommandCenter.setCommandEnabled(800,
                fUndoManager.canUndo());
        fCommandCenter.setCommandEnabled(810,
                fUndoManager.canRedo());
    }

    private DTMenu createCodepadMenu() {
        DTMenu menu = new DTMenu(sRes.getString("menu.Codepad"), fCommandCenter);
        setupCodepadMenu(menu);
        return menu;
    }

    /**
     * Shared with mergeMenus, which fills an existing Codepad menu of the base bar with the same
     * items.
     */
    private void setupCodepadMenu(DTMenu menu) {
        addMenuItem(menu, CodepadCommand.EVALCELL);
        addMenuItem(menu, CodepadCommand.EVALALL);
        addMenuItem(menu, CodepadCommand.EVALCELLANDMOVE);
        addMenuItem(menu, CodepadCommand.ADDCELLDIVIDER);
        addMenuItem(menu, CodepadCommand.SENDTOEDITOR);
    }

    private DTMenu createTextMenu() {
        DTMenu menu = new DTMenu("Text", fCommandCenter);
        setupTextMenu(menu);
        return menu;
    }

    private void setupTextMenu(DTMenu menu) {
        addMenuItem(menu, CodepadCommand.MERGECOMMENTS);
        addMenuItem(menu, CodepadCommand.COMMENT);
        addMenuItem(menu, CodepadCommand.UNCOMMENT);
    }

    /**
     * The accelerator is registered both on the menu item and with addKey, so the shortcut reaches
     * doCommand through the command center.
     */
    private MWMenuItem addMenuItem(DTMenu menu, CodepadCommand cmd) {
        MWMenuItem mi = menu.addMenuItem(
                fCommandCenter,
                cmd.getMenuLabel(),
                cmd.getID(),
                cmd.getKbdAcc());
        // Registering the key here lets the shortcut work even where the menu item is never shown.
        fCommandCenter.addKey(cmd.getKbdAcc(), cmd.getID());
        return mi;
    }

    /**
     * Each button sends its ID through fCommandCenter, so it is enabled and disabled together with
     * the matching menu command; 920, 900 and 910 are paste, cut and copy as labelled in
     * doCommand.
     */
    private void createToolBar() {
        MWToolbar tb = new MWToolbar();

        // Add toolbar buttons.
        tb.addImageButton("/com/mathworks/mwt/resources/new.gif",
                NEW, "New", fCommandCenter);
        tb.addImageButton("/com/mathworks/mwt/resources/open.gif",
                OPEN, "Open file", fCommandCenter);
        tb.addImageButton("/com/mathworks/mwt/resources/save.gif",
                SAVE, "Save To File", fCommandCenter);
        tb.addImageButton("/com/mathworks/ide/desktop/resources/htmlicon.gif",
                SAVEASHTML, "Save As HTML", fCommandCenter);
        tb.addSpacer();
        tb.addImageButton("/com/mathworks/mwt/resources/paste.gif",
                920, "Paste", fCommandCenter);
        tb.addImageButton("/com/mathworks/mwt/resources/cut.gif",
                900, "Cut", fCommandCenter);
        tb.addImageButton("/com/mathworks/mwt/resources/copy.gif",
                910, "Copy", fCommandCenter);
        tb.addSpacer();
        tb.addImageButton("/com/mathworks/mwt/resources/go_win.gif",
                EVALALL, "Evaluate all", fCommandCenter);
        tb.addImageButton("/com/mathworks/mwt/resources/go.gif",
                EVALCELL, "Evaluate current cell", fCommandCenter);
        tb.addImageButton("/com/mathworks/mwt/resources/step_win.gif",
                EVALCELLANDMOVE, "Evaluate current cell and advance", fCommandCenter);

        // Add the toolbar to the frame.
        add(BorderLayout.NORTH, tb);
    }

    public void setText(String text) {
        fTextArea.setText(text);
    }

    public String getText() {
        return fTextArea.getText();
    }

    /**
     * Parses the add field on every call, so the value is whatever the field holds now.
     */
    public double getAddIncrement() {
        try {
            // DecimalFormat.parse reads a leading number and stops at the first character it
            // cannot use, so "3abc" gives 3, while an empty field throws.
            double fAddIncrement = sFmt.parse(addIncField.getText()).doubleValue();
            return fAddIncrement;
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        // Reached only after a parse failure, for example an empty field.
        return -1.0;
    }

    /**
     * Calling numericSelection can widen an empty selection over the number at the caret, so this
     * can move the selection as a side effect.
     */
    public String getNumericSelection() {
        if (numericSelection()) {
            String toEval = fTextArea.getSelText();
            return toEval;
        }
        else
            return " ";
    }

    /**
     * Items have no shortcut (-1), and entries labelled "SEPARATOR" with ID -1 add dividers
     * between the groups.
     */
    private void createContextMenu() {
        fContextMenu = new MWMenu("codepad");
        MenuUtils.addMenuItem(fCommandCenter, fContextMenu, "Evaluate cell", Codepad.EVALCELL, -1);
        MenuUtils.addMenuItem(fCommandCenter, fContextMenu, "Add cell divider", ADDCELLDIVIDER, -1);
        MenuUtils.addMenuItem(fCommandCenter, fContextMenu, "SEPARATOR", -1, -1);
        MenuUtils.addMenuItem(fCommandCenter, fContextMenu, "Save To File...", SAVE, -1);
        MenuUtils.addMenuItem(fCommandCenter, fContextMenu, "Send to Editor", SENDTOEDITOR, -1);
        MenuUtils.addMenuItem(fCommandCenter, fContextMenu, "SEPARATOR", -1, -1);
        MenuUtils.addMenuItem(fCommandCenter, fContextMenu, "Multiplot 2x3", MULTIPLOT2x3, -1);
        MenuUtils.addMenuItem(fCommandCenter, fContextMenu, "Multiplot 3x4", MULTIPLOT3x4, -1);
        // add comment formatting items
        MenuUtils.addMenuItem(fCommandCenter, fContextMenu, "SEPARATOR", -1, -1);
        MenuUtils.addMenuItem(fCommandCenter, fContextMenu, "Format Selected Comments", MERGECOMMENTS, -1);
        MenuUtils.addMenuItem(fCommandCenter, fContextMenu, "Comment", COMMENT, -1);
        MenuUtils.addMenuItem(fCommandCenter, fContextMenu, "Uncomment", UNCOMMENT, -1);

        fContextMenu.attachTo(fTextArea);
        fTextArea.addMouseListener(
                new MouseAdapter() {

                    public void mouseReleased(MouseEvent evt) {
                        if (evt.isPopupTrigger()) {
                            fTextArea.getView().selectionPosFromPixel(evt.getPoint());
                            // Shown only when the release is the platform's popup trigger, at the
                            // click point.
                            fContextMenu.show(fTextArea, evt.getX(), evt.getY());
                        }
                    }
                });
    }

    /**
     * The flag comes from whether the selection after the change is empty.
     */
    private void enableSelectionDependentCommands(boolean enabled) {
        // 900: cut, 910: copy
        fCommandCenter.setCommandEnabled(MERGECOMMENTS, enabled);
        fCommandCenter.setCommandEnabled(900, enabled);
        fCommandCenter.setCommandEnabled(910, enabled);
        // A divider is only added where nothing is selected.
        fCommandCenter.setCommandEnabled(ADDCELLDIVIDER, !enabled);
    }

    /**
     * Selecting everything and cutting leaves the old text on the clipboard and records the change
     * for undo; the caret then goes to position 0.
     */
    private int doNew() {
        fTextArea.getView().bufferSelect();
        fTextArea.getView().cut();
        fTextArea.getView().setSel(0);
        return 1;
    }

    /**
     * Shows an open dialog and loads the chosen file into the shared pad through invoke;
     * cancelling leaves the text alone.
     */
    private int doOpen() {
        Frame frame = ((MWContainer) this).getFrame();
        MWFileFilter filter = new MWFileFilter(100,
                15);
        MWFileDialog fDlg = new MWFileDialog(frame, sRes.getString("title.Open"),
                0, filter);
        fDlg.show();
        if (fDlg.getFile() != null) {
            // A p-file path is mapped to its M-file path before loading; a null or empty result
            // loads nothing.
            String fileName = MFilePathUtil.mapPFileToMFile(
                    new File(fDlg.getDirectory(), fDlg.getFile()).getPath());
            if (fileName != null && fileName.length() != 0) {
                invoke(fileName);
            }
        }
        return 1;
    }

    /**
     * Writes the whole text to a file chosen in a save dialog, possibly adding ".m", and reports a
     * failed write with an alert; ret is set to false on each path.
     */
    private boolean doSaveAs() {
        boolean ret = false;
        String fileName = "";
        Frame frame = ((MWContainer) this).getFrame();

        MWFileDialog fileDlg = new MWFileDialog(frame,
                intlString("title.Savefileas"), 1,
                1);

        fileDlg.show();
        if (fileDlg.getFile() != null && fileDlg.getFile().length() != 0) {
            boolean addExtension = false;
            fileName = fileDlg.getFile();

            File f = new File(fileDlg.getDirectory(), fileName);
            // Any name holding a dot is kept as typed, so "data.txt" stays as it is while "script"
            // may become "script.m".
            if (fileName.endsWith(".m") || fileName.indexOf(".") != -1) {
                //leave it alone
            }
            else {
                //on one platform the .m is added silently, elsewhere the user is asked
                if (PlatformInfo.getPlatform() == 1) {
                    fileName += ".m";
                    addExtension = true;
                }
                else {
                    String question = sRes.getString("question.Addmtothefilename");
                    MWAlert yesnoDlg = new MWAlert(frame,
                            sRes.getString("Codepad"),
                            question,
                            3);
                    int response = yesnoDlg.getReply();

                    if (response == 3) {
                        fileName += ".m";
                        addExtension = true;
                    }
                }
            }

            //ask user to see if s/he really wants to overwrite a file
            f = new File(fileDlg.getDirectory(), fileName); //maybe the .m has been added
            // The reply value 3 is what both alerts return for writing, so with no question asked
            // the file is written.
            int response = 3; //write unless the user declines overwriting
            // The overwrite question is asked only when ".m" was added, since only then does the
            // name differ from the one the dialog returned.
            if (addExtension && f.exists()) {
                Object[] array = { fileName };
                String question = MessageFormat.format(sRes.getString("question.OverwriteFile"), array);
                MWAlert yesnoDlg = new MWAlert(frame,
                        sRes.getString("Codepad"),
                        question,
                        3);
                response = yesnoDlg.getReply();
            }

            //actual save part
            if (response == 3) {
                // writeFile returns 0 when the file could not be written or closed.
                if (writeFile(f.getPath()) == 0) {
                    MWAlert mwa = new MWAlert(frame,
                            sRes.getString("Codepad"),
                            sRes.getString("msg.SaveFailed"),
                            1);
                }
            }
        }
        else {
            // A null name means the dialog was cancelled and nothing is shown; an empty name gets
            // the invalid-name alert.
            if (fileDlg.getFile() != null) {
                String message = sRes.getString("msg.InvalidFilename");
                MWAlert mwa = new MWAlert(frame,
                        sRes.getString("Codepad"),
                        message,
                        1);
            }

            ret = false;
        }
        return ret;
    }

    /**
     * View updates are deferred while the undo runs, and the finally block ends the deferral even
     * if undo throws; with nothing to undo the user hears a beep.
     */
    private void doUndo() {
        if (fUndoManager.canUndo()) {
            fTextArea.getView().beginDeferUpdates();
            try {
                fUndoManager.undo();
            }
            finally {
                fTextArea.getView().endDeferUpdates();
            }

        }
        else {
            Toolkit.getDefaultToolkit().beep();
        }
    }

    /**
     * Mirrors doUndo: deferred updates around redo, or a beep when nothing can be redone.
     */
    private void doRedo() {
        if (fUndoManager.canRedo()) {
            fTextArea.getView().beginDeferUpdates();
            try {
                fUndoManager.redo();
            }
            finally {
                fTextArea.getView().endDeferUpdates();
            }
        }
        else {
            Toolkit.getDefaultToolkit().beep();
        }
    }

    /**
     * Puts a "%%" line below the caret's line. When the text ends on that line, a break goes
     * before the marker and none after it; when the position after the line end is still on the
     * same line, a break is added first; the marker is then followed by a break.
     */
    private void doAddCellDivider() {
        int pos = fTextArea.getView().getSelStart();
        // find the line from the position...
        int line = fTextArea.getModel().lineFromPos(pos);
        // ...then find the end of that
        int lineEnd = fTextArea.getModel().getLineEnd(line);
        // go to the end of the line
        fTextArea.getView().setSel(lineEnd);
        // see if there is a line lower down. If not then we need to add linebreak
        int nextLinePos = fTextArea.getModel().nextPos(lineEnd);
        boolean needFinalBreak = true;
        // nextPos returns -1 at the end of the text, so the marker becomes the last line and needs
        // no break after it.
        if (nextLinePos == -1) {
            fTextArea.getView().insertLineBreak();
            needFinalBreak = false;
        }
        // if the next line is not a new line then add one
        else if (fTextArea.getModel().lineFromPos(nextLinePos) <= line) {
            // The position after lineEnd still lies on the caret's line, so a break is needed to
            // start a new line for the marker.
            fTextArea.getView().insertLineBreak();
        }

        // now insert the cell divider marker
        fTextArea.getView().insertChar('%');
        fTextArea.getView().insertChar('%');

        // Keeps the text that followed on its own line below the marker.
        if (needFinalBreak) {
            fTextArea.getView().insertLineBreak();
        }
    }

    /**
     * The text sent runs from the previous boundary line to the next one, found from the caret, so
     * the "%%" lines themselves are part of it.
     */
    private void doEvalCell() {
        String toEval = getDelimitedText();
        sMatlab.evalConsoleOutput(toEval);
    }

    /**
     * Evaluation must come first because it reads the caret; the caret then moves to the first
     * line of the next cell, so repeated calls step through the cells.
     */
    private void doEvalCellAndMove() {
        doEvalCell();
        moveCaretDownMeasure();
    }

    /**
     * Sends the whole text as one block, whatever the caret or selection.
     */
    private void doEvalAll() {
        MWTextModel model = fTextArea.getModel();
        int sourceLength = model.length();
        String toEval = model.getText(0, sourceLength);
        sMatlab.evalConsoleOutput(toEval);
    }

    /**
     * A disabled or unknown ID does nothing. After a handled command the undo and redo state is
     * refreshed and focus goes back to the text, unless the command leaves focus in another window
     * or closes the pad.
     */
    public void doCommand(int cmdID) {
        if (fCommandCenter.getCommandEnabled(cmdID)) {
            boolean retainFocus = true;
            switch (cmdID) {
                case NEW:
                    doNew();
                    break;
                case OPEN:
                    // Opening is passed to the "codepad" command through the evaluator.
                    sMatlab.evalConsoleOutput("codepad openms");
                    break;
                case 800: // undo
                    doUndo();
                    break;
                case 810: // redo
                    doRedo();
                    break;
                case 900: // cut
                    fTextArea.getView().cut();
                    break;
                case 910: // copy
                    fTextArea.getView().copy();
                    break;
                case 920: // paste
                    fTextArea.getView().paste();
                    break;
                case ADDCELLDIVIDER:
                    doAddCellDivider();
                    break;

                case EVALCELL:
                    doEvalCell();
                    break;
                case EVALCELLANDMOVE:
                    doEvalCellAndMove();
                    break;
                case EVALALL:
                    doEvalAll();
                    break;
                case SAVE:
                    // Saving is likewise passed through the evaluator.
                    sMatlab.evalConsoleOutput("codepad savems");
                    break;
                case SAVEASHTML:
                    sMatlab.evalConsoleOutput("codepad savehtml");
                    break;
                case SENDTOEDITOR:
                    // The whole text, not the current cell, goes to the new editor document.
                    EditorApplication.newDocumentWithString(getText());
                    retainFocus = false; // Focus will be on new editor window
                    break;
                case MULTIPLOT2x3:
                    sMatlab.evalConsoleOutput("codepad multiplot 2x3");
                    retainFocus = false; // Focus will be on figure
                    break;
                case MULTIPLOT3x4:
                    sMatlab.evalConsoleOutput("codepad multiplot 3x4");
                    retainFocus = false; // Focus will be on figure
                    break;
                case 1100: // find
                    // The dialog opens with the last search string and options.
                    FindDialog.invoke(this, fFindString, fFindOptions);
                    break;

                case MERGECOMMENTS:
                    mergeComments();
                    break;
                case COMMENT:
                    doComment();
                    break;
                case UNCOMMENT:
                    doUncomment();
                    break;

                case -103: // close
                    closeWindow();
                    retainFocus = false; // window closing
                    break;
                default:
                    retainFocus = false;
                    break;
            }
            // Runs after each command, because most of them change the text or the undo history.
            enableUndoRedo();
            if (retainFocus) {
                fTextArea.requestFocus();
            }
        }
    }

    private void setCurrentCell(MWTextViewEvent evt) {
        MWTextView view = fTextArea.getView();
        MWTextModel model = fTextArea.getModel();
        int prevEnd = getPrevTaggedLine(fTextArea.getCaretPosition());
        int nextBegin = getNextTaggedLine(fTextArea.getCaretPosition());
    }

    /**
     * Decides whether the keypad keys should tweak a number. With no selection it widens the
     * selection over the number around the caret and returns true, or returns false when there is
     * none; with a selection it only checks that, past an optional leading sign, every character
     * is numeric.
     */
    private boolean numericSelection() {
        MWTextView view = fTextArea.getView();
        MWTextModel model = fTextArea.getModel();

        Range sel = view.getSel();
        int begin = sel.getMin();
        int end = sel.getMax();

        if (sel.isEmpty()) //no selection: extend over the number around the caret
        {
            // Walks left over digits, dots and '-'. In "x=3-12.5" with the caret between 1 and 2,
            // begin stops at '1' because the '-' follows the operand 3; in "x=-12" the '-' follows
            // '=' and is kept as the sign.
            while (begin > 0 && isNumeric(model.charAt(begin - 1))) {
                begin--;
                // The walk stops at the first '-' either way: a minus cannot be inside a number,
                // and a subtraction minus is stepped back over.
                if (model.charAt(begin) == '-') {
                    if (isSubtraction(model, begin))
                        begin++;
                    break;
                }
            }
            // Walks right over digits and dots; a '-' is accepted only at begin itself when it is
            // a sign, so in "3-12.5" the scan from the caret stops at the '-'.
            int docLen = model.length();
            while (end < docLen && isNumeric(model.charAt(end))
                    && (model.charAt(end) != '-' || (end == begin && !isSubtraction(model, end)))) {
                end++;
            }
            // An empty range means no number touches the caret, so the key is inserted as typed.
            if (begin == end) {
                return false;
            }
            // The number is left selected so tweakNumber replaces exactly it.
            view.setSel(begin, end);
            return true;
        }
        else {
            // A leading '+' or '-' on a selection is skipped before the check.
            if (fTextArea.getModel().charAt(begin) == '+'
                    || fTextArea.getModel().charAt(begin) == '-') {
                begin++;
            }
            // An empty selection never reaches this loop, since that case was handled above.
            for (int i = begin; i < end; i++) {
                if (!isNumeric(fTextArea.getModel().charAt(i))) {
                    return false;
                }
            }
            // With a selection the range is accepted as it stands and is not changed.
            return true;
        }
    }

    /** A '-' right after an operand is a subtraction, not the sign of the number after it. */
    private boolean isSubtraction(MWTextModel model, int pos) {
        // Position 0 has nothing before it, so a '-' there is always a sign.
        if (pos == 0)
            return false;
        char ch = model.charAt(pos - 1);
        // Letters and digits end names and numbers, and '.', ')', ']', '_' and the quote also end
        // an operand; so "a-1" and "(x)-1" are subtractions while "(-1" and "=-1" are signs.
        return Character.isLetterOrDigit(ch) || ".)]_'".indexOf(ch) >= 0;
    }

    /**
     * '-' counts as numeric so signed numbers can be scanned; numericSelection decides where a
     * minus may stand.
     */
    private boolean isNumeric(char ch) {
        return (Character.isDigit(ch) || ch == '.' || ch == '-');
    }

    /**
     * Reads the selected number and both increments, applies the key, writes the result back and
     * evaluates the cell. Any parse failure, for example an empty increment field, throws before
     * the text changes and only prints the trace.
     */
    private void tweakNumber(char ch) {
        try {
            String numStr = fTextArea.getView().getSelText();
            // The selection is parsed the same way as the fields, so "2.5" gives 2.5.
            double value = sFmt.parse(numStr).doubleValue();
            double addIncrement = sFmt.parse(addIncField.getText()).doubleValue();
            // With increments 1 and 1.1, "2.5" becomes 3.5 on '+', 1.5 on '-', 2.75 on '*' and
            // about 2.27273 on '/'.
            double multInc = sFmt.parse(multIncField.getText()).doubleValue();
            // Compute new value
            if (ch == '+') {
                value += addIncrement;
            }
            else if (ch == '-') {
                value -= addIncrement;
            }
            else if (ch == '*') {
                value *= multInc;
            }
            else {
                // Every character other than '+', '-' and '*' divides; InsertChar sends '/' here
                // for the keypad divide key.
                value /= multInc;
            }
            // Replace selection with new value
            int min = fTextArea.getView().getSel().getMin();
            // Formatted with at most 5 fraction digits and no grouping, so the text written can be
            // parsed again by the next press.
            String repl = sFmt.format(value);
            fTextArea.getModel().replace(fTextArea.getView().getSel(), repl);
            // The new text is selected again, so pressing the same key once more tweaks the new
            // value.
            fTextArea.getView().setSel(min, min + repl.length());
            // Re-evaluating after each change lets the effect of the new value be seen at once.
            doEvalCell();
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Ctrl+keypad + doubles the add increment (1 becomes 2) and Ctrl+keypad - halves it (1 becomes
     * 0.5); a field that does not parse is left unchanged.
     */
    private void increaseAddInc() {
        try {
            double addIncrement = sFmt.parse(addIncField.getText()).doubleValue();
            addIncrement *= 2.0;
            addIncField.setText(sFmt.format(addIncrement));
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void decreaseAddInc() {
        try {
            double addIncrement = sFmt.parse(addIncField.getText()).doubleValue();
            addIncrement *= 0.5;
            addIncField.setText(sFmt.format(addIncrement));
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void increaseMultInc() {
        try {
            double multInc = sFmt.parse(multIncField.getText()).doubleValue();
            // Doubles the distance from 1, so 1.1 becomes 1.2 and then 1.4, while 0.9 becomes 0.8;
            // the factor stays on its side of 1.
            multInc = (multInc - 1.0) * 2.0 + 1.0;
            multIncField.setText(sFmt.format(multInc));
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void decreaseMultInc() {
        try {
            double multInc = sFmt.parse(multIncField.getText()).doubleValue();
            // Halves the distance from 1, so 1.1 becomes 1.05 and 0.9 becomes 0.95.
            multInc = (multInc - 1.0) / 2.0 + 1.0;
            multIncField.setText(sFmt.format(multInc));
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    /*
     *start from end going backwards until either a line with marker found
     *or the start of file/text is found
     */
    private int getPrevTaggedLine(int pos) {
        MWTextModel model = fTextArea.getModel();

        int start = model.lineFromPos(pos);

        // if not the very first line then start at the previous one
        if (start > 0) {
            // Starting one line up means a caret on a marker line belongs to the cell above it,
            // not the one that marker opens.
            start--;
        }

        for (; start > 0; start--) {
            // get the text at this line
            String lineText = model.getLineText(start);

            // return if this line has marker; else return 'start' for that of start of file/text
            if (lineText.startsWith(tag)) {
                break;
            }
        }

        // The result is a line index, never below 0.
        return start;
    }

    /*
     *start from beginning going forward until either
     *a line with marker found; or end of the text is reached
     */
    private int getNextTaggedLine(int pos) {
        // Searches from the caret's own line, so a marker on that line is its lower bound.
        MWTextModel model = fTextArea.getModel();
        int start = model.lineFromPos(pos);

        int lines = model.getNumLines();

        for (; start + 1 < lines; start++) {
            // get the text at this line
            String lineText = model.getLineText(start);

            // return if this line has marker; else return 'start' for that of the last line
            if (lineText.startsWith(tag)) {
                break;
            }
        }
        // The result is a line index, at most the number of lines minus one.
        return start;
    }

    /**
     * Returns the text from the start of the upper bound line to the end of the lower bound line,
     * both marker lines included; those lines start with "%", which M-code reads as a comment.
     */
    public String getDelimitedText() {
        MWTextModel model = fTextArea.getModel();

        int lineStart = getPrevTaggedLine(fTextArea.getCaretPosition());
        int lineEnd   = getNextTaggedLine(fTextArea.getCaretPosition());

        int begPos = model.getLineStart(lineStart);
        int endPos = model.getLineEnd(lineEnd);

        // An empty text has one line, 0, so the whole empty text is returned.
        return model.getText(begPos, endPos);
    }

    private void moveCaretUpMeasure() {
        MWTextModel model = fTextArea.getModel();

        int lineStart = getPrevTaggedLine(fTextArea.getCaretPosition());
        // A second search from the found marker's line skips the current cell and reaches the
        // boundary above the previous one.
        if (lineStart > 0) {
            lineStart = getPrevTaggedLine(model.getLineStart(lineStart));
        }
        // A bound of 0 is the top of the text, not a marker, so no step past it is needed.
        if (lineStart != 0) {
            lineStart++;
        }
        int begPos = model.getLineStart(lineStart);
        fTextArea.setCaretPosition(begPos);
        fTextArea.requestFocus();
    }

    private void moveCaretDownMeasure() {
        MWTextModel model = fTextArea.getModel();

        int lineStart = getNextTaggedLine(fTextArea.getCaretPosition());
        // On the last line there is nowhere to step, so the caret goes to the start of that line.
        if (lineStart < model.getNumLines() - 1) {
            lineStart++;
        }

        int begPos = model.getLineStart(lineStart);
        fTextArea.setCaretPosition(begPos);
        fTextArea.requestFocus();
    }

    public String getShortName() {
        return new String(MYNAME);
    }

    /**
     * Adds the pad's commands to the desktop's standard menus, matched by label with or without
     * the ampersand. File gets save, HTML and close (460); Edit gets undo, redo, cut, copy, paste
     * and find, with keys Z, Y and F registered; an existing Codepad menu gets the cell items.
     */
    public MWMenuBar mergeMenus(MWMenuBar base) {
        boolean hasAddedCodepad = false;
        boolean hasViewMenu = false;
        for (int i = 0; i < base.getMenuCount(); i++) {
            MWMenu menu = base.getMenu(i);
            if (menu instanceof DTMenu) {
                DTMenu dtm = (DTMenu) menu;

                // Labels are compared with the desktop bundle's strings, so a menu whose label
                // differs from both forms gets nothing.
                if (dtm.getLabel().equals(DTMenuBar.sRes.getString("menu.File"))
                        || dtm.getLabel().equals(DTMenuBar.sRes.getString("menu.FileNoAmpersand"))) {
                    addMenuItem(dtm, CodepadCommand.SAVE);
                    addMenuItem(dtm, CodepadCommand.SAVEASHTML);
                    // 460: close
                    dtm.addMenuItem(DTMenuBar.getMenuLabel(460),
                            460, -1);
                }
                else if (dtm.getLabel().equals(DTMenuBar.sRes.getString("menu.View"))
                        || dtm.getLabel().equals(DTMenuBar.sRes.getString("menu.ViewNoAmpersand"))) {
                    hasViewMenu = true;
                }
                else if (dtm.getLabel().equals(DTMenuBar.sRes.getString("menu.Edit"))
                        || dtm.getLabel().equals(DTMenuBar.sRes.getString("menu.EditNoAmpersand"))) {
                    dtm.addMenuItem(fCommandCenter, 800);
                    fCommandCenter.addKey(KeyEvent.VK_Z, 800);
                    dtm.addMenuItem(fCommandCenter, 810);
                    fCommandCenter.addKey(KeyEvent.VK_Y, 810);
                    dtm.addMenuItem(fCommandCenter, 900);
                    dtm.addMenuItem(fCommandCenter, 910);
                    dtm.addMenuItem(fCommandCenter, 920);
                    dtm.addMenuItem(fCommandCenter, 1100);
                    fCommandCenter.addKey(KeyEvent.VK_F, 1100);
                }
                else if (dtm.getLabel().equals(sRes.getString("menu.Codepad"))
                        || dtm.getLabel().equals(sRes.getString("menu.CodepadNoAmpersand"))) {
                    setupCodepadMenu(dtm);
                }
            }
        }

        if (!hasAddedCodepad) {
            // The Text menu goes at index 2, or 3 when a View menu was found, and the Codepad menu
            // right after; File, Edit, View, Window becomes File, Edit, View, Text, Codepad,
            // Window.
            int codepadMenuPos = 2;
            //one position further along when a View menu is present
            if (hasViewMenu) {
                codepadMenuPos = 3;
            }

            if (fTextMenu != null) {
                // Both menus are null-checked before insertion.
                base.insert(fTextMenu, codepadMenuPos);
            }

            if (fCodepadMenu != null) {
                base.insert(fCodepadMenu, codepadMenuPos + 1);
            }
        }

        return base;
    }

    /**
     * Replaces the whole text with the file's contents and puts the caret at 0 so a cell can be
     * evaluated from the top. Because the text is cleared first, a missing or unreadable file
     * leaves the pad empty; it always returns 1.
     */
    private int initializeTextArea(String fileName) {
        // Clearing first leaves the model's buffer empty, so readFileContents fills it from
        // position 0.
        fTextArea.getModel().setText("");
        CharBuffer ret = readFileContents(fileName,
                fTextArea.getModel().getCharBuffer());
        // readFileContents returns the buffer it was given, so this is only false if that buffer
        // was null.
        if (ret != null) {
            fTextArea.getModel().setCharBuffer(ret);
            //make sure caret is in right place, so we can eval from the beginning
            //w/o selecting all before evaling
            fTextArea.getView().setSel(0);
        }
        fTextArea.requestFocus();
        return 1;
    }

    /**
     * Reads the file into buf and returns it; a null, empty or nonexistent name returns buf
     * unchanged, and a read error prints the trace and returns buf as it stands.
     */
    private CharBuffer readFileContents(String fileName, CharBuffer buf) {
        InputStreamReader fileR = null;

        if (fileName == null || fileName.length() == 0) {
            return buf;
        }

        File f = new File(fileName);
        if (f == null || !f.exists()) {
            return buf;
        }
        try {
            fileR = new FileReader(fileName);
            // File.length() counts bytes; FileReader never yields more characters than the file
            // has bytes, so this capacity holds the text.
            buf.ensureCapacity((int) f.length());

            char[] rawBuf = buf.getRawBuf();
            // One read call fills the raw buffer from position 0, and the buffer's size is set to
            // the count it returns.
            int read = fileR.read(rawBuf, 0, rawBuf.length);
            // An empty file makes read return -1, which would be an invalid size.
            read = Math.max(0, read); // if read was -1, reset to 0
            buf.setSize(read, false);
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        finally {
            if (fileR != null) {
                try {
                    fileR.close();
                }
                catch (Exception ignore) {
                    ignore.printStackTrace();
                }
            }
        }
        return buf;
    }

    /**
     * Writes the model's text to fileName with the platform's default encoding, as FileReader
     * reads it back. Returns 1 on success and 0 when opening, writing or closing throws; only a
     * full success clears the undo history.
     */
    private int writeFile(String fileName) {
        //write out
        int ret = 1;

        // Declared outside the try so the finally block can close the writer after a failed write.
        OutputStreamWriter fileW = null;
        try {
            //from buf write to file
            fileW = new FileWriter(fileName);
            // The raw buffer can be longer than the text, so only model.length() characters are
            // written, starting at 0.
            char buf[] = fTextArea.getModel().getRawCharBuf();
            int len = fTextArea.getModel().length();
            int off = 0, size = BUFSIZE;
            // An empty text skips the loop and produces an empty file.
            while (len > 0) {
                if (len < size) {
                    size = len;
                }
                fileW.write(buf, off, size);
                len -= size;
                off += size;
            }
            // Closing inside the try makes a failed close count as a failed save.
            fileW.close();
            // Nulling the writer keeps the finally block from closing it a second time.
            fileW = null;

            //Marks as saved.
            fUndoManager.clearUndoHistory();

        }
        catch (Exception e) {
            e.printStackTrace();
            // A failure leaves the undo history alone, since the clear after the close was
            // skipped.
            ret = 0;
        }
        finally {
            if (fileW != null) {
                try {
                    fileW.close();
                }
                catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return ret;
    }

    /**
     * Saves the text to sFileName, which invoke() loads next time, and stores the window placement
     * for the next constructor. A container ID of 0 is taken as docked: the dock path is kept
     * together with the size of the enclosing container, skipping past a tab panel. Otherwise the
     * frame bounds are kept. Clearing sMyCodepad at the end makes the next invoke build a new pad.
     * If the text can't be written, an alert says so and 1 keeps the pad open.
     */
    int closeDTWindow() {
        if (fFrame != null) {
            // Save contents and window placement
            if (fClient != null) {
                // A failed save keeps the pad open, so the text is not lost.
                if (writeFile(sFileName) == 0) {
                    // The alert is shown and the method returns before hiding the frame or
                    // removing any listener, so the pad stays fully working.
                    new MWAlert(((MWContainer) this).getFrame(), sRes.getString("Codepad"),
                            sRes.getString("msg.SaveFailed"), 1);
                    return 1;
                }
                //save it to preferences
                DTDockPath dp = fClient.getDockPath();
                // Without a dock path the text is still saved but the previous placement stays in
                // the preferences.
                if (dp != null) {
                    boolean isExternal = (dp.getContainerID() != 0);
                    sPreferences.setExternal(isExternal);

                    if (isExternal) {
                        Rectangle bounds = dp.getFrameBounds();
                        sPreferences.setBounds(bounds);

                    }
                    else {
                        // An empty or null path is stored as the default path by setPath.
                        sPreferences.setPath(dp.getPathString());
                        //store the size of the tab panel the codepad is docked in
                        Component tabPanel = ((Component) fFrame).getParent();
                        if (tabPanel instanceof MWTabPanel) {
                            tabPanel = tabPanel.getParent();
                        }
                        //if tabpanel is null, use local size
                        Dimension tabPanelSize;
                        if (tabPanel != null) {
                            tabPanelSize = tabPanel.getSize();
                        }
                        else {
                            // With no parent to measure, the pad's own size is stored.
                            tabPanelSize = getSize();
                        }
                        java.awt.Rectangle bounds = new Rectangle(0, 0, tabPanelSize.width, tabPanelSize.height);
                        sPreferences.setBounds(bounds);
                    }
                }
            }
            // Hiding and disposing the frame only after the save keeps the window up while the
            // text is written.
            fFrame.setVisible(false);
            fFrame.dispose();
        }
        // This and the following cleanup run even when there is no frame.
        FindDialog.unregister(this);
        // Nulling the listener after removal makes a second close skip the removal.
        if (fPrefListener != null) {
            for (int i = 0; i < PREF_KEYS.length; i++)
                Prefs.removeListener(fPrefListener, PREF_KEYS[i]);
            fPrefListener = null;
        }
        // Lets the find dialog know this client is closing.
        if (fFindListener != null) {
            fFindListener.closing(this);
        }
		sMyCodepad = null;
        return 0;
    }

    public void setActive(boolean active) {
    }

    public String getLongName() {
        return MYNAME;
    }

    /**
     * MSFileName and MSDom are static, so every pad sees the same values.
     */
    public String getMSFileName() {
        return MSFileName;
    }

    public void setMSFileName(String name) {
        MSFileName = name;
    }

    public Object getMSDom() {
        return MSDom;
    }

    public void setMSDom(Object d) {
        MSDom = d;
    }

    // ----------------------------------------------------------------------
    /**
     * Static interface
     */
    public static Codepad getCodepad() {
        // Null before the first invoke and after closeDTWindow.
        return sMyCodepad;
    }

    public static Codepad invoke() {
        // Loads the text saved at the last close.
        return invoke(sFileName);
    }

    public static Codepad invoke(String fileName) {

        // A pad is built only when none exists; later calls reuse it.
        if (sMyCodepad == null) {
            new Codepad();
        }

        // Every call replaces the current text with the file's contents, even on a pad that is
        // already open.
        sMyCodepad.initializeTextArea(fileName);
        return sMyCodepad;
    }

    private void doComment() {
        commentCode(true);
    }

    private void doUncomment() {
        commentCode(false);
    }

    /**
     * Adds "% " before each selected line, or removes the first "%" on each line and one space
     * after it, as one undoable command. "x = 1; % note" uncommented becomes "x = 1; note", and
     * "%% a" becomes "% a".
     */
    private void commentCode(boolean bComment) //bComment = true to comment, false to uncomment
    {
        MWTextView view = fTextArea.getView();
        MWTextModel model = fTextArea.getModel();
        int minPos = view.getSelStart();
        int maxPos = view.getSelEnd();
        // The selection ends may come back in either order, so they are swapped to keep minPos at
        // or before maxPos.
        if (minPos > maxPos) {
            int tmp = minPos;
            minPos = maxPos;
            maxPos = tmp;
        }

        int beginLine = model.lineFromPos(minPos);
        int endLine = model.lineFromPos(maxPos);
        // Clamped so the loop never starts at a negative line.
        if (beginLine < 0) {
            beginLine = 0;
        }
        if (minPos != maxPos && maxPos == model.getLineStart(endLine)) {
            endLine = Math.max(endLine - 1, 0);
        }
        // startCommand and endCommand group all line edits into one undo step; the finally block
        // always ends the group.
        model.startCommand(bComment ? "Comment" : "Uncomment");
        final String marker = "% ";
        final int markerLen = marker.length();
        int newCaretPos = 0;
        try {
            for (int i = beginLine;
                    i <= endLine;
                    i++) {
                int currLineStart = model.getLineStart(i);
                if (bComment) {
                    // Inserting at each line's start, read fresh from the model, keeps earlier
                    // insertions from shifting later lines.
                    model.insert(currLineStart, marker);
                }
                else {
                    // For selections to work in a sane manner, we have to offset the
                    // the new caret position by how much text we remove.
                    int removeLen = 1;
                    // Lines with no "%" at all are skipped.
                    String lineText = model.getLineTextNoEOL(i);
                    if (lineText != null) {
                        int commentPos = lineText.indexOf("%");
                        if (commentPos != -1) {
                            // Only the caret's column is needed, and newCaretPos is used only when
                            // one line is edited.
                            int currCaretCol = model.colFromPos(minPos);
                            int removeStart = currLineStart + commentPos;
                            int nextCharIndex = removeStart + 1;
                            // charAtNoExc is used since the '%' may be the last character in the
                            // text.
                            if (model.charAtNoExc(nextCharIndex) == ' ') // also remove a following space
                            {
                                removeLen++;
                            }
                            model.delete(removeStart, removeStart + removeLen);
                            // Offset caret if line is not long enough to contain it anymore
                            if ((lineText.length() - removeLen) < currCaretCol) {
                                // On a line "% ab" with the caret at column 4, removing 2 leaves 2
                                // characters, so the caret moves back by 2.
                                newCaretPos = -removeLen;
                            }
                        }
                    }
                }
            }
            // final setSel to count for offset while iterating!
            if ((endLine - beginLine) > 0) // re-select over resulting allotment of lines
            {
                // For more than one line the whole lines are reselected, up to the start of the
                // line after the range, or to the end of the last line when there is none.
                if (model.getNumLines() - 1 > endLine) {
                    view.setSel(model.getLineStart(beginLine),
                            model.getLineStart(endLine + 1));
                }
                else {
                    view.setSel(model.getLineStart(beginLine),
                            model.getLineEnd(endLine));
                }
            }
            else // single line
            {
                // For one line only the caret is set, shifted back when removal made the line too
                // short for it.
                view.setSel(minPos + newCaretPos);
            }
        }
        finally {
            // Ends the undo group even when an edit throws.
            model.endCommand();
        }
    }

    /**
     * Rewraps the selected comment lines to EditorOptions' maximum comment width. Each line's
     * width is measured; short lines before the last one go to fixShortLine, and lines over the
     * width go to fixLongLine. All changes form one undo step, and the resulting lines are then
     * selected.
     */
    private void mergeComments() {
        // get current selection
        int begSelPos = fTextArea.getView().getSelMin();
        int endSelPos = fTextArea.getView().getSelMax();
        int beginLine = fTextArea.getModel().lineFromPos(begSelPos);
        int endLine = fTextArea.getModel().lineFromPos(endSelPos);

        if (beginLine < 0) {
            beginLine = 0;
        }

        // Same end rule as commentCode: a selection ending at a line's start leaves that line out.
        if (begSelPos != endSelPos
                && endSelPos == fTextArea.getModel().getLineStart(endLine)) {
            endLine = Math.max(endLine - 1, 0);
        }

        int dstMaxCc = EditorOptions.getMaxCommentWidth();
        fTextArea.getModel().startCommand("Wrap Comments");
        try {
            for (int i = beginLine; i <= endLine; i++) {
                int lineStart = fTextArea.getModel().getLineStart(i);
                int lineEnd = fTextArea.getModel().getLineEndNoEOL(i);
                int eCharCount = fTextArea.getModel().expandedWidthInChars(lineStart, lineEnd, 0);
                // Short-circuiting means fixShortLine is only called for lines below the width
                // that are not the last one.
                if ((eCharCount >= dstMaxCc || i >= endLine) // only join short lines before the last line
                        || (!MCommentWrapper.fixShortLine(i, eCharCount, dstMaxCc, fTextArea.getModel()))) {
                    if (eCharCount > dstMaxCc) // split long lines
                    {
                        if (MCommentWrapper.fixLongLine(i, i == endLine, dstMaxCc, fTextArea.getModel())) {
                            // The counters treat a true result from fixLongLine as one line added,
                            // so the range grows to keep covering the text.
                            endLine++;
                        }
                    }
                }
                else // a short line had been fixed
                {
                    // A true fixShortLine is treated as one line fewer, and the same line is
                    // checked again, since its width has changed.
                    endLine--;
                    --i; // go back to prev line
                }
            }
            // The final selection ends before the last line's line break.
            fTextArea.getView().setSel(fTextArea.getModel().getLineStart(beginLine),
                    fTextArea.getModel().getLineEndNoEOL(endLine));
        }
        finally {
            fTextArea.getModel().endCommand();
        }
    }

    /**
     * Wraps the caret's line while typing, but only when the caret is at the line's end and the
     * line is over the comment width; after a wrap the caret goes to the end of the next line so
     * typing continues there.
     */
    private void autoWrapKeyTyped() {
        MWTextModel model = fTextArea.getModel();
        MWTextView view = fTextArea.getView();
        int curLine = model.lineFromPos(view.getSelEnd());

        int dstMaxCc = EditorOptions.getMaxCommentWidth();
        int lineStart = model.getLineStart(curLine);
        int lineEnd = model.getLineEndNoEOL(curLine);
        int eCharCount = model.expandedWidthInChars(lineStart, lineEnd, 0);
        boolean fixedLongLine = false;
        if (eCharCount > dstMaxCc && view.getSelEnd() == model.getLineEndNoEOL(curLine)) {
            fixedLongLine = MCommentWrapper.fixLongLine(curLine, true, dstMaxCc, model);
        }
        // No wrap means no caret move, so typing in the middle of a long line is left alone.
        if (fixedLongLine) {
            // move cursor to end of next line
            int newPos = model.getLineEndNoEOL(curLine + 1);
            view.setSel(newPos, newPos);
        }
    }

    /**
     * Both dock notifications are passed on to the find listener, if one is set.
     */
    public void docked() {
        if (fFindListener != null) {
            fFindListener.docked(this);
        }
    }

    public void undocked() {
        if (fFindListener != null) {
            fFindListener.undocked(this);
        }
    }

    // ----------------------------------------------------------------------
    /**
     *Implementation of FindClientInterface
     */
    public Frame getParentFrame() {
        MWContainer ctr = (MWContainer) this;
        Frame frame = ctr.getFrame();
        return frame;
    }

    /**
     * Replaces any earlier listener, since only one is held.
     */
    public void addFindParentListener(FindParentListener lstner) {
        fFindListener = lstner;
    }

    public void removeFindParentListener(FindParentListener lstner) {
        fFindListener = null;
    }

    /**
     * Search forward.
     */
    public void findForward(FindEvent evt) {
        fFindString = evt.getFindString();
        fFindOptions = evt.getOptions();
        // The empty string is still stored, so the dialog reopens empty, but no search runs.
        if (fFindString.equals("")) {
            return;
        }
        MWTextView textView = fTextArea.getView();
        textView.findString(fFindString, fFindOptions, false);
    }

    /**
     * Search backwards.
     */
    public void findBack(FindEvent evt) {
        fFindString = evt.getFindString();
        fFindOptions = evt.getOptions();
        if (fFindString.equals("")) {
            return;
        }
        // Adding 8 sets the reverse option only when fFindOptions does not already hold that bit.
        MWTextView textView = fTextArea.getView();
        // 8: reverse search option
        textView.findString(fFindString, fFindOptions + 8, false);
    }

    /**
     * Replace all instances of this string.
     */
    public void replaceAll(FindEvent evt) {
        // FindDialog's replace-all request goes straight to replaceAllRequested.
        replaceAllRequested(evt);
    }

    /**
     * Replace this string.
     */
    public void replace(FindEvent evt) {
        // The found or not-found result is dropped, since the interface method returns nothing.
        doReplace(evt);
    }

    /**
     * The codepad has definitely been requested to the top of the Desktop
     */
    public void bringForward() {
        // With no desktop and a hidden frame, the frame is shown; otherwise, if the pad is not
        // showing, the desktop is asked to show the client by its short name.
        Desktop md = MLDesktop.getMLDesktop();

        if (md == null && !getParentFrame().isVisible()) {
            getParentFrame().setVisible(true);

        }
        else if (!this.isShowing()) // if client is in middle of tab panel, don't need to do this
        {
            md.showClient(getShortName());
        }
    }

    /**
     * Works in two steps: when the current selection is not exactly a match, the search only
     * selects the next match; when it is, that text is replaced and the next match selected. So
     * the first Replace selects and the second replaces; the result says whether a match is now
     * selected.
     */
    private boolean doReplace(FindEvent evt) {
        fFindString = evt.getFindString();
        fFindOptions = evt.getOptions();
        String replaceString = evt.getReplaceString();
        MWTextView view = fTextArea.getView();
        Range sel = view.getSel();
        boolean found = view.findString(fFindString, fFindOptions, true); // Search from beginning of selection
        if (found && view.compareSel(sel)) { // Make sure selection is exactly right
            view.replaceSel(replaceString); // Replace if it is
            found = view.findString(fFindString, fFindOptions, false); // Continue search
        }
        // False means no match remains, which ends replaceAllRequested.
        return found;
    }

    /**
     * Replace all instances of this string.
     */
    public void replaceAllRequested(FindEvent evt) {
        // Repeats doReplace until no match remains or the search has wrapped past where it began.
        // With the caret end at 20 and matches ending at 30, 50 and 10, it replaces at 30 and 50,
        // notes the wrap when the end drops to 10, replaces there, and stops once an end passes 20
        // again.
        MWTextView view = fTextArea.getView();
        int startPos = view.getSel().getEnd(); // This the place we started, to prevent from
        // going forever
        int prevPos = startPos;
        boolean results = true;
        boolean hasTransitionedBack = false;
        boolean lesserEndPos = false;
        int numTries = 0;
        // Runs at least once, so the first call only selects the first match when the selection is
        // not already one.
        do {
            int curEndPos;
            numTries++;
            results = doReplace(evt);
            curEndPos = view.getSel().getEnd();
            // Search ends only fall when the search has wrapped to the top of the text.
            if (curEndPos < prevPos) // Reached end of file, and will wrap
            {
                lesserEndPos = true; // If it comes around again, then stop
            }
            if (!hasTransitionedBack) // No need to check if we have been through once
            {
                if (lesserEndPos && curEndPos > startPos) // We've past our start pos, so stop
                {
                    results = false;
                }
            }
            else if (curEndPos <= startPos) // We've matched our start pos, so stop
            {
                results = false;
            }

            // When the very first search already wrapped, that end becomes the new start, and the
            // loop stops once an end comes back to it or before it.
            if (lesserEndPos && numTries == 1) // Wrapped on the first try
            {
                hasTransitionedBack = true;
                startPos = curEndPos;
            }
            // Read after the checks so the next pass compares with this pass's end.
            prevPos = view.getSel().getEnd();
        }
        while (results);
    }

    /**
     * Line and column come from the selection end; the column is the width returned by
     * expandedWidthInChars from the line start to the caret, plus one.
     */
    private void updateStatusInfo() {
        // Using 'end' position
        int caretPos = fTextArea.getView().getSelEnd();
        int curLine = fTextArea.getModel().lineFromPos(caretPos);
        int lineStart = fTextArea.getModel().getLineStart(curLine);
        int offset = fTextArea.getModel().expandedWidthInChars(lineStart, caretPos, 0);
        // Line indexes count from 0, so 1 is added for display.
        fRowColStatusValue.setValue(0, curLine + 1);
        fRowColStatusValue.setValue(1, offset + 1);
    }


    /**
     * Ctrl alone with keypad + and - doubles or halves the add increment, with * and / widens or
     * narrows the factor, and with Up and Down moves the caret by cell. Modifiers must equal
     * CTRL_MASK exactly, so Ctrl+Shift does nothing here.
     */
    static class KeyEventHandler extends KeyAdapter {

        private Codepad codepad;

        public void keyPressed(KeyEvent e) {
            int modifiers = e.getModifiers();
            int keyCode = e.getKeyCode();
            if (modifiers == InputEvent.CTRL_MASK) {
                switch (keyCode) {
                    case KeyEvent.VK_ADD:
                        codepad.increaseAddInc();
                        break;
                    case KeyEvent.VK_SUBTRACT:
                        codepad.decreaseAddInc();
                        break;
                    case KeyEvent.VK_MULTIPLY:
                        codepad.increaseMultInc();
                        break;
                    case KeyEvent.VK_DIVIDE:
                        codepad.decreaseMultInc();
                        break;
                    case KeyEvent.VK_UP:
                        codepad.moveCaretUpMeasure();
                        break;
                    case KeyEvent.VK_DOWN:
                        codepad.moveCaretDownMeasure();
                        break;
                    default:
                        break;

                }

            }
        }

        /**
         * Auto-wrap runs on each typed key only while the editor option is on.
         */
        public void keyTyped(KeyEvent evt) {
            if (EditorOptions.isAutowrapComments()) {
                codepad.autoWrapKeyTyped();
            }
        }

        KeyEventHandler(Codepad codepad) {
            super();
            this.codepad = codepad;
        }
    }

    /**
     * Caches the pad's placement preferences. Defaults are detached, bounds 50,50 600x400 and path
     * "SEN"; each setter writes the preference and then reads it back, so the cached field always
     * matches the stored value.
     */
    static class CodepadPrefs {
        protected static final String EXTERNAL_KEY = "CodepadExternal";
        protected static final String BOUNDS_KEY = "CodepadWindowBounds";
        protected static final String PATH_KEY = "CodepadDockPath";
        private static final boolean EXTERNAL = true;
        private static final Rectangle
                BOUNDS = new Rectangle(50, 50, 600, 400);
        private static final String PATH = "SEN";

        private boolean fExternal;
        private Rectangle fBounds;
        private String fPath;

        /**
         * Read once, from the static initializer, so later changes are seen here only through the
         * setters.
         */
        CodepadPrefs() {
            fExternal = Prefs.getBooleanPref(EXTERNAL_KEY, EXTERNAL);
            fBounds = Prefs.getRectanglePref(BOUNDS_KEY, BOUNDS);
            fPath = Prefs.getStringPref(PATH_KEY, PATH);
        }

        /**
         * Gets the state of whether Codepad should be docked
         * @return boolean: true if Codepad is external
         */
        protected boolean isExternal() {
            return fExternal;
        }

        /**
         * Set whether the Codepad is docked
         * @param external boolean true if you want the Codepad to be External
         */
        protected void setExternal(boolean external) {
            Prefs.setBooleanPref(EXTERNAL_KEY, external);
            // Reading back keeps fExternal equal to what the preference store holds.
            fExternal = Prefs.getBooleanPref(EXTERNAL_KEY, EXTERNAL);
        }

        /**
         * Returns the bounds, if it's docked this is the container's bounds, if it's
         * external then its the bounds of the Codepad Frame.
         * @return Rectangle the bounds
         */
        protected Rectangle getBounds() {
            return fBounds;
        }

        /**
         * Sets the Rectangle for the specified bounds
         * @param bounds Rectangle of the bounds
         */
        protected void setBounds(Rectangle bounds) {
            // A null rectangle stores the default bounds instead.
            if (bounds != null) {
                Prefs.setRectanglePref(BOUNDS_KEY, bounds);
            }
            else {
                Prefs.setRectanglePref(BOUNDS_KEY, BOUNDS);
            }
            // The cached bounds are read back after writing, as for the other settings.
            fBounds = Prefs.getRectanglePref(BOUNDS_KEY, BOUNDS);
        }

        protected String getPath() {
            return fPath;
        }

        protected void setPath(String path) {
            // A null or empty path stores the default path instead.
            if (path != null && path.length() > 0) {
                Prefs.setStringPref(PATH_KEY, path);
            }
            else {
                Prefs.setStringPref(PATH_KEY, PATH);
            }
            fPath = Prefs.getStringPref(PATH_KEY, PATH);
        }
    }

    /**
     * Forwards each selection change to the pad: selection-dependent commands, the current cell
     * and the status bar line and column.
     */
    static class CodepadTextViewEventHandler extends MWTextViewAdapter {

        private Codepad codepad;

        /**
         * The state after the change decides: a non-empty selection enables cut, copy and comment
         * formatting and disables the cell divider.
         */
        public void selectionChanged(MWTextViewEvent evt) {
            boolean hasSelection = !(evt.getSelAfter().isEmpty());
            codepad.enableSelectionDependentCommands(hasSelection);
            codepad.setCurrentCell(evt);
            codepad.updateStatusInfo();
        }

        CodepadTextViewEventHandler(Codepad codepad) {
            super();
            this.codepad = codepad;
        }
    }

    /**
     * An inner class, so it can read fCommandCenter and fUndoManager of the pad that made it; the
     * dirty state is not used.
     */
    class CodepadUndoManagerListener implements UndoManagerListener {
        public void dirtyStateChanged(UndoEvent event) {
        }

        public void undoabilityChanged(UndoEvent event) {
            fCommandCenter.setCommandEnabled(800,
                    fUndoManager.canUndo());
        }

        public void redoabilityChanged(UndoEvent event) {
            fCommandCenter.setCommandEnabled(810,
                    fUndoManager.canRedo());
        }
    }

    /**
     * Each key in PREF_KEYS maps to the setter that was applied in the constructor, so a change
     * takes effect on the open pad; other keys are ignored.
     */
    class CodepadPrefListener implements PrefListener {
        public void prefChanged(PrefEvent event) {
            String key = event.getPrefKey();
            if (key.equals("EditorSpacesPerTab")) {
                fTextArea.setSpacesPerTab(EditorOptions.getSpacesPerTab());
            }
            else if (key.equals("EditorSpacesPerIndent")) {
                fTextArea.setSpacesPerIndent(EditorOptions.getSpacesPerIndent());
            }
            else if (key.equals("EditorTabToSpaces")) {
                fTextArea.setTabUsingSpaces(EditorOptions.isTabChangedToSpaces());
            }
            else if (key.equals("EditorEmacsTab")) {
                fTextArea.setEmacsStyleTabEnabled(EditorOptions.isEmacsStyleTab());
            }
            else if (key.equals("EditorFont")
                    || key.equals("EditorUseDesktopFont")) {
                fTextArea.setFont(EditorOptions.getEditorFont());
            }
            else if (key.equals("GeneralFont")
                    && EditorOptions.getUseDesktopFont()) {
                // The general font only matters while the editor is set to use the desktop font.
                fTextArea.setFont(EditorOptions.getEditorFont());
            }
        }
    }
}
