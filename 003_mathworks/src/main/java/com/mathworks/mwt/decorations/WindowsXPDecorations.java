/*
 * Paints push buttons, toolbar buttons, checkboxes, radio buttons, scrollbar parts, slider thumbs
 * and tracks, and popup and combo controls pixel by pixel onto an AWT Graphics. Colours come from
 * static tables indexed by a scheme number from getSchemeConstant and by state flags such as
 * pressed, enabled and hilited. The static initializer fills those tables and copies SystemColor
 * values into shared static fields, so every instance draws with the same colours. Most painters
 * translate the Graphics to the control's origin, draw in local coordinates and translate back.
 * Composite painters build on smaller ones: popup and combo controls call drawBevelFrame and then
 * drawScrollArrowButton, which in turn uses drawScrollBevel and drawScrollArrow.
 */
package com.mathworks.mwt.decorations;

import com.mathworks.mwt.MWImageResource;
import com.mathworks.util.PlatformInfo;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.Rectangle;
import java.awt.SystemColor;
import java.awt.image.FilteredImageSource;

class WindowsXPDecorations extends PlatformDecorations {
   /**
    * Direction codes that match the literal values drawScrollArrow tests: 0 and 2 give vertical
    * arrows (2 is not flipped, 0 is flipped vertically), and 1 and 3 give horizontal ones (1 is
    * flipped horizontally).
    */
   private static final int kUp = 0;
   private static final int kLeft = 1;
   private static final int kDown = 2;
   private static final int kRight = 3;
   /**
    * Set in the static initializer. getFont hands it out for id 0.
    */
   private static final Font DEFAULT_FONT;
   /**
    * SystemColor-derived colours assigned once in the static initializer. getColor maps numeric
    * ids to them, and the label and image painters read them directly.
    */
   private static Color sWindow;
   private static Color sWindowText;
   private static Color sDialog;
   private static Color sControl;
   private static Color sControlText;
   private static Color sControlLtHilite;
   private static Color sControlHilite;
   private static Color sControlShadow;
   private static Color sControlDkShadow;
   private static Color sScrollbar;
   private static Color sTextHighlight;
   private static Color sTextHighlightText;
   private static Color sText;
   private static Color sTextText;
   private static Color sInactiveText;
   /**
    * Grip-line colours indexed [scheme][state]. drawScrollThumb picks state 0 when the thumb is
    * idle, 2 when it is pressed and 3 when it is disabled. The third index is filled from the
    * three-value scheme range of getSchemeConstant.
    */
   private static Color[][] sScrollThumbLightColors;
   private static Color[][] sScrollThumbDarkColors;
   /**
    * Track edge colours in the same [scheme][state] layout. drawScrollTrack reads element [0][0]
    * whatever the current scheme is.
    */
   private static Color[][] sScrollTrackTopBevels;
   /**
    * Shared by slot 3 of the thumb light and dark tables, which makes a disabled thumb's grip
    * lines the same colour in every scheme.
    */
   private static final Color sDisabledThumb;
   /**
    * Fills slot 3 of sScrollTrackTopBevels for all three schemes.
    */
   private static final Color sDisabledThumbBevel;
   /**
    * Push-button colour families, one entry per scheme index. drawButtonBevel places them into the
    * five corner pixels of each corner, and sButtonX, sButtonY and the sButtonHm arrays supply the
    * edges and bottom shading. The arrays declared without an initializer are assigned in the
    * static block, because some of their entries reuse elements of earlier arrays.
    */
   private static final Color[] sButtonA = new Color[]{new Color(107, 134, 165), new Color(117, 137, 91), new Color(120, 148, 169)};
   private static final Color[] sButtonB = new Color[]{new Color(57, 101, 148), new Color(109, 138, 77), new Color(85, 125, 162)};
   private static final Color[] sButtonC = new Color[]{new Color(181, 195, 214), new Color(229, 222, 180), new Color(192, 207, 121)};
   private static final Color[] sButtonD;
   private static final Color[] sButtonE;
   private static final Color[] sButtonF;
   private static final Color[] sButtonG;
   private static final Color[] sButtonH;
   private static final Color[] sButtonI;
   private static final Color[] sButtonJ;
   /**
    * sButtonX colours the sides and bottom edge of an enabled button, and sButtonY colours its top
    * edge.
    */
   private static final Color[] sButtonX;
   private static final Color[] sButtonY;
   /**
    * Three shading rows just above an enabled button's bottom edge: Hm3 at bottom-3, Hm2 at
    * bottom-2 and Hm1 at bottom-1.
    */
   private static final Color[] sButtonHm1;
   private static final Color[] sButtonHm2;
   private static final Color[] sButtonHm3;
   /**
    * Scroll bevel colours per scheme, used by drawScrollBevel for the interior fill, the inner
    * one-pixel frame and the four inner corner pixels. Each category has a normal, a pressed and a
    * disabled array.
    */
   private static final Color[] sSBBNormalFill;
   private static final Color[] sSBBPressedFill;
   private static final Color[] sSBBDisabledFill;
   private static final Color[] sSBBNormalInnerBorders;
   private static final Color[] sSBBPressedInnerBorders;
   private static final Color[] sSBBDisabledInnerBorders;
   private static final Color[] sSBBNormalCornerPixel;
   private static final Color[] sSBBPressedCornerPixel;
   private static final Color[] sSBBDisabledCornerPixel;
   /**
    * Refers to the same array object as sSBBDisabledFill, as set in the static block.
    */
   private static final Color[] sSBBLeftmostOuterEdge;
   /**
    * Arrow stroke colour per scheme for enabled arrows. Disabled arrows use sSADisabledArrow
    * whatever the scheme is.
    */
   private static final Color[] sSANormalArrow;
   private static final Color sSADisabledArrow;
   /**
    * Outline colour per scheme drawn by drawBevelFrame around popup and combo controls.
    */
   private static final Color[] sBevelBorder;
   /**
    * Colours shared by drawCheckbox and drawRadiobutton for the outline, interior, pressed ring
    * and check mark, each with a normal and a disabled variant.
    */
   private static final Color sCBRBBorderNormal;
   private static final Color sCBRBBorderDisabled;
   private static final Color sCBRBInteriorNormal;
   private static final Color sCBRBInteriorPressed;
   private static final Color sCBRBInteriorDisabled;
   private static final Color sCBRBOrange;
   private static final Color sCBRBCheckNormal;
   private static final Color sCBRBCheckPressed;
   private static final Color sCBRBCheckDisabled;
   /**
    * Side of the checkbox and radio glyph in pixels. Outlines are drawn at coordinates 0 and
    * fChecksize inclusive, so with 13 the glyph covers 14 pixels in each direction.
    */
   private int fChecksize = 13;

   /**
    * Id 0 falls through into the default branch, which returns DEFAULT_FONT. Every other id
    * returns null.
    */
   Font getFont(int id) {
      Font font = null;
      switch(id) {
      case 0:
         font = DEFAULT_FONT;
      default:
         return font;
      }
   }

   /**
    * Maps ids 0 to 19 to colours. Ids 0 and 2 both give the window colour, and ids 1 and 6 both
    * give the control colour. Ids 16 to 19 read caption colours straight from SystemColor, and any
    * other id returns null. Within this file, drawPopupControl uses ids 2, 4 and 6, and
    * drawSliderTrack uses ids 7 to 10.
    */
   Color getColor(int id) {
      Color color = null;
      switch(id) {
      case 0:
      case 2:
         color = sWindow;
         break;
      case 1:
         color = sControl;
         break;
      case 3:
         color = Color.gray;
         break;
      case 4:
         color = sTextHighlight;
         break;
      case 5:
         color = sTextHighlightText;
         break;
      case 6:
         color = sControl;
         break;
      case 7:
         color = sControlLtHilite;
         break;
      case 8:
         color = sControlHilite;
         break;
      case 9:
         color = sControlShadow;
         break;
      case 10:
         color = sControlDkShadow;
         break;
      case 11:
         color = sControlText;
         break;
      case 12:
         color = sWindowText;
         break;
      case 13:
         color = sText;
         break;
      case 14:
         color = sTextText;
         break;
      case 15:
         color = sInactiveText;
         break;
      case 16:
         color = SystemColor.activeCaption;
         break;
      case 17:
         color = SystemColor.activeCaptionText;
         break;
      case 18:
         color = SystemColor.inactiveCaption;
         break;
      case 19:
         color = SystemColor.inactiveCaptionText;
      }

      return color;
   }

