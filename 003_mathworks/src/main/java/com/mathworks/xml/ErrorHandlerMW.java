/*
 * Decides how SAX parse problems are handled: errors and fatal errors always abort parsing by
 * rethrowing, while warnings are printed to standard error unless the static strict flag, false
 * until set and shared by every instance, makes them abort too.
 */
package com.mathworks.xml;

import org.xml.sax.ErrorHandler;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;

public class ErrorHandlerMW implements ErrorHandler {
    
    private static boolean sStrictErrorHandler;
    
    
    public ErrorHandlerMW() {
    }

    public void warning(SAXParseException exception) throws SAXException {
        if (sStrictErrorHandler) {
            throw exception;
        }
        // Parsing continues after this warning is printed.
        System.err.println("Warning: " + exception);
    }
    
    public void error(SAXParseException exception) throws SAXException {
     throw exception;
    }
    
    public void fatalError(SAXParseException exception) throws SAXException {
        throw exception;
    }

    public static void setStrictErrorHandler(boolean strict_errors) {
        sStrictErrorHandler = strict_errors;        
    }

    public static boolean getStrictErrorHandler() {
       return sStrictErrorHandler;        
    }

    /** Just a placeholder - doesn't do anything */
    public static void main(String[] args) {
    }

}
