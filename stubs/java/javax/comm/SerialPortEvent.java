/*
 * Stand-in for javax.comm.SerialPortEvent of the Java Communications API (outside code that no
 * registry serves): the event types and accessors the instrument toolbox's SerialComm reads.
 */
package javax.comm;

import java.util.EventObject;

public class SerialPortEvent extends EventObject {

    public static final int DATA_AVAILABLE = 1;
    public static final int OUTPUT_BUFFER_EMPTY = 2;
    public static final int CTS = 3;
    public static final int DSR = 4;
    public static final int RI = 5;
    public static final int CD = 6;
    public static final int OE = 7;
    public static final int PE = 8;
    public static final int FE = 9;
    public static final int BI = 10;

    private final int fEventType;
    private final boolean fNewValue;

    public SerialPortEvent(SerialPort source, int eventType, boolean oldValue, boolean newValue) {
        super(source);
        fEventType = eventType;
        fNewValue = newValue;
    }

    public int getEventType() {
        return fEventType;
    }

    public boolean getNewValue() {
        return fNewValue;
    }
}
