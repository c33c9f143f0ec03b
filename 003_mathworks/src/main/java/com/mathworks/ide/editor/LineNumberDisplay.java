package com.mathworks.ide.editor;

import com.mathworks.mwt.MWCanvas;
import com.mathworks.mwt.MWContainer;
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
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;

/**
 * Editor line numbers display.
 */

public class LineNumberDisplay extends MWCanvas {

    /**
     * Also cast to MWContainer in setDisplayWidth, so the component passed in must be one.
     */
    private MWTextComponent fText;

    // Position within the text document.
    private int             fTopLine;
    private int             fLineCount;

    // Keep track of desired width and font metrics.
    private FontMetrics     fFontInfo;
    /**
     * paint draws into this buffer and copies it to the screen only at the end.
     */
    private Offscreen       fOffscreen;
    /**
     * Zero means not yet computed; getPreferredSize fills it in and setFont resets it.
     */
    private int             fWidth;
    /**
     * Min and max bound the width a drag can set; zero means no bound, because setDisplayWidth
     * checks each for > 0.
     */
    private int             fWidthMin;
    private int             fWidthMax;

    // Press handler whose resizing state the drag handler consults.
    private MouseHandler    fMouseHandler;

    // Handle Editor text events.
    // Repaint when lines are added or deleted.
    private static class TextEventHandler extends MWTextAdapter {

        private LineNumberDisplay display;

        public void lineChange(MWTextEvent e) {
            display.repaintAfterChange();
        }

        TextEventHandler(LineNumberDisplay display) {
            this.display = display;
        }

    }

    // Handle Editor text view events.
    // When scrolling, the topLine changes in the src window. The topline
    // is used to position the line numbers in document window.
    private static class TextViewEventHandler extends MWTextViewAdapter {

        private LineNumberDisplay display;

        public void topLineChanged(MWTextViewEvent e) {
            display.repaintAfterChange();
        }

        TextViewEventHandler (LineNumberDisplay display) {
            this.display = display;
        }

    }

    // Mouse press events are handled to resize the vertical column.
    private static class MouseHandler extends MouseAdapter {

        private LineNumberDisplay display;
        /**
         * True only when the press started within 5 pixels of the right edge.
         */
        private boolean fResizing;
        
        // User pressed mouse. Start resizing if near the edge.
        public void mousePressed(MouseEvent event) {
            if (display.mouseNearEdge(event)) {
                fResizing = true;
            }           
        }
        
        // User released mouse. Set new display width based on mouse position.
        public void mouseReleased(MouseEvent event) {
            if (fResizing) {
                display.setDisplayWidth(event);
            }
            fResizing = false;
            // The default cursor is restored on every release, even when no resize took place.
            display.setCursor(Cursor.getDefaultCursor());
        }

        MouseHandler(LineNumberDisplay display) {
            this.display  = display;
            fResizing = false;
        }
    }
    
    // Mouse motion events are used to display resizing cursor.
    // If the user drags the mouse, we continuously resize the vertical column.
    // Need to adjust actual size of the window, and tell parent to resize too.
    private static class MouseMotionHandler extends MouseMotionAdapter {

        private LineNumberDisplay display;
        
        public void mouseDragged(MouseEvent event) {
            // Resizes only while the press that started the drag was near the edge.
            if (display.fMouseHandler.fResizing) {
                display.setDisplayWidth(event);
            }
        }

        public void mouseMoved(MouseEvent event) {
            if (display.mouseNearEdge(event)) {
                display.setCursor(Cursor.getPredefinedCursor(Cursor.E_RESIZE_CURSOR));
            } else {
                display.setCursor(Cursor.getDefaultCursor());
            }
        }

        MouseMotionHandler(LineNumberDisplay display) {
            this.display  = display;
        }
    }


    // Construct editor line number display.
     public LineNumberDisplay(MWTextComponent text) {
         this.fText = text;
         // Offscreen and state initialization.
         fTopLine = -1;
         // fTopLine and fLineCount hold the values last painted. repaintAfterChange compares
         // against them, so only a new top line or line count causes a repaint.
         fLineCount = 0;
         fOffscreen = new Offscreen(this);

         // Listen to editor change events. Listen to line number specific events.
         fText.getModel().addTextListener(new TextEventHandler(this));
         fText.getView().addTextViewListener(new TextViewEventHandler(this));
         fMouseHandler = new MouseHandler(this);
         addMouseListener(fMouseHandler);
         addMouseMotionListener(new MouseMotionHandler(this));
         setName("EditorLineNumberDisplay");
     }


