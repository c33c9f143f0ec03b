/*
 * Edits a Boolean property whose value is TRUE, FALSE or null. It shows the value as "True" or
 * "False" text and as one of three lightbulb icons, where null selects the mixed icon. The icons
 * are static, so they are loaded once and shared by all instances. The EnhancedPropertyEditor
 * methods for frames and attached data do nothing.
 */
package com.mathworks.beans.editors;

import com.mathworks.util.ResLoader;

import java.awt.Frame;
import java.awt.Image;
import java.beans.PropertyEditorSupport;

/**
 * Property editor for Boolean properties.  This editor implements the Bean
 * Development Kit's <code>PropertyEditor</code> interface and the Matlab
 * property editor interface <code>EnhancedPropertyEditor</code>.
 */

public class BooleanEditor
extends PropertyEditorSupport
implements EnhancedPropertyEditor {

	private static Image sTrueIcon = null;
	private static Image sFalseIcon = null;
	private static Image sMixedIcon = null;

	private Boolean fValue;

	public Object getValue(){
		return fValue;
	}

	/**
	 * Accepts only null or a Boolean. A rejected String becomes the exception message. A change
	 * event fires on every accepted call, even when the value is the same.
	 */
	public void setValue(Object aValue){
		if(aValue != null && !(aValue instanceof Boolean)){
			if(aValue instanceof String)
				throw new IllegalArgumentException((String)aValue);
			throw new IllegalArgumentException();
		}
		fValue = (Boolean)aValue;
		firePropertyChange();
	}

	public String getAsText(){
		if(fValue == null)
			return null;
		if(fValue.booleanValue())
			return "True";
		return "False";
	}

	/**
	 * Only the exact text "True" gives TRUE; "true", "yes" or "" all give FALSE. A null argument
	 * throws NullPointerException from equals.
	 */
	public void setAsText(String aText){
		setValue(new Boolean(aText.equals("True")));
	}

	public String[] getTags() {
		return new String[]{"True", "False"};
	}

	/**
	 * A null value gives the mixed icon; other values give the on or off icon.
	 */
	public Image getIcon(){
		Image image = null;
		initIcons();
		Object boolValue = getValue();

		if(boolValue == null)
			image = sMixedIcon;

		else if(boolValue instanceof Boolean){
			Boolean flag = (Boolean)boolValue;

			if(flag == null)
				image = sMixedIcon;
			else{
				if(flag.booleanValue())
					image = sTrueIcon;
				else
					image = sFalseIcon;
			}
		}
		return image;
	}

	public void setFrame(Frame aFrame){
	}

	public boolean hasAttachedData(){
		return false;
	}

	public String getDataKey(){
		return null;
	}

	public void setData(Object aData){
	}

	private void initIcons(){
		if(sTrueIcon == null || sFalseIcon == null){
			ResLoader loader = new ResLoader(getClass());
			if(sTrueIcon == null){
				sTrueIcon = loader.loadImage("resources/LightbulbOnIcon.gif");
			}
			if(sFalseIcon == null){
				sFalseIcon = loader.loadImage("resources/LightbulbOffIcon.gif");
			}
			if(sMixedIcon == null){
				sMixedIcon = loader.loadImage("resources/LightbulbMixedIcon.gif");
			}
		}
	}
}
