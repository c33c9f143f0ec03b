package com.mathworks.ide.widgets;

import com.mathworks.mwt.MWTextArea;
import com.mathworks.mwt.decorations.Decorations;
import com.mathworks.mwt.text.MWStyle;
import com.mathworks.mwt.text.MWTextAdapter;
import com.mathworks.mwt.text.MWTextComponent;
import com.mathworks.mwt.text.MWTextEvent;
import com.mathworks.mwt.text.MWTextModel;
import com.mathworks.mwt.text.MWTextView;
import com.mathworks.util.PlatformInfo;
import com.mathworks.util.Range;
import com.mathworks.util.Timer;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Panel;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.Hashtable;

public class SyntaxTextArea extends MWTextArea {
    /** Symbol for file type */
    public static final String M_FILE_TYPE = "M-code";

    /** Symbol for file type */
    public static final String TEXT_FILE_TYPE = "Text";

    /** Symbol for indenter type */
    public static final String INDENTERTYPE_NONE = "NoIndent";
    
    /** Symbol for indenter type */
    public static final String INDENTERTYPE_BLOCK = "BlockIndent";

    /** Symbol for indenter type */
    public static final String INDENTERTYPE_SMART = "SmartIndent";

    /** Balance parens */
    public static final int BALANCE_PARENS = 0x01;

    /** Parens underscoring instead of hilite */
    public static final int UNDERSCORE_PARENS = 0x02;

    /** Strings underscoring instead of hilite */
    public static final int UNDERSCORE_STRINGS = 0x04;

    /** Skip typed paren balance in comments */
    public static final int SKIP_KEYTYPED_IN_COMMENTS = 0x100;

    /** Skip typed paren balance in strings */
    public static final int SKIP_KEYTYPED_IN_STRINGS = 0x200;

    /** Skip arrow key paren balance in comments */
    public static final int SKIP_ARROWKEY_IN_COMMENTS = 0x400;

    /** Skip arrow key paren balance in strings */
    public static final int SKIP_ARROWKEY_IN_STRINGS = 0x800;

    /** Use underscore when matching paren is found during typing */
    public static final int UNDERSCORE_ON_KEYTYPED_MATCH = 0x1000;

    /** Use highlight when matching paren is found during typing */
    public static final int HIGHLIGHT_ON_KEYTYPED_MATCH = 0x2000;

    /** Use bold when matching paren is found during typing */
    public static final int BOLD_ON_KEYTYPED_MATCH = 0x3000;

    /**
     * A two-bit field: 0 moves the caret to the match, 0x1000 underscores, 0x2000 highlights and
     * 0x3000 bolds. Bold equals the whole mask, so compare the masked bits rather than testing a
     * single bit.
     */
    public static final int KEYTYPED_MATCH_MASK = 0x3000;

    /** Use strikethru on error during paren typing */
    public static final int STRIKETHRU_ON_KEYTYPED_ERROR = 0x4000;

    /** Ignore arror during paren typing */
    public static final int IGNORE_KEYTYPED_ERROR = 0x8000;

    /** Gray out on error during paren typing */
    public static final int GRAY_ON_KEYTYPED_ERROR = 0xc000;

    /**
     * Values: 0 beeps, 0x4000 strikes through, 0x8000 ignores and 0xc000 grays.
     */
    public static final int KEYTYPED_ERROR_MASK = 0xc000;

    /** Balance matching parens when arrow key over set of parens */
    public static final int BALANCE_ON_ARROWKEY_MATCH = 0x10000;

    /** Use highlight when matching paren is found using arrow keys */
    public static final int HIGHLIGHT_ON_ARROWKEY_MATCH = 0x20000;

    /** Use bold when matching paren is found using arrow keys */
    public static final int BOLD_ON_ARROWKEY_MATCH = 0x30000;

    /**
     * Values: 0 underscores, 0x10000 moves the caret, 0x20000 highlights and 0x30000 bolds.
     */
    public static final int ARROWKEY_MATCH_MASK = 0x30000;

    /** Beep on parens when arrow key over set of parens */
    public static final int BEEP_ON_ARROWKEY_ERROR = 0x40000;

    /** Ignore arror during parens when arrow key over set of parens */
    public static final int IGNORE_ARROWKEY_ERROR = 0x80000;

    /** Gray out on error when arrow key over set of parens */
    public static final int GRAY_ON_ARROWKEY_ERROR = 0xc0000;

    /**
     * Values: 0 strikes through, 0x40000 beeps, 0x80000 ignores and 0xc0000 grays.
     */
    public static final int ARROWKEY_ERROR_MASK = 0xc0000;

    /**
     * Style codes with a bit in this mask save the character's colors and restore them later.
     */
    private static final int HIGHLIGHT_MASK = 0xc00;

    /**
     * BALANCE_STYLE and BEEP_STYLE share 0; the match or error path decides which one is meant.
     */
    private static final int BALANCE_STYLE = 0;

    private static final int BEEP_STYLE = 0;

    /**
     * Negative codes are undo masks for doDelimiterHilite; IGNORE_STYLE never reaches it and only
     * means do nothing.
     */
    private static final int IGNORE_STYLE = -1;

    /**
     * Equal to HIGHLIGHT_MASK; only this exact code gets the highlight colors.
     */
    private static final int HIGHLIGHT_STYLE = 0xc00;

    /**
     * Its bit lies in HIGHLIGHT_MASK, so graying saves the colors and is drawn with color 15 and
     * bit 0x80.
     */
    private static final int GRAY_STYLE = 0x800;

    /**
     * Used when the caret moves to the match; ARROW_DELAY is used for styled marks and error
     * marks.
     */
    private static final int BALANCE_DELAY = 300;

    private static final int ARROW_DELAY = 1000;

    private static TimerGuy sTimer;

    private String fFileType;

    private Highlighter fHighlighter;

    private boolean fSyntaxHighlightingEnabled = false;

    /**
     * True only while highlighting is enabled and a highlighter exists; it records what the
     * document currently shows.
     */
    private boolean fSyntaxHighlightingOn = false;

    private boolean fIsConsole = false;

    private Indenter fIndenter;

    private String fIndenterType;

    private int fSpacesPerIndent = 4;

    private int fSpacesPerTab = 4;

    /**
     * Passed to the indenter as its tab width; it is 0 while tabs are typed as spaces.
     */
    private int fTabSpaces = 4;

    private boolean fTabUsingSpaces = false;

    private boolean fEmacsStyleTab = false;

    private KissyKeyListener fKeyFilter;

    private int fDelimiterOptions;

    private int fBalanceDelay = BALANCE_DELAY;

    private int fArrowDelay = ARROW_DELAY;

    /**
     * Static registries keyed by type name and shared by all instances. Only M code gets a
     * highlighter; Text has none.
     */
    private static Hashtable fHighlighters = new Hashtable();

    private static Hashtable fIndenters = new Hashtable();
    
    static {
        registerHighlighter(M_FILE_TYPE, new MHighlighterFactory());
        registerIndenter(INDENTERTYPE_SMART, new MIndenterFactory());
        registerIndenter(INDENTERTYPE_BLOCK, new SimpleIndenterFactory());
    }

    public SyntaxTextArea() {
        this(false);
    }

    public SyntaxTextArea(boolean isConsole) {
        fIsConsole = isConsole;

        setCRMode(isConsole);
        getView().overrideCommand(31,
            new InsertCharAndIndent());
        getView().overrideCommand(30,
            new InsertLineBreakAndIndent());
        getView().overrideCommand(2,
            new CharLeftDeleteAndIndent());
        getView().overrideCommand(5,
            new CharRightDeleteAndIndent());

        if (!PlatformInfo.isMacintosh()) {
            getView().setBlackHighlight(true);
        }

        getView().setColorMode(1);
        
        setFont((new Font("Monospaced", Font.PLAIN, 12)));
        // Text has no registered highlighter, so enabling highlighting next changes no styles.
        // This call also already installs the block indenter.
        setFileType(TEXT_FILE_TYPE);
        setSyntaxHighlightingEnabled(true);
        setIndenterType(INDENTERTYPE_BLOCK);
        getModel().addTextListener(new TextEventHandler(this));
        getView().addMouseListener(new BalanceClickListener(this));
        
        fKeyFilter = new KissyKeyListener(this);
        getView().addKeyFilter(fKeyFilter);

        // Defaults: typed parens move the caret to the match and strike through on error. Arrow
        // keys may balance parens and strings, underscore a match and strike through an error.
        fDelimiterOptions = BALANCE_PARENS | UNDERSCORE_PARENS | UNDERSCORE_STRINGS
            | STRIKETHRU_ON_KEYTYPED_ERROR;

        //
        // Now we intterpose an ActionListener object into
        // the path of the arrow-key keystrokes so that we can
        // balance up on the arrow keys also.  The primary key
        // filter is no longer called by the actions for these
        // key strokes...
        //

        ArrowKeyOverride override = new ArrowKeyOverride();
        // handleArrowKeys maps these ids to charLeft, charRight, lineUp and lineDown, so the
        // override must perform the move itself.
        getView().overrideCommand(0, override);
        getView().overrideCommand(3, override);
        getView().overrideCommand(13, override);
        getView().overrideCommand(15, override);
    }

