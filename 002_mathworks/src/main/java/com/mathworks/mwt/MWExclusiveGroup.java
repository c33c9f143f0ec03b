package com.mathworks.mwt;

import java.io.Serializable;

/**
 * MWExclusiveGroup represents a group of MWExclusiveGroupItem objects. One
 * MWExclusiveGroupItem can be selected at any time. At construction time,
 * nothing is selected so calls to getSelectedItem(); will return null until
 * setSelectedItem is called.
 */
public class MWExclusiveGroup implements Serializable
{
		// *****************************************************************
		// Private instance data
	
		private MWExclusiveGroupItem			fSelectedItem;
	
		// *****************************************************************
		// Constructor 
	
		public MWExclusiveGroup()
		{
			fSelectedItem = null;
		}

		// *****************************************************************
		// Public API
		
		/**
		 * Return the MWExclusiveGroupItem that is currently selected
		 * @see #setSelectedItem	
		 * @return the selected item, or null if none is selected
		 */	
	
		public MWExclusiveGroupItem getSelectedItem()
		{
			return fSelectedItem;
		}
	
		/**
		 * Set the current selected MWExclusiveGroupItem with this item
		 * @see #getSelectedItem
		 * @param item Pass in the new MWExclusiveGroupItem to be selected
		 */
		public synchronized void setSelectedItem(MWExclusiveGroupItem item)
		{
			// Null and items of another group are ignored, so once an item is set the selection
			// cannot be cleared through this method.
			if(item != null && item.getGroup() == this)
			{
				MWExclusiveGroupItem oldSelectedItem = fSelectedItem;
				
				// The new item is stored before any setState call, so a setState that calls back
				// here with the same item finds it selected and makes no further calls.
				fSelectedItem = item;
	
				if(oldSelectedItem != null && oldSelectedItem != item)
					oldSelectedItem.setState(false);
		
				if(item != null && oldSelectedItem != item)
				{
					if(!item.getState())
							item.setState(true);
				}
			}
		}
}
