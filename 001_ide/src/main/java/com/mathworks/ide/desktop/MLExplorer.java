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
import com.mathworks.mwt.message.MWLooper;
import com.mathworks.mwt.table.LabeledImageResource;
import com.mathworks.mwt.table.Table;
import com.mathworks.mwt.table.TreeData;
import com.mathworks.services.PrefEvent;
import com.mathworks.services.PrefListener;
import com.mathworks.services.Prefs;
import com.mathworks.util.PlatformInfo;
import com.mathworks.util.StringUtils;

import java.awt.BorderLayout;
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

/**
 * <b>MATLAB Explorer</b> shows the products described by the <i>info.xml</i>
 * files on the MATLAB path as a tree.
 *
 */
public class MLExplorer extends MWPanel implements MWCommandTarget
{
    private static final ResourceBundle sRes = ResourceBundle.getBundle(
        "com.mathworks.ide.desktop.resources.RES_MLExplorer" ); //$NON-NLS-1$

    private static final String sMLImagePath = "$toolbox/matlab/general/matlabicon.gif"; //$NON-NLS-1$
    private static final String sSLImagePath = "$toolbox/simulink/simulink/simulinkicon.gif"; //$NON-NLS-1$
    private static final String sStateflowImagePath = "$toolbox/stateflow/stateflow/stateflowicon.gif";
    private static final String sHelpImagePath = "$toolbox/matlab/general/helpicon.gif"; //$NON-NLS-1$
    private static final String sFigureImagePath = "$toolbox/matlab/general/figureicon.gif"; //$NON-NLS-1$
    private static final String sDemoImagePath = "$toolbox/matlab/general/demoicon.gif"; //$NON-NLS-1$
    private static final String sUnknownImagePath = "$toolbox/matlab/general/unknownicon.gif";

    private static final int EDIT = 1;
    private static final int REFRESH = 2;


    // The first instance created
    private static MLExplorer sm = null;

    private Matlab              fMatlab;

    private MWTreeView          fTree;
    private Vector              fCallbackVector;

    private String              fMatlabRoot;
    private int                 fMatlabRootItem;
    private int                 fSimulinkRootItem;
    private int                 fStateflowRootItem;
    private int                 fUserRootItem;

    private Vector              fXmlFileVector;
    private Vector[]            fSortedVectors;

    private int                 fTempInfoItemID;

    /** Incremented by every populate so that a reading thread of an older tree stops. */
    private volatile int        fGeneration;

    /** Context menu */
    private MWMenu              fPopupMenu;

    /** Controls the enable state of the context menu */
    private MWCommandCenter     fCenter;

    /**
     * Creates the MATLAB Explorer and starts populating its tree.
     */
    public MLExplorer()
    {
        // Only the first instance creates its Matlab connection and becomes the shared instance
        // that getMLExplorer returns and that refresh rebuilds.
        if( sm == null )
        {
            fMatlab = new Matlab(new MWLooper("MLExplorer- for Launch Pad"));
            sm = this;
        }

        fMatlabRoot    = Matlab.matlabRoot();
        fSortedVectors = new Vector[3];

        fCenter = new MWCommandCenter( this );
        setLayout(new BorderLayout());

        Prefs.addListener(new FontChangeListener(), "GeneralFont");

        // Now build the tree
        populate();
    }

