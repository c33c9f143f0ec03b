package com.mathworks.mlwidgets.html;

import java.util.Hashtable;

/**
 * HTML text shown directly (not read from a location) is kept here under a "text:" name, so the
 * page can be found again by that name from the history or the address field.
 */
public class StreamingTextCache {
	private static Hashtable sTexts = new Hashtable();
	private static int sCount = 0;

	/**
	 * Stores the text and returns the "text:" name it is kept under.
	 */
	static synchronized String addStreamingText(String text) {
		String name = "text:" + (++sCount);
		sTexts.put(name, text);
		return name;
	}

	public static String getStreamingText(String name) {
		return (String) sTexts.get(name);
	}
}
