/*
 * Implemented by objects that take a DataEvent carrying a new numeric value.
 */
package com.mathworks.beans.event;

import java.util.EventListener;

public interface DataListener extends EventListener
{
	void dataChanged(DataEvent e);
}
