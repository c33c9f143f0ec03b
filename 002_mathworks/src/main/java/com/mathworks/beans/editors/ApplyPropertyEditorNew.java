package com.mathworks.beans.editors;

/** A property editor that applies its edits on apply, when isAppliable says it can. */
public interface ApplyPropertyEditorNew
{
	boolean isAppliable();

	void apply();
}
