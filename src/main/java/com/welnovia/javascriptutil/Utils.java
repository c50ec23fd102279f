/*
 * Process-wide singleton holding app state shared between the host activity and command objects:
 * the main activity, a private preferences store for saved strings and credentials, an in-memory
 * key/value map, a Handler, notification and permission flags, and the app version.
 * setMainActivity must run first, because it creates the preferences store, the map and the
 * Handler, and getDeviceId, getLocation, save, getValue, getAuthorization, put and get all
 * dereference what it sets. getAuthorization turns stored credentials into an HTTP Authorization
 * value, and getLocation packs the last GPS fix with a GMT offset into a JSON string.
 */
package com.welnovia.javascriptutil;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.location.Location;
import android.location.LocationManager;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.telephony.TelephonyManager;
import android.util.Base64;
import android.util.Log;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

import org.json.simple.JSONObject;

public class Utils {

	private boolean appInForeground;
	
	public boolean isAppInForeground() {
		return appInForeground;
	}

	public void setAppInForeground(boolean appInForeground) {
		this.appInForeground = appInForeground;
	}

	/**
	 * Initialization-on-demand holder: the JVM creates the instance the first time getInstance
	 * touches Holder, and class loading guarantees that creation happens once even with concurrent
	 * callers.
	 */
	private static class Holder {
		private static Utils instance = new Utils();
	}

	private Activity mainActivity;
	private SharedPreferences storage;
	/**
	 * Starts true, and BaseCommand.execute sets it back to true at the start of every command.
	 */
	private boolean sendResumeNotification = true;
	Handler channelServiceHandler;
	private Map<String, Object> storageMap;
	
	private List<String> fbPublishPermissions;
	private List<String> fbReadPermissions;
	private boolean fbPermissionsSet;
	
	/**
	 * to resume activity when pressed notification
	 */
	private boolean resumedForPushNotification = false;
	
	private JSONObject notificationMsg;
	
	private String versionNumber;
	
	public static Utils getInstance() {		
		return Holder.instance;
	}
	
	public String getVersionNumber() {
		return versionNumber;
	}
	public void setVersionNumber(String versionNumber) {
		this.versionNumber = versionNumber;
	}
	
	/**
	 * Reads the telephony device id and falls back to the Wi-Fi adapter's MAC address when that id
	 * is null or blank, so the result can still be null. mainActivity must already be set or this
	 * throws NullPointerException.
	 */
	public String getDeviceId(){
		TelephonyManager telephonyManager = (TelephonyManager)mainActivity.getSystemService(mainActivity.TELEPHONY_SERVICE);
		String deviceId = telephonyManager.getDeviceId();
		if (deviceId == null || deviceId.trim().length() == 0)
		{
			WifiManager wm = (WifiManager)mainActivity.getSystemService(Context.WIFI_SERVICE);
			String macAddress = wm.getConnectionInfo().getMacAddress();
			deviceId = macAddress;
		}
		
		return deviceId;
	}

	/**
	 * Created lazily by getLocation on first use and reused afterwards.
	 */
	protected LocationManager locationManager;
	public Utils(){
	}
	
	public Activity getMainActivity() {
		return mainActivity;
	}

	/**
	 * Must be called before any storage, map, device-id or location method. Calling it again
	 * replaces the map with an empty one, so values stored through put are lost.
	 */
	public void setMainActivity(Activity mainActivity) {
		this.mainActivity = mainActivity;
		storage = mainActivity.getSharedPreferences("MyPrefsFile", Context.MODE_PRIVATE); 
		storageMap = new HashMap<String, Object>();
		// The no-argument Handler binds to the Looper of the thread calling this method, so it
		// must be called on a thread that has one, such as the main thread.
		channelServiceHandler = new Handler();
	}
	
	public Handler getChannelServiceHandler() {
		return channelServiceHandler;
	}
	
	/**
	 * commit writes synchronously on the calling thread, so the value is persisted when this
	 * returns. Only the key is logged.
	 */
	public void save(String key,String value)
	{
		Log.e("Utils :: save :: ", "SAVE " + key);
		SharedPreferences.Editor editor = storage.edit();
		editor.putString(key,value);
		editor.commit();
	}
	
