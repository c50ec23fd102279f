/*
 * Builds and loads a campaign popup from a request that supplies a base url, an appId and screen
 * ids for portrait and landscape. On the UI thread it checks the base URL, builds one URL per
 * orientation, and adds screen id, app id, authorization and device id to each. It stores both
 * URLs on the activity, loads the one for the current orientation into the popup view, and then
 * adjusts the campaign view.
 */
package com.telverel.alvobex.javascriptutil.commandobjects;

import android.content.res.Configuration;

import com.lorvara.livetv.R;
import com.common.MainActivity;
import com.telverel.alvobex.javascriptutil.AppConstants;
import com.welnovia.javascriptutil.CommandConstants;
import com.welnovia.javascriptutil.Utils;

import java.io.IOException;

import org.json.JSONException;
import org.json.simple.JSONObject;
import org.json.simple.parser.ParseException;
import org.xwalk.core.XWalkView;

public class HandleRRFrameworkNotificationCommand extends BaseCommandObject {

	@Override
	public void executeCommand(String command, Object request,
			String callbackFunction) throws Exception, ParseException,
			IOException, JSONException {

		final MainActivity activity = (MainActivity) Utils.getInstance()
				.getMainActivity();
		
		// View lookup and loading happen inside the Runnable, so they run on the UI thread.
		activity.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				JSONObject requestJSON = (JSONObject) request;
				JSONObject rrFrameworkReq = null;
				// Without REQUEST_PARAM the Runnable does nothing.
				if (null != requestJSON
						&& requestJSON
								.containsKey(CommandConstants.REQUEST_PARAM)) {
					rrFrameworkReq = (JSONObject) requestJSON
							.get(CommandConstants.REQUEST_PARAM);

					String authorization = Utils.getInstance()
							.getAuthorization();
					String deviceId = Utils.getInstance().getDeviceId();

					XWalkView popupView = (XWalkView) activity
							.findViewById(R.id.popupView);

					String portraitScreenId = (String) rrFrameworkReq
							.get("portraitScreen");
					String landscapeScreenId = (String) rrFrameworkReq
							.get("landscapeScreen");

					String appId = (String) rrFrameworkReq.get("appId");
					// Each missing or blank screen id takes the other one. For example, portrait "
					// " with landscape "L1" leaves both as "L1". If both are absent, both stay
					// null.
					if (null == portraitScreenId
							|| portraitScreenId.trim().length() == 0) {
						portraitScreenId = landscapeScreenId;
					}

					if (null == landscapeScreenId
							|| landscapeScreenId.trim().length() == 0) {
						landscapeScreenId = portraitScreenId;
					}
					
					String baseUrl = (String) rrFrameworkReq.get("url");
					// The user's authorization goes only to the app's own server.
					if (null == baseUrl || !baseUrl.startsWith(AppConstants.SERVER_BASE_URL)) {
						return;
					}
					
					// Values are appended as given, without encoding, and a null id appears as the
					// text "null".
					String portraitUrl = baseUrl + "?screenId=" + portraitScreenId +
					"&appId=" + appId + "&authorization=" + authorization +
					"&deviceType=android&deviceId=" + deviceId + "&rr_debug_mode=true#/paint";
					
					String landscapeUrl = baseUrl + "?screenId=" + landscapeScreenId +
							"&appId=" + appId + "&authorization=" + authorization +
							"&deviceType=android&deviceId=" + deviceId + "&rr_debug_mode=true#/paint";
					
					activity.setCampaignUrl(portraitUrl, landscapeUrl);
					// Only ORIENTATION_PORTRAIT loads the portrait URL; every other orientation
					// loads the landscape one.
					if (activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
						popupView.load(portraitUrl, null);
					} else {
						popupView.load(landscapeUrl, null);
					}
					// Called only after a URL has been loaded into the popup.
					activity.adjustCampaignView(true);
				}
			}

		});

	}

}
