/*
 * Public entry points for job cancellation. Both calls forward unchanged to the package-private
 * JobCancelImpl, which does the lookup and cancelling.
 */
package app.cancel;

import java.util.concurrent.CancellationException;

import app.context.TaskContext;

public final class JobCancelKt {
   public static final void cancel(TaskContext context, CancellationException cause) {
      JobCancelImpl.cancel(context, cause);
   }

   public static void cancel$default(TaskContext context, CancellationException cause, int mask, Object marker) {
      JobCancelImpl.cancelDefault(context, cause, mask, marker);
   }
}
