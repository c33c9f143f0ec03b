package com.mathworks.mlwidgets.html;

import java.awt.Frame;

/**
 * Opens a PDF file whose link was clicked in the HTML renderer.
 */
public interface PDFFileHandler {
	public void open(Frame frame, String url);
}
