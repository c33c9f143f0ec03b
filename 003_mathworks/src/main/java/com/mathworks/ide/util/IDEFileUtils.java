package com.mathworks.ide.util;

import com.mathworks.util.FileUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;

public class IDEFileUtils
{
    /**
     * Returns the body of an M-file after its leading comment block, each line ending in a
     * newline. Returns null for a null or missing path, a directory, or a file that FileUtils does
     * not accept as an M-file.
     */
    public static String getCodeBlock(String path)
    {
        if (path == null) {
            return null;
        }

		String  mFilePath = null;
        File    f = new File(path);

        if (!(f.exists()))
        {
                // doesn't exist; not much we can do
            return null;
        }

        if (f.isDirectory())
        {
                // is a directory

                // check for the existence of a Contents.m file
            path += System.getProperty("file.separator");
            path += ("Contents.m");
            f = new File(path);
            if (f.exists())
            {
                return null;
            }
            return null;
        }
        else if (FileUtils.isMFile(path))
        {
            mFilePath = path;
        }

        if (mFilePath == null)
            return null;

            // open the file for reading

        BufferedReader r = null;
        String codeBlock = null;

        try
        {
            r = new BufferedReader(new FileReader(mFilePath));
        }
        catch (FileNotFoundException fe)
        {
                // File not found error
            System.out.println("Error: File not found.");
        }

        // r stays null when the file could not be opened; codeBlock is then still null, so null is
        // returned.
        if (r != null)
        {
            try
            {
                    // while the line does not contain anything of interest,
                    // look for H1 line
                do
                {
                    codeBlock = r.readLine();
                }
                while ( (codeBlock != null)
                     && (!((codeBlock.length() > 0)
                       &&  (codeBlock.charAt(0) == '%')))
                     && (!((codeBlock == null)
                        && (codeBlock.length() == 0)
                        && (codeBlock.charAt(0) == '%')))
                     );

                // After the first '%' line, blank lines and further '%' lines are dropped, and the
                // first other line starts the body. Example: lines "x=1", "%H1", "", "% more",
                // "y=2", "z=3" give "y=2\nz=3\n".
                StringBuffer buf = new StringBuffer();

                    // now skip blank lines or comments lines within
                    // leading comment section
                while ( ( (codeBlock = r.readLine()) != null)
                     && ( ( codeBlock.length() == 0)
                       || ( codeBlock.charAt(0) == '%'))
                )
                    ;


                    // now, read the rest of the file beyond the leading comments
                if (codeBlock != null)
                do
                {
                    buf.append(codeBlock);
                    buf.append("\n");
                }
                while ((codeBlock = r.readLine()) != null)
                    ;

                r.close();
                return  buf.toString();
            }
            catch (IOException ioe){
                    // IO Error
                codeBlock = null;
                try
                {
                    r.close();
                }
                catch (IOException ce)
                {
                }
            }
        }

        if (codeBlock == null)
            return null;

        if (codeBlock.length() == 0)
            return codeBlock;

        return codeBlock.substring(1, codeBlock.length()).trim();
    }
}
