/*
 * Shows each enum option as an MWButton in a GridLayout panel and calls propertyChanged with the
 * matching option when a button sends an item event. Buttons, tooltips and fEnumValues share one
 * index, so button i always stands for option i. initialize and initializeMultiple press the
 * buttons whose option matches, removing this listener around each setState so these changes are
 * not reported as edits. The other public methods change layout, labels, images, enable state and
 * tooltips by index.
 */
package com.mathworks.page.propertyeditor.propeditwidgets;

import com.mathworks.mwt.MWButton;
import com.mathworks.mwt.MWLabel;
import com.mathworks.mwt.MWPanel;
import com.mathworks.mwt.MWToolTip;
import com.mathworks.page.propertyeditor.PropEditPanel;
import com.mathworks.page.utils.MatlabData;
import com.mathworks.page.utils.PropertyEnumChoices;

import java.awt.Component;
import java.awt.Container;
import java.awt.GridLayout;
import java.awt.Image;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

public class EnumToggleButtonWidget extends PropEditWidget implements ItemListener 
{    
    //enumarated constants
    public static final int ROW = 1, COLUMN = 2;

    //canvas data
    private MWPanel fControl;
    private MWLabel fPrompt;
    private MWButton fButtonList[];
    private MWToolTip fTipList[];
    private Object fEnumValues[];
    
    //constructors
    public EnumToggleButtonWidget(String name, PropertyEnumChoices provider)
    { this(name, provider.getOptionValues(name)); }
    
    public EnumToggleButtonWidget(String propName, Object[] options)
    {
        super(propName);
        makeControls(options);
        fillPanel();
    }//EnumToggleButtonWidget(propname, props=array)
    
    //overriden methods
    protected void makeControls(Object[] options)
    {    
        // Starts as one row with a column per option; setOrientation can switch it later.
        fControl = new MWPanel(new GridLayout(1, options.length, PropEditPanel.DEFAULT_HGAP,
            PropEditPanel.DEFAULT_VGAP));
        fButtonList = new MWButton[options.length];
        fTipList = new MWToolTip[options.length];
        fEnumValues = options;
        for (int i=0; i<options.length; i++)
        {
            // The label is the option's raw toString() text, without the capitalization other
            // widgets apply.
            fButtonList[i] = new MWButton(options[i].toString());
            fButtonList[i].setBehavior(2);
            fButtonList[i].addItemListener(this);
            // Each tooltip is built once from the property name and the option's text form, e.g.
            // "Sets 'X' to ..." for property X.
            fTipList[i] = new MWToolTip(fButtonList[i], new StringBuffer().append(
                "Sets '").append(getProperty()).append("' to ").append(
                MatlabData.convertToText(options[i])).toString());
            fControl.add(fButtonList[i]);
        }//for i
        fPrompt = MakeLabel();
    }//makeControls(array)
    
    public Component getWidget() {return fControl;}
    public Component getPrompt() {return fPrompt;}
    public void setPromptString(String newString) {fPrompt.setText(newString);}

    public void setOrientation(int newOrient)
    {
        // Relies on the GridLayout made in makeControls; any value other than ROW gives a single
        // column, e.g. 4 buttons become 1x4 for ROW and 4x1 otherwise.
        GridLayout mananger = (GridLayout) fControl.getLayout();
        if (newOrient==ROW)
        {
            mananger.setColumns(fButtonList.length);
            mananger.setRows(1);
        } else
        {
            mananger.setColumns(1);
            mananger.setRows(fButtonList.length);    
        }//if else 
    }//setOrientation(int)
    
    //set integrated label text; a null array clears all labels
    public void clearEnumNames()
    { for (int i=0; i<fButtonList.length; i++) fButtonList[i].setLabel(""); }
    
    public void setEnumNames(String[] names)
    {
        if (names == null)
        {
            clearEnumNames();
            return;
        }//if
        // Only overlapping indices change: 2 names for 3 buttons leave the third label as it was.
        for (int i=0; i<names.length && i<fButtonList.length; i++) 
            fButtonList[i].setLabel(names[i]);
    }//setEnumNames(string[])

