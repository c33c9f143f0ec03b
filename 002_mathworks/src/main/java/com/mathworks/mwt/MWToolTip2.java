/*
 * Shows a small floating text tip for registered components once the pointer stays in a
 * component's active region. Each component maps in a Hashtable to a ToolInfo holding its text, an
 * optional TextProvider and an optional active region. Shared mouse listeners turn pointer
 * movement into in and out events through one shared flag. Those events and the ticks of one
 * reusable Timer all go through nextState, a five-state machine that opens the tip after a delay,
 * asks a provider for text when one is set, closes the tip after a further delay and allows quick
 * reopening in a short grace window. Showing converts the stored pointer position into the parent
 * component's coordinates and calls FloaterPanel.show; hiding goes through collapse, which also
 * resets the state.
 */
package com.mathworks.mwt;

import com.mathworks.mwt.floater.FloaterPanel;
import com.mathworks.util.Assert;
import com.mathworks.util.Timer;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;
import java.util.Hashtable;

import javax.swing.SwingUtilities;

public 
class MWToolTip2 extends FloaterPanel
{
    /**
     * Callback for tools whose text is computed on demand: it is invoked when the open delay
     * expires over such a tool, and the implementation must answer through provideText on the
     * tooltip it receives, either at once or later; until it does, nothing is shown.
     */
    public interface TextProvider
    {
        public abstract void toolTipTextNeeded(MWToolTip2 toolTip);
    }

    /**
     * Per-tool record stored in fToolInfo. Text is kept non-null (null becomes the empty string),
     * so enterTipOpenState can test its length directly; a null active region means the whole
     * component triggers the tip, and a null provider means the stored text is used as is.
     */
    private class ToolInfo
    {
        public String fText;
        public TextProvider fTextProvider;
        public Rectangle fActiveRegion;

        public ToolInfo(String text, 
                        TextProvider provider, 
                        Rectangle activeRegion) 
        {
            setText(text);
            fTextProvider = provider;
            fActiveRegion = activeRegion;
        }

        public String getText() {
            return fText;
        }
    
        public void setText(String text) {
            if (text == null) 
                text = ""; 
            fText = text;
        }
        
        public Rectangle getActiveRegion() {
            return fActiveRegion;
        }

        public void setActiveRegion(Rectangle region) {
            fActiveRegion = region;
        }

        public TextProvider getTextProvider() {
            return fTextProvider;
        }

        public void setTextProvider(TextProvider provider) {
            // Unlike the constructor, this setter refuses null, so a tool registered with a
            // provider cannot be switched back to plain text through it.
            if (provider == null) {
                throw new IllegalArgumentException();
            }
            fTextProvider = provider;
        }
    }

    private class TimerEventHandler implements ActionListener 
    {
        /**
         * Event delivered by the next timer tick; startTimer stores it before every start.
         * EV_INVALID lies outside EV_MIN..EV_MAX, so nextState would reject it.
         */
        private int fEvent = EV_INVALID;

        public void setEvent(int event) {
            fEvent = event;
        }

        public void actionPerformed(ActionEvent event) {
            nextState(fEvent);
        }
    }

    private static class MouseMotionEventHandler extends MouseMotionAdapter
    {
        private MWToolTip2 toolTip;

        MouseMotionEventHandler(MWToolTip2 toolTip) {
            this.toolTip = toolTip;
        }

        /**
         * One instance serves all registered tools. The point is in the source component's
         * coordinates and is kept so setToolTipVisible can convert it later; only plain moves are
         * tracked, not drags.
         */
        public void mouseMoved(MouseEvent event) {
            Component source = (Component)event.getSource();
            boolean inActiveRegion = 
                toolTip.hitTestActiveRegion(source, event.getPoint());
            toolTip.setInActiveRegion(source, inActiveRegion);
            toolTip.setMousePoint(event.getPoint());
        }
    }

    private static class MouseEventHandler extends MouseAdapter
    {
        private MWToolTip2 toolTip;

        MouseEventHandler(MWToolTip2 toolTip) {
            this.toolTip = toolTip;
        }

        public void mouseExited(MouseEvent event) {
            toolTip.setInActiveRegion((Component)event.getSource(), false);
        }

