package com.mathworks.mwt;

import com.mathworks.mwt.dialog.MWDialog;
import com.mathworks.mwt.table.Table;
import com.mathworks.util.NativeJava;
import com.mathworks.util.PlatformInfo;
import com.mathworks.util.QueueEvent;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.Window;

/**
 * MWUtils is a class that encapsulates many miscellaneous
 * utility routines used by various components.
 */

public class MWUtils {
    public static final int FOCUS_EXTENT= 2;

    private static Thread sAWTEventQueueThread= null;

    //-----------------------------------------------------------------------
    // MWUtilsEvent - a simple QueueEvent subclass we use to determine
    //   who is the AWTEventQueue thread
    //-----------------------------------------------------------------------

    private static class MWUtilsEvent extends QueueEvent {

        public MWUtilsEvent() {
        }

        public void dispatch() {
            sAWTEventQueueThread= Thread.currentThread();
        }
    }

    private MWUtils() {
    }
    
    static {
        QueueEvent.postQueueEvent(new MWUtilsEvent());
    }
    
    public static boolean isAWTEventQueueThread() {
        if (sAWTEventQueueThread != Thread.currentThread()) 
            return false;
        else
            return true;
    }

    /**
     * Null if the component has no Window ancestor; otherwise the rectangle is in that window's
     * coordinates.
     */
    public static Rectangle boundsInTopLevelWindow(Component component) {
        return boundsInOtherComponent(component, getTopLevelWindow(component));
    }

    /**
     * Both components must be showing, because getLocationOnScreen throws
     * IllegalComponentStateException otherwise.
     */
    public static Rectangle boundsInOtherComponent(Component component, Component base) {
        Dimension size= component.getSize();
        Rectangle r= new Rectangle(0, 0, size.width, size.height);
        mapFromComponentToComponent(r, component, base);
        return r;
    }    

    /**
     * The component itself counts, so a Window is returned unchanged. Returns null when no Window
     * is found before the parent chain ends.
     */
    public static Window getTopLevelWindow(Component component) {
        Component checkMe= component;
        while ((checkMe != null) && !(checkMe instanceof Window))
            checkMe= checkMe.getParent();
        return (Window)checkMe;
    }

    /**
     * Stops at the nearest MWFrame, MWDialog or MWFrameProxy, which may be the component itself.
     * Returns false when none is found.
     */
    public static boolean isParentFrameActive(Component component) {
        Component parent = component;
        boolean mwFrame = false;
        while (parent != null) {
            if (parent instanceof MWFrame) {
                mwFrame = ((MWFrame)parent).isFrameActive();
                parent = null;
            } else if (parent instanceof MWDialog) {
                mwFrame = ((MWDialog)parent).isFrameActive();
                parent = null;
            } else if (parent instanceof MWFrameProxy) {
                mwFrame = ((MWFrameProxy)parent).isFrameActive();
                parent = null;
            } else {
                parent = parent.getParent();
            }
        }
        return mwFrame;
    }
    
    /**
     * The search starts at the parent, so the component itself is never returned even if it is a
     * MWFocusChain. Null in gives null out.
     */
    public static MWFocusChain getNextFocusLink(Component component) {
        if (component != null) {
            Component parent= component.getParent();
            while ((parent != null) && !(parent instanceof MWFocusChain))
	            parent= parent.getParent();
            component= parent;
        }
        return (MWFocusChain)component;
    }

    /**
     * Map a point relative to a component to screen coordinates.
     */

    public static Point mapFromComponentToScreen(Point p, Component c) {
        Point loc= c.getLocationOnScreen();
        p.translate(loc.x, loc.y);
        return p;
    }

    /**
     * Map a point on the screen to coordinates relative to a component.
     */

    public static Point mapFromScreenToComponent(Point p, Component c) {
        Point loc= c.getLocationOnScreen();
        p.translate(-loc.x, -loc.y);
        return p;
    }

    /**
     * Map a rectangle relative to a component to screen coordinates.
     */

    public static Rectangle mapFromComponentToScreen(Rectangle r, Component c) {
        Point loc= c.getLocationOnScreen();
        r.translate(loc.x, loc.y);
        return r;
    }

    /**
     * Map a rectangle on the screen to coordinates relative to a component.
     */

    public static Rectangle mapFromScreenToComponent(Rectangle r, Component c) {
        Point loc= c.getLocationOnScreen();
        r.translate(-loc.x, -loc.y);
        return r;
    }

    /**
     * Map a point relative to one component to coordinates relative to another.
     */

    public static Point mapFromComponentToComponent(Point p, Component c1, Component c2) {
        // Going through screen coordinates lets c1 and c2 sit in different windows.
        mapFromComponentToScreen(p, c1);
        mapFromScreenToComponent(p, c2);
        return p;
    }

    /**
     * Map a rectangle relative to one component to coordinates relative to another.
     */

    public static Rectangle mapFromComponentToComponent(Rectangle r, Component c1, Component c2) {
        mapFromComponentToScreen(r, c1);
        mapFromScreenToComponent(r, c2);
        return r;
    }

