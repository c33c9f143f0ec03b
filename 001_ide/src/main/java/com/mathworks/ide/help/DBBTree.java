package com.mathworks.ide.help;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * This class represents a db BTree file.
 *
 */
public class DBBTree
{
	/**
	 * The path is kept even after close(), so open() can reopen the same file.
	 */
	public String getFilename() { return fileName.getAbsolutePath(); }
	public RandomAccessFile getFile() { return file; }

	/**
	 * Close the current db BTree file.
	 */
	public void close()
	{
		// Calling close twice does nothing harmful. A close failure is only logged, and the handle
		// is cleared either way, so open() can start again.
		if (file == null)
			return;
		try
		{
			file.close();
		}
		catch(Exception e)
		{
			System.err.println("File close on " + fileName + " failed: " + e);
		}

		file = null;
	}

	/**
	 * Open the current db BTree file for read.
	 */
	public void open()
		throws IOException
	{
		try
		{
			// Opening is a no-op while a handle is held.
			if (file != null)
				return;
			file = new RandomAccessFile(fileName, "r");
		}
		catch (SecurityException e)
		{
			 throw new IOException("Wrong permissions for " + fileName + ": " + e);
		}
		catch (IOException e)
		{
			 throw new IOException("file open failed: " + e);
		}
	}

	/**
	 * Constructs a new db BTree file object.
	 *
	 * @param name The path of the db file to read
	 * @exception IOException If there was any problem opening the file
	 */
	public DBBTree(String name)
		throws IOException
	{
		this(new File(name));
	}

	/**
	 * Construct a new db BTree object, given a file to open.
	 *
	 * @param fileName  The db file to read
	 * @exception IOException If there was any problem opening the file
	 */
	public DBBTree(File fileName)
		throws IOException
	{
		this.fileName = fileName;
		try
		{
			this.file = new RandomAccessFile(fileName, "r");
		}
		catch (SecurityException e)
		{
			 throw new IOException("Wrong permissions for " + fileName + ": " + e);
		}
		catch (IOException e)
		{
			 throw new IOException("file open failed: " + e);
		}

		//  Create a temporary page - we don't know the true page size yet!
		//  Note: pageSize must be set since it's used by the readRawPage() method called below.
		pageSize = 256;
		// The header fields read below sit at offsets 0, 4 and 8. A provisional 256-byte page
		// reaches them before the real page size is known.
		try
		{
		byte[] rawFirstPage = readRawPage(0);

		//  Temporarily assume the magic number is MSB.
		msbFirst = true;
		int magic = bytesToInt(rawFirstPage, 0);
		// The version and page size are read with whichever byte order made the magic match. That
		// same order is used for every later page.
		if (magic != 0x53162)  // If MSB is wrong, try LSB.
		{
			msbFirst = false;
			magic = bytesToInt(rawFirstPage, 0);
		}
		int version = bytesToInt(rawFirstPage, 4);
		if (magic != 0x53162 || version != 3)
			throw new IOException("Not a DB file (magic: 0x" + Integer.toHexString(magic) + ", version: " + Integer.toString(version) + ")");

		//  Read the actual page size.
		pageSize = bytesToInt(rawFirstPage, 8);

		//  Construct the cache.
		setCacheSize(8);
		// setCacheSize must run first, because primeCache and readPage index the cache arrays.
		primeCache();
		}
		catch (IOException e)
		{
			close();
			throw e;
		}
	}

	/**
	 * Obtain data given a key.
	 *
	 * @param key   The key to be searched for
	 * @exception IOException If there was any problem reading data from the file
	 */
	public byte[] search(byte[] key)
		throws IOException
	{
		// Every search starts at page 1, taken here as the root. Page 0 holds only the header read
		// by the constructor.
		DBBTreePage page = readPage(1);
		return page.search(key);
	}


	/*
	 * Protected attributes
	 */
	protected RandomAccessFile file;
	protected File fileName;

	/*
	 * Protected methods
	 */

	/**
	 * Read a raw page from the file.
	 *
	 * @param page   The page number to read
	 * @exception IOException If there was any problem reading data from the file
	 */
	protected byte[] readRawPage(int page)
		throws IOException
	{
		try
		{
			byte[] rawPage = new byte[this.pageSize];
			// Pages are contiguous and zero-based: page 3 with a 4096-byte page size starts at
			// byte 12288.
			file.seek(page * this.pageSize);
			file.read(rawPage);
			return rawPage;
		}
		catch(IOException e)
		{
			throw new IOException("readRawPage(" + page + ") failed: " + e);
		}
	}

