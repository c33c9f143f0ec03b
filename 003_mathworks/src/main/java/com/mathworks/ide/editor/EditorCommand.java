/*
 * Holds the integer IDs of editor commands and turns an ID into a keyboard accelerator for one of
 * three key-binding schemes. getKbdAcc(int) reads the scheme from EditorOptions on each call and
 * hands it to getKbdAcc(int, int). That method picks a key code and modifier bits from a
 * per-scheme switch, may add a default modifier on platform 0, and on X Windows moves some
 * debugger F-keys. An accelerator is one int: the low bits hold a KeyEvent key code and the high
 * bits hold modifier flags, with -1 meaning no binding.
 */
package com.mathworks.ide.editor;

import com.mathworks.util.PlatformInfo;

import java.awt.event.KeyEvent;

/** Command IDs and their keyboard accelerators.*/
public final class EditorCommand {
    // command numbers 1xx
    public static final int OPEN_SEL          = 132;

    // command numbers 3xx
    public static final int SAVE              = 350;
    public static final int SAVEAS            = 351;
    public static final int SAVEALL           = 352;
    public static final int PRINT_SEL         = 560;
    
    //command numbers 6xx... for OPEN_MRU0n
    public static final int OPEN_MRU01        = 600;
    /**
     * The nine recent-file commands use consecutive IDs, so entry n is 600 + n - 1; for example
     * OPEN_MRU05 is 604.
     */
    public static final int OPEN_MRU02        = 601;
    public static final int OPEN_MRU03        = 602;
    public static final int OPEN_MRU04        = 603;
    public static final int OPEN_MRU05        = 604;
    public static final int OPEN_MRU06        = 605;
    public static final int OPEN_MRU07        = 606;
    public static final int OPEN_MRU08        = 607;
    public static final int OPEN_MRU09        = 608;

    // command numbers 1xxx
    public static final int REPLACE           = 1100;
    public static final int FIND              = 1101;
    public static final int FINDAGAIN         = 1102;
    public static final int FINDSEL           = 1104;
    public static final int FINDAGAINBACK     = 1103;
    public static final int FINDSELBACK       = 1105;
    public static final int GOTO              = 1200;
    public static final int TOGGLE_BOOKMARK   = 1201;
    public static final int NEXT_BOOKMARK     = 1202;
    public static final int PREV_BOOKMARK     = 1203;
    public static final int FINDSEL2          = 1210;
    public static final int FINDAGAINBACK2    = 1211;
    public static final int FINDSELBACK2      = 1212;
    public static final int FINDAGAIN2        = 1213;
    public static final int EVAL_SEL          = 1300;
    public static final int MERGE_IN_SEL      = 1400;
    public static final int COMMENT           = 1401;
    public static final int UNCOMMENT         = 1402;
    public static final int DEC_INDENT        = 1500;
    public static final int INC_INDENT        = 1501;
    public static final int BALANCE           = 1620;
    public static final int INDENT            = 1621;

    /**
     * These debugger IDs are mapped to F5, F10, F11 and F12 in every scheme, then moved to F6 to
     * F8 on X Windows further down.
     */
    public static final int STEP              = 1550;
    public static final int STEPIN            = 1551;
    public static final int STEPOUT           = 1552;
    public static final int GO                = 1553;
    public static final int GO_UNTIL          = 1600;
    public static final int EXIT              = 1601;
    public static final int JIT_ZONES         = 1650;
    public static final int NEXT_JIT_ZONE     = 1651;
    public static final int PREVIOUS_JIT_ZONE = 1652;
    public static final int SETCLEARBREAKPOINT = 1700;
    public static final int CLEARALLBREAKPOINTS = 1701;
    
    /**
     * None of these four IDs appears in any switch below, so getKbdAcc returns -1 for them.
     */
    public static final int STOPIFERROR = 1800;
    public static final int STOPIFWARNING = 1801;
    public static final int STOPIFNANINF = 1802;
    public static final int STOPIFALLERROR = 1803;

    // command numbers 2xx
    public static final int SHOW_TOOLBAR      = 224;
    /**
     * Neither toolbar nor line-number ID is mapped in any scheme, so both get -1.
     */
    public static final int SHOW_LINENUMBERS  = 225;

