/*
 * Recursive-descent parser driven by one cursor, fPos, into fCode: parseExpr reads atoms in turn,
 * parseScripts attaches any ^ and _ that follow each atom, and parseAtom and parseCommand build
 * leaf and command nodes, calling parseArg for their arguments. Each method consumes what it reads
 * and leaves fPos at the next unread character, so the order of calls decides which argument is
 * which. Command names are looked up in tables built once by the static block.
 */
package com.mathworks.mwt.latex.nodes;

import java.util.Hashtable;

/**
 * Parses TeX code into a tree of Nodes, sized for a font size and laid out from (0, 0).
 * <p>
 * Understood: letters, numbers and other characters; groups in braces; superscripts and
 * subscripts (^ and _); and these commands (each written after a backslash): frac{a}{b};
 * sqrt[n]{x}; sum, prod and coprod with limits; int and oint with limits; lim with a subscript;
 * underline, overline and widehat; the accents hat, tilde, dot, ddot and vec;
 * fontcolor{name}{...} and fontsize{points}{...}; Greek letters, function names (sin, log, ...),
 * common symbols (infty, leq, ...), escaped characters ({, %, ...) and spaces. Anything else
 * throws an IllegalArgumentException.
 */
public class TexParser {
    // Terminal styles, as Terminal numbers them.
    private static final int LETTER = 0;
    private static final int NUMBER = 1;
    private static final int GREEK = 2;
    private static final int CMSY = 3;
    private static final int TRIG = 4;
    private static final int SPECIAL = 11;

    /**
     * Command name to the Unicode character drawn for it; filled once by the static block and only
     * read afterwards.
     */
    private static final Hashtable sGreek = new Hashtable();
    private static final Hashtable sSymbols = new Hashtable();
    private static final String[] FUNCTIONS = {
        "sin", "cos", "tan", "cot", "sec", "csc", "arcsin", "arccos", "arctan", "sinh", "cosh",
        "tanh", "coth", "log", "ln", "lg", "exp", "det", "max", "min", "sup", "inf", "arg", "deg",
        "dim", "gcd", "hom", "ker", "Pr"
    };
    /**
     * After a backslash, any one of these characters makes a space node.
     */
    private static final String SPACES = ",;: !";
    /**
     * After a backslash, any one of these characters is drawn as itself in the SPECIAL style.
     */
    private static final String ESCAPED = "{}_^\\%$&#";

    static {
        String[] greek = {
            "alpha", "\u03b1", "beta", "\u03b2", "gamma", "\u03b3", "delta", "\u03b4",
            "epsilon", "\u03b5", "varepsilon", "\u03b5", "zeta", "\u03b6", "eta", "\u03b7",
            "theta", "\u03b8", "vartheta", "\u03d1", "iota", "\u03b9", "kappa", "\u03ba",
            "lambda", "\u03bb", "mu", "\u03bc", "nu", "\u03bd", "xi", "\u03be", "pi", "\u03c0",
            "varpi", "\u03d6", "rho", "\u03c1", "varrho", "\u03f1", "sigma", "\u03c3",
            "varsigma", "\u03c2", "tau", "\u03c4", "upsilon", "\u03c5", "phi", "\u03c6",
            "varphi", "\u03d5", "chi", "\u03c7", "psi", "\u03c8", "omega", "\u03c9",
            "Gamma", "\u0393", "Delta", "\u0394", "Theta", "\u0398", "Lambda", "\u039b",
            "Xi", "\u039e", "Pi", "\u03a0", "Sigma", "\u03a3", "Upsilon", "\u03a5",
            "Phi", "\u03a6", "Psi", "\u03a8", "Omega", "\u03a9"
        };
        // The array alternates name and glyph, so it is read two entries at a time.
        for (int i = 0; i < greek.length; i += 2)
            sGreek.put(greek[i], greek[i + 1]);
        String[] symbols = {
            "infty", "\u221e", "pm", "\u00b1", "mp", "\u2213", "times", "\u00d7",
            "div", "\u00f7", "cdot", "\u00b7", "leq", "\u2264", "geq", "\u2265",
            "neq", "\u2260", "approx", "\u2248", "equiv", "\u2261", "sim", "\u223c",
            "propto", "\u221d", "partial", "\u2202", "nabla", "\u2207", "in", "\u2208",
            "forall", "\u2200", "exists", "\u2203", "cup", "\u222a", "cap", "\u2229",
            "subset", "\u2282", "supset", "\u2283", "circ", "\u2218", "bullet", "\u2022",
            "ldots", "\u2026", "prime", "\u2032", "angle", "\u2220", "perp", "\u22a5",
            "rightarrow", "\u2192", "leftarrow", "\u2190", "uparrow", "\u2191",
            "downarrow", "\u2193", "leftrightarrow", "\u2194", "Rightarrow", "\u21d2",
            "Leftarrow", "\u21d0", "Leftrightarrow", "\u21d4", "langle", "\u2329",
            "rangle", "\u232a", "neg", "\u00ac", "wedge", "\u2227", "vee", "\u2228"
        };
        for (int i = 0; i < symbols.length; i += 2)
            sSymbols.put(symbols[i], symbols[i + 1]);
    }

