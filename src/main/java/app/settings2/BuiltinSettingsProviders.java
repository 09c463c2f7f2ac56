package app.settings2;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.SMARTBuild;
import android.util.Log;

import com.norletor.commonframework.EcoDesignSettings;
import com.norletor.commonframework.SMARTBoardSettings;
import com.norletor.commonframework.SMARTPersistenceSettings;
import com.norletor.commonframework.SMARTPersistenceStorage;
import com.norletor.commonframework.beta.BetaFeatureHelper;
import com.norletor.commonframework.iqpro.SMARTIQProManager;
import com.norletor.settingsprovider.ProviderUtils;

import java.util.LinkedHashMap;
import java.util.Map;

import app.R;
import app.settings.Setting;
import lockdown.LockdownBehavior;

/**
 * Fixed table of built-in settings tiles, keyed by provider authority. Enabled and hidden flags
 * are computed from device state on each getHandlers call.
 */
public final class BuiltinSettingsProviders implements HandlerMapProvider {
    /**
     * Queried by isScreenShareEnabled.
     */
    private static final Uri SCREEN_SHARE_CHANNEL_URI = Uri.parse("content://com.android.settings.provider.SMARTPickerProvider/screenshare_channel");
    private final Context context;
    private final SMARTPersistenceStorage persistenceStorage;
    private final SMARTPersistenceSettings persistenceSettings;
    private final SMARTIQProManager iqProManager;

    public BuiltinSettingsProviders(Context context) {
        this.context = context;
        persistenceStorage = SMARTPersistenceStorage.create(context);
        persistenceSettings = new SMARTPersistenceSettings(context, persistenceStorage);
        iqProManager = new SMARTIQProManager(context);
    }

