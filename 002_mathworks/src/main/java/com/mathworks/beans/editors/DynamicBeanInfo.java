package com.mathworks.beans.editors;

import java.beans.PropertyDescriptor;

/** A bean whose properties depend on its state, so that each instance describes its own. */
public interface DynamicBeanInfo
{
	PropertyDescriptor[] getDynamicPropertyDescriptors();
}
