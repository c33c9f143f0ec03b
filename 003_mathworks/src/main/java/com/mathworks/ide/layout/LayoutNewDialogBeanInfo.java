package com.mathworks.ide.layout;

import java.beans.EventSetDescriptor;
import java.beans.IntrospectionException;
import java.beans.SimpleBeanInfo;

/** BeanInfo for LayoutNewDialog */
public class LayoutNewDialogBeanInfo extends SimpleBeanInfo 
{
	// reference to the class
	private final static Class BEAN_CLASS = 
		LayoutNewDialogBeanInfo.layoutNewDialogClass != null ? 
			   LayoutNewDialogBeanInfo.layoutNewDialogClass : 
		       (LayoutNewDialogBeanInfo.layoutNewDialogClass = classForName("com.mathworks.ide.layout.LayoutNewDialog"));

	private final static String DISPLAY_NAME="LayoutNewDialog";
	
	/**
	 * Cached Class objects, filled on first lookup.
	 */
	static Class layoutNewDialogClass;
	static Class layoutNewDialogListenerClass;


    /**
     * The add/remove listener methods are looked up by name on BEAN_CLASS. If that fails,
     * SimpleBeanInfo's default is returned, which leaves events to normal introspection.
     */
    public EventSetDescriptor[] getEventSetDescriptors()
    {   
    	 try 
    	 {
			    
			String[] listenerEvents = {"layoutNewDialogEvent"};
			
			EventSetDescriptor edc = 
				new EventSetDescriptor(BEAN_CLASS,
						                "LayouNewDialog",                                                       
									    layoutNewDialogListenerClass != null ? 
										layoutNewDialogListenerClass : 
									    (layoutNewDialogListenerClass = classForName("com.mathworks.ide.layout.LayoutNewDialogListener")),
									    listenerEvents,
									    "addLayoutNewDialogListener",                                                    
									    "removeLayoutNewDialogListener");

			return new EventSetDescriptor[] { edc };
			
		} 
		catch (IntrospectionException e) 
		{
			   System.out.println(e);
			   return super.getEventSetDescriptors();
		}
    }








	static Class classForName(final String className)
	{
			try
			{
				 return Class.forName(className);
			}
			catch(ClassNotFoundException e)
			{
				  // Turns the checked exception into an Error so this can be used in a static
				  // field initialiser.
				  throw new NoClassDefFoundError(e.getMessage());
			}
	}

}
