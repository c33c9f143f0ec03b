/*
 * Builds the launch-pad panel: a tree of installed products read from info.xml files, grouped
 * under category nodes, whose leaf entries run MATLAB commands when opened. The constructor calls
 * populate, which either reads a cache file of info.xml paths and draws a tree from it at once, or
 * asks MATLAB for `which -all info.xml` and waits for the answer in WhichAllCallback.
 * ReadInfoFilesThread draws the tree in two passes: buildIndex sorts every file into
 * fSortedVectors, then buildProductTree adds rows in that order and records each row's callback in
 * fCallbackVector. When the cache was used, MATLAB's list is compared with it afterwards, and the
 * tree is rebuilt if they differ. The static sm and sInstalledProducts are shared by every
 * instance; sInstalledProducts drives the dependency checks on list items.
 */
package com.mathworks.ide.desktop;

import com.mathworks.ide.editor.EditorApplication;
import com.mathworks.ide.prefs.GeneralPrefsColorPanel;
import com.mathworks.jmi.CompletionObserver;
import com.mathworks.jmi.Matlab;
import com.mathworks.mwt.MWImageResource;
import com.mathworks.mwt.MWMenu;
import com.mathworks.mwt.MWPanel;
import com.mathworks.mwt.MWTreeView;
import com.mathworks.mwt.command.MWCommandCenter;
import com.mathworks.mwt.command.MWCommandTarget;
import com.mathworks.mwt.table.LabeledImageResource;
import com.mathworks.mwt.table.Table;
import com.mathworks.mwt.table.TreeData;
import com.mathworks.services.PrefEvent;
import com.mathworks.services.PrefListener;
import com.mathworks.services.Prefs;
import com.mathworks.util.PlatformInfo;
import com.mathworks.util.StringUtils;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Image;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ResourceBundle;
import java.util.Vector;

/**
 * Panel holding the product tree; it is also the command target of its popup menu, whose
 * selections reach doCommand through fCenter.
 */
public class MLExplorer extends MWPanel implements MWCommandTarget {
   /**
    * Supplies every visible string: the placeholder messages, the category node titles and the
    * menu action labels.
    */
   private static final ResourceBundle sRes = ResourceBundle.getBundle(
         "com.mathworks.ide.desktop.resources.RES_MLExplorer"); //$NON-NLS-1$

   /**
    * Icon paths starting with "$toolbox" are resolved by loadMyImage, which replaces each '$' with
    * '/' and prefixes fMatlabRoot; with root "/opt/m" this gives
    * "/opt/m/toolbox/matlab/icons/matlabicon.gif".
    */
   private static final String sMLImagePath = "$toolbox/matlab/icons/matlabicon.gif"; //$NON-NLS-1$

   /**
    * Used as the icon of both the Simulink and the blocksets category nodes.
    */
   private static final String sSLImagePath = "$toolbox/simulink/simulink/simulinkicon.gif"; //$NON-NLS-1$

   private static final String sStateflowImagePath = "$toolbox/stateflow/stateflow/stateflowicon.gif"; //$NON-NLS-1$

   private static final String sHelpImagePath = "$toolbox/matlab/icons/helpicon.gif"; //$NON-NLS-1$

   private static final String sFigureImagePath = "$toolbox/matlab/icons/figureicon.gif"; //$NON-NLS-1$

   private static final String sDemoImagePath = "$toolbox/matlab/icons/demoicon.gif"; //$NON-NLS-1$

   /**
    * Fallback icon used when the resolved icon file does not exist.
    */
   private static final String sUnknownImagePath = "$toolbox/matlab/icons/unknownicon.gif"; //$NON-NLS-1$

   /**
    * Base name of the cache file; ".txt" is appended and the file lives in the Prefs property
    * directory.
    */
   private static final String sPrefFileName = "launchpad_cache"; //$NON-NLS-1$

   private static final String sTITLE = sRes.getString("LaunchPad"); //$NON-NLS-1$

   /**
    * Command ids for Edit Source and Refresh; the Open item uses -102 directly, in both
    * createPopupMenu and doCommand.
    */
   private static final int EDIT = 1;

   private static final int REFRESH = 2;

   /**
    * Shared instance: the first MLExplorer constructed is kept here, later constructions do not
    * replace it, and the static refresh rebuilds this one.
    */
   private static MLExplorer sm = null;

   /**
    * Product names taken from info.xml headers, filled by sortInputFiles and WhichInstalled and
    * searched by isProductInstalled.
    */
   private static Vector sInstalledProducts = new Vector();

   /**
    * Shared MATLAB handle used for the asynchronous evals: the info.xml query and item callbacks.
    */
   private static Matlab sMatlab = new Matlab();

   /**
    * Replaced on every populate; callers remove the old tree from the panel and null it before
    * rebuilding.
    */
   private MWTreeView fTree;

   /**
    * One ItemCallbackData per product row and per shown list item, searched linearly by tree item
    * id.
    */
   private Vector fCallbackVector;

   /**
    * Ids of the category nodes, -1 until the first product of that category creates the node;
    * populate resets all five.
    */
   private int fMatlabID = -1;

   private int fSimulinkID = -1;

   private int fToolboxID = -1;

   private int fBlocksetsID = -1;

   private int fProtoID = -1;

   // Used to resolve $toolbox and $matlabroot icon paths.
   private String fMatlabRoot = Matlab.matlabRoot();

   /**
    * Paths reported by MATLAB, parsed from the `which` result in WhichAllCallback.
    */
   private Vector fXmlFileVector;

   /**
    * Paths read from the cache file, keeping only files that still exist.
    */
   private Vector fPredictFileVector;

   /**
    * Five buckets indexed as in ReadInfoFilesThread.run; the bucket order is the order categories
    * appear in the tree.
    */
   private Vector[] fSortedVectors = new Vector[5];

   private File fPrefFile;

   /**
    * Id of the placeholder message row, removed when reading starts.
    */
   private int fTempInfoItemID;

   /**
    * Set when a header name is exactly "Simulink" or "Stateflow"; list items depending on those
    * products are shown only when the flag is set.
    */
   private boolean fSimulinkInstalled = false;

