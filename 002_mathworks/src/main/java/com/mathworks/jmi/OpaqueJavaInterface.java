package com.mathworks.jmi;

/**
 * Looks up Java classes by name for the engine.
 */
public class OpaqueJavaInterface
{
    public static Class findClass(String name) throws ClassNotFoundException
    {
        ClassLoader loader = Thread.currentThread().getContextClassLoader();
        if (loader == null)
            loader = OpaqueJavaInterface.class.getClassLoader();
        return Class.forName(name, true, loader);
    }
}
