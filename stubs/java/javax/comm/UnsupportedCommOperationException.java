/*
 * Stand-in for javax.comm.UnsupportedCommOperationException of the Java Communications API (outside code that no registry
 * serves), as the instrument toolbox's SerialComm catches it.
 */
package javax.comm;

public class UnsupportedCommOperationException extends Exception {

    public UnsupportedCommOperationException() {
        super();
    }

    public UnsupportedCommOperationException(String message) {
        super(message);
    }
}
