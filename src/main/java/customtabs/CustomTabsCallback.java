/*
 * Receives calls from another process over Binder and turns each incoming transaction into a call
 * on one of the six callback methods. CallbackStub reads the arguments from the request Parcel in
 * the same order the sender wrote them, calls the matching abstract method, then writes an empty
 * exception header into the reply. Only code 7 also writes a result Bundle after that header. A
 * nullable Bundle or Uri travels as an int presence flag, and the object follows only when that
 * flag is nonzero. Concrete subclasses supply the method bodies.
 */
package customtabs;

import android.net.Uri;
import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;

public interface CustomTabsCallback extends IInterface
{
    void onExtraCallback(String callbackName, Bundle args);

    Bundle onExtraCallbackWithResult(String callbackName, Bundle args);

    void onMessageChannelReady(int i, Bundle bundle);

    void onNavigationEvent(int navigationEvent, Uri uri, boolean flag, Bundle args);

    void onPostMessage(String message, Bundle bundle);

    void onRelationshipValidationResult(Bundle bundle);

    /**
     * Binder base for callback implementations: subclasses implement the six methods, and this
     * class does all unmarshalling.
     */
    abstract class CallbackStub extends Binder implements CustomTabsCallback
    {
        public CallbackStub()
        {
            // Registers this object under the descriptor, so a queryLocalInterface call in the
            // same process returns it directly instead of a proxy.
            attachInterface(this, "android.support.customtabs.ICustomTabsCallback");
        }

        @Override
        public IBinder asBinder()
        {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel parcel, int flag)
                throws RemoteException
        {
            switch (code)
            {
                // Answers the framework's interface query with the descriptor, so a caller can
                // check which interface this binder implements.
                case IBinder.INTERFACE_TRANSACTION:
                    parcel.writeString("android.support.customtabs.ICustomTabsCallback");
                    return true;

                case 2:
                    // Throws a SecurityException when the caller did not write this descriptor as
                    // its interface token; each of codes 2 to 7 performs this check first.
                    data.enforceInterface("android.support.customtabs.ICustomTabsCallback");
                    // Reads the int argument first, then the Bundle presence flag; a flag of 0
                    // passes null rather than an empty Bundle.
                    onMessageChannelReady(data.readInt(), data.readInt() != 0 ? Bundle.CREATOR.createFromParcel(data) : null);
                    parcel.writeNoException();
                    return true;

                case 3:
                    data.enforceInterface("android.support.customtabs.ICustomTabsCallback");
                    String callbackName = data.readString();
                    Bundle extraArgs;
                    // Nonzero means a Bundle follows in the parcel; 0 means the sender passed null
                    // and wrote nothing more for it.
                    if (data.readInt() != 0)
                    {
                        extraArgs = Bundle.CREATOR.createFromParcel(data);
                    } else
                    {
                        extraArgs = null;
                    }
                    onExtraCallback(callbackName, extraArgs);
                    parcel.writeNoException();
                    return true;

                case 4:
                    data.enforceInterface("android.support.customtabs.ICustomTabsCallback");
                    onRelationshipValidationResult(data.readInt() != 0 ? Bundle.CREATOR.createFromParcel(data) : null);
                    parcel.writeNoException();
                    return true;

                case 5:
                    data.enforceInterface("android.support.customtabs.ICustomTabsCallback");
                    String message = data.readString();
                    Bundle messageArgs;
                    if (data.readInt() != 0)
                    {
                        messageArgs = Bundle.CREATOR.createFromParcel(data);
                    } else
                    {
                        messageArgs = null;
                    }
                    onPostMessage(message, messageArgs);
                    parcel.writeNoException();
                    return true;

                case 6:
                    data.enforceInterface("android.support.customtabs.ICustomTabsCallback");
                    // Layout for code 6 is the event int, a Uri flag and Uri, the boolean written
                    // as an int, then a Bundle flag and Bundle. For example, the payload 1, 0, 1,
                    // 0 yields event 1, a null Uri, true and a null Bundle.
                    int navigationEvent = data.readInt();
                    Uri uri;
                    boolean navigationFlag = false;
                    Bundle navigationArgs;
                    if (data.readInt() != 0)
                    {
                        uri = Uri.CREATOR.createFromParcel(data);
                    } else
                    {
                        uri = null;
                    }
                    // Any nonzero int decodes to true, not just 1.
                    if (data.readInt() != 0)
                    {
                        navigationFlag = true;
                    }
                    if (data.readInt() != 0)
                    {
                        navigationArgs = Bundle.CREATOR.createFromParcel(data);
                    } else
                    {
                        navigationArgs = null;
                    }
                    onNavigationEvent(navigationEvent, uri, navigationFlag, navigationArgs);
                    parcel.writeNoException();
                    return true;

                case 7:
                    data.enforceInterface("android.support.customtabs.ICustomTabsCallback");
                    Bundle result = onExtraCallbackWithResult(data.readString(), data.readInt() != 0 ? Bundle.CREATOR.createFromParcel(data) : null);
                    // The no-exception header must come before the result, so the caller's
                    // readException succeeds before it reads the flag and Bundle.
                    parcel.writeNoException();
                    if (result != null)
                    {
                        parcel.writeInt(1);
                        // PARCELABLE_WRITE_RETURN_VALUE marks the Bundle as a return value rather
                        // than an argument.
                        result.writeToParcel(parcel, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                    } else
                    {
                        parcel.writeInt(0);
                    }
                    return true;
            }
            // Codes without a case here, including 1, get Binder's default handling, which returns
            // false for codes it does not recognise.
            return super.onTransact(code, data, parcel, flag);
        }
    }
}
