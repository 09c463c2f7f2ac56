/*
 * Base for settings dialog fragments that revalidate on every edit. onViewCreated takes the
 * "parameters" parcelable from the fragment arguments, finds the host's DialogListener, passes
 * both to the subclass's setupViews, and then runs one validation pass. Each later text change,
 * and each call through SettingsListener, collects the subclass's settings into a new Bundle. The
 * bundle goes to the listener only when valid, and the validity is reported through
 * onShadowToggled either way.
 */
package belralia;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;

import app.commondialogs.DialogFragmentBase;
import dialogparams.ParcelableDialogParameters;

// Settings fragments abstract class
public abstract class BaseSettingsFragment extends DialogFragmentBase
        implements TextWatcher, SettingsListener {

    /**
     * Set in onViewCreated and null before then, so notifyListener must not run earlier.
     */
    private DialogFragmentBase.DialogListener listener;

    public abstract boolean collectSettings(Bundle output); // validate and set out params

    // initialize views with default/saved values
    public abstract void setupViews(View root, Bundle args,
            DialogFragmentBase.DialogListener listener);

    @Override
    public void notifyListener() {
        // spawn settings
        Bundle settings = new Bundle();
        // A fresh Bundle each time means keys from an earlier pass never linger. For example,
        // after the IP panel switches to DHCP the result holds only "ip_assignment", not the old
        // static address.
        boolean valid = collectSettings(settings);
        if (valid) {
            listener.onResultBundle(settings);
        }
        // Also runs for invalid input, so the host learns when a previously valid state turns
        // invalid.
        listener.onShadowToggled(valid);
    }

    @Override
    public void afterTextChanged(Editable s) {
        notifyListener();
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) { }

    @Override
    public void onViewCreated(View view, Bundle b) {
        super.onViewCreated(view, b);
        Bundle args = getArguments();
        ParcelableDialogParameters parcelableParams = args.getParcelable("parameters");
        if (parcelableParams == null) {
            // Fails fast because every subclass needs these arguments in setupViews, so a fragment
            // without attached parameters cannot be set up.
            throw new IllegalArgumentException(TAG + ": Parameters are null");
        }
        // The listener field is assigned while the call's arguments are evaluated, before
        // setupViews runs, so any notification during setup already has a target.
        setupViews(view, parcelableParams.toBundle(),
                listener = DialogFragmentBase.findHost(this, DialogFragmentBase.DialogListener.class));
        // Validates the prefilled values once, so the initial state is reported before the user
        // types anything.
        notifyListener();
    }
}
