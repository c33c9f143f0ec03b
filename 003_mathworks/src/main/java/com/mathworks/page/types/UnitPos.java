package com.mathworks.page.types;

import com.mathworks.hg.types.HGRectangle;

import java.awt.Dimension;
import java.awt.Toolkit;

/**
 * A position rectangle together with the units it is given in, and the conversions between the
 * units of figure paper positions: 0 inches, 1 centimeters, 2 normalized, 3 points, 4 pixels.
 * Normalized values are fractions of a reference size given in pixels at the screen resolution.
 */
public class UnitPos
{
    public static final int INCHES = 0;
    public static final int CENTIMETERS = 1;
    public static final int NORMALIZED = 2;
    public static final int POINTS = 3;
    public static final int PIXELS = 4;

    private static final String[] UNIT_NAMES =
        { "inches", "centimeters", "normalized", "points", "pixels" };

    private int fUnits;
    private HGRectangle fPosition;

    public UnitPos()
    {
        this(INCHES, new HGRectangle(0, 0, 0, 0));
    }

    public UnitPos(int units, HGRectangle position)
    {
        fUnits = units;
        fPosition = position;
    }

    public HGRectangle getPosition()
    {
        return fPosition;
    }

    /**
     * The name of a unit code as the figure properties spell it ("inches" for 0); an unknown code
     * gives "inches".
     */
    public static String unitsToString(int units)
    {
        if (units < 0 || units >= UNIT_NAMES.length)
            return UNIT_NAMES[INCHES];
        return UNIT_NAMES[units];
    }

    /**
     * The code of a unit name, in any case; an unknown name gives 0 (inches).
     */
    public static int unitsToInt(String units)
    {
        for (int i = 0; i < UNIT_NAMES.length; i++) {
            if (UNIT_NAMES[i].equalsIgnoreCase(units))
                return i;
        }
        return INCHES;
    }

    /**
     * Pixels per unit along one axis; for normalized units the reference length in pixels.
     */
    private static double pixelsPerUnit(int units, double referencePixels)
    {
        double dpi = Toolkit.getDefaultToolkit().getScreenResolution();
        switch (units) {
        case CENTIMETERS:
            return dpi / 2.54;
        case NORMALIZED:
            return referencePixels;
        case POINTS:
            return dpi / 72.0;
        case PIXELS:
            return 1.0;
        default:
            return dpi;
        }
    }

    /**
     * Converts a rectangle from one unit code to another. For normalized units, x and width are
     * fractions of the reference width and y and height of the reference height (in pixels).
     */
    public static HGRectangle convertPosition(HGRectangle position, int fromUnits, int toUnits,
                                              Dimension reference)
    {
        if (fromUnits == toUnits)
            return new HGRectangle(position.getX(), position.getY(), position.getWidth(),
                                   position.getHeight());
        double xScale = pixelsPerUnit(fromUnits, reference.width)
            / pixelsPerUnit(toUnits, reference.width);
        double yScale = pixelsPerUnit(fromUnits, reference.height)
            / pixelsPerUnit(toUnits, reference.height);
        return new HGRectangle(position.getX() * xScale, position.getY() * yScale,
                               position.getWidth() * xScale, position.getHeight() * yScale);
    }
}
