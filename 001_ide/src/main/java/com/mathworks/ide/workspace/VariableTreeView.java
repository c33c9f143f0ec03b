/*
 * Shows the variables of the MATLAB workspace as a four-column tree table (name, size, bytes,
 * class) and acts on them through MATLAB commands. When the view is added to its container it
 * registers workspace interests and evaluates whos; the reply is hashed, parsed by a WhosParser,
 * filtered by class and merged row by row into the table. Workspace change messages re-run whos,
 * so the table follows the workspace until the view is removed. Menu items, keys and mouse clicks
 * become command ids that doCommand routes to edit, save, load and clear actions, and every MATLAB
 * call is skipped when no MATLAB session was found at construction.
 */
package com.mathworks.ide.workspace;

import com.mathworks.ide.arrayeditor.ArrayEditor;
import com.mathworks.jmi.CompletionObserver;
import com.mathworks.jmi.Matlab;
import com.mathworks.mwt.MWFrame;
import com.mathworks.mwt.MWGroupbox;
import com.mathworks.mwt.MWMenu;
import com.mathworks.mwt.MWTreeView;
import com.mathworks.mwt.command.MWCommandCenter;
import com.mathworks.mwt.command.MWCommandTarget;
import com.mathworks.mwt.dialog.MWAlert;
import com.mathworks.mwt.dialog.MWFileDialog;
import com.mathworks.mwt.message.MWLooper;
import com.mathworks.mwt.message.MWMessage;
import com.mathworks.mwt.table.LabeledImageResource;
import com.mathworks.mwt.table.Options;
import com.mathworks.mwt.table.Style;
import com.mathworks.services.Prefs;
import com.mathworks.util.NativeJava;
import com.mathworks.util.PlatformInfo;
import com.mathworks.util.StringUtils;

import java.awt.AWTEventMulticaster;
import java.awt.Component;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Rectangle;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.io.File;
import java.text.MessageFormat;
import java.util.Locale;
import java.util.ResourceBundle;
import java.util.Vector;

/**
 * Column indices (NAME_COLUMN to CLASS_COLUMN) double as sort column values. SORT_OCCURRED and
 * SHOW_OCCURRED are the ids sent to item listeners after a sort or a column show/hide. The other
 * public ids are the command ids handled by doCommand.
 */
public class VariableTreeView extends MWTreeView implements KeyListener, MWCommandTarget, MouseListener, VariableNameProvider {
   public static final int NAME_COLUMN = 0;
   public static final int SIZE_COLUMN = 1;
   public static final int BYTES_COLUMN = 2;
   public static final int CLASS_COLUMN = 3;
   public static final int SORT_OCCURRED = 99;
   public static final int SORT_NAME = 2230;
   public static final int SORT_SIZE = 2231;
   public static final int SORT_BYTES = 2232;
   public static final int SORT_CLASS = 2233;
   public static final int SORT_ASCENDING = 2234;
   public static final int SHOW_OCCURRED = 199;
   public static final int SHOW_SIZE = 2237;
   public static final int SHOW_BYTES = 2238;
   public static final int SHOW_CLASS = 2239;
   public static final int LOAD = 205;
   public static final int SELECTED = -10;
   public static final int ALL = -20;
   private static final String NAMEWIDTH = "NameWidth";
   private static final String SIZEWIDTH = "SizeWidth";
   private static final String BYTESWIDTH = "BytesWidth";
   private static final String CLASSWIDTH = "ClassWidth";
   /**
    * Offset between a SHOW_* command id and its column index: SHOW_SIZE 2237 - 2236 = column 1.
    */
   private static final int SHOW_COL_DIFF = 2236;
   protected static final boolean DEF_CLEAR_CONFIRM = true;
   /**
    * Static, so one view reading prefs changes the font choice for every view built after it.
    */
   static boolean sUseDesktopFont = true;
   static Font sFont = new Font("Monospaced", Font.PLAIN, 12);
   private static final boolean DEF_SORT_ASCENDING = true;
   private static final int DEF_SORT_COLUMN = 0;
   /**
    * Initial column widths, overwritten from prefs only for WorkspaceBrowser instances.
    */
   private int fLoadedNameWidth = 128;
   private int fLoadedSizeWidth = 64;
   private int fLoadedBytesWidth = 64;
   private int fLoadedClassWidth = 64;
   /**
    * Width each column had just before it was hidden, so restoreColumn can bring it back.
    */
   private int lastNameWidth;
   private int lastSizeWidth;
   private int lastBytesWidth = 40;
   private int lastClassWidth;
   private int fSortColumn;
   private boolean fIsSortAscending = true;
   /**
    * Private multicaster kept alongside the superclass registration so notifyItemListeners can
    * fire events itself.
    */
   private ItemListener fItemListener;
   private static final Style sDefaultStyle = new Style(32);
   private static final Style sEditableStyle = new Style(1024);
   /**
    * Handles returned by registerInterest, needed to unregister; null while the view is not
    * attached.
    */
   private Object fInterestCookieScope;
   private Object fInterestCookieAdd;
   private Object fInterestCookieClear;
   private Object fInterestCookieDelete;
   private Object fInterestCookieArrayAll;
   /**
    * Null when MATLAB was not available at construction; every method that talks to MATLAB checks
    * this first.
    */
   protected Matlab fMatlab;
   private static final int WHOS_REPLY = 1;
   private static final int WORKSPACE_REPLY = 2;
   private WhosParser fWP;
   private boolean fShowFullClassNames = false;
   private WhosCallback fWhosCallback;
   private WorkspaceCallback fCallback;
   private String[] fClassFilter;
   private MWMenu fBrowserPopupMenu;
   protected MWCommandCenter fCommand;
   private WorkspacePlotter fWSP;
   private MWCommandCenter fGraphCommand;
   private boolean fArrayEditorAllowed = true;
   private boolean fShowIcons = true;
   private boolean fClearAllowed = true;
   private boolean fSaveAllowed = true;
   private boolean fContextMenuAllowed = true;
   private boolean fClearConfirm = true;
   private int fMinAutoExpandWidth;
   /**
    * Number of rows the last buildTable left in the table; the next rebuild updates these in
    * place, appends past them or trims them.
    */
   private int fNumOfOldElements;
   /**
    * Hash of the last whos output, used to skip rebuilding when nothing changed; 0 until the first
    * reply.
    */
   private long fLastHashCode;
   private static final String RESDIR = "/com/mathworks/ide/workspace/resources/";
   protected static ResourceBundle sRes;