    /**
     * Populates the ML Explorer tree with the data from the <i>info.xml</i> files.
     */
    private void populate()
    {
        ++fGeneration;
        fTree = new MWTreeView();

        createPopupMenu();

        fTree.addKeyListener( new ExplorerKeyListener(this) );
        fTree.addMouseListener(new ExplorerMouseAdapter(this) );

        // Turn context triggering on
        fTree.setContextTriggerAware(true);

        fCallbackVector = new Vector();
        fTree.setFont(GeneralPrefsColorPanel.getDesktopFont());
        add(fTree, BorderLayout.CENTER);
        invalidate();
        validate();

        // Root ids and the file list are reset so that a refresh starts empty.
        fMatlabRootItem     = 0;
        fSimulinkRootItem   = 0;
        fStateflowRootItem  = 0;
        fUserRootItem       = 0;

        fXmlFileVector = new Vector();

        fTree.setShowRootlines(false);
        // This placeholder stays visible until the "which" result arrives and is replaced.
        fTempInfoItemID = fTree.addItem(-1, sRes.getString("msg.WaitingforMATLAB"), true);

        // An empty root makes "$toolbox" icons resolve to "/toolbox/..." instead of a path
        // starting with "null".
        if (fMatlabRoot == null)
        {
            fMatlabRoot = "";
        }

        // The result is handled asynchronously by WhichAllCallback, which starts the file reading
        // thread.
        fMatlab.eval("which -all info.xml", new WhichAllCallback());
    }

    /**
     * Rebuilds the tree, creating the explorer the first time.
     */
    public static void refresh()
    {
        // First time create the instance of ML_Explorer
        if ( sm == null )
        {
            sm = new MLExplorer();
        }
        else // Refresh right away only if instance exists
        {
            // The old tree is dropped before populate builds a new one, and all item ids and
            // callback data are recreated with it.
            synchronized (sm)
            {
                sm.remove(sm.fTree);
                sm.fTree = null;
                sm.populate();
            }
        }
    }

    /**
     * Pass through method to get the focus to the tree.
     */
    public void requestFocus()
    {
        fTree.requestFocus();
    }

    /**
     * Return the parent ML Explorer object.
     */
    public static Object getMLExplorer()
    {
        return (Object) sm;
    }

    /**
     * Reads the product name of an info.xml file and adds it to the sorted vectors.
     * @param file File represents the filename of the info.xml
     * that we've just found.
     */
    public void buildIndex(File file)
    {
        FileReader          fileIn;
        BufferedReader      bufferedReader = null;

        try
        {
            fileIn = new FileReader( file );
            bufferedReader = new BufferedReader( fileIn );
        }
        catch ( FileNotFoundException e )
        {
            // Do nothing
        }

        if ( bufferedReader != null )
        {
            try
            {
                // A file that cannot be opened or read is skipped without any message.
                try
                {
                    sortInputFiles(bufferedReader, file.getAbsolutePath() );
                }
                finally
                {
                    bufferedReader.close();
                }
            }
            catch ( IOException e )
            {
                // Do nothing
            }
        }
    }

    /**
     * Gathers the filename and the product name from the info.xml file so
     * that all products can be sorted before the files are fully parsed.
     * @param bufferedReader BufferedReader takes the contents of the file
     * with everything broken into 'readable' lines.
     * @param filePath file is the complete filename including path to the info.xml.
     */
    private void sortInputFiles(BufferedReader bufferedReader, String filePath)
    {
        String              inputString = null;

        try
        {
            String productName = "<Product Name>";
            String area = "matlab";

            // Only the header before the first line starting with "<list>" is read, and that test
            // is on the untrimmed line. A missing <name> leaves "<Product Name>", and a missing
            // <area> counts as "matlab".
            while (((inputString = bufferedReader.readLine()) != null) &&
                   !inputString.startsWith("<list>"))
            {
                String trimmedInputString = inputString.trim();

                if (trimmedInputString.startsWith("<name>"))
                {
                    productName = getItem(trimmedInputString, "name");
                }
                else if (trimmedInputString.startsWith("<area>"))
                {
                    area = getItem(trimmedInputString, "area");
                }
            }

            // An area other than matlab, simulink or stateflow adds nothing to the sorted vectors,
            // so that file never gets a tree item.
            if (area.equals("matlab"))
            {
                addToSortedVector(0, "MATLAB", productName, filePath);
            }
            else if (area.equals("simulink"))
            {
                addToSortedVector(1, "Simulink", productName, filePath);
            }
            else if (area.equals("stateflow"))
            {
                addToSortedVector(2, "Stateflow", productName, filePath);
            }

        }
        catch ( IOException e )
        {
            // Do nothing
        }
    }

