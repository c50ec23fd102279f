package com.telverel.alvobex.javascriptutil.commandobjects;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import com.common.BridgeBase;
import com.welnovia.communication.communicator.WelnoViaCommunicator;
import com.welnovia.javascriptutil.CommandConstants;
import com.welnovia.javascriptutil.Utils;

import java.time.Duration;
import java.util.UUID;

import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;
import org.junit.Test;

/** Commands that reach the backend stand-in. */
public class BackendCommandsTest extends BridgeBase {
	private final String user = "u" + UUID.randomUUID();

	private JSONObject serverResponse(String call) {
		return (JSONObject) ((JSONObject) answer(call).get("response_param")).get("server_response");
	}

	/** Registers the user through CmdSendGenericRequest, as the page does. */
	private JSONObject register() {
		return serverResponse(call("CmdSendGenericRequest", "{\"url\":\"https://api.mediaportal.example/portal/API/user\","
				+ "\"type\":\"POST\",\"server_request\":{\"un\":\"" + user + "\",\"password\":\"pw\"}}"));
	}

	private String login(String password) {
		return call("CmdLogin", "{\"authType\":\"REGULAR\",\"username\":\"" + user + "\",\"password\":\"" + password + "\"}");
	}

	@Test
	public void sendGenericRequestAnswersServerResponse() {
		JSONObject registered = register();
		assertEquals(user, registered.get("un"));
		assertNotNull(registered.get("id"));
	}

	@Test
	public void loginRegularAnswersTheUserAndKeepsCredentials() {
		String id = (String) register().get("id");
		assertEquals(id, serverResponse(login("pw")).get("id"));
		assertEquals(id, Utils.getInstance().getValue(CommandConstants.USER_ID));
		assertNotNull(Utils.getInstance().getAuthorization());
	}

	@Test
	public void loginWithWrongPasswordAnswersErrorAndForgetsCredentials() {
		register();
		assertNotNull(serverResponse(login("wrong")).get("error"));
		assertNull(Utils.getInstance().getAuthorization());
	}

	@Test
	public void channelStartReachesBackendAfterTenSeconds() throws Exception {
		register();
		login("pw");
		play();
		settle(Duration.ofSeconds(10));
		for (int i = 0; i < 100 && !"ch1".equals(Utils.getInstance().get("lastChannel")); i++) {
			Thread.sleep(100);
		}
		String details = new WelnoViaCommunicator("d", "1").executeGenericRequest(
				"https://api.streamhub.example/service/user/details", "GET", Utils.getInstance().getAuthorization(), null);
		JSONObject start = (JSONObject) ((JSONObject) new JSONParser().parse(details)).get("start_channel");
		assertEquals("ch1", start.get("currentChannel"));
		assertEquals("live", start.get("contentType"));
	}
}
