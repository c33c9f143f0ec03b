package com.mathworks.util;

import java.awt.ActiveEvent;
import java.awt.AWTEvent;
import java.awt.EventQueue;
import java.awt.Toolkit;

/**
 * Work to be done later on the AWT event thread: a subclass puts the work in dispatch(), and
 * postQueueEvent puts the event at the end of the system event queue, which calls dispatch() when
 * it gets there; postAndWait also waits until it has run.
 */
public abstract class QueueEvent extends AWTEvent implements ActiveEvent {
    private static final Object sSource = new Object();

    public QueueEvent() {
        super(sSource, AWTEvent.RESERVED_ID_MAX + 1);
    }

    public abstract void dispatch();

    public static void postQueueEvent(QueueEvent event) {
        EventQueue queue = Toolkit.getDefaultToolkit().getSystemEventQueue();
        queue.postEvent(event);
    }

    /**
     * Runs the event's dispatch() on the event thread and returns when it has run; on the event
     * thread itself it runs at once.
     */
    public static void postAndWait(final QueueEvent event) {
        if (EventQueue.isDispatchThread()) {
            event.dispatch();
            return;
        }
        try {
            EventQueue.invokeAndWait(new Runnable() {
                public void run() {
                    event.dispatch();
                }
            });
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        } catch (java.lang.reflect.InvocationTargetException e) {
            Throwable t = e.getTargetException();
            if (t instanceof RuntimeException) throw (RuntimeException) t;
            if (t instanceof Error) throw (Error) t;
            throw new RuntimeException(t);
        }
    }
}
