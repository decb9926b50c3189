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
import com.tutk.IOTC.CameraDevice;
import com.tutk.P2PCam264.DatabaseManager;
import com.tutk.System.AoNiApplication;
import com.tutk.Ui.Login.LoginActivity;
import com.tutk.Ui.Splash.SplashScreenActivity;

import java.time.Duration;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class CameraEntryTest {
	private ActivityController<MainActivity> main;

	@Before
	public void setUp() {
		// what the app class does at start
		AoNiApplication.getInstance().SystemDeInit();
		AoNiApplication.getInstance().setmContext(RuntimeEnvironment.getApplication());
		AoNiApplication.getInstance().AoNiInit();
		CameraDevice.reload();
	}

	@After
	public void tearDown() {
		if (main != null)
			main.pause().stop().destroy();
	}

	private static void waitFor(Callable<Boolean> done) throws Exception {
		for (int i = 0; i < 200 && !done.call(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(25);
		}
		assertTrue(done.call());
	}

	@Test
	public void splashOpensLoginWhenNotLoggedIn() {
		SplashScreenActivity splash = Robolectric.setupActivity(SplashScreenActivity.class);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		Intent next = shadowOf(splash).getNextStartedActivity();
		assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(splash.isFinishing());
	}

	@Test
	public void tappingAnOnlineCameraShowsItsVideo() throws Exception {
		new DatabaseManager(RuntimeEnvironment.getApplication()).addDevice("Garden", "STANDIN0000000000002", "", "", "admin", "cam67890", 3, 0);
		main = Robolectric.buildActivity(MainActivity.class).setup();
		final ListView list = (ListView) main.get().findViewById(R.id.camera_list);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				list.measure(0, 0);
				list.layout(0, 0, 1000, 1000);
				return list.getChildCount() == 1
						&& ((TextView) list.getChildAt(0).findViewById(R.id.status)).getText().toString().equals("Online");
			}
		});
		list.performItemClick(list.getChildAt(0), 0, 0);
		Intent live = shadowOf(main.get()).getNextStartedActivity();
		final LiveViewActivity liveView = Robolectric.buildActivity(LiveViewActivity.class, live).setup().get();
		final ImageView video = (ImageView) liveView.findViewById(R.id.video);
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
		liveView.finish();
	}
}
