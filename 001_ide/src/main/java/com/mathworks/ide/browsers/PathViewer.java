/*
 * Shows the directories on the search path in a list, beside a file panel in a splitter, with
 * tools to find files, find a function's folder and type in a new path entry. The path and the
 * current directory are fetched asynchronously: the Matlab object evaluates "matlabpath" or "cd",
 * and the reply reaches a callback that parses it into rows, with row 0 holding the current
 * directory. Two lists are kept filled in the same order, a two-column one with descriptions and a
 * one-column one without, and fShowHelp picks which of them is shown. Workspace-interest events
 * trigger a refresh of row 0 or a full rebuild. While files are shown, a selection change in
 * either list moves the file panel to the selected directory. The static fPathViewer holds the
 * last constructed instance until closeWindow clears it.
 */
package com.mathworks.ide.browsers;

import com.mathworks.ide.editor.MWReplaceDialog;
import com.mathworks.jmi.CompletionObserver;
import com.mathworks.jmi.Matlab;
import com.mathworks.mwt.MWButton;
import com.mathworks.mwt.MWCheckbox;
import com.mathworks.mwt.MWCheckboxMenuItem;
import com.mathworks.mwt.MWFrame;
import com.mathworks.mwt.MWLabel;
import com.mathworks.mwt.MWPanel;
import com.mathworks.mwt.MWSplitter;
import com.mathworks.mwt.MWTList;
import com.mathworks.mwt.MWTextField;
import com.mathworks.mwt.MWToolbar;
import com.mathworks.mwt.command.MWCommandCenter;
import com.mathworks.mwt.command.MWCommandTarget;
import com.mathworks.mwt.dialog.MWAlert;
import com.mathworks.mwt.dialog.MWDialog;
import com.mathworks.mwt.message.MWLooper;
import com.mathworks.mwt.message.MWMessage;
import com.mathworks.mwt.window.MWWindowActivater;
import com.mathworks.mwt.window.MWWindowOwner;
import com.mathworks.util.PlatformInfo;
import com.mathworks.util.ResLoader;

import java.awt.AWTEventMulticaster;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Insets;
import java.awt.PopupMenu;
import java.awt.Rectangle;
import java.awt.TextField;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;

/**
 * Title:        MATLAB Path Browser
 * Description:  Browse MATLAB's path
 */

public class PathViewer extends MWPanel implements MWCommandTarget, MWWindowOwner{
        /**
         * Tag passed to CwdCallback2 so that its reply is treated as "which" output.
         */
        private static final int WHICH_MESSAGE = 1;
        /**
         * Base indices into fFilePic for getFileIcon, which adds a caller-supplied offset to reach
         * a second set of images.
         */
        private static final int PIC_COUNT = 7;
        private static final int DISK_PIC = 0;
        private static final int FOLDER_PIC = 1;
        private static final int DOC_PIC = 2;
        private static final int M_PIC = 3;
        private static final int MAT_PIC = 4;
        private static final int MEX_PIC = 5;
        private static final int P_PIC = 6;

	/**********************   DATA MEMBERS   **********************/
	private final static int		NEW_PROJECT = 1;
	private final static int		FINDINFILES = 2;
	private final static int		SHOW_FILES = 3;
	private final static int		SHOW_DESCRIPTIONS = 4;
    public final static int         REMOVE_CURRENT_TAB = 5;
    
    /**
     * Reply tags stored by the callbacks; CwdCallback acts only when its tag equals CWD_REPLY.
     */
    private final static int        INTEREST_REPLY = 1;
    private final static int        CWD_REPLY = 2;

        /**
         * Used as the frame title and as both the short and long window-owner names.
         */
        private static final String MY_NAME = "MATLAB Path Viewer";

        /**
         * Chosen once at class load: "/" when the platform code is 2, otherwise a backslash;
         * getToolTipText joins paths with it and CwdCallback2 splits on its first character.
         */
        private static String fSeparator = PlatformInfo.getPlatform() == 2 ? "/" : "\\";
        /**
         * Listener chain built with AWTEventMulticaster by addItemListener and removeItemListener;
         * transient, so it is skipped by serialization.
         */
        transient ItemListener fItemListener;
	/**
	 * The instance returned by getPathViewer, set at the start of the constructor and cleared by
	 * closeWindow.
	 */
	private static PathViewer fPathViewer;
        private FileView fFilePanel;
        /**
         * Divider position saved by dontShowFiles so that doShowFiles can restore it on the new
         * splitter.
         */
        private int fSaveDividerLocation;
        /**
         * Next row ID to hand out. buildPathListReply resets it to 0 and adds rows in order, so
         * row IDs equal row positions after a rebuild; addToPath takes the next value for its
         * inserted row.
         */
        private int fNextID;
        private boolean fShowFiles = true;
        private boolean fShowHelp = false;
        /**
         * Assigned the same panel as fSplitterPanel in the constructor; it holds either the
         * splitter or the path panel alone.
         */
        private MWPanel fCenterPanel;
        /**
         * Command center that dispatches toolbar commands back to doCommand on this panel.
         */
        private MWCommandCenter fCenter;
        /**
         * Fourteen images loaded by loadResources and indexed by the PIC constants plus an offset.
         */
        private Image[] fFilePic;
	private MWFrame fMyFrame;
	/**
	 * Attached only to fPathListNoHelp, so the two-column list has no context menu.
	 */
	private PopupMenu fPopupMenu = new PopupMenu();
	private TextField fFileViewTextField;
	/**
	 * ID of the row inserted by addToPath; -1 until the first insert.
	 */
	private int fNewItemID = -1;
    	private MWButton fAddToPathButton = new MWButton("...");
        /**
         * Two-column list (path and description) shown while fShowHelp is true; fPathListNoHelp
         * holds the same paths in one column.
         */
        private MWTList fPathList = new MWTList(true, false, 2);
        private MWTList fPathListNoHelp = new MWTList(true, false);
        private MWToolbar fToolbar;
	private MWCheckboxMenuItem fShowFilesMenuItem;
	private MWCheckboxMenuItem fShowDescriptionMenuItem;
        private MWCheckbox fMatchCaseCheckbox;
        private MWCheckbox fWholeWordOnlyCheckbox;
        private MWPanel fPathPanel;
	private MWPanel fSplitterPanel;
	private MWSplitter fSplitter;
	private MyItemListener fDirectoryItemListener;
        private Matlab fMatlab;
	private WorkspaceCallback fCallback;
        private CwdCallback fCwdCallback;
        /**
         * Two folder icons; every path row uses the one at index 1.
         */
        private Image[] fIcon = new Image[2];
        private ResLoader resources = new ResLoader(this);

