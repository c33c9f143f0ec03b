/*
 * Combines the marker and mesh property groups. Whenever the edited handle set changes, it asks
 * MATLAB for a background color and falls back to white.
 */
package com.mathworks.page.propertyeditor.propeditwidgets;

import com.mathworks.hg.types.HGHandle;
import com.mathworks.page.propertyeditor.PropEditGroup;
import com.mathworks.page.propertyeditor.PropEditPanel;
import com.mathworks.page.utils.MLEval;
import com.mathworks.page.utils.PropertyEnumChoices;
import com.mathworks.page.utils.PropertyPair;

import java.util.ResourceBundle;

public class MarkerMeshGroup extends PropEditGroup {

   protected static ResourceBundle fRes = ResourceBundle.getBundle("com.mathworks.page.propertyeditor.propeditwidgets.resources.RES_WidGroup");
   private Object fBackgroundColor;
   private HGHandle[] fPreviousHandles;

   public MarkerMeshGroup(PropertyEnumChoices enumChoices) {
      add(new MarkerPropsGroup(enumChoices));
      add(new MeshPropsGroup(enumChoices));
   }

   public void initialize(PropertyPair values) {
      HGHandle [] newHandles = getHandle();
      // Compares array references, not contents, so a new array holding the same handles still
      // triggers a refresh. The first call refreshes because fPreviousHandles starts null, unless
      // getHandle returns null.
      if (newHandles != fPreviousHandles) {
	 fPreviousHandles = newHandles;
	 mtRefreshBackgroundColor();
      }
      super.initialize(values);
   }

   public void mtRefreshBackgroundColor() {
      // White, [1 1 1], stays in place when MATLAB is unavailable or the call throws.
      fBackgroundColor = new double[] {1.0,1.0,1.0};
      if (MLEval.isMatlabAvailable()) {
	 try {
	    fBackgroundColor = MLEval.mtFeval("jpropeditutils",
					      new Object[] {"jmeshcolor",
                                            HGHandle.getHandlesAsDouble(getHandle())},
					      1);
	 }
	 catch (Exception e) {}
      }
   }
}
