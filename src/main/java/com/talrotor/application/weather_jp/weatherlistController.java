/*
 * Shows a list of weather entries, one per saved city ID, fetched and parsed on a worker thread
 * and handed to the main thread through a Handler. onCreate builds the layout, ad banner, optional
 * title bar and menu clicks, shows a progress dialog, then starts a thread running loadData.
 * loadData reads the comma-separated ID list from the application object, SAX-parses one feed per
 * ID and posts the finished list. The handler swaps that list into arrWeatherList, rebuilds the
 * adapter and closes the dialog. Menu actions reload, delete checked rows after confirmation while
 * rewriting the saved ID list, or save the first checked city for the widget.
 */
package com.talrotor.application.weather_jp;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.ads.AdRequest;
import com.google.ads.AdSize;
import com.google.ads.AdView;

import java.net.URL;
import java.util.ArrayList;
import java.util.Iterator;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

public class weatherlistController extends Activity {
	/**
	 * Message codes that splashHandle dispatches on; the loader thread and the delete dialog send
	 * them.
	 */
	private final int      MSG_REFRESH_UI       = 1000;
	private final int      MSG_TIP_USER         = 1001;
	private final int      MSG_REQUEST_DEL_ITEM = 1002;
	private final int      MSG_NO_DATA          = 1003;
	
	/**
	 * Replaced on every displayLoadingDlg call, so the handler cancels whichever dialog was shown
	 * last.
	 */
	private ProgressDialog dialog;

	/**
	 * Backs the adapter and the click handlers; the handler replaces it with each load's list, and
	 * delete edits it in place.
	 */
	private ArrayList<MsnWeatherItem> arrWeatherList;
	private MsnWeatherItemAdapter     listAdapter;

