package com.ralsadex.aircondition.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;

import com.ralsadex.aircondition.R;
import com.ralsadex.aircondition.common.UserSettingUnit;


import org.junit.Test;

/** The menu page of both control pages: its links and the firmware badge. */
public class MenuJobTest extends BroadlinkJobTest {

	/** The menu, the control page's second page. */
	private static View menu(Activity page) {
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
		return shadowOf(page).getNextStartedActivity();
	}

	private static void assertLinks(Activity page) throws Exception {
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
		assertEquals("shop.example", click(page, R.id.layout_ti_world).getData().getHost());
		assertEquals("shop.example", click(page, R.id.layout_ti_service).getData().getHost());
		assertEquals("m.jd.com", click(page, R.id.layout_ti_market).getData().getHost());
		// the Living room runs firmware 537, the server offers 538
		final View badge = menu(page).findViewById(R.id.iv_firmware_update);
		waitFor(() -> badge.getVisibility() == View.VISIBLE);
	}

	@Test
	public void menuLinksOnBothPages() throws Exception {
		assertLinks(openDevice("Living room", HomePageActivity.class));
		new UserSettingUnit(list).setUi(1);
		SystemClock.sleep(500);
		assertLinks(openDevice("Living room", EasyPageActivity.class));
	}
}
