package com.mathworks.beans.editors;

import com.mathworks.util.ResLoader;

import java.awt.Frame;
import java.awt.Image;
import java.beans.PropertyEditorSupport;

/**
 * Property editor for Callback properties.  This editor implements the Bean
 * Development Kit's <code>PropertyEditor</code> interface and the Matlab
 * property editor interface <code>EnhancedPropertyEditor</code>.
 */

public class CallbackEditor
extends PropertyEditorSupport
implements EnhancedPropertyEditor {

	private static Image sCallbackIcon = null;

	public String getAsText(){
		// Any non-String value, including null, is shown as empty text.
		if(getValue() instanceof String)
			return (String)getValue();
		return "";
	}

	public void setAsText(String aText){
		setValue(aText);
	}

	public Image getIcon(){
		initIcons();
		return sCallbackIcon;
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

	/**
	 * The icon is loaded on first use and shared by every instance.
	 */
	private void initIcons(){
		if(sCallbackIcon == null)
			sCallbackIcon = (new ResLoader(getClass())).loadImage("resources/CallbackIcon.gif");
	}
}
