package com.mathworks.util.jarloader;

import java.io.File;
import java.io.IOException;
import java.util.Iterator;
import java.util.Map;
import java.util.Vector;
import java.util.jar.Attributes;
import java.util.jar.JarFile;
import java.util.jar.Manifest;

/**
 * Loads a jar file: its classes and resources through a class loader of its own, and the list of
 * the beans it holds, which are the entries its manifest marks with "Java-Bean: True".
 */
public class JarLoader {
    private String fPath;
    private ClassLoader fLoader;

    public JarLoader(String path) {
        fPath = path;
    }

    /** Loads the jar; null if it cannot be read. */
    public JarInfo loadJar() {
        File file = new File(fPath);
        Vector names = new Vector();
        JarFile jar = null;
        try {
            jar = new JarFile(file);
            Manifest manifest = jar.getManifest();
            if (manifest != null) {
                Map entries = manifest.getEntries();
                for (Iterator it = entries.keySet().iterator(); it.hasNext(); ) {
                    String entry = (String) it.next();
                    Attributes attributes = (Attributes) entries.get(entry);
                    if ("true".equalsIgnoreCase(attributes.getValue("Java-Bean"))) {
                        names.addElement(beanName(entry));
                    }
                }
            }
            fLoader = SimpleClassLoader.createJarLoader(file);
        } catch (IOException e) {
            return null;
        } finally {
            if (jar != null) {
                try {
                    jar.close();
                } catch (IOException e) {
                }
            }
        }
        String[] result = new String[names.size()];
        names.copyInto(result);
        return new JarInfo(fLoader, result);
    }

    /** The loader of the jar's classes and resources (null until loadJar has read it). */
    public ClassLoader getLoader() {
        return fLoader;
    }

    /** com/x/Foo.class and com/x/foo.ser name the beans com.x.Foo and com.x.foo. */
    private static String beanName(String entry) {
        String name = entry;
        if (name.endsWith(".class")) {
            name = name.substring(0, name.length() - 6);
        } else if (name.endsWith(".ser")) {
            name = name.substring(0, name.length() - 4);
        }
        return name.replace('/', '.');
    }
}
