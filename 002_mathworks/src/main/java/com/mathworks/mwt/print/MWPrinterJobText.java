package com.mathworks.mwt.print;

import java.awt.Dimension;
import java.awt.Frame;

/**
 * This implementation of the MWPrinterJob class prints through a native
 * print graphics context instead of MWPrinterJob1 (AWT printing) or
 * MWPrinterJob2 (Java 2 printing).
 * 
 * @see MWPrinterJobFactory
 */
public class MWPrinterJobText extends MWPrinterJob{

	MWPrintable fMWPrintable;
	MWPrintGraphics fGraphics;
	Dimension fPageDimensions;
	Frame fFrame;
	String fJobTitle;
	/**
	 * Never reset, so a repeated print call starts past page 0 and also calls nextPage first.
	 */
	int fPageNumber;
    // Hide this constructor.  Instances are obtained through print requests
    // handled by FactoryUtils.
	private MWPrinterJobText(int hdc, int width, int height)
	{
		fGraphics = new MWPrintGraphics(hdc);
		fPageDimensions = new Dimension(width, height);
	}

	public void setMWPrintable(MWPrintable printable)
	{
		fMWPrintable = printable;
	}

	public void print()
	{
		// Initialize the print abort dialog (user can cancel a printing operation here)
		MWPrintAbortDialog abortDialog = new MWPrintAbortDialog(fFrame, fJobTitle);
		abortDialog.setDelayedNonBlockingVisible();

		try{
		if(fGraphics != null){
			int status = MWPrinterJob.PAGE_EXISTS;
			// All pages share one graphics object, unlike MWPrinterJob1. Font and colour set while
			// drawing one page carry over to the next.
			while(status == MWPrinterJob.PAGE_EXISTS && !abortDialog.isAborted()){

				// if we are on some page besides the first page, we need to let the Graphics
				// object work with this notion-- specifically, we need to be able to push data
				// to the printer when we move into a new page; otherwise, they shall all be 
				// lined up-on-top of one another.
				if(fPageNumber > 0){
					fGraphics.nextPage();
				}

				status = fMWPrintable.print(fGraphics, this, fPageNumber);
				fPageNumber++;
			}
		}	
		}finally{
			// Notify the Graphics Object that the print job is complete.
			if(fGraphics != null)
				fGraphics.endJob();
			abortDialog.dispose();
		}
	}

    /**
     * Retrieve the page height.
     */
    public double getHeight()
	{
		return fPageDimensions.height;
	}
    /**
     * Retrieve the page width.
     */
	public double getWidth()
	{
		return fPageDimensions.width;
	}
    
    public void setFrame(Frame f){
        fFrame = f;
    }
    public void setJobTitle(String s){
        fJobTitle = s;
    }
}
