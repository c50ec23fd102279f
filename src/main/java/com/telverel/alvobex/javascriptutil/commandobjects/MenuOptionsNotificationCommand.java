/*
 * Sends a "menuToggled" message with the menu's hidden state to the left menu view; executeCommand
 * does nothing, so the class is used only through notifyUI.
 */
package com.telverel.alvobex.javascriptutil.commandobjects;

import java.io.IOException;

import org.json.JSONException;
import org.json.simple.JSONObject;
import org.json.simple.parser.ParseException;

public class MenuOptionsNotificationCommand extends BaseCommandObject {

	@Override
	public void executeCommand(String cmd, Object request, String callback_function) throws Exception, ParseException, IOException, JSONException {
	}

	public void notifyUI(boolean isHidden) throws Exception{
		JSONObject msg = new JSONObject();
		msg.put("isHidden", isHidden);
		msg.put("messageType", "menuToggled");
		response_view = "leftMenu";
		// Uses the fixed callback name "CmdNotifyGooglePush" instead of a callback from a request.
		notifyUi(msg, "CmdNotifyGooglePush");
	}

}
