package com.mathworks.mwt.print;

import java.awt.Graphics;

/**
 * The MWPrintable interface should be implemented by any
 * class whose instances are intended to render themselves
 * in a printing context.
 * <p>
 * The object that implements the MWPrintable interface
 * should be passed to the <code>MWPrinterJob</code>
 * object print() method on an instance of the MWPrinterJob
 * class. That object will be responsible for rendering
 * the pages. The print() method will call back to the
 * MWPrintable object providing it a Graphics context and
 * the MWPrinterJob. It will continue to call back as
 * long as the print() method of the MWPrintable object
 * continues to return PAGE_EXISTS. The MWPrintable object
 * should indicate the end of the print job by returning
 * NO_SUCH_PAGE.
 * @see MWPrinterJob
 */
public interface MWPrintable {
	/**
	 * Print the specified page in the document.
	 * @return PAGE_EXISTS if the page has been printed
	 * or NO_SUCH_PAGE if when there are no more pages to
	 * provide.
	 * @param graphics The context into which the page is
	 * drawn.
	 * @param pf The print job that drives the printing.
	 * @param pageNum Zero-based page number.
	 */
	public int print(Graphics graphics, MWPrinterJob pf, int pageNum);
}
