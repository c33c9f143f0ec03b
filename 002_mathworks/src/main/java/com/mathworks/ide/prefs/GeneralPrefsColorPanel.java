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
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.lang.reflect.Array;
import java.util.ResourceBundle;

/**
 * Editor user interface preferences settings - color panel.
 * <P>
 * Contains the GUI elements for managing the color settings
 * for the editor application.
 *
 * @see com.mathworks.ide.prefs.GeneralPrefsPanel
 */
@SuppressWarnings("serial")
public class GeneralPrefsColorPanel extends MWPanel {

    private ColorCombobox []fColorComboBox;
    private MWButton fDefaultColorButton;
    private FontPicker fFontPicker;

    private static ResourceBundle sRes = ResourceBundle.getBundle("com.mathworks.ide.prefs.resources.RES_Prefs");
    private static GeneralPrefsColorPanel sPrefsPanel = null;

   /**
    * Syntax highlighting Categories
    */
    private static String[] sSyntaxCategories = SyntaxTextArea.getHighlightCategories("M-code");

    /**
     * Syntax highlighting Styles;
     */

    private static MWStyle[] sSyntaxStyles = SyntaxTextArea.getHighlightStyles("M-code");

    /**
     * Default desktop font
     */
    private static Font sDesktopFont = Prefs.getFontPref("GeneralFont", new Font( Font.MONOSPACED, Font.PLAIN, 12));

   /**
    * Load syntax highlighting pref inital values
    */
    static {

        // Runs at class load, after the fields above, so categories, default styles and font are
        // ready. Each category's stored value, or the library default when none is stored,
        // replaces its entry in sSyntaxStyles. Styles and categories must have the same length and
        // order.
        for (int i=0; i<sSyntaxCategories.length; i++) {
            // Spaces become underscores in the key, e.g. category "Foo Bar" is stored under
            // "SyncolorFoo_Bar".
            String categoryName = sSyntaxCategories[i].replace(' ','_');
            sSyntaxStyles[i] = GeneralPrefsColorPanel.getStyleFromString(Prefs.getStringPref("Syncolor" + categoryName, getColorString(sSyntaxStyles[i])));
        }
    }

   /**
    * Action listener to handle Default Colors button being pressed.
    */
    private class ButtonListener implements ActionListener
    {
        public void actionPerformed (ActionEvent e)
        {
           // only default color button added to this class
           // so it must have been pressed
           int k = 0;
           // Reads the library defaults, not the stored preferences, and only updates the combo
           // boxes. Nothing is saved until commitPrefsChanges. The default list must not be longer
           // than fColorComboBox, or indexing throws ArrayIndexOutOfBoundsException.
           String setCategories[] = SyntaxTextArea.getHighlightCategories( "M-code");
           MWStyle setStyles[] = SyntaxTextArea.getDefaultHighlightStyles( "M-code");

           for (int i=0; i<setCategories.length; i++) {
               // Box 0 is reset too, even though it is never shown, so box k always holds the
               // default for category k.
               fColorComboBox[k].selectItem(getTextForCombo( setStyles[i]),
                                            getColorForCombo( setStyles[i]));
               fColorComboBox[k++].repaint();
           }
        }
    }

