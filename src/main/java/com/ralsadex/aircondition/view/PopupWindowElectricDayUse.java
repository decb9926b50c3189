/*
 * Shows one month's electricity use as a grid of day cells inside a popup placed below the title
 * bar and the status bar. The constructor fixes the size and keeps the month and the list of
 * records; init() must run next to inflate the layout, hide the cells the month lacks, wire the
 * buttons and fill the cells; show() then displays it. Each record's date suffix picks a cell by
 * day number. When the month shown is the current month, today's cell is then overwritten with a
 * live total. The close and back buttons work on sibling popups that the host activity holds in
 * its fields.
 */
package com.ralsadex.aircondition.view;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.ScrollView;
import android.widget.TextView;

import com.norvidor.parse.tclac.TCLInfo;
import com.ralsadex.aircondition.R;
import com.ralsadex.aircondition.activity.HomePageActivity;
import com.ralsadex.aircondition.adapter.ElectricYearUseAdapter;
import com.ralsadex.aircondition.common.CommonUnit;
import com.ralsadex.aircondition.data.WastageData;

import java.util.Calendar;
import java.util.List;

public class PopupWindowElectricDayUse extends PopupWindow{
	
	private View mContentView;
	private HomePageActivity mContext;
	private LayoutInflater mInflater;
	
	/**
	 * mMonth is 1-based (1 to 12): it fills the title and is turned into Calendar's 0-based month
	 * only inside getLastDay.
	 */
	private int mYear = -1;
	private int mMonth = -1;
	private int mMaxDays = -1;
	private int mHeight;
	private View mView;
	private int mTitleHeight;
	private ImageView mIVCancel;
	private ImageView mIVBack;
	private ScrollView mScrollView;
	
	/**
	 * Top of the visible display frame; it is subtracted from the height and added to the y offset
	 * in show(), so the two stay in step.
	 */
	private int mStatusHeight;

	List<WastageData> mData;
	
