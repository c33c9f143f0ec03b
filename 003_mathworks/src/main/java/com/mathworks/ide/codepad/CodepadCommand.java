package com.mathworks.ide.codepad;

import java.awt.event.KeyEvent;

/** Internal helper class for command ID's and related information.
 *  Note that the command descriptor is an object, not an int.
 *  This is so that command target descriptors are rigorously enforced
 *  at compile time, rather than using (possibly erroneous) const ints.
 */

final class CodepadCommand
{
	private int fId;
	private int fKbdAcc;
	private String fMenuLabel;

	/**
	 * Private, so the constants below are the only instances and can be compared by reference.
	 */
	private CodepadCommand(int id, int acc, String label)
	{
		fId = id;
		fKbdAcc = acc;
		// A null label throws NullPointerException here, during class initialization.
		fMenuLabel = new String(label);
	}

	/** For internal use only. */
	int getID()
	{
		return fId;
	}

	/** For internal use only. */
	int getKbdAcc()
	{
		return fKbdAcc;
	}

	/** For internal use only. */
	String getMenuLabel()
	{
		// Each call returns a new String, so compare labels with equals, not ==.
		return new String(fMenuLabel);
	}

	// Command enums:

	// Running MATLAB code:
	static final CodepadCommand EVALCELL  = new CodepadCommand(
		100, (int)'\n', "Evaluate cell");
	static final CodepadCommand EVALALL  = new CodepadCommand(
		101, 16777226, "Evaluate all");
	static final CodepadCommand EVALCELLANDMOVE  = new CodepadCommand(
		102,  -1, "Slide show");
	
	// Editing the HTML doc:
    static final CodepadCommand ADDCELLDIVIDER  = new CodepadCommand(
		151, -1, "Add cell divider");

	// Actions involving other applications:
	static final CodepadCommand SENDTOEDITOR  = new CodepadCommand(
		201, -1, "Send to editor");

	// File menu commands:
	// An accelerator of -1 means none.
	static final CodepadCommand SAVE  = new CodepadCommand(
		350, KeyEvent.VK_S, "&Save To File...");
	static final CodepadCommand SAVEASHTML  = new CodepadCommand(
		351, -1, "Save &As HTML...");
	
	// Edit menu comment operations.
	static final CodepadCommand COMMENT  = new CodepadCommand(
		1301, KeyEvent.VK_R, "&Comment");
	static final CodepadCommand UNCOMMENT  = new CodepadCommand(
		1302, KeyEvent.VK_T, "&Uncomment");
	
	/**
	 * Its ID, 1300, is below COMMENT's and UNCOMMENT's though declared after them; IDs are grouped
	 * by hundreds per menu area.
	 */
	static final CodepadCommand MERGECOMMENTS  = new CodepadCommand(
		1300, -1, "&Format Selected Comments");	

}
