package com.mathworks.ide.desktop;

import com.mathworks.ide.CommandHistory;
import com.mathworks.ide.browsers.FileBrowser;
import com.mathworks.ide.help.HelpBrowser;
import com.mathworks.ide.widgets.MatlabCommandWidget;
import com.mathworks.ide.workspace.WorkspaceBrowser;
import com.mathworks.jmi.Matlab;
import com.mathworks.jmi.NativeMatlab;
import com.mathworks.mwt.MWFrameProxy;
import com.mathworks.services.Prefs;
import com.mathworks.util.NativeJava;
import com.mathworks.util.PlatformInfo;
import com.mathworks.util.QueueEvent;
import com.mathworks.util.RemoteLogClient;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Toolkit;
import java.util.ResourceBundle;

/**
 * Creates the MATLAB Desktop with the MATLAB Command Widget placed in the center of the
 * desktop.  Also the history, help browser, current directory, and workspace browser
 * are docked appropiately.
 * 
 * This Subclass of com.mathworks.ide.desktop.Desktop implements the abstract functions
 * of the parent class. It also provides methods for getting components to be in the 
 * Desktop working within the docking framework. 
 *  
 */
public class MLDesktop extends Desktop {
	// Resource Bundle for tokenized strings
	private static ResourceBundle sRes = ResourceBundle.getBundle("com.mathworks.ide.desktop.resources.RES_Desktop");

	private static MLDesktop sMLDesktop = null;
	private static boolean bRestored = false;

	private static final int sVersion = 17;

    // Main Frame for the Desktop Manager
	private MLMainFrame fMainFrame;

	// Instance of the Various UI components
	private static MatlabCommandWidget            fCommandWidget   = null;
	private static CommandHistory                 fCommandHistory     = null;
	private static HelpBrowser                fHelpBrowser     = null;
	private static FileBrowser             fFileBrowser     = null;
	private static WorkspaceBrowser        fWorkspace       = null;
	private static MLExplorer             fExplorer        = null;

	// Various default sizes for the components.  Some have static values, others
	// are set by percentages
	private static Dimension commandSize   = new Dimension(600,400);
	private static Dimension historySize   = new Dimension(405,350);
	private static Dimension helpSize      = new Dimension(200,325);
	private static Dimension directorySize = new Dimension(400,300);
	private static Dimension workspaceSize = new Dimension(400,250);
	private static Dimension launchpadSize = new Dimension(205,320);

	private boolean bSaveDesktop = true;

    private static class DesktopQueueEvent extends QueueEvent
    {
        private MLDesktop mlDesktop;
        
    	/**
    	 * This runs from the event queue after the constructor has returned.
    	 */
    	public void dispatch()
        {
    		mlDesktop.showClient(getCommandWindowName());
        }
    
        DesktopQueueEvent(MLDesktop desktop)
        {
            super();
            this.mlDesktop = desktop;
        }
    }
    
    public MLDesktop(boolean minimized)
    {
        this(sRes.getString("MATLAB"), minimized);
    }
	
	/**
	 * Constructor for use with a Custom Localization strings for the Desktop
	 */
	public MLDesktop(String name, boolean minimized)
	{
		super(name, minimized);

		// bRestored is static and never cleared, so once any MLDesktop is constructed, isRestored
		// returns true for every instance.
		bRestored = true;
        // fMainFrame is declared without an initializer, so a value set by createMainFrame during
        // the superclass constructor survives here. Adding "= null" would reset it after super()
        // returns.
        if (fMainFrame != null)
			fMainFrame.pingMatlab();
		
		// Only on the Blackdown VM is showing the command window deferred to the event queue.
		// Every other VM shows it synchronously, before the constructor returns.
		if (PlatformInfo.isBlackdownVM())
        {
            // Show the command window later from the event queue
            QueueEvent.postQueueEvent(new DesktopQueueEvent(this));
        }
		else
    		showClient(getCommandWindowName());
		
		RemoteLogClient.desktopStarted();
	}
	