    /** Get the file type handled by this SyntaxTextArea. Legal
        file types are text files, M files, etc. */
    public String getFileType() {
        return fFileType;
    }

    /** Control what type of source file mode is desired for this
        SyntaxTextArea */
    public void setFileType(String fileType)
    {
        if (fileType == null) {
            throw new IllegalArgumentException();
        }

        // The same type returns early and keeps the current highlighter, its styles and the
        // indenter.
        if (fileType.equals(fFileType)) {
            return;
        }

        fFileType = fileType;
        // An unregistered type gives a null highlighter, which turns highlighting off.
        fHighlighter = createHighlighter(fileType);
        if (fHighlighter instanceof MHighlighter) {
            ((MHighlighter)fHighlighter).setCRIsWhiteSpace(fIsConsole);
        }
        updateSyntaxHighlightingOn();
        
        // Changing the file type replaces any chosen indenter type: smart for M code, block
        // otherwise.
        if (fFileType.equals(M_FILE_TYPE)) {
            setIndenterType(INDENTERTYPE_SMART);
        } else {
            setIndenterType(INDENTERTYPE_BLOCK);
        }        
    }

    /** Get options that control delimiter matching */
    public int getDelimiterMatchingOptions() {
        return fDelimiterOptions;
    }

    /** Initialize options that control delimiter matching */
    public void setDelimiterMatchingOptions(int delimiterOptions) {
        fDelimiterOptions = delimiterOptions;
    }

    /** Initialize time delays for delimiter matching */
    public void setParenMatchingDelays(int balanceDelay, int arrowDelay) {
        // A negative delay keeps the current value; zero is accepted.
        if (balanceDelay < 0) {
            balanceDelay = fBalanceDelay;
        }
        
        if (arrowDelay < 0) {
            arrowDelay = fArrowDelay;
        }
        
        fBalanceDelay = balanceDelay;
        fArrowDelay = arrowDelay;
    }

    /** Has no effect; the indenter type controls indenting. */
    public void setAutoIndentEnabled(boolean enabled) {
        return;
    }

    /** Has no effect; the indenter type controls indenting. */
    public void setSmartIndentEnabled(boolean enabled) {
        return;
    }

    /** Get the type of indenting performed by the text component. */
    public String getIndenterType() {
        return fIndenterType;
    }
    
    /** Control the indentation model for the components. */

    public void setIndenterType(String indenterType) {
        if (indenterType == null) {
            indenterType = INDENTERTYPE_BLOCK;
        }
        
        // NoIndent drops the indenter. null and unregistered names fall back to block, and the
        // same name keeps the existing indenter.
        if (indenterType.equals(INDENTERTYPE_NONE)) {
            fIndenter = null;
        } else if (!indenterType.equals(fIndenterType)) {
            if (fIndenters.get(indenterType) == null) {
                indenterType = INDENTERTYPE_BLOCK;
            }
            fIndenter = createIndenter(indenterType);
            fIndenter.setModel(getModel());
            if (fIndenter instanceof MIndenter) {
                ((MIndenter)fIndenter).setCRIsWhiteSpace(fIsConsole);
            }
        }
        
        fIndenterType = indenterType;
    }    
        
    /** Initialize the number of spaces per indent. */
    public void setSpacesPerIndent(int spacesPerIndent)
    {
        // Zero is allowed.
        if (spacesPerIndent < 0) {
            throw new IllegalArgumentException();
        }

        fSpacesPerIndent = spacesPerIndent;
    }

    /** Get the number of spaces per indent. */
    public int getSpacesPerIndent()
    {
        return fSpacesPerIndent;
    }

    /** Initialize the number of spaces per tab. */
    public void setSpacesPerTab(int spacesPerTab)
    {
        if(spacesPerTab < 0) {
            throw new IllegalArgumentException();
        }
        
        fSpacesPerTab = spacesPerTab;
        // The model gets the same width. fTabSpaces follows it only while tabs are real tab
        // characters.
        getModel().setSpacesPerTab(spacesPerTab);
        
        if (!fTabUsingSpaces) {
            fTabSpaces = spacesPerTab;
        }
        
    }

    /** Get the number of spaces per tab. */
    public int getSpacesPerTab()
    {
        return fSpacesPerTab;
    }

    /** Set emacs style tab"completion" */
    public void setEmacsStyleTabEnabled(boolean useEmacsStyleTab) {
        fEmacsStyleTab = useEmacsStyleTab;
    }

    /** Check if emacs style tab"completion" is enabled. */
    public boolean isEmacsStyleTabEnabled() {
        return fEmacsStyleTab;
    }

    /** Set tab using spaces.  If enabled, the spaces are actually
        inserted into the text.  With this option enabled, a tab
        to the next implied tab stop requires multiple spaces to
        the next tab stop. */
    public void setTabUsingSpaces(boolean useSpaces) {
        fTabUsingSpaces = useSpaces;

        if (useSpaces) {
            fTabSpaces = 0;
        } else {
            fTabSpaces = fSpacesPerTab;
        }
    }

    /** Check is tab using spaces option is enabled. */
    public boolean isTabUsingSpaces() {
        return fTabUsingSpaces;
    }

    /** Enable or disable syntax highlighting. */
    public void setSyntaxHighlightingEnabled(boolean enabled) {
        fSyntaxHighlightingEnabled = enabled;
        updateSyntaxHighlightingOn();
    }

    /** Check if syntax highlighting is enabled. */
    public boolean isSyntaxHighlightingEnabled() {
        return fSyntaxHighlightingEnabled;
    }

    /**
     * updateSyntaxHighlightingOn
     * Based on the state of the enabled flag and the current highlighter,
     * determine how to update the current document.
     */
    private void updateSyntaxHighlightingOn() {
        boolean beenOn = fSyntaxHighlightingOn;
        boolean nowOn = fSyntaxHighlightingEnabled && fHighlighter != null;

        // Only a change of state touches the document: turning on highlights every line, turning
        // off resets the whole text to the default style.
        if (nowOn != beenOn) {
            if (fSyntaxHighlightingEnabled && fHighlighter != null) {
                doHighlighting(0, getModel().getNumLines() - 1);
            } else {
                getModel().setStyle(
                   0, getModel().length(), getModel().getDefaultStyle());
            }

            fSyntaxHighlightingOn = nowOn;
        }
    }

    /** doHighlighting */
    protected void doHighlighting(int minLine, int maxLine) {
        MWTextModel model = getModel();
        // Style notifications are deferred so the highlighter's changes are reported as one batch.
        // finally resumes them even if the highlighter throws.
        model.deferStyleChangeNotification();
        try {
            fHighlighter.highlight(model, minLine, maxLine);
        } finally {
            model.resumeStyleChangeNotification();
        }
    }

    /** doHighlightRange */
    protected void doHighlightRange(int minPos, int maxPos) {
        MWTextModel model = getModel();
        model.deferStyleChangeNotification();
        try {
            fHighlighter.highlightRange(model, minPos, maxPos);
        } finally {
            model.resumeStyleChangeNotification();
        }
    }

    /** Returns the highlight categories for a file type. */

    public static String [] getHighlightCategories(String fileType) {
        // Each call builds a new highlighter from the registry; an unregistered type gives an
        // empty array.
        Highlighter h = createHighlighter(fileType);
        if (h == null) {
            return new String [0];
        } else {
            return h.getCategories();
        }
    }

    /** Returns an array of styles. */
    public static MWStyle [] getHighlightStyles(String fileType) {
        Highlighter h = createHighlighter(fileType);
        if (h == null) {
            return new MWStyle [0];
        } else {
            return h.getStyles();
        }
    }

    /** Returns an array of default styles. */
    public static MWStyle [] getDefaultHighlightStyles(String fileType) {
        Highlighter h = createHighlighter(fileType);
        if (h == null) {
            return new MWStyle [0];
        } else {
            return h.getDefaultStyles();
        }
    }

    /** Set the style. */
    public void setHighlightStyle(String fileType, String cat, MWStyle style) {
        if (fFileType.equals(fileType)) {
            if (fHighlighter != null) {
                fHighlighter.setStyle(cat, style);
                if (fSyntaxHighlightingEnabled) {
                    doHighlighting(0, getModel().getNumLines() - 1);
                }
            }
        } else {
            Highlighter h = createHighlighter(fileType);
            if (h != null) {
                h.setStyle(cat, style);
            }
        }
    }

    /** Set an array of styles. */
    public void setHighlightStyles(String fileType, MWStyle [] styles) {
        if (fFileType.equals(fileType)) {
            if (fHighlighter != null) {
                fHighlighter.setStyles(styles);
                if (fSyntaxHighlightingEnabled) {
                    doHighlighting(0, getModel().getNumLines() - 1);
                }
            }
        } else {
            Highlighter h = createHighlighter(fileType);
            if (h != null) {
                h.setStyles(styles);
            }
        }
    }

