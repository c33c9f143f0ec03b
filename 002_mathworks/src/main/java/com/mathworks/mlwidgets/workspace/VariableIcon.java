/*
 * Turns a workspace variable's class description string into a bundled GIF resource path and pairs
 * it with the variable name as a labeled image. Tests run in a fixed order and the first match
 * wins. A description containing a blank that matches no test falls back to the matrix icon.
 */
package com.mathworks.mlwidgets.workspace;

import com.mathworks.mwt.table.LabeledImageResource;

public class VariableIcon
{

    /**
     * Directory prefix joined to each icon file name.
     */
    private static final String RESDIR =
        "/com/mathworks/mlwidgets/workspace/resources/";

    /**
     * className must not be null, because equals is called on it before any other check.
     */
    public static LabeledImageResource getIcon(String variableName, String className)
    {
        // The object test comes before the integer tests, so "uint8 object" gets the object icon,
        // while "double object" still gets the matrix icon because double is checked first.
        String icon;
        // Each type is matched either exactly or as a prefix followed by a blank
        if (className.equals("double") || className.startsWith("double "))
            icon = RESDIR + "matrixicon.gif";
        else if (className.equals("char") || className.startsWith("char "))
            icon = RESDIR + "stringicon.gif";
        else if (className.equals("cell") || className.startsWith("cell "))
            icon = RESDIR + "cellicon.gif";
        else if (className.equals("sparse") || className.startsWith("sparse "))
            icon = RESDIR + "sparseicon.gif";
        else if (className.equals("struct") || className.startsWith("struct "))
            icon = RESDIR + "structicon.gif";
        else if (className.indexOf(" object") != -1)
            icon = RESDIR + "objecticon.gif";
        else if (className.equals("uint8") || className.startsWith("uint8 "))
            icon = RESDIR + "matrixicon.gif";
        else if (className.equals("uint16") || className.startsWith("uint16 "))
            icon = RESDIR + "matrixicon.gif";
        else if (className.equals("uint32") || className.startsWith("uint32 "))
            icon = RESDIR + "matrixicon.gif";
        else if (className.equals("int8") || className.startsWith("int8 "))
            icon = RESDIR + "matrixicon.gif";
        else if (className.equals("int16") || className.startsWith("int16 "))
            icon = RESDIR + "matrixicon.gif";
        else if (className.equals("int32") || className.startsWith("int32 "))
            icon = RESDIR + "matrixicon.gif";
        else if (className.equals("single") || className.startsWith("single "))
            icon = RESDIR + "matrixicon.gif";
        // If the class name has no observable blank spaces, then it's a generic
        // java type
        else if (className.indexOf(" ") == -1)
            icon = RESDIR + "genericjavaicon.gif";
        else
            icon = RESDIR + "matrixicon.gif";

        // Example: ("x", "java.lang.String") contains no blank, so it returns the generic Java
        // icon labeled x.
        return new LabeledImageResource(icon, variableName);
    }

}
