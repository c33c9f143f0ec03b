/*
 * Paints Motif-style widget decorations with AWT Graphics: button bevels and labels, image
 * buttons, checkboxes, radio buttons, scroll bars, sliders, popup controls and combo controls, all
 * drawn from a fixed palette. The shape painters move the Graphics origin to their rectangle or
 * point, draw at fixed pixel offsets, and move it back, so the caller's context ends up unchanged.
 * The static initializer picks FACE once when the class loads, and getColor maps numeric ids onto
 * the palette for the slider and combo painters. Image buttons keep their derived images in arrays
 * that the caller holds and buildCache fills, while radio button images are built into fRBImages
 * on first use.
 */
package com.mathworks.mwt.decorations;

import com.mathworks.mwt.MWImageResource;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.Rectangle;
import java.awt.SystemColor;
import java.awt.image.FilteredImageSource;

/**
 * Passes this to MediaTracker and uses it as the ImageObserver for drawImage, so the superclass
 * chain must be an AWT Component.
 */
class MotifDecorations extends PlatformDecorations
{
  private static final int DIR_UP = 0;
  private static final int DIR_LEFT = 1;
  private static final int DIR_DOWN = 2;
  private static final int DIR_RIGHT = 3;
  /**
   * Not final because the static block reassigns it; every raised face fill reads it.
   */
  private static Color FACE = SystemColor.control;
  /**
   * Fill for sunken states (pressed, armed, checked) and for scroll troughs and arrow buttons.
   */
  private static final Color FACE_HILITED = new Color(159,159,159);
  private static final Color TEXT = new Color(0,0,0);
  private static final Color TEXT_DISABLED = new Color(127,127,127);
  private static final Color LT_HILITE = new Color(255,255,255);
  private static final Color HILITE = new Color(223,223,223);
  private static final Color SHADOW = new Color(111,111,111);
  private static final Color DK_SHADOW = new Color(0,0,0);
  /**
   * Color of the radio-button check and of the mixed-state bar drawn on radio buttons.
   */
  private static final Color SELECTION = new Color(172,90,123);
  private static final Font  DEFAULT_FONT = new Font("Dialog",Font.PLAIN,12);

  /**
   * Side of the checkbox square and of the fallback radio outline; the marks in drawCheckbox use
   * fixed coordinates from 3 to 10, which fit inside a side of 13.
   */
  private int fChecksize = 13;

  /**
   * FACE becomes a fixed gray only when SystemColor.control has red 110 to 120, green 155 to 165
   * and blue exactly 255. For example, a control color of (115,160,255) gives FACE (175,175,175),
   * while (120,170,255) fails the green test and keeps the system color.
   */
  static
  {
    /*
    ** Hack to find out what Motif color scheme we're using.
    */
    if(  (SystemColor.control.getRed() >= 110 && SystemColor.control.getRed() <= 120)
       && (SystemColor.control.getGreen() >= 155 && SystemColor.control.getGreen() <= 165)
       && (SystemColor.control.getBlue() == 255) )
    {
      FACE = new Color(175,175,175);
    }
    else FACE = SystemColor.control;
    /*
    ** End hack.
    */

  }

  /**
   * Only id 0 maps to the 12 point plain Dialog font; every other id returns null, so callers need
   * their own fallback.
   */
  Font getFont(int fontId)
  {
    Font font = null;

    switch(fontId)
    {
      case 0:
        font = DEFAULT_FONT;
      break;

    }


    return font;
  }

  /**
   * Ids outside 0 to 18 return null. Ids 7, 8, 9 and 10 give LT_HILITE, HILITE, SHADOW and
   * DK_SHADOW, and 6 gives FACE; the slider code depends on these ids.
   */
  Color getColor(int colorId)
  {
    Color color = null;

    switch(colorId)
    {
      case 0:
        color = Color.white;
      break;

      case 1:
        color = FACE;
      break;

      case 2:
        color = Color.white;
      break;

      case 3:
        color = Color.gray;
      break;

      case 4:
        color = Color.black;
      break;

      case 5:
        color = Color.white;
      break;

      case 6:
        color = FACE;
      break;

      case 7:
        color = LT_HILITE;
      break;

      case 8:
        color = HILITE;
      break;

      case 10:
        color = DK_SHADOW;
      break;

      case 9:
        color = SHADOW;
      break;

      case 11:
        color = Color.black;
      break;

      case 12:
        color = Color.white;
      break;

      case 13:
        color = Color.black;
      break;

      // Ids 14 to 18 come from SystemColor, so they follow the desktop settings rather than the
      // fixed palette.
      case 14:
        color = SystemColor.textInactiveText;
      break;

      case 15:
        color = SystemColor.activeCaption;
      break;

      case 16:
        color = SystemColor.activeCaptionText;
      break;

      case 17:
        color = SystemColor.inactiveCaption;
      break;

      case 18:
        color = SystemColor.inactiveCaptionText;
      break;

    }

    return color;
  }

  /**
   * Draws text at a baseline position; a null string draws nothing, and pressed has no effect on
   * the result.
   */
  void drawLabel(Graphics g, String text, int x, int y, boolean pressed, boolean enabled)
  {
    if(text != null)
    {
      if(enabled)
       {
          g.setColor(TEXT);
          g.drawString(text,x,y);
       }
       else
       {
          // Disabled text is embossed: the white copy is drawn one pixel down and to the right
          // first, then the gray text goes on top, leaving only a light fringe visible.
          g.setColor(LT_HILITE);
          g.drawString(text,x+1,y+1);

          g.setColor(TEXT_DISABLED);
          g.drawString(text,x,y);
       }
    }
  }

