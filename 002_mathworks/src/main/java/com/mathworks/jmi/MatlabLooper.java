/*
 * Runs MATLAB-bound messages one at a time on a single looper thread, started at class load, and
 * hands each to a native bridge. The filter and a wait loop hold messages back while MATLAB is
 * busy. While MATLAB waits for command input, they admit only context-2 messages; clearing either
 * state calls notifyAll to wake the looper. Runnable requests use a separate queue signalled
 * natively, and thread messages run synchronously.
 */
package com.mathworks.jmi;

import com.mathworks.mwt.message.MWHandler;
import com.mathworks.mwt.message.MWLooper;
import com.mathworks.mwt.message.MWMessage;
import com.mathworks.mwt.message.MWMessageFilter;
import com.mathworks.util.RemoteLogClient;

import java.util.Vector;

public final class MatlabLooper extends MWLooper implements MWMessageFilter {
  private NativeMatlab fNativeMatlab;
  /**
   * Built and started during class initialization, so the static methods need no setup.
   */
  private static MatlabLooper sMatlabLooper = startMatlabLooper();
  private static boolean sMatlabBusy; // true => don't process any new messages
  private static boolean sMatlabBlocked;
  private static Vector sMrQueue = new Vector();

  private static boolean sWaitingForCommandInput;
  private static boolean sWaitingForCommandInputHold;
  /**
   * Nesting depth of commandInputOnly(true) calls; never left below zero.
   */
  private static int sCommandsOnly;

  private MatlabLooper() {
    super("Matlab Looper");
    setFilter(this);
    fNativeMatlab = new NativeMatlab();
  }

  private static MatlabLooper startMatlabLooper() {
    MatlabLooper looper = new MatlabLooper();
    looper.start();
    return looper;
  }

  public static void postMatlabMessage(MWMessage message) {
    sMatlabLooper.postMessage(message);
  }

  public static void postMatlabMessage(MWMessage message, MWHandler reply) {
    sMatlabLooper.postMessage(message, null, reply);
  }

  public static void interruptMatlab(MWMessage message) {
    // Delivers the message directly, without waiting for the looper.
    sMatlabLooper.fNativeMatlab.nativeMessageReceived(message);
  }

  protected void messageReceived(MWMessage message) {
    try {

      synchronized (this) {
        int waitCount = 0;
        boolean reportedWait = false;

        while (sMatlabBusy) {    // while Matlab is busy 
          try {
            // Wakes on notifyAll or after a second; on the 11th wake-up MATLAB_WAIT is logged
            // once, and MATLAB_FREE is logged after the wait ends.
            wait(1000);          // put the Looper thread to sleep

            // report a long wait once
            if (!reportedWait && ++waitCount > 10) {
              RemoteLogClient.sendMessage("MATLAB_WAIT");
              waitCount = 0;
              reportedWait = true;
            }
          } catch (Exception ex) {
            // keep waiting
          }
        }

        if (reportedWait)
          RemoteLogClient.sendMessage("MATLAB_FREE");

        fNativeMatlab.nativeMessageReceived(message);
      }

      return;
    }

    catch (Throwable ex) {
      // report the failure to the sender with an error status of -1

      MWHandler reply = message.getReplyHandler();

      // Any failure, native ones included, is answered with message code -2 and status -1 on the
      // reply handler's own looper; with no handler or looper the failure is dropped.
      if (reply != null) {
        MWLooper creator = reply.getLooper();

        if (creator != null) {
          MWMessage replyMessage = new MWMessage(-2);
          replyMessage.addInteger("status", -1);
          creator.postMessage(replyMessage, reply, null);
        }
      }
    }
  }

  private static void setMatlabBusy(boolean value) {
    synchronized(sMatlabLooper) {
      sMatlabBusy = value;
      if (!value)
        sMatlabLooper.notifyAll();
    }
  }

  private static Object makeLocalRef(Object entry) {
    return entry;
  }

  private static void commandInputOnly(boolean commandsOnly) {

    if (commandsOnly) {
      // Only the outermost call saves the waiting flag and forces it true; e.g. two true calls
      // then two false calls restore the saved flag on the second false.
      if (sCommandsOnly == 0) {
        sWaitingForCommandInputHold = sWaitingForCommandInput;
        sWaitingForCommandInput = true;
      }
      sCommandsOnly++;
    }
    else {
      sCommandsOnly--;

      if (sCommandsOnly == 0) {
        sWaitingForCommandInput = sWaitingForCommandInputHold;

        synchronized(sMatlabLooper) {
          sMatlabLooper.notifyAll();
        }
      }
      else if (sCommandsOnly < 0)
        sCommandsOnly = 0;
    }
  }


  public static void setMatlabWaitingForCommandInput(boolean isWaiting) {
    // During commandInputOnly the value goes to the held copy and takes effect when nesting ends.
    if (sCommandsOnly > 0)
      sWaitingForCommandInputHold = isWaiting;
    else {
      sWaitingForCommandInput = isWaiting;

      if (!sWaitingForCommandInput) {
        synchronized(sMatlabLooper) {
          sMatlabLooper.notifyAll();
        }
      }
    }

  }

  // The following methods deal with invoking MATLAB thread

  private static void dispatchMTRequests() {
     // Extract each of the Matlab thread requests and execute them.

     while (!sMrQueue.isEmpty()) {
       // Requests run in posting order; a failing one is printed and the rest still run.
       Runnable runnable = (Runnable) sMrQueue.firstElement();
       sMrQueue.removeElement(runnable);

       try {
         runnable.run();
       }

       catch (Throwable te) {
         te.printStackTrace();
       }
     }
  }

  public static void postMatlabRequest(Runnable request) {
    synchronized (sMatlabLooper) {
      sMrQueue.addElement(request);

      // The native request is raised only when the queue goes from empty to one entry; later posts
      // share that pending dispatch.
      if (sMrQueue.size() == 1)
        sMatlabLooper.fNativeMatlab.nativeThreadRequest();
    }
  }

  public static Object sendThreadMessage(MWMessage message) throws Exception {
    // This will execute the requested message on the Matlab thread

    Object returnValue[] = (Object [])
                            sMatlabLooper.fNativeMatlab.nativeThreadMessage(message);

    // returnValue[0] holds the result, returnValue[1] a thrown exception

    if (returnValue != null) {
      // An exception captured on the MATLAB thread is rethrown in the calling thread.
      if (returnValue[1] != null)
        throw (Exception) returnValue[1];

      return returnValue[0];
    }

    return null;
  }

  // Filter messages based on whether Matlab is busy.

  public int filterMessage(MWMessage message) {

    if (sMatlabBusy)
       return 0;

    if (sWaitingForCommandInput) {
      // only messages whose flags select context 2 are processed
      Object flags = message.findData("flags", Integer.class);

      // Only the low three bits count: flags 10 gives 10 & 7 = 2 and passes, flags 3 is held, as
      // is a message without Integer flags.
      if (flags != null && flags instanceof Integer)
        if ((((Integer) flags).intValue() & 7) == 2)
          return 1;

      return 0;
    }

    return 1;
  }

}
