package com.mathworks.jmi;

/**
 * Line-by-line lexer of M code. A handle stands for the lexer state after a line: the depth of
 * open brackets, whether the line ended with a "..." continuation, and the depth of "%{ ... %}"
 * block comments. getStateHandle lexes one line starting from a given state. A handle is the
 * state itself and holds no resources, so dispose has nothing to release.
 */
public class MLexer
{
    private static final long BRACKET_MASK = 0x7fffffffL;
    private static final long CONTINUATION = 0x80000000L;
    private static final int BLOCK_SHIFT = 32;

    public static long getInitialHandle()
    {
        return 0L;
    }

    public static void dispose(long handle)
    {
    }

    public static boolean isEquivalent(long handle1, long handle2)
    {
        return handle1 == handle2;
    }

    /**
     * True when a line lexed from this state starts a new statement: no bracket is open, the
     * previous line did not continue, and no block comment is open.
     */
    public static boolean isStatementStart(long handle)
    {
        return handle == 0L;
    }

    public static long getStateHandle(char[] chars, int start, int length, long handle)
    {
        long brackets = handle & BRACKET_MASK;
        long block = handle >>> BLOCK_SHIFT;
        boolean continuation = false;
        int end = start + length;

        String trimmed = new String(chars, start, length).trim();
        if (trimmed.equals("%{")) {
            return ((block + 1) << BLOCK_SHIFT) | brackets;
        }
        if (block > 0) {
            if (trimmed.equals("%}"))
                block--;
            return (block << BLOCK_SHIFT) | brackets;
        }

        // A quote starts a string unless it follows a value (name, number, closing bracket,
        // another quote or a dot), in which case it is the transpose operator.
        boolean afterValue = false;
        int i = start;
        while (i < end) {
            char c = chars[i];
            if (c == '%') {
                break;
            }
            if (c == '.' && i + 2 < end && chars[i + 1] == '.' && chars[i + 2] == '.') {
                continuation = true;
                break;
            }
            if (c == '\'' && !afterValue) {
                // string literal; '' inside it is a quote
                i++;
                while (i < end) {
                    if (chars[i] == '\'') {
                        if (i + 1 < end && chars[i + 1] == '\'') {
                            i += 2;
                            continue;
                        }
                        break;
                    }
                    i++;
                }
                i++;
                afterValue = true;
                continue;
            }
            if (c == '(' || c == '[' || c == '{') {
                brackets++;
                afterValue = false;
            } else if (c == ')' || c == ']' || c == '}') {
                if (brackets > 0)
                    brackets--;
                afterValue = true;
            } else if (Character.isLetterOrDigit(c) || c == '_' || c == '\'' || c == '.') {
                afterValue = true;
            } else {
                afterValue = false;
            }
            i++;
        }
        return (block << BLOCK_SHIFT) | (continuation ? CONTINUATION : 0L) | brackets;
    }
}
