/*
 * Checks the control page's air quality and electricity popups and the menu's energy screen, with
 * HttpStandIn started and the ACs taken from BLNetwork. It has its own runner and helpers:
 * openHome walks from the launcher through LoadingActivity and the device list to a device's page.
 * waitFor polls in 100 ms real-time rounds and drains the main looper each round. The electricity
 * tests go from the check popup to the years list, a year's months and a month's days, reading
 * each level from HomePageActivity's popup fields and checking that the sums agree between levels.
 * setUp fixes the clock and time zone, and tearDown puts the zone back.
 */
package com.ralsadex.aircondition.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.ralsadex.aircondition.AirApplication;
import com.ralsadex.aircondition.R;
import com.ralsadex.aircondition.view.LineGraph;
import com.ralsadex.aircondition.view.LinePoint;

import cn.com.broadlink.blnetwork.BLNetwork;

import java.util.Calendar;
import java.util.TimeZone;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.HttpStandIn;

/**
 * The air quality and electricity popups of the control page's drawer, and the menu's energy
 * screen, on the stand-in Broadlink ACs and the statistics stand-in (stubs/data/electricity.txt):
 * the living room's two years of readings, the bedroom's 40 days with meter resets, the study with
 * none.
 */
@RunWith(RobolectricTestRunner.class)
public class EnergyJobsTest {
	/**
	 * The JVM's default zone before the test, put back in tearDown because setDefault changes it
	 * for every later test.
	 */
	private TimeZone mZone;

	@Before
	public void setUp() throws Exception {
		// the app reads the year and month from the platform's clock in "GMT+8" (GMT on this
		// platform) and the dates from Java's clock in the phone's zone: the phone's clock set to
		// now, and one zone for both
		SystemClock.setCurrentTimeMillis(System.currentTimeMillis());
		mZone = TimeZone.getDefault();
		TimeZone.setDefault(TimeZone.getTimeZone("GMT"));
		BLNetwork.reload();
		HttpStandIn.start();
		HttpStandIn.reset();
	}

	@After
	public void tearDown() {
		((AirApplication) RuntimeEnvironment.getApplication()).finish();
		HttpStandIn.stop();
		TimeZone.setDefault(mZone);
	}

	@Test
	public void airQualityShowsTheSensorAndFollowsIt() throws Exception {
		HomePageActivity home = openHome("Living room");
		home.findViewById(R.id.layout_air_quality).performClick();
		final View popup = latestPopup().getContentView();
		// The test waits for the PM value and then reads the other values from the same popup; PM
		// 35 shows the pm_level_flag entry at index 1.
		waitFor(() -> text(popup, R.id.tv_param_pm).equals("35ug/m\u00B3"));
		assertEquals("27\u2103", text(popup, R.id.tv_param_temp));
		assertEquals("55.0%", text(popup, R.id.tv_param__humidity));
		assertEquals("0.420mg/m\u00B3", text(popup, R.id.tv_param_tvoc));
		assertEquals(home.getResources().getStringArray(R.array.pm_level_flag)[1], text(popup, R.id.tv_level_pm));

		BLNetwork.Device device = BLNetwork.getDevice("b4:43:0d:a0:00:01");
		// Changes to the device's sensor map must reach the open popup: PM 80, a tvoc of 0 shown
		// as "--", and error4 brings the notice_wrong text under humidity.
		device.airQuality.put("pmNum", 80);
		device.airQuality.put("sensor_tvoc", 0);
		device.airQuality.put("error4", 1);
		waitFor(() -> text(popup, R.id.tv_param_pm).equals("80ug/m\u00B3"));
		assertEquals("--", text(popup, R.id.tv_param_tvoc));
		assertEquals(home.getString(R.string.notice_wrong), text(popup, R.id.tv_remind__humidity));
	}

