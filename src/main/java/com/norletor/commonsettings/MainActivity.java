/*
 * A multi-pane settings screen built on preference headers. On create it starts a background
 * worker thread, sets up crash and analytics reporting, restyles the framework's header list and
 * content frame, adds a wallpaper layer, a toolbar and a divider, and then selects a header that
 * matches a system settings action. Headers come from an XML resource plus one header per provider
 * from ProviderManager. Provider headers are grouped into titled sections, filtered by advanced
 * mode and lockdown state, and shown through ProviderHeaderAdapter, which can draw a switch bound
 * to a provider setting. While resumed, the activity listens for package, hidden-provider,
 * header-update, lockdown and local UI broadcasts that rebuild the headers, and onPause undoes
 * each of those registrations.
 */
package com.norletor.commonsettings;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.app.WallpaperManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Process;
import android.preference.PreferenceFragment;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.appcompat.widget.ContentFrameLayout;
import androidx.core.content.ContextCompat;
import androidx.core.view.ViewCompat;

import com.google.firebase.FirebaseApp;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.norletor.board.commonui.toolbar.ToolbarLayout;
import com.norletor.commonframework.SMARTPersistenceStorage;
import com.norletor.commonframework.provider.AdvancedSettings;
import com.norletor.commonsettings.display.DisplaySettingsFragment;
import com.norletor.commonsettings.language.InkToTextLanguageSettings;
import com.norletor.commonsettings.language.LanguageUtils;
import com.norletor.commonsettings.wallpaper.WallpaperFragment;
import com.norletor.settingsprovider.ResourceId;
import com.norletor.settingsprovider.SettingField;
import com.norletor.settingsprovider.lockdown.LockdownManager;

