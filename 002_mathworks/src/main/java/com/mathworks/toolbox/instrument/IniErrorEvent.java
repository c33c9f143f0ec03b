package com.mathworks.toolbox.instrument;

import com.mathworks.jmi.AutoConvertStringToMatlabChar;

/**
* The IniErrorEvent class is used for MATLAB event data from a
* message base error event.
*/
public class IniErrorEvent extends IniEventDataField implements AutoConvertStringToMatlabChar {
	/**
	 * The time array is stored by reference, not copied.
	 */
	public double AbsTime[][];
	public String Message;

	public IniErrorEvent(double theTime[][], String theMessage) {
		AbsTime = theTime;
		Message = theMessage;
	}

}
