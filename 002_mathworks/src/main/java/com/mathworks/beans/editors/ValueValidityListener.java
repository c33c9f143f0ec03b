/*
 * Receives a ValueValidityEvent each time a source's value validity changes.
 */
package com.mathworks.beans.editors;

import java.util.EventListener;

public interface ValueValidityListener extends EventListener
{
	void valueValidityChanged(ValueValidityEvent e);
}
