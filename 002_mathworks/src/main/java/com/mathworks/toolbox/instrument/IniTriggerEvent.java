/*
 * Builds trigger event data for MATLAB by storing the event time and turning a trigger line index
 * into its name from a fixed ten-entry table.
 */
package com.mathworks.toolbox.instrument;

import com.mathworks.jmi.AutoConvertStringToMatlabChar;

/**
* The IniTriggerEvent class is used for MATLAB event data from
* a trigger event.
*/
public class IniTriggerEvent extends IniEventDataField implements AutoConvertStringToMatlabChar {
	private static final String triggers[] = { "TTL0", "TTL1",
    	                                       "TTL2", "TTL3",
    	                                       "TTL4", "TTL5",
    	                                       "TTL6", "TTL7",
    	                                       "ECL0", "ECL1"
    	                                     };
    public double AbsTime[][];
	public String TriggerLine;

	public IniTriggerEvent(int theTriggerLine, double theTime[][]) {
		AbsTime = theTime;
		// Index 0 gives TTL0 and index 9 gives ECL1; any other index throws
		// ArrayIndexOutOfBoundsException.
		TriggerLine = triggers[theTriggerLine];
    }
    
}
