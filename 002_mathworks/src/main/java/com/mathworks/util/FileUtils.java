package com.mathworks.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.util.Locale;

/**
 * File helpers shared by the tools.
 */
public class FileUtils {
    private FileUtils() {
    }

    /** Copies everything from in to out (neither is closed). */
    public static void copyStream(InputStream in, OutputStream out) throws IOException {
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) != -1) {
            out.write(buf, 0, n);
        }
        out.flush();
    }

    public static boolean fileExists(String path) {
        return path != null && new File(path).exists();
    }

    public static String fromJavaPath(String path) {
        return StringUtils.fromJavaPath(path);
    }

    public static String toJavaPath(String path) {
        return StringUtils.toJavaPath(path);
    }

    /** The text of a file, or null if it cannot be read. */
    public static String getFileContents(String path) {
        Reader reader = null;
        try {
            reader = new InputStreamReader(new FileInputStream(path));
            StringBuffer sb = new StringBuffer();
            char[] buf = new char[8192];
            int n;
            while ((n = reader.read(buf)) != -1) {
                sb.append(buf, 0, n);
            }
            return sb.toString();
        } catch (IOException e) {
            return null;
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                }
            }
        }
    }

    /**
     * The localized copy of a file, if there is one for the default locale, else the path itself.
     * A localized copy carries the locale in its name as resource bundles do: for dir/demos.html
     * in a French locale, dir/demos_fr_FR.html, then dir/demos_fr.html.
     */
    public static String getLocalizedFilename(String path) {
        if (path == null) {
            return null;
        }
        Locale locale = Locale.getDefault();
        String language = locale.getLanguage();
        if (language.length() == 0 || language.equals("en")) {
            return path;
        }
        int sep = Math.max(path.lastIndexOf('/'), path.lastIndexOf(File.separatorChar));
        int dot = path.lastIndexOf('.');
        if (dot <= sep) {
            dot = path.length();
        }
        String base = path.substring(0, dot);
        String ext = path.substring(dot);
        String country = locale.getCountry();
        if (country.length() != 0) {
            String name = base + "_" + language + "_" + country + ext;
            if (new File(name).exists()) {
                return name;
            }
        }
        String name = base + "_" + language + ext;
        if (new File(name).exists()) {
            return name;
        }
        return path;
    }

    /** True for the engine's program files (name.m). */
    public static boolean isMFile(String path) {
        return path != null && path.endsWith(".m");
    }

    /**
     * Shortens a path to at most max chars for a menu by putting "..." in place of the folders in
     * the middle: /home/user/projects/tools/run.m becomes /home/.../tools/run.m. The file name is
     * always kept whole.
     */
    public static String truncatePathname(String path, int max) {
        if (path.length() <= max) {
            return path;
        }
        char sep = (path.indexOf(File.separatorChar) != -1) ? File.separatorChar : '/';
        int nameStart = path.lastIndexOf(sep);
        if (nameStart <= 0) {
            return path;
        }
        int headEnd = path.indexOf(sep, 1);
        if (headEnd == -1 || headEnd >= nameStart) {
            return path;
        }
        String head = path.substring(0, headEnd + 1);
        String tail = path.substring(nameStart);
        // Take in as many trailing folders as still fit.
        int i = nameStart;
        while (true) {
            int prev = path.lastIndexOf(sep, i - 1);
            if (prev <= headEnd) {
                break;
            }
            String longer = path.substring(prev);
            if (head.length() + 3 + longer.length() > max) {
                break;
            }
            tail = longer;
            i = prev;
        }
        if (head.length() + 3 + tail.length() > max) {
            return "..." + tail;
        }
        return head + "..." + tail;
    }
}
