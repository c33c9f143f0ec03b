package com.mathworks.ide.help;

import java.io.IOException;

/**
 * Page header: flags at byte 12 and the lower offset at 16. From byte 20 comes an array of 2-byte
 * node offsets that ends at the lower offset.
 */
class DBBTreePage
{
	byte[] getRawPage() { return this.rawPage; }

	/**
	 * Queries the current page's flags.
	 *
	 * @return the page's flags
	 */
	public int getFlags()
	{
		return dbFile.bytesToInt(rawPage, 12);
	}

	boolean isBTree() { return (getFlags() & 0x03) == 0 ? false : true; }
	boolean isLeaf() { return (getFlags() & 0x12) == 0 ? false : true; }
	boolean isOverflow() { return (getFlags() & 0x04) == 0 ? false : true; }

	/**
	 * Queries the current page's lower byte offset.
	 *
	 * @return the page's lower byte offset
	 */
	public short getLower()
		{ return dbFile.bytesToShort(rawPage, 16); }

	/**
	 * Queries the current page's last entry.
	 *
	 * @return the page's last entry
	 */
	protected short lastOffset()
		{	return (short)((getLower() - 20) / 2); }

	/**
	 * Constructs a new dbBTree page object.
	 *
	 * @param dbFile  The database file to read
	 * @param rawPage The data contained in the file page
	 */
	public DBBTreePage(DBBTree dbFile, byte[] rawPage)
	{
		this.dbFile = dbFile;
		this.rawPage = rawPage;
		isBTree();
	}

	public DBBTreeNode getNodeBTree(int index)
		throws IndexOutOfBoundsException
	{
		if (isOverflow())
		{
			System.err.println("*** Internal failure: request for offset on overflow page");
			throw new IndexOutOfBoundsException();
		}
		// Index 3 reads its node offset from bytes 26 and 27.
		int arrayOffset = 20 + 2 * index;
		if (arrayOffset >= getLower())
		{
			System.err.println("*** Internal failure: request for node that doesn't exist");
			throw new IndexOutOfBoundsException();
		}
		short nodeOffset = dbFile.bytesToShort(rawPage, arrayOffset);
		return new DBBTreeNode(this, nodeOffset);
	}

	/*
	 * Search the db file for a key. This method implements the binary search
	 * at each level of the BTree (recursively down from the root).
	 *
	 * @param key   The key that we're looking for
	 *
	 * @return value that corresponds to the key
	 */
	public byte[] search(byte[] key)
		throws IOException
	{
		int bottom = 0;
		// lastOffset gives the entry count: a lower offset of 28 means (28 - 20) / 2 = 4 entries,
		// so top starts at index 3.
		int top = lastOffset() - 1;
		DBBTreeNode node;

		while (true)
		{
			if (top <= bottom)
			{
				//  Narrowed down to a single entry: on a leaf it must match
				//  exactly, otherwise descend one level deeper.
				DBBTreeNode lastNode = getNodeBTree(bottom);
				if (isLeaf())
				{
					if (lastNode.compareTo(key) == 0)
						return lastNode.dataAsBytes();
					return null;
				}
				return dbFile.readPage(lastNode.getPageNumber()).search(key);
			}
			int mid = (bottom + top) / 2;
			node = getNodeBTree(mid);
			int compareResult = node.compareTo(key);
			if (compareResult > 0)  // search key is less than node key
			{
				top = mid - 1;
				continue;
			}
			if (compareResult == 0)  // search key is equal to node key
				break;

			// search key is greater than node key
			bottom = mid;
			if (isLeaf())
			{
				bottom++;
				continue;
			}
			// With two candidates left, mid would equal bottom again and the loop would make no
			// progress, so the choice is made directly.
			if (top - bottom == 1)
			{
				//  Choose between the two remaining subtrees.
				DBBTreeNode nextNode = getNodeBTree(top);
				if (nextNode.compareTo(key) > 0)
					return dbFile.readPage(node.getPageNumber()).search(key);
				return dbFile.readPage(nextNode.getPageNumber()).search(key);
			}
		}

		//  Found the exact key.
		//  If we're looking at a leaf, return the value.
		//  Otherwise, descend one level deeper and repeat the search.
		if (isLeaf())
			return node.dataAsBytes();
		return dbFile.readPage(node.getPageNumber()).search(key);
	}

	/*
	 * Attributes
	 */

	DBBTree dbFile;
	protected byte[] rawPage;
}
