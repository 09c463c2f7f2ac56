package remote;

import android.os.IInterface;

/**
 * Binder callback passed to and returned by the remote service interfaces.
 */
public interface ServiceCallback extends IInterface {
}
