/*
 * Builds a card panel whose cards are chosen through a strip of tabs docked to one edge, with an
 * optional scrollbar beside the strip and a draggable divider between them. The strip, divider and
 * scrollbar sit in a hand-laid-out inner panel, which sits in a BorderLayout wrapper with a spacer
 * on each side, and the wrapper is docked to the edge matching the orientation. After each card
 * change (add, remove, select, show, rename), syncTabsToPanels rewrites the tab labels from the
 * panel names and marks the selected tab. Picking a tab flows back through TabHandler to
 * selectPanel. Focus events go on along the focus chain unless a Ctrl+Page or Ctrl+Tab combination
 * moves the selection.
 */
package com.mathworks.mwt;

import com.mathworks.mwt.decorations.Decorations;
import com.mathworks.util.PlatformInfo;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.FocusEvent;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;

public class MWTabPanel extends MWCardPanel implements MWFocusChain {
	// orientation constants
	public static final int TOP = 1;
	public static final int LEFT = 2;
	public static final int BOTTOM = 3;
	public static final int RIGHT = 4;

	// style constants
	public static final int DIALOG = 0;
	public static final int DOCUMENT = 1;
	public static final int DOCUMENT_OVERLAP = 2;
	
	private MWTab fTabs;
	private Spacer fLeftSpacer;
	private Spacer fRightSpacer;
	private MWPanel fTabScrollSpacer;
	private TabScrollPanel fTabScroll;

	/**
	 * Presses on the tab panel itself are passed on to the tab strip when they land inside the
	 * strip's rectangle, expressed in this panel's coordinates.
	 */
	private static class MouseHandler extends MouseAdapter {
        private MWTabPanel tabPanel;
		public void mousePressed(MouseEvent mouseEvent) {
			Component comp = this.tabPanel.fTabs.getParent();
			Point position = this.tabPanel.fTabs.getLocation();
			Dimension bounds = this.tabPanel.fTabs.getSize();
			// The strip's location is relative to its own parent, so each ancestor's offset below
			// the MWTabPanel is added; e.g. strip at (0,0) in a scroll panel at (5,0) in a wrapper
			// at (0,0) gives (5,0).
			while( comp != null && !(comp instanceof MWTabPanel) ) {
				position.x += comp.getLocation().x;
				position.y += comp.getLocation().y;
				comp = comp.getParent();
			}

			if( new Rectangle( position.x, position.y, bounds.width, bounds.height ).contains( mouseEvent.getPoint() ) ) {
				// mouse press happened in the tabs' area
				mouseEvent.translatePoint( -position.x, -position.y );
				this.tabPanel.fTabs.dispatchEvent( mouseEvent );
				mouseEvent.translatePoint( position.x, position.y );
			}
		}
		MouseHandler( MWTabPanel tabPanel) {
		    this.tabPanel = tabPanel;
			this.tabPanel = tabPanel;
		}
	}

	private class TabHandler implements ItemListener {
		public void itemStateChanged( ItemEvent e ) {
		// selectPanel calls syncTabsToPanels, which selects this same tab again, so the tab and
		// the shown card stay matched.
		selectPanel( fTabs.getSelectedIndex() );
		}
		TabHandler() { }
	}
	
	/**
	 * A panel containing the MWTab and a MWScrollbar.
	 * The scrollbar will use the whole height of the panel.
	 */
	private static class TabScrollPanel extends MWPanel {
		private MWTabPanel tabPanel;
		private MWTab fTabs;
		private MWScrollbar fScrollbar;
		private ScrollbarDivider fDivider;
		
		/**
		 * Width in pixels given to the scrollbar; -1 until the first doLayout sets it to half the
		 * panel width.
		 */
		private int fRightSize;
		/**
		 * Panel size at the last layout; null until the first layout, then used to rescale
		 * fRightSize when the panel is resized.
		 */
		private Dimension fCachedSize;
		
		TabScrollPanel( MWTabPanel tabPanel) {
		    this.tabPanel = tabPanel;
			this.tabPanel = tabPanel;
			setOpaque( false );
			setLayout( null );
			fRightSize = -1;
			fCachedSize = null;
			
			fTabs = new MWTab();
			fScrollbar = new MWScrollbar( 1 );
			fDivider = new ScrollbarDivider( tabPanel );
			
			add( fTabs );
			add( fScrollbar );
			add( fDivider );
		}
		
