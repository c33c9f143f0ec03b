package com.mathworks.mlwidgets.html;

import com.mathworks.jmi.CompletionObserver;
import com.mathworks.jmi.Matlab;
import com.mathworks.mwt.dialog.MWAlert;
import com.mathworks.services.Prefs;
import com.mathworks.util.FileUtils;
import com.mathworks.util.PlatformInfo;

import java.awt.Frame;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.MessageFormat;
import java.util.Locale;
import java.util.ResourceBundle;

/**
 * Every open request goes through uiopen, either with the canonical location or with a downloaded
 * temporary copy.
 */
public class DefaultPDFFileHandler implements PDFFileHandler {
	static final String RESDIR = "com.mathworks.mlwidgets.html.resources.";
	static final ResourceBundle sRes = ResourceBundle.getBundle(RESDIR + "RES_HTMLRenderer");
	private static String sAlertTitleName = sRes.getString("alert.alert_title");
	private static Matlab fMatlab = new Matlab();
	private Frame fFrame;

	/*
	 * The url is the location of the pdf file to open. It is opened once
	 * MATLAB is ready. An http location is first copied to a temp file given
	 * by tempname. On Unix, if the configured PDF reader is not found, a
	 * dialog is put up instead of throwing an exception.
	 */

	public void open(Frame frame, String url) {
		fFrame = frame;
		// Work is queued only when MATLAB is available; otherwise open does nothing. fFrame is
		// replaced on every call, so dialogs from a pending open use the most recent frame.
		if (fMatlab != null && Matlab.isMatlabAvailable())
			Matlab.whenMatlabReady(new OpenPDFFile(url));
	}

	private class OpenPDFFile implements Runnable {
		private String fLocation;

		public OpenPDFFile(String location) {
			fLocation = location;
		}

		private void startPdfReader(String pdfReader, String pdf, boolean found) {

			if (found) {
				String url = pdf;
				url = HTMLUtils.getCanonicalUrl(url);
				File file = new File(url);
				// http locations are downloaded before opening. tempname answers asynchronously
				// and completed() finishes the job, so the return keeps the URL from also being
				// opened directly.
				if (url.startsWith("http:") && fMatlab != null) {
					// Use the tempname to get a temp file location and copy
					// the pdf to a temp file.
					CompletionObserver pdfOpener = new OpenPdfFileFromWebserver(pdfReader, url);
					fMatlab.feval("tempname", null, pdfOpener);
					return;
				}
				fireUpPdfReader(pdfReader, url);
			} else if (PlatformInfo.isUnix()) {
				String msg = getMessage(new Object[] { pdfReader }, sRes.getString("alert.pdfreader_not_found"));
				MWAlert mwe = new MWAlert(fFrame, sAlertTitleName, msg, 9);
				int answer = mwe.getReply();
				// A reply of 1 opens the preferences dialog at its Help page.
				if (answer == 1)
					fMatlab.evalNoOutput("com.mathworks.ide.prefs.PrefsDialog.showPrefsDialog('Help')");
			}
		}

		public void run() {
			fLocation = HTMLUtils.getCanonicalUrl(fLocation);

			// Windows and Macintosh skip the reader lookup and pass a null reader with found set
			// to true.
			if (PlatformInfo.isWindows() || PlatformInfo.isMacintosh())
				startPdfReader(null, fLocation, true);
			else {
				try {
					String pdfReader = Prefs.getStringPref("HelpPDF_Reader", "acroread");
					String command = "which \"" + pdfReader + "\"";
					// This runs "which" through unix with two outputs, and result[1] holds the
					// command's text output. The reader counts as missing only when that text
					// contains "Command not found."; any other output counts as found.
					Object[] result = (Object[]) Matlab.mtFeval("unix", new Object[] { command }, 2);
					String tmp = (String) result[1];
					boolean found = true;
					if (tmp.indexOf("Command not found.") != -1)
						found = false;

					startPdfReader(pdfReader, fLocation, found);
				} catch (Exception e) {
					System.out.println(e.getMessage());
				}
			}
		}

		private class OpenPdfFileFromWebserver implements CompletionObserver {
			private String fPdfReader;
			private String fFilename;

			public OpenPdfFileFromWebserver(final String pdfReader, final String filename) {
				fFilename = filename;
				fPdfReader = pdfReader;
			}

			public void completed(int status, Object fromTempname) {
				String filenameString = (String) fromTempname;
				if (filenameString != null) {
					filenameString = filenameString.trim();
					// ".pdf" is appended to the trimmed tempname result, e.g. "/tmp/tp12" becomes
					// "/tmp/tp12.pdf".
					filenameString = filenameString + ".pdf";

					File tempFile = new File(filenameString);

					InputStream is = null;
					OutputStream out = null;
					URL urlFile = null;
					try {
						urlFile = new URL(fFilename);
					} catch (MalformedURLException mue) {
						MWAlert mwe = new MWAlert(fFrame, sAlertTitleName, sRes.getString("alert.error_with_pdf_file"),
								1);
						return;
					}
					try {
						is = urlFile.openStream();
						// Open the output stream to the temp file
						out = new FileOutputStream(tempFile);
						// Copy the bytes to the file
						FileUtils.copyStream(is, out);
						// Both streams are closed here and again in the finally block, which also
						// covers a failed copy. On an IOException the alert is shown and the reader
						// is not started.
						is.close();
						out.close();
						fireUpPdfReader(fPdfReader, filenameString);
					} catch (IOException ioe) {
						MWAlert mwe = new MWAlert(fFrame, sAlertTitleName, sRes.getString("alert.error_with_pdf_file"),
								1);
					} finally {
						try {
							if (is != null)
								is.close();
						} catch (IOException e) {
						}
						try {
							if (out != null)
								out.close();
						} catch (IOException e) {
						}
					}
				}
			}
		}
	}

	private static class PDFCompletionObserver implements CompletionObserver {
		public PDFCompletionObserver() {
		}

		public void completed(int nOutputs, Object feval_outputs) {
		}
	}

	private static String getMessage(Object[] args, String msg) {
		MessageFormat formatter = new MessageFormat("");
		formatter.setLocale(Locale.getDefault());
		formatter.applyPattern(msg);
		return formatter.format(args);
	}

	private static void fireUpPdfReader(String pdfReader, String readerArg) {
		CompletionObserver openPDF = new PDFCompletionObserver();
		Object[] args = { readerArg, "1" };
		fMatlab.feval("uiopen", args, openPDF);
	}
}
