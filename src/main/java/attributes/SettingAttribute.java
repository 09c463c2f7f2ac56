package attributes;

/**
 * The parts of a provider field that can change on their own. Each is read from its own column of
 * a field row, and a provider notifies a change of one by appending that column to the field's Uri.
 */
public enum SettingAttribute {
    Name("name"),
    Summary("summary"),
    Value("value"),
    Options("options"),
    Flags("flags"),
    Icon("iconDrawable"),
    Lockdown("lockdownBehavior");

    private final String column;

    SettingAttribute(String column) {
        this.column = column;
    }

    /**
     * The attribute whose column is named; a change of anything else is a change of the value.
     */
    public static SettingAttribute fromValue(String column) {
        for (SettingAttribute attribute : values()) {
            if (attribute.column.equalsIgnoreCase(column)) {
                return attribute;
            }
        }
        return Value;
    }
}
