/*
 * Builds and runs one editor window around a single EditorDocument: the constructor creates the
 * command center, document view, frame proxy, menubar and toolbar, then registers the window with
 * the application, window registry, auto-save and preferences. Toolbar buttons, menus and keys
 * send numeric command ids to doCommand, which either acts here, evaluates debugger commands
 * through the Matlab interface, or passes the id to the superclass. Debugger callbacks share one
 * static registration with Matlab: every open container adds an observer to sDebugInterests, and
 * DebugDispatch fans each callback out to all of them. The stop-if flags are static too, so every
 * window's checkboxes reflect one shared state. closeWindow undoes the constructor's registrations
 * and stores the window geometry for the next window.
 */
package com.mathworks.ide.editor;

import com.mathworks.ide.desktop.DTApplication;
import com.mathworks.ide.desktop.DTClient;
import com.mathworks.ide.desktop.DTExternalFrame;
import com.mathworks.ide.desktop.Desktop;
import com.mathworks.ide.desktop.MLDesktop;
import com.mathworks.ide.desktop.MLMainFrame;
import com.mathworks.ide.editor.editorobject.EditorObject;
import com.mathworks.ide.help.HelpBrowser;
import com.mathworks.ide.prefs.PrefsDialog;
import com.mathworks.ide.workspace.StackDisplay;
import com.mathworks.jmi.CompletionObserver;
import com.mathworks.jmi.Matlab;
import com.mathworks.mwt.MWButton;
import com.mathworks.mwt.MWCloseBox;
import com.mathworks.mwt.MWContainer;
import com.mathworks.mwt.MWFrame;
import com.mathworks.mwt.MWFrameProxy;
import com.mathworks.mwt.MWMenuBar;
import com.mathworks.mwt.MWMenuItem;
import com.mathworks.mwt.MWPanel;
import com.mathworks.mwt.MWStatusBar;
import com.mathworks.mwt.MWTabPanel;
import com.mathworks.mwt.MWToolTip;
import com.mathworks.mwt.MWToolbar;
import com.mathworks.mwt.command.MWCommandCenter;
import com.mathworks.mwt.command.MWCommandPanel;
import com.mathworks.mwt.message.MWMessage;
import com.mathworks.mwt.window.MWWindowOwner;
import com.mathworks.mwt.window.WindowRegistry;
import com.mathworks.services.PrefEvent;
import com.mathworks.services.PrefListener;
import com.mathworks.services.Prefs;
import com.mathworks.util.PlatformInfo;
import com.mathworks.util.ResLoader;
import com.mathworks.util.StringUtils;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Image;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ResourceBundle;
import java.util.Vector;

/**
 * Acts as the window owner and desktop application for one document, so the registry and desktop
 * reach it through close, save, saveState, restoreState and mergeMenus.
 */
public class EditorViewContainer extends MWCommandPanel implements MWWindowOwner, DTApplication {
	/**
	 * Reassigned from EditorApplication by every constructor before createToolbar and
	 * resetRunLabels read tooltip strings from it.
	 */
	private static ResourceBundle sRes;
	/**
	 * Reply kinds given to InterestCallback; its completed method acts only on DEBUG_INTEREST and
	 * STATUS_MESSAGE and does nothing for any other value.
	 */
	private static final int DEBUG_INTEREST = 1;
    private static final int WORKSPACE_INTEREST = 2;
    private static final int STACK_MESSAGE = 3;
    private static final int STATUS_MESSAGE = 4;
    
	/**
	 * Chooses between the editor and debugger toolbar layouts in createToolbar and keeps the tab
	 * close box out of the debugger layout.
	 */
	private boolean fIsDebugger;
	private EditorDocument fEditorDocument;
	/**
	 * Set to null at the end of closeWindow, which is why toFront, setTitleBar and the toolbar
	 * preference handler check it first.
	 */
	private MWFrameProxy fFrame;

	private Matlab fMatlab;
	private EditorMenubar fMenubar;
    private MWToolbar fToolbarSegment;
    private MWPanel fToolbar;
    private MWStatusBar fStatusBar;
    private StackDisplay fStackDisplay;
    /**
     * Observer this window adds to the shared sDebugInterests list; closeWindow removes it again.
     */
    private InterestCallback fDebugCallback;
    private PrefListener fPrefListener;
    private DebugStateListener fDebugStateListener;
    
    private MWButton fRunButton;
    /**
     * Created lazily by resetRunLabels once fRunButton exists, then only its text is updated.
     */
    private MWToolTip fRunButtonTooltip;
    
	/**
	 * True only when no MLDesktop exists at construction; the first activation then moves focus
	 * into the editor view and clears the flag.
	 */
	private boolean fFirstDTExternalActivate;

	// Auto-save settings of this document, given by EditorAutoSave.
	private boolean fAutoSaveUntitled;
	private boolean fAutoSaveReplaceExt;
	/**
	 * Used after a dot when the extension is replaced, or appended directly to the whole name
	 * otherwise.
	 */
	private String fAutoSaveExt;
	private boolean fAutoSaveSameDir;
	/**
	 * Used only when fAutoSaveSameDir is false and this string is non-empty.
	 */
	private String fAutoSaveDir;
	
	/**
	 * Shared by all windows; written only by handleStatusReply and interestDebugStopIf, and read
	 * by toggleStopState to choose between dbstop and dbclear.
	 */
	private static boolean sStopIfError;
	private static boolean sStopIfWarning;
	private static boolean sStopIfNanInf;

	/**
	 * Read once when the class loads; later preference changes reach the toolbar through
	 * convertToolbar instead.
	 */
	private static boolean sInlineDebugger;
	
	/**
	 * The single interest registration shared by all containers: these three are non-null only
	 * while at least one observer is registered.
	 */
	private static Matlab           sMatlab;
	private static Vector          sDebugInterests;
	private static Object[]         sInterestCookies;
	/**
	 * Cached so the icon resource is loaded once for all windows.
	 */
	private static Image sEditorIcon = null;
    
	static {
		sInlineDebugger = EditorOptions.isInlineDebugger();
	}
	
