/*
 * Tests the app's services as a user reaches them, under Robolectric, with HttpStandIn and
 * BLNetwork set up before each test. Helpers poll the main looper, build each next screen from the
 * intent the last one started, and open a device's control page from the list. restartApp reruns
 * the application's onCreate as a new start would. The update tests run the download until its
 * notification goes away while a security manager turns System.exit into an exception, so an exit
 * can be observed. Tests that change the app's flags, handlers or log stream put them back in
 * finally blocks.
 */
package com.ralsadex.aircondition.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.norvidor.log.LogcatHelper;
import com.norvidor.log.MyDate;
import com.ralsadex.aircondition.AirApplication;
import com.ralsadex.aircondition.R;
import com.ralsadex.aircondition.common.Settings;

import cn.com.broadlink.blnetwork.BLNetwork;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.Permission;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import standin.HttpStandIn;

/**
 * The app's services as a user meets them, against the HTTP and Broadlink stand-ins: the update
 * (check, download with its notification, package and signature check, installer), the about and
 * firmware screens, the beep setting, the web pages, the menu links, the crash log, the log
 * capture, the SD-card warning and the exit.
 */
@RunWith(RobolectricTestRunner.class)
public class AppServicesTest {
	/**
	 * Filled in order with the version code, version name, package file name and update notes,
	 * e.g. 2, "1.1", "OtherApp.apk" and "Faster list" offer version 1.1 as that package file.
	 */
	private static final String UPDATE_INFO = "{\"version\":%d,\"versionName\":\"%s\",\"url\":\"http://update.example/soft/%s\","
			+ "\"updates\":\"%s\",\"camera_version\":0}";

	private AirApplication mApp;

	@Before
	public void setUp() throws Exception {
		BLNetwork.reload();
		HttpStandIn.start();
		mApp = (AirApplication) RuntimeEnvironment.getApplication();
	}

	@After
	public void tearDown() {
		mApp.finish();
		HttpStandIn.stop();
	}