    /** Sets the text style. */
    public void setTextStyle(MWStyle style) {
        if (fHighlighter != null) {
            fHighlighter.setTextStyle(style);
        }

        if (style.isAutoColor()) {
            getView().setColorMode(0);
        } else {
            setTextColor(style.getColor());
        }
    }
    
    public void setBackgroundStyle(MWStyle style) {
        if (style.isAutoColor()) {
            setBackground(Decorations.getColor(0));
        } else {
            setBackground(style.getColor());
        }
    }

    /** Sets the text color and switches the view to color mode. */
    public void setTextColor(Color c) {
        setForeground(c);
        getView().setColorMode(2);
    }

    /** Swap an array of styles. */
    public MWStyle [] swapHighlighterStyles(MWStyle [] styles) {
        MWStyle [] oldStyles;
        if (fHighlighter != null) {
            oldStyles = fHighlighter.swapHighlightStyles(styles);
        } else {
            oldStyles = null;
        }

        return oldStyles;
    }

    /** Swap a single style. */
    public MWStyle swapTextStyle(MWStyle oldStyle) {
        MWStyle style;
        if (fHighlighter != null) {
            style = fHighlighter.swapTextStyle(oldStyle);

            //
            // If the style has changed, we may have a color change.
            //

            if (oldStyle != null) {
                // The color mode follows the auto-color flags of the passed and returned styles; a
                // null argument leaves it unchanged.
                if (oldStyle.isAutoColor()) {
                    if (!style.isAutoColor()) {
                        getView().setColorMode(0);
                    }
                } else {
                    if (style.isAutoColor()) {
                        setTextColor(oldStyle.getColor());
                    }
                }
            }
        } else {
            style = null;
        }

        return style;
    }

    public void setKeyBindingScheme(int scheme) {
        getView().setKeyBindingScheme(scheme);
    }

    public int getKeyBindingScheme() {
        return getView().getKeyBindingScheme();
    }

    /** Indent whatever you have selected. */
    public void indentSel() {
        MWTextModel model = getModel();
        MWTextView  view  = getView();

        // The range is cloned because indentLines moves it to follow the indented text.
        Range selRange = (Range) view.getSel().clone();
        int topLine  = view.getTopLine();
        int hScrollAmount = view.getHScrollAmount();
        int startLine = getModel().lineFromPos(selRange.getStart());
        int endLine = getModel().lineFromPos(selRange.getEnd());

        //
        // A non-empty selection ending at the start of a line does not
        // include that line; pull the end back to the end of the
        // previous line.
        //

        if ((selRange.getStart() != selRange.getEnd()) 
            && (selRange.getEnd() == model.getLineStart(endLine))) {
            // Example: a drag over lines 3 and 4 that ends at the start of line 5 moves the end to
            // the end of line 4, so line 5 is not indented. Math.max keeps line 0 valid.
            endLine = Math.max(endLine - 1, 0);
            selRange.setEnd(model.getLineEndNoEOL(endLine));
            view.setSel(selRange);
        }
        

        // Indenting and the selection restore form one command. Top line and horizontal scroll are
        // put back so the view does not jump. finally ends the command even if indenting throws.
        model.startCommand("Indent");
        try {
            indentLines(startLine, endLine, selRange);
            view.setSel(selRange);
            view.setTopLine(topLine);
            view.setHScrollAmount(hScrollAmount);
        } finally {
            model.endCommand();
        }
    }

    /** indentLines */
    public void indentLines(int startLine, int endLine) {
        indentLines(startLine, endLine, null);
    }

    /**
     * indentLines
     * A Range passed in may get its values modified to follow the
     * indented text.
     */
    public void indentLines(int startLine, int endLine, Range selRange)
    {
        // Lines may come in either order. With NoIndent there is no indenter, and nothing happens.
        int start = Math.min(startLine, endLine);
        int end   = Math.max(startLine, endLine);
        if (fIndenter != null) {
            fIndenter.indent(start, end, fSpacesPerIndent, fTabSpaces, selRange);
        }
    }

    private void doTabProcessing(char keyChar) {
        if (fEmacsStyleTab) {
            boolean tmpIndentChangeMade = false;

            // With no indenter, an Emacs tab installs the smart indenter for this one reindent.
            // The type is left as NoIndent afterwards.
            if (fIndenter == null) {
                tmpIndentChangeMade = true;
                setIndenterType(INDENTERTYPE_SMART);
            }
            
            indentSel();

            if (tmpIndentChangeMade) {
                setIndenterType(INDENTERTYPE_NONE);
            }

        } else if (fTabUsingSpaces) {
            if (fSpacesPerTab > 0) {
                int currPos = getView().getSel().getMin();
                int currLine = getModel().lineFromPos(currPos);
                int lineStart = getModel().getLineStart(currLine);
                int numSpaces = getModel().expandedWidthInChars(lineStart, currPos, 0);
                // Example: with 4 spaces per tab and the caret at expanded column 6, 2 spaces are
                // inserted; at column 8, 4 are. The > 0 test keeps the modulo away from zero, so 0
                // spaces per tab inserts nothing.
                numSpaces = fSpacesPerTab - (numSpaces % fSpacesPerTab);
                for (int i = 0; i < numSpaces; i++) {
                    getView().insertChar(' ');
                }
            }
        } else {
            getView().insertChar(keyChar);
        }
        
        return;
    }
    
    
    /**
    * Insert the specified character in the textarea.<p>
    * If "smart indent" is specified, call the "contributionToCurr"
    * indent worker before we insert the character.  contributionToCurr will
    * allow us to see if we need to "fix-up" the indent *after* the character
    * insertion.  If we do need to "fix-up" the indent
    * then we make the "fix-up" here.
    */
    public void insertCharAndIndent(char keyChar)
    {
        if (keyChar == '\t') {
            doTabProcessing(keyChar);
        } else if (fIndenter != null) {
            // The insert and its indent fix-up form one Typing command.
            getModel().startCommand("Typing");
            try {
                int min = getView().getSel().getMin();
                int line = getModel().lineFromPos(min);
                // The line's contribution is measured before and after the insert. The line is
                // reindented only if the typed character changed it, and the shared selection lets
                // the caret follow.
                int currIndentLevel = fIndenter.contributionToCurr(line);
                getView().insertChar(keyChar);
                if (currIndentLevel != fIndenter.contributionToCurr(line)) {
                    //
                    // Lets share the selection...
                    //
                    Range selRange = (Range) getView().getSel().clone();
                    fIndenter.indent(line, line, fSpacesPerIndent, fTabSpaces, selRange);
                    getView().setSel(selRange);
                }
            } finally {
                getModel().endCommand();
            }
        } else {
            getView().insertChar(keyChar);
        }
    }

    /**
    * Handle delete left and perform smart indent fix-up if needed.
    */
    public void charLeftDeleteAndIndent()
    {
        if (!getView().getSel().isEmpty() || fIndenter == null) {
            getView().charLeftDelete();
        } else {
            getModel().startCommand("Typing");
            try {
                int min = getView().getSel().getMin();
                int line = getModel().lineFromPos(min);

                //
                // If we are at the beginning of a line, then we may
                // have an indent fix-up to make.
                //

                if (line > 0 && getModel().colFromPos(min) == 0) {
                    line--;
                }
                
                int currIndentLevel = fIndenter.contributionToCurr(line);
                getView().charLeftDelete();

                //
                // If our indent level has changed, fix it up.
                //

                int newLine = getModel().lineFromPos(getView().getSel().getMin());
                // The line the caret lands on is compared with the line measured before the
                // delete.
                if (currIndentLevel != fIndenter.contributionToCurr(newLine)) {
                    //
                    // Lets share the selection...
                    //
                    Range selRange = (Range) getView().getSel().clone();
                    fIndenter.indent(line, line, fSpacesPerIndent, fTabSpaces, selRange);
                    getView().setSel(selRange);
                }
            } finally {
                getModel().endCommand();
            }
        }
    }

    /**
    * Handle a delete right and perform indent fix-up iff
    * smart indent is specified.
    */
    public void charRightDeleteAndIndent()
    {
        if (!getView().getSel().isEmpty() || fIndenter == null) {
            getView().charRightDelete();
        } else {
            getModel().startCommand("Delete");
            try {
                int min = getView().getSel().getMin();
                int line = getModel().lineFromPos(min);
                int currIndentLevel = fIndenter.contributionToCurr(line);
                getView().charRightDelete();

                //
                // If our indent level has changed, fix it up.
                //

                int newLine = getModel().lineFromPos(getView().getSel().getMin());
                if (currIndentLevel != fIndenter.contributionToCurr(newLine)) {
                    //
                    // Lets share the selection...
                    //
                    Range selRange = (Range) getView().getSel().clone();
                    fIndenter.indent(line, line, fSpacesPerIndent, fTabSpaces, selRange);
                    getView().setSel(selRange);
                }
            } finally {
                getModel().endCommand();
            }
        }
    }

