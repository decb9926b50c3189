/*
 * Shows the installed app version and, once a background check returns, the latest published
 * version. The update button and a "new" marker are turned on only when the published version code
 * is higher than the installed one. onCreate reads the package info, draws the screen with no
 * update data, then starts CheckUpdateTask, whose onPostExecute stores its result and calls
 * initView again. Because of this, initView must cope with mUpdateInfo still being null.
 */
package com.ralsadex.aircondition.activity;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralsadex.aircondition.R;
import com.ralsadex.aircondition.common.CommonUnit;
import com.ralsadex.aircondition.data.UpdateInfo;
import com.ralsadex.aircondition.json.net.JSONAccessor;

public class AboutActivity extends BaseActivity {

	private ImageView mIVBack, mIVUpdate;
	private TextView mTVVersion, mTVLatestVersion;

	/**
	 * Stays null if the package lookup in init fails, and every reader checks for that.
	 */
	private PackageInfo mPackInfo;
	private UpdateInfo mUpdateInfo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.setContentView(R.layout.about_layout);
		findView();
		init();
		setListener();
		initView();
		// Started last, so the first initView has already drawn the empty state. The result
		// arrives on the UI thread and redraws the screen.
		new CheckUpdateTask().execute();
	}

	/**
	 * @description 查找控件
	 */
	private void findView() {
		mIVBack = (ImageView) findViewById(R.id.iv_back);
		mTVVersion = (TextView) findViewById(R.id.tv_version);
		mTVLatestVersion = (TextView) findViewById(R.id.tv_latest_version);
		mIVUpdate = (ImageView) findViewById(R.id.iv_update);
	}

	/**
	 * @description 数据初始化
	 */
	private void init() {
		PackageManager pm = this.getPackageManager();
		try {
			mPackInfo = pm.getPackageInfo(this.getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
	}

	/**
	 * @description 监听器设置
	 */
	private void setListener() {
		mIVBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				back();
			}
		});
		mIVUpdate.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Compares the numeric versionCode, not the version name. For example, installed 5
				// and published 6 starts the update, while published 5, or a check that has not
				// returned, shows no_update.
				if (mPackInfo != null && mUpdateInfo != null && mPackInfo.versionCode < mUpdateInfo.getVersion()) {
					CommonUnit.toastShow(AboutActivity.this, R.string.start_update);
					mApplication.updateApk(mUpdateInfo.getUrl());
				} else {
					CommonUnit.toastShow(AboutActivity.this, R.string.no_update);
				}
			}
		});
	}

	/**
	 * @description 控件初始化
	 */
	private void initView() {
		if (mPackInfo != null) {
			mTVVersion.setText(mPackInfo.versionName);
		}
		if (mUpdateInfo != null) {
			if (mPackInfo != null && mUpdateInfo != null && mPackInfo.versionCode < mUpdateInfo.getVersion()) {
				mIVUpdate.setEnabled(true);
				mIVUpdate.setImageResource(R.drawable.update);
				Drawable drawable = getResources().getDrawable(R.drawable.pic_new);
				// A compound drawable without bounds is not drawn, so its bounds are set to its
				// intrinsic size first.
				drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
				mTVLatestVersion.setCompoundDrawables(drawable, null, null, null);
			} else {
				mIVUpdate.setEnabled(false);
				mIVUpdate.setImageResource(R.drawable.update_gray);
				mTVLatestVersion.setCompoundDrawables(null, null, null, null);
			}
			mTVLatestVersion.setText(getResources().getString(R.string.latest_version, mUpdateInfo.getVersionName()));
		} else {
			// Before a result arrives, or after a failed check, the label is formatted with an
			// empty version name.
			mTVLatestVersion.setText(getResources().getString(R.string.latest_version, ""));
		}
	}

	/**
	 * @description 检查升级
	 */
	private class CheckUpdateTask extends AsyncTask<Void, Void, UpdateInfo> {
		@Override
		protected UpdateInfo doInBackground(Void... params) {
			JSONAccessor jsonAccessor = new JSONAccessor(AboutActivity.this, 2);
			jsonAccessor.enableJsonLog(true);
			return jsonAccessor.execute("http://update.example/soft/AirConditionVersion.html", null, UpdateInfo.class);
		}

		@Override
		protected void onPostExecute(UpdateInfo result) {
			// result may be null, which sends initView down its no-update branch.
			mUpdateInfo = result;
			initView();
		}
	}
}
