/*
 * Implements an AWT dialog with extra keyboard handling: Enter fires a default MWButton, Escape
 * hides a modal dialog or posts WINDOW_CLOSING for a non-modal one, and other keys are offered to
 * visible MWButtons as mnemonics. When the thread named "main" shows, hides or disposes a modal
 * dialog, the call is wrapped in a QueueEvent subclass, posted, and polled until that event sets
 * its done flag. On Windows with the native library, the peer first gets a generated numeric title
 * and then, in addNotify, native window messages are hooked in and the real title is applied.
 * Container listeners keep the dialog attached to nested text fields and track the default button,
 * and painting adds a focus outline and routes partial repaints to floaters.
 */
package com.mathworks.mwt.dialog;

import com.mathworks.mwt.MWBorderLayout;
import com.mathworks.mwt.MWButton;
import com.mathworks.mwt.MWComponent;
import com.mathworks.mwt.MWContainer;
import com.mathworks.mwt.MWFocusChain;
import com.mathworks.mwt.MWFrame;
import com.mathworks.mwt.MWMouseWheelTarget;
import com.mathworks.mwt.MWTextField;
import com.mathworks.mwt.MWUtils;
import com.mathworks.mwt.decorations.Decorations;
import com.mathworks.mwt.floater.FloaterContainer;
import com.mathworks.mwt.floater.FloaterContainerSupport;
import com.mathworks.mwt.floater.FloaterOwner;
import com.mathworks.mwt.text.MWTextView;
import com.mathworks.mwt.window.FullWindowRegistry;
import com.mathworks.util.FactoryUtils;
import com.mathworks.util.HWndProvider;
import com.mathworks.util.MatlabWindowBlocker;
import com.mathworks.util.NativeEvent;
import com.mathworks.util.NativeJava;
import com.mathworks.util.PlatformInfo;
import com.mathworks.util.PlatformInfoEvent;
import com.mathworks.util.PlatformInfoListener;
import com.mathworks.util.QueueEvent;

import java.awt.AWTEvent;
import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.LayoutManager;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.ContainerEvent;
import java.awt.event.ContainerListener;
import java.awt.event.FocusEvent;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.util.Random;

