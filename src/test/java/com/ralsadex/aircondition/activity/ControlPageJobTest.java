/*
 * Drives the full control page of the "Living room" AC through its views. After each action it
 * checks both what the page shows and the fields that ac(LIVING) holds for the device. Each test
 * starts from the page that openDevice returns in the @Before method, and the temperature tests
 * take the starting set point as 26.0 °C. Actions go through tap, step or setTime. Changes from
 * the device side are put straight into ac(LIVING) and awaited with waitFor before the page is
 * read. The timer tests hand activity results back by hand with receiveResult.
 */
package com.ralsadex.aircondition.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import cn.com.broadlink.blnetwork.BLNetwork;
import com.ralsadex.aircondition.AirApplication;
import com.ralsadex.aircondition.R;
import com.ralsadex.aircondition.common.UserSettingUnit;
import com.ralsadex.aircondition.view.WheelView;
import com.tutk.System.AoNiApplication;
import com.tutk.Ui.Splash.SplashScreenActivity;


import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The normal control page (HomePageActivity with ControlFragment) of the stand-in "Living room". */
public class ControlPageJobTest extends BroadlinkJobTest {
	/**
	 * The page under test, opened again before every test by openLivingRoom.
	 */
	private HomePageActivity home;

	@Before
	public void openLivingRoom() throws Exception {
		home = openDevice("Living room", HomePageActivity.class);
	}

	/**
	 * Looks the view up on the page and passes it to the inherited tap(View).
	 */
	private void tap(int id) throws Exception {
		tap(home.findViewById(id));
	}

	/**
	 * Checks the latest toast only, so it must run right after the refused action, before anything
	 * else shows a toast.
	 */
	private void assertForbidden() {
		assertEquals(home.getString(R.string.oprate_forbid), ShadowToast.getTextOfLatestToast());
	}

	/** Taps a button several times, quickly, then waits for the temperature it sends. */
	private void step(int id, int times) throws Exception {
		// Clicks go straight to performClick, 500 ms apart on the platform clock, with no tap wait
		// between them; the sent temperature is only checked once the loop is over.
		for (int i = 0; i < times; i++) {
			home.findViewById(id).performClick();
			SystemClock.sleep(500);
		}
		// Real time passes before the main looper is drained, so the work the clicks scheduled has
		// run before settle.
		Thread.sleep(700);
		shadowOf(Looper.getMainLooper()).idle();
		settle();
	}

	@Test
	public void powerOffAndOn() throws Exception {
		tap(R.id.iv_power);
		assertEquals(0, (int) ac(LIVING).get("power"));
		assertEquals(View.VISIBLE, home.findViewById(R.id.layout_close).getVisibility());
		tap(R.id.iv_close);
		assertEquals(1, (int) ac(LIVING).get("power"));
		assertEquals(View.VISIBLE, home.findViewById(R.id.layout_open).getVisibility());
	}

	@Test
	public void theArcSetsEachMode() throws Exception {
		String[] names = home.getResources().getStringArray(R.array.mode);
		// The device mode each arc item must send, in item order: the first sends 0, the second 3,
		// and so on, while the mode label must read names[i].
		int[] deviceModes = { 0, 3, 2, 4, 1 };
		ViewGroup arc = (ViewGroup) home.findViewById(R.id.arc_mode);
		// The arc is opened again with btn_control before each pick; child 0 is not one of the
		// five items, so item i is child i + 1 and must be visible before it is tapped.
		for (int i = 0; i < 5; i++) {
			home.findViewById(R.id.btn_control).performClick();
			assertEquals(View.VISIBLE, arc.getChildAt(i + 1).getVisibility());
			tap(arc.getChildAt(i + 1));
			assertEquals(deviceModes[i], (int) ac(LIVING).get("mode"));
			assertEquals(names[i], text(home, R.id.tv_mode));
		}
	}

	@Test
	public void temperatureStepsByHalfDegreesWithin16And31() throws Exception {
		// From 26.0 one plus step gives 26.5: temp is the whole degrees less 16 (26 − 16 = 10) and
		// celsiusHalf carries the .5.
		step(R.id.iv_plus, 1);
		assertEquals("26.5", text(home, R.id.tv_temp) + text(home, R.id.tv_temp_half));
		assertEquals(10, (int) ac(LIVING).get("temp"));
		assertEquals(1, (int) ac(LIVING).get("celsiusHalf"));
		// 25 half-degree steps down from 26.5 would reach 14.0, so the page must stop at 16.0,
		// which is temp 0.
		step(R.id.iv_minus, 25);
		assertEquals("16.0", text(home, R.id.tv_temp) + text(home, R.id.tv_temp_half));
		assertEquals(0, (int) ac(LIVING).get("temp"));
		// 35 steps up from 16.0 would reach 33.5; the cap is 31.0, temp 15 (31 − 16), with no half
		// degree.
		step(R.id.iv_plus, 35);
		assertEquals("31.0", text(home, R.id.tv_temp) + text(home, R.id.tv_temp_half));
		assertEquals(15, (int) ac(LIVING).get("temp"));
		assertEquals(0, (int) ac(LIVING).get("celsiusHalf"));
	}

