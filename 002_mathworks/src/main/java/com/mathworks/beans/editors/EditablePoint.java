package com.mathworks.beans.editors;

import java.awt.Point;

/**
 * A simple class which stores a point. This class is used with
 * EditablePointBeanInfo. The type Point (X,Y are int's) is used rather than
 * Point2D, with X,Y being doubles.
 */
public class EditablePoint
{
   private Point fPoint = new Point();

   /**
    * Constructor. Creates an instance with a copy of the given point. A
    * <code>null</code> value results in a point at the origin.
    */
   public EditablePoint(Point p)
   {
      if (p != null)
      {
         // Copies on the way in and out, so callers never share the stored point.
         fPoint = new Point(p);
      } else
      {
         fPoint = new Point();
      }
   }

   /**
    * @return a copy of the point.
    */
   public Point getLocation()
   {
      return new Point(fPoint);
   }

   /**
    * Sets the point's X field.
    */
   public void setXCoordinate(int x)
   {
      // Setters change the stored point in place.
      fPoint.x = x;
   }

   /**
    * Gets the point's X field.
    */
   public int getXCoordinate()
   {
      return fPoint.x;
   }

   /**
    * Sets the point's Y field.
    */
   public void setYCoordinate(int y)
   {
      fPoint.y = y;
   }

   /**
    * Gets the point's Y field.
    */
   public int getYCoordinate()
   {
      return fPoint.y;
   }

}
