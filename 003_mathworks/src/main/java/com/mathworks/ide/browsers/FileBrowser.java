/*
 * A "Current Directory" browser panel that puts a FileView in its own frame, with a menubar and a
 * toolbar, and keeps one static instance reachable through getFileBrowser and invoke. The
 * constructor first loads preferences (an options bitmask, four column widths and a font), then
 * builds the frame, the file view and its listeners, the command center, the menubar and the
 * toolbar, and registers a MatlabPath listener. addNotify and removeNotify start and stop the
 * view's timer thread, the find-in-files search filter and the path listener. Cut, copy, paste and
 * select-all go to whichever of the cwd display or the file view last gained focus. Filter and
 * column widths are written back by setPrefs, and closing the window clears the static instance.
 */
package com.mathworks.ide.browsers;

import com.mathworks.ide.desktop.DTApplication;
import com.mathworks.ide.desktop.DTMenu;
import com.mathworks.ide.desktop.Desktop;
import com.mathworks.ide.desktop.MLDesktop;
import com.mathworks.ide.widgets.MWReplaceDialog;
import com.mathworks.jmi.MatlabPath;
import com.mathworks.mwt.MWFrameProxy;
import com.mathworks.mwt.MWMenuBar;
import com.mathworks.mwt.MWPanel;
import com.mathworks.mwt.command.MWCommandCenter;
import com.mathworks.mwt.command.MWCommandCenterOwner;
import com.mathworks.mwt.command.MWCommandTarget;
import com.mathworks.mwt.window.MWWindowActivater;
import com.mathworks.mwt.window.MWWindowOwner;
import com.mathworks.services.PrefEvent;
import com.mathworks.services.PrefListener;
import com.mathworks.services.Prefs;
import com.mathworks.util.FileUtils;
import com.mathworks.util.PlatformInfo;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.WindowEvent;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.ResourceBundle;

