package com.mathworks.hg.types;

//class HGHandle
//
// primitive type class for HandleGraphics handles

public class HGHandle {

    // ------------ Attributes
    //
    // Handle
    // -- primitive type double, used to hold
    // -- HandleGraphics Handles. This mirrors the double
    // -- type used in M.

    private double fHandle;
    /**
     * The value held by the no-argument constructor.
     */
    public static final double BAD_HANDLE = -1.0;

    public HGHandle(double initialValue) {
        fHandle = initialValue;
    }
    public HGHandle() {this(BAD_HANDLE);}

    // Getters and Setters
    public double getHandle() { return fHandle; }

    public void setHandle(double newHandle) {
        fHandle = newHandle;
    }

    /**
     * This overloads equals(Object) rather than overriding it, so collections compare by identity.
     * The != test means NaN handles never match, and a null argument throws.
     */
    public boolean equals(HGHandle testHandle) {
        boolean equal=true;
        if (fHandle != testHandle.getHandle())
            equal = false;
        return(equal);
    }

    /**
     * A null input gives an empty array. Null elements throw.
     */
    public static double[] getHandlesAsDouble(HGHandle[] hgh)
    {
        if (hgh == null)
            return(new double[0]);

        double fhnd[] = new double[hgh.length];
        for (int i=0; i<hgh.length; i++)
            fhnd[i] = hgh[i].getHandle();
        return(fhnd);
    }

    public static HGHandle[] getDoubleAsHandles(double[] fhnd)
    {
        if (fhnd == null)
            return(new HGHandle[0]);

        HGHandle hgh[] = new HGHandle[fhnd.length];
        for (int i=0; i<hgh.length; i++)
            hgh[i] = new HGHandle(fhnd[i]);
        return(hgh);
    }
}
