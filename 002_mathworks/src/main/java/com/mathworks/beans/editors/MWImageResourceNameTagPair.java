package com.mathworks.beans.editors;

/** A named image for MWImageResourceEditor: the tag shown to the user and the resource name. */
public class MWImageResourceNameTagPair
{
	private String fTag;
	private String fResourceName;

	public MWImageResourceNameTagPair(String tag, String resourceName)
	{
		fTag = tag;
		fResourceName = resourceName;
	}

	public String getTag()
	{
		return fTag;
	}

	public String getResourceName()
	{
		return fResourceName;
	}
}
