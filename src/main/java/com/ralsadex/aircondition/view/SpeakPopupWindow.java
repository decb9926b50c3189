/*
 * Shows a full-width popup below the title and status bars whose only control, a cancel button,
 * dismisses it. The caller constructs it, calls init() once to inflate the layout and wire the
 * button, then calls show().
 */
package com.ralsadex.aircondition.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;
import android.widget.PopupWindow;

import com.norvidor.parse.tclac.TCLInfo;
import com.ralsadex.aircondition.R;
import com.ralsadex.aircondition.activity.HomePageActivity;
import com.ralsadex.aircondition.common.CommonUnit;

public class SpeakPopupWindow extends PopupWindow {
	private ImageView			mIVCancel;
	private LayoutInflater		mInflater;
	private HomePageActivity	mContext;
	private View				mContentView;
	private View				mView;
	private int					mHeight, mTitleHeight, mStatusHeight;
	
	/**
	 * The context must be a HomePageActivity. The popup height is the given height minus the title
	 * band and the status bar height taken from rect.top.
	 */
	public SpeakPopupWindow(Context context, View view, int height) {
		super(view, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		this.mContext = (HomePageActivity) context;
		this.mInflater = LayoutInflater.from(mContext);
		this.mView = view;
		this.mHeight = height;
		mTitleHeight = CommonUnit.dip2px(mContext, 37);
		Rect rect = new Rect();
		mView.getWindowVisibleDisplayFrame(rect);
		mStatusHeight = rect.top;
		setHeight(mHeight - mTitleHeight - mStatusHeight);
	}
	
	public SpeakPopupWindow init() {
		mContentView = mInflater.inflate(R.layout.speak_layout, null);
		setContentView(mContentView);
		findView();
		setListener();
		setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		setFocusable(true);
		initView(mContext.mDevice.getTclInfo());
		return this;
	}
	
	private void findView() {
		mIVCancel = (ImageView) mContentView.findViewById(R.id.iv_cancel);
	}
	
	private void setListener() {
		mIVCancel.setOnClickListener(new OnSingleClickListener() {
			
			@Override
			public void doOnClick(View v) {
				dismiss();
			}
		});
	}
	
	public void show() {
		// The y offset equals the title band plus the status bar, so the popup sits just below
		// them.
		showAtLocation(mView, Gravity.TOP, 0, mTitleHeight + mStatusHeight);
	}
	
	public void initView(TCLInfo tInfo) {
		
	}
}