		MWTab getTabs() {
			return fTabs;
		}
		
		MWScrollbar getScrollbar() {
			return fScrollbar;
		}
		
		void setHasScrollbar( boolean val ) {
			fDivider.setVisible( val );
			fScrollbar.setVisible( val );
		}
		
		/**
		 * Clamps the requested width to between twice the height and the width minus 5; e.g. 20
		 * high and 300 wide gives 40..295. If width minus 5 is below twice the height, the lower
		 * bound wins because it is tested first.
		 */
		void setRightSize( int size ) {
			int minRight = getSize().height * 2;
      		int maxRight = getSize().width - 5;

      		if( size < minRight )
				fRightSize = minRight;
			else if( size > maxRight )
				fRightSize = maxRight;
			else
				fRightSize = size;
		}
		
		/**
		 * Widths of the visible children are summed and the height is the tallest of them, so
		 * hidden divider and scrollbar take no room.
		 */
		public Dimension getPreferredSize() {
      		Dimension pSize;
      		int width, height;

      		width = 0;
      		height = 0;

      		if( fTabs.isVisible() ) {
				pSize = fTabs.getPreferredSize();
				height = Math.max( height, pSize.height );
				width += pSize.width;
      		}

      		if( fDivider.isVisible() ) {
				pSize = fDivider.getPreferredSize();
				height = Math.max( height, pSize.height );
				width += pSize.width;
      		}

      		if( fScrollbar.isVisible() ) {
				pSize = fScrollbar.getPreferredSize();
				height = Math.max( height, pSize.height );
				width += pSize.width;
      		}

      		return new Dimension( width, height );
    	}
    	
    	/**
    	 * Lays out from the right edge: the scrollbar gets fRightSize, the divider its preferred
    	 * width to its left, and the tab strip whatever remains from x = 0.
    	 */
    	public void doLayout() {
      		int minRight, maxRight, leftSize;
      		Dimension pSize;
      		Dimension size = getSize();

      		leftSize = size.width;
      		minRight = size.height * 2;
      		maxRight = size.width - 5;

      		if( fCachedSize == null ) {
				// first time, set right area to half of the component
				fCachedSize = getSize();
				fRightSize = fCachedSize.width / 2;
			} else if( !fCachedSize.equals( size ) ) {
				// chosen right size must be adjusted accordingly
				fRightSize = ( fCachedSize.width != 0 ) ? ( size.width * fRightSize / fCachedSize.width ) : 0;
				fCachedSize = size;
			}

			// Clamped again here because the proportional scaling or the first half-width value
			// can fall outside the range setRightSize enforces.
			if( fRightSize < minRight )
				fRightSize = minRight;
			else if( fRightSize > maxRight )
				fRightSize = maxRight;

			// determine what to do with the scrollbar
			if( fScrollbar.isVisible() ) {
				leftSize -= fRightSize;
				fScrollbar.setBounds( leftSize, 0, fRightSize, size.height );
			}

			// determine what to do with the divider
			if( fDivider.isVisible() ) {
				pSize = fDivider.getPreferredSize();
				leftSize -= pSize.width;
				fDivider.setBounds( leftSize, 0, pSize.width, size.height );
			}

			// adjust tab panel - give it always all size
			if( fTabs.isVisible() ) {
				fTabs.setBounds( 0, 0, leftSize, size.height );
			}
		}
	}
	
	/**
	 * A bevelled handle, preferred 5 by 5, whose drags set the scrollbar's width; it expects its
	 * parent to be a TabScrollPanel, as mouseDragged casts to that type.
	 */
	private static class ScrollbarDivider extends MWCanvas implements MouseMotionListener, MouseListener {
		private MWTabPanel tabPanel;
		private Point fOffset;
		
		ScrollbarDivider( MWTabPanel tabPanel) {
			super();
			this.tabPanel = tabPanel;

			addMouseMotionListener( this );
			addMouseListener( this );
  
			setCursor( Cursor.getPredefinedCursor( Cursor.W_RESIZE_CURSOR ) );
		}
		
		public void paint( Graphics g ) {
			Rectangle bounds = getBounds();

			// getBounds is in the parent's coordinates, so the origin is reset to paint the bevel
			// over this component's own area.
			bounds.x = 0;
			bounds.y = 0;
			Decorations.drawButtonBevel( g, bounds, false, false, true );
		}
		
