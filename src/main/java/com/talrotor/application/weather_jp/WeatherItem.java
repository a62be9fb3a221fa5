/*
 * Holds the display values for one weather row, filled by setters and read by getters in
 * WeatherItemAdapter.
 */
package com.talrotor.application.weather_jp;

public class WeatherItem {

	/**
	 * All strings start as null until set. WeatherItemAdapter calls length() on Temp1 and Temp2,
	 * so both must be set, even if only to "", before a row is drawn.
	 */
	private String Info, Temp1, Temp2, CurrentTemp, Skytext, PubDate, CityName;
	/**
	 * Img1 is passed straight to ImageView.setImageResource, so it must hold a drawable resource
	 * id. Precip is shown as a plain number after a label.
	 */
	private int Img1, Precip;

	public void setCityName(String sCityName) {
		this.CityName = sCityName;
	}

	public String getCityName() {
		return this.CityName;
	}

	public void setInfo(String Info) {
		this.Info = Info;
	}

	public void setCurrentTemp(String CurrentTemp) {
		this.CurrentTemp = CurrentTemp;
	}

	public String getCurrentTemp() {
		return this.CurrentTemp;
	}

	public void setSkytext(String Skytext) {
		this.Skytext = Skytext;
	}

	public String getSkytext() {
		return this.Skytext;
	}

	public void setPubDate(String PubDate) {
		this.PubDate = PubDate;
	}

	public String getPubDate() {
		return this.PubDate;
	}

	public String getInfo() {
		return this.Info;
	}

	public void setTemp1(String Temp1) {
		this.Temp1 = Temp1;
	}

	public String getTemp1() {
		return this.Temp1;
	}

	public void setTemp2(String Temp2) {
		this.Temp2 = Temp2;
	}

	public String getTemp2() {
		return this.Temp2;
	}

	public void setImg1(int Img1) {
		this.Img1 = Img1;
	}

	public int getImg1() {
		return this.Img1;
	}

	public void setPrecip(int Precip) {
		this.Precip = Precip;
	}

	public int getPrecip() {
		return this.Precip;
	}

}
