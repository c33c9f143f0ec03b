package com.mathworks.page.prefs;

/**
 * Told about the copy-template state of figures: a figure's copy options were applied (1) or
 * restored (2), the current figure changed, or a figure was removed.
 */
public interface COListener
{
    void COChanged(int state);

    void CurrentFigureChanged();

    void FigureRemoved(double removedFigure, double currentFigure, double newCurrentFigure);

    void initializePrefsPanel();
}
