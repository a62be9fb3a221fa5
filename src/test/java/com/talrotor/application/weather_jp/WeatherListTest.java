/*
 * Drives the saved-cities list screen against the local feed. open builds the activity and waits
 * for the first adapter. reload clicks a menu item and waits until the adapter object is replaced.
 * deleteChecked confirms the delete dialog and runs the main looper's pending work. check ticks a
 * box on a freshly built row view, so the tests rely on the adapter, not the view, keeping which
 * rows are checked. The three saved cities show in order as 東京, 札幌 and 大阪, with codes JAXX0085,
 * JAXX0006 and JAXX0068.
 */
package com.talrotor.application.weather_jp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.google.ads.AdView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import robohost.Launch;

public class WeatherListTest extends WithFeed {
	private weatherlistController screen;
	private ListView list;

	private void open() throws InterruptedException {
		screen = Robolectric.buildActivity(weatherlistController.class).setup().get();
		list = (ListView) screen.findViewById(R.id.lvWeatherList);
		Launch.settle(() -> list.getAdapter() != null);
	}

	private void reload(int id) throws InterruptedException {
		Object before = list.getAdapter();
		screen.findViewById(id).performClick();
		// Compares by identity, because a finished load installs a new adapter even when the row
		// count is the same.
		Launch.settle(() -> list.getAdapter() != before);
	}

	private View row(int position) {
		return list.getAdapter().getView(position, null, list);
	}

	private void check(int position) {
		((CheckBox) row(position).findViewById(R.id.checkBoxItem)).performClick();
	}

	/** The delete item, then Yes in its confirm dialog. */
	private void deleteChecked() {
		screen.findViewById(R.id.menu_delete).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Idling runs the tasks that the dialog's button posted, so the stored list has changed
		// before the test reads it.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void showsARowPerSavedCityFromTheFeed() throws InterruptedException {
		open();
		assertEquals(3, list.getAdapter().getCount());
		View tokyo = row(0);
		assertEquals("東京", text(tokyo, R.id.tvWeatherCity));
		assertEquals("水", text(tokyo, R.id.tvWeatherInfo1));
		// Each day cell shows low / high and, on a second line, the sky text.
		assertEquals("7 / 11\n雨", text(tokyo, R.id.tvWeatherInfoTxt1));
		assertEquals("木", text(tokyo, R.id.tvWeatherInfo2));
		assertEquals("7 / 13\n晴れ時々曇り", text(tokyo, R.id.tvWeatherInfoTxt2));
		assertEquals("5 / 10\n曇り", text(tokyo, R.id.tvWeatherInfoTxt3));
		ImageView icon = (ImageView) tokyo.findViewById(R.id.imgMsn2);
		assertEquals(R.drawable.msn2, shadowOf(icon.getDrawable()).getCreatedFromResId());
		assertEquals("札幌", text(row(1), R.id.tvWeatherCity));
		assertEquals("大阪", text(row(2), R.id.tvWeatherCity));
		assertTrue(((LinearLayout) screen.findViewById(R.id.layoutAD)).getChildAt(0) instanceof AdView);
		assertNull(ShadowToast.getLatestToast());
	}

	@Test
	public void aFailingFeedEndsInTheNoDataToastAndDeleteKeepsTheCitiesNotLoaded() throws InterruptedException {
		// Trace: the first code loads, the request for the second fails, and the list ends with
		// one row (東京). Deleting that row leaves the failed code and the code that was never
		// loaded, in their order.
		app().saveList("JAXX0085,JAXX9999,JAXX0068");
		open();
		assertEquals("データがありません", ShadowToast.getTextOfLatestToast());
		assertEquals(1, list.getAdapter().getCount());
		check(0);
		deleteChecked();
		assertEquals("JAXX9999,JAXX0068", app().getIDList());
	}

