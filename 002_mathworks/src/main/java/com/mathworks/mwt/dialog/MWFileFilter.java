package com.mathworks.mwt.dialog;

import com.mathworks.mwt.MWTranslate;

import java.io.File;
import java.io.FilenameFilter;

/**
* A file name filter for file dialogs.
*/

public class MWFileFilter implements FilenameFilter {
	
	// File Type flags
	public final static int M_FILE = 0x1;
	/**
	 * These are type codes for the single-argument constructor's switch, not bits to combine;
	 * MDL_FILE equals M_FILE | MAT_FILE.
	 */
	public final static int MAT_FILE = 0x2;
	public final static int MDL_FILE = 0x3;
	public final static int ALL_MATLAB = 0x4;
	public final static int MALL_M = 10;
	public final static int MALL_MDL = 11;
	public final static int MALL_SF = 12;
	public final static int MALL_RTW = 13;
	public final static int MULTI_FILTER = 100;
	
	
	
	// Flags for specifying the file types for MULTI_FILTER.  These
	// are ORd together to specify which file types to allow.
	public final static int ALL_M = 0x1;
	public final static int ALL_MDL = 0x2;
	public final static int ALL_SF = 0x4;
	public final static int ALL_RTW = 0x8;
	

	// The filter description in the Windows format

	private String fFilterDescripForWindows=" (*.*)!*.*!";
	
	// Save the filetypes specified in order to create the filename extensions
	// and filter specifications.
	private boolean fUseFileTypes = false;
	/**
	 * Read only when fUseFileTypes is true, which only the two-argument constructor sets.
	 */
	private int fFileTypes;
	
	/**
	 * Suffixes matched with endsWith in accept; the entry ".*" accepts every name.
	 */
	private String[] fFilterList;
	
	// Extended MATLAB strings for extended file types.
	private static final String STR_MATLAB = MWTranslate.intlString("labelMATLAB");
	private static final String STR_M = MWTranslate.intlString("labelMfile");
	private static final String STR_MDL = MWTranslate.intlString("labelMdl");
	private static final String STR_MAT = MWTranslate.intlString("labelMat");
	private static final String STR_SF = MWTranslate.intlString("labelSF");
	private static final String STR_RTW = MWTranslate.intlString("labelRTW");
	private static final String STR_ALL = MWTranslate.intlString("labelAll");
	
	
	// Descriptions of the strings for each filetype.  Each entry follows a
	// description label as " (*.sfx)!*.sfx!" for Windows.
	private static final String ALL_M_DESCRIP = " (*.m)!*.m!";
	private static final String ALL_MDL_DESCRIP = " (*.mdl)!*.mdl!";
	private static final String ALL_SF_DESCRIP = " (*.cdr)!*.cdr!";
	private static final String ALL_RTW_DESCRIP = " (*.rtw, *.tlc, *.tmf, *.c, *.h, *.adb, *.ads)!*.rtw;*.tlc;*.tmf;*.c;*.h;*.adb;*.ads!";
	private static final String ALL_FILES_DESCRIP = " (*.*)!*.*!";
	
	// Static arrays of filename extensions.
	private static final String[] ALL_M_EXT = { ".m" };
	private static final String[] ALL_MDL_EXT = { ".mdl" };
	private static final String[] ALL_SF_EXT = { ".cdr" };
	private static final String[] ALL_RTW_EXT = { ".rtw", ".tlc", ".tmf", ".c", ".h", ".adb", ".ads" };
	
/**
* Construct a file filter accepting all filenames.
*/

