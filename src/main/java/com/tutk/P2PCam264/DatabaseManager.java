package com.tutk.P2PCam264;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.util.ArrayList;
import java.util.List;

/**
 * The camera database: the cameras of each account (view_acc is the owner tag that
 * AoNiApplication.getCurrentAcc gives) and the alarm pictures announced by push messages.
 */
public class DatabaseManager {
	public static final String TABLE_DEVICE = "device";
	public static final String TABLE_EVENT_IMG = "event_img";
	private static final String DB_FILE = "IOTCamViewer.db";
	private static final int DB_VERSION = 1;

	private DatabaseHelper mDbHelper;

	public DatabaseManager(Context context) {
		mDbHelper = new DatabaseHelper(context);
	}

	public long addDevice(String dev_nickname, String dev_uid, String dev_name, String dev_pwd, String view_acc, String view_pwd, int event_notification, int camera_channel) {
		SQLiteDatabase db = mDbHelper.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put("dev_nickname", dev_nickname);
		values.put("dev_uid", dev_uid);
		values.put("dev_name", dev_name);
		values.put("dev_pwd", dev_pwd);
		values.put("view_acc", view_acc);
		values.put("view_pwd", view_pwd);
		values.put("event_notification", event_notification);
		values.put("camera_channel", camera_channel);
		return db.insertOrThrow(TABLE_DEVICE, null, values);
	}

	/**
	 * The cameras of one account, oldest first, with the columns _id, dev_nickname, dev_uid,
	 * view_acc, view_pwd, event_notification and camera_channel. The caller closes the cursor.
	 */
	public Cursor getDevices(String view_acc) {
		return mDbHelper.getReadableDatabase().query(TABLE_DEVICE, new String[] { "_id", "dev_nickname", "dev_uid", "view_acc", "view_pwd", "event_notification", "camera_channel" },
				"view_acc = ?", new String[] { view_acc }, null, null, "_id");
	}

	public void updateDevice(long db_id, String dev_nickname, String view_pwd) {
		SQLiteDatabase db = mDbHelper.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put("dev_nickname", dev_nickname);
		values.put("view_pwd", view_pwd);
		db.update(TABLE_DEVICE, values, "_id = ?", new String[] { String.valueOf(db_id) });
	}

	public void removeDevice(long db_id) {
		SQLiteDatabase db = mDbHelper.getWritableDatabase();
		db.delete(TABLE_DEVICE, "_id = ?", new String[] { String.valueOf(db_id) });
	}

	/**
	 * Returns null when the account has no camera with this UID.
	 */
	public String getDeviceNickNameByUID(String uid, String acc) {
		String name = null;
		Cursor cursor = mDbHelper.getReadableDatabase().query(TABLE_DEVICE, new String[] { "dev_nickname" },
				"dev_uid = ? AND view_acc = ?", new String[] { uid, acc }, null, null, null);
		if (cursor.moveToFirst())
			name = cursor.getString(0);
		cursor.close();
		return name;
	}

	public void addEventImgInfo(ImageInfoBean info) {
		SQLiteDatabase db = mDbHelper.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put("dev_uid", info.getUid());
		values.put("event_type", info.getEvent_type());
		values.put("file_url", info.getFile_url());
		values.put("time", info.getTime());
		db.insert(TABLE_EVENT_IMG, null, values);
	}

	/**
	 * The alarm pictures of one camera, newest first.
	 */
	public List<ImageInfoBean> getImageUrl(String uid) {
		List<ImageInfoBean> list = new ArrayList<ImageInfoBean>();
		Cursor cursor = mDbHelper.getReadableDatabase().query(TABLE_EVENT_IMG, new String[] { "dev_uid", "event_type", "file_url", "time" },
				"dev_uid = ?", new String[] { uid }, null, null, "_id DESC");
		while (cursor.moveToNext()) {
			ImageInfoBean info = new ImageInfoBean();
			info.setUid(cursor.getString(0));
			info.setEvent_type(cursor.getInt(1));
			info.setFile_url(cursor.getString(2));
			info.setTime(cursor.getString(3));
			list.add(info);
		}
		cursor.close();
		return list;
	}

	public static Bitmap getBitmapFromByteArray(byte[] byts) {
		return BitmapFactory.decodeByteArray(byts, 0, byts.length);
	}

	private static class DatabaseHelper extends SQLiteOpenHelper {

		DatabaseHelper(Context context) {
			super(context, DB_FILE, null, DB_VERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			db.execSQL("CREATE TABLE " + TABLE_DEVICE + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, dev_nickname TEXT, dev_uid TEXT, dev_name TEXT, dev_pwd TEXT, "
					+ "view_acc TEXT, view_pwd TEXT, event_notification INTEGER, camera_channel INTEGER)");
			db.execSQL("CREATE TABLE " + TABLE_EVENT_IMG + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, dev_uid TEXT, event_type INTEGER, file_url TEXT, time TEXT)");
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		}
	}
}
