/*
 * Holds one serializable list row: its id, column strings, icon, nesting level, and its selected,
 * twisted and can-have-children flags.
 */
package com.mathworks.mwt;

import java.awt.Image;
import java.io.Serializable;

/**
 * ListItem - an Item in the list
 * 
 * 
 */

class ListItem implements Serializable
{

    public ListItem(int id, String[] itemString, Image theIcon, int theLevel,
		    boolean kids)
    {
	fCanHaveKids = kids;
	fIsTwisted = false;
	fSelected = false;
	// The array is copied, so later changes to the caller's array do not alter this item.
	fString = itemString.clone();
	fStringWidth = new int[itemString.length];

	for(int i = 0; i < itemString.length; i++)
	    fStringWidth[i] = -1;

	fId = id;
	fLevel = theLevel;
	fIcon = theIcon;
    }


    String[] fString;
    int fId;
    int fLevel;
    Image fIcon;
    boolean fSelected;
    boolean fCanHaveKids;
    boolean fIsTwisted;
    int[] fStringWidth;

}
