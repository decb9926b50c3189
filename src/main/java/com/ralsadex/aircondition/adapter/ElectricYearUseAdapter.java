/*
 * Lists the yearly WastageData rows inside the year popup. A row tap sets the static IsThisYear
 * and starts GetElectricMonthUseTask for that year. The task fetches the months over JSON and
 * stores a new PopupWindowElectricMonthUse in the HomePageActivity's public field, where it stays
 * until dismissed. The year popup is then hidden.
 */
package com.ralsadex.aircondition.adapter;

import android.content.Context;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.ralsadex.aircondition.R;
import com.ralsadex.aircondition.activity.HomePageActivity;
import com.ralsadex.aircondition.common.CommonUnit;
import com.ralsadex.aircondition.common.Settings;
import com.ralsadex.aircondition.data.AirConstant;
import com.ralsadex.aircondition.data.WastageData;
import com.ralsadex.aircondition.data.WastageInfo;
import com.ralsadex.aircondition.json.net.JSONAccessor;
import com.ralsadex.aircondition.view.MyProgressDialog;
import com.ralsadex.aircondition.view.OnSingleClickListener;
import com.ralsadex.aircondition.view.PopupWindowElectricCheck;
import com.ralsadex.aircondition.view.PopupWindowElectricMonthUse;
import com.ralsadex.aircondition.view.PopupWindowElectricYearUse;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Rows of the year popup: a year and its use. A tap on a row fetches that year's use by month and
 * opens the month popup over the year popup.
 */
public class ElectricYearUseAdapter extends BaseAdapter {

	/**
	 * Whether the year opened last is the current one; the day popup then shows today's live use.
	 */
	public static boolean IsThisYear = false;

	/**
	 * The constructor casts the given context, so it must be a HomePageActivity.
	 */
	private HomePageActivity mContext;
	private View mParent;
	private PopupWindowElectricYearUse mPopupWindow;
	private List<WastageData> mData;

	public ElectricYearUseAdapter(Context context, View parent, PopupWindowElectricYearUse popupWindow, List<WastageData> data) {
		mContext = (HomePageActivity) context;
		mParent = parent;
		mPopupWindow = popupWindow;
		mData = data;
	}

	/**
	 * Replaces the list that getCount, getItem and getView read.
	 */
	public void refreshData(List<WastageData> data) {
		mData = data;
	}

	@Override
	public int getCount() {
		return mData.size();
	}

	@Override
	public Object getItem(int position) {
		return mData.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// Rows are recycled, so the click listener is set again on every call to capture the
			// current row's data.
			convertView = LayoutInflater.from(mContext).inflate(R.layout.item_electric_year_use, parent, false);
		}
		final WastageData data = mData.get(position);
		((TextView) convertView.findViewById(R.id.tv_year)).setText(data.getDtval());
		((TextView) convertView.findViewById(R.id.tv_year_use)).setText(data.getDval() + "kwh");
		convertView.setOnClickListener(new OnSingleClickListener() {

			@Override
			public void doOnClick(View v) {
				// dtval starts with the year, e.g. "2016".
				int year = Integer.parseInt(data.getDtval().substring(0, 4));
				// Set before the request starts, for example true when the tapped row's year is
				// the current calendar year. Text shorter than four characters, or not starting
				// with digits, throws in parseInt above.
				IsThisYear = year == Calendar.getInstance().get(Calendar.YEAR);
				new GetElectricMonthUseTask(year).execute();
			}
		});
		return convertView;
	}

	/**
	 * Fetches one year's use by month and shows it in the month popup; a failed request leaves
	 * the popup empty.
	 */
	private class GetElectricMonthUseTask extends AsyncTask<Void, Void, WastageInfo> {
		private int mYear;
		private MyProgressDialog mMyProgressDialog;

		GetElectricMonthUseTask(int year) {
			mYear = year;
		}

		@Override
		protected void onPreExecute() {
			mMyProgressDialog = MyProgressDialog.createDialog(mContext);
			mMyProgressDialog.setMessage(R.string.waiting);
			mMyProgressDialog.show();
		}

		@Override
		protected WastageInfo doInBackground(Void... params) {
			JSONAccessor access = new JSONAccessor(mContext, 2);
			access.enableJsonLog(true);
			// The result is null or a WastageInfo; onPostExecute handles both cases.
			return access.execute(PopupWindowElectricCheck.getElectricYearUrl(mYear), null, WastageInfo.class);
		}

		@Override
		protected void onPostExecute(WastageInfo result) {
			mMyProgressDialog.dismiss();
			// The list stays empty on a null result, which also shows a toast, and on any code
			// other than "200", which shows none.
			List<WastageData> list = new ArrayList<WastageData>();
			if (result == null) {
				CommonUnit.toastShow(mContext, R.string.err_get_electric_month_use_fail);
			} else if (result.getCode().compareTo("200") == 0) {
				list = result.getList();
			}
			// Screen height minus a fixed dp height in pixels. For example, with P_HEIGHT 1920,
			// 100 dp and density 3.0: 1920 - 300 = 1620.
			int height = Settings.P_HEIGHT - CommonUnit.dip2px(mContext, AirConstant.PopupWindowDefaultHeight);
			mContext.mPopupWindowElectricMonthUse = new PopupWindowElectricMonthUse(mContext, mParent, height, mYear, list);
			// Clearing the field on dismiss keeps mPopupWindowElectricMonthUse non-null only while
			// the month popup is open.
			mContext.mPopupWindowElectricMonthUse.setOnDismissListener(new PopupWindow.OnDismissListener() {

				@Override
				public void onDismiss() {
					mContext.mPopupWindowElectricMonthUse = null;
				}
			});
			mContext.mPopupWindowElectricMonthUse.init().show();
			mPopupWindow.hide();
		}
	}
}
