package com.calromex.lib.SunGraph;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.Point;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.View.MeasureSpec;
import android.view.ViewGroup.LayoutParams;

import java.util.concurrent.locks.LockSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.util.ReflectionHelpers;

/**
 * GraphView as an app joins it: in an Activity, axes set before layout (wrap_content gives
 * 200x200, so the plot area runs x 34 to 189 and y 26 to 174), frames read from the stand-in
 * display surface.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowDisplaySurface.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GraphViewTest
{
	private GraphView mView;
	private ShadowDisplaySurface.Holder mHolder;

	/** X and Y 0 to 100: X in 5 divisions of 31 px, Y in 4 of 37 px. */
	private static XYAxisInfo axis()
	{
		return new XYAxisInfo("X", "Y", new Point(0, 0), new Point(100, 100), new Point(5, 4), Color.DKGRAY);
	}

	private void show(XYAxisInfo axis)
	{
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		mView = new GraphView(activity);
		mView.CreateXYAxis(axis);
		activity.setContentView(mView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		shadowOf(Looper.getMainLooper()).idle();
		mHolder = (ShadowDisplaySurface.Holder) mView.getHolder();
	}

	private void createSurface() throws InterruptedException
	{
		for(SurfaceHolder.Callback callback : mHolder.getCallbacks())
			callback.surfaceCreated(mHolder);
		awaitFrames(1);
	}

	/** On a thread of its own, so that a render thread that never stops fails the test, not hangs it. */
	private Thread destroySurface()
	{
		Thread destroy = new Thread(() -> mHolder.getCallbacks().forEach(callback -> callback.surfaceDestroyed(mHolder)));
		destroy.setDaemon(true);
		destroy.start();
		return destroy;
	}

	/** Bounded poll until n frames are posted and the render thread waits for UpdateAll. */
	private void awaitFrames(int n) throws InterruptedException
	{
		Thread thread = ReflectionHelpers.getField(mView, "_thread");
		for(int i = 0; i < 500 && (mHolder.mFrames < n || thread.getState() != Thread.State.WAITING); i++)
			Thread.sleep(10);
		assertEquals(n, mHolder.mFrames);
		assertEquals(Thread.State.WAITING, thread.getState());
	}

	private int pixel(int x, int y)
	{
		return mHolder.mBitmap.getPixel(x, y);
	}

	/** Pixels that are not black from (x0, y0) to (x1, y1), inclusive. */
	private int lit(int x0, int y0, int x1, int y1)
	{
		int n = 0;
		for(int x = x0; x <= x1; x++)
			for(int y = y0; y <= y1; y++)
				n += pixel(x, y) != Color.BLACK ? 1 : 0;
		return n;
	}

	@Test
	public void measuresWrapContentAtMostAndExactly()
	{
		GraphView view = new GraphView(Robolectric.buildActivity(Activity.class).setup().get());
		view.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		assertEquals(200, view.getMeasuredWidth());
		assertEquals(200, view.getMeasuredHeight());
		view.measure(MeasureSpec.makeMeasureSpec(150, MeasureSpec.AT_MOST), MeasureSpec.makeMeasureSpec(500, MeasureSpec.AT_MOST));
		assertEquals(150, view.getMeasuredWidth());
		assertEquals(200, view.getMeasuredHeight());
		view.measure(MeasureSpec.makeMeasureSpec(500, MeasureSpec.AT_MOST), MeasureSpec.makeMeasureSpec(150, MeasureSpec.AT_MOST));
		assertEquals(200, view.getMeasuredWidth());
		assertEquals(150, view.getMeasuredHeight());
		view.measure(MeasureSpec.makeMeasureSpec(321, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(123, MeasureSpec.EXACTLY));
		assertEquals(321, view.getMeasuredWidth());
		assertEquals(123, view.getMeasuredHeight());
	}

	@Test
	public void intervalLargerThanRangeStartsNoRenderThread()
	{
		show(new XYAxisInfo("X", "Y", new Point(0, 0), new Point(100, 3), new Point(5, 4), Color.DKGRAY));
		assertEquals(200, mView.getWidth());
		assertTrue(mHolder.getCallbacks().isEmpty());
	}

	@Test
	public void axesInBothFormsDrawGridAtTheDivisionsAndWhiteAxes() throws InterruptedException
	{
		// X 1 to 21 is a range of 20, in 20 divisions of 7.75 px: every fourth falls on the first form's.
		for(XYAxisInfo axis : new XYAxisInfo[] { axis(), new XYAxisInfo("X", "Y", 0, 100, 21, new Point(20, 4), Color.DKGRAY) })
		{
			show(axis);
			createSurface();
			for(int y : new int[] { 137, 100, 63, 26 })
				assertEquals(Color.DKGRAY, pixel(120, y));
			for(int x : new int[] { 65, 96, 127, 158, 189 })
				assertEquals(Color.DKGRAY, pixel(x, 120));
			assertEquals(Color.BLACK, pixel(120, 120));
			assertEquals(0, lit(190, 27, 199, 173));
			assertEquals(Color.WHITE, pixel(34, 120));
			assertEquals(Color.WHITE, pixel(120, 174));
		}
	}

	@Test
	public void linesAreClonedOffsetByTheMinimumAndClampedToTheRange() throws InterruptedException
	{
		// Y 50 to 150 at 1.48 px a unit; X 1 to 11 in steps of 15.5 px.
		show(new XYAxisInfo("X", "Y", 50, 150, 11, new Point(5, 4), Color.DKGRAY));
		LineInfo line = new LineInfo("a", Color.RED, 3, new float[] { 100, 100, 200, 200, 0, 0, 100, 100, 100, 100, 100 });
		mView.AddLine(line);
		line.setLineColor(Color.GREEN);
		createSurface();
		assertEquals(Color.RED, pixel(42, 100));
		assertEquals(Color.RED, pixel(73, 26));
		assertEquals(Color.RED, pixel(104, 174));
		assertEquals(Color.RED, pixel(186, 100));
	}

	@Test
	public void lineListUpdatesInPlaceAppendsDeletesTheFirstMatchAndClears() throws InterruptedException
	{
		// X 1 to 2: every line runs flat at 50, y 100, across the plot; the last in the list is on top.
		float[] data = { 50, 50 };
		show(new XYAxisInfo("X", "Y", 0, 100, 2, new Point(1, 4), Color.DKGRAY));
		mView.AddLine(new LineInfo("a", Color.RED, 3, data));
		mView.AddLine(new LineInfo("b", Color.GREEN, 3, data));
		mView.AddLine(new LineInfo("b", Color.BLUE, 3, data));
		// Before the surface exists, with no render thread to wake.
		mView.DeleteLine("b");
		assertEquals(2, mView.getLineCount());
		createSurface();
		assertEquals(Color.BLUE, pixel(120, 100));

		assertTrue(mView.UpdateLine(new LineInfo("a", Color.YELLOW, 3, data)));
		mView.UpdateAll();
		awaitFrames(2);
		assertEquals(2, mView.getLineCount());
		assertEquals(Color.BLUE, pixel(120, 100));

		mView.DeleteLine("b");
		awaitFrames(3);
		assertEquals(1, mView.getLineCount());
		assertEquals(Color.YELLOW, pixel(120, 100));

		// A line added on another thread while a frame draws the legend waits for that frame.
		Thread[] add = { null };
		mHolder.mOnDrawCircle = () ->
		{
			mHolder.mOnDrawCircle = null;
			add[0] = new Thread(() -> mView.AddLine(new LineInfo("d", Color.CYAN, 3, data)));
			add[0].start();
			for(int i = 0; i < 500 && add[0].isAlive() && add[0].getState() != Thread.State.BLOCKED; i++)
				LockSupport.parkNanos(10000000);
		};
		assertTrue(mView.UpdateLine(new LineInfo("c", Color.MAGENTA, 3, data)));
		mView.UpdateAll();
		awaitFrames(4);
		assertEquals(Color.MAGENTA, pixel(120, 100));
		add[0].join(5000);
		mView.UpdateAll();
		awaitFrames(5);
		assertEquals(3, mView.getLineCount());
		assertEquals(Color.CYAN, pixel(120, 100));

		mView.ClearAllLine();
		mView.UpdateAll();
		awaitFrames(6);
		assertEquals(0, mView.getLineCount());
		assertEquals(Color.DKGRAY, pixel(120, 100));
	}

	@Test
	public void titlesAndLegendAreDrawnUntilHidden() throws InterruptedException
	{
		// The Y title stands left of the value labels, the X title below the X labels, the legend's
		// first dot at (44, 20).
		show(axis());
		mView.AddLine(new LineInfo("a", Color.RED, 3, new float[] { 50, 50 }));
		createSurface();
		assertTrue(lit(0, 27, 11, 173) > 0);
		assertTrue(lit(100, 188, 199, 199) > 0);
		assertEquals(Color.RED, pixel(44, 20));

		mView.setAxisTitleVisible(false);
		mView.UpdateAll();
		awaitFrames(2);
		assertEquals(0, lit(0, 27, 11, 173));
		assertEquals(0, lit(100, 188, 199, 199));
		assertEquals(Color.RED, pixel(44, 20));

		mView.setLineTitleVisible(false);
		mView.UpdateAll();
		awaitFrames(3);
		assertEquals(0, lit(36, 0, 199, 25));
	}

	@Test
	public void renderThreadPostsAFrameWaitsForUpdateAllAndStopsWithTheSurface() throws InterruptedException
	{
		show(axis());
		// A surface that hands out no canvas at first: the thread tries again.
		mHolder.mNullCanvases = 1;
		createSurface();
		mView.UpdateAll();
		awaitFrames(2);

		Thread thread = ReflectionHelpers.getField(mView, "_thread");
		destroySurface().join(5000);
		assertFalse(thread.isAlive());
		mView.UpdateAll();
		assertEquals(2, mHolder.mFrames);

		// Destroyed while a frame is drawn: the thread ends after it instead of waiting.
		show(axis());
		mView.AddLine(new LineInfo("a", Color.RED, 3, new float[] { 50, 50 }));
		mHolder.mOnDrawCircle = () ->
		{
			mHolder.mOnDrawCircle = null;
			Thread destroy = destroySurface();
			for(int i = 0; i < 500 && destroy.getState() != Thread.State.WAITING; i++)
				LockSupport.parkNanos(10000000);
		};
		for(SurfaceHolder.Callback callback : mHolder.getCallbacks())
			callback.surfaceCreated(mHolder);
		thread = ReflectionHelpers.getField(mView, "_thread");
		thread.join(5000);
		assertFalse(thread.isAlive());
		assertEquals(1, mHolder.mFrames);
	}
}
