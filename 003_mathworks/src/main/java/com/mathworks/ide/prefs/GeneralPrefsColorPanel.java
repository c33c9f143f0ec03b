package com.mathworks.ide.prefs;

import com.mathworks.beans.editors.FontPicker;
import com.mathworks.ide.widgets.ColorCombobox;
import com.mathworks.ide.widgets.Highlighter;
import com.mathworks.ide.widgets.SyntaxTextArea;
import com.mathworks.mwt.MWButton;
import com.mathworks.mwt.MWGridLayout;
import com.mathworks.mwt.MWGroupbox;
import com.mathworks.mwt.MWLabel;
import com.mathworks.mwt.MWPanel;
import com.mathworks.mwt.decorations.Decorations;
import com.mathworks.mwt.text.MWStyle;
import com.mathworks.services.Prefs;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Container;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.lang.reflect.Array;
import java.util.ResourceBundle;

public class GeneralPrefsColorPanel extends MWPanel
{
    private static GeneralPrefsColorPanel sPrefsPanel=null;

    private static String[] sSyntaxCategories = SyntaxTextArea.getHighlightCategories("M-code");
    private static MWStyle[] sSyntaxStyles = SyntaxTextArea.getHighlightStyles("M-code");
    private static Font sDesktopFont = 
	Prefs.getFontPref("GeneralFont", new Font("Monospaced", Font.PLAIN, 12));
    /**
     * Static fields and the static block run in source order. sRes must stay above the block,
     * because getColorString and getStyleFromString read it.
     */
    private static ResourceBundle sRes = ResourceBundle.getBundle("com.mathworks.ide.prefs.resources.RES_Prefs");

    static {
	// For each syntax highlight category string,
	// get the (MWStyle) description of the category style from the Prefs
	// and then update our static structure to reflect that style
	for (int i=0; i<sSyntaxCategories.length; i++) {
	    // Example: a category "Some name" is stored under the pref "SyncolorSome_name".
	    String pref = "Syncolor" + sSyntaxCategories[i].replace(' ', '_'); // pref names use underscores instead of spaces
	    // The current default style supplies the fallback string, so a missing pref keeps the
	    // default. sSyntaxStyles must be as long as sSyntaxCategories.
	    sSyntaxStyles[i] =
		getStyleFromString(Prefs.getStringPref(pref,
						       getColorString(sSyntaxStyles[i])));
	}
    }
    
    private ColorCombobox fColorComboBox[];
    private MWButton fDefaultColorButton;
    private FontPicker fFontPicker;
    
