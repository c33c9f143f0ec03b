package com.mathworks.ide.widgets;

import com.mathworks.mwt.text.MWStyle;
import com.mathworks.mwt.text.MWTextModel;

import java.awt.Color;
import java.util.ResourceBundle;

/**
 * Instances of this interface do syntax highlighting.
 * <P>
 * Each token encountered is assigned one of the following categories:
 * <DL>
 * <DT>Text</DT>
 *   <DD>An ordinary bit of text.</DD>
 * <DT>Keyword</DT>
 *   <DD>A language construct or reserved word.</DD>
 * <DT>Comment</DT>
 *   <DD>A bit of text that is delimited from the file's content by a literal
 *       value that conventionally represents start-of-comment.</DD>
 * <DT>String</DT>
 *   <DD>A terminated character sequence.</DD>
 * <DT>Unterm_String</DT>
 *   <DD>A character sequence with no end.  Perhaps by design (a la the "\"
 *       continuation-delimiter in most languages), perhaps by error.</DD>
 * <DT>System</DT>
 *   <DD>A language opcode or built-in constant, function, directive, etc.</DD>
 * <DT>Error</DT>
 *   <DD>An ill-formed token.</DD>
 * </DL>
 */
public interface Highlighter
{

	// Constants specifying the category of a particular token.
	public static final int TEXT           = 0;
	/**
	 * Category constants double as indexes into CATEGORIES and into per-category style arrays, so
	 * they must stay 0-based and consecutive.
	 */
	public static final int KEYWORD        = 1;
	public static final int COMMENT        = 2;
	public static final int STRING         = 3;
	public static final int UNTERM_STRING  = 4;
	public static final int SYSTEM         = 5;
	public static final int ERROR          = 6;
	/**
	 * Must equal the number of categories, one past the last constant.
	 */
	public static final int NUM_CATEGORIES = 7;
    public static final ResourceBundle sRes = ResourceBundle.getBundle("com.mathworks.ide.widgets.resources.RES_Widgets");																																																												//$NON-NLS-1$
	/**
	 * Display names in the same order as the constants. HighlighterSupport maps each name back to
	 * its index, so two categories with the same localized text would both resolve to the later
	 * index.
	 */
	public static final String[] CATEGORIES = new String[]
	{
		sRes.getString("highlighter.Text"), 																																																															//$NON-NLS-1$
		sRes.getString("highlighter.Keywords"),																																																														//$NON-NLS-1$
		sRes.getString("highlighter.Comments"),																																																														//$NON-NLS-1$
		sRes.getString("highlighter.Strings"),																																																														//$NON-NLS-1$
		sRes.getString("highlighter.Unterminated"),																																																													//$NON-NLS-1$
		sRes.getString("highlighter.System"),																																																														//$NON-NLS-1$
		sRes.getString("highlighter.Errors")																																																															//$NON-NLS-1$
	};
	                                                  
	/**
	 * Two extra colors built from RGB components, used in PALETTE alongside the standard colors.
	 */
	public static final Color purple = new Color(160, 32, 240);
	public static final Color green  = new Color(34, 139, 34);
	
	/**
	 * Not indexed by category. The 19 entries are one style made with the boolean constructor,
	 * seven colors, darker variants of those seven in the same order, then black, gray, light gray
	 * and white.
	 */
	public static final MWStyle[] PALETTE = new MWStyle[]
	{
		new MWStyle(true),
		new MWStyle(Color.red),
		new MWStyle(Color.orange),
		new MWStyle(Color.yellow),
		new MWStyle(green),
		new MWStyle(Color.cyan),
		new MWStyle(Color.blue),
		new MWStyle(purple),
		new MWStyle(Color.red.darker()),
		new MWStyle(Color.orange.darker()),
		new MWStyle(Color.yellow.darker()),
		new MWStyle(green.darker()),
		new MWStyle(Color.cyan.darker()),
		new MWStyle(Color.blue.darker()),
		new MWStyle(purple.darker()),
		new MWStyle(Color.black),
		new MWStyle(Color.gray),
		new MWStyle(Color.lightGray),
		new MWStyle(Color.white)
	};




    /**
     * Obtain the category descriptions.
     *
     * @return An array of category descriptions.
	 */
	public String[] getCategories();




	/**
	 * Obtain the styles currently associated with the Categories.
     *
	 * @return An array of MWStyle objects.
     */
	public MWStyle[] getStyles();




	/**
	 * Obtain the default styles associated with the Categories at object
	 * construction.
     *
	 * @return An array of MWStyle objects.
     */
	public MWStyle[] getDefaultStyles();




	/**
	 * Redefine the style associated with the specified category.  Does nothing
	 * if category is not a value that getCategories() might have returned, or
	 * if style is null.  Implicitly calls highlight(), to refresh affected
	 * textmodels, if any.
     *
     * @param category String that identifies the category of interest.
     * @param style Style to associate with that category
	 */
	public void setStyle(String category, MWStyle style);




	/**
	 * Convenience call that replaces all current style associations with the
	 * content of the passed array.  The array's order must match the array of
	 * strings returned by getCategories().  If <I>styles</I> is null nothing
	 * is done.  If <I>styles</I> is not the same length as the array returned
	 * by getCategories(), arrayCopy() is used to lengthen or shorten as
	 * appropriate.
     *
     * @param styles Styles to associate with the categories.
	 */
	public void setStyles(MWStyle[] styles);




	/**
	 * Set the default style to be applied to text included in neither a
	 * category or delimiter.
     *
     * @param style Style to associate with default text.
	 */
	public void setTextStyle(MWStyle style);




	/**
	 * Create a Highlighter-specific State object that represents the no-text
	 * position.
	 *
     * @return The new State object.
     */
	public HighlighterState createState();




	/**
	 * Create a Highlighter-specific State object that represents the start of
	 * a passed text.
	 *
     * @param buf The text to be tokenized.
     * @param start The starting point in that text.
     * @param end The ending point in that text.
	 * @return The new State object.
     */
	public HighlighterState createState(char[] buf, int start, int end);




	/**
	 * Obtain the next token in the text represented by the current State, and
	 * update the 'next' State to represent the position immediately beyond
	 * that token.
     *
     * @param current The Highlighter State corresponding to the current
     * position.
	 * @param token To be filled in with the Category and extents of the found token.
     * @param next The Highlighter State to be filled in to reflect the position
     * following that token.
     */
	public void getNextToken(HighlighterState current,
                             HighlighterToken token,
                             HighlighterState next);




	/**
	 * Color a portion of the specified textmodel by applying Category styles to
	 * the stretch of text beginning at <i>start</i> and ending at <i>end</i>.
	 * If permitted by the textmodel, register a textmodel listener so that any
	 * change in text characteristics thereof will trigger a rerun.
     *
     * @param model The textmodel to be colored.
     * @param start The position at which highlighting is to begin.
     * @param end The position at which highlighting is to end.
	 */
	public void highlight(MWTextModel model, int start, int end);
}
