/*
 * Base preference fragment that loads its settings store and field list from the host activity
 * during onCreate, using the "provider" and "provider_section" arguments. It tracks device
 * lockdown: the state is refreshed in onStart, and while the fragment is resumed a broadcast
 * receiver refreshes it and calls onLockdownChanged. The shouldShow and isHidden checks use that
 * lockdown flag. Subclasses can index a group's preferences by key before clearing it, take back
 * single cached preferences, or remove whatever was left over. A main-thread Handler posts work
 * and has its queue emptied on destroy.
 */
package app.settings2;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.ColorDrawable;
import android.os.BaseBundle;
import android.os.Bundle;
import android.os.Handler;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceGroup;
import android.text.TextUtils;
import android.util.ArrayMap;
import android.util.Log;
import android.view.View;
import android.widget.ListView;

import java.util.Collection;

import app.R;
import com.norletor.commonsettings.ProviderManager;
import com.norletor.settingsprovider.SettingField;
import lockdown.DeviceLockUtils;
import lockdown.LockdownBehavior;

public class SettingsPreferenceFragment extends PreferenceFragment {
    protected String provider;
    protected String providerSection;

    /**
     * Null until indexPreferences runs, and null again after removeIndexedPreferences.
     */
    private ArrayMap<String, Preference> preferencesByKey;

    protected SettingsAccessor settingsStore;

    protected Collection<SettingField> providers;
    protected Handler handler;
    private ProviderManager commonSettings;

    private boolean lockdownEnabled = false;
    private BroadcastReceiver lockdownReceiver;

    /**
     * Replaces any earlier index. Only direct children with a non-empty key are indexed, and when
     * two share a key the later child wins.
     */
    protected void indexPreferences(PreferenceGroup root) {
        preferencesByKey = new ArrayMap<>();
        int size = root.getPreferenceCount();
        for (int i = 0; i < size; ++i) {
            Preference pref = root.getPreference(i);
            if (!TextUtils.isEmpty(pref.getKey())) {
                preferencesByKey.put(pref.getKey(), pref);
            }
        }
    }

    /**
     * Indexes the children before removeAll, so callers can get back the detached preferences
     * through removeCachedPreference.
     */
    protected void clearPreferences(PreferenceGroup group) {
        indexPreferences(group);
        group.removeAll();
    }

    protected Preference removeCachedPreference(String key) {
        return (preferencesByKey != null) ? preferencesByKey.remove(key) : null;
    }

    protected ContentResolver getResolver() {
        return getActivity().getContentResolver();
    }

    /**
     * Linear search over the fields loaded in onCreate. Returns null when no field name equals the
     * key.
     */
    protected SettingField findProviderByKey(String key) {
        for (SettingField p : providers) {
            if (p.getName().equals(key)) {
                return p;
            }
        }
        return null;
    }

    /**
     * Expects non-null arguments and a host activity that implements SettingsController. A missing
     * "provider" becomes "Undefined", and a missing "provider_section" is passed on as null.
     */
    @Override
    public void onCreate(Bundle savedState) {
        super.onCreate(savedState);
        BaseBundle args = getArguments();
        provider = args.getString("provider", "Undefined");
        providerSection = args.getString("provider_section");

        handler = new Handler();

        commonSettings = ((SettingsController) getActivity()).getController();
        settingsStore = commonSettings.getProviderSettingsForCategory(provider, providerSection);
        providers = settingsStore.getAllSettings();
    }

    @Override
    public void onDestroy() {
        // Clears every pending callback and message, so posted runnables cannot run after the
        // fragment is destroyed.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pairs with the registration in onResume. Setting the field to null keeps a second
        // onPause from unregistering twice.
        if (lockdownReceiver != null) {
            getActivity().unregisterReceiver(lockdownReceiver);
            lockdownReceiver = null;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // A new receiver is created on each resume. The activity null check covers a broadcast
        // that arrives after the fragment has detached.
        lockdownReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                Log.d("SettingsPrefFrag", "Updating lockdown UI");
                Activity activity = SettingsPreferenceFragment.this.getActivity();
                if (activity != null) {
                    updateLockdownState(activity);
                    onLockdownChanged();
                }
            }
        };

        getActivity().registerReceiver(lockdownReceiver,
                new IntentFilter("norletor.action.common_settings_ui.lockdown_change"));
    }

    @Override
    public void onStart() {
        super.onStart();
        // Refreshes the lockdown flag before the fragment becomes visible, so the first shouldShow
        // and isHidden calls see the current state.
        updateLockdownState(getActivity());
    }

    /**
     * Hook for subclasses. It runs only after a lockdown broadcast, once the flag has been
     * updated.
     */
    protected void onLockdownChanged() {
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        final ListView listView = view.findViewById(android.R.id.list);
        if (listView != null) {
            int dividerHeight = getResources().getDimensionPixelOffset(
                    R.dimen.common_settingsui_settings_divider_height);

            listView.setDividerHeight(dividerHeight);
            listView.setFooterDividersEnabled(false);

            // A fully transparent color (0), so no overscroll footer shows below the list.
            listView.setOverscrollFooter(new ColorDrawable(0));
            listView.setItemsCanFocus(true);
        }
    }


    protected SettingsAccessor getSettingsStore() {
        return settingsStore;
    }

    /**
     * Null fields and disabled fields are never shown. Under lockdown, the field's state must also
     * be exactly Accessible.
     */
    protected boolean shouldShow(SettingField p) {
        if (p == null) {
            return false;
        }
        boolean available = !p.isDisabled();
        if (isLockdownEnabled()) {
            available = available && p.getState() == LockdownBehavior.Accessible;
        }
        return available;
    }

    protected boolean isLockdownEnabled() {
        return lockdownEnabled;
    }

    /**
     * A null field counts as hidden. Under lockdown, a field is also hidden when its state reports
     * not accessible, even if it is not marked invisible.
     */
    protected boolean isHidden(SettingField p) {
        if (p == null) {
            return true;
        }
        boolean hidden = p.isInvisible();
        if (isLockdownEnabled()) {
            hidden = hidden || !p.getState().isAccessible();
        }
        return hidden;
    }

    /**
     * Requires an earlier indexPreferences call; otherwise preferencesByKey is null and the loop
     * throws. Only preferences not already taken back through removeCachedPreference are removed.
     */
    protected void removeIndexedPreferences(PreferenceGroup root) {
        for (Preference pref : preferencesByKey.values()) {
            root.removePreference(pref);
        }
        preferencesByKey = null;
    }

    protected void removePreferenceByKey(String key) {
        Preference pref = findPreference(key);
        if (pref != null) {
            getPreferenceScreen().removePreference(pref);
        }
    }

    /**
     * Runs the work on the Handler made in onCreate, so onDestroy cancels it too.
     */
    protected void postOnHandler(Runnable runnable) {
        handler.post(runnable);
    }

    protected void updateLockdownState(Context context) {
        lockdownEnabled = DeviceLockUtils.isDeviceLocked(context);
    }
}
