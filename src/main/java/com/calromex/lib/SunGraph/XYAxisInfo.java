/*
 * Describes the chart axes for GraphView: the value range from minimum and maximum, the number of
 * grid divisions per axis, the titles, and grid and axis styling. Initialize divides the plot size
 * by these to get its pixel scales.
 */
package com.calromex.lib.SunGraph;

import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;

public class XYAxisInfo implements Cloneable
{
	public static final String TAG = "XYAxisInfo";
	
	static final short GRID_STROKE_DEFAULT 	= 0;
	static final short XYAXIAS_STROKE 			= 2;
	static final int XYAXIAS_COLOR 				= Color.WHITE;
	static final boolean ANTIALIAS_AXIAS 		= true;
	static final boolean ANTIALIAS_GRID 		= false;
	static final boolean ANTIALIAS_TEXT 		= true;
	static final short TEXT_SIZE 				= 12;
	static final int TEXT_COLOR 				= Color.WHITE;
	static final Paint.Align TEXT_ALIGN 		= Paint.Align.RIGHT;
	

	int mGridColor				= Color.DKGRAY;
	short mGridStroke			= GRID_STROKE_DEFAULT;
	short mXYStroke			= XYAXIAS_STROKE;
	short mXYColor				= XYAXIAS_COLOR;
	Paint.Join mJoinType 			= Paint.Join.ROUND;
	Paint.Cap mCapType 				= Paint.Cap.ROUND;		
	String mXTitle 					= "X";
	String mYTitle					= "Y";	
	Point mMax 					= new Point(0, 0);
	Point mMin 					= new Point(0, 0);
	/**
	 * Count of grid divisions on each axis, used as the divisor of both the plot size and the
	 * value scope.
	 */
	Point mInterval 				= new Point(0, 0);
	Point mValueScope				= new Point(0, 0);	
		
	/**
	 * Stores the given Points themselves, not copies, and computes mValueScope only here, so later
	 * edits to mMin or mMax do not change the scope.
	 */
	public XYAxisInfo(String XTitle, String YTitle, Point Min, Point Max, Point Interval, int GridColor)
	{
		mXTitle = XTitle;
		mYTitle = YTitle;
		mMin = Min;
		mMax = Max;
		mInterval = Interval;
		
		mGridColor = GridColor;
		
		//** 아래 변수는 편이상 선언임.
		mValueScope.x = mMax.x - mMin.x;
		mValueScope.y = mMax.y - mMin.y;
	}
	
	/**
	 * X runs from 1 to XLength, so the x scope is XLength - 1: with XLength 60, 60 samples span
	 * the width in 59 steps.
	 */
	public XYAxisInfo(String XTitle, 
			String YTitle,
			int YStartScope,
			int YEndScope,
			int XLength,
			Point Interval,
			int GridColor)
	{
		this(XTitle, YTitle, 
			 new Point(1, YStartScope), 
			 new Point(XLength, YEndScope), 
			 Interval, 
			 GridColor);
	}
	
	public XYAxisInfo() 
	{
	
	}
	
	@Override
	public XYAxisInfo clone() 
	{
		Object o = null;
		
		try 
		{
			o = super.clone();
		} 
		catch (CloneNotSupportedException e) 
		{
			e.printStackTrace();
		}
		return (XYAxisInfo) o;
	}
}
