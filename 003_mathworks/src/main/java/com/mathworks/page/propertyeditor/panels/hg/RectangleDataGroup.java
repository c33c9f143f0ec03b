/*
 * Builds the Data tab of the rectangle property editor. It has a text field and three icon buttons
 * for Curvature, face and edge color pickers, line width and line style choosers, and a preview.
 * The constructor adds each widget through the PropEditPanel helpers into one GridBagLayout,
 * reusing one GridBagConstraints object, so the rows appear in call order. Typed Curvature text
 * passes through CurvatureWidget, which rejects arrays of the wrong length and clamps their
 * elements. The preview lists the properties whose changes can refresh it.
 */
package com.mathworks.page.propertyeditor.panels.hg;

import com.mathworks.mwt.MWImageResource;
import com.mathworks.page.propertyeditor.PropEditGroup;
import com.mathworks.page.propertyeditor.PropEditPanel;
import com.mathworks.page.propertyeditor.propeditwidgets.ColorPickerWidget;
import com.mathworks.page.propertyeditor.propeditwidgets.DoubleComboboxWidget;
import com.mathworks.page.propertyeditor.propeditwidgets.EditfieldWidget;
import com.mathworks.page.propertyeditor.propeditwidgets.EnumComboboxWidget;
import com.mathworks.page.propertyeditor.propeditwidgets.EnumToggleButtonWidget;
import com.mathworks.page.propertyeditor.propeditwidgets.MeshPropsGroup;
import com.mathworks.page.utils.HGPreview;
import com.mathworks.page.utils.PropertyEnumChoices;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Image;
import java.util.ResourceBundle;

/**
 * <code>RectangleDataGroup</code> defines a general panel for
 * editing the RECTANGLE Data tab properties.
 */

public class RectangleDataGroup extends PropEditGroup{
    /**
     * Static initializers run in textual order, so this bundle must be declared before TAB_DATA,
     * which reads from it. A missing key makes getString throw MissingResourceException while the
     * class is loading.
     */
    private static ResourceBundle fRectangleRes = ResourceBundle.getBundle("com.mathworks.page.propertyeditor.panels.hg.resources.RES_hgpanels");

    // Label for the tabs
    public static final String TAB_DATA = fRectangleRes.getString("tabname.data");

    /**
     * Edit field for Curvature that checks the parsed value before it is applied.
     */
    private static class CurvatureWidget extends EditfieldWidget {
        // Curvature can have one or two elements, each clamped to [0, 1]
        private RectangleDataGroup group;

        public CurvatureWidget(RectangleDataGroup parent, String property) {
            super(property, 4 );
            this.group = parent;
        }
        /**
         * The superclass parses the text first, and only a double[] result is checked. Any other
         * parsed value is returned unchanged. The array is clamped in place, and that same array
         * is returned.
         */
        protected Object convertFromText(String text) throws Exception {
            Object value = super.convertFromText(text);
            if (value instanceof double[] ) {
                double data[] = (double[]) value;
                // An empty array or one with more than two elements is rejected. The message
                // starts with a quote and the property name, followed by the localized text.
                if( data.length<1 || data.length>2 )  {
                    throw new Exception("'" + getProperty() + fRectangleRes.getString("rectangle.error.Curvature"));
                }
                // If the superclass yields {1.5, -0.2}, the second element -0.2 is raised to 0.0
                // here, and the first element 1.5 is lowered to 1.0 below, giving {1.0, 0.0}.
                if( data.length>1 ) {
                    data[1] = Math.min( data[1], 1.0 );
                    data[1] = Math.max( data[1], 0.0 );
                }
                // Taking min with 1.0 and then max with 0.0 keeps the first element within [0, 1].
                data[0] = Math.min( data[0], 1.0 );
                data[0] = Math.max( data[0], 0.0 );
            }
            return value;
        }

    } // End CurvatureWidget

    /**
     * Preview drawn inside the Example panel at the bottom of the tab.
     */
    private static class RectDataPreview extends HGPreview {
        private RectangleDataGroup group;

        /**
         * Constructs a preview for the rectangle peditor data panel
         */
        public RectDataPreview(RectangleDataGroup parent) {
            group = parent;
        }
        public RectDataPreview(RectangleDataGroup parent, int width, int height) {
            super(width, height);
            group = parent;
        }
    

