package com.mathworks.mwt;

import java.awt.Image;
import java.beans.BeanDescriptor;
import java.beans.SimpleBeanInfo;

/**
 * Describes MWTable to JavaBeans tools: display name "table", a "lightweight" flag set to true,
 * and a 16x16 color icon loaded from a class resource, while other icon kinds get null.
 */
public class MWTableBeanInfo extends SimpleBeanInfo {
  private static final Class    kBeanClass = MWTable.class;
  private static final String   kBeanDisplayName = "table";
  private static final String   kBeanIconPath = "/com/mathworks/mwt/resources/MWTable.gif";

  public MWTableBeanInfo() {
    super();
  }
  
  public BeanDescriptor getBeanDescriptor() {
    BeanDescriptor bd = new BeanDescriptor(kBeanClass);
    bd.setDisplayName(kBeanDisplayName);
    bd.setValue("lightweight",new Boolean(true));
    return bd;
  }
  
  public Image getIcon(int type) {
    Image image = null;
    switch (type) {
    case java.beans.BeanInfo.ICON_COLOR_16x16 :
      image = loadImage(kBeanIconPath);
      break;
    default:
      break;
    }
    return image;
  }

}