    /**
     * Return true if the first rectangle contains the second.
     */

    public static boolean contains(Rectangle r1, Rectangle r2) {
        if (contains(r1, r2.x, r2.y) && contains(r1, r2.x + r2.width, r2.y + r2.height))
            return true;
        else
            return false;
    }

    /**
     * Return true if the rectangle contains the point.
     */

    public static boolean contains(Rectangle r, Point p) {
        return contains(r, p.x, p.y);
    }

    /**
     * Return true if the rectangle contains the x,y location.
     */

    public static boolean contains(Rectangle r, int x, int y) {
        if (x >= r.x && x - r.x <= r.width && y >= r.y && y - r.y <= r.height)
            return true;
        else
            return false;
    }

    /**
     * Set r3 to the union of r1 and r2.
     * If r3 is null, then allocate a new Rectangle for r3.
     */

    public static Rectangle unionRect(Rectangle r1, Rectangle r2, Rectangle r3) {
        if (r3 == null)
            r3= new Rectangle();
        int minx= r2.x < r1.x ? r2.x : r1.x;
        int max= r1.x + r1.width;
        int max2= r2.x + r2.width;
        r3.width= max2 > max ? max2 - minx : max - minx;
        r3.x= minx;
        int miny= r2.y < r1.y ? r2.y : r1.y;
        max= r1.y + r1.height;
        max2= r2.y + r2.height;
        r3.height= max2 > max ? max2 - miny : max - miny;
        r3.y= miny;
        return r3;
    }

    /**
     * Computes the focus bounds of a component (or of its enclosing text
     * component) in top level window coordinates, expanded by FOCUS_EXTENT.
     * Returns null if no focus border is drawn around the full bounds.
     */

    public static Rectangle getFocusBounds(Component component) {
        Rectangle bounds= null;
        boolean useFullBounds= false;
        if (component != null) {
			// Draw focus around the entire tree view and listboxes
			// instead of just the focused item.
        	if (PlatformInfo.getAppearance() == 0) {
	    		// Listboxes and tree views get the border around the whole control, not the
	    		// focused item.
	    		if (component instanceof MWListbox || component instanceof MWTreeView) {
	    			useFullBounds= true;
	    		} else {
			    	// Get our outer MWComponent
			    	component= component.getParent();
			    	while (component != null) {
			    		if (component instanceof MWTextField) {
	            			Component parent= component.getParent();
	            			if (parent != null &&
	            				(parent instanceof MWCombobox || 
	            				parent instanceof MWComboSpinnerInt ||
	            				parent instanceof Table)) {
	            				// comboboxes have their own borders
	    	        			break;
	            			} else {
		    	        		//if text field is going to get focus, then draw the focus around
		    	        		//the whole textfield
	            				useFullBounds= true;
	            			}
	            			break;
		    			} else if (component instanceof MWTextArea) {
	    	        		//if text area is going to get focus, then draw the focus around
	    	        		//the whole text area
						    if (MWTextArea.class.equals(component.getClass())) {
						    	useFullBounds= true;
						    }
			    			break;
			    		}
			    		component= component.getParent();
			    	}	    		
	    		}
        	} else if(PlatformInfo.getAppearance() == 2) {
        		if (useFullBounds == false) {
	    			if (component instanceof MWButton || component instanceof MWCheckbox) {
	    				// buttons and checkboxes get the focus around their full bounds
	    				useFullBounds= true;
	    			} else if (component instanceof Table) {
	    				if (component instanceof MWListbox || component instanceof MWTreeView) {
	    					useFullBounds= true;
	    					// no focus border inside a frame proxy
	    					for (Component parent= component.getParent(); parent != null; parent= parent.getParent()) {
	    						if (parent instanceof MWFrameProxy) {
	    							Dimension size= parent.getSize();
	    							Dimension proxySize= parent.getSize();
	    							if (size.width == proxySize.width && size.height == proxySize.height) {
	    								useFullBounds= false;
	    							}
	    							break;
	    						}
	    					}
	    				} else {
	    					// tables don't get a focus border
	    					useFullBounds= false;
	    				}
                    } else {
                        // for the remaining components, handle in two ways
                        // If the parent component is a combo then draw
                        // around the combo box
                        // Else we need to test if a textfield is the focus
                        // component

                        //Get the Parent of the focused component
                        component= component.getParent();
                        while (component != null) {
                            // Test for a MWTextField owner (handle a combo)
                            if (component instanceof MWTextField) {
                                // Turn on full bounds unless the parent is
                                // a table; use the parent if it is a combo or spinner
                                useFullBounds= true;
                                // A text field inside a combo or spinner takes the outer control's
                                // bounds. Inside a Table it gets no border.
                                Component parent= component.getParent();
                                if (parent != null) {
                                    if (parent instanceof MWCombobox ||
                                        parent instanceof MWComboSpinnerInt) {
                                        component= parent;
                                    } else if (parent instanceof Table) {
                                        // parent is a table - draw cell border
                                        useFullBounds= false;
                                    }
                                }
                                break;

                                // Test for a MWTextArea owner
                            } else if (component instanceof MWTextArea) {
                                if (MWTextArea.class.equals(component.getClass())) {
                                    useFullBounds= true;
                                }
                                break;
                            }
                            component= component.getParent();
                        }
                    }
	    		}
            }
            if (useFullBounds == true) {
	    		// Any exception here, such as a component that is not showing, leaves bounds null.
	    		try {
	    			bounds= boundsInTopLevelWindow(component);
	    			// Grows the rectangle by FOCUS_EXTENT on every side. For example,
	    			// (10,10,50,20) becomes (8,8,54,24).
	    			bounds.x-= FOCUS_EXTENT;
	            	bounds.y-= FOCUS_EXTENT;
	                bounds.width+= (FOCUS_EXTENT * 2);
	    			bounds.height+= (FOCUS_EXTENT * 2);
	    		} catch (Exception ex) {}
    		}
        }         
        return bounds; 
    }

