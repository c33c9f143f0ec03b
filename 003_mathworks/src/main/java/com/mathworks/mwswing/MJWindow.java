package com.mathworks.mwswing;

import com.mathworks.mwswing.window.MJFullWindowRegistry;
import com.mathworks.mwt.MWMouseWheelTarget;
import com.mathworks.util.NativeEvent;
import com.mathworks.util.NativeJava;
import com.mathworks.util.PlatformInfo;

import java.awt.AWTEvent;
import java.awt.Component;
import java.awt.Frame;
import java.awt.Window;
import java.util.Random;

import javax.swing.JWindow;

/**
 * A MJWindow which supports full window registration and mouse wheel events.
 */
public class MJWindow extends JWindow
{
    /**
     * Set once addNotify has enabled native events, so they are enabled only once per window and
     * dispose disables them only if they were enabled.
     */
    protected boolean fNativeEventsEnabled = false;

    //Initial value will be random number between Integer.MIN_VALUE and Integer.MAX_VALUE.
    private static int sUniqueId = new Random().nextInt();

    /**
     * Returns a unique string on each call when the native library is available on Windows;
     * otherwise returns the given title.
    */
    static synchronized String uniqueTitle(String title)
    {
        if (NativeJava.nativeLibraryExists() && PlatformInfo.isWindows())
        {   
            // The counter starts at a random value and wraps from Integer.MAX_VALUE to
            // Integer.MIN_VALUE on overflow.
            return Integer.toString(sUniqueId++);
        }
        else
        {
            return title;
        }
    }

    /**
     * Create a new MJWindow with no owner.
     */
    public MJWindow()
    {
        super();

        MJFullWindowRegistry.register(this);
    }

    /**
     * Create a new MJWindow with the given owner.
     */
    public MJWindow(Frame owner)
    {
        super(owner);

        MJFullWindowRegistry.register(this);
    }

    /**
     * Overridden to enable native events for the window.
     */
    public void addNotify()
    {
        super.addNotify();

        // This runs after super.addNotify, which creates the native peer, so the window already
        // has a native window when its handle is requested.
        if (!fNativeEventsEnabled)
        {
            enableNativeEvents(this);
            fNativeEventsEnabled = true;
        }
    }

    public void dispose()
    {
        MJFullWindowRegistry.unregister(this);

        if (fNativeEventsEnabled)
        {
            // Native events are disabled before super.dispose releases the peer.
            disableNativeEvents(this);
            fNativeEventsEnabled = false;
        }

        super.dispose();
    }

    /**
     * Override to process events of type NativeEvent.
     */
    protected void processEvent(AWTEvent event)
    {
        if (event instanceof NativeEvent)
        {
            // Native events are handled here and never reach super.processEvent.
            processNativeEvent(this, (NativeEvent)event);
        }
        else
        {
            super.processEvent(event);
        }
    }

    static void disableNativeEvents(Window window)
    {
        if (NativeJava.nativeLibraryExists() && PlatformInfo.isWindows())
        {
            NativeJava.disableNativeEvents(NativeJava.hWndFromWindow(window));
        }
    }

    static void enableNativeEvents(Window window)
    {
        if (NativeJava.nativeLibraryExists() && PlatformInfo.isWindows())
        {
            NativeJava.enableNativeEvents(window, NativeJava.hWndFromWindow(window));
        }
    }

    static void processNativeEvent(Window window, NativeEvent event)
    {
        if (NativeEvent.WM_MOUSEWHEEL == event.getNativeMessage())
        {
            Component focusOwner = window.getFocusOwner();

            // Walks from the focus owner up through its parents. The first MWMouseWheelTarget gets
            // the event and the walk stops. With no focus owner or no such target, the wheel
            // message is ignored.
            while (null != focusOwner)
            {
                if (focusOwner instanceof MWMouseWheelTarget)
                {
                    int wParam = event.getWParam();
                    // The high word of a WM_MOUSEWHEEL wParam is the signed wheel delta, and the
                    // low word is passed on as the second argument. A positive delta such as 120
                    // gives -3. A negative delta such as -120 (0xFF88xxxx shifted) or zero gives
                    // 3.
                    int delta = (wParam >> 16 > 0) ? -3 : 3;
                    ((MWMouseWheelTarget)focusOwner).mouseWheelTurned(delta, wParam & 0xFFFF);

                    break;
                }

                focusOwner = focusOwner.getParent();
            }
        }
    }
}
