package com.mathworks.beans.editors;

import com.mathworks.mwt.MWFrame;
import com.mathworks.mwt.MWLabel;
import com.mathworks.mwt.MWPanel;
import com.mathworks.mwt.MWSlider;
import com.mathworks.mwt.MWTextField;
import com.mathworks.mwt.decorations.Decorations;
import com.mathworks.mwt.text.MWTextComponent;

import java.awt.AWTEventMulticaster;
import java.awt.Adjustable;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.ItemSelectable;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.AdjustmentEvent;
import java.awt.event.AdjustmentListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.ResourceBundle;

/**
 * A GUI component for inputting a color value.
 * The color is defined in terms of the RGB color system.
 * The needed color components must be independently set by the user
 * with sliders or entered directly into the appropriate component's text
 * field.  The GUI provides an "original" color swatch which displays a
 * filled rectangle whose color is that of the initially preselected color.
 * Another color swatch, "new", displays the current color selection.
 * Sliders provide alternate ways of changing the current color components.
 * Color bars  adjacent to the sliders display the range of possible
 * values for the given slider in the context of the RGB system.
 */
public class ColorPicker extends MWPanel implements ItemSelectable {
   /** Indices into the three arrays of RGB components */
   private static final int RED = 0;
   private static final int GREEN = 1;
   private static final int BLUE = 2;
   private static final int NCOLORS = 3;


   /**
    * One bit per component; ALL_MASK is RED_MASK | GREEN_MASK | BLUE_MASK, and ~mask selects the
    * other components.
    */
   private static final int RED_MASK = 1;
   private static final int GREEN_MASK = 2;
   private static final int BLUE_MASK = 4;
   private static final int ALL_MASK = 7;

   private static final int GAP = 8;

   private ColorBar[] fBars;
   private MWSlider[] fSliders;
   private MWTextField[] fFields;
   private int fMaxValue;
   private int fR;
   private int fG;
   private int fB;

   private ColorSwatch fOriginal;
   private ColorSwatch fSelected;
   private EventHandler fHandler;

   /** Our item listener.  Events are sent when color changes. */
   private transient ItemListener fItemListener;

   /**
    * Loaded once, by the first constructor call, and shared by all pickers.
    */
   private static ResourceBundle sRes = null;
   

   /**
    * Creates a color picker, showing primary color as orig.
    * @param red initial red amount.
    * @param green initial green amount.
    * @param blue initial blue amount.
    * @param maxval maximum component value.
    */
   public
   ColorPicker (int red, int green, int blue, int maxval)
   {
      super ();

      if (sRes == null)
         sRes = ResourceBundle.getBundle ("com.mathworks.beans.editors.resources.RES_Editors");
         
      fHandler = new EventHandler (this);
      // Must be non-zero, since every conversion divides by it. fR, fG and fB are kept in the
      // range 0..fMaxValue.
      fMaxValue = maxval;
      // Initial values are stored without the clamping that setSelectedColor applies.
      fR = red;
      fG = green;
      fB = blue;

      fOriginal = new ColorSwatch (fR, fG, fB, fMaxValue);
      MWPanel oswatch = makeSwatchPanel (fOriginal, "Original");
      fSelected = new ColorSwatch (fR, fG, fB, fMaxValue);
      MWPanel nswatch = makeSwatchPanel (fSelected, "New");

      setLayout (new BorderLayout (GAP, GAP));
      setInsets (new Insets (GAP, GAP, GAP, GAP));
      MWPanel cp = new MWPanel (new GridLayout (2, 1, GAP, GAP));
      cp.add (nswatch);
      cp.add (oswatch);

      fSliders = new MWSlider [NCOLORS];
      fBars = new ColorBar [NCOLORS];
      fFields = new MWTextField [NCOLORS];
      MWLabel[] labels = new MWLabel [NCOLORS];

      // Each bar gets -1 for the component its slider varies and the other two in the native
      // 0..255 range. The last argument is half the thumb length, truncated.
      fSliders[RED] = makeColorSlider (fR);
      fBars[RED] =
         new ColorBar (-1,
         valueToNative (fG),
         valueToNative (fB),
         (int)(0.5 * fSliders[RED].sliderThumbLength ()));
      fFields[RED] = makeColorField (valueToPercent (fR));
      labels[RED] = new MWLabel (sRes.getString ("label.red"));

      fSliders[GREEN] = makeColorSlider (fG);
      fBars[GREEN] =
         new ColorBar (valueToNative (fR),
         -1,
         valueToNative (fB),
         (int)(0.5 * fSliders[GREEN].sliderThumbLength ()));
      fFields[GREEN] = makeColorField (valueToPercent (fG));
      labels[GREEN] = new MWLabel (sRes.getString ("label.green"));

      fSliders[BLUE] = makeColorSlider (fB);
      fBars[BLUE] =
         new ColorBar (valueToNative (fR),
         valueToNative (fG),
         -1,
         (int)(0.5 * fSliders[BLUE].sliderThumbLength ()));
      fFields[BLUE] = makeColorField (valueToPercent (fB));
      labels[BLUE] = new MWLabel (sRes.getString ("label.blue"));

      MWPanel scp = new MWPanel (new GridLayout (3, 1, GAP, GAP));
      scp.setUseBackingStore (true);

      for (int ii = 0; ii < NCOLORS; ii++) {
         MWPanel p1 = new MWPanel (new BorderLayout ());
         p1.add (fSliders[ii], BorderLayout.CENTER);
         p1.add (fBars[ii], BorderLayout.SOUTH);
         MWPanel p = new MWPanel (new FlowLayout (FlowLayout.RIGHT));
         p.add (labels[ii]);
         p.add (p1);
         p.add (fFields[ii]);
         p.add (new MWLabel ("%"));
         scp.add (p);
      }

      add (scp, BorderLayout.CENTER);
      add (cp, BorderLayout.EAST);
   }

