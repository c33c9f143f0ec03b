package com.mathworks.toolbox.instrument;

import java.io.IOException;
import java.util.Calendar;
import java.util.NoSuchElementException;
import java.util.Vector;

public abstract class Gpib extends Instrument {
	/**
	 * EOS modes, indexed like EOSMVals. They are also used as previousReadAction values.
	 */
	protected static final int NONE = 0;
	protected static final int READ = 1;
	protected static final int WRITE = 2;
	protected static final int READWRITE = 3;

	protected static final int ADAPTOR_DLL_NAME = 0;
	protected static final int ADAPTOR_DLL_VERSION = 1;
	protected static final int ADAPTOR_NAME = 2;
	protected static final int VENDOR_DRIVER_NAME = 3;
	protected static final int VENDOR_DRIVER_DESCRIPTION = 4;
	protected static final int VENDOR_DRIVER_VERSION = 5;
	
	//Board index of the hardware device. 
	protected int boardIndex;
	//Number of bits used to terminate a transfer operation.
	protected int compareBits = 8;
	//State of the EOI line.
	protected boolean eoiMode = true;
	//Line feed character; terminator.
	protected int eosCharCode = 10;
	//Mode for determining when a read or write operation is complete.
	protected int eosMode = 0;
 	//The hardware device's primary address.
	protected int primaryAddress;
	//The hardware device' secondary address.
	protected int secondaryAddress;
	
	//Byte array containing the ASCII code representing the EOS char.
	protected byte[] eosCharByteArray = new byte[1];
	//String specifying the end-of-string character.
	protected Object eosCharCodeObject = "LF";
	//Vector of the number of succesfully transferred bytes on
	//each data transfer operation.
	protected Vector dataReadLength = new Vector();
	//Previous action upon input buffer.
	protected int previousReadAction = 0;
	//Indicates that data is in the process of being read from
	//the hardware.
	protected boolean readingFromHardware = false;
	//Number of values to output. 
	protected int valuesToOutput;
	//Time after which an asynchronous write operation times out.
	protected double writeStopTime;
	
	public final void setBoardIndex(int boardIndex) throws IniException {
		if(super.status == 1)
			displayError("BoardIndex cannot be set while OBJ is open.");
		
		this.boardIndex = boardIndex;
		updateNameProperties();
	}
	
	public final int getBoardIndex() {
		return boardIndex;
	}
	
	public final void setCompareBits(int compareBits) throws IniException {
		int[] validCompareBits = getValidCompareBits();
		if (! verifySetRange(compareBits,validCompareBits[0],validCompareBits[1]))
			displayError("CompareBits could not be set to the specified value.");
		
		// While closed (status 0) the value is only cached; updatePropsOnOpen applies it on open.
		// While open the hardware is set first, and the field changes only if that succeeds, so
		// the field keeps mirroring the device.
		if(super.status == 0) {
			this.compareBits	= compareBits;
		} else {
			try {
				setHardwareCompareBits(compareBits);
				this.compareBits = compareBits;				
			} catch(Exception e) {
				displayError(e.getMessage());
			}
		}		
	}
	
	public final int getCompareBits() {
		return compareBits;
	}
	
	public final void setEOIMode(boolean eoiMode) throws IniException {
		if(super.status == 0) {
			this.eoiMode = eoiMode;	
		} else {
			try {
				setHardwareEOIMode(eoiMode);
				this.eoiMode = eoiMode;
			} catch(Exception e) {
				displayError(e.getMessage());
			}
		}
	}
	
	public final boolean getEOIMode() {
		return eoiMode;
	}
	
	public final void setEOSCharCode(Object eosCharCodeObject) throws IniException {		
		int convertEOSObjectToInt = ASCIITableConverter.convertEOSObjectToInt(eosCharCodeObject);
			
		if(super.status == 0) {	
			this.eosCharCode = convertEOSObjectToInt;
			// The cast keeps the low 8 bits of the code, which is within 0..255 as listed in
			// eosCVals. For example, 10 becomes 0x0A.
			this.eosCharByteArray[0] = (byte) convertEOSObjectToInt;
			this.eosCharCodeObject = eosCharCodeObject;
		} else {
			try {
				setHardwareEOSChar(convertEOSObjectToInt);
				this.eosCharCode = convertEOSObjectToInt;
				this.eosCharByteArray[0] = (byte) eosCharCode;
				this.eosCharCodeObject = eosCharCodeObject;			
			} catch (Exception e) {
				displayError(e.getMessage());
			}
		}
	}
	
	public final Object getEOSCharCode() {
		return eosCharCodeObject;
	}

	public final void setEOSMode(int eosMode) throws IniException {
		if(super.status == 0) {
			this.eosMode = eosMode;
		} else {
			try {
				setHardwareEOSMode(eosMode);
				this.eosMode = eosMode;
			} catch (Exception e) {
				displayError(e.getMessage());
			}
		}
	}
	
