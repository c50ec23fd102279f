/*
 * Hosts the app's single screen: onCreate maps eight layout views to names in views, gives each
 * XWalkView among them the JavascriptHandler interface and loads the server base URL into
 * fullView. Commands from the pages arrive as public calls such as openWebView, refreshWebView,
 * setTheChannel and playTheChannel; setTheChannel stores the fields that playTheChannel and the
 * prepare callback read. playTheChannel sends the URL to the external player package or starts
 * SurfaceWaitTask for the native MediaPlayer, and endChannel tears either down. Lifecycle
 * callbacks keep Utils' foreground and resume-notification flags current for onResume.
 */
package com.common;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.alvobex.drm.DrmManagerImpl;
import com.lorvara.livetv.R;
import com.telverel.alvobex.SurfaceWaitTask;
import com.telverel.alvobex.javascriptutil.AppConstants;
import com.telverel.alvobex.javascriptutil.CommandMappings;
import com.telverel.alvobex.javascriptutil.commandobjects.LoginWithFB;
import com.telverel.alvobex.javascriptutil.commandobjects.MenuOptionsNotificationCommand;
import com.telverel.alvobex.javascriptutil.commandobjects.OpenWebViewCommand;
import com.telverel.alvobex.javascriptutil.commandobjects.OrientationChangeNotificationCommand;
import com.telverel.alvobex.javascriptutil.commandobjects.PauseChannelCommand;
import com.telverel.alvobex.javascriptutil.commandobjects.PushNotificationCommand;
import com.telverel.alvobex.javascriptutil.commandobjects.UINotificationCommand;
import com.telverel.alvobex.service.ChannelService;
import com.telverel.alvobex.service.GcmBroadcastReceiver;
import com.telverel.alvobex.service.LocationService;
import com.telverel.alvobex.service.PushNotificationService;
import com.telverel.alvobex.system.SystemInformation;
import com.welnovia.javascriptutil.CommandConstants;
import com.welnovia.javascriptutil.Utils;

import java.io.IOException;
import java.util.HashMap;

import org.json.simple.JSONObject;
import org.xwalk.core.XWalkView;

import prirono.osa2.android.listeners.MediaPlayerListener;

/**
 * The app's screen: web views show the web UI, whose commands reach the native side through
 * JavascriptHandler, and channels play in the Android media player or in the external player.
 */
public class MainActivity extends Activity implements Player, SurfaceHolder.Callback {

	private static final String TAG = "MainActivity";
	public static final String JAVASCRIPT_INTERFACE = "JavascriptHandler";
	public static final String VIEW_POPUP = "popupView";
	private static final String VLC_PACKAGE = "org.videolan.vlc";
	private static final int VLC_REQUEST = 1;
	/**
	 * Set by each onCreate and read by getActivity and the crash handler, so it holds the most
	 * recently created instance, and null before the first.
	 */
	private static MainActivity activity;
	/**
	 * Static so the crash handler is installed once per process; otherwise a recreated activity
	 * would wrap the previous handler again and report each crash more than once.
	 */
	private static boolean crashReportsOn = false;

	/**
	 * Filled only in onCreate; a name not in it is ignored by openWebView and closeWebView and
	 * sends refreshWebView to fullView.
	 */
	private final HashMap<String, View> views = new HashMap<String, View>();
	private String viewToLoad;
	private XWalkView popupView;
	private View videoViewParent;
	private SurfaceView videoView;
	private TextView adView;
	/**
	 * Volatile so a read through isHasActiveHolder on any thread sees the last surface callback.
	 */
	private volatile boolean hasActiveHolder;
	private MediaPlayer mediaPlayer;
	/**
	 * In milliseconds, as MediaPlayer.getCurrentPosition returns; it changes only when
	 * pauseChannel pauses a playing player.
	 */
	private long currentVideoTime;
	private boolean vodTransition;
	/**
	 * True from playTheChannel until endChannel; switchPlayer restarts playback only while it is
	 * set.
	 */
	private boolean playing;