   /**
    * Label text in the window text colour, never drawn as selected.
    */
   void drawLabel(Graphics g, String label, int x, int y, boolean hilited, boolean enabled) {
      this.drawLabel(g, label, x, y, hilited, enabled, false, sWindowText);
   }

   /**
    * Same as drawLabel, but the text colour is the control text colour.
    */
   void drawButtonLabel(Graphics g, String label, int x, int y, boolean hilited, boolean enabled) {
      this.drawLabel(g, label, x, y, hilited, enabled, false, sControlText);
   }

   /**
    * A null label draws nothing. Enabled text uses the highlight text colour when selected and
    * textColor otherwise. Disabled text is drawn in sControlShadow whatever textColor and selected
    * are. The x and y values are passed to drawString as they are, so y is the baseline, not the
    * top.
    */
   private void drawLabel(Graphics g, String label, int x, int y, boolean hilited, boolean enabled, boolean selected, Color textColor) {
      if (label != null) {
         if (enabled) {
            if (selected) {
               g.setColor(sTextHighlightText);
            } else {
               g.setColor(textColor);
            }

            g.drawString(label, x, y);
         } else {
            g.setColor(sControlLtHilite);
            g.setColor(sControlShadow);
            g.drawString(label, x, y);
         }

      }
   }

   /**
    * The bounds origin becomes (0,0). right and bottom are the last column and row inside the
    * bounds, so width 75 and height 23 give right 74 and bottom 22. The painter draws the edges
    * first, then the face and shading, then the corners over them, so the corner pixels win where
    * they overlap.
    */
   void drawButtonBevel(Graphics g, Rectangle bounds, boolean pressed, boolean hilited, boolean enabled) {
      g.translate(bounds.x, bounds.y);
      int right = bounds.width - 1;
      int bottom = bounds.height - 1;
      if (enabled) {
         int scheme = this.getSchemeConstant();
         // Each row holds one corner (0 top-left, 1 top-right, 2 bottom-left, 3 bottom-right).
         // Each column holds one of the five pixels that fillCorners places, in the order it draws
         // them.
         Color[][] corners = new Color[4][5];
         corners[0][0] = sButtonA[scheme];
         corners[0][1] = sButtonA[scheme];
         corners[0][2] = sButtonB[scheme];
         corners[0][3] = sButtonC[scheme];
         corners[0][4] = sButtonC[scheme];
         corners[1][0] = sButtonD[scheme];
         corners[1][1] = sButtonH[scheme];
         corners[1][2] = sButtonB[scheme];
         corners[1][3] = sButtonA[scheme];
         corners[1][4] = sButtonC[scheme];
         corners[2][0] = sButtonG[scheme];
         corners[2][1] = sButtonD[scheme];
         corners[2][2] = sButtonE[scheme];
         corners[2][3] = sButtonF[scheme];
         corners[2][4] = sButtonA[scheme];
         corners[3][0] = sButtonJ[scheme];
         corners[3][1] = sButtonI[scheme];
         corners[3][2] = sButtonE[scheme];
         corners[3][3] = sButtonD[scheme];
         corners[3][4] = sButtonD[scheme];
         Color face;
         // The default face applies to scheme 0. Schemes 1 and 2 replace only the unpressed face
         // below, so the pressed face is the same in every scheme.
         if (!pressed) {
            face = new Color(239, 235, 231);
         } else {
            face = new Color(222, 214, 214);
         }

         switch(scheme) {
         case 1:
            if (!pressed) {
               face = new Color(251, 250, 232);
            } else {
               face = new Color(222, 214, 214);
            }
            break;
         case 2:
            if (!pressed) {
               face = new Color(246, 247, 253);
            } else {
               face = new Color(222, 214, 214);
            }
         }

         Color hilite1 = new Color(247, 239, 206);
         Color hilite2 = new Color(247, 207, 115);
         Color hilite3 = new Color(247, 162, 16);
         Color hilite4 = new Color(231, 134, 0);
         // Each edge stops two pixels short of the corners, which leaves a gap that fillCorners
         // fills.
         g.setColor(sButtonY[scheme]);
         g.drawLine(2, 0, right - 2, 0);
         g.setColor(sButtonX[scheme]);
         g.drawLine(0, bottom - 2, 0, 2);
         g.drawLine(right, bottom - 2, right, 2);
         g.drawLine(2, bottom, right - 2, bottom);
         g.setColor(face);
         // The face covers rows 1 to bottom-4, and the three shading lines then take rows bottom-3
         // to bottom-1, so the interior is filled exactly. With bottom 22, the face ends at row 18
         // and the shading fills rows 19, 20 and 21.
         g.fillRect(1, 1, right - 1, bottom - 4);
         g.setColor(sButtonHm3[scheme]);
         g.drawLine(1, bottom - 3, right - 1, bottom - 3);
         g.setColor(sButtonHm2[scheme]);
         g.drawLine(1, bottom - 2, right - 1, bottom - 2);
         g.setColor(sButtonHm1[scheme]);
         g.drawLine(1, bottom - 1, right - 1, bottom - 1);
         // Drawn after the face so the corner pixels replace face and edge pixels near each
         // corner.
         this.fillCorners(corners, right, bottom, g);
         // The hilite draws a two-pixel band inside the border: rows 1 and 2 at the top, rows
         // bottom-2 and bottom-1 at the bottom (over the shading), and columns 1, 2, right-2 and
         // right-1 from row 3 to bottom-3.
         if (hilited) {
            g.setColor(hilite1);
            g.drawLine(2, 1, right - 2, 1);
            g.setColor(hilite2);
            g.drawLine(1, 2, right - 1, 2);
            g.setColor(hilite3);
            g.drawLine(1, bottom - 2, right - 1, bottom - 2);
            g.setColor(hilite4);
            g.drawLine(2, bottom - 1, right - 2, bottom - 1);
            g.setColor(hilite2);
            g.drawLine(1, 3, 1, bottom - 3);
            g.drawLine(right - 1, 3, right - 1, bottom - 3);
            g.setColor(hilite3);
            g.drawLine(2, 3, 2, bottom - 3);
            g.drawLine(right - 2, 3, right - 2, bottom - 3);
         }
      } else {
         // Disabled buttons ignore the scheme and use fixed colours. Some corner slots share one
         // Color object through the corner6 to corner10 aliases.
         Color corner1 = new Color(222, 215, 206);
         Color corner2 = new Color(206, 203, 189);
         Color corner3 = new Color(231, 227, 222);
         Color corner4 = new Color(214, 207, 198);
         Color corner5 = new Color(206, 203, 198);
         Color corner6 = corner3;
         Color corner7 = new Color(231, 231, 222);
         Color corner8 = corner3;
         Color corner9 = corner3;
         Color corner10 = corner3;
         Color[][] corners = new Color[4][5];
         corners[0][0] = corner1;
         corners[0][1] = corner1;
         corners[0][2] = corner2;
         corners[0][3] = corner3;
         corners[0][4] = corner3;
         corners[1][0] = corner4;
         corners[1][1] = corner8;
         corners[1][2] = corner2;
         corners[1][3] = corner1;
         corners[1][4] = corner3;
         corners[2][0] = corner7;
         corners[2][1] = corner4;
         corners[2][2] = corner5;
         corners[2][3] = corner6;
         corners[2][4] = corner1;
         corners[3][0] = corner10;
         corners[3][1] = corner9;
         corners[3][2] = corner5;
         corners[3][3] = corner4;
         corners[3][4] = corner4;
         Color sideBorder = new Color(189, 186, 173);
         Color topBorder = new Color(189, 182, 173);
         Color face = new Color(239, 235, 222);
         Color bottomShade1 = new Color(206, 199, 189);
         Color bottomShade2 = new Color(222, 215, 206);
         Color bottomShade3 = new Color(231, 227, 222);
         g.setColor(topBorder);
         g.drawLine(2, 0, right - 2, 0);
         g.setColor(sideBorder);
         g.drawLine(0, bottom - 2, 0, 2);
         g.drawLine(right, bottom - 2, right, 2);
         g.drawLine(2, bottom, right - 2, bottom);
         g.setColor(face);
         // With no shading rows here, the face fills every interior row from 1 to bottom-1.
         g.fillRect(1, 1, right - 1, bottom - 1);
         this.fillCorners(corners, right, bottom, g);
      }

      // Undoes the earlier translate, so the caller's Graphics origin is back where it was.
      g.translate(-bounds.x, -bounds.y);
   }