	/**
	 * Opens a window on a new untitled document.
	 */
	public EditorViewContainer() {
	this(null);
	}
	
	/**
	 * The steps depend on their order: the command center must exist before EditorDocument and the
	 * toolbar take it, the document before the frame title is built from its name, and fMenubar
	 * before setKeyBindingScheme and resetRunLabels use it.
	 */
	public EditorViewContainer(String filename) {
	super();
    sRes = EditorApplication.getSRes();
	setLayout(new BorderLayout());
	setOpaque(false);
	// Installs the command center that every later getCommandCenter call returns, with the debug
	// commands disabled.
	setupCommandCenter();
	setBounds(EditorOptions.getEditorWindowBounds());
	fIsDebugger = false;
	fMatlab = EditorApplication.getMatlab();
	// A null filename gives an untitled document.
	if (filename == null) {
	    fEditorDocument = new EditorDocument(this, fMatlab, getCommandCenter());
	    new EditorMRUFiles();
	} else {
	    fEditorDocument = new EditorDocument(this, fMatlab, getCommandCenter(),
						 filename);
	}
	fEditorDocument.setNextTarget(this);
	add(fEditorDocument.getEditorView(), BorderLayout.CENTER);
	// The document is counted before the check below, so a count of 1 means this is the first open
	// window and auto-saving starts.
	EditorApplication.addDocument(this);
	EditorAutoSave.initializeAutoSave(this);
	if (EditorApplication.getNumOpenDocuments() == 1) {
	    EditorAutoSave.firstDocumentOpened();
	}
	// Paired with unregister in closeWindow.
	WindowRegistry.getRegistry().register(this);
	fFrame = new MWFrameProxy(this, StringUtils.fromJavaPath(fEditorDocument.getPathOrUntitledName()));
	// No icon is set on Macintosh; other platforms share the one cached image.
	if (!PlatformInfo.isMacintosh()) {
		// Reuse previous icon image if available so the ResLoader is only created
		// once within this class.
		if (sEditorIcon == null) {
			ResLoader resLoader = new ResLoader(this);
			String iconResourceName;
			if (PlatformInfo.isWindows()) {
				iconResourceName = "/com/mathworks/ide/resources/editor32.gif";
			}
			else {
				iconResourceName = "/com/mathworks/ide/resources/editor48.gif";
			}
			sEditorIcon = resLoader.loadImage(iconResourceName);
			// Waits for the image to finish loading before it is handed to the frame.
			resLoader.waitForPendingImages();
		}
		fFrame.setIconImage(sEditorIcon);
	}
	fMenubar = new EditorMenubar(fFrame, this, false, EditorOptions.isTabMode(), true);
	fFrame.setMenuBar(fMenubar.getMenubar());
	createToolbar();
	setKeyBindingScheme();
	// Bounds, size and location all come from the stored window bounds; the frame may not shrink
	// below 300 by 100.
	fFrame.setBounds(EditorOptions.getEditorWindowBounds());
	fFrame.setFrameLimits(300, 100, Integer.MAX_VALUE, Integer.MAX_VALUE);
	fFrame.setFrameSize(EditorOptions.getEditorWindowBounds().width, EditorOptions.getEditorWindowBounds().height);
	fFrame.setFrameLocation(EditorOptions.getEditorWindowBounds().x, EditorOptions.getEditorWindowBounds().y);
	fFrame.add(this,BorderLayout.CENTER);
	this.setVisible(true);
	
	// No desktop means the editor runs in its own frame, so its first activation should take
	// focus.
	if (MLDesktop.getMLDesktop() == null) {
	    fFirstDTExternalActivate = true;
	}
	// Initially set Debug-related enables to false
	enableDebugDependentCommands(false);
	
	// Don't register listener in standalone case
	if (fMatlab != null) {
		fDebugStateListener = new DebugStateListener();
		EditorApplication.addDebugStateListener(fDebugStateListener);
	}
	
	// Debugger callbacks are registered only with a Matlab connection and the inline debugger (or
	// debugger mode); evaluating dbstatus returns the stop-if settings, which handleStatusReply
	// turns into checkbox states.
	if (fMatlab != null && (sInlineDebugger || fIsDebugger)) {
	    fDebugCallback = new InterestCallback(DEBUG_INTEREST);
	    addEditorViewContainerInterests(this,fMatlab,fDebugCallback);
	    fMatlab.eval("dbstatus", new InterestCallback(STATUS_MESSAGE), 512);
	    EditorApplication.initializeInDebugMode();
	} 
	// Removed again in closeWindow; the same listener handles all three keys.
	fPrefListener = new EditorPrefListener();
	Prefs.addListener(fPrefListener, "EditorInlineDebugger");
	Prefs.addListener(fPrefListener, "EditorKeyBindingScheme");
	Prefs.addListener(fPrefListener, "EditorShowToolbar");
	EditorObject.refresh();
    }
	
	/**
	 * The first call registers one interest with Matlab and builds the dispatcher; later calls
	 * only append their observer. Nothing happens when matlab or obs is null, so standalone
	 * windows never register.
	 */
	private static void addEditorViewContainerInterests(EditorViewContainer theContainer, Matlab matlab, CompletionObserver obs) {
	if (matlab == null || obs == null) {
		return;
	}
		
	if (sMatlab == null) {
	    sMatlab = matlab;
	    sInterestCookies = new Object[1];
	    sDebugInterests = new Vector();
	    // An inner-class instance needs an enclosing container; the dispatcher reads only the
	    // static list, so it works after that container closes.
	    DebugDispatch disp = theContainer.new DebugDispatch();
	    sInterestCookies[0] = sMatlab.registerInterest(1, 33554432, disp);
	}

	// Vector appends even if obs is already present, so each add needs its own remove.
	sDebugInterests.addElement(obs);
    }

