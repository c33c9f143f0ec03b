package com.mathworks.ide;

import com.mathworks.ide.desktop.DTApplication;
import com.mathworks.ide.desktop.DTMenu;
import com.mathworks.ide.desktop.DTMenuBar;
import com.mathworks.ide.editor.EditorApplication;
import com.mathworks.ide.prefs.GeneralPrefsColorPanel;
import com.mathworks.ide.widgets.Highlighter;
import com.mathworks.ide.widgets.MatlabCommandWidget;
import com.mathworks.jmi.Matlab;
import com.mathworks.jmi.NativeMatlab;
import com.mathworks.mwt.MWFrame;
import com.mathworks.mwt.MWMenu;
import com.mathworks.mwt.MWMenuBar;
import com.mathworks.mwt.MWMenuItem;
import com.mathworks.mwt.MWPanel;
import com.mathworks.mwt.MWTList;
import com.mathworks.mwt.command.MWCommandCenter;
import com.mathworks.mwt.command.MWCommandCenterOwner;
import com.mathworks.mwt.command.MWCommandTarget;
import com.mathworks.mwt.decorations.Decorations;
import com.mathworks.mwt.dialog.MWAlert;
import com.mathworks.mwt.dnd.DragItem;
import com.mathworks.mwt.dnd.StringsSelection;
import com.mathworks.mwt.window.MWWindowHider;
import com.mathworks.mwt.window.MWWindowOwner;
import com.mathworks.mwt.window.MWWindowResizer;
import com.mathworks.mwt.window.WindowRegistry;
import com.mathworks.services.PrefEvent;
import com.mathworks.services.PrefListener;
import com.mathworks.services.Prefs;
import com.mathworks.util.PlatformInfo;
import com.mathworks.util.XSelection;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.SystemColor;
import java.awt.datatransfer.StringSelection;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileWriter;
import java.io.RandomAccessFile;
import java.text.DateFormat;
import java.util.Date;
import java.util.ResourceBundle;
import java.util.TimeZone;

//==============================================================================

/**
 * The Command History window. This window stores a running list of all commands
 * typed at the MATLAB Command Window. Entries in the command history can be
 * copied, deleted and turned into an M-file as well as evaluated from the
 * Command History.
 */
