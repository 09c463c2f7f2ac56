package launcher;

import app.settings2.GenericSettingsFragment;

/**
 * Screen of the "launcher" category (the active applications picker provider): its provider's
 * fields, shown like any other provider's.
 */
public class LauncherSettingsFragment extends GenericSettingsFragment {
}
