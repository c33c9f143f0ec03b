package com.mathworks.toolbox.matlab.iofun;

import com.mathworks.jmi.CompletionObserver;

import java.awt.Component;
import java.awt.Cursor;
import java.awt.EventQueue;
import java.awt.event.ActionEvent;

import javax.swing.SwingUtilities;

/**
 * Waits for the end of an import the engine runs, then gives back the import button and the
 * normal cursor that were taken when the import started. The engine reports its own errors in
 * the command window.
 */
class importObserver implements CompletionObserver
{
    private ActionEvent event;

    importObserver(ActionEvent e)
    {
        event = e;
    }

    public void completed(int status, Object result)
    {
        EventQueue.invokeLater(new Runnable() {
            public void run() {
                Component source = (Component) event.getSource();
                source.setEnabled(true);
                Component pane = SwingUtilities.getAncestorOfClass(abstractImportPane.class, source);
                if (pane != null)
                    pane.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
            }
        });
    }
}
