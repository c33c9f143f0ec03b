/*
 * Extends the standard PropertyDescriptor with an access bit mask, an integer property type and an
 * arbitrary factory value. Three constructors defer to PropertyDescriptor and keep the defaults,
 * GET_SET_DEFAULT_ACCESS and DISPLAY_PROP; the other three also set access and type. The
 * is-Enabled methods each test one bit of the mask, and the is-Property methods compare the type
 * with one constant. The static ACCESS helpers build masks from 0 or 1 flags.
 */
package com.mathworks.jmi.bean;

import java.beans.IntrospectionException;
import java.beans.PropertyDescriptor;
import java.lang.reflect.Method;

public class HGpropertyDescriptor extends PropertyDescriptor
{
	public HGpropertyDescriptor(String propertyName, Class beanClass) throws IntrospectionException
	{
		super(propertyName, beanClass);
	}

	public HGpropertyDescriptor(String propertyName, Class beanClass, String getterName, String setterName) throws IntrospectionException
	{
		super(propertyName, beanClass, getterName, setterName);
	}

	public HGpropertyDescriptor(String propertyName, Method getter, Method setter) throws IntrospectionException
	{
		super(propertyName, getter, setter);
	}
	
	public HGpropertyDescriptor(String propertyName, Class beanClass, int anAccess, int aPropertyType) throws IntrospectionException 
	{
		this(propertyName, beanClass);
		fAccess = anAccess;
		fPropType = aPropertyType;
	}
	
	public HGpropertyDescriptor(String propertyName, Class beanClass, String getterName, String setterName, int anAccess, int aPropertyType) throws IntrospectionException 
	{
		this(propertyName, beanClass, getterName, setterName);
		fAccess = anAccess;
		fPropType = aPropertyType;
	}
	
	public HGpropertyDescriptor(String propertyName, Method getter, Method setter, int anAccess, int aPropertyType) throws IntrospectionException 
	{
		this(propertyName, getter, setter);
		fAccess = anAccess;
		fPropType = aPropertyType;
	}
	
	/**
	 * Returns the current mask, not the GET_ACCESS constant of the same name.
	 */
	public int GET_ACCESS()
	{
		return fAccess;
	}
	
	public void setAccess(int anAccess)
	{
		fAccess = anAccess;
	}
	
	/**
	 * Sets the given bits and leaves the others; removeAccess clears them. Example:
	 * removeAccess(SET | WRITE) on 0x3FF gives 0x3DD.
	 */
	public void addAccess(int anAccess)
	{
		fAccess |= anAccess;
	}

	public void removeAccess(int anAccess)
	{
		fAccess &= ~anAccess;
	}

	/**
	 * Each enabled check is true when its own bit is set, whatever the other bits are.
	 */
	public boolean isGetEnabled()
	{
		if ((fAccess & GET) == 0) return false;
		else					  return true;
	}
	
	public boolean isSetEnabled()
	{
		if ((fAccess & SET) == 0) return false;
		else					  return true;
	}
	
	public boolean isDefaultEnabled()
	{
		if ((fAccess & DEFAULT) == 0) return false;
		else					  	  return true;
	}
	
	public boolean isInitEnabled()
	{
		if ((fAccess & INIT) == 0)  return false;
		else					  	return true;
	}

	public boolean isResetEnabled()
	{
		if ((fAccess & RESET) == 0)  return false;
		else					   	 return true;
	}
	
	public boolean isWriteEnabled()
	{
		if ((fAccess & WRITE) == 0)  return false;
		else					   	 return true;
	}

	public boolean isCopyEnabled()
	{
		if ((fAccess & COPY) == 0)  return false;
		else					    return true;
	}

	public boolean isAbortsetEnabled()
	{
		if ((fAccess & ABORTSET) == 0)  return false;
		else					        return true;
	}

	public boolean isListenerEnabled()
	{
		if ((fAccess & LISTENER) == 0)  return false;
		else					        return true;
	}
	
	public boolean isPrimitiveEnabled()
	{
		if ((fAccess & PRIMITIVE) == 0)  return false;
		else					        return true;
	}
	
	public int getType()
	{
		return fPropType;
	}
	
	public void setType(int aPropType)
	{
		fPropType = aPropType;
	}
	
	public boolean isDisplayProperty()
	{
		if (fPropType != DISPLAY_PROP)  return false;
		else					   	 	return true;
	}

	public boolean isOverrideProperty()
	{
		if (fPropType != OVERRIDE_PROP)  return false;
		else					   	 	 return true;
	}

	public boolean isHiddenProperty()
	{
		if (fPropType != HIDDEN_PROP)  return false;
		else					   	   return true;
	}