        /**************************************************************************
        *                                                                         *
        *                            PathViewer                                   *
        *                                                                         *
        **************************************************************************/
        public PathViewer()
        {
                // Stored first so that getPathViewer returns this instance while construction is
                // still running.
                fPathViewer = this;
                loadResources();
                fMyFrame = new MWFrame(MY_NAME);
                fNextID = 0;
		setOpaque(false);
                // Evaluations run through a Matlab object with its own looper, and their results
                // come back through CompletionObserver callbacks instead of return values.
                fMatlab = new Matlab(new MWLooper("PathViewer - path manipulation"));

                fCenter = new MWCommandCenter(this);

		String[] headers = {"Directories on MATLAB's path:", "Description"};
                fPathList.setHeader(headers);
                fPathList.setWholeItemSelect(true);
                fPathList.setMultiSelection(true);

                fPathListNoHelp.setHeader(headers[0]);
                fPathListNoHelp.setWholeItemSelect(true);
                fPathListNoHelp.setWholeItemHilite(true);
                fPathListNoHelp.setMultiSelection(true);

		// Only starts the "matlabpath" evaluation; the lists are filled later, when PathCallback
		// receives the reply.
		buildPathList();
                resources.waitForPendingImages();
                repaint();

		fPathList.selectItem(0);
                fPathListNoHelp.selectItem(0);
                setLayout(new BorderLayout());
                createMasterToolbar();

		fDirectoryItemListener = new MyItemListener();

		// Only fPathListNoHelp is placed in the path panel here, because fShowHelp starts false;
		// showHelp swaps the lists later.
		fPathPanel = new MWPanel(new BorderLayout());
                fPathPanel.add(fPathListNoHelp, BorderLayout.CENTER);
                fPathPanel.add(createPathPanelToolbar(), BorderLayout.NORTH);
                fPathPanel.setOpaque(false);
                fPathList.setOpaque(false);
                fPathListNoHelp.setOpaque(false);
		setInsets(new Insets(5, 5, 5, 5));
		// fShowFiles starts true, so both lists get the listener that keeps the file panel on the
		// selected directory.
		if(fShowFiles)
		{
                        fPathList.addItemListener(fDirectoryItemListener);
				fPathListNoHelp.addItemListener(fDirectoryItemListener);
		}
		
		fFilePanel = new FileView(true, false);
		fFilePanel.setVisible(true);
                (new MWPanel(new BorderLayout())).setBackground(Color.red);

		// Path panel and file panel are the two sides of the splitter, with the divider at one
		// third.
		fSplitter = new MWSplitter(fPathPanel, fFilePanel, 0);
		fSplitter.setOrientation(0);
                fSplitter.setDividerLocation(0.33);
                fSplitter.setOpaque(false);

                // This panel holds the splitter, or the path panel alone while files are hidden.
                fSplitterPanel = fCenterPanel= new MWPanel(new BorderLayout());
                fCenterPanel.setOpaque(false);
                fCenterPanel.add(fSplitter, BorderLayout.CENTER);
                add(fCenterPanel, BorderLayout.CENTER);
                Font font = new Font("Courier New", Font.PLAIN, 10);
                fPathList.setFont(font);
                fPathListNoHelp.setFont(font);

		createPopupMenu();
                setVisible(true);
                fPathList.invalidate();
                validate();

                // Adds search filter 2 to the shared replace dialog if one exists; closeWindow
                // removes the same filter.
                MWReplaceDialog replaceDialog = MWReplaceDialog.getReplaceDialog();
                if(replaceDialog != null)
                    replaceDialog.addSearchFilters(2);
            
                // Runs last, because the refresh it starts writes to row 0 of the lists and to
                // fFilePanel, which must already exist.
                registerWorkspaceInterests();
        }
    private void loadResources()
    {
        // Indices 0 to 8 hold the plain images and 9 to 13 the "win" variants of disk, folder,
        // document, m and mat; getFileIcon relies on this order.
        resources = new ResLoader(this);
        fIcon[0] = resources.loadImage("/com/mathworks/mwt/resources/folder.gif");
        fIcon[1] = resources.loadImage("/com/mathworks/mwt/resources/folderwin.gif");
        fFilePic = new Image[14];
        fFilePic[0] = resources.loadImage("/com/mathworks/mwt/resources/disk.gif");
        fFilePic[1] = resources.loadImage("/com/mathworks/mwt/resources/folder.gif");
        fFilePic[2] = resources.loadImage("/com/mathworks/mwt/resources/document.gif");
        fFilePic[3] = resources.loadImage("/com/mathworks/mwt/resources/m.gif");
        fFilePic[4] = resources.loadImage("/com/mathworks/mwt/resources/mat.gif");
        fFilePic[5] = resources.loadImage("/com/mathworks/mwt/resources/mex.gif");
        fFilePic[6] = resources.loadImage("/com/mathworks/mwt/resources/p.gif");
        fFilePic[7] = resources.loadImage("/com/mathworks/mwt/resources/mdl.gif");
        fFilePic[8] = resources.loadImage("/com/mathworks/mwt/resources/tlc.gif");
        fFilePic[9] = resources.loadImage("/com/mathworks/mwt/resources/diskwin.gif");
        fFilePic[10] = resources.loadImage("/com/mathworks/mwt/resources/folderwin.gif");
        fFilePic[11] = resources.loadImage("/com/mathworks/mwt/resources/documentwin.gif");
        fFilePic[12] = resources.loadImage("/com/mathworks/mwt/resources/mwin.gif");
        fFilePic[13] = resources.loadImage("/com/mathworks/mwt/resources/matwin.gif");
    }
        /**************************************************************************
        *                                                                         *
        *                            getPathList()                                *
        *                                                                         *
        **************************************************************************/
	private MWTList getPathList()
	{
		// Both lists hold the same rows, so callers get the same paths whichever list is on
		// screen.
		if(fShowHelp)
			return(fPathList);
		return(fPathListNoHelp);
	}


