/*
 * Parses TeX formulas at size 20, compares their metrics and regenerated source, and checks that
 * an unclosed brace is rejected with IllegalArgumentException.
 */
package com.mathworks.mwt.latex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import org.junit.Test;

/** The TeX parser laying out a formula, and refusing what it cannot read. */
public class TexStringTest {
    @Test
    public void laysOutAFormula() {
        TexString x = new TexString("x", 20);
        TexString squared = new TexString("x^2", 20);
        TexString frac = new TexString("\\frac{a+b}{\\sqrt{c}}", 20);
        assertTrue(squared.getWidth() > x.getWidth());
        assertTrue(squared.getAscent() > x.getAscent());
        assertTrue(frac.getAscent() > x.getAscent() && frac.getDescent() > x.getDescent());
        // The regenerated square root carries an empty optional-argument bracket.
        assertEquals("\\frac{a+b}{\\sqrt[]{c}}", frac.generateCode());
        // Empty superscript groups are stripped before comparing, and single-token scripts come
        // back wrapped in braces.
        assertEquals("\\sum_{i=1}^{n}\\alpha_{i}", new TexString("\\sum_{i=1}^n\\alpha_i", 20)
                     .generateCode().replace("^{}", ""));
        try {
            new TexString("\\frac{a}{b", 20);
            fail("unbalanced braces parsed");
        } catch (IllegalArgumentException expected) {
        }
    }
}
