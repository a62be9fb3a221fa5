/*
 * Holds one city's parsed weather as plain fields with getters and setters and no logic of its
 * own. MsnRssWeatherParser fills it, CityWeatherController reads the five forecast strings, and
 * MsnWeatherItemAdapter reads it to draw a list row.
 */
package com.talrotor.application.weather_jp;

public class MsnWeatherItem {
	/**
	 * The parser stores the location code with the "wc:" prefix removed.
	 */
	private String CityID;
	private String CityName;
	private String CurrentTemp;
	private String Skytext;
	private String PubDate;
	private String Info;

	/**
	 * Info1 to Info5 each hold one forecast as low|high|skycode|skytext|shortday|precip|date,
	 * split on "|" by the readers.
	 */
	private String Info1;
	private String Info2;
	private String Info3;
	private String Info4;
	private String Info5;

	private String WindInfo;

	/**
	 * The adapter splits this on "|" and parses the first three parts as drawable resource ids.
	 */
	private String ImgId;

	/**
	 * Mirrors the row checkbox in the adapter so the state survives row recycling.
	 */
	private boolean IsChecked;

	public void setCityID(String val) {
		CityID = val;
	}

	public String getCityID() {
		return CityID;
	}

	public void setCityName(String val) {
		CityName = val;
	}

	public String getCityName() {
		return CityName;
	}

	public void setCurrentTemp(String val) {
		CurrentTemp = val;
	}

	public String getCurrentTemp() {
		return CurrentTemp;
	}

	public void setSkytext(String val) {
		Skytext = val;
	}

	public String getSkytext() {
		return Skytext;
	}

	public void setPubDate(String val) {
		PubDate = val;
	}

	public String getPubDate() {
		return PubDate;
	}

	public void setInfo(String val) {
		Info = val;
	}

	public String getInfo() {
		return Info;
	}

	public void setInfo1(String val) {
		Info1 = val;
	}

	public String getInfo1() {
		return Info1;
	}

	public void setInfo2(String val) {
		Info2 = val;
	}

	public String getInfo2() {
		return Info2;
	}

	public void setInfo3(String val) {
		Info3 = val;
	}

	public String getInfo3() {
		return Info3;
	}

	public void setInfo4(String val) {
		Info4 = val;
	}

	public String getInfo4() {
		return Info4;
	}

	public void setInfo5(String val) {
		Info5 = val;
	}

	public String getInfo5() {
		return Info5;
	}

	public void setImgID(String val) {
		ImgId = val;
	}

	public String getImgID() {
		return ImgId;
	}

	public void setWindInfo(String val) {
		WindInfo = val;
	}

	public String getWindInfo() {
		return WindInfo;
	}

	public boolean getIsChecked() {
		return IsChecked;
	}

	public void setIsChecked(boolean val) {
		IsChecked = val;
	}
}
