package com.mathworks.util;

import java.lang.reflect.Method;

/**
 * A FactoryUtilSupplier that does nothing; a subclass overrides what it supplies.
 */
public class FactoryUtilAdapter implements FactoryUtilSupplier {
    public FactoryUtilAdapter() {
    }

    public Object getValue() {
        return null;
    }

    public void callVoidMethod(Object o) {
    }

    /**
     * The supplier that the static, argument-less method methodName of class className returns,
     * or null when the class or method is not there (the part is not loaded) or gives none.
     */
    protected FactoryUtilSupplier getSupplier(String className, String methodName) {
        try {
            Class c = Class.forName(className);
            Method m = c.getMethod(methodName, new Class[0]);
            Object o = m.invoke(null, new Object[0]);
            return (o instanceof FactoryUtilSupplier) ? (FactoryUtilSupplier) o : null;
        } catch (Exception e) {
            return null;
        } catch (LinkageError e) {
            return null;
        }
    }
}
