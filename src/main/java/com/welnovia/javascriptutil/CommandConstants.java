/*
 * Shared string keys for request and response JSON, command names, pieces of a JavaScript callback
 * string and image request codes. Fields declared without final can be reassigned by any code at
 * run time, so only the final ones are fixed values.
 */
package com.welnovia.javascriptutil;

public class CommandConstants {
	public static String UNKNOWN = "UNKNOWN";
	public static String USERNAME = "username";
	public static String USER_ID = "user_id";
	public static String VIDEO_ID = "video_id";
	public static String AUTHTYPE = "authType";
	public static String AUTHTOKEN = "authToken";
	public static String THIRDPARTY_USER_ID = "thirdpartyUserId";
	public static String PASSWORD = "password";
	public static String REQUEST_ID = "request_id";
	public static String ERROR_CODE = "error_code";
	public static String RESPONSE_PARAM = "response_param";
	public static String MESSAGE = "message";
	public static String ERROR_DESC = "error_desc";
	public static String REQUEST_PARAM = "request_param";
	/**
	 * These pieces can be joined as "javascript:" + name + "(" + "'" + arg + "'" + ")" to make a
	 * call string such as javascript:done('x').
	 */
	public static String JAVASCRIPT_HANDLER = "javascript:";
	public static String OPENING_BRACKETE = "(";
	public static String CLOSING_BRACKETE = ")";
	/**
	 * CommandInterface finds a command only by an exact, case-sensitive match of its key in its
	 * map, so these names must be spelled as registered.
	 */
	public static final String CMD_NOTIFY_LOCATION_UPDATE = "CmdSetCurrentLocation";
	public static final String CMD_NOTIFY_GOOGLE_CLOUD_MSG = "CmdNotifyGooglePush";
	public static final String CMD_APP_RESUMED_NOTIFY = "CmdAppResumedNotify";
	public static String REQUEST_URL = "url";
	public static String REQUEST_TYPE = "type";
	public static String TITLE = "title";
	public static String WEBVIEW_CALLBACK_URL = "libCallbackURL";
	public static String APOSTROPHE = "'";
	public static String HANDLE_RESPONSE = "handleResponse";
	public static String RESPONSE_VIEW = "response_view";
	public static final String CALL_BACK_FUNCTION = "callback_function";
	public static String UI_CONTEXT_OBJ = "context_obj";
	public static final String DEFAULT_ERROR_CODE = "1";
	public static final String DEFAULT_ERROR_MESSAGE = "Unknown Error";
	/**
	 * The worker threads started by JavascriptHandler in this package are named with this prefix,
	 * ":" and the command, for example CommandExucuteThread:CmdUploadNotify.
	 */
	public static final String EXECUTE_CMD = "CommandExucuteThread";
	public static String AUTHTYPE_FB = "FB";
	public static String AUTHTYPE_REGULAR = "REGULAR";
	public static String POST = "POST";
	public static String PUT = "PUT";
	public static String GET = "GET";
	public static final String CMD_FILE_UPLOAD_STATUS_NOTIFY = "CmdUploadNotify";
	public static final String EMPTY_STRING = "";
	public static final String NEW_CONTENT = "newContent";
	public static final String NEW_PIC = "newPic";
	
	// Camera Or Gallery
	public static final int PIC_LOCAL_IMAGE = 1;
	/**
	 * Together with PIC_LOCAL_IMAGE, these values are distinct, so each kind of image request can
	 * be told apart.
	 */
	public static final int PIC_CROP = 2;
	public static final int PIC_CAMERA_IMAGE = 3;

}
