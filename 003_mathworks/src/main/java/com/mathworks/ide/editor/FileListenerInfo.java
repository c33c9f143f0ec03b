/*
 * Pairs a file name with the FileListener registered for it. The owning container is attached
 * later through setEVC, so getEVC returns null until that call.
 */
package com.mathworks.ide.editor;

import com.mathworks.services.FileListener;

//  file listener object for container


class FileListenerInfo {
  
	private FileListener fFileListener;
	private EditorViewContainer fEvc;
	private String fFilename;


	FileListenerInfo(String file, FileListener fl) {

		fFilename = file;
		fFileListener = fl;
	}


	String getFilename() {return fFilename;}
	EditorViewContainer getEVC() {return fEvc;}
	FileListener getFileListener() {return fFileListener;}
	void setEVC(EditorViewContainer evc) {fEvc = evc;}
}
