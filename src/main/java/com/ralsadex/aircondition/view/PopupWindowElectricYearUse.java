/*
 * Shows a popup below a title bar that lists yearly electricity use from a list of WastageData
 * through ElectricYearUseAdapter. The constructor sizes the window. init() must run next: it
 * inflates the layout, attaches the adapter and sets the click handlers. Its cancel and back icons
 * also act on the electric-check popup held by the hosting HomePageActivity.
 */
package com.ralsadex.aircondition.view;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.norvidor.parse.tclac.TCLInfo;
import com.ralsadex.aircondition.R;
import com.ralsadex.aircondition.activity.HomePageActivity;
import com.ralsadex.aircondition.adapter.ElectricYearUseAdapter;
import com.ralsadex.aircondition.common.CommonUnit;
import com.ralsadex.aircondition.data.WastageData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PopupWindowElectricYearUse extends PopupWindow {

	/**
	 * Cast from the constructor's context, so any Context that is not a HomePageActivity fails
	 * there; its device info and electric-check popup are used later.
	 */
	private HomePageActivity mContext;

	private LayoutInflater mInflater;
	private View mContentView;
	private View mView;
	private int mHeight;
	private int mStatusHeight;
	private int mTitleHeight;
	private ImageView mIVCancel;
	private ImageView mIVBack;

	private List<WastageData> mData;

	private ElectricYearUseAdapter mElectricYearUseAdapter;
	private ListView mListView;

	public PopupWindowElectricYearUse(Context context, View view, int height,
			List<WastageData> data) {
		super(view, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		mContext = (HomePageActivity) context;
		mInflater = LayoutInflater.from(mContext);
		mView = view;
		mHeight = height;

		mTitleHeight = CommonUnit.dip2px(mContext, 37);
		Rect frame = new Rect();
		mView.getWindowVisibleDisplayFrame(frame);
		mStatusHeight = frame.top;
		mData = data;
		// The height is what is left after the title height (CommonUnit.dip2px for 37) and the
		// status bar height (the visible frame's top). For example, 1920 with a title of 111 and a
		// status bar of 72 gives 1737, which fits below the y offset of 183 used by show().
		setHeight(mHeight - mTitleHeight - mStatusHeight);
	}

	public PopupWindowElectricYearUse init() {
		mContentView = mInflater.inflate(
				R.layout.popup_window_electric_year_use, null);

		setContentView(mContentView);
		findView();
		setListener();
		setBackgroundDrawable(new ColorDrawable(0));
		setFocusable(true);
		initView(mContext.mDevice.getTclInfo());
		return this;
	}

	private void findView() {
		mIVCancel = (ImageView) mContentView.findViewById(R.id.iv_cancel);
		mIVBack = (ImageView) mContentView.findViewById(R.id.iv_back);
		mListView = (ListView) mContentView.findViewById(R.id.listview);

		// The adapter receives the anchor view and this popup as well as the data; refreshData and
		// notifyDataSetChanged then make the list draw those entries.
		mElectricYearUseAdapter = new ElectricYearUseAdapter(
				mContentView.getContext(), mView, PopupWindowElectricYearUse.this, mData);
		mListView.setAdapter(mElectricYearUseAdapter);
		mListView.setDividerHeight(0);
		mElectricYearUseAdapter.refreshData(mData);
		mElectricYearUseAdapter.notifyDataSetChanged();
	}

	/**
	 * Builds three rows, years 2000 to 2002 with totals 0, 40 and 80, each stored as a string
	 * under the keys year and total.
	 */
	public List<Map<String, Object>> getData() {
		List<Map<String, Object>> data = new ArrayList<Map<String, Object>>();
		for (int i = 0; i < 3; i++) {
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("year", (2000 + i) + "");
			map.put("total", (i * 40) + "");
			data.add(map);
		}

		return data;
	}

	/**
	 * Builds seven rows, years 2010 to 2016, with totals rising by 80 from 0kwh to 480kwh.
	 */
	public List<Map<String, Object>> getData2() {
		List<Map<String, Object>> data = new ArrayList<Map<String, Object>>();
		for (int i = 0; i < 7; i++) {
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("year", (2010 + i) + "");
			map.put("total", (i * 80) + "kwh");
			data.add(map);
		}

		return data;
	}

	public void initView(TCLInfo info) {
	}

	private void setListener() {
		// Cancel closes this popup and also the electric-check popup if the activity holds one;
		// back closes only this popup and shows the electric-check popup again.
		mIVCancel.setOnClickListener(new OnSingleClickListener() {
			@Override
			public void doOnClick(View view) {
				PopupWindowElectricYearUse.this.dismiss();
				if (mContext.mPopupWindowElectricCheck != null) {
					mContext.mPopupWindowElectricCheck.dismiss();
				}
			}
		});
		mIVBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				PopupWindowElectricYearUse.this.dismiss();
				if (mContext.mPopupWindowElectricCheck != null) {
					mContext.mPopupWindowElectricCheck.show();
				}
			}
		});
	}

	public void show() {
		this.showAtLocation(mView, Gravity.TOP, 0,
				mStatusHeight + mTitleHeight);
		// Undoes hide(), which only makes the content invisible and leaves the window open.
		if (mContentView != null) {
			mContentView.setVisibility(View.VISIBLE);
		}
	}

	public void hide() {
		if (mContentView != null) {
			mContentView.setVisibility(View.INVISIBLE);
		}
	}

}