   /**
    * For each corner, (cornerX, cornerY) is the top-left of a 3-by-3 block: (0,0), (right-2,0),
    * (0,bottom-2) or (right-2,bottom-2). The same five offsets, a plus shape around the block
    * centre, are painted at every corner, so the colour table rows alone set each corner's look. A
    * drawLine whose ends are equal paints one pixel. With right 74, the top-right pixels are
    * (73,0), (72,1), (73,1), (74,1) and (73,2).
    */
   private void fillCorners(Color[][] colors, int right, int bottom, Graphics g) {
      int cornerX = 0;
      int cornerY = 0;

      for(int corner = 0; corner < 4; ++corner) {
         if (corner == 0) {
            cornerX = 0;
            cornerY = 0;
         } else if (corner == 1) {
            cornerX = right - 2;
            cornerY = 0;
         } else if (corner == 2) {
            cornerX = 0;
            cornerY = bottom - 2;
         } else {
            cornerX = right - 2;
            cornerY = bottom - 2;
         }

         g.setColor(colors[corner][0]);
         g.drawLine(cornerX + 1, cornerY, cornerX + 1, cornerY);
         g.setColor(colors[corner][1]);
         g.drawLine(cornerX, cornerY + 1, cornerX, cornerY + 1);
         g.setColor(colors[corner][2]);
         g.drawLine(cornerX + 1, cornerY + 1, cornerX + 1, cornerY + 1);
         g.setColor(colors[corner][3]);
         g.drawLine(cornerX + 2, cornerY + 1, cornerX + 2, cornerY + 1);
         g.setColor(colors[corner][4]);
         g.drawLine(cornerX + 1, cornerY + 2, cornerX + 1, cornerY + 2);
      }

   }

   /**
    * An idle toolbar button has light top and left edges and shadowed bottom and right edges.
    * Pressing or selecting it swaps them for the dark shadow and the hilite, and a selected button
    * also gets the lighter face. The fill runs from 1 to width-2 and 1 to height-2, inside the
    * bottom and right lines drawn at width-1 and height-1.
    */
   void drawTBButtonBevel(Graphics g, Rectangle bounds, boolean pressed, boolean selected, boolean enabled) {
      Color face = selected ? sControlLtHilite : sControl;
      Color topLeft = !pressed && !selected ? sControlLtHilite : sControlDkShadow;
      Color bottomRight = !pressed && !selected ? sControlShadow : sControlHilite;
      g.translate(bounds.x, bounds.y);
      int width = bounds.width;
      int height = bounds.height;
      g.setColor(topLeft);
      g.drawLine(0, height, 0, 0);
      g.drawLine(1, 0, width, 0);
      g.setColor(bottomRight);
      g.drawLine(width - 1, 1, width - 1, height - 1);
      g.drawLine(width - 1, height - 1, 1, height - 1);
      g.setColor(face);
      g.fillRect(1, 1, width - 2, height - 2);
      g.translate(-bounds.x, -bounds.y);
   }

   /**
    * A null image draws nothing and returns cache unchanged. A pressed image is drawn one pixel
    * right and down, and an enabled image is drawn in place. A disabled image is drawn as two
    * filtered copies: the slot 0 copy offset by (1,1) underneath, and the slot 1 copy on top at
    * (x,y). Callers should keep the returned array and pass it in again so the copies are built
    * only once.
    */
   MWImageResource[] drawButtonImage(MWImageResource[] cache, Graphics g, MWImageResource image, int x, int y, boolean pressed, boolean enabled) {
      MWImageResource[] result = cache;
      if (image != null) {
         if (pressed) {
            g.drawImage(image.getImage(), x + 1, y + 1, this);
         } else if (enabled) {
            g.drawImage(image.getImage(), x, y, this);
         } else {
            result = this.buildCache(image, cache);
            g.drawImage(result[0].getImage(), x + 1, y + 1, this);
            g.drawImage(result[1].getImage(), x, y, this);
         }
      }

      return result;
   }

   /**
    * Same logic as the MWImageResource overload, working on plain Images. The cache slots are not
    * checked against image, so each cache array must stay paired with one image.
    */
   Image[] drawButtonImage(Image[] cache, Graphics g, Image image, int x, int y, boolean pressed, boolean enabled) {
      Image[] result = cache;
      if (image != null) {
         if (pressed) {
            g.drawImage(image, x + 1, y + 1, this);
         } else if (enabled) {
            g.drawImage(image, x, y, this);
         } else {
            result = this.buildCache(image, cache);
            g.drawImage(result[0], x + 1, y + 1, this);
            g.drawImage(result[1], x, y, this);
         }
      }

      return result;
   }

   /**
    * Allocates a two-slot array when cache is null and fills only the slots that are still null,
    * so a cache passed back in is reused as it is. Slot 0 is filtered with sControlLtHilite and
    * slot 1 with sControlShadow, and each resource name is the source name with "0" or "1" added.
    */
   private MWImageResource[] buildCache(MWImageResource image, MWImageResource[] cache) {
      if (cache == null) {
         cache = new MWImageResource[2];
      }

      FilteredImageSource source;
      if (cache[0] == null) {
         source = new FilteredImageSource(image.getImage().getSource(), new HiliteFilter(sControlLtHilite));
         cache[0] = new MWImageResource(image.getResourceName() + "0", source);
      }

      if (cache[1] == null) {
         source = new FilteredImageSource(image.getImage().getSource(), new HiliteFilter(sControlShadow));
         cache[1] = new MWImageResource(image.getResourceName() + "1", source);
      }

      return cache;
   }

   /**
    * Builds the same two filtered copies as the MWImageResource overload, but through createImage
    * on this component. Each new image is then waited on, so its pixels are ready before
    * drawButtonImage draws it. The boolean from waitForImage is not looked at.
    */
   private Image[] buildCache(Image image, Image[] cache) {
      if (cache == null) {
         cache = new Image[2];
      }

      FilteredImageSource source;
      if (cache[0] == null) {
         source = new FilteredImageSource(image.getSource(), new HiliteFilter(sControlLtHilite));
         cache[0] = this.createImage(source);
         this.waitForImage(cache[0]);
      }

      if (cache[1] == null) {
         source = new FilteredImageSource(image.getSource(), new HiliteFilter(sControlShadow));
         cache[1] = this.createImage(source);
         this.waitForImage(cache[1]);
      }

      return cache;
   }

   /**
    * Passes a null cache and drops the result, so each disabled call builds and waits for two new
    * filtered images.
    */
   void drawButtonImage(Graphics g, Image image, int x, int y, boolean pressed, boolean enabled) {
      this.drawButtonImage((Image[])null, g, image, x, y, pressed, enabled);
   }

   /**
    * Returns true for a null image or when the wait finishes, and false if waitForID throws. Each
    * call makes a new tracker that holds only this image, so the ID only has to match between
    * addImage and waitForID.
    */
   private boolean waitForImage(Image image) {
      boolean loaded = true;
      if (image != null) {
         MediaTracker tracker = new MediaTracker(this);
         tracker.addImage(image, 2013);

         try {
            tracker.waitForID(2013);
         } catch (Exception e) {
            loaded = false;
         }
      }

      return loaded;
   }

   /**
    * Callers use this value to size the glyph, which is drawn fChecksize+1 pixels wide because the
    * outlines sit at 0 and fChecksize.
    */
   int getChecksize() {
      return this.fChecksize;
   }

