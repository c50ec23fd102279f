package org.priritec;

/**
 * Answers the requests it matches; a handler made with a path matches that path.
 */

abstract class RequestHandler
{
   private final String path;

   RequestHandler(final String path)
   {
      this.path = path;
   }

   RequestHandler()
   {
      this(null);
   }

   /**
    * Only requests match, compared on the decoded path without the query. A handler made without a
    * path never matches here.
    */
   public boolean matches(final Object message)
   {
      if (message instanceof Request && path != null) {
         return path.equals(new UriDecoder(((Request)message).uri()).path());
      }

      return false;
   }

   public abstract Response handle(final Request request);
}
