package com.ralsadex.aircondition.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.ralsadex.aircondition.AirApplication;
import com.ralsadex.aircondition.R;
import com.ralsadex.aircondition.common.UserSettingUnit;
import com.ralsadex.aircondition.tools.TCLXmppCommHelper;
import com.ralsadex.smart_home.communication_lib.interfaces.CommFac;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import standin.HttpStandIn;

/** The menu page of both control pages: its links, the firmware badge and the serial upload of a new AC. */
public class MenuJobTest extends BroadlinkJobTest {

	/** The menu, the control page's second page. */
	private static View menu(Activity page) {
		// The page is picked by what it contains rather than by its position in the pager; a pager
		// with no child holding the account row fails the test.
		ViewGroup pager = (ViewGroup) page.findViewById(R.id.vp_control);
		for (int i = 0; i < pager.getChildCount(); i++) {
			if (pager.getChildAt(i).findViewById(R.id.layout_account) != null) {
				return pager.getChildAt(i);
			}
		}
		throw new AssertionError("no menu page");
	}

	private static Intent click(Activity page, int row) {
		menu(page).findViewById(row).performClick();
		// getNextStartedActivity pops the oldest intent not yet taken, so an unread intent from an
		// earlier action would be returned instead of this row's; it is null if nothing started.
		return shadowOf(page).getNextStartedActivity();
	}

	private static void assertLinks(Activity page) throws Exception {
		// Each pair is a row id and the activity class its explicit intent must name, compared by
		// class name.
		Object[][] screens = { { R.id.layout_account, AccountManageActivity.class }, { R.id.layout_sound, SoundActivity.class },
				{ R.id.layout_faq, FAQActivity.class }, { R.id.layout_about, AboutActivity.class },
				{ R.id.layout_firmware, FirmwareActivity.class }, { R.id.layout_e_guide, UserGuideActivity.class } };
		for (Object[] screen : screens) {
			assertEquals(((Class<?>) screen[1]).getName(), click(page, (Integer) screen[0]).getComponent().getClassName());
		}
		Intent dial = click(page, R.id.layout_tel);
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:4005550100", dial.getDataString());
		assertEquals("http://site.example", click(page, R.id.layout_site).getDataString());
		// The shop rows are checked only by host, so path and query may vary.
		assertEquals("shop.example", click(page, R.id.layout_ti_world).getData().getHost());
		assertEquals("shop.example", click(page, R.id.layout_ti_service).getData().getHost());
		assertEquals("m.jd.com", click(page, R.id.layout_ti_market).getData().getHost());
		// the Living room runs firmware 537, the server offers 538
		final View badge = menu(page).findViewById(R.id.iv_firmware_update);
		// The badge turns visible only after the firmware versions are compared, so it is polled
		// rather than read once.
		waitFor(() -> badge.getVisibility() == View.VISIBLE);
	}

	@Test
	public void menuLinksOnBothPages() throws Exception {
		assertLinks(openDevice("Living room", HomePageActivity.class));
		// Changes the stored UI choice so that the second openDevice is expected to land on
		// EasyPageActivity.
		new UserSettingUnit(list).setUi(1);
		// Half a second passes on the system clock so the next tap is not dropped by a
		// single-click filter.
		SystemClock.sleep(500);
		assertLinks(openDevice("Living room", EasyPageActivity.class));
	}

	/** What the camera sees: the text as a QR code, in the luminance plane of an NV21 frame. */
	private static byte[] qrFrame(String text, Camera.Size size) throws Exception {
		BitMatrix code = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, size.width, size.height);
		// NV21 is a full luminance plane followed by interleaved chroma at quarter size, hence
		// width*height*3/2 bytes; 640x480 gives 307200 + 153600 = 460800. The chroma bytes stay
		// zero.
		byte[] frame = new byte[size.width * size.height * 3 / 2];
		for (int y = 0; y < size.height; y++) {
			for (int x = 0; x < size.width; x++) {
				frame[y * size.width + x] = (byte) (code.get(x, y) ? 0 : 255);
			}
		}
		return frame;
	}

	@Test
	public void newAcUploadsItsSerialFromTheMenu() throws Exception {
		// the device list's XMPP account is the account API's user
		waitFor(() -> TCLXmppCommHelper.getInstance().isLogin() && CommFac.userName.equals(AirApplication.mUserName));
		Activity page = openDevice("Living room", HomePageActivity.class);
		assertEquals(View.VISIBLE, menu(page).findViewById(R.id.layout_upload).getVisibility());
		ActivityController<UploadDeviceActivity> upload = Robolectric.buildActivity(UploadDeviceActivity.class,
				click(page, R.id.layout_upload)).setup();
		((TextView) upload.get().findViewById(R.id.et_serial_num)).setText("AC0000000009");
		upload.get().findViewById(R.id.iv_upload).performClick();
		waitFor(() -> upload.get().getString(R.string.no_serial_num).equals(ShadowToast.getTextOfLatestToast()));

		upload.get().findViewById(R.id.btn_scan).performClick();
		QRCaptureActivity scan = open(QRCaptureActivity.class, upload.get());
		// The camera is read from the capture activity's private field so its shadow can deliver
		// one frame of exactly the configured preview size.
		Camera camera = ReflectionHelpers.getField(scan, "mCamera");
		shadowOf(camera).invokePreviewCallback(qrFrame("AC0000000002", camera.getParameters().getPreviewSize()));
		// The scan's result intent is handed to the same upload activity's onNewIntent rather than
		// starting a new one.
		upload.newIntent(shadowOf(scan).getNextStartedActivity());
		assertEquals("AC0000000002", text(upload.get(), R.id.et_serial_num));
		SystemClock.sleep(500);
		upload.get().findViewById(R.id.iv_upload).performClick();
		opened(DeviceListActivity.class, upload.get());
		assertEquals(LIVING, HttpStandIn.accounts.serials(AirApplication.mUserName).get("AC0000000002"));
		assertEquals("AC0000000002", AirApplication.mDatabaseHelper.getManageDeviceDao().getDeviceByMac(LIVING).getQrInfo());
		assertEquals(View.GONE, menu(openDevice("Living room", HomePageActivity.class)).findViewById(R.id.layout_upload).getVisibility());
	}
}
