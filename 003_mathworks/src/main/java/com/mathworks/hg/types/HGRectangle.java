/*
 * Mutable x, y, width and height value with value equality. equals compares all four fields with
 * ==, and hashCode combines the same four so that equal rectangles hash alike.
 */
package com.mathworks.hg.types;

public class HGRectangle {

    // Attributes for the primitive type

    private double fX;
    private double fY;
    private double fWidth;
    private double fHeight;

    public HGRectangle(double x, double y, double width, double height)
    {
        fX = x; fY = y; fWidth = width; fHeight = height;
    }


    public HGRectangle()
    {
        // The default is a unit rectangle at the origin.
        this(0,0,1,1);
    }

    public double getX() { return(fX); }
    public void setX(double x) { fX = x; }

    public double getY() { return(fY); }
    public void setY(double y) { fY = y; }

    public double getWidth() { return(fWidth); }
    /**
     * Widths that are not positive are ignored, and so is NaN, since NaN > 0 is false; the
     * constructor has no such check.
     */
    public void setWidth(double w) {
        if (w > 0)
            fWidth = w;
    }

    public double getHeight() { return(fHeight); }
    public void  setHeight(double h) {
        if (h > 0)
            fHeight = h;
    }

    public boolean equals(Object o)
    {
        boolean result = false;
        if (o instanceof HGRectangle) {
            HGRectangle r = (HGRectangle) o;
            // Plain == means 0.0 and -0.0 match while NaN fields never match, so a rectangle
            // holding NaN is not equal to itself.
            result = (r.getX() == getX()
                      && r.getY() == getY()
                      && r.getWidth() == getWidth()
                      && r.getHeight() == getHeight());
        }
        return result;
    }

    public int hashCode()
    {
        int h = hashOf(getX());
        h = 31 * h + hashOf(getY());
        h = 31 * h + hashOf(getWidth());
        h = 31 * h + hashOf(getHeight());
        return h;
    }

    private static int hashOf(double d)
    {
        // Adding 0.0 maps -0.0 to 0.0, matching == in equals.
        long bits = Double.doubleToLongBits(d + 0.0);
        // Folds the 64-bit pattern into an int in the same way Double.hashCode does.
        return (int) (bits ^ (bits >>> 32));
    }

    public String toString()
    {
        // getClass().getName() makes the default rectangle print as
        // com.mathworks.hg.types.HGRectangle[x=0.0,y=0.0,width=1.0,height=1.0].
        return new StringBuffer(getClass().getName()).append("[") //NOI18N
            .append("x=").append(fX) //NOI18N
            .append(",y=").append(fY) //NOI18N
            .append(",width=").append(fWidth) //NOI18N
            .append(",height=").append(fHeight) //NOI18N
            .append("]") //NOI18N
            .toString();
    }

}
