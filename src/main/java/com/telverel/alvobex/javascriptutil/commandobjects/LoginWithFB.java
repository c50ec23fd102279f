/*
 * Logs a user in through the Facebook SDK session, fetches their profile with a Graph "me"
 * request, and registers that profile with the backend before answering the web layer through
 * handleResponse. executeCommand fills the permission lists once and then either goes straight to
 * onLogin, when isLogin finds an open or reopenable session, or attaches SessionStatusCallback and
 * opens a session for read. The callback turns session state changes into a publish permission
 * request, an error response, or onLogin. onLogin runs getUserDetails on the UI thread, whose
 * Graph callback builds the user JSON that createUser posts on a worker thread before returning to
 * the UI thread. The fbSession field, the static authToken and the inherited response fields are
 * shared across these steps.
 */
package com.telverel.alvobex.javascriptutil.commandobjects;

import android.content.Intent;

import com.common.MainActivity;
import com.telverel.alvobex.javascriptutil.AppConstants;
import com.welnovia.javascriptutil.CommandConstants;
import com.welnovia.javascriptutil.Utils;
import com.facebook.FacebookOperationCanceledException;
import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.SessionDefaultAudience;
import com.facebook.SessionLoginBehavior;
import com.facebook.SessionState;
import com.facebook.model.GraphUser;

import java.io.IOException;
import java.util.Arrays;
import java.util.List;

import org.json.JSONException;
import org.json.simple.JSONObject;
import org.json.simple.parser.ParseException;

public class LoginWithFB extends BaseCommandObject{
	
    /**
     *
     * MainActivity which will be used for getting an instance of Session class.
     * @see Session
     */
    final MainActivity activity = (MainActivity) Utils.getInstance().getMainActivity();
    /**
     * FB Session
     * @see Session
     */
    private Session fbSession;

    /**
     * One callback instance is kept so that the same object added in executeCommand can be removed
     * in logout, and so its mDoOnLogin flag survives between state changes.
     */
    private Session.StatusCallback statusCallback = new SessionStatusCallback();

    /**
     * Listener to be populated by user.
     *
     */
    public interface OnErrorListener {
        /**
         * These listener interfaces are declared for callers only; this class reports its own
         * failures through sendErrorResponse.
         */
        public void onFail(String reason);

        public void onException(Throwable throwable);
    }

    /**
     * Listener that also reports when an action is in progress.
     *
     */
    public interface OnActionListener extends OnErrorListener {
        public void onThinking();
    }

    /**
     * Listener specifically for logging in.
     *
     */
    public interface OnLoginListener extends OnActionListener {

        public void onNotAcceptingPermissions();

        public void onLogin();
    }

    /**
     * Static, so the token captured in getUserDetails is shared by every instance; it is sent to
     * the backend as fbTokenInitial and saved as AUTHTOKEN.
     */
    private static String authToken;

    @Override
    public void executeCommand(String commandStr, Object request, String callback_function) throws Exception, ParseException, IOException, JSONException {
        // The command and callback are stored because the final answer is sent later from
        // callbacks through handleResponse(command).
        this.command = commandStr;
        this.callbackFunction=callback_function;
        // Registers this instance in the Utils store under a fixed key so other code can look it
        // up while the login is in flight.
        Utils.getInstance().put("loginWithFBObject", this);
        // Runs first so the read and publish permission lists used by isLogin and openSession are
        // already filled.
        setPermissions();
        // isLogin returns true for an open session, or for a cached-token session it has just
        // started reopening, so the profile fetch can start at once.
        if (isLogin()) {
            System.out.println("You were already logged in before calling 'login()' method");
            onLogin();
        } else {
            fbSession = Session.getActiveSession();
            // The Facebook SDK cannot reopen a closed session, so a fresh one is created and made
            // active.
            if (fbSession == null || fbSession.getState().isClosed()) {
                fbSession = new Session(activity);
                Session.setActiveSession(fbSession);
            }
            // Attached before opening so the OPENING and OPENED transitions reach
            // SessionStatusCallback.
            fbSession.addCallback(statusCallback);
            if (!fbSession.isOpened()) {
                openSession(fbSession, true);
            } else {
                onLogin();
            }
        }
    }