	public final int getEOSMode() {
		return eosMode;
	}
	
	public final void setPrimaryAddress(int primaryAddress) throws IniException {
		// The char bounds are the integers 0 and 30, the same range as PadVals.
		if (! verifySetRange(primaryAddress, (int)'\0' ,(int)'\u001E') )
			displayError("PrimaryAddress must range between 0 and 30.");	
			
		if(super.status == 1) 
			displayError("PrimaryAddress cannot be set while OBJ is open.");
		
		this.primaryAddress	= primaryAddress;
		updateNameProperties();
	}
	
	public final int getPrimaryAddress() {
		return primaryAddress;
	}
	
	public final void setSecondaryAddress(int secondaryAddress) throws IniException {
		int[] validSecondaryAddress = getValidSecondaryAddress(); 
		//A value of 0 means no secondary address.
		if( (secondaryAddress != 0) 
			&& (! verifySetRange(secondaryAddress, validSecondaryAddress[0], validSecondaryAddress[1])) )
			displayError("SecondaryAddress could not be set to specified value.");

		if(super.status == 1) 
			displayError("SecondaryAddress cannot be set while OBJ is open.");

		this.secondaryAddress = secondaryAddress;
		updateNameProperties();
	}
	
	public final int getSecondaryAddress() {
		return secondaryAddress;
	}
	
	/**
	 * Properties cached while closed are pushed to the hardware on open. Timeout is then read
	 * back, so the stored value matches what the hardware reports.
	 */
	protected void updatePropsOnOpen() throws IniException {
		// The byte copy must follow eosCharCode, because reads pass eosCharByteArray to
		// fillInBuffer.
		eosCharByteArray[0] = (byte) eosCharCode;
		setHardwareEOIMode(eoiMode);
		setHardwareEOSMode(eosMode);
		setHardwareCompareBits(compareBits);
		setHardwareEOSChar(eosCharCode);
		setHardwareTimeout(timeout);
		timeout = getHardwareTimeout();
	}
	
	/**
	 * Determines if another open Instrument object is using
	 * the same hardware device.
	 */
	protected boolean isInUse() {
		Object current = null;
		
		// Only GpibDll and GpibVisa objects with the same board, primary and secondary address and
		// status 1 count as a match.
		for (int i = 0; i < Instrument.allInstrumentObjects.size(); i++) {
			current = Instrument.allInstrumentObjects.elementAt(i);
			if (current instanceof GpibDll) {
				GpibDll temp = (GpibDll) current;
				if (	   (temp.boardIndex == this.boardIndex) 
						&& (temp.primaryAddress == this.primaryAddress)
						&& (temp.secondaryAddress == this.secondaryAddress) 
						&& (temp.status == 1)) {
					return true;
				}
			} else if (current instanceof GpibVisa) {
				GpibVisa temp = (GpibVisa) current;
				if (	   (temp.boardIndex == this.boardIndex) 
						&& (temp.primaryAddress == this.primaryAddress)
						&& (temp.secondaryAddress == this.secondaryAddress) 
						&& (temp.status == 1)) {
					return true;
				}
			}
		}
		return false;
	}
	
	/**
	 * Sets the transfer status to writing or idle.
	 */
	protected void updateWriteTransferStatus(boolean enter) {
		// 2 is the write state and 0 is idle, as ordered in TranSVals.
		if(enter)
			super.transferStatus = 2;
		else
			super.transferStatus = 0;
	}
	
	protected void disposeMLArrayRefs() {
		superDisposeMLArrayRef();
	}
	
	/**
	 * Flushes all of the data in the input buffer.
	 */
	protected void hardwareFlushInput() {
		dataReadLength.removeAllElements();
	}

	/**
	 * Auxillary method used by polling script when bytes available reads a
	 * successful value.
	 */
	protected void pollingReadActionSuccess(int bytesRead) {
		// A failure to stop the asynchronous operation is ignored, so buffered data is still
		// collected.
		try	{			
			hardwareStopAsync();
		} catch(Exception e) {}
		
		byte[] newByte  = readAsynchronousDataFromHardware(bytesRead); 
		
		fillInBuffer(newByte, eosCharByteArray, newByte.length);
		
		// A previousReadAction other than NONE means the last transfer is still open, so new bytes
		// extend the last entry instead of starting a new one. For example, entries [5, 3] plus 4
		// new bytes give [5, 7].
		if((previousReadAction != NONE) && (dataReadLength.size() != 0)) {
			int temp = ((Integer) dataReadLength.lastElement()).intValue();
			dataReadLength.setElementAt(
					new Integer(temp+newByte.length),dataReadLength.size()-1);
		} else {
			dataReadLength.addElement(new Integer(newByte.length));		
		}
	
		// NONE closes the current transfer, so the next incoming bytes start a new dataReadLength
		// entry.
		previousReadAction = NONE;
		transferStatus = 0;
		readAsyncCount = 0;
		readingFromHardware = false;
		readAsyncStopTime = 0;
	}
	
