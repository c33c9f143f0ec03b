package com.mathworks.beans.event;

import java.util.EventObject;

/** Tells that the numeric data of the source changed to a new value. */
public class DataEvent extends EventObject
{
	private double fData;

	public DataEvent(Object source, double data)
	{
		super(source);
		fData = data;
	}

	public double getData()
	{
		return fData;
	}
}
