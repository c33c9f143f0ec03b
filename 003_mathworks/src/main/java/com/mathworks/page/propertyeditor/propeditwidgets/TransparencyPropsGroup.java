package com.mathworks.page.propertyeditor.propeditwidgets;

import com.mathworks.page.propertyeditor.PropEditGroup;
import com.mathworks.page.propertyeditor.PropEditPanel;
import com.mathworks.page.utils.PropertyEnumChoices;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.util.ResourceBundle;

/**
 * PROPERTY GROUP:  Transparency
 * 
 * Alpha transparency properties for Flat and Face/Vertex Data.
 * 
 * Edits:       AlphaData
 *              FaceVertexAlphaData
 *              AlphaDataMapping 
 */
public class TransparencyPropsGroup extends PropEditGroup {
	
	// resource bundle
	private static ResourceBundle fRes = ResourceBundle.getBundle(
							"com.mathworks.page.propertyeditor.propeditwidgets.resources.RES_WidGroup");
	
	//-- Constants
	public static final String 	TAB_ALPHA =	
			fRes.getString("alpha.tabname");
	
	protected static final String[] ALPHA_PROPS =
	{
		"FaceAlpha",
		"EdgeAlpha"
	};
	
	public TransparencyPropsGroup(PropertyEnumChoices pairs){
		super();	   
	    // The layout has to be set before the panel is added at NORTH, which keeps it at its
	    // preferred height.
	    setLayout(new BorderLayout());
	   	PropEditPanel panel = makeAlphaDataPanel(this, pairs);
		if (panel != null){
        	add(panel, BorderLayout.NORTH);
		}

	    // there are no events for Alpha properties
	}
	
	/**
	 * makeAlphaDataPanel
	 * Makes the top-level transparency property controls
	 * @param pcgroup PropEditGroup which this panel will be contained within.
	 * @param pairs PropertyEnumChoices of properties in the group.
	 * @return Panel containing the valid controls that conform to the 
	 * property groups passed to the constructor
	 */
	private PropEditPanel makeAlphaDataPanel(final PropEditGroup pcgroup, 
												PropertyEnumChoices pairs) {
		// One constraints object is passed to every AddLabelControl call in this panel.
		GridBagConstraints gc = new GridBagConstraints();
		PropEditPanel panel = new PropEditPanel(pcgroup);
		
		panel.setLabel(fRes.getString("alpha.group.top.label"));
		panel.setLayout(new GridBagLayout());
		
		// Each control is added only when the edited objects have that property; the panel is
		// returned even when none match.
		if(pairs.containsProperty("AlphaData"))
			PropEditPanel.AddLabelControl(new DataComboboxWidget("AlphaData"),
					fRes.getString("alpha.alphadata.label"),
					1.0, true, panel, gc);
		
		if(pairs.containsProperty("FaceVertexAlphaData"))
			PropEditPanel.AddLabelControl(
					new DataComboboxWidget("FaceVertexAlphaData"),
					fRes.getString("alpha.facevertexalphadata.label"),
					1.0, true, panel, gc);
		
		if (pairs.containsProperty("AlphaDataMapping")){
			// The radio group gets the choices from pairs, while the display names below come from
			// resources.
			EnumRadioGroupWidget map = new EnumRadioGroupWidget(
						"AlphaDataMapping",
						pairs);
			map.setEnumNames(
				new String[]{
						fRes.getString("alphadatamapping.enum.none"),
						fRes.getString("alphadatamapping.enum.direct"),
						fRes.getString("alphadatamapping.enum.scaled")});
			PropEditPanel.AddLabelControl(
				map,
				fRes.getString("alphadatamapping.label"), 1.0,
				true, panel, gc);
		}
		return panel;
	}
}
