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
import com.mathworks.util.QueueEvent;
import com.mathworks.util.Range;
import com.mathworks.util.StringUtils;
import com.mathworks.util.XPasteListener;
import com.mathworks.util.XSelection;

import java.awt.BorderLayout;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.StringSelection;
import java.awt.datatransfer.Transferable;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowListener;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.ResourceBundle;

public class MatlabCommandWidget extends SyntaxTextArea implements MWCommandCenterOwner, MWCommandTarget, MWWindowOwner, DTApplication, MWClipboardListener {

    // Resource Bundle
    private static final ResourceBundle sRes = ResourceBundle.getBundle("com.mathworks.ide.widgets.resources.RES_Widgets");

    // CmdReply "Options"
    private static final int CMD_REPLY = 1;

    private static final int POST_STRING = -12;
    private static final int POST_KEY = -13;


    // Strings
    private static final String DEFAULT_PROMPT_STRING = ">> ";
    private static final String DEBUG_PROMPT_STRING = "K>> ";
    private static final String STUDENT_PROMPT_STRING = "EDU>> ";
    private static final String NO_PROMPT_STRING = "";

    // Syntax Highlighting Options
    private static final int SYNTAX_HILITE = 1;
    private static final int NO_HILITE = 2;
    private static final int ERROR_HILITE = 3;

    // Maximum size for the history buffer
    private static final int MAX_HISTORY_LENGTH = 6000;

    // Sequence that wipes the current line
    private static final byte[] WIPE_LINE;
    private static final int WIPE_LEN = 8;

    private static String fPromptStr = DEFAULT_PROMPT_STRING;
    private int fPromptMode;
    private int fPromptPos;

    private MWCommandCenter fCenter;

    // Text Find variables
    private static String fFindString = "";
    private static int fFindOptions = 0;

    // Context Menu (right-click)
    private MWMenu fContextMenu;

    // History Variables
    private String fHistoryLine = "";
    private int fHistoryMatch = -1;

    private CommandCallback fCommandCallback;
    private PauseCallback fPauseCallback;

    private int fHilitingType;

    private int fParkCnt;
    private int fPauseCallbackPending;
    private boolean fPaused;
    private boolean fWaitingForResponse;
    private boolean fInputMode;
    private boolean fPromptPad;

    private boolean fFirstTab; /*true if this is first tab for this completion*/

    private boolean fFirstPaint = true;

    private boolean fConsoleMode;
    private int fConsoleWidth = Integer.MAX_VALUE;
    private int fPixelWidth = Integer.MAX_VALUE;

    private String fCmdLineStr;

    private static Matlab sMatlab;
    private static boolean sStudent;

    private static MatlabCommandWidget sCmdWidget;

    // Looper
    private static MWLooper sCmdLooper;

    private static void startMatlabLooper()
    {
        if (sMatlab == null && Matlab.isMatlabAvailable())
        {
            sCmdLooper = new MWLooper("MatlabCommandWidget");
            sMatlab = new Matlab(sCmdLooper);
            sStudent = Matlab.isStudentVersion();
        }
    }

    static
    {
        // start looping
        startMatlabLooper();
        WIPE_LINE = "\b\b\b\b\b\b\b\b        \b\b\b\b\b\b\b\b".getBytes();
    }

    private int fMaxTextSize = 32767;
    private int fDiscardTextSize = 8192;


    // KeyBuffer Variables
    private static boolean fPassThru;
    private static boolean fWasPassingThru;
    private static int fPassThruPromptPos = -1;

    private CharBuffer fKeyBuffer;  // Buffer for type ahead.
    private int fKeyBufferIndex;

    private KeyEventHandler fKeyHandler;
    private KeyEvent fKeyEvent;

    private MWMessage fReplyMsg;
    private LeesCharBuffer fCharBuffer;

    private MWStyle fErrorStyle;
    private MWStyle fErrorLinkStyle;

    private CommandWindowMenubar fMenubar;
    private MWFrameProxy fFrame;

    private CmdWinPasteListener fPasteListener;

    private final String ERROR_IN_STRING = sRes.getString("msg.Errorin");
    private final String ERROR_USING_STRING = sRes.getString("msg.Errorusing");
    private final String ERROR_FILE_STRING = sRes.getString("msg.ErrorFile");
    private final String ERROR_FILE_LINE_STRING = sRes.getString("msg.Line");
    private final String ERROR_FILE_COLUMN_STRING = sRes.getString("msg.Column");
    private final String SYNTAX_ERROR_STRING = sRes.getString("msg.Syntaxerrorin");
    private final String ON_LINE_STRING = sRes.getString("msg.Online");


    // Constructor - with a Command Center
    public MatlabCommandWidget(MWCommandCenter commandCenter)
    {
        super(true);
        if (Matlab.isRuntimeVersion())
        {
            sCmdLooper = null;
            sMatlab = null;
            throw new IllegalStateException("Cannot create a MATLAB Command Window.");
        }

        setFileType("M-code");
        setAutoIndentEnabled(false);
        setSmartIndentEnabled(false);

        getModel().getCharBuffer().setGrowthFactor(1024);
        getView().setGutterWidth(2);

        fCenter = new MWCommandCenter(this);

        if (sStudent)
        {
            fFrame = new MWFrameProxy(this, getLongName());
        }
        else
        {
            fFrame = new MWFrameProxy(this, getShortName());
        }

        fMenubar = new CommandWindowMenubar(fFrame, fCenter);
        MWMenuBar menubar = fMenubar.getMenubar();

        fFrame.setMenuBar(menubar);
        fFrame.add(this);

        fCommandCallback = new CommandCallback(CMD_REPLY);
        fPauseCallback = new PauseCallback();

        if (sMatlab != null)
        {
            MWMessage msg = new MWMessage(-8);
            msg.addInteger("familyid", 5);
            msg.addInteger("eventid", 0);
            msg.addInteger("flags", 2);
            MatlabLooper.postMatlabMessage(msg, new InterestHandler(fCommandCallback));
        }

        fCenter.addCommand(900, true, KeyEvent.VK_X);
        fCenter.addCommand(910, true, KeyEvent.VK_C);
        fCenter.addCommand(920, true, KeyEvent.VK_V);
        fCenter.addCommand(1000, true, KeyEvent.VK_CLEAR);

        // Override the insert char, paste, copy and cut commands of the view
        getView().overrideCommand(31, new InsertChar());
        getView().overrideCommand(34, new Paste());
        getView().overrideCommand(33, new Copy());
        getView().overrideCommand(32, new Cut());

        // Add a key filter so keys can be managed
        fKeyHandler = new KeyEventHandler(this);
        getView().addKeyFilter(fKeyHandler);


        // Used to post a return in the text
        fKeyEvent = new KeyEvent(this, KeyEvent.KEY_PRESSED, 0, 0, KeyEvent.VK_ENTER, '\n');

        getView().addTextViewListener(new TextViewEventHandler(this));
        getView().addMouseListener(new ContextListener(this));

        getView().setCtrlCKeyHandler(new KeyEventFilter(this));
        getView().addKeyListener(new PostKeyHandler(this));

        setCommandWindowFont();
        setCommandWindowTabSize();

        setSyntaxHighlightingEnabled(CmdWinPrefsColorPanel.isSyntaxHighlightingEnabled());
        setHighlightColors();


        setBackground(CmdWinPrefsColorPanel.getBackgroundStyle().getColor());
        setTextStyle(CmdWinPrefsColorPanel.getTextStyle());

        setCommandSessionSize(Prefs.getIntegerPref("CommandWindowSessionSize", 0));
        setDelimiterMatchingOptions(Prefs.getIntegerPref("CommandWindowDelimiterOptions", 1));

        setConsoleMode(Prefs.getBooleanPref("CommandWindowWrapLines", false));

        PrefsChangeListener prefListener = new PrefsChangeListener();
        String[] keys = new String[] {
             "CommandWindowFont",
             "CommandWindowUseDesktopFont",
             "CommandWindowBackgroundColor",
             "CommandWindowTextColor",
             "CommandWindowSyntaxHighlighting",
             "CommandWindowSpacesPerTab",
             "CommandWindowSessionSize",
             "CommandWindowDelimiterOptions",
             "CommandWindowWrapLines",
             "GeneralFont",
             "Syncolor" };
        for (int i = 0; i < keys.length; i++)
        {
            Prefs.addListener(prefListener, keys[i]);
        }
        fKeyBuffer = new CharBuffer();

        fHilitingType = SYNTAX_HILITE;

        fReplyMsg = new MWMessage(-2);

        fCharBuffer = new LeesCharBuffer(4096, 4096);
        fReplyMsg.addObject("result", fCharBuffer);
        createContextMenu();

        // Set initial prompt and last prompt position
        fPromptStr = basePromptString();
        addPrompt(true);
        fPaused = false;

        getModel().startCommand("Nothing");
        getModel().endCommand();

        enableSelectionDependentCommands();
        enableUndoRedo();

        if (!PlatformInfo.isUnix())
        {
            MWClipboardMonitor.addListener(this);
            clipboardContentTypeChanged(MWClipboardMonitor.getFlavors());
        }
        else
        {
            fPasteListener = new CmdWinPasteListener(this);
        }

        sCmdWidget = this;
        addComponentListener(new SizeChangeListener(this));


        // Tell Matlab we support the ExecuteCommand service.
        MLServices.registerExecuteCommand(new ExecuteCommandService());
    }

    // Constructor - Default
    public MatlabCommandWidget()
    {
        this(null);
    }

    // Shows the command in the command window and runs it
    public static void executeCommand(String cmd)
    {
        if (sMatlab == null)
        {
            return;
        }
        if ((cmd == null) || (cmd.length() == 0))
        {
            return;
        }
        if (sCmdWidget != null)
        {
            int prompt;
            int promptLen;
            int numLinesAdded = 0;
            int cnt = 0;

            synchronized (sCmdWidget)
            {
                MWTextView view = sCmdWidget.getView();
                MWTextModel model = sCmdWidget.getModel();

                int selStart = view.getSelStart();
                int selEnd = view.getSelEnd();

                if ((sCmdWidget.fPromptPos != model.length()) ||
                        (sCmdWidget.isWaitingForResponse() == true) || (sCmdWidget.fInputMode) ||
                        (sCmdWidget.fPaused))
                {
                    //position start not at eof, so don't mess with current prompt
                    int oldPromptType = sCmdWidget.fHilitingType;
                    int curModelLength = model.length();
                    cnt = cmd.length();
                    prompt = sCmdWidget.fPromptPos;
                    promptLen = sCmdWidget.fPromptStr.length();

                    sCmdWidget.fHilitingType = NO_HILITE;
                    sCmdWidget.consoleInsertString(prompt - promptLen, sCmdWidget.fPromptStr);
                    sCmdWidget.fHilitingType = SYNTAX_HILITE;
                    sCmdWidget.consoleInsertString(prompt, cmd);
                    sCmdWidget.fPromptPad = false;
                    if (cnt > 0)
                    {
                        // see if this results from CR,LF entered in the input field
                        cnt--;
                        sCmdWidget.fHilitingType = NO_HILITE;
                        // remove the trailing LF (this takes care of CR LF case,
                        // if only LF this skips over nothing to come to the \n
                        if (cmd.charAt(cnt) == '\n' && (cnt - 1) >= 0 && cmd.charAt(cnt - 1) == '\r')
                        {
                            cnt--; // skip the \r as well
                            sCmdWidget.fPromptPos--; // we compensate for prompt position
                            model.delete(prompt + cnt, prompt + cnt + 1);
                        }
                        else if (!cmd.endsWith("\n") && !cmd.endsWith("\r"))
                        {
                            cnt++;
                            // add a carriage return
                            sCmdWidget.fPromptPos++;
                            model.insert(prompt + cnt, '\n');
                        }

                        sCmdWidget.fHilitingType = oldPromptType;
                        cnt++;
                    }

                    numLinesAdded = model.length() - curModelLength;
                    // adjust selection position
                    if (numLinesAdded > 0)
                    {
                        selStart += numLinesAdded;
                        selEnd += numLinesAdded;
                    }

                    view.setSel(selStart, selEnd);
                    CommandHistory.addLine(cmd);
                    sMatlab.evalConsoleOutput(cmd);

                }
                else
                { // append input at end of buffer
                    sCmdWidget.consoleInsertString(model.length(), cmd);
                    sCmdWidget.sendCommand();
                }
            }
        }
        else
        {
            sMatlab.evalConsoleOutput(cmd);
        }
    }

    // Evaluates the command with its output streamed to the command window
    public static void consoleEval(String cmd)
    {
        if (sCmdWidget != null)
        {
            sMatlab.evalStreamOutput(cmd, sCmdWidget.fCommandCallback, sCmdWidget.fReplyMsg);

        }
        else if (sMatlab != null)
        {
            sMatlab.evalConsoleOutput(cmd);
        }
    }

    // Adds the command text to the type ahead buffer
    private static void addCommandText(String cmd)
    {
        synchronized (sCmdWidget)
        {
            // put the command on the type ahead line, as if user was typing it
            for (int i = 0; i < cmd.length(); i++)
            {
                sCmdWidget.fKeyBuffer.insert(sCmdWidget.fKeyBufferIndex++, cmd.charAt(i));
            }
            // run throught keybuffer
            if (!sCmdWidget.isWaitingForResponse())
            {
                sCmdWidget.unbufferKeys();
            }
        }
    }

    private static String basePromptString()
    {
        if (sStudent)
            return STUDENT_PROMPT_STRING;
        else
            return DEFAULT_PROMPT_STRING;
    }


    private String promptString(int promptMode)
    {
        String prompt = NO_PROMPT_STRING;

        switch (promptMode)
        {
        case 0:
        case 7:
            prompt = basePromptString();
            break;
        case 1:
        case 3:
            prompt = DEBUG_PROMPT_STRING;
            break;
        }

        return prompt;
    }

    private synchronized void setWaitingForResponse(boolean state)
    {
        if (state != fWaitingForResponse)
        {
            getView().setCaretEnabled(!state);
        }

        fWaitingForResponse = state;
    }

    private synchronized boolean isWaitingForResponse()
    {
        return fWaitingForResponse;
    }

