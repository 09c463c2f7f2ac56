/*
 * Lists the ink-to-text languages reported by the locale settings provider, one
 * InkToTextLanguagePreference per language sorted by display name, and keeps them current.
 * onCreate creates mainHandler and builds the rows once. onStart registers the content observer
 * and asks the provider for an update, and onStop unregisters it. Each notification is posted to
 * the main thread, which re-queries the provider and refreshes the rows whose data changed.
 * Tapping an installed language makes it current; tapping any other language opens a prompt whose
 * positive button requests installation.
 */
package com.norletor.commonsettings.language;

import android.content.ContentResolver;
import android.content.DialogInterface;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.preference.Preference;
import android.preference.PreferenceCategory;
import android.preference.PreferenceGroup;
import android.preference.PreferenceScreen;
import android.util.Log;
import android.view.ContextThemeWrapper;

import com.norletor.commonsettings.MainActivity;
import com.norletor.commonsettings.R;

import app.dialog.callbacks.DialogCallback;
import app.settings2.SettingsPreferenceFragment;
import app.settings.ui.SettingsUtils;

import java.util.List;

public class InkToTextLanguageSettings extends SettingsPreferenceFragment {

    private PreferenceCategory category;

    /**
     * Matches rows to the new list by id and refreshes only rows whose LanguageInfo differs by
     * equals, which ignores size. Rows are neither added nor removed here, so the set of rows
     * stays as populatePreferences built it. The cast holds because populatePreferences adds
     * nothing else to category.
     */
    private void refreshPreferences(List<LanguageInfo> languageInfos) {
        for (int i = 0; i < category.getPreferenceCount(); i++) {
            InkToTextLanguagePreference lp = (InkToTextLanguagePreference) category.getPreference(i);
            LanguageInfo l = lp.getLanguage();

            LanguageInfo changedLanguage = languageInfos.stream().filter(l1 -> l.getId().equals(l1.getId())).findFirst().orElse(null);
            if (changedLanguage != null && !l.equals(changedLanguage)) {
                lp.refresh(changedLanguage);
            }
        }
    }

    private void populatePreferences(List<LanguageInfo> languages) {
        addPreferencesFromResource(R.xml.ink_to_text_language_settings);

        PreferenceGroup screen = this.getPreferenceScreen();

        ContextThemeWrapper context = new ContextThemeWrapper(getContext(), R.style.PreferenceCategory);
        category = new PreferenceCategory(context);
        category.setTitle(R.string.config_ink_to_text_langauge_preference_category);
        screen.addPreference(category);
        // Sorts the caller's list in place before the rows are added, so rows appear in
        // display-name order.
        languages.sort((a, b) -> compareByDisplayName(a, b));

        for (LanguageInfo l : languages) {
            // Reuses a cached preference with the same key when one exists and refreshes it with
            // the new data; otherwise a new one is created.
            InkToTextLanguagePreference p = (InkToTextLanguagePreference) removeCachedPreference(l.getId());
            if (p == null) {
                p = new InkToTextLanguagePreference(getContext(), l);
                p.setKey(l.getId());
            } else {
                p.setKey(l.getId());
                p.refresh(l);
            }
            category.addPreference(p);
        }
    }

    private static int compareByDisplayName(LanguageInfo a, LanguageInfo b) {
        // String.compareTo orders by character code, so case matters: English (United States)
        // sorts before French (France), and any name starting with an uppercase letter sorts
        // before one starting with a lowercase letter.
        int rv = a.getDisplayedValue().compareTo(b.getDisplayedValue());
        return rv;
    }

    //Observer to track changes in the language setting
    ContentObserver inkLanguageIdObserver = new ContentObserver(null) {
        // The observer is built with a null Handler, so callbacks run on the thread that delivers
        // the notification. This is why onChange posts the refresh to mainHandler before any
        // preference is touched.
        @Override
        public void onChange(boolean selfChange) {
            this.onChange(selfChange, null);
        }

        private void refreshLanguageState() {
            // Skips the refresh once the fragment has no activity, and also when no resolver is
            // available.
            if (getActivity() != null) {
                ContentResolver cr = getResolver();
                if (cr != null) {
                    List<LanguageInfo> languages = LanguageUtils.queryLanguages(cr);
                    refreshPreferences(languages);
                }
            }
        }

        @Override
        public void onChange(boolean selfChange, Uri uri) {
            Log.d(TAG, "inkLanguageIdObserver: onChange, new name :" + selfChange + "  uri " + uri);
            mainHandler.post(() -> refreshLanguageState());
        }
    };

    private static final String TAG = "InkToTextLanguageSettings";
    private Handler mainHandler;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created before onStart can register the observer, so onChange always finds it set.
        mainHandler = new Handler(Looper.getMainLooper());
        populatePreferences(LanguageUtils.queryLanguages(getResolver()));
    }

    @Override
    public boolean onPreferenceTreeClick(PreferenceScreen preferenceScreen, final Preference preference) {
        if (getActivity() != null) {
            // Only language rows are handled here; every click still goes on to the superclass.
            boolean runPrefTapRunnable = preference instanceof InkToTextLanguagePreference;
            if (runPrefTapRunnable) {
                InkToTextLanguagePreference lp = (InkToTextLanguagePreference) preference;
                if (lp.getLanguage().isInstalled()) {
                    LanguageUtils.setLocale(getContext(), lp.getLanguage().getId());
                } else {
                    DialogCallback callback = new DialogCallback() {
                        @Override
                        public void onDialogDismissed() {
                        }

                        @Override
                        public void onButtonClicked(int buttonId, String text, int progress) {
                            if (buttonId == DialogInterface.BUTTON_POSITIVE) {
                                // Any button dismisses the dialog, but only the positive one
                                // requests installation of the tapped language.
                                LanguageUtils.installLanguage(getContext(), lp.getLanguage().getId());
                            }
                            ((MainActivity) getContext()).getFragmentHelper().dismissDialog();
                        }

                        @Override
                        public void onButtonClicked(int buttonId, Bundle bundle) {
                        }
                    };

                    SettingsUtils.showPromptDialog(getContext(), getString(R.string.config_ink_to_text),
                            getString(R.string.config_savemessage),
                            getString(R.string.config_saveerror),
                            true, getString(R.string.ok),
                            callback, true);
                }
            }
        }
        return super.onPreferenceTreeClick(preferenceScreen, preference);
    }

    @Override
    public void onStart() {
        super.onStart();
        // notifyForDescendants is true, so changes to URIs below InkToTextLanguage also trigger
        // the observer.
        getResolver().registerContentObserver(Uri.parse("content://com.norletor.localesettingsprovider.language/Settings/InkToTextLanguage"),
                true, inkLanguageIdObserver);
        // The update is requested after the observer is in place, so a change notification that
        // follows it is not missed.
        LanguageUtils.requestUpdate(getContext());
    }

    @Override
    public void onStop() {
        getContext().getContentResolver().unregisterContentObserver(inkLanguageIdObserver);
        super.onStop();
    }
}
