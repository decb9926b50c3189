/*
 * Drives the easy control page of the "Living room" AC and checks what it sends into ac(LIVING)
 * and what it shows. The settings ui value is set to 1 before each test, so openDevice yields the
 * easy page. Most actions go through bottom sheets: pick opens one with its button, finds it as
 * the latest dialog and clicks a grid item, with settle after the click. The timer screens are
 * built with open from the page and finish once a time is accepted.
 */
package com.ralsadex.aircondition.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.SeekBar;

import com.ralsadex.aircondition.R;
import com.ralsadex.aircondition.common.UserSettingUnit;


import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The easy control page (EasyPageActivity with EasyControlFragment) of the stand-in "Living room". */
public class EasyPageJobTest extends BroadlinkJobTest {
	/**
	 * The easy page under test, opened again before every test.
	 */
	private EasyPageActivity easy;

	@Before
	public void openLivingRoom() throws Exception {
		// ui 1 is saved before opening, so openDevice gets the easy page.
		new UserSettingUnit(list).setUi(1);
		easy = openDevice("Living room", EasyPageActivity.class);
	}

	private void assertForbidden() {
		assertEquals(easy.getString(R.string.oprate_forbid), ShadowToast.getTextOfLatestToast());
	}

	/** Opens a sheet with its button and picks an item of its grid. */
	private Dialog pick(int button, int grid, int position) throws Exception {
		easy.findViewById(button).performClick();
		// The sheet is taken as the latest dialog, so this must run right after the button click.
		Dialog sheet = ShadowDialog.getLatestDialog();
		pick(sheet, grid, position);
		return sheet;
	}

	private static void pick(Dialog sheet, int grid, int position) throws Exception {
		GridView view = (GridView) sheet.findViewById(grid);
		// The item view is built fresh from the adapter and clicked with position as both its
		// position and its id.
		view.performItemClick(view.getAdapter().getView(position, null, view), position, position);
		settle();
	}

	@Test
	public void powerOffAndOn() throws Exception {
		tap(easy.findViewById(R.id.btn_close));
		assertEquals(0, (int) ac(LIVING).get("power"));
		assertEquals(View.VISIBLE, easy.findViewById(R.id.close_layout).getVisibility());
		tap(easy.findViewById(R.id.btn_open));
		assertEquals(1, (int) ac(LIVING).get("power"));
		assertEquals(View.VISIBLE, easy.findViewById(R.id.open_layout).getVisibility());
	}