  void drawButtonLabel(Graphics g, String text, int x, int y, boolean pressed, boolean enabled )
  {
    drawLabel(g, text, x, y, pressed, enabled);
  }

  /**
   * Moves the origin to r.x, r.y so the edges can use offsets from 0 to width-1 and 0 to height-1;
   * the last line moves it back.
   */
  void drawButtonBevel(Graphics g, Rectangle r, boolean pressed, boolean armed, boolean enabled)
  {
    g.translate(r.x,r.y);

    // Raised look: light top and left edges, a black outer bottom-right edge and a SHADOW inner
    // edge just inside it.
    if(!pressed && !armed) // the button is not pressed and not under mouse
    {
      g.setColor(HILITE);
      g.drawLine(0,r.height-2,0,0);
      g.drawLine(1,0,r.width-2,0);

      g.setColor(DK_SHADOW);
      g.drawLine(r.width-1,0,r.width-1,r.height-1);
      g.drawLine(r.width-2,r.height-1,0,r.height-1);

      g.setColor(SHADOW);
      g.drawLine(1,r.height-2,r.width-2,r.height-2);
      g.drawLine(r.width-2,r.height-3,r.width-2,1);
      g.setColor(FACE);
      // For width 20 the fill covers x 1 to 17, the inner shadow sits at x 18 and the black edge
      // at x 19, so the fill does not cover the edges.
      g.fillRect(1,1,r.width-3,r.height-3);
    }
    else
    {
      // Pressed or armed gives a sunken look: a SHADOW outline, a light inner bottom-right edge
      // and the darker FACE_HILITED fill.
      g.setColor(SHADOW);
      g.drawRect(0,0,r.width-1,r.height-1);

      g.setColor(HILITE);
      g.drawLine(1,r.height-2,r.width-2,r.height-2);
      g.drawLine(r.width-2,r.height-3,r.width-2,1);

      g.setColor(FACE_HILITED);
      g.fillRect(1,1,r.width-3,r.height-3);
    }

    g.translate(-r.x,-r.y);

  }

  void drawTBButtonBevel(Graphics g, Rectangle r, boolean pressed, boolean armed, boolean enabled)
  {
    drawButtonBevel(g, r, pressed, armed, enabled);
  }

  /**
   * The cache holds three derived images: slot 0 for the pressed look, and slots 1 and 2 as the
   * light and dark layers for the disabled look. A null cache is replaced by a new array, so the
   * caller must keep the returned array to reuse it on the next paint.
   */
  MWImageResource[] drawButtonImage(MWImageResource[] cache, Graphics g, MWImageResource mic, int x, int y, boolean pressed, boolean enabled)
  {
    if(mic != null)
    {
      if(pressed)
      {
        cache = buildCache(mic,cache,0);
        g.drawImage(cache[0].getImage(),x,y,this);
      }
      else if(enabled)
      {
        g.drawImage(mic.getImage(),x,y,this);
      }
      else
      {
        cache = buildCache(mic,cache,1);
        // Disabled: the light layer is drawn one pixel down and to the right, and the dark layer
        // goes over it at the original position, matching the text embossing in drawLabel.
        g.drawImage(cache[1].getImage(),x+1,y+1,this);
        g.drawImage(cache[2].getImage(),x,y,this);
      }
    }

    return cache;
  }


  /**
   * Same three-slot cache scheme as the MWImageResource version, but it holds plain Images created
   * through createImage.
   */
  Image[] drawButtonImage(Image[] cache, Graphics g, Image img, int x, int y, boolean pressed, boolean enabled)
  {
    if(img != null)
    {
      if(pressed)
      {
        cache = buildCache(img,cache,0);
        g.drawImage(cache[0],x,y,this);
      }
      else if(enabled)
        g.drawImage(img,x,y,this);
      else
      {
        cache = buildCache(img,cache,1);
        g.drawImage(cache[1],x+1,y+1,this);
        g.drawImage(cache[2],x,y,this);
      }
    }

    return cache;
  }


  private MWImageResource[] buildCache(MWImageResource mic, MWImageResource[] cache, int type)
  {
    // A missing array is created here, and only the slot or slots for the requested type are
    // filled.
    if(cache == null) cache = new MWImageResource[3];

    FilteredImageSource fis;

    if(cache[type] == null)
    {
      // Type 1 fills slots 1 and 2 together, so checking only cache[1] is enough to skip both on
      // later calls.
      if(type == 1)
      {
        fis = new FilteredImageSource(mic.getImage().getSource(), new HiliteFilter(LT_HILITE));
        // Each derived resource is named after its source with the slot number appended, for
        // example name + "2" for the dark disabled layer.
        cache[1] = new MWImageResource(mic.getResourceName() + "1",fis);
        fis = new FilteredImageSource(mic.getImage().getSource(), new HiliteFilter(SHADOW));
        cache[2] = new MWImageResource(mic.getResourceName() + "2",fis);
      }
      else
      {
        fis = new FilteredImageSource(mic.getImage().getSource(), new HiliteFilter(0));
        cache[0] = new MWImageResource(mic.getResourceName() + "0",fis);
      }
    }
    return cache;
  }


