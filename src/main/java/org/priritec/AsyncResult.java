package org.priritec;

import java.util.ArrayList;
import java.util.List;

/**
 * The result of an operation: it completes once, in success or failure, and then tells its listeners.
 */

final class AsyncResult<V>
{
   private final List<CompletionListener<? super AsyncResult<V>>> listeners = new ArrayList<CompletionListener<? super AsyncResult<V>>>();
   /**
    * Once true it stays true; value and cause are set together with it.
    */
   private boolean done;
   private V value;
   private Throwable cause;

   final synchronized boolean isSuccess()
   {
      return done && cause == null;
   }

   /**
    * Null before completion and after failure; use isSuccess to tell a null success from these.
    */
   final synchronized V get()
   {
      return value;
   }

   final void succeed(final V value)
   {
      complete(value, null);
   }

   final void fail(final Throwable cause)
   {
      complete(null, cause);
   }

   /**
    * Adds a listener, which is told at once if the result is already complete.
    */
   final void addListener(final CompletionListener<? super AsyncResult<V>> listener)
   {
      synchronized (this) {
         if (!done) {
            listeners.add(listener);
            return;
         }
      }

      // Called outside the lock, as in complete, so no listener runs while the lock is held.
      listener.onNext(this);
   }

   private void complete(final V value, final Throwable cause)
   {
      final List<CompletionListener<? super AsyncResult<V>>> completed;

      synchronized (this) {
         // Only the first succeed or fail counts; later ones are ignored.
         if (done) {
            return;
         }

         done = true;
         this.value = value;
         this.cause = cause;
         // Copied so listeners run outside the lock; listeners added from now on are told directly
         // by addListener.
         completed = new ArrayList<CompletionListener<? super AsyncResult<V>>>(listeners);
         listeners.clear();
      }

      for (final CompletionListener<? super AsyncResult<V>> listener : completed) {
         listener.onNext(this);
      }
   }
}
