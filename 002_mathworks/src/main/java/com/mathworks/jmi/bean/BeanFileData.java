/*
 * Wraps one bean's class and BeanInfo, taken from one of three sources: an entry in a loaded
 * JarInfo, .class files read from disk and defined through a shared static class loader, or a
 * class found by name through OpaqueJavaInterface. The constructor used decides which fields are
 * set. getInstance and getBeanInfo check fJarInfo first, then fBeanClass. They swallow exceptions
 * and return null when neither source gives a result. Every file-loaded bean shares the one static
 * loader.
 */
package com.mathworks.jmi.bean;

import com.mathworks.jmi.OpaqueJavaInterface;
import com.mathworks.util.jarloader.JarInfo;
import com.mathworks.util.jarloader.SimpleClassLoader;

import java.beans.BeanInfo;
import java.beans.Beans;
import java.beans.Introspector;
import java.io.FileInputStream;

public class BeanFileData { 
    
    /**
     * Created once for the class, so each class defined from a file lives in this single loader
     * and is instantiated through it.
     */
    private static SimpleClassLoader sBeanClassLoader =
        SimpleClassLoader.createLoader("HGBeanClassLoader", null);
    
    /**
     * Set only by the jar constructor; fJarIndex is this bean's entry position inside fJarInfo.
     */
    private JarInfo fJarInfo;
    private int fJarIndex;
    
    private String fBeanName;
    
    /**
     * Set only by the (name, fromFile) constructor; null when the class file or class could not be
     * found or loaded.
     */
    private Class fBeanClass;
    private Class fBeanInfoClass;

    public BeanFileData(String name, boolean fromFile) {
        fBeanName = name;
        if (fromFile) {
            // The name is used as a file path prefix, so "dir/Foo" reads dir/Foo.class and
            // dir/FooBeanInfo.class; a file that cannot be read leaves its field null.
            fBeanClass = createClassFromFile(fBeanName + ".class");
            fBeanInfoClass = createClassFromFile(fBeanName + "BeanInfo.class");
        } else {
            try {
                // A lookup that throws is caught below and leaves both class fields null, as if
                // the bean were absent.
                fBeanClass = OpaqueJavaInterface.findClass(fBeanName);
                fBeanInfoClass = null;
            } catch (Exception e) {
                fBeanClass = null;
                fBeanInfoClass = null;
            }
        }
    }

    public BeanFileData(JarInfo jarInfo, int index) {
        fJarInfo = jarInfo;
        fJarIndex = index;
        // The jar entry at the given index supplies the bean name, so fBeanName matches what the
        // jar reports.
        fBeanName = fJarInfo.getName(fJarIndex);
    }

    private static Class createClassFromBytes(String name, byte[] bytes) {
        // The bytes are defined under the given name first, so the following loadClass can find
        // them in the same loader; if that load throws, null is returned.
        sBeanClassLoader.defineClassFromBytes(name, bytes);
        Class newClass = null;
        try {
            newClass = sBeanClassLoader.loadClass(name);
        } catch (Exception e) {}
        return newClass;
    }

    private static Class createClassFromFile(String filename) {
        byte[] bytes = null;
        Class newClass = null;
        FileInputStream fileStream = null;
        try {
            fileStream = new FileInputStream(filename);
            // available() sizes the buffer to the bytes the stream reports as readable, which the
            // single read then fills.
            bytes = new byte[fileStream.available()];
            fileStream.read(bytes);
        } catch (Exception baseException) { // If the file can't be opened, bytes = null.
        } finally {
            if (fileStream != null) {
                try {
                    fileStream.close();
                } catch (Exception closeException) {}
            }
        }
        // Only a successful read reaches this point with bytes set; an open or read failure yields
        // a null class.
        if (bytes != null) {
            newClass = createClassFromBytes(filename, bytes); 
        }
        return newClass;
    }

    public String getBeanName() {
        return fBeanName;
    }
  
    public Object getInstance() {
        Object newBean = null;
        // A jar-backed bean is instantiated by name through its JarInfo; fBeanClass is never set
        // in that case.
        if (fJarInfo != null) {
            newBean = fJarInfo.getInstance(fBeanName);
        } else if (fBeanClass != null) {
            try {
                // Instantiation goes through the shared loader by class name, so a class defined
                // from file bytes resolves there.
                newBean=Beans.instantiate(sBeanClassLoader, fBeanClass.getName());
            } catch (Exception e) {}
        }
        return newBean;
    }

    public BeanInfo getBeanInfo() {
        BeanInfo newBeanInfo = null;
        if (fJarInfo != null) {
            // The jar supplies BeanInfo by index; otherwise Introspector builds it from the class
            // itself.
            newBeanInfo = fJarInfo.getBeanInfo(fJarIndex);
        } else if (fBeanClass != null) {
            try {
                newBeanInfo = Introspector.getBeanInfo(fBeanClass);
            } catch (Exception e) {}
        }
        return newBeanInfo;
    }

}
