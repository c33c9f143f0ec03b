package com.mathworks.util;

import java.io.File;

/**
 * String helpers shared by the tools.
 */
public class StringUtils {
    private StringUtils() {
    }

    /**
     * Doubles every single quote, so the string can stand inside a quoted string of the engine's
     * language: it's becomes it''s.
     */
    public static String quoteSingleQuotes(String s) {
        if (s.indexOf('\'') == -1) {
            return s;
        }
        StringBuffer sb = new StringBuffer(s.length() + 8);
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            sb.append(c);
            if (c == '\'') {
                sb.append('\'');
            }
        }
        return sb.toString();
    }

    /** Turns a path written with '/' into one with this platform's separator. */
    public static String fromJavaPath(String path) {
        if (path == null || File.separatorChar == '/') {
            return path;
        }
        return path.replace('/', File.separatorChar);
    }

    /** Turns a path written with this platform's separator into one with '/'. */
    public static String toJavaPath(String path) {
        if (path == null || File.separatorChar == '/') {
            return path;
        }
        return path.replace(File.separatorChar, '/');
    }

    /** The name of the localized copy of a file, if there is one; see FileUtils. */
    public static String getLocalizedFilename(String path) {
        return FileUtils.getLocalizedFilename(path);
    }

    /** Shows an escaped file name as it reads: each "%20" becomes a space. */
    public static String xlate(String s) {
        char[] from = s.toCharArray();
        char[] to = new char[from.length];
        int count = 0;
        int i = 0;
        while (i < from.length) {
            if (from[i] == '%' && i < from.length - 2 && from[i + 1] == '2' && from[i + 2] == '0') {
                to[count++] = ' ';
                i += 3;
            } else {
                to[count++] = from[i++];
            }
        }
        return String.valueOf(to, 0, count);
    }

    /**
     * The index of the first occurrence of pattern in s at or after from, or -1; without
     * caseSensitive, letters match regardless of case.
     */
    public static int indexOf(String s, String pattern, int from, boolean caseSensitive) {
        if (caseSensitive) {
            return s.indexOf(pattern, from);
        }
        int last = s.length() - pattern.length();
        for (int i = Math.max(0, from); i <= last; i++) {
            if (s.regionMatches(true, i, pattern, 0, pattern.length())) {
                return i;
            }
        }
        return -1;
    }

    /** Replaces every occurrence of from in s by to. */
    public static String replaceAllStrings(String s, String from, String to) {
        if (from.length() == 0) {
            return s;
        }
        int i = s.indexOf(from);
        if (i == -1) {
            return s;
        }
        StringBuffer sb = new StringBuffer(s.length());
        int last = 0;
        while (i != -1) {
            sb.append(s, last, i).append(to);
            last = i + from.length();
            i = s.indexOf(from, last);
        }
        return sb.append(s, last, s.length()).toString();
    }

    /** Removes every occurrence of c from s. */
    public static String stripChar(String s, char c) {
        if (s.indexOf(c) == -1) {
            return s;
        }
        StringBuffer sb = new StringBuffer(s.length());
        for (int i = 0; i < s.length(); i++) {
            if (s.charAt(i) != c) {
                sb.append(s.charAt(i));
            }
        }
        return sb.toString();
    }

    /**
     * Removes from engine output the lines that the block-diagram debugger adds while it runs
     * (they start with its prompt, "(sldebug"), so that the rest can be parsed as usual.
     */
    public static String stripSLDebugInfo(String s) {
        if (s == null || s.indexOf("(sldebug") == -1) {
            return s;
        }
        StringBuffer sb = new StringBuffer(s.length());
        int start = 0;
        while (start < s.length()) {
            int end = s.indexOf('\n', start);
            end = (end == -1) ? s.length() : end + 1;
            if (!s.startsWith("(sldebug", start)) {
                sb.append(s, start, end);
            }
            start = end;
        }
        return sb.toString();
    }

    /** A 64-bit hash of the string's chars, so that two different texts seldom share one. */
    public static long hashCode(String s) {
        long h = 1125899906842597L;
        if (s != null) {
            for (int i = 0; i < s.length(); i++) {
                h = 31 * h + s.charAt(i);
            }
        }
        return h;
    }

    /**
     * True if word occurs in text as a whole word: not joined to a letter, digit or underscore on
     * either side.
     */
    public static boolean isWholeWord(String text, String word) {
        if (word.length() == 0) {
            return false;
        }
        int i = text.indexOf(word);
        while (i != -1) {
            int end = i + word.length();
            if ((i == 0 || !isWordChar(text.charAt(i - 1)))
                && (end == text.length() || !isWordChar(text.charAt(end)))) {
                return true;
            }
            i = text.indexOf(word, i + 1);
        }
        return false;
    }

    private static boolean isWordChar(char c) {
        return Character.isLetterOrDigit(c) || c == '_';
    }

    /**
     * Puts prefix before and suffix after the occurrences of target in text.
     *
     * @param ignoreCase letters match regardless of case
     * @param wholeWord only occurrences that are whole words (see isWholeWord)
     * @param firstOnly only the first occurrence
     * @param outsideTags only occurrences in the text of an HTML page, not inside its tags
     *                    (between '<' and '>')
     */
    public static String surroundText(String text, String target, String prefix, String suffix,
                                      boolean ignoreCase, boolean wholeWord, boolean firstOnly,
                                      boolean outsideTags) {
        int n = target.length();
        if (n == 0) {
            return text;
        }
        StringBuffer sb = new StringBuffer(text.length() + 64);
        boolean inTag = false;
        int i = 0;
        while (i < text.length()) {
            char c = text.charAt(i);
            if (outsideTags && c == '<') {
                inTag = true;
            } else if (outsideTags && c == '>') {
                inTag = false;
            } else if (!inTag && text.regionMatches(ignoreCase, i, target, 0, n)
                       && (!wholeWord || ((i == 0 || !isWordChar(text.charAt(i - 1)))
                                          && (i + n == text.length() || !isWordChar(text.charAt(i + n)))))) {
                sb.append(prefix).append(text, i, i + n).append(suffix);
                i += n;
                if (firstOnly) {
                    return sb.append(text, i, text.length()).toString();
                }
                continue;
            }
            sb.append(c);
            i++;
        }
        return sb.toString();
    }
}
