/*
 * Shows an hourly energy chart for today: inflates the shared energy statistics layout, fills its
 * LineGraph with one line of 24 points, then sets the tag text. findView must run first because
 * init and initView write to the views it finds.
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

public class EnergyTodayFragment extends Fragment{
	
	private TextView mTVEnergyTag;
	private LineGraph mLineGraph;
	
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
		
		// Sets a smaller text size of 8 for the 24 labels before the line is added.
		mLineGraph.setHTextSize(8);
		
		Line mPowerChartLine = new Line();
		
		// Points take x 0 to 23 with labels "1" to "24". Y is a raw Math.random value in [0, 1),
		// not a measured reading.
		for(int i=0 ; i<24 ; i++){
			
			LinePoint p = new LinePoint();
			p.setX(i);
			p.setName(String.valueOf(i+1));
			p.setY((float) Math.random());
			mPowerChartLine.addPoint(p);
		}
		
		mLineGraph.setSubValue(-1);
		mLineGraph.setLineToFill(0);
		mLineGraph.addLine(mPowerChartLine);
	}
	
	private void setListener(){}
	
	private void initView(){
		
		mTVEnergyTag.setText(R.string.energy_today);
	}
}
