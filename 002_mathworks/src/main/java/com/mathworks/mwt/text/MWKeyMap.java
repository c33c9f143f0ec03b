/*
 * Key strokes are stored in one Hashtable keyed by an MWKeyStroke of key code and modifiers, after
 * those modifiers are cut down to Shift, Control, Meta and Alt, and getCommand builds its key the
 * same way so a lookup meets the stored binding. Each scheme setter clears the table, records its
 * scheme number, installs the shared bindings with its own command key and then its own keys.
 * Because a later put on the same stroke replaces the earlier command, the order of the
 * setKeyBinding calls decides which command a key ends up with. The Emacs scheme relies on this by
 * installing the Windows scheme first and overriding part of it.
 */
package com.mathworks.mwt.text;

import com.mathworks.util.PlatformInfo;

import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.util.Hashtable;

/**
 * Maps key strokes (the modifiers of KeyEvent.getModifiers() and a key code) to the command ids
 * of MWTextView. A new map holds the bindings of the running platform: Macintosh bindings on the
 * Macintosh, Windows bindings elsewhere. The schemes are 1 (Windows), 2 (Emacs) and 3 (Macintosh),
 * as MWTextView.setKeyBindingScheme uses them.
 */
public class MWKeyMap {
    /**
     * Only these four bits take part in a key stroke; any other bit of getModifiers() is dropped,
     * so for example Control with a mouse button bit set still finds the Control binding.
     */
    private static final int MODIFIERS = InputEvent.SHIFT_MASK | InputEvent.CTRL_MASK
        | InputEvent.META_MASK | InputEvent.ALT_MASK;
    private static final int SHIFT = InputEvent.SHIFT_MASK;
    private static final int CTRL = InputEvent.CTRL_MASK;
    private static final int META = InputEvent.META_MASK;
    private static final int ALT = InputEvent.ALT_MASK;

    /**
     * Maps MWKeyStroke to the Integer command id; one stroke holds one command, but one command
     * may sit under several strokes.
     */
    private Hashtable fBindings = new Hashtable();
    /**
     * Set only by the three scheme setters; bindings changed one by one afterwards leave it
     * unchanged.
     */
    private int fScheme;

    /**
     * A new map never starts with the Emacs scheme; that takes a later call to setEmacsBindings.
     */
    public MWKeyMap() {
        if (PlatformInfo.isMacintosh())
            setMacintoshBindings();
        else
            setWindowsBindings();
    }

    /**
     * Binds command to the key; a binding of the same key is replaced.
     */
    public void setKeyBinding(int command, int modifiers, int keyCode) {
        // The masked modifiers must match those masked in getCommand and removeKeyBinding, or a
        // binding could be stored under a stroke no lookup ever builds.
        fBindings.put(new MWKeyStroke(keyCode, modifiers & MODIFIERS), new Integer(command));
    }

    public void removeKeyBinding(int modifiers, int keyCode) {
        fBindings.remove(new MWKeyStroke(keyCode, modifiers & MODIFIERS));
    }

    /**
     * Returns the command bound to the key, or -1 when the key has no binding.
     */
    public int getCommand(int modifiers, int keyCode) {
        // A missing stroke gives null from the table, turned into -1 below so callers test a plain
        // int.
        Integer command = (Integer) fBindings.get(new MWKeyStroke(keyCode, modifiers & MODIFIERS));
        return command == null ? -1 : command.intValue();
    }

    public int getKeyBindingScheme() {
        return fScheme;
    }

