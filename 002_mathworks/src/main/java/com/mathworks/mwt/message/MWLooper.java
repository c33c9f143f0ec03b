package com.mathworks.mwt.message;

import java.util.Vector;

/**
 * A thread with a message queue. Each posted message is delivered on that thread, in the order
 * posted, to its target handler, or to the looper's own messageReceived when it has no target.
 * A looper is itself a handler, so it can be named as the target or the reply handler of a
 * message. A target must belong to this looper (addHandler) when its message is delivered;
 * messages for a handler removed meanwhile are dropped.
 * <p>
 * While a filter is set, a message is delivered only when the filter answers non-zero for it;
 * held messages stay queued, later ones that pass go first, and the queue is tested again
 * whenever a message is posted or notifyAll is called on the looper.
 */
public class MWLooper extends MWHandler
{
    private String fName;
    private Vector fQueue = new Vector();       // of Entry; also the queue's lock
    private Vector fHandlers = new Vector();
    private MWMessageFilter fFilter;
    private Thread fThread;
    private volatile boolean fQuit;
    // true while the looper thread holds or waits on this looper's monitor to pick a message;
    // posters then wake it. It is not set while a message is being delivered, so posting never
    // waits for a handler that holds the looper's monitor.
    private volatile boolean fIdle;

    private static class Entry
    {
        Entry(MWMessage message, MWHandler target)
        {
            fMessage = message;
            fTarget = target;
        }

        MWMessage fMessage;
        MWHandler fTarget;
    }

    public MWLooper()
    {
        this("MWLooper");
    }

    public MWLooper(String name)
    {
        fName = name;
        setLooper(this);
    }

    /**
     * Starts the looper thread. Messages posted before are kept and delivered once it runs.
     */
    public synchronized void start()
    {
        if (fThread != null)
            return;
        fThread = new Thread(new Runnable() {
            public void run()
            {
                loop();
            }
        }, fName);
        fThread.setDaemon(true);
        fThread.start();
    }

    /**
     * Ends the looper thread after the message being delivered, if any; queued messages are
     * dropped.
     */
    public void quit()
    {
        fQuit = true;
        wake();
    }

    public void setFilter(MWMessageFilter filter)
    {
        fFilter = filter;
        wake();
    }

    public void addHandler(MWHandler handler)
    {
        synchronized (fHandlers) {
            if (!fHandlers.contains(handler))
                fHandlers.addElement(handler);
        }
        handler.setLooper(this);
    }

    public void removeHandler(MWHandler handler)
    {
        synchronized (fHandlers) {
            fHandlers.removeElement(handler);
        }
    }

    public void postMessage(int type)
    {
        postMessage(new MWMessage(type), null, null);
    }

    public void postMessage(MWMessage message)
    {
        postMessage(message, null, null);
    }

    public void postMessage(MWMessage message, MWHandler target, MWHandler reply)
    {
        message.setReplyHandler(reply);
        synchronized (fQueue) {
            fQueue.addElement(new Entry(message, target));
        }
        wake();
    }

    private void wake()
    {
        if (fIdle) {
            synchronized (this) {
                notifyAll();
            }
        }
    }

    /**
     * Removes and returns the first queued entry that the filter lets pass, or null.
     */
    private Entry nextEntry()
    {
        synchronized (fQueue) {
            for (int i = 0; i < fQueue.size(); i++) {
                Entry e = (Entry) fQueue.elementAt(i);
                MWMessageFilter filter = fFilter;
                if (filter == null || filter.filterMessage(e.fMessage) != 0) {
                    fQueue.removeElementAt(i);
                    return e;
                }
            }
            return null;
        }
    }

    private void loop()
    {
        while (!fQuit) {
            Entry e = null;
            synchronized (this) {
                fIdle = true;
                while (!fQuit && (e = nextEntry()) == null) {
                    try {
                        wait();
                    } catch (InterruptedException ex) {
                        // keep waiting until quit
                    }
                }
                fIdle = false;
            }
            if (e == null || fQuit)
                break;
            dispatch(e);
        }
        synchronized (fQueue) {
            fQueue.removeAllElements();
        }
    }

    private void dispatch(Entry e)
    {
        MWHandler target = e.fTarget;
        try {
            if (target == null || target == this) {
                messageReceived(e.fMessage);
            } else {
                boolean member;
                synchronized (fHandlers) {
                    member = fHandlers.contains(target);
                }
                if (member)
                    target.messageReceived(e.fMessage);
            }
        } catch (Throwable t) {
            // a failing handler does not stop the looper
            t.printStackTrace();
        }
    }
}
