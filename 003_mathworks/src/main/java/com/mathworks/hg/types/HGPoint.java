/*
 * Holds a mutable pair of doubles used as a point or a size, with exact componentwise equality and
 * a toString that names the class and both values.
 */
package com.mathworks.hg.types;

/**
 * A point (or a size) of two doubles.
 */
public class HGPoint {

    private double fX;
    private double fY;

    public HGPoint(double x, double y)
    {
        fX = x; fY = y;
    }

    public HGPoint()
    {
        // The no-argument form is the origin (0, 0).
        this(0,0);
    }

    public double getX() { return(fX); }
    public void setX(double x) { fX = x; }

    public double getY() { return(fY); }
    public void setY(double y) { fY = y; }

    public boolean equals(Object o)
    {
        boolean result = false;
        if (o instanceof HGPoint) {
            HGPoint p = (HGPoint) o;
            // Compared with ==, so a NaN coordinate never matches, even against itself.
            result = (p.getX() == getX() && p.getY() == getY());
        }
        return result;
    }

    public String toString()
    {
        return new StringBuffer(getClass().getName()).append("[") //NOI18N
            .append("x=").append(fX) //NOI18N
            .append(",y=").append(fY) //NOI18N
            .append("]") //NOI18N
            .toString();
    }
}
