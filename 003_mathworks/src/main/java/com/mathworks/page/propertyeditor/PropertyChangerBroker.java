package com.mathworks.page.propertyeditor;

/**
 * A changer that other changers are inserted into: it takes their changes and passes them on to
 * its own broker, up to the editor that applies them.
 */
public interface PropertyChangerBroker extends PropertyChanger
{
    /** Make this the changer's broker. */
    void insert(PropertyChanger changer);
}
