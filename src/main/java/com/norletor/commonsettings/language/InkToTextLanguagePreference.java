/*
 * Shows one ink-to-text language as a preference row: its display name, its installed size in
 * megabytes, a highlighted background when it is the current language, and a button that
 * uninstalls it. The constructor calls refresh before any view exists, so refreshButton and
 * refreshPrefBackground skip any view that onBindView has not yet captured. After binding, refresh
 * updates those views in place from the new LanguageInfo.
 */
package com.norletor.commonsettings.language;

import android.content.Context;
import android.graphics.Color;
import android.preference.Preference;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.norletor.commonsettings.R;

public class InkToTextLanguagePreference extends Preference {
    private final static String TAG = "InkToTextLanguagePreference";

    private static final String DEFAULT_INK_TOTEXT_LOCALE = "en_US";
    /**
     * Bytes per megabyte, 1024 times 1024.
     */
    private static final int MB = 1_048_576;
    private TextView mTitleView;
    private Button rmbutton;
    private TextView sizeView;
    private LanguageInfo language;
    private View prefView;

    public InkToTextLanguagePreference(Context context, LanguageInfo languageInfo) {
        super(context);
        setLayoutResource(R.layout.expandable_language_checkbox_preference);
        this.language = languageInfo;
        refresh(languageInfo);
    }

    private void refreshButton() {
        if (rmbutton != null) {
            boolean isEnglish = language.getId().equals(DEFAULT_INK_TOTEXT_LOCALE);
            // en_US and the current language never show the button. Other languages show it while
            // installed, installing or queued, with the uninstall label only once installed.
            if (isEnglish || language.isSelected()) {
                rmbutton.setVisibility(View.INVISIBLE);
            } else {
                rmbutton.setVisibility(language.isInstalledOrInstalling() ? View.VISIBLE : View.INVISIBLE);
            }
            String text;
            if (language.isInstalled()) {
                text = getContext().getResources().getString(R.string.uninstall_language);
            } else if (language.isInstalling() || language.isQueued()) {
                text = getContext().getResources().getString(R.string.language_in_progress);
            } else {
                text = "";
            }
            rmbutton.setText(text);
        }
        if (sizeView != null) {
            boolean isEnglish = language.getId().equals(DEFAULT_INK_TOTEXT_LOCALE);
            if (isEnglish || !language.isInstalled()) {
                sizeView.setVisibility(View.INVISIBLE);
            } else {
                sizeView.setVisibility(View.VISIBLE);
                // Integer division truncates: 5,242,880 bytes show as 5 MB and 1,500,000 bytes as
                // 1 MB.
                int mbs = (int) (language.getSize() / MB);
                String quantityString = getContext().getResources().getQuantityString(R.plurals.szFormat_mbs, mbs, mbs);
                sizeView.setText(quantityString);
            }
        }
    }

    private void refreshPrefBackground() {
        if (prefView != null) {
            int highlight = getContext().getResources().getColor(R.color.settings_primary);
            // Only the current language gets the highlight color.
            prefView.setBackgroundColor(!language.isSelected() ? Color.TRANSPARENT : highlight);
        }
    }

    public LanguageInfo getLanguage() {
        return language;
    }

    @Override
    protected void onBindView(View view) {
        super.onBindView(view);
        mTitleView = (TextView) view.findViewById(R.id.title);
        mTitleView.setText(language.getDisplayedValue());
        sizeView = (TextView) view.findViewById(R.id.summary);
        prefView = view.findViewById(R.id.preferencelayout);
        refreshPrefBackground();
        // The id is captured at bind time, so a click uninstalls the language shown when the row
        // was bound, even if refresh later replaces the LanguageInfo.
        final String id = language.getId();
        rmbutton = view.findViewById(R.id.swipe_button1);
        refreshButton();

        rmbutton.setOnClickListener(v -> LanguageUtils.uninstallLanguage(getContext(), id));
        view.setTag(language);
    }

    public void refresh(LanguageInfo l) {
        this.language = l;
        refreshPrefBackground();
        refreshButton();
        Log.d(TAG, "refresh language " + l.getId());
    }
}
