package com.mathworks.mwt;

/**
 * An event which indicates that a list item was expanded, collapsed or that the list was scrolled.
 */
public class MWTListEvent
{
    /** The list on which the event occurred */
    private MWTList fList;
    
	/** The id of the item for which the event occurred */
	private int fItemId;
	
    /** The type of the event */
    private int fEventType;

	/**
	 * Scroll amounts are set only by the scrolling constructor; they stay 0 otherwise.
	 */
	private int fHScroll;
	
	private int fVScroll;
	
    /** Indicates that the object is expanding */
    public static final int EXPAND_ITEM = 1;
    
    /** Indicates that the object is collapsing */
    public static final int COLLAPSE_ITEM = 2;
    
    /** Indicates that the list is scrolling */
    public static final int SCROLL_LIST = 3;

    /**
        Initialize an MWTListEvent.
        
        @param pList	an MWTList object.
        @param pId 		the id of the item for which
							  the event occurred.
        @param pEventType one of <code>EXPAND_ITEM</code>, 
                                 <code>COLLAPSE_ITEM</code>, 
							  <code>SCROLL_LIST</code>
        @see com.mathworks.mwt.MWTListEvent#getEventType()
     */
    public MWTListEvent(MWTList pList, int pId, int pEventType)
    {
        fList = pList;
		fItemId = pId;
        fEventType = pEventType;
		// Expand and collapse events carry no scroll amounts.
		fHScroll = 0;
		fVScroll = 0;
    }
    
    /**
        Initialize an MWTListEvent for SCROLL_LIST
     */
    public MWTListEvent(MWTList pList, int pId, int hScroll, int vScroll)
    {
    	fList = pList;
		fItemId = pId;
    	// This constructor always makes a SCROLL_LIST event, but it still stores the item id it
    	// was given.
    	fEventType = SCROLL_LIST;
		fHScroll = hScroll;
		fVScroll = vScroll;
    }

    /** Get the type of the event */
    public int getEventType()
    {
        return fEventType;
    }

    /** get the id of the item associated with this event */
    public int getItemId()
    {
        return fItemId;
    }

    /** Get the MWTList on which the event occurred */
    public MWTList getList()
    {
        return fList;
    }
    
    /**
     * Returns 0 unless the event came from the scrolling constructor.
     */
    public int getHorizontalScroll()
    {
    	return fHScroll;
    }
    
    public int getVerticalScroll()
    {
    	return fVScroll;
    }
}
