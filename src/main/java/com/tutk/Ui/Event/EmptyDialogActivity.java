/*
 * Pops a translucent dialog over the lock screen that lists event notifications, each with its
 * source device and time, and opens live view for the device the user taps. onCreate builds and
 * shows the dialog, then adds the event from its launching intent. onNewIntent appends each later
 * intent's event to the same eventList, so events pile up while the activity lives. EventAdapter
 * reads eventList in reverse, which puts the newest event on top. The close icon, an item tap and
 * a cancel each dismiss the dialog and finish, and onDestroy dismisses it if it is still showing
 * and clears the list.
 */
package com.tutk.Ui.Event;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.tordetix.R;
import com.tutk.Ui.LiveViewActivity;
import com.tutk.Ui.MainActivity;
import com.tutk.Ui.Toolkit.Utils;

import java.sql.Date;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

public class EmptyDialogActivity extends Activity {
	private Dialog dialog;
	private ListView listView;
	private EventAdapter adapter;
	private List<Event> eventList=new ArrayList<Event>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// These two flags let the dialog appear over the lock screen and wake the display.
		this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
		
		Utils.log("empty oncreate");
		dialog=new Dialog(EmptyDialogActivity.this, R.style.Translucent_NoTitle);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		View dialogView=LayoutInflater.from(EmptyDialogActivity.this).inflate(R.layout.dialog_listview, null);
		dialogView.setBackgroundColor(0x00000000);
		// The dialog is four fifths of the display width and half its height; on a 1080x1920
		// screen that is 864x960 pixels.
		ViewGroup.LayoutParams params=new ViewGroup.LayoutParams(
				Utils.getDidplayMatric(EmptyDialogActivity.this).widthPixels*4/5, 
				Utils.getDidplayMatric(EmptyDialogActivity.this).heightPixels/2);
		dialog.setContentView(dialogView, params);
		ImageView close=(ImageView)dialogView.findViewById(R.id.close);
		close.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				dialog.dismiss();
				finish();
			}
		});
		listView=(ListView)dialogView.findViewById(R.id.event_list);
		adapter=new EventAdapter();
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// arg2 is the row position, and getItem maps it to the reversed index, so the uid
				// belongs to the row that was tapped.
				String uid=((Event)adapter.getItem(arg2)).uid;
				Intent it=new Intent(EmptyDialogActivity.this, LiveViewActivity.class);
				it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				it.putExtra("dev_uid", uid);
				startActivity(it);
				dialog.dismiss();
				finish();
			}
		
		});
		
		dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {			
			@Override
			public void onCancel(DialogInterface arg0) {
				Utils.log("oncancel");
				arg0.dismiss();
				finish();
			}
		});
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {			
			@Override
			public void onDismiss(DialogInterface arg0) {
				Utils.log("ondismiss");
			}
		});
		dialog.show();

		String nick_name=getIntent().getStringExtra("nick_name");
		// -1 is the default when the extra is missing, and time defaults to 0, which the adapter
		// would show as the epoch.
		int event_type=getIntent().getIntExtra("event_type", -1);
		String uid=getIntent().getStringExtra("uid");
		long time=getIntent().getLongExtra("time", 0);
		if(event_type==-1)
			finish();
		Event entity=new Event(nick_name, uid, event_type, time);
		eventList.add(entity);
		adapter.notifyDataSetChanged();
	}

	@Override
	protected void onResume() {
		Utils.log("empty onresume");
		super.onResume();
	}
	@Override
	protected void onNewIntent(Intent intent) {
		Utils.log("empty onNewintent");
		super.onNewIntent(intent);
		String nick_name=intent.getStringExtra("nick_name");
		int event_type=intent.getIntExtra("event_type", -1);
		String uid=intent.getStringExtra("uid");
		long time=intent.getLongExtra("time", 0);
		
		if(event_type==-1)
			finish();
		Event entity=new Event(nick_name, uid, event_type, time);
		eventList.add(entity);
		adapter.notifyDataSetChanged();
	}
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		if(dialog!=null)
			dialog.dismiss();
		finish();
	}
	@Override
	protected void onDestroy() {
		// Dismissing here keeps the dialog window from outliving the activity; nulling it makes
		// onBackPressed's null check skip it.
		Utils.log("onDestroy");
		if(dialog!=null&&dialog.isShowing())
			dialog.dismiss();
		dialog=null;
		eventList.clear();
		super.onDestroy();
	}

	/**
	 * One notification: the source nick_name, the device uid, the type code handed to
	 * MainActivity.getEventType, and time in epoch milliseconds.
	 */
	private class Event{
		String nick_name;
		String uid;
		int type;
		long time;
		public Event(String nick_name, String uid, int type, long time) {
			this.nick_name = nick_name;
			this.uid = uid;
			this.type = type;
			this.time = time;
		}
	}
	
	public class EventAdapter extends BaseAdapter{
		
		@Override
		public int getCount() {
			return eventList.size();
		}

		// newest event first
		@Override
		public Object getItem(int arg0) {
			// With three events, position 0 maps to index 2, the most recently added one.
			return eventList.get((eventList.size()-1)-arg0);
		}

		@Override
		public long getItemId(int arg0) {
			// Every row reports id 0; the click handler goes by position, never by id.
			return 0;
		}

		@Override
		public View getView(int position, View view, ViewGroup parent) {
			ViewHolder holder;
			// Recycled rows carry their TextViews in the tag, so findViewById runs only when a row
			// is first inflated.
			if(view==null){
				view=LayoutInflater.from(EmptyDialogActivity.this).inflate(R.layout.item_notification, null);
				holder=new ViewHolder();
				holder.time=(TextView)view.findViewById(R.id.time);
				holder.event=(TextView)view.findViewById(R.id.event);
				holder.name=(TextView)view.findViewById(R.id.name);
				view.setTag(holder);
			}else
				holder=(ViewHolder)view.getTag();
			
			Event event=(Event)getItem(position);

			// java.sql.Date extends java.util.Date, so SimpleDateFormat prints the full date and
			// time in the device's default time zone.
			Date d=new Date(event.time);
			DateFormat df=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			
			holder.time.setText(df.format(d));
			holder.event.setText(MainActivity.getEventType(EmptyDialogActivity.this, event.type, false));
			holder.name.setText(getString(R.string.source)+event.nick_name);
			
			return view;
		}
		
		class ViewHolder{
			TextView time;
			TextView event;
			TextView name;
		}
		
	}
}
