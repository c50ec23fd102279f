/*
 * Tests the communicator's plain requests and multipart uploads against an HttpServer on the
 * loopback interface. The server handler records the method, headers and body of the latest
 * request in volatile fields, so assertions read what the communicator actually sent. The status
 * field, set by a test before it calls, chooses the reply code. Upload results arrive through a
 * ProgressListener, so those tests wait on latches or a queue with a 20 second limit.
 */
package com.welnovia.communication.communicator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpServer;
import com.welnovia.communication.ProgressListener;

import java.io.File;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

import org.json.simple.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class WelnoViaCommunicatorTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private final WelnoViaCommunicator communicator = new WelnoViaCommunicator("device-1", "2.0");
	/**
	 * Counted down by the first request the server handles; only the upload test waits on it.
	 */
	private final CountDownLatch received = new CountDownLatch(1);
	private HttpServer server;
	/**
	 * Written by the server's handler thread and read by the test thread, hence volatile.
	 */
	private volatile String method, body;
	private volatile Headers headers;
	/**
	 * Reply code for every request; 204 also makes the reply body empty.
	 */
	private volatile int status = 200;

	@Before
	public void startServer() throws Exception {
		// Port 0 lets the system pick a free port; a backlog of 0 uses the system default.
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/", exchange -> {
			method = exchange.getRequestMethod();
			headers = exchange.getRequestHeaders();
			body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
			// A 204 reply must carry no body, so it gets an empty one; any other code, errors
			// included, replies with {"id":"7"}.
			byte[] answer = status == 204 ? new byte[0] : "{\"id\":\"7\"}".getBytes(StandardCharsets.UTF_8);
			// A length of -1 tells HttpServer that no body follows; 0 would mean a chunked body.
			exchange.sendResponseHeaders(status, answer.length == 0 ? -1 : answer.length);
			exchange.getResponseBody().write(answer);
			exchange.close();
			// Counted down only after the exchange is closed, so a waiter sees method, headers and
			// body already set.
			received.countDown();
		});
		server.start();
	}

	@After
	public void stopServer() {
		server.stop(0);
	}

	private String url() {
		// The path is fixed; the handler is mounted at / and so accepts any path.
		return "http://127.0.0.1:" + server.getAddress().getPort() + "/service/user/location";
	}

	@Test
	public void requestCarriesMethodHeadersAndBody() {
		// Checks both the answer body and the headers the communicator adds, including the device
		// id and version passed to its constructor.
		assertEquals("{\"id\":\"7\"}", communicator.executeGenericRequest(url(), "PUT", "Basic dTpw", "{\"lat\":1}"));
		assertEquals("PUT", method);
		assertEquals("{\"lat\":1}", body);
		assertEquals("application/json", headers.getFirst("Accept"));
		assertEquals("application/json", headers.getFirst("Content-Type"));
		assertEquals("en_US", headers.getFirst("Accept-Language"));
		assertEquals("android", headers.getFirst("X-DEVICE-TYPE"));
		assertEquals("device-1", headers.getFirst("X-DEVICE-ID"));
		assertEquals("2.0", headers.getFirst("X-VERSION-NO"));
		assertEquals("Basic dTpw", headers.getFirst("Authorization"));

		// With a null authorization no Authorization header is sent, and a null body arrives as
		// empty.
		communicator.executeGenericRequest(url(), "DELETE", null, null);
		assertEquals("DELETE", method);
		assertEquals("", body);
		assertNull(headers.getFirst("Authorization"));
	}

	@Test
	public void errorStatusAndUnreachableHostGiveEmptyAnswer() {
		// The 500 reply still carries {"id":"7"}, so the empty answer shows the body is dropped on
		// an error status.
		status = 500;
		assertEquals("", communicator.executeGenericRequest(url(), "GET", null, null));
		// The URL is taken while the server runs, so it keeps the port of the listener that is
		// then closed.
		String closed = url();
		server.stop(0);
		assertEquals("", communicator.executeGenericRequest(closed, "GET", null, null));
	}

	private JSONObject uploadParameters() {
		JSONObject parameters = new JSONObject();
		parameters.put("url", url());
		// Each form field gets <name>-value, e.g. signature-value, which the upload test looks for
		// in the body.
		for (String field : new String[] { "acl", "policy", "AWSAccessKeyId", "signature", "key" }) {
			parameters.put(field, field + "-value");
		}
		return parameters;
	}

	@Test
	public void uploadRefusedOrFileMissingReachesTheListener() throws Exception {
		status = 500;
		LinkedBlockingQueue<Integer> failures = new LinkedBlockingQueue<Integer>();
		ProgressListener listener = new ProgressListener() {
			public void bytesUploaded(long bytesMoved) {
			}

			public void percentageUploaded(int percentage) {
			}

			public void uploadFailed(int status) {
				failures.add(status);
			}
		};
		// This file exists but the server refuses with 500; the second upload names a file that
		// was never created.
		communicator.executeFileUploadRequest(folder.newFile("clip.bin").getPath(), uploadParameters(), listener);
		// A refused upload reports its HTTP status, 500; the missing file reports 0.
		assertEquals(500, (int) failures.poll(20, TimeUnit.SECONDS));
		communicator.executeFileUploadRequest(new File(folder.getRoot(), "gone.bin").getPath(), uploadParameters(), listener);
		assertEquals(0, (int) failures.poll(20, TimeUnit.SECONDS));
	}

	@Test
	public void uploadSendsFormAndFileWithProgress() throws Exception {
		status = 204;
		// 100000 bytes of 'x', so the first percentage reported is expected to be below 100.
		byte[] content = new byte[100000];
		Arrays.fill(content, (byte) 'x');
		File file = folder.newFile("clip.bin");
		Files.write(file.toPath(), content);
		AtomicLong bytes = new AtomicLong();
		AtomicInteger firstPercentage = new AtomicInteger(-1);
		CountDownLatch done = new CountDownLatch(1);
		communicator.executeFileUploadRequest(file.getPath(), uploadParameters(), new ProgressListener() {
			public void bytesUploaded(long bytesMoved) {
				bytes.set(bytesMoved);
			}

			public void percentageUploaded(int percentage) {
				// Keeps only the first percentage reported.
				firstPercentage.compareAndSet(-1, percentage);
				if (percentage == 100) done.countDown();
			}

			public void uploadFailed(int status) {
			}
		});

		// Waits first for 100 percent and then for the server handler, so the recorded request is
		// complete before it is inspected.
		assertTrue(done.await(20, TimeUnit.SECONDS));
		assertTrue(received.await(20, TimeUnit.SECONDS));
		assertEquals(100, communicator.getUploadProgress());
		assertTrue(firstPercentage.get() < 100);
		assertEquals("POST", method);
		assertTrue(headers.getFirst("Content-Type").startsWith("multipart/form-data"));
		// bytesMoved counts the whole multipart body, boundaries and form fields included, not
		// only the file's 100000 bytes; the body is all ASCII, so its char count equals its byte
		// count.
		assertEquals(body.length(), bytes.get());
		// Each form field is sent as a text part with the US-ASCII charset and 8bit transfer
		// encoding.
		assertTrue(body.contains("name=\"signature\"\r\nContent-Type: text/plain; charset=US-ASCII\r\nContent-Transfer-Encoding: 8bit\r\n\r\nsignature-value"));
		assertTrue(body.contains("filename=\"clip.bin\""));
		assertTrue(body.contains(new String(content, StandardCharsets.UTF_8)));
	}
}
