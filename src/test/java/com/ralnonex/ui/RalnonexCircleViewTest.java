package com.ralnonex.ui;

import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.ralnonex.AppHost;
import com.ralnonex.HostRunner;
import com.ralnonex.R;
import com.ralnonex.RalnonexApplication;
import com.ralnonex.Service.DB.StatisticsDBInterface;
import com.ralnonex.Service.Statistics.CallStatistics;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

@RunWith(HostRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RalnonexCircleViewTest {

	/** Pixels of the colour in the view, as its parent draws it. */
	private static int pixels(View view, int colour) {
		View parent = (View) view.getParent();
		Bitmap drawn = Bitmap.createBitmap(parent.getWidth(), parent.getHeight(), Bitmap.Config.ARGB_8888);
		parent.draw(new Canvas(drawn));
		int count = 0;
		for (int x = view.getLeft(); x < view.getRight(); x++) {
			for (int y = view.getTop(); y < view.getBottom(); y++) {
				count += drawn.getPixel(x, y) == colour ? 1 : 0;
			}
		}
		return count;
	}

	@Test
	public void theMeTabsPhoneRingShowsHighAndLowExposure() {
		RalnonexApplication app = (RalnonexApplication) RuntimeEnvironment.getApplication();
		CallStatistics call = new CallStatistics(System.currentTimeMillis() - 120000);
		call.callDuration = call.earpiecePeriod = 120;
		call.absorbedRedEarpicePeriod = 60;
		call.audioRouteTypes = "Earpiece";
		StatisticsDBInterface.aggregateData(app, call);
		View ring = new AppHost().launchAsReturningUser().view(R.id.stats_phone);
		assertTrue(pixels(ring, app.getResources().getColor(R.color.orange)) > 100);
		assertTrue(pixels(ring, app.getResources().getColor(R.color.blue)) > 100);
	}
}
