/*
 * Holds the frame, job title and print-selection flag for a print request, and on Windows also the
 * frame's native window handle. MWPrinterJobFactory reads the frame and title back and, after
 * FactoryUtils.handlePrintRequest, takes the job from getPrintJob.
 */
package com.mathworks.mwt.print;

import com.mathworks.util.NativeJava;
import com.mathworks.util.PlatformInfo;

import java.awt.Frame;

public class MWPrinterRequest {
	private Frame fFrame;
	private String fJobTitle;
	private boolean fShowDialog;
	private boolean fPrintSelection;
	private int		fHWnd;
	private MWPrinterJob fPrintJob;
    
    public MWPrinterRequest(Frame frame, String jobtitle) {
        // Defaults to printing the whole document rather than the selection.
        this(frame, jobtitle, false);
    }
    
    public MWPrinterRequest(Frame frame, String jobtitle, boolean printSelection) {
        fFrame = frame;
        fJobTitle = jobtitle;
        fShowDialog = true;
        fPrintSelection = printSelection;
        // On other platforms fHWnd keeps its default value of 0.
        if (PlatformInfo.isWindows()) {
        	fHWnd = NativeJava.hWndFromComponent(frame);
        }
	}
	
	public Frame getFrame() {return fFrame; }
	public String getJobTitle() { return fJobTitle; }
	public boolean getPrintSelection() { return fPrintSelection; }
	
	public MWPrinterJob getPrintJob() { return fPrintJob; }
}