   /**
    * create a content panel environment for setting color preferences
    */
    public GeneralPrefsColorPanel()
    {
        // localized syntax categories
        String[] syntaxCategories = { sRes.getString( "gpcp.text" ),
                                      sRes.getString( "gpcp.keywords" ),
                                      sRes.getString( "gpcp.comments" ),
                                      sRes.getString( "gpcp.strings" ),
                                      sRes.getString( "gpcp.unterminated" ),
                                      sRes.getString( "gpcp.system" ),
                                      sRes.getString( "gpcp.errors" )};

        // localized style/menu text
        Color []menuColors;
        String []menuItems;

        // Starts from the current desktop font; saveOptions compares the picked font against it.
        fFontPicker = new FontPicker( sDesktopFont, true );

        MWGroupbox fontsGroup = new MWGroupbox( sRes.getString("gpcp.desktopfont"));
        fontsGroup.setLayout(new FlowLayout(FlowLayout.CENTER, 0, 0));
        fontsGroup.add( fFontPicker );

        // Every combo box offers the same menu built from Highlighter.PALETTE: the automatic label
        // or empty text, plus a swatch color.
        menuColors = new Color[Highlighter.PALETTE.length];
        menuItems = new String[Highlighter.PALETTE.length];

        for( int i = 0; i < Highlighter.PALETTE.length; i++ )
        {
            menuItems[i] = getTextForCombo(Highlighter.PALETTE[i]);
            menuColors[i] = getColorForCombo(Highlighter.PALETTE[i]);
        }

        MWGroupbox syntaxGroup = new MWGroupbox(sRes.getString("gpcp.syntaxhighlightingcolors"), 0 );
        syntaxGroup.setLayout( new MWGridLayout( 0, 1, 8, 8, 131072 ));

        MWPanel comboPanel = new MWPanel();
        // Category 0 gets no row, so with 7 categories the grid is 6 rows of label and box.
        comboPanel.setLayout(new GridLayout(sSyntaxCategories.length-1, 2));

        // One box per category, index 0 included, so box indices match sSyntaxStyles and
        // saveOptions writes every category.
        fColorComboBox = new ColorCombobox[sSyntaxCategories.length];
        for (int i=0; i<fColorComboBox.length; i++)
        {
            fColorComboBox[i] = new ColorCombobox(getTextForCombo(sSyntaxStyles[i]),
                                                  getColorForCombo(sSyntaxStyles[i]),
                                                  menuItems, menuColors);
            fColorComboBox[i].setOpaque(false);
            fColorComboBox[i].setSelectionType(2);
            fColorComboBox[i].setRestrictWidth(true);
            // Labels come from the fixed 7-entry localized list above. More than 7 categories
            // would throw ArrayIndexOutOfBoundsException.
            if (i > 0)
            {
                comboPanel.add(new MWLabel(syntaxCategories[i] + ":"));
                comboPanel.add(fColorComboBox[i]);
            }
        }

        MWPanel buttonPanel = new MWPanel();
        buttonPanel.setLayout(new FlowLayout(FlowLayout.CENTER, 0, 0));
        fDefaultColorButton = new MWButton(" " + sRes.getString("gpcp.restoredefaultcolors") + " ");
        fDefaultColorButton.addActionListener( new ButtonListener() );
        fDefaultColorButton.setActionCommand( sRes.getString("gpcp.defaultcolors") );
        buttonPanel.add( fDefaultColorButton, BorderLayout.SOUTH );

        syntaxGroup.add(comboPanel, BorderLayout.NORTH);
        syntaxGroup.add(buttonPanel, BorderLayout.SOUTH);

        this.setLayout( new MWGridLayout( 0, 1, 8, 8, 131072 ));
        this.add(fontsGroup);
        this.add(syntaxGroup);
    }

   /**
    * create the panel to be placed on a tab for displaying/updating
    * general editor preferences.
    */
    public static MWPanel createPrefsPanel() {
        // Any earlier panel is dropped; commitPrefsChanges only acts on the most recently created
        // one.
        if( sPrefsPanel != null ) {
            sPrefsPanel = null;
        }
        sPrefsPanel = new GeneralPrefsColorPanel();
        return sPrefsPanel;
    }

   /**
    * Public method (on existing instance) to save the user preferences (if changed)
    * to the editor's preference file.
    */
    public static void commitPrefsChanges() {
        // Does nothing until createPrefsPanel has been called.
        if( sPrefsPanel != null ) {
            sPrefsPanel.saveOptions();
        }
    }

  /**
   * get the text string to be displayed in the coloring combobox
   *
   * @param style The MWStyle to use to generate the string
   */
    static public String getTextForCombo ( MWStyle style )
    {
        // Non-automatic styles have empty text and show their color only through the item
        // background.
        if (style.isAutoColor()) //Color.AUTO
        {
            return sRes.getString("gpcp.automatic");
        }
        return "";
    }

   /**
    * get the color to be displayed in the coloring combobox (for background of item)
    *
    * @param style The MWStyle to use to generate the string
    */
    static public Color getColorForCombo ( MWStyle style)
    {
        if (style.isAutoColor()) //Color.AUTO
        {
            // An automatic style has no color of its own to show, so a fixed decoration color is
            // used for the swatch.
            return Decorations.getColor( 2 );
        }
        return style.getColor();
    }

