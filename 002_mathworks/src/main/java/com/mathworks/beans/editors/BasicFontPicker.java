/*
 * Shows a font name choice, a style choice and an editable size combo box, and keeps them in step
 * with the font held by the owning FontPicker. Control events and updateSelectedFont flow one way:
 * a Font is built from the three control values and stored in the owner, and an item event fires
 * only if it differs. Changes flow back the other way through updateControls, which reads the
 * owner's font into the controls. The constructor calls updateControls last, once all controls
 * exist.
 */
package com.mathworks.beans.editors;

import com.mathworks.mwt.MWCanvas;
import com.mathworks.mwt.MWChoice;
import com.mathworks.mwt.MWCombobox;
import com.mathworks.mwt.MWFontHandler;
import com.mathworks.mwt.MWPanel;

import java.awt.BorderLayout;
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
 * Provides the controls for setting font name, style and size.  Not publicly
 * accessible.
 */

class BasicFontPicker extends MWPanel {
	
    /**
     * Holds the only copy of the selected font; this panel reads it and writes it but keeps none
     * of its own.
     */
    private FontPicker fOwner;

    private MWChoice	fNameChoice, fStyleChoice;
    private MWCombobox fSizeCombo;
    
    class ChoiceHandler implements ItemListener, TextListener, ActionListener{
	public void itemStateChanged(ItemEvent aEvent){
	    if(updateSelectedFont())
		fOwner.fireItemEvent();
	}

	public void textValueChanged(TextEvent aEvent){
	    if(updateSelectedFont())
		fOwner.fireItemEvent();
	}

	/**
	 * If nothing changed, for example after entering "abc" as a size, updateControls puts the
	 * current size back into the combo box. textValueChanged does not do this, so partly typed
	 * text is left alone.
	 */
	public void actionPerformed(ActionEvent aEvent){
	    if(updateSelectedFont())
		fOwner.fireItemEvent();
	    else
		updateControls();
	}
    }

    BasicFontPicker(FontPicker aOwner){
	fOwner = aOwner;

	setLayout(new BorderLayout());

	ChoiceHandler	handler = new ChoiceHandler();

	fNameChoice = new MWChoice();
	fNameChoice.setRestrictWidth(false);
	fNameChoice.addItemListener(handler);
	for(int i = 0; i < FontPicker.NAMES.length; i++){
	    fNameChoice.add(FontPicker.NAMES[i]);
	}

	add(fNameChoice, BorderLayout.CENTER);

	Container	cont = new MWPanel(new FlowLayout(FlowLayout.CENTER, 0, 0));
	cont.add(new MWCanvas(4,4));

	fStyleChoice = new MWChoice();
	fStyleChoice.addItemListener(handler);
	for(int i = 0; i < FontPicker.STYLES.length; i++){
	    fStyleChoice.add(FontPicker.STYLES[i]);
	}
	cont.add(fStyleChoice);

	cont.add(new MWCanvas(4,4));

	fSizeCombo = new MWCombobox(FontPicker.SIZES[0], FontPicker.SIZES);
	fSizeCombo.addTextListener(handler);
	fSizeCombo.addActionListener(handler);
	
	cont.add(fSizeCombo);
	
	add(cont, BorderLayout.EAST);
	updateControls();
    }

    public Dimension getPreferredSize(){
	Dimension	dim = super.getPreferredSize();
	// Caps only the width at 275; the height from the layout is kept.
	if(dim.width > 275)
	    dim.width = 275;

	return dim;
    }
    
    protected void updateControls() {
	int	style;
	String	name;

	Font	font = fOwner.getSelectedFont();
	
	name = MWFontHandler.getJavaFontName(font.getName());
	style = font.getStyle();
	int size = font.getSize();

	// Both sides go through getJavaFontName before comparing; if no item matches, the previous
	// name selection stays.
	for(int i = 0; i < fNameChoice.getItemCount(); i++){
	    if(name.equals(MWFontHandler.getJavaFontName(fNameChoice.getItem(i)))){
		fNameChoice.select(i);
		break;
	    }
	}

	// Uses the Font style value directly as an item index, so STYLES must list styles in Font's
	// constant order (PLAIN 0, BOLD 1, ITALIC 2, BOLD|ITALIC 3).
	fStyleChoice.select(style);
	fSizeCombo.setText(Integer.toString(size));
	
	fNameChoice.setEnabled(fOwner.isEnabled());
	fStyleChoice.setEnabled(fOwner.isEnabled());
	fSizeCombo.setEnabled(fOwner.isEnabled());
    }

    private boolean updateSelectedFont() {
	boolean	changed = false;
	String	name = fNameChoice.getSelectedItem();
	int	style = fStyleChoice.getSelectedIndex();
	Font	font = fOwner.getSelectedFont();
	int	size;

	try{
	    // Non-numeric or negative text falls back to the current size. For example, "-3" with a
	    // current size of 12 gives 12, so nothing changes unless the name or style differ. Zero is
	    // accepted.
	    size = Integer.parseInt(fSizeCombo.getText());
	    if(size < 0)
		size = font.getSize();
	}
	catch(NumberFormatException e){
	    size = font.getSize();
	}
	

	name = MWFontHandler.getJavaFontName(name);
	if(!name.equals(MWFontHandler.getJavaFontName(font.getName())) ||
	   style != font.getStyle() ||
	   size != font.getSize()){
	    fOwner.setSelectedFont(new Font(name, style, size));
	    changed = true;
	}

	return changed;
    }
}
