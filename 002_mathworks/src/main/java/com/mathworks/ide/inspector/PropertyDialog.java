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
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Insets;
import java.awt.Toolkit;
import java.beans.PropertyEditor;

// A simple dialog with command buttons at the bottom.
// The user cannot resize this dialog and it is modal.
// It contains the custom editor
public class PropertyDialog extends MWPanel 
  implements MWWindowOwner, 
  MWCommandTarget, 
  ValueValidityListener { 
    
    /**
     * Command ids registered with the command center for each button.
     */
    private final static int DONE = 0;
    private final static int OK = 1;
    private final static int CANCEL = 2;
    private final static int NUM_BUTTONS = 3;
    
    private PropertyCell fOwner;
    private Component fEditorComponent;
    private MWCommandCenter fCommandCenter;
    private MWDialog fDialog;
    
    // Creates, posts, and handles messages from a modal dialog
    PropertyDialog(String title, PropertyCell owner) {
	fOwner = owner;
	fCommandCenter = new MWCommandCenter(this);
	
	// The custom editor is put right into this panel.
	setLayout(new BorderLayout());
	setFont(new Font("Dialog", Font.PLAIN, 10));
	fEditorComponent = owner.getEditor().getCustomEditor();
	add(BorderLayout.CENTER, fEditorComponent);
	
	// The order of the OK and Cancel buttons depends on the
	// platform appearance.
	MWPanel panel = new MWPanel();
	panel.setLayout(new FlowLayout(FlowLayout.RIGHT));
	MWButton defaultButton;
	
	// Editors that can apply get OK and Cancel, in an order that depends on the appearance. Others
	// get a single Done, which only closes.
	if (MWPropertyEditorUtils.canApply(owner.getEditor())) {
	    if (PlatformInfo.getAppearance() == 0) {
		panel.add(buildCommandButton("Cancel", CANCEL));
		panel.add(defaultButton = buildCommandButton("OK", OK));
		
	    } else {
		panel.add(defaultButton = buildCommandButton("OK", OK));
		panel.add(buildCommandButton("Cancel", CANCEL));
	    }
	} else {
	    panel.add(defaultButton = buildCommandButton("Done", DONE));
	}
	add(BorderLayout.SOUTH, panel);
	
	if (title==null) 
	  title = owner.getEditor().getClass().getName();
	
	// This is null when the view is not inside a Frame.
	Frame parent = getViewFrame();
	// The third argument makes the dialog modal.
	fDialog = new MWDialog(parent, title, true);
	
	// Give the dialog a default button.
	fDialog.setDefaultButton(defaultButton);
	
	fDialog.setResizable(false);
	fDialog.addWindowListener(new MWWindowActivater(this));
	fDialog.add(this, BorderLayout.CENTER);
	// On this platform the size is the preferred size plus the parent frame's insets, with zero
	// insets when there is no parent.
	if (PlatformInfo.getPlatform() == 2) {
	    // Size the dialog from the preferred size plus the
	    // parent frame insets instead of packing.
	    Dimension sd = getPreferredSize();
	    Insets insets;
	    
	    if (parent != null) {
	      insets = parent.getInsets();
	    } else {
	      insets = new Insets(0,0,0,0);
	    }
	    
            sd.width += insets.left + insets.right;
            sd.height += insets.top + insets.bottom;
            fDialog.setSize(sd);
	} else {
	    fDialog.pack();
	}
	
	// Editors that report value validity drive the OK button.
	if (fEditorComponent instanceof ValueValiditySource) {
	  ValueValiditySource valueV;
	  valueV = (ValueValiditySource)fEditorComponent;
	    valueV.addValueValidityListener(this);
	    // Sets the OK button from the editor's current validity before any change event arrives.
	    setValueValid(valueV.isValueValid());
	}
	
	centerDialog();
	// Shown last, after sizing, centring and listener setup are done.
	fDialog.setVisible(true);
    }
    
    // Enables the OK button. This is the case when the currently
    // edited Object has no Illegal State. 
    private void setValueValid(boolean validValue) {
      fCommandCenter.setCommandEnabled(OK, validValue);
    }
    
    // The object must implement ValueValidityListener
    public void valueValidityChanged(ValueValidityEvent event) {
      // Events from any other component are ignored.
      if (event.getSource() == fEditorComponent) {
	setValueValid(event.isValueValid());
      }
    }
    
    private void centerDialog() {
	
	Dimension  screenSize = 
	    Toolkit.getDefaultToolkit().getScreenSize();
	
	Dimension dialogSize = fDialog.getSize();
	// Centres on the screen, not on the parent frame. A dialog larger than the screen gets a
	// negative origin.
	int x = (screenSize.width - dialogSize.width) / 2;
	int y = (screenSize.height - dialogSize.height) / 2;
	
	fDialog.setLocation(x,y);
    }
    
    // Get an enclosing frame, if there is one.
    private Frame getViewFrame() {
	Container parent = fOwner.getView().getParent();
	
	// Walks up the containers until it reaches a Frame or the top.
	while (parent != null && !(parent instanceof Frame)) {
	    parent = parent.getParent();
	}
	
	Frame f = null; 
	if (parent instanceof Frame) {
	  f = (Frame)parent;
	}
	return f;
    }
    
    private MWButton buildCommandButton(String label, int cmd) {
      MWButton foo = new MWButton(label);
      fCommandCenter.addCommandSource(foo, cmd);
      return foo;
    }
    
    /**
     * Only OK applies, and only if the editor can apply. Done and Cancel just close.
     */
    public void doCommand(int command) {
	if (command == OK) {
	    // Apply the changes to the data if OK
	    PropertyEditor editor = fOwner.getEditor();
	    if (MWPropertyEditorUtils.canApply(editor)) {
		MWPropertyEditorUtils.apply(editor); 
	    }
	}
	closeWindow();
    }
    
  // MWWindowOwner  ----------------------------------------
  public int closeWindow() {
      // Stop listening to the editor's value validity.
      if (fEditorComponent instanceof ValueValiditySource) {
          // Removes the listener added in the constructor so the editor stops calling back into
          // this dialog.
          ValueValiditySource valueV;
	  valueV = (ValueValiditySource)fEditorComponent;
          valueV.removeValueValidityListener(this);
      }
      
      if (fOwner != null) {
	  fOwner.customEditorClosed();
      }
      // The dialog is disposed only after the owner has been told the editor closed.
      fDialog.dispose();
      return 0;
  }
  
    public String getShortName() {
	return "";
    }
  
    public String getLongName() {
	return "";
    }
  
    // Needed because MWWindowActivater is a window listener
    public void setActive(boolean active) {
	// do nothing
    }
}