   private boolean fStateflowInstalled = false;

   /**
    * True once the tree is known to match MATLAB's list; populate uses it to choose the
    * placeholder message.
    */
   private boolean fReady = false;

   /**
    * True while the tree shown was built from the cache; while set, the reader thread leaves
    * Refresh disabled and compareXmlLists enables it instead.
    */
   private boolean fReadingCacheFiles = false;

   private MWMenu fPopupMenu;

   private MWCommandCenter fCenter;

   private ReadInfoFilesThread fReadThread;

   /**
    * Polled by the reader thread between files of its first pass; set by stopReadInfoFilesThread,
    * cleared by each new thread's constructor.
    */
   private boolean fStopRequested;

   /**********************************************************************************/
   /******************************* Constructor **************************************/
   /**********************************************************************************/

   public MLExplorer() {
      super();
      // Only the first instance becomes the shared one.
      if (sm == null)
         sm = this;
      sm.setName("Launch Pad"); //$NON-NLS-1$
      fCenter = new MWCommandCenter(this);
      this.setLayout(new BorderLayout());
      // Keeps the tree font in step with the GeneralFont preference.
      Prefs.addListener(new FontChangeListener(), "GeneralFont"); //$NON-NLS-1$
      fPrefFile = new File(Prefs.getPropertyDirectory(), sPrefFileName + ".txt"); //$NON-NLS-1$
      // Whether a cache file exists decides whether the first populate starts from the cache.
      fReadingCacheFiles = fPrefFile.exists();
      populate(fReadingCacheFiles);
   }

   // Builds the MLExplorer contents - takes care of the prefs too.
   private void populate(boolean read_preds) {
      // reset the Item IDs in case of re-populate
      fMatlabID = -1;
      fSimulinkID = -1;
      fToolboxID = -1;
      fBlocksetsID = -1;
      fProtoID = -1;
      // A new tree each time, so item ids and category ids from an earlier build never mix with
      // the new ones.
      fTree = new MWTreeView();
      // Must come after the tree is created, because the menu attaches to fTree; it also disables
      // Refresh again for every rebuild.
      createPopupMenu();
      fTree.addKeyListener(new MLExplorer.ExplorerKeyListener(this));
      fTree.addMouseListener(new ExplorerMouseAdapter(this));
      fTree.setContextTriggerAware(true);
      // Replaced together with the tree, so callback data never points at rows of an old tree.
      fCallbackVector = new Vector();
      fTree.setFont(GeneralPrefsColorPanel.getDesktopFont());
      add(fTree, BorderLayout.CENTER);
      invalidate();
      validate();

      fXmlFileVector = new Vector();
      fPredictFileVector = new Vector();

      fTree.setShowRootlines(false);
      // The "waiting" message is shown when not yet ready and either the cache is being read or no
      // cache file exists; a refresh after loading, with a cache file present, shows "loading"
      // instead.
      if (fReady == false && (read_preds || !fPrefFile.exists()))
         fTempInfoItemID = fTree.addItem(-1, sRes.getString("msg.WaitingforMATLAB"), //$NON-NLS-1$
               false);
      else
         fTempInfoItemID = fTree.addItem(-1, sRes.getString("msg.LoadingData"), //$NON-NLS-1$
               false);
      // A null root would make the StringBuffer constructor in loadMyImage throw, so it becomes
      // empty and icon paths start at "/toolbox".
      if (fMatlabRoot == null)
         fMatlabRoot = ""; //$NON-NLS-1$
      // Cache path: draw the predicted tree now, then fetch MATLAB's list only to compare (false);
      // otherwise fetch the list and read it directly (true).
      if (read_preds) {
         readCachedFile();
         // A failed cache read has already rebuilt the tree from MATLAB's list.
         if (fReadingCacheFiles)
            sMatlab.eval("which -all info.xml", new WhichAllCallback(false)); //$NON-NLS-1$
      } else
         sMatlab.eval("which -all info.xml", new WhichAllCallback(true)); //$NON-NLS-1$
   }

   // Reads the cached info.xml files. This may or may not match with the files that matlab thinks are
   // available, which will be taken care of later.
   private void readCachedFile() {
      BufferedReader in_stream = null;
      InputStreamReader r_stream = null;
      FileInputStream f_stream = null;
      // Same location as fPrefFile, built again here.
      File in_file = new File(Prefs.getPropertyDirectory(), sPrefFileName + ".txt"); //$NON-NLS-1$
      // For the user named "batserve" the cache is not read at all, so nothing is predicted and no
      // reader thread starts here.
      String name = System.getProperties().getProperty("user.name"); //$NON-NLS-1$
      // the cache is skipped for the batserve user
      if (name != null && name.equals("batserve")) //$NON-NLS-1$
         return;
      // Any exception while reading drops the cache and rebuilds from MATLAB's list in the catch
      // block.
      try {
         f_stream = new FileInputStream(in_file);
         r_stream = new InputStreamReader(f_stream);
         in_stream = new BufferedReader(r_stream);
         String line;

         // reads the first 3 lines, only a header
         in_stream.readLine();
         in_stream.readLine();
         in_stream.readLine();

         // Every line after the three header lines is taken as one info.xml path; paths whose file
         // is gone are dropped, so compareXmlLists later sees the mismatch and rebuilds.
         while ((line = in_stream.readLine()) != null) {
            // skips the line if the corresponding info.xml file has been deleted
            File file = new File(line);
            if (!file.exists())
               continue;
            fPredictFileVector.addElement(line);
         }
         if (in_stream != null)
            in_stream.close();
         if (f_stream != null)
            f_stream.close();
      } catch (Exception ex) {
         // load defaults if there's been an error with the cached file
         fReadingCacheFiles = false;
         // Rebuild without the cache; fReadingCacheFiles is now false, so the calling populate
         // does not issue its own comparison query.
         remove(fTree);
         fTree = null;
         populate(false);
         return;
      } finally {
         try {
            if (f_stream != null)
               f_stream.close();
         } catch (IOException ex) {
         }
      }

      // This is reading product info.xml files predicted from the cache file.
      stopReadInfoFilesThread(); // stop the reader thread if it is still running
      // The placeholder row goes before the thread starts adding product rows.
      fTree.removeItem(fTempInfoItemID);
      // Draws the predicted tree while MATLAB's `which` query is still pending; compareXmlLists
      // later keeps or replaces it.
      fReadThread = new ReadInfoFilesThread(this, fPredictFileVector);
      fReadThread.start();
   }