   /**
    * Layers are drawn in order: outline, interior fill, an optional pressed ring one pixel inside
    * the outline, then the mark. The mark colour prefers pressed, then disabled, then normal. When
    * checked and mixed are both true, the check mark wins. Mixed alone fills the square from 3 to
    * fChecksize-1.
    */
   void drawCheckbox(Graphics g, int x, int y, boolean pressed, boolean checked, boolean mixed, boolean enabled) {
      g.translate(x, y);
      if (enabled) {
         g.setColor(sCBRBBorderNormal);
      } else {
         g.setColor(sCBRBBorderDisabled);
      }

      g.drawLine(0, 0, this.fChecksize, 0);
      g.drawLine(0, 0, 0, this.fChecksize);
      g.drawLine(this.fChecksize, 0, this.fChecksize, this.fChecksize);
      g.drawLine(0, this.fChecksize, this.fChecksize, this.fChecksize);
      if (enabled) {
         g.setColor(sCBRBInteriorNormal);
      } else {
         g.setColor(sCBRBInteriorDisabled);
      }

      g.fillRect(1, 1, this.fChecksize - 1, this.fChecksize - 1);
      if (pressed) {
         g.setColor(sCBRBOrange);
         g.drawLine(1, 1, this.fChecksize - 1, 1);
         g.drawLine(1, 1, 1, this.fChecksize - 1);
         g.drawLine(this.fChecksize - 1, 1, this.fChecksize - 1, this.fChecksize - 1);
         g.drawLine(1, this.fChecksize - 1, this.fChecksize - 1, this.fChecksize - 1);
      }

      if (checked || mixed) {
         if (pressed) {
            g.setColor(sCBRBCheckPressed);
         } else if (!enabled) {
            g.setColor(sCBRBCheckDisabled);
         } else {
            g.setColor(sCBRBCheckNormal);
         }

         if (checked) {
            // Puts the vertex left of centre for odd sizes. For 13, half is 6, and because 12 is
            // not 13 it drops to 5, so the vertex is (5,10). The left stroke ends at leftY =
            // 10-(5-3) = 8, giving (5,10) to (3,8). The right stroke ends at rightY = 10-(13-3-5)
            // = 5, giving (5,10) to (10,5). Each stroke is drawn again at one and two pixels
            // higher.
            int half = this.fChecksize / 2;
            if (half * 2 != this.fChecksize) {
               --half;
            }

            // Check mark: three-pixel-thick strokes from the bottom vertex up to the left and right
            int vertexX = half;
            int vertexY = this.fChecksize - 3;
            int leftY = vertexY - (vertexX - 3);
            g.drawLine(vertexX, vertexY, 3, leftY);
            g.drawLine(vertexX, vertexY - 1, 3, leftY - 1);
            g.drawLine(vertexX, vertexY - 2, 3, leftY - 2);
            int rightY = vertexY - (this.fChecksize - 3 - vertexX);
            g.drawLine(vertexX, vertexY, this.fChecksize - 3, rightY);
            g.drawLine(vertexX, vertexY - 1, this.fChecksize - 3, rightY - 1);
            g.drawLine(vertexX, vertexY - 2, this.fChecksize - 3, rightY - 2);
         } else {
            g.fillRect(3, 3, this.fChecksize - 3, this.fChecksize - 3);
         }
      }

      g.translate(-x, -y);
   }

   /**
    * The outline oval spans 0 to fChecksize, and the fill and the pressed ring share the inner
    * bounds at offset 1. Checked and mixed draw the same dot, 3 pixels in from the top-left and
    * fChecksize-5 pixels across (8 for 13). Unlike drawCheckbox, pressing does not change the dot
    * colour.
    */
   void drawRadiobutton(Graphics g, int x, int y, boolean pressed, boolean checked, boolean mixed, boolean enabled) {
      g.translate(x, y);
      if (enabled) {
         g.setColor(sCBRBBorderNormal);
      } else {
         g.setColor(sCBRBBorderDisabled);
      }

      g.drawOval(0, 0, this.fChecksize, this.fChecksize);
      if (enabled) {
         g.setColor(sCBRBInteriorNormal);
      } else {
         g.setColor(sCBRBInteriorDisabled);
      }

      g.fillOval(1, 1, this.fChecksize - 1, this.fChecksize - 1);
      if (pressed) {
         g.setColor(sCBRBOrange);
         g.drawOval(1, 1, this.fChecksize - 1, this.fChecksize - 1);
      }

      if (checked || mixed) {
         if (enabled) {
            g.setColor(sCBRBCheckNormal);
         } else {
            g.setColor(sCBRBCheckDisabled);
         }

         g.fillOval(3, 3, this.fChecksize - 5, this.fChecksize - 5);
      }

      g.translate(-x, -y);
   }

   /**
    * Empty bounds draw nothing. Otherwise the track is filled with sScrollbar, and for parts 1, 3
    * and 4 one extra line is drawn in the scheme-0 track colour. The fill is not translated, and
    * the cross-axis extents of these lines count from the Graphics origin rather than from
    * bounds.x or bounds.y. With orientation 0, part 3 marks the top row, part 1 marks the row
    * above the bounds, and part 4 marks the row just below them.
    */
   void drawScrollTrack(Graphics g, Rectangle bounds, int part, int orientation, boolean pressed) {
      if (!bounds.isEmpty()) {
         g.setColor(sScrollbar);
         g.fillRect(bounds.x, bounds.y, bounds.width, bounds.height);
         if (orientation == 0) {
            if (part == 3) {
               g.setColor(sScrollTrackTopBevels[0][0]);
               g.drawLine(2, bounds.y, bounds.width - 3, bounds.y);
            } else if (part == 1) {
               g.setColor(sScrollTrackTopBevels[0][0]);
               g.drawLine(2, bounds.y - 1, bounds.width - 3, bounds.y - 1);
            } else if (part == 4) {
               g.setColor(sScrollTrackTopBevels[0][0]);
               g.drawLine(0, bounds.y + bounds.height, bounds.width, bounds.y + bounds.height);
            }
         } else if (part == 3) {
            g.setColor(sScrollTrackTopBevels[0][0]);
            g.drawLine(bounds.x, 2, bounds.x, bounds.height - 3);
         } else if (part == 1) {
            g.setColor(sScrollTrackTopBevels[0][0]);
            g.drawLine(bounds.x - 1, 2, bounds.x - 1, bounds.height - 3);
         } else if (part == 4) {
            g.setColor(sScrollTrackTopBevels[0][0]);
            g.drawLine(bounds.y + bounds.height, 0, bounds.x + bounds.width, bounds.height);
         }

      }
   }

