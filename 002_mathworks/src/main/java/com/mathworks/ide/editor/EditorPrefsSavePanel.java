/*
 * Builds one preferences panel, created on first use, for choosing a source control system and,
 * for one of those systems, entering a user name, password and database file path.
 * createPrefsPanel builds the widgets on its first call through constructPrefsPanel, then reloads
 * their values from EditorOptions on each call; commitPrefsChanges writes them back. The widgets
 * live in static fields shared by the builder, the two listeners and the enable helper, so the
 * panel must be built before any of them run. Choice positions map to stored names through two
 * translate methods whose order must match the order in which items are added to the choice.
 */
package com.mathworks.ide.editor;

import com.mathworks.mwt.MWButton;
import com.mathworks.mwt.MWChoice;
import com.mathworks.mwt.MWContainer;
import com.mathworks.mwt.MWGroupbox;
import com.mathworks.mwt.MWLabel;
import com.mathworks.mwt.MWPanel;
import com.mathworks.mwt.MWTextField;
import com.mathworks.mwt.dialog.MWFileDialog;
import com.mathworks.mwt.dialog.MWFileFilter;

import java.awt.Component;
import java.awt.Container;
import java.awt.FileDialog;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

public class EditorPrefsSavePanel {
	/**
	 * One stateless listener instance; it reads the choice through the static field rather than
	 * from the event.
	 */
	private static ItemListener scsListener = new SCSItemListener();
	/**
	 * Stays null until the first createPrefsPanel call, and serves as the "already built" flag for
	 * both public methods.
	 */
	private static MWPanel sPrefsPanel = null;
	private static MWChoice fSourceControlChoice;
	private static MWTextField userNameTextField;
	private static MWTextField passwordTextField;
	private static MWTextField databaseTextField;
	private static MWButton browseButton;
	
