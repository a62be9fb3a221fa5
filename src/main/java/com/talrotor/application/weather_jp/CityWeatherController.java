/*
 * Shows a five-entry weather forecast for one city and lets the user add that city to a saved list
 * or to the widget. onCreate reads the city id and name from the intent, shows a loading dialog
 * and starts a worker thread running loadData. loadData downloads the XML feed, parses it with
 * MsnRssWeatherParser and turns each pipe-joined forecast string into a WeatherItem in arrItems.
 * It then posts a message to splashHandle, which runs initUI on the main thread and closes the
 * dialog. arrItems is written by the worker and read by initUI only after MSG_REFRESH_UI arrives.
 */
package com.talrotor.application.weather_jp;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.ads.AdRequest;
import com.google.ads.AdSize;
import com.google.ads.AdView;

import java.io.StringReader;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

public class CityWeatherController extends Activity {

	/**
	 * Rebuilt by loadData on the worker thread; initUI reads indices 0 to 4, which exist only once
	 * all five entries parsed.
	 */
	private ArrayList<WeatherItem> arrItems;
	/**
	 * Set by displayLoadingDlg and cleared by splashHandle once the load ends.
	 */
	private ProgressDialog dialog;
	private final int MSG_REFRESH_UI = 1000;
	private final int MSG_NO_DATA = 1003;
	/**
	 * City id inserted into the request URL and into the saved list; it keeps this default when
	 * the intent has no extras.
	 */
	private String sID = "121601";
	private String sName = "City Name";

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Window features must be requested before setContentView, and the custom title layout is
		// set after it.
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.cityweather);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.titlebar);

		// create AD
		AdView adView = new AdView(this, AdSize.BANNER, "YOUR_AD_UNIT_ID");
		LinearLayout layout = (LinearLayout) findViewById(R.id.layoutAD);
		layout.addView(adView);
		AdRequest adRequest = new AdRequest();
		adView.loadAd(adRequest);

		// Bundle.getString returns null for a missing key, so an extras bundle without these keys
		// replaces the defaults with null.
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			sName = extras.getString("com.example.cityname");
			sID = extras.getString("com.example.cityid");
			// getBoolean defaults to false, so the add and split icons stay visible only when the
			// caller passes hasadd as true.
			if (!extras.getBoolean("com.example.hasadd")) {
				ImageView citySplit = (ImageView) findViewById(R.id.tab_split);
				citySplit.setVisibility(View.INVISIBLE);
				ImageView cityAdd = (ImageView) findViewById(R.id.tab_add);
				cityAdd.setVisibility(View.INVISIBLE);
			}

			Log.v("id:name", sName + "----" + sID);
		}

		// The dialog is shown before the thread starts, so either message from loadData finds it
		// to close.
		displayLoadingDlg();

		// The network download and parse run off the main thread; results come back only through
		// splashHandle.
		Thread thread = new Thread() {
			public void run() {
				loadData();
			}
		};

		thread.start();
	}

	private void displayLoadingDlg() {
		dialog = new ProgressDialog(this);
		dialog.setMessage("Please wait while loading...");
		dialog.setIndeterminate(true);
		dialog.setCancelable(true);
		dialog.show();
	}

	/**
	 * load data from web site with thread
	 * 
	 */
	private void loadData() {
		arrItems = new ArrayList<WeatherItem>();
		// String.format puts sID into the req_url string resource.
		String sUrl = String.format(getString(R.string.req_url), sID);
		Log.v("CityWeatherController", sUrl);

		try {
			URL url = new URL(sUrl);
			SAXParserFactory spf = SAXParserFactory.newInstance();
			SAXParser sp = spf.newSAXParser();
			XMLReader xr = sp.getXMLReader();
			// never resolve external entities from the downloaded document
			xr.setEntityResolver(new EntityResolver() {
				public InputSource resolveEntity(String publicId, String systemId) {
					return new InputSource(new StringReader(""));
				}
			});
			MsnRssWeatherParser rssParser = new MsnRssWeatherParser();
			xr.setContentHandler(rssParser);

			InputSource is = new InputSource(url.openStream());
			// Tells the parser to decode the downloaded bytes as UTF-8.
			is.setEncoding("UTF-8");

			// The finally closes the network stream whether parsing succeeds or throws; a parse
			// error still reaches the outer catch.
			try {
				xr.parse(is);
			} finally {
				is.getByteStream().close();
			}

			// getData holds the item from the last weather element; with none it is null and the
			// next line throws, which becomes MSG_NO_DATA.
			MsnWeatherItem item = rssParser.getData();
			Log.v("return info", rssParser.getData().getCityName());
			String[] arrinfo = new String[5];
			arrinfo[0] = item.getInfo1();
			arrinfo[1] = item.getInfo2();
			arrinfo[2] = item.getInfo3();
			arrinfo[3] = item.getInfo4();
			arrinfo[4] = item.getInfo5();
			for (int i = 0; i < arrinfo.length; i++) {
				// Each entry is low|high|skycode|skytext|shortday|precip|date, as built by the
				// parser. split drops trailing empty fields, so an empty date leaves fewer than
				// seven parts and a later index throws into the catch.
				String[] infoTemp = arrinfo[i].split("\\|");
				Log.v("string low", infoTemp[0]);
				WeatherItem itemW = new WeatherItem();
				itemW.setTemp1(infoTemp[0]+"℃");
				itemW.setTemp2(infoTemp[1]+"℃");
				itemW.setCurrentTemp(item.getCurrentTemp()+"℃");
				// For a skycode of "5" this gives drawable "msn5", or "msn5_b" for the first
				// entry, which initUI shows as the large icon.
				String img1 = "msn" + infoTemp[2];
				if (i == 0)
					img1 = img1 + "_b";
				// getIdentifier returns 0 when no drawable has that name, and 0 later means no
				// icon is drawn.
				int image1 = getResources().getIdentifier(img1, "drawable", this.getPackageName());

				itemW.setImg1(image1);
				itemW.setInfo(infoTemp[3]);
				// Label reads as "date(shortday)".
				itemW.setCityName(String.format("%s(%s)", infoTemp[6], infoTemp[4]));
				// A non-numeric precip throws NumberFormatException here, which the catch turns
				// into MSG_NO_DATA.
				itemW.setPrecip(Integer.valueOf(infoTemp[5]));
				arrItems.add(itemW);
			}

			splashHandle.sendEmptyMessage(MSG_REFRESH_UI);

		} catch (Exception e) {
			// On any failure the views stay unfilled; the main thread closes the loading dialog
			// and tells the user.
			Log.v("erroe...", e.toString());
			splashHandle.sendEmptyMessage(MSG_NO_DATA);
		}
	}

	/**
	 * A Handler built without a Looper binds to the thread that creates the activity, so
	 * handleMessage runs on the main thread and may touch views.
	 */
	private Handler splashHandle = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			Log.v("message", msg.toString());
			if (msg.what == MSG_REFRESH_UI) {
				initUI();
			} else if (msg.what == MSG_NO_DATA) {
				Toast.makeText(CityWeatherController.this, getString(R.string.no_data), Toast.LENGTH_LONG).show();
			}
			// Both messages end the load, so the loading dialog goes.
			if (dialog != null) {
				// Nulling the field keeps a later message from cancelling the same dialog again.
				dialog.cancel();
				dialog = null;
			}
		}
	};

	/**
	 * Entry 0 fills the large current-conditions block with its icon on the left; entries 1 to 4
	 * each show their label with the icon below and one sTextT text.
	 */
	private void initUI() {
		Log.v("initUI", ":" + arrItems.size());
		String sTextT = "";
		WeatherItem item0 = arrItems.get(0);
		TextView cityItemTime0 = (TextView) findViewById(R.id.city_item_time0);
		cityItemTime0.setText(item0.getCityName());

		TextView cityItemTemp0 = (TextView) findViewById(R.id.city_item_temp0);
		cityItemTemp0.setCompoundDrawablesWithIntrinsicBounds(item0.getImg1(), 0, 0, 0);
		cityItemTemp0.setText(item0.getCurrentTemp());

		TextView cityItemTempAndWeather0 = (TextView) findViewById(R.id.city_item_temp_and_weather0);
		cityItemTempAndWeather0.setText(String.format("天气: %s \t\t降水率: %s", item0.getInfo(), item0.getPrecip()));

		sTextT = "气温: %s / %s\n天气: %s\n降水率: %s";
		WeatherItem item1 = arrItems.get(1);
		TextView cityItemTime1 = (TextView) findViewById(R.id.city_item_time1);
		cityItemTime1.setText(item1.getCityName());
		cityItemTime1.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, item1.getImg1());

		TextView cityItemTempAndWeather1 = (TextView) findViewById(R.id.city_item_temp_and_weather1);
		cityItemTempAndWeather1.setText(String.format(sTextT, item1.getTemp1(), item1.getTemp2(), item1.getInfo(), item1.getPrecip()));

		WeatherItem item2 = arrItems.get(2);
		TextView cityItemTime2 = (TextView) findViewById(R.id.city_item_time2);
		cityItemTime2.setText(item2.getCityName());
		cityItemTime2.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, item2.getImg1());

		TextView cityItemTempAndWeather2 = (TextView) findViewById(R.id.city_item_temp_and_weather2);
		cityItemTempAndWeather2.setText(String.format(sTextT, item2.getTemp1(), item2.getTemp2(), item2.getInfo(), item2.getPrecip()));

		WeatherItem item3 = arrItems.get(3);
		TextView cityItemTime3 = (TextView) findViewById(R.id.city_item_time3);
		cityItemTime3.setText(item3.getCityName());
		cityItemTime3.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, item3.getImg1());

		TextView cityItemTempAndWeather3 = (TextView) findViewById(R.id.city_item_temp_and_weather3);
		cityItemTempAndWeather3.setText(String.format(sTextT, item3.getTemp1(), item3.getTemp2(), item3.getInfo(), item3.getPrecip()));

		WeatherItem item4 = arrItems.get(4);
		TextView cityItemTime4 = (TextView) findViewById(R.id.city_item_time4);
		cityItemTime4.setText(item4.getCityName());
		cityItemTime4.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, item4.getImg1());

		TextView cityItemTempAndWeather4 = (TextView) findViewById(R.id.city_item_temp_and_weather4);
		cityItemTempAndWeather4.setText(String.format(sTextT, item4.getTemp1(), item4.getTemp2(), item4.getInfo(), item4.getPrecip()));

		// The add and widget buttons get their listener only here, so clicks before the data loads
		// do nothing.
		ImageView btnAddList = (ImageView) findViewById(R.id.tab_add);
		btnAddList.setOnClickListener(mClickListener);
		btnAddList.setImageResource(R.drawable.btn_add_to_list);

		ImageView btnWidget = (ImageView) findViewById(R.id.tab_more);
		btnWidget.setOnClickListener(mClickListener);
		btnWidget.setImageResource(R.drawable.btn_set_widget);

		TextView tv = (TextView)findViewById(R.id.tab_left);
		tv.setText(sName);
	}

	private View.OnClickListener mClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			weatherApp iapp=(weatherApp)getApplicationContext();
			if (v.getId() == R.id.tab_add) {
				Log.v("button click", "add to list");

				String sIDList = iapp.getIDList();
				// Membership compares whole entries of the comma-joined list.
				if (!Arrays.asList(sIDList.split(",")).contains(sID)) {
					iapp.saveList(sIDList+","+sID);
					
					Toast.makeText(CityWeatherController.this, getString(R.string.add_to_list), Toast.LENGTH_LONG).show();
				}
			} else if (v.getId() == R.id.tab_more) {
				Log.v("button click", "add to widget");
				
				iapp.saveWidget(sID);
				iapp.setWidgetID(sID);
				
				Toast.makeText(CityWeatherController.this, getString(R.string.set_widget), Toast.LENGTH_LONG).show();
			}
		}
	};

}
