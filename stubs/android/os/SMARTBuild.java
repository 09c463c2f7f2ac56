// Stand-in for the display platform's android.os.SMARTBuild: model and board variant from build properties.
package android.os;

import com.norletor.commonframework.ModelType;

public final class SMARTBuild {
    /** The model named by ro.smart.model (Unknown where unset, as under Robolectric). */
    public static final ModelType MODEL = ModelType.fromName(SystemProperties.get("ro.smart.model", ""));

    private SMARTBuild() {
    }

    public static boolean isPhantomSquirrel() {
        return "phantom_squirrel".equals(SystemProperties.get("ro.smart.board", ""));
    }

    public static boolean isPhantomTrain() {
        return "phantom_train".equals(SystemProperties.get("ro.smart.board", ""));
    }
}