    public static int hWndFromComponent(Component component) {
        return NativeJava.hWndFromComponent(component);
    }
    
    /**
     * Convenience function that shortens a string down to fit a certain width.
     * Characters are removed from the end and "..." is appended. If even
     * "..." does not fit, an empty string is returned.
     */
    public static String shortenString(String inString, FontMetrics fM, int wantedLen) {
    	String 	ret; 
    	int ellipsisLen = 0;
    	int width=0;
    	
		ellipsisLen = (fM != null ? fM.stringWidth("...") : 0);
		//width of the string
    	width = ((fM == null || inString == null) ?  0 : fM.stringWidth(inString));
    	// If fM is null the width is taken as 0, so the string is returned unchanged whenever
    	// wantedLen is positive.
    	if (width < wantedLen) {
    		//the string fits as it is
    		ret = inString ; 
    	} else if (ellipsisLen > wantedLen) {
    		//not enough room for "..."
    		ret = "";
    	} else {
    		//cut off the end of the string and append "..."
	    	String myString = new String(inString);
			// Drops one character per pass until text plus "..." fits. For example, wantedLen 40
			// with an ellipsis width of 12 keeps trimming until the text is 28 or narrower.
			while ((width + ellipsisLen) > wantedLen) {
				myString = myString.substring(0, myString.length() - 1);
				width = fM.stringWidth(myString);
			}
			ret = new StringBuffer(String.valueOf(myString)).append("...").toString();
    	}
    	return ret;
    }
    
    /**
     * A null label throws. Text after the last tab is dropped, and every '&' is removed, not just
     * the first one.
     */
    public static String stripMenuItemLabel(String label) {
		// strip out keystroke (stuff after a tab)
		int tabIndex= label.lastIndexOf("\t");
		if (tabIndex != -1) 
			label= stripChar(label.substring(0,tabIndex), '&');
		else
			label= stripChar(label, '&');
		return label;
    }
    
    private static String stripChar(String label, char c) {
    	// If c is absent, the same String instance is returned.
    	if (label.indexOf(c) != -1) {
	    	int labelLen= label.length();
	    	StringBuffer strip= new StringBuffer(labelLen);
	    	for (int i=0; i< labelLen; i++) {
	    		char ch= label.charAt(i);
	    		if (ch != c)
	    			strip.append(ch);
	    	}
	    	label= strip.toString();
    	}	
    	return label;
    }

	public static Point placeOnScreen(Point pt, Dimension size) {
		return placeOnScreen(pt.x, pt.y, size);
	}

	/**
	 * Only the default toolkit screen size is used, and the given point is never modified.
	 */
	public static Point placeOnScreen(int x, int y, Dimension size) {
		// Modify the origin of a window (x, y) so that it will fit on the primary monitor 

		Point result= new Point();
		result.x= x;
		result.y= y;

		Toolkit toolkit = Toolkit.getDefaultToolkit();
		Dimension screenSize = toolkit.getScreenSize();
		if (result.x < 0) {
			// A negative origin snaps to 10, while an overflowing window is pulled back with a
			// margin of 8. For example, with screen width 1024, x=900 and width 300, x becomes
			// 716.
			result.x = 10;	
		} else if (result.x + size.width > screenSize.width) {
			result.x= screenSize.width - size.width - 8;	
			if (result.x < 0) 
				result.x = 10;	
		}
		
		if (result.y < 0) {
			result.y= 10;	
		} else if (result.y + size.height > screenSize.height) {
			// The bottom margin is 30. A window taller than the screen falls back to y=10.
			result.y= screenSize.height - size.height - 30;	
			if (result.y < 0) 
				result.y= 10;	
		}
		return result;
	}

    /**
     * On the Macintosh, brings this application to the front even when another application is
     * active (called when a frame is shown). Elsewhere the window system does this by itself.
     */
    public static void macActivateIgnoringOtherApps() {
        if (PlatformInfo.isMacintosh() && java.awt.Desktop.isDesktopSupported()
                && java.awt.Desktop.getDesktop().isSupported(java.awt.Desktop.Action.APP_REQUEST_FOREGROUND)) {
            java.awt.Desktop.getDesktop().requestForeground(true);
        }
    }
}
