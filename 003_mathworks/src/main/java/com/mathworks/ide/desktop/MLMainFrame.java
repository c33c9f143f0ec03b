/*
 * Extends the desktop's main frame with MATLAB-specific behavior: a toolbar whose buttons send
 * command ids to the shared command center, a status bar with a default message it can return to,
 * and handling for launching Simulink, moving the active client out of the desktop and opening
 * desktop help. The constructor asks MATLAB asynchronously whether Simulink exists.
 * SimulinkAvailableObserver later uses the answer to enable or disable the Simulink button and the
 * New Model menu item. restoreMenuBar rebuilds the menus when the active client changes, and the
 * nested current-directory panel clears the active client and restores the desktop menus when it
 * gains focus.
 */
package com.mathworks.ide.desktop;

import com.mathworks.ide.editor.EditorCommand;
import com.mathworks.ide.help.HelpBrowser;
import com.mathworks.ide.widgets.CwdDisplayPanel;
import com.mathworks.jmi.CompletionObserver;
import com.mathworks.jmi.Matlab;
import com.mathworks.mwt.MWContainer;
import com.mathworks.mwt.MWFocusChain;
import com.mathworks.mwt.MWMenu;
import com.mathworks.mwt.MWMenuComponent;
import com.mathworks.mwt.MWToolbar;
import com.mathworks.mwt.command.MWCommandCenter;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Cursor;
import java.util.ResourceBundle;

//
//  MLMainFrame is the main application frame of the desktop.
//
//  The client menu items are merged into the desktop menubar when a
//  client becomes the 'active client'.
//
public class MLMainFrame extends DTMainFrame 
{
	//When this panel gains focus, the active client is cleared and the
	//desktop menus are restored and merged into the panel's menus.
	private static class DesktopCwdDisplayPanel extends CwdDisplayPanel implements MWFocusChain
	{
		/**
		 * Set in the constructor; focusEvent finds its enclosing frame by walking the parent chain
		 * rather than through this field.
		 */
		private MLMainFrame frame;

		public DesktopCwdDisplayPanel(MLMainFrame the_frame,boolean init) {
			super(init);
			frame = the_frame;
			setName("DesktopCwdDisplay");
		}

		public void focusEvent(java.awt.event.FocusEvent evt) {
			// Temporary focus changes are ignored, so menus are swapped only when the panel
			// permanently gains focus.
			if(evt.isTemporary()) return;
			if(evt.getID() == evt.FOCUS_GAINED) {
				// Walks up the component tree to the nearest DTExternalFrame; if the panel is not
				// inside one, nothing happens.
				Component currParent = getParent();
				while((currParent != null) && !(currParent instanceof DTExternalFrame)) currParent = currParent.getParent();
				if(currParent != null) {
					DTExternalFrame frame = (DTExternalFrame)currParent;
					// Acts only while a client is active, so later focus gains do not rebuild the
					// menubar again. The client is cleared first so that restoreMenuBar(null)
					// builds desktop-only menus, which are then merged into this panel.
					if(frame.getDTContainer().getActiveClient() != null)
					{
						frame.getDTContainer().setActiveClient(null);
						frame.restoreMenuBar(null);
						mergeMenus(frame.fDesktopMenuBar.getMenubar());
					}
				}
			}
		}
		
		public void focusMousePressed(java.awt.event.MouseEvent event){}

		public void focusSwitch(java.awt.event.KeyEvent evt){}

	}

	/**
	 * Static so that AddNewMenu can use it as well; every toolbar, menu and status string here is
	 * looked up in this bundle.
	 */
	private static ResourceBundle sRes = ResourceBundle.getBundle ("com.mathworks.ide.desktop.resources.RES_Desktop");

	public MLMainFrame(MLDesktop the_desktop, String name)
    {
		// Field initializers such as fMatlab run only after this call returns: code running inside
		// the superclass constructor would see fMatlab as null, while the statements below see it
		// set.
		super( the_desktop, name );
         
		if(fSouthPanel != null) {
			fSouthPanel.add(new MatlabStartButton(),BorderLayout.WEST);
		}
		setMatlabStatus(sRes.getString( "status.WaitingForMATLAB" ));

		Object[] simulinkExists = new Object[1];
        simulinkExists[0] = "simulink";
		
		// The answer arrives later in SimulinkAvailableObserver; until then the Simulink commands
		// keep whatever enabled state the command center already has.
		fMatlab.feval("exist", simulinkExists, new SimulinkAvailableObserver());

    }

    /** Matlab pointer for the window. */	
    protected Matlab fMatlab = new Matlab();
    
	/**
	 * Default status text; setStatusText(null) falls back to it, so a transient message can be
	 * cleared back to the MATLAB status.
	 */
	private String  fStatusMsg;
	protected DesktopCwdDisplayPanel fCwdDisplayPanel;

