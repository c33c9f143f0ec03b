/*
 * Shows a panel for picking a font: a name list in the centre and, to the east, a style list and a
 * size box with editable text. The name and style lists and the size box all report to one
 * ChoiceHandler. On each event it calls updateSelectedFont, which reads the three controls, builds
 * a Font, and hands it to the owning FontPicker only when it differs from the owner's current
 * font; the owner then fires an item event. updateControls works the other way, copying the
 * owner's font into the controls, so the owner must already return a font when this panel is
 * constructed.
 */
package com.mathworks.beans.editors;

import com.mathworks.mwt.MWCanvas;
import com.mathworks.mwt.MWChoice;
import com.mathworks.mwt.MWCombobox;
import com.mathworks.mwt.MWFontHandler;
import com.mathworks.mwt.MWPanel;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.TextEvent;
import java.awt.event.TextListener;

/**
 * Font chooser made of three controls (name, style and size) which combine
 * to complete the font selection; changes are reported to the owning FontPicker.
 */


class BasicFontPicker extends MWPanel {

  /**
   * The owner holds the current font; this panel reads and writes the font only through it and
   * asks it to fire item events.
   */
  private FontPicker fOwner;

  private MWChoice   fNameChoice;
  private MWChoice   fStyleChoice;
  private MWCombobox fSizeCombo;


//--------------------------------------------------------------------------
//---Construction & Setup (group)
//--------------------------------------------------------------------------

  /** 
   * Constructor
   */
  BasicFontPicker (FontPicker owner) {
    super ();
    fOwner = owner;

    setLayout (new BorderLayout ());

    // create and fill the font name choice
    ChoiceHandler handler = new ChoiceHandler ();

    fNameChoice = new MWChoice ();
    fNameChoice.setName ("NameChoice");
    fNameChoice.setRestrictWidth (false);
    fNameChoice.addItemListener (handler);
    
    // Items follow FontPicker.NAMES order; updateControls finds the current font by scanning these
    // items.
    for (int i=0; i < FontPicker.NAMES.length; i++) 
      fNameChoice.add (FontPicker.NAMES[i]);

    add (fNameChoice, BorderLayout.CENTER); 

    // create and fill the style and size choices, add them to a panel
    Container sitePanel = new MWPanel (new FlowLayout (FlowLayout.CENTER, 0, 0));
    // A 4x4 canvas adds a small gap before the style choice.
    sitePanel.add (new MWCanvas (4, 4));

    fStyleChoice = new MWChoice ();
    fStyleChoice.setName ("StyleChoice");
    fStyleChoice.addItemListener (handler);

    // The style index is used directly as the Font style value in both directions, so STYLES must
    // follow Font's order: PLAIN 0, BOLD 1, ITALIC 2, BOLD|ITALIC 3.
    for (int i=0; i < FontPicker.STYLES.length; i++) 
      fStyleChoice.add (FontPicker.STYLES[i]);
    
    sitePanel.add (fStyleChoice);
    sitePanel.add (new MWCanvas (4, 4));

    fSizeCombo = new MWCombobox (FontPicker.SIZES[0], FontPicker.SIZES);
    fSizeCombo.setName ("SizeChoice");
    fSizeCombo.addTextListener (handler); 
    fSizeCombo.addActionListener (handler); 
    sitePanel.add (fSizeCombo);

    add (sitePanel, BorderLayout.EAST);

    // set the default values
    updateControls ();
  }


//-*************************************************************************
//---Dynamic layout
//*************************************************************************

  public Dimension getPreferredSize () {
    Dimension size = super.getPreferredSize ();

    // Only the width is capped, at 275 pixels; the height is left as the superclass computes it.
    if (size.width > 275) {
      size.width = 275;
    }

    return size;
  }



//--------------------------------------------------------------------------
//---Font display & setup (group)
//--------------------------------------------------------------------------

  /**
   * Update user controls to reflect the current font setting.
   */
  protected void updateControls () {
    Font   font  = fOwner.getSelectedFont ();
    String name  = MWFontHandler.getJavaFontName (font.getName ());
    int    style = font.getStyle ();
    int    size  = font.getSize ();

    // The item and the font name both go through getJavaFontName before comparing. If no item
    // matches, the name choice keeps its previous selection.
    for (int i=0; i < fNameChoice.getItemCount (); i++) {
      if (name.equals (MWFontHandler.getJavaFontName (fNameChoice.getItem (i)))) {
        fNameChoice.select (i);
        break;
      }
    }

    fStyleChoice.select (style);

    fSizeCombo.setText (Integer.toString (size));

    fNameChoice.setEnabled  (fOwner.isEnabled ());
    fStyleChoice.setEnabled (fOwner.isEnabled ());
    fSizeCombo.setEnabled   (fOwner.isEnabled ());
  }


  /**
   * Update the owner's font info if necessary
   * @return true if the font was reset
   */
  private boolean updateSelectedFont () {
    String selectedName  = fNameChoice.getSelectedItem ();
    int    selectedStyle = fStyleChoice.getSelectedIndex ();

    Font   selectedFont  = fOwner.getSelectedFont ();
    int    selectedSize  = selectedFont.getSize ();

    boolean fontWasChanged = false;
 
    try {
      // Text that is not a number, or is negative, falls back to the current size. With a 12-point
      // font, "abc" or "-3" gives 12, so the size alone causes no change. Zero is passed on.
      selectedSize = Integer.parseInt (fSizeCombo.getText ());
      if (selectedSize < 0) 
        selectedSize = selectedFont.getSize ();
    }
    catch (NumberFormatException x) {
      selectedSize = selectedFont.getSize ();
    }

    selectedName = MWFontHandler.getJavaFontName (selectedName);

    // A new font is built only when the name, style or size differs, so repeated events with the
    // same selection fire nothing.
    if (!selectedName.equals (
			      MWFontHandler.getJavaFontName (selectedFont.getName ())) ||
	selectedStyle != selectedFont.getStyle ()                         ||
	selectedSize != selectedFont.getSize ()) {

      selectedFont = new Font (selectedName, selectedStyle, selectedSize);
      
      fOwner.setSelectedFont (selectedFont);
      fontWasChanged = true;
    }

    return fontWasChanged;
  }



  /**
   * Handles changes from the name, style and size controls.
   */
  class ChoiceHandler implements ItemListener, TextListener, ActionListener {
    public void actionPerformed (ActionEvent e) {
      // When nothing changed, for example after "abc" in the size box, the controls are rewritten
      // from the owner's font, restoring "12".
      if (updateSelectedFont ())
        fOwner.fireItemEvent ();
      else
        updateControls ();
    }

    public void textValueChanged (TextEvent e) {
      // Unlike actionPerformed, this does not call updateControls, so text that is not a valid
      // size stays in the box as it was typed.
      if (updateSelectedFont ())
        fOwner.fireItemEvent ();
    }
    
    public void itemStateChanged (ItemEvent e) {
      if (updateSelectedFont ())
        fOwner.fireItemEvent ();
    }
  }
}
