/*
 * Shows or hides an ad based on the request's "show" flag. It passes the ad "text" and "url" to
 * the main activity on the UI thread, with an empty JSON response.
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
	Command to show/hide an ad
*/

public class ToggleAdCommand extends BaseCommandObject{
	final MainActivity mainActivity;
	
	public ToggleAdCommand(){
		this.mainActivity = (MainActivity)Utils.getInstance().getMainActivity();
	}
	
	@Override
	public void executeCommand(String command, Object request, String callbackFunction) throws Exception, ParseException, IOException, JSONException{
		
		// The response is created first, so it exists even if the parsing below throws.
		jsonResponse = new JSONObject();
		final JSONObject requestJSON = (JSONObject)request;
		
		JSONObject adReq = null;
		
		if(requestJSON != null && requestJSON.containsKey(CommandConstants.REQUEST_PARAM))
			adReq = (JSONObject)requestJSON.get(CommandConstants.REQUEST_PARAM);
		
		// "show" must be present as a Boolean; a missing key unboxes null and throws
		// NullPointerException, and a missing parameter object fails the same way.
		final boolean show = (Boolean)adReq.get("show");
		final String text =  (String) adReq.get("text");
		final String url =  (String) adReq.get("url");
		
		mainActivity.runOnUiThread(new Runnable() {
			public void run() {
				// Showing uses both text and url; hiding passes only the text.
				if(show)
					mainActivity.showAd(text, url);
				else
					mainActivity.hideAd(text);
			}
		});
	}
}
