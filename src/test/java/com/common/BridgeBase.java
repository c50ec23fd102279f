package com.common;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.webkit.WebView;

import com.lorvara.livetv.LorvaRaMainActivity;
import com.lorvara.livetv.R;
import com.welnovia.javascriptutil.CommandConstants;

import java.time.Duration;
import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.List;

import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.MediaInfo;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowSystemClock;

/**
 * Starts the app and does the page's part: calls the JavaScript interface and reads the
 * javascript: calls that the app loads into its web views.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class BridgeBase {
	public static final String[] WEB_VIEWS = { "fullView", "leftMenu", "rightMenu", "topMenu", "bottomMenu",
			"channelGuide", "popupView" };
	protected ActivityController<LorvaRaMainActivity> controller;
	protected MainActivity activity;
	protected ShadowMediaPlayer player;
	/**
	 * Keyed by identity: the same URL text loaded again is a new String object and is reported
	 * again.
	 */
	private final IdentityHashMap<String, Boolean> seen = new IdentityHashMap<String, Boolean>();

	@Before
	public void startApp() {
		controller = Robolectric.buildActivity(LorvaRaMainActivity.class).setup();
		activity = controller.get();
	}

	/** The host's part for the player: the surface is ready and any stream plays (a minute long). */
	public void surfaceReady() {
		// AsyncTasks run at once on the calling thread, so the player's background setup finishes
		// inside settle.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		SurfaceView surface = (SurfaceView) activity.findViewById(R.id.videoView);
		for (SurfaceHolder.Callback callback : shadowOf(surface).getFakeSurfaceHolder().getCallbacks()) {
			callback.surfaceCreated(surface.getHolder());
		}
		// Every data source reads as 60000 ms long, with no preparation delay.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new MediaInfo(60000, 0));
		// Keeps the shadow of the most recently created player.
		ShadowMediaPlayer.setCreateListener((mediaPlayer, shadow) -> player = shadow);
	}

	/** The page plays a channel; the native player starts it. */
	protected String play() {
		surfaceReady();
		return call("CmdPlayChannel", "{\"url\":\"https://cdn.example/live/ch1.m3u8\",\"id\":\"ch1\",\"contentType\":\"live\"}");
	}

	/** Sends a command with the given request_param; answers the javascript: call loaded into fullView. */
	protected String call(String command, String param) {
		send(command, "cb", "{\"request_id\":\"1\",\"request_param\":" + param + "}");
		return loaded("fullView");
	}

	public List<String> send(String command, String callback, String json) {
		JavascriptHandler handler = (JavascriptHandler) shadowOf(view("fullView"))
				.getJavascriptInterface(MainActivity.JAVASCRIPT_INTERFACE);
		handler.executeCommand(command, callback, json);
		return settle(Duration.ZERO);
	}

	/**
	 * Waits for the command threads, runs the main looper (its clock moved on by the given time) and
	 * returns each javascript: call loaded meanwhile, as "view: call".
	 */
	public List<String> settle(Duration elapsed) {
		List<String> calls = new ArrayList<String>();
		// Repeats until a pass finds no command thread, since a looper task may start new ones.
		for (boolean busy = true; busy;) {
			busy = false;
			for (Thread thread : Thread.getAllStackTraces().keySet()) {
				if (thread.getName().startsWith(CommandConstants.EXECUTE_CMD)) {
					try {
						// Up to 20 s per thread; one still alive after that is joined again on the
						// next pass.
						thread.join(20000);
					} catch (InterruptedException e) {
						throw new RuntimeException(e);
					}
					busy = true;
				}
			}
			// The clock moves once per call; later passes add zero.
			ShadowSystemClock.advanceBy(elapsed);
			elapsed = Duration.ZERO;
			while (!shadowOf(Looper.getMainLooper()).isIdle()) {
				shadowOf(Looper.getMainLooper()).runOneTask();
				// Read after every task, since a later task may replace a view's last URL before
				// it is read.
				for (String name : WEB_VIEWS) {
					String url = loaded(name);
					if (url != null && url.startsWith("javascript:") && seen.put(url, true) == null) {
						calls.add(name + ": " + url);
					}
				}
			}
		}
		return calls;
	}

	public WebView view(String name) {
		return (WebView) activity.findViewById(activity.getResources().getIdentifier(name, "id", activity.getPackageName()));
	}

	public String loaded(String name) {
		return shadowOf(view(name)).getLastLoadedUrl();
	}

	/** The response object of a javascript:handleResponse('callback',"json") call. */
	public static JSONObject answer(String call) {
		try {
			// For javascript:handleResponse('cb',"{\"a\":1}") this gives "{\"a\":1}": a JSON
			// string, parsed once to the text and again to the object.
			String escaped = call.substring(call.indexOf("',\"") + 2, call.length() - 1);
			return (JSONObject) new JSONParser().parse((String) new JSONParser().parse(escaped));
		} catch (Exception e) {
			throw new AssertionError("No answer: " + call, e);
		}
	}
}