        /**
         * A press hides any tip and returns to idle but leaves fInActiveRegion set, so further
         * moves inside the same component produce no new EV_MOUSE_IN; the tip can only reopen
         * after the pointer exits and re-enters.
         */
        public void mousePressed(MouseEvent event) {
            toolTip.nextState(EV_RESET);
        }
    }

    public static final int DEFAULT_TIP_OPEN_DELAY = 1000; // milliseconds
    public static final int DEFAULT_TIP_CLOSE_DELAY = 5000; // milliseconds
    /**
     * The open delay runs from entering an active region until text is requested, the close delay
     * is how long an opened tip stays, and the just-open delay is the grace window after leaving
     * in which re-entering a tool skips the open delay.
     */
    public static final int DEFAULT_TIP_JUST_OPEN_DELAY = 500; // milliseconds
    
    // Tooltip states

    private static final int ST_IDLE = 0;
    private static final int ST_HOVERING = 1;
    private static final int ST_WAITING_FOR_TEXT = 2;
    private static final int ST_TIP_OPEN = 3;
    /**
     * Grace state after the pointer left an open or pending tip; nothing is shown while in it.
     */
    private static final int ST_TIP_JUST_OPEN = 4;

    // Events which can cause a state transition

    protected static final int EV_INVALID = -1; // no event set yet
    /**
     * Range checked by nextState; EV_MAX equals EV_RESET, so a new event value must raise it.
     */
    protected static final int EV_MIN = 0;
    protected static final int EV_MOUSE_IN = 0;
    protected static final int EV_MOUSE_OUT = 1;
    protected static final int EV_GOT_TEXT = 2;
    protected static final int EV_TIP_OPEN_TIMER = 3;
    protected static final int EV_TIP_CLOSE_TIMER = 4;
    protected static final int EV_TIP_JUST_OPEN_TIMER = 5;
    protected static final int EV_RESET = 6;
    protected static final int EV_MAX = 6;
    
    /**
     * Component the tip is shown over; pointer points are converted into its coordinates, and its
     * frame must be active for the tip to open.
     */
    private Component fParentComponent;
    /**
     * One flag shared by all tools; only changes of it produce EV_MOUSE_IN or EV_MOUSE_OUT.
     */
    private boolean fInActiveRegion;
    private int fState;
    /**
     * Set by setToolTipVisible and cleared by collapse.
     */
    private boolean fToolTipVisible;
    private int fTipOpenDelay;
    private int fTipCloseDelay;
    private int fTipJustOpenDelay;
    private TimerEventHandler fTimerEventHandler;
    /**
     * A single timer drives all three delays; startTimer reprograms it for whichever delay the
     * current state needs.
     */
    private Timer fTimer;
    private MouseMotionEventHandler fMouseMotionEventHandler;
    private MouseEventHandler fMouseEventHandler;
    /**
     * Tool under the pointer: set on entering its region, cleared on leaving and by collapse.
     */
    private Component fCurrentTool;
    private Hashtable fToolInfo;
    private MWLabel fTipText;

    public MWToolTip2(Component parentComponent) {
        super();

        setState(ST_IDLE);
        fParentComponent = parentComponent;
        fTipOpenDelay = DEFAULT_TIP_OPEN_DELAY;
        fTipCloseDelay = DEFAULT_TIP_CLOSE_DELAY;
        fTipJustOpenDelay = DEFAULT_TIP_JUST_OPEN_DELAY;

        fTimerEventHandler = new TimerEventHandler();
        // Created with zero delay because startTimer sets the real delay before each start.
        fTimer = new Timer(0, fTimerEventHandler, "MWToolTip2");
        fMouseMotionEventHandler = new MouseMotionEventHandler(this);
        fMouseEventHandler = new MouseEventHandler(this);

        Color color = new Color(255, 255, 192);
        setBackground(color);

        fTipText = new MWLabel();
        fTipText.setBackground(color);
        add(fTipText);

        fToolInfo = new Hashtable();
    }

    public void paint(Graphics g) {
        super.paint(g);
        Rectangle r = getBounds();
        g.setColor(Color.black);
        // drawRect spans width + 1 pixels, so width - 1 keeps the border inside the panel; a 60x20
        // tip gets its border from (0,0) to (59,19).
        g.drawRect(0, 0, r.width - 1, r.height - 1);
    }

