// Stand-in for Play services' certificate interface (ICertData): a certificate's bytes behind a
// wrapper, and their hash.
package unnamed;

import android.os.RemoteException;

import com.google.android.gms.dynamic.IObjectWrapper;

public interface RemoteCertificate {
    IObjectWrapper getWrapper() throws RemoteException;

    int getHashCode() throws RemoteException;
}
