package com.mathworks.ide.arrayeditor;

import com.mathworks.ide.desktop.DTApplication;
import com.mathworks.ide.desktop.DTClient;
import com.mathworks.ide.desktop.DTDockPath;
import com.mathworks.ide.desktop.Desktop;
import com.mathworks.ide.desktop.MLDesktop;
import com.mathworks.jmi.Matlab;
import com.mathworks.jmi.types.MLArrayRef;
import com.mathworks.mwt.MWCloseBox;
import com.mathworks.mwt.MWContainer;
import com.mathworks.mwt.MWFrameProxy;
import com.mathworks.mwt.MWLabel;
import com.mathworks.mwt.MWMenuBar;
import com.mathworks.mwt.MWPanel;
import com.mathworks.mwt.MWTabPanel;
import com.mathworks.mwt.MWTextField;
import com.mathworks.mwt.MWToolbar;
import com.mathworks.mwt.MWUtils;
import com.mathworks.mwt.command.MWCommandCenter;
import com.mathworks.mwt.command.MWCommandTarget;
import com.mathworks.mwt.table.Table;
import com.mathworks.mwt.window.MWWindowOwner;
import com.mathworks.mwt.window.WindowRegistry;
import com.mathworks.util.PlatformInfo;
import com.mathworks.util.ResLoader;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.Image;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Enumeration;
import java.util.Hashtable;

/**
 * Array Viewer class, creates and wraps the Array Viewer operation.  Contains
 * methods for displaying an Array Viewer and closing it.
 */
