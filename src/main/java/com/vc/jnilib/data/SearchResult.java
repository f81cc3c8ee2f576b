/*
 * Pairs a peer id with its display name.
 */
package com.vc.jnilib.data;

public class SearchResult
{
	public String peerId;
	public String displayName;

	public SearchResult (String peerId,String displayName)
	{
		this.peerId = peerId;
		this.displayName = displayName;
	}
}
