package com.mathworks.mwt;

import com.mathworks.mwt.command.MWCommandCenter;

import java.awt.Dimension;
import java.awt.Rectangle;

/**
 * MWCloseBox displays an icon indicating that the panel it's on has
 * "close box" functionality, ala SDI apps.
 *
 * @see MWButton
 */
public class MWCloseBox extends MWPanel {

	private static final String ICON_NAME = "/com/mathworks/mwt/resources/closebox.gif";
	private static final int PREF_HEIGHT = 24;
   
	private MWButton fButton;
   
	/**
	 * Constructs a close box.
	 *
	 * @param commandCenter The command center.
	 * @param commandID The command id.
	 * @param toolTip The toolTip.
	 */
	public MWCloseBox(MWCommandCenter commandCenter, int commandID, String toolTip) {
		// With no layout manager, doLayout positions the button itself.
		setLayout(null);

		fButton = new MWButton(new MWImageResource(ICON_NAME));
		commandCenter.addCommandSource(fButton, commandID);

		if (toolTip != null) {
			// The tool tip region is the button's bounds moved to the origin, which puts it in the
			// button's own coordinates.
			Rectangle rc = fButton.getBounds();
			rc.y = 0;
			rc.x = 0;
			new MWToolTip(fButton, toolTip, rc);
		}

		add(fButton);
	}
  
	/**
	 * Constructs a close box.
	 *
	 * @param commandCenter The command center.
	 * @param toolTip The toolTip.
	 */
	public MWCloseBox(MWCommandCenter commandCenter, String toolTip) {
		// -103 is the close command id
		this(commandCenter, -103, toolTip);
	}

	/**
	 * Constructs a close box.
	 *
	 * @param commandCenter The command center.
	 * @param commandID The command id.
	 */
	public MWCloseBox(MWCommandCenter commandCenter, int commandID) {
		this(commandCenter, commandID, null);
	}

	/**
	 * Constructs a close box.
	 *
	 * @param commandCenter The command center.
	 */
	public MWCloseBox(MWCommandCenter commandCenter) {
		this(commandCenter, -103);
	}

	/**
	 * Sets whether the close box button has focus behavior.
	 *
	 * @param setIt true if you want to give the button focus behavior.
	 */
	public void setFocusBehavior(boolean setIt) {
		fButton.setFocusBehavior(setIt);
	}

	/**
	 * @see java.awt.Component#doLayout
	 */
	public void doLayout() {
		Dimension pref = fButton.getPreferredSize();
		Dimension size = getSize();

		// Centers the button in the panel. For example, a 30x30 panel with a 16x16 button places
		// it at (7,7). A panel smaller than the button gives negative offsets, so the button
		// overhangs evenly on both sides.
		int x = (size.width - pref.width) / 2;
		int y = (size.height - pref.height) / 2;

		fButton.setLocation(x, y);
		fButton.setSize(fButton.getPreferredSize());
	} 

	/**
	 * @see java.awt.Component#getPreferredSize
	 */
	public Dimension getPreferredSize() {
		// The preferred size is exactly the button's size; PREF_HEIGHT plays no part in it.
		return fButton.getPreferredSize();
	}
}