    /**
     * Sorts the products into the sorted vectors so we can order the top level in the following order:
     * MATLAB, Simulink, Stateflow.
     * MATLAB would be index 0; Simulink index 1 and Stateflow index 2.
     */
    private void addToSortedVector(int index, String defaultName, String productName, String filePath)
    {
        IndexFileObject indexFileObject = new IndexFileObject(productName, filePath);

        // A product named exactly like its area ("MATLAB", "Simulink", "Stateflow") always goes to
        // the front. If two files share that name, the later one ends up first.
        if (productName.equals(defaultName))
        {
            fSortedVectors[index].insertElementAt(indexFileObject, 0);
        }
        else
        {
            boolean gotIt = false;

            for (int i = 0; i < fSortedVectors[index].size(); i++)
            {
                String currentName = ((IndexFileObject)(fSortedVectors[index].elementAt(i))).getName();

                // This is an insertion sort by String.compareTo, which is case sensitive, so
                // uppercase sorts before lowercase. Entries carrying the area name are never
                // displaced. Equal names go after the existing ones. For example, inserting "Beta"
                // into [MATLAB, Alpha, Gamma] stops at i = 2 and gives [MATLAB, Alpha, Beta,
                // Gamma].
                if ((currentName.compareTo(productName) > 0) && !currentName.equals(defaultName))
                {
                    fSortedVectors[index].insertElementAt(indexFileObject, i);
                    gotIt = true;

                    break;
                }
            }

            if (!gotIt)
            {
                fSortedVectors[index].addElement(indexFileObject);
            }
        }
    }

    /**
     * With all the product names sorted, we can go get the rest of the info from
     * the files.
     * @param file File represents the filename of the info.xml
     * that we've just found.
     */
    public void buildProductTree(File file)
    {
        FileReader      fileIn;
        BufferedReader  bufferedReader = null;

        try
        {
            fileIn = new FileReader( file );
            bufferedReader = new BufferedReader( fileIn );
        }
        catch ( FileNotFoundException e )
        {
            // Do nothing
        }

        if ( bufferedReader != null )
        {
            try
            {
                buildIndexFromFile(bufferedReader, file.getParent());
                bufferedReader.close();
            }
            catch ( IOException e )
            {
                // Do nothing
            }
        }
    }