	@Test
	public void temperatureInFahrenheitWithin61And88() throws Exception {
		// 21.5 °C shown in °F: no half degree
		ac(LIVING).put("celsiusHalf", 1);
		ac(LIVING).put("tempUit", 1);
		// The unit switch comes from the device side, so the test waits for the unit label to read
		// ℉ before it reads the number.
		waitFor(() -> "℉".equals(text(home, R.id.tv_temp_unit)));
		assertEquals("79", text(home, R.id.tv_temp) + text(home, R.id.tv_temp_half));
		// In °F one plus step moves one whole degree, from 79 to 80.
		step(R.id.iv_plus, 1);
		// 80 °F is 26.5 °C
		assertEquals(10, (int) ac(LIVING).get("temp"));
		assertEquals(1, (int) ac(LIVING).get("fahrenheit"));
		// 30 steps down from 80 would pass 50, so the page stops at 61 and sends temp 0; 30 steps
		// up from 61 would reach 91, capped at 88, temp 15.
		step(R.id.iv_minus, 30);
		assertEquals("61", text(home, R.id.tv_temp));
		assertEquals(0, (int) ac(LIVING).get("temp"));
		step(R.id.iv_plus, 30);
		assertEquals("88", text(home, R.id.tv_temp));
		assertEquals(15, (int) ac(LIVING).get("temp"));
	}

	@Test
	public void fanModeShowsTheRoomTemperatureInFahrenheit() throws Exception {
		// the room's 27.0 °C (high8 117, high2 2) is 80.6 °F
		ac(LIVING).put("mode", 2);
		ac(LIVING).put("tempUit", 1);
		waitFor(() -> "℉".equals(text(home, R.id.tv_temp_unit)));
		// 80.6 is shown rounded to 81, since in fan mode the large number follows the room reading
		// and not the set point.
		assertEquals("81", text(home, R.id.tv_temp));
	}

	@Test
	public void fanSpeedsAndTheirRefusals() throws Exception {
		tap(R.id.iv_fanspeed_high);
		// High speed is sent as wind 3 and lights its icon.
		assertEquals(3, (int) ac(LIVING).get("wind"));
		assertEquals(R.drawable.fan_switch_on, image(home.findViewById(R.id.iv_fanspeed_high)));
		// dehumidify: no fan speed
		ac(LIVING).put("mode", 3);
		// Waits for the label names[1], the label of device mode 3 by the arc order in
		// theArcSetsEachMode.
		waitFor(() -> home.getResources().getStringArray(R.array.mode)[1].equals(text(home, R.id.tv_mode)));
		tap(R.id.iv_fanspeed_low);
		assertForbidden();
		// The refused low tap sends nothing, so wind stays at 3 from the high tap.
		assertEquals(3, (int) ac(LIVING).get("wind"));
		// fan only: no auto speed
		ac(LIVING).put("mode", 2);
		// A fixed 3.5 s real-time wait stands in for waitFor here, so the page holds mode 2 before
		// the auto tap.
		Thread.sleep(3500);
		tap(R.id.iv_fanspeed_auto);
		assertForbidden();
		assertEquals(3, (int) ac(LIVING).get("wind"));
		// Low is still allowed in fan only and is sent as wind 1.
		tap(R.id.iv_fanspeed_low);
		assertEquals(1, (int) ac(LIVING).get("wind"));
		// asleep: no speed
		ac(LIVING).put("mode", 1);
		ac(LIVING).put("sleepMode", 1);
		// The sleep icon turning selected shows the page knows it is asleep before the mid tap,
		// whose refusal leaves wind at 1.
		waitFor(() -> image(home.findViewById(R.id.iv_sleep)) == R.drawable.sleep_selected);
		tap(R.id.iv_fanspeed_mid);
		assertForbidden();
		assertEquals(1, (int) ac(LIVING).get("wind"));
	}

