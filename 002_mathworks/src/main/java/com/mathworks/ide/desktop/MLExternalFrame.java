/*
 * Restores a desktop frame's menu bar for a client, reusing the cached bar unless it was built for
 * a different component.
 */
package com.mathworks.ide.desktop;

import java.awt.Component;

public class MLExternalFrame extends DTExternalFrame
{
    public MLExternalFrame(Desktop theDesktop,
			 String  theTitle)
    {    	
	super(theDesktop, theTitle);
    }
	
    void restoreMenuBar(DTClient client)
    {
        // Held false while the menus are rebuilt and set true again at the end.
        super.fUpdate = false;

        // If fDesktopMenuBar is stale (different component passed in than what was
        // cached), kill it so we create a new one
        boolean newMenuBar = false;
        if (client != null && super.fDesktopMenuBar != null)
        {
            Component comp = client.getClientComponent();
            if (((MLMenuBar)super.fDesktopMenuBar).isNewComponentDifferent(comp))
                super.fDesktopMenuBar = null;
        }
        
        if (super.fDesktopMenuBar == null)
        {
            super.fDesktopMenuBar = MLMenuBar.createDesktopMenubar(this, super.fDesktop, super.fCenter);
            newMenuBar = true;
        }
        else
        {
            super.fDesktopMenuBar.reset();
        }
        // newMenuBar tells the merge whether the bar is new or was only reset.
        mergeComponentMenus(client, newMenuBar);
        super.fUpdate = true;
    }
}