   /**
    * convert the values from a ColorCombobox to an MWStyle for use by the editor
    *
    * @param curBox the ColorCombobox to get the style for
    */
    static public MWStyle getStyleFromCombobox (ColorCombobox curBox )
    {
        MWStyle curStyle = new MWStyle(curBox.getColor());

        // Automatic is recognized by text alone, so this must use the same resource key as
        // getTextForCombo. The box color is kept in the style even when automatic.
        if (curBox.getText().equals(sRes.getString("gpcp.automatic"))) //Automatic
        {
            curStyle.setAutoColor(true);
        }
        else
        {
            curStyle.setAutoColor(false);
        }
        return curStyle;
    }


  /**
    * save the current color options from combo-boxes if changed
    */
    private void saveOptions()
    {
        // loop through styles/colors for syntax highlighting and save if changed
        int k = Array.getLength( fColorComboBox );
        MWStyle Highlightings[] = new MWStyle[k];
        for( int i = 0; i < k; i++ )
        {
            Highlightings[i] = getStyleFromCombobox(fColorComboBox[i]);
        }

        setSyntaxHighlightingStyles( Highlightings );

      // save desktop font if changed
        Font fontPref = fFontPicker.getSelectedFont();
        // Writes the preference only when the font differs, and also updates the value
        // getDesktopFont returns.
        if (!sDesktopFont.equals(fontPref)) {
            sDesktopFont = fontPref;
            Prefs.setFontPref("GeneralFont", sDesktopFont );
        }
    }

   /**
    * Public method to get the desktop font to be used.
    */
    public static Font getDesktopFont()
    {
        return sDesktopFont;
    }

   /**
    * Public method to style information for syntax highlighting categories.
    */
    public static MWStyle[] getSyntaxHighlightingStyles()
    {
        // Returns the array itself, not a copy. A later save replaces it with a new array rather
        // than changing this one.
        return sSyntaxStyles;
    }

   /**
    * Public method to style information for the error highlight category.
    */
    public static MWStyle getErrorHighlightingStyle()
    {
        // Index 6 is the errors entry in the localized category order. Null when fewer than 7
        // categories exist.
        if (sSyntaxCategories.length > 6)
        {
            return sSyntaxStyles[6];
        }
        else
        {
            return null;
        }
    }

   /**
    * Public method to get the syntax categories currently available.
    */
    public static String[] getSyntaxHighlightingCategories()
    {
        return sSyntaxCategories;
    }

   /**
    * Set the syntax style information and save it if changed.
    */
    private void setSyntaxHighlightingStyles( MWStyle newStyle[])
    {
        boolean colorsChanged = false;
        // Stops at the first style that differs. Then every category is rewritten, not just the
        // changed one.
        for (int i = 0; i < newStyle.length; i++)
        {
            if (!sSyntaxStyles[i].equals(newStyle[i]))
            {
                colorsChanged = true;
                break;
            }
        }

        if (colorsChanged)
        {
            // save the new preferences
            sSyntaxStyles = newStyle;
            // newStyle becomes sSyntaxStyles, so it must have at least as many entries as
            // sSyntaxCategories.
            for( int i = 0; i < sSyntaxCategories.length; i++ ) {
                String categoryName = sSyntaxCategories[i].replace(' ','_');
                Prefs.setStringPref("Syncolor" + categoryName, getColorString(sSyntaxStyles[i]));
            }
        }
    }

    /**
     * Automatic styles are stored as the localized automatic label. Others are stored as the
     * signed decimal ARGB value, e.g. opaque red 0xFFFF0000 becomes "-65536".
     */
    public static String getColorString(MWStyle style) {
        Color col = null;
        String colString = sRes.getString("gpcp.automatic");
        if (!style.isAutoColor()) { //Color.AUTO
            col = style.getColor();
            colString = new Integer(col.getRGB()).toString();
        }
        return colString;
    }

    /**
     * Null or the automatic label gives a plain new MWStyle. An unparsable string gives an
     * automatic style.
     */
    public static MWStyle getStyleFromString(String colString) {
        boolean isAuto = true;
        MWStyle style = new MWStyle();
        if (colString != null) {
            if (!colString.equals(sRes.getString("gpcp.automatic"))) { //Automatic
                try {
                    // Color.decode also accepts "#" or "0x" hex and leading-zero octal. The alpha
                    // byte of a stored value is dropped, so "-65536" decodes to opaque red.
                    style.setColor(Color.decode(colString));
                    isAuto = false;
                }
                catch(NumberFormatException nfe) {
                //   default value used
                }
                style.setAutoColor(isAuto);
            }
        }
        return style;
    }
}
