/*
 * Shows a property editor's custom editor component in a dialog with command buttons. When the
 * editor can apply its value, the buttons are OK and Cancel; otherwise there is a single Done. The
 * constructor builds the panel, sizes and centers the dialog and then shows it. Button presses
 * reach doCommand through the command center. Only OK applies the value, and every command then
 * calls closeWindow, which detaches the validity listener, tells the owner cell and disposes the
 * dialog. If the editor component reports validity, OK is enabled only while the value is valid.
 */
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
import java.awt.Window;
import java.beans.PropertyEditor;

public class PropertyDialog extends MWPanel implements MWWindowOwner, 
                                                       MWCommandTarget,
                                                       ValueValidityListener
{
    /**
     * Command ids that link each button through fCommandCenter to doCommand.
     */
    static private final int DONE = 0;
    static private final int OK = 1;
    static private final int CANCEL = 2;
    static private final int NUM_BUTTONS = 3;

    private PropertyCell fOwner;
    private Component fEditorComponent;
    private MWCommandCenter fCommandCenter;
    private MWDialog fDialog;
        
    PropertyDialog(String title, PropertyCell owner) {
        fOwner = owner;

        // Targets this panel, so a press on any registered button calls doCommand with that
        // button's id.
        fCommandCenter = new MWCommandCenter(this);

        this.setLayout(new BorderLayout());
        setFont(new Font("Dialog",Font.PLAIN,10));

        fEditorComponent = owner.getEditor().getCustomEditor();
        this.add(BorderLayout.CENTER, fEditorComponent);

        Container p = new MWPanel();
        p.setLayout(new FlowLayout(FlowLayout.RIGHT));
        MWButton defaultButton;
        if (MWPropertyEditorUtils.canApply(owner.getEditor())) {
            // Appearance 0 puts Cancel left of OK, any other value puts OK first. In both orders
            // OK is the default button.
            if (PlatformInfo.getAppearance() == 0) {
                p.add(buildCommandButton("Cancel", CANCEL));
                p.add(defaultButton = buildCommandButton("OK", OK));
            } else {
                p.add(defaultButton = buildCommandButton("OK", OK));
                p.add(buildCommandButton("Cancel", CANCEL));
            }
        } else {
            p.add(defaultButton = buildCommandButton("Done", DONE));
        }

        this.add(BorderLayout.SOUTH, p);
        
        // Without a title, the editor's class name is shown.
        if (title == null)
            title = owner.getEditor().getClass().getName();
        
        // May be null when no Frame encloses the view.
        Frame f = getViewFrame();
        fDialog = new MWDialog(f, title, true);
        fDialog.setDefaultButton(defaultButton);
        fDialog.setResizable(false);
        fDialog.addWindowListener(new MWWindowActivater(this));
        fDialog.add(this, BorderLayout.CENTER);
        
        if (PlatformInfo.getPlatform() == 2) {
            // size the dialog from the panel's preferred size plus the frame insets
            Dimension d = this.getPreferredSize();
            // With no parent frame, zero insets are added.
            Insets in = (f != null ? f.getInsets() : new Insets(0,0,0,0));
            d.width += in.left + in.right;
            d.height += in.top + in.bottom;
            fDialog.setSize(d);
        } else {
            fDialog.pack();
        }
        
        if (fEditorComponent instanceof ValueValiditySource) {
            ValueValiditySource vvs = (ValueValiditySource)fEditorComponent;
            vvs.addValueValidityListener(this);
            // Syncs the OK button with the editor's validity before the dialog is shown.
            setValueValid(vvs.isValueValid());
        }
        
        centerDialog();
        fDialog.setVisible(true);
    }

    private void setValueValid(boolean isValid) {
        // Only OK is toggled; Cancel and Done stay enabled.
        fCommandCenter.setCommandEnabled(OK, isValid);
    }

    public void valueValidityChanged(ValueValidityEvent ev) {
        // Ignores validity events from any other source.
        if (ev.getSource() == fEditorComponent) {
            setValueValid(ev.isValueValid());
        }
    }
    
    private void centerDialog() {
        Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
        Dimension size = fDialog.getSize();
        // For a 1280x1024 screen and a 400x300 dialog, this gives (440, 362).
        int x = (screenSize.width - size.width) / 2;
        int y = (screenSize.height - size.height) / 2;
        fDialog.setLocation(x, y);
    }
    
    private Frame getViewFrame() {
        // Climbs from the view's parent to the first enclosing Frame, or returns null if there is
        // none.
        Component c = fOwner.getView().getParent();
        while (c != null && !(c instanceof Frame)) {
            c = c.getParent();
        }
        Frame f = null;
        if (c instanceof Frame) {
            f = (Frame)c;
        }
        return f;
    }
    
    private MWButton buildCommandButton(String label, int command) {
        MWButton button = new MWButton(label);

        fCommandCenter.addCommandSource(button, command);
        return button;
    }
    
    // MWCommandTarget method 
    public void doCommand(int command) {
        // Cancel and Done fall to default and apply nothing, but every command closes the dialog.
        switch (command) {
        case OK:
            PropertyEditor editor = fOwner.getEditor();

            // canApply is checked again before apply is called.
            if (MWPropertyEditorUtils.canApply(editor)) {
                MWPropertyEditorUtils.apply(editor);
            }
            break;
        default:
            break;
        }
        closeWindow();
    }

    public void setActive(boolean active) {;}
    public String getShortName() {return "";}
    public String getLongName() {return "";}
    
    /**
     * Always returns 0. The owner is told the editor closed before the dialog is disposed.
     */
    public int closeWindow() {
        if (fEditorComponent instanceof ValueValiditySource) {
            ((ValueValiditySource) fEditorComponent).removeValueValidityListener(this);
        }
        
        if (fOwner != null)
            fOwner.customEditorClosed();
        fDialog.dispose();
        return 0;
    }
}
