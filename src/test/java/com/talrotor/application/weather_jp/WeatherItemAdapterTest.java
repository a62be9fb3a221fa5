/*
 * Checks one forecast row of WeatherItemAdapter. It shows the date text in the city field, low /
 * high (or the current temperature when low is empty), the sky text, a precipitation label and the
 * icon.
 */
package com.talrotor.application.weather_jp;

import static org.junit.Assert.assertEquals;
import static com.talrotor.application.weather_jp.WithFeed.text;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class WeatherItemAdapterTest {

	private static WeatherItem item(String low, String high) {
		WeatherItem item = new WeatherItem();
		// The date text goes into the city name field, and the row must show it unchanged.
		item.setCityName("2026-12-16(水)");
		item.setTemp1(low);
		item.setTemp2(high);
		item.setCurrentTemp("9℃");
		item.setInfo("晴れ");
		item.setImg1(R.drawable.msn1);
		item.setPrecip(20);
		return item;
	}

	@Test
	public void showsLowHighOrElseTheCurrentTemperature() {
		ArrayList<WeatherItem> items = new ArrayList<WeatherItem>();
		items.add(item("3℃", "11℃"));
		// An empty low value selects the fallback to the current temperature.
		items.add(item("", "11℃"));
		WeatherItemAdapter adapter = new WeatherItemAdapter(RuntimeEnvironment.getApplication(), R.layout.filerow, items);
		LinearLayout parent = new LinearLayout(RuntimeEnvironment.getApplication());

		View row = adapter.getView(0, null, parent);
		assertEquals("2026-12-16(水)", text(row, R.id.tvWeatherCity));
		assertEquals("3℃ / 11℃", text(row, R.id.tvWeatherInfo));
		assertEquals("晴れ", text(row, R.id.tvWeatherInfoTxt));
		// The precipitation number follows a label and a full-width colon.
		assertEquals("降水率：20", text(row, R.id.tvWeatherInfoPreip));
		ImageView icon = (ImageView) row.findViewById(R.id.imgViewDay);
		assertEquals(R.drawable.msn1, shadowOf(icon.getDrawable()).getCreatedFromResId());

		// The first row is passed back as the view to reuse, so the adapter must overwrite "3℃ /
		// 11℃" with "9℃".
		assertEquals("9℃", text(adapter.getView(1, row, parent), R.id.tvWeatherInfo));
	}
}
