/*
 * Builds and shows a searchable, letter-by-letter help index in a panel that holds a search field
 * above a three-column listbox of entry, product and a hidden file column. An initial merge reads
 * master index files in the doc root for subindex lines naming per-product index files, and keeps
 * those whose product passes the filter. It then parses every listed file for entries that start
 * with one letter, building a sorted tree of entries that is flattened into indented listbox rows.
 * Merges run on a worker thread; starting a new one first sets fStopRequested and joins the old
 * one, and a queued event shows the finished listbox. Typing a different first letter re-merges
 * for that letter, typing within the same letter only moves the selection, and choosing a row
 * sends its file (or, for a heading, the next file below it) to the goto-location listener.
 */
package com.mathworks.ide.help;

import com.mathworks.mwt.MWLabel;
import com.mathworks.mwt.MWListbox;
import com.mathworks.mwt.MWPanel;
import com.mathworks.mwt.MWTextField;
import com.mathworks.mwt.MWUtils;
import com.mathworks.mwt.table.CellText;
import com.mathworks.mwt.table.Style;
import com.mathworks.mwt.table.Table;
import com.mathworks.mwt.table.TableData;
import com.mathworks.services.PrefEvent;
import com.mathworks.services.PrefListener;
import com.mathworks.util.PlatformInfo;
import com.mathworks.util.QueueEvent;
import com.mathworks.util.StringUtils;

import java.awt.BorderLayout;
import java.awt.Cursor;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.PopupMenu;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.Vector;

// To do:
//  - How efficient is merging across so many mwdocindex[xx].xml files every time?

public class Index extends MWPanel {
    /**
     * Holds the search label and field; it also gets the wait cursor during a merge.
     */
    private MWPanel fNorthPanel;
    /**
     * Message shown in the center instead of the listbox while merging or when there is nothing to
     * show; showText replaces it each time.
     */
    private MWLabel fWaitMsgLabel;

    /**
     * -1 while the message label fills the center, 0 once ContentsQueueEvent has put the listbox
     * there; showText and dispatch use it to know which component to remove.
     */
    private int fCurrentIndexList = -1;
    /**
     * Lowercase letter the listbox currently holds entries for; a key release whose first letter
     * differs from it starts a new merge.
     */
    private char fCurrentIndexLetter;
    private boolean fIndexListsInitialized = false;
    private ProductFilterPanel fProductFilterPanel;
    private MergeIndexFilesThread fMergeIndexFilesThread;
    /**
     * Row last selected by searching or clicking; starts at the ABORT_PARSING sentinel and is
     * reset to it at the start of each merge.
     */
    private int fCurrentSelectedItem = ABORT_PARSING;
    private boolean fEntriesAdded; // set once entries have been added from the current index file

    /**
     * Doc root of the current index; stays null until the first initial merge sets it, which is
     * why loadData merges only once.
     */
    private String fDocRoot = null;
    /**
     * When true, every product's index file is kept; otherwise only products selected in
     * HelpPrefs.
     */
    private boolean fSearchAllProducts;
    private MWListbox fIndexListbox;
    private IndexListPopupMenu fIndexListPopupMenu;
    /**
     * Cleared by searchTree around its own select call, so the item listener does not open a page
     * for a selection made by typing.
     */
    private boolean fSendToBrowser = true;
    private IndexTextField fSearchField;
    /**
     * IndexFileObject list gathered from the master files on an initial merge and reused by later
     * per-letter merges.
     */
    private Vector fIndexFileList;
    /**
     * Row counter: during parsing it counts inserted entries to size the table, then it is reset
     * and used as the next row index while rows are written.
     */
    private int fNextID;

    /**
     * -2 serves both as the parse-abort return code and as the no-selection sentinel compared
     * against listbox selection results.
     */
    private static final int ABORT_PARSING = -2;
    /**
     * Set by mergeIndexFiles to make the running merge stop at its next check; volatile so the
     * worker thread sees the write.
     */
    private volatile boolean fStopRequested = false;

    /**
     * Single listener, replaced by each add call, told after every merge run that reaches
     * doMergeIndexFiles, whether it completed or was stopped.
     */
    private ActionListener fDataFinishedLoadingListener;

    /**
     * Receives the page to open; while it is null, selections open nothing.
     */
    private SendFileToBrowserListener fGotoLocationListener;

    // The index entry objects in the following vector represent all the
    // Index entries. They can have hierarchical relationships between
    // them. The indented entries in the displayed listbox correspond
    // to entries with parent objects.
    private Vector fIndexEntryList = new Vector();

    //============ Start of subclass definitions. ===================

    //
    // Objects of this class comprise the entries added to the
    // fIndexEntryList vector. This enables entries to be children
    // of other entries.
    //
    private class IndexEntryObject {

        private String fEntryName; // what we actually want to display 
        private String fProductName;
        private String fFileName;

        /**
         * Parent in the tree, or null for a root entry; buildIndexFromFile walks up through it
         * when it meets a closing tag.
         */
        private IndexEntryObject fParentEntryObj;
        /**
         * Children, kept in sorted order by insertIndexEntryObject except same-name roots of the
         * first index file, which are appended; emptied once written to the listbox.
         */
        private Vector fChildrenList = new Vector();

        /**
         * 0 for a unique name; entries with the same name and a file are numbered 1, 2, 3 and
         * shown with a bracketed suffix.
         */
        private int fDuplicateNumber;
        /**
         * Row this entry was written to, set by addEntryObjectToListbox.
         */
        private int fListboxRow = -1;

        // This is a String that can be prepended to the beginning of an Index
        // entry to let the user know that it actually began with one or more
        // symbols (like ',' or '&') that was removed so that proper alphabetical
        // ordering could take place.
        private String fLeadingSymbol = ""; // $NON-NLS-1$ 

