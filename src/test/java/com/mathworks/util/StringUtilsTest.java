/*
 * Checks the string and path helpers on small inputs whose results show each rule. The rules are
 * quote doubling, substring replacement, escape decoding, case-sensitive search, prompt stripping,
 * highlighting outside HTML tags and path truncation.
 */
package com.mathworks.util;

import static org.junit.Assert.*;

import org.junit.Test;

/** The string and path helpers the tools use to build engine commands and labels. */
public class StringUtilsTest {
    @Test
    public void quotingReplacingAndStripping() {
        assertEquals("cd('it''s')", "cd('" + StringUtils.quoteSingleQuotes("it's") + "')");
        assertEquals("a-b-c", StringUtils.replaceAllStrings("a::b::c", "::", "-"));
        assertEquals("abc", StringUtils.stripChar("a\"b\"c", '"'));
        assertEquals("my file.m", StringUtils.xlate("my%20file.m"));
        // Adding 1 turns the 0-based index 3 into 4; with the flag true, the mixed-case PlOT is
        // not found.
        assertEquals(4, StringUtils.indexOf("xxxPlOT", "plot", 0, false) + 1);
        assertEquals(-1, StringUtils.indexOf("xxxPlOT", "plot", 0, true));
        assertEquals("x = 1\n", StringUtils.stripSLDebugInfo("(sldebug @0): >> \nx = 1\n"));
    }

    @Test
    public void highlightingLeavesTagsAlone() {
        String html = "<a href=\"plot.html\">Plot</a> and plotyy";
        // Only visible text is bracketed, keeping the matched case; "plot" inside the href is left
        // alone, and the prefix of plotyy is bracketed too, so this call matches inside words.
        assertEquals("<a href=\"plot.html\">[Plot]</a> and [plot]yy",
                     StringUtils.surroundText(html, "plot", "[", "]", true, false, false, true));
        assertTrue(StringUtils.isWholeWord("plot axes", "axes"));
        assertFalse(StringUtils.isWholeWord("plotyy", "plot"));
    }

    @Test
    public void truncatedPathKeepsRootAndName() {
        String p = "/home/user/projects/tools/run.m";
        // The 31-character path over a limit of 25 keeps the root segment and the last two, with
        // ... replacing user/projects, for 21 characters; under a limit of 40 it is returned
        // unchanged.
        String t = FileUtils.truncatePathname(p, 25);
        assertEquals("/home/.../tools/run.m", t);
        assertEquals(p, FileUtils.truncatePathname(p, 40));
    }
}