	/**
	 * Removes the first occurrence of obs; once the list is empty the Matlab interest is
	 * unregistered and all shared fields reset, so the next add registers afresh.
	 */
	private static void removeEditorViewContainerInterests(CompletionObserver obs) {
	if (obs == null || sDebugInterests == null) { return; }
	
	sDebugInterests.removeElement(obs);
	if (sDebugInterests.size() == 0) {
	    sMatlab.unregisterInterest(sInterestCookies[0]);
	    sInterestCookies = null;
	    sDebugInterests = null;
	    sMatlab = null;
	}
    }
	
    public void requestFocus() {
    	fEditorDocument.getEditorView().requestFocus();
    }

    void showLine(int line) {
        showLine(line, false);
    }

    void showLine(int line, boolean fromBreak) {
        fEditorDocument.getEditorView().goToLine(Math.abs(line), fromBreak);
    }

    void setFilename(String selectedXml) {
	
    }
    
    void showFunction(String f, String fp) {
	fEditorDocument.getEditorView().goToFunction(f, fp);
    }
    
    void setContents(String s) {
	fEditorDocument.getEditorView().setContents(s);
    }
    
    /**
     * Walks up the parents of the frame proxy; true only if an MLMainFrame is an ancestor, false
     * when fFrame is null.
     */
    boolean isDockedInDesktop() {
	boolean retVal = false;
	
	if (fFrame != null) {
	    Container cDockParent = fFrame.getParent();
	    while (cDockParent != null) {
		if (cDockParent instanceof MLMainFrame) {
		    retVal = true;
		    break;
		}
		cDockParent = cDockParent.getParent();
	    }
	}
	
	return retVal;
    }
    
    /**
     * Returns the nearest ancestor that is an external desktop frame but not the main frame, or
     * null when there is none.
     */
    MWFrame getExternalFrame() {
	MWFrame retVal = null;
	
	if (fFrame != null) {
	    Container cFramePanel = fFrame.getParent();
	    while (cFramePanel != null) {
		if ((cFramePanel instanceof DTExternalFrame) && 
		    !(cFramePanel instanceof MLMainFrame)) {
		    retVal = (MWFrame)cFramePanel;
		    break;
		}
		cFramePanel = cFramePanel.getParent();
	    }
	}
	
	return retVal;
    }
    
    boolean isDirty() {
	return fEditorDocument.isDirty();
    }

    /**
     * Called when the user tries to close the window.
     * @return true if the close w/ dirty-check succeeds, false if the close
     *         fails or is cancelled by the user.
     */
    public boolean close() {
    // Maps closeWindow's 0 to true and any other result to false.
    if (closeWindow() != 0) {
		return false;
	} else {
		return true;
	}
    }
    
    /**
     * Returns 0 when the window closed or has no document, and 1 when closeFile returns false,
     * leaving everything open. Geometry is saved before the frame is disposed because it is read
     * from the frame's parent chain.
     */
    public int closeWindow() {
    if (fEditorDocument == null) {
		return 0;
	}
    if (fEditorDocument.closeFile()) {
	EditorOptions.setExternal(!isDockedInDesktop());
	if ((fFrame != null) && (fFrame.getParent() != null)) {
	    if (isDockedInDesktop()) {
		// Docked: store the dock path and the size of the docking parent, skipping an MWTabPanel
		// level, with origin 0,0 since docked windows have no own position.
		EditorOptions.setDockPath(((DTClient) fFrame.getDTClient()).getDockPath().getPathString());
				Component cParent = fFrame.getParent();
				if (cParent instanceof MWTabPanel) {
					cParent = cParent.getParent();
				}
				Dimension d;
				if (cParent != null) {
					d = cParent.getSize();
				}
				else {
					d = this.getSize();
				}
				EditorOptions.setEditorWindowBounds(new Rectangle(0,0,d.width, d.height));
	    }
	    else {
		// Floating: a maximized frame stores its restored location and size with state 1;
		// otherwise the current bounds with state 0; with no external frame the direct parent's
		// bounds are used.
		Rectangle r;
		int mmState = 0;
		r = new Rectangle();
		MWFrame fExternalFrame = getExternalFrame();
		if (fExternalFrame != null) {
		    if (fExternalFrame.isMaximized()) {
			mmState = 1;
			r.setLocation(fExternalFrame.getRestoredLocation());
			r.setSize(fExternalFrame.getRestoredSize());
		    } else {
			r = fExternalFrame.getBounds();
		    }
		} else {
		    r = fFrame.getParent().getBounds();
		}
		
		EditorOptions.setEditorWindowMinMaxState(mmState);
		EditorOptions.setEditorWindowBounds(r);
	    }
	}
	WindowRegistry.getRegistry().unregister(this);
	EditorApplication.removeDocument(this);
	// The count drops after removeDocument, so 0 means this was the last window and auto-saving
	// stops.
	if (EditorApplication.getNumOpenDocuments() == 0) {
	    EditorAutoSave.lastDocumentClosed();
	}
	EditorObject.refresh();
	fEditorDocument.dispose();
	if (fMenubar != null) {
	    fMenubar.removeAll();
	}
	if (fFrame != null) {
	    fFrame.dispose();
	}
	// May drop the shared Matlab interest if this was the last observer.
	if (fDebugCallback != null) { 
	    removeEditorViewContainerInterests(fDebugCallback);
	}
	fDebugCallback = null;	
	fFrame = null;
	fToolbar = null;
	Prefs.removeListener(fPrefListener);
	if (fDebugStateListener != null) {
		EditorApplication.removeDebugStateListener(fDebugStateListener);
	}
	// A standalone editor ends the process when its last document closes.
	if (EditorApplication.isStandalone() && EditorApplication.getOpenDocuments().size() == 0) {
	    System.exit(0);
	} 
	return 0;
    }
    else { 
	return 1;
    }
    }
    
