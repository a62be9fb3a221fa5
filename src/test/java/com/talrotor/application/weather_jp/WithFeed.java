/*
 * Base for the Robolectric tests that need the feed. Before each test it starts FeedServer and
 * wraps the default ProxySelector, so that every proxy lookup for a URI is recorded in feedCallers
 * and can be held back by a latch. After each test it releases held lookups, restores the selector
 * and stops the server. The static helpers give the application object, a view's text and the next
 * started activity.
 */
package com.talrotor.application.weather_jp;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import java.io.IOException;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;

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
	/**
	 * Captured at construction, before startFeed replaces the default, so that stopFeed restores
	 * the original selector.
	 */
	private final ProxySelector system = ProxySelector.getDefault();
	/**
	 * A zero-count latch lets await return at once; the field is volatile so that feed threads see
	 * the latch that holdFeed puts in its place.
	 */
	private volatile CountDownLatch held = new CountDownLatch(0);
	/** The threads that asked for the feed, in order. */
	final List<Thread> feedCallers = new CopyOnWriteArrayList<Thread>();

	@Before
	public void startFeed() throws IOException {
		feed = new FeedServer(FeedServer.DEFAULT_DATA);
		ProxySelector.setDefault(new ProxySelector() {
			@Override
			public List<Proxy> select(URI uri) {
				// The thread is recorded before it waits, so tests can count a request that is
				// still held.
				feedCallers.add(Thread.currentThread());
				try {
					held.await();
				} catch (InterruptedException e) {
					// The interrupt flag is set again and the lookup still answers.
					Thread.currentThread().interrupt();
				}
				return system.select(uri);
			}

			@Override
			public void connectFailed(URI uri, SocketAddress address, IOException e) {
				system.connectFailed(uri, address, e);
			}
		});
	}

	@After
	public void stopFeed() {
		// Counting down first lets any held lookup finish before the selector and the server go
		// away.
		held.countDown();
		ProxySelector.setDefault(system);
		feed.stop();
	}

	/** Feed requests wait, as on a slow network, until releaseFeed. */
	void holdFeed() {
		// A used latch can't be reset, so a new one is made. Lookups already past await are not
		// held.
		held = new CountDownLatch(1);
	}

	void releaseFeed() {
		held.countDown();
	}

	static weatherApp app() {
		return (weatherApp) RuntimeEnvironment.getApplication();
	}

	static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	/**
	 * Gives null when no activity was started, and each call takes the next one off the queue.
	 */
	static Intent nextStarted() {
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}
}
