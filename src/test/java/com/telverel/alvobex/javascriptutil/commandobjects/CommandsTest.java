/*
 * Sends each bridge command through BridgeBase, then checks both the answer loaded into a web view
 * and the effect on the activity, the player, Utils' saved values or a system service shadow.
 * param requires error_code "0" before it returns response_param, so any command error fails the
 * test right there. Player tests begin with play, which readies the surface and starts a channel;
 * the shadow of the last created MediaPlayer is then held in player.
 */
package com.telverel.alvobex.javascriptutil.commandobjects;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.common.BridgeBase;
import com.lorvara.livetv.R;
import com.telverel.alvobex.javascriptutil.AppConstants;
import com.welnovia.javascriptutil.CommandConstants;
import com.welnovia.javascriptutil.Utils;

import java.io.File;
import java.nio.file.Files;

import org.json.simple.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkInfo;

public class CommandsTest extends BridgeBase {

	private JSONObject param(String call) {
		// Parses the call twice: once for the check and once for the result. A call with no answer
		// throws an AssertionError from answer.
		assertEquals("0", answer(call).get("error_code"));
		return (JSONObject) answer(call).get("response_param");
	}

	private View byId(int id) {
		return activity.findViewById(id);
	}

	@Test
	public void playChannelStartsNativePlayerAndAnswersNetwork() {
		// The play answer carries the network state. isOnWifi only has to be present here, not
		// hold a given value.
		assertNotNull(param(play()).get("isOnWifi"));
		assertEquals(ShadowMediaPlayer.State.STARTED, player.getState());
		assertEquals(View.VISIBLE, byId(R.id.videoViewParent).getVisibility());
	}

