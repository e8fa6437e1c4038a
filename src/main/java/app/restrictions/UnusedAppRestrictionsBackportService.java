/*
 * Binder server side of a one-method IPC interface whose only call hands over a callback binder.
 * Stub attaches itself under the interface descriptor string. onTransact answers the standard
 * interface query with that string. For transaction code 1 it checks the caller's descriptor,
 * wraps the received binder with the callback Stub and passes it to registerCallback, which
 * subclasses implement.
 */
package app.restrictions;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface UnusedAppRestrictionsBackportService extends IInterface {
    void registerCallback(UnusedAppRestrictionsCallback unusedAppRestrictionsCallback);

    abstract class Stub extends Binder implements UnusedAppRestrictionsBackportService {
        public Stub() {
            attachInterface(this, "androidx.core.app.unusedapprestrictions.IUnusedAppRestrictionsBackportService");
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // Any code other than 1 and the interface query falls through to Binder's default
            // handling.
            if (code != 1) {
                if (code != INTERFACE_TRANSACTION) {
                    return super.onTransact(code, data, reply, flags);
                }
                reply.writeString("androidx.core.app.unusedapprestrictions.IUnusedAppRestrictionsBackportService");
                return true;
            }
            data.enforceInterface("androidx.core.app.unusedapprestrictions.IUnusedAppRestrictionsBackportService");
            registerCallback(UnusedAppRestrictionsCallback.Stub.asInterface(data.readStrongBinder()));
            return true;
        }
    }
}
