/*
 * Sends a JSON string to the web UI. It parses the string, sets the given response view and
 * notifies the UI under the CmdNotifyGooglePush callback. executeCommand does nothing.
 */
package com.telverel.alvobex.javascriptutil.commandobjects;

import java.io.IOException;

import org.json.JSONException;
import org.json.simple.JSONObject;
import org.json.simple.parser.ParseException;

public class UINotificationCommand extends BaseCommandObject
{
	public UINotificationCommand(){
	}	
	
	@Override
	public void executeCommand(String command, Object request, String callbackFunction) throws Exception, ParseException, IOException, JSONException 
	{
		// Do nothing
	}

	public void notifyUI(String json, String responseView) throws Exception {
		// jsonParser is inherited; malformed json throws ParseException before the response view
		// is changed.
		JSONObject msg = (JSONObject) jsonParser.parse(json);
		response_view = responseView;
		// This uses the same callback name as PushNotificationCommand, so the two are told apart
		// only by the response view.
		notifyUi(msg, "CmdNotifyGooglePush");
	}

}
