package org.priritec;

/**
 * Told when what it listens to is complete.
 */

interface CompletionListener<T>
{
   /**
    * Called on the thread that completed the result, or on the adding thread if it was already
    * complete.
    */
   void onNext(final T result);
}
