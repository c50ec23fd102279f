package com.welnovia.javascriptutil;

import com.welnovia.javascriptutil.commandobjects.BaseCommand;

import java.util.HashMap;

/**
 * Registers command classes in the shared map read by CommandInterface.
 */
public class AppController {		

	/**
	 * This method is for mapping a command to corresponding Command class object
	 * @param command :  is the name of the command
	 * @param commandObjectClass : Command class object for the given command.
	 */
	public static void mapCommand(String command,  Class<? extends BaseCommand> commandObjectClass){
		mapCommandToCommandObject(command, commandObjectClass , CommandInterface.getCommandMap());
	}

	private static void mapCommandToCommandObject(String command,  Class<? extends BaseCommand> commandObjectClass, HashMap<String, Class<? extends BaseCommand>> commandMap) {

		// A null command is ignored; registering a name again replaces the earlier class.
		if(command!=null){
			commandMap.put(command, commandObjectClass);
		}

	}
}
