/*
 * Filters a StringReader so that single-character reads decode a backslash, 'u' and four hex
 * digits into the character they name, while bulk reads and skip pass characters through
 * unchanged. A parity flag follows runs of backslashes so that an escaped backslash is not taken
 * as the start of an escape.
 */
package com.mathworks.mwt;

import java.io.FilterReader;
import java.io.IOException;
import java.io.StringReader;

/**
 * Reader that turns Unicode escape sequences into characters when the
 * input is read one character at a time.
 **/
class EscapeHandler extends FilterReader
{

    private int backslashParity = 1;

    public EscapeHandler(StringReader sr)
    {
        super(sr);
    }

    public int read() throws IOException
    {
        int c;

        if((c = in.read()) != '\\')
        {
            backslashParity = 1;
            return c;
        }

        backslashParity *= -1;

        if(backslashParity == 1)
            return c;

        // Marks one character so that a follower other than 'u' can be pushed back and read next.
        in.mark(1);

        if((c = in.read()) != 'u')
        {
            in.reset();
            return '\\';
        }

        StringBuffer theChar = new StringBuffer();

        theChar.append((char) in.read());
        theChar.append((char) in.read());
        theChar.append((char) in.read());
        theChar.append((char) in.read());

        try
        {
            String hexDigits = theChar.toString();
            // For example "0041" gives 65, 'A'; input ending early adds char 0xFFFF and fails
            // parsing.
            c = Integer.valueOf(hexDigits, 16).intValue();
        }
        catch(NumberFormatException e)
        {
            throw new IOException("Bad Unicode escape");
        }

        backslashParity = 1;
        return c;
    }

    public int read(char cbuf[], int off, int len) throws IOException
    {
        int i = 0;

        for(i = off; i < off + len; i++)
        {
            int c = in.read();

            if(c == -1)
                break;

            cbuf[i] = (char) c;
        }

        return(i == off && len > 0 ? -1 : i - off);
    }

    public long skip(long n) throws IOException
    {
        return Math.max(0, read(new char[(int) n]));
    }

}
