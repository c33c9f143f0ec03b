package com.mathworks.page.export.pagesetup;

import com.mathworks.mwt.MWPanel;

/**
 * One tab of the page setup dialog. updateGUI shows the dialog's current options in the tab;
 * updateOptions writes the tab's settings back into the dialog's options.
 */
abstract class PSPanel extends MWPanel {

    PSPanel() {
        super();
    }

    public abstract void updateGUI(PageSetupDialog dialog);

    public abstract void updateOptions(PageSetupDialog dialog);
}
