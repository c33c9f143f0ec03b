/*
 * Routes command strings to one registered MLExecuteCommand, or to evalConsoleOutput on a shared
 * Matlab object when none is registered. Registration is first-wins, and later attempts only print
 * an error.
 */
package com.mathworks.mlwidgets.mlservices;

import com.mathworks.jmi.Matlab;

public class MLServices {

    private static MLExecuteCommand sCommandListener;
    private static Matlab sMatlab = new Matlab();

    public static void registerExecuteCommand(MLExecuteCommand commandListener) {

        // Registering null leaves the slot empty, so a later registration can still succeed.
        if (sCommandListener == null) {
            sCommandListener = commandListener;
        }
        else {
            System.out.println("Error: Can only register one command listener");
        }
    }

    public static void executeCommand(String command) {

        if (sCommandListener != null) {
            sCommandListener.executeCommand(command);
        }
        else {
            sMatlab.evalConsoleOutput(command);
        }
    }

    /**
     * Differs from executeCommand only in which listener method it calls; without a listener both
     * go through evalConsoleOutput.
     */
    public static void consoleEval(String command) {

        if (sCommandListener != null) {
            sCommandListener.consoleEval(command);
        }
        else {
            sMatlab.evalConsoleOutput(command);
        }
    }

}
