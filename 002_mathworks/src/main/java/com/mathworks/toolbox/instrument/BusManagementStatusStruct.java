package com.mathworks.toolbox.instrument;

import com.mathworks.jmi.AutoConvertStringToMatlabChar;

/**
 * The BusManagementStatusStruct class is the engine structure of the GPIB bus management line
 * states, each "on" or "off".
 */
public class BusManagementStatusStruct implements AutoConvertStringToMatlabChar {
	public String Attention = "off";
	public String EndOrIdentify = "off";
	public String InterfaceClear = "off";
	public String RemoteEnable = "off";
	public String ServiceRequest = "off";

	public final void setAttention(String value) {
		Attention = value;
	}

	public final void setEndOrIdentify(String value) {
		EndOrIdentify = value;
	}

	public final void setInterfaceClear(String value) {
		InterfaceClear = value;
	}

	public final void setRemoteEnable(String value) {
		RemoteEnable = value;
	}

	public final void setServiceRequest(String value) {
		ServiceRequest = value;
	}
}
