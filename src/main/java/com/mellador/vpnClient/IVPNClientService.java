/*
 * Binder IPC contract through which a client registers or unregisters a callback with the VPN
 * service and asks for the service's process id. Stub runs on the service side: onTransact checks
 * the interface token, unpacks the arguments, calls the abstract method and writes the reply.
 * Proxy runs on the client side and writes the same token and arguments into a Parcel before a
 * blocking transact. Both sides must agree on the three transaction codes, on the token coming
 * first, and on the reply order of exception header then result.
 */
package com.mellador.vpnClient;

/** 服务接口：注册回调，获取进程号 */
public interface IVPNClientService extends android.os.IInterface
{
    /** Local-side IPC implementation stub class. */
    public static abstract class Stub extends android.os.Binder implements com.mellador.vpnClient.IVPNClientService
    {
        private static final java.lang.String DESCRIPTOR = "com.mellador.vpnClient.IVPNClientService";
        /** Construct the stub at attach it to the interface. */
        public Stub()
        {
            this.attachInterface(this, DESCRIPTOR);
        }
        /**
         * Cast an IBinder object into an com.mellador.vpnClient.IVPNClientService interface,
         * generating a proxy if needed.
         */
        public static com.mellador.vpnClient.IVPNClientService asInterface(android.os.IBinder obj)
        {
            // A null binder gives a null interface rather than a Proxy around nothing.
            if ((obj==null)) {
                return null;
            }
            // When caller and service share a process, queryLocalInterface returns the Stub
            // itself, so calls skip Parcel marshalling. Otherwise a Proxy wraps the remote binder.
            android.os.IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (((iin!=null)&&(iin instanceof com.mellador.vpnClient.IVPNClientService))) {
                return ((com.mellador.vpnClient.IVPNClientService)iin);
            }
            return new com.mellador.vpnClient.IVPNClientService.Stub.Proxy(obj);
        }
        @Override 
        public android.os.IBinder asBinder()
        {
            return this;
        }
        @Override 
        public boolean onTransact(int code, android.os.Parcel data, android.os.Parcel reply, int flags) throws android.os.RemoteException
        {
            switch (code)
            {
                // The framework sends this code to learn which interface the binder implements, so
                // the reply is just the descriptor.
                case INTERFACE_TRANSACTION:
                {
                    reply.writeString(DESCRIPTOR);
                    return true;
                }
                // Register and unregister share one parcel layout, a single strong binder, so one
                // branch reads it and dispatches on the code.
                case TRANSACTION_registerCallback:
                case TRANSACTION_unregisterCallback:
                {
                    data.enforceInterface(DESCRIPTOR);
                    // A null binder becomes a null callback here, so the implementation can be
                    // handed null.
                    com.mellador.vpnClient.IVPNClientServiceCallback cb = com.mellador.vpnClient.IVPNClientServiceCallback.Stub.asInterface(data.readStrongBinder());
                    if (code == TRANSACTION_registerCallback) {
                        this.registerCallback(cb);
                    }
                    else {
                        this.unregisterCallback(cb);
                    }
                    // This header is what the Proxy's readException consumes. Without it, the
                    // client would misread the reply.
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_getPid:
                {
                    data.enforceInterface(DESCRIPTOR);
                    int pid = this.getPid();
                    reply.writeNoException();
                    // The pid comes after the exception header, matching the order in which
                    // Proxy.getPid reads.
                    reply.writeInt(pid);
                    return true;
                }
            }
            // Codes not handled above fall through to Binder's default handling.
            return super.onTransact(code, data, reply, flags);
        }
        private static class Proxy implements com.mellador.vpnClient.IVPNClientService
        {
            private android.os.IBinder mRemote;
            Proxy(android.os.IBinder remote)
            {
                mRemote = remote;
            }
            @Override 
            public android.os.IBinder asBinder()
            {
                return mRemote;
            }
            public java.lang.String getInterfaceDescriptor()
            {
                return DESCRIPTOR;
            }
            // 注册回调
            @Override public void registerCallback(com.mellador.vpnClient.IVPNClientServiceCallback cb) throws android.os.RemoteException
            {
                transactCallback(Stub.TRANSACTION_registerCallback, cb);
            }
            // 注销回调
            @Override public void unregisterCallback(com.mellador.vpnClient.IVPNClientServiceCallback cb) throws android.os.RemoteException
            {
                transactCallback(Stub.TRANSACTION_unregisterCallback, cb);
            }
            /**
             * Register and unregister both send only the token and the callback binder. A null
             * callback is written as a null binder, which the Stub turns back into null.
             */
            private void transactCallback(int code, com.mellador.vpnClient.IVPNClientServiceCallback cb) throws android.os.RemoteException
            {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeStrongBinder((((cb!=null))?(cb.asBinder()):(null)));
                    // Flags 0 makes the call synchronous, so it waits for the service's reply.
                    mRemote.transact(code, _data, _reply, 0);
                    // Rethrows any exception the service reported before the reply is used.
                    _reply.readException();
                }
                finally {
                    // Parcels come from a shared pool, so both are recycled in finally even when
                    // transact or readException throws.
                    _reply.recycle();
                    _data.recycle();
                }
            }
            // 获取服务进程号
            @Override public int getPid() throws android.os.RemoteException
            {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // Only the token is sent, because getPid takes no arguments.
                    mRemote.transact(Stub.TRANSACTION_getPid, _data, _reply, 0);
                    _reply.readException();
                    return _reply.readInt();
                }
                finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }
        }
        /**
         * Stub and Proxy both use these constants. A peer built with different values would
         * dispatch calls to the wrong method.
         */
        static final int TRANSACTION_registerCallback = (android.os.IBinder.FIRST_CALL_TRANSACTION + 0);
        static final int TRANSACTION_unregisterCallback = (android.os.IBinder.FIRST_CALL_TRANSACTION + 1);
        static final int TRANSACTION_getPid = (android.os.IBinder.FIRST_CALL_TRANSACTION + 2);
    }
    // 注册回调
    public void registerCallback(com.mellador.vpnClient.IVPNClientServiceCallback cb) throws android.os.RemoteException;
    // 注销回调
    public void unregisterCallback(com.mellador.vpnClient.IVPNClientServiceCallback cb) throws android.os.RemoteException;
    // 获取服务进程号
    public int getPid() throws android.os.RemoteException;
}
