package com.common;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.notification.Failure;

/**
 * The app's start: runs LorvaRaMainActivity in Robolectric and does the page's part. Each line
 * "command callbackFunction json" read from standard input goes to the JavaScript interface; each
 * javascript: call that the app loads into a web view is printed as "view: call". The app's own
 * output goes to standard error. The main looper's clock follows real time; the host's player plays
 * any stream.
 */
public class AppStart extends BridgeBase {
	/**
	 * A distinct instance compared by identity, so an input line that reads "end" does not stop
	 * the loop.
	 */
	private static final String END = new String("end");

	public static void main(String[] args) {
		Result result = new JUnitCore().run(AppStart.class);
		for (Failure failure : result.getFailures()) {
			System.err.println(failure.getTrace());
		}
		// The exit code is 0 only if the run method passed.
		System.exit(result.wasSuccessful() ? 0 : 1);
	}

	@Test
	public void run() throws Exception {
		PrintStream out = System.out;
		// Standard output carries only the page's part; the app's own prints go to standard error.
		System.setOut(System.err);
		final LinkedBlockingQueue<String> lines = new LinkedBlockingQueue<String>();
		Thread reader = new Thread(new Runnable() {
			public void run() {
				try {
					BufferedReader in = new BufferedReader(new InputStreamReader(System.in, "UTF-8"));
					for (String line; (line = in.readLine()) != null;) {
						lines.put(line);
					}
					lines.put(END);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		// A daemon, so a reader blocked on standard input never keeps the JVM alive.
		reader.setDaemon(true);
		reader.start();
		surfaceReady();
		out.println("fullView: " + loaded("fullView"));
		long last = System.nanoTime();
		long quiet = 0;
		// After the last line, the app's work goes on until nothing was loaded for 3 seconds.
		for (boolean end = false; !end || quiet < 3000000000L;) {
			// Wakes at least every 100 ms, so the looper follows real time even with no input.
			String line = lines.poll(100, TimeUnit.MILLISECONDS);
			long now = System.nanoTime();
			List<String> calls = settle(Duration.ofNanos(now - last));
			// Quiet time grows only while settle loads nothing; any load sets it back to zero.
			quiet = calls.isEmpty() ? quiet + now - last : 0;
			last = now;
			end |= line == END;
			// Limit 3 keeps spaces inside the json, e.g. "CmdX cb {\"a\": 1}" splits into three
			// parts.
			String[] parts = line == null || line == END ? new String[0] : line.trim().split("\\s+", 3);
			if (parts.length == 3) {
				calls.addAll(send(parts[0], parts[1], parts[2]));
			} else if (parts.length > 0 && parts[0].length() > 0) {
				System.err.println("Expected: <command> <callbackFunction> <json>");
			}
			for (String call : calls) {
				out.println(call);
			}
		}
		out.flush();
	}
}