   /**
    * Draws a one-pixel sScrollbar line along the leading edge, then shrinks bounds by one pixel on
    * both sides across the thumb. grow changes the caller's Rectangle in place, so the caller sees
    * the smaller bounds afterwards. The bevel and the grip lines are then drawn in that smaller
    * area.
    */
   void drawScrollThumb(Graphics g, Rectangle bounds, int orientation, boolean pressed, boolean enabled) {
      if (!bounds.isEmpty()) {
         g.setColor(sScrollbar);
         int centerX;
         int centerY;
         if (orientation == 0) {
            g.drawLine(bounds.x, bounds.y, bounds.x, bounds.height);
            bounds.grow(-1, 0);
         } else {
            g.drawLine(bounds.x, bounds.y, bounds.width, bounds.y);
            bounds.grow(0, -1);
         }

         this.drawScrollBevel(g, bounds, pressed, enabled);
         g.translate(bounds.x, bounds.y);
         centerX = bounds.width / 2;
         centerY = bounds.height / 2;
         int unused = 0;
         // Disabled is checked after pressed, so a disabled thumb uses state 3 even while pressed.
         int state = 0;
         if (pressed) {
            state = 2;
         }

         if (!enabled) {
            state = 3;
         }

         int scheme = this.getSchemeConstant();
         Color light = sScrollThumbLightColors[scheme][state];
         Color dark = sScrollThumbDarkColors[scheme][state];
         // Grip lines are centred on the thumb. The outer pair at offset 3 needs more than 10
         // pixels and the inner pair at offset 1 needs more than 8. Each light line has a dark
         // line one pixel further along both axes. With height 20, centerY is 10: light rows 7, 9,
         // 11 and 13, dark rows 8, 10, 12 and 14.
         if (orientation == 0) {
            if (bounds.height > 10) {
               g.setColor(light);
               g.drawLine(5, centerY - 3, bounds.width - 6, centerY - 3);
               g.drawLine(5, centerY + 3, bounds.width - 6, centerY + 3);
               g.setColor(dark);
               g.drawLine(6, centerY - 3 + 1, bounds.width - 6 + 1, centerY - 3 + 1);
               g.drawLine(6, centerY + 3 + 1, bounds.width - 6 + 1, centerY + 3 + 1);
            }

            if (bounds.height > 8) {
               g.setColor(light);
               g.drawLine(5, centerY - 1, bounds.width - 6, centerY - 1);
               g.drawLine(5, centerY + 1, bounds.width - 6, centerY + 1);
               g.setColor(dark);
               g.drawLine(6, centerY - 1 + 1, bounds.width - 6 + 1, centerY - 1 + 1);
               g.drawLine(6, centerY + 1 + 1, bounds.width - 6 + 1, centerY + 1 + 1);
            }
         } else {
            if (bounds.width > 10) {
               g.setColor(light);
               g.drawLine(centerX - 3, 5, centerX - 3, bounds.height - 6);
               g.drawLine(centerX + 3, 5, centerX + 3, bounds.height - 6);
               g.setColor(dark);
               g.drawLine(centerX - 3 + 1, 6, centerX - 3 + 1, bounds.height - 6 + 1);
               g.drawLine(centerX + 3 + 1, 6, centerX + 3 + 1, bounds.height - 6 + 1);
            }

            if (bounds.width > 8) {
               g.setColor(light);
               g.drawLine(centerX - 1, 5, centerX - 1, bounds.height - 6);
               g.drawLine(centerX + 1, 5, centerX + 1, bounds.height - 6);
               g.setColor(dark);
               g.drawLine(centerX - 1 + 1, 6, centerX - 1 + 1, bounds.height - 6 + 1);
               g.drawLine(centerX + 1 + 1, 6, centerX + 1 + 1, bounds.height - 6 + 1);
            }
         }

         g.translate(-bounds.x, -bounds.y);
      }
   }

   /**
    * Passes 0, 1 and 2 through and turns any other value into 0. This keeps every table lookup
    * inside the three-entry scheme arrays.
    */
   private int getSchemeConstant() {
      int scheme = 0;
      switch(PlatformInfo.getWindowsXPScheme()) {
      case 0:
         scheme = 0;
         break;
      case 1:
         scheme = 1;
         break;
      case 2:
         scheme = 2;
      }

      return scheme;
   }

   /**
    * Matches the fixed thumb drawing: 11 pixels, x 0 to 10, across an orientation 0 thumb, and y 0
    * to 10 for the other orientation.
    */
   int sliderThumbLength() {
      return 11;
   }

   /**
    * The thumb geometry is fixed, about 11 by 21 pixels. bounds only supplies the origin and the
    * empty check, and the drawing is not scaled to it. Default colours are replaced by a second
    * set for pressed and enabled, and a disabled thumb replaces nearly all of them with flat
    * tones.
    */
   void drawSliderThumb(Graphics g, Rectangle bounds, int orientation, boolean pressed, boolean enabled) {
      if (!bounds.isEmpty()) {
         g.translate(bounds.x, bounds.y);
         int left = 0;
         int top = 1;
         int width = bounds.width;
         int height = bounds.height - 2;
         Color outerTop = new Color(181, 195, 206);
         Color outerLeft = outerTop;
         Color outerTipLeft = new Color(140, 162, 173);
         Color outerTipRight = new Color(107, 125, 132);
         Color outerRight = new Color(115, 134, 148);
         Color band1 = new Color(99, 203, 99);
         Color band2 = new Color(74, 195, 74);
         Color band3 = new Color(33, 182, 33);
         Color innerTipLeft2 = band3;
         Color innerTipLeft1 = band1;
         Color innerTipRight1 = new Color(74, 130, 90);
         Color innerTipRight2 = new Color(24, 142, 24);
         Color innerRight2 = new Color(198, 190, 190);
         Color innerRight1 = new Color(222, 219, 214);
         Color face = new Color(247, 243, 239);
         if (pressed && enabled) {
            band1 = new Color(247, 203, 115);
            band2 = new Color(255, 190, 90);
            band3 = new Color(247, 178, 49);
            innerTipLeft2 = band3;
            innerTipLeft1 = new Color(189, 170, 123);
            innerTipRight1 = new Color(140, 130, 99);
            innerTipRight2 = new Color(198, 142, 41);
         }

         if (!enabled) {
            outerTop = new Color(214, 207, 198);
            outerLeft = outerTop;
            outerTipLeft = outerTop;
            outerTipRight = new Color(189, 182, 165);
            outerRight = outerTipRight;
            band1 = outerTop;
            band2 = outerTop;
            band3 = outerTop;
            innerTipLeft2 = face;
            innerTipLeft1 = band1;
            innerTipRight1 = outerTipRight;
            innerTipRight2 = face;
            innerRight2 = new Color(222, 223, 214);
            innerRight1 = new Color(239, 235, 231);
         }

         // An orientation 0 thumb has a body at y 0 to 15 with a point below it at (5,20). The
         // three-pass loop fills the narrowing tip rows: x 3 to 7 at y 16, 4 to 6 at y 17 and 5 at
         // y 18. Outline, bands and inner shading are then drawn over the face.
         if (orientation == 0) {
            g.setColor(face);
            g.fillRect(1, 2, 7, 14);

            for(int row = 0; row < 3; ++row) {
               g.drawLine(3 + row, 11 + row + 5, 7 - row, 11 + row + 5);
            }

            g.setColor(outerTop);
            g.drawLine(1, 0, 9, 0);
            g.setColor(outerLeft);
            g.drawLine(0, 1, 0, 15);
            g.setColor(outerTipLeft);
            g.drawLine(0, 15, 4, 19);
            g.setColor(innerTipLeft1);
            g.drawLine(1, 15, 4, 18);
            g.setColor(innerTipLeft2);
            g.drawLine(1, 14, 4, 17);
            g.setColor(outerRight);
            g.drawLine(10, 1, 10, 15);
            g.setColor(outerTipRight);
            g.drawLine(10, 15, 5, 20);
            g.setColor(band1);
            g.drawLine(1, 1, 9, 1);
            g.setColor(band2);
            g.drawLine(1, 2, 9, 2);
            g.setColor(band3);
            g.drawLine(1, 3, 9, 3);
            g.setColor(innerRight1);
            g.drawLine(8, 4, 8, 14);
            g.setColor(innerRight2);
            g.drawLine(9, 4, 9, 14);
            g.setColor(innerTipRight1);
            g.drawLine(9, 15, 5, 19);
            g.setColor(innerTipRight2);
            g.drawLine(9, 14, 5, 18);
         } else {
            // The same thumb with x and y swapped, so the point is at (20,5) to the right of a
            // body spanning x 0 to 15.
            g.setColor(face);
            g.fillRect(2, 1, 14, 7);

            for(int column = 0; column < 3; ++column) {
               g.drawLine(11 + column + 5, 3 + column, 11 + column + 5, 7 - column);
            }

            g.setColor(outerTop);
            g.drawLine(0, 1, 0, 9);
            g.setColor(outerLeft);
            g.drawLine(1, 0, 15, 0);
            g.setColor(outerTipLeft);
            g.drawLine(15, 0, 19, 4);
            g.setColor(innerTipLeft1);
            g.drawLine(15, 1, 18, 4);
            g.setColor(innerTipLeft2);
            g.drawLine(14, 1, 17, 4);
            g.setColor(outerRight);
            g.drawLine(1, 10, 15, 10);
            g.setColor(outerTipRight);
            g.drawLine(15, 10, 20, 5);
            g.setColor(band1);
            g.drawLine(1, 1, 1, 9);
            g.setColor(band2);
            g.drawLine(2, 1, 2, 9);
            g.setColor(band3);
            g.drawLine(3, 1, 3, 9);
            g.setColor(innerRight1);
            g.drawLine(4, 8, 14, 8);
            g.setColor(innerRight2);
            g.drawLine(4, 9, 14, 9);
            g.setColor(innerTipRight1);
            g.drawLine(15, 9, 19, 5);
            g.setColor(innerTipRight2);
            g.drawLine(14, 9, 18, 5);
         }

         g.translate(-bounds.x, -bounds.y);
      }
   }

