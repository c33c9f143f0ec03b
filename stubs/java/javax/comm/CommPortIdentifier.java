/*
 * Stand-in for javax.comm.CommPortIdentifier of the Java Communications API (outside code that no
 * registry serves). Only the members the instrument toolbox's SerialComm calls. Ports are known
 * only through a platform driver; none is present here, so the port list is empty and every
 * lookup by name fails. No device is emulated.
 */
package javax.comm;

import java.util.Enumeration;
import java.util.Vector;

public class CommPortIdentifier {

    public static final int PORT_SERIAL = 1;

    /** The ports a driver has reported; without a driver it stays empty. */
    private static final Vector sPorts = new Vector();

    private final String fName;
    private final int fPortType;

    private CommPortIdentifier(String name, int portType) {
        fName = name;
        fPortType = portType;
    }

    public static Enumeration getPortIdentifiers() {
        return ((Vector) sPorts.clone()).elements();
    }

    public static CommPortIdentifier getPortIdentifier(String portName) throws NoSuchPortException {
        for (int i = 0; i < sPorts.size(); i++) {
            CommPortIdentifier id = (CommPortIdentifier) sPorts.elementAt(i);
            if (id.fName.equals(portName))
                return id;
        }
        throw new NoSuchPortException("No such port: " + portName);
    }

    public String getName() {
        return fName;
    }

    public int getPortType() {
        return fPortType;
    }

    /**
     * Opening a port needs the driver that reported it; there is none here, so no port can be
     * handed out.
     */
    public SerialPort open(String appName, int timeout) throws PortInUseException {
        throw new PortInUseException("No driver is available to open " + fName + ".");
    }
}