	@Test
	public void functionTogglesFollowTheirRules() throws Exception {
		tap(R.id.layout_eco);
		assertEquals(1, (int) ac(LIVING).get("econemy"));
		assertEquals(R.drawable.economic_selected, image(home.findViewById(R.id.iv_eco)));
		// powerful ends ECO and drives the cooling to 16 °C, fan auto, both swings on
		tap(R.id.layout_powerful);
		assertEquals(1, (int) ac(LIVING).get("powerful"));
		assertEquals(0, (int) ac(LIVING).get("econemy"));
		// temp 0 is 16 °C (16 − 16).
		assertEquals(0, (int) ac(LIVING).get("temp"));
		assertEquals(1, (int) ac(LIVING).get("updownPan"));
		assertEquals(1, (int) ac(LIVING).get("leftRightPan"));
		// electric heating only when heating
		tap(R.id.layout_electricheating);
		assertForbidden();
		// The refused toggle is not sent, so the field stays 0.
		assertEquals(0, (int) ac(LIVING).get("electricalHeating"));
		tap(R.id.layout_health);
		assertEquals(1, (int) ac(LIVING).get("health"));
		assertEquals(R.drawable.health_selected, image(home.findViewById(R.id.iv_health)));
	}

	/** Sets a time on the timer detail screen that a row of the timer screen opens. */
	private void setTime(OffTimeSetActivity timers, int row, int hour, int min) {
		// A click on the row starts the detail screen, which open returns as an
		// OffTimeSetDetailActivity.
		timers.findViewById(row).performClick();
		OffTimeSetDetailActivity detail = open(OffTimeSetDetailActivity.class, timers);
		// The wheels are dragged by −hour and −min items; the asserts that follow expect exactly
		// hour and min to be sent.
		TimerWheelTest.drag(detail.findViewById(R.id.wheel_hour), -hour);
		TimerWheelTest.drag(detail.findViewById(R.id.wheel_min), -min);
		detail.findViewById(R.id.iv_ok).performClick();
		// The detail's result code and intent are handed to the timers screen by hand, so the
		// timers screen learns the chosen time.
		shadowOf(timers).receiveResult(detail.getIntent(), shadowOf(detail).getResultCode(),
				shadowOf(detail).getResultIntent());
	}

	@Test
	public void timerScreensSetAndTheSwitchClearsTheTimers() throws Exception {
		home.findViewById(R.id.iv_enable_on).performClick();
		// Peeking leaves the intent queued for open and keeps it for the later receiveResult call
		// on home.
		Intent started = shadowOf(home).peekNextStartedActivity();
		OffTimeSetActivity timers = open(OffTimeSetActivity.class, home);
		setTime(timers, R.id.layout_on, 7, 30);
		setTime(timers, R.id.layout_off, 22, 0);
		assertEquals("07:30", text(timers, R.id.tv_ontime));
		tap(timers.findViewById(R.id.iv_ok));
		// The timers screen ends with result code 200; the page only sends the timers once that
		// result is handed back to home on the next line.
		assertEquals(200, shadowOf(timers).getResultCode());
		shadowOf(home).receiveResult(started, 200, null);
		assertEquals(1, (int) ac(LIVING).get("normalTimerOn"));
		assertEquals(7, (int) ac(LIVING).get("normalTimerOnHour"));
		assertEquals(30, (int) ac(LIVING).get("normalTimerOnMin"));
		assertEquals(22, (int) ac(LIVING).get("normalTimerOffHour"));
		assertEquals(R.drawable.switch_on, image(home.findViewById(R.id.iv_enable_on)));
		assertEquals("22:00", text(home, R.id.tv_offtime));
		// A second tap on the on switch turns both timers off, not just the on timer.
		tap(R.id.iv_enable_on);
		assertEquals(0, (int) ac(LIVING).get("normalTimerOn"));
		assertEquals(0, (int) ac(LIVING).get("normalTimerOff"));
	}

	@Test
	public void timerScreenRefusesMidnightOnAndOnAfterOff() throws Exception {
		home.findViewById(R.id.iv_edit_close).performClick();
		OffTimeSetActivity timers = open(OffTimeSetActivity.class, home);
		// OK with no time chosen is refused with off_alarm_error_time.
		timers.findViewById(R.id.iv_ok).performClick();
		assertEquals(home.getString(R.string.off_alarm_error_time), ShadowToast.getTextOfLatestToast());
		setTime(timers, R.id.layout_on, 9, 0);
		setTime(timers, R.id.layout_off, 8, 0);
		// An on time of 9:00 after an off time of 8:00 is refused with alarm_off_time; the screen
		// stays open and the device never gets a normalTimerOn field.
		timers.findViewById(R.id.iv_ok).performClick();
		assertEquals(home.getString(R.string.alarm_off_time), ShadowToast.getTextOfLatestToast());
		assertFalse(timers.isFinishing());
		assertNull(ac(LIVING).get("normalTimerOn"));
	}

