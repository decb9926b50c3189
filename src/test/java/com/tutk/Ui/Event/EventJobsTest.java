/*
 * Drives the camera alarm screens on top of CameraJobTest's camera list: searching and deleting a
 * camera's alarms, waiting for an offline camera, and handling alarm pushes. A push is produced by
 * broadcasting the JPush message-received intent with a JSON payload built from the camera's own
 * alarms. The main looper is then idled so receivers run before the checks. Each push is followed
 * into the list badge, the notification, the lock-screen alarm dialog, live view and the alarm
 * picture screens, with waitFor polling for work finished off the main thread.
 */
package com.tutk.Ui.Event;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.KeyguardManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.NumberPicker;

import com.tordetix.R;
import cn.jpush.android.api.JPushInterface;

import com.tutk.IOTC.CameraDevice;
import com.tutk.System.AoNiApplication;
import com.tutk.Ui.CameraJobTest;
import com.tutk.Ui.LiveViewActivity;

import java.io.File;
import java.text.SimpleDateFormat;

import java.util.Arrays;
import java.util.Calendar;
import java.util.concurrent.Callable;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import standin.HttpStandIn;

public class EventJobsTest extends CameraJobTest {

	/**
	 * Set by openEvents so a test can reach the screen's own buttons, such as the delete-all icon,
	 * after working with its list.
	 */
	private EventListActivity events;

	/** The camera's alarm list, from the camera list's settings. */
	private ListView openEvents() throws Exception {
		openCameraList();
		events = openSetting(0, EventListActivity.class);
		return (ListView) events.findViewById(R.id.lstEventList);
	}

	/**
	 * NumberPicker.setValue does not call the change listener, so the listener the shadow recorded
	 * is called by hand with the value read before the change, as a scroll would report it.
	 */
	private static void pick(int id, int value) {
		NumberPicker picker = (NumberPicker) ShadowDialog.getLatestDialog().findViewById(id);
		int old = picker.getValue();
		picker.setValue(value);
		shadowOf(picker).getOnValueChangeListener().onValueChange(picker, old, value);
	}

	@Test
	public void searchesTheCamerasAlarmsOfTheChosenRange() throws Exception {
		ListView list = openEvents();
		// the last 12 hours hold all three, newest first
		waitFor(searched(list, 3));
		assertEquals(Arrays.asList("Motion detection", "IO alarm", "Sound detection"), rows(list, R.id.event));

		// the last hour holds none
		list.getAdapter().getView(0, null, list).performClick();
		// Adapter position 0 is the range header, whose click opened the range dialog; tv0 picks
		// the last hour, which holds no alarm, so the search ends with the empty-result toast.
		clickInDialog(R.id.tv0);
		waitFor(searched(list, 0));
		assertEquals("No results", ShadowToast.getTextOfLatestToast());

		// from seven hours ago to now: the alarms of 1.5 and 5 hours ago
		list.getAdapter().getView(0, null, list).performClick();
		clickInDialog(R.id.fromLayout);
		// The start is taken seven hours back from now field by field, so a range crossing
		// midnight or a month end still picks the right day.
		Calendar from = Calendar.getInstance();
		from.add(Calendar.HOUR_OF_DAY, -7);
		pick(R.id.np0, from.get(Calendar.YEAR));
		// Calendar.MONTH counts January as 0, so March, stored as 2, is picked as 3.
		pick(R.id.np1, from.get(Calendar.MONTH) + 1);
		pick(R.id.np2, from.get(Calendar.DAY_OF_MONTH));
		pick(R.id.np3, from.get(Calendar.HOUR_OF_DAY));
		pick(R.id.np4, from.get(Calendar.MINUTE));
		clickInDialog(R.id.ok);
		clickInDialog(R.id.ok);
		// The third alarm lies between seven and twelve hours back, inside the default range but
		// outside this one, so two rows remain.
		waitFor(searched(list, 2));
		assertEquals(Arrays.asList("Motion detection", "IO alarm"), rows(list, R.id.event));
	}

	@Test
	public void deletesOneAlarmThenAll() throws Exception {
		ListView list = openEvents();
		waitFor(searched(list, 3));
		// Position 0 is the range header, so position 2 is the second alarm, IO alarm; that is the
		// row gone after confirming.
		list.getAdapter().getView(2, null, list).findViewById(R.id.event_item).performClick();
		confirm();
		waitFor(searched(list, 2));
		assertEquals(Arrays.asList("Motion detection", "Sound detection"), rows(list, R.id.event));

		events.findViewById(R.id.icon_del).performClick();
		confirm();
		waitFor(searched(list, 0));
		assertEquals(0, CameraDevice.get(UID).events.size());
	}

	@Test
	public void aListOpenedOfflineSearchesOnceTheCameraIsOnline() throws Exception {
		CameraDevice.get(UID).online = false;
		ListView list = openEvents();
		// While offline the list shows a single footer; turning the camera online afterwards must
		// start the search with no further action.
		assertEquals(1, list.getFooterViewsCount());
		CameraDevice.get(UID).online = true;
		waitFor(searched(list, 3));
	}

