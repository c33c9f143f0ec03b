/*
 * Builds the body of the connection dialog: a header naming the source and target beans with their
 * icons, two side-by-side lists in the middle, and a bottom row with Cancel and Connect buttons.
 * Every interactive control reports to the shared ConnectLooper through a message object carrying
 * a fixed code, so the panel keeps no state of its own after construction. Both the header row and
 * the list row use CustomLayout, which places children by index and so needs them added in the
 * order left, spacer, right. getInsets puts a fixed margin around the whole panel.
 */
package com.mathworks.ide.layout;

import com.mathworks.mwt.MWButton;
import com.mathworks.mwt.MWCanvas;
import com.mathworks.mwt.MWChoice;
import com.mathworks.mwt.MWComponent;
import com.mathworks.mwt.MWContainer;
import com.mathworks.mwt.MWImageCanvas;
import com.mathworks.mwt.MWLabel;
import com.mathworks.mwt.MWPanel;
import com.mathworks.mwt.MWTList;
import com.mathworks.mwt.decorations.Decorations;
import com.mathworks.mwt.message.MWMessageAction;
import com.mathworks.util.PlatformInfo;
import com.mathworks.util.ResLoader;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.Image;
import java.awt.Insets;
import java.awt.LayoutManager;
import java.beans.BeanDescriptor;
import java.beans.BeanInfo;
import java.io.Serializable;

// +===============================================+
// | class ConnectBrowser                          |
// +===============================================+
class ConnectBrowser extends MWPanel {

/**
 * Used only by getInsets, for the left and right edges.
 */
static private final int H_MARGIN = 23;
/**
 * Shared spacing in pixels: top and bottom insets, the middle gap in CustomLayout, the spacer
 * above the buttons, and the gaps between the buttons.
 */
static private final int V_MARGIN = 13;
/**
 * Size of the small filler beneath the header.
 */
static private final int X_MARGIN = 3;

/**
 * Resource path of the icon shown for a bean whose BeanInfo supplies no 16x16 color icon.
 */
static private final String kUnknownIconPath = "/com/mathworks/ide/resources/unknownicon.gif";


/**
 * Lays out exactly three children as left, gap, right, with the outer two sharing the width
 * equally; with any other child count it places nothing and reports a zero size.
 */
class CustomLayout implements LayoutManager, Serializable {
  public void addLayoutComponent(String name, Component comp)
    {/* NOP */}

  public void removeLayoutComponent(Component comp)
    {/* NOP */}

  /**
   * Width sums the first and third children plus V_MARGIN and ignores the middle child's own size;
   * height is the taller of the outer two. Example: outer widths 120 and 150 give 120 + 13 + 150 =
   * 283.
   */
  public Dimension preferredLayoutSize(Container parent) {
    Dimension result = new Dimension(0,0);
    if (parent.getComponentCount() == 3) {
      Dimension d;
      d =  parent.getComponent(0).getPreferredSize();
      result.width += d.width;
      result.height = Math.max(result.height, d.height);

      result.width += V_MARGIN;

      d =  parent.getComponent(2).getPreferredSize();
      result.width += d.width;
      result.height = Math.max(result.height, d.height);
    }
    return result;
  }

  /**
   * Same sum as preferredLayoutSize, but built from minimum sizes.
   */
  public Dimension minimumLayoutSize(Container parent) {
    Dimension result = new Dimension(0,0);
    if (parent.getComponentCount() == 3) {
      Dimension d;
      d =  parent.getComponent(0).getMinimumSize();
      result.width += d.width;
      result.height = Math.max(result.height, d.height);

      result.width += V_MARGIN;

      d =  parent.getComponent(2).getMinimumSize();
      result.width += d.width;
      result.height = Math.max(result.height, d.height);
    }
    return result;
  }

