package org.priritec;

/**
 * Answers a CONNECT request with a successful response.
 */

final class ConnectTunnelHandler extends FlowStep
{
   private ClientConnection proxy;

   ConnectTunnelHandler(final ClientConnection proxy, final ProxyConnection socket, final ConnectionState socketReader)
   {
      super(socket, socketReader);
      this.proxy = proxy;
   }

   @Override
   final boolean isConnectRequest()
   {
      return true;
   }

   @Override
   protected final AsyncResult<?> createResponse()
   {
      proxy.log.debug("Responding with CONNECT successful");
      final ResponseHead requestContext = proxy.buildResponse(ProtocolVersion.HTTP_1_1, ClientConnection.CONNECTION_ESTABLISHED);
      requestContext.headers().set("Connection", "Keep-Alive");
      requestContext.headers().set("Proxy-Connection", "Keep-Alive");
      ProxyHeaders.addProxyHeaders((ProtocolMessage) requestContext);
      return proxy.write(requestContext);
   }
}