    /**
     * Gathers all of the data in the info.xml file and creates
     * the items in the MLExplorer tree.  It is only called by buildProductTree().
     * @param bufferedReader BufferedReader takes the contents of the file
     * with everything broken into 'readable' lines.
     * @param absPath current directory of the info.xml being parsed.
     */
    private void buildIndexFromFile(BufferedReader bufferedReader, String absPath)
    {
        String          inputString = null;

        try
        {
            String   productName     = "<Product Name>";
            String   area            = "matlab";
            String   icon            = "<Icon>";

            // Line numbers -1 because the read is always 1 line ahead
            // check for the <list>
            int         lineNumberOffset = -1;

            // Convert the path to the platform's file path form
            String      filename = StringUtils.fromJavaPath(absPath + "/info.xml");

            // When this loop ends, the "<list>" line has already been consumed. The -1 start
            // compensates for it, so after the header the offset is the count of lines read minus
            // two.
            while (((inputString = bufferedReader.readLine()) != null) &&
                   !inputString.startsWith("<list>"))
            {
                String trimmedInputString = inputString.trim();

                if (trimmedInputString.startsWith("<name>"))
                {
                    productName = getItem(trimmedInputString, "name");
                }
                else if (trimmedInputString.startsWith("<area>"))
                {
                    area = getItem(trimmedInputString, "area");
                }
                else if (trimmedInputString.startsWith("<icon>"))
                {
                    icon = getItem(trimmedInputString, "icon");
                }

                ++lineNumberOffset;
            }

            // A product icon that fails to load falls back to the MATLAB icon. A child icon falls
            // back to the unknown icon.
            Image prodImage = loadMyImage(absPath, icon);

            if (prodImage == null)
            {
                prodImage = loadMyImage(absPath, sMLImagePath);
            }

            // Add the top level item
            int id = fTree.addItem(-1,
                                   new LabeledImageResource(prodImage, productName),
                                   true);

            // Add the item to the callback vector
            // This one does not have a callback
            fCallbackVector.addElement(new ItemCallbackData(id, null, filename, 0));

            // Add the children
            if (inputString != null && inputString.startsWith("<list>"))
            {
                while ((inputString = bufferedReader.readLine()) != null)
                {
                    // Check for the terminator
                    if (inputString.startsWith("</list>"))
                    {
                        break;
                    }

                    inputString = inputString.trim();

                    // Check if we have a listitem
                    if (inputString.startsWith("<listitem>"))
                    {
                        String label       = "<Label>";
                        String callback    = "<Callback>";
                        String icon2       = "<Icon>";

                        // If the file ends before </listitem>, the item is still added with
                        // whatever tags were read.
                        while (((inputString = bufferedReader.readLine()) != null) &&
                               !inputString.startsWith("</listitem>"))
                        {
                            // Child tags are matched on the untrimmed line, so they must start at
                            // the first column. An item with no matching tags keeps the "<Label>"
                            // and "<Callback>" defaults.
                            if (inputString.startsWith("<label>"))
                            {
                                label = getItem(inputString, "label");
                            }
                            else if (inputString.startsWith("<callback>"))
                            {
                                callback = getItem(inputString, "callback");
                            }
                            else if (inputString.startsWith("<icon>"))
                            {
                                icon2 = getItem(inputString, "icon");
                            }

                            ++lineNumberOffset;
                        }

                        prodImage = loadMyImage(absPath, icon2);

                        if (prodImage == null)
                        {
                            prodImage = loadMyImage(absPath, sUnknownImagePath);
                        }

                        // Add the child item
                        int childID = fTree.addItem(id,
                                                    new LabeledImageResource(prodImage, label),
                                                    true);

                        // Add the item to the callback vector
                        fCallbackVector.addElement(new ItemCallbackData(childID, callback, filename, lineNumberOffset + 1));
                        // These two increments count the </listitem> and <listitem> lines, which
                        // the loop above does not count. Any other line inside <list> is counted
                        // once, at the increment below.
                        ++lineNumberOffset;
                    }

                    ++lineNumberOffset;
                }
            }
        }
        catch (IOException e)
        {
            // Do nothing
        }
    }

    /**
     * Gets the Image via the MWImageResource and if anything went wrong
     * the image will be null.
     * @param absPath String that is the full path to the directory containing the info.xml file.
     * @param icon String that is the base name of the icon file.
     */
    private Image loadMyImage(String absPath, String icon)
    {
        String fullFile;

        // Every '$' becomes '/', and the result is appended to the MATLAB root. For example, root
        // "/opt/m" with "$toolbox/matlab/general/helpicon.gif" gives
        // "/opt/m/toolbox/matlab/general/helpicon.gif".
        if (icon.startsWith("$toolbox"))
        {
            fullFile = fMatlabRoot + icon.replace('$', '/');
        }
        else if (!( new File( icon ) ).exists())
        {
            fullFile = absPath + "/" + icon;
        }
        else
        {
            fullFile = icon;
        }

        MWImageResource img = new MWImageResource(fullFile);

        return img.getImage();
    }

