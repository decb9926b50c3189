/*
 * Logs in through ApiAccessor with the MD5 of the password and checks the codes HttpStandIn
 * returns for a right password, a wrong password and an unknown user. It then sends GetFlagParam
 * by GET and reads the flag from the reply's msg. HttpStandIn is started and reset once per class,
 * so both tests share its state.
 */
package com.ralsadex.aircondition.net;

import static org.junit.Assert.assertEquals;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.ralsadex.aircondition.json.net.JSONAccessor;
import com.ralsadex.aircondition.net.data.GetFlagParam;
import com.ralsadex.aircondition.net.data.LoginParam;

import standin.HttpStandIn;

/**
 * The account API against the HTTP stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class ApiAccessorTest {

	@BeforeClass
	public static void startServer() throws Exception {
		HttpStandIn.start();
		HttpStandIn.reset();
	}

	@AfterClass
	public static void stopServer() {
		HttpStandIn.stop();
	}

	/**
	 * Hashes the password with ApiUrls.getMD5Str before sending it, and uses the one-argument
	 * constructor, whereas the flag request asks for METHOD_GET explicitly.
	 */
	private static BaseResult login(String user, String password) {
		LoginParam param = new LoginParam();
		param.setUsername(user);
		param.setPasswd(ApiUrls.getMD5Str(password));
		return new ApiAccessor(RuntimeEnvironment.getApplication()).execute(ApiUrls.loginString(), param);
	}

	@Test
	public void loginPostsTheHashedPassword() {
		// Pins the lowercase 32-character hex form of the hash that the login sends.
		assertEquals("7abdccbea8473767e91378e37850d296", ApiUrls.getMD5Str("alice123"));
		assertEquals(0, login("alice", "alice123").getCode());
		BaseResult wrong = login("alice", "alice124");
		// The codes are 0 for success, 401 for a wrong password and 404 for an unknown user.
		assertEquals(401, wrong.getCode());
		assertEquals(404, login("nobody", "alice123").getCode());
	}

	@Test
	public void getFlagSendsAQuery() {
		GetFlagParam param = new GetFlagParam();
		param.setUsername("bob");
		BaseResult result = new ApiAccessor(RuntimeEnvironment.getApplication(), JSONAccessor.METHOD_GET).execute(ApiUrls.getFlagString(), param);
		assertEquals(0, result.getCode());
		// The flag comes back as text in msg, not in a separate field.
		assertEquals("2", result.getMsg());
	}
}
