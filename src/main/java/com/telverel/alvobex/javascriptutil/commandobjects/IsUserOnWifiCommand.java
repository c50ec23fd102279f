/*
 * Describes the current network as JSON. When Wi-Fi is connected, it reports isOnWifi true and the
 * SSID if the platform gives a non-blank one. Otherwise it reports isOnWifi false, and if a mobile
 * network is connected it adds the operator name and a 2G, 3G or 4G class derived from the
 * telephony network type. The command sets this object as its response, and the object is also
 * printed to standard output.
 */
package com.telverel.alvobex.javascriptutil.commandobjects;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;

import com.common.MainActivity;
import com.welnovia.javascriptutil.Utils;

import java.io.IOException;

import org.json.JSONException;
import org.json.simple.JSONObject;
import org.json.simple.parser.ParseException;

public class IsUserOnWifiCommand extends BaseCommandObject{
	/**
	 * Resolved when the command object is constructed, so the main activity must already be set in
	 * Utils at that point.
	 */
	final MainActivity activity = (MainActivity) Utils.getInstance().getMainActivity();
	@Override
	public void executeCommand(String command, Object request, String callbackFunction) throws Exception, ParseException, IOException, JSONException{
	  jsonResponse = getNetworkInfo();	
	}
	
	
	public JSONObject getNetworkInfo() {

		JSONObject networkInfo = new JSONObject();
		
		ConnectivityManager connManager = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo mWifi = connManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);

		// Wi-Fi is checked first, so a device connected to both Wi-Fi and mobile reports only the
		// Wi-Fi details.
		if (mWifi.isConnected()) {
			networkInfo.put("isOnWifi", true);
			WifiManager wifiManager = (WifiManager) activity.getSystemService(Context.WIFI_SERVICE);

			WifiInfo connectionInfo = wifiManager.getConnectionInfo();
			// getSSID may return the name wrapped in quotes, and it is stored exactly as returned.
			if (null != connectionInfo && null != connectionInfo.getSSID()
					&& connectionInfo.getSSID().trim().length() > 0) {
				networkInfo.put("name",connectionInfo.getSSID());
			}
		}else{
			networkInfo.put("isOnWifi", false);
			NetworkInfo mMobile = connManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
			// The mobile NetworkInfo is null-checked because the device may have no mobile
			// network. When it is absent or not connected, only isOnWifi false is returned.
			if(mMobile != null && mMobile.isConnected()){
				TelephonyManager manager = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
				networkInfo.put("speed", getSpeedType(manager));
				networkInfo.put("name", manager.getNetworkOperatorName());
			}
		}
		
		
		System.out.println("networkInfo :: " + networkInfo.toJSONString());
		return networkInfo;
	}
	
	/**
	 * Maps the telephony network type to a generation label by grouping the switch cases. For
	 * example, NETWORK_TYPE_HSPAP falls in the 3G group and gives "3G", while LTE alone gives
	 * "4G". Any type not listed, such as NETWORK_TYPE_UNKNOWN, gives "Unknown".
	 */
	private String getSpeedType(TelephonyManager manager){
		int networkType = manager.getNetworkType();
		String speedType = null;
		switch(networkType){
		    case TelephonyManager.NETWORK_TYPE_1xRTT:
		    case TelephonyManager.NETWORK_TYPE_CDMA:
		    case TelephonyManager.NETWORK_TYPE_EDGE:
		    case TelephonyManager.NETWORK_TYPE_GPRS:
		    case TelephonyManager.NETWORK_TYPE_IDEN:
		        speedType = "2G";
		        break;
		    case TelephonyManager.NETWORK_TYPE_UMTS:
		    case TelephonyManager.NETWORK_TYPE_EVDO_0:
		    case TelephonyManager.NETWORK_TYPE_EVDO_A:
		    case TelephonyManager.NETWORK_TYPE_HSDPA:
		    case TelephonyManager.NETWORK_TYPE_HSPA:
		    case TelephonyManager.NETWORK_TYPE_HSUPA:
		    case TelephonyManager.NETWORK_TYPE_EHRPD:
		    case TelephonyManager.NETWORK_TYPE_EVDO_B:
		    case TelephonyManager.NETWORK_TYPE_HSPAP:
		        speedType = "3G";
		        break;
		    case TelephonyManager.NETWORK_TYPE_LTE:
		        speedType = "4G";
		        break;
		    default:
		        speedType = "Unknown";
		}
		
		return speedType;
	}

}