    /**
     * Called when the frame is activated or de-activated.
     * @param active True if frame is being activated, false if frame is being de-activated.
     */
    public void setActive(boolean active) {
	    // Only activation does anything; deactivation is ignored.
	    if (active) {
		    if ((PlatformInfo.getAppearance() == 0) &&
			(PlatformInfo.getVendor() != 1)) {
			getCommandCenter().setActive(active);
		    }
		    // First activation without a desktop moves focus into the editor view.
		    if (fFirstDTExternalActivate) {
			fFirstDTExternalActivate = false;
			requestFocus();
		    }
			setTitleBar(fEditorDocument.getPathOrUntitledName());
			// Refreshes the title and reloads the file if it changed on disk while the window was
			// inactive.
			fEditorDocument.reloadFileIfChanged();
			if (active && MWReplaceDialog.getReplaceDialog() != null) {
			    fEditorDocument.getEditorView().addReplaceListener();
			}
		}
    }
    
    public String getShortName() {
	    return fEditorDocument.getFilename();
    }
    
    public String getLongName() {
    	return fEditorDocument.getPathname();
    }
    
    public void save() {
	    fEditorDocument.saveFile(false);
    }
    
    void reloadFileNoPrompt() {
	    fEditorDocument.reloadFileIfChangedNoPrompt();
    }
    
    public void toFront() {
    	if (fFrame != null) {
    		fFrame.toFront();
    	}
    }
    
    void addReplaceListener() {
	    fEditorDocument.addReplaceListener();
    }

    MWFrameProxy getFrameProxy() {
	    return fFrame;
    }

    /**
     * Stored for autoSave; EditorAutoSave supplies the values.
     */
    void setAutoSaveOptions(boolean saveUntitled, boolean replaceExtension, String extension,
			    boolean sameDir, String customDir) {
	    fAutoSaveUntitled = saveUntitled;
	    fAutoSaveReplaceExt = replaceExtension;
	    fAutoSaveExt = extension;
	    fAutoSaveSameDir = sameDir;
	    fAutoSaveDir = customDir;
    }

    /**
     * Writes a dirty document to its auto-save file: the file's name with its extension replaced
     * (foo.asv) or with text appended (foo.m~), next to the file or in the chosen directory.
     * Untitled documents are written only when that option is on.
     */
    void autoSave() {
	    // Clean documents are skipped. Example of the name: "foo.m" with replacement and extension
	    // "asv" finds the dot at 3 and gives "foo.asv"; with appending and "~" it gives "foo.m~".
	    // A name with no dot, or only a leading one like ".cfg", keeps the whole name: ".cfg.asv".
	    if (fEditorDocument == null || !isDirty()) {
		    return;
	    }
	    File file = fEditorDocument.getFile();
	    if (file == null && !fAutoSaveUntitled) {
		    return;
	    }
	    String name = (file == null) ? fEditorDocument.getFilename() : file.getName();
	    if (fAutoSaveReplaceExt) {
		    int dot = name.lastIndexOf('.');
		    name = ((dot > 0) ? name.substring(0, dot) : name) + "." + fAutoSaveExt;
	    } else {
		    name = name + fAutoSaveExt;
	    }
	    File dir;
	    // A custom directory wins only when not saving beside the file; untitled documents without
	    // one go to the process working directory.
	    if (!fAutoSaveSameDir && fAutoSaveDir != null && fAutoSaveDir.length() > 0) {
		    dir = new File(fAutoSaveDir);
	    } else if (file != null) {
		    dir = file.getAbsoluteFile().getParentFile();
	    } else {
		    dir = new File(System.getProperty("user.dir"));
	    }
	    try {
		    // Overwrites any earlier auto-save file with the full editor text; the inner finally
		    // closes the writer even when the write fails.
		    FileWriter writer = new FileWriter(new File(dir, name));
		    try {
			    writer.write(fEditorDocument.getEditorView().getSyntaxArea().getModel().getText());
		    } finally {
			    writer.close();
		    }
	    } catch (IOException e) {
		    // Write errors are printed and not rethrown, so the caller carries on.
		    e.printStackTrace();
	    }
    }
    
    /**
     * Starts with the step, continue, exit, stop-if and clear-all commands disabled;
     * enableDebugDependentCommands sets their real states later in the constructor.
     */
    private void setupCommandCenter() {
	MWCommandCenter commandCenter = new MWCommandCenter(this);
	setCommandCenter(commandCenter);

	commandCenter.setCommandEnabled(1600, false);
	commandCenter.setCommandEnabled(1601, false);
	commandCenter.setCommandEnabled(1602, false);
	commandCenter.setCommandEnabled(1603, false);

	commandCenter.setCommandEnabled(1650, false);
	commandCenter.setCommandEnabled(1651, false);
	
	commandCenter.setCommandEnabled(1800, false);
	commandCenter.setCommandEnabled(1801, false);
	commandCenter.setCommandEnabled(1802, false);
	
	commandCenter.setCommandEnabled(1701, false);
    }
    
    /**
     * Standalone windows keep their labels. The run tooltip defaults to the Continue text and
     * takes the menubar's run label when a menubar exists; the first call with a run button
     * creates the tooltip, later calls change its text.
     */
    private void resetRunLabels() {
    if (EditorApplication.isStandalone()) {
		return;
	}
	String runLabel = sRes.getString("tooltip.Continue");
	if (fMenubar != null) {
	    fMenubar.setRunMenuLabel();
	    runLabel = fMenubar.getRunMenuLabel(true);
	}

	if (fRunButtonTooltip == null) {
	    if (fRunButton != null) {
		fRunButtonTooltip = new MWToolTip(fRunButton, runLabel);
	    }
	} else {
	    fRunButtonTooltip.setText(runLabel);
	}
    }
    
    /**
     * The dirty marker lives in the title, and the run label is refreshed along with it.
     */
    void dirtyStatusChanged() {
	    setTitleBar(fEditorDocument.getPathOrUntitledName());
	    resetRunLabels();
    }
    
