package com.mathworks.mwswing;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;

/**
 *  A transferable text object that can convert itself to ASCII text suitable for sending to native windows clipboard
 */
public class TransferableText implements Transferable
{
    private String fText;

    /**
     * Data in this flavor is handed out as a byte stream ending in a zero byte, not as a String.
     */
    private static DataFlavor sPlatformTextFlavor = new DataFlavor("text/plain; charset=ascii", "ASCII text");
    private static DataFlavor[] sSupportedFlavors = { DataFlavor.stringFlavor, sPlatformTextFlavor };

    /**
     *  Create a Transferable for string text
     * @param text String for text
     */
    public TransferableText(String text)
    {
        fText = text;
    }

    /**
     * Returns an array of flavors in which this <code>Transferable</code>
     * can provide the data. <code>DataFlavor.stringFlavor</code> and a flavor
     * with MIME type "text/plain; charset=ascii" are supported.
     *
     * @return an array of data flavors in which this <code>Transferable</code>
     *         object can provide the data
     */
    public DataFlavor [] getTransferDataFlavors()
    {
        return sSupportedFlavors;
    }

    /**
     * Returns whether the requested flavor is supported by this
     * <code>Transferable</code>.  <code>DataFlavor.stringFlavor</code> and a flavor
     * with MIME type "text/plain; charset=ascii" are supported
     *
     * @param  flavor the requested flavor for the data
     */
    public boolean isDataFlavorSupported(DataFlavor flavor)
    {
        return flavor.equals(sSupportedFlavors[0]) || flavor.equals(sSupportedFlavors[1]);
    }

    /**
     * Returns an object which represents the data to be transferred.  The
     * class of the object returned is defined by the representation class
     * of the flavor.
     *
     * @param flavor the requested flavor for the data
     *
     */
    public Object getTransferData(DataFlavor flavor) throws UnsupportedFlavorException, IOException
    {
        // The String given to the constructor is returned as is.
        if (flavor.equals(DataFlavor.stringFlavor))
        {
            return fText;
        }
        else if (flavor.equals(sPlatformTextFlavor))
        {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            // The writer encodes in ASCII, matching the flavor's charset.
            OutputStreamWriter writer = new OutputStreamWriter(out, "US-ASCII");
            writer.write(fText);
            // terminate with a NULL character
            writer.write(0);
            // Flush before toByteArray, or the characters still buffered in the writer would be
            // missing from the bytes.
            writer.flush();
            byte[] bytes = out.toByteArray();
            writer.close();
            // In a single-byte encoding, "ab" gives the three bytes 'a', 'b', 0.
            return new ByteArrayInputStream(bytes, 0, bytes.length);
        }
        else
        {
            // Callers should check isDataFlavorSupported first, since every other flavor throws.
            throw new UnsupportedFlavorException(flavor);
        }
    }

    /**
     *  Indicates if it is possible to extract a string from the passed in transferable object
     * @param transferable transferable to check
     * @return true if string text can be extracted from given transferable object
     */
    public static boolean canGetString(Transferable transferable)
    {
        return (transferable.isDataFlavorSupported(DataFlavor.stringFlavor) ||
                transferable.isDataFlavorSupported(sPlatformTextFlavor));
    }

    /**
     *  Extracts a string text from the passed in transferable object
     * @param transferable transferable to check
     * @return extracted String text.  If not a string or not able to extract string null is returned
     */
    public static String getString(Transferable transferable)
    {
        try
        {
            // The String flavor is preferred when both are offered.
            if (transferable.isDataFlavorSupported(DataFlavor.stringFlavor))
            {
                return (String)transferable.getTransferData(DataFlavor.stringFlavor);
            }
            else if (transferable.isDataFlavorSupported(sPlatformTextFlavor))
            {
                String result = null;
                Object transferData = transferable.getTransferData(sPlatformTextFlavor);
                transferable.getTransferDataFlavors();

                String encoder = "ascii";

                // If the data is not an InputStream, null is returned.
                if (transferData instanceof InputStream)
                {
                    InputStream in = (InputStream)transferData;
                    // One read of in.available() bytes. For the ByteArrayInputStream that
                    // getTransferData above returns, this is every remaining byte.
                    byte[] bytes = new byte[in.available()];
                    in.read(bytes);
                    // Trailing zero bytes are dropped, so {'h','i',0,0} gives end 2 and "hi". An
                    // all-zero array gives the empty string.
                    int end = bytes.length;
                    // strip trailing NULL characters
                    for ( ;end > 0 && bytes[end-1] == 0; end--);

                    try
                    {
                        result = new String(bytes, 0, end, encoder);
                    }
                    catch(UnsupportedEncodingException uee)
                    {
                        // no text encoder available, fall back to the default encoding
                        result = new String(bytes, 0, end);
                    }
                }

                return result;
            }
            else
            {
                return null;
            }
        }
        catch(UnsupportedFlavorException uee)
        {
            return null;
        }
        catch(IOException ie)
        {
            return null;
        }
    }
}
