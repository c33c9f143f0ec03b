/*
 * Stand-in for javax.comm.NoSuchPortException of the Java Communications API (outside code that no registry
 * serves), as the instrument toolbox's SerialComm catches it.
 */
package javax.comm;

public class NoSuchPortException extends Exception {

    public NoSuchPortException() {
        super();
    }

    public NoSuchPortException(String message) {
        super(message);
    }
}
