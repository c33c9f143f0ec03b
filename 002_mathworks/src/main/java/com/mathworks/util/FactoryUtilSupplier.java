package com.mathworks.util;

/**
 * A service that another part of the program (the engine bridge, the help system) hands to
 * FactoryUtils, so that the toolkit can reach it without depending on that part: getValue
 * answers a value, callVoidMethod does the service's work on an object.
 */
public interface FactoryUtilSupplier {
    Object getValue();

    void callVoidMethod(Object o);
}