    /**
     * Accesses the pre-defined item command.
     * @param command int represents a command constant.
     */
    public void doCommand(int command)
    {
        boolean result = true;

        // Commands run only while the command center enables them. -102 is the same id the Open
        // menu item uses.
        if (fCenter.getCommandEnabled(command))
        {
            switch ( command )
            {
                case -102: // open
                    executeCommand();
                    break;

                case EDIT:
                    doEdit();
                    break;

                case REFRESH:
                    refresh();
                    break;

                default:
                    result = false;
                    break;
            }
        }
    }

    /**
     * Performs the default action for the specified row.
     */
    private void executeCommand()
    {
        final int row = fTree.getFirstSelectedRow();

        if ( row < 0 )
        {
            return;
        }

        int id = fTree.getItemId(row);

        // Rows with children are expanded or collapsed instead of running a callback.
        if ( fTree.getChildren(id).length > 0 )
        {
            TreeData treeData = fTree.getTreeData();

            if ( treeData.isExpanded(id) )
            {
                treeData.collapseItem(id);
            }
            else
            {
                treeData.expandItem(id);
            }

            return;
        }

        ItemCallbackData cbd = findItemData( id );

        if ( cbd != null )
        {
            // The wait cursor is reset by ExplorerCompletionObserver when the evaluation
            // completes.
            setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
            fMatlab.evalConsoleOutput(cbd.getCallback(), new ExplorerCompletionObserver());
        }
    }

    /**
     * Opens the <b>Editor</b> to the selected line of the command.
     */
    private void doEdit()
    {
        final int row = fTree.getFirstSelectedRow();

        if ( row < 0 )
        {
            return;
        }

        ItemCallbackData cbd = findItemData( fTree.getItemId(row) );

        if ( cbd != null )
        {
            int lineNum = cbd.getLineNumber();
            EditorApplication.openDocumentToLine( cbd.getFilename(), lineNum, true, lineNum != 0);
        }
    }

    /**
     * Takes the item id and retrieves the complete data from the callback data vector.
     * @param id The item id that has been identified by the table.
     */
    private ItemCallbackData findItemData( int id )
    {
        // This is a linear search. It returns null for an id that has no entry, such as the
        // placeholder item.
        for ( int i = 0; i < fCallbackVector.size(); ++i)
        {
            ItemCallbackData cbd = (ItemCallbackData) fCallbackVector.elementAt(i);

            if ( cbd.getItemID() == id)
            {
                return cbd;
            }
        }

        return null;
    }

    /**
     * Creates the ML Explorer context menu.
     */
    private void createPopupMenu()
    {
        // The command ids here must match the cases in doCommand. Item 0 is relabelled Open or
        // Close by the mouse adapter.
        fPopupMenu = new MWMenu( "", fCenter );
        fPopupMenu.addMenuItem(sRes.getString("action.Open"), -102);
        fPopupMenu.addMenuItem(sRes.getString("action.EditSource"), EDIT);
        fPopupMenu.addSeparator();
        fPopupMenu.addMenuItem(sRes.getString("action.Refresh"), REFRESH);
        fPopupMenu.attachTo( fTree );
    }

    /**
     * Gets the data enclosed in the tag.
     */
    private String getItem( String inputString, String startString )
    {
        String stGS = "<" + startString + ">";
        String stGE = "</" + startString + ">";

        // Without the closing tag after the opening one, the rest of the line is returned.
        // For "<name>Signal</name>" this returns "Signal".
        int start = inputString.indexOf(stGS);
        start += stGS.length();

        int end = inputString.indexOf(stGE, start);
        if (end < 0)
        {
            end = inputString.length();
        }
        String retString = inputString.substring(start, end);

        return retString;
    }

    private class FontChangeListener implements PrefListener
    {
        public void prefChanged(PrefEvent prefEvent)
        {
            if (prefEvent.getEventType() == 1)
            {
                fTree.setFont(GeneralPrefsColorPanel.getDesktopFont());
                repaint();
            }
        }
    }

    /**
     * Called by MATLAB to process the results of the <b>Which -all info.xml</b> command.
     */
    private class WhichAllCallback implements CompletionObserver
    {
        public WhichAllCallback()
        {
        }

