/*
 * Lets a signed-in user change their password. Three text fields are watched so the confirm button
 * works only when all are filled. The click handler checks the old password against the stored "l"
 * preference, checks a minimum length and checks that the confirmation matches, then starts
 * UserChangePwdTask. The task sends the login name and both passwords to the account server and
 * reads a numeric result from the XML reply. onPostExecute either stores the new password under
 * "l" and closes the screen, or shows a toast chosen by that result code.
 */
package com.tutk.Ui.Login;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.tordetix.R;
import com.tutk.System.AoNiApplication;
import com.tutk.Ui.MainActivity;
import com.tutk.Ui.MyActivity;
import com.tutk.Ui.Toolkit.Utils;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.URLEncoder;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.client.DefaultHttpRequestRetryHandler;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class ChangePasswordActivity extends MyActivity{
	private UserChangePwdTask mAuthTask = null;
	private Button confirmButton;
	/**
	 * Set only by the text watcher: true while all three fields hold at least one character. The
	 * click handler ignores presses while it is false.
	 */
	private boolean canConfirm = false;
	private EditText edtOld,edtNew,edtComfirm;
	/**
	 * Read once from preference key "l" when the view is built; the old-password field must equal
	 * it exactly before any request is sent.
	 */
	private String mOldPwd;
	private ProgressDialog dialog;
	private ImageView btnBack;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setupView();
	}
	
	
	/**
	 * requestWindowFeature has to run before setContentView, so the order of the first two calls
	 * matters.
	 */
	private void setupView(){
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_changepwd);
		edtOld = (EditText) findViewById(R.id.edtOldSecurityCode);
		edtNew = (EditText) findViewById(R.id.edtNewSecurityCode);
		edtComfirm = (EditText) findViewById(R.id.edtComfirmSecurityCode);
		edtOld.addTextChangedListener(watcher);
		edtNew.addTextChangedListener(watcher);
		edtComfirm.addTextChangedListener(watcher);
		confirmButton = (Button) findViewById(R.id.confirm);
		confirmButton.setOnClickListener(confirmClickListener);
		mOldPwd = AoNiApplication.getInstance().getPreference().getPreferenceStringValue("l", "");
		btnBack = (ImageView)findViewById(R.id.lefticon);
		btnBack.setOnClickListener(btnBackOnClickListener);
		btnBack.setFocusable(true);
		btnBack.setFocusableInTouchMode(true);
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
	}
	
	private OnClickListener btnBackOnClickListener = new OnClickListener(){

		@Override
		public void onClick(View arg0) {
			Intent intent = new Intent();
			setResult(RESULT_CANCELED, intent);
			animfinish();
		}
		
	};
	
	private OnClickListener confirmClickListener = new OnClickListener(){

		@Override
		public void onClick(View view) {
			if(canConfirm){
				// The old password is compared untrimmed, while the new and confirmation values
				// are trimmed, so " abc123 " becomes "abc123" (6 characters) and passes the length
				// check.
				String oldpwd = edtOld.getText().toString();
				String newpwd = edtNew.getText().toString().trim();
				String renewpwd = edtComfirm.getText().toString().trim();
				// Checks run in this order and stop at the first failure, focusing that field:
				// wrong old password, new password shorter than 6, then a confirmation that
				// differs.
				if(oldpwd.compareTo(mOldPwd)!=0){
					edtOld.requestFocus();
					MainActivity.showAlert(ChangePasswordActivity.this, getText(R.string.tips_warning), getText(R.string.error_field_old_password), getText(R.string.ok));
				}else if(newpwd.length()<6){
					edtNew.requestFocus();
					MainActivity.showAlert(ChangePasswordActivity.this, getText(R.string.tips_warning), getText(R.string.error_invalid_password), getText(R.string.ok));
				}else if(newpwd.compareTo(renewpwd)!=0){
					edtComfirm.requestFocus();
					MainActivity.showAlert(ChangePasswordActivity.this, getText(R.string.tips_warning), getText(R.string.error_notsame_password), getText(R.string.ok));
				}else{
					// The dialog is dismissed in onPostExecute or onCancelled. The task gets the
					// "loginname" preference as params[0], followed by the old and new passwords.
					dialog = ProgressDialog.show(ChangePasswordActivity.this, "", "");
					mAuthTask = new UserChangePwdTask();
					mAuthTask.execute(
							AoNiApplication.getInstance().getPreference()
							.getPreferenceStringValue(
									"loginname",
									"") , 
									oldpwd,newpwd);
				}		
			}

		}
	};
	
	private TextWatcher watcher  = new TextWatcher(){

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
			
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			// Runs on every edit of any of the three fields. Spaces count as content here, so a
			// field of spaces enables the button even though the trimmed new password may then
			// fail the length check.
			if(	!edtOld.getText().toString().isEmpty() && 
				!edtNew.getText().toString().isEmpty() && 
				!edtComfirm.getText().toString().isEmpty()){
					confirmButton.setBackgroundColor(getResources().getColor(R.color.theme_color));
					canConfirm = true;
			}else{
					confirmButton.setBackgroundColor(getResources().getColor(R.color.gray));
					canConfirm = false;
			}

		}

		@Override
		public void afterTextChanged(Editable s) {
			
		}
		
	}; 
	
	/**
	 * retResult starts at 0 and is written in doInBackground, then read in onPostExecute. -3 marks
	 * any transport, status or parse failure; other values come from the server reply.
	 */
	public class UserChangePwdTask extends AsyncTask<String, Void, Boolean> {

		private DocumentBuilderFactory factory = null;
		private DocumentBuilder builder = null;
		private Document document = null;
		private String inputLine = null;
		private String resultData = null;
		private String TAGRET = "editPwdRetValue"; 
		private int retResult = 0;
			

		@Override
		protected Boolean doInBackground(String... params) {
			boolean ret = false;
			DefaultHttpClient httpclient = null;
			InputStreamReader in = null;
			try {
				// Each value is URL-encoded so characters such as '&' or '+' in a password keep
				// the query string intact.
				String username = URLEncoder.encode(params[0],"UTF-8");
				String oldpwd = URLEncoder.encode(params[1],"UTF-8");
				String newpwd = URLEncoder.encode(params[2],"UTF-8");
				
				String Httpurl = AoNiApplication.getInstance().getHttpUrl()+
								 "/UserAccount/editPasswd.php?userName="+
								 username+"&oldPasswd="+oldpwd+
								 "&newPasswd="+newpwd;
				// Retries a failed request up to five times, including requests already sent. The
				// application's session cookie store is attached so the request carries the
				// current session.
				DefaultHttpRequestRetryHandler defaulthandler = new DefaultHttpRequestRetryHandler(5, true);
				HttpGet httprequest = new HttpGet(Httpurl);
				httpclient = new DefaultHttpClient();
				httpclient.setHttpRequestRetryHandler(defaulthandler);
				httpclient.setCookieStore(AoNiApplication.getInstance().getSessionCookieStore());
				HttpResponse httpresponse = httpclient.execute(httprequest);	 
	             if(httpresponse.getStatusLine().getStatusCode() == 200){
	            	 
	            	 	in = new InputStreamReader(httpresponse.getEntity().getContent());
	            	 	BufferedReader buffer = new BufferedReader(in);
	            	 	// every line of the response is parsed as its own XML document
	            	 	while (( inputLine = buffer.readLine()) != null) {
	            	 		factory = DocumentBuilderFactory.newInstance();
	            	 		try {
	            	 			try {
	            	 				// Asks the parser to reject DOCTYPE declarations; a parser
	            	 				// that does not know the feature throws, and parsing goes on
	            	 				// without it.
	            	 				factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
	            	 			} catch (ParserConfigurationException e) {
	            	 				// parser does not support this feature
	            	 			}
								builder = factory.newDocumentBuilder(); 
								ByteArrayInputStream tInputStringStream = 	
								new ByteArrayInputStream(inputLine.getBytes());
								document = builder.parse(tInputStringStream);
								Element tel = document.getDocumentElement();
								NodeList rettag = tel.getElementsByTagName(TAGRET);
								// If the tag is absent, item(0) is null and this call throws
								// NullPointerException. That is caught and recorded as -3, as is
								// text that is not a number.
								resultData = 
								(((Element)rettag.item(0)).getFirstChild()).getNodeValue();
								retResult = Integer.valueOf(resultData);	
								if(retResult==0){
									ret = true;
								}
	            	 		} catch (NullPointerException e) {
								retResult = -3;
								e.printStackTrace();
							} catch (NumberFormatException e) {
								retResult = -3;
								e.printStackTrace();
							} catch (SAXException e) {
								retResult = -3;
								e.printStackTrace();
							} catch (ParserConfigurationException e) {
								retResult = -3;
								e.printStackTrace();
							}
	            	 	}
	            	 	in.close();
	            	 	// Holds the background thread two seconds after the reply is read, so the
	            	 	// progress dialog stays up at least that long.
	            	 	Thread.sleep(2000);
	             }else{
	     			// Any HTTP status other than 200 is treated as a connection failure.
	     			retResult = -3;
	            	 return ret;
	             }
  	
			} catch (InterruptedException e) {
				retResult = -3;
				return false;
			} catch (MalformedURLException e) {
				retResult = -3;
				e.printStackTrace();
			} catch (IOException e) {
				retResult = -3;
				e.printStackTrace();
			} finally {
				if (in != null) {
					try {
						in.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
				if (httpclient != null) {
					httpclient.getConnectionManager().shutdown();
				}
			}	

			return ret;
		}

		@Override
		protected void onPostExecute(final Boolean success) {
			mAuthTask = null;
			dialog.dismiss();

			if(success){
				Utils.toast(ChangePasswordActivity.this, R.string.changepwd_success);
				// Saving the trimmed new password under "l" keeps later old-password checks in
				// step with the server.
				AoNiApplication.getInstance().getPreference().setPreferenceStringValue("l", edtNew.getText().toString().trim());
				ChangePasswordActivity.this.finish();

			}else{
				// Only -1, -2 and -3 produce a toast. Any other failing code, including 0 from an
				// empty reply, just closes the dialog.
				if(retResult==-1){
					Utils.toast(ChangePasswordActivity.this, R.string.changepwd_failed);
				}else if(retResult==-2){
					Utils.toast(ChangePasswordActivity.this, R.string.error_field_old_password);
				}else if(retResult==-3){
					Utils.toast(ChangePasswordActivity.this, R.string.error_connect_failed);
				}
			}

		}

		@Override
		protected void onCancelled() {
			mAuthTask = null;
			dialog.dismiss();
		}
	}
}
