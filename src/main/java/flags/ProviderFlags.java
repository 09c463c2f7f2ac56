package flags;

import java.util.ArrayList;
import java.util.List;

/**
 * Flags of a whole provider, sent as a bit mask in its "ProviderFlags" column.
 */
public enum ProviderFlags {
    Disabled(1),
    Hidden(1 << 1);

    private final int bit;

    ProviderFlags(int bit) {
        this.bit = bit;
    }

    public static ProviderFlags[] fromValue(int mask) {
        List<ProviderFlags> set = new ArrayList<>();
        for (ProviderFlags flag : values()) {
            if ((mask & flag.bit) != 0) {
                set.add(flag);
            }
        }
        return set.toArray(new ProviderFlags[0]);
    }
}
