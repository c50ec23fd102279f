/*
 * Accepts any command and answers with an empty JSON object, doing no work of its own.
 */
package com.telverel.alvobex.javascriptutil.commandobjects;

import java.io.IOException;

import org.json.JSONException;
import org.json.simple.JSONObject;
import org.json.simple.parser.ParseException;

public class PassThroughCommand extends BaseCommandObject {

	@Override
	public void executeCommand(String cmd, Object request, String callback_function) throws Exception, ParseException, IOException, JSONException {
		jsonResponse = new JSONObject();
	}

}
