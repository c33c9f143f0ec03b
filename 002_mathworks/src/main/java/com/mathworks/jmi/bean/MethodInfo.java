/*
 * Turns a bean MethodDescriptor into plain fields: the method name, ClassInfoServer indices for
 * its return and parameter types, and parameter names. toString rebuilds a readable signature from
 * those indices.
 */
package com.mathworks.jmi.bean;

import java.beans.MethodDescriptor;
import java.beans.ParameterDescriptor;
import java.lang.reflect.Method;

public class MethodInfo {

  public String name;
  public int returnType;
  public int[] argTypes;
  public String[] argNames;

  public MethodInfo(MethodDescriptor desc) {

    returnType = -1;
    
    Method method = desc.getMethod();
    name = method.getName();
    Class oType = method.getReturnType();
    if (oType != null) {
      // The class is registered first, so getClassIndex can find it.
      ClassInfoServer.addClass(oType);
      returnType = ClassInfoServer.getClassIndex(oType);
    }

    Class[] oArgs = method.getParameterTypes();
    
    if (oArgs != null) {
      argTypes = new int[oArgs.length];
      for (int i = 0; i < oArgs.length; i++) {
        ClassInfoServer.addClass(oArgs[i]);
        argTypes[i] = ClassInfoServer.getClassIndex(oArgs[i]);
      }
    }

    ParameterDescriptor[] pDescs = desc.getParameterDescriptors();
    
    if (pDescs != null) {
      argNames = new String[pDescs.length];
      for (int i = 0; i < pDescs.length; i++) {
        argNames[i] = pDescs[i].getName();
      }
    } else if (argTypes != null) {
      argNames = new String[argTypes.length];
      for (int i = 0; i < argTypes.length; i++) {
        argNames[i] = null;
      }
    }
  }

  public String toString() {
    String result = name + ", " + "returns: " + ClassInfoServer.getClass(returnType).getName() +
                    " (" + returnType + ") " + " (";
  
    if (argNames != null) {
      // Reads argTypes at each argNames index and depends on the two arrays having equal length.
      for (int i = 0; i < argNames.length; i++) {
        if (i != 0)
          result = result + ",";

        result = result + ClassInfoServer.getClass(argTypes[i]).getName();

        // A null name leaves only the type name printed, for example "int".
        if (argNames[i] != null)
          result = result + " " + argNames[i];
      }
    }
    return result + ")";
  }
}
