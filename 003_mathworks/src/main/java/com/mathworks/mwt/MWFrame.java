/*
 * A top-level AWT frame that layers platform behavior over java.awt.Frame. On Windows with the
 * native library, the peer first gets a generated numeric title. Once addNotify has read the
 * native handle, the requested title is restored and native IME-character and mouse-wheel messages
 * go to focused components. The frame listens to its own component, window and appearance events:
 * it hides floaters on any geometry change and repaints with the platform background when the
 * appearance changes. Content-size helpers use decoration sizes measured once into shared statics,
 * and update() tries to repaint only the focused region.
 */
package com.mathworks.mwt;

import com.mathworks.mwt.decorations.Decorations;
import com.mathworks.mwt.dnd.DragItem;
import com.mathworks.mwt.floater.FloaterContainer;
import com.mathworks.mwt.floater.FloaterContainerSupport;
import com.mathworks.mwt.floater.FloaterOwner;
import com.mathworks.mwt.text.MWTextView;
import com.mathworks.mwt.window.FullWindowRegistry;
import com.mathworks.util.HWndProvider;
import com.mathworks.util.NativeEvent;
import com.mathworks.util.NativeJava;
import com.mathworks.util.PlatformInfo;
import com.mathworks.util.PlatformInfoEvent;
import com.mathworks.util.PlatformInfoListener;
import com.mathworks.util.QueueEvent;

import java.awt.AWTEvent;
import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.LayoutManager;
import java.awt.Menu;
import java.awt.MenuBar;
import java.awt.Panel;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.FocusEvent;
import java.awt.event.KeyEvent;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Random;

