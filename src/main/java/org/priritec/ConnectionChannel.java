/*
 * Holds a socket with a buffered input stream and its raw output stream, so relays and request
 * readers share one buffer per socket.
 */
package org.priritec;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;

/**
 * The streams of a connected socket.
 */

final class ConnectionChannel
{
   final Socket socket;
   final InputStream in;
   final OutputStream out;

   ConnectionChannel(final Socket socket) throws IOException
   {
      this.socket = socket;
      in = new BufferedInputStream(socket.getInputStream());
      out = socket.getOutputStream();
   }

   final void close()
   {
      try {
         // Closing the socket also closes both streams. A failure while closing is ignored.
         socket.close();
      }
      catch (final IOException e) {
      }
   }
}
