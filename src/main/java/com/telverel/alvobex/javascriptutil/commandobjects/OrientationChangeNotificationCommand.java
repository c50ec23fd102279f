/*
 * Sends an "orientationChanged" message with the given orientation to the full view;
 * executeCommand does nothing, so the class is used only through notifyUI.
 */
package com.telverel.alvobex.javascriptutil.commandobjects;

import java.io.IOException;

import org.json.JSONException;
import org.json.simple.JSONObject;
import org.json.simple.parser.ParseException;

public class OrientationChangeNotificationCommand extends BaseCommandObject {

	@Override
	public void executeCommand(String cmd, Object request, String callback_function) throws Exception, ParseException, IOException, JSONException {
	}

	public void notifyUI(String orientation) throws Exception{
		JSONObject msg = new JSONObject();
		msg.put("orientation", orientation);
		msg.put("messageType", "orientationChanged");
		response_view = "fullView";
		// Uses the fixed "CmdNotifyGooglePush" callback name, as the menu notification does.
		notifyUi(msg, "CmdNotifyGooglePush");
	}

}
