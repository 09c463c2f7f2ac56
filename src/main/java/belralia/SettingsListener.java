package belralia;

/**
 * Told by a settings panel that its input changed, so the dialog revalidates and republishes its
 * settings.
 */
public interface SettingsListener {
    void notifyListener();
}