public class CommandHistory extends MWPanel
        implements ComponentListener, MWCommandCenterOwner, MWCommandTarget, MWWindowOwner, DTApplication {

    static class HistoryListMouseAdapter extends MouseAdapter {
        private CommandHistory commandHistory;

        HistoryListMouseAdapter(CommandHistory commandHistory) {
            this.commandHistory = commandHistory;
        }

        // popup triggers are checked on press for platform 2, on release elsewhere
        public void mousePressed(MouseEvent e) {
            // Each click is handled on only one of press and release, so a popup or double-click
            // never fires twice. Which event is used depends on the platform.
            if (PlatformInfo.getPlatform() == 2)
                handleMouseEvent(e);
        }

        public void mouseReleased(MouseEvent e) {
            if (PlatformInfo.getPlatform() != 2)
                handleMouseEvent(e);
        }

        public void handleMouseEvent(MouseEvent e) {
            if (e.isPopupTrigger()) {
                commandHistory.doContextMenu(e);
            } else if (e.getClickCount() == 2)
                commandHistory.evalHistoryItems();
        }
    }

    class FontChangeListener implements PrefListener {
        public void prefChanged(PrefEvent e) {
            if (e.getEventType() == 1)
                setFont(Prefs.getFontPref("GeneralFont"));
        }
    }

    class SelChangeListener implements ItemListener
    {
        public void itemStateChanged(ItemEvent e)
        {
            enableSelectionDependentCommands();
        }
    }

    /**
     * <code>HistoryList</code> extends a list with overridden
     * <code>drawItem</code>, <code>clickItem</code>, and
     * <code>keyPressed</code> methods.
     */
    static class HistoryList extends MWTList implements PrefListener
    {
        private CommandHistory commandHistory;

        private Color fCommentColor;

        public HistoryList(CommandHistory commandHistory)
        {
            super();
            this.commandHistory = commandHistory;

            fCommentColor = getCommentColorPref();
            Prefs.addListener(this, "Syncolor" + Highlighter.CATEGORIES[2]);
        }

        private Color getCommentColorPref()
        {
            // First get the default color
            Color defaultColor = GeneralPrefsColorPanel.getSyntaxHighlightingStyles()[2].getColor();

            // The stored preference is parsed by Color.decode, and its default is the decimal RGB
            // of the default comment style. "Automatic", a missing value or an unparseable value
            // all give SystemColor.textText.
            String prefColor = Prefs.getStringPref("Syncolor" + Highlighter.CATEGORIES[2],
                                                   (new Integer(defaultColor.getRGB())).toString());
            Color color = SystemColor.textText;
            if (prefColor != null && !prefColor.equals("Automatic")) {
                try {
                    color = Color.decode(prefColor);
                } catch (NumberFormatException e) {
                    // keep the system text color
                }
            }
            return color;
        }

        public void prefChanged(PrefEvent e)
        {
            // Ensure that the comment color got changed
            Color currColor = getCommentColorPref();
            if (!fCommentColor.equals(currColor)) {
                // Color(int) ignores the alpha byte, so the stored copy is always opaque. A
                // repaint happens only when the color actually changed.
                fCommentColor = new Color(currColor.getRGB());
                repaint(5);
            }
        }

        public void keyPressed(KeyEvent e)
        {
            int keycode = e.getKeyCode();
            if (keycode == KeyEvent.VK_DELETE || keycode == KeyEvent.VK_BACK_SPACE) {
                // Delete and Backspace send the same command that the Clear key is bound to. That
                // command still passes through the enabled check in doCommand.
                commandHistory.doCommand(-206);
            } else if (keycode == KeyEvent.VK_ENTER) {
                commandHistory.evalHistoryItems();
            } else
                super.keyPressed(e);
        }

        public boolean clickItem(MouseEvent e, int itemID, int component, Rectangle componentRect)
        {
            // For a popup-trigger click the result differs by platform: false on Unix, true
            // elsewhere.
            if (e.isPopupTrigger()) {
                if (PlatformInfo.isUnix()) {
                    return false;
                } else {
                    return true;
                }
            } else if (isSelected(itemID)) {
                // this item is part of the current selection.
                // Let's try to drag.
                int c[] = getSelectedIds();
                if (c.length > 0) {
                    if (c.length > 1) {
                        // multiple items, let's drag them all
                        Rectangle dragBounds = new Rectangle(0, 0, 0, 0);
                        String[] dragStrings = new String[c.length];

                        // let's compute the drag bounds, as the big rect
                        // containing all of the items

                        for (int i = 0; i < c.length; i++) {
                            dragStrings[i] = getItemString(c[i]);
                            Rectangle r = getItemRect(c[i], 0);
                            // A zero width marks the empty rectangle, so the first selected item
                            // seeds the bounds. Later items only widen it vertically, and x and
                            // width stay those of the first item.
                            if (dragBounds.width == 0) {
                                // the first one gets added directly
                                dragBounds.x = r.x;
                                dragBounds.y = r.y;
                                dragBounds.width = r.width;
                                dragBounds.height = r.height;
                            } else {
                                // others get unified with dragBounds
                                if (r.y < dragBounds.y)
                                    dragBounds.y = r.y;
                                // The height is grown to reach the lowest bottom edge seen so far.
                                // For items at y=0 and y=36, each 12 high, the result is y=0 with
                                // height 48.
                                if ((r.y + r.height) > (dragBounds.y + dragBounds.height))
                                    dragBounds.height = (r.y + r.height) - dragBounds.y;
                            }
                        }

                        // truncate the drag bounds to the width of the list

                        if (dragBounds.width > getBounds().width)
                            dragBounds.width = getBounds().width;

                        StringsSelection stringSel = new StringsSelection(dragStrings);
                        new DragItem(this, dragBounds, e.getPoint(), stringSel);
                        // Several selected items are dragged together as one StringsSelection, one
                        // string per item in selection order.
                        return false;
                    } else {
                        Rectangle dragBounds = new Rectangle(componentRect);
                        // get a copy
                        // truncate the drag bounds to the width of the list
                        if (dragBounds.width > getBounds().width)
                            dragBounds.width = getBounds().width;
                        StringSelection stringSel = new StringSelection(getItemString(itemID));
                        new DragItem(this, dragBounds, e.getPoint(), stringSel);
                    }
                }
            }
            return false;
        }

        public void drawItem(Graphics g, int itemID, int component, Rectangle componentRect, boolean hasFocus)
        {
            String dispString = getItemString(itemID, component);
            if (isSelected(itemID)) {
                if (hasFocus) {
                    g.setColor(Decorations.getColor(5));
                } else {
                    g.setColor(Color.black);
                }
            } else if (dispString.charAt(0) == '%') {
                g.setColor(fCommentColor);
            }

            // vertically center the string
            int stringX = componentRect.x;
            FontMetrics fm = getFontMetrics(getFont());
            // The text block is centered in the cell, offset by one pixel, and then placed on its
            // baseline. For a cell height of 16, ascent 11 and descent 3, the baseline is
            // (16-11-3)/2+1+11 = 13 below the cell top.
            int stringY = componentRect.y +
                          (getCellHeight() - fm.getAscent() - fm.getDescent()) / 2 +
                          1 + fm.getAscent();

            g.drawString(dispString, stringX, stringY);
        }
    }

    //-------------------------------------------------------------------------

    /**
     * Resource bundle for the strings of this window.
     */
    public static ResourceBundle sRes = ResourceBundle.getBundle("com.mathworks.ide.resources.RES_CommandHistory");

    public static final int NO_ITEM = -1;

    // Context menu commands.

    private static final int CREATE_MFILE = 100;
    private static final int DELETE_SEL = 101;
    private static final int DELETE_TO_HERE = 102;
    private static final int DELETE_ALL = 103;

    private static final String HISTORY_FILE_NAME = "history.m";
    private static final String NEWLINE = System.getProperty("line.separator");
    private static final String MY_NAME = sRes.getString("CommandHistory");
    private static final int HISTORY_SIZE = 20000;

    // Sole instance created as a static variable.
    private static CommandHistory sTheHistory = null;

    /**
     * Return the single instance of this class.
     *
     * @return the single instance of this class.
     */
    public static CommandHistory getInstance()
    {
        return sTheHistory;
    }

    /// Search the history list backwards, returning the ID of the last command
    /// that matches the specified prefix string.
    ///
    /// @param prefix string to search for.
    /// @param startID ID of element to start searching at or NO_ITEM to start
    /// searching at the end of the list.  See Note.
    /// @return ID of a command that matches or NO_ITEM if none found.
    ///
    /// Note:  Calling getPriorHistoryMatch with the ID returned as
    /// startID returns the next match upwards in the list.
    ///
    /// The history is searched backwards from startID, not including startID,
    /// and the search stops at the start of the list.  This way,
    /// repeatedly calling getPriorHistoryMatch will progressively work
    /// its way up the list.
    public static int getPriorHistoryMatch(String prefix, int startID)
    {
        if (sTheHistory == null) {
            new CommandHistory();
            return getPriorHistoryMatch(prefix, startID);
        }

        int id;
        // NO_ITEM starts the search from the last item. The item at startID itself is never
        // tested.
        if (startID == NO_ITEM) {
            id = sTheHistory.fHistoryList.getLastItem();
        } else {
            id = sTheHistory.fHistoryList.getPreviousItem(startID);
        }

        while (id != NO_ITEM) {
            String element = sTheHistory.fHistoryList.getItemString(id);
            // This is a case-sensitive prefix test. An element shorter than the prefix never
            // matches, and an empty prefix matches every element.
            if (element.regionMatches(false, 0, prefix, 0, prefix.length())) {
                break;
            }
            id = sTheHistory.fHistoryList.getPreviousItem(id);
        }

        return id;
    }

    /// Search the history list forwards, returning the ID of the first command
    /// that matches the specified prefix string.
    ///
    /// @param prefix string to search for.
    /// @param startID ID of element to start searching at; NO_ITEM finds
    /// nothing.  See Note.
    /// @return ID of a command that matches or NO_ITEM if none found.
    ///
    /// Note:  Calling getNextHistoryMatch with the ID returned as
    /// startID returns the next match downward in the list.
    ///
    /// The history is searched forwards from startID, not including startID.
    /// This way, repeatedly calling getNextHistoryMatch will progressively
    /// work its way down the list.
    public static int getNextHistoryMatch(String prefix, int startID)
    {
        if (sTheHistory == null) {
            new CommandHistory();
            return getNextHistoryMatch(prefix, startID);
        }

        int id;
        // Unlike getPriorHistoryMatch, NO_ITEM here ends the search at once instead of starting at
        // an end of the list.
        if (startID == NO_ITEM) {
            return NO_ITEM;
        } else {
            id = sTheHistory.fHistoryList.getNextItem(startID);
        }

        while (id != NO_ITEM) {
            String element = sTheHistory.fHistoryList.getItemString(id);
            if (element.regionMatches(false, 0, prefix, 0, prefix.length())) {
                break;
            }
            id = sTheHistory.fHistoryList.getNextItem(id);
        }

        return id;
    }


    /// Return the string in the command history at the specified element.
    ///
    /// @param element
    /// @return string of element.
    public static String getHistoryLine(int element)
    {
        if (sTheHistory == null) {
            new CommandHistory();
            return getHistoryLine(element);
        } else {
            return sTheHistory.fHistoryList.getItemString(element);
        }
    }

    //-------------------------------------------------------------------------

    private MWFrame fFrame;
    private HistoryList fHistoryList;

    private MWCommandCenter fCenter;

    /** True if this is the first time paint() has been called. */
    private boolean fFirstPaint;

    /** True if the currently executing code was inserted into the history by itself. */
    private boolean fSelfExecuting;

    //-------------------------------------------------------------------------

    /// Create a history window in the given frame.
    ///
    /// The frame may be null; the window is then not registered.
    public CommandHistory(MWFrame iFrame)
    {
        super();
        setLayout(new BorderLayout());
        setOpaque(false);

        fFrame = iFrame;
        // The frame may be null. In that case no resize listener is added and the window is not
        // registered.
        if (fFrame != null) {
            fFrame.addComponentListener(this);
        }
        fHistoryList = new HistoryList(this);

        add(fHistoryList, BorderLayout.CENTER);
        fHistoryList.addMouseListener(new HistoryListMouseAdapter(this));

        fHistoryList.setWholeItemSelect(true);
        fHistoryList.setWholeItemHilite(true);
        fHistoryList.setMultiSelection(true);
        fHistoryList.setFont(Prefs.getFontPref("GeneralFont", (new Font("Monospaced", Font.PLAIN, 10))));
        fHistoryList.addItemListener(new SelChangeListener());

        fCenter = new MWCommandCenter(this);
        fCenter.addCommand(-203, true, KeyEvent.VK_X);
        fCenter.addCommand(-204, true, KeyEvent.VK_C);
        fCenter.addCommand(-206, true, KeyEvent.VK_CLEAR);
        createContextMenu();
        loadHistory();
        Matlab.addListener(new QuitListener());
        Prefs.addListener(new FontChangeListener(), "GeneralFont");

        fFirstPaint = true;

        if (fFrame != null) {
            WindowRegistry.getRegistry().register(this);
        }

        // Lazy creators such as addLine and getPriorHistoryMatch call the constructor and then
        // call themselves again. They depend on this assignment, or they would recurse without
        // end.
        sTheHistory = this;

        enableSelectionDependentCommands();
    }

    /// Create a history window without a frame.
    public CommandHistory()
    {
        super();

        setLayout(new BorderLayout());
        setOpaque(false);

        fHistoryList = new HistoryList(this);

        add(fHistoryList, BorderLayout.CENTER);
        fHistoryList.addMouseListener(new HistoryListMouseAdapter(this));

        fHistoryList.setWholeItemSelect(true);
        fHistoryList.setWholeItemHilite(true);
        fHistoryList.setMultiSelection(true);
        fHistoryList.setImmediateClick(true);
        fHistoryList.setFont(Prefs.getFontPref("GeneralFont", (new Font("Monospaced", Font.PLAIN, 10))));
        fHistoryList.addItemListener(new SelChangeListener());
        fHistoryList.addComponentListener(this);

        fCenter = new MWCommandCenter(this);
        fCenter.addCommand(-203, true, KeyEvent.VK_X);
        fCenter.addCommand(-204, true, KeyEvent.VK_C);
        fCenter.addCommand(-206, true, KeyEvent.VK_CLEAR);

        createContextMenu();
        loadHistory();
        Matlab.addListener(new QuitListener());
        Prefs.addListener(new FontChangeListener(), "GeneralFont");

        // Lazy creators such as addLine and getPriorHistoryMatch call the constructor and then
        // call themselves again. They depend on this assignment, or they would recurse without
        // end.
        sTheHistory = this;

        // Both constructors set fFirstPaint, so the first paint() removes the placeholder.
        fFirstPaint = true;
        fSelfExecuting = false;

        enableSelectionDependentCommands();
    }

    /**
     * Main method for when the class is run as a stand-alone
     */
    public static void main(String args[])
    {
        // create the window only if there is no instance yet
        if (getInstance() == null) {
            try {
                MWFrame frame = new MWFrame(MY_NAME);
                frame.setSize(200, 300);
                CommandHistory history = new CommandHistory(frame);
                frame.add(history, BorderLayout.CENTER);
                frame.addWindowListener(new MWWindowHider(history));
                frame.addComponentListener(new MWWindowResizer(100, 100, true));
                frame.setVisible(true);
                frame.toBack();
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
    }

    //-------------------------------------------------------------------------
    // required by ComponentListener

    public void componentShown(ComponentEvent e)
    {
        fHistoryList.showBottom();
    }

    public void componentResized(ComponentEvent e)
    {
        // After a resize the last selected item is kept in view. With no selection the list
        // scrolls to its newest entry.
        if (fHistoryList.hasSelection()) {
            fHistoryList.showLastSelectedItem();
        } else {
            fHistoryList.showBottom();
        }
    }

    public void componentHidden(ComponentEvent e)
    {
    }

    public void componentMoved(ComponentEvent e)
    {
    }

    //-------------------------------------------------------------------------

    public void setEnabled(boolean flag)
    {
        super.setEnabled(flag);
        fHistoryList.setEnabled(flag);
    }

    public void update(Graphics g)
    {
        paint(g);
    }

    public void paint(Graphics g)
    {
        // On the first paint, remove the placeholder line
        // added by loadHistory.
        if (fFirstPaint) {
            // The flag is cleared before the removal so that repaints triggered by the removal do
            // not remove a second item.
            fFirstPaint = false;
            fHistoryList.showBottom();
            int id = fHistoryList.getLastItem();
            while (id != NO_ITEM && !"  ".equals(fHistoryList.getItemString(id)))
                id = fHistoryList.getPreviousItem(id);
            if (id != NO_ITEM)
                fHistoryList.remove(id);
        }

        super.paint(g);
    }

    //-------------------------------------------------------------------------

    /// Save the history and release the single instance.
    public static void quit()
    {
        if (sTheHistory != null) {
            // save the history before cleaning it up
            sTheHistory.saveHistory();
            sTheHistory = null;
        }
    }

    //-------------------------------------------------------------------------
    // from MWWindowOwner

    public int closeWindow()
    {
        return 0;
    }

    public void setActive(boolean active)
    {
        if (active)
            fHistoryList.requestFocus();
    }

    public String getShortName()
    {
        return MY_NAME;
    }

    public String getLongName()
    {
        return MY_NAME;
    }

    public MWCommandCenter getCommandCenter()
    {
        return fCenter;
    }

    public int desktopSaveAction()
    {
        return 1;
    }

    public void restoreState(DataInputStream in)
    { }

    public void saveState(DataOutputStream out)
    { }

    public String getSplayConstraint()
    {
        return "";
    }

    // from DTApplication
    public int getApplicationType()
    {
        return 0;
    }

    //-------------------------------------------------------------------------
    // required by MWCommandCenterOwner

    public MWMenuBar mergeMenus(MWMenuBar mb)
    {
        // add items to the edit menu

        for (int i = 0; i < mb.getMenuCount(); i++) {
            MWMenu m = mb.getMenu(i);
            if (m instanceof DTMenu) {
                DTMenu dm = (DTMenu) m;

                // The Edit menu is recognised by either resource label, with or without the
                // ampersand, and both get the two history items.
                if (dm.getLabel().equals(DTMenuBar.sRes.getString("menu.Edit")) ||
                    dm.getLabel().equals(DTMenuBar.sRes.getString("menu.EditNoAmpersand"))) {
                    dm.addMenuItem(fCenter, 910);
                    dm.addMenuItem(fCenter, 1060);
                }
            }
        }

        return mb;
    }

    //-------------------------------------------------------------------------

    private void doCut()
    {
        // The copy must happen before the clear, because clearing removes the selected items that
        // the copy reads.
        doCopy();
        doClear();
    }

    private void doCopy()
    {
        // put all of the selected items (one per line) into the clipboard

        String str = "";
        String[] commands = (String[]) fHistoryList.getSelectedObjects();
        for (int i = 0; i < commands.length; i++) {
            str += commands[i];
            if (i < commands.length - 1)
                str += "\n";
        }

        // An empty selection leaves the clipboard untouched. On Unix the text goes to the X
        // selection rather than the system clipboard.
        if (str.length() > 0) {
            if (PlatformInfo.isUnix()) {
                XSelection.setSelection(str);
            } else {
                StringSelection stringSel = new StringSelection(str);
                {
                    getToolkit().getSystemClipboard().setContents(stringSel, null);
                }
            }
        }
    }

    private void doClear()
    {
        // delete the selected items from the list

        int[] ids = fHistoryList.getSelectedIds();
        for (int i = 0; i < ids.length; i++)
            fHistoryList.remove(ids[i]);
    }

    private void doCreateMFile()
    {
        // open one untitled MATLAB editor document holding all selected items

        String str = "";
        String[] commands = (String[]) fHistoryList.getSelectedObjects();
        for (int i = 0; i < commands.length; i++) {
            str += commands[i];
            if (i < commands.length - 1)
                str += NEWLINE;
        }

        EditorApplication.newDocumentWithString(str);
    }

    private void doDeleteToHere()
    {
        // remove all items up to, but not including, the first selected item

        int sel = fHistoryList.getFirstSelectedItem();
        // Items are removed in list order until the first selected item is reached. The selected
        // item and everything after it stay.
        int[] itemIds = fHistoryList.getChildren(-1);
        for (int i = 0; i < itemIds.length; i++) {
            if (itemIds[i] == sel)
                break;
            fHistoryList.remove(itemIds[i]);
        }
    }

    public static void deleteAllHistory()
    {
        if (sTheHistory == null) {
            new CommandHistory();
        }
        sTheHistory.fHistoryList.removeAll();
    }

    private void doDeleteAll()
    {
        MWAlert alert = new MWAlert(getFrame(), MY_NAME, sRes.getString("AreYouSureDeleteEntireHistory"), MWAlert.BUTTONS_YESNO);
        // The list is cleared only on the confirming reply, and any other reply leaves the history
        // untouched.
        if (alert.getReply() == MWAlert.YES)
            fHistoryList.removeAll();
    }

    // select all items in the list

    private void doSelectAll()
    {
        int id = fHistoryList.getFirstItem();
        while (id != NO_ITEM) {
            fHistoryList.selectItem(id);
            id = fHistoryList.getNextItem();
        }
    }

    //-------------------------------------------------------------------------
    // required by MWCommandTarget

    public void doCommand(int command)
    {
        // A disabled command is ignored entirely, including the menu shortcuts bound in the
        // constructor.
        if (fCenter.getCommandEnabled(command)) {
            switch (command) {
                case -203:
                    doCut();
                    break;
                case -204:
                case 910:
                    doCopy();
                    break;
                case -206:
                    doClear();
                    break;
                case CREATE_MFILE:
                    doCreateMFile();
                    break;
                case DELETE_SEL:
                    doClear();
                    break;
                case DELETE_TO_HERE:
                    doDeleteToHere();
                    break;
                case DELETE_ALL:
                    doDeleteAll();
                    break;
                case 1060:
                    doSelectAll();
                    break;
                case 1502:
                    evalHistoryItems();
                default:
                    break;
            }

            // Enablement is recomputed after every enabled command, because cut, delete and
            // select-all change the selection.
            enableSelectionDependentCommands();
        }
    }

    //-------------------------------------------------------------------------
    // methods to access and change the list

    public static void addLine(String str)
    {
        // The string input to this method may contain 1 or more lines of
        // input from the MATLAB Command Window.  Break the string into
        // lines at CRs and LFs (different platforms have different line
        // ends!) and create one list entry per non-blank line.

        if (sTheHistory == null) {
            new CommandHistory();
            addLine(str);
            return;
        }

        // An empty string adds nothing and also leaves fSelfExecuting unchanged.
        if (str.equals("")) {
            // Ignore the \n that separates commands
            return;
        }

        int ichStart, ichEnd;
        int cch = str.length();
        // The loop splits on any CR/LF run, trims each piece and drops empty ones. For example,
        // "a=1\r\n\r\n  b=2 " adds "a=1" and "b=2".
        for (ichStart = 0; ichStart < cch; ichStart++) {
            ichEnd = ichStart;
            while (ichEnd < cch && (str.charAt(ichEnd) != '\n' && str.charAt(ichEnd) != '\r'))
                ichEnd++;

            String aString = str.substring(ichStart, ichEnd).trim();
            while (ichEnd < cch && (str.charAt(ichEnd) == '\n' || str.charAt(ichEnd) == '\r'))
                ichEnd++;
            // The value is one less than the next start because the for-loop increment adds one.
            ichStart = ichEnd - 1; // outer for-loop will inc to next char

            if (aString.length() > 0)
                sTheHistory.fHistoryList.add(new String(aString));
        }

        // When the history evaluates its own items, the next addLine neither scrolls to the bottom
        // nor keeps the flag. The user's scroll position survives the re-execution, and only the
        // first addLine after evalHistoryItems consumes the flag.
        if (!sTheHistory.fSelfExecuting)
            sTheHistory.fHistoryList.showBottom();
        else
            sTheHistory.fSelfExecuting = false;
    }

    private void evalHistoryItems()
    {
        String[] commands = (String[]) fHistoryList.getSelectedObjects();

        // join the selected commands into one string, one command per line
        String str = "";
        for (int i = 0; i < commands.length; i++)
            str += commands[i] + NEWLINE;

        // inform the evaluation routine that the history is executing itself
        fSelfExecuting = true;

        // and then execute them
        MatlabCommandWidget.executeCommand(str);
    }

    private File getHistoryFile()
    {
        File historyFile;

        historyFile = new File(Prefs.getPropertyDirectory(), HISTORY_FILE_NAME);

        return historyFile;
    }

    private void loadHistory()
    {
        File historyFile = getHistoryFile();

        if (historyFile.exists()) {
            try {
                RandomAccessFile rFile = new RandomAccessFile(historyFile, "r");
                boolean fileWasTruncated = false;
                byte[] fileContents;
                try {
                    long fileSize = rFile.length();

                    // Only the last HISTORY_SIZE bytes of a longer file are read, which drops the
                    // oldest commands. For example, a 25000-byte file is read from byte 5000, so the
                    // 20000 newest bytes are loaded.
                    if (fileSize > HISTORY_SIZE) {
                        rFile.seek(fileSize - HISTORY_SIZE);
                        fileWasTruncated = true;
                        fileSize = HISTORY_SIZE;
                    }

                    fileContents = new byte[(int) fileSize];

                    rFile.read(fileContents);
                } finally {
                    rFile.close();
                }

                int offset = 0;

                // After a truncating seek the buffer usually starts partway through a line.
                // Skipping the first run of non-break bytes and then the breaks that follow keeps
                // that partial line out of the list.
                if (fileWasTruncated) {
                    // advance the offset past the first newline so the first
                    // line won't be truncated
                    while (offset < fileContents.length &&
                           (! (fileContents[offset] == '\n' || fileContents[offset] == '\r'))
                            ) {
                        offset++;
                    }

                    while (offset < fileContents.length &&
                           (fileContents[offset] == '\n' || fileContents[offset] == '\r')
                            ) {
                        offset++;
                    }
                }

                int start = offset;

                // Each run of CR and LF bytes ends one entry, so "\r\n", "\n" and blank lines
                // between commands all count as one break. Bytes become strings through the
                // platform default charset.
                while (offset < fileContents.length) {
                    // eat up all chars except CRs or NLs
                    while (offset < fileContents.length &&
                           (! (fileContents[offset] == '\n' || fileContents[offset] == '\r'))
                            ) {
                        offset++;
                    }
                    fHistoryList.add(new String(fileContents, start, offset - start));

                    // eat up the CRs and/or NLs
                    while (offset < fileContents.length &&
                           ((fileContents[offset] == '\n' || fileContents[offset] == '\r'))
                            ) {
                        offset++;
                    }

                    start = offset;
                }
            }
            catch (Exception e) {
                // do nothing; we display the header line below either way.
            }
        }

        addStartingTagLine();

        // placeholder line, removed again by the first paint()
        fHistoryList.add("  ");
    }

    private void saveHistory()
    {
        File historyFile = getHistoryFile();
        int curItem;

        try {
            String itemString;
            // Every list item is written to a temporary file first, including the session
            // headers, each followed by the platform line separator. The old file is replaced
            // only after the write succeeds. Any I/O failure is swallowed.
            File tmpFile = File.createTempFile("history", ".tmp", historyFile.getParentFile());
            FileWriter fr = new FileWriter(tmpFile);
            boolean written = false;
            try {
                for (curItem = fHistoryList.getFirstItem(); curItem != NO_ITEM; curItem = fHistoryList.getNextItem()) {
                    itemString = fHistoryList.getItemString(curItem);
                    fr.write(itemString, 0, itemString.length());
                    fr.write(NEWLINE);
                }
                fr.close();
                written = true;
            } finally {
                if (!written) {
                    try {
                        fr.close();
                    } catch (Exception ignored) {
                    }
                    tmpFile.delete();
                }
            }
            historyFile.delete();
            tmpFile.renameTo(historyFile);
        }
        catch (Exception e) {
            // ignore write errors
        }
    }

    private void addStartingTagLine()
    {
        String startupDate = NativeMatlab.getHistoryDate();

        // The native date string is used as the header when it is non-empty. Otherwise a "%-- time
        // date --%" header is built from short local formats.
        if (startupDate == null || startupDate.equals("")) {
            Date now = new Date();

            DateFormat dateForm = DateFormat.getDateInstance(DateFormat.SHORT);
            dateForm.setTimeZone(TimeZone.getDefault());
            String dateNow = dateForm.format(now);

            DateFormat timeForm = DateFormat.getTimeInstance(DateFormat.SHORT);
            timeForm.setTimeZone(TimeZone.getDefault());
            String timeNow = timeForm.format(now);

            // pad a 7 character time with a leading space
            if (timeNow.length() == 7)
                timeNow = " " + timeNow;

            fHistoryList.add("%-- " + timeNow + " " + dateNow + " --%");
        } else {
            fHistoryList.add(startupDate);
        }
    }

    //-------------------------------------------------------------------------

    public void setFont(Font aFont)
    {
        super.setFont(aFont);
        fHistoryList.setFont(aFont);
        repaint();
    }

    //-------------------------------------------------------------------------

    private MWMenu fContextMenu;

    private void createContextMenu()
    {
        fContextMenu = new MWMenu(sRes.getString("CommandHistory"));

        // copy
        MWMenuItem menuItem = new MWMenuItem(sRes.getString("Copy"));
        getCommandCenter().addCommandSource(menuItem, -204);
        fContextMenu.add(menuItem);

        // evaluate selection
        menuItem = new MWMenuItem(sRes.getString("EvaluateSelection"));
        getCommandCenter().addCommandSource(menuItem, 1502);
        fContextMenu.add(menuItem);

        // create M-file
        menuItem = new MWMenuItem(sRes.getString("CreateMFile"));
        getCommandCenter().addCommandSource(menuItem, CREATE_MFILE);
        fContextMenu.add(menuItem);

        fContextMenu.addSeparator();

        // delete selection
        menuItem = new MWMenuItem(sRes.getString("DeleteSelection"));
        getCommandCenter().addCommandSource(menuItem, DELETE_SEL);
        fContextMenu.add(menuItem);

        // delete to selection
        menuItem = new MWMenuItem(sRes.getString("DeletetoSelection"));
        getCommandCenter().addCommandSource(menuItem, DELETE_TO_HERE);
        fContextMenu.add(menuItem);

        // delete all items
        menuItem = new MWMenuItem(sRes.getString("DeleteEntireHistory"));
        getCommandCenter().addCommandSource(menuItem, DELETE_ALL);
        fContextMenu.add(menuItem);

        fContextMenu.attachTo(this);
    }

    private void doContextMenu(MouseEvent e)
    {
        fContextMenu.show(this, e.getX(), e.getY());
    }

    private void enableSelectionDependentCommands()
    {
        // DELETE_ALL, -203 and -206 are not toggled here. Their enabled state comes from
        // elsewhere.
        boolean hasSelection = fHistoryList.hasSelection();
        getCommandCenter().setCommandEnabled(-204, hasSelection);
        getCommandCenter().setCommandEnabled(910, hasSelection);
        getCommandCenter().setCommandEnabled(1502, hasSelection);
        getCommandCenter().setCommandEnabled(132, hasSelection);
        // context menu
        getCommandCenter().setCommandEnabled(CREATE_MFILE, hasSelection);
        getCommandCenter().setCommandEnabled(DELETE_SEL, hasSelection);
        getCommandCenter().setCommandEnabled(DELETE_TO_HERE, hasSelection);
    }
}
