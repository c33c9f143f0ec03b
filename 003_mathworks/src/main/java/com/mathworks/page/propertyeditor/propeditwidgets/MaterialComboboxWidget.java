package com.mathworks.page.propertyeditor.propeditwidgets;

import com.mathworks.page.propertyeditor.PropEditGroup;
import com.mathworks.page.propertyeditor.dialogs.ModalPropertyEditor;
import com.mathworks.page.utils.MatlabData;
import com.mathworks.page.utils.PropertyActionQueue;
import com.mathworks.page.utils.PropertyEnumChoices;
import com.mathworks.page.utils.PropertyPair;
import com.mathworks.util.PlatformInfo;

import java.util.ResourceBundle;

/**
 * An EnumComboboxWidget that adds material names and values
 *   to the drop-down menu of the default EnumComboboxWidget.
 *
 * MATERIALS
 *   'Shiny', 'Dull', 'Metal', 'Default'
 *
 * A material is a vector of double values interpreted as
 * [AmbientStrength DiffuseStrength SpecularStrength SpecularExponent SpecularColorReflectance]
 *
 *   AmbientStrength          = 0.3 (values between [0 1])
 *   DiffuseStrength          = 0.6 (values between [0 1])
 *   SpecularStrength         = 0.9 (values between [0 1])
 *   SpecularExponent         = 10  (values between [1 Inf) )
 *   SpecularColorReflectance = 1   (values between [0 1])
 */
public
class MaterialComboboxWidget extends EnumComboboxWidget
{
  // RESOURCES
  static ResourceBundle fRes = ResourceBundle.getBundle("com.mathworks.page.propertyeditor.propeditwidgets.resources.RES_WidGroup");
  
  // PARAMTERS
  public static final double[] MAX_VALUES = new double[] {1, 1, 1, Double.MAX_VALUE, 1};
  /**
   * MIN_VALUES, MAX_VALUES and PROPERTY_NAMES are indexed in parallel. validateMaterial and the
   * spinners in MaterialPropsGroup rely on that order.
   */
  public static final double[] MIN_VALUES = new double[] {0, 0, 0, 1, 0};
  public static final String[] PROPERTY_NAMES = new String[] {
      "AmbientStrength",          // [0 1]
      "DiffuseStrength",          // [0 1]
      "SpecularStrength",         // [0 1]
      "SpecularExponent",         // [1 Inf)
      "SpecularColorReflectance"  // [0 1]
      };

  /**
   * Each material lists its five values in PROPERTY_NAMES order.
   */
  private static final double[] MATERIAL_SHINY   = new double[] {0.3, 0.6, 0.9, 20.0, 1.0};
  private static final double[] MATERIAL_DULL    = new double[] {0.3, 0.8, 0.0, 25.0, 1.0};
  private static final double[] MATERIAL_METAL   = new double[] {0.3, 0.3, 1.0, 25.0, 0.5};
  private static final double[] MATERIAL_DEFAULT = new double[] {0.3, 0.6, 0.9, 10.0, 1.0};
  /**
   * -1 is below every minimum, so no clamped material can equal this mixed-values marker.
   */
  private static final double[] MATERIAL_MIXED   = new double[] {-1.0, -1.0, -1.0, -1.0, -1.0};
  private static final String[] MATERIAL_NAMES = new String[] {
    "Shiny", "Dull", "Metal", "Default"
    };
  /**
   * Row i belongs to MATERIAL_NAMES[i], so both arrays must keep the same order.
   */
  private static final double[][] MATERIAL_VALUES = new double[][] {
    MATERIAL_SHINY, MATERIAL_DULL, MATERIAL_METAL, MATERIAL_DEFAULT
    };
  
  private static final String CUSTOM_EDIT_STRING = fRes.getString("material.option.custom_material");
  
   /**
    * Holds the same values as MATERIAL_DEFAULT in a separate array, because its elements are
    * overwritten in initialize(PropertyPair).
    */
   private double[] fPreviousMaterial = new double[] {0.3, 0.6, 0.9, 10.0, 1.0};


