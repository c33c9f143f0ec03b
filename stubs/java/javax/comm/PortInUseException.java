/*
 * Stand-in for javax.comm.PortInUseException of the Java Communications API (outside code that no registry
 * serves), as the instrument toolbox's SerialComm catches it.
 */
package javax.comm;

public class PortInUseException extends Exception {

    public PortInUseException() {
        super();
    }

    public PortInUseException(String message) {
        super(message);
    }
}
