/*
 * Shows one year's electricity use as twelve month rows in a popup, and opens a popup with the
 * day-by-day use of the month the user taps. The constructor fixes the size, the year and the list
 * of records; init() must run next to inflate, fill the rows, wire the listeners and set the
 * title. A tap on a month image stores that month's index and starts a background task. The task
 * builds a query for that month's time range, fetches the result as JSON and hands the records to
 * the day popup, which the activity keeps in a field. This popup then hides its content, and the
 * day popup's back button can show it again.
 */
package com.ralsadex.aircondition.view;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.text.format.Time;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.ScrollView;
import android.widget.TextView;

import com.norvidor.parse.tclac.TCLInfo;
import com.ralsadex.aircondition.R;
import com.ralsadex.aircondition.activity.HomePageActivity;
import com.ralsadex.aircondition.common.CommonUnit;
import com.ralsadex.aircondition.common.Settings;
import com.ralsadex.aircondition.data.AirConstant;
import com.ralsadex.aircondition.data.WastageData;
import com.ralsadex.aircondition.data.WastageInfo;
import com.ralsadex.aircondition.json.net.JSONAccessor;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class PopupWindowElectricMonthUse extends PopupWindow{
	
	private View mContentView;
	private HomePageActivity mContext;
	private LayoutInflater mInflater;
	
	private int mHeight;
	private View mView;
	private int mTitleHeight;
	
	private int mYear;
	/**
	 * Index of the last month row to show; findView sets it to 11, so all twelve rows show, and
	 * the scroll lock reads it.
	 */
	private int mShowMaxMonth;
	
	private ImageView mIVCancel;
	private ImageView mIVBack;
	private ScrollView mScrollView;
	/**
	 * The three id arrays run in parallel: index i is month i+1.
	 */
	int[] mYueTextViewIds = {
			R.id.tv_yue1,R.id.tv_yue2,R.id.tv_yue3,R.id.tv_yue4,
			R.id.tv_yue5,R.id.tv_yue6,R.id.tv_yue7,R.id.tv_yue8,
			R.id.tv_yue9,R.id.tv_yue10,R.id.tv_yue11,R.id.tv_yue12};
	
	int[] mYueImageIds = {
			R.id.iv_yue1,R.id.iv_yue2,R.id.iv_yue3,R.id.iv_yue4,
			R.id.iv_yue5,R.id.iv_yue6,R.id.iv_yue7,R.id.iv_yue8,
			R.id.iv_yue9,R.id.iv_yue10,R.id.iv_yue11,R.id.iv_yue12};
	
	
	int[] mNeedElectricIds = {
			R.id.tv_need_electric1,R.id.tv_need_electric2,R.id.tv_need_electric3,R.id.tv_need_electric4,
			R.id.tv_need_electric5,R.id.tv_need_electric6,R.id.tv_need_electric7,R.id.tv_need_electric8,
			R.id.tv_need_electric9,R.id.tv_need_electric10,R.id.tv_need_electric11,R.id.tv_need_electric12
	};
	
	private MyProgressDialog mMyProgressDialog;
	
	private int mStatusHeight;
	
	List<WastageData> mData;
	/**
	 * 0-based index of the tapped month; it is set on the UI thread before the task starts and
	 * read in doInBackground.
	 */
	private int mSelectMonth;
	
	/**
	 * Sizing works as in the day popup: the given height less a 37dp title and the status area.
	 */
	public PopupWindowElectricMonthUse(Context context, View view, int height, int year, List<WastageData> data) {
		super(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		mContext = (HomePageActivity) context;
		mInflater = LayoutInflater.from(mContext);
		
		mView = view;
		mHeight = height;
		mTitleHeight = CommonUnit.dip2px(mContext, 37);
		
		Rect rect = new Rect();
		mView.getWindowVisibleDisplayFrame(rect);
		mStatusHeight = rect.top;
		
		mData = data;
		mYear = year;
		
		setHeight(mHeight - mTitleHeight-mStatusHeight);
	}
	
	/**
	 * Must run before show(); it returns this for chaining.
	 */
	public PopupWindowElectricMonthUse init(){
		
		mContentView = mInflater.inflate(R.layout.popup_window_electric_month_use, null);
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
		
		final int[] rowIds = {
				R.id.layout_row1,
				R.id.layout_row2,
				R.id.layout_row3,
				R.id.layout_row4,
				R.id.layout_row5,
				R.id.layout_row6,
				R.id.layout_row7,
				R.id.layout_row8,
				R.id.layout_row9,
				R.id.layout_row10,
				R.id.layout_row11,
				R.id.layout_row12
				
		};
		final int[] lineIds = {
				R.id.layout_divide_line1,
				R.id.layout_divide_line2,
				R.id.layout_divide_line3,
				R.id.layout_divide_line4,
				R.id.layout_divide_line5,
				R.id.layout_divide_line6,
				R.id.layout_divide_line7,
				R.id.layout_divide_line8,
				R.id.layout_divide_line9,
				R.id.layout_divide_line10,
				R.id.layout_divide_line11,
				R.id.layout_divide_line12
				
		};
		
		// With 11, the check below passes for every index, so every row is visible.
		mShowMaxMonth = 11;
		int isShow = View.INVISIBLE;
		TextView yue;
		TextView yueuse;
		for(int i = 0; i < rowIds.length; i++){
			isShow = View.INVISIBLE;
			if(i <= mShowMaxMonth){
				isShow = View.VISIBLE;
				
				yue = (TextView)mContentView.findViewById(mYueTextViewIds[i]);
				if(yue != null) {
					// A row fills only when the list has an entry at that index; with fewer
					// records, the later rows keep the layout's text.
					if (i < mData.size()) {
						yue.setText(mData.get(i).getDtval());
						yue.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG); //下划线
						yue.getPaint().setAntiAlias(true);//抗锯齿
					}
				}
				yueuse = (TextView)mContentView.findViewById(mNeedElectricIds[i]);
				if(yueuse != null){
					if (i < mData.size()) {
						// "--" marks a month with no data and shows without a unit; other values
						// get a "kwh" suffix.
						if (mData.get(i).getDval().compareTo("--") == 0) {
							yueuse.setText("--");
						} else {
							yueuse.setText(mData.get(i).getDval()+"kwh");
						}
					}
				}
			}
			mContentView.findViewById(rowIds[i]).setVisibility(isShow);
		}
		
		// Shows the divider under the last visible row.
		mContentView.findViewById(lineIds[mShowMaxMonth]).setVisibility(View.VISIBLE);
		
		mScrollView = (ScrollView) mContentView.findViewById(R.id.scrollView1);
	}
	
	private void setListener(){
		// Close shuts this popup and the check and year popups; back returns to the year popup.
		mIVCancel.setOnClickListener(new OnSingleClickListener() {
			
			@Override
			public void doOnClick(View v) {
				dismiss();
				if(mContext.mPopupWindowElectricCheck != null){
					mContext.mPopupWindowElectricCheck.dismiss();
				}
				if(mContext.mPopupWindowElectricYearUse != null) {
					mContext.mPopupWindowElectricYearUse.dismiss();
				}
			}
		});
		
		mIVBack.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dismiss();
				if(mContext.mPopupWindowElectricYearUse != null) {
					mContext.mPopupWindowElectricYearUse.show();
				}
			}
		});
		
		// Returning true consumes the touch and stops scrolling; at 8 or less the content is
		// treated as fitting, while at 11 the touch falls through so the ScrollView scrolls.
		mScrollView.setOnTouchListener(new OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				
				return mShowMaxMonth <= 8;
			}
		});
		
		ImageView image;
		
		// Every month image gets the same listener; the view id tells which month was tapped.
		for(int i = 0; i <mYueImageIds.length; i++){
			image = (ImageView) mContentView.findViewById(mYueImageIds[i]);
					
			if(image != null){
				image.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						toDateNeedElectric(v.getId());
					}
				});
			}
		}
	}
	
	/**
	 * The listeners sit only on these ids, so a match is always found; the index starts at -1
	 * before the search.
	 */
	protected void toDateNeedElectric(int id) {
		mSelectMonth = -1;
		
		for(int i = 0; i <mYueImageIds.length; i++){
			if(id == mYueImageIds[i]){
				mSelectMonth = i;
			}
		}
		new GetElectricDayUseTask().execute();
	}

	private void showDayUseElectricPopupWindow(int month, List<WastageData> data){
		// The day popup's height is the screen height in Settings less 204dp.
		int height = Settings.P_HEIGHT - CommonUnit.dip2px(mContext, 204);
		
		// An existing day popup is reused as it is; only when the field is null is a new one built
		// with this month and data.
		if(mContext.mPopupWindowElectricDayUse == null){
			mContext.mPopupWindowElectricDayUse = new PopupWindowElectricDayUse(mContext, mView, height, mYear, month, data);
		}
		
		// Clearing the field on dismiss makes the next tap build a fresh popup.
		mContext.mPopupWindowElectricDayUse.setOnDismissListener(new OnDismissListener() {
			
			@Override
			public void onDismiss() {
				mContext.mPopupWindowElectricDayUse = null;
			}
		});
		// This popup only hides its content after the day popup opens, so back can show it again.
		mContext.mPopupWindowElectricDayUse.init().show();
		hide();
		
	}
	
	public int getLastDay(int year,int month)
    {
        Calendar cal = Calendar.getInstance();
        int lastDay = 1;
        cal.set(year, month-1, lastDay);
        int maxDay = cal.getActualMaximum(Calendar.DAY_OF_MONTH);
        System.out.println(maxDay);   
        
        return maxDay;
    }
	
	/**
	 * Writes one value per month index; the array must hold no more than 12 entries.
	 */
	public void freshUseElectric(int[] useelectric){
		for(int i = 0; i < useelectric.length; i++){
			final TextView yuetext = (TextView)mContentView.findViewById(mNeedElectricIds[i]);
			if(yuetext != null){
				yuetext.setText(String.valueOf(useelectric[i]));
			}
		}
	}
	
	public void show(){
		showAtLocation(mView, Gravity.TOP, 0, mTitleHeight + mStatusHeight);
		if (mContentView != null) {
			mContentView.setVisibility(View.VISIBLE);
		}
	}
	
	public void hide(){
		if (mContentView != null) {
			mContentView.setVisibility(View.INVISIBLE);
		}
	}
	
	public void initView(TCLInfo tclInfo) {
		final TextView tv_title = (TextView) mContentView.findViewById(R.id.tv_title);
		final String title = mContext.getResources().getString(R.string.month_need_electric, mYear);
		tv_title.setText(title);
	}
	
	/**
	 * Fetches the tapped month's daily records off the UI thread; a progress dialog stays up for
	 * the whole request.
	 */
	private class GetElectricDayUseTask extends AsyncTask<Void, Void, WastageInfo>{

		@Override
		protected void onPreExecute() {
			mMyProgressDialog = MyProgressDialog.createDialog(mContext);
			mMyProgressDialog.setMessage(R.string.waiting);
			mMyProgressDialog.show();
		}
		
		@Override
		protected WastageInfo doInBackground(Void... params) {
			JSONAccessor jsonAccessor = new JSONAccessor(mContext, 2);
			jsonAccessor.enableJsonLog(true);
			
			// mSelectMonth is 0-based and the URL builder wants 1 to 12, so 1 is added.
			String url = getElectricMonthUrl(mSelectMonth + 1);
			return jsonAccessor.execute(url, null, WastageInfo.class);
		}

		@Override
		protected void onPostExecute(WastageInfo wastageInfo) {
			mMyProgressDialog.dismiss();
			// A null result means the request or the parsing failed; only a toast is shown and no
			// day popup opens.
			if (wastageInfo == null) {
				CommonUnit.toastShow(mContext, R.string.err_get_electric_month_use_fail);
			} else {
				Log.e("GetElectricDayUseTask", "code= " +wastageInfo.getCode() + " list size=" +wastageInfo.getList().size());

				List<WastageData> data = new ArrayList<WastageData>();
				// Unless the code is "200", the list stays empty; the day popup still opens and
				// its cells keep the layout text.
				if (wastageInfo.getCode().compareTo("200") == 0) {
					data = wastageInfo.getList();
				}

				showDayUseElectricPopupWindow(mSelectMonth + 1, data);
				// A toast for the code follows, whether the code was "200" or not.
				CommonUnit.toastShow(mContext, PopupWindowElectricCheck.getErrorString(wastageInfo.getCode()));
			}
		}
		
	}
	
	public String getElectricMonthUrl(int selectMonth) {
		// 用于测试自己的mac，根据自己的需要进行替换
		String mac = AirConstant.DEVIEC_MAC;
		// The flag swaps the device id for a fixed value.
		if (PopupWindowElectricCheck.USE_MYMAC_FOR_ELECTRIC) {
			mac = "000000000000";
		}

		StringBuffer startTime = new StringBuffer();
		StringBuffer stopTime = new StringBuffer();
		
		// Year, month and the end date below all come from the same "GMT+8" time, so they agree.
		Time t = new Time("GMT+8");
	    t.setToNow(); // 取得系统时间。
	    int year = t.year;
	    // Time counts months from 0, so 1 is added to get 1 to 12.
	    int month = t.month+1;
	    
	    boolean isThisMonth = false;
	    
	    // In the current year the current month runs from the 1st to today. Example: month 3 on
	    // day 15 gives start "Y-3-01 00:00:00"
	    // and stop "Y-03-15 23:59:59". Only the stop date is zero-padded.
	    if(mYear == year && selectMonth == month){
	    	isThisMonth = true;
	    }
	    
		String timestart, timeend;
		// Formatted as zero-padded year-month-day in the same time zone.
		final String date = t.format("%Y-%m-%d");// 获取当前时间
		String url;
	    
		if(isThisMonth){    // 如果是本月，结束时间是当天
			startTime.append(year + "-" + month + "-01");
			startTime.append(" 00:00:00");
			stopTime.append(date);
			stopTime.append(" 23:59:59");
			
			// URLEncoder turns the space into "+" and each ":" into "%3A", so the time range fits
			// in the query string.
			timestart = URLEncoder.encode(startTime.toString());
			timeend = URLEncoder.encode(stopTime.toString());
			Log.i("电量：获得某月（本月） ", "start= " + timestart + " stop= " + timeend);
		}
		else{
			// Other months cover the whole month of the chosen year. Example: month 2 in a leap
			// year ends at "Y-2-29 23:59:59".
			final int lastday = getLastDay(mYear, selectMonth);
			startTime.append(mYear + "-" + selectMonth + "-01");
			startTime.append(" 00:00:00");
			stopTime.append(mYear+"-"+selectMonth+"-"+lastday);
			stopTime.append(" 23:59:59");
			
			timestart = URLEncoder.encode(startTime.toString());
			timeend = URLEncoder.encode(stopTime.toString());
			Log.i("电量：获得某月（非本月） ", "start= " + timestart + " stop= " + timeend);
		}
		
		// The query carries the device id, sub index 0, the encoded start and end, and a unit of
		// "month".
		url = String.format(
				"http://power-stats.example:9090/statistics/status?device_id=%1$s&sub_index=0&timestart=%2$s&timeend=%3$s&unit=%4$s",
				mac, timestart, timeend, "month");
		Log.i("电量：获得某月 ", "选中的月： " + selectMonth + " date= " + date + " url= " + url);
		
		return url;
    }
}
