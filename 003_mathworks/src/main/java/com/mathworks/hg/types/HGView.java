/*
 * Holds a mutable viewing direction as azimuth and elevation, with exact equality on both angles.
 */
package com.mathworks.hg.types;

/**
 * A viewing direction: azimuth and elevation in degrees.
 */
public class HGView {

    private double fAzimuth;
    private double fElevation;

    public HGView(double azimuth, double elevation)
    {
        fAzimuth = azimuth; fElevation = elevation;
    }

    public HGView()
    {
        // The default is an elevation of 90 degrees, looking from directly above, at azimuth 0.
        this(0,90);
    }

    public double getAzimuth() { return(fAzimuth); }
    public void setAzimuth(double azimuth) { fAzimuth = azimuth; }

    public double getElevation() { return(fElevation); }
    public void setElevation(double elevation) { fElevation = elevation; }

    public boolean equals(Object o)
    {
        boolean result = false;
        if (o instanceof HGView) {
            HGView v = (HGView) o;
            // Angles are compared as given, so azimuths of 0 and 360 degrees count as different
            // views.
            result = (v.getAzimuth() == getAzimuth() && v.getElevation() == getElevation());
        }
        return result;
    }
}
