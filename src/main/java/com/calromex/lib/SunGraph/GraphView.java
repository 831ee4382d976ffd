/*
 * Draws a line chart on a SurfaceView: an XYAxisInfo fixes the value range and grid, and each
 * LineInfo holds one series plotted left to right, one sample per x unit. onMeasure picks the
 * size, and onLayout derives the margins, plot area and pixel-per-value scales. The SurfaceThread
 * started in surfaceCreated repaints a frame each time UpdateAll wakes it. Changes to the line
 * list and drawing both lock the view, so a frame never sees a list mid-change. CreateXYAxis has
 * to come before layout, because without an axis no geometry is computed and no drawing thread is
 * started.
 */
package com.calromex.lib.SunGraph;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.Paint.Join;
import android.graphics.Path;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.util.ArrayList;

public class GraphView extends SurfaceView implements SurfaceHolder.Callback
{
	public static final String TAG = "GraphView";
	
	/**
	 * Size in pixels used when the parent leaves the size open or offers more than this.
	 */
	static final short WRAP_CONTENTS_WIDTH 	= 200;
	static final short WRAP_CONTENTS_HEIGHT 	= 200;
	/**
	 * Fixed margins around the plot area: the left one holds the y labels and title, the bottom
	 * one the x labels and title, and the top one the legend.
	 */
	static final short MARGIN_LEFT 				= 34;
	static final short MARGIN_BOTTOM 			= 26;
	static final short MARGIN_TOP 				= 26;
	static final short MARGIN_RIGHT 			= 11;
	
	int mWidth 			= WRAP_CONTENTS_WIDTH;
	int mHeight 		= WRAP_CONTENTS_HEIGHT;
	/**
	 * Pixel size of one grid cell, set in Initialize as the inner size divided by the interval
	 * count.
	 */
	float mColumnWidth  	= 0;
	float mColumnHeight   = 0;
	
	float mLeftMargin   	= 0;
	float mRightMargin  	= 0;
	float mBottomMargin 	= 0;
	float mTopMargin    	= 0;
	float mInnerWidth     = 0;
	float mInnerHeight    = 0;
	float mXStartPos      = 0;
	float mYStartPos		= 0;
	
	/**
	 * Pixels per one unit of value on each axis.
	 */
	float mXStepValue   		= 0;
	float mYStepValue   		= 0;
	
	
	short mTextSize = 0;
	Paint mTextPaint = null;
	
	ArrayList<LineInfo> mLineArray = new ArrayList<LineInfo>();
	XYAxisInfo mXYAxisInfo = null;
	
	SurfaceHolder mHolder = null;
		
	private boolean mInitSuccess = false;
	private SurfaceThread _thread = null;

	private boolean mAxisTitleVisible = true;
	private boolean mLineTitleVisible = true;
	
	public GraphView(Context context, AttributeSet attrs) 
	{
		super(context, attrs);
	}
	
	public GraphView(Context context) 
	{
		super(context);
	}
	
	@Override
	public void onDraw(Canvas canvas)
	{
		// SurfaceThread calls this with the locked surface canvas, so the black fill comes first
		// and each frame is drawn from scratch.
		canvas.drawColor(Color.BLACK);
	
		DrawXYGrid(canvas);
		
		if(mAxisTitleVisible)
			DrawAxisText(canvas);
		
		DrawLines(canvas);		
		
		if(mLineTitleVisible)
			DrawLineText(canvas);
	}
	
	/**
	 * _thread is created in surfaceCreated, so before the surface exists there is nothing to wake. A
	 * call while a frame is drawn makes the thread draw again instead of waiting.
	 */
	public void UpdateAll()
	{
		if(null != _thread)
		{
			_thread.startFromWait();
		}
	}
	
	/**
	 * Matches by title. A line with the same title is replaced at the same list position, so
	 * legend order stays; otherwise the line is appended. The object itself is stored, not a copy
	 * as in AddLine, and no redraw is requested, so call UpdateAll afterwards.
	 */
	public synchronized boolean UpdateLine(LineInfo line)
	{
		if(null == line && mInitSuccess == false && mLineArray.isEmpty())
			return false;
		
		int nSize = mLineArray.size();
		
		for(int i=0; i<nSize; i++)
		{
			if(TextUtils.equals(line.mTitleStr, mLineArray.get(i).mTitleStr))
			{
				mLineArray.remove(i);
				mLineArray.add(i, line);
				return true;
			}
		}
		
		//그래프에 새로 추가
		mLineArray.add(line);
		return true;
	}
	