    public void addTool(Component component) {
        addTool(component, "");
    }

    public void addTool(Component component, String text) {
        addTool(component, text, (Rectangle)null);
    }

    public void addTool(Component component, 
                        String text, 
                        int x, 
                        int y, 
                        int width, 
                        int height) 
    {
        // The rectangle is in the tool's own coordinates, since hitTestActiveRegion compares it
        // with points reported by that component.
        addTool(component, text, new Rectangle(x, y, width, height));
    }

    public void addTool(Component component, 
                        String text,
                        Rectangle activeRegion)
    {
        addToolImpl(component, text, null, activeRegion);
    }

    public void addTool(Component component, 
                        TextProvider provider) 
    {
        addTool(component, provider, (Rectangle)null);
    }

    public void addTool(Component component, 
                        TextProvider provider, 
                        int x, 
                        int y, 
                        int width, 
                        int height) 
    {
        addTool(component, provider, new Rectangle(x, y, width, height));
    }

    public void addTool(Component component, 
                        TextProvider provider,
                        Rectangle activeRegion)
    {
        addToolImpl(component, null, provider, activeRegion);
    }

    protected void addToolImpl(Component component, 
                               String text, 
                               TextProvider provider, 
                               Rectangle activeRegion)
    {
        // Registration runs before the listeners are added, so a null or duplicate component
        // throws without attaching the listeners again.
        setToolInfo(component, text, provider, activeRegion);

        component.addMouseMotionListener(fMouseMotionEventHandler);
        component.addMouseListener(fMouseEventHandler);
    }

    protected void setToolInfo(Component component, 
                               String text, 
                               TextProvider provider, 
                               Rectangle activeRegion)
    {
        if (component == null)
            throw new IllegalArgumentException("null component not allowed");

        if (fToolInfo.get(component) != null) {
            throw new IllegalArgumentException("attempt to add the same tool twice");
        }

        fToolInfo.put(component, new ToolInfo(text, provider, activeRegion));
    }

    public void removeTool(Component component) {
        if (getCurrentTool() == component) {
            // Resetting first stops the timer and hides the tip while the tool's info still
            // exists; otherwise a later tick would look up the removed tool and getToolInfo would
            // throw.
            nextState(EV_RESET);
        }
        fToolInfo.remove(component);
        component.removeMouseMotionListener(fMouseMotionEventHandler);
        component.removeMouseListener(fMouseEventHandler);
    }

    public void setText(Component component, String text) {
        // These accessors throw IllegalStateException for a component that was never added.
        ToolInfo toolInfo = getToolInfo(component);
        toolInfo.setText(text);
    }

    public String getText(Component component) {
        ToolInfo toolInfo = getToolInfo(component);
        return toolInfo.getText();
    }

    public void setTextProvider(Component component, TextProvider provider) {
        ToolInfo toolInfo = getToolInfo(component);
        toolInfo.setTextProvider(provider);
    }

    public TextProvider getTextProvider(Component component) {
        ToolInfo toolInfo = getToolInfo(component);
        return toolInfo.getTextProvider();
    }

    public void setActiveRegion(Component component, Rectangle activeRegion) {
        ToolInfo toolInfo = getToolInfo(component);
        toolInfo.setActiveRegion(activeRegion);
    }

    public Rectangle getActiveRegion(Component component) {
        ToolInfo toolInfo = getToolInfo(component);
        return toolInfo.getActiveRegion();
    }

    protected void setCurrentTool(Component currentTool) {
        fCurrentTool = currentTool;
    }

    protected Component getCurrentTool() {
        return fCurrentTool;
    }

    protected boolean hitTestActiveRegion(Component tool, Point point) {
        ToolInfo toolInfo = getToolInfo(tool);
        Rectangle activeRegion = toolInfo.getActiveRegion();
        // A null region accepts every point; with region (0,0,20,10), point (25,4) is outside and
        // the method returns false.
        if ((activeRegion != null) && (!activeRegion.contains(point))) {
            return false;
        }
        return true;
    }

    public void provideText(String text) {
        if (text == null) {
            throw new IllegalArgumentException();
        }
        // Text arriving in any other state, for example after the pointer left during the request,
        // is dropped.
        if (fState == ST_WAITING_FOR_TEXT) {
            ToolInfo toolInfo = getCurrentToolInfo();
            toolInfo.setText(text);
            nextState(EV_GOT_TEXT);
        }
    }