	/**
	 * Public method to construct the Desktop.  Since only one MLDesktop
	 * can be created at a time this functions restricts the creation of the
	 * MLDesktop
	 */
	public void setDesktop() throws Exception
	{
		// Registration happens at most once per process. A second call throws, even from the
		// instance that already registered.
		if (sMLDesktop != null)
			// This is to prevent more than one MLDesktop from being created.
			throw new Exception(sRes.getString("error.OnlyOneMLDesktop"));

		sMLDesktop = this;
	}
	
	/**
	 * determineDefaultComponentSizes
	 */
	private void determineDefaultComponentSizes()
	{
    	Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
    	// The int casts truncate. On a 1280x1024 screen this gives command 640x409, history
    	// 396x348, directory 396x296, workspace 396x245 and launchpad 192x348.
    	commandSize = new Dimension(screenSize.width/2, (int)(screenSize.height*.40));
    	historySize = new Dimension((int)(screenSize.width *.31), (int)(screenSize.height*.34));
    	helpSize = new Dimension(200,325);
    	directorySize = new Dimension((int)(screenSize.width*.31), (int)(screenSize.height*.29));
    	workspaceSize = new Dimension((int)(screenSize.width*.31), (int)(screenSize.height*.24));
 		launchpadSize = new Dimension((int)(screenSize.width*.15), (int)(screenSize.height*.34));
	}

	/**
	 * setDefaultDesktop
	 */
	public void setDefaultDesktop()
	{
    	DTClient cw = null;
    	DTClient ws = null;
    	DTClient hbi = null;
    	DTClient cd = null;
    	DTClient ws1 = null;
    	DTClient vc = null;
        DTClientFrame clientFrame = null;
    	
    	// clear the current desktop except for the command widget
		if(clearDesktop() != 0)
			return;

		// set the default Main Frame sizes
		setDefaultMainFrameSize();
		
		// determine the default component sizes
	    determineDefaultComponentSizes();

	    // get the various dock client
	    vc  = addCommandWindow(); 
		// The sizes are static fields read by the add methods, so the determine step above must
		// run before any client is added.
		cw  = addCommandHistory(new DTDockPath("WS"));
		cd  = addFileBrowser(new DTDockPath("WS"));
		ws1 = addWorkspaceBrowser(new DTDockPath("WN"));
		ws  = addProductExplorer(new DTDockPath("WN"));
		hbi = addHelpBrowser(new DTDockPath((MWFrameProxy)null));

	    // Put client widgets in collapsed state
	    vc.restore(false);
		cw.restore(false);
	    ws.restore(false);
		cd.restore(false);
		ws1.restore(false);
	    
		// display the command windows menu bar
		((DTExternalFrame)super.fDTMainFrame).restoreMenuBar(vc);

		// if browser is collapsed, don't raise a browser
		// otherwise, display the client in the browser group
		clientFrame = ws.getClientFrame();
	    if ( clientFrame != null )
 			clientFrame.showClient(ws, false);

		clientFrame = cw.getClientFrame();
	    if ( clientFrame != null )
 			clientFrame.showClient(cw, false);

		// Clients without a client frame are skipped rather than shown.
		clientFrame = vc.getClientFrame();
	    if ( clientFrame != null )
 			clientFrame.showClient(vc, false);

		// Activation runs after every showClient call, so no later call in this layout follows it.
		vc.activate();
		setStatusText(sRes.getString("status.Ready"));
	}


	/**
	 * setMolerMode
	 */
	public void setMolerMode()
	{
  	  Object ws1 = null;
      DTClient vc = null;
	  
  	  // clear the current desktop except for the command widget
	  if(clearDesktop() != 0)
		  return;

	  // determine the default component sizes
	  determineDefaultComponentSizes();

	  // get the various dock client
	  vc = addCommandWindow();
	  addCommandHistory(new DTDockPath("WS"));
      addFileBrowser(new DTDockPath("WS"));
	  addWorkspaceBrowser(new DTDockPath("WN"));
	  ws1 = addProductExplorer(new DTDockPath("WN"));
	  addHelpBrowser(new DTDockPath((MWFrameProxy)null));

	  // Put client widgets in collapsed state
	  vc.restore(false);
	  
	  // display the command windows menu bar
	  ((DTExternalFrame)super.fDTMainFrame).restoreMenuBar(vc);

	  vc.activate();
	  setStatusText(sRes.getString("status.Ready"));
	}