   /**
    * Creates a color picker, showing primary color as orig.
    * @param color the initial color
    */
   public
   ColorPicker (Color color)
   {
      // Color components run 0..255, so the preferred range here matches the native one.
      this (color.getRed (), color.getGreen (), color.getBlue (), 255);
   }

   public
   ColorPicker ()
   {
      // Black on a 0..100 scale, so slider values equal the percentages shown.
      this (0, 0, 0, 100);
   }

   /**
    * Gets the color's red value (in the preferred, not the native range).
    * @return the red value
    */
   public int
   getRed ()
   {
      return fR;
   }

   /**
    * Gets the color's green value (in the preferred, not the native range).
    * @return the green value
    */
   public int
   getGreen ()
   {
      return fG;
   }

   /**
    * Gets the color's blue value (in the preferred, not the native range).
    * @return the blue value
    */
   public int
   getBlue ()
   {
      return fB;
   }

   /**
    * Gets the selected color's native value.
    * @return the selected color
    */
   public Color
   getSelectedColor ()
   {
      // Integer scaling truncates. With fMaxValue 100 and fR 50, red is 127.
      int r = (255 * fR) / fMaxValue;
      int g = (255 * fG) / fMaxValue;
      int b = (255 * fB) / fMaxValue;
      return (new Color (r, g, b));
   }
   
   /**
    * Sets the current red, green and blue
    * component values.
    * @param red red value
    * @param green green value
    * @param blue blue value
    */
   public void
   setSelectedColor (int red, int green, int blue)
   {
      // Each component is clamped to 0..fMaxValue. No item event is fired.
      fR = red;
      fG = green;
      fB = blue;
      if (fR < 0)
         fR = 0;
      else if (fR > fMaxValue)
         fR = fMaxValue;
      if (fG < 0)
         fG = 0;
      else if (fG > fMaxValue)
         fG = fMaxValue;
      if (fB < 0)
         fB = 0;
      else if (fB > fMaxValue)
         fB = fMaxValue;
      fSelected.setColor (fR, fG, fB, fMaxValue);
      updateSliders (ALL_MASK);
      updateTextFields (ALL_MASK);
      updateColorBars (ALL_MASK);

   }

   /**
    * Sets the initial red, green and blue component values.
    * @param red red value
    * @param green green value
    * @param blue blue value
    */
   public void
   setInitialColor (int red,
      int green,
      int blue)
   {
      // Clamps the same way, but only the "Original" swatch changes.
      int r = red;
      int g = green;
      int b = blue;
      if (r < 0)
         r = 0;
      else if (r > fMaxValue)
         r = fMaxValue;
      if (g < 0)
         g = 0;
      else if (g > fMaxValue)
         g = fMaxValue;
      if (b < 0)
         b = 0;
      else if (b > fMaxValue)
         b = fMaxValue;
      fOriginal.setColor (r, g, b, fMaxValue);
   }
         
