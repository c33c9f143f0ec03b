/*
 * Builds a modal alert that asks how to change or extend the MATLAB path, offering three mutually
 * exclusive options in a titled group box. The constructor stacks the three checkboxes in a group
 * box, wraps it in a padded panel and hands that panel to an MWAlert. Callers may disable options,
 * show the alert with setVisible, then read getReply for the button pressed and getSelection for
 * the chosen option.
 */
package com.mathworks.ide.widgets;

import com.mathworks.mwt.MWCheckbox;
import com.mathworks.mwt.MWExclusiveGroup;
import com.mathworks.mwt.MWGroupbox;
import com.mathworks.mwt.MWPanel;
import com.mathworks.mwt.dialog.MWAlert;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.Insets;
import java.util.ResourceBundle;

/**
 * Alert dialog offering choices for changing or extending the MATLAB path.
 */
public class MatlabPathDialog {

	/**
	 * These values are what getSelection returns; they are not reply codes from the alert.
	 */
	public static int CHOICE_CHANGEPATH = 1;
	public static int CHOICE_ADDPATHTOP = 2;
	public static int CHOICE_ADDPATHBOTTOM = 3;

	private PathChangeGroupbox fGroupbox;

	/**
	 * The shared group makes the three checkboxes behave as radio buttons, with the change-path
	 * option selected at first.
	 */
	private MWExclusiveGroup fOptionsExclusive = new MWExclusiveGroup();
	private MWCheckbox fChangePath =
		new MWCheckbox(
				sRes.getString("msg.CantFindFileOpt1"),
			true,
			fOptionsExclusive);
	private MWCheckbox fAddTop =
		new MWCheckbox(
			sRes.getString("msg.CantFindFileOpt2"),
			false,
			fOptionsExclusive);
	private MWCheckbox fAddBottom =
		new MWCheckbox(
			sRes.getString("msg.CantFindFileOpt3"),
			false,
			fOptionsExclusive);
	private MWAlert fAlert;
	private MWPanel fPanel;

	/**
	 * Being static, this bundle is loaded with the class, so the instance field initializers above
	 * can already read their labels from it.
	 */
	private static ResourceBundle sRes =
		ResourceBundle.getBundle("com.mathworks.ide.widgets.resources.RES_Widgets");

	private static class PathChangeGroupbox extends MWGroupbox {
		private MatlabPathDialog owner;

		PathChangeGroupbox(MatlabPathDialog theOwner, String theTitle, int theAlign) {
			super(theTitle, theAlign);
			owner = theOwner;
			owner = theOwner;
		}

		public Dimension getPreferredSize() {
			Dimension theSize = super.getPreferredSize();
			Font font = getFont();
			int width = super.getPreferredSize().width;

			if (font != null) {
				int newWidth = width;
				// The label is read through the owner, whose fGroupbox refers to this same box
				// once the dialog constructor has assigned it.
				if (owner.fGroupbox.getLabel() != null) {
					FontMetrics fm = this.getFontMetrics(font);
					if (fm != null) {
						// Adds the width of "WW" as slack so the title is not clipped; the default
						// width is kept whenever it is already wider.
						newWidth = fm.stringWidth(owner.fGroupbox.getLabel() + "WW");
					}
				}
				if (newWidth > width) {
					theSize.setSize(newWidth, theSize.height);
				}
			}

			return theSize;
		}

	}

	/**
	 * Prompt for new location selection.
	 */
	public MatlabPathDialog(Frame theFrame, String theMessage1, String theMessage2, String theMessage3) {
		fGroupbox = new PathChangeGroupbox(this, theMessage3, 0);
		fGroupbox.setLayout(new GridLayout(3, 1, 5, 10));
		fGroupbox.add(fChangePath);
		fGroupbox.add(fAddTop);
		fGroupbox.add(fAddBottom);

		fPanel = new MWPanel(new BorderLayout());
		fPanel.setInsets(new Insets(10, 0, 0, 0));

		fPanel.add(fGroupbox, BorderLayout.CENTER);

		fAlert =
			new MWAlert(
				theFrame,
				theMessage1,
				theMessage2,
				2,
				null,
				"/com/mathworks/mwt/dialog/resources/alerticon.gif",
				fPanel);
	}

	public void setVisible(boolean theVisibility) {
		fAlert.setVisible(theVisibility);
	}

	public int getReply() {
		return fAlert.getReply();
	}

	public int getSelection() {
		// Change-path is the fallback whenever neither add option is checked, including when every
		// box is unchecked.
		int theSelection = CHOICE_CHANGEPATH;

		if (fAddTop.getState()) {
			theSelection = CHOICE_ADDPATHTOP;
		} else if (fAddBottom.getState()) {
			theSelection = CHOICE_ADDPATHBOTTOM;
		}

		return theSelection;
	}

	public void enableChangeCurrentPath(boolean enabled) {
		fChangePath.setEnabled(enabled);
	}

	public void enableAddPathTop(boolean enabled) {
		fAddTop.setEnabled(enabled);
	}

	public void enableAddPathBottom(boolean enabled) {
		fAddBottom.setEnabled(enabled);
	}
}
