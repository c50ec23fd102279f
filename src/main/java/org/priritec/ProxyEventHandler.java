/*
 * On every event, marks the owning client connection as active by calling recordActivity; the
 * event code itself is not inspected.
 */
package org.priritec;

/**
 * Handles proxy server events.
 */

final class ProxyEventHandler extends EventMonitor
{
   private ClientConnection proxy;

   ProxyEventHandler(final ClientConnection proxy)
   {
      super(proxy);
      this.proxy = proxy;
   }

   @Override
   protected final void onEvent(final int event)
   {
      proxy.recordActivity();

      for (final Object listener : proxy.server.listeners()) {
      }
   }
}
