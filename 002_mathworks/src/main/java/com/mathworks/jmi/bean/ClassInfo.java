/*
 * Reflects a class once into index tables that let any instance's public members be read and
 * written by number. The constructor sorts public fields into final ones, listed in constantNames
 * and constantTypes, and non-final ones. It then appends JavaBeans properties, recording each name
 * and a type id from ClassInfoServer.addClass in fieldNames and fieldTypes. The typed get and set
 * methods take an index that first covers the fields in fFD, finals before non-finals, and then
 * the properties in fPD. Array classes only record their component type id.
 */
package com.mathworks.jmi.bean;

import java.beans.BeanInfo;
import java.beans.Introspector;
import java.beans.PropertyDescriptor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;

public class ClassInfo 
{
	/**
	 * For an array class only name, isArray and arrayType are set, and the field and property
	 * tables stay null. For any other class, position k in fieldNames matches accessor index k
	 * plus the number of constants. Example: 2 final fields, 3 non-final fields and 1 property
	 * give fFD length 5 and fieldNames length 4. fieldNames[3], the property, is then read with
	 * index 5, which maps to fPD[0].
	 */
	public ClassInfo(Class aClass)
	{
		name = aClass.getName();
		isArray = aClass.isArray();
		if (isArray)
		{
			// arrayType holds the id that ClassInfoServer.addClass returns for the component type,
			// for example String for String[].
			arrayType = ClassInfoServer.addClass(aClass.getComponentType());
		}
		else
		{
			// getFields returns public fields only, including inherited ones.
			Field[] fields = aClass.getFields();
					
			// first thing to do is to get all bean properties of the class
			try 
			{
				// Passing Object as the stop class keeps properties that come from Object, such as
				// the class property from getClass, out of the list.
				BeanInfo beanInfo = Introspector.getBeanInfo(aClass,fObjectClass);
				fPD = beanInfo.getPropertyDescriptors();
			}
			catch (Exception e)
			{
				// If introspection fails, the class is described by its fields alone.
				fPD = null;
			}

			// next, find all final fields and put them at the begining of fFD
			fFD = new Field[fields.length];
			int finalIndex = 0;
			int finalFieldCounter = 0;
			// Each pass runs over the same array, so getFields order is kept inside each group;
			// finalIndex and finalFieldCounter always end equal.
			for (int count = 0; count < fields.length; count++)
			{
				if (Modifier.isFinal(fields[count].getModifiers()))
				{
					fFD[finalIndex] = fields[count];
					finalIndex++;
					finalFieldCounter++;
				}
			}

			// next, find all non final fields and put them after the final fields in fFD
			int nonFinalIndex = 0;
			int nonFinalFieldCounter = 0;
			for (int count = 0; count < fields.length; count++)
			{
				if (!Modifier.isFinal(fields[count].getModifiers()))
				{
					// Offsetting by finalIndex places the non-final fields right after the
					// constants, so fFD ends up full with no gaps.
					fFD[nonFinalIndex + finalIndex] = fields[count];
					nonFinalIndex++;
					nonFinalFieldCounter++;
				}
			}
			
			int numPD = 0;
			if (fPD != null) numPD = fPD.length;
			// Equals the number of valid accessor indexes: all fields plus all properties.
			fMaxFieldIndex = finalIndex + nonFinalIndex + numPD;
						
			// put the field names and field types for the non final fields in the order they were found
			fieldNames = new String[nonFinalFieldCounter + numPD];
			fieldTypes = new int[nonFinalFieldCounter + numPD];
			
			constantNames = new String[finalFieldCounter];
			constantTypes = new int[finalFieldCounter];

			Class fieldType;
			// constantTypes stores, for each constant, the int that ClassInfoServer.addClass
			// returns for its declared type.
			for (int count = 0; count < finalIndex; count++)
			{
				fieldType = fFD[count].getType();
				constantNames[count] = fFD[count].getName();
				constantTypes[count] = ClassInfoServer.addClass(fieldType);
			}
			for (int count = 0; count < nonFinalIndex; count++)
			{
				// fieldNames[count] and fFD[count+finalIndex] describe the same field.
				fieldType = fFD[count+finalIndex].getType();
				fieldNames[count] = fFD[count+finalIndex].getName();
				fieldTypes[count] = ClassInfoServer.addClass(fieldType);
			}
			
			// the bean properties follow the non final fields; fPD may be null
			try
			{
				// When fPD is null, reading its length throws inside the try and no properties are
				// added. An exception partway through leaves the remaining slots at null and 0.
				for (int count = 0 ; count < fPD.length; count++)
				{
					fieldNames[count+nonFinalFieldCounter] = fPD[count].getName();
					fieldType = fPD[count].getPropertyType();
					fieldTypes[count+nonFinalFieldCounter] = ClassInfoServer.addClass(fieldType);
				}
			}
			catch (Exception e)
			{
				
			}
			
		}
		
	}
	
