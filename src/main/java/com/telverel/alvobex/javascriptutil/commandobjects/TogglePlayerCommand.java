/*
 * Shows or hides the player from the request's "show" flag, along with an optional "invalidPlan"
 * flag. Both values go to the main activity's togglePlayer on the UI thread, and the reply is an
 * empty JSON object.
 */
package com.telverel.alvobex.javascriptutil.commandobjects;

import com.common.MainActivity;
import com.welnovia.javascriptutil.CommandConstants;
import com.welnovia.javascriptutil.Utils;

import java.io.IOException;

import org.json.JSONException;
import org.json.simple.JSONObject;
import org.json.simple.parser.ParseException;

public class TogglePlayerCommand extends BaseCommandObject{
	final MainActivity mainActivity;
	
	public TogglePlayerCommand(){
		this.mainActivity = (MainActivity)Utils.getInstance().getMainActivity();
	}
	
	@Override
	public void executeCommand(String command, Object request, String callbackFunction) throws Exception, ParseException, IOException, JSONException{
		
		jsonResponse = new JSONObject();
		final JSONObject requestJSON = (JSONObject)request;
		
		JSONObject togglePlayerReq = null;
		
		if(requestJSON != null && requestJSON.containsKey(CommandConstants.REQUEST_PARAM))
			togglePlayerReq = (JSONObject)requestJSON.get(CommandConstants.REQUEST_PARAM);
		
		// "show" is required; if it is missing, unboxing null throws NullPointerException.
		final boolean show = (Boolean)togglePlayerReq.get("show");
		
		// "invalidPlan" defaults to false only when the key is absent. A key that is present but
		// null still throws when unboxed.
		final boolean invalidPlan = togglePlayerReq.containsKey("invalidPlan") ? (Boolean)togglePlayerReq.get("invalidPlan") : false;
		
		mainActivity.runOnUiThread(new Runnable() {
			public void run() {
				mainActivity.togglePlayer(show, invalidPlan);	
			}
		});
	}
}