  /**
   * Each derived image is loaded to completion through waitForImage before it is stored, so the
   * drawImage calls in the caller paint a finished image.
   */
  private Image[] buildCache(Image img, Image[] cache, int type)
  {
    if(cache == null) cache = new Image[3];

    FilteredImageSource fis;

    if(cache[type] == null)
    {
      switch(type)
      {
        case 1:
          fis = new FilteredImageSource(img.getSource(), new HiliteFilter(LT_HILITE));
          cache[1] = createImage(fis);
          waitForImage(cache[1]);

          fis = new FilteredImageSource(img.getSource(), new HiliteFilter(SHADOW));
          cache[2] = createImage(fis);
          waitForImage(cache[2]);
        break;

        case 0:
          fis = new FilteredImageSource(img.getSource(), new HiliteFilter(0));
          cache[0] = createImage(fis);
          waitForImage(cache[0]);
        break;

      }

    }
    return cache;
  }

  /**
   * Passes a null cache, so every call builds its pressed or disabled images again and the result
   * is not kept.
   */
  void drawButtonImage(Graphics g, Image img, int x, int y, boolean pressed, boolean enabled)
  {
    drawButtonImage(null,g,img,x,y,pressed, enabled);
  }

  /**
   * Blocks until the image finishes loading; it returns true for a null image and false only if
   * the wait throws.
   */
  private boolean waitForImage(Image img)
  {
    boolean success = true;

    if(img != null)
    {
      MediaTracker mt = new MediaTracker(this);

      // The image is added and waited on under the same tracker id, so the wait covers just this
      // one image.
      mt.addImage(img,2013);
      try
      {
        mt.waitForID(2013);
      }
      catch(Exception e)
      {
        success = false;
      }

    }
    return success;
  }

  int getChecksize()
  {
    return fChecksize;
  }

  /**
   * Unchecked and not pressed draws a raised square; pressed or checked draws it sunken with light
   * and dark edges swapped and a FACE_HILITED fill.
   */
  void drawCheckbox(Graphics g, int x, int y, boolean pressed, boolean checked, boolean mixed, boolean enabled)
  {
    g.translate(x,y);

     if(!pressed && !checked)
     {
        g.setColor(FACE);
        g.fillRect(1,1,fChecksize-2,fChecksize-2);

        g.setColor(HILITE);
        g.drawLine(0,fChecksize-2,0,0);
        g.drawLine(1,0,fChecksize-2,0);

        g.setColor(SHADOW);
        g.drawLine(fChecksize-1,0,fChecksize-1,fChecksize-1);
        g.drawLine(fChecksize-2,fChecksize-1,0,fChecksize-1);
     }
     else
     {
        g.setColor(FACE_HILITED);
        g.fillRect(1,1,fChecksize-2,fChecksize-2);

        g.setColor(SHADOW);
        g.drawLine(0,fChecksize-2,0,0);
        g.drawLine(1,0,fChecksize-2,0);

        g.setColor(HILITE);
        g.drawLine(fChecksize-1,0,fChecksize-1,fChecksize-1);
        g.drawLine(fChecksize-2,fChecksize-1,0,fChecksize-1);
     }


      g.setColor( (enabled) ? TEXT : TEXT_DISABLED );

      // The mixed bar takes precedence over checked, so a box that is both checked and mixed shows
      // only the two horizontal lines at y 5 and 6.
      if(mixed)
      {
        g.drawLine(3,5,9,5);
        g.drawLine(3,6,9,6);
      }
      else if(checked)
      {
        // The check mark is four fixed strokes between x 3 and 10, drawn in TEXT or TEXT_DISABLED
        // depending on enabled.
        g.drawLine(3,5,3,9);
        g.drawLine(4,9,10,3);
        g.drawLine(9,3,5,7);
        g.drawLine(4,8,4,5);
      }


      g.translate(-x,-y);
  }

