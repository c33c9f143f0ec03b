package com.mathworks.toolbox.instrument;

import com.mathworks.jmi.AutoConvertStringToMatlabChar;

/**
 * The PinStatusStruct class is the engine structure of the serial port pin states, each
 * "on" or "off".
 */
public class PinStatusStruct implements AutoConvertStringToMatlabChar {
	public String CarrierDetect = "off";
	public String ClearToSend = "off";
	public String DataSetReady = "off";
	public String RingIndicator = "off";

	public final void setCarrierDetect(String value) {
		CarrierDetect = value;
	}

	public final void setClearToSend(String value) {
		ClearToSend = value;
	}

	public final void setDataSetReady(String value) {
		DataSetReady = value;
	}

	public final void setRingIndicator(String value) {
		RingIndicator = value;
	}
}
