/*
 * Runs commands whose work reaches the backend at the URLs they are given, then checks both their
 * answers and what the backend stored for the user. Each test instance draws a random user name,
 * so register creates a new account every time and records from one test can't satisfy another.
 * Reports sent from their own threads are polled through details, which reads the user's record
 * with the stored authorization until the wanted key appears.
 */
package com.telverel.alvobex.javascriptutil.commandobjects;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.location.Location;
import android.location.LocationManager;

import com.common.BridgeBase;
import com.telverel.alvobex.service.PushNotificationService;
import com.welnovia.communication.communicator.WelnoViaCommunicator;
import com.welnovia.javascriptutil.CommandConstants;
import com.welnovia.javascriptutil.Utils;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.UUID;

import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;
import org.junit.Test;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/** Commands that reach the backend stand-in. */
public class BackendCommandsTest extends BridgeBase {
	/**
	 * Random per instance. JUnit makes a new instance for each test method, so each test registers
	 * a fresh user.
	 */
	private final String user = "u" + UUID.randomUUID();

	private JSONObject serverResponse(String call) {
		// Takes response_param.server_response out of a handleResponse call. If the call holds no
		// answer, answer throws an AssertionError.
		return (JSONObject) ((JSONObject) answer(call).get("response_param")).get("server_response");
	}

	/** Registers the user through CmdSendGenericRequest, as the page does. */
	private JSONObject register() {
		// POSTs un and password through the generic request command and returns the server's
		// answer, which holds the new user's id.
		return serverResponse(call("CmdSendGenericRequest", "{\"url\":\"https://api.mediaportal.example/portal/API/user\","
				+ "\"type\":\"POST\",\"server_request\":{\"un\":\"" + user + "\",\"password\":\"pw\"}}"));
	}

	private String login(String password) {
		// Logs in with the registered user name and the given password; login("wrong") drives the
		// error path.
		return call("CmdLogin", "{\"authType\":\"REGULAR\",\"username\":\"" + user + "\",\"password\":\"" + password + "\"}");
	}

	@Test
	public void sendGenericRequestAnswersServerResponse() {
		JSONObject registered = register();
		assertEquals(user, registered.get("un"));
		assertNotNull(registered.get("id"));
	}

	@Test
	public void loginRegularAnswersTheUserAndKeepsCredentials() {
		String id = (String) register().get("id");
		assertEquals(id, serverResponse(login("pw")).get("id"));
		assertEquals(id, Utils.getInstance().getValue(CommandConstants.USER_ID));
		assertNotNull(Utils.getInstance().getAuthorization());
	}

	@Test
	public void loginWithWrongPasswordAnswersErrorAndForgetsCredentials() {
		register();
		assertNotNull(serverResponse(login("wrong")).get("error"));
		assertNull(Utils.getInstance().getAuthorization());
	}

	/** The user's record at the backend, once it holds the key (bounded wait: reports go on their own threads). */
	private JSONObject details(String key) throws Exception {
		JSONObject record = null;
		// Polls at most 100 times, 100 ms apart (about 10 seconds), and stops once the record has
		// the key. If the key never appears, it returns the last record read, so the caller's
		// assertion fails on it.
		for (int i = 0; i < 100 && (record == null || record.get(key) == null); i++, Thread.sleep(100)) {
			// Reads with the authorization the login left in Utils, so it only works after login.
			String details = new WelnoViaCommunicator("d", "1").executeGenericRequest(
					"https://api.streamhub.example/service/user/details", "GET", Utils.getInstance().getAuthorization(), null);
			record = (JSONObject) new JSONParser().parse(details);
		}
		return record;
	}

	@Test
	public void channelStartPauseAndStopReachBackend() throws Exception {
		register();
		login("pw");
		play();
		// Moves the main looper's clock on by 10 seconds, so the start report scheduled by play
		// gets to run.
		settle(Duration.ofSeconds(10));
		JSONObject start = (JSONObject) details("start_channel").get("start_channel");
		assertEquals("ch1", start.get("currentChannel"));
		assertEquals("live", start.get("contentType"));
		call("CmdPauseChannel", "{}");
		// Pausing must produce an update_stream_time report that names the channel as videoId.
		assertEquals("ch1", ((JSONObject) details("update_stream_time").get("update_stream_time")).get("videoId"));
		call("CmdStopPlayer", "{}");
		assertEquals("ch1", ((JSONObject) details("end_channel").get("end_channel")).get("currentChannel"));
	}

	@Test
	public void loginSendsRegistrationIdAndLocation() throws Exception {
		PackageInfo services = new PackageInfo();
		services.packageName = "com.google.android.gms";
		shadowOf(activity.getPackageManager()).installPackage(services);
		// Runs async tasks at once on the calling thread, so work the app starts through them
		// finishes inside the test.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		// Utils keeps the LocationManager of an earlier test's activity
		Field locationManager = Utils.class.getDeclaredField("locationManager");
		locationManager.setAccessible(true);
		// With the field null, the test expects the restarted app to pick up this activity's
		// LocationManager, whose last known GPS fix is set below.
		locationManager.set(Utils.getInstance(), null);
		// Starts a second activity after the package and the field are set, so that its start sees
		// both.
		startApp();
		Location location = new Location(LocationManager.GPS_PROVIDER);
		location.setLatitude(48.2);
		location.setLongitude(16.4);
		shadowOf((LocationManager) activity.getSystemService(Context.LOCATION_SERVICE))
				.setLastKnownLocation(LocationManager.GPS_PROVIDER, location);
		String registrationId = new PushNotificationService().getRegistrationId(activity);
		// A registration id must exist before login, since the login is expected to send it to the
		// backend as pn.
		assertFalse(registrationId.isEmpty());
		register();
		login("pw");
		assertEquals(registrationId, details("pn").get("pn"));
		assertEquals(48.2, ((Number) ((JSONObject) details("location").get("location")).get("lat")).doubleValue(), 0);
	}

	@Test
	public void uncaughtExceptionIsReportedWithDeviceInformation() throws Exception {
		register();
		login("pw");
		// The exception escapes the thread uncaught. The test expects the app's uncaught-exception
		// handling to report it, and details then waits for the app_crash record.
		Thread thread = new Thread(() -> {
			throw new IllegalStateException("boom");
		});
		thread.start();
		thread.join();
		JSONObject crash = (JSONObject) details("app_crash").get("app_crash");
		assertEquals("boom", crash.get("message"));
		assertEquals("1.0", crash.get("appVersion"));
	}
}
