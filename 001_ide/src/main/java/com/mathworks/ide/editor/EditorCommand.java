/*
 * Maps editor command numbers to keyboard accelerator codes under one of three key-binding
 * schemes. The public int constants name the command numbers. getKbdAcc looks a command up in the
 * switch for the chosen scheme, then rewrites a few debugger bindings on one platform. The
 * one-argument form reads the scheme from EditorOptions on each call, so a scheme change takes
 * effect on the next lookup. A static initializer sets the minus-key code once at class load,
 * before any lookup reads it.
 */
package com.mathworks.ide.editor;

import java.awt.event.KeyEvent;

import com.mathworks.util.PlatformInfo;

public final class EditorCommand
{
    
    /**
     * Command numbers passed to getKbdAcc. PRINT_SEL, the SC_ group and the OPEN_MRU group have no
     * case in any scheme's switch, so getKbdAcc returns -1 for them.
     */
    public static final int OPEN_SEL = 132;
    public static final int SAVE = 350;
    /**
     * SAVEAS and SAVEALL are bound only in the Emacs scheme; the Windows and Mac schemes return -1
     * for them.
     */
    public static final int SAVEAS = 351;
    public static final int SAVEALL = 352;
    public static final int PRINT_SEL = 560;
    public static final int SC_CHECKIN = 400;
    public static final int SC_CHECKOUT = 401;
    public static final int SC_UNDOCHECKOUT = 402;
    public static final int SC_CONFIGURE = 403;
    /**
     * OPEN_MRU01 to OPEN_MRU09 take consecutive values from 600 to 608.
     */
    public static final int OPEN_MRU01 = 600;
    public static final int OPEN_MRU02 = 601;
    public static final int OPEN_MRU03 = 602;
    public static final int OPEN_MRU04 = 603;
    public static final int OPEN_MRU05 = 604;
    public static final int OPEN_MRU06 = 605;
    public static final int OPEN_MRU07 = 606;
    public static final int OPEN_MRU08 = 607;
    public static final int OPEN_MRU09 = 608;

    /* EDIT and other menu */
    public static final int CLEAR = 1050;
    /**
     * REPLACE and FIND get the same key in each scheme, so the returned accelerator alone does not
     * tell them apart.
     */
    public static final int REPLACE = 1100;
    public static final int FIND = 1101;
    public static final int FINDAGAIN = 1102;
    public static final int FINDSEL = 1103;
    public static final int FINDAGAINBACK = 1104;
    public static final int FINDSELBACK = 1105;
    public static final int GOTO = 1200;
    /**
     * COMMENT and UNCOMMENT have no case in any switch and always map to -1.
     */
    public static final int COMMENT = 1300;
    public static final int UNCOMMENT = 1301;
    public static final int DEC_INDENT = 1400;
    public static final int INC_INDENT = 1401;
    /**
     * BALANCE is bound in the Windows and Mac schemes only; the Emacs scheme returns -1 for it.
     */
    public static final int BALANCE = 1500;
    public static final int INDENT = 1501;
    public static final int EVAL_SEL = 1502;
    public static final int STEP = 1600;
    public static final int STEPIN = 1601;
    public static final int STEPOUT = 1602;
    public static final int GO = 1603;
    /**
     * GO_UNTIL and EXIT have no case in any switch, so getKbdAcc returns -1 for them.
     */
    public static final int GO_UNTIL = 1650;
    public static final int EXIT = 1651;
    /* breakpoint stuff */
    public static final int SETCLEARBREAKPOINT = 1700;
    /**
     * CLEARALLBREAKPOINTS and the STOPIF group have no case in any switch, so getKbdAcc returns -1
     * for them.
     */
    public static final int CLEARALLBREAKPOINTS = 1701;
    public static final int STOPIFERROR = 1800;
    public static final int STOPIFWARNING = 1801;
    public static final int STOPIFNANINF = 1802;
   
    /* View menu */
    public static final int SHOW_TOOLBAR = 224;
    public static final int SHOW_LINENUMBERS = 225;

    /* key binding schemes */
    private static final int KEYBOARD_WINDOWS = 1;
    /**
     * These constants are private, so callers of the two-argument getKbdAcc pass raw ints. A mode
     * outside 1 to 3 matches no branch and yields -1 for every command.
     */
    private static final int KEYBOARD_EMACS = 2;
    private static final int KEYBOARD_MAC = 3;

    /**
     * None of these command numbers appears in any switch below, so each maps to -1.
     */
    public static final int DEBUGGER = 113;
    public static final int EDITOR = 114;
    public static final int FUNCTION = 115;
    public static final int OPTIONS = 116;
    public static final int CLOSE_ALL = 118;
    public static final int TILE_HORIZ = 119;
    public static final int TILE_VERT = 120;
    public static final int HELP_ON_SEL = 123;
    
