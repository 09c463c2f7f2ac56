package com.norletor.commonframework;

import android.os.UserHandle;

/**
 * The platform's user handles that address all, the current, or the owner user.
 */
public final class SMARTUserHandle {
    public static final UserHandle ALL = UserHandle.ALL;
    public static final UserHandle CURRENT = UserHandle.CURRENT;
    public static final UserHandle CURRENT_OR_SELF = UserHandle.CURRENT_OR_SELF;
    public static final UserHandle OWNER = UserHandle.OWNER;

    private SMARTUserHandle() {
    }
}
