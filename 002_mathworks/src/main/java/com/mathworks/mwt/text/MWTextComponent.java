/*
 * Wraps a text model and one view built from it in an AWT container, passing selection, colors,
 * fonts, scrolling and key handling on to the view or the model. Focus, key, mouse and text
 * listeners added to the component are gathered in AWTEventMulticasters. The first listener of a
 * kind hooks a private adapter onto the view, or onto the model for text, and the adapter rebuilds
 * each event with the component as its source before handing it on. The component paints an
 * optional two-pixel bevel around the view. It can print the model's text on a new thread:
 * PrintProc obtains a printer job, and PrintHandler lays the text out page by page with optional
 * header, line numbers, wrapping and color or bold/italic runs.
 */
package com.mathworks.mwt.text;

import com.mathworks.mwt.MWContainer;
import com.mathworks.mwt.MWTranslate;
import com.mathworks.mwt.decorations.Decorations;
import com.mathworks.mwt.print.MWPrintable;
import com.mathworks.mwt.print.MWPrinterJob;
import com.mathworks.mwt.print.MWPrinterJobFactory;
import com.mathworks.mwt.print.MWPrinterRequest;
import com.mathworks.mwt.undo.UndoListener;
import com.mathworks.util.PlatformInfo;
import com.mathworks.util.Range;

