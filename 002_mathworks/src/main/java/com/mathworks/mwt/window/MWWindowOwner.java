/*
 * Contract for window objects: closing with an OK or CANCEL result, activation, and names.
 */
package com.mathworks.mwt.window;

public interface MWWindowOwner {
    public static final int OK = 0;
    public static final int CANCEL = 1;

    public int closeWindow();
    public void setActive(boolean active);
    public String getShortName();
    public String getLongName();
}