	/** 
	 * Auxillary method used by polling script when bytes available reads a size.
	 */
	protected void pollingReadActionSize(int bytesReceived) {
		try	{
			hardwareStopAsync();
		} catch(Exception e){}
		
		byte[] newByte = readAsynchronousDataFromHardware(bytesReceived);
		fillInBuffer(newByte, eosCharByteArray, newByte.length);

		if((previousReadAction != NONE) && (dataReadLength.size() != 0)) {
			int temp = ((Integer) dataReadLength.lastElement()).intValue();
			dataReadLength.setElementAt(
					new Integer(temp+newByte.length),dataReadLength.size()-1);
		} else {
			dataReadLength.addElement(new Integer(newByte.length));
		}
		
		// READ leaves the transfer open, so later bytes are added to this same entry.
		previousReadAction = READ;

		// Status and the stop time are reset only when no asynchronous reads remain pending.
		if(readAsyncCount == 0) {
			transferStatus = 0;
			readAsyncStopTime = 0;
		} 
		
		readingFromHardware = false;
	}

	/**
	 * Auxillary method used by pollin scripts when BytesOutput reads 0.
	 */
	protected void pollingWriteAction() {
		try {
			hardwareStopAsync();
		} catch(Exception e) {}
			
		bytesToOutput = 0;
		// The queued write counts as sent only once the output has drained.
		valuesSent += valuesToOutput;
			
		//Execute the OutputEmpty event.
		if (! outputEmptyFcn.equals(Instrument.ACTION)) {
			eventTime = Calendar.getInstance();						
			executeEvent(4, 
						"OutputEmpty",
						eventTime,
						new IniEvent(
								"OutputEmpty",
								constructClockVector(eventTime)			
						));
			}							
		transferStatus = 0;
	}	

	/**
	 * Checks for timeouts on the asynchronous read and write operations.
	 */
	protected void checkForAsynchronousTimeouts() {
		//Check for timeout on read operation.
		if ((System.currentTimeMillis() > readAsyncStopTime )
				&& (transferStatus == 1)) {
			try {
				hardwareStopAsync();
			} catch (Exception e) {}
			readAsyncCount = 0;
			transferStatus = 0;
			readingFromHardware = false;
			//Execute the ErrorEvent. 
			executeErrorEvent(
					Calendar.getInstance(),
					"The asynchronous read operation timed out.");		
		}
		//Check for timeout on write operation.
		if ((System.currentTimeMillis() > writeStopTime)
				&& (transferStatus == 2)) {
			try {
				hardwareStopAsync();
			} catch (Exception e) {}
			bytesToOutput = 0;
			transferStatus = 0;
			//Execute the ErrorEvent. 
			executeErrorEvent(
					Calendar.getInstance(),
					"The asynchronous write operation timed out.");
		}		
	}
	
	/**
	 * Creates an ASCII string based on ASCII character codes and terminator. 
	 */
	protected String getAsciiMessage(Object[] varargin) {
		String sendMessage = "";
		for(int i = 0; i < varargin.length; i++) {
			if(varargin[i] instanceof String) {
				sendMessage +=  (String) varargin[i];
			} else if(varargin[i] instanceof Character) {
				sendMessage += ((Character) varargin[i]).toString();
			} else {
				// Any element that is neither a String nor a Character stands for the terminator.
				// It is added only when eosMode is WRITE or READWRITE; READ falls through to NONE
				// and adds nothing.
				switch(eosMode) {
				case READ:  // nothing to do
				case NONE:  // nothing to do
					break;
				case WRITE:
				case READWRITE:
					// The cast to char uses the code directly. For example, 10 appends a line
					// feed.
					sendMessage += (new Character((char) eosCharCode)).toString();
					break;
				}
			}
		}
		
		return sendMessage;
	}
	
	/**
	 * Sends a message asynchronously or synchronously.
	 */
	protected Object[] writeHardwareAscii(String sendMessage) throws IniException {
		switch(writeTransferMode) {
		case 0:
			return writeHardwareAsciiSync(sendMessage);
		case 1:
			return writeHardwareAsciiAsync(sendMessage);
		default:
			throw new IniException("Invalid TransferMode specified.");
		}
	}
	