    /**
    * Insert a line break into the textarea.
    * If smart indent is specified, check to see if we need to
    * fix up the indent
    */
    public void insertLineBreakAndIndent()
    {
        if (fIndenter == null) {
            getView().insertLineBreak();
        } else {
            int min = getView().getSel().getMin();
            int line = getModel().lineFromPos(min);
            int currIndentLevel = fIndenter.contributionToCurr(line);
            // The break is inserted before the command starts, so the reindent that follows is a
            // command of its own.
            getView().insertLineBreak();
            getModel().startCommand("Typing");
            try {
                //
                // We need to do an indent regardless to assure that an
                // indent appropriate to the type of file is present.
                // First determine the appropriate starting point by 
                // checking if our indent level has changed...
                //

                int startLine = currIndentLevel == fIndenter.contributionToCurr(line) ? line + 1 : line;

                //
                // Lets share the selection...
                //
                Range selRange = (Range) getView().getSel().clone();
                fIndenter.indent(startLine, line+1, fSpacesPerIndent, fTabSpaces, selRange);
                getView().setSel(selRange);
            } finally {
                getModel().endCommand();
            }
        }
    }
    
    class InsertCharAndIndent implements ActionListener {               
        public void actionPerformed(ActionEvent ev) {
            // The ActionEvent's source is the KeyEvent that triggered the command.
            insertCharAndIndent(((KeyEvent)ev.getSource()).getKeyChar());
        }
    }

    class InsertLineBreakAndIndent implements ActionListener {
        public void actionPerformed(ActionEvent ev) {
            insertLineBreakAndIndent();
        }
    }

    class CharLeftDeleteAndIndent implements ActionListener {
        public void actionPerformed(ActionEvent ev) {
            charLeftDeleteAndIndent();
        }
    }

    class CharRightDeleteAndIndent implements ActionListener {
        public void actionPerformed(ActionEvent ev) {
            charRightDeleteAndIndent();
        }
    }

    // Factory methods for Indenter and Highlighter factories

    /** * createHighlighter */
    private static Highlighter createHighlighter(String fileType) {
        if (fileType == null) {
            throw new IllegalArgumentException();
        }

        HighlighterFactory factory =
            (HighlighterFactory) fHighlighters.get(fileType);
        return (factory == null) ? null : factory.create();
    }

    /**
     * registerHighlighter
     * Two pieces to registing a text document language, one is the highlighter, 
     * the other is the indenter.  Use this method to register the highlighter.
     */
     
    private static void registerHighlighter(String fileType, 
        HighlighterFactory factory)
    {
        if (fileType == null) {
            throw new IllegalArgumentException();
        }

        fHighlighters.put(fileType, factory);
    }

    /**
     * createIndenter
     * Two pieces to registing a text document language
     * one is the highlighter, the other is the indenter.  Use this method will
     * create the indenter.
     */

    private static Indenter createIndenter(String fileType) {
        if (fileType == null) {
            throw new IllegalArgumentException();
        }

        IndenterFactory factory =
            (IndenterFactory) fIndenters.get(fileType);
        return (factory == null) ? new SimpleIndenter() : factory.create();
    }

    /**
     * registerIndenter
     * Two pieces to registing a text document language
     * one is the highlighter, the other is the indenter.  Use this method will
     * register the indenter.
     */

    private static void registerIndenter(String fileType,
                                         IndenterFactory factory) {
        if (fileType == null) {
            throw new IllegalArgumentException();
        }

        fIndenters.put(fileType, factory);
    }

    public void cancelBalance() {
        fKeyFilter.actionPerformed(null);
    }

    public void doBalance() {
        doBalance(getView().getSelMin());
    }

    /*
     * Searches outward, up to 50 lines in either direction, for the
     * delimiters enclosing the position and selects the text between
     * them.  Beeps if no enclosing pair is found.
     */

    public void doBalance(int selPos) {
        MWTextView view = getView();
        MWTextModel model = getModel();

        int maxEndPos = getMaxBalancePos(selPos);
        int minStartPos = getMinBalancePos(selPos);

        //
        // First find the nearest edge we can find.
        // We don't solve language ambiguity here--
        // we just go for anything that looks like
        // a balance...
        //

        int  level0 = 0;
        int  level1 = 0;
        int  level2 = 0;

        int  pos = selPos;
        char ch = ' ';
        char match  = ' ';

        // Levels are counted per kind. The first closer that drops its own level below zero is the
        // one sought, whatever other kinds lie between.
        for (; pos < maxEndPos; pos++) {
            ch = model.charAt(pos);

            if (ch == ')') {
                level0--;
            } else if (ch == ']') {
                level1--;
            } else if (ch == '}') {
                level2--;
            } else if (ch == '(') {
                level0++;
            } else if (ch == '[') {
                level1++;
            } else if (ch == '{') {
                level2++;
            }

            if (level0 < 0) {
                match = '(';
                break;
            } else if (level1 < 0) {
                match = '[';
                break;
            } else if (level2 < 0) {
                match = '{';
                break;
            }
        }

        //
        // No unmatched closing delimiter within range: beep and get out.
        //

        if (pos >= maxEndPos) {
            view.beep();
            return;
        }

        int closePos = pos;
        pos--;

        //
        // now search backwards to find the start pos.
        //

        int matchLevel = 1;
        // Only the found closer and its opener are counted backwards, starting one before
        // closePos. matchLevel starts at 1 for the closer itself.
        for (; pos >= minStartPos; pos--) {
            if (model.charAt(pos) == ch) {
                matchLevel++;
            } else if (model.charAt(pos) == match) {
                matchLevel--;
            }

            if (matchLevel == 0) {
                // The selection excludes both delimiters.
                view.setSel(pos + 1, closePos);
                break;
            }
        }

        if (pos < minStartPos) {
            view.beep();
            return;
        }
    }

    public int getMaxBalancePos(int startPos) {
        MWTextModel model = getModel();
        int startLine = model.lineFromPos(startPos);
        // The forward bound is the earliest of the last line, the bottom fully visible line and 50
        // lines below. Example: start line 100 with line 120 at the bottom gives the end of line
        // 120.
        int endLine = Math.min((model.lineFromPos(model.length())), 
            getView().getBottomCompleteLine());
        endLine = Math.min(endLine, startLine + 50);
        return model.getLineEndNoEOL(endLine);
    }
    
    public int getMinBalancePos(int startPos) {
        MWTextModel model = getModel();
        // The backward bound is the earlier of 50 lines up and the top visible line, so it always
        // reaches the top of the view. Example: start line 100 with top line 80 gives line 50.
        int startLine = Math.max(0, model.lineFromPos(startPos) - 50);
        startLine = Math.min(startLine, getView().getTopLine());
        return model.getLineStart(startLine);
    }

    /**
     * ArrowKeyOverride
     * We place this in the way of the ArrowKeys
     * so that we can balance on the up, left and down
     * arrow keys.
     */

    class ArrowKeyOverride implements ActionListener {
        public void actionPerformed(ActionEvent ev) {
            KeyEvent keyStroke = (KeyEvent) ev.getSource();

            //
            // Note that the key filter will not
            // be called for arrow keys... Below, we
            // turn around to call it for arrow keys
            // when the char edit has completed.
            //

            if (!keyStroke.isConsumed()) {
                // A consumed key neither moves the caret nor balances, since handleArrowKeys
                // performs the move.
                fKeyFilter.handleArrowKeys(keyStroke);
            }
        }
    }

    /**
     * TimerGuy
     * 
     * Shared one-shot timer that forwards its firing to the current listener.
     */
    private class TimerGuy implements ActionListener {
        private ActionListener fActionListener;
        private Timer fTimer;
        public TimerGuy() {
            // The first text area to start a balance sets the initial delay. startTimer resets the
            // delay and the listener every time, so only the most recently started listener is
            // told when the timer fires.
            fTimer = new Timer(fBalanceDelay, this, 2, "SyntaxTextArea token kissing");
        }
        public void start() {
            fTimer.start();
        }

        void setTimerGuyDelay(int delay) {
            fTimer.setDelay(delay);
        }
        
        public void actionPerformed(ActionEvent e) {
            if (fActionListener != null) {
                fActionListener.actionPerformed(e);
            }
        }
        
        public void setActionListener(ActionListener l) {
            fActionListener = l;
        }
    }

    /**
     * KissyKeyListener
     * Listens to key events and show the associated
     * matching delimiter if this is suppose to be
     * done.
     */
    private static class KissyKeyListener extends KeyAdapter implements ActionListener {
        //
        // Old selection records the pre-kissy-kissy
        // selection, if we make a kissy kissy.  That is to
        // say, our pre-balance focus.  If we change
        // a selection, then when we get out of here, we
        // plan to restore it.
        //