    private void setConsoleMode(boolean onOff)
    {
       if (onOff == fConsoleMode)
           return;

        fConsoleMode = onOff;

        if (fConsoleMode) {
          doConsoleWrap(0);
          getView().setHScrollStyle(1);
        } else {
            doConsoleWrap(Integer.MAX_VALUE);
          getView().setHScrollStyle(2);
        }
    }

    private void doMonoWrap(int maxLength, int beginLine, int endLine)
    {
        if (maxLength == fConsoleWidth)
           return;

        boolean newSel = true;
        int oldSelStart = 0;
        int oldSelEnd = 0;
        int tempLength = maxLength;
        int line = beginLine;

        if (maxLength < 0)
        {
            newSel = false;
            tempLength = -maxLength;
            oldSelStart = getView().getSelStart();
            oldSelEnd = getView().getSelEnd();
        }


        MWTextModel model = getModel();
        CharBuffer buf = model.getCharBuffer();

        while (line < endLine)
        {
            int lineStart = model.getLineStart(line);
            int lineEnd = model.getLineEndNoEOL(line);

            if ((lineEnd - lineStart) > tempLength)
            {
                endLine++;
                if ((lineStart + tempLength) < fPromptPos)
                   fPromptPos++;

                model.insert(lineStart + tempLength, '\r');
            }
            else
            {
                if (buf.getAt(lineEnd) == '\r')
                {
                    line--;
                    endLine--;
                    if (lineEnd < fPromptPos)
                       fPromptPos--;

                    model.delete(lineEnd, lineEnd + 1);
                }
            }

            line++;
        }

        int lineStart = model.getLineStart(line);
        int lineEnd = model.getLineEndNoEOL(line);
        int lineLength = lineEnd - lineStart;

        while (lineLength > tempLength)
        {
            if ((lineStart + tempLength) < fPromptPos)
               fPromptPos++;

            model.insert(lineStart + tempLength, '\r');
            lineStart += tempLength;
            lineLength -= tempLength;
        }

        if (newSel)
            getView().setSel(model.length());
        else
            getView().setSel(oldSelStart, oldSelEnd);
    }


    private void doProportionalWrap(int maxLength, int beginLine, int endLine)
    {
       if (maxLength == fPixelWidth)
          return;

        boolean newSel = true;
        int oldSelStart = 0;
        int oldSelEnd = 0;

        int tmpCharPos = 0;
        int line = beginLine;

        int tempLength = maxLength;

        if (maxLength < 0)
        {
            newSel = false;
            tempLength = -maxLength;
            oldSelStart = getView().getSelStart();
            oldSelEnd = getView().getSelEnd();
        }

        MWTextModel model = getModel();
        FontMetrics metrics = model.getFontMetrics();
        char[] fCharBuff = model.getRawCharBuf();

        while (line < endLine)
        {
            int lineStart = model.getLineStart(line);
            int lineEnd = model.getLineEndNoEOL(line);
            int lineLength = lineEnd - lineStart;
            int width = metrics.charsWidth(fCharBuff, lineStart, lineLength);
            int charsUpToWidth;

            if (width > tempLength)
            {
                endLine++;
                charsUpToWidth = lineLength * tempLength / width;
                int lengthUpToWidth = metrics.charsWidth(fCharBuff,
                        lineStart, charsUpToWidth);
                tmpCharPos = lineStart;
                if (lengthUpToWidth < tempLength)
                {
                    tmpCharPos += charsUpToWidth; // need to determine the appropriate
                    // lengthUpToWidth value...
                    while ((lengthUpToWidth < tempLength) &&
                            (tmpCharPos < lineEnd))
                    {
                        lengthUpToWidth += metrics
                                .charWidth(fCharBuff[tmpCharPos++]);
                    }

                    tmpCharPos -= 2; // a CR will get added
                }
                else
                {
                    // lengthUpToWidth >= tempLength
                    tmpCharPos += (charsUpToWidth - 1);
                    while ((lengthUpToWidth > tempLength) &&
                            (tmpCharPos >= lineStart))
                    {
                        lengthUpToWidth -= metrics
                                .charWidth(fCharBuff[tmpCharPos--]);
                    }

                    tmpCharPos += 1; // need to adjust for extra --
                }

                if (tmpCharPos < fPromptPos)
                   fPromptPos++;

                model.insert(tmpCharPos, '\r');
                fCharBuff = model.getRawCharBuf();
            }
            else
            {
                if (fCharBuff[lineEnd] == '\r')
                { // getAt(lineEnd) == '\r'
                    line--;
                    endLine--;
                    if (lineEnd < fPromptPos)
                       fPromptPos--;

                    model.delete(lineEnd, lineEnd + 1);
                }
            }

            line++;
        }

        int lineStart = model.getLineStart(line);
        int lineEnd = model.getLineEndNoEOL(line);
        int lineLength = lineEnd - lineStart;
        int width = metrics.charsWidth(fCharBuff, lineStart, lineLength);

        while (width > tempLength)
        {
            int charsUpToWidth = lineLength * tempLength / width;
            int lengthUpToWidth = metrics.charsWidth(fCharBuff,
                    lineStart, charsUpToWidth);
            tmpCharPos = lineStart;
            if (lengthUpToWidth < tempLength)
            {
                tmpCharPos += charsUpToWidth; // need to determine the appropriate
                // lengthUpToWidth value...
                while ((lengthUpToWidth < tempLength) &&
                        (tmpCharPos < lineEnd))
                {
                    lengthUpToWidth += metrics
                            .charWidth(fCharBuff[tmpCharPos++]);
                }

                tmpCharPos--; // make it inclusive
            }
            else
            { // lengthUpToWidth >= tempLength
                tmpCharPos += (charsUpToWidth - 1);
                while ((lengthUpToWidth > tempLength) &&
                        (tmpCharPos >= 0))
                {
                    lengthUpToWidth -= metrics
                            .charWidth(fCharBuff[tmpCharPos--]);
                }

                tmpCharPos += 1; // inclusive requires adjust about
            }

            lineStart = tmpCharPos;
            lineLength = lineEnd - lineStart;
            if (lineStart < fPromptPos)
               fPromptPos++;

            // insert CR to pad the end of this line...
            model.insert(lineStart, '\r');
            lineStart++;

            fCharBuff = model.getRawCharBuf();
            width = metrics.charsWidth(fCharBuff, lineStart, lineLength);
        }

        if (newSel)
            getView().setSel(model.length());
        else
            getView().setSel(oldSelStart, oldSelEnd);
    }

    private void doConsoleWrap(int maxLength)
    {
       int newPixelWidth = fPixelWidth;

       synchronized (getModel()) {
          int oldHilitingType = fHilitingType;
          fHilitingType = NO_HILITE;

          try {
             MWTextModel model = getModel();
             model.suspendTextEventNotification();
             getView().beginDeferUpdates();


             if (maxLength <= 0) // use the width of the text canvas

                maxLength = getView().getTextCanvasSize().width;

             newPixelWidth = maxLength-1;
             // Guard against zero or negative font widths and insure that the
             // minimum
             // pixel width of the screen is 4 characters.
             if (newPixelWidth < model.getFontWidth())
                 newPixelWidth = model.getFontWidth() * 4;

             maxLength = maxLength / getModel().getFontWidth();

             // Ensure that the console width is at least 4 columns.
             if (maxLength <= 0)
                 maxLength = 4;


             int lineCount = model.getNumLines();

             if (model.isFontMonospaced())
                 doMonoWrap(maxLength, 0, lineCount - 1);
             else
                 doProportionalWrap(newPixelWidth, 0, lineCount - 1);
          }
          finally
          {
             fConsoleWidth = maxLength;
             fPixelWidth = newPixelWidth;
             fHilitingType = oldHilitingType;

             getView().endDeferUpdates();
             getModel().resumeTextEventNotification();
          }
       }
    }

    private void rewrapCmdLine()
    {
        if (getView().getSelMin() == getModel().length())
            return;

        if (getModel().isFontMonospaced())
        {
            doMonoWrap(-fConsoleWidth,
                       getModel().lineFromPos(getView().getSelMin()),
                       getModel().getNumLines() - 1);
        }
        else
        {
            doProportionalWrap(-fPixelWidth,
                               getModel().lineFromPos(getView().getSelMin()),
                               getModel().getNumLines() - 1);
        }
    }

    private void monoInsert(int pos, String str, int lineStart, int lineLength)
    {
        MWTextModel model = getModel();
        int strLen = str.length();

        if ((lineLength + strLen) > fConsoleWidth)
        {
            char[] str_chars = str.toCharArray();
            int offset = 0;

            int fillLen = fConsoleWidth - lineLength;
            if (pos < fPromptPos)
                fPromptPos += fillLen;
            model.insert(pos, str_chars, offset, fillLen);
            offset += fillLen;

            lineStart += fConsoleWidth;
            if (lineStart < fPromptPos)
                fPromptPos++;
            model.insert(lineStart, '\r');
            lineStart++;

            strLen -= fillLen;
            while (strLen > fConsoleWidth)
            {
                if (lineStart < fPromptPos)
                    fPromptPos += fConsoleWidth;
                model.insert(lineStart, str_chars, offset, fConsoleWidth);

                offset += fConsoleWidth;
                lineStart += fConsoleWidth;

                if (lineStart < fPromptPos)
                    fPromptPos++;
                model.insert(lineStart, '\r');
                lineStart++;

                strLen -= fConsoleWidth;
            }

            if (lineStart < fPromptPos)
                fPromptPos += strLen;
            model.insert(lineStart, str_chars, offset, strLen);
        }
        else
        {
            if (pos < fPromptPos)
                fPromptPos += strLen;
            model.insert(pos, str);
        }
    }

    private void proportionalInsert(int pos, String str, int lineStart, int lineLength)
    {
        MWTextModel model = getModel();

        int tmpCharPos = 0;
        int strLen = str.length();
        int lineLength2 = fPixelWidth;
        FontMetrics metrics = model.getFontMetrics();
        char[] fCharBuff = model.getRawCharBuf();

        int width = metrics.charsWidth(fCharBuff, lineStart, lineLength);
        int strWidth = metrics.stringWidth(str);

        if ((width + strWidth) <= lineLength2)
        {
            if (pos < fPromptPos)
                fPromptPos += strLen;
            model.insert(pos, str);
        }
        else
        {
            char[] str_chars = str.toCharArray();
            int offset = 0;
            int lengthUpToWidth = width;
            int endOfFirstPart = lineLength2 - width;
            int endOfFirstPartPx = width + strWidth - (lineLength2);
            int charsUpToWidth;

            if (endOfFirstPart < endOfFirstPartPx)
            {
                // insert a few characters on the current line
                lengthUpToWidth = width;
                tmpCharPos = 0;
                while ((lengthUpToWidth < lineLength2) &&
                        (tmpCharPos < strLen))
                {
                    lengthUpToWidth += metrics
                            .charWidth(str_chars[tmpCharPos++]);
                }

                charsUpToWidth = tmpCharPos - 2; // leave room for CRLF
            }
            else
            {
                tmpCharPos = strLen - 1;

                lengthUpToWidth = width + strWidth;
                while ((lengthUpToWidth > lineLength2) && (tmpCharPos >= 0))
                {
                    lengthUpToWidth -= metrics
                            .charWidth(str_chars[tmpCharPos--]);
                }

                charsUpToWidth = tmpCharPos - 1; // need to adjust for extra
                // --
            }

            if (pos < fPromptPos)
                fPromptPos += charsUpToWidth;
            model.insert(pos, str_chars, offset, charsUpToWidth);
            offset += charsUpToWidth;

            lineStart += (lineLength + charsUpToWidth);
            if (lineStart < fPromptPos)
                fPromptPos++;

            model.insert(lineStart, '\r');
            lineStart++;

            int remaining = strLen - offset;
            // calculate if the remainder would span more than one line...
            int remainingWidth = metrics.charsWidth(str_chars,
                    offset, remaining);
            while (remainingWidth > lineLength2)
            {
                charsUpToWidth = remaining * lineLength2 / remainingWidth;

                lengthUpToWidth = metrics.charsWidth(str_chars,
                        offset, charsUpToWidth);
                tmpCharPos = offset;
                if (lengthUpToWidth < lineLength2)
                {
                    tmpCharPos += charsUpToWidth; // need to determine the
                    // appropriate
                    // lengthUpToWidth
                    // value...
                    while ((lengthUpToWidth < lineLength2) &&
                            (tmpCharPos < strLen))
                    {
                        lengthUpToWidth += metrics
                                .charWidth(str_chars[tmpCharPos++]);
                    }

                    charsUpToWidth = tmpCharPos - offset - 2;
                }
                else
                { // lengthUpToWidth >= lineLength2
                    tmpCharPos += (charsUpToWidth - 1);
                    while ((lengthUpToWidth > lineLength2) &&
                            (tmpCharPos >= 0))
                    {
                        lengthUpToWidth -= metrics
                                .charWidth(str_chars[tmpCharPos--]);
                    }

                    charsUpToWidth = tmpCharPos - offset + 1; // need to
                    // adjust
                    // for
                    // extra
                }

                if (lineStart < fPromptPos)
                    fPromptPos += charsUpToWidth;

                model.insert(lineStart, str_chars, offset, charsUpToWidth);
                offset += charsUpToWidth;
                lineStart += charsUpToWidth;

                if (lineStart < fPromptPos)
                    fPromptPos++;
                model.insert(lineStart, '\r');
                lineStart++;

                remaining = strLen - offset;
                if (offset < strLen)
                    remainingWidth = metrics.charsWidth(str_chars,
                            offset, remaining);
            }

            if (lineStart < fPromptPos)
                fPromptPos += remaining;
            model.insert(lineStart, str_chars, offset, remaining);
        }
    }

    private void consoleInsertString(int pos, String str)
    {
       if (fConsoleMode) {
            MWTextModel model = getModel();
            int line = model.lineFromPos(pos);
            int lineStart = model.getLineStart(line);
            int lineEnd = model.getLineEndNoEOL(line);
            int lineLength = lineEnd - lineStart;

            if (model.isFontMonospaced())
                monoInsert(pos, str, lineStart, lineLength);
            else
                proportionalInsert(pos, str, lineStart, lineLength);
       } else {
          if (pos < fPromptPos)
             fPromptPos += str.length();

          getModel().insert(pos, str);
       }

       /*DiscardText*/
       enforceTextSize();
    }