	/**
	 * Writes an ASCII message asynchronously.
	 */
	//varargout = {requestsent, numberofvalues, errormsg}
	protected Object[] writeHardwareAsciiAsync(String sendMessage) throws IniException {
		byte[] sendMessageToByte = sendMessage.getBytes();
		
		try {
			putDataInOutputVector(sendMessageToByte, sendMessageToByte.length, 0);
		} catch (IOException e) {
		    hardwareFlushOutput();
			//Execute the ErrorEvent.
			executeErrorEvent(
					Calendar.getInstance(),
					"Error occurred while writing data to the output buffer.");
		}
		// An asynchronous write reports 0 values sent, because the data was only queued.
		// ValuesSent is raised later in pollingWriteAction.
		Object[] ret = new Object[3];
		ret[0] = sendMessage;
		ret[1] = new Integer(0);
		ret[2] = "";
		
		return ret;
	}
	
	/**
	 * Writes an ASCII message synchronously.
	 */
	//varargout = {requestsent, numberofvalues, errormsg}
	protected Object[] writeHardwareAsciiSync(String sendMessage) {
		Object[] ret = new Object[3];
		int writeAscii = writeAsciiToHardware(sendMessage);
		// Hardware results below the success value are error codes and are turned into a message.
		// Otherwise the result is the count sent.
		if (writeAscii < getSuccessValue()) { 
			ret[0] = "";
			ret[1] = Instrument.INTEGER_ZERO;
			ret[2] = getErrorMessageFromHardware(writeAscii);
			return ret;
		} else {
			ret[0] = sendMessage;
			ret[1] = new Integer(writeAscii);
			ret[2] = "";
			
			return ret;
		}
	}
	
	/**
	 * Sends a message asynchronously or synchronously. 
	 */
	protected Object[] writeHardwareBinary(
			Object messageToSend, 
			int messageSize, 
			int dataSizeNum)
			throws IniException {
		switch (writeTransferMode) {
			case 0:
				return writeHardwareBinarySync(messageToSend, messageSize, dataSizeNum);
			case 1:
				return writeHardwareBinaryAsync(messageToSend, messageSize, dataSizeNum);
			default:
				throw new IniException("Invalid TransferMode specified.");
		}
	}
	
	/**
	 * Writes to the output buffer in an asynchronous fashion.
	 */
	//varargout = {numberofvalues, errormsg}
	protected Object[] writeHardwareBinaryAsync(
			Object messageToSend, 
			int messageSize, 
			int dataSizeNum)
			throws IniException {
		try {
			putDataInOutputVector(messageToSend, messageSize, dataSizeNum);
		} catch (IOException e) {
			hardwareFlushOutput();
			//Execute the ErrorEvent. 
			executeErrorEvent(
					Calendar.getInstance(),
					"Error occurred while writing data to the output buffer.");
		}

		Object[] ret = new Object[2];
		ret[0] = Instrument.INTEGER_ZERO;
		ret[1] = "";
		
		return ret;
	}
	
	/**
	 * Writes to the output buffer synchronously according to platform
	 * and ByteOrder.
	 */
	protected Object[] writeHardwareBinarySync(
			Object messageToSend, 
			int messageSize, 
			int dataSizeNum)
			throws IniException {
		int writeBinary = 0;
		//Swap the bytes when the platform and byteOrder do not match.
		if(platform != byteOrder)
			writeBinary = writeSwappedBytes(messageToSend, messageSize, dataSizeNum);
		else
			writeBinary = writeBytes(messageToSend, messageSize, dataSizeNum);
			
		Object[] ret = new Object[2];
		if (writeBinary < getSuccessValue()) {
			ret[0] = Instrument.INTEGER_ZERO;
			ret[1] = getErrorMessageFromHardware(writeBinary);
		}	else {
			ret[0] = new Integer(writeBinary);
			ret[1] = "";
		}
		
		return ret;
	}

