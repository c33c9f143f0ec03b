package com.mathworks.jmi.bean;

/** One bean event queued for the engine, as passed to EventCallback.executeCallback. */
public class CallbackData
{
	public Object source;
	public int type;
	public int cbNum;
	public Object data;

	public CallbackData(Object source, int type, int cbNum, Object data)
	{
		this.source = source;
		this.type = type;
		this.cbNum = cbNum;
		this.data = data;
	}
}
