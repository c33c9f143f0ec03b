/*
 * Builds a tree panel of installed products and their list items from the info.xml files MATLAB
 * reports, and runs or opens those items on request. populate resets state, shows a waiting row
 * and asks MATLAB asynchronously for every info.xml path. WhichAllCallback splits the reply into
 * fXmlFileVector and starts ReadInfoFilesThread. That thread first reads each file's header to
 * sort products into three ordered lists and record installed names, then reads each file in full,
 * in sorted order, to add a product row and its item rows, saving an ItemCallbackData for each
 * row. Key presses, double clicks and the popup menu go through executeCommand and doEdit, which
 * look rows up in fCallbackVector; refresh stops any running loader before rebuilding.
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
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.ResourceBundle;
import java.util.Vector;

public class MLExplorer extends MWPanel implements MWCommandTarget
{
    /**
     * Supplies the waiting and loading messages and the popup menu labels.
     */
    private static final ResourceBundle sRes = ResourceBundle.getBundle(
			     "com.mathworks.ide.desktop.resources.RES_MLExplorer");
    private static final String sMLImagePath = "$toolbox/matlab/general/matlabicon.gif";
    private static final String sSLImagePath = "$toolbox/simulink/simulink/simulinkicon.gif";
    private static final String sStateflowImagePath = "$toolbox/stateflow/stateflow/stateflowicon.gif";
    private static final String sHelpImagePath = "$toolbox/matlab/general/helpicon.gif";
    private static final String sFigureImagePath = "$toolbox/matlab/general/figureicon.gif";
    private static final String sDemoImagePath = "$toolbox/matlab/general/demoicon.gif";
    private static final String sUnknownImagePath = "$toolbox/matlab/general/unknownicon.gif";

    /**
     * Command codes for the popup menu; the Open item uses -102 instead, as registered in
     * createPopupMenu.
     */
    private static final int EDIT = 1;
    private static final int REFRESH = 2;
    
    // Only one MLExplorer should be created,
    // so this instance refers to that one
    private static MLExplorer sInstance = null;
    
    /**
     * Set only by the first instance constructed; the which request and item callbacks are
     * evaluated through it.
     */
    private Matlab fMatlab;
    private MWTreeView fTree;
    /**
     * One entry per product or item row added by buildIndexFromFile, mapping a tree item ID to its
     * callback, source file and counted line; cleared on each populate.
     */
    private Vector fCallbackVector;
    private int fMatlabRootItem;
    private int fSimulinkRootItem;
    private int fStateflowRootItem;
    private int fUserRootItem;
    
    /**
     * Used to expand $toolbox icon paths; populate turns a null root into an empty string.
     */
    private String fMatlabRoot = Matlab.matlabRoot();
    /**
     * info.xml paths parsed from the which reply, read in this order by the loader's first pass.
     */
    private Vector fXmlFileVector;
    /**
     * Product name from every header read; item dependencies are matched against these names
     * without regard to case.
     */
    private Vector fInstalledProducts = new Vector();
    /**
     * Index 0 holds MATLAB-area products, 1 Simulink, 2 Stateflow, each with its main product
     * first and the rest in alphabetical order; the loader creates new vectors at the start of
     * each run.
     */
    private Vector[] fSortedVectors = new Vector[3];
    /**
     * Tree ID of the current waiting or loading message row, so it can be removed when replaced.
     */
    private int fTempInfoItemID;
    /**
     * Loader for the current tree; volatile because the callback writes it and stopLoader reads
     * it.
     */
    private volatile ReadInfoFilesThread fLoader;
    
    /**
     * Set during the header pass when a product named Simulink or Stateflow is found, and read by
     * the dependency checks.
     */
    private boolean fSimulinkInstalled = false;
    private boolean fStateflowInstalled = false;

    private MWMenu fPopupMenu;
    
    private MWCommandCenter fCenter;
    
    /**
     * The command center is created before populate because createPopupMenu registers its menu
     * items with it.
     */
    public MLExplorer()
    {
        // Only want one MATLAB interface object
        if (sInstance == null)
        {
            fMatlab = new Matlab();
            sInstance = this;
        }
        
        fCenter = new MWCommandCenter(this);
        
        this.setLayout(new BorderLayout());
        // We need to listen for preference changes in order to update
        // the font for the tree view
        Prefs.addListener(new FontChangeListener(), "GeneralFont");
        populate();
    }

    // This is called from the constructor,
    // but it can also be called to refresh the
    // explorer when new data is added
    private void populate()
    {
	// Each populate builds a new tree; refresh first removes the old one from the panel.
	fTree = new MWTreeView();
	createPopupMenu();
        
	fTree.addKeyListener(new ExplorerKeyListener(this));
	fTree.addMouseListener(new ExplorerMouseAdapter(this));
	fTree.setContextTriggerAware(true);
        // Reset so findItemData never returns data for rows of a replaced tree.
        fCallbackVector = new Vector();
        // Make the font match the desktop font
        fTree.setFont(GeneralPrefsColorPanel.getDesktopFont());
        this.add(fTree, BorderLayout.CENTER);
        this.invalidate();
        this.validate();
        fMatlabRootItem = 0;
        fSimulinkRootItem = 0;
        fStateflowRootItem = 0;
        fUserRootItem = 0;
        fXmlFileVector = new Vector();
        // Root lines stay hidden while only the message row is shown; the loader turns them on
        // after removing that row.
        fTree.setShowRootlines(false);

        // Tell the user that the data is being loaded
        fTempInfoItemID = fTree.addItem(-1,
                                        sRes.getString("msg.WaitingforMATLAB"),
                                        true);
        // Tell MATLAB to find all the info.xml files
        if (fMatlabRoot == null) fMatlabRoot = "";
        // Returns at once; the reply goes to WhichAllCallback, which is tied to the tree created
        // above.
        fMatlab.eval("which -all info.xml", new WhichAllCallback());
    }

    /**
     * The first call builds the single instance; later calls stop the loader, drop the tree and
     * run populate again on the same panel.
     */
    public static void refresh()
    {
        // If the MLExplorer has not previously been created, create it
	if (sInstance == null)
        {
            sInstance = new MLExplorer();
        }
        else // otherwise, repopulate it
        {
            // Must run before the tree is removed, or the old loader could keep adding rows and
            // reading the shared vectors while they are replaced.
            sInstance.stopLoader();
            sInstance.remove(sInstance.fTree);
            sInstance.fTree = null;
            sInstance.populate();
        }
    }

    // Stops a loader still reading for the previous tree and waits for it to finish
    private void stopLoader()
    {
        ReadInfoFilesThread loader = fLoader;
        if (loader != null)
        {
            loader.fCancelled = true;
            try
            {
                // The loader checks fCancelled between files, so this waits at most for the file
                // in progress.
                loader.join();
            }
            catch (InterruptedException exception)
            {
                // Restores the interrupt flag so the caller can still see it.
                Thread.currentThread().interrupt();
            }
        }
    }
    
    public void requestFocus()
    {
        fTree.requestFocus();
    }

    /**
     * Null until the first MLExplorer is constructed.
     */
    public static Object getMLExplorer()
    {
        return sInstance;
    }

    // Reads the header of an info.xml file to sort it into the product lists
    public void buildIndex(File newFile)
    {
        BufferedReader reader = null;

        try
        {
            FileReader file = new FileReader(newFile);
            reader = new BufferedReader(file);
        }
        catch (FileNotFoundException exception) { }

        // A file that cannot be opened is skipped, so its product goes into no sorted list and is
        // never added to the tree.
        if (reader == null) {
                return;
        }
        try
        {
            // The absolute path is stored so the second pass can reopen the file from the sorted
            // list.
            sortInputFiles(reader, newFile.getAbsolutePath());
            reader.close();
        }
        catch (IOException exception)
        {
        }
    }

    private void sortInputFiles(BufferedReader reader, String xmlFile)
    {    
	String tempString = null;
        try
        {
            // Defaults used when the header has no tag: the name stays "<Product Name>" and the
            // area stays matlab.
            String oldName = "<Product Name>";
            String name = oldName;
            String area = "matlab";

            while ((tempString = reader.readLine()) != null)
            {
                // Only the header is read; the <list> test uses the untrimmed line, so that tag
                // must start the line.
                if (tempString.startsWith("<list>")) break;
		String tempStr2 = tempString.trim();
		if (tempStr2.startsWith("<name>"))
		{
		    name = getItem(tempStr2, "name");
                }
                else if (tempStr2.startsWith("<area>"))
                {
                    area = getItem(tempStr2, "area");
                }
            }

            // An area other than these three puts the file in no list, so no rows are built for
            // it, though its name is still recorded below.
            if (area.equals("matlab"))
            {
                addToSortedVector(0, "MATLAB", name, xmlFile);
            }
            else if (area.equals("simulink"))
            {
                addToSortedVector(1, "Simulink", name, xmlFile);
            }
            else if (area.equals("stateflow"))
            {
                addToSortedVector(2, "Stateflow", name, xmlFile);
            }
            
            // check to see if Simulink or Stateflow is installed
            if (name.equals("Simulink"))
            {
                fSimulinkInstalled = true;
            }
            else if (name.equals("Stateflow"))
            {
                fStateflowInstalled = true;
            }
            
            // Recorded for every header read, whatever its area, for the dependency checks in
            // buildIndexFromFile.
            fInstalledProducts.addElement(name);
        }
	catch (IOException exception) { }
    }  

    /**
     * Inserts into list index with mainProduct kept at position 0 and the other names ordered by
     * case-sensitive compareTo.
     */
    private void addToSortedVector(int index, String mainProduct,
                                   String name, String xml)
    {
        IndexFileObject newTool = new IndexFileObject(name, xml);

        // The main product always goes first
        if (name.equals(mainProduct))
        {
            fSortedVectors[index].insertElementAt(newTool, 0);
        }
        // Otherwise, insert in alphabetical order after the main product
        else
        {
            int i = 0;
            boolean addToTree = false;
            while (i < fSortedVectors[index].size())
            {
                String currentName = ((IndexFileObject)fSortedVectors[index].elementAt(i)).getName();
                // The main product is skipped so nothing goes in front of it. Example: list
                // MATLAB, Signal, Symbolic and new name Optimization: index 0 is skipped, Signal
                // compares greater at index 1, giving MATLAB, Optimization, Signal, Symbolic.
                if ((currentName.compareTo(name) > 0) && !(currentName.equals(mainProduct)))
                {
                    fSortedVectors[index].insertElementAt(newTool, i);
                    addToTree = true;
                    break;
                }
                i++;
            }

            // Appended when no name compares greater, which includes an empty list.
            if (!addToTree)
            {
                fSortedVectors[index].addElement(newTool);
            }
        }
    }

    // Reads an info.xml file and adds its product and items to the tree
    public void buildProductTree(File newFile)
    {
        BufferedReader reader = null;

        try
        {
            FileReader file = new FileReader(newFile);
            reader = new BufferedReader(file);
        }
        catch (FileNotFoundException exception) { }

        if (reader == null) {
                return;
        }
        try
        {
            // The parent folder is passed so relative icon names resolve next to this info.xml.
            buildIndexFromFile(reader, newFile.getParent());
            reader.close();
        }
        catch (IOException exception)
        {
        }
    }


    /**
     * Adds one top-level row for the product and one child row for each <listitem> whose
     * dependency is met; lineNumber counts lines as they are read and is stored with each row for
     * doEdit.
     */
    private void buildIndexFromFile(BufferedReader reader, String path)
    {    
	String tempString = null;
        try
        {
            String name = "<Product Name>";
            String area = "matlab";
            String oldIcon = "<Icon>";
	    String icon = oldIcon;
            Image img = null;
	    int itemID = -1;
	    boolean isInstalled = true;
            // Stored with every row from this file so Edit Source reopens it.
            String xmlFile = StringUtils.fromJavaPath(path + "/info.xml");
            int lineNumber = 0;

            while ((tempString = reader.readLine()) != null)
            {
                if (tempString.startsWith("<list>")) break;
		String tempStr2 = tempString.trim();
		if (tempStr2.startsWith("<name>"))
		{
		    name = getItem(tempStr2, "name");
                }
                else if (tempStr2.startsWith("<area>"))
                {
                    area = getItem(tempStr2, "area");
                }
                else if (tempStr2.startsWith("<icon>"))
                {
                    icon = getItem(tempStr2, "icon");
                }
                lineNumber++;
            }

            // A missing or unloadable header icon falls back to the MATLAB icon.
            img = loadMyImage(path, icon);
            if (img == null) // the <icon> failed
            {
                icon = sMLImagePath;
                img = loadMyImage(path, icon);
            }

            // The product itself is added no matter what
            itemID = fTree.addItem(-1, new LabeledImageResource(img, name), true);

            // If we're in the "root" info.xml file
            // we know its always valid
            fCallbackVector.addElement(new ItemCallbackData(itemID, null, xmlFile, 0));

            // True only when the header loop stopped at <list>; a file without one gets only the
            // product row.
            if (tempString != null && tempString.startsWith("<list>"))
            {  

                while ((tempString = reader.readLine()) != null)
                {
                    if (tempString.startsWith("</list>")) break;

                    tempString = tempString.trim();
                
                    if (tempString.startsWith("<listitem>"))
                    {
                        // clear things out
                        String label = "<Label>";
                        String callback = "<Callback>";
			icon = "<Icon>";
			isInstalled = true;
                    
                        while ((tempString = reader.readLine()) != null)
                        {
                            // Lines inside a list item are matched without trimming, so their tags
                            // must start the line.
                            if (tempString.startsWith("</listitem>")) break;
                            
                            if (tempString.startsWith("<dependency>"))
    			    {
				// Any dependency hides the item unless it names an installed product; with several
				// dependency lines, the last one decides.
				isInstalled = false;

				String dependency = getItem(tempString, "dependency");
				dependency = dependency.toLowerCase();

                                // Simulink is installed
                                if (dependency.equals("simulink"))
                                {
				    isInstalled = (fSimulinkInstalled == false) ? false : true;
                                }
                                // Stateflow is installed
                                else if (dependency.equals("stateflow"))
                                {
                                    isInstalled = (fStateflowInstalled == false) ? false : true;
                                }
                                // One of the other installed products
                                else
                                {
                                    // Compares against every recorded name after lower-casing both
                                    // sides.
                                    for (int i = 0; i < fInstalledProducts.size(); i++)
                                    {
                                        String name1 =
                                            fInstalledProducts.elementAt(i).toString();

                                        if ((name1.toLowerCase()).equals(dependency))
                                        {
                                            isInstalled = true;
                                        }
                                    }
                                }
                            }
    	                    else if (tempString.startsWith("<label>"))
                            {
                                label = getItem(tempString, "label");
                            }
			    else if (tempString.startsWith("<callback>"))
    			    {
                                callback = getItem(tempString, "callback");
                            }
			    else if (tempString.startsWith("<icon>"))
                            {
				icon = getItem(tempString, "icon");
			    }
                            lineNumber++;
                        }

                        // Only show items whose dependency is installed
                        if (isInstalled)
                        {
                            // Item icons fall back to the unknown icon, not the MATLAB one.
                            img = loadMyImage(path, icon);
                            if (img == null) // the <icon> failed
                            {
                                icon = sUnknownImagePath;
                                img = loadMyImage(path, icon);
                            }

                            int currentItem = fTree.addItem(itemID, new LabeledImageResource(img, label), true);
                            // The stored lineNumber includes this item's body lines and is the
                            // line Edit Source passes to the editor.
                            fCallbackVector.addElement(new ItemCallbackData(currentItem, callback, xmlFile, lineNumber));
                        }

                        isInstalled = true;
                        lineNumber++;
                    }
                    lineNumber++;
                }
	    }
        }
	catch (IOException exception) { }
    }

  /**
   * Example: with root "/opt/ml", "$toolbox/matlab/general/helpicon.gif" becomes
   * "/opt/ml/toolbox/matlab/general/helpicon.gif" after '$' is replaced by '/'.
   */
  private Image loadMyImage(String thePath, String theFileName)
  {
        MWImageResource img;
        
        // if the path is relative to the MATLAB root (starts with $toolbox)
        if (theFileName.startsWith("$toolbox"))
        {
            theFileName = fMatlabRoot
                          + theFileName.replace('$', '/');
        }
        // otherwise at the same level as info.xml (thePath)
        else if (!new File(theFileName).exists())
        {
            theFileName = thePath + "/" + theFileName;
        }

        img = new MWImageResource(theFileName);

        // Callers treat null as a failed load and retry with a fallback path.
        return img.getImage();
  } 

    public void doCommand(int theCommand)
    {        
        // Commands the command center reports as disabled are ignored.
        if (fCenter.getCommandEnabled(theCommand))
        {
            switch (theCommand)
            {   
            // The code the Open menu item is registered with in createPopupMenu.
            case -102:
                executeCommand();
                break;
                
            case EDIT:
                doEdit();
                break;
            
            case REFRESH:
                refresh();
                break;
            }
        }
    }
    
    /**
     * Rows with children toggle open and closed; leaf rows run their callback. Rows with no
     * recorded data or no callback, such as the loading message or a product row, do nothing.
     */
    private void executeCommand()
    {
        // If anything is selected
        int selectedRow = fTree.getFirstSelectedRow();
        if (selectedRow < 0)
        {
            return;
        }
        
        int selectedItem = fTree.getItemId(selectedRow);
        
        if (fTree.getChildren(selectedItem).length > 0)
        {
            TreeData tree = fTree.getTreeData();
            if (tree.isExpanded(selectedItem))
            {
                tree.collapseItem(selectedItem);
            }
            else
            {
                tree.expandItem(selectedItem);
            }
        }
        else
        {
            ItemCallbackData itemData = this.findItemData(selectedItem);
            if (itemData != null && itemData.getCallback() != null)
            {
                this.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
                // Asynchronously execute the callback
                fMatlab.evalConsoleOutput(itemData.getCallback(), new ExplorerCompletionObserver());
            }
        }
    }
    
    private void doEdit()
    {
        // If anything is selected
        int selectedRow = fTree.getFirstSelectedRow();
        if (selectedRow < 0)
        {
            return;
        }
        
        int selectedItem = fTree.getItemId(selectedRow);
        
        ItemCallbackData itemData = this.findItemData(selectedItem);
        if (itemData != null)
        {
            // Product rows store 0, so the last argument is false for them and true for item rows.
            int lineNumber = itemData.getLineNumber();
            // Open the "info.xml" file that
            // the selected item came from
            EditorApplication.openDocumentToLine(itemData.getFilename(),
						 lineNumber,
						 true,
						 lineNumber != 0);
        }
    }
    
    // Returns the matching ItemCallbackData for
    // the itemID
    private ItemCallbackData findItemData(int itemID)
    {
        // Linear scan returning the first match, or null for rows with no entry, such as the
        // message row.
        for (int i = 0; i < fCallbackVector.size(); i++)
	{
	    ItemCallbackData callbackData = (ItemCallbackData)fCallbackVector.elementAt(i);
            if (callbackData.getItemID() == itemID)
	    {
		return callbackData;
	    }
	}
	return null;
    }
    
    private void createPopupMenu()
    {
	// Rebuilt with each tree; doStuff relabels item 0 as Open or Close before each show.
	fPopupMenu = new MWMenu("", fCenter);
        fPopupMenu.addMenuItem(sRes.getString("action.Open"), -102);
        fPopupMenu.addMenuItem(sRes.getString("action.EditSource"), EDIT);
        fPopupMenu.addSeparator();
        fPopupMenu.addMenuItem(sRes.getString("action.Refresh"), REFRESH);
	fPopupMenu.attachTo(fTree);
    }

    /**
     * Returns the text between <field> and </field> on one line. Example: "<name>Simulink</name>"
     * with "name" gives start 6 and returns "Simulink". Without a closing tag on the same line,
     * the rest of the line after the opening tag is returned.
     */
    private String getItem(String line, String field)
    {
	String tag = new StringBuffer("<").append(field).append(">").toString();
	// With no opening tag, indexOf returns -1 and start becomes tag.length() - 1.
	int start = line.indexOf(tag) + tag.length();
        int end = line.indexOf(new StringBuffer("</").append(field).append(">").toString(), start);
        return (end < 0) ? line.substring(start) : line.substring(start, end);
    }
    /**
     * This class listens for Desktop font preference
     * changes and updates the tree font.
     *
     * @see GeneralPrefsColorPanel
     */
    private class FontChangeListener implements PrefListener
    {
        public void prefChanged(PrefEvent theEvent)
        {
            // Only events of type 1 reset the font, and on whichever tree is current at that
            // moment.
            if (theEvent.getEventType() == 1)
            {
                fTree.setFont(GeneralPrefsColorPanel.getDesktopFont());
                repaint();
	    }
	}
    }

