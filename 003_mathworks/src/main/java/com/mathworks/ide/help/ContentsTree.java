/*
 * Builds a lazily expanded table-of-contents tree for the help navigator from XML-like toc files
 * under a documentation root. Two lists share item IDs: the visible fContentsList holds only the
 * rows currently shown, and fHiddenList keeps five strings per item (0 label, 1 docroot-relative
 * target, 2 anchor, 3 toc file still to be parsed, 4 icon path). A LoadDataThread parses the root
 * toc and any extra toc files, then posts a ContentsQueueEvent that swaps the wait label for the
 * list and notifies the finished-loading listener. Expanding a row copies its children from the
 * hidden list, or parses its pending toc file first. A SyncContentsTreeThread finds the row for
 * the page shown in the browser through fSyncLookupTable, then expands its ancestors and selects
 * it. Both threads check a stop flag, and callers set that flag and join the thread before
 * starting a replacement.
 */
package com.mathworks.ide.help;

import com.mathworks.jmi.Matlab;
import com.mathworks.mwt.MWImageResource;
import com.mathworks.mwt.MWLabel;
import com.mathworks.mwt.MWPanel;
import com.mathworks.mwt.MWTList;
import com.mathworks.mwt.MWTListEvent;
import com.mathworks.mwt.MWTListListener;
import com.mathworks.mwt.MWTextField;
import com.mathworks.services.PrefEvent;
import com.mathworks.services.PrefListener;
import com.mathworks.util.PlatformInfo;
import com.mathworks.util.QueueEvent;
import com.mathworks.util.StringUtils;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Font;
import java.awt.Image;
import java.awt.PopupMenu;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.Vector;

public class ContentsTree extends MWPanel {

    /**
     * Visible tree. Rows are added only for top-level items and for children of expanded items, so
     * it can hold fewer items than fHiddenList.
     */
    private MWTList fContentsList;
    /**
     * Data model with the same IDs as fContentsList. It is never added to the panel, and each item
     * carries five string columns read with getItemString(id, 0..4).
     */
    private MWTList fHiddenList = new MWTList(false, true, 5);
    private PopupMenu fContentsListPopupMenu;
    /**
     * Next ID to hand out, shared by both lists. clearLists resets it to 0, and the checks for
     * fNextID == 0 in parseContentsFile depend on that reset.
     */
    private int fNextID;
    private Image fBookIcon;
    private Image fMissingIcon;
    /**
     * LoadDataThread.run replaces this value at its start, either with the preference value or
     * with the fallback help directory. parseContentsFile and the sync thread use its length to
     * turn absolute paths into docroot-relative ones.
     */
    private String fDocRoot;
    private MWTextField fSearchField;
    private String fSearchString = "";
    private MWPanel fNorthPanel;
    /**
     * SyncLookupTableElement entries that map a target's first two path segments to an item ID.
     * Only the first item seen for each directory is recorded.
     */
    private Vector fSyncLookupTable = new Vector();
    /**
     * verifyDocument refuses to sync while this is false.
     */
    private boolean fIsShowing = false;

    private SyncContentsTreeThread fSyncThread;
    private LoadDataThread fLoadDataThread;
    private boolean fSearchAllProducts = HelpPrefs.areAllProductsSelected();
    private boolean fAnyProductsSelected;
    /**
     * Set by stopLoadContentsThread and cleared by the LoadDataThread constructor.
     * parseContentsFile checks it on entry and before adding each item.
     */
    private boolean fStopRequested;
    /**
     * Set by stopSyncing and cleared by the SyncContentsTreeThread constructor. The sync loops
     * poll it between steps.
     */
    private boolean fSyncStopRequested;
    private MWLabel fWaitMsgLabel;
    /**
     * Only one listener is kept. A second add replaces the first one.
     */
    private ActionListener fDataFinishedLoadingListener;

    private SendFileToBrowserListener fGotoLocationListener;

    /**
     * Sets up icons, the list and its listeners. The list is put on the panel later, by removeData
     * or ContentsQueueEvent.dispatch.
     */
    public ContentsTree() {
        setLayout(new BorderLayout());

        // The path starts with "$toolbox", so getImageName turns it into the root from
        // matlabRoot() followed by "/toolbox/matlab/icons/book_mat.gif".
        fBookIcon = loadMyImage(getImageName(null, "$toolbox/matlab/icons/book_mat.gif"));
        fMissingIcon = loadMyImage("/com/mathworks/mwt/resources/help.gif");

        fContentsList = new MWTList(true, true);
        fContentsList.setWholeItemSelect(true);
        fContentsList.setDrawColumnLines(false);
        fContentsList.addMWTListListener(new fContentsListMWTListListener());
        fContentsList.addMouseListener(new ContentsListMouseListener(this));
        fContentsList.addItemListener(new HitListItemListener());
        fContentsList.addKeyListener(new HitListKeyListener(this));
        fContentsListPopupMenu = new ContentsListPopupMenu(this);
        fContentsList.add(fContentsListPopupMenu);
        fContentsList.setName("Contents");
        setFont();
        HelpPrefs.addFontListeners(new HelpPrefsListener());
    }

    /**
     * Passing true for showTempMessage shows the loading label until the load thread posts its
     * queue event.
     */
    public void loadData(boolean productsSelection, boolean isAnyProductsSelected, boolean newDocRoot) {
        removeAndLoadNewData(true, productsSelection, isAnyProductsSelected, newDocRoot);
    }

    /**
     * Paths beginning with "$toolbox" become absolute under matlabRoot(). Other paths that do not
     * exist as given are resolved against matlabRootPath, which callers set to the toc file's
     * directory. When matlabRootPath is null, a non-toolbox path is returned unchanged.
     */
    private String getImageName(String matlabRootPath, String path) {
        if (path.startsWith("$toolbox")) {
            path = (Matlab.matlabRoot() + path.replace('$', '/'));
        } else {
            if (matlabRootPath != null) {
                File file = new File(path);
                if (!file.exists()) {
                    path = matlabRootPath + "/" + path;
                }
            }
        }
        return path;
    }

