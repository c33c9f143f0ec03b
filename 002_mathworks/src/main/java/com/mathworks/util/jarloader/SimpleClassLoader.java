package com.mathworks.util.jarloader;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.Hashtable;
import java.util.Vector;

/**
 * The class loader of the beans: it loads classes from bytes handed to it (beans read from class
 * files, listener classes made at run time) and from bean jars.
 * <p>
 * ourLoader is the shared one; every jar loaded with JarLoader gets a loader of its own whose
 * parent is ourLoader, and ourLoader also finds the classes of all those jars, so that layouts
 * and copied objects that hold beans of any loaded jar can be read back through it.
 */
public class SimpleClassLoader extends URLClassLoader {
    /** Loaders of the jars that JarLoader has loaded, searched by ourLoader. */
    private static final Vector sJarLoaders = new Vector();

    public static SimpleClassLoader ourLoader =
        new SimpleClassLoader("SimpleClassLoader", SimpleClassLoader.class.getClassLoader());

    private final String fCookie;
    /** Classes defined from bytes, under the name they were given and under their own name. */
    private final Hashtable fDefined = new Hashtable();

    private SimpleClassLoader(String cookie, ClassLoader parent) {
        super(new URL[0], parent);
        fCookie = cookie;
    }

    /**
     * A new loader under ourLoader. With a directory, it also loads the class files under it.
     *
     * @param cookie a name for the loader
     * @param dir a directory of class files, or null
     */
    public static SimpleClassLoader createLoader(String cookie, String dir) {
        SimpleClassLoader loader = new SimpleClassLoader(cookie, ourLoader);
        if (dir != null) {
            try {
                loader.addURL(new File(dir).toURI().toURL());
            } catch (MalformedURLException e) {
                // not a usable directory: bytes can still be defined
            }
        }
        return loader;
    }

    /** The loader of one jar file; ourLoader finds its classes too. */
    static SimpleClassLoader createJarLoader(File jar) throws MalformedURLException {
        SimpleClassLoader loader = new SimpleClassLoader(jar.getPath(), ourLoader);
        loader.addURL(jar.toURI().toURL());
        sJarLoaders.addElement(loader);
        return loader;
    }

    /**
     * Defines a class from the bytes of a class file. The class can then be loaded under the
     * given name (which may also be the name of the file the bytes came from) or its own name.
     */
    public synchronized void defineClassFromBytes(String name, byte[] bytes) {
        Class c = defineClass(null, bytes, 0, bytes.length);
        fDefined.put(c.getName(), c);
        if (name != null) {
            fDefined.put(name, c);
        }
    }

    protected Class findClass(String name) throws ClassNotFoundException {
        Class c = findOwnClass(name);
        if (c != null) {
            return c;
        }
        if (this == ourLoader) {
            for (int i = 0; i < sJarLoaders.size(); i++) {
                c = ((SimpleClassLoader) sJarLoaders.elementAt(i)).findOwnClass(name);
                if (c != null) {
                    return c;
                }
            }
        }
        throw new ClassNotFoundException(name);
    }

    /** A class this loader has defined or finds in its own jar or directory, or null. */
    private Class findOwnClass(String name) {
        synchronized (getClassLoadingLock(name)) {
            Class c = (Class) fDefined.get(name);
            if (c == null) {
                c = findLoadedClass(name);
            }
            if (c == null) {
                try {
                    c = super.findClass(name);
                } catch (ClassNotFoundException e) {
                    return null;
                }
            }
            return c;
        }
    }

    /** The loaders under ourLoader load under the lock of ourLoader, so locks are taken in one order. */
    protected Object getClassLoadingLock(String name) {
        if (this == ourLoader || ourLoader == null) {
            return super.getClassLoadingLock(name);
        }
        return ourLoader.getClassLoadingLock(name);
    }

    public String toString() {
        return "SimpleClassLoader[" + fCookie + "]";
    }
}