        /**
         * Returns an array of property name strings identifying the
         * properties which, when changed, could force the preview
         * to be refreshed.
         */
        public String[] getPreviewedProperties() {
            // Curvature is listed, so a click on a curvature icon button or an edit in the text
            // field can redraw the preview.
            return( new String[] {
                "FaceColor",
                "EdgeColor",
                "LineWidth",
                "LineStyle",
                "Curvature",
                "Position"
            } );
        }
    }  // end of RectDataPreview class

    public RectangleDataGroup(PropertyEnumChoices choices) {
        // Create the constraints variable for use below
        GridBagConstraints c = new GridBagConstraints();
        // initialize the layout
        setLayout(new GridBagLayout());

        //
        // Add the Curvature Combination Widget
        //
        CurvatureWidget curvature = new CurvatureWidget(this, "Curvature");
        PropEditPanel.AddLabelControl(curvature, "Curvature", 1.0, true, this, c);
	
        // These buttons write the same Curvature property as the edit field above. Each button
        // sets one of the arrays [0 0], [1] or [1 1].
        EnumToggleButtonWidget curvature_icons = 
	    new EnumToggleButtonWidget("Curvature",
				       new Object[] { new double[] { 0, 0 },
						      new double[] { 1 },
						      new double[] { 1, 1 } } );
        curvature_icons.clearEnumNames();
        // Tooltips are matched to the buttons by position, so they must stay in the same order as
        // the value array.
        curvature_icons.setToolTipString(new String[] {
            fRectangleRes.getString("rectangle.tooltip.Curvature1"),
            fRectangleRes.getString("rectangle.tooltip.Curvature2"),
            fRectangleRes.getString("rectangle.tooltip.Curvature3"), 
        } );
        // The images also follow the value array order, as the trailing notes on each line show.
        curvature_icons.setEnumImages(new Image[] { 
            getBtnImage("rectangle-curve-00.gif"), // [0 0] 
            getBtnImage("rectangle-curve-1.gif"),  // [1] 
            getBtnImage("rectangle-curve-11.gif"), // [1,1] 
        } );
        curvature_icons.setPromptString("");
        PropEditPanel.ConstrainAddControl(curvature_icons, 1.0, true, this, c);
	
        //
        // add a separator
        //
        PropEditPanel.ConstrainAddSeparator(true, this, c); 
        //
        // Add the FaceColor and EdgeColor , Linewidth and Line style
        //
        ColorPickerWidget colorChooserRect = new ColorPickerWidget("FaceColor", choices);
        PropEditPanel.AddLabelControl(colorChooserRect, fRectangleRes.getString("rectangle.prompt.facecolor"), 1.0, true, this, c);	
        colorChooserRect = new ColorPickerWidget("EdgeColor", choices);
        PropEditPanel.AddLabelControl(colorChooserRect, fRectangleRes.getString("rectangle.prompt.edgecolor"), 1.0, true, this, c);	

        DoubleComboboxWidget linewidthRect = new DoubleComboboxWidget("LineWidth");
        PropEditPanel.AddLabelControl(linewidthRect, fRectangleRes.getString("rectangle.prompt.linewidth"), 1.0, true, this, c);	
        EnumComboboxWidget linestyleRect = new EnumComboboxWidget("LineStyle", choices);
        linestyleRect.setEnumNames(MeshPropsGroup.LINE_STRINGS);
        PropEditPanel.AddLabelControl(linestyleRect, fRectangleRes.getString("rectangle.prompt.linestyle"), 1.0, true, this, c);	

        //
        // Add the preview panel
        //
        PropEditPanel previewPanel = new PropEditPanel(this);
        previewPanel.setLayout(new BorderLayout());
        previewPanel.setLabel( fRectangleRes.getString("group.example"));
        // The preview has a fixed size of 150 by 100 and fills the center of the Example panel.
        previewPanel.add(new RectDataPreview(this, 150, 100), BorderLayout.CENTER );
        // The constraints are set before this add so the preview panel takes the next row of the
        // grid.
        PropEditPanel.ConstrainControl(1.0, true, c);
        add( previewPanel, c);
    
    }// End RectangleDataGroup
    
    
/** 
 * getBtnImage returns btn image from filename
 */
    private Image getBtnImage(String filename) {
	// The file name is resolved against this absolute classpath folder, and the loaded image is
	// returned.
	return new MWImageResource("/com/mathworks/page/propertyeditor/panels/hg/resources/" + filename).getImage();
    }


}
