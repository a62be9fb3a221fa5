/*
 * Settings screen built from the weather_setting preference resource. Its constants name the
 * shared "WidgetPrefs" file and its keys, which the widget providers also read. When the update
 * rate changes, the new minutes and both IS_CHANGED flags are committed. Then an APPWIDGET_UPDATE
 * broadcast carrying that widget's URI scheme is sent to each stored widget id, so each widget
 * drops and re-arms its update alarm. As in the city list, the custom title bar is set up only
 * when the activity is not embedded in a tab.
 */
package com.talrotor.application.weather_jp;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.Preference.OnPreferenceChangeListener;
import android.preference.Preference.OnPreferenceClickListener;
import android.preference.PreferenceActivity;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

public class moreController extends PreferenceActivity {

	/**
	 * Update interval in minutes, used whenever UpdateRate has not been stored.
	 */
	public static final int PREFS_UPDATE_DEFAULT = 30;
	public static final String PREFS_NAME = "WidgetPrefs";

	public static final String PREFS_ROW_WIDGET_ID = "RowPrefsWidgetId";
	/**
	 * Widget ids recorded by the providers; WidgetTwo writes the column id when it receives a
	 * system update.
	 */
	public static final String PREFS_COL_WIDGET_ID = "ColPrefsWidgetId";

	public static final String PREFS_UPDATE_RATE_TIME = "UpdateRate";

	public static final String PREFS_ROW_IS_CHANGED = "RowIsChanged";
	/**
	 * Set here on a rate change. WidgetTwo, on an update carrying its own scheme, sees this flag,
	 * cancels and re-arms its alarm, then removes the flag.
	 */
	public static final String PREFS_COL_IS_CHANGED = "ColIsChanged";

	/**
	 * Index 0 is the row widget and index 1 the column widget. Both are read once in onCreate, and
	 * either may be INVALID_APPWIDGET_ID if that widget was never placed.
	 */
	private int[] appWidgetIds;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Must come before the content is added from preferences.
		if (!isChild()) requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.weather_setting);
		getWindow().setBackgroundDrawableResource(R.drawable.home_bg);
		// A zero cache colour hint stops the list from painting a solid colour over the background
		// while it scrolls.
		getListView().setCacheColorHint(0);
		// Embedded in the weather tabs, a window has no title of its own: the tabs stand in for it.
		if (!isChild()) {
			getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.titlebar);
			TextView tab_left = (TextView) findViewById(R.id.tab_left);
			tab_left.setOnClickListener(titleClickListener);

			ImageView tab_add = (ImageView) findViewById(R.id.tab_add);
			tab_add.setOnClickListener(titleClickListener);

			ImageView tab_more = (ImageView) findViewById(R.id.tab_more);
			tab_more.setOnClickListener(titleClickListener);
		}

		Preference lookMore = findPreference("start_activity");
		lookMore.setOnPreferenceClickListener(new OnPreferenceClickListener() {

			public boolean onPreferenceClick(Preference preference) {
				Log.v("img", "coming");
				Intent goToMarket = new Intent(Intent.ACTION_VIEW);
				goToMarket.setData(Uri.parse("market://search?q=pub:ExamplePublisher"));

				startActivity(goToMarket);
				// Returning false leaves the click unconsumed, so the default preference handling
				// still runs.
				return false;
			}

		});

		final SharedPreferences config = getSharedPreferences(PREFS_NAME,
				Context.MODE_PRIVATE);

		final ListPreference updateRateEntry = (ListPreference) findPreference("update_rate");
		appWidgetIds = new int[] {
				config.getInt(PREFS_ROW_WIDGET_ID,
						AppWidgetManager.INVALID_APPWIDGET_ID),
				config.getInt(PREFS_COL_WIDGET_ID,
						AppWidgetManager.INVALID_APPWIDGET_ID) };

		// Example: a stored rate of 30 shows as "30分".
		updateRateEntry.setSummary(String.valueOf(config.getInt(
				PREFS_UPDATE_RATE_TIME, PREFS_UPDATE_DEFAULT))
				+ "分");
		
		updateRateEntry
				.setOnPreferenceChangeListener(new OnPreferenceChangeListener() {
					public boolean onPreferenceChange(Preference preference,
							Object newValue) {
						SharedPreferences.Editor editor = config.edit();
						// ListPreference delivers its entry value as a String, so it is parsed to
						// minutes here.
						editor.putInt(PREFS_UPDATE_RATE_TIME,
								Integer.parseInt((String) newValue));
                        

						editor.putBoolean(PREFS_ROW_IS_CHANGED, true);
						editor.putBoolean(PREFS_COL_IS_CHANGED, true);
						// Committed before the broadcasts so each widget reads the new rate and
						// flag when the broadcast arrives.
						editor.commit();
						updateRateEntry.setSummary(String.valueOf(config.getInt(
								PREFS_UPDATE_RATE_TIME, PREFS_UPDATE_DEFAULT))
								+ "分");

						// Indexed like appWidgetIds. Each entry is its widget's URI_SCHEME, so the
						// widget treats the broadcast as its own alarm update.
						String[] uri_scheme = {
								MyWeatherWidget.URI_SCHEME, WidgetTwo.URI_SCHEME }; 

						for (int i = 0; i < appWidgetIds.length; i++) { 
							// The valid appWidgetIds array must follow the order as follows :
							// Row Config Id must be first
							// Column Config Id must be second
							// ... so forth 
							Intent intent = new Intent(); 
							intent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
							intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS,
									new int[] { appWidgetIds[i] });
							// Example: the column scheme with id 7 gives a URI ending in
							// "/widget/id/7", which keeps the broadcast distinct per widget.
							intent.setData(Uri.withAppendedPath(Uri
									.parse(uri_scheme[i]
											+ "://widget/id/"), ""
									+ appWidgetIds[i])); // Send extra data for distinction
															// between PendingIntents of Different Widgets
							sendBroadcast(intent); // update rate time is changing, so
													// needed to set new alarm
						}

						return true; // update the entity
					}
				});

	}

	/**
	 * tab_more returns at once because this screen already is the settings page.
	 */
	private View.OnClickListener titleClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			Intent intent = new Intent();
			switch (v.getId()) {
			case R.id.tab_add:
				intent.setClass(
						moreController.this,
						citylistController.class);
				break;
			case R.id.tab_more:
				return;
			case R.id.tab_left:
				intent.setClass(
						moreController.this,
						weatherlistController.class);
				break;

			}

			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
					| Intent.FLAG_ACTIVITY_SINGLE_TOP);
			moreController.this.startActivity(intent);
		}
	};

}