    public void setWindowsBindings() {
        // Clearing first means no binding of a previous scheme or of a setKeyBinding call survives
        // the switch.
        fBindings.clear();
        fScheme = 1;
        // Control here makes Control-A select all, Control-X/C/V cut, copy and paste and Control-Z
        // undo.
        setCommonBindings(CTRL);
        setKeyBinding(MWTextView.WORD_LEFT, CTRL, KeyEvent.VK_LEFT);
        setKeyBinding(MWTextView.WORD_LEFT_EXTEND, CTRL | SHIFT, KeyEvent.VK_LEFT);
        setKeyBinding(MWTextView.WORD_RIGHT, CTRL, KeyEvent.VK_RIGHT);
        setKeyBinding(MWTextView.WORD_RIGHT_EXTEND, CTRL | SHIFT, KeyEvent.VK_RIGHT);
        setKeyBinding(MWTextView.WORD_RIGHT_DELETE, CTRL, KeyEvent.VK_DELETE);
        setKeyBinding(MWTextView.LINE_START, 0, KeyEvent.VK_HOME);
        setKeyBinding(MWTextView.LINE_START_EXTEND, SHIFT, KeyEvent.VK_HOME);
        setKeyBinding(MWTextView.LINE_END, 0, KeyEvent.VK_END);
        setKeyBinding(MWTextView.LINE_END_EXTEND, SHIFT, KeyEvent.VK_END);
        setKeyBinding(MWTextView.BUFFER_START, CTRL, KeyEvent.VK_HOME);
        setKeyBinding(MWTextView.BUFFER_START_EXTEND, CTRL | SHIFT, KeyEvent.VK_HOME);
        setKeyBinding(MWTextView.BUFFER_END, CTRL, KeyEvent.VK_END);
        setKeyBinding(MWTextView.BUFFER_END_EXTEND, CTRL | SHIFT, KeyEvent.VK_END);
        // CUT, COPY and PASTE keep their Control-X/C/V keys from the shared set as well, so each
        // has two strokes.
        setKeyBinding(MWTextView.CUT, SHIFT, KeyEvent.VK_DELETE);
        setKeyBinding(MWTextView.COPY, CTRL, KeyEvent.VK_INSERT);
        setKeyBinding(MWTextView.PASTE, SHIFT, KeyEvent.VK_INSERT);
        setKeyBinding(MWTextView.REDO, CTRL, KeyEvent.VK_Y);
    }

    public void setMacintoshBindings() {
        fBindings.clear();
        fScheme = 3;
        // Meta takes the command-key role here, so Meta-A/X/C/V/Z select all, cut, copy, paste and
        // undo.
        setCommonBindings(META);
        setKeyBinding(MWTextView.WORD_LEFT, ALT, KeyEvent.VK_LEFT);
        setKeyBinding(MWTextView.WORD_LEFT_EXTEND, ALT | SHIFT, KeyEvent.VK_LEFT);
        setKeyBinding(MWTextView.WORD_RIGHT, ALT, KeyEvent.VK_RIGHT);
        setKeyBinding(MWTextView.WORD_RIGHT_EXTEND, ALT | SHIFT, KeyEvent.VK_RIGHT);
        setKeyBinding(MWTextView.LINE_START, META, KeyEvent.VK_LEFT);
        setKeyBinding(MWTextView.LINE_START_EXTEND, META | SHIFT, KeyEvent.VK_LEFT);
        setKeyBinding(MWTextView.LINE_END, META, KeyEvent.VK_RIGHT);
        setKeyBinding(MWTextView.LINE_END_EXTEND, META | SHIFT, KeyEvent.VK_RIGHT);
        setKeyBinding(MWTextView.BUFFER_START, META, KeyEvent.VK_UP);
        setKeyBinding(MWTextView.BUFFER_START_EXTEND, META | SHIFT, KeyEvent.VK_UP);
        setKeyBinding(MWTextView.BUFFER_END, META, KeyEvent.VK_DOWN);
        setKeyBinding(MWTextView.BUFFER_END_EXTEND, META | SHIFT, KeyEvent.VK_DOWN);
        // Plain Home and End go to the buffer ends as well, in addition to Meta-Up and Meta-Down
        // above.
        setKeyBinding(MWTextView.BUFFER_START, 0, KeyEvent.VK_HOME);
        setKeyBinding(MWTextView.BUFFER_END, 0, KeyEvent.VK_END);
        setKeyBinding(MWTextView.REDO, META | SHIFT, KeyEvent.VK_Z);
    }

