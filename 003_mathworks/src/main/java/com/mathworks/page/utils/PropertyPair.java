/*
 * Holds a set of graphics-object property names and values for one or more HGHandle targets, and
 * reads or writes them through the MATLAB function jpropeditutils. Each name maps in fTable to a
 * PropertyInfo that keeps either a single value or an array of per-object values with an
 * isMultiple flag. populate and the mtPopulate methods fill the table from MATLAB, and
 * setProperties or mtSet send it back as a flat argument list built by getInputArguments. merge
 * combines two pairs by concatenating both their values and their handles, and the eval callbacks
 * route asynchronous populate results to the listener the caller supplied.
 */
package com.mathworks.page.utils;

import com.mathworks.hg.types.HGHandle;
import com.mathworks.page.propertyeditor.PropertyChanger;

import java.util.Enumeration;
import java.util.Hashtable;

public class PropertyPair implements MLEvalListener {	
	/**
	 * Value is either one value (isMultiple false) or an Object array with one entry per object
	 * (isMultiple true).
	 */
	private class PropertyInfo  {
		/**
		 * Starts as an empty string, so an info that is never put still yields a non-null single
		 * value.
		 */
		public Object Value = "";
		public boolean isMultiple = false;
		
		public void put(Object newValue) {
			this.put(newValue, false);
		}
				
		/**
		 * When newIsMultiple is true, newValue must be an Object array or the cast below throws
		 * ClassCastException; Character values are turned into one-character Strings in both
		 * branches.
		 */
		public void put(Object newValue, boolean newIsMultiple) {
			this.isMultiple = newIsMultiple;
			if (isMultiple) {
				Object [] objectArray = (Object [ ])newValue;
				// Need to replace all characters with strings 
				// for setting into Matlab.
				for (int i = 0; i < objectArray.length; i++) {
					if (objectArray[i] instanceof Character) {
						// The caller's array is changed in place, so the converted Strings also
						// show up in the array that was passed in.
						objectArray[i] = ((Character)objectArray[i]).toString();
					}
				}
				this.Value = objectArray;
			} else {
				if (newValue instanceof Character) {
					this.Value = ((Character)newValue).toString();
				}
				else {
					this.Value = newValue;
				}
			}
		}
		
		/**
		 * Treats both sides as arrays and concatenates them, so a single value counts as a
		 * one-element array; for example "a" merged with ["b","c"] becomes ["a","b","c"] with
		 * isMultiple set true.
		 */
		public void mergeTogether(PropertyInfo value) {
			Object [] objectArray1 = this.getMultipleValue();
			Object [] objectArray2 = value.getMultipleValue();
			
			Object [] mergedArray = new Object [objectArray1.length + objectArray2.length];
			
			for (int i = 0; i < objectArray1.length; i++) {
				mergedArray[i] = objectArray1[i];
			}

			for (int i = 0; i < objectArray2.length; i++) {
				mergedArray[i + objectArray1.length] = objectArray2[i];
			}
			
			this.Value = mergedArray;
			
			this.isMultiple = true;
		}
		
		/**
		 * For a multiple value, returns the first element, or null when the array is empty;
		 * otherwise returns Value as stored.
		 */
		public Object getSingletonValue() {
			if (this.isMultiple && this.Value instanceof Object[]) {
					Object [] args = (Object [ ])this.Value;
					if (args.length > 0) {
						return args[0];
					}
					else {
						return null;
					}
			} else {
				return this.Value;
			}
		}
		
		/**
		 * Wraps a single value in a new one-element array, so callers always get an array; a
		 * multiple value is returned directly, not copied.
		 */
		public Object [] getMultipleValue() {
			if (this.isMultiple && this.Value instanceof Object[]) {
				return (Object [ ])this.Value;
			}
			else {
				Object [] oa = new Object[1];
				oa[0] = this.Value;
				return oa;
			}
		}
	};
	
	/**
	 * Command ID passed to MLEval.feval by populate and matched in evalSuccess and evalFailure to
	 * recognise the populate reply.
	 */
	protected static final int POPULATE_COMMAND = 1;
	private HGHandle [] fHandle;
	
