/*
 * Shows the login and logout log that a camera keeps, for a time window the user chooses, fetched
 * over the camera's control channel. onCreate looks up the camera by UUID in the application's
 * camera list, registers as its listener and, if channel 0 is connected, searches the last hour.
 * Each search sends start and end millis shifted by the local zone offset. Replies come in through
 * the listener callbacks, are posted as Messages to the handler, and are parsed there into the
 * shared list that the adapter draws. Header and footer views on the list show the search range
 * and the loading, offline and no-result states, while the start_/stop_ fields hold the custom
 * range that the picker dialogs edit and customSearch reads.
 */
package com.tutk.Ui.Device.Set;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tordetix.R;
import com.tutk.IOTC.AVIOCtrldefs;
import com.tutk.IOTC.Camera;
import com.tutk.IOTC.IRegisterIOTCListener;
import com.tutk.IOTC.Packet;
import com.tutk.P2PCam264.MyCamera;
import com.tutk.System.AoNiApplication;
import com.tutk.Ui.MyActivity;
import com.tutk.Ui.Toolkit.Utils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;

import net.simonvt.numberpicker.NumberPicker;

@SuppressLint("SimpleDateFormat")
public class UserLogActivity extends MyActivity implements IRegisterIOTCListener,OnClickListener {

	/**
	 * Message types for the log request and reply and for the delete request and reply. The two
	 * replies share the handler's switch with the small session and channel result codes, which
	 * are matched on the same msg.what.
	 */
	private static final int IOTYPE_USER_IPCAM_USER_LOG_REQ = 262284;
	private static final int IOTYPE_USER_IPCAM_USER_LOG_RES = 262285;
	private static final int IOTYPE_USER_IPCAM_DEL_USER_LOG_REQ = 262286;
	private static final int IOTYPE_USER_IPCAM_DEL_USER_LOG_RSP = 262287;

	/**
	 * Set only when a camera with the intent's UUID is found, and nulled in onDestroy; the
	 * callbacks compare against it by identity, and searches and deletes do nothing while it is
	 * null.
	 */
	private MyCamera mCamera;
	private String mDevUUID,mDevUID;
    /**
     * Rows of the current search. It is cleared at the start of each search and when the
     * connection drops, and the adapter reads it directly, so every change is followed by
     * notifyDataSetChanged.
     */
    private List<LogInfo> list = Collections.synchronizedList(new ArrayList<LogInfo>());
    private UserLogListAdapter adapter;
    private ImageView iv_del;
    /**
     * These four views are inflated once in onCreate and then only added to or removed from the
     * list as header and footers to show the current state.
     */
    private View searchTimeView = null;
	private View loadingView = null;
	private View offlineView = null;
	private View noResultView = null;
	private ListView userLogListView = null;   	
	/**
	 * True from sending a log request until a reply with the end flag arrives or the timeout
	 * fires. Log replies that arrive while it is false are dropped, and taps on the search-time
	 * header are ignored while it is true.
	 */
	private Boolean mIsSearchingLog = false;
	/**
	 * Grows by one with each search, so a timeout posted by an earlier search can tell that a
	 * newer one has started.
	 */
	private int mSearchId = 0;
	private ImageView mExit;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        
		// setupView sets the content view, so it must run before findViewById is called on the
		// list below.
		setupView();
		// The launching intent is expected to carry extras with dev_uuid, because mDevUUID is
		// dereferenced in the loop below.
		Bundle bundle = this.getIntent().getExtras();		
		mDevUUID = bundle.getString("dev_uuid");
		mDevUID = bundle.getString("dev_uid");
		
		List<MyCamera> cameraList = AoNiApplication.getInstance().getMyCameraList();
		// The first camera with an equal UUID wins, and only that one gets this activity as a
		// listener.
		for (MyCamera camera : cameraList) {
			if (mDevUUID.equals(camera.getUUID())) {
				mCamera = camera;
				mCamera.registerIOTCListener(this);
				break;
			}
		}