	/**
	 * Removes only the first line whose title matches, then wakes the drawing thread so the
	 * removal shows.
	 */
	public synchronized void DeleteLine(String lineName)
	{
		if(null == lineName && mInitSuccess == false && mLineArray.isEmpty())
			return;
		
		int nSize = mLineArray.size();

		for(int i=0; i<nSize; i++)
		{
			if(TextUtils.equals(lineName, mLineArray.get(i).mTitleStr))
			{
				mLineArray.remove(i);
				break;
			}
		}
		UpdateAll();
	}
	
	/**
	 * Does not wake the drawing thread, so the empty chart shows only after the next UpdateAll.
	 */
	public synchronized void ClearAllLine()
	{
		if(null != mLineArray)
			mLineArray.clear();
	}
	
	/**
	 * Called from onLayout on every layout, and its result becomes mInitSuccess, which gates grid
	 * and line drawing. Example with the 200 by 200 default: the inner area is 155 by 148 and the
	 * baseline is at y 174; with a y interval of 4, each grid row is 37 pixels high.
	 */
	private boolean Initialize(int width, int height)
	{
		//XY와 상관 없는 부분 Init
		mWidth = width;
		mHeight = height;
		
		if(null == mXYAxisInfo || (mWidth <= 0) || (mHeight <= 0))
			return false;
	
		// A scope smaller than the interval would give less than one value unit per grid cell.
		if((mXYAxisInfo.mValueScope.x < mXYAxisInfo.mInterval.x) || (mXYAxisInfo.mValueScope.y < mXYAxisInfo.mInterval.y))
		{
			Log.e(TAG, "ERROR : Interval > Value Scope - understand?");
			return false;
		}
		
		//상수들은 Define에서!!
		mLeftMargin 	= MARGIN_LEFT;
		mRightMargin 	= MARGIN_RIGHT;
		mTopMargin 	= MARGIN_TOP;
		mBottomMargin = MARGIN_BOTTOM;
		
		mInnerWidth 		= mWidth - mLeftMargin - mRightMargin;
		mInnerHeight 	= mHeight - mTopMargin - mBottomMargin;
		mXStartPos    	= mLeftMargin;
		mYStartPos		= mTopMargin + mInnerHeight;
		
		mColumnWidth 	= mInnerWidth / mXYAxisInfo.mInterval.x;
		mColumnHeight 	= mInnerHeight / mXYAxisInfo.mInterval.y;
		
		mYStepValue    	= mInnerHeight / mXYAxisInfo.mValueScope.y;
		mXStepValue    	= mInnerWidth / mXYAxisInfo.mValueScope.x;		
		
		// Text size is a third of the left margin, capped at TEXT_SIZE: 34/3 = 11.33, cast to 11.
		mTextSize = (short) ((mLeftMargin / 3) > XYAxisInfo.TEXT_SIZE ? XYAxisInfo.TEXT_SIZE : (mLeftMargin / 3));
		
		//Text Paint 초기 설정
		mTextPaint = new Paint();
		mTextPaint.setAntiAlias(XYAxisInfo.ANTIALIAS_TEXT);
		mTextPaint.setColor(XYAxisInfo.TEXT_COLOR);
		mTextPaint.setTextSize(mTextSize);
		mTextPaint.setTextAlign(XYAxisInfo.TEXT_ALIGN);
		
		// The surface callback is registered only after the checks pass, so surfaceCreated, and
		// with it the drawing thread, depends on a valid axis at layout time.
		mHolder = getHolder();
		mHolder.addCallback(this);
		
		return true;
	}
	
