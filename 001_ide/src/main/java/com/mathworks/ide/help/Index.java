/*
 * Builds the help browser's index panel: a search field above a three-column list of index
 * entries, their products and their target files, holding one starting letter at a time. A
 * background thread reads master index files under the doc root to collect per-product index
 * files. It then parses each of them for entries of the current letter, builds a tree of entry
 * objects sorted by name with duplicates numbered, and writes the tree into the listbox. Typing a
 * new first letter re-merges for that letter, and other keystrokes search the rows already shown.
 * Selecting a row loads its target file, relative to the doc root, in the browser, and
 * fStopRequested lets a new merge stop a running one, which is joined before the next starts.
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
import com.mathworks.services.Prefs;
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
import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.Vector;

public
class Index extends MWPanel {

	/**
	 * Returned by the parser and merge methods when a run stopped early or a letter's block of
	 * entries ended; also the "nothing selected" value of fCurrentSelectedItem.
	 */
	private static final int ABORT_PARSING = -2;

	private HelpBrowser	fParent;
	private MergeIndexFilesThread fMergeIndexFilesThread;
	private String fDocRoot;
	private String fIndexFile;
	private IndexTextField fSearchField;
	/**
	 * During parsing it counts one row per entry added, the table height is then set from that
	 * count, and it is reset to 0 and reused as the next row to write.
	 */
	private int fNextID;						// used when building listbox
	private MWListbox fIndexListbox;
	/**
	 * Set to 0 by ContentsQueueEvent once the listbox replaces the message label; showText reads
	 * it to know which center component to remove.
	 */
	private int fCurrentIndexList = -1;			// -1 while a message is shown instead of the list
	/**
	 * Letter the listbox currently holds, set at the start of each merge thread; the key listener
	 * compares the field's first character with it to choose between re-merging and searching.
	 */
	private char fCurrentIndexLetter;
	/**
	 * Top-level entries of the current merge in display order; cleared at the start of each merge
	 * and again once copied into the listbox.
	 */
	private Vector fIndexEntryList = new Vector();
	/**
	 * Reset for each index file; once true the parser trims lines, treats non-item lines as
	 * targets and ends the file at the first top-level entry of another letter.
	 */
	private boolean fEntriesAdded;  // true if entries were added, false if lines were skipped
	/**
	 * Written by mergeIndexFiles and the thread constructor and read inside the merge thread's
	 * loops, so it is volatile to be seen across threads.
	 */
	private volatile boolean fStopRequested = false;
	private boolean fIndexListsInitialized = false;
	private int fCurrentSelectedItem = ABORT_PARSING;
	/**
	 * Cleared while searchTree selects a row from code, so IndexListItemListener does not load
	 * that row's page.
	 */
	private boolean fSendToBrowser = true;
	private MWPanel fNorthPanel;
	private MWLabel fWaitMsgLabel;
	private ProductFilterPanel fProductFilterPanel;
	/**
	 * IndexFileObjects for the product index files to parse, in master-file order; rebuilt only on
	 * an initial merge.
	 */
	private Vector fIndexFileList = new Vector();
	private boolean fSearchAllProducts = HelpPrefs.areAllProductsSelected();  // the default search scope
	private IndexListPopupMenu fIndexListPopupMenu;

	public
	Index(HelpBrowser parent) {
		super();
		fParent = parent;

		// fDocRoot has no initializer, so it is null here and the layout below is always built.
		if (fDocRoot == null) {
			setLayout(new BorderLayout());
			fNorthPanel = new MWPanel(new BorderLayout(5,5));
			fNorthPanel.setInsets(new Insets(5,0,5,0));
			fSearchField = new IndexTextField(this);
			fNorthPanel.add(new MWLabel(HelpBrowser.sRes.getString("index.searchfor")), BorderLayout.NORTH);
			fNorthPanel.add(fSearchField, BorderLayout.CENTER);
			add(fNorthPanel, BorderLayout.NORTH);

			// Stays disabled until a merge completes in doMergeIndexFiles.
			fSearchField.setEnabled(false);

			invalidate();
			validate();


			fIndexListbox = new MWListbox();
			fIndexListbox.setName("Index");
			fIndexListbox.setColumnCount(3);
			fIndexListbox.getColumnOptions().setHeaderVisible(true);
			fIndexListbox.getColumnOptions().setResizable(true);
			fIndexListbox.setResizeZeroWidthColumns(false);
			fIndexListbox.setMultiSelection(true);
			fIndexListbox.setEditable(false);
			// Both this mouse listener and the item listener end in getItemAndSendToBrowser; the
			// item listener is gated by fSendToBrowser.
			fIndexListbox.addMouseListener(new IndexListMouseListener(this));
            fIndexListbox.addItemListener(new IndexListItemListener());
			// String cells are drawn by MyCellText, which shortens entry names to the column
			// width.
			fIndexListbox.registerCellType(String.class, new MyCellText(this, fIndexListbox));
			fIndexListbox.setContextTriggerAware(true);
			// Columns are entry, product and target file; the file column is zero width and kept
			// from resizing, yet still stores the target read by sendSelectedFileToBrowser and the
			// popup menu.
			int[] columnWidths = new int[] { 150, 200, 0 };
			// The "A" header is replaced by the current letter, or the symbol header, on every
			// merge.
			String[] sIndexListHeaders = new String[] {	"A", HelpBrowser.sRes.getString("index.product_header"), "Filename" };
			fIndexListbox.setHeaders(sIndexListHeaders);
			fIndexListbox.setColumnWidth(0, columnWidths[0]);
			fIndexListbox.setColumnWidth(1, columnWidths[1]);
			fIndexListbox.setAutoExpandColumn(1);
			fIndexListbox.setColumnWidth(2, columnWidths[2]);

			// add the right-click context menu
			fIndexListPopupMenu = new IndexListPopupMenu(this);
			fIndexListbox.add(fIndexListPopupMenu);

			// style for the product name column
			Style style = new Style(384);
			// A left margin of 10 separates product names from the entry column.
			Insets margins = style.getMargins();
			margins.left = 10;
			style.setMargins(margins);
			style.setHAlignment(0);
			fIndexListbox.setColumnStyle(1, style);
			fIndexListbox.setCellStyle(-1, 1, style);

			HelpPrefs.addFontListeners(new HelpPrefsListener());
		}
	}

	/**
	 * Records the search scope, but starts the initial merge for 'a' only while no doc root has
	 * been set; later calls only change the scope used by the next merge.
	 */
	public void
	loadData(boolean searchAllProducts) {
		fSearchAllProducts = searchAllProducts;
		if (fDocRoot == null) 
			mergeIndexFiles(HelpPrefs.getDocRoot(), 'a', true);
	}

	/**
	 * Always starts an initial merge; mergeIndexFiles decides whether the root actually changed.
	 */
	public void
	resetDocRoot(String docRoot) {
		mergeIndexFiles(docRoot, 'a', true);
	}

	private void
	getIndexFilesFromMasterFile(String masterFileName) {

		// A missing master file prints a message and adds nothing; an unreadable one is skipped
		// silently.
		java.io.File f = new java.io.File(masterFileName);
		if (!f.exists()) {
			System.out.println(masterFileName + " does not exist.");
			return;
		}

		BufferedReader br=null;
		String line=null;
		try {
			br = new BufferedReader(new FileReader(masterFileName));
		} catch (FileNotFoundException fnfe) {}

		if (br != null) {
			try {
				while ((line = br.readLine()) != null) {
					line = line.trim();

					/**
					* Here's an example line:
					* <subindex target="documentation/r11docindex/r11syntaxindex.xml"
					* product="MATLAB - Syntax Index" />
					*/
					if (line.startsWith("<subindex target=")) {
						// find the name of the index file
						int index1 = line.indexOf("=") + 2;
						int index2 = line.indexOf("\"", index1 + 1);
						if (index2 == -1) {
							index2 = line.length();
						}
						String fileName = line.substring(index1, index2);
						String canPath = StringUtils.fromJavaPath(fDocRoot + '/' + fileName);
						java.io.File file = new java.io.File(canPath);
						// Only subindex targets that exist under the doc root are kept.
						if (file.exists()) {
							// now that the file's found, get the product name
							index1 = line.indexOf("product=", index2 + 1) + 9;
							index2 = line.indexOf("</subindex>", index1 + 1);
							if (index2 == -1) {
								index2 = line.length();
							} else {
								index2 -= 2;
							}

							String productName = line.substring(index1, index2);
							// MATLAB has the build number on the end of it, so chop it off
							String shortProdName = productName;
							// Only the short name is checked against the product preferences; the
							// full name is what the product column shows.
							if (shortProdName.startsWith("MATLAB -")) {
								shortProdName = "MATLAB";
							}

							if (fSearchAllProducts || HelpPrefs.isProductSelected(shortProdName)) {
								IndexFileObject object = new IndexFileObject(file, productName);
								fIndexFileList.addElement(object);
							}
						}
					}

				}
				br.close();
			} catch (IOException ioe) {
				// nothing to do
			}
		}
	}

	/**
	 * Replaces the center component with a bold message label, removing the listbox if it is shown
	 * or else the previous label, and marks the list as hidden so ContentsQueueEvent puts it back
	 * later.
	 */
	private void
	showText(String message) {
		// for removing the pieces of the index lookup screen
		if (fCurrentIndexList != -1) { // we're currently browsing or searching the index
			this.remove(fIndexListbox);
		} else {
			if (fWaitMsgLabel != null) {
				this.remove(fWaitMsgLabel);
			}
		}
		fCurrentIndexList = -1;
		fWaitMsgLabel = new MWLabel(message, 1);
		fWaitMsgLabel.setFont(new Font("Dialog", Font.BOLD, 10));
		add(fWaitMsgLabel, BorderLayout.CENTER);
		invalidate();
		validate();
	}

	private void
	setWaitCursor(boolean state) {
		Cursor cursor = (state ?
			Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR) :
			Cursor.getDefaultCursor());
		// The cursor is set on the panel and on each of its three child components.
		setCursor(cursor);
		fNorthPanel.setCursor(cursor);
		fIndexListbox.setCursor(cursor);
		fSearchField.setCursor(cursor);
	}

	/**
	 * Stops a running merge by raising fStopRequested and joining its thread on the caller's
	 * thread, then starts a new one. An initial merge first records the doc root, validates it and
	 * shows a progress message, and returns without a thread when the root is empty or not a
	 * directory, leaving the field disabled. A letter change skips these steps and keeps the
	 * current file list and search text.
	 */
	private void
	mergeIndexFiles(String docRoot, char letter, boolean initialMerge) {
		if (fMergeIndexFilesThread != null) {
			if (fMergeIndexFilesThread.isAlive()) {
				fStopRequested = true;
				try {
					fMergeIndexFilesThread.join();
				} catch (InterruptedException ie) {}
			}
		}
		boolean docRootChanged = false;
		if (initialMerge) {
			fSearchField.setEnabled(false);
			// docRootChanged is computed before validation, so fDocRoot takes the new value even
			// when it turns out to be invalid.
			if (fDocRoot == null || !fDocRoot.equals(docRoot)) {
				fDocRoot = docRoot;
				docRootChanged = true;
			} 
			if (docRoot == null || docRoot.equals("")) {
				showText(HelpBrowser.sRes.getString("index.docroot_not_set"));
				return;
			}
			java.io.File docRootFile = new java.io.File(docRoot);
			if (!docRootFile.isDirectory()) {
				showText(HelpBrowser.getMessage(new Object[]{docRoot}, HelpBrowser.sInvalidDocroot));
				return;
			}
			showText(HelpBrowser.sRes.getString("index.merging_progress"));
			fSearchField.setText("");
		}
		// The thread constructor clears fStopRequested, which is why it must come after the join.
		fMergeIndexFilesThread = new MergeIndexFilesThread(this, letter, docRootChanged, initialMerge);
		fMergeIndexFilesThread.start();
	}

	/**
	 * Runs on the merge thread in two passes: it parses every index file into the fIndexEntryList
	 * tree while counting rows in fNextID, then sizes the table to that count and writes the rows
	 * depth-first. Returns 0 when done, or ABORT_PARSING when a stop was requested, in which case
	 * the field stays disabled and the wait cursor stays on.
	 */
	private int
	doMergeIndexFiles(char letter, boolean docRootChanged) {
		int retval = 0;

		fIndexListbox.removeAllItems();
		fIndexEntryList.removeAllElements();

		// The list was just emptied, so no row is recorded as selected.
		fCurrentSelectedItem = ABORT_PARSING;

		setWaitCursor(true);
		String letterHeader = (new Character(letter)).toString().toUpperCase();
		if (!isCharALetter(letter)) {
			letterHeader = HelpBrowser.sRes.getString("index.symbol_header");
		}
		String[] sIndexListHeaders = new String[] {	letterHeader, HelpBrowser.sRes.getString("index.product_header"), "Filename" };
		fIndexListbox.setHeaders(sIndexListHeaders);
		fNextID = 0;

		String productName;
		for (int i = 0; i < fIndexFileList.size(); i++) {
			// Each file's block for the letter is located afresh.
			fEntriesAdded = false;
			IndexFileObject object = (IndexFileObject)fIndexFileList.elementAt(i);
			File indexFile = object.getIndexFile();
			productName = object.getProductName();
			// Passing i == 0 means only the first file's top-level entries are appended in file
			// order; entries from later files are placed by sorted insertion.
			buildIndex(letter, indexFile, productName, i == 0);
			if (fStopRequested) {
				return ABORT_PARSING;
			}
		}

		TableData data=fIndexListbox.getData();
		try {
			// The height comes from the rows counted during parsing; fNextID is then reset so it
			// names the next row to write.
			data.setHeight(fNextID);
			data.suspendDataChangedNotification();
			fNextID=0;
			for (int i = 0; i < fIndexEntryList.size(); i++) {
				IndexEntryObject object = (IndexEntryObject)fIndexEntryList.elementAt(i);
				addEntryObjectToListbox(object,0);
				if (fStopRequested) {
					retval = ABORT_PARSING;
					break;
				}
			}
		}
		finally {
			// Runs even after an abort or exception, so the table is refreshed once with whatever
			// was written.
			data.resumeDataChangedNotification(true);
		}

		if (retval == 0) {
			// After the rows are written only the listbox holds the data, so the entry objects are
			// dropped.
			fIndexEntryList.removeAllElements();
			System.gc();
			fSearchField.setEnabled(true);
			fIndexListsInitialized = true;
			setWaitCursor(false);
		}

		return retval;
	}

	/**
	 * Writes one entry and then its children recursively at level + 1, each level indented by five
	 * spaces, and records the row in the entry. For example, a child named axes with duplicate
	 * number 2 becomes "     axes [2]". searchTree and getItemAndSendToBrowser rely on that
	 * leading whitespace to tell sub-rows from top-level rows. Children are removed from the entry
	 * once written.
	 */
	private void
	addEntryObjectToListbox(IndexEntryObject object, int level) {
		String indentationString = "";

		for (int i = 0; i < level; i++) {
			indentationString += "     ";
		}

		String[] cells = new String[3];

		// item name
		cells[0] = indentationString + 
				   object.getLeadingSymbol() +
				   object.getEntryName();

		int dupNumber = object.getDuplicateNumber();
		if (dupNumber > 0) 
			cells[0] += " [" + dupNumber + "]";

		// product name
		cells[1] = object.getProductName();

		// filename
		cells[2] = object.getFileName();

		object.setListboxRow(fNextID);

		fIndexListbox.setCellData(fNextID, 0, cells[0]);
		fIndexListbox.setCellData(fNextID, 1, cells[1]);
		fIndexListbox.setCellData(fNextID++, 2, cells[2]);

		Vector childrenVector = object.getChildren();
		for (int i = 0; i < childrenVector.size(); i++) {
			IndexEntryObject childObject = (IndexEntryObject)childrenVector.elementAt(i);
			addEntryObjectToListbox(childObject, level + 1);
		}
		childrenVector.removeAllElements();
	}


	/**
	 * Parses one index file with its parent directory as the base for relative targets; a missing
	 * file or a read error adds nothing, and the parser's return value is ignored.
	 */
	public void
	buildIndex(char letter, File indexFile, String productName, boolean initialMerge) {

		BufferedReader br=null;
		try {
			FileReader fr = new FileReader(indexFile);
			br = new BufferedReader(fr);
		} catch (FileNotFoundException fnfe) {}

		if (br != null) {
			try {
				buildIndexFromFile(letter, br, productName, indexFile.getParent(), null, initialMerge, false);
				br.close();
			} catch (IOException ioe) {
				// nothing really to be done
			}
		}
	}

	/**
	 * Recursive line parser for one index file. At top level it keeps <indexitem> lines whose
	 * first letter matches the requested one, or, for a non-letter request, lines before the first
	 * lettered entry, returning ABORT_PARSING when that block ends. An item not closed on its own
	 * line recurses with the new entry as parent. A bare </indexitem> line moves parentObj up one
	 * level, so nesting unwinds inside the same call. ABORT_PARSING passes back through every
	 * level.
	 */
	private int
	buildIndexFromFile(char letter, BufferedReader br, String productName, String currentDirectory, IndexEntryObject parentObj, boolean initialMerge, boolean tranceendExceeded) {
		String line = null;
		try {
			currentDirectory = currentDirectory.replace('\\', '/');
			boolean transAbove = false;
			// A non-letter request means the symbol entries, which come before the letters; in
			// this mode leading symbols stay part of the entry name.
			if (!isCharALetter(letter)) {
				transAbove = true;
			}
			IndexEntryObject currEntryObj = parentObj;
			while ((line = br.readLine()) != null) {
				boolean parseLine = false;
				boolean parseChildren = false;
				// Before any entry is added, lines are compared untrimmed.
				if (fEntriesAdded) 
					line = line.trim();  // to make the comparison below easier
				if (line.startsWith("<indexitem")) {
					if (parentObj == null) {  // not a subentry
						// index1 is the first character after the tag's '>'.
						int index1 = line.indexOf('>') + 1;
						int index2 = line.indexOf("</indexitem");
						if (index2 == -1)
							index2 = line.length();
						// find the first letter in the index line
						if (index1 > 0 && index1 < line.length()) {
							String lcLine = line.toLowerCase();
							char letterToCheck = lcLine.charAt(index1);
							if (!isCharALetter(letterToCheck)) {
								// skip the leading non-letter characters
								while (index1 < index2 && !isCharALetter(letterToCheck)) {
									letterToCheck = lcLine.charAt(index1++);
								}
							}
							if (transAbove) {   // looking for symbol entries, which come before the letters
								if (isCharALetter(letterToCheck)) {   // first letter came in after the symbols
									return ABORT_PARSING;
								} else {
									parseLine = true;  // doesn't start with a letter
								}
							} else if (letterToCheck != letter) {
								// The parser only finds a letter's entries when they are grouped
								// together, since it stops at the first top-level entry of another
								// letter after the block.
								if (fEntriesAdded) {  // entries for the requested letter are finished
									return ABORT_PARSING;
								} else {
									parseLine = false;
								}
							} else { // we have the right letter
								parseLine = true;
							}
						}
					} else {  // fEntriesAdded means that the subentry will start with the parent letter
						if (fEntriesAdded)
							parseLine = true;  // "if (parentObj == null)" won't work for sub entries
					}
					if (parseLine) {
						parseChildren = true;
						// stop if a new merge was requested
						if (fStopRequested) {
							return ABORT_PARSING;
						}
						// The new entry becomes the parent for any lines read by the recursive
						// call; it is null when the item has no text.
						currEntryObj = addLineToIndexList(letter, line, parentObj, currentDirectory, initialMerge, productName, transAbove);
					}
				} else { // must be a target for the above parent index entry
					if (fEntriesAdded) {
						parseChildren = true;
						parseLine = true;
					}
				}

				if (parseChildren) {
					// The item continues on following lines, so they are read as its sub-items.
					if (!line.endsWith("</indexitem>")) {
						int retval = buildIndexFromFile(letter, br, productName, currentDirectory, currEntryObj, initialMerge, tranceendExceeded);
						if (retval == ABORT_PARSING) {
							return ABORT_PARSING;
						}
					}

					// A closing line returns the parent to its own parent, walking back up the
					// tree.
					if (line.equals("</indexitem>") && parentObj != null) {
						parentObj = parentObj.getParentEntryObj();
					}
				}
			}
		} catch (IOException ioe) {}

		return 0;
	}

	// for return the parent IndexEntryObject
	private IndexEntryObject
	addLineToIndexList(char letter, String line, IndexEntryObject parentObj, String dirPath, boolean initialMerge, String productName, boolean tranceendExceeded) {


		// Returns the entry created for the line, or the existing one it merged into, or null when
		// there is no text between '>' and the closing tag. The target is the text of target="..."
		// prefixed with the file's directory relative to the doc root, so dirPath /doc/techdoc/ref
		// under root /doc with target plot.html#x gives techdoc/ref/plot.html#x; http targets keep
		// no prefix.
		String target = "";
		int index1 = line.indexOf(">") + 1;
		int index2 = line.indexOf("</indexitem");
		if (index2 == -1)
			index2 = line.length(); // account for those times that the closing tag is cut off at the end of the line
		if (index2 <= index1) { // nothing between the ">" and "</indexitem"
			return null;
		}
		String entry = line.substring(index1, index2);
		index1 = line.indexOf("target=");
		if (index1 !=  -1) {
			index1 += 8;
			// Adding 8 skips target=" and stopping one before the next '>' drops the closing
			// quote, so target="plot.html"> yields plot.html.
			target = line.substring(index1, line.indexOf(">", index1) - 1);
			// target
			// ...documentation/r11docindex/r11inttransln.xml" "r11inttransln.xml#152233"

			String targetPrefix = "";
			if (!target.startsWith("http://")) {
				// The root is slash-normalized to match dirPath, and the + 1 drops the separator
				// after it.
				if (dirPath.startsWith(fDocRoot.replace('\\', '/'))) {
					dirPath = dirPath.substring(fDocRoot.length() + 1);
				}
				targetPrefix = dirPath + "/";
			}
			target = targetPrefix + target;
		}

		// This file has now contributed an entry, which switches the parser into its
		// after-first-entry mode.
		fEntriesAdded = true;
		IndexEntryObject thisEntryObject = new IndexEntryObject(entry, productName, target, parentObj, tranceendExceeded);
		String lcEntryName = thisEntryObject.getEntryName().toLowerCase();
		// For the first file, an entry named like the previous top-level entry becomes its child
		// instead of a separate top-level row; each entry added here counts as one row in fNextID.
		if (parentObj == null) {
			if (!initialMerge) {
				return insertIndexEntryObject(fIndexEntryList, thisEntryObject, lcEntryName);
			} else {
				// first check to see if the new entry already exists in the list
				if (fIndexEntryList.size() > 0) {
					IndexEntryObject lastObject = (IndexEntryObject)fIndexEntryList.lastElement();
					String lcLastObjectName = lastObject.getEntryName().toLowerCase();
					if (lcLastObjectName.compareTo(lcEntryName) == 0) {
						lastObject.addChild(thisEntryObject);
						fNextID++;
						return thisEntryObject;
					}
				}
				// the above always adds elements to the end, so we no worry about sorting.
				fIndexEntryList.addElement(thisEntryObject);
				fNextID++;
				return thisEntryObject;
			}
		} else {
			return insertIndexEntryObject(parentObj.getChildren(), thisEntryObject, lcEntryName);
		}
	}

	/**
	 * Linear scan by lower-case name: the entry goes before the first larger name, or at the end.
	 * On an equal name it moves past the run of equal names and numbers them. For example, adding
	 * "Plot" to [axis, plot] marks plot as 1 and inserts Plot as 2 after it. An equal entry with
	 * no target file is not added and the existing entry is returned instead, without counting a
	 * row.
	 */
	private IndexEntryObject
	insertIndexEntryObject(Vector entryList, IndexEntryObject addThing, String lcNewEntryName) {
		int compareResult = -200;
		for (int i = 0; i < entryList.size(); i++) {
			IndexEntryObject object = (IndexEntryObject)entryList.elementAt(i);
			String lcObjectEntryName = object.getEntryName().toLowerCase();
			if ((compareResult = lcObjectEntryName.compareTo(lcNewEntryName)) < 0) {
				continue;
			} else if (compareResult > 0) { // the name's incremented above it, so put at the previous spot number
				fNextID++;
				entryList.insertElementAt(addThing, i);
				return addThing;
			} else { // entry names identical, so set distinguishing mark on original (if one hasn't been set), and set mark for new one 
				boolean passedPlaceOfEntryComparison = false;
				while (!passedPlaceOfEntryComparison && i + 1 < entryList.size()) {
					IndexEntryObject nextObject = (IndexEntryObject)entryList.elementAt(i + 1);
					String lcNextObjectEntryName = nextObject.getEntryName().toLowerCase();
					if (lcNextObjectEntryName.compareTo(lcNewEntryName) == 0) {
						object = nextObject;
						i++;
					} else {
						passedPlaceOfEntryComparison = true;
					}
				}
				if (addThing.getFileName().equals("")) {
					return object;  // means don't add blank duplicates to list
				}
				int duplicateNumber = object.getDuplicateNumber();
				if (duplicateNumber == 0) {
					object.setDuplicateNumber(1);
					duplicateNumber = 1;
				}
				addThing.setDuplicateNumber(duplicateNumber + 1);
				i++;
			}
			fNextID++;
			entryList.insertElementAt(addThing, i);
			return addThing;
		}
		fNextID++;
		entryList.addElement(addThing);
		return addThing;
	}

	/**
	 * charAt throws when index is outside the string.
	 */
	private boolean
	isCharALetter(String line, int index) {
		line = line.toLowerCase();
		char letterToCheck = line.charAt(index);
		return Character.isLetter(letterToCheck);
	}

	private boolean
	isCharALetter(char letterToCheck) {
		return Character.isLetter(letterToCheck);
	}

	private void
	setIndexFonts() {
		fIndexListbox.setFont(HelpFontPrefs.getHelpNavigatorFont());
		validate();
	}

	private class HelpPrefsListener implements PrefListener {
		public void prefChanged(PrefEvent pe) {
			// Only events of type 1 are handled: navigator font keys reapply the font, and
			// GeneralFont does so only while the desktop font is in use.
			if (pe.getEventType() == 1) {
				String prefKey = pe.getPrefKey();
				if (prefKey.equals("HelpNavigatorFont") || 
					prefKey.equals("HelpUseDesktopFont")) 
				{
					setIndexFonts();
				} 
				else if (prefKey.equals("GeneralFont")) 
				{
					if (HelpFontPrefs.getUseDesktopFont()) {
						setIndexFonts();
					}
				}
			} 
		}
	}

	/**
	 * Loads the selected row's target from the file column; a row with no target uses the next row
	 * below that has one, so a heading loads its first sub-entry's page.
	 */
	private void
	sendSelectedFileToBrowser() {
		int selectedIndex = fIndexListbox.getSelectedIndex();
		if (selectedIndex >= 0) {
			String filename = fIndexListbox.getItem(selectedIndex, 2);
			int index = 1;
			while (filename.equals("") && selectedIndex + index < fIndexListbox.getItemCount()) {
				filename = fIndexListbox.getItem(selectedIndex + index++, 2);
			}
			fParent.getIceBrowser().setCurrentLocation(fDocRoot + '/' + filename);
		}
	}

	/**
	 * Scans top-level rows, skipping leading non-letters when the current letter is a letter, for
	 * a case-insensitive prefix match. If a row sorts after the search text first, the previous
	 * top-level row examined is chosen. For rows pan, plot, print, "pl" matches plot directly, and
	 * "pm" also lands on plot because print sorts after it. Empty text selects row 0. With no
	 * match and no later row, the selection is left unchanged.
	 */
	private void
	searchTree(String searchFor) {
		int row = 0;
		boolean foundIt = false;
		int lastRow = 0;
		if (searchFor.length() != 0) {
			int startLoc;
			for (row = 0; row < fIndexListbox.getItemCount(); row++) {
				String data = fIndexListbox.getItem(row, 0);
				if (data != null && !data.startsWith("     ") && data.length() >= searchFor.length()) {
					startLoc = 0;
					if (isCharALetter(fCurrentIndexLetter)) { // to skip non-alphanumeric characters
						while (startLoc < data.length() && !isCharALetter(data, startLoc)) {
							startLoc++;
						}
					}
					if (startLoc + searchFor.length() <= data.length() && 
						data.substring(startLoc, searchFor.length() + startLoc).equalsIgnoreCase(searchFor)) 
					{
						lastRow = row;
						foundIt = true;
						break;
					} else {
						if (data.compareTo(searchFor) > 0) {
							row = lastRow;
							foundIt = true;
							break;
						}
						lastRow = row;
					}
				}
			}
		} else {
			row = 0;
			foundIt = true;
		}
		if (foundIt && row != ABORT_PARSING) {
			// The selection is made with fSendToBrowser off, so searching does not load pages.
			fSendToBrowser = false;
			fIndexListbox.select(row, 0);
			fSendToBrowser = true;
			fIndexListbox.setFirstRow(row); // show the selected item at the top of the scroll panel
			fCurrentSelectedItem = row;
		}
	}

	private class IndexListItemListener implements ItemListener {
        public void itemStateChanged(ItemEvent e) {
			 if (fSendToBrowser) {
				getItemAndSendToBrowser();
			 }
		}
	}

	/**
	 * Re-merges from the HelpDocRoot preference, starting again at 'a', with the new scope.
	 */
	public void
	filterChanged(boolean searchAllProducts) {
		fSearchAllProducts = searchAllProducts;
		mergeIndexFiles(Prefs.getStringPref("HelpDocRoot"), 'a', true);
	}

	/**
	 * Takes the first selected row and walks up past rows starting with four spaces to its
	 * top-level entry, whose text goes into the search field. The page loaded is still the
	 * selected row's, and row 0 is never walked.
	 */
	private void
	getItemAndSendToBrowser() {

		int selectedRow = fIndexListbox.getFirstSelectedRow();
		if (selectedRow >= 0) {
			int row = selectedRow;
			if (selectedRow > 0) {
				String item = fIndexListbox.getItem(row);
				String tab = "    ";
                while (item.startsWith(tab)) {
					item = fIndexListbox.getItem(--row);
				}
			}
			fSearchField.setText(fIndexListbox.getItem(row));
			sendSelectedFileToBrowser();
			fCurrentSelectedItem = row;
		}
	}

	/**
	 * One index entry: its display name split from leading symbols, product, target file,
	 * duplicate number (0 when unique), its row once written, and its parent and children.
	 */
	private class IndexEntryObject {
		private String fEntryName;
		private String fProductName;
		private String fFileName;
		private int fDuplicateNumber;
		private int fListboxRow = -1;
		private String fLeadingSymbol = "";
		private IndexEntryObject fParentEntryObj;
		private Vector fChildrenList = new Vector();

		public IndexEntryObject(String entryName, String productName, String fileName, IndexEntryObject parentEntryObj, boolean transcededExceeded) {
			// Unless the flag is set, leading non-letters move into fLeadingSymbol, so "%plot"
			// sorts and compares as plot while addEntryObjectToListbox joins them again; an
			// all-symbol name leaves an empty name.
			if (!transcededExceeded && !isCharALetter(entryName, 0)) {
				int index = 1;
				while (index < entryName.length() && !isCharALetter(entryName, index)) {
					index++;
				}
				fEntryName = entryName.substring(index);
				fLeadingSymbol = entryName.substring(0, index);
			} else {
				fEntryName = entryName;
			}
			fProductName = productName;
			fFileName = fileName;
			fParentEntryObj = parentEntryObj;
		}

		public void
		addChild (IndexEntryObject obj) {
			fChildrenList.addElement(obj);
		}

		public String
		getEntryName() {
			return fEntryName;
		}

		public String
		getLeadingSymbol() {
			return fLeadingSymbol;
		}

		public void
		setEntryName(String entryName) {
			fEntryName = entryName;
		}

		public int
		getDuplicateNumber() {
			return fDuplicateNumber;
		}

		public void
		setDuplicateNumber(int number) {
			fDuplicateNumber = number;
		}

		public int
		getListboxRow() {
			return fListboxRow;
		}
		public void
		setListboxRow(int row) {
			fListboxRow = row;
		}

		public String
		getFileName() {
			return fFileName;
		}

		public void
		setFileName(String name) {
			fFileName = name;
		}

		public String
		getProductName() {
			return fProductName;
		}

		public Vector
		getChildren() {
			return fChildrenList;
		}

		public IndexEntryObject
		getParentEntryObj() {
			return fParentEntryObj;
		}

	}

	/**
	 * Pairs an index file with the full product name shown in the product column.
	 */
	private class IndexFileObject {
		private File fIndexFile;
		private String fProdName;

		public IndexFileObject (File file, String prodName) {
			fIndexFile = file;
			fProdName = prodName;
		}

		public File
		getIndexFile() {
			return fIndexFile;
		}

		public String
		getProductName() {
			return fProdName;
		}

	}


	/**
	 * Performs one merge off the UI thread, reading and writing the private state of its Index
	 * directly.
	 */
	private static class
	MergeIndexFilesThread extends Thread {

		private Index index;
		private boolean fDocRootChanged;
		private char fLetter;
		private boolean fInitialMerge;

		MergeIndexFilesThread(Index index, char letter, boolean docRootChanged, boolean initialMerge) {
			super();
			this.index = index;
			fLetter = letter;
			fDocRootChanged = docRootChanged;
			fInitialMerge = initialMerge;
			// Cleared on the caller's thread before start, so a stop meant for the previous thread
			// cannot stop this one.
			index.fStopRequested = false;
		}

		public void
		run() {
			index.fCurrentIndexLetter = fLetter;
			// An initial merge rebuilds the file list from r12docindex.xml and any other
			// r12docindex*.xml file in the doc root; when none yields a file it shows a message
			// and returns early, leaving the field disabled.
			if (fInitialMerge) {
				index.fIndexFileList.removeAllElements();
				index.getIndexFilesFromMasterFile(index.fDocRoot + HelpBrowser.fSeparator + "r12docindex.xml");
				String[] fileList = (new File(index.fDocRoot)).list();
				if (fileList != null) {
					// go through the doc dir, looking for index files
					for (int i = 0; i < fileList.length; i++) {
						String file = fileList[i];
						File f = new File(index.fDocRoot, file);
						if (file.startsWith("r12docindex") && file.endsWith(".xml") && 
							f.isFile() && !file.equals("r12docindex.xml")) 
						{
							index.getIndexFilesFromMasterFile(f.getAbsolutePath());
						}
					}
				}
				if (index.fIndexFileList.size() == 0) {
					index.showText(HelpBrowser.sRes.getString("index.no_indexfiles"));
					return;
				}
			}
			// After a complete merge the listbox is installed through a queued event and the row
			// for the current text is reselected; loadingDataFinished is called whether the merge
			// completed or was stopped.
			if (index.doMergeIndexFiles(fLetter, fDocRootChanged) == 0) {
				QueueEvent.postQueueEvent(new ContentsQueueEvent(index));
				index.searchTree(index.fSearchField.getText());
			}

			index.fParent.loadingDataFinished();
		}
	}

	/**
	 * Dispatched from the event queue, so the component swap happens there: it replaces the
	 * message label with the listbox if a message is shown and marks the list as shown.
	 */
	private static class ContentsQueueEvent extends QueueEvent {

		private Index index;

		public void
		dispatch() {
			if (index.fCurrentIndexList == -1) {
				index.remove(index.fWaitMsgLabel);
				index.add(index.fIndexListbox, BorderLayout.CENTER);
			}
			index.fCurrentIndexList = 0;

			index.fIndexListbox.repaint();
			index.validate();
 		}

		ContentsQueueEvent (Index index) {
			super();
			this.index = index;
		}
	}

	private static class IndexListMouseListener extends MouseAdapter {

		private Index index;

		public void
		mousePressed(MouseEvent e) {
			if (PlatformInfo.getPlatform() == 2) {
				doStuff(e);
			}
		}
		
		public void
		mouseReleased(MouseEvent e) {
			if (PlatformInfo.getPlatform() != 2) {
				doStuff(e);
			}
		}

		/**
		 * A popup trigger opens the context menu at the click; any other click loads the clicked
		 * entry.
		 */
		public void
		doStuff(MouseEvent e) {
			MWListbox list = (MWListbox)e.getSource();
			if (e.isPopupTrigger()) {
				index.fIndexListPopupMenu.show((java.awt.Component)list, e.getX(), e.getY());
			} else {
				index.getItemAndSendToBrowser();
			}
		}

		IndexListMouseListener(Index index) {
			super();
			this.index = index;
		}
	}

	/**
	 * Its single item adds every selected row's target to favorites; a row with no target uses the
	 * next row's, unless it is the last row. The action is matched by comparing the command with
	 * the localized label.
	 */
	public static class
	IndexListPopupMenu extends PopupMenu {

		private Index index;

		public IndexListPopupMenu(Index index) {
			this.index = index;

			add(HelpBrowser.sRes.getString("icecontainer.addtofavorites"));

			addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					if (e.getActionCommand().equals(HelpBrowser.sRes.getString("icecontainer.addtofavorites"))) {
						int[] indices = index.fIndexListbox.getSelectedIndexes();
						for (int i = 0; i < indices.length; i++) {
							int row = indices[i];
							String filename = index.fIndexListbox.getItem(row, 2);
							String trimmedFileName = filename.trim();
							if (trimmedFileName.equals("") && row != index.fIndexListbox.getItemCount() - 1) {
								trimmedFileName = index.fIndexListbox.getItem(row + 1, 2);
							}
							HelpBrowser.addEntryToFavorites(index.fDocRoot + '/' + trimmedFileName);
						}
					}
				}
			});
		}
	}

	/**
	 * Enter loads the selected row's page, and each key release either re-merges or searches.
	 */
	private static class
	IndexTextField extends MWTextField {

		private Index index;

		class MyActionListener implements ActionListener {
			public void actionPerformed(ActionEvent e) {
				index.sendSelectedFileToBrowser();
			}
		}

		public IndexTextField(Index index) {
			super();
			this.index = index;
			addKeyListener(new MyKeyListener(this));
			addActionListener(new MyActionListener());
		}

		static class MyKeyListener extends KeyAdapter {

			private IndexTextField field;

			public void
			keyReleased(KeyEvent e) {
				// Uses the lower-cased first character, or 'a' for empty text. A different letter
				// starts a letter-change merge, whose thread then searches for the field text.
				// Typing "pl" while 'a' is loaded merges 'p', and then "plo" only searches.
				char currLetter = 'a';
				if (field.getText().length() > 0)
					currLetter = field.getText().toLowerCase().charAt(0);
				if (currLetter != field.index.fCurrentIndexLetter) {
					field.index.mergeIndexFiles(HelpPrefs.getDocRoot(), currLetter, false);
				} else {
					field.index.searchTree(field.getText());
				}
			}

			MyKeyListener(IndexTextField field) {
				super();
				this.field = field;
			}

		}
	}

	/**
	 * Shortens entry-column text to the cell width less the right margin before normal drawing;
	 * other columns are drawn unchanged.
	 */
	private static class
	MyCellText extends CellText {

		private Index index;

		public void
		render(Graphics g, int row, int column, Rectangle r,
				Object contents, Style style, boolean focus) {

			if (column == 0 && contents instanceof java.lang.String && contents!=null) {
				// fit the entry name inside the column width
				g.setFont(style.getFont());
				String string = (String)contents;
				string = MWUtils.shortenString(string, g.getFontMetrics(), r.width - style.getMargins().right);
				contents=string;
			}

			super.render(g, row, column, r, contents, style, focus);
		}

		public MyCellText(Index index, Table tab) {
			super(tab);
			this.index = index;
		}
	}

}