   public Object[]
   getSelectedObjects ()
   {
      // ItemSelectable result: one element, a new native Color built from the current components.
      Object[] result = new Object [1];
      result [0] = getSelectedColor ();
      return (result);
   }
   
   public synchronized void
   addItemListener (ItemListener l)
   {
      // AWTEventMulticaster chains listeners and handles a null chain or a null listener.
      fItemListener = AWTEventMulticaster.add (fItemListener, l);
   }

   public synchronized void
   removeItemListener (ItemListener l)
   {
      fItemListener = AWTEventMulticaster.remove (fItemListener, l);
   }


   private void
   updateSliders (int mask)
   {
      if ((mask & RED_MASK) != 0) {
         fSliders[RED].setValue (fR);
         fSliders[RED].repaint ();
      }
      if ((mask & GREEN_MASK) != 0) {
         fSliders[GREEN].setValue (fG);
         fSliders[GREEN].repaint ();
      }
      if ((mask & BLUE_MASK) != 0) {
         fSliders[BLUE].setValue (fB);
         fSliders[BLUE].repaint ();
      }
   }

   private void
   updateTextFields (int mask)
   {
      if ((mask & RED_MASK) != 0) {
         fFields[RED].setText (String.valueOf (valueToPercent (fR)));
      }
      if ((mask & GREEN_MASK) != 0) {
         fFields[GREEN].setText (String.valueOf (valueToPercent (fG)));
      }
      if ((mask & BLUE_MASK) != 0) {
         fFields[BLUE].setText (String.valueOf (valueToPercent (fB)));
      }
   }

   private void
   updateColorBars (int mask)
   {
      if ((mask & RED_MASK) != 0) {
          fBars[RED]
                .applyFilter(-1, valueToNative(fG), valueToNative(fB));
         fBars[RED].repaint ();
      }
      if ((mask & GREEN_MASK) != 0) {
         fBars[GREEN].applyFilter (valueToNative (fR),
			-1,
			valueToNative (fB));
         fBars[GREEN].repaint ();
      }
      if ((mask & BLUE_MASK) != 0) {
         fBars[BLUE].applyFilter (valueToNative (fR),
                                valueToNative (fG),
                                -1);
         fBars[BLUE].repaint ();
      }
   }

   private void
   fireItemStateChanged ()
   {
      if (fItemListener != null) {
         // Listeners receive the native Color as the item, always with SELECTED.
         ItemEvent e = new ItemEvent (this,
				      ItemEvent.ITEM_STATE_CHANGED,
				      getSelectedColor (),
				      ItemEvent.SELECTED);
         fItemListener.itemStateChanged (e);
      }
   }

   private MWPanel
   makeSwatchPanel (ColorSwatch swatch, String name)
   {
      MWPanel p = new MWPanel (new BorderLayout ());
      MWPanel tp = new MWPanel (new FlowLayout (FlowLayout.CENTER));
      tp.add (new MWLabel (name));
      p.add (swatch, BorderLayout.CENTER);
      p.add (tp, BorderLayout.SOUTH);
      return (p);
   }

   private MWTextField
   makeColorField (int value)
   {
      // Three columns fit the widest percentage, "100".
      MWTextField tf = new MWTextField (String.valueOf (value), 3);
      tf.setFont (Decorations.getFont (0));
      tf.addActionListener (fHandler);
      tf.addFocusListener (fHandler);
      return (tf);
   }

   private MWSlider
   makeColorSlider (int value)
   {
      MWSlider slider =
         new MWSlider (0, value, 0, fMaxValue);
      // With 100 the step is 6, and with 255 it is 17. Below 15 the step is 0.
      slider.setBlockIncrement (fMaxValue / 15);
      slider.addAdjustmentListener (fHandler);
      return slider;
   }

   private final int
   valueToPercent (int val)
   {
      // Truncates. On a 255 scale, 128 shows as 50.
      return ((100 * val) / fMaxValue);
   }

   private final int
   valueToNative (int val)
   {
      return ((255 * val) / fMaxValue);
   }

   private final int
   percentToValue (int val)
   {
      // Truncates too, so a round trip can drift. With 255, 50% gives 127, which shows as 49.
      return ((fMaxValue * val) / 100);
   }

