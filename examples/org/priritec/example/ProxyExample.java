package org.priritec.example;

import java.net.InetAddress;

import org.priritec.ProxyServer;

/**
 * Does the embedder's part: starts the HTTP proxy on a loopback port, prints the port and runs until killed. Then tunnel
 * through it with curl -p -x.
 */

public final class ProxyExample
{
   public static void main(final String[] args) throws Exception
   {
      final ProxyServer proxy = new ProxyServer();
      // Port 0 is passed without an argument; the printed port is the one start returns.
      final int port = proxy.start(InetAddress.getLoopbackAddress(), args.length > 0 ? Integer.parseInt(args[0]) : 0);
      System.out.println("Proxy on port " + port);
      // This never returns, since the thread waits for itself.
      Thread.currentThread().join();
   }
}
