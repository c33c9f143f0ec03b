/*
 * Lays out up to five components (north, south, east, west and center), holding one per region in
 * fields that addLayoutComponent fills and removeLayoutComponent clears. The minimum and preferred
 * sizes both build a middle row whose width is the center's width plus twice the wider side and
 * twice the horizontal gap, then stack north and south on it with vertical gaps and add the
 * container's insets. layoutContainer stretches north and south across the full width at their
 * preferred heights, then splits the leftover width so east and west get equal shares around the
 * center's preferred width. Only visible components count toward sizes.
 */
package com.mathworks.mwt;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.LayoutManager2;
import java.io.Serializable;

/** 
 * A five region layout manager. The west and east columns are
 * given equal widths so that the center component stays centered
 * between them.
 *
 * Here's an example of the desired effect:
 *
 * <br><br><table border=1>
 * <tr><td colspan=3>North</td></tr> 
 * <tr><td>west</td><td>center</td><td>east</td></tr>
 * <tr><td colspan=3>South</td></tr> 
 * </table>
 *
 * Regions without a visible component are ignored when
 * the layout is performed.
 */
public class MWTwoColumnLayout implements LayoutManager2, Serializable {
   public static final String NORTH = "North"; 
   public static final String SOUTH = "South";     
   public static final String EAST = "East";      
   public static final String WEST = "West";      
   public static final String CENTER = "Center"; 
	
   /**
    * Each region holds at most one component, so adding to a filled region replaces the earlier
    * component without removing it from the container.
    */
   private Component fNorth ;
   private Component fSouth ;
   private Component fEast ;
   private Component fWest ;
   private Component fCenter ;
   private int fHGap ;
   private int fVGap ;
	
  /**
   * Create a TwoColumnLayout manager.  The default
   * gaps are zero pixels.  
   */
   public MWTwoColumnLayout() {
      this(0,0);
   }
	
  /**
   * Create a TwoColumnLayout manager with the specified
   * gap in pixels between west/center/east and north/south
   * respectively.
   */
   public MWTwoColumnLayout(int hgap, int vgap) {
      fHGap = hgap;
      fVGap = vgap;
   }
	
  /**
   * Return the horizontal gap pixel value.
   */
   public int getHgap() {
      return fHGap;
   }
	
  /**
   * Return the vertical gap pixel value.
   */
   public int getVgap() {
      return fVGap;
   }

  /**
   * Set the horizontal gap pixel value.
   */
   public void setHgap(int hgap) {
      fHGap = hgap;
   }

  /**
   * Set the vertical gap pixel value.
   */
   public void setVgap(int vgap) {
      fVGap = vgap;
   }
	
  /**
   * Add a component to this layout manager.  Available
   * constraints are NORTH, SOUTH, EAST, WEST and CENTER.
   */
   public void addLayoutComponent(Component aComponent,Object aConstraint) {
      // A null constraint passes this check and ends up in the center region; any other non-String
      // constraint is rejected.
      if (aConstraint != null && aConstraint instanceof String == false) {
         throw new IllegalArgumentException("cannot add to layout: " +
            "constraint must be a string");
      }		
      addLayoutComponent((String)aConstraint,aComponent);
   } 
	
  /**
   * Add a component to this layout manager.  Available
   * constraints are NORTH, SOUTH, EAST, WEST and CENTER.
   */
   public void addLayoutComponent(String aConstraint,Component aComponent) {
      // Constraint names are matched exactly with equals, so "center" in lower case is not
      // accepted and throws below.
      if (aConstraint == null || aConstraint.equals(CENTER)) {
         fCenter = aComponent;
      } else if (aConstraint.equals(NORTH)) {
         fNorth = aComponent;
      } else if (aConstraint.equals(SOUTH)) {
         fSouth = aComponent;
      } else if (aConstraint.equals(EAST)) {
         fEast = aComponent;
      } else if (aConstraint.equals(WEST)) {
         fWest = aComponent;
      } else {
         throw new IllegalArgumentException("cannot add to layout: " +
            "unknown constraint " + aConstraint);
      }		
   }	
	