        private Range fOldSelection;

        //
        // If matching style is Highlight or Underscore,
        // we keep the old ranges that we were pressing
        // up against.  Style range 1 is is for character
        // under cursor, style range 2 is the delimiter
        // matching our character under the cursor.
        //

        private Range fOldStyleRange1;
        private Range fOldStyleRange2;

        private int   fOldHScrollAmount;
        private Color fOldStyleBkColor1;
        private Color fOldStyleFgColor1;
        private Color fOldStyleBkColor2;
        private Color fOldStyleFgColor2;

        /**
         * The last non-negative code applied, kept for actionPerformed to undo.
         */
        private int   fHighlightStyle;

        private SyntaxTextArea textArea;
        public KissyKeyListener(SyntaxTextArea l)
        {    
            textArea = l;
            // A start of -1 marks each record as empty.
            fOldSelection = new Range(-1, -1);
            fOldStyleRange1 = new Range(-1, -1);
            fOldStyleRange2 = new Range(-1, -1);
            fOldHScrollAmount = -1;
        }

        /**
         * keyPressed
         * keyPressed() cancels any existing rendevous and dissolves
         * any old selection.
         */
        public void keyPressed(KeyEvent kev)
        {
            // Every key press first undoes any balance display before the key is handled.
            actionPerformed(null);
        }

        void handleArrowKeys(KeyEvent keyEvent) {
            MWTextView view =
               ((MWTextComponent)textArea).getView();
            MWTextModel model =
               ((MWTextComponent)textArea).getModel();

            int  key = keyEvent.getKeyCode();
            int cmd = ((MWTextComponent)textArea).getKeyMap().getCommand(
                keyEvent.getModifiers(), keyEvent.getKeyCode());

            // The override replaces the default moves, so the move is done here before balancing.
            // A key bound to none of these four commands does not move the caret.
            if (cmd == 0) {
                view.charLeft();
            } else if (cmd == 3) {
                view.charRight();
            } else if (cmd == 13) {
                view.lineUp();
            } else if (cmd == 15) {
                view.lineDown();
            }

            //
            // In the case of the arrow keys,
            // we balance the key we are over, not
            // the one that is going under the cursor.
            //

            if (key == KeyEvent.VK_LEFT
                || key == KeyEvent.VK_RIGHT
                || key == KeyEvent.VK_UP
                || key == KeyEvent.VK_DOWN) {
                // For a left move the caret sits before the character just passed, so kissPos is
                // bumped by one to read it. For the other keys the character before the caret is
                // read. A caret at the start of the text balances nothing, even after a left move.
                int kissPos = view.getSelStart();
                if (kissPos <= 0) {
                    return;
                }
                
                if (key == KeyEvent.VK_LEFT) {
                    kissPos++;
                }

                char kissChar = model.charAt(kissPos - 1);

                // keyCode is passed on so kissStartToken and kissCloseToken can repeat the
                // left-arrow adjustment.
                balanceChar(kissChar, key, true);
            }
        }

        /**
         * keyTyped
         * keyTyped() will balance on a KeyTyped event if required
         */
        public void keyTyped(KeyEvent kev)
        {
            char ch = kev.getKeyChar();
            balanceChar(ch, 0, false);
        }

        /**
         * actionPerformed
         * The firing of the timer is the signal
         * within fKeyFilter to dissolve the old selection.
         */
        public void actionPerformed(ActionEvent ae)
        {
            // Restores come from the timer and from the key and mouse handlers; the lock
            // serialises them.
            synchronized(this) {
                // A start of -1 means there is no saved selection.
                if (fOldSelection.getStart() != -1) {
                    if (fOldHScrollAmount != -1) {
                        ((MWTextComponent)textArea).getView().setHScrollAmount(fOldHScrollAmount);
                    }

                    ((MWTextComponent)textArea).getView().setSel(fOldSelection);
                    fOldSelection.setStart(-1);
                    fOldHScrollAmount = -1;
                    ((MWTextComponent)textArea).getView().setSelectionNotification(true);
                }

                if (fOldStyleRange1.getStart() != -1 ) {
                    // The recorded code is never negative, so its complement always is, and that
                    // sends doDelimiterHilite down its undo branch. An underscore (8) becomes ~8,
                    // which has the 0x800 bit set, so only bit 8 is masked off. A highlight
                    // (0xc00) becomes a value without 0x800, so the saved colors come back and bit
                    // 0x80 is cleared.
                    doDelimiterHilite(
                        fOldStyleRange1.getStart(), fOldStyleRange2.getStart(), ~fHighlightStyle);
                    fOldStyleRange1.setStart(-1);
                    fOldStyleRange2.setStart(-1);
                    fOldStyleBkColor1 = null;
                    fOldStyleFgColor1 = null;
                    fOldStyleBkColor2 = null;
                    fOldStyleFgColor2 = null;
                }
            }
        }
        

        /** 
         * balanceChar()
         * If the character matches a matchable character,
         * then we "balance" to the matching character,
         * show it, then pop back.
         */

        private void balanceChar(char ch, int keyCode, boolean arrowKey)
        {
            //
            // Typed keys only balance when paren balancing is on.
            //

            if (!arrowKey && (textArea.fDelimiterOptions & BALANCE_PARENS) == 0) {
                return;
            }

            //
            // Arrow keys only balance when the underscore options allow it.
            //

            if (arrowKey 
                && ((ch == '\'' && (textArea.fDelimiterOptions & UNDERSCORE_STRINGS) == 0)
                    || (textArea.fDelimiterOptions & UNDERSCORE_PARENS) == 0)) {
                return;
            }

            if (ch == (char) ')') {
                kissStartToken('(', ')', keyCode, arrowKey);
            } else if (ch == (char) ']') {
                kissStartToken('[', ']', keyCode, arrowKey);
            } else if (ch == (char) '}') {
                kissStartToken('{', '}', keyCode, arrowKey);
            } else if (ch == (char) '(') {
                kissCloseToken('(', ')', keyCode, arrowKey);
            } else if (ch == (char) '[') {
                kissCloseToken('[', ']', keyCode, arrowKey);
            } else if (ch == (char) '{') {
                kissCloseToken('{', '}', keyCode, arrowKey);
            } else {

                //
                // If we had located some old token, then
                // this could be the signal that a kiss is no
                // longer required on the token.
                //
                // Reset the Old selection start to be uninitized.
                //

                fOldHScrollAmount = -1;
                // A non-delimiter forgets all saved state without restoring it. A later timer
                // firing or cancel then has nothing to undo.
                fOldSelection.setStart(-1);
                fOldStyleRange1.setStart(-1);
                fOldStyleRange2.setStart(-1);

            }
        }

        private boolean tokenInComment(int kissPos) {
            boolean inComment = false;
            if (textArea.fSyntaxHighlightingOn) {

                //
                // Unless kissPos is beyond the text, make it prior to be
                // consistent with a pure model position and calling
                // pure utilities.
                //
                int pos = kissPos > 0 ? kissPos - 1 : kissPos;
                // The highlighter's style slot 2 counts as comment, compared by identity.
                inComment = ((MWTextComponent)textArea).getModel().getStyleAt(pos) 
                    == textArea.fHighlighter.getStyle(2);
            } else if (textArea.fFileType.equals(M_FILE_TYPE)) {
                MWTextModel model = ((MWTextComponent)textArea).getModel();
                int pos = kissPos;
                int line = model.lineFromPos(pos);
                int startPos = model.getLineStart(line);
                int endPos = model.getLineEndNoEOL(line);

                for (int i = startPos; i < endPos; i++) {
                    if (model.charAt(i) == '%') {
                        inComment = i < pos;
                        break;
                    }
                }
            }
            return inComment;
        }

        private boolean tokenInString(int kissPos) {
            boolean inString = false;

            if (textArea.fSyntaxHighlightingOn) {
                int pos = kissPos;

                //
                // If we are at length, back off to the
                // last char, so that we can establish a 
                // sensible string of which I am part
                //

                if (pos == ((MWTextComponent)textArea).getModel().length() 
                    && pos > 0) {
                    pos--;
                }

                MWStyle style = ((MWTextComponent)textArea).getModel().getStyleAt(pos);

                // Style slots 3 and 4 count as string. Without highlighting, nothing counts as a
                // string.
                inString = style == textArea.fHighlighter.getStyle(3)
                    || style == textArea.fHighlighter.getStyle(4);
            } else if (textArea.fFileType.equals(M_FILE_TYPE)) {
                inString = false;
            }
            return inString;
        }

