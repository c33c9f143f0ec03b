package com.mathworks.ide.widgets;

/**
 * The scanner of M code. Each call of <code>getNextToken</code> reads one token from the text
 * an MScannerState is set to and leaves its extent and type in that state. Tokens cover the text
 * without gaps (whitespace and line breaks are tokens too), so a highlighter can color every
 * character.
 * <P>
 * Token types (the numbers MHighlighter and MIndenter test):
 * <DL>
 * <DT>0</DT><DD>end of the text (an empty token)</DD>
 * <DT>1 - 32</DT><DD>operators and punctuation; 22/23 are <code>[ ]</code>, 24/25 are
 *     <code>( )</code>, 26/27 are <code>{ }</code></DD>
 * <DT>33</DT><DD>a system command: <code>!</code> at the start of a line, with the rest of the line</DD>
 * <DT>34</DT><DD>a name</DD>
 * <DT>35</DT><DD>a number</DD>
 * <DT>36</DT><DD>a string</DD>
 * <DT>37 - 52, 64</DT><DD>the keywords (see KEYWORDS)</DD>
 * <DT>53</DT><DD>a line break</DD>
 * <DT>54</DT><DD>spaces and tabs</DD>
 * <DT>55</DT><DD>a comment, from <code>%</code> to the end of the line</DD>
 * <DT>56</DT><DD>the continuation <code>...</code></DD>
 * <DT>57</DT><DD><code>@</code></DD>
 * <DT>58</DT><DD>a character that M code does not use</DD>
 * <DT>60</DT><DD>a string with no closing quote</DD>
 * <DT>63</DT><DD>the text after a continuation, which is ignored like a comment</DD>
 * </DL>
 */
public class MScanner
{
    public static final int EOF = 0;
    public static final int LBRACKET = 22;
    public static final int RBRACKET = 23;
    public static final int LPAREN = 24;
    public static final int RPAREN = 25;
    public static final int LBRACE = 26;
    public static final int RBRACE = 27;
    public static final int TRANSPOSE = 11;
    public static final int DOT = 32;
    public static final int SYSTEM = 33;
    public static final int NAME = 34;
    public static final int NUMBER = 35;
    public static final int STRING = 36;
    public static final int NEWLINE = 53;
    public static final int WHITESPACE = 54;
    public static final int COMMENT = 55;
    public static final int CONTINUATION = 56;
    public static final int AT = 57;
    public static final int ILLEGAL = 58;
    public static final int UNTERMINATED_STRING = 60;
    public static final int CONTINUATION_TEXT = 63;

    private static final String[] KEYWORDS = {
        "break", "case", "else", "elseif", "end", "for", "function", "global", "if",
        "otherwise", "return", "switch", "while", "try", "catch", "continue", "persistent"
    };
    private static final int[] KEYWORD_TYPES = {
        37, 38, 39, 40, 41, 42, 43, 44, 45,
        46, 47, 48, 49, 50, 51, 52, 64
    };

    // Operators, longest first where one is the prefix of another.
    private static final String[] OPERATORS = {
        ".*", "./", ".\\", ".^", ".'", "==", "~=", "<=", ">=", "&&", "||",
        "+", "-", "*", "/", "\\", "^", "<", ">", "&", "|", "~", "[", "]", "(", ")", "{", "}",
        "=", ",", ";", ":", "."
    };
    private static final int[] OPERATOR_TYPES = {
        7, 8, 9, 10, 12, 13, 14, 16, 18, 19, 20,
        1, 2, 3, 4, 5, 6, 15, 17, 19, 20, 21, 22, 23, 24, 25, 26, 27,
        28, 29, 30, 31, 32
    };

    public MScanner()
    {
    }

    /**
     * @return true if <code>buf[start]</code> up to <code>buf[end]</code> (exclusive) is a keyword.
     */
    public static boolean isReservedWord(char[] buf, int start, int end)
    {
        return keywordType(buf, start, end) != -1;
    }

    private static int keywordType(char[] buf, int start, int end)
    {
        int len = end - start;
        for (int k = 0; k < KEYWORDS.length; k++) {
            String word = KEYWORDS[k];
            if (word.length() != len)
                continue;
            int i = 0;
            while (i < len && buf[start + i] == word.charAt(i))
                i++;
            if (i == len)
                return KEYWORD_TYPES[k];
        }
        return -1;
    }

