package com.mathworks.ide.arrayeditor;

import com.mathworks.jmi.types.MLArrayRef;
import com.mathworks.mwt.MWContainer;
import com.mathworks.mwt.table.TableData;
import com.mathworks.mwt.table.TableDataEvent;

import java.util.StringTokenizer;

/** A TableData that represents a Matlab variable (an MLArrayRef).
 *
 *  It allows applications to create views for Matlab variables.  A
 *  variable starts with a string name, such as "x", after which a
 *  View can be notified of all the variable shape and data changes. 
 *  Views can also change the variable shape and data by calling
 *  setVarWidth(), setVarHeight() and setData() methods.
 *  <p>
 *  Simple numeric, string and cell arrays are supported.  There is a
 *  limit on the number of elements (MAX_ELEMENTS).
 *
 */
public class MatlabVariableData extends TableData{

    public static final int FORMAT_SHORT = 0;
    public static final int FORMAT_SHORT_E = 1;
    public static final int FORMAT_SHORT_G = 2;
    public static final int FORMAT_LONG = 3;
    public static final int FORMAT_LONG_E = 4;
    public static final int FORMAT_LONG_G = 5;
    /**
     * Format ids run from 0 to NUM_FORMATS-1; setFormat() ignores any other value.
     */
    public static final int NUM_FORMATS = 6;    // numeric data formats 

    protected static final int STATUS_INIT = 0;         // need initialization, nothing happened yet
    protected static final int STATUS_OK = 1;           // we got the variable ok (status only)
    protected static final int STATUS_NONEXISTENT = 2;  // variable hasn't been created
    protected static final int STATUS_UNSUPPORTED = 3;  // unsupported variable type
    protected static final int STATUS_TOO_LARGE = 4;    // too many elements
    protected static final int STATUS_OUT_OF_SCOPE = 5; // variable isn't on current stack
    protected static final int STATUS_ERROR = 6;        // unknown error communicating with Matlab
    protected static final int STATUS_EMPTY = 7;        // empty variable
    protected static final int STATUS_NOT_2D = 8;       // not a 2D array
    protected static final int STATUS_NO_VARIABLE = 9;  // no variable name or MLArrayRef given

    /**
     * fFormat indexes this array, so its order must match the FORMAT_ constants.
     */
    protected static final String[] SUPPORTED_FORMATS = {
        "short",
        "shortE",
        "shortG",
        "long",
        "longE",
        "longG"
    };

    // Max number of elements to allow editing.
    protected static final int MAX_ELEMENTS = 10000; 

    /** index returned for positions outside the variable */    
    private static final int NO_INDEX = -1;

    /** system line separator */
    private static final String NEWLINE = System.getProperty("line.separator"); //$NON-NLS-1$

    /** variable name in Matlab, null if using the fRef reference */
    private String fName;

    /** MLArrayRef being edited */
    private MLArrayRef fRef;
    /** MLArrayRef waiting for its shared data copy - consumed in gotSharedDataCopy() */
    private MLArrayRef fPendingRef; 
    private int fFormat;            // format id

    /** current cached type of the variable */
    private int fType;

    /** current cached width */
    private int fWidth;
    /** current cached height */
    private int fHeight;

    /** width of the Matlab variable - see getVarWidth() */
    private int fVarWidth;
    /** height of the Matlab variable - see getVarHeight() */
    private int fVarHeight;

    /** factor used to scale values of variable by formatted numeric arrays */
    private String fFactor;

    /** data to display, one String per element */

    private String[] fData;

    /** name of the stack location where the variable was found */
    private String fStack;
    /** name of the current stack location in Matlab */
    private String fCurStack;

    /** cached variable status. For values other than STATUS_OK the
     * cached data and shape are reset.
     * */
    private int fStatus; 
      
    /** Creates a MatlabVariableData for a Matlab variable using a
     *  reference to the variable.
     *
     *  @param ref reference to the Matlab variable
     */
    public MatlabVariableData(MLArrayRef ref){
	// Save reference.
	fPendingRef = ref;
	fRef = null;
	fName = null;
	fFormat = FORMAT_SHORT_G;
	initialize();
    }

