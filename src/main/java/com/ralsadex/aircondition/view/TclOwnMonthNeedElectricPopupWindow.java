/*
 * Shows a full-width popup listing monthly electricity use for the current year, placed below a
 * 37dp title strip and the status bar. The constructor fixes the height, and init() must run
 * before show(), because it inflates the layout, looks up the views, wires the listeners and only
 * then records the current year and month. Those two values sit in the static YEAR and MONTH
 * fields, which are shared by every instance. They decide which month rows are visible, whether
 * the list scrolls, and which year and month the daily-use popup opens for. Tapping a month, or
 * the back icon, opens another popup and then dismisses this one.
 */
package com.ralsadex.aircondition.view;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.ScrollView;
import android.widget.TextView;

import com.norvidor.parse.tclac.TCLInfo;
import com.ralsadex.aircondition.AirApplication;
import com.ralsadex.aircondition.R;
import com.ralsadex.aircondition.activity.TclOwnHomePageActivity;
import com.ralsadex.aircondition.common.CommonUnit;
import com.ralsadex.aircondition.common.Settings;

import java.util.Calendar;

/**
 * @des 每月耗电量
 */
public class TclOwnMonthNeedElectricPopupWindow extends PopupWindow{
	private TclOwnHomePageActivity mContext;
	private View                   mView;
	private LayoutInflater         mInflater;
	private View                   mContentView;

	private ImageView              mIVCancel;
	private ImageView              mIVBack;
	// 不同年月
	public static int              YEAR, MONTH;
	// 滑动scrollView
	private ScrollView             mScrollView;
	// 1-12月图片
	int[]                          mYueImageIds = {R.id.iv_yue1, R.id.iv_yue2, R.id.iv_yue3, R.id.iv_yue4, R.id.iv_yue5, R.id.iv_yue6, R.id.iv_yue7, R.id.iv_yue8, R.id.iv_yue9, R.id.iv_yue10, R.id.iv_yue11, R.id.iv_yue12 };
	// 1-12月耗电量
	int[]                          mNeedElectricIds = {R.id.tv_need_electric1, R.id.tv_need_electric2, R.id.tv_need_electric3, R.id.tv_need_electric4
												, R.id.tv_need_electric5, R.id.tv_need_electric6, R.id.tv_need_electric7, R.id.tv_need_electric8
												, R.id.tv_need_electric9, R.id.tv_need_electric10, R.id.tv_need_electric11, R.id.tv_need_electric12};

	/**
	 * Top edge of the anchor window's visible display frame, taken as the status bar height.
	 */
	private int                    mStatusHeight;
	// 父窗口高度
	private int                    mHeight;
	// 自身标题高度
	private int                    mTitleHeight;

