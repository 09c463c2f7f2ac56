package app.settings;

import android.content.Context;
import android.net.Uri;

import com.norletor.settingsprovider.ResourceId;
import flags.ProviderFlags;
import lockdown.LockdownBehavior;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

public final class Setting implements Comparable<Setting> {

    private final String authority;
    private final String category;
    private final String description;
    private final Set<ProviderFlags> flags;
    private final String label;
    private final ResourceId resource;
    private final int sortOrder;
    private final String summary;
    private final String title;
    private final Uri uri;
    private final LockdownBehavior visibility;

    public Setting(SettingBuilder builder) {
        authority = SettingBuilder.getAuthority(builder);
        // Copied into a new set so flags added to the builder after build() do not show up in this
        // Setting.
        flags = new HashSet<>(SettingBuilder.getFlags(builder));
        resource = SettingBuilder.getResource(builder);
        uri = SettingBuilder.getUri(builder);
        title = SettingBuilder.getTitle(builder);
        summary = SettingBuilder.getSummary(builder);
        sortOrder = SettingBuilder.getSortOrder(builder);
        label = SettingBuilder.getLabel(builder);
        description = SettingBuilder.getDescription(builder);
        category = SettingBuilder.getCategory(builder);
        visibility = SettingBuilder.getVisibility(builder);
    }

    @Override
    public int compareTo(Setting another) {
        // Orders ascending by sort order: comparing 10 with 1000 gives -990, so the 10 comes
        // first, and equal sort orders compare as 0.
        return getSortOrder() - another.getSortOrder();
    }

    public Uri getUri() {
        return uri;
    }

    public String getSummary() {
        return summary;
    }

    public String getTitle() {
        return title;
    }

    public String getCategory() {
        return category;
    }

    public String getAuthority() {
        return authority;
    }

    public ResourceId getResource() {
        return resource;
    }

    public String getDescription() {
        return description;
    }

    public LockdownBehavior getVisibility() {
        return visibility;
    }

    public int getSortOrder() {
        return sortOrder;
    }

    /**
     * Returns the label when one was set, otherwise the authority; a Setting built from authority
     * "a.b" with no label displays as "a.b".
     */
    public String getDisplayName() {
        if (label == null) {
            return getAuthority();
        }
        return label;
    }

    /**
     * True only if the builder received the Disabled flag, through setDisabled(true) or addFlags.
     */
    public boolean isDisabled() {
        return flags.contains(ProviderFlags.Disabled);
    }

    public boolean isHidden() {
        return flags.contains(ProviderFlags.Hidden);
    }

    /**
     * Collects the values for a Setting through chained setters that each return this builder;
     * build() may be called again, and each call makes a separate Setting from the builder's
     * current state.
     */
    public final static class SettingBuilder {
        private final Uri uri;

        private String category;

        private String description;

        private String label;

        private String summary;

        private String title;

        private final String authority;

        private final Set<ProviderFlags> flags;

        private int sortOrder;

        private ResourceId resource;

        private LockdownBehavior visibility;

        public SettingBuilder(String authority) {
            flags = new HashSet<>();
            sortOrder = 1000;
            visibility = LockdownBehavior.Invisible;

            this.authority = authority;
            uri = Uri.parse("content://" + authority);
        }
        
        /**
         * These static accessors give the Setting constructor access to the builder's private
         * fields.
         */
        static String getTitle(SettingBuilder builder) {
            return builder.title;
        }

        static String getSummary(SettingBuilder builder) {
            return builder.summary;
        }

        static String getCategory(SettingBuilder builder) {
            return builder.category;
        }

        static Set<ProviderFlags> getFlags(SettingBuilder builder) {
            return builder.flags;
        }

        static ResourceId getResource(SettingBuilder builder) {
            return builder.resource;
        }

        static String getAuthority(SettingBuilder builder) {
            return builder.authority;
        }

        static String getDescription(SettingBuilder builder) {
            return builder.description;
        }

        static LockdownBehavior getVisibility(SettingBuilder builder) {
            return builder.visibility;
        }

        static int getSortOrder(SettingBuilder builder) {
            return builder.sortOrder;
        }

        static String getLabel(SettingBuilder builder) {
            return builder.label;
        }

        static Uri getUri(SettingBuilder builder) {
            return builder.uri;
        }

        /**
         * Adds every given flag; a null array is ignored, and a flag already present is kept once
         * because the set holds no duplicates.
         */
        public SettingBuilder addFlags(ProviderFlags[] flags) {
            if (flags != null) {
                Collections.addAll(this.flags, flags);
            }
            return this;
        }

        public Setting build() {
            return new Setting(this);
        }

        public SettingBuilder setTitle(String value) {
            title = value;
            return this;
        }

        public SettingBuilder setSummary(String value) {
            summary = value;
            return this;
        }

        /**
         * Only adds the Disabled flag; passing false leaves a flag already set in place, since
         * nothing here removes it.
         */
        public SettingBuilder setDisabled(boolean value) {
            if (value) {
                flags.add(ProviderFlags.Disabled);
            }
            return this;
        }

        public SettingBuilder setCategory(String value) {
            category = value;
            return this;
        }

        /**
         * Like setDisabled, a false value leaves the flag set unchanged, so a Hidden flag added
         * earlier stays.
         */
        public SettingBuilder setHidden(boolean value) {
            if (value) {
                flags.add(ProviderFlags.Hidden);
            }
            return this;
        }

        /**
         * Sets the resource from a resource id of the given context's package.
         *
         * @param value the resource id whose entry name is used
         */
        public SettingBuilder setResourceId(Context context, int value) {
            // getResourceEntryName throws Resources.NotFoundException when the id is not found in
            // the context's resources.
            return setResource(new ResourceId(context.getPackageName(),
                    context.getResources().getResourceEntryName(value))
            );
        }

        public SettingBuilder setResource(ResourceId resource) {
            this.resource = resource;
            return this;
        }

        /**
         * A non-null name is wrapped in a ResourceId, while null clears any resource set earlier.
         */
        public SettingBuilder setResourceName(String value) {

            if (value != null) {
                resource = new ResourceId(value);
            } else {
                resource = null;
            }

            return this;
        }

        public SettingBuilder setDescription(String value) {
            description = value;
            return this;
        }

        /**
         * Sets the lockdown behavior for this setting. A null value keeps the
         * current behavior.
         *
         * @param value the lockdown behavior of the setting
         */
        public SettingBuilder setVisibility(LockdownBehavior value) {
            if (value != null) {
                visibility = value;
            }

            return this;
        }

        /**
         * Sets the sort order for this setting.
         *
         * @param value the position of the setting in the settings UI
         */
        public SettingBuilder setSortOrder(int value) {
            sortOrder = value;
            return this;
        }

        /**
         * Resolves the string resource right away, so the label holds the text rather than the id.
         */
        public SettingBuilder setLabelResourceId(Context context, int value) {
            label = context.getString(value);
            return this;
        }

        public SettingBuilder setLabel(String value) {
            label = value;
            return this;
        }

    }

}