        /**************************************************************************
        *                                                                         *
        *                            getPathViewer()                              *
        *                                                                         *
        **************************************************************************/
	public static PathViewer getPathViewer()
	{
		return(fPathViewer);
	}

	/**************************************************************************
	*                                                                         *
	*                            getSelectedDirectories()                     *
	*                                                                         *
	**************************************************************************/
	public Object[] getSelectedDirectories()
	{
		// The array this allocates is replaced at once by the list's own getSelectedObjects
		// result, whose leading entries are then overwritten in selection order.
		MWTList pathList = getPathList();
		Object[] dirs = new Object[pathList.getRows()];
		String temp;
		dirs = pathList.getSelectedObjects();
		int i = pathList.getFirstSelectedItem();
		int count = 0;
		while(i != -1)
		{
			// Row 0 carries the " (Current Directory)" suffix, so its plain directory name is
			// taken from getCurrentDirectoryName instead of the row text.
			if(i == 0)
				temp = getCurrentDirectoryName();
			else
				temp = pathList.getItemString(i);
			dirs[count++] = temp;
			i = pathList.getNextSelectedItem(i);
		}
		return(dirs);
	}
	
	public Object[] getSelectedFiles()
	{
		return(fFilePanel.getSelectedFiles());
        }

	private void buildPathList()
	{
		// Asynchronous: PathCallback casts the reply to a String and hands it to
		// buildPathListReply.
		fMatlab.eval("matlabpath", new PathCallback());
	}
	

        /**************************************************************************
        *                                                                         *
        *                            createMasterToolbar()                        *
        *                                                                         *
        **************************************************************************/
        private void createMasterToolbar()
        {
                String ext;
            
            // Appearance code 1 picks the "_win.gif" image set, so the find button loads
            // "find_win.gif" there and "find.gif" otherwise.
            if(PlatformInfo.getAppearance() == 1)
                ext = "_win.gif";
            else
                ext = ".gif";
            
            fToolbar = new MWToolbar();
            fToolbar.addImageButton("/com/mathworks/mwt/resources/find" + ext, FINDINFILES, "Find in Files", fCenter);
            add(fToolbar, BorderLayout.NORTH);
        }

	/**************************************************************************
	*                                                                         *
	*                            createPathPanelToolbar()                     *
	*                                                                         *
	**************************************************************************/
	private MWToolbar createPathPanelToolbar()
        {
                String ext;
            
            if(PlatformInfo.getAppearance() == 1)
                ext = "_win.gif";
            else
                ext = ".gif";
                MWToolbar toolbar = new MWToolbar();
                // The Show Files button sends SHOW_FILES, which doCommand treats as a toggle
                // between doShowFiles and dontShowFiles.
                toolbar.addImageButton("/com/mathworks/mwt/resources/mwin.gif", SHOW_FILES, "Show Files", fCenter);
                toolbar.addSpacer();
                toolbar.addImageButton("/com/mathworks/mwt/resources/find" + ext, FINDINFILES, "Find in Files", fCenter);
                toolbar.addSpacer();
                toolbar.addComponent(new MWLabel("Find function:   "));
                // Pressing Enter in this field fires WhichActionListener, which evaluates "which"
                // on the typed name.
                MWTextField tf = new MWTextField(10);
                toolbar.addComponent(tf);
                tf.addActionListener(new WhichActionListener());
                return (toolbar);
        }
    
        /**************************************************************************
        *                                                                         *
        *                            dontShowFiles()                              *
        *                                                                         *
        **************************************************************************/
        private void dontShowFiles()
        {
		// The divider location is read before the splitter is removed so that doShowFiles can
		// restore it.
		fSaveDividerLocation = fSplitter.getDividerLocation();
		fSplitterPanel.remove(fSplitter);
		// Puts the path panel straight into the center panel, so the file panel drops out of the
		// layout.
		fSplitterPanel.add(fPathPanel);
                validate();
                fShowFiles = false;
                if(fShowFilesMenuItem != null)
		    fShowFilesMenuItem.setState(false);
		// Without these listeners the file panel stops following the selection; CwdCallback2 and
		// selectTextInList set its path directly for that reason.
		fPathList.removeItemListener(fDirectoryItemListener);
		fPathListNoHelp.removeItemListener(fDirectoryItemListener);
		fFilePanel.setShowHelp(fShowHelp);
        }

        /**************************************************************************
        *                                                                         *
        *                            doShowFiles()                                *
        *                                                                         *
        **************************************************************************/
        private void doShowFiles()
        {
		// Moves the shown list back into the path panel before a new splitter is built around the
		// path and file panels.
		fSplitterPanel.remove(getPathList());
		fPathPanel.add(getPathList(), BorderLayout.CENTER);

		fSplitter = new MWSplitter(fPathPanel, fFilePanel);
		fSplitterPanel.add(fSplitter);
                validate();
                // The saved divider position is applied after validate lays out the new splitter.
                fSplitter.setDividerLocation(fSaveDividerLocation);
                fShowFiles = true;
                if(fShowFilesMenuItem != null)
		    fShowFilesMenuItem.setState(true);
		fPathList.addItemListener(fDirectoryItemListener);
		fPathListNoHelp.addItemListener(fDirectoryItemListener);
		fFilePanel.setShowHelp(fShowHelp);
        }

