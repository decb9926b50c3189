/*
 * Lists the recorded events of one camera channel for a chosen time range, opens a selected event
 * for playback, and deletes selected records on the camera. A search sends an event-list request;
 * the camera's replies arrive through the IRegisterIOTCListener callbacks, which repackage them as
 * Messages for handler. The handler parses event records into list, keeps it sorted newest first,
 * and EventListAdapter draws it. ListView header and footer views show the searched range and a
 * loading, offline or no-result state. The range comes from a preset dialog or a custom picker
 * dialog that share the start_ and stop_ fields. Edit mode collects list indices, sends one delete
 * request per index, and counts replies before re-running the default 12-hour search.
 */
package com.tutk.Ui.Playback;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockActivity;
import com.tordetix.R;
import com.tutk.IOTC.AVIOCtrldefs;
import com.tutk.IOTC.Camera;
import com.tutk.IOTC.IRegisterIOTCListener;
import com.tutk.IOTC.Packet;
import com.tutk.P2PCam264.DeviceInfo;
import com.tutk.P2PCam264.MyCamera;
import com.tutk.System.AoNiApplication;
import com.tutk.Ui.LiveViewActivity;
import com.tutk.Ui.MainActivity;
import com.tutk.Ui.PlaybackActivity;
import com.tutk.Ui.Toolkit.Utils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.UUID;

import net.simonvt.numberpicker.NumberPicker;

public class PlaybackListActivity extends SherlockActivity implements IRegisterIOTCListener, View.OnClickListener {
    /**
     * Request code for opening PlaybackActivity; onActivityResult ignores its result.
     */
    private static final int REQUEST_CODE_EVENT_DETAIL = 0;
    /**
     * A RESULT_OK reply under this code must carry start_time, stop_time and event_type extras,
     * which start a new search. gotoLiveActivity also uses this code.
     */
    public static final int REQUEST_CODE_EVENT_SEARCH = 1;

    private EventListAdapter adapter;
    /**
     * Backing data for EventListAdapter. The handler fills and clears it, and the adapter and
     * click listener read it, so it is wrapped in a synchronized list.
     */
    private List<EventInfo> list = Collections.synchronizedList(new ArrayList<EventInfo>());

    private MyCamera mCamera = null;
    private int mCameraChannel = 0;
    private DeviceInfo mDevice = null;

    /**
     * The UUID alone selects the camera in onCreate; the device record must match both the UUID
     * and mDevUID.
     */
    private String mDevUUID = null;
    private String mDevUID = null;
  
    private String mDevNickName = null;
    /**
     * When true and a matching device was found, quit() opens the live view before finishing.
     */
    private boolean return_to_live;

    private String mViewAcc = null;
    private String mViewPwd = null;
    
    private View searchTimeView = null;
    private View loadingView = null;
    private View offlineView = null;
    private View noResultView = null;
    
    private ListView eventListView = null;

    /**
     * True from sending an event-list request until the end flag arrives or the timeout fires.
     * While true, edit mode cannot be toggled and the range dialog stays closed. Once false,
     * further event-list replies are ignored.
     */
    private Boolean mIsSearchingEvent = false;
    /**
     * Pending timeout of the current search, kept so a new search can cancel the old one before
     * posting its own.
     */
    private Runnable mSearchTimeout = null;
    private ImageView mEdit;
    private ImageView mExit;
    private RelativeLayout editbar;
    private CheckBox cb_all;
    /**
     * Tracks the select-all toggle separately from cb_all's checked state; both are reset together
     * when edit mode ends.
     */
    private boolean bAllChoosed=false;
    private ImageView bt_del;
    private boolean isEditMode = false;
    private ProgressDialog progreeeDialog;
    /**
     * Holds indices into list, not ListView positions. It is kept after the delete button leaves
     * edit mode, because the delete-reply handler compares its size with deleteCount.
     */
    private List<Integer> pickedItemList = new ArrayList<Integer>();
    /**
     * Number of delete replies received for the current batch; reset when the batch completes or
     * the progress dialog is cancelled.
     */
    private int deleteCount=0;
    public class EventInfo{
    	/**
    	 * Random per instance, so the same camera event gets a new id each time a search rebuilds
    	 * the list.
    	 */
    	private UUID m_uuid;
        public int EventType;
        public long Time;
        public AVIOCtrldefs.STimeDay EventTime;
        public EventInfo(int event, long time, int status) {
			m_uuid = UUID.randomUUID();
		    this.EventType = event;
		    this.Time      = time;
		}

        public String getUUID(){
    		return this.m_uuid.toString();
    	}