	/**
	 * Runs mtSet once MATLAB is ready; any exception from the call is dropped, so setProperties
	 * gives no feedback on failure.
	 */
	private class SetRunnable implements Runnable {
		SetRunnable() { }
		
		public void run() {
			try {
        		mtSet();
        	}
        	catch (Exception e) {
        		// Exception ignored
        	}
		}
	};
	
	// Table that holds the PropertyInfo objects
	// values - values associated with the PropertyInfo object
	// keys - properties that reference the object properties
	private Hashtable fTable = new Hashtable(10,(float)0.75);
  
	public PropertyPair() {
		this(new HGHandle[0]);
	}
	
	public PropertyPair(HGHandle pHandle) {
		this(new HGHandle[] {pHandle});
	}
	
	public PropertyPair(HGHandle [] pHandle) {
		setHandle(pHandle);
	}
	  
	public PropertyPair(HGHandle [] pHandle, String aProperty, Object aValue) {
		setHandle(pHandle);
		put(aProperty, aValue);
	}

	/**
	 * Lengths are checked before anything is stored, so on a mismatch the exception is swallowed
	 * and the table stays empty.
	 */
	public PropertyPair(HGHandle [] pHandle, String [] aProperty, Object [] aValue) {
		setHandle(pHandle);
  		
		try {
			this.put(aProperty, aValue);
		}
		catch (Exception e) {
		}
	}
	  
	public PropertyPair(HGHandle [] pHandle, String aProperty, Object aValue, boolean isMultiple) {
		setHandle(pHandle);
		put(aProperty, aValue, isMultiple);
	}
	  
	public PropertyPair(HGHandle[] newHandles, String[] aProperty, Object[] aValue, boolean[] isMultiple) {
		setHandle(newHandles);
		
		try {
			this.put(aProperty, aValue, isMultiple);
		}
		catch (Exception e) {
		}
	}

	public HGHandle[] getHandle() { return fHandle; }
	
	public void setHandle(HGHandle newHandle) { setHandle(new HGHandle[] {newHandle}); }
	
	public void setHandle(HGHandle[] newHandle) { fHandle = newHandle; }
	
	public void clear() { 
		fTable.clear(); 
    }
      
	public boolean isEmpty() { return fTable.isEmpty(); }
	
	public Enumeration properties() {  return fTable.keys(); }
	
	protected Enumeration values() {  return fTable.elements(); }
	
	public int size() { return fTable.size(); } 
	
	/**
	 * Unlike clear, this also resets the handle list to an empty array.
	 */
	public void clearAll() {
		this.fTable.clear();
		this.setHandle(new HGHandle[0]);
	}
	
	public boolean containsProperty(String key) {
		return this.fTable.containsKey(key);
	}
	
	public void remove(String key) {
		this.fTable.remove(key);
	}
	
	/**
	 * Array is sized from size() and then filled in the table's key enumeration order, which is
	 * not insertion order.
	 */
	public String [] getPropertyList( ) {
		String [] returnValue = new String[size()];
		
		int i = 0;
		for (Enumeration e = this.properties() ; e.hasMoreElements() ;i++) {
		    returnValue[i] = e.nextElement().toString();
        }
		
		return returnValue;
	}
	
	public void populate() {
		this.populate(null, 0);
	}
	
	/**
	 * Asynchronous: the reply arrives in evalSuccess or evalFailure on this object, which then
	 * forwards the result to listener along with passbackData as the command ID.
	 */
	public void populate(MLEvalListener listener, int passbackData) {
		Object [] args = { 
			this.getPopulateCommand(),
	        HGHandle.getHandlesAsDouble(this.getHandle())
	    };

		// Asks for three outputs (names, values, multiple flags), and the clients array order
		// [listener, passbackData, this] is what evalSuccess and evalFailure index into.
		MLEval.feval("jpropeditutils", args , 3, 
				PropertyPair.POPULATE_COMMAND, this,
				new Object[] { listener, new Integer(passbackData), this }); 
	}
	
