/*
 * Context element for a job that can be cancelled. It is found in a TaskContext under the single
 * shared Key instance, and cancel receives the cause.
 */
package app.cancel;

import java.util.concurrent.CancellationException;

import app.context.TaskContext;

public interface CancellableJob extends TaskContext.Element {
   CancellableJob.Key key = CancellableJob.Key.instance;

   void cancel(CancellationException cause);

   public static final class Key implements TaskContext.Key<CancellableJob> {
      static final CancellableJob.Key instance = new CancellableJob.Key();

      private Key() {
      }
   }
}