  public void layoutContainer(Container parent) {
    Dimension d = parent.getSize();

    if (parent.getComponentCount() == 3) {
      Component listMargin = parent.getComponent(1);
      // Halves the width left after the gap; integer division can drop one pixel, which
      // marginWidth takes up. Example: width 400 gives compWidth (400 - 13) / 2 = 193 and
      // marginWidth 400 - 386 = 14, so the children span 0-193, 193-207 and 207-400.
      int compWidth = (d.width - V_MARGIN) / 2;
      int marginWidth = d.width - (2*compWidth);

      Component comp;
      comp = parent.getComponent(0);
      comp.setLocation(0, 0);
      comp.setSize(compWidth, d.height);

      comp = parent.getComponent(1);
      comp.setLocation(compWidth, 0);
      comp.setSize(marginWidth, d.height);

      comp = parent.getComponent(2);
      comp.setLocation(compWidth + marginWidth, 0);
      comp.setSize(compWidth, d.height);
    }
  }
} // class CustomLayout

// +===============================================+
// | constructor ConnectBrowser                    |
// +===============================================+
ConnectBrowser(ConnectLooper looper) {
  // Both BeanInfo objects and their descriptors are read from the looper and dereferenced without
  // checks, so the looper must return non-null values for source and target before this runs.
  super(new BorderLayout());
  setOpaque(false);

  Container  top = new MWPanel(new BorderLayout());
  add(top, BorderLayout.NORTH);

  // now we need a comp for the custom
  // layout stuff
  MWPanel topCenter = new MWPanel(new ConnectBrowser.CustomLayout());
  topCenter.setOpaque(false);
  top.add(topCenter, BorderLayout.CENTER);

  // add a blank filler below the top section
{
  MWCanvas filler = new MWCanvas();
  filler.setOpaque(false);
  filler.setPreferredSize(new Dimension(X_MARGIN, X_MARGIN));
  top.add(filler, BorderLayout.SOUTH);
}

  // Single-column grid gives every row the same height: the source name first, then the events
  // label.
  MWPanel tcLeft = new MWPanel(new GridLayout(0,1));
  tcLeft.setOpaque(false);
  topCenter.add(tcLeft);


{ // add a blank filler to give us some space
  MWPanel filler = new MWPanel();
  filler.setOpaque(false);
  topCenter.add(filler);
}

  MWPanel tcRight = new MWPanel(new GridLayout(0,1));
  tcRight.setOpaque(false);
  topCenter.add(tcRight);

  // source bean name with its icon
  MWPanel event = new MWPanel(new FlowLayout(FlowLayout.LEFT, 0, 0));
  event.setOpaque(false);
  tcLeft.add(event);

  // fallback icon for beans that have none
  Image image = new ResLoader(this).loadImage(kUnknownIconPath);

{
  BeanInfo sourceBeanInfo = looper.getSourceBeanInfo();
  BeanDescriptor bDescriptor = sourceBeanInfo.getBeanDescriptor();
  String dn = bDescriptor.getDisplayName();
  Image icon = sourceBeanInfo.getIcon(BeanInfo.ICON_COLOR_16x16);

  if (icon == null) {
    icon = image;
  }

  event.add(new MWImageCanvas(icon), BorderLayout.WEST);

  MWCanvas filler = new MWCanvas();
  filler.setOpaque(false);
  filler.setPreferredSize(new Dimension(6,6));
  event.add(filler);

  MWLabel eventName = new MWLabel(dn);
  eventName.setOpaque(false);
  event.add(eventName, BorderLayout.CENTER);
}


{
  MWLabel  label = new MWLabel(LayoutEditor.sLayoutBundle.getString("label.events"));
  label.setOpaque(false);
  tcLeft.add(label);
}

  MWPanel  targetName = new MWPanel(new FlowLayout(FlowLayout.LEFT, 0, 0));
  targetName.setOpaque(false);
  tcRight.add(targetName);

{
  // Same construction as the source row, fed from the target BeanInfo.
  BeanInfo targetBeanInfo = looper.getTargetBeanInfo();
  BeanDescriptor bDescriptor = targetBeanInfo.getBeanDescriptor();
  String dn = bDescriptor.getDisplayName();
  Image icon = targetBeanInfo.getIcon(BeanInfo.ICON_COLOR_16x16);

  if (icon == null) {
    icon = image;
  }

  targetName.add(new MWImageCanvas(icon), BorderLayout.WEST);

  MWCanvas filler = new MWCanvas();
  filler.setOpaque(false);
  filler.setPreferredSize(new Dimension(6,6));
  targetName.add(filler);

  MWLabel targetLabelName = new MWLabel(dn);
  targetLabelName.setOpaque(false);
  targetName.add(targetLabelName, BorderLayout.CENTER);

}

{
  // The handlers label fills the row, while the choice keeps its preferred width at the east edge.
  MWPanel  targetLabel = new MWPanel(new BorderLayout());;
  targetLabel.setOpaque(false);
  tcRight.add(targetLabel);

  MWLabel label = new MWLabel(LayoutEditor.sLayoutBundle.getString("label.handlers"));
  label.setOpaque(false);
  targetLabel.add(label, BorderLayout.CENTER);

  MWChoice option = new MWChoice();
  option.setName("Choice");
  option.addItem(LayoutEditor.sLayoutBundle.getString("choice.direct"));
  option.addItem(LayoutEditor.sLayoutBundle.getString("choice.double"));
  option.addItem(LayoutEditor.sLayoutBundle.getString("choice.integer"));
  option.addItem(LayoutEditor.sLayoutBundle.getString("choice.boolean"));
  option.addItem(LayoutEditor.sLayoutBundle.getString("choice.all"));
  // Selection changes reach the looper tagged with code 3.
  option.addItemListener(new MWMessageItem(looper, 3));
  targetLabel.add(option, BorderLayout.EAST);
}

  // now, put a place to add connect / cancel
  Container bottomContainer = new MWPanel(new BorderLayout(V_MARGIN, 0));
  add(bottomContainer, BorderLayout.SOUTH);

{
  MWCanvas filler = new MWCanvas();
  filler.setOpaque(false);
  filler.setPreferredSize(new Dimension(V_MARGIN, V_MARGIN));
  bottomContainer.add(filler, BorderLayout.NORTH);
}

  // One row of equal-width cells, so both buttons take the width of the wider label.
  MWPanel bControlButtons = new MWPanel(new GridLayout(1, 0, V_MARGIN, 0));
  bControlButtons.setOpaque(false);
  bottomContainer.add(bControlButtons, BorderLayout.EAST);

{
  MWButton cancelButton = new MWButton(LayoutEditor.sLayoutBundle.getString("button.cancel"));
  cancelButton.setName("Cancel");
  // Cancel reports code 2 and Connect code 1 to the same looper.
  cancelButton.addActionListener(new MWMessageAction(looper, 2));

  MWButton connectButton = new MWButton(LayoutEditor.sLayoutBundle.getString("button.connect"));
  connectButton.setName("Connect");
  // Connect starts disabled.
  connectButton.setEnabled(false);
  connectButton.addActionListener(new MWMessageAction(looper, 1));

  // button order depends on the platform appearance
  if (PlatformInfo.getAppearance() == 0) {
    bControlButtons.add(cancelButton);
    bControlButtons.add(connectButton);
  } else {
    bControlButtons.add(connectButton);
    bControlButtons.add(cancelButton);
  }
}

  // now, we need to add to the center, two lists
  MWPanel  centerPanel = new MWPanel(new CustomLayout());
  centerPanel.setOpaque(false);
  add(centerPanel, BorderLayout.CENTER);

  // add a panel for the left and right, containing in the lists
  Font font = Decorations.getFont(0);

  MWPanel left = new MWPanel(new BorderLayout());
  left.setOpaque(false);

  centerPanel.add(left);

{
  // CustomLayout gives this spacer exactly the gap width and never consults its preferred size.
  MWCanvas filler = new MWCanvas();
  filler.setPreferredSize(new Dimension(V_MARGIN, V_MARGIN));
  centerPanel.add(filler);
}

  MWPanel right = new MWPanel(new BorderLayout());
  right.setOpaque(false);
  centerPanel.add(right);

{
  // Both lists share the font; the source list reports selections with code 4 and the target list
  // with code 5.
  MWTList list = new MWTList(false, false);
  list.setName("SourceList");
  list.setFont(font);
  list.addItemListener(new MWMessageItem(looper, 4));
  left.add(list, BorderLayout.CENTER);
}

{
  MWTList list  = new MWTList(false, false);
  list.setName("TargetList");
  list.setFont(font);
  list.addItemListener(new MWMessageItem(looper, 5));
  right.add(list, BorderLayout.CENTER);
}
}


/**
 * Builds a new Insets on each call: 13 pixels top and bottom, 23 left and right.
 */
public Insets getInsets() {
  return new Insets(V_MARGIN, H_MARGIN, V_MARGIN, H_MARGIN);
}

} // class ConnectBrowser