   /**********************************************************************************/
   /******************************* Public Methods ***********************************/
   /**********************************************************************************/

   // updates the treeview - goes to the prefs file/etc
   public static void refresh() {
      // Creates the shared instance if none exists; otherwise rebuilds it in place.
      if (sm == null)
         sm = new MLExplorer();
      else {
         // The reader thread writes into fTree and fSortedVectors, so it is stopped before the
         // tree is dropped.
         sm.stopReadInfoFilesThread();
         sm.remove(sm.fTree);
         sm.fTree = null;
         // Passing false ignores the cache and reloads from MATLAB's list.
         sm.populate(false);
      }
      MatlabStartButton.refresh();
   }

   public void requestFocus() {
      if (fTree != null)
         fTree.requestFocus();
   }

   /**
    * The list stays empty until MATLAB is ready and WhichInstalled has run; if MATLAB is
    * unavailable it stays empty.
    */
   public static void refreshInstalledProdList() {
      sInstalledProducts.removeAllElements();
      if (Matlab.isMatlabAvailable())
         Matlab.whenMatlabReady(new WhichInstalled());
   }

   /**
    * Linear, case-insensitive match, so "SIMULINK" finds "Simulink"; prod must not be null.
    */
   public static boolean isProductInstalled(String prod) {
      int i;
      boolean installed = false;

      for (i = 0; i < sInstalledProducts.size(); ++i) {
         if (sInstalledProducts.elementAt(i).toString().toLowerCase().equals(prod.toLowerCase())) {
            installed = true;
            break;
         }
      }
      return installed;
   }

   /**
    * Fills sInstalledProducts with the header name of every info.xml MATLAB reports, using a
    * synchronous `which` call.
    */
   private static class WhichInstalled implements Runnable {
      public void run() {
         try {
            Object[] files;
            // The result is cast to an array of path strings; an exception is printed and leaves
            // the names read so far in the list.
            files = (Object[]) Matlab.mtFeval("which", new Object[] { "-all", "info.xml" }, 1); //$NON-NLS-1$ //$NON-NLS-2$
            for (int i = 0; i < files.length; ++i)
               readFile(StringUtils.getLocalizedFilename((String) files[i]));
         } catch (Exception ex) {
            ex.printStackTrace();
         }
      }
   }

   /**
    * Reads only the header of one info.xml and adds its product name to the shared list.
    */
   private static void readFile(String file_name) {
      BufferedReader in_stream = null;
      FileReader r_stream = null;
      File in_file = new File(file_name);

      try {
         r_stream = new FileReader(in_file);
         in_stream = new BufferedReader(r_stream);
      } catch (FileNotFoundException ex) {
      }
      // An unreadable or missing file adds no name.
      if (in_stream == null)
         return;

      try {
         String line, item;
         String prod_name = null;
         prod_name = "<Product Name>"; //$NON-NLS-1$
         // The stop test uses the untrimmed line, so only a "<list>" at the start of a line ends
         // the header; the tag tests below use the trimmed line.
         while ((line = in_stream.readLine()) != null && !line.startsWith("<list>")) { //$NON-NLS-1$
            line = line.trim();

            if (line.startsWith("<name>")) { //$NON-NLS-1$
               item = getItem(line, "name"); // extract the name from <name>...</name> //$NON-NLS-1$
               // Only the "&amp;" entity is unescaped; other entities remain in the name.
               if (item.indexOf("&amp;") != -1) //$NON-NLS-1$
                  prod_name = StringUtils.replaceAllStrings(item, "&amp;", "&"); // get rid of the &amp; //$NON-NLS-1$ //$NON-NLS-2$
               else
                  prod_name = item;
            }
         }
         // Added even when the header had no name tag, in which case the "<Product Name>" default
         // is stored.
         sInstalledProducts.addElement(prod_name);

         if (in_stream != null)
            in_stream.close();
      } catch (IOException ex) {
         return;
      } finally {
         try {
            in_stream.close();
         } catch (IOException ex) {
         }
      }
      return;

   } // end of method readFile

   // Returns the shared MLExplorer instance.
   public static Object getMLExplorer() {
      // Null until the first MLExplorer is constructed.
      return sm;
   }

   /**
    * Checks whether MATLAB's list matches the cached prediction: they differ when the sizes differ
    * or when any reported path is missing from the prediction, so the same paths in another order
    * count as a match.
    */
   private void compareXmlLists() {
      int i;
      boolean differ = (fXmlFileVector.size() == fPredictFileVector.size()) ? false : true;
      if (!differ) {
         for (i = 0; i < fXmlFileVector.size(); ++i) {
            if (!fPredictFileVector.contains(fXmlFileVector.elementAt(i)))
               differ = true;
         }
      }
      // Cleared before either branch, so if the reader thread is still running it enables Refresh
      // itself when it finishes.
      fReadingCacheFiles = false;
      if (differ) {
         // Mismatch: throw away the predicted tree and rebuild from MATLAB's list, which issues a
         // new `which` query.
         stopReadInfoFilesThread();
         remove(fTree);
         fTree = null;
         populate(false);
      } else {
         // Match: keep the cache-built tree and allow Refresh.
         fReady = true;
         fCenter.setCommandEnabled(REFRESH, true);
      }
   }

   /**********************************************************************************/
   /*********************************** Private Methods *********************************/
   /**********************************************************************************/
   private void stopReadInfoFilesThread() {
      // Blocks until the thread ends; the thread checks the flag only during its first pass, so a
      // thread already adding rows runs to completion first. An interrupt returns without waiting
      // further.
      if (fReadThread != null && fReadThread.isAlive()) {
         fStopRequested = true;
         try {
            fReadThread.join();
         } catch (InterruptedException ex) {
         }
      }
   }