	private String channelUrl;
	private String channelId;
	private String programId;
	private String contentType;
	/**
	 * When above zero, it is cast to int and seeked to in milliseconds once the native player is
	 * prepared.
	 */
	private long startTime;

	private String portraitCampaignUrl;
	private String landscapeCampaignUrl;

	private final ChannelService channelService = new ChannelService();
	private final PushNotificationService pushNotificationService = new PushNotificationService();
	private final LocationService locationService = new LocationService();
	private final GcmBroadcastReceiver connectionReceiver = new GcmBroadcastReceiver();

	public static Activity getActivity() {
		return activity;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		activity = this;
		Utils.getInstance().setMainActivity(this);
		Utils.getInstance().setVersionNumber(new SystemInformation(this).getVersionName());
		reportCrashes();
		CommandMappings.mapCommands();

		setContentView(R.layout.main);
		// names[i] is the key for the view with ids[i], so both arrays must keep the same order;
		// the loop runs over ids.length.
		String[] names = { AppConstants.VIEW_FULL_VIEW, AppConstants.VIEW_LEFT_MENU, AppConstants.VIEW_RIGHT_MENU,
				AppConstants.VIEW_TOP_MENU, AppConstants.VIEW_BOTTOM_MENU, AppConstants.VIEW_CHANNEL_GUIDE, VIEW_POPUP,
				AppConstants.VIEW_VIDEO_PLAYER };
		int[] ids = { R.id.fullView, R.id.leftMenu, R.id.rightMenu, R.id.topMenu, R.id.bottomMenu, R.id.channelGuide,
				R.id.popupView, R.id.videoViewParent };
		for (int i = 0; i < ids.length; i++) {
			View view = findViewById(ids[i]);
			views.put(names[i], view);
			if (view instanceof XWalkView) {
				((XWalkView) view).addJavascriptInterface(JavascriptHandler.getInstance(), JAVASCRIPT_INTERFACE);
			}
		}
		popupView = (XWalkView) findViewById(R.id.popupView);
		videoViewParent = findViewById(R.id.videoViewParent);
		videoView = (SurfaceView) findViewById(R.id.videoView);
		// The callback keeps hasActiveHolder in step with the surface's life.
		videoView.getHolder().addCallback(this);
		adView = (TextView) findViewById(R.id.adView);
		((XWalkView) views.get(AppConstants.VIEW_FULL_VIEW)).load(AppConstants.SERVER_BASE_URL, null);

		// Unregistered in onDestroy; the two calls must stay paired, as unregistering a receiver
		// that was never registered throws.
		registerReceiver(connectionReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
		if (pushNotificationService.checkPlayServices(this)) {
			pushNotificationService.registerPushNotification(this);
		}
		locationService.updateLocation();
		// The first resume is the start, not a return to the app.
		Utils.getInstance().setSendResumeNotification(false);
	}

	/**
	 * An uncaught exception is reported to the backend before the default handling ends the app.
	 */
	private void reportCrashes() {
		if (crashReportsOn == false) {
			crashReportsOn = true;
			// Kept so the crash is passed on after the report; if there was no earlier handler,
			// only the report is made.
			final Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
			Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
				public void uncaughtException(Thread thread, Throwable t) {
					new ChannelService().reportAppCrash(new SystemInformation(activity), t);
					if (previous != null) {
						previous.uncaughtException(thread, t);
					}
				}
			});
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		Utils utils = Utils.getInstance();
		utils.setAppInForeground(true);
		try {
			// A pending push notification wins over the resume notice; its flag is cleared first
			// so a later resume does not show it again.
			if (utils.isResumedForPushNotification() && utils.getNotificationMsg() != null) {
				utils.setResumedForPushNotification(false);
				new PushNotificationCommand().notifyUI(utils.getNotificationMsg());
			} else if (utils.isSendResumeNotification()) {
				// Sent only when the flag is set; onCreate and startActivityForResult clear it, so
				// neither the first start nor a return from an activity the app started is
				// reported.
				new UINotificationCommand().notifyUi(new JSONObject(), CommandConstants.CMD_APP_RESUMED_NOTIFY);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		Utils.getInstance().setAppInForeground(false);
	}

	@Override
	protected void onDestroy() {
		unregisterReceiver(connectionReceiver);
		releasePlayer();
		super.onDestroy();
	}

	/**
	 * Coming back from an activity that the app started itself (player, browser) is no resume
	 * to tell the page about, until the page sends its next command.
	 */
	@Override
	public void startActivityForResult(Intent intent, int requestCode, Bundle options) {
		Utils.getInstance().setSendResumeNotification(false);
		super.startActivityForResult(intent, requestCode, options);
	}

	/**
	 * Hands the result on to the Facebook sign-in, as LoginWithFB asks.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Null when nothing is stored under this key, and then the result goes nowhere else.
		LoginWithFB loginWithFB = (LoginWithFB) Utils.getInstance().get("loginWithFBObject");
		if (loginWithFB != null) {
			loginWithFB.onActivityResult(requestCode, resultCode, data);
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		boolean landscape = newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE;
		// The popup reloads only while visible and when the two campaign URLs differ; with both
		// URLs equal, or the portrait one unset, the current page stays.
		if (popupView.getVisibility() == View.VISIBLE && portraitCampaignUrl != null
				&& !portraitCampaignUrl.equals(landscapeCampaignUrl)) {
			popupView.load(landscape ? landscapeCampaignUrl : portraitCampaignUrl, null);
		}
		try {
			new OrientationChangeNotificationCommand().notifyUI(landscape ? AppConstants.MANAGE_VIEW_ORIENTATION_LANDSCAPE
					: AppConstants.MANAGE_VIEW_ORIENTATION_PORTRAIT);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void setViewToLoad(String viewToLoad) {
		this.viewToLoad = viewToLoad;
	}

	/**
	 * Loads the javascript: call into the view that setViewToLoad named, fullView when it names none.
	 */
	public void refreshWebView(final String jsCallString) {
		View view = views.get(viewToLoad);
		// A null viewToLoad, an unknown name or a view that is not an XWalkView falls back to
		// fullView.
		final XWalkView webView = (XWalkView) (view instanceof XWalkView ? view : views.get(AppConstants.VIEW_FULL_VIEW));
		runOnUiThread(new Runnable() {
			public void run() {
				webView.load(jsCallString, null);
			}
		});
	}

	public void openWebView(String viewName, String urlSuffix, String viewType, String playerPlacement) {
		View view = views.get(viewName);
		if (view == null) {
			return;
		}
		// A null suffix shows the view as it is, without reloading it.
		if (urlSuffix != null && view instanceof XWalkView) {
			((XWalkView) view).load(AppConstants.SERVER_BASE_URL + urlSuffix, null);
		}
		view.setVisibility(View.VISIBLE);
		view.bringToFront();
		notifyMenuToggled(viewName, false);
	}

	public void closeWebView(String viewName, String viewType, String playerPlacement) {
		if (views.containsKey(viewName)) {
			views.get(viewName).setVisibility(View.GONE);
			notifyMenuToggled(viewName, true);
		}
	}

	private void notifyMenuToggled(String viewName, boolean isHidden) {
		// Only the left menu reports its visibility; closing it sends true, opening it false.
		if (AppConstants.VIEW_LEFT_MENU.equals(viewName)) {
			try {
				new MenuOptionsNotificationCommand().notifyUI(isHidden);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	public boolean canPlayDRMWidevine() {
		DrmManagerImpl drmManager = new DrmManagerImpl(this);
		// A manager is created for this one query and released right after, so nothing is held
		// between calls.
		boolean canPlay = drmManager.canHandleDRM(this);
		drmManager.release();
		return canPlay;
	}

	public void setCampaignUrl(String portraitUrl, String landscapeUrl) {
		this.portraitCampaignUrl = portraitUrl;
		this.landscapeCampaignUrl = landscapeUrl;
	}

	public void adjustCampaignView(boolean show) {
		adjustCampaignView(show, null, null, null);
	}

	/**
	 * Shows or hides the popup; once it navigates to the success or the failure URL, it closes and
	 * the command answers the page.
	 */
	public void adjustCampaignView(boolean show, final String successUrl, final String failureUrl,
			final OpenWebViewCommand command) {
		// Each call replaces the client; a hide call installs one with null URLs and command,
		// which never answers.
		popupView.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				String status = null;
				// Prefix match, with success tested first: with successUrl "done" and failureUrl
				// "done/fail", a page at "done/fail?x" counts as success.
				if (successUrl != null && url.startsWith(successUrl)) {
					status = "success";
				} else if (failureUrl != null && url.startsWith(failureUrl)) {
					status = "failure";
				}
				if (status != null && command != null) {
					// Hiding first replaces this client, so later navigations in the popup answer
					// no more and the command is answered once.
					adjustCampaignView(false);
					command.handleCallback(status);
				}
			}
		});
		popupView.setVisibility(show ? View.VISIBLE : View.GONE);
		if (show) {
			popupView.bringToFront();
		}
	}

	public void handleLogout() {
		endChannel();
		adjustCampaignView(false);
	}

	/**
	 * Sends the stored registration id and the location once a user has signed up or logged in.
	 */
	public void initialSetupOnUserSignup(boolean userCreated) {
		if (userCreated) {
			pushNotificationService.sendRegistrationIdToBackend(this);
			locationService.updateLocation();
		}
	}

	public void pauseChannel(final PauseChannelCommand command) {
		runOnUiThread(new Runnable() {
			public void run() {
				// Only a playing player is paused and its position read; otherwise the last saved
				// position is reported again.
				if (mediaPlayer != null && mediaPlayer.isPlaying()) {
					mediaPlayer.pause();
					currentVideoTime = mediaPlayer.getCurrentPosition();
				}
				channelService.updateStreamTime(Utils.getInstance().getAuthorization(), String.valueOf(currentVideoTime));
				command.handlePause();
			}
		});
	}

	public long getCurrentVideoTime() {
		return currentVideoTime;
	}

	public void setVODTransition(boolean vodTransition) {
		this.vodTransition = vodTransition;
	}

	public void setTheChannel(String channelUrl, String channelId, String bandwidth, String programId, long startTime,
			String contentType, boolean isVod, boolean isRadio, String imageUrl) {
		// Only stores the channel; nothing plays until playTheChannel.
		this.channelUrl = channelUrl;
		this.channelId = channelId;
		this.programId = programId;
		this.startTime = startTime;
		this.contentType = contentType;
	}

	/**
	 * Plays the channel set last in the player saved as the user's choice; a start outside a VOD
	 * transition is reported.
	 */
	public void playTheChannel() {
		// endChannel stops any current playback and clears playing, which is set again just after.
		endChannel();
		playing = true;
		// The saved choice is read on each call, which is how switchPlayer takes effect.
		boolean vlc = AppConstants.PLAYER_TYPE_VLC.equals(Utils.getInstance().getValue(AppConstants.PLAYER_TYPE));
		if (vlc) {
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setPackage(VLC_PACKAGE);
			intent.setDataAndType(Uri.parse(channelUrl), "video/*");
			try {
				// The two-argument call passes through the three-argument override above, so
				// coming back from the player sends no resume notice.
				startActivityForResult(intent, VLC_REQUEST);
			} catch (ActivityNotFoundException e) {
				// With no activity for the intent, vlc turns false and the channel falls through
				// to the native player.
				Log.e(TAG, "No external player, playing natively", e);
				vlc = false;
			}
		}
		if (!vlc) {
			videoViewParent.setVisibility(View.VISIBLE);
			new SurfaceWaitTask(this).execute(channelUrl);
		}
		if (!vodTransition) {
			// vlc reports the player actually used, so it is false after a fallback.
			channelService.updateStartChannelInfo(channelId, channelUrl, programId, vlc, contentType);
		}
	}

	@Override
	public void playStreamInAndroidMediaPlayer(Uri uri, String streamName, final MediaPlayerListener mediaPlayerListener) {
		releasePlayer();
		mediaPlayer = new MediaPlayer();
		mediaPlayer.setDisplay(videoView.getHolder());
		mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
			public void onPrepared(MediaPlayer mp) {
				// Seeking before start makes playback begin at startTime; at zero or below it
				// plays without a seek.
				if (startTime > 0) {
					mp.seekTo((int) startTime);
				}
				mp.start();
				fixAspectRatio();
				if (mediaPlayerListener != null) {
					mediaPlayerListener.onStarted(mp);
				}
			}
		});
		try {
			mediaPlayer.setDataSource(this, uri);
			mediaPlayer.prepareAsync();
		} catch (IOException e) {
			Log.e(TAG, "Cannot play " + streamName + " " + uri, e);
		}
	}

