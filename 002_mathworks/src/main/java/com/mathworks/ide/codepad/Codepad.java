/*
 * Runs a MATLAB scratch pad as a single desktop window: a syntax-coloured text area whose lines
 * starting with "%%" divide the text into cells, with toolbar, menu and context-menu commands that
 * all reach doCommand through one command center. The current cell, or the whole text, is sent to
 * MATLAB through a Matlab interface running on its own looper. Keypad + - * / pressed on or beside
 * a number change that number by the amounts in the two fields below the text, then re-run the
 * cell. invoke creates the one shared instance lazily and loads a file into it. Closing writes the
 * text to a fixed file and records the docked or floating layout in CodepadPrefs, which the next
 * construction reads back.
 */
package com.mathworks.ide.codepad;

import com.mathworks.ide.desktop.DTClient;
import com.mathworks.ide.desktop.DTDockPath;
import com.mathworks.ide.desktop.DTMenu;
import com.mathworks.ide.desktop.DTMenuBar;
import com.mathworks.ide.desktop.Desktop;
import com.mathworks.ide.desktop.MLMenuBar;
import com.mathworks.ide.desktop.MenuUtils;
import com.mathworks.ide.editor.EditorApplication;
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
import com.mathworks.mwt.MWTabPanel;
import com.mathworks.mwt.MWTextField;
import com.mathworks.mwt.MWToolbar;
import com.mathworks.mwt.command.MWCommandCenter;
import com.mathworks.mwt.dialog.MWAlert;
import com.mathworks.mwt.dialog.MWFileDialog;
import com.mathworks.mwt.dialog.MWFileFilter;
import com.mathworks.mwt.message.MWLooper;
import com.mathworks.mwt.text.MWTextComponent;
import com.mathworks.mwt.text.MWTextModel;
import com.mathworks.mwt.text.MWTextView;
import com.mathworks.mwt.text.MWTextViewAdapter;
import com.mathworks.mwt.text.MWTextViewEvent;
import com.mathworks.mwt.undo.UndoEvent;
import com.mathworks.mwt.undo.UndoManager;
import com.mathworks.mwt.undo.UndoManagerListener;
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
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.text.DecimalFormat;
import java.text.MessageFormat;
import java.util.ResourceBundle;

/**
 * Class implementing the codepad window
 *
**/
public class Codepad extends CodepadBase
{
   /** Strings for internalization. */
    private static ResourceBundle sRes =
        ResourceBundle.getBundle("com.mathworks.ide.codepad.resources.RES_Codepad");

    /**
     * Command IDs used by the Codepad menu, toolbar and context menu; doCommand switches on these
     * together with 800, 810, 900, 910, 920 and -103 and the private IDs below, so every value
     * must stay distinct from the others.
     */
    static final int EVALCELL       = 100;
    static final int EVALALL        = 101;
    static final int EVALCELLANDMOVE = 102;
    static final int ADDCELLDIVIDER = 151;

    /**
     * doCommand does not return focus to the text area after these three commands.
     */
    static final int SENDTOEDITOR   = 201;
    static final int MULTIPLOT2x3   = 301;
    static final int MULTIPLOT3x4   = 302;

    /** Menu items for internal use */
    private static final int SAVE = 700;
    /**
     * Together with SAVE above, these are reached only from the toolbar and context menu; SAVE
     * runs doSaveAs, not a save to the current file.
     */
    private static final int OPEN = 701;
    private static final int NEW = 702;
    /**
     * doCommand handles this ID by running the MATLAB command "codepad savehtml" rather than
     * writing any file from Java.
     */
    private static final int SAVEASHTML = 106;   /* codepad savehtml */

    /**
     * getShortName and getLongName both return this name.
     */
    private static final String MYNAME = "Codepad";
    /**
     * A line whose text starts with this marks a cell boundary for the navigation methods;
     * doAddCellDivider produces one by inserting two '%' characters.
     */
    private static final String tag = "%%";
    /**
     * Largest number of characters writeFile hands to the writer in one call.
     */
    private static final int BUFSIZE = 16384;
    private static final String sep = "-";

    /** The file name containing the codepad commands */
    private static String sFileName = new StringBuffer(String.valueOf(Prefs.getPropertyDirectory())).append(System.getProperty("file.separator")).append("codepad").toString();

    /** Matlab interface running on its own looper */
    private static Matlab sMatlab = new Matlab(new MWLooper("Codepad"));

    /** Number format for parsing numeric selections */
    private static DecimalFormat sFmt;
    /**
     * sFmt both parses numeric selections and formats results, with at most five fraction digits
     * and no grouping separators, so 10 / 3 is written back as "3.33333" and 12345.5 as "12345.5".
     */
    static
    {
        sFmt = new DecimalFormat();
        sFmt.setMaximumFractionDigits(5);
        sFmt.setGroupingUsed(false);
    }

    /** Codepad preferences*/
    private static CodepadPrefs sPreferences = new CodepadPrefs();

    /** My Codepad */
    private static Codepad sMyCodepad;

    /** Static method for retrieving internalization strings. */
    static String intlString(String s)
    {
        // Looks the key up in the RES_Codepad bundle; as with any ResourceBundle, a missing key
        // throws MissingResourceException.
        return sRes.getString(s);
    }

    /** When we undo or redo an edit, we need to manually sync up the
        Edit menus, which is what this method does. */
    private void enableUndoRedo()
    {
        // doCommand maps 800 to doUndo and 810 to doRedo, so these two commands are enabled only
        // while the undo manager has something to undo or redo.
        fCommandCenter.setCommandEnabled(800,
                                         fUndoManager.canUndo());
        fCommandCenter.setCommandEnabled(810,
                                         fUndoManager.canRedo());
    }