/**
 * Row data: tree item ID, MATLAB callback (null for product rows), info.xml path and counted line.
 */
private class ItemCallbackData
	{
		private int fItemID;
		private String fCallback;
		private String fFilename;
		private int fLineNumber;

		ItemCallbackData(int theItemID, String theCB, String theFilename, int theLineNumber)
		{
			fItemID = theItemID;
			fCallback = theCB;
			fFilename = theFilename;
			fLineNumber = theLineNumber;
		}
		
                public String getCallback()
		{
			return fCallback;
		}
	
		public String getFilename()
		{
			return fFilename;
		}

		public int getItemID()
		{
			return fItemID;
		}
		
		public int getLineNumber()
		{
			return fLineNumber;
		}
	}
	
	/**
	 * Product name used for sorting, plus the absolute info.xml path reopened in the second pass.
	 */
	private class IndexFileObject
	{
	  private String fName;
	  private String fFilename;
	  
	  IndexFileObject(String name, String filename)
	  {
	    fName = name;
	    fFilename = filename;
	  }
	  
	  public String getName()
	  {
	    return fName;
	  }
	  
	  public String getFilename()
	  {
	    return fFilename;
	  }
	}
	
    /**
     * This completion observer receives the result of the
     * "which -all info.xml" request.
     */
    private class WhichAllCallback implements CompletionObserver
    {
        /**
         * Captured when populate creates the callback, so a late reply can tell that its tree was
         * replaced.
         */
        private final MWTreeView fOwnTree = fTree;

        public WhichAllCallback()
        {
        }

        /**
         * A null result leaves the waiting message in place; a result for a replaced tree is ignored.
         */
        public void completed(int theID, Object theInfo)
        {
            if (theInfo == null || fTree != fOwnTree)
                return;

            fTree.removeItem(fTempInfoItemID);
            fTempInfoItemID = fTree.addItem(-1, sRes.getString("msg.LoadingData"), true);
    
            String results = (String) theInfo;

           int previous = 0;

           // Split the result into lines, cutting each line at the first '%'
            for (int i = 0; i < results.length(); i++)
            {
              if (results.charAt(i) == '\n')
              {
                // Starting at previous+1 means the first character of a line is not checked for
                // '%'.
                int j = previous+1;
                while ((j < i) && (results.charAt(j) != '%'))
                {
                  j++;
                }
                String filenameWOspaces = results.substring(previous, j);
                String realFile = StringUtils.getLocalizedFilename(filenameWOspaces);

                fXmlFileVector.addElement(realFile.trim());
                previous = i + 1;
              }
            }
          // Stored in fLoader before start so stopLoader can cancel and join it.
          ReadInfoFilesThread thread = new ReadInfoFilesThread(MLExplorer.this);
          fLoader = thread;
          thread.start();
      }
    }

