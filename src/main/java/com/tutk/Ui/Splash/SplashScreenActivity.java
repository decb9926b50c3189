/*
 * Launch screen that shows the installed version name and picks the server base URL from the
 * locale language. It then starts a background update check. After a delay it opens the main
 * screen when the app is not in local mode and the session cookie store holds cookies, and opens
 * login otherwise. The delay is 3000 ms for the first splash in the process and 500 ms after that,
 * because a static flag is cleared. The update check parses the server's XML into an app version
 * and URL plus a per-camera firmware list, and notifies when the server's version is newer.
 */
package com.tutk.Ui.Splash;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager.NameNotFoundException;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.actionbarsherlock.app.SherlockActivity;
import com.tordetix.R;
import com.tutk.System.AoNiApplication;
import com.tutk.Ui.Login.LoginActivity;
import com.tutk.Ui.MainActivity;
import com.tutk.Ui.Toolkit.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.client.DefaultHttpRequestRetryHandler;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

public class SplashScreenActivity extends SherlockActivity
{
	/**
	 * Milliseconds; used only for the first splash in the process.
	 */
	private static final int SPLASH_DISPLAY_TIME = 3000;
    /**
     * Static, so it lasts as long as the process and a later return to the splash uses the 500 ms
     * delay.
     */
    private static boolean isFirstLaunch = true;

	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
	    requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.splash);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);  
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
		
		
		// Stays empty if the package lookup fails, so the version label is then blank.
		String appver = "";
		try 
		{
			appver = this.getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
		} catch (NameNotFoundException e) {
			
		}
		
		TextView version = (TextView)findViewById(R.id.version);
		version.setText(appver);
		
		boolean isChina = isZh();
		Utils.log("isChina = " + isChina);
		// Must run before CheckUpdate starts, because doInBackground builds its request from
		// getHttpUrl.
		AoNiApplication.getInstance().setHttpUrl(isChina);
		new CheckUpdate().execute();
		
		// Go to the main or login screen after the splash delay
		new Handler().postDelayed(new Runnable() {
			public void run() {
				
				Intent mainIntent;
				// JPush is initialised only on the path that goes to the main screen with existing
				// session cookies.
				if (AoNiApplication.getInstance().getIsLocalMode() == false && AoNiApplication.getInstance().getSessionCookieStore().getCookies().size() != 0) {
					Utils.initJPush();
					System.out.println("cookiestore is not null, go to main");
					mainIntent = new Intent(SplashScreenActivity.this, MainActivity.class);
				} else {
					System.out.println("SplashScreenActivity cookiestore is null, go to login");
					mainIntent = new Intent(SplashScreenActivity.this, LoginActivity.class);
				}
				SplashScreenActivity.this.startActivity(mainIntent);
				// Finishing removes the splash from the back stack, and the fade transition set
				// right after applies to this switch.
				SplashScreenActivity.this.finish();
				SplashScreenActivity.this.overridePendingTransition(R.anim.mainfadein, R.anim.splashfadeout);
			}
		}, isFirstLaunch ? SPLASH_DISPLAY_TIME : 500);
		// Cleared only after posting, so this call still used the full delay.
		isFirstLaunch = false;
	}

    @Override
    protected void onStart() {
        super.onStart();
    }


    private boolean isZh() 
    {
        Locale locale = getResources().getConfiguration().locale;
        
        String language = locale.getLanguage();
        // Looks only at the language code, so "zh" is true for every Chinese region and "en" is
        // false.
        if (language.endsWith("zh"))
            return true;
        else
            return false;
    }
	
	@Override
    protected void onStop()
    {
        super.onStop();
    }	
	
	@Override
    protected void onResume() 
	{
        // Each lifecycle hook hands the activity to JPush.
        JPushInterface.onResume(this); 
		super.onResume();		
	}	
	
	@Override
	protected void onPause() 
	{
		JPushInterface.onPause(this);		
		super.onPause();		
	}
	
	/**
	 * Back presses are swallowed, so the delayed runnable is the only way off this screen.
	 */
	@Override
    public void onBackPressed()
	{
        // do nothing
    }
	
    /**
     * The ticker is the find_update string followed by the server version. Tapping the
     * notification opens the given URL with ACTION_VIEW and auto-cancels it. Posting under the
     * fixed id Utils.NTF_TYPE_UPDATE replaces any earlier update notification.
     */
    private void showAlarmNotification(String title, String s) {
        String ns = Context.NOTIFICATION_SERVICE;
        NotificationManager mNotificationManager = (NotificationManager) getSystemService(ns);

        Notification notification = new Notification();

        notification.icon = R.drawable.icon;
        notification.tickerText = getResources().getString(R.string.find_update) + title;
        notification.flags |= Notification.FLAG_AUTO_CANCEL;
        notification.defaults = Notification.DEFAULT_SOUND;

        Uri uri = Uri.parse(s);
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        PendingIntent pi = PendingIntent.getActivity(this, 0, intent, 0);

        notification.setLatestEventInfo(this,
                getResources().getText(R.string.find_update), title, pi);

        if (notification != null)
            mNotificationManager.notify(Utils.NTF_TYPE_UPDATE, notification);
    }

    /**
     * Compares dotted versions part by part, numeric parts as numbers, so 1.10 is after 1.9; a
     * missing part counts as 0.
     */
    private static int compareVersion(String a, String b) {
        String[] pa = a.split("\\."), pb = b.split("\\.");
        // Worked case: "1.10" against "1.9" matches on part 0, then 10 > 9 gives a positive
        // result; "2.0" against "2" pads the missing part with "0" and returns 0.
        for (int i = 0; i < Math.max(pa.length, pb.length); i++) {
            String x = i < pa.length ? pa[i] : "0", y = i < pb.length ? pb[i] : "0";
            // Limiting digits to 18 keeps Long.parseLong within range; a part such as "3b" falls
            // back to String.compareTo.
            int c = x.matches("\\d{1,18}") && y.matches("\\d{1,18}")
                    ? Long.compare(Long.parseLong(x), Long.parseLong(y)) : x.compareTo(y);
            if (c != 0) {
                return c;
            }
        }
        return 0;
    }

    /**
     * Fetches an XML document with "url" and "version" elements from the update endpoint. On any
     * exception both values stay null and onPostExecute does nothing. A "uid" element starts a
     * camera's firmware entry: the "version" and "url" after it go into AoNiApplication.updateList.
     */
    public class CheckUpdate extends AsyncTask<String, Void, Bundle> {
        @Override
        protected Bundle doInBackground(String... arg0) {
            HttpGet httpGet;
            HttpResponse httpResponse;
            XmlPullParser pullparser;
            XmlPullParserFactory pullparserfactory;

            int http_status_code = 0;
            int events;
            String tag;
            String url = null;
            String version_server = null;
            // Until the first uid element arrives, device is null, so version and url tags can
            // only set the top-level values.
            HashMap<String, String> device = null;
            ArrayList<HashMap<String, String>> devices = new ArrayList<HashMap<String, String>>();
            DefaultHttpClient defaulthttpclient = null;
            try {
                String apiurl = AoNiApplication.getInstance().getHttpUrl();
                String path = apiurl + "/UserAccount/android/update";
                // Allows up to 5 retries, including requests that were already sent.
                DefaultHttpRequestRetryHandler defaulthttprequestretryhandler = new DefaultHttpRequestRetryHandler(5, true);
                httpGet = new HttpGet(path);
                defaulthttpclient = new DefaultHttpClient();
                defaulthttpclient.setHttpRequestRetryHandler(defaulthttprequestretryhandler);
                httpResponse = defaulthttpclient.execute(httpGet);
                http_status_code = httpResponse.getStatusLine().getStatusCode();

                if (http_status_code != HttpStatus.SC_OK) {
                    System.out.println("http_ok get version update");
                }

                pullparserfactory = XmlPullParserFactory.newInstance();
                pullparser = pullparserfactory.newPullParser();
                // The body is parsed as UTF-8 whatever status code came back.
                pullparser.setInput(httpResponse.getEntity().getContent(), "utf-8");
                events = pullparser.getEventType();

                while (events != XmlPullParser.END_DOCUMENT) 
                {
                    switch (events)
                    {
                        case XmlPullParser.START_TAG:
                            tag = pullparser.getName();
                            if (AoNiApplication.UID.equals(tag))
                            {
                            	device = new HashMap<String, String>();
                            	// nextText returns the element's text and moves the parser to its
                            	// end tag.
                            	device.put(AoNiApplication.UID, pullparser.nextText());
                            	devices.add(device);
                            }
                            else if (device != null && (AoNiApplication.VERSION.equals(tag) || AoNiApplication.UPURL.equals(tag)))
                            {
                            	device.put(tag, pullparser.nextText());
                            }
                            else if ("url".equals(tag))
                            {
                            	url = pullparser.nextText();
                            }
                            else if("version".equals(tag))
                            {
                            	version_server = pullparser.nextText();
                            }
                            break;
                    }

                    // Only START_TAG events are acted on; all other events just advance the
                    // parser.
                    events = pullparser.next();
                }

                Utils.log("version:" + version_server + ",url:" + url);
                // The shared list is replaced only when parsing finished without an exception;
                // otherwise the previous list remains.
                AoNiApplication.updateList = devices;

            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (defaulthttpclient != null) {
                    // Runs on both the success and exception paths, so the client's connections
                    // are released either way.
                    defaulthttpclient.getConnectionManager().shutdown();
                }
            }

            // A Bundle is always returned, with null values when nothing was parsed.
            Bundle data = new Bundle();
            data.putString("version", version_server);
            data.putString("url", url);
            
            return data;
        }

        @Override
        protected void onPostExecute(Bundle result) {
            String version_server = result.getString("version");
            String url = result.getString("url");

            // Both values must be present before any version comparison is made.
            if(version_server == null || url == null){
            	return;
            }
            
            String appver = "";
			try {
				appver = SplashScreenActivity.this.getPackageManager()
				.getPackageInfo(SplashScreenActivity.this.getPackageName(), 0).versionName;
			} catch (NameNotFoundException e) {
				// If the installed version cannot be read, no notification is shown.
				return;
			}
            
			// A notification is shown only when the server version is after the installed version
			// name, compared part by part.
			if(compareVersion(version_server, appver) > 0){
			    showAlarmNotification(version_server, url);
			}
			
            super.onPostExecute(result);
        }

    }

}
