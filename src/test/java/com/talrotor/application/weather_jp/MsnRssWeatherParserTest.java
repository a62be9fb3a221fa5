/*
 * Feeds a hand-built weather XML document through MsnRssWeatherParser, used as a SAX content
 * handler, and checks the item that getData returns.
 */
package com.talrotor.application.weather_jp;

import static org.junit.Assert.assertEquals;

import java.io.StringReader;

import javax.xml.parsers.SAXParserFactory;

import org.junit.Test;
import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

public class MsnRssWeatherParserTest {

	private static MsnWeatherItem parse(String feed) throws Exception {
		SAXParserFactory factory = SAXParserFactory.newInstance();
		// Without namespace awareness, SAX may leave localName empty in the callbacks, so element
		// matching in the handler could fail.
		factory.setNamespaceAware(true);
		XMLReader reader = factory.newSAXParser().getXMLReader();
		MsnRssWeatherParser parser = new MsnRssWeatherParser();
		reader.setContentHandler(parser);
		reader.parse(new InputSource(new StringReader(feed)));
		return parser.getData();
	}

	/**
	 * For day 2, this gives low 2, high 12, jpskycode 22, skytextday sky2, shortday d2 and precip
	 * 20.
	 */
	private static String forecast(int day) {
		return "<forecast low=\"" + day + "\" high=\"1" + day + "\" jpskycode=\"2" + day + "\" skytextday=\"sky" + day
				+ "\" shortday=\"d" + day + "\" precip=\"" + day + "0\" date=\"2026-12-1" + day + "\"/>";
	}

	@Test
	public void readsCurrentConditionsAndTheFirstFiveForecastsInFieldOrder() throws Exception {
		StringBuilder forecasts = new StringBuilder();
		// Six forecasts go in, and the test reads only up to info5.
		for (int day = 1; day <= 6; day++) forecasts.append(forecast(day));
		MsnWeatherItem item = parse("<weatherdata><weather weathercityname=\"旭川\" weatherlocationcode=\"wc:JAXX0001\">"
				+ "<current temperature=\"2\" skytext=\"曇り\" observationtime=\"15:00\" winddisplay=\"北 / 1 m/s\"/>"
				+ forecasts + "</weather></weatherdata>");
		assertEquals("旭川", item.getCityName());
		// The "wc:" prefix of the location code is dropped.
		assertEquals("JAXX0001", item.getCityID());
		assertEquals("2", item.getCurrentTemp());
		assertEquals("曇り", item.getSkytext());
		assertEquals("15:00", item.getPubDate());
		assertEquals("北 / 1 m/s", item.getWindInfo());
		// Each info string joins low, high, jpskycode, skytextday, shortday, precip and date with
		// "|", in that order.
		assertEquals("1|11|21|sky1|d1|10|2026-12-11", item.getInfo1());
		assertEquals("2|12|22|sky2|d2|20|2026-12-12", item.getInfo2());
		assertEquals("5|15|25|sky5|d5|50|2026-12-15", item.getInfo5());
	}
}
