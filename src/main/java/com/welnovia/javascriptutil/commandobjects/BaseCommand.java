/*
 * Abstract base for commands sent from JavaScript in a web view. execute parses the request JSON
 * into fields, passes it to the subclass's executeCommand, then returns the result as a JavaScript
 * call string through the subclass's refreshWebView. Subclasses report results by filling
 * jsonResponse, errorCode and jsonResponseError, or by calling errorResponse, and the base class
 * wraps these in an envelope with the request id and UI context object. notifyUi pushes a result
 * that answers no request. Per-request state lives in instance fields.
 */
package com.welnovia.javascriptutil.commandobjects;

import com.welnovia.communication.communicator.WelnoViaCommunicator;
import com.welnovia.javascriptutil.CommandConstants;
import com.welnovia.javascriptutil.Utils;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

import org.json.JSONException;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;
import org.json.simple.parser.ParseException;

public abstract class BaseCommand {
	
	protected String requestId;
	protected String jsonResponseError="";
	protected JSONObject jsonResponse = null;
	protected String errorCode = "0";
	protected JSONParser jsonParser = new JSONParser();
	protected String request_method;
	protected String contextObj;
	protected String post_data;
	protected JSONObject requestParam;
	protected String command;
	protected String webviewTitle;
	protected String request_url;
	protected boolean isAsync;
	protected String callbackFunction;
	protected String response_view;
	protected boolean isNewPic;
	protected String libCallBackUrl;
	
	/**
	 * Built when the command object is constructed and reads the device id, so
	 * Utils.setMainActivity must have run before any command is created, otherwise getDeviceId
	 * throws.
	 */
	protected WelnoViaCommunicator communicator = new WelnoViaCommunicator(Utils.getInstance().getDeviceId(), 
			Utils.getInstance().getVersionNumber());
	
	/**
	 * After success, CmdLogin and CmdOpenWebView are not answered here, and a callback of "none"
	 * (any case) suppresses the answer; a null callback does not. Any exception, including a bad
	 * cast in parseCommandRequest, becomes an error response carrying the default error code and
	 * the exception message. That error response is sent even for those two commands unless the
	 * callback is "none".
	 */
	public void execute(String command, Object request, String callbackFunction){
		
		try {	
			
			Utils.getInstance().setSendResumeNotification(true);
			
			this.callbackFunction = callbackFunction;
			requestParam = parseCommandRequest(command, request);
			executeCommand(command, request, callbackFunction);
			
			System.out.println("CB:::::"+this.callbackFunction);
			
			if(!command.equals("CmdLogin") && 
					!command.equals("CmdOpenWebView") &&
					!"none".equalsIgnoreCase(this.callbackFunction)){
				handleResponse(command);
			}
			
		} catch(Exception exception) {			
			this.jsonResponseError = exception.getMessage();
			this.errorCode = CommandConstants.DEFAULT_ERROR_CODE;			
			if(!"none".equalsIgnoreCase(this.callbackFunction)){
				handleResponse(command);
			}
		}	
	}
	
	public abstract void executeCommand(String command,Object request, String callbackFunction)throws Exception,ParseException,IOException, JSONException;
	
	public void handleResponse(String command){
		prepareResponse(command);	
	}	
	