	public MWFileFilter() {
		fFilterList = new String[1];
		fFilterList[0] = ".*";
	}

/**
* Construct a file filter from file type flags (ALL_M, ALL_MDL, ALL_SF, ALL_RTW)
* ORed together.
*
*@param type not used
*@param multiFlag the file type flags to use as a filter
*/
public MWFileFilter(int type, int multiFlag) {

	fFileTypes = multiFlag;
			
	fUseFileTypes = true;
	
	int filterCount = 0, i;
	
	// Sized for all four groups (1 + 1 + 1 + 7 = 10 slots), so any flag mix fits; it is then
	// trimmed to filterCount. Groups go in a fixed order: MDL, SF, RTW, M. For ALL_M | ALL_RTW
	// that gives the seven RTW suffixes, then ".m".
	String[] usrFilter = new String[ALL_MDL_EXT.length + ALL_SF_EXT.length + ALL_RTW_EXT.length + ALL_M_EXT.length];
	
	int filterIndx = 0;
	
	if((multiFlag & ALL_MDL) != 0) {
		filterCount += ALL_MDL_EXT.length;
		for(i=0; i<ALL_MDL_EXT.length; i++)
			usrFilter[filterIndx++] = ALL_MDL_EXT[i];
	}
		
	if((multiFlag & ALL_SF) != 0) {
		filterCount += ALL_SF_EXT.length;
		for(i=0; i<ALL_SF_EXT.length; i++)
			usrFilter[filterIndx++] = ALL_SF_EXT[i];
	}
		
	if((multiFlag & ALL_RTW) != 0) {
		filterCount += ALL_RTW_EXT.length;
		for(i=0; i<ALL_RTW_EXT.length; i++)
			usrFilter[filterIndx++] = ALL_RTW_EXT[i];
	}
			
	if((multiFlag & ALL_M) != 0) {
		filterCount += ALL_M_EXT.length;
		for(i=0; i<ALL_M_EXT.length; i++)
			usrFilter[filterIndx++] = ALL_M_EXT[i];
	}
				
	// If multiFlag holds none of the four bits, the list is empty and accept rejects every name.
	fFilterList = new String[filterCount];
	
	for(i=0; i<filterCount; i++)
		fFilterList[i] = usrFilter[i];
		
}
				
/**
* Construct a file filter based on a file type (M_FILE, MAT_FILE, MDL_FILE or ALL_MATLAB).
*
*@param type the type of file to use as a filter
*/
	public MWFileFilter(int type) {
		// Any other value falls to the default and accepts all names.
		switch (type) {
			case M_FILE:
				newFileFilter(".m");
				break;
			case MAT_FILE:
				newFileFilter(".mat");
				break;
			case MDL_FILE:
				newFileFilter(".mdl");
				break;
			case ALL_MATLAB:
				fFilterList = new String[2];
				fFilterList[0] = ".m";
				fFilterList[1] = ".p";
				break;
			default:
				newFileFilter(".*");
				break;
		}
	}

/**
* Construct a file filter based on a file extension.  
*
*@param filter the filter string
*/
	
	
	
	
	public MWFileFilter(String filter) {
		newFileFilter(filter);
	}
	
/**
* Construct a file filter based on array of file extensions.  
*
*@param filterList an array of filter strings
*/
	
	public MWFileFilter(String[] filterList) {
		// Each entry keeps the text from its last dot: "*.m" gives ".m" and "a.tar.gz" gives
		// ".gz". A lone "*" becomes ".*", and text with no dot is kept as is. A null array throws
		// NullPointerException.
		int listLength = filterList.length;
		fFilterList = new String[listLength];
		for (int i = 0; i < listLength; i++) {
			int dotPos = filterList[i].lastIndexOf(".");
			if (dotPos != -1)
				fFilterList[i] = filterList[i].substring(dotPos);
			else if (filterList[i].equals("*"))
				fFilterList[i] = ".*";
			else
				fFilterList[i] = filterList[i];
		}
	}

	public String[] getFilterList() {
		return (fFilterList);
	}
	
