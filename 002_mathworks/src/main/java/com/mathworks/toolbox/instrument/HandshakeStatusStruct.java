package com.mathworks.toolbox.instrument;

import com.mathworks.jmi.AutoConvertStringToMatlabChar;

/**
 * The HandshakeStatusStruct class is the engine structure of the GPIB handshake line states,
 * each "on" or "off".
 */
public class HandshakeStatusStruct implements AutoConvertStringToMatlabChar {
	public String DataValid = "off";
	public String NotDataAccepted = "off";
	public String NotReadyForData = "off";

	public final void setDataValid(String value) {
		DataValid = value;
	}

	public final void setNotDataAccepted(String value) {
		NotDataAccepted = value;
	}

	public final void setNotReadyForData(String value) {
		NotReadyForData = value;
	}
}
