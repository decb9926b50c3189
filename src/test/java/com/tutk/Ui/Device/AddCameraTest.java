/*
 * Walks each way of adding a camera from MainActivity's menu: the Wi-Fi flow, the LAN wizard,
 * manual entry with a scanned UID, the LAN list and the LAN search dialog. It also covers renaming
 * and removing a camera. HttpStandIn runs for the whole class and is reset before each test,
 * together with CameraDevice and AoNiApplication. Each test first logs in, which builds
 * MainActivity into main. choose() then opens a flow through NewAddDeviceActivity, and added()
 * hands the finished flow's result back to MainActivity. added() then waits for the row to read
 * Online and for the cloud account to carry the name.
 */
package com.tutk.Ui.Device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Adapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.tordetix.R;
import com.tutk.IOTC.CameraDevice;
import com.tutk.System.AoNiApplication;
import com.tutk.Ui.Login.LoginActivity;
import com.tutk.Ui.MainActivity;

import java.time.Duration;
import java.util.Arrays;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowScanResult;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;

import standin.HttpStandIn;

/**
 * Each way of adding a camera, from MainActivity's menu back to its list and the cloud account;
 * renaming and removing reach the cloud too.
 */
@RunWith(RobolectricTestRunner.class)
public class AddCameraTest {
	/**
	 * Set by login(), so every test must log in before tearDown destroys it.
	 */
	private ActivityController<MainActivity> main;
	/**
	 * The intent of the flow MainActivity started for a result; added() passes it back through
	 * receiveResult, pairing the result with its request.
	 */
	private Intent flowIntent;
	/**
	 * The logged-in account, which inCloud uses to look up cameras in HttpStandIn.
	 */
	private String account;

	@BeforeClass
	public static void startCloud() throws Exception {
		HttpStandIn.start();
	}

	@AfterClass
	public static void stopCloud() {
		HttpStandIn.stop();
	}

	@Before
	public void setUp() throws Exception {
		// Runs the server reset and CameraDevice.reload before the app re-initialises, so the new
		// app state starts from fresh data.
		HttpStandIn.reset();
		CameraDevice.reload();
		// what the app class does at start
		AoNiApplication.getInstance().SystemDeInit();
		AoNiApplication.getInstance().setmContext(RuntimeEnvironment.getApplication());
		AoNiApplication.getInstance().AoNiInit();
	}

	@After
	public void tearDown() {
		main.pause().stop().destroy();
	}

