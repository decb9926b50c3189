/*
 * Screen for adding a camera. On creation it searches the LAN on a background thread and lists the
 * found devices beneath a fixed first row holding the add-by-UID and scan buttons. Tapping a
 * device not yet in the app's camera list, choosing add-by-UID, or returning a scan result opens
 * AddDeviceActivity with that UID and closes this screen. The worker thread hands its results to
 * the UI thread as a what=1 message on SearchHandrer. isSearch stops a second search from starting
 * while one is running.
 */
package com.tutk.Ui.Device;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.tordetix.R;
import com.tutk.IOTC.Camera;
import com.tutk.IOTC.st_LanSearchInfo;
import com.tutk.P2PCam264.MyCamera;
import com.tutk.P2PCam264.SearchResult;
import com.tutk.System.AoNiApplication;
import com.tutk.Ui.MyActivity;
import com.tutk.Ui.Scan.MipcaActivityCapture;
import com.tutk.Thread.SafeThread;
import com.tutk.Ui.Toolkit.Utils;

import java.util.ArrayList;
import java.util.List;

public class AddDeviceMainActivity extends MyActivity implements OnClickListener {

	private LinearLayout mProgress;
	private ImageView mExit;
	private SearchResultListAdapter adapter;
	private ListView lstSearchResult;
	/**
	 * The application's stored cameras, used both for the duplicate check and for the 100-camera
	 * limit.
	 */
	private List<MyCamera> CameraList = AoNiApplication.getInstance().getMyCameraList();
	/**
	 * Search results shown in the list, offset by one: adapter row n shows list[n-1].
	 */
	private List<SearchResult> list = new ArrayList<SearchResult>();
	private boolean isSearch = false;
	private SearchThread searchThd;
	private String scanContents;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setupView();
	}



	// 初始化布局
	private void setupView() {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_adddevice_main);
		mProgress = (LinearLayout) findViewById(R.id.progress);
		mExit = (ImageView) findViewById(R.id.lefticon);
		mExit.setOnClickListener(this);
		// This listener replaces the one set on the line above, so the back icon calls animfinish
		// directly; the lefticon case in onClick leads to the same result.
		mExit.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				animfinish();
			}
		});
		lstSearchResult = (ListView) findViewById(R.id.lstCameraSearch);
		adapter = new SearchResultListAdapter(this);
		lstSearchResult.setAdapter(adapter);
		lstSearchResult.setOnItemClickListener(listViewOnItemClickListener);
		this.startSearch();
	}



	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.lefticon:
				animfinish();
				break;
			// The add_uid and add_scan views live in adapter row 0, whose click listeners are
			// attached in getView.
			case R.id.add_uid:
				gotoAddDeviceActivity("");
				break;
			case R.id.add_scan:
				Intent intent = new Intent();
				intent.setClass(this, MipcaActivityCapture.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				// Request code 4 is the one onActivityResult checks for a scan result.
				startActivityForResult(intent, 4);
				break;
		}
	}



	private AdapterView.OnItemClickListener listViewOnItemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// position 0 is the add-by-uid / scan row, not a search result
			if (position == 0) {
				return;
			}
			// Subtracts one for the header row; for example, tapped position 3 reads list index 2.
			if(list.get(position - 1).Exist == true){ // if it existed
				Utils.toast(AddDeviceMainActivity.this, R.string.tips_add_camera_duplicated);
			}
			else{
				gotoAddDeviceActivity(list.get(position - 1).UID);
			}
		}
	};

	private void gotoAddDeviceActivity(String uid){
		// When 100 or more cameras are already stored, nothing happens and this screen stays open.
		if (CameraList.size() < 100) {
			// 跳转到AddDeviceActivity
			Bundle bundle = new Bundle();
			bundle.putString("dev_uid", uid);
			Intent intent = new Intent();
			intent.putExtras(bundle);
			intent.setClass(this, AddDeviceActivity.class);
			// Launched through the main activity so that activity receives the result, since this
			// screen finishes right afterwards.
			AoNiApplication.getInstance().getMainActivity().startActivityForResult(intent, 0);
			Utils.overridePendingTransitionEnter(this);
			finish();
		}
	}


	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent pData) {
		super.onActivityResult(requestCode, resultCode, pData);
		switch (requestCode) {
			case 4:
				if (resultCode == RESULT_OK) {
					pData.getStringExtra("SCAN_RESULT");
					scanContents = pData.getStringExtra("SCAN_RESULT");
					// Waits 500 ms on a separate thread, then opens the add screen with the
					// scanned text as its UID.
					new WaitUiFinish().start();
				}
				break;
		}
	}

	private class WaitUiFinish extends SafeThread {
		@Override
		public void run() {
			try {
				sleep(500);
				gotoAddDeviceActivity(scanContents);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}


	private void startSearch() {
		if(isSearch == false){
			isSearch = true;
			mProgress.setVisibility(View.VISIBLE);
			// Clearing before the search leaves only the header row visible while the search runs.
			list.clear();
			adapter.notifyDataSetChanged();
			searchThd = new SearchThread();
			searchThd.SafeStart();
		}
	}

	private class SearchThread extends SafeThread {
		@Override
		public void run() {
			Searching();
		}

	}

	/**
	 * Runs on SearchThread and fills a new local list. The shared list is changed only by the
	 * handler on the UI thread.
	 */
	private void Searching() {
		st_LanSearchInfo[] arrResp = Camera.SearchLAN();
		List<SearchResult> found = new ArrayList<SearchResult>();

		if(arrResp != null && arrResp.length > 0) {
			for(int i=0; i<arrResp.length; i++) {

				boolean exist = false;
				for(MyCamera camera: CameraList) {
					// trim removes characters up to U+0020, which includes trailing NUL padding
					// from the fixed-size UID bytes, so the string can match the stored UID.
					if(camera.getUID().equals(new String(arrResp[i].UID).trim())) {
						exist = true;
						break;
					}
				}
				found.add(new SearchResult(new String(arrResp[i].UID).trim(), new String(arrResp[i].IP).trim(), arrResp[i].port, exist));
			}
		}
		// Sent even when the search returns null or nothing, carrying an empty list, so the
		// progress view is still hidden and isSearch reset.
		SearchHandrer.obtainMessage(1, found).sendToTarget();
	}

	@SuppressLint("HandlerLeak")
	public Handler SearchHandrer = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case 1:
					list.addAll((List<SearchResult>) msg.obj);
					adapter.notifyDataSetChanged();
					mProgress.setVisibility(View.GONE);
					// Resetting the flag lets startSearch run again.
					isSearch = false;
					break;
				default:
					break;
			}
			super.handleMessage(msg);
		}
	};



	private class SearchResultListAdapter extends BaseAdapter
	{
		private LayoutInflater mInflater;

		public SearchResultListAdapter(Context context)
		{
			this.mInflater = LayoutInflater.from(context);
		}

		public int getCount() {
			// The extra row is the header, so an empty result list still gives a count of 1.
			return list.size() + 1 ;
		}

		/**
		 * Valid only for positions of 1 or more; getView calls it only there.
		 */
		public Object getItem(int position) {
			return list.get(position - 1);
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			if(position == 0){
				// The header row is inflated fresh every time and never tagged. A recycled header
				// view therefore fails the getTag check below and is replaced by a newly inflated
				// result row.
				convertView = LayoutInflater.from(AddDeviceMainActivity.this).inflate(R.layout.add_device_main_bottom,null);
				convertView.setBackground(null);
				LinearLayout ll_add_uid = (LinearLayout) convertView.findViewById(R.id.add_uid);
				LinearLayout ll_add_scan = (LinearLayout) convertView.findViewById(R.id.add_scan);
				ll_add_uid.setOnClickListener(AddDeviceMainActivity.this);
				ll_add_scan.setOnClickListener(AddDeviceMainActivity.this);
			} else {
				SearchResult result = (SearchResult) getItem(position);
				ViewHolder holder = null;
				if (convertView == null || convertView.getTag() == null) {
					convertView = mInflater.inflate(R.layout.search_device_result,null);
					holder = new ViewHolder();
					holder.uid = (TextView) convertView.findViewById(R.id.uid);
					holder.ip = (TextView) convertView.findViewById(R.id.ip);
					convertView.setTag(holder);
				} else {
					holder = (ViewHolder) convertView.getTag();
				}

				holder.uid.setText(result.UID);
				holder.ip.setText(result.IP);
				// Already-added cameras appear in gray, matching the duplicate toast shown when
				// they are tapped.
				if(result.Exist) {
					holder.uid.setTextColor(Color.GRAY);
				} else {
					holder.uid.setTextColor(Color.BLACK);
				}
			}
			return convertView;
		}

		public final class ViewHolder
		{
			public TextView uid;
			public TextView ip;
		}
	}

	@Override
	protected void onDestroy() {
		if(searchThd != null) {
			searchThd.SafeStop();
		}

		super.onDestroy();
	}


}
