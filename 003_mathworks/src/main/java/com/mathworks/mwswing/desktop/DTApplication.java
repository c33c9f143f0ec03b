package com.mathworks.mwswing.desktop;

import com.mathworks.mwt.MWMenuBar;

import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.swing.JMenuBar;

/**
* This interface must be implemented by applications within the Desktop.
*/
public interface DTApplication {
    /**
     * Constants used by desktopSaveAction()
     */
    public static final int SAVE_ME = 1;
    /**
     * SAVE_ME and DONT_SAVE_ME share their values with VIEWAPP and DOCUMENTAPP. A returned int
     * therefore cannot show which set it came from, so compare it only against the set its method
     * documents.
     */
    public static final int DONT_SAVE_ME = 2;

    /**
     * Constants used by getApplicationType()
     */
    public static final int VIEWAPP = 1;
    /**
     * DTClient compares getApplicationType() only against DOCUMENTAPP. Any other value, VIEWAPP
     * included, keeps the view menu entry.
     */
    public static final int DOCUMENTAPP = 2;

    /**
     * Defines whether or not you want this component to be a candidate
     * for SaveDesktop
     */
    int desktopSaveAction();

    /**
     * A predefined string which will override the default splay location.
     */
    String getSplayConstraint();

    /**
     * Returns VIEWAPP or DOCUMENTAPP.  DOCUMENTAPP applications get no
     * view menu entry.
     */
    int getApplicationType();

    /**
     * Returns the short name of the application.
     */
    String getShortName();

    /**
     * This function should return the menubar which is to be merged with
     * the Desktop menubar.
     */
    JMenuBar getMenuBar();

    /**
     * Gives the Desktop a place to provide merging to the application's
     * menubar.
     */
    MWMenuBar mergeMenus(MWMenuBar appMenuBar);

    /**
     * Returns whether the application customizes the view menu.
     */
    boolean isViewMenuCustomizer();

    /**
     * Notifies the application of changes in visibility (GUI).  A return
     * value of 0 accepts the visibility change, any other value cancels it.
     */
    int setViewState(boolean newVisibility);

    /**
     * Called when the desktop is saved.
     */
    int saveState(DataOutputStream outBytes);

    /**
     * Called with the saved data when a lazily created component is restored.
     */
    int restoreState(DataInputStream inBytes);

}
