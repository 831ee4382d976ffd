package com.calromex.lib.SunGraph;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowSurfaceView;

/**
 * Stand-in for a device's display surface, which Robolectric does not have: the holder hands out
 * a Canvas over a Bitmap the size of the view, counts the frames posted, and keeps the callbacks
 * registered on it, so that a test fires surfaceCreated and surfaceDestroyed as a device would.
 * A test may have it hand out no canvas, as a surface going away does, or run a hook on the render
 * thread in the middle of a frame, where the legend draws its dots.
 */
@Implements(SurfaceView.class)
public class ShadowDisplaySurface extends ShadowSurfaceView
{
	final Holder mHolder = new Holder();

	@Implementation
	protected SurfaceHolder getHolder()
	{
		return mHolder;
	}

	public class Holder extends FakeSurfaceHolder
	{
		Bitmap mBitmap = null;
		volatile int mFrames = 0;
		volatile int mNullCanvases = 0;
		volatile Runnable mOnDrawCircle = null;

		@Override
		public Canvas lockCanvas(Rect dirty)
		{
			if(mNullCanvases > 0)
			{
				mNullCanvases--;
				return null;
			}
			if(null == mBitmap)
				mBitmap = Bitmap.createBitmap(realView.getWidth(), realView.getHeight(), Bitmap.Config.ARGB_8888);
			return new Canvas(mBitmap)
			{
				@Override
				public void drawCircle(float cx, float cy, float radius, Paint paint)
				{
					Runnable hook = mOnDrawCircle;
					if(null != hook)
						hook.run();
					super.drawCircle(cx, cy, radius, paint);
				}
			};
		}

		@Override
		public void unlockCanvasAndPost(Canvas canvas)
		{
			mFrames++;
		}
	}
}
