/*
 * Runs on its own thread for one client of the ProxyServer. It optionally does the TLS handshake
 * and reads one request. For a CONNECT to host:port it opens the target and, once the 200 response
 * is written, relays bytes both ways on two threads. The constructor builds the three handler
 * objects that install the event, message and state monitors on this connection. run relies on
 * these monitors, so construction must finish before run starts. Whatever the outcome, run closes
 * the socket, reports DISCONNECTED and removes itself from the server's connection set.
 */
package org.priritec;

import java.io.IOException;
import java.net.Socket;

import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocket;

/**
 * A client's connection to the proxy: reads the client's CONNECT request, connects to the target and relays bytes both
 * ways. Its monitors see each event, message part and state change.
 */

final class ClientConnection implements Runnable
{
   /**
    * The status line sent to a client once its CONNECT target is reachable.
    */
   static final ResponseStatus CONNECTION_ESTABLISHED = new ResponseStatus(200, "Connection established");

   final DebugLog log = new DebugLog("ClientConnection");
   final ProxyServer server;
   /** The TLS socket when the proxy speaks TLS to its clients, else null. */
   final SSLSocket tlsSocket;
   /**
    * Read by recordHandshakeSucceeded, so it must be set before that is called.
    */
   volatile SSLSession session;
   /**
    * Uses System.nanoTime, so it is only good for measuring time between two readings, not as a
    * clock time.
    */
   volatile long lastActivity;
   EventMonitor eventMonitor;
   MessageMonitor messageMonitor;
   StateMonitor stateMonitor;

   private final Socket socket;
   private ConnectionChannel channel;

   ClientConnection(final ProxyServer server, final Socket socket) throws IOException
   {
      this.server = server;
      this.socket = socket;
      // The three-argument createSocket makes a server-side TLS socket over the accepted one. Null
      // means no bytes were read from it in advance. With autoClose true, closing the TLS socket
      // also closes the plain one.
      tlsSocket = server.sslContext == null ? null : (SSLSocket) server.sslContext.getSocketFactory().createSocket(socket, null, true);
      new ProxyEventHandler(this);
      new ProxyMessageHandler(this);
      new ProxyStateHandler(this);
   }

   @Override
   public final void run()
   {
      eventMonitor.onEvent(EventMonitor.CONNECTED);

      try {
         if (tlsSocket != null) {
            setState(ConnectionState.NEGOTIATING_TLS);
            // The handshake result is completed on this thread before run goes on. The listener is
            // therefore told of success or failure at once.
            final AsyncResult<ConnectionChannel> handshake = new AsyncResult<ConnectionChannel>();
            handshake.addListener(new SessionSubscriber(this));

            try {
               tlsSocket.startHandshake();
               handshake.succeed(new ConnectionChannel(tlsSocket));
            }
            catch (final IOException e) {
               handshake.fail(e);
               // Rethrowing after failing the result sends control to the catch and finally blocks
               // below, so the connection is closed and reported as disconnected.
               throw e;
            }

            channel = handshake.get();
         }
         else {
            channel = new ConnectionChannel(socket);
         }

         setState(ConnectionState.AWAITING_INITIAL);
         final Request request = Request.read(channel.in);

         // A null request ends the connection without sending any response.
         if (request == null) {
            return;
         }

         // Only CONNECT is proxied. Any other method gets 405 and the connection ends.
         if (request.method() != RequestMethod.CONNECT) {
            write(buildResponse(ProtocolVersion.HTTP_1_1, ResponseStatus.METHOD_NOT_ALLOWED));
            return;
         }

         setState(ConnectionState.CONNECTING);
         final ProxyConnection target;

         try {
            // The last colon splits host from port, so an IPv6 form works. For "[::1]:443" the
            // colon is at index 5, the host "[::1]" loses its brackets to give "::1", and the port
            // is 443.
            final int colon = request.uri().lastIndexOf(':');
            target = new ProxyConnection(request.uri().substring(0, colon).replaceAll("^\\[|\\]$", ""), Integer.parseInt(request.uri().substring(colon + 1)));
            target.connect();
         }
         catch (final IOException | RuntimeException e) {
            log.debug("Cannot reach " + request.uri() + ": " + e);
            write(buildResponse(ProtocolVersion.HTTP_1_1, ResponseStatus.BAD_GATEWAY));
            return;
         }

         final FlowStep step = new ConnectTunnelHandler(this, target, ConnectionState.NEGOTIATING_CONNECT);
         setState(step.state);
         step.createResponse().addListener(new CompletionListener<AsyncResult<?>>()
         {
            @Override
            public void onNext(final AsyncResult<?> written)
            {
               // Tunnels only if the 200 was written and the step is a CONNECT. This thread copies
               // client-to-target while a daemon thread copies target-to-client.
               if (written.isSuccess() && step.isConnectRequest()) {
                  setState(ConnectionState.TUNNELING);
                  final Thread back = new Thread(new Runnable()
                  {
                     @Override
                     public void run()
                     {
                        relay(step.connection.channel, channel);
                     }
                  }, "ClientConnection relay");
                  back.setDaemon(true);
                  back.start();
                  relay(channel, step.connection.channel);
               }
               else {
                  // Without a tunnel, the target connection just opened is closed.
                  step.connection.channel.close();
               }
            }
         });
      }
      catch (final IOException e) {
         log.debug("Connection ended: " + e);
      }
      finally {
         close();
         setState(ConnectionState.DISCONNECTED);
         eventMonitor.onEvent(EventMonitor.DISCONNECTED);
         server.connections.remove(this);
      }
   }

   final ResponseHead buildResponse(final ProtocolVersion version, final ResponseStatus status)
   {
      return new ResponseHead(version, status);
   }

   /**
    * The message monitor sees the response head before it is sent. The returned result is always
    * already complete, as a success or as a failure with the IOException.
    */
   final AsyncResult<Void> write(final ResponseHead response)
   {
      final AsyncResult<Void> result = new AsyncResult<Void>();
      final byte[] bytes = response.toBytes();

      try {
         messageMonitor.onMessage(new MessagePart(bytes, bytes.length));
         channel.out.write(bytes);
         channel.out.flush();
         result.succeed(null);
      }
      catch (final IOException e) {
         result.fail(e);
      }

      return result;
   }

   final void recordActivity()
   {
      lastActivity = System.nanoTime();
   }

   final void recordHandshakeSucceeded()
   {
      log.debug("TLS handshake succeeded: " + session.getCipherSuite());
      eventMonitor.onEvent(EventMonitor.HANDSHAKE_SUCCEEDED);
   }

   final void close()
   {
      try {
         (tlsSocket != null ? tlsSocket : socket).close();
      }
      catch (final IOException e) {
      }
   }

   private void setState(final ConnectionState state)
   {
      // Monitors get the enum ordinal, so reordering ConnectionState changes the numbers they see.
      stateMonitor.onState(state.ordinal());
   }

   /**
    * Passes bytes on until either side closes, then closes both.
    */
   private void relay(final ConnectionChannel from, final ConnectionChannel to)
   {
      final byte[] buffer = new byte[8192];

      try {
         for (int read = from.in.read(buffer); read >= 0; read = from.in.read(buffer)) {
            // The monitor is given the shared buffer, which the next read overwrites, so it must
            // copy the bytes to keep them.
            messageMonitor.onMessage(new MessagePart(buffer, read));
            to.out.write(buffer, 0, read);
            to.out.flush();
         }
      }
      catch (final IOException e) {
      }
      finally {
         // Closing both channels makes the blocked read of the opposite relay fail, so both
         // directions end together.
         from.close();
         to.close();
      }
   }
}
