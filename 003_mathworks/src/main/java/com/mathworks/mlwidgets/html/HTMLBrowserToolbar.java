/*
 * Builds a browser toolbar for an HTMLRenderer. Its image buttons post back, forward, reload and
 * optionally home command ids to the command center, followed by a spacer, a labelled find field
 * and a Go button. An action from either the field or Go runs a find on the renderer with the
 * field's text. Labels come from a resource bundle and icons from a resource directory, and
 * callers can add or remove their own buttons later.
 */
package com.mathworks.mlwidgets.html;

import com.mathworks.mwt.MWButton;
import com.mathworks.mwt.MWLabel;
import com.mathworks.mwt.MWTextField;
import com.mathworks.mwt.MWToolbar;
import com.mathworks.mwt.command.MWCommandCenter;
import com.mathworks.mwt.text.MWTextViewListener;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusListener;
import java.util.ResourceBundle;

/**
 * Toolbar of an HTMLRenderer: back, forward, reload, an optional home button, and a "find in
 * page" field. The buttons send their commands through the given command center.
 */
public class HTMLBrowserToolbar extends MWToolbar {

	private static final String RESDIR = "com.mathworks.mlwidgets.html.resources.";
	/**
	 * Loaded once when the class initializes, so a missing bundle fails at that point, and a
	 * missing key fails in the constructor with a MissingResourceException.
	 */
	private static final ResourceBundle sRes = ResourceBundle.getBundle(RESDIR + "RES_HTMLRenderer");
	private static final String IMAGEDIR = "/com/mathworks/mlwidgets/html/resources/";

	private HTMLRenderer fRenderer;
	private FindField fFindField;

	public HTMLBrowserToolbar(HTMLRenderer renderer, MWCommandCenter center) {
		// This form has no home button; the null tool tip is never used because showHome is false.
		this(renderer, center, false, null);
	}

	public HTMLBrowserToolbar(HTMLRenderer renderer, MWCommandCenter center, boolean showHome, String homeToolTip) {
		super(center);
		fRenderer = renderer;

		addImageButton(IMAGEDIR + "backarrow.gif", HTMLCommands.GO_BACK, sRes.getString("toolbar.back"), center);
		addImageButton(IMAGEDIR + "forwardarrow.gif", HTMLCommands.GO_FORWARD, sRes.getString("toolbar.forward"), center);
		addImageButton(IMAGEDIR + "reload.gif", HTMLCommands.RELOAD, sRes.getString("toolbar.reload"), center);
		if (showHome)
			addImageButton(IMAGEDIR + "home.gif", HTMLCommands.HOME, homeToolTip, center);
		addSpacer();

		addComponent(new MWLabel(sRes.getString("toolbar.find_in_page")));
		fFindField = new FindField();
		// The field and the Go button each get their own FindListener, and both read the field's
		// current text when they fire.
		fFindField.addActionListener(new FindListener());
		addComponent(fFindField);
		MWButton go = new MWButton(sRes.getString("toolbar.go"));
		go.addActionListener(new FindListener());
		addComponent(go);
	}

	public FindField getFindField() {
		return fFindField;
	}

	public MWButton addCustomButton(String iconName, int commandId, String toolTip, MWCommandCenter center) {
		return addImageButton(iconName, commandId, toolTip, center);
	}

	public void addCustomButton(MWButton button) {
		addComponent(button);
		// validate re-lays out the toolbar so that an added or removed button shows at once.
		validate();
	}

	public void removeCustomButton(MWButton button) {
		remove(button);
		validate();
	}

	public void addFocusListenerToFindInPage(FocusListener listener) {
		fFindField.addFocusListener(listener);
	}

	public void addTextViewListener(MWTextViewListener listener) {
		fFindField.getView().addTextViewListener(listener);
	}

	private class FindListener implements ActionListener {
		public void actionPerformed(ActionEvent e) {
			String text = fFindField.getText();
			// Empty text is ignored rather than sent to the renderer.
			if (text.length() > 0)
				fRenderer.doFind(text, true);
		}
	}

	/**
	 * The "find in page" field, with the editing commands of its text view.
	 */
	public static class FindField extends MWTextField {
		FindField() {
			// An empty field 15 columns wide.
			super("", 15);
		}

		/**
		 * copy, cut and paste forward to the field's text view.
		 */
		public void copy() {
			getView().copy();
		}

		public void cut() {
			getView().cut();
		}

		public void paste() {
			getView().paste();
		}
	}
}