        public void completed(int err_code, Object msg)
        {
            // With no result the "Waiting" placeholder stays and no files are read.
            if (msg == null)
            {
                return;
            }

            // This swaps the placeholder text. The new id is kept so the reading thread can remove
            // it.
            fTree.removeItem( fTempInfoItemID );
            fTempInfoItemID = fTree.addItem(-1, sRes.getString("msg.LoadingData"), true);

            String  whichAllResult  = (String) msg;
            int     offset          = 0;

            // Only text ending in '\n' is taken as a path, so a final line without a newline is
            // ignored. Each path runs up to the first '%' after the line's first character and is
            // then localized and trimmed.
            for (int i = 0; i < whichAllResult.length(); ++i)
            {
                // Find the newline char
                if (whichAllResult.charAt(i) == '\n')
                {
                    String name = whichAllResult.substring(offset, i);
                    final char DEM = '%';

                    int j = offset + 1;

                    while (j < i)
                    {
                        if (whichAllResult.charAt(j) == DEM)
                        {
                            break;
                        }

                        ++j;
                    }

                    String filename = whichAllResult.substring( offset, j );
                    filename = StringUtils.getLocalizedFilename( filename );
                    fXmlFileVector.addElement(filename.trim());
                    offset = i + 1;
                }
            }

            // Start the file parsing thread
            ReadInfoFilesThread readInfoFilesThread = new ReadInfoFilesThread(MLExplorer.this);
            readInfoFilesThread.start();
        }
    }

    /**
     * Reads all files found by <b>which -all info.xml</b> in a separate thread to
     * gather the data and create the table.
     */
    private static class ReadInfoFilesThread extends Thread
    {
        private MLExplorer mlExplorer;
        private int fGen;

        ReadInfoFilesThread(MLExplorer mlExplorer0)
        {
            super();

            mlExplorer = mlExplorer0;
            fGen = mlExplorer0.fGeneration;
        }

        /**
         * The files are read in two passes. The first pass reads only the headers, so the products
         * can be sorted per area. The second pass adds the top-level items in the order MATLAB,
         * Simulink, Stateflow and alphabetically within each area. Each info.xml is therefore
         * opened twice.
         */
        public void run()
        {
            // The sorted vectors are allocated fresh on every run, so a refresh never keeps
            // products from an earlier tree.
            synchronized (mlExplorer)
            {
                if (mlExplorer.fGeneration != fGen)
                {
                    return;
                }
                mlExplorer.fSortedVectors[0] = new Vector();
                mlExplorer.fSortedVectors[1] = new Vector();
                mlExplorer.fSortedVectors[2] = new Vector();
            }

            for (int i = 0; i < mlExplorer.fXmlFileVector.size(); ++i)
            {
                String name = (String)mlExplorer.fXmlFileVector.elementAt( i );

                // Read in the info.xml file
                File file = new File( name );

                // Create a node from it
                synchronized (mlExplorer)
                {
                    if (mlExplorer.fGeneration != fGen)
                    {
                        return;
                    }
                    mlExplorer.buildIndex(file);
                }
            }

            // The "Loading" placeholder is removed before any product item is added.
            synchronized (mlExplorer)
            {
                if (mlExplorer.fGeneration != fGen)
                {
                    return;
                }
                mlExplorer.fTree.removeItem(mlExplorer.fTempInfoItemID);
                mlExplorer.fTree.setShowRootlines(true);
            }

            for (int i = 0; i < 3; ++i)
            {
                for (int j = 0; j < mlExplorer.fSortedVectors[i].size(); ++j)
                {
                    String name = ((IndexFileObject)(mlExplorer.fSortedVectors[i].elementAt(j))).getFilename();

                    // Read in the info.xml file
                    File file = new File( name );

                    // Create a node from it
                    synchronized (mlExplorer)
                    {
                        if (mlExplorer.fGeneration != fGen)
                        {
                            return;
                        }
                        mlExplorer.buildProductTree(file);
                    }
                }
            }
        }
    }

