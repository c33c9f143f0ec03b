package com.mathworks.mwswing.desktop;

import com.mathworks.mwt.MWCheckboxMenuItem;
import com.mathworks.mwt.MWMenu;
import com.mathworks.mwt.MWMenuComponent;
import com.mathworks.mwt.MWMenuItem;
import com.mathworks.mwt.command.MWCommandCenter;

/**
 * Helpers that build menu items and register each as a command source in cc under its id.
 */
public
class MenuUtils
{
/**
 *	create a menu item under the menu with the string and command id provided
 */
	public static MWMenuItem addMenuItem(MWCommandCenter cc, MWMenu menu, String itemString, int idItem)
	{
		// An accelerator of -1 means the item has none.
		return addMenuItem(cc, menu, itemString, idItem, -1);
	}

/**
 *	create a menu item under the menu with the string and command id provided;
 *	an accelerator of -1 means none, an item string of "SEPARATOR" adds a separator
 */
	public static MWMenuItem addMenuItem(MWCommandCenter cc, MWMenu menu, String itemString, int idItem, int accelerator)
	{
		MWMenuItem menuItem;
		if(accelerator == -1)
			menuItem = new MWMenuItem(itemString);
		else
			menuItem = new MWMenuItem(itemString,accelerator);

		// For the case-sensitive "SEPARATOR", only a separator is added; the item is still
		// returned but never registered or added to the menu. itemString must be non-null.
		if(!itemString.equals("SEPARATOR"))
		{
			cc.addCommandSource(menuItem, idItem);
			((MWMenuComponent)menu).add(menuItem);
		}
		else
			menu.addSeparator();

		return menuItem;
	}

/**
 *	create a checkbox menu item under the menu with the string and command id provided
 */
	public static MWCheckboxMenuItem addCheckboxMenuItem(MWCommandCenter cc, MWMenu menu, String itemString, int idItem)
	{
		// The checkbox starts unchecked.
		MWCheckboxMenuItem menuItem = new MWCheckboxMenuItem(itemString, false);

		cc.addCommandSource(menuItem, idItem);
		((MWMenuComponent)menu).add(menuItem);

		return menuItem;
	}
}
