/*
 * A labelled drop-down for picking a numeric display format. It republishes each selection change
 * from the inner choice to listeners registered on the panel, with the panel as the event source.
 * The selected index is the format value passed in and read back.
 */
package com.mathworks.ide.arrayeditor;

import com.mathworks.mwt.MWChoice;
import com.mathworks.mwt.MWLabel;
import com.mathworks.mwt.MWPanel;

import java.awt.AWTEventMulticaster;
import java.awt.Component;
import java.awt.Container;
import java.awt.FlowLayout;
import java.awt.ItemSelectable;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

/**
 * A panel container, consisting of a label and a popup menu, for
 * selecting the numeric display format.
 */

class FormatChoice extends MWPanel implements ItemSelectable {
    private MWLabel fLabel;
    private MWChoice fChoice;
    private ItemListener fItemListener;

    private class ChoiceHandler implements ItemListener {
        public void itemStateChanged(ItemEvent e) {
            if (fItemListener != null) {
                // The event is rebuilt with this panel as its source so that listeners see the
                // panel rather than the inner choice. The id, item and state change are copied
                // unchanged.
                fItemListener.itemStateChanged(new ItemEvent(FormatChoice.this, e.getID(), e.getItem(), e.getStateChange()));
            }
        }
    }

    FormatChoice(int currentFormat) {
        this.setName("FormatChoice");
        this.setLayout(new FlowLayout(FlowLayout.LEFT, 4, 0));

        fLabel = new MWLabel(ArrayViewUtils.getResource("label.Format"));
        fLabel.setName("FormatLabel");
        this.add(fLabel);

        fChoice = new MWChoice();
        fChoice.setName("FormatCB");
        // Add every supported format, skipping empty entries.
        final String[] choices = MatlabVariableData.SUPPORTED_FORMATS;
        // Positions in the choice count only non-null entries, so the currentFormat passed to
        // select and the value from getFormat equal indexes in SUPPORTED_FORMATS only while no
        // null entry comes before them.
        for (int i = 0; i < choices.length; i++)
            if (choices[i] != null)
                fChoice.addItem(choices[i]);
        fChoice.select(currentFormat);
        fChoice.addItemListener(new ChoiceHandler());
        this.add(fChoice);
    }

    /**
     * setEnabled below changes only the label and the choice, so the choice's state is reported.
     */
    public boolean isEnabled() {
        return fChoice.isEnabled();
    }


    public void setEnabled(boolean enabled) {
        fLabel.setEnabled(enabled);
        fChoice.setEnabled(enabled);
    }

    public int getFormat() {
        return fChoice.getSelectedIndex();
    }

    // Support for ItemSelectable interface
    public Object[] getSelectedObjects() {
        return fChoice.getSelectedObjects();
    }

    // Support for ItemSelectable interface
    public void addItemListener(ItemListener aListener) {
        // AWTEventMulticaster returns the lone listener when the chain was null. Removing the last
        // listener returns null, which the handler's null check covers.
        fItemListener = AWTEventMulticaster.add(fItemListener, aListener);
    }

    // Support for ItemSelectable interface
    public void removeItemListener(ItemListener aListener) {
        fItemListener = AWTEventMulticaster.remove(fItemListener, aListener);
    }
}
