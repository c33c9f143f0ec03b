package com.mathworks.ide.editor;

import com.mathworks.mwt.MWCanvas;
import com.mathworks.mwt.decorations.Decorations;
import com.mathworks.mwt.text.MWTextAdapter;
import com.mathworks.mwt.text.MWTextComponent;
import com.mathworks.mwt.text.MWTextEvent;
import com.mathworks.mwt.text.MWTextViewAdapter;
import com.mathworks.mwt.text.MWTextViewEvent;
import com.mathworks.util.Offscreen;
import com.mathworks.util.PlatformInfo;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Rectangle;

/**
 * Displays the line numbers associated with an MWTextComponent.
 */
public class LineNumberDisplay extends MWCanvas {
    private MWTextComponent fText;
    private int fTopLine;
    private int fLineCount;
    private FontMetrics fFontInfo;
    // Use this for quick scrolling
    private Offscreen fOffscreen;

    /**
     * Repaints only when the top line or line count differs from the values the last paint
     * recorded. Edits that change neither leave the numbers as they are.
     */
    private void repaintAfterChange() {

        if ((fText.getView().getTopLine() != fTopLine) ||
            (fText.getModel().getNumLines() != fLineCount)) {
            repaint(5);
        }
    }

    /**
     * {@inheritDoc}
     */
    public Dimension getPreferredSize() {
        int w;

        if (fFontInfo == null) {
            // Fallback widths used until a Graphics is available to measure the font.
            w = PlatformInfo.isUnix() ? 35 : 30;
            Graphics g = getGraphics();
            if (g != null && getFont() != null) {
                fFontInfo = g.getFontMetrics(getFont());
                g.dispose();
                // Room for four digits plus 4 pixels, e.g. 7-pixel digits give 4 + 28 = 32. Larger
                // numbers are right-aligned, so they extend past the left side.
                w = 4 + fFontInfo.stringWidth("9999");
            }
        }
        else {
            w = 4 + fFontInfo.stringWidth("9999");
        }

        return new Dimension(w, 100);
    }

    /**
     * {@inheritDoc}
     *
     * Prevent MWCanvas.update() from clearing the background.
     *
     * @param g Graphics object for this component.
     */
    public void update(Graphics g) {
        // paint fills the whole bounds itself, so nothing stale shows through.
        paint(g);
    }

    /**
     * {@inheritDoc}
     *
     * @param f Font to use for the text of the component.
     */
    public void setFont(Font f) {
        super.setFont(f);
        // Drop the old metrics. If no Graphics exists yet they stay null and are measured later in
        // getPreferredSize or paint. invalidate lets the parent lay out the new width.
        fFontInfo = null;
        Graphics g = getGraphics();
        if (g != null) {
            fFontInfo = g.getFontMetrics(f);
            g.dispose();
            invalidate();
        }
    }

    /**
     * Writes the decimal digits of a non-negative val into buf and returns the digit count. 0
     * gives "0" because the do-while runs once. 123 is written as 3,2,1 and then reversed to
     * 1,2,3, returning 3.
     */
    private int numberToString(byte[] buf, int val) {
        int i = 0;

        do {
            buf[i++] = (byte) ((val % 10) + 0x30);
            val = val / 10;
        }
        while (val > 0);

        // Digits were written least significant first; reverse them.
        int half = i >> 1;
        for (int j = 0; j < half; j ++) {
            byte b = buf[j];
            buf[j] = buf[i - j - 1];
            buf[i - j - 1] = b;
        }

        return i;
    }

    /**
     * Char version of the above, used for drawChars on Unix.
     */
    private int numberToString(char[] buf, int val) {
        int i = 0;

        do {
            buf[i++] = (char) ((val % 10) + 0x30);
            val = val / 10;
        }
        while (val > 0);

        // Digits were written least significant first; reverse them.
        int half = i >> 1;
        for (int j = 0; j < half; j ++) {
            char b = buf[j];
            buf[j] = buf[i - j - 1];
            buf[i - j - 1] = b;
        }

        return i;
    }

