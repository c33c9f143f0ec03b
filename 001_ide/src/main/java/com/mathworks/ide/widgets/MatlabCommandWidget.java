/*
 * Implements an interactive console that sends typed commands to the MATLAB engine and appends the
 * engine's streamed replies to the same text buffer. Text before fPromptPos is read-only output,
 * and the editing helpers only change what follows it. sendCommand takes that tail, clears the
 * prompt and evaluates it with fCommandCallback and fReplyMsg. Replies come back through
 * CommandCallback, either directly or from InterestHandler messages, into doCommandReply.
 * doCommandReply picks the next prompt from status codes, inserts output ahead of the prompt,
 * trims the buffer and replays keys typed while waiting. KeyEventHandler routes each key to
 * paused-key forwarding, buffering, or the editing, history and tab-completion helpers. The static
 * fields (engine, last widget, prompt text, pass-through flags) are shared, and executeCommand
 * injects commands into the most recently built widget.
 */
package com.mathworks.ide.widgets;

import com.mathworks.ide.CommandHistory;
import com.mathworks.ide.desktop.DTApplication;
import com.mathworks.ide.editor.EditorApplication;
import com.mathworks.ide.prefs.CmdWinPrefsColorPanel;
import com.mathworks.ide.prefs.GeneralPrefsColorPanel;
import com.mathworks.jmi.CompletionObserver;
import com.mathworks.jmi.LeesCharBuffer;
import com.mathworks.jmi.Matlab;
import com.mathworks.jmi.MatlabLooper;
import com.mathworks.mlwidgets.mlservices.MLExecuteCommand;
import com.mathworks.mlwidgets.mlservices.MLServices;
import com.mathworks.mwt.MWClipboardListener;
import com.mathworks.mwt.MWClipboardMonitor;
import com.mathworks.mwt.MWFrame;
import com.mathworks.mwt.MWFrameProxy;
import com.mathworks.mwt.MWMenu;
import com.mathworks.mwt.MWMenuBar;
import com.mathworks.mwt.MWMenuItem;
import com.mathworks.mwt.command.MWCommandCenter;
import com.mathworks.mwt.command.MWCommandCenterOwner;
import com.mathworks.mwt.command.MWCommandTarget;
import com.mathworks.mwt.dialog.MWFindDialog;
import com.mathworks.mwt.dnd.DragItem;
import com.mathworks.mwt.dnd.DragMessage;
import com.mathworks.mwt.message.MWHandler;
import com.mathworks.mwt.message.MWLooper;
import com.mathworks.mwt.message.MWMessage;
import com.mathworks.mwt.text.MWKeyMap;
import com.mathworks.mwt.text.MWStyle;
import com.mathworks.mwt.text.MWTextModel;
import com.mathworks.mwt.text.MWTextView;
import com.mathworks.mwt.text.MWTextViewAdapter;
import com.mathworks.mwt.text.MWTextViewEvent;
import com.mathworks.mwt.window.MWWindowActivater;
import com.mathworks.mwt.window.MWWindowOwner;
import com.mathworks.mwt.window.MWWindowResizer;
import com.mathworks.services.PrefEvent;
import com.mathworks.services.PrefListener;
import com.mathworks.services.Prefs;
import com.mathworks.util.CharBuffer;
import com.mathworks.util.PlatformInfo;
import com.mathworks.util.Range;
import com.mathworks.util.XSelection;

import java.awt.Font;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.ResourceBundle;

/**
 * The Command Widget, this is the implementation.
 */