  public MaterialComboboxWidget()  { super(fRes.getString("material.property"), new Object[0]); }

  // FORM
  protected void makeControls(Object[] enumValues) 
  {
    super.makeControls(enumValues);
    // Editable so a numeric vector can be typed and parsed in updateFromControlString.
    fSelectableComboControl.setTextEditable(true);
  }

  // MATERIALS LIST
  public void setEnumValues(Object[] dummy) 
  {
    // The argument is ignored; the list is always the four built-in materials, plus the custom
    // entry off the Mac.
    fEnumInfo.setEnumValues(MATERIAL_VALUES);
    fEnumInfo.setEnumNames(MATERIAL_NAMES);
    if (!PlatformInfo.isMacintosh())
      {
      	// The custom material entry is not offered on the Mac.
      	fEnumInfo.appendEnumValues(new Object[] {CUSTOM_EDIT_STRING}, true);
      }
    fSelectableComboControl.setItems(fEnumInfo.getEnumNames());
  }

  public void initialize(double[] enumValue) {
    // Arrays of any length other than five are ignored without effect.
    if (enumValue.length == PROPERTY_NAMES.length)
      {
	fPreviousMaterial = enumValue;
	try {
	  // If the lookup throws, the raw numbers are shown instead of a name.
	  fSelectableComboControl.setText(fEnumInfo.getName(fPreviousMaterial), true);
	} catch (Exception ex) {
	  initializeNotRecognized(enumValue);
	}
      }
  }

  protected void initializeNotRecognized(Object enumValue) 
  {
      if (enumValue instanceof double[])
      {
    	  initializeNotRecognized((double[]) enumValue);
      }

  }
  
  protected void initializeNotRecognized(double[] enumValue) 
  {
    if (MatlabData.equals(enumValue, MATERIAL_MIXED))
      {
	fSelectableComboControl.setText("-- mixed values --", true);
      }
    else
      {
		fSelectableComboControl.setText(MatlabData.num2str(enumValue), true);
      }

  }

  // EVENTS
  public void initialize(PropertyPair propPair) 
  {
	  boolean doInitialize = false;
	  String onScreenTT = "";
    // Builds one tooltip line per property that is present. Absent properties keep their previous
    // value.
    for (int i=0; i<PROPERTY_NAMES.length; i++) 
      {
	if (propPair.containsProperty(PROPERTY_NAMES[i]))
	  {
		  // One property with several values makes the whole material mixed, so scanning stops
		  // there.
		  if (propPair.isMultiple(PROPERTY_NAMES[i]))
		  {
			  doInitialize = true;
			  // copy, so later edits of the current material leave the constant intact
			  fPreviousMaterial = MATERIAL_MIXED.clone();
			  
			  onScreenTT = fRes.getString("material.tooltip.mixed");
		
			  break;
		  }
	    try {
			// A value that cannot be converted leaves the previous entry in place, and that entry
			// still appears in the tooltip.
			fPreviousMaterial[i] = getDoubleValue(propPair.getValue(PROPERTY_NAMES[i]));
			doInitialize = true;
		  
	    } catch (Exception ex) {}
		 onScreenTT += PROPERTY_NAMES[i] + ": ";
		 onScreenTT += MatlabData.convertToText(fPreviousMaterial[i]);
		 onScreenTT += "\n";
	  }
      }
    // Nothing changes when none of the five properties is present.
    if (doInitialize) 
    {
    	initialize(fPreviousMaterial);
    	getToolTip().setText(onScreenTT);
    }


  }

  private double getDoubleValue(Object obj) throws Exception
  {
    if (obj instanceof Double)
      {
	return ((Double) obj).doubleValue();
      }
    if (obj instanceof double[])
      {
	return getDoubleValue((double[])obj);
      }
    if (obj instanceof Integer)
      {
	return ((Integer) obj).doubleValue();
      }

    throw new Exception(fRes.getString("material.error.no_double"));
	
  }

