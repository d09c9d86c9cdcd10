/*
 * Binder interface for two one-way callbacks, each carrying a long result and a string. Stub is
 * the receiving side: it decodes incoming transactions and calls the implementer's getConnectInfo
 * or getConnectStatus. Proxy is the sending side: it packs the same two values into a Parcel and
 * transacts without waiting. asInterface picks between the local stub and a Proxy. Both sides must
 * agree on the descriptor, the transaction codes and the write order (long, then string).
 */
package com.mellador.vpnClient;

/** 定义一个回调接口 */
public interface IVPNClientServiceCallback extends android.os.IInterface
{
    /** Local-side IPC implementation stub class. */
    public static abstract class Stub extends android.os.Binder implements com.mellador.vpnClient.IVPNClientServiceCallback
    {
        /**
         * Written as the interface token by Proxy and checked by enforceInterface in onTransact,
         * so a parcel meant for another interface is rejected.
         */
        private static final java.lang.String DESCRIPTOR = "com.mellador.vpnClient.IVPNClientServiceCallback";
        /** Construct the stub at attach it to the interface. */
        public Stub()
        {
            // Registering this object under DESCRIPTOR lets queryLocalInterface find it when the
            // caller is in the same process.
            this.attachInterface(this, DESCRIPTOR);
        }
        /**
         * Cast an IBinder object into an com.mellador.vpnClient.IVPNClientServiceCallback interface,
         * generating a proxy if needed.
         */
        public static com.mellador.vpnClient.IVPNClientServiceCallback asInterface(android.os.IBinder obj)
        {
            if ((obj==null)) {
                return null;
            }
            // In the same process, the stub itself is returned and calls are direct Java calls
            // with no parceling. Otherwise the binder is wrapped in a Proxy.
            android.os.IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (((iin!=null)&&(iin instanceof com.mellador.vpnClient.IVPNClientServiceCallback))) {
                return ((com.mellador.vpnClient.IVPNClientServiceCallback)iin);
            }
            return new com.mellador.vpnClient.IVPNClientServiceCallback.Stub.Proxy(obj);
        }
        @Override 
        public android.os.IBinder asBinder()
        {
            return this;
        }
        @Override 
        public boolean onTransact(int code, android.os.Parcel data, android.os.Parcel reply, int flags) throws android.os.RemoteException
        {
            // Each case reads the long before the string, matching the order Proxy writes them. No
            // reply is written because both calls are one-way.
            switch (code)
            {
                case INTERFACE_TRANSACTION:
                {
                    // Answers the framework's descriptor query with this interface's name.
                    reply.writeString(DESCRIPTOR);
                    return true;
                }
                case TRANSACTION_getConnectInfo:
                {
                    data.enforceInterface(DESCRIPTOR);
                    long retValue=data.readLong();
                    java.lang.String conninfo=data.readString();
                    this.getConnectInfo(retValue, conninfo);
                    return true;
                }
                case TRANSACTION_getConnectStatus:
                {
                    data.enforceInterface(DESCRIPTOR);
                    long retValue=data.readLong();
                    java.lang.String connstatus=data.readString();
                    this.getConnectStatus(retValue, connstatus);
                    return true;
                }
            }
            // Unknown codes fall through to Binder's default handling.
            return super.onTransact(code, data, reply, flags);
        }
        private static class Proxy implements com.mellador.vpnClient.IVPNClientServiceCallback
        {
            private android.os.IBinder mRemote;
            Proxy(android.os.IBinder remote)
            {
                mRemote = remote;
            }
            @Override 
            public android.os.IBinder asBinder()
            {
                // Returns the remote binder, not the Proxy, so callers can compare or link against
                // the real object.
                return mRemote;
            }
            public java.lang.String getInterfaceDescriptor()
            {
                return DESCRIPTOR;
            }
            // 通知获取连接的详细信息
            @Override public void getConnectInfo(long retValue, java.lang.String conninfo) throws android.os.RemoteException
            {
                // The Parcel comes from a pool and is recycled in finally, even when transact
                // throws RemoteException.
                android.os.Parcel _data = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeLong(retValue);
                    _data.writeString(conninfo);
                    // FLAG_ONEWAY makes transact return without waiting for the other side, which
                    // is why no reply parcel is passed. A failure inside the remote callback does
                    // not reach this caller.
                    mRemote.transact(Stub.TRANSACTION_getConnectInfo, _data, null, android.os.IBinder.FLAG_ONEWAY);
                }
                finally {
                    _data.recycle();
                }
            }
            // 通知获取连接的状态信息
            @Override public void getConnectStatus(long retValue, java.lang.String connstatus) throws android.os.RemoteException
            {
                android.os.Parcel _data = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeLong(retValue);
                    _data.writeString(connstatus);
                    mRemote.transact(Stub.TRANSACTION_getConnectStatus, _data, null, android.os.IBinder.FLAG_ONEWAY);
                }
                finally {
                    _data.recycle();
                }
            }
        }
        /**
         * The codes are offsets from FIRST_CALL_TRANSACTION. Stub and Proxy must use the same
         * numbers for the same method.
         */
        static final int TRANSACTION_getConnectInfo = (android.os.IBinder.FIRST_CALL_TRANSACTION + 0);
        static final int TRANSACTION_getConnectStatus = (android.os.IBinder.FIRST_CALL_TRANSACTION + 1);
    }
    // 通知获取连接的详细信息
    public void getConnectInfo(long retValue, java.lang.String conninfo) throws android.os.RemoteException;
    // 通知获取连接的状态信息
    public void getConnectStatus(long retValue, java.lang.String connstatus) throws android.os.RemoteException;
}
