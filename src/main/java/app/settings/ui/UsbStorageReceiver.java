/*
 * Turns the two USB storage mount broadcasts into a boolean callback. register listens for both
 * actions on the given context, and onReceive reports mounted as true and unmounted as false.
 * unregister must be given a context on which register was called.
 */
package app.settings.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

public class UsbStorageReceiver extends BroadcastReceiver {

    private final StorageListener listener;

    public UsbStorageReceiver(StorageListener listener) {
        this.listener = listener;
    }

    public void register(Context context) {
        IntentFilter filter = new IntentFilter();

        filter.addAction("com.norletor.intent.USB_STORAGE_MOUNTED");
        filter.addAction("com.norletor.intent.USB_STORAGE_UNMOUNTED");

        // The receiver is registered with no permission, handler or flags.
        context.registerReceiver(this, filter);
    }

    public void unregister(Context context){
        context.unregisterReceiver(this);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();

        // Any other action is ignored, so the listener is never called for it.
        if ("com.norletor.intent.USB_STORAGE_MOUNTED".equals(action)) {
            listener.onStorageStateChanged(true);
        } else if ("com.norletor.intent.USB_STORAGE_UNMOUNTED".equals(action)) {
            listener.onStorageStateChanged(false);
        }
    }

    public interface StorageListener{
        void onStorageStateChanged(boolean isMounted);
    }
}
