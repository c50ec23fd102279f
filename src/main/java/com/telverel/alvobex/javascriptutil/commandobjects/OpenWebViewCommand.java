/*
 * Loads the requested URL into the activity's popup XWalkView on the UI thread and hands this
 * command to the activity along with the optional success and failure URLs. The result comes later
 * through handleCallback, which sends a status object to the callback stored by executeCommand.
 */
package com.telverel.alvobex.javascriptutil.commandobjects;

import android.annotation.SuppressLint;

import com.lorvara.livetv.R;
import com.common.MainActivity;
import com.welnovia.javascriptutil.CommandConstants;
import com.welnovia.javascriptutil.Utils;

import java.io.IOException;

import org.json.JSONException;
import org.json.simple.JSONObject;
import org.json.simple.parser.ParseException;
import org.xwalk.core.XWalkView;

/**
 * Facilitates the native implementation of opening of a web view which can be used to display any website and allow any action or api calls that can be done using the website.Also notifies UI of Open and close of WebView state.
 * 
 * 
 * 
 */
public class OpenWebViewCommand extends BaseCommandObject {

	@SuppressLint({ "NewApi", "SetJavaScriptEnabled" })
	@Override
	public void executeCommand(final String cmd, final Object request, String callback_function) throws Exception, ParseException, IOException, JSONException {
		// Stored because the reply is sent later by handleCallback, not at the end of
		// executeCommand.
		this.callbackFunction = callback_function;
		final OpenWebViewCommand openWebViewCommand = this;
		final MainActivity activity = (MainActivity) Utils.getInstance().getMainActivity();
		activity.runOnUiThread(new Runnable() {
			public void run() {
				JSONObject requestJSON = (JSONObject) request;
				// Without a request parameter object nothing is loaded and no reply is sent.
				if(requestJSON!=null && requestJSON.containsKey(CommandConstants.REQUEST_PARAM)){
					JSONObject openWebviewReq = (JSONObject) requestJSON.get(CommandConstants.REQUEST_PARAM);
					final String url = (String) openWebviewReq.get("url");
					final String successUrl;
					// Both the success and failure URLs are optional and are null when their keys
					// are absent.
					if(openWebviewReq.containsKey("successUrl")){
						successUrl = (String) openWebviewReq.get("successUrl");
					}else{
						successUrl = null;
					}
					final String failureUrl;
					if(openWebviewReq.containsKey("failureUrl")){
						failureUrl = (String) openWebviewReq.get("failureUrl");
					}else{
						failureUrl = null;
					}
					activity.setCampaignUrl(url, url);
					XWalkView popupView = (XWalkView) activity.findViewById(R.id.popupView);
		            popupView.load(url, null);
					// Passes this command so that the activity can later answer through
					// handleCallback.
					activity.adjustCampaignView(true, successUrl, failureUrl, openWebViewCommand);
				}
			}
		});
	}
	
	/**
	 * Sends {"status": status} to the callback saved in executeCommand.
	 */
	public void handleCallback(String status){
		jsonResponse = new JSONObject();
		jsonResponse.put("status", status);
		notifyUi(jsonResponse, callbackFunction);
	}
}