	/**
	 * Pattern shared by all typed getters: an index below fFD.length reads the field by
	 * reflection, and any larger index calls the read method of property number index minus
	 * fFD.length. Exceptions are printed and the default value, here false, is returned.
	 */
	public boolean getBooleanField(Object anObject, int index)
	{
		boolean bF = false;
		if (index < fFD.length)
		{
			try
			{
				bF = fFD[index].getBoolean(anObject); 			
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}		
		}
		else
		{
			// The descriptor lookup sits outside the try, so an index past the last property
			// throws ArrayIndexOutOfBoundsException to the caller.
			Method readMethod = fPD[index-fFD.length].getReadMethod();
			try
			{
				// A null argument array is accepted for a no-argument getter. The result must be a
				// Boolean, or the cast fails and false is returned.
				bF = ((Boolean)readMethod.invoke(anObject, null)).booleanValue();
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}		
		}
		
		return bF;
	}

	public byte getByteField(Object anObject, int index)
	{	
		byte bF = 0;
		if (index < fFD.length)
		{
			try
			{
				// Field.getByte succeeds only for a byte field; any other type throws, and the
				// exception is printed.
				bF = fFD[index].getByte(anObject); 			
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}		
		}
		else
		{
			Method readMethod = fPD[index-fFD.length].getReadMethod();
			try
			{
				bF = ((Byte)readMethod.invoke(anObject, null)).byteValue();
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}		
		}
		
		return bF;
	}
	
	public char getCharField(Object anObject, int index)
	{
		char cF = 0; 
		if (index < fFD.length)
		{
			try
			{
				cF = fFD[index].getChar(anObject); 			
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}		
		}
		else
		{
			Method readMethod = fPD[index-fFD.length].getReadMethod();
			try
			{
				cF = ((Character)readMethod.invoke(anObject, null)).charValue();
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}		
		}
		
		return cF;
	}
	
	public short getShortField(Object anObject, int index)
	{
		short sF = 0; 
		if (index < fFD.length)
		{
			try
			{
				// Field.getShort also accepts a byte field and widens it.
				sF = fFD[index].getShort(anObject); 			
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}		
		}
		else
		{
			Method readMethod = fPD[index-fFD.length].getReadMethod();
			try
			{
				sF = ((Short)readMethod.invoke(anObject, null)).shortValue();
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}		
		}
		
		return sF;
	}
	
	public int getIntField(Object anObject, int index)
	{
		int iF = 0;
		if (index < fFD.length)
		{
			try
			{
				// Field.getInt also accepts byte, short and char fields and widens them.
				iF = fFD[index].getInt(anObject); 			
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}		
		}
		else
		{
			Method readMethod = fPD[index-fFD.length].getReadMethod();
			try
			{
				iF = ((Integer)readMethod.invoke(anObject, null)).intValue();
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}		
		}
		
		return iF;
	}
	
	public long getLongField(Object anObject, int index)
	{		
		long lF = 0;
		if (index < fFD.length)
		{
			try
			{
				lF = fFD[index].getLong(anObject); 			
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}		
		}
		else
		{
			Method readMethod = fPD[index-fFD.length].getReadMethod();
			try
			{
				lF = ((Long)readMethod.invoke(anObject, null)).longValue();
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}		
		}
		
		return lF;
	}
	
	public float getFloatField(Object anObject, int index)
	{
		float fF = 0; 
		if (index < fFD.length)
		{
			try
			{
				fF = fFD[index].getFloat(anObject); 			
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}		
		}
		else
		{
			Method readMethod = fPD[index-fFD.length].getReadMethod();
			try
			{
				// Casting to Number lets a property of any numeric wrapper type, such as Integer,
				// be read as a float.
				fF = ((Number)readMethod.invoke(anObject, null)).floatValue();
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}		
		}
		
		return fF;
	}
	
	public double getDoubleField(Object anObject, int index)
	{
		double dF = 0;
		if (index < fFD.length)
		{
			try
			{
				dF = fFD[index].getDouble(anObject); 			
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}		
		}
		else
		{
			Method readMethod = fPD[index-fFD.length].getReadMethod();
			try
			{
				// As with floats, any Number result is accepted and converted.
				dF = ((Number)readMethod.invoke(anObject, null)).doubleValue();
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}		
		}
		
		return dF;
	}

	/**
	 * Returns null both on failure and for a null value; primitive fields come back boxed by
	 * Field.get.
	 */
	public Object getObjectField(Object anObject, int index)
	{
		Object oF = null;
		if (index < fFD.length)
		{
			try
			{
				oF = fFD[index].get(anObject); 			
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}		
		}
		else
		{
			Method readMethod = fPD[index-fFD.length].getReadMethod();
			try
			{
				oF = readMethod.invoke(anObject, null);
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}		
		}
		
		return oF;
	}
	
	/**
	 * Mirrors the getters. Fields are written with the matching Field.set method, and properties
	 * through their write method with the value boxed in a one-element argument array. Failures
	 * are printed and the object is left unchanged. These include a final field that is not
	 * accessible, or a property without a write method, where invoke on null throws inside the
	 * try.
	 */
	public void setBooleanField(Object anObject, int index, boolean bF)
	{
		if (index < fFD.length)
		{
			try
			{
				fFD[index].setBoolean(anObject,bF);			
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}		
		}
		else
		{
			Method writeMethod = fPD[index-fFD.length].getWriteMethod();
			try
			{
				Object[] setArgs = new Object[1];
				setArgs[0] = new Boolean(bF);
				writeMethod.invoke(anObject, setArgs);				
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}		
		}
	}

