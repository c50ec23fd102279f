/*
 * Marks the owning client connection as active each time a message part arrives, by calling
 * recordActivity; the message content is not read.
 */
package org.priritec;

/**
 * Handles proxy server messages.
 */

final class ProxyMessageHandler extends MessageMonitor
{
   private ClientConnection proxy;

   ProxyMessageHandler(final ClientConnection proxy)
   {
      super(proxy);
      this.proxy = proxy;
   }

   @Override
   protected final void onMessage(final MessagePart message)
   {
      proxy.recordActivity();

      for (final Object listener : proxy.server.listeners()) {
      }
   }
}