		adapter = new UserLogListAdapter(this);  
        userLogListView = (ListView) findViewById(R.id.lstLogList);        
        searchTimeView = getLayoutInflater().inflate(R.layout.search_event_result, null);
		loadingView = getLayoutInflater().inflate(R.layout.loading_events, null);
		offlineView = getLayoutInflater().inflate(R.layout.camera_is_offline, null);
		noResultView = getLayoutInflater().inflate(R.layout.no_result, null);       
        searchTimeView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				if( mIsSearchingLog == false ){
					showTimeChooseDialog();
				}
			}
        });
                
        // With no matching camera or no channel 0 connection, the list shows only the offline
        // footer and no search is sent; a later connected code in the handler removes that footer
        // but does not start a search.
        if( mCamera == null || !mCamera.isChannelConnected(0) ){
        	userLogListView.addFooterView(offlineView);
        	userLogListView.setAdapter(adapter);        	
        }else{									
			initUserLogList();
		}
	}

	private void setupView() {
		// requestWindowFeature has to come before setContentView, or the platform rejects it.
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.activity_userlog);
		
		iv_del = (ImageView) findViewById(R.id.icon_del);
		iv_del.setOnClickListener(this);
		mExit = (ImageView) findViewById(R.id.lefticon);
		
		mExit.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				quit();	
			}
		});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Unregistering stops the camera from calling back into a finished activity, and nulling
		// mCamera makes any callback still in flight fail the identity check.
		if (mCamera != null) {
			mCamera.unregisterIOTCListener(this);
			mCamera = null;
		}
	}
	@Override
	protected void onStart() {
		super.onStart();
	}
	
	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			
			// The back key finishes through quit and is then still passed on to super.
			quit();
			break;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

		Configuration cfg = getResources().getConfiguration();
		if (cfg.orientation == Configuration.ORIENTATION_LANDSCAPE) {
			
		} else if (cfg.orientation == Configuration.ORIENTATION_PORTRAIT) {
			
		}
	}

	private void quit() {
		// The exit transition is applied right after finish, which is when a transition for
		// leaving this activity takes effect.
		finish();
		Utils.overridePendingTransitionExit(this);
	}
	
	/**
	 * Sets the default range to the hour ending now and searches it through customSearch. Months
	 * are stored 1-based here and in every start_/stop_ field, and customSearch subtracts 1 again.
	 * Subtracting the hour through Calendar carries over: at 00:30 on the first of a month, the
	 * start becomes 23:30 on the last day of the previous month.
	 */
	private void initUserLogList(){		
		Calendar c = Calendar.getInstance();
		stop_year = c.get(Calendar.YEAR);
		stop_month = c.get(Calendar.MONTH) + 1;
		stop_day = c.get(Calendar.DAY_OF_MONTH);
		stop_hour = c.get(Calendar.HOUR_OF_DAY);
		stop_minute = c.get(Calendar.MINUTE);
		c.add(Calendar.HOUR_OF_DAY, -1);
		start_year = c.get(Calendar.YEAR);
		start_month = c.get(Calendar.MONTH) + 1;
		start_day = c.get(Calendar.DAY_OF_MONTH);
		start_hour = c.get(Calendar.HOUR_OF_DAY);
		start_minute = c.get(Calendar.MINUTE);
		customSearch();
	}
	
	@SuppressLint("SimpleDateFormat")
	private static String getLocalTime(long utcTime, boolean subMonth){
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(utcTime);
		// The zone plus DST offset takes back the zone shift that setTimeAndSearch and customSearch
		// add before sending, e.g. at UTC+8 without DST, +28,800,000 ms then -28,800,000 ms gives
		// the wall-clock time the user picked.
		calendar.add(Calendar.MILLISECOND, -(calendar.get(Calendar.ZONE_OFFSET) + calendar.get(Calendar.DST_OFFSET)));
		Utils.log("getLocalTime : " + calendar.getTime());
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        if(subMonth == true){
        	calendar.add(Calendar.MONTH, -1);
        }
        return dateFormat .format(calendar.getTime());
	}
	
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			Bundle bundle = msg.getData();
			byte[] data = bundle.getByteArray("data");
			int sessionChannel = bundle.getInt("sessionChannel");
			switch (msg.what) {
			// connection lost or failed
			case 3:
			case 4:
			case 5:
			case 6:
			case 8:
				// Any no-result footer left over is removed before the offline footer is shown.
				userLogListView.removeFooterView(noResultView);
				// Any footer left, the loading or the offline one, blocks adding the offline
				// footer, so repeated failures never stack it.
				if(userLogListView.getFooterViewsCount() == 0){
					// Rows from before the drop are discarded, so the offline footer stands alone.
					list.clear();
					
					userLogListView.addFooterView(offlineView);
					userLogListView.setAdapter(adapter);					
				}
				break;
			// connected
			case 2:
				// Session messages carry no sessionChannel, and Bundle.getInt gives 0 for a
				// missing key, so a code 2 from receiveSessionInfo also passes this check.
				if(sessionChannel == 0){
                	userLogListView.removeFooterView(offlineView);                	
					adapter.notifyDataSetChanged();
                }
				break;
			case IOTYPE_USER_IPCAM_USER_LOG_RES:
				System.out.println("IOTYPE_USER_IPCAM_USER_LOG_RES:" + data.length);
                // Reply layout: bytes 5 and 6 hold the end flag and record count, and records
                // start at offset 8, each 44 bytes long: 20 of IP text, a 4-byte little-endian
                // state, then 20 of time text.
                if (data.length >= 8 && mIsSearchingLog == true) {              
                    byte[] temp = new byte[4];
                    System.arraycopy(data, 0, temp, 0, 4);
                    byte endflag = data[5];
                    // count is a signed byte, so a value above 127 reads as negative and the loop
                    // below runs zero times.
                    byte count = data[6];
                    int index = 8;
                    int len = 44;
                    Utils.log("endflag=" + endflag + ",count=" + count);
                    
                    byte UserIp[] = new byte[20];
                    byte State[] = new byte[4];
                    byte Time[] = new byte[20];
                    
                    // Stops at count records or at the end of the data, whichever comes first. For
                    // example, 96 bytes with count 3 yields two records, because the third would
                    // need 8 + 3 * 44 = 140 bytes.
                    for( int i = 0;i < count && i * len + index + len <= data.length;i ++){
                    	System.arraycopy(data, i * len + index, UserIp, 0, UserIp.length);
                    	String ip = getString(UserIp);
                    	System.arraycopy(data, i * len + 20 + index, State, 0, State.length);
                        // 0 means login and 1 means logout, as the adapter maps it.
                        int status = Packet.byteArrayToInt_Little(State);
                        System.arraycopy(data, i * len + 20 + 4 + index, Time, 0, Time.length);
                        String time = getString(Time);
                        list.add(new LogInfo(ip, status, time));
                    }
                    
                    // A search may arrive as several replies; only the one with end flag 1 ends it
                    // and removes the loading footer, while earlier ones just append rows.
                    if (endflag == 1) {
                    	mIsSearchingLog = false;
                    	userLogListView.removeFooterView(loadingView);
                    	userLogListView.removeFooterView(noResultView);
                    	if (list.size() == 0){
                    		Utils.toast(UserLogActivity.this, R.string.tips_search_event_no_result);
                    	}
                    }                     
                    adapter.notifyDataSetChanged();
                }			
				break;
			// The result code is only logged. Any delete reply, even one shorter than 4 bytes, is
			// followed by a new search of the last hour so the list shows what remains.
			case IOTYPE_USER_IPCAM_DEL_USER_LOG_RSP:

				if (data.length >= 4) {
					byte[] result = new byte[4];
		            System.arraycopy(data, 0, result, 0, 4);
		            int res = Packet.byteArrayToInt_Little(result);
		            Utils.log("result == "+res);
				}
				setTimeAndSearch(Calendar.HOUR_OF_DAY, -1);
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		};
	};
	
	/**
	 * Both times are millis already shifted by the zone offset, as built by setTimeAndSearch or
	 * customSearch. Each call clears the rows, sends the request on channel 0, shows the loading
	 * footer and the range header, and starts a timeout. It does nothing without a camera.
	 */
	private void searchUserLogList(long sTime, long eTime) {
		if (mCamera != null) {
			list.clear();
			adapter.notifyDataSetChanged();
			mCamera.sendIOCtrl(0, IOTYPE_USER_IPCAM_USER_LOG_REQ,AVIOCtrldefs.SMsgAVIoctrlUserLogReq.parseContent(sTime, eTime));
			userLogListView.removeFooterView(noResultView);
			userLogListView.addFooterView(loadingView);
			String startTimeSring = getLocalTime(sTime, false);
			String stopTimeString = getLocalTime(eTime, false);
			
			TextView txtSearchTime = (TextView) searchTimeView.findViewById(R.id.txtSearchTimeDuration);
			txtSearchTime.setText(startTimeSring + " - " + stopTimeString);
			                	
			// The header is added once and reused; only the timeout removes it.
			if (userLogListView.getHeaderViewsCount() == 0){
				userLogListView.addHeaderView(searchTimeView);
			}
			// The adapter is set again after the header and footer changes, so the list rebuilds
			// around them.
			userLogListView.setAdapter(adapter);
        	adapter.notifyDataSetChanged();	
			mIsSearchingLog = true;	
			
			// give up waiting for the log after three minutes
			final int searchId = ++mSearchId;
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					if(mIsSearchingLog == true && searchId == mSearchId){
						mIsSearchingLog = false;						
						// On timeout, any rows already received stay in the list, and the
						// no-result footer takes the place of the loading footer.
						userLogListView.removeHeaderView(searchTimeView);
						userLogListView.removeFooterView(loadingView);
						userLogListView.addFooterView(noResultView);
		        		adapter.notifyDataSetChanged();
					}
				}				
			}, 180000);
		}
	}
    
	@Override
	public void receiveIOCtrlData(Camera camera, int avChannel, int avIOCtrlMsgType, byte[] data) {
		
		// Packs the reply into a Bundle and hands it to the handler, so parsing and view changes
		// happen on the main thread rather than on the thread that calls this method.
		if (mCamera == camera) {
			Bundle bundle = new Bundle();
			bundle.putInt("sessionChannel", avChannel);
			bundle.putByteArray("data", data);
			Message msg = new Message();
			msg.what = avIOCtrlMsgType;
			msg.setData(bundle);
			handler.sendMessage(msg);				
		}		
	}

	@Override
	public void receiveFrameData(Camera camera, int avChannel, Bitmap bmp) {}


	@Override
	public void receiveFrameInfo(Camera camera, int avChannel, long bitRate, int frameRate, int onlineNm, int frameCount,
			int incompleteFrameCount) {
	}

	@Override
	public void receiveSessionInfo(Camera camera, int resultCode) {		
		// The result code becomes msg.what, and the bundle has no sessionChannel key.
		if (mCamera == camera) {
			Bundle bundle = new Bundle();
			Message msg = handler.obtainMessage();
			msg.what = resultCode;
			msg.setData(bundle);
			handler.sendMessage(msg);
		}		
	}

	@Override
	public void receiveChannelInfo(Camera camera, int avChannel, int resultCode) {
		
		// Channel result codes share the handler switch with the session codes, with the channel
		// number sent along for the connected check.
		if (mCamera == camera) {
			Bundle bundle = new Bundle();
			bundle.putInt("sessionChannel", avChannel);
			Message msg = handler.obtainMessage();
			msg.what = resultCode;
			msg.setData(bundle);
			handler.sendMessage(msg);
		}
	}

	@Override
	public void receiveFrameYuvData(Camera camera, int avChannel, byte[] yuvdata, int width,int height) {}
    
    /**
     * One parsed record, with the IP and time text cut at their first zero byte and the raw state
     * value.
     */
    public class LogInfo {
		public String Ip;
		public int State;
		public String Date;
		public LogInfo(String ip, int state, String date) {			
			Ip = ip;
            State = state;
            Date = date;
		}
	}
    
    /**
     * Shows list directly, one row per entry, with the position used as the item ID.
     */
    public class UserLogListAdapter extends BaseAdapter {
    	private LayoutInflater mInflater;
    	public UserLogListAdapter(Context context) {
    		mInflater = LayoutInflater.from(context);
    	}
		@Override
		public int getCount() {
			return list.size();
		}
		@Override
		public Object getItem(int position) {
			return list.get(position);
		}
		@Override
		public long getItemId(int position) {
			return position;
		}
		@Override
		public boolean isEnabled(int position) {
			
			// With no rows, no position is reported as enabled.
			return (list.size() == 0 ) ? false : super.isEnabled(position);
		}
		@Override
		public View getView(int position, View convertView, ViewGroup parent){			
			
			LogInfo log = (LogInfo)getItem(position);			
			ViewHolder holder  = null;
			// Recycled rows keep their ViewHolder in the tag, so the three lookups happen only
			// when a row is first inflated.
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.item_log, null);
				holder = new ViewHolder();
				holder.ip = (TextView)convertView.findViewById(R.id.ip);
				holder.action = (TextView)convertView.findViewById(R.id.action);
				holder.time = (TextView)convertView.findViewById(R.id.time);
				convertView.setTag(holder);
			}else{
				holder = (ViewHolder)convertView.getTag();
			}
			
			if(log.State == 0){//0:login 1:logout 
				holder.action.setText(R.string.log_login);
			}else if(log.State == 1){
				holder.action.setText(R.string.log_logout);
			}
			holder.ip.setText(log.Ip);	
			holder.time.setText(log.Date);
			
			return convertView;
		}
		private final class ViewHolder {
			public TextView ip;
			public TextView action;
			public TextView time;
		}
    }
    
    /**
     * The custom range. Months run from 1 to 12, hours from 0 to 23 and minutes from 0 to 59.
     * initUserLogList and the pickers write these fields, and customSearch reads them; they keep
     * their values across dialogs.
     */
    int start_year;
    int start_month;
    int start_day;
    int start_hour;
    int start_minute;
    int stop_year;
    int stop_month;
    int stop_day;
    int stop_hour;
    int stop_minute;
    
	@Override
	public void onClick(View view) {
		int id=view.getId();
		// Only the delete icon is routed here; the other views use their own listeners.
		if(id==R.id.icon_del)
		showDeleteMenu();
	}
	
	/**
	 * Holds whichever dialog is currently open. Both dialog builders assign it, and every button
	 * dismisses through it before opening the next dialog or searching.
	 */
	Dialog mSettingDialog;
	/**
	 * The preset ranges search relative to now through setTimeAndSearch and leave the start_/stop_
	 * fields unchanged. The from and to rows open the picker for one bound, and OK searches the
	 * stored range with customSearch.
	 */
	void showTimeChooseDialog(){
		View layout=LayoutInflater.from(this).inflate(R.layout.dialog_choosetime, null);
		TextView an_hour = (TextView)layout.findViewById(R.id.tv0);
		TextView half_a_day = (TextView)layout.findViewById(R.id.tv1);
		TextView one_day = (TextView)layout.findViewById(R.id.tv2);
		TextView one_week = (TextView)layout.findViewById(R.id.tv3);
		RelativeLayout fromLayout = (RelativeLayout)layout.findViewById(R.id.fromLayout);
		RelativeLayout toLayout = (RelativeLayout)layout.findViewById(R.id.toLayout);
		TextView starttime = (TextView)layout.findViewById(R.id.fromtime);
		TextView stoptime = (TextView)layout.findViewById(R.id.totime);
		Button ok = (Button)layout.findViewById(R.id.ok);
		
		an_hour.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				mSettingDialog.dismiss();
				setTimeAndSearch(Calendar.HOUR_OF_DAY, -1);
			}
		});
		
		half_a_day.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				mSettingDialog.dismiss();
				setTimeAndSearch(Calendar.HOUR_OF_DAY,-12);
			}
		});
		one_day.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				mSettingDialog.dismiss();
				setTimeAndSearch(Calendar.DAY_OF_YEAR,-1);
			}
		});
		one_week.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				mSettingDialog.dismiss();
				setTimeAndSearch(Calendar.DAY_OF_YEAR,-7);
			}
		});
		fromLayout.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				mSettingDialog.dismiss();
				isStartTimeSetting = true;
				showTimePicker();
			}
		});
		toLayout.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				mSettingDialog.dismiss();
				isStartTimeSetting = false;
				showTimePicker();
			}
		});
		ok.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				mSettingDialog.dismiss();
				customSearch();
			}
		});
		// Month and day are not padded, while hour and minute are padded to two digits: month 3,
		// day 5, 9:07 shows as -3-5 09:07 after the year.
		starttime.setText(start_year+"-"+start_month+"-"+start_day+" "+String.format("%02d",start_hour)+":"+String.format("%02d",start_minute));
		stoptime.setText(stop_year+"-"+stop_month+"-"+stop_day+" "+String.format("%02d",stop_hour)+":"+String.format("%02d",stop_minute));
		
		mSettingDialog = Utils.getDialog(UserLogActivity.this, layout);
	}
	/**
	 * Picks which bound the picker edits. The from and to rows set it before showTimePicker, and
	 * the start and stop tabs inside the picker change it.
	 */
	boolean isStartTimeSetting = true;
	/**
	 * Each picker change writes straight into the start_/stop_ fields of the bound being edited,
	 * so closing with the back icon does not undo it. The OK icon reopens the choose dialog, which
	 * then shows the new values.
	 */
	void showTimePicker(){
		
		View layout=LayoutInflater.from(this).inflate(R.layout.dialog_custom_timechoose, null);
		TextView start = (TextView)layout.findViewById(R.id.start);
		TextView stop = (TextView)layout.findViewById(R.id.stop);
		TextView d = (TextView)layout.findViewById(R.id.date);
		TextView t = (TextView)layout.findViewById(R.id.time);
		NumberPicker n0 = (NumberPicker)layout.findViewById(R.id.np0);
		NumberPicker n1 = (NumberPicker)layout.findViewById(R.id.np1);
		NumberPicker n2 = (NumberPicker)layout.findViewById(R.id.np2);
		NumberPicker n3 = (NumberPicker)layout.findViewById(R.id.np3);
		NumberPicker n4 = (NumberPicker)layout.findViewById(R.id.np4);
		ImageView back = (ImageView)layout.findViewById(R.id.cancel);
		ImageView right = (ImageView)layout.findViewById(R.id.ok);
		
		// Pads single digits, so hour 7 shows as 07.
		n3.setFormatter(new NumberPicker.Formatter() {  
	        @Override  
	        public String format(int value) {  
	            String tmpStr = String.valueOf(value);  
	            if (value < 10) {  
	                tmpStr = "0" + tmpStr;  
	            }  
	            return tmpStr;  
	        }  
	    });  
		n4.setFormatter(new NumberPicker.Formatter() {  
	        @Override  
	        public String format(int value) {  
	            String tmpStr = String.valueOf(value);  
	            if (value < 10) {  
	                tmpStr = "0" + tmpStr;  
	            }  
	            return tmpStr;  
	        }  
	    });  
		
		
		start.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Finds the number of days in the month: it sets day 1 of the chosen month, and
				// rolling the day back by one wraps to the last day within that month without
				// changing the month. For February in a leap year, this gives 29.
				Calendar c = Calendar.getInstance();
				c.set(start_year, start_month-1, 1);
				c.roll(Calendar.DAY_OF_MONTH, -1);
			    int maxDate = c.get(Calendar.DAY_OF_MONTH);
			    
			    // The day picker is reconfigured on each tab switch, because its range depends on
			    // the month of the bound being shown.
			    n2.setTextColor(getResources().getColor(R.color.white), getResources().getColor(R.color.theme_color));
			    n2.setMaxValue(maxDate);  
			    n2.setMinValue(1);  
			    n2.setWrapSelectorWheel(true); 
			    
				start.setBackgroundResource(R.color.theme_color);
				stop.setBackgroundResource(R.color.white);
				start.setTextColor(Color.WHITE);
				stop.setTextColor(Color.BLACK);
				
				n0.setValue(start_year);
				n1.setValue(start_month);
				n2.setValue(start_day);
				n3.setValue(start_hour);
				n4.setValue(start_minute);
				
				isStartTimeSetting = true;
				
			}
		});
		stop.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Calendar c = Calendar.getInstance();
				c.set(stop_year, stop_month-1, 1);
				c.roll(Calendar.DAY_OF_MONTH, -1);
			    int maxDate = c.get(Calendar.DAY_OF_MONTH);
			    
			    n2.setTextColor(getResources().getColor(R.color.white), getResources().getColor(R.color.theme_color));
			   
			    n2.setMaxValue(maxDate);  
			    n2.setMinValue(1);  
			    n2.setWrapSelectorWheel(true); 
			    
				start.setBackgroundResource(R.color.white);
				stop.setBackgroundResource(R.color.theme_color);
				start.setTextColor(Color.BLACK);
				stop.setTextColor(Color.WHITE);
				n0.setValue(stop_year);
				n1.setValue(stop_month);
				n2.setValue(stop_day);
				n3.setValue(stop_hour);
				n4.setValue(stop_minute);
				isStartTimeSetting = false;
				
			}
			
		});
		d.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View view) {
				d.setBackgroundResource(R.color.theme_color);
				t.setBackgroundResource(R.color.gray);
				d.setTextColor(Color.WHITE);
				t.setTextColor(Color.BLACK);
				n0.setVisibility(View.VISIBLE);
				n1.setVisibility(View.VISIBLE);
				n2.setVisibility(View.VISIBLE);
				n3.setVisibility(View.GONE);
				n4.setVisibility(View.GONE);
			}
		});
		t.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View view) {
				d.setBackgroundResource(R.color.gray);
				t.setBackgroundResource(R.color.theme_color);
				d.setTextColor(Color.BLACK);
				t.setTextColor(Color.WHITE);
				n0.setVisibility(View.GONE);
				n1.setVisibility(View.GONE);
				n2.setVisibility(View.GONE);
				n3.setVisibility(View.VISIBLE);
				n4.setVisibility(View.VISIBLE);
			}
		});
		n0.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
			
			@Override
			public void onValueChange(NumberPicker picker, int old, int now) {
				// Recomputes the day range for the new year with the current month, clamps the day
				// and stores both. For example, day 29 of February moving to a non-leap year gives
				// a maximum of 28, so the day and the stored field become 28.
				Calendar c = Calendar.getInstance();
				c.set(Calendar.YEAR, now);
				c.set(Calendar.MONTH, n1.getValue() - 1);
				c.set(Calendar.DATE, 1);
				c.roll(Calendar.DAY_OF_MONTH, -1);
			    int maxDate = c.get(Calendar.DAY_OF_MONTH);			    
			    n2.setMinValue(1);
			    n2.setMaxValue(maxDate);
			    if (n2.getValue() > maxDate) {
			    	n2.setValue(maxDate);  
			    }
			    
			    n2.setWrapSelectorWheel(true);   
			    if(isStartTimeSetting){
					start_year = now;	
					start_day = n2.getValue();
				}else{
					stop_year = now;	
					stop_day = n2.getValue();
				}
			}
		});
		n1.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
			
			@Override
			public void onValueChange(NumberPicker picker, int old, int now) {
				// Same as the year listener, but for a new month. For example, day 31 of January
				// changed to April gives a maximum of 30, so the day becomes 30.
				Calendar c = Calendar.getInstance();
				c.set(Calendar.YEAR, n0.getValue());
				c.set(Calendar.MONTH, now - 1);
				c.set(Calendar.DATE, 1);
				c.roll(Calendar.DAY_OF_MONTH, -1);
			    int maxDate = c.get(Calendar.DAY_OF_MONTH);			    
			    n2.setMinValue(1);
			    n2.setMaxValue(maxDate);
			    if (n2.getValue() > maxDate) {
			    	n2.setValue(maxDate);  
			    }
			    
			    n2.setWrapSelectorWheel(true);   
			    if(isStartTimeSetting){
					start_month = now;
					start_day = n2.getValue();
				}else{
					stop_month = now;
					stop_day = n2.getValue();
				}
			}
		});
		n2.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
			
			@Override
			public void onValueChange(NumberPicker picker, int old, int now) {
				if(isStartTimeSetting){
					start_day = now;	
				}else{
					stop_day = now;
				}
			}
		});
		n3.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
			
			@Override
			public void onValueChange(NumberPicker picker, int old, int now) {
				if(isStartTimeSetting){
					start_hour = now;			
				}else{
					stop_hour = now;
				}
			}
		});
		n4.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
			
			@Override
			public void onValueChange(NumberPicker picker, int old, int now) {
				if(isStartTimeSetting){
					start_minute = now;				
				}else{
					stop_minute = now;
				}
			}
		});
		// Only closes the picker; edits already written to the fields stay.
		back.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				mSettingDialog.dismiss();
			}
		});
		
		right.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				mSettingDialog.dismiss();
				showTimeChooseDialog();
			}
		});
		
		

	    n0.setTextColor(getResources().getColor(R.color.white), getResources().getColor(R.color.theme_color));
	    // The year range is 20 years each side of start_year as it is when the picker opens, and
	    // it does not wrap.
	    n0.setMaxValue(start_year + 20);  
	    n0.setMinValue(start_year - 20);  
	    n0.setWrapSelectorWheel(false);  
	    
	    n1.setTextColor(getResources().getColor(R.color.white), getResources().getColor(R.color.theme_color));
	    n1.setMaxValue(12);
	    n1.setMinValue(1);
	    n1.setWrapSelectorWheel(false); 
	    
	    n3.setTextColor(getResources().getColor(R.color.white), getResources().getColor(R.color.theme_color));
	    n3.setMaxValue(23);
	    n3.setMinValue(0);
	    n3.setWrapSelectorWheel(true); 
	    
	    n4.setTextColor(getResources().getColor(R.color.white), getResources().getColor(R.color.theme_color));
	    n4.setMaxValue(59);
	    n4.setMinValue(0);
	    n4.setWrapSelectorWheel(true); 
	    
	    
		
		// The picker opens on the date tab with the hour and minute wheels hidden, the bound being
		// edited highlighted, and the wheels loaded from that bound's fields.
		if(isStartTimeSetting){
			Calendar c = Calendar.getInstance();
			c.set(start_year, start_month-1, 1);
			c.roll(Calendar.DAY_OF_MONTH, -1);
		    int maxDate = c.get(Calendar.DAY_OF_MONTH);
		    n2.setTextColor(getResources().getColor(R.color.white), getResources().getColor(R.color.theme_color));
		    n2.setMaxValue(maxDate);  
		    n2.setMinValue(1);  
		    n2.setWrapSelectorWheel(true); 
		    start.setBackgroundResource(R.color.theme_color);
			stop.setBackgroundResource(R.color.white);
			start.setTextColor(Color.WHITE);
			stop.setTextColor(Color.BLACK);
			
			d.setBackgroundResource(R.color.theme_color);
			t.setBackgroundResource(R.color.gray);
			d.setTextColor(Color.WHITE);
			t.setTextColor(Color.BLACK);
			n3.setVisibility(View.GONE);
			n4.setVisibility(View.GONE);
			
			
			n0.setValue(start_year);
			n1.setValue(start_month);
			n2.setValue(start_day);
			n3.setValue(start_hour);
			n4.setValue(start_minute);
		}else{
			Calendar c = Calendar.getInstance();
			c.set(stop_year, stop_month-1, 1);
			c.roll(Calendar.DAY_OF_MONTH, -1);
		    int maxDate = c.get(Calendar.DAY_OF_MONTH);
		    n2.setTextColor(getResources().getColor(R.color.white), getResources().getColor(R.color.theme_color));
		    n2.setMaxValue(maxDate);  
		    n2.setMinValue(1);  
		    n2.setWrapSelectorWheel(true); 
		    
		    start.setBackgroundResource(R.color.white);
			stop.setBackgroundResource(R.color.theme_color);
			start.setTextColor(Color.BLACK);
			stop.setTextColor(Color.WHITE);
			
			d.setBackgroundResource(R.color.theme_color);
			t.setBackgroundResource(R.color.gray);
			d.setTextColor(Color.WHITE);
			t.setTextColor(Color.BLACK);
			n3.setVisibility(View.GONE);
			n4.setVisibility(View.GONE);
			
			n0.setValue(stop_year);
			n1.setValue(stop_month);
			n2.setValue(stop_day);
			n3.setValue(stop_hour);
			n4.setValue(stop_minute);
		}
		
		mSettingDialog = Utils.getDialog(UserLogActivity.this, layout);
	}
	
	/**
	 * The start is now plus value units of timeType, and the end is now. Both are shifted by the
	 * zone and DST offset taken at the start instant. At UTC+8 without DST, the one-hour preset
	 * sends now - 1 h + 8 h and now + 8 h.
	 */
	private void setTimeAndSearch(int timeType,int value){
		long l=System.currentTimeMillis();
		Calendar c1=Calendar.getInstance();
		c1.setTimeInMillis(l);
		Calendar c2=Calendar.getInstance();
		c2.setTimeInMillis(l);
		c1.add(timeType, value);
		int zoneOffset = c1.get(java.util.Calendar.ZONE_OFFSET);
		int dstOffset = c1.get(java.util.Calendar.DST_OFFSET);
		c1.add(java.util.Calendar.MILLISECOND, zoneOffset + dstOffset);
		c2.add(java.util.Calendar.MILLISECOND, zoneOffset + dstOffset);
		Utils.log("zoneOffset="+zoneOffset+",dstOffset="+dstOffset);
		Utils.log(c1.getTime().toString());
		Utils.log(c2.getTime().toString());
		searchUserLogList(c1.getTimeInMillis(), c2.getTimeInMillis());
		
	}
	/**
	 * Builds both bounds from the start_/stop_ fields, turning the months back to 0-based. Seconds
	 * are zeroed, while milliseconds keep the value of the moment of the call. The offset taken at
	 * the start is applied to both bounds, and the pair is sent as given, with no check that the
	 * start precedes the stop.
	 */
	void customSearch(){
		Calendar s=Calendar.getInstance();
		s.set(Calendar.YEAR,start_year);
		s.set(Calendar.MONTH,start_month-1);
		s.set(Calendar.DATE,start_day);
		s.set(Calendar.HOUR_OF_DAY,start_hour);
		s.set(Calendar.MINUTE,start_minute);
		s.set(Calendar.SECOND,0);
		Calendar e=Calendar.getInstance();
		e.set(Calendar.YEAR,stop_year);
		e.set(Calendar.MONTH,stop_month-1);
		e.set(Calendar.DATE,stop_day);
		e.set(Calendar.HOUR_OF_DAY,stop_hour);
		e.set(Calendar.MINUTE,stop_minute);
		e.set(Calendar.SECOND,0);
		int zoneOffset = s.get(java.util.Calendar.ZONE_OFFSET);
		int dstOffset = s.get(java.util.Calendar.DST_OFFSET);
		s.add(java.util.Calendar.MILLISECOND, zoneOffset + dstOffset);
		e.add(java.util.Calendar.MILLISECOND, zoneOffset + dstOffset);
		
		Utils.log(s.getTime().toString());
		Utils.log(e.getTime().toString());
		searchUserLogList(s.getTimeInMillis(),e.getTimeInMillis());
	}
	
	/**
	 * Asks for confirmation, and OK sends the delete request on channel 0 when a camera is
	 * present. The delete reply in the handler then starts a new one-hour search.
	 */
	void showDeleteMenu(){
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.delete_log)
				.setNegativeButton(android.R.string.cancel, null)
				.setPositiveButton(android.R.string.ok,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								if (mCamera != null)
									mCamera.sendIOCtrl(0,IOTYPE_USER_IPCAM_DEL_USER_LOG_REQ,AVIOCtrldefs.SMsgAVIoctrlDelUserLogReq.parseContent());
							}
						}).show();
	}
	
	/**
	 * Reads one byte per char up to the first zero byte or the end of the array. For example,
	 * bytes '1','0','.','0',0,... give "10.0", and an array with no zero byte is read in full.
	 */
	private String getString(byte[] data) {
        StringBuilder sBuilder = new StringBuilder();
        for (int index = 0; index < data.length; ++index)
        if( (char)data[index] == 0 )
        	break;
        else
        	sBuilder.append((char) data[index]);
        return sBuilder.toString();
    }
}