        private boolean tokenInCommentString(int kissPos) {
            MWTextModel model = ((MWTextComponent)textArea).getModel();
            int pos = kissPos;
            int line = model.lineFromPos(kissPos);
            int startPos = model.getLineStart(line);
            int firstQuotePos = 0;

            for (int i = startPos; i < pos; i++) {
                if (model.charAt(i) == '\'') {
                    // Toggles on each quote. It holds the position of an unpaired quote, or 0
                    // after an even count. A nonzero result means pos follows an unclosed quote on
                    // its line; for example, in x = 'a( the quote before the paren leaves it set.
                    firstQuotePos = (firstQuotePos) == 0 ? i : 0;
                }
            }

            if (firstQuotePos == 0) {
                return false;
            }

            return true;
        }

        private int findCommentLimit(int kissPos, boolean forwardSearch) {
            MWTextModel model = ((MWTextComponent)textArea).getModel();
            int pos = kissPos;
            int line = model.lineFromPos(pos);
            int endPos = model.getLineEndNoEOL(line);

            if (forwardSearch) {
                int startPos = model.getLineStart(line);

                for (int i = startPos; i < endPos; i++) {

                    //
                    // Check for comment first, cause it might
                    // start on the original line.
                    //

                    if (model.charAt(i) == '%') {
                        int firstQuotePos = 0;
                        // The same quote toggle, run from the '%' up to pos, finds an unclosed
                        // quote inside the comment. The limit is then just past that quote;
                        // otherwise it is just past the '%'. Only the first '%' on the line is
                        // used, and a line without one returns pos unchanged.
                        for (int finger = i; finger < pos; finger++) {
                            if (model.charAt(finger) == '\'') {
                                firstQuotePos = (firstQuotePos) == 0 ? finger : 0;
                            }
                        }

                        if (firstQuotePos > 0) {
                            return firstQuotePos + 1;
                        } else {
                            return ++i;
                        }
                    }
                }
            } else {

                //
                // Look first for quotes (string), then 
                // for comment.  At the end of the data the position
                // is left as it is.
                //

                if (pos < ((MWTextComponent)textArea).getModel().length()) {
                    int lastQuotePos = 0;
                    // Walks from the line end back to just past pos and stops at a '%'. An
                    // unpaired quote found on the way becomes the limit; otherwise the line end
                    // does. At the end of the text, pos comes back unchanged.
                    for (int finger = endPos - 1; finger > pos; finger--) {
                        if (model.charAt(finger) == '\'') {
                            lastQuotePos = (lastQuotePos) == 0 ? finger : 0;
                        } else if (model.charAt(finger) == '%') {
                            break;
                        }
                    }

                    //
                    // If the char before us is a comment, then the
                    // string must end up to that point, or we found
                    // a complete string set.
                    //

                    if (lastQuotePos > 0) {
                        pos = lastQuotePos;
                    } else {

                        //
                        // Go all the way to end of line...
                        //

                        pos = endPos;
                    }
                }

                return pos;
            }

            return pos;
        }

        private int findStringLimit(int kissPos, boolean forwardSearch) {
            int pos = kissPos;
            if (textArea.fSyntaxHighlightingOn) {
                if (pos < ((MWTextComponent)textArea).getModel().length()) {
                    Range styleRange = ((MWTextComponent)textArea).getModel()
                        .getStyleRangeAt(pos, null);
                    // The style run that holds pos bounds the string. A forward search stops one
                    // past the run's start, a backward one before its end. Without highlighting,
                    // pos is returned unchanged.
                    pos = forwardSearch ? styleRange.getStart() + 1
                        : styleRange.getEnd() - 1;
                }
            }

            return pos;
        }

        /**
         * kissStartToken
         *
         * If parens are turned on and a closing
         * paren has been typed, then go looking
         * for the relevant matching paren.  If
         * it is in the proximity of the visible view,
         * then show it.  Otherwise give user error feedback...
         */

        private void kissStartToken(char openToken,
            char closingToken, int keyCode, boolean isArrowKey)
        {
            MWTextModel model = ((MWTextComponent)textArea).getModel();
            MWTextView view = ((MWTextComponent)textArea).getView();

            //
            // handle the case of a kiss, when you have a selection, you must
            // get it on the closed side of the selection
            //

            int kissPos = view.getSel().getMin();
            if (keyCode == KeyEvent.VK_LEFT) {
                kissPos += 1;
            }

            //
            // We may quit searching if we are in a string, but still
            // we support searching out of this token if we "aren't" in
            // this token.  So, find the minumum location we intend
            // to search for a match...
            //
            // tokenKind: 0 for code, 1 for string, 2 for comment.
            //

            int minCheckPos = 0;
            int tokenKind;

            if (tokenInString(kissPos)) {
                //
                // Skip balancing inside strings when the options say so.
                //
                if (((!isArrowKey) && (textArea.fDelimiterOptions & SKIP_KEYTYPED_IN_STRINGS) != 0)
                    || ((isArrowKey) && (textArea.fDelimiterOptions & SKIP_ARROWKEY_IN_STRINGS) != 0)) 
                {
                    return;
                }

                tokenKind = 1;
                // At the end of the text the last character is used, since no style run starts at
                // length().
                minCheckPos = findStringLimit(kissPos == ((MWTextComponent)textArea).getModel().length()
                  && kissPos > 0 ? kissPos - 1 : kissPos, true);
            } else if (tokenInComment(kissPos)) {

                if (((!isArrowKey) && (textArea.fDelimiterOptions & SKIP_KEYTYPED_IN_COMMENTS) != 0)
                    || ((isArrowKey) && (textArea.fDelimiterOptions & SKIP_ARROWKEY_IN_COMMENTS) != 0)) 
                {
                    return;
                }

                // A comment token that follows an unclosed quote is treated as being in a string,
                // so every token counts.
                tokenKind = tokenInCommentString(kissPos) ? 1 : 2;
                minCheckPos = findCommentLimit(kissPos, true);
            } else {
                minCheckPos = textArea.getMinBalancePos(kissPos);
                tokenKind = 0;
            }

            int  level = 1;
            // kissPos - 1 is the closing token itself. The scan therefore starts one before it,
            // and level 1 already counts it.
            int  pos   = kissPos - 2;
            for (; pos >= 0; pos--) {
                // A token counts if it lies in code, or if the starting token was in a string
                // (then every token counts). It also counts if the start was in a comment and this
                // token follows no unclosed quote on its line.
                if (model.charAt(pos) == closingToken && 
                    ((!tokenInComment(pos) && !tokenInString(pos)) 
                        || tokenKind == 1
                        || (tokenKind == 2 
                            && !tokenInCommentString(pos)))) {
                    level++;
                }

                if (model.charAt(pos) == openToken && 
                    ((!tokenInComment(pos) && !tokenInString(pos))
                        || tokenKind == 1
                        || (tokenKind == 2 
                            && !tokenInCommentString(pos)))) {
                    level--;
                }

                if (level == 0) {
                    int style = isArrowKey ? arrowKeyMatchStyle()
                        : keyTypeMatchStyle();
                    // Caret balancing happens wherever the match lies. A styled mark is drawn only
                    // when the match is on a fully visible line. An off-screen match still ends
                    // the search, so no error is reported for it.
                    if (style == BALANCE_STYLE 
                        || (model.lineFromPos(pos) >= view.getTopLine() 
                            && model.lineFromPos(pos)
                                <= view.getBottomCompleteLine())) {

                        if (style != BALANCE_STYLE) {
                            doDelimiterHilite(pos, kissPos - 1, style);
                        } else {

                            //
                            // We handle scroll-bar position in this case, i.e. when the selection is
                            // ballanced, but the scrollBarPosition is out of the view of the window.
                            //

                            fOldHScrollAmount = view.getHScrollAmount();

                            // Selection notification stays off while the caret sits on the match.
                            // actionPerformed turns it back on when it restores fOldSelection.
                            view.setSelectionNotification(false);
                            view.setSel(pos, pos + 1);
                        }

                        // Styled marks stay for the arrow delay; a moved caret stays only for the
                        // balance delay.
                        startTimer((style != BALANCE_STYLE));
                        if (style != BALANCE_STYLE) {
                            fOldStyleRange1.setValues(pos, pos + 1);
                            fOldStyleRange2.setValues(kissPos - 1, kissPos);
                        } else {
                            //
                            // Record the insertion point to restore later.
                            //

                            fOldSelection.setValues(kissPos, kissPos);
                        }
                    }
                    break;
                }

                // Below minCheckPos the index jumps to 0. The loop's decrement then ends the scan
                // with pos at -1, which the branch below reads as no match. One character below
                // the limit is still tested before this jump.
                if (pos < minCheckPos) {
                    pos = 0;
                }
            }

            // Only a negative pos means no match was found. A match that was found but not shown
            // leaves pos non-negative.
            if (pos < 0) {
                int style = isArrowKey ? arrowKeyErrorStyle()
                    : keyTypeErrorStyle();

                // BEEP_STYLE has the same value as BALANCE_STYLE; on this path it means beep.
                if (style == BEEP_STYLE) {
                    view.beep();
                } else if (style != IGNORE_STYLE) {
                    fOldStyleRange1.setValues(kissPos - 1, kissPos);
                    doDelimiterHilite(kissPos - 1, -1, style);
                    startTimer(true);
                }
            }

        }