    private void showHelp(boolean showHelp)
    {
        // Selection and scroll position are captured from the outgoing list and reapplied to the
        // incoming one. This works because both lists hold the same rows with the same IDs.
        int firstSelected = getPathList().getFirstSelectedItem();
        int topItem = getPathList().getTopItem();
        fPathPanel.remove(getPathList());
        // Changing fShowHelp between the remove and the add is what makes getPathList return the
        // other list.
        fShowHelp = showHelp;
        fPathPanel.add(getPathList());
        getPathList().unselectAll();
        getPathList().selectItem(firstSelected);
        getPathList().setTopItem(topItem);
        validate();

        if(showHelp)
        {
            // Column widths are set only on the two-column list, the only one with a description
            // column.
            int[] widths = new int[]{250, 550};
            fPathList.setColumnWidths(widths);
            fMyFrame.setSize(700, fMyFrame.getSize().height);
        }
        else
        {
            fMyFrame.setSize(700, fMyFrame.getSize().height);
        }
        
        // The file panel's description mode is updated only while it is visible; dontShowFiles and
        // doShowFiles pass fShowHelp on when the panel's visibility changes.
        if(fShowFiles)
            fFilePanel.setShowHelp(showHelp);
    }
    
    /**************************************************************************
    *                                                                         *
    *                            doCommand()                                  *
    *                                                                         *
    **************************************************************************/
    public void doCommand(int commandID)
    {
            // A command that the command center reports as disabled is ignored.
            if(fCenter.getCommandEnabled(commandID))
            {
                switch(commandID)
                {
                    // Disposes the frame directly, without the filter removal and static reset
                    // that closeWindow performs.
                    case -103: // close window
                        getFrame().dispose();
                        break;
                    case NEW_PROJECT:
                            createNewProject();
                            break;
                    case FINDINFILES:
                            // Opens the shared find dialog owned by this panel's frame, with
                            // filter 2, an empty search string and option 0.
                            MWReplaceDialog.invoke(getFrame(), 2, null, "", 0);
                            break;
                    case SHOW_FILES:
                            if(!fShowFiles)
                                    doShowFiles();
                            else
                                    dontShowFiles();
                            break;
                    case SHOW_DESCRIPTIONS:
                            showHelp(!fShowHelp);
                            break;
                }
            }
    }


    /**************************************************************************
    *                                                                         *
    *                            createNewProject()                           *
    *                                                                         *
    **************************************************************************/
    private void createNewProject()
    {
        // Opens a separate Project Browser frame holding a ProjectView with descriptions off;
        // nothing links it back to this panel.
        FileView fileBrowser = new ProjectView();
        fileBrowser.setShowHelp(false);
        MWFrame frame = new MWFrame("Project Browser");
        frame.add(fileBrowser, BorderLayout.CENTER);
        frame.addWindowListener(new MWWindowActivater(fileBrowser));
        frame.setLocation(20, 40);
        frame.setSize(310, 300);
        frame.show();

    }
    

        /**************************************************************************
        *                                                                         *
        *                            getToolTipText()                             *
        *                                                                         *
        **************************************************************************/
        public static String getToolTipText(String dirName)
        {
            // Returns null for a null or nonexistent name, a fixed message for a folder without
            // Contents.m or for a Contents.m file, "" for a file not ending in ".m", and otherwise
            // the first help line of the .m file or of the folder's Contents.m.
            if(dirName == null)
                return(null);
            int flags = 1;
            String name = null;
            File file = new File(dirName);
            if(!file.exists())
                return(null);
            if(file.isDirectory())
            {
                // A folder's description comes from its Contents.m, for example "/tools" with "/"
                // as separator gives "/tools/Contents.m".
                name = dirName + fSeparator + "Contents.m";
                File contentsFileObject = new File(name);
                if(!contentsFileObject.exists())
                    return("<Contents.m does not exist>");
            }
            else
            {
                if(file.getName().equals("Contents.m"))
                    return("Description of this directory.");
                if(!dirName.endsWith(".m"))
                    return("");
                name = dirName;
                // flags is set here but not read again in this method.
                flags = 2;
            }
            if(name == null)
                return(null);
            BufferedReader reader = null;
            String line = null;

            try
            {
              // If the file cannot be opened, reader stays null and the tail below returns null,
              // because line is still null.
              reader = new BufferedReader(new FileReader(name));
            }catch(FileNotFoundException e)
            {
            }

                if(reader != null)
                {
                    try{
                            // The first comment line holds the help text
                            while((line = reader.readLine()) != null)
                            {
                              // Lines are skipped until one starts with '%'. If none does, line
                              // ends as null and "<No help found>" is returned.
                              if(line.length() != 0 && line.charAt(0) == '%')
                                break;
                            }  
                            reader.close();
                            if(line != null && line.length() != 0 && line.charAt(0) == '%')
                            {
                                // The leading '%' is dropped and the rest trimmed, so "%  PLOT
                                // tools" gives "PLOT  tools".
                                return(line.substring(1, line.length()).trim());
                            }
                            return("<No help found>");
                    }catch(IOException e)
                    {
                    }
                }
                // Reached only when opening failed or an IOException interrupted reading; it
                // returns whatever line was last read, stripped of its first character.
                if(line == null)
                    return(null);
                else if(line.length() == 0)
                    return(line);
                else
                    return(line.substring(1, line.length()).trim());
        }


	/**************************************************************************
	*                                                                         *
	*                            update                                       *
	*                                                                         *
	**************************************************************************/

	public void update(Graphics g)
	{
		// Paints without the background clear that the default update would do first.
		paint(g);
	}

        class PathCallback implements CompletionObserver
        {
                int fReplyType;
                public PathCallback()
                {
                }
            public void completed(int key, Object arg)
            {
                buildPathListReply((String)arg);
            }
        }
        
