package com.ralsadex.aircondition.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.ralsadex.aircondition.AirApplication;
import com.ralsadex.aircondition.R;
import com.ralsadex.aircondition.tools.TCLXmppCommHelper;
import com.ralsadex.smart_home.communication_lib.impl.UDPDevice;
import com.ralsadex.smart_home.communication_lib.impl.UdpComm;

import cn.com.broadlink.blnetwork.BLNetwork;

import java.util.HashMap;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import standin.HttpStandIn;
import standin.TclAcStandIn;

/**
 * The start as Android runs it (and the README's start command, ./start): the application from the
 * manifest, then its launcher activity, which loads the app's state and opens the device list; that
 * lists the stand-in Broadlink ACs with their LAN state and the stand-in TCL AC (UDP and XMPP, so
 * the XMPP server must run). What the screen shows is printed.
 */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
	private TclAcStandIn mTclAc = new TclAcStandIn("0a1b2c3d4e71", "Hall");

	@Before
	public void setUp() throws Exception {
		// a fresh process: no XMPP login and no LAN device left by another test
		TCLXmppCommHelper.getInstance().logout();
		for (UDPDevice device : UdpComm.getInstance().getDevices().values()) {
			device.removeSelf();
		}
		BLNetwork.reload();
		HttpStandIn.start();
		mTclAc.start();
		// online on the server too, as a real TCL AC is
		mTclAc.loginXmpp();
	}

	@After
	public void tearDown() {
		((AirApplication) RuntimeEnvironment.getApplication()).finish();
		mTclAc.stop();
		HttpStandIn.stop();
	}

	@Test
	public void launcherLoadsAndListsTheDevices() throws Exception {
		Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage(RuntimeEnvironment.getApplication().getPackageName());
		ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(launcher, 0);
		assertEquals(LoadingActivity.class.getName(), info.activityInfo.name);
		ActivityController<LoadingActivity> loading = Robolectric.buildActivity(LoadingActivity.class, launcher).setup();
		Intent next = null;
		for (int i = 0; i < 100 && next == null; i++) {
			Thread.sleep(100);
			shadowOf(Looper.getMainLooper()).idle();
			next = shadowOf(loading.get()).getNextStartedActivity();
		}
		assertEquals(DeviceListActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(loading.get().isFinishing());
		assertEquals(AirApplication.mUserSettingUnit.isSound(), AirApplication.mIsAirSoundOn);

		DeviceListActivity list = Robolectric.buildActivity(DeviceListActivity.class, next).setup().get();
		ListView listView = (ListView) list.findViewById(R.id.lv_device);
		Map<String, Integer> shown = new HashMap<String, Integer>();
		Integer local = Integer.valueOf(R.drawable.local);
		for (int i = 0; i < 100 && !(local.equals(shown.get("Living room")) && local.equals(shown.get("Bedroom"))
				&& local.equals(shown.get("Hall"))); i++) {
			Thread.sleep(100);
			shadowOf(Looper.getMainLooper()).idle();
			shown.clear();
			for (int row = 0; row < listView.getAdapter().getCount(); row++) {
				View view = listView.getAdapter().getView(row, null, listView);
				Thread.sleep(100);
				shadowOf(Looper.getMainLooper()).idle();
				ImageView state = (ImageView) view.findViewById(R.id.iv_state);
				shown.put(((TextView) view.findViewById(R.id.tv_devicename)).getText().toString(),
						state.getDrawable() == null ? 0 : shadowOf(state.getDrawable()).getCreatedFromResId());
			}
		}
		System.out.println("Screen: " + list.getClass().getSimpleName());
		for (Map.Entry<String, Integer> row : shown.entrySet()) {
			System.out.println("  " + row.getKey() + "  " + (row.getValue() == 0 ? "-"
					: list.getResources().getResourceEntryName(row.getValue())));
		}
		assertEquals(local, shown.get("Living room"));
		assertEquals(local, shown.get("Bedroom"));
		assertEquals(local, shown.get("Hall"));
	}
}
