/*
 * Marks the owning client connection as active on every state change it receives, by calling
 * recordActivity; the state value is not examined.
 */
package org.priritec;

/**
 * Handles proxy server state changes.
 */

final class ProxyStateHandler extends StateMonitor
{
   private ClientConnection proxy;

   ProxyStateHandler(final ClientConnection proxy)
   {
      super(proxy);
      this.proxy = proxy;
   }

   @Override
   protected final void onState(final int state)
   {
      proxy.recordActivity();

      for (final Object listener : proxy.server.listeners()) {
      }
   }
}