   /**
    * Builds the tree off the caller's thread: the first pass sorts all files into buckets, the
    * second adds rows bucket by bucket.
    */
   private static class ReadInfoFilesThread extends Thread {
      private MLExplorer explorer;

      Vector fVector;

      ReadInfoFilesThread(MLExplorer ml_ex, Vector predicted_vector) {
         explorer = ml_ex;
         fVector = new Vector();
         fVector = predicted_vector;
         // Clearing here means a stop request only counts once this thread has been created.
         explorer.fStopRequested = false;
      }

      public void run() {
         int i, j;
         File file;
         String filename;
         explorer.fSortedVectors[0] = new Vector(); // 0 = matlab
         explorer.fSortedVectors[1] = new Vector(); // 1 = toolboxes
         explorer.fSortedVectors[2] = new Vector(); // 2 = simulink
         explorer.fSortedVectors[3] = new Vector(); // 3 = blocksets
         explorer.fSortedVectors[4] = new Vector(); // 4 = prototype
         // Stops between files when a stop was requested, leaving the tree without any product
         // rows.
         for (i = 0; i < fVector.size(); ++i) {
            if (explorer.fStopRequested)
               return;
            filename = (String) fVector.elementAt(i);
            file = new File(filename);
            explorer.buildIndex(file);
         }
         // Root lines are switched on only after indexing, while the placeholder view has them
         // off.
         explorer.fTree.setShowRootlines(true);
         // Rows are added in bucket order (MATLAB, toolboxes, Simulink, blocksets, prototype) and
         // in each bucket's sorted order, so category nodes appear in that order.
         for (i = 0; i < 5; ++i) {
            for (j = 0; j < explorer.fSortedVectors[i].size(); ++j) {
               filename = ((IndexFileObject) explorer.fSortedVectors[i].elementAt(j)).getFilename();
               file = new File(filename);
               explorer.buildProductTree(file);
            }
         }
         // In the cache case Refresh is enabled by compareXmlLists instead.
         if (explorer.fReadingCacheFiles == false)
            explorer.fCenter.setCommandEnabled(REFRESH, true);
      }
   }

   // This takes a file to be read to determine categories and with products etc.
   // It reads the part of the info.xml file before <list> - to determine which of the
   // categories the product belongs to.
   public void buildIndex(File file) {
      BufferedReader in_stream = null;
      FileReader r_stream = null;
      try {
         r_stream = new FileReader(file);
         in_stream = new BufferedReader(r_stream);
      } catch (FileNotFoundException ex) {
      }
      if (in_stream == null)
         return;
      try {
         sortInputFiles(in_stream, file.getAbsolutePath());
         if (in_stream != null)
            in_stream.close();
      } catch (IOException ex) {
         return;
      }
   } // end of buildIndex()

   /**
    * Decides the bucket for one file from its header: the type defaults to "matlab", and <area> or
    * <type> overrides it, with the last one read winning. Unknown types fall into the toolbox
    * bucket; for example "<type>blockset</type>" gives bucket 3 with type string "blockset".
    */
   private void sortInputFiles(BufferedReader in_stream, String filename) {
      try {
         String line, item;
         String prod_name = null;
         String prod_type = null;
         prod_type = "matlab"; // default to matlab //$NON-NLS-1$
         prod_name = "<Product Name>"; // default name //$NON-NLS-1$
         while ((line = in_stream.readLine()) != null && !line.startsWith("<list>")) //$NON-NLS-1$
         {
            line = line.trim();

            if (line.startsWith("<name>")) //$NON-NLS-1$
            {
               item = getItem(line, "name"); // extract the name from <name>...</name> //$NON-NLS-1$
               if (item.indexOf("&amp;") != -1) //$NON-NLS-1$
                  prod_name = StringUtils.replaceAllStrings(item, "&amp;", "&"); // get rid of the &amp; //$NON-NLS-1$ //$NON-NLS-2$
               else
                  prod_name = item;
            } else if (line.startsWith("<area>")) { //$NON-NLS-1$
               prod_type = getItem(line, "area"); //$NON-NLS-1$
            } else if (line.startsWith("<type>")) //$NON-NLS-1$
               prod_type = getItem(line, "type"); //$NON-NLS-1$
         } // end of while - have reached the <list> part of file.

         if (prod_type.equals("matlab")) //$NON-NLS-1$
            addToSortedVector(0, "MATLAB", prod_name, filename); //$NON-NLS-1$
         else if (prod_type.equals("toolbox")) //$NON-NLS-1$
            addToSortedVector(1, "toolbox", prod_name, filename); //$NON-NLS-1$
         else if (prod_type.equals("simulink")) //$NON-NLS-1$
            addToSortedVector(2, "Simulink", prod_name, filename); //$NON-NLS-1$
         else if (prod_type.equals("blockset")) //$NON-NLS-1$
            addToSortedVector(3, "blockset", prod_name, filename); //$NON-NLS-1$
         else if (prod_type.equals("prototype")) //$NON-NLS-1$
            addToSortedVector(4, "prototype", prod_name, filename); //$NON-NLS-1$
         else
            addToSortedVector(1, "toolbox", prod_name, filename); //$NON-NLS-1$

         // Exact, case-sensitive name tests set the dependency flags used in the second pass.
         if (prod_name.equals("Simulink")) //$NON-NLS-1$
            fSimulinkInstalled = true;
         else if (prod_name.equals("Stateflow")) //$NON-NLS-1$
            fStateflowInstalled = true;

         // Because every file is indexed before any rows are built, dependency checks in
         // buildIndexFromFile see all products in the list.
         sInstalledProducts.addElement(prod_name);
      } catch (IOException ex) {
      }
   }