   private final int
   getValFromString (String string, int default_value)
   {
      int result;
      int sav = default_value;

      try {
         // Text that is not an integer keeps the default. The result is not clamped here.
         result = percentToValue (Integer.parseInt (string));
      } catch (Exception e) {
         result = default_value;
      }
      return result;
   }

   /**
    * Commits one text field. Empty text gives 0, unparseable text keeps the old value, and
    * out-of-range values are clamped. If the target is no field, okmask stays ALL_MASK, so all
    * fields and sliders are rewritten and no bar is.
    */
   private void
   updateViaField (Object target)
   {
      String rs = fFields[RED].getText ();
      String gs = fFields[GREEN].getText ();
      String bs = fFields[BLUE].getText ();

      int okmask = ALL_MASK;
      if (target == fFields[RED]) {
         if (rs.equals("")) {
            fR = 0;
         } else {
            fR =
               getValFromString (rs,
				 fR);
            if (fR < 0) 
               fR = 0;
            else if (fR > fMaxValue) 
               fR = fMaxValue;
         }
         okmask = RED_MASK;
      } else if (target == fFields[GREEN]) {
         if (gs.equals("")) {
            fG = 0;
         } else {
            fG =
               getValFromString (gs,
				 fG);
            if (fG < 0) 
               fG = 0;
            else if (fG > fMaxValue) 
               fG = fMaxValue;
         }
         okmask = GREEN_MASK;
      } else if (target == fFields[BLUE]) {
         if (bs.equals("")) {
            fB = 0;
         } else {
            fB =
               getValFromString (bs,
				 fB);
            if (fB < 0) 
               fB = 0;
            else if (fB > fMaxValue) 
               fB = fMaxValue;
         }
         okmask = BLUE_MASK;
      }
      fSelected.setColor (fR, fG, fB, fMaxValue);
      fSelected.repaint ();

      // Rewriting the field normalises what was typed, e.g. "150" becomes "100".
      updateTextFields (okmask);
      updateSliders (okmask);
      // A bar shows its own range given the other two components, so only the other two bars
      // change.
      updateColorBars (~okmask);

      fireItemStateChanged ();
   }


   /**
    * Test for ColorPicker
    */
   public static void
   main (String[] args)
   {
      try {
         MWFrame f = new MWFrame ("Color Picker");
         f.add (new ColorPicker (), BorderLayout.CENTER);
         f.setResizable (false);
         f.pack ();
         f.setVisible (true);
      } catch (Throwable e) {
         e.printStackTrace ();
      }
   };

   static class EventHandler extends FocusAdapter
      implements ActionListener,  AdjustmentListener
   {
      private ColorPicker colorPicker;

      EventHandler (ColorPicker colorPicker)
      {
         this.colorPicker = colorPicker;
      }
   
      public void
      actionPerformed (ActionEvent e)
      {
         // Both Enter and loss of focus commit the field.
         colorPicker.updateViaField (e.getSource ());
      }
   
      public void
      focusLost (FocusEvent e)
      {
         colorPicker.updateViaField (e.getSource ());
      }

      /**
       * The moved slider already holds the value, so only text fields, the swatch and the other
       * two bars are updated.
       */
      public void
      adjustmentValueChanged (AdjustmentEvent e)
      {
         Adjustable source = e.getAdjustable ();
   
         int ok2use = ALL_MASK;
         if (source == colorPicker.fSliders[RED]) {
            colorPicker.fR = colorPicker.fSliders[RED].getValue ();
            ok2use = RED_MASK;
         } else if (source == colorPicker.fSliders[GREEN]) {
            colorPicker.fG = colorPicker.fSliders[GREEN].getValue ();
            ok2use = GREEN_MASK;
         } else if (source == colorPicker.fSliders[BLUE]) {
            colorPicker.fB = colorPicker.fSliders[BLUE].getValue ();
            ok2use = BLUE_MASK;
         }
   
         colorPicker.fSelected.setColor (colorPicker.fR,
			  colorPicker.fG,
			  colorPicker.fB,
			  colorPicker.fMaxValue);
         colorPicker.fSelected.repaint ();

         colorPicker.updateTextFields (ok2use);
         colorPicker.updateColorBars (~ok2use);
   
         colorPicker.fireItemStateChanged ();
      }
   }
}
