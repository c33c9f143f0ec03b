package com.mathworks.ide.filtermgr;

import com.mathworks.mwt.MWPanel;

import java.awt.Insets;

/**
 * A panel with fixed insets (top, left, bottom, right) around its contents.
 */
class InsetPanel extends MWPanel
{
    InsetPanel(int top, int left, int bottom, int right)
    {
        super();
        setInsets(new Insets(top, left, bottom, right));
    }
}
