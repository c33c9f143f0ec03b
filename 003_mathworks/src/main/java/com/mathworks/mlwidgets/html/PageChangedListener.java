package com.mathworks.mlwidgets.html;

/**
 * Told by the HTML renderer when a page has been shown: its title and its filename (a location,
 * or "text:..." for HTML text set directly).
 */
public interface PageChangedListener {
	public void pageChanged(String title, String filename);
}
