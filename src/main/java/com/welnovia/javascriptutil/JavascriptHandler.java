package com.welnovia.javascriptutil;

import android.webkit.JavascriptInterface;

import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.simple.parser.JSONParser;
import org.json.simple.parser.ParseException;

/**
 * Same handler as the one in com.common, but it uses the platform WebView annotation.
 */
public class JavascriptHandler implements Runnable {

	private JavascriptHandler() {
	};

	private static class Holder {
		public static JavascriptHandler instance = new JavascriptHandler();
	}

	public static JavascriptHandler getInstance() {
		return Holder.instance;
	}

	private String jsonRequestString;
	private String command;
	private String callbackFunction;

	private static final Logger LOG = Logger.getLogger(JavascriptHandler.class.getSimpleName());

	/**
	 * This function will handle all the request coming from browser. It will
	 * create a new thread and will execute the corresponding command on the new
	 * thread.
	 * 
	 * @param command : Command to be executed
	 * @param callbackFunction : Call back function to return the value to native javascript
	 * @param requestStr : Json Input string object to be passed to the Native java
	 */
	@JavascriptInterface
	public void executeCommand(final String command, final String callbackFunction, final String requestStr) {

		// Each call carries its request in its own handler, so a second call made before the first
		// thread runs leaves the first request as it was.
		JavascriptHandler handler = new JavascriptHandler();
		handler.jsonRequestString = requestStr;
		handler.command = command; 
		handler.callbackFunction = callbackFunction;
		
		Thread t = new Thread(handler);
		t.setName(CommandConstants.EXECUTE_CMD + ":" + command);
		t.start();
	}

	/*
	 * (non-Javadoc)
	 * @see java.lang.Runnable#run()
	 */
	@Override
	public void run() 
	{
		
		System.out.println("JavascriptHandler :: command ::: " + command); 
		System.out.println("JavascriptHandler :: callbackFunction ::: " + callbackFunction); 
		System.out.println("JavascriptHandler :: jsonRequestString ::: " + jsonRequestString); 
		
		JSONParser parser = new JSONParser();
		try {
			// Input that will not parse is logged, and the command is never dispatched.
			Object jsonRequest = parser.parse(jsonRequestString);
			CommandInterface.handleRequest(command, callbackFunction, jsonRequest);
		} catch (ParseException e) {
			LOG.log(Level.WARNING, "Invalid JSON "+jsonRequestString);
			e.printStackTrace();
		}
	}
}