    private String fCode;
    private int fSize;
    /**
     * Index of the next unread character, shared by every parse method.
     */
    private int fPos;

    public TexParser(String code, int size) {
        fCode = code;
        fSize = size;
    }

    /**
     * Returns the root of the parsed tree, sized and laid out.
     */
    public Node parse() {
        Node root = parseAll();
        root.setSize(fSize);
        root.setPosition(0, 0);
        return root;
    }

    private Node parseAll() {
        if (fCode == null)
            throw new IllegalArgumentException("No TeX code to parse");
        // Reset so that each parse starts from the beginning of the code.
        fPos = 0;
        // At top level a stray '}' throws inside parseExpr, so this reads the whole code.
        Node root = parseExpr(false);
        if (fPos < fCode.length())
            throw error("Unmatched '}'");
        return root;
    }

    private IllegalArgumentException error(String message) {
        // Example: "{ab" fails with Missing '}' at 3, since the group reads a and b and then
        // reaches the end.
        return new IllegalArgumentException(message + " at " + fPos + " in \"" + fCode + "\"");
    }

    private boolean atEnd() {
        return fPos >= fCode.length();
    }

    private char peek() {
        // Callers check atEnd first; charAt past the end throws StringIndexOutOfBoundsException.
        return fCode.charAt(fPos);
    }

    /**
     * A sequence of atoms, up to the end of the code or to the '}' that closes the group.
     */
    private Node parseExpr(boolean inGroup) {
        Node result = null;
        while (!atEnd()) {
            if (peek() == '}') {
                if (!inGroup)
                    throw error("Unmatched '}'");
                break;
            }
            Node atom = parseScripts(parseAtom(false));
            // Atoms chain to the left: "abc" becomes ExprNode(ExprNode(a, b), c). A closing '}' is
            // left unread for the caller's expect.
            result = (result == null) ? atom : new ExprNode(result, atom);
        }
        // Empty code or an empty group "{}" gives Node.Empty rather than null.
        return (result == null) ? Node.Empty : result;
    }

    /**
     * Wraps base in a Supersubscript when a ^ or _ follows it.
     */
    private Node parseScripts(Node base) {
        Node sup = Node.Empty, sub = Node.Empty;
        boolean found = false;
        // Either order works, and a later script of the same kind replaces the earlier: x_1^2
        // gives sup 2 and sub 1, while x^a^b keeps only b.
        while (!atEnd() && (peek() == '^' || peek() == '_')) {
            char c = peek();
            fPos++;
            if (c == '^')
                sup = parseArg();
            else
                sub = parseArg();
            found = true;
        }
        return found ? new Supersubscript(base, sup, sub) : base;
    }

    /**
     * A group in braces, or else a single atom (one character of a number).
     */
    private Node parseArg() {
        if (atEnd())
            throw error("Missing argument");
        if (peek() == '{') {
            fPos++;
            Node n = parseExpr(true);
            expect('}');
            return n;
        }
        // Without braces only one atom is taken, digits one at a time: x^10 makes 1 the
        // superscript and 0 the next atom.
        return parseAtom(true);
    }

    private void expect(char c) {
        if (atEnd() || peek() != c)
            throw error("Missing '" + c + "'");
        fPos++;
    }

    /**
     * The text of a group in braces, unparsed.
     */
    private String parseRawArg() {
        expect('{');
        // No nesting: the text runs to the first '}', so fontcolor{red}{x} yields red.
        int end = fCode.indexOf('}', fPos);
        if (end < 0)
            throw error("Missing '}'");
        String s = fCode.substring(fPos, end);
        fPos = end + 1;
        return s;
    }

    private Node parseAtom(boolean single) {
        char c = peek();
        if (c == '{') {
            fPos++;
            Node n = parseExpr(true);
            expect('}');
            return n;
        }
        // A script sign where an atom is expected is left unread and gives an empty base, so "^2"
        // becomes a superscript on nothing.
        if (c == '^' || c == '_')
            return Node.Empty;
        if (c == '\\')
            return parseCommand();
        fPos++;
        if (c == ' ')
            return new SpaceNode();
        String s = String.valueOf(c);
        if (Character.isLetter(c))
            return new Terminal(s, LETTER, true, false, s);
        // Outside script arguments a number runs over digits and dots, so 3.14 is one terminal.
        if (Character.isDigit(c) && !single) {
            int start = fPos - 1;
            while (!atEnd() && (Character.isDigit(peek()) || peek() == '.'))
                fPos++;
            s = fCode.substring(start, fPos);
        }
        // Non-letter characters such as + or = also take the NUMBER style.
        return new Terminal(s, NUMBER, true, false, s);
    }

