/*
 * Drives the bridge's login and logout commands end to end. Each test puts a fresh device account
 * into Session, sends a command through the inherited send, and checks the JSON answer, the stored
 * auth token and what the backend reports for the user. The login helper keeps polling settle
 * until the answer handed to fullView appears, so tests read a finished result.
 */
package com.telverel.alvobex.javascriptutil.commandobjects;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.common.BridgeBase;
import com.facebook.Session;
import com.welnovia.communication.communicator.WelnoViaCommunicator;
import com.welnovia.javascriptutil.CommandConstants;
import com.welnovia.javascriptutil.Utils;

import java.time.Duration;
import java.util.List;
import java.util.Properties;
import java.util.UUID;

import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;
import org.junit.Before;
import org.junit.Test;

/** CmdLogin with authType FB, and CmdLogout of a Facebook user, through the sign-in stand-in. */
public class LoginWithFBTest extends BridgeBase {
	/**
	 * Passed to Session.setDeviceAccount in setup; refusedConsentAnswersErrorCode2 changes
	 * consents on this same object afterwards, before logging in.
	 */
	private final Properties account = new Properties();

	@Before
	public void signedInOnDevice() {
		// A random id gives each test its own username; the registration test checks that the
		// registered name is built from it.
		String id = UUID.randomUUID().toString();
		account.setProperty("id", id);
		account.setProperty("username", "viewer-" + id);
		account.setProperty("consents", "true");
		Session.setDeviceAccount(account);
		// Clears any session left by an earlier test, so each login starts with no active session.
		Session.setActiveSession(null);
	}

	/** Sends CmdLogin FB and waits for the answer that the app loads into fullView. */
	private JSONObject login() throws InterruptedException {
		List<String> calls = send("CmdLogin", "fb", "{\"request_id\":\"1\",\"request_param\":{\"authType\":\"FB\"}}");
		// Polls at most 200 rounds of 50 ms, about 10 seconds; after the first round it re-reads
		// pending calls with settle(Duration.ZERO) instead of sending again.
		for (int i = 0; i < 200; i++, calls = settle(Duration.ZERO)) {
			for (String call : calls) {
				// Only a handleResponse call for the 'fb' callback loaded into fullView counts;
				// other calls in the batch are skipped.
				if (call.startsWith("fullView: javascript:handleResponse('fb'")) {
					return answer(call);
				}
			}
			Thread.sleep(50);
		}
		throw new AssertionError("No answer to CmdLogin");
	}

	@Test
	public void loginRegistersTheAccountWithTheBackend() throws Exception {
		JSONObject answer = login();
		assertEquals("0", answer.get("error_code"));
		JSONObject registered = (JSONObject) ((JSONObject) answer.get("response_param")).get("server_response");
		// The expected name is the device username plus @facebook.com, e.g.
		// viewer-<id>@facebook.com.
		assertEquals("viewer-" + account.getProperty("id") + "@facebook.com", registered.get("un"));
		assertEquals(Session.getActiveSession().getAccessToken(), Utils.getInstance().getValue(CommandConstants.AUTHTOKEN));
		// Asks the backend directly with the stored authorization, so the id it returns must be
		// the one just registered.
		String details = new WelnoViaCommunicator("device", "1").executeGenericRequest(
				"https://api.mediaportal.example/portal/user/details", CommandConstants.GET, Utils.getInstance().getAuthorization(), null);
		assertEquals(registered.get("id"), ((JSONObject) new JSONParser().parse(details)).get("id"));
	}

	@Test
	public void refusedConsentAnswersErrorCode2() throws Exception {
		// Set after setup but before login, so the sign-in sees a refused consent and answers
		// error_code 2.
		account.setProperty("consents", "false");
		assertEquals("2", login().get("error_code"));
	}

	@Test
	public void logoutClosesTheSessionAndForgetsTheToken() throws Exception {
		login();
		// The answer to logout is not polled; the asserts expect its effect to be visible once
		// send returns.
		send("CmdLogout", "out", "{\"request_id\":\"2\",\"request_param\":{}}");
		assertTrue(Session.getActiveSession().isClosed());
		assertNull(Session.getActiveSession().getAccessToken());
		// After logout the stored token reads as an empty string.
		assertEquals("", Utils.getInstance().getValue(CommandConstants.AUTHTOKEN));
	}
}