	//
	//  setMatlabStatus changes the default status message. Transient
	//  status messages use setStatusText.
	//
	void setMatlabStatus( String msg)
	{
		// Set the message on the status bar.
		if ( fStatusMsg != msg ) {
			fStatusMsg = msg;
			super.setStatusText( msg );
		}
	}
		
	// A null message restores the default status message.
	public  void setStatusText( String msg )
	{
		if(msg == null) {
			super.setStatusText(fStatusMsg);
			return; 
		}
		super.setStatusText (msg);
	}

	/**
	 * Depends on createToolbar having assigned fCwdDisplayPanel, and saves the directory history
	 * kept by its display.
	 */
	public void shutdownFrame() {
		((CwdDisplayPanel)fCwdDisplayPanel).getCwdDisplay().saveCwdHistory();
    }
    
	public int closeWindow() {
		// Asks MATLAB to run exit through the console evaluator; 1 is returned whatever the
		// outcome.
		fMatlab.evalConsoleOutput("exit");
		return(1);
	}
	
	//
	//  This method should be called any time the active client changes.
	//  If a derived class redefines this method, the DTExternalFrame class
	//  activeClientChanged method should be called.
	//
	public void activeClientChanged( DTClient the_client )
	{
		// The base class handles the change first. Command 2010, which doCommand runs as
		// moveOutOfDesktop, and command 135 are then enabled only while some client is active.
		super.activeClientChanged( the_client );
		fCenter.setCommandEnabled(2010,(the_client != null)); 
		fCenter.setCommandEnabled(135,(the_client != null)); 
	}
    
	public void doCommand( int command )
    {
		// Disabled commands are dropped here, including those that would otherwise reach
		// super.doCommand.
		if(fCenter.getCommandEnabled(command) == true) {
			switch( command ) 
			{
				// Same id as the Simulink toolbar button. The wait cursor stays until
				// SimulinkLaunchObserver resets it when MATLAB reports completion.
				case 70:
					this.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
					fMatlab.evalConsoleOutput("simulink", new SimulinkLaunchObserver());
					break;
				// Nothing happens when the container has no active client.
				case 2010:
					DTClient activeClient = fDTContainer.getActiveClient();
					if(activeClient != null)
					{
						activeClient.moveOutOfDesktop();
					}
					break;
				// The help browser is opened with the container's frame as owner, and the wait
				// cursor is set only for the duration of the displayTopic call.
				case 4050:
					setWaitCursor(true);
					HelpBrowser.getHelpBrowser().displayTopic( null, "matlab_env", "matlabenvironment_desktop", ((MWContainer) fDTContainer).getFrame());
					setWaitCursor(false);
					break;
				default:
					super.doCommand( command );
					break;
			}
		}
	}


	/**
	 * Switches between the wait cursor and the default cursor, so callers can bracket work with
	 * true and false.
	 */
	private void setWaitCursor(boolean on)
	{
		if (on) 
			this.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
		else
			this.setCursor(Cursor.getDefaultCursor());
	}
	
	protected MWToolbar createToolbar()
    {
        // Buttons given fCenter send their id (100 new M-file, 130 open, 70 Simulink, 4000 help)
        // to the command center when pressed. Cut, copy, paste, undo and redo are created without
        // it, kept in fields and start disabled.
        MWToolbar toolbar = new MWToolbar();
		(toolbar.addImageButton("/com/mathworks/mwt/resources/new.gif",
                                                   100,
                                                   sRes.getString( "toolbar.NewMFile" ),
                                                   fCenter)).setName("New M-file");	
		(toolbar.addImageButton("/com/mathworks/mwt/resources/open.gif",
                                                   130,
                                                   sRes.getString( "toolbar.OpenFile" ),
                                                   fCenter)).setName("Open file");
		
 		toolbar.addSpacer();
		fCutButton =
			  	 toolbar.addImageButton("/com/mathworks/mwt/resources/cut.gif",
								   900,
								   sRes.getString( "toolbar.Cut" ));
		fCutButton.setName("Cut");
        fCutButton.setEnabled(false);
		fCopyButton =
			 toolbar.addImageButton("/com/mathworks/mwt/resources/copy.gif",
								   910,
								   sRes.getString( "toolbar.Copy" ));
		fCopyButton.setName("Copy");
        fCopyButton.setEnabled(false);

		fPasteButton = 
			 toolbar.addImageButton("/com/mathworks/mwt/resources/paste.gif",
								   920,
								   sRes.getString( "toolbar.Paste" ));
		fPasteButton.setName("Paste");
        fPasteButton.setEnabled(false);

		fUndoButton = toolbar.addImageButton("/com/mathworks/mwt/resources/undo.gif",
                                           800,
                                           sRes.getString( "toolbar.Undo" ));
	    fUndoButton.setName("Undo");
        fUndoButton.setEnabled(false);
        
		fRedoButton = toolbar.addImageButton("/com/mathworks/mwt/resources/redo.gif",
                                           810,
                                           sRes.getString( "toolbar.Redo" ));
	    fRedoButton.setName("Redo");
        fRedoButton.setEnabled(false);

		toolbar.addSpacer();

          (toolbar.addImageButton("/com/mathworks/ide/desktop/resources/SimulinkIcon1Color16.gif",
                                                   70,
                                                   sRes.getString( "toolbar.Simulink" ),
										     fCenter)).setName("Simulink");

          toolbar.addSpacer();

		(toolbar.addImageButton("/com/mathworks/mwt/resources/help.gif",
                                                   4000,
                                                   sRes.getString( "toolbar.Help" ),
		  									 fCenter)).setName("Help");

	 	toolbar.addSpacer();

        // Also assigns the field that shutdownFrame reads, so shutdownFrame depends on the toolbar
        // having been created.
        fCwdDisplayPanel = new DesktopCwdDisplayPanel(this,true);

        toolbar.addComponent(fCwdDisplayPanel);
        return toolbar;
    }

