package com.mathworks.util.jarloader;

import java.beans.BeanInfo;
import java.beans.Beans;
import java.beans.IntrospectionException;
import java.beans.Introspector;

/**
 * The beans of a loaded jar: their names (class names, or the names of serialized beans) and the
 * loader that makes them.
 */
public class JarInfo {
    private ClassLoader fLoader;
    private String[] fNames;
    private BeanInfo[] fBeanInfos;

    JarInfo(ClassLoader loader, String[] names) {
        fLoader = loader;
        fNames = names;
        fBeanInfos = new BeanInfo[names.length];
    }

    public int getCount() {
        return fNames.length;
    }

    public String getName(int i) {
        return fNames[i];
    }

    /** The BeanInfo of bean i, or null if its class cannot be loaded or introspected. */
    public synchronized BeanInfo getBeanInfo(int i) {
        if (fBeanInfos[i] == null) {
            try {
                Class c;
                try {
                    c = fLoader.loadClass(fNames[i]);
                } catch (ClassNotFoundException e) {
                    // a serialized bean: its class is that of the object it holds
                    Object bean = getInstance(fNames[i]);
                    if (bean == null) {
                        return null;
                    }
                    c = bean.getClass();
                }
                fBeanInfos[i] = Introspector.getBeanInfo(c);
            } catch (IntrospectionException e) {
                return null;
            }
        }
        return fBeanInfos[i];
    }

    /** A new instance of the named bean of this jar, or null if it cannot be made. */
    public Object getInstance(String name) {
        try {
            return Beans.instantiate(fLoader, name);
        } catch (Exception e) {
            return null;
        }
    }
}
