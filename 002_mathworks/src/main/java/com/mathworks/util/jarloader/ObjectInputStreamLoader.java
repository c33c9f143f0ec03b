package com.mathworks.util.jarloader;

import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectStreamClass;

/**
 * An ObjectInputStream that finds the classes of the objects it reads through a given class
 * loader (for beans loaded from jars), and through the usual one when that loader does not have
 * them.
 */
public class ObjectInputStreamLoader extends ObjectInputStream {
    private ClassLoader fLoader;

    public ObjectInputStreamLoader(InputStream in, ClassLoader loader) throws IOException {
        super(in);
        fLoader = loader;
    }

    protected Class resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
        if (fLoader != null) {
            try {
                return Class.forName(desc.getName(), false, fLoader);
            } catch (ClassNotFoundException e) {
                // fall back to the usual resolution (primitive types, the program's classes)
            }
        }
        return super.resolveClass(desc);
    }
}