	/**
	 * Sample i maps to x = mXStartPos + i * mXStepValue, and each segment joins samples i and i+1,
	 * so n samples give n-1 segments.
	 */
	private boolean DrawLine(Canvas canvas, LineInfo line)
	{
		if ( (null == canvas) || (line == null && mInitSuccess == true) )
			return false;
	
		Paint pnt = new Paint();
		pnt.setAntiAlias(LineInfo.ANTIALIAS);
		pnt.setStrokeWidth(line.mWidth);
		pnt.setColor(line.mColor);
		pnt.setStrokeJoin(line.mJoinType);
		pnt.setStrokeCap(line.mCapType);		
	
		float [] heights = {0, 0};
		float xpos = 0;
		int len = line.mInnerData.length;
		
		for(int i=0; i<len-1; i++)
		{
			// Values are shifted by the axis minimum and clamped to 0..scope before scaling, so
			// out-of-range samples sit on the bottom or top edge. Example: with min 0, max 100 and
			// inner height 148, there are 1.48 px per unit; value 50 is 74 px up, at y 100, and
			// value 130 is clamped to 100, at y 26.
			heights[0] = line.mInnerData[i] - mXYAxisInfo.mMin.y;
			heights[0] = heights[0] > 0 ? (heights[0] > mXYAxisInfo.mValueScope.y ? mXYAxisInfo.mValueScope.y * mYStepValue : heights[0] * mYStepValue) : 0;
			heights[1] = line.mInnerData[i+1] - mXYAxisInfo.mMin.y;
			heights[1] = heights[1] > 0 ? (heights[1] > mXYAxisInfo.mValueScope.y ? mXYAxisInfo.mValueScope.y * mYStepValue : heights[1] * mYStepValue) : 0;
			
			xpos = mXStartPos + i * mXStepValue;
			canvas.drawLine(xpos, mYStartPos - heights[0], xpos + mXStepValue, mYStartPos - heights[1], pnt);
		}		
	
		return true;
	}
	
	/**
	 * Lines are drawn in list order, so later lines paint over earlier ones.
	 */
	private boolean DrawLines(Canvas canvas) // 단순반복 Function.
	{
		if(null == canvas || mLineArray.isEmpty() || mInitSuccess == false)
			return false;
		
		for(LineInfo line : mLineArray)
			DrawLine(canvas, line);
		
		return true;
	}
	
	private void DrawAxisText(Canvas canvas)
	{
		if ( (null == canvas) || (mTextPaint == null) )
			return;

		// Copies the shared text paint, so changing alignment and size here leaves the label paint
		// used by DrawXYGrid unchanged.
		Paint pnt = new Paint(mTextPaint);
		Path path = new Path();

		float textSize = 0;
		pnt.setTextAlign(Align.CENTER);
		textSize = mLeftMargin/3;
		pnt.setTextSize(textSize > XYAxisInfo.TEXT_SIZE ? XYAxisInfo.TEXT_SIZE : textSize);
		
		//쌩쿨하게 Path 사용
		path.moveTo(mLeftMargin/2, mInnerHeight + mTopMargin);
		path.lineTo(mLeftMargin/2, mTopMargin);
		canvas.drawTextOnPath(mXYAxisInfo.mYTitle, path, 0, -2, pnt);
		
		pnt.setTextAlign(Align.RIGHT);
		// The x title is right-aligned to the plot's right edge, 2 pixels above the view bottom,
		// and its size is half the bottom margin less 2: 26/2 - 2 = 11.
		textSize = mBottomMargin/2 - 2;
		pnt.setTextSize(textSize > XYAxisInfo.TEXT_SIZE ? XYAxisInfo.TEXT_SIZE : textSize);
		canvas.drawText(mXYAxisInfo.mXTitle, mLeftMargin + mInnerWidth, mHeight - 2, pnt);			
	}
	
	private void DrawLineText(Canvas canvas)
	{
		if ( (null == canvas) || (mTextPaint == null) )
			return;
		
		Paint pntText = new Paint(mTextPaint);
		pntText.setTextAlign(Align.LEFT);
		
		Paint pntCir = new Paint();
		
		// With the top margin of 26, the legend text size is 26/2 - 2 = 11 and each colour dot has
		// radius 11/3, about 3.67.
		float textSize = (int)mTopMargin/2 - 2;
		float cirRadius = textSize / 3;
		float posX = mLeftMargin + 10;
		float posY = mTopMargin;
		
		for(LineInfo line : mLineArray)
		{
			 // An entry's width is estimated from its character count. When the next entry would
			 // reach the view width, the legend restarts at the left on a row at half the top
			 // margin.
			 if((posX + 2 * cirRadius + (textSize/1.5 * (line.mTitleStr).length())) >= mWidth)
			 {
				 posX = mLeftMargin + 10;
				 posY = mTopMargin/2;
			 }
			 
			 pntCir.setColor(line.mColor);
			 pntCir.setAntiAlias(true);
			 canvas.drawCircle(posX, posY - cirRadius - 2, cirRadius, pntCir);
			 posX += 2 * cirRadius;
			 canvas.drawText(line.mTitleStr, posX, posY -2, pntText);
			 posX += textSize/1.2 * (line.mTitleStr).length();
		}
	}
	

