package com.mathworks.jmi.bean;

import com.mathworks.beans.EnumPair;
import com.mathworks.util.ResLoader;

import java.awt.Image;
import java.beans.BeanDescriptor;
import java.beans.BeanInfo;
import java.beans.EventSetDescriptor;
import java.beans.IntrospectionException;
import java.beans.PropertyDescriptor;
import java.lang.reflect.Array;
import java.lang.reflect.Method;
import java.util.Hashtable;

/**
 * Builds java.beans descriptors from an array of UDDPropertyDescription entries.
 */
public class UDDBeanInfoUtil {

	// a hashtable to store primitive types
    private static Hashtable sPrimitiveClassTable = new Hashtable();

	// a table to store the icons for each handle graphic type
    private static Hashtable sIconTable = new Hashtable();

    // store all the class information
    private Class fBeanClass;
    private String fDisplayName;
    private UDDPropertyDescription[] fProperties;
	private PropertyDescriptor[] fPropDescriptors;
	private EventSetDescriptor[] fEventDescriptors;
    private int fPropNum;

	static {
		// load classes
		sPrimitiveClassTable.put("byte", byte.class);
        sPrimitiveClassTable.put("boolean", boolean.class);
        sPrimitiveClassTable.put("char", char.class);
        sPrimitiveClassTable.put("short", short.class);
        sPrimitiveClassTable.put("int", int.class);
        sPrimitiveClassTable.put("long", long.class);
        sPrimitiveClassTable.put("float", float.class);
        sPrimitiveClassTable.put("double", double.class);

		// load icons
		ResLoader resLoader = new ResLoader(UDDBeanInfoUtil.class);

		// add icons for handle graphics objects
		sIconTable.put("uicontrol", resLoader.loadImage("resources/uicontrol.gif"));
		// getIcon looks up fDisplayName in this table, so only these four display names ever get
		// an icon.
		sIconTable.put("figure", resLoader.loadImage("resources/figure.gif"));
		sIconTable.put("axes", resLoader.loadImage("resources/axes.gif"));
		sIconTable.put("uimenu", resLoader.loadImage("resources/uimenu.gif"));
	}


    public UDDBeanInfoUtil(Class BeanClass, String displayName,
                       UDDPropertyDescription[] properties)
    {
        this.fBeanClass = BeanClass;
        this.fDisplayName = displayName;
        this.fProperties = properties;
    }


	/** Returns a BeanDescriptor for this bean class. */
    public BeanDescriptor getBeanDescriptor() {
		// return the descriptor
        BeanDescriptor beanDes = new BeanDescriptor(fBeanClass);
        beanDes.setDisplayName(fDisplayName);
        return beanDes;
    }

