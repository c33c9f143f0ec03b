package com.mathworks.page.utils;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * Converts the values that come back from Matlab (Strings, String arrays, doubles and double
 * arrays) to the text shown in the widgets and back, and compares them.
 */
public class MatlabData
{
    private static final DecimalFormat DEFAULT_FORMAT =
        new DecimalFormat("0.####", new DecimalFormatSymbols(Locale.US));

    private Object fValue;

    public MatlabData(Object value)
    {
        fValue = value;
    }

    public boolean isDouble()
    {
        return (fValue instanceof Number);
    }

    public boolean isDoubleArray()
    {
        return (fValue instanceof double[]);
    }

    public boolean isString()
    {
        return (fValue instanceof String);
    }

    /**
     * A double array is returned as it is, a number as a one-element array and a String parsed
     * with str2num. Anything else gives an empty array.
     */
    public double[] makeDoubleArray()
    {
        if (fValue instanceof double[])
            return (double[]) fValue;
        if (fValue instanceof Number)
            return new double[] { ((Number) fValue).doubleValue() };
        if (fValue instanceof String)
            return str2num((String) fValue);
        return new double[0];
    }

    /**
     * Text for a value: a String as it is, the lines of a String array joined by newlines, one
     * number plain ("2", "0.5"), several numbers in brackets ("[1 0 0]").
     */
    public static String convertToText(Object value)
    {
        if (value == null)
            return "";
        if (value instanceof String)
            return (String) value;
        if (value instanceof double[])
            return convertToText((double[]) value);
        if (value instanceof Number)
            return convertToText(((Number) value).doubleValue());
        if (value instanceof Object[]) {
            Object[] values = (Object[]) value;
            StringBuffer sb = new StringBuffer();
            for (int i = 0; i < values.length; i++) {
                if (i > 0)
                    sb.append("\n");
                sb.append(convertToText(values[i]));
            }
            return sb.toString();
        }
        return value.toString();
    }

    public static String convertToText(double value)
    {
        return formatNumber(value, DEFAULT_FORMAT);
    }

    public static String convertToText(int value)
    {
        return Integer.toString(value);
    }

    public static String convertToText(double[] values)
    {
        if (values.length == 1)
            return convertToText(values[0]);
        return "[" + num2str(values) + "]";
    }

    public static String num2str(double[] values)
    {
        return num2str(values, DEFAULT_FORMAT);
    }

    /**
     * The numbers formatted with the given format, separated by single spaces.
     */
    public static String num2str(double[] values, DecimalFormat format)
    {
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < values.length; i++) {
            if (i > 0)
                sb.append(" ");
            sb.append(formatNumber(values[i], format));
        }
        return sb.toString();
    }

    private static String formatNumber(double value, DecimalFormat format)
    {
        if (Double.isNaN(value))
            return "NaN";
        if (Double.isInfinite(value))
            return (value > 0) ? "Inf" : "-Inf";
        return format.format(value);
    }

    /**
     * Parses numbers separated by spaces, commas or semicolons, with or without brackets:
     * "[1 0.5, 0]" gives {1, 0.5, 0}. Inf and NaN are read in any case.
     * @exception NumberFormatException when a part is not a number
     */
    public static double[] str2num(String text) throws NumberFormatException
    {
        StringTokenizer st = new StringTokenizer(text, " \t\r\n,;[]");
        double[] values = new double[st.countTokens()];
        for (int i = 0; i < values.length; i++) {
            String token = st.nextToken();
            String lower = token.toLowerCase();
            if (lower.equals("inf") || lower.equals("+inf"))
                values[i] = Double.POSITIVE_INFINITY;
            else if (lower.equals("-inf"))
                values[i] = Double.NEGATIVE_INFINITY;
            else if (lower.equals("nan"))
                values[i] = Double.NaN;
            else
                values[i] = Double.valueOf(token).doubleValue();
        }
        return values;
    }

    /**
     * Splits text into its lines, giving the String array Matlab takes for a cell of strings.
     */
    public static Object makeStringArray(String text)
    {
        Vector lines = new Vector();
        StringTokenizer st = new StringTokenizer(text, "\r\n");
        while (st.hasMoreTokens())
            lines.addElement(st.nextToken());
        String[] result = new String[lines.size()];
        lines.copyInto(result);
        return result;
    }

    public static boolean equals(double[] a, double[] b)
    {
        return java.util.Arrays.equals(a, b);
    }

    /**
     * Compares double arrays and Object arrays element by element, and
     * anything else with equals.
     */
    public static boolean equals(Object a, Object b)
    {
        if (a == b)
            return true;
        if (a == null || b == null)
            return false;
        if (a instanceof double[] && b instanceof double[])
            return equals((double[]) a, (double[]) b);
        if (a instanceof Object[] && b instanceof Object[]) {
            Object[] x = (Object[]) a;
            Object[] y = (Object[]) b;
            if (x.length != y.length)
                return false;
            for (int i = 0; i < x.length; i++) {
                if (!equals(x[i], y[i]))
                    return false;
            }
            return true;
        }
        return a.equals(b);
    }

    /**
     * True when every element equals the first. An empty array is not "all equal", since it has
     * no value to show.
     */
    public static boolean allEqual(Object[] values)
    {
        if (values.length == 0)
            return false;
        for (int i = 1; i < values.length; i++) {
            if (!equals(values[0], values[i]))
                return false;
        }
        return true;
    }
}
