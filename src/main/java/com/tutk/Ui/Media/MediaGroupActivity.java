/*
 * Shows a grid of snapshot photos or recorded videos for one device uid, limited to files whose
 * last-modified date begins with the group name passed in the intent. Each onResume rescans the
 * media directory into the static mediaList, sorted newest first, and the adapter draws straight
 * from that list. An edit mode, toggled by the edit icon, collects grid positions in
 * pickedItemList. Those positions can then be deleted after a confirmation dialog or shared
 * through a chooser. Picks are positions in mediaList as it stood when they were made, so deletion
 * uses them before the list is rebuilt.
 */
package com.tutk.Ui.Media;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tordetix.R;
import com.tutk.Ui.Control.RoundImageView;
import com.tutk.Ui.Loader.MyPhotoVideoThumbLoader;
import com.tutk.Ui.Media.MediaMainActivity.FileInfo;
import com.tutk.Ui.Photo.GalleryViewerActivity;
import com.tutk.Ui.Toolkit.Utils;

import java.io.File;
import java.io.FileFilter;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class MediaGroupActivity extends Activity implements OnClickListener,
		OnItemClickListener {

	/**
	 * Shared by every instance of this activity. getMediaList rebuilds it and MyAdapter reads it
	 * directly, so a position in the grid is an index into this list.
	 */
	public static ArrayList<FileInfo> mediaList = new ArrayList<FileInfo>();

	private ImageView mEdit;
	private RelativeLayout editbar;
	private CheckBox cb_all;
	private ImageView bt_del;
	private ImageView bt_share;

	/**
	 * The select-all click flips this flag rather than reading the checkbox, so the two must be
	 * reset together when edit mode ends.
	 */
	private boolean bAllChoosed = false;

	GridView mGridView;
	MyAdapter adapter;
	Dialog mSettingDialog;
	private MyPhotoVideoThumbLoader myLoader;

	private boolean isEditMode = false;

	String groupname, uid, directory;

	/**
	 * Holds boxed grid positions, so removing a value needs an Integer argument (see onItemClick).
	 */
	private List<Integer> pickedItemList = new ArrayList<Integer>();

	/**
	 * Set to 1 for .jpg files under Snapshot or 2 for .mp4 files under Snapvideo; -1 when the
	 * intent carries no type.
	 */
	int type;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_media_group);
		myLoader = new MyPhotoVideoThumbLoader();
		groupname = getIntent().getStringExtra("name");
		uid = getIntent().getStringExtra("uid");
		type = getIntent().getIntExtra("type", -1);
		if (type == 1) {
			directory = new StringBuilder().append(Utils.getSystemPath())
					.append("/Snapshot/").append(uid).toString();
		} else if (type == 2) {
			directory = new StringBuilder().append(Utils.getSystemPath())
					.append("/Snapvideo/").append(uid).toString();
		}
		TextView title = (TextView) findViewById(R.id.tv_title);
		title.setText(groupname);
		ImageView mExit = (ImageView) findViewById(R.id.lefticon);
		mExit.setOnClickListener(this);
		mEdit = (ImageView) findViewById(R.id.id_edit);
		mEdit.setOnClickListener(this);
		editbar = (RelativeLayout) findViewById(R.id.editbar);
		cb_all = (CheckBox) findViewById(R.id.all);
		cb_all.setOnClickListener(this);
		bt_del = (ImageView) findViewById(R.id.del);
		bt_del.setOnClickListener(this);
		bt_share = (ImageView) findViewById(R.id.share);
		bt_share.setOnClickListener(this);
		mGridView = (GridView) findViewById(R.id.gridview);
		mGridView.setOnItemClickListener(this);
		adapter = new MyAdapter();
		mGridView.setAdapter(adapter);
	}

	@Override
	protected void onResume() {
		// Rescans on every resume so the grid reflects files added or removed while this screen
		// was hidden.
		getMediaList();
		adapter.notifyDataSetChanged();
		super.onResume();
	}

	@Override
	public void onClick(View view) {
		int viewId = view.getId();
		if (viewId == R.id.lefticon) {
			onBackPressed();
		} else if (viewId == R.id.id_edit) {
			// Leaving edit mode drops all picks and the select-all state, so the next edit session
			// starts empty.
			isEditMode = !isEditMode;
			if (isEditMode) {
				editbar.setVisibility(View.VISIBLE);
				mEdit.setImageResource(R.drawable.cancel_normal);
			} else {
				editbar.setVisibility(View.GONE);
				mEdit.setImageResource(R.drawable.write);
				pickedItemList.clear();
				bAllChoosed = false;
				cb_all.setChecked(false);
			}
			adapter.notifyDataSetChanged();
		} else if (viewId == R.id.all) {
			// The first click picks every position from 0 to getCount()-1, for example [0,1,2,3,4]
			// for five items. The next click clears them all.
			if (!bAllChoosed) {
				pickedItemList.clear();
				for (int i = 0; i < adapter.getCount(); i++) {
					pickedItemList.add(i);
				}
				bAllChoosed = true;
			} else {
				pickedItemList.clear();
				bAllChoosed = false;
			}
			adapter.notifyDataSetChanged();
		} else if (viewId == R.id.del) {
			// Delete and share do nothing without picks. shareFiles relies on this, because it
			// reads uris.get(0).
			if (pickedItemList.size() == 0)
				return;
			showDeleteDialog();
		} else if (viewId == R.id.share) {
			if (pickedItemList.size() == 0)
				return;
			shareFiles();
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Toggles the tick on the tapped cell directly without a full refresh. getView later
		// redraws the same state from pickedItemList when the cell is rebound.
		if (isEditMode) {
			ImageView pick = (ImageView) view.findViewById(R.id.picker);
			if (pick != null) {
				if (pickedItemList.contains(position)) {
					pick.setVisibility(View.GONE);
					Utils.log("remove " + position);
					// The cast makes List.remove(Object) remove the value, not the element at
					// index position.
					pickedItemList.remove((Integer) position);
				} else {
					pick.setVisibility(View.VISIBLE);
					Utils.log("add " + position);
					pickedItemList.add(position);
				}
			}
		} else {
			if (type == 1) {
				Intent intent = new Intent(this, GalleryViewerActivity.class);
				intent.putExtra("dir", directory);
				intent.putExtra("start", position);
				startActivity(intent);
				Utils.overridePendingTransitionEnter(this);
			} else if (type == 2) {
				MyAdapter adapter = (MyAdapter) parent.getAdapter();
				FileInfo info = (FileInfo) adapter.getItem(position);
				Intent videoIntent = new Intent(android.content.Intent.ACTION_VIEW);
				Uri uri = Uri.parse("file://" + info.path);
				videoIntent.setDataAndType(uri, "video/mp4");
				startActivity(videoIntent);
			}
		}
	}

	/**
	 * Resolves each picked position through the current adapter list, so it must run before
	 * getMediaList rebuilds mediaList. The result of File.delete is not checked.
	 */
	void deleteFiles() {
		for (int i = 0; i < pickedItemList.size(); i++) {
			int index = pickedItemList.get(i);
			FileInfo info = (FileInfo) adapter.getItem(index);
			String path = info.path;
			Utils.log(path);
			File f = new File(path);
			f.delete();
		}
	}

	void shareFiles() {
		ArrayList<Uri> uris = new ArrayList<Uri>();
		for (int i = 0; i < pickedItemList.size(); i++) {
			int index = pickedItemList.get(i);
			FileInfo info = (FileInfo) adapter.getItem(index);
			String path = info.path;
			File file = new File(path);
			Uri u = Uri.fromFile(file);
			uris.add(u);
		}
		// A single pick is sent with ACTION_SEND and one EXTRA_STREAM Uri. Two or more use
		// ACTION_SEND_MULTIPLE with the whole Uri list.
		boolean multiple = uris.size() > 1;
		Intent intent = new Intent(multiple ? Intent.ACTION_SEND_MULTIPLE
				: Intent.ACTION_SEND);
		if (type == 1) {
			intent.setType("image/*");
		} else if (type == 2) {
			intent.setType("video/*");
		}

		if (multiple) {
			intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
		} else {
			intent.putExtra(Intent.EXTRA_STREAM, uris.get(0));
		}

		startActivity(Intent.createChooser(intent,
				getString(R.string.choose_share_app)));

	}

	/**
	 * Backed directly by the static mediaList. Every item reports id 0.
	 */
	public class MyAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return mediaList.size();
		}

		@Override
		public Object getItem(int position) {
			return mediaList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			if (convertView == null) {
				convertView = LayoutInflater.from(MediaGroupActivity.this)
						.inflate(R.layout.item_media_group, null);
				holder = new ViewHolder();

				holder.name = (TextView) convertView.findViewById(R.id.name);
				holder.snap = (RoundImageView) convertView
						.findViewById(R.id.snap);

				holder.picker = (ImageView) convertView
						.findViewById(R.id.picker);

				DisplayMetrics dm = Utils
						.getDidplayMatric(MediaGroupActivity.this);

				// Cells fill the column width (-1) and are a third of the screen width tall. On a
				// 1080-pixel-wide screen, for example, each cell is 360 pixels high.
				convertView.setLayoutParams(new AbsListView.LayoutParams(-1,
						dm.widthPixels / 3));
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			// Recycled cells keep the tick state of their previous position, so visibility is set
			// on every bind.
			if (isEditMode) {
				if (pickedItemList.contains(position)) {
					holder.picker.setVisibility(View.VISIBLE);
				} else {
					holder.picker.setVisibility(View.GONE);
				}
			} else {
				holder.picker.setVisibility(View.GONE);
			}
			FileInfo info = (FileInfo) getItem(position);

			Calendar c = Calendar.getInstance();
			c.setTimeInMillis(info.lastModified);
			SimpleDateFormat dateFormat = new SimpleDateFormat(
					"yyyy-MM-dd HH-mm-ss");
			String modified_date = dateFormat.format(c.getTime());
			holder.name.setText(modified_date);

			// Passes the file path, the target view and the media type to the loader, which fills
			// the thumbnail.
			myLoader.loadBitmap(info.path, holder.snap, type);

			return convertView;
		}

		public final class ViewHolder {
			TextView name;
			RoundImageView snap;
			ImageView picker;
		}
	}

	/**
	 * Clears the list before refilling it, so indices and order always match the latest scan.
	 */
	private void getMediaList() {
		File dir = new File(directory);
		File files[] = dir.listFiles(new MyFileFilter());
		// The directory may not exist yet
		if (files == null) {
			files = new File[0];
		}

		mediaList.clear();
		for (int i = 0; i < files.length; i++) {
			File file = files[i];
			MediaMainActivity.FileInfo fileInfo = new MediaMainActivity.FileInfo();
			fileInfo.name = file.getName();
			fileInfo.path = file.getPath();
			fileInfo.lastModified = file.lastModified();
			mediaList.add(fileInfo);
		}

		Collections.sort(mediaList, new FileComparator());
	}

	public class MyFileFilter implements FileFilter {

		@Override
		public boolean accept(File file) {
			// The name is lowercased so that upper-case extensions also match. If type is neither
			// 1 nor 2, the suffix stays empty and every file name passes.
			String tmp = file.getName().toLowerCase();
			String surfix = "";
			if (type == 1) {
				surfix = ".jpg";
			} else if (type == 2) {
				surfix = ".mp4";
			}

			if (tmp.endsWith(surfix)) {
				long time = file.lastModified();
				Calendar c = Calendar.getInstance();
				c.setTimeInMillis(time);
				SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
				String modified_date = dateFormat.format(c.getTime());
				// groupname is matched as a prefix of the file's yyyy-MM-dd modification date, so
				// a shorter group name gathers files from a wider span.
				if (modified_date.startsWith(groupname)) { // 取同一时间的照片和视频
					return true;
				}
			}
			return false;
		}
	}

	public class FileComparator implements
			Comparator<MediaMainActivity.FileInfo> {

		@Override
		public int compare(FileInfo file1, FileInfo file2) {
			// Newest first
			return Long.compare(file2.lastModified, file1.lastModified);
		}
	}

	/**
	 * Uses the tip text itself as the confirm button. Confirming dismisses the dialog, deletes the
	 * picked files, rescans and redraws the grid. The final callOnClick on the edit icon then
	 * leaves edit mode, which clears the picks only after they have been used. Cancel also leaves
	 * edit mode.
	 */
	public void showDeleteDialog() {
		View dialog = LayoutInflater.from(this).inflate(
				R.layout.dialog_delete_media, null);
		TextView tips = (TextView) dialog.findViewById(R.id.tip);
		TextView cancel = (TextView) dialog.findViewById(R.id.cancel);

		if (type == 1) {
			tips.setText(getString(R.string.delete_selected_photo) + "("
					+ pickedItemList.size() + ")");
		} else {
			tips.setText(getString(R.string.delete_selected_video) + "("
					+ pickedItemList.size() + ")");
		}

		tips.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				mSettingDialog.dismiss();
				deleteFiles();
				getMediaList();
				adapter.notifyDataSetChanged();
				mEdit.callOnClick();
			}
		});
		cancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				mSettingDialog.dismiss();
				mEdit.callOnClick();
			}
		});
		// The listeners above read mSettingDialog only when clicked, which happens after this
		// assignment.
		mSettingDialog = Utils.getDialog(this, dialog);
	}

	@Override
	public void onBackPressed() {
		// While editing, back only leaves edit mode instead of closing the screen.
		if (isEditMode) {
			mEdit.callOnClick();
		} else {
			super.onBackPressed();
		}
	}
}