    /**
       Constructor.
    */
    Codepad()
    {
        // This must come first: addToDesktop below is called through sMyCodepad, and invoke also
        // reads the field.
        sMyCodepad = this;
        
        // Auto and smart indent are what InsertChar relies on when it falls back to
        // insertCharAndIndent.
        fTextArea = new SyntaxTextArea();
        fTextArea.setFileType("M-code");
        fTextArea.setAutoIndentEnabled(true);
        fTextArea.setSmartIndentEnabled(true);
        // 31 is the self-insert command of the text view
        ((MWTextComponent) fTextArea).getView().overrideCommand(31, new InsertChar());
        ((MWTextComponent) fTextArea).addKeyListener(new KeyEventHandler(this));

        // The text fills the centre, the increment fields sit in the south, and createToolBar
        // later adds the toolbar to the north.
        setLayout(new BorderLayout());
        add(fTextArea, "Center");

        // The add increment starts at 1 and the multiply factor at 1.1; tweakNumber,
        // getAddIncrement and the Ctrl-key handlers read these fields as text and parse them with
        // sFmt.
        addIncField = new MWTextField("1", 10);
        addIncField.setFont(new Font("Courier", Font.PLAIN, 12));
        multIncField = new MWTextField("1.1", 10);
        multIncField.setFont(new Font("Courier", Font.PLAIN, 12));
        MWPanel buttonPanel = new MWPanel();
        buttonPanel.setLayout(new FlowLayout());
        add(buttonPanel, "South");
        buttonPanel.add(new MWLabel("+ -"));
        buttonPanel.add(addIncField);
        buttonPanel.add(new MWLabel("* /"));
        buttonPanel.add(multIncField);

        // Both menus must exist before mergeMenus, which inserts fCodepadMenu only when it is
        // non-null; the context menu needs fTextArea, which is created above.
        fCodepadMenu = createCodepadMenu();
        createContextMenu();
        createToolBar();

        MWMenuBar mb = MLMenuBar.createComponentMenubar(fFrame).getMenubar();
        mergeMenus(mb);
        fFrame.setMenuBar(mb);
            
        // Saved preferences choose between a docked window placed by a stored dock path and a
        // floating frame placed by stored bounds.
        boolean     external = sPreferences.isExternal();
        String      dockpath = sPreferences.getPath();
        Rectangle   bounds = sPreferences.getBounds();

        DTDockPath  dtPath;
                        
        // When docked only the width and height are used; the stored x and y are ignored because
        // closeDTWindow saves docked bounds with a 0,0 origin.
        if (!external)
        {
            setSize(bounds.width, bounds.height);
            // keep the component and its frame the same size
            fFrame.setSize(bounds.width, bounds.height);
            dtPath = new DTDockPath(dockpath);
        }
        else
        {
            // When floating, the frame is moved and sized from the saved bounds and the dock path
            // is built from the frame itself.
            setSize(bounds.width, bounds.height);
            fFrame.setFrameLocation(bounds.x, bounds.y);
            fFrame.setFrameSize(bounds.width, bounds.height);
            dtPath = new DTDockPath(fFrame);
        }

        // fClient stays set for the window's life; closeDTWindow reads the final dock path from
        // it.
        fClient = ((CodepadBase) sMyCodepad).addToDesktop( dtPath );
        // The selection listener keeps cut, copy and cell-divider enabling in step with the
        // selection; see CodepadTextViewEventHandler.
        fViewHandler = new CodepadTextViewEventHandler(this);
        ((MWTextComponent) fTextArea).getView().addTextViewListener(fViewHandler);

        // Create an undo manager.
        fUndoManager = new UndoManager();
        // The listener updates the Undo and Redo commands whenever the manager's undo or redo
        // state changes.
        fUndoManagerListener = new CodepadUndoManagerListener();
        fUndoManager.addUndoManagerListener(fUndoManagerListener);

        // Add the undo listener to the model
        ((MWTextComponent) fTextArea).getModel().addUndoListener(fUndoManager);

        // Enable undo/redo initially
        enableUndoRedo();
        // Clear the undo history
        fUndoManager.clearUndoHistory();
    }

    /** Command center and desktop frame of this client */
    private MWCommandCenter fCommandCenter = ((CodepadBase) this).getCommandCenter();
    /**
     * Left package-visible, unlike the other fields.
     */
    SyntaxTextArea fTextArea;
    private MWFrameProxy fFrame = ((CodepadBase) this).getDTFrame();
    /**
     * Null until the constructor registers with the desktop; closeDTWindow saves nothing when it
     * is null.
     */
    private DTClient fClient;
    private CodepadTextViewEventHandler fViewHandler;
    
    /**
     * Increment fields; their text must parse with sFmt, or tweaks and Ctrl-key changes do nothing
     * apart from printing a stack trace.
     */
    private MWTextField addIncField;
    private MWTextField multIncField;
    

    private UndoManager fUndoManager;
    private CodepadUndoManagerListener fUndoManagerListener;
    /**
     * Popup shown on a popup-trigger mouse release over the text area.
     */
    MWMenu fContextMenu;
    /**
     * The Codepad menu that mergeMenus inserts into the frame's menu bar.
     */
    private DTMenu fCodepadMenu;

    /**
     * Clears the pad by selecting the whole buffer and cutting it, then puts the caret at 0; the
     * text goes through the view's cut command instead of being replaced directly.
     */
    private void doNew()
    {
        MWTextView myView = ((MWTextComponent)fTextArea).getView();

        myView.bufferSelect();  // Selects the entire text
        myView.cut();   
        myView.setSel(0);                   // make sure selection is at 0 index.
        return;
    }

    /**
     * The chosen path is passed through mapPFileToMFile and then to invoke, which reuses the
     * existing pad and reloads its text from that file.
     */
    private void doOpen()
    {
    	Frame    frame = ((MWContainer)this).getFrame();
    	MWFileFilter  filter = new MWFileFilter(100, 15);
    	MWFileDialog  fileDialog = new MWFileDialog(frame, sRes.getString("title.Open"),
                                                   0, filter);

        fileDialog.show();
        if (fileDialog.getFile() != null)
        {
            String  fileName = MFilePathUtil.mapPFileToMFile(
                new File(fileDialog.getDirectory(), fileDialog.getFile()).getPath());
            if ((fileName != null) && (fileName.length() != 0))
            {
                // invoke replaces the current text, so unsaved edits in the pad are discarded.
                Codepad.invoke(fileName);
            }
        }
        return;
    }  
    
