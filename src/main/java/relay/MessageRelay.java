package relay;

import android.os.Bundle;

/**
 * Carries forwarded events on as coded messages.
 */
public final class MessageRelay {

    public interface Receiver {
        void deliver(int code, Bundle message);
    }

    private MessageRelay() {
    }
}