	public static MWMenu AddNewMenu( MWCommandCenter center, MWMenu mFileMenu, boolean add_shortcut)
	{
		// Build the "New" submenu and add it to the given menu if one is specified.
		MWMenu newMenu = new MWMenu(sRes.getString( "menuitem.New" ));
		// With add_shortcut the M-file item gets the editor's accelerator for command 100;
		// otherwise -1 gives it none. Items 100, 110 and 120 are bound to the given center, and
		// 120 is the id that SimulinkAvailableObserver toggles.
		if(add_shortcut) ((MWMenuComponent)MenuUtils.addMenuItem(center,
														newMenu,
														sRes.getString( "menuitem.Mfile" ),
														100,
														EditorCommand.getKbdAcc(1,100)
															)).setName("MFileMenuItem"); 
		else ((MWMenuComponent)MenuUtils.addMenuItem(center,
														newMenu,
														sRes.getString( "menuitem.Mfile" ),
														100,
														-1)).setName("MFileMenuItem"); 
		((MWMenuComponent)MenuUtils.addMenuItem(center,
												newMenu,
												sRes.getString( "menuitem.Figure" ),
												110,
												-1))
													.setName("FigureMenuItem"); 
	
		((MWMenuComponent)MenuUtils.addMenuItem(center,
												newMenu,
												sRes.getString( "menuitem.Model" ),
												120,
												-1))
													.setName("ModelMenuItem"); 

					
		// A null mFileMenu still builds and returns the submenu, leaving it unattached for the
		// caller to place.
		if(mFileMenu != null) ((MWMenuComponent)mFileMenu).add(newMenu);
		return(newMenu);
	}
		

	//
	//  Restore menubar into main window and reset the current menu state.
	//
	void restoreMenuBar( DTClient the_client )
	{
		boolean justcreated = false;
	   	// fUpdate is false while the menubar is rebuilt and set back to true at the end.
	   	fUpdate = false;	

		if(the_client != null && fDesktopMenuBar != null) {
			Component clientComponent = the_client.getClientComponent();
			// When MLMenuBar reports the client's component as different, the old bar is dropped
			// so the branch below creates a new one instead of resetting it.
			if(((MLMenuBar)fDesktopMenuBar).isNewComponentDifferent(clientComponent) ) {
				//This will be created right below
				fDesktopMenuBar = null;
			}
		}

	
		// If there is no menubar for this frame, create the desktop menubar;
		// otherwise reset the existing one.
		if ( fDesktopMenuBar == null )
		{
			fDesktopMenuBar = MLMenuBar.createDesktopMenubar(this,fDesktop,fCenter);
			justcreated = true;
		}
		else {
			fDesktopMenuBar.reset();
		}

		// Client menus are merged after the bar is created or reset; justcreated tells the merge
		// whether the bar is new.
		mergeComponentMenus(the_client,justcreated);

		fUpdate = true;
	}

	/////////////////////////////////////////////////////////////////////////
	// Observers

	private class SimulinkAvailableObserver implements CompletionObserver
	{
          public void completed(int execID, Object returnVal)
          {
			// Only a successful call returning a one-element double array equal to 5 enables the
			// Simulink button (70) and the New Model item (120). Any other double result disables
			// both, and a failed call or a non-double result changes neither.
			if (Matlab.getExecutionStatus(execID) == 0){
				if (returnVal instanceof double[]){
					final double[] returnValD = (double[])returnVal;
					final boolean simulinkLoaded = (returnValD.length == 1 && returnValD[0] == 5);
					
					fCenter.setCommandEnabled(70, simulinkLoaded);
					fDesktopMenuBar.getCommandCenter().setCommandEnabled(120, simulinkLoaded);
				}
			}
		}
	}
	
	
	private class SimulinkLaunchObserver implements CompletionObserver
	{
          public void completed(int execID, Object returnVal)
          {
			// Runs on completion whatever the outcome, undoing the wait cursor set by command 70.
			setCursor(Cursor.getDefaultCursor());
          }
	}

}
