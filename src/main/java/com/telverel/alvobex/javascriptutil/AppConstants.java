/*
 * Shared string constants for the app and its command handlers. They include the server base URL
 * and REST paths, a command name, view and orientation names, parameter keys for views and
 * players, keys for the last channel, and login error codes. Each is a plain public static final
 * String, so every use compiles against the same value.
 */
package com.telverel.alvobex.javascriptutil;

public class AppConstants {
	
	/*
	 * Server URL 
	 */
	
	public static final String SERVER_BASE_URL = "https://app.videoservice.example/";
		
	/*
	 * REST APIs
	 */
	public static final String REST_API_REGISTER_USER = "alvobex/API/user";
	/**
	 * Paths have no leading slash and SERVER_BASE_URL ends with one, so joining base and path by
	 * concatenation yields exactly one separator.
	 */
	public static final String REST_API_USER_STARTED_CHANNEL = "alvobex/user/start_channel";
	public static final String REST_API_USER_LAST_CHANNEL = "alvobex/user/end_channel";
	public static final String REST_API_LOCATION_UPDATE = "alvobex/user/location";
	public static final String REST_API_USERDETAILS = "alvobex/user/details";
	public static final String REST_API_UPDATE_STREAM_TIME = "alvobex/user/update_stream_time";
	public static final String REST_API_UPDATE_PUSH_NOTIFICATION_ID = "alvobex/user/pn";
	public static final String REST_API_APP_CRASH = "alvobex/user/app_crash";
	
	
	/**
	 * Command name string, in the same form as the names CommandMappings registers.
	 */
	public static final String CMD_MENU_OPTIONS_TOGGLE_NOTIFY = "CmdMenuOptionsToggleNotify";
	
	
	/*
	 * Menu View Names
	 */
	
	public static final String MANAGE_VIEW_TYPE_OPEN = "open";
	public static final String MANAGE_VIEW_TYPE_CLOSE = "close";	
	
	/**
	 * Names of views that can be opened or closed through MANAGE_VIEW_TYPE_OPEN and
	 * MANAGE_VIEW_TYPE_CLOSE.
	 */
	public static final String VIEW_FULL_VIEW = "fullView";
	public static final String VIEW_LEFT_MENU = "leftMenu";
	public static final String VIEW_RIGHT_MENU = "rightMenu";
	public static final String VIEW_TOP_MENU = "topMenu";
	public static final String VIEW_BOTTOM_MENU = "bottomMenu";
	public static final String VIEW_CHANNEL_GUIDE = "channelGuide";
	public static final String VIEW_VIDEO_PLAYER = "videoViewParent";
	
	
	/*
	 * Manage View Params
	 */
	
	public static final String MANAGE_VIEW_ORIENTATION = "orientation";
	/**
	 * GetOrientationCommand returns one of these two values.
	 */
	public static final String MANAGE_VIEW_ORIENTATION_PORTRAIT = "portrait";
	public static final String MANAGE_VIEW_ORIENTATION_LANDSCAPE = "landscape";
	public static final String MANAGE_VIEW_TYPE = "type";
	public static final String MANAGE_VIEW_NAME = "name";
	public static final String MANAGE_VIEW_VIEW_TYPE = "viewType";
	/**
	 * These values are key names inside a manage-view request, not the values sent with them.
	 */
	public static final String MANAGE_VIEW_SUFFIX = "urlSuffix";
	public static final String MANAGE_VIEW_PLAYER_PLACEMENT = "playerPlacement";
	
	
	/*
	 * Player Params
	 */
	public static final String PLAYER_TYPE = "playerType";
	/**
	 * Values for the PLAYER_TYPE key.
	 */
	public static final String PLAYER_TYPE_NATIVE = "native";
	public static final String PLAYER_TYPE_VLC = "vlc";
	public static final String PLAYER_TYPE_VLC_SUCCEEDED= "vlcSucceeded";
	
	/*
	 * Last Channel Details
	 */
	public static final String LAST_CHANNEL = "lastChannel";
	/**
	 * Keys for storing the last channel and its URL.
	 */
	public static final String LAST_CHANNEL_URL = "lastChannelUrl";
	
	
	/*
	 * Login Error Codes
	 */
	public static final String ERROR_CODE_REGISTRATION = "1";
	/**
	 * Error codes are numeric strings, not ints, so they must be compared as strings.
	 */
	public static final String ERROR_CODE_USER_CANCELLED_FB_AUTH = "2";
	public static final String ERROR_CODE_FB_AUTH_EXCEPTION = "3";
	public static final String ERROR_CODE_AUTHORIZATION = "4";
	/**
	 * Key name only, kept with the error codes.
	 */
	public static final String IDFA = "IDFA";
		
}