	private static void waitFor(Callable<Boolean> done) throws Exception {
		// At most 100 rounds of 100 ms, about 10 seconds. Sleeping first gives other threads time
		// to post before the looper runs their work.
		for (int i = 0; i < 100 && !done.call(); i++) {
			Thread.sleep(100);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue(done.call());
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/** Builds the activity the screen has just started. */
	private static <T extends Activity> T next(Activity from, Class<T> type) throws Exception {
		// Peeking leaves the intent in place; the next line takes it and checks that it opens the
		// expected screen.
		waitFor(() -> shadowOf(from).peekNextStartedActivity() != null);
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(type.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	/** The launcher as Android starts it, then the device list it opens. */
	private static DeviceListActivity openDeviceList() throws Exception {
		return next(Robolectric.buildActivity(LoadingActivity.class).setup().get(), DeviceListActivity.class);
	}

	/** Taps the device's row on the list: its state is read and its control page opens. */
	private static HomePageActivity openControlPage(String name) throws Exception {
		DeviceListActivity list = openDeviceList();
		ListView rows = (ListView) list.findViewById(R.id.lv_device);
		View[] row = new View[1];
		// Builds each row until one shows the device's name. The match stays in row[0] because the
		// loop returns at once.
		waitFor(() -> {
			for (int i = 0; rows.getAdapter() != null && i < rows.getAdapter().getCount(); i++) {
				row[0] = rows.getAdapter().getView(i, null, rows);
				if (name.equals(((TextView) row[0].findViewById(R.id.tv_devicename)).getText().toString())) {
					return true;
				}
			}
			return false;
		});
		row[0].findViewById(R.id.layout_device).performClick();
		return next(list, HomePageActivity.class);
	}

	/** Starts the app again, as a new process would: the capture of the last start ends first. */
	private void restartApp() {
		// The log capture of the previous start is stopped before onCreate runs again.
		LogcatHelper.getInstance(mApp).stop();
		mApp.onCreate();
	}

	private NotificationManager notifications() {
		return (NotificationManager) mApp.getSystemService(Context.NOTIFICATION_SERVICE);
	}

	/** The text the progress notification shows. */
	private String shown(Notification notification) {
		// Inflates the notification's RemoteViews to read them; e.g. "Downloaded 100% 100" is the
		// text followed by the bar's progress.
		View view = notification.contentView.apply(mApp, null);
		return ((TextView) view.findViewById(R.id.notify_text)).getText() + " "
				+ ((ProgressBar) view.findViewById(R.id.notify_pb)).getProgress();
	}

	/** Runs the download until the task ends; true when it ended in the app's exit (System.exit). */
	private boolean runUpdate() throws Exception {
		// The manager allows every permission, including its own removal in finally, and turns
		// System.exit into an exception. Because waitFor runs the looper's tasks on this thread,
		// an exit from such a task arrives in the catch below.
		System.setSecurityManager(new SecurityManager() {
			@Override
			public void checkPermission(Permission perm) {
			}

			@Override
			public void checkExit(int status) {
				throw new SecurityException("exit " + status);
			}
		});
		try {
			// The download has ended when its notification, id 1, is gone.
			waitFor(() -> shadowOf(notifications()).getNotification(1) == null);
			return false;
		} catch (SecurityException exit) {
			return true;
		} finally {
			System.setSecurityManager(null);
		}
	}

	/** Robolectric cannot map the archive into memory; the signature check then reads it plainly. */
	@Implements(className = "android.os.incremental.IncrementalManager", isInAndroidSdk = false)
	public static class ShadowIncrementalManager {
		@Implementation
		protected static boolean isIncrementalFileFd(FileDescriptor fd) {
			return true;
		}
	}

	@Test
	@Config(shadows = ShadowIncrementalManager.class)
	public void updateCheckOffersTheNewVersionAndAnotherAppIsRefused() throws Exception {
		// Offers version code 2, whose package belongs to another app.
		HttpStandIn.serve("updates.example", "/soft/AirConditionVersion.html",
				String.format(UPDATE_INFO, 2, "1.1", "OtherApp.apk", "Faster list").getBytes(StandardCharsets.UTF_8));
		DeviceListActivity list = openDeviceList();
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& "Faster list".equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString()));
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Runs one task at a time, so the notification is seen at 0% before any progress.
		while (shadowOf(notifications()).getNotification(1) == null) {
			shadowOf(Looper.getMainLooper()).runOneTask();
		}

		Notification progress = shadowOf(notifications()).getNotification(1);
		assertEquals("Downloaded 0% 0", shown(progress));
		assertFalse(runUpdate());
		assertEquals("Downloaded 100% 100", shown(progress));
		// The download itself completes; only the install step is skipped.
		assertTrue(new File(Settings.TEMP_PATH, "update.apk").exists());
		// another package: no installer, the app goes on
		assertNull(shadowOf(mApp).getNextStartedActivity());
		assertFalse(list.isFinishing());
	}

	@Test
	@Config(shadows = ShadowIncrementalManager.class)
	public void aboutShowsTheVersionsAndInstallsTheNewOne() throws Exception {
		PackageManager pm = mApp.getPackageManager();
		// the installed app is signed as the served update is
		shadowOf(pm).getInternalMutablePackageInfo(mApp.getPackageName()).signatures = pm.getPackageArchiveInfo(
				"stubs/data/www/update.example/soft/AirCondition.apk", PackageManager.GET_SIGNATURES).signatures;
		// Serves version code 1, named "1.0", which is the installed version, so nothing is marked
		// and the button only shows a toast.
		HttpStandIn.serve("update.example", "/soft/AirConditionVersion.html",
				String.format(UPDATE_INFO, 1, "1.0", "AirCondition.apk", "").getBytes(StandardCharsets.UTF_8));
		AboutActivity same = Robolectric.setupActivity(AboutActivity.class);
		waitFor(() -> text(same, R.id.tv_latest_version).equals("Latest version: 1.0"));
		assertNull(((TextView) same.findViewById(R.id.tv_latest_version)).getCompoundDrawables()[0]);
		same.findViewById(R.id.iv_update).performClick();
		assertEquals("This is the latest version", ShadowToast.getTextOfLatestToast());

		// After reset, HttpStandIn serves its own update info, version 1.1, as the checks below
		// expect.
		HttpStandIn.reset();
		AboutActivity about = Robolectric.setupActivity(AboutActivity.class);
		assertEquals("1.0", text(about, R.id.tv_version));
		waitFor(() -> text(about, R.id.tv_latest_version).equals("Latest version: 1.1"));
		assertNotNull(((TextView) about.findViewById(R.id.tv_latest_version)).getCompoundDrawables()[0]);
		about.findViewById(R.id.iv_update).performClick();
		assertEquals("Update started", ShadowToast.getTextOfLatestToast());
		// The download ends in System.exit after it starts the installer.
		assertTrue(runUpdate());
		Intent installer = shadowOf(mApp).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, installer.getAction());
		assertEquals("application/vnd.android.package-archive", installer.getType());
		// The installer is pointed at the downloaded file in the temp path.
		assertEquals(Uri.fromFile(new File(Settings.TEMP_PATH, "update.apk")), installer.getData());
		assertTrue(about.isFinishing());
	}

	@Test
	public void firmwareShowsBothVersionsAndTheDeviceTakesTheImage() throws Exception {
		// Image 540 is served only at this path; image 541 has no file.
		HttpStandIn.serve("firmware.example", "/bin/SPLITAIR-6-540.bin", new byte[] { 1, 2, 3 });
		BLNetwork.Device device = BLNetwork.getDevice("b4:43:0d:a0:00:01");
		HomePageActivity home = openControlPage("Living room");
		// the menu marks the newer image: 537 on the device, 538 on the server
		waitFor(() -> home.findViewById(R.id.iv_firmware_update).getVisibility() == View.VISIBLE);
		home.findViewById(R.id.layout_firmware).performClick();
		FirmwareActivity firmware = next(home, FirmwareActivity.class);
		waitFor(() -> text(firmware, R.id.tv_firmware_version).equals("537"));
		assertEquals("538", text(firmware, R.id.tv_server_version));

		View force = firmware.findViewById(R.id.tv_force_update);
		// With the address field empty, the forced update takes the server's 538 image.
		force.performClick();
		waitFor(() -> "Update succeeded".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(538, device.version);
		EditText url = (EditText) firmware.findViewById(R.id.et_url);
		url.setText("http://firmware.example/bin/SPLITAIR-6-540.bin");
		// Time passes before the next tap on the same view.
		SystemClock.sleep(500);
		// Clears the last toast so the wait below cannot match the success toast of the first
		// update.
		ShadowToast.reset();
		force.performClick();
		waitFor(() -> "Update succeeded".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(540, device.version);
		// an address with no image: the device refuses, its version stays
		url.setText("http://firmware.example/bin/SPLITAIR-6-541.bin");
		SystemClock.sleep(500);
		force.performClick();
		// The failure toast ends with the device's code in brackets.
		waitFor(() -> ShadowToast.getTextOfLatestToast().endsWith("(-5)"));
		assertEquals(540, device.version);
	}

	@Test
	public void beepSettingGoesWithTheNextCommand() throws Exception {
		BLNetwork.Device device = BLNetwork.getDevice("b4:43:0d:a0:00:01");
		HomePageActivity home = openControlPage("Living room");
		// the menu's row (the control page's drawer has a sound row too)
		View soundRow = home.getSupportFragmentManager()
				.findFragmentByTag("android:switcher:" + R.id.vp_control + ":1").getView().findViewById(R.id.layout_sound);
		// The first tap turns the sound off and the second turns it on. The default passed to
		// getBoolean is the opposite of the expected value, so the stored flag must really be
		// present.
		for (int beep = 0; beep <= 1; beep++) {
			SystemClock.sleep(500);
			soundRow.performClick();
			next(home, SoundActivity.class).findViewById(R.id.iv_switch).performClick();
			assertEquals(beep == 1, mApp.getSharedPreferences("USER_SETTING_FILE", 0).getBoolean("AIR_SOUND", beep == 0));
			// the next command: power off, then on again
			home.findViewById(beep == 0 ? R.id.iv_power : R.id.iv_close).performClick();
			// A copy for the lambda, which needs an effectively final value.
			int power = beep;
			waitFor(() -> device.ac.get("power") == power);
			// The command that changed the power also carried the beep setting.
			assertEquals(beep, (int) device.ac.get("buzzing"));
		}
	}

	/** The page loads in the screen's WebView, its bar follows the progress, and back leaves. */
	private static void checkWebPage(Activity page, String url, String title) {
		WebView web = (WebView) page.findViewById(R.id.wv_user_guide);
		ProgressBar bar = (ProgressBar) page.findViewById(R.id.progress_bar);
		assertEquals(url, shadowOf(web).getLastLoadedUrl());
		assertEquals(title, text(page, R.id.tv_title));
		// Progress is fed to the page's chrome client as the WebView would report it: 40 shows the
		// bar at 40, and 100 hides it.
		shadowOf(web).getWebChromeClient().onProgressChanged(web, 40);
		assertEquals(40, bar.getProgress());
		assertEquals(View.VISIBLE, bar.getVisibility());
		shadowOf(web).getWebChromeClient().onProgressChanged(web, 100);
		assertEquals(View.GONE, bar.getVisibility());
		page.findViewById(R.id.iv_return).performClick();
		assertTrue(page.isFinishing());
	}

	@Test
	public void menuRowsOpenTheWebPagesAndTheLinks() throws Exception {
		DeviceListActivity list = openDeviceList();
		// the menu page of the list: no firmware row, as there is no device
		assertEquals(View.GONE, list.findViewById(R.id.layout_firmware).getVisibility());
		list.findViewById(R.id.layout_faq).performClick();
		checkWebPage(next(list, FAQActivity.class), "http://vendor.example/home/faq.php", "FAQ");
		list.findViewById(R.id.layout_e_guide).performClick();
		checkWebPage(next(list, UserGuideActivity.class), "http://guide-host.example/home/user/guide.html",
				mApp.getString(R.string.e_guide));
		list.findViewById(R.id.layout_account).performClick();
		AccountManageActivity account = next(list, AccountManageActivity.class);
		((EditText) account.findViewById(R.id.et_user)).setText("alice");
		account.findViewById(R.id.btn_forget).performClick();
		checkWebPage(next(account, FindPasswordActivity2.class), "http://cloud.example/findPwd.html",
				mApp.getString(R.string.find_pwd));

		// Rows and the links they must open, paired by index; the first row dials and the others
		// view a page.
		int[] rows = { R.id.layout_tel, R.id.layout_site, R.id.layout_ti_world, R.id.layout_ti_market, R.id.layout_ti_service };
		String[] links = { "tel:4005550100", "http://site.example",
				"http://shop.example/weisite/home?pid=100001&bid=200001&wechatid=fromUsername",
				"http://m.jd.com/ware/search.action?sid=e2d90015bf28bac78350a88596046dc9&keyword=TCL%E7%A9%BA%E8%B0%83&catelogyList=",
				"http://shop.example/weisite/channel?pid=100001&bid=200001&wechatid=fromUsername&categoryid=300001&wxref=mp.weixin.qq.com" };
		for (int i = 0; i < rows.length; i++) {
			list.findViewById(rows[i]).performClick();
			// Each tap starts its intent at once, so the intent is taken without waiting.
			Intent intent = shadowOf(list).getNextStartedActivity();
			assertEquals(i == 0 ? Intent.ACTION_DIAL : Intent.ACTION_VIEW, intent.getAction());
			assertEquals(links[i], intent.getDataString());
		}
	}

	@Test
	public void crashIsLoggedUnderTheAppsPathsAndHandedOn() throws Exception {
		List<Throwable> handedOn = new ArrayList<Throwable>();
		// The JVM's handler is saved here and restored in finally, so later tests keep it.
		Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
		// Collects what the app's handler hands on, in place of ending the test run.
		Thread.setDefaultUncaughtExceptionHandler((thread, e) -> handedOn.add(e));
		try {
			ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
			// The restart runs onCreate again with storage mounted; the log checked below is
			// written after this start.
			restartApp();
			for (String message : new String[] { "no reply", "bad frame" }) {
				Thread crash = new Thread(() -> {
					throw new IllegalStateException(message);
				}, "RefreshThread");
				crash.start();
				// Joining waits until each thread has died and its exception has been handled,
				// before the file is read.
				crash.join();
			}
			// Both crashes go to one file for the day, named by MyDate's date stamp.
			String log = new String(Files.readAllBytes(new File(Settings.BASE_PATH + "/crash", MyDate.getFileName() + ".log").toPath()),
					StandardCharsets.UTF_8);
			assertTrue(log.contains(" RefreshThread\n"));
			assertTrue(log.contains("java.lang.IllegalStateException: no reply\n\tat " + getClass().getName()));
			assertTrue(log.contains("java.lang.IllegalStateException: bad frame\n\tat " + getClass().getName()));
			// Both exceptions are passed on to the handler that was set before.
			assertEquals(2, handedOn.size());
		} finally {
			Thread.setDefaultUncaughtExceptionHandler(before);
		}
	}

	private static String daysAgo(int days) {
		Calendar c = Calendar.getInstance();
		c.add(Calendar.DAY_OF_MONTH, -days);
		return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(c.getTime());
	}

	@Test
	public void appLogGoesToTheDatedFileAndOldFilesAreDeleted() throws Exception {
		// Robolectric's log output goes to this file during the test; finally closes and deletes
		// it.
		File buffer = new File("target/android.log");
		PrintStream stream = new PrintStream(new FileOutputStream(buffer), true);
		ShadowLog.stream = stream;
		try {
			File dir = new File(Environment.getExternalStorageDirectory(), "TclAirLog/TclAirLog");
			dir.mkdirs();
			// Files from 5 days and 2 days back; the new start must delete only the older one.
			File old = new File(dir, daysAgo(5) + "-TclAirLog.log");
			File recent = new File(dir, daysAgo(2) + "-TclAirLog.log");
			old.createNewFile();
			recent.createNewFile();
			// a debug build captures its log: the app is debuggable from this start on
			mApp.getApplicationInfo().flags |= ApplicationInfo.FLAG_DEBUGGABLE;
			LogcatHelper.getInstance(mApp).init(mApp);
			// the about screen logs its request; closing it ends the capture of this start
			ActivityController<AboutActivity> about = Robolectric.buildActivity(AboutActivity.class).setup();
			waitFor(() -> text(about.get(), R.id.tv_latest_version).equals("Latest version: 1.1"));
			about.pause().stop().destroy();
			// The restart ends the capture of this start, after which the dated log must hold the
			// about screen's request line.
			restartApp();

			File log = new File(dir, MyDate.getFileName() + "-TclAirLog.log");
			waitFor(() -> log.exists() && new String(Files.readAllBytes(log.toPath()), StandardCharsets.UTF_8)
					.contains("D/JSONAccessor(0): request: http://update.example/soft/AirConditionVersion.html"));
			assertFalse(old.exists());
			assertTrue(recent.exists());
		} finally {
			// Reset so later tests do not capture logs.
			LogcatHelper.APP_DBG = false;
			ShadowLog.stream = null;
			stream.close();
			buffer.delete();
		}
	}

	@Test
	public void sdCardRemovalWarnsAndExitLeaves() throws Exception {
		SoundActivity screen = Robolectric.setupActivity(SoundActivity.class);
		Intent removed = new Intent(Intent.ACTION_MEDIA_REMOVED, Uri.parse("file:///sdcard"));
		// the app's files are not on a card: no warning
		mApp.sendBroadcast(removed);
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(ShadowAlertDialog.getLatestAlertDialog());

		// Moving storage to a subdirectory and restarting puts the app's files on the card, so the
		// next removal warns.
		ShadowEnvironment.setExternalStorageDirectory(new File(Environment.getExternalStorageDirectory(), "sdcard").toPath());
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		restartApp();
		mApp.sendBroadcast(removed);
		shadowOf(Looper.getMainLooper()).idle();
		AlertDialog warning = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(mApp.getString(R.string.warn_sdcard_miss), shadowOf(warning).getMessage().toString());
		// Mounting the card again closes the warning.
		mApp.sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED, Uri.parse("file:///sdcard")));
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(warning.isShowing());

		// An eject warns again, and its negative button closes the screen.
		mApp.sendBroadcast(new Intent(Intent.ACTION_MEDIA_EJECT, Uri.parse("file:///sdcard")));
		shadowOf(Looper.getMainLooper()).idle();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(screen.isFinishing());
	}

	@Test
	public void backTwiceInTimeLeavesTheApp() throws Exception {
		DeviceListActivity list = openDeviceList();
		list.onBackPressed();
		assertEquals(mApp.getString(R.string.double_click_exit), ShadowToast.getTextOfLatestToast());
		// 1.6 seconds is longer than the window for a second back press, so the next press only
		// warns again, and the press after it comes in time and leaves.
		Thread.sleep(1600);
		list.onBackPressed();
		assertFalse(list.isFinishing());
		list.onBackPressed();
		assertTrue(list.isFinishing());
		// the app has closed: the device sync ends and the SDK is dropped
		assertNull(mApp.mDeviceRefreshThread);
		assertNull(AirApplication.mBlNetwork);
	}
}
