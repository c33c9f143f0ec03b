/*
 * Edits a callback property whose text shows as empty or "connected" and whose custom editor runs
 * modelessly. Starting an edit stores a fresh MCallback and makes sure the layout has a saved
 * file. If no M-file exists next to that file under the layout's runtime name, it writes a
 * template there, then opens the file in the editor at the callback's function. The template is
 * built once in a shared static string and copied with each figure-name tag replaced.
 */
package com.mathworks.ide.layout.lowidgets;

import com.mathworks.beans.editors.EnhancedPropertyEditor;
import com.mathworks.beans.editors.ModelessPropertyEditor;
import com.mathworks.ide.browsers.PathBrowser;
import com.mathworks.ide.editor.EditorApplication;
import com.mathworks.ide.layout.LayoutEditor;
import com.mathworks.mwt.MWImageResource;

import java.awt.Frame;
import java.awt.Image;
import java.beans.PropertyEditorSupport;
import java.io.File;
import java.io.FileWriter;

public class MCallbackEditor extends PropertyEditorSupport
	implements EnhancedPropertyEditor, 
		   ModelessPropertyEditor {

	/**
	 * Loaded lazily by getIcon and shared by every instance, so the image resource is read on
	 * first use and reused afterwards.
	 */
	private static Image sCallbackIcon = null;
	/**
	 * Null until initBoilerplateString first runs; after that it holds the template with its tags
	 * still unreplaced.
	 */
	private static String sBoilerPlate;
	private static final String REPLACETAG = "<FIGUREFILENAME>";
	/**
	 * Platform line separator, so the generated M-file uses the host's native line endings.
	 */
	private static final String NEWLINE = System.getProperty("line.separator");

	/**
	 * Reports only whether a value is set, not its contents: null gives an empty string, any
	 * callback gives "connected".
	 */
	public String getAsText() {
		if (getValue() == null) {
			return "";
		} else {
			return "connected";
		}
	}
	
	public boolean supportsCustomEditor() {
		return true;
	}

	private String getFilePath(String filename) {
		if (filename != null) {
			filename = filename.trim();
			filename = filename + File.separator;
			filename = PathBrowser.toJavaPath(filename);
		} else {
			filename = System.getProperty("user.dir");
			if (!(filename.endsWith("/"))) {
				filename = filename + "/";
			}
		}
		return filename;
	}
	
	/**
	 * The property value is replaced with a new MCallback before anything else, so it stays set
	 * even when the method returns early for lack of a saved file.
	 */
	public void invokeModelessEdit() {
		MCallback callback = new MCallback();
		setValue(callback);

		LayoutEditor layoutEditor = callback.getLayoutEditor();
		if (layoutEditor.getFile() == null) {
			// Ask the layout editor to save the layout first
			layoutEditor.doCommand(-104);
		}
		// Reread after the save request; if it is still null there is no directory for the M-file,
		// so the edit stops here.
		File saveFile = layoutEditor.getFile();
		if (saveFile == null) {
			return;
		}

		String figureFileName = saveFile.getParent();
		String fileSeparator = System.getProperty("file.separator");
		String runtimeName = layoutEditor.getRuntimeName();
		// The M-file goes in the layout file's directory and is named after the runtime name, e.g.
		// a layout saved under /work with runtime name myfig gives /work/myfig.m.
		String fullPathName = figureFileName + fileSeparator + 
							  runtimeName + ".m";

		ensureBoilerplateExistence(fullPathName, runtimeName);

		// Open the mfile in the editor and jump to the proper spot
		EditorApplication.openDocumentToFunction(fullPathName,
			callback.getArgument() + "(s)");
	}
	
	public Image getIcon() {
		if (sCallbackIcon == null) {
			initIcons();
		}
		return sCallbackIcon;
	}
	
	public String getDataKey() {
		return null;
	}
	
	public void setFrame(Frame frame) {
	}
	
	public boolean hasAttachedData() {
		return false;
	}
	
	public void setData(Object object) {
	}
	
	private void initIcons() {
		sCallbackIcon = new MWImageResource("resources/CallbackIcon.gif").getImage();
	}
	
	private void ensureBoilerplateExistence(String fullPathName, String runtimeName) {
			File file = new File(fullPathName);
			// Only a missing file is written, so code already in an existing M-file is never
			// overwritten.
			if (!file.exists()) {
				try {
					FileWriter out = new FileWriter(file);
					try {
						out.write(generateBoilerplate(runtimeName));
					} finally {
						// The finally block closes the writer even when the write throws.
						out.close();
					}
				}
				catch (Throwable t) {
					// Any failure is printed and swallowed; invokeModelessEdit still goes on to
					// open the path.
					System.err.println("Could not create m-file template");
					System.err.println(t);
				}
			}
	}

	/**
	 * Builds the text by copying the template and putting figureFileName in place of each tag
	 * occurrence.
	 */
	private static String generateBoilerplate(String figureFileName) {
		String result = "";
		int indexA = 0, indexB = 0;
		int tagLength = REPLACETAG.length();
		initBoilerplateString();
		// Trace with name myfig: the first search from 0 finds the tag at 21, so "function
		// varargout = " and "myfig" are appended and indexA becomes 21 + 16 = 37; the next search
		// returns -1, the rest of the template is appended and the loop ends.
		while (indexB != -1) {
			indexB = sBoilerPlate.indexOf(REPLACETAG, indexA);
			if (indexB != -1) {
				result = result + sBoilerPlate.substring(indexA, indexB);
				result = result + figureFileName;
				indexA = indexB + tagLength;
			} else if (indexB == -1) {
				result = result + sBoilerPlate.substring(indexA);
			}
		}
		return result;
	}

	private static void initBoilerplateString() {
		// Guarded so the concatenation runs once; later calls reuse the same string.
		if (sBoilerPlate == null) {
			// With no arguments the generated function builds the window and returns its
			// reference; otherwise it calls the subfunction named by the first argument, cut to 31
			// characters, passing the layout structure s.
			sBoilerPlate = "function varargout = " + REPLACETAG + "(varargin)" + NEWLINE +
				"\tpersistent guiWindowReference;" + NEWLINE + 
				"" + NEWLINE +
				"\tif nargin == 0," + NEWLINE +
				"\t\tguiWindowReference = jguide(mfilename);" + NEWLINE +
				"\t\ts = jbuild(guiWindowReference);" + NEWLINE +
				"\t\tinitializeLayout(s);" + NEWLINE +
				"\t\tvarargout{1} = guiWindowReference;" + NEWLINE +
				"\telse, " + NEWLINE +
				"\t\tif isempty(guiWindowReference)," + NEWLINE +
				"\t\t\tguiWindowReference = jguide(mfilename);" + NEWLINE +
				"\t\tend;" + NEWLINE +
				"\t\ts = jbuild(guiWindowReference);" + NEWLINE +
				"\t\tf = varargin{1};" + NEWLINE +
				"\t\tif length(f) > 31," + NEWLINE +
				"\t\t    f = f(1:31);" + NEWLINE +
				"\t\tend;" + NEWLINE +
				"\t\tfeval(f, s);" + NEWLINE +
				"\tend;" + NEWLINE +
				"" + NEWLINE +
				"%------------------------------------------------------" + NEWLINE +
				"function initializeLayout(s)" + NEWLINE +
				"\t% Insert code here to initialize the widgets in the layout." + NEWLINE;
		}
	}
}