    private void consoleInsertChar(int pos, char ch)
    {
        if (fConsoleMode) {
            MWTextModel model = getModel();
            MWTextView view = getView();

            int line = model.lineFromPos(pos);
            int lineStart = model.getLineStart(line);
            int lineEnd = model.getLineEndNoEOL(line);
            int lineLength = lineEnd - lineStart;
            char[] tempStr;

            try {
                model.startCommand("Typing");

                if (model.isFontMonospaced()) {
                    if (lineLength == fConsoleWidth && pos == lineEnd)
                        line = -1;
                } else {
                    char[] fCharBuff = model.getRawCharBuf();
                    if ((model.getFontMetrics().charsWidth(fCharBuff, lineStart, lineLength) +
                            model.getFontMetrics().charWidth(ch)) > fPixelWidth && pos == lineEnd)
                        line = -1;
                }

                view.insertChar(ch);
                if (line == -1) {
                    // add a CR to the end of the line since it overflows
                    int tempSel = view.getSelMin();
                    view.setSel(pos);
                    view.insertChar('\r');

                    // adjust the selection
                    view.setSel(tempSel + 1);
                }

                if (line == -1 || view.getSelMin() < model.getLineStart(model.getNumLines() - 1)) {
                    rewrapCmdLine();
                    tempStr = model.getRawCharBuf();
                    int selMin = view.getSelMin();
                    if (selMin > 0)
                        model.replace(selMin - 1, selMin, tempStr[selMin - 1]);
                }
            } finally {
                model.endCommand();
            }
        } else
            getView().insertChar(ch);
    }

    protected void doHighlighting(int firstLine, int lastLine)
    {
        if (fHilitingType == NO_HILITE)
        {
            return;
        }

        if (fHilitingType == SYNTAX_HILITE)
        {
            int startLine;

            if (fPromptPos > getModel().length())
            {
                startLine = getModel().lineFromPos(getModel().length());
            }
            else
            {
                startLine = getModel().lineFromPos(fPromptPos);
                if (fConsoleMode && fPromptMode != -1)
                   firstLine = startLine;
            }

            if (firstLine < startLine)
               firstLine = startLine;
            if (lastLine < startLine)
                lastLine = startLine;

            int endPos = getModel().getLineEndNoEOL(lastLine);
            int firstPos = getModel().getLineStart(firstLine);

            if (((firstPos < fPromptPos) &&
                    (fPromptPos <= getModel().length())))
            {
                firstPos = fPromptPos;
            }

            super.doHighlightRange(firstPos, endPos);
        }
        else
        {
            if (fHilitingType == ERROR_HILITE)
            {
                int endPos = lastLine;
                errorHilite(firstLine, endPos - 1);
            }
        }
    }

    private void errorHilite(int firstLine, int lastLine)
    {
        if (lastLine < firstLine)
           lastLine = firstLine;

        MWTextModel model = getModel();
        model.deferStyleChangeNotification();

        try {
            int firstCharPos = model.getLineStart(firstLine);
            int lastCharPos = model.getLineEndNoEOL(lastLine);
            if (lastCharPos > (fPromptPos - fPromptStr.length()))
            {
                lastCharPos = fPromptPos - fPromptStr.length();
            }

            MWStyle errorHighlightingStyle = GeneralPrefsColorPanel.getErrorHighlightingStyle();
            if (errorHighlightingStyle != null) {
                model.setStyle(firstCharPos, lastCharPos, errorHighlightingStyle);
            }
            addErrorLinks(errorHighlightingStyle, firstCharPos, lastCharPos);
        } finally {
            model.resumeStyleChangeNotification();
        }
    }

    private void addErrorLinks(MWStyle errorHighlightingStyle, int firstCharPos, int lastCharPos)
    {
        if (fErrorStyle == null || !fErrorStyle.equals(errorHighlightingStyle)) {
            fErrorStyle = errorHighlightingStyle;
            fErrorLinkStyle = new MWStyle(fErrorStyle.getForeground(), fErrorStyle.getBackground(), fErrorStyle.getStyle() | 8 | 1);
        }

        MWTextModel model = getModel();
        int firstLine = model.lineFromPos(firstCharPos);
        int lastLine = model.lineFromPos(lastCharPos);

        for (int i= firstLine;i <= lastLine; ++i) {
            int startPos = model.getLineStart(i);
            int endPos = model.getLineEndNoEOL(i);
            if (endPos > (fPromptPos - fPromptStr.length())) {
                endPos = fPromptPos - fPromptStr.length();
            }

            if (fConsoleMode) {
                // move back to the start of a wrapped line
                int tempLine = i;
                while (startPos > 0 && model.charAt(startPos - 1) == '\r') {
                    i--;
                    startPos = model.getLineStart(i);
                }
                i = tempLine;
            }

            String lineText = model.getText(startPos, endPos);

            if (lineText.startsWith(ERROR_USING_STRING)) {
                model.setStyle(startPos + ERROR_USING_STRING.length(), endPos, fErrorLinkStyle);
            } else if (lineText.startsWith(ERROR_IN_STRING)) {
                model.setStyle(startPos + ERROR_IN_STRING.length(), endPos, fErrorLinkStyle);
            } else if (lineText.startsWith(SYNTAX_ERROR_STRING)) {
                model.setStyle(startPos + SYNTAX_ERROR_STRING.length(), endPos, fErrorLinkStyle);
            }else if (lineText.startsWith(ERROR_FILE_STRING)) {
                model.setStyle(startPos + ERROR_FILE_STRING.length(), endPos, fErrorLinkStyle);
            }

        }

    }

    /*
     * This method overrides the balance pos in the Balance class to make sure
     * that all matching /braces/parentheses, etc. are constrained to the region
     * between the prompt position and the current insertion point.
     *
     */
    public int getMinBalancePos(int firstPos)
    {
        if (getView().getSelMin() >= fPromptPos)
            return fPromptPos;
        else
            return super.getMinBalancePos(firstPos);
    }

    /*
     * This method overrides the balance pos in the Balance class to make sure
     * that all matching /braces/parentheses, etc. are constrained to the region
     * between the prompt position and the current insertion point.
     *
     */
    public int getMaxBalancePos(int lastPos)
    {
        lastPos = super.getMaxBalancePos(lastPos);

        if (getView().getSelMin() < fPromptPos)
        {
            if (lastPos > fPromptPos)
            {
                lastPos = getModel().lineFromPos(fPromptPos);
                if (lastPos > 0)
                    lastPos = getModel().getLineEndNoEOL(lastPos - 1);
            }
        }

        return lastPos;
    }

    private int hasPrompt(String promptstr, boolean promptAtSel)
    {
        int flag = 0;
        int prompt, location;
        int lengthString = promptstr.length();

        prompt = fPromptPos;
        location = (promptAtSel) ? prompt : getModel().length();
        if (lengthString > 0 && (fPromptPos == location || promptAtSel))
        {
            if (location >= lengthString)
            {
                if (getModel()
                        .getText(location - lengthString, location)
                        .equals(promptstr))
                {
                    flag = 1;
                }
            }
        }
        else
            flag = -1;

        return flag;
    }

    private void resetPrompt()
    {
        getModel().insert(getModel().length(), '\n');
        fPromptPos = getModel().length();
        addPrompt(true);

        getModel().clearUndoHistory();
        enableUndoRedo();
    }

    private synchronized void addPrompt(boolean forceNewPrompt)
    {
        int lengthString;
        boolean newPromptFlag;
        int lengthWithPrompt, missing;

        cancelBalance();

        newPromptFlag = false;
        lengthString = getModel().length();

        int flag = hasPrompt(fPromptStr, false);
        if (flag == 1 && fPromptStr.equals(basePromptString()))
        {
            if (hasPrompt(DEBUG_PROMPT_STRING, false) == 1)
            {
                flag = 0;
            }
        }

        try {
            getModel().suspendTextEventNotification();

            if (flag == 1)
            {
                newPromptFlag = true;
            }
            else if (flag == 0)
            {
                if (fPromptStr.equals(DEBUG_PROMPT_STRING))
                {
                    if (hasPrompt(basePromptString(), false) == 1)
                    {
                        lengthWithPrompt = basePromptString().length();
                        missing = fPromptStr.length() - lengthWithPrompt;
                        fPromptPos += missing;
                        getModel().replace(lengthString - lengthWithPrompt,
                                lengthString, fPromptStr);
                        newPromptFlag = true;
                    }
                }
                else
                {
                    if (hasPrompt(DEBUG_PROMPT_STRING, false) == 1)
                    {
                        lengthWithPrompt = DEBUG_PROMPT_STRING.length();
                        missing = fPromptStr.length() - lengthWithPrompt;
                        fPromptPos += missing;
                        getModel().replace(lengthString - lengthWithPrompt,
                                lengthString, fPromptStr);
                        newPromptFlag = true;
                    }
                }
            }
            else
            { //hasPrompt == -1
                if (!forceNewPrompt && fPromptStr.length() == 0)
                {
                    // remove any current prompt, then add new prompt
                    lengthWithPrompt = 0;
                    if (hasPrompt(DEBUG_PROMPT_STRING, false) == 1)
                    {
                        lengthWithPrompt =
                                DEBUG_PROMPT_STRING.length();
                    }
                    else if (hasPrompt(basePromptString(), false) == 1)
                    {
                        lengthWithPrompt = basePromptString().length();
                    }
                    else if (hasPrompt(DEBUG_PROMPT_STRING, true) == 1)
                    {
                        missing = lengthString - fPromptPos;
                        lengthWithPrompt =
                                missing + DEBUG_PROMPT_STRING.length();
                    }
                    else if (hasPrompt(basePromptString(), true) == 1)
                    {
                        missing = lengthString - fPromptPos;
                        lengthWithPrompt =
                                missing + basePromptString().length();
                    }

                    if (lengthWithPrompt > 0)
                    {
                        if (fPromptPos != lengthString)
                        {
                            fCmdLineStr = getModel().getText(fPromptPos, lengthString);
                        }

                        if (fPromptPad)
                        {
                            lengthWithPrompt++;
                            fPromptPad = false;
                        }
                        fPromptPos -= lengthWithPrompt;

                        getModel().replace(lengthString - lengthWithPrompt,
                                lengthString, fPromptStr);
                        newPromptFlag = true;

                        if (fPauseCallbackPending == 0 && !fInputMode)
                        {
                            fPauseCallbackPending++;
                            if (sMatlab != null)
                            {
                                sMatlab.eval("", fPauseCallback);
                            }
                        }
                    }
                    else
                    {
                        if (fPromptPad && (fPromptPos == lengthString) &&
                                (lengthString > 0))
                        { // remove pad
                            fPromptPos--;
                            fPromptPad = false;
                            getModel().delete(fPromptPos, fPromptPos + 1);
                        }
                    }
                }
            }

            if (!newPromptFlag)
            {
                lengthWithPrompt = getModel().length();

                if ((lengthWithPrompt > 0) && (fPromptStr.length() > 0) &&
                        (getModel().getRawCharBuf()[lengthWithPrompt - 1] != '\n'))
                {
                    getModel().insert(lengthWithPrompt++, '\n');
                }
                getModel().insert(lengthWithPrompt, fPromptStr);
            }
        } finally {
            getModel().resumeTextEventNotification();
        }

        fPromptPos = getModel().length();

        if (getView().getSelMin() > fPromptPos)
           getView().setSel(fPromptPos);

        if ((fCmdLineStr != null) && (fPromptStr.length() > 0))
        {
            getModel().insert(fPromptPos, fCmdLineStr);
            fCmdLineStr = null;
        }
    }

    private int doConsoleInsert(char[] buf, int index, int pos)
    {
        int retLen = index;
        int extraChars = 0;
        int countChars = 0;

        MWTextModel model = getModel();
        boolean isMonospaced = model.isFontMonospaced();
        FontMetrics metrics = isMonospaced ? null : model.getFontMetrics();

        int line = model.lineFromPos(pos);
        int lineStart = model.getLineStart(line);
        countChars = pos - lineStart;

        // "\n" is honored as a hard line break; "\r" characters are dropped
        // and the line is wrapped at the console width instead.

        int maxCharsInALine = fConsoleWidth + 1;
        int charRangeLength = 0;
        int line_length = 0;
        int charRangePos = 0;
        int tempLineLength;


        for (index = 0; index < retLen; index++)
        {
            if (buf[index] < ' ') /*control character*/
            {
                if (buf[index] == '\n')
                {
                    countChars = 0;
                    if (!isMonospaced)
                    {
                        if (line_length == 0)
                        {
                            line_length = metrics.charsWidth(buf, charRangeLength,
                                    index - charRangeLength);
                            if (line_length > fPixelWidth)
                            {
                                countChars = Integer.MAX_VALUE;
                                index--;
                            }
                            else
                                line_length = 0;
                        }
                        else
                            line_length = 0;

                        if (line_length == 0)
                            charRangeLength = index + 1;
                    }
                }
                else if (buf[index] == '\r')
                {
                    /* ignore */
                    countChars = index - charRangePos;
                    fPromptPos += countChars;
                    model.insert(pos, buf, charRangePos, countChars);
                    pos += countChars;
                    charRangePos = index + 1;
                    extraChars--;
                }
                else if (buf[index] == '\u0007')
                {
                    retLen--;
                    System.arraycopy(buf, index + 1, buf, index, retLen
                            - index);
                    index--;
                    getView().beep();
                }
                else if (buf[index] == '\b')
                {
                    if (index > charRangePos)
                    {
                        // delete the character
                        System.arraycopy(buf, index + 1, buf, index - 1,
                                retLen - index - 1);

                        retLen -= 2;
                        index -= 2;
                    }
                    else if (pos > 0)
                    {
                        fPromptPos--;
                        model.delete(pos - 1, pos);
                        pos--;
                        charRangePos++;
                        extraChars--;
                        extraChars--;
                    }
                }
            }
            else
                countChars++;

            if (countChars >= maxCharsInALine)
            {
                if (!isMonospaced)
                {
                    if (line_length == 0)
                    {
                        line_length = metrics.charsWidth(buf, charRangeLength,
                                index - charRangeLength + 1);
                    }
                    else
                    {
                        if (countChars != Integer.MAX_VALUE)
                            line_length += metrics.charWidth(buf[index]);
                    }

                    if (line_length > fPixelWidth)
                    {
                        while ((index >= charRangeLength) &&
                                (line_length > fPixelWidth))
                        {
                            line_length -= metrics.charWidth(buf[index--]);
                        }

                        index++;
                        line_length = 0;
                        charRangeLength = index;
                    }
                    else
                        continue;
                }
                countChars = 0;

                tempLineLength = index - charRangePos;
                fPromptPos += tempLineLength;
                model.insert(pos, buf, charRangePos, tempLineLength);
                pos += tempLineLength;
                charRangePos = index;
                fPromptPos++;
                model.insert(pos, '\r');
                extraChars++;
                pos++;
                index--;
            }
        }

        if (index > charRangePos)
        {
            tempLineLength = index - charRangePos;
            fPromptPos += tempLineLength;
            model.insert(pos, buf, charRangePos, tempLineLength);
        }

        return retLen + extraChars;
    }

