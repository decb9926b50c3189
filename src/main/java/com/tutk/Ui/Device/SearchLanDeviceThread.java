/*
 * Searches the LAN once on its own thread and appends one SearchResult per response to the
 * caller's results list, flagging Exist when the trimmed UID matches a camera in the given list.
 * It then posts message 6 to the main activity's UiHandrer and clears its run flag.
 */
package com.tutk.Ui.Device;

import com.tutk.IOTC.Camera;
import com.tutk.IOTC.st_LanSearchInfo;
import com.tutk.P2PCam264.MyCamera;
import com.tutk.P2PCam264.SearchResult;
import com.tutk.Thread.SafeThread;
import com.tutk.Ui.MainActivity;

import java.util.List;

public class SearchLanDeviceThread extends SafeThread 
{
	private MainActivity mMainAc;

	private List<SearchResult> results;
	
	private List<MyCamera> cameras;
	
	public SearchLanDeviceThread(MainActivity mainAc,List<MyCamera> cameras,List<SearchResult> results) 
	{
		mMainAc = mainAc;
		this.results = results;
		this.cameras = cameras;
	}

	@Override
	public void run() 
	{
		st_LanSearchInfo[] arrResp = Camera.SearchLAN();
		
		if( arrResp != null && arrResp.length > 0 )
		{
			SearchResult result;
			for (st_LanSearchInfo resp : arrResp) {
				boolean exist = false;
				for(MyCamera camera:cameras){
					if(camera.getUID().equals(new String(resp.UID).trim())){
						exist = true;
						break;
					}
				}
				result = new SearchResult( new String(resp.UID).trim(), new String(resp.IP).trim(), resp.port, exist);
				// Results are appended without clearing, so entries already in the list stay.
				results.add(result);
			}
		}
		
		//send search result to UI
		mMainAc.UiHandrer.sendEmptyMessage(6);
		
		//exit thread
		setRunFlag(false);
	}

}
