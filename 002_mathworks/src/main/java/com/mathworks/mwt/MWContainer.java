package com.mathworks.mwt;

import com.mathworks.mwt.command.MWCommandCenter;
import com.mathworks.mwt.decorations.Decorations;
import com.mathworks.mwt.dnd.DragMessage;
import com.mathworks.mwt.dnd.DropTarget;
import com.mathworks.mwt.floater.Floater;
import com.mathworks.mwt.floater.FloaterContainer;
import com.mathworks.mwt.floater.FloaterOwner;
import com.mathworks.util.FactoryUtils;
import com.mathworks.util.PlatformInfo;

import java.awt.AWTEvent;
import java.awt.Component;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.datatransfer.Transferable;
import java.awt.event.FocusEvent;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.util.EventObject;

public class MWContainer
    extends Container
    implements MWLightweight, DropTarget,
               MWHelpListener
{
    private static final int KEY_MASK = InputEvent.CTRL_MASK |
                                        InputEvent.META_MASK |
                                        InputEvent.ALT_MASK;

    private int             CMDMASK = InputEvent.CTRL_MASK;	// Default is ctrl master mask
    private int             INV_CMD_MASK;                   // CMDMASK inverted
    private int					    fKeyCode;                       // need key code
    private boolean         fOpaque = true;
    private String          fHelpTopicKey;    
    private MWHelpListener  fHelpListener;    
    
    protected MWContainer()
    {
        // Enabling these events makes the process methods below run even when no listeners are
        // registered.
        enableEvents(AWTEvent.KEY_EVENT_MASK |
                     AWTEvent.FOCUS_EVENT_MASK |
                     AWTEvent.MOUSE_EVENT_MASK);
        // On platform 0 the command key is Meta instead of Ctrl. On platform 2 Alt is also
        // stripped from accelerator codes, so Ctrl+Alt+X and Ctrl+X reach the command center with
        // the same code.
        if(PlatformInfo.getPlatform() == 0)
		    CMDMASK = InputEvent.META_MASK;
        if(PlatformInfo.getPlatform() == 2)
            {
                INV_CMD_MASK = (~(CMDMASK | InputEvent.ALT_MASK));
            }
        else
            INV_CMD_MASK = ~CMDMASK;
    }

    public Font getFont()
    {
    	// AWT inherits the font from the parent, so the decorations font is used only when neither
    	// this container nor any ancestor has one.
    	Font font = super.getFont();
    	
      // Fall back to the default decorations font
      if (font == null)
        font = Decorations.getFont(Decorations.FONT_CONTROL);

      return(font);
    }
				
		public void trackDrag(DragMessage message)
		{
		}
		
		public boolean willReceiveDrag(Transferable data, MouseEvent event, Rectangle objFrame)
		{
		    return false;
		}
		
		public void receiveDrop(Transferable data)
		{
		}
		
    public boolean isOpaque()
    {
        return fOpaque;
    }
    
    public void setOpaque(boolean opaque)
    {
        fOpaque = opaque;
    }


    /**
     * Cursor the cursor to be displayed when the pointer is over
     * this component.
     *
     * @return cursor for this component.
     */
    public Cursor getCursor()
    {
        // Only a wait cursor is inherited through this walk. Any other ancestor cursor is skipped
        // and the search goes on upward.
        Component comp = getParent();
        Cursor cursor = null;
        
        for (; comp != null && cursor == null; comp = comp.getParent())
        {
            Cursor parentCursor;
            if (comp instanceof MWContainer)
            {
                parentCursor = ((MWContainer)comp).superGetCursor();
            }
            else
            {
                parentCursor = comp.getCursor();
            }
            
            // We only propagate a parent cursor if it is the wait cursor:
            if (Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR).equals(parentCursor))
            {
                cursor = parentCursor;
            }
        }
        
        // If we didn't find a parent with a wait cursor, ask ourselves for a cursor:
        if (cursor == null)
        {
            // AWT falls back to the parent's cursor when none is set here, so a non-wait ancestor
            // cursor can still be returned.
            cursor = super.getCursor();
        }
        
        return cursor;
    }
    
    /**
     * Gives children this container's AWT cursor without running the wait-cursor walk in
     * getCursor, which they perform themselves.
     */
    Cursor superGetCursor()
    {
        return super.getCursor();
    }

    public Window getTopLevelWindow()
    {
        return MWUtils.getTopLevelWindow(this);
    }
    
    public Rectangle boundsInOtherComponent(Component otherComponent)
    {
        return MWUtils.boundsInOtherComponent(this, otherComponent);
    }

    public Rectangle boundsInTopLevelWindow()
    {
        return MWUtils.boundsInTopLevelWindow(this);
    }
    
    public Rectangle getBoundsInWindow()
    {
	          // getBounds returns a new Rectangle, so adding offsets does not move the container.
	          // The Window's own location is not added. For example, a container at (5, 5) in a
	          // panel at (10, 20) gives (15, 25).
	          Rectangle b = getBounds();
	          Component comp = this.getParent();
	          
	          // Walk up the component tree until we get to a Window.
	          // Keep track of the offset from the location in the parent container:
	          
	          while (comp != null && !(comp instanceof Window))
	          {
	          	b.x += comp.getLocation().x;
	          	b.y += comp.getLocation().y;
	          	
	          	comp = comp.getParent();
	          }
	          
	          return b;
    }

    public void processFocusEvent(FocusEvent evt)
    {
        // If we have a parallel sibling, allow it to update state:
        // Protect the call to focusEvent by checking for a null link.
        MWFocusChain link = MWUtils.getNextFocusLink(this);
        if (link != null)
        {
            link.focusEvent(evt);
        }
        switch(evt.getID())
        {
	     	   case FocusEvent.FOCUS_LOST:
			       // Forgetting the last key on focus loss keeps a key held when focus left from
			       // being treated as a repeat when focus returns.
			       fKeyCode = 0;
			   }
        super.processFocusEvent(evt);
    }

    /**
     * True when the source is a Floater or lies inside one. False for a source that is not a
     * Component.
     */
    private boolean isFloaterEvent(MouseEvent evt)
    {
        boolean retVal = false;
        
        if(evt.getSource() instanceof Component)
        {
            Component sourceComponent = ((Component)evt.getSource());
            Component comp = sourceComponent.getParent();
			
            if(sourceComponent instanceof Floater)
                retVal = true;
            else
            {
                while(comp != null && (!(comp instanceof Floater)))
                    comp = comp.getParent();
                
                if(comp instanceof Floater)
                    retVal = true;
				}
				}
        return retVal;
    }
    /**
     * Nearest FloaterOwner from the source upward, the source included. Null if there is none or
     * the source is not a Component.
     */
    private FloaterOwner getFloaterOwner(MouseEvent evt)
    {
        FloaterOwner floaterOwner = null;
        
        if(evt.getSource() instanceof Component)
        {
            Component sourceComponent = ((Component)evt.getSource());
            Component comp = sourceComponent.getParent();

            if(sourceComponent instanceof FloaterOwner)
                floaterOwner = (FloaterOwner)sourceComponent;
            else
            {
                while(comp != null && (!(comp instanceof FloaterOwner)))
                    comp = comp.getParent();
                
                if(comp instanceof FloaterOwner)
                    floaterOwner = (FloaterOwner)comp;
            }
        }
        return floaterOwner;
    }
    /**
    * The MWContainer overrides the AWT processMouseEvent() to implement its support for
    * the advanced notion of focus.
    * @param  evt The AWT event
    */
    public void processMouseEvent(MouseEvent evt)
    {
        Component comp;
        
        if(evt.getID() == MouseEvent.MOUSE_PRESSED)
        {
            MWFocusChain link = MWUtils.getNextFocusLink(this);
            if(link != null)
                link.focusMousePressed(evt);
        }
        
        // A press on or inside a floater leaves floaters open. Any other press hides the floaters
        // of the nearest FloaterContainer, which may be this container. The owner passed is null
        // when no FloaterOwner encloses the source.
        if(evt.getID() == MouseEvent.MOUSE_PRESSED && (!isFloaterEvent(evt)))
        {
            comp = this;
            while(comp != null && (!(comp instanceof FloaterContainer)))
                comp = comp.getParent();
            
            if(comp instanceof FloaterContainer)
                ((FloaterContainer)comp).hideFloaters(getFloaterOwner(evt));
        }
        
        super.processMouseEvent(evt);
    }
    /**
    * The MWContainer overrides the AWT processKeyEvent() to implement its support for
    * command accelerator keys (ala a Unix hot-key) and help.
    * @param  evt The AWT event
    */
    public void processKeyEvent(KeyEvent evt)
    {
        boolean process = true;
        int keyCode = evt.getKeyCode();
        // Get the values of the modifiers
        int  modifiers = evt.getModifiers();
        
        // Any Ctrl, Meta or Alt bit sends the key toward the accelerator path. Shift alone does
        // not.
        if((modifiers & KEY_MASK) != 0)
            {
                // These are exact comparisons, so Ctrl together with any other modifier bit
                // matches neither flag. ctrlShiftDown already includes ctrlKeyDown.
                boolean ctrlKeyDown = (modifiers == InputEvent.CTRL_MASK);
                // Ctrl alone or together with shift
                boolean ctrlShiftDown = ctrlKeyDown ||
                        (modifiers == (InputEvent.CTRL_MASK | InputEvent.SHIFT_MASK));
                // Released and typed events, and every other combination, go straight to
                // processAcceleratorKey.
                if((evt.getID() == KeyEvent.KEY_PRESSED) && (ctrlKeyDown || ctrlShiftDown))
                {
                    if(((keyCode == KeyEvent.VK_TAB) && ctrlShiftDown) ||  // CTRL (++ SHIFT) ++ TAB or F6
                       (keyCode == KeyEvent.VK_F6))
                    {
                       // Switching focus leaves process true, so the event still reaches
                       // super.processKeyEvent.
                       MWFocusChain link = MWUtils.getNextFocusLink(this);
                       if(link != null)
                          link.focusSwitch(evt);
                    }
                    else if(ctrlKeyDown &&  // CTRL ++ PAGEUP or PAGEDOWN
                            ((keyCode == KeyEvent.VK_PAGE_UP) ||
                             (keyCode == KeyEvent.VK_PAGE_DOWN)))
                        {
                            MWFocusChain link = MWUtils.getNextFocusLink(this);
                            if(link != null)
                                link.focusSwitch(evt);
                        }
                    else
                        process = processAcceleratorKey(evt) == 1;
                }
                else
                {
                    process = processAcceleratorKey(evt) == 1;
                }
            }
        else if(keyCode >= KeyEvent.VK_F1 && keyCode <= KeyEvent.VK_F12)
            {
                // F1 shows help but is not consumed. The default doCSHelp always opens the viewer
                // here, because the source is this MWHelpListener.
                if (keyCode == KeyEvent.VK_F1)
                {
                    // F1   
                    if(fHelpListener != null)
                        fHelpListener.doCSHelp(new EventObject(this));
                    else
                        doCSHelp(new EventObject(this));
                }
                else
                {
                    // F2 to F12
                    // Set the high modifier bits and retry as an accelerator
                    evt.setModifiers(modifiers | 0xffffff80);
                    // With bits 7 to 31 forced on, the accelerator code gets bit 31 set. For
                    // example, F5 alone becomes 0x80000074. Restoring the modifiers afterwards
                    // lets super.processKeyEvent and the listeners see the original value.
                    process = processAcceleratorKey(evt) == 1;
                    // Restore modifiers
                    evt.setModifiers(modifiers);
                }
            }
        else if(PlatformInfo.getPlatform() == 1 &&
                ((keyCode == KeyEvent.VK_INSERT) ||
                 (keyCode == KeyEvent.VK_DELETE)) &&
                modifiers == InputEvent.SHIFT_MASK)
            {
                // Shift+Insert and Shift+Delete are offered as accelerators only on platform 1.
                process = processAcceleratorKey(evt) == 1;
            }
        // Whatever processAcceleratorKey returned 0 for is consumed and never reaches the key
        // listeners.
        if(process)
            super.processKeyEvent(evt);
        else
            evt.consume();
    }

		public void superProcessKeyEvent(KeyEvent evt)
		{
				super.processKeyEvent(evt);
		}
		
    // Returns 1 to let the event through, 0 to consume it
    private int processAcceleratorKey(KeyEvent evt)
    {
    	// Keyboard events are now delivered as KEY_PRESSED, KEY_TYPED, KEY_RELEASED
    	// So we have these checks, so that we dont consume the KeyCode while processing 
    	// repeated KEY_PRESSED and all the KEY_TYPED events
    	int retVal = 0;
    	if(evt.getID() == KeyEvent.KEY_PRESSED) 
    	  {
	    	int code = evt.getKeyCode();
	    	// Presses of Ctrl, Meta or Alt alone never reach the command center and return 0, so
	    	// they are consumed.
	    	if ( code != KeyEvent.VK_CONTROL
	    		 && code != KeyEvent.VK_META
	    		 && code != KeyEvent.VK_ALT)
  	    	{
                // Ctrl+Shift+minus can arrive with an undefined key code and char 31
                if((PlatformInfo.getPlatform() == 2) &&
  				   evt.isControlDown() &&
  				   evt.isShiftDown() &&
  				   evt.getKeyCode() == KeyEvent.VK_UNDEFINED &&
  				   evt.getKeyChar() == (char)31)
  	            {
    		        // Gives the event a defined key code, so it is recorded and looked up like any
    		        // other key.
    		        if(PlatformInfo.isVersion118())
					    code = 189;
    		        else
					    code = KeyEvent.VK_MINUS;
	            }
  			// Only a key code different from the last one recorded reaches the command center. A
  			// repeated KEY_PRESSED with the same code returns 0 and is consumed. fKeyCode is
  			// cleared on release, on typed events, on focus loss and whenever a key is let
  			// through.
  			if (fKeyCode != code)
  			{
  			  fKeyCode = code;
  		      // Drops the command-key bit (and Alt on platform 2) and shifts the remaining low
  		      // modifier byte into the top byte. Where CMDMASK is CTRL_MASK, Ctrl+S gives
  		      // modifiers 2, and 2 & ~2 = 0, so the code is just 83. Ctrl+Shift+S gives (1 << 24)
  		      // + 83.
  		      int incomingCode = code + ((evt.getModifiers() & INV_CMD_MASK) << 24); // <- this is the command or ctrl key
  
  		      // See if anyone upstream wants to process a hot-key event
  			  MWCommandCenter commandCenter = MWCommandCenter.findCommandCenter(this);
                // With no command center above this container, the key is let through.
                if (commandCenter != null)
                    {
                        retVal = commandCenter.processKey(incomingCode);
                    }
                else
                    {
                        retVal = 1;
                    }
            }
            // A key the command center lets through is forgotten at once, so the next press of it
            // is offered again.
            if (retVal == 1)
                fKeyCode = 0;		// Reset fKeyCode
          }
	     }
    	else if(evt.getID() == KeyEvent.KEY_RELEASED) 
    	{
	    	// Only arrow-key releases pass; every other release returns 0 and is consumed. Any
	    	// release forgets the last key.
	    	switch(evt.getKeyCode())
    		{
    		case KeyEvent.VK_RIGHT:
     		case KeyEvent.VK_LEFT:
     		case KeyEvent.VK_DOWN:
     		case KeyEvent.VK_UP:
     			retVal = 1;
     			break;
    		}
     		fKeyCode = 0;
    	}
    	else if(evt.getID() == KeyEvent.KEY_TYPED) 
		{
          // If the keycode is for CTRL, 17, it will not be reset here. Else, reset it
          int code = evt.getKeyCode();
          // AWT gives typed events VK_UNDEFINED as their key code, so this test normally passes
          // and fKeyCode is cleared. Typed events always return 0.
          if ( code != KeyEvent.VK_CONTROL
               && code != KeyEvent.VK_META
               && code != KeyEvent.VK_ALT)
          {
		      fKeyCode = 0;					
          }
    	}
    	
           return (retVal);
    }

		public Frame getFrame()
		{
				// Nearest Frame from this container upward, itself included, or null when no
				// ancestor is a Frame.
				return MWComponent.getComponentFrame(this);
		}
		
		public void doCSHelp(EventObject e)
		{
		    // Opens the viewer only when the source implements MWHelpListener; other sources are
		    // ignored.
		    if (e.getSource() instanceof MWHelpListener)
				{
				    FactoryUtils.invokeCSHelpViewer(e.getSource());
				}
		}

	public String getHelpTopicKey()
	{
		return(fHelpTopicKey);
	}

	public void setHelpTopicKey(String topic)
	{
		fHelpTopicKey = topic;
	}	
	
	public void addHelpListener(MWHelpListener l)
	{
		// Only one listener is kept; adding replaces the previous one.
		fHelpListener = l;
	}

	public void removeHelpListener(MWHelpListener l)
	{
		// Clears only when l is the registered listener itself.
		if(fHelpListener == l)
		    fHelpListener = null;
	}

	protected MWHelpListener getHelpListener()
	{
		return(fHelpListener);
	}
}
