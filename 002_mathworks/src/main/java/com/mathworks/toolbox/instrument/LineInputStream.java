package com.mathworks.toolbox.instrument;

import java.io.EOFException;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

/** 
 * This class implements a symbol specific Filtered InputStream. 
 * It is used to terminate read data transfers with specific character(s).
 */

public class LineInputStream extends FilterInputStream {

	/**
	 * Create a Line specific InputStream.
	 * @param theInputStream An Filtered InputStream Object
	 */
	public LineInputStream(InputStream theInputStream) {
		super(theInputStream);
	}

	/**
	 * Close the LineInputStream
	 */
	public void close() throws IOException {
		super.close();
	}

	/**
	 * This is the count reported by the wrapped stream right now; more bytes may arrive later.
	 */
	public synchronized int numAvailable() throws IOException {
		return in.available();
	}

	/**
	 * Read data from the instrument until specific line feed character
	 * combinations are found or a timeout occurs
	 * @param lf Line Feed Character(s) that match the specific Line Feed 
	 * Character or terminator combination.
	 * @param timeout Value in seconds until read times out.
	 * @param maxSize Maximum size of the byte buffer.
	 * @return A String containing the Line Feed Character(s) 
	 * found or timeout 
     * @exception Exception
	 */
	public String readLine(String lf, double timeout, int maxSize) throws Exception {

		/** 
		 * StringBuffer returned from read operation and
		 * appended onto if necessary
		 */
		StringBuffer theStr = new StringBuffer(maxSize); // new with a max size

		/**
		 * Data that is read from the instrument
		 */
		int theInt;

		/**  
		 * Time in milliseconds at which the read gives up.
		 */
		double endTime = System.currentTimeMillis() + timeout * 1000.0;

		/**
		 * Set a loop flag to true until proper action is taken
		 */
		boolean inf_loop = true;

		/** 
		 * Special conditonal code for the data type of Line Feed Character(s) 
		 * ASCII character(s) combo, a unique ASCII character, or an ASCII 
		 * character that is later followed by a unique ASCII character.
		 */
		boolean leSecond = false;

		/**
		 * Loop until the terminator is found. When the timer expires
		 *  or a control-c is pushed.
		 */

		while ((System.currentTimeMillis() <= endTime) && (theStr.length() < maxSize) && (!Instrument.ctrlc_flag)) {

			// Checking available() first avoids a blocking read, so the timeout and control-c
			// checks keep running. Here -1 means no data yet, and an end of stream reads the same
			// way.
			if (in.available() != 0)
				theInt = in.read();
			else
				theInt = -1;

			// leSecond means the previous byte matched the first terminator character. Only the
			// first two characters of lf are ever compared, and lf must not be empty. With lf
			// "\r\n", the input A, \r, \n returns "A\r\n".
			if (leSecond == true) {
				/**
				 * Check if the terminator matches the character read and 
				 * if the end of the buffer was reached.
				 */
				if (theInt == lf.charAt(1)) {
					theStr.append((char) theInt);
					return theStr.toString();
				} else if (theInt != -1) {
					// A non-matching byte after the first terminator character is retested below
					// as a first character, which also keeps it.
					leSecond = false;
				} else {
					Thread.currentThread();
					// With no data, the loop waits 100 ms, so the timeout is honoured to within
					// about that much.
					Thread.sleep(100);
					// Clearing inf_loop skips the single-character check below, so this byte is
					// not handled twice.
					inf_loop = false;
				}
			}
			if (inf_loop == true && leSecond == false) {
				/**
				 * Check if the terminator matches the character read and 
				 * if the end of the buffer was reached.
				 */
				if (theInt == lf.charAt(0)) {
					if (lf.length() == 1) { // If EOS character is a single ascii character like CR.
						theStr.append((char) theInt);
						return theStr.toString();
					} else { // This sees if the first character is found, then check the next character.
						theStr.append((char) theInt);
						leSecond = true;
					}
				} else if (theInt != -1) {
					theStr.append((char) theInt);
					leSecond = false;
				} else {
					Thread.currentThread();
					Thread.sleep(100);
					leSecond = false;
				}
			}
			// Re-arm the single-character check for the next byte.
			inf_loop = true;
		}
		// Reaching here means timeout, maxSize or control-c, so the result lacks the terminator.
		// The control-c flag is cleared only on this path.
		Instrument.setCtrlC(false);
		return theStr.toString();
	}

	/**
	 * Discard the given number of bytes from the input stream.
     * @exception IOException
	 */

	public void flushLine(int flushLength) throws IOException {

		/** 
		 * StringBuffer returned from read operation
		 */
		StringBuffer theStr = new StringBuffer(flushLength);

		/**
		 * Data that is read from the instrument
		 */
		int theInt;

		/**
		 * Get the data from the instrument buffer
		 */
		for (int i = 0; i < flushLength; i++) {
			// Reads block one byte at a time. An end of stream before flushLength bytes throws
			// EOFException, and the bytes read are never returned.
			if ((theInt = in.read()) == -1) // break if end of stream is reached
				throw new EOFException(); // instead of fetching chars.
			theStr.append((char) theInt);
		}
	}

	/**
	 * Read up to the given number of bytes from the instrument.
	 * @param size Number of bytes read
	 * @return A byte array from the instrument.
	 * @exception IOException
	 */

	public byte[] readByte(int size) throws IOException {

		/** 
		 * byte array returned from read operation
		 */
		byte[] theStr = new byte[size];

		/**
		 * Data that is read from the instrument
		 */
		if (size == 0) // Nothing to read
			return theStr;
		else {
			// One read call may return fewer than size bytes; the count is not returned, and
			// unfilled slots stay zero.
			in.read(theStr, 0, size);
			return theStr;
		}
	}
}
