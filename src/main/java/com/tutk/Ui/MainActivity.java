/*
 * Keeps the application's shared camera and device lists in step with the current account's
 * database rows, and reflects each camera's connection callbacks in the list rows. CameraList and
 * DeviceList are paired by UUID rather than by position. connectCamera appends one MyCamera and
 * one DeviceInfo together, and disconnectAll and the delete dialog remove them together, so
 * getCamera and getDevice can always find one from the other. Session and channel callbacks go
 * through showState, which posts the status text and online flag to the UI thread and refreshes
 * the adapter. IOCtrl replies 817 and 801 complete the device-info query and the security code
 * change started from the settings dialog.
 */
package com.tutk.Ui;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.tordetix.R;
import com.tutk.Http.DeleteCameraThread;
import com.tutk.Http.EditCameraThread;
import com.tutk.IOTC.AVIOCtrldefs;
import com.tutk.IOTC.Camera;
import com.tutk.IOTC.IRegisterIOTCListener;
import com.tutk.IOTC.Packet;
import com.tutk.P2PCam264.DatabaseManager;
import com.tutk.P2PCam264.DeviceInfo;
import com.tutk.P2PCam264.MyCamera;
import com.tutk.P2PCam264.SearchResult;
import com.tutk.System.AoNiApplication;
import com.tutk.Ui.Device.AddDeviceActivity;
import com.tutk.Ui.Device.AddDeviceMainActivity;
import com.tutk.Ui.Device.NewAddDeviceActivity;
import com.tutk.Ui.Device.SearchLanDeviceThread;
import com.tutk.Ui.Device.Set.AboutDeviceActivity;
import com.tutk.Ui.Device.Set.NewWifiSettingActivity;
import com.tutk.Ui.Device.Set.SecurityCodeActivity;
import com.tutk.Ui.Device.Set.UserLogActivity;
import com.tutk.Ui.Device.Set.WiFiListActivity;
import com.tutk.Ui.Event.EventImageListActivity;
import com.tutk.Ui.Event.EventListActivity;
import com.tutk.Ui.Event.UnhandledAlarmPreferences;
import com.tutk.Ui.Login.AccountInfoActivity;
import com.tutk.Ui.Login.LoginActivity;
import com.tutk.Ui.Media.MediaMainActivity;
import com.tutk.Ui.Playback.PlaybackListActivity;
import com.tutk.Ui.Toolkit.Utils;

import java.util.ArrayList;
import java.util.List;

/**
 * The camera list of the current account (the camera database's rows for getCurrentAcc). Each
 * camera is connected on open and shows its state; a tap on an online camera opens live view, its
 * settings open events, playback, media, Wi-Fi, security code, user log, device info, rename and
 * delete. The menu adds cameras, searches the LAN, opens the account and logs out. Add screens
 * are started through this activity and hand their RESULT_OK bundle back on request 0.
 */
public class MainActivity extends MyActivity implements IRegisterIOTCListener {
	/**
	 * Used when the LAN search opens the add form; onActivityResult connects the camera from that
	 * form's RESULT_OK extras.
	 */
	private static final int REQUEST_CODE_ADD_CAMERA = 0;
	/**
	 * The result of the security code screen carries old and new passwords, which start the IOCtrl
	 * 800 request.
	 */
	private static final int REQUEST_CODE_SECURITY_CODE = 2;
	/**
	 * Receiving this action only redraws the list, so getView reads the unhandled-alarm badge
	 * counts again.
	 */
	public static final String ACTION_NEW_ALARM = "com.tutk.Ui.new_alarm";

	/**
	 * These are the application's own list objects, not copies, so other screens that look cameras
	 * up by UUID (such as PlaybackActivity) see what this screen connects.
	 */
	private List<MyCamera> CameraList = AoNiApplication.getInstance().getMyCameraList();
	private List<DeviceInfo> DeviceList = AoNiApplication.getInstance().getMyDeviceList();
	/**
	 * Cleared before each LAN search; handler message 6 turns it into a dialog.
	 */
	private List<SearchResult> mSearchResults = new ArrayList<SearchResult>();
	private DeviceListAdapter adapter;
	/** The camera whose settings were opened last, and its password while a change is pending. */
	private DeviceInfo mSelectedDevice;
	/**
	 * Set when the 800 request is sent and cleared once its 801 answer is handled, so a stray 801
	 * with no pending change is ignored.
	 */
	private String mNewPassword;

