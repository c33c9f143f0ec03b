package com.mathworks.mwt.print;

/**
* The MWPrinterJob class provides the basic services for 
* interacting with the printer. This class organizes the 
* information to printing and drives the printing process.
* <p>
* Using the MWPrinterJob, the application programmer can 
* render the pages in a document on to a print graphics object.
* He needs only to concentrate on the drawing to the graphics 
* context without worrying about page caching, spooling the
* printer device, etc.
* 
*/
public abstract class MWPrinterJob {
	/**
	 * The return value of MWPrintable.print() if the page exists.
	 * @see MWPrintable
	 */
	public final static int PAGE_EXISTS = 0;
	/**
	 * The return value of MWPrintable.print() if the page does not exist.
	 * @see MWPrintable
	 */
	public final static int NO_SUCH_PAGE = 1;
    /**
     * The last page of a document.
     */
	public final static int LAST_PAGE = -1; 
    
    /**
     * Accessor method to declare the MWPrintable to this
     * print job request.
     */
    public abstract void setMWPrintable(MWPrintable printable);

    /**
     * Prints a set of pages.
     */
    public abstract void print();

    /**
     * Retrieve the page height.
     */
    public abstract double getHeight();
    /**
     * Retrieve the page width.
     */
    public abstract double getWidth();
}