	/**
	 * Height is the given height less a 37dp title and the status area. Example: 1000px given,
	 * 111px title at density 3 and a 72px status area give 817px.
	 */
	public PopupWindowElectricDayUse(Context context, View view, int height, int year, int month, List<WastageData> data) {
		super(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		// The context must be a HomePageActivity, or this cast throws; the listeners and initView
		// read its fields.
		mContext = (HomePageActivity) context;
		mInflater = LayoutInflater.from(mContext);
		
		mView = view;
		mHeight = height;
		mTitleHeight = CommonUnit.dip2px(mContext, 37);
		
		Rect rect = new Rect();
		mView.getWindowVisibleDisplayFrame(rect);
		mStatusHeight = rect.top;
		setHeight(mHeight - mTitleHeight - mStatusHeight);
		
		mYear = year;
		mMonth = month;
		mData = data;
	}
	
	/**
	 * Returns this so callers can chain init().show(); show() before init() would display a popup
	 * with no content.
	 */
	public PopupWindowElectricDayUse init(){
		
		mContentView = mInflater.inflate(R.layout.popup_window_electric_dayuse, null);
		setContentView(mContentView);
		
		findView();
		setListener();
		setBackgroundDrawable(new ColorDrawable(0));
		setFocusable(true);
		initView(mContext.mDevice.getTclInfo());
		
		return this;
	}
	
	private void findView(){
		mIVCancel = (ImageView) mContentView.findViewById(R.id.iv_cancel);
		mIVBack = (ImageView) mContentView.findViewById(R.id.iv_back);
		
		TextView tv_title = (TextView) mContentView.findViewById(R.id.tv_title);
		final String title = mContext.getResources().getString(R.string.month1_use_electric, mMonth);
		tv_title.setText(title);
		
		// Days in the month pick the grid: 31 shows the sixth row, 30 keeps the defaults set
		// below, 29 hides the day-30 cells, and 28 hides the cells for both 29 and 30.
		mMaxDays = getLastDay(mYear, mMonth);
		Log.i("TclOwnDayUseElectricPopupWindow", " last day= " + mMaxDays);
		final View layout_divide_line5 = mContentView.findViewById(R.id.layout_divide_line5);
		final View layout_divide_line6 = mContentView.findViewById(R.id.layout_divide_line6);
		final View layout_row6   = mContentView.findViewById(R.id.layout_row6);
		final View layout_head6 = mContentView.findViewById(R.id.layout_head6);
		
		// These defaults fit a 30-day month; the branches below only change them.
		layout_divide_line5.setVisibility(View.VISIBLE);
		layout_divide_line6.setVisibility(View.INVISIBLE);
		layout_row6.setVisibility(View.INVISIBLE);
		layout_head6.setVisibility(View.INVISIBLE);
		if(mMaxDays == 31){
			layout_divide_line5.setVisibility(View.INVISIBLE);
			layout_divide_line6.setVisibility(View.VISIBLE);
			layout_row6.setVisibility(View.VISIBLE);
			layout_head6.setVisibility(View.VISIBLE);
		}
		else if(mMaxDays < 30){
			
			mContentView.findViewById(R.id.tv_day30).setVisibility(View.INVISIBLE);
			mContentView.findViewById(R.id.tv_day_use30).setVisibility(View.INVISIBLE);
			
			if(mMaxDays == 28){
				mContentView.findViewById(R.id.tv_day29).setVisibility(View.INVISIBLE);
				mContentView.findViewById(R.id.tv_day_use29).setVisibility(View.INVISIBLE);
			}
		}
		
	}
	
	private void setListener(){
		// Close shuts this popup and every other electricity popup the activity still holds, so
		// the whole chain closes at once.
		mIVCancel.setOnClickListener(new OnSingleClickListener() {
			
			@Override
			public void doOnClick(View v) {
				dismiss();
				if (mContext.mPopupWindowElectricCheck != null) {
					mContext.mPopupWindowElectricCheck.dismiss();
				}
				if (mContext.mPopupWindowElectricYearUse != null) {
					mContext.mPopupWindowElectricYearUse.dismiss();
				}
				if (mContext.mPopupWindowElectricMonthUse != null) {
					mContext.mPopupWindowElectricMonthUse.dismiss();
				}
			}
		});
		
		mIVBack.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Back dismisses only this popup and shows the month popup again.
				dismiss();
				if (mContext.mPopupWindowElectricMonthUse != null) {
					mContext.mPopupWindowElectricMonthUse.show();
				}
			}
		});
	}
	
	/**
	 * Takes a 1-based month and returns its day count. The day is set to 1 so that set() can't
	 * roll into the next month. Example: month 2 of a leap year gives 29.
	 */
	public int getLastDay(int year,int month)
    {
        Calendar cal = Calendar.getInstance();
        
        int lastDay = 1;
        cal.set(year, month-1, lastDay);
        int maxDay = cal.getActualMaximum(Calendar.DAY_OF_MONTH);
        System.out.println(maxDay);   
        
        return maxDay;  
    }
	
	public void show(){
		// The y offset matches the height cut in the constructor, so the popup fills the space
		// between the title bar and the bottom.
		showAtLocation(mView, Gravity.TOP, 0, mTitleHeight + mStatusHeight);
		if (mContentView != null) {
			mContentView.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * Only hides the content; the popup stays shown and its dismiss listener does not run.
	 */
	public void hide(){
		if (mContentView != null) {
			mContentView.setVisibility(View.INVISIBLE);
		}
	}
	
	/**
	 * The TCLInfo argument is not used.
	 */
	public void initView(TCLInfo tclInfo) {
		initDataView();
	}
	
	private void initDataView(){
		// Index i holds the cell for day i+1.
		final int[] rowDayUse = {
				R.id.tv_day_use1,
				R.id.tv_day_use2,
				R.id.tv_day_use3,
				R.id.tv_day_use4,
				R.id.tv_day_use5,
				R.id.tv_day_use6,
				R.id.tv_day_use7,
				R.id.tv_day_use8,
				R.id.tv_day_use9,
				R.id.tv_day_use10,
				
				R.id.tv_day_use11,
				R.id.tv_day_use12,
				R.id.tv_day_use13,
				R.id.tv_day_use14,
				R.id.tv_day_use15,
				R.id.tv_day_use16,
				R.id.tv_day_use17,
				R.id.tv_day_use18,
				R.id.tv_day_use19,
				R.id.tv_day_use20,

				R.id.tv_day_use21,
				R.id.tv_day_use22,
				R.id.tv_day_use23,
				R.id.tv_day_use24,
				R.id.tv_day_use25,
				R.id.tv_day_use26,
				R.id.tv_day_use27,
				R.id.tv_day_use28,
				R.id.tv_day_use29,
				R.id.tv_day_use30,
				
				R.id.tv_day_use31
			};

		final int today = Calendar.getInstance().get(Calendar.DAY_OF_MONTH);
		// month from 0 to 11
		final int thismonth = Calendar.getInstance().get(Calendar.MONTH)+1;
		
		int day = 0;
		
		String dateString, value,showvalue;
		int dot, j;
		
		for (j = 0; j < mData.size(); j++) {
			dateString = mData.get(j).getDtval();
			value = mData.get(j).getDval();
			// days without data come as "--"
			if ("--".equals(value)) {
				showvalue = "--";
			} else {
				// Any value other than "--" must parse as a float before it is formatted.
				showvalue = PopupWindowElectricCheck.getTodayUseTotalFormatString(Float.parseFloat(value));
			}
			
			// The day comes from the text after the last "-". Example: a date ending "-07" gives 7
			// and index 6, the cell for day 7.
			dot = dateString.lastIndexOf("-");
			dateString = dateString.substring(dot + 1, dateString.length());
			
			day = Integer.parseInt(dateString)-1;
			// Only the upper end is checked; days past 31 are skipped.
			if (day < rowDayUse.length) {
				
				final TextView text = (TextView) mContentView.findViewById(rowDayUse[day]);
				if (text != null) {
					text.setText(showvalue);
				}
				
			}
		}
		
		// For the current month of the current year, today's cell is replaced by the live total,
		// whatever the record gave.
		day = Calendar.getInstance().get(Calendar.DAY_OF_MONTH)-1;
		
		if (ElectricYearUseAdapter.IsThisYear == true && mMonth == thismonth) {
			final TextView text = (TextView) mContentView.findViewById(rowDayUse[day]);
			if (text != null) {
				text.setText(PopupWindowElectricCheck.getTodayUseTotalString());
			}
			
		}
		
		
	}
	
}