		public Dimension getPreferredSize() {
      		return new Dimension( 5, 5 );
    	}
		
		public void mousePressed( MouseEvent e ) {
      		// Gets rid of "(anchor of) width of divider" offset...
      		fOffset = e.getPoint();
    	}
    	
    	public void mouseDragged( MouseEvent e ) {
      		TabScrollPanel tabScroll = (TabScrollPanel)getParent();

      		Point pMouse = e.getPoint();
      		Point pDivider = getLocation();
      		Dimension sDivider = getSize();
      		Dimension sTabScroll = tabScroll.getSize();
      		boolean visible = tabScroll.isVisible();

      			{
				// New right size is the panel width minus the divider's right edge after moving it
				// by the drag; e.g. panel 300 wide, divider at 150 and 5 wide, grabbed at x 2 and
				// dragged to x 12: 300 - (12 + 150 - 2 + 5) = 135, then clamped by setRightSize.
				tabScroll.setRightSize( sTabScroll.width - (pMouse.x + pDivider.x - fOffset.x + sDivider.width) );
				// The panel is hidden only around the relayout and shown again only if it was
				// visible before, so a hidden panel stays hidden.
				if( visible ) tabScroll.setVisible( false );
				tabScroll.doLayout();

				if( visible ) tabScroll.setVisible( true );
      		}
    	}
    	
    	public void mouseReleased( MouseEvent e ) { }
    	public void mouseClicked( MouseEvent e ) { }
    	public void mouseEntered( MouseEvent e ) { }
    	public void mouseExited( MouseEvent e ) { }
    	public void mouseMoved( MouseEvent e ) { }
	}

	/*
	 * Used by this class to aid spacing of the tabs and fill area to
	 * complete the bottom edge of the tab panel.
	 */
	private static class Spacer extends MWCanvas {
		private MWTabPanel tabPanel;
		/**
		 * Whether paint draws the black edge line; addPanel and removePanel switch it on the right
		 * spacer.
		 */
		private boolean fDrawEdge;
		/**
		 * Panel whose style and orientation decide whether and where the edge line is drawn.
		 */
		private MWTabPanel fOwner;
		Spacer( MWTabPanel tabPanel, MWTabPanel fTabPanel, int width, int height ) {
		    super( width, height );
		    this.tabPanel = tabPanel;
			this.tabPanel = tabPanel;
			fOwner = fTabPanel;
			fDrawEdge = true;
		}
		
		void setDrawEdge( boolean edge ) {
      		fDrawEdge = edge;
      		// Requests a repaint within 5 milliseconds so the edge change shows.
      		repaint( 5 );
    	}
    	
    	public void paint( Graphics gc ) {
      		super.paint( gc );

      		// Only document styles draw the line, one pixel on the side facing the cards: bottom
      		// for TOP, right for LEFT, top for BOTTOM, left for RIGHT.
      		if( (fOwner.getStyle() != DIALOG) && fDrawEdge ) {
				int width = getSize().width;
				int height = getSize().height;

				gc.setColor( Color.black );
				switch( fOwner.getOrientation() ) {
				case TOP:
					gc.drawLine( 0, height-1, width-1, height-1 );
					break;
				case LEFT:
					gc.drawLine( width-1, 0, width-1, height-1 );
					break;
				case BOTTOM:
					gc.drawLine( 0, 0, width-1, 0 );
					break;
				case RIGHT:
					gc.drawLine( 0, 0, 0, height-1 );
					break;
				default:
				}
      		}
    	}
	}
	
