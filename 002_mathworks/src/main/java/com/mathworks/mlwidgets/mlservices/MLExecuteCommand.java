/*
 * Callback that receives command strings in place of default evaluation.
 */
package com.mathworks.mlwidgets.mlservices;

public interface MLExecuteCommand {
    void executeCommand(String s);
}