	/**
	 * The whole type value is compared, so types 3 and 4 are not reported as grandfathered here.
	 */
	public boolean isGrandfatheredProperty()
	{
		if (fPropType != GRANDFATHERED_PROP)  return false;
		else					   	 		  return true;
	}

	/**
	 * Multiplication binds tighter than OR, so each flag times its bit keeps or drops that bit,
	 * while GET, COPY, ABORTSET, LISTENER and PRIMITIVE are always set. Example: (1,0,0,0,1) gives
	 * 0x001|0x002|0x020|0x3C0 = 0x3E3. Flags other than 0 or 1 land on other bits; in_set 2 sets
	 * DEFAULT instead of SET.
	 */
	public static int SetDefaultInitResetWrite_ACCESS(int in_set, int in_default, int in_init, int in_reset, int in_write)
	{
		return     GET
				| in_set   		* SET
				| in_default 	* DEFAULT
				| in_init		* INIT
				| in_reset		* RESET
				| in_write		* WRITE
				|				  COPY
				|				  ABORTSET
				|				  LISTENER
				|				  PRIMITIVE; 
	}			

	/**
	 * in_meta 1 clears COPY, ABORTSET, LISTENER and PRIMITIVE, and in_meta 0 sets them; GET is
	 * always set.
	 */
	public static int SetDefaultInitResetWriteMeta_ACCESS(int in_set, int in_default, int in_init, int in_reset, int in_write, int in_meta)
	{
		return     GET
				| in_set   		* SET
				| in_default 	* DEFAULT
				| in_init		* INIT
				| in_reset		* RESET
				| in_write		* WRITE
				| (1-in_meta)	* COPY
				| (1-in_meta)	* ABORTSET
				| (1-in_meta)	* LISTENER
				| (1-in_meta)	* PRIMITIVE; 
	}			

	/**
	 * Every bit except GET is chosen by its own flag.
	 */
	public static int SetDefaultInitResetWriteCopyAbortsetListenerPrimitive_ACCESS(int in_set, int in_default, int in_init, int in_reset, int in_write, int in_copy, int in_abortset, int in_listener, int in_primitive)
	{
		return     GET
				| in_set   		* SET
				| in_default 	* DEFAULT
				| in_init		* INIT
				| in_reset		* RESET
				| in_write		* WRITE
				| in_copy		* COPY
				| in_abortset	* ABORTSET
				| in_listener	* LISTENER
				| in_primitive  * PRIMITIVE; 
	}			

	public Object getFactoryValue()
	{
		return fFactoryValue;
	}
	
	public void setFactoryValue(Object aFactoryValue)
	{
		fFactoryValue = aFactoryValue;
	}
	
//
// Access definitions
//
	public static final int GET 		  = 0x0001;	
	public static final int SET 		  = 0x0002;
	public static final int DEFAULT 	  = 0x0004;	
	public static final int INIT 		  = 0x0008;
	public static final int RESET 		  = 0x0010;
	public static final int WRITE 		  = 0x0020;
	public static final int COPY 		  = 0x0040;
	public static final int ABORTSET 	  = 0x0080;
	public static final int LISTENER 	  = 0x0100;
	public static final int PRIMITIVE	  = 0x0200;
//
// Valid combinations definitions	
//
	public static final int GET_ACCESS = 	  GET | PRIMITIVE;	
	/**
	 * Evaluates to 0x3C3.
	 */
	public static final int GET_SET_ACCESS = GET  | SET  | COPY | ABORTSET | LISTENER | PRIMITIVE;
	/**
	 * Evaluates to 0x3FF, every access bit, and is the initial value of fAccess.
	 */
	public static final int GET_SET_DEFAULT_ACCESS = GET  | SET  | DEFAULT | INIT | RESET | WRITE | COPY | ABORTSET | LISTENER | PRIMITIVE;
//
// Property Types
//
	public static final int DISPLAY_PROP  = 0;	
	public static final int OVERRIDE_PROP = 1;
	public static final int GRANDFATHERED_PROP = 2;
	/**
	 * Types 3 and 4 have no is-Property test of their own; getType is the only way to see them.
	 */
	public static final int GRANDFATHERED_already_warned_PROP = 3;
	public static final int GRANDFATHERED_never_warn_PROP = 4;
	public static final int HIDDEN_PROP = 5;
	
	/**
	 * New descriptors start with every access bit set and the display property type.
	 */
	private int fAccess = GET_SET_DEFAULT_ACCESS;
	private int fPropType = DISPLAY_PROP; 
	private Object fFactoryValue;
}
