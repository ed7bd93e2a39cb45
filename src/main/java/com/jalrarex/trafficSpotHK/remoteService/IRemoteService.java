/*
 * Defines a one-method Binder interface, requestUpdate(int), with the usual Stub and Proxy pair. A
 * caller passes an IBinder to Stub.asInterface and gets back either the local implementation or a
 * Proxy. The Proxy packs the interface token and the int into a Parcel and transacts. On the
 * receiving side, Stub.onTransact checks the token, reads the int back in the same order and calls
 * requestUpdate on the implementation.
 */
package com.jalrarex.trafficSpotHK.remoteService;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IRemoteService extends IInterface {

	public abstract static class Stub extends Binder implements IRemoteService {
		
        /**
         * Both ends must use the same descriptor, because enforceInterface rejects a call whose
         * token differs.
         */
        private static final String DESCRIPTOR = "com.jalrarex.trafficSpotHK.remoteService.IRemoteService";
        static final int TRANSACTION_requestUpdate = (IBinder.FIRST_CALL_TRANSACTION + 0);

        public Stub() {
            // This registers the object under DESCRIPTOR, so queryLocalInterface finds it for
            // callers in the same process.
            this.attachInterface(this, DESCRIPTOR);
        }
        
        public static IRemoteService asInterface(IBinder obj) {
            if (obj == null) return null;
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (iin != null && iin instanceof IRemoteService)
                return (IRemoteService)iin;
            // Without a local match, calls go through a Proxy that marshals them into parcels.
            return new Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch(code) {
            case TRANSACTION_requestUpdate:
                data.enforceInterface(DESCRIPTOR);
                int step = data.readInt();
                this.requestUpdate(step);
                // This writes the no-exception header that the Proxy's readException consumes.
                reply.writeNoException();
                return true;
                
            case INTERFACE_TRANSACTION:
                reply.writeString(DESCRIPTOR);
                return true;
            }
            return super.onTransact(code, data, reply, flags);
        }
        
        private static class Proxy implements IRemoteService {
        	private IBinder mRemote;

            Proxy(IBinder remote) {
                mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return mRemote;
            }

            public String getInterfaceDescriptor() {
                return DESCRIPTOR;
            }

    		@Override
    		public void requestUpdate(int step) throws RemoteException {
    			Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(step);
                    // Flags 0 makes this a blocking call that waits for the reply before
                    // readException runs. The finally block recycles both pooled parcels even if
                    // transact throws.
                    mRemote.transact(Stub.TRANSACTION_requestUpdate, _data, _reply, 0);
                    _reply.readException();

                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
    		}

        }
        
        
	}
	public void requestUpdate(int step) throws RemoteException;

}
