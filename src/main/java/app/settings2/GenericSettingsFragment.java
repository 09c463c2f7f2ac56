/*
 * Builds a preference screen from the setting fields and keeps it in step with the settings store.
 * populatePreferences turns each visible field into a preference through PreferenceFactory and
 * groups it under its category. onResume attaches a change listener for each field and refreshes
 * every attribute, and onPause detaches them. A change is posted through postOnHandler to
 * updateFieldPreference, which applies only the changed attribute and, for flag changes, adds or
 * removes the preference. Options are read on a background thread started in onCreate and then
 * applied through the fragment's handler, and a local update-UI broadcast reloads all fields and
 * rebuilds the screen.
 */
package app.settings2;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Process;
import android.preference.Preference;
import android.preference.PreferenceCategory;
import android.preference.PreferenceGroup;
import android.preference.PreferenceScreen;
import android.preference.TwoStatePreference;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.norletor.commonsettings.MainActivity;
import com.norletor.commonsettings.preference.CustomEditTextPreference;
import com.norletor.commonsettings.preference.CustomListPreference;
import com.norletor.commonsettings.preference.OptionConsumer;
import com.norletor.commonsettings.preference.ValueListener;
import com.norletor.settingsprovider.SettingField;

import app.R;
import attributes.SettingAttribute;
import app.prefs.PreferenceFactory;
import app.settings.SettingChangeListener;
import app.settings.ui.SettingsItem;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class GenericSettingsFragment
extends SettingsPreferenceFragment {
    /**
     * Every attribute, used on resume so a preference catches up on all changes made while paused.
     */
    private static final SettingAttribute[] allTypes = SettingAttribute.values();
    /**
     * The subset refreshed after a screen rebuild in updateVisibility and onLockdownChanged.
     */
    private static final SettingAttribute[] optionAndValueTypes = new SettingAttribute[]{SettingAttribute.Options, SettingAttribute.Value};
    /**
     * Background thread for option loading; created in onCreate and quit in onDestroy.
     */
    private HandlerThread handlerThread;
    private Handler backgroundHandler;

    /**
     * Listeners attached during the current resume, kept so onPause can detach exactly those.
     */
    private List<SettingChangeListener> listeners = new ArrayList<SettingChangeListener>();
    private final BroadcastReceiver settingsReceiver = new BroadcastReceiver(){

        @Override
        public void onReceive(Context context, Intent intent) {
            // Any update-UI broadcast triggers a full reload, whatever its extras.
            GenericSettingsFragment.this.onLockdownChanged();
        }
    };

    /**
     * Depth-first search that returns the group directly holding pref, comparing by identity and
     * starting at the screen when root is null; it returns null when pref is nowhere in the tree.
     */
    private PreferenceGroup findParentGroup(PreferenceGroup root, Preference pref) {
        if (root == null) {
            root = this.getPreferenceScreen();
        }
        for (int i = 0; i < root.getPreferenceCount(); ++i) {
            Preference p = root.getPreference(i);
            if (p == pref) {
                return root;
            }
            if (!PreferenceGroup.class.isInstance(p)) continue;
            PreferenceGroup found = this.findParentGroup((PreferenceGroup)p, pref);
            if (found == null) continue;
            return found;
        }
        return null;
    }
    
    private static boolean matchesName(String key, SettingField info) {
        return key.equals(info.getName());
    }

    private void populatePreferences() {
        PreferenceScreen ps = this.getPreferenceScreen();
        // Clearing first lets this be called again for a rebuild without duplicating preferences.
        ps.removeAll();
        PreferenceFactory factory = new PreferenceFactory(ps.getContext(), this.getPreferenceManager(), this.settingsStore, this.provider);
        // The map keeps insertion order and a category is added to the screen when its first field
        // is seen, so fields A (X), B (none), C (X) give the screen X[A, C] followed by B.
        Map<String, PreferenceCategory> cats = new LinkedHashMap<String, PreferenceCategory>();
        Log.d("GenericSettingsFragment", ("Field count: " + (this.providers != null ? Integer.valueOf(this.providers.size()) : "(null)")));
        for (SettingField field : this.providers) {
            if (this.isHidden(field)) {
                Log.d("GenericSettingsFragment", ("Invisible field skipped: " + field));
                continue;
            }
            Log.d("GenericSettingsFragment", ("Field: " + field));
            Preference pref = factory.createPreference(field, new FieldUpdateListener(this.settingsStore, field));
            // The factory may return null; such fields get no preference.
            if (pref == null) continue;
            // A shown field may still be disabled: isHidden decides whether it is present and
            // shouldShow decides whether it is enabled.
            pref.setEnabled(this.shouldShow(field));
            String cat = field.getCategory();
            if (cat != null) {
                PreferenceCategory preferenceCategory = cats.get(cat);
                if (preferenceCategory == null) {
                    Context themedContext = new ContextThemeWrapper(ps.getContext(), R.style.PreferenceCategory);
                    preferenceCategory = new PreferenceCategory(themedContext);
                    preferenceCategory.setEnabled(true);
                    preferenceCategory.setTitle(cat);
                    cats.put(cat, preferenceCategory);
                    ps.addPreference(preferenceCategory);
                }
                preferenceCategory.addPreference(pref);
                continue;
            }
            ps.addPreference(pref);
        }
    }
    private void updateFieldPreference(String key, SettingAttribute type) {
        // Takes the first field whose name equals key; an unknown key does nothing.
        SettingField info = this.providers.stream().filter(s -> GenericSettingsFragment.matchesName(key, s)).findFirst().orElse(null);
        if (info == null) {
            return;
        }
        this.settingsStore.registerListener(info, type);
        Preference pref = this.findPreference(info.getName());
        if (pref != null) {
            this.applyUpdate(info, pref, type);
        }
        // Visibility is checked even when no preference exists, which is how a hidden field that
        // becomes visible gets added back.
        if (type == SettingAttribute.Flags) {
            this.updateVisibility(pref, info);
        }
    }
    private void addListener(SettingField field, SettingChangeListener listener) {
        this.settingsStore.attachListener(field.getName(), listener);
        this.listeners.add(listener);
    }

    /**
     * When pref is its group's last child, the whole group is removed from the screen instead, so
     * no empty category is left.
     */
    private void removePreference(Preference preference) {
        PreferenceGroup parent = this.findParentGroup(null, preference);
        if (parent == null) {
            this.getPreferenceScreen().removePreference(preference);
        } else {
            if (parent.getPreferenceCount() == 1) {
                this.getPreferenceScreen().removePreference(parent);
            } else if (parent.getPreferenceCount() > 1) {
               parent.removePreference(preference);
       }
    }
    }

    private void applyUpdate(SettingField info, Preference pref, SettingAttribute type) {
        // Only the given attribute is pushed; the preference's other attributes are left as they
        // are.
        switch (type) {
            case Flags: {
                pref.setEnabled(this.shouldShow(info));
                break;
            }
            case Summary: {
                // Without a default, the summary is left unchanged.
                if (!info.hasDefault()) break;
                pref.setSummary(info.getDefaultValue());
                break;
            }
            case Icon: {
                pref.setIcon(info.getIcon());
                break;
            }
            case Options: {
                this.loadOptions(info, pref);
                break;
            }
            case Value: {
                // The cast requires every field that reaches a value update to be a SettingsItem.
                this.updateValue((SettingsItem)info, pref);
                break;
            }
            case Name: {
                // The title comes from the field's group, not its name.
                pref.setTitle(info.getGroup());
                break;
            }
        }
    }
    private void refreshPreference(SettingField info, SettingAttribute[] types, boolean updateVisibility) {
        // Listeners for all the given attributes are registered in one call, then each attribute
        // is applied in array order.
        this.settingsStore.registerListeners(info, types);
        Preference p = this.findPreference(info.getName());
        if (p != null) {
            for (SettingAttribute type : types) {
                this.applyUpdate(info, p, type);
            }
            // updateVisibility passes false, so its own rebuild does not re-enter visibility
            // handling.
            if (updateVisibility) {
                this.updateVisibility(p, info);
            }
        }
    }

    private void loadOptions(SettingField info, Preference pref) {
        // Only preferences that accept options are loaded; all others are ignored.
        if (OptionConsumer.class.isInstance(pref)) {
            Log.d("GenericSettingsFragment", ("Field: " + info.getName() + " is an option holder (" + pref.getClass().getSimpleName() + "."));
            OptionConsumer holder = (OptionConsumer)pref;
            Class cls = holder.getOptionClass();
            // Options are loaded in the background and applied on the main handler.
            this.backgroundHandler.post(new Runnable(){

                @Override
                public void run() {
                    // The list returned for this name and option class is handed to setOptions
                    // unchanged.
                    List options = GenericSettingsFragment.this.getSettingsStore().getOptions(info.getName(), cls);
                    GenericSettingsFragment.this.handler.post(new Runnable(){

                        @Override
                        public void run() {
                            holder.setOptions(options);
                        }
                    });
                }
            });
        }
    }

    private void updateValue(SettingsItem info, Preference pref) {
        Object value = info.getTag();
        String valueText = value != null ? value.toString() : null;
        // Preferences that handle their own values get the raw object and skip the type switch.
        if (ValueListener.class.isInstance(pref)) {
            ((ValueListener)pref).onValueUpdated(value);
            return;
        }
        switch (info.getType()) {
            // String and Number fall through into Action, so an edit-text preference gets its text
            // and, when the field has no default, its summary too.
            case String: 
            case Number: {
                if (CustomEditTextPreference.class.isInstance(pref)) {
                    ((CustomEditTextPreference)pref).setText(valueText);
                }
            }
            case Action: {
                if (info.hasDefault()) break;
                pref.setSummary(valueText);
                break;
            }
            case Choice: {
                if (!CustomListPreference.class.isInstance(pref)) break;
                Log.d("GenericSettingsFragment", ("Updating field to current value: " + value));
                ((CustomListPreference)pref).setValue(value != null ? value.toString() : null);
                break;
            }
            case Boolean: {
                // A null value leaves the check state unchanged; the cast requires Boolean fields
                // to map to two-state preferences.
                if (value == null) break;
                ((TwoStatePreference)pref).setChecked((Boolean)value);
                break;
            }
            default: {
                Log.w("GenericSettingsFragment", ("Unhandled field type: " + info.getType()));
            }
        }
    }
    private void updateVisibility(Preference pref, SettingField info) {
        boolean hasPreference = pref != null;
        // Rebuild when a hidden field became visible, remove when a shown field became hidden.
        if (hasPreference != this.isHidden(info)) return;
        if (!hasPreference) {
            this.populatePreferences();
            // A rebuild drops all current state, so each field's options and values are reapplied,
            // with visibility off to avoid re-entering this method.
            for (SettingField f : this.providers) {
                this.refreshPreference(f, optionAndValueTypes, false);
            }
        } else {
            this.removePreference(pref);
        }
    }

    private void addFieldListener(SettingField info) {
        this.addListener(info, new SettingChangeListener(){

            @Override
            public void onSettingChanged(String key, SettingAttribute type) {
                Log.d("GenericSettingsFragment", ("Field: " + key + " changed " + type));
                // The update runs later through postOnHandler rather than inside the callback,
                // with key and type captured for the posted task.
                GenericSettingsFragment.this.postOnHandler(new Runnable(){

                    @Override
                    public void run() {
                        Log.d("GenericSettingsFragment", ("updating preference for field: " + info.getName()));
                        GenericSettingsFragment.this.updateFieldPreference(key, type);
                    }
                });
            }
        });
    }

    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        this.addPreferencesFromResource(R.xml.generic_settings);
        this.setHasOptionsMenu(true);
        // Low-priority thread whose looper backs backgroundHandler for option loads.
        this.handlerThread = new HandlerThread("GenericSettingsFragment", Process.THREAD_PRIORITY_BACKGROUND);
        this.handlerThread.start();
        this.backgroundHandler = new Handler(this.handlerThread.getLooper());
        this.populatePreferences();
    }

    @Override
    public void onDestroy() {
        // Pending option loads are dropped before the thread quits; quitSafely still lets messages
        // that are already due run.
        this.backgroundHandler.removeCallbacksAndMessages(null);
        this.handlerThread.quitSafely();
        this.handlerThread = null;
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // Home returns to MainActivity by starting it.
            this.startActivity(new Intent(this.getActivity(), MainActivity.class));
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {
        super.onPause();
        Log.d("GenericSettingsFragment", "Unregistering listeners.");
        // Detaches every listener from this resume and clears the list, so onResume starts with
        // none.
        for (SettingChangeListener l : this.listeners) {
            this.settingsStore.removeListener(l);
        }
        this.listeners.clear();
        LocalBroadcastManager.getInstance(this.getActivity()).unregisterReceiver(this.settingsReceiver);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Listeners are attached before the refresh, so a change that arrives during the refresh
        // is still posted.
        for (SettingField field : this.providers) {
            this.addFieldListener(field);
        }
        for (SettingField field : this.providers) {
            // Refreshes all attributes with visibility, so state changed while paused is picked
            // up.
            this.refreshPreference(field, allTypes, true);
        }
        IntentFilter intentFilter = new IntentFilter("norletor.action.common_settings_ui.update_ui");
        LocalBroadcastManager.getInstance(this.getActivity()).registerReceiver(this.settingsReceiver, intentFilter);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ListView list = view.findViewById(android.R.id.list);
        // Adds an empty header view above the list when the first field has no category and a
        // non-empty group; with no fields nothing is added.
        if (list != null && this.providers != null && this.providers.size() > 0) {
            SettingField field = this.providers.iterator().next();
            if (field != null && field.getCategory() == null && !"".equals(field.getGroup())) {
                list.addHeaderView(new View(this.getActivity().getApplicationContext()));
            }
        }
    }

    @Override
    protected void onLockdownChanged() {
        // The field list is reloaded from the store before the rebuild, so added or removed fields
        // take effect.
        this.providers = this.settingsStore.getAllSettings();
        this.populatePreferences();
        for (SettingField field : this.providers) {
            this.refreshPreference(field, optionAndValueTypes, true);
        }
    }
}
