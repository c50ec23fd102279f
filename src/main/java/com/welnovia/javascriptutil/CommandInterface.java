package com.welnovia.javascriptutil;

import com.welnovia.javascriptutil.commandobjects.BaseCommand;

import java.util.HashMap;
import java.util.logging.Logger;

public class CommandInterface {

	/**
	 * A plain HashMap shared by the registration code and the command threads, with no locking.
	 */
	private static HashMap<String, Class<? extends BaseCommand>> commandMappingMap = new HashMap<String, Class<? extends BaseCommand>>();
	private static final Logger LOG = Logger.getLogger(CommandInterface.class.getSimpleName());

	/**
	 * This method will be called when the javascript side calls
	 * executeGenericCommands command. This method will invoke the execute
	 * method on the corresponding command object.
	 * 
	 * @param command :	Command Name
	 * @param callbackFunction	: Call back function to return the value to native app
	 * @param jsonRequest :		JSON object
	 */
	public static void handleRequest(String command, String callbackFunction, Object jsonRequest) {
		
		executeCommand(command, callbackFunction, jsonRequest);
	}
	
	
	/**
	 * This method will be called executeCommand on the corresponding command
	 * object. This method will check the commandMappingMap. If a command object
	 * is mapped the corresponding execute method will be invoked on the command
	 * object. If no command object is mapped then command will be ignored.
	 * 
	 * @param command :	Command Name
	 * @param callbackFunction	: Call back function to return the value to native app
	 * @param jsonRequest :		JSON object
	 */
	private static void executeCommand(String command, String callbackFunction, Object jsonRequest) {

		/* Check if command object has been registered for the incoming command */
		Class<? extends BaseCommand> commandObjectClass = commandMappingMap.get(command);
		// An unmapped command is dropped silently and no callback is made.
		if (commandObjectClass != null) {
			/* If a valid command object is mapped then invoke the execute
			 * method */
			BaseCommand commandObject;
			try {
				// A new command object is made for each request, so each class needs a public
				// no-argument constructor.
				commandObject = commandObjectClass.newInstance();
				commandObject.execute(command, jsonRequest, callbackFunction);
			} catch (Exception e) {
				e.printStackTrace();
			}

		} 
	}

	
	public static HashMap<String, Class<? extends BaseCommand>> getCommandMap() {
		return commandMappingMap;
	}
}