	/**
	 * Creates a tab panel.
	 *
	 * @param orientation Valid constants for MWTabs for this field are
	 *                    TOP, LEFT, RIGHT, and BOTTOM
	 * @param style     Valid constants for MWTabs for this param
	 * <UL>
	 *    <LI> DIALOG -- used outside the context of a document,
	 *         i.e. looks like Property Dialogs, etc.</LI>
	 *    <LI> DOCUMENT -- attached to the edge of the document area</LI>
	 * </UL>
	 * @see com.mathworks.mwt.MWCardPanel
	 * @see com.mathworks.mwt.MWTab
	 */
	public MWTabPanel( int orientation, int style, boolean hasScrollbar ) {
		super();

		// Both spacers start 0 wide and 5 high; their widths are the left and right gaps set
		// later.
		fTabScroll = new TabScrollPanel( this );
		fRightSpacer = new Spacer( this, this, 0, 5 );
		fLeftSpacer = new Spacer( this, this, 0, 5 );
		fTabScrollSpacer = new MWPanel( new BorderLayout() );
		fTabScrollSpacer.setOpaque( false );

		fTabScrollSpacer.add( fTabScroll, BorderLayout.CENTER );
		fTabScrollSpacer.add( fRightSpacer, BorderLayout.EAST );
		fTabScrollSpacer.add( fLeftSpacer, BorderLayout.WEST );

		// The strip is created and owned by the scroll panel; this field keeps a direct reference
		// for delegation.
		fTabs = fTabScroll.getTabs();
		fTabs.addItemListener( new TabHandler() );

		// Calls the base class versions directly, since this class overrides setStyle with a
		// different meaning.
		super.setStyle( 2 );
		super.setLabel( "" );

		// setOrientation is what docks the wrapper into this panel, so until it runs the tabs are
		// not shown.
		setStyle( style );
		setOrientation( orientation );
		setHasScrollbar( hasScrollbar );

		// Dialog style has no right gap; the other styles leave 16 pixels.
		if( style == DIALOG )
	  		setRightGap( 0 );
		else
	  		setRightGap( 16 );

		addMouseListener( new MouseHandler( this ) );
	}
	
	/**
	 * Field initializers run right after super() returns, so setStyle inside the constructor
	 * already sees true here.
	 */
	private boolean fShowBevel = true;
    private transient ItemListener fItemListener;

    public MWTabPanel( int orientation, int style ) {
		this( orientation, style, false );
    }
    
	public MWTabPanel( int orientation ) {
		this( orientation, DIALOG );
	}
	
	public MWTabPanel() {
		this( TOP );
	}
	
	public void setEnabled( boolean v ) {
		super.setEnabled( v );
		// The strip is disabled too, so its tabs stop switching cards while the panel is disabled.
		fTabs.setEnabled( v );
	}

	public int getLeftGap() {
      	return fLeftSpacer.getPreferredSize().width;
    }
    
    /**
     * Only the width of the spacer's preferred size changes; the height of 5 is kept.
     */
    public void setLeftGap( int size ) {
      	Dimension dim = fLeftSpacer.getPreferredSize();
      	dim.width = size;
      	fLeftSpacer.setPreferredSize( dim );
    }

    public int getRightGap() {
      return fRightSpacer.getPreferredSize().width;
    }

	public void setRightGap( int size ) {
		Dimension dim = fRightSpacer.getPreferredSize();
      	dim.width = size;
      	fRightSpacer.setPreferredSize( dim );
    }
    
	public void setHasScrollbar( boolean hasScrollbar ) {
   		fTabScroll.setHasScrollbar( hasScrollbar );
	}

	public boolean getHasScrollbar() {
	 	// Reads the scrollbar's visibility, so it reports whatever setHasScrollbar last applied.
	 	return fTabScroll.getScrollbar().isVisible();
	}
	
	public MWScrollbar getScrollbar() {
	  	return fTabScroll.getScrollbar();
	}
	
	/**
	 * Trims tabs from the front until there are no more than panels, then writes each panel name
	 * onto its tab, appending where missing; e.g. 3 tabs and 2 panels drop tab 0 and relabel the
	 * other two.
	 */
	private void syncTabsToPanels() {
	    // strip away extra tabs
	    while( getPanelCount() < fTabs.getItemCount() )
	      fTabs.remove( 0 );

	    // match up tabs to panels
	    for( int i = 0; i < getPanelCount(); ++i ) {
			String v = getPanelName( i );

			if( i >= fTabs.getItemCount() )
		  		fTabs.addItem( v );
			else
		  		fTabs.setItem( v, i );

			// With no selected panel (an index matching none), this loop selects no tab.
			if( i == getSelectedIndex() )
		  		fTabs.select( i );
	    }
	}
	
	public void addTabMouseAndMotionListener( MouseListener mouseListener ) {
	    fTabs.addMouseListener( mouseListener );
		// The listener is added for mouse events in every case, and for motion events only when it
		// also implements MouseMotionListener; removal mirrors this.
		if (mouseListener instanceof MouseMotionListener)
	  		fTabs.addMouseMotionListener( (MouseMotionListener)mouseListener );
	}
	
