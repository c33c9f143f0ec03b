/*
 * Shows a fixed list of property values as a group of MWCheckbox items, at most one checked at a
 * time, and passes the picked value to propertyChanged. The constructor builds one checkbox per
 * value and fills two Hashtables that map each value to its checkbox and back. initialize and
 * initializeMultiple set the checked or mixed display from values; itemStateChanged uses the
 * reverse table to report a click. fPreviousItem holds the checked box, so clicking it again
 * reports nothing. fStyle decides whether the prompt is a separate label (PROMPT) or the groupbox
 * title.
 */
package com.mathworks.page.propertyeditor.propeditwidgets;

import com.mathworks.mwt.MWCheckbox;
import com.mathworks.mwt.MWGroupbox;
import com.mathworks.mwt.MWLabel;
import com.mathworks.page.propertyeditor.PropEditPanel;
import com.mathworks.page.utils.PropertyEnumChoices;
import com.mathworks.ide.editor.VertFlowLayout;

import java.awt.Component;
import java.awt.Container;
import java.awt.FlowLayout;
import java.awt.Insets;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.Hashtable;

public class EnumRadioGroupWidget extends PropEditWidget implements ItemListener 
{
    //constants, either alignment or style
    public static final int ROW = 1, COLUMN = 2;
    public static final int GROUPBOX = 3, PROMPT = 4;

    //fields
    private int fStyle;
    private Object[] fValues;
    private Object fCurrentValue;
    private MWGroupbox fControl = new MWGroupbox("", 5);
    private MWLabel fPrompt;
    private MWCheckbox[] fCheckboxes;
    private Hashtable fWidgetsFromChoices = new Hashtable();
    private Hashtable fChoicesFromWidgets = new Hashtable();
    private MWCheckbox fPreviousItem;

    //constructors
    public EnumRadioGroupWidget(String name, PropertyEnumChoices provider) 
    { this(name, provider.getOptionValues(name)); }
    public EnumRadioGroupWidget(String name, Object[] values)
    {
        super(name);

        //nothing to build without values
        if (values==null) return;

        //setup the base MWT elements used
        fControl.setFont(CONTROL_FONT);
        fPrompt = MakeLabel();

        //setup supported functionality
        setOrientation(COLUMN);
        // Must follow MakeLabel, because setStyle reads fPrompt.getText() to reapply the prompt.
        setStyle(PROMPT);

        //setup options
        fValues = values;
        fCheckboxes = new MWCheckbox[values.length];
        for (int i=0; i<values.length; i++)
        {
            // The display label is the capitalized value, while setName below keeps the raw
            // toString() text.
            fCheckboxes[i] = new MWCheckbox(capitalizeFirst(values[i]), false);
            fCheckboxes[i].setBehavior(1);
            fCheckboxes[i].setAppearance(1);
            fCheckboxes[i].setFont(CONTROL_FONT);
            fCheckboxes[i].setName(values[i].toString());
            // Hashtable lookup uses equals() and hashCode(), so initialize finds a box only for a
            // value equal in that sense; for a duplicate value the later box replaces the earlier
            // one in this table.
            fWidgetsFromChoices.put(fValues[i], fCheckboxes[i]);
            fChoicesFromWidgets.put(fCheckboxes[i], fValues[i]);
            fControl.add(fCheckboxes[i]);
            fCheckboxes[i].addItemListener(this);
        }//for i
        fillPanel();
    }//EnumRadioGroupWidget

    //alignment
    public void setOrientation(int orientation)
    {
        switch (orientation)
        {
            case ROW:
                fControl.setLayout(new FlowLayout(FlowLayout.LEFT));
                break;
            case COLUMN:
                fControl.setLayout(new VertFlowLayout(3, true));
                break;
        }//switch
    }//setOrientation

    //style
    public void setStyle(int style) 
    {
        fStyle=style;
        // Reapplies the current prompt text so the new style takes effect on the label and the
        // groupbox at once.
        setPromptString(fPrompt.getText());
    }//setStyle
    
    public boolean isHasPrompt()
    { return (fStyle==PROMPT); }//isHasPrompt()

    //overriden methods
    public void setEnumNames(String[] names)
    {
        for (int i=0; i<names.length && i<fCheckboxes.length; i++)
            fCheckboxes[i].setLabel(names[i]);
    }//setEnumNames

    public void setEnumNames(Hashtable names)
    {
        //no-op for this widget
    }//setEnumNames(Hashtable)

    public void initialize(Object value) 
    { 
        clearState();
        try
        {
            // An unknown value gives null here, and the NullPointerException from setState is
            // caught, so the group is left with nothing checked.
            MWCheckbox strip = (MWCheckbox) fWidgetsFromChoices.get(value);
            strip.setState(true);
            fPreviousItem = strip;
        }//try
        catch (Exception e)
        { }//catch
    }//initialize

    private void clearState()
    {
        for (int i=0; i<fCheckboxes.length; i++)
        {
            fCheckboxes[i].setMixedState(false);
            fCheckboxes[i].setState(false);
        }//for i
    }//clearState()

    public void initializeMultiple(Object[] values) 
    {
        clearState();
        // With no previous item, the next click on any box, including a mixed one, counts as a
        // change.
        fPreviousItem = null;
        for (int i=0; i<values.length; i++)
        {
            try
            {
                MWCheckbox strip = (MWCheckbox) fWidgetsFromChoices.get(values[i]);
                // Only values that match a box are marked mixed; the rest are skipped by the
                // caught exception.
                strip.setMixedState(true);
            }//try
            catch (Exception e)
            { }//catch
        }//for i
    }//initializeMultiple

    public void setPromptString(String newText) 
    {
        fPrompt.setText(newText);
        if (fStyle==PROMPT)
        {
            fPrompt.setVisible(true);
            fControl.setStyle(5);
            fControl.setLabel("");
            fControl.setMargins(new Insets(0,0,0,0));
        } else
        {
            fControl.setStyle(0);
            fControl.setLabel(newText);
            fPrompt.setVisible(false);
            // Margins are added only when there is title text to show; an empty or null title
            // keeps zero insets.
            if (newText!=null && newText.length()>0)
            {
                fControl.setMargins(PropEditPanel.DEFAULT_INSETS);
            } else
            {
                fControl.setMargins(new Insets(0,0,0,0));
            }//if else
        }//if else
    }//setPromptString

    public Component getWidget() {return fControl;}

    public Component getPrompt() {return fPrompt;}

    //listeners
    public void itemStateChanged(ItemEvent e)
    {
        MWCheckbox item = (MWCheckbox) e.getItem();
        // An event from the box already checked is ignored, so propertyChanged runs only when the
        // choice moves to another box.
        if (item != fPreviousItem)
        {
            // Clearing every box before checking the new one keeps exactly one box checked and
            // drops any mixed marks.
            clearState();
            item.setState(true);
            fPreviousItem = item;
            propertyChanged(fChoicesFromWidgets.get(item));
        }//if
    }//itemStateChanged

}//EnumRadioGroupWidget class
