/*
 * Defines a Binder callback interface through which radio statistics are delivered as a raw byte
 * array. The nested Stub is the receiving side: it checks the interface token, unpacks the array
 * and calls updateRadioStats. The Proxy is the sending side: it packs the token and the array into
 * a Parcel and blocks in transact until the reply arrives. asInterface picks between the two,
 * returning the local object when the binder lives in this process and wrapping it in a Proxy
 * otherwise.
 */
package com.ralnonex.Samplers.Radio;

import android.os.IBinder;

public interface IRadioListener extends android.os.IInterface
{
  /** Local-side IPC implementation stub class. */
  public static abstract class Stub extends android.os.Binder implements com.ralnonex.Samplers.Radio.IRadioListener
  {
    /**
     * Token the Proxy writes first and onTransact checks through enforceInterface, so both
     * processes must use the same string.
     */
    private static final java.lang.String DESCRIPTOR = "com.ralnonex.Samplers.Radio.IRadioListener";
    /** Construct the stub at attach it to the interface. */
    public Stub()
    {
      this.attachInterface(this, DESCRIPTOR);
    }
    /**
     * Cast an IBinder object into an com.ralnonex.Samplers.Radio.IRadioListener interface,
     * generating a proxy if needed.
     */
    public static com.ralnonex.Samplers.Radio.IRadioListener asInterface(android.os.IBinder obj)
    {
      if ((obj==null)) {
        return null;
      }
      // Non-null only when the binder object lives in this process, so same-process calls skip
      // parceling.
      android.os.IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
      if (((iin!=null)&&(iin instanceof com.ralnonex.Samplers.Radio.IRadioListener))) {
        return ((com.ralnonex.Samplers.Radio.IRadioListener)iin);
      }
      return new com.ralnonex.Samplers.Radio.IRadioListener.Stub.Proxy(obj);
    }
    @Override public android.os.IBinder asBinder()
    {
      return this;
    }
    @Override public boolean onTransact(int code, android.os.Parcel data, android.os.Parcel reply, int flags) throws android.os.RemoteException
    {
      switch (code)
      {
        case INTERFACE_TRANSACTION:
        {
          reply.writeString(DESCRIPTOR);
          return true;
        }
        case TRANSACTION_updateRadioStats:
        {
          // Throws when the caller wrote a different interface token, before any argument is read.
          data.enforceInterface(DESCRIPTOR);
          byte[] _arg0;
          // Gives null if the caller passed a null array.
          _arg0 = data.createByteArray();
          this.updateRadioStats(_arg0);
          reply.writeNoException();
          return true;
        }
      }
      return super.onTransact(code, data, reply, flags);
    }
    private static class Proxy implements com.ralnonex.Samplers.Radio.IRadioListener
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
      @Override public void updateRadioStats(byte[] data) throws android.os.RemoteException
      {
        android.os.Parcel _data = android.os.Parcel.obtain();
        android.os.Parcel _reply = android.os.Parcel.obtain();
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          _data.writeByteArray(data);
          // Flags 0 make this a two-way call, so the caller waits for the receiver to return.
          mRemote.transact(Stub.TRANSACTION_updateRadioStats, _data, _reply, 0);
          // Rethrows here any exception the receiving side wrote into the reply.
          _reply.readException();
        }
        finally {
          // Runs even when transact throws, so both pooled Parcels are always returned.
          _reply.recycle();
          _data.recycle();
        }
      }
    }
    /**
     * Both sides must agree on this code; it is the first user transaction code.
     */
    static final int TRANSACTION_updateRadioStats = (IBinder.FIRST_CALL_TRANSACTION + 0);
  }
  public void updateRadioStats(byte[] data) throws android.os.RemoteException;
}
