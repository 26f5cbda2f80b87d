/*
 * Represents a fixed-length certificate byte value that can be compared, through its hash and
 * wrapped bytes, with any RemoteCertificate. The hash is taken once from the constructor's bytes,
 * while equals and getWrapper work on whatever the subclass's getBytes returns.
 */
package unnamed;

import android.os.RemoteException;
import android.util.Log;

import com.google.android.gms.common.internal.Preconditions;
import com.google.android.gms.dynamic.IObjectWrapper;
import com.google.android.gms.dynamic.ObjectWrapper;

import java.io.UnsupportedEncodingException;
import java.util.Arrays;

public abstract class CertificateBytes extends AbstractWrapper {
    private int hash;

    /**
     * The argument must hold exactly 25 bytes, or checkArgument throws before any hash is stored.
     */
    protected CertificateBytes(byte[] byteArray) {
        Preconditions.checkArgument(byteArray.length == 25);
        this.hash = Arrays.hashCode(byteArray);
    }

    @Override
    public int hashCode() {
        return this.hash;
    }

    @Override
    public boolean equals(final Object o) {
        if (o == null || !(o instanceof RemoteCertificate)) {
            return false;
        }
        try {
            final RemoteCertificate remoteCertificate = (RemoteCertificate)o;
            // Comparing cached hashes first rejects most mismatches without unwrapping the remote
            // bytes.
            if (remoteCertificate.getHashCode() != this.hashCode()) {
                return false;
            }
            final IObjectWrapper wrapper = remoteCertificate.getWrapper();
            if (wrapper == null) {
                return false;
            }
            // The unwrapped object is cast to byte[] and compared by content.
            return Arrays.equals(this.getBytes(), (byte[])ObjectWrapper.unwrap(wrapper));
        }
        catch (RemoteException ex) {
            // A remote failure counts as unequal rather than propagating.
            Log.e("GoogleCertificates", "Failed to get Google certificates from remote", ex);
            return false;
        }
    }

    abstract byte[] getBytes();

    @Override
    public final IObjectWrapper getWrapper() {
        return ObjectWrapper.wrap(this.getBytes());
    }

    @Override
    public final int getHashCode() {
        return this.hashCode();
    }

    protected static byte[] encodeLatin1(final String s) {
        try {
            // ISO-8859-1 is a required Java charset, so the catch below is not expected to run.
            return s.getBytes("ISO-8859-1");
        }
        catch (UnsupportedEncodingException ex) {
            throw new AssertionError(ex);
        }
    }
}
