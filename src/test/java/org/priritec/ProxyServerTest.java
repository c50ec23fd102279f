/*
 * Tests a CONNECT proxy by tunnelling to an echo server on loopback. Each test starts a
 * ProxyServer, with an SSLContext when clients should speak TLS to the proxy itself, connects a
 * client to it and sends a CONNECT line for the echo port. Echoed bytes show that the tunnel
 * carries data both ways, and the proxy's connections list exposes per-connection state such as
 * lastActivity and the TLS session. The proxy is created only in startProxy, so every test must
 * call it before teardown stops it.
 */
package org.priritec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.TrustManagerFactory;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ProxyServerTest
{
   @Rule
   public final TemporaryFolder folder = new TemporaryFolder();

   private final InetAddress loopback = InetAddress.getLoopbackAddress();
   private ServerSocket target;
   private ProxyServer proxy;

   @Before
   public final void startEchoTarget() throws IOException
   {
      // Loopback only with a backlog of 50; port 0 picks a free port.
      target = new ServerSocket(0, 50, loopback);
      // Serves one connection at a time, echoing until the client half-closes and then accepting
      // the next; closing target in teardown makes accept throw, which ends the loop.
      final Thread echo = new Thread(() -> {
         try {
            while (true) {
               try (Socket socket = target.accept()) {
                  socket.getInputStream().transferTo(socket.getOutputStream());
               }
            }
         }
         catch (final IOException e) {
         }
      });
      // A daemon, so a thread still blocked in accept does not keep the JVM alive.
      echo.setDaemon(true);
      echo.start();
   }

   @After
   public final void stop() throws IOException
   {
      proxy.stop();
      target.close();
   }

   private Socket startProxy(final SSLContext context) throws IOException
   {
      proxy = new ProxyServer(context);
      // start returns the port actually bound, since port 0 was asked for.
      final Socket client = new Socket(loopback, proxy.start(loopback, 0));
      // A 10 second read timeout keeps a proxy that never answers from hanging the test.
      client.setSoTimeout(10000);
      return client;
   }

   /** Sends a CONNECT request for the port and answers the response head. */
   private static String connect(final Socket client, final int port) throws IOException
   {
      // ISO-8859-1 maps each char to exactly one byte, as the head of an HTTP request needs.
      client.getOutputStream().write(("CONNECT 127.0.0.1:" + port + " HTTP/1.1\r\nHost: 127.0.0.1:" + port + "\r\n\r\n").getBytes(StandardCharsets.ISO_8859_1));
      final InputStream in = client.getInputStream();
      final StringBuilder head = new StringBuilder();

      // Reads one byte at a time and stops right after the blank line, so no tunnelled bytes after
      // the head are consumed; end of stream also stops it.
      for (int c; !head.toString().endsWith("\r\n\r\n") && (c = in.read()) >= 0; ) {
         head.append((char) c);
      }

      return head.toString();
   }

   private static String echo(final Socket client, final String text) throws IOException
   {
      client.getOutputStream().write(text.getBytes(StandardCharsets.UTF_8));
      // The texts are ASCII, so their char count equals the byte count readNBytes waits for.
      return new String(client.getInputStream().readNBytes(text.length()), StandardCharsets.UTF_8);
   }

   @Test
   public final void tunnelsAConnectRequest() throws IOException
   {
      try (Socket client = startProxy(null)) {
         final String head = connect(client, target.getLocalPort());
         // Besides the 200 status line, the reply carries both keep-alive headers and a Via
         // header.
         assertTrue(head, head.startsWith("HTTP/1.1 200 Connection established\r\n") && head.contains("\r\nConnection: Keep-Alive\r\n")
            && head.contains("\r\nProxy-Connection: Keep-Alive\r\n") && head.contains("\r\nVia: 1.1 "));
         assertEquals("ping", echo(client, "ping"));
         // Half-closing lets the echo server see end of stream and close; the -1 shows the tunnel
         // carries that close back to the client.
         client.shutdownOutput();
         assertEquals(-1, client.getInputStream().read());
      }
   }

   @Test
   public final void answersBadGatewayForATargetThatCannotBeReached() throws IOException
   {
      final int closedPort;

      // Binds and at once closes a socket, to get a port on which nothing listens.
      try (ServerSocket closed = new ServerSocket(0, 50, loopback)) {
         closedPort = closed.getLocalPort();
      }

      try (Socket client = startProxy(null)) {
         assertTrue(connect(client, closedPort).startsWith("HTTP/1.1 502 Bad Gateway\r\n"));
         // After the 502 reply the proxy closes the client connection.
         assertEquals(-1, client.getInputStream().read());
      }
   }

   @Test
   public final void monitorsRecordActivity() throws IOException
   {
      try (Socket client = startProxy(null)) {
         connect(client, target.getLocalPort());
         final ClientConnection connection = proxy.connections.get(0);
         // Read directly from the connection; echoing through the tunnel must change it.
         final long before = connection.lastActivity;
         echo(client, "ping");
         assertTrue(connection.lastActivity != before);
      }
   }

   @Test
   public final void keepsTheTlsSessionAfterTheHandshake() throws Exception
   {
      final File store = new File(folder.getRoot(), "proxy.p12");
      // Makes a fresh EC key pair with a self-signed certificate for CN=localhost in a PKCS12
      // file, using the running JDK's keytool.
      final Process keytool = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair", "-alias", "proxy", "-keyalg", "EC",
         "-dname", "CN=localhost", "-storetype", "PKCS12", "-keystore", store.getPath(), "-storepass", "secret").inheritIO().start();
      assertTrue(keytool.waitFor(60, TimeUnit.SECONDS) && keytool.exitValue() == 0);
      final KeyStore keys = KeyStore.getInstance("PKCS12");

      try (InputStream in = new FileInputStream(store)) {
         keys.load(in, "secret".toCharArray());
      }

      final KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
      keyManagers.init(keys, "secret".toCharArray());
      final SSLContext serverContext = SSLContext.getInstance("TLS");
      serverContext.init(keyManagers.getKeyManagers(), null, null);
      final TrustManagerFactory trustManagers = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
      // The client trusts the same keystore, so the self-signed certificate passes verification.
      trustManagers.init(keys);
      final SSLContext clientContext = SSLContext.getInstance("TLS");
      clientContext.init(null, trustManagers.getTrustManagers(), null);

      try (Socket plain = startProxy(serverContext);
           SSLSocket client = (SSLSocket) clientContext.getSocketFactory().createSocket(plain, "localhost", plain.getPort(), true)) {
         // The handshake completes before CONNECT is sent, so the request reaches the proxy over
         // TLS.
         client.startHandshake();
         assertTrue(connect(client, target.getLocalPort()).startsWith("HTTP/1.1 200 "));
         final ClientConnection connection = proxy.connections.get(0);
         // The certificate the client saw is the proxy connection's own local certificate, and
         // both ends report the same cipher suite, so the connection holds the session from the
         // handshake.
         assertEquals(client.getSession().getPeerCertificates()[0], connection.session.getLocalCertificates()[0]);
         assertEquals(client.getSession().getCipherSuite(), connection.session.getCipherSuite());
         assertEquals("ping", echo(client, "ping"));
      }
   }
}
