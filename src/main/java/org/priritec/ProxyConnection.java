/*
 * Holds the target's host and port. connect opens a socket with a ten-second timeout and wraps it
 * in a channel, which stays null until connect succeeds.
 */
package org.priritec;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;

/**
 * The proxy's connection to the target server.
 */

final class ProxyConnection
{
   /**
    * Ten seconds, in milliseconds.
    */
   static final int CONNECT_TIMEOUT = 10000;

   final String host;
   final int port;
   ConnectionChannel channel;

   ProxyConnection(final String host, final int port)
   {
      this.host = host;
      this.port = port;
   }

   final void connect() throws IOException
   {
      final Socket socket = new Socket();

      try {
         socket.connect(new InetSocketAddress(host, port), CONNECT_TIMEOUT);
         channel = new ConnectionChannel(socket);
      }
      catch (final IOException e) {
         // On failure the socket is closed and the exception rethrown, so channel stays null.
         socket.close();
         throw e;
      }
   }
}
