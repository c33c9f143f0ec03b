package com.mathworks.mwt.message;

import static org.junit.Assert.*;

import java.util.Vector;
import org.junit.Test;

/**
 * The message loop as com.mathworks.jmi.Matlab and MatlabLooper use it: a request is posted to a
 * server looper with a reply handler, the server answers on the reply handler's own looper, and
 * a filter holds messages until notifyAll on the looper.
 */
public class MWLooperTest
{
    /** Records the messages a handler receives and the thread they arrive on. */
    static class Recorder extends MWHandler
    {
        Vector fMessages = new Vector();
        Vector fThreads = new Vector();

        protected synchronized void messageReceived(MWMessage message)
        {
            fMessages.addElement(message);
            fThreads.addElement(Thread.currentThread().getName());
            notifyAll();
        }

        synchronized boolean waitFor(int count) throws InterruptedException
        {
            long end = System.currentTimeMillis() + 5000;
            while (fMessages.size() < count && System.currentTimeMillis() < end)
                wait(50);
            return fMessages.size() >= count;
        }
    }

    @Test
    public void replyGoesToReplyHandlerOnItsLooper() throws Exception
    {
        // the "engine": answers every request on the reply handler's looper, as MatlabLooper's
        // error path and the host do
        MWLooper server = new MWLooper("server") {
            protected void messageReceived(MWMessage request)
            {
                MWHandler reply = request.getReplyHandler();
                MWMessage result = new MWMessage(-2);
                result.addInteger("status", 0);
                result.addData("result", "first");
                result.addData("result", request.findData("string", String.class));
                reply.getLooper().postMessage(result, reply, null);
            }
        };
        MWLooper replyLooper = new MWLooper("reply");
        Recorder handler = new Recorder();
        replyLooper.addHandler(handler);
        replyLooper.start();

        MWMessage request = new MWMessage(-1);
        request.addData("string", "1+1");
        // posted before start: kept until the looper runs
        server.postMessage(request, null, handler);
        server.start();

        assertTrue(handler.waitFor(1));
        MWMessage result = (MWMessage) handler.fMessages.elementAt(0);
        assertEquals("reply", handler.fThreads.elementAt(0));
        assertEquals(-2, result.getType());
        assertEquals("1+1", result.findData("result", Object.class));   // re-added key replaced
        assertEquals(new Integer(0), result.findData("status", Integer.class));
        assertNull(result.findData("status", String.class));             // other class
        assertNull(result.findData("lineno", Integer.class));            // absent

        // a looper is itself a handler (Matlab.CompletionLooper): a reply targeted at it reaches
        // its messageReceived; a handler removed from its looper gets nothing more
        final Recorder looperSeen = new Recorder();
        MWLooper completion = new MWLooper("completion") {
            protected void messageReceived(MWMessage m)
            {
                looperSeen.messageReceived(m);
                quit();
            }
        };
        completion.start();
        replyLooper.removeHandler(handler);
        server.postMessage(new MWMessage(-1), null, handler);
        server.postMessage(new MWMessage(-1), null, completion);
        assertTrue(looperSeen.waitFor(1));
        assertEquals("completion", looperSeen.fThreads.elementAt(0));
        Thread.sleep(200);
        assertEquals(1, handler.fMessages.size());
        server.quit();
        replyLooper.quit();
    }

    @Test
    public void filterHoldsMessagesUntilNotified() throws Exception
    {
        final boolean[] busy = { true };
        final Recorder seen = new Recorder();
        MWLooper looper = new MWLooper("filtered") {
            protected void messageReceived(MWMessage m)
            {
                seen.messageReceived(m);
            }
        };
        // like MatlabLooper while waiting for input: hold all but messages with flags 2
        looper.setFilter(new MWMessageFilter() {
            public int filterMessage(MWMessage m)
            {
                Integer flags = (Integer) m.findData("flags", Integer.class);
                if (flags != null && flags.intValue() == 2)
                    return 1;
                return busy[0] ? 0 : 1;
            }
        });
        looper.start();

        looper.postMessage(new MWMessage(1));
        MWMessage input = new MWMessage(2);
        input.addInteger("flags", 2);
        looper.postMessage(input);

        assertTrue(seen.waitFor(1));
        Thread.sleep(200);
        assertEquals(1, seen.fMessages.size());          // the held one did not pass
        assertEquals(2, ((MWMessage) seen.fMessages.elementAt(0)).getType());

        synchronized (looper) {
            busy[0] = false;
            looper.notifyAll();
        }
        assertTrue(seen.waitFor(2));
        assertEquals(1, ((MWMessage) seen.fMessages.elementAt(1)).getType());
        looper.quit();
    }
}