   /**
    * Sets up the columns, reads prefs (only when this is a WorkspaceBrowser), picks the font, then
    * creates the parser and command center. The parser must get the sort settings before any
    * rebuild, and createPopupMenu needs both fCommand and fMatlab, so those steps come last.
    */
   public VariableTreeView() {
      this.fMinAutoExpandWidth = this.getFontMetrics(sFont).stringWidth("double array");
      this.fLastHashCode = 0L;
      if (Matlab.isMatlabAvailable()) {
         this.fMatlab = new Matlab(new MWLooper("WorkspaceList - workspace info."));
      }

      // Reply type 1 is WHOS_REPLY and 2 is WORKSPACE_REPLY; only WhosCallback tests it.
      this.fWhosCallback = new WhosCallback(1);
      this.fCallback = new WorkspaceCallback(2);
      // Four data columns, matching NAME_COLUMN through CLASS_COLUMN.
      this.getData().setWidth(4);
      ((Options)this.getColumnOptions()).setHeaderVisible(true);
      ((Options)this.getColumnOptions()).setResizable(true);
      this.getTableStyle().setCustomHilite(false);
      this.getSelectionOptions().setMode(3);
      // Enforces a minimum row height of 19 without shrinking a larger default.
      if (this.getRowOptions().getDefaultHeight() < 19) {
         this.getRowOptions().setDefaultHeight(19);
      }

      this.setColumnHeaderData(0, sRes.getString("column.name"));
      this.setColumnHeaderData(1, sRes.getString("column.size"));
      this.setColumnHeaderData(2, sRes.getString("column.bytes"));
      this.setColumnHeaderData(3, sRes.getString("column.class"));
      this.setColumnStyle(0, sDefaultStyle);
      this.setColumnStyle(1, sDefaultStyle);
      this.setColumnStyle(2, sDefaultStyle);
      this.setColumnStyle(3, sDefaultStyle);
      // Plain VariableTreeView instances keep the field defaults and never read the
      // WorkspaceBrowser prefs.
      if (this instanceof WorkspaceBrowser) {
         this.readAllPrefsFromDisk();
      }

      this.setColumnWidth(1, this.fLoadedSizeWidth);
      this.setColumnWidth(2, this.fLoadedBytesWidth);
      this.setColumnWidth(3, this.fLoadedClassWidth);
      this.setResizeZeroWidthColumns(false);
      this.setAutoExpandColumn(-2);
      this.setMinAutoExpandColumnWidth(this.fMinAutoExpandWidth);
      this.setShowRootlines(false);
      this.setContextTriggerAware(true);
      this.setColumnWidth(0, this.fLoadedNameWidth);
      if (sUseDesktopFont) {
         try {
            // An absent pref reads as null, which would leave the table with no font.
            this.setFont(Prefs.getFontPref("GeneralFont", sFont));
         } catch (Exception e) {
            this.setFont(sFont);
         }
      } else {
         this.setFont(sFont);
      }

      this.addKeyListener(this);
      this.addMouseListener(this);
      this.fWP = new WhosParser();
      this.fWP.setSortColumn(this.fSortColumn);
      this.fWP.setSortAscending(this.fIsSortAscending);
      this.fCommand = new MWCommandCenter(this);
      this.createPopupMenu();
   }

   /**
    * Writes the current widths, with 0 for hidden columns, and the sort settings under the same
    * keys readAllPrefsFromDisk reads. The clear-confirmation and font prefs are read there but
    * never written here.
    */
   protected void saveNonPanelPrefsToDisk() {
      Prefs.setIntegerPref("WorkspaceBrowserNameWidth", this.getColumnWidth(0));
      Prefs.setIntegerPref("WorkspaceBrowserSizeWidth", this.getColumnWidth(1));
      Prefs.setIntegerPref("WorkspaceBrowserBytesWidth", this.getColumnWidth(2));
      Prefs.setIntegerPref("WorkspaceBrowserClassWidth", this.getColumnWidth(3));
      Prefs.setIntegerPref("WorkspaceBrowserSortColumn", this.fSortColumn);
      Prefs.setBooleanPref("WorkspaceBrowserSortAscending", this.fIsSortAscending);
   }

   /**
    * Each width falls back to its current field value when the pref is absent; sort column falls
    * back to 0 (name) and ascending to true.
    */
   protected void readAllPrefsFromDisk() {
      this.fLoadedNameWidth = Prefs.getIntegerPref("WorkspaceBrowserNameWidth", this.fLoadedNameWidth);
      this.fLoadedSizeWidth = Prefs.getIntegerPref("WorkspaceBrowserSizeWidth", this.fLoadedSizeWidth);
      this.fLoadedBytesWidth = Prefs.getIntegerPref("WorkspaceBrowserBytesWidth", this.fLoadedBytesWidth);
      this.fLoadedClassWidth = Prefs.getIntegerPref("WorkspaceBrowserClassWidth", this.fLoadedClassWidth);
      this.fSortColumn = Prefs.getIntegerPref("WorkspaceBrowserSortColumn", 0);
      this.fIsSortAscending = Prefs.getBooleanPref("WorkspaceBrowserSortAscending", true);
      this.fClearConfirm = Prefs.getBooleanPref("WorkspaceBrowserClearConfirmation", true);
      sUseDesktopFont = Prefs.getBooleanPref("WorkspaceBrowserUseDesktopFont", true);
      sFont = Prefs.getFontPref("WorkspaceBrowserFont", sFont);
   }

   public void setGraphCommandCenter(MWCommandCenter graphCommand) {
      this.fGraphCommand = graphCommand;
   }

   public void addItemListener(ItemListener listener) {
      this.fItemListener = AWTEventMulticaster.add(this.fItemListener, listener);
      super.addItemListener(listener);
   }

