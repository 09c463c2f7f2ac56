package app.remotesettings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ProviderInfo;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.RadioButton;

import app.R;
import app.settings2.HostActivity;

import com.norletor.remotecontrolsettingsprovider.RemoteControlSettingsProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowContentResolver;

@RunWith(RobolectricTestRunner.class)
public class RemoteControlSettingsFragmentTest {
    private static final Uri MODE = Uri.parse("content://" + RemoteControlSettingsProvider.AUTHORITY + "/Settings/brightness_control");

    /** Installed as on the device: a package whose exported provider the scan finds, serving both authorities. */
    private static void install(Context context) {
        ProviderInfo provider = new ProviderInfo();
        provider.authority = RemoteControlSettingsProvider.TILE_AUTHORITY;
        provider.name = RemoteControlSettingsProvider.class.getName();
        provider.packageName = "com.norletor.remotecontrolsettingsprovider";
        provider.exported = true;
        PackageInfo pkg = new PackageInfo();
        pkg.packageName = provider.packageName;
        pkg.applicationInfo = new ApplicationInfo();
        pkg.applicationInfo.packageName = provider.packageName;
        provider.applicationInfo = pkg.applicationInfo;
        pkg.providers = new ProviderInfo[] { provider };
        shadowOf(context.getPackageManager()).installPackage(pkg);
        ShadowContentResolver.registerProviderInternal(RemoteControlSettingsProvider.AUTHORITY,
                Robolectric.buildContentProvider(RemoteControlSettingsProvider.class).create(provider).get());
    }

    private static String mode(Context context) {
        try (android.database.Cursor c = context.getContentResolver().query(MODE, null, null, null, null)) {
            c.moveToFirst();
            return c.getString(0);
        }
    }

    @Test
    public void scannedTileOpensTheScreenWhichWritesAndFollowsTheMode() {
        Context context = RuntimeEnvironment.getApplication();
        install(context);
        HostActivity host = Robolectric.setupActivity(HostActivity.class);
        assertEquals("remotecontrol", host.getProviderManager().getProvider(RemoteControlSettingsProvider.TILE_AUTHORITY).getCategory());

        View view = host.show(new RemoteControlSettingsFragment(), RemoteControlSettingsProvider.TILE_AUTHORITY).getView();
        RadioButton brightness = view.findViewById(R.id.brightnessButton);
        RadioButton volume = view.findViewById(R.id.volumeButton);
        assertTrue(brightness.isChecked());

        view.findViewById(R.id.volumeBlock).performClick();
        assertEquals("volume", mode(context));
        assertTrue(volume.isChecked());

        ContentValues values = new ContentValues();
        values.put("value", "brightness");
        context.getContentResolver().update(MODE, values, null, null);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(brightness.isChecked() && !volume.isChecked());
    }
}
