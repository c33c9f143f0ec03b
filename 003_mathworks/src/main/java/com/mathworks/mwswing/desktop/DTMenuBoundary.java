/*
 * Marker component put into a source menu to steer DTMenuBar.merge: START_OF_MENU and END_OF_MENU
 * are compared by identity, and any other instance is matched by its name against item text in the
 * target menu.
 */
package com.mathworks.mwswing.desktop;

import com.mathworks.mwswing.MJUtilities;

import java.awt.Component;

import javax.swing.Action;
import javax.swing.JMenuItem;

public class DTMenuBoundary  extends Component 
{
    public static DTMenuBoundary START_OF_MENU = new DTMenuBoundary();
    public static DTMenuBoundary END_OF_MENU = new DTMenuBoundary();

    public DTMenuBoundary() { }

    public DTMenuBoundary(String pName) 
    {
        setName(MJUtilities.exciseAmpersand(pName));
    }

    public DTMenuBoundary(JMenuItem pItem) 
    {
        setName( pItem.getText() );
    }
    
    public DTMenuBoundary(Action pAction) 
    {
        setName( (String) pAction.getValue( Action.NAME ) );
    }
}