	/** The push service delivering a camera's alarm, as the cloud sends it. */
	private static void push(int alarm, String pictures) throws Exception {
		// Alarm times are held in seconds and sent in milliseconds; thumbnail_num goes as a
		// string, not a number.
		JSONObject message = new JSONObject().put("uid", UID).put("event_type", CameraDevice.get(UID).events.get(alarm).type)
				.put("event_time", CameraDevice.get(UID).events.get(alarm).time * 1000).put("thumbnail_num", "2").put("thumbnail_url", pictures);
		RuntimeEnvironment.getApplication().sendBroadcast(
				new Intent(JPushInterface.ACTION_MESSAGE_RECEIVED).putExtra(JPushInterface.EXTRA_EXTRA, message.toString()));
		// Broadcasts are delivered on the main looper, so idling it lets every receiver finish
		// before the caller checks.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void anAlarmPushIsCountedNotifiedAndOpensLiveViewFromTheLockScreen() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		openCameraList();
		// msgnotice at 1 turns alarm notices on, and restricted input mode makes the keyguard
		// report a locked screen, so the push also starts the lock-screen alarm activity.
		AoNiApplication.getInstance().getPreference().setPreferenceIntValue("msgnotice", 1);
		shadowOf((KeyguardManager) app.getSystemService(Context.KEYGUARD_SERVICE)).setinRestrictedInputMode(true);
		push(0, "http://cloud.example:9090/alarm");
		ListView cameras = (ListView) main.get().findViewById(R.id.camera_list);
		assertEquals(Arrays.asList("1"), rows(cameras, R.id.badge));
		Notification notification = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications().get(0);
		assertEquals("Event from Living room", notification.tickerText.toString());

		// the lock-screen dialog adds a row for each alarm, newest first
		ActivityController<EmptyDialogActivity> alarms = Robolectric.buildActivity(EmptyDialogActivity.class, shadowOf(app).getNextStartedActivity()).setup();
		push(1, "http://cloud.example:9090/alarm");
		alarms.newIntent(shadowOf(app).getNextStartedActivity());
		ListView list = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.event_list);
		// The newer push, alarm 1, is listed first, so row 1 is alarm 0, Motion detection, whose
		// click starts live view.
		assertEquals(Arrays.asList("IO alarm", "Motion detection"), rows(list, R.id.event));
		list.performItemClick(null, 1, 0);
		final ImageView video = (ImageView) open(LiveViewActivity.class, alarms.get()).findViewById(R.id.video);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return video.getDrawable() instanceof BitmapDrawable;
			}
		});
	}

	@Test
	public void aLockScreenAlarmOpensLiveViewAfterTheCameraListClosed() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		openCameraList();
		// The camera list is destroyed before the push, so live view has to reach the camera
		// without it.
		main.pause().stop().destroy();
		main = null;
		AoNiApplication.getInstance().getPreference().setPreferenceIntValue("msgnotice", 1);
		shadowOf((KeyguardManager) app.getSystemService(Context.KEYGUARD_SERVICE)).setinRestrictedInputMode(true);
		push(0, "http://cloud.example:9090/alarm");
		ActivityController<EmptyDialogActivity> alarms = Robolectric.buildActivity(EmptyDialogActivity.class, shadowOf(app).getNextStartedActivity()).setup();
		((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.event_list)).performItemClick(null, 0, 0);
		// live view connects the camera from the camera database
		final ImageView video = (ImageView) open(LiveViewActivity.class, alarms.get()).findViewById(R.id.video);
		waitFor(() -> video.getDrawable() instanceof BitmapDrawable);
		// Live view connected the app's first camera itself, so it is disconnected before the test
		// ends.
		AoNiApplication.getInstance().getMyCameraList().get(0).disconnect();
	}

	@Test
	public void aMessageWithoutAlarmIsIgnored() {
		// A message-received intent with no extra carries no alarm, so the camera's unhandled
		// alarm count stays 0.
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent(JPushInterface.ACTION_MESSAGE_RECEIVED));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(0, new UnhandledAlarmPreferences(RuntimeEnvironment.getApplication()).get(UID));
	}

	@Test
	public void theAlarmPicturesOfAPushAreListedShownAndSaved() throws Exception {
		// The HTTP server answers the pushed thumbnail URL for this test only and is stopped at
		// the end.
		HttpStandIn.start();
		openCameraList();
		push(0, "http://cloud.example:9090/alarm");
		EventImageListActivity alarms = openSetting(1, EventImageListActivity.class);
		ListView list = (ListView) alarms.findViewById(R.id.motion_listEventList);
		long time = CameraDevice.get(UID).events.get(0).time * 1000;
		// The picture list's only row shows the pushed alarm's time, in milliseconds, in the
		// year-month-day pattern.
		assertEquals(Arrays.asList(new SimpleDateFormat("yyyy年MM月dd日 HH:mm:ss").format(time)), rows(list, R.id.time));
		list.getAdapter().getView(0, null, list).findViewById(R.id.event_item).performClick();
		EventImageDetailActivity detail = open(EventImageDetailActivity.class, alarms);
		final ImageView image = (ImageView) detail.findViewById(R.id.image);
		// the preview, a quarter of the camera's 320 pixels, in place of the placeholder
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth() == 80;
			}
		});

		// External storage must read as mounted for the save; exactly one file is then awaited
		// under DCIM/camera.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		detail.findViewById(R.id.saveBtn).performClick();
		final File folder = new File(Environment.getExternalStorageDirectory(), "DCIM/camera");
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return folder.list() != null && folder.list().length == 1;
			}
		});
		// The saved file is the full picture, 320 pixels wide, not the 80-pixel preview shown.
		assertEquals(320, BitmapFactory.decodeFile(folder.listFiles()[0].getPath()).getWidth());
		HttpStandIn.stop();
	}
}