    public void setFont(Font font) {
        fTipText.setFont(font);
        super.setFont(font);
    }


    // Callback from Floater

    public void collapse() {
        // Also reached from setToolTipVisible(false); it sets idle and clears the current tool, so
        // state handlers that hide the tip set their own state afterwards.
        stopTimer();
        setState(ST_IDLE);
        setCurrentTool(null);
        fToolTipVisible = false;
        super.collapse();
    }

    //=========================================================================
    // External interfaces

    public void setToolTipVisible(boolean visible) {

        // Only a change acts, so hiding an already hidden tip does not collapse again.
        if (visible != fToolTipVisible) {

            fToolTipVisible = visible;

            if (fToolTipVisible) {
                Assert.assert_(getCurrentTool() != null);
                // The label gets the current tool's text before the panel is shown.
                fTipText.setText(getCurrentToolInfo().getText());
            }

            if (fToolTipVisible) {
                // fMousePoint is in the current tool's coordinates; a point (10,5) on a tool whose
                // origin sits at (100,40) in the parent's coordinates becomes (110,45).
                Point parentPoint = SwingUtilities.convertPoint(
                    getCurrentTool(), fMousePoint, fParentComponent);
                show(fParentComponent, parentPoint.x, parentPoint.y);
            } else {
                collapse();
            }
        }
    }

    public boolean isToolTipVisible() {
        return fToolTipVisible;
    }



    //=========================================================================
    // State transitions

    // State:                    Event:               Next State/Actions:
    // ST_IDLE                   EV_MOUSE_IN          enter ST_HOVERING
    //                           EV_MOUSE_OUT         nop
    //
    // ST_HOVERING               EV_MOUSE_IN          unexpected
    //                           EV_MOUSE_OUT         enter ST_IDLE
    //                           EV_TIP_OPEN_TIMER    enter ST_WAITING_FOR_TEXT
    //
    // ST_WAITING_FOR_TEXT       EV_MOUSE_IN          unexpected
    //                           EV_MOUSE_OUT         enter ST_TIP_JUST_OPEN
    //                           EV_GOT_TEXT          enter ST_TIP_OPEN
    //
    // ST_TIP_OPEN               EV_MOUSE_IN          unexpected
    //                           EV_MOUSE_OUT         enter ST_TIP_JUST_OPEN
    //                           EV_TIP_CLOSE_TIMER   enter ST_IDLE
    //
    // ST_TIP_JUST_OPEN          EV_MOUSE_IN          enter ST_WAITING_FOR_TEXT
    //                           EV_MOUSE_OUT         unexpected
    //                           EV_TIP_JUST_OPEN_TIMER enter ST_IDLE
    //
    // EV_RESET enters ST_IDLE from any state.
    protected void nextState(int ev) {

        // EV_INVALID (-1) and values above EV_RESET are rejected before any state changes, and
        // EV_RESET bypasses the table.
        if ((ev < EV_MIN) || (ev > EV_MAX)) {
            throw new IllegalArgumentException();
        }

        if (ev == EV_RESET) {
            enterIdleState();
            return;
        }

        switch (fState) {

            case ST_IDLE:
                switch (ev) {
                    case EV_MOUSE_IN:     enterHoveringState(); break;
                    case EV_MOUSE_OUT:    break;
                    default:                handleUnexpectedEvent(fState, ev);
                }
            break;

            case ST_HOVERING:
                switch (ev) {
                    case EV_MOUSE_IN:     handleUnexpectedEvent(fState, ev); break;
                    case EV_MOUSE_OUT:    enterIdleState(); break;
                    case EV_TIP_OPEN_TIMER:    enterWaitingForTextState(); break;
                    default:                handleUnexpectedEvent(fState, ev);
                }
            break;

            case ST_WAITING_FOR_TEXT:
                switch (ev) {
                    case EV_MOUSE_IN:     handleUnexpectedEvent(fState, ev); break;
                    case EV_MOUSE_OUT:    enterTipJustOpenState(); break;
                    case EV_GOT_TEXT: enterTipOpenState(); break;
                    default:                handleUnexpectedEvent(fState, ev);
                }
            break;

            case ST_TIP_OPEN:
                switch (ev) {
                    case EV_MOUSE_IN:     handleUnexpectedEvent(fState, ev); break;
                    case EV_MOUSE_OUT:    enterTipJustOpenState(); break;
                    // After the close timer the state is idle but fInActiveRegion stays true, so
                    // the tip does not reopen while the pointer remains inside.
                    case EV_TIP_CLOSE_TIMER: enterIdleState(); break;
                    default:                handleUnexpectedEvent(fState, ev);
                }
            break;

            case ST_TIP_JUST_OPEN:
                switch (ev) {
                    // Re-entering during the grace window goes straight to text retrieval, so
                    // moving from one button to the next within the just-open delay shows the next
                    // tip without the open delay.
                    case EV_MOUSE_IN:     enterWaitingForTextState(); break;
                    case EV_MOUSE_OUT:    handleUnexpectedEvent(fState, ev); break;
                    case EV_TIP_JUST_OPEN_TIMER: enterIdleState(); break;
                    default:                handleUnexpectedEvent(fState, ev);
                }
            break;

            default:
                // An unknown state is first brought back to idle, so the tip and timer are shut
                // down before the exception.
                enterIdleState();
            throw new IllegalStateException();

        }
    }