   /**
    * Keeps a bucket sorted: a product whose name equals the bucket's type string goes to the
    * front, any other is inserted before the first entry with a greater name that is not that
    * front entry, else appended. With [MATLAB, Alpha, Gamma], adding Beta skips MATLAB and Alpha
    * and lands before Gamma; compareTo is case-sensitive, so uppercase names sort before lowercase
    * ones.
    */
   private void addToSortedVector(int vidx, String type, String name, String filename) {
      IndexFileObject obj = new IndexFileObject(name, filename);
      if (name.equals(type))
         fSortedVectors[vidx].insertElementAt(obj, 0);
      else {
         int i;
         boolean added = false;
         String ename;
         for (i = 0; i < fSortedVectors[vidx].size(); ++i) {
            ename = ((IndexFileObject) fSortedVectors[vidx].elementAt(i)).getName();
            if (ename.compareTo(name) > 0 && !ename.equals(type)) {
               fSortedVectors[vidx].insertElementAt(obj, i);
               added = true;
               break;
            }
         }
         if (!added)
            fSortedVectors[vidx].addElement(obj);
      }
   } // end of method addToSortedVector

   // This builds the actual Product tree from a file to be read. It reads the
   // header and the <list> part of the file.
   public void buildProductTree(File file) {

      BufferedReader in_stream = null;
      FileReader r_stream = null;
      try {
         r_stream = new FileReader(file);
         in_stream = new BufferedReader(r_stream);
      } catch (FileNotFoundException ex) {
      }
      if (in_stream == null)
         return;
      try {
         buildIndexFromFile(in_stream, file.getParent());
         if (in_stream != null)
            in_stream.close();
      } catch (IOException ex) {
         return;
      }
   }

