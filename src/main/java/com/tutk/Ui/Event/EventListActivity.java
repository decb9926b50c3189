/*
 * Shows the alarm events one camera recorded within a chosen time range and lets the user delete
 * them. onCreate finds the camera in the application's list by UUID and registers this activity as
 * its listener. It then starts a default 12-hour search, or shows an offline footer if channel 0
 * is not connected. Camera callbacks are repackaged as Messages for a Handler created with the
 * activity, so record parsing, sorting and adapter refreshes run on the thread that owns the
 * views. The range dialogs share the start_/stop_ fields and isStartTimeSetting, and
 * mIsSearchingEvent with mSearchId decides whether a search's timeout still applies.
 */
package com.tutk.Ui.Event;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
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

import com.actionbarsherlock.app.SherlockActivity;
import com.tordetix.R;
import com.tutk.IOTC.AVIOCtrldefs;
import com.tutk.IOTC.Camera;
import com.tutk.IOTC.IRegisterIOTCListener;
import com.tutk.IOTC.Packet;
import com.tutk.P2PCam264.MyCamera;
import com.tutk.System.AoNiApplication;
import com.tutk.Ui.MainActivity;
import com.tutk.Ui.Toolkit.Utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.UUID;

import net.simonvt.numberpicker.NumberPicker;
import net.simonvt.numberpicker.NumberPicker.Formatter;
import net.simonvt.numberpicker.NumberPicker.OnValueChangeListener;

public class EventListActivity extends SherlockActivity implements IRegisterIOTCListener, OnClickListener {

	/**
	 * When a result arrives under this code with RESULT_OK, its start_time and stop_time extras
	 * start a new search.
	 */
	public static final int REQUEST_CODE_EVENT_SEARCH = 1; // 事件搜索请求码
	
	/**
	 * A result under this code refreshes the adapter if the returned event_uuid matches a listed
	 * event.
	 */
	private final int REQUEST_CODE_EVENT_DETAIL = 0;
	/**
	 * Records shared by the handler, which appends and sorts them, and the adapter, which reads
	 * them; every new search clears it first.
	 */
	private List<EventInfo> list = Collections
			.synchronizedList(new ArrayList<EventInfo>());
	private EventListAdapter adapter;
	/**
	 * Used to clear stored unhandled-alarm state for this device.
	 */
	private String mDevUID;
	/**
	 * Matched against MyCamera.getUUID() to find the camera.
	 */
	private String mDevUUID;
	/**
	 * Stays null when no camera matches, and is set to null again in onDestroy; most paths that
	 * use it check it first.
	 */
	private MyCamera mCamera;
	
	/**
	 * Four views inflated once in onCreate. They are attached to the list as a header or footers
	 * to show the search range, loading, offline and no-result states.
	 */
	private View searchTimeView = null;
	private View loadingView = null;
	private View offlineView = null;
	private View noResultView = null;

	private ImageView iv_del;
	private ImageView mExit;
	/**
	 * Holds whichever dialog showTimeChooseDialog, showTimePicker or showDeleteMenu built last;
	 * their click handlers dismiss it before opening the next one.
	 */
	Dialog mSettingDialog;
	
	private ListView eventListView = null;	
	/**
	 * True from sending a search request until a batch with end flag 1 arrives or the timeout
	 * fires; record batches that arrive while it is false are dropped.
	 */
	private Boolean mIsSearchingEvent = false;
	/**
	 * Incremented on each search so a timeout posted by an earlier search can tell it is stale.
	 */
	private int mSearchId = 0;
	/**
	 * The last requested range, sent again with each single-event delete request.
	 */
	private long startTime;
	private long endTime;
	
	/**
	 * Selects whether the pickers write into the start_ or the stop_ fields.
	 */
	boolean isStartTimeSetting =true;
	
	/**
	 * Reassigned on every call to getStringToDate.
	 */
	private SimpleDateFormat sf = null;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run before the findViewById calls below, because it sets the content view.
		setupView();

		// The launching intent must carry extras with dev_uuid, since mDevUUID is dereferenced in
		// the loop below.
		Bundle bundle = this.getIntent().getExtras();
		mDevUUID = bundle.getString("dev_uuid");
		mDevUID = bundle.getString("dev_uid");
		
		// Clears the stored unhandled-alarm entries for this device UID when the list is opened.
		UnhandledAlarmPreferences ps = new UnhandledAlarmPreferences(this);
		ps.clear(mDevUID);
		
		// Takes the first camera with a matching UUID and registers for its callbacks; break stops
		// at that match.
		for (MyCamera camera : AoNiApplication.getInstance().getMyCameraList()) {
			if (mDevUUID.equals(camera.getUUID())) {
				mCamera = camera;
				mCamera.registerIOTCListener(this);
				mCamera.resetEventCount();
				break;
			}
		}

		adapter = new EventListAdapter(this);
		eventListView = (ListView)findViewById(R.id.lstEventList);
		