    //=========================================================================
    // State handlers

    private void enterIdleState() {
        // The timer stops first so no pending tick arrives in idle; hiding runs collapse, and the
        // final setState keeps idle even when the tip was already hidden.
        stopTimer();
        setToolTipVisible(false);
        setState(ST_IDLE);
    }

    private void enterHoveringState() {
        setState(ST_HOVERING);
        startTimer(EV_TIP_OPEN_TIMER);
    }

    private void enterWaitingForTextState() {
        // The state is set first so that both the immediate EV_GOT_TEXT below and a provider
        // answering synchronously through provideText are handled as waiting.
        setState(ST_WAITING_FOR_TEXT);
        TextProvider textProvider = getCurrentToolInfo().getTextProvider();
        if (textProvider == null) {
            nextState(EV_GOT_TEXT);
            return;
        }
        // Stopping the timer keeps a pending just-open tick from arriving while waiting, where it
        // would reset to idle; with no timeout, the machine waits until the pointer leaves or a
        // press resets it.
        stopTimer();
        textProvider.toolTipTextNeeded(this);
    }

    private void enterTipOpenState() {
 
        // If the parent has no frame, or its MWFrame is inactive, the tip is abandoned and the
        // machine goes idle.
        Frame frame = MWComponent.getComponentFrame(fParentComponent);
        if ((frame == null) ||
            (frame instanceof MWFrame) && !((MWFrame)frame).isFrameActive()) 
        {
            enterIdleState();
            return; 
        }
        setState(ST_TIP_OPEN);

        // Only show the tip when there is text to show.
        ToolInfo toolInfo = getCurrentToolInfo();
        // With empty text nothing is shown, yet the state is still ST_TIP_OPEN and the close timer
        // runs.
        if (toolInfo.getText().length() > 0) {
            setToolTipVisible(true);
        }        
        startTimer(EV_TIP_CLOSE_TIMER);
    }

    private void enterTipJustOpenState() {
        // Hiding triggers collapse, which sets idle; the state must be set after it or the grace
        // state would be lost.
        setToolTipVisible(false);
        setState(ST_TIP_JUST_OPEN);
        startTimer(EV_TIP_JUST_OPEN_TIMER);
    }

    // Unexpected events silently reset the tip to the idle state.
    private void handleUnexpectedEvent(int state, int event) {
        enterIdleState();
    }

    private void setState(int nextState) {
        fState = nextState;
    }

    private void startTimer(int ev) {

        int delay = -1;

        switch (ev) {
            case EV_TIP_OPEN_TIMER:         delay = fTipOpenDelay; break;
            case EV_TIP_CLOSE_TIMER:        delay = fTipCloseDelay; break;
            case EV_TIP_JUST_OPEN_TIMER:    delay = fTipJustOpenDelay; break;
            default:            throw new IllegalArgumentException();
        }

        // Stopping before reprogramming cancels the previous countdown, so only the newly stored
        // event can fire; for EV_TIP_CLOSE_TIMER the default delay is 5000 ms.
        fTimer.stop();
        fTimer.setDelay(delay);
        fTimerEventHandler.setEvent(ev);
        fTimer.start();
    }

