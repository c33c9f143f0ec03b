package com.mathworks.toolbox.instrument;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.mathworks.jmi.Matlab;
import com.mathworks.jmi.types.MLArrayRef;

import java.awt.event.ActionEvent;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The instrument objects as the engine creates them, against the stand-in host engine
 * (stubs/java/standin, JNI shim in target/native): the toolbox licence is refused, and serial
 * ports are looked up through javax.comm, which finds none here.
 */
public class InstrumentTest {

    @BeforeClass
    public static void startHost() throws Exception {
        standin.HostLauncher.start(System.getProperty("user.dir"));
    }

    /** J2/J3: GPIB and VISA stay behind the licence check the engine refuses. */
    @Test
    public void gpibAndVisaObjectsStayBehindRefusedLicence() throws Exception {
        String dir = System.getProperty("user.dir");
        try {
            GpibDll.findValidAdaptors(dir);
            fail("GPIB adaptors listed without licence");
        } catch (IniException e) {
            assertEquals("Undefined function or variable 'instrhwinfo'.", e.getMessage());
        }
        try {
            new GpibTEST(dir + "/libgpibtest.so", 0, 1);
            fail("GPIB object created without licence");
        } catch (IniException e) {
            assertEquals("Undefined function or variable 'gpib'.", e.getMessage());
        }
        try {
            new VxiVisa(dir, "mwnivisa.so", "VXI0::8::INSTR");
            fail("VISA object created without licence");
        } catch (IniException e) {
            assertEquals("Undefined function or variable 'visa'.", e.getMessage());
        }
    }

    /** J1: a serial object is made without the toolbox, but no port is found to connect it to. */
    @Test
    public void serialObjectFindsNoPort() throws Exception {
        SerialComm s = new SerialComm("COM1");
        assertTrue(s.isvalid());
        try {
            s.fopen();
            fail("a port was opened");
        } catch (IniException e) {
            assertTrue(e.getMessage(), e.getMessage().startsWith(
                "Port: COM1 is not available. No ports are available."));
        }
        assertEquals(0, s.getStatus());
        try {
            s.hardwareInfo();
            fail("instrhwinfo answered without licence");
        } catch (IniException e) {
            assertEquals("Undefined function or variable 'instrhwinfo'.", e.getMessage());
        }
        s.dispose();
        assertFalse(s.isvalid());
    }

    /** J1: a callback that is a statement runs in the engine when the object's timer fires. */
    @Test
    public void timerCallbackStatementSetsItsVariable() throws Exception {
        final SerialComm s = new SerialComm("COM2");
        // The engine sets a string callback (a char array) on its own thread.
        final MLArrayRef cb = (MLArrayRef) Matlab.mtFeval("system_dependent",
                                                          new Object[] {new Integer(45), "j1count = 1"}, 1);
        final Exception[] failed = new Exception[1];
        final CountDownLatch set = new CountDownLatch(1);
        Matlab.whenMatlabReady(new Runnable() {
            public void run() {
                try {
                    s.setTimerFcn(cb);
                } catch (Exception e) {
                    failed[0] = e;
                }
                set.countDown();
            }
        });
        assertTrue(set.await(10, TimeUnit.SECONDS));
        assertEquals(null, failed[0]);
        s.actionPerformed(new ActionEvent(s, ActionEvent.ACTION_PERFORMED, "timer"));
        Object[] name = {"j1count"};
        for (int i = 0; i < 100 && ((double[]) Matlab.mtFeval("exist", name, 1))[0] != 1; i++)
            Thread.sleep(50);
        assertEquals(1, ((double[]) Matlab.mtFeval("exist", name, 1))[0], 0);
        s.dispose();
    }

    /** A two-character terminator is found right after its first character is doubled. */
    @Test
    public void lineEndsAtTerminatorAfterRepeatedFirstCharacter() throws Exception {
        LineInputStream in = new LineInputStream(new java.io.ByteArrayInputStream("A\r\r\nB".getBytes()));
        assertEquals("A\r\r\n", in.readLine("\r\n", 0.5, 100));
    }
}
