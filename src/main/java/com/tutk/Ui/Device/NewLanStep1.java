/*
 * Searches the LAN for cameras and lets the user pick one not already added. startSearch clears
 * the activity's result list and starts SearchThread. That thread waits 2 s, calls
 * Camera.SearchLAN, adds each result with an Exist flag, and posts message 1 to SearchHandrer. The
 * handler retries automatically while nothing is found, then shows either the no-result view or
 * the list. Choosing a new device enables next, which passes its UID to NewLanStep2.
 */
package com.tutk.Ui.Device;

import android.annotation.SuppressLint;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.tordetix.R;
import com.tutk.IOTC.Camera;
import com.tutk.IOTC.st_LanSearchInfo;
import com.tutk.P2PCam264.MyCamera;
import com.tutk.P2PCam264.SearchResult;
import com.tutk.System.AoNiApplication;
import com.tutk.Thread.SafeThread;

public class NewLanStep1 extends Fragment implements View.OnClickListener, AdapterView.OnItemClickListener{
	
	/**
	 * Blocks a second search from starting while one is in flight. It is reset only when the
	 * handler receives message 1.
	 */
	private boolean isSearch=false;
	/**
	 * Counts automatic retries after an empty result. It is reset on each view creation and on
	 * manual retry.
	 */
	private int retryCount=0;
	
	TextView nextBtn,retryBtn;
	ScrollView searchView,noresultView;
	RelativeLayout devicesView;
	
	ListView deviceList;
	DeviceAdapter adapter;
	
	/**
	 * Index of the selected row in the result list, or -1 when nothing is selected.
	 */
	int choosed;
	
	private SearchThread 		searchThd;
	
	@SuppressLint("HandlerLeak")
	public Handler SearchHandrer = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// The search thread can finish after the fragment is detached. The handler then does
			// nothing.
			if(getActivity()==null) {
				return ;
			}
			switch(msg.what)
			{
			case 1:
				isSearch=false;
				
				if(getActivity()!=null && ((NewAddLanCameraActivity)getActivity()).getResultList().size()==0){
					// The first empty search raises retryCount to 1, and so on up to 3. A fourth
					// empty search shows the no-result view, so there are four searches with a 2 s
					// wait each.
					if(retryCount==3){
						searchView.setVisibility(View.GONE);
						noresultView.setVisibility(View.VISIBLE);
						devicesView.setVisibility(View.GONE);
						
					}else{
						retryCount++;
						startSearch();
					}
				}else{
		    		searchView.setVisibility(View.GONE);
					noresultView.setVisibility(View.GONE);
					devicesView.setVisibility(View.VISIBLE);
					
					System.out.println("SIZE "+((NewAddLanCameraActivity)getActivity()).getResultList().size());
					adapter.notifyDataSetChanged();
					
				}
				break;
			}
			super.handleMessage(msg);
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		
		View view = inflater.inflate(R.layout.fragment_addlan_step1, container, false);
		
		ImageView close_btn = (ImageView) view.findViewById(R.id.righticon);
		close_btn.setOnClickListener(this);
		
		ImageView back_btn = (ImageView) view.findViewById(R.id.lefticon);
		back_btn.setOnClickListener(this);
		
		nextBtn = (TextView) view.findViewById(R.id.next);
		nextBtn.setOnClickListener(this);

		retryBtn = (TextView) view.findViewById(R.id.retry);
		retryBtn.setOnClickListener(this);
		
		searchView=(ScrollView) view.findViewById(R.id.searchview);
		noresultView=(ScrollView) view.findViewById(R.id.noresultview);
		
		devicesView=(RelativeLayout) view.findViewById(R.id.devicelist);
		
		deviceList=(ListView) view.findViewById(R.id.lanlist);
		adapter=new DeviceAdapter();
		deviceList.setAdapter(adapter);
		deviceList.setOnItemClickListener(this);
		
		retryCount=0;
		// No row is selected in a fresh view, so next stays inert until the user picks one.
		choosed=-1;
		
		startSearch();
		
