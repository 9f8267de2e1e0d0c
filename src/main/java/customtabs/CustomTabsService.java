/*
 * Sends calls to a remote service over Binder from the client side. ServiceStub.asInterface turns
 * an IBinder into a CustomTabsService: it returns the local object when the binder lives in this
 * process and otherwise wraps the binder in ServiceProxy. Each proxy method writes the interface
 * token and its arguments into a fresh Parcel and sends it with a fixed transaction code. It then
 * reads any remote exception, followed by an int result read as a boolean. A callback passed to
 * newSession or validateRelationship crosses as its binder, which the other process can use to
 * call the CustomTabsCallback methods.
 */
package customtabs;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/** @noinspection ALL*/
public interface CustomTabsService
        extends IInterface
{
    boolean newSession(CustomTabsCallback callback)
            throws RemoteException;

    boolean validateRelationship(CustomTabsCallback callback, Bundle bundle)
            throws RemoteException;

    boolean warmup(long flags)
            throws RemoteException;

    abstract class ServiceStub
            extends Binder
            implements CustomTabsService
    {
        /**
         * A null binder yields null. A binder owned by this process whose local interface
         * implements CustomTabsService is returned as it is, with no marshalling. Any other binder
         * gets a new proxy.
         */
        public static CustomTabsService asInterface(IBinder binder)
        {
            if (binder == null) {
                return null;
            }
            IInterface iface = binder.queryLocalInterface("android.support.customtabs.ICustomTabsService");
            if ((iface != null) && ((iface instanceof CustomTabsService))) {
                return (CustomTabsService) iface;
            }
            return new ServiceProxy(binder);
        }

        /**
         * Returns the proxy's static defaultImpl, which the proxy methods consult only when a
         * transaction reports it was not handled.
         */
        public static CustomTabsService getDefaultImpl()
        {
            return ServiceProxy.defaultImpl;
        }

        private static class ServiceProxy
                implements CustomTabsService
        {
            /**
             * Static and shared by every proxy; it holds null until assigned, and while it is null
             * the proxies never fall back to it.
             */
            public static CustomTabsService defaultImpl;
            private IBinder remote;

            ServiceProxy(IBinder binder)
            {
                this.remote = binder;
            }

            @Override
            public IBinder asBinder()
            {
                return this.remote;
            }

            @Override
            public boolean newSession(CustomTabsCallback callback)
                    throws RemoteException
            {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try
                {
                    data.writeInterfaceToken("android.support.customtabs.ICustomTabsService");
                    // A null callback is written as a null binder rather than left out, so the
                    // argument layout stays fixed.
                    data.writeStrongBinder(callback != null ? callback.asBinder() : null);
                    // transact returns false when the remote side did not handle code 3; only
                    // then, and only when a defaultImpl is present, is the call redirected
                    // locally.
                    if (!this.remote.transact(3, data, reply, 0) && CustomTabsService.ServiceStub.getDefaultImpl() != null) {
                        return CustomTabsService.ServiceStub.getDefaultImpl().newSession(callback);
                    }
                    // Rethrows any exception the remote side wrote into the reply, before the
                    // result is read.
                    reply.readException();
                    // The result crosses as an int, and any nonzero value means true.
                    return reply.readInt() != 0;
                }
                finally
                {
                    // Runs on every path, including the early fallback return and thrown
                    // exceptions, so both parcels go back to the pool.
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public boolean validateRelationship(CustomTabsCallback callback, Bundle bundle)
                    throws RemoteException
            {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try
                {
                    data.writeInterfaceToken("android.support.customtabs.ICustomTabsService");
                    data.writeStrongBinder(callback != null ? callback.asBinder() : null);
                    // Uses the same presence-flag layout the callback stub reads: 1 followed by
                    // the Bundle, or 0 alone for null.
                    if (bundle != null) {
                        data.writeInt(1);
                        bundle.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    if (!this.remote.transact(10, data, reply, 0) && CustomTabsService.ServiceStub.getDefaultImpl() != null) {
                        return CustomTabsService.ServiceStub.getDefaultImpl().validateRelationship(callback, bundle);
                    }
                    reply.readException();
                    return reply.readInt() != 0;
                }
                finally
                {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public boolean warmup(long flags)
                    throws RemoteException
            {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try
                {
                    data.writeInterfaceToken("android.support.customtabs.ICustomTabsService");
                    data.writeLong(flags);
                    if (!this.remote.transact(2, data, reply, 0) && CustomTabsService.ServiceStub.getDefaultImpl() != null) {
                        return CustomTabsService.ServiceStub.getDefaultImpl().warmup(flags);
                    }
                    reply.readException();
                    return reply.readInt() != 0;
                }
                finally
                {
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }
}
