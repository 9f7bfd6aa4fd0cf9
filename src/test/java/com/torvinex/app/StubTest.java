/*
 * Base for Robolectric tests that run the app's screens against a StubServer started fresh before
 * each test. Its static helpers drive the main looper in real time until a condition holds or
 * connection attempts stop. offline() changes the JVM-wide http.proxyPort property, so the app's
 * later requests go to a socket that closes every connection unanswered, and settled() then waits
 * for the app's retries to end. The other helpers read view texts and list rows, or follow a click
 * into the next screen.
 */
package com.torvinex.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.torvinex.stub.StubServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Tests against the stub server, which the proxy setting points the app at. */
@RunWith(RobolectricTestRunner.class)
public abstract class StubTest {
	/**
	 * Set anew before each test; subclasses read its recorded users and calls to check what the
	 * app sent.
	 */
	protected StubServer server;

	@Before
	public void startServer() {
		server = StubServer.start();
	}

	/** Runs the main looper, its clock going on with the real one, until the condition holds; fails after 15 s. */
	protected static void until(BooleanSupplier condition) {
		// The 15 s limit is measured on the wall clock, not the looper's clock, so the worker
		// threads the app uses for network calls get real time to answer.
		long end = System.currentTimeMillis() + 15000;
		while (true) {
			// Each 20 ms step advances the looper's clock and runs what became due, such as
			// delayed posts and results handed back from worker threads; the condition is checked
			// only after the step, so even a condition already true costs one step.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
			if (condition.getAsBoolean()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				fail("timed out");
			}
			try {
				// The real sleep lets worker threads progress between looper steps.
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	/** Points the proxy setting at a port that closes each connection unanswered, as a server out of reach; counts them. */
	protected static AtomicInteger offline() {
		AtomicInteger tries = new AtomicInteger();
		try {
			// Port 0 asks the OS for any free port, the backlog of 50 lets connections queue, and
			// binding to loopback keeps the port local.
			ServerSocket socket = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
			Thread thread = new Thread(() -> {
				while (true) {
					// try-with-resources closes each accepted connection at once, so the client
					// sees it closed with no reply; the loop ends only when accept throws, and
					// being a daemon the thread won't hold the JVM open.
					try (Socket connection = socket.accept()) {
						tries.incrementAndGet();
					} catch (IOException e) {
						return;
					}
				}
			});
			thread.setDaemon(true);
			thread.start();
			// Only the port property is changed here.
			System.setProperty("http.proxyPort", String.valueOf(socket.getLocalPort()));
		} catch (IOException e) {
			throw new AssertionError(e);
		}
		return tries;
	}

	/** Runs the main looper until no connection has come for 2.5 s of real time, and gives their count; fails after 30 s. */
	protected static int settled(AtomicInteger tries) {
		// -1 is below any count, so the first round always resets quiet to 0.
		int seen = -1;
		int quiet = 0;
		// quiet counts consecutive rounds with no new connection: 50 rounds of a 50 ms sleep (plus
		// looper time) give the 2.5 s, and 600 rounds give the 30 s limit; e.g. counts 0, 3, 3, 3…
		// end after the 50th unchanged read of 3.
		for (int round = 0; quiet < 50; round++) {
			quiet = tries.get() == seen ? quiet + 1 : 0;
			seen = tries.get();
			if (round > 600) {
				fail("still asking after 30 s");
			}
			// Advancing the looper's clock lets the app's delayed retries fire, so their
			// connections arrive within the quiet window.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
			try {
				Thread.sleep(50);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
		return seen;
	}

	/** The texts of every TextView (buttons too) under a view. */
	protected static List<String> texts(View root) {
		List<String> out = new ArrayList<String>();
		// Hidden TextViews are skipped, but the walk still descends into every ViewGroup whatever
		// its visibility, so a visible text under a hidden parent is included; EditText contents
		// count too.
		if (root instanceof TextView && root.getVisibility() == View.VISIBLE) {
			out.add(((TextView) root).getText().toString());
		}
		if (root instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				out.addAll(texts(((ViewGroup) root).getChildAt(i)));
			}
		}
		return out;
	}

	/** Clicks a view and starts the screen that the click started, which must be of the given type. */
	protected static <T extends Activity> T open(Activity from, int id, Class<T> type) {
		// The click only records the start request under Robolectric; if it started nothing,
		// getNextStartedActivity gives null and the test fails with a NullPointerException rather
		// than an assertion; setup() takes the new activity through create, start and resume.
		from.findViewById(id).performClick();
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(type.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	/** One value of each row of a list whose rows are maps. */
	protected static List<String> column(ListView list, String key) {
		List<String> out = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			// String.valueOf turns a missing key into the text "null" instead of failing; a row
			// that isn't a Map fails with ClassCastException.
			out.add(String.valueOf(((Map<?, ?>) list.getAdapter().getItem(i)).get(key)));
		}
		return out;
	}
}