    /**
     * Reads the token at the state's position; afterwards the state holds the token's start,
     * end and type and is positioned after it.
     */
    public static void getNextToken(MScannerState state)
    {
        char[] buf = state.getInputBuf();
        int pos = state.getInputPos();
        int eof = state.getEndOfFilePos();
        int prevType = state.getTokenType();
        int lastType = state.getLastNonWhiteTokenType();
        int type;
        int end;

        state.setTokenStart(pos);

        if (pos >= eof) {
            state.setTokenType(EOF);
            state.setTokenEnd(pos);
            state.setAtEndOfFile(true);
            return;
        }

        char c = buf[pos];
        if (c == '\n' || c == '\r') {
            end = pos + 1;
            if (c == '\r' && end < eof && buf[end] == '\n')
                end++;
            type = NEWLINE;
        }
        else if (prevType == CONTINUATION) {
            end = lineEnd(buf, pos, eof);
            type = CONTINUATION_TEXT;
        }
        else if (c == ' ' || c == '\t') {
            end = pos + 1;
            while (end < eof && (buf[end] == ' ' || buf[end] == '\t'))
                end++;
            type = WHITESPACE;
        }
        else if (c == '%') {
            end = lineEnd(buf, pos, eof);
            type = COMMENT;
        }
        else if (c == '!' && state.getLinePosition() == 0) {
            end = lineEnd(buf, pos, eof);
            type = SYSTEM;
        }
        else if (c == '.' && pos + 2 < eof && buf[pos + 1] == '.' && buf[pos + 2] == '.') {
            end = pos + 3;
            type = CONTINUATION;
        }
        else if (Character.isLetter(c)) {
            end = pos + 1;
            while (end < eof && (Character.isLetterOrDigit(buf[end]) || buf[end] == '_'))
                end++;
            type = keywordType(buf, pos, end);
            // A field name after a dot, and "end" used as an index, are plain names.
            if (type == -1 || lastType == DOT || (type == 41 && state.getParenDepth() > 0))
                type = NAME;
        }
        else if (Character.isDigit(c) || (c == '.' && pos + 1 < eof && Character.isDigit(buf[pos + 1]))) {
            end = scanNumber(buf, pos, eof);
            type = NUMBER;
        }
        else if (c == '\'' && !isTransposeContext(prevType, lastType, state.getParenDepth())) {
            end = pos + 1;
            type = UNTERMINATED_STRING;
            while (end < eof && buf[end] != '\n' && buf[end] != '\r') {
                if (buf[end] == '\'') {
                    if (end + 1 < eof && buf[end + 1] == '\'') {
                        end += 2;
                        continue;
                    }
                    end++;
                    type = STRING;
                    break;
                }
                end++;
            }
        }
        else if (c == '\'') {
            end = pos + 1;
            type = TRANSPOSE;
        }
        else if (c == '@') {
            end = pos + 1;
            type = AT;
        }
        else {
            type = ILLEGAL;
            end = pos + 1;
            for (int k = 0; k < OPERATORS.length; k++) {
                String op = OPERATORS[k];
                if (pos + op.length() <= eof && new String(buf, pos, op.length()).equals(op)) {
                    type = OPERATOR_TYPES[k];
                    end = pos + op.length();
                    break;
                }
            }
        }

        if (type == LBRACKET || type == LPAREN || type == LBRACE)
            state.setParenDepth(state.getParenDepth() + 1);
        else if ((type == RBRACKET || type == RPAREN || type == RBRACE) && state.getParenDepth() > 0)
            state.setParenDepth(state.getParenDepth() - 1);

        if (type == NEWLINE) {
            state.setLinePosition(0);
        }
        else if (type != WHITESPACE) {
            state.setLinePosition(state.getLinePosition() + 1);
            state.setLastNonWhiteTokenType(type);
        }

        state.setTokenType(type);
        state.setTokenEnd(end);
        state.setInputPos(end);
        state.setAtEndOfFile(end >= eof);
    }

    // A quote right after a value (name, number, closing bracket, transpose or dot) transposes
    // it; otherwise it starts a string. Inside brackets, a quote after a space starts a string.
    private static boolean isTransposeContext(int prevType, int lastType, int depth)
    {
        if (prevType == WHITESPACE && depth > 0)
            return false;
        switch (lastType) {
          case NAME:
          case NUMBER:
          case RPAREN:
          case RBRACKET:
          case RBRACE:
          case TRANSPOSE:
          case 12:
          case DOT:
          case STRING:
            return prevType != NEWLINE && prevType != EOF;
          case 41:
            return true;
          default:
            return false;
        }
    }

    private static int lineEnd(char[] buf, int pos, int eof)
    {
        while (pos < eof && buf[pos] != '\n' && buf[pos] != '\r')
            pos++;
        return pos;
    }

    private static int scanNumber(char[] buf, int pos, int eof)
    {
        int end = pos;
        while (end < eof && Character.isDigit(buf[end]))
            end++;
        // A dot belongs to the number unless it starts an element-wise operator (1.*x) or a
        // continuation (1...).
        if (end < eof && buf[end] == '.' &&
            !(end + 2 < eof && buf[end + 1] == '.' && buf[end + 2] == '.') &&
            !(end + 1 < eof && (buf[end + 1] == '*' || buf[end + 1] == '/' || buf[end + 1] == '\\'
                                || buf[end + 1] == '^' || buf[end + 1] == '\''))) {
            end++;
            while (end < eof && Character.isDigit(buf[end]))
                end++;
        }
        if (end < eof && (buf[end] == 'e' || buf[end] == 'E' || buf[end] == 'd' || buf[end] == 'D')) {
            int exp = end + 1;
            if (exp < eof && (buf[exp] == '+' || buf[exp] == '-'))
                exp++;
            if (exp < eof && Character.isDigit(buf[exp])) {
                end = exp;
                while (end < eof && Character.isDigit(buf[end]))
                    end++;
            }
        }
        if (end < eof && (buf[end] == 'i' || buf[end] == 'j'))
            end++;
        return end;
    }
}
