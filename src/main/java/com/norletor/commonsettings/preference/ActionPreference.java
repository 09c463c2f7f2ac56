package com.norletor.commonsettings.preference;

import android.content.Context;
import android.preference.Preference;
import android.util.AttributeSet;

import com.norletor.settingsprovider.SettingField;

import app.settings.ui.SettingsUtils;
import app.settings2.SettingsAccessor;
import validation.AccessResult;

/**
 * Preference for an Action field: a click runs the action, after the provider's validation when
 * the field requires it. The plain action invokes the field on its provider.
 */
public class ActionPreference extends Preference {

    protected SettingsAccessor provider;
    protected SettingField field;

    public ActionPreference(final Context context) {
        super(context);
        initListener();
    }

    public ActionPreference(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        initListener();
    }

    public ActionPreference(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
        initListener();
    }

    public ActionPreference(final Context context, final AttributeSet attrs, final int defStyle, final int defStyleRes) {
        super(context, attrs, defStyle, defStyleRes);
        initListener();
    }

    /**
     * The settings store and field the action works on; without them a click does nothing.
     */
    public void setActionListener(final SettingsAccessor provider, final SettingField field) {
        this.provider = provider;
        this.field = field;
    }

    protected void initListener() {
        setOnPreferenceClickListener(preference -> {
            executeActionWithValidation();
            return true;
        });
    }

    protected void executeAction() {
        if (provider != null) {
            provider.invoke(field.getName());
        }
    }

    /**
     * Same rules as a field update: allowed runs at once, a confirmation prompt runs the action on
     * its positive button (or at once when no prompt can be shown), anything else does not run it.
     */
    protected void executeActionWithValidation() {
        if (provider == null || !field.requiresValidation()) {
            executeAction();
            return;
        }
        final AccessResult result = provider.validate(field.getName(), null);
        switch (result.getType()) {
            case Allowed:
                executeAction();
                break;
            case PromptForError:
                SettingsUtils.showPromptIfNeeded(getContext(), result, field.getGroup(), this::executeAction, true);
                break;
            case PromptForConfirmation:
                if (!SettingsUtils.showPromptIfNeeded(getContext(), result, field.getGroup(), this::executeAction, true)) {
                    executeAction();
                }
                break;
            default:
                break;
        }
    }
}