  /**
   * These six values index both fRBImages and the color map built by newRBMap.
   */
  private static final int RB_EMPTY = 0;
  private static final int RB_EMPTY_HILITE = 1;
  private static final int RB_EMPTY_DISABLED = 2;
  private static final int RB_CHECKED = 3;
  private static final int RB_CHECKED_HILITE = 4;
  private static final int RB_CHECKED_DISABLED = 5;
  /**
   * Twelve rows of twelve entries, which newRBInts turns into pixels for the 12x12 unchecked
   * images using a map from newRBMap.
   */
  private static final byte[] RB_OUTLINE = { 0, 0, 0, 0, 1, 1,  1, 1,  0, 0, 0, 0,
                                             0, 0, 1, 1, 5, 5,  5, 5,  1, 1, 0, 0,
                                             0, 1, 5, 5, 5, 5,  5, 5,  5, 5, 2, 0,
                                             0, 1, 5, 5, 5, 5,  5, 5,  5, 5, 5, 2,
                                             1, 5, 5, 5, 5, 5,  5, 5,  5, 5, 5, 3,
                                             1, 5, 5, 5, 5, 5,  5, 5,  5, 5, 5, 3,
                                             1, 5, 5, 5, 5, 5,  5, 5,  5, 5, 5, 3,
                                             1, 5, 5, 5, 5, 5,  5, 5,  5, 5, 5, 3,
                                             0, 1, 5, 5, 5, 5,  5, 5,  5, 5, 3, 0,
                                             0, 1, 5, 5, 5, 5,  5, 5,  5, 5, 3, 0,
                                             0, 0, 2, 2, 5, 5,  5, 5,  3, 3, 0, 0,
                                             0, 0, 0, 0, 3, 3,  3, 3,  0, 0, 0, 0 };
  /**
   * Thirteen rows of thirteen entries, used in the same way for the 13x13 checked image.
   */
  private static final byte[] RB_OUTLINE2 = { 0, 0, 0, 0, 1, 1,  1, 1,  0, 0, 0, 0, 0,
                                              0, 0, 1, 1, 5, 5,  5, 5,  1, 1, 0, 0, 0,
                                              0, 1, 5, 5, 5, 5,  5, 5,  5, 5, 1, 0, 0,
                                              0, 1, 5, 5, 5, 5,  5, 5,  5, 5, 5, 3, 0,
                                              1, 5, 5, 5, 5, 5,  5, 5,  5, 5, 5, 5, 3,
                                              1, 5, 5, 5, 5, 5,  5, 5,  5, 5, 5, 5, 3,
                                              1, 5, 5, 5, 5, 5,  5, 5,  5, 5, 5, 5, 3,
                                              1, 5, 5, 5, 5, 5,  5, 5,  5, 5, 5, 5, 3,
                                              0, 1, 5, 5, 5, 5,  5, 5,  5, 5, 5, 3, 0,
                                              0, 1, 5, 5, 5, 5,  5, 5,  5, 5, 5, 3, 0,
                                              0, 0, 5, 5, 5, 5,  5, 5,  5, 5, 3, 0, 0,
                                              0, 0, 3, 3, 5, 5,  5, 5,  3, 3, 0, 0, 0,
                                              0, 0, 0, 0, 3, 3,  3, 3,  0, 0, 0, 0, 0 };
  /**
   * Six slots indexed by the RB_ constants and filled once by buildRBImages; several slots point
   * to the same image object.
   */
  private MWImageResource[] fRBImages;

  /**
   * Builds the six-entry color map. Entry 0 stays 0, meaning fully transparent, and OR-ing with
   * 0xff000000 forces full alpha on the others. Entry 4 is never assigned, so it keeps the array
   * default of 0.
   */
  private int[] newRBMap(int face_rgb)
  {
    int[] cmap = new int[6];

    cmap[RB_EMPTY] = 0; // Transparent.
    // For a hilited face the SHADOW and HILITE entries trade places, which reverses the bevel for
    // the pressed look.
    if(face_rgb == FACE_HILITED.getRGB())
    {
      cmap[RB_EMPTY_HILITE] = 0xff000000 | SHADOW.getRGB();
      cmap[RB_EMPTY_DISABLED] = 0xff000000 | FACE_HILITED.getRGB();
      cmap[RB_CHECKED] = 0xff000000 | HILITE.getRGB();
    }
    else
    {
      cmap[RB_EMPTY_HILITE] = 0xff000000 | HILITE.getRGB();
      cmap[RB_EMPTY_DISABLED] = 0xff000000 | FACE_HILITED.getRGB();
      cmap[RB_CHECKED] = 0xff000000 | SHADOW.getRGB();
    }
    // Entry 5 takes the face color passed in, so it fills the interior with FACE or FACE_HILITED.
    cmap[RB_CHECKED_DISABLED] = 0xff000000 | face_rgb;

    return cmap;
  }

  /**
   * Writes the check color over a fixed pixel patch. If the array is read as rows of 13, like the
   * 13x13 image it goes into, the indices cover rows 3 to 8: for example 44 and 45 are row 3,
   * columns 5 and 6, and 68 to 73 are row 5, columns 3 to 8.
   */
  private void addRBCheck(int[] pixels, int check_rgb)
  {
    check_rgb = 0xff000000 | check_rgb;
    pixels[45] = check_rgb;
    pixels[44] = check_rgb;
    pixels[59] = check_rgb;
    pixels[58] = check_rgb;
    pixels[57] = check_rgb;
    pixels[56] = check_rgb;
    pixels[73] = check_rgb;
    pixels[72] = check_rgb;
    pixels[71] = check_rgb;
    pixels[70] = check_rgb;
    pixels[69] = check_rgb;
    pixels[68] = check_rgb;
    pixels[86] = check_rgb;
    pixels[85] = check_rgb;
    pixels[84] = check_rgb;
    pixels[83] = check_rgb;
    pixels[82] = check_rgb;
    pixels[81] = check_rgb;
    pixels[98] = check_rgb;
    pixels[97] = check_rgb;
    pixels[96] = check_rgb;
    pixels[95] = check_rgb;
    pixels[110] = check_rgb;
    pixels[109] = check_rgb;
  }

