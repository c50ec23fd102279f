/*
 * Stand-in for the app's backend, which can't be had here: an HTTPS server on 127.0.0.1 port 443 for
 * the hosts that the app names (stubs/hosts points them here). api.mediaportal.example: POST
 * portal/API/user registers a user, from {"un", "password"} or LoginWithFB's {"un", "authType": "FB",
 * "fbTokenInitial", "fbId", ...} (or signs in a known one with the same password or fbId), GET
 * portal/user/details answers the user that the Authorization header names. api.streamhub.example:
 * GET service/user/details likewise; PUT start_channel, end_channel, update_stream_time, location,
 * pn/<registration id> and POST app_crash are kept in that user's record, under their own names.
 * Users live in memory; every answer is the user's record as JSON, and unknown credentials get an
 * error object {"error": ...} in the body, where the app reads it. The certificate comes from
 * -Djavax.net.ssl.keyStore (see README). While another stand-in holds the port, it waits for it.
 */
package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import javax.net.ssl.SSLContext;

import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;

public class Backend implements HttpHandler {

	private static final List<String> REPORTS = Arrays.asList("PUT start_channel", "PUT end_channel",
			"PUT update_stream_time", "PUT location", "POST app_crash");

	/** The users' records and their credentials ("Basic <password>" or "FB <token>:<fbId>"), by user name. */
	private final Map<String, JSONObject> users = new HashMap<>();
	private final Map<String, String> secrets = new HashMap<>();

	public static void main(String[] args) throws Exception {
		HttpsServer server = null;
		while (server == null) {
			try {
				server = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 443), 0);
			} catch (BindException e) {
				Thread.sleep(500);
			}
		}
		server.setHttpsConfigurator(new HttpsConfigurator(SSLContext.getDefault()));
		server.createContext("/", new Backend());
		server.start();
		System.out.println("Backend stand-in listening on https://127.0.0.1:443");
	}

	@Override
	public synchronized void handle(HttpExchange exchange) throws IOException {
		String method = exchange.getRequestMethod();
		String path = exchange.getRequestURI().getPath();
		String name = path.substring(path.lastIndexOf('/') + 1);
		String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
		int status = 200;
		JSONObject answer;
		try {
			if (method.equals("POST") && path.equals("/portal/API/user")) {
				answer = register((JSONObject) new JSONParser().parse(body));
			} else if (method.equals("GET") && (path.equals("/portal/user/details") || path.equals("/service/user/details"))) {
				answer = user(exchange.getRequestHeaders().getFirst("Authorization"));
			} else if (REPORTS.contains(method + " " + path.replace("/service/user/", ""))) {
				answer = user(exchange.getRequestHeaders().getFirst("Authorization"));
				if (answer.get("error") == null) answer.put(name, new JSONParser().parse(body));
			} else if (method.equals("PUT") && path.startsWith("/service/user/pn/")) {
				answer = user(exchange.getRequestHeaders().getFirst("Authorization"));
				if (answer.get("error") == null) answer.put("pn", name);
			} else {
				status = 404;
				answer = error("No such resource: " + method + " " + path);
			}
		} catch (Exception e) {
			status = 400;
			answer = error("Bad request: " + e);
		}
		byte[] out = answer.toJSONString().getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "application/json");
		exchange.sendResponseHeaders(status, out.length);
		try (OutputStream response = exchange.getResponseBody()) {
			response.write(out);
		}
	}

	/** A new user name is registered; a known one signs in again when its password or Facebook id matches. */
	private JSONObject register(JSONObject sent) {
		String name = (String) sent.get("un");
		boolean fb = "FB".equals(sent.get("authType"));
		Object token = sent.remove("fbTokenInitial"), password = sent.remove("password");
		String secret = fb ? "FB " + token + ":" + sent.get("fbId") : "Basic " + password;
		JSONObject user = users.get(name);
		if (name == null || (fb ? token == null || sent.get("fbId") == null : password == null)) {
			return error("User name and credentials are needed");
		}
		if (user != null && !(fb ? sent.get("fbId").equals(user.get("fbId")) : secret.equals(secrets.get(name)))) {
			return error("User name already taken");
		}
		if (user == null) {
			user = new JSONObject();
			user.put("id", UUID.randomUUID().toString());
			users.put(name, user);
		}
		user.putAll(sent);
		secrets.put(name, secret);
		return user;
	}

	/** The user that "Basic base64(name:password)" or "FB base64(name:token:fbId)" names. */
	private JSONObject user(String authorization) {
		if (authorization != null && authorization.indexOf(' ') > 0) {
			int space = authorization.indexOf(' ');
			String credentials = new String(Base64.getDecoder().decode(authorization.substring(space + 1)), StandardCharsets.UTF_8);
			int colon = credentials.indexOf(':');
			String name = credentials.substring(0, Math.max(colon, 0));
			if (colon > 0 && (authorization.substring(0, space + 1) + credentials.substring(colon + 1)).equals(secrets.get(name))) {
				return users.get(name);
			}
		}
		return error("Unknown credentials");
	}

	private static JSONObject error(String message) {
		JSONObject error = new JSONObject();
		error.put("error", message);
		return error;
	}
}
