package com.talrotor.application.weather_jp;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import java.io.IOException;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import weatherfeed.FeedServer;

/** Runs each test with the feed stand-in answering the app's feed address. */
@RunWith(RobolectricTestRunner.class)
public abstract class WithFeed {
	private FeedServer feed;

	@Before
	public void startFeed() throws IOException {
		feed = new FeedServer(FeedServer.DEFAULT_DATA);
	}

	@After
	public void stopFeed() {
		feed.stop();
	}

	static weatherApp app() {
		return (weatherApp) RuntimeEnvironment.getApplication();
	}

	static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	static Intent nextStarted() {
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}
}