    /** Creates a MatlabVariableData for a Matlab variable.  
     *  The variable is given by its name and refers to an in-scope variable, 
     *  either in <b>base</b> or in one of the stack frames 
     *  on the current stack.
     *
     *  @param name name of the Matlab variable
     */
    public MatlabVariableData(String name){
	fName = name;
	fPendingRef = null;
	fRef = null;
	fFormat = FORMAT_SHORT_G;
	initialize();	
    }

    /** Initialize instance variables (excluding the reference) 
     */
    private void initialize() {
	// Both constructors clear fRef first, so a new object starts with type 0.
	fType = (fRef == null ? 0 : fRef.getType());

	fWidth = 0;
	fHeight = 0;

	fVarWidth = 0;
	fVarHeight = 0;

	fFactor = ""; //$NON-NLS-1$
	fData = null;
	
	fStack = null;
	fCurStack = null;

	fStatus = STATUS_INIT;
    }

    /** Register for interest in this Matlab object (connect the
     *  MatlabVariableData to the Matlab object).
     */
    protected void registerInterests() {

        // Registers first; refresh() then starts the first fetch.
        ArrayViewLooper.register( this);

	// start getting the data
	refresh();
    }

    /** Unregister for interest in this Matlab object (disconnects
     *  MatlabVariableData from the variable).  This must be called
     *  before discarding the MatlabVariableData.
     */
    protected void unregisterInterests() {
        ArrayViewLooper.unregister( this);
    }

    public int getType() {
	return fType;
    }

    public String getVariableName(){
	if (fName != null) {
	    return fName;
	} else {
	    return ""; //$NON-NLS-1$
	}
    }

    /** set a new variable name; an empty name clears it */ 
    public void setVariableName(String name){
	// An empty name means "no name"; null is stored as given.
	if (name != null && name.equals("")) { //$NON-NLS-1$
	    fName = null;
	} else {
	    fName = name;
	}
	// The previous reference is disposed before lookup by name starts.
	if (fRef != null) {
	    fRef.dispose();
	    fRef = null;
	}
	initialize();
	refresh();
    }

    public MLArrayRef getVariableRef() {
	return fRef;
    }

    /** set a new reference */
    public void setVariableRef(MLArrayRef ref) {
	fName = null;
	if (fRef != null) {
	    // The new reference stays pending until its shared data copy arrives in
	    // gotSharedDataCopy().
	    fRef.dispose();
	}
        fPendingRef = ref;
        fRef = null;

	initialize();
	refresh();
    }

    public int getFormat(){
	return fFormat;
    }

    public void setFormat(int format){
	switch(format){
	case FORMAT_SHORT:
	case FORMAT_SHORT_E:
	case FORMAT_SHORT_G:
	case FORMAT_LONG:
	case FORMAT_LONG_E:
	case FORMAT_LONG_G:
	    fFormat = format;
	    refresh();
	    break;
	default:
	}
    }

    public String getFactor(){
	return fFactor;
    }

    public String getStack() {
	return fStack;
    }

    public String getCurrentStack() {
	return fCurStack;
    }

    protected int getStringSize() {
	// Cell arrays start from a minimum of 15 chars, other types from 8; any longer entry raises it
	// to its length plus one.
	int size = (fType == 1 ? 15 : 8);
	if (fData != null) {
	    for (int i = 0; i < fData.length; i++) {
		if (fData[i] != null && fData[i].length() + 1 > size) {
		    size = fData[i].length() + 1;
		}
	    }
	}
	return size;
    }

    protected int getStatus() {
	return fStatus;
    }

    public Object getData(int row, int col) {
	int i = getIndex(row, col);
	String data = null;
	if (i != NO_INDEX && fData != null && i < fData.length) {
	    data = fData[i];
	}
	return data;
    }

    public void setData(int row, int col, Object data){
	setData( row, col, data, null);
    }

