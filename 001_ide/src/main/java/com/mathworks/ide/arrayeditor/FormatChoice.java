/*
 * Shows a label and a drop-down of the supported formats, and reports the selected format as an
 * index. Events from the inner choice are re-sent to the panel's own listeners with the panel as
 * their source, so callers can treat the panel as the selectable component.
 */
package com.mathworks.ide.arrayeditor;

import com.mathworks.mwt.MWChoice;
import com.mathworks.mwt.MWLabel;
import com.mathworks.mwt.MWPanel;

import java.awt.AWTEventMulticaster;
import java.awt.FlowLayout;
import java.awt.ItemSelectable;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

/**
 * Choice box used to select the current format...
 */
class FormatChoice extends MWPanel implements ItemSelectable
{
    private MWLabel fLabel;
    private MWChoice fChoice;
    private ItemListener fItemListener;

    FormatChoice(int format)
    {
        String[] formats = MatlabVariableData.SUPPORTED_FORMATS;

        setLayout(new FlowLayout(FlowLayout.LEFT, 4, 0));

        fLabel = new MWLabel(ArrayViewUtils.getResource("label.Format"));
        add(fLabel);

        // Fill the choice with the supported formats
        fChoice = new MWChoice();
        for (int i = 0; i < formats.length; i++)
        {
            if (formats[i] != null)
                fChoice.addItem(formats[i]);
        }
        // The constructor argument is used as a position in the choice, so it must fall within the
        // number of items added.
        fChoice.select(format);
        fChoice.addItemListener(new ChoiceHandler());
        add(fChoice);
    }

    public boolean isEnabled()
    {
        return fChoice.isEnabled();
    }

    /**
     * Enabled state is read from the choice alone, but setting it also greys out the label.
     */
    public void setEnabled(boolean enabled)
    {
        fLabel.setEnabled(enabled);
        fChoice.setEnabled(enabled);
    }

    /**
     * The index counts only added items, since null entries in the format list were skipped.
     */
    public int getFormat()
    {
        return fChoice.getSelectedIndex();
    }

    public Object[] getSelectedObjects()
    {
        return fChoice.getSelectedObjects();
    }

    public void addItemListener(ItemListener listener)
    {
        // AWTEventMulticaster builds a new chain on each add or remove, and fItemListener stays
        // null until a listener is added.
        fItemListener = AWTEventMulticaster.add(fItemListener, listener);
    }

    public void removeItemListener(ItemListener listener)
    {
        fItemListener = AWTEventMulticaster.remove(fItemListener, listener);
    }

    /**
     * Internal class used to handle item events, by forwarding them to the
     * caller...
     */
    private class ChoiceHandler implements ItemListener
    {
        public void itemStateChanged(ItemEvent evt)
        {
            // The new event keeps the id, item and state change but names this panel as its
            // source. Nothing is sent when no listener is registered.
            if (fItemListener != null)
            {
                // Forward the event to whoever cares...
                fItemListener.itemStateChanged(new ItemEvent(FormatChoice.this,
                                                             evt.getID(), evt.getItem(), evt.getStateChange()));
            }
        }
    }
}
