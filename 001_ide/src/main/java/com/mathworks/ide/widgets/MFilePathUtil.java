package com.mathworks.ide.widgets;

import com.mathworks.util.StringUtils;

/**
 * Path helpers for M-files and P-files.
 */
public class MFilePathUtil 
{

  public static String mFileToJavaPath(String mFilePath)
    {
        return mapPFileToMFile(StringUtils.toJavaPath(mFilePath));
    }
    



    /**
     * The last .p, in either case, becomes a lowercase .m, so Foo.P gives Foo.m. Any other name is
     * returned unchanged.
     */
    public static String mapPFileToMFile(String inFileName)
    {
		if ( isPFile(inFileName) ) 
		{
			inFileName =
					inFileName.substring(0, inFileName.toLowerCase().lastIndexOf(
							".p", inFileName.length() - 1))	//$NON-NLS-1$
						+ ".m";								//$NON-NLS-1$
		}
		return inFileName;
    }
    

   
    
    /**
     * The suffix test ignores case. A null name throws.
     */
    public static boolean isPFile(String inFileName) 
    {
		// is there a .p or .P at the end of the fileName?
		if ( inFileName.toLowerCase().endsWith( ".p" ) )	//$NON-NLS-1$
		{
			return true;
		}
		return false;
    }
    
    

}
