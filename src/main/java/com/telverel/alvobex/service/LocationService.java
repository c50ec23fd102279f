/*
 * Sends the device location held in Utils to the backend with a PUT on a new thread. The request
 * is skipped when either the location or the authorization is blank.
 */
package com.telverel.alvobex.service;

import com.welnovia.communication.communicator.WelnoViaCommunicator;
import com.welnovia.javascriptutil.CommandConstants;
import com.welnovia.javascriptutil.Utils;

public class LocationService {
	
	public void updateLocation() {
		try {
		    Runnable locThread = new Runnable() {
		        public void run() {
		            // Location and authorization are read on the worker thread when it runs, not
		            // when updateLocation is called.
		            String postData = Utils.getInstance().getLocation();
		            String authorization = Utils.getInstance().getAuthorization();
		            String location_url = "https://api.streamhub.example/service/user/location";
		            WelnoViaCommunicator communicator = new WelnoViaCommunicator(
		                    Utils.getInstance().getDeviceId(),
		                    Utils.getInstance().getVersionNumber());
		            
		            if (postData != null && postData.trim().length() > 0
		                    && authorization != null
		                    && authorization.trim().length() > 0) {
		                communicator.executeGenericRequest(location_url,
		                        CommandConstants.PUT, authorization, postData);
		                System.out.println("******************************** updated location ********************************");
		            }
		        }
		    };

		    Thread thread = new Thread(locThread);
		    thread.start();

		} catch (Exception e) {
			System.out.println("******************************** exception updating location ********************************");
		    e.printStackTrace();
		}

	}

}