	public void removeTabMouseAndMotionListener( MouseListener mouseListener ) {
	    fTabs.removeMouseListener( mouseListener );
		if (mouseListener instanceof MouseMotionListener)
	  		fTabs.removeMouseMotionListener( (MouseMotionListener)mouseListener );
	}
	
	public int addPanelNoSelect( String label, Component comp ) {
    	return addPanel( label, comp, true );
    }
    
    public int addPanel( String label, Component comp ) {
    	return addPanel( label, comp, false );
    }
    
    private int addPanel( String label, Component comp, boolean noSelect ) {
		int i;
		if( noSelect )
	  		i = super.addPanelNoSelect( label, comp );
		else
	  		i = super.addPanel( label, comp );

		// paint is 0 when the platform appearance is non-zero, and 1 otherwise.
		int paint = ( ( PlatformInfo.getAppearance() != 0 ) ? 0 : 1 );
    
    	syncTabsToPanels();

		// hide/show any border where the first tab meets the border
		if( ( getPanelCount() == 1 ) && ( paint == 0 ) ) {
	    	// The right spacer's edge is turned off only when the first panel arrives and paint is
	    	// 0.
	    	fRightSpacer.setDrawEdge( false );
		}
		
		return i;
	}
	
	public void removePanel( int index ) {
		super.removePanel( index );
		syncTabsToPanels();
		// Once the last panel is gone, the right spacer draws its edge again.
		if( getPanelCount() == 0 ) fRightSpacer.setDrawEdge( true );
	}
	
	public void selectPanel( int index ) {
	    super.selectPanel( index );
		syncTabsToPanels();
	}
	
	public void showPanel( int index ) {
		super.showPanel( index );
		syncTabsToPanels();
	}
	
	public void setPanelName( String name, int index ) {
		super.setPanelName( name, index );
		syncTabsToPanels();
	}
	public void setPanelNameID( String id, int index ) {
		super.setPanelNameID( id, index );
		syncTabsToPanels();
	}
	
	/**
	 * Determines if tabs wrap or if they can be scrolled off the edge of the tab panel
	 */
	public boolean isScrollable() {
    	return fTabs.isScrollable();
    }
    
    public void setScrollable( boolean v ) {
      	fTabs.setScrollable( v );
    }

	/**
	 * Sets or gets the color of the selected part of the tab
	 * @see com.mathworks.mwt.MWColor
	 * @see com.mathworks.mwt.MWTab
	 */
	public int getSelectedTabColor() {
		return fTabs.getSelectedTabColor();
	}
	public void setSelectedTabColor( int colorId ) {
	    fTabs.setSelectedTabColor( colorId );
	    // The card area gets the same background as the selected tab so they read as one surface.
	    getGroupbox().setBackground( Decorations.getColor( colorId ) );
	}

	public int getStyle() {
		return fTabs.getStyle();
	}
	
	/**
	 * The style goes to the strip, and the groupbox style follows it and the bevel flag: DIALOG
	 * gives 2 or 5, the document styles give 4 or 5. Other values change nothing; getStyle reads
	 * back from the strip.
	 */
	public void setStyle( int style ) {

		switch( style ) {
			case DIALOG:
			fTabs.setStyle( style );
			if( fShowBevel )
				getGroupbox().setStyle( 2 );
			else
				getGroupbox().setStyle( 5 );
			break;

			case DOCUMENT:
			case DOCUMENT_OVERLAP:
	    	fTabs.setStyle( style );
			if( fShowBevel )
				getGroupbox().setStyle( 4 );
			else
				getGroupbox().setStyle( 5 );
			break;

			default:
		}
	}

	public boolean getShowBevel() {
		return fShowBevel;
	}
	
	public void setShowBevel( boolean val ) {
		if( val != fShowBevel ) {
	    	fShowBevel = val;
	    	// Reapplying the current style is how the groupbox picks up the new bevel flag.
	    	setStyle( getStyle() );
		}
	}

	/**
	 * Sets or returns the orientation of the tabs
	 *
	 * @param orientation this parameter should be one of the following
	 * <UL>
	 *   <LI> TOP </LI>
	 *   <LI> LEFT </LI>
	 *   <LI> RIGHT </LI>
	 *   <LI> BOTTOM </LI>
	 * </UL>
	 *
	 * @see com.mathworks.mwt.MWTab
	 */
	public int getOrientation() {
		return fTabs.getOrientation();
	}
	