    /*
     * IDs of keyboard scheme modes.
     */
    private static final int KEYBOARD_WINDOWS   = 1;
    private static final int KEYBOARD_EMACS     = 2;
    private static final int KEYBOARD_MACINTOSH = 3;
    
    // we need these too
    public static final int DEBUGGER          = 113;
    /**
     * Like the group above, these IDs have no case in any scheme's switch.
     */
    public static final int EDITOR            = 114;
    public static final int FUNCTION          = 115;
    public static final int OPTIONS           = 116;
    public static final int CLOSE_ALL         = 118;
    public static final int TILE_HORIZ        = 119;
    public static final int TILE_VERT         = 120;
    public static final int HELP_ON_SEL       = 123;

    // modifier bits of an accelerator
    private static final int KBDACC_MODS = 0xCA000000;

    /** Return the keyboard binding mode set in the editor options */   
    private static int getDefaultKeyboardMode() {
        // Read from the options on every call, so a changed key-binding preference applies to the
        // next accelerator lookup without a restart.
        return EditorOptions.getKeyBindingScheme();
    }

    /** Returns key binding using the default keyboard mode. */
    public static int getKbdAcc(int kbdCode) {
        // Convenience overload; the result follows the same rules as the two-argument form.
        return getKbdAcc(getDefaultKeyboardMode(), kbdCode);
    }
    