		return view;
	}
	
	@Override
	public void onDestroyView() {
		// Interrupting only cuts the 2 s sleep short. The catch in run prints the exception and
		// Searching still runs.
		searchThd.interrupt();
		super.onDestroyView();
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.righticon:
			((NewAddLanCameraActivity)this.getActivity()).gotoNewAddDeviceActivity();
			break;
		case R.id.lefticon:
			((NewAddLanCameraActivity)this.getActivity()).getFragmentManager().popBackStack();
			break;
		case R.id.next:
			// Next does nothing until a row that is not already added has been chosen.
			if(choosed>=0){
				gotoStep2();
			}
			break;
		case R.id.retry:
			noresultView.setVisibility(View.GONE);
    		searchView.setVisibility(View.VISIBLE);
    		// A manual retry resets the counter, giving a full set of automatic retries again.
    		retryCount=0;
			startSearch();
			break;
		}
		
	}

	private void startSearch() {
		if(!isSearch){
			isSearch=true;
			((NewAddLanCameraActivity)this.getActivity()).getResultList().clear();
			searchThd = new SearchThread();
			searchThd.SafeStart();
		
		}
		
	}
	
	private void Searching() {

		// Blocking LAN search, run on SearchThread rather than the UI thread.
		st_LanSearchInfo[] arrResp = Camera.SearchLAN();
		
		if (arrResp != null && arrResp.length > 0) {
			
			for(st_LanSearchInfo resp:arrResp){
				// mark devices that are already in the camera list
				boolean exist=false;
				for (MyCamera camera:AoNiApplication.getInstance().getMyCameraList()) {
					// UID and IP bytes become Strings and are trimmed. trim drops trailing NUL and
					// space characters, so padded byte fields still compare equal to stored UIDs.
					if( camera.getUID().equals(new String(resp.UID).trim())) {
						exist=true;
						break;
					}
				}
				
				// Results are dropped if the fragment has lost its activity during the search.
				if(getActivity()!=null)
					((NewAddLanCameraActivity)this.getActivity()).getResultList().add(new SearchResult(new String(resp.UID).trim(), new String(resp.IP).trim(), resp.port,exist));
			}
		}
		
		// The message is sent even when nothing was found, so the handler can decide whether to
		// retry.
		SearchHandrer.sendEmptyMessage(1);
	}

	void gotoStep2(){
		// The chosen row's UID is passed to NewLanStep2 under the argument key "uid".
		String uid=((NewAddLanCameraActivity)this.getActivity()).getResultList().get(choosed).UID;
		
		FragmentManager fm = ((NewAddLanCameraActivity)this.getActivity()).getFragmentManager();
		FragmentTransaction transaction = fm.beginTransaction();
        
		NewLanStep2 fragment = new NewLanStep2();
		Bundle b=new Bundle();
		b.putString("uid", uid);
		fragment.setArguments(b);
		transaction.replace(R.id.main, fragment);
		transaction.addToBackStack(null);
		transaction.commit();

	}
	
	public class DeviceAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return ((NewAddLanCameraActivity)NewLanStep1.this.getActivity()).getResultList().size();
		}

		@Override
		public Object getItem(int position) {
			
			return ((NewAddLanCameraActivity)getActivity()).getResultList().get(position);
		}

		@Override
		public long getItemId(int position) {
			// Every id is 0. The click handler works from the position instead.
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			
			SearchResult result=(SearchResult) getItem(position);
			
			// Rows are reused. The item layout's root must be a TextView because of the cast
			// below.
			if (convertView == null)
				convertView = LayoutInflater.from(NewLanStep1.this.getActivity()).inflate(R.layout.search_lan_item, null);
			
			((TextView)convertView).setText(result.UID);
			
			// Devices already in the camera list are shown in gray, and the selected row gets the
			// theme background.
			if(result.Exist)
				((TextView)convertView).setTextColor(getResources().getColor(R.color.gray));
			else
				((TextView)convertView).setTextColor(getResources().getColor(R.color.black));
			
			if(position==choosed){
				((TextView)convertView).setBackgroundColor(getResources().getColor(R.color.theme_color));
			}else{
				((TextView)convertView).setBackgroundColor(getResources().getColor(android.R.color.white));				
			}
			
			return convertView;
		}

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Picking a device that already exists clears the selection and grays out next, so only
		// new devices can proceed.
		if(((NewAddLanCameraActivity)this.getActivity()).getResultList().get(position).Exist){
			choosed=-1;
			adapter.notifyDataSetChanged();
			nextBtn.setBackgroundColor(getResources().getColor(R.color.gray));
		}else{
			choosed=position;
			adapter.notifyDataSetChanged();
			nextBtn.setBackgroundColor(getResources().getColor(R.color.theme_color));
		}
	}
	
	private class SearchThread extends SafeThread {

		public void run() {
			try {
				// Each search, including each automatic retry, starts after a 2 s pause.
				sleep(2000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			Searching();
			
		}
	}
}