	/**
	 * A missing key yields an empty string, never null.
	 */
	public String getValue(String key)
	{
		return storage.getString(key, "");
	}
	
	
	/**
	 * Builds an Authorization header value from stored credentials. It returns null when the user
	 * name is blank, the auth type matches neither known type, or the needed secret is blank. The
	 * regular type encodes user:password, so user ann with password pw gives "Basic YW5uOnB3". The
	 * FB type encodes user:token:thirdpartyUserId with an "FB " prefix. NO_WRAP keeps the Base64
	 * text on one line so it fits in a header.
	 */
	public String getAuthorization() {
		String auth = null;
		
		String userName  =  storage.getString(CommandConstants.USERNAME, "");
		String password =  storage.getString(CommandConstants.PASSWORD, "");
		String authType = storage.getString(CommandConstants.AUTHTYPE, "");
		String authToken = storage.getString(CommandConstants.AUTHTOKEN, "");
		String thirdpartyUserId = storage.getString(CommandConstants.THIRDPARTY_USER_ID, "");
		
		if(userName!=null && userName.trim().length()!=0){
			if(authType!=null && authType.trim().equals(CommandConstants.AUTHTYPE_REGULAR)){
				if(password!=null && password.trim().length()!=0){
					userName = userName + ":" + password;
					auth = "Basic " + Base64.encodeToString(userName.getBytes(),Base64.NO_WRAP);
				}
			}
			else if(authType!=null && authType.trim().equals(CommandConstants.AUTHTYPE_FB)){
				if(authToken != null && authToken.trim().length()!=0){
					userName = userName + ":" + authToken + ":" + thirdpartyUserId;
					auth = "FB " + Base64.encodeToString(userName.getBytes(),Base64.NO_WRAP);
				}
			}
		}
		
		return auth;
	}

	public boolean isResumedForPushNotification() {
		return resumedForPushNotification;
	}

	public void setResumedForPushNotification(boolean resumedForPushNotification) {
		this.resumedForPushNotification = resumedForPushNotification;
	}

	public JSONObject getNotificationMsg() {
		return notificationMsg;
	}

	public void setNotificationMsg(JSONObject notificationMsg) {
		this.notificationMsg = notificationMsg;
	}

	public boolean isSendResumeNotification() {
		return sendResumeNotification;
	}

	public void setSendResumeNotification(boolean sendResumeNotification) {
		this.sendResumeNotification = sendResumeNotification;
	}
	
	/**
	 * In-memory only, unlike save: values vanish when the process dies or when setMainActivity
	 * runs again.
	 */
	public void put(String key, Object value){
		storageMap.put(key, value);
	}
	
	public Object get(String key){
		return storageMap.get(key);
	}

	/**
	 * Never returns null: a missing list is replaced by a new empty one that callers can add to
	 * directly.
	 */
	public List<String> getFbPublishPermissions() {
		if(fbPublishPermissions==null){
			fbPublishPermissions = new ArrayList<String>();
		}
		return fbPublishPermissions;
	}

	public void setFbPublishPermissions(List<String> fbPublishPermissions) {
		this.fbPublishPermissions = fbPublishPermissions;
	}

	public List<String> getFbReadPermissions() {
		if(fbReadPermissions==null){
			fbReadPermissions = new ArrayList<String>();
		}
		return fbReadPermissions;
	}

	public void setFbReadPermissions(List<String> fbReadPermissions) {
		this.fbReadPermissions = fbReadPermissions;
	}
	
	public boolean isFbPermissionsSet() {
		return fbPermissionsSet;
	}

	public void setFbPermissionsSet(boolean fbPermissionsSet) {
		this.fbPermissionsSet = fbPermissionsSet;
	}

	/**
	 * Returns a JSON string with lat, lng and tz from the last known GPS fix. It returns null when
	 * there is no fix, or when any exception is thrown, such as a SecurityException without
	 * location permission; in the no-fix case the empty object is still logged.
	 */
	public String getLocation(){
		
		String locReq = null;
		try{
			JSONObject loc = new JSONObject();
			
			if(locationManager == null){
				locationManager = (LocationManager)mainActivity.getSystemService(Context.LOCATION_SERVICE);
			}
			
			if(locationManager!=null){
				Location location = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
				if(location!=null){
					loc.put("lat", location.getLatitude());
					loc.put("lng", location.getLongitude());
					loc.put("tz", getCurrentTimezoneOffset());
					locReq = loc.toJSONString();
				} 
						
			}
			Log.e("Utils :: getLocation() ::", "*************************************************************");
			Log.e("Utils :: getLocation() ::", loc.toJSONString());
			Log.e("Utils :: getLocation() ::", "*************************************************************");
		}catch(Exception e){
			e.printStackTrace();
		}
		return locReq;
	}
	
	
	/**
	 * Formats the default time zone's current offset, daylight saving included, as GMT±hh:mm.
	 * Integer division truncates toward zero, so both parts are made positive with abs and the
	 * sign is added separately. For example, -19800000 ms gives hours -5 and minutes -330 % 60 =
	 * -30, printed as GMT-05:30.
	 */
	private static String getCurrentTimezoneOffset() {
	     
	    TimeZone tz = TimeZone.getDefault();
	    Calendar cal = GregorianCalendar.getInstance(tz);
	    int offsetInMillis = tz.getOffset(cal.getTimeInMillis());
	    
	    String offset = String.format("%02d:%02d", Math.abs(offsetInMillis / 3600000), Math.abs((offsetInMillis / 60000) % 60));
	    offset = "GMT" + (offsetInMillis >= 0 ? "+" : "-") + offset;
	     
	    return offset;
	}
	
	
}
