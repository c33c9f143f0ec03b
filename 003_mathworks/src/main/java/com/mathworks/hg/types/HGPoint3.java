/*
 * Holds a mutable three-dimensional point of doubles that defaults to the origin; equality
 * requires all three coordinates to match exactly.
 */
package com.mathworks.hg.types;

/**
 * A point in three dimensions.
 */
public class HGPoint3 {

    private double fX;
    private double fY;
    private double fZ;

    public HGPoint3(double x, double y, double z)
    {
        fX = x; fY = y; fZ = z;
    }

    public HGPoint3()
    {
        this(0,0,0);
    }

    public double getX() { return(fX); }
    public void setX(double x) { fX = x; }

    public double getY() { return(fY); }
    public void setY(double y) { fY = y; }

    public double getZ() { return(fZ); }
    public void setZ(double z) { fZ = z; }

    public boolean equals(Object o)
    {
        boolean result = false;
        if (o instanceof HGPoint3) {
            HGPoint3 p = (HGPoint3) o;
            // This is plain == on doubles, so 0.0 matches -0.0 and NaN matches nothing.
            result = (p.getX() == getX() && p.getY() == getY() && p.getZ() == getZ());
        }
        return result;
    }
}
