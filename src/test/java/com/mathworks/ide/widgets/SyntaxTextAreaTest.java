/*
 * Checks the text area's M-code colouring and smart indenting. Each test sets text and the file
 * type, then reads back either the foreground colour at a word's offset or the re-indented text.
 * Expected colours are taken from entries of the Highlighter palette rather than fixed values.
 */
package com.mathworks.ide.widgets;

import static org.junit.Assert.assertEquals;

import com.mathworks.mwt.text.MWTextModel;

import java.awt.Color;

import org.junit.Test;

/**
 * Editing aids of the editor's text area (job C2): M-code syntax colouring through MHighlighter
 * and MScanner, and smart indenting through MIndenter.
 */
public class SyntaxTextAreaTest {

    /**
     * Uses the first occurrence of word in text, so text must match the model's current content,
     * and the wanted word must come first; for example, "if" is found at offset 0.
     */
    private static Color colorAt(SyntaxTextArea area, String text, String word) {
        return area.getModel().getStyleAt(text.indexOf(word)).getForeground();
    }

    @Test
    public void mCodeTokensGetTheirCategoryColours() {
        String text = "if x' > 1 % test it\n  s = 'it''s';\n  u = 'open\nend\n";
        SyntaxTextArea area = new SyntaxTextArea();
        area.setText(text);
        // The type is set after the text, and the assertions below expect text already in the
        // model to be coloured once it is.
        area.setFileType(SyntaxTextArea.M_FILE_TYPE);

        Color keyword = Highlighter.PALETTE[6].getForeground();
        assertEquals(keyword, colorAt(area, text, "if"));
        assertEquals(keyword, colorAt(area, text, "end"));
        assertEquals(Highlighter.PALETTE[4].getForeground(), colorAt(area, text, "% test"));
        assertEquals(Highlighter.PALETTE[8].getForeground(), colorAt(area, text, "'it''s'"));
        // A quote with no closing partner on its line gets palette entry 7 rather than the closed
        // string's entry 8, and "end" on the next line is still a keyword.
        assertEquals(Highlighter.PALETTE[7].getForeground(), colorAt(area, text, "'open"));
        // a quote after a name transposes it: no string starts there
        assertEquals(colorAt(area, text, "x'"), colorAt(area, text, "> 1"));

        // typing a comment sign rehighlights the line
        area.getModel().insert(text.indexOf("s ="), "%");
        // Offsets are searched in area.getText() because the inserted "%" moved "s =" one place to
        // the right.
        assertEquals(Highlighter.PALETTE[4].getForeground(), colorAt(area, area.getText(), "s ="));
    }

    @Test
    public void smartIndentFollowsBlocks() {
        SyntaxTextArea area = new SyntaxTextArea();
        area.setFileType(SyntaxTextArea.M_FILE_TYPE);
        area.setText("for i = 1:3\nif x(end) > 0\ny = [1\n2];\nelse\ny = 0;\nend\nend\n");
        area.setSpacesPerIndent(4);
        area.setTabUsingSpaces(true);
        area.indentLines(0, 7);
        assertEquals("for i = 1:3\n    if x(end) > 0\n        y = [1\n            2];\n    else\n"
                     + "        y = 0;\n    end\nend\n", area.getText());
    }
}
