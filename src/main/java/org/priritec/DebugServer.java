/*
 * Accepts connections on a thread per server and serves each client on its own daemon thread.
 * Requests are read in a keep-alive loop. Each request goes to the first registered handler that
 * matches. Otherwise the root path redirects to the license page, or to /json when it carries the
 * one-time session id, and any other path gets 404. start records a session. stop closes the
 * listener and shuts down input on every client.
 */
package org.priritec;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentSkipListMap;

/**
 * An HTTP server that lists the debuggable pages of the embedding program, tells its version and shows the license page.
 * Each request goes to the first handler that matches it.
 */

public final class DebugServer
{
   /**
    * Kept sorted by page id. Adding a page with an id already present replaces the earlier page.
    */
   final Map<String, DebugPage> pages = new ConcurrentSkipListMap<String, DebugPage>();
   volatile String sessionId;

   private final List<RequestHandler> handlers = new ArrayList<RequestHandler>();
   /**
    * A concurrent set, because client threads remove themselves while stop iterates over it.
    */
   private final Set<Socket> clients = ConcurrentHashMap.newKeySet();
   private ServerSocket serverSocket;

   public DebugServer()
   {
      // Order matters because answer takes the first handler that matches.
      handlers.add(new DevToolsListHandler(this, "/json"));
      handlers.add(new VersionHandler(this, "/json/version"));
      handlers.add(new LicenseHandler(this));
   }

   public final void addPage(final DebugPage page)
   {
      pages.put(page.id(), page);
   }

   /**
    * Starts serving on the address and port (0 for any free port), which also starts a session; answers the port.
    */
   public final synchronized int start(final InetAddress address, final int port) throws IOException
   {
      // The backlog allows up to 50 connections waiting to be accepted.
      final ServerSocket listening = new ServerSocket(port, 50, address);
      serverSocket = listening;
      DebugPage.startSession();
      new Thread(new Runnable()
      {
         @Override
         public void run()
         {
            // The loop holds its own listener, so stop setting serverSocket to null does not
            // affect it. Closing that listener is what ends the loop.
            accept(listening);
         }
      }, "DebugServer").start();
      return listening.getLocalPort();
   }

   public final synchronized void stop()
   {
      if (serverSocket != null) {
         try {
            serverSocket.close();
         }
         catch (final IOException e) {
         }

         serverSocket = null;
      }

      for (final Socket client : clients) {
         try {
            // Shutting down input makes the client's next read see end of stream. Its serve loop
            // then ends and the socket is closed.
            client.shutdownInput();
         }
         catch (final IOException e) {
         }
      }
   }

   /**
    * Makes a new id for the link that starts a limited session.
    */
   final void prepareSession()
   {
      sessionId = UUID.randomUUID().toString();
   }

   private void accept(final ServerSocket listening)
   {
      while (!listening.isClosed()) {
         try {
            // After stop closes the listener, accept throws. The exception is swallowed and the
            // loop test then sees the socket closed.
            final Socket client = listening.accept();
            clients.add(client);
            final Thread thread = new Thread(new Runnable()
            {
               @Override
               public void run()
               {
                  serve(client);
               }
            }, "DebugServer client");
            thread.setDaemon(true);
            thread.start();
         }
         catch (final IOException e) {
         }
      }
   }

   private void serve(final Socket client)
   {
      try (Socket socket = client) {
         final InputStream in = new BufferedInputStream(socket.getInputStream());
         final OutputStream out = socket.getOutputStream();

         for (Request request = Request.read(in); request != null; request = Request.read(in)) {
            answer(request).write(out);
            out.flush();

            // Once the license server is found unreachable, the server stops after sending this
            // response.
            if (DebugPage.isOffline()) {
               stop();
            }

            // An HTTP/1.0 request or a "Connection: close" header ends the loop after one
            // response. Otherwise the next request is read from the same socket.
            if (request.version == ProtocolVersion.HTTP_1_0 || "close".equalsIgnoreCase(request.headers().get("Connection"))) {
               break;
            }
         }
      }
      catch (final IOException | RuntimeException e) {
         DebugLog.error("DebugServer", e.toString());
      }
      finally {
         clients.remove(client);
      }
   }

   private Response answer(final Request request)
   {
      for (final RequestHandler handler : handlers) {
         if (handler.matches(request)) {
            return handler.handle(request);
         }
      }

      // Starts as a redirect and becomes 404 for any path other than "/".
      final DefaultResponse response = new DefaultResponse(ProtocolVersion.HTTP_1_1, ResponseStatus.REDIRECT);

      if (!"/".equals(new UriDecoder(request.uri()).path())) {
         response.setStatus(ResponseStatus.NOT_FOUND);
      }
      else if (sessionId != null && request.uri().equals("/?id=" + sessionId)) {
         sessionId = null;
         DebugPage.startSession();
         response.headers().set("Location", "/json");
      }
      else {
         response.headers().set("Location", "/license");
      }

      return response;
   }
}