    /**
     * The file name and associated product name.
     */
    private class IndexFileObject
    {
        private String fName;
        private String fFilename;

        IndexFileObject(String name, String filename)
        {
            super();
            fName     = name;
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
     * Class for items in the ML Explorer.
     */
    private class ExplorerItem
    {
        String  fLabel;
        String  fCallback;
        int     fID;
        int     fImage;

        public ExplorerItem(String label, String callback, int image, int id)
        {
            super();
            fLabel = label;
            fCallback = callback;
            fID = id;
            fImage = image;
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

    /**
     * ItemCallbackData is the class associated with a callback vector.
     */
    private class ItemCallbackData
    {
        private int     fItemID;
        private String  fCallback;
        private String  fFilename;
        private int     fLineNumber;

        ItemCallbackData(int itemID, String callback, String filename, int lineNumber)
        {
            super();
            fItemID     = itemID;
            fCallback   = callback;
            fFilename   = filename;
            fLineNumber = lineNumber;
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
     * Responds to keystrokes and decides if an action needs to be taken.
     */
    static class ExplorerKeyListener extends KeyAdapter
    {
        private MLExplorer mlExplorer;

        ExplorerKeyListener(MLExplorer mlExplorer0)
        {
            super();

            mlExplorer = mlExplorer0;
        }

        public void keyPressed(KeyEvent e)
        {
            switch( e.getKeyCode() )
            {
                case KeyEvent.VK_ENTER:
                    mlExplorer.executeCommand();
                    break;

                default:
                    return;
            }
        }
    }

    /**
     * Responds to mouse actions and decides if an action needs to be taken.
     */
    private static class ExplorerMouseAdapter extends MouseAdapter
    {
        private MLExplorer mlExplorer;

        ExplorerMouseAdapter(MLExplorer mlExplorer0)
        {
            super();

            mlExplorer = mlExplorer0;
        }

        public void mousePressed(MouseEvent e)
        {
            // Platform 2 shows the popup on press
            if (PlatformInfo.getPlatform() == 2)
            {
                doStuff(e);
            }
        }

        public void mouseReleased(MouseEvent e)
        {
            // Other platforms show the popup on release, so each press or release is handled only
            // once.
            if (PlatformInfo.getPlatform() != 2)
            {
                doStuff(e);
            }
        }

        public void doStuff(MouseEvent e)
        {
            // The popup acts on the selected row, not on the row under the pointer. Its first
            // label tracks that row's expanded state.
            if (e.isPopupTrigger())
            {
                final int row = mlExplorer.fTree.getFirstSelectedRow();

                if ( row < 0 )
                {
                    return;
                }

                int id = mlExplorer.fTree.getItemId(row);

                // It must have children && it needs to be expanded then...
                if ((mlExplorer.fTree.getChildren(id).length > 0) &&
                    (mlExplorer.fTree.getTreeData().isExpanded(id)))
                {
                    mlExplorer.fPopupMenu.getItem(0).setLabel(sRes.getString("action.Close"));
                }
                else
                {
                    mlExplorer.fPopupMenu.getItem(0).setLabel(sRes.getString("action.Open"));
                }

                mlExplorer.fPopupMenu.show(mlExplorer.fTree, e.getX(), e.getY());
            }
            else if ( e.getClickCount() == 2 )
            {
                mlExplorer.executeCommand();
            }
        }
    }

    /**
     * ExplorerCompletionObserver is passed to fMatlab.evalConsoleOutput
     * so that we can check the callback from the <i>info.xml</i> and act accordingly.
     */
    private class ExplorerCompletionObserver implements CompletionObserver
    {
        public ExplorerCompletionObserver()
        {
        }

        public void completed(int err_code, Object msg)
        {
            setCursor(Cursor.getDefaultCursor());
        }
    }
}