	/**************************************************************************
	*                                                                         *
	*                            createPopupMenu()                            *
	*                                                                         *
	**************************************************************************/
        private void createPopupMenu()
        {
		// Only the insert entry gets an action below; the delete entry is shown but nothing here
		// acts on it.
		fPopupMenu.add("Insert Directory in Path...");
		fPopupMenu.add("Delete Directory from Path");
		fPathListNoHelp.add(fPopupMenu);
		// The adapter shows fPopupMenu at the mouse position when a press or release is the
		// platform's popup trigger.
		fPathListNoHelp.addMouseListener(new MenuListMouseAdapter(this));
		fPopupMenu.addActionListener(new ActionListener()
                {
                    public void actionPerformed(ActionEvent event)
                    {
                            if(event.getActionCommand() == "Insert Directory in Path...")
                                    addToPath();
                    }
                });
        }
        
 
       /**************************************************************************
        *                                                                         *
        *                            MenuListMouseAdapter                         *
        *                                                                         *
        **************************************************************************/
        private static class MenuListMouseAdapter extends MouseAdapter
        {
            private PathViewer pathViewer;
            
            /**
             * Both press and release are checked because AWT platforms differ in which of the two
             * reports isPopupTrigger.
             */
            public void mousePressed(MouseEvent e)
            {
                maybeShowPopup(e);
            }
            public void mouseReleased(MouseEvent e)
            {
                maybeShowPopup(e);
            }
            public void maybeShowPopup(MouseEvent e)
            {
                    MWTList list = (MWTList)e.getSource();
                    if(e.isPopupTrigger())
                    {
                        pathViewer.fPopupMenu.show(list, e.getX(), e.getY());
                    }
            }
            MenuListMouseAdapter(PathViewer owner)
            {
                pathViewer = owner;
            }
            
            
        }
	/**************************************************************************
	*                                                                         *
	*                            addToPath()                                  *
	*                                                                         *
	**************************************************************************/
        private void addToPath()
        {
		// The new blank row goes before the first selected row, using the ID from fNextID so that
		// it cannot clash with IDs from the last rebuild.
		int index = fPathListNoHelp.getFirstSelectedItem();
		fNewItemID = fNextID++;
		fPathListNoHelp.unselectAll();
		// fFilePic[10] is the "folderwin" image.
		fPathListNoHelp.insertBefore(index, fNewItemID, "", fFilePic[10], false);
		fPathListNoHelp.invalidate();
		validate();
		fPathListNoHelp.repaint();
		fFileViewTextField = new TextField("", 20);
		fPathListNoHelp.add(fFileViewTextField);
		// The text field is laid over the new row's first cell. Starting from x = 0, the field
		// spans 20 to 170 and the "..." button placed below spans 172 to 202.
		Rectangle bounds = fPathListNoHelp.getItemRect(fNewItemID, 0);
		bounds.x += 20;
                bounds.width = 150;
		fFileViewTextField.setBounds(bounds);
		fFileViewTextField.setVisible(true);
    		fFileViewTextField.requestFocus();
		fFileViewTextField.setFont(fPathListNoHelp.getFont());
		// The typed directory is checked and stored by AddToPathTextFieldListener when Enter is
		// pressed.
		fFileViewTextField.addActionListener(new AddToPathTextFieldListener());

		//
		// Add button for displaying FileView
 		//
		fPathListNoHelp.add(fAddToPathButton);
		// Moves past the 150-pixel field plus a 2-pixel gap.
		bounds.x += 152;
		bounds.width =30;
		fAddToPathButton.setBounds(bounds);
		fAddToPathButton.setVisible(true);
    		fAddToPathButton.addMouseListener(new AddToPathButtonListener(this));
		fPathListNoHelp.invalidate();
		validate();
        }
	/**************************************************************************
	*                                                                         *
	*                            actionPerformed                              *
	*                                                                         *
	**************************************************************************/
	private class AddToPathTextFieldListener implements ActionListener
	{
                AddToPathTextFieldListener(){}
		
		public void actionPerformed(ActionEvent event)
                {
			TextField tf = (TextField)event.getSource();
			String dir = tf.getText();
			File f = new File(dir);
			// Only an existing directory is accepted. Anything else shows an alert and leaves the
			// field open for another try.
			if(f.isDirectory())
			{
				tf.setVisible(false);
		    		fAddToPathButton.setVisible(false);
				// The field is detached and fFileViewTextField cleared so that a later addToPath
				// starts with a new field.
				tf.removeActionListener(this);
				fPathListNoHelp.remove(tf);
				fFileViewTextField = null;
				// The row inserted by addToPath, found through fNewItemID, takes the typed
				// directory as its text and becomes the only selection.
				fPathListNoHelp.setItemString(fNewItemID, dir);
                                fPathListNoHelp.unselectAll();
				fPathListNoHelp.selectItem(fNewItemID);
				fPathListNoHelp.requestFocus();
			}
			else
			{
                new MWAlert(getFrame(), "Error", "Cannot add to path: Directory does not exist.", MWAlert.BUTTONS_OK);
			}
                }
        }

	private static class AddToPathButtonListener extends MouseAdapter
	{
		private PathViewer pathViewer;
		
		/**
		 * Opens a modal 600 by 400 dialog holding a FileView with "Add to Path" and "Cancel"
		 * buttons; the FileView is pointed at a fixed starting path.
		 */
		public void mousePressed(MouseEvent e)
		{
			FileView fileView = new FileView(true, true);
			MWDialog dialog = new MWDialog(pathViewer.getFrame(), "Add to Path", true);
			dialog.add(fileView, BorderLayout.CENTER);
			MWPanel panel = new MWPanel(new FlowLayout(FlowLayout.CENTER));
			panel.add(new MWButton("Add to Path"));
			panel.add(new MWButton("Cancel"));
			fileView.setPathName("g:\\v5\\java\\src");
			dialog.add(panel, BorderLayout.SOUTH);
			dialog.addWindowListener(new MWWindowActivater(dialog));
			dialog.setLocation(20, 40);
			dialog.setSize(600, 400);
			dialog.setVisible(true);
		}

