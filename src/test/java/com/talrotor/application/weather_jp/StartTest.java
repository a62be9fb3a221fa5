/*
 * Checks the launcher activity and the first-start seeding. The launch intent opens weather, whose
 * TabHost holds the list, the picker and the settings in that order, and a first start saves three
 * city codes with the first as the widget city. The second test checks that init reads a saved
 * list and widget city back.
 */
package com.talrotor.application.weather_jp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.TabHost;

import org.junit.Test;
import org.robolectric.Robolectric;

public class StartTest extends WithFeed {

	@Test
	public void launcherOpensThreeTabsAndFirstRunSeedsCities() {
		Intent launch = app().getPackageManager().getLaunchIntentForPackage(app().getPackageName());
		assertEquals(weather.class.getName(), launch.getComponent().getClassName());
		weather start = Robolectric.buildActivity(weather.class, launch).setup().get();

		TabHost tabs = start.getTabHost();
		assertEquals(3, tabs.getTabWidget().getTabCount());
		assertTrue(start.getCurrentActivity() instanceof weatherlistController);
		// Switching tabs swaps the activity that getCurrentActivity returns.
		tabs.setCurrentTab(1);
		assertTrue(start.getCurrentActivity() instanceof citylistController);
		tabs.setCurrentTab(2);
		assertTrue(start.getCurrentActivity() instanceof moreController);

		assertEquals("JAXX0085,JAXX0006,JAXX0068", app().getIDList());
		assertEquals("JAXX0085", app().getWidgetID());
	}

	@Test
	public void laterStartReadsTheSavedWidgetCity() {
		app().saveList("JAXX0001");
		app().saveWidget("JAXX0001");
		// The widget id is cleared in memory so that init must read it back from storage.
		app().setWidgetID(null);
		app().init();
		assertEquals("JAXX0001", app().getWidgetID());
		assertEquals("JAXX0001", app().getIDList());
	}
}
