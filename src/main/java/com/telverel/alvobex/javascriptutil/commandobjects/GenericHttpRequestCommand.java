/*
 * Sends an HTTP request using the URL, method and body fields held by the base command, together
 * with the current authorization. The server's JSON reply, array or object, is wrapped under
 * server_response.
 */
package com.telverel.alvobex.javascriptutil.commandobjects;

import com.welnovia.javascriptutil.Utils;

import java.io.IOException;

import org.json.JSONException;
import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.parser.ParseException;

public class GenericHttpRequestCommand extends BaseCommandObject{

	@Override
	public void executeCommand(String command, Object request, String callbackFunction) throws Exception, ParseException, IOException, JSONException{
		
		String authorization = Utils.getInstance().getAuthorization();
		
		String response = communicator.executeGenericRequest(request_url, request_method, authorization, post_data);
    	
    	jsonResponse = new JSONObject();
    	// The response is parsed once for the type check and again for the cast. Any top-level
    	// value that is not an array goes to the object branch, and a non-object value there fails
    	// the cast and the exception propagates.
    	if(jsonParser.parse(response) instanceof JSONArray){
    		JSONArray serverResponse = (JSONArray)jsonParser.parse(response);
        	jsonResponse.put("server_response", serverResponse);
    	}else{
    		JSONObject serverResponse = (JSONObject)jsonParser.parse(response);
        	jsonResponse.put("server_response", serverResponse);
    	}
	}
}
