package com.mathworks.mlservices;

/**
 * The service through which tools reach the property inspector.
 */
public interface MLInspectorRegistrar
{
    public MLInspector getInspector();
}
