/*
 * Cancels the job stored in a context, and does nothing when the context holds none. cancelDefault
 * is the default-argument entry point: it drops the cause when bit 0 is set and ignores the
 * marker.
 */
package app.cancel;

import java.util.concurrent.CancellationException;

import app.context.TaskContext;

final class JobCancelImpl {
   public static final void cancel(TaskContext context, CancellationException cause) {
      CancellableJob job = context.get(CancellableJob.key);
      if (job != null) {
         job.cancel(cause);
      }

   }

   public static void cancelDefault(TaskContext context, CancellationException cause, int mask, Object marker) {
      // Bit 0 of the mask means the cause was left out
      if ((mask & 1) != 0) {
         cause = null;
      }

      // Routes back through the public JobCancelKt.cancel, which calls the cancel method above.
      JobCancelKt.cancel(context, cause);
   }
}
