package com.mathworks.ide.workspace;

import com.mathworks.ide.desktop.DTApplication;
import com.mathworks.ide.desktop.DTMenu;
import com.mathworks.ide.desktop.Desktop;
import com.mathworks.ide.desktop.MLDesktop;
import com.mathworks.mwt.MWFrameProxy;
import com.mathworks.mwt.MWMenuBar;
import com.mathworks.mwt.MWToolbar;
import com.mathworks.mwt.window.MWWindowOwner;
import com.mathworks.services.PrefEvent;
import com.mathworks.services.PrefListener;
import com.mathworks.services.Prefs;

import java.awt.BorderLayout;
import java.io.DataInputStream;
import java.io.DataOutputStream;

/**
 * This is the class which starts the workspace browser. It is shown either
 * inside the Desktop or, when no Desktop is running, in its own frame.
 *
 * <code>WorkspaceBrowser</code> also implements the 
 * <code>DTApplication</code> interface.
 *
 *
 * @see VariableTreeView
 */
public class WorkspaceBrowser extends VariableTreeView implements DTApplication, PrefListener
{
	/**
	 * TITLE is the frame title, the name the Desktop shows the client by, and both short names.
	 */
	private static final String TITLE = sRes.getString("workspace.title");
	private WorkspaceBrowserWindowOwner fOwner;
	private MWFrameProxy fFrame;
	private VariableTreeViewMenubar fMenubar;
    private StackDisplay fStackPopup;
	private static WorkspaceBrowser sWSB = null;
	protected static final String DT_FONT_KEY = "GeneralFont";

   // tracks the state of this component's visibility
   private boolean fIsVisible = false;

    private MWFrameProxy getMWFrameProxy() {
        return fFrame;
    }


    /**
     * Returns the current <code>WorkspaceBrowser</code> object, creating it
     * if needed, and shows it in the <code>Desktop</code> or in its own frame.
     *
     * @return a <code>WorkspaceBrowser</code> value
     */
    public static WorkspaceBrowser getWorkspaceBrowser() {
	    Desktop wDesktop = MLDesktop.getMLDesktop();

		// The constructor also stores itself in sWSB, so this creates the instance only when none
		// exists.
		if (sWSB == null) {
		    sWSB = new WorkspaceBrowser();
	    }

	    // Without a Desktop the browser lives in its own frame; otherwise the Desktop is asked to
	    // show the client by TITLE.
	    if (wDesktop == null) {
	        sWSB.fFrame.setVisible(true);
	    } else {
	        wDesktop.showClient(TITLE);
        }

        return sWSB;        
    }

    
    /**
     * Gets the workspaceBrowser that already exists
     *
     * @return a <code>WorkspaceBrowser</code> value
     */
    public static WorkspaceBrowser getWorkspaceBrowserIfExists() {
        return sWSB;
    }
    
    
    /** 
     * Creates the browser; normally obtained through getWorkspaceBrowser
     *
     */
    public WorkspaceBrowser() {
        super();
                        
        Prefs.addListener(this,"WorkspaceBrowser");        
        Prefs.addListener(this, DT_FONT_KEY);
        
        fOwner = new WorkspaceBrowserWindowOwner();
        fFrame = new MWFrameProxy(fOwner, TITLE);
        
        fFrame.setLayout(new BorderLayout());
        fFrame.setFrameSize(400, 400);
        fFrame.setFrameLocation(50,50);
        // This must follow the frame's creation and layout, because createToolbar() adds the
        // toolbar to fFrame's north side.
        createToolbar();    

        // add the main content panel
        fFrame.add(this);
        
        // add the menubar to our frame
		fMenubar = new VariableTreeViewMenubar(fFrame, this);
		MWMenuBar menubar = fMenubar.getMenubar();
		fFrame.setMenuBar(menubar);
          
      // store a static copy for refreshing like a singleton
	   sWSB = this;		    
    }


	public void prefChanged(PrefEvent pEvt) {      
	    // Both prefs are read on every change. sFont's current value is the fallback when the
	    // browser font pref is absent.
	    sUseDesktopFont = Prefs.getBooleanPref("WorkspaceBrowserUseDesktopFont", true);  
		sFont = Prefs.getFontPref("WorkspaceBrowserFont",sFont);
		
		if (sUseDesktopFont == true) {
		    super.setFont(Prefs.getFontPref(DT_FONT_KEY, sFont));
		} else {
			super.setFont(sFont);
		}		
	}


    /**
     * Implementing DTApplication interface
     *
     * @return a <code>boolean</code> value
     */
    public boolean isVisible() {
            // This reports the flag kept by addNotify/removeNotify, i.e. whether the component is
            // in a displayed hierarchy.
            return fIsVisible;
    }