    /**
     * Android 11 (API 30) or newer.
     */
    private boolean isAndroidROrLater() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.R;
    }

    /**
     * Builds a fresh map on every call, so each tile reflects the current IQ, user, radio and
     * model state. Iteration follows insertion order, while display order is carried separately in
     * each tile's sort order.
     */
    @Override
    public Map<String, Setting> getHandlers() {
        final boolean isDefaultUser = ProviderUtils.isCurrentUser();
        final boolean isIQDisabled = !persistenceSettings.isIqEnabled();
        // If the storage is missing, each radio is treated as enabled so the network tile is not
        // disabled.
        final boolean isBluetoothRadioEnabled = persistenceStorage == null || persistenceStorage.isBluetoothRadioEnabled();
        final boolean isWifiRadioEnabled = persistenceStorage == null || persistenceStorage.isWifiRadioEnabled();
        final boolean isEthernetRadioEnabled = persistenceStorage == null || persistenceStorage.isEthernetEnabled();
        // The IQ Pro launcher is checked only on R or later. On earlier versions it counts as not
        // installed.
        boolean isIqproInstalled = false;

        if (isAndroidROrLater()) {
            isIqproInstalled = iqProManager.checkIQProLauncherEnabled();
        }

        ProviderMap providerMap = new ProviderMap();

        // Disabled only when Wi-Fi, Bluetooth and Ethernet are all off.
        providerMap.addProvider(new Setting.SettingBuilder("com.norletor.networksettingsprovider.status")
                .setTitle("network")
                .setVisibility(LockdownBehavior.Accessible)
                .setResourceId(context, R.drawable.ic_network_tile)
                .setLabelResourceId(context, R.string.network_status_tilename)
                .setSortOrder(200)
                .setDisabled(!(isWifiRadioEnabled || isBluetoothRadioEnabled || isEthernetRadioEnabled))
                .build());
        // Needs IQ enabled and the current user to be the default user.
        providerMap.addProvider(new Setting.SettingBuilder("com.norletor.utilitysettingsprovider.smartcloud")
                .setTitle("network")
                .setVisibility(LockdownBehavior.Accessible)
                .setResourceId(context, R.drawable.ic_cloud)
                .setLabelResourceId(context, R.string.smartcloud_tilename)
                .setSortOrder(250)
                .setDisabled(isIQDisabled || !isDefaultUser).build());
        // The wallpaper, launcher, libraries and installed-apps tiles are all disabled when IQ is
        // off or the IQ Pro launcher is present.
        providerMap.addProvider(new Setting.SettingBuilder("com.norletor.wallpaper.WallpaperProvider")
                .setTitle("personalisation")
                .setVisibility(LockdownBehavior.UsersOnly)
                .setResourceId(context, R.drawable.wallpaper)
                .setLabelResourceId(context, R.string.wallpaper_tilename)
                .setCategory("wallpaper")
                .setSortOrder(250)
                .setDisabled(isIQDisabled || isIqproInstalled).build());
        providerMap.addProvider(new Setting.SettingBuilder("com.android.settings.provider.SMARTPickerProvider")
                .setTitle("application")
                .setResourceId(context, R.drawable.currently_open)
                .setLabelResourceId(context, R.string.active_applications_tilename)
                .setCategory("launcher")
                .setSortOrder(100).setDisabled(isIQDisabled || isIqproInstalled).build());
        providerMap.addProvider(new Setting.SettingBuilder("com.norletor.homescreen.fileslibrary.settings")
                .setTitle("application")
                .setVisibility(LockdownBehavior.Accessible)
                .setResourceId(context, R.drawable.ic_libraries)
                .setLabelResourceId(context, R.string.libraries_tilename)
                .setSortOrder(150)
                .setDisabled(isIQDisabled || isIqproInstalled).build());
        providerMap.addProvider(new Setting.SettingBuilder("com.norletor.iqplayer.settings")
                .setTitle("application")
                .setVisibility(LockdownBehavior.Accessible)
                .setResourceId(context, R.drawable.player)
                .setLabelResourceId(context, R.string.player_tilename)
                .setSortOrder(175)
                .setDisabled(isIQDisabled).build());
        // This tile is always disabled. Screen sharing is offered through the next tile, which
        // uses the same icon and label.
        providerMap.addProvider(new Setting.SettingBuilder("com.norletor.smartscreencast.settings.provider")
                .setTitle("application")
                .setResourceId(context, R.drawable.ic_screencast_white_24)
                .setLabelResourceId(context, R.string.screencast_tilename)
                .setSortOrder(290)
                .setDisabled(true).build());
        // Disabled on the 995 platform model or when the picker provider does not report screen
        // sharing as enabled. This performs a provider query on every getHandlers call.
        providerMap.addProvider(new Setting.SettingBuilder("com.norletor.utilitysettingsprovider.screensharingappsprovider")
                .setTitle("application")
                .setResourceId(context, R.drawable.ic_screencast_white_24)
                .setLabelResourceId(context, R.string.screencast_tilename)
                .setSortOrder(300)
                .setDisabled(SMARTBuild.MODEL.isPlatform995() || !isScreenShareEnabled()).build());
        // Crestron stays available when the feature helper throws IllegalArgumentException. It
        // still needs the default user.
        boolean isCrestronAvailable = true;
        try {
            isCrestronAvailable = BetaFeatureHelper.isFeatureEnabled(context, "crestron");
        } catch (IllegalArgumentException iae) {
        }
        providerMap.addProvider(new Setting.SettingBuilder("com.norletor.settingsprovider.crestron")
                .setTitle("application")
                .setResourceId(context, R.drawable.ic_crestron)
                .setLabelResourceId(context, R.string.crestron_tilename)
                .setSortOrder(950)
                .setDisabled(!isCrestronAvailable || !isDefaultUser)
                .build());
        providerMap.addProvider(new Setting.SettingBuilder("com.norletor.smartnotificationui.settings.NotificationsSettingsProvider")
                .setTitle("application")
                .setResourceId(context, R.drawable.notifications_list_svg)
                .setLabelResourceId(context, R.string.notifications_tilename)
                .setSortOrder(1000)
                .setDisabled(isIQDisabled)
                .build());
        providerMap.addProvider(new Setting.SettingBuilder("com.norletor.smartink.provider.AnnotationSettingsProvider")
                .setTitle("application")
                .setVisibility(LockdownBehavior.Accessible)
                .setResourceId(context, R.drawable.smartink)
                .setLabelResourceId(context, R.string.annotation_tilename)
                .setSortOrder(1020)
                .setDisabled(isIQDisabled).build());
        // This tile and the next are mutually exclusive. This one is used without the IQ Pro
        // launcher, the next one with it, and both need IQ enabled.
        providerMap.addProvider(new Setting.SettingBuilder("com.norletor.homescreen.installedapps.settings")
                .setTitle("application")
                .setResourceId(context, R.drawable.ic_manage_applications)
                .setLabelResourceId(context, R.string.manage_applications_tilename)
                .setSortOrder(1050)
                .setDisabled(isIQDisabled || isIqproInstalled).build());
        providerMap.addProvider(new Setting.SettingBuilder("com.norletor.utilitysettingsprovider.installedapps.settings")
                .setTitle("application")
                .setResourceId(context, R.drawable.ic_manage_applications)
                .setLabelResourceId(context, R.string.manage_applications_tilename)
                .setSortOrder(1060)
                .setDisabled(isIQDisabled || !isIqproInstalled).build());
        // Requires a scaler board and eco power settings for the current country code.
        providerMap.addProvider(new Setting.SettingBuilder("com.norletor.avsettingsprovider.PowerSettingsProvider")
                .setTitle("system")
                .setResourceId(context,R.drawable.power)
                .setLabelResourceId(context, R.string.power_tilename)
                .setCategory("power")
                .setSortOrder(100)
                .setDisabled(!SMARTBuild.MODEL.isScalerBoard() || !EcoDesignSettings.hasEcoPowerSettings(EcoDesignSettings.getCountryCode())).build());
        // Scaler boards only. Its lockdown visibility is Invisible.
        providerMap.addProvider(new Setting.SettingBuilder("com.norletor.advancedsettingsprovider.SystemSettingsProvider")
                .setTitle("system")
                .setVisibility(LockdownBehavior.Invisible)
                .setResourceId(context, R.drawable.ic_system)
                .setLabelResourceId(context, R.string.system_tilename)
                .setSortOrder(90)
                .setDisabled(!SMARTBuild.MODEL.isScalerBoard())
                .build());
        // Display and audio are enabled on a scaler board or a BSQ panel type.
        providerMap.addProvider(new Setting.SettingBuilder("com.norletor.settingsprovider.display")
                .setTitle("system")
                .setVisibility(LockdownBehavior.Accessible)
                .setResourceId(context, R.drawable.display)
                .setLabelResourceId(context, R.string.display_tilename)
                .setCategory("display").setSortOrder(100)
                .setDisabled(!SMARTBuild.MODEL.isScalerBoard() && !SMARTBoardSettings.isBsqPanelType(context))
                .build());
        providerMap.addProvider(new Setting.SettingBuilder("com.norletor.audiosettingsprovider.AudioSettingsProvider")
                .setTitle("system")
                .setVisibility(LockdownBehavior.Accessible)
                .setResourceId(context, R.drawable.ic_audio)
                .setLabelResourceId(context, R.string.audio_tilename)
                .setSortOrder(200)
                .setDisabled(!SMARTBuild.MODEL.isScalerBoard() && !SMARTBoardSettings.isBsqPanelType(context))
                .build());
        // Date and time, language, country, diagnostics, security, update and about are never
        // disabled here.
        providerMap.addProvider(new Setting.SettingBuilder("com.norletor.localesettingsprovider.datetime")
                .setTitle("system")
                .setVisibility(LockdownBehavior.Accessible)
                .setResourceId(context, R.drawable.clock)
                .setLabelResourceId(context, R.string.date_and_time_tilename)
                .setSortOrder(300)
                .build());
        providerMap.addProvider(new Setting.SettingBuilder("com.norletor.localesettingsprovider.language")
                .setTitle("system")
                .setVisibility(LockdownBehavior.Accessible)
                .setResourceId(context, R.drawable.ic_language)
                .setLabelResourceId(context, R.string.language_tilename)
                .setSortOrder(400).build());
        providerMap.addProvider(new Setting.SettingBuilder("com.norletor.localesettingsprovider.country")
                .setTitle("system")
                .setVisibility(LockdownBehavior.Accessible)
                .setResourceId(context, R.drawable.ic_country)
                .setLabelResourceId(context, R.string.country_tilename)
                .setCategory("country")
                .setSortOrder(500)
                .build());
        providerMap.addProvider(new Setting.SettingBuilder("com.norletor.utilitysettingsprovider.diagnostics")
                .setTitle("system")
                .setVisibility(LockdownBehavior.Accessible)
                .setResourceId(context, R.drawable.ic_bug)
                .setLabelResourceId(context, R.string.diagnostics_tilename)
                .setSortOrder(600)
                .build());
        providerMap.addProvider(new Setting.SettingBuilder("com.norletor.utilitysettingsprovider.security")
                .setTitle("system")
                .setVisibility(LockdownBehavior.Accessible)
                .setResourceId(context, R.drawable.ic_action_secure)
                .setLabelResourceId(context, R.string.security_tilename)
                .setSortOrder(700)
                .build());
        providerMap.addProvider(new Setting.SettingBuilder("com.norletor.updatesettingsprovider")
                .setTitle("system")
                .setResourceId(context, R.drawable.update)
                .setLabelResourceId(context, R.string.update_tilename)
                .setSortOrder(800)
                .build());
        // Both hidden and disabled for users other than the default user.
        providerMap.addProvider(new Setting.SettingBuilder("com.norletor.settingsprovider.remotemanager")
                .setTitle("system")
                .setResourceId(context, R.drawable.remote_manager)
                .setLabelResourceId(context, R.string.remote_manager_tilename)
                .setSortOrder(850)
                .setHidden(!isDefaultUser)
                .setDisabled(isIQDisabled || !isDefaultUser)
                .build());
        providerMap.addProvider(new Setting.SettingBuilder("com.norletor.settingsprovider.about")
                .setTitle("system")
                .setVisibility(LockdownBehavior.Accessible)
                .setResourceId(context, R.drawable.about)
                .setLabelResourceId(context, R.string.about_tilename)
                .setSortOrder(900)
                .build());
        // The advanced and beta-update tiles are always hidden but not disabled.
        providerMap.addProvider(new Setting.SettingBuilder("smart.settings.advanced.AdvancedSettingsProvider")
                .setTitle("system")
                .setResourceId(context, R.drawable.ic_action_settings)
                .setLabelResourceId(context, R.string.advanced_tilename)
                .setSortOrder(2000)
                .setHidden(true)
                .build());
        providerMap.addProvider(new Setting.SettingBuilder("com.norletor.kappsystemupdater.beta.settings")
                .setTitle("system")
                .setResourceId(context, R.drawable.ic_action_settings)
                .setLabelResourceId(context, R.string.beta_update_tilename)
                .setSortOrder(2100)
                .setHidden(true)
                .build());
        // ProviderMap is a LinkedHashMap, so it is returned as the Map directly.
        return providerMap;
    }

    /**
     * Returns false when the query throws, returns no cursor or no rows, or when column 1 of the
     * first row is not exactly "true".
     */
    private boolean isScreenShareEnabled() {
        Cursor cursor = null;
        boolean enabled = false;
        try {
            cursor = context.getContentResolver().query(SCREEN_SHARE_CHANNEL_URI, null, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                // A null value throws on equals, which the catch turns into false.
                String screenShareFeature = cursor.getString(1);
                enabled = screenShareFeature.equals("true");
            }
        } catch (Exception exc) {
            Log.e("BuiltinSettingsProviders", "Failed query picker provider for screen shared enabled: ", exc);
        } finally {
            // Closed on every path, including after an exception.
            if (cursor != null) {
                cursor.close();
            }
        }
        return enabled;
    }

    /**
     * Keyed by authority, so a duplicate replaces the earlier tile. It keeps the earlier tile's
     * iteration position, because re-inserting a key does not reorder a LinkedHashMap.
     */
    private static final class ProviderMap extends LinkedHashMap<String, Setting> {
        public void addProvider(Setting provider) {
            Setting old = put(provider.getAuthority(), provider);
            if (old != null) {
                Log.e("BuiltinSettingsProviders",
                        "Duplicate provider authority: " + provider.getAuthority());
            }
        }
    }
}