	@Test
	public void emptyEntriesAreSkippedAndAnEmptyListShowsNoRows() throws InterruptedException {
		// The empty entry between the commas is skipped, which leaves two rows.
		app().saveList("JAXX0001,,JAXX0085");
		open();
		assertEquals(2, list.getAdapter().getCount());
		// An empty saved list gives zero rows and no toast, so it does not count as a failure.
		app().saveList("");
		reload(R.id.menu_refresh);
		assertEquals(0, list.getAdapter().getCount());
		assertNull(ShadowToast.getLatestToast());
	}

	@Test
	public void refreshLoadsTheFeedsAgain() throws InterruptedException {
		open();
		app().saveList("JAXX0001");
		reload(R.id.menu_refresh);
		assertEquals(1, list.getAdapter().getCount());
		assertEquals("旭川", text(row(0), R.id.tvWeatherCity));
	}

	@Test
	public void rowsStayShownAndUsableWhileARefreshLoads() throws InterruptedException {
		open();
		Object before = list.getAdapter();
		check(1);
		// open made three feed requests, one for each saved city, so a fourth caller means the
		// refresh's first request has started and is held.
		holdFeed();
		screen.findViewById(R.id.menu_refresh).performClick();
		// The shown rows stay, and stay the ones that delete acts on, until the new ones arrive.
		Launch.settle(() -> feedCallers.size() == 4);
		assertEquals(3, list.getAdapter().getCount());
		deleteChecked();
		// The delete acts on the old rows: row 1, 札幌 (JAXX0006), leaves the stored list while the
		// refresh is blocked.
		assertEquals("JAXX0085,JAXX0068", app().getIDList());
		releaseFeed();
		// The refresh, begun before the delete, ends by showing all that it loaded.
		Launch.settle(() -> list.getAdapter() != before && list.getAdapter().getCount() == 3);
	}

	@Test
	public void deleteRemovesTheCheckedCitiesAndKeepsTheRestInOrder() throws InterruptedException {
		open();
		check(1);
		deleteChecked();
		// The list reloads after the delete, so the test waits for the two remaining rows.
		Launch.settle(() -> list.getAdapter().getCount() == 2);
		assertEquals("東京", text(row(0), R.id.tvWeatherCity));
		assertEquals("大阪", text(row(1), R.id.tvWeatherCity));
		assertEquals("JAXX0085,JAXX0068", app().getIDList());

		check(0);
		check(1);
		deleteChecked();
		Launch.settle(() -> list.getAdapter().getCount() == 0);
		// Deleting every city stores an empty string.
		assertEquals("", app().getIDList());
	}

	@Test
	public void widgetItemTakesTheFirstCheckedCity() throws InterruptedException {
		open();
		check(1);
		check(2);
		screen.findViewById(R.id.menu_widget).performClick();
		// With rows 1 and 2 both checked, the first checked one (札幌, JAXX0006) becomes the widget
		// city, and the toast names it.
		assertEquals("JAXX0006", app().getWidgetID());
		assertEquals("札幌をウィジェットに設定しました", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void tappingARowOpensThatCity() throws InterruptedException {
		open();
		list.performItemClick(row(2), 2, 2);
		Intent detail = nextStarted();
		assertEquals(CityWeatherController.class.getName(), detail.getComponent().getClassName());
		assertEquals("大阪", detail.getStringExtra("com.example.cityname"));
		assertEquals("JAXX0068", detail.getStringExtra("com.example.cityid"));
	}

	@Test
	public void titleBarGoesToThePickerAndTheSettings() throws InterruptedException {
		open();
		screen.findViewById(R.id.tab_add).performClick();
		assertEquals(citylistController.class.getName(), nextStarted().getComponent().getClassName());
		screen.findViewById(R.id.tab_more).performClick();
		assertEquals(moreController.class.getName(), nextStarted().getComponent().getClassName());
		screen.findViewById(R.id.tab_left).performClick();
		// On the list screen, tab_left starts nothing.
		assertNull(nextStarted());
	}
}