    private void stopTimer() {
        fTimer.stop();
    }


    public void setMousePoint(Point point) {
        fMousePoint = point;
    }

    /**
     * Last reported pointer position in the coordinates of the component that sent it; starts at
     * (0,0).
     */
    private Point fMousePoint = new Point();

    //=========================================================================
    // Knowledge helpers

    private void setInActiveRegion(Component tool, boolean inActiveRegion) {
        // Moves at (3,3) and (4,4) inside a region give one EV_MOUSE_IN, and a move out gives one
        // EV_MOUSE_OUT. The current tool is set before EV_MOUSE_IN so the enter handlers can find
        // its info, and cleared before EV_MOUSE_OUT.
        if (fInActiveRegion != inActiveRegion) {
            int ev;
            fInActiveRegion = inActiveRegion;
            if (fInActiveRegion) {
                ev = EV_MOUSE_IN;
                setCurrentTool(tool);
            } else {
                ev = EV_MOUSE_OUT;
                setCurrentTool(null);
            }
            nextState(ev);
        }
    }

    private ToolInfo getCurrentToolInfo() {
        // With no current tool, looking up null in the Hashtable throws NullPointerException
        // rather than the IllegalStateException below.
        return getToolInfo(getCurrentTool());
    }

    private ToolInfo getToolInfo(Component tool) {
        ToolInfo toolInfo = (ToolInfo)fToolInfo.get(tool);
        if (toolInfo == null) {
            throw new IllegalStateException(
                tool + " is not managed by this ToolTip");
        }
        return toolInfo;
    }

    //=========================================================================
    // Test code

    private static class TestTextProvider implements TextProvider, ActionListener
    {
        /**
         * Simulated time taken to produce the text.
         */
        private static int PROVIDE_TEXT_DELAY = 1000; // milliseconds
        private int fRequestNum = 0;
        private int fOutstandingRequests = 0;
        private Timer fTimer;
        private MWToolTip2 fToolTip;

        public TestTextProvider() {
            fTimer = new Timer(0, this, "MWToolTip2.TestTextProvider()");
        }

        public void toolTipTextNeeded(MWToolTip2 toolTip) {
            ++fRequestNum;
            // Counts pending answers; each request starts its own timer, whose ticks are handled
            // by actionPerformed below.
            ++fOutstandingRequests;

            fToolTip = toolTip;
            Timer timer = new Timer(PROVIDE_TEXT_DELAY, this, "MWToolTip2.toolTipTextNeeded()");
            System.out.println("Request #" + fRequestNum + " sent");
            timer.start();
        }

        public void actionPerformed(ActionEvent event) {
            --fOutstandingRequests;
            if (fOutstandingRequests < 0) {
                fOutstandingRequests = 0;
                throw new IllegalStateException("negative number of text requests outstanding");
            }
            System.out.println("Received text w/" + fOutstandingRequests + " outstanding requests.");
            // Text is handed over only when no request is still pending, so overlapping requests
            // get a single answer after the last one.
            if (fOutstandingRequests == 0) {
                fToolTip.provideText("Text Provider Tooltip");
            }
        }
    }

    public static void main(String args[]) {

        // A plain Frame: an MWFrame accepts no layout but MWBorderLayout.
        java.awt.Frame frame = new java.awt.Frame("ToolTip Tester");
        frame.setSize(300, 200);
        frame.setLayout(new FlowLayout());

        MWButton button1 = new MWButton("Normal");
        frame.add(button1);

        MWButton button2 = new MWButton("Text Provider");
        frame.add(button2);

        MWCanvas canvas = new MWCanvas();
        canvas.setBackground(Color.white);
        canvas.setPreferredSize(new Dimension(100, 100));
        frame.add(canvas);

        // The canvas is the tooltip's parent, so tips for both buttons are placed in canvas
        // coordinates; the second button's tip waits for the open delay plus the provider's delay.
        MWToolTip2 toolTip = new MWToolTip2(canvas);
        toolTip.addTool(button1, "Normal Tooltip");
        toolTip.addTool(button2, new TestTextProvider());

        frame.setVisible(true);
    }
}