   /**
    * info_xml_dir is used to resolve icons and to name the file that Edit opens.
    */
   private void buildIndexFromFile(BufferedReader in_stream, String info_xml_dir) {
      try {
         String line, item;
         String prod_area = null;
         String prod_name = null;
         String prod_icon_name = "<Icon>"; //$NON-NLS-1$
         int parent_row_id = -1;
         int row_id;
         int depth = -1;
         int line_number;
         String callback;
         Image anicon;
         boolean isinstalled = true;

         // The file Edit Source opens for every row from this product.
         String info_xml_filename = StringUtils.fromJavaPath(info_xml_dir + "/info.xml"); //$NON-NLS-1$

         line_number = 0;
         // Same header scan as sortInputFiles, but also picks up the product icon; line_number
         // counts the header lines read.
         while ((line = in_stream.readLine()) != null && !line.startsWith("<list>")) //$NON-NLS-1$
         {
            line = line.trim();

            if (line.startsWith("<name>")) //$NON-NLS-1$
            {
               item = getItem(line, "name"); // extract the name from <name>...</name> //$NON-NLS-1$
               if (item.indexOf("&amp;") != -1) //$NON-NLS-1$
                  prod_name = StringUtils.replaceAllStrings(item, "&amp;", "&"); // get rid of the &amp; //$NON-NLS-1$ //$NON-NLS-2$
               else
                  prod_name = item;
            } else if (line.startsWith("<area>")) //$NON-NLS-1$
               prod_area = getItem(line, "area"); //$NON-NLS-1$
            else if (line.startsWith("<type>")) //$NON-NLS-1$
               prod_area = getItem(line, "type"); //$NON-NLS-1$
            else if (line.startsWith("<icon>")) // extract icon filename //$NON-NLS-1$
               prod_icon_name = getItem(line, "icon"); //$NON-NLS-1$
            ++line_number;
         } // end of while - have reached the <list> part of file.
         // Unlike sortInputFiles there are no defaults: a header missing a name or an area/type
         // adds nothing to the tree.
         if (prod_name != null && prod_area != null) {
            anicon = loadMyImage(info_xml_dir, prod_icon_name);

            // A lone MATLAB-area product becomes a top-level row; with two or more, they share one
            // category node.
            if (prod_area.equals("matlab")) { //$NON-NLS-1$
               // if only matlab
               if (fSortedVectors[0].size() == 1)
                  parent_row_id = fTree.addItem(-1, new LabeledImageResource(anicon, prod_name),
                        true);
               else {
                  // The category node is created once per populate, by the first product of that
                  // area.
                  if (fMatlabID == -1) // if haven't added a general node yet "Matlab"
                     fMatlabID = fTree.addItem(-1, new LabeledImageResource(loadMyImage(
                                                                                        sMLImagePath,
                                                                                        sMLImagePath),
                                                  sRes.getString("node.matlab")), //$NON-NLS-1$
                           true);
                  // if this is the matlab top node then that's all we have to do.
                  if (!prod_name.toLowerCase().equals("matlab")) //$NON-NLS-1$
                     parent_row_id = fTree.addItem(fMatlabID, new LabeledImageResource(anicon,
                                                         prod_name), true);
                  else
                     parent_row_id = fMatlabID;
               }
            } else if (prod_area.equals("toolbox")) { //$NON-NLS-1$
               // Toolbox products always sit under the category node, even when there is only one.
               if (fToolboxID == -1)
                  fToolboxID = fTree.addItem(-1, new LabeledImageResource(loadMyImage(
                                                                                      sMLImagePath,
                                                                                      sMLImagePath),
                                                sRes.getString("node.toolboxes")), true); //$NON-NLS-1$
               parent_row_id = fTree.addItem(fToolboxID, new LabeledImageResource(anicon,
                                                   prod_name), true);
            } else if (prod_area.equals("simulink")) { //$NON-NLS-1$
               // if only simulink
               if (fSortedVectors[2].size() == 1)
                  parent_row_id = fTree.addItem(-1, new LabeledImageResource(anicon, prod_name),
                        true);
               else {
                  if (fSimulinkID == -1) // if haven't added a general node yet "Simulink"
                     fSimulinkID = fTree.addItem(-1, new LabeledImageResource(loadMyImage(
                                                                                          sSLImagePath,
                                                                                          sSLImagePath),
                                                    sRes.getString("node.simulink")), true); //$NON-NLS-1$
                  // if this is the simulink top node then that's all we have to do.
                  if (!prod_name.toLowerCase().equals("simulink")) //$NON-NLS-1$
                     parent_row_id = fTree.addItem(fSimulinkID, new LabeledImageResource(anicon,
                                                         prod_name), true);
                  else
                     parent_row_id = fSimulinkID;
               }
            } else if (prod_area.equals("blockset")) { //$NON-NLS-1$
               // The blocksets node reuses the Simulink icon.
               if (fBlocksetsID == -1)
                  fBlocksetsID = fTree.addItem(-1, new LabeledImageResource(loadMyImage(
                                                                                        sSLImagePath,
                                                                                        sSLImagePath),
                                                  sRes.getString("node.blocksets")), true); //$NON-NLS-1$
               parent_row_id = fTree.addItem(fBlocksetsID, new LabeledImageResource(anicon,
                                                   prod_name), true);
            } else if (prod_area.equals("prototype")) { //$NON-NLS-1$
               // The prototype node takes the icon of the first prototype product instead of a
               // fixed icon.
               if (fProtoID == -1)
                  fProtoID = fTree.addItem(-1, new LabeledImageResource(anicon,
                                                 sRes.getString("node.prototype")), true); //$NON-NLS-1$
               if (!prod_name.toLowerCase().equals("prototype")) //$NON-NLS-1$
                  parent_row_id = fTree.addItem(fProtoID, new LabeledImageResource(anicon,
                                                      prod_name), true);
               else
                  parent_row_id = fProtoID;
            } else
            // prod_area is unknown so dump it in toolboxes
            {
               // If the toolbox node does not exist yet, it is created here with this product's
               // icon instead of the fixed one.
               if (fToolboxID == -1)
                  fToolboxID = fTree.addItem(-1, new LabeledImageResource(anicon,
                                                sRes.getString("node.toolboxes")), true); //$NON-NLS-1$
               parent_row_id = fTree.addItem(fToolboxID, new LabeledImageResource(anicon,
                                                   prod_name), true);
            } // end of if-else for prod_areas

            fCallbackVector.addElement(new ItemCallbackData(parent_row_id, null,
                  info_xml_filename, 0));
            // line still holds the text that ended the header loop; at end of file it is null and
            // no items are read.
            if (line != null && line.startsWith("<list>")) { //$NON-NLS-1$
               while ((line = in_stream.readLine()) != null) {
                  // Checked on the untrimmed line, so only a "</list>" at the start of a line ends
                  // the list.
                  if (line.startsWith("</list>")) { //$NON-NLS-1$
                     break;
                  } else if (line.trim().startsWith("<listitem>")) { //$NON-NLS-1$
                     // Defaults for each item, used when its tags are absent.
                     String label = "<Label>"; //$NON-NLS-1$
                     callback = "<Callback>"; //$NON-NLS-1$
                     prod_icon_name = "<Icon>"; //$NON-NLS-1$
                     // Field tags inside an item are tested on untrimmed lines, so they must start
                     // at the beginning of the line to be recognized.
                     while ((line = in_stream.readLine()) != null
                           && !line.startsWith("</listitem>")) { //$NON-NLS-1$
                        // When an item has several dependency lines, the last one decides;
                        // Simulink and Stateflow use the flags, all other names use the
                        // installed-product list.
                        if (line.startsWith("<dependency>")) { //$NON-NLS-1$
                           int idx;
                           String prod = getItem(line, "dependency").toLowerCase(); //$NON-NLS-1$
                           if (prod.equals("simulink")) //$NON-NLS-1$
                              isinstalled = fSimulinkInstalled;
                           else if (prod.equals("stateflow")) //$NON-NLS-1$
                              isinstalled = fStateflowInstalled;
                           else
                              isinstalled = isProductInstalled(prod);
                        } else if (line.startsWith("<label>")) { //$NON-NLS-1$
                           item = getItem(line, "label"); // extract label from <label>...</label> //$NON-NLS-1$
                           if (item.indexOf("&amp;") != -1) //$NON-NLS-1$
                              label = StringUtils.replaceAllStrings(item, "&amp;", "&"); // get rid of the &amp; //$NON-NLS-1$ //$NON-NLS-2$
                           else
                              label = item;
                        } else if (line.startsWith("<callback>")) // extract callback from <callback>...</callback> //$NON-NLS-1$
                           callback = getItem(line, "callback"); //$NON-NLS-1$
                        else if (line.startsWith("<icon>")) // extract icon from <icon>...</icon> //$NON-NLS-1$
                           prod_icon_name = getItem(line, "icon"); //$NON-NLS-1$
                        ++line_number;
                     } // end of while loop for each <listitem>
                     // Items with an unmet dependency get no row and no callback data.
                     if (isinstalled) {
                        anicon = loadMyImage(info_xml_dir, prod_icon_name);
                        row_id = fTree.addItem(parent_row_id, new LabeledImageResource(anicon,
                                                     label), false);
                        // The row id links the tree row to its command and to the line Edit Source
                        // jumps to.
                        fCallbackVector.addElement(new ItemCallbackData(row_id, callback,
                              info_xml_filename, line_number)); // row_id is the ID for the LabeledImageResource
                     }
                     // Reset so the next item is treated as installed unless it names its own
                     // dependency.
                     isinstalled = true;
                     ++line_number;
                  }
                  ++line_number;
               } // end of while loop for each <list>
            }
         } // end of if prod_name isnull
      } catch (IOException ex) {
      }
      return;
   }