/**
 * Runs both passes off the calling thread and reaches the explorer only through mlExplorer.
 */
private static class ReadInfoFilesThread extends Thread
	{
		private MLExplorer mlExplorer;
                
		volatile boolean fCancelled;

		ReadInfoFilesThread(MLExplorer explorer)
		{
			super();
			mlExplorer = explorer;
		}
                
		public void run()
		{
                  // Initialize all of the vectors
                  mlExplorer.fSortedVectors[0] = new Vector();
                  mlExplorer.fSortedVectors[1] = new Vector();
                  mlExplorer.fSortedVectors[2] = new Vector();

                  // This first pass over all files must finish before any tree is built, because
                  // the dependency checks read fInstalledProducts and the Simulink and Stateflow
                  // flags set here.
                  for (int i = 0; i < mlExplorer.fXmlFileVector.size(); i++)
                  {
                    // Checked once per file, which limits how long stopLoader waits.
                    if (fCancelled) return;
                    String xmlFile = (String)mlExplorer.fXmlFileVector.elementAt(i);
                    File file = new File(xmlFile);
                    // Just build the index for correct sorting
                    mlExplorer.buildIndex(file);
                  }
                  
                  // Clean up the "Loading..." message
                  mlExplorer.fTree.removeItem(mlExplorer.fTempInfoItemID);
                  mlExplorer.fTree.setShowRootlines(true);
          
                  // Now read through our sorted list
                  File file = null;
                  // Lists are built in the order MATLAB, Simulink, Stateflow, which sets the
                  // top-level row order.
                  for (int k = 0; k < 3; k++)
                  {
                    for (int i = 0; i < mlExplorer.fSortedVectors[k].size(); i++)
                    {
                      if (fCancelled) return;
                      String filename = ((IndexFileObject)mlExplorer.fSortedVectors[k].elementAt(i)).getFilename();
                      file = new File(filename);
                      mlExplorer.buildProductTree(file);
                    }
                  }
                    
                }
	}

	static class ExplorerKeyListener extends KeyAdapter
	{
		private MLExplorer mlExplorer;

          	ExplorerKeyListener(MLExplorer explorer)
		{
		  	super();
			mlExplorer = explorer;
		}

		public void keyPressed(KeyEvent event)
		{
                    // Enter behaves like Open: it toggles a parent row or runs a leaf row's
                    // callback.
                    if (event.getKeyCode() == KeyEvent.VK_ENTER)
		    {
                      mlExplorer.executeCommand();
                    }
		}
	}
  
	private static class ExplorerMouseAdapter extends MouseAdapter
	{
		private MLExplorer mlExplorer;

          	ExplorerMouseAdapter(MLExplorer explorer)
		{
		  	super();
			mlExplorer = explorer;
		}


		public void mousePressed(MouseEvent event)
		{
			// For platform code 2 the popup trigger is checked on press; mouseReleased checks it
			// on the other platforms.
			if (PlatformInfo.getPlatform() == 2)
			{
				doStuff(event);
			}
		}

		public void mouseReleased(MouseEvent event)
		{
			// On the other platforms the popup menu
			// is triggered when the mouse button is released
			if (PlatformInfo.getPlatform() != 2)
			{
				doStuff(event);
			}
		}
		  
   		/**
   		 * Shows the popup for the selected row, and shows nothing if no row is selected; otherwise
   		 * a double click runs executeCommand.
   		 */
   		public void doStuff(MouseEvent event)
		{
			if (event.isPopupTrigger()) // Show the popup menu
			{
                            // If anything is selected
                            int selectedRow = mlExplorer.fTree.getFirstSelectedRow();
                            if (selectedRow < 0)
                            {
                                return;
                            }
                            
                            int selectedItem = mlExplorer.fTree.getItemId(selectedRow);
                              
                            // If the item we've selected has children
                            if (mlExplorer.fTree.getChildren(selectedItem).length > 0)
                            {
                                // Item 0 is relabeled to match what executeCommand will do: Close
                                // for an expanded parent, Open otherwise.
                                TreeData tree = mlExplorer.fTree.getTreeData();
                                // And it is expanded
                                if (tree.isExpanded(selectedItem))
                                {
                                    // Add the Close menu item
                                    mlExplorer.fPopupMenu.getItem(0).setLabel(sRes.getString("action.Close"));
                                }
                                // its not expanded
                                else
                                {
                                    // Add the Open menu item
                                    mlExplorer.fPopupMenu.getItem(0).setLabel(sRes.getString("action.Open"));
                                }
                            }
                            // selected item has no children, just an Open
                            else
                            {
                                // Add the Open menu item
                                mlExplorer.fPopupMenu.getItem(0).setLabel(sRes.getString("action.Open"));
                            }

			    // Put the popup menu on the screen
			    mlExplorer.fPopupMenu.show(mlExplorer.fTree,
						       event.getX(),
						       event.getY());
			}
			else if (event.getClickCount() == 2)
                        {
                            mlExplorer.executeCommand();
			}
		}
	}


    private class ExplorerItem
	{
		String fLabel;
		String fCallback;
		int fID;
		int fImage;

		public ExplorerItem(String theLabel, String theCB, int theImage, int theID)
		{
			fLabel = theLabel;
			fCallback = theCB;
			fID = theID;
			fImage = theImage;
		}

		public String getLabel()
        	{
			return fLabel;
		}

		public String getCallback()
        	{
			return fCallback;
		}

		public int getID()
		{
			return fID;
		}
		
		public int getImage()
		{
			return fImage;
		}
	}
    
    private class ExplorerCompletionObserver implements CompletionObserver
    {
        public ExplorerCompletionObserver()
        {
        }
        
        public void completed(int theID, Object theInfo)
        {
            // Clears the wait cursor that executeCommand set once MATLAB finishes the callback.
            MLExplorer.this.setCursor(Cursor.getDefaultCursor());
        }
    }

}
