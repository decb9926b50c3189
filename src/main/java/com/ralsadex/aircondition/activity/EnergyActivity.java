/*
 * Shows energy usage in one of four views (today, week, month, year) by swapping a fragment inside
 * a single container when a tab label is tapped. onCreate binds the views and builds all four
 * fragments once. It then attaches the today fragment and wires the listeners. Each tab listener
 * highlights its own label, clears the other three and replaces the container's content with the
 * matching fragment.
 */
package com.ralsadex.aircondition.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralsadex.aircondition.R;
import com.ralsadex.aircondition.fragment.EnergyMonthFragment;
import com.ralsadex.aircondition.fragment.EnergyTodayFragment;
import com.ralsadex.aircondition.fragment.EnergyWeekFragment;
import com.ralsadex.aircondition.fragment.EnergyYearFragment;

public class EnergyActivity extends BaseActivity {
	private ImageView mIVBack;
	private TextView mTVToday;
	private TextView mTVWeek;
	private TextView mTVMonth;
	private TextView mTVYear;
	
	// Fragment
    private Fragment mTodayFragment;
    /**
     * Created once in init and reused on every tab switch, so returning to a tab shows the same
     * fragment object, not a fresh one.
     */
    private Fragment mWeekFragment;
    private Fragment mMonthFragment;
    private Fragment mYearFragment;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.setContentView(R.layout.energy_layout);
		
		// findView has to come before setListener, which dereferences the bound views, and init
		// sets the fragment fields that the listeners hand to the transactions.
		findView();
		init();
		setListener();
		initView();
	}

	/* get resource ID */
	private void findView() {
		mIVBack = (ImageView) findViewById(R.id.iv_back);
		mTVToday = (TextView) findViewById(R.id.tv_today);
		mTVWeek = (TextView) findViewById(R.id.tv_week);
		mTVMonth = (TextView) findViewById(R.id.tv_month);
		mTVYear = (TextView) findViewById(R.id.tv_year);
	}
	
	/* initialization */
	private void init() {
		mTodayFragment = new EnergyTodayFragment();
		mWeekFragment = new EnergyWeekFragment();
		mMonthFragment = new EnergyMonthFragment();
		mYearFragment = new EnergyYearFragment();
		// Only the today fragment is added at start, so it is the first view shown; later switches
		// use replace, which removes whatever is in the container before adding the chosen
		// fragment.
		getSupportFragmentManager().beginTransaction()
				.add(R.id.layout_fragment, mTodayFragment).commit();
	}

	/* set listener */
	private void setListener() {
		mIVBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				back();
			}
		});
		mTVToday.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Each tab listener paints exactly one label half_white and the other three
				// bg_null, so the highlighted label matches the fragment just placed in the
				// container.
				mTVToday.setBackgroundColor(getResources().getColor(R.color.half_white));
				mTVWeek.setBackgroundColor(getResources().getColor(R.color.bg_null));
				mTVMonth.setBackgroundColor(getResources().getColor(R.color.bg_null));
				mTVYear.setBackgroundColor(getResources().getColor(R.color.bg_null));
				getSupportFragmentManager().beginTransaction()
				.replace(R.id.layout_fragment, mTodayFragment)
				.commit();
				
			}
		});
		mTVWeek.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mTVToday.setBackgroundColor(getResources().getColor(R.color.bg_null));
				mTVWeek.setBackgroundColor(getResources().getColor(R.color.half_white));
				mTVMonth.setBackgroundColor(getResources().getColor(R.color.bg_null));
				mTVYear.setBackgroundColor(getResources().getColor(R.color.bg_null));
				getSupportFragmentManager().beginTransaction()
				.replace(R.id.layout_fragment, mWeekFragment)
				.commit();
			}
		});
		mTVMonth.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mTVToday.setBackgroundColor(getResources().getColor(R.color.bg_null));
				mTVWeek.setBackgroundColor(getResources().getColor(R.color.bg_null));
				mTVMonth.setBackgroundColor(getResources().getColor(R.color.half_white));
				mTVYear.setBackgroundColor(getResources().getColor(R.color.bg_null));
				getSupportFragmentManager().beginTransaction()
				.replace(R.id.layout_fragment, mMonthFragment)
				.commit();
			}
		});
		mTVYear.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mTVToday.setBackgroundColor(getResources().getColor(R.color.bg_null));
				mTVWeek.setBackgroundColor(getResources().getColor(R.color.bg_null));
				mTVMonth.setBackgroundColor(getResources().getColor(R.color.bg_null));
				mTVYear.setBackgroundColor(getResources().getColor(R.color.half_white));
				getSupportFragmentManager().beginTransaction()
				.replace(R.id.layout_fragment, mYearFragment)
				.commit();
			}
		});
	}

	/* display view information */
	private void initView() {
	
	}

}