	/**
	 * Reads an ASCII message either synchronously or asynchronously.
	 */
	//varargout = {dataRead, errorMessage}
	protected Object[] readHardwareAscii(int size) throws Exception {
		Object temp;
		Object[] varargout = new Object[2];
		String remainingString = "";
		//Number of bytes to read from the hardware.
		int numberToRead = 0;
		//Keeps track of when Timeout is reached.
		double currentTime = System.currentTimeMillis() + 1000.0 * timeout;
		
		//Number of bytes to wait for before reading from the buffer.
		int sizeToWait = size;
		if (size == 0)
			sizeToWait = readAsyncCount;
		
		// The wait happens only when nothing is buffered. It ends when enough bytes arrive, when
		// no asynchronous read remains, or at the deadline, checking every 100 ms.
		if( dataReadLength.size() == 0) {
  			//Wait a short time period if data is still being read in asynchronously.
  			while (  (readAsyncCount > 0) 
  					   && (bytesAvailable < sizeToWait) 
  					   && (System.currentTimeMillis() < currentTime) ) {
  				Thread.currentThread().sleep(100);
  			}
        }
        
        if(dataReadLength.size() != 0) {
			//Returns remaining data stored in buffer.
			varargout = readAsciiDataFromBuffer(varargout, remainingString, size);
			// The read returns with only buffered data while entries remain, or while the last
			// transfer is closed. Hardware is read only after an open transfer has been drained.
			if( (dataReadLength.size() >= 1) 
					|| (dataReadLength.size() == 0 && (previousReadAction == NONE)) ) 
				return varargout;
			remainingString = (String) varargout[0];	
		}
		
		//Read the remaining data directly from the hardware.
		if (size == 0)
            numberToRead = inputBufferSize - remainingString.length();
        else
            numberToRead = size - remainingString.length();
       
  			//Wait a short time period if data is still being read in asynchronously.
  			while (  (readAsyncCount > 0)
  					   && (bytesAvailable < numberToRead) 
  					   && (System.currentTimeMillis() < currentTime) ) {
  				Thread.currentThread().sleep(100);
  			}
        
        //Check for the case that data is waiting to be put in ML. 
        if(dataReadLength.size() != 0 ) {
			varargout = readAsciiDataFromBuffer(varargout, remainingString, size);
			if( (dataReadLength.size() >= 1) 
					|| (dataReadLength.size() == 0 && previousReadAction == NONE) ) 
				return varargout;
			remainingString = (String) varargout[0];	
		}
		
		//Check for the timeout condition.
		if (System.currentTimeMillis() > currentTime) {
			varargout[0] = remainingString;
			varargout[1] = reportTimeout(size);		
			return varargout;
		}
        
        if (size == 0)
            numberToRead = inputBufferSize - remainingString.length();
        else
            numberToRead = size - remainingString.length();
        
        //Force a read action, if there is anything left to read.
        if (numberToRead == 0) { 
        	varargout[1] = wasAsciiReadSuccessful((String) varargout[0], size, getSuccessValue());
        	return varargout;
        }
		
		Object[] ret = readAsciiFromHardware(numberToRead);
		temp = ret[0];
		
        // A non-String first element is an Integer error code from the hardware.
        if (!(temp instanceof String) ) { //Need to do something with the error.
            Calendar now = Calendar.getInstance();
            varargout[0] = remainingString;
            varargout[1] = getErrorMessageFromHardware(((Integer) ret[0]).intValue()); 
            return varargout;
        } 
        
        varargout[0] = remainingString + ((String) ret[0]);
        // The second element of the hardware result is the status used to judge success.
        varargout[1] = wasAsciiReadSuccessful((String) varargout[0], size, ((Integer) ret[1]).intValue());
      
        return varargout;
	}
	
	/**
	 * Reads any remaining data from the input buffer.
	 * 
	 * @param varargout To store any thing read from the buffer and any errors
	 * 					that might have occurred.
	 * @param remainingString The remainder to read from the hardware device.
	 * @param size The number of bytes to read from the hardware device.  If
	 * 			   0 then keep on reading till the EOI is asserted.
	 * @return Returns the messages to send to the M-Layer after reading from
	 * 		   the buffer.
	 */
	//varargout = {dataRead, errorMessage}
	protected Object[] readAsciiDataFromBuffer(Object[] varargout, String remainingString, int size) 
			throws Exception {
		// Each dataReadLength entry is the byte count of one transfer still held in the input
		// buffer, oldest first. A read takes from the first entry only. For example, with a first
		// entry of 10 and size 4, 4 bytes are read and the entry becomes 6. With size 0 the whole
		// entry is read and removed.
		int tempCompare = ((Integer) dataReadLength.firstElement()).intValue();
		if(size == 0) {
			varargout[0] = remainingString + readInBufferAscii(tempCompare);
			varargout[1] = "";
			dataReadLength.removeElementAt(0);
  		} else if (tempCompare < size) {
		    varargout[0] = remainingString + readInBufferAscii(tempCompare);
		    // The chunk held fewer bytes than requested, so the read ended early, and the result
		    // is checked to report EOI or terminator.
		    varargout[1] = wasAsciiReadSuccessful((String) varargout[0], size, 1);
          	dataReadLength.removeElementAt(0);
		} else if(tempCompare == size) {	
			varargout[0] = remainingString + readInBufferAscii(size);
			varargout[1] = "";
	    	dataReadLength.removeElementAt(0);
	  	} else {
			varargout[0] = remainingString + readInBufferAscii(size);
			varargout[1] = "";
			dataReadLength.setElementAt(new Integer(tempCompare-size), 0);
		}

		return varargout;
	}

