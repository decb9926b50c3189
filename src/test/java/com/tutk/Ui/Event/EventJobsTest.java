package com.tutk.Ui.Event;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.widget.ListView;
import android.widget.NumberPicker;

import com.tordetix.R;
import com.tutk.IOTC.CameraDevice;
import com.tutk.Ui.CameraJobTest;

import java.util.Arrays;
import java.util.Calendar;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class EventJobsTest extends CameraJobTest {

	private static Callable<Boolean> searched(final ListView list, final int rows) {
		return new Callable<Boolean>() {
			public Boolean call() {
				return list.getFooterViewsCount() == 0 && rows(list, R.id.event).size() == rows;
			}
		};
	}

	private static void pick(int id, int value) {
		NumberPicker picker = (NumberPicker) ShadowDialog.getLatestDialog().findViewById(id);
		int old = picker.getValue();
		picker.setValue(value);
		shadowOf(picker).getOnValueChangeListener().onValueChange(picker, old, value);
	}

	@Test
	public void searchesTheCamerasAlarmsOfTheChosenRange() throws Exception {
		openCameraList();
		EventListActivity events = openSetting(0, EventListActivity.class);
		ListView list = (ListView) events.findViewById(R.id.lstEventList);
		// the last 12 hours hold all three, newest first
		waitFor(searched(list, 3));
		assertEquals(Arrays.asList("Motion detection", "IO alarm", "Sound detection"), rows(list, R.id.event));

		// the last hour holds none
		list.getAdapter().getView(0, null, list).performClick();
		clickInDialog(R.id.tv0);
		waitFor(searched(list, 0));
		assertEquals("No results", ShadowToast.getTextOfLatestToast());

		// from seven hours ago to now: the alarms of 1.5 and 5 hours ago
		list.getAdapter().getView(0, null, list).performClick();
		clickInDialog(R.id.fromLayout);
		Calendar from = Calendar.getInstance();
		from.add(Calendar.HOUR_OF_DAY, -7);
		pick(R.id.np0, from.get(Calendar.YEAR));
		pick(R.id.np1, from.get(Calendar.MONTH) + 1);
		pick(R.id.np2, from.get(Calendar.DAY_OF_MONTH));
		pick(R.id.np3, from.get(Calendar.HOUR_OF_DAY));
		pick(R.id.np4, from.get(Calendar.MINUTE));
		clickInDialog(R.id.ok);
		clickInDialog(R.id.ok);
		waitFor(searched(list, 2));
		assertEquals(Arrays.asList("Motion detection", "IO alarm"), rows(list, R.id.event));
	}

	@Test
	public void deletesOneAlarmThenAll() throws Exception {
		openCameraList();
		EventListActivity events = openSetting(0, EventListActivity.class);
		ListView list = (ListView) events.findViewById(R.id.lstEventList);
		waitFor(searched(list, 3));
		list.getAdapter().getView(2, null, list).findViewById(R.id.event_item).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(searched(list, 2));
		assertEquals(Arrays.asList("Motion detection", "Sound detection"), rows(list, R.id.event));

		events.findViewById(R.id.icon_del).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(searched(list, 0));
		assertEquals(0, CameraDevice.get(UID).events.size());
	}

	@Test
	public void aListOpenedOfflineSearchesOnceTheCameraIsOnline() throws Exception {
		CameraDevice.get(UID).online = false;
		openCameraList();
		EventListActivity events = openSetting(0, EventListActivity.class);
		ListView list = (ListView) events.findViewById(R.id.lstEventList);
		assertEquals(1, list.getFooterViewsCount());
		CameraDevice.get(UID).online = true;
		waitFor(searched(list, 3));
	}
}