  private void buildRBImages()
  {
    int[] pixels;
    int[] cmap;

    // Returns early once built, so the images are created on the first radio-button draw and
    // reused after that.
    if(fRBImages != null)
    {
      return;
    }

    fRBImages = new MWImageResource[6];

    cmap = newRBMap(FACE.getRGB());
    pixels = newRBInts(RB_OUTLINE, cmap);
    fRBImages[RB_EMPTY] = new MWImageResource(12, 12, pixels);

    cmap = newRBMap(FACE_HILITED.getRGB());
    pixels = newRBInts(RB_OUTLINE, cmap);
    fRBImages[RB_EMPTY_HILITE] = new MWImageResource(12, 12, pixels);
    // The disabled empty slot reuses the hilited image, so disabled and pressed look the same.
    fRBImages[RB_EMPTY_DISABLED] = fRBImages[RB_EMPTY_HILITE];

    // Reuses the FACE_HILITED map, so the checked image gets the sunken colors and interior before
    // the check is added.
    pixels = newRBInts(RB_OUTLINE2, cmap);
    addRBCheck(pixels, SELECTION.getRGB());
    fRBImages[RB_CHECKED] = new MWImageResource(13, 13, pixels);
    fRBImages[RB_CHECKED_HILITE] = fRBImages[RB_CHECKED];
    // All three checked states share a single 13x13 image.
    fRBImages[RB_CHECKED_DISABLED] = fRBImages[RB_CHECKED_HILITE];
  }

  /**
   * Checked (when not mixed) picks the checked image, pressed picks the hilited empty image, and
   * anything else picks the plain empty image.
   */
  void drawRadiobutton(Graphics g, int x, int y, boolean pressed, boolean checked, boolean mixed, boolean enabled)
  {
    g.translate(x, y);

     buildRBImages();
     if(fRBImages != null)
     {
       // Draw the empty, filled or checked button image as appropriate.
       if(checked && !mixed)
       {
         g.drawImage(fRBImages[RB_CHECKED].getImage(), 0, 0, this);
       }
       else if(pressed)
       {
         g.drawImage(fRBImages[RB_EMPTY_HILITE].getImage(), 0, 0, this);
       }
       else
       {
         g.drawImage(fRBImages[RB_EMPTY].getImage(), 0, 0, this);
       }

       // The mixed bar is drawn on top of whichever empty image was chosen, in SELECTION color, at
       // y 5 and 6.
       if(mixed) // draw the mixed state over the button image.
       {
         g.setColor(SELECTION);
         g.drawLine(3,5,9,5);
         g.drawLine(3,6,9,6);
       }
     }
     else
     {
       // Path that draws the button with shapes instead of images: two half arcs split at 45 and
       // 225 degrees give the light upper-left and dark lower-right rims, and they swap when
       // pressed or checked.
       if(!pressed && !checked)
       {
          g.setColor(FACE);
          g.fillOval(1,1,fChecksize-3,fChecksize-3);

          g.setColor(HILITE);
          g.drawArc(0,0,fChecksize-1,fChecksize-1,45,180);

          g.setColor(SHADOW);
          g.drawArc(0,0,fChecksize-1,fChecksize-1,225,180);
         }
       else
       {
          g.setColor(FACE_HILITED);
          g.fillOval(1,1,fChecksize-3,fChecksize-3);

          g.setColor(SHADOW);
          g.drawArc(0,0,fChecksize-1,fChecksize-1,45,180);

          g.setColor(HILITE);
          g.drawArc(0,0,fChecksize-1,fChecksize-1,225,180);

       }

       g.setColor(SELECTION);
       if(mixed)
       {
         g.drawLine(3,5,9,5);
         g.drawLine(3,6,9,6);
       }
       else if(checked)
       {
         // With fChecksize 13 the check is a 6x6 dot at (3,3), covering pixels 3 to 8.
         g.fillOval(3,3,fChecksize-7,fChecksize-7);
       }
     }

     g.translate(-x, -y);
  }

  void drawScrollTrack(Graphics g, Rectangle r, int position, int orientation, boolean enabled)
  {
    // An empty rectangle draws nothing and returns before any color is set.
    if(r.isEmpty()) return;

    // Orientation 0 gives two dark columns on the left, two light columns on the right, and a
    // trough fill between them.
    if(orientation == 0) // vertical
    {
      g.setColor(FACE_HILITED);
      // For width 15 the fill covers 11 columns from r.x+2 to r.x+12, leaving r.x+13 and r.x+14
      // for the light edge.
      g.fillRect(r.x+2,r.y, r.width-4, r.height);

      g.setColor(SHADOW);
      g.drawLine(r.x,r.y, r.x, r.y+r.height-1);
      g.drawLine(r.x+1,r.y, r.x+1, r.y+r.height-1);

      g.setColor(HILITE);
      g.drawLine(r.x+r.width-1, r.y, r.x+r.width-1, r.y+r.height-1);
      g.drawLine(r.x+r.width-2, r.y, r.x+r.width-2, r.y+r.height-1);
    }
    else
    {
      g.setColor(FACE_HILITED);
      g.fillRect(r.x,r.y+2, r.width, r.height-4);

      g.setColor(SHADOW);
      g.drawLine(r.x,r.y , r.x+r.width-1, r.y);
      g.drawLine(r.x,r.y+1 , r.x+r.width-1, r.y+1);

      g.setColor(HILITE);
      g.drawLine(r.x,r.y+r.height-1, r.x+r.width-1, r.y+r.height-1);
      g.drawLine(r.x,r.y+r.height-2, r.x+r.width-1, r.y+r.height-2);
    }
  }

