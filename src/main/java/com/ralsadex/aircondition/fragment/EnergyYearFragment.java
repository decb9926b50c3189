/*
 * Inflates the energy statistics layout, fills its LineGraph with one line of twelve random points
 * labelled from the year string array, and sets the heading text. onCreateView runs findView
 * first, because init and initView both use the views it looks up.
 */
package com.ralsadex.aircondition.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ralsadex.aircondition.R;
import com.ralsadex.aircondition.view.Line;
import com.ralsadex.aircondition.view.LineGraph;
import com.ralsadex.aircondition.view.LinePoint;

// 年能耗页
public class EnergyYearFragment extends Fragment {

	private String[] mYears;

	private TextView mTVEnergyTag;

	private LineGraph mLineGraph;

	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.energy_statistics_layout,
				container, false);
		findView(rootView);
		init();
		setListener();
		initView();

		return rootView;
	}

	private void findView(View v) {
		mTVEnergyTag = (TextView) v.findViewById(R.id.tv_energy_tag);
		mLineGraph = (LineGraph) v.findViewById(R.id.energy_graph);
	}

	private void init() {
		// The loop below reads indexes 0 to 11, so R.array.year needs at least twelve entries or
		// init throws ArrayIndexOutOfBoundsException.
		mYears = getResources().getStringArray(R.array.year);

		// 初始化测试数据
		Line mPowerChartLine = new Line();
		for (int i = 0; i < 12; i++) {
			LinePoint linePoint = new LinePoint();
			linePoint.setX(i);
			linePoint.setName(mYears[i]);
			// Math.random() is in [0, 1), so each y falls in [0, 50); for example 0.3 gives 15.
			linePoint.setY((float) Math.random() * 50);
			mPowerChartLine.addPoint(linePoint);
		}
		mLineGraph.setSubValue(-1);
		mLineGraph.setLineToFill(0);
		mLineGraph.addLine(mPowerChartLine);
	}

	private void setListener() {

	}

	private void initView() {
		// 设置能耗统计文字
		mTVEnergyTag.setText(R.string.energy_year);
	}
}