  /**
   * @see LayoutManager
   */
   public void invalidateLayout(Container aContainer) {
   }
	
  /**
   * @see LayoutManager
   */
   public void removeLayoutComponent(Component aComponent) {	
      // Components are compared by identity, and only the first matching region is cleared; a
      // component not held by any region is ignored.
      if (aComponent == fCenter) {
         fCenter = null;
      } else if (aComponent == fNorth) {
         fNorth = null;
      } else if (aComponent == fSouth) {
         fSouth = null;
      } else if (aComponent == fEast) {
         fEast = null;
      } else if (aComponent == fWest) {
         fWest = null;
      }
   }
	
  /**
   * @see LayoutManager
   */
   public Dimension minimumLayoutSize(Container aContainer)	{
      Dimension result = new Dimension(0,0);	
      int sideWidth = 0;
		
      //   West/Center/East
      //
      if (fEast != null && fEast.isVisible()) {
         // East and west feed one shared side width, the larger of the two, because
         // layoutContainer gives both sides the same width.
         Dimension tempSize = fEast.getMinimumSize();
         result.height  = Math.max(result.height,tempSize.height);
         sideWidth      = Math.max(sideWidth,tempSize.width);
      }
      if (fWest != null && fWest.isVisible()) {
         Dimension tempSize = fWest.getMinimumSize();
         result.height  = Math.max(result.height,tempSize.height);
         sideWidth      = Math.max(sideWidth,tempSize.width);
      }
      // Example: east minimum width 30, west 50 and hgap 5 give sideWidth 50 and a width of 2 *
      // (50 + 5) = 110; a center 100 wide then brings it to 210.
      result.width = 2 * (sideWidth + (fHGap));
      if (fCenter != null && fCenter.isVisible()) {
         Dimension tempSize = fCenter.getMinimumSize();
         result.height  = Math.max(result.height,tempSize.height);
         result.width  += tempSize.width;
      }
		
      //   North
      //
      if (fNorth != null && fNorth.isVisible()) {
         Dimension tempSize = fNorth.getMinimumSize();
         // North adds its height plus one vertical gap, and can only widen the result, never
         // narrow it.
         result.height  += tempSize.height + fVGap;
         result.width   = Math.max(result.width,tempSize.width);
      }
		
      //   South
      //
      if (fSouth != null && fSouth.isVisible()) {
         Dimension tempSize = fSouth.getMinimumSize();
         result.height  += tempSize.height + fVGap;
         result.width   = Math.max(result.width,tempSize.width);
      }
		
      //   Add the insets
      //
      Insets insets = aContainer.getInsets();
      // Insets are added last so that they apply once around all five regions.
      result.width   += insets.left + insets.right;
      result.height  += insets.top + insets.bottom;
		
      return result;
   }

  /**
   * @see LayoutManager
   */
   public Dimension preferredLayoutSize(Container aContainer) {
      // Same steps as minimumLayoutSize, but built from each component's preferred size.
      Dimension result = new Dimension(0,0);
      int sideWidth = 0;
		
      //   West/Center/East.
      //
      if (fEast != null && fEast.isVisible()) {
         Dimension tempSize = fEast.getPreferredSize();
         result.height  = Math.max(result.height,tempSize.height);
         sideWidth      = Math.max(sideWidth,tempSize.width);
      }
      if (fWest != null && fWest.isVisible()) {
         Dimension tempSize = fWest.getPreferredSize();
         result.height  = Math.max(result.height,tempSize.height);
         sideWidth      = Math.max(sideWidth,tempSize.width);
      }
      result.width = 2 * (sideWidth + (fHGap));
      if (fCenter != null && fCenter.isVisible()) {
         Dimension tempSize = fCenter.getPreferredSize();
         result.height  = Math.max(result.height,tempSize.height);
         result.width  += tempSize.width;
      }
		
      //   North
      //
      if (fNorth != null && fNorth.isVisible()) {
         Dimension tempSize = fNorth.getPreferredSize();
         result.height  += tempSize.height + fVGap;
         result.width   = Math.max(result.width,tempSize.width);
      }
		
      //   South
      //
      if (fSouth != null && fSouth.isVisible()) {
         Dimension tempSize = fSouth.getPreferredSize();
         result.height  += tempSize.height + fVGap;
         result.width   = Math.max(result.width,tempSize.width);
      }
		
      //   Add the insets
      //
      Insets insets = aContainer.getInsets();
      result.width   += insets.left + insets.right;
      result.height  += insets.top + insets.bottom;			
		
      return result;
   }
	
