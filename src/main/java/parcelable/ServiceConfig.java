package parcelable;

import android.os.IBinder;

/**
 * The values ConfigCreator reads from a safe-parcel: text (field 1), binder (2) and two flags (3, 4).
 */
public final class ServiceConfig {
    public final String text;
    public final IBinder binder;
    public final boolean firstFlag;
    public final boolean secondFlag;

    ServiceConfig(String text, IBinder binder, boolean firstFlag, boolean secondFlag) {
        this.text = text;
        this.binder = binder;
        this.firstFlag = firstFlag;
        this.secondFlag = secondFlag;
    }
}
