package com.mathworks.toolbox.instrument;

/**
* The IniStandardEvent class is used for MATLAB event data from
* event types that do not contain special assosiated information and
* they only contain MATLAB event structure data for Type and Time.
*/
public class IniStandardEvent extends IniEventDataField{
    /**
     * The time array is stored by reference; this is the only data field.
     */
    public double AbsTime[][];
    
    public IniStandardEvent(double theTime[][]){
    	AbsTime = theTime;
    }
    
}
