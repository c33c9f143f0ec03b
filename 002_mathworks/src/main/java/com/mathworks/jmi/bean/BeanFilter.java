package com.mathworks.jmi.bean;

import java.io.File;
import java.io.FilenameFilter;

/** Accepts the files a bean directory can hold beans in: jar files and class files. */
class BeanFilter implements FilenameFilter
{
	public boolean accept(File dir, String name)
	{
		return name.endsWith(".jar") || name.endsWith(".class");
	}
}
