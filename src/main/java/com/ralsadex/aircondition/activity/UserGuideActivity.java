/*
 * Shows the user guide web page in a WebView under a title bar, with a back button that closes the
 * screen. A progress bar tracks loading and is hidden when loading reaches 100. onCreate attaches
 * both clients before loadUrl, so they apply from the first page.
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

public class UserGuideActivity extends BaseActivity {
    private TextView mTVTitle; // 标题
    private ImageView mIVBack; // 返回
    private ProgressBar mProgressBar; // 进度条

    private WebView mWVUserGuide;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.setContentView(R.layout.webview_layout);
        findView();
        init();
        setListener();
        initView();
        mWVUserGuide.loadUrl("http://guide-host.example/home/user/guide.html");
    }

    private void findView() {
        mTVTitle = (TextView) findViewById(R.id.tv_title);
        mIVBack = (ImageView) findViewById(R.id.iv_return);
        mProgressBar = (ProgressBar) findViewById(R.id.progress_bar);
        mWVUserGuide = (WebView) findViewById(R.id.wv_user_guide);
    }

    private void init() {
        // Setting a WebViewClient makes links open inside this WebView instead of handing them to
        // an external browser.
        mWVUserGuide.setWebViewClient(new WebViewClient());
        mWVUserGuide.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                // postInvalidate asks for the bar to be redrawn with each progress value.
                mProgressBar.setProgress(newProgress);
                mProgressBar.postInvalidate();
                if (newProgress == 100) {
                    // Once hidden, the bar is not made visible again in this screen.
                    mProgressBar.setVisibility(View.GONE);
                }
            }
        });
        // Lets the page's own viewport width setting control its layout.
        mWVUserGuide.getSettings().setUseWideViewPort(true);
    }

    private void setListener() {
        mIVBack.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void doOnClick(View v) {
                finish();
            }
        });
    }

    private void initView() {
        mTVTitle.setText(R.string.e_guide);
    }
}