    private Image loadMyImage(String uri) {
        MWImageResource rsrc = new MWImageResource(uri);
        return rsrc.getImage();
    }

    /**
     * Always reloads with docRootChanged true, so the first entry is selected and sent to the
     * browser once the root toc is parsed.
     */
    public void resetDocRoot(String newDocRoot, boolean anyProductsSelected) {
        fDocRoot = newDocRoot;
        fAnyProductsSelected = anyProductsSelected;
        removeAndLoadNewData(false, fSearchAllProducts, fAnyProductsSelected, true);
    }

    /**
     * The reload counts as a doc-root change only when the any-products-selected flag flipped.
     * That flag decides whether the first entry gets selected after loading.
     */
    public void filterChanged(boolean searchAllProducts, boolean isAnyProductsSelected) {
        boolean docRootChanged = false;
        if (fAnyProductsSelected != isAnyProductsSelected) {
            docRootChanged = true;
        }
        removeAndLoadNewData(false, searchAllProducts, isAnyProductsSelected, docRootChanged);
    }

    /**
     * The running load thread is stopped and joined before the lists are cleared, because that
     * thread writes to the same lists and lookup table.
     */
    private void removeAndLoadNewData(boolean showTempMessage, boolean searchAllProducts, boolean isAnyProductsSelected, boolean docRootChanged) {
        stopLoadContentsThread();
        fSearchAllProducts = searchAllProducts;
        fAnyProductsSelected = isAnyProductsSelected;

        removeData(showTempMessage);

        // With a valid doc root but no products selected, an alert row is added first. An empty
        // five-column row with the same ID goes into the hidden list, so lookups on that ID
        // succeed and fNextID moves past it. The sync thread skips this first top-level child when
        // fAnyProductsSelected is false.
        if (HelpUtils.isDocrootValid() && !isAnyProductsSelected) {
            fContentsList.add(-1, fNextID, HelpBrowser.sRes.getString("contents.no_products_selected"),
                loadMyImage("/com/mathworks/mwt/resources/alerticon.gif"), false);
            if (docRootChanged) {
                fContentsList.selectItem(fNextID);
            }
            String[] itemData = {"", "", "", "", ""};
            fHiddenList.add(-1, fNextID++, itemData, null, false);
        }

        // The new thread's constructor clears fStopRequested. The old thread has already been
        // joined, so the flag cannot be reset under it.
        fLoadDataThread = new LoadDataThread(this, docRootChanged);
        fLoadDataThread.start();
    }

    /**
     * Either shows the loading label in place of the list, or puts the list back.
     * ContentsQueueEvent later swaps the label out only when it is the panel's first component.
     */
    private void removeData(boolean showTempMessage) {
        if (showTempMessage) {
            this.removeAll();
            clearLists();
            fWaitMsgLabel = new MWLabel(HelpBrowser.sRes.getString("contents.loading_contents"), 1);
            fWaitMsgLabel.setFont(new Font("Dialog", Font.BOLD, 10));
            add(fWaitMsgLabel, BorderLayout.CENTER);
        } else {
            this.removeAll();
            clearLists();
            add(fContentsList, BorderLayout.CENTER);
        }
        invalidate();
        this.validate();
    }

    /**
     * Resetting fNextID to 0 makes the first item of the next load have ID 0. selectFirstEntry and
     * the fNextID == 0 checks rely on this.
     */
    private void clearLists() {
        fContentsList.removeAll();
        fHiddenList.removeAll();
        fSyncLookupTable.removeAllElements();
        fNextID = 0;
    }

    /**
     * Blocks the caller until the load thread returns. The thread notices the flag at the next
     * item it adds or the next file it opens. An interrupted join is ignored, and the caller goes
     * on anyway.
     */
    private void stopLoadContentsThread() {
        if ((fLoadDataThread != null) && fLoadDataThread.isAlive()) {
            fStopRequested = true;
            try {
                fLoadDataThread.join();
            } catch (InterruptedException e) {
            }
        }
    }

    private void initContentsTree(boolean addMatlab) {
    }

    /**
     * Selects the item with ID 0 whenever the list has any row. The browser is told only when
     * sendSelectedFileToBrowser is true.
     */
    public void selectFirstEntry(boolean sendSelectedFileToBrowser) {
        if (fContentsList.getFirstItem() != -1) {
            fContentsList.selectItem(0);
        }

        if (sendSelectedFileToBrowser) {
            sendSelectedFileToBrowser();
        }
    }

    public void setIsShowing(boolean isShowing) {
        fIsShowing = isShowing;
    }

    /**
     * Called from the load thread when no toc file can be found. In that case the thread returns
     * before posting the queue event.
     */
    private void showError(String msg) {
        MWLabel errorText = new MWLabel(msg, 1);
        errorText.setFont(new Font("Dialog", Font.BOLD, 10));
        // The message takes the place of the wait label or the list, which would cover it.
        removeAll();
        add(errorText, BorderLayout.CENTER);
        this.validate();
    }

    /**
     * Also run by HelpPrefsListener when a font preference changes.
     */
    private void setFont() {
        fContentsList.setFont(HelpFontPrefs.getHelpNavigatorFont());
        validate();
    }

