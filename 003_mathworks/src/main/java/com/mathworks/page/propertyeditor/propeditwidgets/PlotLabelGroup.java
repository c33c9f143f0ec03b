/*
 * Lays out a label panel: an edit field bound to the Tag property and prompted "Label string",
 * followed by a "Label Location" groupbox that holds a placeholder label. The observers and
 * setButtonEnable keep each edit button's enabled state equal to the checked state of its
 * checkbox. They pair the legend button with the legend-display box and the in-place button with
 * the in-place-include box.
 */
package com.mathworks.page.propertyeditor.propeditwidgets;

import com.mathworks.mwt.MWButton;
import com.mathworks.mwt.MWCheckbox;
import com.mathworks.mwt.MWGroupbox;
import com.mathworks.mwt.MWLabel;
import com.mathworks.page.propertyeditor.PropEditGroup;
import com.mathworks.page.propertyeditor.PropEditPanel;
import com.mathworks.page.utils.PropertyEnumChoices;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

/**
 * Use for association positioning groups w check boxes and buttons.
 */

public class PlotLabelGroup extends PropEditGroup
{
   EditfieldWidget fLabelText;

   MWCheckbox fLegendIncludeCheckbox;
   MWCheckbox fLegendDisplayCheckbox;
   MWCheckbox fInplaceIncludeCheckbox;

   MWButton fEditLegendButton;
   MWButton fEditInplaceButton;
	
   private class LegendIncludeObserver implements ItemListener
   {
      public void itemStateChanged(ItemEvent e)
      {
         
      }
   }

   private class LegendDisplayObserver implements ItemListener
   {
      public void itemStateChanged(ItemEvent e)
      {
         setButtonEnable(fEditLegendButton, fLegendDisplayCheckbox);
      }
   }

   private class InplaceIncludeObserver implements ItemListener
   {
      public void itemStateChanged(ItemEvent e) {
         setButtonEnable(fEditInplaceButton, fInplaceIncludeCheckbox);
      }
   }

   public
   PlotLabelGroup(PropertyEnumChoices enumInfo)
   {
      GridBagConstraints constraints = new GridBagConstraints();
      setLayout(new GridBagLayout());
      setInsets(PropEditPanel.DEFAULT_INSETS);

      fLabelText = new EditfieldWidget(
            "Tag",                   // text string (STRING)
            1);
      PropEditPanel.AddLabelControl(fLabelText, "Label string",
            1.0, true, this, constraints);

      // for layout, add a groupbox
      MWGroupbox positionGroup = new MWGroupbox("Label Location", 0);
      positionGroup.setLayout( new GridBagLayout() );

      // The same constraints object serves the outer panel and the groupbox's inner grid, so it is
      // reset by ConstrainControl before each add.
      PropEditPanel.ConstrainControl(1.0, true, constraints);
      add(positionGroup, constraints);

      // placeholder label inside the groupbox
      MWLabel temp = new MWLabel("TBD");
      PropEditPanel.ConstrainControl(1.0, true, constraints);
      positionGroup.add(temp, constraints);
   }

   /**
    * Brings both buttons in line with their checkboxes directly, without waiting for an item event
    * to fire.
    */
   private void initializeCheckboxes()
   {
      setButtonEnable(fEditInplaceButton, fInplaceIncludeCheckbox);
      setButtonEnable(fEditLegendButton, fLegendDisplayCheckbox);
   }

   /**
    * Both arguments must be non-null. The button is enabled exactly when the checkbox is checked,
    * and it is repainted so the change shows right away.
    */
   private void setButtonEnable(MWButton pushButton, MWCheckbox assocCheckBox)
   {
      pushButton.setEnabled(assocCheckBox.getState());
      pushButton.repaint();
   }
}
