/*
 * Shows text as a label whose lines are broken at spaces to fit its current width and at each
 * '\n', with parts set bold or italic by b and i tags. layout turns the text into lines of runs,
 * each run being a piece of text in one font. getPreferredSize measures those lines, and paint
 * draws them, so both follow the same line breaks. Changing the text invalidates and repaints the
 * label.
 */
package com.mathworks.widgets;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.SystemColor;
import java.util.Vector;

/**
 * A label for longer text such as a help note: the text is broken into lines at spaces to fit the
 * label's width (and at each '\n'), and parts of it can be set in bold or italic with &lt;b&gt;...&lt;/b&gt;
 * and &lt;i&gt;...&lt;/i&gt;. A disabled label draws its text grey.
 */
public class StyledTextLabel extends Component {
    private String fText;

    public StyledTextLabel(String text) {
        fText = (text != null) ? text : "";
    }

    public void setText(String text) {
        fText = (text != null) ? text : "";
        invalidate();
        repaint();
    }

    public String getText() {
        return fText;
    }

    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        repaint();
    }

    public Dimension getPreferredSize() {
        Font font = getFont();
        if (font == null) {
            // Without a font nothing can be measured, so a small fixed size is returned.
            return new Dimension(10, 10);
        }
        // Before the label has a width nothing wraps, so the preferred width is that of the
        // longest '\n'-separated line.
        int width = getWidth() > 0 ? getWidth() : Integer.MAX_VALUE;
        Vector lines = layout(width);
        FontMetrics fm = getFontMetrics(font);
        int w = 0;
        for (int i = 0; i < lines.size(); i++) {
            w = Math.max(w, lineWidth((Vector) lines.elementAt(i)));
        }
        // Lines are spaced by the base font's height, as in paint; an empty text is still one
        // empty line high.
        return new Dimension(w, lines.size() * fm.getHeight());
    }

    public Dimension getMinimumSize() {
        return getPreferredSize();
    }

    public void paint(Graphics g) {
        Font font = getFont();
        if (font == null) {
            return;
        }
        Color fg = isEnabled() ? getForeground() : SystemColor.textInactiveText;
        g.setColor(fg != null ? fg : Color.black);
        FontMetrics fm = getFontMetrics(font);
        Vector lines = layout(getWidth());
        // The first baseline sits one ascent below the top.
        int y = fm.getAscent();
        for (int i = 0; i < lines.size(); i++) {
            int x = 0;
            Vector runs = (Vector) lines.elementAt(i);
            for (int j = 0; j < runs.size(); j++) {
                Run run = (Run) runs.elementAt(j);
                g.setFont(run.font);
                g.drawString(run.text, x, y);
                // Each run's width is measured in its own font, so bold and italic runs do not
                // overlap.
                x += getFontMetrics(run.font).stringWidth(run.text);
            }
            y += fm.getHeight();
        }
    }

    /** A piece of text in one font. */
    private static class Run {
        String text;
        Font font;

        Run(String text, Font font) {
            this.text = text;
            this.font = font;
        }
    }

    private int lineWidth(Vector runs) {
        int w = 0;
        for (int j = 0; j < runs.size(); j++) {
            Run run = (Run) runs.elementAt(j);
            w += getFontMetrics(run.font).stringWidth(run.text);
        }
        return w;
    }

    /** The text broken into lines (each a Vector of Runs) that fit in width. */
    private Vector layout(int width) {
        Font base = getFont();
        Vector lines = new Vector();
        Vector line = new Vector();
        int lineW = 0;
        boolean bold = false;
        boolean italic = false;
        String s = fText;
        int i = 0;
        while (i < s.length()) {
            char c = s.charAt(i);
            // Tags are matched in any case. An unknown tag, or a '<' with no '>' after it, falls
            // through and is shown as text.
            if (c == '<') {
                int close = s.indexOf('>', i);
                if (close != -1) {
                    String tag = s.substring(i + 1, close).toLowerCase();
                    boolean known = true;
                    if (tag.equals("b")) bold = true;
                    else if (tag.equals("/b")) bold = false;
                    else if (tag.equals("i")) italic = true;
                    else if (tag.equals("/i")) italic = false;
                    else known = false;
                    if (known) {
                        i = close + 1;
                        continue;
                    }
                }
            }
            if (c == '\n') {
                lines.addElement(line);
                line = new Vector();
                lineW = 0;
                i++;
                continue;
            }
            // The next word with the spaces before it, up to a space, tag or line end.
            int end = i;
            while (end < s.length() && s.charAt(end) == ' ') end++;
            while (end < s.length() && " <\n".indexOf(s.charAt(end)) == -1) end++;
            // On a '<' that is not a known tag, the scan stops at once, so just that character is
            // taken.
            if (end == i) {
                end = i + 1;
            }
            String word = s.substring(i, end);
            Font font = base.deriveFont((bold ? Font.BOLD : 0) | (italic ? Font.ITALIC : 0));
            int w = getFontMetrics(font).stringWidth(word);
            // Only a word preceded by spaces may wrap, and its spaces are dropped at the new line
            // start. A word wider than the whole width stays on its line, and text right after a
            // tag never wraps.
            if (lineW > 0 && lineW + w > width && word.startsWith(" ")) {
                lines.addElement(line);
                line = new Vector();
                word = word.trim();
                w = getFontMetrics(font).stringWidth(word);
                lineW = 0;
            }
            line.addElement(new Run(word, font));
            lineW += w;
            i = end;
        }
        // The last line is always added, so text ending in '\n' ends with an empty line that still
        // takes height.
        lines.addElement(line);
        return lines;
    }
}