    private int doNormalInsert(char[] buf, int index, int pos)
    {
        int retLen = 0;
        int idx = index;

        for (int i = 0; i < idx; i++)
        {
            if (buf[i] < ' ') /* contol character, check for control char action */
            {
                if (buf[i] == '\r')
                {
                    buf[i] = '\n';
                    if ((i + 1 < idx) && (buf[i + 1] == '\n'))
                    { /* Microsoft likes CRLF (^M^J) */
                        idx--;
                        System.arraycopy(buf, i + 2, buf, i + 1, idx
                                - i - 1);
                        i--;
                    }
                }
                else if (buf[i] == '\u0007') /* CTRL G(07) */
                {
                    idx--;
                    System.arraycopy(buf, i + 1, buf, i, idx - i);
                    i--;
                    getView().beep();
                }
                else if (buf[i] == '\b') /* CTRL H(08) */
                {
                    if (i > 0)
                    {
                        System.arraycopy(buf, i + 1, buf, i - 1, idx - i - 1);
                        idx -= 2;
                        i -= 2;
                    }
                    else if (pos > 0)
                    {
                        idx--;
                        System.arraycopy(buf, i + 1, buf, i, idx - i);
                        i--;
                        fPromptPos--;
                        getModel().delete(pos - 1, pos);
                        pos--;
                        retLen--;
                    }
                }
            }
        }

        retLen += idx;
        fPromptPos += idx;

        boolean locked = getView().setHScrollLock(true);

        try {
            getModel().insert(pos, buf, idx);
        } finally {
            getView().setHScrollLock(locked);
        }

        return retLen;

    }

    private void insertLine(char[] buf, int index, int pos)
    {
        cancelBalance();

        int selMin = getView().getSelStart();
        int selMax = getView().getSelEnd();
        int idx = index;

        // Compare current input buffer if it equals WIPE_LINE
        int count = WIPE_LINE.length;
        if (idx >= count)
        {
            int i;
            for (i = 0; (i < count) && (WIPE_LINE[i] == buf[i]); i++)
            {
            }

            if (i >= count)
            {
                // Delete the characters behind
                MWTextModel model = getModel();
                fPromptPos -= WIPE_LEN;
                model.startCommand("Delete");
                model.delete(pos - WIPE_LEN, pos);
                model.endCommand();

                fPromptMode = -1;
                selMin -= WIPE_LEN;
                selMax -= WIPE_LEN;

                System.arraycopy(buf, count, buf, 0, idx - count);
                idx -= count;
                pos -= WIPE_LEN;
            }
        }

        if (idx > 0)
        {
            if (fConsoleMode)
            {
                idx = doConsoleInsert(buf, idx, pos);
            }
            else
            {
                idx = doNormalInsert(buf, idx, pos);
            }
        }
        else
        {
            fPromptPos += idx;
        }


        if (pos <= selMin)
           selMin += idx;

        if (pos <= selMax)
            selMax += idx;

        getView().setSel(selMin, selMax);

        if (selMin < fPromptPos)
            getView().scrollPosIntoView(fPromptPos);
    }

    private void insertReplyText(LeesCharBuffer replyText)
    {
        if (replyText.length() > 0)
        {
            int selPos = fPromptPos - fPromptStr.length();
            if (selPos < 0)
            {
                selPos = 0;
            }

            char[] fCharBuff = replyText.getRawBuf();
            int index = replyText.length()-1;

            if (fPromptPad) // remove pad
            {
                if (fCharBuff[index] == '\n')
                { // remove "\n"||"\r\n"
                    index--;
                    if ((index >= 0) && (fCharBuff[index] == '\r'))
                    {
                        index--;
                    }
                    fPromptPad = false;
                }
                else if (fCharBuff[index] == '\r')
                {
                    fPromptPad = false;
                    index--;
                }
                selPos--; // adjust prompt position
            }
            else
            {
                if ((fCharBuff[index] != '\n') &&
                        (fCharBuff[index] != '\r') &&
                        (selPos != getModel().length()))
                {
                    fPromptPad = true;
                    fPromptPos++;
                    // Save the location of current selection
                    int tempSelStart = getView().getSelStart() + 1;
                    int tempSelEnd = getView().getSelEnd() + 1;


                    getModel().insert(selPos, '\n');

                    // Restore selection
                    getView().setSel(tempSelStart, tempSelEnd);
                }
                else if (fCharBuff[index] == '\n')
                {
                    if (((index - 1) >= 0) &&
                            (fCharBuff[index - 1] == '\r'))
                    { // "\r\n"
                        index--;
                        fCharBuff[index] = '\n';
                    }
                }
                else if (fCharBuff[index] == '\r')
                {
                    fCharBuff[index] = '\n';
                }
            }

            index++;
            insertLine(fCharBuff, index, selPos);
        }
    }

    protected void doCommandReply(LeesCharBuffer replyText, int status, boolean fromQueue)
    {
        int requester;

        boolean replyTextAvailable = false;

        if (replyText != null && replyText.getChars() != null)
            replyTextAvailable = true;


        try
        {
            // Set the prompt mode
            synchronized (this)
            {
                requester = Matlab.getInputRequester(status);

                if (requester != 33)
                {
                    if (!fromQueue)
                    {
                        if ((Matlab.getExecutionStatus(status) != 33) &&
                                (Matlab.getCodeBlockStatus(status) == 0))
                        {
                            if (fParkCnt == 0)
                            {
                                fPromptStr = promptString(requester);
                                fPromptMode = requester;
                            }
                            else if ((fPromptMode != 1) && (fPromptMode != 3))
                            {
                                fPromptStr = NO_PROMPT_STRING;
                                fPromptMode = -1;
                            }
                            else
                            {
                                fPromptStr = DEBUG_PROMPT_STRING;
                            }
                        }
                        else if ((Matlab.getExecutionStatus(status) == 33) &&
                                fPromptStr.equals(DEBUG_PROMPT_STRING))
                        {
                            fPromptStr = DEBUG_PROMPT_STRING;
                            fPromptMode = 1;
                        }
                        else
                        {
                            fPromptStr = NO_PROMPT_STRING;
                            fPromptMode = -1;
                        }

                        if ((requester == 4) || (requester == 5))
                        {
                            fPaused = true;
                            fPromptMode = requester;
                        }

                        fInputMode = (requester == 2);
                        MatlabLooper.setMatlabWaitingForCommandInput(fInputMode);

                        if (Matlab.getExecutionStatus(status) == 4)
                        {
                            fPaused = false;
                            if ((fPromptMode != 1) && (fPromptMode != 3))
                            {
                                fPromptMode = 0;
                            }
                            fPromptStr = promptString(fPromptMode);
                            resetPrompt();
                        }
                        else
                        {
                            addPrompt(!fPaused && !fInputMode);
                        }
                    }
                    else
                    {
                        if ((Matlab.getExecutionStatus(status) == 34) ||
                                (Matlab.getExecutionStatus(status) == 35))
                        {
                            if (Matlab.getExecutionStatus(status) == 34)
                            {
                                fParkCnt++;
                            }
                            else
                            {
                                fParkCnt--;
                            }

                            setWaitingForResponse(Matlab.getExecutionStatus(status) == 35);
                            return;
                        }

                        // need to reset the prompt
                        if (requester == 7)
                        {
                            if ((!isWaitingForResponse() &&
                                    (fParkCnt == 0)) ||
                                    ((fParkCnt == 1) &&
                                            ((fPromptMode == 1) || (fPromptMode == 3))))
                            {
                                fPaused = false;
                                fInputMode = false;
                                MatlabLooper.setMatlabWaitingForCommandInput(false);
                                if ((fPromptMode != 1) && (fPromptMode != 3))
                                {
                                    fPromptMode = 0;
                                }
                                fPromptStr = promptString(fPromptMode);

                                resetPrompt();
                            }
                            return;
                        }

                        if ((requester == 4) || (requester == 5))
                        {
                            fPaused = true;
                        }


                        if (requester == 6)
                        {
                            fPaused = true;
                        }

                        if (replyText == null)
                        {
                            if (((fPromptMode == 6) || (fPromptMode == 4)) &&
                                    (requester != 4 &&
                                    requester != 5 &&
                                    requester != 6))
                            {
                                fPaused = false;
                            }

                            fPromptMode = requester;

                            String newPromptStr = promptString(fPromptMode);

                            fInputMode = (fPromptMode == 2);
                            MatlabLooper.setMatlabWaitingForCommandInput(fInputMode);

                            if (! fPromptStr.equals(newPromptStr))
                            {
                                fPromptStr = newPromptStr;

                                addPrompt(!fPaused && !fInputMode && (fPromptMode != -1));
                            }
                        }

                    }
                }


                if (replyText != null)
                {
                    if ((Matlab.getExecutionStatus(status) == 1) ||
                            (Matlab.getExecutionStatus(status) == 2))
                    {
                        fHilitingType = ERROR_HILITE;
                    }
                    else
                    {
                        fHilitingType = NO_HILITE;
                        getModel().suspendTextEventNotification();
                        getView().setSelectionNotification(false);
                    }

                    try {
                       if (replyTextAvailable)
                          insertReplyText(replyText);
                    } finally {
                        if (fHilitingType == NO_HILITE) {
                         getModel().resumeTextEventNotification();
                         getView().setSelectionNotification(true);
                     }

                     enforceTextSize(); /*DiscardText*/
                     fHilitingType = SYNTAX_HILITE;
                    }
                }

                if (!fromQueue && (Matlab.getExecutionStatus(status) != 33))
                {
                    setWaitingForResponse(false);
                    resetMoreCount();
                }

                if (!fPromptStr.equals(NO_PROMPT_STRING))
                {
                    // type-ahead
                    unbufferKeys();
                }

            }
        }
        finally {
            if (replyText != null) replyText.releaseChars();
        }
    }

    private void resetMoreCount()
    {
        sMatlab.setWindowSize(-1, 0, 0);
    }

    private void setCommandSessionSize(int sessionSize) {
        int newMaxSize, lastMaxSize;
        int capInc = 0;

        switch (sessionSize) {
            case 0: newMaxSize = 32767; capInc = 16384; break;
            case 1: newMaxSize = 131071; capInc = 16384; break;
            case 2: newMaxSize = 524287; capInc = 65536; break;
            case 3: newMaxSize = 2097151; capInc = 65536; break;
            case 4: newMaxSize = 8388607; capInc = 65536; break;
            default:
                newMaxSize =  fMaxTextSize; break;
        }

        if (newMaxSize != fMaxTextSize) {
            lastMaxSize = fMaxTextSize;
            fMaxTextSize = newMaxSize; /*Make sure that we set the visible maxSize before calling enforceTextSize()*/

            getModel().getCharBuffer().setCapacityIncrement(capInc);
            enforceTextSize();

            if (newMaxSize < lastMaxSize)
                getModel().getCharBuffer().reduceCapacity(newMaxSize+1);
        }
    }

    private void enforceTextSize() {
        MWTextModel model = getModel();

        if (model.length() <= fMaxTextSize) return;

        int newStartIndex = fDiscardTextSize + (model.length() - fMaxTextSize);
        int length = model.length();
        while ((newStartIndex < length) && (model.charAt(newStartIndex) != '\n') && (model.charAt(newStartIndex) != '\r'))
            newStartIndex++;

        if (newStartIndex < length) {
            if (model.charAt(newStartIndex) == '\r') newStartIndex++;
            if (model.charAt(newStartIndex) == '\n') newStartIndex++;
        } else {
            newStartIndex = fDiscardTextSize + (model.length() - fMaxTextSize);
        }

        fPromptPos = fPromptPos - newStartIndex;

        int selStart = getView().getSelStart();
        int selEnd = getView().getSelEnd();
        selStart = Math.max(0, selStart - newStartIndex);
        selEnd = Math.max(0, selEnd - newStartIndex);

        try {
            model.suspendTextEventNotification();
            model.delete(0, newStartIndex);
        } finally {
            getView().setSel(selStart, selEnd);
            model.resumeTextEventNotification();
        }
    }

    private synchronized void sendCommand()
    {

        if (sMatlab == null) return;

        setWaitingForResponse(true);
        String cmdString = getModel().getText(fPromptPos, getModel().length());

        // Tack on a newline if none exists at the end of the line
        if (!cmdString.endsWith("\n") && !cmdString.endsWith("\r"))
        {
            getModel().insert(getModel().length(), '\n');
        }

        if (fConsoleMode)
        {
            cmdString = stripPrompts(cmdString);
        }

        fPromptPos = getModel().length();

        // Reset prompt string
        fPromptStr = NO_PROMPT_STRING;
        fPromptPad = false;

        // Add the command to the command history.
        if (!fInputMode && cmdString.length() < MAX_HISTORY_LENGTH)
        {
            CommandHistory.addLine(cmdString);
        }

        // If cmdString is empty go get a prompt back with a newline.
        if (cmdString.length() == 0)
        {
            cmdString = new String("\n");
        }

        getModel().clearUndoHistory();
        enableUndoRedo();

        sMatlab.evalStreamOutput(
                cmdString,
                fCommandCallback,
                fReplyMsg);
    }

