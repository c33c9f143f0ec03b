/*
 * Value passed to SendFileToBrowserListener.gotoLocation, carrying a URL, an optional title and
 * whether the contents tree should sync.
 */
package com.mathworks.ide.help;

public class SendFileToBrowserEvent {
	private String fTitle;
	private String fUrl;
	private boolean fSyncContentsTree;

	/**
	 * With this constructor the title is null and syncing defaults to true.
	 */
	public SendFileToBrowserEvent(String url) 
	{
		this(null, url, true);
	}

	public SendFileToBrowserEvent(String url, boolean syncContentsTree) 
	{
		this(null, url, syncContentsTree);
	}

	public SendFileToBrowserEvent(String title, String url, boolean syncContentsTree) 
	{
		fTitle = title;
		fUrl = url;
		fSyncContentsTree = syncContentsTree;
	}

	public String getTitle() 
	{
		return fTitle;
	}

	public String getUrl() 
	{
		return fUrl;
	}
	
	public boolean shouldSyncContentsTree()
	{
		return fSyncContentsTree;
	}

}
