package com.ralsadex.aircondition.view;

import java.util.ArrayList;

/**
 * One plotted line of LineGraph: its points in order, its point colour and whether the points
 * (with their names and tap regions) are drawn.
 */
public class Line {
	private ArrayList<LinePoint> points = new ArrayList<LinePoint>();
	private int color = 0xFF26449A;
	private boolean showPoints = true;

	public void addPoint(LinePoint point) {
		points.add(point);
	}

	public ArrayList<LinePoint> getPoints() {
		return points;
	}

	public LinePoint getPoint(int index) {
		return points.get(index);
	}

	public int getColor() {
		return color;
	}

	public boolean isShowingPoints() {
		return showPoints;
	}
}