	/**
	 * setSimpleLayout
	 */
	public void setSimpleLayout()
	{
	  Object ws = null;
	  Object ws1 = null;
  	  DTClient vc = null;
  	  DTClient cw = null;
	  
  	  // clear the current desktop except for the command widget
	  if(clearDesktop() != 0)
		  return;

	  // determine the default component sizes
	  determineDefaultComponentSizes();

	  // get the various dock client
	  vc = addCommandWindow();
	  cw = addCommandHistory(new DTDockPath("WS"));
      addFileBrowser(new DTDockPath("WS"));
	  ws1 = addWorkspaceBrowser(new DTDockPath("WN"));
	  ws = addProductExplorer(new DTDockPath("WN"));
	  addHelpBrowser(new DTDockPath((MWFrameProxy)null));

	  // Put client widgets in collapsed state
	  vc.restore(false);
	  cw.restore(false);
	  
	  // display the command windows menu bar
	  ((DTExternalFrame)super.fDTMainFrame).restoreMenuBar(vc);
	  
	  vc.activate();
	  setStatusText(sRes.getString("status.Ready"));
	}

	/**
	 * determineShortComponentSizes
	 */
	private void determineShortComponentSizes()
	{
    	Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
    	// The int casts truncate. On a 1280x1024 screen this gives command 627x317, history
    	// 294x317, and 934x266 for directory, workspace and launchpad.
    	commandSize = new Dimension((int)(screenSize.width*.49), (int)(screenSize.height*.31));
    	historySize = new Dimension((int)(screenSize.width *.23), (int)(screenSize.height*.31));
    	helpSize = new Dimension(200,325);
    	directorySize = new Dimension((int)(screenSize.width*.73), (int)(screenSize.height*.26));
    	workspaceSize = new Dimension((int)(screenSize.width*.73), (int)(screenSize.height*.26));
 		launchpadSize = new Dimension((int)(screenSize.width*.73), (int)(screenSize.height*.26));
	}

	/**
	 * setShortLayout
	 */
	public void setShortLayout()
	{
    	DTClient cw = null;
    	DTClient ws = null;
    	DTClient hbi = null;
    	DTClient cd = null;
    	DTClient ws1 = null;
    	DTClient vc = null;
        DTClientFrame clientFrame = null;
        
    	// clear the current desktop except for the command widget
		if(clearDesktop() != 0)
			return;

		// determine the default component sizes
	    determineShortComponentSizes();
		  
	    // get the various dock client
	    vc  = addCommandWindow(); 
		cw  = addCommandHistory(new DTDockPath("E"));
		cd  = addFileBrowser(new DTDockPath("N"));
		ws1 = addWorkspaceBrowser(new DTDockPath("N"));
		ws  = addProductExplorer(new DTDockPath("N"));
		hbi = addHelpBrowser(new DTDockPath((MWFrameProxy)null));

	    // Put client widgets in collapsed state
	    vc.restore(false);
		cw.restore(false);
		cd.restore(false);
		ws1.restore(false);
	    
		// display the command windows menu bar
		((DTExternalFrame)super.fDTMainFrame).restoreMenuBar(vc);
		
		// if browser is collapsed, don't raise a browser
		// otherwise, display the client in the browser group
	    clientFrame = cd.getClientFrame();
	    if ( clientFrame != null )
 			clientFrame.showClient(cd, false);

		vc.activate();
		setStatusText(sRes.getString("status.Ready"));
	}

