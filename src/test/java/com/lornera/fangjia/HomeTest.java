package com.lornera.fangjia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.GridView;

import com.lornera.fangjia.activity.HomeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HomeTest {

	@Test
	public void launcherShowsHomeWithSixTiles() throws Exception {
		PhoneState.set(PhoneState.CELL_BEIJING, PhoneState.LAC_BEIJING, true);
		Activity home = PhoneState.home();
		assertTrue(home instanceof HomeActivity);
		GridView tiles = (GridView) home.findViewById(R.id.home_gridView);
		assertEquals(6, tiles.getAdapter().getCount());
		assertEquals(6, tiles.getChildCount());
	}
}