import java.awt.AWTEvent;
import java.awt.AWTEventMulticaster;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.Panel;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.event.TextEvent;
import java.awt.event.TextListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.text.DateFormat;
import java.text.MessageFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public abstract class MWTextComponent extends MWContainer
{
    /**
     * Option bits for the options argument of printDocument, combined with OR; PrintHandler tests
     * each one by masking, so PRINT_HEADER | PRINT_LINE_NUMBERS, which is 0x05, prints a header
     * and line numbers but no color and no wrapping.
     */
    public static final int PRINT_HEADER = 0x01;
    public static final int PRINT_COLOR = 0x02;
    public static final int PRINT_LINE_NUMBERS = 0x04;
    public static final int PRINT_LINE_WRAP = 0x08;

    /**
     * Scrollbar style codes; setVScrollStyle and setHScrollStyle pass whatever int they receive to
     * the view unchanged.
     */
    public static final int SCROLLBAR_NEVER = 1;
    public static final int SCROLLBAR_ALWAYS = 2;

    /**
     * The model holds the text and is replaced by setModel. The view is created once in the
     * constructor and keeps its identity even when it is given a new model.
     */
    private MWTextModel fModel;
    private MWTextView fView;
    /**
     * Drives getBorderWidth, and through it getInsets, as well as whether paint draws the bevel
     * frame.
     */
    private boolean fBevelOn = true;
    /**
     * Cleared by setText while the model's text is replaced, so the text adapter fires no
     * TEXT_VALUE_CHANGED for text set by program.
     */
    private boolean fTextChangeOn = true;
    /**
     * Read only during printing: when a printed line is followed by a '\r' in the model, the next
     * line is drawn on the same row after the text already there, instead of on a new row.
     */
    private boolean fCRMode = false;

    public MWTextComponent()
    {
        // Starts with empty text rather than null, so the model's setText always gets a string.
        this("");
    }

    /**
     * The tab width of 4 set here is also the width PrintHandler reads back through
     * getSpacesPerTab. The view is added at CENTER of a BorderLayout, so it fills the component
     * inside the bevel insets.
     */
    public MWTextComponent(String text)
    {
        fModel = new MWTextModel();
        fModel.setSpacesPerTab(4);
        fModel.setText(text);
        fView = fModel.createNewView();
        setLayout(new BorderLayout());
        add(fView, BorderLayout.CENTER);
    }

    public void setModel(MWTextModel model)
    {
        // A non-null text multicaster means the adapter is registered on the current model. It is
        // moved to the new model before fModel is overwritten, because the removal has to target
        // the old model for text events to keep flowing.
        if (fTextMulticaster != null)
        {
            fModel.removeTextListener(fTextListener);
            model.addTextListener(fTextListener);
        }
        fModel = model;
        fView.setModel(model);
    }

    public boolean isBevelOn()
    {
        return fBevelOn;
    }

    public void setBevelOn(boolean on)
    {
        // Invalidates only on a real change, because the insets switch between 2 and 0 and the
        // layout has to be redone so the view does not cover or leave a gap for the frame.
        if (on != fBevelOn)
        {
            fBevelOn = on;
            invalidate();
        }
    }

    public void setCRMode(boolean on)
    {
        // Takes effect at the next page printed; a print already running reads the field on each
        // row.
        fCRMode = on;
    }

    public void setText(String text)
    {
        // A null text becomes the empty string. The flag is cleared so that text events the model
        // delivers during this call are swallowed by the adapter, and the finally block turns it
        // back on even if the model throws.
        try
        {
            if (text == null)
                text = "";
            fTextChangeOn = false;
            fModel.setText(text);
        }
        finally
        {
            fTextChangeOn = true;
        }
    }

    public String getText()
    {
        return fModel.getText();
    }

    public String getSelText()
    {
        return fView.getSelText();
    }

    public int getSelStart()
    {
        return fView.getSelStart();
    }

    public int getSelEnd()
    {
        return fView.getSelEnd();
    }

    public void setSel(int start, int end)
    {
        fView.setSel(start, end);
    }

    public void selectAll()
    {
        // Selects the whole buffer through the view; the component keeps no selection state of its
        // own.
        fView.bufferSelect();
    }

    public int getCaretPosition()
    {
        // The caret is taken to be the selection end, and setCaretPosition collapses the selection
        // to an empty one at the given position.
        return getSelEnd();
    }

    public void setCaretPosition(int position)
    {
        setSel(position, position);
    }

    public void dispatchTextComponentEvent(AWTEvent event)
    {
        // Hands the event straight to the view, which does its own event handling.
        fView.dispatchTextComponentEvent(event);
    }

    /**
     * Forwards focus events from the inner view. Each one is rebuilt with the component as source,
     * keeping the event id and the temporary flag, so listeners never see the view itself. It is
     * registered on the view only while fFocusMulticaster is non-null.
     */
    private class TextComponentFocusListener implements FocusListener
    {
        public void focusGained(FocusEvent e)
        {
            FocusEvent fe = new FocusEvent(MWTextComponent.this, e.getID(), e.isTemporary());
            fFocusMulticaster.focusGained(fe);
        }

        public void focusLost(FocusEvent e)
        {
            FocusEvent fe = new FocusEvent(MWTextComponent.this, e.getID(), e.isTemporary());
            fFocusMulticaster.focusLost(fe);
        }
    }

    /**
     * Forwards key events from the view, rebuilt with the component as source. Only the id, time,
     * modifiers, key code and key char are carried over into the new event.
     */
    private class TextComponentKeyListener implements KeyListener
    {
        public void keyPressed(KeyEvent e)
        {
            KeyEvent ke = new KeyEvent(MWTextComponent.this, e.getID(), e.getWhen(), e.getModifiers(),
                                       e.getKeyCode(), e.getKeyChar());
            fKeyMulticaster.keyPressed(ke);
        }

        public void keyReleased(KeyEvent e)
        {
            KeyEvent ke = new KeyEvent(MWTextComponent.this, e.getID(), e.getWhen(), e.getModifiers(),
                                       e.getKeyCode(), e.getKeyChar());
            fKeyMulticaster.keyReleased(ke);
        }

        public void keyTyped(KeyEvent e)
        {
            KeyEvent ke = new KeyEvent(MWTextComponent.this, e.getID(), e.getWhen(), e.getModifiers(),
                                       e.getKeyCode(), e.getKeyChar());
            fKeyMulticaster.keyTyped(ke);
        }
    }

    /**
     * Forwards mouse button and crossing events from the view. The x and y are copied exactly as
     * the view reported them, and the view sits inside the bevel insets.
     */
    private class TextComponentMouseListener implements MouseListener
    {
        public void mouseClicked(MouseEvent e)
        {
            MouseEvent me = new MouseEvent(MWTextComponent.this, e.getID(), e.getWhen(), e.getModifiers(),
                                           e.getX(), e.getY(), e.getClickCount(), e.isPopupTrigger());
            fMouseMulticaster.mouseClicked(me);
        }

        public void mouseEntered(MouseEvent e)
        {
            MouseEvent me = new MouseEvent(MWTextComponent.this, e.getID(), e.getWhen(), e.getModifiers(),
                                           e.getX(), e.getY(), e.getClickCount(), e.isPopupTrigger());
            fMouseMulticaster.mouseEntered(me);
        }

        public void mouseExited(MouseEvent e)
        {
            MouseEvent me = new MouseEvent(MWTextComponent.this, e.getID(), e.getWhen(), e.getModifiers(),
                                           e.getX(), e.getY(), e.getClickCount(), e.isPopupTrigger());
            fMouseMulticaster.mouseExited(me);
        }

        public void mousePressed(MouseEvent e)
        {
            MouseEvent me = new MouseEvent(MWTextComponent.this, e.getID(), e.getWhen(), e.getModifiers(),
                                           e.getX(), e.getY(), e.getClickCount(), e.isPopupTrigger());
            fMouseMulticaster.mousePressed(me);
        }

        public void mouseReleased(MouseEvent e)
        {
            MouseEvent me = new MouseEvent(MWTextComponent.this, e.getID(), e.getWhen(), e.getModifiers(),
                                           e.getX(), e.getY(), e.getClickCount(), e.isPopupTrigger());
            fMouseMulticaster.mouseReleased(me);
        }
    }

    /**
     * Same forwarding as the mouse adapter, for drags and moves, into fMouseMotionMulticaster.
     */
    private class TextComponentMouseMotionListener implements MouseMotionListener
    {
        public void mouseDragged(MouseEvent e)
        {
            MouseEvent me = new MouseEvent(MWTextComponent.this, e.getID(), e.getWhen(), e.getModifiers(),
                                           e.getX(), e.getY(), e.getClickCount(), e.isPopupTrigger());
            fMouseMotionMulticaster.mouseDragged(me);
        }

        public void mouseMoved(MouseEvent e)
        {
            MouseEvent me = new MouseEvent(MWTextComponent.this, e.getID(), e.getWhen(), e.getModifiers(),
                                           e.getX(), e.getY(), e.getClickCount(), e.isPopupTrigger());
            fMouseMotionMulticaster.mouseMoved(me);
        }
    }

    /**
     * Turns model notifications into AWT text events. Only textChanged produces anything, and only
     * while fTextChangeOn is true; every other callback is deliberately left empty.
     */
    private class TextComponentTextListener implements MWTextListener
    {
        public void textChanged(MWTextEvent textEvent)
        {
            if (fTextChangeOn)
            {
                TextEvent event = new TextEvent(MWTextComponent.this, TextEvent.TEXT_VALUE_CHANGED);
                fTextMulticaster.textValueChanged(event);
            }
        }

        public void lineChange(MWTextEvent textEvent)
        {
        }

        public void textInserted(MWTextEvent insertEvent)
        {
        }

        public void textDeleted(MWTextEvent deleteEvent)
        {
        }

        public void styleChanged(MWTextEvent styleEvent)
        {
        }

        public void commandStarted(MWTextEvent textEvent)
        {
        }

        public void commandEnded(MWTextEvent textEvent)
        {
        }
    }

    /**
     * Each multicaster is null while no listener of its kind is registered, and non-null exactly
     * while the matching adapter is attached to the view, or to the model for text.
     */
    private FocusListener fFocusMulticaster;
    private KeyListener fKeyMulticaster;
    private MouseListener fMouseMulticaster;
    private MouseMotionListener fMouseMotionMulticaster;
    private TextListener fTextMulticaster;
    /**
     * Adapters are created lazily and kept across add and remove cycles, so removal from the view
     * or model always passes the same instance that was added.
     */
    private FocusListener fFocusListener;
    private KeyListener fKeyListener;
    private MouseListener fMouseListener;
    private MouseMotionListener fMouseMotionListener;
    private MWTextListener fTextListener;

    /**
     * Listeners are not placed on the component itself. The first add attaches the adapter to the
     * view, and every add goes into the multicaster that the adapter calls.
     */
    public void addFocusListener(FocusListener listener)
    {
        if (fFocusMulticaster == null)
        {
            if (fFocusListener == null)
                fFocusListener = new TextComponentFocusListener();
            fView.addFocusListener(fFocusListener);
        }
        fFocusMulticaster = AWTEventMulticaster.add(fFocusMulticaster, listener);
    }

    /**
     * AWTEventMulticaster.remove returns null once the last listener is gone, and the adapter is
     * then detached from the view. Removing a listener that was never added leaves the chain as it
     * was.
     */
    public void removeFocusListener(FocusListener listener)
    {
        fFocusMulticaster = AWTEventMulticaster.remove(fFocusMulticaster, listener);
        if (fFocusMulticaster == null)
            fView.removeFocusListener(fFocusListener);
    }

    /**
     * Same scheme as addFocusListener, with the key adapter on the view.
     */
    public void addKeyListener(KeyListener listener)
    {
        if (fKeyMulticaster == null)
        {
            if (fKeyListener == null)
                fKeyListener = new TextComponentKeyListener();
            fView.addKeyListener(fKeyListener);
        }
        fKeyMulticaster = AWTEventMulticaster.add(fKeyMulticaster, listener);
    }

    public void removeKeyListener(KeyListener listener)
    {
        fKeyMulticaster = AWTEventMulticaster.remove(fKeyMulticaster, listener);
        if (fKeyMulticaster == null)
            fView.removeKeyListener(fKeyListener);
    }

    /**
     * Same scheme as addFocusListener, with the mouse adapter on the view.
     */
    public void addMouseListener(MouseListener listener)
    {
        if (fMouseMulticaster == null)
        {
            if (fMouseListener == null)
                fMouseListener = new TextComponentMouseListener();
            fView.addMouseListener(fMouseListener);
        }
        fMouseMulticaster = AWTEventMulticaster.add(fMouseMulticaster, listener);
    }

    public void removeMouseListener(MouseListener listener)
    {
        fMouseMulticaster = AWTEventMulticaster.remove(fMouseMulticaster, listener);
        if (fMouseMulticaster == null)
            fView.removeMouseListener(fMouseListener);
    }

    /**
     * Same scheme as addFocusListener, with the mouse motion adapter on the view.
     */
    public void addMouseMotionListener(MouseMotionListener listener)
    {
        if (fMouseMotionMulticaster == null)
        {
            if (fMouseMotionListener == null)
                fMouseMotionListener = new TextComponentMouseMotionListener();
            fView.addMouseMotionListener(fMouseMotionListener);
        }
        fMouseMotionMulticaster = AWTEventMulticaster.add(fMouseMotionMulticaster, listener);
    }

    public void removeMouseMotionListener(MouseMotionListener listener)
    {
        fMouseMotionMulticaster = AWTEventMulticaster.remove(fMouseMotionMulticaster, listener);
        if (fMouseMotionMulticaster == null)
            fView.removeMouseMotionListener(fMouseMotionListener);
    }

    /**
     * Text events come from the model, not the view, so the adapter registers there. setModel
     * relies on this to move it when the model changes.
     */
    public void addTextListener(TextListener listener)
    {
        if (fTextMulticaster == null)
        {
            if (fTextListener == null)
                fTextListener = new TextComponentTextListener();
            fModel.addTextListener(fTextListener);
        }
        fTextMulticaster = AWTEventMulticaster.add(fTextMulticaster, listener);
    }

    public void removeTextListener(TextListener listener)
    {
        // Once the last text listener is removed the adapter leaves the model, and model text
        // events are no longer translated at all.
        fTextMulticaster = AWTEventMulticaster.remove(fTextMulticaster, listener);
        if (fTextMulticaster == null)
            fModel.removeTextListener(fTextListener);
    }

    public void addUndoListener(UndoListener listener)
    {
        // Undo listeners go straight to the model with no adapter, so their events keep whatever
        // source the model gives them.
        fModel.addUndoListener(listener);
    }

    public void removeUndoListener(UndoListener listener)
    {
        fModel.removeUndoListener(listener);
    }

    public void setCursor(Cursor cursor)
    {
        // Only the view's cursor is set; the two-pixel bevel band keeps the component's own
        // cursor.
        fView.setCursor(cursor);
    }

    public boolean isEditable()
    {
        return fModel.isEditable();
    }

    public void setEditable(boolean editable)
    {
        // Nothing happens when the state is unchanged. The background is copied from the view and
        // repainted only when PlatformInfo reports platform 1.
        if (editable != fModel.isEditable())
        {
            fModel.setEditable(editable);
            if (PlatformInfo.getPlatform() == 1)
            {
                setBackground(fView.getBackground());
                repaint();
            }
        }
    }

    public void setEnabled(boolean value)
    {
        // The component and the view are enabled together. The view's background, which may now be
        // dimmed, is then copied back through setBackground so the bevel band matches it.
        if (value != isEnabled())
        {
            super.setEnabled(value);
            fView.setEnabled(value);
            setBackground(fView.getBackground());
            repaint();
        }
    }

    public void setDimBGWhenNotEditable(boolean which)
    {
        // The dimming itself is done by the view, so its resulting background is copied here and
        // the component repainted; an unchanged flag does nothing.
        if (which != fView.getDimBGWhenNotEditable())
        {
            fView.setDimBGWhenNotEditable(which);
            setBackground(fView.getBackground());
            repaint();
        }
    }

    public void setDimBGWhenDisabled(boolean which)
    {
        // Same as setDimBGWhenNotEditable, for the disabled state.
        if (which != fView.getDimBGWhenDisabled())
        {
            fView.setDimBGWhenDisabled(which);
            setBackground(fView.getBackground());
            repaint();
        }
    }

    public void setDimFGWhenDisabled(boolean which)
    {
        // Only the view is told; no background copy or repaint is needed for a foreground setting.
        fView.setDimFGWhenDisabled(which);
    }

    public void setBackground(Color c)
    {
        // The component and the view are kept on one background color. setEnabled and the dimming
        // setters depend on this when they feed the view's background back in.
        super.setBackground(c);
        fView.setBackground(c);
    }

    public void setForeground(Color c)
    {
        super.setForeground(c);
        fView.setForeground(c);
    }

    public MWTextModel getModel()
    {
        return fModel;
    }

    public MWTextView getView()
    {
        return fView;
    }

    public void setFont(Font font)
    {
        // A null font is rejected with IllegalArgumentException. The font becomes the model's
        // default font, and that is what printing uses when printDocument is given no font.
        if (font == null)
            throw new IllegalArgumentException("Null font not allowed for MWTextComponent");
        super.setFont(font);
        fModel.setDefaultFont(font);
    }

    public int getGutterWidth()
    {
        return fView.getGutterWidth();
    }

    public void setGutterWidth(int pixelw)
    {
        fView.setGutterWidth(pixelw);
    }

    public int getVScrollStyle()
    {
        return fView.getVScrollStyle();
    }

    public void setVScrollStyle(int type)
    {
        fView.setVScrollStyle(type);
    }

    public int getHScrollStyle()
    {
        return fView.getHScrollStyle();
    }

    public void setHScrollStyle(int type)
    {
        fView.setHScrollStyle(type);
    }

    public MWKeyMap getKeyMap()
    {
        return fView.getKeyMap();
    }

    public void setKeyMap(MWKeyMap keymap)
    {
        fView.setKeyMap(keymap);
    }

    protected int getBorderWidth()
    {
        // Two pixels per side while the bevel is on, otherwise none; getInsets applies the same
        // value on all four sides.
        if (fBevelOn)
            return 2;
        return 0;
    }

    public Insets getInsets()
    {
        int width = getBorderWidth();
        return new Insets(width, width, width, width);
    }

    public void update(Graphics g)
    {
        // Calls paint directly, so a repaint does nothing beyond what paint draws.
        paint(g);
    }

    public void paint(Graphics g)
    {
        // The frame is drawn over the full component size first, then super.paint draws the
        // children. The view sits two pixels inside, so the frame stays visible around it.
        if (fBevelOn)
        {
            Dimension size = getSize();
            Decorations.drawBevelFrame(g, 0, 0, size.width, size.height);
        }
        super.paint(g);
    }

    public void requestFocus()
    {
        // Focus requests and the traversable check are both handed to the view, which is the part
        // that actually takes keyboard input.
        fView.requestFocus();
    }

    public boolean isFocusTraversable()
    {
        return fView.isFocusTraversable();
    }

    /**
     * Runnable started on a new thread by printDocument. It holds the print arguments, runs the
     * printer request, and hands a PrintHandler to the job.
     */
    private class PrintProc implements Runnable
    {
        String fTitle;
        int fOptions;
        MWStyle[] fStyles;
        Range fSel;
        Font fFont;

        public PrintProc(String title, int options, MWStyle[] styles, Range sel, Font font)
        {
            fTitle = title;
            fOptions = options;
            fStyles = styles;
            // A clone of sel is kept rather than the caller's object, and run() rewrites the
            // clone's ends.
            if (sel != null)
                fSel = (Range)sel.clone();
            fFont = font;
        }

        public void run()
        {
            if (fTitle == null)
                fTitle = "";
            // An empty range, where min equals max, becomes null so that no selection is offered.
            // Otherwise the ends are set from getMin and getMax, so PrintHandler reads them low to
            // high.
            if (fSel != null)
            {
                int start = fSel.getMin();
                int end = fSel.getMax();
                if (start == end)
                    // There is no selected text, so there is no selection
                    fSel = null;
                else
                {
                    fSel.setStart(start);
                    fSel.setEnd(end);
                }
            }
            // The request is told whether a selection exists. When the factory returns null,
            // nothing is printed.
            MWPrinterRequest request = new MWPrinterRequest(getFrame(), fTitle, fSel != null);
            MWPrinterJob job = MWPrinterJobFactory.getMWPrinterJobText(request);
            if (job != null)
            {
                // If the request reports that printing the selection was not chosen, the whole
                // document is printed even when a range was passed.
                if (!request.getPrintSelection())
                    fSel = null;
                job.setMWPrintable(new PrintHandler(fTitle, fOptions, fStyles, fSel, fFont));
                job.print();
            }
        }
    }

    /**
     * Lays out model text for MWPrinterJob, one call to print per page. Its fields carry state
     * from page to page. fPrinterLineCounter is the next model line. fStart is either 0, meaning
     * begin a fresh line, or the model position where a wrapped line continues. fLineNumber is the
     * last line number printed.
     */
    private class PrintHandler implements MWPrintable
    {
        /**
         * Zero-based model line to print next; it advances only when a line is finished and not
         * wrapped.
         */
        private int fPrinterLineCounter;
        /**
         * Scratch array holding the tab-expanded characters of the current segment. expandTabs
         * never writes past its 256 cells, so longer segments are cut.
         */
        private char fPrintBuffer[];
        private String fPrintTitle;
        /**
         * Exclusive upper bound on model lines: numLines for the whole document, or the line
         * holding the selection end plus one.
         */
        private int fLineCount;
        /**
         * fStart and fEnd clip printed positions. fStart also doubles as the resume point after a
         * wrap and is cleared once it has been used.
         */
        private int fStart;
        private int fEnd;
        private boolean fUseColor;
        private boolean fUseHeader;
        private boolean fUseWrap;
        private boolean fUseLineNumbers;
        private MWStyle[] fStyles;
        /**
         * fFonts and fFontInfos are both indexed by BOLD_INDEX, ITALIC_INDEX and PLAIN_INDEX.
         */
        private Font[] fFonts;
        private FontMetrics[] fFontInfos;
        private Font fFont;
        private int fLineNumber;
        private char[] fLineChars;

        /**
         * Indexes shared by fStyles, fFonts and fFontInfos: the first style given maps to bold,
         * the second to italic, and slot 2 is plain.
         */
        private int BOLD_INDEX = 0;
        private final int ITALIC_INDEX = 1;
        private final int PLAIN_INDEX = 2;

        public PrintHandler(String title, int options, MWStyle[] styles, Range sel, Font font)
        {
            // Each option bit becomes its own boolean. The font falls back to the model's default
            // font when none is given.
            fUseHeader = (options & PRINT_HEADER) != 0;
            fUseColor = (options & PRINT_COLOR) != 0;
            fUseWrap = (options & PRINT_LINE_WRAP) != 0;
            fUseLineNumbers = (options & PRINT_LINE_NUMBERS) != 0;
            fPrintTitle = title;
            fFont = font != null ? font : fModel.getDefaultFont();
            // Get the print buffer
            if (fPrintBuffer == null)
                fPrintBuffer = new char[256];
            // The digit buffer is only needed when line numbers are printed. Its 32 chars hold a
            // number's digits followed by ": ".
            if (fUseLineNumbers && fLineChars == null)
                fLineChars = new char[32];
            // Handle the printing index
            if (sel == null)
            {
                fStart = 0;
                fEnd = fModel.length();
                fLineCount = fModel.getNumLines();
                fPrinterLineCounter = 0;
            }
            else
            {
                fStart = sel.getStart();
                fEnd = sel.getEnd();
                fLineCount = fModel.lineFromPos(fEnd) + 1;
                fPrinterLineCounter = fModel.lineFromPos(fStart);
            }
            // Get the styles
            if (styles != null && styles.length != 0 && styles instanceof MWStyle[])
            {
                // At most the first two styles are kept, so fStyles is always either null or two
                // long, and the second slot is null when only one style was given.
                fStyles = new MWStyle[2];
                fStyles[0] = styles[0];
                if (styles.length > 1)
                    fStyles[1] = styles[1];
            }
            else
                fStyles = null;
            // Allocate the array of FontMetrics objects.
            fFontInfos = new FontMetrics[3];
        }

        /**
         * Returns 1 when no lines were left at entry, 0 when lines remain after this page, and -1
         * when the last line was printed on this page.
         */
        public int print(Graphics graphics, MWPrinterJob job, int pageIndex)
        {
            final int HEADER_HEIGHT = 36;
            final int HEADER_LEFT_MARGIN = 36;
            final int HEADER_RIGHT_MARGIN = 36;
            final int SPACES_PER_TAB = fModel.getSpacesPerTab();
            int y;
            int height;
            int width;
            char[] buffer;
            FontMetrics fm;
            boolean done;
            int column = HEADER_LEFT_MARGIN;

            // The plain metrics are stored every page because drawLineNumber, drawLineBreakMark
            // and findBreakPosition read them from fFontInfos.
            graphics.setFont(fFont);
            graphics.setColor(Color.black);
            fm = graphics.getFontMetrics();
            fFontInfos[2] = fm;
            // The model's raw character array, indexed by model positions; the line start and end
            // values used below point into it.
            buffer = fModel.getRawCharBuf();
            // Right edge of the text area: page width minus the 36-point right margin.
            width = (int)job.getWidth() - HEADER_RIGHT_MARGIN;
            // In a formula for digits necessary whole part of a logarithm
            // is need, not the integral function value. Power 0 of 10 can
            // be shown only by one digit.
            if (fUseLineNumbers)
            {
                // Counts the decimal digits of fLineCount by dividing by 10 until it reaches 0, so
                // 0 through 9 give 1 and 120 gives 3.
                int topNumber = fLineCount;

                int digits = 0;
                do
                {
                    digits++;
                    topNumber /= 10;
                }
                while (topNumber != 0);

                // Reserve "n" digits: digits - 1 for the fixed digit length and one for a variable
                // ones. Add space for ": ".
                column = digits - 1;
                // The text column is 36 plus the width of digits-1 threes plus the width of ": ".
                // With 120 lines, a '3' 7 wide and ": " 10 wide, this is 14+10+36 = 60. Numbers
                // are right-aligned to this column, so the widest one begins about a digit's width
                // left of the 36 margin.
                column *= fm.charWidth('3');
                column += fm.stringWidth(": ");
                column += HEADER_LEFT_MARGIN;
            }
            // On a page whose text width is under 144, line numbers are dropped and the text
            // column goes back to 36. fUseLineNumbers stays false for every later page.
            if (width < 72 * 2)
            {
                column = HEADER_LEFT_MARGIN;
                fUseLineNumbers = false;
            }
            // With a header, text starts below the height that drawHeader returns plus the body
            // ascent. Without one it starts at 36 plus the ascent, because y is a baseline.
            if (fUseHeader)
                y = drawHeader(graphics, fPrintTitle, pageIndex, (int)job.getWidth(), (int)job.getHeight()) + fm.getAscent();
            else
                y = HEADER_LEFT_MARGIN + fm.getAscent();
            // Rows are drawn only while their baseline is above page height minus 36.
            height = (int)job.getHeight() - HEADER_HEIGHT;
            // Reached when a further page is asked for after all lines are done.
            if (fPrinterLineCounter >= fLineCount)
                return 1;
            // True means the previous row was finished, so this row starts at the text column and
            // may carry a line number. A CR continuation sets it to false.
            done = true;
            // Current horizontal drawing position; restarts at the text column on each new line.
            int left = column;
            while (y < height && fPrinterLineCounter < fLineCount)
            {
                int start;
                int end;
                if (fModel.getLineLengthNoEOL(fPrinterLineCounter) <= 0 && !fUseLineNumbers)
                {
                    fStart = 0;
                    done = true;
                }
                else
                {
                    start = fModel.getLineStart(fPrinterLineCounter);
                    end = fModel.getLineEndNoEOL(fPrinterLineCounter);
                    if (fUseLineNumbers && (fStart == 0 || fLineNumber == 0) && done)
                    {
                        // If we are on the first line, the line number may not have been set yet.
                        if (fLineNumber == 0)
                            fLineNumber = fModel.lineFromPos(fStart);
                        drawLineNumber(graphics, column, y, ++fLineNumber);
                    }
                    // The line is clipped to the resume or selection start and to the selection
                    // end. fStart is then cleared, and a drawing routine sets it again only if it
                    // wraps the line.
                    if (fStart > start)
                        start = fStart;
                    if (fEnd < end)
                        end = fEnd;
                    fStart = 0;
                    if (fUseColor)
                        left = drawColorHilite(graphics, left, y, buffer, start, end, SPACES_PER_TAB, width);
                    else if (fStyles != null)
                        left = drawBWHilite(graphics, left, y, buffer, start, end, SPACES_PER_TAB, width);
                    else
                        left = drawNoHilite(graphics, left, y, buffer, start, end - start,
                                            SPACES_PER_TAB, width);
                    // In CR mode a line followed by '\r' keeps the row open, so y and left are not
                    // reset and the next line draws after the returned left.
                    if (fCRMode && fStart == 0 && end < fModel.length() && fModel.charAt(end) == '\r')
                        done = false;
                    else
                        done = true;
                }
                // A nonzero fStart means the line wrapped. The counter stays put, and the next row
                // resumes at fStart within the same line.
                if (fStart == 0)
                    fPrinterLineCounter++;
                // Only a finished row moves the baseline down one font height and puts left back
                // at the text column.
                if (done)
                {
                    y += fm.getHeight();
                    left = column;
                }
            }
            if (fPrinterLineCounter < fLineCount)
                return 0;
            // Dump the print buffer
            fPrintBuffer = null;
            // The buffer is released only when every line is done; any later call returns 1 before
            // it would be used.
            return -1;
        }

        /**
         * Draws a 9-point Monospaced header: the title and the date on the left, and the page
         * number and the time right-aligned, on two rows. It returns the y where body text may
         * begin. With ascent 8 and height 11 the first baseline is 44 and the return value is
         * 10+44+11 = 65.
         */
        private int drawHeader(Graphics g, String title, int pageIndex, int width, int height)
        {
            final int HEADER_HEIGHT = 36;
            final int HEADER_TO_TEXT_GAP = 10;
            final int HEADER_FONT_SIZE = 9;
            final int HEADER_LEFT_MARGIN = 36;
            final int HEADER_RIGHT_MARGIN = 36;
            String fHeaderFontName = "Monospaced";
            Font header;
            Font oldFont;
            int y = 0;

            y += HEADER_HEIGHT;
            oldFont = g.getFont();
            header = new Font(fHeaderFontName, Font.PLAIN, HEADER_FONT_SIZE);
            g.setFont(header);
            FontMetrics fm = g.getFontMetrics();
            y += fm.getAscent();
            // The gap of 10 plus the first baseline plus one more row height; the two rules are
            // drawn 4 and 6 above this value.
            int headerHeight = HEADER_TO_TEXT_GAP + y + fm.getHeight();
            // Print the title
            g.drawString(title, HEADER_LEFT_MARGIN, y);

            // Print the date
            Date date = new Date();
            // Date and time use the default locale and time zone and are taken from one Date, so
            // both rows show the same moment.
            DateFormat dateFormat = DateFormat.getDateInstance(DateFormat.LONG);
            dateFormat.setTimeZone(TimeZone.getDefault());
            g.drawString(dateFormat.format(date), HEADER_LEFT_MARGIN, y + fm.getHeight());

            // Print the page number
            Object[] arguments = {new Integer(pageIndex + 1)};
            // The page number is 1-based, pageIndex+1, and is formatted with a localized pattern
            // looked up under the text.header.pageno key.
            MessageFormat messageFormat = new MessageFormat("");
            messageFormat.setLocale(Locale.getDefault());
            messageFormat.applyPattern(MWTranslate.intlString("text.header.pageno"));
            String pageNumber = messageFormat.format(arguments);
            g.drawString(pageNumber, width - fm.stringWidth(pageNumber) - HEADER_RIGHT_MARGIN, y);

            // Print the time
            DateFormat timeFormat = DateFormat.getTimeInstance(DateFormat.MEDIUM);
            timeFormat.setTimeZone(TimeZone.getDefault());
            String timeString = timeFormat.format(date);
            g.drawString(timeString, width - fm.stringWidth(timeString) - HEADER_RIGHT_MARGIN, y + fm.getHeight());

            // Draw the line under the header.
            g.drawLine(HEADER_LEFT_MARGIN, headerHeight - 4, width - HEADER_LEFT_MARGIN, headerHeight - 4);
            // The caller's font is restored so the body text that follows is not drawn in the
            // header font.
            g.drawLine(HEADER_LEFT_MARGIN, headerHeight - 6, width - HEADER_LEFT_MARGIN, headerHeight - 6);
            g.setFont(oldFont);
            return headerHeight;
        }

        /**
         * Draws a small wrap mark two points right of the text edge, at the baseline: a diagonal
         * stroke and two short strokes meeting at a corner. With ascent 10, descent 3 and leading
         * 0, size is 7, the inset is 3, top moves up 1 and width is 3, so the diagonal ends 4
         * right and 4 up.
         */
        private void drawLineBreakMark(Graphics g, int right, int top)
        {
            int size;
            int descentLeading;
            int width;

            right += 2;
            size = fFontInfos[PLAIN_INDEX].getAscent() - fFontInfos[PLAIN_INDEX].getDescent();
            descentLeading = fFontInfos[PLAIN_INDEX].getLeading();
            // When the font has no leading, the descent is used to shorten the diagonal instead,
            // but only for sizes above 3.
            if (descentLeading == 0 && size > 3)
                descentLeading = fFontInfos[PLAIN_INDEX].getDescent();
            if (size > 5)
                top--;
            // For very flat fonts, where ascent minus descent is under 6, the size is taken from
            // the ascent and trimmed by 2 or 1.
            if (size < 6)
            {
                size = fFontInfos[PLAIN_INDEX].getAscent();
                if (size > 6)
                    size -= 2;
                else if (size > 4)
                    size -= 1;
            }
            if (size > 4)
                width = 3;
            else
                width = 2;
            g.drawLine(right, top, right + size - descentLeading, top - size + descentLeading);
            g.drawLine(right, top - width, right, top);
            g.drawLine(right, top, right + width, top);
        }

        /**
         * Writes the decimal digits of lineNumber into line, least significant first, then
         * reverses them in place and returns the digit count. 472 is written as 2,7,4 and then
         * becomes 4,7,2, returning 3. The do-while writes "0" for zero.
         */
        private int numberToString(char[] line, int lineNumber)
        {
            int i = 0;

            do
            {
                char digit = (char)(lineNumber % 10 + '0');
                line[i++] = digit;
                lineNumber /= 10;
            }
            while (lineNumber > 0);
            // Reverse the lineCharsArray
            int middle = i >> 1;
            for (int j = 0; j < middle; j++)
            {
                char temporarySave;
                temporarySave = line[j];
                line[j] = line[i - j - 1];
                line[i - j - 1] = temporarySave;
            }
            return i;
        }

        private void drawLineNumber(Graphics g, int right, int top, int lineNumber)
        {
            // ": " is appended after the digits, and the whole string is right-aligned so it ends
            // exactly at right, which is the text column. Width comes from the plain metrics while
            // drawing uses fFont, the font those metrics were taken from.
            int count = numberToString(fLineChars, lineNumber);
            if (count > 0)
            {
                Font oldFont = g.getFont();

                g.setFont(fFont);
                fLineChars[count++] = ':';
                fLineChars[count++] = ' ';
                int x = right - fFontInfos[PLAIN_INDEX].charsWidth(fLineChars, 0, count);
                g.drawChars(fLineChars, 0, count, x, top);
                g.setFont(oldFont);
            }
        }

        /**
         * Returns the buffer index of the first character that does not fit in width pixels, or
         * start+count when all fit, and start when count or width is not positive. It guesses from
         * the width of 'W', then walks left or right. For example, width 50 with 'W' 10 guesses 5;
         * with eight chars of width 6 the walk goes right to 48 and returns 8, so there is no
         * break.
         */
        private int findBreakPosition(char[] buffer, int start, int count, int width,
                                      int index, boolean hyphenConscious)
        {
            if (count <= 0 || width <= 0)
                return start;
            int end = start + count - 1;
            FontMetrics fm = fFontInfos[index];
            int caharactersThatFit = width / fm.charWidth('W');
            // At least one character is always guessed, so a column narrower than a 'W' still
            // makes progress.
            if (caharactersThatFit == 0)
                caharactersThatFit = 1;
            int guessPos;
            int accumulateWidth;
            if (count > caharactersThatFit)
            {
                guessPos = start + caharactersThatFit - 1;
                accumulateWidth = fm.charsWidth(buffer, start, caharactersThatFit);
                //  If the current guess width is greater than the width we're looking
                //  to fill then go left to find the break position.
                if (accumulateWidth > width)
                {
                    // Walks back one character at a time until the sum fits. The character at
                    // guessPos is then the last one that fits, hence the +1.
                    while (accumulateWidth > width && guessPos > start)
                    {
                        accumulateWidth -= fm.charWidth(buffer[guessPos]);
                        guessPos -= 1;
                    }
                    if (guessPos == start)
                        accumulateWidth = fm.charWidth(buffer[guessPos]);
                    if (accumulateWidth <= width)
                        guessPos += 1;
                }
                    // If the current guess width is less than the width we're looking to fill
                    // then go right to find the break position.
                else
                {
                    // Walks forward until the sum reaches width. guessPos then points at the
                    // character that overflowed, which is the break. If the end is reached within
                    // width, everything fits.
                    while (accumulateWidth < width && guessPos < end)
                    {
                        guessPos += 1;
                        accumulateWidth += fm.charWidth(buffer[guessPos]);
                    }
                    if (guessPos == end && accumulateWidth <= width)
                        guessPos += 1;
                }
            }
            else
            {
                guessPos = end;
                accumulateWidth = fm.charsWidth(buffer, start, count);
                //  Go left to find the break position.
                while (accumulateWidth > width && guessPos > start)
                {
                    accumulateWidth -= fm.charWidth(buffer[guessPos]);
                    guessPos -= 1;
                }
                if (guessPos == start)
                    accumulateWidth = fm.charWidth(buffer[guessPos]);
                if (accumulateWidth <= width)
                    guessPos += 1;
            }
            // When everything from the break to the end is whitespace, the break is pushed past
            // the end, so trailing blanks alone never cause a wrap.
            if (hyphenConscious)
            {
                int i = guessPos;

                while (i <= end && Character.isWhitespace(buffer[i]))
                    i++;
                if (i > end)
                    guessPos = i;
            }
            return guessPos;
        }

        private int drawNoHilite(Graphics g, int left, int top, char[] buffer, int start, int count,
                                 int spacesPerTab, int right)
        {
            // Tab stops restart at cell 0 of this segment, so on a wrapped continuation they are
            // counted from the continuation's own start.
            count = expandTabs(buffer, fPrintBuffer, start, count, 0, spacesPerTab);
            if (fUseWrap)
            {
                int breakPosition = findBreakPosition(fPrintBuffer, 0, count,
                                                      right - left, PLAIN_INDEX, true);
                if (breakPosition < count)
                {
                    // The break is in expanded cells. reverseTabs turns it back into the model
                    // position where the next row resumes, and that position is stored in fStart.
                    fStart = reverseTabs(buffer, fPrintBuffer, breakPosition, start,
                                         count, 0, spacesPerTab);
                    count = breakPosition;
                }
            }
            g.drawChars(fPrintBuffer, 0, count, left, top);
            // Draw the line break indicator if necessary
            if (fStart != 0)
                drawLineBreakMark(g, right, top);
            else if (fCRMode)
                left += fFontInfos[PLAIN_INDEX].charsWidth(fPrintBuffer, 0, count);
            // The returned left grows only in CR mode without a wrap. The caller uses it as the
            // start x of the line that continues on the same row.
            return left;
        }

        /**
         * Prints the style runs that overlap start to end, each in its style's color or the view's
         * text color when the style is auto. Each run is expanded into the buffer, wrapped against
         * the room left from left to right, drawn, and left is moved on by its width.
         */
        private int drawColorHilite(Graphics g, int left, int top, char[] buffer, int start, int end,
                                    int spacesPerTab, int right)
        {
            int bufferOffset;

            if (start == end)
                return left;
            MWTextModel.StyleRun styleRun = new MWTextModel.StyleRun();
            bufferOffset = 0;
            // Get the first span of color.
            int limit = fModel.numRuns() - 1;
            // Starts with the run that holds start. Runs beginning at or after end stop the loop,
            // and each run is clipped to the start-to-end range.
            int runIndex = fModel.runIndexFromPos(start);
            // Runs are visited from the one holding start up to, but not including, index
            // numRuns() - 1. Setting the index to limit after a wrap ends the loop.
            while (runIndex < limit)
            {
                fModel.getStyleRunAt(runIndex, styleRun);
                if (styleRun.getStart() >= end)
                    break;
                // Isolate the color run
                int s = Math.max(styleRun.getStart(), start);
                int e = Math.min(styleRun.getEnd(), end);
                int breakPosition;
                int count = e - s;
                // Move the characters to the print buffer and expand the tabs.
                // The color of the characters is set into the model.
                breakPosition = 0;
                // bufferOffset is the number of cells earlier runs used on this row, so tab stops
                // line up across color changes. The expanded run is still written at the start of
                // fPrintBuffer.
                count = expandTabs(buffer, fPrintBuffer, s, count, bufferOffset,
                                   spacesPerTab);
                if (styleRun.getStyle().isAutoColor())
                    g.setColor(fView.getTextColor());
                else
                    g.setColor(styleRun.getStyle().getColor());
                if (fUseWrap)
                {
                    breakPosition = findBreakPosition(fPrintBuffer, 0, count, right - left,
                                                      PLAIN_INDEX, true);
                    // Get the break position based from the buffer to get the break
                    // location.
                    if (breakPosition < count)
                    {
                        // Get the break position in the buffer
                        fStart = reverseTabs(buffer, fPrintBuffer, breakPosition, s,
                                             e - s, bufferOffset, spacesPerTab);
                        count = breakPosition;
                    }
                }
                g.drawChars(fPrintBuffer, 0, count, left, top);
                // A wrap ends the row: the loop is forced out and the wrap mark drawn.
                if (fStart != 0)
                {
                    // Induce an exit from the loop
                    runIndex = limit;
                    // Draw the line break indicator if necessary
                    drawLineBreakMark(g, right, top);
                }
                runIndex++;
                if (runIndex < limit)
                {
                    // Set the left parameter and the spanning of the cached print buffer
                    // if there is a an other color run.
                    left += fFontInfos[PLAIN_INDEX].charsWidth(fPrintBuffer, 0, count);
                    // If left has moved past the right edge, the run's cells are checked again
                    // against the room there was before it, without the whitespace rule. If some
                    // cells did not fit, fStart gets the resume position and the loop ends with a
                    // wrap mark.
                    if (fUseWrap && left > right && breakPosition < end)
                    {
                        breakPosition = findBreakPosition(fPrintBuffer, 0, count,
                                                          right - (left - fFontInfos[PLAIN_INDEX].charsWidth(
                                                                  fPrintBuffer, 0, count)), PLAIN_INDEX, false);
                        // Get the break position based from the buffer to get the break
                        // location.
                        if (breakPosition < count)
                        {
                            // Get the break position in the buffer
                            fStart = reverseTabs(buffer, fPrintBuffer, breakPosition, s,
                                                 e - s, bufferOffset, spacesPerTab);
                            count = breakPosition;
                            if (fStart != 0)
                            {
                                // Induce an exit from the loop
                                runIndex = limit;
                                // Draw the line break indicator if necessary
                                drawLineBreakMark(g, right, top);
                            }
                        }
                    }
                    // Adds this run's cell count to the tab offset for the next run on the row.
                    bufferOffset += count;
                }
            }
            return left;
        }

        /**
         * Builds the bold and italic fonts from the graphics' current font, with the same name and
         * size, and records their metrics by setting each font on the graphics in turn. It runs
         * once per handler, since fFonts is cached. fStyles is two long here, so both fonts are
         * made.
         */
        private void setupFontMapping(Graphics g)
        {
            if (fFonts == null)
            {
                Font oldFont;

                fFonts = new Font[3];
                // save the current font
                oldFont = g.getFont();
                // The current font is used for plain text.
                fFonts[2] = oldFont;
                // The plain slot is the font print set from fFont. The metrics for slot 2 already
                // come from print.
                if (fStyles.length > 0)
                {
                    fFonts[BOLD_INDEX] = new Font(oldFont.getName(), Font.BOLD, oldFont.getSize());
                    g.setFont(fFonts[BOLD_INDEX]);
                    fFontInfos[BOLD_INDEX] = g.getFontMetrics();
                }
                if (fStyles.length > 1)
                {
                    fFonts[ITALIC_INDEX] = new Font(oldFont.getName(), Font.ITALIC, oldFont.getSize());
                    g.setFont(fFonts[ITALIC_INDEX]);
                    fFontInfos[ITALIC_INDEX] = g.getFontMetrics();
                }
                g.setFont(oldFont);
            }
        }

        /**
         * Same run walk as drawColorHilite, but each run is matched against the two kept styles to
         * pick a bold, italic or plain font. Break widths and advances are measured with that
         * font's metrics.
         */
        private int drawBWHilite(Graphics g, int left, int top, char[] buffer, int start, int finish,
                                 int spacesPerTab, int right)
        {
            int bufferOffset;

            if (start == finish)
                return left;
            // Called before any drawing so the fonts and metrics indexed below exist.
            setupFontMapping(g);
            MWTextModel.StyleRun styleRun = new MWTextModel.StyleRun();
            bufferOffset = 0;
            // Get the first span of style.
            int limit = fModel.numRuns() - 1;
            int runIndex = fModel.runIndexFromPos(start);
            while (runIndex < limit)
            {
                int s;
                int e;
                int breakPosition;
                int fontIndex;
                fModel.getStyleRunAt(runIndex, styleRun);
                if (styleRun.getStart() >= finish)
                    break;
                // Isolate the style run
                s = Math.max(styleRun.getStart(), start);
                e = Math.min(styleRun.getEnd(), finish);
                int count = e - s;
                // Move the characters to the print buffer and expand the tabs.
                breakPosition = 0;
                count = expandTabs(buffer, fPrintBuffer, s, count, bufferOffset,
                                   spacesPerTab);
                // A style that matches neither kept style falls back to plain. A null second style
                // never matches, so in that case italics never occur.
                if (styleRun.getStyle().equals(fStyles[BOLD_INDEX]))
                    fontIndex = BOLD_INDEX;
                else if (styleRun.getStyle().equals(fStyles[ITALIC_INDEX]))
                    fontIndex = ITALIC_INDEX;
                else
                    fontIndex = PLAIN_INDEX;
                g.setFont(fFonts[fontIndex]);
                if (fUseWrap)
                {
                    breakPosition = findBreakPosition(fPrintBuffer, 0, count, right - left,
                                                      fontIndex, true);
                    // Get the break position based from the buffer to get the break
                    // location.
                    if (breakPosition < count)
                    {
                        // Get the break position in the buffer
                        fStart = reverseTabs(buffer, fPrintBuffer, breakPosition, s,
                                             e - s, bufferOffset, spacesPerTab);
                        count = breakPosition;
                    }
                }
                g.drawChars(fPrintBuffer, 0, count, left, top);
                if (fStart != 0)
                {
                    // Induce an exit from the loop
                    runIndex = limit;
                    drawLineBreakMark(g, right, top);
                }
                runIndex++;
                if (runIndex < limit)
                {
                    // The advance uses the metrics of the font this run was drawn in, so mixed
                    // fonts keep their true widths.
                    left += fFontInfos[fontIndex].charsWidth(fPrintBuffer, 0, count);
                    if (fUseWrap && left > right && breakPosition < finish)
                    {
                        breakPosition = findBreakPosition(fPrintBuffer, 0, count,
                                                          right - (left - fFontInfos[fontIndex].charsWidth(
                                                                  fPrintBuffer, 0, count)), fontIndex, false);
                        // Get the break position based from the buffer to get the break
                        // location.
                        if (breakPosition < count)
                        {
                            // Get the break position in the buffer
                            fStart = reverseTabs(buffer, fPrintBuffer, breakPosition, s,
                                                 e - s, bufferOffset, spacesPerTab);
                            count = breakPosition;
                            if (fStart != 0)
                            {
                                // Induce an exit from the loop
                                runIndex = limit;
                                drawLineBreakMark(g, right, top);
                            }
                        }
                    }
                    // Carries the cell count forward so tab stops line up across font changes.
                    bufferOffset += count;
                }
            }
            return left;
        }

        // Copies characters into the buffer, expanding tabs to spaces; returns the number
        // of characters written.
        private int expandTabs(char[] src, char[] buffer, int start, int count, int bufferOffset, int spacesPerTab)
        {
            // Tab stops fall every spacesPerTab cells, counted from bufferOffset. With a tab width
            // of 4 and offset 0, "ab\tc" becomes a, b, two spaces and c, returning 5. With a tab
            // width of 0, each source character, tab or not, advances one cell.
            int dstIndex = 0;
            int srcIndex = start;
            int srcEnd = start + count;
            int bufferMax = buffer.length;

            if (spacesPerTab == 0)
            {
                while (srcIndex < srcEnd && dstIndex < bufferMax)
                {
                    if (src[srcIndex] != '\t')
                        buffer[dstIndex] = src[srcIndex];
                    dstIndex++;
                    srcIndex++;
                }
            }
            else
            {
                while (srcIndex < srcEnd && dstIndex < bufferMax)
                {
                    if (src[srcIndex] == '\t')
                    {
                        // Distance to the next stop. The cut-off below keeps the spaces within the
                        // buffer, so the return value never exceeds its length.
                        int distance = spacesPerTab - (dstIndex + bufferOffset) % spacesPerTab;
                        int i;

                        // Make sure that the number of characters does not go past the end of the 
                        // string.
                        if (dstIndex + distance >= bufferMax)
                            distance = bufferMax - dstIndex;

                        for (i = 0; i < distance; i++)
                            buffer[dstIndex++] = ' ';
                    }
                    else
                        buffer[dstIndex++] = src[srcIndex];
                    srcIndex++;
                }
            }
            return dstIndex;
        }

        /**
         * Replays expandTabs' cell counting over the source until widthToReverse cells are
         * covered, and returns the model index of the first character not covered. For "ab\tcd"
         * with a width of 4: a break at 5 cells returns start+4, the 'd', and a break at 3 cells
         * inside the tab returns start+3, keeping the whole tab on the first row.
         */
        private int reverseTabs(char[] src, char[] buffer, int widthToReverse, int start, int count,
                                int bufferOffset, int spacesPerTab)
        {
            int dstIndex = 0;
            int srcIndex = start;
            int srcEnd = start + count;
            int bufferMax = buffer.length;

            if (spacesPerTab == 0)
                return srcIndex + widthToReverse;
            while (srcIndex < srcEnd && dstIndex < bufferMax && dstIndex < widthToReverse)
            {
                if (src[srcIndex] == '\t')
                {
                    int distance = spacesPerTab - (dstIndex + bufferOffset) % spacesPerTab;
                    int i;

                    // Make sure that the number of characters does not go past the end of the 
                    // string.
                    if (dstIndex + distance >= bufferMax)
                        distance = bufferMax - dstIndex;

                    for (i = 0; i < distance; i++)
                        dstIndex++;
                }
                else
                    dstIndex++;
                srcIndex++;
            }
            // Return the original index.
            return srcIndex;
        }
    }

    public void printDocument(String title, int options, MWStyle[] styles, Range sel, Font font)
    {
        // Printing runs on a new thread, so this returns before the print request is even shown.
        PrintProc printProc = new PrintProc(title, options, styles, sel, font);
        (new Thread(printProc)).start();
    }

    /**
     * Concrete subclass, since MWTextComponent is abstract; the demo frame uses it.
     */
    private static class MWTextComponentTest extends MWTextComponent
    {
    }

    /**
     * Demo frame holding one text component in a panel.
     */
    private static class Test extends Frame
    {
        static class TestWindowEventHandler extends WindowAdapter
        {
            private Test frame;

            TestWindowEventHandler(Test testFrame)
            {
                frame = testFrame;
            }

            /**
             * Closing disposes the frame, and once it is closed the JVM exits.
             */
            public void windowClosed(WindowEvent event)
            {
                System.exit(0);
            }

            public void windowClosing(WindowEvent event)
            {
                frame.dispose();
            }

            public void windowActivated(WindowEvent event)
            {
                // On activation, focus goes to the panel and then to the component, which in turn
                // passes it to its view.
                frame.fPanel.requestFocus();
                frame.fComponent.requestFocus();
            }
        }

        /**
         * Panel with the window background color whose update goes straight to paint.
         */
        static class TestPanel extends Panel
        {
            private Test frame;

            TestPanel(Test frame)
            {
                this.frame = frame;
                setBackground(Decorations.getColor(Decorations.WINDOW_BG));
            }

            public void update(Graphics g)
            {
                paint(g);
            }
        }

        public Test()
        {
            super("Text Example");
            // fPanel is already set here because field initializers run after the super call and
            // before the rest of the constructor body.
            fPanel.setLayout(new BorderLayout());
            add(fPanel, BorderLayout.CENTER);
            MWTextComponent comp;

            comp = new MWTextComponentTest();
            comp.setGutterWidth(6);
            // setFont requires a non-null font, and this one also becomes the model's default
            // font.
            comp.setFont(new Font("Courier", Font.PLAIN, 12));
            fComponent = (Component)comp;
            fPanel.add(fComponent, BorderLayout.CENTER);
            addWindowListener(new TestWindowEventHandler(this));
            setSize(500, 500);
            setVisible(true);
        }

        private Panel fPanel = new TestPanel(this);
        private Component fComponent;
    }

    /**
     * Opens the demo frame; the AWT event thread keeps the program alive until the window is
     * closed.
     */
    public static void main(String[] args)
    {
        new Test();
    }
}
