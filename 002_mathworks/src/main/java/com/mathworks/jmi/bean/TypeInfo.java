package com.mathworks.jmi.bean;

import java.util.Hashtable;

/**
 * Turns Java type names into JNI descriptors, such as "int" to "I" and "java.lang.String" to
 * "Ljava/lang/String;".
 */
class TypeInfo {
    /**
       This class stores type information for a class, to assists in the
       creation of JNI signature names and type names.
     */

    // storage classes
    public static final int sBooleanType = 1;
    public static final int sByteType = 2;
    public static final int sCharType = 3;
    public static final int sShortType = 4;
    public static final int sIntType = 5;
    public static final int sLongType = 6;
    public static final int sDoubleType = 7;
    public static final int sFloatType = 8;
    public static final int sObjectType = 9;

    public int storageClass;

    /** Used with above storage classes, if need be...*/
    public String typeName;

    /** Actual class name */
    public String className;

    private static Hashtable sBasicTypes = new Hashtable();

    private TypeInfo(int storageClass, String name) {
        this.storageClass = storageClass;
        this.typeName = name;
        // For basic types, className is the single descriptor letter, not the Java keyword.
        this.className = name;
    }

    /**
       This code is in charge of determining if the parameter is
       a basic type (byte, short, etc..) or if it is an array of
       basic types or if it is an array of arbitrary java classes,
       or if it is just an arbitrary java class.
    */
    private TypeInfo(String digestThis) {
        // see if this string contains [], which means we have an
        // array of objects of one type or another.
        this.storageClass = TypeInfo.sObjectType;
        // A "[]" at position 0 is not treated as an array, because the test is > 0.
        int arrayLoc = digestThis.indexOf("[]");

        if (arrayLoc > 0) {
            // set up signature info...
            String arrayOpenSquares = "";

            // get base object.
            String baseClassName = digestThis.substring(0, arrayLoc);
            baseClassName = baseClassName.replace('.', '/');

            // need to go through string to determine number of nested arrays,
            // i.e. the number of open brackets [, which corresponds to the number of
            // occurrences of "[]" in digestThis

            while (arrayLoc > 0) {
                // Counts "[]" pairs: for "int[][]" the first is found at 3, the next search from 4
                // finds 5, and the one after returns -1, giving "[[I".
                arrayLoc = digestThis.indexOf("[]", arrayLoc + 1);
                arrayOpenSquares += "[";
            }

            // I can now create the proper signature name.
            TypeInfo baseInfo = getTypeInfoFromName(baseClassName);
            // An object base wraps as well: "java.lang.String[]" gives "[Ljava/lang/String;".
            this.typeName = arrayOpenSquares + baseInfo.typeName;
            this.className = typeName;
            // done !
            return;
        } else {
            // strip out .'s and replace with /
            className = digestThis.replace('.', '/');
            typeName = "L" + className + ";";
        }
    }

    private static void initBasicTypes() {
        sBasicTypes.put("boolean", new TypeInfo(TypeInfo.sBooleanType, "Z"));
        sBasicTypes.put("byte", new TypeInfo(TypeInfo.sByteType, "B"));
        sBasicTypes.put("char", new TypeInfo(TypeInfo.sCharType, "C"));
        sBasicTypes.put("short", new TypeInfo(TypeInfo.sShortType, "S"));
        sBasicTypes.put("int", new TypeInfo(TypeInfo.sIntType, "I"));
        sBasicTypes.put("float", new TypeInfo(TypeInfo.sFloatType, "F"));
        sBasicTypes.put("double", new TypeInfo(TypeInfo.sDoubleType, "D"));
        sBasicTypes.put("long", new TypeInfo(TypeInfo.sLongType, "J"));
    }

    public static TypeInfo getTypeInfoFromName(String name) {
        // The basic-type table is refilled with new instances on every lookup, so two calls for
        // "int" return equal content but different objects.
        TypeInfo.initBasicTypes();
        TypeInfo retval = (TypeInfo)TypeInfo.sBasicTypes.get(name);
        if (retval == null) {
            retval = new TypeInfo(name);
        }

        return retval;
    }
}