	/**
	 * Queues mtSet to run when MATLAB is ready instead of calling MATLAB directly.
	 */
	public void setProperties() {
		MLEval.whenMatlabReady( new SetRunnable() );
	}
	
    /**
     * With two stored properties the argument list is ["jsetproperties", handles, name0, value0,
     * name1, value1].
     */
    public void mtSet() throws Exception {
    	MLEval.mtFeval("jpropeditutils", getInputArguments("jsetproperties"), 0);
    }
    
	/**
	 * Synchronous version of populate: MATLAB returns names, values and a flags array that may be
	 * double (nonzero positive means multiple) or boolean.
	 */
	public void mtPopulate() throws Exception  {
		Object [] args = { 
				this.getPopulateCommand(),
		        HGHandle.getHandlesAsDouble(this.getHandle())
		    };

		Object pairData[] = (Object[])MLEval.mtFeval("jpropeditutils", args, 3); 
	
		// The table is cleared only after the MATLAB call returns, so a failing call leaves it
		// untouched, but an unrecognised flags type leaves it empty before the exception is
		// thrown.
		clear();
		
		if (pairData[2] instanceof double[]) {
			this.put((String [])pairData[0], (Object [])pairData[1], (double [ ])pairData[2]);
        } else if (pairData[2] instanceof boolean[]) {
        	this.put((String [])pairData[0], (Object [])pairData[1], (boolean [ ])pairData[2]);
        } else {
            throw new Exception();
        }
	}
	
	/**
	 * Same as mtPopulate() but passes command as a third argument to the populate call.
	 */
	public void mtPopulate(String command) throws Exception  {
		Object [] args = { 
				this.getPopulateCommand(),
		        HGHandle.getHandlesAsDouble(this.getHandle()),
		        command
		    };
		
		Object pairData[] = (Object[])MLEval.mtFeval("jpropeditutils", args, 3); 
	
		clear();
		
		if (pairData[2] instanceof double[]) {
			this.put((String [])pairData[0], (Object [])pairData[1], (double [ ])pairData[2]);
        } else if (pairData[2] instanceof boolean[]) {
        	this.put((String [])pairData[0], (Object [])pairData[1], (boolean [ ])pairData[2]);
        } else {
            throw new Exception();
        }
	}
	
	protected String getPopulateCommand() {
		return "jget";
	}
	
	public Object [] getInputArguments() { return this.getInputArguments(new Object[0]); } 
	  
	/**
	 * Layout is the extra arguments first, then the handles as doubles, then name/value pairs;
	 * with one extra argument and two properties the length is 1 + 2*2 + 1 = 6, and property i
	 * lands at indexes extra + 2i + 1 and extra + 2i + 2.
	 */
	private Object [] getInputArguments(Object [] theExtraArgs) {
		Object [] returnValue = new Object [1 + 2 * size() + theExtraArgs.length];
		
		for (int i = 0; i < theExtraArgs.length; i++) {
			returnValue[i] = theExtraArgs[i];
		}
		
		returnValue[theExtraArgs.length] = HGHandle.getHandlesAsDouble(this.getHandle());

		Enumeration props = this.properties();
		// Names and infos are paired by walking two enumerations of the same Hashtable in step, so
		// the table must not change while this runs.
		Enumeration vals = this.values();
		PropertyInfo info;
		int i = 0;
		while (props.hasMoreElements()) {
			String property = props.nextElement().toString();
			info = (PropertyInfo)vals.nextElement();
	      
			// A multiple-valued property name is wrapped in a one-element String array, which
			// keeps it apart from single-valued names in the argument list.
			if (info.isMultiple) {
				returnValue[theExtraArgs.length + (2 * (i+1)) - 1] = new String[] {property};
			} else {
				returnValue[theExtraArgs.length + (2 * (i+1)) - 1] = property;
			}
	      
			returnValue[theExtraArgs.length + (2 * (i+1))] = info.Value;
			i++;
		} 
		
		return returnValue;
	}
	
	private Object [ ] getInputArguments(Object theExtraArg) {
		return getInputArguments(new Object [] { theExtraArg });
	}
	    
	private void putPropertyInfo(String aProperty, PropertyInfo aValue) {
		this.fTable.put(aProperty, aValue);
	}
	  