   public void removeItemListener(ItemListener listener) {
      this.fItemListener = AWTEventMulticaster.remove(this.fItemListener, listener);
      super.removeItemListener(listener);
   }

   /**
    * The id is used as both the event id and the item, so a listener can tell SORT_OCCURRED (99)
    * from SHOW_OCCURRED (199).
    */
   public void notifyItemListeners(int id) {
      if (this.fItemListener != null) {
         ItemEvent event = new ItemEvent(this, id, (Object)null, id);
         this.fItemListener.itemStateChanged(event);
      }

   }

   /**
    * A column counts as hidden only when its width is exactly 0.
    */
   public boolean isColumnShowing(int column) {
      return this.getColumnWidth(column) == 0 ? false : true;
   }

   /**
    * When the column lies right of the current auto-expand column it becomes the auto-expand
    * column and the old one is halved, e.g. auto-expand column 1 at 120 and restoring column 3
    * leaves column 1 at 60. Otherwise columns 1 to 3 get back the width saved when they were
    * hidden.
    */
   public void restoreColumn(int column) {
      int autoExpandColumn = this.getAutoExpandColumn();
      if (column > autoExpandColumn) {
         this.setAutoExpandColumn(column);
         this.setColumnWidth(autoExpandColumn, this.getColumnWidth(autoExpandColumn) / 2);
      } else {
         int width = column == 1 ? this.lastSizeWidth : (column == 2 ? this.lastBytesWidth : (column == 3 ? this.lastClassWidth : 0));
         this.setColumnWidth(column, width);
      }

      this.notifyItemListeners(199);
   }

   /**
    * Any width below 1 hides the column: the width it had is saved first so restoreColumn can use
    * it, and listeners get SHOW_OCCURRED. Positive widths just pass through to the superclass.
    */
   public void setColumnWidth(int column, int width) {
      if (width < 1) {
         // A hidden column cannot stay the auto-expand column; hand that role to the last visible one
         if (column == this.getAutoExpandColumn()) {
            if (this.isColumnShowing(3) & column != 3) {
               this.setAutoExpandColumn(3);
            } else if (this.isColumnShowing(2) & column != 2) {
               this.setAutoExpandColumn(2);
            } else if (this.isColumnShowing(1) & column != 1) {
               this.setAutoExpandColumn(1);
            } else {
               this.setAutoExpandColumn(0);
            }
         }

         // Must run before super.setColumnWidth, which would make the saved width 0.
         if (column == 1) {
            this.lastSizeWidth = this.getColumnWidth(column);
         } else if (column == 2) {
            this.lastBytesWidth = this.getColumnWidth(column);
         } else if (column == 3) {
            this.lastClassWidth = this.getColumnWidth(column);
         }

         super.setColumnWidth(column, width);
         this.repaint();
         this.notifyItemListeners(199);
      } else {
         super.setColumnWidth(column, width);
      }

      this.repaint();
   }

   // The SHOW_* command ids are the column index offset by SHOW_COL_DIFF
   private void toggleShow(int command) {
      // Shown columns are hidden; hidden ones come back through restoreColumn.
      if (!this.isColumnShowing(command - 2236)) {
         this.restoreColumn(command - 2236);
      } else {
         this.setColumnWidth(command - 2236, 0);
      }

   }

   /**
    * Each check accepts the exact class name or that name followed by a space, so "double array"
    * gets the matrix icon and "char array" the string icon. Order matters: any name containing "
    * object" gets the object icon before the integer checks run. A name with no space, e.g.
    * "java.lang.String", gets the Java icon, and everything else falls back to the matrix icon.
    */
   public static LabeledImageResource getIcon(String name, String className) {
      String defaultIcon = "/com/mathworks/ide/workspace/resources/matrixicon.gif";
      if (className.equals("double") || className.startsWith("double ")) {
         return new LabeledImageResource("/com/mathworks/ide/workspace/resources/matrixicon.gif", name);
      }

      if (className.equals("char") || className.startsWith("char ")) {
         return new LabeledImageResource("/com/mathworks/ide/workspace/resources/stringicon.gif", name);
      }

      if (className.equals("cell") || className.startsWith("cell ")) {
         return new LabeledImageResource("/com/mathworks/ide/workspace/resources/cellicon.gif", name);
      }

      if (className.equals("sparse") || className.startsWith("sparse ")) {
         return new LabeledImageResource("/com/mathworks/ide/workspace/resources/sparseicon.gif", name);
      }

      if (className.equals("struct") || className.startsWith("struct ")) {
         return new LabeledImageResource("/com/mathworks/ide/workspace/resources/structicon.gif", name);
      }

      if (className.indexOf(" object") != -1) {
         return new LabeledImageResource("/com/mathworks/ide/workspace/resources/objecticon.gif", name);
      }

      if (className.equals("uint8") || className.startsWith("uint8 ")) {
         return new LabeledImageResource("/com/mathworks/ide/workspace/resources/matrixicon.gif", name);
      }

      if (className.equals("uint16") || className.startsWith("uint16 ")) {
         return new LabeledImageResource("/com/mathworks/ide/workspace/resources/matrixicon.gif", name);
      }

      if (className.equals("uint32") || className.startsWith("uint32 ")) {
         return new LabeledImageResource("/com/mathworks/ide/workspace/resources/matrixicon.gif", name);
      }

      if (className.equals("int8") || className.startsWith("int8 ")) {
         return new LabeledImageResource("/com/mathworks/ide/workspace/resources/matrixicon.gif", name);
      }

      if (className.equals("int16") || className.startsWith("int16 ")) {
         return new LabeledImageResource("/com/mathworks/ide/workspace/resources/matrixicon.gif", name);
      }

      if (className.equals("int32") || className.startsWith("int32 ")) {
         return new LabeledImageResource("/com/mathworks/ide/workspace/resources/matrixicon.gif", name);
      }

      if (className.equals("single") || className.startsWith("single ")) {
         return new LabeledImageResource("/com/mathworks/ide/workspace/resources/matrixicon.gif", name);
      }

      // A class name without a space is taken to be a Java class
      if (className.indexOf(" ") == -1) {
         return new LabeledImageResource("/com/mathworks/ide/workspace/resources/genericjavaicon.gif", name);
      }

      return new LabeledImageResource(defaultIcon, name);
   }

