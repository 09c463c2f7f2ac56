package app.settings.model;

final class SettingsDescriptorFactory implements z1.g_2 {
    /**
     * Holds no state, so this one shared instance serves every request.
     */
    private static final SettingsDescriptorFactory INSTANCE = new SettingsDescriptorFactory();

    public static z1.g_2 getInstance() {
        return INSTANCE;
    }

    @Override
    public Object a(z1.e_2 container) {
        // Each call yields a fresh descriptor tied to the shared EntryRegistry.
        return new SettingsDescriptor(
                container.b(SettingEntry.class), EntryRegistry.getInstance());
    }

    private SettingsDescriptorFactory() {
    }
}