    //button images; a null array clears all images
    public void clearEnumImages()
    { for (int i=0; i<fButtonList.length; i++) fButtonList[i].setImage(null); }
    
    public void setEnumImages(Image[] images)
    {
        if (images==null)
        {
            clearEnumImages();
            return;
        }//if
        // As with names, extra images are ignored and buttons beyond the array keep their image.
        for (int i=0; i<fButtonList.length && i<images.length; i++)
            fButtonList[i].setImage(images[i]);
    }//setEnumImages(images=array)

    //set availability either fully or on a per-item basis
    public void setEnabled(boolean enable)
    {
        for (int i=0; i<fButtonList.length; i++)
            fButtonList[i].setEnabled(enable);
    }//setEnabled(enabled=boolean)
    
    public void setEnabled(boolean[] enables)
    {
        // Buttons past the end of the array keep their current enabled state.
        for (int i=0; i<fButtonList.length && i<enables.length; i++)
            fButtonList[i].setEnabled(enables[i]);
    }//setEnabled(enable=array)

    //set tip texts
    public void setToolTipString(String[] texts)
    {
        // Updates only the tooltips that have a matching text; extra texts are dropped.
        for (int i=0; i<fTipList.length && i<texts.length; i++)
            fTipList[i].setText(texts[i]);
    }//setToolTipString(texts=array)

    public void initialize(Object value)
    {
        // Releases every button first, so an unmatched value leaves no button pressed.
        unpressAll();
        depressButton(value);
    }//initialize(value=object)

    //show multiple values
    public void initializeMultiple(Object[] values)
    { 
        // Each matching value presses its own button, so several buttons may be down to show a
        // mixed selection.
        unpressAll();
        for (int i=0; i<values.length; i++)
        {
            depressButton(values[i]);
        }//for i
    }//initializeMultiple(values=array)

    private void unpressAll()
    {
        for (int i=0; i<fButtonList.length; i++) 
        {
            // Detaching this listener around setState keeps any item event it raises from reaching
            // itemStateChanged and calling propertyChanged.
            fButtonList[i].removeItemListener(this);
            fButtonList[i].setState(false);
            fButtonList[i].addItemListener(this);
        }//for i
    }//unpressAll()

    private void depressButton(Object value)
    {
        for (int i=0; i<fEnumValues.length; i++)
        {
            if (equalValues(value, fEnumValues[i]))
            {
                fButtonList[i].removeItemListener(this);
                fButtonList[i].setState(true);
                fButtonList[i].addItemListener(this);
                // Stops at the first match, so with duplicate options only the first one is
                // pressed.
                break;
            }//if
        }//for i
    }//depressButton(value=object)

    private boolean equalValues(Object passedVal, Object enumVal)
    {
        // Strings compare ignoring case and double arrays through MatlabData.equals; everything
        // else falls to equals(), where a null passedVal throws NullPointerException.
        if (passedVal instanceof String && enumVal instanceof String
            && ((String)passedVal).equalsIgnoreCase((String)enumVal)) 
        {
            return true;
        } else if (passedVal instanceof double[] && enumVal instanceof double[]
            && MatlabData.equals((double[])passedVal, (double[])enumVal)) 
        {
            return true;
        } else if (passedVal.equals(enumVal))
        {
            return true;
        }//if
        return false;
    }//equalValues(p,e)
    
    //implemented handlers
    public void itemStateChanged(ItemEvent e)
    {
        // Finds the source button by identity and reports its option on every item event, without
        // checking whether it was pressed or released.
        for (int i=0; i<fButtonList.length; i++) 
            if (e.getSource()==fButtonList[i])
            {
                propertyChanged(fEnumValues[i]);
                break;
            }//if
    }//itemStateChanged(e)

}//EnumToggleButtonWidget class