    /**
     * Sets the title bar for this editor.
     * @param titleBarText Filename to appear in title bar.
     */
    public void setTitleBar(String titleBarText) {
	// Example: a dirty read-only "foo.m" becomes "foo.m" plus the read-only label plus "*"; the
	// "*" is left off when the appearance code is 0. The frame title is set only when the text
	// differs.
	if (fFrame == null) return;

	// Add text if file is read only.
    if (fEditorDocument.isFileReadOnly()) {
		titleBarText = titleBarText + " " + sRes.getString("label.ReadOnly");
	}
		
	// Add dirty marker.
	if (fEditorDocument.isDirty()) {
	    if (PlatformInfo.getAppearance() != 0) {
		titleBarText = titleBarText + "*";
	    }
	}
	
	// Set title bar.
	if ((fFrame.getTitle() == null) ||
	    !fFrame.getTitle().equals(titleBarText)) {
	    fFrame.setTitle(titleBarText);
	}
    }
    
    /**
     * After a rename the title, close menu label, registry entry and EditorObject listing are all
     * refreshed.
     */
    void fileNameChange(String oldfile, String newfile) {
	    setTitleBar(fEditorDocument.getPathOrUntitledName());
	    fMenubar.setCloseMenuLabel();
	    WindowRegistry.getRegistry().nameChange(this);
	    EditorObject.refresh();
    }
    
    private void createStatusBar() {
	fStatusBar = new MWStatusBar();
	fStatusBar.setStatusBarDepth(true); 
	this.add(fStatusBar, BorderLayout.SOUTH);
    }
    
    /**
     * Each image button sends its command id to the command center. convertToolbar later removes
     * buttons by these tooltip strings and by the names "Debug Spacer", "Debug Band Spacer" and
     * "Debug Stack Display".
     */
    private void createToolbar() {
	MWCommandCenter cc = getCommandCenter();

	String ext; // file extension for icons
	if (PlatformInfo.getAppearance() == 1) {
	    ext = "_win.gif";
	} else {
	    ext = ".gif";
	}
	fToolbarSegment = new MWToolbar();
	if (!fIsDebugger) {
	    fToolbarSegment.addImageButton("/com/mathworks/mwt/resources/new.gif",
					   100,
					   sRes.getString("tooltip.NewMfile"),
					   cc);
	    fToolbarSegment.addImageButton("/com/mathworks/mwt/resources/open.gif",
					   130,
					   sRes.getString("tooltip.Openfile"), cc);
	    fToolbarSegment.addImageButton("/com/mathworks/mwt/resources/save.gif",
					   350, 
					   sRes.getString("tooltip.Save"),
					   cc);
	    fToolbarSegment.addImageButton("/com/mathworks/mwt/resources/print.gif",
					   550, 
					   sRes.getString("tooltip.Print"), cc);
	    fToolbarSegment.addSpacer();
	    fToolbarSegment.addImageButton("/com/mathworks/mwt/resources/cut.gif",
					   900,
					   sRes.getString("tooltip.Cut"), cc);
	    fToolbarSegment.addImageButton("/com/mathworks/mwt/resources/copy.gif",
					   910,
					   sRes.getString("tooltip.Copy"), cc);
	    fToolbarSegment.addImageButton("/com/mathworks/mwt/resources/paste.gif",
					   920, 
					   sRes.getString("tooltip.Paste"), cc); 
	    fToolbarSegment.addImageButton("/com/mathworks/mwt/resources/undo.gif",
					   800,
					   sRes.getString("tooltip.Undo"), cc); 
	    fToolbarSegment.addImageButton("/com/mathworks/mwt/resources/redo.gif",
					   810,
					   sRes.getString("tooltip.Redo"), cc); 
	    fToolbarSegment.addSpacer();
	    fToolbarSegment.addImageButton("/com/mathworks/mwt/resources/find_win.gif",
					   1101,
					   sRes.getString("tooltip.Findtext"), cc); 
	    
	    fToolbarSegment.addImageButton("/com/mathworks/mwt/resources/function.gif",
					   115, 
					   sRes.getString("tooltip.Showfunction"), cc); 
	    // The inline debugger puts the debugger buttons and stack display in this toolbar;
	    // otherwise one button (command 113) stands in for them.
	    if (sInlineDebugger) {
		addDebugStuffToToolbar(cc);
	    } else {
		fToolbarSegment.addImageButton("/com/mathworks/mwt/resources/debugger.gif",
					       113, 
					       sRes.getString("tooltip.Mfiledebugger"), cc); 
	    }
	} else {
	    /* DEBUGGER TOOLBAR */
	    fToolbarSegment.addImageButton("/com/mathworks/mwt/resources/open.gif",
					   130,
					   sRes.getString("tooltip.Openfile"), cc);
	    fToolbarSegment.addSpacer();
	    
	    addDebuggerButtons(cc);
	    
	    fToolbarSegment.addSpacer();
	    fToolbarSegment.addImageButton("/com/mathworks/mwt/resources/find" + 
					   ext, 1101,
					   sRes.getString("tooltip.Findtext"), cc); 
	    
	    fToolbarSegment.addImageButton("/com/mathworks/mwt/resources/function.gif",
					   115, 
					   sRes.getString("tooltip.Showfunction"), cc); 
	    fToolbarSegment.addSpacer();
	    fToolbarSegment.addImageButton("/com/mathworks/mwt/resources/editor.gif",
					   114,
					   sRes.getString("tooltip.Mfileeditor"), cc);
	    fToolbarSegment.addSpacer();
	    fStackDisplay = new StackDisplay(fMatlab);
	    fToolbarSegment.addComponent(fStackDisplay, "Debug Stack Display");
	}
	// end if (fIsDebugger)  
	fToolbar = new MWPanel(new BorderLayout());
	fToolbar.setInsets(new Insets(0, 0, 0, 0));
	fToolbar.add(fToolbarSegment, BorderLayout.CENTER);
	if (EditorOptions.isTabMode() && !fIsDebugger) {
	    MWToolbar closeButtonToolbar = new MWToolbar();
	    MWCloseBox cb = new MWCloseBox(cc, sRes.getString("tooltip.CloseCurrentFile"));
	    cb.setFocusBehavior(false);
	    closeButtonToolbar.addComponent(cb); 
	    // A 5-pixel spacer follows the close box except under appearance code 1.
	    if (PlatformInfo.getAppearance() != 1) {
		closeButtonToolbar.addSpacer(5);
	    }
	    fToolbar.add(closeButtonToolbar, BorderLayout.EAST);
	}
	if (EditorOptions.getShowToolbar()) {
	    this.add(fToolbar, BorderLayout.NORTH);
	}
    }