    /** Return a keyboard accelerator suitable for use in a menu item.
      * @param mode the keyboard binding mode.
      * @param kbdCode the kbdCode of the menu item.
      * @return        the accelerator, or -1 if there is none.
      */
    public static int getKbdAcc(int mode, int kbdCode) {
        // Stays -1 when the command has no case in the chosen scheme or the mode is unknown;
        // callers take -1 as no accelerator.
        int acc = -1;
 
        if (mode == KEYBOARD_WINDOWS) {
            // Cases written as bare numbers (for example -111, 100, 130) are command IDs not
            // declared in this class; they are matched by value.
            switch (kbdCode) {
                case -111 : acc = KeyEvent.VK_Q; break;
                case 100 : acc = KeyEvent.VK_N; break;
                case 130 : acc = KeyEvent.VK_O; break;
                case OPEN_SEL : acc = KeyEvent.VK_D; break;
                case 135 : acc = KeyEvent.VK_W; break;
                case SAVE : acc = KeyEvent.VK_S; break;
                case 551 : acc = KeyEvent.VK_P; break;
                case 701 : acc = KeyEvent.VK_Q; break;
                case 800: acc = KeyEvent.VK_Z;break;
                case 810: acc = KeyEvent.VK_Y;break;
                case 900: acc = KeyEvent.VK_X; break;
                case 910: acc = KeyEvent.VK_C; break;
                case 920: acc = KeyEvent.VK_V; break;
                case 1060: acc = KeyEvent.VK_A; break;
                // Setting 0x80000000 here puts a mask bit in place, so the platform-0 step below
                // leaves this value as it is.
                case 1070: acc = 0x80000000 | KeyEvent.VK_DELETE; break;
                case REPLACE : acc = KeyEvent.VK_F; break;
                case FIND : acc = KeyEvent.VK_F; break;
                case FINDAGAIN : acc = 0x80000000 | KeyEvent.VK_F3; break;
                // Backward variants add 0x01000000 to the forward key; that bit is outside
                // KBDACC_MODS, so on platform 0 these still get the default modifier as well.
                case FINDAGAINBACK : acc = 0x80000000 | 0x01000000 | KeyEvent.VK_F3; break;
                case FINDSEL : acc = KeyEvent.VK_F3; break;
                case FINDSELBACK : acc = 0x01000000 | KeyEvent.VK_F3; break;
                case GOTO : acc = KeyEvent.VK_G; break;
                case TOGGLE_BOOKMARK : acc = KeyEvent.VK_F2; break;
                case NEXT_BOOKMARK : acc = 0x80000000 | KeyEvent.VK_F2; break;
                case PREV_BOOKMARK : acc = 0x80000000 | 0x01000000 | KeyEvent.VK_F2; break;
                case FINDSEL2: acc = KeyEvent.VK_H; break;
                case FINDAGAINBACK2: acc = 0x01000000 | KeyEvent.VK_G; break;
                case FINDSELBACK2: acc = 0x01000000 | KeyEvent.VK_H; break;
                case EVAL_SEL: acc = 0x80000000 | KeyEvent.VK_F9; break;
                case COMMENT: acc = KeyEvent.VK_R; break;
                case UNCOMMENT: acc = KeyEvent.VK_T; break;
                case DEC_INDENT : acc = KeyEvent.VK_OPEN_BRACKET; break;
                case INC_INDENT : acc = KeyEvent.VK_CLOSE_BRACKET; break;
                case STEP : acc = 0x80000000 | KeyEvent.VK_F10; break;
                case STEPIN : acc = 0x80000000 | KeyEvent.VK_F11; break;
                case STEPOUT : acc = 0x80000000 | 0x01000000 | KeyEvent.VK_F11; break;
                case GO: acc = 0x80000000 | KeyEvent.VK_F5; break;
                case BALANCE: acc = KeyEvent.VK_B; break;
                case INDENT: acc = KeyEvent.VK_I; break;
                case NEXT_JIT_ZONE: acc = KeyEvent.VK_J; break;
                case PREVIOUS_JIT_ZONE: acc = 0x01000000 | KeyEvent.VK_J; break;
                case SETCLEARBREAKPOINT : acc = 0x80000000 | KeyEvent.VK_F12; break;
                // Unknown IDs keep acc at -1, and -1 has all bits set, so the mask test below
                // finds modifiers and adds nothing; the result stays -1.
                default:
                    //no acc
                    break;
            }
            
            // on platform 0, add the default modifier when none is set
            if ((PlatformInfo.getPlatform() == 0) && ((acc & KBDACC_MODS) == 0)) {
                // KBDACC_MODS covers bits 0x80000000, 0x40000000, 0x08000000 and 0x02000000.
                // Example: SAVE gives VK_S, 0x53; masked that is 0, so on platform 0 it becomes
                // 0x02000053. FINDAGAIN already has 0x80000000 and is left alone. Adding is the
                // same as OR here because the bit is known to be clear.
                acc += 0x02000000;
            }
        }
        else if (mode == KEYBOARD_EMACS) {
            // The Emacs scheme binds several commands, such as SAVE, SAVEAS and SAVEALL, with
            // 0x40000000, often combined with 0x02000000, and has no cases for 100, 551, 810,
            // 1060, 1070, REPLACE, FIND or BALANCE, which therefore get -1 in this mode.
            switch (kbdCode) {
                case -111 : acc = KeyEvent.VK_Q; break;
                // Both 0x40000000 and 0x02000000 are in the mask, so the platform-0 step never
                // changes this value.
                case 130 : acc = 0x40000000 | 0x02000000 | KeyEvent.VK_F; break;
                case OPEN_SEL : acc = 0x80000000 | KeyEvent.VK_F4; break;
                case 135 : acc = 0x40000000 | KeyEvent.VK_K; break;
                case SAVE : acc = 0x40000000 | 0x02000000 | KeyEvent.VK_S; break;
                case SAVEAS : acc = 0x40000000 | 0x02000000 | KeyEvent.VK_W; break;
                case SAVEALL : acc = 0x40000000 | KeyEvent.VK_S; break;
                case 701 : acc = KeyEvent.VK_Q; break;
                // Uses VK_KEYBOARD_MINUS, not KeyEvent.VK_MINUS, so the code set by the static
                // block at the end of the class is what gets returned. The class is initialized
                // before any static method runs, so that block has already finished here.
                case 800 : acc = VK_KEYBOARD_MINUS + 0x01000000; break;
                case 900 : acc = KeyEvent.VK_W; break;
                case 910 :
                    // On X Windows the bit is 0x04000000, which is outside KBDACC_MODS, so on
                    // platform 0 this value would also receive 0x02000000. The other branch uses
                    // 0x08000000, which is in the mask.
                    if (PlatformInfo.isXWindows()) {
                        acc = 0x04000000 | KeyEvent.VK_W;
                        break;
                    }
                    acc = 0x08000000 | KeyEvent.VK_W;
                    break;
                case 920 : acc = KeyEvent.VK_Y; break;
                case FINDAGAIN : acc = 0x80000000 | KeyEvent.VK_F3; break;
                case FINDAGAINBACK : acc = 0x80000000 | 0x01000000 | KeyEvent.VK_F3; break;
                case FINDSEL : acc = KeyEvent.VK_F3; break;
                case FINDSELBACK : acc = 0x01000000 | KeyEvent.VK_F3; break;
                case GOTO : acc = KeyEvent.VK_L; break;
                case TOGGLE_BOOKMARK : acc = KeyEvent.VK_F2; break;
                case NEXT_BOOKMARK : acc = 0x80000000 | KeyEvent.VK_F2; break;
                case PREV_BOOKMARK : acc = 0x80000000 | 0x01000000 | KeyEvent.VK_F2; break;
                case FINDSEL2: acc = KeyEvent.VK_H; break;
                case FINDAGAINBACK2: acc = 0x01000000 | KeyEvent.VK_G; break;
                case FINDSELBACK2: acc = 0x01000000 | KeyEvent.VK_H; break;
                case EVAL_SEL : acc = 0x80000000 | KeyEvent.VK_F9; break;
                case COMMENT : acc = KeyEvent.VK_SLASH; break;
                case UNCOMMENT : acc = KeyEvent.VK_T; break;
                case DEC_INDENT : acc = KeyEvent.VK_OPEN_BRACKET; break;
                case INC_INDENT : acc = KeyEvent.VK_CLOSE_BRACKET; break;
                case STEP : acc = 0x80000000 | KeyEvent.VK_F10; break;
                case STEPIN : acc = 0x80000000 | KeyEvent.VK_F11; break;
                case STEPOUT : acc = 0x80000000 | 0x01000000 | KeyEvent.VK_F11; break;
                case GO: acc = 0x80000000 | KeyEvent.VK_F5; break;
                case INDENT: acc = KeyEvent.VK_I; break;
                case NEXT_JIT_ZONE: acc = KeyEvent.VK_J; break;
                case PREVIOUS_JIT_ZONE: acc = 0x01000000 | KeyEvent.VK_J; break;
                case SETCLEARBREAKPOINT : acc = 0x80000000 | KeyEvent.VK_F12; break;
                default:
                    //no
                    break;
            }
            
            // on platform 0, add the default modifier when none is set
            if ((PlatformInfo.getPlatform() == 0) && ((acc & KBDACC_MODS) == 0)) {
                acc += 0x02000000;
            }
        }
        else if (mode == KEYBOARD_MACINTOSH) {
            // The Macintosh scheme has no platform-0 modifier step after its switch, so values
            // here are returned as written, apart from the X Windows remap below.
            switch (kbdCode) {
                case -111 : acc = KeyEvent.VK_Q; break;
                case 100 : acc = KeyEvent.VK_N; break;
                case 130 : acc = KeyEvent.VK_O; break;
                case OPEN_SEL : acc = KeyEvent.VK_D; break;
                case 135 : acc = KeyEvent.VK_W; break;
                case SAVE : acc = KeyEvent.VK_S; break;
                case 551 : acc = KeyEvent.VK_P; break;
                case 701 : acc = KeyEvent.VK_Q; break;
                case 800 : acc = KeyEvent.VK_Z; break;
                case 810 : acc = 0x01000000 | KeyEvent.VK_Z; break;
                case 900 : acc = KeyEvent.VK_X; break;
                case 910 : acc = KeyEvent.VK_C; break;
                case 920 : acc = KeyEvent.VK_V; break;
                case 1060 : acc = KeyEvent.VK_A; break;
                case 1070 : acc = 0x80000000 | KeyEvent.VK_DELETE; break;
                case REPLACE : acc = KeyEvent.VK_F; break;
                case FIND : acc = KeyEvent.VK_F; break;
                // Unlike the other two schemes, find-again and find-selection use letter keys
                // here, and the F3 bindings move to the FIND...2 commands.
                case FINDAGAIN : acc = KeyEvent.VK_G; break;
                case FINDAGAINBACK : acc = 0x01000000 | KeyEvent.VK_G; break;
                case FINDSEL : acc = KeyEvent.VK_H; break;
                case FINDSELBACK : acc = 0x01000000 | KeyEvent.VK_H; break;
                case GOTO : acc = KeyEvent.VK_L; break;
                case TOGGLE_BOOKMARK : acc = KeyEvent.VK_F2; break;
                case NEXT_BOOKMARK : acc = 0x80000000 | KeyEvent.VK_F2; break;
                case PREV_BOOKMARK : acc = 0x80000000 | 0x01000000 | KeyEvent.VK_F2; break;
                // Only this scheme maps FINDAGAIN2; the other two leave it at -1.
                case FINDSEL2                  : acc = 0x02000000 | KeyEvent.VK_F3; break;
                case FINDAGAINBACK2            : acc = 0x80000000 | 0x01000000 | KeyEvent.VK_F3; break;
                case FINDSELBACK2              : acc = 0x02000000 | 0x01000000 | KeyEvent.VK_F3; break;
                case FINDAGAIN2                : acc = 0x80000000 | KeyEvent.VK_F3; break;
                case EVAL_SEL : acc = 0x80000000 | KeyEvent.VK_F9; break;
                case COMMENT : acc = KeyEvent.VK_SLASH; break;
                case UNCOMMENT : acc = KeyEvent.VK_T; break;
                case DEC_INDENT : acc = KeyEvent.VK_OPEN_BRACKET; break;
                case INC_INDENT : acc = KeyEvent.VK_CLOSE_BRACKET; break;
                case STEP : acc = 0x80000000 | KeyEvent.VK_F10; break;
                case STEPIN : acc = 0x80000000 | KeyEvent.VK_F11; break;
                case STEPOUT : acc = 0x80000000 | 0x01000000 | KeyEvent.VK_F11; break;
                case GO: acc = 0x80000000 | KeyEvent.VK_F5; break;
                case BALANCE: acc = KeyEvent.VK_B; break;
                case INDENT: acc = KeyEvent.VK_I; break;
                case NEXT_JIT_ZONE: acc = KeyEvent.VK_J; break;
                case PREVIOUS_JIT_ZONE: acc = 0x01000000 | KeyEvent.VK_J; break;
                case SETCLEARBREAKPOINT : acc = 0x80000000 | KeyEvent.VK_F12; break;
                default:
                    //no
                    break;
            }
        }
        
        // Applies after whichever scheme ran. Each case changes acc only when it still equals the
        // F10, F11 or F12 value set above, so a binding that differs from that value, including
        // -1, passes through unchanged.
        if (PlatformInfo.isXWindows()) {
            switch (kbdCode) {
            case STEP:
                // Example: STEP arrives as 0x80000000 | VK_F10 and leaves as 0x80000000 | VK_F6,
                // keeping the same modifier bit.
                if (acc == (0x80000000 | KeyEvent.VK_F10))
                    acc = 0x80000000 | KeyEvent.VK_F6;
                break;
            case STEPIN:
                if (acc == (0x80000000 | KeyEvent.VK_F11))
                    acc = 0x80000000 | KeyEvent.VK_F7;
                break;
            case STEPOUT:
                if (acc == (0x80000000 | 0x01000000 | KeyEvent.VK_F11))
                    acc = 0x80000000 | 0x01000000 | KeyEvent.VK_F7;
                break;
            case SETCLEARBREAKPOINT:
                if (acc == (0x80000000 | KeyEvent.VK_F12))
                    acc = 0x80000000 | KeyEvent.VK_F8;
                break;
            default:
                break;
            }
        }
        
        // The result can be -1, a bare key code, or a key code with modifier bits in the high
        // byte; callers must handle all three forms.
        return acc;
    }
    
    // key code of the minus key; replaced for vendors 3 and 6 on Java 1.1.8
    private static int VK_KEYBOARD_MINUS = KeyEvent.VK_MINUS;
    
    static {
        // Runs after the field initializer above it, because static initializers execute in
        // textual order, so this assignment is the one that stays. The replacement only happens
        // for vendor IDs 3 or 6 on a Java version string starting with 1.1.8.
        if ((PlatformInfo.getVendor() == 3 ||
             PlatformInfo.getVendor() == 6) &&
             (System.getProperty("java.version").startsWith("1.1.8"))) {
            // With this value, the Emacs undo binding becomes 189 + 0x01000000 instead of VK_MINUS
            // + 0x01000000.
            VK_KEYBOARD_MINUS = 189;
        }
    }

}
