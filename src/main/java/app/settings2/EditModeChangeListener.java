package app.settings2;

/**
 * Told when a screen enters or leaves its edit mode (the hosting activity dims its headers then).
 */
public interface EditModeChangeListener {
    void onEditModeChanged(boolean editMode);
}
