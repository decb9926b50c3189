/*
 * Drives the camera's recording list and playback screens under Robolectric, using helpers
 * inherited from CameraJobTest. Each test opens the camera list, goes to setting 2 (the recording
 * list) and waits for a search to give a set number of rows. The tests then play, pick or delete
 * recordings. The simulated CameraDevice for UID is changed directly, for a recording's length or
 * the online flag, and read back to see that deletions reached it.
 */
package com.tutk.Ui.Playback;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.ProgressDialog;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.tordetix.R;
import com.tutk.IOTC.CameraDevice;
import com.tutk.Ui.CameraJobTest;
import com.tutk.Ui.LiveViewActivity;
import com.tutk.Ui.PlaybackActivity;

import java.util.Arrays;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class PlaybackJobsTest extends CameraJobTest {

	/**
	 * Set by each test on opening the list; it is the parent passed to open() for PlaybackActivity
	 * and holds the edit, all and delete buttons.
	 */
	private PlaybackListActivity recordings;

	/** The camera's recording list, from the camera list's settings, once it lists the last 12 hours. */
	private ListView openRecordings() throws Exception {
		openCameraList();
		recordings = openSetting(2, PlaybackListActivity.class);
		ListView list = (ListView) recordings.findViewById(R.id.lstEventList);
		waitFor(searched(list, 2));
		return list;
	}

	@Test
	public void listsTheRecordingsOfTheChosenRangeAndPlaysOne() throws Exception {
		ListView list = openRecordings();
		// the last 12 hours hold both, newest first
		assertEquals(Arrays.asList("Full-time recording", "Motion detection"), rows(list, R.id.event));

		// Position 0 is the range row, clicked at the end of this test, so the recordings sit at 1
		// (full-time) and 2 (motion).
		list.performItemClick(list.getChildAt(1), 1, 0);
		PlaybackActivity playback = open(PlaybackActivity.class, recordings);
		final ImageView video = (ImageView) playback.findViewById(R.id.video);
		// The pixel checks below need a bitmap, so wait until the video view holds a
		// BitmapDrawable.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return video.getDrawable() instanceof BitmapDrawable;
			}
		});
		assertEquals("Playing", ((TextView) playback.findViewById(R.id.status)).getText().toString());
		// the recording's colour #43A047, within the rounding of its YUV form
		int pixel = ((BitmapDrawable) video.getDrawable()).getBitmap().getPixel(10, 10);
		// The delta of 4 accepts red from 63 to 71 (0x43 is 67) and green from 156 to 164; blue is
		// not checked.
		assertEquals(0x43, Color.red(pixel), 4);
		assertEquals(0xA0, Color.green(pixel), 4);

		// the last hour holds none
		list.getAdapter().getView(0, null, list).performClick();
		// The range row's click opens a dialog, and tv0 is the choice whose search must end with
		// zero rows.
		clickInDialog(R.id.tv0);
		waitFor(searched(list, 0));
	}

	@Test
	public void aRecordingShowsItsEndAndOneLeftWhilePlayingStopsBeforeLiveView() throws Exception {
		ListView list = openRecordings();
		// the motion recording, made a second long, plays to its end
		CameraDevice.get(UID).recordings.get(1).seconds = 1;
		// The one-second length set just above lets this motion recording reach its end within the
		// wait.
		list.performItemClick(list.getChildAt(2), 2, 0);
		final PlaybackActivity ended = open(PlaybackActivity.class, recordings);
		waitFor(() -> ((TextView) ended.findViewById(R.id.status)).getText().toString().equals("End of the recording"));
		close(ended);
		// the full-time one (green) is left while it plays: live view shows the camera's own blue
		list.performItemClick(list.getChildAt(1), 1, 0);
		final PlaybackActivity left = open(PlaybackActivity.class, recordings);
		waitFor(() -> ((TextView) left.findViewById(R.id.status)).getText().toString().equals("Playing"));
		close(left);
		close(recordings);
		ListView cameras = (ListView) main.get().findViewById(R.id.camera_list);
		cameras.performItemClick(cameras.getChildAt(0), 0, 0);
		final ImageView video = (ImageView) open(LiveViewActivity.class, main.get()).findViewById(R.id.video);
		// Blue above 0xC0 (192) rules out a leftover playback frame, since the green recording's
		// blue is only 0x47 (71).
		waitFor(() -> video.getDrawable() instanceof BitmapDrawable && Color.blue(((BitmapDrawable) video.getDrawable()).getBitmap().getPixel(10, 10)) > 0xC0);
	}

	@Test
	public void deletesThePickedRecordings() throws Exception {
		ListView list = openRecordings();
		// Edit mode makes the item click below pick the row for deletion instead of playing it.
		recordings.findViewById(R.id.id_edit).performClick();
		list.performItemClick(list.getChildAt(2), 2, 0);
		recordings.findViewById(R.id.del).performClick();
		waitFor(searched(list, 1));
		assertEquals(Arrays.asList("Full-time recording"), rows(list, R.id.event));
		// Checking the device's own list shows that the deletion reached the camera, not just the
		// adapter.
		assertEquals(1, CameraDevice.get(UID).recordings.size());
	}

	@Test
	public void aRowPickedBeforeSelectAllIsDeletedOnce() throws Exception {
		ListView list = openRecordings();
		recordings.findViewById(R.id.id_edit).performClick();
		list.performItemClick(list.getChildAt(2), 2, 0);
		recordings.findViewById(R.id.all).performClick();
		recordings.findViewById(R.id.del).performClick();
		// Row 2 was picked before select-all, so a total of 2 rather than 3 shows that it is
		// counted once.
		assertEquals("Deleting   1/2", shadowOf((ProgressDialog) ShadowDialog.getLatestDialog()).getMessage().toString());
		waitFor(searched(list, 0));
	}

	@Test
	public void aListOpenedOfflineSearchesOnceTheCameraIsOnline() throws Exception {
		CameraDevice.get(UID).online = false;
		openCameraList();
		recordings = openSetting(2, PlaybackListActivity.class);
		ListView list = (ListView) recordings.findViewById(R.id.lstEventList);
		// While offline, the list shows one footer view and no search results.
		assertEquals(1, list.getFooterViewsCount());
		CameraDevice.get(UID).online = true;
		// No click follows: going online alone must start the search that fills both rows.
		waitFor(searched(list, 2));
	}
}
