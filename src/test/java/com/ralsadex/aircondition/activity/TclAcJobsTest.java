package com.ralsadex.aircondition.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.ralsadex.aircondition.AirApplication;
import com.ralsadex.aircondition.R;
import com.ralsadex.aircondition.db.data.TclOwnDevice;
import com.ralsadex.aircondition.tools.LoginTool;
import com.ralsadex.aircondition.tools.TCLXmppCommHelper;
import com.ralsadex.aircondition.view.WheelView;
import com.ralsadex.smart_home.communication_lib.impl.UDPDevice;
import com.ralsadex.smart_home.communication_lib.impl.UdpComm;
import com.ralsadex.smart_home.communication_lib.impl.XmppComm;

import java.sql.SQLException;
import java.util.function.Supplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.HttpStandIn;
import standin.TclAcStandIn;

/**
 * The TCL AC jobs as a user runs them from the device list, against the stand-in TCL AC on the LAN
 * (UDP) or reached over XMPP (prosody must run, as .ci/run starts it). Each check reads the
 * stand-in's state and the screen.
 */
@RunWith(RobolectricTestRunner.class)
public class TclAcJobsTest {

	/**
	 * The Robolectric application, passed to the XMPP helper for registering, logging in and
	 * reading the device roster.
	 */
	private final Context mContext = RuntimeEnvironment.getApplication();

	/**
	 * A name unique to each run, so registering never meets an account made earlier on the same
	 * XMPP server; regist must return 1.
	 */
	private final String mUser = "u" + System.nanoTime();

	/**
	 * Set by startAc and left null by tests that start no AC, which is why tearDown checks it.
	 */
	private TclAcStandIn mAc;

	/**
	 * Set by launch; row, open and rename read it, so launch must run before them.
	 */
	private DeviceListActivity mList;

	@Before
	public void setUp() throws Exception {
		// a fresh process: no XMPP login and no LAN device left by another test
		TCLXmppCommHelper.getInstance().logout();
		for (UDPDevice device : UdpComm.getInstance().getDevices().values()) {
			device.removeSelf();
		}
		HttpStandIn.start();
	}

	@After
	public void tearDown() {
		((AirApplication) RuntimeEnvironment.getApplication()).finish();
		if (mAc != null) {
			mAc.stop();
		}
		HttpStandIn.stop();
	}

	/** Runs the main looper and the other threads until the check gives a value (not null or false). */
	private static <T> T waitFor(Supplier<T> check) {
		// The default limit is 60 seconds, i.e. 600 rounds of 100 ms.
		return waitFor(60, check);
	}

	private static <T> T waitFor(int seconds, Supplier<T> check) {
		// Runs seconds*10 rounds; waitFor(5, ...) tries 50 times, about five seconds plus the time
		// spent idling and checking.
		for (int i = 0; i < seconds * 10; i++) {
			// Idling before each check runs whatever background threads posted to the main thread,
			// so the check sees the updated views.
			shadowOf(Looper.getMainLooper()).idle();
			T value = check.get();
			// Any value except null and Boolean.FALSE ends the wait: a boolean check returns TRUE,
			// while a row or Intent check returns the found object itself.
			if (value != null && !Boolean.FALSE.equals(value)) {
				return value;
			}
			try {
				Thread.sleep(100);
			} catch (InterruptedException e) {
				// An interrupt is turned into an assertion failure, so the test stops rather than
				// continuing with a shortened wait.
				throw new AssertionError(e);
			}
		}
		throw new AssertionError("timed out");
	}

