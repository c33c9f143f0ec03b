/*
 * Records a property change on the GObject wrappers in a selection so it can be undone and redone.
 * The constructor takes the new values from the caller and reads the old values from the wrappers,
 * so it must be built before the new values are applied. undo and redo select each GObject wrapper
 * and set its properties from the old or new array. They then hand the selected wrappers and that
 * array to LayoutLooper.setProperty, fire a content-changed event and repaint.
 */
package com.mathworks.ide.layout;

import com.mathworks.mwt.undo.UndoableEdit;

import java.awt.Component;
import java.util.Vector;

public class UndoProperty implements UndoableEdit
 {
    private LayoutArea fLayout;
    private LOControlWrapper[] fWrappers;
    private int fWrapperCount;
    private Object[] fOldValues;
    private Object[] fNewValues;

    UndoProperty(LayoutArea layout, Vector wrappers, Vector newvalues)
    {
        fLayout = layout;
        fWrapperCount = wrappers.size();
        fOldValues = new Object[fWrapperCount];
        fNewValues = new Object[fWrapperCount];
        fWrappers = new LOControlWrapper[fWrapperCount];

        // New values are copied position for position, so entry i belongs to wrapper i.
        for (int i = 0; i < newvalues.size(); i++)
        {
            fNewValues[i] = newvalues.elementAt(i);
        }

        for (int i = 0; i < fWrapperCount; i++)
        {
            fWrappers[i] = (LOControlWrapper) wrappers.elementAt(i);
            // Entries for wrappers that are not GObjects stay null, and undo and redo skip those
            // wrappers.
            if (fWrappers[i].isGObject())
            {
                fOldValues[i] = ((GObjectWrapper) fWrappers[i]).getProperties();
            }
        }
    }

    public void undo()
    {
        fLayout.selectAll(false);

        Vector selected = new Vector();
        for (int i = 0; i < fWrapperCount; i++)
        {
            if (fWrappers[i].isGObject())
            {
                selected.addElement(fWrappers[i]);
                fWrappers[i].setSelected(true);
                Object[] values = (Object[]) fOldValues[i];
                ((GObjectWrapper) fWrappers[i]).setProperties(values);
            }
        }

        // Passes the old-value array together with the wrappers just selected.
        LayoutLooper.setProperty(selected, fOldValues, fLayout);

        fLayout.fireContentChangedEvent();

        fLayout.updateSelection();
        ((Component) fLayout).repaint(5L);
    }

    public void redo()
    {
        fLayout.selectAll(false);

        Vector selected = new Vector();
        for (int i = 0; i < fWrapperCount; i++)
        {
            if (fWrappers[i].isGObject())
            {
                selected.addElement(fWrappers[i]);
                fWrappers[i].setSelected(true);
                Object[] values = (Object[]) fNewValues[i];
                ((GObjectWrapper) fWrappers[i]).setProperties(values);
            }
        }

        LayoutLooper.setProperty(selected, fNewValues, fLayout);

        fLayout.fireContentChangedEvent();
        
        fLayout.updateSelection();
        ((Component) fLayout).repaint(5L);
    }

    public String getName()
    {
        return "Property";
    }
}
