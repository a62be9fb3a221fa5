/*
 * Exercises the two home-screen widget providers, MyWeatherWidget with the row layout and
 * WidgetTwo with the column layout, through Robolectric's AppWidgetManager shadow. Adding a widget
 * makes the provider start UpdateService; runUpdateService runs that service, waits for its one
 * feed thread to end and returns the widget's view. alarmRules follows one provider's repeating
 * update alarm over a widget's life: it is set on add, set again after being lost, rescheduled by
 * a rate change, left alone when it fires, and cancelled on delete along with the stored widget
 * id.
 */
package com.talrotor.application.weather_jp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

import robohost.Launch;

public class WidgetTest extends WithFeed {
	private final AppWidgetManager widgets = AppWidgetManager.getInstance(app());
	private final SharedPreferences config = app().getSharedPreferences(moreController.PREFS_NAME, Context.MODE_PRIVATE);

	/** Adds a widget: Robolectric sends its provider the system's update, as the home screen does. */
	private int add(Class<? extends AppWidgetProvider> provider, int layout) {
		return shadowOf(widgets).createWidget(provider, layout);
	}

	/** Android delivers its widget broadcasts to the provider itself. */
	private void deliver(AppWidgetProvider provider, String action, int id) {
		provider.onReceive(app(), new Intent(action).putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, new int[] {id})
				.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id));
	}

	/**
	 * Runs the UpdateService that the last update started. It reads the feed on a thread of its own,
	 * not on the main thread, which it would block; this waits for that thread to end.
	 */
	private View runUpdateService(int id) throws InterruptedException {
		Robolectric.buildService(UpdateService.class, shadowOf(app()).getNextStartedService()).create().startCommand(0, 1);
		// Exactly one feed request is expected, for the widget city only.
		Launch.settle(() -> feedCallers.size() == 1 && !feedCallers.get(0).isAlive());
		return shadowOf(widgets).getViewFor(id);
	}

	private List<ScheduledAlarm> alarms() {
		return shadowOf((AlarmManager) app().getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms();
	}

	@Test
	public void rowWidgetShowsTheWidgetCityAndItsDetailButtonOpensIt() throws InterruptedException {
		// With no widget city saved by the test, the widget shows the first code that a first
		// start saves, JAXX0085 (東京).
		View widget = runUpdateService(add(MyWeatherWidget.class, R.layout.widget_msnweather));
		assertEquals("東京", text(widget, R.id.tvWeatherCity));
		assertEquals("水", text(widget, R.id.tvWeatherInfo1));
		assertEquals("7 / 11\n雨", text(widget, R.id.tvWeatherInfoTxt1));
		assertEquals("5 / 10\n曇り", text(widget, R.id.tvWeatherInfoTxt3));
		ImageView icon = (ImageView) widget.findViewById(R.id.imgMsn3);
		assertEquals(R.drawable.msn8, shadowOf(icon.getDrawable()).getCreatedFromResId());

		// The button's click intent must open the detail screen for the widget city.
		widget.findViewById(R.id.btnDetailInfo).performClick();
		Intent detail = nextStarted();
		assertEquals(CityWeatherController.class.getName(), detail.getComponent().getClassName());
		assertEquals("東京", detail.getStringExtra("com.example.cityname"));
		assertEquals("JAXX0085", detail.getStringExtra("com.example.cityid"));
	}

	@Test
	public void columnWidgetShowsTemperaturePrecipitationAndWind() throws InterruptedException {
		// The widget city is saved before the widget is added, so the first update already reads
		// JAXX0001.
		app().saveWidget("JAXX0001");
		View widget = runUpdateService(add(WidgetTwo.class, R.layout.widget_col));
		assertEquals("旭川", text(widget, R.id.tvWeatherCity));
		assertEquals("2", text(widget, R.id.tvWeatherTemp));
		assertEquals("降水率：80", text(widget, R.id.tvWeatherRailfall));
		// The wind text is split into a labelled direction line and a labelled speed line.
		assertEquals("風向: 北西 \n風速: 1 m/s", text(widget, R.id.tvWeatherWindInfo));
		ImageView icon = (ImageView) widget.findViewById(R.id.imgMsn1);
		assertEquals(R.drawable.msn14, shadowOf(icon.getDrawable()).getCreatedFromResId());
	}

	@Test
	public void rowWidgetAlarmRules() {
		alarmRules(new MyWeatherWidget(), R.layout.widget_msnweather, MyWeatherWidget.URI_SCHEME,
				moreController.PREFS_ROW_WIDGET_ID, moreController.PREFS_ROW_IS_CHANGED);
	}

	@Test
	public void columnWidgetAlarmRules() {
		alarmRules(new WidgetTwo(), R.layout.widget_col, WidgetTwo.URI_SCHEME,
				moreController.PREFS_COL_WIDGET_ID, moreController.PREFS_COL_IS_CHANGED);
	}

	private void alarmRules(AppWidgetProvider provider, int layout, String scheme, String idKey,
			String changedKey) {
		// Android delivers the alarm's and the settings' broadcasts, which carry the scheme, to this filter.
		IntentFilter alarmFilter = new IntentFilter(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
		alarmFilter.addDataScheme(scheme);
		app().registerReceiver(provider, alarmFilter);

		int id = add(provider.getClass(), layout);
		// Adding the widget records its id under the provider's own preference key.
		assertEquals(id, config.getInt(idKey, 0));
		assertEquals(1, alarms().size());
		// The default of 30 minutes, in milliseconds: 30 × 60 × 1000 = 1,800,000.
		assertEquals(30 * 60 * 1000, alarms().get(0).getIntervalMs());
		// A restart drops the alarm; the system's update for the recorded widget sets it again.
		((AlarmManager) app().getSystemService(Context.ALARM_SERVICE)).cancel(alarms().get(0).operation);
		// The update for the recorded id must schedule exactly one alarm again.
		deliver(provider, AppWidgetManager.ACTION_APPWIDGET_UPDATE, id);
		assertEquals(1, alarms().size());

		SettingsTest.chooseRate(Robolectric.buildActivity(moreController.class).setup().get(), "120");
		// Idling delivers the settings broadcast to the registered provider.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, alarms().size());
		// Still one alarm, now 120 × 60 × 1000 = 7,200,000 ms, which replaces the old one instead
		// of adding a second. The changed flag is removed once the provider has handled it.
		assertEquals(120 * 60 * 1000, alarms().get(0).getIntervalMs());
		assertFalse(config.contains(changedKey));

		ScheduledAlarm rescheduled = alarms().get(0);
		app().sendBroadcast(shadowOf(rescheduled.operation).getSavedIntent());
		shadowOf(Looper.getMainLooper()).idle();
		// Firing the alarm's own intent must leave the scheduled alarm as the same object, not
		// reschedule it.
		assertTrue(rescheduled == alarms().get(0));

		deliver(provider, AppWidgetManager.ACTION_APPWIDGET_DELETED, id);
		// Deleting the widget cancels its alarm and removes its stored id.
		assertTrue(alarms().isEmpty());
		assertFalse(config.contains(idKey));
	}
}
