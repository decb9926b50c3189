/*
 * Exercises the come-home feature through the screens a user passes. storedDevice starts the
 * launcher screen and polls the database until the device sync has stored the wanted MAC, and
 * openControlPage builds on it by tapping that device's row and opening the started
 * HomePageActivity. Results are read back from the device row in the database and from the ac map
 * of the BLNetwork device, so setUp must clear the table and reset static state before any test
 * starts the app. The only service a test starts is kept in mService so tearDown can destroy it.
 */
package com.ralsadex.aircondition.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Address;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.location.service.HomeService;
import com.baidu.mapapi.SDKInitializer;
import com.ralsadex.aircondition.AirApplication;
import com.ralsadex.aircondition.R;
import com.ralsadex.aircondition.db.dao.ManageDeviceDao;
import com.ralsadex.aircondition.db.data.ManageDevice;
import com.ralsadex.aircondition.view.PopupWindowLocation;

import cn.com.broadlink.blnetwork.BLNetwork;

import java.time.Duration;
import java.util.Arrays;
import java.util.Locale;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * The location part: the home point picked on the map, the come-home settings in the control
 * page's popup and on the closed page's screen, and the service that turns the AC on when the
 * phone comes within the saved distance of home.
 */
@RunWith(RobolectricTestRunner.class)
public class ComeHomeTest {
	/**
	 * storedDevice waits for the launcher's sync to store a device with one of these MACs, so each
	 * must be a device the sync finds.
	 */
	private static final String LIVING_ROOM = "b4:43:0d:a0:00:01", BEDROOM = "b4:43:0d:a0:00:02";
	/**
	 * One degree of latitude is about 111 km, so the offsets used later, 0.027 and 0.0009 degrees
	 * north, put the phone about 3 km and about 100 m from this point.
	 */
	private static final double HOME_LAT = 39.9087, HOME_LON = 116.3975;

	/**
	 * Set only by comingHomeTurnsTheAcOnWithTheSavedSettings; stays null in the other tests.
	 */
	private ServiceController<HomeService> mService;

	@Before
	public void setUp() throws Exception {
		// a new phone: no device stored, no location screen open
		AirApplication.mDatabaseHelper.getManageDeviceDao().clearTable();
		// Static flags keep their value from test to test, so each test starts with both location
		// screens counted as closed.
		PopupWindowLocation.IsOpen = false;
		CloseLocationActivity.IsOpen = false;
		// Resets the BLNetwork device state before the app is started, so each test's ac maps
		// start fresh.
		BLNetwork.reload();
		// The location screen and service read fixes from LocationManager, so fine location is
		// granted up front.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
	}

	@After
	public void tearDown() {
		// Null when the test started no service, which is every test but one.
		if (mService != null) {
			mService.destroy();
		}
		((AirApplication) RuntimeEnvironment.getApplication()).finish();
	}