	public void stopPlayer() {
		endChannel();
		channelService.updateEndChannelInfo(Utils.getInstance().getAuthorization());
	}

	/**
	 * Ends the channel in either player and cancels its start report if it is still pending.
	 */
	private void endChannel() {
		releasePlayer();
		// Closes the external player if this activity started it with VLC_REQUEST; when none is
		// running the call has no effect.
		finishActivity(VLC_REQUEST);
		playing = false;
		videoViewParent.setVisibility(View.GONE);
		channelService.reset();
	}

	private void releasePlayer() {
		if (mediaPlayer != null) {
			mediaPlayer.release();
			mediaPlayer = null;
		}
	}

	/**
	 * Saves the player as the user's choice; a playing channel goes on in it.
	 */
	public void switchPlayer(String player) {
		Utils.getInstance().save(AppConstants.PLAYER_TYPE, player);
		// A stopped channel is not started; the new choice applies at its next play.
		if (playing) {
			playTheChannel();
		}
	}

	/**
	 * Fits the video into the player's parent with the video's own aspect ratio.
	 */
	public void fixAspectRatio() {
		// A zero width or height, as before the size is known, would divide by zero below.
		if (mediaPlayer == null || mediaPlayer.getVideoWidth() == 0 || mediaPlayer.getVideoHeight() == 0) {
			return;
		}
		float ratio = (float) mediaPlayer.getVideoWidth() / mediaPlayer.getVideoHeight();
		int width = videoViewParent.getWidth();
		int height = videoViewParent.getHeight();
		ViewGroup.LayoutParams params = videoView.getLayoutParams();
		// The width is capped by the parent's width and by the width its height allows. A 16:9
		// video in a 1080x1920 parent gives min(1080, 3413) = 1080 wide and 1080 / 1.78 = 607
		// high.
		params.width = Math.min(width, (int) (height * ratio));
		params.height = (int) (params.width / ratio);
		videoView.setLayoutParams(params);
	}

