package com.mathworks.page.prefs;

import com.mathworks.services.Prefs;

/**
 * The plot-editing preferences the property editor reads: whether edits are applied at once,
 * and whether it offers Undo.
 */
public class PlotEditPrefsPanel
{
    private static final String IMMEDIATE_APPLY = "PlotEdit.PropeditImmediateApply";
    private static final String UNDO = "PlotEdit.PropeditUndo";

    private PlotEditPrefsPanel() { }

    public static boolean getPropeditImmediateApply()
    {
        return Prefs.getBooleanPref(IMMEDIATE_APPLY, false);
    }

    public static void setPropeditImmediateApply(boolean immediate)
    {
        Prefs.setBooleanPref(IMMEDIATE_APPLY, immediate);
    }

    public static boolean getPropeditUndo()
    {
        return Prefs.getBooleanPref(UNDO, true);
    }
}