	/** Logs in to the cloud account, which opens the camera list. */
	private void login(String email, String password) throws Exception {
		account = email;
		final LoginActivity login = Robolectric.setupActivity(LoginActivity.class);
		type(login, R.id.email, email);
		type(login, R.id.pwd, password);
		click(login, R.id.btnLogin);
		// The login screen finishing is the sign that it has started MainActivity, whose intent is
		// taken next.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return login.isFinishing();
			}
		});
		main = Robolectric.buildActivity(MainActivity.class, shadowOf(login).getNextStartedActivity()).setup();
	}

	private static void waitFor(Callable<Boolean> done) throws Exception {
		// Up to 400 rounds of 25 ms, about ten seconds of real time. The main looper is idled each
		// round so callbacks posted from other threads run, and the final check fails the test if
		// the condition never held.
		for (int i = 0; i < 400 && !done.call(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(25);
		}
		assertTrue(done.call());
	}

	private static void idleFor(int ms) {
		// Advances the looper's clock, running tasks delayed up to ms without waiting that long in
		// real time.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	private static void type(Object screen, int id, String text) {
		((EditText) find(screen, id)).setText(text);
	}

	private static void click(Object screen, int id) {
		find(screen, id).performClick();
		// Idles after the click so that work the click posted to the main thread is done before
		// the next step.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static View find(Object screen, int id) {
		// A screen is either an Activity or a View such as a list row; both are searched with
		// findViewById.
		return screen instanceof Activity ? ((Activity) screen).findViewById(id) : ((View) screen).findViewById(id);
	}

	private static Fragment step(Activity flow) {
		// A flow shows its current step as the fragment in R.id.main.
		return flow.getFragmentManager().findFragmentById(R.id.main);
	}

	private static void rows(final Object screen, final int id, final int count) throws Exception {
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return ((ListView) find(screen, id)).getAdapter().getCount() == count;
			}
		});
	}

	private static void shows(final Activity flow, final Class<? extends Fragment> step) throws Exception {
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return step.isInstance(step(flow));
			}
		});
	}

	private void menu(int item) {
		click(main.get(), R.id.menu);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The screen MainActivity started last for its result, created as Android would. */
	private <T extends Activity> T startedForResult(Class<T> screen) {
		// Consumes the record of the last start-for-result, so each flow start can be taken only
		// once.
		flowIntent = shadowOf(main.get()).getNextStartedActivityForResult().intent;
		assertEquals(screen.getName(), flowIntent.getComponent().getClassName());
		return Robolectric.buildActivity(screen, flowIntent).setup().get();
	}

	/** The add chooser's option, opened from the menu. */
	private <T extends Activity> T choose(int option, Class<T> flow) {
		// Menu item 0 opens the chooser. Clicking an option must finish the chooser, after which
		// the flow is read as a start-for-result from MainActivity.
		menu(0);
		Intent chooser = shadowOf(main.get()).getNextStartedActivity();
		NewAddDeviceActivity screen = Robolectric.buildActivity(NewAddDeviceActivity.class, chooser).setup().get();
		click(screen, option);
		assertTrue(screen.isFinishing());
		return startedForResult(flow);
	}

	/** The alert a refused input shows, and the flow stays open. */
	private static void refused(Activity flow, int message) {
		// Passes only if the alert's message is the expected string resource. The alert is then
		// dismissed so that later lookups of the latest alert find newer ones.
		AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(flow.getString(message), shadowOf(alert).getMessage().toString());
		alert.dismiss();
		assertFalse(flow.isFinishing());
	}

	/** MainActivity's row of the camera once it shows the status. */
	private View row(final String name, final String status) throws Exception {
		final ListView list = (ListView) main.get().findViewById(R.id.camera_list);
		// A one-element array lets the anonymous Callable pass the matching row out to the caller.
		final View[] row = new View[1];
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				Adapter rows = list.getAdapter();
				// Rows come straight from the adapter's getView, so no layout is needed. The first
				// row with a matching name decides, and it passes only if its status also matches.
				for (int i = 0; i < rows.getCount(); i++) {
					row[0] = rows.getView(i, null, list);
					if (((TextView) row[0].findViewById(R.id.name)).getText().toString().equals(name))
						return ((TextView) row[0].findViewById(R.id.status)).getText().toString().equals(status);
				}
				return false;
			}
		});
		return row[0];
	}

	/** The cloud account's name of the camera once it is there. */
	private void inCloud(final String uid, final String name) throws Exception {
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				String[] camera = HttpStandIn.cameraCloud.camera(account, uid);
				// A null name waits for the camera to be gone from the account; otherwise element
				// 0 of the account's record must equal name.
				return name == null ? camera == null : camera != null && camera[0].equals(name);
			}
		});
	}

	/** The finished flow's result reaches MainActivity, whose list then shows the camera online. */
	private void added(Activity flow, String name, String uid) throws Exception {
		assertTrue(flow.isFinishing());
		// Hands the flow's result code and data back to MainActivity under the request intent it
		// was started with.
		shadowOf(main.get()).receiveResult(flowIntent, shadowOf(flow).getResultCode(), shadowOf(flow).getResultIntent());
		row(name, "Online");
		inCloud(uid, name);
	}

	@Test
	public void wifiFlowSendsThePickedNetworkAndAddsTheCameraThatJoins() throws Exception {
		login("bob@mail.example", "bob45678");
		WifiManager wifi = (WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE);
		WifiInfo connected = ShadowWifiInfo.newInstance();
		shadowOf(connected).setSSID("HomeNet");
		shadowOf(wifi).setConnectionInfo(connected);
		// Two scan results: the connected HomeNet secured with WPA2-PSK and the open GuestNet.
		shadowOf(wifi).setScanResults(Arrays.asList(ShadowScanResult.newInstance("HomeNet", "", "[WPA2-PSK-CCMP]", -50, 2412),
				ShadowScanResult.newInstance("GuestNet", "", "[ESS]", -60, 2437)));
		NewAddWifiCameraActivity flow = choose(R.id.ll_add_wifi, NewAddWifiCameraActivity.class);
		click(flow, R.id.next);
		// The SSID field starts out as the network the phone is connected to.
		assertEquals("HomeNet", ((TextView) flow.findViewById(R.id.enterSSID)).getText().toString());
		click(flow, R.id.more);
		ListView networks = (ListView) ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(android.R.id.content)).getChildAt(0);
		// Position 1 in the dialog's list is GuestNet, the second scan result.
		networks.performItemClick(null, 1, 0);
		type(flow, R.id.enterPwd, "guest123");
		click(flow, R.id.next);
		// The next step's fragment receives the picked network as its "ssid" argument.
		assertEquals("GuestNet", step(flow).getArguments().getString("ssid"));
		// a minute later the app searches the LAN: the camera waiting for Wi-Fi is not on it
		found(flow, 2);
		// nor after the LAN's network with a wrong password; with the right one it joins
		click(flow, R.id.lefticon);
		type(flow, R.id.enterPwd, "wrong123");
		click(flow, R.id.next);
		found(flow, 2);
		click(flow, R.id.lefticon);
		type(flow, R.id.enterPwd, "home1234");
		click(flow, R.id.next);
		found(flow, 3);
		ListView found = (ListView) flow.findViewById(R.id.devicelist);
		// Position 2 is the third camera, the one that appeared only after the right password.
		found.getAdapter().getView(2, null, found).findViewById(R.id.uid_bg).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		type(flow, R.id.name, "Porch");
		click(flow, R.id.save);
		// Saving without a camera password is refused.
		refused(flow, R.string.tips_dev_security_code);
		type(flow, R.id.pwd, "cam13579");
		click(flow, R.id.save);
		added(flow, "Porch", "STANDIN0000000000004");
	}

	/** The Wi-Fi flow's LAN search, a minute after the smart connection starts, once it lists count cameras. */
	private static void found(final Activity flow, int count) throws Exception {
		// Sixty seconds of looper time let the flow's delayed LAN search start. The result view
		// must then show, and the device list must reach count rows.
		idleFor(60000);
		waitFor(() -> flow.findViewById(R.id.resultview).getVisibility() == View.VISIBLE);
		rows(flow, R.id.devicelist, count);
	}

	/** The LAN flow's step 2 for the found camera at position, logged in to an account. */
	private NewAddLanCameraActivity lanStep2(int position) throws Exception {
		// Logs in, opens the LAN flow, waits for its two found cameras, picks the one at position
		// and moves on to step 2.
		login("bob@mail.example", "bob45678");
		NewAddLanCameraActivity flow = choose(R.id.ll_add_lan, NewAddLanCameraActivity.class);
		click(flow, R.id.next);
		rows(flow, R.id.lanlist, 2);
		((ListView) flow.findViewById(R.id.lanlist)).performItemClick(null, position, 0);
		click(flow, R.id.next);
		return flow;
	}

	@Test
	public void lanFlowAddsAFoundCameraAndSetsItsWifi() throws Exception {
		NewAddLanCameraActivity flow = lanStep2(1);
		// The nickname is prefilled from the picked camera: here 000002, the tail of UID
		// STANDIN0000000000002.
		assertEquals("000002", ((EditText) flow.findViewById(R.id.nickname)).getText().toString());
		click(flow, R.id.next);
		refused(flow, R.string.tips_dev_security_code);
		type(flow, R.id.pwd, "cam67890");
		click(flow, R.id.next);
		// With the right password the wizard moves on to NewLanStep3.
		shows(flow, NewLanStep3.class);
		// then the camera's own network: its list, a password, and Enter sends it
		click(flow, R.id.next);
		rows(flow, R.id.wifilist, 2);
		ListView networks = (ListView) flow.findViewById(R.id.wifilist);
		networks.performItemClick(null, 0, 0);
		View row = networks.getAdapter().getView(0, null, networks);
		type(row, R.id.pwd, "home1234");
		click(row, R.id.ok);
		EditText password = (EditText) flow.findViewById(R.id.pwd);
		password.setText("newpass1");
		// A done action on the password field sends the form, as the Enter key would, without a
		// separate button.
		password.onEditorAction(EditorInfo.IME_ACTION_DONE);
		shows(flow, NewLanStep7.class);
		// The typed password must have reached the camera's record.
		assertEquals("newpass1", CameraDevice.get("STANDIN0000000000002").wifiPassword);
		click(flow, R.id.complete);
		added(flow, "000002", "STANDIN0000000000002");
	}

	@Test
	public void lanFlowWithAWrongPasswordOffersARetry() throws Exception {
		NewAddLanCameraActivity flow = lanStep2(0);
		type(flow, R.id.pwd, "wrong");
		click(flow, R.id.next);
		// A wrong password leads to the failure step, NewLanStep4.
		shows(flow, NewLanStep4.class);
		click(flow, R.id.retry);
		assertTrue(step(flow) instanceof NewLanStep2);
	}

	@Test
	public void lanFlowsFailureScreenGoesBackByItsBackIcon() throws Exception {
		NewAddLanCameraActivity flow = lanStep2(0);
		type(flow, R.id.pwd, "wrong");
		click(flow, R.id.next);
		shows(flow, NewLanStep4.class);
		click(flow, R.id.lefticon);
		// The back icon returns to step 2 just as Retry does.
		assertTrue(step(flow) instanceof NewLanStep2);
	}

	@Test
	public void manualFlowRefusesAShortUidAndAddsAScannedOne() throws Exception {
		login("alice@mail.example", "alice123");
		NewAddManualCameraActivity flow = choose(R.id.ll_add_manual, NewAddManualCameraActivity.class);
		// This UID has 19 characters, one fewer than the 20 of STANDIN0000000000003, so the next
		// click is refused with the UID-length tip.
		type(flow, R.id.uid, "STANDIN000000000003");
		type(flow, R.id.pwd, "cam24680");
		click(flow, R.id.next);
		refused(flow, R.string.tips_dev_uid_character);
		click(flow, R.id.barcode);
		Intent scan = shadowOf(flow).getNextStartedActivityForResult().intent;
		// Delivers a scan result under the "SCAN_RESULT" extra, as a barcode scanner would, to the
		// request the barcode button started.
		shadowOf(flow).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", "STANDIN0000000000003"));
		// Lets the flow apply the scanned UID before Next is clicked.
		idleFor(500);
		click(flow, R.id.next);
		added(flow, "000003", "STANDIN0000000000003");
	}

	@Test
	public void lanListAddsATappedCamera() throws Exception {
		login("bob@mail.example", "bob45678");
		// Menu item 1 opens the LAN list screen, AddDeviceMainActivity.
		menu(1);
		AddDeviceMainActivity search = Robolectric
				.buildActivity(AddDeviceMainActivity.class, shadowOf(main.get()).getNextStartedActivity()).setup().get();
		// row 0 adds by UID or scan, the found cameras follow
		rows(search, R.id.lstCameraSearch, 3);
		((ListView) search.findViewById(R.id.lstCameraSearch)).performItemClick(null, 2, 2);
		// The tap at position 2, the second found camera, must start AddDeviceActivity with that
		// camera's UID filled in.
		AddDeviceActivity flow = startedForResult(AddDeviceActivity.class);
		assertEquals("STANDIN0000000000002", ((EditText) flow.findViewById(R.id.uid)).getText().toString());
		type(flow, R.id.pwd, "cam67890");
		click(flow, R.id.next);
		added(flow, "000002", "STANDIN0000000000002");
	}

	/** The dialog of MainActivity's LAN search once it has its results. */
	private static ShadowAlertDialog searchResults() throws Exception {
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// Waits until the first item of the latest alert begins with STANDIN, which means
				// the search has listed cameras.
				return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getItems()[0].toString().startsWith("STANDIN");
			}
		});
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void lanSearchOffersOnlyCamerasNotAdded() throws Exception {
		login("bob@mail.example", "bob45678");
		// Menu item 2 runs the LAN search that shows its results in a dialog.
		menu(2);
		searchResults().clickOnItem(0);
		AddDeviceActivity flow = startedForResult(AddDeviceActivity.class);
		type(flow, R.id.pwd, "cam12345");
		click(flow, R.id.next);
		added(flow, "000001", "STANDIN0000000000001");
		menu(2);
		// Picking item 0 again after that camera was added shows the duplicated toast instead of
		// opening a flow.
		searchResults().clickOnItem(0);
		assertEquals(main.get().getString(R.string.tips_add_camera_duplicated), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void renameAndRemoveReachTheCloud() throws Exception {
		login("bob@mail.example", "bob45678");
		click(row("Shop", "Online"), R.id.more);
		// Item 9 of a row's menu renames the camera, and the rename must reach the cloud account.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(9);
		AlertDialog rename = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) shadowOf(rename).getView()).setText("Shop front");
		rename.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		inCloud("STANDIN0000000000003", "Shop front");
		click(row("Shop front", "Online"), R.id.more);
		// Item 10 removes the camera; after confirming, the account no longer lists it and
		// MainActivity's adapter is empty.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(10);
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		inCloud("STANDIN0000000000003", null);
		assertEquals(0, ((ListView) main.get().findViewById(R.id.camera_list)).getAdapter().getCount());
	}
}