    /**
     * Reads filename line by line, with one tag per line, and adds items under parentId (-1 is the
     * root). With linkFileToItem, only the first tocitem is added: it is linked in the lookup
     * table, keeps filename in column 3 for later expansion, and parsing stops. skippingProlog
     * drops the first tocitem, which stands for the parent that already exists. addOnlyToTree puts
     * items at this call's top level into the visible list. selectFirstEntry selects item 0 as
     * soon as it exists.
     */
    public void parseContentsFile(String filename, int parentId,
                                  boolean linkFileToItem,
                                  boolean skippingProlog,
                                  boolean addOnlyToTree,
                                  boolean selectFirstEntry) {
        if ((fLoadDataThread != null) && fLoadDataThread.isAlive() && fStopRequested) {
            return;
        }

        int initialParentId = parentId;
        File file = new File(filename);
        // The toc file's directory with forward slashes. It is used to resolve image paths and to
        // build targets relative to the doc root.
        String filePath = file.getParent().replace('\\', '/');

        if (!file.exists()) {
            return;
        }

        BufferedReader br = null;
        String line = null;
        try {
            br = new BufferedReader(new FileReader(filename));
        } catch (FileNotFoundException e) {
        }

        if (br != null) {
            try {
                String[] thingsToAdd = new String[5];
                // Stays true until the first tocitem is met. It only matters when skippingProlog
                // is set.
                boolean firstTocItemJustLogged = true;
                while ((line = br.readLine()) != null) {
                    line = line.trim();
                    String tag = "<tocitem>";
                    String switchTag = "<tocitem target";
                    String subtocString = "<subtoc location";
                    String endTag = "</tocitem";
                    int index;
                    int index2;
                    int index3;
                    if (line.startsWith(tag) || line.startsWith(switchTag)) {
                        // when skipping the prolog, the first <tocitem> is not added
                        if (skippingProlog && firstTocItemJustLogged) {
                            firstTocItemJustLogged = false;
                        } else {
                            // The label is the text between the first '>' and "</tocitem", or up
                            // to the end of the line. For example, <tocitem
                            // target="a/b.html#x">Intro</tocitem> gives "Intro".
                            index = line.indexOf(">") + 1;
                            index2 = line.indexOf(endTag);
                            if (index2 == -1) {
                                index2 = line.length();
                            }
                            thingsToAdd[0] = line.substring(index, index2);
                            String icon = "";
                            if (line.startsWith(switchTag)) {
                                // index skips past target=" and index2 is the quote before '>'.
                                // With an image attribute, as in target="a.html" image="i.gif">,
                                // index2 moves back to imageStart - 2, the closing quote of the
                                // target, and the icon runs from imageStart + 7 to the old end,
                                // giving "i.gif".
                                index = line.indexOf("target=") + 8;
                                index2 = line.indexOf(">", index) - 1;
                                int imageStart = line.indexOf("image=", index);
                                if (imageStart > -1) {
                                    int tempEnd = index2;
                                    index2 = imageStart - 2;
                                    index3 = imageStart + 7;
                                    icon = getImageName(filePath, line.substring(index3, tempEnd));
                                }
                                String targetFile = (line.substring(index, index2));
                                String docrootEtc = "";

                                // if external, don't prefix the path
                                if (!(targetFile.startsWith("http://"))) {
                                    // The anchor is split off into column 2. "a/b.html#x" stores
                                    // "#x", and the target becomes "a/b.html".
                                    int pound = targetFile.indexOf('#');
                                    if (pound > -1) {
                                        thingsToAdd[2] = targetFile.substring(pound, targetFile.length());
                                        targetFile = targetFile.substring(0, pound);
                                    } else {
                                        thingsToAdd[2] = "";
                                    }

                                    // Prefixes the toc directory relative to the doc root. With
                                    // fDocRoot "/doc" and filePath "/doc/toolbox/sig", the prefix
                                    // is "toolbox/sig/", so column 1 becomes
                                    // "toolbox/sig/a/b.html". A toc file in the doc root itself
                                    // gets no prefix.
                                    if (filePath.length() > fDocRoot.length()) {
                                        docrootEtc = filePath.substring(fDocRoot.length() + 1) + "/";
                                    }
                                } else {
                                    thingsToAdd[2] = "";
                                }
                                thingsToAdd[1] = docrootEtc + targetFile;

                                thingsToAdd[4] = icon;

                            } else {
                                // Items without a target keep empty target, anchor and icon
                                // columns. expandMe later shows them with the book or missing
                                // icon.
                                thingsToAdd[1] = "";
                                thingsToAdd[2] = "";
                                thingsToAdd[4] = "";
                            }

                            // check the stopRequested flag before adding an item to the tree
                            if (fStopRequested && (fLoadDataThread != null) && fLoadDataThread.isAlive()) {
                                br.close();
                                return;
                            }

                            // The parent is marked as having children in both lists before the new
                            // item is attached to it.
                            fContentsList.setItemKiddable(parentId, true);

                            fHiddenList.setItemKiddable(parentId, true);
                            fHiddenList.setItemTwisted(parentId, true);

                            // Only items directly under this call's starting parent are shown
                            // right away. Deeper items stay in the hidden list until expandMe
                            // copies them.
                            if ((parentId == initialParentId) && addOnlyToTree) {
                                // An item with this exact label gets the alert icon instead of its
                                // own.
                                if (!(thingsToAdd[0].equals("Documentation Not Found"))) {
                                    Image img = null;
                                    if (!icon.equals("")) {
                                        img = loadMyImage(icon);
                                    }
                                    fContentsList.add(parentId, fNextID, thingsToAdd[0], img, false);
                                } else {
                                    fContentsList.add(parentId, fNextID, thingsToAdd[0],
                                        loadMyImage("/com/mathworks/mwt/resources/alerticon.gif"), false);
                                }
                            }

                            // Linked mode: the item's directory prefix goes into the lookup table,
                            // unless it is already there. Then the code reads ahead for any nested
                            // tocitem or subtoc to decide whether the item can be expanded, and
                            // stops reading the file.
                            if (linkFileToItem) {
                                //add to lookup table
                                String tempHtmlPath = getDirectoryForLookupTable(thingsToAdd[1]);
                                if (!isDirectoryInTable(tempHtmlPath)) {
                                    addToSyncLookupTable(tempHtmlPath, fNextID);
                                }
                                // store the toc file name so the item can be expanded later
                                thingsToAdd[3] = filename;
                                fHiddenList.add(parentId, fNextID, thingsToAdd, null, false);

                                if (selectFirstEntry && (fNextID == 0)) {
                                    selectFirstEntry(true);
                                }

                                // If nothing nested follows, column 3 is cleared so that expandMe
                                // will not parse this file again for an item that has no children.
                                boolean childOfCurrent = false;
                                while ((line = br.readLine()) != null) {
                                    line = line.trim();
                                    if (line.startsWith("<tocitem") || line.startsWith("<subtoc")
                                        ) {
                                        childOfCurrent = true;
                                        fContentsList.setItemKiddable(fNextID, true);

                                        // top level items without an icon get the book icon
                                        if ((parentId == -1) &&
                                            (fContentsList.getIcon(fNextID) == null)) {
                                            fContentsList.setItemIcon(fNextID, fBookIcon);
                                        }
                                        break;
                                    }
                                }
                                if (!childOfCurrent) {
                                    fHiddenList.setItemString(fNextID, 3, "");
                                }
                                // After the break, parentId no longer equals initialParentId, so
                                // the kiddable step after the loop is skipped.
                                parentId = fNextID++;
                                break;
                            } else {
                                // In full-parse mode the new item becomes the current parent.
                                // Following items nest under it until its closing tag moves
                                // parentId back up.
                                thingsToAdd[3] = "";
                                fHiddenList.add(parentId, fNextID, thingsToAdd, null, false);
                                if (selectFirstEntry && (fNextID == 0)) {
                                    selectFirstEntry(true);
                                }
                                parentId = fNextID++;
                            }
                        }
                    } else if (line.startsWith(subtocString)) {
                        // For <subtoc location="x/toc.xml" product="P">, index skips =" and index2
                        // is the next quote, giving "x/toc.xml". The product name runs from
                        // product=" (index3 + 9) to the quote after it.
                        index = line.indexOf("=") + 2;
                        index2 = line.indexOf("\"", index + 1);
                        if (index2 == -1) {
                            index2 = line.length();
                        }
                        String subtocFile = filePath + HelpBrowser.fSeparator + line.substring(index, index2);
                        boolean parseSubtoc = false;
                        // The product filter applies only at this call's top level. Subtocs nested
                        // deeper are always parsed.
                        if (parentId == initialParentId) {
                            // at the top level, only parse the sub toc of selected products
                            boolean productSelected = true;
                            index3 = line.indexOf("product=", index2 + 1);
                            if (index3 != -1) {
                                index3 += 9;
                                productSelected = HelpPrefs.isProductSelected(
                                    line.substring(index3, line.indexOf("\"", index3 + 1)));
                            }
                            if (fSearchAllProducts || productSelected) {
                                parseSubtoc = true;
                            }
                        } else {
                            parseSubtoc = true;
                        }
                        if (parseSubtoc) {
                            // When getPlatform() returns 1, forward slashes in the subtoc path are
                            // turned into backslashes.
                            if (PlatformInfo.getPlatform() == 1) {
                                subtocFile = subtocFile.replace('/', '\\');
                            }
                            // The recursion is linked, so each subtoc adds just its first tocitem
                            // under the current parent, plus a lookup entry. The rest of that
                            // subtoc is read later on expansion or during sync.
                            parseContentsFile(subtocFile, parentId, true, false, addOnlyToTree, selectFirstEntry);
                        }
                    }

                    // A closing tag moves one level up through the hidden list. A single-line
                    // <tocitem ...>X</tocitem> opens and closes on the same line, so the next
                    // sibling lands under the same parent.
                    if (line.endsWith("</tocitem>")) {
                        parentId = fHiddenList.getParentId(parentId);
                    }
                }

                br.close();

                if (parentId == initialParentId) {
                    fContentsList.setItemKiddable(initialParentId, true);
                }
            } catch (IOException e) {
            }
        }
        repaint();
    }


