/*
 * Puts the player into VOD transition mode and then fixes its aspect ratio. Both calls run in that
 * order inside one UI-thread runnable.
 */
package com.telverel.alvobex.javascriptutil.commandobjects;

import com.common.MainActivity;
import com.welnovia.javascriptutil.Utils;

import java.io.IOException;

import org.json.JSONException;
import org.json.simple.parser.ParseException;

/*
	Command to put the player into VOD transition mode and fix its aspect ratio
*/

public class SwitchToTransitionCommand extends BaseCommandObject{
	final MainActivity mainActivity;
	
	public SwitchToTransitionCommand(){
		this.mainActivity = (MainActivity)Utils.getInstance().getMainActivity();
	}
	
	@Override
	public void executeCommand(String command, Object request, String callbackFunction) throws Exception, ParseException, IOException, JSONException 
	{
		mainActivity.runOnUiThread(new Runnable() {
			public void run() {
				// The transition flag is set before fixAspectRatio runs, in the same UI-thread
				// task.
				mainActivity.setVODTransition(true);
				mainActivity.fixAspectRatio();
			}
		});
	}

}
