/*
 * Checks the settings screen, moreController. Changing the update rate writes the minutes and a
 * changed flag for each widget to its shared preferences and broadcasts an update to each recorded
 * widget. The look-more entry opens a market search, and the title bar opens the list and the
 * picker. chooseRate calls the rate preference's change listener directly, and WidgetTest reuses
 * it.
 */
package com.talrotor.application.weather_jp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.ListPreference;
import android.preference.Preference;

import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;

public class SettingsTest extends WithFeed {

	@Test
	public void rateChangeIsSavedMarkedAndSentToBothWidgets() {
		SharedPreferences config = app().getSharedPreferences(moreController.PREFS_NAME, Context.MODE_PRIVATE);
		// Widget ids 7 and 9 are recorded first so that the rate change has both widgets to
		// notify; each id ends up in its broadcast's data URI.
		config.edit().putInt(moreController.PREFS_ROW_WIDGET_ID, 7).putInt(moreController.PREFS_COL_WIDGET_ID, 9).commit();
		moreController screen = Robolectric.buildActivity(moreController.class).setup().get();
		ListPreference rate = (ListPreference) screen.findPreference("update_rate");
		// The rate starts at 30 minutes, and the third entry's value is 60.
		assertEquals("30分", rate.getSummary());
		assertEquals("60", rate.getEntryValues()[2]);

		chooseRate(screen, rate.getEntryValues()[2].toString());
		assertEquals(60, config.getInt(moreController.PREFS_UPDATE_RATE_TIME, 0));
		assertTrue(config.getBoolean(moreController.PREFS_ROW_IS_CHANGED, false));
		assertTrue(config.getBoolean(moreController.PREFS_COL_IS_CHANGED, false));
		assertEquals("60分", rate.getSummary());
		List<Intent> sent = shadowOf(app()).getBroadcastIntents();
		// The row widget's broadcast comes first, with id 7 in its URI, and then the column
		// widget's, with id 9.
		assertEquals("WeatherWidget://widget/id/7", sent.get(0).getDataString());
		assertEquals("SecondWidget://widget/id/9", sent.get(1).getDataString());
		// The column broadcast also carries the id in the appWidgetIds extra.
		assertEquals(9, sent.get(1).getIntArrayExtra("appWidgetIds")[0]);
	}

	/** Hands a chosen update rate to the settings screen, as its rate list does. */
	static void chooseRate(moreController screen, String minutes) {
		Preference rate = screen.findPreference("update_rate");
		// Android stores the new value only when the listener returns true, so the test fails if
		// it returns false.
		assertTrue(rate.getOnPreferenceChangeListener().onPreferenceChange(rate, minutes));
	}

	@Test
	public void lookMoreOpensTheMarketSearch() {
		moreController screen = Robolectric.buildActivity(moreController.class).setup().get();
		Preference lookMore = screen.findPreference("start_activity");
		lookMore.getOnPreferenceClickListener().onPreferenceClick(lookMore);
		Intent market = nextStarted();
		assertEquals(Intent.ACTION_VIEW, market.getAction());
		assertEquals("market://search?q=pub:ExamplePublisher", market.getDataString());
	}

	@Test
	public void titleBarGoesToTheListAndThePicker() {
		moreController screen = Robolectric.buildActivity(moreController.class).setup().get();
		screen.findViewById(R.id.tab_left).performClick();
		assertEquals(weatherlistController.class.getName(), nextStarted().getComponent().getClassName());
		screen.findViewById(R.id.tab_add).performClick();
		assertEquals(citylistController.class.getName(), nextStarted().getComponent().getClassName());
		screen.findViewById(R.id.tab_more).performClick();
		// On the settings screen, tab_more starts nothing; nextStarted gives null when no activity
		// was started.
		assertNull(nextStarted());
	}
}