	@Test
	public void timerScreenSetsAnOffTimeAlone() throws Exception {
		home.findViewById(R.id.iv_edit_close).performClick();
		OffTimeSetActivity timers = open(OffTimeSetActivity.class, home);
		// Only the off row is set, so the on timer goes out as 0 next to an off timer at 22 h.
		setTime(timers, R.id.layout_off, 22, 0);
		tap(timers.findViewById(R.id.iv_ok));
		assertEquals(200, shadowOf(timers).getResultCode());
		assertEquals(0, (int) ac(LIVING).get("normalTimerOn"));
		assertEquals(1, (int) ac(LIVING).get("normalTimerOff"));
		assertEquals(22, (int) ac(LIVING).get("normalTimerOffHour"));
	}

	@Test
	public void sleepModesAndTheCustomCurve() throws Exception {
		tap(R.id.layout_sleep);
		tap(popup(R.id.iv_normal));
		// Normal sleep is sleepMode 1, and its icon in the popup turns selected.
		assertEquals(1, (int) ac(LIVING).get("sleepMode"));
		assertEquals(R.drawable.sleep_normal_selected, image(popup(R.id.iv_normal)));
		// the curve: its first point dragged to the top
		tap(popup(R.id.iv_edit));
		View graph = popup(R.id.drag_sleep);
		// The graph is laid out at 800 × 400 and drawn once to a bitmap before the touches, so it
		// has a size to map them onto.
		graph.layout(0, 0, 800, 400);
		graph.draw(new Canvas(Bitmap.createBitmap(800, 400, Bitmap.Config.ARGB_8888)));
		// the first point: right of the 23 px label column, on the row of 26 (rows of 400 / 18 px)
		float x = 23 + (800 - 23) / 11;
		long t = SystemClock.uptimeMillis();
		graph.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, 400 / 18 * 6, 0));
		// Moving to y 1 drags the point to the top, which OK sends as sleepTemp1 31 while the next
		// point stays at 26.
		graph.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, x, 1, 0));
		tap(popup(R.id.iv_set_ok));
		assertEquals(31, (int) ac(LIVING).get("sleepTemp1"));
		assertEquals(26, (int) ac(LIVING).get("sleepTemp2"));
		assertEquals(View.VISIBLE, popup(R.id.layout_sleep).getVisibility());
		// Custom is sleepMode 4, and the saved sleep line begins with the two edited values.
		tap(popup(R.id.iv_custom));
		assertEquals(4, (int) ac(LIVING).get("sleepMode"));
		assertTrue(new UserSettingUnit(home).getSleepLine().startsWith("31,26,"));
	}

	@Test
	public void swingPopupSetsTheAirFlow() throws Exception {
		tap(R.id.layout_swing);
		// Horizontal swing, then left-right type 1, then vertical swing; with a swing on, the
		// page's swing icon turns selected.
		tap(popup(R.id.iv_h_swing));
		assertEquals(1, (int) ac(LIVING).get("leftRightPan"));
		tap(popup(R.id.iv_left_left_swing));
		assertEquals(1, (int) ac(LIVING).get("leftRightPanType"));
		tap(popup(R.id.iv_v_swing));
		assertEquals(1, (int) ac(LIVING).get("updownPan"));
		assertEquals(R.drawable.fanspeed_selected, image(home.findViewById(R.id.iv_swing)));
		// 3D fan turns both the left-right and the up-down swing off.
		tap(popup(R.id.iv_fan3d));
		assertEquals(1, (int) ac(LIVING).get("fun3D"));
		assertEquals(0, (int) ac(LIVING).get("leftRightPan"));
		assertEquals(0, (int) ac(LIVING).get("updownPan"));
	}

	@Test
	public void timePopupSetsBothTimers() throws Exception {
		tap(R.id.layout_time);
		// Opens the exact timer editor: layout_on and layout_off each bring up the wheels, and
		// iv_set_ok keeps the wheel time for that row.
		tap(popup(R.id.iv_edit_accurate));
		popup(R.id.layout_on).performClick();
		TimerWheelTest.drag(popup(R.id.wheel_hour), -8);
		TimerWheelTest.drag(popup(R.id.wheel_min), -30);
		tap(popup(R.id.iv_set_ok));
		popup(R.id.layout_off).performClick();
		TimerWheelTest.drag(popup(R.id.wheel_hour), -7);
		tap(popup(R.id.iv_set_ok));
		// iv_edit_ok sends both timers at once.
		popup(R.id.iv_edit_ok).performClick();
		settle();
		assertEquals(1, (int) ac(LIVING).get("normalTimerOn"));
		assertEquals(8, (int) ac(LIVING).get("normalTimerOnHour"));
		assertEquals(30, (int) ac(LIVING).get("normalTimerOnMin"));
		assertEquals(1, (int) ac(LIVING).get("normalTimerOff"));
		assertEquals(7, (int) ac(LIVING).get("normalTimerOffHour"));
		assertEquals("08:30", ((android.widget.TextView) popup(R.id.tv_ontime)).getText().toString());
	}

	@Test
	public void timePopupSwitchOfAnUnsetTimerStartsTheWheelsAtTheDevicesTime() throws Exception {
		ac(LIVING).put("normalTimerOnHour", 6);
		ac(LIVING).put("normalTimerOnMin", 45);
		// The device reports an on time of 6:45 for an unset timer; the wait holds until the
		// page's device info has hour 6.
		waitFor(() -> home.mDevice.getTclInfo().normalTimerOnHour == 6);
		tap(R.id.layout_time);
		// Switching that timer on hides the time list and shows the wheels at the device's 6:45
		// rather than at 0:00.
		popup(R.id.iv_enable_on).performClick();
		assertEquals(View.GONE, popup(R.id.layout_time).getVisibility());
		assertEquals(6, ((WheelView) popup(R.id.wheel_hour)).getCurrentItem());
		assertEquals(45, ((WheelView) popup(R.id.wheel_min)).getCurrentItem());
	}

	@Test
	public void soundPopupSwitchesTheBeepAndTheVoice() throws Exception {
		// The test starts from whatever the app's sound flag holds. Toggling flips the flag and
		// the saved setting, and sends buzzing as 1 if the flag was off and 0 if it was on.
		boolean sound = AirApplication.mIsAirSoundOn;
		tap(R.id.layout_sound);
		tap(popup(R.id.iv_switch1));
		assertEquals(!sound, AirApplication.mIsAirSoundOn);
		assertEquals(!sound, new UserSettingUnit(home).isSound());
		assertEquals(sound ? 0 : 1, (int) ac(LIVING).get("buzzing"));
		tap(popup(R.id.iv_switch2));
		// The voice switch sends soundRemind 0.
		assertEquals(0, (int) ac(LIVING).get("soundRemind"));
	}

	@Test
	public void voiceSwitchThatFailsKeepsTheShownState() throws Exception {
		tap(R.id.layout_sound);
		// The device is set OFFLINE after the popup opens, so the voice switch's send fails.
		BLNetwork.getDevice(LIVING).status = "OFFLINE";
		tap(popup(R.id.iv_switch2));
		// The failed send leaves soundRemind at 1 and the switch icon on.
		assertEquals(1, home.mDevice.getTclInfo().soundRemind);
		assertEquals(R.drawable.switch_on, image(popup(R.id.iv_switch2)));
	}

	@Test
	public void cameraButtonsOpenTheCameraPart() throws Exception {
		// the camera part's singleton as the app class sets it up at start (a test is no new process)
		AoNiApplication.getInstance().setmContext(RuntimeEnvironment.getApplication());
		AoNiApplication.getInstance().AoNiInit();
		// Living room offers no camera open button, while Bedroom shows the camera close button,
		// whose click starts SplashScreenActivity.
		assertEquals(View.INVISIBLE, home.findViewById(R.id.ib_camera_open).getVisibility());
		SystemClock.sleep(500);
		HomePageActivity bedroom = openDevice("Bedroom", HomePageActivity.class);
		assertEquals(View.VISIBLE, bedroom.findViewById(R.id.ib_camera_close).getVisibility());
		bedroom.findViewById(R.id.ib_camera_close).performClick();
		open(SplashScreenActivity.class, bedroom);
	}

	@Test
	public void skinSwitchOpensTheEasyPage() throws Exception {
		home.findViewById(R.id.iv_skin).performClick();
		// The skin switch saves ui 1, finishes this page and starts the easy page.
		assertEquals(1, new UserSettingUnit(home).getUi());
		assertTrue(home.isFinishing());
		open(EasyPageActivity.class, home);
	}
}
