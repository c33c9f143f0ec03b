/*
 * Draws and drives a two-state control that can look like a check box or a radio button, with a
 * text label to the right of the mark. Painting lays out the mark and label from the font metrics
 * and the shared check size, and reads fState, fMixedState, fTracking, fMouseIn and fHasFocus.
 * Tracked mouse clicks from the nested handler and an unmodified space key both lead to
 * toggleState, which sets the state through setState, notifies item listeners and then issues the
 * command to any target. When a group is given, setState routes selection through it, so the
 * group's selected item cannot be turned off directly.
 */
package com.mathworks.mwt;

import com.mathworks.mwt.command.MWCommandSource;
import com.mathworks.mwt.command.MWCommandTarget;
import com.mathworks.mwt.decorations.Decorations;
import com.mathworks.util.PlatformInfo;

import java.awt.AWTEventMulticaster;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.ItemSelectable;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.FocusEvent;
import java.awt.event.InputEvent;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionListener;

public class MWCheckbox extends MWCanvas implements	ItemSelectable,
    MWExclusiveGroupItem, MWCommandSource {

    // Public constants
    public final static int CHECKBOX		= 0;
    public final static int RADIO_BUTTON	= 1;
    // Private constants
    private final static int LABEL_OFFSET	= 18;
    /**
     * Upper bound in milliseconds passed to repaint(long) after focus changes and toggles.
     */
    private final static int DELAY		= 5;

    // State variables
    private String fLabel;
    private boolean fState;
    /**
     * Indeterminate look drawn together with fState; the next toggle clears it and forces the
     * state on.
     */
    private boolean fMixedState;
    private int fAppearance;
    private int fBehavior;
    private MWExclusiveGroup fGroup;
    private int fCheckSize;
    /**
     * fTracking holds from an accepted press until release, and fMouseIn says whether the pointer
     * is still over the control; together they draw the mark as pressed.
     */
    private boolean fMouseIn;
    private boolean fTracking;
    private boolean fHasFocus;
    /**
     * Transient multicaster chain built by addItemListener, so listeners are not serialized with
     * the control.
     */
    transient ItemListener fItemListener;
    private MWCommandTarget fTarget;
    private int fCommand;

    public MWCheckbox(String label,
		   boolean state,
		   MWExclusiveGroup group) {
	fLabel = label;
	fGroup = group;
	// A group makes the control both look and act as a radio button; without one it starts as a
	// check box.
	if ( group != null ) {
	    fAppearance = RADIO_BUTTON;
	    fBehavior = RADIO_BUTTON;
	}
	else {
	    fAppearance = CHECKBOX;
	    fBehavior = CHECKBOX;
	}
	// Runs after fGroup is set, so an initial true state registers this control as the group's
	// selection.
	setState(state);
	setMixedState(false);
	MouseHandler handler = new MouseHandler(this);
	addMouseListener(handler);
	addMouseMotionListener(handler);
	setFont(Decorations.getFont(Decorations.FONT_CONTROL));
    }

    public MWCheckbox(String label,
		   MWExclusiveGroup group,
		   boolean state) {
	this (label, state, group);
    }

    public MWCheckbox(String label,
		   boolean state) {
	this (label, state, null);
    }

    public MWCheckbox(String label) {
	this (label, false, null);
    }

    public MWCheckbox() {
	this ("", false, null);
    }

    public void paint(Graphics g) {
	drawCheckbox(g);
    }

    private void drawCheckbox(Graphics g) {

	// Paint the background
	if ( isOpaque() ) {
	    g.setColor(getBackground());
	    g.fillRect(0, 0, getSize().width, getSize().height);
	}

	// Draw the checkbox
	int checkY = (getSize().height - Decorations.getChecksize()) / 2;
	boolean pressed = fTracking && fMouseIn;
	if ( fAppearance == RADIO_BUTTON ) {
	    Decorations.drawRadiobutton(g, 0, checkY, pressed, fState, fMixedState, isEnabled());
	}
	else {
	    Decorations.drawCheckbox(g, 0, checkY, pressed, fState, fMixedState, isEnabled());
	}

	// Draw the label
	Point labelPos = calcLabelPos();
	g.setFont(getFont());
	Decorations.drawLabel(g, fLabel, labelPos.x, labelPos.y, false, isEnabled());

	// Draw the focus rect
	if ( PlatformInfo.getAppearance() == 1 ) {
	    Decorations.drawFocusRect(g, calcFocusRect(labelPos));
	}
    }

    // Calc the focus rect dimensions
    // Assuming that labelPos has the pixel position of the label's baseline start,
    // get the rectangle dimensions for the focus rect to be drawn around the text label
    private Rectangle calcFocusRect(Point labelPos) {
	Rectangle focusRect = null;

	if ( fHasFocus ) {
	    Font font = getFont();
	    if ( font != null ) {
		FontMetrics metrics = getFontMetrics(font);
		// Calculate the focus rect.
		if ( PlatformInfo.getAppearance() == 1 ) {
		    focusRect = new Rectangle();
		    focusRect.x = labelPos.x;
		    focusRect.y = labelPos.y - (metrics.getAscent() + metrics.getLeading());
		    focusRect.height = metrics.getHeight() - 1;
		    focusRect.width = metrics.stringWidth(fLabel) - 1;
		}
	    }
	}
	return focusRect;
    }

    // Calc the label position in pixels, measured from the
    // leftmost point of the check mark; the label is centered vertically.
    private Point calcLabelPos() {
	int checkSize;
	int ascent = 0;
	int height = 0;

	Font font = getFont();
	if ( font != null ) {
	    FontMetrics metrics = getFontMetrics(font);
	    ascent = metrics.getAscent() + metrics.getLeading();
	    height = metrics.getHeight();
	}

	Point pos = new Point();
	checkSize = Decorations.getChecksize();
	pos.y = (getSize().height - height) / 2;
	pos.y += ascent;

	if ( checkSize > 15 ) {
	    pos.x = checkSize + 5;
	}
	else {
	    pos.x = LABEL_OFFSET;
	}

	return pos;
    }

    public void setEnabled(boolean enabled) {
	super.setEnabled(enabled);
	if ( isShowing() ) {
	    repaint();
	}
    }

    public String getLabel() {
	return fLabel;
    }

    public void setLabel(String label) {
	fLabel = label;
	if ( isShowing() ) {
	    repaint();
	}
    }

    public int getBehavior() {
	return fBehavior;
    }

    // Grouped radio buttons can't change their behavior.
    // Behavior can only be set for non-grouped checkboxes
    public void setBehavior(int behavior) {
	if ( fGroup == null &&
	     (behavior == RADIO_BUTTON || behavior == CHECKBOX) ) {
	    fBehavior = behavior;
	}
    }

    public int getAppearance() {
	return fAppearance;
    }

    public void setAppearance(int appearance) {
	if (appearance == RADIO_BUTTON ||
	    appearance == CHECKBOX) {
	    fAppearance = appearance;
	}
    }

    /**
     * Width is the label width plus the label x offset, and height is the larger of the font
     * height and check size; a 40-pixel label with font height 16 and check size 13 gives 58 by
     * 16. A null font or label counts as zero.
     */
    public Dimension getPreferredSize() {
	Dimension dimension = new Dimension();
	Font font = getFont();
	Point labelPos = calcLabelPos();
	int checksize = Decorations.getChecksize();

	// Set the size from the label
	if ( font != null && fLabel != null ) {
	    FontMetrics metrics = getFontMetrics(font);
	    dimension.width = metrics.stringWidth(fLabel);
	    dimension.height  = metrics.getHeight();
	}
	else {
	    dimension.width  = 0;
	    dimension.height = 0;
	}
	dimension.width += labelPos.x;
	if ( dimension.height < checksize ) {
	    dimension.height = checksize;
	}

	return dimension;
    }

    public Dimension getMinimumSize() {
	// Minimum equals preferred, so layouts never shrink the control below its label.
	return getPreferredSize();
    }

    public boolean getState() {
	return fState;
    }

    public void setState(boolean state) {
        // If this is in a group of exclusive controls, select it in the group;
	// the group's selected item can't be deselected directly
	if (fGroup != null) {
	    if (state) {
		fGroup.setSelectedItem(this);
	    }
	    else if (fGroup.getSelectedItem() == this) {
		state = true;
	    }
	}

	// If the state is different, keep track of it
	// If this canvas is visible, repaint it also
	if ( fState != state ) {
	    fState = state;
	    if ( isShowing() ) {
		// Repaints only the strip left of the label, where the mark is drawn.
		repaint(0, 0, calcLabelPos().x, getSize().height);
	    }
	}
    }

    // Returns the mixed state for the checkbox.
    public boolean isMixedState() {
	return fMixedState;
    }

    // Set the mixed state for the checkbox.
    public void setMixedState(boolean state) {
	if ( state != fMixedState ) {
	    fMixedState = state;
	    if ( isShowing() ) {
		repaint(0, 0, calcLabelPos().x, getSize().height);
	    }
	}
    }

    public MWExclusiveGroup getGroup() {
	return fGroup;
    }

    public void setGroup(MWExclusiveGroup group) {
	// Clears the old group's selection before switching; appearance and behavior keep their
	// values.
	if ( fGroup != null ) {
	    fGroup.setSelectedItem(null);
	}
	fGroup = group;
    }

    public boolean isFocusTraversable() {
	// Only enabled controls accept keyboard focus.
	return isEnabled();
    }

    public void processKeyEvent(KeyEvent e) {
	// A space press with no modifiers toggles and is consumed here; every other key event goes to
	// the superclass.
	if ((e.getID() == KeyEvent.KEY_PRESSED) &&
	    (e.getModifiers() == 0) &&
	    (e.getKeyCode() == KeyEvent.VK_SPACE)) {
	    toggleState();
	    return;
	}
	super.processKeyEvent(e);
    }

    public void processFocusEvent(FocusEvent e) {
	boolean hasFocus = true;
	if ( e.getID() == FocusEvent.FOCUS_LOST ) {
	    hasFocus = false;
	}
	// Repaints only on a real change, since the focus rectangle depends on fHasFocus.
	if ( hasFocus != fHasFocus ) {
	    fHasFocus = hasFocus;
	    repaint(DELAY);
	}

	super.processFocusEvent(e);
    }

    private void toggleState() {
	boolean newState;

	// A mixed or radio-behaving control always turns on; only a plain check box flips.
	if (fMixedState || fBehavior == RADIO_BUTTON) {
	    newState = true;
	}
	else {
	    if (fBehavior == CHECKBOX) {
		newState = !fState;
	    }
	    else {
		newState = fState;	    // should never happen
	    }
	}
	// A mixed control always fires, even when fState is already true, because leaving the mixed
	// look counts as a change.
	if (fMixedState || newState != fState) {
	    setState(newState);

	    if (fMixedState) {
		// Cleared directly rather than through setMixedState, so the final repaint below redraws
		// it; setState repaints only when fState changes.
		fMixedState = false;
	    }

	    if (fItemListener != null) {
		int stateChange;
		if (newState) {
		    stateChange = ItemEvent.SELECTED;
		}
		else {
		    stateChange = ItemEvent.DESELECTED;
		}
		// Listeners hear first and the command target second, and both see the new state already
		// set.
		ItemEvent event = new ItemEvent(this, ItemEvent.ITEM_STATE_CHANGED,
						this, stateChange);
		fItemListener.itemStateChanged(event);
	    }
	    if (fTarget != null) {
		fTarget.doCommand(fCommand);
	    }
	}
	repaint(DELAY);
    }

    public Object[] getSelectedObjects() {
	// One-element array holding this control when checked, null otherwise.
	if (fState) {
	    Object[] selectedObject = new Object[1];
	    selectedObject[0] = this;
	    return selectedObject;
	}
	return null;
    }

    public synchronized void addItemListener(ItemListener l) {
	fItemListener = AWTEventMulticaster.add(fItemListener, l);
    }
    public synchronized void removeItemListener(ItemListener l) {
	fItemListener = AWTEventMulticaster.remove(fItemListener, l);
    }

    /**
     * Implements MWCommandSource.setTarget
     */
    public void setTarget(MWCommandTarget target) {
	fTarget = target;
    }

    /**
     * Implements MWCommandSource.getTarget()
     */
    public final MWCommandTarget getTarget() {
	return fTarget;
    }

    /**
     * Implements MWCommandSource.setCommand
     */
    public void setCommand(int cmd) {
	fCommand = cmd;
    }

    /**
     * Implements MWCommandSource.getCommand()
     */
    public final int getCommand() {
	return fCommand;
    }

    /**
     * Implements MWCommandSource.enableCommand
     */
    public void enableCommand(boolean b) {
        if (b != this.isEnabled()) {
            this.setEnabled(b);
        }
    }

    private static class MouseHandler extends MouseAdapter
	implements MouseMotionListener {
	private MWCheckbox checkbox;

	public void mousePressed(MouseEvent e) {
	    boolean context;
	    // On platform code 0 a Control-modified press counts as a context click, elsewhere a
	    // third-button press does; only non-context presses on an enabled control start tracking.
	    if ( PlatformInfo.getPlatform() == 0 ) {
		context = (e.getModifiers() & InputEvent.CTRL_MASK) != 0;
	    }
	    else {
		context = (e.getModifiers() & InputEvent.BUTTON3_MASK) != 0;
	    }
	    boolean leftButton = !context;
	    if ( checkbox.isEnabled() && leftButton ) {
		checkbox.fTracking = true;
		checkbox.fMouseIn = true;
		// Takes focus so the focus rectangle and space-key toggling follow a click.
		checkbox.requestFocus();
		checkbox.repaint(0, 0, checkbox.calcLabelPos().x, checkbox.getSize().height);
	    }
	}

	public void mouseReleased(MouseEvent e) {
	    Rectangle bounds = new Rectangle(0, 0, checkbox.getSize().width, checkbox.getSize().height);
	    if (checkbox.fTracking) {
		checkbox.fTracking = false;
		// Rectangle.contains treats the right and bottom edges as outside; the toggle fires only
		// when a tracked press is released inside.
		if (checkbox.fMouseIn != bounds.contains(e.getPoint())) {
		    checkbox.fMouseIn = bounds.contains(e.getPoint());
		    checkbox.repaint(DELAY);
		}
		if (checkbox.fMouseIn) {
		    checkbox.toggleState();
		}
	    }
	    // Cleared on every release so the mark is not left drawn as pressed.
	    checkbox.fMouseIn = false;
	}

	public void mouseMoved(MouseEvent e) {
	}

	public void mouseDragged(MouseEvent e) {
	    if (checkbox.fTracking) {
		Point pos = e.getPoint();
		Dimension size = checkbox.getSize();
		boolean posIn;
		// Drag bounds include the right and bottom edges; crossing them flips fMouseIn and redraws
		// the mark area so the pressed look follows the pointer.
		posIn =	((pos.x >= 0) &&
			 (pos.x <= size.width) &&
			 (pos.y >= 0) &&
			 (pos.y <= size.height));
		if (checkbox.fMouseIn != posIn) {
		    checkbox.fMouseIn = posIn;
		    checkbox.repaint(0, 0, checkbox.calcLabelPos().x, checkbox.getSize().height);
		}
	    }
	}

	MouseHandler(MWCheckbox c) {
	    checkbox = c;
	}
    }
}