	@SuppressLint("HandlerLeak")
	public Handler UiHandrer = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Messages 4 and 5 are the outcome of the server-side delete, because showDelete hands
			// this handler to DeleteCameraThread; message 6 shows the LAN search results.
			switch (msg.what) {
			case 4:
				Utils.toast(MainActivity.this, R.string.tips_remove_camera_ok);
				break;
			case 5:
				Utils.toast(MainActivity.this, R.string.tips_remove_camera_failed);
				break;
			case 6:
				showSearchResults();
				break;
			}
			super.handleMessage(msg);
		}
	};

	private BroadcastReceiver alarmReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// The badge counts are not kept here, so a redraw is enough to pick up new alarms.
			adapter.notifyDataSetChanged();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_camera_main);
		// onDestroy clears this registration only if it still points to this instance, so a newer
		// MainActivity is not unset.
		AoNiApplication.getInstance().SetMainActivity(this);

		ListView list = (ListView) findViewById(R.id.camera_list);
		list.setEmptyView(findViewById(R.id.empty));
		adapter = new DeviceListAdapter();
		list.setAdapter(adapter);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The adapter serves DeviceList unfiltered, so the row position indexes it
				// directly.
				DeviceInfo dev = DeviceList.get(position);
				if (dev.Online) {
					gotoLiveView(dev);
				} else {
					// An offline camera is disconnected and started again instead of opening live
					// view; its new state reaches the row through showState.
					reconnect(getCamera(dev));
				}
			}
		});
		findViewById(R.id.menu).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showMenu();
			}
		});
		// Registered here and unregistered in onDestroy, so the two calls stay paired over the
		// activity's life.
		registerReceiver(alarmReceiver, new IntentFilter(ACTION_NEW_ALARM));
		// This must come after the adapter is set, because loadDevices refreshes it.
		loadDevices();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Status texts and alarm badges may have changed while another screen was on top.
		adapter.notifyDataSetChanged();
	}

	@Override
	protected void onDestroy() {
		unregisterReceiver(alarmReceiver);
		// Disconnects every camera and empties both shared lists, so no camera stays connected
		// once the list screen is gone.
		disconnectAll();
		if (AoNiApplication.getInstance().getMainActivity() == this)
			AoNiApplication.getInstance().SetMainActivity(null);
		super.onDestroy();
	}

	/**
	 * Connects the account's cameras from the camera database, in place of any left from an
	 * earlier list.
	 */
	private void loadDevices() {
		// Clearing first means a repeated load replaces the cameras instead of appending
		// duplicates.
		disconnectAll();
		DatabaseManager db = new DatabaseManager(this);
		Cursor cursor = db.getDevices(AoNiApplication.getInstance().getCurrentAcc());
		while (cursor.moveToNext()) {
			// Columns read: 0 database id, 1 nickname, 2 UID, 4 view password, 5 event
			// notification, 6 channel. Column 3 is not read, and the view account is always
			// "admin".
			addCamera(cursor.getLong(0), cursor.getString(1), cursor.getString(2), "admin", cursor.getString(4), cursor.getInt(5), cursor.getInt(6));
		}
		cursor.close();
		adapter.notifyDataSetChanged();
	}

	private void addCamera(long db_id, String nickname, String uid, String view_acc, String view_pwd, int event_notification, int channel) {
		connectCamera(this, this, db_id, nickname, uid, view_acc, view_pwd, event_notification, channel);
	}

	/**
	 * Keeps a camera of the database in the app's lists and connects it, the listener told from the
	 * start; live view does it too when an alarm opens it while this list is closed.
	 */
	static DeviceInfo connectCamera(Context context, IRegisterIOTCListener listener, long db_id, String nickname, String uid, String view_acc,
			String view_pwd, int event_notification, int channel) {
		MyCamera camera = new MyCamera(nickname, uid, view_acc, view_pwd);
		// The row starts with the "connecting" text until the first callback replaces it.
		DeviceInfo dev = new DeviceInfo(db_id, camera.getUUID(), nickname, uid, view_acc, view_pwd, context.getText(R.string.connstus_connecting).toString(),
				event_notification, channel, null);
		// Both entries are added before connect, so a callback that arrives during connect can
		// already find its device by UUID.
		AoNiApplication.getInstance().getMyCameraList().add(camera);
		AoNiApplication.getInstance().getMyDeviceList().add(dev);
		// The listener is registered before connect and start so that their first session and
		// channel results reach it.
		camera.registerIOTCListener(listener);
		camera.connect(uid);
		camera.start(channel, view_acc, view_pwd);
		return dev;
	}

	private void disconnectAll() {
		// Walks a copy so the loop does not depend on the shared list staying unchanged while
		// cameras disconnect.
		for (MyCamera camera : new ArrayList<MyCamera>(CameraList)) {
			camera.unregisterIOTCListener(this);
			camera.disconnect();
		}
		// Both lists are cleared together, which keeps the UUID pairing intact.
		CameraList.clear();
		DeviceList.clear();
	}

	private void reconnect(MyCamera camera) {
		// UID, channel and credentials come from the paired DeviceInfo, so a password already
		// changed through 801 is the one used.
		DeviceInfo dev = getDevice(camera);
		camera.disconnect();
		camera.connect(dev.UID);
		camera.start(dev.ChannelIndex, dev.View_Account, dev.View_Password);
	}

	private MyCamera getCamera(DeviceInfo dev) {
		for (MyCamera camera : CameraList) {
			// Matches on the UUID that MyCamera generates, not on the camera UID; returns null
			// when no camera matches.
			if (camera.getUUID().equals(dev.UUID))
				return camera;
		}
		return null;
	}

	private DeviceInfo getDevice(Camera camera) {
		for (DeviceInfo dev : DeviceList) {
			// Only MyCamera carries a UUID; any other Camera, or an unknown one, yields null, and
			// callers then do nothing.
			if (camera instanceof MyCamera && dev.UUID.equals(((MyCamera) camera).getUUID()))
				return dev;
		}
		return null;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only RESULT_OK results carry the extras read below; a cancelled screen changes nothing.
		if (resultCode != RESULT_OK)
			return;
		Bundle extras = data.getExtras();
		if (requestCode == REQUEST_CODE_ADD_CAMERA) {
			// Cameras added through this form always get event notification 3.
			addCamera(extras.getLong("db_id"), extras.getString("dev_nickname"), extras.getString("dev_uid"), extras.getString("view_acc"),
					extras.getString("view_pwd"), 3, extras.getInt("camera_channel"));
			adapter.notifyDataSetChanged();
		} else if (requestCode == REQUEST_CODE_SECURITY_CODE && mSelectedDevice != null) {
			// the camera answers 801; the new code is kept once it says yes
			mNewPassword = extras.getString("newpwd");
			// The request goes to the selected camera's channel with the old and new passwords as
			// bytes; the reply is handled in receiveIOCtrlData.
			getCamera(mSelectedDevice).sendIOCtrl(mSelectedDevice.ChannelIndex, 800,
					AVIOCtrldefs.SMsgAVIoctrlSetPasswdReq.parseContent(extras.getString("oldpwd").getBytes(), mNewPassword.getBytes()));
		}
	}

	private void gotoLiveView(DeviceInfo dev) {
		Bundle extras = new Bundle();
		// These keys and the live view's UUID lookup must match what LiveViewActivity reads.
		extras.putString("dev_uid", dev.UID);
		extras.putString("dev_uuid", dev.UUID);
		extras.putString("dev_nickname", dev.NickName);
		extras.putString("conn_status", dev.Status);
		extras.putString("view_acc", dev.View_Account);
		extras.putString("view_pwd", dev.View_Password);
		extras.putInt("camera_channel", dev.ChannelIndex);
		startScreen(LiveViewActivity.class, extras);
	}

	private void startScreen(Class<?> screen, Bundle extras) {
		Intent intent = new Intent(this, screen);
		intent.putExtras(extras);
		startActivity(intent);
		// Every screen opened through startScreen uses the same enter animation.
		Utils.overridePendingTransitionEnter(this);
	}

	private void showMenu() {
		new AlertDialog.Builder(this).setItems(R.array.camera_main_menu, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// The indices follow the order of R.array.camera_main_menu: 0 and 1 are the two
				// add flows, 2 is the LAN search, 3 is the account, and 4 is logout.
				switch (which) {
				case 0:
					startScreen(NewAddDeviceActivity.class, new Bundle());
					break;
				case 1:
					startScreen(AddDeviceMainActivity.class, new Bundle());
					break;
				case 2:
					mSearchResults.clear();
					// The current CameraList is passed to the search thread, and results land in
					// mSearchResults.
					new SearchLanDeviceThread(MainActivity.this, CameraList, mSearchResults).SafeStart();
					break;
				case 3:
					startScreen(AccountInfoActivity.class, new Bundle());
					break;
				case 4:
					logout();
					break;
				}
			}
		}).show();
	}

	/**
	 * The cameras found on the LAN; one not added yet opens the add form with its UID.
	 */
	private void showSearchResults() {
		if (mSearchResults.isEmpty()) {
			Utils.toast(this, R.string.tips_search_lan_no_result);
			return;
		}
		// Copying fixes the dialog's indices, so a later search that refills mSearchResults cannot
		// shift which entry a tap refers to.
		final List<SearchResult> results = new ArrayList<SearchResult>(mSearchResults);
		String[] items = new String[results.size()];
		for (int i = 0; i < items.length; i++) {
			// Each line reads "UID  IP", and a camera already added also gets the duplicate text
			// appended.
			items[i] = results.get(i).UID + "  " + results.get(i).IP + (results.get(i).Exist ? "  " + getText(R.string.tips_add_camera_duplicated) : "");
		}
		new AlertDialog.Builder(this).setItems(items, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if (results.get(which).Exist) {
					Utils.toast(MainActivity.this, R.string.tips_add_camera_duplicated);
					return;
				}
				Intent intent = new Intent(MainActivity.this, AddDeviceActivity.class);
				intent.putExtra("dev_uid", results.get(which).UID);
				// Started for a result, so a RESULT_OK reply on request 0 is connected by
				// onActivityResult.
				startActivityForResult(intent, REQUEST_CODE_ADD_CAMERA);
			}
		}).show();
	}

	private void logout() {
		// Drops the session cookies and disconnects every camera before showing the login screen,
		// then closes this list.
		AoNiApplication.getInstance().getSessionCookieStore().clear();
		disconnectAll();
		startActivity(new Intent(this, LoginActivity.class));
		finish();
	}

	/**
	 * The settings of one camera: each item opens its screen with the extras that screen reads.
	 */
	private void showSettings(final DeviceInfo dev) {
		// Remembered when the dialog opens, so a security code result returning later applies to
		// this camera.
		mSelectedDevice = dev;
		new AlertDialog.Builder(this).setTitle(dev.NickName).setItems(R.array.camera_settings, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				Bundle extras = new Bundle();
				// Every item gets the UUID and UID; items 2, 3, 4 and 5 add the extra keys their
				// screens read.
				extras.putString("dev_uuid", dev.UUID);
				extras.putString("dev_uid", dev.UID);
				switch (which) {
				case 0:
					startScreen(EventListActivity.class, extras);
					break;
				case 1:
					startScreen(EventImageListActivity.class, extras);
					break;
				case 2:
					extras.putString("dev_nickname", dev.NickName);
					extras.putInt("camera_channel", dev.ChannelIndex);
					extras.putString("view_acc", dev.View_Account);
					extras.putString("view_pwd", dev.View_Password);
					startScreen(PlaybackListActivity.class, extras);
					break;
				case 3:
					extras.putString("uid", dev.UID);
					startScreen(MediaMainActivity.class, extras);
					break;
				case 4:
					// The two Wi-Fi screens get different modes: 0 for the setting screen and -1
					// for the list.
					extras.putInt("wifi_mode", 0);
					startScreen(NewWifiSettingActivity.class, extras);
					break;
				case 5:
					extras.putInt("wifi_mode", -1);
					startScreen(WiFiListActivity.class, extras);
					break;
				case 6:
					Intent intent = new Intent(MainActivity.this, SecurityCodeActivity.class);
					// This screen gets only the current password as "OldPwd"; it returns "oldpwd"
					// and "newpwd" on RESULT_OK.
					intent.putExtra("OldPwd", dev.View_Password);
					startActivityForResult(intent, REQUEST_CODE_SECURITY_CODE);
					break;
				case 7:
					startScreen(UserLogActivity.class, extras);
					break;
				case 8:
					// AboutDeviceActivity opens on the camera's answer (817)
					getCamera(dev).sendIOCtrl(dev.ChannelIndex, 816, AVIOCtrldefs.SMsgAVIoctrlDeviceInfoReq.parseContent());
					break;
				case 9:
					showRename(dev);
					break;
				case 10:
					showDelete(dev);
					break;
				}
			}
		}).show();
	}

	private void showRename(final DeviceInfo dev) {
		final EditText name = new EditText(this);
		name.setText(dev.NickName);
		new AlertDialog.Builder(this).setTitle(R.string.txt_rename).setView(name)
				.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						String nickname = name.getText().toString().trim();
						// An empty name, or one with special symbols, is rejected and nothing is
						// changed.
						if (nickname.length() == 0 || Utils.checkContainSpecialSymbols(nickname)) {
							Utils.toast(MainActivity.this, R.string.tips_camera_name_special_symbols);
							return;
						}
						// The new name is applied to the DeviceInfo and the camera first, and then
						// saveDevice persists it.
						dev.NickName = nickname;
						getCamera(dev).setName(nickname);
						saveDevice(dev);
					}
				}).setNegativeButton(android.R.string.cancel, null).show();
	}

	private void saveDevice(DeviceInfo dev) {
		// The database row is updated by DBID with both the nickname and the password, so renames
		// and password changes share this path.
		new DatabaseManager(this).updateDevice(dev.DBID, dev.NickName, dev.View_Password);
		// In local mode only the database is changed; otherwise EditCameraThread also sends the
		// change to the server.
		if (!AoNiApplication.getInstance().getIsLocalMode())
			new EditCameraThread(dev.UID, dev.NickName, dev.View_Password).SafeStart();
		adapter.notifyDataSetChanged();
	}

	private void showDelete(final DeviceInfo dev) {
		new AlertDialog.Builder(this).setMessage(getString(R.string.tips_remove_camera_confirm, dev.NickName))
				.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						MyCamera camera = getCamera(dev);
						// Unregistering before disconnect keeps this screen from getting further
						// callbacks from the removed camera.
						camera.unregisterIOTCListener(MainActivity.this);
						camera.disconnect();
						CameraList.remove(camera);
						DeviceList.remove(dev);
						// The local row is removed at once; the server deletion reports later
						// through handler messages 4 or 5.
						new DatabaseManager(MainActivity.this).removeDevice(dev.DBID);
						if (!AoNiApplication.getInstance().getIsLocalMode())
							new DeleteCameraThread(dev.UID, UiHandrer).SafeStart();
						adapter.notifyDataSetChanged();
					}
				}).setNegativeButton(android.R.string.cancel, null).show();
	}

	public static void showAlert(Context context, CharSequence title, CharSequence message, CharSequence btnText) {
		new AlertDialog.Builder(context).setTitle(title).setMessage(message).setPositiveButton(btnText, null).show();
	}

	/**
	 * The name of an event type: 0 full-time recording, 1 motion, 3 IO alarm, 18 sound, 19
	 * scheduled recording.
	 */
	public static String getEventType(Context context, int eventType, boolean search) {
		// Any type not listed, such as 2, maps to the "unknown" text.
		switch (eventType) {
		case 0:
			return context.getString(R.string.evttype_record);
		case 1:
			return context.getString(R.string.evttype_motion);
		case 3:
			return context.getString(R.string.evttype_io_alarm);
		case 18:
			return context.getString(R.string.evttype_sound);
		case 19:
			return context.getString(R.string.evttype_schedule);
		default:
			return context.getString(R.string.evttype_unknown);
		}
	}

	/**
	 * Session codes: 1 connecting, 2 connected, 3 disconnected, 4 unknown device, 5 wrong
	 * password, 6 timeout, 8 failed. Channel codes: 1 connecting, 2 connected, 5 wrong password,
	 * 6 retrying. The camera is online once its channel is connected.
	 */
	private void showState(Camera camera, int code, boolean channel) {
		final DeviceInfo dev = getDevice(camera);
		// A callback from a camera that is no longer listed, for example one just deleted, is
		// ignored.
		if (dev == null)
			return;
		int text;
		switch (code) {
		case 1:
			text = R.string.connstus_connecting;
			break;
		case 6:
			// On a channel, code 6 means retrying, so the row keeps showing "connecting"; on a
			// session, code 6 is a timeout and shows "disconnected".
			text = channel ? R.string.connstus_connecting : R.string.connstus_disconnect;
			break;
		case 2:
			// A connected session alone changes nothing, so the row says "connecting" until the
			// channel reports 2.
			if (!channel)
				return;
			text = R.string.connstus_connected;
			break;
		case 4:
			text = R.string.connstus_unknown_device;
			break;
		case 5:
			text = R.string.connstus_wrong_password;
			break;
		default:
			// Covers session codes 3 and 8, and any other code.
			text = R.string.connstus_disconnect;
			break;
		}
		final String status = getString(text);
		// For example, channel code 2 gives "connected" and online; channel code 5 gives "wrong
		// password" and offline; session code 2 has already returned.
		final boolean online = channel && code == 2;
		// Fields are changed on the UI thread together with the adapter refresh, so the list never
		// draws half an update.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				dev.Status = status;
				dev.Online = online;
				adapter.notifyDataSetChanged();
			}
		});
	}

	@Override
	public void receiveFrameData(Camera camera, int avChannel, Bitmap bmp) {
	}

	@Override
	public void receiveFrameYuvData(Camera camera, int avChannel, byte[] yuv, int width, int height) {
	}

	@Override
	public void receiveFrameInfo(Camera camera, int avChannel, long bitRate, int frameRate, int onlineNm, int frameCount, int incompleteFrameCount) {
	}

	@Override
	public void receiveSessionInfo(Camera camera, int resultCode) {
		showState(camera, resultCode, false);
	}

	@Override
	public void receiveChannelInfo(Camera camera, int avChannel, int resultCode) {
		showState(camera, resultCode, true);
	}

	/**
	 * 817 device info: model[16], vendor[16], version[16], total and free storage (MB, int32).
	 * 801: the result (int32, 0 ok) of a security code change.
	 */
	@Override
	public void receiveIOCtrlData(final Camera camera, int avChannel, final int type, final byte[] data) {
		// Handled on the UI thread because both branches start screens or show toasts.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				DeviceInfo dev = getDevice(camera);
				if (dev == null)
					return;
				// 56 bytes is three 16-byte text fields plus two int32 values; a shorter reply is
				// ignored.
				if (type == 817 && data.length >= 56) {
					Bundle extras = new Bundle();
					extras.putString("uuid", dev.UUID);
					extras.putString("uid", dev.UID);
					extras.putString("DeviceModel", field(data, 0));
					extras.putString("VenderName", field(data, 16));
					extras.putString("DeviceVersion", field(data, 32));
					// The storage sizes are little-endian int32 values at offsets 48 and 52.
					extras.putString("StorageTotalSize", Packet.byteArrayToInt_Little(data, 48) + " MB");
					extras.putString("StorageFreeSize", Packet.byteArrayToInt_Little(data, 52) + " MB");
					startScreen(AboutDeviceActivity.class, extras);
				} else if (type == 801 && mNewPassword != null && dev == mSelectedDevice) {
					// The int32 at offset 0 is the result; 0 means the camera accepted the change.
					if (Packet.byteArrayToInt_Little(data, 0) == 0) {
						// The new password is stored in the DeviceInfo and the camera, and then in
						// the database and on the server through saveDevice.
						dev.View_Password = mNewPassword;
						((MyCamera) camera).setPassword(mNewPassword);
						saveDevice(dev);
						Utils.toast(MainActivity.this, R.string.tips_modify_security_code_ok);
					} else {
						Utils.toast(MainActivity.this, R.string.tips_old_password_is_wrong);
					}
					// Cleared on success and on failure, so each request is settled once.
					mNewPassword = null;
				}
			}
		});
	}

	private static String field(byte[] data, int offset) {
		// Decodes 16 bytes in the platform charset; trim removes every character up to U+0020 at
		// both ends, which includes NUL padding.
		return new String(data, offset, 16).trim();
	}

	private class DeviceListAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return DeviceList.size();
		}

		@Override
		public Object getItem(int position) {
			return DeviceList.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The row position doubles as the id, since DeviceInfo is looked up by position.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Recycled rows are reused; every field below is set again on each bind.
			if (convertView == null)
				convertView = LayoutInflater.from(MainActivity.this).inflate(R.layout.item_camera, parent, false);
			final DeviceInfo dev = DeviceList.get(position);
			((TextView) convertView.findViewById(R.id.name)).setText(dev.NickName);
			((TextView) convertView.findViewById(R.id.status)).setText(dev.Status);
			// The badge count is read per UID from UnhandledAlarmPreferences on each bind, and the
			// badge is hidden at 0.
			int alarms = new UnhandledAlarmPreferences(MainActivity.this).get(dev.UID);
			TextView badge = (TextView) convertView.findViewById(R.id.badge);
			badge.setText(String.valueOf(alarms));
			badge.setVisibility(alarms > 0 ? View.VISIBLE : View.GONE);
			// The click listener is set again on every bind, so a recycled row opens the settings
			// of its current device.
			convertView.findViewById(R.id.more).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					showSettings(dev);
				}
			});
			return convertView;
		}
	}
}
