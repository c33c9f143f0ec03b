package com.mathworks.ide.widgets;

import com.mathworks.mwt.text.MWStyle;
import com.mathworks.mwt.text.MWTextModel;
import com.mathworks.util.Assert;
import com.mathworks.util.Range;

class MHighlighter implements Highlighter {
    // Indices into CATEGORIES, in the same order as the styles below.
    private static int[] sCategories = {
        0,
        1,
        2,
        3,
        4,
        5,
        6,
    };

    private static MWStyle[] sDefaultStyles = {
        PALETTE[0],
        PALETTE[6],
        PALETTE[4],
        PALETTE[8],
        PALETTE[7],
        PALETTE[9],
        PALETTE[1],
    };

    /**
     * The styles are static, so all MHighlighter instances share one current set.
     */
    private static MWStyle[] sStyles = sDefaultStyles.clone();
    private MWStyle fTextStyle;

    static {
        // The arrays are parallel: every loop below walks sCategories.length and indexes the style
        // arrays by the same position.
        Assert.assert_(MHighlighter.sCategories.length ==
                       MHighlighter.sStyles.length);
    }

    /**
     * Retrieves the names of all of the categories that are subject to highlighting.
     * @return The names of the categories.
     */
    public String[] getCategories() {
        final String[] a = new String[sCategories.length];
        for (int i=0; i < sCategories.length; i++) {
            a[i] = CATEGORIES[sCategories[i]];
        }
        
        return a;
    }

    /**
     * Retrieves the styles to be applied to each category specified with the <code>getCategories</code> method, in the same order.
     * @return The styles for the categories, in the corresponding order.
     */
    public MWStyle[] getStyles() {
        final MWStyle[] styles = new MWStyle[sCategories.length];
        for (int i=0; i < sCategories.length; i++) {
            // These are clones, so callers can edit the returned styles without changing the
            // highlighter's own.
            styles[i] = (MWStyle)sStyles[i].clone();
        }
        
        return styles;
    }

    /**
     * Retrieves the default style of each category, in the same order the categories are specified with the <code>getCategories</code> method.
     * @return The default style for each category.
     */
    public MWStyle[] getDefaultStyles() {
        final MWStyle[] styles = new MWStyle[sCategories.length];
        for (int i=0; i < sCategories.length; i++) {
            styles[i] = (MWStyle)sDefaultStyles[i].clone();
        }
        
        return styles;
    }

    /**
     * Changes the style of a particular category.
     * @param category The category in question (see <code>getCategories</code>).
     * @param style The new style to assign to the category.
     */
    public void setStyle(String category, MWStyle style) {
        if (style == null) {
            return;
        }

        final int cat = HighlighterSupport.indexFromCategory(category);
        if (cat == -1) {
            return;
        }

        // A clone is stored, so later changes to the caller's object do not alter highlighting.
        sStyles[cat] = (MWStyle)style.clone();
    }

    /**
     * Creates a cloned set of styles for each category managed by the instance, in the same order as the categories.  The set of styles then becomes the new set.
     * @param styles The list of styles to use.
     */
    public void setStyles(MWStyle[] styles) {
        if (styles.length != sCategories.length) {
            throw new IllegalArgumentException();
        }

        // Every entry is checked before any cloning, so a null anywhere leaves the current styles
        // untouched.
        for (int i=0; i < sCategories.length; i++) {
            if (styles[i] == null) {
                throw new IllegalArgumentException();
            }
        }
        
        MWStyle[] s = new MWStyle[sCategories.length];
        for (int i=0; i < sCategories.length; i++) {
            s[i] = (MWStyle)styles[i].clone();
        }

        // The new set is swapped in with a single assignment after all clones succeed.
        sStyles = s;
    }

    /**
     * Creates a state for use with this highlighter.
     * @return The state.
     */
    public HighlighterState createState() {
        return new MHighlighterState();
    }
  
    /**
     * Creates a state for use with this highlighter, given the contents of the buffer to highlight.
     * @param buf The buffer containing the text to highlight.
     * @param pos The offset within <code>buf</code> where highlighting is to commence.
     * @param endFilePos The offset within <code>buf</code> where highlighting is to stop.
     * @return The newly-created state.
     */
    public HighlighterState createState(char[] buf, int pos, int endFilePos) {
        return new MHighlighterState(buf, pos, endFilePos);
    }

    /**
     * Retrieves the next token.  By definition this is a text range and an associated highlighting style.
     * @param state A state to which the token description is applied.  The instance that is passed in will not be modified.
     * @param token An object containing the token's style and extent.
     * @param nextState A state holding a mirror of <b>state</b> in which a token has been moved beyond.
     */
    public void getNextToken(HighlighterState state, HighlighterToken token, HighlighterState nextState) {
        if (token == null) {
            throw new IllegalArgumentException();
        }

        // Both states must come from this highlighter's createState, because the casts below rely
        // on it.
        if (!(state instanceof MHighlighterState) || !(nextState instanceof MHighlighterState)) {
            throw new IllegalArgumentException();
        }

        final MHighlighterState mState = (MHighlighterState)state;
        final MHighlighterState mNextState = (MHighlighterState)nextState;

        // nextState is overwritten with a copy of state and only it is advanced, so state is left
        // as it was and can be rescanned.
        mNextState.copyFrom(mState);

        MScanner.getNextToken(mNextState.getMScannerState());
        final int cat = categoryFromType(mNextState.getTokenType());
        
        // Only category 0 can take the per-instance text style; every other category uses the
        // shared style.
        if (cat == 0 && fTextStyle != null) {
            token.setStyle(fTextStyle);
        }
        
        else {
            // This is not cloned, so the token holds the shared style object itself.
            token.setStyle(sStyles[cat]);
        }

        ((Range)token).setStart(mNextState.getTokenStart());
        ((Range)token).setEnd(mNextState.getTokenEnd());
    }

    /**
     * Sets the style to be applied to regions of normal text, which corresponds to category 0.
     * @param style The style to apply.
     */
    public void setTextStyle(MWStyle style) {
        // Null is allowed and makes category 0 use its entry in the shared styles.
        fTextStyle = style;
    }

    /**
     * Highlights the specified textual region of the specified model.
     * @param model The model in which the region is found.
     * @param start The start of the region in which highlighting is to occur.
     * @param end The end of the region in which highlighting is to occur.
     */
    public void highlight(MWTextModel model, int start, int end) {
        // The model's lock is held for the whole pass, so other code synchronizing on the model
        // cannot interleave with it.
        synchronized(model) {
            HighlighterSupport.highlight(this, model, start, end);
        }
    }
    
    // Maps a scanner token type to an index into the style arrays.
    private int categoryFromType(int type) {
        // The result indexes sStyles and sDefaultStyles, so it must stay between 0 and
        // sCategories.length - 1. Any type not listed falls back to 0, the normal-text category.
        switch(type) {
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
