/*
 * Turns JPush custom messages into stored camera alarm events and, if enabled, a status-bar
 * notification. onReceive parses the JSON extra into the uid, event type and event time fields,
 * saves an ImageInfoBean through DatabaseManager, increments the per-uid unhandled count and
 * broadcasts "com.tutk.Ui.new_alarm". showAlarmNotification then reads those same fields, so it
 * only makes sense after a successful parse in the same instance. The notification wakes the
 * screen for five seconds and, on a locked screen, may also open EmptyDialogActivity.
 */
package com.tutk.Ui.Event;

import android.app.KeyguardManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.os.PowerManager;

import cn.jpush.android.api.JPushInterface;

import com.tordetix.R;
import com.tutk.P2PCam264.DatabaseManager;
import com.tutk.P2PCam264.ImageInfoBean;
import com.tutk.System.AoNiApplication;
import com.tutk.Ui.LiveViewActivity;
import com.tutk.Ui.MainActivity;
import com.tutk.Ui.Toolkit.Utils;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class JPushReceiver extends BroadcastReceiver {
	/**
	 * These event fields are written by onReceive and read by showAlarmNotification, so they
	 * describe only the message currently being handled.
	 */
	private String uid = null;
	private String img_num = null;
	private String img_url = null;
	private int event_type = 0;
	private long event_time = 0;
	Location location = null;
	String mProviderName = "";
	private String nick_name = null;
	/**
	 * Set only for ACTION_MESSAGE_RECEIVED, before showAlarmNotification and isScreenLocked use
	 * it.
	 */
	private Context context;
	/**
	 * Unhandled alarm total for uid as returned by addAlarm, shown in parentheses in the
	 * notification text.
	 */
	private int count = 0;

	@Override
	public void onReceive(Context context, Intent intent) {
		DatabaseManager db_manager = new DatabaseManager(context);
		Utils.log(intent.getAction());
		// Only custom messages are processed; every other JPush action is logged and otherwise
		// ignored.
		if (intent.getAction().equals(JPushInterface.ACTION_MESSAGE_RECEIVED)) {
			this.context = context;
			// The extra carries the JSON object with the event; without it there is nothing to
			// store or show.
			String extra = intent.getStringExtra(JPushInterface.EXTRA_EXTRA);
			if (extra == null)
				return;
			try {
				JSONTokener jsonParser = new JSONTokener(extra);
				// Any of the five keys missing throws JSONException, which skips the stored
				// record, the counter, the new-alarm broadcast and the notification.
				JSONObject event = (JSONObject) jsonParser.nextValue();
				uid = event.getString("uid");
				img_num = event.getString("thumbnail_num");
				img_url = event.getString("thumbnail_url");
				event_type = event.getInt("event_type");
				event_time = event.getLong("event_time");
				ImageInfoBean imgInfo = new ImageInfoBean();
				imgInfo.setUid(uid);
				imgInfo.setEvent_type(event_type);
				imgInfo.setFile_url(img_url);
				// The time is stored as the decimal text of event_time, e.g. 1500 becomes "1500".
				imgInfo.setTime(String.valueOf(event_time));
				db_manager.addEventImgInfo(imgInfo);

				String info = "uid=" + uid + ",event_type=" + event_type
						+ ",event_time=" + event_time + ",img_url" + img_url;
				System.out.println(info);

				UnhandledAlarmPreferences unhandled = new UnhandledAlarmPreferences(
						context);
				// Returns the count after incrementing, e.g. the third alarm for a uid since it
				// was last cleared gives 3.
				count = unhandled.addAlarm(uid);
				// Listeners are told about the new alarm before any notification is shown, and
				// whether or not one is shown.
				context.sendBroadcast(new Intent("com.tutk.Ui.new_alarm"));

			} catch (JSONException ex) {
				ex.printStackTrace();
				return;
			}
			// A msgnotice value of 0 turns notifications off; any other value shows one, with
			// sound or vibration chosen in showAlarmNotification.
			if (AoNiApplication.getInstance().getPreference().getPreferenceIntValue("msgnotice", 0) != 0)
				showAlarmNotification();
		}
	}

	private void showAlarmNotification() {
		final NotificationManager mNotificationManager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		DatabaseManager db_manager = new DatabaseManager(context);
		nick_name = db_manager.getDeviceNickNameByUID(uid, AoNiApplication
				.getInstance().getCurrentAcc());
		// A uid with no nick name under the current account gets neither a notification nor the
		// lock-screen dialog.
		if (nick_name == null || nick_name.equals("")) {
			return;
		}
		CharSequence notificationTitle = String.format(context
				.getText(R.string.ntfIncomingEvent).toString(), nick_name);

		Notification notification = new Notification();
		notification.icon = R.drawable.icon;
		notification.tickerText = notificationTitle;
		notification.when = event_time;
		notification.flags |= Notification.FLAG_AUTO_CANCEL;
		int selMsgNotice = AoNiApplication.getInstance().getPreference()
				.getPreferenceIntValue("msgnotice", 0);
		// 1 gives sound, 2 vibration, 3 both; any other non-zero value leaves defaults at 0, so
		// the notification arrives silently.
		switch (selMsgNotice) {
		case 1:
			notification.defaults = Notification.DEFAULT_SOUND;
			break;
		case 2:
			notification.defaults = Notification.DEFAULT_VIBRATE;
			break;
		case 3:
			notification.defaults = Notification.DEFAULT_SOUND
					| Notification.DEFAULT_VIBRATE;
			break;
		}

		// Tapping the notification opens MainActivity, not the camera that raised the alarm.
		Intent intent = new Intent(context, MainActivity.class);
		PendingIntent pendingIntent = PendingIntent.getActivity(context, 0,
				intent, 0);

		// The second line combines the event type text with the count, e.g. a type label followed
		// by "(3)" for the third unhandled alarm.
		notification.setLatestEventInfo(
				context,
				String.format(
						context.getText(R.string.ntfIncomingEvent).toString(),
						nick_name),
				String.format(context.getText(R.string.ntfLastEventIs)
						.toString(),
						MainActivity.getEventType(context, event_type, false)
								+ "(" + count + ")"), pendingIntent);

		if (notification != null) {
			// Every alarm uses the same id, so a new alarm replaces the previous notification
			// instead of adding another.
			mNotificationManager.notify(Utils.NTF_TYPE_ALARM, notification);
			// acquire wake lock for 5 seconds
			AcquireWakeLock(context, 5 * 1000);
		}
		// The "dialog" preference defaults to 1, so the dialog is shown unless the user chose
		// another value, the screen is locked and live view is not open.
		if (AoNiApplication.getInstance().getPreference()
				.getPreferenceIntValue("dialog", 1) == 1
				&& isScreenLocked() && !LiveViewActivity.isRunning) {
			Intent i = new Intent(context, EmptyDialogActivity.class);
			i.putExtra("nick_name", nick_name);
			i.putExtra("event_type", event_type);
			i.putExtra("uid", uid);
			i.putExtra("time", event_time);
			// NEW_TASK is required because the activity is started from a receiver context rather
			// than an activity.
			i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(i);
		}
	}

	private PowerManager.WakeLock m_wakeLockObj = null;

	// wake the screen for the given number of milliseconds
	public void AcquireWakeLock(Context context, long milltime) {
		// The lock is created and acquired only once per receiver instance; later calls on the
		// same instance do nothing. The timeout releases it after milltime, and ON_AFTER_RELEASE
		// keeps the screen on briefly afterwards.
		if (m_wakeLockObj == null) {
			PowerManager pm = (PowerManager) context
					.getSystemService(Context.POWER_SERVICE);
			m_wakeLockObj = pm.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK
					| PowerManager.ACQUIRE_CAUSES_WAKEUP
					| PowerManager.ON_AFTER_RELEASE, "");
			m_wakeLockObj.acquire(milltime);
		}
	}

	/**
	 * Reports true while the keyguard restricts input, which is how the locked-screen condition
	 * for the alarm dialog is decided.
	 */
	public boolean isScreenLocked() {
		KeyguardManager mKeyguardManager = (KeyguardManager) context
				.getSystemService(Context.KEYGUARD_SERVICE);
		return mKeyguardManager.inKeyguardRestrictedInputMode();
	}
}