    /** Saves the current file as a different file.*/
    private boolean
    doSaveAs()
    {
        // Returns true only when writeFile reports success; a cancelled dialog, a refused
        // overwrite or a failed write all give false.
        boolean success = false;
        Frame frame = ((MWContainer)this).getFrame();
        MWFileDialog fileDialog =
            new MWFileDialog(frame, intlString("title.Savefileas"),
                             1,
                             1);
        
        fileDialog.show();
        if ((fileDialog.getFile() != null) && 
            (fileDialog.getFile().length() != 0))
        {
            // ".m" is considered only when the name has no dot at all: "test" may become "test.m",
            // while "test.txt" or "a.b" is kept as typed.
            boolean addedDotM = false;
            String filename = fileDialog.getFile();
            File thefile = new File(fileDialog.getDirectory(), filename);
            String fullpath = thefile.getPath();
            if (!filename.endsWith(".m") && filename.indexOf(".") == -1)
            {
                // Only add ".m" if the file name does not already contain a dot.
                if (PlatformInfo.getPlatform() == 1)
                {
                    filename = new StringBuffer(filename).append(".m").toString();
                    addedDotM = true;
                }
                else
                {
                    // On other platforms the user is asked, and only a reply of 3 appends ".m".
                    String str = sRes.getString("question.Addmtothefilename");
                    MWAlert alert =
                        new MWAlert(frame, sRes.getString("Codepad"), str,
                                    3);
                    int state = alert.getReply();
                    if (state == 3)
                    {
                        filename = new StringBuffer(filename).append(".m").toString();
                        addedDotM = true;
                    }
                }
            }
                    
            // An overwrite question is asked only when ".m" was appended, because the file
            // actually written then differs from the name picked in the dialog.
            boolean proceedWithSave = true;
            // Rebuilt because filename may now carry the appended ".m".
            thefile = new File(fileDialog.getDirectory(), filename);
            if (addedDotM && thefile.exists())
            {
                Object [] args = {filename};
                String str = MessageFormat.format(sRes.getString("question.OverwriteFile"),
                                                  args);
                MWAlert alert =
                    new MWAlert(frame, sRes.getString("Codepad"), str,
                                3);
                int state = alert.getReply();
                if (state != 3)
                {
                    proceedWithSave = false;
                }
            }
                    
            if (proceedWithSave)
            {
                // writeFile returns 1 on success and 0 on failure.
                success = (writeFile(thefile.getPath()) != 0);
                if (!success)
                {
                    MWAlert alert = new MWAlert(frame, sRes.getString("Codepad"),
                                                sRes.getString("msg.SaveFailed"), 1);
                }
            }
        }
        else
        {
            // A null name means the dialog was cancelled and nothing is reported; only a non-null
            // empty name gets the invalid-filename message.
            if (fileDialog.getFile() != null)
            {
                String str = sRes.getString("msg.InvalidFilename");
                MWAlert alert = new MWAlert(frame, sRes.getString("Codepad"),
                                            str, 1);
            }
            success = false;
        }
        return success;        
    }      

    /** Numeric keypad +, -, *, / tweak a numeric selection; other keys are inserted normally. */
    class InsertChar implements ActionListener
    {
        /**
         * The key event arrives as the action's source. Only the keypad operator keys take the
         * tweak path, and numericSelection is called only for them; it may widen the selection
         * over the whole number, and tweakNumber then replaces that widened selection.
         */
        public void actionPerformed(ActionEvent e)
        {
            KeyEvent key = (KeyEvent) e.getSource();
            if ((key.getKeyCode() == key.VK_ADD || key.getKeyCode() == key.VK_SUBTRACT
                    || key.getKeyCode() == key.VK_MULTIPLY || key.getKeyCode() == key.VK_DIVIDE)
                    && numericSelection())
            {
                tweakNumber(key.getKeyChar());
            }
            else
            {
                // Any other key, or an operator key with no number at the caret, is inserted as
                // typed.
                fTextArea.insertCharAndIndent(key.getKeyChar());
            }
        }

    }

    /** Handles Ctrl key combinations for cell navigation and increment changes */
    static class KeyEventHandler extends KeyAdapter
    {
        /**
         * The pad whose navigation and increment methods the key bindings call.
         */
        private Codepad codepad;

        /**
         * The modifier mask must equal CTRL_MASK exactly, so Ctrl+Shift or Ctrl+Alt combinations
         * fall through. Ctrl+Up and Ctrl+Down move between cells; keypad + and - double or halve
         * the add increment, and * and / widen or narrow the multiply factor around 1.
         */
        public void keyPressed(KeyEvent event)
        {
            int mask = event.getModifiers();
            int key = event.getKeyCode();
            if (mask == event.CTRL_MASK)
            {
                switch (key)
                {
                case KeyEvent.VK_DOWN:
                    codepad.moveCaretDownMeasure();
                    break;
                case KeyEvent.VK_UP:
                    codepad.moveCaretUpMeasure();
                    break;
                case KeyEvent.VK_ADD:
                    codepad.increaseAddInc();
                    break;
                case KeyEvent.VK_SUBTRACT:
                    codepad.decreaseAddInc();
                    break;
                case KeyEvent.VK_DIVIDE:
                    codepad.decreaseMultInc();
                    break;
                case KeyEvent.VK_MULTIPLY:
                    codepad.increaseMultInc();
                    break;
                }
            }
        }

        KeyEventHandler(Codepad codepad)
        {
            this.codepad = codepad;
        }

    }

    /** Tracks selection changes in the text view */
    static class CodepadTextViewEventHandler extends MWTextViewAdapter
    {
        /**
         * The pad whose command state and cell tracking are updated.
         */
        private Codepad codepad;

        /**
         * Cut (900) and Copy (910) need a non-empty selection, while adding a cell divider is
         * allowed only with a bare caret.
         */
        public void selectionChanged(MWTextViewEvent event)
        {
            boolean selectionExists = !event.getSelAfter().isEmpty();
            codepad.enableSelectionDependentCommands(selectionExists);
            codepad.setCurrentCell(event);
        }

        CodepadTextViewEventHandler(Codepad codepad)
        {
            this.codepad = codepad;
        }
    }
    
    /** Creates the Codepad menu; customizes menu bar. */
    private DTMenu createCodepadMenu()
    {
        // setupCodepadMenu is shared with mergeMenus, so a new menu and an existing Codepad menu
        // get the same items.
        DTMenu aMenu = new DTMenu(sRes.getString("menu.Codepad"), fCommandCenter);
        setupCodepadMenu(aMenu);
        return aMenu;
    }  

    /** Adds the Codepad commands to the given menu. */
    private void setupCodepadMenu(DTMenu aMenu)
    {
        // Each item's label, ID and keyboard accelerator come from the CodepadCommand constant.
        addMenuItem(aMenu, CodepadCommand.EVALCELL);
        addMenuItem(aMenu, CodepadCommand.EVALALL);
        addMenuItem(aMenu, CodepadCommand.EVALCELLANDMOVE);
        addMenuItem(aMenu, CodepadCommand.ADDCELLDIVIDER);
        addMenuItem(aMenu, CodepadCommand.SENDTOEDITOR);
    }  

    /** Convenience method for adding menu items */
    private MWMenuItem addMenuItem(DTMenu aMenu, CodepadCommand cmd)
    {
        // Items carry their command ID, so choosing one reaches doCommand through fCommandCenter.
        return aMenu.addMenuItem(fCommandCenter, cmd.getMenuLabel(), cmd.getID(), 
            cmd.getKbdAcc());
    }