      /**
       * Adds a notification that this component is now part of the desktop's window component hierarchy
       *
       */
  	public void addNotify() {
  		super.addNotify();
  		// The flag is set only after the superclass call, when the component is attached.
  		fIsVisible = true;
  	}

      /**
       * Adds a notification that component is about to disappear or it has been removed
       *
       */
  	public void removeNotify() {
     		super.removeNotify();
     		fIsVisible = false;
	}

    /** 
     * Implementing DTApplication interface
     *
     * @return a <code>DTMenu</code> value
     */
    public DTMenu getViewMenu() {
   	     // The View menu is offered only while the browser is attached.
   	     if (fMenubar != null && fIsVisible) {
		        return fMenubar.getViewMenu();
   	     }
   	     return null;
   }

    /**
     * Implementing DTApplication
     *
     * @return an <code>int</code> value
     */
    public int desktopSaveAction() {
    	return 1;
    }


    /**
     * Implementing DTApplication
     *
     * @param dis a <code>DataInputStream</code> value
     */
    public void restoreState(DataInputStream dis) {
	    // nothing to restore
    }

    /**
     * Implementing DTApplication interface
     *
     * @param dos a <code>DataOutputStream</code> value
     */
    public void saveState(java.io.DataOutputStream dos) {
        // save the non-panel prefs to disk
        saveNonPanelPrefsToDisk();
    }


	/** 
	 * Implementing DTApplication interface
	 *
	 * @return a <code>String</code> value
	 */
	public String getSplayConstraint() {
		return "";
	}
        
    /** 
     * Implementing the DTApplication interface
     *
     * @return an <code>int</code> value
     */
    public int getApplicationType() { 
        return 1;
    }

    /** 
     * Implements the DTApplication interface
     *
     * @param mwmb a <code>MWMenuBar</code> value
     * @return a <code>MWMenuBar</code> value
     */
    public MWMenuBar mergeMenus(MWMenuBar mwmb) {
        // fMenubar is assigned in the constructor, so it is non-null here.
        return fMenubar.mergeMenus(mwmb);
    }
    
    /** 
     * Implements the DTApplication interface
     *
     * @param d a <code>Desktop</code> value
     */
    public void setDesktop(Desktop d) {
    }

    
    // re-reads the preferences and rebuilds the list of the open browser, if any
	protected static void preferenceChangeNotify() {
        // This does nothing when no browser is open.
        if (sWSB != null) {
	        sWSB.readAllPrefsFromDisk();
        	sWSB.buildList();
	    }
	}    
	
    private void createToolbar() {
        MWToolbar toolbar = new MWToolbar();
        toolbar.addImageButton("/com/mathworks/mwt/resources/open.gif", 205,
                               sRes.getString("toolbar.load"), super.fCommand);
        toolbar.addImageButton("/com/mathworks/mwt/resources/save.gif", -106,
                               sRes.getString("toolbar.save_all"), super.fCommand);
        toolbar.addSpacer();
        toolbar.addImageButton("/com/mathworks/ide/arrayeditor/resources/ArrayView.gif", 140,
                               sRes.getString("toolbar.edit"), super.fCommand);
        toolbar.addSpacer();
        toolbar.addImageButton("/com/mathworks/ide/workspace/resources/clearvariable.gif", 1070,
                               sRes.getString("toolbar.clear"), super.fCommand);        

        // The stack popup uses the inherited Matlab connection; refresh() updates it.
        fStackPopup = new StackDisplay(super.fMatlab);
        toolbar.add(fStackPopup);
        fFrame.add(toolbar,BorderLayout.NORTH);        
    }

    public synchronized void refresh() {
        fStackPopup.refresh();
    }
    
    public static void refreshListing() {
        if (sWSB != null) {
            // The stack display is refreshed before the variable list is rebuilt.
            sWSB.refresh();
            sWSB.buildList();
        }
    }

    public String getShortName() {
        return TITLE;
    }

    public static void main(String[] args) {
        getWorkspaceBrowser();
    }

    private class WorkspaceBrowserWindowOwner implements MWWindowOwner {
        public void  setActive(boolean b) {}
        public String  getShortName() {
            return TITLE;
        }
        public String  getLongName() {
            return TITLE;
        }

        public boolean  close() {
            // closeWindow() always returns 0, so close() always reports that the window may close.
            if (closeWindow() != 0) {
                return false;
            }
            return true;
        }

        public int  closeWindow() {
            saveNonPanelPrefsToDisk();
            Prefs.removeListener(WorkspaceBrowser.this, "WorkspaceBrowser");
            Prefs.removeListener(WorkspaceBrowser.this, DT_FONT_KEY);
            fFrame.dispose();
            // Clearing sWSB makes the next getWorkspaceBrowser() build a new browser instead of
            // reusing the disposed one.
            sWSB = null;		
            return 0;
        }
    }
}