        /** Construct an IndexEntryObject with the specified Index entry name
         *  and file name. If the beginsWithLetter parameter is <code>true</code>,
         *  then include the entry name as typed. Otherwise strip off leading
         *  symbols, punctuation, spaces, etc., from the beginning of the entry
         *  name.
         *
         *  @param entryName      the name of the Index entry which will be displayed
         *                          in the Index listbox.
         *  @param productName    the product the entry belongs to.
         *  @param filename       the name of the file that this Index entry refers to.
         *  @param parentEntryObj parent object (if exists) otherwise <code>null</code>
         *  @param beginsWithLetter indicate whether the entry name begins with a letter
         ***/
        public IndexEntryObject(String entryName, String productName, String filename,
                IndexEntryObject parentEntryObj, boolean beginsWithLetter) {

            // Scans from the second character to the first letter. Example: ",foo" gives leading
            // symbol "," and name "foo"; a name with no letter at all, such as "&&", becomes an
            // empty name with the whole text as its leading symbol.
            if (!beginsWithLetter && !isCharALetter(entryName, 0)) {
                int leadingSymbolEnd = 1;
                while (leadingSymbolEnd < entryName.length()) {
                    if (isCharALetter(entryName, leadingSymbolEnd)) {
                        break;
                    }
                    leadingSymbolEnd++;
                }
                fEntryName = entryName.substring(leadingSymbolEnd);
                fLeadingSymbol = entryName.substring(0, leadingSymbolEnd);
            } else {
                fEntryName = entryName;
            }

            fProductName = productName;
            fFileName = filename;
            fParentEntryObj = parentEntryObj;
        }

        /**
         * Appends without sorting; called only for a same-name root in the first index file, while
         * sorted child insertion goes through insertIndexEntryObject on getChildren.
         */
        public void addChild(IndexEntryObject child) {
            fChildrenList.addElement(child);
        }

        public String getEntryName() {
            return fEntryName;
        }

        public String getLeadingSymbol() {
            return fLeadingSymbol;
        }

        public void setEntryName(String n) {
            fEntryName = n;
        }

        public int getDuplicateNumber() {
            return fDuplicateNumber;
        }

        public void setDuplicateNumber(int n) {
            fDuplicateNumber = n;
        }

        public int getListboxRow() {
            return fListboxRow;
        }

        public void setListboxRow(int n) {
            fListboxRow = n;
        }

        public String getFileName() {
            return fFileName;
        }

        public void setFileName(String n) {
            fFileName = n;
        }

        public String getProductName() {
            return fProductName;
        }

        /**
         * Returns the live vector, so callers that insert into it change this entry's children.
         */
        public Vector getChildren() {
            return fChildrenList;
        }

        public IndexEntryObject getParentEntryObj() {
            return fParentEntryObj;
        }
    }

    /**
     * Opens the page for a selection the user makes; the flag check skips selections made by
     * searchTree.
     */
    private class IndexListItemListener implements ItemListener {
        public void itemStateChanged(ItemEvent ie) {
            if (fSendToBrowser) {
                // If fSendToBrowser is set to false here, then the
                // item is automatically set during searching.
                getItemAndSendToBrowser();
            }
        }
    }

    /**
     * Context menu with one item that adds the files of the selected rows to the favorites.
     */
    public static class IndexListPopupMenu extends PopupMenu {
        private Index index;

        public IndexListPopupMenu(Index i) {
            index = i;
            add(HelpBrowser.sRes.getString("icecontainer.addtofavorites")); // $NON-NLS-1$
            addActionListener(
                    new ActionListener() {
                        public void actionPerformed(ActionEvent ae) {
                            String actionCommand = ae.getActionCommand();
                            if (actionCommand.equals(HelpBrowser.sRes.getString("icecontainer.addtofavorites"))) { // $NON-NLS-1$
                                // Reads the hidden file column of each selected row; a heading row
                                // has no file, so the row just below it is used unless the heading
                                // is the last row. Only one row down is tried, unlike
                                // sendSelectedFileToBrowser, which keeps going.
                                int [] selectedItems = index.fIndexListbox.getSelectedIndexes();

                                for (int i=0; i<selectedItems.length; i++) {
                                    String link = index.fIndexListbox.getItem(selectedItems[i], 2);
                                    int selectedRow = selectedItems[i];
                                    link = link.trim();

                                    if (link.equals("") && // $NON-NLS-1$
                                        selectedRow != (index.fIndexListbox.getItemCount() - 1)) // $NON-NLS-1$
                                    {
                                        link = index.fIndexListbox.getItem(selectedRow + 1, 2);
                                    }

                                    // Stores the doc root joined by a slash to the relative path
                                    // from the file column, e.g. /doc and techdoc/ref/plot.html
                                    // give /doc/techdoc/ref/plot.html.
                                    Favorites.addFavorite(index.fDocRoot + "/" + link); // $NON-NLS-1$
                                }
                            }
                        }
                    }
                    );
        }
    }

    /**
     * Search field: Enter opens the selected entry, and each key release either re-merges or
     * searches.
     */
    private static class IndexTextField extends MWTextField {
        private Index index;

        public IndexTextField(Index index) {
            super();
            this.index = index;
            addKeyListener(new MyKeyListener(this));
            addActionListener(new MyActionListener());
        }

        class MyActionListener implements ActionListener {
            public MyActionListener() {}
            public void actionPerformed(ActionEvent ae) {
                index.sendSelectedFileToBrowser();
            }
        }

        static class MyKeyListener extends KeyAdapter {
            private IndexTextField textField;

            public MyKeyListener(IndexTextField t) {
                super();
                textField = t;
            }

            /**
             * Runs on every key release, including keys that do not change the text, and an empty
             * field counts as 'a'. Example: with 'a' loaded, typing "p" merges the p entries;
             * typing "pl" then only searches, since the first letter is still p.
             */
            public void keyReleased(KeyEvent ke) {
                char newLetter = 'a'; //$NON-NLS-1$
                if ( textField.getText().length() > 0 ) {
                    newLetter =
                        (textField.getText().toLowerCase()).charAt(0);
		}

		// If letter is different than current index letter
		// merge Index lists again. Otherwise just search
		// Index list.
		// The first letter must be entered to populate the
		// Index list panel.
		if (newLetter != textField.index.fCurrentIndexLetter) {
		    // Non-initial merge: the file list is reused and the doc root argument is ignored, so
		    // only the letter changes.
		    textField.index.
			mergeIndexFiles(HelpPrefs.getDocRoot(), newLetter, false);
                } else {
                    textField.index.searchTree(textField.getText());
                }
	    }
        }
    }

    /**
     * Checks for the popup trigger on both press and release because AWT platforms differ in which
     * event carries it; pages open on press under Unix and on release elsewhere.
     */
    private static class IndexListMouseListener extends MouseAdapter {
        private Index index;

        public IndexListMouseListener(Index i) {
            super();
            index = i;
        }

        public void mouseReleased(MouseEvent me) {
            if (me.isPopupTrigger()) {
                showPopupMenu(me);
            }
            // Send item to browser.
            if (!PlatformInfo.isUnix()) {
                sendItemToBrowser(me);
            }
        }

