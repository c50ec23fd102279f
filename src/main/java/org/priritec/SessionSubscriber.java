package org.priritec;

/**
 * Stores the connection's session once the awaited operation has succeeded.
 */

final class SessionSubscriber implements CompletionListener<AsyncResult<? super ConnectionChannel>>
{
   private ClientConnection session;

   SessionSubscriber(ClientConnection session)
   {
      this.session = session;
   }

   @Override
   public final void onNext(final AsyncResult<? super ConnectionChannel> subscriber)
   {
      if (subscriber.isSuccess()) {
         session.session = session.engine.getSession();
         session.recordHandshakeSucceeded();
      }
   }
}
