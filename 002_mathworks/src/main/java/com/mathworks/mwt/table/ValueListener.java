/*
 * Receives a ValueEvent for each reported cell value change.
 */
package com.mathworks.mwt.table;

public interface ValueListener
{
    public void valueChanged( ValueEvent event );
}