    /** Add a toolbar */
    private void createToolBar()
    {
        // Each button sends its ID through fCommandCenter to doCommand; 920, 900 and 910 are
        // handled there as paste, cut and copy.
        MWToolbar toolbar = new MWToolbar();
        toolbar.addImageButton("/com/mathworks/mwt/resources/new.gif", 
                                NEW, "New", fCommandCenter);
        toolbar.addImageButton("/com/mathworks/mwt/resources/open.gif", 
                                OPEN, "Open file", fCommandCenter);
        toolbar.addImageButton("/com/mathworks/mwt/resources/save.gif", 
                                SAVE, "Save", fCommandCenter);
	toolbar.addImageButton("/com/mathworks/ide/desktop/resources/htmlicon.gif",
			       SAVEASHTML, "Save As HTML", fCommandCenter);
        toolbar.addSpacer();
        toolbar.addImageButton("/com/mathworks/mwt/resources/paste.gif",
                                920, "Paste", fCommandCenter);
        toolbar.addImageButton("/com/mathworks/mwt/resources/cut.gif",
                                900, "Cut", fCommandCenter);
        toolbar.addImageButton("/com/mathworks/mwt/resources/copy.gif",
                                910, "Copy", fCommandCenter);
        toolbar.addSpacer();
        toolbar.addImageButton("/com/mathworks/mwt/resources/go_win.gif",
                                EVALALL, "Evaluate all", fCommandCenter);
        toolbar.addImageButton("/com/mathworks/mwt/resources/go.gif",
                                EVALCELL, "Evaluate current cell", fCommandCenter);
        toolbar.addImageButton("/com/mathworks/mwt/resources/step_win.gif",
                                EVALCELLANDMOVE, 
                                "Evaluate current cell and advance", fCommandCenter);
        add("North", toolbar);
    }

    /** Method that other packages can use to get the text in the codepad. */
    public String getText()
    {
        // Returns the whole text, cells and dividers included.
        return ((MWTextComponent)fTextArea).getText();
    }
    
    /**
     * Replaces the whole text; the caret and undo history are not reset here.
     */
    void setText(String text)
    {
	 ((MWTextComponent)fTextArea).setText(text);
    }

    /** Returns the parsed add increment, or -1 if it cannot be parsed */
    public double getAddIncrement()
    {
        // On a parse failure this prints the stack trace and returns -1.0, the same value a typed
        // "-1" gives.
        try
        {
            return sFmt.parse(((MWTextComponent)addIncField).getText()).doubleValue();
        }
        catch (Exception e)
        {
            e.printStackTrace();
            return -1.0;
        }
            
    }

    /**
     * Calling this may widen a bare caret into a selection of the number around it; when no number
     * is found it returns a single space rather than an empty string.
     */
    public String getNumericSelection()
    {
        if (numericSelection())
        {
            return ((MWTextComponent)fTextArea).getSelText();
        }
        return " ";
    }

    private void createContextMenu()
    {
        // "SEPARATOR" entries use -1 for both command ID and accelerator; the other entries reuse
        // the command IDs doCommand handles.
        fContextMenu = new MWMenu("codepad");
        MenuUtils.addMenuItem(fCommandCenter, fContextMenu, "Evaluate cell", EVALCELL, -1);
        MenuUtils.addMenuItem(fCommandCenter, fContextMenu, "Add cell divider", ADDCELLDIVIDER, -1);
        MenuUtils.addMenuItem(fCommandCenter, fContextMenu, "SEPARATOR", -1, -1);
        MenuUtils.addMenuItem(fCommandCenter, fContextMenu, "Save...", SAVE, -1);
        MenuUtils.addMenuItem(fCommandCenter, fContextMenu, "Send to Editor", SENDTOEDITOR, -1);
        MenuUtils.addMenuItem(fCommandCenter, fContextMenu, "SEPARATOR", -1, -1);
        MenuUtils.addMenuItem(fCommandCenter, fContextMenu, "Multiplot 2x3", MULTIPLOT2x3, -1);
        MenuUtils.addMenuItem(fCommandCenter, fContextMenu, "Multiplot 3x4", MULTIPLOT3x4, -1);
        fContextMenu.attachTo(fTextArea);
        // show the context menu at the clicked position
        ((MWTextComponent)fTextArea).addMouseListener(new MouseAdapter()
                                                      {
                                                          // Before the popup is shown the caret moves to the
                                                          // clicked spot, so Evaluate cell and Add cell
                                                          // divider act on the clicked cell rather than where
                                                          // the caret was.
                                                          public void mouseReleased( MouseEvent e )
                                                          {
                                                              if (e.isPopupTrigger())
                                                              {
                                                                  int pos_in_file =
                                                                  ((MWTextComponent)fTextArea).getView().selectionPosFromPixel(e.getPoint());
                                                                  ((MWTextComponent)fTextArea).getView().setSel(pos_in_file);
                                                                  fContextMenu.show(fTextArea, e.getX(), e.getY());
                                                              }
                                                          }
                                                      });
    }

    /**
     * Keeps cut, copy and add-divider enabling consistent with whether text is selected; called on
     * every selection change.
     */
    private void enableSelectionDependentCommands(boolean selectionExists)
    {
        fCommandCenter.setCommandEnabled(900,   selectionExists);
        fCommandCenter.setCommandEnabled(910,  selectionExists);
        fCommandCenter.setCommandEnabled(ADDCELLDIVIDER, !selectionExists);
    }
    
    /**
       Handle document based commands.
    */
    public void doCommand(int id)
    {
        // A command disabled in fCommandCenter is ignored entirely, including the undo/redo
        // refresh and the focus request.
        boolean requestFocus = true;
        if (fCommandCenter.getCommandEnabled(id))
        {
            switch (id)
            {
            case NEW:
                doNew();

                break;
            case OPEN:
                doOpen();
                break;
            // Closing leaves focus alone because the window is going away.
            case -103:
                ((CodepadBase) this).closeWindow();
                requestFocus = false;
                break;
            case SAVE:
                doSaveAs();
                break;
            case 800:
                doUndo();
                break;
            case 810:
                doRedo();
                break;
            case 920:
                doPaste();
                break;
            case 900:
                doCut();
                break;
            case 910:
                doCopy();
                break;
            case ADDCELLDIVIDER:
                doAddCellDivider();
                break;
            case EVALCELL:
                doEvalCell();
                break;
            case EVALALL:
                doEvalAll();
                break;
            case EVALCELLANDMOVE:
                doEvalCellAndMove();
                break;
            case SENDTOEDITOR:
                com.mathworks.ide.editor.EditorApplication.newDocumentWithString(getText());
                requestFocus = false;
                break;

            case MULTIPLOT2x3:
                sMatlab.evalConsoleOutput("codepad multiplot 2x3");
                requestFocus = false;
                break;

            case MULTIPLOT3x4:
                sMatlab.evalConsoleOutput("codepad multiplot 3x4");
                requestFocus = false;
                break;

            // Unlike the other MATLAB commands here, this one keeps focus on the text area.
            case SAVEASHTML:
                sMatlab.evalConsoleOutput("codepad savehtml");
                break;

            // Unrecognised IDs do nothing and do not take focus.
            default:
                requestFocus = false;
                break;
            }
            // Run after every enabled command, since edits such as paste, cut or a new pad change
            // what can be undone.
            enableUndoRedo();
            if (requestFocus)
            {
                ((MWTextComponent)fTextArea).requestFocus();
            }
        }
    }                                                                     

