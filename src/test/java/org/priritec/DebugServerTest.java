/*
 * Tests a debug server that lists pages as JSON, serves a licence page and takes licence uploads,
 * all over loopback. Each test starts a new server with one page, id 7, after clearing the static
 * DebugPage.sessionStarts, whose entries record when limited sessions began. Tests move that
 * list's first entry back in time to make sessions expire. Connections do not follow redirects, so
 * the tests check each Location header themselves.
 */
package org.priritec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.JSONValue;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class DebugServerTest
{
   private DebugServer server;
   private int port;

   @Before
   public final void start() throws IOException
   {
      // sessionStarts is static and outlives each server, so it is cleared, under the list's own
      // lock, before the new server starts.
      synchronized (DebugPage.sessionStarts) {
         DebugPage.sessionStarts.clear();
      }

      server = new DebugServer();
      server.addPage(new DebugPage("7", "http://example.test/", "Home", "Main view"));
      // Port 0 asks for a free port; start returns the one bound.
      port = server.start(InetAddress.getLoopbackAddress(), 0);
   }

   @After
   public final void stop()
   {
      server.stop();
   }

   private HttpURLConnection open(final String path) throws IOException
   {
      final HttpURLConnection connection = (HttpURLConnection) new URL("http://127.0.0.1:" + port + path).openConnection();
      // Redirects stay visible as 302 with a Location header instead of being followed.
      connection.setInstanceFollowRedirects(false);
      return connection;
   }

   private String get(final String path) throws IOException
   {
      return new String(open(path).getInputStream().readAllBytes(), StandardCharsets.UTF_8);
   }

   private JSONObject firstPage() throws IOException
   {
      return (JSONObject) ((JSONArray) JSONValue.parse(get("/json"))).get(0);
   }

   /** Uploads the body and answers the licence page shown after the redirect. */
   private String upload(final long since, final String body) throws IOException
   {
      // The last path segment is the since time; the expired-licence case passes one five hours
      // back.
      final HttpURLConnection connection = open("/license/upload/" + since);
      connection.setRequestMethod("POST");
      connection.setDoOutput(true);

      try (OutputStream out = connection.getOutputStream()) {
         out.write(body.getBytes(StandardCharsets.UTF_8));
      }

      // Every upload is expected to redirect to /, whatever its outcome; the outcome is read from
      // the licence page afterwards.
      assertEquals(302, connection.getResponseCode());
      assertEquals("/", connection.getHeaderField("Location"));
      return get("/license");
   }

   @Test
   public final void listsThePagesUnlicensed() throws IOException
   {
      JSONObject page = firstPage();
      assertEquals("Home", page.get("title"));
      assertEquals("Main view", page.get("description"));
      assertEquals("http://example.test/", page.get("url"));
      assertEquals("http://www.priritec.com/adb-nl.ico", page.get("faviconUrl"));
      // The debugger URL points at this server's own port and the page id, 7.
      assertEquals("ws://127.0.0.1:" + port + "/devtools/page/7", page.get("webSocketDebuggerUrl"));

      // Once the page is marked attached it is listed without a debugger URL.
      server.pages.get("7").setAttached(true);
      page = firstPage();
      assertNull(page.get("webSocketDebuggerUrl"));
   }

   @Test
   public final void tellsTheVersion() throws IOException
   {
      final JSONObject version = (JSONObject) JSONValue.parse(get("/json/version"));
      // Without a licence the Browser string ends with ", unlicensed".
      assertEquals("pririTec 4.5.3, unlicensed", version.get("Browser"));
      assertEquals("1.0", version.get("Protocol-Version"));
   }

   @Test
   public final void licensePageOffersALimitedSession() throws IOException
   {
      final String page = get("/license");
      // The limited-session link carries the server's sessionId, and the root redirects to the
      // licence page.
      assertTrue(page, page.contains("logo-315-nl.png") && page.contains("<a href='/?id=" + server.sessionId + "'>start a limited session</a>"));
      assertEquals("/license", open("/").getHeaderField("Location"));
   }

   @Test
   public final void uploadsDoNotLicense() throws IOException
   {
      final String license = "--b\r\nContent-Type: text/xml\r\n\r\n<license id='1'>key</license>\r\n--b--";
      final long now = System.currentTimeMillis();
      // A since five hours back is reported as expired, code 2, with that timestamp echoed in the
      // page.
      assertTrue(upload(now - 5 * 60 * 60 * 1000, license).contains("<p>License expired (2) : " + (now - 5 * 60 * 60 * 1000) + "</p>"));
      // A multipart body without a licence part gives code 1.
      assertTrue(upload(now, "--b\r\n\r\nno licence here\r\n--b--").contains("<p>File does not contain a valid license (1)</p>"));
      // A well-formed licence must still be accepted by the licence server; here it is refused,
      // and the server stays unlicensed.
      assertTrue(upload(now, license).contains("<p style='color:red'>License refused by the license server"));
      assertFalse(LicenseManager.isLicensed());
      assertTrue(get("/json/version").contains("unlicensed"));
   }

   @Test
   public final void sessionsAreLimited() throws IOException
   {
      synchronized (DebugPage.sessionStarts) {
         // Moves the current session's start past SESSION_TIME, so its time is used up and its
         // page is listed with no debugger URL.
         DebugPage.sessionStarts.set(0, System.currentTimeMillis() - DebugPage.SESSION_TIME - 1000);
      }

      JSONObject page = firstPage();
      assertTrue(((String) page.get("title")).startsWith("No license found, pririTec sessions are limited to 2 minutes."));
      assertNull(page.get("webSocketDebuggerUrl"));

      // Each round starts a new session through the licence page link, and the list grows to the
      // round's number of entries; at the fourth start more than three fall within the window, so
      // the page shows the limit message instead of Home.
      for (int session = 2; session <= 4; session++) {
         get("/license");
         final HttpURLConnection link = open("/?id=" + server.sessionId);
         assertEquals("/json", link.getHeaderField("Location"));
         assertEquals(session, DebugPage.sessionStarts.size());
         assertEquals(session < 4 ? "Home" : "No license found, the number of pririTec sessions is limited to 3 within 12 hours.", firstPage().get("title"));
         // Following the link just used a second time sends the client back to /license.
         assertEquals("/license", open(link.getURL().getFile()).getHeaderField("Location"));
      }

      synchronized (DebugPage.sessionStarts) {
         // Pushing the oldest start out of SESSION_WINDOW leaves three starts inside the window,
         // so Home is listed again.
         DebugPage.sessionStarts.set(0, System.currentTimeMillis() - DebugPage.SESSION_WINDOW - 1000);
      }

      assertEquals("Home", firstPage().get("title"));
   }
}
