/*
 * Runs JSONAccessor GETs and ApkAccessor downloads against HttpStandIn, which is started once for
 * the class and stopped after it. The first test checks that a JSON body decodes into the
 * requested class, that a bare number comes back as text when String is asked for, and that the
 * third fetch yields null. The second checks that the APK reaches the save path at full size with
 * the temp file gone and progress at 100. A stopped accessor, or a download of the none.apk path,
 * returns false and leaves no temp file.
 */
package com.ralsadex.aircondition.json.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.ralsadex.aircondition.data.UpdateInfo;

import standin.HttpStandIn;

/**
 * Plain fetches and the APK download against the HTTP stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class JSONAccessorTest {
	@Rule
	public TemporaryFolder mFolder = new TemporaryFolder();

	@BeforeClass
	public static void startServer() throws Exception {
		HttpStandIn.start();
	}

	@AfterClass
	public static void stopServer() {
		HttpStandIn.stop();
	}

	@Test
	public void bodyIsDecodedAsAsked() {
		JSONAccessor accessor = new JSONAccessor(RuntimeEnvironment.getApplication(), JSONAccessor.METHOD_GET);
		// The null argument sends no parameters; the class argument selects the type the body is
		// decoded into.
		UpdateInfo info = accessor.execute("http://updates.example/soft/AirConditionVersion.html", null, UpdateInfo.class);
		assertEquals(2, info.getVersion());
		assertEquals("1.1", info.getVersionName());
		assertEquals("http://update.example/soft/AirCondition.apk", info.getUrl());
		assertEquals(0, info.getCamera_version());
		// a bare number comes back as its text
		assertEquals("538", accessor.execute("http://cloud.example/soft/ac_version.html", null, String.class));
		assertNull(accessor.execute("http://cloud.example/soft/missing.html", null, String.class));
	}

	@Test
	public void apkIsSavedOnlyWhenComplete() throws Exception {
		DownloadParameter param = new DownloadParameter();
		File temp = new File(mFolder.getRoot(), "update.apk.tmp");
		File save = new File(mFolder.getRoot(), "update.apk");
		param.setTempFilePath(temp.getPath());
		param.setSaveFilePath(save.getPath());
		final List<Long> progress = new ArrayList<Long>();
		ApkAccessor accessor = new ApkAccessor(RuntimeEnvironment.getApplication());
		accessor.setOnProgressListener(new DownloadAccessor.OnProgressListener() {
			@Override
			public void onProgress(long done, long totalMax) {
				// Multiplying before dividing keeps the integer percentage from truncating to 0,
				// so 512 of 2048 bytes gives 25.
				progress.add(done * 100 / totalMax);
			}
		}, 0);
		assertTrue(accessor.execute("http://update.example/soft/AirCondition.apk", param));
		// The expected size is taken from the local stubs file of the same path.
		assertEquals(new File("stubs/data/www/update.example/soft/AirCondition.apk").length(), save.length());
		assertFalse(temp.exists());
		assertEquals(100L, (long) progress.get(progress.size() - 1));

		// After stop(), execute on the same accessor returns false. A fresh accessor is used for
		// the missing file so that its failure does not come from stop().
		accessor.stop();
		assertFalse(accessor.execute("http://update.example/soft/AirCondition.apk", param));
		assertFalse(new ApkAccessor(RuntimeEnvironment.getApplication()).execute("http://update.example/soft/none.apk", param));
		// Neither failed download leaves a temp file behind.
		assertFalse(temp.exists());
	}
}
