package com.mathworks.mlwidgets.mlservices.scc;

import com.mathworks.mwt.MWMenu;
import com.mathworks.mwt.command.MWCommandCenter;
import com.mathworks.mwt.command.MWCommandTarget;

/**
 * The command center of one file's source control menu; it keeps the menu it drives, so the
 * menu can be found again from the file's entry.
 */
class SccCommandCenter extends MWCommandCenter
{
    private MWMenu fMenu;

    SccCommandCenter(MWCommandTarget target)
    {
        super(target);
    }

    MWMenu getMenu()
    {
        return fMenu;
    }

    void setMenu(MWMenu menu)
    {
        fMenu = menu;
    }
}