   /**
    * Without the appearance flag, the four line colours come from getColor ids 9, 10, 8 and 7.
    * With it, fixed colours are used, and line3 equals line2. The track is four one-pixel lines at
    * cross offsets 7 to 10. Placement 2 runs them from 0 to length-1, and any other placement from
    * 1 to length. When showTrack is false, nothing visible is drawn.
    */
   void drawSliderTrack(Graphics g, Rectangle bounds, int placement, int orientation, boolean showTrack) {
      Color line1 = !PlatformInfo.useWindowsXPAppearance() ? this.getColor(9) : new Color(156, 156, 156);
      Color line2 = !PlatformInfo.useWindowsXPAppearance() ? this.getColor(10) : new Color(239, 239, 231);
      Color line3 = !PlatformInfo.useWindowsXPAppearance() ? this.getColor(8) : line2;
      Color line4 = !PlatformInfo.useWindowsXPAppearance() ? this.getColor(7) : Color.white;
      if (!bounds.isEmpty()) {
         g.translate(bounds.x, bounds.y);
         g.setColor(Color.black);
         if (showTrack) {
            if (placement == 2) {
               if (orientation == 0) {
                  g.setColor(line1);
                  g.drawLine(0, 7, bounds.width - 1, 7);
                  g.setColor(line2);
                  g.drawLine(0, 8, bounds.width - 1, 8);
                  g.setColor(line3);
                  g.drawLine(0, 9, bounds.width - 1, 9);
                  g.setColor(line4);
                  g.drawLine(0, 10, bounds.width - 1, 10);
               } else {
                  g.setColor(line1);
                  g.drawLine(7, 0, 7, bounds.height - 1);
                  g.setColor(line2);
                  g.drawLine(8, 0, 8, bounds.height - 1);
                  g.setColor(line3);
                  g.drawLine(9, 0, 9, bounds.height - 1);
                  g.setColor(line4);
                  g.drawLine(10, 0, 10, bounds.height - 1);
               }
            } else if (orientation == 0) {
               g.setColor(line1);
               g.drawLine(1, 7, bounds.width, 7);
               g.setColor(line2);
               g.drawLine(1, 8, bounds.width, 8);
               g.setColor(line3);
               g.drawLine(1, 9, bounds.width, 9);
               g.setColor(line4);
               g.drawLine(1, 10, bounds.width, 10);
            } else {
               g.setColor(line1);
               g.drawLine(7, 1, 7, bounds.height);
               g.setColor(line2);
               g.drawLine(8, 1, 8, bounds.height);
               g.setColor(line3);
               g.drawLine(9, 1, 9, bounds.height);
               g.setColor(line4);
               g.drawLine(10, 1, 10, bounds.height);
            }
         }

         g.translate(-bounds.x, -bounds.y);
      }
   }

   /**
    * Empty bounds draw nothing. Orientation 0 gives direction 0 for position 0 and 2 otherwise.
    * Any other orientation gives 1 for position 0 and 3 otherwise. The popup and combo painters
    * pass orientation 0 and position 4, so they get direction 2.
    */
   void drawScrollArrowButton(Graphics g, Rectangle bounds, boolean pressed, boolean enabled, int orientation, int position) {
      if (!bounds.isEmpty()) {
         this.drawScrollBevel(g, bounds, pressed, enabled);
         int direction;
         if (orientation == 0) {
            if (position == 0) {
               direction = 0;
            } else {
               direction = 2;
            }
         } else if (position == 0) {
            direction = 1;
         } else {
            direction = 3;
         }

         this.drawScrollArrow(g, bounds, direction, 0, enabled);
      }
   }

   /**
    * Layers, in order: an interior fill from 2 to width-3, a white outer frame, an inner frame at
    * offset 1 in the state colour, and the four inner corner pixels. The corner pixels replace the
    * inner frame's corners. Disabled takes priority over pressed. With width 17, the fill covers x
    * 2 to 14, the outer frame sits at 0 and 16 and the inner frame at 1 and 15.
    */
   private void drawScrollBevel(Graphics g, Rectangle bounds, boolean pressed, boolean enabled) {
      int scheme = this.getSchemeConstant();
      int height = bounds.height;
      int width = bounds.width;
      g.translate(bounds.x, bounds.y);
      if (!enabled) {
         g.setColor(sSBBDisabledFill[scheme]);
      } else if (pressed) {
         g.setColor(sSBBPressedFill[scheme]);
      } else {
         g.setColor(sSBBNormalFill[scheme]);
      }

      g.fillRect(2, 2, width - 4, height - 4);
      g.setColor(Color.white);
      g.drawLine(0, 0, 0, height - 1);
      g.drawLine(0, 0, width - 1, 0);
      g.drawLine(width - 1, 0, width - 1, height - 1);
      g.drawLine(0, height - 1, width - 1, height - 1);
      if (!enabled) {
         g.setColor(sSBBDisabledInnerBorders[scheme]);
      } else if (pressed) {
         g.setColor(sSBBPressedInnerBorders[scheme]);
      } else {
         g.setColor(sSBBNormalInnerBorders[scheme]);
      }

      g.drawLine(1, 1, 1, height - 2);
      g.drawLine(1, 1, width - 2, 1);
      g.drawLine(width - 2, 1, width - 2, height - 2);
      g.drawLine(1, height - 2, width - 2, height - 2);
      if (!enabled) {
         g.setColor(sSBBDisabledCornerPixel[scheme]);
      } else if (pressed) {
         g.setColor(sSBBPressedCornerPixel[scheme]);
      } else {
         g.setColor(sSBBNormalCornerPixel[scheme]);
      }

      g.drawLine(1, 1, 1, 1);
      g.drawLine(1, height - 2, 1, height - 2);
      g.drawLine(width - 2, 1, width - 2, 1);
      g.drawLine(width - 2, height - 2, width - 2, height - 2);
      g.translate(-bounds.x, -bounds.y);
   }