	public void setByteField(Object anObject, int index, byte bF)
	{
		if (index < fFD.length)
		{
			try
			{
				fFD[index].setByte(anObject,bF);			
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}		
		}
		else
		{
			Method writeMethod = fPD[index-fFD.length].getWriteMethod();
			try
			{
				Object[] setArgs = new Object[1];
				setArgs[0] = new Byte(bF);
				writeMethod.invoke(anObject, setArgs);				
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}		
		}
	}
	
	public void setCharField(Object anObject, int index, char cF)
	{
		if (index < fFD.length)
		{
			try
			{
				fFD[index].setChar(anObject,cF);
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}		
		}
		else
		{
			Method writeMethod = fPD[index-fFD.length].getWriteMethod();
			try
			{
				Object[] setArgs = new Object[1];
				setArgs[0] = new Character(cF);
				writeMethod.invoke(anObject, setArgs);				
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}		
		}	
	}
	
	public void setShortField(Object anObject, int index, short sF)
	{
		if (index < fFD.length)
		{
			try
			{
				fFD[index].setShort(anObject,sF);			
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}		
		}
		else
		{
			Method writeMethod = fPD[index-fFD.length].getWriteMethod();
			try
			{
				Object[] setArgs = new Object[1];
				setArgs[0] = new Short(sF);
				writeMethod.invoke(anObject, setArgs);				
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}		
		}
	}
	
	public void setIntField(Object anObject, int index, int iF)
	{
		if (index < fFD.length)
		{
			try
			{
				// Field.setInt also writes long, float and double fields, widening the value.
				fFD[index].setInt(anObject,iF);			
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
		else
		{
			Method writeMethod = fPD[index-fFD.length].getWriteMethod();
			try
			{
				Object[] setArgs = new Object[1];
				setArgs[0] = new Integer(iF);
				writeMethod.invoke(anObject, setArgs);				
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}		
		}
	}
	
	public void setLongField(Object anObject, int index, long lF)
	{
		if (index < fFD.length)
		{
			try
			{
				fFD[index].setLong(anObject,lF);			
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}		
		}
		else
		{
			Method writeMethod = fPD[index-fFD.length].getWriteMethod();
			try
			{
				Object[] setArgs = new Object[1];
				setArgs[0] = new Long(lF);
				writeMethod.invoke(anObject, setArgs);				
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}		
		}
	}
	
	public void setFloatField(Object anObject, int index, float fF)
	{
		if (index < fFD.length)
		{
			try
			{
				fFD[index].setFloat(anObject,fF);			
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}		
		}
		else
		{
			Method writeMethod = fPD[index-fFD.length].getWriteMethod();
			try
			{
				Object[] setArgs = new Object[1];
				setArgs[0] = new Float(fF);
				writeMethod.invoke(anObject, setArgs);				
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}		
		}		
	}
	
	public void setDoubleField(Object anObject, int index, double dF)
	{
		if (index < fFD.length)
		{
			try
			{
				fFD[index].setDouble(anObject,dF);			
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}		
		}
		else
		{
			Method writeMethod = fPD[index-fFD.length].getWriteMethod();
			try
			{
				Object[] setArgs = new Object[1];
				setArgs[0] = new Double(dF);
				writeMethod.invoke(anObject, setArgs);				
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}		
		}
	}

	public void setObjectField(Object anObject, int index, Object O)
	{
		if (index < fFD.length)
		{
			try
			{
				// For a primitive field, Field.set unboxes O, so O must be a wrapper compatible
				// with that field.
				fFD[index].set(anObject,O);			
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}		
		}
		else
		{
			Method writeMethod = fPD[index-fFD.length].getWriteMethod();
			try
			{
				Object[] setArgs = new Object[1];
				setArgs[0] = O;
				writeMethod.invoke(anObject, setArgs);				
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}		
		}
	}
	
	/**
	 * Fully qualified name from Class.getName; set for every class.
	 */
	public String   name;
	public boolean  isArray;
	/**
	 * Stays 0 for classes that are not arrays.
	 */
	public int      arrayType;
	/**
	 * Holds the non-final field names followed by the property names; fieldTypes holds the
	 * matching type ids at the same positions.
	 */
	public String   fieldNames[];
	public int      fieldTypes[];

	/**
	 * Names of the public final fields in getFields order; constantTypes is parallel to it.
	 */
	public String   constantNames[];
	public int      constantTypes[];
	
	private int fMaxFieldIndex;
	/**
	 * Its length is the boundary between field indexes and property indexes in every accessor.
	 */
	private Field[] fFD;
	/**
	 * Bean properties, excluding those of Object, or null if introspection failed.
	 */
	private PropertyDescriptor[] fPD;
	private static Class fObjectClass = null;
	
	static
	{
		try
		{
			// Resolved once when the class is initialized; used only as the Introspector stop
			// class.
			fObjectClass = Class.forName("java.lang.Object");
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}
};
