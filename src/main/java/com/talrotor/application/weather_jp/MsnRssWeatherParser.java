package com.talrotor.application.weather_jp;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * SAX handler that builds one MsnWeatherItem per weather element, so a later weather element
 * replaces the earlier one. The first five forecast elements of a weather element fill Info1 to
 * Info5 in document order.
 */
public class MsnRssWeatherParser extends DefaultHandler {

	private int TotalResult;
	private boolean bItem;
	private MsnWeatherItem weatherItem;
	private int iForecast;

	public int getTotalResult() {
		return TotalResult;
	}

	public MsnWeatherItem getData() {
		return weatherItem;
	}

	public void startDocument() throws SAXException {
		bItem = false;
		iForecast = 0;
	}

	public void endDocument() throws SAXException {

	}

	public void startElement(String namespaceURI, String localName, String qName, Attributes atts) throws SAXException {

		if (localName.equals("weather")) {
			bItem = true;
			weatherItem = new MsnWeatherItem();
			iForecast = 0;
			weatherItem.setCityName(atts.getValue("weathercityname"));
			// Attributes.getValue returns null for a missing attribute, and replace would then
			// throw.
			weatherItem.setCityID(atts.getValue("weatherlocationcode").replace("wc:",""));
		}

		if (bItem) {
			if (localName.equals("current")) {
				weatherItem.setCurrentTemp(atts.getValue("temperature"));
				weatherItem.setSkytext(atts.getValue("skytext"));
				weatherItem.setPubDate(atts.getValue("observationtime"));
				weatherItem.setWindInfo(atts.getValue("winddisplay"));
			}
		}

		if (localName.equals("forecast")) {
			// Seven pipe-joined fields. Readers split on "|" and index by position, so this order
			// must not change.
			String sInfo = String.format("%s|%s|%s|%s|%s|%s|%s", atts.getValue("low"), atts
					.getValue("high"), atts.getValue("jpskycode"),
					atts.getValue("skytextday"), atts.getValue("shortday"), atts.getValue("precip"), atts.getValue("date"));
			if (iForecast == 0) {
				weatherItem.setInfo1(sInfo);
			} else if (iForecast == 1) {
				weatherItem.setInfo2(sInfo);
			} else if (iForecast == 2) {
				weatherItem.setInfo3(sInfo);
			} else if (iForecast == 3) {
				weatherItem.setInfo4(sInfo);
			} else if (iForecast == 4) {
				weatherItem.setInfo5(sInfo);
			}
		}
	}

	public void endElement(String namespaceURI, String localName, String qName) throws SAXException {
		if (localName.equals("weather")) {
			bItem = false;
		} else if (localName.equals("forecast")) {
			// The counter restarts with each weather element. Forecasts after the fifth are
			// ignored.
			iForecast++;
		}
	}

	public void characters(char[] ch, int start, int length) {

	}

}