  /**
   * Draws the thumb as a double bevel: a two-pixel outer edge with dark on one side and light on
   * the other, plus an inner edge colored the opposite way, which makes a raised face inside a
   * groove.
   */
  void drawScrollThumb(Graphics g, Rectangle r, int orientation, boolean pressed, boolean enabled)
  {
    if(r.isEmpty()) return;

    /*
    ** Translate the Graphics context so drawing is relative to the thumb.
    */
    g.translate(r.x, r.y);

    if(orientation == 0) // vertical
    {
      /*
      ** Draw the middle face
      */
      g.setColor(FACE);
      // For width 15 the face covers x 4 to 10, inside the two outer columns on each side and the
      // inner bevel columns at 2 and 3 and at width-4 and width-3.
      g.fillRect(4,2,r.width-8,r.height-4);

      /*
      ** Dark part of L
      */
      g.setColor(SHADOW);
      g.drawLine(0,0,0,r.height-1);
      g.drawLine(1,0,1,r.height-1);
      g.drawLine(3,r.height-1,r.width-3,r.height-1);
      g.drawLine(r.width-3,r.height-2,r.width-3,0);
      g.drawLine(r.width-4,1,r.width-4,r.height-2);
      g.drawLine(r.width-5,r.height-2,4,r.height-2);

      /*
      ** Light part of L
      */
      g.setColor(HILITE);
      g.drawLine(r.width-1,0,r.width-1,r.height-1);
      g.drawLine(r.width-2,0,r.width-2,r.height-1);
      g.drawLine(2,r.height-1,2,0);
      g.drawLine(3,0,r.width-4,0);
      g.drawLine(r.width-5,1,3,1);
      g.drawLine(3,2,3,r.height-2);

    }
    else  // Horizontal orientation.
    {
      /*
      ** Draw the middle face
      */
      g.setColor(FACE);
      // Same layout turned 90 degrees: the bands that were columns in the vertical case are rows
      // here.
      g.fillRect(2,4,r.width-4,r.height-8);

      /*
      ** Dark part of L
      */
      g.setColor(SHADOW);
      g.drawLine(0,0,r.width-1,0);
      g.drawLine(0,1,r.width-1,1);
      g.drawLine(r.width-1,3,r.width-1,r.height-3);
      g.drawLine(r.width-2,r.height-3,0,r.height-3);
      g.drawLine(1,r.height-4,r.width-2,r.height-4);
      g.drawLine(r.width-2,r.height-5,r.width-2,4);

      /*
      ** Light part of L
      */
      g.setColor(HILITE);
      g.drawLine(0,r.height-1,r.width-1,r.height-1);
      g.drawLine(0,r.height-2,r.width-1,r.height-2);
      g.drawLine(r.width-1,2,0,2);
      g.drawLine(0,3,0,r.height-4);
      g.drawLine(1,r.height-5,1,3);
      g.drawLine(2,3,r.width-2,3);
    }

    /*
    ** Restore the Graphics translation
    */
    g.translate(-r.x, -r.y);
  }

  /**
   * Matches the thumb's size across the slider: in orientation 0 the outline spans x 0 to 10, and
   * in the other orientation it spans y 0 to 10.
   */
  int sliderThumbLength()
  {
    return 11;
  }

  /**
   * Draws a pointed thumb with fixed offsets and ignores the rectangle's size; when disabled only
   * the translation happens, so nothing is drawn.
   */
  void drawSliderThumb(Graphics g, Rectangle r, int orientation, boolean pressed, boolean enabled)
  {
    if(r.isEmpty()) return;

    g.translate(r.x,r.y);

    // y starts at 1 so that the top outline at y-1 falls on row 0 of the rectangle.
    int x=0,y=1,w=r.width,h=r.height-2;

    if(enabled)
    {
      if(orientation == 0) // horizontal
      {
        // Ids 7 and 8 give the two light outlines on the top and left, 10 and 9 give the two dark
        // outlines on the right and along the point, and 6 fills the body in the face color.
        g.setColor(getColor(7));
        g.drawLine(x,y-1,x+9,y-1);
        g.drawLine(x,y-1,x,y+9);
        g.drawLine(x,y+9,x+4,y+13);

        g.setColor(getColor(8));
        g.drawLine(x+1,y,x+8,y);
        g.drawLine(x+1,y,x+1,y+9);
        g.drawLine(x+1,y+9,x+4,y+12);

        g.setColor(getColor(10));
        g.drawLine(x+10,y-1,x+10,y+9);
        g.drawLine(x+10,y+9,x+5,y+14);

        g.setColor(getColor(9));
        g.drawLine(x+9,y,x+9,y+9);
        g.drawLine(x+9,y+9,x+5,y+13);

        g.setColor(getColor(6));
        g.fillRect(x+2,y+1,7,9);

        // Fills the point row by row, narrowing each time: at i 0 the row runs x 3 to 7 at y+10,
        // at i 1 it runs 4 to 6, and at i 2 it is the single pixel at x 5.
        for(int i=0;i<3;i++)
          g.drawLine(x+3+i,y+10+i,x+7-i,y+10+i);
      }
      else
      {
        g.setColor(getColor(7));
        g.drawLine(x,y-1,x,y+8);
        g.drawLine(x,y-1,x+10,y-1);
        g.drawLine(x+10,y-1,x+14,y+3);

        g.setColor(getColor(8));
        g.drawLine(x+1,y,x+1,y+7);
        g.drawLine(x+1,y,x+10,y);
        g.drawLine(x+10,y,x+13,y+3);

        g.setColor(getColor(10));
        g.drawLine(x,y+9,x+10,y+9);
        g.drawLine(x+10,y+9,x+15,y+4);

        g.setColor(getColor(9));
        g.drawLine(x+1,y+8,x+10,y+8);
        g.drawLine(x+10,y+8,x+14,y+4);

        g.setColor(getColor(6));
        g.fillRect(x+2,y+1,9,7);

        // The same narrowing fill, turned to run along x, so the point faces the other way.
        for(int i=0;i<3;i++)
          g.drawLine(x+11+i,y+2+i,x+11+i,y+6-i);
      }
    }

    g.translate(-r.x,-r.y);
  }

