/*
 * Drives the city picker screen through Robolectric and checks it level by level. open builds the
 * activity and waits for the list's adapter. tap clicks a row by position, and waitFor polls until
 * the first row is a given name before the next step reads the list. The tests walk from region to
 * prefecture to area to a city, step back up with the back key, check that every picker string
 * resource pairs an area with a feed code used nowhere else, and check where the title bar's
 * buttons lead.
 */
package com.talrotor.application.weather_jp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.content.res.Resources;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;

import java.util.HashSet;
import java.util.Set;

import org.junit.Test;
import org.robolectric.Robolectric;

import robohost.Launch;

public class CityPickerTest extends WithFeed {
	private citylistController screen;
	private ListView list;

	private void open() throws InterruptedException {
		screen = Robolectric.buildActivity(citylistController.class).setup().get();
		list = (ListView) screen.findViewById(R.id.lvCityList);
		Launch.settle(() -> list.getAdapter() != null);
	}

	private String first() {
		return (String) list.getAdapter().getItem(0);
	}

	private void waitFor(String firstItem) throws InterruptedException {
		Launch.settle(() -> firstItem.equals(first()));
	}

	private void tap(int position) {
		// The row view comes from the adapter with no view to reuse, and the position doubles as
		// the row id.
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
	}

	private void back() {
		screen.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
	}

	@Test
	public void regionPrefectureAreaOpensTheCityWithItsAddButton() throws InterruptedException {
		open();
		assertEquals(10, list.getAdapter().getCount());
		assertEquals("北海道", first());
		// Trace: the top level has ten regions, and its row 3 opens a list that starts with 茨城.
		// Row 5 of that list opens one that starts with 東京, so tapping its row 0 opens 東京 with
		// code JAXX0085 and the add button turned on.
		tap(3);
		waitFor("茨城");
		tap(5);
		waitFor("東京");
		assertEquals("八王子", list.getAdapter().getItem(1));
		tap(0);
		Intent detail = nextStarted();
		assertEquals(CityWeatherController.class.getName(), detail.getComponent().getClassName());
		assertEquals("東京", detail.getStringExtra("com.example.cityname"));
		assertEquals("JAXX0085", detail.getStringExtra("com.example.cityid"));
		assertTrue(detail.getBooleanExtra("com.example.hasadd", false));
	}

	@Test
	public void backStepsUpOneLevelAndLeavesAtTheTop() throws InterruptedException {
		open();
		tap(8);
		waitFor("福岡");
		tap(2);
		waitFor("長崎");
		back();
		waitFor("福岡");
		tap(6);
		waitFor("鹿児島");
		back();
		waitFor("福岡");
		// The first back press from a prefecture list returns to the region list without finishing
		// the screen; only a back pressed while the region list shows finishes it.
		back();
		waitFor("北海道");
		assertFalse(screen.isFinishing());
		back();
		assertTrue(screen.isFinishing());
	}

	@Test
	public void everyPrefectureHasAreasWithUniqueFeedCodes() {
		Resources res = app().getResources();
		Set<String> codes = new HashSet<String>();
		// The ten here matches the region count that the first test asserts.
		for (int region = 0; region < 10; region++) {
			// For region 3 and prefecture 5, the names are "city03" for the comma-separated
			// prefectures and "city0305" for that prefecture's areas.
			String[] prefectures = res.getString(id(res, String.format("city%02d", region))).split(",");
			for (int p = 0; p < prefectures.length; p++) {
				int areas = id(res, String.format("city%02d%02d", region, p));
				// getIdentifier gives 0 for a missing resource, and the prefecture name is the
				// failure message.
				assertNotEquals(prefectures[p], 0, areas);
				for (String area : res.getString(areas).split(",")) {
					// Each area must be "name|JAXX" plus four digits, and Set.add returns false on
					// a code already seen, so a duplicate fails with the area as the message.
					assertTrue(area, area.matches("[^|]+\\|JAXX\\d{4}") && codes.add(area.split("\\|")[1]));
				}
			}
		}
		// The three codes that a first start saves must be reachable from the picker.
		assertTrue(codes.contains("JAXX0085") && codes.contains("JAXX0006") && codes.contains("JAXX0068"));
	}

	private static int id(Resources res, String name) {
		return res.getIdentifier(name, "string", app().getPackageName());
	}

	@Test
	public void titleBarGoesToTheListAndTheSettings() throws InterruptedException {
		open();
		assertEquals(View.INVISIBLE, screen.findViewById(R.id.tab_add).getVisibility());
		screen.findViewById(R.id.tab_left).performClick();
		assertEquals(weatherlistController.class.getName(), nextStarted().getComponent().getClassName());
		screen.findViewById(R.id.tab_more).performClick();
		assertEquals(moreController.class.getName(), nextStarted().getComponent().getClassName());
	}
}
