package com.mathworks.mwt;

/**
 * MWExclusiveGroupItem provides the interface of any object who's state can be
 * controlled by a MWExclusiveGroup.
 * @see MWExclusiveGroup	
 */	

public interface MWExclusiveGroupItem
{
	/**
	 * Set the current state to the requested value.
	 * @see #getState
	 */
	public abstract void setState(boolean state);
	
	/**
	 * Gets the current state.
	 * @see #setState	
	 */

	public abstract boolean getState();
	              
	/**
	 * Gets the MWExclusiveGroup the item belongs to.
	 * @see #setGroup
	 */
	 
	public abstract MWExclusiveGroup getGroup();
	
	/**
	 * Sets the members MWExclusiveGroup that the item belongs to.
	 * @see #getGroup
	 */
	 
	public abstract void setGroup(MWExclusiveGroup grouping);		
}
