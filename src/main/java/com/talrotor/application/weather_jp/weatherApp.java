/*
 * Keeps the saved list of location ids and the widget's location id in the private preferences
 * file "myapp.scr". On the first run, init seeds three default list ids and a widget id, guarded
 * by the "init" flag; on every start it caches the widget id in memory. saveWidget updates both
 * the cache and the file, while setWidgetID changes only the cache.
 */
package com.talrotor.application.weather_jp;

import android.app.Activity;
import android.app.Application;
import android.content.SharedPreferences;
import android.util.Log;

public class weatherApp extends Application {
	private static final String PREFER_FILE = "myapp.scr";
	private final String TAG_ID_LIST = "idlist";
	private final String TAG_ID_WIDGET = "idwidget";
	private String WidgetID;
	
	public String getWidgetID(){
		
		return WidgetID;
	}
	
	public void setWidgetID(String sID){
		this.WidgetID = sID;
	}
	
	public void init(){	
		SharedPreferences pref = getApplicationContext()
			       .getSharedPreferences(PREFER_FILE, Activity.MODE_PRIVATE);
		if(!pref.getBoolean("init", false)){
			Log.v("init", "enter init");
			SharedPreferences.Editor edit = pref.edit();
			edit.putBoolean("init",true);
			// Ids are stored as one comma-separated string.
			edit.putString(TAG_ID_LIST, "JAXX0085,JAXX0006,JAXX0068");
			edit.putString(TAG_ID_WIDGET, "JAXX0085");
			edit.commit();
		}
		WidgetID = pref.getString(TAG_ID_WIDGET, "JAXX0085");
	}
	
	public void saveList(String sList){
		SharedPreferences pref = getApplicationContext()
	       .getSharedPreferences(PREFER_FILE, Activity.MODE_PRIVATE);
		SharedPreferences.Editor edit = pref.edit();
		edit.putString(TAG_ID_LIST, sList);
		edit.commit();
	}
	
	public void saveWidget(String sWidgetID){
		this.WidgetID = sWidgetID;
		SharedPreferences pref = getApplicationContext()
	       .getSharedPreferences(PREFER_FILE, Activity.MODE_PRIVATE);
		SharedPreferences.Editor edit = pref.edit();
		edit.putString(TAG_ID_WIDGET, sWidgetID);
		edit.commit();
	}
	
	public String getIDList(){
		SharedPreferences pref = getApplicationContext()
		       .getSharedPreferences(PREFER_FILE, Activity.MODE_PRIVATE);
		// Read from the file on every call; returns "" when no list has been saved.
		return pref.getString(TAG_ID_LIST, "");
	}
	
	
	@Override
	public void onCreate(){
		// Runs once per process start, before any activity, so getWidgetID is filled when the
		// screens first use it.
		init();
	}
}