public class MatlabCommandWidget extends SyntaxTextArea
    implements MWCommandCenterOwner, MWCommandTarget, MWWindowOwner, DTApplication, MWClipboardListener {

    /**
     * Localized strings for window titles, menu labels and the error-message prefixes that
     * doMFileError compares against line text.
     */
    private static final ResourceBundle sRes = ResourceBundle.getBundle("com.mathworks.ide.widgets.resources.RES_Widgets");
    /**
     * Reply type given to fCommandCallback. CommandCallback forwards fCharBuffer output to
     * doCommandReply only when its type equals this value.
     */
    private static final int CMD_REPLY = 1;
    /**
     * Message id used by endPause to post a single key character to the engine while it is paused.
     */
    private static final int POST_KEY = -13;
    /**
     * The prompt strings are compared literally against the end of the buffer by hasPrompt and
     * addPrompt, and against line starts by stripPrompts. Editing one of them changes which
     * prompts are recognised and replaced.
     */
    private static final String DEFAULT_PROMPT_STRING = ">> ";
    private static final String DEBUG_PROMPT_STRING = "K>> ";
    private static final String STUDENT_PROMPT_STRING = "EDU>> ";
    private static final String NO_PROMPT_STRING = "";
    /**
     * Values of fHilitingType. doHighlighting colours M-code only from the prompt line down, skips
     * colouring, or applies the error style to whole lines.
     */
    private static final int SYNTAX_HILITE = 1;
    private static final int NO_HILITE = 2;
    private static final int ERROR_HILITE = 3;
    /**
     * Commands of this many characters or more are still evaluated by sendCommand but are not
     * stored in CommandHistory.
     */
    private static final int MAX_HISTORY_LENGTH = 6000;

    /**
     * Current prompt text, static and so shared by all instances. sendCommand sets it to empty
     * while a command runs, and fPromptPos - fPromptStr.length() gives the offset where the
     * visible prompt starts.
     */
    private static String fPromptStr = DEFAULT_PROMPT_STRING;
    /**
     * Find text and option bits are static, so they persist between Find dialogs and carry over to
     * Find Again.
     */
    private static String fFindString = "";
    private static int fFindOptions = 0;
    /**
     * Stays null when no engine is available. Most entry points check it and return early.
     */
    private static Matlab sMatlab = null;
    private static boolean sStudent = false;

    /**
     * Most recently constructed widget, cleared by closeWindow. The static executeCommand echoes
     * commands into it and isCommandWindowVisible inspects it.
     */
    private static MatlabCommandWidget sCmdWidget = null;

    /**
     * Requester code last used to choose the prompt. promptString maps 1 and 3 to the debug
     * prompt, endPause treats 4, 5 and 6 as paused states, and -1 is set when no prompt is shown.
     */
    private int fPromptMode;
    /**
     * Offset of the first editable character, so everything before it is finished output and
     * prompts. Every insertion or deletion before this offset must move it by the same amount, and
     * addPrompt leaves it equal to the model length.
     */
    private int fPromptPos;
    private CommandCallback fCommandCallback;
    private PauseCallback fPauseCallback;
    private MWCommandCenter fCenter;
    private MWMenu fContextMenu;
    private String fHistoryLine = "";
    private int fHistoryMatch = -1;
    private int fHilitingType;
    /**
     * Nesting count raised and lowered by park and unpark notifications (execution status 34 and
     * 35). While it is nonzero, doCommandReply keeps only a debug prompt or none.
     */
    private int fParkCnt;
    /**
     * Number of empty evals that addPrompt has issued with fPauseCallback and that have not yet
     * completed. addPrompt issues a new one only when this is zero.
     */
    private int fPauseCallbackPending;
    /**
     * When true, endPause forwards the next key to the engine instead of letting it edit the
     * buffer.
     */
    private boolean fPaused;
    /**
     * Read and written only through the synchronized accessors, because tab handlers and reply
     * callbacks change it from other threads. While it is true, keys are buffered instead of
     * inserted.
     */
    private boolean fWaitingForResponse;
    /**
     * True when the last requester code was 2. It suppresses the stale-prompt cleanup path in
     * addPrompt and is mirrored to MatlabLooper.
     */
    private boolean fInputMode;
    /**
     * True when insertReplyText has put a newline in front of the prompt so that an output chunk
     * without a line end does not share the prompt's line. The next chunk reuses that newline, and
     * addPrompt may remove it.
     */
    private boolean fPromptPad;
    /**
     * Set by any key other than a bare Tab. A Tab while this is true tries to complete, and a
     * failed completion clears it so the next Tab lists the candidates.
     */
    private boolean fFirstTab;
    private boolean fFirstPaint = true;
    /**
     * Pass-through state is static and is set only by setPassThrough. In that mode every key is
     * sent to the engine and fPassThruPromptPos marks where pass-through input began.
     */
    private static boolean fPassThru;
    private static boolean fWasPassingThru;
    private static int fPassThruPromptPos = -1;
    /**
     * Characters typed while waiting for a reply. unbufferKeys replays them once a reply restores
     * a prompt.
     */
    private CharBuffer fKeyBuffer;
    private KeyEventHandler fKeyHandler;
    /**
     * Reusable synthetic key event. unbufferKeys overwrites its character to replay each buffered
     * key through doKey.
     */
    private KeyEvent fKeyEvent;
    /**
     * Sent with every evalStreamOutput call. Its "result" entry is fCharBuffer, so streamed output
     * lands in that buffer, which CommandCallback then hands to doCommandReply.
     */
    private MWMessage fReplyMsg;
    private LeesCharBuffer fCharBuffer;
    /**
     * Character cap on the buffer, changed by setCommandSessionSize. When the cap is exceeded,
     * enforceTextSize removes fDiscardTextSize extra characters so trimming does not run on every
     * reply.
     */
    private int fMaxTextSize = 32767;
    private int fDiscardTextSize = 8192;
    private CommandWindowMenubar fMenubar;
    private MWFrameProxy fFrame;

    /**
     * Opens the context menu from either mouse press or mouse release, because AWT platforms
     * differ in which of the two reports isPopupTrigger.
     */
    static class ContextListener extends MouseAdapter {
        private MatlabCommandWidget outer;

        @Override
        public void mousePressed(MouseEvent me) {
            if (me.isPopupTrigger()) {
                outer.doContextMenu(me);
            }
        }

        @Override
        public void mouseReleased(MouseEvent me) {
            if (me.isPopupTrigger()) {
                outer.doContextMenu(me);
            }
        }

        ContextListener(MatlabCommandWidget newOuter) {
            super();
            outer = newOuter;
        }
    }

    /**
     * Creates the looper and engine proxy at most once, and only when the engine is available.
     * Otherwise sMatlab and sCmdLooper stay null and the widget runs without evaluating anything.
     */
    private static void startMatlabLooper() {
        if (sMatlab == null) {
            if (Matlab.isMatlabAvailable()) {
                sCmdLooper = new MWLooper("MatlabCommandWidget");
                sMatlab = new Matlab(sCmdLooper);
                sStudent = Matlab.isStudentVersion();
            }
        }
    }

    static {
        startMatlabLooper();
    }

    /**
     * Replaces view command 31 so typed characters go through doKey and its pause, buffering and
     * prompt-boundary checks. The action source is expected to be the KeyEvent itself.
     */
    private class InsertChar implements ActionListener {
        
        public void actionPerformed(ActionEvent ae) {
            doKey((KeyEvent)ae.getSource());
        }
    }

    /**
     * Replaces view command 34 so paste goes through doPaste, which strips prompts and sends text
     * that ends with a newline.
     */
    private class Paste implements ActionListener {

        public void actionPerformed(ActionEvent ae) {
            doPaste();
        }
    }

    public MatlabCommandWidget() {
        this(null);
    }

    /**
     * Building the widget needs the prompt, key handling and preference listeners set up before
     * the first prompt is drawn. The last steps publish this instance as sCmdWidget and register
     * the execute-command service.
     */
    public MatlabCommandWidget(MWCommandCenter aCenter) {
        super();

        // Runtime-only installations get no command window: the static engine references are
        // dropped and construction fails.
        if (Matlab.isRuntimeVersion()) {
            sCmdLooper = null;
            sMatlab = null;
            throw new IllegalStateException("Cannot create a " + "MATLAB Command Window.");
        }
        setFileType("M-code");
        setAutoIndentEnabled(false);
        setSmartIndentEnabled(false);
        getModel().getCharBuffer().setGrowthFactor(1024);
        getView().setGutterWidth(2);

        // Set up the GUI stuff.
        fCenter = new MWCommandCenter(this);
        // Student installations title the frame with the long name, others with the short name.
        if (sStudent) {
            fFrame = new MWFrameProxy(this, getLongName());
        } else {
            fFrame = new MWFrameProxy(this, getShortName());
        }
        fMenubar = new CommandWindowMenubar(fFrame, fCenter);
        fFrame.setMenuBar(fMenubar.getMenubar());
        fFrame.add(this);

        // Setup the center.
        fCommandCallback = new CommandCallback(CMD_REPLY);
        fPauseCallback = new PauseCallback();
        // Asks the engine for messages of family 5. InterestHandler passes them to
        // fCommandCallback as MWMessage results, which CommandCallback treats as final replies.
        if (sMatlab != null) {
            // Register interest in command replies from MATLAB.
            MWMessage msg = new MWMessage(-8);
            msg.addInteger("familyid", 5);
            msg.addInteger("eventid", 0);
            msg.addInteger("flags", 2);
            MatlabLooper.postMatlabMessage(msg, new InterestHandler(this, fCommandCallback));
        }

        // Registers Cut, Copy, Paste and Delete (ids 900, 910, 920, 1000 as labelled in doCommand)
        // with the command center. enableSelectionDependentCommands and
        // clipboardContentTypeChanged later toggle them.
        fCenter.addCommand(900, true, 88);
        fCenter.addCommand(910, true, 67);
        fCenter.addCommand(920, true, 86);
        fCenter.addCommand(1000, true, 12);

        getView().overrideCommand(31, new InsertChar());
        getView().overrideCommand(34, new Paste());

        // Each listed key combination gets the same keymap command, 37. The keys are then handled
        // by KeyEventHandler, which is added as a key filter just below.
        MWKeyMap km = getKeyMap();
        km.setKeyBinding(37, 0, KeyEvent.VK_ENTER);
        km.setKeyBinding(37, 0, KeyEvent.VK_BACK_SPACE);
        km.setKeyBinding(37, 0, KeyEvent.VK_DELETE);
        km.setKeyBinding(37, 0, KeyEvent.VK_UP);
        km.setKeyBinding(37, 0, KeyEvent.VK_DOWN);
        km.setKeyBinding(37, 0, KeyEvent.VK_LEFT);
        km.setKeyBinding(37, 0, KeyEvent.VK_HOME);
        km.setKeyBinding(37, 0, KeyEvent.VK_END);
        km.setKeyBinding(37, KeyEvent.SHIFT_MASK, KeyEvent.VK_HOME);
        km.setKeyBinding(37, KeyEvent.SHIFT_MASK, KeyEvent.VK_END);
        km.setKeyBinding(37, KeyEvent.CTRL_MASK, KeyEvent.VK_A);
        km.setKeyBinding(37, KeyEvent.CTRL_MASK, KeyEvent.VK_B);
        km.setKeyBinding(37, KeyEvent.CTRL_MASK, KeyEvent.VK_C);
        km.setKeyBinding(37, KeyEvent.CTRL_MASK, KeyEvent.VK_D);
        km.setKeyBinding(37, KeyEvent.CTRL_MASK, KeyEvent.VK_E);
        km.setKeyBinding(37, KeyEvent.CTRL_MASK, KeyEvent.VK_F);
        km.setKeyBinding(37, KeyEvent.CTRL_MASK, KeyEvent.VK_H);
        km.setKeyBinding(37, KeyEvent.CTRL_MASK, KeyEvent.VK_K);
        km.setKeyBinding(37, KeyEvent.CTRL_MASK, KeyEvent.VK_L);
        km.setKeyBinding(37, KeyEvent.CTRL_MASK, KeyEvent.VK_N);
        km.setKeyBinding(37, KeyEvent.CTRL_MASK, KeyEvent.VK_P);
        km.setKeyBinding(37, KeyEvent.CTRL_MASK, KeyEvent.VK_R);
        km.setKeyBinding(37, KeyEvent.CTRL_MASK, KeyEvent.VK_U);
        km.setKeyBinding(37, KeyEvent.CTRL_MASK, KeyEvent.VK_W);
        km.setKeyBinding(37, KeyEvent.CTRL_MASK, KeyEvent.VK_Y);
        fKeyHandler = new KeyEventHandler(this);
        getView().addKeyFilter(fKeyHandler);
        // Template event reused by unbufferKeys. Only its character is changed before each replay.
        fKeyEvent = new KeyEvent(this, KeyEvent.KEY_PRESSED, 0, 0, KeyEvent.VK_ENTER, '\n');

        getView().addTextViewListener(new TextViewEventHandler(this));

        // Setup context menu
        getView().addMouseListener(new ContextListener(this));

        // Make sure we get the pre-warned Ctr-C events...
        getView().setCtrlCKeyHandler(new KeyEventFilter(this));

        // Set up text like user preferences
        setCommandWindowFont();
        // Applies tab width, highlighting, colours and session size from preferences before any
        // text exists, so the first prompt is styled correctly.
        setCommandWindowTabSize();
        setSyntaxHighlightingEnabled(CmdWinPrefsColorPanel.isSyntaxHighlightingEnabled());
        setHighlightColors();
        setBackground(CmdWinPrefsColorPanel.getBackgroundColor().getColor());
        setTextStyle(CmdWinPrefsColorPanel.getTextColor());
        // With the default index 0, setCommandSessionSize computes 32767, which equals the initial
        // fMaxTextSize, so nothing changes at startup.
        setCommandSessionSize(Prefs.getIntegerPref("CommandWindowSessionSize", 0));

        // Add additional updating for prefs.
        PrefsChangeListener tc = new PrefsChangeListener();
        Prefs.addListener(tc, "CommandWindowFont");
        Prefs.addListener(tc, "CommandWindowUseDesktopFont");
        Prefs.addListener(tc, "CommandWindowBackgroundColor");
        Prefs.addListener(tc, "CommandWindowTextColor");
        Prefs.addListener(tc, "CommandWindowSyntaxHighlighting");
        Prefs.addListener(tc, "CommandWindowSpacesPerTab");
        Prefs.addListener(tc, "CommandWindowSessionSize");
        Prefs.addListener(tc, "GeneralFont");
        Prefs.addListener(tc, "Syncolor");

        // Finally intialize text
        fKeyBuffer = new CharBuffer();
        // Replies are decoded into fCharBuffer, which fReplyMsg carries as "result" on every
        // evaluation request.
        fHilitingType = SYNTAX_HILITE;
        fReplyMsg = new MWMessage(-2);
        fCharBuffer = new LeesCharBuffer(4096, 4096);
        fReplyMsg.addObject("result", fCharBuffer);

        createContextMenu();

        // The first prompt is drawn only after fPromptStr is set from the student flag.
        // addPrompt(true) then sets fPromptPos to the end of the buffer.
        fPromptStr = basePromptString();
        addPrompt(true);
        fPaused = false;

        getModel().startCommand("Nothing");
        getModel().endCommand();
        enableSelectionDependentCommands();
        enableUndoRedo();

        // Clipboard monitoring is not used on Unix.
        if (!PlatformInfo.isUnix()) {
            MWClipboardMonitor.addListener(this);
            clipboardContentTypeChanged(MWClipboardMonitor.getFlavors());
        }

        // A later widget replaces an earlier one as the target of the static executeCommand.
        sCmdWidget = this;
        addComponentListener(new SizeChangeListener(this));

        // Tell Matlab we support the ExecuteCommand service.
        MLServices.registerExecuteCommand(new ExecuteCommandService());
    }

    /**
     * Commands from other services are routed to the static executeCommand, so they are echoed
     * into whichever widget sCmdWidget holds.
     */
    private class ExecuteCommandService implements MLExecuteCommand {
        public void executeCommand(String command) {
            MatlabCommandWidget.executeCommand(command);
        }
    }

    private class PrefsChangeListener implements PrefListener {

        /**
         * Only events of type 1 are acted on. For text colour, syntax highlighting and syntax
         * colours, earlier text is re-styled by highlightPreviousText before the new setting is
         * applied. GeneralFont matters only when the window uses the desktop font.
         */
        public void prefChanged(PrefEvent e) {
            if (e.getEventType() == 1) {
                String key = e.getPrefKey();

                if (key.equals("CommandWindowFont") || key.equals("CommandWindowUseDesktopFont")) {
                    setCommandWindowFont();

                } else if (key.equals("CommandWindowTextColor")) {
                    setTextStyle(CmdWinPrefsColorPanel.getTextColor());
                    highlightPreviousText();

                } else if (key.equals("CommandWindowBackgroundColor")) {
                    setBackgroundStyle(CmdWinPrefsColorPanel.getBackgroundColor());
                    repaint();

                } else if (key.equals("CommandWindowSyntaxHighlighting")) {
                    highlightPreviousText();
                    setSyntaxHighlightingEnabled(CmdWinPrefsColorPanel.isSyntaxHighlightingEnabled());

                } else if (key.equals("Syncolor")) {
                    highlightPreviousText();
                    setHighlightColors();

                } else if (key.equals("GeneralFont")) {
                    if (CmdWinPrefsColorPanel.getUseDesktopFont()) {
                        setCommandWindowFont();

                    }
                } else if (key.equals("CommandWindowSpacesPerTab")) {
                    setCommandWindowTabSize();

                } else if (key.equals("CommandWindowSessionSize")) {
                    setCommandSessionSize(Prefs.getIntegerPref("CommandWindowSessionSize"));
                }
            }
        }
    }

    /** Whether a command window is open and showing. */
    public static boolean isCommandWindowVisible() {
        // False when no widget has been built or the last one was closed by closeWindow.
        return sCmdWidget != null && sCmdWidget.isShowing();
    }

    /**
     * Evaluates text as if typed, echoing it into the live widget when there is one. Without a
     * widget the text is evaluated only, with no echo and no history entry.
     */
    public static void executeCommand(String cmds) {
        if (sMatlab == null) {
            return;
        }

        if (cmds == null || cmds.length() == 0) {
            return;
        }

        if (sCmdWidget != null) {
            MWTextView tview = sCmdWidget.getView();
            MWTextModel tmodel = sCmdWidget.getModel();

            // Special case when last local command was entered
            // and it is valid to send a command to MATLAB.
            if (sCmdWidget.fPromptPos == tmodel.length() && !sCmdWidget.isWaitingForResponse() && !sCmdWidget.fInputMode && !sCmdWidget.fPaused) {
                tmodel.insert(tmodel.length(), cmds);
                sCmdWidget.sendCommand();
                return;
            }

            // Slow path: the echo goes above the live prompt and leaves the user's partial input
            // intact. With buffer "...>> ab", a copy of the prompt is inserted before ">> ", then
            // the command after that copy, giving "...>> cmd\n>> ab". fPromptPos moves by the
            // prompt and command lengths.
            int ss = tview.getSelStart();
            int se = tview.getSelEnd();
            int hlt = sCmdWidget.fHilitingType;
            int len = cmds.length();
            int pos = sCmdWidget.fPromptPos;
            int plen = fPromptStr.length();
            sCmdWidget.fPromptPos += plen;
            // The echoed prompt is inserted with highlighting off and the command with syntax
            // highlighting, so only the command text is coloured.
            sCmdWidget.fHilitingType = NO_HILITE;
            tmodel.insert(pos - plen, fPromptStr);
            sCmdWidget.fHilitingType = SYNTAX_HILITE;
            tmodel.insert(pos, cmds);
            sCmdWidget.fPromptPos += len;
            sCmdWidget.fPromptPad = false;

            if (len > 0) {
                len--; // Point to last character
                sCmdWidget.fHilitingType = NO_HILITE;
                // A trailing "\r\n" is reduced to "\n" by deleting the '\r' in the model. A
                // command with no line end gets a '\n' inserted after it. For "x=1" (length 3),
                // "x=1\n" is inserted and len ends at 4.
                if (cmds.charAt(len) == '\n' && (len - 1) >= 0 && cmds.charAt(len - 1) == '\r') {
                    len--;
                    sCmdWidget.fPromptPos--;
                    pos += len;
                    tmodel.delete(pos, pos + 1);
                } else {
                    if (!cmds.endsWith("\n") && !cmds.endsWith("\r")) {
                        len++;
                        sCmdWidget.fPromptPos++;
                        tmodel.insert(pos + len, '\n');
                    }
                }
                sCmdWidget.fHilitingType = hlt;
                len++; // We're done with indexing length, 1 for the real length.
            }

            // Shifts the selection by everything inserted ahead of it. For "x=1" with ">> " that
            // is 4 + 3 = 7 characters.
            len += plen; // Add prompt length.
            tview.setSel(ss + len, se + len);
            CommandHistory.addLine(cmds);
        }

        sMatlab.evalConsoleOutput(cmds);
    }

    /**
     * The student prompt replaces the normal prompt everywhere the base prompt is used, including
     * prompt stripping and detection.
     */
    private static String basePromptString() {
        if (sStudent) {
            return STUDENT_PROMPT_STRING;
        }
        else {
            return DEFAULT_PROMPT_STRING;
        }
    }

    /**
     * Maps a requester code to prompt text: 0 and 7 give the base prompt, 1 and 3 the debug
     * prompt, and every other code no prompt.
     */
    private String promptString(int promptMode) {
        String promptStr;
        switch (promptMode) {
        default:
            promptStr = NO_PROMPT_STRING;
            break;

        case 0:
        case 7:
            promptStr = basePromptString();
            break;

        case 1:
        case 3:
            promptStr = DEBUG_PROMPT_STRING;
            break;
        }

        return promptStr;
    }

    /**
     * Runs when an empty eval issued by addPrompt completes. It asks which requester is now
     * active, draws the matching prompt, then releases the single pending slot.
     */
    private class PauseCallback implements CompletionObserver {

        public void completed(int pixCmdHandle, Object result) {
            fPromptStr = promptString(Matlab.getInputRequester(pixCmdHandle));
            addPrompt(true);
            fPauseCallbackPending--;
        }
    }

    private synchronized void setWaitingForResponse(boolean aBoolean) {
        fWaitingForResponse = aBoolean;
    }

    private synchronized boolean isWaitingForResponse() {
        return fWaitingForResponse;
    }

    /**
     * Lines above the one holding fPromptPos are finished output, so syntax highlighting is
     * clamped to start there. If fPromptPos is past the end of the model, the last line is used
     * instead.
     */
    protected void doHighlighting(int start, int end) {
        if (fHilitingType == NO_HILITE) {
            return;
        }
        if (fHilitingType == SYNTAX_HILITE) {
            int i = 0;
            if (fPromptPos > getModel().length()) {
                i = getModel().lineFromPos(getModel().length());
            }
            else {
                i = getModel().lineFromPos(fPromptPos);
            }
            if (start < i) {
                start = i;
            }
            if (end < i) {
                end = i;
            }

            super.doHighlighting(start, end);

        } else if (fHilitingType == ERROR_HILITE) {
            // errorHilite gets end - 1 and widens the range to whole lines, raising the end to the
            // start when it falls below it.
            errorHilite(start, end - 1);
        }
    }

    /**
     * Style notifications are deferred so the whole range produces one update, and they are
     * resumed in finally even if looking up the style fails. A null error style leaves the text
     * unchanged.
     */
    private void errorHilite(int start, int end) {
        if (end < start) {
            end = start;
        }

        MWTextModel tmodel = getModel();
        tmodel.deferStyleChangeNotification();
        try {
            start = tmodel.getLineStart(start);
            end = tmodel.getLineEndNoEOL(end);
            MWStyle style = GeneralPrefsColorPanel.getErrorHighlightingStyle();
            if (style != null) {
                tmodel.setStyle(start, end, style);
            }
        } finally {
            tmodel.resumeStyleChangeNotification();
        }
    }

    /**
     * Returns 1 when fPromptPos is at the end and the buffer ends with the prompt, 0 when
     * fPromptPos is at the end but the text differs, and -1 when the prompt is empty or fPromptPos
     * is not at the end. Because "K>> " ends with ">> ", a check for ">> " also returns 1 when the
     * debug prompt is showing.
     */
    private int hasPrompt(String prompt) {
        int retval = 0;
        int len = getModel().length();
        int plen = prompt.length();

        if (plen > 0 && fPromptPos == len) {
            if ((len >= plen) && getModel().getText(len - plen, len).equals(prompt)) {
                retval = 1;
            }
        }
        else {
            retval = -1;
        }

        return retval;
    }

    /**
     * Makes the buffer end with fPromptStr and leaves fPromptPos at the end. A correct prompt is
     * kept. A base prompt and a debug prompt are swapped in place. With docmd false and an empty
     * prompt, a stale prompt and any pad newline are removed. Otherwise the prompt is appended on
     * its own line. Text events are suspended for the edits.
     */
    private synchronized void addPrompt(boolean docmd) {
        int len = 0;
        boolean hasPrompt = false;
        len = getModel().length();

        int n = hasPrompt(fPromptStr);
        // Compensates for the suffix overlap in hasPrompt: when the base prompt is wanted but the
        // debug prompt is showing, the result is forced to 0 so the debug prompt gets replaced.
        if ((n == 1) && fPromptStr.equals(basePromptString()) && (hasPrompt(DEBUG_PROMPT_STRING) == 1)) {
            n = 0;
        }

        try {
            getModel().suspendTextEventNotification();
            if (n == 1) {
                // Prompt is at the end and is correct.
                hasPrompt = true;
            }
            else if (n == 0) {
                // Prompt is at the end, but not correct.
                if (fPromptStr.equals(DEBUG_PROMPT_STRING)) {
                    // Has normal prompt.
                    n = hasPrompt(basePromptString());
                    if (n == 1) {
                        int plen = basePromptString().length();
                        // The length difference is applied here, though fPromptPos is set to the
                        // model length at the end in every case. For example, ">> " to "K>> " adds
                        // 1.
                        fPromptPos += (fPromptStr.length() - plen);
                        getModel().replace(len - plen, len, fPromptStr);
                        hasPrompt = true;
                    }
                }
                else {
                    // Has debug prompt, replace it with the current one.
                    n = hasPrompt(DEBUG_PROMPT_STRING);
                    if (n == 1) {
                        int plen = DEBUG_PROMPT_STRING.length();
                        fPromptPos += (fPromptStr.length() - plen);
                        getModel().replace(len - plen, len, fPromptStr);
                        hasPrompt = true;
                    }
                }
            }
            else {
                // Prompt position is not at the end of the text.
                // Check for all bad prompt strings at the
                // current position.
                if (!docmd && fPromptStr.length() == 0) {
                    int plen = 0;
                    n = hasPrompt(DEBUG_PROMPT_STRING);
                    if (n == 1) {
                        plen = DEBUG_PROMPT_STRING.length();
                    }
                    else {
                        n = hasPrompt(basePromptString());
                        if (n == 1) {
                            plen = basePromptString().length();
                        }
                    }

                    if (plen > 0) {
                        if (fPromptPad) {
                            plen++;
                            fPromptPad = false;
                        }
                        fPromptPos -= plen;
                        getModel().replace(len - plen, len, fPromptStr);
                        hasPrompt = true;
                        // Schedules one empty eval so that PauseCallback can redraw the right
                        // prompt later. It is skipped in input mode or when such an eval is
                        // already pending.
                        if (fPauseCallbackPending == 0 && !fInputMode) {
                            fPauseCallbackPending++;
                            if (sMatlab != null) {
                                sMatlab.eval("", fPauseCallback);
                            }
                        }
                    }
                    else if (fPromptPad && (fPromptPos == len) && len > 0) {
// Remove the padded newline at the end of buffer
                        fPromptPos--;
                        fPromptPad = false;
                        getModel().delete(fPromptPos, fPromptPos + 1);
                    }
                }
            }

            // Put it in and hope for the best.
            if (!hasPrompt) {
                len = getModel().length();
                // The prompt starts on its own line. A newline is added only when the buffer is
                // non-empty, the prompt is non-empty and the last character is not already '\n'.
                if (len > 0 && fPromptStr.length() > 0 && getModel().getRawCharBuf()[len - 1] != '\n') {
                    getModel().insert(len++, '\n');
                }
                getModel().insert(len, fPromptStr);
            }
        } finally {
            getModel().resumeTextEventNotification();
        }

        fPromptPos = getModel().length();
    }

    /**
     * Used when a command finishes: the fresh prompt goes on a new line. The undo history is
     * cleared so undo cannot reach into text that is now output.
     */
    private void resetPrompt() {
        getModel().insert(getModel().length(), '\n');
        fPromptPos = getModel().length();
        addPrompt(true);
        getModel().clearUndoHistory();
        enableUndoRedo();
    }

    /**
     * Byte form of eight backspaces, eight spaces and eight backspaces. insertLine recognises it
     * at the head of a chunk and deletes the preceding WIPE_LEN characters instead of inserting
     * control characters.
     */
    private static final byte WIPE_LINE[] = "\b\b\b\b\b\b\b\b        \b\b\b\b\b\b\b\b".getBytes();
    private static final int WIPE_LEN = 8;

    /**
     * Inserts an output chunk at pos, which lies at or before the prompt, and advances fPromptPos
     * by the inserted length. A 30-character chunk that starts with the 24-byte wipe sequence
     * deletes the 8 characters before pos and inserts the remaining 6 at pos - 8, a net change of
     * -2 for fPromptPos.
     */
    private void insertLine(char line[], int length, int pos) {
        int ss = getView().getSelStart();
        int se = getView().getSelEnd();

        int ls = WIPE_LINE.length;
        if (length >= ls) {
            int i;
            for (i = 0; i < ls; i++) {
                if (WIPE_LINE[i] != line[i]) {
                    break;
                }
            }
            if (i >= ls) {
                MWTextModel tmodel = getModel();
                fPromptPos -= WIPE_LEN;
                tmodel.startCommand("Delete");
                tmodel.delete(pos - WIPE_LEN, pos);
                tmodel.endCommand();
                ss -= WIPE_LEN;
                se -= WIPE_LEN;
                System.arraycopy(line, ls, line, 0, length - ls);
                length -= ls;
                pos -= WIPE_LEN;
            }
        }

        fPromptPos += length;

        if (length > 0) {
            // Lock horizontal scrolling so the view does not jump during the insert.
            boolean lock = getView().setHScrollLock(true);
            try {
                getModel().insert(pos, line, length);
            } finally {
                getView().setHScrollLock(lock);
            }
        }
        // Moves the selection by the inserted length so a caret after the insertion point stays on
        // the same character.
        getView().setSel(ss + length, se + length);
    }

    /**
     * Inserts reply text at the start of the prompt, so output appears above it, and normalises
     * only the final line end of the chunk. length holds the index of the last character until the
     * increment before insertLine. The raw buffer of chars is edited in place.
     */
    private void insertReplyText(LeesCharBuffer chars) {
        if (chars.length() > 0) {
            int start = fPromptPos - fPromptStr.length();
            if (start < 0) {
                start = 0;
            }

            // We need to normalize new-lines before jamming this
            // block into the buffer.

            char tmpChars[] = chars.getRawBuf();
            int length = chars.length() - 1;
            // A pad newline already separates earlier output from the prompt. This chunk's own
            // trailing "\n", "\r\n" or "\r" is dropped and the chunk goes just before the pad, so
            // the pad becomes its line end. After "ab" and then "cd\n", the buffer reads "abcd\n"
            // followed by the prompt.
            if (fPromptPad) {
                if (tmpChars[length] == '\n') {
                    if (--length >= 0 && tmpChars[length] == '\r') {
                        length--;
                    }
                    fPromptPad = false;
                }
                else if (tmpChars[length] == '\r') {
                    length--;
                    fPromptPad = false;
                }

                start--; // Need to add new line below.
            } else if ( (tmpChars[length] != '\n') && (tmpChars[length] != '\r') && (start != getModel().length())) {

                fPromptPad = true;
                fPromptPos++;

                int selStart = getView().getSelStart() + 1;
                int selEnd = getView().getSelEnd() + 1;
                getModel().insert(start, '\n');
                getView().setSel(selStart, selEnd);

            } else if (tmpChars[length] == '\n' && length - 1 >= 0 && tmpChars[length - 1] == '\r') {
                length--;
                tmpChars[length] = '\n';
            } else if (tmpChars[length] == '\r') {
                tmpChars[length] = '\n';
            }

            length++;

            insertLine(tmpChars, length, start);
        }
    }

    /**
     * Handles every reply. islast is false for output delivered in fCharBuffer and true for
     * family-5 messages (see CommandCallback). Output is inserted after the prompt state is
     * updated, and chars is always released in the outer finally, even on the early returns.
     */
    protected void doCommandReply(LeesCharBuffer chars, int status, boolean islast) {
        try {
            boolean hasChars = (chars != null ? chars.getChars() != null : false);

            synchronized (this) {
                int requester = Matlab.getInputRequester(status);
                // Requester 33 skips all prompt bookkeeping. Its text, if any, is still inserted
                // below.
                if (requester != 33) {
                    if (!islast) {
                        // Outside a code block and not status 33, the requester chooses the
                        // prompt. While parked, only an existing debug mode keeps the debug
                        // prompt, and otherwise no prompt is shown.
                        if (Matlab.getExecutionStatus(status) != 33 && Matlab.getCodeBlockStatus(status) == 0) {
                            if (fParkCnt == 0) {
                                fPromptStr = promptString(requester);
                                fPromptMode = requester;
                            } else {
                                if (fPromptMode == 1 || fPromptMode == 3) {
                                    fPromptStr = DEBUG_PROMPT_STRING;
                                } else {
                                    fPromptStr = NO_PROMPT_STRING;
                                    fPromptMode = -1;
                                }

                            }
                        } else {
                            // In a code block or with status 33, the debug prompt survives only
                            // when it is already showing with status 33, and otherwise the prompt
                            // is cleared.
                            if (Matlab.getExecutionStatus(status) == 33 && fPromptStr.equals(DEBUG_PROMPT_STRING)) {
                                fPromptStr = DEBUG_PROMPT_STRING;
                                fPromptMode = 1;
                            } else {
                                fPromptStr = NO_PROMPT_STRING;
                                fPromptMode = -1;
                            }
                        }

                        if (requester == 4 || requester == 5) {
                            fPaused = true;
                            fPromptMode = requester;
                        }
                        fInputMode = (requester == 2);
                        MatlabLooper.setMatlabWaitingForCommandInput(fInputMode);

                        // Execution status 4 clears the pause and draws a fresh prompt on a new
                        // line. A debug mode (1 or 3) is kept, and anything else falls back to
                        // mode 0.
                        if (Matlab.getExecutionStatus(status) == 4) {
                            fPaused = false;
                            if (fPromptMode != 1 && fPromptMode != 3) {
                                fPromptMode = 0;
                            }

                            fPromptStr = promptString(fPromptMode);
                            resetPrompt();
                        } else {
                            // docmd is false while paused or in input mode, which lets addPrompt
                            // strip a stale prompt instead of appending one.
                            addPrompt(!fPaused && !fInputMode);
                        }

                    } else {

                        // Park and unpark notifications only adjust the park count.

                        if (Matlab.getExecutionStatus(status) == 34
                                || Matlab.getExecutionStatus(status) == 35) {

                            // Park and unpark messages return right after adjusting fParkCnt.
                            // Their text is not inserted, and waiting is true only after an unpark
                            // (status 35).
                            if (Matlab.getExecutionStatus(status) == 34) {
                                fParkCnt++;
                            } else {
                                fParkCnt--;
                            }

                            setWaitingForResponse(Matlab.getExecutionStatus(status) == 35);

                            return;
                        }

                        // Requester 7 redraws the prompt only when nothing is pending and nothing
                        // is parked, or when parked exactly once in a debug mode. It never inserts
                        // text.
                        if (requester == 7) {
                            if ((!isWaitingForResponse() && fParkCnt == 0) || (fParkCnt == 1 && (fPromptMode == 1 || fPromptMode == 3))) {
                                fPaused = false;
                                fInputMode = false;
                                MatlabLooper.setMatlabWaitingForCommandInput(false);
                                if (fPromptMode != 1 && fPromptMode != 3) {
                                    fPromptMode = 0;
                                }
                                fPromptStr = promptString(fPromptMode);
                                resetPrompt();
                            }
                            return;
                        }

                        if (requester == 4 || requester == 5) {
                            fPaused = true;
                        }

                        if (requester == 6) {
                            fPaused = true;
                        }

                        // A message without text only switches the prompt, and addPrompt runs only
                        // when the prompt string actually changed.
                        if (chars == null) {
                            fPromptMode = requester;
                            String promptStr = promptString(requester);
                            fInputMode = (requester == 2);
                            MatlabLooper.setMatlabWaitingForCommandInput(fInputMode);
                            if (!fPromptStr.equals(promptStr)) {
                                fPromptStr = promptStr;
                                addPrompt(!fPaused && !fInputMode && requester != -1);
                            }
                        }
                    }
                }

                if (chars != null) {
                    boolean suspended = false;
                    // Error output (execution status 1 or 2) keeps text events live so error
                    // highlighting runs. Other output is inserted unhighlighted with events
                    // suspended.
                    if (Matlab.getExecutionStatus(status) == 1 || Matlab.getExecutionStatus(status) == 2) {
                        fHilitingType = ERROR_HILITE;

                    } else {
                        fHilitingType = NO_HILITE;
                        getModel().suspendTextEventNotification();
                        suspended = true;
                    }
                    try {
                        if (hasChars) {
                            insertReplyText(chars);
                        }
                    } finally {
                        // Resumes only when this reply suspended above, so suspend and resume
                        // stay paired even if the tab-completion handler, on the engine's thread,
                        // has changed fHilitingType meanwhile.
                        if (suspended) {
                            getModel().resumeTextEventNotification();
                        }
                    }

                    // The buffer is trimmed after each insertion, and syntax highlighting is
                    // restored for the user's next typing.
                    enforceTextSize();
                    fHilitingType = SYNTAX_HILITE;
                }

                // A completed evaluation (not status 33) ends the waiting state, so buffered keys
                // can be replayed. Keys are replayed only when a visible prompt exists.
                if (!islast && Matlab.getExecutionStatus(status) != 33) {
                    setWaitingForResponse(false);
                    resetMoreCount();
                }

                if (!fPromptStr.equals(NO_PROMPT_STRING)) {
                    unbufferKeys();
                }

                return;
            }

        } finally {
            if (chars != null) {
                chars.releaseChars();
            }
        }
    }

    /**
     * Needs sMatlab to be non-null. It is reached only from replies, which arrive only when an
     * engine was present at construction or when sendCommand ran.
     */
    private void resetMoreCount() {
        sMatlab.setWindowSize((-1), 0, 0);
    }

    /**
     * Maps the session-size preference (0 to 4) to a character cap and a buffer growth step. For
     * example, 2 gives 524287 characters growing by 65536. Other values keep the current cap, so
     * nothing changes. When the cap shrinks, the buffer is trimmed and its capacity is reduced to
     * cap + 1.
     */
    private void setCommandSessionSize(int size) {
        int ms = 0;
        int ci = 0;

        switch (size) {
        case 0:
            ms = 32767;
            ci = 16384;
            break;

        case 1:
            ms = 131071;
            ci = 16384;
            break;

        case 2:
            ms = 524287;
            ci = 65536;
            break;

        case 3:
            ms = 2097151;
            ci = 65536;
            break;

        case 4:
            ms = 8388607;
            ci = 65536;
            break;

        default:
            ms = fMaxTextSize;
            ci = 0;
            break;
        }

        if (ms != fMaxTextSize) {
            int oldms = fMaxTextSize;

            fMaxTextSize = ms;
            getModel().getCharBuffer().setCapacityIncrement(ci);
            enforceTextSize();

            if (ms < oldms) {
                getModel().getCharBuffer().reduceCapacity(ms + 1);
            }
        }
    }

    /**
     * Removes whole lines from the top once the buffer exceeds fMaxTextSize. With a cap of 32767
     * and length 33000, the cut starts at 8192 + 233 = 8425 and extends past the next line end,
     * for example to 8431 when '\n' is at 8430. If no line end follows, exactly 8425 characters
     * are cut.
     */
    private void enforceTextSize() {
        MWTextModel tmodel = getModel();

        if (tmodel.length() > fMaxTextSize) {
            int lts = fDiscardTextSize + (tmodel.length() - fMaxTextSize);
            int len = tmodel.length();
            for (; lts < len && tmodel.charAt(lts) != '\n' && tmodel.charAt(lts) != '\r'; lts++) {
                /* Empty */
            }

            if (lts < len) {
                if (tmodel.charAt(lts) == '\r') {
                    lts++;
                }
                if (tmodel.charAt(lts) == '\n') {
                    lts++;
                }

            } else {
                lts = fDiscardTextSize + (tmodel.length() - fMaxTextSize);
            }

            // fPromptPos and the selection shift by the removed count. The selection is clamped at
            // 0 in case it lay inside the removed text.
            fPromptPos -= lts;

            int ss = Math.max(0, getView().getSelStart() - lts);
            int se = Math.max(0, getView().getSelEnd() - lts);

            try {
                tmodel.suspendTextEventNotification();
                tmodel.startCommand("Delete");
                tmodel.delete(0, lts);
                tmodel.endCommand();

            } finally {
                tmodel.resumeTextEventNotification();
            }

            getView().setSel(ss, se);
        }
    }

    /**
     * Dispatches engine results. A buffer result or a null result means streamed output is in
     * fCharBuffer. An MWMessage of family 5 carries a status: -1 clears the window, -2 scrolls to
     * the end, and any other nonzero value updates the prompt without text. A zero or missing
     * status inserts the message's text.
     */
    private class CommandCallback implements CompletionObserver {

        int fReplyType;

        public CommandCallback(int newReplyType) {
            super();
            fReplyType = newReplyType;
        }

        public void completed(int pixCmdHandle, Object result) {
            if (result != null) {
                if (result instanceof LeesCharBuffer) {
                    if (fReplyType == CMD_REPLY) {
                        doCommandReply(fCharBuffer, pixCmdHandle, false);
                        return;
                    }
                } else if (result instanceof MWMessage) {
                    MWMessage msg = (MWMessage)result;

                    Integer i = (Integer)msg.findData("familyid", Integer.class);
                    if (i.intValue() == 5) {
                        LeesCharBuffer chars = (LeesCharBuffer)msg.findData("result", LeesCharBuffer.class);
                        i = (Integer)msg.findData("status", Integer.class);

                        if (i != null && i.intValue() != 0) {
                            if (i.intValue() == -1) {
                                doClc();
                            } else if (i.intValue() == -2) {
                                doCmdHome();
                            } else {
                                doCommandReply(null, i.intValue(), true);
                            }

                            // Text carried by status-only messages is unlocked here, not released,
                            // because doCommandReply gets null and never sees it.
                            if (chars != null) {
                                chars.unlock();
                            }
                        } else {
                            // For interest messages pixCmdHandle is 0, because InterestHandler
                            // passes 0, so doCommandReply decodes status 0.
                            doCommandReply(chars, pixCmdHandle, true);
                        }
                    }
                }
            } else {
                if (fReplyType == CMD_REPLY) {
                    doCommandReply(fCharBuffer, pixCmdHandle, false);
                    return;
                }
            }
        }
    }

    /**
     * Sends the text after the prompt. Waiting is set first so keys typed from now on are
     * buffered. The model gets a trailing newline if needed, the prompt is cleared so replies
     * append at the end, and an empty input is sent as "\n" so the engine still sees Enter.
     */
    private synchronized void sendCommand() {
        if (sMatlab == null) {
            return;
        }

        setWaitingForResponse(true);

        String cmds = getModel().getText(fPromptPos, getModel().length());
        if (!cmds.endsWith("\n") && !cmds.endsWith("\r")) {
            // Only add newline if user hasn't
            getModel().insert(getModel().length(), '\n');
        }

        fPromptPos = getModel().length();
        fPromptStr = NO_PROMPT_STRING;
        fPromptPad = false;

        // We do not want to keep long commands around in history...
        if (cmds.length() < MAX_HISTORY_LENGTH) {
            CommandHistory.addLine(cmds);
        }

        if (cmds.length() == 0)
        // Handle return key after prompt only.
        cmds = new String("\n");

        // Undo history is cleared because the submitted line has become output that must not be
        // undone.
        getModel().clearUndoHistory();
        enableUndoRedo();
        sMatlab.evalStreamOutput(cmds, fCommandCallback, fReplyMsg);
    }

    /**
     * Backspace may only remove text at or after the prompt: the caret must be past fPromptPos, or
     * a non-empty selection must start exactly there. A bare caret at fPromptPos would otherwise
     * eat the prompt's last character.
     */
    private void doBackspace() {
        Range sel = getView().getSel();
        if (sel.getMin() > fPromptPos || (sel.getMin() == fPromptPos && !sel.isEmpty())) {
            getView().charLeftDelete();
        }
    }

    private void doDelete() {
        Range sel = getView().getSel();
        if (sel.getMin() >= fPromptPos) {
            getView().charRightDelete();
        }
    }

    /**
     * Emacs-style kill: copies from the selection start to the end of the buffer, restores the
     * selection, then deletes that span as one undoable step. It does nothing when the selection
     * starts before the prompt or at the end.
     */
    private void doKill() {
        Range sel = getView().getSel();

        // Allow for ctrl-K to stop at tail of last command when selecting the text.
        if (sel.getMin() >= fPromptPos && sel.getMin() < getModel().length()) {
            getView().setSel(sel.getMin(), getModel().length());
            getView().copy();
            getView().setSel(sel);

            getModel().startCommand("Delete");
            getModel().delete(getView().getSelStart(), getModel().length());
            getModel().endCommand();
        }
    }

    /**
     * Scrolls so the line holding the end of the buffer becomes the top line.
     */
    private void doCmdHome() {
        // Home - Move the screen to the current control
        int line = getModel().lineFromPos(getModel().length());
        getView().setTopLine(line);
    }

    /**
     * Clearing the pad flag first stops addPrompt from acting on a pad newline that no longer
     * exists.
     */
    private void doClc() {
        fPromptPad = false;
        getModel().delete(0, getModel().length());
        addPrompt(true);
    }

    /**
     * Removes base or debug prompts only where they begin a line, repeatedly, so ">> >> x" becomes
     * "x". For ">> a=1\nK>> b\n" the result is "a=1\nb\n". After a line's prompts are removed, the
     * scan jumps past the rest of that line and its line breaks.
     */
    private String stripPrompts(String cmds) {

        int blen = basePromptString().length();
        int dlen = DEBUG_PROMPT_STRING.length();
        int i = 0;

        while (i < cmds.length()) {
            if (cmds.regionMatches(i, basePromptString(), 0, blen)) {
                cmds = cmds.substring(0, i) + cmds.substring(i + blen, cmds.length());
                continue;
            } else if (cmds.regionMatches(i, DEBUG_PROMPT_STRING, 0, dlen)) {
                cmds = cmds.substring(0, i) + cmds.substring(i + dlen, cmds.length());
                continue;
            }

            while (i < cmds.length() && cmds.charAt(i) != '\n' && cmds.charAt(i) != '\r') {
                i++;
            }

            while (i < cmds.length() && (cmds.charAt(i) == '\n' || cmds.charAt(i) == '\r')) {
                i++;
            }
        }

        return cmds;
    }

    /**
     * Opens the file named by an error message near the caret. It moves to the neighbouring line
     * when the caret is on a "??? " header or on the line-number line, matches a known prefix, and
     * takes the remainder as the file name. Returns false when nothing can be opened.
     */
    private boolean doMFileError() {
        // Try to open the m-file, but get the line off the end if possible.
        boolean tryUsing = false;
        boolean tryFile = false;
        String errorIn = sRes.getString("msg.Errorin");
        String errorUsing = sRes.getString("msg.Errorusing");
        String errorFile = sRes.getString("msg.ErrorFile");
        String line = sRes.getString("msg.Line");
        String syntaxErrorIn = sRes.getString("msg.Syntaxerrorin");
        String onLine = sRes.getString("msg.Online");

        int start = getModel().lineFromPos(getView().getSel().getMin());
        String errorline = getModel().getText(getModel().getLineStart(start), getModel().getLineEndNoEOL(start));

        if (errorline.startsWith(errorUsing)) {
            errorline = getModel().getText(getModel().getLineStart(start), getModel().getLineEndNoEOL(start));
        } else if (errorline.startsWith(errorFile)) {
            errorline = getModel().getText(getModel().getLineStart(start), getModel().getLineEndNoEOL(start));
        } else if (errorline.startsWith("??? ")) {
            // After a "??? " line the message is on the next line, or on the one after that when
            // the next line is blank.
            start += 1;
            errorline = getModel().getText(getModel().getLineStart(start), getModel().getLineEndNoEOL(start));
            if (errorline.length() == 0) {
                start += 1;
                errorline = getModel().getText(getModel().getLineStart(start), getModel().getLineEndNoEOL(start));
            }
        } else if (errorline.startsWith(onLine)) {
            start -= 1;
            errorline = getModel().getText(getModel().getLineStart(start), getModel().getLineEndNoEOL(start));
        }

        int fname;
        if (errorline.startsWith(errorIn)) {
            fname = errorIn.length();
        } else if (errorline.startsWith(errorFile)) {
            tryFile = true;
            fname = errorFile.length();
        } else if (errorline.startsWith(errorUsing)) {
            tryUsing = true;
            fname = errorUsing.length();
        } else if (errorline.startsWith(syntaxErrorIn)) {
            fname = syntaxErrorIn.length();
        } else {
            return false;
        }

        String filename = errorline.substring(fname, errorline.length());
        int flen = filename.length();

        // Get rid of a possible function name.
        if (filename.charAt(flen - 1) == ')') {
            for (--flen; filename.charAt(flen) != '('; flen--) {
                /* Empty */
            }

            filename = filename.substring(0, flen - 1).trim();
        }

        // The line after the message may hold the line-number prefix used in the last branch
        // below.
        start += 1;
        errorline = getModel().getText(getModel().getLineStart(start), getModel().getLineEndNoEOL(start));

        if (tryUsing) {
            sMatlab.evalConsoleOutput(new StringBuffer("edit('").append(doubleTheSingleQuotes(filename)).append("');").toString());

        } else if (tryFile) {
            // For the file form, the name ends one character before the line label, and the number
            // runs from after the label up to the next space.
            int idx = filename.indexOf(line);
            String fn = filename.substring(0, idx - 1);
            filename = filename.substring(idx + line.length());
            String num = filename.substring(0, filename.indexOf(" "));
            int lineNo = Integer.parseInt(num);
            EditorApplication.openDocumentToLine(fn, lineNo);

        } else if (errorline.startsWith(onLine)) {

            // Collect the line number digits following the prefix.
            int end = onLine.length();
            int len = errorline.length();
            for (; end < len && Character.isDigit(errorline.charAt(end)); end++) {
                /* Empty */
            }
            EditorApplication.openDocumentToLine(filename, Integer.parseInt(errorline.substring(onLine.length(), end)));
        } else {
            return false;
        }

        return true;
    }

    /**
     * Evaluates the selected text. It is appended, prompts stripped, after any input already typed
     * after the prompt, and the combined text is sent. A single-line selection gets a newline so
     * it runs as one command.
     */
    private void doEnter() {
        Range sel = getView().getSel();
        String cmds = getModel().getText(sel);

        if (!cmds.endsWith("\r") && !cmds.endsWith("\n")) {
            // Add the newline if not a mult-line command block...
            cmds += "\n";
        }

        cmds = stripPrompts(cmds);
        getView().setSel(getModel().length());
        getModel().replace(getView().getSel(), cmds);
        sendCommand();
    }

    /**
     * A paste aimed before the prompt goes to the end instead. The paste is one undoable "Paste"
     * step, and when it also sent a command the undo history is cleared after the step closes. The
     * early return still runs finally.
     */
    private void doPaste() {
        boolean docmd = false;

        if (getView().getSel().getMin() < fPromptPos) {
            getView().setSel(getModel().length());
        }

        getModel().startCommand("Paste");
        try {
            if (PlatformInfo.isUnix()) {
                docmd = doActualPaste(XSelection.getSelection());
            } else {
                Transferable tr = getToolkit().getSystemClipboard().getContents(this);
                if (tr == null || (tr.getTransferDataFlavors() == null)) {
                    return;
                }

                if (tr.isDataFlavorSupported(DataFlavor.stringFlavor)) {
                    try {
                        String s = (String)tr.getTransferData(DataFlavor.stringFlavor);
                        docmd = doActualPaste(s);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

        } finally {
            getModel().endCommand();
            if (docmd) {
                getModel().clearUndoHistory();
                enableUndoRedo();
            }
        }
    }

    /**
     * Text with a trailing line end is submitted at once, as one block even if it has several
     * lines. Otherwise it stays as editable input. Returns whether a command was sent.
     */
    private boolean doActualPaste(String cmds) {
        boolean dosend = false;
        cmds = stripPrompts(cmds);
        getModel().replace(getView().getSel(), cmds);
        if (cmds.endsWith("\n") || cmds.endsWith("\r")) {
            // Force a send if the user pastes with the newline at the end...
            sendCommand();
            dosend = true;
        }

        return dosend;
    }

    /**
     * Skips AWT's default background clear before painting.
     */
    public void update(Graphics gc) {
        paint(gc);
    }

    /**
     * Reports the visible rows and columns (canvas width divided by character width) to the engine
     * once, on the first paint, with -51 as the third argument. Later sizes come from
     * SizeChangeListener with 0.
     */
    public void paint(Graphics gc) {
        if (fFirstPaint) {
            fFirstPaint = false;
            if (sMatlab != null) {
                sMatlab.setWindowSize(getView().numCompleteLinesHigh(), getView().getTextCanvasSize().width / getModel().getFontWidth(), -51);
            }
        }
        super.paint(gc);
    }

    /**
     * On resize, reports the new rows and columns to the engine. It keeps the bottom line visible
     * when the selection reaches the input area, and otherwise keeps the selection in view.
     */
    private static class SizeChangeListener extends ComponentAdapter {
        private MatlabCommandWidget outer;

        public void componentResized(ComponentEvent ce) {
            if (sMatlab != null) {
                sMatlab.setWindowSize(outer.getView().numCompleteLinesHigh(), outer.getView().getTextCanvasSize().width / outer.getModel().getFontWidth(), 0);
            }

            if (outer.getView().getSelMax() >= outer.fPromptPos) {
                // Make sure at bottom of screen when resizing....
                outer.getView().scrollLineToBottom(outer.getModel().getNumLines() - 1);
            } else {
                outer.getView().scrollPosIntoView(outer.getView().getSelMax());
            }
        }

        SizeChangeListener(MatlabCommandWidget newOuter) {
            super();
            outer = newOuter;
        }
    }

    /**
     * Consuming the event stops the view from inserting the character now. It will be replayed
     * later.
     */
    private synchronized void bufferKey(KeyEvent me) {
        fKeyBuffer.append(me.getKeyChar());
        me.consume();
    }

    /**
     * Replays buffered keys in order. A newline is replayed as an Enter press and ends the replay,
     * because sending sets the waiting state again. With "a=1\nb" buffered, "a=1" is typed and
     * sent, and "b" stays until the next reply calls this again. Only the replayed characters are
     * removed.
     */
    private synchronized void unbufferKeys() {
        int i = 0;
        int len = fKeyBuffer.length();

        while (i < len) {
            char ch = fKeyBuffer.getAt(i);
            i++;
            if (ch == '\n' || ch == '\r') {
                // A buffered newline is replayed as Enter and ends the replay.
                fKeyHandler.keyPressed(new KeyEvent(this, KeyEvent.KEY_PRESSED, 0, 0, '\n', '\n'));
                break;
            }

            fKeyEvent.setKeyChar(ch);
            doKey(fKeyEvent);
        }
        fKeyBuffer.delete(0, i);
    }

    /**
     * A key first gets the chance to end a pause. Then it is buffered while a reply is pending, or
     * inserted at the end if the caret was in the read-only area. Typing ends history browsing.
     */
    protected synchronized void doKey(KeyEvent me) {
        if (!endPause(me)) {
            if (isWaitingForResponse()) {
                bufferKey(me);
            } else {
                if (getView().getSel().getMin() < fPromptPos) {
                    getView().setSel(getModel().length());
                }
                getView().insertChar(me.getKeyChar());
                enableSelectionDependentCommands();
                enableUndoRedo();
                fHistoryMatch = -1;
            }
        }
    }

    /**
     * Cut and Delete need a non-empty selection that lies entirely at or after the prompt. Copy,
     * Evaluate, Open and Help on Selection, Print Selection and the Find-selection commands only
     * need some selection.
     */
    private void enableSelectionDependentCommands() {
        Range selr = getView().getSel();
        boolean mse = !selr.isEmpty();
        if (mse && selr.getMin() >= fPromptPos) {
            fCenter.setCommandEnabled(900, true);
            fCenter.setCommandEnabled(1000, true);
        } else {
            fCenter.setCommandEnabled(900, false);
            fCenter.setCommandEnabled(1000, false);
        }

        fCenter.setCommandEnabled(910, mse);
        fCenter.setCommandEnabled(1502, mse);
        fCenter.setCommandEnabled(132, mse);
        fCenter.setCommandEnabled(123, mse);
        fCenter.setCommandEnabled(560, mse);
        fCenter.setCommandEnabled(1103, mse);
        fCenter.setCommandEnabled(1105, mse);
    }

    private void enableUndoRedo() {
        fCenter.setCommandEnabled(800, getModel().canUndo());
        fCenter.setCommandEnabled(810, getModel().canRedo());
    }

    /**
     * The first Up or Down after editing saves the current input as the search text, since -1
     * means not browsing. Later presses step through CommandHistory entries that match it.
     * Stepping past the last match restores the saved input, and any edit resets the browse state.
     */
    private void doHistory(int key) {
        boolean prev = false;
        switch (key) {
        default:
        case KeyEvent.VK_DOWN:
            break;

        case KeyEvent.VK_UP:
            prev = true;
            break;

        }

        if (fHistoryMatch == -1) {
            fHistoryLine = getModel().getText(fPromptPos, getModel().length());
        }

        if (prev) {
            fHistoryMatch = CommandHistory.getPriorHistoryMatch(fHistoryLine, fHistoryMatch);
        } else {
            fHistoryMatch = CommandHistory.getNextHistoryMatch(fHistoryLine, fHistoryMatch);
        }

        if (fHistoryMatch != -1) {
            getModel().delete(fPromptPos, getModel().length());
            getModel().insert(getModel().length(), CommandHistory.getHistoryLine(fHistoryMatch));
        } else {
            getModel().delete(fPromptPos, getModel().length());
            getModel().insert(getModel().length(), fHistoryLine);
        }
    }

    // Synchronized like doKey: a reply inserted meanwhile suspends text events, and the view
    // would not see this delete.
    private synchronized void doCtlU() {
        getModel().startCommand("Delete");
        getModel().delete(fPromptPos, getModel().length());
        getModel().endCommand();
    }

    /**
     * Returns false to let Tab through when there is no engine or completions are disabled. A
     * caret at or before the prompt consumes Tab and does nothing. Otherwise the input up to the
     * caret is completed on the engine thread while keys are buffered.
     */
    private boolean doTabCompletion() {
        boolean consume = true;
        if (sMatlab == null || sMatlab.maxTabCompletions() <= 0) {
            consume = false;
        } else {
// The first tab completes, a repeated tab shows the possible completions.
            int pos = getView().getSelEnd();
            if (pos <= fPromptPos) {
                return true;
            }

            String str = getModel().getText(fPromptPos, pos);
            setWaitingForResponse(true);
            if (fFirstTab) {
                Matlab.whenMatlabReady(new TabFindHandler(str));

            } else {
                Matlab.whenMatlabReady(new TabShowHandler());
            }
        }

        return consume;
    }

    private class TabShowHandler implements Runnable {

        /**
         * Re-inserts the prompt and input at the prompt start with highlighting off, so one copy
         * stays above as finished output and the other becomes the live line. The engine call runs
         * outside the lock so reply callbacks can take it. Highlighting is restored afterwards and
         * waiting is cleared.
         */
        public void run() {
            int hilite;
            synchronized (MatlabCommandWidget.this) {
                int pos = fPromptPos - fPromptStr.length();
                if (pos < 0) {
                    pos = 0;
                }

                char line[] = getModel().getText(pos, getModel().length()).toCharArray();

                hilite = fHilitingType;
                fHilitingType = NO_HILITE;

                fPromptPad = false;
                insertLine(line, line.length, pos);
            }
            try {
                sMatlab.showTabCompletions();
            } catch (Exception e) {
                e.printStackTrace();
            }

            synchronized (MatlabCommandWidget.this) {
                fHilitingType = hilite;
            }

            setWaitingForResponse(false);
        }
    }

    private class TabFindHandler implements Runnable {

        String fCompletionString;

        public TabFindHandler(String newCompletionString) {
            super();
            fCompletionString = newCompletionString;
        }

        /**
         * The caret end is read when the handler runs, not when Tab was pressed. The returned
         * completion is inserted there as is. An empty result or an engine error beeps and arms
         * list mode for the next Tab.
         */
        public void run() {
            int pos = getView().getSelEnd();

            String completion;
            try {
                completion = sMatlab.findTabCompletion(fCompletionString);
            } catch (Exception e) {
                completion = new String("");
                e.printStackTrace();
            }

            if (completion.length() > 0) {
                getModel().insert(pos, completion);
            } else {
                getView().beep();
                fFirstTab = false;
            }

            setWaitingForResponse(false);
        }
    }

    /**
     * With an empty selection at the prompt boundary, Left only beeps, so the caret cannot move
     * onto the prompt. With a selection, the view's normal left movement applies.
     */
    private void doLeft() {
        Range sel = getView().getSel();
        if ((sel.isEmpty()) && (sel.getMin() == fPromptPos)) {
            getView().borderBeep();
        }
        else {
            getView().charLeft();
        }
    }

    /**
     * Extends the selection back to the prompt while keeping its anchor. It does nothing when the
     * selection already starts at or before the prompt.
     */
    private void doShiftHome() {
        Range sel = getView().getSel();
        if (sel.getMin() > fPromptPos) {
            getView().setSel(sel.getStart(), fPromptPos);
        }
    }

    private void doShiftEnd() {
        Range sel = getView().getSel();
        if (sel.getMax() < getModel().length()) {
            getView().setSel(sel.getStart(), getModel().length());
        }
    }

    /**
     * Decides whether a key belongs to a paused engine. Pass-through forces the pause on, and a
     * pending pass-through switch-off clears it once. In prompt mode 4, 5 or 6, or when paused,
     * the key is posted to the engine and consumed. Outside pass-through the pause then ends, so
     * only one key is forwarded. Returns true when forwarded.
     */
    private boolean endPause(KeyEvent me) {
        boolean consume = false;

        if (PassingThrough()) {
            fPaused = true;
        }
        if (WasPassingThrough()) {
            fPaused = false;
        }

        if (fPromptMode == 6) {
            fPaused = true;
        }

        if (fPaused || fPromptMode == 5 || fPromptMode == 4) {
            MWMessage msg = new MWMessage(POST_KEY);
            msg.addInteger("arguments", me.getKeyChar());
            MatlabLooper.interruptMatlab(msg);
            me.consume();
            if (!PassingThrough()) {
                fPaused = false;
            }
            consume = true;
        }

        return consume;
    }

    /**
     * A selection before the prompt is evaluated. A bare caret before the prompt, or anything at
     * or after it, submits the current input.
     */
    private void doEnterKey() {
        Range sel = getView().getSel();

        if (sel.getMin() < fPromptPos) {
            // A selection before the prompt is evaluated as a command;
            // otherwise Enter just sends the current input.
            if (!sel.isEmpty()) {
                doEnter();
            } else {
                sendCommand();
            }
        } else {
            sendCommand();
        }

        fHistoryMatch = -1;
    }

    private static class TextViewEventHandler extends MWTextViewAdapter {
        private MatlabCommandWidget outer;

        public void selectionChanged(MWTextViewEvent e) {
            outer.enableSelectionDependentCommands();
        }

        TextViewEventHandler(MatlabCommandWidget newOuter) {
            super();
            outer = newOuter;
        }
    }

    private static class KeyEventHandler extends KeyAdapter {
        private MatlabCommandWidget outer;

        /**
         * Order matters: Tab tracking first, then paused forwarding (skipped for Ctrl-C and during
         * pass-through), then waiting-state handling, which returns for every key except Ctrl-C,
         * and only then editing keys by modifier set. Command enablement is refreshed at the end.
         */
        public void keyPressed(KeyEvent me) {
            int modifiers = me.getModifiers();
            int keyCode = me.getKeyCode();

            // Ctrl-C is let through even while paused or waiting for a response.
            boolean isCtrlC = (keyCode == KeyEvent.VK_C && modifiers == KeyEvent.CTRL_MASK);

            if (keyCode != KeyEvent.VK_TAB || modifiers != 0) {
                outer.fFirstTab = true;
            }

            if (!isCtrlC) {
                if (!outer.PassingThrough() && outer.endPause(me)) {
                    return;
                }
            }

            if (outer.isWaitingForResponse()) {
// handle passthru.
                if (outer.PassingThrough()) {
// Remember where the first spot after the prompt

                    if (fPassThruPromptPos == -1) {
                        fPassThruPromptPos = outer.fPromptPos;
                    }

                    if (keyCode == KeyEvent.VK_ENTER) {
// Last row/col should be real prompt.
                        outer.fPromptPos = outer.getModel().length();
                        fPassThruPromptPos = -1;
                    }

                    if (keyCode == KeyEvent.VK_BACK_SPACE) {
// Move the prompt back so the user may delete typed input.
                        if (fPassThruPromptPos < outer.fPromptPos) {
// Make sure they can't backspace over the passthrough prompt.
                            outer.fPromptPos--;
                        }
                        outer.doBackspace();
                        outer.endPause(me);
                    }

                    if (isCtrlC) {
                        outer.endPause(me);
                        return;
                    }

                }

                // While waiting, Enter is forwarded when paused, and otherwise buffered so the
                // next command is sent after the reply.
                if (keyCode == KeyEvent.VK_ENTER) {
                    if (!outer.endPause(me)) {
                        outer.bufferKey(me);
                    }
                }

                if (!isCtrlC) {
                    return;
                }
            }

            if (modifiers == 0) {
                switch (keyCode) {
                case KeyEvent.VK_ENTER:
                    outer.doEnterKey();
                    break;

                case KeyEvent.VK_TAB:
                    if (outer.doTabCompletion()) {
                        me.consume();
                    }
                    break;

                case KeyEvent.VK_UP:
                    outer.doHistory(KeyEvent.VK_UP);
                    break;

                case KeyEvent.VK_DOWN:
                    outer.doHistory(KeyEvent.VK_DOWN);
                    break;

                case KeyEvent.VK_BACK_SPACE:
                    outer.doBackspace();
                    outer.fHistoryMatch = -1;
                    break;

                case KeyEvent.VK_DELETE:
                    outer.doDelete();
                    outer.fHistoryMatch = -1;
                    break;

                case KeyEvent.VK_ESCAPE:
                    outer.doCtlU();
                    outer.fHistoryMatch = -1;
                    break;

                case KeyEvent.VK_LEFT:
                    outer.doLeft();
                    break;

                case KeyEvent.VK_HOME:
                    outer.getView().setSel(outer.fPromptPos);
                    break;

                case KeyEvent.VK_END:
                    outer.getView().setSel(outer.getModel().length());
                    break;

                // Key code 226 acts as Enter only when the os.name system property is exactly
                // "Irix".
                case 226:
                    if (System.getProperty("os.name").equals("Irix")) {
                        outer.doEnterKey();
                    }
                    break;

                default:
                    break;
                }
            } else if (modifiers == KeyEvent.SHIFT_MASK) {
                switch (keyCode) {
                case KeyEvent.VK_HOME:
                    outer.doShiftHome();
                    break;

                case KeyEvent.VK_END:
                    outer.doShiftEnd();
                    break;

                case KeyEvent.VK_BACK_SPACE:
                    outer.doBackspace();
                    outer.fHistoryMatch = -1;
                    me.consume();
                    break;

                default:
                    break;
                }
            } else if (modifiers == KeyEvent.CTRL_MASK) {
                switch (keyCode) {
                case KeyEvent.VK_ENTER: {
                    // Open the file named in an error message before the prompt.
                    Range sel = outer.getView().getSel();
                    // Ctrl-Enter with a bare caret in the output area tries to open the file named
                    // by an error message there.
                    if (sel.getMin() < outer.fPromptPos && sel.isEmpty()) {
                        outer.doMFileError();
                    }
                    break;
                }

                case KeyEvent.VK_A:
                    outer.getView().setSel(outer.fPromptPos);
                    break;

                case KeyEvent.VK_B:
                    outer.getView().charLeft();
                    break;

                case KeyEvent.VK_C:
                    if (sMatlab != null) {
                        sMatlab.interrupt();
                    }
                    break;

                case KeyEvent.VK_D:
                    outer.doDelete();
                    outer.fHistoryMatch = -1;
                    break;

                case KeyEvent.VK_E:
                    outer.getView().setSel(outer.getModel().length());
                    break;

                case KeyEvent.VK_F:
                    outer.getView().charRight();
                    break;

                case KeyEvent.VK_H:
                    outer.doBackspace();
                    outer.fHistoryMatch = -1;
                    break;

                case KeyEvent.VK_J:
                    outer.doEnterKey();
                    break;

                case KeyEvent.VK_K:
                    outer.doKill();
                    outer.fHistoryMatch = -1;
                    break;

                case KeyEvent.VK_L:
                    outer.getView().wordLeft();
                    break;

                case KeyEvent.VK_M:
                    outer.doEnterKey();
                    break;

                case KeyEvent.VK_N:
                    outer.doHistory(KeyEvent.VK_DOWN);
                    break;

                case KeyEvent.VK_P:
                    outer.doHistory(KeyEvent.VK_UP);
                    break;

                case KeyEvent.VK_R:
                    outer.getView().wordRight();
                    break;

                case KeyEvent.VK_U:
                    outer.doCtlU();
                    outer.fHistoryMatch = -1;
                    break;

                case KeyEvent.VK_Y:
                    outer.doPaste();
                    break;

                default:
                    break;
                }
            }

            outer.enableUndoRedo();
            outer.enableSelectionDependentCommands();
        }

        KeyEventHandler(MatlabCommandWidget newOuter) {
            super();
            outer = newOuter;
        }
    }

    /**
     * Runs before normal key handling for Ctrl-C. Ctrl-C is consumed when Copy is disabled. A
     * plain 'C' key whose character has no numeric value, such as a control character, is
     * rewritten as Ctrl-c. An ordinary letter 'c' has numeric value 12 and is left alone.
     */
    private static class KeyEventFilter extends KeyAdapter {
        private MatlabCommandWidget outer;

// Ctrl-C is swallowed unless Copy is enabled, so it can be used as an interrupt.

        public void keyPressed(KeyEvent me) {
            int modifiers = me.getModifiers();
            int keyCode = me.getKeyCode();

            if (keyCode == KeyEvent.VK_C) {
                if (modifiers == KeyEvent.CTRL_MASK) {
                    if (!outer.fCenter.getCommandEnabled(910)) {
                        me.consume();
                        return;
                    }
                } else if (modifiers == 0) {
                    if (Character.getNumericValue(me.getKeyChar()) == -1) {
                        me.setModifiers(KeyEvent.CTRL_MASK);
                        me.setKeyChar('c');
                        if (!outer.fCenter.getCommandEnabled(910)) {
                            me.consume();
                            return;
                        }
                    }
                }
            } else if (keyCode == KeyEvent.VK_CANCEL) {
// On Windows Ctrl-C may arrive as VK_CANCEL.
                if (PlatformInfo.isWindows()) {
                    if (modifiers == KeyEvent.CTRL_MASK ||
                            (modifiers == 0 && Character.getNumericValue(me.getKeyChar()) == -1)) {
                        if (!outer.fCenter.getCommandEnabled(910)) {
                            me.setKeyChar('c');
                            me.setKeyCode(KeyEvent.VK_C);
                            me.setModifiers(KeyEvent.CTRL_MASK);
                            me.consume();
                        }
                    }
                }
            }
        }

        KeyEventFilter(MatlabCommandWidget newOuter) {
            super();
            outer = newOuter;
        }
    }

    /**
     * Adds itself to sCmdLooper when constructed, so it may only be created when the looper
     * exists. The constructor creates it only when sMatlab is set. Messages of family 5 reach the
     * observer with handle 0.
     */
    private static class InterestHandler extends MWHandler {
        private MatlabCommandWidget outer;
        private CompletionObserver fObserver;

        InterestHandler(MatlabCommandWidget newOuter, CompletionObserver observer) {
            super();
            outer = newOuter;
            fObserver = observer;
            sCmdLooper.addHandler(this);
        }

        protected void messageReceived(MWMessage msg) {
            Integer i = (Integer)msg.findData("familyid", Integer.class);
            if (i != null && i.intValue() == 5) {
                fObserver.completed(0, msg);
            }
        }

    }

    /**
     * Assigned only in startMatlabLooper, from the static block above. Giving this field an
     * initializer would run after that block and discard the looper.
     */
    private static MWLooper sCmdLooper;

    /**
     * Switching pass-through off arms fWasPassingThru, so the next endPause clears the pause once,
     * and it also forgets the input mark. Switching it on disarms that flag.
     */
    public static void setPassThrough(boolean onOff) {
        fPassThru = onOff;
        fWasPassingThru = !onOff;
        if (!onOff) {
            fPassThruPromptPos = -1;
        }
    }

    private boolean PassingThrough() {
        return fPassThru;
    }

    /**
     * Read-and-clear: only the first call after pass-through is switched off returns true.
     */
    private boolean WasPassingThrough() {
        boolean retval = fWasPassingThru;
        fWasPassingThru = false;
        return retval;
    }

// EXPOSED DRAG AND DROP METHODS
    public void trackDrag(DragMessage d) {
    }

    /**
     * Accepts single or multiple string drops. The drop outline is reported as the widget's size
     * at origin (1, 1), shrunk by 3 in each dimension.
     */
    public boolean willReceiveDrag(Transferable tr, MouseEvent me, Rectangle where) {
        if (tr.isDataFlavorSupported(DragItem.STRING_FLAVOR) || tr.isDataFlavorSupported(DragItem.STRINGS_FLAVOR)) {
            Rectangle bounds = getBounds();
            bounds.y = 1;
            bounds.x = 1;
            bounds.width -= 3;
            bounds.height -= 3;
            where.setBounds(bounds);
            return true;
        }
        else
            return false;
    }

    /**
     * The drop is one undoable "Drop" step and goes to the end if aimed before the prompt.
     * Multiple strings are joined with newlines between items that lack one. Like paste, the text
     * is submitted only when it ends with a line end.
     */
    public void receiveDrop(Transferable tr) {
        String cmds;
        getModel().startCommand("Drop");
        try {
            if (getView().getSel().getMin() < fPromptPos) {
                getView().setSel(getModel().length());
            }

            if (!tr.isDataFlavorSupported(DragItem.STRING_FLAVOR)) {
                StringBuffer sb = new StringBuffer();
                String items[] = (String[])tr.getTransferData(DragItem.STRINGS_FLAVOR);
                for (int i = 0; i < items.length; i++) {
                    String item = items[i];
                    sb.append(item);

// Add newline if the item's don't contain them...
                    if (i < items.length - 1 && !item.endsWith("\n") && !item.endsWith("\r")) {
                        sb.append("\n");
                    }
                }

                cmds = sb.toString();

            }
            else {
                cmds = (String)tr.getTransferData(DragItem.STRING_FLAVOR);
            }

            cmds = stripPrompts(cmds);
            getModel().replace(getView().getSel(), cmds);
            if (cmds.endsWith("\n") || cmds.endsWith("\r")) {
                sendCommand();
            }

        } catch (Exception e) {
            // Drops that cannot be read are ignored.
        } finally {
            getModel().endCommand();
        }
        enableUndoRedo();
        enableSelectionDependentCommands();
    }

// END OF EXPOSED DRAG AND DROP METHODS

// START OF MWCommandTarget methods
    public MWCommandCenter getCommandCenter() {
        return fCenter;
    }

    /**
     * Ignores commands that are currently disabled. Cut and Delete re-check that the selection
     * starts at or after the prompt. Enablement is refreshed after every executed command.
     */
    public void doCommand(int commandID) {
        if (fCenter.getCommandEnabled(commandID)) {
            switch (commandID) {
            case 123: // "Help on Selection"
                helpOnSelection();
                break;

            case 132: // "Open Selection"
                openSelection();
                break;

            case 550:
                // Command Window Menu Item
                doPrint(null);
                break;

            case 560: // "Print Selection"
                doPrint(getView().getSel());
                break;

            case 800: // "Undo"
                getView().undo();
                break;

            case 810: // "Redo"
                getView().redo();
                break;

            case 900: // "Cut"
                if (getView().getSelMin() >= fPromptPos) {
                    getView().cut();
                }
                break;

            case 910: // "Copy"
                getView().copy();
                break;

            case 920: // "Paste"
                doPaste();
                break;

            case 1000: // "Delete"
                if (getView().getSelMin() >= fPromptPos) {
                    getModel().delete(getView().getSel());
                }
                break;

            case 1001: // "Clear Command Window"
                doClc();
                break;

            case 1060: // "Select All"
                selectAll();
                break;

            case 1101: // "Find.."
                doFind();
                break;

            case 1102: // "Find Again"
                doFindAgain();
                break;

            case 1103: // "Find Sel"
                doFindSel();
                break;

            case 1104: // "Find again &back"
                doFindAgainBack();
                break;

            case 1105: // "Find sel bac&k"
                doFindSelBack();
                break;

            case 1502: // "Evaluate Selection"
                doEnter();
                break;

            default:
                break;
            }
            enableUndoRedo();
            enableSelectionDependentCommands();
        }
    }

// END OF MWCommandTarget methods
    private String doubleTheSingleQuotes(String str) {
        StringBuffer editFile = new StringBuffer(str);
        for (int i = 0; i < editFile.length(); i++) {
            if (editFile.charAt(i) == '\'') {
                editFile.insert(i++, "'");
            }
        }
        return editFile.toString();
    }

    /**
     * The selection is passed to edit('...') through evalConsoleOutput after its quotes are
     * doubled, so a selection containing a quote does not end the literal early.
     */
    private void openSelection() {
        if (sMatlab == null) {
            return;
        }
        String editFile = getSelText();
        sMatlab.evalConsoleOutput(new StringBuffer("edit('").append(doubleTheSingleQuotes(editFile)).append("');").toString());
    }

    private void helpOnSelection() {
        if (sMatlab == null) {
            return;
        }
        String helpTopic = getSelText();
        sMatlab.evalConsoleOutput(new StringBuffer("doc('").append(doubleTheSingleQuotes(helpTopic)).append("');").toString());
    }

    /**
     * A negative result from selectionPosFromPoint is negated to give the caret position. The
     * popup is offset by the gutter width to line up with the click.
     */
    private void doContextMenu(MouseEvent me) {
        MWTextView tview = getView();

        Point pnt = me.getPoint();
        int pos = tview.selectionPosFromPoint(pnt);
        if (pos < 0) {
// Move the caret to the clicked position and repaint.
            tview.setSel(-pos);
            Graphics gc = tview.getGraphics();
            if (gc != null) {
                tview.paint(gc);
                gc.dispose();
            }
        }

        fContextMenu.show(tview, pnt.x + tview.getGutterWidth(), pnt.y);
    }

    /**
     * Menu items are registered as command sources, so their enabled state follows the same
     * setCommandEnabled calls as the menubar.
     */
    private void createContextMenu() {
        fContextMenu = new MWMenu(getShortName());
        MWMenuItem mi;

        mi = new MWMenuItem(sRes.getString("action.EvaluateSelection"));
        fCenter.addCommandSource(mi, 1502);
        fContextMenu.add(mi);

        mi = new MWMenuItem(sRes.getString("action.OpenSelection"));
        fCenter.addCommandSource(mi, 132);
        fContextMenu.add(mi);

        mi = new MWMenuItem(sRes.getString("action.HelponSelection"));
        fCenter.addCommandSource(mi, 123);
        fContextMenu.add(mi);

        fContextMenu.addSeparator();

        mi = new MWMenuItem(sRes.getString("action.Cut"));
        fCenter.addCommandSource(mi, 900);
        fContextMenu.add(mi);

        mi = new MWMenuItem(sRes.getString("action.Copy"));
        fCenter.addCommandSource(mi, 910);
        fContextMenu.add(mi);

        mi = new MWMenuItem(sRes.getString("action.Paste"));
        fCenter.addCommandSource(mi, 920);
        fContextMenu.add(mi);

        fContextMenu.attachTo(this);
    }

    /**
     * The current selection, when non-empty, seeds the dialog. Text and options are read back from
     * the dialog right after it is constructed. An empty result disables Find Again and Find Again
     * Back.
     */
    private void doFind() {
        Frame frame = getFrame();

// Initialize to be the selected text always, unless there is no text selected.
        String str = getView().getSelText();
        if (!str.equals("")) {
// Only copy to find variable if there are values to look for.
            fFindString = str;
        }

        MWFindDialog dialog = new MWFindDialog(frame, fFindString, fFindOptions);
        fFindString = dialog.getText();
        fFindOptions = dialog.getOptions();
        if (!fFindString.equals("")) {
            getView().findString(fFindString, fFindOptions, false);
            fCenter.setCommandEnabled(1102, true);
            fCenter.setCommandEnabled(1104, true);
        } else {
            fCenter.setCommandEnabled(1102, false);
            fCenter.setCommandEnabled(1104, false);
        }
    }

    private void doFindAgain() {
        if (fFindString.equals("")) {
            return;
        }

        getView().findString(fFindString, fFindOptions, false);
    }

    private void doFindAgainBack() {
        if (fFindString.equals("")) {
            return;
        }

        // The backward variants pass fFindOptions + 8 and leave the stored options unchanged.
        getView().findString(fFindString, fFindOptions + 8, false);
    }

    /**
     * Searches for the selected text and stores it as the Find Again text. An empty selection
     * disables Find Again and Find Again Back.
     */
    private void doFindSel() {
        fFindString = getView().getSelText();

        if (!fFindString.equals("")) {
            getView().findString(fFindString, fFindOptions, false);
            fCenter.setCommandEnabled(1102, true);
            fCenter.setCommandEnabled(1104, true);
        } else {
            fCenter.setCommandEnabled(1102, false);
            fCenter.setCommandEnabled(1104, false);
        }
    }

    private void doFindSelBack() {
        fFindString = getView().getSelText();

        if (!fFindString.equals("")) {
            getView().findString(fFindString, fFindOptions + 8, false);
            fCenter.setCommandEnabled(1102, true);
            fCenter.setCommandEnabled(1104, true);
        } else {
            fCenter.setCommandEnabled(1102, false);
            fCenter.setCommandEnabled(1104, false);
        }
    }

// PRINTING
    private void doPrint(Range r) {
        Font font;
        if (PlatformInfo.isMacintosh()) {
            font = null;
        } else {
// Print with a slightly smaller font unless it is already small.
            Font defaultFont = getModel().getDefaultFont();
            int size = defaultFont.getSize();
            if (size > 8) {
                size -= 2;
            }
            font = new Font(defaultFont.getName(), defaultFont.getStyle(), size);
        }

        printDocument("MATLAB Command Window", 9, null, r, font);
    }

    /**
     * Repaints after the font change so the text is redrawn in the new font.
     */
    public void setFont(Font font) {
        super.setFont(font);
        repaint();
    }

    public void finalize() {
    }

//  Testing support.
    public static void main(String args[]) {
        MWFrame frame = new MWFrame("Testing MATLAB Command Window");
        frame.setSize(500, 300);

        MatlabCommandWidget tcw = new MatlabCommandWidget();
        frame.add(tcw, "Center");

// Make sure the Window goes away properly.
        frame.addWindowListener(new MWWindowActivater(tcw));

// Optionally the window can be resized. You can limit the size it can be resized to.
        frame.addComponentListener(new MWWindowResizer(300, 120));

        frame.show();
    }

    private void setCommandWindowFont() {
        Font font = CmdWinPrefsColorPanel.getCommandWindowFont();
        setFont(font);
    }

    /**
     * The default tab width is 4, or 8 on Unix, and the preference overrides it. The same width is
     * applied to indentation and to tab display in the model.
     */
    private void setCommandWindowTabSize() {
        int size = 4;
        if (PlatformInfo.isUnix()) {
            size = 8;
        }

        size = Prefs.getIntegerPref("CommandWindowSpacesPerTab", size);
        setSpacesPerIndent(size);
        getModel().setSpacesPerTab(size);
    }

    private void setHighlightColors() {
         setHighlightStyles("M-code", GeneralPrefsColorPanel.getSyntaxHighlightingStyles());
    }

    /**
     * Re-renders all text with the first style in every style slot, making earlier output plain.
     * It then restores the real styles and re-highlights lines that begin with ">>". It calls the
     * superclass highlighter, so the prompt clamp in doHighlighting does not apply. Lines
     * beginning with "K>>" or "EDU>>" are not re-highlighted.
     */
    private void highlightPreviousText() {
        MWStyle syntaxStyles[] = GeneralPrefsColorPanel.getSyntaxHighlightingStyles();
        MWStyle defaultStyles[] = new MWStyle[syntaxStyles.length];

        for (int i = 0; i < syntaxStyles.length; i++) {
            defaultStyles[i] = syntaxStyles[0];
        }

        setHighlightStyles("M-code", defaultStyles);
        super.doHighlighting(0, getModel().getNumLines()-1);
        setHighlightStyles("M-code", GeneralPrefsColorPanel.getSyntaxHighlightingStyles());

        for (int i = 0; i < getModel().getNumLines(); i++) {
            if (getModel().getLineText(i).startsWith(">>")) {
                super.doHighlighting(i, i);
            }
        }
    }

    public void setActive(boolean onOff) {
        // do nothing
    }

    /**
     * Clearing sCmdWidget makes executeCommand evaluate without echo and isCommandWindowVisible
     * return false.
     */
    public int closeWindow() {
        fFrame.dispose();
        sCmdWidget = null;
        return 0;
    }

// From com.mathworks.ide.desktop.DTApplication
    public String getShortName() {
        // Student installations prefix the title with the localized student label, separated by a
        // space.
        if (sStudent) {
            return sRes.getString("StudentVersion") + " " + sRes.getString("CommandWindow");
        }
        else {
            return sRes.getString("CommandWindow");
        }
    }

    public String getLongName() {
        if (sStudent) {
            return sRes.getString("StudentVersion") + " " + sRes.getString("MATLABCommandWindow");
        }
        else {
            return sRes.getString("MATLABCommandWindow");
        }
    }

    public int desktopSaveAction() {
        return 1;
    }

    /**
     * No window state is saved or restored. Both stream methods leave the streams untouched.
     */
    public void restoreState(DataInputStream stream) {
        ;
    }

    public void saveState(DataOutputStream stream) {
        ;
    }

    public String getSplayConstraint() {
        return "";
    }

    public int getApplicationType() {
        return 1;
    }

    public MWMenuBar mergeMenus(MWMenuBar child) {
        return fMenubar.mergeMenus(child);
    }

    /**
     * Paste is enabled only when the clipboard offers plain strings, and a null flavour list
     * disables it. Only the constructor's non-Unix path and the clipboard monitor call this.
     */
    public void clipboardContentTypeChanged(DataFlavor[] flavors) {
        boolean canPaste = (flavors == null) ? false : java.util.Arrays.asList(flavors).contains(DataFlavor.stringFlavor);
        fCenter.setCommandEnabled(920, canPaste);
    }
}