    /**
     * Resizing keeps the front entries, which readPage holds most-recently-used first. Shrinking
     * drops the oldest, and growing adds slots with page number 0 and no data.
     */
    public void setCacheSize(int entries)
    {
		int[] newPageNumberEntries = new int[entries];
		
		// Copy the existing entries into the new arrays.
		if (cachePageNumbers == null)
		{
			for (int i = 0; i < entries; i++)
				newPageNumberEntries[i] = 0;
		}
		else
		{
			for (int i = 0; i < entries && i < cachePageNumbers.length; i++)
				newPageNumberEntries[i] = cachePageNumbers[i];
		}
		
		// Save the new arrays.
		cachePageNumbers = newPageNumberEntries;
		
		byte[][] newcachePages = new byte[entries][];
		
		if (cachePages != null)
		{
			for (int i = 0; i < entries && i < cachePages.length; i++)
				newcachePages[i] = cachePages[i];
		}
		
		cachePages = newcachePages;
	}
	
    public void primeCache()
    	throws IOException
	{
		// Starts at 1 because page number 0 marks an empty slot. With 8 slots this reads pages 1
		// to 8, leaving page 8 in slot 0 and page 1 in the last slot, which ends the loop.
		int i = 1;
		while (cachePageNumbers[cachePageNumbers.length - 1] == 0)
		{
			readPage(i);
			i++;
		}
	}
	
	/**
	 * A hit moves the page to slot 0. A miss shifts every slot down one, drops the last and puts
	 * the new page in slot 0. The returned page wraps the cached array itself.
	 */
	DBBTreePage readPage(int nPage)
		throws IOException
	{
		//  See if the page number is in the cache.
		for (int i = 0; i < cachePageNumbers.length; i++)
			if (cachePageNumbers[i] == nPage)
			{
				byte[] page = cachePages[i];
				
				//  Move the page to the top of the cache.
				if (i > 0)
				{
					System.arraycopy(cachePageNumbers, 0, cachePageNumbers, 1, i);
					System.arraycopy(cachePages, 0, cachePages, 1, i);
					
					cachePageNumbers[0] = nPage;
					cachePages[0] = page;
				}

				return new DBBTreePage(this, page);
			}
				
		//  Page not in cache, read and store it.
		byte[] rawPage = readRawPage(nPage);
		
		// Do a copy-down to discard the last entry and make space for the new one
		System.arraycopy(cachePageNumbers, 0, cachePageNumbers, 1, cachePageNumbers.length - 1);
		System.arraycopy(cachePages, 0, cachePages, 1, cachePages.length - 1);
		
		cachePageNumbers[0] = nPage;
		cachePages[0] = rawPage;
		
		return new DBBTreePage(this, rawPage);
	}

	/*
	 * Package-wide methods
	 */

	int bytesToInt(byte[] buffer, int offset)
	{
		// Bytes 00 05 31 62 give 0x53162 big-endian; the same value little-endian is stored as 62
		// 31 05 00.
		if (msbFirst)
			return ((buffer[offset] & 0xff) * 65536 * 256) + ((buffer[offset + 1] & 0xff) * 65536) +
				((buffer[offset + 2] & 0xff) * 256) + (buffer[offset + 3] & 0xff);
		else
			return (buffer[offset] & 0xff) + ((buffer[offset + 1] & 0xff) * 256) +
				((buffer[offset + 2] & 0xff) * 65536) + ((buffer[offset + 3] & 0xff) * 65536 * 256);
	}

	/**
	 * Bytes 01 02 give 258 big-endian and 513 little-endian. The result is a signed short, so
	 * values above 32767 come back negative.
	 */
	short bytesToShort(byte[] buffer, int offset)
	{
		if (msbFirst)
			return (short)(256 * ((short)buffer[offset] & 0xff) + ((short)buffer[offset + 1] & 0xff));
		else
			return (short)(((short)buffer[offset] & 0xff) + 256 * ((short)buffer[offset + 1] & 0xff));
	}

	/*
	 * Fields
	 */
	
	//	These really should be encapsulated in a separate class.
	int[] cachePageNumbers;
	byte[][] cachePages;
	
	private int  pageSize;
	//  True if multibyte integers are most significant byte first (big endian).
	private boolean msbFirst;
}
