/*
 * Plays a channel from a web UI request. Parsing and playback are posted to the main activity's UI
 * thread. The request's parameter object supplies the url, id, content type, bandwidth, program
 * id, start time and the VOD and radio flags. executeCommand returns straight away, with network
 * information as its response.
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
	Command to play a channel.
	It reads the json request, sets the channel url, id and contentType,
	and starts playing.
*/

public class PlayChannelCommand extends BaseCommandObject{
	final MainActivity mainActivity;
	public PlayChannelCommand(){
		mainActivity = (MainActivity)Utils.getInstance().getMainActivity();
	}
	
	public void executeCommand(String command, Object request, String callbackFunction) throws Exception, ParseException, IOException, JSONException {
		final JSONObject requestJSON = (JSONObject) request;
		// Everything inside this runnable runs later on the UI thread, so the response below can
		// be set before the channel starts.
		mainActivity.runOnUiThread(new Runnable() {
			public void run() {
				JSONObject channelReq = null;
				if (requestJSON != null && requestJSON.containsKey(CommandConstants.REQUEST_PARAM)) {
					channelReq = (JSONObject) requestJSON.get(CommandConstants.REQUEST_PARAM);
				}
				
				if(channelReq != null) {
					// A missing "isVod" key leaves the flag false, so the request is treated as
					// live.
					boolean isVod = false;
					if(channelReq.get("isVod") != null)
						isVod = (Boolean)channelReq.get("isVod");
					
					boolean isRadio = false;
					String imageUrl = "";	
					// imageUrl is read only when "isRadio" is present; otherwise it stays an empty
					// string.
					if(channelReq.get("isRadio") != null) {
						isRadio = (Boolean)channelReq.get("isRadio");
						imageUrl = (String)channelReq.get("imageUrl");
					}
					
					String contentType = (String) channelReq.get("contentType");
					String channelUrl = (String)channelReq.get("url");
					String channelId = (String)channelReq.get("id");
					String bandwidth = (String)channelReq.get("bandwidth");
					String programId = (String)channelReq.get("programId");
					
					long startTime = 0;
					// An integer parsed by json-simple arrives as a Long, so this cast fits a
					// whole-number startTime; 0 means no start time was given.
					if(channelReq.get("startTime") != null)
						startTime = (Long)channelReq.get("startTime");
					
					// Only non-VOD requests clear the VOD transition flag; a VOD request leaves it
					// as it was.
					if(!isVod)
						mainActivity.setVODTransition(false);
					
					// The channel must be set before playTheChannel, which plays whatever was set
					// last.
					mainActivity.setTheChannel(channelUrl, channelId, bandwidth, programId, startTime, contentType, isVod, isRadio, imageUrl);
					mainActivity.playTheChannel();
				}
			}
		});
		
		// The response is the Wi-Fi command's network info, not anything about playback.
		IsUserOnWifiCommand wifi = new IsUserOnWifiCommand();
		jsonResponse = wifi.getNetworkInfo();
	}
}
