/*
 * Logs a user in by the auth type given in the request parameter. For regular login it saves the
 * username and password, checks them by fetching user details with the authorization, and answers
 * on the UI thread. For Facebook it hands the whole request to a new LoginWithFB. The auth type is
 * saved first so that a later logout knows which credential to clear.
 */
package com.telverel.alvobex.javascriptutil.commandobjects;

import com.common.MainActivity;
import com.telverel.alvobex.javascriptutil.AppConstants;
import com.welnovia.javascriptutil.CommandConstants;
import com.welnovia.javascriptutil.Utils;

import java.io.IOException;

import org.json.JSONException;
import org.json.simple.JSONObject;
import org.json.simple.parser.ParseException;

/**
 * OAuthLoginCommand.java : facilitates the handling of native functionality for registering a user to the platform and logging in.
 * 
 * 
 * 
 */
public class OAuthLoginCommand extends BaseCommandObject {

	final MainActivity activity = (MainActivity) Utils.getInstance().getMainActivity();

	@Override
	public void executeCommand(String command, Object request, String callback_function) throws Exception, ParseException, IOException, JSONException {

		boolean userCreated = false;
		JSONObject requestJSON = (JSONObject) request;
		JSONObject loginReq = null;
		if(requestJSON!=null && requestJSON.containsKey(CommandConstants.REQUEST_PARAM)){
			loginReq = (JSONObject) requestJSON.get(CommandConstants.REQUEST_PARAM);
		}

		String authType = (String) loginReq.get(CommandConstants.AUTHTYPE);
		// Saved before branching so that LogoutCommand can later pick the credential to clear.
		Utils.getInstance().save(CommandConstants.AUTHTYPE, authType);

		if(authType.equals(CommandConstants.AUTHTYPE_REGULAR)){
			jsonResponse = new JSONObject();

			try{
				// Credentials are saved before getAuthorization is called, and they are cleared
				// again whenever the check fails.
				Utils.getInstance().save(CommandConstants.USERNAME, (String) requestParam.get(CommandConstants.USERNAME));
				Utils.getInstance().save(CommandConstants.PASSWORD, (String) requestParam.get(CommandConstants.PASSWORD));

				String authorization = Utils.getInstance().getAuthorization();
				System.out.println("authorization ====> [redacted]");

				request_url = "https://api.mediaportal.example/portal/user/details";
				request_method = CommandConstants.GET;

				String userKey = communicator.executeGenericRequest(request_url, request_method, authorization, post_data);

				JSONObject serverResponse =  (JSONObject) jsonParser.parse(userKey);

				jsonResponse.put("server_response", serverResponse);
				Utils.getInstance().save(CommandConstants.USER_ID, (String) serverResponse.get("id"));
				// A response with an "error" key means the credentials were rejected, so the saved
				// username and password are removed.
				if (serverResponse != null && serverResponse.get("error") != null) {
					userCreated = false;
					Utils.getInstance().save(CommandConstants.USERNAME, null);
					Utils.getInstance().save(CommandConstants.PASSWORD, null);
				}else {
					userCreated = true;
				}
			} catch(Exception e) {
				// Any request, parse or cast failure clears the saved credentials and reports the
				// authorization error code.
				Utils.getInstance().save(CommandConstants.USERNAME, null);
				Utils.getInstance().save(CommandConstants.PASSWORD, null);
				userCreated = false;
				e.printStackTrace();
				errorCode = AppConstants.ERROR_CODE_AUTHORIZATION;
				jsonResponseError = "Unable to login, Please try later.";
			}

			final boolean isUserCreated = userCreated;
			// handleResponse and initialSetupOnUserSignup run on the UI thread once the result is
			// known.
			activity.runOnUiThread(new Runnable() {
				public void run() {
					response_view = "fullView";
					handleResponse(command);
					activity.initialSetupOnUserSignup(isUserCreated);
				}
			});

		} else if(authType.equals(CommandConstants.AUTHTYPE_FB)){
			// The Facebook path answers later from its own callbacks, so no response is built
			// here.
			LoginWithFB loginWithFB = new LoginWithFB();
			loginWithFB.executeCommand(command, request, callback_function);
		}

	}
}
