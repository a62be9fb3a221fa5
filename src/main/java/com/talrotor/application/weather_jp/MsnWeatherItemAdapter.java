/*
 * Draws each MsnWeatherItem as a list row showing the city name, three forecast columns and a
 * checkbox. getView inflates a row only when no recycled view is offered, caching its child views
 * in a ViewHolder kept as the row's tag. The checkbox writes its state back into the item's
 * IsChecked, and each bind reloads it from there, so recycled rows show the right state.
 */
package com.talrotor.application.weather_jp;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

public class MsnWeatherItemAdapter extends ArrayAdapter<MsnWeatherItem> {
	private LayoutInflater vi;
	/**
	 * The list given to the constructor; getView and the checkbox listener look items up in it by
	 * position.
	 */
	public ArrayList<MsnWeatherItem> items;

	public MsnWeatherItemAdapter(Context context, int textViewResourceId, ArrayList<MsnWeatherItem> objects) {
		super(context, textViewResourceId, objects);
		vi = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		items = objects;
	}

	static class ViewHolder {
		TextView txtCity;
		TextView txtInfo1;
		TextView txtInfoText1;
		ImageView imgV1;
		TextView txtInfo2;
		TextView txtInfoText2;
		ImageView imgV2;
		TextView txtInfo3;
		TextView txtInfoText3;
		ImageView imgV3;

		CheckBox checkBox;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View v = convertView;
		ViewHolder holder;

		// A null convertView means no recycled row, so one is inflated and its views are looked up
		// once; otherwise the cached holder is reused.
		if (v == null) {
			v = vi.inflate(R.layout.weatherinforow, null);

			holder = new ViewHolder();
			holder.txtCity = (TextView) v.findViewById(R.id.tvWeatherCity);
			holder.txtInfo1 = (TextView) v.findViewById(R.id.tvWeatherInfo1);
			holder.txtInfoText1 = (TextView) v.findViewById(R.id.tvWeatherInfoTxt1);
			holder.imgV1 = (ImageView) v.findViewById(R.id.imgMsn1);

			holder.txtInfo2 = (TextView) v.findViewById(R.id.tvWeatherInfo2);
			holder.txtInfoText2 = (TextView) v.findViewById(R.id.tvWeatherInfoTxt2);
			holder.imgV2 = (ImageView) v.findViewById(R.id.imgMsn2);

			holder.txtInfo3 = (TextView) v.findViewById(R.id.tvWeatherInfo3);
			holder.txtInfoText3 = (TextView) v.findViewById(R.id.tvWeatherInfoTxt3);
			holder.imgV3 = (ImageView) v.findViewById(R.id.imgMsn3);

			holder.checkBox = (CheckBox) v.findViewById(R.id.checkBoxItem);
			v.setTag(holder);
		} else {
			holder = (ViewHolder) v.getTag();
		}

		MsnWeatherItem item = items.get(position);
		if (item != null) {

			String sCityName = item.getCityName();
			holder.txtCity.setText(sCityName);

			// Holds three drawable resource ids, one per column, e.g. "a|b|c".
			String[] arrImgID = item.getImgID().split("\\|");

			String[] arrInfo = item.getInfo1().split("\\|");
			String sInfo = "";
			// Example: Info1 "|11|..." has an empty low, so sInfo stays empty and the current
			// temperature is shown instead of "low / high".
			if (arrInfo[0].length() > 0 && arrInfo[1].length() > 0)
				sInfo = String.format("%s / %s", arrInfo[0], arrInfo[1]);
			if (sInfo.length() == 0)
				sInfo = item.getCurrentTemp();
			// Index 4 is the short day name and index 3 the sky text.
			holder.txtInfo1.setText(arrInfo[4]);
			holder.txtInfoText1.setText(sInfo + "\n" + arrInfo[3]);
			holder.imgV1.setImageResource(Integer.valueOf(arrImgID[0]));

			arrInfo = item.getInfo2().split("\\|");
			holder.txtInfo2.setText(arrInfo[4]);
			holder.txtInfoText2.setText(String.format("%s / %s\n%s", arrInfo[0], arrInfo[1], arrInfo[3]));
			holder.imgV2.setImageResource(Integer.valueOf(arrImgID[1]));

			arrInfo = item.getInfo3().split("\\|");
			holder.txtInfo3.setText(arrInfo[4]);
			holder.txtInfoText3.setText(String.format("%s / %s\n%s", arrInfo[0], arrInfo[1], arrInfo[3]));
			holder.imgV3.setImageResource(Integer.valueOf(arrImgID[2]));

			// detach the recycled row's listener so it does not write into the previous item
			holder.checkBox.setOnCheckedChangeListener(null);
			holder.checkBox.setChecked(item.getIsChecked());
			// The position is kept as the checkbox tag and read back in the listener, since the
			// tag is reset on every bind of a recycled row.
			holder.checkBox.setTag(String.valueOf(position));
			holder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					buttonView.setChecked(isChecked);
					int iposition = Integer.parseInt((String) buttonView.getTag());
					MsnWeatherItem item = items.get(iposition);
					item.setIsChecked(isChecked);
				}
			});
		}
		return v;

	}
}