    /**
     * The Windows bindings with the Emacs keys on top: Control moves by character and line, Alt
     * by word and page, Control-K kills the line and Control-G clears the selection.
     */
    public void setEmacsBindings() {
        // This call clears the table and sets the scheme to 1, so the scheme number must be set
        // after it.
        setWindowsBindings();
        fScheme = 2;
        setKeyBinding(MWTextView.CHAR_LEFT, CTRL, KeyEvent.VK_B);
        setKeyBinding(MWTextView.CHAR_RIGHT, CTRL, KeyEvent.VK_F);
        setKeyBinding(MWTextView.CHAR_LEFT_DELETE, CTRL, KeyEvent.VK_H);
        setKeyBinding(MWTextView.CHAR_RIGHT_DELETE, CTRL, KeyEvent.VK_D);
        setKeyBinding(MWTextView.LINE_UP, CTRL, KeyEvent.VK_P);
        setKeyBinding(MWTextView.LINE_DOWN, CTRL, KeyEvent.VK_N);
        // Replaces the Windows select-all binding on Control-A; select all then has no key in this
        // scheme.
        setKeyBinding(MWTextView.LINE_START, CTRL, KeyEvent.VK_A);
        setKeyBinding(MWTextView.LINE_END, CTRL, KeyEvent.VK_E);
        // Replaces paste on Control-V; paste moves to Control-Y below.
        setKeyBinding(MWTextView.PAGE_DOWN, CTRL, KeyEvent.VK_V);
        setKeyBinding(MWTextView.PAGE_UP, ALT, KeyEvent.VK_V);
        setKeyBinding(MWTextView.WORD_LEFT, ALT, KeyEvent.VK_B);
        setKeyBinding(MWTextView.WORD_RIGHT_EMACS, ALT, KeyEvent.VK_F);
        setKeyBinding(MWTextView.WORD_RIGHT_EXTEND_EMACS, ALT | SHIFT, KeyEvent.VK_F);
        setKeyBinding(MWTextView.BUFFER_START, ALT | SHIFT, KeyEvent.VK_COMMA);
        setKeyBinding(MWTextView.BUFFER_END, ALT | SHIFT, KeyEvent.VK_PERIOD);
        setKeyBinding(MWTextView.KILL_LINE, CTRL, KeyEvent.VK_K);
        setKeyBinding(MWTextView.CUT, CTRL, KeyEvent.VK_W);
        setKeyBinding(MWTextView.COPY, ALT, KeyEvent.VK_W);
        // Control-Y was REDO in the Windows set; this put replaces it, leaving redo with no key
        // here.
        setKeyBinding(MWTextView.PASTE, CTRL, KeyEvent.VK_Y);
        setKeyBinding(MWTextView.UNDO, CTRL, KeyEvent.VK_SLASH);
        // A second stroke for undo, besides Control-slash; Control-Z from the shared set stays
        // too.
        setKeyBinding(MWTextView.UNDO, CTRL | SHIFT, KeyEvent.VK_MINUS);
        setKeyBinding(MWTextView.CLEAR_SELECTION, CTRL, KeyEvent.VK_G);
    }

    /**
     * Arrows, paging, deleting, Enter and the editing commands on the given command key.
     */
    private void setCommonBindings(int cmdKey) {
        setKeyBinding(MWTextView.CHAR_LEFT, 0, KeyEvent.VK_LEFT);
        setKeyBinding(MWTextView.CHAR_LEFT_EXTEND, SHIFT, KeyEvent.VK_LEFT);
        setKeyBinding(MWTextView.CHAR_RIGHT, 0, KeyEvent.VK_RIGHT);
        setKeyBinding(MWTextView.CHAR_RIGHT_EXTEND, SHIFT, KeyEvent.VK_RIGHT);
        setKeyBinding(MWTextView.CHAR_LEFT_DELETE, 0, KeyEvent.VK_BACK_SPACE);
        setKeyBinding(MWTextView.CHAR_LEFT_DELETE, SHIFT, KeyEvent.VK_BACK_SPACE);
        setKeyBinding(MWTextView.CHAR_RIGHT_DELETE, 0, KeyEvent.VK_DELETE);
        setKeyBinding(MWTextView.LINE_UP, 0, KeyEvent.VK_UP);
        setKeyBinding(MWTextView.LINE_UP_EXTEND, SHIFT, KeyEvent.VK_UP);
        setKeyBinding(MWTextView.LINE_DOWN, 0, KeyEvent.VK_DOWN);
        setKeyBinding(MWTextView.LINE_DOWN_EXTEND, SHIFT, KeyEvent.VK_DOWN);
        setKeyBinding(MWTextView.PAGE_UP, 0, KeyEvent.VK_PAGE_UP);
        setKeyBinding(MWTextView.PAGE_UP_EXTEND, SHIFT, KeyEvent.VK_PAGE_UP);
        setKeyBinding(MWTextView.PAGE_DOWN, 0, KeyEvent.VK_PAGE_DOWN);
        setKeyBinding(MWTextView.PAGE_DOWN_EXTEND, SHIFT, KeyEvent.VK_PAGE_DOWN);
        setKeyBinding(MWTextView.INSERT_LINE_BREAK, 0, KeyEvent.VK_ENTER);
        setKeyBinding(MWTextView.INSERT_LINE_BREAK, SHIFT, KeyEvent.VK_ENTER);
        // cmdKey is Control for Windows and Emacs and Meta for Macintosh.
        setKeyBinding(MWTextView.BUFFER_SELECT, cmdKey, KeyEvent.VK_A);
        setKeyBinding(MWTextView.CUT, cmdKey, KeyEvent.VK_X);
        setKeyBinding(MWTextView.COPY, cmdKey, KeyEvent.VK_C);
        setKeyBinding(MWTextView.PASTE, cmdKey, KeyEvent.VK_V);
        setKeyBinding(MWTextView.UNDO, cmdKey, KeyEvent.VK_Z);
    }
}
