package com.mathworks.util;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

/**
 * A timer that calls its action listeners on its own thread after each delay. A repeating timer
 * goes on firing every delay; a one-shot timer fires once per start or reset.
 * <p>
 * start begins (or restarts) the countdown; reset restarts it from now, also after hold; hold
 * pauses the timer until the next start or reset; stop ends it until it is started again;
 * interrupt cuts the current wait short and begins a new one with the current delay.
 * <p>
 * The mode argument is 1 for a repeating timer and 2 for a one-shot timer; without it a timer
 * repeats. The priority is that of the timer's thread.
 */
public class Timer {
    private static final int REPEATING = 1;
    private static final int ONE_SHOT = 2;

    private int fDelay;
    private boolean fRepeating;
    private final int fPriority;
    private final String fName;
    private final Vector fListeners = new Vector();

    private Thread fThread;
    private boolean fRunning;      // counting down (not held or stopped)
    private long fWakeTime;        // when the next firing is due

    public Timer(int delay, String name) {
        this(delay, null, REPEATING, Thread.NORM_PRIORITY, name);
    }

    public Timer(int delay, ActionListener listener, String name) {
        this(delay, listener, REPEATING, Thread.NORM_PRIORITY, name);
    }

    public Timer(int delay, ActionListener listener, int mode, String name) {
        this(delay, listener, mode, Thread.NORM_PRIORITY, name);
    }

    public Timer(int delay, ActionListener listener, int mode, int priority, String name) {
        fDelay = Math.max(0, delay);
        fRepeating = (mode != ONE_SHOT);
        fPriority = priority;
        fName = (name != null) ? name : "Timer";
        if (listener != null) {
            fListeners.addElement(listener);
        }
    }

    public void addActionListener(ActionListener l) {
        if (!fListeners.contains(l)) {
            fListeners.addElement(l);
        }
    }

    public void removeActionListener(ActionListener l) {
        fListeners.removeElement(l);
    }

    public synchronized int getDelay() {
        return fDelay;
    }

    /** The new delay is used from the next countdown on. */
    public synchronized void setDelay(int delay) {
        fDelay = Math.max(0, delay);
    }

    public synchronized void setIsRepeating(boolean repeating) {
        fRepeating = repeating;
    }

    /** Starts the countdown from now. */
    public synchronized void start() {
        restart();
    }

    /** Starts the countdown again from now, also when the timer is held. */
    public synchronized void reset() {
        restart();
    }

    /** Ends the current wait at once and begins a new one with the current delay. */
    public synchronized void interrupt() {
        if (fRunning) {
            restart();
        }
    }

    /** Pauses the timer; start or reset resumes it. */
    public synchronized void hold() {
        fRunning = false;
        notifyAll();
    }

    /** Stops the timer and ends its thread. */
    public synchronized void stop() {
        fRunning = false;
        fThread = null;
        notifyAll();
    }

    private void restart() {
        fRunning = true;
        fWakeTime = System.currentTimeMillis() + fDelay;
        if (fThread == null) {
            fThread = new Thread(new Runner(), fName);
            fThread.setDaemon(true);
            fThread.setPriority(Math.max(Thread.MIN_PRIORITY, Math.min(Thread.MAX_PRIORITY, fPriority)));
            fThread.start();
        }
        notifyAll();
    }

    private void fire() {
        ActionEvent event = new ActionEvent(this, ActionEvent.ACTION_PERFORMED, fName);
        Vector listeners = (Vector) fListeners.clone();
        for (int i = 0; i < listeners.size(); i++) {
            ((ActionListener) listeners.elementAt(i)).actionPerformed(event);
        }
    }

    private class Runner implements Runnable {
        public void run() {
            Thread me = Thread.currentThread();
            while (true) {
                synchronized (Timer.this) {
                    while (true) {
                        if (fThread != me) {
                            return;
                        }
                        if (fRunning) {
                            long wait = fWakeTime - System.currentTimeMillis();
                            if (wait <= 0) {
                                break;
                            }
                            try {
                                Timer.this.wait(wait);
                            } catch (InterruptedException e) {
                                return;
                            }
                        } else {
                            try {
                                Timer.this.wait();
                            } catch (InterruptedException e) {
                                return;
                            }
                        }
                    }
                    // Due: a repeating timer counts the next delay from now; a one-shot timer
                    // waits for the next start or reset.
                    if (fRepeating) {
                        fWakeTime = System.currentTimeMillis() + fDelay;
                    } else {
                        fRunning = false;
                    }
                }
                try {
                    fire();
                } catch (RuntimeException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
