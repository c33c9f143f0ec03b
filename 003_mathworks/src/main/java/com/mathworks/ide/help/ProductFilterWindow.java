/*
 * Runs the product filter as a dialog, keeping at most one instance in a static field. invoke
 * builds the dialog only when none is held or the held one is hidden. The constructor seeds a
 * ProductFilterPanel from a temporary product list, centres the dialog on the frame and shows it.
 * OK saves the panel's checks to preferences before closing, Cancel closes without saving, and
 * every close clears the static field so the next invoke builds afresh.
 */
package com.mathworks.ide.help;

import com.mathworks.mwt.MWButton;
import com.mathworks.mwt.MWFrame;
import com.mathworks.mwt.MWGroupbox;
import com.mathworks.mwt.MWLabel;
import com.mathworks.mwt.MWPanel;
import com.mathworks.mwt.dialog.MWDialog;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.FlowLayout;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;
import java.util.Vector;

/**
 * The ProductFilterWindow is a dialog holding a list of checkbox/product name pairs. 
 * The user selects the check boxes in order 
 * to filter the help browser output that is displayed.
 */
public class ProductFilterWindow extends MWDialog {

	private static ProductFilterWindow sProductFilterWindow = null;

	
	private ProductFilterWindow(MWFrame frame, String docRoot, boolean modal) {
		super(frame, HelpBrowser.sRes.getString("filter.title"), modal);

		// The panel field is initialised before this constructor body runs, so it already exists
		// when seeded here even though it is declared further down.
		Vector tPrePopList = HelpProductList.buildTempProductList(docRoot);
		fProductFilterPanel.seedProductFilterPanel(tPrePopList, docRoot);
		this.fProductFilterPanel.setName("Product Filter Panel");

		MWGroupbox labeledPanel = new MWGroupbox();
		labeledPanel.setMargins(new Insets(5, 5, 5, 5));
		labeledPanel.setLayout(new BorderLayout(5, 5));
		labeledPanel.add(this.fProductFilterPanel, BorderLayout.CENTER);
		MWLabel swLabel = new MWLabel(HelpBrowser.sRes.getString("filter.select_text"));
		swLabel.setName("Select Products Label");
		labeledPanel.add(swLabel, BorderLayout.NORTH);
		
		MWPanel mpanel = new MWPanel(new BorderLayout());

		mpanel.setInsets(new Insets(5, 5, 0, 5));
		mpanel.add(labeledPanel, BorderLayout.CENTER);

        MWPanel buttonPanel = new MWPanel(new FlowLayout(FlowLayout.RIGHT));

        ButtonActionListener buttonListener =  new ButtonActionListener();

        MWButton okButton = new MWButton(HelpBrowser.sRes.getString("filter.ok"));
        okButton.setName("OK");
        okButton.setActionCommand("OK");
        okButton.addActionListener(buttonListener);
        buttonPanel.add(okButton);

        MWButton cancelButton = new MWButton(HelpBrowser.sRes.getString("filter.cancel"));
        cancelButton.setName("Cancel");
        cancelButton.setActionCommand("Cancel");
        cancelButton.addActionListener(buttonListener);
        buttonPanel.add(cancelButton);

        MWButton helpButton = new MWButton(HelpBrowser.sRes.getString("filter.help"));
        helpButton.setName("Help");
        helpButton.setActionCommand("Help");

        helpButton.addActionListener(buttonListener);
        buttonPanel.add(helpButton);

        mpanel.add(buttonPanel, BorderLayout.SOUTH);
        this.add(mpanel, BorderLayout.CENTER);

        pack();
        Rectangle r = frame.getBounds();
        // The dialog is centred horizontally on the frame and placed a third of the way down,
        // never left of or above zero; a frame at x=100 of width 800 with a dialog 300 wide gives
        // x=350.
        r.x = Math.max(0, r.x + r.width / 2 - getPreferredSize().width / 2);
        r.y = Math.max(0, r.y + r.height / 3 - getPreferredSize().height / 2);
        setBounds(r.x, r.y, getPreferredSize().width, getPreferredSize().height);
		this.setName("Product Filter Dialog");

        setVisible(true);
    }


	private ProductFilterPanel fProductFilterPanel = new ProductFilterPanel(false);

	
    private class ButtonActionListener implements ActionListener {
        public void actionPerformed(ActionEvent e) {
            String command = e.getActionCommand();
            if (command.equals("OK")) {
				// Preferences are saved before closing, since the panel holding the checks is
				// disposed along with the dialog.
				fProductFilterPanel.savePrefs();
				closeTheWindow();
            } else if (command.equals("Cancel")) {
				closeTheWindow();
            } else if (command.equals("Help")) {
				HelpBrowser.getHelpBrowser().displayTopic(null, "matlab_env","matlabenvironment_productfilter",null);
            }

        }
    }


	private void closeTheWindow() {
		setVisible(false);
		dispose();
		// Clearing the static lets the next invoke build a new dialog instead of finding a
		// disposed one.
		sProductFilterWindow = null;
	}


	public void windowClosing(WindowEvent evt) {
		closeTheWindow();
	}


	public static void invoke(MWFrame frame, String docRoot) {
		invoke(frame, docRoot, false);
	}


	public static void invoke(MWFrame frame) {
		invoke(frame, HelpPrefs.getDocRoot());
	}


	public static void invoke(MWFrame frame, String docRoot, boolean modal) {		
		// A hidden dialog is thrown away and rebuilt, so its list is reseeded from docRoot; a
		// visible one is left as it is and the arguments of this call go unused.
		if (sProductFilterWindow != null && !sProductFilterWindow.isVisible()) {
			sProductFilterWindow.dispose();
			sProductFilterWindow = null;
		}
	
		if (sProductFilterWindow == null) {
			sProductFilterWindow = new ProductFilterWindow(frame, docRoot, modal);
		}
	}


}
