/*
 * Runs the editor either as its own program through main or when a host calls initEditorApp. Both
 * paths go through openNextDoc, which creates one shared EditorApplication on first use and marks
 * it standalone. initEditorApp must run before any reader needs the version, release, build-year
 * or root strings, because it overwrites the static defaults that the package-private getters
 * return.
 */
package com.mathworks.ide.editor;

import java.awt.Frame;

public class EditorStandalone extends Frame {

// static fields and methods
//--------------------------

	private static EditorApplication sEditorApp;
	/**
	 * Default used until initEditorApp passes a non-null versionNo; a null argument keeps whatever
	 * value was set before.
	 */
	private static String sVerNo = "6.2.0";
	private static String sRelNo = "12.2";
	private static String sBuildYear = "2001";
	private static String sMatlabRootDir = null;


	/**
	 * Constructing the frame does nothing but open a new blank document in the shared application.
	 */
	public EditorStandalone() {
		openNextDoc(null);
	}


	public static void initEditorApp(String documentName, String releaseNo, String versionNo,
									 String buildYear, String matlabRootDir) {

		if (versionNo != null)
			sVerNo = versionNo;

		if (releaseNo != null)
			sRelNo = releaseNo;

		if (buildYear != null)
			sBuildYear = buildYear;

		if (matlabRootDir != null)
			sMatlabRootDir = matlabRootDir;

		openNextDoc(documentName);
	}


	public static void openNextDoc(String name) {

		// The application is created at most once, so later calls add documents to the same
		// instance instead of starting a second editor.
		if (sEditorApp == null) {
			sEditorApp = new EditorApplication();
			EditorApplication.setStandalone(true);
		}

		// A null or empty name opens a new untitled document. A name starting with a double quote
		// loses its first and last characters, so "a b.m" wrapped in quotes opens as a b.m.
		if (name != null && name.length() >= 1) {
			// strip surrounding quotes from the file name
			if (name.charAt(0) == '"') {
				EditorApplication.openDocument(name.substring(1, name.length()-1));
				return;
			}
			EditorApplication.openDocument(name);
		}
		else
			EditorApplication.newDocument();
	}


	static String matlabRoot() {
		if (sMatlabRootDir != null)
			return new String(sMatlabRootDir);
		return null;
	}


	static String getVerNo() {
		return sVerNo;
	}


	static String getRelNo() {
		return sRelNo;
	}


	static String getBuildYear() {
		return sBuildYear;
	}

	public static void main(String[] arg) {

		try {
			// Only the first command-line argument is used. Any Throwable from startup is printed
			// and ends the process with exit status 1.
			if (arg != null && arg.length >= 1) {
				openNextDoc(arg[0]);
			}
			else
				openNextDoc(null);
		}
		catch (Throwable errObj) {
			System.err.println(errObj);
			errObj.printStackTrace();
			System.exit(1);
		}
	}
}