	/**
	 * setTallLayout
	 */
	public void setTallLayout()
	{
    	DTClient cw = null;
    	DTClient ws = null;
    	DTClient hbi = null;
    	DTClient cd = null;
    	DTClient ws1 = null;
    	DTClient vc = null;
    	DTClientFrame clientFrame = null;
    	
    	// clear the current desktop except for the command widget
		if(clearDesktop() != 0)
			return;

		// determine the default component sizes
	    determineShortComponentSizes();
		  
	    // get the various dock client
	    vc  = addCommandWindow(); 
		cw  = addCommandHistory(new DTDockPath("W"));
		cd  = addFileBrowser(new DTDockPath("EN"));
		ws1 = addWorkspaceBrowser(new DTDockPath("EN"));
		ws  = addProductExplorer(new DTDockPath("EN"));
		hbi = addHelpBrowser(new DTDockPath((MWFrameProxy)null));

	    // Put client widgets in collapsed state
	    vc.restore(false);
		cw.restore(false);
		cd.restore(false);
		ws1.restore(false);
	    
		// display the command windows menu bar
		((DTExternalFrame)super.fDTMainFrame).restoreMenuBar(vc);
		
		// if browser is collapsed, don't raise a browser
		// otherwise, display the client in the browser group
	    clientFrame = cd.getClientFrame();
	    if ( clientFrame != null )
 			clientFrame.showClient(cd, false);

		vc.activate();
		setStatusText(sRes.getString("status.Ready"));
	}

	/**
	 * determine5PanelComponentSizes
	 */
	private void determine5PanelComponentSizes()
	{
    	Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
    	// The int casts truncate. On a 1280x1024 screen this gives command 358x645 and 537x317 for
    	// each of the four other panels.
    	commandSize = new Dimension((int)(screenSize.width*.28), (int)(screenSize.height*.63));
    	historySize = new Dimension((int)(screenSize.width *.42), (int)(screenSize.height*.31));
    	helpSize = new Dimension(200,325);
    	directorySize = new Dimension((int)(screenSize.width*.42), (int)(screenSize.height*.31));
    	workspaceSize = new Dimension((int)(screenSize.width*.42), (int)(screenSize.height*.31));
 		launchpadSize = new Dimension((int)(screenSize.width*.42), (int)(screenSize.height*.31));
	}

	/**
	 * set5PanelLayout
	 */
	public void set5PanelLayout()
	{
    	DTClient cw = null;
    	DTClient ws = null;
    	DTClient hbi = null;
    	DTClient cd = null;
    	DTClient ws1 = null;
    	DTClient vc = null;
	  
    	// clear the current desktop except for the command widget
		if(clearDesktop() != 0)
			return;

		// determine the default component sizes
	    determine5PanelComponentSizes();
		  
	    // get the various dock client
	    vc  = addCommandWindow(); 
		cw  = addCommandHistory(new DTDockPath("WSW"));
		cd  = addFileBrowser(new DTDockPath("WS"));
		ws1 = addWorkspaceBrowser(new DTDockPath("WN"));
		ws  = addProductExplorer(new DTDockPath("WNW"));
		hbi = addHelpBrowser(new DTDockPath((MWFrameProxy)null));

	    // Put client widgets in collapsed state
	    vc.restore(false);
		ws1.restore(false);
		cd.restore(false);
		cw.restore(false);
	    ws.restore(false);
	    
		// display the command windows menu bar
		((DTExternalFrame)super.fDTMainFrame).restoreMenuBar(vc);
		
		vc.activate();
		setStatusText(sRes.getString("status.Ready"));
	}
	
	/**
	 * Returns the version number of the Desktop Manager
	 */
	public int getDesktopVersion() { return sVersion; }
	
    /**
     * Passing false suppresses only the next saveDesktop call.
     */
    void setSaveDesktop(boolean setVal)
    {
        bSaveDesktop = setVal;
    }
    
	public void saveDesktop(String fullFileName, String propDir)
	{
        // When saving is off, exactly one save is skipped and the flag is re-armed. A later
        // saveDesktop call saves again.
        if (bSaveDesktop)
        {
            // If either argument is null, both fall back to the desktop name and the preference
            // directory.
            if (fullFileName != null && propDir != null)
                super.saveDesktop(fullFileName, propDir);
            else
                super.saveDesktop(super.fDTName, Prefs.getPropertyDirectory());
            // The exit is logged only when a save actually happened.
            RemoteLogClient.desktopExit();
        }
        else
            bSaveDesktop = true;
	}
	
    /**
     * Creates a Top Level Frame for the desktop.  By subclassing this allowed
     * for extension of the menu bar items.
     */
    protected DTMainFrame createMainFrame(String name)
    {
    	fMainFrame = new MLMainFrame(this, name);
    	return(fMainFrame);
    }

