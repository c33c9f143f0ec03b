package com.mathworks.ide.inspector;

import com.mathworks.beans.editors.MWPropertyEditorUtils;
import com.mathworks.beans.editors.ValueValidityEvent;
import com.mathworks.beans.editors.ValueValidityListener;
import com.mathworks.beans.editors.ValueValiditySource;
import com.mathworks.mwt.MWButton;
import com.mathworks.mwt.MWPanel;
import com.mathworks.mwt.command.MWCommandCenter;
import com.mathworks.mwt.command.MWCommandTarget;
import com.mathworks.mwt.dialog.MWDialog;
import com.mathworks.mwt.window.MWWindowActivater;
import com.mathworks.mwt.window.MWWindowOwner;
import com.mathworks.util.PlatformInfo;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Insets;
import java.awt.Toolkit;
import java.beans.PropertyEditor;

/**
  * PropertyDialog is the window displayed when the PropertyEditor is an attached
  * custom editor.
  */
public class PropertyDialog extends MWPanel implements MWWindowOwner, MWCommandTarget, ValueValidityListener
{
    /**
     * Command ids used with fCommandCenter. DONE is used alone when the editor cannot apply; OK
     * and CANCEL are used together otherwise.
     */
    private static final int     DONE = 0;
    private static final int     OK = 1;
    private static final int     CANCEL = 2;
    private static final int     NUM_BUTTONS = 3;

    private PropertyCell         fOwner;
    private Component            fEditorComponent;
    private MWCommandCenter      fCommandCenter;
    private Dialog               fDialog;

    /**
      * Construct a PropertyDialog.
      *
      * @param title   Title string for the window-
      * @param owner   PropertyCell instance for which this is a custom editor.
      */
    PropertyDialog(String title, PropertyCell owner)
    {
        fOwner = owner;
        fCommandCenter = new MWCommandCenter(this);

        setLayout(new BorderLayout());
        setFont(new Font("Dialog", Font.PLAIN, 10));
        // The custom editor component is kept so that validity events can be matched against it
        // and its listener removed in closeWindow.
        add("Center", fEditorComponent = owner.getEditor().getCustomEditor());

        // Add the command buttons
        MWPanel buttonPanel = new MWPanel();
        buttonPanel.setLayout(new FlowLayout(FlowLayout.RIGHT));

        PropertyEditor editor = owner.getEditor();
        if (MWPropertyEditorUtils.canApply(editor)) {
            // Only the button order depends on the appearance value: Cancel comes before OK when
            // it is 0, and after it otherwise.
            if (PlatformInfo.getAppearance() == 0) {
                buttonPanel.add(buildCommandButton("Cancel", CANCEL));
                buttonPanel.add(buildCommandButton("OK", OK));
            } else {
                buttonPanel.add(buildCommandButton("OK", OK));
                buttonPanel.add(buildCommandButton("Cancel", CANCEL));
            }
        } else {
            buttonPanel.add(buildCommandButton("Done", DONE));
        }
        add("South", buttonPanel);

        // create a dialog window as the view
        if (title == null) {
            title = owner.getEditor().getClass().getName();
        }

        Frame parentFrame = getViewFrame();
        // The dialog is modal, so showing it is the last step of the constructor, after sizing,
        // listener setup and centering.
        fDialog = new MWDialog(parentFrame, title, true);
        fDialog.setResizable(false);
        fDialog.addWindowListener(new MWWindowActivater(this));
        fDialog.add(this, "Center");

        // On Win32 the dialog is sized to its preferred size plus the
        // parent frame's insets instead of being packed.
        if (PlatformInfo.getPlatform() == 2) {
            Dimension size = getPreferredSize();
            // With no enclosing frame, zero insets are used and the dialog gets exactly its
            // preferred size.
            Insets    fi = (parentFrame != null) ? parentFrame.getInsets() : new Insets(0, 0, 0, 0);

            size.width += (fi.left + fi.right);
            size.height += (fi.top + fi.bottom);

            fDialog.setSize(size);
        } else {
            fDialog.pack();
        }

        // The OK button starts in the editor's current validity state. If the component reports no
        // validity, OK is left as it was built.
        if (fEditorComponent instanceof ValueValiditySource) {
            ValueValiditySource vSource = (ValueValiditySource)fEditorComponent;

            vSource.addValueValidityListener(this);
            setValueValid(vSource.isValueValid());
        }

        // This must follow setSize or pack, because centering reads the dialog's final size.
        centerDialog();
        fDialog.setVisible(true);
    }

    // set the OK button's enabled state
    private void setValueValid(boolean valid)
    {
        fCommandCenter.setCommandEnabled(OK, valid);
    }

    // ValueValidityListener implementation
    // Since this dialog only registers as a listener for the editor's
    // ValueValiditySource, this method can simply inspect the event's source
    // to ensure it comes from the expected source.
    public void valueValidityChanged(ValueValidityEvent e)
    {
        // it is unlikely that the source is not expected, but a double-check
        // won't hurt
        if (e.getSource() == fEditorComponent) {
            setValueValid(e.isValueValid());
        }
    }

    private void centerDialog()
    {
        // Center the dialog on the screen.
        Dimension screeSize = Toolkit.getDefaultToolkit().getScreenSize();
        Dimension thisSize = fDialog.getSize();
        // Example: a 1280x1024 screen and a 400x300 dialog give (440, 362). A dialog larger than
        // the screen gets negative coordinates.
        int x = (screeSize.width - thisSize.width) / 2;
        int y = (screeSize.height - thisSize.height) / 2;
        fDialog.setLocation(x, y);
    }

    private Frame getViewFrame()
    {
        Frame frame = null;
        // This walks up from the owner's view to the first enclosing Frame. It returns null if
        // there is none.
        Container view = ((Component)fOwner.getView()).getParent();
        while (view != null && !(view instanceof Frame)) {
            view = view.getParent();
        }
        if (view instanceof Frame) {
            frame = (Frame)view;
        }
        return frame;
    }

    private MWButton buildCommandButton(String label, int command)
    {
        MWButton b = new MWButton(label);
        fCommandCenter.addCommandSource(b, command);
        return b;
    }

    public void doCommand(int command)
    {
        // Only OK writes the editor's value back. DONE and CANCEL just close the window.
        if (command == OK) {
            PropertyEditor pe = fOwner.getEditor();
            if (MWPropertyEditorUtils.canApply(pe)) {
                MWPropertyEditorUtils.apply(pe);
            }
        }
        closeWindow();
    }

    public int closeWindow()
    {
        // The listener is removed before the dialog is disposed so that later validity changes do
        // not reach a closed window.
        if (fEditorComponent instanceof ValueValiditySource) {
            ValueValiditySource vSource = (ValueValiditySource)fEditorComponent;

            vSource.removeValueValidityListener(this);
        }
        if (fOwner != null) {
            fOwner.customEditorClosed();
        }
        fDialog.dispose();

        return 0;
    }

    public void setActive(boolean activateMenus) { }
    public String getShortName() { return ""; }
    public String getLongName()  { return ""; }
}
