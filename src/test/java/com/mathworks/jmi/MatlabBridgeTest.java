/*
 * Sends work through Matlab to the host engine, started once for the class, and checks what comes
 * back. The checks cover values read by feval, printed text from eval, error status on
 * asynchronous replies, workspace interest events, a zero-row array, and a breakpoint set through
 * the debug services. Asynchronous results arrive on CompletionObserver callbacks, which Replies
 * queues so the test thread can wait for them with a timeout. One test reads the host engine's
 * private interest list by reflection to see when an interest leaves it.
 */
package com.mathworks.jmi;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.mathworks.jmi.types.MLArrayRef;
import com.mathworks.mwt.message.MWMessage;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The engine bridge (Matlab -> MatlabLooper -> NativeMatlab) end to end against the stand-in host
 * engine (stubs/java/standin, JNI shim in target/native).
 */
public class MatlabBridgeTest {

    @BeforeClass
    public static void startHost() throws Exception {
        standin.HostLauncher.start(System.getProperty("user.dir"));
    }

    /**
     * Queues each completed call as a {status, result} pair. The queue holds 16, and add throws if
     * a seventeenth reply arrives before any is taken.
     */
    private static class Replies implements CompletionObserver {
        final BlockingQueue fQueue = new ArrayBlockingQueue(16);

        public void completed(int status, Object result) {
            fQueue.add(new Object[] {new Integer(status), result});
        }

        /**
         * Waits up to ten seconds for the next reply and fails the test rather than returning
         * null.
         */
        Object[] next() throws InterruptedException {
            Object[] r = (Object[]) fQueue.poll(10, TimeUnit.SECONDS);
            assertTrue("no reply from the engine", r != null);
            return r;
        }
    }

    @Test
    public void valueSetIsReadBackAndErrorsCarryErrorStatus() throws Exception {
        Matlab m = new Matlab();
        m.evalConsoleOutput("bridgeValue = [1 2; 3 4];");
        // Values come back column by column, so [1 2; 3 4] reads as 1, 3, 2, 4.
        assertArrayEquals(new double[] {1, 3, 2, 4},
                          (double[]) m.feval("eval", new Object[] {"bridgeValue"}, 1), 0);
        // The eval without an observer returns the printed display, including the blank line after
        // "bridgeValue =".
        assertEquals("bridgeValue =\n\n     1     2\n     3     4", m.eval("bridgeValue"));

        Replies r = new Replies();
        m.eval("noSuchName", r);
        Object[] reply = r.next();
        // The raw status from the reply goes through getExecutionStatus before it is compared with
        // RUNTIME_ERROR.
        assertEquals(Matlab.RUNTIME_ERROR, Matlab.getExecutionStatus(((Integer) reply[0]).intValue()));
        assertEquals("??? Undefined function or variable 'noSuchName'.\n", reply[1]);
    }

    @Test
    public void interestEventsReachRegisteredObserver() throws Exception {
        Matlab m = new Matlab();
        Replies r = new Replies();
        m.registerInterest(Matlab.WORKSPACE_FAMILY, Matlab.WS_ADD, r);
        m.evalConsoleOutput("addedByTest = 5;");
        // The event comes as the reply's result, an MWMessage whose "eventid" entry holds the
        // event kind.
        MWMessage event = (MWMessage) r.next()[1];
        assertEquals(new Integer(Matlab.WS_ADD), event.findData("eventid", Integer.class));
        assertArrayEquals(new double[] {1},
                          (double[]) m.feval("exist", new Object[] {"addedByTest"}), 0);
    }
    /** An interest dropped before its first event leaves the engine when that event comes. */
    @Test
    public void interestUnregisteredBeforeItsFirstEventLeavesEngine() throws Exception {
        java.lang.reflect.Field f = Class.forName("standin.HostEngine").getDeclaredField("sEngine");
        f.setAccessible(true);
        Object engine = f.get(null);
        f = engine.getClass().getDeclaredField("fInterests");
        f.setAccessible(true);
        java.util.Vector interests = (java.util.Vector) f.get(engine);
        Matlab m = new Matlab();
        m.feval("exist", new Object[] {"x"});
        // The baseline is the count after one ordinary call, with no interest of this test
        // registered.
        int before = interests.size();
        // The interest is dropped at once, before any event can reach it. The eval then adds a
        // variable, and the engine's list is expected to shrink back to the baseline.
        m.unregisterInterest(m.registerInterest(Matlab.WORKSPACE_FAMILY, Matlab.WS_ADD, new Replies()));
        m.eval("addedAfterUnregister = 5;");
        // Polls up to 200 times at 50 ms, as the entry is expected to leave only once the event
        // arrives.
        for (int i = 0; i < 200 && interests.size() != before; i++)
            Thread.sleep(50);
        assertEquals(before, interests.size());
    }

    @Test
    public void arrayWithNoRowsIsEmpty() throws Exception {
        // The value from this call is passed to arrayviewfunc with height 0. The resulting
        // reference keeps 5 columns from getN yet reports empty, since zero rows give no elements.
        Object row = Matlab.mtFeval("system_dependent", new Object[] {new Integer(45), new double[5]}, 1);
        MLArrayRef ref = (MLArrayRef) Matlab.mtFeval("arrayviewfunc",
                                                     new Object[] {"setvarheight", row, new Integer(0)}, 1);
        assertEquals(5, ref.getN());
        assertTrue(ref.isEmpty());
    }

    /** The external editor sets a breakpoint in a file whose folder name has an apostrophe. */
    @Test
    public void breakpointIsSetInFileWhosePathHasAnApostrophe() throws Exception {
        // The apostrophe in the folder name is the case under test: the path has to reach the
        // engine intact for the breakpoint to be reported back.
        java.io.File dir = new java.io.File(java.nio.file.Files.createTempDirectory("bp").toFile(), "o'brien");
        dir.mkdir();
        java.io.File file = new java.io.File(dir, "bpscript.m");
        java.nio.file.Files.write(file.toPath(), "a = 1;\nb = 2;\n".getBytes());
        final BlockingQueue set = new ArrayBlockingQueue(4);
        // Only doSetBreakpoints records anything; the other observer methods do nothing.
        MatlabDebugServices services = new MatlabDebugServices(new MatlabDebugObserver() {
            public void doSetBreakpoints(String name, int[] lines) { set.add(lines); }
            public void doDBStop(String name, int line) {}
            public void doDBClearAll() {}
            public void doDBCont() {}
            public void doDBQuit() {}
            public void doRemoveBreakpoints(String name, int[] lines) {}
            public void doStopConditions(int stopConds) {}
            public void doDebugMode(boolean aDebug) {}
        });
        services.dbCommand(MatlabDebugServices.SET_BREAKPOINT, file.getPath(), 1);
        int[] lines = (int[]) set.poll(10, TimeUnit.SECONDS);
        assertTrue("no breakpoint was set", lines != null);
        assertArrayEquals(new int[] {1}, lines);
    }
}
