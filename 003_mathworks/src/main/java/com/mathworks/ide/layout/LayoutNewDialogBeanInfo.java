/*
 * Describes the bean's events to java.beans introspection as one event set, with
 * LayoutNewDialogListener as its listener type, layoutNewDialogEvent as its event, and
 * addLayoutNewDialogListener and removeLayoutNewDialogListener to wire it.
 */
package com.mathworks.ide.layout;

import java.beans.EventSetDescriptor;
import java.beans.IntrospectionException;
import java.beans.SimpleBeanInfo;

/** BeanInfo for LayoutNewDialog */
public class LayoutNewDialogBeanInfo extends SimpleBeanInfo 
{
	// reference to the class
	private final static Class BEAN_CLASS = 
		LayoutNewDialog.class;

	private final static String DISPLAY_NAME="LayoutNewDialog";


    public EventSetDescriptor[] getEventSetDescriptors()
    {   
    	 try 
    	 {
			    
			String[] listenerEvents = {"layoutNewDialogEvent"};
			
			EventSetDescriptor edc = 
				new EventSetDescriptor(BEAN_CLASS,
						                "LayouNewDialog",                                                       
									    LayoutNewDialogListener.class,
									    listenerEvents,
									    "addLayoutNewDialogListener",                                                    
									    "removeLayoutNewDialogListener");

			return new EventSetDescriptor[] { edc };
			
		} 
		catch (IntrospectionException e) 
		{
			   System.out.println(e);
			   // If the descriptor cannot be built, the error is printed and the SimpleBeanInfo
			   // default is returned, which leaves event discovery to the introspector's own
			   // reflection.
			   return super.getEventSetDescriptors();
		}
    }

}