	/**
	 * Only accepts a pair with the same handles in the same order; the PropertyInfo objects are
	 * stored by reference, so both pairs then share them.
	 */
	public void put(PropertyPair aPair) throws Exception {
		if (isHandlesEqual(this.getHandle(), aPair.getHandle())) {
			Enumeration props = aPair.properties();
			Enumeration vals = aPair.values();
			while (props.hasMoreElements()) {
	        	this.putPropertyInfo((String) props.nextElement(), (PropertyInfo) vals.nextElement());
			}
		}
		else {
			throw new Exception("Handles not equal");
		}
	}

	public void put(String name, Object value, boolean isMultiple) {
		PropertyInfo info = new PropertyInfo();
		info.put(value, isMultiple);
		this.putPropertyInfo(name, info);
	}
	
	public void put(String name, Object value) {
		this.put(name, value, false);
	}

	/**
	 * Each value is stored as a single value; both arrays must be non-null and of equal length.
	 */
	public void put(String[] aProperty, Object[] aValue) throws Exception {
		if (doLengthsMatch(aProperty, aValue)) {
			int len = aProperty.length;
        	for (int i = 0 ; i < len; i++) {
        		this.put(aProperty[i], aValue[i]);
        	}
		}
        else {
        	throw new Exception("Property/Value lengths do not match");
        }
	}
	
	public void put(String[] aProperty, Object[] aValue, boolean[] isMultiple) throws Exception {
		if ((aProperty.length == aValue.length) && (aProperty.length == isMultiple.length)) {
			for (int i = 0; i < aProperty.length; i++) {
				this.put(aProperty[i], aValue[i], isMultiple[i]);
			}
		}
        else {
        	throw new Exception("Property/Value/Multiple lengths do not match");
        }
	}

	/**
	 * Converts MATLAB's numeric flags to booleans, where a value above 0 means multiple; the
	 * length check is left to the boolean overload.
	 */
	public void put(String [] aName, Object [] aValue, double [] anIsMultiple) throws Exception {
		boolean [] isMultipleArray = new boolean[anIsMultiple.length];
		
		for (int i = 0; i < isMultipleArray.length; i++) {
			isMultipleArray[i] = (anIsMultiple[i] > 0); 
		}
		
		this.put(aName, aValue, isMultipleArray);
	}

	private PropertyInfo getPropInfo(String key) {
		return (PropertyInfo)this.fTable.get(key);
	}
	
	public Object getValue(String key) {
		return this.getValue(key, false);
	}
	
	/**
	 * The key must be present, since a missing key gives a null info and the call then throws
	 * NullPointerException; use containsProperty first when unsure.
	 */
	public Object getValue(String key, boolean getMultiple) {
		PropertyInfo info = this.getPropInfo(key);
		
		if (getMultiple) {
			return info.getMultipleValue();
		} else {
			return info.getSingletonValue();
		}
	}
	
	public boolean isMultiple(String key) {
		return this.getPropInfo(key).isMultiple;
	}
		
	/**
	 * No handle check is made: for example this with [h1], Color "r" merged with [h2], Color "b"
	 * ends with Color ["r","b"] (multiple) and handles [h1,h2].
	 */
	public void merge(PropertyPair pair) {
		Enumeration props = pair.properties();
		Enumeration vals = pair.values();
		
		while (props.hasMoreElements()) {
			this.mergePropertyInfo((String) props.nextElement(), (PropertyInfo) vals.nextElement());
        }
		
		HGHandle [] h1 = this.getHandle();
		HGHandle [] h2 = pair.getHandle();
		HGHandle [] merged = new HGHandle [h1.length + h2.length];
		
		for (int i = 0; i < h1.length; i++) {
			merged[i] = h1[i];
		}
		
		for (int i = 0; i < h2.length; i++) {
			merged[i + h1.length] = h2[i];
		}
		
		this.setHandle(merged);
	}
	
