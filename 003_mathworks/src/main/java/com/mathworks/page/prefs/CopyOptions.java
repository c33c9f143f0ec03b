package com.mathworks.page.prefs;

import com.mathworks.mwt.MWCheckbox;
import com.mathworks.mwt.MWChoice;
import com.mathworks.mwt.MWLabel;
import com.mathworks.mwt.MWPanel;
import com.mathworks.services.Prefs;

import java.awt.GridLayout;
import java.util.ResourceBundle;

/**
 * Preferences panel for copying figures (registered by the preferences dialog on Windows): the
 * clipboard format (0 metafile, 1 bitmap, 2 chosen by the figure), the background (0 figure
 * color, 1 force white, 2 transparent) and whether to match the figure's screen size. The
 * figure copy template presets set these values in the panel when it is open.
 */
public class CopyOptions extends MWPanel
{
    private static ResourceBundle sRes =
        ResourceBundle.getBundle("com.mathworks.page.prefs.resources.RES_FigCTOpts");
    private static CopyOptions sThePanel;

    private MWChoice fFormat = new MWChoice();
    private MWChoice fBackground = new MWChoice();
    private MWCheckbox fMatchFigureScreen =
        new MWCheckbox(sRes.getString("copyoptions.matchfigurescreen"), false);

    private CopyOptions()
    {
        super(new GridLayout(5, 1));
        fFormat.add(sRes.getString("copyoptions.format.metafile"));
        fFormat.add(sRes.getString("copyoptions.format.bitmap"));
        fFormat.add(sRes.getString("copyoptions.format.figure"));
        fBackground.add(sRes.getString("copyoptions.background.figure"));
        fBackground.add(sRes.getString("copyoptions.background.white"));
        fBackground.add(sRes.getString("copyoptions.background.transparent"));
        add(new MWLabel(sRes.getString("copyoptions.format")));
        add(fFormat);
        add(new MWLabel(sRes.getString("copyoptions.background")));
        add(fBackground);
        add(fMatchFigureScreen);
        setFigureFormat(Prefs.getIntegerPref("CopyOptions.FigureFormat", 2));
        setFigureBackground(Prefs.getIntegerPref("CopyOptions.FigureBackground", 1));
        setMatchFigureScreen(Prefs.getBooleanPref("CopyOptions.MatchFigureScreen", true));
    }

    public static MWPanel createPrefsPanel()
    {
        sThePanel = new CopyOptions();
        return sThePanel;
    }

    /**
     * The open panel, or null when the preferences dialog has not made one.
     */
    public static CopyOptions getCopyOptions()
    {
        return sThePanel;
    }

    public static void installPrefs()
    {
    }

    /**
     * Writes the panel's settings to the preferences when commit is true.
     */
    public static void commitPrefsChanges(boolean commit)
    {
        if (commit && sThePanel != null) {
            Prefs.setIntegerPref("CopyOptions.FigureFormat", sThePanel.fFormat.getSelectedIndex());
            Prefs.setIntegerPref("CopyOptions.FigureBackground", sThePanel.fBackground.getSelectedIndex());
            Prefs.setBooleanPref("CopyOptions.MatchFigureScreen", sThePanel.fMatchFigureScreen.getState());
        }
    }

    public void setFigureFormat(int format)
    {
        fFormat.select(format);
    }

    public void setFigureBackground(int background)
    {
        fBackground.select(background);
    }

    public void setMatchFigureScreen(boolean match)
    {
        fMatchFigureScreen.setState(match);
    }
}
