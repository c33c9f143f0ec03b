package com.mathworks.ide.objectbrowser.pathobject;

import com.mathworks.jmi.CompletionObserver;
import com.mathworks.jmi.Matlab;
import com.mathworks.mwt.message.MWLooper;
import com.mathworks.services.ObjectRegistry;

public
class PathObject   
{
	// fields
	private Matlab fMatlab;
	private PathCallback fInterestCallback;
	private PathCallback fPathCallback;
    private static final int INTEREST_REPLY = 1;
    private static final int PATH_REPLY = 2;
    static private PathObject sPathObject = null;
	
	// methods
	static public void initializePathObject(Matlab matlab)
    {
        // Later calls keep the first instance and ignore their argument.
        if (sPathObject == null)
            sPathObject = new PathObject(matlab);
    }
    
	private 
	void pathReply(String pathValue)
	{
		// Dropping the old directories and registering the new ones share one transaction.
		int transaction = ObjectRegistry.getRegistry().beginTransaction();
        ObjectRegistry.getRegistry().unregisterChildren(this, transaction);

        if (pathValue == null) 
        {
            // The transaction is ended even without a reply, and the old directories stay removed.
            ObjectRegistry.getRegistry().endTransaction(transaction);
            return;
        }
        
		int offset = 0;
		int suboffset;
		String value;
		int len = pathValue.length();
        int directories;


		// Skip first line
		offset = 1;
    	while (offset < len && (pathValue.charAt(offset) != '\n' && pathValue.charAt(offset) != '\r'))  
    		offset++;

		// Skip line breaks after the first line
    	while (offset < len && (pathValue.charAt(offset) == '\n' || pathValue.charAt(offset) == '\r'))  
    		offset++;

		directories = 0;
		suboffset = offset;
    	// Counts line breaks up to the first two in a row. Each break ends one directory line and
    	// takes one slot. For "X\nA\nB\n\n" the count is 2 and the array holds 3. A "\r\n" pair
    	// also counts as two in a row.
    	while (suboffset < len) {
    		if (pathValue.charAt(suboffset) == '\n' || pathValue.charAt(suboffset) == '\r') {
    			directories++;
    			// two line breaks in a row mark the end of the list
    			if ((suboffset + 1 < len) && (pathValue.charAt(suboffset + 1) == '\n' || pathValue.charAt(suboffset + 1) == '\r')) {
    				break;
				}
			}	
    		suboffset++;
		}
        // A last directory line without a line break also takes one slot.
        if (suboffset >= len && len > offset && pathValue.charAt(len - 1) != '\n' && pathValue.charAt(len - 1) != '\r')
            directories++;
        // Create "Current Working Directory"
        Object[] directoryArray = new Object[directories + 1];
        // Slot 0 always holds this entry, so parsed directories start at index 1.
        directoryArray[0] = new PathDirectory("Current Working Directory");
        
    	directories = 1;
    	while (offset < len) {
			// Skip beginning whitespace
    		while (offset < len && ((pathValue.charAt(offset) == ' ') || 
    							(pathValue.charAt(offset) == '\t')))
    			offset++;
			
			// Find begining and end of directory string
    		suboffset = offset;
    		while (offset < len && (pathValue.charAt(offset) != '\n' && pathValue.charAt(offset) != '\r'))  
    			offset++;
			
			// Create PathDirectory object
            value = pathValue.substring(suboffset, offset);
            
            directoryArray[directories] = new PathDirectory(value);
            directories++;
    		// Skip  new line and end if we hit the end
    		if (offset + 1 >= len || (pathValue.charAt(offset + 1) == '\n' || pathValue.charAt(offset + 1) == '\r'))  
    			break;
			else
				offset++;			
		}
        
        // Register object structure
        ObjectRegistry.getRegistry().register(directoryArray, this, -1, null, false, transaction);
        ObjectRegistry.getRegistry().endTransaction(transaction);
    }
    
    /**
    * Refresh the PathObject by querying Matlab for the path.
    */
    public
    void refresh()
    {
        if (fMatlab != null) {
            // fPathCallback passes the reply to pathReply.
            fMatlab.eval("matlabpath", fPathCallback);
        }
    }
    
    /**
    * Finish method for PathObject - disconnect from Matlab.
    */
    public void finish() {
        if (fMatlab != null) {
            // fMatlab is cleared after unregistering, so later refresh calls do nothing.
            fMatlab.unregisterAll();
            fMatlab = null;
        }
        ObjectRegistry.getRegistry().unregisterChildren(this);
        ObjectRegistry.getRegistry().unregister(this);				
    }
     
	
    public	
    PathObject (Matlab matlab) 
    {
        // Without Matlab, fMatlab stays null. The object still registers at the root, but it never
        // gets children.
        if (Matlab.isMatlabAvailable()) {
            // Use an own looper when no Matlab is given
            if (matlab == null) {
                matlab = new Matlab(new MWLooper("PathObject - path updates"));
            }
            fMatlab = matlab; 
            fPathCallback = new PathCallback(PATH_REPLY);
            fInterestCallback = new PathCallback(INTEREST_REPLY);

            // This callback ignores its reply and only queries the path again.
            fMatlab.registerInterest(2, Integer.MIN_VALUE, fInterestCallback);
        }

        // register at the root level
        ObjectRegistry.getRegistry().register(this, null, -1, null, true);
        // Runs after root registration, so the directories are registered under an already
        // registered parent.
        refresh();
    };

    /**
    *
    * Constructor without a passed in matlab
    */
    public
    PathObject() 
    {
        this(null);
    }
    
    public static void main(String[] args) 
    {
        new PathObject();
    }
    
	/**
	 * One class serves both registrations. fReplyType decides whether a completion queries the
	 * path again or parses the reply.
	 */
	class PathCallback implements CompletionObserver
    {
        int fReplyType;
        public PathCallback(int type) {
            fReplyType = type;
        }
 
        public void completed(int id, Object reply) {
           if (fReplyType == INTEREST_REPLY) {
                PathObject.this.refresh();
                return;
            }
            // The reply must be a String or null. A null reply only clears the directories.
            pathReply((String) reply);
        }
           
    }
}
