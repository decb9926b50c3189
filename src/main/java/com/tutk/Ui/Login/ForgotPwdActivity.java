/*
 * Sends a password-reset request for an e-mail address. The button calls attemptForgot, which
 * checks the address, shows the shared progress dialog and starts ForgotPwdTask. The task calls
 * the server's reset endpoint with the encoded address, reads a numeric result from each XML reply
 * line and reports success when any line returns 0. onPostExecute closes the dialog and clears the
 * task field so another attempt can start. It then either finishes the screen or shows an error,
 * with an extra hint for result -1.
 */
package com.tutk.Ui.Login;

import android.app.ProgressDialog;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.tordetix.R;
import com.tutk.System.AoNiApplication;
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

public class ForgotPwdActivity extends MyActivity {

	private Button mGetPwd;
	private ImageView mExit;
	private EditText mETEmail;
	private TextView mHintView;
	/**
	 * Non-null while a request is in flight. attemptForgot returns at once in that state, so only
	 * one request runs at a time.
	 */
	private ForgotPwdTask mFPTask = null;
	private ProgressDialog dialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setupView();
	}
	
	private void setupView(){
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_forgotpwd);
		mETEmail = (EditText) findViewById(R.id.email);
		mGetPwd = (Button) findViewById(R.id.btngetpwd);
		mGetPwd.setOnClickListener(new OnClickListener() {	
			@Override
			public void onClick(View v) {
				attemptForgot();
			}
		});
		mExit = (ImageView) findViewById(R.id.lefticon);
		mExit.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				ForgotPwdActivity.this.animfinish();
			}
		});
		mHintView = (TextView) findViewById(R.id.textViewHint);
		// Created once here and reused for every attempt.
		dialog = new ProgressDialog(this);
	}
	
	public void attemptForgot(){
		if(mFPTask != null) return;
		String email = mETEmail.getText().toString();
		int errormsg = 0;
		boolean cancel = false;
		if(!cancel){
			if(email.length()<6 || !email.contains("@")){
				errormsg = R.string.error_invalid_email;
				cancel = true;
			}
		}
		if(cancel){
			mETEmail.requestFocus();
			mHintView.setText(errormsg);
			mHintView.setTextColor(Color.RED);
		}else{
			dialog.setMessage(getResources().getString(R.string.forgotpwd_Sending));
			dialog.show();
			mFPTask = new ForgotPwdTask();
			mFPTask.execute(email);
		}
		
	}
	
	/**
	 * retResult starts at 0 and is set to -3 on any transport, status or parse failure; otherwise
	 * it holds the last value the server sent.
	 */
	public class ForgotPwdTask extends AsyncTask<String, Void, Boolean> {

		private DocumentBuilderFactory factory = null;
		private DocumentBuilder builder = null;
		private Document document = null;
		private String inputLine = null;
		private String resultData = null;
		private String TAGRET = "RetValue"; 
		private int retResult = 0;
			

		@Override
		protected Boolean doInBackground(String... params) {
			boolean ret = false;
			DefaultHttpClient httpclient = null;
			try {
				String Httpurl = AoNiApplication.getInstance().getHttpUrl()+
				                 "/UserAccount/resetPasswd.php?email="+
						         URLEncoder.encode(params[0],"UTF-8");
				// Up to five retries, even for requests already sent, with the application's
				// session cookies attached.
				DefaultHttpRequestRetryHandler defaulthandler = new DefaultHttpRequestRetryHandler(5, true);
				HttpGet httprequest = new HttpGet(Httpurl);
				httpclient = new DefaultHttpClient();
				httpclient.setHttpRequestRetryHandler(defaulthandler);
				httpclient.setCookieStore(AoNiApplication.getInstance().getSessionCookieStore());
				HttpResponse httpresponse = httpclient.execute(httprequest);	 
	             if(httpresponse.getStatusLine().getStatusCode() == 200){
	            	 
	            	 	// The inner finally closes the reader even when readLine throws, before
	            	 	// the outer IOException handler runs.
	            	 	InputStreamReader in = new InputStreamReader(httpresponse.getEntity().getContent());
	            	 	try {
	            	 	BufferedReader buffer = new BufferedReader(in);
	            	 	// every line of the response is parsed as its own XML document
	            	 	while (( inputLine = buffer.readLine()) != null) {
	            	 		factory = DocumentBuilderFactory.newInstance();
	            	 		try {
	            	 			try {
	            	 				// Asks the parser to reject DOCTYPE declarations; if the
	            	 				// parser does not know the feature, parsing continues without
	            	 				// it.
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
								resultData = 
								(((Element)rettag.item(0)).getFirstChild()).getNodeValue();
								retResult = Integer.valueOf(resultData);	
								if(retResult==0){
									ret = true;
								}
	            	 		} catch (SAXException e) {
								retResult = -3;
								e.printStackTrace();
							} catch (ParserConfigurationException e) {
								retResult = -3;
								e.printStackTrace();
							} catch (NullPointerException e) {
								retResult = -3;
								e.printStackTrace();
							} catch (NumberFormatException e) {
								retResult = -3;
								e.printStackTrace();
							}
	            	 	}
	            	 	} finally {
	            	 		in.close();
	            	 	}
	            	 	// Delays the result two seconds so the sending dialog stays visible at
	            	 	// least that long.
	            	 	Thread.sleep(2000);
	             }else{
	     			// A non-200 status returns false at once; the outer finally still shuts the
	     			// client down.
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
				if (httpclient != null) {
					httpclient.getConnectionManager().shutdown();
				}
			}	

			return ret;
		}

		@Override
		protected void onPostExecute(final Boolean success) {
			mFPTask = null;
			dialog.dismiss();

			if(success){
				Utils.toast(ForgotPwdActivity.this, R.string.forgotpwd_get_success);
				ForgotPwdActivity.this.finish();
			}else{
				// -1 also shows a red hint under the field. Every other failing code, including -3
				// and 0, gets only the generic toast.
				if(retResult==-1){
					Utils.toast(ForgotPwdActivity.this, R.string.forgotpwd_get_error);
					mHintView.setText(R.string.forgotpwd_email_not_exist);
					mHintView.setTextColor(Color.RED);
				}else{
					Utils.toast(ForgotPwdActivity.this, R.string.forgotpwd_get_error);
				}
			}

		}

		@Override
		protected void onCancelled() {
			mFPTask = null;
			dialog.dismiss();
		}
	}
}