        AddToPathButtonListener(PathViewer owner)
        {
            pathViewer = owner;
		}
	}

	/**************************************************************************
	*                                                                         *
	*                            refresh                                      *
	*                                                                         *
	**************************************************************************/
	public void refresh()
	{
		// Needs fCwdCallback, which registerWorkspaceInterests creates; the "cd" reply updates row
		// 0 and moves the file panel.
		fMatlab.eval("cd", fCwdCallback);
	}

	/**************************************************************************
	*                                                                         *
	*                            registerWorkspaceInterests()                 *
	*                                                                         *
	**************************************************************************/
	private void registerWorkspaceInterests()
	{
		fCallback = new WorkspaceCallback(INTEREST_REPLY);
		fCwdCallback = 	new CwdCallback(CWD_REPLY);
		// Registers for two events on the same callback, identified by 1 << 30 and 1 << 31;
		// WorkspaceCallback tells them apart by the same values. In Java, 1 << 31 is the negative
		// int Integer.MIN_VALUE.
		fMatlab.registerInterest(2, 1 << 30, fCallback);
		fMatlab.registerInterest(2, 1 << 31  , fCallback);
		// Fetches the current directory once at startup so that row 0 is filled without waiting
		// for an event.
		refresh();
	}

	
	/**************************************************************************
	*                                                                         *
	*                            WorkspaceCallback                            *
	*                                                                         *
	**************************************************************************/
	class WorkspaceCallback implements CompletionObserver
	{
		int fReplyType;
		public WorkspaceCallback(int flags)
		{
			fReplyType = flags;
		}
        public void completed(int key, Object arg)
        {
				// The event ID is read from the message's "eventid" entry. 1 << 30 refreshes the
				// current-directory row, 1 << 31 rebuilds the whole list, and other IDs are
				// ignored.
				MWMessage m = (MWMessage) arg;
                Integer I = (Integer)m.findData("eventid", Integer.class);
				if(I.intValue() == (1 << 30))
					refresh();
				else if(I.intValue() == (1 << 31))
					buildPathList();
			return;
        }
	}
	
	class CwdCallback implements CompletionObserver
    {
		int fReplyType;
		public CwdCallback(int flags)
		{
			fReplyType = flags;
		}
        public void completed(int key, Object arg)
        {
			// Only CWD_REPLY triggers an update; a callback built with any other tag ignores its
			// reply.
			if(fReplyType == CWD_REPLY)
			{
		    	// The reply is trimmed so that a trailing line break does not end up in the row
		    	// text or the description lookup.
		    	String dir = ((String)arg).trim();
		    	// The two-column list gets both the labelled name and the directory's description;
		    	// the one-column list gets only the label.
		    	fPathList.setItemString(0, 0, dir + " (Current Directory)");
		    	fPathList.setItemString(0, 1, getToolTipText(dir));
		    	fPathListNoHelp.setItemString(0, 0, dir + " (Current Directory)");
				// getSelectedDirectoryName strips the suffix again when row 0 is selected, so the
				// file panel gets a plain path.
				fFilePanel.setPathName(getSelectedDirectoryName());
				return;
			}
    	}
	}

    /**************************************************************************
    *                                                                         *
    *                            CwdCallback2                                 *
    *                                                                         *
    **************************************************************************/
    class CwdCallback2 implements CompletionObserver
    {
    private int fMessageType;
    public CwdCallback2(int messageType)
    {
        fMessageType = messageType;
    }

    public void completed(int key, Object arg)
    {
        String whereis = (String)arg;
        // Scans back from the end for the last separator. With "/" and the reply "/usr/x/f.m" plus
        // a trailing newline (11 characters), i stops at 6, dir is "/usr/x" and file is
        // substring(7, 10) = "f.m", because the last character is dropped.
        if(fMessageType == WHICH_MESSAGE)
        {
            int i = whereis.length()-1;
            while(i >= 0 && whereis.charAt(i) != fSeparator.charAt(0))
                i--;
            // A reply with no separator (for example a not-found message) is shown in an alert as
            // it stands.
            if(i == -1)
            {
                new MWAlert(getFrame(), "MATLAB File Browser", whereis, MWAlert.BUTTONS_OK);
                    return;
            }
            String dir = whereis.substring(0, i);
            String file = whereis.substring(i+1, whereis.length()-1);
            getPathList().unselectAll();
            // selectTextInList returns -1 when no row matches the directory, and then the file
            // panel is not told to select the file.
            if(selectTextInList(dir) != -1)
            {
                getPathList().showFirstSelectedItem();
                if(!fShowFiles)
                {
                    // Brings the file panel back so that the located file can be shown.
                    doShowFiles();
                }
                // While hidden the file panel did not follow the selection.
                fFilePanel.setPathName(dir);
                fFilePanel.selectFilename(file);
            }
            return;
        }
    }
    }

