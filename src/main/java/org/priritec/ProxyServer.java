/*
 * Accepts proxy clients on a listening socket from a background thread and hands each accepted
 * socket to a ClientConnection, which runs on its own daemon thread. start opens the socket and
 * returns its port. stop closes the socket, which ends the accept loop, and then closes every
 * tracked connection. The connection and listener lists are copy-on-write, so they can be walked
 * while other threads add to them.
 */
package org.priritec;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.net.ssl.SSLContext;

/**
 * An HTTP proxy that tunnels CONNECT requests; speaks TLS to its clients when made with an SSL context.
 */

public final class ProxyServer
{
   /**
    * Null when the server was made with the no-argument constructor.
    */
   final SSLContext sslContext;
   final List<ClientConnection> connections = new CopyOnWriteArrayList<ClientConnection>();

   private final List<Object> listeners = new CopyOnWriteArrayList<Object>();
   private ServerSocket serverSocket;

   public ProxyServer()
   {
      this(null);
   }

   public ProxyServer(final SSLContext sslContext)
   {
      this.sslContext = sslContext;
   }

   final List<Object> listeners()
   {
      return listeners;
   }

   /**
    * Starts accepting clients on the address and port (0 for any free port); answers the port.
    */
   public final synchronized int start(final InetAddress address, final int port) throws IOException
   {
      // Up to 50 pending connections queue on the socket; a null address accepts on all local
      // addresses.
      final ServerSocket listening = new ServerSocket(port, 50, address);
      serverSocket = listening;
      new Thread(new Runnable()
      {
         @Override
         public void run()
         {
            accept(listening);
         }
      }, "ProxyServer").start();
      return listening.getLocalPort();
   }

   public final synchronized void stop()
   {
      if (serverSocket != null) {
         try {
            // Closing the socket makes the blocked accept throw, and the loop then sees it closed
            // and ends.
            serverSocket.close();
         }
         catch (final IOException e) {
         }

         serverSocket = null;
      }

      // The walk goes over a snapshot, so a connection added while stopping is not closed here.
      for (final ClientConnection connection : connections) {
         connection.close();
      }
   }

   private void accept(final ServerSocket listening)
   {
      // A failed accept is ignored and retried, so only closing the socket ends this loop.
      while (!listening.isClosed()) {
         try {
            final Socket client = listening.accept();
            final ClientConnection connection = new ClientConnection(this, client);
            connections.add(connection);
            final Thread thread = new Thread(connection, "ClientConnection");
            // Daemon threads keep open client connections from holding the JVM alive.
            thread.setDaemon(true);
            thread.start();
         }
         catch (final IOException e) {
         }
      }
   }
}
