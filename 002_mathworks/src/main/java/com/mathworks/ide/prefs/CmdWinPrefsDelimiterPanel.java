/*
 * Shows the Command Window delimiter options as an int that is read from Prefs when the panel is
 * created, with 1 as the default. The inherited getValue result is written back on commit, using
 * the same single latest-panel pattern as the color panel.
 */
package com.mathworks.ide.prefs;

import com.mathworks.ide.widgets.SyntaxAreaDelimiterPanel;
import com.mathworks.mwt.MWPanel;
import com.mathworks.services.Prefs;

public class CmdWinPrefsDelimiterPanel
    extends SyntaxAreaDelimiterPanel
{
    private static CmdWinPrefsDelimiterPanel sPrefsPanel = null;

    /**
     * Each call replaces the earlier panel, whose changes then cannot be committed.
     */
    public static MWPanel createPrefsPanel()
    {
        if (sPrefsPanel != null)
            { sPrefsPanel = null; }
        int delimiterOptions = Prefs.getIntegerPref("CommandWindowDelimiterOptions",
            1);
        sPrefsPanel = new CmdWinPrefsDelimiterPanel(delimiterOptions);
        return sPrefsPanel;
    }


    public static void commitPrefsChanges()
    {
        if (sPrefsPanel != null)
            sPrefsPanel.saveOptions();
    }

    public CmdWinPrefsDelimiterPanel(int delimiterOptions)
    {
        super(delimiterOptions);
    }

    /**
     * getValue is inherited and returns the int the panel currently holds.
     */
    private void saveOptions()
    {
        Prefs.setIntegerPref("CommandWindowDelimiterOptions", getValue());
    }
}
