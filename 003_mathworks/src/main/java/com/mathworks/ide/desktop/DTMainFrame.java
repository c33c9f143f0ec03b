package com.mathworks.ide.desktop;

import com.mathworks.mwt.MWButton;
import com.mathworks.mwt.MWToolbar;
import com.mathworks.mwt.command.MWCommandCenter;
import com.mathworks.mwt.command.MWCommandCenterOwner;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.util.ResourceBundle;

/**
 * DTMainFrame is the main desktop frame which displays docked modules. Since
 * there is only one main frame, shutdownDesktop() is called whenever this frame
 * gets closed.
 */
public class DTMainFrame extends DTExternalFrame {
	private static ResourceBundle sRes = ResourceBundle.getBundle("com.mathworks.ide.desktop.resources.RES_Desktop");

	/**
	 * DTMainFrame constructor sets tool bar and DTContainer container id to 0
	 * 
	 * @param desktop
	 * @param name
	 */
	public DTMainFrame(Desktop desktop, String name) {
		super(desktop, name);
		
		// fToolbar is already set here because field initializers run after super() returns and
		// before this line. The tool bar is still null while the superclass constructor runs.
		fDeskPanel.add(fToolbar, BorderLayout.NORTH);
		
		fDTContainer.setContainerID(0);
	}

	/**
	 * createToolbar() also assigns the five button fields. Those fields must keep no initializer
	 * of their own, or it would run after this one and overwrite the buttons with null.
	 */
	protected MWToolbar fToolbar = createToolbar();

	protected MWButton fCutButton;

	protected MWButton fCopyButton;

	protected MWButton fPasteButton;

	protected MWButton fUndoButton;

	protected MWButton fRedoButton;

	protected MWCommandCenter fCommandCenter;

	/** Minimum size; the width is capped at 120 when it is set by the tool bar. */
	public Dimension getMinimumSize() {
		Dimension dsize = super.getMinimumSize();
		Dimension tsize = fToolbar.getMinimumSize();
		// Cap only when the tool bar is what sets the width. With both minimum widths at 300 the
		// result is 120, while a frame minimum of 400 against a 300 tool bar stays 400.
		if (dsize.width == tsize.width && tsize.width > 120) {
			dsize.width = 120;
		}
		return dsize;
	}

	/** Main frame is never destroyed. */
	public boolean destroyOnLastClient() {
		// Returning false keeps the main frame open after its last client leaves.
		return false;
	}

	/** Nothing to do on shutdown. Main frame is never destroyed. */
	public void shutdownFrame() {
	}

	/** Disable the dragging of the frame. */
	protected void addDragListener() {
	}

	/** Update the dock menu item to reflect the name of the new active client. */
	public void updateClientTitle(String topPanelTabName) {
		if (fDesktopMenuBar != null) {
			fDesktopMenuBar.updateComponentName(this);
		}
	}

	/** When the user closes the main frame, we shutdown the desktop. */
	public int closeWindow() {
		return fDesktop.shutdownDesktop();
	}

	/**
	 * Handle the menu commands.
	 * 
	 * @param commandID
	 *            to perform on this frame
	 */
	public void doCommand(int commandID) {
		// Only perform the action if it is enabled
		if (fCenter.getCommandEnabled(commandID)) {
			switch (commandID) {
			// Restoring the default layout is handled here. Every other command goes to the
			// superclass handler, still under the enabled check above.
			case DTMenuBar.IDDEFCONFIG:
				fDesktop.setDefaultDesktop();
				break;
			default:
				super.doCommand(commandID);
				break;
			}
		}
	}

