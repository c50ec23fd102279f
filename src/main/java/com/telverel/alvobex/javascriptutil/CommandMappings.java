/*
 * Registers each JavaScript command name with AppController against the class that handles it, so
 * a command string arriving from the web layer can be dispatched to its handler. mapCommands must
 * run before any command is dispatched. A static flag makes every call after the first do nothing,
 * so the table is built once per process. Several names differ from their class names:
 * CmdGetHttpHeader maps to GetAuthHeaderInfoCommand, CmdTransitionVOD maps to
 * SwitchToTransitionCommand, and CmdShowAd maps to ToggleAdCommand.
 */
package com.telverel.alvobex.javascriptutil;

import com.welnovia.javascriptutil.AppController;
import com.telverel.alvobex.javascriptutil.commandobjects.DRMCommand;
import com.telverel.alvobex.javascriptutil.commandobjects.DownloadFileCommand;
import com.telverel.alvobex.javascriptutil.commandobjects.GenericHttpRequestCommand;
import com.telverel.alvobex.javascriptutil.commandobjects.GetAuthHeaderInfoCommand;
import com.telverel.alvobex.javascriptutil.commandobjects.GetOrientationCommand;
import com.telverel.alvobex.javascriptutil.commandobjects.HandleRRFrameworkNotificationCommand;
import com.telverel.alvobex.javascriptutil.commandobjects.IsUserOnWifiCommand;
import com.telverel.alvobex.javascriptutil.commandobjects.LogoutCommand;
import com.telverel.alvobex.javascriptutil.commandobjects.ManageWebViewCommand;
import com.telverel.alvobex.javascriptutil.commandobjects.OAuthLoginCommand;
import com.telverel.alvobex.javascriptutil.commandobjects.OpenBrowserCommand;
import com.telverel.alvobex.javascriptutil.commandobjects.OpenWebViewCommand;
import com.telverel.alvobex.javascriptutil.commandobjects.PassThroughCommand;
import com.telverel.alvobex.javascriptutil.commandobjects.PauseChannelCommand;
import com.telverel.alvobex.javascriptutil.commandobjects.PlayChannelCommand;
import com.telverel.alvobex.javascriptutil.commandobjects.SetVideoIDCommand;
import com.telverel.alvobex.javascriptutil.commandobjects.StopPlayerCommand;
import com.telverel.alvobex.javascriptutil.commandobjects.SwitchPlayerCommand;
import com.telverel.alvobex.javascriptutil.commandobjects.SwitchToTransitionCommand;
import com.telverel.alvobex.javascriptutil.commandobjects.ToggleAdCommand;
import com.telverel.alvobex.javascriptutil.commandobjects.ToggleNotificationBarCommand;
import com.telverel.alvobex.javascriptutil.commandobjects.TogglePlayerCommand;

public class CommandMappings {

	/**
	 * Static, so it lasts as long as the class is loaded, and it is shared by all callers.
	 */
	private static boolean mappedAlready = false;
	
	public static void mapCommands() {
		
		// The flag is set before registration begins, so a repeat call skips the whole block
		// rather than registering the same names again.
		if(mappedAlready == false){
			mappedAlready = true;
		
			// Each name string must match the command name the web side sends exactly. Renaming
			// one here breaks dispatch for that command.
			AppController.mapCommand("CmdSendGenericRequest", GenericHttpRequestCommand.class);
			AppController.mapCommand("CmdPlayChannel", PlayChannelCommand.class);
			AppController.mapCommand("CmdGetHttpHeader",	GetAuthHeaderInfoCommand.class);
			AppController.mapCommand("CmdLogin", OAuthLoginCommand.class);
			AppController.mapCommand("CmdPassThrough", PassThroughCommand.class);
			AppController.mapCommand("CmdManageWebView", ManageWebViewCommand.class);
			// The mapped handler reports mobile operator and speed as well as Wi-Fi state, despite
			// the command name.
			AppController.mapCommand("CmdIsUserOnWifi", IsUserOnWifiCommand.class);
			AppController.mapCommand("CmdLogout", LogoutCommand.class);
			AppController.mapCommand("CmdSwitchPlayer", SwitchPlayerCommand.class);
			AppController.mapCommand("CmdOpenWebView", OpenWebViewCommand.class);
			AppController.mapCommand("CmdGetOrientation", GetOrientationCommand.class);
			AppController.mapCommand("CmdToggleNotificationBar", ToggleNotificationBarCommand.class);
			AppController.mapCommand("CmdStopPlayer", StopPlayerCommand.class);
						
			AppController.mapCommand("CmdPauseChannel", PauseChannelCommand.class);
			AppController.mapCommand("CmdTransitionVOD", SwitchToTransitionCommand.class);
			AppController.mapCommand("CmdDownloadFile", DownloadFileCommand.class);
			AppController.mapCommand("CmdTogglePlayer", TogglePlayerCommand.class);
			AppController.mapCommand("CmdHandleRRFrameworkNotification", HandleRRFrameworkNotificationCommand.class);
			AppController.mapCommand("CmdSetVideoID", SetVideoIDCommand.class);
			AppController.mapCommand("CmdDRM", DRMCommand.class);
			// The name says show, but the handler class toggles the ad, so one command covers both
			// directions.
			AppController.mapCommand("CmdShowAd", ToggleAdCommand.class);
			AppController.mapCommand("CmdOpenBrowser", OpenBrowserCommand.class);
		}
	}

}