	/**
	 * Reads a binary message synchronously or asynchronously.
	 */
	protected Object[] readHardwareBinary(int count, int dataSize) throws Exception {
		byte[] byteData;
		byte[] tempData;
        double currentTime;
        Object complex = null;
		Object[] varargout = new Object[3];
        String error = "";
        //Number of bytes to read from the hardware.
        int numberToRead;
        // Byte count for the request. For example, count 10 with a DATASIZE entry of 4 gives 40
        // bytes.
        int sizeOnRead = Instrument.DATASIZE[dataSize] * count;
        
		//Keeps track of when Timeout is reached.
		currentTime = System.currentTimeMillis() + 1000.0 * timeout;
        
		//Wait for data to come in asynchronously if it has not already done so.
		while ( (readAsyncCount > 0) 
				 && (bytesAvailable < sizeOnRead) 
				 && (System.currentTimeMillis() < currentTime) ) {
			Thread.currentThread().sleep(100);
		}
		
        //Read the data directly from the buffer.
        if( (dataReadLength.size() > 1) 
        	|| ( dataReadLength.size() == 1 && (previousReadAction==NONE)) ) {
        	int tempCompare = ((Integer) dataReadLength.firstElement()).intValue();
            int dataSizeOnRead;
            //Determine how many bytes to actually read.
            if(tempCompare >= sizeOnRead) {
            	dataSizeOnRead = sizeOnRead;	
            } else {
				// A short chunk is rounded down to whole values. For example, 10 bytes with a
				// DATASIZE entry of 4 gives 8 bytes, which is 2 values.
				dataSizeOnRead = tempCompare / Instrument.DATASIZE[dataSize];
				dataSizeOnRead = dataSizeOnRead * Instrument.DATASIZE[dataSize];
            }

            byteData = readBinaryDataFromBuffer(dataSizeOnRead);
 
            complex = convertBinaryData(byteData, dataSize, dataSizeOnRead);

            //Need to change from bytes to values to read.
			int valuesRead = dataSizeOnRead / Instrument.DATASIZE[dataSize];

			varargout[0] = complex;
            varargout[1] = new Integer(valuesRead);

			//Figure out if whole request was readable and fill varargout accordingly.
			varargout[2] = wasBinaryReadSuccessful( dataSizeOnRead/Instrument.DATASIZE[dataSize],
													count,
													error);
				return varargout;
        }

		//Determine number of bytes that require synchronous reading.
		int amountAvailableToRead = bytesAvailable;
        // Only the shortfall is read synchronously. For example, 40 bytes needed with 25 available
        // gives 15; if 25 or more are already available, nothing is read.
        numberToRead = (amountAvailableToRead >= sizeOnRead) ? 0 : (sizeOnRead - amountAvailableToRead);
        
		if (numberToRead != 0) {					
 			//Get the data from the hardware.
 			Object[] tempError = readBinaryFromHardware(numberToRead);
 			
 			// A one-element result holds only an error code. Otherwise the elements are data,
 			// count and read status.
 			if( tempError.length == 1) {
	            error = getErrorMessageFromHardware(((Integer) tempError[0]).intValue());
			} else {

				byteData = (byte[]) tempError[0];
	            int dataCount = ((Integer) tempError[1]).intValue();
	            //Status of the read reported by the hardware.
	            int readStatus = ((Integer) tempError[2]).intValue();
	                
	            fillInBuffer(byteData, dataCount);

				//Updates the dataReadLength vector.
				if((previousReadAction != NONE) && (dataReadLength.size() != 0)) {
					int temp = ((Integer) dataReadLength.lastElement()).intValue();
					dataReadLength.setElementAt(
							new Integer(temp+dataCount),dataReadLength.size()-1);
				} else {
					dataReadLength.addElement(new Integer(dataCount));
	            }

				//Keep track of what was last read from.
	            previousReadAction = (readStatus == 1) ? NONE : READ;
			}
		}
		
		//Read values from the input buffer.
		int numberToReadSynchronous = (bytesAvailable >= sizeOnRead) ? 
									  sizeOnRead :
									  (bytesAvailable / Instrument.DATASIZE[dataSize]) * Instrument.DATASIZE[dataSize];
            
	    tempData = readBinaryDataFromBuffer(numberToReadSynchronous);
									  
		complex = convertBinaryData(tempData, dataSize, numberToReadSynchronous);

		//Need to change from bytes to values to read.
		int valuesRead = numberToReadSynchronous / Instrument.DATASIZE[dataSize];

		varargout[0] = complex;
		varargout[1] = new Integer(valuesRead);
		
		//Determine if success was received.
		varargout[2] = wasBinaryReadSuccessful(
									    numberToReadSynchronous/Instrument.DATASIZE[dataSize],
									    count,
									    error);
		return varargout;
	}
	