        public void mousePressed(MouseEvent me) {
            if (me.isPopupTrigger()) {
                showPopupMenu(me);
            } else if (PlatformInfo.isUnix()) {
                // Send item to browser.
                sendItemToBrowser(me);
            }
        }

        /**
         * The trigger test repeats the callers' check, so calling this for an event that is not a
         * trigger shows nothing.
         */
        private void showPopupMenu(MouseEvent me) {
            MWListbox lb = (MWListbox) me.getSource();
            if (me.isPopupTrigger()) {
                index.fIndexListPopupMenu.show(lb, me.getX(), me.getY());
            }
        }

        private void sendItemToBrowser(MouseEvent me) {
            index.getItemAndSendToBrowser();
        }
    }

    /**
     * Worker that runs one merge; fMergeIndexFilesThread tracks the latest, and mergeIndexFiles
     * joins the previous one before creating the next.
     */
    private static class MergeIndexFilesThread extends Thread {
        private char fLetter;
        private boolean fDocRootChanged;
        private Index index;
        private boolean fInitialMerge;

        MergeIndexFilesThread(Index index, char letter, boolean docRootChanged, boolean initialMerge) {
            super();
            this.index = index;
            fLetter = letter;
            fDocRootChanged = docRootChanged;
            fInitialMerge = initialMerge;
            // Clears the stop flag for this run; the constructor runs after mergeIndexFiles has
            // joined any older thread, so that thread has already acted on the request.
            index.fStopRequested = false;
        }

        public void run() {
            // Recorded before parsing, so key releases during the merge compare against the letter
            // being loaded.
            index.fCurrentIndexLetter = fLetter;
            // Only an initial merge rebuilds the file list: first from mwdocindex.xml, then from
            // every other mwdocindex*.xml or r12docindex*.xml file in the doc root, skipping the
            // base r12docindex.xml as well.
            if (fInitialMerge) {
                index.fIndexFileList.removeAllElements();
                index.getIndexFilesFromMasterFile(index.fDocRoot+HelpBrowser.fSeparator+"mwdocindex.xml"); // $NON-NLS-1$
                String [] fileList = (new File(index.fDocRoot)).list();
                if (fileList != null) {
                    for (int i = 0; i < fileList.length; i++) {
                        String filename = fileList[i];
                        File newFile = new File(index.fDocRoot, filename);
                        if ((filename.startsWith("mwdocindex") || filename.startsWith("r12docindex")) && filename.endsWith(".xml") && newFile.isFile() && !filename.equals("mwdocindex.xml") && !filename.equals("r12docindex.xml")){ // $NON-NLS-1$  // $NON-NLS-1$  // $NON-NLS-1$
                            index.getIndexFilesFromMasterFile(newFile.getAbsolutePath());
                        }
                    }
                }

                // With no files, the message takes the center and the finished listener is not
                // called.
                if (index.fIndexFileList.size() == 0) {
                    String message = HelpBrowser.sRes.getString("index.no_indexfiles"); // $NON-NLS-1$
                    index.showText(message);
                    return;
                }
            }
            // Letter merges reuse the file list built by the last initial merge.
            int status = index.doMergeIndexFiles(fLetter, fDocRootChanged);

            // Status -2 means a newer merge asked this one to stop, so the listbox is neither
            // shown nor searched.
            if (status == 0) {
                QueueEvent.postQueueEvent(new ContentsQueueEvent(index));
                index.searchTree(index.fSearchField.getText());
            }

            // Reached after both completed and stopped merges.
            if (index.fDataFinishedLoadingListener != null) {
                index.fDataFinishedLoadingListener.actionPerformed(new ActionEvent(this, 0, "")); // $NON-NLS-1$
            }
        }
    }

    /**
     * Queued by the worker after a completed merge; dispatch swaps the message label for the
     * listbox if the label is showing and marks the listbox as shown.
     */
    private static class ContentsQueueEvent extends QueueEvent {
        private Index index;

        ContentsQueueEvent(Index index) {
            super();
            this.index = index;
        }

        public void dispatch() {
            if (index.fCurrentIndexList == -1) {
                index.remove(index.fWaitMsgLabel);
                index.add(index.fIndexListbox, "Center"); // $NON-NLS-1$
            }

            index.fCurrentIndexList = 0;
            index.fIndexListbox.repaint();

            index.validate();
        }
    }

    //============== End of subclass definitions. =================

    public Index() {
        super();
        fIndexFileList = new Vector();
        fSearchAllProducts = HelpPrefs.areAllProductsSelected();
        // fDocRoot is still null from its initializer here, so this block builds the whole panel
        // on every construction.
        if (fDocRoot == null) {
            setLayout(new BorderLayout());
            fNorthPanel = new MWPanel(new BorderLayout(5,5));
            fNorthPanel.setInsets(new Insets(5, 0, 5, 0));

            fSearchField = new IndexTextField(this);
            fSearchField.setName("Index Search Field"); // $NON-NLS-1$

            fNorthPanel.add(new MWLabel(HelpBrowser.sRes.getString("index.searchfor")), "North"); // $NON-NLS-1$
            fNorthPanel.add(fSearchField, "Center"); // $NON-NLS-1$
            add(fNorthPanel, "North"); // $NON-NLS-1$

            // Stays disabled until a merge fills the listbox; doMergeIndexFiles enables it.
            fSearchField.setEnabled(false);

            invalidate();
            validate();

            // Three columns: entry text, product, and a file column kept at width 0 so it is
            // hidden but still readable through getItem.
            fIndexListbox = new MWListbox();
            fIndexListbox.setName("Index"); // $NON-NLS-1$
            fIndexListbox.setColumnCount(3);
            fIndexListbox.getColumnOptions().setHeaderVisible(true);
            fIndexListbox.getColumnOptions().setResizable(true);
            fIndexListbox.setResizeZeroWidthColumns(false);
            fIndexListbox.setMultiSelection(false);
            fIndexListbox.setEditable(false);

            MouseListener contextMenuListener = new IndexListMouseListener(this);

            fIndexListbox.addMouseListener(contextMenuListener);

            ItemListener itemListener = new IndexListItemListener();
            fIndexListbox.addItemListener(itemListener);

            // Column 0 strings are drawn by MyCellText, which shortens text that does not fit.
            fIndexListbox.registerCellType(String.class, new MyCellText(this, fIndexListbox));
            fIndexListbox.setContextTriggerAware(true);   

            int [] columnWidths = new int[3];
            columnWidths[0] = 150;
            columnWidths[1] = 200;
            columnWidths[2] = 0;

            String [] headers =
                    new String[] {
                        "A", // $NON-NLS-1$; this is the default letter
                        HelpBrowser.sRes.getString("index.product_header"), // $NON-NLS-1$
                        "Filename" // $NON-NLS-1$
            }; // $NON-NLS-1$
            fIndexListbox.setHeaders(headers);

            fIndexListbox.setColumnWidth(0, columnWidths[0]);
            fIndexListbox.setColumnWidth(1, columnWidths[1]);
            fIndexListbox.setAutoExpandColumn(1);
            fIndexListbox.setColumnWidth(2, columnWidths[2]);

            fIndexListPopupMenu = new IndexListPopupMenu(this);
            fIndexListPopupMenu.setName("Index Popup Menu"); // $NON-NLS-1$
            fIndexListbox.add(fIndexListPopupMenu);

            // Product column style with a left margin of 10, applied both to the column and to its
            // cells.
            Style colStyle = new Style(384);
            Insets i = colStyle.getMargins();
            i.left = 10;
            colStyle.setMargins(i);
            colStyle.setHAlignment(0);
            fIndexListbox.setColumnStyle(1, colStyle);
            fIndexListbox.setCellStyle(-1, 1, colStyle);
            // Fonts follow the help font preferences through HelpPrefsListener.
            HelpPrefs.addFontListeners(new HelpPrefsListener());
        }
    }

