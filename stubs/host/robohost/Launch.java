// The host's part of the start: Robolectric stands in for Android. It starts the feed stand-in, launches
// the manifest's launcher activity with its Application, lets the weather list finish loading and prints
// the text of the shown views, a line a list row. -Dshot=FILE.png also saves the window as a PNG;
// -Dfeed.data=FILE names another feed data file.
package robohost;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityGroup;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;


import com.talrotor.application.weather_jp.R;

import java.io.FileOutputStream;
import java.nio.file.Path;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import weatherfeed.FeedServer;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h720dp")
public class Launch {

	public static void main(String[] args) {
		Result result = JUnitCore.runClasses(Launch.class);
		for (Failure failure : result.getFailures()) System.err.println(failure.getTrace());
		System.exit(result.wasSuccessful() ? 0 : 1);
	}

	/** Runs the main looper, frames included, until done holds, while the app's worker threads load. */
	public static void settle(BooleanSupplier done) throws InterruptedException {
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			// Robolectric's looper runs nothing by itself: each pass advances its clock 50 ms,
			// running due messages and frames, where a device's time would pass alone.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			if (done.getAsBoolean()) {
				shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
				return;
			}
			if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting for the app");
			// The real sleep gives the app's worker threads time, since looper time passes only
			// through idleFor.
			Thread.sleep(10);
		}
	}

	@Test
	public void start() throws Exception {
		FeedServer feed = new FeedServer(Path.of(System.getProperty("feed.data", FeedServer.DEFAULT_DATA.toString())));
		try {
			Context app = RuntimeEnvironment.getApplication();
			Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
			Class<? extends Activity> launcher = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
			Activity shown = Robolectric.buildActivity(launcher, intent).setup().get();
			// The launcher must be an ActivityGroup holding an activity named tab1, or this cast
			// or the later findViewById fails.
			Activity list = ((ActivityGroup) shown).getLocalActivityManager().getActivity("tab1");
			settle(() -> ((ListView) list.findViewById(R.id.lvWeatherList)).getAdapter() != null);
			View window = shown.getWindow().getDecorView();
			List<String> lines = new ArrayList<String>();
			collect(window, lines);
			System.out.println(String.join("\n", lines));
			String shot = System.getProperty("shot");
			if (shot != null) {
				Bitmap bitmap = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
				window.draw(new Canvas(bitmap));
				try (FileOutputStream out = new FileOutputStream(shot)) {
					bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
				}
			}
		} finally {
			feed.stop();
		}
	}

	private static void collect(View view, List<String> lines) {
		if (view.getVisibility() != View.VISIBLE) return;
		if (view instanceof AdapterView) {
			ViewGroup rows = (ViewGroup) view;
			for (int i = 0; i < rows.getChildCount(); i++) {
				List<String> row = new ArrayList<String>();
				collect(rows.getChildAt(i), row);
				lines.add("- " + String.join("  ", row));
			}
		} else if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), lines);
		} else if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			lines.add(((TextView) view).getText().toString().replace('\n', ' '));
		}
	}
}