	/**
	 * Builds "label (pattern)!pattern!" pairs joined end to end and stores them in
	 * fFilterDescripForWindows. The string is rebuilt on every call.
	 */
	public String getFilterDescrip() {
		
		// Only an initial size; the buffer grows as needed.
		StringBuffer	filterDescrip = new StringBuffer(10 * fFilterList.length);
		
		boolean	appendAllFiles = true;
		int	i, listLength = fFilterList.length;
		
		if(!fUseFileTypes) {
			
			for (i = 0; i < listLength; i++) {
			
				// An explicit ".*" entry gets the All label and stops the trailing All entry, so
				// it appears once.
				if(fFilterList[i].equals(".*"))
				{
					appendAllFiles = false;
					filterDescrip.append(STR_ALL);
					filterDescrip.append(" (*.*)!*.*!");
				}
			
				else {
					// The entry ".txt" becomes "*.txt!*.txt!", which uses the pattern itself as
					// the label.
					filterDescrip.append("*");
					filterDescrip.append(fFilterList[i]);
					filterDescrip.append("!*");
					filterDescrip.append(fFilterList[i]);
					filterDescrip.append("!");
				}
			
			}
	
			if (appendAllFiles) fFilterDescripForWindows = filterDescrip.toString() + STR_ALL + " (*.*)!*.*!";
			else fFilterDescripForWindows = filterDescrip.toString();
		}
			
		else {
		
			// With ALL_M | ALL_MDL the result starts with STR_MATLAB + " (*.m, *.mdl)!*.m;*.mdl!",
			// followed by the per-type entries and then All.
			StringBuffer mlFormatFilter = new StringBuffer(256);
			StringBuffer winFormatFilter = new StringBuffer(256);
			int mlFilterCapacity;
			
			// Label and pattern lengths plus 50 spare characters; this is only the starting
			// capacity.
			mlFilterCapacity =
				ALL_M_DESCRIP.length()
				+ ALL_MDL_DESCRIP.length()
				+ ALL_SF_DESCRIP.length()
				+ ALL_RTW_DESCRIP.length()
				+ ALL_FILES_DESCRIP.length()
				+ STR_M.length()
				+ STR_MDL.length()
				+ STR_SF.length()
				+ STR_RTW.length()
				+ STR_ALL.length() + 50;
				
			filterDescrip = new StringBuffer(mlFilterCapacity);
			
			if((fFileTypes & ALL_M) != 0) {
				mlFormatFilter.append(STR_MATLAB);
				mlFormatFilter.append(" (*.m");
				winFormatFilter.append("*.m");
				if((fFileTypes & ~ALL_M) != 0) {
					// List M-files on their own when other types are included.
					filterDescrip.append(STR_M);
					filterDescrip.append(ALL_M_DESCRIP);
				}
			}
			

			if((fFileTypes & ALL_MDL) != 0) {
				mlFormatFilter.append(", *.mdl");
				winFormatFilter.append(";*.mdl");
			
				filterDescrip.append(STR_MDL);
				filterDescrip.append(ALL_MDL_DESCRIP);
			}
				
			if((fFileTypes & ALL_SF) != 0) {
				mlFormatFilter.append(", *.cdr");
				winFormatFilter.append(";*.cdr");
					
				filterDescrip.append(STR_SF);
				filterDescrip.append(ALL_SF_DESCRIP);
			}

				
			if((fFileTypes & ALL_RTW) != 0) {
				mlFormatFilter.append(", *.rtw, *.tlc, *.tmf, *.c, *.h, *.adb, *.ads");
				winFormatFilter.append(";*.rtw;*.tlc;*.tmf;*.c;*.h;*.adb;*.ads");
					
				filterDescrip.append(STR_RTW);
				filterDescrip.append(ALL_RTW_DESCRIP);
			}
				
			if((fFileTypes & ALL_M) == 0 && winFormatFilter.length() > 0) {
				mlFormatFilter.replace(0, 2, STR_MATLAB + " (");
				winFormatFilter.deleteCharAt(0);
			}
			mlFormatFilter.append(")!");
			winFormatFilter.append("!");
			
			// Insert the combined filter at head of buffer
			filterDescrip.insert(0,mlFormatFilter.toString() + winFormatFilter.toString());
	
			filterDescrip.append(STR_ALL);
			filterDescrip.append(ALL_FILES_DESCRIP);
			
			fFilterDescripForWindows = filterDescrip.toString();
		}
			
		return fFilterDescripForWindows;
	}
	
	

	/**
	 * Same suffix rule as the array constructor, for one string.
	 */
	private void newFileFilter(String filter) {
		fFilterList = new String[1];
		int dotPos = filter.lastIndexOf(".");
		if (dotPos != -1)
			fFilterList[0] = filter.substring(dotPos);
		else if (filter.equals("*"))
			fFilterList[0] = ".*";
		else
			fFilterList[0] = filter;

	}
	/**
	 * dir is ignored. The match is case-sensitive, so ".m" accepts "a.m" but not "a.M". An empty
	 * list accepts nothing.
	 */
	public boolean accept(File dir, String fileName) {
		int i;
		for (i = 0; i < fFilterList.length; i++) {
			/* Check if the filename ends in the desired filter */
			if (fileName.endsWith(fFilterList[i]))
				break;
			/* Check if the filter field is the all file type */
			else if (fFilterList[i].equals(".*"))
				break;
        }
		if (i < fFilterList.length)
			return true;
		else
			return false;
	}
}