	/** Change the command center client. */
	public void activeClientChanged(DTClient client) {
		super.activeClientChanged(client);

		// A null client leaves the current button bindings and states untouched.
		if (client != null) {

			// Remove old command center
			if (fCommandCenter != null) {
	    	// Unbind only the commands the old center has, mirroring the checks used when it was
	    	// bound.
	    	if (fCommandCenter.hasCommand(DTMenuBar.IDCUT)) {
	    	    fCommandCenter.removeCommandSource(fCutButton,
	    					      DTMenuBar.IDCUT);
	    	}
	    	if (fCommandCenter.hasCommand(DTMenuBar.IDCOPY)) {
	    	    fCommandCenter.removeCommandSource(fCopyButton,
	    					      DTMenuBar.IDCOPY);
	    	}
	    	if (fCommandCenter.hasCommand(DTMenuBar.IDPASTE)) {
	    	    fCommandCenter.removeCommandSource(fPasteButton,
	    					      DTMenuBar.IDPASTE);
	    	}
	    	if (fCommandCenter.hasCommand(DTMenuBar.IDUNDO)) {
	    	    fCommandCenter.removeCommandSource(fUndoButton,
	    					      DTMenuBar.IDUNDO);
	    	}
	    	if (fCommandCenter.hasCommand(DTMenuBar.IDREDO)) {
	    	    fCommandCenter.removeCommandSource(fRedoButton,
	    					      DTMenuBar.IDREDO);
	    	}
	        }
			
			// Disable all buttons
			fCutButton.setEnabled(false);
			fCopyButton.setEnabled(false);
			fPasteButton.setEnabled(false);
			fUndoButton.setEnabled(false);
			fRedoButton.setEnabled(false);

			// Cleared so that a component which is not a command center owner leaves no stale
			// center to unbind next time.
			fCommandCenter = null;

			// Get the new command center if possible and bind it to the buttons.
			Component comp = client.getClientComponent();
			if (comp != null && comp instanceof MWCommandCenterOwner) {
				fCommandCenter = ((MWCommandCenterOwner) comp)
						.getCommandCenter();
				
				// A button is bound, and so can become enabled, only for commands the new center
				// has. The rest stay disabled from above.
				if (fCommandCenter.hasCommand(DTMenuBar.IDCUT)) {
					fCommandCenter.addCommandSource(fCutButton,
							DTMenuBar.IDCUT);
				}
				if (fCommandCenter.hasCommand(DTMenuBar.IDCOPY)) {
					fCommandCenter.addCommandSource(fCopyButton,
							DTMenuBar.IDCOPY);
				}
				if (fCommandCenter.hasCommand(DTMenuBar.IDPASTE)) {
					fCommandCenter.addCommandSource(fPasteButton,
							DTMenuBar.IDPASTE);
				}
				if (fCommandCenter.hasCommand(DTMenuBar.IDUNDO)) {
					fCommandCenter.addCommandSource(fUndoButton,
							DTMenuBar.IDUNDO);
				}
				if (fCommandCenter.hasCommand(DTMenuBar.IDREDO)) {
					fCommandCenter.addCommandSource(fRedoButton,
							DTMenuBar.IDREDO);
				}
			}
		}
	}

	/** Create the tool bar for this frame */
	protected MWToolbar createToolbar() {
		MWToolbar toolbar = new MWToolbar();

		fCutButton = toolbar.addImageButton(
				"/com/mathworks/mwt/resources/cut.gif", DTMenuBar.IDCUT,
				sRes.getString("toolbar.Cut"));
		// Buttons start disabled and are enabled only through a client's command center.
		fCutButton.setEnabled(false);

		fCopyButton = toolbar.addImageButton(
				"/com/mathworks/mwt/resources/copy.gif", DTMenuBar.IDCOPY,
				sRes.getString("toolbar.Copy"));
		fCopyButton.setEnabled(false);

		fPasteButton = toolbar.addImageButton(
				"/com/mathworks/mwt/resources/paste.gif", DTMenuBar.IDPASTE,
				sRes.getString("toolbar.Paste"));
		fPasteButton.setEnabled(false);

		fUndoButton = toolbar.addImageButton(
				"/com/mathworks/mwt/resources/undo.gif", DTMenuBar.IDUNDO,
				sRes.getString("toolbar.Undo"));
		fUndoButton.setEnabled(false);

		fRedoButton = toolbar.addImageButton(
				"/com/mathworks/mwt/resources/redo.gif", DTMenuBar.IDREDO,
				sRes.getString("toolbar.Redo"));
		fRedoButton.setEnabled(false);

		return toolbar;
	}
}