    public void setData(int row, int col, Object data, ArrayView v ) {
	String s = null;
	if (data instanceof String) {
	    if (fName != null) {
		// send the data via a string and eval
		switch (fType) {
		case 4:
		    // A char variable is one cell, so the whole string replaces the variable and row and
		    // col are ignored.
		    s = fName +" = '" //$NON-NLS-1$
			+ quoteQuotes( (String) data)+"';" //$NON-NLS-1$
			;
		    break;
		case 1:
		    // Matlab indices are 1-based, so the table's 0-based row and col are shifted by one.
		    s = fName +"{" + ( row + 1) + "," + (col + 1) + //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			    "} = '" //$NON-NLS-1$
			+ quoteQuotes( (String) data)+"';" //$NON-NLS-1$
			;

		    break;
		case 6:
		case 7:
		case 8:
		case 9:
		case 10:
		case 11:
		case 12:
		case 13:
		case 14:
		case 15:
		    // Numeric input is pasted into the command unquoted, so the string must already be a
		    // Matlab expression.
		    s = fName +"(" + ( row + 1) + "," + (col + 1) //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			+ ") = " + data + ";" //$NON-NLS-1$ //$NON-NLS-2$
			;
		    break;

		default:
		    s = null;
		}
		if (s != null) {
		    // Evaluate the assignment in Matlab.
		    ArrayViewLooper.eval( s, 
			 v == null ? null : ((MWContainer) v).getFrame());
		}
	    } else if (fRef != null) {
	        // Indices are passed as 1-based doubles, one array per dimension.
	        double[] row_ = {(double)(row + 1)};
	        double[] col_ = {(double)(col + 1)};
	        Object[] indices = new Object[2];
	        indices[0] = row_;
	        indices[1] = col_;
	        ArrayViewLooper.setValue(fRef, indices, (String) data, this,
		      v == null ? null : ((MWContainer) v).getFrame());
	    }
	}
    }

    /**
     * Doubles every single quote so the text can sit inside a quoted Matlab literal in an eval'd
     * assignment: it's becomes it''s, and the array grows by one char per quote.
     */
    private String quoteQuotes(String s) {
	char[] cs = s.toCharArray();
	int count = 0;
	for (int i = 0; i < cs.length; i++) {
	    if (cs[i] == '\'') {
		count++;
	    }
	}
	if (count > 0) {
	    char[] newcs = new char[cs.length + count];
	    int j = 0;
	    for (int i = 0; i < cs.length; i++) {
		newcs[j++] = cs[i];
		if (cs[i] == '\'') {
		    newcs[j++] = cs[i];
		}
	    }
	    s = new String(newcs);
	}
	return s;
    }

    // Not used.
    public void setPort(Object v, int row, int column, int width, int height){}

    public int getWidth(){
	return fWidth;
    }

    // The width follows the variable; ignored.
    public void setWidth(int width){}

    protected int getVarWidth() {
	return fVarWidth;
    }

    protected void setVarWidth(int width, ArrayView view) {
	String emptyElt = null;
	String cmd = null;

	if (fName != null) {
	    switch (fType) {
	    case 1:
		emptyElt = "{''}";  //$NON-NLS-1$
		break;
	    case 6:
	    case 7:
	    case 8:
	    case 9:
	    case 10:
	    case 11:
	    case 12:
	    case 13:
	    case 14:
	    case 15:
		emptyElt = "0"; //$NON-NLS-1$
		break;
	    }
	    if (emptyElt != null) {
		// Growing fills the new columns with emptyElt: with fVarWidth 3 and width 5 the command is
		// x(:,end+1:5) = 0; shrinking to 2 gives x(:,2+1:end) = [];.
		if (width > fVarWidth) {
		    cmd = fName + "(:,end+1:" + width + ") = " + emptyElt + ";"; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$
		}
		else if (width < fVarWidth) {
		    cmd = fName + "(:," + width + "+1:end) = [];"; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		}
	    }
	    // No command is sent when the width is unchanged or the type has no empty element;
	    // fVarWidth is updated before the eval.
	    if (cmd != null) {
		fVarWidth = width;
		ArrayViewLooper.eval( cmd, null );
	    }
	} else if (fRef != null) {
	    ArrayViewLooper.setVarWidth(fRef, width, this, ((MWContainer)view).getFrame());
	}
    }

    public int getHeight(){
	return fHeight;
    }

    // The height follows the variable; ignored.
    public void setHeight(int dim){}

    protected int getVarHeight() {
	return fVarHeight;
    }

