/*
 * Colours tokens of source text by mapping each scanner token type to one of seven categories,
 * each with a style. The style tables are static, so every instance shares them and a style change
 * in one instance shows up in all. getNextToken advances a copy of the scanner state and fills a
 * token with its range and style, and highlight and highlightRange pass the instance to
 * HighlighterSupport while holding the model's lock. Per instance, only a text style override and
 * a CR mode are held, and the CR mode is passed to every state it creates.
 */
package com.mathworks.ide.widgets;

import com.mathworks.mwt.text.MWStyle;
import com.mathworks.mwt.text.MWTextModel;
import com.mathworks.util.Assert;
import com.mathworks.util.Range;

class MHighlighter implements Highlighter
{

// static ---------------------------------------------------------------------

    private static int sCategories[] = new int[7];
    /**
     * Index 0 keeps the default value 0, so the table lists categories 0 through 6 in order;
     * CATEGORIES and PALETTE are constants inherited from Highlighter.
     */
    private static MWStyle sDefaultStyles[];
    private static MWStyle sStyles[];

    static
    {
        // style index i maps to category i
        sCategories[1] = 1;
        sCategories[2] = 2;
        sCategories[3] = 3;
        sCategories[4] = 4;
        sCategories[5] = 5;
        sCategories[6] = 6;

        sDefaultStyles =
            new MWStyle[] { PALETTE[0], PALETTE[6], PALETTE[4], PALETTE[8],
                            PALETTE[7], PALETTE[9], PALETTE[1] };
        // Copying the array lets setStyle replace entries without altering the defaults.
        sStyles = (MWStyle[]) sDefaultStyles.clone();
        // Each category index must also be a valid style index.
        Assert.assert_( sCategories.length == sStyles.length );
    }


    // instance ---------------------------------------------------------------

    private MWStyle fTextStyle;
    private boolean fCRMode;

    public String[] getCategories()
    {
        String returnCategories[] = new String[sCategories.length];
        for ( int i = 0; i < sCategories.length; i++ )
        {
            returnCategories[i] = CATEGORIES[sCategories[i]];
        }
        return returnCategories;
    }

    /**
     * Returns clones so that callers cannot mutate the shared styles.
     */
    public MWStyle[] getStyles()
    {
        MWStyle[] styles = new MWStyle[sCategories.length];
        for ( int i = 0; i < sCategories.length; i++ )
        {
            styles[i] = (MWStyle) sStyles[i].clone();
        }
        return styles;
    }

    public MWStyle[] getDefaultStyles()
    {
        MWStyle[] styles = new MWStyle[sCategories.length];
        for ( int i = 0; i < sCategories.length; i++ )
        {
            styles[i] = (MWStyle) sDefaultStyles[i].clone();
        }
        return styles;
    }

    /**
     * Returns the shared instance itself, not a copy.
     */
    public MWStyle getStyle( int category )
    {
        if ( category < 0 || category >= 7 )
            throw new IllegalArgumentException();
        return sStyles[category];
    }

    public MWStyle getStyle( String category )
    {
        int index = HighlighterSupport.indexFromCategory( category );
        if ( index == -1 )
            throw new IllegalArgumentException();
        return sStyles[index];
    }

    /**
     * A null style or an unknown category is ignored silently, whereas getStyle(String) throws in
     * that case.
     */
    public void setStyle( String category, MWStyle style )
    {
        if ( style == null )
            return;
        int index = HighlighterSupport.indexFromCategory( category );
        if ( index == -1 )
            return;
        sStyles[index] = (MWStyle) style.clone();
    }

    /**
     * Everything is validated before anything is replaced, so a bad array leaves the current table
     * untouched.
     */
    public void setStyles( MWStyle styles[] )
    {
        if ( styles.length != sCategories.length )
            throw new IllegalArgumentException();
        for ( int i = 0; i < sCategories.length; i++ )
            if ( styles[i] == null )
                throw new IllegalArgumentException();
        MWStyle newStyles[] = new MWStyle[sCategories.length];
        for ( int i = 0; i < sCategories.length; i++ )
        {
            newStyles[i] = (MWStyle) styles[i].clone();
        }
        sStyles = newStyles;
    }

    /**
     * Passing null only reads the table; a same-length array is installed as is and the previous
     * one is returned for a later swap back; any other length changes nothing and returns null.
     */
    public MWStyle[] swapHighlightStyles(MWStyle[] newStyles)
    {
        MWStyle[] returnStyles;
        if (newStyles == null)
            returnStyles = sStyles;
        else if(newStyles.length == sStyles.length)
        {
            returnStyles = sStyles;
            sStyles = newStyles;
        }
        else
            returnStyles = null;
        
        return returnStyles;
    }

    
    public MWStyle swapTextStyle( MWStyle newStyle )
    {
        MWStyle temp = fTextStyle;
        fTextStyle = newStyle;
        return temp;
    }

    
    public void setCRIsWhiteSpace(boolean value)
    {
        // Affects only states created after this call.
        this.fCRMode = value;
    }

    public HighlighterState createState()
    {
        return new MHighlighterState(this.fCRMode);
    }

    public HighlighterState createState( char[] buf, int offset, int rootState )
    {
        return new MHighlighterState( buf, offset, rootState , fCRMode);
    }

    public void getNextToken( HighlighterState before, HighlighterToken token,
                              HighlighterState after )
    {
        if ( token == null )
            throw new IllegalArgumentException();
        if ( !(before instanceof MHighlighterState &&
               after instanceof MHighlighterState ) )
            throw new IllegalArgumentException();
        MHighlighterState mbefore = (MHighlighterState) before;
        MHighlighterState mafter = (MHighlighterState) after;
        // Scanning runs on after, so before stays unchanged and can be scanned again.
        mafter.copyFrom( mbefore );
        MScanner.getNextToken( mafter.getMScannerState() );
        int category = categoryFromType( mafter.getTokenType() );
        // Category 0 uses the instance text style when one is set; e.g. type 34 maps to 0, while
        // type 60 maps to 4 and gets sStyles[4].
        if ( category == 0 && fTextStyle != null )
            token.setStyle( fTextStyle );
        else
            token.setStyle( sStyles[category] );
        ((Range) token).setStart( mafter.getTokenStart() );
        ((Range) token).setEnd( mafter.getTokenEnd() );
    }

    public void setTextStyle( MWStyle txtStyle )
    {
        fTextStyle = txtStyle;
    }

    public void highlight( MWTextModel model, int firstDirtyLine,
                           int lastDirtyLine )
    {
        // Holding the model's lock keeps other code synchronized on the same model from changing
        // it during the pass.
        synchronized ( model )
        {
            HighlighterSupport.highlight( this, model, firstDirtyLine,
                                          lastDirtyLine );
        }
    }

    public void highlightRange( MWTextModel model, int start, int end )
    {
        synchronized ( model )
        {
            HighlighterSupport.highlightRange( this, model, start, end );
        }
    }

    // maps a scanner token type to an index into the style table
    private int categoryFromType( int type )
    {
        // Any type not listed here falls to category 0.
        switch ( type )
        {
        case 33:
            return 5;
        case 34:
            return 0;
        case 36:
            return 3;
        case 37:
        case 38:
        case 39:
        case 40:
        case 41:
        case 42:
        case 43:
        case 44:
        case 45:
        case 46:
        case 47:
        case 48:
        case 49:
        case 50:
        case 51:
        case 52:
        case 56:
        case 64:
        case 65:
            return 1;
        case 55:
        case 63:
            return 2;
        case 58:
        case 59:
        case 61:
            return 6;
        case 60:
            return 4;
        default:
            return 0;
        }
    }
}