	/**
	 * Reads the desired amount of bytes from the input buffer and
	 * updates dataReadLength vector. 
	 */
	protected byte[] readBinaryDataFromBuffer(int dataToReadSynchronous) throws Exception {
		// This stays null when dataReadLength is empty, because the NoSuchElementException from
		// firstElement is caught. At most one entry is consumed per call.
		byte[] tempData = null;
		try {
			int tempLength = ((Integer) dataReadLength.firstElement()).intValue();
		
			if(tempLength <= dataToReadSynchronous) {
					tempData = readInBuffer(tempLength);
					dataReadLength.removeElementAt(0);
			} else {
				tempData = readInBuffer(dataToReadSynchronous);
				dataReadLength.setElementAt(new Integer(tempLength - dataToReadSynchronous), 0);
				
			}
		} catch(NoSuchElementException e) {
		}
    		
		return tempData;
	}
	
	/**
	 * Converts the byte array to a string[], double[], etc., depending upon
	 * the datasize and the byteorder of the machine.
	 */
	protected Object convertBinaryData(byte[] byteData, int dataSize, int numberToReadSynchronous) 
			throws Exception {
		Object complex = null;
		
		// A zero-byte request yields null rather than an empty array.
		if(numberToReadSynchronous == 0)
			return null;
		
		// With matching orders, platform 0 is decoded by convertToLittlePrecision and platform 1
		// by convertToBigPrecision. With mismatched orders the pairing is reversed.
		if(platform == byteOrder) {
			switch(platform) {
				case 0:
					complex = BinarySwapBytes.convertToLittlePrecision(
								byteData, dataSize, numberToReadSynchronous);
					break;
				case 1:
					complex = BinarySwapBytes.convertToBigPrecision(
								byteData, dataSize, numberToReadSynchronous);
					break;
				default:
					throw new IniException("Invalid ByteOrder specified.");
			}	
		} else {
			switch(platform) {
			case 0:
				complex = BinarySwapBytes.convertToBigPrecision(
							byteData, dataSize, numberToReadSynchronous);
				break;
			case 1:
				complex = BinarySwapBytes.convertToLittlePrecision(
							byteData, dataSize, numberToReadSynchronous);
				break;
			default:
				throw new IniException("Invalid ByteOrder specified.");
			}
		}	
		
		return complex;
	}
	
	protected String removeTerminator(String remainingString) {
		String tempCode = (new Character((char) eosCharCode)).toString();
		switch(eosMode) {
		case READ: //Read Ascii until the eosCharCode is reached.
		case READWRITE: //Read until eosCharCode is reached.
			// Only one trailing terminator is removed, and only in READ or READWRITE mode.
			if ( (remainingString.endsWith(tempCode) ) )
					remainingString = remainingString.substring(0,remainingString.length()-1);			
			break;
		case NONE:
		case WRITE:  //Read until EOI or InputBufferSize reached.
		default:
		}
		return remainingString;
	}

	protected String wasAsciiReadSuccessful(String remainingString, int size, int totalBytesRead) {
		String eosCharString = new Character( (char) eosCharCode ).toString();
		String error = "";
		switch(size) {
		case 0:
			// With size 0, an error is reported only when a successful read filled the input
			// buffer exactly.
			if( (totalBytesRead != getSuccessValue()) 
				 || (remainingString.length() != inputBufferSize) )
				break;
			//The input buffer was filled.  Indicate overflow.
			else if( (eosMode != READ) && (eosMode != READWRITE) )
				error = "The input buffer was filled before the EOI line was asserted.";
			else
				error = "The input buffer was filled before the EOI line was asserted or the EOSCharCode was detected.";
			break;
		default:  //Want to read up to SIZE bytes or until EOI or that terminator is read.
			// If fewer than size characters arrived, the message depends on whether the data ends
			// with the terminator and on the EOS mode.
			if ( remainingString.length() == size) //all SIZE bytes were read
				break;
			else{
				if(remainingString.endsWith(eosCharString)) {
					if( (eosMode != READ) && (eosMode != READWRITE) ) 
						error = "The EOI line was asserted before SIZE values were available.";
					else 
						error = "The EOSCharCode was detected before SIZE values were available.";
				} else {
					error = "The EOI line was asserted before SIZE values were available.";
				}
			}
		}
		return error;
	}
	
	protected String wasBinaryReadSuccessful(int dataSizeOnRead, int count, String error) {
		// An error already recorded from the hardware takes precedence over the short-count
		// message.
		if( !error.equals("") ) {											
			return error;
		} else if (dataSizeOnRead < count) { 
			//Set the error output so informative EOI error is available to user.
			if( (eosMode != READ) && (eosMode != READWRITE) )
				error = "The EOI line was asserted before SIZE values were available.";
			else 
				error = "The EOI line was asserted or the EOSCharCode was detected before SIZE values were available.";
		}
		
		return error;
	}

