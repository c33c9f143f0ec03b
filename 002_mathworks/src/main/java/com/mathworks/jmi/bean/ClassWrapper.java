/*
 * Pairs a class with its ClassInfo, which starts null until assigned.
 */
package com.mathworks.jmi.bean;

class ClassWrapper 
{		
	public ClassWrapper(Class aClass)
	{
		theClass = aClass;
		cInfo = null;
	}
	
	public Class 			theClass;
	public ClassInfo 		cInfo; 
}
