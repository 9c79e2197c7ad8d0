package com.elnerio.android.lib.view.pattern;

import static org.junit.Assert.assertEquals;

import android.view.MotionEvent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import com.ralnonex.HostRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(HostRunner.class)
public class PatternViewTest {

	private final List<String> detected = new ArrayList<String>();

	private final PatternListener listener = new PatternListener() {
		@Override
		public void onPatternDetected(List cells) {
			detected.add(PatternView.patternToString(cells));
		}

		@Override
		public void onPatternStarted() {
		}

		@Override
		public void onPatternCleared() {
		}
	};

	/**
	 * A 300 by 300 view has cells 100 wide, with the dots at 50, 150 and 250.
	 */
	private void draw(float[][] points) {
		PatternView view = new PatternView(RuntimeEnvironment.getApplication());
		view.measure(View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY));
		view.layout(0, 0, 300, 300);
		view.setPatternListener(listener);
		for (int i = 0; i < points.length; i++) {
			int action = i == 0 ? MotionEvent.ACTION_DOWN : i == points.length - 1 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
			view.onTouchEvent(MotionEvent.obtain(0, i, action, points[i][0], points[i][1], 0));
		}
	}

	@Test
	public void strokeGivesTheCellsInDrawingOrder() {
		// Top row right to left, then down the right column.
		draw(new float[][]{{250, 50}, {150, 50}, {50, 50}, {50, 150}, {50, 150}, {50, 250}, {50, 250}});
		assertEquals("21036", detected.get(0));
	}

	@Test
	public void cellCountsOncePerStroke() {
		draw(new float[][]{{50, 50}, {150, 50}, {50, 50}, {150, 150}, {150, 150}});
		assertEquals("014", detected.get(0));
	}
}
