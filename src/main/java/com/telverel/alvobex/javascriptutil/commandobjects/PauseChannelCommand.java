/*
 * Pauses playback by handing this command to the main activity. When handlePause is called, it
 * reports the current video time to the web UI through notifyUi. handleResponse is overridden to
 * do nothing.
 */
package com.telverel.alvobex.javascriptutil.commandobjects;

import com.common.MainActivity;
import com.welnovia.javascriptutil.Utils;

import java.io.IOException;

import org.json.JSONException;
import org.json.simple.JSONObject;
import org.json.simple.parser.ParseException;

/*
	Command to pause a currently playing channel.
*/

public class PauseChannelCommand extends BaseCommandObject{
	final MainActivity mainActivity;
	
	public PauseChannelCommand(){
		this.mainActivity = (MainActivity)Utils.getInstance().getMainActivity();
	}
	
	@Override
	public void handleResponse(String json){
		// Do nothing
	}
	
	public void executeCommand(String command, Object request, String callbackFunction) throws Exception, ParseException, IOException, JSONException {
		mainActivity.pauseChannel(this);
	}
	
	/**
	 * callbackFunction here is the inherited field, not the executeCommand parameter, so it must
	 * already be set when this runs.
	 */
	public void handlePause() {
		jsonResponse = new JSONObject();
		jsonResponse.put("time", mainActivity.getCurrentVideoTime());
		
		notifyUi(jsonResponse, callbackFunction);
	}
}