    protected void setVarHeight(int height, ArrayView view) {
	String emptyElt = null;
	String cmd = null;

	if (fName != null) {
	    switch (fType) {
	    case 1:
		emptyElt = "{''}";  //$NON-NLS-1$
		break;
	    case 6:
	    case 7:
	    case 8:
	    case 9:
	    case 10:
	    case 11:
	    case 12:
	    case 13:
	    case 14:
	    case 15:
		emptyElt = "0"; //$NON-NLS-1$
		break;
	    }
	    if (emptyElt != null) {
		// Same rule as for width, applied to rows: from 2 rows to 4 gives x(end+1:4,:) = 0;.
		if (height > fVarHeight) {
		    cmd = fName + "(end+1:" + height + ",:) = " + emptyElt + ";"; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$
		}
		else if (height < fVarHeight) {
		    cmd = fName + "(" + height + "+1:end,:) = [];"; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		}
	    }
	    if (cmd != null) {
		fVarHeight = height;
		ArrayViewLooper.eval(cmd, null);
	    }
	} else if (fRef != null) {
	    ArrayViewLooper.setVarHeight(fRef, height, this, ((MWContainer) view).getFrame());
	}
    }

    // Shape changes go through setVarWidth()/setVarHeight(); these are ignored.
    public void addRows(int startRow, int numberRows){}
    public void addColumns(int startColumn, int numberColumns){}
    public void removeRows(int startRow, int numberRows){}
    public void removeColumns(int startColumn, int numberColumns){}

    /** Returns an error string to give to the user, or null if
     *  supported.  This gives the user an idea about why this object
     *  can't be viewed, but derived classes can get that info with
     *  getStatus().
     */
    protected static String supportedType (MLArrayRef ref) {
	String info = null;
	switch (ref.getType()) {
	case 1:
	    if (! ref.isCellStr()) {
		info = ArrayViewUtils.getResource( "status.Unsupported"); //$NON-NLS-1$
	    } else {
	      if ( ref.getN() * ref.getM() > MAX_ELEMENTS) {
	        info = ArrayViewUtils.getResource( "status.TooLarge", //$NON-NLS-1$ 
		      Integer.toString( MAX_ELEMENTS));
	      }
	    }
	// A cell array falls through into this break, so it gets only the cellstr and size checks
	// above.
	case 4:
	    break;
	case 6:
	case 7:
	case 8:
	case 9:
	case 10:
	case 11:
	case 12:
	case 13:
	case 14:
	case 15:
	    if ( ref.getN() * ref.getM() > MAX_ELEMENTS) {
	      info = ArrayViewUtils.getResource( "status.TooLarge", //$NON-NLS-1$ 
						     Integer.toString( MAX_ELEMENTS));		
	    }
	    break;
	default:
	    info = ArrayViewUtils.getResource( "status.Unsupported"); //$NON-NLS-1$
	}
	return info;
    } 

    
    // Handle a notice that we have the name and it's status wrt the current frame
    // There are two cases: we've been called by the class to set or refresh our
    // variable name, or we've been called in a looper callback.

    protected void gotStack(String stack, boolean setName) {
	// Only the first lookup, or a renamed variable, records the frame that owns the variable;
	// later calls just update the current frame.
	if (setName) {
	    //Set the stack where the variable's name was found as well as the
	    //stack on which it is seen now.
	    fStack = stack;
	} 

	fCurStack = stack;

	// fCurStack was just set from stack, so stack must not be null. A mismatch means the variable
	// lies in a frame other than the current one.
	if ( !fCurStack.equals( fStack ) ) {
             // the variable is not on the current stack
	    badStatus(STATUS_OUT_OF_SCOPE);
    	    fireDataEvent(new TableDataEvent(fWidth, fHeight));
	} else {
	    /* We are at the stack where the variable was found. */
	    
	    ArrayViewLooper.getRef( this, fName );
	}
 
	return;
    }

    /** consume the MLArrayRef from the looper built for a
     *  reference given without a name
     */
    protected void gotSharedDataCopy(MLArrayRef ref) {
        // The pending reference is consumed whatever the reply; a null reply leaves no reference
        // and an error status.
        fPendingRef = null;
        if (ref != null) {
	  fRef = ref;
	  gotRef(fRef, true, false);
	} else {
	  fRef = null;
	  badStatus(STATUS_ERROR);
	  fireDataEvent(new TableDataEvent(fWidth, fHeight));
	}
    }

