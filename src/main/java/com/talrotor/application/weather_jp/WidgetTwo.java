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

/**
 * Widget provider whose own alarm tags its broadcasts with URI_SCHEME data, so onReceive can tell
 * an alarm update from a system one.
 */
public class WidgetTwo extends AppWidgetProvider {

	public static final String URI_SCHEME = "SecondWidget";

	@Override
	public void onReceive(Context context, Intent intent) {
		final String action = intent.getAction();
		if (AppWidgetManager.ACTION_APPWIDGET_UPDATE.equals(action)) {
			final int appWidgetIds[] = intent.getExtras().getIntArray(
					AppWidgetManager.EXTRA_APPWIDGET_IDS);
			int iColId;
			final int appWidgetIdsSize;

			SharedPreferences config = context.getSharedPreferences(
					moreController.PREFS_NAME, Context.MODE_PRIVATE);
			int i, iUpdatePeriod = config.getInt(
					moreController.PREFS_UPDATE_RATE_TIME,
					moreController.PREFS_UPDATE_DEFAULT);
			appWidgetIdsSize = appWidgetIds.length;

			for (i = 0; i < appWidgetIdsSize; i++) {
				if (appWidgetIds[i] == AppWidgetManager.INVALID_APPWIDGET_ID)
					continue;

				// A system update carries no such scheme. It records the widget id when it differs
				// from the stored one, and arms the alarm each time, since a reboot or force stop
				// drops it.
				if (!URI_SCHEME.equals(intent.getScheme())) { // Check if update
															  // intent is real
															  // or fake
					iColId = config.getInt(
							moreController.PREFS_COL_WIDGET_ID,
							AppWidgetManager.INVALID_APPWIDGET_ID);
					if (appWidgetIds[i] != iColId) {
						config.edit()
								.putInt(moreController.PREFS_COL_WIDGET_ID,
										appWidgetIds[i]).commit();
					}
					setAlarm(context, appWidgetIds[i], iUpdatePeriod);
				} else { // real update
					// An alarm update rebuilds the alarm only when the rate flag is set. The flag
					// is removed between cancel and set, so later alarms leave the alarm alone.
					if (config.getBoolean(moreController.PREFS_COL_IS_CHANGED,
							false)) { // rate changed
						setAlarm(context, appWidgetIds[i], -1); // remove
																// alarm
						config.edit().remove(moreController.PREFS_COL_IS_CHANGED).commit();
						setAlarm(context, appWidgetIds[i], iUpdatePeriod); // reset
																		  // alarm
					}
				}
			}
			super.onReceive(context, intent);
		} else if (AppWidgetManager.ACTION_APPWIDGET_DELETED.equals(action)) {
			// Deletion carries a single id, which is routed to onDeleted so its alarm and stored
			// id are cleared.
			final int appWidgetId = intent.getExtras().getInt(
					AppWidgetManager.EXTRA_APPWIDGET_ID,
					AppWidgetManager.INVALID_APPWIDGET_ID);
			if (appWidgetId != AppWidgetManager.INVALID_APPWIDGET_ID) {
				this.onDeleted(context, new int[] { appWidgetId });
			}
		} else {
			super.onReceive(context, intent);
		}
	}

	@Override
	public void onDeleted(Context context, int[] appWidgetIds) {
		int appWidgetId, listSize = appWidgetIds.length;

		SharedPreferences config = context.getSharedPreferences(
				moreController.PREFS_NAME, Context.MODE_PRIVATE);

		for (int i = 0; i < listSize; i++) {
			appWidgetId = appWidgetIds[i];
			setAlarm(context, appWidgetId, -1); // Cancel the alarm
			// Stored id and change flag are dropped only when the deleted widget is the one
			// recorded.
			if (appWidgetId == config.getInt(
					moreController.PREFS_COL_WIDGET_ID,
					AppWidgetManager.INVALID_APPWIDGET_ID)) {
				config.edit().remove(moreController.PREFS_COL_WIDGET_ID)
						.remove(moreController.PREFS_COL_IS_CHANGED).commit();
			}
		}
		super.onDeleted(context, appWidgetIds);
	}

	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager,
			int[] appWidgetIds) {
		// Only starts UpdateService for the column widget. The alarm is armed in onReceive.
		Intent intent = new Intent(context, UpdateService.class);
		intent.putExtra("WeatherWidget", UpdateService.WIDGET_COL);
		context.startService(intent);
	}

	/**
	 * A negative updatePeriod cancels. Zero or more repeats from now every updatePeriod minutes,
	 * e.g. 30 gives 1,800,000 ms. The per-id data uri keeps each widget's PendingIntent distinct,
	 * so cancel matches the one that was set.
	 */
	private void setAlarm(Context context, int appWidgetId, int updatePeriod) {
		PendingIntent pendingIntent;
		AlarmManager alarmManager;

		Intent alarmIntent = new Intent(); // Prep the intent to contain fake
										   // action & fake uri
		alarmIntent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
		alarmIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS,
				new int[] { appWidgetId });
		alarmIntent.setData(Uri.withAppendedPath(
				Uri.parse(URI_SCHEME + "://widget/id"), "" + appWidgetId)); // Set
																			// the
																			// fake
																			// uri
																			// for
																			// real
																			// intent
																			// check

		pendingIntent = PendingIntent.getBroadcast(context, 0, alarmIntent,
				PendingIntent.FLAG_UPDATE_CURRENT);
		alarmManager = (AlarmManager) context
				.getSystemService(Context.ALARM_SERVICE);

		if (updatePeriod >= 0) { // 매 30분 마 다 업데이트 하게 되면 총 48회 하루에 업데이트 되게 됩니다.
			// updatePeriod * 60 * 1000 은 분을 길이를 계산하는 방법입니다.
			alarmManager.setRepeating(AlarmManager.ELAPSED_REALTIME,
					SystemClock.elapsedRealtime(), updatePeriod * 60 * 1000,
					pendingIntent);
		} else {
			alarmManager.cancel(pendingIntent);
		}
	}
}