import app.analytics.MixpanelTracker;
import app.analytics.ModuleTypeFormatter;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import app.country.CountryPickerFragment;
import app.wifi.dialog.WifiDialogManager;
import app.dialog.SettingsStore;
import launcher.LauncherSettingsFragment;
import lockdown.DeviceLockUtils;
import lockdown.LockdownBehavior;
import app.lockdown.LockdownController;
import app.menu.MenuCustomizer;
import powersettings.PowerSettingsFragment;
import app.remotesettings.RemoteControlSettingsFragment;
import com.norletor.commonframework.util.ScreenShare;
import app.settings.BooleanSetting;
import app.settings.Setting;
import app.settings.SettingObserver;
import app.settings2.AppCompatPreferenceActivity;
import app.settings2.BackgroundHandlerProvider;
import app.settings2.DialogReceiver;
import app.settings2.GenericSettingsFragment;
import app.settings2.EditModeChangeListener;
import app.settings2.LayoutParamsChangeListener;
import app.settings2.SettingsController;
import app.settings2.SettingsPreferenceFragment;
import app.settings2.UriListener;
import app.supportid.SupportIdReader;
import app.settings.ui.AccessibilityIds;
import app.settings.ui.CcbFeatureObserver;
import app.settings.ui.SettingsUtils;
import wallpaperapi.WallpaperApi;
import wallpaperapi.WallpaperListener;
import wallpaperapi.WallpaperType;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class MainActivity extends AppCompatPreferenceActivity implements
        SettingsController,
        PreferenceFragment.OnPreferenceStartFragmentCallback,
        WallpaperListener,
        EditModeChangeListener,
        LayoutParamsChangeListener,
        UriListener,
        BackgroundHandlerProvider {
    /**
     * Created lazily by whichever of getProviderManager or loadProviderHeaders runs first; both
     * return the same instance after that.
     */
    private ProviderManager providerManager;
    /**
     * Kept so broadcast handlers can call notifyDataSetChanged; null until setListAdapter receives
     * a non-null adapter.
     */
    private ProviderHeaderAdapter headerAdapter;
    /**
     * Set by onEditModeChanged; while true, a back press sends the edit-mode broadcast instead of
     * leaving the screen.
     */
    private boolean editMode = false;
    private static final String TAG = "MainActivity";

    /**
     * Ids of views inside the framework's preference layout, looked up by name in the system
     * resources; getIdentifier yields 0 when a name is not found.
     */
    private static final int PREFS_FRAME_ID;
    private static final int HEADERS_ID;
    private static final int PREFS_ID;

    /**
     * Static, so it is shared by every instance and outlives this activity; written in onCreate
     * from DeviceLockUtils.isLocked.
     */
    public static boolean lockdownActive = false;

    /**
     * Read from shared preferences in onResume and updated by showHiddenReceiver; when false,
     * providers flagged hidden are left out of the headers.
     */
    private boolean showAdvancedOption = false;

    /**
     * After a context menu closes, each listener in this set repopulates the menu.
     */
    private Set<MenuCustomizer> contextMenuListeners = new HashSet<>();

    /**
     * Reports whether a feature is on; while it is, the toolbar is hidden. Registered in onResume
     * and unregistered in onPause.
     */
    private CcbFeatureObserver ccbFeatureObserver = new CcbFeatureObserver();

    static {
        PREFS_FRAME_ID = Resources.getSystem().getIdentifier("prefs_frame", "id", "android");
        HEADERS_ID = Resources.getSystem().getIdentifier("headers", "id", "android");
        PREFS_ID = Resources.getSystem().getIdentifier("prefs", "id", "android");
    }

    /**
     * Created while the activity is constructed, so it posts to the main thread; layout changes
     * requested by fragments go through it.
     */
    private Handler mainHandler = new Handler();

    /**
     * Fragment class allow list used for handling PreferenceActivity start fragment actions
     */
    private static Set<String> validFragmentNames = new HashSet<>();

    /**
     * Category identifier to section title resources map, used for the titles of section headers.
     */
    private static final Map<String, Integer> sectionTitleIds = new LinkedHashMap<>();

    /**
     * Category identifier to fragment class map for categories shown with their own fragment.
     */
    private static final Map<String, Class<? extends SettingsPreferenceFragment>> fragmentClassMap =
            new HashMap<>();

    private LinearLayout toolbarView;
    /**
     * Content frame parameters saved by expandContentFrame and put back by restoreContentFrame.
     */
    private LinearLayout.LayoutParams contentLayoutParams;

    private ViewGroup contentGroup;
    private ViewGroup headersGroup;
    private View dividerView;
    private ImageView wallpaperView;
    /**
     * Strip in the wallpaper layout that changes colour and takes clicks while edit mode is on.
     */
    private View toggleView;
    private SettingsStore fragmentHelper;
    private WifiDialogManager wifiDialogManager;
    /**
     * Runs wallpaper writes off the main thread and is handed to fragments through getHandler;
     * null after onDestroy.
     */
    private Handler workerHandler;
    private HandlerThread workerThread;
    /**
     * The list shown by ProviderHeaderAdapter; onBuildHeaders clears and refills it in place, so
     * the adapter's data changes with it.
     */
    private List<Header> headers;
    /**
     * Header selected first: the about provider if it is present, otherwise the first non-category
     * header.
     */
    private Header initialHeader;
    /**
     * Header that was checked before the last rebuild, used by onGetNewHeader to keep or drop the
     * selection.
     */
    private Header selectedHeader = null;

    private LockdownController lockdownController;
    private BroadcastReceiver lockdownReceiver;
    /**
     * Number of left Ctrl presses since the first one opened the 500 ms window; reset by
     * onKeyComboTimeout.
     */
    private int keyPressCount = 0;

    private DialogReceiver dialogReceiver = DialogReceiver.getInstance();

    /**
     * Writes to the static map, so a repeated key only replaces the title id and keeps its first
     * position.
     */
    private void addSection(String category, int resId) {
        sectionTitleIds.put(category, resId);
    }

    /**
     * Called from every onResume. Because the map is a LinkedHashMap, the order here fixes the
     * order of the first four sections, and later calls change nothing.
     */
    private void addSections() {
        addSection("network", R.string.section_network);
        addSection("personalisation", R.string.section_personalisation);
        addSection("application", R.string.section_application);
        addSection("system", R.string.section_system);
    }

    /**
     * Gives the header list a fixed side-panel width, full height, a left margin and a top margin
     * below the toolbar. It has no background and no elevation, so the wallpaper layer shows
     * through.
     */
    private void styleHeadersGroup(ViewGroup headersGroup) {

        int marginLeft = getResources().getDimensionPixelOffset(R.dimen.frame_margin_left);
        int marginTop = getResources().getDimensionPixelOffset(R.dimen.toolbar_height_offset);

        LinearLayout.LayoutParams layoutParams =
                new LinearLayout.LayoutParams(getResources().getDimensionPixelOffset(R.dimen.side_panel_width),
                        ViewGroup.LayoutParams.MATCH_PARENT);

        layoutParams.setMargins(marginLeft, marginTop, 0, 0);
        headersGroup.setLayoutParams(layoutParams);

        headersGroup.setBackgroundColor(ContextCompat.getColor(this, android.R.color.transparent));
        ViewCompat.setElevation(headersGroup, 0.0F);

    }

    /**
     * Width comes from content_minwidth and margins from the content dimensions; padding and
     * background are cleared and the list divider is removed.
     */
    private void styleContentGroup(ViewGroup contentGroup) {
        LinearLayout.LayoutParams layoutParams =
                new LinearLayout.LayoutParams(getResources().getDimensionPixelOffset(R.dimen.content_minwidth),
                        ViewGroup.LayoutParams.MATCH_PARENT);

        contentGroup.setPadding(0, 0, 0, 0);

        int marginLeft = getResources().getDimensionPixelOffset(R.dimen.content_margin_left);

        int marginTop = getResources().getDimensionPixelOffset(R.dimen.content_margin_top);
        int marginRight = getResources().getDimensionPixelOffset(R.dimen.content_margin_right);

        layoutParams.setMargins(marginLeft, marginTop, marginRight, 0);

        contentGroup.setBackgroundColor(0);
        contentGroup.setLayoutParams(layoutParams);
        getListView().setDivider(null);
    }


    /**
     * Firebase is initialised first. Crashlytics collection then follows the share-data-usage
     * setting, which defaults to true; with opt-in, the support id and device keys are attached.
     * Any exception is logged so that a reporting failure does not stop onCreate. Mixpanel
     * initialisation sits outside the try and runs after it.
     */
    private void initCrashReporting() {
        try {
            Log.d(TAG, "Initializing default FirebaseApp");
            FirebaseApp.initializeApp(this);

            //Disable crashlytics if share data usage is not enabled
            boolean optInStatus = AdvancedSettings.isShareDataUsageEnabled(this, true);
            if (optInStatus) {
                Log.d(TAG, "Enabling Crashlytics");
                FirebaseCrashlytics inst = FirebaseCrashlytics.getInstance();
                inst.setCrashlyticsCollectionEnabled(true);
                inst.setUserId(SupportIdReader.readSupportId(this.getApplicationContext()));
                inst.setCustomKey("boardConfiguration", ModuleTypeFormatter.formatModuleType(SMARTPersistenceStorage.getModuleType(this)));
                inst.setCustomKey("buildType", Build.TYPE + "Build");
                inst.setCustomKey("deviceType", Build.BOARD);
                Log.d(TAG, "Crashlytics was initialized for commonsettings");
            } else {
                Log.d(TAG, "Crashlytics was not initialized for commonsettings - Disabling Crashlytics");
                FirebaseCrashlytics inst = FirebaseCrashlytics.getInstance();
                inst.setCrashlyticsCollectionEnabled(false);
            }
        } catch (Exception e) {
            Log.e(TAG, "initCrashReporting failed", e);
        }

        MixpanelTracker.initialize(this.getApplicationContext());
    }

    private void addToolbar(ViewGroup windowContent) {
        // Inflated without a parent, so layout params are set by hand; inserting at index 0 puts
        // the toolbar first in the row.
        toolbarView = (LinearLayout) getLayoutInflater().inflate(R.layout.commonui_fragment_toolbar, null, false);

        LinearLayout.LayoutParams layoutParams =
                new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.MATCH_PARENT);

        toolbarView.setLayoutParams(layoutParams);

        ToolbarLayout toolbarContent = (ToolbarLayout) toolbarView.findViewById(R.id.frag_toolbar_content);
        toolbarContent.setToolbarColor(ContextCompat.getColor(this, R.color.settings_background));
        windowContent.addView(toolbarView, 0);

        addBackButton(toolbarContent);
        addCloseButton(toolbarContent);

        // Applies the current feature state at once, since the observer only reports later
        // changes.
        updateToolbarVisibility();
    }

    /**
     * True only for the XLARGE size class; the screenLayout size constants rise with size, so >=
     * XLARGE selects it.
     */
    private static boolean isLargeScreen(Context context) {
        return (context.getResources().getConfiguration().screenLayout &
                Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_XLARGE;
    }

    /**
     * Runs 500 ms after the first left Ctrl press. Three presses inside that window leave the
     * count at 3 and trigger the debug crash; two or four presses only reset the count.
     */
    private void onKeyComboTimeout() {
        // Three presses within the delay trigger the debug crash
        if (keyPressCount == 3) {
            SettingsUtils.crashForDebug();
        }

        // Reset the key counter
        keyPressCount = 0;
    }

    private void onEditModeClick(View v) {
        // Same broadcast that onBackPressed sends in edit mode, so a tap on the strip leaves edit
        // mode.
        LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent("com.norletor.commonsettings.ACTION_EDITMODE_CHANGED"));
    }

    private void restoreContentLayout() {
        contentGroup.setLayoutParams(contentLayoutParams);
    }

    /**
     * Callback for ccbFeatureObserver; it only updates the toolbar and does not rebuild the
     * headers.
     */
    private void refreshHeaders() {
        updateToolbarVisibility();
    }

    private void setContentLayoutParams(LinearLayout.LayoutParams params) {
        contentGroup.setLayoutParams(params);
    }

    /**
     * Opens the image with java.net.URL, so only schemes that URL has a handler for can be read.
     * Other schemes throw MalformedURLException, an IOException, which is logged like a read
     * failure. Try-with-resources closes the stream.
     */
    private void setSystemWallpaper(Uri image) {
        WallpaperManager wallpaperManager = WallpaperManager.getInstance(this);
        try (InputStream stream = new URL(image.toString()).openStream()) {
            wallpaperManager.setStream(stream);
        } catch (IOException e) {
            Log.e(TAG, "failed while setting System Wallpaper", e);
        }
    }

    private void postSetWallpaper(Uri image) {
        // setStream reads and writes image data, so it runs on the worker thread; workerHandler is
        // set only between onCreate and onDestroy.
        workerHandler.post(() -> {
            setSystemWallpaper(image);
        });
    }

    private void setupViews() {
        // Needs the framework's headers and prefs_frame views to exist already.
        headersGroup = findViewById(HEADERS_ID);
        contentGroup = findViewById(PREFS_FRAME_ID);

        // The parent of the headers is assumed to be a ViewGroup.
        ViewGroup windowContent = ((ViewGroup) headersGroup.getParent());

        // The order matters: the toolbar is inserted at index 0 before the divider is inserted at
        // index 2, so the divider's position is counted with the toolbar already in the row.
        setupWallpaperViews();
        styleHeadersGroup(headersGroup);
        styleContentGroup(contentGroup);
        addToolbar(windowContent);
        addDivider(windowContent);

        // The framework title view may be absent, hence the null check.
        View title = findViewById(android.R.id.title);
        if (title != null) {
            title.setVisibility(View.GONE);
        }
    }

    private void handleIntent(Intent intent) {
        // Launcher and action-less intents keep the default selection. Any other action is mapped
        // to a provider authority, and the first header whose provider_id_key equals it is
        // selected; for example, ACTION_WIFI_SETTINGS selects the network status provider's
        // header. Unmapped actions, or authorities with no header, change nothing. The headers
        // list must already be built.
        String action = intent.getAction();
        if (action == null || action.equals(Intent.ACTION_MAIN)) {
            return;
        }

        String providerAuthority = mapSettingsAction(action);
        if (providerAuthority == null) {
            return;
        }

        // Switch to the header of the provider mapped from the settings action
        for (Header header : headers) {
            Bundle bundle = header.extras;
            if (bundle != null && providerAuthority.equals(bundle.getString("provider_id_key"))) {
                switchToHeader(header);

                return;
            }
        }
    }

    private void updateToolbarVisibility() {
        // Hide the toolbar while the observed feature is enabled
        int visibility = ccbFeatureObserver.isFeatureEnabled(this) ? View.INVISIBLE : View.VISIBLE;
        toolbarView.setVisibility(visibility);
    }

    private void refreshUi() {
        // Full reload: providerManager.initProviders runs, the headers are rebuilt, and the
        // adapter is told that its data changed.
        Log.d(TAG, "Updating UI");
        loadProviderHeaders(true);
        invalidateHeaders();
        if (headerAdapter != null) {
            headerAdapter.notifyDataSetChanged();
        }
    }

    private BroadcastReceiver showHiddenReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The new advanced flag comes from the developer setting, not from the intent. It is
            // saved so the next onResume restores it, and the headers are then rebuilt with a
            // refresh rather than a full reload.
            Log.d(TAG, "Enabling hidden providers: " + intent);
            showAdvancedOption = isDevModeEnabled();
            getSharedPreferences(TAG, Context.MODE_PRIVATE)
                    .edit()
                    .putBoolean("showAdvancedOption", showAdvancedOption)
                    .apply();
            loadProviderHeaders(false);
            invalidateHeaders();
        }
    };

    private BroadcastReceiver updateHeadersReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Relays a system-wide broadcast as the local update_ui broadcast, which
            // uiUpdateReceiver turns into refreshUi.
            Log.d(TAG, "BroadcastReceiver Updating provider");
            LocalBroadcastManager
                    .getInstance(context)
                    .sendBroadcast(new Intent("norletor.action.common_settings_ui.update_ui"));
        }
    };

    /**
     * Broadcast receiver updating the new provider.
     */
    private BroadcastReceiver packageChangedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.d(TAG, "Package changed: " + intent);
            // A package change can add or remove providers, so the providers are re-initialised
            // rather than just refreshed.
            loadProviderHeaders(true);
            invalidateHeaders();
            if (headerAdapter != null) {
                headerAdapter.notifyDataSetChanged();
            }
        }
    };

    /**
     * Registered with LocalBroadcastManager, so only broadcasts sent inside this app reach it.
     */
    private final BroadcastReceiver uiUpdateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            refreshUi();
        }
    };

    private void addDivider(ViewGroup windowContent) {

        // Full-height strip in the settings divider colour, inserted at index 2 of the row after
        // the toolbar has taken index 0.
        int dividerWidth = getResources().getDimensionPixelOffset(R.dimen.divider_width);

        dividerView = new View(this);
        LinearLayout.LayoutParams layoutParams =
                new LinearLayout.LayoutParams(dividerWidth, ViewGroup.LayoutParams.MATCH_PARENT);

        dividerView.setLayoutParams(layoutParams);
        dividerView.setBackgroundColor(ContextCompat.getColor(this, R.color.settings_divider));
        windowContent.addView(dividerView, 2);
    }

    /**
     * Map a provider category to its own fragment class.
     *
     * @param category the provider category.
     * @return the fragment class, or null if the category has none.
     */
    private Class<? extends PreferenceFragment> getFragmentClass(String category) {
        // Categories missing from the map give null, and callers then fall back to
        // GenericSettingsFragment.
        return fragmentClassMap.get(category);
    }

    /**
     * Maps a system Settings action to the authority of the provider whose header should open;
     * returns null for any other action.
     */
    private String mapSettingsAction(String action) {
        switch (action) {
            case Settings.ACTION_DISPLAY_SETTINGS:
                return "com.norletor.settingsprovider.display";

            case Settings.ACTION_WIFI_SETTINGS:
                return "com.norletor.networksettingsprovider.status";

            case Settings.ACTION_LOCALE_SETTINGS:
                return "com.norletor.localesettingsprovider.country";

            case Settings.ACTION_DATE_SETTINGS:
                return "com.norletor.localesettingsprovider.datetime";

            case Settings.ACTION_QUICK_LAUNCH_SETTINGS:
                return "com.android.settings.provider.SMARTPickerProvider";

            case Settings.ACTION_SECURITY_SETTINGS:
                return "com.norletor.utilitysettingsprovider.security";

            case Settings.ACTION_NFC_SETTINGS:
                return "com.norletor.advancedsettingsprovider.SystemSettingsProvider";

            case Settings.ACTION_DEVICE_INFO_SETTINGS:
                return "com.norletor.settingsprovider.about";

            default:
                return null;
        }
    }

    private void addBackButton(ToolbarLayout parent) {
        // The back button is added disabled and gets no click handler.
        View view = SettingsUtils.createToolbarButton(this, ToolbarLayout.Location.Top, R.drawable.ic_arrow_back_black_24dp);
        view.setEnabled(false);
        parent.addView(view);
    }

    private void addCloseButton(ToolbarLayout parent) {
        View view = SettingsUtils.createToolbarButton(this, ToolbarLayout.Location.Top, R.drawable.ic_close_black_24dp);
        view.setEnabled(true);
        parent.addView(view);
        // Closing finishes the whole activity instead of popping the fragment back stack.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void setupWallpaperViews() {
        // The wallpaper layout is added at index 0 of the content frame, so it draws beneath the
        // settings panels. Failures in WallpaperApi connect or requestUpdate are logged, and the
        // wallpaper view stays empty until onWallpaperChanged fills it.
        ContentFrameLayout decorFrame = (ContentFrameLayout) findViewById(android.R.id.content);
        View settingsWallpaper = LayoutInflater.from(this)
                .inflate(R.layout.activity_settings, null, false);
        decorFrame.addView(settingsWallpaper, 0);
        wallpaperView = (ImageView) findViewById(R.id.wallpaper);
        toggleView = findViewById(R.id.wallpaper_transition_space);
        try {
            WallpaperApi.getInstance(this).connect();
            WallpaperApi.getInstance(this).requestUpdate();
        } catch (Exception e) {
            Log.e(TAG, "WallpaperApi: ", e);
        }
    }

    public boolean isDevModeEnabled() {
        // Reads the global development-settings flag; when it is unset, the default is 1 on a
        // userdebug build and 0 otherwise.
        boolean isDevEnabled = Settings.Global.getInt(getContentResolver(), Settings.Global.DEVELOPMENT_SETTINGS_ENABLED,
                Build.TYPE.equals("userdebug") ? 1 : 0) != 0;
        Log.d(TAG, "Dev mode is avalaible: " + isDevEnabled);
        return isDevEnabled;
    }

    public void popFragmentBackStack() {
        // Pops back to and including the entries named ":android:prefs", the name that
        // showFragment uses, so pages opened there are removed.
        getFragmentManager().popBackStack(":android:prefs", FragmentManager.POP_BACK_STACK_INCLUSIVE);
    }

    List<Header> getProviderHeaders() {
        // Refreshes the provider manager rather than re-initialising it; the first call creates
        // it.
        return loadProviderHeaders(false);
    }

    /**
     * Fetch all providers and separate them by sections
     */
    List<Header> loadProviderHeaders(boolean reload) {
        // Builds a flat list in which each titled section header is followed by its providers'
        // headers. With reload the providers are re-initialised; otherwise they are only
        // refreshed.
        Log.d(TAG, "refreshProvider(" + (reload ? "reload)" : "don't reload)"));
        List<Header> headers = new ArrayList<>();

        // Load providers
        if (providerManager == null) {
            providerManager = new ProviderManager(this);
        } else if (reload) {
            Log.d(TAG, "Reloading provider entries.");
            providerManager.initProviders();
        } else {
            Log.d(TAG, "Refresh provider entries.");
            providerManager.refreshProviders();
        }
        Collection<Setting> providers = providerManager.getProviders();

        // Create sorted map for content
        Map<String, List<Setting>> sections = new LinkedHashMap<>();
        // Seeding the four known sections fixes their order; sections with other titles follow in
        // the order they are first seen.
        for (String section : sectionTitleIds.keySet()) {
            sections.put(section, new ArrayList<>());
        }

        boolean advancedShown = isAdvancedShown();
        boolean lockdownEnabled = DeviceLockUtils.isLockdownEnabled(this);
        for (Setting provider : providers) {

            // A hidden provider appears only in advanced mode. Under lockdown, a provider whose
            // lockdown visibility is hidden is dropped in any mode, and a provider disabled
            // outright or by lockdown is dropped too.
            if ((provider.isHidden() && !advancedShown) ||
                    (lockdownEnabled && provider.getVisibility().isHidden())) {
                Log.d(TAG, "Ignoring hidden section: " + provider.getAuthority());
                continue; // Skip providers
            }

            // Skip disabled sections and sections disabled by lockdown
            if(provider.isDisabled() || (lockdownEnabled && provider.getVisibility() == LockdownBehavior.Disabled)) {
                Log.d(TAG, "Ignoring disabled section: " + provider.getAuthority());
                continue;
            }

            String title = provider.getTitle();
            provider.getSummary();

            // Providers are grouped by title. A null title is also a valid LinkedHashMap key, so
            // those providers form a group with no section header.
            List<Setting> section = sections.get(title);
            if (section == null) {
                section = new ArrayList<>();
                sections.put(title, section);
            }
            section.add(provider);
        }

        for (Map.Entry<String, List<Setting>> entry : sections.entrySet()) {
            String title = entry.getKey();
            // Seeded sections left empty, and groups with a null or empty title, get no section
            // header. A section header has neither fragment nor intent, which is how getHeaderType
            // recognises it.
            if (title != null && title.length() > 0 && entry.getValue().size() > 0) {
                Header sectionHeader = new Header();
                sectionHeader.title = getSectionTitle(title);
                headers.add(sectionHeader);
            }

            List<Setting> providersInSection = entry.getValue();
            // Sorts in place using Setting's natural ordering.
            Collections.sort(providersInSection);

            for (Setting provider : providersInSection) { // Generate headers from sort mapping
                String providerId = provider.getAuthority();
                String category = provider.getCategory();

                Header header = new Header();

                // Categories without their own fragment open GenericSettingsFragment, which
                // isValidFragment always accepts.
                Class<? extends PreferenceFragment> fragmentClass = getFragmentClass(category);
                if (fragmentClass == null) {
                    fragmentClass = GenericSettingsFragment.class;
                }

                String description = provider.getDescription();
                header.fragment = fragmentClass.getCanonicalName();

                Log.d(TAG, "Adding provider ID: " + providerId + " with class: " + header.fragment);

                // The fragment receives the authority under "provider", while the extras carry it
                // under "provider_id_key" for handleIntent, onBuildHeaders and onHeaderClick.
                header.fragmentArguments = new Bundle();
                header.fragmentArguments.putString("provider", providerId);
                String displayName = provider.getDisplayName();
                if (displayName == null) {
                    // Falls back to the authority so the row always has a title.
                    displayName = providerId;
                }
                header.title = displayName;
                header.extras = new Bundle();
                header.extras.putString("provider_id_key", providerId);

                headers.add(header);
            }
        }

        return headers;
    }

    public void showFragment(Class<? extends SettingsPreferenceFragment> fragment, String providerId, String descriptor) {
        // Create a fragment for the given provider and section
        Bundle bundle = new Bundle();
        bundle.putString("provider", providerId);
        bundle.putString("provider_section", descriptor);

        // Create and show the content fragment
        Fragment newFragment = Fragment.instantiate(this, fragment.getName(), bundle);
        FragmentTransaction transaction = getFragmentManager().beginTransaction();
        transaction.replace(PREFS_ID, newFragment);
        transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
        transaction.addToBackStack(":android:prefs");
        transaction.commitAllowingStateLoss();
    }

    /**
     * Change the header item background during edit mode.
     */
    @Override
    public void onEditModeChanged(boolean checked) {
        // Stored before the null check, so onBackPressed sees the mode even before the wallpaper
        // views exist.
        editMode = checked;
        if (toggleView == null) {
            return;
        }
        toggleView.setBackgroundColor(ContextCompat.getColor(this, checked ?
                R.color.background_blue_line : R.color.transparent));
        // The header list and divider dim to 0.2 alpha, and the strip takes clicks only while edit
        // mode is on.
        headersGroup.setAlpha(checked ? 0.2f : 1.0f);
        dividerView.setAlpha(checked ? 0.2f : 1.0f);
        toggleView.setOnClickListener(checked ? this::onEditModeClick : null);
    }

    @Override
    public void onUriChanged(Uri image) {
        // The system wallpaper is written on the worker thread, and WallpaperApi is told directly.
        postSetWallpaper(image);
        WallpaperApi.getInstance(this).setWallpaper(image);
    }

    @Override
    public void restoreContentFrame() {
        // There is nothing to restore until expandContentFrame has saved the original parameters.
        if (contentLayoutParams == null || contentGroup == null) {
            return;
        }
        mainHandler.post(() -> {
            restoreContentLayout();
        });
    }

    @Override
    public Handler getHandler() {
        // Null after onDestroy, so callers can only post to it while the activity is alive.
        return workerHandler;
    }

    @Override
    public void expandContentFrame() {
        // Saved so restoreContentFrame can put the original size back; the new params fill the
        // row, with margins taken from the wallpaper dimensions.
        contentLayoutParams = (LinearLayout.LayoutParams) contentGroup.getLayoutParams();
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        layoutParams.setMargins(getResources().getDimensionPixelOffset(R.dimen.wallpaper_margin_l),
                0,
                0,
                getResources().getDimensionPixelOffset(R.dimen.wallpaper_margin_b));
        // Posted to the main thread, so the change applies on a later loop pass even when called
        // from that thread.
        mainHandler.post(() -> {
            setContentLayoutParams(layoutParams);
        });
    }

    @Override
    public void onWallpaperChanged(Uri image, Uri blur) {
        // Before setupWallpaperViews has run there is no view to update.
        if (wallpaperView == null) {
            return;
        }
        try {
            // ImageView ignores a URI equal to its current one, so clearing it first makes the
            // view re-read the blurred file even when the URI is unchanged. If this throws, the
            // view shows the blurred wallpaper URI from WallpaperApi instead.
            wallpaperView.setImageURI(null);
            wallpaperView.setImageURI(blur);
        } catch (Exception e) {
            Log.e(TAG, "Image is too large for rendering! Attempt to use default.", e);
            wallpaperView.setImageURI(WallpaperApi.getInstance(this).getWallpaperUri(WallpaperType.BLURRED));
        }
    }

    @Override
    public WifiDialogManager getWifiDialogManager() {
        // Created on the first call after onCreate has set the fragment helper and reused after
        // that; before then the result is null.
        SettingsStore fragHelper = getFragmentHelper();
        if (wifiDialogManager == null && fragHelper != null) {
            wifiDialogManager = new WifiDialogManager(fragHelper);
        }
        return wifiDialogManager;
    }

    @Override
    protected boolean isValidFragment(String fragmentName) {
        // Only the fragments named here can be started from a header: the base PreferenceFragment,
        // GenericSettingsFragment and the classes in fragmentClassMap.
        return PreferenceFragment.class.getName().equals(fragmentName)
                // This generic fragment can be used by any of the provider.
                || GenericSettingsFragment.class.getName().equals(fragmentName)
                || validFragmentNames.contains(fragmentName);
    }

    @Override
    public ProviderManager getController() {
        return getProviderManager();
    }

    @Override
    public ProviderManager getProviderManager() {
        // onCreate and setListAdapter also call this, so the manager can exist before
        // loadProviderHeaders first runs.
        if (providerManager == null) {
            providerManager = new ProviderManager(this);
        }
        return providerManager;
    }

    @Override
    public void onBackPressed() {
        // Back first leaves edit mode, then resets the language when the system-language flag is
        // set, and only in the remaining case closes normally.
        if (editMode) {
            LocalBroadcastManager
                    .getInstance(this)
                    .sendBroadcast(new Intent("com.norletor.commonsettings.ACTION_EDITMODE_CHANGED"));
        } else if (NotificationFromProvidersReceiver.getSystemLanguageEnabled()) {
            LanguageUtils.resetLanguage(this);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onBuildHeaders(List<Header> target) {
        // XML headers come first, followed by the provider headers. The checked row of the
        // previous list is remembered before the list is refilled, and the initial header is then
        // picked from the new list.
        Log.d(TAG, "onBuildHeaders");
        target.clear();
        loadHeadersFromResource(R.xml.my_settings_headers, target);

        Log.d(TAG, "Existing header: " + target.size());
        for (Header header : target) {
            Log.d(TAG, "Loaded headers from resource: " + header.fragment);
        }
        target.addAll(getProviderHeaders());
        selectedHeader = null;
        if (headers == null) {
            headers = new ArrayList<>();
        } else {
            // The checked position indexes the old list, so it is read before headers.clear(); a
            // position past the list's end is ignored.
            int checkedItemPosition = getListView().getCheckedItemPosition();
            if (checkedItemPosition != ListView.INVALID_POSITION && checkedItemPosition < headers.size()) {
                selectedHeader = headers.get(checkedItemPosition);
            }
            headers.clear();
        }
        headers.addAll(target);
        Header firstHeader = null;
        initialHeader = null;
        // Category rows are skipped. With headers [section, Wi-Fi, section, About], About becomes
        // the initial header; without About, Wi-Fi does.
        for (Header header : target) {
            if (ProviderHeaderAdapter.getHeaderType(providerManager, header) == ProviderHeaderAdapter.HEADER_TYPE_CATEGORY) {
                continue;
            } else {
                String providerId = header.extras.getString("provider_id_key");
                if ("com.norletor.settingsprovider.about".equals(providerId)) {
                    initialHeader = header;
                    break;
                } else if (firstHeader == null) {
                    firstHeader = header;
                }
            }
        }

        // Stays null when target holds only category headers.
        if (initialHeader == null) {
            initialHeader = firstHeader;
        }
    }


    /**
     * Refresh the context menu
     */
    @Override
    public void onContextMenuClosed(Menu menu) {
        super.onContextMenuClosed(menu);

        // Runs after the framework has handled the close.
        for (MenuCustomizer listener : contextMenuListeners) {
            listener.populateMenu(menu);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate, which may inflate views that use vector drawables.
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
        super.onCreate(savedInstanceState);
        // Initialised before the lockdown queries made further down.
        DeviceLockUtils.initialize(this);

        // Started before the views and the lockdown controller are set up, so getHandler and
        // postSetWallpaper have a handler from then on.
        workerThread = new HandlerThread(TAG, Process.THREAD_PRIORITY_BACKGROUND);
        workerThread.start();
        workerHandler = new Handler(workerThread.getLooper());

        initCrashReporting();
        // Relies on super.onCreate having created the framework's header and prefs views.
        setupViews();

        fragmentHelper = new SettingsStore(getFragmentManager());
        // Needs the fragment helper and the provider manager, so it is created after both; it is
        // started in onResume and stopped in onPause.
        lockdownController = new app.lockdown.LockdownManager(this, getProviderManager(), fragmentHelper,
                new LockdownManager(getApplicationContext()));
        lockdownActive = DeviceLockUtils.isLocked(this);

        // Handles the launch intent; later intents arrive through onNewIntent.
        handleIntent(getIntent());
    }

    @Override
    protected void onDestroy() {
        // Pending wallpaper writes are dropped and the thread is stopped; getHandler returns null
        // from here on.
        workerHandler.removeCallbacksAndMessages(null);
        workerHandler = null;
        workerThread.quitSafely();
        try {
            WallpaperApi.getInstance(this).disconnect();
        } catch (Exception e) {
            Log.e(TAG, "WallpaperApi: ", e);
        }
        super.onDestroy();
        Log.d(TAG, "onDestroy()");
        // The lockdown controller is closed last, after super.onDestroy.
        lockdownController.close();
    }

    @Override
    public Header onGetInitialHeader() {
        // Chosen by onBuildHeaders; null when there is no non-category header.
        return initialHeader;
    }

    @Override
    public Header onGetNewHeader() {
        // Keeps the framework's choice while a header with the same title as the one checked
        // before still exists; otherwise the initial header is chosen. Because titles are
        // compared, a renamed provider counts as gone.
        if (selectedHeader == null) {
            return super.onGetNewHeader();
        }
        // Find the header if it is present in the new headers
        for (int i = 0; i < headers.size(); i++) {
            Header oldHeader = headers.get(i);
            if (oldHeader.title.equals(selectedHeader.title)) {
                // Header matched
                return super.onGetNewHeader();
            }
        }
        // Select the first item if the previous selected header has gone
        return onGetInitialHeader();
    }

    @Override
    public void onHeaderClick(Header header, int position) {
        // The framework switches panes first, then the branches are tested in order and only the
        // first match acts. The Wi-Fi status provider and the language provider pop stacked pages,
        // the language header resets the language, and the screen-sharing provider opens screen
        // sharing.
        super.onHeaderClick(header, position);
        Bundle extras = header.extras;
        if ((extras != null) && "com.norletor.networksettingsprovider.status".equals(
                extras.getString("provider_id_key"))) {
            popFragmentBackStack();
        } else if ((extras != null) && "com.norletor.localesettingsprovider.language".equals(
                extras.getString("provider"))) {
            popFragmentBackStack();
        } else if (extras != null && (extras.getString("provider_id_key")).equals(
                "com.norletor.localesettingsprovider.language")) {
            LanguageUtils.resetLanguage(this);
        } else if (extras != null && (extras.getString("provider_id_key")).equals(
                "com.norletor.utilitysettingsprovider.screensharingappsprovider")) {
            ScreenShare.openScreenShare(this, true);
        }
    }

    @Override
    public boolean onIsMultiPane() {
        // Two panes only on extra-large screens.
        return isLargeScreen(this);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Count presses of the left Ctrl key
        if (keyCode == KeyEvent.KEYCODE_CTRL_LEFT) {
            // Post a check to see if this is a multi press
            if (keyPressCount++ == 0) {
                mainHandler.postDelayed(this::onKeyComboTimeout, 500L);
            }
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // A repeated launch runs the same header selection again.
        handleIntent(intent);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Mirrors onResume: every observer, receiver and controller started there is released
        // here. lockdownReceiver is nulled because onResume creates a new one each time.
        ccbFeatureObserver.unregisterObserver(this);
        unregisterReceiver(packageChangedReceiver);
        unregisterReceiver(showHiddenReceiver);
        unregisterReceiver(updateHeadersReceiver);
        dialogReceiver.unregister();
        if (lockdownReceiver != null) {
            unregisterReceiver(lockdownReceiver);
            lockdownReceiver = null;
        }
        LocalBroadcastManager
                .getInstance(this)
                .unregisterReceiver(uiUpdateReceiver);

        lockdownController.stop();
    }

    @Override
    public void onResume() {
        Log.d(TAG, "onResume");
        super.onResume();
        // This registration and the matching calls in onPause keep the listeners active only while
        // the screen is resumed.
        ccbFeatureObserver.registerObserver(this, this::refreshHeaders);

        // Section order is set before the header rebuild at the end of this method.
        addSections();
        SharedPreferences pref = getSharedPreferences(TAG, Context.MODE_PRIVATE);
        // Restores the advanced flag saved by showHiddenReceiver; the default is false.
        showAdvancedOption = pref.getBoolean("showAdvancedOption", false);

        //Register package receiver
        IntentFilter packageFilter = new IntentFilter();
        packageFilter.addAction(Intent.ACTION_PACKAGE_ADDED);
        packageFilter.addAction(Intent.ACTION_PACKAGE_INSTALL);
        packageFilter.addAction(Intent.ACTION_PACKAGE_CHANGED);
        packageFilter.addAction(Intent.ACTION_PACKAGE_REMOVED);
        // Package broadcasts carry a package: URI, so the filter needs this data scheme to match
        // them.
        packageFilter.addDataScheme("package");
        registerReceiver(packageChangedReceiver, packageFilter);

        IntentFilter showHiddenFilter = new IntentFilter();
        showHiddenFilter.addAction("norletor.action.commonui.show_hidden");
        registerReceiver(showHiddenReceiver, showHiddenFilter);

        IntentFilter updateHeaderFilter = new IntentFilter();
        updateHeaderFilter.addAction("norletor.action.common_settings_ui.update_headers");
        registerReceiver(updateHeadersReceiver, updateHeaderFilter);

        dialogReceiver.register(this);
        lockdownController.start();

        LocalBroadcastManager
                .getInstance(this)
                .registerReceiver(uiUpdateReceiver,
                        new IntentFilter("norletor.action.common_settings_ui.update_ui"));

        // A fresh receiver each time, so onPause can unregister it and drop the reference.
        lockdownReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                Log.d(TAG, "Updating lockdown UI");
                refreshUi();
            }
        };

        registerReceiver(lockdownReceiver,
                new IntentFilter("norletor.action.common_settings_ui.lockdown_change"));
        // Rebuilds the headers so that changes made while paused, such as providers, advanced mode
        // or lockdown, are shown now.
        invalidateHeaders();
    }

    @Override
    public void setListAdapter(ListAdapter adapter) {
        // The framework's adapter is replaced by ProviderHeaderAdapter over the shared headers
        // list, and the headers are built first if onBuildHeaders has not run yet. A null adapter
        // is passed through unchanged.
        Log.d(TAG, "setListAdapter()");
        if (adapter == null) {
            super.setListAdapter(null);
        } else {
            if (headers == null) {
                onBuildHeaders(new ArrayList<Header>());
            }
            headerAdapter = new ProviderHeaderAdapter(this, getProviderManager(), headers);
            super.setListAdapter(headerAdapter);
        }
    }

    /**
     * Adapter showing category headers, provider headers and provider headers with a switch.
     */
    static class ProviderHeaderAdapter extends ArrayAdapter<Header> {
        /**
         * Row types double as view-type ids, so they must stay in the range 0 to HEADER_TYPE_COUNT
         * - 1.
         */
        public static final int HEADER_TYPE_CATEGORY = 0;
        public static final int HEADER_TYPE_NORMAL = 1;
        public static final int HEADER_TYPE_SWITCH = 2;
        public static final int HEADER_TYPE_COUNT = HEADER_TYPE_SWITCH + 1;

        private Context appContext;
        private LayoutInflater inflater;
        private final ProviderManager providerManager;

        // Not initialized field since some of them could only be required for
        // switch preference.
        class ViewHolder {
            ImageView iconView;
            TextView titleView;
            TextView summaryView;
            Switch switchView;
            /**
             * Created once per switch row and kept with it, so a recycled row reuses the same
             * observer for its new setting.
             */
            SettingObserver switchListener;

            private ViewHolder() {
            }
        }

        public ProviderHeaderAdapter(Context context, ProviderManager manager, List<Header> objects) {
            // ArrayAdapter works on this list itself, so changes made to the activity's headers
            // list show after notifyDataSetChanged.
            super(context, 0, objects);
            providerManager = manager;
            appContext = context.getApplicationContext();
            inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        static int getHeaderType(ProviderManager manager, Header header) {
            // A header with neither fragment nor intent is a section title. Otherwise it is a
            // switch row when its "provider" argument names a known provider with a description,
            // and a normal row in every other case, including XML headers without that argument.
            String providerId = (header.fragmentArguments != null)
                    ? header.fragmentArguments.getString("provider", null) : null;
            Setting provider = null;
            boolean hasSwitch = false;
            if (providerId != null) {
                provider = manager.getProvider(providerId);
                hasSwitch = (provider != null && provider.getDescription() != null);
            }

            if (header.fragment == null && header.intent == null) {
                return HEADER_TYPE_CATEGORY;
            } else if (hasSwitch) {
                return HEADER_TYPE_SWITCH;
            } else {
                return HEADER_TYPE_NORMAL;
            }
        }

        static BooleanSetting getSwitchCallback(ProviderManager manager, Header header) {
            // The switch is bound to the provider's setting named by its description; the result
            // is null when the header has no "provider" argument or the provider is unknown or has
            // no description.
            Bundle fragmentArguments = header.fragmentArguments;
            String providerId = null;

            if (fragmentArguments == null) {
                return null;
            }

            providerId = fragmentArguments.getString("provider", null);
            if (providerId == null) {
                return null;
            }

            Setting provider = manager.getProvider(providerId);
            if (provider != null && provider.getDescription() != null) {
                return manager
                        .getProviderSettings(providerId)
                        .newSettingRef(provider.getDescription());
            }

            return null;
        }

        @Override
        public boolean areAllItemsEnabled() {
            // Together with isEnabled, this makes category rows unclickable.
            return false; // Tell list view to not draw anything special for the selected item
        }

        @Override
        public boolean hasStableIds() {
            return true;
        }

        @Override
        public int getItemViewType(int position) {
            Header header = getItem(position);
            // The type is recomputed on every call, so a provider gaining or losing a description
            // changes the row type at the next refresh.
            return getHeaderType(providerManager, header);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            Header header = getItem(position);
            int headerType = getHeaderType(providerManager, header);
            View view;
            ViewHolder holder;

            // convertView comes from the pool for this row's view type, so the holder matches the
            // layout. The switch setting and its observer are attached when the view is created,
            // and again when a recycled view shows a header.
            if (convertView == null) {
                holder = new ViewHolder();

                switch (headerType) {
                    case HEADER_TYPE_CATEGORY:
                        view = inflater.inflate(R.layout.preference_category_my_settings, parent, false);
                        holder.titleView = (TextView) view.findViewById(android.R.id.title);
                        break;

                    case HEADER_TYPE_NORMAL:
                        view = inflater.inflate(R.layout.commonui_preference_header_item, parent, false);
                        holder.iconView = (ImageView) view.findViewById(R.id.icon);
                        holder.titleView = (TextView) view.findViewById(android.R.id.title);
                        holder.summaryView = (TextView) view.findViewById(android.R.id.summary);
                        break;

                    case HEADER_TYPE_SWITCH:
                        BooleanSetting booleanSetting = getSwitchCallback(providerManager, header);
                        view = inflater.inflate(R.layout.commonui_preference_header_provider_item, parent, false);
                        holder.iconView = (ImageView) view.findViewById(R.id.icon);
                        holder.titleView = (TextView) view.findViewById(android.R.id.title);
                        holder.summaryView = (TextView) view.findViewById(android.R.id.summary);
                        holder.switchView = (Switch) view.findViewById(R.id.switchWidget);
                        // The tag holds the bound setting; onValueChanged and the rebind below
                        // read it from there.
                        holder.switchView.setTag(booleanSetting);
                        holder.switchView.setChecked(booleanSetting.getValue());
                        booleanSetting.setObserver(
                                holder.switchListener = new ProviderSwitchCallback(this, holder));
                        break;

                    default:
                        view = null;
                }

                view.setTag(holder);
            } else {
                view = convertView;
                holder = (ViewHolder) view.getTag();
                if (headerType == HEADER_TYPE_SWITCH) {
                    // The recycled row may have shown another provider's switch.
                    ((BooleanSetting) holder.switchView.getTag()).setObserver(null);
                    BooleanSetting booleanSetting = getSwitchCallback(providerManager, header);
                    // The listener is removed before setChecked, so the programmatic change is not
                    // written back to the setting.
                    holder.switchView.setOnCheckedChangeListener(null);
                    holder.switchView.setTag(booleanSetting);
                    holder.switchView.setChecked(booleanSetting.getValue());
                    booleanSetting.setObserver(holder.switchListener);
                }
            }

            switch (headerType) {
                case HEADER_TYPE_CATEGORY:
                    holder.titleView.setText(header.getTitle(getContext().getResources()));
                    break;

                case HEADER_TYPE_SWITCH:
                    Switch switchWidget = holder.switchView;
                    BooleanSetting switchCallback = (BooleanSetting) holder.switchView.getTag();
                    if (switchCallback != null) { // We have a provider value
                        // The checked-change listener is the setting itself, so user toggles are
                        // written straight to it.
                        switchWidget.setOnCheckedChangeListener(switchCallback);
                    }
                    String providerId = header.fragmentArguments.getString("provider", null);
                    Setting provider = providerManager.getProvider(providerId);
                    // Used when no flag matches the description, so under lockdown such a switch
                    // is treated as Disabled.
                    LockdownBehavior lockdownBehavior = LockdownBehavior.Disabled;
                    if (provider != null) {
                        String description = provider.getDescription();
                        if (description != null) {
                            if (description.equals("WifiEnabled") &&
                                    LockdownController.isLockdownAvailable(this.getContext())) {
                                // The WifiEnabled switch stays accessible while lockdown is available
                                lockdownBehavior = LockdownBehavior.Accessible;
                            } else {
                                // The state of the provider field named by the description decides
                                // how the switch behaves under lockdown.
                                Collection<SettingField> flags = providerManager.getProviderFields(providerId);
                                for (SettingField flag : flags) {
                                    if (flag.getName().equals(description)) {
                                        lockdownBehavior = flag.getState();
                                        break;
                                    }
                                }
                            }
                        }
                    }
                    boolean lockdownMode = DeviceLockUtils.isLockdownEnabled(appContext);
                    // Without lockdown the switch is always enabled; with lockdown, only
                    // Accessible keeps it usable. The visibility test reduces to lockdown on and a
                    // hidden behavior, which makes the switch INVISIBLE so the row keeps its
                    // layout.
                    switchWidget.setEnabled(!lockdownMode || (lockdownMode && lockdownBehavior == LockdownBehavior.Accessible));
                    switchWidget.setVisibility((lockdownMode && (!lockdownMode || lockdownBehavior.isHidden())) ? View.INVISIBLE : View.VISIBLE);
                // Fall through for other data bindings.
                case HEADER_TYPE_NORMAL:
                    // iconRes comes from XML headers; provider headers use the provider's
                    // resource, and resource 0 clears the icon.
                    if (header.iconRes != 0) {
                        // Set icon using iconRes
                        holder.iconView.setImageResource(header.iconRes);
                    } else {
                        // Set icon using the id
                        String headerProviderId = header.fragmentArguments.getString("provider", null);
                        Setting headerProvider = providerManager.getProvider(headerProviderId);
                        if (headerProvider != null) {
                            ResourceId resourceId = headerProvider.getResource();
                            if (resourceId != null) {
                                Drawable icon = resourceId.loadDrawable(getContext());
                                holder.iconView.setImageDrawable(icon);
                                holder.iconView.setVisibility(View.VISIBLE);
                            } else {
                                holder.iconView.setImageResource(0);
                            }
                        } else {
                            holder.iconView.setImageResource(0);
                        }

                        String tag = headerProviderId;

                        // The provider id must contain at least one '.', since lastIndexOf returns
                        // -1 otherwise and substring throws. For
                        // "com.norletor.settingsprovider.display" the tag becomes
                        // "com.norletor.settingsprovider", pos is 13, and the offset passed is
                        // 14.
                        tag = tag.substring(0, tag.lastIndexOf('.'));

                        // The last segment is stripped, so find the '.' before it
                        // i.e. package separator
                        int pos = tag.lastIndexOf('.');

                        // For "com.norletor.settingsprovider.display", pos + 1 is 13, the length
                        // of the "com.norletor." prefix that is passed on.
                        AccessibilityIds.setAccessibilityIdByPrefix(this.appContext, view, headerProviderId, pos + 1);
                    }

                    // Set title and summary for both types
                    holder.titleView.setText(header.getTitle(getContext().getResources()));
                    CharSequence summary = header.getSummary(getContext().getResources());
                    // Null and empty summaries set the view to GONE, so it takes no space in the
                    // row.
                    if (!TextUtils.isEmpty(summary)) {
                        holder.summaryView.setVisibility(View.VISIBLE);
                        holder.summaryView.setText(summary);
                    } else {
                        holder.summaryView.setVisibility(View.GONE);
                    }
                    break;
            }

            return view;
        }

        @Override
        public int getViewTypeCount() {
            // Three types, matching the ids 0 to 2.
            return HEADER_TYPE_COUNT;
        }

        @Override
        public boolean isEnabled(int position) {
            // Section title rows cannot be selected.
            return getItemViewType(position) != HEADER_TYPE_CATEGORY;
        }
    }

    protected String getSectionTitle(String category) {
        String title;
        Map<String, Integer> categoryTitleIds = sectionTitleIds;
        // Known category keys map to string resources; any other title is shown as it is.
        if (categoryTitleIds.containsKey(category)) {
            title = getString(categoryTitleIds.get(category));
        } else {
            title = category;
        }

        return title;
    }

    public SettingsStore getFragmentHelper() {
        return fragmentHelper;
    }

    public boolean isAdvancedShown() {
        return showAdvancedOption;
    }

    static {
        // We need to add our very own fragments
        fragmentClassMap.put("country", CountryPickerFragment.class);
        fragmentClassMap.put("wallpaper", WallpaperFragment.class);
        fragmentClassMap.put("display", DisplaySettingsFragment.class);
        fragmentClassMap.put("remotecontrol", RemoteControlSettingsFragment.class);
        fragmentClassMap.put("language", InkToTextLanguageSettings.class);
        fragmentClassMap.put("power", PowerSettingsFragment.class);
        fragmentClassMap.put("launcher", LauncherSettingsFragment.class);

        // Static initialisers run in source order, so the maps declared above already exist here.
        // These names are what loadProviderHeaders stores in Header.fragment and what
        // isValidFragment accepts.
        for (Class<? extends SettingsPreferenceFragment> fragmentClass : fragmentClassMap.values()) {
            if (fragmentClass != null) {
                validFragmentNames.add(fragmentClass.getCanonicalName());
            }
        }
    }
}