	/**
	 * Five rounds of a 100 ms sleep followed by idling the main looper, about 0.5 s in all, so
	 * work finished on other threads can post back and have its main-thread part run.
	 */
	private static void settle() throws InterruptedException {
		for (int i = 0; i < 5; i++) {
			Thread.sleep(100);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	/**
	 * Polls up to 100 times, each after a settle, so it waits up to about 50 s and returns null if
	 * nothing was started.
	 */
	private static Intent nextStarted(android.app.Activity activity) throws InterruptedException {
		Intent next = null;
		for (int i = 0; i < 100 && next == null; i++) {
			settle();
			next = shadowOf(activity).getNextStartedActivity();
		}
		return next;
	}

	/** The app started from its launcher, until its device sync has stored the device. */
	private static ManageDevice storedDevice(String mac) throws Exception {
		// setup() runs the screen through create, start and resume, which sets off the sync; the
		// loop below then polls up to 100 settles and returns null if the MAC never appears.
		Robolectric.buildActivity(LoadingActivity.class).setup();
		ManageDeviceDao dao = AirApplication.mDatabaseHelper.getManageDeviceDao();
		for (int i = 0; i < 100 && dao.getDeviceByMac(mac) == null; i++) {
			settle();
		}
		return dao.getDeviceByMac(mac);
	}

	/** The control page of a device, opened from the device list as the user does. */
	private static HomePageActivity openControlPage(String mac) throws Exception {
		// Stored first so the device list built next, which reads the database, already has a row
		// with this name.
		String name = storedDevice(mac).getDeviceName();
		DeviceListActivity list = Robolectric.buildActivity(DeviceListActivity.class).setup().get();
		ListView listView = (ListView) list.findViewById(R.id.lv_device);
		for (int row = 0; row < listView.getAdapter().getCount(); row++) {
			View view = listView.getAdapter().getView(row, null, listView);
			if (name.equals(((TextView) view.findViewById(R.id.tv_devicename)).getText().toString())) {
				view.findViewById(R.id.layout_device).performClick();
			}
		}
		return Robolectric.buildActivity(HomePageActivity.class, nextStarted(list)).setup().get();
	}

	/** Typed over the field's text, as a keyboard does. */
	private static void type(EditText field, String text) {
		// Replaces the whole text, from 0 to its length, so a value already shown in the field is
		// overwritten rather than added to.
		field.getText().replace(0, field.length(), text);
	}

	/** The phone stays at a place for 12 s, giving a fix a second. */
	private static void phoneAt(Context context, double latitude, double longitude) {
		LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		// Each of the 12 fixes is stamped with the current wall and elapsed-realtime clocks, and
		// idleFor then moves the looper's clock on 1 s, so the fixes arrive as fresh ones spread
		// over 12 s.
		for (int i = 0; i < 12; i++) {
			Location location = new Location(LocationManager.GPS_PROVIDER);
			location.setLatitude(latitude);
			location.setLongitude(longitude);
			location.setTime(System.currentTimeMillis());
			location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
			shadowOf(manager).simulateLocation(location);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		}
	}

	@Test
	public void homeIsPickedOnTheMapAndSaved() throws Exception {
		// LocationFilter is started directly here instead of from a control page, so the device is
		// put in AirApplication.mControlDevice before it opens.
		AirApplication.mControlDevice = storedDevice(LIVING_ROOM);
		Address address = new Address(Locale.CHINA);
		address.setAddressLine(0, "1 Home Street");
		// The geocoder answers with this one address, so the save dialog's message can be compared
		// exactly.
		shadowOf(SDKInitializer.getGeocoder()).setFromLocation(Arrays.asList(address));
		LocationFilter filter = Robolectric.setupActivity(LocationFilter.class);
		phoneAt(filter, HOME_LAT, HOME_LON);

		// a tap on the middle of the map, where the phone is
		View map = filter.findViewById(R.id.bmapView);
		long t = SystemClock.uptimeMillis();
		// A down and an up at the same moment and point make a tap at the map's centre, where
		// phoneAt put the phone.
		map.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, map.getWidth() / 2f, map.getHeight() / 2f, 0));
		map.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, map.getWidth() / 2f, map.getHeight() / 2f, 0));
		settle();
		filter.findViewById(R.id.tv_save).performClick();
		AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("1 Home Street", shadowOf(alert).getMessage().toString());
		// Confirming the dialog is what writes the home point; the idle runs anything it posted.
		alert.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();

		ManageDevice stored = AirApplication.mDatabaseHelper.getManageDeviceDao().getDeviceByMac(LIVING_ROOM);
		// A tolerance of 1e-4 degrees is about 11 m of latitude.
		assertEquals(HOME_LAT, stored.getLatitude(), 1e-4);
		assertEquals(HOME_LON, stored.getLongitude(), 1e-4);
		assertTrue(filter.isFinishing());
	}

	@Test
	public void popupStoresTheSettingsAndAsksForTheHome() throws Exception {
		HomePageActivity home = openControlPage(LIVING_ROOM);
		home.findViewById(R.id.layout_baidu_location).performClick();
		View popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		popup.findViewById(R.id.iv_open).performClick();
		popup.findViewById(R.id.iv_mode2).performClick();
		popup.findViewById(R.id.iv_highfan).performClick();
		popup.findViewById(R.id.iv_add).performClick();
		type((EditText) popup.findViewById(R.id.edit1), "50");
		popup.findViewById(R.id.rv_ok).performClick();

		ManageDevice stored = AirApplication.mDatabaseHelper.getManageDeviceDao().getDeviceByMac(LIVING_ROOM);
		assertTrue(stored.isOpenAthome());
		assertEquals(1, stored.getWillMode());
		assertEquals(2, stored.getWillFan());
		assertEquals(16.5f, stored.getWillTemp(), 0);
		assertEquals(20f, stored.getWillHomeDistance(), 0);
		// Confirming the popup also starts the map screen, so the home point can be picked next.
		assertEquals(LocationFilter.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void closedPageStoresAndShowsTheSettings() throws Exception {
		HomePageActivity home = openControlPage(BEDROOM);
		home.findViewById(R.id.rl_location).performClick();
		Intent intent = shadowOf(home).getNextStartedActivity();
		// Built from the intent the control page started, as Android would open it.
		CloseLocationActivity settings = Robolectric.buildActivity(CloseLocationActivity.class, intent).setup().get();
		settings.findViewById(R.id.iv_mode1).performClick();
		settings.findViewById(R.id.iv_midfan).performClick();
		settings.findViewById(R.id.iv_add).performClick();
		type((EditText) settings.findViewById(R.id.edit1), "50");
		settings.findViewById(R.id.rv_ok).performClick();
		assertTrue(settings.isFinishing());

		ManageDevice stored = AirApplication.mDatabaseHelper.getManageDeviceDao().getDeviceByMac(BEDROOM);
		assertEquals(0, stored.getWillMode());
		assertEquals(1, stored.getWillFan());
		assertEquals(16.5f, stored.getWillTemp(), 0);
		assertEquals(20f, stored.getWillHomeDistance(), 0);
		// A second screen from the same intent must show the values just saved, read back from the
		// database.
		settings = Robolectric.buildActivity(CloseLocationActivity.class, intent).setup().get();
		assertEquals("16.5", ((TextView) settings.findViewById(R.id.tv_temp)).getText().toString());
		assertEquals("20.0", ((EditText) settings.findViewById(R.id.edit1)).getText().toString());
	}

	@Test
	public void comingHomeTurnsTheAcOnWithTheSavedSettings() throws Exception {
		ManageDevice bedroom = storedDevice(BEDROOM);
		bedroom.setLatitude(HOME_LAT);
		bedroom.setLongitude(HOME_LON);
		bedroom.setOpenAthome(true);
		bedroom.setWillMode(0);
		bedroom.setWillFan(2);
		bedroom.setWillTemp(24.5f);
		// The test expects the 100 m fix to fall inside this saved distance and the 3 km fix
		// outside it.
		bedroom.setWillHomeDistance(0.5f);
		AirApplication.mDatabaseHelper.getManageDeviceDao().createOrUpdate(bedroom);

		// Saving a device with openAthome set is expected to start HomeService; the test builds
		// the service from that intent and delivers it with startId 1.
		Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		assertEquals(HomeService.class.getName(), started.getComponent().getClassName());
		mService = Robolectric.buildService(HomeService.class, started).create().startCommand(0, 1);

		// 3 km north of home, and still there 12 s later
		phoneAt(mService.get(), HOME_LAT + 0.027, HOME_LON);
		phoneAt(mService.get(), HOME_LAT + 0.027, HOME_LON);
		settle();
		Map<String, Integer> ac = BLNetwork.getDevice(BEDROOM).ac;
		assertEquals(0, (int) ac.get("power"));

		// 100 m from home
		phoneAt(mService.get(), HOME_LAT + 0.0009, HOME_LON);
		// Waits up to 50 settles, about 25 s, for the service to turn the power on.
		for (int i = 0; i < 50 && ac.get("power") == 0; i++) {
			settle();
		}
		// on, cool, high fan, 24.5 degrees, in the device's encoding
		assertEquals(1, (int) ac.get("power"));
		assertEquals(1, (int) ac.get("mode"));
		assertEquals(3, (int) ac.get("wind"));
		assertEquals(8, (int) ac.get("temp"));
		assertEquals(1, (int) ac.get("celsiusHalf"));
		// After acting, the service clears openAthome in the database, so the AC is turned on only
		// once for this arrival.
		settle();
		assertFalse(AirApplication.mDatabaseHelper.getManageDeviceDao().getDeviceByMac(BEDROOM).isOpenAthome());
	}
}
