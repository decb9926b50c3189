/*
 * Shows a weekly energy chart: inflates the shared energy statistics layout, fills its LineGraph
 * with one line of seven points, then sets the tag text. findView runs before init and initView
 * because both write to the found views.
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

public class EnergyWeekFragment extends Fragment{
	
	private TextView mTVEnergyTag;
	private LineGraph mLineGraph;
	
	private String[] mWeeks;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		
		View rootView = inflater.inflate(R.layout.energy_statistics_layout, container, false);
		
		findView(rootView);
		
		init();
		
		setListener();
		
		initView();
		
		return rootView;
	}
	
	private void findView(View v){
		
		mTVEnergyTag = (TextView) v.findViewById(R.id.tv_energy_tag);
		mLineGraph = (LineGraph) v.findViewById(R.id.energy_graph);
	}
	
	private void init(){
		
		mWeeks = getResources().getStringArray(R.array.week);
		Line mPowerChartLine = new Line();
		
		// Points take x 0 to 6 and labels from the first seven entries of R.array.week, which must
		// hold at least seven. Y is Math.random scaled into [0, 10), not a measured value.
		for(int i=0 ; i<7 ; i++){
			
			LinePoint p = new LinePoint();
			p.setX(i);
			p.setName(mWeeks[i]);
			p.setY((float) Math.random() * 10);
			mPowerChartLine.addPoint(p);
		}
		
		mLineGraph.setSubValue(-1);
		mLineGraph.setLineToFill(0);
		mLineGraph.addLine(mPowerChartLine);
	}
	
	private void setListener(){}
	
	private void initView(){
		
		mTVEnergyTag.setText(R.string.energy_week);
	}
}
