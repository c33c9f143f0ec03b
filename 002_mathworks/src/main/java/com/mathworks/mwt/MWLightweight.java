package com.mathworks.mwt;

/**
 * Interface implemented by MWT lightweight components.
 */
public interface MWLightweight {

	/**
	 * Set whether the lightweight component is opaque.  Note that a lightweight 
	 * needs to take control of the bounding rectangle or make some attempt to
	 * draw the background.
	 * @param isOpaque If true, the bounding rectangle of this lightweight
	 * 		will be filled with the background color immediatly prior
	 * 		to calling the <code>paint(Graphics g)</code> method.
	 */
	public void setOpaque(boolean isOpaque);

	/**
	 * Indicates if the lightweight component is opaque.
	 *
	 * @see MWLightweight#setOpaque
	 *
	 * @return The current opaque setting.
	 */
	public boolean isOpaque();
}
