/*
 * Checks Timer firing with a counting listener. The repeating form fires until hold, and the
 * one-shot form fires once per start or reset. The counter is updated by the timer and read by the
 * test thread, so its methods are synchronized and the test waits by polling.
 */
package com.mathworks.util;

import static org.junit.Assert.*;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import org.junit.Test;

/** Timer firing: repeating (caret, pollers) and one-shot re-armed by reset (Poller, arrow keys). */
public class TimerTest {
    private static class Counter implements ActionListener {
        int count;
        public synchronized void actionPerformed(ActionEvent e) {
            count++;
        }
        synchronized int get() {
            return count;
        }
        /** Waits (at most 5 s) until the count reaches n. */
        void await(int n) throws InterruptedException {
            // A timeout returns quietly; the assertions after each wait decide pass or fail.
            long end = System.currentTimeMillis() + 5000;
            while (get() < n && System.currentTimeMillis() < end) {
                Thread.sleep(5);
            }
        }
    }

    @Test
    public void repeatingTimerFiresUntilHeld() throws Exception {
        Counter c = new Counter();
        Timer t = new Timer(20, c, "test repeating");
        t.start();
        c.await(3);
        t.hold();
        Thread.sleep(50);       // a firing already under way may still finish
        int n = c.get();
        assertTrue("fired " + n, n >= 3);
        // n is taken after the settling pause, so a late firing is already counted; 200 ms more
        // with no change shows hold stopped it.
        Thread.sleep(200);
        assertEquals(n, c.get());
        t.stop();
    }

    @Test
    public void oneShotTimerFiresOncePerReset() throws Exception {
        Counter c = new Counter();
        Timer t = new Timer(20, c, 2, 5, "test one-shot");
        t.start();
        c.await(1);
        // 200 ms spans ten 20 ms intervals, enough for a repeating timer to fire again, so a count
        // still at 1 shows it fires once.
        Thread.sleep(200);
        assertEquals(1, c.get());
        t.reset();
        c.await(2);
        Thread.sleep(200);
        assertEquals(2, c.get());
        t.stop();
    }
}
