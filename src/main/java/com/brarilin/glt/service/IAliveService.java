/*
 * Java of the AIDL interface IAliveService (the aidl tool does not run in this build).
 */
package com.brarilin.glt.service;

/**
 * Binder interface of the two keep-alive services: run() starts the service's work, close() ends it.
 */
public interface IAliveService extends android.os.IInterface {
  /**
   * Local-side IPC implementation stub class.
   */
  public static abstract class Stub extends android.os.Binder implements com.brarilin.glt.service.IAliveService {
    /**
     * Interface token written at the start of every call parcel and checked by enforceInterface on
     * the receiving side. Both ends must use the same string.
     */
    private static final java.lang.String DESCRIPTOR = "com.brarilin.glt.service.IAliveService";

    /**
     * Construct the stub at attach it to the interface.
     */
    public Stub() {
      // Registers this object under DESCRIPTOR, so queryLocalInterface() on this binder returns it
      // directly.
      this.attachInterface(this, DESCRIPTOR);
    }

    /**
     * Cast an IBinder object into an com.brarilin.glt.service.IAliveService interface,
     * generating a proxy if needed.
     */
    public static com.brarilin.glt.service.IAliveService asInterface(android.os.IBinder obj) {
      if ((obj == null)) {
        return null;
      }
      // A binder from this process yields its Stub itself, so calls skip parceling. Any other
      // binder is wrapped in a Proxy.
      android.os.IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
      if (((iin != null) && (iin instanceof com.brarilin.glt.service.IAliveService))) {
        return ((com.brarilin.glt.service.IAliveService) iin);
      }
      return new com.brarilin.glt.service.IAliveService.Stub.Proxy(obj);
    }

    @Override
    public android.os.IBinder asBinder() {
      return this;
    }

    @Override
    public boolean onTransact(int code, android.os.Parcel data, android.os.Parcel reply, int flags) throws android.os.RemoteException {
      java.lang.String descriptor = DESCRIPTOR;
      switch (code) {
        // Answers a descriptor query with the interface name.
        case INTERFACE_TRANSACTION: {
          reply.writeString(descriptor);
          return true;
        }
        case TRANSACTION_run: {
          // Throws SecurityException if the caller's token is not DESCRIPTOR, so a mismatched
          // interface never reaches run().
          data.enforceInterface(descriptor);
          this.run();
          // The reply starts with the no-exception header, because the proxy's readException()
          // reads it before any result.
          reply.writeNoException();
          return true;
        }
        case TRANSACTION_close: {
          data.enforceInterface(descriptor);
          this.close();
          reply.writeNoException();
          return true;
        }
        case TRANSACTION_getServiceName: {
          data.enforceInterface(descriptor);
          java.lang.String _result = this.getServiceName();
          reply.writeNoException();
          // The string is written after the header, in the order the proxy reads it.
          reply.writeString(_result);
          return true;
        }
        default: {
          return super.onTransact(code, data, reply, flags);
        }
      }
    }

    private static class Proxy implements com.brarilin.glt.service.IAliveService {
      private android.os.IBinder mRemote;

      Proxy(android.os.IBinder remote) {
        mRemote = remote;
      }

      @Override
      public android.os.IBinder asBinder() {
        return mRemote;
      }

      public java.lang.String getInterfaceDescriptor() {
        return DESCRIPTOR;
      }

      @Override
      public void run() throws android.os.RemoteException {
        android.os.Parcel _data = android.os.Parcel.obtain();
        android.os.Parcel _reply = android.os.Parcel.obtain();
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          // Flags 0 make the call synchronous: the caller blocks until the remote run() returns.
          mRemote.transact(Stub.TRANSACTION_run, _data, _reply, 0);
          // Rethrows, on the caller's side, an exception that the remote side reported.
          _reply.readException();
        } finally {
          // Parcels come from a pool, so both are recycled on every path, including a failed
          // transact.
          _reply.recycle();
          _data.recycle();
        }
      }

      @Override
      public void close() throws android.os.RemoteException {
        android.os.Parcel _data = android.os.Parcel.obtain();
        android.os.Parcel _reply = android.os.Parcel.obtain();
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          mRemote.transact(Stub.TRANSACTION_close, _data, _reply, 0);
          _reply.readException();
        } finally {
          _reply.recycle();
          _data.recycle();
        }
      }

      @Override
      public java.lang.String getServiceName() throws android.os.RemoteException {
        android.os.Parcel _data = android.os.Parcel.obtain();
        android.os.Parcel _reply = android.os.Parcel.obtain();
        java.lang.String _result;
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          mRemote.transact(Stub.TRANSACTION_getServiceName, _data, _reply, 0);
          _reply.readException();
          // Read inside the try block so the value is taken before the reply parcel is recycled.
          _result = _reply.readString();
        } finally {
          _reply.recycle();
          _data.recycle();
        }
        return _result;
      }
    }

    /**
     * Stub and Proxy must use the same codes for each method, or calls reach the wrong method.
     */
    static final int TRANSACTION_run = (android.os.IBinder.FIRST_CALL_TRANSACTION + 0);
    static final int TRANSACTION_close = (android.os.IBinder.FIRST_CALL_TRANSACTION + 1);
    static final int TRANSACTION_getServiceName = (android.os.IBinder.FIRST_CALL_TRANSACTION + 2);
  }

  public void run() throws android.os.RemoteException;

  public void close() throws android.os.RemoteException;

  public java.lang.String getServiceName() throws android.os.RemoteException;
}
