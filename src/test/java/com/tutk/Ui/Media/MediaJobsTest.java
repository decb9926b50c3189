/*
 * Tests the media screens on top of CameraJobTest's camera list: live view saving a snapshot and a
 * recording, and photo groups, gallery, sharing and deleting. Media files sit under
 * Utils.getSystemPath() in a folder per kind and camera UID. photo writes JPEGs there whose
 * modified time matches their name, so grouping by day and year is checked with fixed dates. Files
 * are read as ISO-8859-1 so byte markers can be matched as strings.
 */
package com.tutk.Ui.Media;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.tordetix.R;
import com.tutk.Ui.CameraJobTest;
import com.tutk.Ui.LiveViewActivity;
import com.tutk.Ui.Photo.GalleryViewerActivity;
import com.tutk.Ui.Playback.PlaybackListActivity;
import com.tutk.Ui.Toolkit.Utils;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class MediaJobsTest extends CameraJobTest {

	private static File folder(String kind) {
		return new File(Utils.getSystemPath() + "/" + kind + "/" + UID);
	}

	private static String contents(File file) throws Exception {
		// ISO-8859-1 maps every byte to the char of the same value, so string offsets equal byte
		// offsets and the 0xFF 0xD8 pair compares exactly.
		return new String(Files.readAllBytes(file.toPath()), "ISO-8859-1");
	}

	@Test
	public void liveViewSavesASnapshotAndARecordingThatTheMediaScreenLists() throws Exception {
		openCameraList();
		ListView cameras = (ListView) main.get().findViewById(R.id.camera_list);
		cameras.performItemClick(cameras.getChildAt(0), 0, 0);
		LiveViewActivity live = open(LiveViewActivity.class, main.get());
		final ImageView video = (ImageView) live.findViewById(R.id.video);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return video.getDrawable() instanceof BitmapDrawable;
			}
		});
		live.findViewById(R.id.snapshot).performClick();
		live.findViewById(R.id.record).performClick();
		Thread.sleep(1000);
		live.findViewById(R.id.record).performClick();
		// The recording is awaited until it holds a moov box, then checked for ftyp right after
		// the four-byte box size that opens an MP4 file.
		final File recording = folder("Snapvideo").listFiles()[0];
		waitFor(new Callable<Boolean>() {
			public Boolean call() throws Exception {
				return contents(recording).contains("moov");
			}
		});
		assertTrue(contents(recording).startsWith("ftyp", 4));
		// The snapshot must begin with the bytes 0xFF 0xD8 that open a JPEG file.
		assertTrue(contents(folder("Snapshot").listFiles()[0]).startsWith("\u00ff\u00d8"));

		live.findViewById(R.id.media).performClick();
		MediaMainActivity media = open(MediaMainActivity.class, live);
		String today = new java.text.SimpleDateFormat("yyyy-MM-dd").format(new java.util.Date());
		// The first two pages each list a single group, today's date.
		for (int page = 0; page < 2; page++)
			assertEquals(Arrays.asList(today), rows((ListView) media.views.get(page).findViewById(R.id.listview), R.id.cover_name));
		// closing the media screen goes back to live view, and so does closing the recording list
		media.findViewById(R.id.lefticon).performClick();
		live = open(LiveViewActivity.class, media);
		live.findViewById(R.id.playback).performClick();
		PlaybackListActivity recordings = open(PlaybackListActivity.class, live);
		recordings.findViewById(R.id.lefticon).performClick();
		// Closing the recording list starts live view again for the same camera, passed as
		// dev_uid.
		assertEquals(UID, shadowOf(recordings).getNextStartedActivity().getStringExtra("dev_uid"));
	}

	@Test
	public void aPhotoPickedBeforeSelectAllIsCountedOnce() throws Exception {
		photo("202403051100");
		photo("202403051000");
		openCameraList();
		MediaMainActivity media = openSetting(3, MediaMainActivity.class);
		ListView list = (ListView) media.views.get(0).findViewById(R.id.listview);
		list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
		MediaGroupActivity group = open(MediaGroupActivity.class, media);
		GridView grid = (GridView) group.findViewById(R.id.gridview);
		group.findViewById(R.id.id_edit).performClick();
		// One photo is picked before select all; the delete prompt must count 2 photos, not 3.
		grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, 0);
		group.findViewById(R.id.all).performClick();
		group.findViewById(R.id.del).performClick();
		assertTrue(((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tip)).getText().toString().endsWith("(2)"));
	}

	/** A photo taken at the given time, as live view saves them. */
	private static File photo(String time) throws Exception {
		File file = new File(folder("Snapshot"), time + ".jpg");
		file.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(file);
		Bitmap.createBitmap(320, 208, Bitmap.Config.RGB_565).compress(Bitmap.CompressFormat.JPEG, 90, out);
		out.close();
		// The modified time is the name parsed as yyyyMMddHHmm in local time.
		file.setLastModified(new java.text.SimpleDateFormat("yyyyMMddHHmm").parse(time).getTime());
		return file;
	}

	@Test
	public void groupsViewsSharesAndDeletesPhotos() throws Exception {
		// Four photos over three days: two on 2024-03-05, one each on 2024-02-10 and 2023-12-01,
		// newest first.
		File[] photos = { photo("202403051100"), photo("202403051000"), photo("202402101000"), photo("202312011000") };
		openCameraList();
		MediaMainActivity media = openSetting(3, MediaMainActivity.class);
		final ListView list = (ListView) media.views.get(0).findViewById(R.id.listview);
		assertEquals(Arrays.asList("2024-03-05", "2024-02-10", "2023-12-01"), rows(list, R.id.cover_name));
		assertEquals(Arrays.asList("(2)", "(1)", "(1)"), rows(list, R.id.cover_contain));
		media.findViewById(R.id.id_edit).performClick();
		// By year, 2024 holds three photos and 2023 one.
		clickInDialog(R.id.year);
		assertEquals(Arrays.asList("2024", "2023"), rows(list, R.id.cover_name));
		// each row shows its newest photo as the cover
		layout(list);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return ((ImageView) list.getChildAt(0).findViewById(R.id.snap)).getDrawable() instanceof BitmapDrawable;
			}
		});

		list.performItemClick(list.getChildAt(0), 0, 0);
		MediaGroupActivity group = open(MediaGroupActivity.class, media);
		GridView grid = (GridView) group.findViewById(R.id.gridview);
		assertEquals(3, grid.getCount());
		// Within 2024 photos run newest first, so position 1 is photos[1], shown as 2 of 3 and
		// shared by its file URI.
		grid.performItemClick(null, 1, 0);
		GalleryViewerActivity gallery = open(GalleryViewerActivity.class, group);
		assertEquals("2/3", ((TextView) gallery.findViewById(R.id.main_title)).getText().toString());
		gallery.findViewById(R.id.share).performClick();
		Intent chooser = shadowOf(gallery).getNextStartedActivity();
		Intent share = (Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Uri.fromFile(photos[1]), share.getParcelableExtra(Intent.EXTRA_STREAM));
		// Deleting it removes the file and leaves two photos, the viewer now at 2/2.
		gallery.findViewById(R.id.del).performClick();
		confirm();
		assertFalse(photos[1].exists());
		assertEquals("2/2", ((TextView) gallery.findViewById(R.id.main_title)).getText().toString());

		// the group's edit mode deletes the picked photos
		group.findViewById(R.id.id_edit).performClick();
		group.findViewById(R.id.all).performClick();
		group.findViewById(R.id.del).performClick();
		clickInDialog(R.id.tip);
		assertEquals(0, grid.getCount());
		// Select all covers only the opened 2024 group, so the 2023 photo survives while photos[0]
		// and photos[2] are gone.
		assertTrue(photos[3].exists());
		assertFalse(photos[0].exists() || photos[2].exists());
	}
}