   /**
    * Draws a chevron of three parallel strokes per half. The first half is computed, then mirrored
    * to form the other half. The style argument does not change the drawing.
    */
   public void drawScrollArrow(Graphics g, Rectangle bounds, int direction, int style, boolean enabled) {
      int width = bounds.width;
      int height = bounds.height;
      if (enabled) {
         g.setColor(sSANormalArrow[this.getSchemeConstant()]);
      } else {
         g.setColor(sSADisabledArrow);
      }

      int centerX = width / 2;
      int centerY = height / 2;
      g.translate(bounds.x, bounds.y);
      if (direction != 1 && direction != 3) {
         // Small buttons under 12 pixels get a depth of 3 and zero thickness, which moves the
         // third stroke onto the first. Larger ones get a depth of 4 and offset the third stroke's
         // base by one. For direction 2 and a 17-by-17 button: centre (8,8), tipY 11, base (4,7),
         // strokes (8,11)-(4,7), (8,10)-(5,7) and (9,10)-(5,6).
         int depth = Math.min(height < 12 ? 3 : 4, height);
         int thickness = height < 12 ? 0 : 1;
         int tipY = centerY + 3;
         if (direction == 0) {
            if (height < 12) {
               ++tipY;
            }
         } else if (tipY > height - 4) {
            tipY = height - 4;
         }

         int baseX = centerX - depth;
         int tipX = centerX;
         int baseY = tipY - depth;
         int innerTipY = tipY - 1;
         int innerTipX = tipX;
         int innerBaseY = baseY;
         int innerBaseX = baseX + 1;
         int thirdTipY = tipY - 1;
         int thirdTipX = tipX + 1;
         int thirdBaseY = baseY - thickness;
         int thirdBaseX = baseX + thickness;
         // Flip vertically so the arrow points up
         if (direction == 0) {
            tipY = width - tipY - 1;
            innerTipY = width - innerTipY - 1;
            thirdTipY = width - thirdTipY - 1;
            baseY = width - baseY - 1;
            innerBaseY = width - innerBaseY - 1;
            thirdBaseY = width - thirdBaseY - 1;
         }

         g.drawLine(tipX, tipY, baseX, baseY);
         g.drawLine(innerTipX, innerTipY, innerBaseX, innerBaseY);
         g.drawLine(thirdTipX, thirdTipY, thirdBaseX, thirdBaseY);
         // Mirror the left half horizontally, shifted by one pixel for odd widths
         int oddWidth = width / 2 * 2 != width ? 1 : 0;
         g.drawLine(width - tipX - oddWidth, tipY, width - baseX - oddWidth, baseY);
         g.drawLine(width - innerTipX - oddWidth, innerTipY, width - innerBaseX - oddWidth, innerBaseY);
         g.drawLine(width - thirdTipX - oddWidth, thirdTipY, width - thirdBaseX - oddWidth, thirdBaseY);
      } else {
         // The horizontal arrow builds its upper half from the tip at (centerX+3, centerY) up to
         // the base four rows higher. For direction 3 and 17 by 17: strokes (11,8)-(7,4),
         // (10,8)-(7,5) and (10,9)-(6,5). The mirror maps y to height-y, so the tip covers rows 8
         // and 9.
         int baseY = centerY - 4;
         int tipY = centerY;
         int baseX = centerX - 1;
         int tipX = baseX + 4;
         int innerTipX = tipX - 1;
         int innerTipY = tipY;
         int innerBaseX = baseX;
         int innerBaseY = baseY + 1;
         int thirdTipX = tipX - 1;
         int thirdTipY = tipY + 1;
         int thirdBaseX = baseX - 1;
         int thirdBaseY = baseY + 1;
         // Flip horizontally so the arrow points left
         if (direction == 1) {
            tipX = height - tipX - 1;
            innerTipX = height - innerTipX - 1;
            thirdTipX = height - thirdTipX - 1;
            baseX = height - baseX - 1;
            innerBaseX = height - innerBaseX - 1;
            thirdBaseX = height - thirdBaseX - 1;
         }

         g.drawLine(tipX, tipY, baseX, baseY);
         g.drawLine(innerTipX, innerTipY, innerBaseX, innerBaseY);
         g.drawLine(thirdTipX, thirdTipY, thirdBaseX, thirdBaseY);
         // Mirror the upper half vertically
         g.drawLine(tipX, height - tipY, baseX, height - baseY);
         g.drawLine(innerTipX, height - innerTipY, innerBaseX, height - innerBaseY);
         g.drawLine(thirdTipX, height - thirdTipY, thirdBaseX, height - thirdBaseY);
      }

      g.translate(-bounds.x, -bounds.y);
   }

   void drawPopupControl(Graphics g, Rectangle bounds, String label, boolean pressed, boolean enabled) {
      this.drawPopupControl(g, bounds, label, pressed, enabled, false);
   }

   /**
    * The arrow button is a square of side height-2 inside the right end of the frame, so width 100
    * and height 21 give (80,1,19,19). Without the appearance flag, an even arrow width moves the
    * square down one pixel and shortens it by one. Font metrics are read before any translate,
    * from whatever font the Graphics already holds.
    */
   void drawPopupControl(Graphics g, Rectangle bounds, String label, boolean pressed, boolean enabled, boolean focused) {
      FontMetrics metrics = g.getFontMetrics();
      int width = bounds.width;
      int height = bounds.height;
      Rectangle arrowBounds = new Rectangle(width - height + 1, 1, height - 2, height - 2);
      if ((arrowBounds.width & 1) == 0 && !PlatformInfo.useWindowsXPAppearance()) {
         ++arrowBounds.y;
         --arrowBounds.height;
      }

      g.translate(bounds.x, bounds.y);
      this.drawBevelFrame(g, 0, 0, width, height);
      this.drawScrollArrowButton(g, arrowBounds, pressed, enabled, 0, 4);
      // An enabled control that is focused or pressed fills its text area with the text highlight
      // colour (id 4). Otherwise the fill is the window colour when enabled and the control colour
      // when disabled.
      if (enabled) {
         if (!focused && !pressed) {
            g.setColor(this.getColor(2));
         } else {
            g.setColor(this.getColor(4));
         }
      } else {
         g.setColor(this.getColor(6));
      }

      if (!PlatformInfo.useWindowsXPAppearance()) {
         g.fillRect(2, 2, arrowBounds.x - 2, height - 4);
      } else {
         g.fillRect(1, 1, arrowBounds.x, height - 2);
      }

      // Turning focused on makes the later drawLabel call use the selected text colour for a
      // pressed control as well. The rectangle in the window colour sits inside the highlighted
      // area.
      if ((focused || pressed) && enabled) {
         focused = true;
         g.setColor(this.getColor(2));
         g.drawRect(2, 2, arrowBounds.x - 3, height - 5);
      }

      g.translate(-bounds.x, -bounds.y);
      if (label != null) {
         g.setColor(sWindowText);
         // The label is cut to fit the width left of the arrow, less two 2-pixel margins. The
         // graphics has been translated back, so the label position adds bounds.x and bounds.y
         // explicitly. The baseline is top + ascent + leading + 2, moved up one pixel and left one
         // pixel when the appearance flag is set.
         String shortLabel = this.shortenString(label, metrics, bounds.width - 2 * 2 - bounds.height);
         if (!PlatformInfo.useWindowsXPAppearance()) {
            this.drawLabel(g, shortLabel, bounds.x + 2 + 2, bounds.y + metrics.getAscent() + metrics.getLeading() + 2, false, enabled, focused, sWindowText);
         } else {
            this.drawLabel(g, shortLabel, bounds.x + 2 + 1, bounds.y + metrics.getAscent() + metrics.getLeading() + 2 - 1, false, enabled, focused, sWindowText);
         }

      }
   }

   /**
    * The arrow square depends on isWindowsXP rather than on the appearance flag. Otherwise the
    * square is inset 2 and sized height-4, and an odd width is made even by moving it right one
    * pixel. On the XP path it is inset 1 and sized height-2, and an even width is made odd by
    * moving it left one pixel, so height 22 turns a width of 20 at x width-21 into 21 at x
    * width-22.
    */
   void drawComboControl(Graphics g, Rectangle bounds, boolean pressed, boolean enabled) {
      Rectangle arrowBounds;
      g.translate(bounds.x, bounds.y);
      int width = bounds.width;
      int height = bounds.height;
      if (!PlatformInfo.isWindowsXP()) {
         arrowBounds = new Rectangle(width - height + 2, 2, height - 4, height - 4);
         if ((arrowBounds.width & 1) != 0) {
            ++arrowBounds.x;
            --arrowBounds.width;
         }
      } else {
         arrowBounds = new Rectangle(width - height + 1, 1, height - 2, height - 2);
         if ((arrowBounds.width & 1) == 0) {
            --arrowBounds.x;
            ++arrowBounds.width;
         }
      }

      this.drawBevelFrame(g, 0, 0, width, height);
      this.drawScrollArrowButton(g, arrowBounds, pressed, enabled, 0, 4);
      g.translate(-bounds.x, -bounds.y);
   }

   /**
    * A one-pixel outline covering columns x to x+width-1 and rows y to y+height-1, in the current
    * scheme's sBevelBorder colour.
    */
   void drawBevelFrame(Graphics g, int x, int y, int width, int height) {
      g.translate(x, y);
      g.setColor(sBevelBorder[this.getSchemeConstant()]);
      g.drawLine(0, 0, width - 1, 0);
      g.drawLine(0, 0, 0, height - 1);
      g.drawLine(0, height - 1, width - 1, height - 1);
      g.drawLine(width - 1, 0, width - 1, height - 1);
      g.translate(-x, -y);
   }

