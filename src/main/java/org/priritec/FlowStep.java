package org.priritec;

/**
 * A step in handling a client's request: the client connection enters the step's state and writes the step's response.
 */

abstract class FlowStep
{
   /**
    * The target connection, which is closed or relayed to once the response is written.
    */
   final ProxyConnection connection;
   final ConnectionState state;

   FlowStep(final ProxyConnection connection, final ConnectionState state)
   {
      this.connection = connection;
      this.state = state;
   }

   /**
    * True if the step answers a CONNECT request, after which the connection relays bytes to and from the target.
    */
   abstract boolean isConnectRequest();

   /**
    * Completes when the response is written; the tunnel starts only on success.
    */
   protected abstract AsyncResult<?> createResponse();
}