    private Node parseCommand() {
        fPos++;
        if (atEnd())
            throw error("Missing command name");
        int start = fPos;
        // A name is a run of letters or a single non-letter: \alpha2 reads alpha, \{ reads {, and
        // \sinx reads sinx, which is unknown and throws.
        if (Character.isLetter(peek())) {
            while (!atEnd() && Character.isLetter(peek()))
                fPos++;
        }
        else {
            fPos++;
        }
        String name = fCode.substring(start, fPos);
        char c = name.charAt(0);

        if (name.length() == 1 && ESCAPED.indexOf(c) >= 0)
            return new Terminal(name, SPECIAL, true, false, name);
        if (name.length() == 1 && SPACES.indexOf(c) >= 0)
            return new SpaceNode();
        // Both names produce the same thing, two space nodes.
        if (name.equals("quad") || name.equals("qquad"))
            return new ExprNode(new SpaceNode(), new SpaceNode());
        if (name.equals("frac")) {
            // The numerator is consumed first, then the denominator.
            Node num = parseArg();
            return new FracNode(num, parseArg());
        }
        if (name.equals("sqrt")) {
            Node index = Node.Empty;
            // The index runs to the first ']' and is parsed by a separate parser of the same size,
            // so its errors report positions within the bracket text.
            if (!atEnd() && peek() == '[') {
                int end = fCode.indexOf(']', fPos);
                if (end < 0)
                    throw error("Missing ']'");
                index = new TexParser(fCode.substring(fPos + 1, end), fSize).parseAll();
                fPos = end + 1;
            }
            return new SqrtNode(index, parseArg());
        }
        if (name.equals("sum") || name.equals("prod") || name.equals("coprod")) {
            // parseLimits consumes every following ^ and _, so parseScripts finds none left after
            // these operators.
            Node[] limits = parseLimits();
            char symbol = name.equals("sum") ? 'P' : name.equals("prod") ? 'Q' : '`';
            return new SPNode(limits[0], limits[1], symbol);
        }
        if (name.equals("int") || name.equals("oint")) {
            Node[] limits = parseLimits();
            // IntNode takes the lower limit first, unlike SPNode.
            return new IntNode(limits[1], limits[0], name.equals("int") ? 'Z' : 'I');
        }
        if (name.equals("lim")) {
            Node sub = Node.Empty;
            // Only a subscript is read here; a following ^ is attached by parseScripts around the
            // whole limit node.
            if (!atEnd() && peek() == '_') {
                fPos++;
                sub = parseArg();
            }
            return new LimNode(sub);
        }
        if (name.equals("underline") || name.equals("overline"))
            return new LineNode(parseArg(), name);
        if (name.equals("widehat"))
            return new WideHatNode(parseArg());
        if (name.equals("hat"))
            return new AccentNode(parseArg(), '^', name);
        if (name.equals("tilde"))
            return new AccentNode(parseArg(), '~', name);
        if (name.equals("dot"))
            return new AccentNode(parseArg(), '_', name);
        if (name.equals("ddot"))
            return new AccentNode(parseArg(), '\u00c4', name);
        if (name.equals("vec"))
            return new AccentNode(parseArg(), '|', name);
        if (name.equals("fontcolor")) {
            String color = parseRawArg();
            // The color name stays raw text; the body after it is parsed.
            return new FontColorNode(color, parseArg());
        }
        if (name.equals("fontsize")) {
            String size = parseRawArg();
            // FontSizeNode takes the body first and the size text second, the reverse of
            // FontColorNode.
            return new FontSizeNode(parseArg(), size);
        }
        String glyph = (String) sGreek.get(name);
        if (glyph != null)
            return new Terminal(glyph, GREEK, Character.isUpperCase(c), false, name);
        glyph = (String) sSymbols.get(name);
        if (glyph != null)
            return new Terminal(glyph, CMSY, true, false, name);
        for (int i = 0; i < FUNCTIONS.length; i++)
            if (FUNCTIONS[i].equals(name))
                return new Terminal(name, TRIG, true, false, name);
        throw error("Unknown command \\" + name);
    }

    /**
     * The upper ([0]) and lower ([1]) limits that follow a big operator.
     */
    private Node[] parseLimits() {
        Node[] limits = { Node.Empty, Node.Empty };
        while (!atEnd() && (peek() == '^' || peek() == '_')) {
            // Later limits replace earlier ones of the same kind, and either order works:
            // sum_{i=1}^{n} and sum^{n}_{i=1} give the same limits.
            int which = (peek() == '^') ? 0 : 1;
            fPos++;
            limits[which] = parseArg();
        }
        return limits;
    }
}