public class ArrayEditor extends MWContainer
        implements MWWindowOwner, MWCommandTarget, DTApplication
{
    // Widgets and misc. params for the GUI
    private static final int EDIT_PREFS = 101;

    // For building name and hashkey strings to identify each window
    private static final String DELIM = "-";
    private static final String MY_NAME = "Array Editor";

    // Instance fields for GUI, etc
    private ArrayView fArrayView;
    private ArrayEditorToolbar fToolbar;
    private MWTextField fWidthField;
    private MWTextField fHeightField;
    private MWFrameProxy fFrame;
    private MWCommandCenter fCommandCenter;
    private DTClient fClient;

    // Class fields
    private static Image sWindowIcon = null;
    private static Matlab sMatlab = null;
    private static Hashtable sEditors = null;
    private static ArrayEditorPrefs sPreferences;

    /**
     * Constructs and initializes a new ArrayEditor to view the named
     * variable.
     * @param varName the variable to view
     */
    public ArrayEditor(String varName)
    {
        this(varName, null);
    }

    /**
     * Every editor shares one static preferences object. It is created here if none exists,
     * because closeWindow drops it when the last editor closes.
     */
    public ArrayEditor(String varName, MWFrameProxy fr)
    {
        // Initialize the preferences object
        if (sPreferences == null)
            sPreferences = new ArrayEditorPrefs();

        // Create the command center and disable the standard commands
        fCommandCenter = new MWCommandCenter(this);
        // Of the command IDs touched here, only EDIT_PREFS stays enabled. doCommand handles
        // EDIT_PREFS and -103 and ignores every other code.
        fCommandCenter.setCommandEnabled(-203, false);
        fCommandCenter.setCommandEnabled(-204, false);
        fCommandCenter.setCommandEnabled(-205, false);
        fCommandCenter.setCommandEnabled(-201, false);
        fCommandCenter.setCommandEnabled(-202, false);
        fCommandCenter.setCommandEnabled(EDIT_PREFS, true);

        // Create the container and add the ArrayView to it
        this.setLayout(new BorderLayout());
        // fArrayView must exist before getLongName is called below, because that name is built
        // from the view's variable name.
        fArrayView = new ArrayView(varName);
        if (PlatformInfo.getAppearance() != 1)
        {
            ((Table) fArrayView).setBorderStyle(0);
        }
        this.add(fArrayView, BorderLayout.CENTER);
        // Font choice must match the one prefChanged makes, so a font set at construction and a
        // font set after a preference change agree.
        if (sPreferences.getUseDesktopFont())
            fArrayView.setFont(sPreferences.getDesktopFont());
        else
            fArrayView.setFont(sPreferences.getFont());
        fArrayView.setFormat(sPreferences.getFormat());

        // Build the toolbar and add it to the container
        fToolbar = new ArrayEditorToolbar(this, fCommandCenter);
        // The toolbar listens to the view so that updateControls refreshes the size fields and
        // enabled states on each view event.
        fArrayView.addArrayViewListener(fToolbar);
        this.add(fToolbar, BorderLayout.NORTH);

        // Build the frame to hold the ArrayView
        if (fr == null)
        {
            // Only used when no frame is passed in. The title has the form "Array Editor:
            // <variable name>".
            fFrame = new MWFrameProxy(this, getLongName());
        }
        else
        {
            fFrame = fr;
        }

        // Register the new window
        WindowRegistry.getRegistry().register(this);
        // Bounds are read once here and applied to the frame below, after the icon and size limits
        // are set.
        Rectangle windowBounds = sPreferences.getBounds();

        // Set up the icon for the frame
        if (sWindowIcon == null)
        {
            ResLoader loader = new ResLoader(this);
            if (PlatformInfo.isWindows())
            {
                sWindowIcon =
                        loader.loadImage("resources/arrayeditor32.gif");
            }
            else
            {
                sWindowIcon =
                        loader.loadImage("resources/arrayeditor48.gif");
            }
            // Blocks until the image has loaded, so the frame never gets a partly loaded icon.
            loader.waitForPendingImages();
        }
        fFrame.setIconImage(sWindowIcon);
        // Minimum size is 300 x 100, with no upper limit.
        fFrame.setFrameLimits(300, 100, Integer.MAX_VALUE, Integer.MAX_VALUE);

        // Get the stored bounds, decide where to put the window and size it
        fFrame.setFrameLocation(windowBounds.x, windowBounds.y);
        fFrame.setFrameSize(windowBounds.width, windowBounds.height);

        ((Container) fFrame).add(this, BorderLayout.CENTER);
    }

    /**
     * Executes specific commands that occur with this container's registered
     * components.
     * @param cmd the command code to be executed
     */
    public void doCommand(int cmd)
    {
        // Command codes not listed below are ignored.
        switch (cmd)
        {
            case EDIT_PREFS:
                doEditPrefs();
                break;
            case -103:
                closeWindow();
                break;
        }
    }

    /**
     * Calls the preferences editor dialog from the Array Viewer menubar/CommandCenter.
     */
    private void doEditPrefs()
    {
        ArrayEditorPrefs.showPrefsDialog();
    }

    /**
     * Asks for window focus for the ArrayView.
     */
    public void requestFocus()
    {
        ((Table) fArrayView).requestFocus();
    }

    /**
     * Closes the Array Viewer window.
     * @return 0 when complete.
     */
    public int closeWindow()
    {
        // Does nothing when there is no frame, but still returns 0.
        if (fFrame != null)
        {
            // Save off the window position, size, whether or not it's docked
            fArrayView.commitEditingCell();
            if (fClient != null)
            {
                DTDockPath dockPath = fClient.getDockPath();
                if (dockPath != null)
                {
                    // A non-zero container ID is saved as external = true, together with the frame
                    // bounds. Otherwise the dock path and the docked content size are saved.
                    boolean dockable = (dockPath.getContainerID() != 0);
                    sPreferences.setExternal(dockable);
                    if (dockable)
                    {
                        sPreferences.setBounds(dockPath.getFrameBounds());
                    }
                    else
                    {
                        sPreferences.setPath(dockPath.getPathString());
                        // A tab panel is skipped so the stored size is that of the area holding
                        // the tabs, not of a single tab.
                        Component comp = ((Component) fFrame).getParent();
                        if (comp instanceof MWTabPanel)
                            comp = comp.getParent();
                        Dimension contentSize;
                        if (comp != null)
                            contentSize = comp.getSize();
                        else
                            contentSize = this.getSize();
                        // The origin is 0,0 because a docked restore in createArrayEditor uses
                        // only the width and height.
                        Rectangle storeBounds =
                                new Rectangle(0, 0,
                                        contentSize.width,
                                        contentSize.height);
                        sPreferences.setBounds(storeBounds);
                    }
                }
            }

            // Make the window invisible and dispose it
            fFrame.setVisible(false);
            WindowRegistry.getRegistry().unregister(this);
            fFrame.dispose();

            // Remove this window from the visible hashtable
            if (sEditors != null)
            {
                // Built the same way as the key in createArrayEditor, name + "-" + stack. For
                // example, variable "a" in stack "s" gives "a-s"; a null name gives "null-s".
                String varKey =
                        new StringBuffer(String.valueOf(fArrayView.getVariableName()))
                                .append(DELIM).append(fArrayView.getStack()).toString();
                if (sEditors.containsKey(varKey))
                    sEditors.remove(varKey);
                if (sPreferences != null)
                {
                    // If there's no more open editors, get rid of the prefs
                    if (sEditors.size() == 0)
                    {
                        sPreferences.stopListening();
                        sPreferences = null;
                    }
                }
            }
        }
        return 0;
    }

    /**
     * Activates or deactivates the ArrayView upon focus gain/loss.
     * @param isActive true to activate, false to deactivate.
     */
    public void setActive(boolean isActive)
    {
    }

    /**
     * Gets the Array Viewer frame's title bar name.
     * @return the short name of the ArrayView.
     */
    public String getShortName()
    {
        // Same text as getLongName, e.g. "Array Editor: x".
        return new StringBuffer(MY_NAME).append(": ")
                .append(this.getArrayView().getVariableName()).toString();
    }

    /**
     * Gets the Array Viewer frame's title bar name used in Windows menubar.
     * @return the long name of the ArrayView.
     */
    public String getLongName()
    {
        return new StringBuffer(MY_NAME).append(": ")
                .append(this.getArrayView().getVariableName()).toString();
    }

    /**
     * Defines the closing state of the application.
     * @return 2
     */
    public int desktopSaveAction()
    {
        return 2;
    }

    /**
     * Restores the state of the application. [Not used]
     * @param dis the DataInputStream passed in.
     */
    public void restoreState(DataInputStream dis)
    {
    }

    /**
     * Saves the state of the application. [Not used]
     * @param dos the DataOutputStream passed in.
     */
    public void saveState(DataOutputStream dos)
    {
    }

    /**
     * Gets specifications for docking, splaying, etc. [Not used].
     * @return empty string
     */
    public String getSplayConstraint()
    {
        return ("");
    }

    /**
     * Registers the application type with the Desktop.
     * @return 2
     */
    public int getApplicationType()
    {
        return 2;
    }

    /**
     * Merges the application's current menubar with the Desktop's menubar.
     * @param menubar the current menubar.
     * @return MWMenuBar passed in.
     */
    public MWMenuBar mergeMenus(MWMenuBar menubar)
    {
        return (menubar);
    }

    /**
     * Builds and returns the preferences object.
     * @return the shared ArrayEditorPrefs instance
     */
    protected static ArrayEditorPrefs getPreferences()
    {
        if (sPreferences == null)
            sPreferences = new ArrayEditorPrefs();
        return sPreferences;
    }

    /**
     * Returns the ArrayView instance associated with this frame.
     * @return ArrayView instance that's set.
     */
    protected ArrayView getArrayView()
    {
        return (fArrayView);
    }

    /**
     * Completes the asynchronous invocation started in ArrayEditor.invoke():
     * reports an error or opens the editor.
     *
     * @param varName   the variable in the workspace to open
     * @param stackContext  the stack this ArrayEditor is
     *                  embedded in
     * @param varData   the workspace reference of varName
     * @param notVisible when varData is null, selects the "unsupported"
     *                  message rather than the "nonexistent" one
     * @param parentFrame the frame for an alert, or null to raise a
     *                  MATLAB error instead
     */
    static protected void completeInvoke(String varName, String stackContext,
                                         MLArrayRef varData, boolean notVisible,
                                         Frame parentFrame)
    {
        // Message precedence: a null stack gives the error text. A null varData gives
        // "unsupported" when notVisible is set and "nonexistent" otherwise. Anything else gets
        // whatever supportedType returns, where null means the editor can open.
        String message = null;
        ArrayEditor existingEditor = null;

        // Perform some error checking
        if (stackContext == null)
        {
            // If the stack context isn't found, show an error
            message = ArrayViewUtils.getResource("status.Error");
        }
        else
        {
            if (varData == null)
            {
                if (notVisible)
                {
                    message = ArrayViewUtils.getResource("status.Unsupported");
                }
                else
                {
                    message = ArrayViewUtils.getResource("status.Nonexistent");
                }
            }
            else
            {
                // Generate the hash key
                StringBuffer varKey = new StringBuffer(String.valueOf(varName));
                varKey.append(DELIM);
                varKey.append(stackContext);

                // Check if an ArrayEditor already exists for this variable/stack
                existingEditor = ArrayEditor.getExistingEditor(varKey.
                        toString());
                message = MatlabVariableData.supportedType(varData);
            }
        }

        // An editor already open for the same variable and stack takes priority over a
        // supportedType message and is brought to the front. The lookup only happens when varData
        // is non-null, so stack and data errors are always reported.
        if (message != null && existingEditor == null)
        {
            // Report the problem instead of opening an editor
            if (parentFrame == null)
            {
                // The message is placed inside single quotes as it stands. For message "M" this
                // evaluates error('Array Editor: M').
                ArrayViewLooper.eval(new StringBuffer("error('")
                        .append(MY_NAME).append(": ")
                        .append(message).append("')").toString());
            }
            else
                ArrayViewUtils.arrayViewAlert(parentFrame, message);
        }
        else
        {
            // Create a new editor or bring the existing one to the front
            createArrayEditor(varName, stackContext);
        }
    }

    /**
     * Creates an array editor for the variable, or brings the existing
     * editor for this variable/stack to the front.
     *
     * @param varName       the name of the variable to view
     * @param stackContext  the stack context this variable lives in
     */
    private static void createArrayEditor(String varName, String stackContext)
    {
        // Generate the hash key
        StringBuffer varKey = new StringBuffer(String.valueOf(varName));
        varKey.append(DELIM);
        varKey.append(stackContext);

        // Check if an ArrayEditor already exists for this variable/stack
        final ArrayEditor existingEditor = getExistingEditor(varKey.
                toString());
        Desktop mlDesktop = MLDesktop.getMLDesktop();

        //
        // Logic for docking behavior is the following:
        //  - If there's another ArrayEditor up and it has a client, use its
        //    dock path.
        //  - Otherwise, if the last known position was docked and a dock path
        //    was stored, size the window to the stored bounds and dock it at
        //    that path.
        //  - If none of the above are true, put it in its own frame.
        //
        if (existingEditor == null)
        {
            // This instance just wraps the ArrayView component to make it a
            // DTApplication for the Desktop's sake.
            ArrayEditor workspic = new ArrayEditor(varName);

            // Make Desktop calls to add this as a client window and give it
            // some default dims and coordinates.
            // Try finding an active variable editor to dock into
            ArrayEditor oldEditor = getMasterEditor();

            MWFrameProxy frame = workspic.fFrame;
            DTDockPath dockPath;
            if (oldEditor != null && oldEditor.fClient != null)
            {
                dockPath = oldEditor.fClient.getDockPath();
            }
            else
            {
                // Decide what to do about docking and restore position if
                // set to external
                sPreferences.isExternal();

                String restorePath = sPreferences.getPath();
                // A docked restore needs both external = false and a non-empty stored path.
                // Otherwise the editor gets its own frame.
                if (!sPreferences.isExternal() &&
                        restorePath != null && restorePath.length() > 0)
                {
                    // Last known position was docked...
                    Rectangle winBounds = sPreferences.getBounds();
                    // Both the view and its frame are sized to the stored width and height before
                    // the client is added at the restored path.
                    workspic.setSize(winBounds.width, winBounds.height);
                    ((Component) workspic.fFrame).setSize(winBounds.width, winBounds.height);
                    dockPath = new DTDockPath(restorePath);
                }
                else
                {
                    dockPath = new DTDockPath(frame);
                }
            }
            DTClient dtc;
            // The MATLAB desktop is used when present, otherwise the static Desktop.addClient.
            if (mlDesktop != null)
                dtc = mlDesktop.addClient(workspic, dockPath,
                        workspic.getLongName(), true);
            else
                dtc = Desktop.addClient(workspic, dockPath,
                        workspic.getLongName());
            // fClient must be set here, because closeWindow reads the dock path from it and
            // getMasterEditor callers reuse it.
            workspic.fClient = dtc;
            // The key stored here must match the one closeWindow rebuilds for removal.
            sEditors.put(varKey.toString(), workspic);
        }
        else
            // Just bring this selected frame to the front
        {
            // Relies on the editor's parent being the MWFrameProxy the constructor added it to.
            MWFrameProxy existingFrame =
                    (MWFrameProxy) existingEditor.getParent();
            existingFrame.toFront();
        }
    }

    /**
     * Returns any one open editor, or null when none is open.
     */
    private static ArrayEditor getMasterEditor()
    {
        ArrayEditor oldEditor = null;
        if (sEditors != null && sEditors.size() > 0)
        {
            Enumeration allEd = sEditors.elements();
            if (allEd.hasMoreElements())
            {
                oldEditor = (ArrayEditor) allEd.nextElement();
            }
        }
        return oldEditor;
    }

    /**
     * Check the visibleEditors list for this key/stackContext value. Returns
     * null if doesn't exist already.
     *
     * @param varAndStack string representing the hash key.
     * @return the existing ArrayEditor
     */
    private static ArrayEditor getExistingEditor(String varAndStack)
    {
        ArrayEditor existingEditor = null;
        if (sEditors == null)
            sEditors = new Hashtable();
        if (sEditors.containsKey(varAndStack))
            existingEditor = (ArrayEditor) sEditors.get(varAndStack);
        return existingEditor;
    }

    /**
     * Returns null until the editor table has been created, so callers must check for null.
     */
    protected static Enumeration getOpenArrayEditors()
    {
        Enumeration openEd = null;
        if (sEditors != null)
            openEd = sEditors.elements();
        return openEd;
    }

    /**
     * Creates and displays a new Array Viewer for the named variable.
     *
     * @param varName the variable to be viewed
     */
    public static void invoke(String varName)
    {
        invoke(varName, null);
    }

    /**
     * Creates and displays a new Array Viewer for the named workspace
     * variable by handing the request to ArrayViewLooper.
     *
     * @param varName  the name of the variable to view
     * @param parentFrame reference to Frame instance if displaying
     *              message this way
     */
    public static void invoke(String varName, Frame parentFrame)
    {
        ArrayViewLooper.invoke(varName, parentFrame);
    }

    // Operations known by the controls on this panel
    private class FormatChanger implements ItemListener
    {
        public void itemStateChanged(ItemEvent ie)
        {
            FormatChoice python = (FormatChoice) ie.getItemSelectable();
            // Focus goes back to the table so further keystrokes edit cells, not the format
            // choice.
            fArrayView.setFormat(python.getFormat());
            ((Table) fArrayView).requestFocus();
        }
    }

    /**
     * One instance per size field. Each keeps its own pending confirmation state.
     */
    private static class SizeChanger extends FocusAdapter
            implements ActionListener, Runnable
    {
        private MWTextField fField;
        private ArrayEditor fEditor;
        /**
         * Enter and the later focus loss both call updateViaTextField. This flag makes the second
         * call a no-op while a change is being handled or a confirmation is pending.
         */
        private boolean fDealingWithIt;
        private int fNewValue;
        private int fOldValue;

        public void actionPerformed(ActionEvent ae)
        {
            updateViaTextField((MWTextField) ae.getSource());
        }

        public void focusLost(FocusEvent fe)
        {
            MWTextField tf = (MWTextField) fe.getSource();
            // The selection is cleared before the value is read and applied.
            tf.setSel(0, 0);
            updateViaTextField(tf);
        }

        /**
         * Asks on its own thread, then applies the answer on the event thread. Yes applies the
         * smaller size; no restores the old text. Either way the flag is cleared at the end so the
         * field responds again.
         */
        public void run()
        {
            String warning = ArrayViewUtils.getResource("alert.WarnOfDeletion");
            final boolean confirmed = ArrayViewUtils.askUser((Frame) MWUtils
                    .getTopLevelWindow(fEditor), warning);
            EventQueue.invokeLater(new Runnable() {
                public void run()
                {
                    if (confirmed)
                    {
                        if (fField == fEditor.fWidthField)
                            fEditor.fArrayView.setVarWidth(fNewValue);
                        else
                            fEditor.fArrayView.setVarHeight(fNewValue);
                    }
                    else
                    {
                        fField.setText(Integer.toString(fOldValue));
                    }
                    fDealingWithIt = false;
                }
            });
        }

        private void updateViaTextField(MWTextField tf)
        {
            if (!fDealingWithIt)
            {
                fDealingWithIt = true;
                boolean oK = true;
                String text = tf.getText();
                int newVal = -1;
                try
                {
                    // Text that is not a number leaves newVal at -1, which resets the field to the
                    // current size below.
                    newVal = Integer.parseInt(text);
                }
                catch (Exception e)
                {
                }

                int oldVal;
                if (tf == fEditor.fWidthField)
                    oldVal = fEditor.fArrayView.getVarWidth();
                else
                    oldVal = fEditor.fArrayView.getVarHeight();
                if (newVal >= 0)
                {
                    // Example with a current width of 5: entering 3 asks first, 7 is applied at
                    // once, 5 changes nothing, and "abc" or -2 puts "5" back.
                    if (newVal < oldVal)
                    {
                        // Shrinking deletes data, so ask the user first
                        oK = false;
                        // These fields carry the pending change to run(). They are only valid
                        // while fDealingWithIt is true.
                        fField = tf;
                        fNewValue = newVal;
                        fOldValue = oldVal;
                        (new Thread(this, "Array Editor Alert Thread"))
                                .start();
                    }
                    else if (newVal != oldVal)
                    {
                        if (tf == fEditor.fWidthField)
                            fEditor.fArrayView.setVarWidth(newVal);
                        else
                            fEditor.fArrayView.setVarHeight(newVal);
                    }
                }
                else
                    tf.setText(Integer.toString(oldVal));
                // The flag stays set only when a confirmation thread was started, and run() clears
                // it.
                fDealingWithIt = !oK;
            }
        }

        SizeChanger(ArrayEditor ae)
        {
            super();
            fEditor = ae;
            fDealingWithIt = false;
        }
    }

    private static class ArrayEditorToolbar extends MWPanel
            implements ActionListener
    {
        /** The format selector. **/
        private FormatChoice fChoice;

        /** The editor this toolbar belongs to. **/
        private ArrayEditor fEditor;

        /**
         * Builds the toolbar for Menu operations.
         *
         * @param editor   The ArrayEditor where the toolbar belongs
         * @param comsys   Reference to the command center
         */
        ArrayEditorToolbar(ArrayEditor editor, MWCommandCenter comsys)
        {
            super();
            fEditor = editor;
            this.setLayout(new BorderLayout());
            MWToolbar toolbar = new MWToolbar();
            // The format choice starts at the view's current format.
            fChoice = new FormatChoice(editor.fArrayView.getFormat());
            // FormatChanger is an inner class, so it is created against this toolbar's editor.
            fChoice.addItemListener(editor.new FormatChanger());
            toolbar.addComponent(fChoice);
            toolbar.addSpacer();
            toolbar.addComponent(fieldPanel());
            MWToolbar closeBox = new MWToolbar();
            MWCloseBox cb = new MWCloseBox(comsys, "Close current variable");
            cb.setFocusBehavior(false);
            closeBox.addComponent(cb);
            if (PlatformInfo.getAppearance() != 1)
                closeBox.addSpacer(5);
            this.add(toolbar, BorderLayout.CENTER);
            this.add(closeBox, BorderLayout.EAST);
        } // ArrayEditorToolbar<init>()

        /**
         * Builds the panel for holding the array size display.
         *
         * @return MWPanel containing size display
         */
        private MWPanel fieldPanel()
        {
            MWPanel fieldP = new MWPanel(new FlowLayout(FlowLayout.LEFT,
                    4, 0));
            // Separate SizeChanger objects keep the width and height confirmations independent.
            SizeChanger fieldDealer = new SizeChanger(fEditor);
            SizeChanger fieldDealer2 = new SizeChanger(fEditor);
            // Sets the editor's size fields. They are created here, during toolbar construction,
            // before the toolbar is registered as a view listener, so updateControls always finds
            // them.
            fEditor.fWidthField = new MWTextField(6);
            fEditor.fWidthField.addActionListener(fieldDealer);
            fEditor.fWidthField.addFocusListener(fieldDealer);
            fEditor.fHeightField = new MWTextField(6);
            fEditor.fHeightField.addActionListener(fieldDealer2);
            fEditor.fHeightField.addFocusListener(fieldDealer2);
            fieldP.add(new MWLabel(ArrayViewUtils.getResource("label.Size")));
            // The height field is shown before the width field.
            fieldP.add(fEditor.fHeightField);
            fieldP.add(new MWLabel(ArrayViewUtils.getResource("label.By")));
            fieldP.add(fEditor.fWidthField);
            return (fieldP);
        } // fieldPanel()

        /**
         * Controls the state of the toolbar.
         *
         * @param ae   ActionEvent from ArrayView object
         */
        public void actionPerformed(ActionEvent ae)
        {
            updateControls();
        } // actionPerformed(ActionEvent)

        void updateControls()
        {
            boolean oKFormat = false;
            int type = fEditor.fArrayView.getType();
            int width = fEditor.fArrayView.getVarWidth();
            int height = fEditor.fArrayView.getVarHeight();
            // Both size fields are refreshed on every event, even when they end up disabled.
            fEditor.fHeightField.setText(Integer.toString(height));
            fEditor.fWidthField.setText(Integer.toString(width));
            switch (type)
            {
                case 1:
                case 6:
                case 7:
                case 8:
                case 9:
                case 10:
                case 11:
                case 12:
                case 13:
                case 14:
                case 15:
                    int delayVal = fEditor.fArrayView.getStatus();
                    // Only these status codes enable the format choice and size fields for the
                    // listed types. Every other type disables all three controls.
                    boolean editing = (delayVal == 1
                            || delayVal == 4
                            || delayVal == 7);
                    // The format choice does not apply to type 1
                    oKFormat = (type == 1);
                    fChoice.setEnabled(!oKFormat && editing);
                    fEditor.fHeightField.setEnabled(editing);
                    fEditor.fWidthField.setEnabled(editing);
                    break;
                default:
                    fChoice.setEnabled(false);
                    fEditor.fHeightField.setEnabled(false);
                    fEditor.fWidthField.setEnabled(false);
            }
        }
    }
}
