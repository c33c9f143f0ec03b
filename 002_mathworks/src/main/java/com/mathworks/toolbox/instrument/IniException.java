package com.mathworks.toolbox.instrument;

/**
 * IniException carries the error message that the instrument object reports to the engine.
 */
public class IniException extends Exception {

    public IniException(String message) {
        super(message);
    }
}