    /**
     * Standalone gets a spacer and a stack display that is created but not added to the toolbar.
     */
    private void addDebugStuffToToolbar(MWCommandCenter cc) {
	if (EditorApplication.isStandalone()) {
	    fToolbarSegment.addSpacer();
	    fStackDisplay = new StackDisplay(fMatlab);
	    return;
	}

	fToolbarSegment.addBandSpacer("Debug Band Spacer");
	
	addDebuggerButtons(cc);
	
	fToolbarSegment.addSpacer("Debug Spacer");	
	fStackDisplay = new StackDisplay(fMatlab);
	fToolbarSegment.addComponent(fStackDisplay, "Debug Stack Display");
    }
    
    /**
     * Adds the breakpoint buttons (1700, 1701), then step, step in, step out, run (1600 to 1603)
     * and exit (1651); the run button is kept so resetRunLabels can attach its tooltip.
     */
    private void addDebuggerButtons(MWCommandCenter cc) {
	String frontOfFilename = "/com/mathworks/mwt/resources/";
	String ext;
	if (PlatformInfo.getAppearance() != 0) {
	    ext = "_win.gif";
	} else {
	    ext = ".gif";
	}
	fToolbarSegment.addImageButton(frontOfFilename + "setbkpt.gif",
				       1700, 
				       sRes.getString("tooltip.Setclearbreakpoint"), cc); 
	fToolbarSegment.addImageButton(frontOfFilename + "clearallbkpt.gif",
				       1701, 
				       sRes.getString("tooltip.Clearallbreakpoints"), cc); 
	fToolbarSegment.addSpacer();
	fToolbarSegment.addImageButton(frontOfFilename + "step" + ext,
				       1600, 
				       sRes.getString("tooltip.Step"), cc);  
	fToolbarSegment.addImageButton(frontOfFilename + "stepin" + ext,
				       1601, 
				       sRes.getString("tooltip.Stepin"), cc); 
	fToolbarSegment.addImageButton(frontOfFilename + "stepout" +
				       ext,
				       1602, 
				       sRes.getString("tooltip.Stepout"), cc); 
	fRunButton = fToolbarSegment.addImageButton(frontOfFilename +
						    "go" + ext,
						    1603, 
						    sRes.getString("tooltip.Run"), cc); 
	resetRunLabels();
	fToolbarSegment.addImageButton(frontOfFilename + "exit" + ext,
				       1651, 
				       sRes.getString("tooltip.ExitDebugMode"), cc);  	
    }

    /**
     * Location of the tool at toolIndex in the toolbar segment.
     */
    Point getToolLocation(int toolIndex) {
	return fToolbarSegment.getTool(toolIndex).getLocation();
    }

    /**
     * Standalone forces enable to false and disables every command here. Otherwise the stop-if,
     * clear-all and run commands are on, and step, step in, step out, 1650 and exit follow enable.
     */
    private void enableDebugDependentCommands(boolean enable) {
	MWCommandCenter cc = getCommandCenter();

	boolean isStandalone = EditorApplication.isStandalone();
	if (isStandalone) {
		// In standalone, no debugging despite what's sent in now
		enable = false;
	}
	
	cc.setCommandEnabled(1800, !isStandalone);
	cc.setCommandEnabled(1801, !isStandalone);
	cc.setCommandEnabled(1802, !isStandalone);
	
	cc.setCommandEnabled(1701, !isStandalone);
	
	cc.setCommandEnabled(1600, enable);
	cc.setCommandEnabled(1601, enable);
	cc.setCommandEnabled(1602, enable);
	
	cc.setCommandEnabled(1603, !isStandalone);
	
	cc.setCommandEnabled(1650, enable);
	cc.setCommandEnabled(1651, enable);
	
	resetRunLabels();
    }
    
    /**
     * Sets each flag by searching the dbstatus text for " if error.", " if warning." or " if
     * naninf."; a null reply leaves the flags unchanged.
     */
    private void handleStatusReply(String status) {
    if (status != null) {
	    sStopIfError = status.indexOf(" if error.") != -1;
	    sStopIfWarning = status.indexOf(" if warning.") != -1;
	    sStopIfNanInf = status.indexOf(" if naninf.") != -1;
	    setCheckboxDebugStates();
	}
    }
    
    /**
     * Acts only on the event id that addEditorViewContainerInterests registered; other ids fall
     * through unchanged.
     */
    private void handleDebugInterest(Object arg) {
	MWMessage msg = (MWMessage)arg;
	Integer id = (Integer)msg.findData("eventid", Integer.class);
    	int eventID = id.intValue();
    	switch (eventID) {
    	case 33554432:
    		interestDebugStopIf(msg);
 	    	break;
    		
    	default:
        	break;
 	   }
     }

    // Updates the stop-if states from the flags carried by the debugger message.
    private void interestDebugStopIf(MWMessage theMessage) {
    	if (theMessage == null) {
    		return;
    	}
    	
    	// Bit 1 is error, 2 warning, 4 NaN/Inf: flags 5 turn error and NaN/Inf on and warning off.
    	int stopIfFlags = ((Integer)theMessage.findData("value", Integer.class)).intValue();
    	sStopIfError = ((stopIfFlags & 1) != 0);
    	sStopIfWarning = ((stopIfFlags & 2) != 0);
    	sStopIfNanInf = ((stopIfFlags & 4) != 0);
    	
    	setCheckboxDebugStates();
    }
    
