/*
 * Stand-in for OpenVPN for Android (de.blinkt.openvpn); see de.blinkt.openvpn.a_2.
 */
package de.blinkt.openvpn.core;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

/**
 * IOpenVPNServiceInternal: what a client bound to OpenVPNService may ask of it. The service runs
 * in the app's process here, so the binder is always local.
 */
public interface d extends IInterface {

    /** stopVPN: true when a tunnel was up and is now closed. */
    boolean eZ(boolean replaceConnection) throws RemoteException;

    /** Stub */
    abstract class a_2 extends Binder implements d {
        private static final String DESCRIPTOR = "de.blinkt.openvpn.core.IOpenVPNServiceInternal";

        public a_2() {
            attachInterface(this, DESCRIPTOR);
        }

        /** asInterface; null for a null binder or one of another interface. */
        public static d d(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface local = binder.queryLocalInterface(DESCRIPTOR);
            return local instanceof d ? (d) local : null;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
