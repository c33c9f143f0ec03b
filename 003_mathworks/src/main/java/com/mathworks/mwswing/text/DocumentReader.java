package com.mathworks.mwswing.text;

import java.io.IOException;
import java.io.Reader;

import javax.swing.text.BadLocationException;
import javax.swing.text.Document;
import javax.swing.text.Segment;

/**
 * DocumentReader is a character stream on top of a Swing text Document object.
 * The interface is much like a StringReader, with the additional capability
 * of setting the read position. A single DocumentReader instance can be reused
 * by calling setDocument and setPosition.
 */

public class DocumentReader  extends Reader {
    /**
     * A single reader instance has no internal locking, and fSegment is reused by every read. Use
     * one instance from one thread at a time.
     */
    private Document fDocument;
    private int fPosition;
    private int fMarkPos;
    /**
     * Once set by close, this flag is cleared only by setDocument.
     */
    private boolean fIsClosed = false;
    private Segment fSegment = new Segment();

    /**
     * Create a new DocumentReader without a document.
     */
    public DocumentReader() {
    }

    /**
     * Create a new DocumentReader for a specified Document. The position
     * defaults to the zero-th position.
     * @param document The document from which to read characters.
     */
    public DocumentReader(Document document) {
        fDocument = document;
    }

    /**
     * Change the document of this reader.  The offset immediately jumps
     * to the beginning of the new specified document.
     * @param document The document from which to read characters.
     */
    public void setDocument(Document document) {
        fDocument = document;
        fPosition = 0;
        fMarkPos = 0;
        fIsClosed = false;
    }

    /**
     * Change the cursor position in the document. A read or read (char[], int, int)
     * operation may throw an exception if the position is outside the bounds of the
     * document at the time the read method is used.
     * @param position The new position in the document.
     */
    public void setPosition(int position) {
        fPosition = position;
    }

    /**
     * Accesses the position within the document. 
     * @return The current position in the document.
     */
    public int getPosition() {
        return fPosition;
    }

    /**
     * Reads a single character from the Document.
     * Reads one unit of data (16 bits of Unicode) - Implements the abstract method in Reader.
     * @throws IOException If the position is outside bounds of document at the time of call.
     * @return Character read, as an integer; or -1 if end-of-document reached.
     */
    public int read() throws IOException {
        checkIfClosed();
        // The end of the document yields -1 instead of an exception. Positions beyond the end
        // therefore read as end-of-stream.
        if (fPosition >= fDocument.getLength()) {
            return -1;
        }
        try {
            fDocument.getText(fPosition, 1, fSegment);
        } catch (BadLocationException e) {
            throw new IOException();
        }
        // The position advances only after getText succeeds, so a failed read leaves it unchanged.
        fPosition++;
        // A char widened to int is always 0 to 65535, so it can never be mistaken for the -1 end
        // marker.
        return fSegment.array[fSegment.offset];
    }

    /**
     * Reads characters into a portion of an array.  Implements the abstract
     * method in Reader.
     * @param cbuf char array to be filled.
     * @param off Offset in array to begin filling from.
     * @param len Maximum number of characters to read.
     * @return Number of characters read, or -1 if end-of-document reached.
     */
    public int read(char[] cbuf, int off, int len) throws IOException {
        checkIfClosed();
        int length = fDocument.getLength();
        if (fPosition >= length) {
            return -1;
        }
        // The request is clipped to what remains. For example, with length 10, position 7 and len
        // 5, only 3 characters are read and 3 is returned.
        if (fPosition + len > length ) {
            len = length - fPosition;
        }
        try {
            fDocument.getText(fPosition, len, fSegment);
            // Copy out right away, because the next getText call overwrites fSegment.
            System.arraycopy(fSegment.array, fSegment.offset, cbuf, off, len);
        } catch (BadLocationException e) {
            throw new IOException();
        }
        fPosition += len;
        return len;
    }

    /**
     * Skips characters.  Implements the abstract method in Reader.
     * @param n The number of characters to skip; i.e., the number of doc offsets 
     *      to jump forward or backward.
     * @return Number of characters skipped.
     */
    public long skip(long n) throws IOException {
        checkIfClosed();
        // Only the end is clamped. A negative n moves backward and is returned unchanged.
        fPosition += n;
        int length = fDocument.getLength();
        if (fPosition > length) {
            // For example, with length 10, position 8 and n 5, the position becomes 10 and 2 is
            // returned.
            n -= (fPosition - length);
            fPosition = length;
        }
        return n;
    }

    /**
     * True if the reader is ready to be read. Overrides method in Reader.
     * @return true if reader is ready to read.
     */
    public boolean ready() throws IOException {
        // At the end of the document this still reports true; only close makes it false. It never
        // throws.
        if (fIsClosed)
            return false;
        return true;
    }

    /**
     * Return true for this subclass of Reader.  Overrides method in Reader.
     * @return true if this method is supported.
     */
    public boolean markSupported() {
        return true;
    }

    /**
     * Mark the present cursor position in a document. Overrides method in Reader.
     * @param readAheadLimit IGNORED Limitation on the number of characters that may be read while still 
     *          preserving the mark. This is just here to support the overridden 
     *          mark method from Reader.
     */
    public void mark(int readAheadLimit) throws IOException {
        checkIfClosed();
        // readAheadLimit is ignored because reset simply jumps back to a document offset, so any
        // amount may be read after the mark.
        fMarkPos = fPosition;
    }

    /**
     * Reset the reader to the most recently set mark.
     */
    public void reset() throws IOException {
        checkIfClosed();
        fPosition = fMarkPos;
        // The mark is cleared to 0, so a second reset without a new mark goes to the document
        // start.
        fMarkPos = 0;
    }

    /**
     * Close the reader. Once closed, the reader may be re-opened by 
     * setting a new document. Any subsequent read request
     * will cause an IOException.
     */
    public void close() throws IOException {
        fIsClosed = true;
    }

    /**
     * Check a flag to see if this reader has been closed.  If it has,
     * throw an IOException.
     */
    private void checkIfClosed() throws IOException {
        if (fIsClosed) {
            throw new IOException("using reader after close");
        }
    }
}
