/*
 * Builds the property editor for an arrow object as a tab panel with a single style tab. When
 * asked for its default tab, the panel creates an ArrowGroup, which lays out controls for
 * DisplayLineStyle, DisplayLineWidth, DisplayLineColor, StartPoint and EndPoint. The group also
 * stores the width and color widgets in the panel's own fields. initialize then reads
 * DisplayLineStyle and enables those two widgets only when a line is drawn, so the group must
 * exist before initialize can have any effect on them.
 */
package com.mathworks.page.propertyeditor.panels.hg;

import com.mathworks.page.propertyeditor.PropEditGroup;
import com.mathworks.page.propertyeditor.PropEditPanel;
import com.mathworks.page.propertyeditor.PropEditTabPanel;
import com.mathworks.page.propertyeditor.propeditwidgets.ColorPickerWidget;
import com.mathworks.page.propertyeditor.propeditwidgets.DoubleComboboxWidget;
import com.mathworks.page.propertyeditor.propeditwidgets.DoubleVecSpinnerWidget;
import com.mathworks.page.propertyeditor.propeditwidgets.EnumComboboxWidget;
import com.mathworks.page.propertyeditor.propeditwidgets.MeshPropsGroup;
import com.mathworks.page.propertyeditor.propeditwidgets.PropEditWidget;
import com.mathworks.page.utils.PropertyEnumChoices;
import com.mathworks.page.utils.PropertyPair;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.util.ResourceBundle;

//  -----------------------------------------------------------------------------------------
public class ArrowPropEdit extends PropEditTabPanel
{
  /**
   * Content of the only tab; its constructor writes gLineWidth and gLineColor on the owner so the
   * outer panel can enable or disable them later.
   */
  private static class ArrowGroup extends PropEditGroup
  {
    private ArrowPropEdit owner;

    public ArrowGroup(ArrowPropEdit owner, PropertyEnumChoices pec)
    {
      this.owner = owner;

      GridBagConstraints gbc = new GridBagConstraints();
      // All controls go into one GridBag panel placed at the north of the group, and the same gbc
      // is passed to every add call from row to row.
      PropEditPanel stylePanel = new PropEditPanel(this);

      setLayout(new BorderLayout());

      this.add(stylePanel,BorderLayout.NORTH);
      stylePanel.setLayout(new GridBagLayout());
      
      // These five codes are the combobox choices; setEnumNames then gives them the display names
      // taken from MeshPropsGroup.LINE_STRINGS.
      String[] lineStyles = { "-", "--", ":", "-.", "none" };
      EnumComboboxWidget lineStyle = new EnumComboboxWidget("DisplayLineStyle", lineStyles);

      PropEditPanel.AddLabelControl(lineStyle, fRes.getString("arrow.prompt.displaylinestyle"), 1.0, true, stylePanel, gbc);
      lineStyle.setEnumNames(MeshPropsGroup.LINE_STRINGS);

      // line width : combobox doubleComboboxWidget
      owner.gLineWidth = new DoubleComboboxWidget("DisplayLineWidth");
      PropEditPanel.AddLabelControl(owner.gLineWidth, fRes.getString("arrow.prompt.displaylinewidth"), 1.0, true, stylePanel,
         gbc);

      // line color : colorPicker
      owner.gLineColor = new ColorPickerWidget("DisplayLineColor", pec);

      // The color picker is added step by step instead of through AddLabelControl so that it gets
      // weight 3.0 rather than the 1.0 used by the other controls; the separator then divides the
      // line settings from the point spinners.
      PropEditPanel.ConstrainAddLabel(fRes.getString("arrow.prompt.displaylinecolor"), stylePanel, gbc);
      PropEditPanel.ConstrainControl((double)3, true, gbc);
      stylePanel.add(owner.gLineColor, gbc);
      PropEditPanel.ConstrainAddSeparator(true, stylePanel, gbc);

      // arrow start point and end point : doubleVecSpinnerWidget ( 1 x 2)
      DoubleVecSpinnerWidget startPt = new DoubleVecSpinnerWidget("StartPoint", 1, 2);
      PropEditPanel.ConstrainAddControl(startPt, 1.0, true, stylePanel, gbc);
      // Each spinner holds a 1 x 2 vector, and both coordinates move by 0.05 per step, so 0.30
      // becomes 0.35.
      startPt.setUnitIncrement(new double[]{0.05, 0.05});

      DoubleVecSpinnerWidget endPt = new DoubleVecSpinnerWidget("EndPoint", 1, 2);
      PropEditPanel.ConstrainAddControl(endPt, 1.0, true, stylePanel, gbc);
      endPt.setUnitIncrement(new double[]{0.05, 0.05});

    } //  -----------------------------------------------------------------------------------------
  }


  //  -----------------------------------------------------------------------------------------
  private static ResourceBundle fRes = ResourceBundle
     .getBundle("com.mathworks.page.propertyeditor.panels.hg.resources.RES_hgpanels");
  /**
   * The one name that getTabNames returns.
   */
  public static final String TAB_STYLE = fRes.getString("tabname.style");
  /**
   * Both fields stay null until ArrowGroup's constructor sets them, which is why setState checks
   * each one before use.
   */
  DoubleComboboxWidget gLineWidth;
  ColorPickerWidget gLineColor;

  //  -----------------------------------------------------------------------------------------
  public ArrowPropEdit(PropertyEnumChoices pec)
  {
    super(pec);
    return ;
  }


  //  -----------------------------------------------------------------------------------------
  protected String[] getTabNames()
  {
    return new String[]{TAB_STYLE};
  }


  //  -----------------------------------------------------------------------------------------
  protected PropEditGroup mtGetDefaultTab(PropertyEnumChoices pec)
  {
    return new ArrowGroup(this, pec);
  }


  //  -----------------------------------------------------------------------------------------
  public boolean hasInfoPanel ()           { return true; }
  /**
   * The superclass key gets the arrow prefix, so a superclass key K becomes proped_arrow_K.
   */
  public String getHelpTopicKeyName ()     { return "proped_arrow_" + super.getHelpTopicKeyName(); }
  public String getHelpTopicMapName ()     { return "arrow_proped"; }


  //  -----------------------------------------------------------------------------------------
  @Override
  public void initialize(PropertyPair propertyPair)
  {
    super.initialize(propertyPair);
    // Width and color are toggled only when DisplayLineStyle is present and is a String; any other
    // value leaves their enabled state unchanged. For example "None" in any letter case disables
    // both, while "--" enables them.
    if (propertyPair.containsProperty("DisplayLineStyle"))
    {
      Object val = propertyPair.getValue("DisplayLineStyle");
      if (val instanceof String)
      {
        // line width and color only apply when a line is drawn
        setState(!((String)val).equalsIgnoreCase("none"));
      }
    }
    return ;
  }



  private void setState(boolean newValue)
  {
    if (gLineColor != null) gLineColor.setEnabled(newValue);
    if (gLineWidth != null) gLineWidth.setEnabled(newValue);
  }




} // ArrowPropEdit
