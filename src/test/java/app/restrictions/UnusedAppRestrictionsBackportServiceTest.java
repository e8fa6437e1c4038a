/*
 * Drives the Binder stub by hand: a Parcel gets the interface token and a callback binder, is
 * rewound, and goes to onTransact with code 1, after which registerCallback must have received
 * that same callback object.
 */
package app.restrictions;

import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.os.Parcel;
import android.os.RemoteException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UnusedAppRestrictionsBackportServiceTest {
    private UnusedAppRestrictionsCallback received;

    @Test
    public void registerCallbackTransactionReachesTheService() throws RemoteException {
        UnusedAppRestrictionsBackportService.Stub service = new UnusedAppRestrictionsBackportService.Stub() {
            @Override
            public void registerCallback(UnusedAppRestrictionsCallback callback) {
                received = callback;
            }
        };
        UnusedAppRestrictionsCallback.Stub callback = new UnusedAppRestrictionsCallback.Stub() {
            {
                // Attaching the interface under its descriptor lets the stub's reader find this
                // local object and return it itself instead of a proxy.
                attachInterface(this, "androidx.core.app.unusedapprestrictions.IUnusedAppRestrictionsBackportCallback");
            }

            @Override
            public android.os.IBinder asBinder() {
                return this;
            }
        };
        Parcel data = Parcel.obtain();
        data.writeInterfaceToken("androidx.core.app.unusedapprestrictions.IUnusedAppRestrictionsBackportService");
        data.writeStrongBinder(callback);
        // Writing leaves the position at the end; without rewinding, onTransact would read past
        // the data.
        data.setDataPosition(0);
        // onTransact returns true when it handles the code.
        assertTrue(service.onTransact(1, data, Parcel.obtain(), 0));
        assertSame(callback, received);
    }
}
