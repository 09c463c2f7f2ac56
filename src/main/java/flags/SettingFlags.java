package flags;

import java.util.ArrayList;
import java.util.List;

/**
 * Flags of a provider field, sent as a bit mask in its "flags" column.
 */
public enum SettingFlags {
    Disabled(1),
    Invisible(1 << 1),
    RequiresValidation(1 << 2);

    private final int bit;

    SettingFlags(int bit) {
        this.bit = bit;
    }

    public static SettingFlags[] fromValue(int mask) {
        List<SettingFlags> set = new ArrayList<>();
        for (SettingFlags flag : values()) {
            if ((mask & flag.bit) != 0) {
                set.add(flag);
            }
        }
        return set.toArray(new SettingFlags[0]);
    }
}