	/**
	 * Two years of daily readings: the meter rose 3113.10 kWh from 1000.00 to 4113.10 up to
	 * yesterday, and today 1.20 + 0.85 + 2.05 = 4.10; a past year's months add up to its total,
	 * a past month's days to the month's.
	 */
	@Test
	public void electricityOverTwoYears() throws Exception {
		HomePageActivity home = openHome("Living room");
		home.findViewById(R.id.layout_electric).performClick();
		final View check = home.mPopupWindowElectricCheck.getContentView();
		// Today's 4.10 and the 220 V reading show once the device's data has arrived.
		waitFor(() -> text(check, R.id.tv_param4).equals("4.10kwh") && text(check, R.id.tv_param1).equals("220V"));
		assertEquals("1.50A", text(check, R.id.tv_param2));
		assertEquals("0.3300KW", text(check, R.id.tv_param3));

		ListView years = openYears(home, check);
		float all = 0;
		for (int i = 0; i < years.getAdapter().getCount(); i++) {
			all += kwh(row(years, i, R.id.tv_year_use));
		}
		// The year rows add up to the past 3113.10 plus today's 4.10, which is 3117.20.
		assertEquals(3117.20f, all, 0.01f);
		String thisYear = String.valueOf(Calendar.getInstance().get(Calendar.YEAR));
		// The last year row is the current year.
		assertEquals(thisYear, row(years, years.getAdapter().getCount() - 1, R.id.tv_year));

		String firstYear = row(years, 0, R.id.tv_year);
		years.getAdapter().getView(0, null, years).performClick();
		waitFor(() -> home.mPopupWindowElectricMonthUse != null);
		View months = home.mPopupWindowElectricMonthUse.getContentView();
		assertEquals(home.getString(R.string.month_need_electric, Integer.parseInt(firstYear)), text(months, R.id.tv_title));
		float sum = 0;
		int last = 0;
		// The first year's months must add up to its total; last keeps the latest month with a
		// value, whose days are checked next.
		for (int m = 1; m <= 12; m++) {
			// id looks the numbered cells up by name, tv_need_electric1 to 12; "--" marks a month
			// with no value.
			String use = text(months, id("tv_need_electric" + m));
			if (!use.equals("--")) {
				sum += kwh(use);
				last = m;
			}
		}
		assertEquals(kwh(row(years, 0, R.id.tv_year_use)), sum, 0.01f);

		final float monthUse = kwh(text(months, id("tv_need_electric" + last)));
		months.findViewById(id("iv_yue" + last)).performClick();
		waitFor(() -> home.mPopupWindowElectricDayUse != null);
		View days = home.mPopupWindowElectricDayUse.getContentView();
		assertEquals(home.getString(R.string.month1_use_electric, last), text(days, R.id.tv_title));
		sum = 0;
		for (int d = 1; d <= 31; d++) {
			String use = text(days, id("tv_day_use" + d));
			// Day cells hold bare numbers without "kwh"; "--" or an empty cell counts as 0.
			sum += use.equals("--") || use.isEmpty() ? 0 : Float.parseFloat(use);
		}
		assertEquals(monthUse, sum, 0.01f);
	}

	/**
	 * The bedroom's meter: 40 days of 2.10 with a reset to 0.90 (80.70 in all); today 0.70, a
	 * reset to 0.30, then 0.80: 1.10.
	 */
	@Test
	public void anotherDeviceShowsItsOwn() throws Exception {
		// The Bedroom AC is powered on before its page opens.
		BLNetwork.getDevice("b4:43:0d:a0:00:02").ac.put("power", 1);
		final HomePageActivity home = openHome("Bedroom");
		home.findViewById(R.id.layout_electric).performClick();
		View check = home.mPopupWindowElectricCheck.getContentView();
		waitFor(() -> text(check, R.id.tv_param4).equals("1.10kwh") && text(check, R.id.tv_param1).equals("230V"));
		ListView years = openYears(home, check);
		float all = 0;
		for (int i = 0; i < years.getAdapter().getCount(); i++) {
			all += kwh(row(years, i, R.id.tv_year_use));
		}
		// The past 80.70 plus today's 1.10 is 81.80.
		assertEquals(81.80f, all, 0.01f);

		// this year's month shows today's use as it runs
		Calendar today = Calendar.getInstance();
		// This year's row is the last one; the month of today opens the day list, where today's
		// cell must read 1.10.
		years.getAdapter().getView(years.getAdapter().getCount() - 1, null, years).performClick();
		waitFor(() -> home.mPopupWindowElectricMonthUse != null);
		home.mPopupWindowElectricMonthUse.getContentView().findViewById(id("iv_yue" + (today.get(Calendar.MONTH) + 1))).performClick();
		waitFor(() -> home.mPopupWindowElectricDayUse != null);
		assertEquals("1.10", text(home.mPopupWindowElectricDayUse.getContentView(), id("tv_day_use" + today.get(Calendar.DAY_OF_MONTH))));
	}

	/** The study has no readings: nothing today, this year alone at 0.00, every month "--". */
	@Test
	public void deviceWithoutReadingsShowsNone() throws Exception {
		BLNetwork.Device study = BLNetwork.getDevice("b4:43:0d:a0:00:03");
		// The study is joined and powered on so that the list offers its page.
		study.joined = true;
		study.ac.put("power", 1);
		HomePageActivity home = openHome("Study");
		home.findViewById(R.id.layout_electric).performClick();
		View check = home.mPopupWindowElectricCheck.getContentView();
		waitFor(() -> text(check, R.id.tv_param4).equals("0.00kwh"));
		ListView years = openYears(home, check);
		// With no readings there is a single year row, this year's, at 0.00kwh.
		assertEquals(1, years.getAdapter().getCount());
		assertEquals("0.00kwh", row(years, 0, R.id.tv_year_use));

		years.getAdapter().getView(0, null, years).performClick();
		waitFor(() -> home.mPopupWindowElectricMonthUse != null);
		View months = home.mPopupWindowElectricMonthUse.getContentView();
		int year = Calendar.getInstance().get(Calendar.YEAR);
		// Each month from January up to the current one is labelled year-MM and shows "--".
		for (int m = 1; m <= Calendar.getInstance().get(Calendar.MONTH) + 1; m++) {
			assertEquals(String.format("%d-%02d", year, m), text(months, id("tv_yue" + m)));
			assertEquals("--", text(months, id("tv_need_electric" + m)));
		}
	}