	public void setOrientation( int orientation ) {
		fTabs.setOrientation( orientation );

		remove( fTabScrollSpacer );
		// Switches on the strip's stored orientation, so the value it accepted decides the
		// docking; the hidden-edge numbers 1..4 equal TOP..RIGHT.
		switch( fTabs.getOrientation() ) {
			case TOP:
			remove( fTabScrollSpacer );
			getGroupbox().setHiddenEdge( 1 );
			add( fTabScrollSpacer, BorderLayout.NORTH );
			break;

			case LEFT:
			remove( fTabScrollSpacer );
			getGroupbox().setHiddenEdge( 2 );
			add( fTabScrollSpacer, BorderLayout.WEST );
			break;

			case BOTTOM:
			getGroupbox().setHiddenEdge( 3 );
			add( fTabScrollSpacer, BorderLayout.SOUTH );
			break;

			case RIGHT:
			getGroupbox().setHiddenEdge( 4 );
			add( fTabScrollSpacer, BorderLayout.EAST );
			break;

			default:
		}
		
		// Revalidates so the wrapper's new BorderLayout position takes effect at once.
		validate();
		repaint();
  	}
  	
  	public void setFont( Font font ) {
    	super.setFont( font );
    	// Passes getFont() rather than the argument, so the strip gets the effective font,
    	// inherited from the parent when font is null.
    	fTabs.setFont( getFont() );
  	}
  	
  	// MWFocusChain interface
	
  	public void focusEvent( FocusEvent fe ) {
	  MWFocusChain focusChain = MWUtils.getNextFocusLink( this );
	  if( focusChain != null ) focusChain.focusEvent( fe );
	}
	
	/**
	 * Only Ctrl or Ctrl+Shift exactly, with more than one panel, moves the selection; any other
	 * key, a null event or a single panel passes the event to the next focus link.
	 */
	public void focusSwitch( KeyEvent ke ) {
	    int newIndex = -1;
		if( ke != null ) {
		  	int keyCode = ke.getKeyCode();
		  	int modifiers = ke.getModifiers();

			// look for key combos we care about - CTRL-PAGE_UP, CTRL-PAGE_DOWN, CTRL-SHIFT-PAGE_UP, CTRL-SHIFT-PAGE_DOWN
		  	if( (modifiers == KeyEvent.CTRL_MASK) || (modifiers == (KeyEvent.CTRL_MASK | KeyEvent.SHIFT_MASK)) )
		  	{
	    		int totalIndicies = getPanelCount();
		    	if( totalIndicies > 1 )
		    	{
			  		//PAGE DOWN   ||   TAB
					if( ( keyCode == KeyEvent.VK_PAGE_DOWN ) || ( keyCode == KeyEvent.VK_TAB && !ke.isShiftDown() ) )
					{
				  		// Wraps forward; e.g. 3 panels with index 2 selected go to 0.
				  		// Ctrl+Shift+Page Down also moves forward, as Shift is only checked for
				  		// Tab.
				  		newIndex = getSelectedIndex() + 1;
						if( newIndex == totalIndicies )
					  		newIndex = 0;
					}
					//PAGE UP   ||   SHIFT-TAB
					else if( ( keyCode == KeyEvent.VK_PAGE_UP ) || ( keyCode == KeyEvent.VK_TAB && ke.isShiftDown() ) )
					{
				  		// Wraps backward; from index 0, or from -1 when nothing is selected, this
				  		// lands on the last panel.
				  		newIndex = getSelectedIndex() - 1;
				  		if( newIndex < 0 )
				  			newIndex = totalIndicies - 1;
					}
		    	}
		  	}
		}
	
		if( newIndex < 0 ) {
	        MWFocusChain focusChain = MWUtils.getNextFocusLink( this );

			if( focusChain != null )
		  		focusChain.focusSwitch( ke );
		} else {
	    	selectPanel( newIndex );
		}
  	}
	
		public void focusMousePressed( MouseEvent me ) {
			MWFocusChain focusChain = MWUtils.getNextFocusLink( this );
			if( focusChain != null ) focusChain.focusMousePressed( me );
		}
		
}
