/*
 * Adapts AWT's Toolkit PrintJob to MWPrinterJob. print asks the MWPrintable for one page at a
 * time, each on a fresh Graphics, until it returns NO_SUCH_PAGE or the user cancels from the abort
 * dialog.
 */
package com.mathworks.mwt.print;

import java.awt.Frame;
import java.awt.Graphics;
import java.awt.PrintJob;

/**
 * MWPrinterJob1 wraps the AWT (Java 1) printing classes behind
 * the MWPrinterJob interface.
 */
public class MWPrinterJob1 extends MWPrinterJob{

	MWPrintable fMWPrintable;	
    PrintJob fPrintJob;	
	String fJobTitle;
	Frame fFrame;
	int fPageNumber;

	public MWPrinterJob1(Frame frame, String jobtitle)
	{
		// Toolkit.getPrintJob shows the platform print dialog and returns null if the user cancels
		// it; isPrintJobNull reports that case, and the factory then returns null instead of this
		// job.
		fPrintJob = frame.getToolkit().getPrintJob(frame, jobtitle, null);
        fFrame = frame;
		fJobTitle = jobtitle;
	}

	public void setMWPrintable(MWPrintable printable)
	{
		fMWPrintable = printable;
	}
	public void print()
	{
		if(fPrintJob != null){
			MWPrintAbortDialog abortDialog = new MWPrintAbortDialog(fFrame, fJobTitle);
			abortDialog.setDelayedNonBlockingVisible();
			
			int status = MWPrinterJob.PAGE_EXISTS;
			Graphics graphics = null;
			try{
			while(status == MWPrinterJob.PAGE_EXISTS && !abortDialog.isAborted()){
				// Each AWT page Graphics stands for one page; disposing it in the finally block
				// below hands the page to the job even if the printable throws.
				graphics = fPrintJob.getGraphics();			
				try{
					status = fMWPrintable.print(graphics, this, fPageNumber);
				}finally{
					graphics.dispose();
				}
				fPageNumber++;
			}
			}finally{
				// Runs on normal end, cancellation or an exception, so the job is always ended and
				// the abort dialog closed.
				fPrintJob.end();		
				abortDialog.dispose();
			}
		}
	}

    /**
     * Retrieve the page height.
     */
    public double getHeight()
	{
		return fPrintJob.getPageDimension().height;
	}
    /**
     * Retrieve the page width.
     */
	public double getWidth()
	{
		return fPrintJob.getPageDimension().width;
	}
	
	public boolean isPrintJobNull()
	{
		return fPrintJob != null ? false : true;
	}
}