    /** Copy command.
     * In console mode the wrap CRs are removed before copying the selected text.
     */
    private void doCopy(ActionEvent event)
    {
        if (getView().isSelEmpty())
            return;

        if (fConsoleMode)
        {
            int start = getView().getSelMin();
            int end = getView().getSelMax();

            StringBuffer selString = new StringBuffer(end - start);
            int newStart = start;

            char[] fCharBuff = getModel().getRawCharBuf();

            int i;
            for (i = start; i < end; i++)
            {
                if (fCharBuff[i] == '\r')
                {
                    selString.append(fCharBuff, newStart, i - newStart);
                    newStart = i + 1;
                }
            }

            selString.append(fCharBuff, newStart, i - newStart);

            String selection = selString.toString();

            if (PlatformInfo.isUnix())
            {
                XSelection.setSelection(selection);
            }
            else
            {
                StringSelection transferableString = new StringSelection(selection);
                getToolkit().getSystemClipboard().setContents(transferableString, null);
                MWClipboardMonitor.dataPlacedOnClipboard();
            }

        }
        else
        {
            getView().copy();
        }

        if (event != null)
        {
            KeyEvent keyEvent = (KeyEvent) event.getSource();
            // consume the key event so normal processing does not continue
            keyEvent.consume();
        }

    }

    // Called from the Edit Menu
    private void doCut(ActionEvent event)
    {
        if (!fConsoleMode)
        {
            getView().cut();
        }
        else
        {
            MWTextModel model = getModel();
            MWTextView view = getView();

            if ((view.getSelMax() == model.length()) ||
                (view.getSelMin() >= model.getLineStart(model.getNumLines() - 1)))
            {
                view.cut();
            }
            else
            {
                try
                {
                    model.startCommand("Cut");
                    view.cut();
                    rewrapCmdLine();
                    int tempSelMin = view.getSelMin();
                    if (tempSelMin > 0)
                    {
                        char[] fCharBuff = getModel().getRawCharBuf();
                        getModel().replace(tempSelMin - 1, tempSelMin,
                                fCharBuff[tempSelMin - 1]);
                    }
                }
                finally
                {
                    model.endCommand();
                }
            }
        }

        if (event != null)
        {
            KeyEvent keyEvent = (KeyEvent) event.getSource();
            // consume the key event so normal processing does not continue
            keyEvent.consume();
        }

    }

    // Called from the Edit Menu
    private void doPaste(ActionEvent event)
    {
        cancelBalance();

        // If the selection is above the prompt, paste at the bottom.

        if (getView().getSel().getMin() < fPromptPos)
        {
            getView().setSel(getModel().length());
        }

        if (PlatformInfo.isUnix())
        {
            String selection = XSelection.getSelection(fPasteListener);
            if (selection != null)
            {
                doActualPaste(selection);
            }
        }
        else
        {
            Clipboard systemClipboard = getToolkit().getSystemClipboard();
            Transferable data = systemClipboard.getContents(this);

            if (data != null)
            {

                DataFlavor[] flavors = (DataFlavor[]) data.getTransferDataFlavors();
                if (flavors == null)
                    return;

                if (data.isDataFlavorSupported(DataFlavor.stringFlavor))
                {
                    try
                    {
                        String pastedString = (String) data.getTransferData(DataFlavor.stringFlavor);

                        doActualPaste(pastedString);
                    }
                    catch (Exception e)
                    {
                        e.printStackTrace();
                    }
                }
            }
        }

        if (event != null)
        {
            KeyEvent keyEvent = (KeyEvent) event.getSource();
            // consume the key event so normal processing does not continue
            keyEvent.consume();
        }
    }

