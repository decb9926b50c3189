/*
 * Shows Dropbox storage figures that the launching intent passes in as four preformatted strings.
 * onCreate builds the view through setupView first, so the four TextViews exist before the extras
 * are copied into them. Both the top-left icon and the back key leave through quit, which finishes
 * and applies the shared exit transition.
 */
package com.tutk.Ui.DropBox;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.tordetix.R;
import com.tutk.Ui.Toolkit.Utils;

public class DropboxSpaceInfoActivity extends Activity {
	private TextView mTotalSize;
	private TextView mNormalSize;
	private TextView mSharedSize;
	private TextView mFreeSize;
	private ImageView mExit;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setupView();
		
		// getExtras gives null when the intent has no extras, so the launcher must supply a bundle
		// carrying these four keys.
		Bundle info = this.getIntent().getExtras();
		mTotalSize.setText(info.getString("TotalSize"));
		mNormalSize.setText(info.getString("NormalSize"));
		mSharedSize.setText(info.getString("SharedSize"));
		mFreeSize.setText(info.getString("FreeSize"));
	}

	private void setupView() {
		// requestWindowFeature has to run before setContentView, or the platform throws.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dropbox_space);
		mTotalSize=(TextView)findViewById(R.id.TVSpaceQuota);
		mNormalSize=(TextView)findViewById(R.id.TVSpaceNormal);
		mSharedSize=(TextView)findViewById(R.id.TVSpaceShared);
		mFreeSize=(TextView)findViewById(R.id.TVSpaceFree);
		mExit = (ImageView) findViewById(R.id.lefticon);
		mExit.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				quit();
			}
		});
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back also goes through quit, so the exit transition is applied on this path too.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			quit();
		}
		return super.onKeyDown(keyCode, event);
	}
	
	void quit() {
		finish();
		Utils.overridePendingTransitionExit(this);
	}
}