	@Test
	public void pauseChannelAnswersTheTime() {
		play();
		// Runs the main looper through 3 seconds of simulated time, so the pause answer's time is
		// 3000 ms into the stream.
		shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(3));
		// The JSON parser yields a Long here; reading it through Number keeps the check
		// independent of the exact numeric type.
		assertEquals(3000L, ((Number) param(call("CmdPauseChannel", "{}")).get("time")).longValue());
		assertEquals(ShadowMediaPlayer.State.PAUSED, player.getState());
	}

	@Test
	public void stopPlayerReleasesAndHidesThePlayer() {
		play();
		param(call("CmdStopPlayer", "{}"));
		// The shadow player reaches END once it has been released.
		assertEquals(ShadowMediaPlayer.State.END, player.getState());
		assertEquals(View.GONE, byId(R.id.videoViewParent).getVisibility());
	}

	@Test
	public void switchPlayerSavesChoiceAndPlaysInExternalPlayer() {
		play();
		// The chosen external player is saved under PLAYER_TYPE, and the current channel's URL is
		// handed to that player's package.
		param(call("CmdSwitchPlayer", "{\"player\":\"vlc\"}"));
		assertEquals(AppConstants.PLAYER_TYPE_VLC, Utils.getInstance().getValue(AppConstants.PLAYER_TYPE));
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals("org.videolan.vlc", intent.getPackage());
		assertEquals("https://cdn.example/live/ch1.m3u8", intent.getDataString());
	}

	@Test
	public void togglePlayerWithInvalidPlanStopsIt() {
		play();
		// invalidPlan stops and hides the player even though show is true.
		param(call("CmdTogglePlayer", "{\"show\":true,\"invalidPlan\":true}"));
		assertEquals(ShadowMediaPlayer.State.END, player.getState());
		assertEquals(View.GONE, byId(R.id.videoViewParent).getVisibility());
	}

	private long nextTaskIn() {
		// Milliseconds from now until the main looper's next scheduled task, by the shadow clock.
		// For example, a task due at uptime 15000 with uptime now at 8000 gives 7000.
		return shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime().toMillis() - SystemClock.uptimeMillis();
	}

	@Test
	public void transitionVodPlaysVodWithoutStartReport() {
		play();
		// Right after play, a task is due within 10 s. After the switch to VOD the next task is
		// further out, which the test reads as no start report being scheduled.
		assertTrue(nextTaskIn() <= 10000); // the start report
		param(call("CmdTransitionVOD", "{}"));
		param(call("CmdPlayChannel", "{\"url\":\"https://cdn.example/vod/1.mp4\",\"id\":\"v1\",\"isVod\":true}"));
		assertEquals(ShadowMediaPlayer.State.STARTED, player.getState());
		assertTrue(nextTaskIn() > 10000); // only the player's end of media
	}

	@Test
	public void getHttpHeaderAnswersDeviceHeaders() {
		JSONObject headers = param(call("CmdGetHttpHeader", "{}"));
		assertEquals("android", headers.get("X-DEVICE-TYPE"));
		assertEquals("1.0", headers.get("X-VERSION-NO"));
		assertNotNull(headers.get("X-DEVICE-ID"));
	}

	@Test
	public void passThroughAnswersItsRequest() throws Exception {
		String call = call("CmdPassThrough", "{}");
		assertTrue(call, call.startsWith("javascript:handleResponse('cb',"));
		assertEquals("1", answer(call).get("request_id"));
		// The full text of the answer is also expected in log.txt, in the app's files folder.
		assertTrue(new String(Files.readAllBytes(new File(activity.getFilesDir(), "log.txt").toPath())).contains(call));
	}

	@Test
	public void requestWithoutParametersIsAnswered() {
		// request_param is missing; the command must still answer, here with portrait.
		send("CmdGetOrientation", "cb", "{\"request_id\":\"1\"}");
		assertEquals("portrait", param(loaded("fullView")).get("orientation"));
	}

	@Test
	public void manageWebViewOpensAndClosesLeftMenu() {
		param(call("CmdManageWebView", "{\"type\":\"open\",\"name\":\"leftMenu\",\"urlSuffix\":\"menu\"}"));
		assertEquals(View.VISIBLE, view("leftMenu").getVisibility());
		// The answer to opening a view goes to leftMenu itself, not to fullView, with isHidden
		// false.
		assertEquals(false, param(loaded("leftMenu")).get("isHidden"));
		param(call("CmdManageWebView", "{\"type\":\"close\",\"name\":\"leftMenu\"}"));
		assertEquals(View.GONE, view("leftMenu").getVisibility());
		assertEquals(true, param(loaded("leftMenu")).get("isHidden"));
	}

	@Test
	public void isUserOnWifiAnswersNetwork() {
		JSONObject network = param(call("CmdIsUserOnWifi", "{}"));
		assertNotNull(network.get("isOnWifi"));
		// A device without a mobile radio, off wifi
		ConnectivityManager manager = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
		// With null mobile info and a disconnected wifi info, isOnWifi must be false and no speed
		// reported.
		shadowOf(manager).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
		shadowOf(manager).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
				NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));
		network = param(call("CmdIsUserOnWifi", "{}"));
		assertEquals(false, network.get("isOnWifi"));
		assertNull(network.get("speed"));
	}

	@Test
	public void logoutForgetsTheUser() {
		// Saves credentials directly in Utils, so getAuthorization returns a value without going
		// through a login.
		Utils.getInstance().save(CommandConstants.USERNAME, "ann");
		Utils.getInstance().save(CommandConstants.PASSWORD, "pw");
		Utils.getInstance().save(CommandConstants.AUTHTYPE, CommandConstants.AUTHTYPE_REGULAR);
		assertNotNull(Utils.getInstance().getAuthorization());
		param(call("CmdLogout", "{}"));
		assertNull(Utils.getInstance().getAuthorization());
		// Logout leaves the password as an empty string, not null.
		assertEquals("", Utils.getInstance().getValue(CommandConstants.PASSWORD));
	}

	@Test
	public void openWebViewAnswersWhenSuccessUrlIsReached() {
		// The command answers nothing at once: fullView still holds its start URL until the popup
		// reaches the success URL.
		assertEquals(AppConstants.SERVER_BASE_URL, call("CmdOpenWebView",
				"{\"url\":\"https://ads.example/c\",\"successUrl\":\"https://ads.example/ok\",\"failureUrl\":\"https://ads.example/no\"}"));
		assertEquals("https://ads.example/c", loaded("popupView"));
		assertEquals(View.VISIBLE, view("popupView").getVisibility());
		// Simulates the popup starting to load the success URL with a query added. The answer must
		// be success, and the popup must be hidden.
		shadowOf(view("popupView")).getWebViewClient().onPageStarted(view("popupView"), "https://ads.example/ok?id=2", null);
		settle(java.time.Duration.ZERO);
		assertEquals("success", param(loaded("fullView")).get("status"));
		assertEquals(View.GONE, view("popupView").getVisibility());
	}

	@Test
	public void getOrientationAnswersPortrait() {
		assertEquals("portrait", param(call("CmdGetOrientation", "{}")).get("orientation"));
	}

	@Test
	public void toggleNotificationBarHidesIt() {
		param(call("CmdToggleNotificationBar", "{\"show\":false}"));
		assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
	}

	@Test
	public void downloadFileEnqueuesAndRemembersTarget() {
		param(call("CmdDownloadFile", "{\"url\":\"https://cdn.example/v.mp4\",\"id\":\"v1\",\"name\":\"v.mp4\",\"desc\":\"d\"}"));
		DownloadManager manager = (DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE);
		assertEquals(1, shadowOf(manager).getRequestCount());
		// The target path is saved under the request id and ends with the app's download folder
		// plus the file name.
		assertTrue(Utils.getInstance().getValue("v1").endsWith("/alvobex/v.mp4"));
	}

	@Test
	public void downloadFileRefusesNameOutsideItsFolder() {
		// A name containing .. points outside the folder, and the command answers with error_code
		// "1".
		String call = call("CmdDownloadFile", "{\"url\":\"https://cdn.example/v.mp4\",\"id\":\"v1\",\"name\":\"../v.mp4\",\"desc\":\"d\"}");
		assertEquals("1", answer(call).get("error_code"));
	}

	@Test
	public void rrFrameworkNotificationShowsCampaignInPopup() {
		// The JSON tail shared by both calls: it closes the url string and adds the screens and
		// appId, with an empty landscape screen.
		String campaign = "\",\"portraitScreen\":\"p1\",\"landscapeScreen\":\"\",\"appId\":\"a\"}";
		param(call("CmdHandleRRFrameworkNotification", "{\"url\":\"https://rr.example/c" + campaign));
		// A campaign URL outside SERVER_BASE_URL still answers without error, but loads nothing
		// into popupView.
		assertNull(loaded("popupView"));
		param(call("CmdHandleRRFrameworkNotification", "{\"url\":\"" + AppConstants.SERVER_BASE_URL + "c" + campaign));
		// The popup URL carries the portrait screen id and the appId as query parameters, with
		// more parameters after them.
		assertTrue(loaded("popupView").startsWith(AppConstants.SERVER_BASE_URL + "c?screenId=p1&appId=a&"));
		assertEquals(View.VISIBLE, view("popupView").getVisibility());
	}

	@Test
	public void setVideoIdSavesIt() {
		param(call("CmdSetVideoID", "{\"videoId\":\"v9\"}"));
		assertEquals("v9", Utils.getInstance().getValue(CommandConstants.VIDEO_ID));
	}

	@Test
	public void drmAnswersWhetherWidevinePlays() {
		// In this test environment the DRM command answers canDRM false.
		assertEquals(false, param(call("CmdDRM", "{}")).get("canDRM"));
	}

	@Test
	public void showAdShowsAndHidesIt() {
		param(call("CmdShowAd", "{\"show\":true,\"text\":\"Buy\",\"url\":\"https://ads.example/\"}"));
		TextView ad = (TextView) byId(R.id.adView);
		assertEquals("Buy", ad.getText().toString());
		assertEquals(View.VISIBLE, ad.getVisibility());
		param(call("CmdShowAd", "{\"show\":false,\"text\":\"Buy\"}"));
		assertEquals(View.GONE, ad.getVisibility());
	}

	@Test
	public void openBrowserStartsIt() {
		param(call("CmdOpenBrowser", "{\"url\":\"https://shop.example/\"}"));
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		assertEquals("https://shop.example/", intent.getDataString());
		// Opening the browser also turns off the resume notification flag in Utils.
		assertFalse(Utils.getInstance().isSendResumeNotification());
	}
}