    /**
     * To register/login a user to the platform.
     * @param userJsonObj
     */
    private void createUser(final JSONObject userJsonObj){

        // executeGenericRequest returns the response body directly, so the network call runs on a
        // worker thread instead of the UI thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                boolean userCreated = true;
                // A fresh response object for each attempt, so a server_response from an earlier
                // run is not sent again.
                jsonResponse = new JSONObject();
                if(userJsonObj!=null){

                    String IDFA = Utils.getInstance().getValue("IDFA");

                    // IDFA is added only when it is non-blank; a value of "  " is skipped.
                    if(IDFA!=null && IDFA.trim().length()>0){
                        userJsonObj.put("idfa", IDFA);
                    }

                    request_url = "https://api.mediaportal.example/portal/API/user";
                    request_method = CommandConstants.POST;
                    post_data = userJsonObj.toJSONString();

                    String userKey = communicator.executeGenericRequest(request_url, request_method, null, post_data);

                    try{
                        JSONObject serverResponse =  (JSONObject) jsonParser.parse(userKey);
                        jsonResponse.put("server_response", serverResponse);
                        // A parsed response that carries an "error" key counts as a failed
                        // sign-up, and local credentials are saved only on the success branch.
                        if (serverResponse != null && serverResponse.get("error") != null) {
                            userCreated = false;
                        } else {
                            userCreated = true;
                            Utils.getInstance().save(CommandConstants.USERNAME, (String) userJsonObj.get("un"));
                            Utils.getInstance().save(CommandConstants.USER_ID, (String) serverResponse.get("id"));
                            Utils.getInstance().save(CommandConstants.AUTHTOKEN, (String) userJsonObj.get("fbTokenInitial"));
                            Utils.getInstance().save(CommandConstants.THIRDPARTY_USER_ID, (String) userJsonObj.get("fbId"));
                        }
                    }catch(Exception e){
                        //unable to create user
                        userCreated = false;
                        e.printStackTrace();
                        // Any parse, cast or save failure ends here and sets the registration
                        // error code and message that handleResponse reports.
                        errorCode = AppConstants.ERROR_CODE_REGISTRATION;
                        jsonResponseError = "Unable to create user";
                    }
                }else{
                    //unable to create user
                    errorCode = AppConstants.ERROR_CODE_REGISTRATION;
                    jsonResponseError = "Unable to create user";
                }

                final boolean isUserCreated = userCreated;
                // Both handleResponse and initialSetupOnUserSignup touch the UI, so they are
                // posted back to the UI thread after the worker finishes.
                activity.runOnUiThread(new Runnable() {
                    public void run() {
                        response_view = "fullView";
                        handleResponse(command);
                        activity.initialSetupOnUserSignup(isUserCreated);
                    }
                });
            }
        }).start();

    }

    /**
     * Method to be called in the {@link MainActivity#onActivityResult(int, int, Intent)} of your activity to
     * let the Facebook SDK know that login request is finished.
     *
     * @param requestCode Request code of MainActivity onActivityResult method.
     *
     * @param resultCode Result code of MainActivity onActivityResult method.
     *
     * @param data Intent data of MainActivity onActivityResult method.
     *
     * @see MainActivity#onActivityResult(int, int, Intent)
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Forwards the login result to the SDK so it can finish opening the session; without an
        // active session it does nothing.
        if (Session.getActiveSession() != null) {
            Session.getActiveSession().onActivityResult(activity, requestCode, resultCode, data);
        }
    }

    /**
     * Method to get the user details
     */
    private void getUserDetails() {
        // Expects the active session to be open, since it is only reached through onLogin.
        fbSession = Session.getActiveSession();
        authToken = fbSession.getAccessToken();
        Request.newMeRequest(fbSession, new Request.GraphUserCallback() {
            @Override
            public void onCompleted(GraphUser user, Response response) {
                JSONObject userJsonObj = null;
                if (user != null){
                System.out.println(user.toString());
                String userName = "null";
                if(user.getUsername()!=null){
                    userName = user.getUsername();
                }
                String email;
                if (user.getProperty("email") != null){
                    email = (String) user.getProperty("email");
                }else {
                    email = userName + "@facebook.com";
                }
                userJsonObj = new JSONObject();
                // The "un" value always ends in "@facebook.com", even when a real email is
                // present.
                userJsonObj.put("un", userName+"@facebook.com");
                userJsonObj.put("email", email);
                userJsonObj.put("firstName", user.getFirstName());
                userJsonObj.put("lastName", user.getLastName());
                userJsonObj.put("profileImage", "https://graph.facebook.com/" + user.getId() + "/picture");
                userJsonObj.put("gdr", user.getProperty("gender"));
                userJsonObj.put("authType", CommandConstants.AUTHTYPE_FB);
                userJsonObj.put("fbTokenInitial", authToken);
                userJsonObj.put("fbId", user.getId());
                }
                // Called even when user is null, so createUser can report the registration error.
                createUser(userJsonObj);
            }

        }).executeAsync();
    }

    /**
     * Returns true when the session is open or a reopen has been started from a cached token, and
     * false otherwise. It also ensures that an active session exists.
     */
    public boolean isLogin(){
        boolean loggedIn = true;

        fbSession = Session.getActiveSession();
        if (fbSession == null) {
            if (fbSession == null){
                fbSession = new Session(activity);
            }
            Session.setActiveSession(fbSession);
        }

        if(!fbSession.isOpened()){
            // CREATED_TOKEN_LOADED means a token is cached but the session is not open yet; it is
            // reopened only if it already holds every read permission.
            if (fbSession.getState().equals(SessionState.CREATED_TOKEN_LOADED)) {
                List<String> permissions = fbSession.getPermissions();
                if (permissions.containsAll(Utils.getInstance().getFbReadPermissions())) {
                    reopenSession();
                }else{
                    loggedIn = false;
                }
            }else{
                loggedIn = false;
            }
        }
        return loggedIn;
    }

    private void reopenSession() {
        fbSession = Session.getActiveSession();
        if (fbSession != null && fbSession.getState().equals(SessionState.CREATED_TOKEN_LOADED)) {
            List<String> permissions = fbSession.getPermissions();
            // Sessions holding every publish permission are tried first, then those holding every
            // read permission; with neither, nothing is opened.
            if (permissions.containsAll(Utils.getInstance().getFbPublishPermissions())) {
                openSession(fbSession, false);
            } else if (permissions.containsAll(Utils.getInstance().getFbReadPermissions())) {
                openSession(fbSession, true);
            }
        }
    }

    private void openSession(Session session, boolean isRead) {
        // Asks for the read permissions with a friends audience, trying single sign-on and falling
        // back to the web dialog.
        Session.OpenRequest request = new Session.OpenRequest(activity);
        if (request != null) {
            request.setDefaultAudience(SessionDefaultAudience.FRIENDS);
            request.setPermissions(Utils.getInstance().getFbReadPermissions());
            request.setLoginBehavior(SessionLoginBehavior.SSO_WITH_FALLBACK);
            // Opening reports its progress back through the session's status callbacks.
            session.openForRead(request);
        }
    }

    private class SessionStatusCallback implements Session.StatusCallback {
        /**
         * Toggles so that the first OPENED asks for publish permission and the next OPENED or
         * OPENED_TOKEN_UPDATED starts the login. For example, OPENED sets it to true and calls
         * extendPublishPermissions, then the later token update sees true, resets it and calls
         * onLogin.
         */
        private boolean mDoOnLogin = false;
        private boolean acceptedPermissions = true;

        @Override
        public void call(Session session, SessionState state, Exception exception) {
            List<String> permissions = session.getPermissions();
            if (exception != null) {
                exception.printStackTrace();
            	// A cancelled dialog sends an error only when the session has no permissions at
            	// all, so cancelling the later publish prompt does not report a failure.
            	if (exception instanceof FacebookOperationCanceledException) {
                    acceptedPermissions = false;
                    if (permissions.size() == 0) {
                        onNotAcceptingPermissions();
                    }
                } else {
                    onException(exception);
                }
            }
            // The state switch still runs after an exception, so a CLOSED state after a failure
            // also reaches onLogout.
            System.out.println("SessionStatusCallback: state=" + state.name() + ", session=" + session);
            switch (state) {
                case CLOSED:
                    onLogout();
                    break;
                case OPENING:
                    onThinking();
                    break;
                case OPENED:
                    // Compares the session's current state, which may already differ from the
                    // state this callback was given.
                    if (session.getState().equals(SessionState.OPENED)) {
                        if (mDoOnLogin) {
                            mDoOnLogin = false;
                            onLogin();
                        } else {
                            mDoOnLogin = true;
                            extendPublishPermissions();
                        }

                    } else {
                        onLogin();
                    }
                    break;
                case OPENED_TOKEN_UPDATED:
                    if (mDoOnLogin) {
                        mDoOnLogin = false;
                        onLogin();
                    }
                    break;
                default:
                    break;
            }
        }
    }

    private void onNotAcceptingPermissions() {
        // Reports the user's cancellation of the Facebook dialog to the web layer as an error
        // response.
        sendErrorResponse(AppConstants.ERROR_CODE_USER_CANCELLED_FB_AUTH, "USER CANCELLED FB AUTH");
    }

    private void onException(Exception exception) {
        // Reports the SDK exception's message to the web layer with the Facebook auth error code.
        sendErrorResponse(AppConstants.ERROR_CODE_FB_AUTH_EXCEPTION, exception.getMessage());
        exception.printStackTrace();
    }

    private void onLogout() {
        System.out.println(" ***** Logout ****** ");
    }

    private void onThinking() {
        System.out.println(" ***** Thinking ****** ");
    }

    private void onLogin() {
        try {
            // Posted to the UI thread so that getUserDetails runs there whichever thread calls
            // onLogin.
            activity.runOnUiThread(new Runnable() {
                public void run() {
                    getUserDetails();
                }
            });
        } catch (Exception e) {
            System.out.println(" *************** onLogin *************** ");
            e.printStackTrace();
        }
    }

    private void extendPublishPermissions() {
        fbSession = Session.getActiveSession();
        // The publish_actions result comes back through SessionStatusCallback, where mDoOnLogin
        // being true turns it into onLogin.
        Session.NewPermissionsRequest newPermissionsRequest = new Session.NewPermissionsRequest(
                activity, Arrays.asList(new String[]{"publish_actions"}));
        fbSession.requestNewPublishPermissions(newPermissionsRequest);
    }

    private void sendErrorResponse(String errCode, String errMsg){
        System.out.println(" ***** onNotAcceptingPermissions ****** ");
        // Resets the response, sets the error fields and answers the stored command, so each call
        // sends one error reply.
        response_view = "fullView";
        jsonResponse = new JSONObject();
        errorCode = errCode;
        jsonResponseError =errMsg ;
        handleResponse(command);
    }

	public void logout() {
		// isLogin may first reopen a session from a cached token. The session is then closed with
		// its token cleared and the callback removed, so later state changes do not trigger a
		// login.
		if (isLogin()) {
			fbSession = Session.getActiveSession();

			if (fbSession != null && !fbSession.isClosed()) {
				fbSession.closeAndClearTokenInformation();
				fbSession.removeCallback(statusCallback);
			}
		}else{
            System.out.println("You were already logged out before calling 'logout()' method");
        }
	}

    public void setPermissions() {
        // A one-time flag kept in Utils makes sure the enum values are added to the shared lists
        // once, not again on every login.
        if (!Utils.getInstance().isFbPermissionsSet()) {
            Utils.getInstance().setFbPermissionsSet(true);
            List<String> fbReadPermissions = Utils.getInstance().getFbReadPermissions();
            List<String> fbPublishPermissions = Utils.getInstance().getFbPublishPermissions();
            Permissions[] permissions = Permissions.values();
            for (Permissions permission : permissions) {
                // Each Permissions value goes to the read or the publish list by its type; any
                // other type is not added.
                switch (permission.getType()) {
                    case READ:
                        fbReadPermissions.add(permission.getValue());
                        break;
                    case PUBLISH:
                        fbPublishPermissions.add(permission.getValue());
                        break;
                }
            }
        }
    }
}
