package com.norletor.commonframework.beta;

import android.content.Context;
import android.provider.Settings;
import android.text.TextUtils;

/**
 * Beta features are switched on per name in Settings.Global ("beta_feature_" + name = 1).
 */
public final class BetaFeatureHelper {
    private static final String PREFIX = "beta_feature_";

    private BetaFeatureHelper() {
    }

    /**
     * @throws IllegalArgumentException when the feature name is empty
     */
    public static boolean isFeatureEnabled(Context context, String feature) {
        if (TextUtils.isEmpty(feature)) {
            throw new IllegalArgumentException("Beta feature name cannot be empty");
        }
        return Settings.Global.getInt(context.getContentResolver(), PREFIX + feature, 0) != 0;
    }
}
