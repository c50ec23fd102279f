/*
 * Reports the current screen orientation from the main activity's configuration, as the
 * AppConstants portrait or landscape string under the orientation key.
 */
package com.telverel.alvobex.javascriptutil.commandobjects;

import android.content.res.Configuration;

import com.common.MainActivity;
import com.welnovia.javascriptutil.Utils;
import com.telverel.alvobex.javascriptutil.AppConstants;

import org.json.simple.JSONObject;

public class GetOrientationCommand extends BaseCommandObject{
	@Override
	public void executeCommand(String command, Object request, String callbackFunction) throws Exception{
		jsonResponse = new JSONObject();
		jsonResponse.put("orientation", getScreenOrientation());
	}
	
	
	private String getScreenOrientation()
	{
	    String orientation = null;

	    MainActivity activity = (MainActivity) Utils.getInstance().getMainActivity();
	    int configOrientation = activity.getResources().getConfiguration().orientation;
	    // Only ORIENTATION_LANDSCAPE gives landscape. Any other value, including an undefined
	    // orientation, is reported as portrait.
	    if(configOrientation == Configuration.ORIENTATION_LANDSCAPE)
	    {
	    	orientation = AppConstants.MANAGE_VIEW_ORIENTATION_LANDSCAPE;
	    }
	    else
	    {
	    	orientation = AppConstants.MANAGE_VIEW_ORIENTATION_PORTRAIT;
	    }
	    
	    return orientation;
	}
}
