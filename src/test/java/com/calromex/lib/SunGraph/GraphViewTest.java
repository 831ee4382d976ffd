package com.calromex.lib.SunGraph;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.Point;
import android.os.Looper;
import android.view.View.MeasureSpec;
import android.view.ViewGroup.LayoutParams;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class GraphViewTest
{
	private GraphView show(XYAxisInfo axis)
	{
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		GraphView view = new GraphView(activity);
		view.CreateXYAxis(axis);
		activity.setContentView(view, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		shadowOf(Looper.getMainLooper()).idle();
		return view;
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
		view.measure(MeasureSpec.makeMeasureSpec(321, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(123, MeasureSpec.EXACTLY));
		assertEquals(321, view.getMeasuredWidth());
		assertEquals(123, view.getMeasuredHeight());
	}

	@Test
	public void intervalLargerThanRangeStartsNoRenderThread()
	{
		GraphView view = show(new XYAxisInfo("X", "Y", new Point(0, 0), new Point(100, 3), new Point(5, 4), Color.BLUE));
		assertEquals(200, view.getWidth());
		assertTrue(shadowOf(view).getFakeSurfaceHolder().getCallbacks().isEmpty());
	}
}