     // After topLine changes, or number of lines changes, the display should be repainted.
     private void repaintAfterChange() {
         // Edits that leave the line count and top line unchanged do not repaint.
         if (fText.getView().getTopLine() != fTopLine
            || fText.getModel().getNumLines() != fLineCount) {
             // Asks AWT to repaint within 5 ms.
             repaint(5);
         }
     }


    // Col width depends on font, base it on 4 digit line numbers.
    public Dimension getPreferredSize() {
        // Zero forces a recompute. This happens on first layout and after setFont.
        if (fWidth == 0) {
            if (fFontInfo == null) {
                // Fixed fallback width used while no Graphics is available yet, for example before
                // the component is displayed.
                fWidth = PlatformInfo.isUnix() ? 35 : 30;
                fWidthMax = fWidth;
                fWidthMin = fWidth;
                Graphics g = getGraphics();
                if (g != null && getFont() != null) {
                    fFontInfo = g.getFontMetrics(getFont());
                    g.dispose();
                    // Each width is the digits' pixel width plus 4. With 7-pixel digits: preferred
                    // 4*7+4 = 32, max 9*7+4 = 67, min 2*7+4 = 18.
                    fWidth = fFontInfo.stringWidth("9999") + 4;
                    fWidthMax = fFontInfo.stringWidth("999999999") + 4;
                    fWidthMin = fFontInfo.stringWidth("99") + 4;
                }
            } else {
                fWidth = fFontInfo.stringWidth("9999") + 4;
                fWidthMax = fFontInfo.stringWidth("999999999") + 4;
                fWidthMin = fFontInfo.stringWidth("99") + 4;
            }
        }
        // The height is nominal; the layout decides the real height.
        return new Dimension(fWidth, 100);
    }


    // No X-Window artifacts.
    public void update(Graphics g) {
        // The background is not cleared first; paint fills the whole area itself.
        paint(g);
    }


    public void setFont(Font font) {
        super.setFont(font);
        // Drops the old metrics and width so the next getPreferredSize recomputes them. If no
        // Graphics is available yet, paint takes metrics from its own buffer.
        fFontInfo = null;
        fWidth = 0;
        Graphics g = getGraphics();
        if (g != null) {
            fFontInfo = g.getFontMetrics(font);
            g.dispose();
            // Marks the layout stale so the new preferred width is picked up.
            invalidate();
        }
    }


    // Converts integer to decimal digits in a byte array.
    // Returns number of bytes.
    private int numberToString(byte[] chars, int number) {
        // Part 1: convert into reverse string.
        int i = 0;
        // The do-while makes 0 produce "0". Negative numbers give non-digit bytes. The array must
        // hold every digit; an int has at most 10. Example: 123 is written "321", then reversed to
        // "123", returning 3.
        do {
            chars[i++] = (byte) ('0' + (number % 10));
            number /= 10;
        } while (number > 0);

        // Part 2: Reverse chars
        int max = i >> 1;
        // Swaps the first half with the mirrored second half; on odd lengths the middle digit
        // stays.
        for (int j = 0; j < max; j++) {
            byte c = chars[j];
            chars[j] = chars[i - j - 1];
            chars[i - j - 1] = c;
        }
 
        return i;
    }


    // See above, for UNICODE systems.
    private int numberToString(char[] chars, int number) {
        // Part 1: convert into reverse string.
        int i = 0;
        // Same digit loop as the byte version. 0 yields "0", and the array must hold up to 10
        // digits.
        do {
            chars[i++] = (char) ('0' + (number % 10));
            number /= 10;
        } while (number > 0);

        // Part 2: Reverse chars
        int max = i >> 1;
        for (int j = 0; j < max; j++) {
            char c = chars[j];
            chars[j] = chars[i - j - 1];
            chars[i - j - 1] = c;
        }

        return i;
    }