  /**
   * Draws the groove as four one-pixel lines at offsets 4 to 7: SHADOW, DK_SHADOW, HILITE,
   * LT_HILITE; a disabled slider leaves the Graphics set to black and draws no groove.
   */
  void drawSliderTrack(Graphics g, Rectangle r, int tickPos, int orientation, boolean enabled)
  {
    if(r.isEmpty()) return;

    g.translate(r.x,r.y);

    g.setColor(Color.black);

    if(enabled)
    {
      // With tickPos 2 the lines run from 0 to the last pixel; otherwise they are moved one pixel
      // along, running from 1 to r.width.
      if(tickPos == 2)
      {
        if(orientation == 0) // horizontal
        {
          g.setColor(getColor(9));
          g.drawLine(0,4,r.width-1,4);
          g.setColor(getColor(10));
          g.drawLine(0,5,r.width-1,5);
          g.setColor(getColor(8));
          g.drawLine(0,6,r.width-1,6);
          g.setColor(getColor(7));
          g.drawLine(0,7,r.width-1,7);

        }
        else
        {
          g.setColor(getColor(9));
          g.drawLine(4,0,4,r.height-1);
          g.setColor(getColor(10));
          g.drawLine(5,0,5,r.height-1);
          g.setColor(getColor(8));
          g.drawLine(6,0,6,r.height-1);
          g.setColor(getColor(7));
          g.drawLine(7,0,7,r.height-1);

        }
      }
      else
      {
        if(orientation == 0) // horizontal
        {
          g.setColor(getColor(9));
          g.drawLine(1,4,r.width,4);
          g.setColor(getColor(10));
          g.drawLine(1,5,r.width,5);
          g.setColor(getColor(8));
          g.drawLine(1,6,r.width,6);
          g.setColor(getColor(7));
          g.drawLine(1,7,r.width,7);

        }
        else
        {
          g.setColor(getColor(9));
          g.drawLine(4,1,4,r.height);
          g.setColor(getColor(10));
          g.drawLine(5,1,5,r.height);
          g.setColor(getColor(8));
          g.drawLine(6,1,6,r.height);
          g.setColor(getColor(7));
          g.drawLine(7,1,7,r.height);

        }
      }
    }

    g.translate(-r.x,-r.y);
  }

