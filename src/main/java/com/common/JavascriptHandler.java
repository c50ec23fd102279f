package com.common;

import com.welnovia.javascriptutil.CommandInterface;

import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.simple.parser.JSONParser;
import org.json.simple.parser.ParseException;
import org.xwalk.core.JavascriptInterface;

/**
 * Keeps one shared instance for the page; each request's fields go to the worker thread that
 * handles it in a handler of their own.
 */
class JavascriptHandler implements Runnable {
		
	private String jsonRequestString;
	private String command;
	private String callbackFunction;
	private static final Logger LOG = Logger.getLogger(JavascriptHandler.class.getSimpleName());

	private JavascriptHandler() {
	}

	/**
	 * The holder class creates the instance on first use, and class initialisation makes that
	 * creation happen once.
	 */
	private static class Holder {
		public static JavascriptHandler instance = new JavascriptHandler();
	}

	public static JavascriptHandler getInstance() {
		return Holder.instance;
	}

	/**
	 * This function will handle all the request coming from browser. It will
	 * create a new thread and will execute the corresponding command on the new
	 * thread.
	 * 
	 * @param command command name
	 * @param callbackFunction is the function to be called for response
	 * @param requestStr json input
	 */
	@JavascriptInterface
	public void executeCommand(final String command, final String callbackFunction, final String requestStr) {

		// Each call carries its request in its own handler, so a second call arriving before the
		// first thread reads the fields leaves the first request as it was.
		JavascriptHandler handler = new JavascriptHandler();
		handler.jsonRequestString = requestStr;
		handler.command = command; 
		handler.callbackFunction = callbackFunction;
		
		// Each call gets its own thread, so the caller returns at once and the command runs off
		// the caller's thread.
		Thread t = new Thread(handler);
		t.setName("CommandExucuteThread:" + command);
		t.start();
	}

	/*
	 * (non-Javadoc)
	 * @see java.lang.Runnable#run()
	 */
	@Override
	public void run() {

		System.out.println("JavascriptHandler :: command ::: " + command); 
		System.out.println("JavascriptHandler :: callbackFunction ::: " + callbackFunction); 
		System.out.println("JavascriptHandler :: jsonRequestString ::: " + jsonRequestString); 
		
		JSONParser parser = new JSONParser();
		try {
			// Input that will not parse is logged and dropped, and no callback is invoked.
			Object jsonRequest = parser.parse(jsonRequestString);
			CommandInterface.handleRequest(command, callbackFunction, jsonRequest);
		} catch (ParseException e) {
			LOG.log(Level.WARNING, "Invalid JSON "+jsonRequestString);
			e.printStackTrace();
		}
	}
}