    private boolean doActualPaste(String str)
    {
        boolean isMultiLine = false;
        try
        {
            String _str = stripPrompts(str);

            if (PassingThrough())
            {
                MWMessage msg = new MWMessage(POST_STRING);
                msg.addObject("arguments", _str);
                MatlabLooper.interruptMatlab(msg);

                if (PlatformInfo.isWindows())
                {
                    consoleInsertString(getModel().length(), _str);
                }
            }
            else
            {
                getModel().startCommand("Paste");

                // Delete and remove currently selected text
                getModel().delete(getView().getSel());

                consoleInsertString(getView().getSelStart(), _str);

                if (_str.endsWith("\n") || _str.endsWith("\r"))
                {
                    // if there's a newline evaluate the command
                    sendCommand();
                    isMultiLine = true;
                }
            }


        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        finally {
           if (!PassingThrough()) {
              getModel().endCommand();
           }

           if (isMultiLine) {
              getModel().clearUndoHistory();
              enableUndoRedo();
           }
        }

        return isMultiLine;
    }

    public void update(Graphics g)
    {
        paint(g);
    }

    public void paint(Graphics g)
    {
        if (fFirstPaint)
        {
            fFirstPaint = false;
            if (sMatlab != null)
            {
                int numLinesHigh = getView().numCompleteLinesHigh();
                int numLinesWide = getView().getTextCanvasSize().width /
                        getModel().getFontWidth();
                sMatlab.setWindowSize(
                        numLinesHigh,
                        numLinesWide,
                        -51);
            }
        }

        super.paint(g);
    }

    private synchronized boolean doTypeAhead(int command)
    {
        boolean isTypeAheadCommand = false;
        if (command != -1)
        { // command is recognized by key map
            isTypeAheadCommand = true;
            switch (command)
            {
            case 0: // char left
                if (fKeyBufferIndex > 0)
                    fKeyBufferIndex--;
                break;
            case 3: // char right
                if (fKeyBufferIndex < fKeyBuffer.length())
                    fKeyBufferIndex++;
                break;
            case 5: // char right delete
                if (fKeyBufferIndex < fKeyBuffer.length())
                {
                    fKeyBuffer.delete(fKeyBufferIndex, fKeyBufferIndex + 1);
                }
                break;
            case 2: // char left delete
                if (fKeyBufferIndex > 0)
                {
                    fKeyBuffer.delete(fKeyBufferIndex - 1, fKeyBufferIndex);
                    fKeyBufferIndex--;
                }
                break;
            case 38: // line end delete
                if (fKeyBufferIndex < fKeyBuffer.length())
                {
                    fKeyBuffer.delete(fKeyBufferIndex, fKeyBuffer.length());
                }
                break;
            case 17: // line start
                fKeyBufferIndex = 0;
                break;
            case 19: // line end
                fKeyBufferIndex = fKeyBuffer.length();
                break;
            default:
                break;
            }
        }

        return isTypeAheadCommand;
    }

    private synchronized void bufferKey(KeyEvent ke)
    {

        fKeyBuffer.insert(fKeyBufferIndex++, ke.getKeyChar());
        ke.consume();
    }

    private synchronized void unbufferKeys()
    {
        int i, numEvents;
        int length = fKeyBuffer.length();

        numEvents = 0;
        for (i = 0; i < length; i++)
        {
            char tempChar = fKeyBuffer.getAt(i);
            numEvents++; // keychar for posting, doTypeAhead, bufferKey
            if ((tempChar == '\n') || (tempChar == '\r'))
            {
                // post a return in the text
                fKeyHandler.keyPressed(new KeyEvent(this, KeyEvent.KEY_PRESSED, 0, 0, KeyEvent.VK_ENTER, '\n'));
                break;
            }

            // set the char for insertion.
            fKeyEvent.setKeyChar(tempChar);

            // use doKey to add characters into the buffer
            doKey(fKeyEvent);
        }

        // remove processed chars
        fKeyBuffer.delete(0, numEvents);
        // adjust index for region entered before removed text
        fKeyBufferIndex = ((numEvents > fKeyBufferIndex) ? 0
                           : (fKeyBufferIndex - numEvents));
    }

    // Inserts a character when user types
    protected synchronized void doKey(KeyEvent ke)
    {
        if (endPause(ke))
           return;

        if (isWaitingForResponse())
        {
            bufferKey(ke);
            return;
        }

        if (getView().getSelMin() < fPromptPos)
        {
            getView().setSel(getModel().length());
        }

        consoleInsertChar(getView().getSelMin(), ke.getKeyChar());

        enableSelectionDependentCommands();
        enableUndoRedo();
        fHistoryMatch = -1;
    }

    private void enableSelectionDependentCommands()
    {
        boolean state;
        Range range = getView().getSel();

        state = !(range.isEmpty());
        if (state && (range.getMin() >= fPromptPos))
        {
            fCenter.setCommandEnabled(900, true);
            fCenter.setCommandEnabled(1000, true);
        }
        else
        {
            fCenter.setCommandEnabled(900, false);
            fCenter.setCommandEnabled(1000, false);
        }

        fCenter.setCommandEnabled(910, state);
        fCenter.setCommandEnabled(1502, state);
        fCenter.setCommandEnabled(132, state);
        fCenter.setCommandEnabled(123, state);
        fCenter.setCommandEnabled(560, state);
        fCenter.setCommandEnabled(1103, state);
        fCenter.setCommandEnabled(1105, state);
    }


    //Enable undo and redo
    private void enableUndoRedo()
    {
        fCenter.setCommandEnabled(800, getModel().canUndo());
        fCenter.setCommandEnabled(810, getModel().canRedo());
    }

    private void doHistory(int direction)
    {
        boolean forward;

        forward = false;
        if (direction == KeyEvent.VK_UP)
        {
            forward = true;
        }

        cancelBalance();

        if (fHistoryMatch == -1)
        {
            fHistoryLine = getModel().getText(fPromptPos, getModel().length());
        }

        if (forward)
        {
            fHistoryMatch = CommandHistory.getPriorHistoryMatch(
                    fHistoryLine,
                    fHistoryMatch);
        }
        else
        {
            fHistoryMatch = CommandHistory.getNextHistoryMatch(
                    fHistoryLine,
                    fHistoryMatch);
        }

        if (fHistoryMatch != -1)
        {
            getModel().delete(fPromptPos, getModel().length());
            String historyMatch = CommandHistory.getHistoryLine(fHistoryMatch);
            consoleInsertString(getModel().length(), historyMatch);
        }
        else
        {
            getModel().delete(fPromptPos, getModel().length());
            getModel().insert(getModel().length(), fHistoryLine);
        }
    }

    private void doCtrlU() // kill promptstr
    {
        cancelBalance();

        getModel().startCommand("Delete");
        getModel().delete(fPromptPos, getModel().length());
        getModel().endCommand();
    }

    private boolean doCtrlW()
    {
        // Cut Command
        if ((getView().getKeyBindingScheme() == 2) &&
                fCenter.getCommandEnabled(900))
        {
            return false;
        }

        return true;
    }

    private boolean doCtrlY()
    {
        // Paste Command
        if ((getView().getKeyBindingScheme() == 2) &&
                fCenter.getCommandEnabled(920))
        {
            return false;
        }

        return true;
    }


    private boolean doTabCompletion()
    {
        String part;
        int caretpos;

        if (sMatlab == null || sMatlab.maxTabCompletions() <= 0)
        {
            return false;
        }

        caretpos = getView().getSelEnd();

        if (caretpos <= fPromptPos)
        {
            return true;
        }

        part = getModel().getText(fPromptPos, caretpos);
        setWaitingForResponse(true);

        if (fFirstTab)
        {
            Matlab.whenMatlabReady(new TabFindHandler(part));
        }
        else
        {
            Matlab.whenMatlabReady(new TabShowHandler());
        }

        return true;
    }

    private boolean doLeft(KeyEvent ke)
    {
        int modifiers = 0;

        boolean consumeKeyEvent;
        Range selRange = getView().getSel();

        /*no key selection*/
        if ((selRange.getMin() == fPromptPos) &&
                ((selRange.isEmpty()) || (((modifiers = (ke.getModifiers())) & (KeyEvent.SHIFT_MASK | KeyEvent.CTRL_MASK)) != 0)))
        {
            consumeKeyEvent = true;
            getView().borderBeep();
        }
        else
        {
           consumeKeyEvent = false;

           if (ke.getKeyCode() != KeyEvent.VK_LEFT)
           {
               ke.setKeyCode(KeyEvent.VK_LEFT);
               ke.setModifiers(0);
           }
        }

        return consumeKeyEvent;
    }

    private void doShiftHome()
    {
        Range selrange = getView().getSel();

        if (selrange.getMin() > fPromptPos)
        {
            getView().setSel(selrange.getStart(), fPromptPos);
        }
    }

    private void doShiftEnd()
    {
        Range selrange = getView().getSel();

        if (selrange.getMax() < getModel().length())
        {
            getView().setSel(selrange.getStart(), getModel().length());
        }
    }


    private boolean endPause(KeyEvent ke)
    {
        boolean result = false;

        if (PassingThrough())
        {
            fPaused = true;
        }

        if (WasPassingThrough())
        {
            fPaused = false;
        }

        if (fPromptMode == 6)
        {
            fPaused = true;
        }

        if (fPaused || (fPromptMode == 5) ||
                (fPromptMode == 4))
        {
            char keyChar = ke.getKeyChar();
            MWMessage msg = new MWMessage(POST_KEY);
            msg.addInteger("arguments", keyChar);
            MatlabLooper.interruptMatlab(msg);

            ke.consume();

            if (PassingThrough() == false)
                fPaused = false;
            else if (PlatformInfo.isWindows())
            {
                if (getView().getSelMin() < fPromptPos)
                {
                    getView().setSel(getModel().length());
                }


                if ((keyChar != '\b') && (keyChar != '\u0003')) // ctrl-C
                {
                    consoleInsertChar(getView().getSelMin(), keyChar);
                }
            }
            result = true;
        }

        return result;
    }

    private void doEnterKey()
    {
        Range selrange = getView().getSel();
        // If a block of text has been selected and the cursor is below
        // the current prompt remove the current prompt before going to
        // the bottom and evaluating it.
        if (selrange.getMin() < fPromptPos)
        {
            if (!selrange.isEmpty())
            {
                doEnter();
            }
            else
            {
                sendCommand();
            }
        }
        else
        {
            sendCommand();
        }

        fHistoryMatch = -1;
    }

    public static void setPassThrough(boolean passThru)
    {
        fPassThru = passThru;
        fWasPassingThru = !passThru;
        if (!passThru)
        {
            fPassThruPromptPos = -1;
            return;
        }
        sCmdWidget.getView().setCaretEnabled(true);
    }

    private boolean PassingThrough()
    {
        return fPassThru;
    }

    // Returns whether pass through was just turned off, and clears that state
    private boolean WasPassingThrough()
    {
        boolean wasPassingThru = fWasPassingThru;
        fWasPassingThru = false;
        return wasPassingThru;
    }

    private boolean doDelete(KeyEvent ke)
    {
        boolean consumeKeyEvent;
        MWTextView textView = getView();

        if (textView.getSelMin() >= fPromptPos)
        {
            if (!fConsoleMode || (textView.getSelMin() >=
                    getModel().getLineStart(getModel().getNumLines() - 1)))
            {
                if (ke.getKeyCode() != KeyEvent.VK_DELETE)
                {
                    ke.setKeyCode(KeyEvent.VK_DELETE);
                    ke.setModifiers(0);
                }
                consumeKeyEvent = false;
            }
            else
            {
                try
                {
                    if (ke.getModifiers() == KeyEvent.CTRL_MASK)
                    {
                        getModel().startCommand("Delete Word");
                        textView.wordRightDelete();
                    }
                    else
                    {
                        getModel().startCommand("Delete");
                        if (textView.isSelEmpty() && (getModel().charAt(textView.getSelMin()) == '\r'))
                        {
                            getModel().delete(textView.getSelMin(), textView.getSelMin() + 1);
                        }
                        textView.charRightDelete();
                    }

                    rewrapCmdLine();

                    int tempSelMin = textView.getSelMin();

                    if (tempSelMin > 0)
                    {
                        char[] fCharBuff = getModel().getRawCharBuf();
                        getModel().replace(tempSelMin - 1, tempSelMin, fCharBuff[tempSelMin - 1]);
                    }
                }
                finally
                {
                    getModel().endCommand();
                }

                consumeKeyEvent = true;
            }
        }
        else
        {
            consumeKeyEvent = true;
            textView.setSel(getModel().length());
        }

        return consumeKeyEvent;
    }

    private boolean doBackspace(KeyEvent ke)
    {
        boolean consumeKeyEvent;
        MWTextView textView = getView();
        Range selRange = textView.getSel();
        if (selRange.getMin() < fPromptPos)
        {
            textView.setSel(getModel().length());
        }

        if ((selRange.getMin() > fPromptPos) ||
            ((selRange.getMin() == fPromptPos) && !selRange.isEmpty()))
        {

            MWTextModel model = getModel();

            if (!fConsoleMode ||
                (textView.getSelMin() == model.length()) ||
                (textView.getSelMin() > model.getLineStart(model.getNumLines() - 1)))
            {
                consumeKeyEvent = false;
                ke.setKeyCode(KeyEvent.VK_BACK_SPACE);
                ke.setModifiers(0);
            }
            else
            {
                consumeKeyEvent = true;
                try
                {
                    if (textView.isSelEmpty())
                    {
                        model.startCommand("Typing");
                        if ((textView.getSelMin() > 0) && (model.charAt(textView.getSelMin() - 1) == '\r'))
                        {
                            model.delete(textView.getSelMin() - 1, textView.getSelMin());
                        }
                    }
                    else
                    {
                        model.startCommand("Delete");
                    }
                    textView.charLeftDelete();
                    rewrapCmdLine();
                    int tempSelMin = textView.getSelMin();
                    if (tempSelMin > 0)
                    {
                        char[] fCharBuff = getModel().getRawCharBuf();
                        model.replace(tempSelMin - 1, tempSelMin, fCharBuff[tempSelMin - 1]);
                    }
                }
                finally
                {
                    model.endCommand();
                }
            }
        }
        else
        {
            consumeKeyEvent = true;
        }

        return consumeKeyEvent;
    }

    private void doKill()
    {
        cancelBalance();

        Range rng = getView().getSel();

        if ((rng.getMin() >= fPromptPos) &&
                (rng.getMin() < getModel().length()))
        {
            getView().setSel(rng.getMin(), getModel().length());
            doCopy(null);
            getView().setSel(rng);

            getModel().startCommand("Delete");
            getModel().delete(getView().getSelStart(), getModel().length());
            getModel().endCommand();
        }
    }

    private void doCmdHome()
    {
        int topLine, hLines;

        hLines = getModel().lineFromPos(getModel().length());
        topLine = hLines;

        getView().setTopLine(topLine);
    }

    // Clears the command window
    private void doClc()
    {
        fPromptPad = false;
        getModel().delete(0, getModel().length());
        addPrompt(true);
    }

    private String stripPrompts(String str)
    {
        int ntocut = 0;
        int intocut = 0;
        int indexPrompt, indexKPrompt = 0;


        // Remove all occurrences of both prompt strings, then the wrap CRs.
        String base_prompt = basePromptString();
        String k_prompt = DEBUG_PROMPT_STRING;
        CharBuffer buf = null;
        indexPrompt = str.indexOf(base_prompt);
        indexKPrompt = str.indexOf(k_prompt);

        // if both of the prompt strings are found and removed, we have to find
        // again...
        while (indexPrompt != -1 || indexKPrompt != -1)
        {
            if (buf == null)
                buf = new CharBuffer(str);

            int index = -1;
            if (indexPrompt > -1 && ((indexPrompt < indexKPrompt) || (indexKPrompt < 0)))
            {
                index = indexPrompt;
                intocut = base_prompt.length();
            }
            else if (indexKPrompt > -1)
            {
                index = indexKPrompt;
                intocut = k_prompt.length();
            }

            if (index != -1)
            {
                // if another occurrence of the prompt-string is found, use this
                // one, otherwise keep the old value.
                if (indexPrompt != -1)
                {
                    indexPrompt = str.indexOf(base_prompt, index + intocut);
                }
                if (indexKPrompt != -1)
                {
                    indexKPrompt = str.indexOf(k_prompt, index + intocut);
                }
                buf.delete(index - ntocut, index - ntocut + intocut);
                ntocut += intocut;
            }
        }

        int indexCR = str.indexOf('\r');
        while (indexCR != -1)
        {
            int i = -1;

            if (buf == null)
                buf = new CharBuffer(str);

            // position of the \r in the buffer, shifted by the removed characters
            if (ntocut < indexCR)
            {
                i = indexCR - ntocut;
            }
            else
            {
                i = 0;
            }

            while (buf.getAt(i) != '\r')
                i++;

            buf.delete(i, i + 1);
            ntocut += 1;
            indexCR = str.indexOf('\r', indexCR + 1);
        }

        if (buf != null)
            str = buf.toString();
        return str;
    }


    private boolean doMFileError(Point mousePoint)
    {
        int cursorLine;
        boolean undefinedVariableError = false;
        boolean mFileError = false;

        int lineStart, lineEnd;

        String lineText;

        if (mousePoint != null)
        {
            int linePos = getView().posFromPixel(mousePoint);
            cursorLine = getModel().lineFromPos(linePos);
        }
        else
            cursorLine = getModel().lineFromPos(getView().getSelMin());

        lineStart = getModel().getLineStart(cursorLine);
        lineEnd = getModel().getLineEndNoEOL(cursorLine);

        lineText = getModel().getText(lineStart, lineEnd);

        if (lineText.startsWith(ERROR_USING_STRING))
        {
            lineText = getModel().getText(
                    getModel().getLineStart(cursorLine),
                    getModel().getLineEndNoEOL(cursorLine));
        }
        else if (lineText.startsWith(ERROR_FILE_STRING))
        {
            lineText = getModel().getText(
                    getModel().getLineStart(cursorLine),
                    getModel().getLineEndNoEOL(cursorLine));
        }
        else if (lineText.startsWith("??? "))
        {
            cursorLine++;
            lineText = getModel().getText(
                    getModel().getLineStart(cursorLine),
                    getModel().getLineEndNoEOL(cursorLine));
            if (lineText.length() == 0)
            {
                cursorLine++;
                lineText = getModel().getText(
                        getModel().getLineStart(cursorLine),
                        getModel().getLineEndNoEOL(cursorLine));
            }
        }
        else if (lineText.startsWith(ON_LINE_STRING))
        {
            cursorLine--;
            lineText = getModel().getText(
                    getModel().getLineStart(cursorLine),
                    getModel().getLineEndNoEOL(cursorLine));
        }

        int stripLength;

        if (lineText.startsWith(ERROR_IN_STRING))
        {
            stripLength = ERROR_IN_STRING.length();
        }
        else if (lineText.startsWith(ERROR_FILE_STRING))
        {
            mFileError = true;
            stripLength = ERROR_FILE_STRING.length();
        }
        else if (lineText.startsWith(ERROR_USING_STRING))
        {
            undefinedVariableError = true;
            stripLength = ERROR_USING_STRING.length();
        }
        else if (lineText.startsWith(SYNTAX_ERROR_STRING))
        {
            stripLength = SYNTAX_ERROR_STRING.length();
        }
        else
            return false;

        String filename = lineText.substring(stripLength, lineText.length());

        int tempPos = filename.length();

        if (filename.charAt(tempPos - 1) == ')')
        {
            // strip the trailing parenthesized part
            tempPos--;
            while (filename.charAt(tempPos) != '(')
                tempPos--;

            filename = filename.substring(0, tempPos - 1).trim();

        }

        // For undefined variable errors, we try to edit the file in which the
        // error occurred.
        cursorLine++;
        lineText = getModel().getText(
                getModel().getLineStart(cursorLine),
                getModel().getLineEndNoEOL(cursorLine));
        if (undefinedVariableError)
        {
            sMatlab.evalConsoleOutput("edit('" + filename + "');");
            return true;
        }
        else if (mFileError)
        {
            int indexFileLine = filename.indexOf(ERROR_FILE_LINE_STRING);
            String tempFilename = filename.substring(0, indexFileLine - 1);

            indexFileLine += ERROR_FILE_LINE_STRING.length();
            String lineString = filename.substring(indexFileLine);

            int indexFileColumn = lineString.indexOf(" ");
            String lineNumberStr = lineString.substring(0, indexFileColumn);
            String colNumStr = filename.substring(filename.indexOf(ERROR_FILE_COLUMN_STRING) + ERROR_FILE_COLUMN_STRING.length());
            EditorApplication.openDocumentToLine(tempFilename,
                    Integer.parseInt(lineNumberStr), true,
                    Integer.parseInt(colNumStr),
                    8);

            return true;
        }
        else if (lineText.startsWith(ON_LINE_STRING))
        {
            int lineNumberStart = ON_LINE_STRING.length();
            int lineNumberEnd = lineNumberStart;

            int lineTextLength = lineText.length();
            while ((lineNumberEnd < lineTextLength) &&
                    (Character.isDigit(lineText.charAt(lineNumberEnd))))
            {
                lineNumberEnd++;
            }

            lineText = lineText.substring(ON_LINE_STRING.length(),
                                          lineNumberEnd);

            EditorApplication.openDocumentToLine(filename,
                    Integer.parseInt(lineText));
            return true;
        }

        return false;
    }

    private void doEnter()
    {
        Range selrange = getView().getSel();

        String cmdString = getModel().getText(selrange);

        // Tack on a newline if none exists at the end of the line
        if (!cmdString.endsWith("\r") && !cmdString.endsWith("\n"))
        {
            cmdString = cmdString + '\n';
        }
        cmdString = stripPrompts(cmdString);

        getView().setSel(getModel().length());
        getModel().replace(getView().getSel(), cmdString);

        sendCommand();
    }

    public void trackDrag(DragMessage msg)
    {
    }

    // DnD MWJava
    public boolean willReceiveDrag(Transferable transferable, MouseEvent e,
            Rectangle rect)
    {
        if (transferable.isDataFlavorSupported(DragItem.STRING_FLAVOR) ||
                transferable.isDataFlavorSupported(DragItem.STRINGS_FLAVOR))
        {
            Rectangle bounds = getBounds();

            bounds.x = bounds.y = 1;
            bounds.width -= 3;
            bounds.height -= 3;
            rect.setBounds(bounds);
            return true;
        }

        return false;
    }

    public void receiveDrop(Transferable transferable)
    {
        getModel().startCommand("Drop");
        try
        {
            String str;

            if (getView().getSel().getMin() < fPromptPos)
            {
                getView().setSel(getModel().length());
            }

            if (!transferable.isDataFlavorSupported(DragItem.STRING_FLAVOR))
            {
                String[] strings = (String[])
                        transferable.getTransferData(DragItem.STRINGS_FLAVOR);
                StringBuffer buf = new StringBuffer();
                for (int i = 0; i < strings.length; i++)
                {
                    buf.append(strings[i]);
                    if (i < strings.length - 1)
                    {
                        if (!strings[i].endsWith("\n") &&
                                !strings[i].endsWith("\r"))
                        {
                            buf.append("\n");
                        }
                    }
                }
                str = buf.toString();
            }
            else
            {
                 str = (String)
                        transferable.getTransferData(DragItem.STRING_FLAVOR);
            }

            str = stripPrompts(str);
            getModel().replace(getView().getSel(), str);
            if (str.endsWith("\n") || str.endsWith("\r"))
            {
                sendCommand();
            }
        }
        catch (Exception e)
        {
        }
        finally
        {
            getModel().endCommand();
        }

        enableUndoRedo();
        enableSelectionDependentCommands();
    }

    // CommandCenter
    public MWCommandCenter getCommandCenter()
    {
        return fCenter;
    }

    // doCommand
    public void doCommand(int command)
    {
        if (!fCenter.getCommandEnabled(command))
        {
            return;
        }

        switch (command)
        {
        case 123:
            helpOnSelection();
            break;

        case 132:
            openSelection();
            break;

        case 550:
            doPrint(null);
            break;

        case 560:
            doPrint(getView().getSel());
            break;

        case 800:
            getView().undo();
            break;

        case 810:
            getView().redo();
            break;

        case 900:
            if (getView().getSelMin() >= fPromptPos)
                doCut(null);
            break;

        case 910:
            doCopy(null);
            break;

        case 920:
            doPaste(null);
            break;

        case 1000:
            if (getView().getSelMin() >= fPromptPos)
                getModel().delete(getView().getSel());
            break;

        case 1001:
            doClc();
            break;

        case 1060:
            selectAll();
            break;

        case 1101:
            doFind();
            break;

        case 1102:
            doFindAgain();
            break;

        case 1103:
            doFindSel();
            break;

        case 1104:
            doFindAgainBack();
            break;

        case 1105:
            doFindSelBack();
            break;

        case 1502:
            doEnter();
            break;

        default:
            break;
        }

        enableUndoRedo();
        enableSelectionDependentCommands();
    }

    private void openSelection()
    {
        if (sMatlab == null) return;

        String selectedName = getSelText();
        sMatlab.evalConsoleOutput("edit('" +
                StringUtils.quoteSingleQuotes(selectedName) + "');");
    }

    private void helpOnSelection()
    {
        if (sMatlab == null) return;

        String selectedName = getSelText();
        sMatlab.evalConsoleOutput("doc('" +
                StringUtils.quoteSingleQuotes(selectedName) + "');");
    }


    private void doContextMenu(MouseEvent e) {
        MWTextView textView = getView();
        Point point;
        point = e.getPoint();

        // Create Context Menu (right click)
        int index = textView.selectionPosFromPoint(point);
        if (index < 0) {

            // Set Selection to MenuPasteSpot;
            textView.setSel(-index);

            Graphics g = textView.getGraphics();
            if (g != null) {
                textView.paint(g);
                g.dispose();
            }
        }

        fContextMenu.show(textView, point.x + textView.getGutterWidth(), point.y);
    }

    private void createContextMenu() {
        fContextMenu = new MWMenu(getShortName());

        MWMenuItem item;

        item = new MWMenuItem(sRes.getString("action.EvaluateSelection"));
        fCenter.addCommandSource(item, 1502);
        fContextMenu.add(item);

        item = new MWMenuItem(sRes.getString("action.OpenSelection"));
        fCenter.addCommandSource(item, 132);
        fContextMenu.add(item);

        item = new MWMenuItem(sRes.getString("action.HelponSelection"));
        fCenter.addCommandSource(item, 123);
        fContextMenu.add(item);

        fContextMenu.addSeparator();

        item = new MWMenuItem(sRes.getString("action.Cut"));
        fCenter.addCommandSource(item, 900);
        fContextMenu.add(item);

        item = new MWMenuItem(sRes.getString("action.Copy"));
        fCenter.addCommandSource(item, 910);
        fContextMenu.add(item);

        item = new MWMenuItem(sRes.getString("action.Paste"));
        fCenter.addCommandSource(item, 920);
        fContextMenu.add(item);

        fContextMenu.attachTo(this);
    }

    private void doFind()
    {
        Frame frame = getFrame();
        String selText = getView().getSelText();

        if (!selText.equals(""))
        {
            fFindString = selText;
        }

        MWFindDialog findDialog = new MWFindDialog(frame, fFindString, fFindOptions);

        fFindString = findDialog.getText();
        fFindOptions = findDialog.getOptions();

        if (!fFindString.equals(""))
        {
            getView().findString(fFindString, fFindOptions, false);
            fCenter.setCommandEnabled(1102, true);
            fCenter.setCommandEnabled(1104, true);
        }
        else
        {
            fCenter.setCommandEnabled(1102, false);
            fCenter.setCommandEnabled(1104, false);
        }
    }

    private void doFindAgain()
    {
        if (fFindString.equals(""))
        {
            return;
        }

        getView().findString(fFindString, fFindOptions, false);
    }

    private void doFindAgainBack()
    {
        if (fFindString.equals(""))
        {
            return;
        }

        getView().findString(fFindString, fFindOptions + 8, false);
    }

    private void doFindSel()
    {
        fFindString = getView().getSelText();

        if (!fFindString.equals(""))
        {
            getView().findString(fFindString, fFindOptions, false);
            fCenter.setCommandEnabled(1102, true);
            fCenter.setCommandEnabled(1104, true);
        }
        else
        {
            fCenter.setCommandEnabled(1102, false);
            fCenter.setCommandEnabled(1104, false);
        }
    }

    private void doFindSelBack()
    {
        fFindString = getView().getSelText();

        if (!fFindString.equals(""))
        {
            getView().findString(fFindString, fFindOptions + 8, false);
            fCenter.setCommandEnabled(1102, true);
            fCenter.setCommandEnabled(1104, true);
        }
        else
        {
            fCenter.setCommandEnabled(1102, false);
            fCenter.setCommandEnabled(1104, false);
        }
    }

    private void doPrint(Range range)
    {
        Font font;
        if (PlatformInfo.isMacintosh())
        {
            font = null;
        }
        else
        {
            Font defaultFont = getModel().getDefaultFont();
            int size = defaultFont.getSize();
            if (size > 8)
            {
                size -= 2;
            }
            font = new Font(defaultFont.getName(), defaultFont.getStyle(), size);
        }
        printDocument("MATLAB Command Window", 9, null, range, font);
    }


    // Handles the Matlab replies: gets the status and text then goes to doCommandReply
    private class CommandCallback implements CompletionObserver
    {
        int fReplyType;

        public CommandCallback(int option)
        {
            fReplyType = option;
        }

        public void completed(int status, Object result)
        {
            LeesCharBuffer replyText;

            if ((result != null) && !(result instanceof LeesCharBuffer))
            {
                if (result instanceof MWMessage)
                {
                    MWMessage message = (MWMessage) result;
                    Integer temp;
                    temp = (Integer) message.findData("familyid", Integer.class);

                    if (temp.intValue() == 5)
                    {
                        replyText = (LeesCharBuffer) message.findData("result", LeesCharBuffer.class);

                        // Get the status, then check for required action...
                        Integer s = (Integer) message.findData("status", Integer.class);
                        if (s != null && s.intValue() != 0)
                        {
                            if (s.intValue() == -1)
                            {
                                doClc();
                            }
                            else if (s.intValue() == -2)
                            {

                                doCmdHome();
                            }
                            else
                            {
                                doCommandReply(null, s.intValue(), true);
                            }
                            if (replyText != null)
                            {
                                replyText.unlock();
                            }
                        }
                        else
                        {
                            doCommandReply(replyText, status, true);
                        }
                    }
                }
            }
            else
            {

                if (fReplyType == CMD_REPLY)
                {
                    doCommandReply(fCharBuffer, status, false);
                }
            }
        }
    }

    // Forwards messages of interest family 5 to the observer
    private class InterestHandler extends MWHandler
    {
        private CompletionObserver fObserver;

        InterestHandler(CompletionObserver observer)
        {
            fObserver = observer;

            MatlabCommandWidget.sCmdLooper.addHandler(this);
        }

        protected void messageReceived(MWMessage message)
        {
            Integer temp;
            temp = (Integer) message.findData("familyid", Integer.class);

            if (temp != null && temp.intValue() == 5)
            {
                fObserver.completed(0, message);
            }

        }
    }

    // To reset the prompt when out of pause
    private class PauseCallback implements CompletionObserver
    {
        public void completed(int status, Object result)
        {
            fPromptStr = promptString(Matlab.getInputRequester(status));
            addPrompt(true);

            fPauseCallbackPending--;
        }
    }


    public void setFont(java.awt.Font font)
    {
        super.setFont(font);
        repaint();
    }


    public void finalize()
    {
    }

    public static void main(String[] args)
    {
        MWFrame testFrame = new MWFrame("Testing MATLAB Command Window");
        testFrame.setSize(500, 300);

        MatlabCommandWidget commandWindow = new MatlabCommandWidget();
        testFrame.add(commandWindow, BorderLayout.CENTER);

        WindowListener wl = new MWWindowActivater(commandWindow);
        testFrame.addWindowListener(wl);
        ComponentListener cl = new MWWindowResizer(300, 120);

        testFrame.addComponentListener(cl);

        testFrame.show();
    }

    private void setCommandWindowFont() {
        setFont(CmdWinPrefsColorPanel.getCommandWindowFont());

        if (fConsoleMode)
           doConsoleWrap(0);
    }

    private void setCommandWindowTabSize() {
        int tabSize = Prefs.getIntegerPref("CommandWindowSpacesPerTab", PlatformInfo.isUnix() ? 8 : 4);
        setSpacesPerIndent(tabSize);
        getModel().setSpacesPerTab(tabSize);
    }

    private void setHighlightColors() {
        setHighlightStyles("M-code", GeneralPrefsColorPanel.getSyntaxHighlightingStyles());
    }

    private void highlightPreviousText() {

        // first set all styles to the first style
        MWStyle[] oldStyles = GeneralPrefsColorPanel.getSyntaxHighlightingStyles();
        MWStyle[] tempStyles = new MWStyle[oldStyles.length];
        for (int i = 0; i < oldStyles.length; i++)
            tempStyles[i] = oldStyles[0];

        setHighlightStyles("M-code", tempStyles);
        super.doHighlighting(0, getModel().getNumLines() - 1);

        // now set again the old styles
        setHighlightStyles("M-code", GeneralPrefsColorPanel.getSyntaxHighlightingStyles());

        // highlight again only the previous commands
        for (int i = 0; i < getModel().getNumLines(); i++)
        {
            String lineText = getModel().getLineText(i);
            if (lineText.startsWith(">>") || lineText.startsWith(DEBUG_PROMPT_STRING.trim())
                    || lineText.startsWith(STUDENT_PROMPT_STRING.trim()))
            {
                super.doHighlighting(i, i);
            }
        }

    }

    public void setActive(boolean onOff)
    {
    }

    public int closeWindow()
    {
        fFrame.dispose();
        sCmdWidget = null;
        return 0;
    }

    public String getShortName()
    {
        if (sStudent)
            return (sRes.getString("StudentVersion") + " " +
                    sRes.getString("CommandWindow"));
        else
            return sRes.getString("CommandWindow");
    }

    public String getLongName()
    {
        if (sStudent)
            return (sRes.getString("StudentVersion") + " " +
                    sRes.getString("MATLABCommandWindow"));
        else
            return sRes.getString("MATLABCommandWindow");
    }

    public int desktopSaveAction()
    {
        return 1;
    }

    public boolean restoreState(DataInputStream ds)
    {
        return true;
    }

    public boolean saveState(DataOutputStream ds)
    {
        return true;
    }

    public String getSplayConstraint()
    {
        return "";
    }

    public int getApplicationType()
    {
        return 1;
    }

    public MWMenuBar mergeMenus(MWMenuBar alreadyMergedMenuBar)
    {
        return fMenubar.mergeMenus(alreadyMergedMenuBar);
    }

    // MWClipboardListener
    public void clipboardContentTypeChanged(DataFlavor[] flavors)
    {
        boolean can_paste = false;
        if (flavors != null)
        {
            int i = 0;
            while (i < flavors.length && !can_paste)
            {
                can_paste = flavors[i].equals(DataFlavor.stringFlavor);
                i++;
            }
        }
        fCenter.setCommandEnabled(920, can_paste);
    }

    private class Paste implements ActionListener {

        public void actionPerformed(ActionEvent e) {
            doPaste(e);
        }

    }

    private class Copy implements ActionListener {

        public void actionPerformed(ActionEvent e) {
            doCopy(e);
        }

    }

    private class Cut implements ActionListener {

        public void actionPerformed(ActionEvent e) {
            doCut(e);
        }

    }


    private class InsertChar implements ActionListener {

        public void actionPerformed(ActionEvent e) {
            doKey((KeyEvent) e.getSource());
        }

    }

    private static class TextViewEventHandler extends MWTextViewAdapter {
        private MatlabCommandWidget widget;
        TextViewEventHandler(MatlabCommandWidget widget) {
            this.widget = widget;
        }

        public void selectionChanged(MWTextViewEvent event) {
            widget.enableSelectionDependentCommands();
        }
    }


    private static class KeyEventHandler extends KeyAdapter {

            private MatlabCommandWidget widget;
            KeyEventHandler(MatlabCommandWidget widget) {
                this.widget = widget;
            }

            public void keyPressed(KeyEvent ke)
            {
                int modifiers = ke.getModifiers();
                int keyCode = ke.getKeyCode();
                boolean typeAhead = false, interrupt = false, consumeKeyEvent = false;

                if (keyCode == KeyEvent.VK_C && modifiers == KeyEvent.CTRL_MASK)
                {
                    interrupt = true;
                }

                if (keyCode != KeyEvent.VK_TAB || modifiers != 0)
                {
                    widget.fFirstTab = true;
                }

                if ((interrupt == false) && widget.PassingThrough() == false && widget.endPause(ke))
                    return;

                if (widget.isWaitingForResponse())
                {
                    if (widget.PassingThrough())
                    {
                        if (fPassThruPromptPos == -1)
                        {
                            fPassThruPromptPos = widget.fPromptPos;
                        }

                        if (keyCode == KeyEvent.VK_ENTER)
                        {
                            widget.fPromptPos = widget.getModel().length();
                            fPassThruPromptPos = -1;
                        }

                        if (keyCode == KeyEvent.VK_BACK_SPACE)
                        {
                            if (fPassThruPromptPos < widget.fPromptPos)
                            {
                                widget.fPromptPos--;
                            }

                            consumeKeyEvent = widget.doBackspace(ke);

                            if ((!consumeKeyEvent) && (PlatformInfo.isWindows()))
                            {
                                widget.getView().setSel(widget.getModel().length());
                                widget.getView().charLeftDelete();
                            }

                            widget.endPause(ke);// clear them if there
                        }

                        if (interrupt)
                        {
                            widget.endPause(ke);
                            return;
                        }
                    }

                    if ((keyCode == KeyEvent.VK_ENTER) && !widget.endPause(ke))
                    {
                        widget.bufferKey(ke);
                    }

                    // check for "special" keystrokes if the keymap is
                    // command-supporting
                    if (!interrupt)
                    {
                        int command = keyCode;
                        command = widget.getKeyMap().getCommand(modifiers, command);
                        typeAhead = widget.doTypeAhead(command);
                        if (typeAhead)
                        {
                            ke.consume();
                        }

                        return;
                    }
                }

                if (modifiers == 0)
                {
                    consumeKeyEvent = true;
                    switch (keyCode)
                    {
                    case KeyEvent.VK_DELETE:
                        consumeKeyEvent = widget.doDelete(ke);
                        widget.fHistoryMatch = -1;
                        break;
                    case KeyEvent.VK_BACK_SPACE:
                        consumeKeyEvent = widget.doBackspace(ke);
                        widget.fHistoryMatch = -1;
                        break;
                    case KeyEvent.VK_DOWN:
                        widget.doHistory(KeyEvent.VK_DOWN);
                        break;
                    case KeyEvent.VK_UP:
                        widget.doHistory(KeyEvent.VK_UP);
                        break;
                    case KeyEvent.VK_ENTER:
                        widget.doEnterKey();
                        break;
                    case KeyEvent.VK_END:
                        widget.getView().setSel(widget.getModel().length());
                        break;
                    case KeyEvent.VK_HOME:
                        widget.getView().setSel(widget.fPromptPos);
                        break;
                    case KeyEvent.VK_TAB:
                        consumeKeyEvent = widget.doTabCompletion();
                        break;
                    case KeyEvent.VK_ESCAPE:
                        widget.doCtrlU();
                        widget.fHistoryMatch = -1;
                        break;
                    case KeyEvent.VK_LEFT:
                        consumeKeyEvent = widget.doLeft(ke);
                        break;
                    case 226:
                        if (System.getProperty("os.name").equals("Irix"))
                         widget.doEnterKey();
                        break;
                    default:
                        consumeKeyEvent = false;
                        break;
                    }
                }
                else if (modifiers == KeyEvent.CTRL_MASK)
                {
                    consumeKeyEvent = true;
                    switch (keyCode)
                    {
                    case KeyEvent.VK_LEFT:
                        consumeKeyEvent = widget.doLeft(ke);
                        break;
                    case KeyEvent.VK_F:
                        consumeKeyEvent = false;
                        ke.setKeyCode(KeyEvent.VK_RIGHT);
                        ke.setModifiers(0);
                        break;
                    case KeyEvent.VK_B:
                        consumeKeyEvent = widget.doLeft(ke);
                        break;
                    case KeyEvent.VK_L:
                        consumeKeyEvent = widget.doLeft(ke);
                        break;
                    case KeyEvent.VK_R:
                        widget.getView().wordRight();
                        break;
                    case KeyEvent.VK_E:
                        widget.getView().setSel(widget.getModel().length());
                        break;
                    case KeyEvent.VK_A:
                        widget.getView().setSel(widget.fPromptPos);
                        break;
                    case KeyEvent.VK_G:
                        widget.getView().borderBeep();
                        break;

                    case KeyEvent.VK_K:
                        widget.doKill();
                        widget.fHistoryMatch = -1;
                        break;

                    case KeyEvent.VK_U:
                        widget.doCtrlU();
                        widget.fHistoryMatch = -1;
                        break;

                    case KeyEvent.VK_N:
                        widget.doHistory(KeyEvent.VK_DOWN);
                        break;
                    case KeyEvent.VK_P:
                        widget.doHistory(KeyEvent.VK_UP);
                        break;
                    case KeyEvent.VK_H:
                        consumeKeyEvent = widget.doBackspace(ke);
                        widget.fHistoryMatch = -1;
                        break;
                    case KeyEvent.VK_D:
                        consumeKeyEvent = widget.doDelete(ke);
                        widget.fHistoryMatch = -1;
                        break;

                    case KeyEvent.VK_M:
                    case KeyEvent.VK_J:
                        widget.doEnterKey();
                        break;

                    case KeyEvent.VK_W:
                        consumeKeyEvent = widget.doCtrlW();
                        break;
                    case KeyEvent.VK_Y:
                        consumeKeyEvent = widget.doCtrlY();
                        break;

                    case KeyEvent.VK_C:
                        if (sMatlab != null)
                        {
                            sMatlab.interrupt();
                        }
                        break;
                    case KeyEvent.VK_DELETE:
                        consumeKeyEvent = widget.doDelete(ke);
                        widget.fHistoryMatch = -1;
                        break;
                    case KeyEvent.VK_ENTER:
                        {
                            Range selrange = widget.getView().getSel();
                            if (selrange.getMin() < widget.fPromptPos)
                            {
                                //check to see that the file information was selected by the user
                                if (selrange.isEmpty())
                                {
                                    widget.doMFileError(null);
                                }
                            }
                        }
                        break;
                    default:
                        consumeKeyEvent = false;
                        break;
                    }
                }
                else if (modifiers == KeyEvent.SHIFT_MASK)
                {
                    consumeKeyEvent = true;
                    switch (keyCode)
                    {
                    case KeyEvent.VK_LEFT:
                        consumeKeyEvent = widget.doLeft(ke);
                        break;
                    case KeyEvent.VK_HOME:
                        widget.doShiftHome();
                        break;
                    case KeyEvent.VK_END:
                        widget.doShiftEnd();
                        break;
                    case KeyEvent.VK_DELETE:
                        consumeKeyEvent = widget.doDelete(ke);
                        widget.fHistoryMatch = -1;
                        break;
                    case KeyEvent.VK_BACK_SPACE:
                        consumeKeyEvent = widget.doBackspace(ke);
                        widget.fHistoryMatch = -1;
                        break;
                    default:
                        consumeKeyEvent = false;
                        break;
                    }
                }
                else if ((modifiers & KeyEvent.CTRL_MASK) != 0)
                {
                    switch (keyCode)
                    {
                    case KeyEvent.VK_LEFT:
                        consumeKeyEvent = widget.doLeft(ke);
                        break;
                    default:
                        consumeKeyEvent = false;
                        break;
                    }
                }

                if (consumeKeyEvent)
                {
                    ke.consume();
                    widget.enableUndoRedo();
                    widget.enableSelectionDependentCommands();
                }

                return;
            }
        }


    private static class PostKeyHandler extends KeyAdapter {

        private MatlabCommandWidget widget;
        PostKeyHandler(MatlabCommandWidget widget) {
            this.widget = widget;
        }

        public void keyPressed(KeyEvent e) {
            widget.enableUndoRedo();
            widget.enableSelectionDependentCommands();
        }

    }


    private class ExecuteCommandService implements MLExecuteCommand {
        public void executeCommand(String command) {
            MatlabCommandWidget.executeCommand(command);
        }
    }


    static class ContextListener extends MouseAdapter {

        private MatlabCommandWidget widget;
        ContextListener(MatlabCommandWidget widget) {
            this.widget = widget;
        }

        public void mousePressed(MouseEvent e) {
            if (e.isPopupTrigger())
                widget.doContextMenu(e);
            else {
                if ((e.getModifiers() == MouseEvent.BUTTON1_MASK) &&
                        (e.getClickCount() == 1)) {

                    MWStyle style = widget.getModel().getStyleAt(widget.getView().posFromPixel(e.getPoint()));

                    if ((style.getStyle() & 1) != 0) {
                        e.consume();
                        widget.doMFileError(e.getPoint());
                    }
                }
            }
        }

        public void mouseReleased(MouseEvent e) {
            if (e.isPopupTrigger())
                widget.doContextMenu(e);
            else if (widget.fConsoleMode && (e.getModifiers() == MouseEvent.BUTTON1_MASK) &&
                     (e.getClickCount() == 3)) {
                MWTextModel model = widget.getModel();
                MWTextView view = widget.getView();
                int selStart = view.getSelMin();
                int selEnd = view.getSelMax();
                int line = model.lineFromPos(selStart);
                int lineStart = model.getLineStart(line);
                int lineEnd = model.getLineEnd(line);
                if (selStart == lineStart && selEnd == lineEnd) {
                    int tline = line;
                    while (line > 0 && model.charAt(lineStart-1) == '\r') {
                        lineStart = model.getLineStart(--line);
                    }
                    if (lineStart < widget.fPromptPos && lineEnd > widget.fPromptPos)
                        lineStart = widget.fPromptPos;

                    line = tline;
                    int lineLimit = model.getNumLines()-1;
                    while (line < lineLimit && model.charAt(lineEnd-1) == '\r') {
                        lineEnd = model.getLineEnd(++line);
                    }
                    if (view.getSelMin() != lineStart || view.getSelMax() != lineEnd)
                        view.setSel(lineStart, lineEnd);
                }
            }
        }
    }


    private class TabFindHandler implements Runnable {

        String fCompletionString;

        public TabFindHandler(String completionString) {
            fCompletionString = completionString;
        }

        public void run() {
            int selEnd = getView().getSelEnd();

            String targetString;
            try {
                targetString = sMatlab.findTabCompletion(fCompletionString);
            }
            catch (Exception e) {
                targetString = new String("");
                e.printStackTrace();
            }

            if (targetString.length() > 0) // put this string back to the
            // command window
            {
                consoleInsertString(selEnd, targetString);
            }
            else {
                getView().beep();
                fFirstTab = false;
            }
            setWaitingForResponse(false);
        }

    } // end TabFindHandler


    private class TabShowHandler implements Runnable {

        public void run() {
            char[] str_chars;
            int oldHilitingType;

            synchronized (MatlabCommandWidget.this) {
                int lineStart = fPromptPos - fPromptStr.length();
                if (lineStart < 0) {
                    lineStart = 0;
                }

                String str = getModel().getText(lineStart, getModel().length());
                str_chars = str.toCharArray();

                oldHilitingType = fHilitingType;
                fHilitingType = NO_HILITE;
                /*not to interfere with highlighting in insert_line*/
                fPromptPad = false;

                try {
                    getModel().suspendTextEventNotification();
                    insertLine(str_chars, str_chars.length, lineStart);
                } finally {
                    getModel().resumeTextEventNotification();
                }
            }

            try {
                sMatlab.showTabCompletions();
            } catch (Exception e)
            {
                e.printStackTrace();
            }

            synchronized (MatlabCommandWidget.this) {
                fHilitingType = oldHilitingType;
            }
            setWaitingForResponse(false);
        }

    } // end TabShowHandler


    private class PrefsChangeListener implements PrefListener {
         public void prefChanged(PrefEvent event) {
            int eventType = event.getEventType();
            String key;
            if (eventType == 1)
            {
                key = (String)event.getPrefKey();
                if (key.equals("CommandWindowFont")
                    || key.equals("CommandWindowUseDesktopFont")) {
                    setCommandWindowFont();
                } else if (key.equals("CommandWindowTextColor")) {
                    setTextStyle(CmdWinPrefsColorPanel.getTextStyle());
                    highlightPreviousText();
                } else if (key.equals("CommandWindowBackgroundColor")) {
                    setBackgroundStyle(CmdWinPrefsColorPanel.getBackgroundStyle());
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
                } else if (key.equals("CommandWindowDelimiterOptions")) {
                    setDelimiterMatchingOptions(Prefs.getIntegerPref("CommandWindowDelimiterOptions"));
                } else if (key.equals("CommandWindowWrapLines")) {
                    setConsoleMode(Prefs.getBooleanPref("CommandWindowWrapLines"));
                }
            }
        }
    }

    private static class CmdWinPasteListener implements XPasteListener {
        private MatlabCommandWidget widget;
        CmdWinPasteListener(MatlabCommandWidget widget) {
            this.widget = widget;
        }

        private static class PasteQueueEvent extends QueueEvent {
            private CmdWinPasteListener listener;
            private String fTextToPaste;
            public PasteQueueEvent(CmdWinPasteListener listener, String textToPaste) {
                this.listener = listener;
                fTextToPaste = textToPaste;
            }

            public void dispatch() {
                listener.widget.doActualPaste(fTextToPaste);
            }
        }


        public void pasteSelection(String text) {
            if (text != null) {
                QueueEvent.postQueueEvent(new PasteQueueEvent(this, text));
            }
        }
    }


    private static class KeyEventFilter extends KeyAdapter {

        private MatlabCommandWidget widget;
        KeyEventFilter(MatlabCommandWidget widget) {
            this.widget = widget;
        }

        public void keyPressed(KeyEvent e) {
            int modifiers = e.getModifiers();
            int keyCode = e.getKeyCode();

            if (keyCode == KeyEvent.VK_C) {
                 if (modifiers == KeyEvent.CTRL_MASK) {
                     if (!widget.fCenter.getCommandEnabled(910))
                         e.consume();
                 } else if (modifiers == 0) {
                     if ((Character.getNumericValue(e.getKeyChar())) == -1) {
                         e.setModifiers(KeyEvent.CTRL_MASK);
                         e.setKeyChar('c');
                         if (!widget.fCenter.getCommandEnabled(910))
                             e.consume();
                     }
                 }
            } else if (keyCode == KeyEvent.VK_CANCEL) {
                if (PlatformInfo.isWindows()) {
                    if (modifiers == KeyEvent.CTRL_MASK || (modifiers == 0 && (Character.getNumericValue(e.getKeyChar())) == -1)) {
                        if (!widget.fCenter.getCommandEnabled(910)) {
                            e.setKeyChar('c');
                            e.setKeyCode(KeyEvent.VK_C);
                            e.setModifiers(KeyEvent.CTRL_MASK);
                            e.consume();
                        }
                    }
                }
            }
        }

    }


    private class SizeChangeListener extends ComponentAdapter {

        private MatlabCommandWidget widget;
        SizeChangeListener(MatlabCommandWidget widget) {
            this.widget = widget;
        }

        public void componentResized(ComponentEvent event) {
            if (sMatlab != null) {
                int numLinesHigh;
                int numLinesWide;

                numLinesHigh = getView().numCompleteLinesHigh();
                numLinesWide = getView().getTextCanvasSize().width /
                        getModel().getFontWidth();

                sMatlab.setWindowSize(numLinesHigh, numLinesWide, 0);
            }

            if (fConsoleMode)
               doConsoleWrap(0);

            if (getView().getSelMax() >= widget.fPromptPos)
                getView().scrollLineToBottom(getModel().getNumLines() - 1);
            else
                getView().scrollPosIntoView(getView().getSelMax());
        }
    }

}
