/*
 * Lists the stored motion-detection image records for one device and opens
 * EventImageDetailActivity for the row the user taps. onCreate reads the device uid from the
 * intent and loads its records from DatabaseManager into list. It then binds EventListAdapter,
 * whose rows show a fixed event label and each record's time converted by getStrTime. A row click
 * passes the uid, the record's file URL and its raw time, which the detail screen joins into image
 * URLs.
 */
package com.tutk.Ui.Event;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tordetix.R;
import com.tutk.P2PCam264.DatabaseManager;
import com.tutk.P2PCam264.ImageInfoBean;
import com.tutk.Ui.Toolkit.Utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class EventImageListActivity extends Activity implements
		View.OnClickListener {

	/**
	 * Set only by getMotionImageInfo and left null when the intent has no uid; getCount reads its
	 * size.
	 */
	private List<ImageInfoBean> list;
	private ListView eventListView = null;
	private ImageView mExit, iv_del;
	private String uid;
	private EventListAdapter adapter;
	private DatabaseManager dbHelper;

	private SimpleDateFormat sf = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.event_image_view);
		dbHelper = new DatabaseManager(this);
		uid = getIntent().getStringExtra("dev_uid");
		mExit = (ImageView) findViewById(R.id.lefticon);
		mExit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				quit();
			}
		});
		eventListView = (ListView) findViewById(R.id.motion_listEventList);
		// The list must be loaded before the adapter is set, because the ListView asks getCount as
		// soon as it gets an adapter.
		getMotionImageInfo();
		adapter = new EventListAdapter(this);
		eventListView.setAdapter(adapter);
		adapter.notifyDataSetChanged();
	}
	private void getMotionImageInfo() {
		if (uid != null)
			list = dbHelper.getImageUrl(uid);
	}
	
	/**
	 * Parses text in the date-only pattern into epoch milliseconds; if parsing fails it returns
	 * the current time, since date starts as now.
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
	/**
	 * timeStamp must be decimal epoch milliseconds; Long.valueOf throws on other text.
	 */
	public static String getStrTime(String timeStamp) { 
		  // For input "0" the result is the epoch, formatted in the device's time zone with the
		  // date-and-time pattern.
		  String timeString = null; 
		  SimpleDateFormat sdf = new SimpleDateFormat("yyyy年MM月dd日 HH:mm:ss");   
		  long l = Long.valueOf(timeStamp); 
		  timeString = sdf.format(new Date(l));
		 return timeString; 
	  }
	@Override
	public void onClick(View arg0) {
	}
	private class ViewHolder {
		public ImageView icon;
		public TextView time;
		public TextView event;
		public RelativeLayout item;
		
	}
	public class EventListAdapter extends BaseAdapter {
		private LayoutInflater mInflater;
		public EventListAdapter(Context context) {
			mInflater = LayoutInflater.from(context);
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
		@Override
		public boolean isEnabled(int position) {
			// With an empty list no row is enabled; otherwise the BaseAdapter default applies.
			if (list.size() == 0) {
				return false;
			}
			return super.isEnabled(position);
		}

		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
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
			
			holder.event.setText("移动侦测");
			holder.time.setText(getStrTime(list.get(position).getTime()));
			// The listener is reset on each bind, so a recycled row's click uses the position that
			// was just bound.
			holder.item.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					Intent intent=new Intent(EventImageListActivity.this,EventImageDetailActivity.class);
					intent.putExtra("uid", uid);
					intent.putExtra("img_url", list.get(position).getFile_url());
					// The raw time string is passed, not the formatted one, because the detail
					// screen uses it as a URL path segment.
					intent.putExtra("time", list.get(position).getTime());
					startActivity(intent);
				}
			});
			return convertView;
		}
	}
	private void quit() {
		finish();
		Utils.overridePendingTransitionExit(this);
	}
}
