package com.mathworks.mwt.print;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.awt.print.PageFormat;
import java.awt.print.Paper;
import java.awt.print.Printable;
import java.awt.print.PrinterException;
import java.awt.print.PrinterJob;
import java.util.ArrayList;

/**
 * MWPrinterJob2 wraps the Java 2 printing classes (java.awt.print) behind
 * the MWPrinterJob interface. MWPrinterJobFactory loads it by name and
 * builds it with the job title.
 * <p>
 * A Java 2 print job may ask for the same page more than once, while an
 * MWPrintable draws each page once, in order. So each page is drawn once
 * into an image, which is handed to the printer as often as it asks.
 */
public class MWPrinterJob2 extends MWPrinterJob implements Printable {

	/** Resolution of a page image, in pixels per point. */
	private static final int SCALE = 3;

	MWPrintable fMWPrintable;
	PrinterJob fPrinterJob;
	PageFormat fPageFormat;
	int fPageNumber = -1;
	int fPageStatus;
	BufferedImage fPage;
	ArrayList fPages = new ArrayList();

	public MWPrinterJob2(String jobtitle)
	{
		fPrinterJob = PrinterJob.getPrinterJob();
		fPrinterJob.setJobName(jobtitle);
		// The MWPrintable keeps its own margins, so the whole sheet is offered.
		fPageFormat = fPrinterJob.defaultPage();
		Paper paper = fPageFormat.getPaper();
		paper.setImageableArea(0, 0, paper.getWidth(), paper.getHeight());
		fPageFormat.setPaper(paper);
		fPageFormat = fPrinterJob.validatePage(fPageFormat);
	}

	public void setMWPrintable(MWPrintable printable)
	{
		fMWPrintable = printable;
		fPageNumber = -1;
		fPageStatus = MWPrinterJob.PAGE_EXISTS;
		fPages.clear();
	}

	public void print()
	{
		// Nothing is printed when the user cancels the print dialog.
		if (fPrinterJob.printDialog()) {
			fPrinterJob.setPrintable(this, fPageFormat);
			try {
				fPrinterJob.print();
			}
			catch (PrinterException e) {
				e.printStackTrace();
			}
		}
	}

	public int print(Graphics graphics, PageFormat pf, int pageIndex)
	{
		// Pages are drawn in order; a page asked for again is taken from its image. A page
		// drawn with LAST_PAGE is the last one: the MWPrintable is not asked for more.
		while (fPageNumber < pageIndex) {
			if (fPageStatus != MWPrinterJob.PAGE_EXISTS)
				return Printable.NO_SUCH_PAGE;
			fPageNumber++;
			fPage = new BufferedImage((int)getWidth() * SCALE, (int)getHeight() * SCALE,
									  BufferedImage.TYPE_INT_RGB);
			fPages.add(fPage);
			Graphics2D g = fPage.createGraphics();
			g.setColor(Color.white);
			g.fillRect(0, 0, fPage.getWidth(), fPage.getHeight());
			g.scale(SCALE, SCALE);
			fPageStatus = fMWPrintable.print(g, this, fPageNumber);
			g.dispose();
		}
		if (fPageStatus == MWPrinterJob.NO_SUCH_PAGE && pageIndex == fPageNumber)
			return Printable.NO_SUCH_PAGE;
		graphics.drawImage((BufferedImage)fPages.get(pageIndex), 0, 0, (int)getWidth(), (int)getHeight(), null);
		return Printable.PAGE_EXISTS;
	}

    /**
     * Retrieve the page height.
     */
    public double getHeight()
	{
		return fPageFormat.getHeight();
	}
    /**
     * Retrieve the page width.
     */
	public double getWidth()
	{
		return fPageFormat.getWidth();
	}
}