  /**
   * Arrow direction 0 is up or left depending on orientation, and any other value is down or
   * right; pressed swaps the two colors of the inner arrow bevel.
   */
  void drawScrollArrowButton(Graphics g, Rectangle r, boolean pressed, boolean enabled, int orientation, int arrowDirection)
  {
    int w = r.width, h = r.height;
    // Half sizes use integer division, so a width of 15 puts the arrow apex at x 7.
    int hw = w/2;
    int hh = h/2;

    g.translate(r.x, r.y);
    if (orientation == 0) // vertical
    {
      if (arrowDirection == 0) // up arrow
      {
        // draw the outside border
        g.setColor(FACE_HILITED);
        g.fillRect(2,2,w-4,h-2);

        g.setColor(SHADOW);
        g.drawLine(0,h-1,0,0);
        g.drawLine(1,0,w-2,0);
        g.drawLine(w-3,1,1,1);
        g.drawLine(1,2,1,h-1);

        g.setColor(HILITE);
        g.drawLine(w-1,0,w-1,h-1);
        g.drawLine(w-2,1,w-2,h-1);

        // draw the inside
        g.setColor( (pressed) ? SHADOW : HILITE );
        // The arrow sides run from the apex near (hw,2) down to a base at rows h-3 and h-4, which
        // keeps a two-pixel margin inside the border.
        g.drawLine(hw-1,2,2,h-4);
        g.drawLine(hw,2,3,h-4);

        g.setColor( (pressed) ? HILITE : SHADOW );
        g.drawLine(2,h-3,w-3,h-3);
        g.drawLine(w-3,h-4,hw,2);
        g.drawLine(3,h-4,w-4,h-4);
        g.drawLine(w-4,h-4,hw,4);

        // A zero-length line sets the single pixel just below the apex.
        g.drawLine(hw,3,hw,3);
      }
      else // down arrow
      {
        // draw the outside border
        g.setColor(FACE_HILITED);
        // The light rim here covers the right and bottom edges, and the fill starts at row 0
        // because the open edge is at the top.
        g.fillRect(2,0,w-4,h-2);
        g.setColor(HILITE);
        g.drawLine(w-1,0,w-1,h-1);
        g.drawLine(w-2,h-1,1,h-1);
        g.drawLine(2,h-2,w-2,h-2);
        g.drawLine(w-2,h-3,w-2,0);

        g.setColor(SHADOW);
        g.drawLine(0,0,0,h-1);
        g.drawLine(1,0,1,h-2);

        // draw the inside
        g.setColor( (pressed) ? SHADOW : HILITE );
        g.drawLine(2,3,hw-1,h-3);
        g.drawLine(3,3,hw,h-3);
        g.drawLine(2,2,w-3,2);
        g.drawLine(4,3,w-5,3);

        g.setColor( (pressed) ? HILITE : SHADOW );
        g.drawLine(hw,h-3,w-3,3);
        g.drawLine(hw,h-5,w-4,3);
      }
    }
    else // horizontal
    {
      // Same drawing as the up arrow with x and y swapped, so the apex sits at the left near
      // (2,hh).
      if (arrowDirection == 0) // left arrow
      {
        // draw the outside border
        g.setColor(FACE_HILITED);
        g.fillRect(2,2,w-2,h-4);

        g.setColor(SHADOW);
        g.drawLine(w-1,0,0,0);
        g.drawLine(0,1,0,h-2);
        g.drawLine(1,h-3,1,1);
        g.drawLine(2,1,w-1,1);

        g.setColor(HILITE);
        g.drawLine(0,h-1,w-1,h-1);
        g.drawLine(1,h-2,w-1,h-2);

        // draw the inside
        g.setColor( (pressed) ? SHADOW : HILITE );
        g.drawLine(2,hh-1,w-4,2);
        g.drawLine(2,hh,w-4,3);

        g.setColor( (pressed) ? HILITE : SHADOW );
        g.drawLine(w-3,2,w-3,h-3);
        g.drawLine(w-4,h-3,2,hh);
        g.drawLine(w-4,3,w-4,h-4);
        g.drawLine(w-4,h-4,4,hh);

        g.drawLine(3,hh,3,hh);
      }
      else // right arrow
      {
        // draw the outside border
        g.setColor(FACE_HILITED);
        // Mirrors the down arrow across the diagonal: the apex is at the right edge and the light
        // rim covers the right and bottom edges.
        g.fillRect(0,2,w-2,h-4);
        g.setColor(HILITE);
        g.drawLine(0,h-1,w-1,h-1);
        g.drawLine(w-1,h-2,w-1,1);
        g.drawLine(w-2,2,w-2,h-2);
        g.drawLine(w-3,h-2,0,h-2);

        g.setColor(SHADOW);
        g.drawLine(0,0,w-1,0);
        g.drawLine(0,1,w-2,1);

        // draw the inside
        g.setColor( (pressed) ? SHADOW : HILITE );
        g.drawLine(3,2,w-3,hh-1);
        g.drawLine(3,3,w-3,hh);
        g.drawLine(2,2,2,h-3);
        g.drawLine(3,4,3,h-5);

        g.setColor( (pressed) ? HILITE : SHADOW );
        g.drawLine(w-3,hh,3,h-3);
        g.drawLine(w-5,hh,3,h-4);
      }
    }
    g.translate(-r.x, -r.y);
  }


  /**
   * Draws the whole control as a bevel, then a smaller bevel inside the right-hand square of side
   * r.height, then the shortened label on top, in that order so the label stays visible.
   */
  void drawPopupControl(Graphics g, Rectangle r, String text, boolean pressed, boolean enabled)
  {
    Rectangle buttonR = new Rectangle(r);
    FontMetrics fm = g.getFontMetrics();

    // For r = (0,0,100,24) the small bevel is at x 76 and y 8, 16 wide and 8 tall, and the text is
    // given 100-24-4 = 72 pixels, starting at x 4.
    buttonR.x = r.x+r.width-r.height;
    buttonR.height = r.height/3;
    buttonR.y = r.y+buttonR.height;
    buttonR.width = 2*buttonR.height;

    // draw the main button without arrows.
    drawButtonBevel(g,r,pressed,false,enabled);

    // draw the popup button area.
    drawButtonBevel(g,buttonR,pressed,false,enabled);

    // draw the text
    drawLabel(g,shortenString(text,fm,r.width-r.height-4),r.x+4,r.y+fm.getAscent()+fm.getLeading()+2,pressed,enabled);
  }

  /**
   * Draws a square button of side r.height at the right end of r, with a down-pointing triangle in
   * it; pressed swaps its light and dark sides.
   */
  void drawComboControl(Graphics g, Rectangle r, boolean pressed, boolean enabled)
  {
    int w = r.width, h = r.height;
    int rx = r.x+w-h;
    int ry = r.y;
    int hh = h/4;
    int h2 = 2*hh;
    int h3 = 3*hh;

    g.translate(rx,ry);

    // Fills a two-pixel strip just left of the square in whatever color the Graphics already had.
    g.fillRect(-2,0,2,h);

    // draw the main button without arrows.
    drawButtonBevel(g,new Rectangle(0,0,h,h),pressed,false,enabled);

    if(pressed)
       g.setColor(getColor(9));
    else
       g.setColor(getColor(7));
    // For h 20: hh 5, h2 10, h3 15. This line runs from (14,5) to (10,14), and the next two run
    // from (14,5) to (5,5) and from (5,5) to (9,14).
    g.drawLine(h3-1,hh,h2,h3-1);

    if(pressed)
       g.setColor(getColor(7));
    else
       g.setColor(getColor(9));
    g.drawLine(h3-1,hh,hh,hh);
    g.drawLine(hh,hh,h2-1,h3-1);

    g.translate(-rx,-ry);
  }

}
