/*
 * Binder IPC contract with one call that passes four strings to a tracking service in another
 * process. A caller wraps the service IBinder with Stub.asInterface, which gives the local object
 * when the service runs in the same process and a Proxy otherwise. Proxy.track writes the
 * descriptor and the strings into a Parcel and sends transaction code 1. On the service side,
 * Stub.onTransact checks that transaction, unpacks the strings in the same order and calls the
 * service's own track.
 */
package com.miui.analytics;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public abstract interface ITrack
  extends IInterface
{
  /**
   * This is a synchronous call: the proxy waits for the reply and rethrows any exception the
   * service wrote into it.
   */
  public abstract void track(String paramString1, String paramString2, String paramString3, String paramString4)
    throws RemoteException;
  
  public static abstract class Stub
    extends Binder
    implements ITrack
  {
    public Stub()
    {
      attachInterface(this, "com.miui.analytics.ITrack");
    }
    
    public static ITrack asInterface(IBinder binder)
    {
      if (binder == null) {
        return null;
      }
      // A binder from the same process returns the real object, so no parceling takes place.
      IInterface iInterface = binder.queryLocalInterface("com.miui.analytics.ITrack");
      if ((iInterface != null) && ((iInterface instanceof ITrack))) {
        return (ITrack)iInterface;
      }
      return new Proxy(binder);
    }
    
    @Override
    public IBinder asBinder()
    {
      return this;
    }
    
    @Override
    public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
      throws RemoteException
    {
      switch (code)
      {
      default: 
        return super.onTransact(code, data, reply, flags);
      case 1598968902: 
        reply.writeString("com.miui.analytics.ITrack");
        return true;
      case 1: 
        // The strings are read in the order the proxy wrote them, so reordering either side would
        // swap the arguments.
        data.enforceInterface("com.miui.analytics.ITrack");
        track(data.readString(), data.readString(), data.readString(), data.readString());
        reply.writeNoException();
        return true;
      }
    }
    
    private static class Proxy
      implements ITrack
    {
      private IBinder remote;
      
      Proxy(IBinder remote)
      {
        this.remote = remote;
      }
      
      @Override
      public IBinder asBinder()
      {
        return this.remote;
      }
      
      @Override
      public void track(String appId, String eventName, String eventType, String packageName)
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("com.miui.analytics.ITrack");
          data.writeString(appId);
          data.writeString(eventName);
          data.writeString(eventType);
          data.writeString(packageName);
          this.remote.transact(1, data, reply, 0);
          reply.readException();
          return;
        }
        finally
        {
          // Both Parcels come from a shared pool and are returned to it even when transact throws.
          reply.recycle();
          data.recycle();
        }
      }
    }
  }
}