	private void prepareResponse(String command){
		
		JSONObject responseJSON = new JSONObject();			
		// A request without an id is answered with -1, so the JavaScript side still receives a
		// value.
		responseJSON.put(CommandConstants.REQUEST_ID, this.requestId==null?"-1":requestId);
		responseJSON.put(CommandConstants.ERROR_CODE, this.errorCode);
		responseJSON.put(CommandConstants.ERROR_DESC, this.jsonResponseError);	
		
		// handling UI object if we receive JSONobject as string form
		try {
			// The context object is held as JSON text. Parsing it back nests it as an object, and
			// if parsing fails the raw text is sent instead, so the response is still built.
			responseJSON.put(CommandConstants.UI_CONTEXT_OBJ, (this.contextObj != null)?(JSONObject)jsonParser.parse(this.contextObj):"");	
		} catch (Exception e) {
			responseJSON.put(CommandConstants.UI_CONTEXT_OBJ, (this.contextObj != null)?this.contextObj:"");
			e.printStackTrace();
		}
		
		
		// A command that produced no payload still sends an empty object.
		if(this.jsonResponse == null){
			this.jsonResponse = new JSONObject();
		}
		
		/** only for webview **/
		if(command!=null && 
				command.equals("CmdOpenWebView") && 
				this.libCallBackUrl==null){
			// For CmdOpenWebView, auto_dismiss is "true" only when the request carried a web view
			// callback URL.
			this.jsonResponse.put("auto_dismiss", "false");
		}
		else if(command!=null && 
				command.equals("CmdOpenWebView") && 
				this.libCallBackUrl!=null){
			this.jsonResponse.put("auto_dismiss", "true");
		}
		
		responseJSON.put(CommandConstants.RESPONSE_PARAM, this.jsonResponse);
		
		System.out.println(JSONObject.escape(responseJSON.toJSONString()));
		
		// The callback name is escaped for a single-quoted JavaScript literal and the envelope
		// JSON for a double-quoted one. The result can then be evaluated as one call whose second
		// argument is the JSON text.
		String aJSCallString = CommandConstants.JAVASCRIPT_HANDLER+CommandConstants.HANDLE_RESPONSE+CommandConstants.OPENING_BRACKETE+
								CommandConstants.APOSTROPHE+escapeJsString(this.callbackFunction)+"',\""+
								JSONObject.escape(responseJSON.toJSONString())+"\""+CommandConstants.CLOSING_BRACKETE;
		
		System.out.println("******************************************");
		System.out.println(aJSCallString);
		System.out.println("******************************************");

		appendLog(aJSCallString);
		refreshWebView(aJSCallString);
		// Payload and error text are cleared after sending so a reused instance does not repeat
		// them; errorCode and requestId are left as they are.
		this.jsonResponse = null;
		this.jsonResponseError = null;
	}	
	
	public abstract void refreshWebView(String jsCallString);
	
	/**
	 * JSONObject.escape handles backslashes, double quotes and control characters, and single
	 * quotes are escaped afterwards, so a'b becomes a\'b. A null value stays null and is
	 * concatenated as the text null.
	 */
	private static String escapeJsString(String value){
		if(value == null){
			return null;
		}
		return JSONObject.escape(value).replace("'", "\\'");
	}
	
	
	/**
	 * Sends an unsolicited result to the given JavaScript function with request id 0 and no error.
	 * It bypasses the per-request fields and the log file.
	 */
	public void notifyUi(JSONObject jsonObject, String uiFunction){
		
		JSONObject responseJSON = new JSONObject();			
		responseJSON.put(CommandConstants.REQUEST_ID, "0");
		responseJSON.put(CommandConstants.ERROR_CODE, "0");
		responseJSON.put(CommandConstants.ERROR_DESC, "");	
		responseJSON.put(CommandConstants.RESPONSE_PARAM, jsonObject);
		
		String aJSCallString = CommandConstants.JAVASCRIPT_HANDLER+CommandConstants.HANDLE_RESPONSE+CommandConstants.OPENING_BRACKETE+
				CommandConstants.APOSTROPHE+escapeJsString(uiFunction)+"',\""+
				JSONObject.escape(responseJSON.toJSONString())+"\""+CommandConstants.CLOSING_BRACKETE;
		
		System.out.println("******************************************");
		System.out.println(aJSCallString);
		System.out.println("******************************************");

		refreshWebView(aJSCallString);
		
	}
	
