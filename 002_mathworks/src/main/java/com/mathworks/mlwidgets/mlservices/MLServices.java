/*
 * Sends command strings to one registered listener or, if none is registered, to a shared Matlab
 * object's evalConsoleOutput. Registration is first-wins, so a listener registered after an early
 * command misses that command.
 */
package com.mathworks.mlwidgets.mlservices;

import com.mathworks.jmi.Matlab;

public class MLServices {
    private static Matlab sMatlab;
    private static MLExecuteCommand sCommandListener;
    
    static {
        MLServices.sMatlab = new Matlab();
    }
    
    public static void registerExecuteCommand(final MLExecuteCommand sCommandListener) {
        // Once a listener is set, any later registration is refused with a console message and the
        // first listener stays.
        if (MLServices.sCommandListener == null) {
            MLServices.sCommandListener = sCommandListener;
        }
        else {
            System.out.println("Error: Can only register one command listener");
        }
    }
    
    public static void executeCommand(final String s) {
        if (MLServices.sCommandListener != null) {
            MLServices.sCommandListener.executeCommand(s);
        }
        else {
            MLServices.sMatlab.evalConsoleOutput(s);
        }
    }
}
