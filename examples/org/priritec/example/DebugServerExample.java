package org.priritec.example;

import java.net.InetAddress;

import org.priritec.DebugPage;
import org.priritec.DebugServer;

/**
 * Does the embedder's part: starts the debug server on a loopback port with two pages registered, prints the port and
 * runs until killed. Then ask for /json, /json/version and /license.
 */

public final class DebugServerExample
{
   public static void main(final String[] args) throws Exception
   {
      final DebugServer server = new DebugServer();
      server.addPage(new DebugPage("1", "file:///android_asset/www/index.html", "Live TV", "The main web view"));
      server.addPage(new DebugPage("2", "file:///android_asset/www/menu.html", "Menu", "The left menu"));

      // With no argument the port passed is 0; connect to the port that start returns and that is
      // printed.
      final int port = server.start(InetAddress.getLoopbackAddress(), args.length > 0 ? Integer.parseInt(args[0]) : 0);
      System.out.println("Debug server on port " + port);
      // Joining its own thread never returns, so the process runs until it is killed.
      Thread.currentThread().join();
   }
}
