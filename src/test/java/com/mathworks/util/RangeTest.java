package com.mathworks.util;

import static org.junit.Assert.*;

import org.junit.Test;

/** Range arithmetic as the text view uses it for selections and repaint requests. */
public class RangeTest {
    @Test
    public void backwardSelectionHasOrderedBounds() {
        Range sel = new Range(20, 10);
        assertEquals(10, sel.getMin());
        assertEquals(20, sel.getMax());
        assertFalse(sel.isEmpty());
        Range copy = (Range) sel.clone();
        copy.setEnd(20);
        assertTrue(copy.isEmpty());
        assertEquals(10, sel.getEnd());
    }

    @Test
    public void intersectAndUnion() {
        // Old 10..20 and new 15..30 overlap on 15..20; disjoint ranges give an empty overlap.
        Range overlap = new Range();
        assertTrue(new Range(10, 20).intersect(new Range(30, 15), overlap));
        assertEquals(15, overlap.getMin());
        assertEquals(20, overlap.getMax());
        assertFalse(new Range(10, 20).intersect(new Range(20, 30), overlap));
        assertTrue(overlap.isEmpty());

        // A point inside the selection, and one outside it.
        assertTrue(new Range(10, 20).intersect(12, 12));
        assertFalse(new Range(10, 20).intersect(25, 25));

        // Lines 3..4 then 10..10 give 3..10.
        Range lines = new Range(3, 4);
        lines.union(10, 10, lines);
        assertTrue(lines.equals(new Range(3, 10)));
    }
}
