/*
 * Opens the "url" field of the request parameter in an external browser with an ACTION_VIEW
 * intent; a missing or blank URL opens nothing, and an empty response is set either way.
 */
package com.telverel.alvobex.javascriptutil.commandobjects;

import android.content.Intent;
import android.net.Uri;

import com.common.MainActivity;
import com.welnovia.javascriptutil.CommandConstants;
import com.welnovia.javascriptutil.Utils;

import java.io.IOException;

import org.json.JSONException;
import org.json.simple.JSONObject;
import org.json.simple.parser.ParseException;

public class OpenBrowserCommand extends BaseCommandObject {
	
	final MainActivity mainActivity = (MainActivity) Utils.getInstance().getMainActivity();

	@Override
	public void executeCommand(String cmd, Object request, String callback_function) throws Exception, ParseException, IOException, JSONException {
		JSONObject requestJSON = (JSONObject) request;
		JSONObject urlObj = null;
		if(requestJSON!=null && requestJSON.containsKey(CommandConstants.REQUEST_PARAM)){
			urlObj = (JSONObject) requestJSON.get(CommandConstants.REQUEST_PARAM);
		}
		final String url =  (String)urlObj.get("url");
		// A blank value such as "  " is skipped rather than passed to Uri.parse.
		if(url!=null && url.trim().length()>0){
			Intent browserIntent = new Intent(Intent.ACTION_VIEW);
			// The BROWSABLE category limits the handlers to those that can open web links.
			browserIntent.addCategory(Intent.CATEGORY_BROWSABLE);
			browserIntent.setData(Uri.parse(url));
			mainActivity.startActivity(browserIntent);
		}
		jsonResponse = new JSONObject();
	}
}
