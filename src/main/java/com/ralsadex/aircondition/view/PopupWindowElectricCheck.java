/*
 * Shows a device's live voltage, current and power plus today's energy total in a popup, and on
 * request loads yearly totals and passes them to a year-usage popup. The constructor stores the
 * device MAC with its colons removed in AirConstant.DEVIEC_MAC, which the static URL builders
 * read. init() must run before show(): it inflates the layout, binds the views and wires the
 * listeners. show() places the window and runs GetElectricTodayUseTask, which sums today's history
 * samples into the shared static todayUseTotal. The year task adds that total to the current
 * year's entry before showing the year popup and hiding this one.
 */
package com.ralsadex.aircondition.view;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.text.format.Time;
import android.util.Base64;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.ralsadex.aircondition.AirApplication;
import com.ralsadex.aircondition.R;
import com.ralsadex.aircondition.activity.HomePageActivity;
import com.ralsadex.aircondition.common.CommonUnit;
import com.ralsadex.aircondition.common.Settings;
import com.ralsadex.aircondition.data.AirConstant;
import com.ralsadex.aircondition.data.ElectricInfo;
import com.ralsadex.aircondition.data.WastageData;
import com.ralsadex.aircondition.data.WastageInfo;
import com.ralsadex.aircondition.db.data.ManageDevice;
import com.ralsadex.aircondition.json.net.JSONAccessor;

