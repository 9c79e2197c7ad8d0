/*
 * Defines the Binder interface of a radio service with three calls: register a listener,
 * unregister it, and set the update interval. Stub decodes incoming transactions by code and calls
 * the abstract methods; Proxy encodes each call into a Parcel behind the interface token and waits
 * for the reply. Listeners cross the process boundary as binders and are turned back into
 * IRadioListener objects with IRadioListener.Stub.asInterface. Through that object the service can
 * call updateRadioStats back into the client's process. Argument order is fixed: each decode reads
 * fields in exactly the order the matching Proxy method writes them.
 */
package com.ralnonex.Samplers.Radio;

import android.os.IBinder;

public interface IRadioService extends android.os.IInterface
{
  /** Local-side IPC implementation stub class. */
  public static abstract class Stub extends android.os.Binder implements com.ralnonex.Samplers.Radio.IRadioService
  {
    /**
     * Every Proxy call writes this token first and every Stub case checks it, so the string must
     * match in both apps.
     */
    private static final java.lang.String DESCRIPTOR = "com.ralnonex.Samplers.Radio.IRadioService";
    /** Construct the stub at attach it to the interface. */
    public Stub()
    {
      this.attachInterface(this, DESCRIPTOR);
    }
    /**
     * Cast an IBinder object into an com.ralnonex.Samplers.Radio.IRadioService interface,
     * generating a proxy if needed.
     */
    public static com.ralnonex.Samplers.Radio.IRadioService asInterface(android.os.IBinder obj)
    {
      if ((obj==null)) {
        return null;
      }
      // Returns the local object only inside the same process; otherwise a Proxy wraps the remote
      // binder.
      android.os.IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
      if (((iin!=null)&&(iin instanceof com.ralnonex.Samplers.Radio.IRadioService))) {
        return ((com.ralnonex.Samplers.Radio.IRadioService)iin);
      }
      return new com.ralnonex.Samplers.Radio.IRadioService.Stub.Proxy(obj);
    }
    @Override public android.os.IBinder asBinder()
    {
      return this;
    }
    @Override public boolean onTransact(int code, android.os.Parcel data, android.os.Parcel reply, int flags) throws android.os.RemoteException
    {
      switch (code)
      {
        // Answers the standard descriptor query without calling any method.
        case INTERFACE_TRANSACTION:
        {
          reply.writeString(DESCRIPTOR);
          return true;
        }
        case TRANSACTION_registerRadioUpdates:
        {
          data.enforceInterface(DESCRIPTOR);
          com.ralnonex.Samplers.Radio.IRadioListener _arg0;
          // Listener binder is read before the package name, matching the write order in
          // registerRadioUpdates. A null binder yields a null listener.
          _arg0 = com.ralnonex.Samplers.Radio.IRadioListener.Stub.asInterface(data.readStrongBinder());
          java.lang.String _arg1;
          _arg1 = data.readString();
          this.registerRadioUpdates(_arg0, _arg1);
          reply.writeNoException();
          return true;
        }
        case TRANSACTION_unregisterRadioUpdates:
        {
          data.enforceInterface(DESCRIPTOR);
          com.ralnonex.Samplers.Radio.IRadioListener _arg0;
          // A new Proxy is created per transaction, so the listener object passed to unregister is
          // not the one passed to register; its asBinder() result is what identifies the same
          // client.
          _arg0 = com.ralnonex.Samplers.Radio.IRadioListener.Stub.asInterface(data.readStrongBinder());
          java.lang.String _arg1;
          _arg1 = data.readString();
          this.unregisterRadioUpdates(_arg0, _arg1);
          reply.writeNoException();
          return true;
        }
        case TRANSACTION_setInterval:
        {
          data.enforceInterface(DESCRIPTOR);
          int _arg0;
          // Value is passed through unchanged; no range check is done at this layer.
          _arg0 = data.readInt();
          this.setInterval(_arg0);
          reply.writeNoException();
          return true;
        }
      }
      // Unknown codes fall through to Binder's default handling.
      return super.onTransact(code, data, reply, flags);
    }
    private static class Proxy implements com.ralnonex.Samplers.Radio.IRadioService
    {
      private android.os.IBinder mRemote;
      Proxy(android.os.IBinder remote)
      {
        mRemote = remote;
      }
      @Override public android.os.IBinder asBinder()
      {
        return mRemote;
      }
      public java.lang.String getInterfaceDescriptor()
      {
        return DESCRIPTOR;
      }
      /**
           * Register the passed IRadioListener to the RadioService
           */
      @Override public void registerRadioUpdates(com.ralnonex.Samplers.Radio.IRadioListener hudListener, java.lang.String packageName) throws android.os.RemoteException
      {
        android.os.Parcel _data = android.os.Parcel.obtain();
        android.os.Parcel _reply = android.os.Parcel.obtain();
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          // A null listener travels as a null binder and reaches the Stub as a null
          // IRadioListener.
          _data.writeStrongBinder((((hudListener!=null))?(hudListener.asBinder()):(null)));
          _data.writeString(packageName);
          // Blocks until the service's registerRadioUpdates returns, then readException surfaces
          // any exception it threw.
          mRemote.transact(Stub.TRANSACTION_registerRadioUpdates, _data, _reply, 0);
          _reply.readException();
        }
        finally {
          _reply.recycle();
          _data.recycle();
        }
      }
      /**
           * Set the interval for update rate of radio stats
           */
      @Override public void setInterval(int interval) throws android.os.RemoteException
      {
        android.os.Parcel _data = android.os.Parcel.obtain();
        android.os.Parcel _reply = android.os.Parcel.obtain();
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          _data.writeInt(interval);
          mRemote.transact(Stub.TRANSACTION_setInterval, _data, _reply, 0);
          _reply.readException();
        }
        finally {
          _reply.recycle();
          _data.recycle();
        }
      }
      /**
           * Unregister the passed IRadioListener from the RadioService
           */
      @Override public void unregisterRadioUpdates(com.ralnonex.Samplers.Radio.IRadioListener hudListener, java.lang.String packageName) throws android.os.RemoteException
      {
        android.os.Parcel _data = android.os.Parcel.obtain();
        android.os.Parcel _reply = android.os.Parcel.obtain();
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          _data.writeStrongBinder((((hudListener!=null))?(hudListener.asBinder()):(null)));
          _data.writeString(packageName);
          mRemote.transact(Stub.TRANSACTION_unregisterRadioUpdates, _data, _reply, 0);
          _reply.readException();
        }
        finally {
          // Recycling in finally returns both Parcels to the pool even when transact or
          // readException throws.
          _reply.recycle();
          _data.recycle();
        }
      }
    }
    /**
     * Codes follow declaration order from FIRST_CALL_TRANSACTION. Changing the order in one app
     * but not the other sends calls to the wrong method.
     */
    static final int TRANSACTION_registerRadioUpdates = (IBinder.FIRST_CALL_TRANSACTION + 0);
    static final int TRANSACTION_unregisterRadioUpdates = (IBinder.FIRST_CALL_TRANSACTION + 1);
    static final int TRANSACTION_setInterval = (IBinder.FIRST_CALL_TRANSACTION + 2);
  }
  /**
       * Register the passed IRadioListener to the RadioService
       */
  public void registerRadioUpdates(com.ralnonex.Samplers.Radio.IRadioListener hudListener, java.lang.String packageName) throws android.os.RemoteException;
  /**
       * Set the interval for update rate of radio stats
       */
  public void setInterval(int interval) throws android.os.RemoteException;
  /**
       * Unregister the passed IRadioListener from the RadioService
       */
  public void unregisterRadioUpdates(com.ralnonex.Samplers.Radio.IRadioListener hudListener, java.lang.String packageName) throws android.os.RemoteException;
}