   /**
    * Returns a LabeledImageResource or a bare String; buildTable and getVariableName handle both
    * forms in column 0.
    */
   private Object getIconOrString(String name, String className) {
      return this.fShowIcons ? getIcon(name, className) : name;
   }

   private boolean isInPlaceEditable(String size, String className) {
      if (!className.equals("cell array") && !className.equals("sparse array") && !className.equals("struct array")
            && className.indexOf(" ") != -1 && className.indexOf(" object") != -1) {
         if (className.equals("char array") && size.startsWith("1x")) {
            return true;
         } else {
            return size.equals("1x1") ? true : false;
         }
      } else {
         return false;
      }
   }

   /**
    * Ids without a case are ignored. Menu items reach this through fCommand, which was built with
    * this view as its target.
    */
   public void doCommand(int command) {
      switch (command) {
         case -106:
            this.saveAllVariables();
            break;
         case 140:
            this.editSelectedRows();
            break;
         case 205:
            this.loadData();
            break;
         case 320:
            this.saveSelectedVariables();
            break;
         case 1060:
            this.selectAllRows();
            break;
         case 1070:
            this.clearSelectedVariables();
            break;
         case 2230:
            this.setSortColumn(0);
            break;
         case 2231:
            this.setSortColumn(1);
            break;
         case 2232:
            this.setSortColumn(2);
            break;
         case 2233:
            this.setSortColumn(3);
            break;
         case 2234:
            this.toggleSortAscending();
            break;
         case 2237:
            this.toggleShow(command);
            break;
         case 2238:
            this.toggleShow(command);
            break;
         case 2239:
            this.toggleShow(command);
            break;
         case 9909:
            this.clearAllVariables();
      }

   }

   public boolean isSortAscending() {
      return this.fIsSortAscending;
   }

   /**
    * Changes only the parser and field; callers must rebuild the table to see the new order.
    */
   public void setSortAscending(boolean sortAscending) {
      this.fIsSortAscending = sortAscending;
      this.fWP.setSortAscending(sortAscending);
   }

   /**
    * Rebuilds from the parser's current whos data without re-querying MATLAB.
    */
   private void toggleSortAscending() {
      this.setSortAscending(!this.isSortAscending());
      this.buildTable();
      this.notifyItemListeners(99);
   }

   /**
    * Unregisters after super.removeNotify so a detached view stops receiving workspace messages.
    */
   public void removeNotify() {
      super.removeNotify();
      this.unregisterWorkspaceInterests();
   }

   /**
    * Registers before the first whos so changes made while that query runs still trigger a
    * rebuild.
    */
   public void addNotify() {
      super.addNotify();
      this.registerWorkspaceInterests();
      this.buildList();
   }

   // Listens for workspace scope changes and for variables being added, cleared, deleted or modified
   private void registerWorkspaceInterests() {
      if (this.fMatlab != null) {
         this.fInterestCookieScope = this.fMatlab.registerInterest(3, Integer.MIN_VALUE, this.fCallback);
         this.fInterestCookieAdd = this.fMatlab.registerInterest(3, 1073741824, this.fCallback);
         this.fInterestCookieClear = this.fMatlab.registerInterest(3, 536870912, this.fCallback);
         this.fInterestCookieDelete = this.fMatlab.registerInterest(3, 268435456, this.fCallback);
         this.fInterestCookieArrayAll = this.fMatlab.registerInterest(3, 1, this.fCallback);
      }
   }

   private void unregisterWorkspaceInterests() {
      if (this.fMatlab != null) {
         this.fMatlab.unregisterInterest(this.fInterestCookieScope);
         this.fMatlab.unregisterInterest(this.fInterestCookieAdd);
         this.fMatlab.unregisterInterest(this.fInterestCookieClear);
         this.fMatlab.unregisterInterest(this.fInterestCookieDelete);
         this.fMatlab.unregisterInterest(this.fInterestCookieArrayAll);
         this.fInterestCookieScope = null;
         this.fInterestCookieAdd = null;
         this.fInterestCookieClear = null;
         this.fInterestCookieDelete = null;
         this.fInterestCookieArrayAll = null;
      }
   }

   /**
    * Asynchronous: the whos output arrives later in WhosCallback.completed, which decides whether
    * to rebuild.
    */
   protected void buildList() {
      if (this.fMatlab != null) {
         this.fMatlab.eval("whos", this.fWhosCallback);
      }

   }

   /**
    * The parser keeps this output, so later sort or filter changes can rebuild without another
    * whos.
    */
   private void buildListReply(String whosOutput) {
      this.fWP.setWhosString(whosOutput);
      this.buildTable();
   }

