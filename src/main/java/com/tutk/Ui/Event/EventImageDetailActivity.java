/*
 * Shows two snapshot images for one event and lets the user save a full-size copy to external
 * storage. getData builds four URLs from the intent's base url, uid and time: indices 1 and 2,
 * each as a "_min" preview and as a full image. DownImage fetches a preview off the UI thread into
 * one of two ImageViews, and btn1 and btn2 switch which view is visible and set isImage1. The save
 * button uses SaveImage to download the full image that matches isImage1, and savePicture writes
 * it to storage. One static ProgressDialog covers each preview download and is closed when the
 * download ends or the activity is destroyed.
 */
package com.tutk.Ui.Event;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.text.format.Time;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.tordetix.R;
import com.tutk.Ui.Toolkit.Utils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;

public class EventImageDetailActivity extends Activity {
	/**
	 * This field is static and shared: showLoadingDialog does nothing while one exists, so
	 * overlapping downloads share one dialog and the first to finish closes it.
	 */
	private static ProgressDialog processDia;
	private ImageView mExit;
	private String uid;
	private String url;
	private String time;
	private ImageView imageView;
	private ImageView imageView1;
	private String showUrl_1;
	private String showUrl_2;
	private Button btn1;
	private Button btn2;
	private Context mActivity;
	private String showUrl_3 ;
	private TextView save;
	private String showUrl_4;
	/**
	 * True while the first image is shown; it decides which full-size URL the save button
	 * downloads.
	 */
	private boolean isImage1=true;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_event_imagedetatil);
		mActivity=this;
		getData();
		initView();
		// The first preview loads at once, which matches isImage1 starting as true.
		new DownImage(imageView).execute(showUrl_1);
	}

	@Override
	protected void onDestroy() {
		// Closing the dialog here stops its window from outliving the activity.
		closeLoadingDialog();
		super.onDestroy();
	}

	private void initView() {
		imageView = (ImageView) findViewById(R.id.image);
		imageView1 = (ImageView) findViewById(R.id.image1);
		save = (TextView) findViewById(R.id.saveBtn);
		btn1 = (Button) findViewById(R.id.btn1);
		btn2 = (Button) findViewById(R.id.btn2);
		mExit = (ImageView) findViewById(R.id.lefticon);
		mExit.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				quit();
			}
		});
		btn1.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				imageView.setVisibility(View.VISIBLE);
				imageView1.setVisibility(View.GONE);
				isImage1=true;
				new DownImage(imageView).execute(showUrl_1);
			}
			
		});
		
		btn2.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				imageView1.setVisibility(View.VISIBLE);
				imageView.setVisibility(View.GONE);
				isImage1=false;
				new DownImage(imageView1).execute(showUrl_2);
			}
			
		});
		
		save.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				if(isImage1)
					new SaveImage().execute(showUrl_3);
				else 
					new SaveImage().execute(showUrl_4);
			}
		});
	}

	private void getData() {
		uid = getIntent().getStringExtra("uid");
		url = getIntent().getStringExtra("img_url");
		time = getIntent().getStringExtra("time");

		// With base "B", uid "U1" and time "1500", this gives "B/U1/1500/1_min" for the first
		// preview and "B/U1/1500/1" for its full image.
		showUrl_1 = url + "/" + uid + "/" + time + "/" + 1 + "_min";
		showUrl_2 = url + "/" + uid + "/" + time + "/" + 2 + "_min";
		showUrl_3 = url + "/" + uid + "/" + time + "/" + 1 ;
		showUrl_4 = url + "/" + uid + "/" + time + "/" + 2 ;
		Log.e("下载URL：",showUrl_1);
	}

	private void quit() {
		finish();
		Utils.overridePendingTransitionExit(this);
	}
	
	public static void showLoadingDialog(Context c, String message,boolean Cancelable) {
		if (processDia == null) {
			processDia = new ProgressDialog(c,R.style.dialog);
			processDia.setCanceledOnTouchOutside(false);
			// The callers here pass false, so back cannot dismiss the dialog while a download
			// runs.
			processDia.setCancelable(Cancelable);
			processDia.setIndeterminate(true);
			processDia.setMessage(message);
			processDia.show();
		}
	}

	public static void closeLoadingDialog() {
		if (processDia != null) {
			// cancel dismisses the dialog; nulling the field lets the next showLoadingDialog
			// create a fresh one.
			if (processDia.isShowing())
				processDia.cancel();
			processDia = null;
		}
	}
	public void savePicture(Bitmap bitmap){
		// When external storage is not mounted, nothing is written and no message is shown.
		if (Environment.getExternalStorageState().equals(
	    		Environment.MEDIA_MOUNTED)) {
			// A null bitmap means the download or decode in SaveImage failed.
			if (bitmap == null) {
				Toast.makeText(mActivity, "保存失败", 0).show();
				return;
			}
			try {
				File sdcardDir =Environment.getExternalStorageDirectory();
				Time t=new Time();
		        t.setToNow();
				// The file name stamps the current local time to the second; Time.month is
				// zero-based, so month 2 is written as 03, and two saves in the same second write
				// the same path.
				String path =sdcardDir.getCanonicalPath()+"/DCIM/camera"+String.format("/ReeCam%04d%02d%02d%02d%02d%02d.jpg",
						t.year,
						t.month+1,
						t.monthDay,
						t.hour,
						t.minute,
						t.second);
				File file =new File(path);
				// mkdirs creates the folder if it is missing; its result is ignored, and a failure
				// shows up as FileNotFoundException from the stream.
				file.getParentFile().mkdirs();
				FileOutputStream out = new FileOutputStream(file);
				try {
					// 100 is the top JPEG quality; the finally block closes the stream even when
					// compress or flush throws.
					bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
					out.flush(); 
				} finally {
					out.close(); 
				}
				Toast.makeText(mActivity, "保存成功", 0).show();
			} catch (FileNotFoundException e) {
				e.printStackTrace();
				Toast.makeText(mActivity, "保存失败", 0).show();
			} catch (IOException e) {
				e.printStackTrace();
				Toast.makeText(mActivity, "保存失败", 0).show();
			}
		}
	}
	/**
	 * The target ImageView is fixed when the task is made, so each task fills the view its button
	 * chose.
	 */
	class DownImage extends AsyncTask<String, String, Object> {
		private ImageView imageView;
		public DownImage(ImageView imageView){
			this.imageView = imageView;
		}
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			showLoadingDialog(mActivity,"正在加载网络图片" ,false);
		}

		@Override
		protected Object doInBackground(String... params) {
			String urldisplay = params[0];
			Bitmap bm = null;
			HttpURLConnection con = null;
			InputStream is = null;
			try {
				java.net.URL url = new java.net.URL(urldisplay);
				con = (HttpURLConnection) url
						.openConnection();
				// The connect step and each read are limited to 5 seconds.
				con.setConnectTimeout(5*1000);
				con.setReadTimeout(5*1000);
				con.setDoInput(true);
				con.connect();
				is = con.getInputStream();
				Log.i("TAG", "*********inputstream**"	+ is);
				// decodeStream gives null for data that is not an image, and any exception also
				// leaves bm null; onPostExecute then sets a null bitmap, which clears the view.
				bm = BitmapFactory.decodeStream(is);
				Log.i("TAG", "*********bitmap****" + bm);
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				// The stream and the connection are released in finally, whether the fetch worked
				// or not.
				if (is != null) {
					try {
						is.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
				if (con != null)
					con.disconnect();
			}
			return bm;
		}

		@Override
		protected void onPostExecute(Object result) {
			super.onPostExecute(result);
			// onPostExecute runs on the UI thread, so it may touch the view and the dialog.
			imageView.setImageBitmap((Bitmap) result);
			closeLoadingDialog();
		}

	}
	class SaveImage extends AsyncTask<String, String, Object> {
		@Override
		protected Object doInBackground(String... params) {
			String urldisplay = params[0];
			Bitmap bm = null;
			HttpURLConnection con = null;
			InputStream is = null;
			try {
				java.net.URL url = new java.net.URL(urldisplay);
				con = (HttpURLConnection) url
						.openConnection();
				con.setConnectTimeout(5*1000);
				con.setDoInput(true);
				con.connect();
				is = con.getInputStream();
				Log.i("TAG", "*********inputstream**"	+ is);
				bm = BitmapFactory.decodeStream(is);
				Log.i("TAG", "*********bitmap****" + bm);
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (is != null) {
					try {
						is.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
				if (con != null)
					con.disconnect();
			}
			return bm;
		}

		@Override
		protected void onPostExecute(Object result) {
			super.onPostExecute(result);
			savePicture((Bitmap) result);
		}

	}

}