    /**
     * Only the first call merges, since that merge sets fDocRoot; later calls just record the
     * product choice for the next initial merge.
     */
    public void loadData(boolean showAllProducts) {
        fSearchAllProducts = showAllProducts;
        if (fDocRoot == null) {
            mergeIndexFiles(HelpPrefs.getDocRoot(), 'a', true); // $NON-NLS-1$
        }
    }

    /**
     * Always starts an initial merge from letter a, rebuilding the file list even when the root is
     * unchanged.
     */
    public void resetDocRoot(String docroot) {
        mergeIndexFiles(docroot, 'a', true); // $NON-NLS-1$
    }

    /**
     * Adds an IndexFileObject for each subindex line of one master file whose target exists and
     * whose product passes the filter; a missing master file is reported on standard output, and
     * read errors end the scan without a message.
     */
    private void getIndexFilesFromMasterFile(String filename) {
        File newFile;

        newFile = new File(filename);
        if (!newFile.exists()) {
            System.out.println(filename + " does not exist."); // $NON-NLS-1$
            return;
        }

        // open master index file (xml)
        BufferedReader br = null;
        try {
            FileReader fr = new FileReader(filename);
            br = new BufferedReader(fr);
        } catch (FileNotFoundException e) {
        }

        if (br != null) {
            StringBuffer indexFileBuf = new StringBuffer();
            try {
                String line = null;
                while ((line = br.readLine()) != null) {
                    // the only lines we care about are <subindex target="xxx" product="xxx"></subindex>
                    line = line.trim();
                    // Example line: <subindex target="techdoc/idx.xml" product="Foo"></subindex>.
                    // The start skips past =" and the end is the next quote, giving
                    // techdoc/idx.xml, which is joined to fDocRoot.
                    if (line.startsWith("<subindex target=")) { // $NON-NLS-1$
                        int index = line.indexOf("="); // $NON-NLS-1$
                        index += 2;
                        int index2 = line.indexOf("\"", index+1); // $NON-NLS-1$
                        if (index2 == -1) {
                            index2 = line.length();
                        }
                        indexFileBuf.append(fDocRoot); // $NON-NLS-1$
                        indexFileBuf.append("/"); // $NON-NLS-1$
                        indexFileBuf.append(line.substring(index, index2));
                        String indexFilePath = StringUtils.fromJavaPath(indexFileBuf.toString());
                        indexFileBuf.setLength(0);
                        File indexFile = new File(indexFilePath);

                        if (indexFile.exists()) {
                            // The product starts 9 characters past product=, skipping product=",
                            // and ends two characters before </subindex>, dropping the closing
                            // quote and >. With the example this gives Foo; without a closing tag
                            // the rest of the line is taken.
                            index = line.indexOf("product=", index2+1); // $NON-NLS-1$
                            index += 9;  // skip past product="
                            index2 = line.indexOf("</subindex>", index+1); // $NON-NLS-1$
                            if (index2 == -1) {
                                index2 = line.length();
                            } else {
                                index2 -= 2;
                            }
                            String prodName = line.substring(index, index2);
                            String prodNameClone = prodName;   

                            // Products named "MATLAB - ..." are filtered as MATLAB.
                            if (prodNameClone.startsWith("MATLAB -")) { // $NON-NLS-1$
                                prodNameClone = "MATLAB"; // $NON-NLS-1$
                            }
			    
                            // Skip products that are filtered out.
                            if (fSearchAllProducts || HelpPrefs.isProductSelected(prodNameClone)) {
								IndexFileObject indexFileObject =
									new IndexFileObject(indexFile, prodName);
								// The full product name is kept for display; only the filter check
								// uses the shortened name.
								fIndexFileList.addElement(indexFileObject);
                            }
                        }
                    }
                }
                br.close();
            } catch (IOException e) {
            }
        }
    }

    /**
     * Puts a message in the center: removes the listbox if it is showing, otherwise the old
     * message label, and marks the message as showing with -1.
     */
    private void showText(String message) {
        if (fCurrentIndexList != -1) {
            remove(fIndexListbox);
        } else
            if (fWaitMsgLabel != null) {
                remove(fWaitMsgLabel);
            }
        fCurrentIndexList = -1;
        fWaitMsgLabel = new MWLabel(message, 1);
        fWaitMsgLabel.setFont(new Font("Dialog", Font.BOLD, 10)); // $NON-NLS-1$

        add(fWaitMsgLabel, "Center"); // $NON-NLS-1$
        invalidate();
        validate();
    }

