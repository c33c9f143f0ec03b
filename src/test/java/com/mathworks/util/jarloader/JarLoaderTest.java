/*
 * Round-trips a serialized object through a jar built by JarAccess and read by JarLoader, and
 * defines a class from raw class-file bytes with SimpleClassLoader. The jar test writes
 * contents.ser into a temp directory and packs it. It then reads the file back through the jar's
 * loader, deserializing with a stream that resolves classes through that same loader.
 */
package com.mathworks.util.jarloader;

import static org.junit.Assert.*;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.nio.file.Files;
import org.junit.Test;

/** A layout saved as a jar and read back (LayoutEditor), and a bean class defined from bytes (BeanFileData). */
public class JarLoaderTest {
    @Test
    public void layoutJarRoundTrip() throws Exception {
        File dir = Files.createTempDirectory("layout").toFile();
        ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(new File(dir, "contents.ser")));
        out.writeObject("layout contents");
        out.close();
        File jar = new File(dir, "fig.jar");
        JarAccess.create(new FileOutputStream(jar), dir, null, new String[] {"contents.ser"});

        JarLoader loader = new JarLoader(jar.getPath());
        JarInfo info = loader.loadJar();
        // The jar holds only contents.ser, and the count is expected to be 0 for it.
        assertEquals(0, info.getCount());
        InputStream in = loader.getLoader().getResourceAsStream("contents.ser");
        ObjectInputStream ois = new ObjectInputStreamLoader(in, loader.getLoader());
        assertEquals("layout contents", ois.readObject());
        ois.close();
        // A path to no file gives null rather than an exception.
        assertNull(new JarLoader(new File(dir, "missing.jar").getPath()).loadJar());
    }

    @Test
    public void classDefinedFromFileBytesLoadsUnderFileName() throws Exception {
        InputStream in = getClass().getResourceAsStream("/com/mathworks/util/MutableInt.class");
        byte[] bytes = in.readAllBytes();
        in.close();
        SimpleClassLoader loader = SimpleClassLoader.createLoader("test", null);
        // The class is registered under the file-like name and loaded by that same name, while
        // getName still reports the name recorded in the bytes.
        loader.defineClassFromBytes("beans/MutableInt.class", bytes);
        Class c = loader.loadClass("beans/MutableInt.class");
        assertEquals("com.mathworks.util.MutableInt", c.getName());
        // assertSame shows this loader defined the class rather than finding it through another
        // loader.
        assertSame(loader, c.getClassLoader());
    }
}