   // Reuses the existing rows, replacing only those whose content changed
   private synchronized void buildTable() {
      boolean inGroupbox = false;

      try {
         if (this.getParent().getParent() instanceof MWGroupbox) {
            inGroupbox = true;
         }
      } catch (Exception e) {
         inGroupbox = false;
      }

      String[] names = this.fWP.getNames();
      // With no parsed names the table is emptied by setting its height to 0, and the row count
      // resets so the next rebuild appends every row.
      if (names == null) {
         this.getData().setHeight(0);
         this.fNumOfOldElements = 0;
         this.enableDisableEvents();
      } else {
         this.setVisible(false);
         String[] allClasses = this.fWP.getClasses();
         // Each column is filtered with the unfiltered class list, so entries stay aligned by
         // index; classes is filtered last because allClasses is its own key.
         names = this.filterByClass(names, allClasses);
         int count = names.length;
         if (count == 0) {
            // Removes from the last row down so the remaining row indices stay valid while items
            // go away.
            for(int row = this.fNumOfOldElements - 1; row >= 0; --row) {
               this.removeItem(this.getItemId(row));
            }
         } else {
            String[] sizes = this.filterByClass(this.fWP.getSizes(), allClasses);
            String[] bytes = this.filterByClass(this.fWP.getBytes(), allClasses);
            String[] classes = this.filterByClass(allClasses, allClasses);

            for(int row = 0; row < count; ++row) {
               int itemId = this.getItemId(row);
               Object[] rowData;
               // Rows that already exist are compared field by field against the new data and
               // replaced only when a field differs; rows past the old count are appended.
               if (row < this.fNumOfOldElements) {
                  Object nameItem = this.getTreeData().getItem(itemId, 0);
                  String oldName = nameItem instanceof LabeledImageResource ? ((LabeledImageResource)nameItem).getLabel() : (String)nameItem;
                  if (!names[row].equals(oldName) || !sizes[row].equals((String)this.getTreeData().getItem(itemId, 1)) || !bytes[row].equals((String)this.getTreeData().getItem(itemId, 2)) || !classes[row].equals((String)this.getTreeData().getItem(itemId, 3))) {
                     rowData = new Object[4];
                     rowData[0] = this.getIconOrString(names[row], classes[row]);
                     rowData[1] = sizes[row];
                     rowData[2] = bytes[row];
                     rowData[3] = this.trimClassName(classes[row]);
                     this.setItem(this.getItemId(row), rowData);
                  }
               } else {
                  rowData = new Object[4];
                  rowData[0] = this.getIconOrString(names[row], classes[row]);
                  rowData[1] = sizes[row];
                  rowData[2] = bytes[row];
                  rowData[3] = this.trimClassName(classes[row]);
                  this.addItem(-1, rowData, false);
               }
            }

            // Extra old rows are removed from the end, e.g. 5 old rows and 3 new ones update rows
            // 0 to 2 and then remove rows 4 and 3.
            if (this.fNumOfOldElements > count) {
               for(int row = this.fNumOfOldElements - 1; row >= count; --row) {
                  this.removeItem(this.getItemId(row));
               }
            }
         }

         // Keeps the count equal to the rows now in the table, which the next merge relies on.
         this.fNumOfOldElements = count;
         this.setVisible(true);
         this.enableDisableEvents();
      }
   }

   /**
    * Prefix match: a filter of {"double"} accepts "double array" but not "char array". A null
    * filter accepts everything; an empty array accepts nothing.
    */
   private boolean satisfiesClassFilter(String className) {
      if (this.fClassFilter == null) {
         return true;
      } else {
         for(int i = 0; i < this.fClassFilter.length; ++i) {
            if (className.startsWith(this.fClassFilter[i])) {
               return true;
            }
         }

         return false;
      }
   }

   // Keeps the entries of values whose class passes the class filter.
   private String[] filterByClass(String[] values, String[] classes) {
      if (this.fClassFilter == null) {
         return values;
      } else {
         Vector v = new Vector();

         for(int i = 0; i < values.length; ++i) {
            if (this.satisfiesClassFilter(classes[i])) {
               v.addElement(values[i]);
            }
         }

         String[] result = new String[v.size()];
         v.copyInto(result);
         return result;
      }
   }

   /**
    * 46 is the character '.', so "java.lang.String" becomes "String" unless full class names are
    * on; a name with no dot is returned as is.
    */
   private String trimClassName(String className) {
      if (this.fShowFullClassNames) {
         return className;
      } else {
         return className.lastIndexOf(46) != -1 ? className.substring(className.lastIndexOf(46) + 1, className.length()) : className;
      }
   }

   /**
    * Opens one ArrayEditor per selected row, nested rows included, using the name built from that
    * row's ancestors as the expression.
    */
   public void editSelectedRows() {
      if (this.isAnythingSelected() && this.isArrayEditingAllowed()) {
         int[] selectedRows = this.getSelectedRows();

         for(int i = 0; i < selectedRows.length; ++i) {
            int itemId = this.getItemId(selectedRows[i]);
            String expression = this.getVariableName(itemId);

            ArrayEditor.invoke(expression, this.getFrame());
         }

      }
   }

   /**
    * Walks from the item up to the root (parent -1), prepending each level's label, so labels are
    * joined without any separator added here. Rows whose labels are all empty or neither String
    * nor LabeledImageResource yield null.
    */
   private String getVariableName(int itemId) {
      String name = "";

      for(int id = itemId; id != -1; id = this.getTreeData().getParent(id)) {
         Object item = this.getTreeData().getItem(id, 0);
         if (item instanceof LabeledImageResource) {
            name = ((LabeledImageResource)item).getLabel() + name;
         } else if (item instanceof String) {
            name = (String)item + name;
         }
      }

      if (name.equals("")) {
         return null;
      } else {
         return name;
      }
   }

   public void setClassFilter(String[] classFilter) {
      this.fClassFilter = classFilter;
      this.buildTable();
   }

   public String[] getClassFilter() {
      return this.fClassFilter;
   }

   public void setArrayEditingAllowed(boolean allowed) {
      this.fArrayEditorAllowed = allowed;
   }

   public boolean isArrayEditingAllowed() {
      return this.fArrayEditorAllowed;
   }

   /**
    * Only root rows count; returns null rather than an empty array when the table is empty.
    */
   public String[] getAllVariables() {
      String[] result = null;
      Vector names = new Vector();
      int[] children = this.getChildren(-1);
      int i;
      if (children.length > 0) {
         for(i = 0; i < children.length; ++i) {
            names.addElement(this.getVariableName(children[i]));
         }

         result = new String[names.size()];

         for(i = 0; i < names.size(); ++i) {
            result[i] = (String)names.elementAt(i);
         }
      }

      return result;
   }

   /**
    * Keeps only selected root rows with a name; rows whose lookup throws IllegalArgumentException
    * are skipped. Returns null when none qualify, which callers such as isTopLevelVariableSelected
    * and clearVariables depend on.
    */
   public String[] getSelectedVariables() {
      String[] result = null;
      Vector names = new Vector();
      int[] selectedRows = this.getSelectedRows();
      int i;
      if (selectedRows.length > 0) {
         for(i = 0; i < selectedRows.length; ++i) {
            try {
               int itemId = this.getItemId(selectedRows[i]);
               if (this.getTreeData().getParent(itemId) == -1 && this.getVariableName(itemId) != null) {
                  names.addElement(this.getVariableName(this.getItemId(selectedRows[i])));
               }
            } catch (IllegalArgumentException e) {
            }
         }

         if (names.size() > 0) {
            result = new String[names.size()];

            for(i = 0; i < names.size(); ++i) {
               result[i] = (String)names.elementAt(i);
            }
         }
      }

      return result;
   }

