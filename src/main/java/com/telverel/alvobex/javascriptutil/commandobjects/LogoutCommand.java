/*
 * Logs the user out: it tells the activity on the UI thread, reports the end of the channel, then
 * clears the saved username, the credential for the stored auth type and the auth type itself, and
 * finally sets an empty response.
 */
package com.telverel.alvobex.javascriptutil.commandobjects;

import com.common.MainActivity;
import com.welnovia.javascriptutil.CommandConstants;
import com.welnovia.javascriptutil.Utils;
import com.telverel.alvobex.service.ChannelService;

import java.io.IOException;

import org.json.JSONException;
import org.json.simple.JSONObject;
import org.json.simple.parser.ParseException;

/**
 * LogoutCommand.java : facilitates the handling of native functionality for logging out. Also notifies UI of logging out.
 * 
 * 
 * 
 */
public class LogoutCommand extends BaseCommandObject {

	final MainActivity activity = (MainActivity) Utils.getInstance().getMainActivity();

	@Override
	public void executeCommand(String cmd, Object request, String callback_function) throws Exception, ParseException, IOException, JSONException {
        activity.runOnUiThread(new Runnable() {
			public void run() {
			    activity.handleLogout();
			}
		});
        ChannelService channelService = new ChannelService();
        // Uses the current authorization, read before the saved username and auth values below are
        // cleared.
        channelService.updateEndChannelInfo(Utils.getInstance().getAuthorization());
		String authType = Utils.getInstance().getValue(CommandConstants.AUTHTYPE);
		Utils.getInstance().save(CommandConstants.USERNAME, null);
		// Only the credential that matches the saved auth type is cleared, the password for
		// regular login or the token for Facebook.
		if(authType!=null && authType.trim().equals(CommandConstants.AUTHTYPE_REGULAR)){
			Utils.getInstance().save(CommandConstants.PASSWORD, null);
		}else if(authType!=null && authType.trim().equals(CommandConstants.AUTHTYPE_FB)){
			Utils.getInstance().save(CommandConstants.AUTHTOKEN, null);
			// A fresh instance can close the session because the Facebook session is the SDK's
			// global active one.
			LoginWithFB loginWithFB = new LoginWithFB();
			loginWithFB.logout();
		}
		Utils.getInstance().save(CommandConstants.AUTHTYPE, null);
		jsonResponse = new JSONObject();
	}

}
