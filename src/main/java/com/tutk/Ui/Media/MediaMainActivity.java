/*
 * Shows one device's saved snapshots and recorded videos as two swipeable pages, each a list of
 * date groups. setupView builds the pages and reads the uid from the intent, and onCreate then
 * finds the matching device. Each onResume rescans the Snapshot and Snapvideo folders for that uid
 * into imageList and videoList, sorted newest first, and tells both adapters to refresh. MyAdapter
 * recomputes the group start indexes on every getCount, and getView and getEndIndex read them
 * back. Tapping a group opens MediaGroupActivity; leaving may reopen the live view for the device.
 */
package com.tutk.Ui.Media;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.tordetix.R;
import com.tutk.P2PCam264.DeviceInfo;
import com.tutk.System.AoNiApplication;
import com.tutk.Ui.Control.RoundImageView;
import com.tutk.Ui.LiveViewActivity;
import com.tutk.Ui.Loader.MyPhotoVideoThumbLoader;
import com.tutk.Ui.MyActivity;
import com.tutk.Ui.Toolkit.Utils;

import java.io.File;
import java.io.FileFilter;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;

public class MediaMainActivity extends MyActivity implements
		OnClickListener, OnPageChangeListener, OnItemClickListener {

	/**
	 * Grouping modes stored in MyAdapter.groupby and mapped to date patterns in getCoverName.
	 */
	final int GROUP_BY_DAY = 0;
	final int GROUP_BY_MONTH = 1;
	final int GROUP_BY_YEAR = 2;
	private MyPhotoVideoThumbLoader myLoader;
	private ImageView mGroup;
	String uid;
	private ViewPager pager;
	private TextView tab_photo, tab_video;
	private boolean return_to_live;
	private DeviceInfo mDevice;
	/**
	 * The two pager pages: index 0 holds the photo list and index 1 the video list, matching the
	 * tab handling in onClick and onPageSelected.
	 */
	ArrayList<View> views = new ArrayList<View>();
	private MyAdapter photoAdapter, videoAdapter;
	/**
	 * Shared by the folder scanners and both adapters. The adapters index these lists directly, so
	 * they must stay sorted newest first between a scan and the next getCount.
	 */
	private ArrayList<FileInfo> imageList = new ArrayList<FileInfo>();
	private ArrayList<FileInfo> videoList = new ArrayList<FileInfo>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		myLoader = new MyPhotoVideoThumbLoader();
		// This call must come before the device search because setupView is what assigns uid from
		// the intent extras.
		setupView();
		
		// If no device has this UID, mDevice stays null and quit skips reopening the live view.
		for (DeviceInfo dev : AoNiApplication.getInstance().getMyDeviceList()) {
			if (uid.equals(dev.UID)) {
				mDevice = dev;
				break;
			}
		}
	}

	@Override
	protected void onResume() {
		// Rescanning on every resume picks up files added or deleted while away;
		// notifyDataSetChanged makes each list call getCount, which regroups the new data.
		getPhotoList();
		getVideoList();
		photoAdapter.notifyDataSetChanged();
		videoAdapter.notifyDataSetChanged();
		super.onResume();
	}

	private void setupView() {
		// The framework requires requestWindowFeature to run before setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);// Remove the title
														// frame
		setContentView(R.layout.activity_media_main);
		mGroup = (ImageView) findViewById(R.id.id_edit);
		mGroup.setOnClickListener(this);
		tab_photo = (TextView) findViewById(R.id.tab_photo);
		tab_video = (TextView) findViewById(R.id.tab_video);
		tab_photo.setOnClickListener(this);
		tab_video.setOnClickListener(this);
		ImageView mExit = (ImageView) findViewById(R.id.lefticon);
		mExit.setOnClickListener(this);

		pager = (ViewPager) findViewById(R.id.pager);
		LayoutInflater mLi = LayoutInflater.from(this);
		// Both pages inflate the same layout, so each gets its own ListView with the id listview.
		View view1 = mLi.inflate(R.layout.page_photo, null);
		View view2 = mLi.inflate(R.layout.page_photo, null);
		view1.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT,
				LayoutParams.FILL_PARENT));
		view2.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT,
				LayoutParams.FILL_PARENT));
		views.add(view1);
		views.add(view2);
		pager.setAdapter(new MyPagerAdapter());
		pager.setOnPageChangeListener(this);

		ListView photoListView = (ListView) view1.findViewById(R.id.listview);
		ListView videoListView = (ListView) view2.findViewById(R.id.listview);
		// Initial the Data
		Bundle bundle = getIntent().getExtras();
		// uid chooses both the folders scanned in getPhotoList and getVideoList and the device
		// looked up in onCreate.
		uid = bundle.getString("uid");
		return_to_live = bundle.getBoolean("return_live_view");
		Utils.log("return to live is " + return_to_live);
		// Setup photo adapter
		photoAdapter = new MyAdapter(1);
		photoListView.setAdapter(photoAdapter);

		// Setup video adapter
		videoAdapter = new MyAdapter(2);
		videoListView.setAdapter(videoAdapter);

		photoListView.setOnItemClickListener(this);
		videoListView.setOnItemClickListener(this);

		// Runs the tab_photo branch of onClick so the photo tab starts highlighted and page 0 is
		// shown.
		tab_photo.callOnClick();
	}

	@Override
	public void onClick(View view) {
		int viewId = view.getId();
		if (viewId == R.id.lefticon) {
				quit();
		} else if (viewId == R.id.id_edit) {
			showGroupByDialog();
		} else if (viewId == R.id.tab_photo) {
			// The selected tab gets the theme background with white text, and the other tab gets a
			// transparent background with theme-coloured text. onPageSelected repeats this so
			// swiping and tapping leave the same look.
			tab_photo.setBackgroundColor(getResources().getColor(
					R.color.theme_color));
			tab_video.setBackgroundColor(getResources().getColor(
					android.R.color.transparent));
			tab_photo.setTextColor(Color.WHITE);
			tab_video.setTextColor(getResources()
					.getColor(R.color.theme_color));
			pager.setCurrentItem(0);

		} else if (viewId == R.id.tab_video) {
			tab_photo.setBackgroundColor(getResources().getColor(
					android.R.color.transparent));
			tab_video.setBackgroundColor(getResources().getColor(
					R.color.theme_color));
			tab_photo.setTextColor(getResources().getColor(R.color.theme_color));
			tab_video.setTextColor(Color.WHITE);
			pager.setCurrentItem(1);
		}
	}

	Dialog mSettingDialog;

	/**
	 * Each option dismisses the dialog and applies one mode to both adapters, so both pages always
	 * group the same way. The listeners read mSettingDialog only when clicked, by which time the
	 * last line has assigned it.
	 */
	void showGroupByDialog() {
		LayoutInflater mInflater = LayoutInflater.from(this);
		View dialogView = mInflater.inflate(R.layout.dialog_groupby, null);

		TextView byDay = (TextView) dialogView.findViewById(R.id.day);
		TextView byMonth = (TextView) dialogView.findViewById(R.id.month);
		TextView byYear = (TextView) dialogView.findViewById(R.id.year);

		byDay.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				mSettingDialog.dismiss();
				photoAdapter.setGroupBy(GROUP_BY_DAY);
				videoAdapter.setGroupBy(GROUP_BY_DAY);
			}
		});

		byMonth.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				mSettingDialog.dismiss();
				photoAdapter.setGroupBy(GROUP_BY_MONTH);
				videoAdapter.setGroupBy(GROUP_BY_MONTH);
			}
		});

		byYear.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				mSettingDialog.dismiss();
				photoAdapter.setGroupBy(GROUP_BY_YEAR);
				videoAdapter.setGroupBy(GROUP_BY_YEAR);
			}
		});

		mSettingDialog = Utils.getDialog(this, dialogView);
	}

	@Override
	public void onPageScrollStateChanged(int arg0) {

	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {

	}

	@Override
	public void onPageSelected(int arg0) {
		// Syncs tab styling after a swipe; for page 0 setCurrentItem(0) targets the page already
		// shown.
		switch (arg0) {
		case 0:
			tab_photo.setBackgroundColor(getResources().getColor(
					R.color.theme_color));
			tab_video.setBackgroundColor(getResources().getColor(
					android.R.color.transparent));
			tab_photo.setTextColor(Color.WHITE);
			tab_video.setTextColor(getResources()
					.getColor(R.color.theme_color));
			pager.setCurrentItem(0);
			break;
		case 1:
			tab_photo.setBackgroundColor(getResources().getColor(
					android.R.color.transparent));
			tab_video.setBackgroundColor(getResources().getColor(
					R.color.theme_color));
			tab_photo.setTextColor(getResources().getColor(R.color.theme_color));
			tab_video.setTextColor(Color.WHITE);
			break;

		}
	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
		// The group is identified by its displayed cover name, the formatted date string, which
		// MediaGroupActivity receives with the type and uid.
		TextView nameText = (TextView) arg1.findViewById(R.id.cover_name);
		Intent intent = new Intent();
		intent.setClass(this, MediaGroupActivity.class);
		intent.putExtra("name", nameText.getText().toString());
		intent.putExtra("type", ((MyAdapter) arg0.getAdapter()).type);
		intent.putExtra("uid", uid);
		startActivity(intent);
	}

	public class MyPagerAdapter extends PagerAdapter {

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			// The page objects are the views themselves, so identity comparison is enough.
			return arg0 == arg1;
		}

		@Override
		public int getCount() {
			return views.size();
		}

		@Override
		public void destroyItem(View container, int position, Object object) {
			((ViewPager) container).removeView(views.get(position));
		}

		@Override
		public int getItemPosition(Object object) {
			// POSITION_NONE makes the pager treat every page as changed whenever this adapter is
			// notified, so pages are rebuilt.
			return POSITION_NONE;
		}

		@Override
		public Object instantiateItem(View container, int position) {
			((ViewPager) container).addView(views.get(position));
			views.get(position).invalidate();
			// destroyItem only detaches the view and keeps it in views, so the same instance is
			// re-added here.
			return views.get(position);
		}

	}

	public class MyAdapter extends BaseAdapter {
		int type;
		/**
		 * Index into the sorted file list where each group begins; rebuilt by getCount.
		 */
		ArrayList<Integer> groupList = new ArrayList<Integer>();
		int groupby = GROUP_BY_DAY;

		public MyAdapter(int type) {
			this.type = type;
		}

		public void setGroupBy(int groupby) {
			this.groupby = groupby;
			notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			// Rebuilt on every call, so getItem, getStartIndex and getEndIndex reflect the latest
			// list and groupby. Example, newest first: two files from one day, one earlier that
			// month, one from the previous year. By day gives [0,2,3]; by month or year gives
			// [0,3].
			groupList.clear();
			Utils.log("image size:" + imageList.size());
			Utils.log("video size:" + videoList.size());
			// Calendar never yields year 0, so the first file always opens a group when the list
			// is non-empty. Because the list is sorted, equal dates are adjacent and comparing
			// with the previous file is enough.
			long lastYear = 0, lastMonth = 0, lastDay = 0;
			Calendar c = Calendar.getInstance();

			if (type == 1) {
				for (int i = 0; i < imageList.size(); i++) {
					c.setTimeInMillis(imageList.get(i).lastModified);
					int year = c.get(Calendar.YEAR);
					int month = c.get(Calendar.MONTH);
					int day = c.get(Calendar.DAY_OF_MONTH);

					if (groupby == GROUP_BY_YEAR) {
						if (lastYear != year)
							groupList.add(i);
					} else if (groupby == GROUP_BY_MONTH) {
						if (lastYear != year || lastMonth != month)
							groupList.add(i);
					} else if (groupby == GROUP_BY_DAY) {
						if (lastYear != year || lastMonth != month
								|| lastDay != day)
							groupList.add(i);
					}
					lastYear = year;
					lastMonth = month;
					lastDay = day;
				}
			} else if (type == 2) {
				for (int i = 0; i < videoList.size(); i++) {
					c.setTimeInMillis(videoList.get(i).lastModified);
					int year = c.get(Calendar.YEAR);
					int month = c.get(Calendar.MONTH);
					int day = c.get(Calendar.DAY_OF_MONTH);

					if (groupby == GROUP_BY_YEAR) {
						if (lastYear != year)
							groupList.add(i);
					} else if (groupby == GROUP_BY_MONTH) {
						if (lastYear != year || lastMonth != month)
							groupList.add(i);
					} else if (groupby == GROUP_BY_DAY) {
						if (lastYear != year || lastMonth != month
								|| lastDay != day)
							groupList.add(i);
					}

					lastYear = year;
					lastMonth = month;
					lastDay = day;
				}
			}
			return groupList.size();
		}

		@Override
		public Object getItem(int arg0) {
			if (type == 1) {
				// A group position maps to its first, newest file, which serves as the cover.
				return imageList.get(groupList.get(arg0));
			} else if (type == 2) {
				return videoList.get(groupList.get(arg0));
			} else {
				return null;
			}
		}

		public int getStartIndex(int position) {
			return groupList.get(position);
		}

		/**
		 * A group ends one before the next group starts, or at the last file for the final group.
		 * With [0,2,3] and four files, groups span 0..1, 2..2 and 3..3.
		 */
		public int getEndIndex(int position) {
			if (position + 1 == groupList.size()) {
				if (type == 1) {
					return imageList.size() - 1;
				} else if (type == 2) {
					return videoList.size() - 1;
				} else {
					return 0;
				}
			} else {
				return groupList.get(position + 1) - 1;
			}
		}

		@Override
		public long getItemId(int arg0) {
			return 0;
		}

		@Override
		public View getView(int position, View view, ViewGroup arg2) {
			ViewHolder holder;
			if (view == null) {
				view = LayoutInflater.from(MediaMainActivity.this).inflate(
						R.layout.item_media_cover, null);
				holder = new ViewHolder();
				holder.cover_name = (TextView) view
						.findViewById(R.id.cover_name);
				holder.cover_contain = (TextView) view
						.findViewById(R.id.cover_contain);
				holder.snap = (RoundImageView) view.findViewById(R.id.snap);

				DisplayMetrics dm = Utils.getDidplayMatric(MediaMainActivity.this);
				view.setLayoutParams(new AbsListView.LayoutParams(
						LayoutParams.MATCH_PARENT, dm.widthPixels / 3));
				view.setTag(holder);
			} else {
				holder = (ViewHolder) view.getTag();
			}
			Calendar c = Calendar.getInstance();
			c.setTimeInMillis(((FileInfo) getItem(position)).lastModified);
			// The title is the newest file's date in the current grouping pattern, so files in one
			// group format to the same string.
			holder.cover_name.setText(getCoverName(c.getTime()));
			// Count is end minus start plus one; group 0 in the example above shows "(2)".
			holder.cover_contain.setText("("
					+ String.valueOf(getEndIndex(position)
							- getStartIndex(position) + 1) + ")");
			Utils.log("type=" + type + ",path="
					+ ((FileInfo) getItem(position)).path);
			// The type tells the loader whether the path is a photo or a video.
			myLoader.loadBitmap(((FileInfo) getItem(position)).path,
					holder.snap, type);
			return view;
		}

		public class MyFileFilter implements FileFilter {

			@Override
			public boolean accept(File arg0) {
				boolean result = true;
				String tmp = arg0.getName().toLowerCase();
				String surfix = "";
				// The suffix follows this adapter's type: .jpg for photos, .mp4 for videos.
				if (type == 1) {
					surfix = ".jpg";
				} else if (type == 2) {
					surfix = ".mp4";
				}
				if (!tmp.endsWith(surfix)) {
					result = false;
				}
				return result;
			}

		}

		public String getCoverName(Date date) {
			// Any groupby outside the three modes falls back to year only.
			String dateformat = "yyyy";
			switch (groupby) {
			case GROUP_BY_DAY:
				dateformat = "yyyy-MM-dd";
				break;
			case GROUP_BY_MONTH:
				dateformat = "yyyy-MM";
				break;
			case GROUP_BY_YEAR:
				dateformat = "yyyy";
				break;
			default:
				break;
			}
			SimpleDateFormat dateFormat = new SimpleDateFormat(dateformat);
			// This string is both the row title and the name passed to MediaGroupActivity.
			String hehe = dateFormat.format(date);
			return hehe;
		}

	}

	public final class ViewHolder {
		TextView cover_name;
		TextView cover_contain;
		RoundImageView snap;
	}

	public static class FileInfo {
		public String name;
		public String path;
		public long lastModified;
	}

	public class MyPhotoFilter implements FileFilter {

		@Override
		public boolean accept(File arg0) {
			String tmp = arg0.getName().toLowerCase();
			String surfix = ".jpg";
			// The name is lower-cased first, so .JPG also matches.
			return tmp.endsWith(surfix);
		}

	}

	public class MyVideoFilter implements FileFilter {

		@Override
		public boolean accept(File arg0) {
			String tmp = arg0.getName().toLowerCase();
			String surfix = ".mp4";
			return tmp.endsWith(surfix);
		}

	}

	private void getPhotoList() {
		imageList.clear();
		// Photos live under the system path in Snapshot/<uid>.
		String imgePath = Utils.getSystemPath() + "/Snapshot/" + uid;
		File dir = new File(imgePath);
		File[] files = dir.listFiles(new MyPhotoFilter());

		// listFiles returns null when the folder is missing or unreadable; the list then stays
		// empty and no groups appear.
		if (null != files) {
			for (int i = 0; i < files.length; i++) {
				File file = files[i];
				FileInfo fileInfo = new FileInfo();
				fileInfo.name = file.getName();
				fileInfo.path = file.getPath();
				fileInfo.lastModified = file.lastModified();
				imageList.add(fileInfo);
			}
			// Grouping in MyAdapter.getCount depends on this newest-first order.
			Collections.sort(imageList, new FileComparator());
		}
	}
	
	private void getVideoList() {
		videoList.clear();
		// Videos live under the system path in Snapvideo/<uid>.
		String videoPath = Utils.getSystemPath() + "/Snapvideo/" + uid;
		File dir = new File(videoPath);
		File[] files = dir.listFiles(new MyVideoFilter());

		if (null != files) {
			for (int i = 0; i < files.length; i++) {
				File file = files[i];
				FileInfo fileInfo = new FileInfo();
				fileInfo.name = file.getName();
				fileInfo.path = file.getPath();
				fileInfo.lastModified = file.lastModified();
				videoList.add(fileInfo);
			}
			Collections.sort(videoList, new FileComparator());
		}
	}

	// Newest first
	public class FileComparator implements Comparator<FileInfo> {

		@Override
		public int compare(FileInfo lhs, FileInfo rhs) {
			// Explicit comparisons avoid the overflow that subtracting two longs into an int could
			// cause. An older lhs returns 1, so it sorts later.
			return (lhs.lastModified < rhs.lastModified) ? 1
					: ((lhs.lastModified > rhs.lastModified) ? -1 : 0);
		}

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		// Back runs the same exit path as the left icon, possibly opening the live view before
		// finishing.
		case KeyEvent.KEYCODE_BACK:
				quit();
			break;

		default:
			break;
		}
		return super.onKeyDown(keyCode, event);
	}

	private void quit() {
		// The live view is reopened only when the launcher asked for it through return_live_view
		// and the device was found.
		if (return_to_live && mDevice != null) {
			gotoLiveActivity(mDevice);
		}
		finish();
		Utils.overridePendingTransitionExit(this);
	}

	private void gotoLiveActivity(DeviceInfo dev) {
		Bundle extras = new Bundle();
		// The device's identity, status, view credentials and channel are handed to
		// LiveViewActivity as extras, started with request code 1.
		extras.putString("dev_uid", dev.UID);
		extras.putString("dev_uuid", dev.UUID);
		extras.putString("dev_nickname", dev.NickName);
		extras.putString("conn_status", dev.Status);
		extras.putString("view_acc", dev.View_Account);
		extras.putString("view_pwd", dev.View_Password);
		extras.putInt("camera_channel", dev.ChannelIndex);

		Intent intent = new Intent();
		intent.putExtras(extras);
		intent.setClass(this, LiveViewActivity.class);
		startActivityForResult(intent, 1);

		Utils.overridePendingTransitionEnter(this);
	}
}
