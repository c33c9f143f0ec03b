package com.mathworks.mwswing.desktop;

import com.mathworks.mwswing.MJFrame;
import com.mathworks.mwt.MWMenuBar;
import com.mathworks.mwt.command.MWCommandCenter;
import com.mathworks.mwt.command.MWCommandTarget;
import com.mathworks.mwt.window.MWWindowOwner;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.swing.JMenuBar;
import javax.swing.JPanel;

/**
 * This abstract class holds the top-level GUI component of this
 * application.   (Dockable ComponentDesktop) Subclasses of this
 * class add content to the
 * component.
 * 
 */


public abstract class DTComponent extends JPanel implements DTApplication, MWWindowOwner, MWCommandTarget {

    /**
     * Field initializers run before this body, so fCommandCenter already exists here.
     */
    public DTComponent() {
	setLayout(new BorderLayout());
	setSize(300, 300); // Initial Size
    }

    // Command handler (Initialized in this class)

    protected MWCommandCenter fCommandCenter = new MWCommandCenter(this);

    // Menubar accessor; no menubar by default.

    public JMenuBar getMenuBar() {
        return null;
    }

    // Merge the application-specific menubar with the
    // default Desktop menubar to build the displayed
    // menubar.  By default the default menubar is used as is.

    public MWMenuBar mergeMenus(MWMenuBar defaultMenuBar) {
        return defaultMenuBar;
    }

    //  Tell the application that it's being added to
    //  the Desktop and return a client handle.  The
    //  default implementation adds this component with
    //  its short name at the "EN" placement.

    public DTClient addToDesktop(Desktop dt) {
        // A null Desktop yields a null client and registers nothing.
        DTClient result = null;
        if (dt != null) {
            result = dt.addClient(this, // Handler
                                  "EN", // placement
                                  getShortName(), true);
        }
        return result;
    }

    // Save handler for the Desktop.

    public int desktopSaveAction() {
        // The state and save hooks do nothing and return 1. Subclasses override them to handle
        // real data.
        return 1;
    }

    // Tell the application its serialized data is about to be
    // restored.

    public int restoreState(DataInputStream input) {
        return 1;
    }

    public int saveState(DataOutputStream output) {
        return 1;
    }

    // By default return null.

    public String getSplayConstraint() {
        return null;
    }

    public int getApplicationType() {
        return 1;
    }

    // Name of the application
    public abstract String getShortName();

    // The long name of the application.
    // The default implementation is to use the short name.

    public String getLongName() {
        // A subclass that only overrides getShortName changes the long name too.
        return getShortName();
    }

    // For external frame applications; called when the
    // application's frame is closing.

    public int closeWindow() {
        return 0;
    }

    // For toggling the visibility of the viewable traits of
    // the application.

    public int setViewState(boolean newViewState) {
        return 0;
    }

    // Ask the application if it has or would like to have
    // a View menu item to control the viewable aspects of the
    // particular application.

    public boolean isViewMenuCustomizer() {
        return false;
    }

    // Active/Inactive message from the Desktop or its host frame
    // to the component.

    public void setActive(boolean state) {
    }

    // Frame owning the Dockable Component.

    public Frame getFrame() {
        // The frame is looked up from the current component hierarchy on each call.
        return MJFrame.getFrame(this);
    }

    // Command handler; the base implementation does nothing.

    public void doCommand(int command) {
    }

}
