/*
 * Edits one packed integer of delimiter-matching settings through a group box that holds two
 * checkboxes and four choice lists. The constructor decodes the integer into checkbox states and
 * choice selections by calling the map helpers with toFlags false. getValue builds a new integer
 * by calling the same helpers with toFlags true on the selected indices. Each checkbox enables or
 * disables its own labels and choices, both during construction and later through
 * itemStateChanged. setAllEnabled switches everything in the group box and keeps the states that
 * MWUtils returns in fEnabledStates between calls.
 */
package com.mathworks.ide.widgets;

import com.mathworks.mwt.MWCheckbox;
import com.mathworks.mwt.MWChoice;
import com.mathworks.mwt.MWGridLayout;
import com.mathworks.mwt.MWGroupbox;
import com.mathworks.mwt.MWLabel;
import com.mathworks.mwt.MWPanel;
import com.mathworks.mwt.MWUtils;
import com.mathworks.util.IntBuffer;

import java.awt.Insets;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.ResourceBundle;

public class SyntaxAreaDelimiterPanel
        extends MWPanel
        implements ItemListener {
    /**
     * Loaded once when the class initializes; a missing bundle, or any missing key passed to
     * getString, throws MissingResourceException.
     */
    private static ResourceBundle sRes = ResourceBundle.getBundle("com.mathworks.ide.widgets.resources.RES_Widgets");
    private MWCheckbox fTypeMatchCheckbox;
    private MWChoice fTypeMatchChoice, fTypeMismatchChoice;
    private MWCheckbox fArrowMatchCheckbox;
    private MWChoice fArrowMatchChoice, fArrowMismatchChoice;
    private MWGroupbox fDelimiterGroupbox;
    /**
     * Starts null; it holds whatever MWUtils.enableAllChildren returned last time and is passed
     * back on the next call.
     */
    private IntBuffer fEnabledStates;
    private MWLabel fTypeMatchLabel;
    private MWLabel fTypeMismatchLabel;
    private MWLabel fArrowMatchLabel;
    private MWLabel fArrowMismatchLabel;

    /**
     * value is the packed flag word: bit 1 turns on type matching, bit 2 arrow matching, and the
     * masks 0x3000, 0xC000, 0x30000 and 0xC0000 hold the four style selections.
     */
    public SyntaxAreaDelimiterPanel(int value) {
        // Create a groupbox to contain the delimiter (paren) options.
        MWGroupbox groupbox = new MWGroupbox(sRes.getString("sadp.delimeters.groupbox"),
                0);
        groupbox.setName("DelimeterGroupbox");
        groupbox.setLayout(new MWGridLayout(0, 1, 4, 6, 196608,
                new Float(0.0f), null));
        fDelimiterGroupbox = groupbox;

        // Create check box for type matching.
        fTypeMatchCheckbox = new MWCheckbox(sRes.getString("sadp.typematch.check"));
        fTypeMatchCheckbox.setName("TypeMatchCheck");
        // Only bit 1 of value decides whether type matching starts checked.
        fTypeMatchCheckbox.setState((value & 1) != 0);
        fTypeMatchCheckbox.addItemListener(this);
        groupbox.add(fTypeMatchCheckbox);

        // Create group of choose type matching options.
        MWPanel typeMatchPanel = new MWPanel(new MWGridLayout(0, 2, 4, 3, 196608));
        typeMatchPanel.setInsets(new Insets(0, 20, 0, 0));  // indent left side
        fTypeMatchLabel = new MWLabel(sRes.getString("sadp.match.label"));
        fTypeMatchLabel.setName("TypeMatchLabel");
        fTypeMatchChoice = new MWChoice();
        fTypeMatchChoice.setName("TypeMatchChoice");
        fTypeMatchChoice.add(sRes.getString("sadp.balance"));
        fTypeMatchChoice.add(sRes.getString("sadp.underline"));
        fTypeMatchChoice.add(sRes.getString("sadp.highlight"));
        fTypeMatchChoice.add(sRes.getString("sadp.bold"));
        // The order of the added items must match the indices mapTypeMatch returns; for example,
        // value 0x2000 decodes to index 2, which is highlight.
        fTypeMatchChoice.select(mapTypeMatch(value, false));
        typeMatchPanel.add(fTypeMatchLabel);
        typeMatchPanel.add(fTypeMatchChoice);

        fTypeMismatchLabel = new MWLabel(sRes.getString("sadp.mismatch.label"));
        fTypeMismatchLabel.setName("TypeMismatchLabel");
        fTypeMismatchChoice = new MWChoice();
        fTypeMismatchChoice.setName("TypeMismatchChoice");
        fTypeMismatchChoice.add(sRes.getString("sadp.beep"));
        fTypeMismatchChoice.add(sRes.getString("sadp.strikethrough"));
        fTypeMismatchChoice.add(sRes.getString("sadp.gray"));
        fTypeMismatchChoice.add(sRes.getString("sadp.none"));
        // Decoding follows the mismatch bits, not their numeric order: 0x4000 gives index 1
        // (strikethrough), 0xC000 gives 2 (gray), 0x8000 gives 3 (none), and no bits give 0
        // (beep).
        fTypeMismatchChoice.select(mapTypeMismatch(value, false));
        typeMatchPanel.add(fTypeMismatchLabel);
        typeMatchPanel.add(fTypeMismatchChoice);
        // Runs only after both labels and both choices exist, because it enables or disables all
        // four to match the initial checkbox state.
        enableChildItems(fTypeMatchCheckbox);
        groupbox.add(typeMatchPanel);

        // Create group of choose arrow matching options.
        MWPanel arrowMatchPanel = new MWPanel(new MWGridLayout(0, 2, 4, 3, 196608));
        arrowMatchPanel.setInsets(new Insets(0, 20, 0, 0));  // indent left side

        fArrowMatchCheckbox = new MWCheckbox(sRes.getString("sadp.arrowmatch.check"));
        fArrowMatchCheckbox.setName("ArrowMatchCheck");
        // Only bit 2 of value decides whether arrow matching starts checked.
        fArrowMatchCheckbox.setState((value & 2) != 0);
        fArrowMatchCheckbox.addItemListener(this);
        groupbox.add(fArrowMatchCheckbox);
        fArrowMatchLabel = new MWLabel(sRes.getString("sadp.match.label"));
        fArrowMatchLabel.setName("ArrowMatchLabel");
        fArrowMatchChoice = new MWChoice();
        fArrowMatchChoice.setName("ArrowMatchChoice");
        fArrowMatchChoice.add(sRes.getString("sadp.underline"));
        fArrowMatchChoice.add(sRes.getString("sadp.highlight"));
        fArrowMatchChoice.add(sRes.getString("sadp.bold"));
        // This list has no balance entry, so its indices differ from the type list: 0x20000
        // selects highlight at 1, 0x30000 selects bold at 2, and anything else selects underline
        // at 0.
        fArrowMatchChoice.select(mapArrowMatch(value, false));
        arrowMatchPanel.add(fArrowMatchLabel);
        arrowMatchPanel.add(fArrowMatchChoice);

        fArrowMismatchLabel = new MWLabel(sRes.getString("sadp.mismatch.label"));
        fArrowMismatchLabel.setName("ArrowMismatchLabel");
        fArrowMismatchChoice = new MWChoice();
        fArrowMismatchChoice.setName("ArrowMismatchChoice");
        fArrowMismatchChoice.add(sRes.getString("sadp.beep"));
        fArrowMismatchChoice.add(sRes.getString("sadp.strikethrough"));
        fArrowMismatchChoice.add(sRes.getString("sadp.gray"));
        fArrowMismatchChoice.add(sRes.getString("sadp.none"));
        // With neither arrow-mismatch bit set this selects index 1, strikethrough; 0x40000 alone
        // selects beep at 0.
        fArrowMismatchChoice.select(mapArrowMismatch(value, false));
        arrowMatchPanel.add(fArrowMismatchLabel);
        arrowMatchPanel.add(fArrowMismatchChoice);
        // Like the type group, this sets the initial enabled state of the arrow labels and choices
        // from the checkbox.
        enableChildItems(fArrowMatchCheckbox);
        groupbox.add(arrowMatchPanel);

        setLayout(new MWGridLayout(0, 1, 4, 4, 131072));
        add(groupbox);
    }

    /**
     * Builds the word from scratch from the widgets, so no bits of the constructor's value are
     * carried over. For example, type matching on with highlight and gray, and arrow matching off
     * with underline and strikethrough, gives 1 | 0x2000 | 0xC000 = 0xE001.
     */
    public int getValue() {
        int value = 0;

        if (fTypeMatchCheckbox != null) {

            if (fTypeMatchCheckbox.getState())
                value |= 1;

            // The arrow checkbox adds 6, that is bits 2 and 4, while the constructor reads only
            // bit 2.
            if (fArrowMatchCheckbox.getState())
                value |= 6;

            // All four style choices are encoded whether or not their checkbox is on, so a style
            // survives while its matching is turned off.
            value |= mapTypeMatch(fTypeMatchChoice.getSelectedIndex(), true) |
                    mapTypeMismatch(fTypeMismatchChoice.getSelectedIndex(), true) |
                    mapArrowMatch(fArrowMatchChoice.getSelectedIndex(), true) |
                    mapArrowMismatch(fArrowMismatchChoice.getSelectedIndex(), true);
        }

        return value;
    }

    /**
     * Disable/enable all children of the "Show Delimeters with" group box.
     */
    public void setAllEnabled(boolean b) {
        fEnabledStates = MWUtils.enableAllChildren(fDelimiterGroupbox, b, fEnabledStates);
    }

    /**
     * *************************************************************************
     * ItemListener interface
     * **************************************************************************
     */

    public void itemStateChanged(ItemEvent e) {
        // ITEM_STATE_CHANGED is the only ID that AWT gives an ItemEvent, so every event reaches
        // enableChildItems; sources other than the two checkboxes fall through it unchanged.
        if (e.getID() == ItemEvent.ITEM_STATE_CHANGED)
            enableChildItems(e.getSource());
    }

    /**
     * Reads the checkbox's current state rather than the event's, so calling it at construction
     * and calling it after a click behave the same way.
     */
    private void enableChildItems(Object source) {
        if (source == fTypeMatchCheckbox) {
            boolean state = fTypeMatchCheckbox.getState();
            fTypeMatchChoice.setEnabled(state);
            fTypeMismatchChoice.setEnabled(state);
            fTypeMatchLabel.setEnabled(state);
            fTypeMismatchLabel.setEnabled(state);
        } else if (source == fArrowMatchCheckbox) {
            boolean state = fArrowMatchCheckbox.getState();
            fArrowMatchChoice.setEnabled(state);
            fArrowMismatchChoice.setEnabled(state);
            fArrowMatchLabel.setEnabled(state);
            fArrowMismatchLabel.setEnabled(state);
        }
    }

    /**
     * Maps between type-match choice indices 0 to 3 and the 0x3000 bits: 1 is 0x1000, 2 is 0x2000
     * and 3 is 0x3000, while index 0 and any other index give 0.
     */
    private int mapTypeMatch(int value, boolean toFlags) {
        int stateValue = 0;
        if (toFlags) {    // map to pref flags
            if (value == 1)
                stateValue = 0x1000;
            else if (value == 2)
                stateValue = 0x2000;
            else if (value == 3)
                stateValue = 0x3000;
        } else {    // map from pref flags
            // Masking drops all other bits, so the whole flag word can be passed in.
            int type = value & (0x1000 | 0x2000);
            if (type == 0x1000)
                stateValue = 1;
            else if (type == 0x2000)
                stateValue = 2;
            else if (type == 0x3000)
                stateValue = 3;
        }
        return stateValue;
    }

    /**
     * Maps type-mismatch indices to the 0xC000 bits out of numeric order: index 1 is 0x4000, 2 is
     * 0xC000, 3 is 0x8000, and 0 has no bits.
     */
    private int mapTypeMismatch(int value, boolean toFlags) {
        int stateValue = 0;
        if (toFlags) {    // map to pref flags
            if (value == 1)
                stateValue = 0x4000;
            else if (value == 2)
                stateValue = 0xC000;
            else if (value == 3)
                stateValue = 0x8000;
        } else {    // map from pref flags
            int type = value & (0x4000 | 0x8000);
            if (type == 0x4000)
                stateValue = 1;
            else if (type == 0xC000)
                stateValue = 2;
            else if (type == 0x8000)
                stateValue = 3;
        }
        return stateValue;
    }

    /**
     * Index 1 maps to 0x20000 and index 2 to 0x30000; when decoding, 0x10000 without 0x20000 reads
     * back as index 0, the same as no bits.
     */
    private int mapArrowMatch(int value, boolean toFlags) {
        int stateValue = 0;
        if (toFlags) {    // map to pref flags
            if (value == 1)
                stateValue = 0x20000;
            else if (value == 2)
                stateValue = 0x30000;
        } else {    // map from pref flags
            int type = value & (0x10000 | 0x20000);
            if (type == 0x20000)
                stateValue = 1;
            else if (type == 0x30000)
                stateValue = 2;
        }
        return stateValue;
    }

    /**
     * The default of 1 makes strikethrough the zero-bit state here, unlike the type mismatch where
     * beep is zero: index 1 encodes to 0, and a word with neither bit decodes to 1, while index 0
     * round-trips through 0x40000.
     */
    private int mapArrowMismatch(int value, boolean toFlags) {
        int stateValue = 1;
        if (toFlags) {    // map to pref flags
            if (value == 0)
                stateValue = 0x40000;
            else if (value == 2)
                stateValue = 0xC0000;
            else if (value == 3)
                stateValue = 0x80000;
            else
                stateValue = 0;
        } else {    // map from pref flags
            int type = value & (0x40000 | 0x80000);
            if (type == 0x40000)
                stateValue = 0;
            else if (type == 0xC0000)
                stateValue = 2;
            else if (type == 0x80000)
                stateValue = 3;
        }
        return stateValue;
    }
}
