/*
 * Keeps the home-screen weather widget updated: each update broadcast starts UpdateService, and a
 * repeating AlarmManager alarm per widget rebroadcasts ACTION_APPWIDGET_UPDATE. onReceive tells
 * system broadcasts from alarm broadcasts by the intent's data scheme, which only setAlarm adds.
 * The stored widget id, the changed flag and the update rate live in the moreController shared
 * preferences, and deleting a widget cancels its alarm and clears its stored entries.
 */
package com.talrotor.application.weather_jp;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.SystemClock;
import android.util.Log;

public class MyWeatherWidget extends AppWidgetProvider {
	/**
	 * Used both as the data scheme of alarm intents and as the extra key for UpdateService.
	 */
	public static final String URI_SCHEME = "WeatherWidget";

	/**
	 * Reached through super.onReceive for every update broadcast, including those fired by the
	 * alarm.
	 */
	public void onUpdate(final Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
		Log.v("onUpdate", "I am back");

		Intent i = new Intent(context, UpdateService.class);
		i.putExtra(URI_SCHEME, UpdateService.WIDGET_ROW);
		context.startService(i);
	}

	public void onDeleted(Context context, int[] appWidgetIds) {
		SharedPreferences config = context.getSharedPreferences(moreController.PREFS_NAME, Context.MODE_PRIVATE);
		for (int appWidgetId : appWidgetIds) {
			// A negative rate makes setAlarm cancel the alarm instead of setting it.
			setAlarm(context, appWidgetId, -1);
			// A missing stored id reads as INVALID_APPWIDGET_ID.
			if (appWidgetId == config.getInt(moreController.PREFS_ROW_WIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID)) {
				// Only the recorded widget clears the stored id and changed flag; deleting another
				// widget leaves them.
				config.edit().remove(moreController.PREFS_ROW_WIDGET_ID).remove(moreController.PREFS_ROW_IS_CHANGED).commit();
			}
		}

		super.onDeleted(context, appWidgetIds);
	}

	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		Log.v("img", action + "---scheme:" + intent.getScheme());
		if (AppWidgetManager.ACTION_APPWIDGET_UPDATE.equals(action)) {
			int[] appWidgetIds = intent.getExtras().getIntArray(AppWidgetManager.EXTRA_APPWIDGET_IDS);
			SharedPreferences config = context.getSharedPreferences(moreController.PREFS_NAME, Context.MODE_PRIVATE);
			// Update period in minutes, PREFS_UPDATE_DEFAULT when unset.
			int updateRateTime = config.getInt(moreController.PREFS_UPDATE_RATE_TIME, moreController.PREFS_UPDATE_DEFAULT);
			for (int appWidgetId : appWidgetIds) {
				if (appWidgetId == AppWidgetManager.INVALID_APPWIDGET_ID) {
					continue;
				}
				// System updates carry no scheme. They record a changed widget id and set the alarm
				// each time, since a reboot or force stop drops it. Alarm-fired updates carry
				// URI_SCHEME and restart the alarm only when RowIsChanged is set.
				if (!URI_SCHEME.equals(intent.getScheme())) {
					if (appWidgetId != config.getInt(moreController.PREFS_ROW_WIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID)) {
						config.edit().putInt(moreController.PREFS_ROW_WIDGET_ID, appWidgetId).commit();
					}
					setAlarm(context, appWidgetId, updateRateTime);
				} else {
					if (config.getBoolean(moreController.PREFS_ROW_IS_CHANGED, false)) {
						setAlarm(context, appWidgetId, -1);
						config.edit().remove(moreController.PREFS_ROW_IS_CHANGED).commit();
						setAlarm(context, appWidgetId, updateRateTime);
					}
				}
			}

			super.onReceive(context, intent);
		} else if (AppWidgetManager.ACTION_APPWIDGET_DELETED.equals(action)) {
			// getInt returns 0 when the extra is absent, which equals INVALID_APPWIDGET_ID, so
			// such a broadcast is ignored.
			final int appWidgetId = intent.getExtras().getInt(AppWidgetManager.EXTRA_APPWIDGET_ID);
			if (appWidgetId != AppWidgetManager.INVALID_APPWIDGET_ID) {
				this.onDeleted(context, new int[] { appWidgetId });
			}
		} else {
			super.onReceive(context, intent);
		}
	}

	private void setAlarm(Context context, int appWidgetId, int updateRateTime) {

		Intent updateWidget = new Intent();
		updateWidget.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
		updateWidget.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, new int[] { appWidgetId });
		updateWidget.setData(Uri.withAppendedPath(Uri.parse(URI_SCHEME + "://widget/id"), "" + appWidgetId));
		PendingIntent newPending = PendingIntent.getBroadcast(context, 0, updateWidget, PendingIntent.FLAG_UPDATE_CURRENT);
		AlarmManager alarm = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		if (updateRateTime >= 0) {
			// ELAPSED_REALTIME does not wake the device; the first run is now and the period is
			// minutes times 60000 ms, e.g. 30 gives 1,800,000 ms.
			alarm.setRepeating(AlarmManager.ELAPSED_REALTIME, SystemClock.elapsedRealtime(), updateRateTime * 60 * 1000, newPending);
		} else {
			alarm.cancel(newPending);
		}
	}
}