   static {
      // These assignments run after the field initializers of sButtonA, sButtonB and sButtonC,
      // because those fields come first in the text. Entries that reuse elements such as
      // sButtonB[1], sButtonG[2] or sButtonX[1] must therefore follow the arrays they read.
      sButtonD = new Color[]{new Color(74, 109, 148), sButtonB[1], new Color(102, 134, 161)};
      sButtonE = new Color[]{new Color(41, 85, 132), new Color(97, 124, 66), new Color(74, 113, 147)};
      sButtonF = new Color[]{new Color(148, 158, 173), new Color(199, 178, 152), new Color(178, 189, 195)};
      sButtonG = new Color[]{new Color(181, 190, 198), new Color(215, 200, 189), new Color(191, 199, 202)};
      sButtonH = new Color[]{new Color(206, 215, 231), new Color(238, 235, 201), new Color(213, 223, 232)};
      sButtonI = new Color[]{new Color(165, 170, 173), new Color(201, 177, 164), sButtonG[2]};
      sButtonJ = new Color[]{new Color(173, 178, 165), new Color(205, 185, 170), new Color(198, 197, 215)};
      sButtonX = new Color[]{new Color(0, 20, 90), new Color(55, 98, 6), new Color(0, 60, 116)};
      sButtonY = new Color[]{new Color(2, 28, 99), sButtonX[1], sButtonX[2]};
      sButtonHm1 = new Color[]{new Color(206, 199, 189), new Color(227, 209, 184), new Color(198, 197, 215)};
      sButtonHm2 = new Color[]{new Color(222, 215, 206), new Color(236, 225, 201), new Color(210, 209, 228)};
      sButtonHm3 = new Color[]{new Color(231, 227, 222), new Color(243, 238, 219), new Color(222, 223, 236)};
      sSBBNormalFill = new Color[]{new Color(198, 211, 255), new Color(164, 180, 138), new Color(227, 226, 234)};
      sSBBPressedFill = new Color[]{new Color(161, 182, 239), new Color(153, 172, 124), sSBBNormalFill[2]};
      sSBBDisabledFill = new Color[]{new Color(239, 235, 231), new Color(239, 235, 231), new Color(239, 235, 231)};
      sSBBNormalInnerBorders = new Color[]{new Color(181, 199, 247), new Color(143, 161, 115), Color.white};
      sSBBPressedInnerBorders = new Color[]{new Color(148, 170, 122), new Color(127, 145, 102), Color.white};
      sSBBDisabledInnerBorders = new Color[]{new Color(231, 231, 222), new Color(231, 231, 222), new Color(231, 231, 222)};
      sSBBNormalCornerPixel = new Color[]{new Color(222, 227, 247), new Color(195, 200, 184), new Color(238, 237, 229)};
      sSBBPressedCornerPixel = new Color[]{new Color(181, 178, 214), new Color(155, 174, 226), new Color(196, 198, 210)};
      // Both names point to the same array object as sSBBDisabledFill, so changing an element
      // through one of them changes it for all three.
      sSBBDisabledCornerPixel = sSBBDisabledFill;
      sSBBLeftmostOuterEdge = sSBBDisabledFill;
      sSANormalArrow = new Color[]{new Color(82, 101, 140), Color.white, new Color(63, 61, 61)};
      sSADisabledArrow = new Color(206, 203, 198);
      sBevelBorder = new Color[]{new Color(128, 154, 189), new Color(164, 185, 127), new Color(165, 172, 178)};
      sCBRBBorderNormal = new Color(0, 16, 90);
      sCBRBBorderDisabled = new Color(181, 178, 173);
      sCBRBInteriorNormal = new Color(247, 247, 247);
      sCBRBInteriorPressed = new Color(206, 203, 189);
      sCBRBInteriorDisabled = new Color(239, 235, 222);
      sCBRBOrange = new Color(247, 199, 132);
      sCBRBCheckNormal = new Color(0, 138, 0);
      sCBRBCheckPressed = new Color(0, 105, 0);
      sCBRBCheckDisabled = sCBRBBorderDisabled;
      DEFAULT_FONT = new Font("Dialog", Font.PLAIN, 12);
      // Tables sized three schemes by four states, filled element by element below.
      sScrollThumbLightColors = new Color[3][4];
      sScrollThumbDarkColors = new Color[3][4];
      sScrollTrackTopBevels = new Color[3][4];
      sDisabledThumb = new Color(239, 235, 231);
      sDisabledThumbBevel = new Color(198, 195, 173);
      sScrollThumbLightColors[0][0] = new Color(239, 243, 255);
      sScrollThumbLightColors[0][1] = new Color(255, 251, 255);
      sScrollThumbLightColors[0][2] = new Color(206, 219, 255);
      sScrollThumbLightColors[0][3] = sDisabledThumb;
      sScrollThumbDarkColors[0][0] = new Color(140, 174, 247);
      sScrollThumbDarkColors[0][1] = new Color(156, 195, 255);
      sScrollThumbDarkColors[0][2] = new Color(132, 154, 222);
      sScrollThumbDarkColors[0][3] = sDisabledThumb;
      sScrollTrackTopBevels[0][0] = new Color(123, 158, 214);
      sScrollTrackTopBevels[0][1] = new Color(99, 138, 206);
      sScrollTrackTopBevels[0][2] = sScrollTrackTopBevels[0][0];
      sScrollTrackTopBevels[0][3] = sDisabledThumbBevel;
      sScrollThumbLightColors[1][0] = new Color(208, 223, 172);
      sScrollThumbLightColors[1][1] = new Color(208, 223, 172);
      sScrollThumbLightColors[1][2] = new Color(185, 208, 151);
      sScrollThumbLightColors[1][3] = sDisabledThumb;
      sScrollThumbDarkColors[1][0] = new Color(140, 157, 115);
      sScrollThumbDarkColors[1][1] = new Color(140, 157, 115);
      sScrollThumbDarkColors[1][2] = new Color(122, 139, 99);
      sScrollThumbDarkColors[1][3] = sDisabledThumb;
      sScrollTrackTopBevels[1][0] = new Color(131, 171, 90);
      sScrollTrackTopBevels[1][1] = sScrollTrackTopBevels[1][0];
      sScrollTrackTopBevels[1][2] = sScrollTrackTopBevels[1][0];
      sScrollTrackTopBevels[1][3] = sDisabledThumbBevel;
      sScrollThumbLightColors[2][0] = Color.white;
      sScrollThumbLightColors[2][1] = sScrollThumbLightColors[2][0];
      sScrollThumbLightColors[2][2] = sScrollThumbLightColors[2][0];
      sScrollThumbLightColors[2][3] = sDisabledThumb;
      sScrollThumbDarkColors[2][0] = new Color(142, 149, 162);
      sScrollThumbDarkColors[2][1] = sScrollThumbDarkColors[2][0];
      sScrollThumbDarkColors[2][2] = sScrollThumbDarkColors[2][0];
      sScrollThumbDarkColors[2][3] = sDisabledThumb;
      sScrollTrackTopBevels[2][0] = new Color(183, 183, 191);
      sScrollTrackTopBevels[2][1] = new Color(183, 183, 191);
      sScrollTrackTopBevels[2][2] = new Color(92, 102, 102);
      sScrollTrackTopBevels[2][3] = sDisabledThumbBevel;
      PlatformInfo.getPlatform();
      // sDialog and sControl both take SystemColor.control, and sText takes the window colour
      // rather than a text background colour.
      sWindow = SystemColor.window;
      sWindowText = SystemColor.windowText;
      sDialog = SystemColor.control;
      sControl = SystemColor.control;
      sControlText = SystemColor.controlText;
      sControlLtHilite = SystemColor.controlLtHighlight;
      sControlHilite = SystemColor.controlHighlight;
      sControlShadow = SystemColor.controlShadow;
      sControlDkShadow = SystemColor.controlDkShadow;
      // When os.name contains "95", the raw system scrollbar colour is used. Otherwise the colour
      // is lightened.
      if (System.getProperty("os.name").indexOf("95") != -1) {
         sScrollbar = SystemColor.scrollbar;
      } else {
         // Blend the system scrollbar colour halfway towards white
         int red = SystemColor.scrollbar.getRed();
         int green = SystemColor.scrollbar.getGreen();
         int blue = SystemColor.scrollbar.getBlue();
         // Integer division rounds the half-step down, so a channel of 212 becomes 212 + 43/2 =
         // 233, and 255 stays 255.
         int lightRed = red + (255 - red) / 2;
         int lightGreen = green + (255 - green) / 2;
         int lightBlue = blue + (255 - blue) / 2;
         sScrollbar = new Color(lightRed, lightGreen, lightBlue);
      }

      sTextHighlight = SystemColor.textHighlight;
      sTextHighlightText = SystemColor.textHighlightText;
      sText = SystemColor.window;
      sTextText = SystemColor.textText;
      sInactiveText = SystemColor.textInactiveText;
   }
}
