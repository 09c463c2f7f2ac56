package app.remotesettings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.RadioButton;

import app.R;
import app.settings2.HostActivity;

import com.norletor.localesettingsprovider.LocaleStandIns;
import com.norletor.remotecontrolsettingsprovider.RemoteControlSettingsProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class RemoteControlSettingsFragmentTest {
    private static final Uri MODE = Uri.parse("content://" + RemoteControlSettingsProvider.AUTHORITY + "/Settings/brightness_control");

    private static String mode(Context context) {
        try (android.database.Cursor c = context.getContentResolver().query(MODE, null, null, null, null)) {
            c.moveToFirst();
            return c.getString(0);
        }
    }

    @Test
    public void scannedTileOpensTheScreenWhichWritesAndFollowsTheMode() {
        Context context = RuntimeEnvironment.getApplication();
        LocaleStandIns.install(context);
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