    /**
     * Create a type-safe external frame
     */
    DTExternalFrame createNewExternalFrame(String shortName) {
        return new MLExternalFrame(this, shortName);
    }

	public boolean isRestored()
	{
	  return bRestored;
	}

  public static MLDesktop getMLDesktop()
  {
    return sMLDesktop;
  }

  /**
   *  Creates the appropriate component from a class name.  This method
   *  works in conjunction with the Document Manager loading application
   *  docked in a client in the Desktop
   */
	public Component createComponentFromClass(String className)
	{
        // Matching is by suffix, so any package prefix is accepted, and the first match wins. A
        // null className throws NullPointerException.
        if (className.endsWith("MatlabCommandWidget"))  
            return createCommandWidget();
        else if (className.endsWith("CommandHistory"))  
            return createCommandHistory();
        else if (className.endsWith("HelpBrowser"))  
            return createHelpBrowser();
        else if (className.endsWith("MLExplorer"))   
        {
            return createExplorer();
        }
        else if (className.endsWith("FileBrowser"))  
            return createFileBrowser();
        else if (className.endsWith("Workspace") || className.endsWith("WorkspaceBrowser"))    
            return createWorkspaceBrowser();
        else                           
            return super.createComponentFromClass(className);
	}
	
	/**
	 * Creates the Command Widget 
	 */
	private Component createCommandWidget()
	{
		// Components are cached in static fields and survive layout changes. A failed construction
		// leaves the field null, so the next call retries.
		if(fCommandWidget == null) {
			try {
				fCommandWidget = new MatlabCommandWidget(((DTExternalFrame)fDTMainFrame).getCommandCenter()); 
			} catch (Exception e) {
				fCommandWidget = null;
			}
		}

		// The size is reapplied on every call, so a new layout resizes the cached widget.
		if(fCommandWidget != null)
			fCommandWidget.setSize(commandSize.width,commandSize.height);
		
        return(fCommandWidget);
	}

	/**
	 * Adds the Command Widget to the Desktop
	 * 
	 * This makes up the default window in the Desktop
	 */
	private DTClient addCommandWindow()
	{
		return(addClient(createCommandWidget(), "S", getCommandWindowName(), false));
	}

	/**
	 * Creates the Command History
	 */
	public Component createCommandHistory()
	{
        if (fCommandHistory == null) 
        {
          // An existing CommandHistory instance is reused instead of creating a second one.
          if(CommandHistory.getInstance() == null)
            fCommandHistory = new CommandHistory();
          else fCommandHistory = CommandHistory.getInstance();
        }  
		  
		if(fCommandHistory != null)
			fCommandHistory.setSize(historySize.width,historySize.height);

		return(fCommandHistory);
	} 

	/**
	 * Adds the History Dock to the Desktop
	 */
	public DTClient addCommandHistory(DTDockPath path)
	{
		DTClient vc = null;
		
		// The class name string is later passed back to createComponentFromClass, which matches it
		// by suffix.
		vc = new DTClient(this,"com.mathworks.ide.CommandHistory", sRes.getString("CommandHistory"), path, 
	                        null, null, historySize.width,historySize.height, null);
		addClient(vc, false);
		return(vc);
	}

	/**
	 * Creates the Launchpad
	 */
	private Component createExplorer()
	{
		if (fExplorer == null) 
		{
			try {
				fExplorer = new MLExplorer(); 
			} catch (Exception e) {
				fExplorer = null;
			}
		}
		
		if(fExplorer != null)
			fExplorer.setSize(launchpadSize.width,launchpadSize.height);

		return(fExplorer);
	}

	/**
	 * Adds the Launchpad Dock to the Desktop
	 */
	private DTClient addProductExplorer(DTDockPath path)
	{
		DTClient vc = null;

		vc = new DTClient(this,"com.mathworks.ide.desktop.MLExplorer", sRes.getString("LaunchPad"), path, 
		               null, null, launchpadSize.width,launchpadSize.height, null);
		addClient(vc, false); 
		return(vc);
	}

	/**
	 * Creates the Current Directory Browser
	 */
	private Component createFileBrowser()
	{
        if (fFileBrowser == null)
        {
            try
            {
                fFileBrowser = new FileBrowser();
            }
            catch (Exception e)
            {
                fFileBrowser = null;
            }
        }
        
        if(fFileBrowser != null)
        	fFileBrowser.setSize(directorySize.width, directorySize.height);
        
        return(fFileBrowser);
	}

