/*
 * Binds a list of WeatherItem objects to rows inflated from the filerow layout. Each row's views
 * are looked up once, cached in a ViewHolder kept as the view's tag, and reused when the list
 * recycles the row. The temperature text prefers the Temp1/Temp2 pair and falls back to the
 * current temperature.
 */
package com.talrotor.application.weather_jp;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

public class WeatherItemAdapter extends ArrayAdapter<WeatherItem> {

	private LayoutInflater vi;
	/**
	 * The list passed to the constructor; getView reads each row from it by position.
	 */
	public ArrayList<WeatherItem> items;

	public WeatherItemAdapter(Context context, int textViewResourceId,
			ArrayList<WeatherItem> list) {
		super(context, textViewResourceId, list);
		vi = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.items = list;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = convertView;
		ViewHolder viewHolder;
		if (v == null) {

			v = vi.inflate(R.layout.filerow, null);
			viewHolder = new ViewHolder();
			viewHolder.txtCity = (TextView) v.findViewById(R.id.tvWeatherCity);
			viewHolder.txtInfo = (TextView) v.findViewById(R.id.tvWeatherInfo);
			viewHolder.txtInfoText = (TextView) v
					.findViewById(R.id.tvWeatherInfoTxt);
			viewHolder.imgV1 = (ImageView) v.findViewById(R.id.imgViewDay);
			viewHolder.txtInfoPreip = (TextView) v.findViewById(R.id.tvWeatherInfoPreip);
			v.setTag(viewHolder);
		} else {
			// A recycled row already carries its ViewHolder, so no findViewById calls are
			// repeated.
			viewHolder = (ViewHolder) v.getTag();
		}

		WeatherItem o = items.get(position);
		if (o != null) {
			String sTemp = "";
			String sCityName = o.getCityName();

			// Example: Temp1 "20" and Temp2 "12" give "20 / 12". If either is empty, sTemp stays
			// "" and the current temperature is shown instead.
			if (o.getTemp1().length() > 0 && o.getTemp2().length() > 0) {
				sTemp = String.format("%s / %s", o.getTemp1(), o.getTemp2());
			}
			if (sTemp.length() == 0) {
				sTemp = o.getCurrentTemp();
			}

			viewHolder.txtCity.setText(sCityName);
			viewHolder.txtInfo.setText(sTemp);
			viewHolder.txtInfoText.setText(o.getInfo());
			viewHolder.imgV1.setImageResource(o.getImg1());
			viewHolder.txtInfoPreip.setText("降水率："+o.getPrecip());
		}

		return v;
	}

	/**
	 * Caches one row's child views so that binding a recycled row skips the lookups.
	 */
	static class ViewHolder {
		TextView txtCity;
		TextView txtInfo;
		TextView txtInfoText;
		TextView txtInfoPreip;
		ImageView imgV1;
	}

}
