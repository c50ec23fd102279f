package org.priritec;

import java.net.InetAddress;
import java.net.UnknownHostException;

/**
 * Adds the header fields that a proxy adds to the messages it passes on.
 */

final class ProxyHeaders
{
   private ProxyHeaders()
   {
   }

   static void addProxyHeaders(final ProtocolMessage message)
   {
      String host;

      try {
         host = InetAddress.getLocalHost().getHostName();
      }
      catch (final UnknownHostException e) {
         // The field is still added when the local host name cannot be resolved.
         host = "localhost";
      }

      // The version is printed without its "HTTP/" prefix, so HTTP/1.1 through a host named "gate"
      // gives "Via: 1.1 gate".
      message.headers().add("Via", message.version.toString().substring("HTTP/".length()) + " " + host);
   }
}
