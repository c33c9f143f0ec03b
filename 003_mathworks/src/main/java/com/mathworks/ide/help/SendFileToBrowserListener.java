/*
 * Callback that receives a SendFileToBrowserEvent through gotoLocation.
 */
package com.mathworks.ide.help;

public interface SendFileToBrowserListener 
{
	public void gotoLocation(SendFileToBrowserEvent e);
}
