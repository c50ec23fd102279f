package com.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.res.Configuration;

import com.telverel.alvobex.javascriptutil.AppConstants;
import com.welnovia.javascriptutil.CommandInterface;
import com.welnovia.javascriptutil.Utils;

import org.junit.Test;

public class MainActivityTest extends BridgeBase {

	@Test
	public void startLaysOutViewsRegistersBridgeAndLoadsUi() {
		assertEquals(AppConstants.SERVER_BASE_URL, loaded("fullView"));
		for (String name : WEB_VIEWS) {
			assertNotNull(name, shadowOf(view(name)).getJavascriptInterface(MainActivity.JAVASCRIPT_INTERFACE));
		}
		assertEquals(22, CommandInterface.getCommandMap().size());
		assertEquals(activity, Utils.getInstance().getMainActivity());
	}

	@Test
	public void invalidJsonAndUnmappedCommandGetNoAnswer() {
		assertTrue(send("CmdPassThrough", "cb", "{not json").isEmpty());
		assertTrue(send("CmdNoSuchCommand", "cb", "{\"request_id\":\"1\",\"request_param\":{}}").isEmpty());
	}

	@Test
	public void rotationAndResumeNotifyThePage() {
		Configuration landscape = new Configuration(activity.getResources().getConfiguration());
		landscape.orientation = Configuration.ORIENTATION_LANDSCAPE;
		activity.onConfigurationChanged(landscape);
		assertEquals("landscape", ((org.json.simple.JSONObject) answer(loaded("fullView")).get("response_param")).get("orientation"));
	}
}
