/*
 * Stores the video id from the web UI request's parameter object, then returns an empty JSON
 * response.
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
	Command to save the video id sent by the web UI
*/

public class SetVideoIDCommand extends BaseCommandObject
{
	final MainActivity mainActivity;
	
	public SetVideoIDCommand()
	{
		this.mainActivity = (MainActivity)Utils.getInstance().getMainActivity();
	}
	
	@Override
	public void executeCommand(String command, Object request, String callbackFunction) throws Exception, ParseException, IOException, JSONException 
	{
		final JSONObject requestJSON = (JSONObject) request;
		
		JSONObject videoIDReq = null;
		
		// Without the parameter key, videoIDReq stays null and the next line throws
		// NullPointerException.
		if (requestJSON != null && requestJSON.containsKey( CommandConstants.REQUEST_PARAM))
			videoIDReq = (JSONObject) requestJSON.get(CommandConstants.REQUEST_PARAM);
		
		String vid = (String)videoIDReq.get("videoId");
		
		// Null, empty or whitespace-only ids are not saved, so the stored id is kept. " abc "
		// passes the check and is saved untrimmed.
		if(vid != null && vid.trim().length() > 0)
			Utils.getInstance().save(CommandConstants.VIDEO_ID, vid);
		
		// The reply is an empty object whether or not an id was saved.
		jsonResponse = new JSONObject();
	}

}
