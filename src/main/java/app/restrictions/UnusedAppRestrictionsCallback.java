/*
 * Turns an IBinder into an UnusedAppRestrictionsCallback. asInterface returns null for null, the
 * local object itself when the binder lives in this process, and otherwise a Proxy that only holds
 * the remote binder.
 */
package app.restrictions;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;

public interface UnusedAppRestrictionsCallback extends IInterface {
    abstract class Stub extends Binder implements UnusedAppRestrictionsCallback {
        public static UnusedAppRestrictionsCallback asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface iInterface = binder.queryLocalInterface("androidx.core.app.unusedapprestrictions.IUnusedAppRestrictionsBackportCallback");
            // queryLocalInterface returns an object only for a same-process binder that attached
            // this descriptor, so cross-process binders get a Proxy.
            if (iInterface != null && (iInterface instanceof UnusedAppRestrictionsCallback)) {
                return (UnusedAppRestrictionsCallback) iInterface;
            }
            return new Proxy(binder);
        }

        private static class Proxy implements UnusedAppRestrictionsCallback {
            private IBinder binder;

            Proxy(IBinder binder) {
                this.binder = binder;
            }

            @Override
            public IBinder asBinder() {
                return this.binder;
            }
        }
    }
}