    /**
     * Keeps the first two path segments as the lookup key. "toolbox/sig/a/b.html" gives
     * "toolbox/sig", "techdoc/x.html" gives "techdoc", and a path with no slash, including "", is
     * returned unchanged.
     */
    private String getDirectoryForLookupTable(String filename) {
        String myDirectory = filename;
        int index = myDirectory.indexOf('/');
        if (index != -1) {
            int index2 = myDirectory.indexOf('/', index + 1);
            if (index2 != -1) {
                myDirectory = myDirectory.substring(0, index2);
            } else {
                myDirectory = myDirectory.substring(0, index);
            }
        }

        return myDirectory;
    }

    /**
     * Writes each entry's index, directory and item ID to standard output.
     */
    private void printSyncLookupTable() {
        SyncLookupTableElement tempElement;
        for (int i = 0; i < fSyncLookupTable.size(); i++) {
            tempElement = (SyncLookupTableElement) fSyncLookupTable.elementAt(i);
            System.out.println(i + ": " + tempElement.getDirectory() + " " +
                tempElement.getItemID());
        }
    }

    /**
     * Linear scan. It keeps the table to one entry per directory, so the first item linked for a
     * directory wins.
     */
    private boolean isDirectoryInTable(String dir) {
        for (int i = 0; i < fSyncLookupTable.size(); i++) {
            SyncLookupTableElement thing = (SyncLookupTableElement) fSyncLookupTable.elementAt(i);
            if (thing.getDirectory().equals(dir)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns the first matching entry's item ID, or -1 when no directory matches.
     */
    private int getItemIdFromSyncLookupTable(String directory) {
        SyncLookupTableElement tempElement;
        for (int i = 0; i < fSyncLookupTable.size(); i++) {
            tempElement = (SyncLookupTableElement) fSyncLookupTable.elementAt(i);
            if (tempElement.getDirectory().equals(directory)) {
                return tempElement.getItemID();
            }
        }

        return -1;
    }

    private void addToSyncLookupTable(String directory, int itemID) {
        fSyncLookupTable.addElement(new SyncLookupTableElement(directory, itemID));
    }

    /**
     * If the hidden list has no children for the item yet, its pending toc file in column 3 is
     * parsed in full under the item. The first tocitem is skipped because it is the item itself,
     * and addOnlyToTree makes the direct children visible. Otherwise the existing hidden children
     * are copied into the visible list.
     */
    private void expandMe(int originalId) {
        int[] children = fHiddenList.getChildren(originalId);

        if (children.length == 0) {
            String filename = fHiddenList.getItemString(originalId, 3);

            if (!filename.equals("")) {
                parseContentsFile(filename, originalId, false, true, true, false);
            }
            return;
        } else {
            fContentsList.setItemTwisted(originalId, true);
        }

        for (int i = 0; i < children.length; i++) {
            int tocItem = children[i];
            Image img = null;
            // An item with no target shows the book icon when it can be expanded, through a
            // pending toc file or children, and the missing icon otherwise. An item with a target
            // uses its column 4 icon, if one is set.
            if (fHiddenList.getItemString(tocItem, 1).equals("")) {
                if (!fHiddenList.getItemString(tocItem, 3).equals("") ||
                    (fHiddenList.getChildren(tocItem).length != 0)) {
                    img = fBookIcon;
                } else {
                    img = fMissingIcon;
                }
            } else {
                String iconString = fHiddenList.getItemString(tocItem, 4);
                if (!(iconString.equals(""))) {
                    img = loadMyImage(iconString);
                }
            }

            fContentsList.add(originalId, tocItem, fHiddenList.getItemString(tocItem, 0), img, false);
            int[] tempChildren = fHiddenList.getChildren(tocItem);
            String filename = fHiddenList.getItemString(tocItem, 3);
            // A child can be expanded when it has hidden children or a toc file still to parse.
            if ((tempChildren.length > 0) || !filename.equals("")) {
                fContentsList.setItemKiddable(tocItem, true);
            }
        }
    }

    /**
     * Removes only visible rows below each top-level item. The hidden list is kept, so a later
     * expansion rebuilds the rows from it without reparsing.
     */
    public void collapseAllItems() {
        int[] ids = fContentsList.getChildren(-1);
        for (int i = 0; i < ids.length; i++) {
            collapseMe(ids[i]);
        }
    }

    public void addGotoLocationListener(SendFileToBrowserListener listener) {
        fGotoLocationListener = listener;
    }

    public void addDataFinishedLoadingListener(ActionListener l) {
        fDataFinishedLoadingListener = l;
    }

    private void collapseMe(int originalId) {
        fContentsList.removeDescendants(originalId);
    }

    /**
     * Counts the levels first, then fills the array from the leaf upward, so index 0 is the
     * top-level ancestor. For item 7 under 3 under top-level 1, this gives the strings of 1, 3 and
     * 7 in that order. Returns null for -1.
     */
    private String[] getAncestryTree(int itemId) {
        if (itemId != -1) {
            int temp = itemId;
            int counter = 0;
            while (temp != -1) {
                temp = fHiddenList.getParentId(temp);
                counter++;
            }

            String[] strs = new String[counter];
            temp = itemId;
            for (int i = counter - 1; i >= 0; i--) {
                strs[i] = fHiddenList.getItemString(temp);
                temp = fHiddenList.getParentId(temp);
            }
            return strs;
        } else {
            return null;
        }
    }

    /**
     * Puts one ancestor in front of the leaf. For ["A","B","C"] the result is "B:  C" (the second
     * level, not the top), for ["A","C"] it is "A:  C", and a single entry is returned as is.
     */
    private String formatItemText(String[] ancestryTree) {
        int treeDepth = ancestryTree.length;

        String text = ancestryTree[treeDepth - 1];
        if (treeDepth > 2) {
            text = ancestryTree[1] + ":  " + text;
        } else if (treeDepth > 1) {
            text = ancestryTree[0] + ":  " + text;
        }

        return text;
    }

    private void sendSelectedFileToBrowser() {
        int itemId = fContentsList.getFirstSelectedItem();
        if (itemId != -1) {
            String file = fHiddenList.getItemString(itemId, 1);
            if (file.equals("")) {
                return;
            }
            file = file + fHiddenList.getItemString(itemId, 2);
            if (!(file.startsWith("http://"))) {
                file = fDocRoot + "/" + file;
            }

            // The sync thread is joined first, so it cannot move the selection after the user has
            // chosen this item.
            stopSyncing();

            if (fGotoLocationListener != null) {
                fGotoLocationListener.gotoLocation(new SendFileToBrowserEvent(file, false));
            }
        }
    }

    /**
     * Sets the flag and waits for the sync thread to return. An interrupted join is ignored.
     */
    private void stopSyncing() {
        if ((fSyncThread != null) && fSyncThread.isAlive()) {
            fSyncStopRequested = true;
            try {
                fSyncThread.join();
            } catch (InterruptedException e) {
            }
        }
    }

    synchronized public void syncContentsTree(String searchString) {
        syncContentsTree(searchString, false);
    }

    /**
     * First waits for any load thread to finish, because the sync reads the lists and lookup table
     * that the load thread builds. Then it replaces the running sync thread. The method is
     * synchronized, so concurrent callers start one thread at a time.
     */
    synchronized public void syncContentsTree(String searchString, boolean expandSelectedItem) {
        if ((fLoadDataThread != null) && fLoadDataThread.isAlive()) {
            try {
                fLoadDataThread.join();
            } catch (InterruptedException e) {
            }
        }

        stopSyncing();
        fSyncThread = new SyncContentsTreeThread(this, searchString, expandSelectedItem);
        fSyncThread.start();
    }

    /**
     * Ancestors are gathered from the leaf upward and expanded from the root down. This way each
     * parent's children are in the visible list before the next level is expanded and the item
     * itself is selected.
     */
    private void expandAndSelectItem(int itemID, boolean expandItem) {
        Vector v = new Vector();
        int index = fHiddenList.getParentId(itemID);
        while (index != -1) {
            v.addElement(new Integer(index));
            index = fHiddenList.getParentId(index);
        }

        for (int i = (v.size() - 1); i >= 0; i--) {
            index = ((Integer) v.elementAt(i)).intValue();
            if (!fContentsList.isItemTwisted(index)) {
                expandMe(index);
            }
        }

        fContentsList.selectItem(itemID);
        fContentsList.showFirstSelectedItem();

        if (expandItem && !fContentsList.isItemTwisted(itemID)) {
            expandMe(itemID);
            fContentsList.setItemTwisted(itemID, true);
        }
    }

    /**
     * Toggles the selected row when it can be expanded. It is reached from the Enter key and from
     * a double click.
     */
    private void expandOrCollapseItem() {
        int itemID = fContentsList.getFirstSelectedItem();
        if (fContentsList.isItemKiddable(itemID)) {
            if (fContentsList.isItemTwisted(itemID)) {
                fContentsList.setItemTwisted(itemID, false);
                collapseMe(itemID);
            } else {
                expandMe(itemID);
                fContentsList.setItemTwisted(itemID, true);
            }
        }
    }

    /**
     * Runs through QueueEvent.postQueueEvent after loading. It puts the list in place of the
     * loading label only when a label is the panel's first component, scrolls to the top, and then
     * notifies the finished-loading listener.
     */
    private static class ContentsQueueEvent extends QueueEvent {
        private ContentsTree contentsTree;

        ContentsQueueEvent(ContentsTree contentsTree) {
            super();
            this.contentsTree = contentsTree;
            this.contentsTree = contentsTree;
        }

        public void dispatch() {
            Component[] cmps = contentsTree.getComponents();
            if ((cmps.length > 0) &&
                ((cmps[0]) instanceof MWLabel)) {
                contentsTree.remove(contentsTree.fWaitMsgLabel);
                contentsTree.add(contentsTree.fContentsList, BorderLayout.CENTER);
                contentsTree.fContentsList.setTopItem(0);
                contentsTree.invalidate();
                contentsTree.validate();
            }

            if (contentsTree.fDataFinishedLoadingListener != null) {
                contentsTree.fDataFinishedLoadingListener.actionPerformed(new ActionEvent(this, 0, ""));
            }
        }
    }

    /**
     * Rebuilds the whole tree from the toc files in the doc root.
     */
    private static class LoadDataThread extends Thread {
        private ContentsTree contentsTree;
        private boolean fDocRootChanged;

        LoadDataThread(ContentsTree contentsTree, boolean docRootChanged) {
            this.contentsTree = contentsTree;
            this.contentsTree = contentsTree;
            fDocRootChanged = docRootChanged;
            // Cleared in the constructor, before start, so a stop request aimed at the previous
            // thread does not end this one.
            contentsTree.fStopRequested = false;
        }

        public void run() {
            contentsTree.fDocRoot = HelpPrefs.getDocRoot();
            String rootFile = "mwdoctoc.xml";
            boolean addMatlab = true;
            String filename = "";
            // The root toc in the doc root is used when it exists. Otherwise the code falls back
            // to the help directory under matlabRoot(), which then becomes the doc root.
            if ((contentsTree.fDocRoot != null) && HelpUtils.isDocrootValid()) {
                filename = contentsTree.fDocRoot + HelpBrowser.fSeparator + rootFile;
                File file = new File(filename);
                if (file.exists()) {
                    addMatlab = false;
                }
            }

            if (addMatlab) {

                //add MATLAB to contents tree
                String matlabHelpDir = StringUtils.fromJavaPath(
                    Matlab.matlabRoot() + "/help");
                filename = StringUtils.fromJavaPath(matlabHelpDir + "/mwnodoctoc.xml");
                File file = new File(filename);
                if (file.exists()) {
                    contentsTree.fDocRoot = matlabHelpDir;
                } else {
                    contentsTree.showError(HelpBrowser.sRes.getString("index.docroot_not_set"));
                    return;
                }
            }

            // Only the root toc may select the first entry, and only when the doc root changed.
            contentsTree.parseContentsFile(filename, -1, false, false, true, fDocRootChanged);


            File file = null;
            // Every other file in the doc root whose name starts with mwdoctoc or r12doctoc and
            // ends in .xml, apart from the two base names, is added at the top level. File.list()
            // does not promise any order.
            String[] ids = new File(contentsTree.fDocRoot).list();
            if (ids != null) {
                for (int i = 0; i < ids.length; i++) {
                    String name = ids[i];
                    file = new File(contentsTree.fDocRoot, name);

                    if ((name.startsWith("mwdoctoc") || name.startsWith("r12doctoc")) && name.endsWith(".xml") &&
                        file.isFile() && !name.equals("mwdoctoc.xml") &&
                        !name.equals("r12doctoc.xml")) {
                        contentsTree.parseContentsFile(file.getAbsolutePath(), -1, false, false, true, false);
                    }
                }
            }

            ContentsQueueEvent cqe = new ContentsQueueEvent(contentsTree);
            QueueEvent.postQueueEvent(cqe);
        } //end run
    }

    private static class SyncContentsTreeThread extends Thread {
        private ContentsTree contentsTree;
        private String fSearchString;
        private boolean fExpandSelectedItem;

        SyncContentsTreeThread(ContentsTree contentsTree, String searchString, boolean expandSelectedItem) {
            this.contentsTree = contentsTree;
            this.contentsTree = contentsTree;
            fSearchString = searchString;
            fExpandSelectedItem = expandSelectedItem;
            contentsTree.fSyncStopRequested = false;
        }

        /**
         * Turns the browser's current location into a docroot-relative path, finds a starting item
         * through the lookup table, and then walks the hidden list in order, loading pending toc
         * files as it goes. It stops at the first item whose target and anchor match.
         */
        public void run() {
            // return if the document can't be synced
            if (!verifyDocument()) {
                return;
            }

            //special case for pages that name their sync target
            String tempDoc = HelpBrowser.getHelpBrowser().getHtmlText();
            // A page can name its own sync target. With "<!-- SYNCHTO: other.html -->", index + 14
            // skips the 13-character marker and the space after it, and index2 - 1 drops the space
            // before "-->". That gives "other.html", which replaces the file name in the current
            // directory.
            int index = tempDoc.indexOf("<!-- SYNCHTO:");
            if (index != -1) {
                String dir = fSearchString.substring(0, fSearchString.lastIndexOf("/") + 1);
                int index2 = tempDoc.indexOf("-->", index);
                tempDoc = tempDoc.substring(index + 14, index2 - 1);
                fSearchString = dir + tempDoc;

                // return if the document can't be synced
                if (!verifyDocument()) {
                    return;
                }
            }

            // if file does not exist on system, return
            String tempStr = fSearchString;
            // The anchor is removed only for the existence check. fSearchString keeps it for
            // matching.
            int indexPound = tempStr.lastIndexOf('#');
            if (indexPound != -1) {
                tempStr = fSearchString.substring(0, indexPound);
            }
            File file = new File(tempStr);
            if (!file.exists()) {
                return;
            }

            // get file location relative to doc root
            fSearchString = fSearchString.substring(contentsTree.fDocRoot.length() + 1);

            if (fSearchString.startsWith("mapfiles/../")) {
                fSearchString = fSearchString.substring(12);
            }
            // avoid syncing to ref - except for func_
            if (fSearchString.startsWith("techdoc/ref") && !fSearchString.startsWith("techdoc/ref/func_")) {
                return;
            }

            int itemID = -1;
            String tempHtmlPath = contentsTree.getDirectoryForLookupTable(fSearchString);
            itemID = contentsTree.getItemIdFromSyncLookupTable(tempHtmlPath);
            if (itemID == -1) {
                //special case for techdoc pages not yet in the lookup table
                if (fSearchString.startsWith("techdoc")) {
                    int children[] = contentsTree.fHiddenList.getChildren(itemID);
                    int i = 0;

                    if (!contentsTree.fAnyProductsSelected) {
                        i = 1;
                    }

                    while (itemID == -1 && i < children.length) {
                        if (contentsTree.fSyncStopRequested) {
                            return;
                        }
                        String filename = contentsTree.fHiddenList.getItemString(children[i], 3);
                        int nGrandkids = contentsTree.fHiddenList.getChildren(children[i]).length;
                        if ((nGrandkids == 0) && (!filename.equals(""))) {
                            if (fSearchString.startsWith("techdoc") ==
                                (contentsTree.fHiddenList.getItemString(children[i], 1).startsWith("techdoc"))) {
                                contentsTree.parseContentsFile(filename, children[i], false, true, false, false);
                            }
                        }

                        itemID = contentsTree.getItemIdFromSyncLookupTable(tempHtmlPath);
                        i++;
                    }

                    // If nothing more specific was found, the sync falls back to the first item
                    // linked under "techdoc".
                    if (itemID == -1) {
                        itemID = contentsTree.getItemIdFromSyncLookupTable("techdoc");
                    }
                }
            }

            String nameToSearchBy = fSearchString;
            String looseFileName = "";
            indexPound = fSearchString.indexOf('#');
            if (indexPound > -1) {
                nameToSearchBy = fSearchString.substring(0, indexPound);
                looseFileName = fSearchString.substring(indexPound, fSearchString.length());
            }

            boolean seenTarget = false;
            boolean seenExact = false;
            boolean loose = true;
            boolean done = false;
            int looseItemId = -1;
            // An exact file-and-anchor match ends the search. A file match with another anchor
            // counts as a target, and the first one is kept as looseItemId. After a run of file
            // matches, the first item that does not match ends the search as well. Items with a
            // pending toc file are parsed on the way, so their children come next in order.
            while (!done && !seenExact && (itemID != -1)) {
                if (contentsTree.fHiddenList.getItemString(itemID, 1).equals(nameToSearchBy)) {
                    if (contentsTree.fHiddenList.getItemString(itemID, 2).equals(looseFileName)) {
                        seenExact = true;
                        looseItemId = itemID;
                    } else {
                        seenTarget = true;
                        if (loose) {
                            looseItemId = itemID;
                        }
                    }
                    loose = false;
                } else if (seenTarget) {
                    seenExact = true;
                }

                if (contentsTree.fSyncStopRequested) {
                    return;
                }

                if (!seenExact) {
                    int[] children = contentsTree.fHiddenList.getChildren(itemID);
                    String filename = contentsTree.fHiddenList.getItemString(itemID, 3);
                    if (children.length == 0 && !filename.equals("")) {
                        contentsTree.parseContentsFile(filename, itemID, false, true, false, false);
                    }

                    itemID = contentsTree.fHiddenList.getNextItem(itemID);

                    //check to see if we've gone too far in the contents tree
                    if (contentsTree.fHiddenList.getParentId(itemID) == -1) {
                        if (!(contentsTree.fHiddenList.getItemString(itemID, 1).startsWith(tempHtmlPath))) {
                            done = true;
                        }
                    }
                }
            }

            // A file match with a different anchor is still accepted. The selection goes to the
            // first such item.
            if (seenTarget) {
                seenExact = true;
            }

            if (seenExact) {
                contentsTree.expandAndSelectItem(looseItemId, fExpandSelectedItem);
            }
        } // end run

        /**
         * Returns true only when the panel is showing, autosync is on, a doc root is set, and the
         * location differs from the selected item's column 3 and lies under the doc root. On
         * Windows the prefix check ignores case. A leading "file:" is stripped from fSearchString
         * here, so "file:/doc/a.html" becomes "/doc/a.html".
         */
        private boolean verifyDocument() {
            if (!contentsTree.fIsShowing || !HelpPrefs.getAutosyncPref()) {
                return false;
            }
            if (contentsTree.fDocRoot == null) {
                return false;
            } else {
                int currentHTMLItem = contentsTree.fContentsList.getFirstSelectedItem();
                if (!fSearchString.equals(contentsTree.fHiddenList.getItemString(currentHTMLItem, 3))) {
                    if (fSearchString.startsWith("file:")) {
                        if (fSearchString.length() > 5) {
                            fSearchString = fSearchString.substring(5);
                        }
                    }
                    if (fSearchString.length() > contentsTree.fDocRoot.length()) {
                        String str = contentsTree.fDocRoot.replace('\\', '/');
                        if (PlatformInfo.isWindows()) {
                            String lcSearch = fSearchString.toLowerCase();
                            String lcDocRoot = str.toLowerCase();
                            return lcSearch.startsWith(lcDocRoot);
                        } else {
                            return (fSearchString.startsWith(str));
                        }
                    } else {
                        return false;
                    }
                } else {
                    // When the location equals the selected item's column 3, that item may only
                    // need expanding. No sync follows.
                    if (fExpandSelectedItem && !contentsTree.fContentsList.isItemTwisted(currentHTMLItem)) {
                        contentsTree.expandMe(currentHTMLItem);
                        contentsTree.fContentsList.setItemTwisted(currentHTMLItem, true);
                    }

                    return false;
                }
            }
        }
    }

    /**
     * One lookup entry: a directory prefix and the item first linked to it.
     */
    private class SyncLookupTableElement {
        private String fDirectory;
        private int fItemID;

        public SyncLookupTableElement(String directory, int itemID) {
            fDirectory = directory;
            fItemID = itemID;
        }

        public String getDirectory() {
            return fDirectory;
        }

        public int getItemID() {
            return fItemID;
        }
    }

    /**
     * Reacts only to events whose type is 1. GeneralFont matters only while the desktop font
     * setting is in use.
     */
    private class HelpPrefsListener implements PrefListener {
        public void prefChanged(PrefEvent event) {
            if (event.getEventType() == 1) {
                String key = event.getPrefKey();
                if (key.equals("HelpNavigatorFont") || key.equals("HelpUseDesktopFont")) {
                    setFont();
                } else if (key.equals("GeneralFont")) {
                    if (HelpFontPrefs.getUseDesktopFont()) {
                        setFont();
                    }
                }
            }
        }
    }

    /**
     * Every item state change sends the current selection to the browser, whether it was selected
     * by a click, by the keyboard or by sync.
     */
    private class HitListItemListener implements ItemListener {
        public void itemStateChanged(ItemEvent e) {
            sendSelectedFileToBrowser();
        }
    }

    /**
     * Enter toggles expansion of the selected row.
     */
    private static class HitListKeyListener extends KeyAdapter {
        private ContentsTree contentsTree;

        public void keyPressed(KeyEvent ke) {
            if (ke.getKeyCode() == KeyEvent.VK_ENTER) {
                contentsTree.expandOrCollapseItem();
            }
        }

        HitListKeyListener(final ContentsTree contentsTree) {
            this.contentsTree = contentsTree;
            this.contentsTree = contentsTree;
        }
    }

    /**
     * One "add to favorites" item. It stores the doc root joined with the selected item's target
     * and anchor, and showPopupMenu sets whether it is enabled.
     */
    public static class ContentsListPopupMenu extends PopupMenu {
        private ContentsTree contentsTree;

        public ContentsListPopupMenu(final ContentsTree contentsTree) {
            super();

            this.contentsTree = contentsTree;
            this.contentsTree = contentsTree;
            add(HelpBrowser.sRes.getString("icecontainer.addtofavorites"));
            addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
                    int itemID = contentsTree.fContentsList.getFirstSelectedItem();
                    Favorites.addFavorite(contentsTree.fDocRoot + "/" +
                        contentsTree.fHiddenList.getItemString(itemID, 1) + contentsTree.fHiddenList.getItemString(itemID, 2));
                }
            });
        }
    }

