/*
 * Lets the user drill through three levels of places and open the weather for the one they pick.
 * The top level is a fixed list of region names. Each deeper list comes from a string resource
 * named "city" plus an id built from the two-digit positions tapped so far. Loading runs on a
 * worker thread, which posts MSG_REFRESH_UI to a handler; the handler rebuilds the list and closes
 * the progress dialog on the UI thread. The Back key climbs one level by trimming that id.
 */
package com.talrotor.application.weather_jp;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

public class citylistController extends Activity {
	private ProgressDialog dialog;
	private final int MSG_REFRESH_UI = 1000;
	/**
	 * Starts at 0 for the region list, 1 after one tap and LEVEL_AREA after two.
	 */
	private int iCurLevel;
	private final int LEVEL_PROVINCE = 0;
	/**
	 * The deepest level, whose entries have the form "name|id".
	 */
	private final int LEVEL_AREA = 2;
	private ListView lvCitys;
	private int iCurLine;
	private String sParentID = "";
	/**
	 * Entries of the level on screen. They are replaced by loader threads and read by initUI and
	 * the click handler.
	 */
	String[] arrCity;
	String[] arrCityArea;
	/**
	 * Set by the Back key so that loadCityData reloads the trimmed parent id without appending
	 * another position.
	 */
	private boolean bBackKey = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Window features must be requested before setContentView.
		if (!isChild()) requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);

		setContentView(R.layout.citylist);
		// Embedded in the weather tabs, a window has no title of its own: the tabs stand in for it.
		if (!isChild()) {
			getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
					R.layout.titlebar);
			TextView tab_left = (TextView) findViewById(R.id.tab_left);
			tab_left.setOnClickListener(titleClickListener);

			ImageView tab_add = (ImageView) findViewById(R.id.tab_add);
			tab_add.setVisibility(View.INVISIBLE);
			ImageView tab_split = (ImageView) findViewById(R.id.tab_split);
			tab_split.setVisibility(View.INVISIBLE);
			ImageView tab_more = (ImageView) findViewById(R.id.tab_more);
			tab_more.setOnClickListener(titleClickListener);
		}

		displayLoadingDlg();
		Thread thread = new Thread() {
			public void run() {
				loadData();
			}
		};
		thread.start();
	}

	private void displayLoadingDlg() {
		dialog = new ProgressDialog(citylistController.this);
		dialog.setMessage(getString(R.string.loading));
		dialog.setIndeterminate(true);
		dialog.setCancelable(false);
		dialog.show();
	}

	/**
	 * Built while the activity is being constructed, so its messages are handled on the UI thread,
	 * where initUI can touch views.
	 */
	private Handler splashHandle = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			Log.v("message", msg.toString());
			if (msg.what == MSG_REFRESH_UI) {
				initUI();
				Log.v("city", arrCity[0]);
				if (dialog != null)
					dialog.cancel();
			}
		}

	};

	private void loadData() {
		// A tapped position in this array becomes the first two digits of the resource id.
		arrCity = "北海道,東北,北陸,関東甲信,東海,近畿,中国,四国,九州,沖縄".split(",");
		splashHandle.sendEmptyMessage(MSG_REFRESH_UI);
	}

	private void loadCityData() {

		if(bBackKey==false){
		switch (sParentID.length()) {
		case 0:
			// Example: tapping position 3 at the top gives "03", so the resource "city03" is
			// loaded.
			sParentID = String.format("%02d", iCurLine);
			break;
		case 2:
			// Example: then tapping position 1 gives "0301", so the resource "city0301" is loaded.
			sParentID = sParentID + String.format("%02d", iCurLine);
			break;
		}
		}
		bBackKey = false;
		String sCurID = "city" + sParentID;
		Log.v("loadCityData",sCurID);
		int iRes = getResources().getIdentifier(sCurID, "string", getApplicationContext().getPackageName());
		String sRet = getString(iRes);
		Log.v("return msg",sRet);
		// An empty resource string leaves the current list, and its level, in place.
		if (sRet.length() > 0) {
			arrCity = sRet.split(",");
		} else {
			iCurLevel--;
			// Removes the two digits just added, for example "0301" back to "03".
			sParentID = sParentID.substring(0, sParentID.length() - 2);
		}
		splashHandle.sendEmptyMessage(MSG_REFRESH_UI);
	}

	private void initUI() {

		lvCitys = (ListView) findViewById(R.id.lvCityList);
		int layout = R.layout.city_has_chirld_item;
		// The array is cloned so that stripping the ids for display leaves arrCity intact, because
		// the click handler still needs the "|id" part.
		String[] uiArr = arrCity.clone();
		if (iCurLevel == LEVEL_AREA) {
			layout = R.layout.city_simple_list_item;
			for (int i = 0; i < arrCity.length; i++) {
				// Deletes each "|" and everything after it up to a comma, so "A|123" shows as "A".
				uiArr[i] = arrCity[i].replaceAll("\\|[^,]*", "");
			}
		}

		ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(
				citylistController.this, layout, R.id.city_list_item, uiArr);

		lvCitys.setAdapter(arrayAdapter);
		lvCitys.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Log.v("item click", ":" + position + "-------" + iCurLevel);
				if (iCurLevel < LEVEL_AREA) {
					iCurLevel++;
					iCurLine = position;
					displayLoadingDlg();
					Thread thread = new Thread() {
						public void run() {
							loadCityData();
						}
					};
					thread.start();
				} else if (iCurLevel == LEVEL_AREA) {
					Log.v("area tag", "enter area");

					// The pipe is escaped because split takes a regular expression. Index 0 is the
					// name and index 1 is the id.
					String[] arrTemp = arrCity[position].split("\\|");
					Intent intent = new Intent(citylistController.this,
							CityWeatherController.class);
					intent.putExtra("com.example.cityname", arrTemp[0]);
					intent.putExtra("com.example.cityid", arrTemp[1]);
					intent.putExtra("com.example.hasadd", true);
					citylistController.this.startActivity(intent);
				}

			}
		});

	}

	/**
	 * tab_add does nothing here because this screen already is the city list. The flags reuse an
	 * existing instance of the target activity instead of stacking a new one.
	 */
	private View.OnClickListener titleClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			Intent intent = new Intent();
			switch (v.getId()) {
			case R.id.tab_add:
				return;
			case R.id.tab_more:
				intent.setClass(
						citylistController.this,
						moreController.class);
				break;
			case R.id.tab_left:
				intent.setClass(
						citylistController.this,
						weatherlistController.class);
				break;
			default:
				break;
			}
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
					| Intent.FLAG_ACTIVITY_SINGLE_TOP);
			citylistController.this.startActivity(intent);
		}
	};

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean bRet;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			iCurLevel--;
			// Back from the top level ends the activity.
			if (iCurLevel < 0) {
				finish();

			}
			Log.v("parentid", this.sParentID);
			// A four-digit id means the area level is showing, so the province list is reloaded
			// from the first two digits.
			if (sParentID.length() == 4) {
                bBackKey = true;
				sParentID = sParentID.substring(0, 2);
				Log.v("cur_level....parentid", ":" + iCurLevel + "---" + sParentID);
				displayLoadingDlg();
				Thread thread = new Thread() {
					public void run() {
						loadCityData();
					}
				};
				thread.start();

			} else {
				sParentID = "";
				// Called directly on the UI thread; the handler message it sends redraws the
				// region list.
				loadData();
			}
			bRet = true;
		} else {
			bRet = super.onKeyDown(keyCode, event);
		}
		return bRet;
	}

}
