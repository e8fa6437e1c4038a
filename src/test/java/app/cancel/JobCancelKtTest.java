/*
 * Checks that JobCancelKt.cancel finds the CancellableJob in a TaskContext by its key and hands it
 * the cause. The context answers only that key, and the job records each cause it receives.
 */
package app.cancel;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CancellationException;

import org.junit.jupiter.api.Test;

import app.context.TaskContext;

class JobCancelKtTest {
    @Test
    void cancelReachesTheJobFoundByItsKeyAndDefaultBitDropsTheCause() {
        List<CancellationException> causes = new ArrayList<>();
        CancellableJob job = causes::add;
        TaskContext context = new TaskContext() {
            @Override
            @SuppressWarnings("unchecked")
            public <E extends Element> E get(Key<E> key) {
                return key == CancellableJob.key ? (E) job : null;
            }
        };
        CancellationException cause = new CancellationException("stop");
        JobCancelKt.cancel(context, cause);
        // In the defaults bridge a mask of 0 keeps the passed cause, while bit 1 set replaces it
        // with the default, seen here as null.
        JobCancelKt.cancel$default(context, cause, 0, null);
        JobCancelKt.cancel$default(context, cause, 1, null);
        assertEquals(3, causes.size());
        assertEquals(cause, causes.get(0));
        assertEquals(cause, causes.get(1));
        assertNull(causes.get(2));
    }
}
