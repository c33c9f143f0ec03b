package com.mathworks.jmi;

import com.mathworks.util.CharBuffer;

/** 
 * Primarily a convenience class that locks access to underlying buffer
 * thus preventing direct access after an 'event' after which one would
 * call some native method with the char buffer that is being passed
 */
public class LeesCharBuffer extends CharBuffer{
    /**
     * UNLOCK is free and LOCK is held; CLOCK is set only by clock(), and lock() does not wait on
     * it, so a caller can take over from CLOCK.
     */
    private static final int UNLOCK = 0;
    private static final int LOCK   = 1;
    private static final int CLOCK  = 2;
    private int fLocked = UNLOCK;

    /**
     * Constructor with arguments (see CharBuffer.java)
     *
     * @param initSize initial size of internal buffer
     * @param maxSize indicates threshold at which buffer increase is different
     */
    public LeesCharBuffer(int initSize, int maxSize) {
        super(initSize, maxSize);
    }
    
    /**
     * Locks access to the internally buffered char array, waiting while
     * another holder has it locked; a subsequent call to <code>getRawBuf</code>
     * will then return the currently buffered char array.
     *
     */
    public synchronized void lock() {
        boolean interrupted = false;
        // Rechecks after every wake because notifyAll wakes all waiters and only one may take
        // LOCK.
        while (fLocked == LOCK) {
            try {
                wait();
            }
            catch (InterruptedException _e) { interrupted = true; }
        }
        fLocked = LOCK;
        if (interrupted)
            Thread.currentThread().interrupt();
    }
    
    /**
     * Releases the lock to access this class
     *
     */
    public synchronized void unlock() {
        // Holders aren't tracked, so any caller's unlock frees the buffer.
        fLocked = UNLOCK;
        notifyAll();
    }
    
    /**
     * Sets the lock state to CLOCK and wakes up waiting threads
     *
     */
    private synchronized void clock() {
        fLocked = CLOCK;
        notifyAll();
    }
    
    /**
     * Retrieve current lock status, taking the lock if it was free
     *
     * @return <code>true</code> if currently locked
     */
    private synchronized boolean isLocked() {
        // Acts as a test-and-set: a free buffer is taken, and a busy one wakes the waiters.
        boolean wasLocked = (fLocked != UNLOCK);
        if (fLocked == UNLOCK)
            fLocked = LOCK;
        else
            notifyAll();
        return wasLocked;
    }

    /**
     * Look at <code>CharBuffer.getRawBuf</code> for derivation comments
     * assume lock was issued by user
     *
     * @return reference to internal buffer if locked, else returns null
     */
    public synchronized char[] getRawBuf() {
        // Only the LOCK state is checked; which thread locked it is not.
        if (fLocked == LOCK) {
            return super.getRawBuf();
        }
        return null;
    }

    /**
     * Convenience method that wraps lock() and getRawBuf()
     *
     * @return internal character array 
     */
    public char[] getChars() {
        lock();
        return getRawBuf();
    }
    
    /**
     * Reset method
     * Resets the internal character buffer by setting the size to zero, then unlocks
     */
    public synchronized void releaseChars() {
        // Empties the buffer before unlocking, so the next holder starts from size 0.
        super.setSize(0, false);
        unlock();
    }
}