    /**
       Method called when selection in this document changes.
    */
    private void setCurrentCell(MWTextViewEvent evt)
    {
        MWTextView myView = ((MWTextComponent)fTextArea).getView();
        MWTextModel myModel = ((MWTextComponent)fTextArea).getModel();
        int caretPosInPrevTaggedLine;
        int  nextTaggedLine;

        // find the prev top tagged line
        caretPosInPrevTaggedLine = getPrevTaggedLine(((MWTextComponent)fTextArea).getCaretPosition());

        // find the next tagged line
        nextTaggedLine = getNextTaggedLine(((MWTextComponent)fTextArea).getCaretPosition());
    }

    /** Called by key handler to test if we are currently operating on a numeric selection */
    private boolean numericSelection()
    {
        MWTextView myView = ((MWTextComponent)fTextArea).getView();
        MWTextModel myModel = ((MWTextComponent)fTextArea).getModel();

        int start, end, pos;

        // With only a caret, the selection is widened over neighbouring digits and '.', plus a
        // '-' directly before them that is a sign, not a subtraction. For
        // "x = 12.5;" with the caret between 2 and '.', "12.5" becomes selected and true is
        // returned. A caret touching no such character returns false and leaves the selection
        // alone.
        Range r = myView.getSel();
        // Working copies of the selection bounds; the loops below move them and only the final
        // values are written back.
        start = r.getMin();
        end = r.getMax();
        boolean singlePoint = r.isEmpty();

        // if we have a single point of selection
        if (singlePoint)
        {
            // if p.o.t. is within a number
            // expand to a real selection
            while (start > 0 && isNumeric(myModel.charAt(start - 1)))
            {
                // Each step back takes one character; the first '-' met ends the scan. For "a-3"
                // with the caret after 3, start reaches the '-' at 1, isSubtraction sees 'a'
                // before it and moves start back to 2, so only "3" is selected.
                start--;
                if (myModel.charAt(start) == '-')
                {
                    if (isSubtraction(myModel, start))
                        start++;
                    break;
                }
            }
            // The forward scan accepts a '-' only as the first character and only when it is a
            // sign. For "x=-5" with the caret at 2, '=' stops the backward scan, the '-' is a sign
            // because '=' precedes it, and "-5" is selected.
            int textLength = myModel.length();
            while (end < textLength && isNumeric((myModel.charAt(end)))
                   && (myModel.charAt(end) != '-' || (end == start && !isSubtraction(myModel, end))))
            {
                end++;
            }
            // No numeric character on either side of the caret: the selection is left untouched.
            if (start == end)
            {
                return false;
            }
            else
            {
                // Widening the selection here is a side effect callers rely on, since tweakNumber
                // reads the selected text.
                myView.setSel(start, end);
                return true;
            }
        }
        else
        {
            // allow selection to start with +/-
            if ((((MWTextComponent)fTextArea).getModel().charAt(start) == '+') || (((MWTextComponent)fTextArea).getModel().charAt(start) == '-'))
            {
                // A single leading '+' or '-' is skipped so signed selections such as "-2.5" pass.
                start += 1;
            }
            // Every remaining character must be a digit, '.' or '-'; "12.5" passes, while "1e3" or
            // "x1" fails.
            for (pos = start; pos < end; pos++)
            {
                if (!isNumeric(((MWTextComponent)fTextArea).getModel().charAt(pos)))
                    return false;
            }
            return true;
        }
    }

    /** Helper */
    /** A '-' right after an operand is a subtraction, not the sign of the number after it. */
    private boolean isSubtraction(MWTextModel model, int pos)
    {
        // Only the one character before pos is checked: "x-1" and "a(2)-1" count as subtraction,
        // while "(-1", "=-1" and "x -1" (space before the '-') treat the '-' as a sign.
        if (pos == 0)
            return false;
        char ch = model.charAt(pos - 1);
        return Character.isLetterOrDigit(ch) || ".)]_'".indexOf(ch) >= 0;
    }

    /**
     * '+' and exponent letters are not numeric here, so a selection containing them fails
     * numericSelection.
     */
    private boolean isNumeric(char ch)
    {
        if (Character.isDigit(ch) || ch == '.' || ch == '-')
        {
            return true;
        }
        return false;
    }