	/**
	 * The height argument is in pixels; the window gets it minus the title strip and status bar,
	 * e.g. 1920 - 111 - 72 = 1737, and show() places it at y = 111 + 72 = 183, so it fills the
	 * space below them.
	 */
	public TclOwnMonthNeedElectricPopupWindow(Context context, View view, int height, int month){
		// 设置宽度全匹配父控件，高度包裹内容
		super(view, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		// The context must be a TclOwnHomePageActivity, or this cast throws ClassCastException.
		mContext = (TclOwnHomePageActivity) context;
		mInflater = LayoutInflater.from(mContext);
		mView = view;

		mHeight = height;
		mTitleHeight = CommonUnit.dip2px(mContext, 37.0F);
		Rect rect = new Rect();
		mView.getWindowVisibleDisplayFrame(rect);
		mStatusHeight = rect.top;
		setHeight(mHeight - mTitleHeight - mStatusHeight);
	}

	public TclOwnMonthNeedElectricPopupWindow init() {
		mContentView = mInflater.inflate(R.layout.popup_window_electric_month_use, null);
		this.setContentView(mContentView);
		findView();
		setListener();
		this.setBackgroundDrawable(new ColorDrawable(0x00000000));
		this.setFocusable(true);
		initView(AirApplication.mControlInfo);
		return this;
	}

	private void findView() {
		mIVCancel = (ImageView) mContentView.findViewById(R.id.iv_cancel);
		mIVBack = (ImageView) mContentView.findViewById(R.id.iv_back);
		int[] rowIds = {R.id.layout_row1, R.id.layout_row2, R.id.layout_row3, R.id.layout_row4, R.id.layout_row5,
				R.id.layout_row6, R.id.layout_row7, R.id.layout_row8, R.id.layout_row9, R.id.layout_row10,
				R.id.layout_row11, R.id.layout_row12};
		int[] divideIds = {R.id.layout_divide_line1, R.id.layout_divide_line2, R.id.layout_divide_line3,
				R.id.layout_divide_line4, R.id.layout_divide_line5, R.id.layout_divide_line6, R.id.layout_divide_line7,
				R.id.layout_divide_line8, R.id.layout_divide_line9, R.id.layout_divide_line10,
				R.id.layout_divide_line11, R.id.layout_divide_line12};
		// 获取当前年,月
		Calendar c = Calendar.getInstance();
		// Calendar.MONTH is zero-based (January = 0), so MONTH also serves as the index of the
		// current month's row.
		YEAR = c.get(Calendar.YEAR);
		MONTH = c.get(Calendar.MONTH);
		// 隐藏当前月之后的月份
		for (int i = 0; i < 12; i++) {
			int isShow = View.VISIBLE;
			// Rows after the current month are made INVISIBLE rather than GONE, so they keep their
			// space in the layout.
			if (i > MONTH) {
				isShow = View.INVISIBLE;
			}
			mContentView.findViewById(rowIds[i]).setVisibility(isShow);
		}
		// Only the divider under the current month's row is switched on here; the other dividers
		// keep whatever visibility the layout gives them.
		mContentView.findViewById(divideIds[MONTH]).setVisibility(View.VISIBLE);
		mScrollView = (ScrollView) mContentView.findViewById(R.id.scrollView1);
	}

	private void setListener() {
		mIVCancel.setOnClickListener(new OnSingleClickListener() {

			@Override
			public void doOnClick(View v) {
				TclOwnMonthNeedElectricPopupWindow.this.dismiss();
			}
		});

		mIVBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				showElectricCheckPopupWindow();
			}
		});

		// 月份较少时拦截触摸，禁止滑动
		mScrollView.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Returning true consumes the touch, so the ScrollView cannot scroll. With MONTH =
				// 8 only nine rows show and scrolling is blocked; with MONTH = 9 ten rows show and
				// scrolling is allowed.
				return MONTH <= 8;
			}
		});

		for (int i = 0; i < mYueImageIds.length; i++) {
			ImageView image = (ImageView) mContentView.findViewById(mYueImageIds[i]);
			if (image != null) {
				image.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						toDateNeedElectric(v.getId());
					}
				});
			}
		}
	}

	/**
	 * Maps the tapped image id back to its zero-based index and passes a one-based month. If no id
	 * matches, selectMonth stays -1 and month 0 is passed.
	 */
	protected void toDateNeedElectric(int id) {
		int selectMonth = -1;
		for (int i = 0; i < mYueImageIds.length; i++) {
			if (id == mYueImageIds[i]) {
				selectMonth = i;
			}
		}
		showDayUseElectricPopupWindow(selectMonth + 1);
	}

	/**
	 * The next popup is built and shown first, and this one is hidden and dismissed afterwards.
	 * Both popups use the same anchor view and the year recorded in YEAR.
	 */
	private void showDayUseElectricPopupWindow(int month) {
		int height = Settings.P_HEIGHT - CommonUnit.dip2px(mContext, 204.0F);
		TclOwnDayUseElectricPopupWindow popupWindow = new TclOwnDayUseElectricPopupWindow(mContext, mView, height, YEAR, month);
		popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
			}
		});
		popupWindow.init().show();
		mContentView.setVisibility(View.INVISIBLE);
		dismiss();
	}

	private void showElectricCheckPopupWindow() {
		int height = Settings.P_HEIGHT - CommonUnit.dip2px(mContext, 204.0F);
		TclOwnElectricCheckPopupWindow electricCheck = new TclOwnElectricCheckPopupWindow(mContext, mView, height);
		electricCheck.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
			}
		});
		electricCheck.init().show();
		dismiss();
	}

	// 获取每月天数
	public int getLastDay(int year, int month) {
		int day = 1;
		Calendar cal = Calendar.getInstance();
		// The month argument is one-based, so 1 is subtracted for Calendar. For example, month 2
		// gives February, and getActualMaximum returns 28 or 29 depending on the year.
		cal.set(year, month - 1, day);
		int last = cal.getActualMaximum(Calendar.DAY_OF_MONTH);
		System.out.println(last);
		return last;
	}

	/**
	 * data[i] fills month i + 1. data may hold at most 12 entries, because the same index reads
	 * mNeedElectricIds. Months whose TextView is not found are skipped.
	 */
	public void freshUseElectric(int[] data) {
		for (int i = 0; i < data.length; i++) {
			TextView textV = (TextView) mContentView.findViewById(mNeedElectricIds[i]);
			if (textV != null) {
				textV.setText(String.valueOf(data[i]));
			}
		}
	}

	// 显示弹框
	public void show(){
		showAtLocation(mView, Gravity.TOP, 0, mTitleHeight + mStatusHeight);
	}

	public void initView(TCLInfo info) {
	}
}