    /**
     * The popup trigger is checked on both press and release, because AWT reports it on different
     * events on different platforms. Double clicks are handled on press on Unix and on release
     * elsewhere.
     */
    private static class ContentsListMouseListener extends MouseAdapter {
        private ContentsTree contentsTree;

        public void mousePressed(MouseEvent me) {
            if (me.isPopupTrigger()) {
                showPopupMenu(me);
            } else if (PlatformInfo.isUnix()) {
                handleDoubleClick(me);
            }
        }

        public void mouseReleased(MouseEvent me) {
            if (me.isPopupTrigger()) {
                showPopupMenu(me);
            } else if (!PlatformInfo.isUnix()) {
                handleDoubleClick(me);
            }
        }

        /**
         * Acts on the current selection, not on the row under the pointer. The menu appears only
         * when something is selected, and its item is disabled when that entry has no target.
         */
        private void showPopupMenu(MouseEvent e) {
            MWTList list = (MWTList) e.getSource();
            if (e.isPopupTrigger()) {
                int itemID = contentsTree.fContentsList.getFirstSelectedItem();
                if (itemID != -1) {
                    String filename = contentsTree.fHiddenList.getItemString(itemID, 1);
                    if (filename.equals("")) {
                        contentsTree.fContentsListPopupMenu.getItem(0).setEnabled(false);
                    } else {
                        contentsTree.fContentsListPopupMenu.getItem(0).setEnabled(true);
                    }
                    contentsTree.fContentsListPopupMenu.show(list, e.getX(), e.getY());
                }
            }
        }

        private void handleDoubleClick(MouseEvent e) {
            if (e.getClickCount() == 2) {
                contentsTree.expandOrCollapseItem();
            }
        }

        ContentsListMouseListener(final ContentsTree contentsTree) {
            this.contentsTree = contentsTree;
            this.contentsTree = contentsTree;
        }
    }

    /**
     * A twisty expand fills the children, selects the row and opens its page. A collapse removes
     * the row's visible descendants.
     */
    private class fContentsListMWTListListener implements MWTListListener {
        public void collapseItem(MWTListEvent e) {
            collapseMe(e.getItemId());
        }

        public void expandItem(MWTListEvent e) {
            expandMe(e.getItemId());
            fContentsList.selectItem(e.getItemId());
            sendSelectedFileToBrowser();
        }

        public void scrollList(MWTListEvent e) {
        }
    }
}