    /** Handles a reference callback from the looper.  If the status
     *  is not STATUS_OK, then we have no data and we generate a
     *  DataEvent about the shape of the variable.
     */
    protected void gotRef(MLArrayRef ref, boolean isNew, boolean disposeIfInvalid) {
	// Used to report shape change only when something is viewable
	boolean noViewableDataLeft = true;

	fVarWidth = 0;
	fVarHeight = 0;

	if (ref != null) {
	    fType = ref.getType();
	    fVarWidth = ref.getN();
	    fVarHeight = ref.getM();
	    switch (fType) {
	    case 1:
		if (ref.getNDimensions() != 2) {
		    // If not 2 dimensional, we don't want to proceed.
		    badStatus(STATUS_UNSUPPORTED);
		} else {
		    int status = STATUS_OK;
		    int n = ref.getM() * ref.getN();
		    if (n == 0) {
			status = STATUS_EMPTY;
		    } else if (n > MAX_ELEMENTS) {
			status = STATUS_TOO_LARGE;
		    }
		    if (status == STATUS_OK) {
			fStatus = STATUS_OK;
			fWidth = ref.getN();
			fHeight = ref.getM();
		    } else {
			badStatus(status);
		    }
		}
		break;
	    case 4:
		// Only a single-row char array is accepted and shown as one 1x1 cell.
		if (ref.getNDimensions() != 2 
			|| ref.getM() != 1) {
		    // If not a single string, we don't want to proceed.
		    badStatus(STATUS_UNSUPPORTED);
		} else {
		    // We picked off all the bad cases.
		    fStatus = STATUS_OK;
		    fWidth = 1;
		    fHeight = 1;
		}
		break;
	    case 6:
	    case 7:
	    case 8:
	    case 9:
	    case 10:
	    case 11:
	    case 12:
	    case 13:
	    case 14:
	    case 15:
		if (ref.getNDimensions() != 2) {
		    // If not 2 dimensional, we don't want to proceed.
		    badStatus(STATUS_UNSUPPORTED);
		} else {
		    int status = STATUS_OK;
		    int n = ref.getM() * ref.getN();
		    if (n == 0) {
		     status = STATUS_EMPTY;
		    } else if (n > MAX_ELEMENTS) {
		     status = STATUS_TOO_LARGE;
		    }
		    if (status == STATUS_OK) {
		        fStatus = STATUS_OK;
			fWidth = ref.getN();
			fHeight = ref.getM();
  		    } else {
		        badStatus(status);
		    }
		}
	        break;
	    default:
		badStatus(STATUS_UNSUPPORTED);
	    }
	    
	    // Any rejected status has zeroed the shape through badStatus(), so no data is kept.
	    if (fWidth == 0 || fHeight == 0) {
		// No data to store in this object since no Matlab
		// variable shape.
		fData = null;
	    }
	    // gotData() fires the event when data is requested; otherwise it is fired below, so
	    // exactly one event follows each call.
	    if (fStatus == STATUS_OK) {
		// We want to look at the data.
		noViewableDataLeft = false;
		ArrayViewLooper.getData(this, ref,
			SUPPORTED_FORMATS[fFormat], disposeIfInvalid);
	    } else {
		// get rid of the reference when asked to
	        if (disposeIfInvalid) ref.dispose();
	    }
	} else {
	    // No variable was found for this object.
	    if (isNew) {
	    	badStatus(STATUS_UNSUPPORTED);
	    } else {
	        badStatus(STATUS_NONEXISTENT);
	    }
        }
	if (noViewableDataLeft) {
	    fireDataEvent(new TableDataEvent(fWidth, fHeight));
	}
    }
    