   /*
    * Also checks if it is a file name. If it is, completes the filename from current directory (the dir
    * of the info.xml file).
    */
   private Image loadMyImage(String info_xml_dir, String icon_name) {
      File icon_file;
      if (icon_name.startsWith("$toolbox")) //$NON-NLS-1$
      {
         StringBuffer buf = new StringBuffer(fMatlabRoot);
         buf.append(icon_name.replace('$', '/'));
         icon_name = buf.toString();
         icon_file = new File(icon_name);
      } else if (icon_name.startsWith("$matlabroot")) // $matlabroot specific //$NON-NLS-1$
      {
         StringBuffer buf = new StringBuffer(fMatlabRoot);
         buf.append(StringUtils.replaceAllStrings(icon_name, "$matlabroot", "/")); //$NON-NLS-1$ //$NON-NLS-2$
         icon_name = buf.toString();
         icon_file = new File(icon_name);
      } else
      // icon_name may be a simple filename in which case it is of the same dir as info.xml
      {
         icon_file = new File(icon_name);
         if (!icon_file.exists()) {
            StringBuffer buf = new StringBuffer(String.valueOf(info_xml_dir));
            buf.append("/"); //$NON-NLS-1$
            buf.append(icon_name);
            icon_name = buf.toString();
            icon_file = new File(icon_name);
         } // end of if file exists in that directory
      }
      // If the resolved file is missing, the unknown icon is used; that path is not checked again.
      if (!icon_file.exists()) {
         StringBuffer buf = new StringBuffer(fMatlabRoot);
         buf.append(sUnknownImagePath.replace('$', '/'));
         icon_name = buf.toString();
      }

      return new MWImageResource(icon_name).getImage();
   } // end of loadMyImage

   /*
    * Accepts commands from the menu items.
    */
   public void doCommand(int command) {
      if (fCenter.getCommandEnabled(command)) {
         switch (command) {
         case EDIT:
            doEdit();
            break;
         case REFRESH:
            // Rebuilds the shared instance, which is not necessarily this one.
            MLExplorer.refresh();
            break;
         case -102: // open
            executeCommand();
            break;
         default:
            break;
         }
      }
   }

   /**
    * Rows with children toggle open or closed; leaf rows run their stored MATLAB command.
    */
   private void executeCommand() {
      int row = fTree.getFirstSelectedRow();
      if (row < 0)
         return;
      int item_id = fTree.getItemId(row);
      if (fTree.getChildren(item_id).length > 0) {
         TreeData data = fTree.getTreeData();
         if (data.isExpanded(item_id))
            data.collapseItem(item_id);
         else
            data.expandItem(item_id);
      } else {
         ItemCallbackData cdata = findItemData(item_id);
         if (cdata != null && cdata.getCallback() != null) {
            // The wait cursor is reset by ExplorerCompletionObserver once MATLAB finishes the
            // command.
            MLExplorer.this.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
            sMatlab.evalConsoleOutput(cdata.getCallback(), new ExplorerCompletionObserver());
         }
      }
   } // end of executeCommand()

   private void doEdit() {
      int row = fTree.getFirstSelectedRow();
      if (row < 0)
         return;
      int item_id = fTree.getItemId(row);
      ItemCallbackData cdata = findItemData(item_id);
      if (cdata != null) {
         int line = cdata.getLineNumber();
         EditorApplication.openDocumentToLine(cdata.getFilename(), line, true, (line != 0));
      }
   }

   /**
    * Returns null for rows without callback data, such as category nodes not taken over by a
    * product.
    */
   private ItemCallbackData findItemData(int item_id) {
      int i;
      for (i = 0; i < fCallbackVector.size(); ++i) {
         ItemCallbackData cdata = (ItemCallbackData) fCallbackVector.elementAt(i);
         if (cdata.getItemID() == item_id)
            return cdata;
      }
      return null;
   }

   private void createPopupMenu() {
      fPopupMenu = new MWMenu("", fCenter); //$NON-NLS-1$
      // showContextMenu relies on Open being item 0 and Edit Source item 1.
      fPopupMenu.addMenuItem(sRes.getString("action.Open"), //$NON-NLS-1$
            -102);
      fPopupMenu.addMenuItem(sRes.getString("action.EditSource"), EDIT); //$NON-NLS-1$
      fPopupMenu.addSeparator();
      fPopupMenu.addMenuItem(sRes.getString("action.Refresh"), REFRESH); //$NON-NLS-1$
      fPopupMenu.attachTo(fTree);
      // Refresh stays disabled until the tree has finished loading.
      fCenter.setCommandEnabled(REFRESH, false);
   }

   /**
    * Returns the text between <item> and </item> on one line; for example getItem("<name>A &amp;
    * B</name>", "name") gives "A &amp; B". Without the closing tag on the same line, the rest of
    * the line is returned; callers check the opening tag with startsWith first.
    */
   private static String getItem(String line, String item) {
      StringBuffer buf = new StringBuffer("<"); //$NON-NLS-1$
      buf.append(item);
      buf.append(">"); //$NON-NLS-1$
      String begin = buf.toString();
      // start points just past the first opening tag; for "<name>X</name>" and "name" it is 6.
      int start = line.indexOf(begin) + begin.length();
      buf.setLength(0);
      buf.append("</"); //$NON-NLS-1$
      buf.append(item);
      buf.append(">"); //$NON-NLS-1$
      String end = buf.toString();
      // The closing tag is searched for only after start, so text before the opening tag cannot
      // match it.
      int stop = line.indexOf(end, start);
      return (stop < 0) ? line.substring(start) : line.substring(start, stop);
   } // end of method getItem

   /**
    * Sort key (product name) and info.xml path for one indexed file, carried from the first pass
    * to the second.
    */
   private class IndexFileObject {
      private String fName;

      private String fFilename;

      IndexFileObject(String name, String filename) {
         fName = name;
         fFilename = filename;
      }

      public String getName() {
         return fName;
      }

      public String getFilename() {
         return fFilename;
      }
   }

   /**
    * Binds a tree item id to its MATLAB command (null for product rows), its info.xml path and the
    * line for Edit Source.
    */
   private class ItemCallbackData {
      private int fItemID;

      private String fCallback;

      private String fFilename;

      private int fLineNumber;

      ItemCallbackData(int item_id, String callback, String filename, int line) {
         fItemID = item_id;
         fCallback = callback;
         fFilename = filename;
         fLineNumber = line;
      }

      public String getCallback() {
         return fCallback;
      }

      public String getFilename() {
         return fFilename;
      }

      public int getItemID() {
         return fItemID;
      }

      public int getLineNumber() {
         return fLineNumber;
      }
   } // end of class ItemCallbackData

   /**
    * Enter on the tree acts like Open on the selected row.
    */
   static class ExplorerKeyListener extends KeyAdapter {
      private MLExplorer explorer;

