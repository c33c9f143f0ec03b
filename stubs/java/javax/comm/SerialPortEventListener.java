/*
 * Stand-in for javax.comm.SerialPortEventListener of the Java Communications API (outside code
 * that no registry serves), as the instrument toolbox's SerialComm implements it.
 */
package javax.comm;

import java.util.EventListener;

public interface SerialPortEventListener extends EventListener {

    void serialEvent(SerialPortEvent ev);
}