    protected void gotData(String data) {
	if (data != null) {
	    int length = fWidth * fHeight;
	    // The array is reused while the element count stays the same.
	    if (fData == null || fData.length != length) {
		// This should only happen the first time or if the data changes size.
		fData = new String[length];
	    }
	    switch(fType) {
	    case 1:
	        fFactor = ""; //$NON-NLS-1$
		// Every char of NEWLINE is a delimiter, so with a two-char separator empty lines are
		// skipped; tokens beyond fData.length are dropped.
		StringTokenizer st = new StringTokenizer( data, NEWLINE);
		int i = 0;
                while (st.hasMoreTokens() && i < fData.length) {
		    String s = st.nextToken();
		    // remove the trailing character
		    fData[i++] = s.substring(0, s.length() - 1);
		}
	        break;
	    case 4:
	        fFactor = ""; //$NON-NLS-1$
		st = new StringTokenizer( data, NEWLINE);
                if (st.hasMoreTokens()) {
                    fData[0] = st.nextToken();
                }
	        break;
	    case 6:
	    case 7:
	    case 8:
	    case 9:
	    case 10:
	    case 11:
	    case 12:
	    case 13:
	    case 14:
	    case 15:
		i = 0;
		boolean first = true;
		st = new StringTokenizer( data, NEWLINE);
                while (st.hasMoreTokens() && i < fData.length) {
		    String s = st.nextToken();
		    if (first) {
			// If there's a scaling factor, omit it and store it elsewhere
			if (s.endsWith("*")) { //$NON-NLS-1$
			    fFactor = s.trim();
			} else {
			    fFactor = ""; //$NON-NLS-1$
			    fData[i++] = compact( s);
			}
			first = false;
		    } else {
			fData[i++] = compact( s);
		    }
		}
		break;

	    default:
	    }
	} else {
	    // A missing reply marks cell and string variables unsupported but any other type as an
	    // error.
	    if (fType == 1) {
		badStatus(STATUS_UNSUPPORTED);
	    } else if (fType == 4) {
		badStatus(STATUS_UNSUPPORTED);
	    } else {
	        badStatus(STATUS_ERROR);
	    }
	}

	// Only fire events at the end of setting up all data
        fireDataEvent(new TableDataEvent(fWidth, fHeight));
    }

    /** Callback from ArrayViewLooper.
     */
    protected void gotInterest( int what) {

	if ( fName != null ) {
	    switch ( what ) {
	    // Integer.MIN_VALUE signals a stack change: the frame is re-read without replacing the
	    // owning stack. Other values refetch the reference unless out of scope.
	    case Integer.MIN_VALUE:
	    /* When the stack changes we need to determine whether to
	     * get the stack of our variable name.*/
		ArrayViewLooper.getStack( this, false);
		break;
	    default:
		if ( fStatus != STATUS_OUT_OF_SCOPE ) {
		    ArrayViewLooper.getRef( this, fName);
	        }
	    }
	} 
    }

    // Prepare to accept data or start getting a new variable name.
    private void refresh() {
	// A name takes priority over a pending reference, which in turn takes priority over a held
	// one.
	if (fName != null) {
	    // The stack is recorded as the variable's own when none is known yet.
	    ArrayViewLooper.getStack(this, (fCurStack == null));
	} else if (fPendingRef != null) {
	    // get a shared data copy of the pending reference
	    ArrayViewLooper.getSharedDataCopy(this, fPendingRef);
	} else if (fRef != null) {
	    // reuse the reference we already have
	    gotRef(fRef, true, false);
	} else {
	    badStatus(STATUS_NO_VARIABLE);
            fireDataEvent(new TableDataEvent(fWidth, fHeight));
	}
    }

    // Collapse runs of spaces between elements into single spaces.
    private final static String compact( String input_string ) {
	// Remove multiple spaces anywhere
	StringTokenizer st = new StringTokenizer( input_string, " " ); //$NON-NLS-1$
	int i = 0;
	String ret = input_string;
	while( st.hasMoreTokens() ) {
	    if ( i == 0 )
		ret = st.nextToken();
	    else
		ret += ( " " + st.nextToken() ); //$NON-NLS-1$
	    i++;
	}
	return ret;
    }

    /**
     * Clears the data, the factor and the displayed shape but keeps fVarWidth and fVarHeight.
     */
    private void badStatus(int statusType){
        fStatus = statusType;

	// Delete everything
	fData = null;
	fFactor = ""; //$NON-NLS-1$

	// Reset to initial state
	fWidth = 0;
	fHeight = 0;
    }

    /** get the index corresponding to given coordinates.
     *  @param row row position of the data
     *  @param col column position of the data
     *
     *  @return an index if the position is within range i.e. inside the variable  
     */
    private int getIndex(int row, int col) {
       int i = NO_INDEX;
       // Any position outside the cached shape maps to NO_INDEX, so getData() returns null there,
       // and for every cell when the status is not OK.
       if (row >= 0 && row < fHeight && col >= 0 && col < fWidth) {
          // Elements are stored column by column, as Matlab stores them: with fHeight 3, row 1 and
          // col 2 give index 2*3+1 = 7.
          i = col * fHeight + row;
       }
       return i;
    }

}