  private double getDoubleValue(double[] doubleValues)  throws Exception
  {
    // An empty array throws ArrayIndexOutOfBoundsException, which the caller in
    // initialize(PropertyPair) catches.
    return doubleValues[0];
  }

  /** Indicates that the user has changed the text in the widget.
   */
  public void updateFromControlString() 
  {
    double[] newMat;

   	String newMaterialName = fSelectableComboControl.getText();
    
    if ( newMaterialName.equals(CUSTOM_EDIT_STRING) )
    {
		// Show a modal dialog with all the material properties editable.
		// If the user cancels the operation, no actions are returned
		// and nothing is dispatched.
		try 
		{
			PropEditGroup materialGroup = new MaterialPropsGroup(new PropertyEnumChoices());
			ModalPropertyEditor materialPropertiesDialog = new ModalPropertyEditor(materialGroup, getBroker());
			materialPropertiesDialog.initialize(getPropertyPairs(fPreviousMaterial));
			PropertyActionQueue actions = materialPropertiesDialog.activateDialog();
			
			// Restore the combobox text after the dialog closes.
			fSelectableComboControl.resetText();
			
			// A null queue means the dialog was cancelled.
			if ( actions == null ) return;
			
			actions.dispatchActions(this);
		} 
		catch (Exception ex)
			{ 
				fSelectableComboControl.resetText();
				return;  		
			};

		return;
    }
	
    // The dashed entry is not a material; choosing it only restores the previous text.
    if ( newMaterialName.equals("------------------") )
    {
		fSelectableComboControl.resetText();
		return;
    }
    
	// The edit operation is not canceled, so update the property.
    if (newMaterialName.equals(fSelectableComboControl.fPreviousString) == false)
    {			
		try {
			// A known name maps to its values. Anything else falls through to parsing the text as
			// numbers.
			newMat = (double[]) fEnumInfo.getValue(newMaterialName);       			
			propertyChanged(newMat);
		} catch (Exception unknownMaterialException) {
	       	try {
      	 		newMat = MatlabData.str2num(newMaterialName);
				// Out-of-range entries are clamped, e.g. [2 0.5 -1 0 1] becomes [1 0.5 0 1 1].
				newMat = validateMaterial(newMat);
				propertyChanged(newMat);
			} catch (NumberFormatException ex) {
				// done with this case - reset the combobox text
				fSelectableComboControl.resetText();
				// but first, inform the user about what can be done...
				setStatusText(ex.getMessage());
		  	}
		}
    }
  }



  public void propertyChanged(double[] material)
  {
  	PropertyPair newPropValues = getPropertyPairs(material);
    propertyChanged(newPropValues);
  }
  
  /**
   * Returns null for a null material; otherwise one entry per property name.
   */
  private PropertyPair getPropertyPairs(double[] material)
  {
  	if (material != null)
  	{
		PropertyPair newPropValues = new PropertyPair(getHandle());
     
		for (int i=0; i<PROPERTY_NAMES.length; i++)
			{
	    		newPropValues.put(PROPERTY_NAMES[i],
			    		new Double(material[i]), false);
			}
			
		return newPropValues;
  	}
  	
  	return null;

  }

	/**
	 * The result always has five entries, since MIN_VALUES has five. Missing input entries take
	 * their minimum; input entries beyond five are ignored.
	 */
	private double[] validateMaterial( double[] materialArray )
	{
		// clamp each value to its [MIN_VALUES, MAX_VALUES] range
		double[] retDouble = MIN_VALUES.clone();
		for ( int i=0, len=materialArray.length; i<len && i<retDouble.length; ++i)
		{
			if ( materialArray[i] < MIN_VALUES[i] )
				retDouble[i] = MIN_VALUES[i];
			else if ( materialArray[i] > MAX_VALUES[i] )
				retDouble[i] = MAX_VALUES[i];
			else
				retDouble[i] = materialArray[i];
		}

		return retDouble;
	}
  
  public String getHelpTopicKey()
  {
	// The help topic is keyed by the first property name.
	return PROPERTY_NAMES[0];
  }   
}