	/** 
	 * Method to handle the case if a timeout would occur.
	 */
	protected String reportTimeout(int size) {
		String error = "";
		//SIZE == 0 is a forced read until EOI has been asserted.
		if (size == 0)
			error = 	"A timeout occurred before the EOI line was asserted.";
		else if( (eosMode != READ) && (eosMode != READWRITE) ) 
			error = 	"A timeout occurred before the EOI line was asserted or SIZE values were available.";
		else 
			error = 	"A timeout occurred before the EOI line was asserted, EOSCharCode was read" +
						Instrument.LINESEP +
						" or SIZE values were available.";
		
		return error;

	}
	
	public void trigger() throws IniException {
		if(!isvalid()) 
			displayError("Instrument object OBJ is an invalid object.");
				
		if(status == 0)
			displayError("OBJ must be connected to the hardware with FOPEN.");
		
		try {
			hardwareGPIBTrigger();
		} catch(Exception e) {
			displayError(e.getMessage());
		}		
	}
	
	public void clrdevice() throws IniException {
		if(!isvalid()) 
			displayError("Instrument object OBJ is an invalid object.");
		
		if(status == 0)
			displayError("OBJ must be connected to the hardware with FOPEN.");

		try {
			hardwareGPIBClear();
		} catch(IniException e) {
			displayError(e.getMessage());
		}
	}
	
	//////////////////////////////////////////
	//
	//
	//   Start of abstract methods
	//
	//
	/////////////////////////////////////////
	
	//Sets the EOIMode on the hardware instrument device.
	//EOIMode permissible values include: true, false.
	abstract void setHardwareEOIMode(boolean eoiMode) throws IniException;
	
	//Sets the EOSMode on the hardware instrument device.
	//EOSMode permissible values include:  none = 0;
	//                                     read = 1;
	//                                     write = 2;
	//									   readwrite = 3;
	abstract void setHardwareEOSMode(int eosMode) throws IniException;
		
	//Sets the CompareBits on the hardware instrument device.
	abstract void setHardwareCompareBits(int compareBits) throws IniException;
	
	//Sets the EOSCharCode on the hardware instrument device.
	//EOSCharCode permissible values include: 0:255
	abstract void setHardwareEOSChar(int eosCharCode) throws IniException;
	
	//Updates the name of the device.
	abstract void updateNameProperties();

	//return[0] = minimum value of secondary address
	//return[1] = maximum value of secondary address
	abstract int[] getValidSecondaryAddress();
	
	//return[0] = minimum value for CompareBits
	//return[1] = maximum value for CompareBits
	abstract int[] getValidCompareBits();

	abstract void hardwareGPIBTrigger() throws IniException;
	abstract void hardwareGPIBClear() throws IniException;
	abstract int writeAsciiToHardware(String sendMessage);
	abstract int writeSwappedBytes(Object messageToSend, int messageSize, int dataSizeNum);
	abstract int writeBytes(Object messageToSend, int messageSize, int dataSizeNum);
	abstract Object[] readAsciiFromHardware(int numberToReadSynchronous);
	abstract Object[] readBinaryFromHardware(int numberToRead);
	abstract byte[] readAsynchronousDataFromHardware(int count);
	abstract String getErrorMessageFromHardware(int message);

	//Returns the success value for method calls.
	abstract int getSuccessValue();

	
	/**
	 * Value lists for property display and validation. eosCVals bounds the EOS code and PadVals
	 * the primary address.
	 */
	protected static final String[] dModeVals = {"eosCharCode", "byte"};
	protected static final Object[] eosCVals = { new Double((double) 0), 
												 new Double((double) 255) 
	};

	protected static final Object[] PadVals = { new Double((double) 0), 
			 									new Double((double) 30) 
	};
	
	protected static final String[] TranSVals = {"idle", "read", "write" };
		
	protected static final String[] EOSMVals = {"none", "read", "write", "read&write"};
	protected static final Object[] AsciiVals = { eosCVals };

	protected String gpibDisplay() {
		return 
			"   Communication Address "																+LINESEP+	       
			"      BoardIndex:         "+boardIndex														+LINESEP+                                             
			"      PrimaryAddress:     "+primaryAddress                                                 +LINESEP+
			"      SecondaryAddress:   "+secondaryAddress                                               +LINESEP+
                                                                                                        LINESEP+
			"   Communication State "                                                                   +LINESEP+             
			"      Status:             "+STATUS_ENUM[status]											 	+LINESEP+
			"      RecordStatus:       "+RECORD_STATUS_ENUM[bool2int(recordStatus)]						+LINESEP+
                                                                                                        LINESEP+
			"   Read/Write State  "																		+LINESEP+
			"      TransferStatus:     "+TRANSFER_STATUS_ENUM[transferStatus]							+LINESEP+
			"      BytesAvailable:     "+bytesAvailable													+LINESEP+
			"      ValuesReceived:     "+valuesReceived													+LINESEP+
			"      ValuesSent:         "+valuesSent 													+LINESEP+ " "      +LINESEP;
 	}
}
