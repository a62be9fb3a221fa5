/*
 * Opens the city weather screen with the three extras that the picker and the list pass (a name, a
 * feed code and whether to show the add button). It checks what the screen shows from the local
 * feed, how it reports a failed load, and what its add and widget buttons store in the application
 * object. start only builds the activity. open also waits until the first date field has text,
 * which the tests take as the sign that the feed was read and shown.
 */
package com.talrotor.application.weather_jp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.ads.AdView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import robohost.Launch;

public class CityWeatherTest extends WithFeed {
	private CityWeatherController screen;

	private void open(String name, String id, boolean hasAdd) throws InterruptedException {
		start(name, id, hasAdd);
		Launch.settle(() -> text(R.id.city_item_time0).length() > 0);
	}

	private void start(String name, String id, boolean hasAdd) {
		Intent intent = new Intent(app(), CityWeatherController.class)
				.putExtra("com.example.cityname", name).putExtra("com.example.cityid", id)
				.putExtra("com.example.hasadd", hasAdd);
		screen = Robolectric.buildActivity(CityWeatherController.class, intent).setup().get();
	}

	private String text(int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	@Test
	public void showsCurrentTemperatureAndFiveForecasts() throws InterruptedException {
		// Row 0 joins today's temperature, sky and precipitation, and rows 1 to 4 each show low /
		// high, sky and precipitation on three lines.
		open("旭川", "JAXX0001", false);
		assertEquals("旭川", text(R.id.tab_left));
		assertEquals("2026-12-16(水)", text(R.id.city_item_time0));
		assertEquals("2℃", text(R.id.city_item_temp0));
		TextView temp = (TextView) screen.findViewById(R.id.city_item_temp0);
		// getCompoundDrawables returns left, top, right, bottom, so index 0 is the temperature's
		// left icon and index 3 at the later check is the date's bottom icon.
		assertEquals(R.drawable.msn14_b, shadowOf(temp.getCompoundDrawables()[0]).getCreatedFromResId());
		assertEquals("天气: 雨 \t\t降水率: 80", text(R.id.city_item_temp_and_weather0));
		assertEquals("2026-12-17(木)", text(R.id.city_item_time1));
		assertEquals("气温: -1℃ / 7℃\n天气: 雨\n降水率: 90", text(R.id.city_item_temp_and_weather1));
		assertEquals("气温: 4℃ / 12℃\n天气: 雨\n降水率: 90", text(R.id.city_item_temp_and_weather2));
		assertEquals("气温: 4℃ / 12℃\n天气: 曇り時々雨\n降水率: 50", text(R.id.city_item_temp_and_weather3));
		assertEquals("2026-12-20(日)", text(R.id.city_item_time4));
		TextView last = (TextView) screen.findViewById(R.id.city_item_time4);
		assertEquals(R.drawable.msn1, shadowOf(last.getCompoundDrawables()[3]).getCreatedFromResId());
		// With hasAdd false, the add button is hidden rather than removed.
		assertEquals(View.INVISIBLE, screen.findViewById(R.id.tab_add).getVisibility());
		assertTrue(((LinearLayout) screen.findViewById(R.id.layoutAD)).getChildAt(0) instanceof AdView);
	}

	@Test
	public void aFailingFeedClosesTheLoadingDialogWithTheNoDataToast() throws InterruptedException {
		// The test relies on the feed request failing for this code, so the screen never gets
		// data.
		start("不明", "JAXX9999", true);
		Launch.settle(() -> ShadowToast.getLatestToast() != null);
		assertEquals("データがありません", ShadowToast.getTextOfLatestToast());
		// The loading dialog is still the latest dialog but must be dismissed.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void addButtonAddsTheCityOnce() throws InterruptedException {
		open("旭川", "JAXX0001", true);
		assertEquals(View.VISIBLE, screen.findViewById(R.id.tab_add).getVisibility());
		screen.findViewById(R.id.tab_add).performClick();
		// Adding appends the code, with a comma, after the three that a first start saved.
		assertEquals("JAXX0085,JAXX0006,JAXX0068,JAXX0001", app().getIDList());
		assertEquals("リストに追加しました", ShadowToast.getTextOfLatestToast());
		screen.findViewById(R.id.tab_add).performClick();
		assertEquals("JAXX0085,JAXX0006,JAXX0068,JAXX0001", app().getIDList());
		// The second click neither changes the list nor shows a second toast.
		assertEquals(1, ShadowToast.shownToastCount());
	}

	@Test
	public void aCityWhoseCodeIsPartOfAStoredOneIsStillAdded() throws InterruptedException {
		// The stored code contains "JAXX0001" as a substring, so the add must compare whole codes
		// to append it.
		app().saveList("JAXX00012");
		open("旭川", "JAXX0001", true);
		screen.findViewById(R.id.tab_add).performClick();
		assertEquals("JAXX00012,JAXX0001", app().getIDList());
	}

	@Test
	public void widgetButtonMakesTheShownCityTheWidgetCity() throws InterruptedException {
		open("旭川", "JAXX0001", true);
		screen.findViewById(R.id.tab_more).performClick();
		assertEquals("JAXX0001", app().getWidgetID());
		assertEquals("ウィジェットに設定しました", ShadowToast.getTextOfLatestToast());
	}
}
