package com.mathworks.ide.layout.lowidgets;

import com.mathworks.mwt.MWContainer;
import com.mathworks.mwt.MWPanel;

import java.awt.Component;
import java.awt.Container;

/**
 * A transparent, absolutely positioned tab page whose label is mirrored to the tab shown by its
 * owner.
 */
public class LOTabLayer extends MWPanel {

	private SubpanelOwner fOwner;
	private int fPanelID;

	public LOTabLayer(final SubpanelOwner owner, final String label) {
		super();
		fOwner = owner;
		setName(label);
		setLayout(null);
		setOpaque(false);
	}

	/**
	 * <p>
	 * Part of constructor for use by MWTabPanel <br>
	 * Keeps track of the panel's corresponding ID in it
	 * </p>
	 */
	protected final void setPanelID(final int id) {
		// fPanelID stays 0 until this is called, so a setLabel made earlier renames the owner's
		// panel 0.
		fPanelID = id;
	}

	/**
	 * Set the label for this panel
	 */
	public void setLabel(final String label) {
		setName(label);
		// fOwner is stored unchecked by the constructor; a null owner makes this throw.
		fOwner.changePanelName(fPanelID, label);
	}

	/**
	 * Return the label for this panel
	 */
	public final String getLabel() {
		return getName();
	}
}
