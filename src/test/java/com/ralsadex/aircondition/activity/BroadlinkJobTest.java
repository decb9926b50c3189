package com.ralsadex.aircondition.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.View.MeasureSpec;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.ralsadex.aircondition.AirApplication;
import com.ralsadex.aircondition.R;

import cn.com.broadlink.blnetwork.BLNetwork;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import standin.HttpStandIn;

/**
 * The Broadlink AC screens as a user reaches them: the app started from its launcher, the device
 * list with the stand-in ACs, and the screens a tap opens. Results are read from the screen and
 * from the stand-in device.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class BroadlinkJobTest {
	protected static final String LIVING = "b4:43:0d:a0:00:01", BEDROOM = "b4:43:0d:a0:00:02", STUDY = "b4:43:0d:a0:00:03";
	protected DeviceListActivity list;
	private List<ActivityController<?>> screens = new ArrayList<ActivityController<?>>();

	@Before
	public void startApp() throws Exception {
		BLNetwork.reload();
		HttpStandIn.start();
		// a fresh install: the app's database (kept by the process) holds no device yet
		AirApplication.mDatabaseHelper.getManageDeviceDao().deleteBuilder().delete();
		final ActivityController<LoadingActivity> loading = Robolectric.buildActivity(LoadingActivity.class).setup();
		waitFor(() -> shadowOf(loading.get()).peekNextStartedActivity() != null);
		list = open(DeviceListActivity.class, loading.get());
		waitFor(() -> rowNames().containsAll(Arrays.asList("Living room", "Bedroom")));
	}

	@After
	public void closeApp() {
		((AirApplication) RuntimeEnvironment.getApplication()).finish();
		for (ActivityController<?> screen : screens) {
			screen.pause().stop().destroy();
		}
		HttpStandIn.stop();
	}

	protected static void waitFor(Callable<Boolean> done) throws Exception {
		for (int i = 0; i < 200 && !done.call(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(25);
		}
		assertTrue(done.call());
	}

	/** Opens the screen that from started last, as Android would. */
	protected <T extends Activity> T open(Class<T> screen, Activity from) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(screen.getName(), intent.getComponent().getClassName());
		ActivityController<T> controller = Robolectric.buildActivity(screen, intent).setup();
		screens.add(controller);
		return controller.get();
	}

	/** Waits for the screen that from starts next, then opens it. */
	protected <T extends Activity> T opened(Class<T> screen, final Activity from) throws Exception {
		waitFor(() -> shadowOf(from).peekNextStartedActivity() != null);
		return open(screen, from);
	}

	protected List<String> rowNames() {
		ListView lv = (ListView) list.findViewById(R.id.lv_device);
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < lv.getAdapter().getCount(); i++) {
			names.add(((TextView) lv.getAdapter().getView(i, null, lv).findViewById(R.id.tv_devicename)).getText().toString());
		}
		return names;
	}

	/** The device list's row of the device with this name. */
	protected View row(String name) {
		ListView lv = (ListView) list.findViewById(R.id.lv_device);
		for (int i = 0; i < lv.getAdapter().getCount(); i++) {
			View view = lv.getAdapter().getView(i, null, lv);
			if (name.equals(((TextView) view.findViewById(R.id.tv_devicename)).getText().toString())) {
				return view;
			}
		}
		throw new AssertionError(name + " not listed");
	}

	/** Taps a device in the list and opens the control page it starts. */
	protected <T extends Activity> T openDevice(String name, Class<T> page) throws Exception {
		row(name).findViewById(R.id.layout_device).performClick();
		return opened(page, list);
	}

	/** The resource of a row's image (iv_state, iv_lock) once its state query has answered. */
	protected int icon(String name, int id) throws Exception {
		View view = row(name);
		Thread.sleep(200);
		shadowOf(Looper.getMainLooper()).idle();
		return shadowOf(((ImageView) view.findViewById(id)).getDrawable()).getCreatedFromResId();
	}

	/** Waits for the command in flight (its progress dialog) to end. */
	protected static void settle() throws Exception {
		waitFor(() -> ShadowDialog.getLatestDialog() == null || !ShadowDialog.getLatestDialog().isShowing());
	}

	/** Taps a view and waits for the command it sends. */
	protected static void tap(View view) throws Exception {
		view.performClick();
		shadowOf(Looper.getMainLooper()).idle();
		settle();
	}

	protected static String text(Activity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	/** The image an ImageView shows. */
	protected static int image(View view) {
		return shadowOf(((ImageView) view).getDrawable()).getCreatedFromResId();
	}

	/** A view of the popup window shown last. */
	protected static View popup(int id) {
		View content = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		content.measure(MeasureSpec.makeMeasureSpec(480, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(800, MeasureSpec.AT_MOST));
		content.layout(0, 0, content.getMeasuredWidth(), content.getMeasuredHeight());
		return content.findViewById(id);
	}

	protected static Map<String, Integer> ac(String mac) {
		return BLNetwork.getDevice(mac).ac;
	}
}