public class MWFrame extends Frame
    implements PlatformInfoListener, 
		ComponentListener, 
		WindowListener, 
		FloaterContainer,
		HWndProvider {
	/**
	 * Set by windowActivated and cleared by windowDeactivated; paint runs its focus-repair steps
	 * only while this is true.
	 */
	private boolean fActive = false;
	/**
	 * The background comes from Decorations for fBackgroundType only while this flag is true; when
	 * it is false the background is set to null.
	 */
	private boolean fUsePlatformBG = true;
	private int fBackgroundType = 1;
	
    private MWMenuBar fMenuBar;
    
    /**
     * Set together with fCurrentDrag by startDrag and cleared by stopDrag; update dereferences
     * fCurrentDrag whenever this flag is true, so the two must change together.
     */
    private boolean fDragInProgress = false;
    private DragItem fCurrentDrag;

    /**
     * Component whose outline was drawn last; eraseFocusOutline compares it with the current focus
     * owner to decide whether the old outline must be covered by the repaint.
     */
    private Component fFocus;
    /**
     * Last focus owner other than the frame itself seen by paint while active; when the appearance
     * value is 2 and the frame itself holds focus, paint hands focus back to it.
     */
    private Component fUnixFocus;
    /**
     * Zero until addNotify reads a handle on Windows, and reset to zero by dispose after native
     * events are turned off.
     */
    private int  hWnd;
   private String fTitle;
   /**
    * While true the peer shows a generated title, so setTitle only records fTitle; addNotify
    * clears it on Windows once the handle is known.
    */
   private boolean fHasUniqueTitle;
   /**
    * When non-null, getBounds returns this rectangle instead of the real bounds.
    */
   private Rectangle fBogusBounds;
	
	/**
	 * Pixels added beyond the screen size when placing the measuring frame on non-X platforms.
	 */
	private static final int WAY_OFF_SCREEN = 8192;
	/**
	 * Decoration measurements filled by calculateOffsets: widths and heights are outer frame size
	 * minus inner panel size, and insets are the panel's location inside the frame. The menu
	 * variants are measured with a menu bar attached, and only when getPlatform() is non-zero;
	 * otherwise they stay 0.
	 */
	private static int sStructureLeftInset;
	private static int sStructureTopInset;
	private static int sStructureMenuTopInset;
	private static int sStructureWidth;
	private static int sStructureHeight;
	private static int sStructureMenuHeight;
	/**
	 * Guards the lazy measurement; every reader of the statics above checks it first.
	 */
	private static boolean sOffsetsCalculated = false;
	
	/**
	* MATLAB icon used in all frame windows.
	*/
	private static Image sMatlabIcon = null;
	/**
	 * Random starting point for generated titles; uniqueTitle increments it under the class lock,
	 * so each call yields a different number until the int wraps.
	 */
	private static int sUniqueId = new Random().nextInt();
	
	
	
	
	public MWFrame(String pTitle) {
		// super must be called first, which is why the title generator is a static method.
		super(uniqueTitle(pTitle));
		fTitle = pTitle; 
		// This is a reference comparison. When uniqueTitle returns pTitle itself (no native
		// library, or not Windows), it is false; a generated string makes it true. This second
		// call also consumes another id.
		fHasUniqueTitle = pTitle != uniqueTitle(pTitle);
		// The overridden setLayout accepts this; Frame's own default BorderLayout is silently
		// ignored.
		setLayout(new MWBorderLayout());
		setBackground(Decorations.getColor(fBackgroundType));

		addComponentListener(this);
		addWindowListener(this);
		if (!PlatformInfo.isMacintosh()) {
			// The icon is loaded once and shared by every frame. Windows uses a relative resource
			// path, while other non-Mac platforms use the absolute path of the 48-pixel image.
			if (sMatlabIcon == null) {
				String resFile = (PlatformInfo.isWindows()) ?
					"resources/matlabicon.gif" : 
					"/com/mathworks/mwt/resources/matlabicon48.gif";
				sMatlabIcon = 
					(new MWImageResource(resFile, this)).getImage();
			} 
			setIconImage(sMatlabIcon);
		} 
		
		FullWindowRegistry.register(this);
	}

	
	public MWFrame() {
		this("");
	}

   /**
    * Synchronized and static so that sUniqueId++ is not interleaved when frames are created on
    * different threads.
    */
   private synchronized static String uniqueTitle(String pTitle) {
		if (NativeJava.nativeLibraryExists() && PlatformInfo.isWindows())
         return Integer.toString(sUniqueId++);   // it's a private implementation
		else                                      // detail on Windows that the
         return pTitle;                            // presence of a native HWND
                                                   // implies using unique titles
   }
   
   
   public int getHWnd() { 
     return hWnd;
   }
   
   /**
    * Returns the requested title, not the generated one the peer may be showing.
    */
   public String getSpecifiedTitle() {
		return fTitle;
	}

	/**
	 * fTitle is always updated so addNotify can apply it later; the peer title changes only once
	 * the generated title has been dropped.
	 */
	public void setTitle(String pTitle) {
		fTitle = pTitle;
		if (!fHasUniqueTitle)
         super.setTitle(pTitle);
	}
	
	/**
	 * The listener is registered before the peer exists so no appearance change is missed. The
	 * handle can only be read after super.addNotify has created the peer. Clearing fHasUniqueTitle
	 * before setTitle replaces the generated title with fTitle.
	 */
	public void addNotify() {
      PlatformInfo.addPlatformInfoListener(this);
		super.addNotify();
      
      if (NativeJava.nativeLibraryExists()) {
         if (PlatformInfo.isWindows()) {
            hWnd = NativeJava.getHWnd(this);
            if (hWnd != 0)
               NativeJava.enableNativeEvents(this, hWnd);
            fHasUniqueTitle = false;
            setTitle(fTitle);
         }
      }
	}
	
	/**
	 * Native events are disabled only while the peer still exists. The real dispose runs on the
	 * AWT event thread, either directly or through a posted QueueEvent.
	 */
	public void dispose() {
		FullWindowRegistry.unregister(this);
		if (hWnd != 0 && isDisplayable()) {
			NativeJava.disableNativeEvents(hWnd);
			hWnd = 0;
		}
		if (MWUtils.isAWTEventQueueThread())
			super.dispose();
		else {
			// The posted event calls superDispose so that running it does not re-enter this
			// override, which would unregister and post again.
			QueueEvent.postQueueEvent(new QueueEvent() {
						public void dispatch() {
							superDispose();
						}
					});
		} 
	}
   
   final void superDispose() {
      super.dispose();
   }
   
   /**
    * Synchronized so swapping bars is atomic: the old bar is disconnected before the new one
    * connects. Passing the current bar does nothing, and passing null only detaches.
    */
   public synchronized void setMWMenuBar(MWMenuBar newMenuBar) {
		if (newMenuBar != fMenuBar) {
			if (fMenuBar != null)
				fMenuBar.disconnect();
			fMenuBar = newMenuBar;
			if (fMenuBar != null)
				fMenuBar.connect(this);
		} 
	}
	
	public final MWMenuBar getMWMenuBar() {
		return fMenuBar;
	}
	
	/**
	 * A null layout fails both instanceof tests and throws.
	 */
	public void setLayout(LayoutManager pLayout) {
		if (pLayout instanceof MWBorderLayout) {
			super.setLayout(pLayout);
		
		} else if (pLayout instanceof BorderLayout) {
			// a plain BorderLayout is accepted but ignored
		 
		} else {
			throw new IllegalArgumentException("MWFrame's layout manager must be MWBorderLayout");
		} 
	}
	
	public void show() {
        super.show();
        // Bring this application to the front even if other
        // applications are topmost.
        MWUtils.macActivateIgnoringOtherApps();
	}
	
   /*
   **  begin compatibility hack for the Blackdown VM.
   */
	
	public void setVisible(boolean visible) {
        // When hiding on the Blackdown VM (not 1.1.8), the frame state is captured before hiding
        // and written back if hiding changed it. A state of -1 means the reflective read failed.
        if (!visible && PlatformInfo.isBlackdownVM() && !PlatformInfo.isVersion118()) {
				 int state = surrogateGetState();
				 super.setVisible(visible);
				 if (surrogateGetState() != state)
               surrogateSetState(state);
        } else {
             super.setVisible(visible);
        }
		}

   
   // Frame state accessors are looked up reflectively
   static Class frameClass;
   
   /**
    * Turns the checked lookup failure into an Error so callers need no throws clause.
    */
   static Class classForName(String pClassName) {
     try {
        return Class.forName(pClassName);
     } catch (ClassNotFoundException e) {
        throw new NoClassDefFoundError(e.getMessage());
     }
   }
   
   /**
    * Calls Frame.getState by reflection; any failure returns -1, which callers must treat as
    * unknown.
    */
   public int surrogateGetState() {
     try {
        return ((Integer) (frameClass != null ? frameClass :
                           (frameClass = classForName("java.awt.Frame")))
                                .getMethod("getState", null).invoke(this, null)).intValue();
     } catch (Exception pObs) {
       return -1;
     }
   }
   
   /**
    * Calls Frame.setState by reflection; every failure is swallowed.
    */
   public void surrogateSetState(int pState)
   {
     try {
        Method m = (frameClass != null ? frameClass :
                    (frameClass = classForName("java.awt.Frame"))).getMethod("setState",
                                                                            new Class[] {Integer.TYPE});
        Integer[] args = {new Integer(pState)};
        m.invoke(this, args);
     } catch (Exception pObs) {
       // do nothing
     }
   }
   
   /*
   **  end compatibility hack
   */



   protected void processNativeEvent(NativeEvent event) {
      // An IME character becomes a synthetic KEY_PRESSED with zero timestamp and modifiers. It is
      // handed straight to a focused MWComponent, bypassing the event queue; other focus owners
      // never receive it.
      if (NativeEvent.WM_IME_CHAR == event.getNativeMessage()) {
         Component focusOwner = getFocusOwner();
         if ((focusOwner != null) && (focusOwner instanceof MWComponent)) {
            // The character arrives in wParam and serves as both key code and key char. The cast
            // keeps its low 16 bits.
            int wParam = event.getWParam();
            KeyEvent keyEvent = 
					new KeyEvent(focusOwner, KeyEvent.KEY_PRESSED, 
								 0, 0, wParam, (char) wParam);
            ((MWComponent) focusOwner).processKeyEvent(keyEvent);
         }
      } else if (NativeEvent.WM_MOUSEWHEEL == event.getNativeMessage()) {
		 // route mouse wheel events to the current owner, or to some
		 // ancestor of the current owner that responds to wheel events
		 // (e.g. a scroll panel).
         for (Component focusOwner = getFocusOwner(); focusOwner != null; focusOwner = focusOwner.getParent()) {
            // The walk goes from the focus owner up through its parents, and the first
            // MWMouseWheelTarget found consumes the event.
            if (focusOwner instanceof MWMouseWheelTarget) {
               // The arithmetic shift keeps the sign of the high 16 bits. For example, 0x00780000
               // gives 120 > 0, so -3 is passed; a negative or zero delta gives 3. The low 16 bits
               // are passed unchanged.
               int wParam = event.getWParam();
               ((MWMouseWheelTarget) focusOwner).mouseWheelTurned((wParam >> 16) > 0 ? -3 : 3, wParam & 0xFFFF);
               return;
            }
         }
      }
   }

   protected void processEvent(AWTEvent event) {
      // Native events are handled here only and never reach Frame's processing.
      if (event instanceof NativeEvent) {
         processNativeEvent(((NativeEvent) event));
      } else {
         super.processEvent(event);
      }
   }
   
   public void removeNotify() {
      PlatformInfo.removePlatformInfoListener(this);
      super.removeNotify();
   }
   
// ComponentListener interface

	public void componentHidden(ComponentEvent pcomponentevent) {
                // Every geometry change hides floaters with a null owner, and componentMoved,
                // componentResized and componentShown make the same call.
                hideFloaters(null);
        }
	
	public void componentMoved(ComponentEvent pcomponentevent) {
                hideFloaters(null);
        }
	
	public void componentResized(ComponentEvent pcomponentevent) {
                hideFloaters(null);
        }
	
	public void componentShown(ComponentEvent pcomponentevent) {
		hideFloaters(null);
		// After floaters are hidden, a connected menu bar is restored when the frame is shown.
		if (fMenuBar != null)
			fMenuBar.restore();
	}

//  WindowListener interface
   
	public void windowActivated(WindowEvent pWindowevent) {
		fActive = true;

			// On the Mac, move the focus away from the current owner and
			// back again.  If the focus passes through a text view inside
			// a combobox, its selection is moved to the end of the text.
		if (PlatformInfo.isMacintosh()) {
			Component cOrg = getFocusOwner();
			// With no focus owner, focus is moved away from the first child instead, and nothing
			// is restored afterwards.
			if (cOrg == null) {
				if (getComponentCount() > 0) {
					getComponent(0).transferFocus();
				}
			} else {
                        cOrg.transferFocus();
				Component cNew = getFocusOwner();
				if (cNew != cOrg) {
					// Only the nearest MWTextView above the new owner is examined. If it sits
					// inside an MWCombobox, its selection is set to the text length, and setting
					// current to null ends both loops. A text view outside any combobox ends both
					// loops when the inner walk reaches null.
					Component current = cNew;
					while (current != null) {
						if (current instanceof MWTextView) {
							MWTextView v = (MWTextView) current;
							while (current != null) {
								if (current instanceof MWCombobox) {
									v.setSel(v.getModel().length());
									current = null;
								
								} else
									current = 
										current.getParent();
							} 
						} else
							current = 
								current.getParent();
					} 
				} 
				// Focus returns to the original owner after the round trip.
				cOrg.requestFocus();
			} 
		} 
	}

   
	public void windowDeactivated(WindowEvent pWindowevent) {
		fActive = false;
	}
		
      public void windowClosed(WindowEvent pWindowevent) {}

      public void windowClosing(WindowEvent pWindowevent) {}

      public void windowDeiconified(WindowEvent pWindowevent) {
	 // super.toFront is used directly, bypassing this class's Mac-specific toFront.
	 if (PlatformInfo.isMacintosh())
            super.toFront();
      }

      public void windowIconified(WindowEvent pWindowevent) {}

      public void windowOpened(WindowEvent pWindowevent) {}



	public boolean isFrameActive() { return fActive; }

	public void hideFloaters(FloaterOwner pTheOwner) {
          FloaterContainerSupport.hideFloaters(this, pTheOwner);
        }
	
   // PlatformInfoListener interface

	public void appearanceChanged(PlatformInfoEvent pEvent) {
		if (fUsePlatformBG) {
			setBackground(Decorations.getColor(fBackgroundType));
			// x and y are zeroed because getBounds is in screen or parent coordinates, while the
			// Graphics draws in frame coordinates. getBounds also returns falsified bounds when
			// they are set.
			Rectangle rect = new Rectangle(this.getBounds());
			rect.y = 0;
			rect.x = 0;
			Graphics g = getGraphics();
			g.clearRect(rect.x, rect.y, rect.width, rect.height);
			g.dispose();
			// The whole frame is first cleared with the new background, then a repaint is
			// requested within 5 ms.
			repaint(5);
		} 
	}
	
	/**
	 * Converts a client-area size to an outer frame size. For example, with measured decorations
	 * of 8 by 27, asking for 400x300 without a menu bar sets 408x327. The menu height is used only
	 * when a menu bar is attached.
	 */
	public void setContentSize(int pWidth, int pHeight) {
        if (!sOffsetsCalculated)
            calculateOffsets();
        pWidth += sStructureWidth;
        if (getMenuBar() != null)
            pHeight += sStructureMenuHeight;
        else
			pHeight += sStructureHeight;
		setSize(pWidth, pHeight);
    }
	
	public void setContentSize(Dimension pSize) {
        setContentSize(pSize.width, pSize.height);
    }
	
	/**
	 * The inverse of getContentLocation: insets are subtracted so the panel area lands at pX, pY.
	 */
	public void setContentLocation(int pX, int pY) {
        if (!sOffsetsCalculated)
            calculateOffsets();
        pX -= sStructureLeftInset;
        if (getMenuBar() != null)
            pY -= sStructureMenuTopInset;
        else
			pY -= sStructureTopInset;
		setLocation(pX, pY);
    }
	
	public Point getContentLocation() {
        if (!sOffsetsCalculated)
            calculateOffsets();
        Point p = getLocation();
        if (getMenuBar() != null)
            p.translate(sStructureLeftInset, sStructureMenuTopInset);
        else
			p.translate(sStructureLeftInset, sStructureTopInset);
		return p;
    }

	// Measures the frame decorations using a temporary frame placed off screen.
	private static void calculateOffsets() {
		// A plain Frame is used rather than an MWFrame, so measuring registers nothing and leaves
		// sUniqueId unchanged.
		Frame f = new Frame("");
        Component p = new Panel();
        Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();        
        
        f.add(p, BorderLayout.CENTER);
        // On non-X platforms the frame goes 8192 pixels past the bottom-right corner; on X it sits
        // at the last screen pixel.
        if (!PlatformInfo.isXWindows())
           f.setLocation(screenSize.width + WAY_OFF_SCREEN, screenSize.height + WAY_OFF_SCREEN);
        else
           f.setLocation(screenSize.width - 1, screenSize.height - 1);
        f.setSize(100, 100);
        f.setVisible(true);
        Dimension frameSize = f.getSize();
        Dimension panelSize = p.getSize();
        Point pLoc = p.getLocation();
        sStructureWidth = frameSize.width - panelSize.width;
        sStructureHeight = frameSize.height - panelSize.height;
        sStructureLeftInset = pLoc.x;
        sStructureTopInset = pLoc.y;
        if (PlatformInfo.getPlatform() != 0) {
            MenuBar mb = new MenuBar();
            mb.add(new Menu("Tmp"));
            f.setMenuBar(mb);
			// Resizing and validating again lays the panel out below the new menu bar before it is
			// measured.
			f.setSize(100, 100);
			f.validate();
            frameSize = f.getSize();
            panelSize = p.getSize();
            pLoc = p.getLocation();
            sStructureMenuHeight = frameSize.height - panelSize.height;
            sStructureMenuTopInset = pLoc.y;
        } 
		// The temporary frame is disposed on the event thread, either directly or through a posted
		// DisposeEvent; the flag is set whether or not the posted dispose has run yet.
		if (MWUtils.isAWTEventQueueThread())
			f.dispose();
		else
			QueueEvent.postQueueEvent(new DisposeEvent(f));
        sOffsetsCalculated = true;
    }

	public static Dimension getStructureSize() { 
        if (!sOffsetsCalculated)
            calculateOffsets();
        // A new Dimension is returned each time, so callers cannot change the shared measurements.
        return new Dimension(sStructureWidth, sStructureHeight);
    }
   
    /**
     * Queue event that disposes the temporary frame from the AWT event thread.
     */
    static class DisposeEvent extends QueueEvent {
		Frame fFrame;
		
		DisposeEvent(Frame pFrame) {
			fFrame = pFrame;
		} 
		
		public void dispatch() {
			fFrame.dispose();
		} 
    } 
    
    /**
     * The type is stored even when the platform background is off, so a later
     * setUsePlatformBG(true) picks it up.
     */
    public void setBackgroundType(int pType) {
		if (pType != fBackgroundType) {
            fBackgroundType = pType;
            if (fUsePlatformBG) {
               setBackground(Decorations.getColor(fBackgroundType));
	       repaint(5);
            } 
         } 
   }
   
	/**
	 * Turning the platform background off sets the background to null; repainting happens only
	 * when the flag actually changes.
	 */
	public void setUsePlatformBG(boolean pUsePlatformBG) {
		if (pUsePlatformBG != fUsePlatformBG) {
            fUsePlatformBG = pUsePlatformBG;
            if (fUsePlatformBG)
               setBackground(Decorations.getColor(fBackgroundType));
			else
				setBackground(null);
			repaint(5);
		} 
    }
    
	public void startDrag(DragItem pDragInfo) { 
        fDragInProgress = true;
        fCurrentDrag = pDragInfo;
    }
    
	public void stopDrag() { 
        fDragInProgress = false;
        fCurrentDrag = null;
    }
   
   
   /**
    * If focus has moved since the last paint, the clip is widened to include the old owner's
    * outline area so the repaint covers it. The current owner is then recorded and returned for
    * drawFocusOutline.
    */
   private Component eraseFocusOutline(Graphics pGraphics) {
      Component c = getFocusOwner();
		if (c != fFocus && fFocus != null) {
         Rectangle bounds = MWUtils.getFocusBounds(fFocus);
         if (bounds != null) {
            Rectangle clip = pGraphics.getClipBounds();
            clip = MWUtils.unionRect(clip, bounds, clip);
            pGraphics.setClip(clip.x, clip.y, clip.width, clip.height);
         }
		}
		fFocus = c;
      return c;
   }
   
   /**
    * Draws two nested one-pixel rectangles inside the focus bounds, replacing the clip. For bounds
    * (10,10,50,20), the outer spans pixels 10..59 by 10..29 and the inner spans 11..58 by 11..28.
    * Corners are rounded by 4 when the appearance value is 0.
    */
   private void drawFocusOutline(Graphics pGraphics, Component pFocusOwner) {
      if (pFocusOwner != null) {
         Rectangle bounds = MWUtils.getFocusBounds(pFocusOwner);
         if (bounds != null) {
            pGraphics.setClip(bounds.x, bounds.y, bounds.width, bounds.height);
            pGraphics.setColor(Decorations.getColor(4));
				if (PlatformInfo.getAppearance() == 0) {
					pGraphics.drawRoundRect(bounds.x, bounds.y, 
                        bounds.width-1, bounds.height-1,4,4);
					pGraphics.drawRoundRect(bounds.x + 1, bounds.y + 1, 
                        bounds.width-3, bounds.height-3,4,4);
				} else {
					pGraphics.drawRect(bounds.x, bounds.y, 
                        bounds.width-1, bounds.height-1);
					pGraphics.drawRect(bounds.x+1, bounds.y+1, 
                        bounds.width-3, bounds.height-3);
				}
         }
      } 
   }
	
	public void paint(Graphics pGraphics) {
        // The erase step runs before super.paint so the widened clip lets children repaint over
        // the old outline.
        Component focusOwner = eraseFocusOutline(pGraphics);
      if (isFrameActive()) {
        if (focusOwner != this) {
            fUnixFocus = focusOwner;
            if (focusOwner != null) {
                // if the grandparent of the focus owner is a text view
                // without focus, give the focus back and notify it
                Component p = focusOwner.getParent();
                // Goes to the grandparent; only a grandparent MWTextView without focus triggers
                // the refocus and the synthetic FOCUS_GAINED below.
                if (p != null)
                   p = p.getParent();
                if (p != null && p instanceof MWTextView && !((MWTextView) p).hasFocus()) {
                    focusOwner.requestFocus();
                    focusOwner.dispatchEvent(new FocusEvent(p, FocusEvent.FOCUS_GAINED));
                }
            }
        }
        if ((PlatformInfo.getAppearance() == 2) &&
		    (focusOwner == this) && (fUnixFocus != null)) {
            fUnixFocus.requestFocus();
        }
      }
        super.paint(pGraphics);
        // The outline is drawn after the children so it lies on top, and it is skipped for an
        // MWButton whose behavior is 1.
        if (!(focusOwner instanceof MWButton) ||
			(((MWButton)focusOwner).getBehavior() != 1))
		drawFocusOutline(pGraphics, focusOwner);
	}
   
	public void update(Graphics pGraphics) {
		Component wantPaint = null;
		Rectangle paintBounds = null;
      
      // check for and return if window not showing.
      if (isShowing() == false) {
         return;
      }
      // if a floater is drawn over the dirty area get special behavior
		if (getLayout() instanceof MWBorderLayout) {
			MWBorderLayout border = (MWBorderLayout)getLayout();
			if (border.getFloaterCount() > 0) {
            // The clip is translated into the covering floater's coordinates. Because wantPaint is
            // then non-null, the focus-owner search below is skipped and the floater alone is
            // updated.
            paintBounds = pGraphics.getClipBounds();
            wantPaint = border.getFloaterContainingRect(paintBounds);
            if (wantPaint != null) {
                Rectangle r = wantPaint.getBounds();
                paintBounds.translate(-r.x, -r.y);
            }
         }
		}
      
      // if no special floater behavior, go on to check if we want a
      // partial update
		if (wantPaint == null) {
            // The partial-update candidate is the focus owner, discarded if it is the frame itself
            // or not showing.
            wantPaint = getFocusOwner();

            if ((wantPaint != null) &&
			    ((wantPaint == this) || (!wantPaint.isShowing()))) {
               wantPaint = null;
            }
            	// if the focus owner is within a scroll pane, use the scroll pane.
            if (wantPaint != null) {
               Component c = wantPaint.getParent();
               while (c!=null && c!=this) {
                 if (c instanceof MWScrollPanel) {
                   wantPaint = c;
                   break;
                 }
                 c = c.getParent();
               }
            }

		    if (wantPaint != null) {
                // Check to see if we can safely do a partial update
		        if (paintBounds == null)
                paintBounds = pGraphics.getClipBounds();
                try {
                // The dirty area is mapped into the target's coordinates and must lie inside its
                // visible aperture; otherwise the whole frame is painted. A mapping failure skips
                // painting entirely.
                paintBounds = MWUtils.mapFromComponentToComponent(paintBounds, this, wantPaint);
				if (!MWUtils.contains(calculateAperture(wantPaint), paintBounds))
                   wantPaint = null;
                } catch (Exception e) {
					return;
                }
		    }
		}
      
        if (wantPaint == null) {
			// repaint the whole frame, hiding any drag image meanwhile
         if (fDragInProgress)
            fCurrentDrag.setDragVisible(false);
         // A full repaint hides the drag image first so it is not painted into the frame, then
         // shows it again.
         paint(pGraphics);
         if (fDragInProgress)
            fCurrentDrag.setDragVisible(true);
         return;
      } 
      // The target updates through its own Graphics clipped to paintBounds, while the focus
      // outline is erased and redrawn on the frame's Graphics. If the target has no Graphics,
      // nothing is painted.
      Graphics g = wantPaint.getGraphics();
      if (g != null) {
         g.setClip(paintBounds);
         Component focusOwner = eraseFocusOutline(pGraphics);
         wantPaint.update(g);
         drawFocusOutline(pGraphics, focusOwner);
         g.dispose();
      }
	}
   
	/**
	 * Starts with the component's own rectangle at the origin and intersects it with each
	 * ancestor's bounds in the component's coordinates. For example, a 200-wide child at x = -50
	 * in a 100-wide parent ends with x 50, width 100. Ancestors that already contain the aperture
	 * leave it unchanged.
	 */
	private static Rectangle calculateAperture(Component pComponent) {
		Rectangle aperture = null;
		Dimension size = pComponent.getSize();
		aperture = new Rectangle(0, 0, size.width, size.height);
		Component scan = pComponent.getParent();
		while (scan != null) {

				// bounds of the ancestor in the coordinates of pComponent

			Rectangle r = MWUtils.boundsInOtherComponent(scan,
														 pComponent);
			if ((r.x > aperture.x) ||
			    (r.y > aperture.y) ||
				((r.x + r.width) < (aperture.x + aperture.width)) ||
				((r.y + r.height) < (aperture.y + aperture.height))) {
				aperture = aperture.intersection(r);
			}
			scan = scan.getParent();
		}
		return aperture;
	}
	
	public void toFront() {
        if (PlatformInfo.isMacintosh()) {
		// On the Mac, a minimized frame is restored by reflectively calling setState with
		// Frame.NORMAL, and any reflective failure returns quietly. Otherwise a WindowEvent with
		// id 204 is posted to the system queue instead of calling Frame.toFront.
		if (isMinimized()) {
                Field field;
                Method method;
                Class argTypes[] = {Integer.TYPE};
                
		try {
			 field =
                            (frameClass != null ? frameClass :
                            (frameClass = classForName("java.awt.Frame")))
                            .getField("NORMAL");
			 method =
                            (frameClass != null ? frameClass :
                            (frameClass = classForName("java.awt.Frame")))
							.getMethod("setState", argTypes);
				if (method == null)
                                   return;

					method.invoke(this, new Object[] {field.get(null)});
			} catch (Exception e) {
						 return;
			}

		} else {
			java.awt.event.WindowEvent evt 
				= new
				WindowEvent(this,
							204);
			Toolkit.getDefaultToolkit().
				getSystemEventQueue().postEvent(evt);
			}
		} else {
            // Elsewhere the frame is un-minimized through the native helper before being raised.
            if (isMinimized())
                setMinimized(false);
            super.toFront();
        }
    }

	/**
	 * Window state queries and changes are delegated to NativeJava.
	 */
	public boolean isMinimized() { 
                return NativeJava.isMinimized(this);
	}
	
	public void setMinimized(boolean pMinimized) {
                NativeJava.setMinimized(this, pMinimized);
	}
	
	public boolean isMaximized() { 
                return NativeJava.isMaximized(this);
	}
	
	public void setMaximized(boolean pMaximized) { 
                NativeJava.setMaximized(this, pMaximized);
	}
	
    /**
     * Restored size and location, as opposed to current geometry, are delegated to NativeJava.
     */
    public Dimension getRestoredSize() { 
        return NativeJava.getRestoredSize(this);
    }
    
    public void setRestoredSize(Dimension pSize) {
        NativeJava.setRestoredSize(this, pSize); 
	}
    
	public void setRestoredSize(int pWidth, int pHeight) { 
        NativeJava.setRestoredSize(this, pWidth, pHeight); 
    }
    
    public Point getRestoredLocation() {
        return NativeJava.getRestoredLocation(this);
    }
    
    public void setRestoredLocation(Point pLocation) {
        NativeJava.setRestoredLocation(this, pLocation);
    }
    
    public void setRestoredLocation(int pX, int pY) {
        NativeJava.setRestoredLocation(this, pX, pY); 
    }
   
   /**
   **  Makes getBounds() report the given rectangle instead of the
   **  real bounds until this is called again with null.
   */
   public void falsifyBounds(Rectangle pRect) {
      fBogusBounds = pRect;
   }
   
   public Rectangle getBounds() {
      // Any caller of getBounds, including appearanceChanged here, sees the falsified rectangle
      // while one is set.
      return fBogusBounds != null ? fBogusBounds : super.getBounds();
   }
   
   
  
}