    /**************************************************************************
    *                                                                         *
    *                            buildPathListReply()                         *
    *                                                                         *
    **************************************************************************/
    private void buildPathListReply(String path)
    {
        String[] cols = new String[2];
        // A null or empty reply leaves both lists as they were.
        if(path == null)
            return;
        int pathlength = path.length();
        if(pathlength == 0)
            return;

        // Skip the header line
        int i = 1;
        while(i < pathlength && path.charAt(i) != '\n' && path.charAt(i) != '\r')
            i++;
        while(i < pathlength && (path.charAt(i) == '\n' || path.charAt(i) == '\r'))
            i++;
        MWTList pathList = getPathList();
        // The current directory and the selected row's text are read before removeAll clears them,
        // so that both can be restored below.
        String currentDirectory = getCurrentDirectoryName();
        String selectedString = pathList.getItemString(pathList.getFirstSelectedItem());
        fPathList.removeAll();
        fPathListNoHelp.removeAll();
        // The rows are rebuilt with IDs 0, 1, 2 and so on, which keeps IDs and row positions
        // equal.
        fNextID = 0;
        boolean noHelpItemAdded = false;
        boolean isCurrentDirectoryRow = true;
        while(true){
            // The first row repeats the previous current directory. On the first build the list is
            // empty, so this is null and its description becomes "<Directory does not exist>".
            if(isCurrentDirectoryRow)
                cols[0] = currentDirectory;
            else
            {
                // Leading blanks and tabs are skipped, and the entry runs up to the next CR or LF.
                while(i < pathlength && (path.charAt(i) == ' ' || path.charAt(i) == '\t'))
                    i++;
                int j = i;
                while(i < pathlength && path.charAt(i) != '\n' && path.charAt(i) != '\r' )
                    i++;
                cols[0] = path.substring(j, i);
            }
            // getToolTipText returns null for a missing path, which is shown as "<Directory does
            // not exist>".
            String tip = getToolTipText(cols[0]);
            if(tip != null)
                cols[1] = tip;
            else
                cols[1] = "<Directory does not exist>";
            // Both lists get the same row under the same ID, which showHelp relies on when it
            // swaps them.
            fPathList.add(-1, fNextID, cols, fIcon[1], false);
            fPathListNoHelp.add(-1, fNextID++, cols[0], fIcon[1], false);
            if(!isCurrentDirectoryRow)
            {
                // Steps over one line terminator. The loop stops when the text ends or the next
                // character is another CR or LF, so with "a\n\nb" only "a" is added after the
                // current-directory row.
                i++;
                if(i >= pathlength || path.charAt(i) == '\n' || path.charAt(i) == '\r')
                    noHelpItemAdded = true;
            }
            if(noHelpItemAdded)
                break;
            isCurrentDirectoryRow = false;
        }
        // The suffix is added once all rows exist; getCurrentDirectoryName strips it by length.
        fPathList.setItemString(0, 0, currentDirectory + " (Current Directory)");
        fPathListNoHelp.setItemString(0,  currentDirectory + " (Current Directory)");
        // Selection is restored by matching the saved text, suffix included for row 0, against the
        // list on screen. With nothing saved, row 0 is selected.
        if(selectedString == null)
        {
            pathList.selectItem(0);
        }
        else
        {
            for(i=0; i<pathList.getRows(); i++)
            {
                if(pathList.getItemString(i).equals(selectedString))
                {
                    pathList.selectItem(i);
                        break;
                }
            }
        }
    }

	/**************************************************************************
	*                                                                         *
	*                            getSelectedObjects()                         *
	*                                                                         *
	**************************************************************************/
	public Object[] getSelectedObjects()
	{
		Object[] ret;
		// Returns null when nothing is selected in the list shown, or else a one-element array
		// with that row's text.
		if(getPathList().getFirstSelectedItem() != -1)
		{
			ret = new Object[1];
			// Row 0 is returned with its " (Current Directory)" suffix, whereas
			// getSelectedDirectories replaces it with the plain name.
			ret[0] = (Object)getPathList().getItemString(getPathList().getFirstSelectedItem());
		}
		else
			ret = null;
		return(ret);
	}

	/**************************************************************************
	*                                                                         *
	*                            addItemListener()                            *
	*                                                                         *
	**************************************************************************/
	public void addItemListener(ItemListener l)
	{
		fItemListener = AWTEventMulticaster.add(fItemListener, l);
	}

	/**************************************************************************
	*                                                                         *
	*                            removeItemListener()                         *
	*                                                                         *
	**************************************************************************/
	public void removeItemListener(ItemListener l)
	{
		fItemListener = AWTEventMulticaster.remove(fItemListener, l);
	}

	/**************************************************************************
	*                                                                         *
	*                            getCurrentDirectoryName()                    *
	*                                                                         *
	**************************************************************************/
	private String getCurrentDirectoryName()
	{
		// Returns null for an empty list. Otherwise it cuts the last 20 characters, the length of
		// " (Current Directory)", from row 0, so "/home/u (Current Directory)" gives "/home/u".
		if(getPathList().getRows() == 0)
			return(null);
		String currentName = getPathList().getItemString(0);
		String dirName;
		String searchString = " (Current Directory)";
		// A row no longer than the suffix is returned unchanged; the text is not checked to really
		// end with the suffix.
		if(currentName.length() > searchString.length())
			dirName = currentName.substring(0, currentName.length() - searchString.length());
		else
			dirName = currentName;
		return(dirName);
	}

	/**************************************************************************
	*                                                                         *
	*                            getSelectedDirectoryName()                   *
	*                                                                         *
	**************************************************************************/
	private String getSelectedDirectoryName()
	{
		// When row 0 is selected, the plain current-directory name replaces the labelled row text.
		int sel = getPathList().getFirstSelectedItem();
		String selName = getPathList().getItemString(sel);
		if(sel == 0)
			selName = getCurrentDirectoryName();
		return(selName);
	}


        /**************************************************************************
        *                                                                         *
        *                            main()                                       *
        *                                                                         *
        **************************************************************************/
    public static void main(String[] args)
    {
    	// Standalone launch: the frame already exists from the constructor, so main only places
    	// the panel in it, sizes it and shows it.
    	PathViewer pathViewer = new PathViewer();
		
    	pathViewer.fMyFrame.add(pathViewer, BorderLayout.CENTER);
		pathViewer.fMyFrame.addWindowListener(new MWWindowActivater(pathViewer));
		pathViewer.fMyFrame.setLocation(20, 40);
		pathViewer.fMyFrame.setSize(700, 500);
		pathViewer.fMyFrame.show();
    }

