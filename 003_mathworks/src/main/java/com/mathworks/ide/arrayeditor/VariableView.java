package com.mathworks.ide.arrayeditor;

import com.mathworks.mwt.MWPanel;

import java.awt.BorderLayout;
import java.awt.Component;

/**
 * The panel that shows one variable through its current viewer. A viewer that has fetched new
 * data asks to be shown (showVariableViewer) and takes the place of the one shown before.
 */
class VariableView extends MWPanel {
    private IVariableViewer fViewer;

    VariableView() {
        setLayout(new BorderLayout());
    }

    void showVariableViewer(IVariableViewer viewer) {
        if (fViewer != viewer) {
            if (fViewer != null)
                remove((Component)fViewer);
            fViewer = viewer;
            add((Component)viewer, BorderLayout.CENTER);
        }
        validate();
        repaint();
    }
}