        /**
         * kissCloseToken
         * If parens are turned on and an opening
         * paren has been typed, then go looking
         * for the corresponding close paren.  If
         * it is near-ish by, then show it, otherwise
         * give error feedback to the user and move
         * on.
         */

        private void kissCloseToken(char startToken, char closeToken,
            int keyCode, boolean isArrowKey)
        {
            MWTextModel model = ((MWTextComponent)textArea).getModel();
            MWTextView view = ((MWTextComponent)textArea).getView();

            //
            // handle the case of a kiss, when you have a selection, you must
            // get it on the closed side of the selection
            //

            int kissPos = view.getSel().getMin();
            if (keyCode == KeyEvent.VK_LEFT) {
                kissPos += 1;
            }

            // The string test looks at the character before kissPos, or at kissPos itself when it
            // is 0.
            int  prevPos = kissPos > 0 ? kissPos - 1 : kissPos;

            // tokenKind: 0 for code, 1 for string, 2 for comment.
            int maxCheckPos = 0;
            int tokenKind;
            if (tokenInString(prevPos)) {
                if (((!isArrowKey) && (textArea.fDelimiterOptions & SKIP_KEYTYPED_IN_STRINGS) != 0)
                    || ((isArrowKey) && (textArea.fDelimiterOptions & SKIP_ARROWKEY_IN_STRINGS) != 0)) 
                {
                    return;
                }

                tokenKind = 1;
                maxCheckPos = findStringLimit(kissPos, false);
            } else if (tokenInComment(kissPos)) {

                if (((!isArrowKey) && (textArea.fDelimiterOptions & SKIP_KEYTYPED_IN_COMMENTS) != 0)
                    || ((isArrowKey) && (textArea.fDelimiterOptions & SKIP_ARROWKEY_IN_COMMENTS) != 0)) 
                {
                    return;
                }

                tokenKind = tokenInCommentString(prevPos) ? 1 : 2;
                maxCheckPos = findCommentLimit(prevPos, false);
            } else {
                maxCheckPos = textArea.getMaxBalancePos(kissPos);
                tokenKind = 0;
            }

            int maxPos = model.length() - 1;
            int  level = 1;
            // The scan starts just after the opening token, and level 1 counts that token.
            int  pos   = kissPos;

            for (; pos <= maxPos; pos++) {
                if (model.charAt(pos) == startToken 
                    && ((!tokenInComment(pos) && !tokenInString(pos))
                        || tokenKind == 1
                        || (tokenKind == 2 
                            && !tokenInCommentString(pos)))) {
                    level++;
                } else if (model.charAt(pos) == closeToken &&
                           ((!tokenInComment(pos) && !tokenInString(pos)) 
                            || tokenKind == 1
                            || (tokenKind == 2 
                                && !tokenInCommentString(pos)))) {
                    level--;
                }

                if (level == 0) {
                    int style = isArrowKey ? arrowKeyMatchStyle()
                        : keyTypeMatchStyle();
                    if (style == BALANCE_STYLE 
                        || (model.lineFromPos(pos) >= view.getTopLine() 
                            && model.lineFromPos(pos)
                                <= view.getBottomCompleteLine())) {

                        if (style != BALANCE_STYLE) {
                            doDelimiterHilite(pos, kissPos - 1, style);
                        } else {
                            
                            //
                            // We handle scroll-bar position in this case, i.e. when the selection is
                            // ballanced, but the scrollBarPosition is out of the view of the window.
                            //

                            fOldHScrollAmount = view.getHScrollAmount();

                            view.setSelectionNotification(false);
                            view.setSel(pos, pos + 1);
                        }

                        startTimer((style != BALANCE_STYLE) ? true : false);
                        if (style != BALANCE_STYLE) {
                            fOldStyleRange1.setValues(pos, pos + 1);
                            fOldStyleRange2.setValues(kissPos - 1, kissPos);
                        } else {

                            //
                            // Record the insertion point to restore later.
                            //

                            fOldSelection.setValues(kissPos, kissPos);
                        }

                    }
                    break;
                }

                // Reaching maxCheckPos jumps the index to the last character. The loop's increment
                // then ends the scan with pos past maxPos, which means no match.
                if (pos == maxCheckPos) {
                    pos = maxPos;
                }
            }

            //
            // If we have notifications turned on for not hilite-able
            // ballancers, then we want to beep or gray out...
            //

            if (pos > maxPos && isArrowKey) {
                int style = arrowKeyErrorStyle();
                if (style == BEEP_STYLE) {
                    view.beep();
                } else if (style != IGNORE_STYLE) {
                    fOldStyleRange1.setValues(kissPos - 1, kissPos);
                    doDelimiterHilite(kissPos - 1, -1, style);
                    startTimer(true);
                }
            }
        }

        private void startTimer(boolean useLonger) {
            int delay = useLonger ? textArea.fArrowDelay : textArea.fBalanceDelay;            
            if (sTimer == null) {
                // sTimer is static: one timer serves every text area and is created by the first
                // one that needs it.
                sTimer = textArea.new TimerGuy();
            }
            
            sTimer.setTimerGuyDelay(delay);
            // Replacing the listener means an earlier filter's pending restore no longer fires
            // from the timer.
            sTimer.setActionListener(this);
            sTimer.start();
            
        }

        private void doDelimiterHilite(int pos1, int pos2,
            int fHighlightStyle)
        {
            MWTextModel model = ((MWTextComponent)textArea).getModel();
            if (pos1 >= 0) {
                MWStyle oldStyle = model.getStyleAt(pos1);
                int style = oldStyle.getStyle();
                MWStyle newStyle;
                // A negative code undoes an earlier mark. When its 0x800 bit is clear, the saved
                // colors are restored and bit 0x80 is dropped. Otherwise the code is used as an
                // AND mask on the style bits.
                if (fHighlightStyle < 0) {
                    if ((fHighlightStyle & GRAY_STYLE) == 0) {
                        newStyle = new MWStyle(fOldStyleFgColor1, fOldStyleBkColor1,
                            style & ~0x80);
                    } else {
                        newStyle = new MWStyle(oldStyle.getForeground(),
                            oldStyle.getBackground(), style & fHighlightStyle);
                    }
                } else {
                    // The parameter shadows the field. Only non-negative codes are recorded here,
                    // for actionPerformed to complement later.
                    this.fHighlightStyle = fHighlightStyle;
                    // A code with a bit in HIGHLIGHT_MASK saves this character's colors first, so
                    // the undo can put them back. Only exactly 0xc00 gets the highlight colors.
                    // Any other such code, GRAY_STYLE included, gets color 15 and bit 0x80.
                    if ((fHighlightStyle & HIGHLIGHT_MASK) != 0) {

                        //
                        // Warning-- changing the color based on the context
                        // of underscore, rev video and bold might be the wrong
                        // thing.  we might want to have these manage rules for the style?
                        //

                        fOldStyleFgColor1 = oldStyle.getForeground();
                        fOldStyleBkColor1 = oldStyle.getBackground();

                        if (fHighlightStyle == HIGHLIGHT_MASK) {

                            //
                            // highlight, turn to the highlight color...
                            //

                            newStyle = new MWStyle(Decorations.getColor(5, true, null),
                                Decorations.getColor(4, true, null), style);
                        } else {

                            //
                            // bold, keep the background and set the hilite bit
                            //

                            newStyle = new MWStyle(Decorations.getColor(15),
                                oldStyle.getBackground(), style | 0x80);
                        }
                    } else {
                        // Codes outside HIGHLIGHT_MASK, such as 8, 4 or 0x80, are ORed into the
                        // style bits and the colors are kept.
                        newStyle = new MWStyle(oldStyle.getForeground(),
                            oldStyle.getBackground(), style | fHighlightStyle);
                    }
                }

                model.setStyle(pos1, pos1 + 1, newStyle);
            }

            // The error path passes -1 here, so only one character is styled.
            if (pos2 >= 0) {
                MWStyle oldStyle = model.getStyleAt(pos2);
                int style = oldStyle.getStyle();
                MWStyle newStyle;
                if (fHighlightStyle < 0) {
                    if ((fHighlightStyle & GRAY_STYLE) == 0) {
                        newStyle = new MWStyle(fOldStyleFgColor2, fOldStyleBkColor2,
                            style & ~0x80);
                    } else {
                        newStyle = new MWStyle(oldStyle.getForeground(),
                            oldStyle.getBackground(), style & fHighlightStyle);
                    }
                } else {
                    this.fHighlightStyle = fHighlightStyle;
                    if ((fHighlightStyle & HIGHLIGHT_MASK) != 0) {

                        //
                        // Warning-- changing the color based on the context
                        // of underscore, rev video and bold might be the wrong
                        // thing.  we might want to have these manage rules for the style?
                        //

                        fOldStyleFgColor2 = oldStyle.getForeground();
                        fOldStyleBkColor2 = oldStyle.getBackground();

                        if (fHighlightStyle == HIGHLIGHT_MASK) {

                            //
                            // highlight, turn to the highlight color...
                            //

                            newStyle = new MWStyle(Decorations.getColor(5, true, null),
                                Decorations.getColor(4, true, null), style);
                        } else {

                            //
                            // bold, keep the background and set the hilite bit
                            //

                            newStyle = new MWStyle(Decorations.getColor(15),
                                oldStyle.getBackground(), style | 0x80);
                        }
                    } else {
                        newStyle = new MWStyle(oldStyle.getForeground(),
                            oldStyle.getBackground(), style | fHighlightStyle);
                    }
                }

                model.setStyle(pos2, pos2 + 1, newStyle);
            }
        }
        