	/**
	 * An existing info is extended in place, which also changes any pair sharing it; a new key
	 * gets a fresh PropertyInfo built from the other pair's value and flag.
	 */
	private void mergePropertyInfo(String key, PropertyInfo info) {
		if (this.containsProperty(key)) {
			PropertyInfo pinfo = this.getPropInfo(key);
			pinfo.mergeTogether(info);
			this.putPropertyInfo(key,pinfo);
		} else {
			this.put(key, info.Value, info.isMultiple);
		}
	}
	
	/**
	 * Compares against the number of stored properties, not against another array.
	 */
	private boolean doLengthsMatch(String[] aProperty) {
		if (aProperty.length != size()) {
			return false;
		}
		else {
			return true;
		}
	}

	private boolean doLengthsMatch(Object[] aValue) {
		if (aValue.length != size()) {
			return false;
		}
		else {
			return true;
		}
	}

	/**
	 * Two null arrays count as matching; exactly one null does not.
	 */
	static private boolean doLengthsMatch(String[] aProperty, Object[] aValue) {
		// This method checks for lengths on both null arrays AND on non-null arrays.
		if ((aProperty == null) && (aValue == null)) {
			return true;
		}
		else if ((aProperty == null) || (aValue == null)) {
			return false;
		}
		else if (aProperty.length != aValue.length) {
			return false;
		}
		else {
			return true;
		}
	}
	
	static private boolean doLengthsMatch(Object[] aValue, String[] aProperty) {
		return doLengthsMatch(aProperty,aValue);
	}

	/**
	 * Identical references (including both null) are equal at once; otherwise lengths and each
	 * element's equals are compared in order, so [a,b] and [b,a] differ.
	 */
	public static boolean isHandlesEqual(HGHandle[] handle1, HGHandle[] handle2) {
		if (handle1 == handle2) return true;
		if (handle1.length != handle2.length) return false;
		
		for (int i = 0; i < handle1.length; i++) {
			if (!handle1[i].equals(handle2[i]))
				return false;
		}
		
		return true;
	}
	
	public boolean isHandlesEqual(HGHandle[] handle) {
		return PropertyPair.isHandlesEqual(this.getHandle(), handle);
	}
	
	public boolean isHandlesEqual(PropertyChanger changer) {
		return PropertyPair.isHandlesEqual(this.getHandle(), changer.getHandle());
	}

	/**
	 * These callbacks have nothing to do; only the three-argument variants below handle the
	 * populate reply.
	 */
	public void evalInitialize(int cmdID) { }
	
	public void evalFailure(int cmdID, String data) { }
	
	public void evalSuccess(int cmdID, Object data) { }
	
	/**
	 * Expects data to hold names, values and double flags; any cast or later failure is reported
	 * back through evalFailure with a fixed message.
	 */
	public void evalSuccess(int cmdID, Object data, Object[ ] clients) {
        switch (cmdID) {
        case POPULATE_COMMAND:
        	try {
        		Object [] pairData = (Object[])data;
        		this.populateAndSend((PropertyPair)clients[2], (String [])pairData[0], 
        				(Object [])pairData[1], (double[ ])pairData[2], 
        				((Integer)clients[1]).intValue(), (MLEvalListener)clients[0]);
            } catch (Exception e) {
                evalFailure(cmdID, "Could not get object property/values", clients);
            }
            break;
        }
    }

	/**
	 * Unlike mtPopulate, nothing is cleared first, so returned names replace same-named entries
	 * and other entries stay.
	 */
	private void populateAndSend(PropertyPair currentPair, String [] names, Object [] values, double [] isMultiple,
			int ID, MLEvalListener sendTo) throws Exception {
		currentPair.put(names, values, isMultiple);
		sendTo.evalSuccess(ID, currentPair);    
	}
    
    /**
     * Forwards the failure to the listener from clients[0] under the caller's passback ID; any
     * error while doing so is dropped.
     */
    public void evalFailure(int cmdID, String data, Object [] clients) {
    	switch (cmdID) {
        case POPULATE_COMMAND:
        	try {
        		MLEvalListener runObject = (MLEvalListener)clients[0];
        		runObject.evalFailure(((Integer)clients[1]).intValue(), data);
            } catch (Exception e) {
                
            }
            break;
        }
    }

}
