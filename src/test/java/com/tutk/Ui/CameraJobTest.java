package com.tutk.Ui;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.tordetix.R;
import com.tutk.IOTC.CameraDevice;
import com.tutk.P2PCam264.DatabaseManager;
import com.tutk.System.AoNiApplication;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/**
 * The camera screens as a user reaches them: the camera list (MainActivity) with the stand-in
 * camera that holds three alarms and two recordings, its settings menu, and the screens it opens.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class CameraJobTest {
	protected static final String UID = "STANDIN0000000000001";
	protected ActivityController<MainActivity> main;
	private List<ActivityController<?>> screens = new ArrayList<ActivityController<?>>();

	@Before
	public void startApp() {
		// what the app class does at start
		AoNiApplication.getInstance().SystemDeInit();
		AoNiApplication.getInstance().setmContext(RuntimeEnvironment.getApplication());
		AoNiApplication.getInstance().AoNiInit();
		CameraDevice.reload();
	}

	@After
	public void closeScreens() {
		for (ActivityController<?> screen : screens)
			screen.pause().stop().destroy();
		if (main != null)
			main.pause().stop().destroy();
	}

	protected static void waitFor(Callable<Boolean> done) throws Exception {
		for (int i = 0; i < 200 && !done.call(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(25);
		}
		assertTrue(done.call());
	}

	/** The camera list with the stand-in camera added, once it has connected or failed to. */
	protected void openCameraList() throws Exception {
		new DatabaseManager(RuntimeEnvironment.getApplication()).addDevice("Living room", UID, "", "", "admin", "cam12345", 3, 0);
		main = Robolectric.buildActivity(MainActivity.class).setup();
		final ListView list = (ListView) main.get().findViewById(R.id.camera_list);
		final String connecting = main.get().getString(R.string.connstus_connecting);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				layout(list);
				return list.getChildCount() == 1 && !AoNiApplication.getInstance().getMyDeviceList().get(0).Status.equals(connecting);
			}
		});
	}

	/** Picks an item of the camera's settings menu and opens the screen it starts. */
	protected <T extends Activity> T openSetting(int item, Class<T> screen) {
		ListView list = (ListView) main.get().findViewById(R.id.camera_list);
		list.getChildAt(0).findViewById(R.id.more).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
		return open(screen, main.get());
	}

	/** Opens the screen that from started last, as Android would. */
	protected <T extends Activity> T open(Class<T> screen, Activity from) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertTrue(intent.getComponent().getClassName().equals(screen.getName()));
		ActivityController<T> controller = Robolectric.buildActivity(screen, intent).setup();
		screens.add(controller);
		return controller.get();
	}

	/** Leaves a screen that open() opened, as Back does. */
	protected void close(Activity screen) {
		for (ActivityController<?> controller : screens)
			if (controller.get() == screen) {
				controller.pause().stop().destroy();
				screens.remove(controller);
				return;
			}
	}

	protected static void layout(ListView list) {
		list.measure(0, 0);
		list.layout(0, 0, 1000, 2000);
	}

	/** Clicks a view of the latest dialog. */
	protected static void clickInDialog(int id) {
		Dialog dialog = ShadowDialog.getLatestDialog();
		dialog.findViewById(id).performClick();
	}

	/** True once a list's search has ended (no loading or offline footer) with this many rows. */
	protected static Callable<Boolean> searched(final ListView list, final int rows) {
		return new Callable<Boolean>() {
			public Boolean call() {
				layout(list);
				return list.getFooterViewsCount() == 0 && rows(list, R.id.event).size() == rows;
			}
		};
	}

	/** Answers OK to the latest alert. */
	protected static void confirm() {
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The texts of a list's data rows (headers and footers left out), top to bottom. */
	protected static List<String> rows(ListView list, int id) {
		List<String> texts = new ArrayList<String>();
		for (int i = list.getHeaderViewsCount(); i < list.getCount() - list.getFooterViewsCount(); i++)
			texts.add(((TextView) list.getAdapter().getView(i, null, list).findViewById(id)).getText().toString());
		return texts;
	}
}