	/**
	 * Reads fields only when the request is a JSONObject with a request id. Otherwise it returns
	 * null and leaves fields from any earlier request untouched. A request that is not a
	 * JSONObject, or a context object, params map or new-content flag of the wrong type, throws
	 * ClassCastException, which execute turns into an error response.
	 */
	public JSONObject parseCommandRequest(String command, Object request) throws Exception{
		
		JSONObject requestJSON = (JSONObject)request;
		JSONObject requestParam = null;
		
		if(requestJSON != null && requestJSON.containsKey(CommandConstants.REQUEST_ID))
		{					
			this.requestId = String.valueOf(requestJSON.get(CommandConstants.REQUEST_ID));
			// String.valueOf turns a missing response view into the text "null", not a null
			// reference.
			this.response_view = String.valueOf(requestJSON.get(CommandConstants.RESPONSE_VIEW));
			
			if(requestJSON.get(CommandConstants.UI_CONTEXT_OBJ) != null){
				this.contextObj = ((JSONObject)requestJSON.get(CommandConstants.UI_CONTEXT_OBJ)).toJSONString();
			}
			
			if(requestJSON.containsKey(CommandConstants.REQUEST_PARAM))
			{										
				requestParam = (JSONObject)requestJSON.get(CommandConstants.REQUEST_PARAM);
				this.request_url = (String)requestParam.get(CommandConstants.REQUEST_URL);				
				this.request_method = (String)requestParam.get(CommandConstants.REQUEST_TYPE);			
				this.webviewTitle =  (String)requestParam.get(CommandConstants.TITLE);
				this.libCallBackUrl = (String)requestParam.get(CommandConstants.WEBVIEW_CALLBACK_URL);
				
				if(requestParam.get(CommandConstants.NEW_CONTENT)!=null){
					this.isNewPic  = (Boolean)requestParam.get(CommandConstants.NEW_CONTENT);
				}

				// post_data is null for GET or when no server_request is given, and otherwise
				// holds the server_request value's text. When no request type is given it keeps
				// its previous value.
				if(this.request_method != null)
				{
					if(this.request_method.equals(CommandConstants.GET)||requestParam.get("server_request")==null)
					{
						post_data = null;
					}
					else
					{
						
						post_data = requestParam.get("server_request").toString();
					}
				}
			}
		}
		System.out.println("******************** REQUEST **********************");
		System.out.println(requestParam);
		System.out.println("******************** REQUEST **********************");
		return requestParam;
	}
	
	/**
	 * getting response json
	 */
	public JSONObject getJsonResponse() {
		return jsonResponse;
	}

	/**
	 * setting response json
	 * @param jsonResponse
	 */
	public void setJsonResponse(JSONObject jsonResponse) {
		this.jsonResponse = jsonResponse;
	}

	/**
	 * get json response error as string
	 */
	public String getJsonResponseError() {
		return jsonResponseError;
	}

	/**
	 * set json response error as string
	 * @param jsonResponseError
	 */
	public void setJsonResponseError(String jsonResponseError) {
		this.jsonResponseError = jsonResponseError;
	}

	public String getErrorCode() {
		return errorCode;
	}

	public void setErrorCode(String errorCode) {
		this.errorCode = errorCode;
	}
	
	/**
	 * Marks the response as failed with the default code and sends it with a null command, so no
	 * auto_dismiss flag is added. The error text is the given JSON, or the default message when it
	 * is null.
	 */
	public void errorResponse(JSONObject resultJson){
		this.errorCode = CommandConstants.DEFAULT_ERROR_CODE;
		this.jsonResponseError = resultJson == null?CommandConstants.DEFAULT_ERROR_MESSAGE:resultJson.toJSONString();
		handleResponse(null);		
	}
	
	//Debug purpose code
	public void appendLog(String text)
	{       
	   // Appends each response call string as one line to log.txt in the app's private files
	   // directory. createNewFile does nothing when the file exists, and the FileWriter append
	   // flag keeps earlier lines. I/O errors are only printed.
	   File logFile = new File(Utils.getInstance().getMainActivity().getFilesDir(), "log.txt");
	   try 
	   {
	      logFile.createNewFile();
	   } 
	   catch (IOException e) 
	   {
	      e.printStackTrace();
	   }
	   try 
	   {
	      //BufferedWriter for performance, true to set append to file flag
	      BufferedWriter buf = new BufferedWriter(new FileWriter(logFile, true)); 
	      buf.append(text);
	      buf.newLine();
	      buf.close();
	   }
	   catch (IOException e)
	   {
	      e.printStackTrace();
	   }
	}
	
	

}
