/*
 * Callback that PrefsDialog calls on each tree selection, with that row's panel (or null) and its
 * label text.
 */
package com.mathworks.ide.prefs;

public interface PrefsListener
{
	public abstract void PrefSelected(Object o, String prefName);
}