    /**
     * Copies the shared static flags into this window's three stop-if menu checkboxes.
     */
    private void setCheckboxDebugStates() {
	((MWMenuItem)fMenubar.getStopIfErrorMenuItem()).setState(sStopIfError);
	((MWMenuItem)fMenubar.getStopIfWarningMenuItem()).setState(sStopIfWarning);
	((MWMenuItem)fMenubar.getStopIfNanInfMenuItem()).setState(sStopIfNanInf);
	
    }
    /**
     * Both 135 and -103 close the window; -103 is the id F4 is bound to under appearance code 1.
     * Ids not listed go to the superclass.
     */
    public void doCommand(int commandId) {
	switch (commandId) {
	case 510 :
	    doOptions();
	    break;
	case 135 :
	    closeWindow();
	    break;
	case -103 :
		closeWindow();
		break;
	case 1600:
	    doStep();
	    break;
	case 1601:
	    doStepIn();
	    break;
	case 1602:
	    doStepOut();
	    break;
	case 1603:
	    doGo();
	    break;
	case 1651:
	    doExit();
	    break;
	case 1800:
	    doStopIfError();
	    break;
	case 1801:
	    doStopIfWarning();
	    break;
	case 1802:
	    doStopIfNanInf();
	    break;
	case 1701:
	    doClearAll();
	    break;
	case 701:
		EditorApplication.orderedCloseAll();
		break;
	case 4051:
	    showHelp();
	    break;
	default :
	    super.doCommand(commandId);
	    break;
	}
    }
    
    /**
     * Step, step in, step out, 1650 and exit follow EditorApplication's debug mode; run, clear-all
     * and stop-if are enabled unless standalone.
     */
    public boolean isCommandEnabled(int id) {
	switch (id) {
	case 1600:
	case 1601:
	case 1602:
	case 1650:
	case 1651: 
		return EditorApplication.getInDebugMode();
	case 1603:
	case 1701:
	case 1800:
	case 1801:
	case 1802:{
	    if (EditorApplication.isStandalone()) {
		return false;
	    } else {
		return true;
	    }
	}
	}

	return super.isCommandEnabled(id);
    }
    
    private void showHelp() {
	HelpBrowser helpBrowser = HelpBrowser.getHelpBrowser();
	helpBrowser.displayTopic(null, "matlab_env","matlabenvironment_editordebugger", 
			((MWContainer)this).getFrame());
    }
    
    /**
     * The standalone editor passes an extra argument of 1 to the preferences dialog.
     */
    private void doOptions() {
    	if (EditorApplication.isStandalone()) {
    		PrefsDialog.showPrefsDialog("Editor/Debugger",1);
    	} else {
    		PrefsDialog.showPrefsDialog("Editor/Debugger");
    	}
    }
    
    private void setInlineDebugger() {
	convertToolbar(EditorOptions.isInlineDebugger());
    }

    /**
     * changeCommandKeyBindings clears every key first, so the F4 binding must be added after it on
     * each call.
     */
    private void setKeyBindingScheme() {
        fMenubar.modifyShortcutsInMenubar();
	changeCommandKeyBindings();

	// For Windows appearance, F4 is mapped to the cancel command, which closes the window.
	if (PlatformInfo.getAppearance() == 1) {
		getCommandCenter().addKey(KeyEvent.VK_F4,-103);
	}
    }
    
    /**
     * To inline: drop the separate-debugger button and its spacer, then add the debugger group.
     * Back: remove that group by name and tooltip and re-add the single button and a fresh "Debug
     * Spacer", which the next switch to inline removes.
     */
    private void convertToolbar(boolean toInline) {
	if (toInline) { // toolbar to inline
	  fToolbarSegment.removeComponent("Debug Spacer");
	  fToolbarSegment.removeComponent(sRes.getString("tooltip.Mfiledebugger"));
	  addDebugStuffToToolbar(getCommandCenter());
	} else { // toolbar to separate debugger
	  fToolbarSegment.removeComponent("Debug Band Spacer");
	  fToolbarSegment.removeComponent(sRes.getString("tooltip.Step"));
	  fToolbarSegment.removeComponent(sRes.getString("tooltip.Stepin"));
	  fToolbarSegment.removeComponent(sRes.getString("tooltip.Stepout"));
	  fToolbarSegment.removeComponent(sRes.getString("tooltip.Run"));
	  fToolbarSegment.removeComponent(sRes.getString("tooltip.ExitDebugMode"));
	  fToolbarSegment.removeComponent("Debug Spacer");
	  fToolbarSegment.removeComponent("Debug Stack Display");
	  fStackDisplay = null;
	  fToolbarSegment.addImageButton(
						 "/com/mathworks/mwt/resources/debugger.gif", 
						 113,
						 sRes.getString("tooltip.Mfiledebugger"), 
						 getCommandCenter());
	  fToolbarSegment.addSpacer("Debug Spacer");
	}
	fToolbarSegment.repaint();
    }
    
 
    /**
     * Binds the key code EditorCommand reports for commandId to that id.
     */
    private void changeCommand(int commandId, boolean allowShift) {
	int keyCode = EditorCommand.getKbdAcc(commandId);
	getCommandCenter().addKey(keyCode, commandId);
    }
    
    /**
     * Clearing all keys first keeps bindings from an earlier scheme from surviving a scheme
     * change.
     */
    private void changeCommandKeyBindings() {
	MWCommandCenter commandCenter = getCommandCenter();
	commandCenter.clearAllKeys();
	changeCommand(100, true);
	changeCommand(130, true);
	changeCommand(135, true);
	changeCommand(350, true);
	changeCommand(351, true);
	changeCommand(352, true);
	changeCommand(550, true);
	changeCommand(-111, true);
	changeCommand(800, false);
	changeCommand(810, false);
	changeCommand(900, false);
	changeCommand(910, false);
	changeCommand(920, true);
	changeCommand(1050, false);
	changeCommand(1060, true);
	changeCommand(1300, true);
	changeCommand(1301, true);
	changeCommand(1400, true);
	changeCommand(1401, true);
	changeCommand(1500, true);
	changeCommand(1501, true);
	changeCommand(1502, false);
	changeCommand(132, false);
	changeCommand(560, false);
	changeCommand(1101, true);
	changeCommand(1102, false);
	changeCommand(1103, false);
	changeCommand(1100, true);
	changeCommand(1200, true);
	changeCommand(1104, false);
	changeCommand(1105, false);
	changeCommand(1600, false);
	changeCommand(1601, false);
	changeCommand(1602, false);
	changeCommand(1603, false);
	changeCommand(1650, false);
	changeCommand(1651, false);
	changeCommand(113, true);
	changeCommand(115, true);
	changeCommand(224, true);
	changeCommand(225, true);
	changeCommand(1800, true);
	changeCommand(1801, true);
	changeCommand(1802, true);
	changeCommand(1700, false);
	changeCommand(1701, true);
    }
    
