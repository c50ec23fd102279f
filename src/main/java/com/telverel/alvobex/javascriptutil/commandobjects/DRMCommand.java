/*
 * Answers a command with a JSON object whose canDRM entry comes from the main activity's Widevine
 * check.
 */
package com.telverel.alvobex.javascriptutil.commandobjects;

import com.common.MainActivity;
import com.welnovia.javascriptutil.Utils;

import java.io.IOException;

import org.json.JSONException;
import org.json.simple.JSONObject;
import org.json.simple.parser.ParseException;

public class DRMCommand extends BaseCommandObject {
	/**
	 * Captured once, when the command object is constructed.
	 */
	final MainActivity mainActivity = (MainActivity) Utils.getInstance()
			.getMainActivity();

	@Override
	public void executeCommand(String command, Object request,
			String callbackFunction) throws Exception, ParseException,
			IOException, JSONException {

		jsonResponse = new JSONObject();

		// If the check throws, the exception is swallowed and the response stays an empty object.
		try {
			jsonResponse.put("canDRM", mainActivity.canPlayDRMWidevine());
		} catch (Exception e) {

		}
	}
}
