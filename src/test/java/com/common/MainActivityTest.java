/*
 * Checks LorvaRaMainActivity's start, its command bridge and its notifications through BridgeBase,
 * which starts a fresh activity before each test. Commands go in through send or call, and answers
 * are read back as the javascript: URL last loaded into a web view and parsed by answer. One test
 * holds the command threads on their first printed line, to show that two calls made back to back
 * each keep their own callback.
 */
package com.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;

import com.telverel.alvobex.javascriptutil.AppConstants;
import com.welnovia.javascriptutil.CommandConstants;
import com.welnovia.javascriptutil.CommandInterface;
import com.welnovia.javascriptutil.Utils;

import java.io.PrintStream;
import java.time.Duration;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.json.simple.JSONObject;
import org.junit.Test;

public class MainActivityTest extends BridgeBase {

	@Test
	public void startLaysOutViewsRegistersBridgeAndLoadsUi() {
		assertEquals(AppConstants.SERVER_BASE_URL, loaded("fullView"));
		for (String name : WEB_VIEWS) {
			assertNotNull(name, shadowOf(view(name)).getJavascriptInterface(MainActivity.JAVASCRIPT_INTERFACE));
		}
		// The number of commands in CommandInterface's map once the app has started; adding or
		// removing a command changes this count.
		assertEquals(22, CommandInterface.getCommandMap().size());
		assertEquals(activity, Utils.getInstance().getMainActivity());
	}

	@Test
	public void invalidJsonAndUnmappedCommandGetNoAnswer() {
		// Unparsable JSON, and a command name missing from the map, each load nothing new, so
		// settle returns an empty list for both.
		assertTrue(send("CmdPassThrough", "cb", "{not json").isEmpty());
		assertTrue(send("CmdNoSuchCommand", "cb", "{\"request_id\":\"1\",\"request_param\":{}}").isEmpty());
	}

	@Test
	public void callsInQuickSuccessionKeepTheirOwnRequests() {
		JavascriptHandler handler = (JavascriptHandler) shadowOf(view("fullView"))
				.getJavascriptInterface(MainActivity.JAVASCRIPT_INTERFACE);
		// The command threads wait in their first line of output until both calls are made.
		CountDownLatch bothMade = new CountDownLatch(1);
		PrintStream out = System.out;
		// Replaces System.out with a stream that stalls any line starting "JavascriptHandler ::
		// command" until the latch opens or 20 seconds pass. All other lines pass straight
		// through.
		System.setOut(new PrintStream(out, true) {
			@Override
			public void println(String line) {
				try {
					if (line.startsWith("JavascriptHandler :: command")) bothMade.await(20, TimeUnit.SECONDS);
				} catch (InterruptedException e) {
					throw new RuntimeException(e);
				}
				super.println(line);
			}
		});
		try {
			handler.executeCommand("CmdGetOrientation", "a", "{\"request_id\":\"1\",\"request_param\":{}}");
			handler.executeCommand("CmdPassThrough", "b", "{\"request_id\":\"2\",\"request_param\":{}}");
			// Opens the latch only after both executeCommand calls have returned, so each command
			// thread goes on only once the other call has also been made.
			bothMade.countDown();
			String calls = settle(Duration.ZERO).toString();
			// Each callback name, a and b, must show up in its own handleResponse call, so neither
			// request was lost to the other.
			assertTrue(calls, calls.contains("handleResponse('a',") && calls.contains("handleResponse('b',"));
		} finally {
			// Restores System.out even when an assertion fails, so later tests print normally and
			// are not stalled.
			System.setOut(out);
		}
	}

	@Test
	public void rotationAndResumeNotifyThePage() {
		Configuration landscape = new Configuration(activity.getResources().getConfiguration());
		landscape.orientation = Configuration.ORIENTATION_LANDSCAPE;
		activity.onConfigurationChanged(landscape);
		assertEquals("landscape", ((JSONObject) answer(loaded("fullView")).get("response_param")).get("orientation"));
		call("CmdPassThrough", "{}");
		// Pausing and then resuming runs the activity's lifecycle. settle then runs the main
		// looper's pending tasks, so the resume notification reaches fullView before the check.
		controller.pause().resume();
		settle(Duration.ZERO);
		assertTrue(loaded("fullView").startsWith("javascript:handleResponse('" + CommandConstants.CMD_APP_RESUMED_NOTIFY + "',"));
	}

	@Test
	public void pushMessageIsPostedAndAnsweredAgainOnResume() {
		// A push broadcast carrying a message and a target view. The test expects the answer in
		// channelGuide, one entry in the notification manager, and a connectionChange call in
		// fullView.
		activity.sendBroadcast(new Intent("com.google.android.c2dm.intent.RECEIVE").addCategory("com.lorvara.livetv")
				.putExtra("message", "Hello").putExtra("view", "channelGuide"));
		settle(Duration.ZERO);
		String push = loaded("channelGuide");
		assertTrue(push, push.startsWith("javascript:handleResponse('CmdNotifyGooglePush',"));
		assertEquals("Hello", ((JSONObject) answer(push).get("response_param")).get("message"));
		NotificationManager manager = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
		assertEquals(1, shadowOf(manager).size());
		assertTrue(loaded("fullView").contains("connectionChange"));
		controller.pause().resume();
		settle(Duration.ZERO);
		assertTrue(loaded("channelGuide") != push);
	}
}