    private static int getDefaultKeyboardMode()
    {
        // The scheme is read fresh on every call and is not cached in this class.
        return EditorOptions.getKeyBindingScheme();
    }
    
    
    /**
     * Resolves the command against whatever scheme EditorOptions reports at the moment of the
     * call.
     */
    public static int getKbdAcc(int command) {
        return getKbdAcc(getDefaultKeyboardMode(), command);
    }

    /**
     * Starts as the character code of '-' (45, the same as KeyEvent.VK_MINUS). Static initializers
     * run in textual order, so this assignment happens before the static block below, which may
     * overwrite it.
     */
    private static int VK_KEYBOARD_MINUS = '-';

    static {
        // These vendors' 1.1.8 VMs report a different key code for the minus key.
        if ((PlatformInfo.getVendor() == 3 ||
             PlatformInfo.getVendor() == 6) &&
             System.getProperty("java.version").startsWith("1.1.8"))
        {
            // Set once at class load. Only the Emacs binding for command 800 reads this field, so
            // only that binding changes on these VMs.
            VK_KEYBOARD_MINUS = 189;
        }
    }   

    /**
     * Returns -1 when the mode is not one of the three schemes or the command has no case in that
     * scheme's switch. Otherwise it returns the scheme's code, which the platform override at the
     * end may replace.
     */
    public static int getKbdAcc(int mode, int command) {

        // the high bits of a returned key code carry modifier flags
        int keyCode = -1;

        if (mode == KEYBOARD_WINDOWS) {
            switch (command) {
            // Commands -111 and 701 both map to VK_Q in this scheme.
            case -111:           keyCode = KeyEvent.VK_Q; break;
            case 100:            keyCode = KeyEvent.VK_N; break;
            case 130:            keyCode = KeyEvent.VK_O; break;
            case OPEN_SEL:       keyCode = KeyEvent.VK_D; break;
            case 135:            keyCode = KeyEvent.VK_W; break;
            case SAVE:           keyCode = KeyEvent.VK_S; break;
            case 550:            keyCode = KeyEvent.VK_P; break;
            case 701:            keyCode = KeyEvent.VK_Q; break;
            case 800:            keyCode = KeyEvent.VK_Z; break;
            case 810:            keyCode = KeyEvent.VK_Y; break;
            case 900:            keyCode = KeyEvent.VK_X; break;
            case 910:            keyCode = KeyEvent.VK_C; break;
            case 920:            keyCode = KeyEvent.VK_V; break;
            case 1060:           keyCode = KeyEvent.VK_A; break;
            case REPLACE:        keyCode = KeyEvent.VK_F; break;
            case FIND:           keyCode = KeyEvent.VK_F; break;
            // The Windows and Emacs schemes use the same packed codes for the four find commands.
            case FINDAGAIN:      keyCode = -2147483534; break;
            case FINDSEL:        keyCode = -2147483533; break;
            case FINDAGAINBACK:  keyCode = 16777287; break;
            case FINDSELBACK:    keyCode = 16777288; break;
            /* other things */
            case GOTO:          keyCode = KeyEvent.VK_G; break;
            case DEC_INDENT:    keyCode = KeyEvent.VK_OPEN_BRACKET; break;
            case INC_INDENT:    keyCode = KeyEvent.VK_CLOSE_BRACKET; break;
            case BALANCE:       keyCode = KeyEvent.VK_B; break;
            case INDENT:        keyCode = KeyEvent.VK_I; break;
            case EVAL_SEL:      keyCode = -2147483528; break;
            /*------*/
            case STEP:      keyCode = -2147483527; break;
            case STEPIN:    keyCode = -2147483526; break;
            case STEPOUT:   keyCode = -2130706310; break;
            case GO:        keyCode = -2147483532; break;
            /*------*/

            /* create/clear breakpoint */
            case SETCLEARBREAKPOINT: keyCode = -2147483525; break;
        	
            } /* END: switch(command) */

        } /* END: if(mode == KEYBOARD_WINDOWS) */
        else if (mode == KEYBOARD_EMACS) {
            switch (command) {
            case -111:          keyCode = KeyEvent.VK_Q; break;
            // The Emacs table has no case for commands 100, 550, 810, 1060 or BALANCE, so those
            // return -1 under this scheme.
            case 130:           keyCode = 1107296326; break;
            case OPEN_SEL:      keyCode = -2147483535; break;
            case 135:           keyCode = 1073741899; break;
            /**/
            case SAVE: keyCode = 1107296339; break;
            case SAVEAS: keyCode = 1107296343; break;
            case SAVEALL: keyCode = 1073741907; break;
            /**/
            case 701:           keyCode = KeyEvent.VK_Q; break;
            // Adds 16777216 (2 to the 24th) to the minus code, setting a high bit. With the
            // default of 45 the result is 16777261.
            case 800:           keyCode = VK_KEYBOARD_MINUS + 16777216; break;
            case 900:           keyCode = KeyEvent.VK_W; break;
            case 910:
                // Command 910 is the only case where a scheme switch picks its code by platform:
                // platform 2 gets one packed value and every other platform gets the other.
                if (PlatformInfo.getPlatform() == 2) {
                    keyCode = 67108951;
                    break;
                }
                keyCode = 134217815;
                break;
            case 920:           keyCode = KeyEvent.VK_Y; break;
            case REPLACE:   keyCode = KeyEvent.VK_S; break;
            case FIND:      keyCode = KeyEvent.VK_S; break;
            case FINDAGAIN:      keyCode = -2147483534; break;
            case FINDSEL:        keyCode = -2147483533; break;
            case FINDAGAINBACK:  keyCode = 16777287; break;
            case FINDSELBACK:    keyCode = 16777288; break;
            case GOTO:      keyCode = KeyEvent.VK_L;        break;
            case DEC_INDENT:     keyCode = KeyEvent.VK_OPEN_BRACKET; break;
            case INC_INDENT:     keyCode = KeyEvent.VK_CLOSE_BRACKET; break;
            case INDENT:      keyCode = KeyEvent.VK_I; break;
            case EVAL_SEL:  keyCode = -2147483528; break;
            case STEP:      keyCode = -2147483527; break;
            case STEPIN:    keyCode = -2147483526; break;
            case STEPOUT:   keyCode = -2130706310; break;
            case GO:        keyCode = -2147483532; break;
            /**/
            case SETCLEARBREAKPOINT: keyCode = -2147483525; break;

            } /* END: switch(command) */
        } /* END: else(mode == KEYBOARD_EMACS) */
        else if (mode == KEYBOARD_MAC) {

            switch(command) {
            case -111:           keyCode = KeyEvent.VK_Q; break;
            case 100:            keyCode = KeyEvent.VK_N; break;
            case 130:            keyCode = KeyEvent.VK_O; break;
            case OPEN_SEL:       keyCode = KeyEvent.VK_D; break;
            case 135:            keyCode = KeyEvent.VK_W; break;
            case SAVE:           keyCode = KeyEvent.VK_S; break;
            case 550:            keyCode = KeyEvent.VK_P; break;
            case 800:            keyCode = KeyEvent.VK_Z; break;
            case 810:            keyCode = KeyEvent.VK_Y; break;
            case 900:            keyCode = KeyEvent.VK_X; break;
            case 910:            keyCode = KeyEvent.VK_C; break;
            case 920:            keyCode = KeyEvent.VK_V; break;
            case 1060:           keyCode = KeyEvent.VK_A; break;
            case REPLACE:        keyCode = KeyEvent.VK_F; break;
            case FIND:           keyCode = KeyEvent.VK_F; break;
            // FINDAGAIN and FINDSEL use plain VK_G and VK_H here instead of the packed codes of
            // the other schemes. FINDAGAINBACK and FINDSELBACK keep the shared values.
            case FINDAGAIN:      keyCode = KeyEvent.VK_G; break;
            case FINDSEL:        keyCode = KeyEvent.VK_H; break;
            case FINDAGAINBACK:  keyCode = 16777287; break;
            case FINDSELBACK:    keyCode = 16777288; break;
            /* other things */
            case GOTO:          keyCode = KeyEvent.VK_L; break;
            case DEC_INDENT:    keyCode = KeyEvent.VK_OPEN_BRACKET; break;
            case INC_INDENT:    keyCode = KeyEvent.VK_CLOSE_BRACKET; break;
            case BALANCE:       keyCode = KeyEvent.VK_B; break;
            case INDENT:        keyCode = KeyEvent.VK_I; break;
            /*------*/
            case STEP:      keyCode = KeyEvent.VK_S; break;
            case STEPIN:    keyCode = KeyEvent.VK_T; break;
            case STEPOUT:   keyCode = KeyEvent.VK_U; break;
            case GO:        keyCode = KeyEvent.VK_R; break;
            /* create/clear breakpoint */
            case SETCLEARBREAKPOINT: keyCode = -2147483525; break;
                
            } /* END: switch(command) */

        }

        /* override certain key bindings */
        if (PlatformInfo.getPlatform() == 2) {
            // Each case rewrites the code only when it equals the value the Windows and Emacs
            // tables assign, so Mac letter bindings and -1 pass through unchanged. Example: in
            // Windows mode on platform 2, STEP first gets -2147483527 and is then replaced with
            // -2147483531.
            switch(command) {
            case STEP:
                if (keyCode == -2147483527)
                    keyCode = -2147483531;
                break;
            case STEPIN:
                if (keyCode == -2147483526)
                    keyCode = -2147483530;
                break;
            case STEPOUT:
                if (keyCode == -2130706310)
                    keyCode = -2130706314;
                break;
            case SETCLEARBREAKPOINT:
                if (keyCode == -2147483525)
                    keyCode = -2147483529;
                break;
            }
        }
        // The result can still be -1 here, and callers must treat -1 as meaning no accelerator.
        return keyCode;
    }
    
}
