/*
 * Integer codes for the HTML browser actions; the wrappers enable, disable and dispatch each
 * command through a command center by these values, so each code must be distinct.
 */
package com.mathworks.mlwidgets.html;

/**
 * Valid HTML browser actions.
 */
public class HTMLCommands
{
    public static final int GO_BACK = 1;
    
    public static final int GO_FORWARD = 2;
    
    public static final int RELOAD = 3;
    
    public static final int EVAL_SELECTION = 4;
    
    public static final int OPEN_SELECTION = 5;
    
    public static final int HELP_SELECTION = 6;
    
    public static final int VIEW_SOURCE = 7;
    
    public static final int IDCOPY = 910;

    public static final int IDPRINT = 550;
}
