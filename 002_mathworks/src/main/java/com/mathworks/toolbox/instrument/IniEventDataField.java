package com.mathworks.toolbox.instrument;

/**
 * IniEventDataField is the base of the event data classes held in the Data field of an IniEvent.
 */
public abstract class IniEventDataField {
}