	/** Lets the main looper and the other threads run for a second and a half. */
	private static void settle() throws InterruptedException {
		for (int i = 0; i < 15; i++) {
			Thread.sleep(100);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	/** A tap that no earlier tap's single-click filter swallows. */
	private static void tap(View view) {
		// Half a second passes on the system clock first, so a single-click filter set by the
		// previous tap accepts this one.
		SystemClock.sleep(500);
		// performClick returns true only when a click listener is set, so this also asserts that
		// the view is clickable in code.
		assertTrue(view.performClick());
		shadowOf(Looper.getMainLooper()).idle();
	}

	private TclAcStandIn startAc(String mac, String name) throws Exception {
		// Kept in mAc so acHolds reads this AC and tearDown stops it.
		mAc = new TclAcStandIn(mac, name);
		mAc.start();
		return mAc;
	}

	/** Starts the app as Android does (launcher, then the device list it opens). */
	private DeviceListActivity launch() {
		final LoadingActivity loading = Robolectric.buildActivity(LoadingActivity.class).setup().get();
		// The loading screen starts the device list on its own once it has loaded; the wait
		// returns that intent.
		Intent next = waitFor(() -> shadowOf(loading).getNextStartedActivity());
		mList = Robolectric.buildActivity(DeviceListActivity.class, next).setup().get();
		return mList;
	}

	/** The device list's row named so, once it shows the given state icon. */
	private View row(String name, int state) {
		// Object.class accepts any adapter item, so only the name and icon decide the match.
		return row(name, state, Object.class);
	}

	/** The same, for a row whose device is of the given kind (a LAN AC may be listed from the account too). */
	private View row(String name, int state, Class<?> kind) {
		final ListView listView = (ListView) mList.findViewById(R.id.lv_device);
		return waitFor(() -> {
			for (int i = 0; i < listView.getAdapter().getCount(); i++) {
				// Each poll builds every row afresh with no convertView, so the text and icon
				// reflect the adapter's current data.
				View row = listView.getAdapter().getView(i, null, listView);
				if (name.equals(((TextView) row.findViewById(R.id.tv_devicename)).getText().toString())
						&& icon(row, R.id.iv_state) == state && kind.isInstance(listView.getAdapter().getItem(i))) {
					return row;
				}
			}
			// Null keeps waitFor polling until a matching row appears or the wait times out.
			return null;
		});
	}

	/** Starts a stand-in AC on the LAN with the given state (element, value, ...) and opens it from the list. */
	private TclOwnHomePageActivity openAc(String mac, String name, String... state) throws Exception {
		startAc(mac, name);
		// The arguments are taken in pairs and stored before launch, so the app's first reading
		// already sees them; openAc(mac, "Hallway", "TurnOn", "on") starts a running AC. An odd
		// count throws ArrayIndexOutOfBoundsException.
		for (int i = 0; i < state.length; i += 2) {
			mAc.state.put(state[i], state[i + 1]);
		}
		launch();
		// Waiting for the local icon means the AC is opened only once it is reached over the LAN.
		return open(name, R.drawable.local);
	}

	private TclOwnHomePageActivity open(String name, int state) {
		tap(row(name, state).findViewById(R.id.layout_device));
		Intent next = waitFor(() -> shadowOf(mList).getNextStartedActivity());
		// The tap must start the TCL control page and not some other screen.
		assertEquals(TclOwnHomePageActivity.class.getName(), next.getComponent().getClassName());
		return Robolectric.buildActivity(TclOwnHomePageActivity.class, next).setup().get();
	}

	/** Waits until the stand-in holds each element's value, e.g. "TurnOn", "on", and the app's wait dialog is gone. */
	private void acHolds(String... values) {
		waitFor(() -> {
			// A wait dialog still showing counts as not done, so the check also covers the app
			// finishing its request.
			if (ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()) {
				return false;
			}
			for (int i = 0; i < values.length; i += 2) {
				// A missing key reads as null and never equals the expected value.
				if (!values[i + 1].equals(mAc.state.get(values[i]))) {
					return false;
				}
			}
			return true;
		});
	}

	private static boolean shown(Activity activity, int id) {
		return activity.findViewById(id).getVisibility() == View.VISIBLE;
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	private static void assertRefused(Context context) {
		// Refused operations are reported by the oprate_forbid toast; only the latest toast is
		// compared.
		assertEquals(context.getString(R.string.oprate_forbid), ShadowToast.getTextOfLatestToast());
	}

	private static int icon(View parent, int id) {
		ImageView view = (ImageView) parent.findViewById(id);
		// Zero stands for no drawable; this is distinct from any resource id, which is never zero.
		return view.getDrawable() == null ? 0 : shadowOf(view.getDrawable()).getCreatedFromResId();
	}

	@Test
	public void lanAcIsFoundStoredAndDropsOutWhenSilentLeavingAnOfflineRow() throws Exception {
		startAc("0a1b2c3d4e80", "Lounge");
		launch();
		row("Lounge", R.drawable.local);
		waitFor(() -> stored("0a1b2c3d4e80"));

		mAc.silent = true;
		// While the AC is silent, its stored TclOwnDevice stays listed with the offline icon, and
		// tapping it gives err_not_access.
		tap(row("Lounge", R.drawable.offline2, TclOwnDevice.class).findViewById(R.id.layout_device));
		assertEquals(mList.getString(R.string.err_not_access), ShadowToast.getTextOfLatestToast());
		tap(mList.findViewById(R.id.btn_edit));
		// In edit mode, the delete control removes the stored record, which the next wait
		// confirms.
		tap(row("Lounge", R.drawable.offline2, TclOwnDevice.class).findViewById(R.id.iv_delete));
		waitFor(() -> stored("0a1b2c3d4e80") == null);
	}

	@Test
	public void appFindsAndStoresLanAcsWithoutInternet() throws Exception {
		// no www.baidu.com: the device list starts no search of its own
		HttpStandIn.stop();
		startAc("0a1b2c3d4e8b", "Cellar");
		launch();
		// The AC must still be stored from the LAN search alone.
		waitFor(() -> stored("0a1b2c3d4e8b"));
	}

	private static TclOwnDevice stored(String mac) {
		try {
			// ORMLite's queryForId returns null when no row has that id; SQLException becomes an
			// assertion failure.
			return AirApplication.mDatabaseHelper.getTclOwnDeviceDao().queryForId(mac);
		} catch (SQLException e) {
			throw new AssertionError(e);
		}
	}

	@Test
	public void openingShowsTheAcAndPowerTurnsItOnAndOff() throws Exception {
		TclOwnHomePageActivity home = openAc("0a1b2c3d4e81", "Den");
		assertEquals("Den", text(home, R.id.tv_title));
		assertFalse(shown(home, R.id.iv_skin));
		// A switched-off AC shows the closed layout and hides the power button.
		assertTrue(shown(home, R.id.layout_close));
		assertFalse(shown(home, R.id.iv_power));

		// The close area acts as the power-on control of the switched-off AC.
		tap(home.findViewById(R.id.iv_close));
		acHolds("TurnOn", "on");
		waitFor(() -> shown(home, R.id.layout_open) && shown(home, R.id.iv_power));

		tap(home.findViewById(R.id.iv_power));
		acHolds("TurnOn", "off");
		waitFor(() -> shown(home, R.id.layout_close));

		ViewPager pager = (ViewPager) home.findViewById(R.id.vp_control);
		// Page 1 of the pager is the menu.
		pager.setCurrentItem(1);
		tap(home.findViewById(R.id.layout_about));
		assertEquals(AboutActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
		// Back on the menu page returns to page 0 instead of leaving the activity.
		home.onBackPressed();
		assertEquals(0, pager.getCurrentItem());
		tap(home.findViewById(R.id.iv_air_list));
		assertTrue(home.isFinishing());
	}

	@Test
	public void modesAndFanSpeedsWithTheirRefusals() throws Exception {
		TclOwnHomePageActivity home = openAc("0a1b2c3d4e82", "Hallway", "TurnOn", "on");
		ViewGroup arc = (ViewGroup) home.findViewById(R.id.arc_mode);
		String[] modes = home.getResources().getStringArray(R.array.mode);

		tap(home.findViewById(R.id.btn_control));
		// Arc child 2 is expected to send dehumi and show modes[1]; in that mode the high fan
		// speed is refused.
		tap(arc.getChildAt(2));
		acHolds("BaseMode", "dehumi");
		waitFor(() -> modes[1].equals(text(home, R.id.tv_mode)));
		tap(home.findViewById(R.id.iv_fanspeed_high));
		assertRefused(home);

		tap(home.findViewById(R.id.btn_control));
		// Arc child 5 is expected to send cool with SetTemp 23 and show modes[4]; then high fan is
		// accepted.
		tap(arc.getChildAt(5));
		acHolds("BaseMode", "cool", "SetTemp", "23");
		waitFor(() -> modes[4].equals(text(home, R.id.tv_mode)));
		tap(home.findViewById(R.id.iv_fanspeed_high));
		acHolds("WindSpeed", "High");
	}

	@Test
	public void temperatureStepsByHalfDegreesAndStopsAtTheTop() throws Exception {
		TclOwnHomePageActivity home = openAc("0a1b2c3d4e83", "Library", "TurnOn", "on", "SetTemp", "31");

		// From 31 the plus button changes nothing, so 31 is the top.
		tap(home.findViewById(R.id.iv_plus));
		assertEquals("31", text(home, R.id.tv_temp));
		assertEquals(".0", text(home, R.id.tv_temp_half));
		// The wait lets the top-stop settle before the next taps.
		settle();
		tap(home.findViewById(R.id.iv_minus));
		// Each step is half a degree: 31.0 goes to 30.5, then to 30.0.
		tap(home.findViewById(R.id.iv_minus));
		assertEquals("30", text(home, R.id.tv_temp));
		assertEquals(".0", text(home, R.id.tv_temp_half));
		// 30.0 plus half gives 30.5, which reaches the AC as SetTemp 30 with Degree_Half on.
		tap(home.findViewById(R.id.iv_plus));
		acHolds("SetTemp", "30", "Degree_Half", "on");
		waitFor(() -> "30".equals(text(home, R.id.tv_temp)) && ".5".equals(text(home, R.id.tv_temp_half)));
	}

	@Test
	public void functionTilesFollowTheirRules() throws Exception {
		TclOwnHomePageActivity home = openAc("0a1b2c3d4e84", "Office", "TurnOn", "on");

		tap(home.findViewById(R.id.layout_eco));
		acHolds("Opt_ECO", "on");
		tap(home.findViewById(R.id.layout_powerful));
		// Powerful mode must switch ECO off, set 16 degrees and turn on both swing directions in
		// one go.
		acHolds("Opt_super", "on", "Opt_ECO", "off", "SetTemp", "16", "WindDirection_V", "on", "WindDirection_H", "on");
		// The icon is read from the decor view because icon() searches within a View.
		waitFor(() -> icon(home.getWindow().getDecorView(), R.id.iv_powerful) == R.drawable.powerful_selected);
		tap(home.findViewById(R.id.layout_electricheating));
		// Electric heating is refused here; health is accepted and leaves heating off.
		assertRefused(home);
		tap(home.findViewById(R.id.layout_health));
		acHolds("Opt_healthy", "on");
		assertEquals("off", mAc.state.get("Opt_heating"));
	}

	@Test
	public void swingSleepAndTimerPopupsSendTheirChoice() throws Exception {
		TclOwnHomePageActivity home = openAc("0a1b2c3d4e85", "Nursery", "TurnOn", "on");

		tap(home.findViewById(R.id.iv_swing));
		tap(popup().findViewById(R.id.iv_v_swing));
		acHolds("WindDirection_V", "on");

		tap(home.findViewById(R.id.layout_sleep));
		tap(popup().findViewById(R.id.iv_normal));
		acHolds("Opt_sleepMode", "sleepMode1");

		tap(home.findViewById(R.id.layout_time));
		View time = popup();
		tap(time.findViewById(R.id.iv_enable_off));
		((WheelView) time.findViewById(R.id.wheel_hour)).setCurrentItem(22);
		tap(time.findViewById(R.id.iv_set_ok));
		tap(time.findViewById(R.id.iv_edit_ok));
		// Only the off timer is set; the on timer stays "off".
		acHolds("Countdown_Timer_Off", "22:00", "Countdown_Timer_On", "off");
	}

	private static View popup() {
		// The content of the latest popup window the application has shown.
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
	}

	@Test
	public void timerScreenSetsBothTimesAndRefusesOnAfterOff() throws Exception {
		// No state is given, so the AC starts switched off.
		TclOwnHomePageActivity home = openAc("0a1b2c3d4e86", "Garage");

		tap(home.findViewById(R.id.iv_enable_on));
		// The timer screen is started for a result, so the request intent is kept for
		// receiveResult.
		ShadowActivity.IntentForResult timers = shadowOf(home).getNextStartedActivityForResult();
		TclOwnOffTimeSetActivity set = Robolectric.buildActivity(TclOwnOffTimeSetActivity.class, timers.intent)
				.setup().get();
		pickTime(set, R.id.layout_off, 22, 0);
		pickTime(set, R.id.layout_on, 23, 0);
		tap(set.findViewById(R.id.iv_ok));
		// An on time of 23:00 with the off time at 22:00 is refused with the alarm_off_time toast;
		// 07:30 is then accepted.
		assertEquals(set.getString(R.string.alarm_off_time), ShadowToast.getTextOfLatestToast());
		pickTime(set, R.id.layout_on, 7, 30);
		tap(set.findViewById(R.id.iv_ok));
		acHolds("Countdown_Timer_On", "07:30", "Countdown_Timer_Off", "22:00");
		waitFor(() -> set.isFinishing());

		// Robolectric does not deliver results between activities, so the timer screen's result
		// code goes back by hand.
		shadowOf(home).receiveResult(timers.intent, shadowOf(set).getResultCode(), null);
		View root = home.getWindow().getDecorView();
		assertEquals(R.drawable.switch_on, icon(root, R.id.iv_enable_on));
		tap(home.findViewById(R.id.iv_enable_off));
		// Disabling the off timer sends "off" for it and keeps the on time at 07:30.
		acHolds("Countdown_Timer_Off", "off", "Countdown_Timer_On", "07:30");
		waitFor(() -> icon(root, R.id.iv_enable_off) == R.drawable.switch_off);
	}

	@Test
	public void timerScreenSetsAnOffTimeAlone() throws Exception {
		TclOwnHomePageActivity home = openAc("0a1b2c3d4e86", "Garage");
		tap(home.findViewById(R.id.iv_enable_off));
		ShadowActivity.IntentForResult timers = shadowOf(home).getNextStartedActivityForResult();
		TclOwnOffTimeSetActivity set = Robolectric.buildActivity(TclOwnOffTimeSetActivity.class, timers.intent)
				.setup().get();
		pickTime(set, R.id.layout_off, 22, 0);
		tap(set.findViewById(R.id.iv_ok));
		acHolds("Countdown_Timer_Off", "22:00", "Countdown_Timer_On", "off");
		waitFor(() -> set.isFinishing());
	}

	/** A row of the timer screen, its wheels turned to the time, OK. */
	private static void pickTime(TclOwnOffTimeSetActivity set, int row, int hour, int min) {
		tap(set.findViewById(row));
		// Tapping a row starts the time picker for a result.
		Intent intent = shadowOf(set).getNextStartedActivityForResult().intent;
		TclOwnOffTimeSetDetailActivity detail = Robolectric.buildActivity(TclOwnOffTimeSetDetailActivity.class, intent)
				.setup().get();
		((WheelView) detail.findViewById(R.id.wheel_hour)).setCurrentItem(hour);
		((WheelView) detail.findViewById(R.id.wheel_min)).setCurrentItem(min);
		tap(detail.findViewById(R.id.iv_ok));
		// The picker's code and intent are handed back to the timer screen as Android would;
		// pickTime(set, row, 7, 30) is expected to give 07:30.
		shadowOf(set).receiveResult(intent, shadowOf(detail).getResultCode(), shadowOf(detail).getResultIntent());
	}

	@Test
	public void screenFollowsPushesAtOnceAndOtherChangesWithinAPoll() throws Exception {
		TclOwnHomePageActivity home = openAc("0a1b2c3d4e87", "Bath");
		String[] modes = home.getResources().getStringArray(R.array.mode);

		// changed at the unit, which tells the phone
		mAc.state.put("TurnOn", "on");
		// The push makes the change visible within the five-second wait, shorter than a poll
		// interval.
		mAc.pushStatus();
		waitFor(5, () -> shown(home, R.id.layout_open));

		// changed at the unit without a push: the 10 s poll brings it
		mAc.state.put("BaseMode", "heat");
		// No push this time, so the default 60-second wait covers the app's polling.
		waitFor(() -> modes[3].equals(text(home, R.id.tv_mode)));
	}

	@Test
	public void editModeUnlocksALockedNewAcLocksItAgainAndRenamesIt() throws Exception {
		startAc("0a1b2c3d4e88", "Attic").state.put("DevLock", "on");
		launch();
		assertEquals(R.drawable.lock, icon(row("Attic", R.drawable.local), R.id.iv_lock));
		// In the list, tapping the lock icon toggles the AC's DevLock.
		tap(row("Attic", R.drawable.local).findViewById(R.id.iv_lock));
		acHolds("DevLock", "off");
		// The unlock must not also report err_network.
		assertNotEquals(mList.getString(R.string.err_network), ShadowToast.getTextOfLatestToast());
		waitFor(() -> icon(row("Attic", R.drawable.local), R.id.iv_lock) == R.drawable.unlock);
		tap(row("Attic", R.drawable.local).findViewById(R.id.iv_lock));
		acHolds("DevLock", "on");
		// Locking again is also written to the stored record.
		assertTrue(stored("0a1b2c3d4e88").isDeviceLock());

		tap(mList.findViewById(R.id.btn_edit));
		rename("Attic", R.drawable.local, "Loft");
		row("Loft", R.drawable.local);
	}

	/** In edit mode: taps the row, enters the name, OK; the stand-in takes it and the screen closes. */
	private void rename(String name, int state, String newName) {
		tap(row(name, state).findViewById(R.id.layout_device));
		Intent intent = waitFor(() -> shadowOf(mList).getNextStartedActivity());
		EditDeviceActivity edit = Robolectric.buildActivity(EditDeviceActivity.class, intent).setup().get();
		assertEquals(name, ((EditText) edit.findViewById(R.id.et_device_name)).getText().toString());
		((EditText) edit.findViewById(R.id.et_device_name)).setText(newName);
		tap(edit.findViewById(R.id.iv_ok));
		acHolds("DevName", newName);
		waitFor(() -> edit.isFinishing());
	}

	/** Starts the app's LAN listener and searches until the stand-in answers. */
	private static void discover(String mac) {
		// The listener is started once; every poll then broadcasts a new search until the devices
		// map holds the MAC.
		UdpComm.getInstance().doListenerDeviceBroadcast();
		waitFor(() -> {
			UdpComm.getInstance().doFindDeviceBroadcast();
			return UdpComm.getInstance().getDevices().containsKey(mac);
		});
	}

	/** Registers and logs in a new account, and stores the login as a successful login does. */
	private XmppComm login() {
		XmppComm xmpp = TCLXmppCommHelper.getInstance();
		// regist and login each return 1 on success, which the test requires.
		assertEquals(1, xmpp.regist(mContext, mUser, "secret", "a@mail.example", "123", ""));
		assertEquals(1, xmpp.login(mContext, mUser, "secret"));
		LoginTool.LoginSucc(mUser, "secret");
		return xmpp;
	}

	@Test
	public void acFoundWhileLoggedInReportsItselfAndStaysListedWithoutAVCard() throws Exception {
		XmppComm xmpp = login();
		// only on the LAN: no account, so no vCard on the server
		startAc("0a1b2c3d4e89", "Porch");
		discover("0a1b2c3d4e89");
		// The account roster keys devices by JID, the MAC at the XMPP server's domain.
		waitFor(() -> xmpp.getDevices(mContext).containsKey("0a1b2c3d4e89@" + TclAcStandIn.XMPP_SERVER));

		launch();
		row("Porch", R.drawable.local);
	}

	@Test
	public void loginBindsTheLanAcWhichIsThenControlledLockedRenamedAndUnboundOverXmpp() throws Exception {
		startAc("0a1b2c3d4e8a", "Kitchen").loginXmpp();
		discover("0a1b2c3d4e8a");
		XmppComm xmpp = login();
		String jid = "0a1b2c3d4e8a@" + TclAcStandIn.XMPP_SERVER;
		waitFor(() -> xmpp.getDevices(mContext).containsKey(jid));

		// away from home: the AC answers over XMPP only
		mAc.stop();
		UdpComm.getInstance().getDevices().get("0a1b2c3d4e8a").removeSelf();
		mAc.loginXmpp();
		launch();
		// The remote icon shows the row is reached over XMPP.
		TclOwnHomePageActivity home = open("Kitchen", R.drawable.remote);
		tap(home.findViewById(R.id.iv_close));
		acHolds("TurnOn", "on");
		// The control page is closed before the list is used again.
		home.finish();

		// the account's roster item follows the AC's lock and name
		for (String lock : new String[] { "on", "off" }) {
			// Each round toggles the lock, waits for the AC's state and then for both the row icon
			// and the stored flag to match.
			tap(row("Kitchen", R.drawable.remote).findViewById(R.id.iv_lock));
			acHolds("DevLock", lock);
			int icon = lock.equals("on") ? R.drawable.lock : R.drawable.unlock;
			waitFor(() -> icon(row("Kitchen", R.drawable.remote), R.id.iv_lock) == icon
					&& stored("0a1b2c3d4e8a").isDeviceLock() == lock.equals("on"));
		}
		tap(mList.findViewById(R.id.btn_edit));
		rename("Kitchen", R.drawable.remote, "Pantry");
		// The rename must also reach the stored record.
		waitFor(() -> "Pantry".equals(stored("0a1b2c3d4e8a").getDeviceName()));
		tap(row("Pantry", R.drawable.remote).findViewById(R.id.iv_delete));
		// Deleting the row must drop the AC from the account's roster.
		waitFor(() -> !xmpp.getDevices(mContext).containsKey(jid));
	}

	@Test
	public void menuRowsOpenWhatTheyName() throws Exception {
		launch();
		// Pairs of a menu row id and what it must open: an activity class, or a prefix of the URI
		// it starts.
		Object[] rows = { R.id.layout_account, AccountManageActivity.class, R.id.layout_sound, SoundActivity.class,
				R.id.layout_faq, FAQActivity.class, R.id.layout_about, AboutActivity.class,
				R.id.layout_e_guide, UserGuideActivity.class, R.id.layout_tel, "tel:4005550100",
				R.id.layout_site, "http://site.example", R.id.layout_ti_world, "http://shop.example/weisite/home?",
				R.id.layout_ti_market, "http://m.jd.com/ware/search.action?",
				R.id.layout_ti_service, "http://shop.example/weisite/channel?" };
		for (int i = 0; i < rows.length; i += 2) {
			tap(mList.findViewById((Integer) rows[i]));
			Intent intent = shadowOf(mList).getNextStartedActivity();
			if (rows[i + 1] instanceof Class) {
				assertEquals(((Class<?>) rows[i + 1]).getName(), intent.getComponent().getClassName());
			} else {
				// URI rows are checked only by prefix, so query values may vary.
				assertTrue(intent.getDataString().startsWith((String) rows[i + 1]));
			}
		}
		// The device list's menu hides the firmware row.
		assertFalse(shown(mList, R.id.layout_firmware));
	}
}
