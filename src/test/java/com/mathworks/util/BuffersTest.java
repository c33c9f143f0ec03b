/*
 * Exercises CharBuffer, IntBuffer, ObjBuffer and IntHashtable through the call sequences their
 * users follow. These include filling the raw array and then declaring its size, opening space and
 * filling it, and walking keys as MutableInt. Each test builds its own instances, so no state is
 * shared.
 */
package com.mathworks.util;

import static org.junit.Assert.*;

import java.util.Enumeration;
import org.junit.Test;

/** The growable buffers and IntHashtable, used as the text model, tables and menus use them. */
public class BuffersTest {
    @Test
    public void charBufferReadIntoRawBufferAndEdit() {
        // As EditorDocument reads a file: ensure capacity, fill the raw array, set the size.
        CharBuffer buf = new CharBuffer(4, 4);
        // The raw array is taken only after growing, so it already has room for all 11 characters;
        // they count as content only once setSize declares them.
        buf.ensureCapacity(11);
        char[] raw = buf.getRawBuf();
        "hello world".getChars(0, 11, raw, 0);
        buf.setSize(11, false);
        assertEquals("hello world", buf.toString());

        // "hello" becomes "goodbye", giving "goodbye world"; delete(7, 8) drops the space and
        // append adds "!", 13 characters in all.
        buf.replace(0, 5, "goodbye".toCharArray(), 0, 7);
        buf.delete(7, 8);
        buf.append('!');
        assertEquals("goodbyeworld!", buf.toString());
        assertEquals("bye", buf.toString(4, 7));
        // Shrinking is expected to stop at the 13 characters in use, not at the requested 1.
        buf.reduceCapacity(1);
        assertEquals(13, buf.getRawBuf().length);
    }

    @Test
    public void intAndObjBufferInsertSpaceAndDelete() {
        // As LineMgr keeps line starts and StyleMgr its runs.
        IntBuffer ints = new IntBuffer(1, 256);
        ints.setGrowthMode(4);
        ints.append(0);
        ints.append(new int[] {10, 20});
        // Two slots open after the leading 0, giving 0, _, _, 10, 20, which setAt fills with 3 and
        // 7; inserting -1 at 0 then shifts everything right.
        ints.insertSpace(1, 2);
        ints.setAt(1, 3);
        ints.setAt(2, 7);
        ints.insert(0, new int[] {-1});
        // length() bounds the copy because the raw array can be longer than the content.
        assertArrayEquals(new int[] {-1, 0, 3, 7, 10, 20}, java.util.Arrays.copyOf(ints.getRawBuf(), ints.length()));
        // The end index is exclusive: indices 1 and 2 (the 0 and the 3) go, leaving -1, 7, 10, 20.
        ints.delete(1, 3);
        assertEquals(4, ints.length());
        assertEquals(7, ints.getAt(1));

        ObjBuffer objs = new ObjBuffer(2, 512);
        objs.append("a");
        objs.append("d");
        objs.insert(1, new Object[] {"b", "c"});
        // a, d plus b, c inserted at 1 gives a, b, c, d; dropping index 0 leaves b, c, d.
        objs.delete(0, 1);
        String[] out = new String[3];
        objs.copyInto(0, 3, out, 0);
        assertArrayEquals(new String[] {"b", "c", "d"}, out);
        objs.setSize(1);
        assertEquals(1, objs.length());
        try {
            objs.getAt(1);
            fail("read past the end");
        } catch (ArrayIndexOutOfBoundsException e) {
        }
    }

    @Test
    public void intHashtableKeysAreMutableInts() {
        // As MWCommandCenter walks its commands.
        IntHashtable table = new IntHashtable(4);
        table.put(7, "seven");
        table.put(-3, "minus three");
        // A second put on key 7 replaces the value, so the size stays 2.
        table.put(7, "SEVEN");
        assertEquals(2, table.size());
        assertEquals("SEVEN", table.get(7));
        assertTrue(table.containsKey(-3));
        int sum = 0;
        for (Enumeration e = table.keys(); e.hasMoreElements(); ) {
            // Keys come back as MutableInt, not Integer; the sum 7 + (-3) = 4 shows each key is
            // seen exactly once.
            sum += ((MutableInt) e.nextElement()).getValue();
        }
        assertEquals(4, sum);
        assertEquals("minus three", table.remove(-3));
        assertNull(table.get(-3));
    }
}
