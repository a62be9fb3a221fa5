/*
 * Downloads a weather feed for the ID held by the application object, parses it with a SAX handler
 * into one item, and pushes the result into one of two home-screen widget layouts. Each start
 * command spawns a worker thread that runs onStart. onStart builds the request URL, parses the
 * stream and maps each day's icon code to a drawable ID. It then fills either the row layout or
 * the column layout, depending on the "WeatherWidget" extra. The item's info strings are
 * pipe-separated fields read by position. The drawable IDs are stored back into the item as one
 * pipe-joined string and split again when the views are built.
 */
package com.talrotor.application.weather_jp;

import android.app.PendingIntent;
import android.app.Service;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.widget.RemoteViews;

import java.io.StringReader;
import java.net.URL;

import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

public class UpdateService extends Service {
    /**
     * These values, passed in the "WeatherWidget" extra, choose which layout and which widget
     * provider receive the update.
     */
    public static final int WIDGET_COL = 2;
    public static final int WIDGET_ROW = 1;

    @Override
    public int onStartCommand(final Intent intent, int flags, final int startId) {
        // onStart reads the feed over the network, so it runs on a worker thread and not on the
        // main thread, which it would block.
        new Thread() {
            public void run() {
                onStart(intent, startId);
            }
        }.start();
        // START_STICKY asks the system to recreate the service after it is killed; a restart may
        // then deliver a null intent, which onStart checks for.
        return START_STICKY;
    }