	/**
	 * Adds the Current Directory Browser to the Desktop
	 */
	private DTClient addFileBrowser(DTDockPath path)
	{
		DTClient vc = null;

		vc = new DTClient(this, "com.mathworks.ide.browsers.FileBrowser", sRes.getString("CurrentDirectory"), 
		                      path, null, null, directorySize.width, directorySize.height, null);
		addClient(vc, false);
		return(vc);
	}

	/**
	 * Creates the HelpBrowser
	 */
    public Component createHelpBrowser()
    {
        if (fHelpBrowser == null)
        {
            // Unlike the other creators, this has no try/catch, so construction failures
            // propagate. The size is set only when the browser is first created, not on later
            // calls.
            fHelpBrowser = HelpBrowser.createHelpBrowser();
            fHelpBrowser.setSize(helpSize.width, helpSize.height);
        }

        return(fHelpBrowser);
    }

	/**
	 * Adds the HelpBrowser to the Desktop
	 */
	private DTClient addHelpBrowser(DTDockPath path)
	{
		DTClient vc = null;

		vc = new DTClient(this,"com.mathworks.ide.help.HelpBrowser", sRes.getString("Help"),
		                      path,null, null,0,0, null);
		addClient(vc, false);
		return(vc);
	}

	/**
	 * Creates the Workspace Browser
	 */
	private Component createWorkspaceBrowser()
	{
        if (fWorkspace == null)
        {
            try
            {
                fWorkspace = new WorkspaceBrowser();
            }
            catch (Exception e)
            {
                fWorkspace = null;
            }
        }
		  
		if(fWorkspace != null)
			fWorkspace.setSize(workspaceSize.width,workspaceSize.height);

		return(fWorkspace);
	}

	/**
	 * Adds the Workspace Browser to the Desktop
	 */
	private DTClient addWorkspaceBrowser(DTDockPath path)
	{
		DTClient vc = null;

		vc = new DTClient(this,"com.mathworks.ide.workspace.WorkspaceBrowser", 
		             sRes.getString("Workspace"), path, null, 
		             null, workspaceSize.width,workspaceSize.height, null);
		addClient(vc, false);
		return(vc);
	}

	public void startSplash() {}

	public void stopSplash() 
	{
	  // Only Windows is handled. On other platforms this does nothing, and startSplash is always a
	  // no-op.
	  if( PlatformInfo.isWindows()) 
			NativeMatlab.nativeKillSplashScreen();
	}

	static String getCommandWindowName()
    {
       // Clients are added and looked up by this title. The student build uses a different title,
       // so every lookup must go through this method.
       return Matlab.isStudentVersion() ? sRes.getString("StudentVersionCommand") : sRes.getString("CommandWindow");
    }
    
	public void showCommandWindow()
	{
    	showClient(getCommandWindowName());
	}

	public static int getCommandWindowHWND()
	{
		MLDesktop desktop = getMLDesktop();

		Component c;
		// The result is 0 when no desktop is registered or no command window client exists.
		int hWnd = 0;
		
		if(desktop != null) { // could potentially be null.
			c = desktop.getClient(getCommandWindowName());
			
			if(c != null) {
				hWnd = NativeJava.hWndFromComponent(c);
			}
		}
		
		return hWnd;
	}
     
	public static void main(String[] args) 
	{
		boolean bMinimized = false;
		if(args != null && args.length > 0) {
			// Only the exact first argument "minimized" starts the desktop minimized. Other
			// arguments are ignored.
			if((args[0] != null) && (args[0].equals("minimized"))) {
				bMinimized = true;
			}
		}
		// The title here is the literal "MATLAB", not the localized string used by the
		// one-argument constructor.
		MLDesktop md = new MLDesktop("MATLAB", bMinimized);
	}

    protected boolean isDesktopAllowed()
    {
        // A runtime variant of 2 disables the desktop. Every other value allows it.
        if (Matlab.getRuntimeVariant() == 2)
            return false;
        return true;
    }
}
