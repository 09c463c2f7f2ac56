// Stand-in for the display platform's android.content.SMARTContext: hands on to Context's *AsUser methods.
package android.content;

import android.os.UserHandle;

public final class SMARTContext {
    private SMARTContext() {
    }

    public static void startActivityAsUser(Context context, Intent intent, UserHandle user) {
        context.startActivityAsUser(intent, user);
    }

    public static void sendBroadcastAsUser(Context context, Intent intent, UserHandle user, String receiverPermission) {
        context.sendBroadcastAsUser(intent, user, receiverPermission);
    }

    public static ComponentName startServiceAsUser(Context context, Intent intent, UserHandle user) {
        return context.startServiceAsUser(intent, user);
    }
}
