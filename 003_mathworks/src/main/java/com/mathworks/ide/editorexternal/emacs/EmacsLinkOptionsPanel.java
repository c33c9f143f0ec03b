package com.mathworks.ide.editorexternal.emacs;

import com.mathworks.services.Prefs;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * The user configuration panel for EmacsLink. Contains text fields for
 * user's EmacsLink options such as communication port number, communication
 * timeout, and emacs path.
 *
 */
public class EmacsLinkOptionsPanel extends JPanel {
    JTextField fPortField;
    JTextField fTimeoutField;
    JTextField fPathField;
	private static EmacsLinkOptionsPanel sOptionsPanel = null;
    
    /**
     * Constructs and returns a new text field.
     *
     * @param label           The label's text.
     * @param columns         The number of columns for the text box.
     * @param layout          The layout manager.
     * @param constraints     Gridbag constraints.
     * @return JTextField     The new JTextField.
     **/
    private JTextField makeOptionField(String label, int columns, GridBagLayout layout,
									   GridBagConstraints constraints) {
        JLabel thisLabel;
        JTextField thisField;

        constraints.anchor = GridBagConstraints.EAST;
        constraints.gridx = 0;
        constraints.gridwidth = 1;
        constraints.insets = new Insets(3, 3, 3, 3);
        thisLabel = new JLabel(label);
		layout.setConstraints(thisLabel, constraints);
        add(thisLabel);

        thisField = new JTextField("", columns);
        constraints.gridx = 1;
        constraints.gridwidth = GridBagConstraints.REMAINDER;
        layout.setConstraints(thisField, constraints);
        add(thisField);

        return thisField;
    }

    /**
     * Creates a new EmacsLinkOptionsPanel instance.
     */
    private EmacsLinkOptionsPanel() {
        GridBagLayout layout = new GridBagLayout();
        GridBagConstraints constraints = new GridBagConstraints();

        setLayout(layout);

        // Set up options.
        fPortField = makeOptionField("Port:", 20, layout, constraints);
        fTimeoutField = makeOptionField("Timeout:", 20, layout, constraints);
        fPathField = makeOptionField("Emacs path:", 20, layout, constraints);
    }

	/**
	 * Updates the preferences panels and returns it.
	 */
    public static JPanel createPrefsPanel() {
		if (sOptionsPanel == null) {
			sOptionsPanel = new EmacsLinkOptionsPanel();
		}
        String nPort = new Integer(Prefs.getIntegerPref("EmacsLinkPort", 5600)).toString();
        sOptionsPanel.fPortField.setText(nPort);
        String nTimeout =
            new Integer(Prefs.getIntegerPref("EmacsLinkTimeout",
                                             30)).toString();
        sOptionsPanel.fTimeoutField.setText(nTimeout);
        sOptionsPanel.fPathField.setText(Prefs.getStringPref("EmacsLinkPath",
                                                 Emacs.PREF_PATH_DEFAULT_VALUE));
        return sOptionsPanel;
    }

	/**
	 * Takes the contents of the panels and updates the preferences variables.
	 * If apply == false, just discard.
	 */
	public static void commitPrefsChanges(boolean apply) {
		if( apply ) {
    		int nPort = 5600;
    		try {
    			nPort = Integer.valueOf(sOptionsPanel.fPortField.getText()).intValue();
    		} catch(NumberFormatException e) {}        // Don't care.
    		if (nPort < 0) nPort = 5600;
    
    		Prefs.setIntegerPref("EmacsLinkPort", nPort);
    
    		int nTimeout = 30;
    		try {
    			nTimeout = Integer.valueOf(sOptionsPanel.fTimeoutField.getText()).intValue();
    		} catch(NumberFormatException e) {}        // Don't care.
    		if (nTimeout < 0) nTimeout = 30;
            
    		Prefs.setIntegerPref("EmacsLinkTimeout", nTimeout);
    
    		Prefs.setStringPref("EmacsLinkPath", sOptionsPanel.fPathField.getText());
		}
	}
}