   /**
    * Unlike getSelectedVariables, this includes selected nested rows.
    */
   public String[] getVariableNames() {
      return this.getSelectedEntities();
   }

   public String getVariableName() {
      String[] names = this.getVariableNames();
      String name = null;
      if (names != null && names.length > 0) {
         name = names[0];
      }

      return name;
   }

   /**
    * Reads column 3, which holds the class name after trimClassName, not the raw whos text.
    */
   public String[] getVariableClasses() {
      String[] result = null;
      Vector classes = new Vector();
      int[] selectedRows = this.getSelectedRows();
      if (selectedRows.length > 0) {
         for(int i = 0; i < selectedRows.length; ++i) {
            try {
               String className = (String)this.getTreeData().getItem(this.getItemId(selectedRows[i]), 3);
               if (className != null) {
                  classes.addElement(className);
               }
            } catch (IllegalArgumentException e) {
            }
         }

         if (classes.size() > 0) {
            result = new String[classes.size()];

            for(int i = 0; i < classes.size(); ++i) {
               result[i] = (String)classes.elementAt(i);
            }
         }
      }

      return result;
   }

   public String getVariableClass() {
      String[] classes = this.getVariableClasses();
      String className = null;
      if (classes != null && classes.length > 0) {
         className = classes[0];
      }

      return className;
   }

   /**
    * Same as getSelectedVariables without the root-only test, so nested selections are named by
    * their full ancestor path.
    */
   public String[] getSelectedEntities() {
      String[] result = null;
      Vector names = new Vector();
      int[] selectedRows = this.getSelectedRows();
      int i;
      if (selectedRows.length > 0) {
         for(i = 0; i < selectedRows.length; ++i) {
            try {
               String name = this.getVariableName(this.getItemId(selectedRows[i]));
               if (name != null) {
                  names.addElement(name);
               }
            } catch (IllegalArgumentException e) {
            }
         }

         if (names.size() > 0) {
            result = new String[names.size()];

            for(i = 0; i < names.size(); ++i) {
               result[i] = (String)names.elementAt(i);
            }
         }
      }

      return result;
   }

   public void clearSelectedVariables() {
      this.clearVariables(this.getSelectedVariables());
   }

   /**
    * -20 is ALL, which picks the clear-all confirmation text.
    */
   public void clearAllVariables() {
      if (this.fMatlab != null && this.isClearAllowed() && this.proceedWithClear(-20)) {
         this.fMatlab.evalNoOutput("clear variables;");
      }

   }

   /**
    * Builds one command, e.g. {"a", "b"} gives "clear a b ;". A null list, a disallowed clear or a
    * declined confirmation does nothing.
    */
   private void clearVariables(String[] names) {
      if (this.fMatlab != null && this.isClearAllowed() && names != null && this.proceedWithClear(-10)) {
         StringBuffer buffer = new StringBuffer("");

         for(int i = 0; i < names.length; ++i) {
            buffer.append(names[i] + " ");
         }

         this.fMatlab.evalNoOutput("clear " + buffer + ";");
      }

   }

   public void saveSelectedVariables() {
      this.saveSelectedVariables((String)null);
   }

   public void saveSelectedVariables(String fileName) {
      this.saveVariables(this.getSelectedVariables(), fileName);
   }

   public void saveAllVariables() {
      this.saveAllVariables((String)null);
   }

   public void saveAllVariables(String fileName) {
      this.saveVariables(this.getAllVariables(), fileName);
   }

   /**
    * With no file name the user is asked through getMATFileName, and a cancel there ends the save.
    * Names {"a", "b"} with file /tmp/x.mat give save('/tmp/x.mat', 'a', 'b');. The file name goes
    * through StringUtils.quoteSingleQuotes before it is wrapped in quotes.
    */
   private void saveVariables(String[] names, String fileName) {
      if (this.fMatlab != null && this.isSaveAllowed() && names != null) {
         if (fileName == null) {
            fileName = this.getMATFileName();
         }

         if (fileName != null) {
            StringBuffer buffer = new StringBuffer("");

            for(int i = 0; i < names.length; ++i) {
               buffer.append(", '" + names[i] + "'");
            }

            String command = "save('" + StringUtils.quoteSingleQuotes(fileName) + "'" + buffer + ");";
            this.fMatlab.evalNoOutput(command);
         }
      }

   }

   /**
    * uiload runs MATLAB's own import dialog; the table updates afterwards through the workspace
    * callbacks.
    */
   private void loadData() {
      if (this.fMatlab != null) {
         this.fMatlab.evalNoOutput("uiload;");
      }
   }

   /**
    * True only when at least one root row is selected, since getSelectedVariables returns null
    * otherwise.
    */
   protected boolean isTopLevelVariableSelected() {
      return this.getSelectedVariables() == null ? false : true;
   }

   protected boolean isTopLevelVariableAvailable() {
      return this.getData().getHeight() > 0 ? true : false;
   }

   /**
    * Asks only when confirmation is on; anything but YES cancels. -10 (SELECTED) and -20 (ALL)
    * choose between the two messages.
    */
   private boolean proceedWithClear(int which) {
      if (this.fClearConfirm) {
         String message = sRes.getString("alert.clear.selection");
         if (which == -20) {
            message = sRes.getString("alert.clear.all");
         }

         MWAlert alert = new MWAlert(this.getFrame(), sRes.getString("alert.clear.title"), message, MWAlert.BUTTONS_YESNO);
         if (alert.getReply() != MWAlert.YES) {
            return false;
         }

         return true;
      } else {
         return true;
      }
   }

   /**
    * Any first selected row other than -2 counts as a selection.
    */
   protected boolean isAnythingSelected() {
      return this.getFirstSelectedRow() != -2 ? true : false;
   }

   public void setShowIcons(boolean showIcons) {
      this.fShowIcons = showIcons;
   }

   public boolean getShowIcons() {
      return this.fShowIcons;
   }

