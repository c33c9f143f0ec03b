package com.mathworks.beans.editors;

import com.mathworks.mwt.MWLabel;
import com.mathworks.mwt.MWPanel;

import java.awt.AWTEventMulticaster;
import java.awt.BorderLayout;
import java.awt.Font;
import java.awt.ItemSelectable;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

/**
 * Picks a font by name, style and size (the controls are a BasicFontPicker) and fires an item
 * event each time the selected font changes. With a sample, a line of text below the controls
 * shows the selected font.
 */
public class FontPicker extends MWPanel implements ItemSelectable
{
	/** The font names offered. */
	public static final String[] NAMES = { "Dialog", "DialogInput", "Monospaced", "SansSerif", "Serif" };
	/** The styles offered, indexed by Font style (PLAIN, BOLD, ITALIC, BOLD|ITALIC). */
	public static final String[] STYLES = { "Plain", "Bold", "Italic", "Bold Italic" };
	/** The sizes offered. */
	public static final String[] SIZES = { "8", "9", "10", "11", "12", "14", "16", "18", "20", "24", "36", "48" };

	private Font fFont;
	private BasicFontPicker fControls;
	private MWLabel fSample;
	private ItemListener fItemListener;

	public FontPicker(Font font)
	{
		this(font, false);
	}

	public FontPicker(Font font, boolean showSample)
	{
		fFont = (font != null) ? font : new Font("Dialog", Font.PLAIN, 12);
		setLayout(new BorderLayout(0, 4));
		fControls = new BasicFontPicker(this);
		add(fControls, BorderLayout.NORTH);
		if (showSample) {
			fSample = new MWLabel("AaBbCcXxYyZz 0123456789");
			fSample.setFont(fFont);
			add(fSample, BorderLayout.CENTER);
		}
	}

	public Font getSelectedFont()
	{
		return fFont;
	}

	public void setSelectedFont(Font font)
	{
		fFont = font;
		if (fSample != null) {
			fSample.setFont(font);
			validate();
		}
		if (fControls != null)
			fControls.updateControls();
	}

	public void setEnabled(boolean enabled)
	{
		super.setEnabled(enabled);
		if (fControls != null)
			fControls.updateControls();
	}

	public Object[] getSelectedObjects()
	{
		return new Object[] { fFont };
	}

	public synchronized void addItemListener(ItemListener l)
	{
		fItemListener = AWTEventMulticaster.add(fItemListener, l);
	}

	public synchronized void removeItemListener(ItemListener l)
	{
		fItemListener = AWTEventMulticaster.remove(fItemListener, l);
	}

	/** Tells the item listeners that the selected font changed. */
	void fireItemEvent()
	{
		if (fItemListener != null)
			fItemListener.itemStateChanged(new ItemEvent(this, ItemEvent.ITEM_STATE_CHANGED, fFont,
														 ItemEvent.SELECTED));
	}
}
