/*
 * Exercises the account screens under Robolectric, against an XMPP server whose accounts are files
 * under target/prosody and against HttpStandIn. Each test starts logged out, with no LAN devices,
 * and with HttpStandIn started and reset. The helpers type into fields, tap buttons, and poll the
 * main looper until a toast or a started screen appears. The next screen is built from the intent
 * the last one started, as Android would. XMPP accounts get new names in every test instance,
 * while the HTTP users are fixed rows.
 */
package com.ralsadex.aircondition.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.os.SystemClock;
import android.webkit.WebView;
import android.widget.Spinner;
import android.widget.TextView;

import com.ralsadex.aircondition.AirApplication;
import com.ralsadex.aircondition.R;
import com.ralsadex.aircondition.common.UserInfoUnit;
import com.ralsadex.aircondition.tools.TCLXmppCommHelper;
import com.ralsadex.smart_home.communication_lib.impl.UDPDevice;
import com.ralsadex.smart_home.communication_lib.impl.UdpComm;
import com.ralsadex.smart_home.communication_lib.interfaces.CommFac;

import java.io.File;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Scanner;
import java.util.concurrent.Callable;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import standin.HttpStandIn;
import standin.TclAcStandIn;

/**
 * The account screens: the XMPP account on the prosody stand-in (register, log in and out, the
 * login at start) and the HTTP account API of the HTTP stand-in, which has the same users (login;
 * changed password and question from the account screen, kept by a new start, then the forgotten
 * and reset password; the forgotten-password page's new password), each with one mistake.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {
	/**
	 * Each row is a user name, the password and the answer to that user's safety question, as the
	 * tests below use them.
	 */
	private static final String[][] HTTP_USERS = { { "alice", "alice123", "Mary" }, { "bob", "bob45678", "noodles" } };

	/**
	 * nanoTime makes the names new for every test instance, so registering never meets an account
	 * left by an earlier test or run.
	 */
	private final String[] xmppUsers = { "r" + System.nanoTime(), "s" + System.nanoTime() };

	@Before
	public void setUp() throws Exception {
		// Ends any login and forgets every found device, so a test does not start with another
		// test's session or LAN devices.
		TCLXmppCommHelper.getInstance().logout();
		for (UDPDevice device : UdpComm.getInstance().getDevices().values()) {
			device.removeSelf();
		}
		HttpStandIn.start();
		HttpStandIn.reset();
	}

	@After
	public void tearDown() {
		TCLXmppCommHelper.getInstance().logout();
		HttpStandIn.stop();
	}

	private static void waitFor(Callable<Boolean> done) throws Exception {
		// At most 200 rounds of 50 ms, about 10 seconds. Each round runs the main looper's pending
		// work so posted callbacks can finish, and the final assert fails the test on timeout.
		for (int i = 0; i < 200 && !done.call(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(50);
		}
		assertTrue(done.call());
	}

	private static void waitForToast(String text) throws Exception {
		// Only the latest toast counts, so a latest toast that already shows this text satisfies
		// the wait at once.
		waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	private static void waitForToast(Activity activity, int text) throws Exception {
		waitForToast(activity.getString(text));
	}

	/** The next screen the activity opens of the given class (BaseActivity also opens the loading screen). */
	private static Intent started(Activity activity, Class<?> screen) throws Exception {
		// A one-element array, because the lambda cannot assign a local variable.
		Intent[] found = new Intent[1];
		waitFor(() -> {
			// Consumes started intents in order, discarding those for other screens, and stops at
			// the first match.
			for (Intent i; found[0] == null && (i = shadowOf(activity).getNextStartedActivity()) != null;) {
				found[0] = i.getComponent().getClassName().equals(screen.getName()) ? i : null;
			}
			return found[0] != null;
		});
		return found[0];
	}

	private static void type(Activity activity, int id, String text) {
		((TextView) activity.findViewById(id)).setText(text);
	}

	/** A tap; taps on one button are kept apart by more than OnSingleClickListener's filter. */
	private static void click(Activity activity, int id) {
		SystemClock.sleep(500);
		activity.findViewById(id).performClick();
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	private static boolean xmppAccountExists(String user) {
		// An XMPP account counts as existing when the server has written its account file.
		return new File("target/prosody/accounts/" + user).exists();
	}

	private static void register(String user) {
		// regist returns 1 on success. The password is always the user name plus "pw", which the
		// login tests rely on.
		assertEquals(1, TCLXmppCommHelper.getInstance().regist(RuntimeEnvironment.getApplication(), user, user + "pw",
				"a@mail.example", "12345678901", ""));
	}

	private static RegistActivity fillRegistForm(String user, String pwd, String confirm, String phone, String email) {
		// A new activity for each form, so no field keeps text from the last attempt.
		RegistActivity regist = Robolectric.setupActivity(RegistActivity.class);
		type(regist, R.id.et_user, user);
		type(regist, R.id.et_pwd, pwd);
		type(regist, R.id.et_confirm, confirm);
		type(regist, R.id.et_phone, phone);
		type(regist, R.id.et_email, email);
		click(regist, R.id.btn_ok);
		return regist;
	}

	@Test
	public void registFormRefusesMistakes() throws Exception {
		String user = xmppUsers[0];
		// Each attempt has one mistake: an empty email, differing passwords, a ten-digit phone
		// number, and an email with no dot in its domain.
		waitForToast(fillRegistForm(user, "pw1", "pw1", "12345678901", ""), R.string.error_empty);
		waitForToast(fillRegistForm(user, "pw1", "pw2", "12345678901", "a@mail.example"), R.string.error_pwd);
		waitForToast(fillRegistForm(user, "pw1", "pw1", "1234567890", "a@mail.example"), R.string.error_phone);
		waitForToast(fillRegistForm(user, "pw1", "pw1", "12345678901", "a@mail"), R.string.error_email);
		// None of the refused forms may have created the account.
		assertFalse(xmppAccountExists(user));
	}

	@Test
	public void registCreatesTheAccountLogsInAndBindsTheLanDevices() throws Exception {
		// A simulated LAN air conditioner with a MAC and a name.
		TclAcStandIn ac = new TclAcStandIn("0a1b2c3d4e73", "Kitchen");
		ac.start();
		try {
			UdpComm.getInstance().doListenerDeviceBroadcast();
			// The find broadcast is repeated each round until the device's answer has been
			// recorded.
			waitFor(() -> {
				UdpComm.getInstance().doFindDeviceBroadcast();
				return UdpComm.getInstance().getDevices().containsKey(ac.mac);
			});
			for (String user : xmppUsers) {
				RegistActivity regist = fillRegistForm(user, "pw" + user, "pw" + user, "12345678901", "me@mail.example");
				waitFor(() -> regist.isFinishing());
				assertEquals(regist.getString(R.string.regist_succ), ShadowToast.getTextOfLatestToast());
				assertTrue(xmppAccountExists(user));
				// Registering must log in as the new user and bind the found device, whose XMPP
				// address is its MAC at the TclAcStandIn server.
				waitFor(() -> AirApplication.mUserSettingUnit.isLogin() && user.equals(AirApplication.mUserSettingUnit.getUserName())
						&& TCLXmppCommHelper.getInstance().getDevices(regist).containsKey(ac.mac + "@" + TclAcStandIn.XMPP_SERVER));
				assertEquals("pw" + user, AirApplication.mUserSettingUnit.getUserPwd());
				assertEquals(user, CommFac.userName);
			}
			TCLXmppCommHelper.getInstance().logout();
			// The first name is taken now, so registering it again must be refused even when
			// logged out.
			waitForToast(fillRegistForm(xmppUsers[0], "other", "other", "12345678901", "me@mail.example"), R.string.regist_err_repeat);
		} finally {
			ac.stop();
		}
	}

	@Test
	public void accountScreenLogsInAndOut() throws Exception {
		for (String user : xmppUsers) {
			register(user);
			AccountManageActivity account = Robolectric.setupActivity(AccountManageActivity.class);
			type(account, R.id.et_user, user);
			// A wrong password must keep the screen open and show the failure toast.
			type(account, R.id.et_pwd, "wrong");
			click(account, R.id.btn_login);
			waitForToast(account, R.string.login_failed);
			type(account, R.id.et_pwd, user + "pw");
			click(account, R.id.btn_login);
			waitFor(() -> account.isFinishing() && AirApplication.mUserSettingUnit.isLogin());
			assertEquals(user, AirApplication.mUserSettingUnit.getUserName());
			assertTrue(TCLXmppCommHelper.getInstance().isLogin());

			// Opened again while logged in, the screen offers exit in place of login and shows the
			// saved password.
			AccountManageActivity logout = Robolectric.setupActivity(AccountManageActivity.class);
			assertEquals(logout.getString(R.string.exit), text(logout, R.id.btn_login));
			assertEquals(user + "pw", text(logout, R.id.et_pwd));
			click(logout, R.id.btn_login);
			// The button text turning back to login shows that the logout has finished.
			waitFor(() -> logout.getString(R.string.login).equals(text(logout, R.id.btn_login)));
			assertTrue(!AirApplication.mUserSettingUnit.isLogin() && !TCLXmppCommHelper.getInstance().isLogin());
			// Once logged out, the forget and register buttons open their screens.
			click(logout, R.id.btn_forget);
			started(logout, FindPasswordActivity2.class);
			click(logout, R.id.btn_regist);
			started(logout, RegistActivity.class);
		}
	}

	/** The app as Android starts it: the loading screen, then the device list. */
	private static void startApp() throws Exception {
		// The device list is built from the intent the loading screen started.
		ActivityController<LoadingActivity> loading = Robolectric.buildActivity(LoadingActivity.class).setup();
		Robolectric.buildActivity(DeviceListActivity.class, started(loading.get(), DeviceListActivity.class)).setup();
	}

	@Test
	public void deviceListLogsInWithTheSavedAccountOrTheAnonymousOne() throws Exception {
		AirApplication app = (AirApplication) RuntimeEnvironment.getApplication();
		try {
			startApp();
			// The anonymous account name is the Wi-Fi MAC with the colons removed, in lower case,
			// e.g. "AA:BB:CC:00:11:22" becomes "aabbcc001122".
			String anonymous = ((WifiManager) app.getSystemService(Context.WIFI_SERVICE))
					.getConnectionInfo().getMacAddress().replace(":", "").toLowerCase();
			waitFor(() -> TCLXmppCommHelper.getInstance().isLogin() && anonymous.equals(CommFac.userName)
					&& AirApplication.mUserSettingUnit.isAutoRegisted());
			// The anonymous login creates an account but does not count as a user login.
			assertTrue(xmppAccountExists(anonymous) && !AirApplication.mUserSettingUnit.isLogin());
			app.finish();

			for (String user : xmppUsers) {
				register(user);
				TCLXmppCommHelper.getInstance().logout();
				// A saved, logged-in account must be used at the next start in place of the
				// anonymous one.
				AirApplication.mUserSettingUnit.setUserName(user);
				AirApplication.mUserSettingUnit.setUserPwd(user + "pw");
				AirApplication.mUserSettingUnit.setLogin(true);
				startApp();
				waitFor(() -> TCLXmppCommHelper.getInstance().isLogin() && user.equals(CommFac.userName) && user.equals(AirApplication.mUserName));
				app.finish();
			}
		} finally {
			app.finish();
		}
	}

	/** The HTTP login screen, logging in. */
	private static LoginActivity login(String user, String pwd) {
		// A new screen each time, so it shows only what it loads for itself.
		LoginActivity login = Robolectric.setupActivity(LoginActivity.class);
		type(login, R.id.et_user, user);
		type(login, R.id.et_pwd, pwd);
		click(login, R.id.btn_login);
		return login;
	}

	@Test
	public void loginScreenLogsInAndRemembersThePasswordWhenAsked() throws Exception {
		for (int i = 0; i < HTTP_USERS.length; i++) {
			String[] user = HTTP_USERS[i];
			// The first attempt uses the password plus "x" and must be refused with the server's
			// message.
			LoginActivity login = login(user[0], user[1] + "x");
			waitForToast("wrong password");
			type(login, R.id.et_pwd, user[1]);
			// the first login turns "remember" on, the second turns it off again
			click(login, R.id.btn_remember);
			click(login, R.id.btn_login);
			started(login, DeviceListActivity.class);
			assertEquals(user[0], AirApplication.mUserName);
			assertEquals(i == 0, new UserInfoUnit(login).isRememberPassword());

			LoginActivity again = Robolectric.setupActivity(LoginActivity.class);
			assertEquals(user[0], text(again, R.id.et_user));
			// Only the first user's password is filled in again; the second user's field stays
			// empty.
			assertEquals(i == 0 ? user[1] : "", text(again, R.id.et_pwd));
			click(again, R.id.btn_regist);
			started(again, RegistActivity.class);
		}
	}

	/** Logs in over XMPP on the account screen, then opens it again, logged in. */
	private static AccountManageActivity loggedIn(String user, String pwd) throws Exception {
		AccountManageActivity account = Robolectric.setupActivity(AccountManageActivity.class);
		type(account, R.id.et_user, user);
		type(account, R.id.et_pwd, pwd);
		click(account, R.id.btn_login);
		// Waits until the screen has closed and the user is logged in under that name.
		waitFor(() -> account.isFinishing() && AirApplication.mUserSettingUnit.isLogin() && user.equals(AirApplication.mUserName));
		// The screen opened anew shows the logged-in state to the caller.
		return Robolectric.setupActivity(AccountManageActivity.class);
	}

	/** The password change of the account screen, from the old password to the new one, which opens the login screen. */
	private static LoginActivity changePassword(AccountManageActivity account, String old, String pwd) throws Exception {
		click(account, R.id.btn_change_pwd);
		ChangePwdActivity change = Robolectric.buildActivity(ChangePwdActivity.class, started(account, ChangePwdActivity.class)).setup().get();
		assertEquals(AirApplication.mUserName, text(change, R.id.tv_user));
		// A wrong old password is tried first and must be refused; the matching one is typed after
		// the toast.
		type(change, R.id.et_opwd, "wrong");
		type(change, R.id.et_npwd, pwd);
		type(change, R.id.et_confirm, pwd);
		click(change, R.id.btn_ok);
		waitForToast("wrong password");
		type(change, R.id.et_opwd, old);
		click(change, R.id.btn_ok);
		// Success opens the login screen, which the caller then drives.
		return Robolectric.buildActivity(LoginActivity.class, started(change, LoginActivity.class)).setup().get();
	}

	@Test
	public void changedPasswordIsTheOneBothServersTake() throws Exception {
		AirApplication app = (AirApplication) RuntimeEnvironment.getApplication();
		String user = xmppUsers[0];
		register(user);
		LoginActivity login = changePassword(loggedIn(user, user + "pw"), user + "pw", "new" + user);
		// The login screen opens with the user name already filled in.
		assertEquals(user, text(login, R.id.et_user));
		type(login, R.id.et_pwd, "new" + user);
		click(login, R.id.btn_login);
		started(login, DeviceListActivity.class);
		try {
			app.finish();
			TCLXmppCommHelper.getInstance().logout();
			// After the app ends and logs out, a new start must log in over XMPP with the changed
			// password.
			startApp();
			waitFor(() -> TCLXmppCommHelper.getInstance().isLogin() && user.equals(CommFac.userName));
		} finally {
			app.finish();
		}
	}

	@Test
	public void changedQuestionIsAskedWhenThePasswordIsForgotten() throws Exception {
		String[] questions = RuntimeEnvironment.getApplication().getResources().getStringArray(R.array.safe_question);
		// bob, a user of the account API's data, is on the XMPP server too, whatever the case of his name
		AccountManageActivity account = loggedIn("Bob", "bob45678");
		click(account, R.id.btn_change_question);
		ChangeQuestionActivity change = Robolectric.buildActivity(ChangeQuestionActivity.class, started(account, ChangeQuestionActivity.class)).setup().get();
		// Bob's current question is the third entry of the array, and the spinner then selects the
		// fourth as the new one.
		assertEquals(questions[2], text(change, R.id.tv_question));
		type(change, R.id.et_old_answer, "wrong");
		type(change, R.id.et_new_answer, "Paris");
		((Spinner) change.findViewById(R.id.sp_new_question)).setSelection(3);
		click(change, R.id.btn_ok);
		// The old answer is checked first, so the wrong one is refused before anything changes.
		waitForToast("wrong answer");
		type(change, R.id.et_old_answer, "noodles");
		click(change, R.id.btn_ok);
		waitFor(() -> change.isFinishing());
		// a new start of the stand-in keeps the question
		HttpStandIn.stop();
		HttpStandIn.start();

		// The password change ends on the login screen, and forget opens the question page from
		// there.
		LoginActivity login = changePassword(account, "bob45678", "bob45679");
		click(login, R.id.btn_forget);
		FindPasswordActivity find = Robolectric.buildActivity(FindPasswordActivity.class, started(login, FindPasswordActivity.class)).setup().get();
		// The page asks the changed question, so the old answer is refused and only "Paris" is
		// accepted.
		assertEquals(questions[3], text(find, R.id.tv_question));
		type(find, R.id.et_answer, "noodles");
		click(find, R.id.btn_ok);
		waitForToast("wrong answer");
		type(find, R.id.et_answer, "Paris");
		click(find, R.id.btn_ok);
		ResetPasswordActivity reset = Robolectric.buildActivity(ResetPasswordActivity.class, started(find, ResetPasswordActivity.class)).setup().get();
		// The user name appears as it was typed at login, with its capital letter.
		assertEquals("Bob", text(reset, R.id.tv_user));
		type(reset, R.id.et_pwd, "bob45670");
		type(reset, R.id.et_confirm, "bob45670");
		click(reset, R.id.btn_ok);
		started(reset, LoginActivity.class);
		// Logs in with the lower-case name and the reset password.
		started(login("bob", "bob45670"), DeviceListActivity.class);
	}

	private static String read(URLConnection connection) throws Exception {
		try (Scanner in = new Scanner(connection.getInputStream(), "UTF-8")) {
			// The "\\A" delimiter matches only at the start of the input, so next returns the
			// whole body as one token.
			return in.useDelimiter("\\A").next();
		}
	}

	/** The page's form, filled and posted as a browser does; the page that answers it. */
	private static String submit(URL page, String html, String... fields) throws Exception {
		// The form's action may be relative; it is resolved against the page's address further
		// down.
		Matcher action = Pattern.compile("<form method=\"post\" action=\"([^\"]*)\"").matcher(html);
		assertTrue(action.find());
		StringBuilder form = new StringBuilder();
		for (int i = 0; i < fields.length; i += 2) {
			// Every submitted field must exist in the page, so a renamed field fails here and not
			// at the server.
			assertTrue(html.contains(" name=\"" + fields[i] + "\""));
			// Fields become URL-encoded pairs joined by "&", e.g.
			// "username=Alice&qflag=0&answer=Maria".
			form.append(i == 0 ? "" : "&").append(fields[i]).append('=').append(URLEncoder.encode(fields[i + 1], "UTF-8"));
		}
		URLConnection post = new URL(page, action.group(1)).openConnection();
		// Writing a body makes the connection send a POST.
		post.setDoOutput(true);
		post.getOutputStream().write(form.toString().getBytes(StandardCharsets.UTF_8));
		return read(post);
	}

	@Test
	public void forgetOpensTheFindPasswordPageThatSetsANewPassword() throws Exception {
		String[] questions = RuntimeEnvironment.getApplication().getResources().getStringArray(R.array.safe_question);
		AccountManageActivity account = Robolectric.setupActivity(AccountManageActivity.class);
		type(account, R.id.et_user, "alice");
		click(account, R.id.btn_forget);
		FindPasswordActivity2 page = Robolectric.buildActivity(FindPasswordActivity2.class, started(account, FindPasswordActivity2.class)).setup().get();
		URL url = new URL(shadowOf((WebView) page.findViewById(R.id.wv_user_guide)).getLastLoadedUrl());
		String html = read(url.openConnection());
		for (int i = 0; i < questions.length; i++) {
			// The options must list every question, each valued by its index in the app's array.
			assertTrue(html.contains("<option value=\"" + i + "\">" + questions[i] + "</option>"));
		}
		// A wrong answer is tried first, then the matching answer with differing passwords, and
		// only the third post may change the password.
		assertTrue(submit(url, html, "username", "Alice", "qflag", "0", "answer", "Maria", "passwd", "alice999", "confirm", "alice999")
				.contains("not the question or the answer you set"));
		assertTrue(submit(url, html, "username", "Alice", "qflag", "0", "answer", "Mary", "passwd", "alice999", "confirm", "alice990")
				.contains("passwords differ"));
		assertTrue(submit(url, html, "username", "Alice", "qflag", "0", "answer", "Mary", "passwd", "alice999", "confirm", "alice999")
				.contains("password is changed"));
		// The new password must then work for a login on the account screen.
		loggedIn("alice", "alice999");
	}
}
