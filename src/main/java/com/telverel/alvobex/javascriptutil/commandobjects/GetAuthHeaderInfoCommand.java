/*
 * Returns, as a JSON object, header names mapped to values. Most values are fixed strings;
 * authorization, device id and version number come from Utils at call time.
 */
package com.telverel.alvobex.javascriptutil.commandobjects;

import com.welnovia.javascriptutil.Utils;

import java.io.IOException;

import org.json.JSONException;
import org.json.simple.JSONObject;
import org.json.simple.parser.ParseException;

public class GetAuthHeaderInfoCommand extends BaseCommandObject{

	@Override
	public void executeCommand(String command, Object request, String callbackFunction) throws Exception, ParseException, IOException, JSONException{
		// A new object on each call, so a changed authorization or device id shows up on the next
		// call.
		jsonResponse = new JSONObject();
		jsonResponse.put("Authorization", Utils.getInstance().getAuthorization());
		jsonResponse.put("Accept","application/json");
		jsonResponse.put("X-DEVICE-TYPE","android");
		jsonResponse.put("Accept-Language","en_US");
		jsonResponse.put("X-DEVICE-ID", Utils.getInstance().getDeviceId());
		jsonResponse.put("X-VERSION-NO", Utils.getInstance().getVersionNumber());
		jsonResponse.put("Content-Type", "application/json");
	
	}
		
}