        public static final int EVENT_UNREADED = 0;
        public static final int EVENT_READED = 1;
        public static final int EVENT_NORECORD = 2;
        /**
         * Constructor used by the event-list parser. It sets only EventTime, so Time keeps its
         * default of 0 for these events.
         */
        public EventInfo(int event, AVIOCtrldefs.STimeDay time, int status) {
			m_uuid = UUID.randomUUID();
		    this.EventType = event;
		    this.EventTime = time;
		}
    }


    
    private AdapterView.OnItemClickListener listViewOnItemClickListener = new AdapterView.OnItemClickListener(){
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    		// In edit mode a tap toggles the row's checkbox and its membership in pickedItemList
    		// instead of opening playback.
    		if (isEditMode) {
    			
    			CheckBox picker = (CheckBox) view.findViewById(R.id.picker);
             	if (picker != null) {
             		if (picker.isChecked()) {
             			picker.setChecked(false);
                     	Utils.log("remove " + (position -1));
                     	// position - 1 removes the one search-time header row to get a list index.
                     	// Integer.valueOf makes remove(Object) run, dropping the matching value
                     	// rather than the element at that index.
                     	pickedItemList.remove(Integer.valueOf(position -1));
                    } else {
                    	picker.setChecked(true);
                    	Utils.log("add "+ (position-1));
                    	pickedItemList.add(Integer.valueOf(position-1));
                    }
             	}
			}else {
            Utils.log("issupport = "+(mCamera != null && mCamera.getPlaybackSupported(0)));
            // Taps are ignored on an empty list and on positions past its size, such as footer
            // rows.
            if(list.size() == 0) return;
            if(list.size() < position) return;
	        if(mCamera != null && mCamera.getPlaybackSupported(0)){
	        	// Subtracting the header count maps the ListView position to a list index; a tap
	        	// on the header itself gives -1 and is skipped.
	        	int index = position - eventListView.getHeaderViewsCount();
	            if(index >= 0){
	                EventInfo evt = list.get(index);
	                Bundle bundle = new Bundle();
	                bundle.putString("dev_uuid", mDevUUID);
	                bundle.putString("dev_nickname", mDevNickName);
	                bundle.putInt("camera_channel", mCameraChannel);
	                bundle.putInt("event_type", evt.EventType);
	                bundle.putLong("event_time", evt.Time);
	                bundle.putString("event_uuid", evt.getUUID());
	                bundle.putString("view_acc", mViewAcc);
	                bundle.putString("view_pwd", mViewPwd);
	                // The raw STimeDay bytes travel with the other extras so PlaybackActivity gets
	                // the camera's own timestamp of the event.
	                bundle.putByteArray("event_time2", evt.EventTime.toByteArray());
	
	                Intent intent = new Intent();
	                intent.putExtras(bundle);
	                intent.setClass(PlaybackListActivity.this, PlaybackActivity.class);
	                PlaybackListActivity.this.startActivityForResult(intent, REQUEST_CODE_EVENT_DETAIL);
	                Utils.overridePendingTransitionEnter(PlaybackListActivity.this);
	            }
	        }
		  }
        }
    };

    /**
     * Created on the activity's main thread, so every listener callback that posts here has its
     * list and view changes run on that thread. msg.what is either a session or channel result
     * code or an IOCtrl message type, and all of them share one switch.
     */
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Session and channel results carry no data, so data is null for them. A session
            // result has no sessionChannel, so getInt returns Bundle's default of 0.
            Bundle bundle = msg.getData();
            byte[] data = bundle.getByteArray("data");
            int sessionChannel = bundle.getInt("sessionChannel");
            switch (msg.what) {
            // Drops the offline footer. If no search has added the header yet and channel 0 is now
            // connected, the default search starts.
            case 2:
                if(sessionChannel == 0){
                    eventListView.removeFooterView(offlineView);
                    adapter.notifyDataSetChanged();
                    // Opened offline, no search has run yet: the default one starts once online.
                    if(eventListView.getHeaderViewsCount() == 0 && mCamera != null && mCamera.isChannelConnected(0)){
                        initEventList();
                    }
                }
                break;

            // These result codes clear the list and show the offline footer. The footer-count
            // check skips this while any footer, such as loadingView, is still attached.
            case 3:
            case 4:
            case 5:
            case 6:
            case 8:
                eventListView.removeFooterView(noResultView);
                if(eventListView.getFooterViewsCount() == 0){
                    list.clear();
                    eventListView.addFooterView(offlineView);
                    eventListView.setAdapter(adapter);
                }
                break;

            // event list response
            case 793: {
                Utils.log("mIsSearchingEvent="+String.valueOf(mIsSearchingEvent)+",data.length="+data.length);
                int total_size;
                // Replies shorter than 12 bytes, or arriving after the search ended or timed out,
                // are dropped.
                if(data.length >= 12 && mIsSearchingEvent){
                    // Byte 9 is the end-of-list flag and byte 10 the number of records in this
                    // reply; records start at byte 12.
                    int end = data[9];
                    int cnt = data[10];
                    Utils.log("end="+end+",cnt="+cnt);
                    if(cnt > 0){
                        int base = 12;
                        total_size = AVIOCtrldefs.SAvEvent.getTotalSize();
                        // Each record is total_size bytes: 8 bytes of STimeDay, then the event
                        // type at +8 and the status at +9. For example, record i = 2 starts at 12
                        // + 2 * total_size.
                        for(int i= 0 ; i < cnt; i++){
                            int offset = base + total_size * i;
                            // offset < base catches int overflow. offset + 10 > data.length stops
                            // at a record whose time, type and status bytes do not all fit, so a
                            // short reply keeps only its earlier records.
                            if(offset < base || offset + 10 > data.length){
                                break;
                            }
                            byte[] time_bytes = new byte[8];
                            System.arraycopy(data, offset, time_bytes, 0, 8);
                            AVIOCtrldefs.STimeDay time = new AVIOCtrldefs.STimeDay(time_bytes);
                            byte event = data[offset + 8];
                            byte status = data[offset + 9];
                            list.add(new EventInfo(event, time, status));
                        }
                        // Each reply may add records, so the whole list is re-sorted after each
                        // batch to stay newest first.
                        Collections.sort(list, new sortByTimeComparator());
                        adapter.notifyDataSetChanged();
                    }

                    // Only end == 1 closes the search. The timeout is left posted but does
                    // nothing, because it checks mIsSearchingEvent.
                    if(end == 1){
                        mIsSearchingEvent = false;
                        eventListView.removeFooterView(loadingView);
                        eventListView.removeFooterView(noResultView);
                        if(list.size() == 0){
                            Utils.toast(PlaybackListActivity.this, R.string.tips_search_event_no_result);
                        }
                    }
                }
            } break;

            // record delete response
            case 262283:
            	Utils.log("IOTYPE_USER_IPCAM_RECORD_DEL_RES");
                // Delete replies count only while a batch is pending; the first 4 bytes are read
                // little-endian and logged, not checked.
                if(data.length >= 4){
                	if(pickedItemList.size() > 0){
	                	byte[] temp = new byte[4];
	                 	System.arraycopy(data, 0, temp, 0, 4);
	                 	int alarm_flag = Packet.byteArrayToInt_Little(temp);
	                 	deleteCount++;
	                 	Utils.log("receive alarm_flag="+alarm_flag+",delete count="+deleteCount);
	                 	
	                 	// With 3 picked records the dialog starts at 1/3. The first reply makes
	                 	// deleteCount 1 and shows 2/3, the second shows 3/3, and the third reaches
	                 	// 3 >= 3, resets the batch and reloads the default search.
	                 	if(deleteCount >= pickedItemList.size()){
	                 		deleteCount=0;
	                 		pickedItemList.clear();
	                 		initEventList();
	                 		progreeeDialog.dismiss();
	                 	}
	                 	else{
	                 		// deleteCount + 1 is the number of the reply still awaited.
	                 		progreeeDialog.setMessage(getString(R.string.operator_delete) + "   "+(deleteCount+1)+"/"+pickedItemList.size());
	                 	}
                	}
                }
                break;
            }

            super.handleMessage(msg);
        }
    };
    
    Dialog mSettingDialog;
    /**
     * Search range parts shared by both time dialogs and customSearch; months are 1-based here,
     * unlike Calendar.MONTH.
     */
    int start_year, start_month, start_day, start_hour, start_minute;
    int stop_year, stop_month, stop_day, stop_hour, stop_minute;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        setupView();

        // The extras must include dev_uuid and dev_uid, since both are dereferenced below.
        Bundle bundle = this.getIntent().getExtras();
        mDevUUID = bundle.getString("dev_uuid");
        mDevUID = bundle.getString("dev_uid");
        mDevNickName = bundle.getString("dev_nickname");
        mCameraChannel = bundle.getInt("camera_channel");
        mViewAcc = bundle.getString("view_acc");
        mViewPwd = bundle.getString("view_pwd");
        return_to_live = bundle.getBoolean("return_live_view");
        Utils.log("return to live is "+return_to_live);
        
        // The camera is matched by UUID only, and this activity registers as its listener so
        // session, channel and IOCtrl events reach handler.
        List<MyCamera> cameras = AoNiApplication.getInstance().getMyCameraList();
        for(MyCamera camera : cameras){
            if(mDevUUID.equals(camera.getUUID())){
                mCamera = camera;
                mCamera.registerIOTCListener(this);
                break;
            }
        }
        
        List<DeviceInfo> devices = AoNiApplication.getInstance().getMyDeviceList();
        for(DeviceInfo dev : devices){
            if(mDevUID.equals(dev.UID) && mDevUUID.equals(dev.UUID)){
                mDevice = dev;
                break;
            }
        }
        // One dialog is reused for every delete batch. Cancelling it abandons the count and
        // reloads the default search, so late replies find pickedItemList empty and are ignored.
        progreeeDialog=new ProgressDialog(this);
        progreeeDialog.setCancelable(true);
        progreeeDialog.setOnCancelListener(new DialogInterface.OnCancelListener(){
			@Override
			public void onCancel(DialogInterface dialog) {
				deleteCount=0;
				pickedItemList.clear();
				initEventList();
			}
        });
        


        adapter = new EventListAdapter(this);

        eventListView = (ListView)findViewById(R.id.lstEventList);
        eventListView.setOnItemClickListener(listViewOnItemClickListener);

        // Header and footer views are inflated once and added or removed from eventListView as the
        // search state changes.
        searchTimeView = getLayoutInflater().inflate(R.layout.search_event_result, null);

        loadingView = getLayoutInflater().inflate(R.layout.loading_events, null);

        offlineView = getLayoutInflater().inflate(R.layout.camera_is_offline, null);

        noResultView = getLayoutInflater().inflate(R.layout.no_result, null);



        // Tapping the search-time header opens the range dialog, but not during a search or in
        // edit mode. The range is preset to the hour ending now.
        searchTimeView.setOnClickListener(new View.OnClickListener(){
        	public void onClick(View v){
        		if(!mIsSearchingEvent && !isEditMode){
        			Calendar calendar = Calendar.getInstance();
        			stop_year = calendar.get(Calendar.YEAR);
                    // Calendar.MONTH is 0-based, so 1 is added to store a 1-based month.
                    stop_month = calendar.get(Calendar.MONTH) + 1;
                    stop_day = calendar.get(Calendar.DAY_OF_MONTH);
                    stop_hour = calendar.get(Calendar.HOUR_OF_DAY);
                    stop_minute = calendar.get(Calendar.MINUTE);
                    
                    // Subtracting one hour through Calendar carries across midnight, month and
                    // year boundaries into the start fields.
                    calendar.add(Calendar.HOUR_OF_DAY, -1);
                    start_year = calendar.get(Calendar.YEAR);
                    start_month = calendar.get(Calendar.MONTH) + 1;
                    start_day = calendar.get(Calendar.DAY_OF_MONTH);
                    start_hour = calendar.get(Calendar.HOUR_OF_DAY);
                    start_minute = calendar.get(Calendar.MINUTE);
                    
        			showTimeChooseDialog();
        		}
        	}
        });

        // Only a connected channel 0 starts the default 12-hour search. Otherwise the list shows
        // just the offline footer until channel 0 connects.
        if(mCamera != null && mCamera.isChannelConnected(0)){
            initEventList();
        }else{
            eventListView.addFooterView(offlineView);
            eventListView.setAdapter(adapter);
        }
    }

    /**
     * requestWindowFeature must come before setContentView, or the platform rejects the window
     * feature.
     */
    private void setupView() {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		setContentView(R.layout.playback_view);
		mEdit = (ImageView) findViewById(R.id.id_edit);
		mEdit.setOnClickListener(this);
		mExit = (ImageView)findViewById(R.id.lefticon);
		mExit.setOnClickListener(this);
		editbar = (RelativeLayout)findViewById(R.id.editbar);
		cb_all=(CheckBox)findViewById(R.id.all);
		cb_all.setOnClickListener(this);
		bt_del=(ImageView)findViewById(R.id.del);
		bt_del.setOnClickListener(this);

	}

	@Override
    protected void onDestroy() {
        super.onDestroy();
        
        // Unregistering stops new callbacks. Nulling mCamera makes the mCamera == camera checks
        // reject any callback that still arrives.
        if(mCamera != null){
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
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch(requestCode){
        case REQUEST_CODE_EVENT_DETAIL:
            break;

        case REQUEST_CODE_EVENT_SEARCH:
            // data is read only on RESULT_OK, so a cancelled child that returns no intent does not
            // reach getExtras.
            if(resultCode == RESULT_OK){
                Bundle bundle = data.getExtras();
                long start = bundle.getLong("start_time");
                long end = bundle.getLong("stop_time");
                int event_type = bundle.getInt("event_type");

                searchEventList(start, end, event_type);
            }
            break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
    	boolean ret=true;
        switch(keyCode){
        case KeyEvent.KEYCODE_BACK:
        	// Back in edit mode leaves edit mode through the edit button's handler and consumes
        	// the key instead of closing the screen.
        	if(isEditMode){
        		mEdit.callOnClick();
        		ret=true;
        		break;
        	}
        	quit();
        	// falls through to the default key handling
        default:
        	ret = super.onKeyDown(keyCode, event);
        }
        return ret;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        Configuration config = getResources().getConfiguration();
        if(config.orientation == Configuration.ORIENTATION_LANDSCAPE){

        }else if(config.orientation == Configuration.ORIENTATION_PORTRAIT){

        }
    }

    /**
     * Opens the live view for the matched device when asked to, then finishes this screen either
     * way.
     */
    private void quit(){
    	if (return_to_live && mDevice != null)
    		gotoLiveActivity(mDevice);
        finish();
        Utils.overridePendingTransitionExit(PlaybackListActivity.this);
    }
    
    /**
     * Searches the 12 hours ending now (12 * 60 = 720 minutes back) with event mark 0.
     */
    private void initEventList(){
        Calendar calendar = Calendar.getInstance();

        calendar.setTime(new Date());

        calendar.add(Calendar.MINUTE, -12 * 60);

        long start = calendar.getTimeInMillis();
        long stop = System.currentTimeMillis();
        searchEventList(start, stop, 0x00);
    }

    @SuppressLint("SimpleDateFormat")
    private static String getLocalTime(long utcTime, boolean subMonth){
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(utcTime);
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        if(subMonth)
        	calendar.add(Calendar.MONTH, -1);
        return format.format(calendar.getTime());
    }

    /**
     * Starts a new search, but only when a camera is present. It clears old results, sends the
     * request, shows the loading footer and the range in the header, and arms a timeout.
     */
    private void searchEventList(long startTime, long endTime, int event_mark){
        if(mCamera != null){
            list.clear();
            adapter.notifyDataSetChanged();

            // event list request
            mCamera.sendIOCtrl(0, 792,
                    AVIOCtrldefs.SMsgAVIoctrlListEventReq.parseConent(mCameraChannel, startTime, endTime, (byte)event_mark, (byte)0));

            // Removing noResultView first keeps a previous timed-out search from showing next to
            // the new loading footer.
            eventListView.removeFooterView(noResultView);

            eventListView.addFooterView(loadingView);

            String start = getLocalTime(startTime, false);
            String end = getLocalTime(endTime, false);
            TextView txtSearchTime = (TextView)searchTimeView.findViewById(R.id.txtSearchTimeDuration);
            txtSearchTime.setText(new StringBuilder(start).append(" - ").append(end).toString());

            // The header is added once and then reused, since its text is updated in place.
            if(eventListView.getHeaderViewsCount() == 0){
                eventListView.addHeaderView(searchTimeView);
            }
            // setAdapter is called again after header and footer changes so the ListView rebuilds
            // its wrapped adapter with the current decorations.
            eventListView.setAdapter(adapter);

            adapter.notifyDataSetChanged();


            mIsSearchingEvent = true;

            // 3 * 60 * 1000 = 180000 ms, a three-minute wait for the end flag.
            final int waitTime = 3 * 60 * 1000;
            // Only the latest search's timeout may fire, so an earlier pending one is removed.
            if(mSearchTimeout != null){
                handler.removeCallbacks(mSearchTimeout);
            }
            mSearchTimeout = new Runnable() {
                public void run() {
                    // If the end flag came first this does nothing; otherwise the search ends and
                    // the loading footer is replaced by the no-result footer.
                    if(mIsSearchingEvent){
                        mIsSearchingEvent = false;
                        eventListView.removeFooterView(loadingView);
                        eventListView.addFooterView(noResultView);
                        adapter.notifyDataSetChanged();
                    }
                }
            };
            handler.postDelayed(mSearchTimeout, waitTime);
        }
    }

    @Override
    public void receiveFrameData(Camera camera, int sessionChannel, Bitmap bmp) {}

    @Override
    public void receiveFrameInfo(Camera camera, int sessionChannel, long bitRate, int frameRate,
                                 int onlineNm, int frameCount, int incompleteFrameCount) {}

    @Override
    public void receiveSessionInfo(Camera camera, int resultCode) {
        // Forwards session results to handler with resultCode as msg.what, keeping the view
        // changes on the main thread.
        if(mCamera == camera){
            Bundle bundle = new Bundle();

            Message msg = handler.obtainMessage();
            msg.what = resultCode;
            msg.setData(bundle);
            handler.sendMessage(msg);
        }
    }

    @Override
    public void receiveChannelInfo(Camera camera, int sessionChannel, int resultCode) {
        // Channel results carry their channel in the bundle so handler can act only on channel 0.
        if(mCamera == camera){
            Bundle bundle = new Bundle();
            bundle.putInt("sessionChannel", sessionChannel);

            Message msg = handler.obtainMessage();
            msg.what = resultCode;
            msg.setData(bundle);
            handler.sendMessage(msg);
        }
    }
    /**
     * Passes the device's connection and login details as extras for LiveViewActivity.
     */
    private void gotoLiveActivity(DeviceInfo dev) {
 
	   	Bundle bundle = new Bundle();
		bundle.putString("dev_uid", dev.UID);
		bundle.putString("dev_uuid", dev.UUID);
		bundle.putString("dev_nickname", dev.NickName);
		bundle.putString("conn_status", dev.Status);
		bundle.putString("view_acc", dev.View_Account);
		bundle.putString("view_pwd", dev.View_Password);
		bundle.putInt("camera_channel", dev.ChannelIndex);
	       
	   	Intent intent = new Intent();
	   	intent.putExtras(bundle);
	   	intent.setClass(PlaybackListActivity.this, LiveViewActivity.class);
	   	PlaybackListActivity.this.startActivityForResult(intent, REQUEST_CODE_EVENT_SEARCH);
	   	Utils.overridePendingTransitionEnter(PlaybackListActivity.this);
	}

    @Override
    public void receiveIOCtrlData(Camera camera, int sessionChannel, int avIOCtrlMsgType, byte[] data) {
        if(mCamera == camera){
            Bundle bundle = new Bundle();
            bundle.putInt("sessionChannel", sessionChannel);
            bundle.putByteArray("data", data);

            Message msg = new Message();
            msg.what = avIOCtrlMsgType;
            // The log reads byte 10, the record count, only when that byte exists.
            if(msg.what == 793 && data != null && data.length > 10){
                Utils.log("data[10]="+data[10]);
            }

            msg.setData(bundle);
            handler.sendMessage(msg);
        }
    }

    @Override
    public void receiveFrameYuvData(Camera camera, int avChannel, byte[] yuv_data, int width, int height) {}
    
	/**
	 * Adapter over list. Its positions are list indices; the ListView adds the header and footer
	 * around them.
	 */
	public class EventListAdapter extends BaseAdapter {
	    private LayoutInflater mInflater;
	
	    public EventListAdapter(Context context) {
	        this.mInflater = LayoutInflater.from(context);
	    }
	
	    public int getCount() {
	        return list.size();
	    }
	
	    public Object getItem(int position) {
	        return list.get(position);
	    }
	
	    public long getItemId(int position) {
	        return position;
	    }
	    /**
	     * With an empty list every row reports disabled.
	     */
	    public boolean isEnabled(int position) {
	        if(list.size() == 0) return false;
	        return super.isEnabled(position);
	    }
	
	    public View getView(int position, View convertView, ViewGroup parent) {
	        EventInfo info = (EventInfo) getItem(position);
	        ViewHolder holder;
	        // Rows are inflated once and recycled through a ViewHolder tag, so every field set
	        // below must be set on each call.
	        if (convertView == null) {
	        	
	        		convertView = mInflater.inflate(R.layout.playback_list, null);

	        	holder = new ViewHolder();
	            holder.icon = (ImageView) convertView.findViewById(R.id.icon);
	            holder.picker =  (CheckBox) convertView.findViewById(R.id.picker);
		        holder.event = (TextView) convertView.findViewById(R.id.event);
	            holder.time = (TextView) convertView.findViewById(R.id.time);
	            holder.indicator = (ImageView) convertView.findViewById(R.id.indicator);
	            convertView.setTag(holder);
	        } else {
	            holder = (ViewHolder) convertView.getTag();
	        }
	        holder.event.setText(MainActivity.getEventType(PlaybackListActivity.this, info.EventType,false));
	        holder.time.setText(info.EventTime.getLocalTime());
	       
	        // The playback arrow appears only when the camera reports channel 0 as supporting
	        // playback, the same condition the click listener checks.
	        holder.indicator.setVisibility(mCamera != null && mCamera.getPlaybackSupported(0) ? View.VISIBLE : View.GONE);
	        if (isEditMode) {
	        	holder.picker.setVisibility(View.VISIBLE);
	        	 // pickedItemList holds list indices, so contains(position) checks the row
	        	 // directly. The icon is cleared so a recycled row shows no old image.
	        	 holder.picker.setChecked(pickedItemList.contains(position));
	        	 holder.icon.setImageDrawable(null);
			}else {
				holder.picker.setVisibility(View.GONE);
				 // Event types without a listed icon show no image.
				 switch(info.EventType){
	             case 1:
	                 holder.icon.setImageResource(R.drawable.move);
	                 break;
	             case 0:
	            	 holder.icon.setImageResource(R.drawable.record_list);
	                 break;
	             case 19:
	                 holder.icon.setImageResource(R.drawable.schedule_recording);
	                 break;
	             case 3:
	            	 holder.icon.setImageResource(R.drawable.warn_list);
	            	 break;
	             case 18:
	            	 holder.icon.setImageResource(R.drawable.sound);
	            	 break;
	             default:
	                 holder.icon.setImageDrawable(null);
	                 break;
	         }
				 
	        }
	        return convertView;
	    }
	
	    private final class ViewHolder {
	        private ImageView icon;
	        public ImageView indicator;
	        public TextView time;
	        public TextView event;
	        private CheckBox picker;
	    }
	}
    @Override
    public void onClick(View v) {
    	final int id = v.getId();
    	if (id == R.id.lefticon) {
    		quit();

		}else if (id == R.id.id_edit) {
			// Edit mode can be toggled only while no search is running. Leaving it discards every
			// pick and the select-all state.
			if(!mIsSearchingEvent){	
				isEditMode = isEditMode ? false : true;
				if (isEditMode) {
					editbar.setVisibility(View.VISIBLE);
					mEdit.setImageResource(R.drawable.cancel_normal);
				}else {
					editbar.setVisibility(View.GONE);
					mEdit.setImageResource(R.drawable.write);

					pickedItemList.clear();
					bAllChoosed=false;
					cb_all.setChecked(false);
				}		
				adapter.notifyDataSetChanged();
			}
		}else  if (id == R.id.all) {
			// Select-all fills pickedItemList with every index from 0 to getCount() - 1; pressing
			// again empties it.
			if (bAllChoosed==false) {
				bAllChoosed=true;
				pickedItemList.clear();
				for (int i = 0; i < adapter.getCount(); i++) {
					pickedItemList.add(i);
				}
			}else {
				pickedItemList.clear();
				bAllChoosed=false;
			}
			adapter.notifyDataSetChanged();
							
		}else if(id == R.id.del){
			// Edit mode ends before deleting, but pickedItemList stays filled for deleteRecords
			// and the reply counting.
			isEditMode = false;
			editbar.setVisibility(View.GONE);
			mEdit.setImageResource(R.drawable.write);
			bAllChoosed=false;
			cb_all.setChecked(false);
			deleteRecords();
		}
	}
   
    /**
     * Sends one delete request per picked index at once, without waiting between them. The
     * handler's count of replies decides when the batch is done.
     */
    void deleteRecords(){
    	if (pickedItemList.size() == 0) {
    		return;
    		
		}
    	progreeeDialog.setMessage(getString(R.string.operator_delete)+"   "+"1/"+pickedItemList.size());
    	progreeeDialog.show();
    	for (int i = 0; i < pickedItemList.size(); i++) {
    		// Each index is looked up in the adapter, that is in list, and the event's STimeDay
    		// bytes form the request body.
    		EventInfo info=(EventInfo) adapter.getItem(pickedItemList.get(i));
    		Utils.log("time:"+(int)info.EventTime.year+","+info.EventTime.month+","+info.EventTime.day+","+info.EventTime.hour+","+info.EventTime.minute +
    				"info.EventTime.toByteArray()="+info.EventTime.toByteArray());
    		// record delete request
    		mCamera.sendIOCtrl(0, 262282, info.EventTime.toByteArray());
		}
	}
    

    
    /**
     * Builds the range dialog. Four presets search back from now: tv0 one hour, tv1 twelve hours,
     * tv2 one day, tv3 seven days. The from and to rows open the picker for one endpoint, and ok
     * searches the fields as shown.
     */
    void showTimeChooseDialog(){
		View view = LayoutInflater.from(this).inflate(R.layout.dialog_choosetime, null);
		TextView half_an_hour = (TextView) view.findViewById(R.id.tv0);
		TextView half_a_day = (TextView) view.findViewById(R.id.tv1);
		TextView one_day = (TextView) view.findViewById(R.id.tv2);
		TextView one_week = (TextView) view.findViewById(R.id.tv3);
		RelativeLayout fromLayout = (RelativeLayout) view.findViewById(R.id.fromLayout);
		RelativeLayout toLayout = (RelativeLayout) view.findViewById(R.id.toLayout);
		
		TextView starttime = (TextView) view.findViewById(R.id.fromtime);
		TextView stoptime = (TextView) view.findViewById(R.id.totime);
		
		Button ok = (Button) view.findViewById(R.id.ok);
		
		half_an_hour.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mSettingDialog.dismiss();
				setTimeAndSearch(Calendar.HOUR_OF_DAY, -1);
			}
		});
		
		half_a_day.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mSettingDialog.dismiss();
				setTimeAndSearch(Calendar.HOUR_OF_DAY, -12);
			}
		});
		
		one_day.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mSettingDialog.dismiss();
				setTimeAndSearch(Calendar.DAY_OF_YEAR, -1);
			}
		});
		
		one_week.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mSettingDialog.dismiss();
				setTimeAndSearch(Calendar.DAY_OF_YEAR, -7);
			}
		});
		
		// The flag set before showTimePicker chooses which endpoint the pickers load and edit.
		fromLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mSettingDialog.dismiss();
				isStartTimeSetting = true;
				showTimePicker();
			}
		});
		
		toLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mSettingDialog.dismiss();
				isStartTimeSetting = false;
                showTimePicker();
			}
		});
		
		ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mSettingDialog.dismiss();
                customSearch();
			}
		});

		// Month and day are shown unpadded; hour and minute are padded to two digits, so hour 9
		// shows as 09.
		starttime.setText(start_year+"-"+start_month+"-"+start_day+" "+String.format("%02d", start_hour)+":"+String.format("%02d", start_minute));
        stoptime.setText(stop_year+"-"+stop_month+"-"+stop_day+" "+String.format("%02d", stop_hour)+":"+String.format("%02d", stop_minute));
		
		// mSettingDialog always holds the last dialog built, which is why each handler dismisses
		// it before opening the next one.
		mSettingDialog = Utils.getDialog(this, view);
		
	}
    

    /**
     * Edits the start or stop fields with five pickers: year, month and day on the date tab, hour
     * and minute on the time tab. Every picker change is written straight to the fields, so cancel
     * only closes the dialog and ok returns to the range dialog showing the new values.
     */
    void showTimePicker(){
    	View view = LayoutInflater.from(this).inflate(R.layout.dialog_custom_timechoose, null);
		
    	final TextView startTV = (TextView) view.findViewById(R.id.start);
    	final TextView stopTV = (TextView) view.findViewById(R.id.stop);
    	final TextView dateTV = (TextView) view.findViewById(R.id.date);
    	final TextView timeTV = (TextView) view.findViewById(R.id.time);
    	
    	final NumberPicker picker0 = (NumberPicker) view.findViewById(R.id.np0);
    	final NumberPicker picker1 = (NumberPicker) view.findViewById(R.id.np1);
    	final NumberPicker picker2 = (NumberPicker) view.findViewById(R.id.np2);
    	final NumberPicker picker3 = (NumberPicker) view.findViewById(R.id.np3);
    	final NumberPicker picker4 = (NumberPicker) view.findViewById(R.id.np4);
    	
    	ImageView cancel = (ImageView) view.findViewById(R.id.cancel);
    	ImageView ok = (ImageView) view.findViewById(R.id.ok);
    	
    	// Pads values below 10 with a leading zero, so 5 shows as 05; only the hour and minute
    	// pickers use it.
    	NumberPicker.Formatter f = new NumberPicker.Formatter() {
			@Override
			public String format(int value) {
				String temp = String.valueOf(value);
			    if (value < 10) temp = "0" + temp;
			    return temp;
			    
			}
		};
		picker3.setFormatter(f);
		picker4.setFormatter(f);
		
    	startTV.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Calendar calendar = Calendar.getInstance();
             	// Setting day 1 and rolling DAY_OF_MONTH back by one wraps within the same month
             	// to its last day. For month 4 this gives 30, the upper bound of the day picker.
             	calendar.set(start_year, start_month - 1, 1);
             	calendar.roll(Calendar.DAY_OF_MONTH, -1);
             	int maxDays = calendar.get(Calendar.DAY_OF_MONTH);
             	
 				picker2.setTextColor(getResources().getColor(R.color.white), getResources().getColor(R.color.theme_color));
        		picker2.setMaxValue(maxDays);
        		picker2.setMinValue(1);
        		picker2.setWrapSelectorWheel(true);
				
				startTV.setBackgroundResource(R.color.theme_color);
				stopTV.setBackgroundResource(R.color.white);
				startTV.setTextColor(Color.WHITE);
				stopTV.setTextColor(Color.BLACK);
					
				picker0.setValue(start_year);
				picker1.setValue(start_month);
				picker2.setValue(start_day);
				picker3.setValue(start_hour);
				picker4.setValue(start_minute);
				isStartTimeSetting = true;
			}
    	});
    	stopTV.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Calendar calendar = Calendar.getInstance();
             	calendar.set(stop_year, stop_month - 1, 1);
             	calendar.roll(Calendar.DAY_OF_MONTH, -1);
             	int maxDays = calendar.get(Calendar.DAY_OF_MONTH);
             	
 				picker2.setTextColor(getResources().getColor(R.color.white), getResources().getColor(R.color.theme_color));
        		picker2.setMaxValue(maxDays);
        		picker2.setMinValue(1);
        		picker2.setWrapSelectorWheel(true);
        		
				startTV.setBackgroundResource(R.color.white);
				stopTV.setBackgroundResource(R.color.theme_color);
				startTV.setTextColor(Color.BLACK);
				stopTV.setTextColor(Color.WHITE);
					
				picker0.setValue(stop_year);
				picker1.setValue(stop_month);
				picker2.setValue(stop_day);
				picker3.setValue(stop_hour);
				picker4.setValue(stop_minute);
				isStartTimeSetting = false;
			}
    	});
    	
    	dateTV.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dateTV.setBackgroundResource(R.color.theme_color);
				timeTV.setBackgroundResource(R.color.gray);
				dateTV.setTextColor(Color.WHITE);
				timeTV.setTextColor(Color.BLACK);
				
				picker0.setVisibility(View.VISIBLE);
				picker1.setVisibility(View.VISIBLE);
				picker2.setVisibility(View.VISIBLE);
				picker3.setVisibility(View.GONE);
				picker4.setVisibility(View.GONE);
			}
		});
    	timeTV.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dateTV.setBackgroundResource(R.color.gray);
				timeTV.setBackgroundResource(R.color.theme_color);
				dateTV.setTextColor(Color.BLACK);
				timeTV.setTextColor(Color.WHITE);
				
				picker0.setVisibility(View.GONE);
				picker1.setVisibility(View.GONE);
				picker2.setVisibility(View.GONE);
				picker3.setVisibility(View.VISIBLE);
				picker4.setVisibility(View.VISIBLE);
			}
		});
    	
    	// A year change can change February's length, so the day range is rebuilt and the day
    	// clamped. The clamped day is then written back to the chosen endpoint.
    	picker0.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
			@Override
			public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
				Calendar calendar = Calendar.getInstance();
             	calendar.set(Calendar.YEAR,newVal);
             	calendar.set(Calendar.MONTH,picker1.getValue()-1);
             	calendar.set(Calendar.DAY_OF_MONTH,1);
             	calendar.roll(Calendar.DAY_OF_MONTH,-1);
             	int maxDays=calendar.get(Calendar.DAY_OF_MONTH);
             	picker2.setMinValue(1);
             	picker2.setMaxValue(maxDays);
             	// Going from day 31 to a 30-day month, for example, sets the day picker to 30.
             	if(picker2.getValue()>maxDays){
             		picker2.setValue(maxDays);
             	}
             	picker2.setWrapSelectorWheel(true);
             	
             	if(isStartTimeSetting){
             		start_year = newVal;
             		start_day = picker2.getValue();
                }else{
                	stop_year = newVal;
             		stop_day = picker2.getValue();
                }
			}
		});
    	
    	// Same range and clamp logic as the year picker, driven by the new month and the current
    	// year.
    	picker1.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
			@Override
			public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
				Calendar calendar = Calendar.getInstance();
             	calendar.set(Calendar.YEAR,picker0.getValue());
             	calendar.set(Calendar.MONTH,newVal-1);
             	calendar.set(Calendar.DAY_OF_MONTH,1);
             	calendar.roll(Calendar.DAY_OF_MONTH,-1);
             	int maxDays=calendar.get(Calendar.DAY_OF_MONTH);
             	picker2.setMinValue(1);
             	picker2.setMaxValue(maxDays);
             	if(picker2.getValue()>maxDays){
             		picker2.setValue(maxDays);
             	}
             	picker2.setWrapSelectorWheel(true);
             	
             	if(isStartTimeSetting){
             		start_month = newVal;
             		start_day = picker2.getValue();
                }else{
                	stop_month = newVal;
             		stop_day = picker2.getValue();
                }
			}
		});
    	
    	picker2.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
			@Override
			public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
				if(isStartTimeSetting){
             		start_day = newVal;
                }else{
                	stop_day = newVal;
                }
			}
		});
    	picker3.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
			@Override
			public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
				if(isStartTimeSetting){
             		start_hour = newVal;
                }else{
                	stop_hour = newVal;
                }
			}
		});
    	picker4.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
			@Override
			public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
				if(isStartTimeSetting){
             		start_minute= newVal;
                }else{
                	stop_minute = newVal;
                }
			}
		});
    	
    	cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mSettingDialog.dismiss();
			}
    	});
    	
    	ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mSettingDialog.dismiss();
				showTimeChooseDialog();
			}
    	});
    	
    	picker0.setTextColor(getResources().getColor(R.color.white), getResources().getColor(R.color.theme_color));
    	// The year range is 20 years each side of start_year and does not wrap; month is 1 to 12,
    	// hour 0 to 23 and minute 0 to 59, and the last two wrap.
    	picker0.setMaxValue(start_year+20);
		picker0.setMinValue(start_year-20);
		picker0.setWrapSelectorWheel(false);
		
		picker1.setTextColor(getResources().getColor(R.color.white), getResources().getColor(R.color.theme_color));
		picker1.setMaxValue(12);
		picker1.setMinValue(1);
		picker1.setWrapSelectorWheel(false);
		
		
		picker3.setTextColor(getResources().getColor(R.color.white), getResources().getColor(R.color.theme_color));
		picker3.setMaxValue(23);
		picker3.setMinValue(0);
		picker3.setWrapSelectorWheel(true);
		
		picker4.setTextColor(getResources().getColor(R.color.white), getResources().getColor(R.color.theme_color));
		picker4.setMaxValue(59);
		picker4.setMinValue(0);
		picker4.setWrapSelectorWheel(true);
		
		// The dialog opens on the date tab, with the chosen endpoint highlighted and its values
		// loaded.
		if(isStartTimeSetting){
         	
         	Calendar calendar = Calendar.getInstance();
         	calendar.set(start_year, start_month-1, 1);
         	calendar.roll(Calendar.DAY_OF_MONTH,-1);
         	int maxDays = calendar.get(Calendar.DAY_OF_MONTH);
         	picker2.setTextColor(getResources().getColor(R.color.white), getResources().getColor(R.color.theme_color));
    		picker2.setMaxValue(maxDays);
    		picker2.setMinValue(1);
    		picker2.setWrapSelectorWheel(true);
			
			startTV.setBackgroundResource(R.color.theme_color);
			stopTV.setBackgroundResource(R.color.white);
			startTV.setTextColor(Color.WHITE);
			stopTV.setTextColor(Color.BLACK);
			
			dateTV.setBackgroundResource(R.color.theme_color);
			timeTV.setBackgroundResource(R.color.gray);
			dateTV.setTextColor(Color.WHITE);
			timeTV.setTextColor(Color.BLACK);
			
			picker3.setVisibility(View.GONE);
			picker4.setVisibility(View.GONE);
			
			picker0.setValue(start_year);
			picker1.setValue(start_month);
			picker2.setValue(start_day);
			picker3.setValue(start_hour);
			picker4.setValue(start_minute);
		}else{
         	
         	Calendar calendar = Calendar.getInstance();
         	calendar.set(stop_year, stop_month-1, 1);
         	calendar.roll(Calendar.DAY_OF_MONTH, -1);
         	int maxDays = calendar.get(Calendar.DAY_OF_MONTH);
        	picker2.setTextColor(getResources().getColor(R.color.white), getResources().getColor(R.color.theme_color));
    		picker2.setMaxValue(maxDays);
    		picker2.setMinValue(1);
    		picker2.setWrapSelectorWheel(true);
    		
			startTV.setBackgroundResource(R.color.white);
			stopTV.setBackgroundResource(R.color.theme_color);
			startTV.setTextColor(Color.BLACK);
			stopTV.setTextColor(Color.WHITE);
			
			dateTV.setBackgroundResource(R.color.theme_color);
			timeTV.setBackgroundResource(R.color.gray);
			dateTV.setTextColor(Color.WHITE);
			timeTV.setTextColor(Color.BLACK);
			
			picker3.setVisibility(View.GONE);
			picker4.setVisibility(View.GONE);
			
			picker0.setValue(stop_year);
			picker1.setValue(stop_month);
			picker2.setValue(stop_day);
			picker3.setValue(stop_hour);
			picker4.setValue(stop_minute);
		}
		mSettingDialog = Utils.getDialog(this, view);
    }
    
    /**
     * Shared by both dialogs: true routes picker changes to the start fields, false to the stop
     * fields.
     */
    boolean isStartTimeSetting = true;
    
    /**
     * Both calendars start from the same instant and only the start is moved, so the range always
     * ends now. Field DAY_OF_YEAR with amount -7 starts it seven days earlier.
     */
    private void setTimeAndSearch(int field, int amount){
    	long   time = System.currentTimeMillis();  
 		Calendar calStart = Calendar.getInstance(); 
 		calStart.setTimeInMillis(time);    
 		Calendar calStop = Calendar.getInstance(); 
 		calStop.setTimeInMillis(time); 
 		calStart.add(field, amount); 
 		
 		long start = calStart.getTimeInMillis();
        long stop = calStop.getTimeInMillis();
        searchEventList(start, stop, 0x00);
 	}
    
    /**
     * Builds both ends from the stored fields. Seconds and milliseconds keep the current time's
     * values, because only year through minute are set.
     */
    void customSearch(){
    	Calendar calStart = Calendar.getInstance(); 
 		calStart.set(Calendar.YEAR,start_year); 
 		calStart.set(Calendar.MONTH, start_month-1);
 		calStart.set(Calendar.DAY_OF_MONTH, start_day); 
 		calStart.set(Calendar.HOUR_OF_DAY, start_hour);
 		calStart.set(Calendar.MINUTE, start_minute); 
 		
 		Calendar calStop = Calendar.getInstance(); 
 		calStop.set(Calendar.YEAR,stop_year); 
 		calStop.set(Calendar.MONTH, stop_month-1);
 		calStop.set(Calendar.DAY_OF_MONTH, stop_day); 
 		calStop.set(Calendar.HOUR_OF_DAY, stop_hour);
 		calStop.set(Calendar.MINUTE, stop_minute); 
 		
 		long start = calStart.getTimeInMillis();
        long stop = calStop.getTimeInMillis();
        searchEventList(start, stop, 0x00);
    }
    
    /**
     * Orders events newest first: a later EventTime compares as smaller. Any pair with a null
     * EventTime compares as equal.
     */
    public class sortByTimeComparator implements Comparator<EventInfo>{
        public int compare(EventInfo object1, EventInfo object2) {
            int result = 0;
            if (object1.EventTime != null && object2.EventTime !=null) {
				long time1 = object1.EventTime.getTimeInMillis();
				long time2 = object2.EventTime.getTimeInMillis();
	            if (time1 < time2) {
	                result = 1;
	            } else if (time1 > time2){
	                result = -1;
	            } else {
	                result = 0;
	            }
			}
            return result;
        }
    }
}
