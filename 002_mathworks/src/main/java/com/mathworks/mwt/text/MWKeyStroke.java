package com.mathworks.mwt.text;

/**
 * Key object combining a key code and modifiers into a single 32-bit hash.
 */

public class MWKeyStroke {
    public int fHash;
    
    public MWKeyStroke(int keyCode, int modifiers) {
        // Modifiers go in the low 16 bits and the key code in the high 16. Bits above 16 in either
        // are dropped.
        fHash = 
            ((modifiers & 0xffff) |
             (keyCode &	0xffff)<<16);
    }
    
    public int hashCode() {
        return fHash;
    }
    
    public boolean equals(Object o) {
        // Equality is hash equality, so strokes that differ only in the dropped bits are equal.
        if(o instanceof MWKeyStroke && o.hashCode() == fHash) {
            return true;
        } else {
            return false;
        }
    }
}