	public void showAd(String text, final String url) {
		adView.setText(text);
		// The click listener is replaced each time, so a click opens the URL of the last ad shown.
		adView.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
			}
		});
		adView.setVisibility(View.VISIBLE);
		adView.bringToFront();
	}

	/**
	 * Hides the ad that shows the given text (any ad when none is given).
	 */
	public void hideAd(String text) {
		// Matching compares the exact text shown, so a hide for an ad already replaced by another
		// leaves the new one visible.
		if (text == null || text.equals(adView.getText().toString())) {
			adView.setVisibility(View.GONE);
		}
	}

	public void toggleNotificationBar(boolean show) {
		if (show) {
			getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		} else {
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		}
	}

	/**
	 * Shows or hides the player; a user whose plan does not allow watching gets it stopped.
	 */
	public void togglePlayer(boolean show, boolean invalidPlan) {
		// An invalid plan stops playback and keeps the player hidden even when show is true.
		if (invalidPlan) {
			stopPlayer();
		}
		videoViewParent.setVisibility(show && !invalidPlan ? View.VISIBLE : View.GONE);
	}

	@Override
	public boolean isHasActiveHolder() {
		return hasActiveHolder;
	}

	public void surfaceCreated(SurfaceHolder holder) {
		hasActiveHolder = true;
	}

	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	public void surfaceDestroyed(SurfaceHolder holder) {
		hasActiveHolder = false;
	}
}