      ExplorerKeyListener(MLExplorer ml_ex) {
         explorer = ml_ex;
      }

      /*
       * Only interested here in the <return> key.
       */
      public void keyPressed(KeyEvent e) {
         int key = e.getKeyCode();
         switch (key) {
         case java.awt.event.KeyEvent.VK_ENTER:
            explorer.executeCommand();
            break;
         default:
            break;
         } // end of switch
      }
   } // end of class ExplorerKeyListener

   /**
    * The popup trigger is tested on both press and release because platforms raise it on different
    * events; a double click runs Open on press under Unix and on release elsewhere, so it runs
    * once per double click.
    */
   private static class ExplorerMouseAdapter extends MouseAdapter {
      private MLExplorer explorer;

      ExplorerMouseAdapter(MLExplorer ml_ex) {
         explorer = ml_ex;
      }

      public void mousePressed(MouseEvent e) {
         if (e.isPopupTrigger()) {
            showContextMenu(e);
            return;
         }
         if (PlatformInfo.isUnix())
            handleDoubleClick(e);
      }

      public void mouseReleased(MouseEvent e) {
         if (e.isPopupTrigger()) {
            showContextMenu(e);
            return;
         }
         if (!PlatformInfo.isUnix())
            handleDoubleClick(e);
      }

      private void handleDoubleClick(MouseEvent e) {
         if (e.getClickCount() == 2)
            explorer.executeCommand();
      }

      /**
       * Acts on the current selection, not on the row under the pointer; it does nothing when
       * nothing is selected.
       */
      private void showContextMenu(MouseEvent e) {
         int row = explorer.fTree.getFirstSelectedRow();
         if (row < 0)
            return;
         ItemCallbackData cdata = explorer.findItemData(explorer.fTree.getItemId(row));
         // Edit Source (item 1) is enabled only for rows that have callback data.
         if (cdata == null)
            explorer.fPopupMenu.getItem(1).enableCommand(false);
         else
            explorer.fPopupMenu.getItem(1).enableCommand(true);

         int item_id = explorer.fTree.getItemId(row);
         if (explorer.fTree.getChildren(item_id).length > 0) {
            TreeData data = explorer.fTree.getTreeData();
            if (data.isExpanded(item_id))
               explorer.fPopupMenu.getItem(0).setLabel(
                     MLExplorer.sRes.getString("action.Close")); //$NON-NLS-1$
            else
               explorer.fPopupMenu.getItem(0).setLabel(
                     MLExplorer.sRes.getString("action.Open")); // reset //$NON-NLS-1$
         } else
            explorer.fPopupMenu.getItem(0).setLabel(
                  MLExplorer.sRes.getString("action.Open")); // reset //$NON-NLS-1$
         // Item 0 reads Close for an expanded parent and Open otherwise, matching what
         // executeCommand will do.
         explorer.fPopupMenu.show(explorer.fTree, e.getX(), e.getY());
      }
   } // end of class ExplorerMouseAdapter

   // This is just an inner class for convenience.
   private class ExplorerItem {
      String fLabel;

      String fCallback;

      int fID;

      int fImage;

      // Constructor
      public ExplorerItem(String label, String callback, int type, int id) {
         fLabel = label;
         fCallback = callback;
         fID = id;
         fImage = type;
      }

      public String getLabel() {
         return fLabel;
      }

      public String getCallback() {
         return fCallback;
      }

      public int getID() {
         return fID;
      }

      public int getImage() {
         return fImage;
      }
   } // end of inner class ExplorerItem

   /**
    * Restores the normal cursor that executeCommand replaced.
    */
   private class ExplorerCompletionObserver implements CompletionObserver {
      public void completed(int id, Object result) {
         MLExplorer.this.setCursor(Cursor.getDefaultCursor());
      }
   }

   /**
    * Receives the text of `which -all info.xml`. With fReadFiles true it loads those files; with
    * false it only checks them against the cached prediction.
    */
   private class WhichAllCallback implements CompletionObserver {
      boolean fReadFiles;

      public WhichAllCallback(boolean read_files) {
         fReadFiles = read_files;
      }

      public void completed(int id, Object result) {
         // A null result leaves the placeholder row and nothing is loaded.
         if (result == null)
            return;
         fTree.removeItem(fTempInfoItemID);

         int start, stop, cr_start, cr_stop, ipc;
         String filename, right;
         // get the \n-separated filenames out of "result"
         start = stop = cr_start = cr_stop = ipc = 0;
         right = (String) result;
         // Each '\n' ends one path; only the text before the first '%' on that line is kept and
         // trimmed, so "a/info.xml  % note\n" yields "a/info.xml". Text after the last newline is
         // ignored.
         while (stop < right.length()) {
            if (right.charAt(stop) == '\n') {
               filename = right.substring(start, stop);
               ipc = 37; // the search char '%'
               cr_start = start + 1;
               while (cr_start < stop && right.charAt(cr_start) != ipc)
                  ++cr_start;
               filename = right.substring(start, cr_start);
               filename = StringUtils.getLocalizedFilename(filename);
               fXmlFileVector.addElement(filename.trim());
               start = stop + 1;
            }
            ++stop;
         }

         // A fresh load clears the installed-product list, because the new thread's first pass
         // adds every name again.
         if (fReadFiles) {
            stopReadInfoFilesThread();
            sInstalledProducts.removeAllElements();
            fReadThread = new ReadInfoFilesThread(MLExplorer.this, fXmlFileVector);
            fReadThread.start();
            // Set when the thread starts, not when it finishes.
            fReady = true;
         } else
            compareXmlLists();
      } // end of method completed()
   }

   private class FontChangeListener implements PrefListener {
      public void prefChanged(PrefEvent event) {
         // Only events of type 1 update the tree font and repaint the panel.
         if (event.getEventType() == 1) {
            // Update the launchpad.
            fTree.setFont(GeneralPrefsColorPanel.getDesktopFont());
            MLExplorer.this.repaint();
         }
      }
   } // end of class FontChangeListener

} // end of public class ML Explorer
