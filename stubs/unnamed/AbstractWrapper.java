// Stand-in for Play services' local certificate base class (ICertData's local side): a
// RemoteCertificate answered in this process, so its methods throw no RemoteException.
package unnamed;

import com.google.android.gms.dynamic.IObjectWrapper;

public abstract class AbstractWrapper implements RemoteCertificate {

    @Override
    public abstract IObjectWrapper getWrapper();

    @Override
    public abstract int getHashCode();
}
