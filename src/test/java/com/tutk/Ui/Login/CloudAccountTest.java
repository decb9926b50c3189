/*
 * Tests the cloud account flows: login, splash routing and update notices, account settings,
 * password change and password recovery, each checked on screen and in HttpStandIn.cameraCloud's
 * records. setUp re-initialises the application singleton and resets the HTTP server before every
 * test, while the server itself is stopped only once after the class. Tests that log in keep the
 * camera list controller in main, which tearDown closes. Cloud replies arrive asynchronously and
 * are awaited with the shared waitFor poll.
 */
package com.tutk.Ui.Login;

import static com.tutk.Ui.Device.Set.CameraSettingsTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Looper;
import android.widget.EditText;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.tordetix.R;
import com.tutk.System.AoNiApplication;
import com.tutk.Ui.MainActivity;
import com.tutk.Ui.Splash.SplashScreenActivity;
import com.tutk.Ui.Toolkit.AoNiPreference;

import java.time.Duration;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import standin.HttpStandIn;

/** The camera cloud account: splash routing, account settings, change and forgotten password, on the cloud stand-in. */
@RunWith(RobolectricTestRunner.class)
public class CloudAccountTest {
	/**
	 * The account the server knows, with the password alice123 that login types.
	 */
	private static final String ALICE = "alice@mail.example";
	private ActivityController<MainActivity> main;

	@Before
	public void setUp() throws Exception {
		// The singleton is taken down and started again with the Robolectric application as its
		// context, so its state does not carry between tests.
		AoNiApplication.getInstance().SystemDeInit();
		AoNiApplication.getInstance().setmContext(RuntimeEnvironment.getApplication());
		AoNiApplication.getInstance().AoNiInit();
		HttpStandIn.start();
		// The server keeps running across tests, so reset puts back what an earlier test changed,
		// such as alice's password, which recovery expects to be alice123 again.
		HttpStandIn.reset();
	}

	@After
	public void tearDown() {
		if (main != null)
			main.pause().stop().destroy();
	}

	@AfterClass
	public static void stopCloud() {
		HttpStandIn.stop();
	}

	private static AoNiPreference preference() {
		return AoNiApplication.getInstance().getPreference();
	}

	private static String text(Activity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	/** Logs in on the login screen and opens the camera list it starts. */
	private void login() throws Exception {
		final LoginActivity login = Robolectric.setupActivity(LoginActivity.class);
		((EditText) login.findViewById(R.id.email)).setText(ALICE);
		((EditText) login.findViewById(R.id.pwd)).setText("alice123");
		login.findViewById(R.id.btnLogin).performClick();
		// Login completes asynchronously; the camera list is built only once the login screen has
		// started it.
		waitFor(() -> shadowOf(login).peekNextStartedActivity() != null);
		main = Robolectric.buildActivity(MainActivity.class, shadowOf(login).getNextStartedActivity()).setup();
	}

	private AccountInfoActivity openAccount() throws Exception {
		login();
		main.get().findViewById(R.id.menu).performClick();
		// Menu item 3 opens the account screen; item 4 logs out.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(3);
		return Robolectric.buildActivity(AccountInfoActivity.class, shadowOf(main.get()).getNextStartedActivity()).setup().get();
	}

	private static String splashOpens() {
		SplashScreenActivity splash = Robolectric.setupActivity(SplashScreenActivity.class);
		// Three seconds of looper time let the splash's delayed start run without a real wait.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		return shadowOf(splash).getNextStartedActivity().getComponent().getClassName();
	}

	@Test
	public void splashOpensTheCameraListWithASessionAndAnnouncesTheNewerApp() throws Exception {
		login();
		// With a session from login, splash skips the login screen, and the served update raises
		// one notice.
		assertEquals(MainActivity.class.getName(), splashOpens());
		final NotificationManager notices = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
		waitFor(() -> shadowOf(notices).size() == 1);
		// local mode logs in again, though the session is kept
		Robolectric.setupActivity(LoginActivity.class).findViewById(R.id.localmode).performClick();
		assertEquals(LoginActivity.class.getName(), splashOpens());
	}

	@Test
	public void splashAnnouncesAVersionWithATwoDigitPartAsNewer() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		// The installed 1.9 meets the served 1.10; a notice is expected, so the parts must compare
		// as numbers, 10 above 9, since as text 1.10 sorts before 1.9.
		shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionName = "1.9";
		HttpStandIn.serve("cloud.example", "/service/UserAccount/android/update",
				"<update><version>1.10</version><url>http://update.example/soft/AirCondition.apk</url></update>".getBytes("UTF-8"));
		splashOpens();
		final NotificationManager notices = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		waitFor(() -> shadowOf(notices).size() == 1);
	}

