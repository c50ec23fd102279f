/*
 * Switches the player to the one named in the request's "player" field, doing the switch on the UI
 * thread and replying with an empty JSON object.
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
	Command to switch a player by name (native or external)
*/

public class SwitchPlayerCommand extends BaseCommandObject
{
	final MainActivity mainActivity;
	
	public SwitchPlayerCommand()
	{
		this.mainActivity = (MainActivity)Utils.getInstance().getMainActivity();
	}
	
	@Override
	public void executeCommand(String command, Object request, String callbackFunction) throws Exception, ParseException, IOException, JSONException 
	{
		final JSONObject requestJSON = (JSONObject) request;
		
		JSONObject switchPlayerReq = null;
		
		// If the request or its parameter key is missing, switchPlayerReq stays null and the next
		// line throws NullPointerException.
		if (requestJSON != null && requestJSON.containsKey( CommandConstants.REQUEST_PARAM))
			switchPlayerReq = (JSONObject) requestJSON.get(CommandConstants.REQUEST_PARAM);
		
		// The name is final so the runnable below can capture it.
		final String player = (String)switchPlayerReq.get("player");
		
		// A blank or missing name skips the switch, but the empty response is still set.
		if(player != null && player.trim().length() > 0)
		{
			mainActivity.runOnUiThread( new Runnable()
			{
				public void run()
				{
					mainActivity.switchPlayer(player);
				}
			});
		}
		
		jsonResponse = new JSONObject();
	}

}
