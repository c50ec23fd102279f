/*
 * Stops the player by posting stopPlayer to the main activity's UI thread.
 */
package com.telverel.alvobex.javascriptutil.commandobjects;

import com.common.MainActivity;
import com.welnovia.javascriptutil.Utils;

import java.io.IOException;

import org.json.JSONException;
import org.json.simple.parser.ParseException;

/*
	Command to stop all players (native and external)
*/

public class StopPlayerCommand extends BaseCommandObject{
	final MainActivity mainActivity;
	
	public StopPlayerCommand(){
		this.mainActivity = (MainActivity)Utils.getInstance().getMainActivity();
	}
	
	@Override
	public void executeCommand(String command, Object request, String callbackFunction) throws Exception, ParseException, IOException, JSONException 
	{
		// The stop runs later on the UI thread. This method sets no jsonResponse of its own.
		mainActivity.runOnUiThread(new Runnable() {
			public void run() {
				mainActivity.stopPlayer();
			}
		});
	}

}
