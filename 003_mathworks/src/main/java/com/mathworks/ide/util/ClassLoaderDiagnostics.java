/*
 * Prints class-loading diagnostics to standard output: either the JVM's java.class.path property,
 * or a report on whether a named class loads through Class.forName. Any Throwable, including
 * linkage errors, is printed as a stack trace rather than propagated.
 */
package com.mathworks.ide.util;

public class ClassLoaderDiagnostics
{
    public static void getClassPath()
    {
        try
        {
            System.out.println(System.getProperty("java.class.path"));
        }
        catch (Throwable t)
        {
            t.printStackTrace();
        }
    }

    public static void loadClass(String className)
    {
        try
        {
            Class loadedClass = Class.forName(className);
            if (loadedClass != null)
            {
                System.out.println("Class: " + loadedClass.getName() + " loaded successfully.");
            }
            else
            {
                System.out.println("Unable to load: " + className);
            }
        }
        catch (Throwable t)
        {
            t.printStackTrace();
        }
    }
}
