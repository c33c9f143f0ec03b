/*
 * Stand-in for javax.comm.SerialPort of the Java Communications API (outside code that no registry
 * serves): the members the instrument toolbox's SerialComm calls. A port is made only by a
 * platform driver through CommPortIdentifier.open; there is none here, so nothing extends this.
 */
package javax.comm;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.TooManyListenersException;

public abstract class SerialPort {

    public static final int STOPBITS_1 = 1;
    public static final int STOPBITS_2 = 2;
    public static final int STOPBITS_1_5 = 3;

    public abstract void setSerialPortParams(int baudrate, int dataBits, int stopBits, int parity)
        throws UnsupportedCommOperationException;

    public abstract void setFlowControlMode(int flowcontrol) throws UnsupportedCommOperationException;

    public abstract void setDTR(boolean dtr);

    public abstract void setRTS(boolean rts);

    public abstract boolean isDTR();

    public abstract boolean isRTS();

    public abstract boolean isCD();

    public abstract boolean isCTS();

    public abstract boolean isDSR();

    public abstract boolean isRI();

    public abstract void sendBreak(int millis);

    public abstract void setInputBufferSize(int size);

    public abstract InputStream getInputStream() throws IOException;

    public abstract OutputStream getOutputStream() throws IOException;

    public abstract void addEventListener(SerialPortEventListener lsnr) throws TooManyListenersException;

    public abstract void removeEventListener();

    public abstract void notifyOnOutputEmpty(boolean enable);

    public abstract void notifyOnBreakInterrupt(boolean enable);

    public abstract void notifyOnCarrierDetect(boolean enable);

    public abstract void notifyOnCTS(boolean enable);

    public abstract void notifyOnDSR(boolean enable);

    public abstract void notifyOnRingIndicator(boolean enable);

    public abstract void notifyOnFramingError(boolean enable);

    public abstract void notifyOnParityError(boolean enable);

    public abstract void notifyOnOverrunError(boolean enable);

    public abstract void close();
}
