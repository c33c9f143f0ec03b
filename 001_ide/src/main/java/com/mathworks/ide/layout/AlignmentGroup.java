/*
 * Builds a labelled group box that subclasses fill through setup. It holds one exclusive set of
 * image buttons, where the first four buttons align and any further buttons distribute, and a
 * fixed-spacing checkbox with a pixel entry field. The button set receives this box through
 * setAlignGroup. Callers read the chosen button index, whether fixed spacing is on and its value.
 * The spacing controls are enabled only while a distribution button is chosen, and the entry field
 * also needs the checkbox to be checked.
 */
package com.mathworks.ide.layout;

import com.mathworks.mwt.MWButton;
import com.mathworks.mwt.MWCheckbox;
import com.mathworks.mwt.MWGroupbox;
import com.mathworks.mwt.MWLabel;
import com.mathworks.mwt.MWPanel;
import com.mathworks.mwt.MWTextField;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.FlowLayout;
import java.awt.Image;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.Vector;

/**
 * base class for vertical and horizontal alignment palette groups
 */
class AlignmentGroup extends MWGroupbox implements ItemListener
{
    private MWLabel fTopLabel;
    private Vector fButtons;
    private MWCheckbox fFixedDistCB;
    private MWTextField fFixedDistValueTF;
    private MWLabel fPixText;

    /**
     * Must be called once before any getter; buttonNames needs at least as many entries as
     * buttonIcons, and every button joins the same exclusive group.
     */
    protected void setup(String labelName, Image[] buttonIcons, String[] buttonNames)
    {
        MWExclusiveAlignmentGroup group = new MWExclusiveAlignmentGroup();
        group.setAlignGroup(this);
        this.setLabel(labelName);
        setLayout(new BorderLayout());

        // make alignment and distribution button clusters; the first four buttons align
        fButtons = new Vector(buttonIcons.length);
        Container alignPanel = new GridPanel(1, 0);
        Container distPanel = new GridPanel(1, 0);
        for (int i = 0; i < buttonIcons.length; i++)
        {
            MWButton button = new MWButton(buttonIcons[i], group);
            button.setName(buttonNames[i]);
            fButtons.addElement(button);
            // Indexes 0 to 3 go to the align row and 4 onward to the distribute row;
            // doDistEnableStates relies on the same split.
            if (i < 4)
                alignPanel.add(button);
            else
                distPanel.add(button);
        }

        // layout labels
        MWPanel alignGroup = new MWPanel(new BorderLayout());
        alignGroup.add(new MWLabel(LayoutEditor.sLayoutBundle.getString("label.align")), BorderLayout.WEST);
        alignGroup.add(new Separator(4), BorderLayout.CENTER);
        alignGroup.add(alignPanel, BorderLayout.EAST);
        MWPanel distGroup = new MWPanel(new BorderLayout());
        distGroup.add(new MWLabel(LayoutEditor.sLayoutBundle.getString("label.distribute")), BorderLayout.WEST);
        distGroup.add(new Separator(4), BorderLayout.CENTER);
        distGroup.add(distPanel, BorderLayout.EAST);

        // distribution options
        FlowLayout distFL = new FlowLayout(FlowLayout.LEFT);
        distFL.setHgap(0);
        MWPanel distEntry = new MWPanel(distFL);
        fFixedDistCB = new MWCheckbox(LayoutEditor.sLayoutBundle.getString("checkbox.set_spacing") + " ");
        fFixedDistCB.addItemListener(this);
        // Starts unchecked, so fixed spacing is off until the user turns it on.
        fFixedDistCB.setState(false);
        distEntry.add(fFixedDistCB);
        // Starts at 20 pixels, in a field two columns wide.
        fFixedDistValueTF = new MWTextField("20", 2);
        distEntry.add(fFixedDistValueTF);
        fPixText = new MWLabel(" " + LayoutEditor.sLayoutBundle.getString("label.pixels"));
        distEntry.add(fPixText);

        Container alignDisplay = new GridPanel(0, 0);
        alignDisplay.add(alignGroup);
        alignDisplay.add(distGroup);
        MWPanel borderCompArea = new MWPanel(new BorderLayout());
        borderCompArea.add(alignDisplay, BorderLayout.CENTER);
        borderCompArea.add(distEntry, BorderLayout.SOUTH);

        // boot up
        ((MWButton) fButtons.elementAt(0)).setState(true);
        add(borderCompArea, BorderLayout.CENTER);
    }

    protected int getSelButtonIndex()
    {
        // The scan returns the last selected index, or -1 if no button is selected.
        int selButtonIndex = -1;
        for (int i = 0; i < fButtons.size(); i++)
        {
            if (((MWButton) fButtons.elementAt(i)).getState())
            {
                selButtonIndex = i;
            }
        }
        return selButtonIndex;
    }

    protected boolean getUseFixedDistValue()
    {
        return fFixedDistCB.getState();
    }

    protected int getFixedDistValue()
    {
        // Any text that does not parse falls back to 0, e.g. "abc" gives 0 while the default "20"
        // gives 20.
        Integer dist = new Integer(0);
        try
        {
            return Integer.parseInt(fFixedDistValueTF.getText());
        }
        catch (NumberFormatException e)
        {
            return dist.intValue();
        }
    }


    /**
     * utility function for enabling specification of the fixed distance
     * value.
     */
    protected void doDistEnableStates()
    {
        // distribution entry field enabled only if a distribution button is chosen
        if (getSelButtonIndex() > 3)
        {
            // Reached when the chosen button has index 4 or higher, which are the distribution
            // buttons.
            setDistEnabled(true);
        }
        else
        {
            setDistEnabled(false);
        }
    }

    private void setDistEnabled(boolean forceV)
    {
        fFixedDistCB.setEnabled(forceV);
        // The value field is editable only if distribution is active and the checkbox is checked.
        fFixedDistValueTF.setEnabled(forceV && fFixedDistCB.getState());
        if (fFixedDistValueTF.isEnabled())
        {
            // Selecting all of the text lets a new value replace the old one as it is typed.
            fFixedDistValueTF.requestFocus();
            fFixedDistValueTF.selectAll();
        }
        else
        {
            fFixedDistValueTF.transferFocus();
        }
        // fPixText is assigned only in setup, so this guards against calls made before setup.
        if (fPixText != null)
        {
            fPixText.setEnabled(forceV);
            fPixText.repaint();
        }
    }

    /** if the fixed distance checkbox state changes, enable or disable edit field */
    public void itemStateChanged(ItemEvent e)
    {
        // A change to the checkbox state reruns the enable rules so the value field follows it.
        doDistEnableStates();
    }
}
