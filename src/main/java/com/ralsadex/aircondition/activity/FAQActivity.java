/*
 * Displays a help page in a WebView under an FAQ title, with a progress bar that tracks loading
 * and hides once loading finishes; the back image closes the screen. onCreate binds the views and
 * configures the WebView clients before loading the page, so the progress callback is in place
 * from the start of the first load.
 */
package com.ralsadex.aircondition.activity;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ralsadex.aircondition.R;
import com.ralsadex.aircondition.view.OnSingleClickListener;

public class FAQActivity extends BaseActivity {
	private ImageView mIVBack;
	private TextView mTVTitle;
	private ProgressBar mProgressBar;
	private WebView mWVUserGuide;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.setContentView(R.layout.webview_layout);
		
		findView();
		init();
		setListener();
		initView();
		
		mWVUserGuide.loadUrl("http://vendor.example/home/faq.php");
	}

	/* get resource ID */
	private void findView() {
		mTVTitle = (TextView) findViewById(R.id.tv_title);
		mIVBack = (ImageView) findViewById(R.id.iv_return);
		mProgressBar = (ProgressBar) findViewById(R.id.progress_bar);
		mWVUserGuide = (WebView) findViewById(R.id.wv_user_guide);
	}
	
	/* initialization */
	private void init() {
		// A plain WebViewClient keeps link navigation inside this WebView instead of handing it to
		// another app.
		mWVUserGuide.setWebViewClient(new WebViewClient());
		mWVUserGuide.setWebChromeClient(new WebChromeClient(){
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				super.onProgressChanged(view, newProgress);
				mProgressBar.setProgress(newProgress);
				mProgressBar.postInvalidate();
				// Progress of 100 means loading finished; the bar is hidden and nothing here makes
				// it visible again.
				if (newProgress == 100)
					mProgressBar.setVisibility(View.GONE);
			}
		});
		mWVUserGuide.getSettings().setUseWideViewPort(true);
	}
	
	/* set listener */
	private void setListener() {
		mIVBack.setOnClickListener(new OnSingleClickListener() {
			@Override
			public void doOnClick(View v) {
				finish();
			}
		});
	}
	
	/* display view information */
	private void initView() {
		mTVTitle.setText(R.string.faq);
	}
}
