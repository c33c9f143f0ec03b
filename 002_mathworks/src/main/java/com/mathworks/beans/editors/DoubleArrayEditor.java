package com.mathworks.beans.editors;

import com.mathworks.util.ResLoader;

import java.awt.Component;
import java.awt.Frame;
import java.awt.Image;
import java.beans.PropertyEditorSupport;
import java.util.StringTokenizer;

/**
 * A BeanBox property editor for double arrays. This property editor represents
 * the value as a bracketed, semicolon-separated list of numbers. eg [ 1; 2; 3 ].
 * The getAsText() and getValue() methods create a non-null returned value, as
 * null is an invalid non-initialisation value for a double[].
 */
public class DoubleArrayEditor extends PropertyEditorSupport implements
      EnhancedPropertyEditor, ApplyPropertyEditor
{

   private static Image sIcon = null;
   private PrimitiveArrayEditPanel fEditPanel;

   /**
    * Empty constructor
    */
   public DoubleArrayEditor()
   {
      super();
   }

   /**
    * Returns the bracketed semicolon-separated list. (eg [ 40.0; 50.0; 33.0 ].
    */
   public String getAsText()
   {
      return doubleArrayToString((double[]) getValue());
   }

   /*
    * (non-Javadoc)
    * 
    * @see java.beans.PropertyEditorSupport#setAsText(java.lang.String)
    */
   public void setAsText(String text)
   {
      setValue(stringToDoubleArray(text));
   }

   /*
    * (non-Javadoc)
    * 
    * @see java.beans.PropertyEditorSupport#getValue()
    */
   public Object getValue()
   {
      // Never null. An empty array stands in for a null value but is not stored.
      Object result = super.getValue();
      if (result == null)
         result = new double[0];
      return result;
   }

   /* Inheritdoc */
   public boolean supportsCustomEditor()
   {
      return true;
   }

   /* Inheritdoc */
   public Component getCustomEditor()
   {
      // A new panel each call. apply reads the most recent panel.
      fEditPanel = new PrimitiveArrayEditPanel((double[]) getValue());
      return fEditPanel;

   }

   /* Inheritdoc */
   public void apply()
   {
      // Does nothing until getCustomEditor has been called.
      if (fEditPanel != null) setValue(fEditPanel.getDoubleArray());
   }

   /* Methods to fullfill the EnhancedPropertyEditor Interface */
   public boolean hasAttachedData()
   {
      return false;
   }

   public String getDataKey()
   {
      return null;
   }

   public void setData(Object data)
   {
   }

   /*
    * Methods to fullfill the EnhancedPropertyEditor Interface
    */
   public void setFrame(Frame frame)
   {
   }

   public Image getIcon()
   {
      // Loaded once and shared by all editors.
      if (sIcon == null)
      {
         ResLoader loader = new ResLoader(this.getClass());
         sIcon = loader.loadImage("resources/ArrayIconMono16.gif");
      }
      return sIcon;
   }

   public static final void STATIC______________()
   {
   }

   /**
    * Converts a double array to a bracketed semicolon-separated String. For
    * example, [ 1.0; 2.0; 3.0 ]
    * @param  a the array
    * @return a well-formed string
    */
   public static final String doubleArrayToString(double[] a)
   {
      // Null or empty gives "[]". {1, 2} gives "[ 1.0; 2.0 ]".
      String result = "[]";
      if ( (a != null) && (a.length > 0))
      {
         int len = a.length;
         StringBuffer sb = new StringBuffer(len * 6);
         sb.append("[ ");
         for (int i = 0; i < len; i++)
         {
            sb.append(new StringBuffer(String.valueOf(a[i])).append("; ")
                  .toString());
         }
         // deleted the last ";" in the list.
         sb.setLength(sb.length() - 2);
         sb.append(" ]");
         result = sb.toString();
      }
      return result;
   }

   /**
    * Converts a String to a double-array. The String is a bracketed list of
    * numbers separated by blanks, commas or semicolons. eg [ 40 50 66 99 ]
    * @param s the string
    * @return the array
    */
   public static final double[] stringToDoubleArray(String s)
   {
      double[] result;
      // Null or empty text gives an empty array, never null.
      if ( (s == null) || (s.length() == 0))
      {
         result = new double[0];
      } else
      {
         // Rows are separated by ';', columns by ',' or blanks
         int ri = s.indexOf(";");
         boolean hasRows = (ri >= 0);
         int ci = s.indexOf(",");
         boolean hasSeps = (ci >= 0);
         // With ';' but no ',', a blank past index 0 before the first ';' counts as a column
         // separator. "[ 1 2 3; 3 4 5]" qualifies.
         if (!hasSeps && hasRows)
         {
            hasSeps = (s.substring(0, ri).lastIndexOf(" ") > 0);
         }
         if (!hasRows || !hasSeps)
         {
            // Flat form: every number in order. A non-numeric token throws NumberFormatException.
            StringTokenizer st = new StringTokenizer(s, " ;,[]");
            int len = st.countTokens();
            result = new double[len];
            int i = 0;
            while (st.hasMoreElements())
            {
               result[i++] = Double.valueOf(st.nextToken()).doubleValue();
            }
         } else
         {
            StringTokenizer st = new StringTokenizer(s, ";[]");
            double[][] temp = new double[st.countTokens()][];
            int i = 0;
            while (st.hasMoreElements())
            {
               // Each row is parsed by the flat form.
               temp[i++] = stringToDoubleArray(st.nextToken());
            }
            int row = temp.length;
            // The column count comes from the first row. Longer rows are cut, and shorter ones
            // throw ArrayIndexOutOfBoundsException.
            int col = temp[0].length;
            // Row-major. "[ 1 2 3; 3 4 5]" gives {1, 2, 3, 3, 4, 5}.
            result = new double[row * col];
            for (i = 0; i < row; i++)
               for (int j = 0; j < col; j++)
                  result[i * col + j] = temp[i][j];
         }
      }
      return result;
   }

   /**
    * Utility test method
    */
   public static void main(String[] argv)
   {
      String[] argu =
         {"[ 1 2 3 4 ]", "[ 1, 2, 3, 4 ]", "[ 1; 2; 3; 4; 5 ]",
            "[ 1 2 3; 3 4 5]", "[ 1, 2 3; 3, 4 5]"};
      for (int i = 0; i < argu.length; i++)
      {
         System.out.println(new StringBuffer("Case").append(i).append(
               ": String = ").append(argu[i]).toString());
         double[] db = stringToDoubleArray(argu[i]);
         System.out.println(new StringBuffer("Becomes double: ").append(db)
               .toString());
         System.out.println(new StringBuffer("Becomes String: ").append(
               doubleArrayToString(db)).toString());
         System.out.println("--------------------------------------");
      }
   }
}