	/** Returns an array of PropertyDescriptors describing the editable properties supported by this bean. */
    public PropertyDescriptor[] getPropertyDescriptors() {
		// if there is no descriptor array, create it
		try {
			// Built once and cached. If an exception occurs, the cache is cleared and null is
			// returned; if fProperties is null, this returns null on every call.
			if (fPropDescriptors == null) {

				// collect all the properties for this object
				int c = 0;
				// This counting pass must skip exactly the same entries as the filling pass below,
				// or k will overrun or leave null slots.
				for (int i = 0, n = fProperties.length; i < n; i++) {
					if (fProperties[i] == null || fProperties[i].isDeprecated()) { continue; }
					c++;
				}

				// create the array to hold the properties
				fPropDescriptors = new PropertyDescriptor[c];

				int k = 0;
				for (int i = 0, n = fProperties.length; i < n; i++) {
					UDDPropertyDescription propDes = fProperties[i];

					if (propDes == null || propDes.isDeprecated()) {
						continue;
					}

					// get property enumeration if present
					EnumPair[] ePairs = propDes.getEnumeration();

					// An enumeration wins over the String[] check, so an enumerated String[]
					// property gets the enum editor.
					if (ePairs != null) {
						// if the property is an enumeration, add enumeration
						fPropDescriptors[k] = addEnumProperty(propDes, ePairs);
					} else if (propDes.getType().equals("java.lang.String[]")) {
						fPropDescriptors[k] = addNStringsProperty(propDes);
					} else {
						// add property
						fPropDescriptors[k] = addProperty(propDes);
					}

					k++;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			fPropDescriptors = null;
		}



		return fPropDescriptors;
    }

	/** Returns an array of EventSetDescriptors describing the kinds of events fired by this bean. */
    public EventSetDescriptor[] getEventSetDescriptors() {

		// if there are no event descriptors return an empty array
		if (fEventDescriptors == null) {
			fEventDescriptors = new EventSetDescriptor[0];
		}

		return fEventDescriptors;
    }

	/** Returns an Image object that can be used to represent the bean in toolboxes, toolbars, etc. */
    public Image getIcon(int iconType) {

		Image retImage = null;

		// load the icon
		switch (iconType) {
		case BeanInfo.ICON_COLOR_16x16 :
			// Only the 16x16 color icon is supported; every other iconType returns null.
			retImage = (Image)sIconTable.get(fDisplayName);
			break;
		default :
			break;
		}

		return retImage;
    }



	// ----------------------------------------------------------
	private PropertyDescriptor createPropertyDescriptor(UDDPropertyDescription propDes)
												  throws IntrospectionException
    {
		// collect strings
		String getterName =	new StringBuffer("get").append(propDes.getName()).toString();
		// Accessor names are the property name with a prefix: "Color" looks up getColor and
		// setColor.
		String setterName = new StringBuffer("set").append(propDes.getName()).toString();

		// A missing getter is ignored, so gm stays null and the descriptor has no read method.
		Method gm = null;
		if (propDes.isReadable()) {
			Class[] emptyParam = new Class[0];
			try {
				gm = fBeanClass.getMethod(getterName, emptyParam);
			} catch (Exception e) {
			}
		}

		// create write method
		Method wm = null;
		if (propDes.isWriteable()) {
			try {
				String name = propDes.getType();

				// Class.forName needs dotted names, so the slash form is rewritten.
				if (name.indexOf('/') >= 0) {
					System.out.println("Warning: '/' used instead of '.' in JavaConversion::getJavaDeclarationName");
					System.out.println("for type named: " + name + ".");
					name = name.replace('/', '.');
				}

				// Counting starts its search at index 1: "double[][]" finds pairs at 6 and 8, so
				// indexNum is 2.
				int indexNum = 0;
				int tempIndex = 0;
				while ((tempIndex = name.indexOf("[]", tempIndex + 1)) > 0) indexNum++;

				Class componentClass = null;
				String baseClassName = name;
				if (indexNum > 0) {
					baseClassName = name.substring(0, name.indexOf("[]"));
				}

				componentClass = (Class)sPrimitiveClassTable.get(baseClassName);
				if (componentClass == null) {
					componentClass = Class.forName(baseClassName);
				}

				if (indexNum > 0) {
					// Creates a throwaway array with all dimensions 0 only to obtain its class,
					// such as double[][].class.
					componentClass = Array.newInstance(componentClass, new int[indexNum]).getClass();
				}

				Class[] params = new Class[1];
				params[0] = componentClass;
				wm = fBeanClass.getMethod(setterName, params);
			} catch (Exception e) {
				// On any failure wm stays null, and the property is described without a write
				// method.
				e.printStackTrace();

			}
		}

		// create property descriptor
		PropertyDescriptor retDescriptor = new PropertyDescriptor(propDes.getName(), gm, wm);
		retDescriptor.setValue("BeanUtils.SortKey", propDes.getName());

		if (!propDes.isInspectable()) {
			// Only the presence of this key matters; the value is a plain marker object.
			retDescriptor.setValue("BeanUtils.NoInspectKey", new Object());
		}

		// return property descriptor
		return retDescriptor;
    }

	// ---------------------------------------------------------------------------
    private PropertyDescriptor addProperty(UDDPropertyDescription propDes)
                          throws IntrospectionException
    {
		// create property descriptor
		return createPropertyDescriptor(propDes);
	}


	// ---------------------------------------------------------------------------
	private PropertyDescriptor addNStringsProperty(UDDPropertyDescription propDes)
                          throws IntrospectionException
    {
		PropertyDescriptor retDescriptor = createPropertyDescriptor(propDes);
		retDescriptor.setPropertyEditorClass(com.mathworks.beans.editors.StringArrayEditor.class);

		return retDescriptor;
	}

    // ------------------------------------------------------------------------------------------
	private PropertyDescriptor addEnumProperty(UDDPropertyDescription propDes, EnumPair[] ePairs)
                          throws IntrospectionException
    {

		PropertyDescriptor retDescriptor = createPropertyDescriptor(propDes);

		// add enumaration to property
		retDescriptor.setPropertyEditorClass(com.mathworks.beans.editors.EnumEditor.class);
		// The pairs are attached under "EnumTags", which the enum editor reads back from the
		// descriptor.
		retDescriptor.setValue("EnumTags", ePairs);


		return retDescriptor;
    }




	public static void main(String[] args) {
		
	}
}