import java.net.URLEncoder;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class PopupWindowElectricCheck extends PopupWindow {
	private View mView;
	private HomePageActivity mContext;

	private LayoutInflater mInflater;
	private View mContentView;

	private int mTitleHeight;
	private int mStatusHeight;
	private int mHeight;
	private ImageView mIVCancel;
	private TextView mTvVoltage;
	private TextView mTvCurrent;
	private TextView mTvPower;
	private TextView mTvUseTotal;
	private ImageView mIViRemind4back;
	/**
	 * When true, all three URL builders send the fixed device id assigned below instead of the
	 * stored MAC.
	 */
	public static boolean USE_MYMAC_FOR_ELECTRIC = false;
	private MyProgressDialog mMyProgressDialog;
	/**
	 * Shared across instances and written only through setTodayUseTotal by
	 * GetElectricTodayUseTask; it stays 0 until a today query returns code "200".
	 */
	private static float todayUseTotal = 0;

	private ManageDevice mManageDevice;

	public static float getTodayUseTotal() {
		return todayUseTotal;
	}

	public static String getTodayUseTotalString() {
		// The pattern gives at least one integer digit and exactly two decimals, so 3.456 becomes
		// "3.46" and 0 becomes "0.00".
		DecimalFormat df = new DecimalFormat("#####0.00");
		String s = df.format(todayUseTotal);
		return s;
	}

	public static String getTodayUseTotalFormatString(float usetotal) {
		DecimalFormat df = new DecimalFormat("#####0.00");
		String s = df.format(usetotal);
		return s;
	}

	public static void setTodayUseTotal(float todayUseTotal) {
		PopupWindowElectricCheck.todayUseTotal = todayUseTotal;
	}

	@SuppressWarnings("deprecation")
	public PopupWindowElectricCheck(Context context, View parent, int height) {
		// The parent is passed as the initial content view; init() later replaces it with the
		// inflated layout.
		super(parent, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		// The context must be a HomePageActivity, or this cast throws ClassCastException.
		mContext = (HomePageActivity) context;
		mInflater = LayoutInflater.from(mContext);
		mView = parent;
		mHeight = height;

		// The window height ends up as the passed height minus a 37dp title bar and the status bar
		// height. The status bar height is taken from the top of the visible display frame.
		mTitleHeight = CommonUnit.dip2px(mContext, 37);
		Rect frame = new Rect();
		mView.getWindowVisibleDisplayFrame(frame);
		mStatusHeight = frame.top;

		// AirApplication.mControlDevice must be a non-null ManageDevice with a non-null MAC, or
		// the cast or replace() throws. For example, "12:34:56" is stored as "123456".
		mManageDevice = (ManageDevice) AirApplication.mControlDevice;
		AirConstant.DEVIEC_MAC = mManageDevice.getDeviceMac();
		AirConstant.DEVIEC_MAC = AirConstant.DEVIEC_MAC.replace(":", "");

		/* 弹出窗体的高：去掉标题栏和状态栏 */
		this.setHeight(mHeight - mTitleHeight - mStatusHeight);
	}

	/**
	 * Builds a history query for today, using the device's default time zone. It covers 00:00:00
	 * to 23:59:59 with unit=day, and String.format fills the numbered placeholders with id, start,
	 * end and unit.
	 */
	public static String getElectricTodayUrl() {
		String mac = AirConstant.DEVIEC_MAC;
		if (USE_MYMAC_FOR_ELECTRIC) {
			mac = "0a1b2c3d4e5f";
		}
		StringBuffer start = new StringBuffer();
		StringBuffer stop = new StringBuffer();
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
		String date = formatter.format(new Date());
		start.append(date);
		start.append(" 00:00:00");
		stop.append(date);
		stop.append(" 23:59:59");
		// URL encoding turns the space into "+" and each ':' into "%3A".
		String tstart = URLEncoder.encode(start.toString());
		String tstop = URLEncoder.encode(stop.toString());

		String qUrl = "http://elecstats.example:9090/history/status?device_id="
				+ "%1$s" + "&sub_index=0&timestart=" + "%2$s"
				+ "&timeend=" + "%3$s" + "&unit=" + "%4$s";
		String query = String.format(qUrl, mac, tstart, tstop, "day");
		Log.i("电量：当天的电量 ", "date= " + date + " url= " + query);
		return query;
	}

	/**
	 * Builds a statistics query with unit=year.
	 */
	public static String getElectricYearUrl(int year) {
		String mac = AirConstant.DEVIEC_MAC;
		if (USE_MYMAC_FOR_ELECTRIC) {
			mac = "0a1b2c3d4e5f";
		}
		StringBuffer start = new StringBuffer();
		StringBuffer stop = new StringBuffer();
		String tstart = null;
		String tstop = null;
		// Unlike getElectricTodayUrl, both the current year and today's date are read in the fixed
		// "GMT+8" zone here.
		Time todayTime = new Time("GMT+8");
		todayTime.setToNow();
		int thisYear = todayTime.year;
		boolean isThisYear = true;
		// Only an earlier year gets a full January-to-December range. The current year and any
		// later year both query from the start of the current year up to today. The year and the
		// date string both come from the same "GMT+8" time.
		if (year < thisYear) {
			isThisYear = false;
		}
		String date = todayTime.format("%Y-%m-%d");
		if (isThisYear) {
			String tmp = thisYear + "-01-01";
			start.append(tmp);
			start.append(" 00:00:00");
			stop.append(date);
			stop.append(" 23:59:59");
			tstart = URLEncoder.encode(start.toString());
			tstop = URLEncoder.encode(stop.toString());

			Log.i("电量：获得某年（本年） ", "start= " + tstart + " stop= " + tstop);
		} else {
			// An earlier year gets the full range, from year-01-01 00:00:00 to year-12-31
			// 23:59:59.
			String tmp = year + "-01-01";
			start.append(tmp);
			start.append(" 00:00:00");
			tmp = year + "-12-31";
			stop.append(tmp);
			stop.append(" 23:59:59");
			tstart = URLEncoder.encode(start.toString());
			tstop = URLEncoder.encode(stop.toString());
			Log.i("电量：获得某年（非本年） ", "start= " + tstart + " stop= " + tstop);
		}

		String qUrl = "http://elecstats.example:9090/statistics/status?device_id="
				+ "%1$s" + "&sub_index=0&timestart=" + "%2$s"
				+ "&timeend=" + "%3$s" + "&unit=" + "%4$s";
		String query = String.format(qUrl, mac, tstart, tstop, "year");
		Log.i("电量：获得某年 ", "date= " + date + " url= " + query);
		return query;
	}

	/**
	 * Covers the whole history from a fixed start date up to today, on the v1 statistics path with
	 * unit=year. It reads only static state.
	 */
	public String getElectricAllYearUrl() {
		String mac = AirConstant.DEVIEC_MAC;
		if (USE_MYMAC_FOR_ELECTRIC) {
			mac = "0a1b2c3d4e5f";
		}
		StringBuffer start = new StringBuffer();
		StringBuffer stop = new StringBuffer();

		SimpleDateFormat formatterday = new SimpleDateFormat("yyyy-MM-dd");
		String date = formatterday.format(new Date());
		String tstart = null;
		String tstop = null;

		start.append("2015-01-01");
		start.append(" 00:00:00");

		stop.append(date);
		stop.append(" 23:59:59");
		tstart = URLEncoder.encode(start.toString());
		tstop = URLEncoder.encode(stop.toString());
		String qUrl = "http://elecstats.example:9090/v1/statistics/status?device_id="
				+ "%1$s"
				+ "&sub_index=0&timestart="
				+ "%2$s"
				+ "&timeend="
				+ "%3$s" + "&unit=" + "%4$s";
		String query = String.format(qUrl, mac, tstart, tstop, "year");
		Log.i("电量：获得所有年 ", "date= " + date + " url= " + query);
		return query;
	}

	/**
	 * Returns this so callers can chain init().show(). It fills the voltage, current and power
	 * fields from the activity device's current ElectricInfo.
	 */
	public PopupWindowElectricCheck init() {
		/* 加载弹出窗体的布局 */
		mContentView = mInflater.inflate(R.layout.popup_window_electric_check,
				null);
		/* 设置弹出窗体的View */
		this.setContentView(mContentView);

		findView();
		setListener();

		/* 设置弹出窗体可获得焦点 */
		this.setFocusable(true);
		/* 实例化一个透明的ColorDrawable */
		ColorDrawable dw = new ColorDrawable(0);
		/* 设置弹出窗体的背景 */
		this.setBackgroundDrawable(dw);

		initViewElectricInfo(mContext.mDevice.getElectricInfo());
		return this;
	}

	private void findView() {
		// The generic ids tv_param1 to tv_param4 map in order to voltage, current, power and
		// today's total.
		mIVCancel = (ImageView) mContentView.findViewById(R.id.iv_cancel);

		mIViRemind4back = (ImageView) mContentView
				.findViewById(R.id.iv_remind4back);

		mTvVoltage = (TextView) mContentView.findViewById(R.id.tv_param1);
		mTvCurrent = (TextView) mContentView.findViewById(R.id.tv_param2);
		mTvPower = (TextView) mContentView.findViewById(R.id.tv_param3);
		mTvUseTotal = (TextView) mContentView.findViewById(R.id.tv_param4);
	}

	public byte[] base64Decode(byte[] data) {
		byte[] decode = Base64.decode(data, Base64.DEFAULT);
		return decode;
	}

	private void setListener() {
		mIVCancel.setOnClickListener(new OnSingleClickListener() {

			@Override
			public void doOnClick(View arg0) {
				PopupWindowElectricCheck.this.dismiss();
			}
		});

		mIViRemind4back.setOnClickListener(new OnSingleClickListener() {
			@Override
			public void doOnClick(View arg0) {
				// The back icon starts the yearly query.
				new GetElectricUseYearTask().execute();
			}
		});
	}

	/**
	 * 获取年度的电量
	 * */
	private class GetElectricUseYearTask
			extends
			AsyncTask<Void, Void, WastageInfo> {

		/**
		 * Both tasks store their dialog in the same mMyProgressDialog field. If both run at once,
		 * the second overwrites the first, so onPostExecute dismisses only the newer dialog.
		 */
		@Override
		protected void onPreExecute() {
			mMyProgressDialog = MyProgressDialog.createDialog(mContext);
			mMyProgressDialog.setMessage(R.string.waiting);
			mMyProgressDialog.show();
		}

		@Override
		protected WastageInfo doInBackground(Void... args) {
			String query = null;
			JSONAccessor access = new JSONAccessor(mContext, 2);
			access.enableJsonLog(true);

			query = getElectricAllYearUrl();

			// A null result is treated as a request failure in onPostExecute.
			return access.execute(query, null, WastageInfo.class);
		}

		@Override
		protected void onPostExecute(WastageInfo result) {
			mMyProgressDialog.dismiss();

			// The list starts empty, so any code other than "200" still shows the year popup,
			// holding only the entry that addTodayUseElectric appends.
			List<WastageData> list = new ArrayList<WastageData>();
			if (result == null) {
				CommonUnit.toastShow(mContext,
						R.string.err_get_electric_month_use_fail);
			} else {
				Log.e("GetElectricMonthUseTask", "code= " + result.getCode()
						+ " list size=" + result.getList().size());

				// The code is compared as a string, so it must be exactly "200".
				if (result.getCode().compareTo("200") == 0) {
					list = result.getList();
				}
				addTodayUseElectric(list);
				showPopupWindowYearNeedElectric(list);
				// This popup is made invisible and its refresh thread stopped, but it is not
				// dismissed while the year popup shows.
				hide();

				// A toast is shown even on success, because "200" and any unlisted code map to
				// electric_year_error200.
				CommonUnit.toastShow(mContext,
						getErrorString(result.getCode()));
			}
		}
	}

	/**
	 * Maps known server codes to message resources, with every other code falling through to the
	 * 200 message. A null errcode throws NullPointerException.
	 */
	public static int getErrorString(String errcode) {
		if (errcode.compareTo("400") == 0) {
			return R.string.electric_year_error400;
		} else if (errcode.compareTo("401") == 0) {
			return R.string.electric_year_error401;
		} else if (errcode.compareTo("402") == 0) {
			return R.string.electric_year_error402;
		} else if (errcode.compareTo("403") == 0) {
			return R.string.electric_year_error403;
		} else if (errcode.compareTo("409") == 0) {
			return R.string.electric_year_error409;
		}
		return R.string.electric_year_error200;
	}

	/**
	 * 显示年度用电量弹窗
	 */
	private void showPopupWindowYearNeedElectric(List<WastageData> list) {
		int height = Settings.P_HEIGHT
				- CommonUnit.dip2px(mContext,
						AirConstant.PopupWindowDefaultHeight);
		// An existing year popup is reused, and then the new list is not passed to it. The dismiss
		// listener clears the reference, so the next call builds a fresh popup with the current
		// list.
		if (mContext.mPopupWindowElectricYearUse == null) {
			mContext.mPopupWindowElectricYearUse = new PopupWindowElectricYearUse(
					mContext, mView, height, list);
		}
		mContext.mPopupWindowElectricYearUse
				.setOnDismissListener(new OnDismissListener() {

					@Override
					public void onDismiss() {
						mContext.mPopupWindowElectricYearUse = null;
					}
				});
		mContext.mPopupWindowElectricYearUse.init().show();
		if (mContentView != null) {
			mContentView.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * 获得当天的电量
	 */
	private class GetElectricTodayUseTask
			extends
			AsyncTask<Void, Void, WastageInfo> {

		@Override
		protected void onPreExecute() {
			mMyProgressDialog = MyProgressDialog.createDialog(mContext);
			mMyProgressDialog.setMessage(R.string.waiting);
			mMyProgressDialog.show();
		}

		@Override
		protected WastageInfo doInBackground(Void... args) {
			String query = null;
			JSONAccessor access = new JSONAccessor(mContext, 2);
			access.enableJsonLog(true);

			query = getElectricTodayUrl();

			return access.execute(query, null, WastageInfo.class);
		}

		@Override
		protected void onPostExecute(WastageInfo result) {
			mMyProgressDialog.dismiss();

			if (result == null) {
				CommonUnit.toastShow(mContext,
						R.string.err_get_electric_month_use_fail);
			} else {
				Log.e("GetElectricMonthUseTask", "code= " + result.getCode()
						+ " list size=" + result.getList().size());

				if (result.getCode().compareTo("200") == 0) {
					float electric_usetotal = 0;
					float last_electric_usetotal = 0;
					float todayUsetotal = 0;
					List<WastageData> list = result.getList();
					// Today's usage is built from successive meter readings. For readings 10.0,
					// 10.5, 11.2, 0.3 and 0.8, the sum goes 0, 0.5, 1.2, then resets to 0.3 and
					// ends at 0.8. A drop replaces the whole accumulated sum with the new reading.
					for (int i = 0; i < list.size(); i++) {
						WastageData temp = list.get(i);
						String dtval = temp.getDtval();
						String dval = temp.getDval();
						// The reading is reset on every sample, so a skipped sample counts as 0.
						// After a non-zero reading, such a 0 takes the reset branch.
						electric_usetotal = 0;
						byte[] data = base64Decode(dval.getBytes());
						// A sample whose dval equals the fixed string compared here is not parsed
						// into ElectricInfo.
						if (dval.compareTo("AAAAAAAA") != 0) {
							ElectricInfo mElectricInfo = new ElectricInfo(data);
							electric_usetotal = mElectricInfo
									.getElectric_usetotal();
						}
						// The first sample becomes the baseline, so it adds nothing.
						if (i == 0) {
							last_electric_usetotal = electric_usetotal;
						}

						if (electric_usetotal >= last_electric_usetotal) {
							todayUsetotal += (electric_usetotal - last_electric_usetotal);
						} else { // 有可能重新设置电量，电表清0,当前电量＜上一次电量， 就是当前电量
							todayUsetotal = electric_usetotal;
						}
						last_electric_usetotal = electric_usetotal;
					}
					Log.i("电量：获得当天的电量 ", "todayUsetotal= " + todayUsetotal);
					// The total is written both to AirConstant.TODAY_USE_ELECTRIC and to the
					// static field, and is shown in kWh with two decimals.
					AirConstant.TODAY_USE_ELECTRIC = todayUsetotal;
					setTodayUseTotal(todayUsetotal);
					mTvUseTotal.setText(getTodayUseTotalString() + "kwh");
				}

				CommonUnit.toastShow(mContext,
						getErrorString(result.getCode()));
			}
		}
	}

	/**
	 * Shows the window just below the title and status bars. It ends any running refresh thread
	 * before starting a new one, then sleeps 500 ms on the calling thread before starting the
	 * today query.
	 */
	public void show() {
		// 设置layout在PopupWindow中显示的位置
		this.showAtLocation(mView, Gravity.TOP, 0, mTitleHeight + mStatusHeight);

		mContext.endRefreshElectricThread();
		mContext.startRefreshElectricThread();

		if (mContentView != null) {
			mContentView.setVisibility(View.VISIBLE);
		}
		try {
			Thread.sleep(500);
			new GetElectricTodayUseTask().execute();
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Stops the activity's refresh thread and hides the content without dismissing the window.
	 */
	public void hide() {
		mContext.endRefreshElectricThread();
		if (mContentView != null) {
			mContentView.setVisibility(View.INVISIBLE);
		}
	}

	public void click(View v) {
	}

	/**
	 * Returns early on null, leaving the previous texts in place. The current uses two decimals
	 * (1.5 becomes "1.50A") and the power uses four (0.25 becomes "0.2500KW").
	 */
	public void initViewElectricInfo(ElectricInfo electricInfo) {
		if (electricInfo == null) {
			return;
		}

		int electric_voltage = electricInfo.getElectric_voltage();// 电压
		float electric_current = electricInfo.getElectric_current();// 电流
		float electric_power = electricInfo.getElectric_power();// 用电功率
		float electric_usetotal = electricInfo.getElectric_usetotal();// 用电总量

		mTvVoltage.setText(Integer.toString(electric_voltage) + "V");
		DecimalFormat df = new DecimalFormat("##0.00");
		String s = df.format(electric_current);
		mTvCurrent.setText(s + "A");

		DecimalFormat df2 = new DecimalFormat("##0.0000");
		s = df2.format(electric_power);
		mTvPower.setText(s
				+ "KW");
	}

	/**
	 * Each entry whose dtval contains the current year as a substring gets today's total added.
	 * For example, dval "120.5" plus 1.25 becomes "121.75" through Float's own toString. A dval
	 * that does not parse as a float throws NumberFormatException.
	 */
	public void addTodayUseElectric(List<WastageData> list) {
		Calendar cal = Calendar.getInstance();
		int thisyear_int = cal.get(Calendar.YEAR);
		String thisyear = Integer.toString(thisyear_int);
		boolean hasThisYear = false;
		for (WastageData entry : list) {
			String text = entry.getDtval();
			if (text.contains(thisyear)) {
				hasThisYear = true;
				float total = Float.parseFloat(entry.getDval())
						+ getTodayUseTotal();
				Log.i("tcl", " addTodayUseElectric  thisyear= " + thisyear
						+ "total= " + total);
				entry.setDval("" + total);
			}
		}
		// If no entry matched, a new entry is appended with the year and today's total in
		// two-decimal form.
		if (!hasThisYear) {
			WastageData temp = new WastageData();
			temp.setDtval(thisyear);
			temp.setDval(getTodayUseTotalString());
			list.add(temp);
		}
	}
}