public class MWDialog
    extends Dialog
    implements PlatformInfoListener, ComponentListener,
               ContainerListener, FloaterContainer, 
               KeyListener, WindowListener, 
               MWFocusChain, HWndProvider
{
    /**
     * Native window handle, read in addNotify only on Windows with the native library present; it
     * stays 0 otherwise, and removeNotify treats 0 as "no native events were enabled".
     */
    private int hWnd;
    /**
     * Created only for modal dialogs in InitMWDialog; it is told "shown" in addNotify and "hidden"
     * in removeNotify, so it follows the peer's lifetime rather than each show or hide call.
     */
    private MatlabWindowBlocker fBlocker;
    /**
     * Set and cleared by this dialog's own window listener methods and read through isFrameActive
     * by paint.
     */
    private boolean             fActive;

    /**
     * Runs superShow when the queue dispatches it; the posting thread polls isDone, and
     * interrupting that thread cuts its 50 ms sleep short.
     */
    private static class DoShow extends QueueEvent
    {
	private MWDialog dialog;
	private boolean fDone;
        private Thread  fThread;

        public DoShow(MWDialog dialog, Thread thread)
        {
	    this.dialog = dialog;
            this.dialog = dialog;
            fDone = false;
            fThread = thread;
        }
        
        public boolean isDone()
        {
            return fDone;
        }
                
	public void dispatch()
        {
            try  
            {
                // For a modal dialog AWT's show blocks until the dialog is hidden, so fDone only
                // becomes true after the dialog closes.
                dialog.superShow();
            }
            finally
            {
                // Done in finally, so the waiting thread is woken and released even if showing
                // throws.
                if (fThread != null)
                    fThread.interrupt();
                fDone = true;
            }
	}
    }

    /**
     * Same hand-off as DoShow, for superDispose; if the dispose throws, fDone is still set, but
     * the interrupt is skipped and the waiter notices on its next 50 ms poll.
     */
    private static class DoDispose extends QueueEvent
    {
	private MWDialog dialog;
	private boolean fDone;
        private Thread  fThread;

        public DoDispose(MWDialog dialog, Thread thread)
        {
	    this.dialog = dialog;
            this.dialog = dialog;
            fDone = false;
            fThread = thread;
        }
        
        public boolean isDone()
        {
            return fDone;
        }
                
	public void dispatch()
        {
            try  
            {
                dialog.superDispose();
            }
            finally
            {
                fDone = true;
            }
            if (fThread != null)
                fThread.interrupt();
	}
    }

    /**
     * Shares fInHide with hide(): if a hide is already in progress it only hides the peer;
     * otherwise it disposes the peer with the flag raised, so any hide() reached during that
     * dispose falls through to superHide instead of starting another dispose.
     */
    private static class DoHide extends QueueEvent
    {
	private MWDialog dialog;
	private boolean fDone;
        private Thread  fThread;

        public DoHide(MWDialog dialog, Thread thread)
        {
	    this.dialog = dialog;
            this.dialog = dialog;
            fDone = false;
            fThread = thread;
        }
        
        public boolean isDone()
        {
            return fDone;
        }
                
	public void dispatch()
        {
            try  
            {
		if (dialog.fInHide) {
		    dialog.superHide();
		} else {
		    dialog.fInHide = true;
		    dialog.superDispose();
		    dialog.fInHide = false;
		}
            }
            finally
            {
                fDone = true;
            }
            if (fThread != null)
                fThread.interrupt();
	}
    }

    /**
     * While true, the background follows Decorations.getColor(fBackgroundType) and is re-read on
     * appearance changes; setUsePlatformBG(false) sets a null background instead.
     */
    private boolean         fUsePlatformBG = true;
    private int             fBackgroundType = 1;
    /**
     * Set by setDefaultButton, or by componentAdded when a button that is already default is
     * added; cleared when that button is removed.
     */
    private MWButton	    fDefaultButton;    
    /**
     * True while a synthesized or forwarded key event is being processed; processKeyEvent then
     * skips super.processKeyEvent.
     */
    private boolean	    fDefaultBehavior;
    /**
     * Re-entrancy guard for processKeyEvent; a button handling the event could route it back here.
     */
    private boolean		fIsKeyEvent;
    /**
     * The component whose outline was last drawn; eraseFocusOutline compares it with the current
     * focus owner to decide whether the old outline must be repainted away.
     */
    private Component 	    fFocus;
    /**
     * Last focus owner other than the dialog, remembered by paint under appearance value 2 and
     * restored when focus drops onto the dialog itself.
     */
    private Component 	    fUnixFocus;

    private String fTitle;
    /**
     * True while the peer carries a generated numeric title instead of fTitle; addNotify clears it
     * on Windows.
     */
    private boolean fHasUniqueTitle;

    private MWFrame fFrame;
    /**
     * True only when the (String, boolean) constructor created fFrame; superShow uses the frame
     * only in that case.
     */
    private boolean fUsePrivateFrame = false;

    private boolean fInHide = false;

    /**
     * Seeded randomly once per class load and incremented under the class lock for each generated
     * title.
     */
    private static int sUniqueId = (new Random()).nextInt();


    public MWDialog(Frame owner, boolean modal)
    {
        this(owner, (String)null, modal);
    }

    public MWDialog(Dialog owner, boolean modal)
    {
        this(owner, (String)null, modal);
    }

    public MWDialog(Frame owner, String title, boolean modal)
    {
      super(owner, uniqueTitle(title), modal);

      fTitle = title;
      // This is a reference comparison: on Windows with the native library, uniqueTitle builds a
      // new string each call, so the flag is true, though the call also consumes a second id
      // (counter 7 gives the peer "7", this call makes "8", counter ends at 9). Elsewhere it
      // returns its argument, so the flag is false, including for a null title.
      fHasUniqueTitle = title != uniqueTitle(title);

      InitMWDialog();
    }

    /**
     * Only the title and modality are kept.
     */
    public MWDialog(Dialog owner, String title, boolean modal)
    {
        // The owner dialog is not used; a private frame becomes the parent.
        this(title, modal);
    }

    public MWDialog(String title, boolean modal)
    {
      // Create the private frame and use it as the parent.
      this(new MWFrame(), title, modal);
      // The frame created in the chained call is the dialog's owner, so getParent returns it.
      fFrame = (MWFrame) getParent();
      // Flag that the frame is our private frame.
      fUsePrivateFrame = true;
    }

    /**
     * Enables key events so processKeyEvent runs even without registered key listeners; setLayout
     * here passes through the overridden check, which accepts only MWBorderLayout.
     */
    private void InitMWDialog()
    {
        // set event listeners 
        enableEvents(AWTEvent.KEY_EVENT_MASK);
	setLayout(new MWBorderLayout());
	setBackground(Decorations.getColor(fBackgroundType));
	addComponentListener(this);

        // We add a ContainerListener because we need to know when components
        // are added to or deleted from us.
        addContainerListener(this);
        addWindowListener(this);

       	// Modality is fixed by the constructor arguments, so only modal dialogs ever get a
       	// blocker.
       	if (isModal()) {
	    fBlocker = new MatlabWindowBlocker();
      	}
    }


    /**
     * Returns a fresh decimal string of the shared counter on Windows with the native library,
     * otherwise the title unchanged.
     */
    private synchronized static String uniqueTitle(String title)
    {
        if (NativeJava.nativeLibraryExists() && PlatformInfo.isWindows())
            return Integer.toString(sUniqueId++);
        else
            return title;
    }


    public int getHWnd()
    {
        return hWnd;
    }


    /**
     * While the peer shows a generated number, callers still see the title they set.
     */
    public String getTitle()
    {
        return fHasUniqueTitle ? fTitle : super.getTitle();
    }


    /**
     * While the generated title is in use only fTitle is updated; addNotify later pushes it to the
     * peer.
     */
    public void setTitle(String title)
    {
        fTitle = title;
        if (!fHasUniqueTitle)
            super.setTitle(title);
    }


    /**
     * Only unconsumed KEY_PRESSED events are handled, and Shift is ignored when testing modifiers:
     * with no other modifier, Enter fires the default button, Escape closes, and other keys go to
     * a focused MWButton and then the mnemonic walk; with Alt (for example Shift+Alt, which masks
     * to ALT_MASK) only the mnemonic walk runs. Any other modifier set skips all of this.
     */
    public void processKeyEvent(KeyEvent ke)
    {
	if (fIsKeyEvent) {	// guard against recursion
	    return;
	}

	try {
	    fIsKeyEvent = true;
	    if (ke.getID() == KeyEvent.KEY_PRESSED && !ke.isConsumed()) {
		if ((ke.getModifiers() & 
		     ~KeyEvent.SHIFT_MASK) == 0) { 
		    if (ke.getKeyCode() == KeyEvent.VK_ENTER 
			&& fDefaultButton != null) {
			
			// The default button is skipped when it is the source or holds focus, since it then
			// receives the Enter itself, and when it isn't showing.
			if (!fDefaultButton.equals(ke.getSource()) && 
			    !fDefaultButton.equals(getFocusOwner()) &&
			    fDefaultButton.isShowing()) {
			    doDefaultButtonBehavior();
			}
		    } else if (ke.getKeyCode() == KeyEvent.VK_ESCAPE) {	
                
		    // Escape hides a modal dialog; a non-modal dialog
		    // gets a window closing event posted to the queue.

                   ke.consume();
                   // setVisible(false) reaches the overridden hide(); for non-modal dialogs the
                   // posted WINDOW_CLOSING leaves the decision to window listeners, since this
                   // class's own windowClosing does nothing.
                   if (isModal()) {
                        setVisible(false);
                   } else {
                       WindowEvent e = 
                       new WindowEvent(this, 
                                       WindowEvent.WINDOW_CLOSING);
                       Toolkit.getDefaultToolkit().
                           getSystemEventQueue().postEvent(e);
                   }
		    } else { // pass to owned components
			Component focus = getFocusOwner();

			if (focus != null) { 
			    // give focus owner a shot at the key event
			    if (focus instanceof MWButton) {
				((MWButton) focus).processKeyEvent(ke);
			    }
			}

			if (!ke.isConsumed()) { 
			    // try walking all components, looking for a 
			    // matching mnemonic
			    processMnemonic(this, ke);
			}
		    }
		} else if ((ke.getModifiers() & 
			    ~KeyEvent.SHIFT_MASK) == KeyEvent.ALT_MASK) {
                    processMnemonic(this, ke);
		}
	    }
	} finally {
	    // Reset in finally so an exception from a button cannot leave key handling permanently
	    // disabled.
	    fIsKeyEvent = false;
	}

	// fDefaultBehavior is true here only when keyPressed forwards an Escape from a text field;
	// that event then skips the superclass's listener dispatch.
	if (!fDefaultBehavior) {
	    super.processKeyEvent(ke);	// pass the key event on
	}
    }

    // Walk the entire component hierarchy, handing the key event to
    // each component in turn, until it is handled.

    private void processMnemonic(Container container, KeyEvent ke)
    {
        // Depth-first walk in component order; visible MWButtons get the event, other containers
        // are searched recursively.
        int componentCount = container.getComponentCount();
        for (int i = 0; i < componentCount; i++) {
	    Component comp = container.getComponent(i);
	    if (comp instanceof MWButton && comp.isVisible()) {
                ((MWButton)comp).processKeyEvent(ke);
	    } else if (comp instanceof Container) {
                processMnemonic((Container)comp, ke);
	    }
	    // Stops at the first consumer, so with two buttons that could match, the earlier one in
	    // the component tree wins.
	    if (ke.isConsumed()) {
		break;
	    }
	}
    }

	


    /**
     * Does nothing unless the stored button also reports itself default, for example after
     * focusEvent cleared its default state because another button has focus.
     */
    private void doDefaultButtonBehavior()
    {
	if (fDefaultButton != null && fDefaultButton.isDefault()) {
	    fDefaultBehavior = true; // set since KeyEvent associated src changes

	    // generate ENTER button behavior
	    KeyEvent ke = new KeyEvent(fDefaultButton, KeyEvent.KEY_PRESSED, 
				       0, 0, KeyEvent.VK_ENTER, '\r');
	    // The synthetic Enter has the button as source, no modifiers and a zero timestamp, so the
	    // button runs its own Enter handling.
	    fDefaultButton.processKeyEvent(ke);
	    fDefaultBehavior = false;
	}
    }




    /**
     * The old button loses its default state only when a different one is installed; the new one
     * becomes default only if the focus owner is not an MWButton, and focusEvent later restores it
     * when focus moves off buttons.
     */
    public void setDefaultButton(MWButton dfltButton)
    {
      // turn off old default button
      if (fDefaultButton!=null &&
	  fDefaultButton.isDefault() &&
           dfltButton!=fDefaultButton)
      {
	fDefaultButton.setDefault(false);
	fDefaultButton.repaint();
      }

      // set the new default button
      fDefaultButton = dfltButton;

      // make new "default" button default, as long as the 
      // current owner isn't another MWButton
      if (fDefaultButton!=null &&
	  !fDefaultButton.isDefault()) 
      {
	Component fo = getFocusOwner();
	if (fo==null || !(fo instanceof MWButton)) 
	{
	  fDefaultButton.setDefault(true);
	  fDefaultButton.repaint();
	}
      }
    }


    /**
     * The superclass constructor installs a BorderLayout before InitMWDialog runs, so that layout
     * is ignored instead of throwing; MWBorderLayout is tested first, and any other layout,
     * including null, throws IllegalArgumentException.
     */
    public void setLayout(LayoutManager layout)
    {
        if (layout instanceof MWBorderLayout)
            super.setLayout(layout);
	else if (layout instanceof BorderLayout)
	    ; // do nothing. This is done because BorderLayout is known
              // to be the layout while adding components and that is 
              // a feature of superclass.
        else
	    throw new IllegalArgumentException
                ("MWDialog's layout manager must be MWBorderLayout");
    }
     


    /**
     * Identifies the calling thread only by its name being "main".
     */
    private boolean isMatlabThread()
    {
      return Thread.currentThread().getName().equals("main");
    }

    /**
     * The modality check here covers only the frame handling; super.show blocks for a modal dialog
     * until it is hidden, so the private frame is disposed only after the dialog closes.
     */
    protected void superShow()
    {
        // On Windows, a modal dialog with a private frame shows that
        // frame iconified while the dialog is shown.
        if (PlatformInfo.isWindows() && isModal() && fUsePrivateFrame)
        {
            fFrame.surrogateSetState(java.awt.Frame.ICONIFIED);
            fFrame.setTitle(getTitle());
            fFrame.show();
        }

        super.show();

        // On Windows, dispose of the private frame again.
        if (PlatformInfo.isWindows() && isModal() && fUsePrivateFrame)
            fFrame.dispose();

        // On Mac, make the decorated window front-most.
        MWUtils.macActivateIgnoringOtherApps();
    }

    /**
     * From the thread named "main", a modal show is posted as DoShow and the caller polls every 50
     * ms, yielding for system events, until it is done; the catch absorbs the InterruptedException
     * that DoShow causes. Other threads and non-modal dialogs show directly.
     */
    public void show()
    {
	if (isModal() && isMatlabThread())
        {
            DoShow ds = new DoShow(this, Thread.currentThread());
            
            QueueEvent.postQueueEvent(ds);
            while (! ds.isDone())
            {
                try
                {
                    Thread.sleep(50);
                }
                catch (Exception e)
                {
                    
                }
                FactoryUtils.yieldForSystemEvents();
            }
            // Clears the interrupt status left by DoShow so later blocking calls on this thread
            // are not interrupted by it.
            Thread.interrupted();
        }
        else
        {
            superShow();
        }
    }


    protected void superDispose() 
    {
        super.dispose();
    }


    /**
     * Same thread hand-off as show for modal dialogs called from the thread named "main"; other
     * callers dispose directly.
     */
    public void dispose() 
    {
	if (isModal() && isMatlabThread())
        {
            DoDispose dd = new DoDispose(this, Thread.currentThread());
            
            QueueEvent.postQueueEvent(dd);
            while (! dd.isDone())
            {
                try
                {
                    Thread.sleep(50);
                }
                catch (Exception e)
                {
                    
                }
                FactoryUtils.yieldForSystemEvents();
            }
        }
        else
        {
            superDispose();
        }
    }

    

    protected void superHide() 
    {
        super.hide();
    }


    /**
     * Returns early only when the dialog is already invisible and PlatformInfo.isBlackdownVM()
     * reports true. Modal dialogs hidden from the thread named "main" go through DoHide; on other
     * threads a modal dialog's peer is disposed rather than just hidden, guarded by fInHide so a
     * nested hide only hides.
     */
    public void hide()
    {
        if (!isVisible() && (PlatformInfo.isBlackdownVM()))
            return;

	if (isModal() && isMatlabThread())
        {
            DoHide dh = new DoHide(this, Thread.currentThread());
            
            QueueEvent.postQueueEvent(dh);
            while (! dh.isDone())
            {
                try
                {
                    Thread.sleep(50);
                }
                catch (Exception e)
                {
                    
                }
                FactoryUtils.yieldForSystemEvents();
            }
        }
        else
	// For modal dialogs we destroy peers if matlab is not the 
	// thread making the hide call
	    if (isModal() && !fInHide) {
		fInHide = true;
		superDispose();
		fInHide = false;
	    } else {
		superHide(); // change peer state
	    }
    }


    /**
     * For true the setVisible call is posted to the queue, so the caller returns at once even for
     * a modal dialog; false hides immediately on the calling thread.
     */
    public void setNonBlockingVisible(boolean b)
    {
        if (b)
        {
            QueueEvent.postQueueEvent(new QueueEvent()
                                      {
                                          public void dispatch()
                                          {
                                              setVisible(true);
                                          }
                                      });
        }
        else
        {
            setVisible(false);
        }
    }


    /**
     * The superclass call must come first so a peer exists before registration and handle lookup.
     */
    public void addNotify()
    {
      super.addNotify();

      FullWindowRegistry.register(this);
      PlatformInfo.addPlatformInfoListener(this);

      // Register for native window message notifications. This is done in
      // addNotify() because getHWnd() may return 0 before that. 
      if (NativeJava.nativeLibraryExists() && PlatformInfo.isWindows())
      {
	  hWnd = NativeJava.getHWnd(this);
	  if (hWnd != 0)
	  {
	      // Modal dialogs use the dialog-specific native hook, others the general one; a zero
	      // handle enables neither.
	      if (isModal())
	          NativeJava.enableNativeDialogEvents(this, hWnd);
	      else
		  NativeJava.enableNativeEvents(this, hWnd);
	  }

	  // Use the real title from now on
	  fHasUniqueTitle = false;
	  // With the flag cleared, setTitle now also reaches the peer, replacing the generated number
	  // with fTitle.
	  setTitle(fTitle);
      }

      if (fBlocker != null) {
	  fBlocker.componentShown(null);
      }
    }

    /**
     * Undoes addNotify's registrations before the superclass destroys the peer.
     */
    public void removeNotify()
    {
      if (hWnd != 0)
	  NativeJava.disableNativeEvents(hWnd);

      if (fBlocker != null) {
	  fBlocker.componentHidden(null);
      }

      PlatformInfo.removePlatformInfoListener(this);
      FullWindowRegistry.unregister(this);

      super.removeNotify();
    }

    /**
     * WM_IME_CHAR is turned into a KEY_PRESSED for the focus owner, but only when it is an
     * MWComponent. WM_MOUSEWHEEL walks up from the focus owner to the first MWMouseWheelTarget;
     * the arithmetic shift takes the signed high word of WPARAM, the wheel delta, so a high word
     * of 120 gives -3 and -120 (or 0) gives 3, and the low word carries the key-state bits.
     */
    protected void processNativeEvent(NativeEvent ne)
    {
        if (NativeEvent.WM_IME_CHAR == ne.getNativeMessage())
        {
            // Route the key event to the component with focus.
            Component owner = getFocusOwner();
            // The WPARAM value is used both as the key code and as the character of the
            // synthesized KEY_PRESSED.
            if (owner != null && owner instanceof MWComponent)
            {
                // The IME CHAR keymessage has the character as the value of WPARAM
                int charVal = ne.getWParam();

                KeyEvent ke = new KeyEvent(owner,
                                           KeyEvent.KEY_PRESSED,
                                           0,
                                           0,
                                           charVal,
                                           (char)charVal);

                ((MWComponent)owner).processKeyEvent(ke);
            }
        }
        else if (NativeEvent.WM_MOUSEWHEEL == ne.getNativeMessage())
        {
            // Find the component with focus or its nearest ancestor
            // that can accept mouse wheel movements.  Dispatch the
            // event to that component.
            Component	comp = getFocusOwner();
            while (null != comp)
            {
                if (comp instanceof MWMouseWheelTarget)
                {
	            int word = ne.getWParam();
                    ((MWMouseWheelTarget)comp).mouseWheelTurned(word >> 16 > 0 ? -3 : 3,
    	                                                        word & 0xffff);
                    break;
                }
                comp = comp.getParent();
            }
        }
    }

    /**
     * Native messages arrive as NativeEvent instances and are handled here instead of by AWT's
     * dispatch.
     */
    protected void processEvent(AWTEvent e)
    {
        if (e instanceof NativeEvent)
            processNativeEvent((NativeEvent)e);
        else
            super.processEvent(e);
    }

    /**
     * Recursively adds or removes this dialog as container listener on nested MWContainers and as
     * key listener on MWTextFields; when removing, buttons other than fDefaultButton also lose
     * their default state.
     */
    private void  traverseContainer(MWContainer viewContainer, boolean registerListeners)
    {
        if (registerListeners)
            viewContainer.addContainerListener(this);
        else
            viewContainer.removeContainerListener(this);

        int length = viewContainer.getComponentCount();
        for (int i = 0; i < length; i++)
        {
	    Component comp = viewContainer.getComponent(i);
            if (comp instanceof MWTextField)
            {
                if (registerListeners)
                    ((MWTextField)comp).addKeyListener(this);
                else
                    ((MWTextField)comp).removeKeyListener(this);
            }
            else if (comp instanceof MWButton)
            {
                if ((MWButton)comp != fDefaultButton && ! registerListeners)
		    ((MWButton)comp).setDefault(false);
            }
            else if (comp instanceof MWContainer)
            {
                traverseContainer((MWContainer)comp, registerListeners);
            }
        }
    }

    /**
     * Listening on added containers means later additions inside them also reach this method; a
     * default button already inside an added container is not picked up by traverseContainer, only
     * one added directly.
     */
    public void componentAdded(ContainerEvent ce)
    {
        Component comp = ce.getChild();
	if (comp instanceof MWTextField) {
            ((MWTextField)comp).addKeyListener(this);
	} else if (comp instanceof MWContainer) {
	    traverseContainer((MWContainer) comp, true);
	} else if (comp instanceof MWButton)  {
	    if (((MWButton) comp).isDefault()) {
		fDefaultButton = (MWButton) comp;
	    }
	}
    }

    /**
     * Removing the stored default button clears it; any other removed button has its default state
     * cleared.
     */
    public void componentRemoved(ContainerEvent ce)
    {
        Component comp = ce.getChild();
	if (comp instanceof MWTextField) {
            ((MWTextField)comp).removeKeyListener(this);
	} else if (comp instanceof MWContainer) {
	    traverseContainer((MWContainer) comp, false);
	} else if (comp instanceof MWButton) {
	    if ((MWButton) comp == fDefaultButton) {
		fDefaultButton = null;
	    } else {
		// just in case it was set as a "default button" some
		// time in the past.
		((MWButton)comp).setDefault(false);
	    }
	}
    }



    /**
     * Any move, resize, show or hide of the dialog hides floaters, passing a null owner.
     */
    public void componentHidden(ComponentEvent ce)	{ hideFloaters(null); }
    public void componentMoved(ComponentEvent ce)	{ hideFloaters(null); }
    public void componentResized(ComponentEvent ce)	{ hideFloaters(null); }
    public void componentShown(ComponentEvent ce)	{ hideFloaters(null); }

    // Window Listener
    public void windowActivated(WindowEvent event)	{ fActive = true; }
    public void windowClosed(WindowEvent event) 	{ }
    public void windowClosing(WindowEvent event) 	{ }
    public void windowDeactivated(WindowEvent event)	{ fActive = false; }
    public void windowDeiconified(WindowEvent event) 	{ }
    public void windowIconified(WindowEvent event) 	{ }
    public void windowOpened(WindowEvent event) 	{ }

    public boolean isFrameActive() { return fActive; }

    /**
     * When another button gains focus the default button loses its default look; when a non-button
     * gains focus it regains it.
     */
    public void focusEvent(FocusEvent fe)
    {
	if (fDefaultButton!=null && fe.getID()==FocusEvent.FOCUS_GAINED)
	{
	  if (fe.getSource() instanceof MWButton)
	  {
	    MWButton focusOwner = (MWButton) fe.getSource();

	    if (!fDefaultButton.equals(focusOwner))
	    {
	      fDefaultButton.setDefault(false);
	      fDefaultButton.repaint();
	    }
	  }
	  else if (!fDefaultButton.isDefault())
	  {
	    fDefaultButton.setDefault(true);
	    fDefaultButton.repaint();
	  }
	}
    }

    public void focusSwitch(KeyEvent e) { }
    public void focusMousePressed(MouseEvent e) { }

    // KeyListener Interface methods
    public void keyPressed(KeyEvent ke)
    {
      if (ke.getKeyCode() == KeyEvent.VK_ENTER
	  && fDefaultButton != null) {
                ;
      } else if (ke.getKeyCode() == KeyEvent.VK_ESCAPE) {
                  fDefaultBehavior = true; 
                  processKeyEvent(ke);  // trigger action
                  fDefaultBehavior = false;
      }	
    }

    public void keyReleased(KeyEvent ke)   { }
    public void keyTyped(KeyEvent ke) 	   { }

    // PlatformInfoListener Interface methods
    public void appearanceChanged(PlatformInfoEvent pie)
    { 
      // getBounds is in the parent's coordinates, so the origin is zeroed to clear the dialog's
      // own area before a repaint scheduled within 5 ms.
      if (fUsePlatformBG) {
	setBackground(Decorations.getColor(fBackgroundType));

	// Force component to be repainted
	Rectangle r = this.getBounds();
	r.y = 0;
	r.x = 0;
	Graphics g = getGraphics();
	g.clearRect(r.x,r.y,r.width,r.height);
	g.dispose();
	// Don't paint immediately
	this.repaint(5L);	
      }
    }

    // FloaterContainer interface methods

    public void hideFloaters(FloaterOwner owner)
    {
	FloaterContainerSupport.hideFloaters(this, owner);
    }


    /**
     * Only acts on a changed type; with the platform background off the type is stored and applied
     * once it is turned back on.
     */
    public void setBackgroundType(int bt)
    {
      if (bt!=fBackgroundType) {
	fBackgroundType = bt;
	if (fUsePlatformBG) {
	  setBackground(Decorations.getColor(fBackgroundType));
	  this.repaint(5L);
	}
      }
    }

    public void setUsePlatformBG(boolean usepfbg)
    {
	if (usepfbg!=fUsePlatformBG) {

	  fUsePlatformBG = usepfbg;

	  if (fUsePlatformBG) {
	    setBackground(Decorations.getColor(fBackgroundType));
	  } else
	    setBackground(null);
	  this.repaint(5L);
	}
    }


    /**
     * When focus has moved, the old outline's bounds are merged into the clip so super.paint
     * covers the stale outline; the current owner is then recorded and returned.
     */
    private Component eraseFocusOutline(Graphics g)
    {
       // erase old focus outline, if one is set

       Component f = getFocusOwner();

       if (f != fFocus && fFocus != null)
       {
           Rectangle r1 = MWUtils.getFocusBounds(fFocus);

           if (r1 != null)
           {
               Rectangle clip = g.getClipBounds();
               Rectangle r2   = MWUtils.unionRect(clip, r1, clip);

               g.setClip(r2.x, r2.y, r2.width, r2.height);
           }
       }
       fFocus = f;
       return f;
    }

    /**
     * Draws two nested one-pixel rectangles, rounded with arc 4 when the appearance value is 0;
     * bounds (10,10,80,24) give an outer 79x23 rectangle at (10,10) and an inner 77x21 one at
     * (11,11). The clip is narrowed to the outline bounds.
     */
    private void drawFocusOutline(Graphics g, Component f)
    {
        // draw accessibility outline around "Default" buttons or keyboard focus

        if (f != null)
        {
            Rectangle r = MWUtils.getFocusBounds(f);
            if (r != null)
            {
                g.setClip(r.x, r.y, r.width, r.height);
                g.setColor(Decorations.getColor(4));

                if (PlatformInfo.getAppearance() == 0)
                {
                    int arc = 4;
                    g.drawRoundRect(r.x, r.y, r.width-1, r.height-1, arc, arc);
                    g.drawRoundRect(r.x+1, r.y+1, r.width-3, r.height-3, arc, arc);
                }
                else
                {
                    g.drawRect(r.x, r.y, r.width-1, r.height-1);
                    g.drawRect(r.x+1, r.y+1, r.width-3, r.height-3);
                }
            }
        }
    }


    /**
     * The outline is drawn after super.paint so it sits on top of the children.
     */
    public void paint(Graphics g)
    {
	Component f = eraseFocusOutline(g);

        // Workaround needed for Unix only 
        // (see workaround for setting focus on a text component).
        if (PlatformInfo.getAppearance() == 2 &&
            isFrameActive())
        {
            if (f != this)
            {
                fUnixFocus = f;
                if (f != null)
                {
                    Component pTarget = f.getParent();
                    if (pTarget != null)
                        pTarget = pTarget.getParent();
                    // Only a focus owner whose grandparent is an MWTextView without focus is
                    // re-focused, with a FOCUS_GAINED sent whose source is that view.
                    if (pTarget != null && pTarget instanceof MWTextView)
                    if (!((MWTextView)pTarget).hasFocus())
                    {
                        f.requestFocus();
                        f.dispatchEvent(new FocusEvent(pTarget, FocusEvent.FOCUS_GAINED));
                    }
                }
            }
            if (f == this)
            {
                if (fUnixFocus != null)
                    fUnixFocus.requestFocus();
            }
        }
	super.paint(g);
	drawFocusOutline(g, f);
    }

    /**
     * Unlike Component.update, no background clear happens here. If the clip lies inside a
     * floater, only that floater is updated, with the clip moved into its coordinates: clip
     * (50,40,20,10) and floater at (30,30) give (20,10,20,10).
     */
    public void update(Graphics g) 
    {
	Component fr = null;
	Rectangle r = null;

       // if clipping rectangle falls within child components containing a 
       // backing store, find that component and update that component.

       if (getLayout() instanceof MWBorderLayout) {
	   MWBorderLayout ml = (MWBorderLayout) getLayout();
	   if (ml.getFloaterCount() > 0) {
	       r = g.getClipBounds();
	       fr = ml.getFloaterContainingRect(r);
	   }
       }

       if (fr == null) { 
	   paint(g); 
	   return;
       }

       Graphics g2 = fr.getGraphics(); // get graphics for child component

       if (g2 != null) {
	   Rectangle r2 = fr.getBounds();
	   r.translate(-r2.x, -r2.y);

	   g2.clipRect(r.x, r.y, r.width, r.height);

	   Component f = eraseFocusOutline(g);

	   fr.update(g2);
	   drawFocusOutline(g, f);

	   g2.dispose();
       }
    }


    /**
     * Bringing a minimized dialog to front also restores it.
     */
    public void toFront()
    {
        super.toFront();

        if (isMinimized())
            setMinimized(false);
    }

    /**
     * This and the other size and state accessors below delegate entirely to NativeJava.
     */
    public boolean isMinimized()
    {
        return NativeJava.isMinimized(this);
    }

    public void setMinimized(boolean minimize)
    {
        NativeJava.setMinimized(this, minimize);
    }

    public boolean isMaximized()
    {
        return NativeJava.isMaximized(this);
    }

    public void setMaximized(boolean maximize)
    {
        NativeJava.setMaximized(this, maximize);
    }

    public Dimension getRestoredSize()
    {
        return NativeJava.getRestoredSize(this);
    }

    public void setRestoredSize(Dimension size)
    {
        NativeJava.setRestoredSize(this, size);
    }

    public void setRestoredSize(int width, int height)
    {
        NativeJava.setRestoredSize(this, width, height);
    }

    public Point getRestoredLocation()
    {
        return NativeJava.getRestoredLocation(this);
    }

    public void setRestoredLocation(Point location)
    {
        NativeJava.setRestoredLocation(this, location);
    }

    public void setRestoredLocation(int x, int y)
    {
        NativeJava.setRestoredLocation(this, x, y);
    }

}
