/*
 * Forwards a push message to the web UI. Its "view" value becomes the response view, and the
 * callback name is fixed as CmdNotifyGooglePush. executeCommand does nothing.
 */
package com.telverel.alvobex.javascriptutil.commandobjects;

import java.io.IOException;

import org.json.JSONException;
import org.json.simple.JSONObject;
import org.json.simple.parser.ParseException;

/*
	Command to send push notification from google to web UI
*/

public class PushNotificationCommand extends BaseCommandObject{
	public PushNotificationCommand(){
	}
	
	@Override
	public void executeCommand(String command, Object request, String callbackFunction) throws Exception, ParseException, IOException, JSONException 
	{
		// Do nothing
	}

	public void notifyUI(JSONObject msg) throws Exception {
		// A null message is ignored, and no UI notification is sent.
		if(msg != null){
			response_view = (String)msg.get("view");
			notifyUi(msg, "CmdNotifyGooglePush");
		}
	}

}