   public void setSortColumn(int sortColumn) {
      this.fSortColumn = sortColumn;
      this.fWP.setSortColumn(sortColumn);
      this.buildTable();
      this.notifyItemListeners(99);
   }

   public int getSortColumn() {
      return this.fWP.getSortColumn();
   }

   public boolean isClearAllowed() {
      return this.fClearAllowed;
   }

   public void setClearAllowed(boolean allowed) {
      this.fClearAllowed = allowed;
   }

   public boolean isSaveAllowed() {
      return this.fSaveAllowed;
   }

   public void setSaveAllowed(boolean allowed) {
      this.fSaveAllowed = allowed;
   }

   public boolean isContextMenuAllowed() {
      return this.fContextMenuAllowed;
   }

   public void setContextMenuAllowed(boolean allowed) {
      this.fContextMenuAllowed = allowed;
   }

   /**
    * Switches all four permissions together and narrows the selection mode when they are off.
    */
   public void setAdvancedOptions(boolean enabled) {
      this.setArrayEditingAllowed(enabled);
      this.setClearAllowed(enabled);
      this.setSaveAllowed(enabled);
      this.setContextMenuAllowed(enabled);
      if (enabled) {
         this.getSelectionOptions().setMode(3);
      } else {
         this.getSelectionOptions().setMode(1);
      }

   }

   /**
    * Command states are refreshed before the key is handled; handled keys are consumed so the tree
    * does not also act on them.
    */
   public void keyPressed(KeyEvent event) {
      this.enableDisableEvents();
      switch (event.getKeyCode()) {
         case KeyEvent.VK_ENTER:
            this.editSelectedRows();
            event.consume();
            break;
         case KeyEvent.VK_LEFT:
            // Left and right act on the first selected row only.
            this.getTreeData().collapseItem(this.getItemId(this.getFirstSelectedRow()));
            event.consume();
            break;
         case KeyEvent.VK_RIGHT:
            this.getTreeData().expandItem(this.getItemId(this.getFirstSelectedRow()));
            event.consume();
            break;
         case KeyEvent.VK_DELETE:
            this.clearSelectedVariables();
            event.consume();
      }

   }

   public void keyReleased(KeyEvent event) {
   }

   public void keyTyped(KeyEvent event) {
   }

   /**
    * Each item carries a command id that fCommand routes to doCommand. The plot submenu is added
    * only for a WorkspaceBrowser with MATLAB available.
    */
   private void createPopupMenu() {
      this.fBrowserPopupMenu = new MWMenu("", this.fCommand);
      this.fBrowserPopupMenu.addMenuItem(sRes.getString("popup.edit"), 140);
      if (Matlab.isMatlabAvailable() & this instanceof WorkspaceBrowser) {
         this.fWSP = new WorkspacePlotter(this, this.fMatlab);
         this.fBrowserPopupMenu.add(this.fWSP.getMenu());
      }

      this.fBrowserPopupMenu.addSeparator();
      this.fBrowserPopupMenu.addMenuItem(sRes.getString("popup.select_all"), 1060);
      this.fBrowserPopupMenu.addSeparator();
      this.fBrowserPopupMenu.addMenuItem(sRes.getString("popup.import"), 205);
      this.fBrowserPopupMenu.addMenuItem(sRes.getString("popup.save"), 320);
      this.fBrowserPopupMenu.addMenuItem(sRes.getString("popup.save_all"), -106);
      this.fBrowserPopupMenu.addSeparator();
      this.fBrowserPopupMenu.addMenuItem(sRes.getString("popup.clear"), 1070);
      this.fBrowserPopupMenu.addMenuItem(sRes.getString("popup.clearall"), 9909);
      this.fBrowserPopupMenu.attachTo(this);
   }

   /**
    * Platform 2 handles clicks on press and the others on release, so each click is acted on once.
    * Modifiers 16 is BUTTON1_MASK, so only a plain left double-click opens the editor.
    */
   public void mousePressed(MouseEvent event) {
      if (PlatformInfo.getPlatform() == 2) {
         this.enableDisableEvents();
         if (event.getClickCount() == 2 && event.getModifiers() == 16) {
            this.editSelectedRows();
         } else if (event.isPopupTrigger()) {
            this.processPopup(event);
         }
      }

   }

   public void mouseClicked(MouseEvent event) {
   }

   public void mouseReleased(MouseEvent event) {
      if (PlatformInfo.getPlatform() != 2) {
         this.enableDisableEvents();
         if (event.getClickCount() == 2 && event.getModifiers() == 16) {
            this.editSelectedRows();
         } else if (event.isPopupTrigger()) {
            this.processPopup(event);
         }
      }

   }

   public void mouseEntered(MouseEvent event) {
   }

   public void mouseExited(MouseEvent event) {
   }

   /**
    * The plotter menu is refreshed before the popup is shown, so its items match the current
    * selection.
    */
   private void processPopup(MouseEvent event) {
      if (event.isPopupTrigger() && this.isContextMenuAllowed()) {
         Object source = event.getSource();
         if (source instanceof Component) {
            if (this.fWSP != null) {
               this.fWSP.refresh();
            }
            this.fBrowserPopupMenu.show((Component)source, event.getX(), event.getY());
         }

      }
   }

   /**
    * Called after rebuilds, selection changes and key or mouse input, so menu items follow the
    * current selection and permissions.
    */
   private void enableDisableEvents() {
      this.fCommand.setCommandEnabled(140, this.isAnythingSelected() && this.isArrayEditingAllowed());
      this.fCommand.setCommandEnabled(1060, this.isTopLevelVariableAvailable());
      this.fCommand.setCommandEnabled(320, this.isTopLevelVariableSelected() && this.isSaveAllowed());
      this.fCommand.setCommandEnabled(-106, this.isTopLevelVariableAvailable() && this.isSaveAllowed());
      this.fCommand.setCommandEnabled(1070, this.isTopLevelVariableSelected() && this.isClearAllowed());
   }

   public MWCommandCenter getMWCommandCenter() {
      return this.fCommand;
   }

