/*
 * Integer command IDs that HTMLRenderer.doCommand switches on; it runs an action only when its
 * command center reports that ID enabled, and setHomeUrl enables HOME.
 */
package com.mathworks.mlwidgets.html;

public class HTMLCommands {
	public static final int GO_BACK = 1;
	public static final int GO_FORWARD		= 2;
	public static final int RELOAD			= 3;
	public static final int EVAL_SELECTION 	= 4;
	public static final int OPEN_SELECTION = 5;
	public static final int HELP_SELECTION = 6;
	public static final int HOME = 7;

	/**
	 * These IDs sit well apart from the 1–7 navigation range, so no two commands collide.
	 */
	public static final int IDPRINT = 551;
	public static final int IDCUT = 900;
	public static final int IDCOPY = 910;
	public static final int IDPASTE = 920;

	// Command ID for viewing a page's HTML source.
	public static final int VIEW_SOURCE = 2250;
}