    // In-memory rendering prevents graphics artifacts in X-Windows.
    public synchronized void paint(Graphics g) {

        // Access offscreen drawing surface.
        byte[] rs = null;
        char[] rsUnicode = null;
        // Returns null when the component is not visible. Otherwise the drawing must end with
        // finishRender to reach the screen.
        Graphics gn = fOffscreen.startRender(g);
        if (gn == null) return; // Not visible

        Rectangle rect = getBounds();
        // getBounds is relative to the parent, so the origin is reset to draw in local
        // coordinates.
        rect.y = 0;
        rect.x = 0;
        gn.setFont(getFont());
        gn.setColor(Decorations.getColor(1));
        gn.fillRect(rect.x, rect.y, rect.width, rect.height);

        if (fFontInfo == null) {
            // Fallback when setFont found no Graphics: metrics of the buffer's font, which was set
            // to getFont() above.
            fFontInfo = gn.getFontMetrics();
        }
        gn.setColor(Color.black);

        // Compute text positions.
        int fontHeight = fText.getModel().getFontHeight();

        // Compute top-, bottom-line number, and number of lines.
        fTopLine = fText.getView().getTopLine();
        // These are recorded for repaintAfterChange before the numbers are drawn.
        fLineCount = fText.getModel().getNumLines();
        int top = fTopLine;
        int lim = fLineCount;

        // Compute width and number of lines in view. Update bottom-line.
        // The top/bottom margin is taken as about 3/10 of a line.
        Dimension d = ((Component) fText.getView()).getSize();
        // Never draws more lines than fit in this component, even if the text view is taller.
        d.height = Math.min(d.height, rect.height);

        // A partly visible last line counts once 7/10 of it shows. With fontHeight 10: height 97
        // gives (97+3)/10 = 10 lines; height 95 gives 9.
        int numLinesInView = (d.height + fontHeight * 3 / 10) / fontHeight;
        // Caps the count at the lines in view; a shorter document keeps its own line count.
        if (lim > top + numLinesInView) {
            lim = top + numLinesInView;
        }

        // Position initial point within text. Base pixelY on topline.
        int pixelY = fText.getView().pixelYFromLine(top);
        // Text is drawn at its baseline, so the baseline offset moves the first number down onto
        // the first text line.
        pixelY += fText.getModel().getFontBaseline();

        // Allocate strings. Unix uses chars, other platforms bytes.
        if (PlatformInfo.isUnix()) rsUnicode = new char[32];
        else rs = new byte[32];

        // Column writing depends on font metrics, therefore charsWidth, or bytesWidth.
        for (int i = top; i < lim; i++, pixelY += fontHeight) {
           // Numbers are right-aligned with a 2-pixel right margin.
           int right = 2;
           if (PlatformInfo.isUnix()) {
                // Lines are counted from 0 here but shown from 1.
                int j = numberToString(rsUnicode, i + 1);
                gn.drawChars(rsUnicode, 0, j,
                    rect.width - fFontInfo.charsWidth(rsUnicode, 0, j) - right, pixelY);
            } else {
                int j = numberToString(rs, i + 1);
                gn.drawBytes(rs, 0, j,
                    rect.width - fFontInfo.bytesWidth(rs, 0, j) - right, pixelY);
            }
        }

        // Border drawing.
        gn.setColor( Color.white);
        // White left and top edges with dark gray bottom and right edges give a raised border.
        gn.drawLine(0, 0,  0, rect.height - 1);
        gn.drawLine(1, 0,  rect.width - 1,  0);
        gn.setColor( Color.darkGray );
        gn.drawLine(0, rect.height - 1,  rect.width - 1, rect.height - 1);
        gn.drawLine(rect.width - 1,  0,  rect.width - 1, rect.height - 2);

        // Need to render what we generated.
        fOffscreen.finishRender(g);
    }


    // When the mouse is close to the border, mouse press/move events may be interpreted
    // as resizing, instead of normal clicks.
    private boolean mouseNearEdge(MouseEvent e) {
        boolean near = false;
        Point m = e.getPoint();
        // The width is the local x of the right edge, so this tests for within 5 pixels of it on
        // either side.
        if (Math.abs(getBounds().width - m.x) < 5) near = true;
        return near;
    }

    // Ensure new width within valid range.
    private void setDisplayWidth(MouseEvent e) {
        Point m = e.getPoint();
        // Clamps to the range set in getPreferredSize. Each bound applies only once it has been
        // computed.
        if (fWidthMin > 0) fWidth = Math.max(fWidthMin, m.x);
        if (fWidthMax > 0) fWidth = Math.min(fWidth, fWidthMax);
        Rectangle parent = ((MWContainer) fText).getTopLevelWindow().getBounds();
        // Leaves at least 50 pixels of the top-level window for the rest of the editor.
        if (fWidth > parent.width - 50) fWidth = parent.width - 50;
        setSize(fWidth, getBounds().height);
        invalidate();
        // The grandparent is revalidated so the surrounding layout picks up the new width.
        if (getParent() != null && getParent().getParent() != null) {
          getParent().getParent().validate();
        }
    }
}