    public GeneralPrefsColorPanel()
    {
	// Set up the different labels that will need to appear.
	
	String labels[] = { sRes.getString("gpcp.text"),
			    sRes.getString("gpcp.keywords"),
			    sRes.getString("gpcp.comments"),
			    sRes.getString("gpcp.strings"),
			    sRes.getString("gpcp.unterminated"),
			    sRes.getString("gpcp.system"),
			    sRes.getString("gpcp.errors")
	};
	
	// Constructs a Font Picker Pane with the available font families, sizes, and styles.
	fFontPicker = new FontPicker(sDesktopFont, true);

	// Font Panel.
	Container fontPanel = new MWGroupbox(sRes.getString("gpcp.desktopfont"));
	fontPanel.setLayout(new BorderLayout());
	fontPanel.add(fFontPicker, BorderLayout.NORTH);

	// Gets the color and color names from the highlight palette.
	Color colors[] = new Color[Highlighter.PALETTE.length];
	String colorNames[] = new String[Highlighter.PALETTE.length];
	
	for (int i=0; i < Highlighter.PALETTE.length; i++) {
	    colorNames[i] = getTextForCombo(Highlighter.PALETTE[i]);
	    colors[i] = getColorForCombo(Highlighter.PALETTE[i]);		    
	}

	// Create the GroupBox that contains all Syntax Highlighting.
	Container syntaxPanel = new MWGroupbox(sRes.getString("gpcp.syntaxhighlightingcolors"),
					       0);
	syntaxPanel.setLayout(new MWGridLayout(0, 1, 4,
					       4,
					       131072));

	// Colors Panel - Color Combo Boxes and Labels.
	Container colorsPanel = new MWPanel();
	// Category 0 gets a combobox but no row, hence one row fewer than categories.
	colorsPanel.setLayout(new GridLayout(sSyntaxCategories.length-1, 2));

	fColorComboBox = new ColorCombobox[sSyntaxCategories.length];
	
	// Creates a color combobox for every category; the first category
	// gets a combobox but is not shown in the panel.
	for( int i=0; i< sSyntaxCategories.length;i++ ) {
	    // Every category gets a combobox, including hidden category 0, so saveOptions produces one
	    // style per category.
	    fColorComboBox[i] = new ColorCombobox(getTextForCombo(sSyntaxStyles[i]),
						  getColorForCombo(sSyntaxStyles[i]),
						  colorNames, colors);
	    fColorComboBox[i].setOpaque(false);
	    fColorComboBox[i].setSelectionType(2);
	    fColorComboBox[i].setRestrictWidth(true);

	    if (i > 0) {
		// labels has seven entries, so more than seven categories would overrun it.
		colorsPanel.add(new MWLabel(labels[i] + ":"));
		colorsPanel.add(fColorComboBox[i]);
	    }
	}

	// Creates a panel containing and center aligning the default color button
	Container colorButtonPanel = new MWPanel(); // Where the buttons go!
	colorButtonPanel.setLayout(new FlowLayout(FlowLayout.CENTER,0,0));
	// Creates Default color button that restores the comboboxes to the default colors.
	fDefaultColorButton = new MWButton(" " + sRes.getString("gpcp.restoredefaultcolors") + " ");
	fDefaultColorButton.addActionListener(new ButtonListener());
	fDefaultColorButton.setActionCommand(sRes.getString("gpcp.defaultcolors"));		

	colorButtonPanel.add(fDefaultColorButton);
	
	syntaxPanel.add(colorsPanel);
	syntaxPanel.add(colorButtonPanel);

	this.setLayout(new MWGridLayout(0, 1, 4, 4, 131072));
	this.add(fontPanel);
	this.add(syntaxPanel);
    }

    private class ButtonListener implements ActionListener
    {
	public void actionPerformed(ActionEvent e) 
	{
	    String categories[] = SyntaxTextArea.getHighlightCategories("M-code");
	    MWStyle defaultStyles[] = SyntaxTextArea.getDefaultHighlightStyles("M-code");
	    int ndx = 0;
	    for( int i =0; i<categories.length; i++ ) { 
		// Only the comboboxes change here. Prefs are written when commitPrefsChanges(true) runs.
		fColorComboBox[ndx].selectItem(getTextForCombo(defaultStyles[i]), getColorForCombo(defaultStyles[i]));
		fColorComboBox[ndx++].repaint();	
	    } 
	}
    } /* end private class ButtonListener */

    /**
     Creates and returns the GeneralPrefsColorPanel.
     */
    public static MWPanel createPrefsPanel()
    {
	if ( sPrefsPanel != null ){
	    sPrefsPanel = null; // help the gc
	}
	
	// Each call builds a fresh panel, and commitPrefsChanges saves only the most recent one.
	sPrefsPanel = new GeneralPrefsColorPanel();
	
	return sPrefsPanel;
    }
    
    public static void commitPrefsChanges(boolean ok)
    {
	// When ok is false, combobox and font edits are discarded.
	if (ok && sPrefsPanel != null) {
	    sPrefsPanel.saveOptions();
	}
    }

    public static String getTextForCombo(MWStyle style)
    {
	// This text is what getStyleFromCombobox compares to restore the automatic flag, so the two
	// must use the same resource string.
	if (style.isAutoColor()) {
	    return sRes.getString("gpcp.automatic");
	} else {
	    return "";
	}
    }

    public static Color getColorForCombo(MWStyle style)
    {
	if (style.isAutoColor()) {
	    return Decorations.getColor(2);
	}
	else {
	    return style.getColor();
	}
    }
    

