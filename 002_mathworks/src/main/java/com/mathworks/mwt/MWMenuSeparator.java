/*
 * Menu separator whose AWT item is a MenuItem labelled "-", created on first request. It ignores
 * label changes, and disconnect removes that item from its container before the inherited
 * disconnect.
 */
package com.mathworks.mwt;

import java.awt.MenuContainer;
import java.awt.MenuItem;

public class MWMenuSeparator extends MWMenuComponent
{
    private MenuItem fItem;


    public void setLabel(String label) {}
    public String getLabel() { return "-"; }


    MenuItem getImpl()
    {
        if (fItem == null) fItem = new MenuItem("-");
        return fItem;
    }


    void disconnect()
    {
        if (fItem!=null) {
            MenuContainer container = fItem.getParent();
            if (container != null) container.remove(fItem);
        }
        super.disconnect();
    }
}