	/**
	 * Display labels for the choice; the order they are added in constructPrefsPanel fixes indices
	 * 0 to 5, which translateDisplayToInternalString decodes.
	 */
	private static String NOSYSTEM = EditorApplication.intlString("pref.save.option.none");
	private static String CLEARCASE = "ClearCase (Rational Software Corporation)";
	private static String PVCS = "PVCS (Merant)";
	private static String SS = "Microsoft Visual SourceSafe";
	private static String RCS = "RCS";
	private static String CUSTOM = EditorApplication.intlString("pref.save.option.custom");
    private static MWPanel constructPrefsPanel() 
    {
        // The static field is set here as well because the browse listener reads it later to find
        // the owning frame.
        sPrefsPanel = new MWPanel(new GridBagLayout());
        Insets labelInsets = new Insets(2,0,0,0);
        Insets fieldInsets = new Insets(2,3,0,0);

        // first, setting the source control combo
        MWLabel SCS = new MWLabel(EditorApplication.intlString("pref.save.System"));
        // Row 0 holds the label in column 0 with no stretch and the choice in column 1, which
        // takes all the extra width (weightx 1.0).
        addComponent(sPrefsPanel, SCS, 0, 0, 0.0, 0.0, 1, 1, GridBagConstraints.NONE, labelInsets, GridBagConstraints.NORTH);
                
        fSourceControlChoice = new MWChoice();
		// Index order matters: 0 is none and 5 is custom, matching the switch cases in
		// translateDisplayToInternalString.
		fSourceControlChoice.add(NOSYSTEM);
		fSourceControlChoice.add(CLEARCASE);
		fSourceControlChoice.add(PVCS);
		fSourceControlChoice.add(SS);
		fSourceControlChoice.add(RCS);
		fSourceControlChoice.add(CUSTOM);

        addComponent(sPrefsPanel, fSourceControlChoice, 1, 0, 1.0, 0.0, 1, 1, GridBagConstraints.HORIZONTAL, fieldInsets, GridBagConstraints.NORTH);                

        // Selection changes made by the user enable or disable the group's fields through
        // SCSItemListener.
        fSourceControlChoice.addItemListener(scsListener);

        // now setting the components for SourceSafe
		MWGroupbox SSGroupbox = new MWGroupbox(EditorApplication.intlString("pref.save.sourcesafe"));
		SSGroupbox.setLayout(new GridBagLayout());

		MWLabel userNameLabel = new MWLabel(EditorApplication.intlString("pref.save.sourcesafe.username"));
		userNameTextField = new MWTextField();
		addComponent(SSGroupbox, userNameLabel, 0, 0, 0.0, 0.0, 1, 1, GridBagConstraints.NONE, labelInsets, GridBagConstraints.NORTH);                
		// Text fields span two columns in rows 0 and 1 so they line up with the database field
		// plus browse button in row 2.
		addComponent(SSGroupbox, userNameTextField, 1, 0, 1.0, 0.0, 2, 1, GridBagConstraints.HORIZONTAL, fieldInsets, GridBagConstraints.NORTH);                

		MWLabel passwordLabel = new MWLabel(EditorApplication.intlString("pref.save.sourcesafe.password"));
		passwordTextField = new MWTextField();
		addComponent(SSGroupbox, passwordLabel, 0, 1, 0.0, 0.0, 1, 1, GridBagConstraints.NONE, labelInsets, GridBagConstraints.NORTH);                
		addComponent(SSGroupbox, passwordTextField, 1, 1, 1.0, 0.0, 2, 1, GridBagConstraints.HORIZONTAL, fieldInsets, GridBagConstraints.NORTH);                

		MWLabel databaseLabel = new MWLabel(EditorApplication.intlString("pref.save.saourcesafe.database"));
		addComponent(SSGroupbox, databaseLabel, 0, 2, 0.0, 0.0, 1, 1, GridBagConstraints.NONE, labelInsets, GridBagConstraints.NORTH);                
		databaseTextField = new MWTextField();
		addComponent(SSGroupbox, databaseTextField, 1, 2, 1.0, 0.0, 1, 1, GridBagConstraints.HORIZONTAL, fieldInsets, GridBagConstraints.NORTH);                
		
		browseButton = new MWButton(EditorApplication.intlString("pref.save.sourcesafe.browse"));
		addComponent(SSGroupbox, browseButton, 2, 2, 0.0, 0.0, 1, 1, GridBagConstraints.NONE, fieldInsets, GridBagConstraints.NORTH);
		// Opens a load dialog filtered by the named ini file; the chosen path comes back through
		// SelectFileActionListener, not as a return value.
		browseButton.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e)
			{
				MWFileDialog fd = new MWFileDialog(((MWContainer)sPrefsPanel).getFrame(), "Find database",
											FileDialog.LOAD, new MWFileFilter("srcsafe.ini"), new SelectFileActionListener());
				fd.setVisible(true);
			}
		});
		// The whole group sits in row 1 under the choice, spanning both columns.
		addComponent(sPrefsPanel, SSGroupbox, 0, 1, 1.0, 1.0, 2, 1, GridBagConstraints.HORIZONTAL, labelInsets, GridBagConstraints.NORTH);                

        return sPrefsPanel;
    }

    private static void addComponent(Container parent, Component comp, 
                                     int x, int y, double wx, double wy, 
                                     int cellw, int cellh, 
                                     int fill, Insets insets, int anchor){

      // The cast requires the parent to already use GridBagLayout; both containers get one before
      // anything is added.
      GridBagLayout gridbag = (GridBagLayout) parent.getLayout();
      // A fresh constraints object is made per call so one component's settings never carry over
      // to the next.
      GridBagConstraints c = new GridBagConstraints();
        
      c.gridx = x;
      c.gridy = y;
      c.gridwidth = cellw;
      c.gridheight = cellh;
      c.weightx = wx;
      c.weighty = wy;
      c.fill = fill;
      c.insets = insets;
      c.anchor = anchor;
        
      parent.add(comp, c);
    }

    static class SelectFileActionListener implements ActionListener
    {
		public void actionPerformed(ActionEvent e)
		{
 			MWFileDialog sourceDialog = (MWFileDialog)e.getSource();
 			
 			// A null file means the dialog was cancelled, so the field keeps its current text.
 			if(sourceDialog.getFile() == null) 
 			{
    			return ;
    		}
			// Directory and file name are joined with nothing between them, e.g. "C:\db\" and
			// "srcsafe.ini" give "C:\db\srcsafe.ini".
			StringBuffer buffer = new StringBuffer(String.valueOf(sourceDialog.getDirectory()));
			buffer.append(sourceDialog.getFile());
			databaseTextField.setText(buffer.toString());
 		}
    }
	
	public static MWPanel createPrefsPanel()
	{
		// The panel is built once; later calls reuse the same widgets and only refresh their
		// values.
		if(sPrefsPanel == null) 
			sPrefsPanel = constructPrefsPanel();
			
		String systemName = EditorOptions.getSourceControlSystem();
		// Sets the enable state from the stored system so the fields start correct before any user
		// selection.
		if(systemName.compareTo("sourcesafe") == 0) 
		{
			enableSourceSafeItems(true);
		}			
		else enableSourceSafeItems(false);
		
		// A stored name that matches no entry falls back to the "none" label, so select always
		// finds an item.
		String choiceString = translateInternalToDisplayString(systemName);
		fSourceControlChoice.select(choiceString);
		
		userNameTextField.setText(EditorOptions.getSourceSafeUserName());
		passwordTextField.setText(EditorOptions.getSourceSafePassword());
		// Fields are filled even while disabled, so switching back to that system shows the stored
		// values.
		databaseTextField.setText(EditorOptions.getSourceSafeDatabase());
		return sPrefsPanel;
	}
	
	public static void commitPrefsChanges()
	{
		// Nothing to commit if the panel was never built, since the widget fields would still be
		// null.
		if(sPrefsPanel == null) return;
		int index = fSourceControlChoice.getSelectedIndex();
		// The internal name is stored instead of the display text, so the saved value does not
		// depend on the localized label.
		String systemName = translateDisplayToInternalString(index);
		String userString = userNameTextField.getText();
		String passString = passwordTextField.getText();
		String dataString = databaseTextField.getText();
		
		EditorOptions.setSourceControlSystem(systemName);
		// Entered values are trimmed before saving, e.g. "  user " is stored as "user".
		EditorOptions.setSourceSafeUserName(userString.trim());
		EditorOptions.setSourceSafePassword(passString.trim());
		EditorOptions.setSourceSafeDatabase(dataString.trim());
	}
	
	static class SCSItemListener implements ItemListener
	{
		public void itemStateChanged(ItemEvent ie)
		{
			// The selection is decoded by index so the comparison uses the internal name rather
			// than the localized label.
			int index = fSourceControlChoice.getSelectedIndex();
			String selected = translateDisplayToInternalString(index);
			if(selected.compareTo("sourcesafe") == 0)
			{
				enableSourceSafeItems(true);
			}
			else
			{
				enableSourceSafeItems(false);
			}
		}
	}
	
	/**
	 * Switches the three text fields and the browse button together so they always share one
	 * state.
	 */
	private static void enableSourceSafeItems(boolean what)
	{
		if(what == true)
		{
			userNameTextField.setEnabled(true);
			passwordTextField.setEnabled(true);
			databaseTextField.setEnabled(true);
			browseButton.setEnabled(true);
		}
		else
		{
			userNameTextField.setEnabled(false);
			passwordTextField.setEnabled(false);
			databaseTextField.setEnabled(false);
			browseButton.setEnabled(false);
		}
	}
	
	/**
	 * Maps a choice index to its stored name; any index outside 0 to 5, such as -1 when nothing is
	 * selected, gives "none".
	 */
	private static String translateDisplayToInternalString(int i)
	{
		String name = null;
		switch(i)
		{
			case 0:
				name = "none";
				break;
			case 1:
				name = "clearcase";
				break;
			case 2:
				name = "pvcs";
				break;
			case 3:
				name = "sourcesafe";
				break;
			case 4:
				name = "rcs";
				break;
			case 5:
				name = "customverctrl";
				break;
			default:
				name = "none";
		}
		return name;
	}
	
	/**
	 * Inverse of the index table, returning the display label; an unmatched name such as "cvs"
	 * falls back to NOSYSTEM.
	 */
	private static String translateInternalToDisplayString(String choice)
	{
		String selected = null;
		if(choice.compareTo("none") == 0) selected = NOSYSTEM;
		else if(choice.compareTo("clearcase") == 0) selected = CLEARCASE;
		else if(choice.compareTo("pvcs") == 0) selected = PVCS;
		else if(choice.compareTo("sourcesafe") == 0) selected = SS;
		else if(choice.compareTo("rcs") == 0) selected = RCS;
		else if(choice.compareTo("customverctrl") == 0) selected = CUSTOM;
		else selected = NOSYSTEM;
		return selected;
	}
}