	@Test
	public void menuOpensTheEnergyScreenWithItsFourGraphs() throws Exception {
		HomePageActivity home = openHome("Living room");
		home.findViewById(R.id.layout_energy).performClick();
		Intent next = shadowOf(home).getNextStartedActivity();
		assertEquals(EnergyActivity.class.getName(), next.getComponent().getClassName());
		EnergyActivity energy = Robolectric.buildActivity(EnergyActivity.class, next).setup().get();
		// today's graph first, then each other tab's
		int[] tabs = { 0, R.id.tv_week, R.id.tv_month, R.id.tv_year };
		int[] tags = { R.string.energy_today, R.string.energy_week, R.string.energy_month, R.string.energy_year };
		// Points per tab: 24 for today, 7 for the week, 5 for the month and 12 for the year; a 0
		// in tabs means today's graph is checked without a click.
		int[] points = { 24, 7, 5, 12 };
		for (int i = 0; i < tabs.length; i++) {
			if (tabs[i] != 0) {
				energy.findViewById(tabs[i]).performClick();
				shadowOf(Looper.getMainLooper()).idle();
			}
			assertEquals(energy.getString(tags[i]), text(energy.getWindow().getDecorView(), R.id.tv_energy_tag));
			LineGraph graph = (LineGraph) energy.findViewById(R.id.energy_graph);
			assertEquals(points[i], graph.getLine(0).getPoints().size());
			// After drawing to a 480 × 320 bitmap, each point must have a region.
			graph.draw(new Canvas(Bitmap.createBitmap(480, 320, Bitmap.Config.ARGB_8888)));
			for (LinePoint point : graph.getLine(0).getPoints()) {
				assertNotNull(point.getRegion());
			}
		}
	}

	private static HomePageActivity openHome(String name) throws Exception {
		Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage(RuntimeEnvironment.getApplication().getPackageName());
		// The launcher intent builds LoadingActivity, and the list is built from the activity that
		// it starts.
		LoadingActivity loading = Robolectric.buildActivity(LoadingActivity.class, launcher).setup().get();
		DeviceListActivity list = Robolectric.buildActivity(DeviceListActivity.class, nextStarted(loading)).setup().get();
		ListView listView = (ListView) list.findViewById(R.id.lv_device);
		View device = null;
		// Up to 100 rounds of 100 ms, each rebuilding every row view to find the one with the
		// matching name; if no row matches, device stays null and the click below throws.
		for (int i = 0; i < 100 && device == null; i++) {
			idle();
			for (int row = 0; row < listView.getAdapter().getCount(); row++) {
				View view = listView.getAdapter().getView(row, null, listView);
				if (name.equals(text(view, R.id.tv_devicename))) {
					device = view.findViewById(R.id.layout_device);
				}
			}
		}
		device.performClick();
		// The device's page is built from the intent that the row click started.
		return Robolectric.buildActivity(HomePageActivity.class, nextStarted(list)).setup().get();
	}

	private static ListView openYears(final HomePageActivity home, View check) throws Exception {
		SystemClock.sleep(500);
		// The check popup's back arrow opens the years popup and hides the check popup.
		check.findViewById(R.id.iv_remind4back).performClick();
		waitFor(() -> home.mPopupWindowElectricYearUse != null);
		assertEquals(View.INVISIBLE, check.getVisibility());
		return (ListView) home.mPopupWindowElectricYearUse.getContentView().findViewById(R.id.listview);
	}

	private static Intent nextStarted(final android.app.Activity activity) throws Exception {
		// A one-element array lets the lambda store the intent it polled.
		final Intent[] next = new Intent[1];
		waitFor(() -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null);
		return next[0];
	}

	private static PopupWindow latestPopup() {
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
	}

	private static void waitFor(Callable<Boolean> condition) throws Exception {
		// 100 rounds of 100 ms, about 10 s; one more call after the loop fails with "timed out".
		for (int i = 0; i < 100; i++) {
			idle();
			if (condition.call()) {
				return;
			}
		}
		assertTrue("timed out", condition.call());
	}

	private static void idle() throws InterruptedException {
		Thread.sleep(100);
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static String row(ListView list, int position, int id) {
		return text(list.getAdapter().getView(position, null, list), id);
	}

	private static String text(View parent, int id) {
		return ((TextView) parent.findViewById(id)).getText().toString();
	}

	private static float kwh(String text) {
		// Drops the "kwh" unit so that year and month cells parse as floats, for example "4.10kwh"
		// to 4.10.
		return Float.parseFloat(text.replace("kwh", ""));
	}

	private static int id(String name) {
		// Resolves an id by name in the app's package, for the numbered cells that have no fixed
		// R.id field in the loops.
		return RuntimeEnvironment.getApplication().getResources().getIdentifier(name, "id",
				RuntimeEnvironment.getApplication().getPackageName());
	}
}
