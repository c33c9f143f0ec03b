/*
 * Decodes one entry stored inside a page's raw bytes, where the page supplies both the bytes and
 * the file's byte order. The entry is a 4-byte key length, a 4-byte field, a flag byte and then
 * the key bytes from offset+9. On leaf entries the data follows the key. Keys are copied out only
 * when first compared.
 */
package com.mathworks.ide.help;

class DBBTreeNode
{
	int getPageNumber() { return this.pageNumber; }
	boolean isOverflowKey() { return (this.flags & 0x02) == 0 ? false : true; }
	boolean isOverflowData() { return (this.flags & 0x01) == 0 ? false : true; }

	/**
	 * Construct a dbBTree node, unpacking the fields.
	 *
	 * @param page The parent page
	 * @param offset The offset of this node within the page
	 */
	public DBBTreeNode(DBBTreePage page, int offset)
	{
		byte[] pageData = page.getRawPage();
		this.dbFile = page.dbFile;
		this.sourcePage = page;
		this.nodeOffset = offset;

		this.keyLength = dbFile.bytesToInt(pageData, offset);
		// This field is a child page number for descent, but dataAsBytes uses it as the data
		// length.
		this.pageNumber = dbFile.bytesToInt(pageData, offset + 4);
		this.flags = pageData[offset + 8];
	}

	private void getKey()
	{
		int offset = this.nodeOffset + 9;
		byte[] pageData = this.sourcePage.getRawPage();

		this.key = new short[this.keyLength];
		for(int i = 0; i < this.keyLength; i++)
		{
			// Masking keeps bytes unsigned, so byte -1 compares as 255 rather than below 0.
			this.key[i] = (short)(pageData[offset + i] & 0xff);
		}
	}

	int compareTo(byte[] searchKey)
	{
		int i;
		short nodeVal;

		if (this.key == null)
			getKey();
		for(i = 0; i < searchKey.length && i < this.keyLength; i++)
		{
			nodeVal = (short)(searchKey[i] & 0xff);
			// The sign is the node relative to the search key: node "ab" against search "a" ends
			// with i=1 < keyLength 2, returning 1.
			if (nodeVal < this.key[i])
				return 1;
			else if (nodeVal > this.key[i])
				return -1;
		}
		if (i < searchKey.length)
			return -1;
		else if (i < this.keyLength)
			return 1;
		else
			return 0;
	}

	public byte[] keyAsBytes()
	{
		if (isOverflowKey())
		{
			System.err.println("*** Overflow keys not yet supported");
			return null;
		}

		byte[] bytes = new byte[this.keyLength];
		System.arraycopy(this.sourcePage.getRawPage(), this.nodeOffset + 9, bytes, 0, this.keyLength);
		return bytes;
	}

	public byte[] dataAsBytes()
	{
		if (isOverflowData())
		{
			System.err.println("*** Overflow data not yet supported");
			return null;
		}

		byte[] bytes = new byte[this.pageNumber];
		// Data starts right after the key bytes.
		System.arraycopy(this.sourcePage.getRawPage(), this.nodeOffset + 9 + this.keyLength, bytes, 0, this.pageNumber);
		return bytes;
	}

	/*
	 * Private attributes
	 */

	private DBBTree dbFile;
	private DBBTreePage sourcePage;
	private int nodeOffset;
	private int keyLength;
	private int pageNumber;
	private byte flags;
	private short[] key;
}
