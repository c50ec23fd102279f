/*
 * Answers a tunnelling request by writing a connection-established response back to the client,
 * asking both sides to keep the connection alive.
 */
package org.priritec;

/**
 * Answers a CONNECT request with a successful response.
 */

final class ConnectTunnelHandler extends FlowStep
{
   private ClientConnection proxy;

   ConnectTunnelHandler(final ClientConnection proxy, final ProxyConnection target, final ConnectionState state)
   {
      super(target, state);
      this.proxy = proxy;
   }

   @Override
   final boolean isConnectRequest()
   {
      // Reports true so this step is identified as the CONNECT case.
      return true;
   }

   @Override
   protected final AsyncResult<?> createResponse()
   {
      proxy.log.debug("Responding with CONNECT successful");
      final ResponseHead response = proxy.buildResponse(ProtocolVersion.HTTP_1_1, ClientConnection.CONNECTION_ESTABLISHED);
      response.headers().set("Connection", "Keep-Alive");
      response.headers().set("Proxy-Connection", "Keep-Alive");
      ProxyHeaders.addProxyHeaders(response);
      // Only the response head is written; the returned result tracks that write.
      return proxy.write(response);
   }
}