        /**
         * keyTypeErrorStyle()
         * What style are we supposed to use
         * when a paren ballance cannot be found?
         */
        private int keyTypeErrorStyle()
        {
            int style;
            int optionStyleBits = textArea.fDelimiterOptions & KEYTYPED_ERROR_MASK;

            if (optionStyleBits == 0) {

                //
                // Assume you'll beep when there is an error...
                //

                style = BEEP_STYLE;
            } else if (optionStyleBits == STRIKETHRU_ON_KEYTYPED_ERROR) {
                style = 4;
            } else if (optionStyleBits == GRAY_ON_KEYTYPED_ERROR) {
                style = GRAY_STYLE;
            } else {
                //
                // no style, no beep, no flash
                //
                style = IGNORE_STYLE;
            }

            return style;
        }

        /**
         * keyTypeMatchStyle()
         * What style are we supposed to use
         * when a paren ballance can be found on a keystroke?
         */
        private int keyTypeMatchStyle()
        {
            int style;
            int optionStyleBits = textArea.fDelimiterOptions & KEYTYPED_MATCH_MASK;

            if (optionStyleBits == 0) {

                //
                // Assume you'll balance to the match...
                //

                style = BALANCE_STYLE;
            } else if (optionStyleBits == UNDERSCORE_ON_KEYTYPED_MATCH) {
                style = 8;
            } else if (optionStyleBits == HIGHLIGHT_ON_KEYTYPED_MATCH) {
                style = HIGHLIGHT_STYLE;
            } else if (optionStyleBits == BOLD_ON_KEYTYPED_MATCH) {
                style = 0x80;
            } else {
                style = BALANCE_STYLE;
            }

            return style;
        }

        /**
         * arrowKeyErrorStyle
         * what style are we supposed to use when we
         * are identifying a ballance using the arrow keys.
         */
        private int arrowKeyErrorStyle()
        {
            int style;
            int optionsStyleBits = textArea.fDelimiterOptions & ARROWKEY_ERROR_MASK;

            if (optionsStyleBits == 0) {

                //
                // Strike through the unmatched delimiter.
                //

                style = 4;
            } else if (optionsStyleBits == GRAY_ON_ARROWKEY_ERROR) {

                //
                // Gray out the matched token, ie. the spot on which the cursor would move,
                // if it can.
                //

                style = GRAY_STYLE;
            } else if (optionsStyleBits == BEEP_ON_ARROWKEY_ERROR) {

                //
                // beep is signalled by BEEP_STYLE...
                //

                style = BEEP_STYLE;
            } else {
                //
                // no style, no beep, no flash
                //
                style = IGNORE_STYLE;
            }

            return style;
        }

        /**
         * arrowKeyMatchStyle
         * what style are we supposed to use when we
         * are identifying a ballance using the arrow key.
         */
        private int arrowKeyMatchStyle()
        {
            int style;
            int optionsStyleBits = textArea.fDelimiterOptions & ARROWKEY_MATCH_MASK;

            if (optionsStyleBits == 0) {

                //
                // unsure, assume you'll underscore 
                // matched stroke.
                //
                style  = 8;
            } else if (optionsStyleBits == BALANCE_ON_ARROWKEY_MATCH) {

                //
                // flash the cursor back down to the matched token.
                //

                style = BALANCE_STYLE;
            } else if (optionsStyleBits == HIGHLIGHT_ON_ARROWKEY_MATCH) {

                //
                // Highlight the matched token, i.e. the spot we are over and
                // its balance.
                //
                style = HIGHLIGHT_STYLE;
            } else if (optionsStyleBits == BOLD_ON_ARROWKEY_MATCH) {
                style = 0x80;
            } else {
                style = 8;
            }

            return style;
        }

    }

    static class TextEventHandler extends MWTextAdapter {
        private SyntaxTextArea textArea;
        public void textInserted(MWTextEvent e) {
            // After an insert, every touched line is highlighted again.
            if (textArea.fSyntaxHighlightingEnabled && textArea.fHighlighter != null) {
                textArea.doHighlighting(e.getMinLine(), e.getMaxLine());
            }
        }

        public void textDeleted(MWTextEvent e) {
            if (textArea.fSyntaxHighlightingEnabled && textArea.fHighlighter != null) {
                // After a delete, the affected lines have merged, so only the first line is
                // highlighted again.
                textArea.doHighlighting(e.getMinLine(), e.getMinLine());
            }
        }
        TextEventHandler(SyntaxTextArea syn) {
            textArea = syn;
            textArea = syn;
        }
    }

    private static class BalanceClickListener extends MouseAdapter {
        private SyntaxTextArea textArea;
        public void mousePressed(MouseEvent e) {

            //
            // If you move the cursor and then you do you click,
            // lets make sure we kill the current balancer, so that
            // we don't become all confused.
            //

            textArea.fKeyFilter.actionPerformed(null);

            // Every press cancels the balance display; only a non-popup double click goes further.
            if (e.isPopupTrigger() || e.getClickCount() != 2) {
                return;
            }
            int pos = ((MWTextComponent)textArea).getView().posFromPixel(e.getPoint());

            if (pos > -1) {
                int newPos = pos;
                int curr = ((MWTextComponent)textArea).getModel().charAt(pos);


                // Handles '(', ')', '[', ']', '{' and '}' brackets.
                switch (curr) {
                case ('('):
                case ('['):
                case ('{'):
                    // Falls through on purpose: an opener puts the caret after itself, a closer
                    // puts it before itself.
                    newPos++;    // For an opening bracket, place the caret after it

                case (')'):
                case (']'):
                case ('}'):
                    ((MWTextComponent)textArea).getView().setSel(newPos, newPos);
                    break;

                default:
                    return;

                }
            }
        }

        public void mouseReleased(MouseEvent e) {
            if (e.isPopupTrigger() || e.getClickCount() != 2) {
                return;
            }
            int pos = ((MWTextComponent)textArea).getView().posFromPixel(e.getPoint());
            if (pos > -1) {
                int newPos = pos;
                int curr = ((MWTextComponent)textArea).getModel().charAt(pos);


                // Handles '(', ')', '[', ']', '{' and '}' brackets.
                switch (curr) {
                case ('('):
                case ('['):
                case ('{'):
                    // From just after an opener, or at a closer, doBalance's forward scan meets
                    // the closing token of that pair first, so the text between the two is
                    // selected.
                    newPos++;    // For an opening bracket, balance from after it

                case (')'):
                case (']'):
                case ('}'):
                    textArea.doBalance(newPos);

                    break;

                default:
                    return;

                }
            }
        }
        BalanceClickListener(SyntaxTextArea l) {
            textArea = l;
            textArea = l;
        }
    }

    private static class Test extends Frame {
        static class TestWindowEventHandler extends WindowAdapter {
            private Test frame;
            public void windowClosed(WindowEvent e) {
                System.exit(0);
            }

            /**
             * Closing disposes the frame, and disposal exits the program.
             */
            public void windowClosing(WindowEvent e) {
                frame.dispose();
            }

            public void windowActivated(WindowEvent e) {
                frame.fPanel.requestFocus();
                frame.fComponent.requestFocus();
            }

            TestWindowEventHandler(Test f) {
                frame = f;
                frame = f;
            }
        }

        static class TestPanel extends Panel {
            private Test frame;
            TestPanel(Test f) {
                frame = f;
                frame = f;
                setBackground(Decorations.getColor(0));
            }

            /**
             * Paints without clearing first.
             */
            public void update(Graphics g) {
                paint(g);
            }
        }

        public Test() {
            super("SyntaxText Example");

            fPanel.setLayout(new BorderLayout());
            add(fPanel, BorderLayout.CENTER);

            SyntaxTextArea text = new SyntaxTextArea();
            text.setFileType(SyntaxTextArea.M_FILE_TYPE);
            text.setGutterWidth(10);
            fComponent = text;

            fPanel.add(fComponent, BorderLayout.CENTER);

            addWindowListener(new TestWindowEventHandler(this));

            setSize(500, 500);
            setVisible(true);
        }

        private Panel fPanel = new TestPanel(this);
        private Component fComponent;
    }

    /** Main */
    public static void main(String [] args) {
        new Test();
    }
}
