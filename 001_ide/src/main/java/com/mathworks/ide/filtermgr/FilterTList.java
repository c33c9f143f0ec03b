/*
 * An MWTList whose preferred size is 200 pixels wide and fourteen cells plus one pixel tall.
 */
package com.mathworks.ide.filtermgr;

import com.mathworks.mwt.MWTList;

import java.awt.Dimension;

class FilterTList extends MWTList
{   
    FilterTList()
    {
        super(false, false);
    }
    
    public Dimension getPreferredSize()
    {
        return new Dimension(200, (14*getCellHeight()) + 1);
    }
}