	private static void choose(Activity screen, int row, int value) {
		// Opens the row's picker dialog, sets a value and confirms; setValue calls no change
		// listener, so ok must read the picker's value.
		screen.findViewById(row).performClick();
		Dialog picker = ShadowDialog.getLatestDialog();
		((NumberPicker) picker.findViewById(R.id.numberPicker)).setValue(value);
		picker.findViewById(R.id.ok).performClick();
	}

	@Test
	public void accountSettingsKeepTheNoticeOnTheCloudAndLogoutEndsTheSession() throws Exception {
		AccountInfoActivity account = openAccount();
		assertEquals(ALICE, text(account, R.id.user));
		choose(account, R.id.LLMsgNotice, 1);
		// Saving is asynchronous; once the value is stored locally, the server's record must hold
		// the same 1, shown as Sound.
		waitFor(() -> preference().getPreferenceIntValue("msgnotice", 0) == 1);
		assertEquals(1, HttpStandIn.cameraCloud.notice(ALICE));
		assertEquals("Sound", text(account, R.id.notice));
		choose(account, R.id.LLStoragePath, 1);
		// Each read passes a default that differs from the expected value, 0 for storagepath and 1
		// for dialog, so a value that was never stored cannot pass.
		assertEquals(1, preference().getPreferenceIntValue("storagepath", 0));
		choose(account, R.id.LLMsgDialog, 0);
		assertEquals("Off", text(account, R.id.alarm_dialog));
		assertEquals(0, preference().getPreferenceIntValue("dialog", 1));
		main.get().findViewById(R.id.menu).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(4);
		assertEquals(LoginActivity.class.getName(), shadowOf(main.get()).getNextStartedActivity().getComponent().getClassName());
		// Logout must also leave the session cookie store empty, not just return to the login
		// screen.
		assertTrue(AoNiApplication.getInstance().getSessionCookieStore().getCookies().isEmpty());
	}

	@Test
	public void changedPasswordIsTheCloudsAndTheOneKept() throws Exception {
		AccountInfoActivity account = openAccount();
		account.findViewById(R.id.LLChangePassword).performClick();
		final ChangePasswordActivity change = Robolectric.buildActivity(ChangePasswordActivity.class, shadowOf(account).getNextStartedActivity()).setup().get();
		((EditText) change.findViewById(R.id.edtOldSecurityCode)).setText("alice123");
		((EditText) change.findViewById(R.id.edtNewSecurityCode)).setText("alice999 ");
		((EditText) change.findViewById(R.id.edtComfirmSecurityCode)).setText("alice998");
		// The new password ends in a space and the confirmation is alice998, so this confirm is
		// refused with the mismatch alert.
		change.findViewById(R.id.confirm).performClick();
		assertEquals(change.getText(R.string.error_notsame_password), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		((EditText) change.findViewById(R.id.edtComfirmSecurityCode)).setText("alice999");
		// Now the confirmation is alice999 while the new field still ends in a space; the change
		// goes through and alice999 is stored, so the space is dropped before comparing and
		// sending.
		change.findViewById(R.id.confirm).performClick();
		waitFor(() -> change.isFinishing());
		assertEquals("alice999", HttpStandIn.cameraCloud.password(ALICE));
		// Preference key l holds the kept password, which must follow the change.
		assertEquals("alice999", preference().getPreferenceStringValue("l", ""));
	}

	@Test
	public void forgottenPasswordIsMailedToAKnownAddressOnly() throws Exception {
		LoginActivity login = Robolectric.setupActivity(LoginActivity.class);
		login.findViewById(R.id.forgotpwd).performClick();
		final ForgotPwdActivity forgot = Robolectric.buildActivity(ForgotPwdActivity.class, shadowOf(login).getNextStartedActivity()).setup().get();
		final EditText email = (EditText) forgot.findViewById(R.id.email);
		email.setText("alice");
		forgot.findViewById(R.id.btngetpwd).performClick();
		// A malformed address is rejected at once, with no wait for the server.
		assertEquals(forgot.getString(R.string.error_invalid_email), text(forgot, R.id.textViewHint));
		email.setText("carol@mail.example");
		forgot.findViewById(R.id.btngetpwd).performClick();
		// A well-formed address the server does not know gets the not-exist hint once the server
		// replies.
		waitFor(() -> text(forgot, R.id.textViewHint).equals(forgot.getString(R.string.forgotpwd_email_not_exist)));
		email.setText(ALICE);
		forgot.findViewById(R.id.btngetpwd).performClick();
		waitFor(() -> forgot.isFinishing());
		// The mail for a known address carries its current password, alice123.
		assertEquals("Your camera cloud password: alice123", HttpStandIn.cameraCloud.mail(ALICE));
	}
}