    /**
     * Paint the entire contents of the canvas.
     *
     * <p>{@inheritDoc}
     * This function manages the component specific elements of the graphics context set up, and draws the line numbers
     * of the visible lines.
     *
     * @param ig Base graphics object for this component.
     */
    public synchronized void paint(Graphics ig) {
        char[] cbuf = null;
        byte[] ibuf = null;

        // A null Graphics means nothing can be drawn now.
        Graphics g = fOffscreen.startRender(ig);
        if (g == null) {
            return;
        }

        Rectangle r = getBounds();
        // getBounds is in parent coordinates; drawing needs local ones.
        r.y = 0;
        r.x = 0;

        g.setFont(getFont());
        g.setColor(Decorations.getColor(1));
        g.fillRect(r.x, r.y, r.width, r.height);

        // Fallback when neither setFont nor getPreferredSize could measure the font.
        if (fFontInfo == null) {
            fFontInfo = g.getFontMetrics();
        }
        g.setColor(Color.black);

        int fontHeight = fText.getModel().getFontHeight();
        // Recorded so repaintAfterChange can tell whether a later event changes what is shown.
        fTopLine = fText.getView().getTopLine();
        fLineCount = fText.getModel().getNumLines();

        int firstLine = fTopLine;
        int lastLine = fLineCount;

        Dimension viewSize = ((Component) fText.getView()).getSize();
        viewSize.height = Math.min(viewSize.height, r.height);

        // The 3/10 of fontHeight is so we paint partial lines of text.
        int viewLines = (viewSize.height + (3 * fontHeight / 10))/fontHeight;
        // A view 100 high with a 12-pixel font gives (100 + 3) / 12 = 8 lines. A partial last line
        // counts once at least 70% of it is visible.
        if (lastLine > firstLine + viewLines) {
            lastLine = firstLine + viewLines;
        }

        // Start with y coordinate of baseline on top line.
        // Shift it down by one font height for each successive line.
        int y = fText.getView().pixelYFromLine(firstLine) + fText.getModel().getFontBaseline();

        // Unix draws chars, other platforms draw bytes. 32 entries exceeds the 10 digits of any
        // int.
        if (PlatformInfo.isUnix()) {
            cbuf = new char[32];
        }
        else {
            ibuf = new byte[32];
        }

        int border = 2;

        for (int i = firstLine; i < lastLine; i++) {

            if (PlatformInfo.isUnix()) {
                // Lines are zero-based but shown one-based. Numbers are right-aligned, border
                // pixels from the right edge.
                int dLen = numberToString(cbuf, i + 1);
                int w = fFontInfo.charsWidth(cbuf, 0, dLen);
                g.drawChars(cbuf, 0, dLen, r.width - w - border, y);
            }
            else {
                int dLen = numberToString(ibuf, i + 1);
                int w = fFontInfo.bytesWidth(ibuf, 0, dLen);
                g.drawBytes(ibuf, 0, dLen, r.width - w - border, y);
            }
            y += fontHeight;
        }
        // Bevel: light left and top edges, dark bottom and right edges.
        g.setColor(Color.white);
        g.drawLine(0, 0, 0, r.height - 1); // left edge
        g.drawLine(1, 0, r.width - 1, 0 ); // top edge
        g.setColor(Color.darkGray);
        g.drawLine(0, r.height - 1, r.width - 1, r.height - 1); // bottom edge
        g.drawLine(r.width - 1, 0, r.width - 1, r.height - 2); // right edge

        // Copies the offscreen image onto the real Graphics.
        fOffscreen.finishRender(ig);
    }

    /**
     * Construct a line number display.
     *
     * @param text Text object to number.
     */
    public LineNumberDisplay(MWTextComponent text) {
        fText = text;
        // -1 never equals a valid top line, so the first event always repaints.
        fTopLine = -1;
        fLineCount = 0;
        fOffscreen = new Offscreen(this);

        // The model and view hold these handlers, which hold this display.
        fText.getModel().addTextListener(new TextEventHandler(this));
        fText.getView().addTextViewListener(new TextViewEventHandler(this));
    }

    /**
     * Listen to text model events.
     */
    private static class TextEventHandler extends MWTextAdapter {

        private LineNumberDisplay display;

        public void lineChange(MWTextEvent ev) {
            display.repaintAfterChange();
        }

        TextEventHandler(LineNumberDisplay lnDisplay) {
            display = lnDisplay;
        }

    }

    /**
     * Listen to text view (pixel) events.
     */
    private static class TextViewEventHandler extends MWTextViewAdapter {

        private LineNumberDisplay display;

        public void topLineChanged(MWTextViewEvent ev) {
            display.repaintAfterChange();
        }

        TextViewEventHandler(LineNumberDisplay lnDisplay) {
            display = lnDisplay;
        }

    }

}