    /**
     * Debugger commands are evaluated with no completion callback; the debug state listener
     * updates the controls.
     */
    private void doStep() {
	fMatlab.eval("dbstep",null,1024);
    }
    
    private void doStepIn() {
	fMatlab.eval("dbstep in",null,1024);
    }

    private void doStepOut() {
	fMatlab.eval("dbstep out",null,1024);
    }

    /**
     * In debug mode run continues execution; otherwise it saves and runs the file.
     */
    private void doGo() {
	if (EditorApplication.getInDebugMode()) {
	    fMatlab.eval("dbcont",null,1024);
	} else {
	    fEditorDocument.saveAndExecute();
	}
    }
    
    private void doExit() {
	fMatlab.eval("dbquit",null,1024);
    }
    
    private void doStopIfError() {
	toggleStopState("error", sStopIfError);
    }
    
    private void doStopIfWarning() {
	toggleStopState("warning", sStopIfWarning);
    }
    
    private void doStopIfNanInf() {
	toggleStopState("naninf", sStopIfNanInf);
    }
    
    /**
     * Example: stopType "error" with the flag on gives "dbclear if error", with it off "dbstop if
     * error". The static flag is not changed here; it changes only through handleStatusReply or
     * interestDebugStopIf.
     */
    private void toggleStopState(String stopType, boolean bAlreadyOn) {
	String stopStringHead = " if ";
	String stopString = stopStringHead + stopType;
	String cmdString;
	if (bAlreadyOn) {
	    cmdString = "dbclear" + stopString;
	    
	} else {
	    cmdString = "dbstop" + stopString;
	}
	fMatlab.evalConsoleOutput(cmdString);
    }
    
    private void doClearAll() {
    	fEditorDocument.getEditorView().doClearAllBreakpoints();
    }
    
    public int desktopSaveAction() {
	if (EditorOptions.getReloadFiles())
	    return 1;
	else
	    return 2;
    }
    
    /**
     * Reads the path written by saveState and swaps in a new document on it; the old view is
     * removed before the new one is added. If readUTF fails, nothing changes.
     */
    public void restoreState(DataInputStream in) {
	try {
	    String s = in.readUTF();
	    this.remove(fEditorDocument.getEditorView());
	    fEditorDocument = new EditorDocument(this, fMatlab, 
						 getCommandCenter(), s);

	    fEditorDocument.setNextTarget(this);
	    WindowRegistry.getRegistry().nameChange(this);
	    this.add(fEditorDocument.getEditorView(), BorderLayout.CENTER);
	    enableDebugDependentCommands(false);
	} catch (IOException ioe) {
	}
    }
    
    /**
     * Writes the path as UTF for restoreState to read back.
     */
    public void saveState(DataOutputStream out) {
	try { 
	    out.writeUTF(fEditorDocument.getPathname());
	} catch (IOException ioe) { 
	}
    }
    
    public void setDesktop(Desktop desktop) {};		// === implements DTApplication.setDesktop()
	public String getSplayConstraint() { return("");} 	// === implements DTApplication.getSplayConstraint()
	public int getApplicationType() { return 2;}	// === implements DTApplication.getApplicationType()	

	public MWMenuBar mergeMenus(MWMenuBar menubar) {	// === implements DTApplication.mergeMenus()
		return fMenubar.mergeMenus(menubar);
	} 	

	/**
	 * Routes a Matlab reply by the kind given at construction; replies of any other kind are
	 * dropped.
	 */
	class InterestCallback implements CompletionObserver {
	    int fReplyType;

	    public InterestCallback(int interestType) {
		fReplyType = interestType;
	    }

	    public void completed(int reqOut, Object callbackData) {
		if (fReplyType == DEBUG_INTEREST) {
		    handleDebugInterest(callbackData);
		} else if (fReplyType == STATUS_MESSAGE) {
		    handleStatusReply((String)callbackData);
		} 
		// Ignored, for now
	    }	
	}

	/**
	 * Receives the single shared registration's callbacks and passes each one in list order to
	 * every observer in sDebugInterests.
	 */
	class DebugDispatch implements CompletionObserver {

	    public void completed(int reqOut, Object callbackData) {
		for (int j=0; j < sDebugInterests.size(); j++) {
		    CompletionObserver co = (CompletionObserver)sDebugInterests.elementAt(j);
		    co.completed(reqOut,callbackData);
		}
	    }
	}

	private class EditorPrefListener implements PrefListener {
	    public void prefChanged(PrefEvent pe) {
		String key = pe.getPrefKey();
		
		if (key.equals("EditorInlineDebugger")) {
		    setInlineDebugger();
		} else if (key.equals("EditorKeyBindingScheme")) {
		    setKeyBindingScheme();
		} else if (key.equals("EditorShowToolbar")) {
		    // After closeWindow fFrame is null, so a closed window ignores toolbar changes.
		    if (fFrame == null) {
			return;
		    }
		    if (EditorOptions.getShowToolbar()) {
			add(fToolbar, BorderLayout.NORTH);
		    } else {
			remove(fToolbar);
		    }
		    // Relays the container after the toolbar is added or removed.
		    validate();
		}
	    }
	}
	
	private class DebugStateListener implements ActionListener {
		public void actionPerformed(ActionEvent ae) {
			String actionCommand = ae.getActionCommand();
			// Every debug state change re-derives the debug command states from the current debug
			// mode.
			if (actionCommand.equals("DebugStateChanged")) {
				// Debug state changed, make checks for debug-enabled commands
				enableDebugDependentCommands(EditorApplication.getInDebugMode());
			}
		}
	}
	
}
