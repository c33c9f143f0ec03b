package com.mathworks.page.propertyeditor.propeditwidgets;

import com.mathworks.page.propertyeditor.PropEditGroup;
import com.mathworks.page.propertyeditor.PropEditPanel;
import com.mathworks.page.utils.PropertyEnumChoices;
import com.mathworks.page.utils.PropertyPair;

import java.awt.Container;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.util.ResourceBundle;

/**
 *
 * Grouping of all marker-related properties of various graphics objects
 *
 */
public
class 
MarkerPropsGroup extends PropEditGroup
{  
   // RESOURCES
   protected static ResourceBundle fRes = ResourceBundle.getBundle("com.mathworks.page.propertyeditor.propeditwidgets.resources.RES_WidGroup"); 
   
   // PROPERTY WIDGETS (COMPONENTS)
   protected EnumComboboxWidget fMarkerStyle;
   protected DoubleComboboxWidget fMarkerSize;
   protected ColorPickerWidget fMarkerEdgeColor;
   protected ColorPickerWidget fMarkerFaceColor;
   
   /**
    * Display names handed to fMarkerStyle. Loaded when the class is initialized, so a key missing
    * from the bundle makes class loading fail.
    */
   public static final String[] MARKER_NAMES = {
	   fRes.getString("marker.enum.plus"),
	   fRes.getString("marker.enum.circle"),
	   fRes.getString("marker.enum.asterisk"),
	   fRes.getString("marker.enum.point"),
	   fRes.getString("marker.enum.cross"),
	   fRes.getString("marker.enum.square"),
	   fRes.getString("marker.enum.diamond"),
	   fRes.getString("marker.enum.tridn"),
	   fRes.getString("marker.enum.triup"),
	   fRes.getString("marker.enum.trirt"),
	   fRes.getString("marker.enum.trilt"),
	   fRes.getString("marker.enum.pentagram"),
	   fRes.getString("marker.enum.hexagram"),
	   fRes.getString("marker.enum.none"),
   };
   
   
   /////////////////////////////////////////////////////////////////////////
   /**
    * Constructor - creates an empty grouping
    */
   public
   MarkerPropsGroup(PropertyEnumChoices enumInfo)
   {
      // An empty prefix gives the plain names "Marker", "MarkerSize", "MarkerEdgeColor" and
      // "MarkerFaceColor".
      this(enumInfo, "");
   }


   /////////////////////////////////////////////////////////////////////////
   /**
    * Constructor - creates an empty grouping that allows prefixing all widget
    * property names for property objects that use marker properties prefixed
    * by a given string, (i.e. YMarker, ZMarker,...)
    */
   public
   MarkerPropsGroup(PropertyEnumChoices enumInfo, String propPrefix)
   {
      // All four widgets get the same prefix, so "Y" gives "YMarker", "YMarkerSize" and so on.
      this(enumInfo, new String[] {
         propPrefix, // MarkerStyle
         propPrefix, // MarkerSize
         propPrefix, // MarkerEdgeColor
         propPrefix  // MarkerFaceColor
      });
   }


   /////////////////////////////////////////////////////////////////////////
   /**
    * Constructor - creates an empty grouping that allows prefixing all widget
    * property names for property objects that use marker properties prefixed
    * by one of the given strings, (i.e. Marker, ZMarker,...)
    */
   public
   MarkerPropsGroup(PropertyEnumChoices enumInfo, String[] prefixes)
   {
      // prefixes must hold at least four entries, in the order style, size, edge color, face
      // color. A shorter array throws ArrayIndexOutOfBoundsException. One constraints object is
      // reused for every row.
      GridBagConstraints constraints = new GridBagConstraints();
      
      setLayout(new GridBagLayout());

      setLabel(fRes.getString("marker.group.label"));
      
      fMarkerStyle = new EnumComboboxWidget(
    		  prefixes[0] + "Marker", // marker values (ENUM)
    		  enumInfo);
      PropEditPanel.AddLabelControl(fMarkerStyle, 
    		  fRes.getString("marker.prompt.marker"), 
    		  1.0, true, this, constraints);
      fMarkerStyle.setEnumNames(MARKER_NAMES);

      fMarkerSize = new DoubleComboboxWidget(
    		  prefixes[1] + "MarkerSize"); // size values (DOUBLE)
      PropEditPanel.AddLabelControl(fMarkerSize, 
    		  fRes.getString("marker.prompt.markersize"), 
    		  1.0, true, this, constraints);

      fMarkerEdgeColor = new ColorPickerWidget(
    		  prefixes[2] + "MarkerEdgeColor", // COLOR picker (RGB)
    		  enumInfo);
      PropEditPanel.AddLabelControl(fMarkerEdgeColor, 
    		  fRes.getString("marker.prompt.markeredgecolor"), 
    		  1.0, true, this, constraints);

      fMarkerFaceColor = new ColorPickerWidget(
    		  prefixes[3] + "MarkerFaceColor", // COLOR picker (RGB)
    		  enumInfo);
      PropEditPanel.AddLabelControl(fMarkerFaceColor, 
    		  fRes.getString("marker.prompt.markerfacecolor"), 
    		  1.0, true, this, constraints);
   }

   
   /////////////////////////////////////////////////////////////////////////
   /**
    * Initializes the widgets and disables the marker settings
    * when the marker is "none".
    */
   public void
   initialize(PropertyPair propPair)
   {
	   // Let the base class fill the widgets before the enable state is adjusted.
	   super.initialize(propPair);
	   
	   if (propPair.containsProperty(fMarkerStyle.getProperty()))
	   {
		  Object o = propPair.getValue(fMarkerStyle.getProperty());
		  if (o instanceof String)
		  {
			 // "none", in any case, disables size and colors, and any other string enables them. A
			 // value that is not a String leaves the current state as it is.
			 setState(!((String) o).equalsIgnoreCase("none"));
		  }
	   }
   }
	/**
	 * The style combo itself stays enabled so a marker can be chosen again.
	 */
	private void setState(boolean state)
	{
		fMarkerSize.setEnabled(state);
		fMarkerEdgeColor.setEnabled(state);
		fMarkerFaceColor.setEnabled(state);
	}
   
}
