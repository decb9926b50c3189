/*
 * Logs in to the camera cloud from the entered name and password, or skips the cloud in local
 * mode. A tap on the login button runs attemptLogin, which starts UserLoginTask; its
 * doInBackground does the request and stores the result off the main thread, and onPostExecute
 * then opens the camera list or shows a red hint. mAuthTask is shared between the two threads'
 * steps and marks a login in progress.
 */
package com.tutk.Ui.Login;

import android.app.ProgressDialog;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;

import com.tordetix.R;
import com.tutk.P2PCam264.DatabaseManager;
import com.tutk.System.AoNiApplication;
import com.tutk.Ui.MainActivity;
import com.tutk.Ui.MyActivity;
import com.tutk.Ui.Toolkit.Utils;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.InputStreamReader;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.client.DefaultHttpRequestRetryHandler;
import org.w3c.dom.Element;

/**
 * Camera cloud login. A login that the cloud accepts keeps its session cookies, stores the
 * account (prefs "email", "loginname" and "l"), replaces the account's cameras in the camera
 * database by the ones the cloud lists, and opens the camera list. Local mode opens the camera
 * list without the cloud.
 */
public class LoginActivity extends MyActivity implements OnClickListener {
	private EditText mETEmail;
	private EditText mETPassword;
	private TextView mHintView;
	private ProgressDialog dialog;
	/**
	 * Non-null while a login runs; attemptLogin returns early then, so a second tap starts no
	 * second request.
	 */
	private UserLoginTask mAuthTask = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_login);
		mETEmail = (EditText) findViewById(R.id.email);
		// Prefills the last stored login name, or nothing before the first successful login.
		mETEmail.setText(AoNiApplication.getInstance().getPreference().getPreferenceStringValue("loginname", ""));
		mETPassword = (EditText) findViewById(R.id.pwd);
		mHintView = (TextView) findViewById(R.id.textViewHint);
		findViewById(R.id.btnLogin).setOnClickListener(this);
		findViewById(R.id.forgotpwd).setOnClickListener(this);
		findViewById(R.id.localmode).setOnClickListener(this);
		dialog = new ProgressDialog(this);
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.btnLogin) {
			attemptLogin();
		} else if (id == R.id.forgotpwd) {
			startActivity(new Intent(this, ForgotPwdActivity.class));
			Utils.overridePendingTransitionEnter(this);
		} else if (id == R.id.localmode) {
			AoNiApplication.getInstance().setLocalMode(true);
			gotoMain();
		}
	}

	private void attemptLogin() {
		if (mAuthTask != null)
			return;
		// Only the name is trimmed, so a name of spaces counts as empty while spaces in the
		// password are kept.
		String email = mETEmail.getText().toString().trim();
		String password = mETPassword.getText().toString();
		if (email.length() == 0) {
			showHint(R.string.error_invalid_email);
			mETEmail.requestFocus();
		} else if (password.length() == 0) {
			showHint(R.string.error_invalid_password);
			mETPassword.requestFocus();
		} else {
			dialog.show();
			mAuthTask = new UserLoginTask();
			mAuthTask.execute(email, password);
		}
	}

	private void showHint(int resId) {
		mHintView.setText(resId);
		mHintView.setTextColor(Color.RED);
	}

	private void gotoMain() {
		startActivity(new Intent(this, MainActivity.class));
		// Finishing takes the login off the back stack, so Back from the camera list does not
		// return here.
		finish();
		Utils.overridePendingTransitionEnter(this);
	}

	/**
	 * GET {server}/UserAccount/login.php?userName=&passwd= . Every line of the reply is its own
	 * XML document: one carries loginRetValue (0 ok, -1 wrong account or password), and each
	 * camera of the account comes as a device line with deviceName, deviceUID and devicePwd.
	 * Result: 0 ok, -1 refused, -3 no answer.
	 */
	public class UserLoginTask extends AsyncTask<String, Void, Integer> {

		@Override
		protected Integer doInBackground(String... params) {
			// Stays -3 for a non-200 status, an exception, or a reply with no loginRetValue line,
			// for example one of device lines only.
			int retResult = -3;
			DefaultHttpClient httpclient = new DefaultHttpClient();
			try {
				String httpurl = AoNiApplication.getInstance().getHttpUrl() + "/UserAccount/login.php?userName="
						+ URLEncoder.encode(params[0], "UTF-8") + "&passwd=" + URLEncoder.encode(params[1], "UTF-8");
				// Retries a failed request up to 5 times, including requests already sent.
				httpclient.setHttpRequestRetryHandler(new DefaultHttpRequestRetryHandler(5, true));
				HttpResponse httpresponse = httpclient.execute(new HttpGet(httpurl));
				if (httpresponse.getStatusLine().getStatusCode() != 200)
					return retResult;
				List<String[]> devices = new ArrayList<String[]>();
				BufferedReader buffer = new BufferedReader(new InputStreamReader(httpresponse.getEntity().getContent()));
				String inputLine;
				while ((inputLine = buffer.readLine()) != null) {
					// Each line is parsed on its own; a line that is not XML throws and the whole
					// attempt ends as -3.
					Element root = DocumentBuilderFactory.newInstance().newDocumentBuilder()
							.parse(new ByteArrayInputStream(inputLine.getBytes("UTF-8"))).getDocumentElement();
					if (root.getTagName().equals("device"))
						devices.add(new String[] { text(root, "deviceName"), text(root, "deviceUID"), text(root, "devicePwd") });
					else
						retResult = Integer.valueOf(text(root, "loginRetValue"));
				}
				buffer.close();
				// Stored state changes only on 0; -1 leaves cookies, preferences and cameras as
				// they were.
				if (retResult == 0) {
					AoNiApplication app = AoNiApplication.getInstance();
					// The old session's cookies are dropped before this client's store, holding
					// the new session, replaces it.
					app.getSessionCookieStore().clear();
					app.setSessionCookieStore(httpclient.getCookieStore());
					app.setLocalMode(false);
					app.getPreference().setPreferenceStringValue("email", params[0]);
					app.getPreference().setPreferenceStringValue("loginname", params[0]);
					app.getPreference().setPreferenceStringValue("l", params[1]);
					saveDevices(devices);
				}
			} catch (Exception e) {
				e.printStackTrace();
				retResult = -3;
			} finally {
				// In finally, so connections are released on every path, the early return for a
				// bad status included.
				httpclient.getConnectionManager().shutdown();
			}
			return retResult;
		}

		private String text(Element root, String tag) {
			// Takes the first matching element; a missing tag makes item(0) null and throws,
			// caught in doInBackground.
			return root.getElementsByTagName(tag).item(0).getTextContent();
		}

		private void saveDevices(List<String[]> devices) {
			DatabaseManager db = new DatabaseManager(LoginActivity.this);
			String acc = AoNiApplication.getInstance().getCurrentAcc();
			Cursor cursor = db.getDevices(acc);
			// Removes every camera of the account before inserting, so the list is replaced rather
			// than merged; an empty reply list leaves no cameras. Column 0 is used as the row id.
			while (cursor.moveToNext())
				db.removeDevice(cursor.getLong(0));
			cursor.close();
			for (String[] device : devices)
				db.addDevice(device[0], device[1], "", "", acc, device[2], 3, 0);
		}

		@Override
		protected void onPostExecute(Integer result) {
			// Cleared first, so a new login can start after any result.
			mAuthTask = null;
			dialog.dismiss();
			if (result == 0) {
				Utils.initJPush();
				gotoMain();
			} else if (result == -1) {
				showHint(R.string.login_failed);
			} else {
				showHint(R.string.error_connect_failed);
			}
		}
	}
}