    /** Replace the current selection with a modified version */
    private void tweakNumber(char key)
    {
        // Any parse failure in the selection or either increment field is caught and printed, and
        // the text is left unchanged. For "12.5" with increments 1 and 1.1: '+' gives "13.5", '-'
        // "11.5", '*' "13.75" and '/' "11.36364".
        try
        {
            MWTextView myView = ((MWTextComponent)fTextArea).getView();
            String sel = myView.getSelText();
            double val = sFmt.parse(sel).doubleValue();
            double addinc = sFmt.parse(((MWTextComponent)addIncField).getText()).doubleValue();
            double multinc = sFmt.parse(((MWTextComponent)multIncField).getText()).doubleValue();

            double newval;
            if (key == '+')
                newval = val + addinc;
            else if (key == '-')
                newval = val - addinc;
            else if (key == '*')
                newval = val * multinc;
            else
                newval = val / multinc;
            // Taken before the replace, because replacing changes the selection.
            int selStart = myView.getSel().getMin();
            
            // Re-selecting exactly the new text lets repeated key presses keep changing the same
            // number, and the current cell is then re-evaluated so the result shows at once.
            String newValStr = sFmt.format(newval);
            ((MWTextComponent)fTextArea).getModel().replace(((MWTextComponent)fTextArea).getView().getSel(), newValStr);
            // select the new value
            myView.setSel(selStart, selStart + newValStr.length());
            doEvalCell();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /** Double the add increment */
    private void increaseAddInc()
    {
        // Doubling on each Ctrl+keypad-plus: 1 becomes 2, then 4; the new value is written back
        // with sFmt, so at most five decimals are kept.
        try
        {
            double val = sFmt.parse(((MWTextComponent)addIncField).getText()).doubleValue();
            val = val * 2.0;
            ((MWTextComponent)addIncField).setText(sFmt.format(val));
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /** Halve the add increment */
    private void decreaseAddInc()
    {
        try
        {
            // Halving: 1 becomes 0.5, then 0.25; since sFmt keeps five decimals, repeated halving
            // eventually rounds the field to a very small value or 0.
            double val = sFmt.parse(((MWTextComponent)addIncField).getText()).doubleValue();
            val = val * 0.5;
            ((MWTextComponent)addIncField).setText(sFmt.format(val));
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    private void increaseMultInc()
    {
        try
        {
            double val = sFmt.parse(((MWTextComponent)multIncField).getText()).doubleValue();
            // Doubles the factor's distance from 1: 1.1 becomes 1.2, then 1.4; 0.9 becomes 0.8. A
            // factor of exactly 1 stays 1.
            val = (val - 1.0)*2.0 + 1.0;
            ((MWTextComponent)multIncField).setText(sFmt.format(val));
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    private void decreaseMultInc()
    {
        try
        {
            double val = sFmt.parse(((MWTextComponent)multIncField).getText()).doubleValue();
            // Halves the distance from 1: 1.1 becomes 1.05, then 1.025, approaching 1 without
            // crossing it.
            val = (val - 1.0)/2.0 + 1.0;
            ((MWTextComponent)multIncField).setText(sFmt.format(val));
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Clipboard commands go straight to the view; doCommand refreshes undo state afterwards.
     */
    private void doPaste()
    {
        ((MWTextComponent)fTextArea).getView().paste();
    }

    private void doCut()
    {
        ((MWTextComponent)fTextArea).getView().cut();
    }

    private void doCopy()
    {
        ((MWTextComponent)fTextArea).getView().copy();
    }

    /**
     * Screen updates are deferred while the undo runs, and the finally block always resumes them,
     * even if undo throws; with nothing to undo the method just beeps.
     */
    private void doUndo()
    {
        if (fUndoManager.canUndo())
        {
            ((MWTextComponent)fTextArea).getView().beginDeferUpdates();
            try
            {
                fUndoManager.undo();
            }
            finally
            {
                ((MWTextComponent)fTextArea).getView().endDeferUpdates();
            }
        }
        else
        {
            Toolkit.getDefaultToolkit().beep();
        }
    }


    /**
     * Mirrors doUndo for redo, with the same deferred updates and beep.
     */
    private void doRedo()
    {
        if (fUndoManager.canRedo())
        {
            ((MWTextComponent)fTextArea).getView().beginDeferUpdates();
            try
            {
                fUndoManager.redo();
            }
            finally
            {
                ((MWTextComponent)fTextArea).getView().endDeferUpdates();
            }
        }
        else
        {
            Toolkit.getDefaultToolkit().beep();
        }
    }

    /** Inserts a cell divider line after the line containing the selection start. */
    private void doAddCellDivider()
    {
        // The caret moves to the end of the selection-start line. A line break goes before the
        // "%%" when the text ends there (nextPos returns -1) or when the next position is not on a
        // later line; a line break follows the "%%" except at the end of the text.
        boolean addLB = true;
        int currentCaretPos = ((MWTextComponent)fTextArea).getView().getSelStart();
        int currentLineNumber = ((MWTextComponent)fTextArea).getModel().lineFromPos(currentCaretPos);
        int currentLineEndPos = ((MWTextComponent)fTextArea).getModel().getLineEnd(currentLineNumber);
        ((MWTextComponent)fTextArea).getView().setSel(currentLineEndPos);

        int nextLinePos = ((MWTextComponent)fTextArea).getModel().nextPos(currentLineEndPos);
        if (nextLinePos == -1)
        {
            ((MWTextComponent)fTextArea).getView().insertLineBreak();
            addLB = false;
        }
        else
        {
            int nextLineNumber = ((MWTextComponent)fTextArea).getModel().lineFromPos(nextLinePos);
            if (nextLineNumber <= currentLineNumber)
            {
                ((MWTextComponent)fTextArea).getView().insertLineBreak();
            }
        }

        ((MWTextComponent)fTextArea).getView().insertChar('%');
        ((MWTextComponent)fTextArea).getView().insertChar('%');
        if (addLB)
        {
            ((MWTextComponent)fTextArea).getView().insertLineBreak();
        }
        return;
    }

    /** Evaluates the current cell in MATLAB without moving the caret. */
    private void doEvalCell()
    {
        // Sends the cell around the caret, as getDelimitedText returns it, to MATLAB; tweakNumber
        // also calls this after each change.
        String text;
 
        text = getDelimitedText();
        sMatlab.evalConsoleOutput(text);
    }

    /** Evaluates the current cell in MATLAB and moves the caret to the next cell */
    private void doEvalCellAndMove()
    {
        // The cell is evaluated before the caret moves, so it is the cell the caret was in that
        // runs.
        doEvalCell();
        moveCaretDownMeasure();
    }

    /** Evaluate all cells in the document */
    private void doEvalAll()
    {
        // Sends the entire text, whatever the caret position and cell dividers.
        MWTextModel textModel = ((MWTextComponent)fTextArea).getModel();
        String s = textModel.getText(0, textModel.length());
        sMatlab.evalConsoleOutput(s);
    }     
    
    /**
     * Returns a fresh String copy each call.
     */
    public String getShortName()
    {
        return new String(MYNAME);
    }               

    public MWMenuBar mergeMenus(MWMenuBar mb)
    {
        // Scans the frame's existing menus by label, accepting each label with or without its
        // ampersand form. The File menu is left alone, the View menu only affects where the
        // Codepad menu goes, and the Edit menu gets Undo, Redo, Cut, Copy and Paste (800, 810,
        // 900, 910, 920) appended.
        boolean foundCodepadMenu = false;
        boolean foundViewMenu = false;
        for(int i = 0; i < mb.getMenuCount(); i++)
        {
            MWMenu mi = mb.getMenu(i);
            if (mi instanceof DTMenu)
            {
                DTMenu aMenu = (DTMenu)mi;
                if (aMenu.getLabel().equals(DTMenuBar.sRes.getString("menu.File")) || aMenu.getLabel().equals(DTMenuBar.sRes.getString("menu.FileNoAmpersand")))
                {
                    // do nothing
                }
                else if (aMenu.getLabel().equals(DTMenuBar.sRes.getString("menu.View")) || (aMenu.getLabel().equals(DTMenuBar.sRes.getString("menu.ViewNoAmpersand"))))
                {
                    foundViewMenu = true;
                }
                else if (aMenu.getLabel().equals(DTMenuBar.sRes.getString("menu.Edit")) || aMenu.getLabel().equals(DTMenuBar.sRes.getString("menu.EditNoAmpersand")))
                {
                    aMenu.addMenuItem(fCommandCenter, 800);
                    aMenu.addMenuItem(fCommandCenter, 810);
                    aMenu.addMenuItem(fCommandCenter, 900);
                    aMenu.addMenuItem(fCommandCenter, 910);
                    aMenu.addMenuItem(fCommandCenter, 920);
                }
                else if (aMenu.getLabel().equals(sRes.getString("menu.Codepad")) || (aMenu.getLabel().equals(sRes.getString("menu.CodepadNoAmpersand"))))
                {
                    // pre-existing codepad menu
                    setupCodepadMenu(aMenu);
                }
            }
        }
        if (!foundCodepadMenu)
        {
            // The Codepad menu is inserted at index 2, or at index 3 when a View menu is present,
            // so it sits after File, Edit and View; a shorter bar (an external frame's has no Edit
            // menu) gets it at its end.
            int insertneeded = 2;
            if (foundViewMenu)
                insertneeded = 3;
            if (fCodepadMenu != null)
                mb.insert(fCodepadMenu, Math.min(insertneeded, mb.getMenuCount()));
        }
        return mb;
    }
    
    /**
     * Nothing is restored from the desktop stream; the text comes from the codepad file through
     * invoke.
     */
    public void restoreState(DataInputStream in)
    {
    }
    
    /**
       No document state is saved.
       @param out Output stream to which state should be written.
    */    
    public void saveState(DataOutputStream out)
    {
    }
    
    /**
     * The constant returned here is read by the desktop and not used elsewhere in this class.
     */
    public int desktopSaveAction()
    {
        return 2;
    }
    
    public void setDesktop(Desktop desktop)
    {
    }

    public String getSplayConstraint()
    {
        return "";
    }

    public int getApplicationType()
    {
        return 2;
    }

    /**
     * Empties the model, loads the file into the model's own char buffer and puts the caret at 0;
     * the return value is always 1. readFileContents never returns null, so a missing file leaves
     * the pad empty.
     */
    private int initializeTextArea(String filename)
    {
        ((MWTextComponent)fTextArea).getModel().setText("");
        CharBuffer newBuf = readFileContents(filename, ((MWTextComponent)fTextArea).getModel().getCharBuffer());
        if (newBuf != null)
        {
            ((MWTextComponent)fTextArea).getModel().setCharBuffer(newBuf);
            ((MWTextComponent)fTextArea).getView().setSel(0);
        }
        ((MWTextComponent)fTextArea).requestFocus();
        return 1;        
    }

    /**
     * Reads the file with one read call into the buffer's raw array, sized first to the file
     * length, and sets the buffer size to the count returned; an empty file returns -1, which
     * Math.max turns into 0. Errors are printed, the reader is always closed, and the same buffer
     * comes back.
     */
    private CharBuffer readFileContents(String nameOfFile, CharBuffer cb)
    {
        InputStreamReader reader = null;
        if ((nameOfFile != null) && (nameOfFile.length() != 0))
        {
            File fd = new File(nameOfFile);
            if ((fd != null) && (fd.exists()))
            {
                try
                {
                    reader = new FileReader(nameOfFile);
                    cb.ensureCapacity((int) fd.length());
                    char[] rawbuf = cb.getRawBuf();
                    cb.setSize(Math.max(0, reader.read(rawbuf, 0, rawbuf.length)), false);
                    
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
                finally
                {
                    if (reader != null)
                    {
                        try
                        {
                            reader.close();
                        }
                        catch (Exception e)
                        {
                            e.printStackTrace();
                        }
                        reader = null;
                    }
                }
            }
        }
        return cb;
    }

    /**
     * Writes the model's raw character array with FileWriter; status starts at 1 and becomes 0 if
     * anything throws.
     */
    private int writeFile(String filename)
    {
        OutputStreamWriter writer = null;
        int status = 1;
        try
        {
            writer = new FileWriter(filename);
            char[] rawbuf = ((MWTextComponent)fTextArea).getModel().getRawCharBuf();
            int len = ((MWTextComponent)fTextArea).getModel().length();
            int beg = 0;

            // Chunks of at most BUFSIZE characters: 40000 characters go out as 16384, 16384 and
            // then 7232 once len drops below actual.
            int actual = BUFSIZE;
            while (len > 0)
            {
                if (len < actual)
                {
                    actual = len;
                }
                writer.write(rawbuf, beg, actual);
                len -= actual;
                beg += actual;
            }
            writer.close();
            writer = null;
            // This is only reached after every chunk is written and the file closed, so a failed write keeps the undo
            // history and dirty state. The return value is 1 on success and 0 on failure.
            fUndoManager.clearUndoHistory();
            fUndoManager.setCleanMarkerHere();
        }
        catch (Exception e)
        {
            e.printStackTrace();
            status = 0;
        }
        finally
        {
            // Reached with a non-null writer only when an exception came before the normal close.
            if (writer != null)
                try
                {
                    writer.close();
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
        }
        return status;
    }

    /**
     * Keeps the Undo (800) and Redo (810) commands enabled exactly when the manager can undo or
     * redo; dirty-state changes are ignored.
     */
    class CodepadUndoManagerListener implements UndoManagerListener
    {
        public void dirtyStateChanged(UndoEvent e)
        {
        }


        public void undoabilityChanged(UndoEvent e)
        {
            fCommandCenter.setCommandEnabled(800,
                                             fUndoManager.canUndo());
        }


        public void redoabilityChanged(UndoEvent e)
        {
            fCommandCenter.setCommandEnabled(810,
                                             fUndoManager.canRedo());
        }

    }
    
    /**
       Saves the text and the window layout, then closes the window; if the text can't be
       saved, the window stays open and 1 is returned.
    */
    int closeDTWindow()
    {
        if (fFrame != null)
        {
            if (fClient != null)
            {
                // The text is always saved to the fixed codepad file on close, whatever file was
                // last opened or saved. A failed save keeps the pad open, so the text is not lost.
                if (writeFile(sFileName) == 0)
                {
                    new MWAlert(((MWContainer)this).getFrame(), sRes.getString("Codepad"),
                                sRes.getString("msg.SaveFailed"), 1);
                    return 1;
                }
                // A container ID of 0 is treated as docked; any other value counts as a floating
                // frame whose bounds are saved.
                DTDockPath path = fClient.getDockPath();
                if (path != null)
                {
                    boolean external = (path.getContainerID() != 0);
                    sPreferences.setExternal(external);
                    if (external)
                    {
                        sPreferences.setBounds(path.getFrameBounds());
                    }
                    else
                    {
                        // For a docked pad the dock path string is saved along with only a size,
                        // taken from the frame's parent, or that parent's parent when it is a tab
                        // panel, or from the pad itself when there is no parent.
                        sPreferences.setPath(path.getPathString());

                        // Record the size of the docked codepad.
                        Component dockingTarget = fFrame.getParent();
                        if (dockingTarget instanceof MWTabPanel)
                            dockingTarget = dockingTarget.getParent();
                        Dimension size = (dockingTarget == null)? getSize(): dockingTarget.getSize();
                        Rectangle r = new Rectangle(0, 0, size.width, size.height);
                        sPreferences.setBounds(r);
                    }
                }
            }
            
            // The frame is hidden and disposed even when there is no desktop client to save
            // through.
            fFrame.setVisible(false);
            fFrame.dispose();
        }

        // null the reference to us.
        sMyCodepad = null;
        
        // Clearing the shared reference makes the next invoke build a new pad.
        return 0;
    }

    public void setActive(boolean active)
    {
    }

    public String getLongName()
    {
        return MYNAME;
    }

    /**
     * Returns null when no pad is open.
     */
    public static Codepad getCodepad()
    {
	return sMyCodepad;
    }

    /**
     * Opens the same fixed file that closeDTWindow writes, so a new pad shows the text from the
     * last close.
     */
    public static Codepad invoke()
    {
	return invoke(sFileName);
    }

    /**
     * The pad is created only once, but each call reloads the text from filename, replacing
     * whatever is in the pad.
     */
    public static Codepad invoke(String filename)
    {
        if (sMyCodepad == null)
        {
            sMyCodepad = new Codepad();
        }
	sMyCodepad.initializeTextArea(filename);
	return sMyCodepad;
    }

    // 
    // Navigation API
    // 

    // get prev tagged line from pos
    private int getPrevTaggedLine(int pos)
    {
        MWTextModel myModel = ((MWTextComponent)fTextArea).getModel();
        int line = myModel.lineFromPos(pos);

        // consider the case that we are sitting on top of a line
        if (line > 0)
            line--;
	while ((line > 0) && !(myModel.getLineText(line).startsWith(tag)))
        {
            line--;
        }
        return line;
    }

    // get next tagged line from pos
    private int getNextTaggedLine(int pos)
    {
        MWTextModel myModel = ((MWTextComponent)fTextArea).getModel();
        int line_count = ((MWTextComponent)fTextArea).getModel().lineFromPos(pos);

        int numLines = myModel.getNumLines();
        while ( ((line_count + 1) < numLines) && !((myModel.getLineText(line_count)).startsWith(tag)) )
        {
            line_count++;
        }
        return(line_count);
    }

    /** Returns cell bounded by '%%' from current caret position */
    public String getDelimitedText()
    {
        String t;
        MWTextModel myModel = ((MWTextComponent)fTextArea).getModel();
        int caretPosInPrevTaggedLine = getPrevTaggedLine( ((MWTextComponent) fTextArea).getCaretPosition());
        int nextTaggedLine = getNextTaggedLine( ((MWTextComponent) fTextArea).getCaretPosition());
        int topCaretPos = myModel.getLineStart(caretPosInPrevTaggedLine);
        int  bottomCaretPos = myModel.getLineEnd(nextTaggedLine);
        t = myModel.getText(topCaretPos, bottomCaretPos);
        return(t);
    }

    // moves the caret to the start of the previous cell
    private void moveCaretUpMeasure()
    {
        MWTextModel myModel = ((MWTextComponent)fTextArea).getModel();
        int newPos, currentPos = ((MWTextComponent)fTextArea).getCaretPosition();
        
        int caretPosInPrevTaggedLine = getPrevTaggedLine(currentPos);
        if (caretPosInPrevTaggedLine > 0)
            caretPosInPrevTaggedLine = getPrevTaggedLine(myModel.getLineStart(caretPosInPrevTaggedLine));
        if (caretPosInPrevTaggedLine != 0)
            caretPosInPrevTaggedLine += 1;
        
        newPos =  myModel.getLineStart(caretPosInPrevTaggedLine);

        ((MWTextComponent)fTextArea).setCaretPosition(newPos);
        ((MWTextComponent)fTextArea).requestFocus();
    }
    
    private void moveCaretDownMeasure()
    {
        MWTextModel myModel = ((MWTextComponent)fTextArea).getModel();
        int numLines = myModel.getNumLines();
        int newPos, currentPos = ((MWTextComponent)fTextArea).getCaretPosition();
        
        int caretPosInNextTaggedLine = getNextTaggedLine(currentPos);
        if (caretPosInNextTaggedLine < (numLines-1))
            caretPosInNextTaggedLine += 1;

        newPos = myModel.getLineStart(caretPosInNextTaggedLine);
        ((MWTextComponent)fTextArea).setCaretPosition(newPos);
        ((MWTextComponent)fTextArea).requestFocus();
    }


    /**
     * Caches three preferences read when the pad's static state is set up; each setter writes the
     * stored value and reads it back, so the cached copy always matches what Prefs holds.
     */
    static class CodepadPrefs
    {

        protected static final String EXTERNAL_KEY = "CodepadExternal";
        protected static final String BOUNDS_KEY = "CodepadWindowBounds";
        protected static final String PATH_KEY = "CodepadDockPath";
        
        private static final boolean EXTERNAL = true;
        private static final Rectangle BOUNDS = new Rectangle(50, 50, 600, 400);
        private static final String PATH = "SEN";
        
        /**
         * Defaults apply when no value has been stored: floating, at (50, 50) with size 600 by
         * 400, and the dock path PATH.
         */
        private boolean fExternal = Prefs.getBooleanPref(EXTERNAL_KEY, EXTERNAL);
        private Rectangle fBounds = Prefs.getRectanglePref(BOUNDS_KEY, BOUNDS);
        private String fPath = Prefs.getStringPref(PATH_KEY, PATH);

        protected boolean isExternal()
        {
            return fExternal;
        }

        protected void setExternal(boolean isExternal)
        {
            Prefs.setBooleanPref(EXTERNAL_KEY, isExternal);
            fExternal = Prefs.getBooleanPref(EXTERNAL_KEY, EXTERNAL);
        }

        protected Rectangle getBounds()
        {
            return fBounds;
        }

        protected void setBounds(Rectangle aBounds)
        {
            // A null rectangle resets the stored bounds to the default.
            if (aBounds != null)
                Prefs.setRectanglePref(BOUNDS_KEY, aBounds);
            else
                Prefs.setRectanglePref(BOUNDS_KEY, BOUNDS);
            fBounds = Prefs.getRectanglePref(BOUNDS_KEY, BOUNDS);
        }

        protected String getPath()
        {
            return fPath;
        }

        protected void setPath(String aPath)
        {
            // A null or empty path resets the stored dock path to the default.
            if ( (aPath != null) && (aPath.length() > 0) )
                Prefs.setStringPref(PATH_KEY, aPath);
            else
                Prefs.setStringPref(PATH_KEY, PATH);
            fPath = Prefs.getStringPref(PATH_KEY, PATH);
        }
    }

}
