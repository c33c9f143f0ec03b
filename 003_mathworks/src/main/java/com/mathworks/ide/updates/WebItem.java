/*
 * Parses one whitespace-separated line of the server's product list into a product number, a name
 * and a version, and sets fIsValid only when all three tokens were read.
 */
package com.mathworks.ide.updates;

import java.util.StringTokenizer;

public class WebItem
{
    private int productNo;
    private String Name;
    private String version;
    public boolean fIsValid;  //returned from parse
    
    /**
     * Constructor for the WEB-side information.
     * Parses a line of the form: product number, product name, version.
     */
    public WebItem (String line)
    {   
        fIsValid = false;
        int n;
        String token;
        StringTokenizer st = new StringTokenizer(line);

        try
        {
            // A missing or non-integer first token stops parsing, leaving name and version null
            // and fIsValid false.
            productNo = new Integer(st.nextToken()).intValue();
        }
        catch (Exception e)
        {
            fIsValid = false;
            return;
        }

        try
        {
            token = new String(st.nextToken());
        }
        catch (Exception e)
        {
            fIsValid = false;
            return;
        }
        
        // A token containing "&" must have at least one character before it and two characters
        // from the "&" to the end. The characters on each side of the "&" are dropped and replaced
        // by spaces, so "A_&_B" gives "A" + " & " + "B".
        if ((n = token.indexOf("&")) > -1)
        {
            if (n < 1 || n + "&_".length() > token.length())
            {
                fIsValid = false;
                return;
            }
            StringBuffer sb = new StringBuffer();
            sb.append(token.substring(0, n-1));
            sb.append(" & ");
            int extra = "&_".length();
            sb.append(token.substring(n+extra));
            token = sb.toString();
        }
        // underscores in the web list stand for spaces
        Name = token.replace('_', ' ');
        
        try
        {
            version = new String(st.nextToken());
        }
        catch (Exception e)
        {
            fIsValid = false;
            return;
        }
        
        fIsValid = true;
    }
    
    public int getNumber()
    {
        return productNo;
    }   
    
    public String getName()
    {
        return Name;
    }
    
    public String getVersion()
    {
        return version;
    }
}