    public Image getFileIcon(String path, int offset)
    {
        // The image is the type's base index plus offset. With offset 9, ".m" gives 12 (mwin) and
        // ".mat" gives 13 (matwin), while ".mex" gives 14 and ".p" gives 15, which are not below
        // 14, so both fall back to DOC_PIC + 9 = 11 (documentwin).
        if(path.endsWith(".m") || path.endsWith(".cdr"))
            return(fFilePic[M_PIC + offset]);
        if(path.endsWith(".mat"))
            return(fFilePic[MAT_PIC + offset]);
        if(path.endsWith(".mex"))
            return(fFilePic[(MEX_PIC + offset < fFilePic.length ? MEX_PIC : DOC_PIC) + offset]);
        if(path.endsWith(".p"))
            return(fFilePic[(P_PIC + offset < fFilePic.length ? P_PIC : DOC_PIC) + offset]);
        
        return(fFilePic[DOC_PIC + offset]);
    }
    

	/**************************************************************************
	*                                                                         *
	*                            xlate()                                      *
	*                                                                         *
	**************************************************************************/
	public static String xlate(String str)
	{
        // Turns each "%20" into a space and copies everything else, so "a%20b" becomes "a b". The
        // output can only shrink, so an array as long as the input is enough, and count marks the
        // used part.
        char[] from_chars = str.toCharArray();
        char[] to_chars = new char[from_chars.length];
        int count = 0, i = 0;
        
        while(i < from_chars.length)
            if(from_chars[i] == '%' && i < from_chars.length - 2 && from_chars[i+1] == '2' && from_chars[i+2] == '0')
            {
                to_chars[count++] = ' ';
                i += 3;
            }
            else
                to_chars[count++] = from_chars[i++];
		return(String.valueOf(to_chars, 0, count));
	}

    private int selectTextInList(String str)
    {
        int j;
        MWTList list = getPathList();
        // Walks the rows through the list's own iteration (getFirstItem, then getNextItem) until a
        // row matches or the iteration returns -1.
        j = list.getFirstItem();
        while(j != -1)
        {
            if(list == getPathList() && j == 0)
            {
                // Row 0 is compared by its plain name because its text carries the
                // current-directory suffix.
                if(getCurrentDirectoryName().equals(str))
                {
                    list.selectItem(j);
                    break;
                }
            }
            else
            {
                if(list.getItemString(j).equals(str))
                {
                    list.selectItem(j);
                    break;
                }
            }
            j = list.getNextItem();
        }
        // While files are shown, the file panel moves to str even when no row matched, and the
        // result is the matched row or -1.
        if(fShowFiles)
            fFilePanel.setPathName(str);
        return(j);
    }
    
    /**************************************************************************
    *                                                                         *
    *                            closeWindow()                                *
    *                                                                         *
    **************************************************************************/
    public int closeWindow()
    {
        // Removes the search filter added in the constructor, so the shared find dialog drops it
        // once this panel is gone.
        MWReplaceDialog replaceDialog = MWReplaceDialog.getReplaceDialog();
        if(replaceDialog != null)
            replaceDialog.removeSearchFilters(2);
        
        getFrame().dispose();
        fMyFrame = null;
        // After this, getPathViewer returns null until another PathViewer is constructed.
        fPathViewer = null;
	    return(0);
    }


    /*********************   INNER CLASSES   **********************/
	/**************************************************************************
	*                                                                         *
	*                            MyItemListener                               *
	*                                                                         *
	**************************************************************************/
	class MyItemListener implements ItemListener
	{
		public void itemStateChanged(ItemEvent e)
		{
			// Each selection change, in either list, moves the file panel to the newly selected
			// directory; the listener is attached only while files are shown.
			fFilePanel.setPathName(getSelectedDirectoryName());
		}
	}
	
	/**************************************************************************
	*                                                                         *
	*                            WhichActionListener                          *
	*                                                                         *
	**************************************************************************/
	class WhichActionListener implements ActionListener
	{
		public void actionPerformed(ActionEvent event)
		{
            String value = ((MWTextField)event.getSource()).getText();
            // An empty field does nothing. Any other text is appended to "which " and evaluated,
            // and CwdCallback2 handles the reply.
            if(value.equals(""))
                return;

            fMatlab.eval("which " + value, new CwdCallback2(WHICH_MESSAGE));
		}
    }

	/**************************************************************************
	*                                                                         *
	*                            MyCheckboxItemListener                       *
	*                                                                         *
	**************************************************************************/
	class MyCheckboxItemListener implements ItemListener
	{
		public void itemStateChanged(ItemEvent e)
		{
			// Checking the box shows the file panel and clearing it hides it, the same as the
			// SHOW_FILES toggle.
			if(e.getStateChange() == ItemEvent.SELECTED)
			{
				PathViewer.this.doShowFiles();
			}
			else
			{
				PathViewer.this.dontShowFiles();
			}
		}
	}

	/**************************************************************************
	*                                                                         *
	*                            MyCheckboxItemListener2                      *
	*                                                                         *
	**************************************************************************/
	class MyCheckboxItemListener2 implements ItemListener
	{
		public void itemStateChanged(ItemEvent e)
		{
			// Checkbox state maps straight to showHelp, turning the description column on or off.
			if(e.getStateChange() == ItemEvent.SELECTED)
			{
				PathViewer.this.showHelp(true);
			}
			else
			{
				PathViewer.this.showHelp(false);
			}
		}
	}
    /**
     * Window-owner naming uses the fixed viewer name; setActive does nothing.
     */
    public String getShortName(){return(MY_NAME);}
    public String getLongName(){return(MY_NAME);}
    public void setActive(boolean active){return;}

    //Text field whose minimum size is its own width and height.
    private static class MyMWTextField extends MWTextField {
        private PathViewer pathViewer;

        /**
         * Keeps the owning viewer and passes the initial text and column count to MWTextField.
         */
        public MyMWTextField(PathViewer pv, String str, int cols){
            super(str,cols);
            pathViewer = pv;
        }

           public Dimension getMinimumSize(){
                return new Dimension(fWidth, fHeight);
           }
    }
}
