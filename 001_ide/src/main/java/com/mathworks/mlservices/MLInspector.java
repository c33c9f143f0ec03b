/*
 * Declares what tools can ask of the property inspector: which objects or object arrays to
 * inspect, which property to select, whether read-only properties show, and control of its window.
 * Its registry and mixed-value display text are also available.
 */
package com.mathworks.mlservices;

import com.mathworks.services.ObjectRegistry;

/**
 * The property inspector as tools see it.
 */
public interface MLInspector
{
    public void invoke();

    public void inspectObject(Object object);

    public void inspectObject(Object object, boolean compareSupported);

    public void inspectObjectArray(Object[] objects);

    public void inspectObjectArray(Object[] objects, boolean compareSupported);

    public ObjectRegistry getRegistry();

    public void selectProperty(String propertyName);

    public void refreshIfOpen();

    public void inspectIfOpen(Object object);

    public void activateInspector();

    public boolean isInspectorOpen();

    public void closeWindow();

    public void toFront();

    public void setShowReadOnly(boolean showReadOnly);

    public String getMixedValueDisplay();
}