	private boolean DrawXYGrid(Canvas canvas) // 단순반복 Function.
	{
		if ( (null == canvas) || (mInitSuccess == false) )
			return false;
		
		Paint pnt = new Paint();
		pnt.setAntiAlias(XYAxisInfo.ANTIALIAS_GRID);
		pnt.setStrokeWidth(mXYAxisInfo.mGridStroke);
		pnt.setColor(mXYAxisInfo.mGridColor);
		pnt.setStrokeJoin(Join.ROUND);
		
		int nRow = 1;		
		float step = 0, tempForTextCalc = 0;
		int nText = 0;
		// Value per grid row plus the axis minimum: with min 0, scope 100 over 4 rows gives 25, so
		// labels read 25, 50, 75 and 100 going up from the first line above the baseline.
		tempForTextCalc = (float)mXYAxisInfo.mValueScope.y / mXYAxisInfo.mInterval.y;
		step = mTopMargin + mInnerHeight - mColumnHeight;
		
		// The -1 tolerance lets the top grid line at mTopMargin still be drawn despite rounding in
		// the float steps.
		while(step >= mTopMargin - 1)
		{
			// Labels are truncated to int and sit right-aligned 2 px left of the plot, because
			// mTextPaint uses TEXT_ALIGN RIGHT.
			nText = (int)(tempForTextCalc * nRow++ + mXYAxisInfo.mMin.y);
			canvas.drawLine(mLeftMargin, step, mLeftMargin + mInnerWidth, step, pnt);
			canvas.drawText(Integer.toString(nText), mLeftMargin - 2, step + mTextSize/3, mTextPaint);
			step -= mColumnHeight;
		}
		
		nRow = 1;
		tempForTextCalc = (float)mXYAxisInfo.mValueScope.x / mXYAxisInfo.mInterval.x;
		// Vertical lines start one column right of the y axis and are labelled the same way with x
		// values, drawn just below the plot.
		step = mLeftMargin + mColumnWidth;
		
		while(step <= mLeftMargin + mInnerWidth + 1)
		{
			nText = (int)(tempForTextCalc * nRow++ + mXYAxisInfo.mMin.x);
			canvas.drawLine(step, mTopMargin, step, mTopMargin + mInnerHeight, pnt);
			canvas.drawText(Integer.toString(nText), step + mTextSize/3, mTopMargin + mInnerHeight + mTextSize, mTextPaint);
			step += mColumnWidth;
		}

		// The two axes use their own stroke, colour, join and cap, and are drawn after the grid,
		// on top of it.
		pnt.setAntiAlias(XYAxisInfo.ANTIALIAS_AXIAS);
		pnt.setStrokeWidth(mXYAxisInfo.mXYStroke);
		pnt.setColor(mXYAxisInfo.mXYColor);
		pnt.setStrokeJoin(mXYAxisInfo.mJoinType);
		pnt.setStrokeCap(mXYAxisInfo.mCapType);
		
		canvas.drawLine(mLeftMargin, mInnerHeight + mTopMargin, mInnerWidth + mLeftMargin, mInnerHeight + mTopMargin, pnt);
		canvas.drawLine(mLeftMargin, mTopMargin, mLeftMargin, mInnerHeight + mTopMargin, pnt);
				
		return true;
	}	

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom)
	{
		// Layout bounds are turned into geometry on every layout pass, so a size change rescales
		// the chart.
		int nWidth = right - left;
		int nHeight = bottom - top;
		
		mInitSuccess = Initialize(nWidth, nHeight);
		
		super.onLayout(changed, left, top, right, bottom);
		
	}

	/**
	 * AT_MOST takes the smaller of the offered size and 200, so wrap_content gives at most 200 by
	 * 200; UNSPECIFIED gives 200 and EXACTLY the given size.
	 */
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) 
	{
		int nWidth = WRAP_CONTENTS_WIDTH;
		int nHeight = WRAP_CONTENTS_HEIGHT;
		
		switch(MeasureSpec.getMode(widthMeasureSpec))
		{
    		case MeasureSpec.UNSPECIFIED:
    			nWidth = WRAP_CONTENTS_WIDTH;
    			break;
    		case MeasureSpec.AT_MOST:
    			nWidth = Math.min(MeasureSpec.getSize(widthMeasureSpec), nWidth);
    			break;
    		case MeasureSpec.EXACTLY:
    			nWidth = MeasureSpec.getSize(widthMeasureSpec);
    			break;
		}
		
		switch(MeasureSpec.getMode(heightMeasureSpec))
		{
    		case MeasureSpec.UNSPECIFIED:
    			nHeight = WRAP_CONTENTS_HEIGHT;
    			break;
    		case MeasureSpec.AT_MOST:
    			nHeight = Math.min(MeasureSpec.getSize(heightMeasureSpec), nHeight);
    			break;
    		case MeasureSpec.EXACTLY:
                    nHeight = MeasureSpec.getSize(heightMeasureSpec);
    			break;
		}
		
		setMeasuredDimension(nWidth, nHeight);
	}

	public void surfaceCreated(SurfaceHolder holder) 
	{
		// The thread locks canvases from mHolder and waits on it.
		this._thread = new SurfaceThread(mHolder, this);
		this._thread.setRunning(true);
		this._thread.start();
	}
	
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) 
	{
		
	}
	
	public void surfaceDestroyed(SurfaceHolder holder) 
	{
		// Stops the loop, wakes the thread if it is parked in wait, then blocks until it ends; an
		// interrupt only repeats the join.
		boolean retry = true;
		this._thread.setRunning(false);
		if(this._thread.getWaiting())
			this._thread.startFromWait();
		
		while (retry) 
		{
			try 
			{
				this._thread.join();
				retry = false;
			} 
			catch (InterruptedException e) 
			{
				
			}
		}
	}
	
	/**
	 * Each pass locks a canvas, draws, posts, then waits on the holder until startFromWait
	 * notifies it. Stopping takes setRunning(false) plus a wake-up.
	 */
	class SurfaceThread extends Thread 
	{
		/**
		 * The flags are volatile because other threads write them while this thread reads them.
		 */
		private volatile boolean _run = false;
		private volatile boolean _waiting = false;
		private volatile boolean _update = false;
		private GraphView _view = null;
		private SurfaceHolder _surfaceHolder = null;
		
		public SurfaceThread(SurfaceHolder holder, GraphView view) 
		{
			_surfaceHolder = holder;
			_view = view;
		}
		
		public void setRunning(boolean run) 
		{
			_run = run;
		}
		
		public boolean getWaiting()
		{
			return _waiting;
		}
		
		/**
		 * Sets _update before checking _waiting, so a call during a frame is recorded and the
		 * following wait is skipped. Returns true only when a notify was sent.
		 */
		public boolean startFromWait()
		{
			_update = true;
			if(_waiting == true)
			{
				synchronized (_surfaceHolder)
				{
					_surfaceHolder.notify();
				}
				return true;
			}
			return false;
		}
		
		@Override 
		public void run() 
		{
			while (_run) 
			{
				Canvas c = null;
				_waiting = false;
				// Cleared at the start of each frame, so only requests made during this frame skip
				// the coming wait.
				_update = false;
				
				try 
				{
					// lockCanvas can return null, for example when the surface is not ready; then
					// nothing is drawn or posted and the loop tries again at once.
					c = _surfaceHolder.lockCanvas(null);
					// The line list methods lock the view too, so the list holds still while drawn.
					synchronized (_view) 
					{
						if (c != null)
							_view.onDraw(c);
					}
				} 
				finally 
				{
					if (c != null) 
					{
						_surfaceHolder.unlockCanvasAndPost(c);
						// UpdateAll()로 깨울 때까지 대기
						try
						{
							_waiting = true;
							synchronized (_surfaceHolder)
							{
								// A stop or UpdateAll since the frame began skips the wait.
								if (_run && !_update)
									_surfaceHolder.wait();
							}
						}
						catch(InterruptedException e)
						{
							
						}
					}
				}
			}
		}
	}
	
	/**
	 * Stores a clone, so later setter calls on the caller's object do not change the chart, though
	 * the shallow clone still shares the sample array. Titles are not checked, so duplicates can
	 * occur, and UpdateLine and DeleteLine act on the first match.
	 */
	public synchronized boolean AddLine(LineInfo line)
	{
		return mLineArray.add(line.clone());
	}
	
	/**
	 * The shallow clone keeps the minimum, maximum, interval and scope Points shared with the
	 * caller's object. The axis takes effect at the next layout, when Initialize reads it.
	 */
	public boolean CreateXYAxis(XYAxisInfo xy)
	{
		if(null == xy && mInitSuccess == true)
			return false;
		
		mXYAxisInfo = xy.clone();
		return true;
	}

	public int getLineCount() {
		return mLineArray.size();
	}
	
	public void setAxisTitleVisible(boolean visible)
	{
		mAxisTitleVisible = visible;
	}
	
	public void setLineTitleVisible(boolean visible)
	{
		mLineTitleVisible = visible;
	}
}