  /**
   * @see LayoutManager
   */
   public float getLayoutAlignmentX(Container aContainer) {
      // Both alignments are fixed at the center, whatever the container holds.
      return 0.5f;
   }
	
  /**
   * @see LayoutManager
   */
   public float getLayoutAlignmentY(Container aContainer) {
      return 0.5f;	
   }		
	
  /**
   * @see LayoutManager
   */
   public void layoutContainer(Container aContainer) {
      Dimension size = aContainer.getSize();
		
      // Establish bounds.
      Insets insets   = aContainer.getInsets();
      // northY and southY close in from the top and bottom as north and south are placed, leaving
      // the band between them for the middle row.
      int northY      = insets.top;
      int southY      = size.height - (insets.bottom);
      int minWidth    = insets.left;
      int maxWidth    = size.width - (insets.right);
	
      //   North
      //
      if (fNorth != null && fNorth.isVisible()) {
         // The width is set before the preferred height is read, so a component whose preferred
         // height depends on its width answers for the full width it will get.
         fNorth.setSize(maxWidth-minWidth,fNorth.getSize().height);
         Dimension size2 = fNorth.getPreferredSize();
         fNorth.setBounds(minWidth,northY,maxWidth-minWidth,size2.height);		
         northY += size2.height + fVGap;
      }

      //   South
      //
      if (fSouth != null && fSouth.isVisible()) {
         fSouth.setSize(maxWidth-minWidth,fSouth.getSize().height);		
         Dimension size2 = fSouth.getPreferredSize();
         fSouth.setBounds(minWidth,southY-size2.height,
                          maxWidth-minWidth,size2.height);		
         // southY moves up past the south component and its gap, mirroring how northY moves down.
         southY -= size2.height + fVGap;
      }

      //   West/Center/East
      //
      Dimension size2 = null;
      if (fCenter != null && fCenter.isVisible()) {
         // Only the height is set here; the center's preferred width then decides how much width
         // is left for the two sides.
         fCenter.setSize(fCenter.getSize().width,southY-northY);
         size2 = fCenter.getPreferredSize();
      } else {
         // With no visible center, the center width counts as zero and the sides split the whole
         // inner width.
         size2 = new Dimension(0,southY-northY);
      }
      // Example: inner width 400, center preferred width 100 and hgap 5 give sideWidth 150; east
      // is placed at x 255 with width 145, west at x 0 with width 145, and the center at x 150
      // with width 100.
      int sideWidth = (maxWidth-minWidth-size2.width) / 2;		
      if (fEast != null) {
         if (fEast.isVisible()) {
            fEast.setBounds(maxWidth - sideWidth + fHGap,
                            northY,sideWidth-fHGap,southY-northY);
         }
         // A non-null east component takes its share of the width even when hidden, so the center
         // never moves into that space.
         maxWidth -= sideWidth;	
      }
      if (fWest != null) {
         if (fWest.isVisible()) {
            fWest.setBounds(minWidth,
                            northY,sideWidth-fHGap,southY-northY);
         }
         minWidth += sideWidth;	
      }
      // The center gets whatever is left between the sides, not its preferred width, so an odd
      // pixel left by the division by two goes to the center.
      if (fCenter != null && fCenter.isVisible()) {
         fCenter.setBounds(minWidth,northY,(maxWidth-minWidth),
                           southY-northY);
				
      }
   }
	
   /**
    * No maximum size is imposed.
    */
   public Dimension maximumLayoutSize(Container aContainer) {
      return new Dimension(Integer.MAX_VALUE,Integer.MAX_VALUE);
   }      
}
