/*
 * Shows or hides the notification bar from the request's "show" flag, applying it on the UI thread
 * and replying with an empty JSON object.
 */
package com.telverel.alvobex.javascriptutil.commandobjects;

import com.common.MainActivity;
import com.welnovia.javascriptutil.CommandConstants;
import com.welnovia.javascriptutil.Utils;

import java.io.IOException;

import org.json.JSONException;
import org.json.simple.JSONObject;
import org.json.simple.parser.ParseException;

/*
	Command to show/hide the notification bar
*/

public class ToggleNotificationBarCommand extends BaseCommandObject{
	final MainActivity mainActivity;
	
	public ToggleNotificationBarCommand(){
		this.mainActivity = (MainActivity)Utils.getInstance().getMainActivity();
	}
	
	@Override
	public void executeCommand(String command, Object request, String callbackFunction) throws Exception, ParseException, IOException, JSONException{
		
		// The response is set before parsing, so it exists even if the "show" lookup below throws.
		jsonResponse = new JSONObject();
		final JSONObject requestJSON = (JSONObject)request;
		
		JSONObject showNotificationBarReq = null;
		
		if(requestJSON != null && requestJSON.containsKey(CommandConstants.REQUEST_PARAM))
			showNotificationBarReq = (JSONObject)requestJSON.get(CommandConstants.REQUEST_PARAM);
		
		// A missing parameter object, or a missing "show" key, throws NullPointerException here,
		// before anything is posted to the UI thread.
		final boolean show = (Boolean)showNotificationBarReq.get("show");
		
		mainActivity.runOnUiThread(new Runnable() {
			public void run() {
				mainActivity.toggleNotificationBar(show);	
			}
		});
	}
}