    public static MWStyle getStyleFromCombobox(ColorCombobox combo)
    {
	MWStyle style = new MWStyle(combo.getColor());

	// A combobox showing any other text yields an explicit color.
	if (combo.getText().equals(sRes.getString("gpcp.automatic"))) {
	    style.setAutoColor(true);
	} else {
	    style.setAutoColor(false);
	}
	
	return style;
    }
 
    
    private void saveOptions()
    {
	// Collects the styles from the comboboxes and stores them,
	// then stores the selected desktop font if it changed.

	int size = Array.getLength(fColorComboBox);
	MWStyle[] styles = new MWStyle[size];
	for ( int i=0; i<size; i++ ) {
	    styles[i] = getStyleFromCombobox(fColorComboBox[i]);
	}

	setSyntaxHighlightingStyles(styles);

	Font font = fFontPicker.getSelectedFont();
	// The font pref is written only when the selection differs from the current desktop font.
	if(! sDesktopFont.equals(font)){
	    sDesktopFont = font;
	    Prefs.setFontPref("GeneralFont", sDesktopFont);
	}

    }

    /**
     Returns the desktop font
     */
    public static Font getDesktopFont()
    {
	return sDesktopFont;
    }

    /**
     Returns the Syntax Highlighting Color Styles
     */
    public static MWStyle[] getSyntaxHighlightingStyles()
    {
	return sSyntaxStyles;
    }

    /**
     Returns the Syntax Highlighting Error Color Style
     */
    public static MWStyle getErrorHighlightingStyle()
    {
	// Index 6 is the seventh category, matching the position of the "gpcp.errors" label. Returns
	// null when fewer categories exist.
	if (sSyntaxCategories.length > 6) {
	    return sSyntaxStyles[6];
	} else {
	    return null;
	}
    }


    /**
     Returns the list of syntax highlighting category names.
     */
    public static String[] getSyntaxHighlightingCategories()
    {
	return sSyntaxCategories;
    }
	
    // Stores the styles and their prefs if any of them changed.
    private void setSyntaxHighlightingStyles(MWStyle[] styles)
    {
	boolean changed = false;

	for( int i=0; i< styles.length;i++ ) { 
	    // Assumes styles has the same length as sSyntaxStyles.
	    if (! sSyntaxStyles[i].equals(styles[i]) ) {
		changed = true;
		break;
	    }
	}
	    
	if ( changed ) {
	    
	    // The whole array is replaced rather than updated in place. Callers still holding the
	    // array returned earlier by getSyntaxHighlightingStyles keep the old styles.
	    sSyntaxStyles = styles;
	    
	    // store the new changes in the Prefs
	    for (int i=0; i<sSyntaxCategories.length; i++) {
		String pref = "Syncolor" + sSyntaxCategories[i].replace(' ', '_'); // pref names use underscores instead of spaces
		Prefs.setStringPref(pref, getColorString(sSyntaxStyles[i]));
	    }
	}
    }
    
    public static String getColorString(MWStyle style)
    {
	String sColor;

	sColor = sRes.getString("gpcp.automatic");
	
	// if we actually have a color specified
	if (! style.isAutoColor()) {
	    Color color = style.getColor();
	    // getRGB includes alpha. Opaque red gives "-65536", which Color.decode in
	    // getStyleFromString turns back into red.
	    sColor = new Integer(color.getRGB()).toString();
	}
	
	return sColor;
    }


    public static MWStyle getStyleFromString(String colorString)
    {
	MWStyle style = new MWStyle();
	
	if (colorString != null) {
	    boolean autoColor = true;

	    // For the automatic label, setAutoColor is not called, so the style keeps what MWStyle()
	    // gives it.
	    if (! colorString.equals(sRes.getString("gpcp.automatic"))) {
		try {
		    style.setColor(Color.decode(colorString));
		    autoColor = false;
		}
		catch (NumberFormatException e) {
		    // the pref string holds no valid color; the style stays automatic
		}

		style.setAutoColor(autoColor);
	    }
	}
	return style;
    }
 
}