	@Test
	public void dragToTheRightEndSets31() throws Exception {
		// from 21.5 °C: the slider sets whole degrees
		ac(LIVING).put("celsiusHalf", 1);
		// The drag only starts once the page holds celsiusHalf 1.
		waitFor(() -> easy.mDevice.getTclInfo().celsiusHalf == 1);
		View bar = easy.findViewById(R.id.tem_progress);
		long t = SystemClock.uptimeMillis();
		// Down near the left end, then a move to the bar's full width: the label reads 31 during
		// the drag, and only the up sends it, as temp 15 (31 − 16) with the half degree cleared.
		bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
		bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, bar.getWidth(), 1, 0));
		assertEquals("31", text(easy, R.id.tv_temp));
		bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, bar.getWidth(), 1, 0));
		settle();
		assertEquals(15, (int) ac(LIVING).get("temp"));
		assertEquals(0, (int) ac(LIVING).get("celsiusHalf"));
		assertEquals("31", text(easy, R.id.tv_temp));
	}

	@Test
	public void modeSheetSetsTheMode() throws Exception {
		// Grid item 3 sends device mode 4 and shows the hot label.
		pick(R.id.btn_mode, R.id.mode_grilview, 3);
		assertEquals(4, (int) ac(LIVING).get("mode"));
		assertEquals(easy.getString(R.string.mode_hot), text(easy, R.id.btn_mode));
	}

	@Test
	public void windSheetSetsTheSpeedAndTheSwingButNoSpeedWhenDehumidifying() throws Exception {
		easy.findViewById(R.id.btn_weed).performClick();
		Dialog sheet = ShadowDialog.getLatestDialog();
		SeekBar bar = (SeekBar) sheet.findViewById(R.id.wind_bar);
		bar.setProgress(90);
		// Progress 90 sends wind 3 once tracking stops; the listener is called by hand because
		// setProgress by itself ends no touch.
		shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
		settle();
		assertEquals(3, (int) ac(LIVING).get("wind"));
		pick(sheet, R.id.swing_gridview, 0);
		assertEquals(1, (int) ac(LIVING).get("leftRightPan"));
		sheet.dismiss();
		// Mode item 1 gives the mode in which a speed is refused: progress 40 gets the forbid
		// toast, wind stays 0 and the bar snaps back to 0.
		pick(R.id.btn_mode, R.id.mode_grilview, 1);
		easy.findViewById(R.id.btn_weed).performClick();
		bar = (SeekBar) ShadowDialog.getLatestDialog().findViewById(R.id.wind_bar);
		bar.setProgress(40);
		shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
		assertForbidden();
		assertEquals(0, (int) ac(LIVING).get("wind"));
		assertEquals(0, bar.getProgress());
	}

	@Test
	public void moreSheetTogglesWithTheirRules() throws Exception {
		// Item 0 of the more sheet turns sleep on as sleepMode 1; the same sheet stays open for
		// the picks that follow.
		Dialog sheet = pick(R.id.btn_tem_red, R.id.more_grilview, 0);
		assertEquals(1, (int) ac(LIVING).get("sleepMode"));
		// no powerful while asleep, no electric heating while cooling
		pick(sheet, R.id.more_grilview, 4);
		assertForbidden();
		pick(sheet, R.id.more_grilview, 3);
		assertForbidden();
		// The sum is 0 only if neither refused toggle was sent.
		assertEquals(0, (int) ac(LIVING).get("powerful") + (int) ac(LIVING).get("electricalHeating"));
		// ECO ends sleep
		pick(sheet, R.id.more_grilview, 2);
		assertEquals(1, (int) ac(LIVING).get("econemy"));
		assertEquals(0, (int) ac(LIVING).get("sleepMode"));
		// Item 1 turns health on.
		pick(sheet, R.id.more_grilview, 1);
		assertEquals(1, (int) ac(LIVING).get("health"));
	}

	@Test
	public void onTimerRefusesMidnightAndSetsATime() throws Exception {
		easy.findViewById(R.id.tv_open_time).performClick();
		final EasyTimerOnActivity timer = open(EasyTimerOnActivity.class, easy);
		timer.findViewById(R.id.iv_enable).performClick();
		// Enabled with the wheels at 0:00, OK is refused with timeoff_set_error and the screen
		// stays open.
		timer.findViewById(R.id.iv_ok).performClick();
		assertEquals(easy.getString(R.string.timeoff_set_error), ShadowToast.getTextOfLatestToast());
		assertFalse(timer.isFinishing());
		// Dragging the hour wheel by −7 sets 7:00, which OK sends and then finishes the screen.
		TimerWheelTest.drag(timer.findViewById(R.id.wheel_hour), -7);
		tap(timer.findViewById(R.id.iv_ok));
		assertTrue(timer.isFinishing());
		assertEquals(1, (int) ac(LIVING).get("normalTimerOn"));
		assertEquals(7, (int) ac(LIVING).get("normalTimerOnHour"));
	}

	@Test
	public void offTimerSetsATime() throws Exception {
		easy.findViewById(R.id.btn_time).performClick();
		EasyTimerOffActivity timer = open(EasyTimerOffActivity.class, easy);
		timer.findViewById(R.id.iv_enable).performClick();
		// The wheels are dragged to 23:15 before OK.
		TimerWheelTest.drag(timer.findViewById(R.id.wheel_hour), -23);
		TimerWheelTest.drag(timer.findViewById(R.id.wheel_min), -15);
		tap(timer.findViewById(R.id.iv_ok));
		assertTrue(timer.isFinishing());
		assertEquals(1, (int) ac(LIVING).get("normalTimerOff"));
		assertEquals(23, (int) ac(LIVING).get("normalTimerOffHour"));
		assertEquals(15, (int) ac(LIVING).get("normalTimerOffMin"));
	}

	@Test
	public void pollShowsWhatTheDeviceReports() throws Exception {
		ac(LIVING).put("power", 0);
		// The page follows the device: power 0 set on the device side brings up the closed layout
		// without any tap.
		waitFor(() -> easy.findViewById(R.id.close_layout).getVisibility() == View.VISIBLE);
	}

	@Test
	public void skinSwitchOpensTheNormalPage() throws Exception {
		easy.findViewById(R.id.iv_skin).performClick();
		// The skin switch saves ui 0, finishes the easy page and starts the normal page.
		assertEquals(0, new UserSettingUnit(easy).getUi());
		assertTrue(easy.isFinishing());
		open(HomePageActivity.class, easy);
	}
}
