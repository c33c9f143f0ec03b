/*
 * Property editor for Dimension values that shows the value as text such as "[ 640 480 ]". Nested
 * editing goes through an IntrospectableSize wrapper: getIntrospectableValue wraps the current
 * value, and setIntrospectableValue unwraps it. The editor reports itself as not editable at the
 * top level.
 */
package com.mathworks.beans.editors;

import java.awt.Dimension;
import java.awt.Image;
import java.beans.PropertyEditorSupport;

public class DimensionEditor
   extends PropertyEditorSupport
   implements CompoundPropertyEditor
{
   private static Image sIcon = null;

   public
   DimensionEditor ()
   {
      super ();
   }

   public String
   getAsText ()
   {
      // A null value yields an empty string rather than brackets.
      String result = "";
      Dimension d = (Dimension)getValue ();
      if (d != null) {
         result = new StringBuffer ("[ ")
            .append (d.width)
            .append (" ")
            .append (d.height)
            .append (" ]")
            .toString ();

      }
      return result;
   }

   public Object
   getIntrospectableValue ()
   {
      return (new IntrospectableSize ((Dimension)getValue ()));
   }

   public void
   setIntrospectableValue (Object value)
   {
      if (value instanceof IntrospectableSize) {
         setValue ((((IntrospectableSize)value).sizeValue ()));
      } else if (value instanceof String) {
         // A String argument becomes the exception message; any other non-wrapper value throws
         // with no message.
         throw new IllegalArgumentException((String)value);
      } else {
         throw new IllegalArgumentException();
      }
         
   }

   public boolean
   isTopLevelEditable ()
   {
      return false;
   }

}