	@Override
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		// Must be requested before setContentView, or the window rejects the feature.
		if (!isChild()) requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.weatherlist);
		
		AdView adView = new AdView(this, AdSize.BANNER, "YOUR_AD_UNIT_ID");
    	LinearLayout layout = (LinearLayout)findViewById(R.id.layoutAD);
    	layout.addView(adView);
    	adView.loadAd(new AdRequest());
		
		// Only takes effect after setContentView; the title bar views below are looked up after
		// it.
		// Embedded in the weather tabs, a window has no title of its own: the tabs stand in for it.
		if (!isChild()) {
			getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.titlebar);
			TextView tabLeft = (TextView) findViewById(R.id.tab_left);
			tabLeft.setOnClickListener(titleClickListener);
		
			ImageView tabAdd = (ImageView) findViewById(R.id.tab_add);
			tabAdd.setOnClickListener(titleClickListener);

			ImageView tabMore = (ImageView) findViewById(R.id.tab_more);
			tabMore.setOnClickListener(titleClickListener);
		}
		
		TextView m_refresh = (TextView)findViewById(R.id.menu_refresh);
		m_refresh.setOnClickListener(listener);
		
		TextView m_delete = (TextView)findViewById(R.id.menu_delete);
		m_delete.setOnClickListener(listener);
		
		TextView m_widget = (TextView)findViewById(R.id.menu_widget);
		m_widget.setOnClickListener(listener);
		
		Log.v("aaaaa", "enter");
		arrWeatherList = new ArrayList<MsnWeatherItem>();

		// The dialog is up before the thread starts, so the handler always has one to cancel when
		// the load ends.
		displayLoadingDlg();

		Thread splashTread = new Thread(){
			public void run(){
				loadData();
			}
		};
		splashTread.start();
	}
	
	private void displayLoadingDlg() {
		dialog = new ProgressDialog(this);
		dialog.setMessage(this.getString(R.string.loading));
		dialog.setIndeterminate(true);
		dialog.setCancelable(true);
		dialog.show();
	}
	
	private void loadData(){
		// Each load fills its own list, which the main thread shows once the load ends.
		ArrayList<MsnWeatherItem> arrLoaded = new ArrayList<MsnWeatherItem>();
		try {
			weatherApp iapp = (weatherApp)getApplicationContext();
			Log.v("info...", iapp.getIDList());
			// String.split drops trailing empty strings, so "101,103," gives two IDs; empty middle
			// entries such as in "101,,103" are skipped below.
			String arrIDs[] = iapp.getIDList().split(",");

			for(int iIndex = 0; iIndex < arrIDs.length; iIndex++){
				if( arrIDs[iIndex].length() < 1) continue;

				// The city ID is formatted into the req_url string resource to build that city's
				// feed address.
				String sUrl = String.format(getString(R.string.req_url), arrIDs[iIndex]);
				URL url = new URL(sUrl);

				SAXParserFactory spf = SAXParserFactory.newInstance();
				SAXParser sp = spf.newSAXParser();
				XMLReader xr = sp.getXMLReader();
				try {
					xr.setFeature("http://xml.org/sax/features/external-general-entities", false);
					xr.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
				}
				catch (SAXException e) {
					// parser does not support these features; it resolves no external entities then
				}

				MsnRssWeatherParser rssParser = new MsnRssWeatherParser();
				xr.setContentHandler(rssParser);

				InputSource is = new InputSource(url.openStream());
				is.setEncoding("UTF-8");
				try {
					xr.parse(is);
				} finally {
					// Closes the network stream whether or not parsing throws.
					is.getByteStream().close();
				}

				MsnWeatherItem item = rssParser.getData();

				// Each of the five info strings is '|'-separated, and its third field names an
				// icon: "a|b|32" looks up drawable "msn32". getIdentifier returns 0 when no such
				// drawable exists. An info string with fewer than three fields throws, which ends
				// the whole load in the catch below.
				String[] arrInfo = new String[5];
				arrInfo[0] = item.getInfo1();
				arrInfo[1] = item.getInfo2();
				arrInfo[2] = item.getInfo3();
				arrInfo[3] = item.getInfo4();
				arrInfo[4] = item.getInfo5();
				String sImgIDs = "";
				for(int i = 0; i < arrInfo.length; i++){
					String[] arrInfoTemp = arrInfo[i].split("\\|");

					String sImg = "msn" + arrInfoTemp[2];
					int image1 = this.getResources().getIdentifier(sImg, "drawable", this.getPackageName());
					// Icon IDs are joined with a trailing separator, for example "12|0|34|34|12|".
					sImgIDs += image1 + "|";
				}
				item.setImgID(sImgIDs);

				arrLoaded.add(item);
			}

			// The list travels in the message, so the worker shares no field with the main thread.
			splashHandle.obtainMessage(MSG_REFRESH_UI, arrLoaded).sendToTarget();
		}
		catch (Exception e) {
			Log.v("Exception", e.toString());
			// Items loaded before the failure are still shown, along with the no-data toast.
			splashHandle.obtainMessage(MSG_NO_DATA, arrLoaded).sendToTarget();
		}
	}

	private void initUI(){
		Log.v("come here", "initUI");
		ListView lvWeatherList = (ListView)findViewById(R.id.lvWeatherList);
		// A new adapter is needed because the handler replaces the list reference rather than
		// filling the old list.
		listAdapter = new MsnWeatherItemAdapter(this, R.layout.weatherinforow, arrWeatherList);
		lvWeatherList.setAdapter(listAdapter);
		lvWeatherList.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Log.v("area tag", "enter area");
				// The position indexes the same list the adapter shows, so row and item agree.
				MsnWeatherItem item = arrWeatherList.get(position);

				Intent intent = new Intent(weatherlistController.this, CityWeatherController.class);
				intent.putExtra("com.example.cityname", item.getCityName());
				intent.putExtra("com.example.cityid", item.getCityID());

				weatherlistController.this.startActivity(intent);
			}
		});
	}
	
	private Handler splashHandle = new Handler(){
		@Override
		public void handleMessage(Message msg){
			Log.v("message", msg.toString());
			// Both outcomes install the posted list and rebuild the view; they differ only in the
			// toast.
			if(msg.what == MSG_REFRESH_UI || msg.what == MSG_NO_DATA){
				arrWeatherList = (ArrayList<MsnWeatherItem>) msg.obj;
				initUI();
				if(msg.what == MSG_NO_DATA){
					Toast.makeText(weatherlistController.this, getString(R.string.no_data), Toast.LENGTH_LONG).show();
				}
				if(dialog != null) dialog.cancel();
			}
			else if (msg.what == MSG_TIP_USER) {
				Toast.makeText(weatherlistController.this, "Add city from setting", Toast.LENGTH_LONG).show();
				if(dialog != null) dialog.cancel();
			}
			else if (msg.what == MSG_REQUEST_DEL_ITEM) {
				// Delete edited arrWeatherList in place, so the list is rebuilt over the same
				// object.
				initUI();
			}
		}
	};
	
	//deal with titlebar click event
	private View.OnClickListener titleClickListener = new View.OnClickListener(){
		@Override
		public void onClick(View v) {
			Intent intent = new Intent();
			switch(v.getId()){
			case R.id.tab_left:
				// The left tab is the current screen, so nothing is started.
				return;
			case R.id.tab_add:
				intent.setClass(weatherlistController.this, citylistController.class);
				break;
			case R.id.tab_more:
				intent.setClass(weatherlistController.this, moreController.class);
				break;
			}

			// If the target activity is already in the task, it is brought to the top and reused
			// instead of stacked again.
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
			startActivity(intent);
		}
	};
	
	private View.OnClickListener listener = new View.OnClickListener(){
		public void onClick(View v){
			switch(v.getId()){
			case R.id.menu_refresh:
				// The shown list stays, for the rows and for delete and widget, until the reload
				// hands over its own.
				displayLoadingDlg();
				Thread splashTread = new Thread(){
					public void run(){
						loadData();
					}
				};
				splashTread.start();
				break;
			case R.id.menu_delete:
				delWeatherList();
				break;
			case R.id.menu_widget:
				// Only the first checked city is saved for the widget; the loop stops there.
				for(int i = 0; i < arrWeatherList.size(); i++){
					MsnWeatherItem itemTemp = arrWeatherList.get(i);
					if(itemTemp.getIsChecked()){
						weatherApp iapp = (weatherApp)getApplicationContext();
						iapp.saveWidget(itemTemp.getCityID());
						
						String sMsg = itemTemp.getCityName() + getString(R.string.menu_homescreen);
						Toast.makeText(weatherlistController.this, sMsg, Toast.LENGTH_LONG).show();
						break;
					}
				}
				break;
			}
		}
	};
	
	private void delWeatherList(){
		AlertDialog.Builder dlg = new AlertDialog.Builder(this);
		dlg.setIcon(R.drawable.icon);
		dlg.setTitle(this.getString(R.string.menu_delete));
		dlg.setMessage(this.getString(R.string.menu_remove));

		dlg.setPositiveButton("Yes", new DialogInterface.OnClickListener(){
			@Override
			public void onClick(DialogInterface dialog, int whichButton){
				Log.v("enter", "delete item");
				// Removing through the iterator avoids a ConcurrentModificationException while
				// scanning the list.
				Iterator<MsnWeatherItem> itr = arrWeatherList.iterator();
				ArrayList<String> arrDeleted = new ArrayList<String>();
				String sNewList = "";
				while(itr.hasNext()){
					MsnWeatherItem item = itr.next();
					if(item.getIsChecked()){
						// Remove the current element from the iterator and the list.
						itr.remove();
						arrDeleted.add(item.getCityID());
					}
				}
				// The other saved cities, shown or not loaded, are kept in their order and joined
				// as "id,". For example, 101 and 103 kept give "101,103," before trimming.
				for (String sID : ((weatherApp)getApplicationContext()).getIDList().split(",")) {
					if (sID.length() > 0 && !arrDeleted.contains(sID)) sNewList += sID + ",";
				}
				
				// Drops the trailing comma, so "101,103," becomes "101,103"; with no cities left,
				// the saved list is empty.
				if (sNewList.length() > 0){
					sNewList = sNewList.substring(0, sNewList.length() -1);
				}
				else{
					sNewList = "";
				}
				
				weatherApp iapp = (weatherApp)getApplicationContext();
				iapp.saveList(sNewList);

				// The handler rebuilds the list view from the edited list.
				splashHandle.sendEmptyMessage(MSG_REQUEST_DEL_ITEM);
			}
		});

		dlg.setNegativeButton("Cancle", null);
		dlg.show();
	}
}
