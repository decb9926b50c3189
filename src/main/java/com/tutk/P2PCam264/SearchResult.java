/*
 * Plain holder for one search hit: a device UID, its IP address and an existence flag.
 */
package com.tutk.P2PCam264;

public class SearchResult 
{
	public String UID;
	public String IP;
	public boolean Exist;
	
	public SearchResult(	String uid,
							String ip,
							int 	port,
							boolean exist)
	{
		UID = uid;
		IP = ip;
		Exist = exist;
	}
}