public class FileBrowser extends MWPanel implements MWCommandTarget,
                                                    DTApplication,
						    MWCommandCenterOwner {
    static final String SHOW_FILE_TYPES = "ShowFileTypes";

    /**
     * sTITLE below reads from this bundle during class initialization, which runs in textual
     * order, so the bundle field must stay declared first.
     */
    static ResourceBundle sRes = ResourceBundle.getBundle("com.mathworks.ide.browsers.resources.RES_CurrentDirectory");

    /**
     * Set by the constructor and by invoke, and cleared by closeWindow; the static helpers check
     * it for null before use.
     */
    private static FileBrowser sFileBrowser = null;

    private static final String sTITLE = sRes.getString("CurrentDirectory");

    private FileView fFileView;

    private boolean fIsVisible = false;

    /**
     * Bitmask built only in loadPrefs by OR-ing the show-column bits with the stored filter value;
     * it is then handed to both FileView and the menubar.
     */
    private int fOptions;

    private Font fFont;

    /**
     * Four widths parsed from the "FileBrowserColumnWidths" pref; a stored three-width value is
     * widened to four in loadPrefs.
     */
    private int[] fColumnWidth = new int[4];

    private MWCommandCenter fCenter;
    private MWFrameProxy fFrame;
    private FileBrowserMenubar fMenubar;
    private FileBrowserToolbar fToolbar;
    private FileBrowserWindowOwner fOwner;
    /**
     * Written only by the two focus listeners; the edit methods compare it with the cwd display
     * panel, so null or any other value sends the command to the file view.
     */
    private Component fLastFocusOwner;
    /**
     * Non-null while registered with MatlabPath; removeNotify nulls it so that the next addNotify
     * registers a new listener.
     */
    private PathAction fPathAction;
    private PrefsListener fPrefsListener;
    
      //command and search filter id for find in files
    static final int FINDINFILES = 2;

    public static final int RUN_M_FILE = 10;

    /**
     * loadPrefs must run first because FileView is built from fOptions and fColumnWidth, and the
     * closing setFont call needs fToolbar and fFileView to exist already.
     */
    public FileBrowser() {
        sFileBrowser = this;

	setLayout(new BorderLayout());
        
        // Load the preferences
        //
        loadPrefs();

	// Create the frame providing this desktop
        //
        fOwner = new FileBrowserWindowOwner();
	fFrame = new MWFrameProxy(fOwner, sTITLE);
	fFrame.setFrameSize(400, 400);
	fFrame.setFrameLocation(50, 50);

	// Create the widget for displaying directory contents
        //
	fFileView = new FileView(fFrame, fOptions, fColumnWidth);
        fFileView.addFocusListener(new FileViewFocusListener());
        fFileView.addItemListener(new FileViewItemListener());
        fFileView.addFileFilterChangedListener(new FileFilterChangedListener());
        fFileView.addPathChangedListener(new PathChangedListener());
        fFileView.addLoadThreadListener(new LoadThreadListener());
        
        // Any time we change the command window cwd, require our file
        // view display to change to match it.
        //
        fFileView.setAlwaysShowMatlabCwd(true);

	add(fFileView, "Center");

	// Set up the command center
        //
	fCenter = new MWCommandCenter(this);
        // The file view's own command center; the menubar receives both this one and fCenter.
        MWCommandCenter centerToo = fFileView.getCommandCenter();
        
	fMenubar = new FileBrowserMenubar(fFrame, fCenter, centerToo, fOptions);
	MWMenuBar menubar = fMenubar.getMenubar();
	fFrame.setMenuBar(menubar);

	// Add the panel to the frame
        //
	fFrame.add(this);

	// Create our local toolbar
        //
	fToolbar = new FileBrowserToolbar(fCenter);

        // Add a focus listener to the cwdDisplay Panel
        //
        fToolbar.addFocusListenerToCwdPanel(new CwdFocusListener());

	// Add the toolbar to the panel
        //
	add(fToolbar, "North");
        
        // Add ourselves as a PathListener
        //
        fPathAction = new PathAction();
        // Because fPathAction is set here, the first addNotify sees it as non-null and does not
        // register a second listener.
        MatlabPath.addActionListener(fPathAction);
        
        // Initial set to show the user's preferred font.
        //
        setFont(fFont);
        
        // Name the panel
        //
        setName("Current Directory");
    }

    /**
     * Opens the URL, copies its whole response body to standard output and closes the stream; the
     * file view and the directory are left untouched. A malformed URL is also an IOException, so
     * it is ignored as well.
     */
    public static void setPathToUrl(String urlString){
        URLConnection urlConn;
        try {
            urlConn = new URL(urlString).openConnection();
            urlConn.connect();
            InputStream s = urlConn.getInputStream();
            try {
                FileUtils.copyStream(s, System.out);
            } finally {
                // Closing in finally releases the stream even when the copy throws.
                s.close();
            }
        } catch (IOException e){
            // Connection failures are ignored.
        }
    }

    /**
     * Override the default requestFocus() behavior. We need to be able to
     * determine when the user has given focus directly to the fileView. If
     * we haven't explicitly redirected focus to the fileView, then we don't
     * need to redirect any further, so this call becomes inhibited when the
     * PathPanel has focus.
     */
    public void requestFocus() {
        if (!fToolbar.getCwdDisplayPanel().getCwdDisplay().hasFocus()) {
            fFileView.requestFocus();
        }
    }

    public MWCommandCenter getCommandCenter(){
        return fCenter;
    }

    public static FileBrowser getFileBrowser() {
        return sFileBrowser;
    }

    public FileView getFileView() {
        return fFileView;
    }

    public Object[] getSelectedFiles() {
        return fFileView.getSelectedFiles();
    }

    public String getCurrentDirectory() {
        return fFileView.getCurrentDirectory();
    }

    public DTMenu getViewMenu() {
	// fIsVisible is true only between addNotify and removeNotify, so no View menu is offered while
	// the panel is detached.
	if ((fMenubar != null) && (fIsVisible == true)) {
	    return fMenubar.getViewMenu();
	} else {
	    return null;
	}
    }

    /**
     * Runs when the panel joins a native component hierarchy; it turns on the background work that
     * removeNotify later turns off.
     */
    public void addNotify() {
	super.addNotify();

	fIsVisible = true;

	getFileView().startTimerThread();
        
        MWReplaceDialog replaceDialog = MWReplaceDialog.getReplaceDialog();
        if (replaceDialog != null){
	    replaceDialog.addSearchFilters(FINDINFILES);
	}

        // Re-registers only after a removeNotify has cleared fPathAction, so attaching the panel
        // again never adds a duplicate listener.
        if (fPathAction == null) {
            fPathAction = new PathAction();
            MatlabPath.addActionListener(fPathAction);
        }
    }

    public void removeNotify() {
	super.removeNotify();
	fFileView.stopTimerThread();
        fIsVisible = false;
        
        MWReplaceDialog replaceDialog = MWReplaceDialog.getReplaceDialog();
        if (replaceDialog != null){
	    replaceDialog.removeSearchFilters(FINDINFILES);
	}
        MatlabPath.removeActionListener(fPathAction);
        fPathAction = null;
    }

    /** Load user preferences */
    public void loadPrefs() {
	if (CurrentDirectoryPrefs.getShowFileTypes() == true)
	    fOptions |= 0x200;

	if (CurrentDirectoryPrefs.getShowLastModified() == true)
	    fOptions |= 0x40;

	if (CurrentDirectoryPrefs.getShowDescriptions() == true)
	    fOptions |= 0x80;

	if (CurrentDirectoryPrefs.getShowCommentBlock() == true)
	    fOptions |= 0x100;

        // Add the stored file filter to the options
        //
        fOptions |= Prefs.getIntegerPref("FileBrowserFilter", 48);

	// The column widths are written as a string containing a list of the
	//	widths of the columns esparated by spaces e.g.
	// 150 100 200 400 for 4 columns. Parse the pref into the array of ints
	String widthString;
	widthString = Prefs.getStringPref("FileBrowserColumnWidths",
                                          "[150 100 150 400]");

	// Each space ends one token. For "[150 100 150 400]" the spaces at indexes 4, 8 and 12 give
	// "150", "100" and "150", and intPointer ends at 3. More than three spaces would index past
	// the four-element array, and a non-numeric token throws NumberFormatException.
	int charPointer = 1;	// Skip the open brace
	int intPointer = 0;
	int spacePointer;
	String subStr;
	Integer val;

	// For each space
	for (spacePointer = 1; spacePointer < widthString.length(); spacePointer++) {

	    if (widthString.charAt(spacePointer) == ' ') {
		subStr = widthString.substring(charPointer, spacePointer);
		val = new Integer(subStr);
		fColumnWidth[intPointer++] = val.intValue();
		charPointer = spacePointer + 1;
	    }
	}

	// Do the last value
	subStr = widthString.substring(charPointer, widthString.length()-1); // Drop the close brace
	val = new Integer(subStr);
	fColumnWidth[intPointer] = val.intValue();

        // Accomodate the old three-column value for this pref.  If we
        // run into it, we must of course modify it prior to making our view
        // aware of its contents.
        if (intPointer == 2) {
            fColumnWidth[3] = fColumnWidth[2];
            fColumnWidth[2] = fColumnWidth[1];
            fColumnWidth[1] = 100;
        }

        // Falls back to 10-point plain Monospaced when no "GeneralFont" pref is stored.
        fFont = Prefs.getFontPref("GeneralFont", new Font("Monospaced", Font.PLAIN, 10));

        // This one listener serves both keys; closeWindow removes it from both.
        PrefsListener listener = new PrefsListener();
        fPrefsListener = listener;
        Prefs.addListener(listener,"GeneralFont");
        Prefs.addListener(listener,"FileBrowserShowCommentBlock");
	return;
    }

    /**  Set user preferences */
    public void setPrefs() {
	// The filter
	Prefs.setIntegerPref("FileBrowserFilter", fFileView.getFileFilter());

	// The column widths - set array of ints as space separated string
	int[] widths = fFileView.getColumnWidths();
	StringBuffer buff = new StringBuffer();
	String outStr;

	buff.append("[");
	buff.append(widths[0]);
	buff.append(" ");
	buff.append(widths[1]);
	buff.append(" ");
	buff.append(widths[2]);
	buff.append(" ");
	buff.append(widths[3]);
	buff.append("]");
	outStr = buff.toString();
        Prefs.setStringPref("FileBrowserColumnWidths", outStr);
    }


    void setPathName(String pathName) {
	fFileView.setPathName(pathName);
    }

    void setPathNameWithoutChangingCWD(String pathName) {
        fFileView.setPathNameWithoutChangingCWD(pathName);
    }



    /**
     * Reports whether the panel is attached (between addNotify and removeNotify), not the AWT
     * visibility flag.
     */
    public boolean isVisible() {
	return fIsVisible;
    }


    /**
     * The order is: the panel font, then the cwd display font and invalidate, then validate so the
     * toolbar re-lays out, then the file view, then repaint. fToolbar must already exist.
     */
    public void setFont(Font font) {

	super.setFont(font);

	(fToolbar.getCwdDisplayPanel()).setFont(font);
	(fToolbar.getCwdDisplayPanel()).invalidate();
	validate();

	fFileView.setFont(font);

	repaint();
    }

 ////////////////////////  MWCommandTarget Interface ////////////////////////
    public void	doCommand(int commandID) {
	// Every command, from the menubar or the toolbar, is dropped here unless fCenter has it
	// enabled, so the enable calls made by the focus and item listeners decide what can run.
	if (fCenter.getCommandEnabled(commandID) == false)
	    return;

	switch(commandID) {
	case -103: // exit
	    fOwner.closeWindow();
	    break;

	case 1060: // select all
	    selectAllFiles();
	    break;

	case 5: // go up one directory
	    fFileView.goUpDir();
	    break;

	case 15: // new directory
	    fFileView.createNewDirectory();
	    break;

	case 1070: // delete files
	    fFileView.deleteSelectedFiles(false);
	    break;

	case 900: // cut
	    doCut();
	    break;

	case 910: // copy
	    doCopy();
	    break;

	case 920: // paste
	    doPaste();
	    break;

	case RUN_M_FILE:
	    fFileView.runSelectedMFile();
	    break;

	// The menu find command and FINDINFILES both open the same find.
	case 1100: // find
        case FINDINFILES:
            fFileView.invokeFind();
	    break;

	default:
	    break;
	}
    }

    /**
     * After a file-view cut the edit commands are re-enabled, so paste reflects the new clipboard
     * contents. A cut in the cwd display is passed on as command 900.
     */
    public void doCut() {
	if (fLastFocusOwner == fToolbar.getCwdDisplayPanel()) {
	    (fToolbar.getCwdDisplayPanel ()).getCwdDisplay().doCommand(900);
	} else {
	    fFileView.doCut();
	    fFileView.enableEditCommands(fCenter);
	}
    }

    public void doCopy() {

	if (fLastFocusOwner == fToolbar.getCwdDisplayPanel()) {
	    (fToolbar.getCwdDisplayPanel ()).getCwdDisplay().doCommand(910);
	} else {
	    fFileView.doCopy();
	    fFileView.enableEditCommands(fCenter);
	}
    }

    public void doPaste() {
	if (fLastFocusOwner == fToolbar.getCwdDisplayPanel()) {
	    (fToolbar.getCwdDisplayPanel ()).getCwdDisplay().doCommand(920);
	} else {
	    fFileView.doPaste();
	}
    }

    public void selectAllFiles() {
	if (fLastFocusOwner == fToolbar.getCwdDisplayPanel()) {
	    (fToolbar.getCwdDisplayPanel ()).getCwdDisplay().doCommand(1060);
	} else {
	    fFileView.selectAllFiles();
	}
    }

    /**
     * Sets enablement while the cwd display has focus. Paste follows that display's canPaste, and
     * delete files (1070) is switched off.
     */
    private void enableCwdDisplayCommands() {
	/* Paste is enabled only if the cwd display can paste. */
	boolean canPaste = (fToolbar.getCwdDisplayPanel ()).getCwdDisplay().canPaste();
	fCenter.setCommandEnabled(920, canPaste);

	/* Delete should be disabled. */
	fCenter.setCommandEnabled(1070, false);
    }

    /**
     * Builds the browser lazily. With no desktop it shows its own frame; otherwise it asks the
     * desktop to show the client titled sTITLE. A null pathName keeps the current directory.
     */
    public static void invoke(String pathName) {
	Desktop desktop = MLDesktop.getMLDesktop();

	// If the object isn't around, make one.
	if (sFileBrowser == null)
	    sFileBrowser = new FileBrowser();

	if (desktop == null) {
	    sFileBrowser.fFrame.setVisible(true);
	} else  {
            desktop.showClient(sTITLE);
        }
	if (pathName != null) {
	    sFileBrowser.setPathName(pathName);
        }
    }

    static void setDisplayedColumns(boolean displayType,
				    boolean displayDescrip,
				    boolean displayLastMod) {
	if (sFileBrowser != null)
	    sFileBrowser.fFileView.setDisplayedColumns(displayType, displayDescrip, displayLastMod);
    }

    public static void refresh() {
	if (sFileBrowser != null) {
	    sFileBrowser.refreshDirectory(false);
	}
    }

    /**
     * Refreshes only when dirName names the displayed directory. On Windows "C:/Work/" and
     * "c:\work" both canonicalize to "c:\work" and so match; elsewhere the comparison is
     * case-sensitive and only a trailing separator is ignored.
     */
    public static void refresh(String dirName) {
	if ((sFileBrowser != null) && (dirName != null)) {
	    String canonicalName1 = getCanonicalDirName(dirName);
	    String canonicalName2 = getCanonicalDirName(sFileBrowser.fFileView.getCurrentDirectory());

	    if (canonicalName2.equals(canonicalName1)) {
		sFileBrowser.refreshDirectory(false);
	    }
	}
    }

    /** Get the canonical name for the given directory. Handle case, etc. */
    private static String getCanonicalDirName(String orgDirName) {
	String cName = orgDirName;

	if (PlatformInfo.isWindows()){
	    cName = orgDirName.toLowerCase().replace('/','\\');
	}
				// Check for trailing slash
	int len = cName.length();

	if ((cName.charAt(len-1) == '/') ||
	    (cName.charAt(len-1) == '\\')) {
	    cName = cName.substring(0, len-1);
	}
	return cName;
    }

    /**
     * Refresh the content of the currently selected directory. This
     * will cause the file view to display the current contents of the
     * directory.
     */
    private void refreshDirectory(boolean forceReload) {
        fFileView.refreshDirectory(forceReload);
    }

    /**
     * Reacts only to the "CWD_CHANGE" command and points the file view at MatlabPath.getCWD(); any
     * other or null command is ignored.
     */
    private class PathAction implements ActionListener {
        public void actionPerformed(ActionEvent e) {
            String command = e.getActionCommand();
 	    if (command != null) {
		if (command.equals("CWD_CHANGE")) {
                    // Ensure that the fileView is updated
                    //
		    fFileView.setPathName(MatlabPath.getCWD());
		}
	    }
        }
    }

    /**
     * Only event type 1 is handled. A font change goes through the overridden setFont so the
     * toolbar is updated too; the comment-block pref is re-read from CurrentDirectoryPrefs.
     */
    private class PrefsListener implements PrefListener {
        public void prefChanged(PrefEvent e) {
            int eventType = e.getEventType();

            if (eventType == 1) {
                String prefKey = e.getPrefKey();

                if (prefKey.equals("GeneralFont")){
                    setFont(Prefs.getFontPref(prefKey));
                } else if (prefKey.equals("FileBrowserShowCommentBlock")) {
		    fFileView.showCommentBlock(CurrentDirectoryPrefs.getShowCommentBlock());
                }
	    }
	}
    }

    /**
     * On gain it records the cwd display panel as the edit target and applies that panel's
     * enablement; on loss it restores the file view's enablement.
     */
    private class CwdFocusListener implements FocusListener {
        public void focusGained(FocusEvent e) {
	    fLastFocusOwner = fToolbar.getCwdDisplayPanel();
	    enableCwdDisplayCommands();
	}

        public void focusLost(FocusEvent e) {
	    fFileView.enableEditCommands(fCenter);
        }
    }

    /**
     * Mirrors CwdFocusListener. Whatever FileView.getFileView() returns, it is not the cwd panel,
     * so edit commands then go to the file view.
     */
    private class FileViewFocusListener implements FocusListener {
        public void focusGained(FocusEvent e) {
	    fLastFocusOwner = FileView.getFileView();
	    fFileView.enableEditCommands(fCenter);
	}

        public void focusLost(FocusEvent e) {
	    enableCwdDisplayCommands();
        }
    }

    /**
     * A selection change alters which edit commands apply, so enablement is recomputed on each
     * item event.
     */
    private class FileViewItemListener implements ItemListener {

	public void itemStateChanged(ItemEvent ev) {
	    fFileView.enableEditCommands(fCenter);
	}
    }

    /**
     * Saves both the filter and the column widths to Prefs as soon as the filter changes, not only
     * at desktop save.
     */
    private class FileFilterChangedListener implements ActionListener {
        public void actionPerformed(ActionEvent e) {
            FileBrowser.this.setPrefs();
	}
    } 

    /**
     * A path change can make "go up" valid or invalid, so that command's enablement is recomputed.
     */
    private class PathChangedListener implements ActionListener {
        public void actionPerformed(ActionEvent e) {
            FileBrowser.this.fFileView.enableGoUpDirCommand(FileBrowser.this.fCenter);
	}
    }
    /**
     * Passes false while the event says "thread started" and true for any other command, so
     * enableNewDirCommand is turned off only while loading runs.
     */
    private class LoadThreadListener implements ActionListener {
        public void actionPerformed(ActionEvent e) {
	    boolean enableGoUpDirOption = !e.getActionCommand().equals("thread started");
            FileBrowser.this.fFileView.enableNewDirCommand(FileBrowser.this.fCenter, enableGoUpDirOption);
	}
    }

    private static class FileBrowserWindowAdapter extends MWWindowActivater{

	private FileBrowser fBrowser;


	public FileBrowserWindowAdapter(FileBrowser browser, Component desktop) {

	    super(desktop);
	    fBrowser = browser;
	   this.fBrowser = browser;
	}

	public void windowClosing(WindowEvent e) {
	    super.windowClosing(e);
	}
    }

    /**
     * Supplies the window names and close handling for the frame. The long name is the title, a
     * colon and the current directory name.
     */
    private class FileBrowserWindowOwner implements MWWindowOwner {

	public String getShortName(){
	    return sTITLE;
	}

	public String getLongName(){
	    if (fFileView != null) {
		return (new StringBuffer(sTITLE)).append(":").append(fFileView.getCurrentDirectoryName()).toString();
	    } else {
		return sTITLE;
	    }
	}

        /**
         * closeWindow always returns 0 in this class, so close always reports true.
         */
        public boolean close() {
	    if (closeWindow() != 0)
		return false;
	    else
		return true;
	}

        /**
         * Disposes the frame, removes the pref listener once (the null guard skips repeats) and
         * clears sFileBrowser, so the next invoke builds a new browser. The MatlabPath listener is
         * removed in removeNotify, not here.
         */
        public int closeWindow() {
	    fFrame.dispose();
	    if (fPrefsListener != null) {
		Prefs.removeListener(fPrefsListener, "GeneralFont");
		Prefs.removeListener(fPrefsListener, "FileBrowserShowCommentBlock");
		fPrefsListener = null;
	    }
	    sFileBrowser = null;
	    return 0;
	}
	public void setActive(boolean active) {
        }
    }

  ////////////////////////  DTApplication Interface ////////////////////////

    public int desktopSaveAction() {
	return 1;
    }
    /**
     * State is saved to Prefs through setPrefs rather than to the stream, which is left unused.
     */
    public boolean saveState(DataOutputStream out) {
	setPrefs();
	return true;
    }


    /**
     * Nothing is read back here because the constructor's loadPrefs already restores the saved
     * prefs.
     */
    public boolean restoreState(DataInputStream in){
	return true;
    }

    public String getShortName() {
        return sTITLE;
    }

    public int getApplicationType() {
	return 0;
    }

    public void docked() {
    }

    public void undocked() {
    }

     public MWMenuBar mergeMenus(MWMenuBar containerMBar){
	return fMenubar.mergeMenus(containerMBar);
    }

    public static void invoke() {
        invoke(null);
    }
    /**
     * Opens the browser on its current directory, in its own frame when no desktop exists.
     */
    public static void main(String[] args) {
	invoke();
    }
}
