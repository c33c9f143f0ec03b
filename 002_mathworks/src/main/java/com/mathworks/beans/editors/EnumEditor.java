package com.mathworks.beans.editors;

import com.mathworks.beans.EnumPair;

/**
 * The editor of an enumerated property: the EnumPair array attached to the property descriptor
 * under "EnumTags" names the values. The text of a value is the name of its pair; a boolean
 * property keeps Boolean values (a pair value of 0 is false).
 */
public class EnumEditor extends MWPropertyEditorSupport implements EnhancedPropertyEditor
{
	/** The descriptor key of the EnumPair array. */
	public static final String ENUM_KEY = "EnumTags";

	private EnumPair[] fPairs;

	public EnumEditor()
	{
		super();
	}

	public String[] getTags()
	{
		if (fPairs == null)
			return null;
		String[] tags = new String[fPairs.length];
		for (int i = 0; i < fPairs.length; i++)
			tags[i] = fPairs[i].getName();
		return tags;
	}

	public String getAsText()
	{
		Object value = getValue();
		if (fPairs != null && value != null) {
			for (int i = 0; i < fPairs.length; i++) {
				if (valueOf(fPairs[i], value).equals(value))
					return fPairs[i].getName();
			}
		}
		return (value == null) ? "" : value.toString();
	}

	public void setAsText(String text)
	{
		if (fPairs != null) {
			for (int i = 0; i < fPairs.length; i++) {
				if (fPairs[i].getName().equals(text)) {
					setValue(valueOf(fPairs[i], getValue()));
					return;
				}
			}
		}
		throw new IllegalArgumentException(text);
	}

	/** The value of the pair, of the same kind as the property's current value. */
	private static Object valueOf(EnumPair pair, Object current)
	{
		if (current instanceof Boolean)
			return Boolean.valueOf(pair.getValue() != 0);
		return new Integer(pair.getValue());
	}

	public boolean hasAttachedData()
	{
		return true;
	}

	public String getDataKey()
	{
		return ENUM_KEY;
	}

	public void setData(Object data)
	{
		if (data instanceof EnumPair[])
			fPairs = (EnumPair[])data;
	}
}
