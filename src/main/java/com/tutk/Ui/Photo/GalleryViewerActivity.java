/*
 * Shows the images in the shared static MediaGroupActivity.mediaList as a full-screen swipeable
 * pager, opening at the index passed as "start". The pager adapter reads that list by index each
 * time it builds a page. Every removal from the list must therefore be followed by
 * notifyDataSetChanged and a title refresh, and an emptied list closes the activity. The handler
 * is given to each page's zoom view through the adapter. Its message 0 refreshes after a list
 * change and message 2 toggles the title and bottom bars. Share and delete both act on the pager's
 * current item.
 */
package com.tutk.Ui.Photo;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tordetix.R;
import com.tutk.Ui.Media.MediaGroupActivity;
import com.tutk.Ui.Toolkit.Utils;

import java.io.File;

public class GalleryViewerActivity extends Activity implements OnPageChangeListener, OnClickListener {
	private PagerViewAdapter adapter;
	LinearLayout bottomView;
	RelativeLayout titleView;
	TextView title;
	
	private String directory;
	ImageView btn_back;
	ImageView btn_share;
	ImageView btn_del;
	ViewPager viewPager;
	
	/**
	 * Created without a Looper, so it binds to the thread that constructs the activity, the main
	 * thread; the pages' zoom views post to it through the adapter.
	 */
	@SuppressLint("HandlerLeak")
	Handler handler = new Handler() 
	{
		public void handleMessage(final Message msg) 
		{
			switch (msg.what) 
			{
				case 0:
					// An empty list leaves no page to show, so the viewer closes; otherwise the
					// pages are rebuilt and onPageSelected is re-run to put the new list size into
					// the counter.
					if(MediaGroupActivity.mediaList.size() == 0){
						GalleryViewerActivity.this.finish();
					} else {
						viewPager.getAdapter().notifyDataSetChanged();
						onPageSelected(viewPager.getCurrentItem());
					}
					break;
				case 2:
					// Toggle the title and bottom bars
					int view_visible = View.INVISIBLE;
					if(titleView.getVisibility() == View.VISIBLE){
						view_visible = View.INVISIBLE;
					} else {
						view_visible = View.VISIBLE;
					}
					titleView.setVisibility(view_visible);
					bottomView.setVisibility(view_visible);
					break;
			}
			super.handleMessage(msg);
		}
	};
	
	
	@Override
	protected void onCreate(final  Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
		WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.activity_gallery);
		
		// Finishing before any view is looked up keeps an empty list from reaching the pager and
		// the "n/total" title.
		if(MediaGroupActivity.mediaList.size() == 0){
			Utils.log("GalleryViewerActivity image files = 0");
			finish();
			return;
		}
		directory = getIntent().getStringExtra("dir");
		// Defaults to 0; the title is 1-based, so start 2 in a list of 5 shows "3/5".
		int start = getIntent().getIntExtra("start", 0);
		
		titleView = (RelativeLayout)findViewById(R.id.titleLL);
		bottomView = (LinearLayout)findViewById(R.id.BottomLL);
		
		title = (TextView)findViewById(R.id.main_title);
		
		btn_back = (ImageView)findViewById(R.id.lefticon);
		btn_back.setOnClickListener(this);
		btn_share = (ImageView)findViewById(R.id.share);
		btn_share.setOnClickListener(this);
		btn_del = (ImageView)findViewById(R.id.del);
		btn_del.setOnClickListener(this);
		
		viewPager = (ViewPager) findViewById(R.id.viewPager);
		adapter = new PagerViewAdapter(this, handler, directory);
		viewPager.setAdapter(adapter);
		// The listener is attached before setCurrentItem so that a page change caused by the
		// starting index reaches onPageSelected.
		viewPager.setOnPageChangeListener(this);
		viewPager.setCurrentItem(start);
		
		// Sets the counter directly so it is right even when no page-change callback fires for the
		// opening page; for example, start 0 of 4 shows "1/4".
		title.setText((start+1) + "/" + MediaGroupActivity.mediaList.size());
	}
	
	
	
	@Override
	public void onPageScrollStateChanged(int arg0) {
	}



	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {
	}



	@Override
	public void onPageSelected(int position) {
		// Converts the 0-based position to 1-based over the current list size, so position 0 of 3
		// reads "1/3".
		title.setText((position+1) + "/" + MediaGroupActivity.mediaList.size());
	}



	@Override
	public void onClick(View v) {
		int id = v.getId();
		if(id == R.id.lefticon){
			onBackPressed();
		} else if(id == R.id.share){
			shareImage();
		} else if(id == R.id.del){
			// The image is deleted only when OK is confirmed; Cancel passes a null listener, so it
			// just dismisses the dialog.
			new AlertDialog.Builder(GalleryViewerActivity.this)
				.setMessage(R.string.dlgAreYouSureToDeleteThisSnapshot)
				.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {							
					@Override
					public void onClick(DialogInterface dialog, int which) {
						
						deleteImage();
						
						// Repeats the refresh done for handler message 0, because the list is now
						// one shorter and the pages have shifted down.
						if(MediaGroupActivity.mediaList.size() == 0){
							GalleryViewerActivity.this.finish();
						} else {
							Utils.log("GallerayView notifyDataSetChanged");
							adapter.notifyDataSetChanged();
							onPageSelected(viewPager.getCurrentItem());
						}
					}
				})
				.setNegativeButton(android.R.string.cancel, null).show();
		}
	}

	void shareImage(){
		int index = viewPager.getCurrentItem();
		String path = MediaGroupActivity.mediaList.get(index).path;
		File file = new File(path);
		Uri u = Uri.fromFile(file);
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("image/*");
		intent.putExtra(Intent.EXTRA_STREAM, u);
		startActivity(Intent.createChooser(intent, getString(R.string.choose_share_app)));
	}
	
	/**
	 * Removes the image file from storage and then its entry from the shared list, using the same
	 * current index for both.
	 */
	void deleteImage(){
		int index = viewPager.getCurrentItem();
		String path = MediaGroupActivity.mediaList.get(index).path;
		
		File f = new File(path);
		f.delete();
		
		// Callers must refresh the adapter after this, because pages are built from list indexes
		// that have just shifted.
		MediaGroupActivity.mediaList.remove(index);
	}

}
