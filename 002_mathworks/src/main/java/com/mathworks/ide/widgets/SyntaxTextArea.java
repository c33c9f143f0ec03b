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
    /**
     * Includes M-functions and M-scripts.
     */
    public static final String M_FILE_TYPE = "M-code";
    /**
     * Includes M-data.
     */
    public static final String TEXT_FILE_TYPE = "Text";

    public static final String INDENTERTYPE_NONE = "NoIndent";
    public static final String INDENTERTYPE_BLOCK = "BlockIndent";
    public static final String INDENTERTYPE_SMART = "SmartIndent";

    public static final int BALANCE_PARENS = 0x1;
    public static final int UNDERSCORE_PARENS = 0x2;
    public static final int UNDERSCORE_STRINGS = 0x4;

    public static final int SKIP_KEYTYPED_IN_COMMENTS = 0x0100;
    public static final int SKIP_KEYTYPED_IN_STRINGS = 0x0200;
    public static final int SKIP_ARROWKEY_IN_COMMENTS = 0x0400;
    public static final int SKIP_ARROWKEY_IN_STRINGS = 0x0800;

    public static final int UNDERSCORE_ON_KEYTYPED_MATCH = 0x1000;
    public static final int HIGHLIGHT_ON_KEYTYPED_MATCH = 0x2000;
    public static final int STRIKETHRU_ON_KEYTYPED_ERROR = 0x4000;
    public static final int IGNORE_KEYTYPED_ERROR = 0x8000;

    public static final int BALANCE_ON_ARROWKEY_MATCH = 0x10000;
    public static final int HIGHLIGHT_ON_ARROWKEY_MATCH = 0x20000;
    public static final int BEEP_ON_ARROWKEY_ERROR = 0x40000;
    public static final int IGNORE_ARROWKEY_ERROR = 0x80000;

    private String fFileType;
    private Highlighter fHighlighter;
    private boolean fSyntaxHighlightingEnabled = false;
    private boolean fSyntaxHighlightingOn = false;
    private boolean fIsConsole = false;

    public SyntaxTextArea() {
        this(false);
    }

    public SyntaxTextArea(boolean isConsole) {
        super();
        // The console flag also makes the M highlighter and indenter treat CR as whitespace when
        // they are created.
        fIsConsole = isConsole;
        setCRMode(isConsole);

        // View component command overriding
        getView().overrideCommand(31, new InsertCharAndIndent());
        getView().overrideCommand(30, new InsertLineBreakAndIndent());
        getView().overrideCommand(2, new CharLeftDeleteAndIndent());
        getView().overrideCommand(5, new CharRightDeleteAndIndent());

        if (!PlatformInfo.isMacintosh()) {
            getView().setBlackHighlight(true);
        }

        // Set defaults
        getView().setColorMode(1);

        if (PlatformInfo.isMicrosoftVM()) {
            setFont(new Font("Courier", Font.PLAIN, 12));
        } else {
            setFont(new Font("Monospaced", Font.PLAIN, 12));
        }
        // setFileType runs while highlighting is still disabled, so construction makes no
        // highlighting pass; TEXT_FILE_TYPE has no highlighter either way.
        setFileType(TEXT_FILE_TYPE);
        setSyntaxHighlightingEnabled(true);
        // setFileType has already chosen INDENTERTYPE_BLOCK, so this call changes nothing.
        setIndenterType(INDENTERTYPE_BLOCK);

        // Set up delimite matching stuff
        getModel().addTextListener(new TextEventHandler(this));
        getView().addMouseListener(new BalanceClickListener(this));
        fKeyFilter = new KissyKeyListener(this);
        getView().addKeyFilter(fKeyFilter);
        // A start of -1 marks "nothing pending" for the delimiter-matching cleanup.
        fOldSelection = new Range ( -1, -1);
        fOldStyleRange1 = new Range ( -1, -1);
        fOldStyleRange2 = new Range ( -1, -1);
        // Assigned directly, bypassing setDelimiterMatchingOptions, so fHighlightStyle stays 0;
        // that agrees with these defaults, which carry no highlight flag.
        fDelimiterOptions = BALANCE_PARENS | UNDERSCORE_PARENS | UNDERSCORE_STRINGS | STRIKETHRU_ON_KEYTYPED_ERROR;
        // A single override instance routes all four commands to arrow-key delimiter matching.
        ActionKeyOverride ov = new ActionKeyOverride();
        getView().overrideCommand(0, ov);
        getView().overrideCommand(3, ov);
        getView().overrideCommand(13, ov);
        getView().overrideCommand(15, ov);
    }

    /**
     * Returns the type of the text in this widget.
     * Common types of text can be specified by the constants defined in
     * this class.
     */
    public String getFileType() {
        return fFileType;
    }

    /**
     * Set the type of the text we are showing.
     */
    public void setFileType(String fileType) {
        if (fileType == null) {
            throw new IllegalArgumentException();
        }
        // Setting the current type again returns early and keeps the existing highlighter.
        if (fileType.equals(fFileType)) {
            return;
        }
        fFileType = fileType;
        // Only M_FILE_TYPE has a registered factory, so any other type leaves fHighlighter null
        // and highlighting off.
        fHighlighter = createHighlighter(fFileType);
        if (fHighlighter instanceof MHighlighter) {
            ((MHighlighter) fHighlighter).setCRIsWhiteSpace(fIsConsole);
        }
        // If we can and should, highlight the text.
        updateSyntaxHighlightingOn();
        // Every file type change resets the indenter, overriding any earlier choice including
        // INDENTERTYPE_NONE: M-code gets INDENTERTYPE_SMART and every other type gets
        // INDENTERTYPE_BLOCK.
        if (fFileType.equals(M_FILE_TYPE)) {
            setIndenterType(INDENTERTYPE_SMART);
        } else {
            setIndenterType(INDENTERTYPE_BLOCK);
        }
    }
    
    private int fDelimiterOptions;
    private Range fOldStyleRange1, fOldStyleRange2;
    private Range fOldSelection;
    /**
     * Static, so one timer serves every text area. The first startTimer call creates it as an
     * inner instance of that first area.
     */
    static TimerGuy sTimer;
    private KissyKeyListener fKeyFilter;
    private int fHighlightStyle;

    public int getDelimiterMatchingOptions() {
        return fDelimiterOptions;
    }

    public void setDelimiterMatchingOptions(int options) {
        fDelimiterOptions = options;
        // Either highlight flag switches matches to color highlighting with style value 3072;
        // without one, fHighlightStyle is 0. The cleanup compares against this value, so it must
        // not change while a match is shown.
        if ( (fDelimiterOptions & (HIGHLIGHT_ON_KEYTYPED_MATCH | HIGHLIGHT_ON_ARROWKEY_MATCH)) != 0) {
            fHighlightStyle = 3072;
        } else {
            fHighlightStyle = 0;
        }
    }


    /**
     * Does nothing.
     * @param autoIndentEnabled ignored.
     */
    public void setAutoIndentEnabled(boolean autoIndentEnabled) {
    }

    /**
     * Does nothing.
     * @param smartIndentEnabled ignored.
     */
    public void setSmartIndentEnabled(boolean smartIndentEnabled) {
    }

    private Indenter fIndenter;
    private String fIndenterType;
    private int fSpacesPerIndent = 4;
    private int fSpacesPerTab = 4;
    /**
     * Passed to the indenter. It is 0 while tabs are typed as spaces and otherwise equals
     * fSpacesPerTab; setSpacesPerTab and setTabUsingSpaces keep it in step.
     */
    private int fTabSpaces = 4;
    private boolean fTabUsingSpaces = false;
    private boolean fEmacsStyleTab = false;

    /**
     * Returns the indenter type associated with this text area.
     */
    public String getIndenterType() {
        return fIndenterType;
    }

    /**
     * Sets the indenter type associated with this text area.
     */
    public void setIndenterType(String indenterType) {
        if (indenterType == null) {
            indenterType = INDENTERTYPE_BLOCK;
        }

        // INDENTERTYPE_NONE drops the indenter. Asking for the current type keeps the existing
        // indenter instead of building a new one.
        if (indenterType.equals(INDENTERTYPE_NONE)) {
            fIndenter = null;
        } else if (!indenterType.equals(fIndenterType)) {
            // Unregistered types are replaced before createIndenter runs, so its SimpleIndenter
            // fallback is not reached from here.
            if (fIndenters.get(indenterType) == null) {
                indenterType = INDENTERTYPE_BLOCK;
            }
            fIndenter = createIndenter(indenterType);
            // Each new indenter is bound to this area's model.
            fIndenter.setModel(getModel());
            if (fIndenter instanceof MIndenter) {
                ((MIndenter) fIndenter).setCRIsWhiteSpace(fIsConsole);
            }
        }

        // The stored type is the one actually applied, so getIndenterType reports
        // INDENTERTYPE_BLOCK after a null or unknown request.
        fIndenterType = indenterType;
    }

    /**
     * Sets the number of spaces for a multi-line indent.
     * Indenting uses a multiple of this number of spaces.
     * @param spacesPerIndent the number of spaces for a newline indent.
     */
    public void setSpacesPerIndent(int spacesPerIndent) {
        // Zero is allowed; only negative values are rejected.
        if (spacesPerIndent < 0) {
            throw new IllegalArgumentException();
        }

        fSpacesPerIndent = spacesPerIndent;
    }

    /**
     * Returns the number of spaces for a multi-line indent.
     */
    public int getSpacesPerIndent() {
        return fSpacesPerIndent;
    }

    /**
     * Set the number of characters expected in a tab.
     */
    public void setSpacesPerTab(int spacesPerTab) {
        if (spacesPerTab < 0) {
            throw new IllegalArgumentException();
        }

        fSpacesPerTab = spacesPerTab;
        getModel().setSpacesPerTab(spacesPerTab);
        // While tabs are typed as spaces, fTabSpaces stays 0.
        if (!fTabUsingSpaces) {
            fTabSpaces = fSpacesPerTab;
        }
    }

    /**
     * Returns the current number of spaces expected in a tab.
     */
    public int getSpacesPerTab() {
        return fSpacesPerTab;
    }

    /**
     * Specify the behavior of the tab key.
     */
    public void setEmacsStyleTabEnabled(boolean enable) {
        fEmacsStyleTab = enable;
    }

    /**
     * Returns true if Emacs style tabbing is enabled.
     */
    public boolean isEmacsStyleTabEnabled() {
        return fEmacsStyleTab;
    }

    /**
     * Sets up tabs to output spaces instead.
     * When on, a tab will use char(32) spaces to make up the difference to 
     * the next integer multiple of fSpacesPerTab.
     */
    public void setTabUsingSpaces(boolean enable) {
        fTabUsingSpaces = enable;
        if (enable) {
            fTabSpaces = 0;
        } else {
            fTabSpaces = fSpacesPerTab;
        }
    }

    /**
     * Returns true if tabs are using spaces.
     */
    public boolean isTabUsingSpaces() {
        return fTabUsingSpaces;
    }

    /**
     * Sets whether syntax highlighting is enabled.
     */
    public void setSyntaxHighlightingEnabled(boolean enable) {
        // Zap the syntax highlighting if its being disabled
        fSyntaxHighlightingEnabled = enable;
        updateSyntaxHighlightingOn();
    }

    /**
     * Returns whether syntax highlighting is enabled.
     */
    public boolean isSyntaxHighlightingEnabled() {
        return fSyntaxHighlightingEnabled;
    }

    /**
     * Update the highlighter state based on the new state of its dependencies.
     */
    private void updateSyntaxHighlightingOn() {
        boolean newSyntaxHighlightingOn = fSyntaxHighlightingEnabled && fHighlighter != null;

        // Work happens only on an off/on transition. Turning on highlights every line; turning off
        // resets the whole text to the default style.
        if (newSyntaxHighlightingOn != fSyntaxHighlightingOn) {
            if (fSyntaxHighlightingEnabled && fHighlighter != null) {
                doHighlighting(0, getModel().getNumLines() - 1);
            } else {
                getModel().setStyle(0, getModel().length(), getModel().getDefaultStyle());
            }

            fSyntaxHighlightingOn = newSyntaxHighlightingOn;
        }
    }

    /**
     * Perform highlighting of the given lines.
     */
    protected void doHighlighting(int firstLine, int lastLine) {
        MWTextModel model = getModel();
        // Style change notifications are held for the whole pass and resumed in finally, so a
        // failing highlighter does not leave them deferred.
        model.deferStyleChangeNotification();
        try {
            fHighlighter.highlight(model, firstLine, lastLine);
        } finally {
            model.resumeStyleChangeNotification();
        }
    }


    /**
     * Perform highlighting of the given range.
     */
    protected void doHighlightRange(int start, int end) {
        MWTextModel model = getModel();
        model.deferStyleChangeNotification();
        try {
            fHighlighter.highlightRange(model, start, end);
        } finally {
            model.resumeStyleChangeNotification();
        }
    }

    /**
     * Return the highlight categories associated with a give file type.
     */
    public static String[] getHighlightCategories(String fileType) {
        com.mathworks.ide.widgets.Highlighter gl = createHighlighter(fileType);
        // Types with no registered factory give an empty array, never null.
        if (null == gl) {
            return new String[0];
        } else {
            return gl.getCategories();
        }

    }

    /**
     * Return the highlight styles associated wiht a give file type.
     */
    public static MWStyle[] getHighlightStyles(String fileType) {
        com.mathworks.ide.widgets.Highlighter gl = createHighlighter(fileType);
        if (null == gl) {
            return new MWStyle[0];
        } else {
            return gl.getStyles();
        }
    }

    /**
     * Return the default highlight styles associated wiht a give file type.
     */
    public static MWStyle[] getDefaultHighlightStyles(String fileType) {
        com.mathworks.ide.widgets.Highlighter gl = createHighlighter(fileType);
        if (null == gl) {
            return new MWStyle[0];
        } else {
            return gl.getDefaultStyles();
        }
    }

    /**
     * Changes the highlight style of the specified category.
     */
    public void setHighlightStyle(String fileType, String category, MWStyle style) {
        if (fFileType.equals(fileType)) {
            if (fHighlighter != null) {
                fHighlighter.setStyle(category, style);
                if (fSyntaxHighlightingEnabled) {
                    doHighlighting(0, getModel().getNumLines() - 1);
                }
            }
        } else {
            com.mathworks.ide.widgets.Highlighter gl = createHighlighter(fileType);
            if (null != gl) {
                gl.setStyle(category, style);
            }
        }
    }

    /**
     * Sets all the highlight styles.
     */
    public void setHighlightStyles(String fileType, MWStyle[] styles) {
        if (fFileType.equals(fileType)) {
            if (fHighlighter != null) {
                fHighlighter.setStyles(styles);
                if (fSyntaxHighlightingEnabled) {
                    doHighlighting(0, getModel().getNumLines() - 1);
                }
            }
        } else {
            com.mathworks.ide.widgets.Highlighter gl = createHighlighter(fileType);
            if (null != gl) {
                gl.setStyles(styles);
            }
        }
    }

    /**
     * Set the text style -- foreground color and modifiers --
     * of this text widget.
     * @param style the style for the foreground drawing.
     */
    public void setTextStyle(MWStyle style) {
        // style must not be null, since isAutoColor is called on it.
        if (fHighlighter != null) {
            fHighlighter.setTextStyle(style);
        }

        if (style.isAutoColor()) {
            getView().setColorMode(0);
        } else {
            setTextColor(style.getColor());
        }
    }

    /**
     * Sets the background style for this text widget.
     */
    public void setBackgroundStyle(MWStyle style) {
        if (style.isAutoColor()) {
            setBackground(Decorations.getColor(0));
        } else {
            setBackground(style.getColor());
        }
    }

    /**
     * Set the color used to draw text when auto-color rendering
     * mode is turned off.
     * @param color the color used to draw text.
     */
    public void setTextColor(Color color) {
        setForeground(color);
        getView().setColorMode(2);
    }

    /**
     * Sets the keybinding scheme to use.
     * @param bindingScheme the key binding scheme of the view.
     */
    public void setKeyBindingScheme(int bindingScheme) {
        getView().setKeyBindingScheme(bindingScheme);
    }

    /**
     * Return the key binding scheme used to bind keys to functions.
     */
    public int getKeyBindingScheme() {
        return getView().getKeyBindingScheme();
    }

    /**
     * Indents the current selection based on editor pref settings.
     */
    public void indentSel() {
        MWTextModel model = getModel();
        MWTextView view = getView();
        // The selection is cloned because indentLines updates the range it is given as the text
        // shifts.
        Range range = (Range) view.getSel().clone();
        int topLine = view.getTopLine();
        int hScrollAmount = view.getHScrollAmount();

        int startLine = getModel().lineFromPos(range.getStart());
        int endLine = getModel().lineFromPos(range.getEnd());

        // Deal with case where selection end coincides with beginning of next line
        if (range.getStart() != range.getEnd() && range.getEnd() == model.getLineStart(endLine)) {
            // A non-empty selection that ends at column 0 of a line does not include that line, so
            // its end is pulled back to the end of the previous line. Example: dragging from line
            // 3 to the start of line 6 indents lines 3 to 5.
            endLine = Math.max(endLine - 1, 0);
            range.setEnd(model.getLineEndNoEOL(endLine));
            view.setSel(range);
        }

        // All indent edits are grouped under one "Indent" command, and endCommand runs even if
        // indenting throws.
        model.startCommand("Indent");
        try {
            indentLines(startLine, endLine, range);
            view.setSel(range);
            // Restoring the top line and horizontal scroll keeps the view from jumping after the
            // text changes.
            view.setTopLine(topLine);
            view.setHScrollAmount(hScrollAmount);
        } finally {
            model.endCommand();
        }
    }

    /**
     * Indents the specified lines based on editor pref settings.
     * @param startLine Start line
     * @param endLine End line
     */
    public void indentLines(int startLine, int endLine) {
        indentLines(startLine, endLine, null);
    }

    /**
     * Indents the specified lines and updates the given position
     * based on editor pref settings.
     * @param startLine start line
     * @param endLine end line
     * @param position position to update as lines are indented
     */
    public void indentLines(int startLine, int endLine, Range position) {
        // Ensure start and end lines are in the right order
        int tempStartLine = Math.min(startLine, endLine);
        // Lines may be given in either order.
        endLine = Math.max(startLine, endLine);
        startLine = tempStartLine;

        if (fIndenter != null) {
            fIndenter.indent(startLine, endLine, fSpacesPerIndent, fTabSpaces, position);
        }
    }

    /**
     * Handle tab key processing depending on the settings
     * of the indent preferences.
     */
    private void doTabProcessing(char keyChar) {
        if (fEmacsStyleTab) {
            // Tab is the same as the indent selection
            boolean tempIndenter = false;
            if (fIndenter == null) {
                tempIndenter = true;
                // With no indenter, a smart indenter is installed just for this tab and removed
                // afterwards, so the type ends as INDENTERTYPE_NONE again.
                setIndenterType(INDENTERTYPE_SMART);
            }
            indentSel();
            if (tempIndenter) {
                setIndenterType(INDENTERTYPE_NONE);
            }
        } else if (fTabUsingSpaces) {
            // Tab is number of spaces as defined by fSpacesPerTab
            if (fSpacesPerTab > 0) {
                // Only the selection start sets the column. A width of 0 would divide by zero
                // below, so the tab then inserts nothing.
                int min = getView().getSel().getMin();
                int minLine = getModel().lineFromPos(min);
                int minLineStart = getModel().getLineStart(minLine);
                int expandWidth = getModel().expandedWidthInChars(minLineStart, min, 0);
                // Pads to the next multiple of fSpacesPerTab. Example: with 4 per tab and the
                // caret at expanded column 6, 2 spaces are inserted; at column 8 a full 4 are
                // inserted.
                int spaceCount = fSpacesPerTab - (expandWidth % fSpacesPerTab);
                for (int i = 0; i < spaceCount; i++) {
                    getView().insertChar(' ');
                }
            }
        } else {
            // Tab is tab
            getView().insertChar(keyChar);
        }
    }

    /**
     * Inserts a specified character into a text area after the
     * insertion point, overwriting selected text.
     *
     * If auto-indent is enabled the inserted char will also cause
     * a change in indent (less or more) the entire block is
     * re-indented.
     */
    public void insertCharAndIndent(char keyChar) {
        
        // Process tabs specially
        if (keyChar == '\t') {
            // Special processing for tabs
            doTabProcessing(keyChar);
            return;
        }

        // If we are autoindenting and the inserted character causes a change
        // in the total indent, then re-indent the entire block.
        if (fIndenter != null) {
            // The insert and the re-indent are grouped under one "Typing" command, and endCommand
            // runs even if indenting throws.
            getModel().startCommand("Typing");

            try {
                // Remember the contribution to the current line
                int minPos = getView().getSel().getMin();
                int minLine = getModel().lineFromPos(minPos);
                // The contribution is taken before the insert, and the line is re-indented only
                // when the typed character changes it, so ordinary typing does not move text.
                int intialContribution = fIndenter.contributionToCurr(minLine);
                getView().insertChar(keyChar);
                if (intialContribution != fIndenter.contributionToCurr(minLine)) {
                    Range range = (Range) getView().getSel().clone();
                    fIndenter.indent(minLine, minLine, fSpacesPerIndent, fTabSpaces, range);
                    getView().setSel(range);
                }
            } finally {
                getModel().endCommand();
            }
        } else {
            getView().insertChar(keyChar);
        }
    }

    /**
     * Handle character and insert indent
     */
    public void charLeftDeleteAndIndent() {

        // If we are autoindenting and the deletion causes the indent of the entire
        // block to change, then re-indent the entire block
        if (getView().getSel().isEmpty() && fIndenter != null) {
            // Only a single-character delete with an empty selection goes through the indenter;
            // deleting a selection never re-indents.
            getModel().startCommand("Typing");
            try {
                int minPos = getView().getSel().getMin();
                int minLine = getModel().lineFromPos(minPos);

                // If the initial position is at the first position of a line, then
                // we are about to delete the carriage return from the previous line.
                // As a result, the insertion point will not be on the same line
                // where we started after the deletion occurs.  We must
                // use the insertion point's current line to determine indenting
                if (minLine > 0 && getModel().colFromPos(minPos) == 0) {
                    minLine--;
                }

                int intialContribution = fIndenter.contributionToCurr(minLine);
                getView().charLeftDelete();
                if (intialContribution != fIndenter.contributionToCurr(getModel().lineFromPos(getView().getSel().getMin()))) {
                    Range range = (Range) getView().getSel().clone();
                    fIndenter.indent(minLine, minLine, fSpacesPerIndent, fTabSpaces, range);
                    getView().setSel(range);
                }
            } finally {
                getModel().endCommand();
            }
        } else {
            getView().charLeftDelete();
        }
    }

    /**
     * Handle character and insert indent
     */
    public void charRightDeleteAndIndent() {
        // If we are autoindenting and the deletion causes the indent of the entire
        // block to change, then re-indent the entire block
        if (getView().getSel().isEmpty() && fIndenter != null) {
            getModel().startCommand("Delete");
            try {
                int minPos = getView().getSel().getMin();
                int minLine = getModel().lineFromPos(minPos);
                int intialContribution = fIndenter.contributionToCurr(minLine);
                getView().charRightDelete();
                if (intialContribution != fIndenter.contributionToCurr(getModel().lineFromPos(getView().getSel().getMin()))) {
                    Range range = (Range) getView().getSel().clone();
                    fIndenter.indent(minLine, minLine, fSpacesPerIndent, fTabSpaces, range);
                    getView().setSel(range);
                }
            } finally {
                getModel().endCommand();
            }
        } else {
            getView().charRightDelete();
        }
    }

    /**
     * Insert a line break and indent multi line structures.
     * If auto-indent is enabled, the line break will also cause
     * a change in indent (less or more) and the entire block is
     * re-indented.
     */
    public void insertLineBreakAndIndent() {

        if (fIndenter == null) {
            // If there is no indenter don't do extra work.
            getView().insertLineBreak();
        } else {
            // Remember the calculation to the final line of the multi-line block.
            int minPos = getView().getSel().getMin();
            // The current line's contribution is captured before the break is inserted.
            int minLine = getModel().lineFromPos(minPos);
            int intialContribution = fIndenter.contributionToCurr(minLine);
            getView().insertLineBreak();

            // The re-indent is a separate "Typing" command after the line break.
            getModel().startCommand("Typing");
            try {

                // The first line of the multiline construct is minLine + 1 if there is no
                // change in indentation, otherwise the first line is minLine.
                int firstLine;
                // Example: breaking line 5 without changing its contribution re-indents only line
                // 6; if line 5's contribution changed, lines 5 and 6 are both re-indented.
                if (intialContribution == fIndenter.contributionToCurr(minLine)) {
                    firstLine = minLine + 1;
                } else {
                    firstLine = minLine;
                }

                // Fix indentation of multiline structure
                Range range = (Range) getView().getSel().clone();
                fIndenter.indent(firstLine, minLine + 1, fSpacesPerIndent, fTabSpaces, range);
                getView().setSel(range);
            } finally {
                getModel().endCommand();
            }
        }
    }

    /**
     * Registered highlighter and indenter factories, keyed by type.
     */
    private static Hashtable fHighlighters = new Hashtable();
    /**
     * Static and shared by all instances. Registration is private and happens only in the static
     * block below, so M_FILE_TYPE is the only type with a highlighter.
     */
    private static Hashtable fIndenters = new Hashtable();

    // establish the default highlighter and indenter
    static {
        // Runs before any constructor, so setIndenterType can find INDENTERTYPE_BLOCK while the
        // first instance is built.
        registerHighlighter(M_FILE_TYPE, new MHighlighterFactory());
        registerIndenter(INDENTERTYPE_SMART, new MIndenterFactory());
        registerIndenter(INDENTERTYPE_BLOCK, new SimpleIndenterFactory());
    }

    /**
     * Creates an Highlighter of the given type.
     * Uses the registered factory; returns null if none is registered.
     */
    private static Highlighter createHighlighter(String fileType) {
        if (fileType == null) {
            throw new IllegalArgumentException();
        }
        HighlighterFactory fac = (HighlighterFactory) fHighlighters.get(fileType);

        if (null == fac) {
            return null;
        }

        return fac.create();
    }

    /**
     * Registers the HighlighterFactory for a type.
     */
    private static void registerHighlighter(String fileType, HighlighterFactory factory) {
        if (fileType == null) {
            throw new IllegalArgumentException();
        }
        fHighlighters.put(fileType, factory);
    }

    /**
     * Creates an Indenter of the given type.
     * Uses the registered factory; falls back to a SimpleIndenter.
     */
    private static Indenter createIndenter(String t) {
        if (t == null) {
            throw new IllegalArgumentException();
        }
        IndenterFactory fac = (IndenterFactory) fIndenters.get(t);

        if (null == fac) {
            return new SimpleIndenter();
        }

        return fac.create();
    }

    /**
     * Registers the IndenterFactory for a type.
     */
    private static void registerIndenter(String t, IndenterFactory f) {
        if (t == null) {
            throw new IllegalArgumentException();
        }
        fIndenters.put(t, f);
    }

    class InsertCharAndIndent implements ActionListener {
        public void actionPerformed(ActionEvent e) {
            insertCharAndIndent(((KeyEvent) (e.getSource())).getKeyChar());
        }
    }

    class CharLeftDeleteAndIndent implements ActionListener {
        public void actionPerformed(ActionEvent ex) {
            charLeftDeleteAndIndent();
        }
    }

    class CharRightDeleteAndIndent implements ActionListener {
        public void actionPerformed(ActionEvent e) {
            charRightDeleteAndIndent();
        }
    }

    class InsertLineBreakAndIndent implements ActionListener {
        public void actionPerformed(ActionEvent e) {
            insertLineBreakAndIndent();
        }
    }

    static class TextEventHandler extends MWTextAdapter {
        private SyntaxTextArea textArea;

        TextEventHandler(SyntaxTextArea ta) {
            super();
            textArea = ta;
        }

        /**
         * An insert re-highlights every line it spans.
         */
        public void textInserted(MWTextEvent e) {
            if (textArea.fSyntaxHighlightingEnabled && textArea.fHighlighter != null) {
                textArea.doHighlighting(e.getMinLine(), e.getMaxLine());
            }
        }

        public void textDeleted(MWTextEvent e) {
            if (textArea.fSyntaxHighlightingEnabled && textArea.fHighlighter != null) {
                // After a deletion, only the line at the deletion point is re-highlighted.
                textArea.doHighlighting(e.getMinLine(), e.getMinLine());
            }
        }
    }
    /**
     * Listens for double click on a paren and balances.
     * The caret is placed on press and the balance is done on release.
     */
    private static class BalanceClickListener extends MouseAdapter {
        private SyntaxTextArea textArea;

        BalanceClickListener(SyntaxTextArea ta) {
            super();
            textArea = ta;
        }

        /**
         * Pending keyboard match marks are cleared on every press, before the popup and
         * click-count checks.
         */
        public void mousePressed(final MouseEvent e) {

            // Cancel any pending rebalances from keyboard events
            // so that we dont interfere
            ((KissyKeyListener) textArea.fKeyFilter).actionPerformed(null);

            if (e.isPopupTrigger()) {
                return;
            }
            if (e.getClickCount() != 2) {
                return;
            }
            int pos = ((MWTextComponent) textArea).getView().posFromPixel(e.getPoint());
            if (pos <= -1) {
                return;
            }
            // If on a boundary char
            switch (((MWTextComponent) textArea).getModel().charAt(pos)) {
            default:
                return;
            case '(':
            case '{':
            case '[':
                // The caret goes just after an opener or just before a closer, so the forward scan
                // doBalance runs on release meets the matching closer first, at depth -1.
                pos++;
                break;
            case ')':
            case '}':
            case ']':
                break;
            }
            ((MWTextComponent) textArea).getView().setSel(pos, pos);
        }

        public void mouseReleased(final MouseEvent e) {
            if (e.isPopupTrigger()) {
                return;
            }
            if (e.getClickCount() != 2) {
                return;
            }
            int pos = ((MWTextComponent) textArea).getView().posFromPixel(e.getPoint());
            if (pos <= -1) {
                return;
            }
            // If on a boundary char
            switch (((MWTextComponent) textArea).getModel().charAt(pos)) {
            default:
                return;
            case '(':
            case '{':
            case '[':
                // This switch only filters for delimiter characters; the adjusted pos is not used,
                // because doBalance works from the caret placed on press.
                pos++;
                break;
            case ')':
            case '}':
            case ']':
                break;
            }

            textArea.doBalance();
        }
    }
    
    /** 
     * Timer that forwards its ticks to the current listener.
     */
    private class TimerGuy implements ActionListener {
        private ActionListener fActionListener;

        public TimerGuy() {

        }
        /**
         * Field initializers run before the empty constructor body, so the timer exists once
         * construction ends, with this TimerGuy as its listener.
         */
        private Timer fTimer =  new Timer(250, this, 2, "SyntaxTextArea token kissing");

        public void start() {
            fTimer.start();
        }

        /**
         * true, passed for styled marks and error marks, gives 1000 ms; false, passed for a
         * selection flash, gives 250 ms.
         */
        void setTimerGuyDelay(boolean isArrowKey) {
            int delay;
            if (!isArrowKey) {
                delay = 250;
            } else {
                delay = 1000;
            }

            fTimer.setDelay(delay);
        }

        public void actionPerformed(ActionEvent e) {
            if (fActionListener != null) {
                fActionListener.actionPerformed(e);
            }
        }

        /**
         * Each start points the shared timer at the calling listener, so a tick runs the cleanup
         * of whichever text area started it last.
         */
        public void setActionListener(ActionListener listener) {
            fActionListener = listener;
        }
    }

    private static class KissyKeyListener extends KeyAdapter implements ActionListener {
        private SyntaxTextArea textArea;
        private Color fOldStyleBkColor1, fOldStyleFgColor1, fOldStyleBkColor2, fOldStyleFgColor2;
        private boolean fIsHighlight;

        KissyKeyListener(SyntaxTextArea ta) {
            super();
            textArea = ta;
        }

        /**
         * Every key press first clears the marks left by the previous match, so at most one match
         * is shown at a time.
         */
        public void keyPressed(KeyEvent e) {
            // Clean up any previous matching stuff
            actionPerformed(null);
        }

        /**
         * Moves the insertion point for the arrow key and then balances
         * the delimiter left of the new insertion point.
         */
        void handleActionKeys(KeyEvent e) {
            MWTextView v = ((MWTextComponent) textArea).getView();
            MWTextModel m = ((MWTextComponent) textArea).getModel();

            int code = e.getKeyCode();
            // The caret is moved here for the four arrow keys; other key codes leave it in place
            // and only balance the character before it.
            if (code == KeyEvent.VK_LEFT) {
                v.charLeft();
            } else if (code == KeyEvent.VK_RIGHT) {
                v.charRight();
            } else if (code == KeyEvent.VK_UP) {
                v.lineUp();
            } else if (code == KeyEvent.VK_DOWN) {
                v.lineDown();
            }

            // Nothing is balanced at the start of the document, where there is no character left
            // of the caret.
            int p = v.getSelStart();
            if (p <= 0) {
                return;
            }

            char c1 = m.charAt(p - 1);

            balanceChar(c1, true);
        }

        /**
         * Takes care of matching events for typed characters.
         */
        public void keyTyped(KeyEvent e) {
            balanceChar(e.getKeyChar(), false);
        }

        /**
         * Clean up (bad word?) any previously pending highlighting from any previous
         * paren matching searches
         */
        public void actionPerformed( ActionEvent e ) {
            synchronized ( this ) {
                // A start of -1 in these ranges means nothing is pending, so this cleanup can run
                // from keyPressed, mouse presses, cancelBalance and the timer in any order, and
                // repeat calls do nothing. A saved selection is the caret from before the matching
                // delimiter was briefly selected; restoring it also turns selection notification
                // back on.
                if ( textArea.fOldSelection.getStart() != -1 ) {
                    ((MWTextComponent)textArea).getView().setSel(textArea.fOldSelection);
                    textArea.fOldSelection.setStart(-1);
                    ((MWTextComponent)textArea).getView().setSelectionNotification(true);
                }

                if (textArea.fOldStyleRange1.getStart() != -1 ) {
                    int whatToDo;

                    if (textArea.fOldStyleRange2.getStart() != -1) {
                        if (fIsHighlight) {
                            // Undoing a highlight passes ~fHighlightStyle. doActionKeyHilite
                            // recognises that value and restores the colors it saved when the
                            // highlight was applied.
                            whatToDo = ~textArea.fHighlightStyle;
                        } else {
                            // -9 is ~8, so this AND clears only the bit that a match marked with
                            // style 8 ORed in, and leaves the rest of each character's style as it
                            // was.
                            whatToDo = -9;
                        }
                    } else {
                        // With only range 1 set, the mark is an unmatched delimiter styled with 4;
                        // -5 is ~4 and clears that bit. Range 2's start is -1 here, so
                        // doActionKeyHilite skips the second slot.
                        whatToDo = -5;
                    }

                    doActionKeyHilite(textArea.fOldStyleRange1.getStart(),
                                      textArea.fOldStyleRange2.getStart(),
                                      whatToDo);

                    // reset old style
                    textArea.fOldStyleRange1.setStart(-1);
                    textArea.fOldStyleRange2.setStart(-1);
                    fOldStyleBkColor1 = fOldStyleFgColor1 = fOldStyleBkColor2 = fOldStyleFgColor2 = null;
                    fIsHighlight = false;
                }

            }
        }

        private void balanceChar(char c1, boolean arrowKey) {
            if (!arrowKey) {
                // Typed delimiters need BALANCE_PARENS. Arrow-key moves need UNDERSCORE_PARENS,
                // and a quote additionally needs UNDERSCORE_STRINGS.
                if ((textArea.fDelimiterOptions & SyntaxTextArea.BALANCE_PARENS) == 0) {
                    return;
                }
            } else  {
                if (c1 == '\'' && (textArea.fDelimiterOptions & SyntaxTextArea.UNDERSCORE_STRINGS) == 0) {
                    return;
                }
                if ((textArea.fDelimiterOptions & SyntaxTextArea.UNDERSCORE_PARENS) == 0) {
                    return;
                }
            }

            // A closer searches backward for its opener, and an opener searches forward for its
            // closer.
            if (c1 == ')') {
                kissStartToken('(', ')', arrowKey);
            } else if (c1 == ']') {
                kissStartToken('[', ']', arrowKey);
            } else if (c1 == '}') {
                kissStartToken('{', '}', arrowKey);
            } else if (c1 == '(') {
                kissCloseToken('(', ')', arrowKey);
            } else if (c1 == '[') {
                kissCloseToken('[', ']', arrowKey);
            } else if (c1 == '{') {
                kissCloseToken('{', '}', arrowKey);
            }  else {
                // Any other character only drops the markers and touches no styles.
                textArea.fOldSelection.setStart(-1);
                textArea.fOldStyleRange1.setStart(-1);
                textArea.fOldStyleRange2.setStart(-1);
            }
        }

        private boolean tokenInComment(int pos) {
            boolean result = false;
            if (textArea.fSyntaxHighlightingOn) {
                // fSyntaxHighlightingOn being true implies fHighlighter is non-null, since
                // setFileType reruns updateSyntaxHighlightingOn whenever it replaces the
                // highlighter. The style is read at pos - 1, the character left of the caret,
                // except at position 0.
                result = ((MWTextComponent) textArea).getModel().getStyleAt(pos > 0 ? pos - 1 : pos).equals(textArea.fHighlighter.getStyle(2));
            } else if (textArea.fFileType.equals(SyntaxTextArea.M_FILE_TYPE)) {
                // No good way to do this... Search back for a % and we should be ok
                MWTextModel m = ((MWTextComponent) textArea).getModel();
                int ln = m.lineFromPos(pos);
                int lineStart = m.getLineStart(ln);
                int lineEnd = m.getLineEndNoEOL(ln);

                // Without highlighting, only the first '%' on the line is considered, and pos
                // counts as commented when that '%' lies before it. Example: in "y = 2 % f(x", a
                // position after the '(' is commented.
                for (int i = lineStart; i < lineEnd; i++) {
                    if (m.charAt(i) == '%') {
                        result = i < pos ? true : false;
                        break;
                    }
                }
            }
            return result;
        }

        private boolean tokenInString(int pos) {
            boolean result = false;
            if (textArea.fSyntaxHighlightingOn) {
                // Unlike tokenInComment, this reads the style at pos itself. Without highlighting
                // both branches give false, so strings are then never detected.
                result = ((MWTextComponent) textArea).getModel().getStyleAt(pos).equals(textArea.fHighlighter.getStyle(3));
            } else if (textArea.fFileType.equals(SyntaxTextArea.M_FILE_TYPE)) {
                result = false;
            }
            return result;
        }

        private boolean tokenInCommentString(int pos) {
            MWTextModel m = ((MWTextComponent) textArea).getModel();
            int ln = m.lineFromPos(pos);
            int lineStart = m.getLineStart(ln);

            int firstQuote = 0;
            // Each quote toggles firstQuote between 0 and its position, so it ends non-zero when
            // an odd number of quotes precede pos on the line. Example: "% it's (" has one quote
            // and gives true; "% 'a' (" has two and gives false.
            for (int i = lineStart; i < pos; i++) {
                if (m.charAt(i) == '\'') {
                    firstQuote = firstQuote == 0 ? i : 0;
                }
            }

            if (firstQuote == 0) {
                return false;
            } else {
                return true;
            }
        }

        /**
         * Returns a bound for the delimiter scans. With fwd true, which the backward scan uses, it
         * is one past the first '%' on the line, or one past an unclosed quote after that '%'.
         * With no '%' on the line, pos comes back unchanged. Example: line "x % a(b)" starting at
         * 0 with pos 8 gives 3.
         */
        private int findCommentLimit(int pos, boolean fwd) {
            MWTextModel m = ((MWTextComponent) textArea).getModel();

            int ln = m.lineFromPos(pos);
            int lineStart = m.getLineStart(ln);
            int lineEnd = m.getLineEndNoEOL(ln);
            int limit;
            if (fwd) {
                for (int i = lineStart; i < lineEnd; i++) {
                    if (m.charAt(i) == '%') {
                        int firstQuote = 0;
                        limit = i;
                        for (int j = i; j < pos; j++) {
                            if (m.charAt(j) == '\'') {
                                firstQuote = firstQuote == 0 ? j : 0;
                            }
                        }
                        if (firstQuote > 0) {
                            limit = firstQuote;
                        } else {
                            limit = i;
                        }

                        pos = limit + 1;
                        break;
                    }
                }
            } else {
                int firstQuote = 0;
                // With fwd false, quotes are toggled right to left from the line end down to pos +
                // 1, stopping at a '%'. An odd count yields the position of the quote nearest pos;
                // otherwise the line end is returned.
                for (int i = lineEnd - 1; i > pos; i--) {
                    if (m.charAt(i) == '\'') {
                        firstQuote = firstQuote == 0 ? i : 0;
                    } else if (m.charAt(i) == '%') {
                        break;
                    }
                }
                if (firstQuote > 0) {
                    limit = firstQuote;
                    pos = limit;
                } else {
                    limit = lineEnd;
                    pos = limit;
                }
            }
            return pos;
        }

        private int findStringLimit(int pos, boolean fwd) {
            int limit;
            if (textArea.fSyntaxHighlightingOn) {
                Range r = ((MWTextComponent) textArea).getModel().getStyleRangeAt(pos);
                // Uses the bounds of the style run at pos: its start when fwd is true, otherwise
                // its last character. Without highlighting, pos comes back unchanged.
                limit = fwd ? r.getStart() : r.getEnd() - 1;
                pos = limit;
            }
            return pos;
        }

        private void kissStartToken(char bch, char ech, boolean isArrowKey) {
            MWTextModel m = ((MWTextComponent) textArea).getModel();
            MWTextView v = ((MWTextComponent) textArea).getView();

            int p = v.getSel().getMin();

            boolean arrowKey = isArrowKey;
            // nextWord records where the start delimiter sat: 0 in plain code, 1 in a string or a
            // quoted part of a comment, 2 in a comment outside quotes.
            int nextWord = 0;
            int lim = 0;

            if (tokenInString(p)) {
                if (isArrowKey && (textArea.fDelimiterOptions & SyntaxTextArea.SKIP_ARROWKEY_IN_STRINGS) != 0) {
                    return;
                } else if (!isArrowKey && (textArea.fDelimiterOptions & SyntaxTextArea.SKIP_KEYTYPED_IN_STRINGS) != 0) {
                    return;
                }
                //If in a string we will just look backward to matching paran
                nextWord = 1;
                lim = findStringLimit(p, true);
            } else if (tokenInComment(p)) {
                if (isArrowKey && (textArea.fDelimiterOptions & SyntaxTextArea.SKIP_ARROWKEY_IN_COMMENTS) != 0) {
                    return;
                } else if (!isArrowKey && (textArea.fDelimiterOptions & SyntaxTextArea.SKIP_KEYTYPED_IN_COMMENTS) != 0) {
                    return;
                }
                //If in a comment we will just look backward to matching paran
                nextWord = tokenInCommentString(p) ? 1 : 2;
                lim = findCommentLimit(p, true);
            } else {
                lim = textArea.getMinBalancePos(p);
            }

            // initial level is 1
            int scope = 1;

            int i;
            // The delimiter just typed or stepped over sits at p - 1, so the backward scan starts
            // one before it, with scope 1 counting that delimiter.
            for (i = p - 2; i >= 0; i--) {
                // A delimiter counts when it is in plain code, or anywhere when the start sat in a
                // string (nextWord 1), or outside quotes when the start sat in a comment (nextWord
                // 2).
                if (m.charAt(i) == ech && (!tokenInComment(i) && !tokenInString(i) || nextWord == 1 || nextWord == 2 && !tokenInCommentString(i))) {
                    scope++;
                }
                if (m.charAt(i) == bch && (!tokenInComment(i) && !tokenInString(i) || nextWord == 1 || nextWord == 2 && !tokenInCommentString(i))) {
                    scope--;
                }

                if (scope != 0) {
                    // Setting i to 0 lets the loop's decrement take it to -1, which sends control
                    // into the no-match handling below.
                    if (i < lim) {
                        i = 0; // Bail out early
                    }
                } else {
                    // Decide whether to mark the match with a style or by selecting it
                    boolean wasArrowKey = arrowKey;
                    // From here on, arrowKey means "mark with a style" rather than "select the
                    // match". For typed keys it is true when either the keyed highlight flag or
                    // the keyed underscore flag is set. For arrow keys it is true unless
                    // BALANCE_ON_ARROWKEY_MATCH is set. The original key kind is kept in
                    // wasArrowKey.
                    arrowKey = !arrowKey ? ((textArea.fDelimiterOptions & SyntaxTextArea.HIGHLIGHT_ON_KEYTYPED_MATCH) != 0 || (textArea.fDelimiterOptions & SyntaxTextArea.UNDERSCORE_ON_KEYTYPED_MATCH) != 0) : (textArea.fDelimiterOptions & SyntaxTextArea.BALANCE_ON_ARROWKEY_MATCH) == 0;

                    // Styled matches are only shown on fully visible lines
                    if (!arrowKey || (m.lineFromPos(i) >= v.getTopLine() && m.lineFromPos(i) <= v.getBottomCompleteLine())) {
                        if (arrowKey) {
                            int style;
                            if (wasArrowKey) {
                                style = (textArea.fDelimiterOptions & SyntaxTextArea.HIGHLIGHT_ON_ARROWKEY_MATCH) != 0 ? textArea.fHighlightStyle : 8;
                            } else {
                                style = (textArea.fDelimiterOptions & SyntaxTextArea.HIGHLIGHT_ON_KEYTYPED_MATCH) != 0 ? textArea.fHighlightStyle : 8;
                            }

                            doActionKeyHilite(i, p - 1, style);
                        } else {
                            v.setSelectionNotification(false);
                            v.setSel(i, i + 1);
                        }

                        // After the reassignment, true holds styled marks for 1000 ms and false
                        // flashes the selected match for 250 ms. A styled match outside the
                        // visible lines shows nothing and starts no timer.
                        startTimer(arrowKey);

                        if (arrowKey) {
                            textArea.fOldStyleRange1.setValues(i, i + 1);
                            textArea.fOldStyleRange2.setValues(p - 1, p);
                        } else {
                            // Only the caret is kept, and the cleanup restores it as an empty
                            // selection at p.
                            textArea.fOldSelection.setValues(p, p);
                        }
                    }
                    break;
                }
            }
            // No match at all
            if (i < 0) {
                // arrowKey still holds the caller's value here, because it is only reassigned on a
                // match.
                boolean action;
                if (arrowKey) {
                    action = (textArea.fDelimiterOptions & SyntaxTextArea.BEEP_ON_ARROWKEY_ERROR) == 0 ? false : true;
                } else {
                    // A typed closer with no opener beeps only when neither
                    // STRIKETHRU_ON_KEYTYPED_ERROR nor IGNORE_KEYTYPED_ERROR is set. With the
                    // default options it is marked with style 4 instead.
                    action = (textArea.fDelimiterOptions & (SyntaxTextArea.STRIKETHRU_ON_KEYTYPED_ERROR | SyntaxTextArea.IGNORE_KEYTYPED_ERROR)) != 0 ? false : true;
                }

                if (action) {
                    v.beep();
                    return;
                }

                action = !arrowKey ? ((textArea.fDelimiterOptions & SyntaxTextArea.STRIKETHRU_ON_KEYTYPED_ERROR) != 0)
                        : (textArea.fDelimiterOptions & SyntaxTextArea.IGNORE_ARROWKEY_ERROR) == 0;

                if (action) {
                    textArea.fOldStyleRange1.setValues(p - 1, p);
                    // The -1 leaves the second slot empty, so the cleanup sees an unset range 2
                    // and clears with -5.
                    doActionKeyHilite(p - 1, -1, 4);
                    // action is true here, so the error mark is held for 1000 ms.
                    startTimer(action);
                    return;
                }
            }
        }

        private void kissCloseToken(char bch, char ech, boolean isArrowKey) {
            MWTextModel m = ((MWTextComponent) textArea).getModel();
            MWTextView v = ((MWTextComponent) textArea).getView();
            // For empty text maxP is -1 and the scan below does not run.
            int maxP = m.length() - 1;
            int p = v.getSel().getMin();

            boolean arrowKey = isArrowKey;

            int lim = 0;
            int nextWord = 0;

            // For an opener the character tested is the one at p - 1, the opener itself, except at
            // the start of the document.
            if (tokenInString(p > 0 ? p - 1 : p)) {
                if (isArrowKey && (textArea.fDelimiterOptions & SyntaxTextArea.SKIP_ARROWKEY_IN_STRINGS) != 0) {
                    return;
                } else if (!isArrowKey && (textArea.fDelimiterOptions & SyntaxTextArea.SKIP_KEYTYPED_IN_STRINGS) != 0) {
                    return;
                }
                //If in a string we will just look forward for next terminating char
                nextWord = 1;
                lim = findStringLimit(p, false);
            } else if (tokenInComment(p)) {
                if (isArrowKey && (textArea.fDelimiterOptions & SyntaxTextArea.SKIP_ARROWKEY_IN_COMMENTS) != 0) {
                    return;
                } else if (!isArrowKey && (textArea.fDelimiterOptions & SyntaxTextArea.SKIP_KEYTYPED_IN_COMMENTS) != 0) {
                    return;
                }

                nextWord = tokenInCommentString(p > 0 ? p - 1 : p) ? 1 : 2;
                //If in a comment we will just look forward for next terminating char
                lim = findCommentLimit(p > 0 ? p - 1 : p, false);
            } else {
                lim = textArea.getMaxBalancePos(p);
            }

            // initial level is 1
            int scope = 1;

            int i;
            // The opener sits at p - 1, so the scan starts at p with scope 1.
            for (i = p; i <= maxP; i++) {
                if (m.charAt(i) == bch && (!tokenInComment(i) && !tokenInString(i) || nextWord == 1 || nextWord == 2 && !tokenInCommentString(i))) {
                    scope++;
                } else if (m.charAt(i) == ech && (!tokenInComment(i) && !tokenInString(i) || nextWord == 1 || nextWord == 2 && !tokenInCommentString(i))) {
                    scope--;
                }

                if (scope != 0) {
                    if (i == lim) {
                        // Setting i to maxP lets the increment push it past maxP, which the
                        // no-match check reads as failure. Only landing exactly on lim triggers
                        // this.
                        i = maxP; // Bail out early
                    }
                } else {
                    // Decide whether to mark the match with a style or by selecting it
                    boolean wasArrowKey = arrowKey;
                    arrowKey = !arrowKey ? ((textArea.fDelimiterOptions & SyntaxTextArea.HIGHLIGHT_ON_KEYTYPED_MATCH) != 0 || (textArea.fDelimiterOptions & SyntaxTextArea.UNDERSCORE_ON_KEYTYPED_MATCH) != 0) : (textArea.fDelimiterOptions & SyntaxTextArea.BALANCE_ON_ARROWKEY_MATCH) == 0;

                    // Styled matches are only shown on fully visible lines
                    if (!arrowKey || (m.lineFromPos(i) >= v.getTopLine() && m.lineFromPos(i) <= v.getBottomCompleteLine())) {
                        if (arrowKey) {
                            int style;
                            if (wasArrowKey) {
                                style = (textArea.fDelimiterOptions & SyntaxTextArea.HIGHLIGHT_ON_ARROWKEY_MATCH) != 0 ? textArea.fHighlightStyle : 8;
                            } else {
                                style = (textArea.fDelimiterOptions & SyntaxTextArea.HIGHLIGHT_ON_KEYTYPED_MATCH) != 0 ? textArea.fHighlightStyle : 8;
                            }
                            doActionKeyHilite(i, p - 1, style);
                        } else {
                            v.setSelectionNotification(false);
                            v.setSel(i, i + 1);
                        }

                        startTimer(arrowKey);

                        // Lock in the amount
                        if (arrowKey) {
                            textArea.fOldStyleRange1.setValues(i, i + 1);
                            // These ranges let the cleanup undo exactly the two characters styled
                            // above.
                            textArea.fOldStyleRange2.setValues(p - 1, p);
                        } else {
                            textArea.fOldSelection.setValues(p, p);
                        }
                    }
                    break;
                }
            }
            // Only arrow-key moves report a missing closer; a typed opener with no closer gets no
            // beep or mark. A beep takes precedence over ignore, and with neither flag set the
            // opener gets style 4.
            if (i > maxP && arrowKey) {
                // no match
                if ((textArea.fDelimiterOptions & SyntaxTextArea.BEEP_ON_ARROWKEY_ERROR) != 0) {
                    v.beep();
                    return;
                } else if ((textArea.fDelimiterOptions & SyntaxTextArea.IGNORE_ARROWKEY_ERROR) != 0) {
                    // IGONORE
                } else {
                    // Underline
                    textArea.fOldStyleRange1.setValues(p - 1, p);
                    doActionKeyHilite(p - 1, -1, 4);
                    startTimer(arrowKey);
                }
            }
        }

        private void startTimer(boolean isImmediate) {
            if (sTimer == null) {
                sTimer = textArea.new TimerGuy();
            }
            ((TimerGuy) sTimer).setTimerGuyDelay(isImmediate);
            ((TimerGuy) sTimer).setActionListener(this);
            ((TimerGuy) sTimer).start();
        }

        private void doActionKeyHilite(int p1, int p2, int fStyle) {
            MWTextModel m = ((MWTextComponent) textArea).getModel();

            // A negative position means no character; error marks pass -1 for the second slot.
            if (p1 >= 0) {
                MWStyle s = m.getStyleAt(p1);
                int lowerByte = s.getStyle();
                MWStyle newStyle;
                // fHighlightStyle doubles as a marker. A value equal to it replaces the colors and
                // saves the old ones, and its complement restores them. Any other positive value
                // is ORed into the style bits and any negative one is ANDed as a mask. Example: 8
                // sets bit 8 and -9 clears it again.
                if (fStyle == textArea.fHighlightStyle) {
                    fIsHighlight = true;
                    fOldStyleFgColor1 = s.getForeground();
                    fOldStyleBkColor1 = s.getBackground();
                    newStyle = new MWStyle(Decorations.getColor(5, true),
                                           Decorations.getColor(4, true),
                                           lowerByte);
                } else if (fStyle == ~textArea.fHighlightStyle) {
                    newStyle = new MWStyle(fOldStyleFgColor1, fOldStyleBkColor1, lowerByte);
                } else {
                    if (fStyle < 0) {
                        lowerByte &= fStyle;
                    } else {
                        lowerByte |= fStyle;
                    }
                    newStyle = new MWStyle(s.getForeground(), s.getBackground(), lowerByte);
                }
                m.setStyle(p1, p1 + 1, newStyle);
            }
            if (p2 >= 0) {
                MWStyle s = m.getStyleAt(p2);
                int lowerByte = s.getStyle();
                MWStyle newStyle;
                if (fStyle == textArea.fHighlightStyle) {
                    fIsHighlight = true;
                    fOldStyleBkColor2 = s.getBackground();
                    fOldStyleFgColor2 = s.getForeground();
                    newStyle = new MWStyle(Decorations.getColor(5, true),
                                           Decorations.getColor(4, true),
                                           lowerByte);
                } else if (fStyle == ~textArea.fHighlightStyle) {
                    newStyle = new MWStyle(fOldStyleFgColor2, fOldStyleBkColor2, lowerByte);
                } else {
                    if (fStyle < 0) {
                        lowerByte &= fStyle;
                    } else {
                        lowerByte |= fStyle;
                    }
                    newStyle = new MWStyle(s.getForeground(), s.getBackground(), lowerByte);
                }
                m.setStyle(p2, p2 + 1, newStyle);
            }
        }
    }


    /**
     * Passes arrow key events that were not consumed to the key listener
     * for delimiter matching.
     */
    class ActionKeyOverride implements ActionListener {
        public void actionPerformed(ActionEvent e) {
            // Only key events the view did not consume reach the matcher.
            KeyEvent ke = (KeyEvent) e.getSource();
            // If the naitive kb listener didn't handle it
            if (!ke.isConsumed()) {
                ((KissyKeyListener) fKeyFilter).handleActionKeys(ke);
            }
        }
    }

    /**
     * Clears any pending match marks immediately.
     */
    public void cancelBalance() {
        ((KissyKeyListener) fKeyFilter).actionPerformed(null);
    }

    public void doBalance() {
        // Figure out what we are on top of, do a full backward
        // and forward search
        MWTextView v = getView();
        MWTextModel m = getModel();
        int selStart = v.getSelStart();
        int selEnd = v.getSelEnd();
        // The swap handles a selection made backwards.
        if (selEnd < selStart) {
            int tmp = selStart;
            selStart = selEnd;
            selEnd = tmp;
        }

        int i;
        int len = m.length();
        int parZ = 0;
        int bracZ = 0;
        int braceZ = 0;
        char jc = ' ';
        char j2c = ' ';

        // Each delimiter kind is counted separately from the selection start. The first count to
        // go negative marks an enclosing closer, and its kind picks the opener to seek. Example:
        // in "f(a[1], b)" with the caret at 3, "[1]" nets to zero and the ')' at 9 drives the
        // paren count to -1.
        for (i = selStart; i < len; i++) {
            jc = m.charAt(i);
            if (jc == ')') {
                parZ--;
            } else if (jc == ']') {
                bracZ--;
            } else if (jc == '}') {
                braceZ--;
            } else if (jc == '(') {
                parZ++;
            } else if (jc == '[') {
                bracZ++;
            } else if (jc == '{') {
                braceZ++;
            }

            if (parZ < 0) {
                j2c = '(';
                break;
            } else if (bracZ < 0) {
                j2c = '[';
                break;
            } else if (braceZ < 0) {
                j2c = '{';
                break;
            }
        }
        // Beeps when no enclosing closer follows the selection start.
        if (i >= len) {
            v.beep();
            return;
        }

        int p2 = i;

        // Now search back for it
        int scope = 1;
        // The backward scan counts only that one pair, starting just before the closer; in the
        // example it stops at the '(' at 1.
        for (i = p2 - 1; i >= 0; i--) {
            if (m.charAt(i) == jc) {
                scope++;
            } else if (m.charAt(i) == j2c) {
                scope--;
            }

            if (scope == 0) {
                break;
            }
        }

        if (i < 0) {
            v.beep();
            return;
        }

        // The selection covers the text between the pair, excluding both delimiters: (2, 9) gives
        // "a[1], b".
        int p1 = i + 1;
        v.setSel(p1, p2);
    }
    
    /**
     * Returns the maximum position to search when balancing a delimiter.
     * This is the end of the earliest of: the line 50 lines beyond the line
     * of the specified position, the last line of the text and the last
     * fully visible line.
     */
    public int getMaxBalancePos(int pos) {
        MWTextModel m = getModel();
        int ln = m.lineFromPos(pos);
        // Example: with the caret on line 10, the last complete visible line at 40 and 500 lines
        // of text, the result is the end of line 40. The search never runs past the last complete
        // visible line.
        ln = Math.min(Math.min(m.lineFromPos(m.length()), getView().getBottomCompleteLine()), ln + 50);
        return m.getLineEndNoEOL(ln);
    }

    /**
     * Returns the minimum position to search when balancing a delimiter.
     * This is the start of the earlier of: the line 50 lines before the line
     * of the specified position (but not before line 0) and the top line
     * of the view.
     */
    public int getMinBalancePos(int pos) {
        MWTextModel m = getModel();
        int ln = m.lineFromPos(pos);
        ln = Math.max(0, ln - 50);
        // Example: caret on line 120 with top line 100 gives line 70; caret on line 30 with top
        // line 10 gives line 0. The start is never later than the view's top line.
        ln = Math.min(ln, getView().getTopLine());
        return m.getLineStart(ln);
    }

    /**
     * A simple test harness for the syntax text area widget.
     */
    public static void main(String[] args) {
        new Test();
    }

    private static class Test extends Frame {
        static class TestWindowEventHandler extends WindowAdapter {
            private Test frame;

            TestWindowEventHandler(Test f) {
                super();
                frame = f;
            }

            public void windowClosed(WindowEvent we) {
                System.exit(0);
            }

            public void windowClosing(WindowEvent we) {
                // dispose leads to windowClosed, which exits the VM.
                frame.dispose();
            }

            public void windowActivated(WindowEvent we) {
                // need to set focus on the syntax text widget.
                ((Test) frame).fPanel.requestFocus();
                ((Test) frame).fComponent.requestFocus();
            }
        }

        static class TestPanel extends Panel {
            private Test frame;

            TestPanel(Test f) {
                super();
                frame = f;
                setBackground(Decorations.getColor(0));
            }

            /**
            * Prevents the underlying widget from erasing the bounds.
            */
            public void update(Graphics g) {
                paint(g);
            }
        }

        public Test() {
            super("SyntaxText Example");
            fPanel.setLayout(new BorderLayout());
            add(fPanel, BorderLayout.CENTER);
            SyntaxTextArea syntaxText = new SyntaxTextArea();

            // Use M-code highlighting and indenting
            syntaxText.setFileType(SyntaxTextArea.M_FILE_TYPE);
            syntaxText.setFont(new Font("Courier", Font.PLAIN, 12));
            syntaxText.setGutterWidth(10);
            fComponent = syntaxText;
            fPanel.add(fComponent, BorderLayout.CENTER);

            // Add a window listener for close and activate events.
            addWindowListener(new TestWindowEventHandler(this));

            // Size and show the window.
            setSize(500, 500);
            setVisible(true);
        }
        /**
         * Field initializers run before the constructor body, so fPanel exists when the
         * constructor lays it out even though it is declared last.
         */
        private Panel fPanel = new TestPanel(this);
        private Component fComponent;
    }
}
