package com.ralsadex.aircondition.activity;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralsadex.aircondition.R;
import com.ralsadex.aircondition.view.OnSingleClickListener;

/**
 * Base of the screens with a title bar. setContentView puts the screen's layout under the bar;
 * the bar shows the activity's title (setTitle changes it) and, after setBackVisible(), a back
 * button that calls back().
 */
public class TitleActivity extends BaseActivity {

	private TextView mTVTitle;

	private ImageView mIVBack;

	@Override
	public void setContentView(int layoutResID) {
		View root = getLayoutInflater().inflate(R.layout.title_activity_layout, null);
		mTVTitle = (TextView) root.findViewById(R.id.tv_title_name);
		mIVBack = (ImageView) root.findViewById(R.id.iv_title_back);
		getLayoutInflater().inflate(layoutResID, (ViewGroup) root.findViewById(R.id.layout_title_content));
		super.setContentView(root);
		mTVTitle.setText(getTitle());
	}

	@Override
	protected void onTitleChanged(CharSequence title, int color) {
		super.onTitleChanged(title, color);
		if (mTVTitle != null) {
			mTVTitle.setText(title);
		}
	}

	public void setBackVisible() {
		mIVBack.setVisibility(View.VISIBLE);
		mIVBack.setOnClickListener(new OnSingleClickListener() {

			@Override
			public void doOnClick(View v) {
				back();
			}
		});
	}
}
