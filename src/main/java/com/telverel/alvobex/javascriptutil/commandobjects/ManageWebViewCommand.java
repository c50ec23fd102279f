/*
 * Opens or closes a named web view on the main activity, depending on the "type" field of the
 * request parameter object, and returns an empty response.
 */
package com.telverel.alvobex.javascriptutil.commandobjects;

import com.common.MainActivity;
import com.welnovia.javascriptutil.CommandConstants;
import com.welnovia.javascriptutil.Utils;

import java.io.IOException;

import org.json.JSONException;
import org.json.simple.JSONObject;
import org.json.simple.parser.ParseException;

public class ManageWebViewCommand extends BaseCommandObject {
	
	final MainActivity mainActivity = (MainActivity) Utils.getInstance().getMainActivity();

	@Override
	public void executeCommand(String cmd, Object request, String callback_function) throws Exception, ParseException, IOException, JSONException {
		JSONObject requestJSON = (JSONObject) request;
		JSONObject manageWebViewReq = null;
		if(requestJSON!=null && requestJSON.containsKey(CommandConstants.REQUEST_PARAM)){
			manageWebViewReq = (JSONObject) requestJSON.get(CommandConstants.REQUEST_PARAM);
		}
		// Requires a request parameter object; the name, viewType, playerPlacement and type fields
		// are read from it directly.
		final String viewName =  (String)manageWebViewReq.get("name");
		final String urlSuffix;
		// urlSuffix is optional and is passed as null when it is absent.
		if(manageWebViewReq.get("urlSuffix")!=null){
			urlSuffix = (String)manageWebViewReq.get("urlSuffix");
		}else{
			urlSuffix = null;
		}
		final String viewType =  (String)manageWebViewReq.get("viewType");
		final String playerPlacement =  (String)manageWebViewReq.get("playerPlacement");
		final String type = (String)manageWebViewReq.get("type");
		// The type is matched without regard to case; any value other than "open" or "close" does
		// nothing, but an empty response is still set.
		if(type.equalsIgnoreCase("open")){
			mainActivity.runOnUiThread(new Runnable() {
				public void run() {
					mainActivity.openWebView(viewName, urlSuffix, viewType, playerPlacement);
				}
			});
		}else if(type.equalsIgnoreCase("close")){
			mainActivity.runOnUiThread(new Runnable() {
				public void run() {
					mainActivity.closeWebView(viewName, viewType, playerPlacement);
				}
			});
		}
		jsonResponse = new JSONObject();
	}

}
