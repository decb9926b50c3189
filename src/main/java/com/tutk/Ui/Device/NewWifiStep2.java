/*
 * Drives the second Wi-Fi setup step. It hands the SSID and password from the fragment arguments
 * to ElianNative, waits, then searches the LAN for devices and lists them. Searching runs on a
 * SearchThread and only posts message codes to SearchHandrer, which switches between the searching
 * view and the result view on the handler's thread. Results live in the host
 * NewAddWifiCameraActivity's list, which Searching clears and refills and MyAdapter reads
 * directly. Picking a device not already in the app's camera list opens NewWifiStep3 with its UID.
 */
package com.tutk.Ui.Device;

import android.annotation.SuppressLint;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.mediatek.elian.ElianNative;
import com.tordetix.R;
import com.tutk.IOTC.Camera;
import com.tutk.IOTC.st_LanSearchInfo;
import com.tutk.P2PCam264.MyCamera;
import com.tutk.P2PCam264.SearchResult;
import com.tutk.System.AoNiApplication;
import com.tutk.Thread.SafeThread;
import com.tutk.Ui.Toolkit.Utils;

import java.util.List;

public class NewWifiStep2 extends Fragment implements
		View.OnClickListener, AdapterView.OnItemClickListener {
	/**
	 * searchView is shown while waiting or searching; resultView holds the device list or, when
	 * nothing is found, the retry buttons.
	 */
	View searchView, resultView;
	TextView searchTitle;
	TextView fragmentTitle;
	ListView deviceList;
	MyAdapter adapter;
	int retryCount = 0;
	SearchThread searchThd;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
	
		View view = inflater.inflate(R.layout.fragment_addwifi_step2,
				container, false);

		ImageView closeBtn = (ImageView) view.findViewById(R.id.righticon);
		closeBtn.setOnClickListener(this);

		ImageView backBtn = (ImageView) view.findViewById(R.id.lefticon);
		backBtn.setOnClickListener(this);

		searchView = view.findViewById(R.id.searchingview);

		resultView = view.findViewById(R.id.resultview);

		// The fragment starts in the searching state; message 2 later swaps the two views.
		searchView.setVisibility(View.VISIBLE);
		resultView.setVisibility(View.GONE);

		searchTitle = (TextView) view.findViewById(R.id.searchtitle);
		fragmentTitle = (TextView) view.findViewById(R.id.titleTV);

		deviceList = (ListView) view.findViewById(R.id.devicelist);
		
		adapter =  new MyAdapter();
		
		deviceList.setAdapter(adapter);
		deviceList.setOnItemClickListener(this);
		
		blueBtn1 = (TextView)view.findViewById(R.id.blue_fast);
		blueBtn2 = (TextView)view.findViewById(R.id.blue_slow);
		againBtn = (LinearLayout)view.findViewById(R.id.again_btn);
		
		
		blueBtn1.setOnClickListener(this);
		blueBtn2.setOnClickListener(this);
		
		boolean ret;
		// The native library must load before any ElianNative object is used; on failure the whole
		// activity is finished, not just this fragment.
		ret = ElianNative.LoadLib();
		if (!ret) {
			Utils.toast(getActivity(), "can't load elianjni lib");
			getActivity().finish();
		}

		elian = new ElianNative();
		Bundle arg = getArguments();
		// This step needs arguments carrying the ssid and pwd keys.
		String Ssid = arg.getString("ssid");
		String Psw = arg.getString("pwd");
		String custom = "ANC-Mode:2-Enctype:6";
		elian.InitSmartConnection(null, 1, 1);
		elian.StartSmartConnection(Ssid, Psw, custom);
		// The first LAN search does not run at once but 60 seconds after sending starts, through
		// message 1.
		SearchHandrer.sendEmptyMessageDelayed(1, 60000);
		
		
		return view;
	}
	
	/**
	 * Message codes: 1 starts a search, 2 shows the outcome held in the activity's result list,
	 * and 0 toasts a timeout and backs out of the step. The no-argument Handler binds to the
	 * looper of the thread that builds the fragment, so Searching, which runs on a worker thread,
	 * reaches the views only through it.
	 */
	public Handler SearchHandrer = new Handler(){
		@SuppressLint("HandlerLeak")
		public void handleMessage(Message msg) {
			// Delayed messages can arrive after the fragment has left its activity, and they are
			// dropped then.
			if(getActivity()==null)
				return;
			switch (msg.what) {
			case 0:
				Utils.toast(getActivity(),R.string.smart_config_timeout);
				getActivity().onBackPressed();
				break;
			case 1:
				startSearch();
				break;
			case 2:
				if (getActivity() != null) {
					int size = ((NewAddWifiCameraActivity) getActivity())
							.getResultList().size();
					Log.e("值", size+"");
					if (size>0) {
						// Found devices cancel any pending timeout message before the list is
						// shown.
						removeMessages(0);
						System.out
								.println("SIZE "
										+ ((NewAddWifiCameraActivity) getActivity())
												.getResultList().size());
						searchView.setVisibility(View.GONE);
						resultView.setVisibility(View.VISIBLE);
						// wifi_result_title is formatted with the device count, so 3 found fills
						// its placeholder with 3.
						searchTitle
								.setText(String
										.format(getString(R.string.wifi_result_title),
												size));
						fragmentTitle.setText(R.string.wifi_title_3);
						adapter.notifyDataSetChanged();
					} else {
						// With an empty list the result view still replaces the search view, but
						// againBtn is revealed so the user can choose a retry path.
						searchView.setVisibility(View.GONE);
						resultView.setVisibility(View.VISIBLE);
						againBtn.setVisibility(View.VISIBLE);
						searchTitle
								.setText("未搜索到设备，请确认指示灯状态，并点击相应按钮！");
					}
				}
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		}
	};
	
	/**
	 * Nulling searchThd makes a search still in flight skip its result handling, because Searching
	 * checks searchThd; the native sender is then stopped.
	 */
	public void onDestroyView() {
		System.out.println("onDestroyView");
		if(searchThd!=null){
			searchThd.interrupt();
			searchThd = null;
		}
		elian.StopSmartConnection();
		super.onDestroyView();
	};

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.righticon) {
			((NewAddWifiCameraActivity) getActivity())
					.gotoNewAddDeviceActivity();
		} else if (id == R.id.lefticon) {
			((NewAddWifiCameraActivity) getActivity()).getFragmentManager()
					.popBackStack();
		} else if (id == R.id.blue_fast) {
			// Both retry buttons reset num to 2, so the next search again gets two automatic
			// retries. The fast button only schedules a new search in 30 seconds, while the slow
			// one first restarts the ElianNative sending with the same arguments.
			num = 2;
			SearchHandrer.sendEmptyMessageDelayed(1, 30000);
			againBtn.setVisibility(v.GONE);
			searchView.setVisibility(View.VISIBLE);
			resultView.setVisibility(v.GONE);
		} else if (id == R.id.blue_slow) {
			num = 2;
			againBtn.setVisibility(v.GONE);
			searchView.setVisibility(View.VISIBLE);
			resultView.setVisibility(v.GONE);
			elian = new ElianNative();
			Bundle arg = getArguments();
			String Ssid = arg.getString("ssid");
			String Psw = arg.getString("pwd");
			String custom = "ANC-Mode:2-Enctype:6";
			elian.InitSmartConnection(null, 1, 1);
			elian.StartSmartConnection(Ssid, Psw, custom);
			SearchHandrer.sendEmptyMessageDelayed(1, 30000);
		}
	}
	/**
	 * Automatic retries left when a search finds nothing; see Searching.
	 */
	private int num = 2;
	private TextView blueBtn1;
	private TextView blueBtn2;
	private LinearLayout againBtn;
	private ElianNative elian;
	/**
	 * Each call makes a new thread and stores it in searchThd, which Searching treats as its
	 * still-wanted flag.
	 */
	private void startSearch(){
		searchThd = new SearchThread();
		searchThd.SafeStart();
	}
	/**
	 * Runs on the SearchThread. If the fragment still wants results, the activity's list is
	 * cleared and refilled with one SearchResult per response. Each result is flagged Exist when
	 * its trimmed UID equals the UID of a camera already in the application's list. An empty
	 * answer triggers an immediate new search while num is above zero, so starting at 2 the search
	 * runs up to three times before message 2 shows the empty state.
	 */
	private void Searching() {
		st_LanSearchInfo[] arrResp;
		arrResp = Camera.SearchLAN();
		if(searchThd!=null){
			((NewAddWifiCameraActivity) getActivity()).getResultList().clear();
			if (arrResp != null && arrResp.length > 0) {
				SearchResult result;
				for (st_LanSearchInfo resp : arrResp) {
					Log.e("搜索到的UID", new String(resp.UID).trim());
					boolean exist = false;
					List<MyCamera> cameras = AoNiApplication.getInstance()
							.getMyCameraList();
					for(MyCamera camera:cameras){
						if(camera.getUID().equals(new String(resp.UID).trim())){
							exist = true;
							break;
						}else{
							exist = false;
						}
					}
					result = new SearchResult( new String(resp.UID).trim(),
							new String(resp.IP).trim(), resp.port,exist);
					((NewAddWifiCameraActivity) getActivity()).addSearchResult(result);
				}
			} else {
				if (num>0) {
					num--;
					// The return skips message 2, so the view stays in the searching state during
					// a retry.
					SearchHandrer.sendEmptyMessage(1);
					return;
				}
			}
			SearchHandrer.sendEmptyMessage(2);
		}
		
	}
	
	private class SearchThread extends SafeThread {
		
		@Override
		public void run() {
			Searching();
		}
	}

	/**
	 * Serves rows straight from the activity's result list, so notifyDataSetChanged must follow
	 * each change to that list before the ListView redraws.
	 */
	private class MyAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return ((NewAddWifiCameraActivity) getActivity()).getResultList()
					.size();
		}

		@Override
		public Object getItem(int position) {
			return ((NewAddWifiCameraActivity) getActivity()).getResultList()
					.get(position);
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			final SearchResult result = (SearchResult)getItem(position);
			// Row views are recycled through ViewHolder tags, and only new rows are inflated.
			if (convertView == null) {
				convertView = LayoutInflater.from(getActivity()).inflate(
						R.layout.item_device, null);
				holder = new ViewHolder();
				holder.icon = (ImageView) convertView.findViewById(R.id.icon);
				holder.name = (TextView) convertView
						.findViewById(R.id.ap_item_text);
				holder.uid_bg = (RelativeLayout) convertView
						.findViewById(R.id.uid_bg);

				convertView.setTag(holder);
				
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// Devices already added get a plain gray background; the rest get the selectable
			// background.
			if(result.Exist){
				holder.uid_bg.setBackgroundColor(getResources().getColor(R.color.gray));
			}else{
				holder.uid_bg.setBackground(getResources().getDrawable(R.drawable.background_selector1));
			}
			
		
			holder.name.setText(((SearchResult)getItem(position)).UID);
			// The listener sits on uid_bg and is set again on each bind, because a recycled row
			// may now show another result; onItemClick is left empty. Added devices only show a
			// toast, while the rest go to step three with the UID read from the list at this
			// position.
			holder.uid_bg.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					if(result.Exist){
						Toast.makeText(((NewAddWifiCameraActivity) getActivity()),"设备已经添加过", 0).show();
					}else{
						
						String uid = ((NewAddWifiCameraActivity) getActivity()).
								getResultList().get(position).UID;
						gotoStep3(uid);
					}
					
				}
			});

			return convertView;
		}

	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
		
	}
	
	private static class ViewHolder {
		ImageView icon;
		TextView name;
		RelativeLayout uid_bg;
	}
	
	/**
	 * Replaces the R.id.main container with NewWifiStep3 and passes the UID as its "uid" argument;
	 * the back-stack entry lets the back button return to this step.
	 */
	private void gotoStep3(String uid){
		FragmentManager fm = ((NewAddWifiCameraActivity)getActivity()).getFragmentManager();
		FragmentTransaction transaction = fm.beginTransaction();
		NewWifiStep3 step3 = new NewWifiStep3();
		Bundle bundle = new Bundle();
		bundle.putString("uid", uid);
		step3.setArguments(bundle);
		transaction.replace(R.id.main, step3);
		transaction.addToBackStack(null);
		transaction.commit();
	}

}
