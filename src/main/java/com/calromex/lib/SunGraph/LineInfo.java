/*
 * Holds one series for GraphView: its legend title, colour, stroke width and samples, one value
 * per x step.
 */
package com.calromex.lib.SunGraph;

import android.graphics.Color;
import android.graphics.Paint;

public class LineInfo implements Cloneable
{
	public static final String TAG = "LineInfo";
	
	static final boolean ANTIALIAS = true;
	
	String mTitleStr = "";
	int mColor = Color.GREEN;
	int mWidth = 0;
	float[] mInnerData = null;
	
	Paint.Join 	mJoinType = Paint.Join.ROUND;
	Paint.Cap 	mCapType = Paint.Cap.ROUND;
	
	/**
	 * Object.clone makes a shallow copy, so the copy shares mInnerData with the original.
	 */
	@Override
	public LineInfo clone() 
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
		return (LineInfo) o;
	}
	
	public LineInfo() 
	{
		
	}

	/**
	 * Copies the data array, so later changes to the caller's array do not reach the line.
	 */
	public LineInfo(final String title, int color, int width, final float [] data)
	{	
		mTitleStr = title;
		mColor = color;
		mWidth = width;
		mInnerData = data.clone();
	}
	
	/**
	 * Returns the stored array itself, not a copy.
	 */
	public float [] getLineInnerData()
	{
		return mInnerData;
	}
	
	public void setLineInnerData(float [] inData)
	{
		mInnerData = inData.clone();
	}
	
	public void setLineTitle(String title)
	{
		mTitleStr = title;
	}
	
	public void setLineColor(int color)
	{
		mColor = color;
	}
	
	public void setLineWidth(int width)
	{
		mWidth = width;
	}
}