   // Asks for a file name until a writable one is chosen or the user gives up
   private String getMATFileName() {
      // Reply 1 from handleSaveReadOnly loops back to the dialog, 2 ends with the name accepted, 3
      // ends with null; a cancelled dialog also returns null.
      String fileName = null;
      boolean keepAsking = true;
      boolean accepted = true;

      while(keepAsking) {
         fileName = this.presentSaveDialog();
         if (fileName != null) {
            if (this.isFileReadOnly(fileName)) {
               int reply = this.handleSaveReadOnly(fileName, sRes.getString("dialog.save.title"));
               if (reply == 2) {
                  keepAsking = false;
               }

               if (reply == 3) {
                  keepAsking = false;
                  accepted = false;
               }
            } else {
               keepAsking = false;
               accepted = true;
            }
         } else {
            accepted = false;
            keepAsking = false;
         }
      }

      if (!accepted) {
         return null;
      } else {
         return fileName;
      }
   }

   /**
    * Read-only when the parent directory cannot be written or cannot be found, or when the file
    * exists and cannot be written. A bare name with no parent, e.g. "x.mat", counts as read-only.
    */
   private boolean isFileReadOnly(String fileName) {
      boolean writable = false;
      File file = new File(fileName);
      if (file != null && file.getParent() != null) {
         writable = (new File(file.getParent())).canWrite();
      }

      if (writable && file.exists()) {
         writable = file.canWrite();
      }

      if (writable) {
         return false;
      } else {
         return true;
      }
   }

   /**
    * A name with no dot gets ".mat": appended silently on platform 1, otherwise only if the user
    * agrees, so "results" may become "results.mat" while "results.txt" is kept. Returns null when
    * the dialog is cancelled.
    */
   private String presentSaveDialog() {
      MWAlert alert = null;
      String path = null;
      Frame frame = this.getFrame();
      MWFileDialog dialog = new MWFileDialog(frame, sRes.getString("dialog.save.title"), 1, 2);
      dialog.setFile("matlab.mat");
      dialog.show();
      if (dialog.getFile() != null) {
         String file = dialog.getFile();
         if (!file.endsWith(".mat") && file.indexOf(".") == -1) {
            if (PlatformInfo.getPlatform() == 1) {
               file = file + ".mat";
            } else {
               alert = new MWAlert(frame, sRes.getString("alert.add_mat.title"), sRes.getString("alert.add_mat.message"), MWAlert.BUTTONS_YESNO);
               if (alert.getReply() == MWAlert.YES) {
                  file = file + ".mat";
               }
            }
         }

         path = StringUtils.fromJavaPath((new File(dialog.getDirectory(), file)).getAbsolutePath());
      }

      return path;
   }

   // Returns 1 to ask again, 2 when the file was made writable, 3 to cancel
   private int handleSaveReadOnly(String fileName, String title) {
      Object[] arguments = new Object[]{fileName};
      MessageFormat format = new MessageFormat("");
      format.setLocale(Locale.getDefault());
      boolean exists = (new File(fileName)).exists();
      if (exists) {
         format.applyPattern(sRes.getString("dialog.readonly.message"));
      } else {
         format.applyPattern(sRes.getString("dialog.readonlydir.message"));
      }

      String message = format.format(arguments);
      int result = 0;
      int reply;
      if (exists) {
         reply = (new MWAlert(this.getFrame(), title, message, MWAlert.BUTTONS_SAVEASOVERWRITECANCEL)).getReply();
      } else {
         reply = (new MWAlert(this.getFrame(), title, message, MWAlert.BUTTONS_YESNO)).getReply();
      }

      // A missing file gets the directory message and a yes/no alert; an existing file gets the
      // save-as/overwrite/cancel alert.
      if (reply != 3 && reply != 1) {
         if (reply == MWAlert.NO) {
            NativeJava.changeFileAttribute(fileName);
            result = 2;
         } else {
            result = 3;
         }
      } else {
         result = 1;
      }

      return result;
   }

   public void selectAllRows() {
      // One column wide and as tall as all rows, which selects every row.
      this.select(new Rectangle(0, 0, 1, this.getData().getHeight()));
      this.enableDisableEvents();
   }

   /**
    * Prints the names to standard output.
    */
   public void testListAllVariables() {
      String[] names = this.getAllVariables();

      for(int i = 0; i < names.length; ++i) {
         System.out.println(names[i]);
      }

   }

   public void testListSelectedVariables() {
      String[] names = this.getSelectedVariables();

      for(int i = 0; i < names.length; ++i) {
         System.out.println(names[i]);
      }

   }

   public void test() {
      MWFrame frame = new MWFrame("TreeView Test");
      frame.add(this, "Center");
      frame.pack();
      frame.setVisible(true);
   }

   static {
      // Loaded when the class is initialised, before any constructor reads column titles or menu
      // labels.
      sRes = ResourceBundle.getBundle("com.mathworks.ide.workspace.resources.RES_VarTV");
   }

   /**
    * Receives the output of the whos evaluated by buildList.
    */
   class WhosCallback implements CompletionObserver {
      int fReplyType;

      public WhosCallback(int replyType) {
         this.fReplyType = replyType;
      }

      public void completed(int status, Object result) {
         // Only WHOS_REPLY instances act; the hash is taken of the raw output, before debug info
         // is stripped.
         if (this.fReplyType == 1) {
            // Rebuild only when the whos output actually changed
            long hashCode = StringUtils.hashCode((String)result);
            if (hashCode != VariableTreeView.this.fLastHashCode) {
               VariableTreeView.this.fLastHashCode = hashCode;
               VariableTreeView.this.buildListReply(StringUtils.stripSLDebugInfo((String)result));
            }
         }

      }
   }

   /**
    * Receives the workspace interest messages registered in registerWorkspaceInterests.
    */
   class WorkspaceCallback implements CompletionObserver {
      int fReplyType;

      public WorkspaceCallback(int replyType) {
         this.fReplyType = replyType;
      }

      public void completed(int status, Object result) {
         // Any message whose familyid is 3, the family registered for, starts a new whos; the whos
         // reply hash then skips rebuilds when nothing changed.
         int familyId = (Integer)((MWMessage)result).findData("familyid", Integer.class);
         if (familyId == 3) {
            VariableTreeView.this.buildList();
         }

      }
   }
}
