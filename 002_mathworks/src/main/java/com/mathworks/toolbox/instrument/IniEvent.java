package com.mathworks.toolbox.instrument;

import com.mathworks.jmi.AutoConvertStringToMatlabChar;

/**
* The IniEvent class is used to construct MATLAB event structures.
* This class can have multiple constructors depending on the type of
* event that is being sent to MATLAB.
*/
public class IniEvent implements AutoConvertStringToMatlabChar {
	/**
	 * The concrete class of Data depends only on which constructor was used.
	 */
	public String Type;
	public IniEventDataField Data;
	
	public IniEvent(String theType, double theTime[][]) {
		Type = theType;
		Data = new IniStandardEvent(theTime);
	}
	
    public IniEvent(String theType, double theTime[][], String theMessage) {
    	Type = theType;
    	Data = new IniErrorEvent(theTime, theMessage);
    }
    
    public IniEvent(String theType, double theTime[][], String theBus, String theData) {
    	Type = theType;
    	Data = new IniPinEvent(theTime, theBus, theData);
    }
    
    /**
     * theTriggerType indexes IniTriggerEvent's name table, so it must lie in 0 to 9.
     */
    public IniEvent(String theType, int theTriggerType, double theTime[][]) {
    	Type = theType;
    	Data = new IniTriggerEvent(theTriggerType,theTime);
    }
}