    @Override
    public void onStart(Intent intent, int startId) {
        if (intent != null) {
            Bundle extras = intent.getExtras();
            if (extras != null) {
                int extraValue = extras.getInt("WeatherWidget");
                weatherApp iapp = (weatherApp) getApplicationContext();
                // The req_url resource is a format pattern whose placeholder is filled with the
                // widget ID from the application object.
                String sUrl = String.format(getString(R.string.req_url), iapp.getWidgetID());
                // Stays null if the download or the parse throws before getData is reached, and
                // then the widget update below is skipped.
                MsnWeatherItem item = null;
                try {
                    URL url = new URL(sUrl);
                    XMLReader xr = SAXParserFactory.newInstance().newSAXParser().getXMLReader();
                    // never resolve external entities from the downloaded feed
                    xr.setEntityResolver(new EntityResolver() {
                        @Override
                        public InputSource resolveEntity(String publicId, String systemId) {
                            // Giving the parser an empty reader as the entity source makes any
                            // entity reference expand to nothing instead of opening its system ID.
                            return new InputSource(new StringReader(""));
                        }
                    });
                    MsnRssWeatherParser rssParser = new MsnRssWeatherParser();
                    xr.setContentHandler(rssParser);
                    InputSource is = new InputSource(url.openStream());
                    // Tells the parser to decode the downloaded bytes as UTF-8.
                    is.setEncoding("UTF-8");
                    try {
                        xr.parse(is);
                    } finally {
                        // Closes the network stream whether parsing succeeds or throws.
                        is.getByteStream().close();
                    }
                    item = rssParser.getData();
                    // In each info string, field 2 is read as an icon code, fields 0 and 1 as a
                    // pair shown with a slash, fields 3 and 4 as text, and field 5 as the rainfall
                    // value.
                    String[] arrInfo = {item.getInfo1(), item.getInfo2(), item.getInfo3(), item.getInfo4(), item.getInfo5()};
                    String sImgIDs = "";
                    for (int i = 0; i < arrInfo.length; i++) {
                        String[] arrInfoTemp = arrInfo[i].split("\\|");
                        String sImg = "msn" + arrInfoTemp[2];
                        // getIdentifier returns 0 when no drawable of that name exists; for
                        // example, icon code 12 looks up a drawable named "msn12".
                        int image1 = getResources().getIdentifier(sImg, "drawable", getPackageName());
                        // With IDs 7 and 9 the string becomes "7|9|"; the trailing separator does
                        // no harm, because String.split drops trailing empty entries.
                        sImgIDs += image1 + "|";
                    }
                    item.setImgID(sImgIDs);
                } catch (Exception e) {
                }
                if (item != null) {
                    String[] arrImgID = item.getImgID().split("\\|");
                    // Fixed wind text used when the feed supplies none.
                    String windInfo = "風向: 北東 \n 風速: 3 m/s";
                    if (item.getWindInfo() != null) {
                        // Each "/ " in the feed's wind text becomes a line break, so its parts
                        // stack in the widget.
                        windInfo = item.getWindInfo().replace("/ ", "\n");
                    }
                    // Fields of the first info string, which both layouts read.
                    String[] arrInfo2 = item.getInfo1().split("\\|");
                    // A missing "WeatherWidget" extra reads as 0, so neither widget is updated.
                    if (extraValue == WIDGET_ROW) {
                        RemoteViews updateViews = new RemoteViews(getPackageName(), R.layout.widget_msnweather);
                        updateViews.setTextViewText(R.id.tvWeatherCity, item.getCityName());
                        String sInfo = "";
                        // The "a / b" form is used only when fields 0 and 1 are both non-empty;
                        // otherwise the current temperature takes its place.
                        if (arrInfo2[0].length() > 0 && arrInfo2[1].length() > 0) {
                            sInfo = String.format("%s / %s", arrInfo2[0], arrInfo2[1]);
                        }
                        if (sInfo.length() == 0) {
                            sInfo = item.getCurrentTemp();
                        }
                        updateViews.setTextViewText(R.id.tvWeatherInfo1, arrInfo2[4]);
                        updateViews.setTextViewText(R.id.tvWeatherInfoTxt1, sInfo + "\n" + arrInfo2[3]);
                        // The joined IDs come back as strings and are parsed into resource IDs;
                        // entries 0, 1 and 2 match info1, info2 and info3.
                        updateViews.setImageViewResource(R.id.imgMsn1, Integer.valueOf(arrImgID[0]));
                        arrInfo2 = item.getInfo2().split("\\|");
                        updateViews.setTextViewText(R.id.tvWeatherInfo2, arrInfo2[4]);
                        updateViews.setTextViewText(R.id.tvWeatherInfoTxt2, String.format("%s / %s\n%s", arrInfo2[0], arrInfo2[1], arrInfo2[3]));
                        updateViews.setImageViewResource(R.id.imgMsn2, Integer.valueOf(arrImgID[1]));
                        arrInfo2 = item.getInfo3().split("\\|");
                        updateViews.setTextViewText(R.id.tvWeatherInfo3, arrInfo2[4]);
                        updateViews.setTextViewText(R.id.tvWeatherInfoTxt3, String.format("%s / %s\n%s", arrInfo2[0], arrInfo2[1], arrInfo2[3]));
                        updateViews.setImageViewResource(R.id.imgMsn3, Integer.valueOf(arrImgID[2]));
                        Intent detailIntent = new Intent(getApplicationContext(), CityWeatherController.class);
                        // A time-based action makes each intent distinct, because intents that
                        // differ only in extras match an existing PendingIntent, and with flags 0
                        // its old extras would be kept.
                        detailIntent.setAction(String.valueOf(System.currentTimeMillis()));
                        detailIntent.putExtra("com.example.cityname", item.getCityName());
                        detailIntent.putExtra("com.example.cityid", iapp.getWidgetID());
                        PendingIntent pending = PendingIntent.getActivity(getApplicationContext(), 0, detailIntent, 0);
                        updateViews.setOnClickPendingIntent(R.id.btnDetailInfo, pending);
                        // Updating by ComponentName replaces the views of every placed instance of
                        // that provider.
                        ComponentName thisWidget = new ComponentName(this, MyWeatherWidget.class);
                        AppWidgetManager manager = AppWidgetManager.getInstance(this);
                        manager.updateAppWidget(thisWidget, updateViews);
                    } else if (extraValue == WIDGET_COL) {
                        RemoteViews updateViews = new RemoteViews(getPackageName(), R.layout.widget_col);
                        updateViews.setTextViewText(R.id.tvWeatherCity, item.getCityName());
                        updateViews.setImageViewResource(R.id.imgMsn1, Integer.valueOf(arrImgID[0]));
                        updateViews.setTextViewText(R.id.tvWeatherTemp, item.getCurrentTemp());
                        // Field 5 of the first info string is shown after a fixed label.
                        updateViews.setTextViewText(R.id.tvWeatherRailfall, "降水率：" + arrInfo2[5]);
                        updateViews.setTextViewText(R.id.tvWeatherWindInfo, windInfo);
                        ComponentName thisWidget = new ComponentName(this, WidgetTwo.class);
                        AppWidgetManager manager = AppWidgetManager.getInstance(this);
                        manager.updateAppWidget(thisWidget, updateViews);
                    }
                }
            }
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        // The service is only started and never bound, so binding yields no interface.
        return null;
    }
}
