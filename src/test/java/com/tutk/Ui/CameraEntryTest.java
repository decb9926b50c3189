/*
 * Covers how a user enters the camera app: the splash screen, cloud login with a right or a wrong
 * password, and opening a camera's live video from the list. It extends CameraJobTest, which
 * re-initialises AoNiApplication and CameraDevice before each test and destroys any MainActivity
 * held in main afterwards. On top of that, HttpStandIn is started around each test. Every wait
 * goes through waitFor, which idles the main looper between checks so background replies reach the
 * activities.
 */
package com.tutk.Ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.tordetix.R;
import com.tutk.P2PCam264.DatabaseManager;
import com.tutk.System.AoNiApplication;
import com.tutk.Ui.Login.LoginActivity;
import com.tutk.Ui.Splash.SplashScreenActivity;

import java.time.Duration;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import standin.HttpStandIn;

public class CameraEntryTest extends CameraJobTest {

	@Before
	public void setUp() throws Exception {
		HttpStandIn.start();
		HttpStandIn.reset();
	}

	@After
	public void tearDown() {
		HttpStandIn.stop();
	}

	/**
	 * Fills both fields and clicks login without waiting; each caller waits for the outcome it
	 * expects.
	 */
	private static LoginActivity login(String email, String password) {
		LoginActivity login = Robolectric.setupActivity(LoginActivity.class);
		((TextView) login.findViewById(R.id.email)).setText(email);
		((TextView) login.findViewById(R.id.pwd)).setText(password);
		login.findViewById(R.id.btnLogin).performClick();
		return login;
	}

	/**
	 * Measures and lays out the list first, because a ListView only creates child rows during
	 * layout; without this step getChildCount stays 0. Returns false at the first row whose status
	 * is not the connected text. It returns true only when every row is connected and exactly
	 * count rows exist, so an empty list passes only for a count of 0.
	 */
	private static boolean allOnline(ListView list, int count) {
		list.measure(0, 0);
		list.layout(0, 0, 1000, 1000);
		for (int i = 0; i < list.getChildCount(); i++) {
			if (!((TextView) list.getChildAt(i).findViewById(R.id.status)).getText().toString().equals(list.getContext().getString(R.string.connstus_connected)))
				return false;
		}
		return list.getChildCount() == count;
	}

	@Test
	public void splashOpensLoginWhenNotLoggedIn() {
		SplashScreenActivity splash = Robolectric.setupActivity(SplashScreenActivity.class);
		// Advancing the looper by 3 seconds runs the main-thread tasks posted up to that far
		// ahead, including the splash's start of the next screen.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		Intent next = shadowOf(splash).getNextStartedActivity();
		assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(splash.isFinishing());
	}

	@Test
	public void loginWithACloudAccountListsItsCamerasOnline() throws Exception {
		final LoginActivity login = login("alice@mail.example", HttpStandIn.cameraCloud.password("alice@mail.example"));
		// peek leaves the started intent in place, so the getNextStartedActivity call after the
		// wait can still take it.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return shadowOf(login).peekNextStartedActivity() != null;
			}
		});
		Intent next = shadowOf(login).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
		// A stored session cookie shows that the login round trip reached the cloud.
		assertTrue(AoNiApplication.getInstance().getSessionCookieStore().getCookies().size() > 0);

		// Kept in main so that CameraJobTest's teardown destroys it.
		main = Robolectric.buildActivity(MainActivity.class, next).setup();
		final ListView list = (ListView) main.get().findViewById(R.id.camera_list);
		final List<String> cameras = HttpStandIn.cameraCloud.cameras("alice@mail.example");
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return allOnline(list, cameras.size());
			}
		});
		// Row i must show element 0 of the cloud's record for the i-th listed camera, so the list
		// keeps the account's order.
		for (int i = 0; i < cameras.size(); i++) {
			assertEquals(HttpStandIn.cameraCloud.camera("alice@mail.example", cameras.get(i))[0],
					((TextView) list.getChildAt(i).findViewById(R.id.name)).getText().toString());
		}
	}

	@Test
	public void loginWithAWrongPasswordIsRefused() throws Exception {
		// Prefixing "not-" guarantees the password differs from the account's.
		final LoginActivity login = login("alice@mail.example", "not-" + HttpStandIn.cameraCloud.password("alice@mail.example"));
		final TextView hint = (TextView) login.findViewById(R.id.textViewHint);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return hint.getText().toString().equals(login.getString(R.string.login_failed));
			}
		});
		// A refused login starts no screen and keeps no cookie.
		assertEquals(null, shadowOf(login).getNextStartedActivity());
		assertEquals(0, AoNiApplication.getInstance().getSessionCookieStore().getCookies().size());
	}

	@Test
	public void tappingAnOnlineCameraShowsItsVideo() throws Exception {
		// Puts the camera straight into the local database, so this test needs no login.
		new DatabaseManager(RuntimeEnvironment.getApplication()).addDevice("Garden", "STANDIN0000000000002", "", "", "admin", "cam67890", 3, 0);
		main = Robolectric.buildActivity(MainActivity.class).setup();
		final ListView list = (ListView) main.get().findViewById(R.id.camera_list);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return allOnline(list, 1);
			}
		});
		list.performItemClick(list.getChildAt(0), 0, 0);
		// Robolectric only records the started intent, so LiveViewActivity is built from it by
		// hand.
		Intent live = shadowOf(main.get()).getNextStartedActivity();
		ActivityController<LiveViewActivity> controller = Robolectric.buildActivity(LiveViewActivity.class, live).setup();
		final LiveViewActivity liveView = controller.get();
		final ImageView video = (ImageView) liveView.findViewById(R.id.video);
		// The video view holds a BitmapDrawable only once a decoded frame has been shown.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return video.getDrawable() instanceof BitmapDrawable;
			}
		});
		Bitmap frame = ((BitmapDrawable) video.getDrawable()).getBitmap();
		assertEquals(320, frame.getWidth());
		int pixel = frame.getPixel(10, 10);
		// the camera's colour #8E24AA, within the rounding of its YUV form
		assertTrue(Math.abs(Color.red(pixel) - 0x8E) < 4 && Math.abs(Color.green(pixel) - 0x24) < 4 && Math.abs(Color.blue(pixel) - 0xAA) < 4);
		// The live view is destroyed here because open() did not create it, so CameraJobTest's
		// teardown does not know of it.
		controller.pause().stop().destroy();
	}
}
