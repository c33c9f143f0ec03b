/*
 * A generic inspector that builds one widget per property from an enumeration-choice table, in
 * sorted name order, inside a scroll panel. The widgets are built on the first initialize only:
 * makeControls clears the table when done, so later calls just pass values to the base group.
 * Properties whose names end in Color get a color picker. The rest go through makeWidget, which
 * picks a widget type from the property name and its current value.
 */
package com.mathworks.page.propertyeditor.propeditwidgets;

import com.mathworks.mwt.MWContainer;
import com.mathworks.mwt.MWGroupbox;
import com.mathworks.mwt.MWScrollPanel;
import com.mathworks.mwt.decorations.Decorations;
import com.mathworks.page.propertyeditor.PropEditGroup;
import com.mathworks.page.propertyeditor.PropEditPanel;
import com.mathworks.page.utils.MatlabData;
import com.mathworks.page.utils.PropertyEnumChoices;
import com.mathworks.page.utils.PropertyPair;
import com.mathworks.util.QSortAlgorithm;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;

public class InspectorGroup extends PropEditGroup {

   /**
    * Non-null only until the widgets have been built; its being null is what stops a second build.
    */
   private PropertyEnumChoices fEnumChoices;
   private PropEditPanel fMainPanel;
   private MWScrollPanel fScrollPanel;


   public InspectorGroup(PropertyEnumChoices enumChoices) {
      fEnumChoices = enumChoices;
      setLayout(new BorderLayout(PropEditPanel.DEFAULT_HGAP,
				 PropEditPanel.DEFAULT_VGAP));
      fMainPanel = new PropEditPanel();
      fMainPanel.setBroker(this);
      fMainPanel.setInsets(PropEditPanel.DEFAULT_INSETS);
      fMainPanel.setBackground(Decorations.getColor(Decorations.DIALOG_BG));
      fMainPanel.setOpaque(true);

      // Whatever the content size, the scroll panel reports a fixed preferred and maximum size of
      // 400 by 300 and a minimum of 50 by 50.
      fScrollPanel = new MWScrollPanel(fMainPanel) {
	 public Dimension getPreferredSize() {
	    return new Dimension(400,300);
	 }
	 public Dimension getMinimumSize() {
	    return new Dimension(50,50);
	 }
	 public Dimension getMaximumSize() {
	    return new Dimension(400,300);
	 }
      };

      add(fScrollPanel, BorderLayout.CENTER);
   }

   public void initialize(PropertyPair properties) {
      if(fEnumChoices != null) 
	 makeControls(properties);
      super.initialize(properties);
   }

   private void makeControls(PropertyPair aPropPair) {
      fMainPanel.removeAll();
      // Empties the group's changer list along with the panel's children, so both start fresh
      // before widgets are added.
      clearPropertyChangerList();
      String[] properties = fEnumChoices.getPropertyList();
      QSortAlgorithm sorter = new QSortAlgorithm();
      // Sorted in place, so the widgets are added to the panel in the sorted name order.
      sorter.sort(properties);
      for(int i =0;i<properties.length;i++) {
	 try {
	    if(properties[i].endsWith("Color")) {
	       ColorPickerWidget colorPicker= new ColorPickerWidget(properties[i],
		fEnumChoices.getOptionValues(properties[i]));
	       fMainPanel.add(colorPicker);
	    } else {
	 PropEditWidget currentWidget = makeWidget( properties[i], fEnumChoices.getOptionValues(properties[i]),aPropPair.getValue( properties[i]));
	       fMainPanel.add(currentWidget);
	    }
	 }
	 catch (Exception e) {}
      }
      fMainPanel.setSize(fMainPanel.getPreferredSize());
      fEnumChoices = null;
   }
   
   private PropEditWidget makeWidget(String targetProperty,Object[] enumChoices, Object propertyValue) throws Exception {
      String property = targetProperty;
      MatlabData currentValue = new MatlabData(propertyValue);
      PropEditWidget currentWidget = null;
      // Rules are tried in order and the first match wins. Rejected names throw, and names ending
      // in Data or Alpha are decided by name alone; after that the value's type and the
      // enumeration list decide. So XData gets a data combo box even when its value is one number,
      // and a Fcn property with enumeration choices gets an enum combo box, not an edit field.
      if (property.equalsIgnoreCase("parent") ||
	  property.equalsIgnoreCase("children") ||
	  property.equalsIgnoreCase("children") ||
	  property.equalsIgnoreCase("uicontextmenu") ||
	  property.equalsIgnoreCase("userdata")) {
	 throw new Exception("Could not create widget");
      } 
      //Data must be in a combo-box
      else if (property.endsWith("Data")) {
	 currentWidget = new DataComboboxWidget(targetProperty);
      }
      else if (property.endsWith("Alpha"))
	 currentWidget = new TransparencyComboboxWidget(targetProperty, enumChoices);
      else if (currentValue.isDoubleArray()) {
	 // A one-element double array gets a spinner; an empty or longer array goes to a data combo
	 // box.
	 if (currentValue.makeDoubleArray().length == 1)
	    currentWidget = new DoubleSpinnerWidget(targetProperty);
	 else
	    currentWidget = new DataComboboxWidget(targetProperty);
      }
      else if (enumChoices.length > 0)
	 currentWidget = new EnumComboboxWidget( targetProperty, enumChoices);
      else if (currentValue.isString() || property.endsWith("Fcn"))
  	 currentWidget = new EditfieldWidget(targetProperty, 1);
      else if (currentValue.isDouble()) {
	 currentWidget = new DoubleSpinnerWidget( targetProperty);
      }
      else {
	 //return a generic widget that makes no assumptions about object type
  	 currentWidget = new DataComboboxWidget(targetProperty);
      }

      if (currentWidget != null)
	 currentWidget.setPromptString(property);
      return currentWidget;
   }


}