		// Inflated without a parent; they are attached later with addHeaderView/addFooterView.
		searchTimeView = this.getLayoutInflater().inflate(R.layout.search_event_result, null);
		loadingView = this.getLayoutInflater().inflate(R.layout.loading_events, null);
		offlineView = this.getLayoutInflater().inflate(R.layout.camera_is_offline, null);
		noResultView = this.getLayoutInflater().inflate(R.layout.no_result, null);
		
		// Tapping the range header opens the choose dialog prefilled with now as the stop time and
		// one hour earlier as the start. Months are stored 1-12 because Calendar.MONTH is
		// zero-based. At 00:30 on the first of a month, add moves the start to 23:30 on the last
		// day of the previous month. Taps are ignored while a search runs.
		searchTimeView.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View arg0) {
				if (!mIsSearchingEvent) {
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
					showTimeChooseDialog();
				}
			}
		});
		
		// 如果设备在线，先搜索前12小时记录，否则显示“设备不在线”
		if (mCamera != null && mCamera.isChannelConnected(0)) {
			initEventList();
		} else {
			// The adapter is still set so the list can show the footer and later rows.
			eventListView.addFooterView(offlineView);
			eventListView.setAdapter(adapter);
		}
	}

	private void setupView() {  
		// Android requires the window feature to be requested before setContentView.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setContentView(R.layout.event_view);
		
		iv_del = (ImageView)findViewById(R.id.icon_del);
		// The activity's own onClick handles the delete-all icon.
		iv_del.setOnClickListener(this);
		
		mExit = (ImageView)findViewById(R.id.lefticon);
		mExit.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				quit();
			}});
	}
	
	 /**
	  * Created while the activity is constructed, so messages run on the main thread. Session and
	  * channel callbacks put no byte array in the bundle, so data is null for them. Session
	  * callbacks also put no sessionChannel, so it reads as the Bundle default 0.
	  */
	 @SuppressLint("HandlerLeak") 
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			Bundle bundle = msg.getData();
			byte[] data = bundle.getByteArray("data");
			int sessionChannel = bundle.getInt("sessionChannel");

			switch (msg.what) {
			case 2:
				// 重新连接后隐藏“设备不在线”提示
				if (sessionChannel == 0) {
					// removeFooterView simply returns false if the offline footer is not attached.
					eventListView.removeFooterView(offlineView);
					adapter.notifyDataSetChanged();
					// Opened offline, no search has run yet: the default one starts once online.
					if (eventListView.getHeaderViewsCount() == 0 && mCamera != null && mCamera.isChannelConnected(0))
						initEventList();
				}
				break;

			// These status codes are handled alike. The no-result footer is dropped, and if no
			// footer remains the list is emptied and the offline footer shown. While a search is
			// loading, the loading footer stays and nothing else changes.
			case 3:
			case 4:
			case 5:
			case 6:
			case 8:
				eventListView.removeFooterView(noResultView);
				if (eventListView.getFooterViewsCount() == 0) {
					list.clear();
					eventListView.addFooterView(offlineView);
					// Setting the adapter again after addFooterView lets the list wrap it with the
					// new footer, which older Android versions require.
					eventListView.setAdapter(adapter);
				}
				break;
				
			// Record batch layout: byte 5 is the end flag, byte 6 the record count, and from
			// offset 8 each record takes 8 bytes: a little-endian int time, then a little-endian
			// int event type. available caps the loop to whole records present. For example, 40
			// bytes give (40-8)/8 = 4 records even if count says 6. count is a signed byte, so
			// values above 127 read as negative and add nothing.
			case 262194:
				if (data.length >= 8) {
					if (mIsSearchingEvent) {
						byte[] temp = new byte[4];
						System.arraycopy(data, 0, temp, 0, 4);
						byte endflag = data[5];
						byte count = data[6];
						byte[] t = new byte[4];
						int size = 8;
						int position = 8;
						int available = (data.length - position) / size;
						for (int i = 0; i < count && i < available; i++) {
							System.arraycopy(data, i * size + position, t, 0, 4);							
							int time = Packet.byteArrayToInt_Little(t);
							System.arraycopy(data, i * size + 4 + position, t, 0, 4);	
							int event = Packet.byteArrayToInt_Little(t);
							list.add(new EventInfo(event, time));
						}
						// Batches keep appending until one carries end flag 1; only then does the
						// search end and the loading footer go away.
						if (endflag == 1) {
							mIsSearchingEvent = false;
							eventListView.removeFooterView(loadingView);
							eventListView.removeFooterView(noResultView);
							if (list.size() == 0) {
								Utils.toast(EventListActivity.this, R.string.tips_search_event_no_result);
							}
						}
						// Sorted after every batch so rows from several batches stay newest first.
						Comparator<EventInfo> comparator = new sortByTimeComparator();
						Collections.sort(list, comparator);
						adapter.notifyDataSetChanged();
					}
				}
				break;

			// Reads and logs the leading little-endian int, then reruns the default 12-hour
			// search, which clears and reloads the list; with no camera, initEventList does
			// nothing.
			case 327702:
				if (data.length >= 4) {
					byte[] temp = new byte[4];
					System.arraycopy(data, 0, temp, 0, 4);
					int alarm_flag = Packet.byteArrayToInt_Little(temp);
					Utils.log("receive alarm_flag=" + alarm_flag);
					initEventList();
				}
				break;
				
			// Handled the same way as the message type above: log the leading int, then rerun the
			// default search.
			case 327704:
				if (data.length >= 4) {
					byte[] temp = new byte[4];
					System.arraycopy(data, 0, temp, 0, 4);
					int alarm_flag = Packet.byteArrayToInt_Little(temp);
					Utils.log("receive alarm_flag=" + alarm_flag);
					initEventList();
				}
				break;
			}
			super.handleMessage(msg);
		}
	};

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Unregistering stops further callbacks into this finished activity; the null makes later
		// searchEventList calls do nothing.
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
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The detail screen must return an Intent whose extras hold event_uuid, since both are
		// dereferenced here.
		if (requestCode == REQUEST_CODE_EVENT_DETAIL) {
			String evtUUID = data.getExtras().getString("event_uuid");
			for (EventInfo evt : list) {
				if (evt.getUUID().equals(evtUUID)) {
					adapter.notifyDataSetChanged();
					break;
				}
			}
		} else {
			if (requestCode == REQUEST_CODE_EVENT_SEARCH) {
				if (resultCode == RESULT_OK) {
					Bundle extras = data.getExtras();
					long startTime = extras.getLong("start_time");
					long stopTime = extras.getLong("stop_time");
					searchEventList(startTime, stopTime);
				}
			}
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		// Back finishes with the exit transition; the key event is still passed to super.
		case KeyEvent.KEYCODE_BACK:
			this.quit();
			break;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		Configuration cfg = this.getResources().getConfiguration();
		if (cfg.orientation != android.content.res.Configuration.ORIENTATION_LANDSCAPE) {
			int orientation = cfg.orientation;
		}
	}

	private void quit() {
		this.finish();
		// Called right after finish so the exit animation replaces the default one.
		Utils.overridePendingTransitionExit(this);
	}

	private void initEventList() {
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(new Date());
		// 720 minutes is 12 hours, so a call at 20:00 searches from 08:00 to now. The end is read
		// separately with currentTimeMillis, a few milliseconds after the start.
		calendar.add(Calendar.MINUTE, -720);
		searchEventList(calendar.getTimeInMillis(), System.currentTimeMillis());
	}
	
	// 将毫秒时间格式化为本地时间字符串，subMonth 为 true 时先减去一个月
	@SuppressLint("SimpleDateFormat") private static String getLocalTime(long utcTime, boolean subMonth) {
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(utcTime);
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		// Calendar.add clamps the day, so the 31st becomes the last day of the previous month.
		if (subMonth) {
			calendar.add(Calendar.MONTH, -1);	
		}
		return dateFormat.format(calendar.getTime());
	}

	/**
	 * Does nothing without a camera. Otherwise it stores the range, empties the list, sends the
	 * request, shows the loading footer and range header, marks the search active and posts its
	 * timeout. The reply can't be handled before mIsSearchingEvent is set, because handler
	 * messages run on this same thread after this method returns.
	 */
	private void searchEventList(long startTime, long stopTime) {
		if (mCamera != null) {
			this.startTime = startTime;
			this.endTime = stopTime;
			
			list.clear();
			// Refreshes at once so rows from the previous search vanish before new ones arrive.
			adapter.notifyDataSetChanged();
			mCamera.sendIOCtrl(0, 262193,
				AVIOCtrldefs.SMsgAVIoctrlGetAlarmListReq.parseConent(
					startTime, stopTime));

			eventListView.removeFooterView(noResultView);
			eventListView.addFooterView(loadingView);
			String startTimeSring = getLocalTime(startTime, false);
			String stopTimeString = getLocalTime(stopTime, false);
			TextView txtSearchTime = (TextView) searchTimeView.findViewById(R.id.txtSearchTimeDuration);
			txtSearchTime.setText(startTimeSring + " - " + stopTimeString);
			// The header is added once; later searches only update its text.
			if (eventListView.getHeaderViewsCount() == 0) {
				eventListView.addHeaderView(searchTimeView);
			}
			eventListView.setAdapter(adapter);
			adapter.notifyDataSetChanged();
			mIsSearchingEvent = true;
			// Captured by the timeout so only the most recent search's timeout can act.
			final int searchId = ++mSearchId;

			// 3分钟搜索超时
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					// Fires after 3 * 60 * 1000 = 180000 ms. If that search is still waiting for
					// its end flag, it stops it and swaps the loading footer for the no-result
					// footer.
					if (mIsSearchingEvent && searchId == mSearchId) {
						mIsSearchingEvent = false;
						eventListView.removeFooterView(loadingView);
						eventListView.addFooterView(noResultView);
						adapter.notifyDataSetChanged();
					}
				}
			}, 3 * 60 * 1000L);
		}
	}
	/**
	 * Parses strings in the yyyy年MM月dd日 pattern. On a parse failure date keeps its initial new
	 * Date(), so the current time is returned.
	 */
	public long getStringToDate(String time) {
		sf = new SimpleDateFormat("yyyy年MM月dd日");
		Date date = new Date();
		try {
			date = sf.parse(time);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return date.getTime();
	}
	
	
	@Override
	public void receiveIOCtrlData(Camera camera, int sessionChannel, int avIOCtrlMsgType, byte[] data) {
		// Only replies from this activity's camera are forwarded; the message type becomes
		// msg.what, so the handler can act on it from the thread that owns the views.
		if (mCamera == camera) {
			Bundle bundle = new Bundle();
			bundle.putInt("sessionChannel", sessionChannel);
			bundle.putByteArray("data", data);
			Message msg = new Message();
			msg.what = avIOCtrlMsgType;
			msg.setData(bundle);
			handler.sendMessage(msg);
		}
	}

	/**
	 * One listed record. EventTime is built from the raw int time for display and sorting, while
	 * Time keeps that raw value for the delete request. The second constructor leaves Time at 0.
	 */
	public class EventInfo {
		public int EventType;
		public AVIOCtrldefs.STimeDay EventTime;
		public int Time;

		/**
		 * A random id per instance, so two records with equal time and type still differ when
		 * matched in onActivityResult.
		 */
		private UUID m_uuid = UUID.randomUUID();

		public EventInfo(int eventType, int time) {
			super();
			EventType = eventType;
			EventTime = new AVIOCtrldefs.STimeDay(time);
			this.Time = time;
		}

		public EventInfo(int eventType, AVIOCtrldefs.STimeDay eventTime) {
			super();
			EventType = eventType;
			EventTime = eventTime;
		}

		public String getUUID() {
			return m_uuid.toString();
		}
	}

	/**
	 * Reads list directly; positions exclude the header because ListView wraps this adapter when
	 * header or footer views are present.
	 */
	public class EventListAdapter extends BaseAdapter {
		private LayoutInflater mInflater;

		public EventListAdapter(Context context) {
			this.mInflater = LayoutInflater.from(context);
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
			// With no records, no row is enabled.
			if(list.size() == 0){
				return false;
			}
			return super.isEnabled(position);
		}

		/**
		 * Reuses row views through ViewHolder tags; the click listener is replaced on every bind,
		 * so it always captures the record currently shown.
		 */
		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			ViewHolder holder;
			final EventInfo evt = (EventInfo) getItem(position);
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.event_list, null);
				holder = new ViewHolder();
				holder.event = (TextView) convertView.findViewById(R.id.event);
				holder.time = (TextView) convertView.findViewById(R.id.time);
				holder.icon = (ImageView) convertView.findViewById(R.id.icon);
				holder.item = (RelativeLayout)convertView.findViewById(R.id.event_item);
				convertView.setTag(holder);
				
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			holder.event.setText(MainActivity.getEventType(EventListActivity.this, evt.EventType, false));
			holder.time.setText(evt.EventTime.getLocalTime());
		    
			// Asks for confirmation, then sends a delete request carrying the current search range
			// and this record's raw time; the list itself is not changed here.
			holder.item.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					new AlertDialog.Builder(EventListActivity.this)
					.setTitle("是否删除选中的日志")
					.setNegativeButton(android.R.string.cancel, null)
					.setPositiveButton(android.R.string.ok,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									Utils.log("time:evt.time="+evt.Time);
									mCamera.sendIOCtrl(0, 327701, AVIOCtrldefs.SMsgAVIoctrlGetAlarmDeleteReq.parseConent(
											startTime, endTime, evt.Time));
								}
							}).show();
				}
			});
			
			// Types other than 1, 3 and 18 show no icon.
			switch (evt.EventType) {
			case 1:
				holder.icon.setImageResource(R.drawable.move);
				break;

			case 3:
				holder.icon.setImageResource(R.drawable.warn_list);
				break;

			case 18:
				holder.icon.setImageResource(R.drawable.sound);
				break;

			default:
				// Clears an icon a recycled row may still show from a previous record.
				holder.icon.setImageDrawable(null);
				break;
			}

			return convertView;
		}

		/**
		 * Caches the row's child views so findViewById runs only when a row is first inflated.
		 */
		private final class ViewHolder {
			public TextView event;
			public TextView time;
			public ImageView icon;
			RelativeLayout item;
		}
	}

	@Override
	public void receiveFrameData(Camera camera, int sessionChannel, Bitmap bmp) {
	}

	@Override
	public void receiveSessionInfo(Camera camera, int resultCode) {
		// Forwards the session result code as msg.what; with no sessionChannel key, the handler
		// reads channel 0.
		if (mCamera == camera) {
			Bundle bundle = new Bundle();
			Message msg = handler.obtainMessage();
			msg.what = resultCode;
			msg.setData(bundle);
			handler.sendMessage(msg);
		}
	}

	@Override
	public void receiveChannelInfo(Camera camera, int sessionChannel,
			int resultCode) {
		// Forwards the channel result code with its channel, so the handler's case 2 can check for
		// channel 0.
		if (mCamera == camera) {
			Bundle bundle = new Bundle();
			bundle.putInt("sessionChannel", sessionChannel);
			Message msg = handler.obtainMessage();
			msg.what = resultCode;
			msg.setData(bundle);
			handler.sendMessage(msg);
		}
	}

	/**
	 * Orders records newest first: time1 1000 and time2 2000 return 1, placing the second record
	 * ahead. A null EventTime compares equal to anything.
	 */
	public class sortByTimeComparator implements Comparator<EventInfo> {
		@Override
		public int compare(EventInfo object1, EventInfo object2) {
			int flag = 0;
				if (object1.EventTime != null
						&& object2.EventTime != null) {
					long time1 = object1.EventTime
							.getTimeInMillis();
					long time2 = object2.EventTime
							.getTimeInMillis();
					if (time1 < time2) {
						flag = 1;
					} else if (time1 > time2) {
						flag = -1;
					}
				}
			return flag;
		}
	}
	@Override
	public void receiveFrameInfo(Camera camera, int avChannel, long bitRate,
			int frameRate, int onlineNm, int frameCount,
			int incompleteFrameCount) {
	}
	@Override
	public void receiveFrameYuvData(Camera camera, int avChannel,
			byte[] yuvdata, int width, int height) {
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		// Delete-all from the title bar needs a camera; after confirmation it sends message type
		// 327703 with argument 2.
		if (id == R.id.icon_del && mCamera != null) {
			new AlertDialog.Builder(EventListActivity.this)
			.setTitle(R.string.delete_all)
			.setNegativeButton(android.R.string.cancel, null)
			.setPositiveButton(android.R.string.ok,
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog,
								int which) {
							
							mCamera.sendIOCtrl(
									0,
									327703,
									AVIOCtrldefs.SMsgAVIoctrlSetAlarmCleanReq
											.parseContent(2));
						}
					}).show();
		} else if (id == R.id.id_del0) {
			// The id_del0, id_del1 and id_del2 items come from showDeleteMenu, which must have
			// built mSettingDialog. After confirmation each sends message type 262280 with
			// argument 0, 1 or 2 respectively.
			mSettingDialog.dismiss();
			new AlertDialog.Builder(EventListActivity.this)
			.setTitle(R.string.delete_motion)
			.setNegativeButton(android.R.string.cancel, null)
			.setPositiveButton(android.R.string.ok,
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog,
								int which) {
							
							mCamera.sendIOCtrl(
									0,
									262280,
									AVIOCtrldefs.SMsgAVIoctrlSetAlarmCleanReq
											.parseContent(0));
						}
					}).show();
		} else if (id == R.id.id_del1) {
			mSettingDialog.dismiss();
			new AlertDialog.Builder(EventListActivity.this)
			.setTitle(R.string.delete_sound)
			.setNegativeButton(android.R.string.cancel, null)
			.setPositiveButton(android.R.string.ok,
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog,
								int which) {
							
							mCamera.sendIOCtrl(
									0,
									262280,
									AVIOCtrldefs.SMsgAVIoctrlSetAlarmCleanReq
											.parseContent(1));
						}
					}).show();
		} else if (id == R.id.id_del2) {
			mSettingDialog.dismiss();
			new AlertDialog.Builder(EventListActivity.this)
			.setTitle(R.string.delete_all)
			.setNegativeButton(android.R.string.cancel, null)
			.setPositiveButton(android.R.string.ok,
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog,
								int which) {
							
							mCamera.sendIOCtrl(
									0,
									262280,
									AVIOCtrldefs.SMsgAVIoctrlSetAlarmCleanReq
											.parseContent(2));
						}
					}).show();
		}
	}
	/**
	 * Calendar fields of the range being edited, with months 1-12. They are filled by the header
	 * click, changed by the pickers, shown by showTimeChooseDialog and read by customSearch.
	 */
	int start_day;
	int start_hour;
	int start_month;
	int start_year;
	int start_minute;
	int stop_day;
	int stop_hour;
	int stop_month;
	int stop_year;
	int stop_minute;
	
	/**
	 * Builds the range dialog. Its four presets search back 1 hour, 12 hours, 1 day and 7 days
	 * from now. The from and to rows open the picker for that end, and OK searches the edited
	 * fields. Each option dismisses this dialog first.
	 */
	void showTimeChooseDialog(){
		View contentView = LayoutInflater.from(this).inflate(R.layout.dialog_choosetime, null);
		TextView half_an_hour = (TextView)contentView.findViewById(R.id.tv0);
		TextView half_a_day = (TextView)contentView.findViewById(R.id.tv1);
		TextView one_day = (TextView)contentView.findViewById(R.id.tv2);
		TextView one_week = (TextView)contentView.findViewById(R.id.tv3);
		RelativeLayout fromLayout = (RelativeLayout)contentView.findViewById(R.id.fromLayout);
		RelativeLayout toLayout = (RelativeLayout)contentView.findViewById(R.id.toLayout);
		final TextView starttime = (TextView)contentView.findViewById(R.id.fromtime);
		final TextView stoptime = (TextView)contentView.findViewById(R.id.totime);
		Button ok = (Button)contentView.findViewById(R.id.ok);
		
		half_an_hour.setOnClickListener(new OnClickListener() {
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
				setTimeAndSearch(Calendar.HOUR_OF_DAY, -12);
			}
		});
		one_day.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				mSettingDialog.dismiss();
				setTimeAndSearch(Calendar.DAY_OF_YEAR, -1);
			}
		});
		one_week.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				mSettingDialog.dismiss();
				setTimeAndSearch(Calendar.DAY_OF_YEAR, -7);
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
		
		// Only hour and minute are zero-padded: month 3, day 5 at 9:07 shows as year-3-5 09:07.
		starttime.setText(start_year+"-"+start_month+"-"+start_day+" "+String.format("%02d", start_hour)+":"+String.format("%02d", start_minute));
		stoptime.setText(stop_year+"-"+stop_month+"-"+stop_day+" "+String.format("%02d", stop_hour)+":"+String.format("%02d", stop_minute));
		
		// Stored so the option handlers above can dismiss it.
		mSettingDialog = Utils.getDialog(this, contentView);
	}
	
	/**
	 * Builds the five-picker editor for year, month, day, hour and minute. The date and time tabs
	 * switch which pickers are visible, and the start and stop tabs switch which fields they edit.
	 * Value-change listeners write into the fields at once, so cancel keeps those edits. OK
	 * reopens the range dialog to show them.
	 */
	void showTimePicker(){
		View contentView = LayoutInflater.from(this).inflate(R.layout.dialog_custom_timechoose, null);
		final TextView startTV = (TextView)contentView.findViewById(R.id.start);
		final TextView stopTV = (TextView)contentView.findViewById(R.id.stop);
		final TextView dateTV = (TextView)contentView.findViewById(R.id.date);
		final TextView timeTV = (TextView)contentView.findViewById(R.id.time);
		final NumberPicker picker0 = (NumberPicker)contentView.findViewById(R.id.np0);
		final NumberPicker picker1 = (NumberPicker)contentView.findViewById(R.id.np1);
		final NumberPicker picker2 = (NumberPicker)contentView.findViewById(R.id.np2);
		final NumberPicker picker3 = (NumberPicker)contentView.findViewById(R.id.np3);
		final NumberPicker picker4 = (NumberPicker)contentView.findViewById(R.id.np4);
		ImageView cancel = (ImageView)contentView.findViewById(R.id.cancel);
		ImageView ok = (ImageView)contentView.findViewById(R.id.ok);
		
		// Pads single digits, so 7 displays as 07.
		picker3.setFormatter(new Formatter() {
			@Override
			public String format(int value) {
				String str = String.valueOf(value);
				if(value < 10){
					str = "0"+str;
				}
				return str;
			}
		});
		picker4.setFormatter(new Formatter() {
			@Override
			public String format(int value) {
				String str = String.valueOf(value);
				if(value < 10){
					str = "0"+str;
				}
				return str;
			}
		});
		
		startTV.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// 获取本月一共几天
		        Calendar c = Calendar.getInstance();
		        // Finds the month's length: set to the 1st, then roll the date back one, which
		        // wraps within the month to its last day. For example, February in a leap year
		        // gives 29. add would move to the previous month instead.
		        c.set(start_year, start_month-1, 1);  
		        c.roll(Calendar.DATE, -1);  
		        int maxDate = c.get(Calendar.DATE);
		        
				picker2.setTextColor(getResources().getColor(R.color.white), getResources().getColor(R.color.theme_color));
		        picker2.setMaxValue(maxDate);
		        picker2.setMinValue(1);
		        picker2.setWrapSelectorWheel(true);
		        
				startTV.setBackgroundResource(R.color.theme_color);
				stopTV.setBackgroundResource(R.color.white);
				startTV.setTextColor(0xffffffff);
				stopTV.setTextColor(0xff000000);
				
				picker0.setValue(start_year);
				picker1.setValue(start_month);
				picker2.setValue(start_day);
				picker3.setValue(start_hour);
				picker4.setValue(start_minute);
				
				isStartTimeSetting = true;
			}
		});
		stopTV.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// 获取本月一共几天
		        Calendar c = Calendar.getInstance();
		        c.set(stop_year, stop_month-1, 1);  
		        c.roll(Calendar.DATE, -1);  
		        int maxDate = c.get(Calendar.DATE);
		        
				picker2.setTextColor(getResources().getColor(R.color.white), getResources().getColor(R.color.theme_color));
		        picker2.setMaxValue(maxDate);
		        picker2.setMinValue(1);
		        picker2.setWrapSelectorWheel(true);
		        
				startTV.setBackgroundResource(R.color.white);
				stopTV.setBackgroundResource(R.color.theme_color);
				startTV.setTextColor(0xff000000);
				stopTV.setTextColor(0xffffffff);
				
				picker0.setValue(stop_year);
				picker1.setValue(stop_month);
				picker2.setValue(stop_day);
				picker3.setValue(stop_hour);
				picker4.setValue(stop_minute);
				
				isStartTimeSetting = false;
			}
		});
		
		dateTV.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dateTV.setBackgroundResource(R.color.theme_color);
				timeTV.setBackgroundResource(R.color.gray);
				dateTV.setTextColor(0xffffffff);
				timeTV.setTextColor(0xff000000);
				picker0.setVisibility(View.VISIBLE);
				picker1.setVisibility(View.VISIBLE);
				picker2.setVisibility(View.VISIBLE);
				picker3.setVisibility(View.GONE);
				picker4.setVisibility(View.GONE);
			}
		});
		timeTV.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dateTV.setBackgroundResource(R.color.gray);
				timeTV.setBackgroundResource(R.color.theme_color);
				dateTV.setTextColor(0xff000000);
				timeTV.setTextColor(0xffffffff);
				picker0.setVisibility(View.GONE);
				picker1.setVisibility(View.GONE);
				picker2.setVisibility(View.GONE);
				picker3.setVisibility(View.VISIBLE);
				picker4.setVisibility(View.VISIBLE);
			}
		});
		
		// Recomputes the day range for the new year with the current month and clamps the day. Day
		// 29 in February becomes 28 when a non-leap year is picked, and the clamped day is saved
		// too.
		picker0.setOnValueChangedListener(new OnValueChangeListener() {
			@Override
			public void onValueChange(NumberPicker picker, int oldVal, int newVal) {

		        Calendar cal = Calendar.getInstance();
		        cal.set(Calendar.YEAR, newVal);
		        cal.set(Calendar.MONTH, picker1.getValue() - 1);
		        cal.set(Calendar.DATE, 1);
		        cal.roll(Calendar.DATE,-1);
		        int maxDate = cal.get(Calendar.DATE);
		        
		        picker2.setMinValue(1);
		        picker2.setMaxValue(maxDate);
		        if(picker2.getValue() > maxDate){
		        	picker2.setValue(maxDate);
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
		// Same clamp for a month change: day 31 becomes 30 when the month changes to April.
		picker1.setOnValueChangedListener(new OnValueChangeListener() {
			@Override
			public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
				
				Calendar cal = Calendar.getInstance();
		        cal.set(Calendar.YEAR, picker0.getValue());
		        cal.set(Calendar.MONTH, newVal - 1);
		        cal.set(Calendar.DATE, 1);
		        cal.roll(Calendar.DATE,-1);
		        int maxDate = cal.get(Calendar.DATE);
		        
		        picker2.setMinValue(1);
		        picker2.setMaxValue(maxDate);
		        if(picker2.getValue() > maxDate){
		        	picker2.setValue(maxDate);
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
		picker2.setOnValueChangedListener(new OnValueChangeListener() {
			@Override
			public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
				if(isStartTimeSetting){
		        	start_day = newVal;
		        }else{
		        	stop_day = newVal;
		        }
			}
		});
		picker3.setOnValueChangedListener(new OnValueChangeListener() {
			@Override
			public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
				if(isStartTimeSetting){
		        	start_hour = newVal;
		        }else{
		        	stop_hour = newVal;
		        }
			}
		});
		picker4.setOnValueChangedListener(new OnValueChangeListener() {
			@Override
			public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
				if(isStartTimeSetting){
		        	start_minute = newVal;
		        }else{
		        	stop_minute = newVal;
		        }
			}
		});
		cancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				mSettingDialog.dismiss();
			}
		});
		ok.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				mSettingDialog.dismiss();
				showTimeChooseDialog();
			}
		});
		
		// Years span 20 either side of start_year without wrapping, even when the stop end is
		// edited; months 1-12 don't wrap, while hours and minutes do.
		picker0.setTextColor(getResources().getColor(R.color.white), getResources().getColor(R.color.theme_color));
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
		
		// Opens on the date tab, with the day range and values taken from whichever end
		// isStartTimeSetting selects.
		if(isStartTimeSetting){
			// 获取本月一共几天
	        Calendar c = Calendar.getInstance();
	        c.set(start_year, start_month-1, 1);  
	        c.roll(Calendar.DATE, -1);  
	        int maxDate = c.get(Calendar.DATE);
	        
			picker2.setTextColor(getResources().getColor(R.color.white), getResources().getColor(R.color.theme_color));
	        picker2.setMaxValue(maxDate);
	        picker2.setMinValue(1);
	        picker2.setWrapSelectorWheel(true);
	        
			startTV.setBackgroundResource(R.color.theme_color);
			stopTV.setBackgroundResource(R.color.white);
			startTV.setTextColor(0xffffffff);
			stopTV.setTextColor(0xff000000);
			dateTV.setBackgroundResource(R.color.theme_color);
			timeTV.setBackgroundResource(R.color.gray);
			dateTV.setTextColor(0xffffffff);
			timeTV.setTextColor(0xff000000);
			picker3.setVisibility(View.GONE);
			picker4.setVisibility(View.GONE);
			
			picker0.setValue(start_year);
			picker1.setValue(start_month);
			picker2.setValue(start_day);
			picker3.setValue(start_hour);
			picker4.setValue(start_minute);
		}else{
			// 获取本月一共几天
	        Calendar c = Calendar.getInstance();
	        c.set(stop_year, stop_month-1, 1);  
	        c.roll(Calendar.DATE, -1);  
	        int maxDate = c.get(Calendar.DATE);
	        
			picker2.setTextColor(getResources().getColor(R.color.white), getResources().getColor(R.color.theme_color));
	        picker2.setMaxValue(maxDate);
	        picker2.setMinValue(1);
	        picker2.setWrapSelectorWheel(true);
	        
			startTV.setBackgroundResource(R.color.white);
			stopTV.setBackgroundResource(R.color.theme_color);
			startTV.setTextColor(0xff000000);
			stopTV.setTextColor(0xffffffff);
			dateTV.setBackgroundResource(R.color.theme_color);
			timeTV.setBackgroundResource(R.color.gray);
			dateTV.setTextColor(0xffffffff);
			timeTV.setTextColor(0xff000000);
			picker3.setVisibility(View.GONE);
			picker4.setVisibility(View.GONE);
			
			picker0.setValue(stop_year);
			picker1.setValue(stop_month);
			picker2.setValue(stop_day);
			picker3.setValue(stop_hour);
			picker4.setValue(stop_minute);
		}
		mSettingDialog = Utils.getDialog(this, contentView);
	}
	
	/**
	 * Both calendars come from one reading of the clock, so the stop time is exactly now. The
	 * start is moved back by value units of type; DAY_OF_YEAR -7 gives seven days earlier, and add
	 * handles crossing a year.
	 */
	private void setTimeAndSearch(int type, int value){
		long time = System.currentTimeMillis();
		Calendar calStart = Calendar.getInstance();        
        calStart.setTimeInMillis(time);  
        Calendar calStop = Calendar.getInstance();
        calStop.setTimeInMillis(time);  
        calStart.add(type, value);
		searchEventList(calStart.getTimeInMillis(), calStop.getTimeInMillis());
	}
	/**
	 * Calendar.getInstance starts from the current time and only year through minute are set, so
	 * both ends keep the current second and millisecond.
	 */
	void customSearch(){
		Calendar calStart = Calendar.getInstance();        
	    calStart.set(Calendar.YEAR, start_year);  
	    calStart.set(Calendar.MONTH, start_month-1);
	    calStart.set(Calendar.DAY_OF_MONTH, start_day);
	    calStart.set(Calendar.HOUR_OF_DAY, start_hour);
	    calStart.set(Calendar.MINUTE, start_minute);
	    Calendar calStop = Calendar.getInstance();
	    calStop.set(Calendar.YEAR, stop_year);  
	    calStop.set(Calendar.MONTH, stop_month-1);
	    calStop.set(Calendar.DAY_OF_MONTH, stop_day);
	    calStop.set(Calendar.HOUR_OF_DAY, stop_hour);
	    calStop.set(Calendar.MINUTE, stop_minute);
		searchEventList(calStart.getTimeInMillis(), calStop.getTimeInMillis());
	}
	
	/**
	 * Wires the three delete options to the activity's onClick, which dismisses mSettingDialog, so
	 * the dialog must be stored here.
	 */
	void showDeleteMenu(){
		View contentView = LayoutInflater.from(this).inflate(R.layout.dialog_alarm_del, null);
		
		TextView del_motion = (TextView)contentView.findViewById(R.id.id_del0);
		TextView del_audio = (TextView)contentView.findViewById(R.id.id_del1);
		TextView del_all = (TextView)contentView.findViewById(R.id.id_del2);
		del_motion.setOnClickListener(this);
		del_audio.setOnClickListener(this);
		del_all.setOnClickListener(this);
		mSettingDialog = Utils.getDialog(this, contentView);
	}
}
