/*
 * Waits for an operation on the client connection to complete and, only if it succeeded, copies
 * the TLS session onto the connection and records the handshake as successful.
 */
package org.priritec;

/**
 * Stores the connection's session once the awaited operation has succeeded.
 */

final class SessionSubscriber implements CompletionListener<AsyncResult<? super ConnectionChannel>>
{
   private ClientConnection connection;

   SessionSubscriber(ClientConnection connection)
   {
      this.connection = connection;
   }

   @Override
   public final void onNext(final AsyncResult<? super ConnectionChannel> result)
   {
      if (result.isSuccess()) {
         connection.session = connection.tlsSocket.getSession();
         connection.recordHandshakeSucceeded();
      }
   }
}