    /**
     * Set on the children too, so the cursor shows over the field and the listbox as well as the
     * panel.
     */
    private void setWaitCursor(boolean on) {
        Cursor newCursor;
        if (on) {
            newCursor = Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR);
        } else {
            newCursor = Cursor.getDefaultCursor();
        }
        setCursor(newCursor);
        fNorthPanel.setCursor(newCursor);
        fIndexListbox.setCursor(newCursor);
        fSearchField.setCursor(newCursor);
    }

    /**
     * Starts a merge on a new worker thread. For an initial merge it also records the doc root,
     * requires it to be a non-empty directory and shows a progress message; when the root fails,
     * it shows an error message and starts no thread.
     */
    private void mergeIndexFiles(String docRoot, char letter, boolean initialMerge) {
	// if another thread is already running, stop it first
	if (fMergeIndexFilesThread != null) {
            if (fMergeIndexFilesThread.isAlive()) {
		fStopRequested = true;
		try {
                    // Joins on the caller's thread, so the caller waits until the old merge
                    // reaches a stop check and returns.
                    fMergeIndexFilesThread.join();
		} catch (InterruptedException e) {
		}
	    }
	}

        boolean docRootChanged = false;
        if (initialMerge) {
            fSearchField.setEnabled(false);
            // docRootChanged is true when the root differs from the one last merged.
            if ((fDocRoot == null) || !fDocRoot.equals(docRoot)) {
                fDocRoot = docRoot;
                docRootChanged = true;
            }

            if ((docRoot == null) || docRoot.equals("")) { // $NON-NLS-1$
                String message = HelpBrowser.sRes.getString("index.docroot_not_set"); // $NON-NLS-1$
                showText(message);
                return;
            } else if (!(new File(docRoot)).isDirectory()) {
                String message = HelpBrowser.getMessage(new Object [] {docRoot}, HelpBrowser.sInvalidDocroot);
                showText(message);
                return;
            }
            String message = HelpBrowser.sRes.getString("index.merging_progress"); // $NON-NLS-1$
            showText(message);
            // Cleared so that the search after the merge selects the first row.
            fSearchField.setText("");
        }

        fMergeIndexFilesThread =
                new MergeIndexFilesThread(this, letter, docRootChanged, initialMerge);
        fMergeIndexFilesThread.start();
    }
	
	// Return 0 to indicate success.
	// Return -2 to indicate that parsing should be stopped (used in conjunction
	// with the fStopRequested flag).
	private int doMergeIndexFiles(char letter, boolean docRootChanged) {
        // Starts from an empty listbox and tree each time; only entries for the one letter are
        // loaded.
        fIndexListbox.removeAllItems();
        fIndexEntryList.removeAllElements();
        fCurrentSelectedItem = ABORT_PARSING;

        setWaitCursor(true);

        // The header is the uppercase letter, or the symbol header when the letter is not a
        // letter.
        String header = (new Character(letter)).toString().toUpperCase();
        if (!isCharALetter(letter)) {
            header = HelpBrowser.sRes.getString("index.symbol_header"); // $NON-NLS-1$
        }
        String [] headers =
                new String[] {header,
                HelpBrowser.sRes.getString("index.product_header"), // $NON-NLS-1$
                "Filename"
        };

        fIndexListbox.setHeaders(headers);
        // fNextID now counts parsed entries, giving the row count used to size the table.
        fNextID = 0;

        for (int i = 0; i < fIndexFileList.size(); i++) {
            // Reset per file, so the early-stop and trimming rules in buildIndexFromFile apply
            // only after that file's first entry is found.
            fEntriesAdded = false;
			
            IndexFileObject indexFileObject = (IndexFileObject)fIndexFileList.elementAt(i);

            // i==0 marks the first file in the list, whose root entries are appended in file
            // order; later files go through sorted insertion.
            buildIndex(letter, indexFileObject.getIndexFile(), indexFileObject.getProductName(), i==0);
	    // Only a stop request ends the merge here; a -2 from buildIndexFromFile ends just that one
	    // file.
	    if (fStopRequested) {
		return ABORT_PARSING;
	    }
        }

	TableData tableData = fIndexListbox.getData();

        // Suspend change notification while the listbox is being filled.
	try {
            // The table height is set from the parsed count before rows are written with
            // notification suspended; the finally block resumes notification even when a stop
            // request returns early.
            tableData.setHeight(fNextID);
            int oldNextID = fNextID;

	    tableData.suspendDataChangedNotification();

            // fNextID is reused as the next row index while the tree is flattened.
            fNextID = 0;
            for (int i = 0; i < fIndexEntryList.size(); i++) {
                addEntryObjectToListbox(
                (IndexEntryObject)fIndexEntryList.elementAt(i), 0);

                if (fStopRequested) {
                    return ABORT_PARSING;
                }
            }

            // Shrinks the table when fewer rows were written than were counted during parsing.
            if (oldNextID > fNextID) {
                tableData.setHeight(fNextID);
            }
        } finally {
	    tableData.resumeDataChangedNotification(true);
        }
        // The tree is dropped after flattening, so the listbox alone holds the data;
        // addEntryObjectToListbox has already emptied each child list.
        fIndexEntryList.removeAllElements();

        System.gc();

        fSearchField.setEnabled(true);

        fIndexListsInitialized = true;

        setWaitCursor(false);

        return 0;
    }

    /**
     * Writes one entry and then its children depth first, each level indented by five more spaces;
     * searchTree and getItemAndSendToBrowser use the leading spaces to tell children from roots.
     */
    private void addEntryObjectToListbox(IndexEntryObject entryObj, int depthNum) {
        String [] indexEntry = new String[3];

        String depthString = ""; // $NON-NLS-1$
        for (int depth = 0; depth < depthNum; depth++) {
            depthString = depthString + "     "; // $NON-NLS-1$
        }

        // The indent comes before the leading symbol. Example: depth 1, symbol ",", name "foo" and
        // duplicate 2 give "     ,foo [2]".
        String temp = depthString += entryObj.getLeadingSymbol();
        String name = entryObj.getEntryName();
        int dupeNumber = entryObj.getDuplicateNumber();
        if (dupeNumber > 0) {
            name += " ["+String.valueOf(dupeNumber)+"]"; // $NON-NLS-1$ $NON-NLS-2$
        }
        indexEntry[0] = temp + name;
        indexEntry[1] = entryObj.getProductName();
        indexEntry[2] = entryObj.getFileName();

        entryObj.setListboxRow(fNextID);
        fIndexListbox.setCellData(fNextID, 0, indexEntry[0]);

        // The product is left blank for entries with no file, such as headings.
        if (!indexEntry[2].equals("")) {// $NON-NLS-1$
            fIndexListbox.setCellData(fNextID, 1, indexEntry[1]);
        }

        fIndexListbox.setCellData(fNextID, 2, indexEntry[2]);
        fNextID++;

        Vector children = entryObj.getChildren();
        for (int i = 0; i < children.size(); i++) {
            addEntryObjectToListbox((IndexEntryObject)children.elementAt(i), depthNum+1);
        }

        // Children are cleared once written, releasing the tree as it is flattened.
        children.removeAllElements();
    }

    /**
     * Keeps one listener; a second call replaces the first.
     */
    public void addDataFinishedLoadingListener(ActionListener listener) {
        fDataFinishedLoadingListener = listener;
    }

    public void addGotoLocationListener(SendFileToBrowserListener listener) {
        fGotoLocationListener = listener;
    }

    /**
     * Reads one product index file, passing down the file's own directory, from which entry
     * targets are made relative. A file that cannot be opened is skipped, and the parse result is
     * not checked here.
     */
    public void buildIndex(char letter, File index, String productName, boolean atLastIndexFile) {
        // open the product index file (xml)
        BufferedReader br = null;
        try {
            br = new BufferedReader(new FileReader(index));
        } catch (FileNotFoundException e) {
        }

        if (br != null) {
            try {
                buildIndexFromFile(letter, br, productName, index.getParent(), null, atLastIndexFile, false);
                br.close();
            } catch (IOException e) {
            }
        }
    }

    // Return 0 to indicate success
    // Return -2 (ABORT_PARSING) to indicate that parsing should be stopped.
    private int buildIndexFromFile(char letter, BufferedReader br, String productName,
            String docRoot, IndexEntryObject parentEntryObj, boolean atLastIndexFile, boolean mapKeyEntryFound) {

        // Parses lines from the reader into the entry tree for one letter. With a null parent it
        // looks for top-level entries, and each open entry recursively reads the following lines
        // from the same reader with that entry as parent. A recursive call returns only at end of
        // file or with -2, so closing tags are handled by moving parentEntryObj up rather than by
        // returning.
        try {
            String line = null;
            // Backslashes become slashes so the path matches fDocRoot after the same replacement
            // in addLineToIndexList.
            docRoot = docRoot.replace('\\', '/'); // $NON-NLS-1$ $NON-NLS-2$
            boolean hasNonLetterChars = false;

            // A letter argument that is not a letter means the symbol index is being built.
            if (!isCharALetter(letter)) {
                hasNonLetterChars = true;
            }
            IndexEntryObject newEntryObj = parentEntryObj;
            while ((line = br.readLine()) != null) {
                boolean includeLine = false;
                boolean parseLine = false;

                // Until this file has yielded an entry, lines are not trimmed and other lines are
                // ignored, so only lines that start with <indexitem at column 0 are considered.
                if (fEntriesAdded) {
                    line = line.trim();
                }

                if (line.startsWith("<indexitem")) { // $NON-NLS-1$
                    if (parentEntryObj == null) {
                        // Search through all the Index entries in this document
                        // for entries that begin with the desired letter.
                        int index = line.indexOf('>') + 1;
                        int index2 = line.indexOf("</indexitem"); // $NON-NLS-1$
                        if (index2 == -1) {
                            index2 = line.length();
                        }
                        // c is the first character of the entry text, lowercased.
                        if (index > 0 && index < line.length()){
			    char c = (line.toLowerCase()).charAt(index);
                            // Example: while loading p, a top-level entry starting with q that
                            // follows added p entries ends this file; -2 propagates up through the
                            // recursion and buildIndex ignores it, so the next file is parsed.
                            if (fEntriesAdded && isCharALetter(c) &&
				(c != letter) &&
                                (!hasNonLetterChars)) {
			        // If not initial loading and the entry found
			        // does not match the desired letter, then stop
			        // since the entries are alphabetized.
			        return ABORT_PARSING;
                            }
			    
                            // if the first character of the entry is
                            // not a letter, search for the first letter instead.
                            if (!isCharALetter(c)) {
                                // For an entry such as "'plot", c ends at p, so it files under p.
                                // The loop reads charAt(index) before advancing, so its first pass
                                // rereads the same character.
                                while ((index < index2) && !isCharALetter(c)) {
                                    c = (line.toLowerCase()).charAt(index++);
                                }
                            }
			    
			    // if doing the symbol Index, check if there is any letter
			    // and if found, stop loading since here only symbols are
			    // possible. Otherwise let the line be processed below.
			    if (hasNonLetterChars) {
				if (isCharALetter(c)) {
				    return ABORT_PARSING;
				} else {
				    
				    parseLine = true;
				}
                            }
			    else if (c != letter) {
				// This may be a child Index entry.
				// If the beginning of a file was reached,
				// just process it as normal and add
				// it as a root entry. Otherwise, make a
				// generic entry so that an Index entry
				// that does not begin with the current
				// letter can later be added as a child
				// of this entry.
				if (!fEntriesAdded) {
				    // Before any entry is found, the line is simply skipped.
				    parseLine = false;
				} else {
				    // Placeholder with the whole line as name and no file; it is not added to
				    // fIndexEntryList but becomes the parent for the recursive call below.
				    String entryName = line;
				    newEntryObj =
                                    new IndexEntryObject(entryName, productName, "", parentEntryObj, true); // $NON-NLS-1$
                            parseLine = false;
                            includeLine = true;
                        }
			    } else {
                                                   // same letter
				parseLine = true;
			    }
			}
                    } else if (fEntriesAdded) {
                        // Nested <indexitem> lines under an open entry are parsed whatever letter
                        // they start with.
                        parseLine = true;
                    }
		    
		    if (parseLine) {
                        includeLine = true;
                        if (fStopRequested) {
                            return ABORT_PARSING;
                        }

                        // May return null for an item with no text; the recursive call then treats
                        // the following lines as top-level.
                        newEntryObj = addLineToIndexList(letter, line, parentEntryObj,
							 docRoot, atLastIndexFile,
							 productName, hasNonLetterChars);
                    }
                } else if (fEntriesAdded && (line.length() > 0)){
                    // Make all non-empty lines that do not begin with a <indexitem>
                    // tag be children of the previous entry. 
                    includeLine = true;
                }

                // Lines that do not close on the same line open a nested level, which the
                // recursive call reads.
                if (includeLine) {
                    if(!((line.endsWith("</indexitem>"))) &&  // $NON-NLS-1$
                       (buildIndexFromFile(letter, br, productName, docRoot,
                                           newEntryObj, atLastIndexFile, mapKeyEntryFound) == ABORT_PARSING))
                    {
                        return ABORT_PARSING;
                    }

                    // A lone closing tag moves this call's parent one level up, so later lines
                    // attach to the grandparent.
                    if (line.equals("</indexitem>")) { // $NON-NLS-1$
                        if (parentEntryObj != null) {
                            parentEntryObj = parentEntryObj.getParentEntryObj();
                        } 
                    }
                }
            }
        } catch (IOException e) {}

        return 0;   // success
    }

    /**
     * Turns one <indexitem> line into an entry and places it in the tree. Example: <indexitem
     * target="ref/plot.html">plot</indexitem> read from /doc/techdoc with fDocRoot /doc gives name
     * plot and file techdoc/ref/plot.html.
     */
    private IndexEntryObject addLineToIndexList(char letter, String line, IndexEntryObject parentEntryObj,
            String docRoot, boolean atLastIndexFile,
            String productName, boolean hasNonLetterChars) {
        String filename = ""; // $NON-NLS-1$
        int index = line.indexOf(">") + 1; // $NON-NLS-1$
        int index2 = line.indexOf("</indexitem");  // $NON-NLS-1$
        if (index2 == -1) {
            index2 = line.length();
        }
        // Null for an item with no text between > and the closing tag.
        if (index2 <= index) {
            return null;
        }

        String entryName = line.substring(index, index2);

        index = line.indexOf("target=");

        if (index != -1) {
            String temp = ""; // $NON-NLS-1$
            // +8 skips target=", and the end stops one before the next >, dropping the closing
            // quote.
            index += 8;
            index2 = line.indexOf(">", index) - 1; // $NON-NLS-1$
            String newFilename = line.substring(index, index2);
            if (!newFilename.startsWith("http://")) { // $NON-NLS-1$
                // Make the path relative to the doc root.
                if (docRoot.startsWith(fDocRoot.replace('\\', '/'))) { // $NON-NLS-1$ $NON-NLS-2$
                    docRoot = docRoot.substring(fDocRoot.length()+1);
                }
                temp = docRoot+"/"; // $NON-NLS-1$
            }
            filename = temp + newFilename;
        }
        // Set even for items without a target, which become headings with an empty file.
        fEntriesAdded = true;

        // Now we have an IndexEntryObject with all the relevant data we need to
        // squirrel away for sorting, later access, etc. It also keeps track of
        // its parent (if there is one).
        IndexEntryObject indexEntry =
                new IndexEntryObject(entryName, productName, filename, parentEntryObj, hasNonLetterChars);

        String entryNameLower = ((indexEntry).getEntryName()).toLowerCase();
        // For roots, the first file (atLastIndexFile) appends in file order and makes a root whose
        // name equals the previous root's, ignoring case, a child of it; other files use sorted
        // insertion.
        if (parentEntryObj == null) {
            if (!atLastIndexFile) {
                return insertIndexEntryObject(fIndexEntryList, indexEntry, entryNameLower);
            }
            if (fIndexEntryList.size() > 0) {
                IndexEntryObject compareEntryObj =
                        (IndexEntryObject)fIndexEntryList.lastElement();
                String compareString = (compareEntryObj.getEntryName()).toLowerCase();
                if (compareString.compareTo(entryNameLower) == 0) {
                    compareEntryObj.addChild(indexEntry);
                    // Counted like any other entry, since it still gets its own row.
                    fNextID++;
                    return indexEntry;
                }
            }
            fIndexEntryList.addElement(indexEntry);
            fNextID++;
            return indexEntry;
        }
        // Children go into their parent's child vector in sorted order.
        return insertIndexEntryObject(parentEntryObj.getChildren(), indexEntry, entryNameLower);
    }

    /**
     * Inserts into a vector sorted by lowercase name, scanning linearly for the first name not
     * less than the new one. For equal names it moves to the last of the run: a new entry without
     * a file returns that existing entry instead, so its children merge under it, while one with a
     * file is numbered. Example: an existing plot (0) becomes 1, and the new plot gets 2 and is
     * inserted right after it.
     */
    private IndexEntryObject insertIndexEntryObject(Vector entryObjects, IndexEntryObject parentObj, String parentObjNameLower) {
        IndexEntryObject compareEntryObj = null;
        String compareString;
        int compareResult = -200;
        for (int i = 0; i < entryObjects.size(); i++) {
            compareEntryObj = (IndexEntryObject)entryObjects.elementAt(i);

            compareString = (compareEntryObj.getEntryName()).toLowerCase();
            // compareTo is case-sensitive, so both sides are lowercased before comparing.
            if ((compareResult = compareString.compareTo(parentObjNameLower)) >= 0) {
                if (compareResult == 0) { // has same name
                    boolean lastDuplicateObj = false;
                    while (!lastDuplicateObj && (i + 1 < entryObjects.size())) {
                        IndexEntryObject dupeCompareEntryObj =
                                (IndexEntryObject)entryObjects.elementAt(i + 1);
                        if (((dupeCompareEntryObj.getEntryName())
                                .toLowerCase()).compareTo(parentObjNameLower) == 0) {
                            compareEntryObj = dupeCompareEntryObj;
                            i++;
                        } else {
                            lastDuplicateObj = true;
                        }
                    }
		    
                    // If parent object's file name is empty then this is a parent
                    // entry and shouldn't get a duplicate number.
                    if ((parentObj.getFileName()).equals("")) // $NON-NLS-1$
                    {
                        // The incoming heading is discarded; the caller keeps the returned
                        // existing entry as the parent for the lines that follow.
                        return compareEntryObj;
                    }
                    int dupeNumber = compareEntryObj.getDuplicateNumber();
                    if (dupeNumber == 0) {
                        compareEntryObj.setDuplicateNumber(1);
                        dupeNumber = 1;
                    }
                    parentObj.setDuplicateNumber((dupeNumber + 1));
                    i++;
                }
                // The count feeds the table height set in doMergeIndexFiles.
                fNextID++;
                entryObjects.insertElementAt(parentObj, i);
                return parentObj;
            }
        }
        // No name sorts at or after the new one, so it goes last.
        fNextID++;
        entryObjects.addElement(parentObj);
        return parentObj;
    }

    /**
     * Lowercases the whole string before taking the character at the given index.
     */
    private boolean isCharALetter(String wholeString, int index) {
        return(isCharALetter((wholeString.toLowerCase()).charAt(index)));
    }

    private boolean isCharALetter(char c) {
        return (Character.isLetter(c));
    }

    /**
     * Called from the preference listener; validate lays the panel out again for the new font.
     */
    private void setIndexFonts() {
        fIndexListbox.setFont(HelpFontPrefs.getHelpNavigatorFont());
        validate();
    }

    /**
     * Sends the selected row's file, or for a heading the first file found in the rows below it.
     * Example: a heading at row 4 with no file and row 5 holding techdoc/ref/plot.html opens
     * fDocRoot/techdoc/ref/plot.html.
     */
    private void sendSelectedFileToBrowser() {
        int selItem = fIndexListbox.getSelectedIndex();
        if (selItem != ABORT_PARSING) {
            String fn = fIndexListbox.getItem(selItem, 2);
            int i = 1;
            while (fn.equals("") && // $NON-NLS-1$
                    ((selItem + i) < fIndexListbox.getItemCount())) // $NON-NLS-1$
            {
                fn = fIndexListbox.getItem((selItem + i++), 2);
            }
            if (fGotoLocationListener != null) {
                fGotoLocationListener.gotoLocation(new SendFileToBrowserEvent(fDocRoot+"/"+fn, true)); // $NON-NLS-1$
            }
        }
    }

    /**
     * Selects the top-level row matching the typed prefix, or else the nearest preceding top-level
     * row; an empty query selects row 0.
     */
    private void searchTree(String name) {
        boolean found = false;
        int index = ABORT_PARSING;
        String newName = name.toLowerCase();

        if (newName.length() != 0) {
            newName = newName.toLowerCase();
            int prevRow = 0;
            // Rows starting with five spaces are children and are skipped, as are rows shorter
            // than the query.
            for (int i = 0; i < fIndexListbox.getItemCount(); i++) {
                String item = fIndexListbox.getItem(i, 0);
                if ((item != null) &&
                        !item.startsWith("     ") && // $NON-NLS-1$
                        (item.length() >= newName.length()))// $NON-NLS-1$
                {
                    int j = 0;
                    // For a letter index, leading symbols are skipped, so "'plot" matches the
                    // query plot; the symbol index compares from the first character.
                    if (isCharALetter(fCurrentIndexLetter)) {
                        while ((j < item.length()) && !isCharALetter(item, j)) {
                            j++;
                        }
                    }
                    // Example: with rows pie, plot and polar, the query pl selects plot; with
                    // query pm, plot sorts before pm and polar after it, so plot, the last smaller
                    // row, is selected.
                    if (((j + newName.length()) <= item.length()) &&
			    item.substring(j, (j + newName.length())).equalsIgnoreCase(newName)) { // $NON-NLS-1$
                        index = i;
                        found = true;
                        break;
                    } else {
                        if (item.compareTo(newName) > 0) {
                            found = true;
                            index = prevRow;
                            break;
                        } else {
                            prevRow = i;
                        }
                    }
                }
            }
        } else {
            index = 0;
            found = true;
        }

        // With no match and no larger row, the selection stays unchanged.
        if (found && (index != ABORT_PARSING)) {
            // The flag is cleared only around select, so the item listener ignores this selection.
            fSendToBrowser = false;
            fIndexListbox.select(index, 0);
            fSendToBrowser = true;
            fIndexListbox.setFirstRow(index);
            fCurrentSelectedItem = index;
        }
        // Scrolls back to the first column whether or not a row was found.
        fIndexListbox.setFirstColumn(0);
    }

    // called from a parent object if a filter change was made
    public void filterChanged(boolean searchAll) {
        // The new filter takes effect only through a full initial merge, because products are
        // filtered when the file list is built.
        fSearchAllProducts = searchAll;
	mergeIndexFiles(HelpPrefs.getDocRoot(), 'a', true); // $NON-NLS-1$
    }

    /**
     * For an indented row it walks up to the nearest unindented row, puts that text in the search
     * field and records it, but the page sent comes from the row actually selected.
     */
    private void getItemAndSendToBrowser() {
	int firstSel = fIndexListbox.getFirstSelectedRow();
	if (firstSel != ABORT_PARSING) {
            int item = firstSel;
            // If the user clicked on an item in the listbox that
            // is indented, back up to its parent entry.
            if (firstSel > 0) {
                // Checks for four leading spaces, which the five-space child indent always has.
                while ((fIndexListbox.getItem(item)).startsWith("    ")) { // $NON-NLS-1$
                    item--;
                }
            }
            fSearchField.setText(fIndexListbox.getItem(item));
            sendSelectedFileToBrowser();
            fCurrentSelectedItem = item;
        }
    }

    /**
     * Refreshes the listbox font when the navigator font or the desktop-font switch changes, or
     * when the general font changes while the desktop font is in use; only events of type 1 are
     * handled.
     */
    private class HelpPrefsListener implements PrefListener {
        public void prefChanged(PrefEvent prefEvent) {
            if (prefEvent.getEventType() == 1) {
                String prefKey = prefEvent.getPrefKey();
                if (prefKey.equals("HelpNavigatorFont") || // $NON-NLS-1$
                        prefKey.equals("HelpUseDesktopFont")) // $NON-NLS-1$
                {
                    setIndexFonts();
                } else if (prefKey.equals("GeneralFont") && // $NON-NLS-1$
                        HelpFontPrefs.getUseDesktopFont())
                {
                    setIndexFonts();
                }
            }
        }
    }

    /**
     * Renders column 0 strings shortened by MWUtils.shortenString to the cell width less the right
     * margin, so long indented entries fit their cell; other cells render unchanged.
     */
    private static class MyCellText extends CellText {
        private Index index;

        public MyCellText(Index i, Table l) {
            super(l);
            index = i;
        }

        public void render(Graphics g,
                int row,
                int col,
                Rectangle bounds,
                Object value,
                Style style,
                boolean selected)
        {

            if ((col == 0) && (value instanceof String) && (value != null)) {
                g.setFont(style.getFont());

                value = MWUtils.shortenString((String)value,
                g.getFontMetrics(),
                bounds.width - style.getMargins().right);
            }

            super.render(g, row, col, bounds, value, style, selected);
        }
    }

    /**
     * Pairs a product index file with the product name read from its subindex line.
     */
    private class IndexFileObject {
        private File fIndexFile;
        private String fProdName;

        public IndexFileObject(File file, String prodName) {
            fIndexFile = file;
            fProdName = prodName;
        }

        public File getIndexFile() {
            return fIndexFile;
        }

        public String getProductName() {
            return fProdName;
        }
    }
}
