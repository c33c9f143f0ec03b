package com.mathworks.util.jarloader;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.jar.Attributes;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;
import java.util.jar.Manifest;

/**
 * Writes jar files.
 */
public class JarAccess {
    private JarAccess() {
    }

    /**
     * Writes a jar of the given files to out and closes it.
     *
     * @param out where the jar goes
     * @param dir the directory the file names are relative to
     * @param manifestFile a manifest file to use, or null for a plain manifest
     * @param files the names of the files to put in, relative to dir; they keep those names
     */
    public static void create(OutputStream out, File dir, String manifestFile, String[] files) throws IOException {
        Manifest manifest;
        if (manifestFile != null) {
            InputStream in = new FileInputStream(new File(dir, manifestFile));
            try {
                manifest = new Manifest(in);
            } finally {
                in.close();
            }
        } else {
            manifest = new Manifest();
        }
        if (manifest.getMainAttributes().getValue(Attributes.Name.MANIFEST_VERSION) == null) {
            manifest.getMainAttributes().put(Attributes.Name.MANIFEST_VERSION, "1.0");
        }
        JarOutputStream jar = new JarOutputStream(out, manifest);
        try {
            byte[] buf = new byte[8192];
            for (int i = 0; i < files.length; i++) {
                jar.putNextEntry(new JarEntry(files[i].replace(File.separatorChar, '/')));
                InputStream in = new FileInputStream(new File(dir, files[i]));
                try {
                    int n;
                    while ((n = in.read(buf)) != -1) {
                        jar.write(buf, 0, n);
                    }
                } finally {
                    in.close();
                }
                jar.closeEntry();
            }
        } finally {
            jar.close();
        }
    }
}
