/*
 * Contract that a component hosted by the desktop implements so the desktop can save and restore
 * its state as raw bytes, label it, class it as a view or document application, and merge its
 * menus into the desktop menu bar.
 */
package com.mathworks.ide.desktop;

import com.mathworks.mwt.MWMenuBar;

import java.io.DataInputStream;
import java.io.DataOutputStream;

public interface DTApplication 
{
    // save action types
    public static final int SAVE_ME = 1;
    public static final int DONT_SAVE_ME = 2;
    
    // application types
    public static final int VIEW_APP = 1;
    public static final int DOCUMENT_APP = 2;
    
    public int desktopSaveAction();
    
    public void restoreState(DataInputStream dis);
    
    public void saveState(DataOutputStream dos);
    
    public String getSplayConstraint();
    
    public String getShortName();
    
    public int getApplicationType();
    
    // merge the desktop's menu bar with the application's menus
    public MWMenuBar mergeMenus(MWMenuBar desktopMenu);
};
