package com.mathworks.toolbox.instrument;

import com.mathworks.jmi.AutoConvertStringToMatlabChar;

/**
* The IniPinEvent is for MATLAB event data for a Pin event.
*/
public class IniPinEvent extends IniEventDataField implements AutoConvertStringToMatlabChar {
	public double AbsTime[][];
	public String Pin;
	public String PinValue;
	
    /**
     * Pin and PinValue receive the bus and data strings from IniEvent's four-argument constructor.
     */
    public IniPinEvent(double theTime[][], String thePin, String thePinValue) {
    	AbsTime = theTime;
    	Pin = thePin;
    	PinValue = thePinValue;
    }

}
